/*
 * Gives a single media source its stream type, object type, dimension and duration. checkValid
 * opens the source once, as a local file if one exists at the name and otherwise as the name
 * parsed as a URL, and caches what the opened MediaFile reports. computeDuration reopens the
 * source the same way and scans every sample.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Media read from one local file or URL. checkValid caches the object type, stream type and dimension, so the
 * getters give 0 and an empty Dimension until a load succeeds.
 */
public abstract class SingleFile extends MediaFileInfo {
    private static boolean debug = false;

	private int objectType;
	private int streamType;
	private Dimension dimension = new Dimension(0,0); // The default value.

	/**
	 * Duration is the last sample's composition time plus the average gap between samples. With
	 * three samples at 0, 40 and 80, the average is 80/2 = 40 and the result is 120; a single
	 * sample contributes only its composition time.
	 */
	public long computeDuration(){
		if (!isValid()){
			if (debug) System.out.println("MediaFile.determineDuration() - exiting not a valid file using default duration="+getDefaultDuration());
			return getDefaultDuration();
		}
		MediaFile mediaFile = null;
		try{
			File f = new File(getFileName());
	    	if ( f.exists() ) {				
				mediaFile = MediaFile.open( getFileName() );
				} 
			else {
				URL imageURL = new URL( getFileName() );						
				mediaFile = MediaFile.open( FileFormat.fromFileName( imageURL.getFile() ), imageURL.openStream() );
				}
			Sample au;
			long compositionTime=0;
			int auCount=0;
			while( (au = mediaFile.readSample() ) != null ) {
				compositionTime = au.compositionTime;
				auCount++;
				}
			mediaFile.close();
			// An empty stream has no composition time to extend, so the default duration is
			// returned.
			if (auCount == 0) {
				if (debug) System.out.println("MediaFile.determineDuration() - exiting no access units using default duration="+getDefaultDuration());
				return getDefaultDuration();
			}
			if (debug) System.out.println("MediaFile.determineDuration() - AccessUnit count="+auCount+" compositionTime="+compositionTime);
			double unitDuration = 0.0;
			if (auCount > 1) unitDuration = ((double)compositionTime)/(double)(auCount-1);
			long mediaFileDuration = compositionTime+(long)unitDuration;
			if (debug)System.out.println("MediaFile.determineDuration() - exiting file duration ="+mediaFileDuration);
			return mediaFileDuration;
		}
		catch (IOException e) {
			if (debug) System.out.println("MediaFile.determineDuration() - IOException="+e);
			if (debug) e.printStackTrace();
			if (debug) System.out.println("MediaFile.determineDuration() - exiting using default duration="+getDefaultDuration());
			try{
				if (mediaFile != null) mediaFile.close();
			} catch (Exception e2){
			}
			return getDefaultDuration();
		}
	}

	/**
	 * Success depends only on opening the source and reading its fields without an exception. The
	 * values read here replace the zero defaults that the getters return.
	 */
	public boolean checkValid(){
		if (debug) System.out.println("SingleFile.determineIsValidFile() - entered");
		try{
			String sourceFileName = getFileName();
			if (sourceFileName == null) {
				if (debug) System.out.println("SingleFile.determineIsValidFile() - exiting fileName=null isValidFile=false");
				return false;
			}
			// Create a MediaFile from the file.
			File f = new File(sourceFileName);
			MediaFile mediaFile = null;
			if ( f.exists() ) {								
				mediaFile = MediaFile.open( sourceFileName );
			} 
			else {
				// If it does not exists locally check if internet URL
				URL imageURL = new URL( sourceFileName );		
				mediaFile = MediaFile.open( FileFormat.fromFileName( imageURL.getFile() ), imageURL.openStream() );
			}
			objectType = mediaFile.getCodecId();
			streamType = mediaFile.getMediaType();
			dimension = mediaFile.getDimension();
			mediaFile.close();
		}
		catch (Exception e) {
			if (debug) System.out.println("SingleFile.determineIsValidFromAU() - Exception="+e);
			if (debug) e.printStackTrace();
			if (debug) System.out.println("SingleFile.determineIsValidFromAU() - exiting isValidFile=false");
			return false;
		}
		
		if (debug) System.out.println("SingleFile.determineIsValidFile() - exiting isValidFile=true");
		return true;
	}

	/**
	 * Returns the value stored by checkValid, or the initial 0 by 0 dimension if checkValid never
	 * stored one.
	 */
	public Dimension getDimension(){
		return dimension;
	}
	
	public int getObjectTypeIndication(){
		return objectType;
	}
	
	public int getStreamType(){
		return streamType;
	}
}
