/*
 * A SimpleField with the same constructor and no added behavior.
 */
package unnamed;

public class StandardField extends SimpleField {
    public StandardField(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }
}
