/*
 * Pairs an event name with a time.
 */
package unnamed;

/**
 * One occurrence of an event at a time.
 */
public class EventInstance {
    private final String event;
    private final long time;

    public EventInstance(String event, long time) {
        this.event = event;
        this.time = time;
    }

    /**
     * Two instances match when both the name and the time are equal; a null argument never
     * matches.
     */
    public boolean matches(EventInstance other) {
        return other != null && event.equals(other.event) && time == other.time;
    }

    public String toString() {
        return event + "@" + time;
    }
}
