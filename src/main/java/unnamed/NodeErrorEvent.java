package unnamed;

/**
 * NodeErrorEvent - This class is used to hold an element / attribute error that has occured
 * during processing.
 */
public class NodeErrorEvent extends LogMessage {
    // original node associated with an error
    private org.w3c.dom.Element element;

    // label associated with the element / attribute
    private String label;

    /**
     * @param source
     * @param type - type of error such as fatal error, operator error, or data error
     * @param messageCode - Message Code passed to tell what this message is to the user.
     * @param message - human understandable string of the message.
     * @param element - element this error notice is for
     * @param label - description of what is being worked on. would include the element tree, and attribute name.
     */
    public NodeErrorEvent(Object source, int type, int messageCode, String message, org.w3c.dom.Element element, String label) {
        super(source, type, messageCode, message);

        // These are stored alongside the base message so the error can be traced to its DOM node;
        // the label names the element path and attribute.
        this.element = element;
        this.label = label;
    }
}
