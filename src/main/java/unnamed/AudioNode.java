package unnamed;

/**
 * The audio element: an AudioSource in a Sound2D.
 */
public class AudioNode extends ObjectDescriptorElement {

    public String getIdKey(ElasId elasId) {
        return defId("sd", 33, elasId);
    }

    public String getSourceKey(ElasId elasId) {
        return defId("as", 21, elasId);
    }
}
