package unnamed;

/**
 * Prints bytes as hex, a given number of them a line, each line after its offset.
 */
public class HexDump {
    public static void print(byte[] data, int offset, int length, int perLine) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (i % perLine == 0) {
                if (i > 0) {
                    System.out.println(line);
                }
                line.setLength(0);
                line.append(String.format("%04x:", i));
            }
            line.append(String.format(" %02x", data[offset + i] & 0xFF));
        }
        System.out.println(line);
    }
}
