package unnamed;

/**
 * Interface used to query an object to determine if it has an Object Descriptor or not.
 */
public interface OdFlagged {

    /**
     * hasOd() - This method is used to determine if an object has an Object Descriptor.
     */
    public boolean hasOd();
}
