// Stand-in for Android-PickerView (not served): a dialog with the platform's date and time pickers
// that hands the chosen moment to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final String title;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, String title, OnTimeSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void show() {
        final DatePicker date = new DatePicker(context);
        final TimePicker time = new TimePicker(context);
        time.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(date);
        layout.addView(time);
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // Seconds are always 0 here, whatever columns were asked for. The
                        // milliseconds stay those of the moment OK was tapped, since set() leaves
                        // that field alone.
                        chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
                        listener.onTimeSelect(chosen.getTime(), null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
