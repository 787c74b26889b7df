/*
 * Binds the four wheels in the given view, sets their text size, ranges and starting values from a
 * calendar, and shows only those the cycle needs; getTime then copies that calendar and writes the
 * wheel values into the copy. initDateTimePicker must run before getTime, which reads the calendar
 * and wheels it stores. For a yearly rule a listener keeps the day range matched to the chosen
 * month.
 */
package calnora.kotisuper.ui.view.time;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

import calnora.kotisuper.R;

/**
 * Time picker of a logic rule, on the wheels of R.layout.timepicker (month, day, hour, min).
 * Which wheels show depends on the rule's cycle (spinner position): 1 daily and 2 weekly show
 * hour and minute, 3 monthly adds the day, 4 yearly adds month and day.
 */
public class WheelMain {

	private static final int CYCLE_MONTHLY = 3;
	private static final int CYCLE_YEARLY = 4;

	private View view;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Picks the smaller text, 3 rather than 4 per hundred of the screen height.
	 */
	private boolean hasSelectTime;

	/** Screen height in pixels; sets the text size of the wheels. */
	public int screenheight;

	private Calendar calendar;
	private int cyclePos;

	public WheelMain(Context context, View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * Shows the wheels for the cycle and selects the values of cal.
	 */
	public void initDateTimePicker(Calendar cal, int cyclePos) {
		this.calendar = cal;
		this.cyclePos = cyclePos;

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		// screenheight must be set first; integer division runs first, so 1920 gives 19 * 3 = 57
		// or 19 * 4 = 76, and below 100 the result is 0 and the wheels keep their size.
		int textSize = hasSelectTime ? (screenheight / 100) * 3 : (screenheight / 100) * 4;
		if (textSize > 0) {
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}

		wv_month.setRange(1, 12);
		wv_month.setCyclic(true);
		// Calendar months run 0 to 11, the wheel 1 to 12.
		wv_month.setValue(cal.get(Calendar.MONTH) + 1);

		// a yearly rule offers the days of the chosen month, a monthly one every day up to 31
		wv_day.setRange(1, cyclePos == CYCLE_YEARLY ? daysOfMonth(wv_month.getValue()) : 31);
		wv_day.setCyclic(true);
		// Set after the range, so setValue clamps a day above the month's length.
		wv_day.setValue(cal.get(Calendar.DAY_OF_MONTH));

		wv_hours.setRange(0, 23);
		wv_hours.setCyclic(true);
		wv_hours.setValue(cal.get(Calendar.HOUR_OF_DAY));

		wv_mins.setRange(0, 59);
		wv_mins.setCyclic(true);
		wv_mins.setValue(cal.get(Calendar.MINUTE));

		// Attached after the month is set, so the starting value changes no range; other cycles
		// remove a listener left by an earlier call.
		if (cyclePos == CYCLE_YEARLY) {
			wv_month.setOnValueChangeListener(new WheelView.OnValueChangeListener() {

				@Override
				public void onValueChanged(WheelView wheel, int value) {
					wv_day.setRange(1, daysOfMonth(value));
				}
			});
		} else {
			wv_month.setOnValueChangeListener(null);
		}

		wv_month.setVisibility(cyclePos == CYCLE_YEARLY ? View.VISIBLE : View.GONE);
		// Positions 3 and 4 both show the day.
		wv_day.setVisibility(cyclePos >= CYCLE_MONTHLY ? View.VISIBLE : View.GONE);
		wv_hours.setVisibility(View.VISIBLE);
		wv_mins.setVisibility(View.VISIBLE);
	}

	/**
	 * Days of the month (1-12) in the year of the calendar given to initDateTimePicker.
	 */
	private int daysOfMonth(int month) {
		Calendar c = (Calendar) calendar.clone();
		// Day 1 first so a month change cannot roll over, as 31 January would into March when
		// February is set.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * A new calendar: the given one with the values of the shown wheels, seconds cleared.
	 */
	public Calendar getTime() {
		Calendar c = (Calendar) calendar.clone();
		if (cyclePos == CYCLE_YEARLY) {
			// Same order as daysOfMonth: day 1, then month, then the day, which the day wheel's
			// range already fits to the month.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, wv_month.getValue() - 1);
			c.set(Calendar.DAY_OF_MONTH, wv_day.getValue());
		} else if (cyclePos == CYCLE_MONTHLY) {
			int day = wv_day.getValue();
			c.set(Calendar.DAY_OF_MONTH, 1);
			// only the day counts: keep it in a month that has it
			if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				c.set(Calendar.MONTH, Calendar.JANUARY);
			}
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		// Daily and weekly cycles keep the calendar's date and change only the time.
		c.set(Calendar.HOUR_OF_DAY, wv_hours.getValue());
		c.set(Calendar.MINUTE, wv_mins.getValue());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

}
