// Stand-in for the native platform layer that held a platform frame decoder ("I4aat"); it is not
// part of this program, so it is never available and I4w3 uses the generic decoder I4aau.
package unnamed;

public class Platform
{
    public static boolean isAvailable()
    {
        return false;
    }
}
