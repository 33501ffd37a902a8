package com.ls.widget;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

/**
 * A date picker showing one calendar: the picked date is the calendar's date.
 */
public class DatePicker extends FrameLayout {

	private final CalendarView calendarView;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		calendarView = new CalendarView(context);
		addView(calendarView);
	}

	public CalendarView getCalendarView() {
		return calendarView;
	}

	public void updateDate(int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, dayOfMonth);
		calendarView.setDate(calendar.getTimeInMillis());
	}
}
