/*
 * Works out once, on first use, whether the element lies under a ContainerElement ancestor and
 * whether that container is its direct parent. Both answers are cached in flags that isInDefs and
 * isDefsRoot read.
 */
package unnamed;

public abstract class AbstractDefsElement extends TimingElement implements DefsAware {
    private boolean defsInitialized;
    private boolean inDefs;
    private boolean inDefsRoot;
    
    public AbstractDefsElement() {
        this.defsInitialized = false;
        this.inDefs = false;
        this.inDefsRoot = false;
    }
    
    public abstract String getDefsId();
    
    /**
     * The flag stops any second run, so moving the node later leaves the cached answers unchanged.
     * A container as direct parent sets both flags; a container further up sets only inDefs.
     */
    public void initDefsState() {
        if (this.defsInitialized) {
            return;
        }
        this.defsInitialized = true;
        this.inDefs = false;
        this.inDefsRoot = false;
        TreeNode2 parent = this.getParent();
        if (parent != null && parent instanceof ContainerElement) {
            this.inDefs = true;
            this.inDefsRoot = true;
            return;
        }
        while (parent != null) {
            if (parent instanceof ContainerElement) {
                this.inDefs = true;
                break;
            }
            parent = parent.getParent();
        }
    }
    
    /** Whether the element is a direct child of the defs container. */
    public boolean isDefsRoot() {
        if (!this.defsInitialized) {
            this.initDefsState();
        }
        return this.inDefsRoot;
    }
    
    public boolean isInDefs() {
        if (!this.defsInitialized) {
            this.initDefsState();
        }
        return this.inDefs;
    }
}
