package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of a tree
 */
public abstract class TreeNode2 {
	/**
 * The children of this node.
 */
private Vector children;

	/**
 * The parent node of this node.
 */
private TreeNode2 parent;

	/**
	 * Add a child node.
	 * @param	child	The node to add as a child.
	 */
	public void addChild(TreeNode2 child) {
		if (children == null) {
			children = new Vector();
		}
		children.add(child);
		// The parent link is set here, and removeChild clears it on the removed child.
		child.setParent(this);
	}

	/**
	 * Returns a copy of the children.
	 * @return The children
	 */
	public Vector getChildren() {
if (children == null) children = new Vector();
		// Callers get a copy, so they may add or remove children while iterating it, as dispose
		// does.
		return (Vector)children.clone();
	}

	/**
 * Returns the parent.
 * @return The parent
 */
public TreeNode2 getParent() {
    return parent;
}

	/**
	 * Remove a child node.
	 * @param	child	The node to remove as a child.
	 */
	public void removeChild(TreeNode2 child) {

		if (children != null) {
			if (children.remove(child) && child.getParent() == this) {
				child.setParent(null);
			}
		}
	}

	/**
 * Sets the parent.
 * @param parent The parent to set
 */
public void setParent(TreeNode2 parent) {
		this.parent = parent;
}

    /**
     * Returns the content in string format.
     * @return  the content as string format.
     */
    public String toString() {
        
        // result buffer
        StringBuffer buffer = new StringBuffer();
        
        // when there are children, add their
        // representations
        if (children != null) {
            
            Enumeration en = children.elements();
            while (en.hasMoreElements()) {
                
                // get the child's string and add it
                buffer.append(en.nextElement().toString());
            }
        }
        
        return buffer.toString();
    }

}
