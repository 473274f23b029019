/*
 * Shows a date picker dialog preset to the date given through setDate, or to today, and reports
 * the chosen date to the OnSelectEvent callback. setOnSelect has to be called before the user
 * picks a date.
 */
package ec.ideas.lacteossanisidro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    int day = 0;
    int month = 0;
    OnSelectEvent selectEventsInterface;
    int year = 0;

    public void setOnSelect(OnSelectEvent selectEvents) {
        this.selectEventsInterface = selectEvents;
    }

    /**
     * This takes effect only when called before the dialog is created.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A zero year or day counts as no preset date, and today is used. Calendar.MONTH is
        // zero-based, like the month DatePickerDialog expects, so month 0 is January.
        if (this.year == 0 || this.day == 0) {
            Calendar calendar = Calendar.getInstance();
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return new DatePickerDialog(getActivity(), this, this.year, this.month, this.day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.selectEventsInterface.onSelect(view);
    }
}
