/*
 * True for a null string or one with no characters.
 */
package unnamed;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }
}
