/*
 * Static helpers that read and write one float through a BitBuffer.
 */
package unnamed;

/** Accessor methods */
public class FloatAccessors
{
    public static float getFloat(BitBuffer buf)
    {
        return buf.readFloat();
    }
    
    public static void setFloat(BitBuffer buf, float f)
    {
        buf.writeFloat(f);
    }
}
