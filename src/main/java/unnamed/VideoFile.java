/*
 * Abstract SingleFile subtype that adds only private fields, inheriting all behaviour.
 */
package unnamed;

public abstract class VideoFile extends SingleFile {
    private static boolean debug = false;
	
	private boolean valid2 = false;

}
