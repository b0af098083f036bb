package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Decodes the first frame of a video stream to an icon. The static block loads the converter and
 * decoder by name; a failure leaves that field null.
 */
public class I4q4 extends VideoFile {
    private static boolean debug = false;

    private static YuvToRgbConverter yuvToRgbConverter = null;

    // Load the classes needed for this class so this will work as long as class is present
    // If the needed class can not be loaded then
    //  there is no decoder or converter so decoding will fail.
    private static Class decoderClass = null;
    static {
    	// The name of the converter class to load
    	String className;
		// First the yuv converter

    	if (yuvToRgbConverter == null){
     		try {
      		// Throwable is caught so that a missing class or failing init leaves yuvToRgbConverter
      		// null instead of failing class initialization.
      		className = "unnamed.I4aav";
			Class c = Class.forName(className);
			YuvToRgbConverter decoder = (YuvToRgbConverter)c.newInstance();
			decoder.init();
			yuvToRgbConverter = decoder;
			if (debug) System.out.println("Mpeg4VideoFile: Loaded java yuvtorgb converter");
    		} catch (Throwable t){
				if (debug) System.out.println("Mpeg4VideoFile: Error loading java yuvtorgb converter : "+t);	
			}
		}
		if (debug) System.out.println("Mpeg4VideoFile: yuvToRgbConverter="+yuvToRgbConverter);	

    	// The name of the decoder class to load		
		decoderClass = null;

		if (decoderClass == null){
			try {
				className = "unnamed.I4aas";
				Class c = Class.forName(className);
				// This instance only proves the decoder can be created and initialized;
				// decodeFirstFrame makes its own instance from decoderClass.
				VideoDecoder decoder = (VideoDecoder)c.newInstance();
				decoder.init();
				decoderClass = c;
				if (debug) System.out.println("Mpeg4VideoFile: Loaded java decoder");
			} catch (Throwable t){
				if (debug) System.out.println("Mpeg4VideoFile: Error loading java decoder "+t);	
			}
		}
		if (debug)
			System.out.println("Mpeg4VideoFile : loaded decoder="+decoderClass);
	}
	

    /**
     * Returns two elements: [0] the display Dimension, [1] an ImageIcon. Both are null when no
     * decoder class loaded or on any Throwable, including a first sample shorter than four bytes.
     */
    public static Object[] decodeFirstFrame( InputStream iS) {
		if (decoderClass == null) {
            Object[] returnValues = new Object[2];
			return returnValues;
		}	
        MediaFile mpeg4filereader = null;
        try {
            mpeg4filereader = MediaFile.open(FileFormat.MPEG4_VIDEO, iS);

			// Get the decoder specific info: the stream's headers before its first VOP
            byte[] specificInfo = mpeg4filereader.getTrack().decoderConfig;

			// Create the decoder.
			VideoDecoder decoder = (VideoDecoder)decoderClass.newInstance();
			decoder.init();
			decoder.configure(specificInfo);
	
			// Read the first access unit
			Sample sample = mpeg4filereader.readSample();
			// Only the first sample is used; the reader is closed before decoding.
			byte[] accessUnitData = sample.data;
			int auOffsetInBuffer=0;
			int currentAUSize=sample.size;
			mpeg4filereader.close();
			mpeg4filereader = null;
			boolean isH263Sequence=true;
  
			// Decode the first AU and load the AU into first frame
			byte[] specific = specificInfo;
				
			if (debug){
        		System.out.println("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - Passing specific info to decoder of length = "+specific.length);
				HexDump.print(specific, 0, specific.length, 16);
			}
			// A false result from decodeSpecificInfo sets isH263Sequence, which decides how the
			// leading sequence is skipped below.
			isH263Sequence=!decoder.decodeSpecificInfo(specific,0,specific.length);
			if (debug) System.out.println("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - isH263 = "+isH263Sequence);
			
			
			// Jump over the inlined VisualObjectSequence
			if ((accessUnitData[0] == 0 ) && 
				(accessUnitData[1] == 0) &&
				(accessUnitData[2] == 1) &&
				(accessUnitData[3] == (byte)(0xB0) ) )
			{
				if (debug) System.out.println("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - Jumping over the inlined VisualObjectSequence; auOffset="+auOffsetInBuffer);
				// Here the skip equals the serialized config length; otherwise the scan from byte
				// 4 looks for the next 00 00 01 B6 marker.
				if (isH263Sequence) auOffsetInBuffer=specific.length;
				else {
					auOffsetInBuffer=4; 
					// With no marker the scan stops at size-4, e.g. size 100 stops at offset 96.
					while ( auOffsetInBuffer+4 < currentAUSize ){
						if ( (accessUnitData[auOffsetInBuffer] == 0 ) && 
								(accessUnitData[auOffsetInBuffer+1] == 0) &&
								(accessUnitData[auOffsetInBuffer+2] == 1) &&
								(accessUnitData[auOffsetInBuffer+3] == (byte)(0xB6) ) )
							break;
						else {
							auOffsetInBuffer++;
						} 
					}
				}
				// Decoding starts at the offset, so the length shrinks to match, e.g. size 500
				// with offset 20 decodes 480 bytes.
				currentAUSize-=auOffsetInBuffer;
				if (debug) System.out.println("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - auOffset = "+auOffsetInBuffer+"auLength = "+currentAUSize);
			} 
			int bytesDecoded=decoder.getBytesDecoded();
            if (debug) System.out.println("Bytes decoded :"+bytesDecoded+ " "+isH263Sequence);
			// A nonzero return code is only logged; the frame size is still read and an image
			// built.
			int rc = decoder.decode(accessUnitData,auOffsetInBuffer,currentAUSize);
			if ((rc != 0) && debug){
				System.out.println("Mpeg4VideoFile.decodeFirstFrame() - MPEG4StreamDecoder : the return code of the video decoder is "+rc);
			}

			//	 Get the original dimensions of the file
			Dimension fileSize = decoder.getFrameSize();
			//	get the dimensions of the screen size
			Dimension screenSize = decoder.getDisplaySize();
			if (screenSize.width <= 0 || screenSize.height <= 0)
				screenSize = fileSize;
			// Sized to the decoded frame, e.g. 176x144 gives 25344 ints; the converter gets both
			// frame and display sizes.
			int[] pixels = new int[fileSize.width * fileSize.height];

			// If the decoder could not supply rgb pixels, convert its native image
			if (!decoder.fillRgbPixels( pixels )){
				// If neither Y plane is present, pixels stay zero. A null converter ends in the
				// catch below.
				NativeImage nativeImage = decoder.getNativeImage();
				if (nativeImage.getY() != null){
					yuvToRgbConverter.convert( fileSize.width,fileSize.height,
						screenSize.width, screenSize.height,
						nativeImage.getY(),nativeImage.getU(),nativeImage.getV(), pixels );
				}
				else if (nativeImage.getAltY() != null)
					yuvToRgbConverter.convert(fileSize.width,fileSize.height,
						screenSize.width, screenSize.height,
						nativeImage.getAltY(),nativeImage.getAltU(),nativeImage.getAltV(), pixels );
			}
			// Set receiver rgb pixels to pixels converted above.
			MemoryImageSource source = new MemoryImageSource(screenSize.width, screenSize.height, pixels, 0, screenSize.width);
			Image image = Toolkit.getDefaultToolkit().createImage(source);	

			Object[] returnValues = new Object[2];
			returnValues[1] = new ImageIcon(image);

			returnValues[0] = screenSize;
			return returnValues;
		}
		catch( Throwable t )
		{
			if( debug )
			{
				System.out.println("Mpeg4VideoFile.decodeFirstFrame() - throwable="+t);
				t.printStackTrace();
			}
			if (mpeg4filereader != null) {
				try { mpeg4filereader.close(); } catch (Throwable t2) {}
			}
			Object[] returnValues = new Object[2];
			returnValues[1] = null;
			return returnValues;
		}
	}	

}
