package unnamed;

/**
 * Temporal group node as Block sees it.
 */
public interface I4kk extends Source {
    void reset();

    void setWeight(float weight);

    void onSourceChanged(Source source);
}
