/*
 * Any extension section that can write itself to a BitBuffer and report its exact size in bits.
 */
package unnamed;

public interface ConfigSection {
    
    void write(final BitBuffer bb);
    
    int bitLength();
}
