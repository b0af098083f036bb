package unnamed;

/**
 * Hears the messages of a media conversion: level 0 info, 1 warning, 2 error, 100 finished.
 */
public interface ConversionListener
{
    void onMessage(Object source, int level, String message);
}
