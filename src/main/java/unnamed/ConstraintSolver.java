/*
 * Solves difference constraints between node ids, with at most 500 nodes, using a distance matrix.
 * load clones the edge array, clears the id table and resets the matrix. runBellmanFord writes
 * each edge's max as an end-to-start distance and its negated min as a start-to-end distance. It
 * then runs Floyd-Warshall and reports whether any node's self-distance fell below -1. updateEdges
 * then raises each edge's min and lowers its max to the shortest-path limits. The expected order
 * is load, runBellmanFord, updateEdges. indexOf assigns matrix rows lazily, in the order ids are
 * first seen.
 */
package unnamed;

public class ConstraintSolver {
    private Edge[] edges;
    private int edgeCount;
    private int[] ids = new int[500];
    private double[][] dist = new double[500][500];
    private int nodeCount;

    private boolean relax(int startId, int endId, double weight) {
        int startIdx = this.indexOf(startId);
        int endIdx = this.indexOf(endId);
        if (startIdx < 0 || endIdx < 0) {
            return false;
        }

        // Never go below the negated reverse distance
        if (weight < -dist[endIdx][startIdx]) {
            weight = -dist[endIdx][startIdx];
        }

        // Keep the smaller (tighter) value
        if (weight < dist[startIdx][endIdx]) {
            dist[startIdx][endIdx] = weight;
        }
        return true;
    }

    private void runFloydWarshall() {
        int n = this.nodeCount;
        for (int k = 0; k < n; k++) {
            double[] rowK = dist[k];
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    double[] rowI = dist[i];
                    double value = rowI[k] + rowK[j];
                    if (rowI[j] > value) {
                        rowI[j] = value;
                    }
                }
            }
        }
    }

    public void reset() {
    }

    public boolean runBellmanFord() {
        // Copy each edge's bounds into the distance matrix, then run Floyd-Warshall
        for (int i = 0; i < this.edgeCount; i++) {
            Edge edge = this.edges[i];
            int startIdx = edge.getStartIndex();
            int endIdx = edge.getEndIndex();
            if (startIdx == -1 || endIdx == -1) {
                continue;
            }
            int weight = 1;
            double endToStart = edge.getMaxValue();
            double startToEnd = edge.getMinValue();

            // End→Start constraint (upper bound)
            this.relax(endIdx, startIdx, endToStart);
            // Start→End constraint (lower bound)
            this.relax(startIdx, endIdx, -startToEnd);
        }

        return this.hasNoNegativeCycle();
    }

    public int findNegativeCycleNode() {
        for (int i = 0; i < this.nodeCount; i++) {
            // Only a self-distance below -1, not merely below 0, counts as a negative cycle here.
            if (dist[i][i] < -1.0) {
                return this.ids[i];
            }
        }
        int[] pair = new int[2];
        // With no such node, the column id of the largest matrix entry is returned.
        this.findWorstPair(pair);
        return pair[0];
    }

    private boolean findWorstPair(int[] valueArray) {
        double highMark = -1000000.0;
        int fromNode = -1;
        int toNode = -1;

        for (int i = 0; i < this.nodeCount; i++) {
            for (int j = 0; j < this.nodeCount; j++) {
                if (dist[i][j] > highMark) {
                    highMark = dist[i][j];
                    toNode = this.ids[i];
                    fromNode = this.ids[j];
                }
            }
        }

        if (valueArray == null) {
            valueArray = new int[2];
        }

        valueArray[0] = fromNode;
        valueArray[1] = toNode;
        return fromNode != -1 && toNode != -1;
    }

    private int indexOf(int id) {
        for (int i = 0; i < this.nodeCount; i++) {
            if (this.ids[i] == id) {
                return i;
            }
        }
        // A full table gives -1, which makes relax ignore the edge.
        if (this.nodeCount == 500) {
            return -1;
        }
        this.ids[this.nodeCount++] = id;
        return (this.nodeCount - 1);
    }

    private boolean hasNoNegativeCycle() {
        this.runFloydWarshall();
        if (this.hasNegativeCycle()) {
            return false;
        }
        return true;
    }

    private boolean hasNegativeCycle() {
        for (int i = 0; i < this.nodeCount; i++) {
            double self = dist[i][i];
            if (self < 0.0 && self < -1.0) {
                return true;
            }
        }
        return false;
    }

    public boolean load(Edge[] edgeArray) {
        this.edgeCount = edgeArray.length;
        this.edges = (Edge[]) edgeArray.clone();
        this.nodeCount = 0;
        this.resetMatrix();
        return true;
    }

    private void resetMatrix() {
        for (int i = 0; i < 500; i++) {
            for (int j = 0; j < 500; j++) {
                // 1.0E9 marks pairs with no constraint yet; the diagonal is 0.
                dist[i][j] = 1.0E9;
            }
        }
        for (int k = 0; k < 500; k++) {
            dist[k][k] = 0.0;
        }
    }

    public void updateEdges() {
        for (int i = 0; i < this.edgeCount; i++) {
            Edge edge = this.edges[i];
            if (edge.getStartIndex() == -1 || edge.getEndIndex() == -1) {
                continue;
            }
            int fromIdx = this.indexOf(edge.getStartIndex());
            int toIdx = this.indexOf(edge.getEndIndex());
            // A negated shortest path is the tightest lower bound, e.g. distance -4 raises a min
            // of 2 to 4.
            double forward = -dist[fromIdx][toIdx];

            if (forward > edge.getMinValue()) {
                edge.setMinValue(forward);
            }

            double backward = dist[toIdx][fromIdx];
            if (backward < edge.getMaxValue()) {
                edge.setMaxValue(backward);
            }
        }
    }
}
