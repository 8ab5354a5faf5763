/*
 * A dialog wrapping a CalendarPickerView in range-selection mode that reports the user's chosen
 * dates as yyyy-MM-dd strings through an IMultipleDates listener. The constructor binds the
 * layout's views and sizes the window, init() sets the calendar's bounds and preselects today, and
 * addHolidays() highlights dates parsed from strings. On OK, onClick reads the picker's current
 * selection and passes the first day, the last day and every selected day to the listener before
 * closing.
 */
package com.zalmerel.distributor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.timessquare.CalendarPickerView;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.common.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VMultipleCalendarSelected extends Dialog implements View.OnClickListener {

    /**
     * Set by init() to the selection right after today is preselected; onClick reads the picker
     * directly rather than this field.
     */
    List<Date> dates = null;

    @BindView(R.id.btnCancelDlg) Button btnCancelDlg;
    @BindView(R.id.btnOkDlg) Button btnOkDlg;
    @BindView(R.id.calendar_view) CalendarPickerView calendar_view;

    IMultipleDates mCallbackListener = null;

    /**
     * Accumulates across calls to addHolidays(), so each call highlights earlier dates again
     * together with the new ones.
     */
    List<Date> holidays = new ArrayList<Date>();

    public VMultipleCalendarSelected(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_multiple_calendar_selected);

        ButterKnife.bind(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 80% of the stored "dimensioner.height" preference; with the default 500 this
        // gives 400.
        lp.height = (int) (Preferences.getIntPreference(getContext(), "dimensioner.height", 500) * 0.8f);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        btnCancelDlg.setOnClickListener(this);
        btnOkDlg.setOnClickListener(this);
    }

    public void addListenerMultipleDates(final IMultipleDates aCallback) {
        mCallbackListener = aCallback;
    }

    public void init() {
        // Upper bound is five years after the current moment.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 5);

        final Date today = new Date();

        String txtFecha = "2016-01-01";
        // Defaults to now, so if parsing the fixed start fails the calendar begins at the current
        // date.
        Date convertDate = new Date();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        try {
            convertDate = sp.parse(txtFecha);
        } catch(ParseException e) {
            Log.e("Error to parse to date", e.toString());
        }

        calendar_view.init(convertDate, nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
        calendar_view.selectDate(today);
        this.dates = calendar_view.getSelectedDates();
    }

    public void addHolidays(List<String> aList) {

        // Holiday strings must use slashes: "2016/12/25" parses, while "2016-12-25" throws and is
        // skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date;

        for (int i = 0; i < aList.size(); i++) {
            date = null;
            try {
                date = sdf.parse(aList.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            holidays.add(date);
        }

        // Highlights only when at least one date has been collected.
        if (holidays != null && holidays.size() > 0) {
            // highlight them
            calendar_view.highlightDates(holidays);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnOkDlg: {

                String singleDate = "";
                String rangeDate = "";
                List<String> mList = new ArrayList<>();

                // singleDate takes the first selected day and rangeDate the last one, only when
                // more than one is selected; a single selected day leaves rangeDate empty.
                if (!calendar_view.getSelectedDates().isEmpty()) {
                    if (singleDate.isEmpty()) {
                        singleDate = getFormatDate(calendar_view.getSelectedDates().get(0));
                    }

                    if (calendar_view.getSelectedDates().size() > 1) {
                        rangeDate = getFormatDate(calendar_view.getSelectedDates().get(calendar_view.getSelectedDates().size()-1));
                    }
                }

                for (int i = 0; i < calendar_view.getSelectedDates().size(); i++) {
                    mList.add(getFormatDate(calendar_view.getSelectedDates().get(i)));
                }
                // The listener receives all three callbacks in this order; the dialog closes
                // whether or not a listener is set.
                if (mCallbackListener != null) {
                    mCallbackListener.onSingleDate(singleDate);
                    mCallbackListener.onRangeDate(singleDate, rangeDate);
                    mCallbackListener.onMultipleDates(mList);
                }
                dismiss();
            }
            break;
            // Cancel closes the dialog without notifying the listener.
            case R.id.btnCancelDlg: {
                dismiss();
            }
            break;
        }
    }

    /**
     * Uses the same yyyy-MM-dd pattern as the start date in init(), not the slash pattern of
     * addHolidays().
     */
    private String getFormatDate(Date aDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String returnValue = formatter.format(aDate);
        return returnValue;
    }

    /**
     * onRangeDate receives the same first date as onSingleDate, plus the last date or an empty
     * string.
     */
    public interface IMultipleDates {
        void onSingleDate(String aSingleDate);
        void onRangeDate(String aFirstDate, String aLastDate);
        void onMultipleDates(List<String> aMutipleDates);
    }
}
