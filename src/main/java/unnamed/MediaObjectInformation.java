/*
 * Classifies a media name in two steps. First, once per class load, it registers which
 * MediaFileInfo classes handle which upper-case suffixes. Then the constructor converts an MP4
 * track path to its file path, requires the file to exist locally or open as a URL, tries the
 * class registered for the first matching suffix, and then walks the fallback list. The getters
 * and getMediaKind delegate to the chosen MediaFileInfo.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * Picks a MediaFileInfo subclass for a file name: first by extension, then by trying each fallback
 * class in turn. When nothing loads and validates, mediaFile stays null and the getters return
 * defaults.
 */
public class MediaObjectInformation {
    private static boolean debug = false;

    private MediaFileInfo mediaFile;
	
	// These are the lists of class types that can be loaded for each extension.
	private static boolean initialized = false;
	/**
	 * extensions and decoderClasses are parallel lists: the suffix at index i is handled by the
	 * class at the same index, so they must always be added in pairs.
	 */
	private static Vector extensions = new Vector();
	private static Vector decoderClasses = new Vector();
	private static Vector fallbackClasses = new Vector();

	public MediaObjectInformation(String fileName){		
		if (debug) System.out.println("MediaObjectInformation constructor - Entered name="+fileName);
		if (!initialized) initializeClassLists();
		if (fileName == null) {
			if (debug) System.out.println("MediaObjectInformation constructor - Exiting name=null");
			return;
		}
		// actualFileName is used only for the existence and suffix checks. load below still
		// receives the original fileName, so a track path reaches the chosen class intact.
		String actualFileName = fileName;
		boolean mp4 = Mp4File.isTrackPath(fileName);
		if (mp4){
			try{
				actualFileName = Mp4File.toFilePath(fileName);
			} catch (Exception e){
				if (debug) System.out.println("MediaObjectInformation constructor - Exiting invalid mp4 name");
				return;
			}
		}
		// If it is a local URL
		File f = new File(actualFileName);
	    // A name that is not a local file must open as a URL with a parser for its suffix. The
	    // stream is closed straight away, and any failure ends construction with mediaFile null.
	    if ( !f.exists() ) {				
			try {
				// Check if it is an internet URL
				URL imageURL = new URL( actualFileName );
				MediaFile.open( FileFormat.fromFileName( imageURL.getFile() ), imageURL.openStream() ).close();
				if (debug) System.out.println("MediaObjectInformation constructor - Found parser");
				} 
			catch (Exception e) {
				if (debug) System.out.println("MediaObjectInformation constructor - Exiting file doesn't exist");
				return;
			}
		}		
		// The file exists so check if our lists can handle the file.
		mediaFile = null;
			
		boolean goodFile = false;
		// Upper-casing makes the match case-insensitive against the table. The suffix is compared
		// without a dot, so 'clip.mp4' becomes 'CLIP.MP4' and matches 'MP4'.
		actualFileName = actualFileName.toUpperCase();
		// goodFile stops the scan at the first matching suffix even if that class fails to load
		// the file; recovery is left to the fallback list.
		for (int i = 0; (i < extensions.size()) && !goodFile; i++){
            if ( actualFileName.endsWith( (String)(extensions.elementAt(i)))) {
				goodFile = true;
				try{
					mediaFile = (MediaFileInfo)((Class)(decoderClasses.elementAt(i))).newInstance();					
					boolean loadOK = mediaFile.load(fileName);
					if (loadOK) loadOK = mediaFile.isValid();							
					if (!loadOK)
						mediaFile = null;		
				}
				catch (Exception e){
				}
			}
		}	
		// If file had not been loaded try classes from fallback list.
		if ((mediaFile == null) || !mediaFile.isValid()){
			// When no suffix matched, or the matched class did not validate, the fallback classes
			// are tried in order and the first whose load reports valid is kept.
			goodFile = false;
			for (int i = 0; (i < fallbackClasses.size()) && !goodFile; i++){	
				try{
					mediaFile = (MediaFileInfo)((Class)(fallbackClasses.elementAt(i))).newInstance();					
					boolean loadOK = mediaFile.load(fileName);
					if (loadOK) loadOK = mediaFile.isValid();							
					if (!loadOK)
						mediaFile = null;		
					else
						goodFile = true;
				}
				catch (Exception e){
					mediaFile = null;
				}
			}
		}	
		if (debug) {
			String valid = "false";
			if (mediaFile != null)
				if (mediaFile.isValid()) 
					valid = "true "+CodecNames.getCodecName(mediaFile.getStreamType(), mediaFile.getObjectTypeIndication()) ;
			System.out.println("MediaObjectInformation constructor - Exiting valid media file="+valid);
		}
	}
	
	public Dimension getDimension(){
		if (mediaFile == null) return MediaFileInfo.getDefaultDimension();
		return mediaFile.getDimension();
	}

	public long getDuration(){
		if (mediaFile == null) return MediaFileInfo.getDefaultDuration();
		return mediaFile.getDuration();
	}
		
	public int getObjectTypeIndication(){
		if (mediaFile == null) return 0;
		return mediaFile.getObjectTypeIndication();
	}

	public int getStreamType(){
		if (mediaFile == null) return 0;
		return mediaFile.getStreamType();
	}

	/**
	 * Returns 0 when no file was loaded, because getStreamType is then 0.
	 */
	public int getMediaKind(){
		// Stream type 4 with object type 108 or 109 gives 3. Stream type 4 with any other object
		// type gives 1. Stream type 5 gives 2, and everything else gives 0.
		switch (getStreamType()){
			case 4:
				switch (getObjectTypeIndication()){
					case 108:
					case 109:
						return 3;
					default:
						return 1;
				}
			case 5:
				return 2;
			default:
				return 0;				
		}
	}

    /**
     * Registers only classes that Class.forName can find, so a missing class just removes its
     * suffixes and its fallback entry. Registration order matters because the constructor takes
     * the first suffix match.
     */
    private static void initializeClassLists() {
        if (initialized) return;
        initialized = true;

		// Add if we can get the classes needed for MPEG4

        Class mpegVideoClass = null;
        try {
            mpegVideoClass = Class.forName("unnamed.I4q4");
        } catch (Exception e) {
            if (debug)
                System.out.println("MediaObjectInformation.initializeClassLists() - Unable to create classes for Mpeg4VideoFile exception="+e);
        }
        Class imageFileClass = null;
        try {
            imageFileClass = Class.forName("unnamed.I4q8");
        } catch (Exception e) {
            if (debug)
                System.out.println("MediaObjectInformation.initializeClassLists() - Unable to create classes for ImageFile exception="+e);
        }
        Class mp4TrackClass = null;
        try {
            mp4TrackClass = Class.forName("unnamed.I4q9");
        } catch (Exception e) {
            if (debug)
                System.out.println("MediaObjectInformation.initializeClassLists() - Unable to create classes for Mp4Track exception="+e);
        }
        Class audioFileClass = null;
        try {
            audioFileClass = Class.forName("unnamed.DefaultMapper");
        } catch (Exception e) {
            if (debug)
                System.out.println("MediaObjectInformation.initializeClassLists() - Unable to create classes for AudioFile exception="+e);
        }
		if (mpegVideoClass != null)
		{
			extensions.add("263");
			decoderClasses.add(mpegVideoClass);
			extensions.add("CMP");
			decoderClasses.add(mpegVideoClass);
			extensions.add("M4V");
			decoderClasses.add(mpegVideoClass);
		}
		if (imageFileClass != null)
		{
			extensions.add("JPG");
			decoderClasses.add(imageFileClass);
			extensions.add("PNG");
			decoderClasses.add(imageFileClass);
		}
		if (mp4TrackClass != null)
		{
			extensions.add("MP4");
			decoderClasses.add(mp4TrackClass);
		}
		if (audioFileClass != null)
		{
			extensions.add("723");
			decoderClasses.add(audioFileClass);
			extensions.add("MP3");
			decoderClasses.add(audioFileClass);
			extensions.add("AAC");
			decoderClasses.add(audioFileClass);
			extensions.add("ADIF");
			decoderClasses.add(audioFileClass);
			extensions.add("ADTS");
			decoderClasses.add(audioFileClass);
		}
		// Fallback order is image, then video, then audio; the MP4 track class is reached only
		// through its MP4 suffix.
		if (imageFileClass != null)
			fallbackClasses.add(imageFileClass);
		if (mpegVideoClass != null)
			fallbackClasses.add(mpegVideoClass);
		if (audioFileClass != null)
			fallbackClasses.add(audioFileClass);
    }

}
