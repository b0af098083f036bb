package unnamed;

/**
 * The media file formats the library reads, told by the file name's extension.
 */
public class FileFormat
{
    public static final FileFormat MP3 = new FileFormat("MP3");
    /** AAC in ADTS frames (an ADIF file is told apart by its content). */
    public static final FileFormat AAC = new FileFormat("AAC");
    public static final FileFormat MPEG4_VIDEO = new FileFormat("MPEG-4 video");
    public static final FileFormat G723 = new FileFormat("G.723");
    /** A track of an MP4 file, named "file.mp4#trackId" (the first track without "#"). */
    public static final FileFormat MP4 = new FileFormat("MP4");
    /** Still images: one sample holding the whole file. */
    public static final FileFormat JPEG = new FileFormat("JPEG");
    public static final FileFormat PNG = new FileFormat("PNG");

    private static final String[] EXTENSIONS = { "MP3", "AAC", "ADTS", "ADIF", "M4V", "CMP", "MP4V", "723", "MP4", "M4A", "MOV", "JPG", "JPEG", "PNG" };
    private static final FileFormat[] FORMATS = { MP3, AAC, AAC, AAC, MPEG4_VIDEO, MPEG4_VIDEO, MPEG4_VIDEO, G723, MP4, MP4, MP4, JPEG, JPEG, PNG };

    private String name;

    private FileFormat(String name)
    {
        this.name = name;
    }

    /** The format of a file or track path, or null if the extension is not known. */
    public static FileFormat fromFileName(String fileName)
    {
        String extension = MediaConverter.getExtension(fileName);
        for (int i = 0; extension != null && i < EXTENSIONS.length; i++)
        {
            if (EXTENSIONS[i].equalsIgnoreCase(extension))
                return FORMATS[i];
        }
        return null;
    }

    public String toString()
    {
        return name;
    }
}
