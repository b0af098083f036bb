package unnamed;

/**
 * 2-D transform passed down during traversal; opaque here.
 */
public interface Transform {
}
