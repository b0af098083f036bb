package unnamed;

import org.w3c.dom.Document;

/**
 * A conversion of a file into an XMT document.
 */
public interface ConvertService
{
    boolean convert(String filePath, Document document, boolean centered, String size,
                    boolean renderOnYUp, String texturePrefix, String textureDir, int level);
}
