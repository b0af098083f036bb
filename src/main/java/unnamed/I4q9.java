/*
 * Describes one track of an MP4 file named by a track path. MediaFileInfo.load stores the name and
 * calls checkValid, which converts the track path to a file path, opens it as an Mp4File and
 * resolves the track id. The other methods then query that Mp4File for that track. Dimension and
 * duration fall back to the defaults when the file failed validation or the query throws.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;

public class I4q9 extends MediaFileInfo {
    private static boolean debug = false;

	/**
	 * Opened in checkValid and used by every query; it stays null if validation stopped before the
	 * file was opened.
	 */
	private Mp4File mp4File;
	
	private int trackId;
	
	private boolean dimensionKnown = false;	
	private Dimension dimension;

	private boolean trackChecked = false;
	
	public Dimension determineDimension(){
		if (dimensionKnown) return dimension;
		if (!isValid()){
			if (debug) System.out.println("Mp4Track.determineDimension() - exiting not a valid file using default dimension="+getDefaultDimension());
			return getDefaultDimension();
		}
		try{
			// A null dimension from the file is replaced with the shared default of 0 by 0.
			dimension = mp4File.getDimension(trackId);
			if (dimension == null) dimension = getDefaultDimension();
			if (debug) System.out.println("Mp4Track.determineDimension() - exiting file dimension ="+dimension);
			return dimension;
		}
		catch (Exception e) {
			if (debug) System.out.println("Mp4Track.determineDimension() - Exception="+e);
			if (debug) e.printStackTrace();
			if (debug) System.out.println("Mp4Track.determineDimension() - exiting using default dimension="+getDefaultDimension());
			return getDefaultDimension();
		}
	}
	
	public long computeDuration(){
		if (!isValid()){
			if (debug) System.out.println("Mp4Track.determineDuration() - exiting not a valid file using default duration="+getDefaultDuration());
			return getDefaultDuration();
		}
		try{
			// (length in samples / samples per second) *1000 to convert to milliseconds.
			long mediaFileDuration = mp4File.getLength(trackId)*1000L/mp4File.getTimeScale(trackId);
			if (debug) System.out.println("Mp4Track.determineDuration() - exiting file duration ="+mediaFileDuration);
			return mediaFileDuration;
		}
		catch (Exception e) {
			if (debug) System.out.println("Mp4Track.determineDuration() - Exception="+e);
			if (debug) e.printStackTrace();
			if (debug) System.out.println("Mp4Track.determineDuration() - exiting using default duration="+getDefaultDuration());
			return getDefaultDuration();
		}
	}

	/**
	 * Each check returns false at its first failure, so no later step runs on a bad name. The
	 * order is: name present, track-path syntax, file on disk, then a valid track id.
	 */
	public boolean checkValid(){
		if (debug) System.out.println("Mp4Track.determineIsValidFile() - entered");
		try{
			String fname = getFileName();
			if (fname == null) {
				if (debug) System.out.println("Mp4Track.determineIsValidFile() - exiting fileName=null isValidFile=false");
				return false;
			}
			if (!Mp4File.isTrackPath(fname)){
				if (debug) System.out.println("Mp4Track.determineIsValidFile() - exiting fileName isValidFile=false");
				return false;
			}	
			String fileName = Mp4File.toFilePath(fname);
	
			// Create a MediaFile from the file. 
			File file = new File(fileName);
			if (!file.exists()){
				if (debug) System.out.println("Mp4Track.determineIsValidFile() - exiting fileName doesn't exist isValidFile=false");
				return false;
			}
			// mp4File and trackId are kept even when the track check below fails, because they are
			// assigned before it.
			mp4File = Mp4File.open(file);
			// Get the track id from.
			trackId = mp4File.getTrackId(fname);
			if (!mp4File.isValidTrack(trackId)) {
				if (debug) System.out.println("Mp4Track.determineIsValidFile() - exiting invalid track isValidFile=false");
				return false;
			}
		}
		catch (Exception e) {
			if (debug) System.out.println("Mp4Track.determineIsValidFromAU() - Exception="+e);
			if (debug) e.printStackTrace();
			if (debug) System.out.println("Mp4Track.determineIsValidFromAU() - exiting isValidFile=false");
			return false;
		}
		
		if (debug) System.out.println("Mp4Track.determineIsValidFile() - exiting isValidFile=true");
		return true;
	}

	public Dimension getDimension(){
		if (!dimensionKnown){
			dimension = determineDimension();
		}
		return dimension;
	}
		
	/**
	 * Any exception, including the one from a null mp4File when validation stopped early, yields
	 * 0; getStreamType below follows the same rule.
	 */
	public int getObjectTypeIndication(){
		try{
			return mp4File.getObjectTypeIndication(trackId);
		}
		catch (Exception e) {
		}
		return 0;
	}
	
	public int getStreamType(){
		try{
			return mp4File.getStreamType(trackId);
		}
		catch (Exception e) {
		}
		return 0;
	}
}
