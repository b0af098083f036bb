package unnamed;

import org.w3c.dom.Element;

/**
 * Base class of the mappers that apply a node to the conversion.
 */
public abstract class AbstractMapper implements NodeHandler {

  private XmtoToXmtaConverter context;
  private XmtoNode node;


  /**
   * The apply method makes the changes this mapper stands for.
   */
  public abstract void apply();


  /**
  * Convenience method to dispatch a message event.
  */
  public void log(int severity,
                 int mtsErrorCode,
                 String message) {
    // Passes null for element and attribute name.
    log(severity, mtsErrorCode, message, null, null);
  }


  /**
  * Convenience method to dispatch a message event.
  */
  public void log(int severity,
                 int mtsErrorCode,
                 String message,
                 Element element) {
    log(severity, mtsErrorCode, message, element, null);
  }


  /**
  * Dispatches a message event to the converter, if one is set.
  */
  public void log(int severity,
                 int mtsErrorCode,
                 String message,
                 Element element,
                 String attr) {
    // Without a converter, e.g. before init, messages are dropped silently.
    if (this.context != null) {
      NodeErrorEvent infoEvent = new NodeErrorEvent(this.context, severity, mtsErrorCode, message, element, attr);
      this.context.dispatchEvent(infoEvent);
    }
  }


  /**
   * Returns the node that this mapper is mapping.
   *
   * @return The node that this mapper is mapping.
   */
  public XmtoNode getNode() {
    return this.node;
  }


  /**
   * Initializes the Mapper with a node and a converter context.
   *
   * @param converter The converter context.
   * @param element The node to be mapped.
   * @throws Exception Could not initialize this node.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode element)
    throws Exception {
    // Subclasses call this before checking the node type, so context and node stay set even when
    // their init then throws.
    this.context = converter;
    this.node = element;
  }

}
