/*
 * Concrete SingleFile with no members, registered by MediaObjectInformation for JPG and PNG.
 */
package unnamed;

public class I4q8 extends SingleFile {
	
}
