package unnamed;

/**
 * Time warp: maps a time to the node's own time. Warps added to a node are chained.
 */
public interface Style {
    double warp(double time);

    void chain(Style next);
}
