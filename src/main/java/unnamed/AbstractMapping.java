package unnamed;

/** Base class of the element mappings. */
public abstract class AbstractMapping extends AbstractMapper
{
}
