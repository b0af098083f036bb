/*
 * A MultiValue whose items can be read out as an ElementValue array.
 */
package unnamed;

public interface ItemArrayProvider extends MultiValue {
	ElementValue[] getItemArray();
}
