package calnora.kotisuper.macro;

/**
 * Actions of the app's own broadcasts.
 */
public class ReceiverAction {
	public static final String BC_OF_HISTORYALARMREPONSE = "bc_of_historyalarmreponse";
	public static final String BC_OF_HISTORYALARMREPONSE_0 = "bc_of_historyalarmreponse_0";
	public static final String CANCEL_SERVICE_OF_XJ = "cancel_service_of_xj";
	public static final String CHANGE_HISUBDEFENCE_PAGE_TITLE = "change_hisubdefence_page_title";
	public static final String DEFENCE_STATE_UPDATE = "defence_state_update";
	public static final String LOGIC_STATE = "logic_state";
	public static final String REMOTE_ERROR_TXT = "remote_error_txt";
	public static final String REMOTE_LOGIN_BUTTON_TXT = "remote_login_button_txt";
	public static final String SENSOR_DATA_UPDATE = "sensor_data_update";
	/** The manifest's signature permission: below API 33 only this app may send to receivers registered with it. */
	public static final String APP_BROADCAST_PERMISSION = "calnora.kotisuper.permission.APP_BROADCAST";
}
