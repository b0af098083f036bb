package unnamed;

/**
 * The element whose event an SMIL event time listens to.
 */
public class EventBase {
}
