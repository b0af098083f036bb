package unnamed;

/**
 * The img element: an ImageTexture on a Bitmap.
 */
public class TreeImg extends ObjectDescriptorElement implements DefsIdProvider {

    public String getDefsName(ElasId elasId) {
        return defId("it", 19, elasId);
    }

    public String getIdKey(ElasId elasId) {
        return defId("a", 39, elasId);
    }
}
