/*
 * TimedNode with one settable Peer owner; SceneManager stores each container's node state there.
 */
package unnamed;

public abstract class OwnedNode extends TimedNode
{
    private Peer owner;
    
    public final Peer getOwner() {
        return this.owner;
    }
    
    public final void setOwner(final Peer owner) {
        this.owner = owner;
    }
}
