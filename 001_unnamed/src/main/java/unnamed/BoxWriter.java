package unnamed;

import java.util.Vector;

/**
 * Builds a table entry by entry: values are added to the current entry, nextEntry closes it.
 */
public class BoxWriter {
    private Vector entries = new Vector();
    private Vector current = new Vector();

    public void addValue(int value) {
        current.add(Integer.valueOf(value));
    }

    /** Closes the current entry; count tells how many times it repeats. */
    public void nextEntry(int count) {
        for (int i = 0; i < count; i++) {
            entries.add(current);
        }
        current = new Vector();
    }
}
