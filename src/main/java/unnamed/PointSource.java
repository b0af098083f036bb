package unnamed;

/**
 * A node that knows its size ([0]) and translation ([1]).
 */
public interface PointSource {
    Vector2D[] getPointsWithTransition(boolean withTransition);
}
