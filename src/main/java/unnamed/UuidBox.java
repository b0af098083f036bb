package unnamed;

/**
 * A uuid box of the user data. Its id is the 16-byte uuid as text; the layout of the
 * AssemblyToolInfo body is not known here, so its fields read as absent.
 */
public class UuidBox extends BoxContainerBase {
	public String getUuidId() { return uuid == null ? null : new String(uuid); }
	public String getInfoType() { return null; }
	public int getNodeId() { return 0; }
	public String getMessage() { return null; }
	public boolean hasExtraData() { return false; }
	public int getExtraDataType() { return 0; }
	public int getConnId0() { return 0; }
	public int getConnId1() { return 0; }
	public int getFlexTime() { return 0; }
}
