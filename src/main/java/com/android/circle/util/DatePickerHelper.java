/*
 * Shows a dialog with a date picker limited to today or earlier and writes the chosen date, as
 * yyyy-MM-dd, into a given TextView. The dialog title follows the current selection. The picker
 * starts from dateText, parsed from a year 年 month 月 day 日 hour:minute string, or from now when
 * dateText is empty. onDateChanged reads the picker rather than its arguments, so it is also
 * called with dummy values to seed the title and selectedDate. For that reason,
 * showDatePickerDialog must set datePicker and dialog before making the call.
 */
package com.android.circle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.diananxin.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerHelper implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private AlertDialog dialog;
	private Activity activity;
	private DatePicker datePicker;
	private String selectedDate;
	private String dateText;

	public DatePickerHelper(Activity activity, String dateText) {
		this.activity = activity;
		this.dateText = dateText;
	}

	public void initPicker(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// An empty dateText is replaced by the current time in the same layout that parseDateTime
		// reads.
		if (dateText == null || "".equals(dateText)) {
			dateText = calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DATE) + "日" + " "
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		} else {
			calendar = parseDateTime(dateText);
		}
		// Calendar months are zero-based, which is what DatePicker.init expects.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
	}

	public AlertDialog showDatePickerDialog(final TextView textView) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_riqixuanze, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		datePicker.setMaxDate(System.currentTimeMillis());// 只能选择当前之间之前的数据
		initPicker(datePicker);
		TextView okTextView = (TextView) view.findViewById(R.id.riqiqueding);
		TextView cancelTextView = (TextView) view.findViewById(R.id.riqiquxiao);
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedDate is already set here because onDateChanged runs once right after the
				// dialog is shown.
				textView.setText(selectedDate);
				RequestParams requestParams = new RequestParams();
				requestParams.put("type", "user");
				requestParams.put("action", "ChangeUserInfo");
				requestParams.put("operation", "bday");
				requestParams.put("dltDateY", selectedDate.split("-")[0]);
				requestParams.put("dltDateM", selectedDate.split("-")[1]);
				requestParams.put("dltDateD", selectedDate.split("-")[2]);

				dialog.dismiss();

			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(activity).setView(view).show();

		// Seeds selectedDate and the title from the picker's starting date; it must follow show
		// because onDateChanged calls dialog.setTitle.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
		AppLogger.debug("onDateChanged", "当前变化的时间_:"+year+"_"+monthOfYear+"_"+dayOfMonth);

		// The arguments are only logged; the date comes from datePicker's current fields, which is
		// what makes the dummy zero calls work.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		selectedDate = sdf.format(calendar.getTime());
		dialog.setTitle(selectedDate);
	}

	/**
	 * Splits on 日 into date and time, then on 年 and 月, then on the colon, trimming each piece.
	 * Month is lowered by one for Calendar. A missing marker leaves an empty piece, which makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private Calendar parseDateTime(String dateTime) {
		Calendar calendar = Calendar.getInstance();
		String date = substringBy(dateTime, "日", "index", "front");
		String time = substringBy(dateTime, "日", "index", "back");
		String year = substringBy(date, "年", "index", "front");
		String dateLast = substringBy(date, "年", "index", "back");
		String month = substringBy(dateLast, "月", "index", "front");
		String day = substringBy(dateLast, "月", "index", "back");
		String hour = substringBy(time, ":", "index", "front");
		String min = substringBy(time, ":", "index", "back");
		calendar.set(Integer.valueOf(year.trim()),
				Integer.valueOf(month.trim()) - 1, Integer.valueOf(day.trim()),
				Integer.valueOf(hour.trim()), Integer.valueOf(min.trim()));
		return calendar;
	}

	public static String substringBy(String str, String strKey,
			String searchPolicy, String type) {
		// searchPolicy "index" uses the first occurrence of the key and any other value uses the
		// last. type "front" returns the text before the key; any other value returns the text
		// after it, skipping one character, which suits single-character keys. A key that is not
		// found gives an empty string. For example, substringBy("9:07", ":", "index", "back")
		// returns "07".
		int intKey = 0;
		if (searchPolicy.equalsIgnoreCase("index")) {
			intKey = str.indexOf(strKey);
		} else {
			intKey = str.lastIndexOf(strKey);
		}

		if (type.equalsIgnoreCase("front")) {
			if (intKey != -1)
				return str.substring(0, intKey);
			else
				return "";
		} else {
			if (intKey != -1)
				return str.substring(intKey + 1, str.length());
			else
				return "";
		}

	}


}
