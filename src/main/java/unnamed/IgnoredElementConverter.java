package unnamed;

/**
 * apply adds nothing to the output for elements mapped to this converter.
 */
public class IgnoredElementConverter extends AbstractElementConverter {

  /**
   * Nothing to map for this element.
   *
   */
  public void apply() {}
}
