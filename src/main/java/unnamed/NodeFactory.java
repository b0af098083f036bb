/*
 * Turns coded tree nodes into scene objects. readNode uses the node's slot mask as a type id,
 * instantiates the matching class by reflection through createNode, and passes it the node's first
 * slots through applyStates. readEntry instead picks a field kind from the node's depth and lets
 * that field load itself. Unknown ids, unknown depths and reflection failures give null rather
 * than an exception.
 */
package unnamed;

public class NodeFactory {
	/**
	 * Maps an id to a class name and instantiates it through its accessible no-argument
	 * constructor. Class.forName takes fully qualified names, so names without a package prefix
	 * are looked up in the default package. A missing class, a constructor exception or a class
	 * that is not a TimedNode all end as null, as does an id with no case.
	 */
	private static TimedNode createNode(int id) {
		Class cls = null;
		try {
			switch (id) {
			case 0:
				cls = Class.forName("unnamed.I4lz");
				break;
			case 8:
				cls = Class.forName("I4aco");
				break;
			case 11:
				cls = Class.forName("unnamed.ContainerNode");
				break;
			case 2:
				cls = Class.forName("I4acx");
				break;
			case 13:
				cls = Class.forName("I4aa6");
				break;
			case 15:
				cls = Class.forName("I4aa8");
				break;
			case 17:
				cls = Class.forName("I4aee");
				break;
			case 18:
				cls = Class.forName("I4aef");
				break;
			case 21:
				cls = Class.forName("I4aeg");
				break;
			case 24:
				cls = Class.forName("I4aeh");
				break;
			case 26:
				cls = Class.forName("I4aei");
				break;
			case 27:
				cls = Class.forName("I4aa9");
				break;
			case 3:
				cls = Class.forName("I4aed");
				break;
			case 31:
				cls = Class.forName("I4aej");
				break;
			case 4:
				cls = Class.forName("I4acr");
				break;
			case 43:
				cls = Class.forName("I4ad0");
				break;
			case 45:
				cls = Class.forName("I4aek");
				break;
			case 46:
				cls = Class.forName("I4acu");
				break;
			case 48:
				cls = Class.forName("I4aba");
				break;
			case 50:
				cls = Class.forName("I4abb");
				break;
			case 51:
				cls = Class.forName("I4aen");
				break;
			case 53:
				cls = Class.forName("I4aem");
				break;
			case 56:
				cls = Class.forName("I4ab9");
				break;
			case 59:
				cls = Class.forName("I4ab7");
				break;
			case 60:
				cls = Class.forName("I4acv");
				break;
			case 64:
				cls = Class.forName("I4aes");
				break;
			case 66:
				cls = Class.forName("I4le");
				break;
			case 68:
				cls = Class.forName("I4aet");
				break;
			case 71:
				cls = Class.forName("I4abc");
				break;
			case 73:
				cls = Class.forName("I4aeu");
				break;
			case 74:
				cls = Class.forName("I4aev");
				break;
			case 77:
				cls = Class.forName("I4abd");
				break;
			case 78:
				cls = Class.forName("I4aew");
				break;
			case 80:
				cls = Class.forName("I4acw");
				break;
			case 82:
				cls = Class.forName("I4acs");
				break;
			case 86:
				cls = Class.forName("I4aey");
				break;
			case 88:
				cls = Class.forName("I4abe");
				break;
			case 89:
				cls = Class.forName("I4aez");
				break;
			case 90:
				cls = Class.forName("I4aca");
				break;
			case 91:
				cls = Class.forName("I4ae0");
				break;
			case 92:
				cls = Class.forName("I4ae1");
				break;
			case 94:
				cls = Class.forName("I4ae2");
				break;
			case 95:
				cls = Class.forName("unnamed.I4ae3");
				break;
			case 99:
				cls = Class.forName("unnamed.I4ae4");
				break;
			case 110:
				cls = Class.forName("I4act");
				break;
			case 112:
				cls = Class.forName("I4lo");
				break;
			case 113:
				cls = Class.forName("I4acz");
				break;
			case 114:
				cls = Class.forName("I4aex");
				break;
			case 115:
				cls = Class.forName("I4aeo");
				break;
			case 116:
				cls = Class.forName("I4aep");
				break;
			case 118:
				cls = Class.forName("I4aeq");
				break;
			case 119:
				cls = Class.forName("I4aer");
				break;
			default:
				cls = null;
			}
		} catch (Exception ex) {
			cls = null;
		}

		TimedNode node = null;
		if (cls != null) {
			try {
				node = (TimedNode)cls.newInstance();
			} catch (Exception ex) {
				node = null;
			}
		}
		return node;
	}

	public static TimedNode readNode(TreeNode treeNode) {
		// For example, mask 95 selects unnamed.I4ae3 and mask 99 selects unnamed.I4ae4.
		TimedNode node = createNode(treeNode.getSlotMask());
		try {
			if (node != null) {
				// The slot count comes from the same mask, so the node receives slots 0 to count
				// minus one, in order.
				int count = TreeCodec.maxLevelBits(treeNode.getSlotMask());
				SlotValue[] nodes = new SlotValue[count];
				for (int i = 0; i < count; i++) {
					nodes[i] = treeNode.getSlot(i);
				}
				// Any exception while reading or applying the slots is swallowed, and the node is
				// still returned, possibly only partly set up.
				node.applyStates(nodes);
			}
		} catch (Exception ex) {
		}
		return node;
	}

	// Reads the node and its header values, but keeps no entry for it.
	private static Widget skipNode(TreeNode treeNode) {
		treeNode.getSlotMask();
		readNode(treeNode);
		treeNode.isLeaf();
		treeNode.hasIdFlag();
		treeNode.getNodeNumber();
		return null;
	}

	public static Widget readEntry(TreeNode treeNode) {
		Widget entry = null;
		// Depths 0, 1, 3 and 27 build a blank widget with no owner and -1 indices, which then
		// loads itself from the node. Depth 30 reads the node through skipNode and returns null,
		// and any other depth returns null without reading.
		switch (treeNode.getDepth()) {
		case 0:
			entry = new SimpleField(null, -1, -1, -1, null);
			break;
		case 1:
			entry = new StandardField(null, -1, -1, -1, null);
			break;
		case 3:
			entry = new ElementEntry(null, -1, -1, -1, null);
			break;
		case 27:
			entry = new ElementNode(null, -1, -1, -1, null);
			break;
		case 30:
			return skipNode(treeNode);
		}
		if (entry != null) {
			entry.load((SlotValue)treeNode);
		}
		return entry;
	}
}
