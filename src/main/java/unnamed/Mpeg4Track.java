/*
 * Contract for a BinaryRecord that carries raw bytes and a Track box. Reading or setting the box
 * can throw ConfigException, and setData can throw ArchiveException.
 */
package unnamed;

public interface Mpeg4Track extends BinaryRecord {

    public byte[] getBytes();

    public String getName();

    short getFlags();

    public Track getBox() throws ConfigException;

    public int getCount();

    public int getIndex();

    public boolean isValid();

    public boolean isReadOnly();

    public void setData(short type, byte[] bytes, int length) throws ArchiveException;

    public void setBox(Track track) throws ConfigException;

}
