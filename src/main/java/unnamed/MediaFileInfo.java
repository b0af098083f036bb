package unnamed;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * Base for media types. load caches checkValid; getDuration computes once and caches even the
 * default 0, so calling it before a successful load keeps 0 for good.
 */
public abstract class MediaFileInfo {
    private String fileName = "";

    private static final ImageIcon placeholderIcon = null;

	// The default dimension is instantiated once so that a different one is not created each time we
	//  call determineDimension() when we need to set this value to default
	
	private static final Dimension defaultDimension = new Dimension(0, 0);
	
	private long duration;
	private boolean durationKnown = false;	

	public abstract long computeDuration();

	public abstract boolean checkValid();

	public static Dimension getDefaultDimension(){
		return defaultDimension;
	}
	
	public static long getDefaultDuration(){
		return 0;
	}
	
	public abstract Dimension getDimension();

	public long getDuration(){
		if (!durationKnown){
			duration = computeDuration();
			durationKnown = true;
		}
		return duration;
	}
		
	public String getFileName(){
		return fileName;
	}
	
	public abstract int getObjectTypeIndication();
	
	public abstract int getStreamType();

	private boolean valid = false;

	/**
	 * May be called again: valid is recomputed, but a duration already cached is kept.
	 */
	public boolean load(String n){
		fileName = n;
		valid = checkValid();
		return isValid();
	}
	
	public boolean isValid(){
		return valid;
	}
}
