package unnamed;

/**
 * Declared by bind in I4ae3. Catching CodecException also handles it.
 */
public class DecodeException extends CodecException {
}
