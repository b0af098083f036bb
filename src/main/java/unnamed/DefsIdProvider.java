package unnamed;

/**
 * A media element drawn as a Shape: the DEF of its Appearance in each life-cycle step.
 */
public interface DefsIdProvider {
    String getIdKey(ElasId elasId);
}
