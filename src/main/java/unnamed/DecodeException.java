package unnamed;

/**
 * Thrown when a route names a missing field and when coded scene data cannot be read.
 * Catching CodecException also handles it.
 */
public class DecodeException extends CodecException {
}
