/*
 * Shows a framework date picker dialog preset to a date the caller passes, or to today when none
 * is given, and hands the picked date to the listener. Create it through newInstance, which stores
 * the listener and the preset date before onCreateDialog builds the dialog from them.
 */
package si.garleno.supportclasses;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private OnDateSetListener    _listener;
    /**
     * Static, so every instance shares one preset date, and each newInstance call replaces it,
     * even with null.
     */
    private static Calendar      _calendar;

    public static DatePickerFragment newInstance(OnDateSetListener callback, Calendar calendar) {
        DatePickerFragment date_picker = new DatePickerFragment();
        date_picker.setListener(callback);
        _calendar = calendar;

        return date_picker;
    }//end newInstance

    public void setListener(OnDateSetListener listener) {
        _listener = listener;
    }//end setListener

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int day = 0;

        if (_calendar != null) {
            year = _calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which is the form DatePickerDialog expects; for
            // example, 15 March gives month 2 with no adjustment.
            month = _calendar.get(Calendar.MONTH);
            day = _calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }//end if-else

        return new DatePickerDialog(getActivity(), _listener, year, month, day);
    }//end onCreateDialog
}//end class
