package unnamed;

/**
 * A decoder config read from, and written to, a bit buffer.
 */
public abstract class ConfigBase {
    protected BitBuffer buffer;

    public ConfigBase() {
    }

    /** Keeps the buffer and reads the config from it. */
    public ConfigBase(final BitBuffer buffer) throws ConfigException {
        this.buffer = buffer;
        try {
            this.read();
        } catch (RuntimeException e) {
            // A config shorter than its fields runs off the end of the buffer.
            throw new ConfigException(e.toString());
        }
    }

    public abstract void read() throws ConfigException;

    public abstract void write();
}
