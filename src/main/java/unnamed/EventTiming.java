package unnamed;

/**
 * The timing of a node whose begin or end waits for an event: the node is put
 * into the scene at the insert time and taken out at the delete time, and the
 * event starts or ends it in between.
 */
public class EventTiming {
    private final ElasId elasId;
    private final TimeValue sceneInsertTime;
    private final TimeValue sceneDeleteTime;
    private final TimeValue observedBeginTime;
    private final TimeValue fillEndTime;
    private final TimeValue beginEvent;
    private final TimeValue endEvent;
    private final TimeValue simpleDuration;

    public EventTiming(ElasId elasId, TimeValue sceneInsertTime, TimeValue sceneDeleteTime,
                       TimeValue observedBeginTime, TimeValue fillEndTime, TimeValue beginEvent,
                       TimeValue endEvent, TimeValue simpleDuration) {
        this.elasId = elasId;
        this.sceneInsertTime = sceneInsertTime;
        this.sceneDeleteTime = sceneDeleteTime;
        this.observedBeginTime = observedBeginTime;
        this.fillEndTime = fillEndTime;
        this.beginEvent = beginEvent;
        this.endEvent = endEvent;
        this.simpleDuration = simpleDuration;
    }

    public ElasId getElasId() {
        return elasId;
    }

    public TimeValue getSceneInsertTime() {
        return sceneInsertTime;
    }

    public TimeValue getSceneDeleteTime() {
        return sceneDeleteTime;
    }

    /** The begin when it is resolved (null when an event starts the node). */
    public TimeValue getObservedBeginTime() {
        return observedBeginTime;
    }

    /** The end when it is resolved (null when an event ends the node). */
    public TimeValue getFillEndTime() {
        return fillEndTime;
    }

    /** The begin expression (type 11) when an event starts the node. */
    public TimeValue getBeginEvent() {
        return beginEvent;
    }

    /** The end expression (type 11) when an event ends the node. */
    public TimeValue getEndEvent() {
        return endEvent;
    }

    public TimeValue getSimpleDuration() {
        return simpleDuration;
    }

    public boolean isBeginResolved() {
        return beginEvent == null;
    }

    public boolean isEndResolved() {
        return endEvent == null;
    }
}
