/*
 * Shows a date picker dialog, optionally cut down to year and month, and on confirmation writes
 * the chosen date as yyyy-MM-dd text into a bound TextView and passes the same string to a
 * ResultCallback. The dialog is built on the first showDatePicker call and reused afterwards, so
 * hideDay has to be called before that first show for its onCreate to strip the day column. The
 * chosen date is kept in the Calendar captured by the anonymous dialog subclass on that first
 * call, and onDateChanged updates it on every change.
 */
package com.android.common.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.common.callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Description : 日期选择控件
 */
public class DatePickerHelper {

    private final Activity activity;
    /**
     * Created lazily by showDatePicker and then kept, so each later call shows the same dialog
     * with its last chosen date and listeners.
     */
    DatePickerDialog dialog;
    public boolean dayHidden;
    private TextView dateView;

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    public DatePickerHelper(Activity activity) {

        this.activity = activity;
    }

    /**
     * 日期选择回调
     */
    public ResultCallback listener;

    public void setOnDateSelectedListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 隐藏日
     */
    public void hideDay() {
        dayHidden = true;
    }

    /**
     * Description:  点击显示时间选择框
     */
    public void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (dialog == null) {
            // The date-set callback is null because the buttons are handled by the overridden
            // onClick below.
            dialog = new DatePickerDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), null, year, month, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    if (dayHidden) {
                        // Framework-internal ids are looked up by name, and each lookup result is
                        // null-checked, so if a name is not found the dialog still opens without
                        // the columns being changed.
                        LinearLayout llPickers = (LinearLayout) this.findViewById(getContext().getResources()
                                .getIdentifier("android:id/pickers", null, null));
                        if (llPickers != null) {
                            int monthId = getContext().getResources()
                                    .getIdentifier("android:id/month", null, null);
                            int yearId = getContext().getResources()
                                    .getIdentifier("android:id/year", null, null);
                            NumberPicker pickerMonth = (NumberPicker) this.findViewById(monthId);
                            NumberPicker pickerYear = (NumberPicker) this.findViewById(yearId);
                            // Removing all children and adding back only year, then month, drops
                            // the day spinner and fixes the column order.
                            llPickers.removeAllViews();
                            if (pickerYear != null)
                                llPickers.addView(pickerYear);

                            if (pickerMonth != null)
                                llPickers.addView(pickerMonth);
                        }
                        // The day spinner is also hidden by id, which covers the case where the
                        // pickers container was not found.
                        final int dayId = getContext().getResources()
                                .getIdentifier("android:id/day", null, null);
                        View view = findViewById(dayId);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    super.onDateChanged(view, year, month, day);
                    // Every change is stored in the shared Calendar, which onClick later formats.
                    calendar.set(year, month, day);
                    // In day-hidden mode the title shows only year and month, and month index 0
                    // appears as 1月.
                    if (dayHidden) {
                        // month 从 0 开始计数
                        setTitle(year + "年" + (month + 1) + "月");
                    }
                }

                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    // This onClick replaces the dialog's default button handling, so the Calendar
                    // is committed only on the positive button and the dialog is cancelled on the
                    // negative one.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // If the date was never changed, this formats the date that was
                            // current when the dialog was first built.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String formatDate = format.format(calendar.getTime());
                            if (dateView != null) {
                                dateView.setText(formatDate);
                            }
                            if (listener != null) {
                                listener.onResult(formatDate);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:

                            cancel();
                            break;
                    }
                }
            };
            // In day-hidden mode, onDateChanged overwrites this title once the date changes.
            dialog.setTitle("请选择日期");
        }
        dialog.show();
    }
}
