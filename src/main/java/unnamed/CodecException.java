/*
 * Checked exception at the root of the codec errors; DecodeException extends it.
 */
package unnamed;

public class CodecException extends Exception {
}
