package unnamed;

import org.w3c.dom.Element;

/**
 * A node that transitions can be applied to.
 */
public interface TransitionSource {
    String getTransIn();

    String getTransOut();

    String getKeyName(ElasId elasId);

    String getIdName(ElasId elasId);

    Element getElement(ElasId elasId);
}
