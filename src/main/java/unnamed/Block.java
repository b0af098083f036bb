/*
 * Block is a solver edge whose min/max bounds come from a timing Source and whose end points are
 * BlockGroup ids, so ConstraintSolver can read it as an Edge. The constructor seeds length and
 * bounds by source type. BlockGroup.addMember and addDependent call setOwner and setGroup, which
 * set the end and start indices. When a group solves, its apply method calls setTarget on each
 * member, pinning the span. It then calls layout on each dependent, which takes its length from
 * the heaviest resolved member of its owner group, clamps that length, pushes a ratio to the
 * source and notifies listeners.
 */
package unnamed;

import java.util.Vector;

/**
 * Block — layout solver edge/block wrapping a Source node.
 * Each block has min/max/current position values, an owner group and a start group.
 */
public class Block extends Edge {
    private double target;
    private double offset;
    private double length;       // current size/duration
    private double position;     // current laid-out length
    private boolean resolved;    // layout pass done
    private boolean ready;       // source/content ready
    private boolean locked;      // position locked
    private BlockGroup group;    // group this block starts from
    private BlockGroup owner;    // group this block ends in
    private LayoutContext context;
    private float weight;        // solver prioritization
    private Source source;

    private Vector listeners = new Vector();

    /** Constructs a block from a timing source; reads min/max from the source. */
    public Block(LayoutContext context, Source source) {
        this.context = context;
        this.source = source;
        this.source.addListener(this);
        // A weight of -1 lets setWeight accept any weight above -1 the first time it is called.
        this.target = -1.0;
        this.weight = -1.0f;

        // I4kk sources get bounds 0 to 1000000 and are marked ready and locked at once.
        if (source instanceof I4kk) {
            this.setMinValue(0.0);
            this.setMaxValue(1000000.0);
            this.length = 1000000.0;
            this.markReady();
            this.lock();
        } else if (source instanceof I4dk) {
            I4dk rangedSource = (I4dk) source;
            if (rangedSource.isReady()) {
                this.markReady();
            }
            double scale = rangedSource.scale.getValue();
            float[] bounds = rangedSource.bounds.getValue();
            double low = bounds[0];
            double high = bounds[1];
            // If 1 lies outside [low, high] or the scale is not positive, the length becomes 0 and
            // the bounds stay unscaled; otherwise both bounds are scaled, e.g. scale 2 with bounds
            // [0.5, 1.5] gives length 2, min 1, max 3.
            if (scale <= 0.0 || low > 1.0 || high < 1.0) {
                scale = 0.0;
            } else {
                low *= scale;
                high *= scale;
            }
            this.setLength(scale);
            this.setMinValue(low);
            this.setMaxValue(high);
        }
        // The laid-out position starts equal to the length until layout runs.
        this.position = this.length;
    }

    public void addListener(I4kk listener) {
        this.listeners.addElement(listener);
    }

    /** Sets the target end position and updates min/max for solving. */
    public void setTarget(double target) {
        this.resolved = false;
        this.target = target;
        if (this.source != null) {
            if (this.source instanceof I4dk) {
                ((I4dk) this.source).reset();
            } else if (this.source instanceof I4kk) {
                ((I4kk) this.source).reset();
            }
        }
        // All three values are pinned to the span from offset to target, e.g. offset 5 and target
        // 12 give 7.
        double delta = target - this.offset;
        this.setLength(delta);
        this.setMinValue(delta);
        this.setMaxValue(delta);
    }

    public double getPosition() { return this.position; }
    public BlockGroup getOwner() { return this.owner; }
    private double getMaxEnd() { return this.offset + this.getMaxValue(); }
    private double getMinEnd() { return this.offset + this.getMinValue(); }
    public double getLength() { return this.length; }
    private double getEnd() { return this.offset + this.length; }
    public float getWeight() { return this.weight; }
    public BlockGroup getGroup() { return this.group; }
    public double getOffset() { return this.offset; }
    public Source getSource() { return this.source; }
    public boolean isResolved() { return this.resolved; }
    /**
     * A block counts as active once resolved and the time has reached offset plus min bound.
     */
    public boolean isActiveAt(double time) { return this.resolved && time >= this.getMinEnd(); }

    /** Returns true when the block and its source are ready. */
    public boolean isSatisfied() {
        if (this.ready) return true;
        if (this.source instanceof I4dk) {
            this.ready = ((I4dk) this.source).isDone();
            return this.ready;
        }
        return true;
    }

    public boolean tryResolve(double time, double[] arrivalTime) {
        // Resolution needs the max end, offset plus max bound; it is written to arrivalTime[0],
        // which BlockGroup.solve hands to apply.
        boolean result = this.resolved && time >= this.getMaxEnd();
        if (result) arrivalTime[0] = this.getMaxEnd();
        return result;
    }

    public boolean tryResolveFrom(double time, double[] arrivalTime) {
        return this.resolved && time >= this.getEnd();
    }

    public void lock() { this.locked = true; }
    public void markReady() { this.ready = true; }
    public void setOwner(BlockGroup owner) {
        this.owner = owner;
        // The owner group's id becomes this edge's end node for ConstraintSolver; no owner gives
        // -1, which the solver skips.
        if (owner != null) this.endIndex = owner.getId();
        else this.endIndex = -1;
    }
    public double setLength(double length) { return this.length = length; }

    public void setWeight(float weight) {
        // The weight only ever grows, keeping the largest value offered.
        if (this.weight < weight) this.weight = weight;
    }

    public void setGroup(BlockGroup group) {
        this.group = group;
        if (group != null) this.startIndex = group.getId();
        else this.startIndex = -1;
    }

    public void onUpdate() {
    }

    public void layout(double targetPos) {
        this.offset = targetPos;
        float maxWeight = 1.0f;
        float weight = this.getWeight();
        double candidate = this.getLength();
        this.position = candidate;
        double min = this.getMinValue();
        double max = this.getMaxValue();

        // take the length implied by the heaviest resolved member of the owner group
        BlockGroup grp = this.getOwner();
        // Ties on weight go to the later member, since the test is >=; each hit sets the candidate
        // to that member's end minus this block's offset.
        for (int i = 0; i < grp.getMemberCount(); i++) {
            Block block = grp.getMember(i);
            if (block.isResolved() && block.getWeight() >= weight) {
                weight = block.getWeight();
                candidate = block.getPosition() + block.getOffset() - targetPos;
                this.position = candidate;
            }
        }

        // apply min/max bounds with overflow adjustment
        if (candidate < min) {
            // Clamping to min then nudges the position about a tenth of the span inward, e.g. min
            // 2, max 12, candidate 1 gives position near 3.
            candidate = min;
            this.position = candidate;
            if (min < max) {
                this.position += 0.10000000149011612 * (max - min);
            }
        } else if (candidate > max) {
            candidate = max;
            this.position = candidate;
            if (min < max) {
                this.position -= 0.10000000149011612 * (max - min);
            }
        }

        // The source gets length divided by position, e.g. 6 over 3 gives 2.0; a zero position
        // leaves 1.
        if (this.position != 0.0) {
            maxWeight = (float) (this.length / this.position);
        }
        if (this.source != null) {
            // apply weight adjustment and notify listeners
            if (this.source instanceof I4dk) {
                ((I4dk) this.source).setWeight(maxWeight);
            } else if (this.source instanceof I4kk) {
                ((I4kk) this.source).setWeight(maxWeight);
            }
            for (int i = 0; i < this.listeners.size(); i++) {
                I4kk listener = (I4kk) this.listeners.elementAt(i);
                listener.onSourceChanged(this.getSource());
            }
        }
        this.resolved = true;
    }
}
