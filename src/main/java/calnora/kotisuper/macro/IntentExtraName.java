/*
 * String keys shared by the sender and receiver of intent extras; both sides must use these
 * constants for a value to arrive.
 */
package calnora.kotisuper.macro;

/**
 * Keys of intent extras passed between screens.
 */
public class IntentExtraName {
	public static final String LOGICAL = "logical";
	public static final String REMOTE_CONNECTION_ERR_ACCOUNT = "remote_connection_err_account";
	public static final String SELECT_SCENE_CONTROLLER = "select_scene_controller";
	public static final String SELECT_SCENE_CONTROL_LINK = "select_scene_control_link";
}
