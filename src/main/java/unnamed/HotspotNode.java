package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class implements a node element corresponding to an Xmto
 * hotspots element.
 */
public class HotspotNode extends AbstractScaledElement implements GroupElementInfo, Marker {

    /**
     * If set, displays some traces
     */
    private static boolean debug = false;

    /**
     * Map from ELAS object ids to their add positions. Set by
     * analyze() when positions are used.
     */
    private Hashtable positions;
	
    /**
     * Info already analyzed
     */
    private boolean analyzed = false;
	
    /**
* If true, positions must be taken care of.
* Defaults to false.
*/
    private boolean usePositions = false;

    /**
     * The unique xmta names, indexed by elas ids.
     */
    private Hashtable uniqueNames;

    /**
     * The resource bundle for messages formating.
     */
    private static ResourceBundle resources2 = ResourceBundle.getBundle(
            "xmto2xmta.resources.HotspotsRes",
            Locale.getDefault());
	
    /**
* Collect the relevant children of a node.
* @param	parent		the parent node.   
* @return	a vector of relevant children.
*/
    private Vector collectChildren(XmtoNode parent) {

        // the vector of children of interest
        Vector results = new Vector();

        // loop on Xmto children
        Enumeration en = ((XmtoNode)parent).getChildren().elements();
        // Children keep their tree order, and only fields, placeholders, groups and OdFlagged
        // elements are returned.
        while (en.hasMoreElements()) {

            Object o = en.nextElement();

            // when the child is a field
            if (o instanceof FieldNode) {

                // add the field
                results.add(o);
            }

            // when it is a placeholder
            else if (o instanceof Placeholder) {

                // add the placeholder
                results.add(o);
            }

            // when the child is a group
            else if (o instanceof TreeGroup) {

                // add the group
                results.add(o);
            }

            // when the child is an odflagged element
            else if (o instanceof OdFlagged) {

                // add the odflagged element
                results.add(o);
            }
        }

        return results;
    }

    /**
     * Analyze the node: determine whether positions are used and,
     * if so, the add positions of the relevant children.
     */
    private void analyze() {
        // This flag is set before the work, so analysis runs once per node even when it returns
        // early below.
        analyzed = true;

        // collect the relevant children
        Vector children = collectChildren((XmtoNode)this);

        // when debug opted on
        if (debug) {

            // build a display string for the hotspot
            StringBuffer hotspotId = new StringBuffer();
            hotspotId.append(" Element=<").append(((XmtoNode)this).getElement().getNodeName());
            String s = getElementId();
            if (s != null && !s.equals("")) {
                hotspotId.append(" id=").append(s);
            }
            hotspotId.append(">");

            // for each child
            for (int i = 0; i < children.size(); i++) {

                // get the child
                XmtoNode child = (XmtoNode)children.elementAt(i);

                // build a display string for the group element
                StringBuffer childId = new StringBuffer();
                childId.append("hotspots.determineDeleteFieldPositions() -").append(hotspotId);
                childId.append(" child[");
                childId.append(i).append("]=<");
                childId.append(child.getElement().getNodeName());
                String s2 = child.getElementId();
                if (s2 != null && !s2.equals("")) {
                    childId.append(" id=").append(s2);
                }
                childId.append(">");

                // report the information
                reportError(
                        1,
                        0,
                        childId.toString(),
                        getElement());
            }
        }

        // determine whether positions must be taken care of
        usePositions = GroupElement.determineUsePositions(this, children);

        if (debug) reportError(1, 0, "hotspots.determineDeleteFieldPositions() - usePositions=" + usePositions, getElement());

        // When positions are not used, the positions map is left unset and only usePositions
        // matters.
        if (! usePositions) return;

        // determine list of ELAS objects Ids in add order and
        // store list in positions attribute
        positions = GroupElement.determineELASidsInAddOrder(this, children);
    }

    /**
     * For each ELAS object associated with a child
     * return the position where the corresponding child must be put.
     * @param	memberId	the ELAS object Id of the child.   
     * @return	the delete position of the child, 0 when unknown.
     */
    public int getDeletePosition(ElasId memberId) {

        // Analysis done ?
        if (!analyzed) analyze();

        // Analysis runs on first use, and an id missing from the map gives 0.
        Object o = positions.get(memberId);
        if (o == null) {
            return 0;
        }
        return ((Integer)o).intValue();
    }

    /**
     * Retrieve the unique xmta name for an ElasId.
     * If none exists yet, it is created.
     * @param	id		The ELAS object id.
     * @return	a unique xmta name for the item. 
     */
    public String getUniqueId(ElasId id) {

        // Initialize map if necessary
        if (uniqueNames == null) {
            uniqueNames = new Hashtable(89);
        }

        // One name is made per ELAS id and reused. The element id is appended after "_", as in the
        // other id caches, so id "h1" gives e.g. "ORDEREDGROUP_4_h1".
        String name = (String)uniqueNames.get(id);

        // if not already computed
        if (name == null) {

            // Create a unique name of the hotspot kind
            name = IdManager.nextId(22);

            // If there is an id, append it
            if (getElementId() != null && !getElementId().equals("")) {
                name += "_" + getElementId();
            }

            uniqueNames.put(id, name);
        }

        return name;
    }

    /**
 * Returns true when positions are used.
 * @return	true when positions are used
 */
public boolean usesDeletePositions() {
        // Analysis done ?
        if (!analyzed) analyze();
        return usePositions;
    }

    /**
     * Checks the attributes.
     * @return true when everything is alright.
     */
    public boolean checkAttributes() {

        boolean done = super.checkAttributes();
        // This stops when the inherited check has already failed.
        if (!done) return done;

        // Look for a hotspots ancestor
        TreeNode2 parent = this.getParent();

        // The whole ancestor chain is searched, not just the parent, and any enclosing HotspotNode
        // makes this one invalid.
        while (parent != null) {

            // Nested hotspots are rejected
            if (parent instanceof HotspotNode) {

                // Produce a message
                Format form = new MessageFormat((String)resources2.getString("a"));
                StringBuffer elementDesc = new StringBuffer();
                elementDesc.append(getElement().getNodeName());
                String s = getElementId();
                if (s != null && !s.equals("")) {
                    elementDesc.append(" id=").append(s);
                }
                // Severity 3 is reported, then the node is disposed, which takes it out of its
                // parent and the maps. The loop ends at the first match and returns false.
                reportError(
                        3,
                        0,
                        form.format(new Object[]{elementDesc.toString()}),
                        getElement());

                // dispose this node
                dispose();

                done = false;
                break;
            }

            parent = parent.getParent();
        }

        return done;
    }
}
