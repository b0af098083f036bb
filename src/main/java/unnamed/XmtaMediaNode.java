package unnamed;

import java.util.Locale;
import java.util.Vector;

/**
 * Media element that hands out cached per-ElasId ids and keeps the type, region and hasOD
 * attributes.
 */
public class XmtaMediaNode extends TimingElement implements PathProvider, DefsAware,
	OdFlagged, Describable {
    private static boolean debug = false;

    // attributes
 private String type;
 private boolean hasOdFlag = false;
 private String region;

  // ids for unique ids and short ids specific to this object
	private java.util.Hashtable defsIds, shortIds, useIds;

		// support to determine if is in defs and if is directly in defs
		private boolean stateComputed = false;
		private boolean inDefs = false;
		private boolean directlyInDefs = false;

		private static java.util.ResourceBundle resources =
                java.util.ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

		/**
		 * isHidden - always returns false for this element.
		 */
		public boolean isHidden() {
			return false;
		}

		/**
		 * a method to check if this media has an ObjectDescriptor
		 */
		public boolean hasOd() {
			return hasOdFlag;
		}

		/**
		 * getXmtaDefsId() - This method should only be called by XMTA media objects. It is used to obtain the unique id
		 * of the XMTA media object created for this representative defs XMTO media. It works by finding all timing groups that
		 * were created for this element ( getKey() identifies this element ). It then finds all active intervals for the first
		 * timing group and returns the defs id for the first elas id of the first one.
		 */
		public String getDefsId() {
				// Only nodes under a ContainerElement get a defs id; the empty string means no id,
				// here and at each missing step below.
				if ( isInDefs() == false ) {
          if ( debug ) reportError(1, 0, "xmtaMedia.getXmtaDefsId() - is being called on a none defs object", getElement());

					return "";
				}

		    TimingModel model = getConverter().getTimeScheduler();
				if ( model == null )

						return "";

		    // obtained the timingGroups
		    Vector timingGroups = model.getTimingGroups(getKey());

				if ( timingGroups == null )
						return "";

				// Only the first group, its first interval and that interval's first ElasId count,
				// so the id matches what defsId caches for that ElasId.
				TimingGroup group = (TimingGroup)timingGroups.firstElement();

		    Vector timingActives = group.getIntervals();

				if ( timingActives == null )
						return "";

				ActiveInterval firstActive = (ActiveInterval)timingActives.firstElement();

		    Vector ids = firstActive.getElasIds();

				if ( ids == null )
						return "";

				return defsId((ElasId)ids.firstElement());
		}

		/**
		 * defsId - This method takes the elasId and uses that to uniquely identify the id for this media object.
		 */
		public String defsId(ElasId elas) {
	    if ( defsIds == null )
          defsIds = new java.util.Hashtable(89);

	    String defsId = (String)defsIds.get(elas);
	    // Each ElasId keeps one id for the life of this node. Example: after a reset, with element
	    // id "v1", the first new ElasId gets "GROUP_1_v1".
	    if ( defsId == null ) {
          // 25 selects the "GROUP_" prefix
          defsId = IdManager.nextId(25);
          if ( getElementId() != null && !getElementId().equals(""))
              defsId = new StringBuffer(defsId).append("_").append(getElementId()).toString();
          defsIds.put(elas, defsId);
	    }

	    return defsId;
		}

		/**
		 * useId(ElasId) - This method takes the elas and uses that to uniquely identify the id for this media object.
		 */
		public String useId(ElasId elas) {
	    // Shares the GROUP_ counter with defsId, so use ids and defs ids differ until the counters
	    // are reset.
	    if ( useIds == null )
          useIds = new java.util.Hashtable(89);

  	    String id = (String)useIds.get(elas);
  	    if ( id == null ) {
            // 25 selects the "GROUP_" prefix
            id = IdManager.nextId(25);
            if ( getElementId() != null && !getElementId().equals(""))
                id = new StringBuffer(id).append("_").append(getElementId()).toString();
    	    useIds.put(elas, id);
  	    }
  	    return id;
		}

		/**
		 * resolveName(ElasId) - This method is used to find short unique ids used by XMTA media objects.
		 */
		public String resolveName(ElasId elas) {
	    if ( shortIds == null )
          shortIds = new java.util.Hashtable(89);

	    String shortId = (String)shortIds.get(elas);
	    // Drawn from the TOUCHSENSOR_ counter; without an element id the bare form, such as
	    // "TOUCHSENSOR_3", is kept.
	    if ( shortId == null ) {
	        // 11 selects the "TOUCHSENSOR_" prefix
	        shortId = IdManager.nextId(11);
          if ( getElementId() != null && !getElementId().equals(""))
              shortId = new StringBuffer(shortId).append("_").append(getElementId()).toString();
	        shortIds.put(elas, shortId);
	    }
	    return shortId;
		}

	/**
	 * getDescription - returns the region attribute of this element.
   */
	public String getDescription() {
	    return region;
	}

	/**
	 * The content is raw XMT-A (xmto:nodes, xmto:cmds), not XMT-O elements of the tree.
	 */
	public boolean isComplete() {
	    return false;
	}

	public String getType () {
        return type;
	}

  /**
  * setAttribute - setup the attribute with proper type
  */
	public boolean setAttribute(String name, String value) {
        // The superclass sees every attribute first; its result counts only for names not handled
        // below.
        boolean handled = super.setAttribute(name, value);
        if ("type".equals(name)) {
	        type = value;
          return true;
        } else if ("region".equals(name)) {
            boolean ok = true;
            TreeNode2 node = getParent();
            // A region under any Placeholder, Flag or Marker ancestor is dropped and logged, yet
            // still reported as handled.
            while (node != null) {
                if (node instanceof Placeholder) {
                    ok = false;
                    break;
                } else if (node instanceof Flag) {
                    ok = false;
                    break;
                } else if (node instanceof Marker) {
                    ok = false;
                    break;
                }
                node = node.getParent();
            }
            if (ok) {
                region = value;
            } else {
                StringBuffer attr = new StringBuffer();
                attr.append(name).append("=\"").append(value).append("\"");

                StringBuffer elem = new StringBuffer();
                elem.append(getElement().getNodeName());
                String id = getElementId();
                if (id !=null && !id.equals("")) {
                    elem.append(" ").append("id").append("=\"").append(id).append("\"");
                }
                reportError(2, 0, new java.text.MessageFormat(resources.getString("f")).
                    format(new Object[] {elem, attr}), getElement(), name);
            }
            return true;
        } else if ("hasOD".equals(name)) {
	        // Only the exact lowercase strings "true" or "false" change the flag; any other value
	        // keeps the previous setting.
	        if(value.equals("true")) {
	            hasOdFlag = true;
	        } else if (value.equals("false")) {
	            hasOdFlag = false;
	        }

	        return true;
        }    // end hasOD

	    return handled;
	}

	/**
	 * computeDefsState
	 */
	public void computeDefsState() {
	    // Computed once and cached; reparenting the node later does not update the flags.
	    if ( stateComputed == true )

	        return;

	    stateComputed = true;
	    inDefs = false;
	    directlyInDefs = false;

	    // check if the parent is a ContainerElement ( usually the defs container )
	    TreeNode2 parent = getParent();
	    // An immediate ContainerElement parent sets both flags; a deeper ancestor sets only
	    // inDefs.
	    if ( (parent != null ) && (parent instanceof ContainerElement) ) {
	        inDefs = true;
	        directlyInDefs = true;

	        return;
	    }

	    // check if one of the ancestors is a ContainerElement
	    while ( parent != null ) {
	        if ( parent instanceof ContainerElement ) {
	            inDefs = true;

	            return;
	        }

	        parent = parent.getParent();
	    }
	}

	/**
	 * isInDefs - This method checks if this node is inside a defs. It first calls
   * computeDefsState() before checking the state of this node.
	 */
	public boolean isInDefs() {
	    if ( stateComputed == false )
            computeDefsState();

	    return inDefs;
    }
}
