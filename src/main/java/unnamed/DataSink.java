/*
 * Receives whole byte arrays through one write call.
 */
package unnamed;

public interface DataSink {
    void write(byte[] data);
}
