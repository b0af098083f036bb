package unnamed;

/**
 * Event passed with a field change; the fields here send none (null).
 */
public class ValueEvent {
}
