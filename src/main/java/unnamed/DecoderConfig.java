package unnamed;

/**
 * The scene decoder configuration that node and command readers consult: the width of node IDs
 * and whether DEF names follow them.
 */
public class DecoderConfig {
    public int nodeIdBits = 10;
    public boolean useNames;
}
