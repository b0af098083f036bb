package unnamed;

/**
 * Edge — layout solver graph edge connecting two nodes.
 * Each edge stores minValue and maxValue and has a startIndex/endIndex pointing to node IDs.
 */
public class Edge {
    /**
     * The solver reads max as an upper bound and min as a lower bound on end time minus start
     * time.
     */
    private double minValue = 0;
    private double maxValue = 0;
    /**
     * -1 means the edge is not connected; the solver skips it.
     */
    public int startIndex = -1;
    public int endIndex = -1;

    public int getEndIndex() { return this.endIndex; }
    public double getMaxValue() { return this.maxValue; }
    public double getMinValue() { return this.minValue; }
    public int getStartIndex() { return this.startIndex; }

    public double setMaxValue(double newValue) {
        return this.maxValue = newValue;
    }

    public double setMinValue(double newValue) {
        return this.minValue = newValue;
    }
}
