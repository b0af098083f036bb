package unnamed;

/**
 * The <code>delay</code> element: it draws nothing and only takes up time in its
 * time container.
 */
public class DelayElement extends TimingElement {
}
