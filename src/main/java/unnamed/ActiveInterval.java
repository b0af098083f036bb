package unnamed;

import java.util.Vector;

/**
 * One active interval of a timed node, in scene time. Repeat k (k &gt; 0) starts
 * at repeat time k-1; each repeat has its own ElasId.
 */
public class ActiveInterval {
    private final TimeValue computedBeginTime;
    private final TimeValue observedBeginTime;
    private final TimeValue fillEndTime;
    private final TimeValue activeDuration;
    private final TimeValue intrinsicDuration;
    private final TimeValue leadDuration;
    private final Vector repeatTimes;
    private final Vector elasIds;

    public ActiveInterval(TimeValue computedBeginTime, TimeValue observedBeginTime, TimeValue fillEndTime,
                          TimeValue activeDuration, TimeValue intrinsicDuration, TimeValue leadDuration,
                          Vector repeatTimes, Vector elasIds) {
        this.computedBeginTime = computedBeginTime;
        this.observedBeginTime = observedBeginTime;
        this.fillEndTime = fillEndTime;
        this.activeDuration = activeDuration;
        this.intrinsicDuration = intrinsicDuration;
        this.leadDuration = leadDuration;
        this.repeatTimes = repeatTimes;
        this.elasIds = elasIds;
    }

    /** The begin as computed from the timing attributes. */
    public TimeValue getComputedBeginTime() {
        return computedBeginTime;
    }

    /** The begin as played: the computed begin, not earlier than the parent's begin. */
    public TimeValue getObservedBeginTime() {
        return observedBeginTime;
    }

    /** The time the node leaves the scene (type 9: never). */
    public TimeValue getFillEndTime() {
        return fillEndTime;
    }

    public TimeValue getActiveDuration() {
        return activeDuration;
    }

    /** The simple duration of one repeat. */
    public TimeValue getIntrinsicDuration() {
        return intrinsicDuration;
    }

    /** The time from the parent's begin to this interval's begin. */
    public TimeValue getLeadDuration() {
        return leadDuration;
    }

    /** The longest duration the node may be stretched to (FlexTime); its active duration. */
    public TimeValue getStretchTime() {
        return activeDuration;
    }

    /** The shortest duration the node may be shrunk to (FlexTime); its active duration. */
    public TimeValue getShrinkTime() {
        return activeDuration;
    }

    /** The transition played before the node; no transition is timed here, so it lasts 0. */
    public TimeValue getTransitionDuration() {
        return new TimeValue(1, 0);
    }

    /** No FlexTime attribute is read, so both axes are fixed. */
    public ScalingInfo getScaling() {
        return new ScalingInfo(true, true);
    }

    /** The begin times of the repeats after the first. */
    public Vector getRepeatTimes() {
        return repeatTimes;
    }

    /** One ElasId per repeat. */
    public Vector getElasIds() {
        return elasIds;
    }
}
