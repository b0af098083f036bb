package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The registry of the customTest definitions of a conversion. A test's state
 * is its defaultState, or the state the user gave when its override is
 * "visible".
 */
public class ConvertContext {
    private XmtoToXmtaConverter converter;
    private Hashtable states = new Hashtable();
    private Hashtable userStates = new Hashtable();

    public void bind(XmtoToXmtaConverter converter) {
        this.converter = converter;
    }

    /** Forgets the definitions; the user's states stay. */
    public void reset() {
        states.clear();
    }

    /** The user's state of a custom test, named by its uid or its id. */
    public void setUserState(String name, boolean state) {
        userStates.put(name, Boolean.valueOf(state));
    }

    public void addCustomTest(String id, boolean defaultState, boolean overrideVisible, String uid) {
        Boolean state = null;
        if (overrideVisible) {
            state = (Boolean)userStates.get(uid != null && userStates.containsKey(uid) ? uid : id);
        }
        states.put(id, state != null ? state : Boolean.valueOf(defaultState));
    }

    /**
     * True when every test the attribute lists ("a+b") is defined and true.
     */
    public boolean evaluateCustomTest(String customTestAttr) {
        for (StringTokenizer ids = new StringTokenizer(customTestAttr, "+ "); ids.hasMoreTokens();) {
            if (!Boolean.TRUE.equals(states.get(ids.nextToken()))) {
                return false;
            }
        }
        return true;
    }
}
