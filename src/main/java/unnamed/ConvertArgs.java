package unnamed;

/**
 * Provides a common base for command argument objects
 * which invoke conversion processes.
 *
 */

public abstract class ConvertArgs extends BaseArgs
{
    public ConvertArgs()
    {
        super();
    }


    /**
     * Copy Constructor...initializes the new object according to the (default)
     * object specified by the argument
     *
     * @param defaults source argument object
     */
    public ConvertArgs(ConvertArgs defaults)
    {
        // Only forwards to BaseArgs; each subclass copies its own fields.
        super(defaults)
        ;
    }
}
