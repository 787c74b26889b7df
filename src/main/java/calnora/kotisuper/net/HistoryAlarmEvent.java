/*
 * Event carrying a list of history alarm responses; the list is stored and returned as given, not
 * copied.
 */
package calnora.kotisuper.net;

import java.util.EventObject;
import java.util.List;

import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;

public class HistoryAlarmEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private List<HISTORY_ALARM_RESPONSE> alarmList;

	public HistoryAlarmEvent(Object o, List<HISTORY_ALARM_RESPONSE> alarmList) {
		super(o);
		this.alarmList = alarmList;
	}

	public List<HISTORY_ALARM_RESPONSE> getAlarmList() {
		return alarmList;
	}

}
