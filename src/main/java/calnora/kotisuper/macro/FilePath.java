/*
 * Gives database file names, without directory, for gateways; DB_PATH is a separate, non-final
 * directory string. The name depends on Parameter.curServer, so it changes whenever the selected
 * gateway changes.
 */
package calnora.kotisuper.macro;

import calnora.kotisuper.db.GateWay;

/**
 * Where the gateway databases live: one file per gateway, databases/&lt;uuid&gt;.db, or
 * databases/koti.db while no gateway is selected.
 */
public class FilePath {

	public static String DB_PATH = "/data/data/calnora.kotisuper/databases/";

	private static final String DEFAULT_DB_NAME = "koti.db";

	/**
	 * Name of the database of the current gateway.
	 */
	public static String getNewDbName() {
		if (Parameter.curServer != null) {
			return getDbNameByGateWay(Parameter.curServer);
		}
		return DEFAULT_DB_NAME;
	}

	public static String getDbNameByGateWay(GateWay gateWay) {
		// A gateway with uuid "abc" gives "abc.db"; a null gateway throws NullPointerException.
		return gateWay.uuid + ".db";
	}
}
