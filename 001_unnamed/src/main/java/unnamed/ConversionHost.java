package unnamed;

/**
 * The converter that hosts the passes, handlers and optimizers.
 */
public interface ConversionHost extends TreeParent
{
}
