package unnamed;

import java.util.Vector;

/**
 * BlockGroup — groups the blocks that end in it (members) and start from it (dependents).
 */
public class BlockGroup {
    private boolean initial;       // first solve flag
    private double startValue;     // time of the first solve attempt
    private double currentValue;   // time of the latest solve attempt
    private boolean done;          // resolved
    private Vector dependents;     // blocks laid out once this group is resolved
    private Vector members;        // blocks that end in this group
    private LayoutContext context;
    private int id;

    /** Constructs a block group with an ID and layout context. */
    public BlockGroup(int id, LayoutContext context) {
        this.dependents = new Vector();
        this.members = new Vector();
        this.context = context;
        this.id = id;
        this.done = false;
        this.initial = true;
        // -1 means no solve has been attempted yet.
        this.currentValue = -1.0;
    }

    public void addMember(Block block) {
        // Adding a block that is already owned here does nothing, so members holds no duplicates.
        // A block owned elsewhere switches owner but stays in the old group's list.
        if (block.getOwner() == this) return;
        block.setOwner(this);
        this.members.addElement(block);
    }

    public void addDependent(Block block) {
        if (block.getGroup() == this) return;
        block.setGroup(this);
        this.dependents.addElement(block);
    }

    /** Tries to solve the group and, on success, applies the resolved time. */
    public boolean solve(double minStart) {
        double[] arrivalTime = new double[1];
        // Stays minStart unless a member resolves at its latest end.
        arrivalTime[0] = minStart;
        if (this.trySolve(minStart, arrivalTime)) {
            this.apply(arrivalTime[0]);
            return true;
        }
        return false;
    }

    /** Checks whether the members and dependents allow resolving at the given time. */
    private boolean trySolve(double minStart, double[] distance) {
        // A resolved group never solves again. Only update can apply it a second time.
        if (this.done) return false;
        // startValue keeps the time of the first attempt; currentValue keeps the latest.
        if (this.initial) {
            this.initial = false;
            this.startValue = minStart;
        }
        this.currentValue = minStart;
        if (distance == null) distance = new double[1];
        distance[0] = minStart;

        int memberCount = this.getMemberCount();
        // A member past its latest allowed end forces resolution at that end, even if dependents
        // are not ready.
        for (int i = 0; i < memberCount; i++) {
            if (this.getMember(i).tryResolve(minStart, distance)) {
                this.getMember(i).onUpdate();
                return true;
            }
        }

        int depCount = this.getDependentCount();
        // Otherwise every dependent must be ready, and every member laid out and past its earliest
        // end.
        for (int i = 0; i < depCount; i++) {
            if (!this.getDependent(i).isSatisfied()) {
                return false;
            }
        }

        int memberCount2 = this.getMemberCount();
        for (int i = 0; i < memberCount2; i++) {
            if (!this.getMember(i).isActiveAt(minStart)) {
                return false;
            }
        }

        // The -1 floor matches Block's initial weight, so members that were never weighted still
        // qualify.
        float maxDelta = -1.0f;
        int maxIndex = 0;
        int memberCount3 = this.getMemberCount();
        for (int i = 0; i < memberCount3; i++) {
            if (this.getMember(i).getWeight() >= maxDelta) {
                maxDelta = this.getMember(i).getWeight();
                maxIndex = i;
            }
        }

        // Any top-weight member whose natural end has passed resolves the group at minStart.
        for (int i = 0; i < memberCount3; i++) {
            if (this.getMember(i).getWeight() >= maxDelta &&
                this.getMember(i).tryResolveFrom(minStart, distance)) {
                return true;
            }
        }
        return false;
    }

    /** Applies the solved time to all members and dependents. */
    private void apply(double distance) {
        // Members are pinned to the solved time before dependents are laid out from it.
        this.done = true;
        int memberCount = this.getMemberCount();
        for (int i = 0; i < memberCount; i++) {
            this.getMember(i).setTarget(distance);
        }
        this.context.markDirty();
        int depCount = this.getDependentCount();
        for (int i = 0; i < depCount; i++) {
            this.getDependent(i).layout(distance);
        }
    }

    /**
     * Applies a time directly, skipping every check and the done guard.
     */
    public void update(double time) {
        this.apply(time);
    }

    public Block getMember(int i) {
        return (Block) this.members.elementAt(i);
    }

    public int getId() { return this.id; }
    public int getMemberCount() { return this.members.size(); }
    public int getDependentCount() { return this.dependents.size(); }
    public Block getDependent(int i) {
        return (Block) this.dependents.elementAt(i);
    }
}
