/*
 * Callback that receives a ValueEvent along with the slot number.
 */
package unnamed;

public interface ValueListener {
	void onEvent(int slot, ValueEvent event);
}
