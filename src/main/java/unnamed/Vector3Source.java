package unnamed;

/** Interface for a 3-component float vector source. */
public interface Vector3Source extends Visitor {
    /** Returns a float[3] vector array. */
    float[] getVector();
}
