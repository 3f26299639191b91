/*
 * Shows the same preset-or-today date picker, built on the AndroidX DialogFragment so it can be
 * shown through an AndroidX fragment manager. newInstance stores the listener and the preset date,
 * and onCreateDialog reads them when the dialog is created.
 */
package si.garleno.supportclasses;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragmentSupport extends DialogFragment {

    private OnDateSetListener    _listener;
    /**
     * Static and shared by every instance; each newInstance call overwrites it, and a null value
     * makes the dialog open at today's date.
     */
    private static Calendar      _calendar;

    public static DatePickerFragmentSupport newInstance(OnDateSetListener callback, Calendar calendar) {
        DatePickerFragmentSupport date_picker = new DatePickerFragmentSupport();
        date_picker.setListener(callback);
        _calendar = calendar;

        return date_picker;
    }//end newInstance

    public void setListener(OnDateSetListener _listener) {
        this._listener = _listener;
    }//end setListener

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int day = 0;

        if (_calendar != null) {
            year = _calendar.get(Calendar.YEAR);
            month = _calendar.get(Calendar.MONTH);
            day = _calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }//end if-else

        // A listener that was never set leaves the dialog without a date callback.
        return new DatePickerDialog(getActivity(), _listener, year, month, day);
    }//end onCreateDialog
}//end class
