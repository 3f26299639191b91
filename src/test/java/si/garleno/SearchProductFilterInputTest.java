package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchProductFilterInputTest {

    @Test
    public void directionSpinnerShowsItsLabelsAndSetStoresTheChoice() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new SearchProductFilterInput(activity, text -> { }, () -> { }).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.alert_box_search_product_filter_input_spn_order_direction);

        assertEquals(activity.getString(R.string.default_filter_direction_ascending), label(spinner, 0));
        assertEquals(activity.getString(R.string.default_filter_direction_descending), label(spinner, 1));

        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("search_product_filter_checkbox_order_by_asc", true));
    }

    private static String label(Spinner spinner, int position) {
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }
}
