package unnamed;

/**
 * The listener role of the XMT-O to XMT-A converter; it is the same role as
 * {@link ConversionListener2}.
 */
public interface I4f9 extends ConversionListener2
{
}
