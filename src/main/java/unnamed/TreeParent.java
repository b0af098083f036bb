package unnamed;

/**
 * Receives the messages of the passes and optimizers that work on its tree.
 */
public interface TreeParent
{
    void dispatchEvent(LogMessage msg);
}
