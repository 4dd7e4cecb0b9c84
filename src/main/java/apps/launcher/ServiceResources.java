/*
 * Groups the integer IDs used by the service screens: resource IDs in the 1001 to 1008 range, then
 * two sets of child control IDs.
 */
package apps.launcher;

public interface ServiceResources 
{

	public static final int kRsrc_ServiceList = 1001;
	public static final int kRsrc_WebProxyList = 1002;
	public static final int kSwitchServiceAlert = 1003;
	public static final int kServiceScreen = 1004;
	public static final int kNotWipingDatastoreText = 1005;
	public static final int kSwitchingServiceAlert = 1006;
	public static final int kSwitchServiceButNoClearDataAlert = 1007;
	public static final int ID_ADD_SERVICE_DIALOG = 1008;

	/**
	 * IDs of controls on the service screen; these small values repeat in the next group, so each
	 * set only identifies children within its own screen or dialog.
	 */
	public static final int kID_ServiceMenu = 0x002;
	public static final int kID_WebProxyMenu = 0x003;
	public static final int kID_PacketTracingBox = 0x004;
	public static final int kID_AddServiceButton = 0x005;

	/**
	 * IDs of the fields and check boxes in the add-service dialog.
	 */
	public static final int ID_SERVICE_NAME_FIELD = 0x001;
	public static final int ID_SERVICE_ADDRESS_FIELD = 0x002;
	public static final int ID_SERVICE_GROUP_FIELD = 0x003;
	public static final int ID_SECURE_PORT_BOX = 0x004;
	public static final int ID_SECURE_BOX = 0x005;
	public static final int ID_REDIRECTOR_BOX = 0x006;
}
