package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * A walker of the tree that reports through the converter; its trace logs print
 * nothing.
 */
public class MapperBase {
    protected PrintStream log = new PrintStream(OutputStream.nullOutputStream());
    protected PrintStream auxiliaryLog = log;
    private XmtoToXmtaConverter converter;

    public MapperBase(XmtoToXmtaConverter converter, Hashtable idMap, Hashtable keyMap, XmtoNode root) {
        this.converter = converter;
    }

    public void reportError(int severity, int code, String message) {
        converter.dispatchEvent(new LogMessage(this, severity, code, message));
    }
}
