package unnamed;

/**
 * The video element: a MovieTexture on a Bitmap.
 */
public class VideoNode extends ObjectDescriptorElement implements DefsIdProvider {

    public String getSourceKey(ElasId elasId) {
        return defId("mt", 20, elasId);
    }

    public String getIdKey(ElasId elasId) {
        return defId("a", 39, elasId);
    }
}
