package unnamed;

/**
 * A decoder config that can't be read.
 */
public class ConfigException extends Exception {
    public ConfigException(final String message) {
        super(message);
    }
}
