package unnamed;

/**
 * The registry of the customTest definitions of a conversion.
 */
public class ConvertContext {
    private XmtoToXmtaConverter converter;

    public void bind(XmtoToXmtaConverter converter) {
        this.converter = converter;
    }

    public void reset() {
    }
}
