/*
 * Holds one double and prints it with String.valueOf, so 2.5 gives "2.5".
 */
package unnamed;

public class DoubleFormatter {
    private double value;

    public void setValue(double value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
