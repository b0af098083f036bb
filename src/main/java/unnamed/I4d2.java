/*
 * A group node for root code 64, with four null default slots and children kept in slot 2;
 * TreeNode.readNode creates it through its no-argument constructor.
 */
package unnamed;

import java.util.Hashtable;

public class I4d2 extends ElementGroup {
    private static final SlotValue[] emptySlots = new SlotValue[]{null, null, null, null};
    
    public I4d2() {
        super(64, I4d2.emptySlots, 2);
    }
    
    public I4d2(final int nodeNumber, final DecoderConfig config, final Hashtable table) {
        super(64, I4d2.emptySlots, 2, nodeNumber, config, table);
    }
}
