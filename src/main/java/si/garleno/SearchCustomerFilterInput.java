/*
 * Offers checkboxes for the extra customer fields a search should use (tax number, city, address)
 * and keeps the choices in the default shared preferences. Saved states load when the dialog is
 * built; pressing Set stores all three and notifies the positive listener, while cancel only
 * notifies the cancel listener. The class extends AlertDialog but builds a separate inner dialog
 * in its constructor, and show displays that inner dialog instead of itself.
 */
package si.garleno;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class SearchCustomerFilterInput extends AlertDialog {
    private AlertDialog dialog;
    private OnPositiveClickListener mListenerClick;
    private OnCancelClickListener mCancelListenerClick;
    private LinearLayout layoutView;
    private CheckBox checkboxTaxNumber, checkboxCity, checkboxAddress;
    private SharedPreferences settings;

    public SearchCustomerFilterInput(Context context, OnPositiveClickListener clickListener, OnCancelClickListener cancelClickListener) {
        // The inner dialog is built here, so show can be called straight after construction.
        super(context, true, null);
        createSearchCustomerFilterInput(context, clickListener, cancelClickListener);
    }

    public interface OnPositiveClickListener {
        void onPositiveClickListener(String setData);
    }

    public interface OnCancelClickListener {
        void onCancelClickListener();
    }

    private void createSearchCustomerFilterInput(Context context,
                                                 OnPositiveClickListener clickListener,
                                                 OnCancelClickListener cancelClickListener) {
        mListenerClick = clickListener;
        mCancelListenerClick = cancelClickListener;

        View dialoglayout = getLayoutInflater().inflate(
                R.layout.alert_box_search_customer_filter_input,
                (ViewGroup) findViewById(R.id.alert_box_search_customer_filter_input_root));

        layoutView = dialoglayout.findViewById(R.id.alert_box_search_customer_filter_input_checkbox);
        checkboxTaxNumber = dialoglayout.findViewById(R.id.checkbox_tax_number);
        checkboxCity = dialoglayout.findViewById(R.id.checkbox_city);
        checkboxAddress = dialoglayout.findViewById(R.id.checkbox_address);
        // A missing key reads as false, so all boxes start unchecked on first use.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        checkboxTaxNumber.setChecked(settings.getBoolean("search_customer_filter_checkbox_tax_number", false));
        checkboxCity.setChecked(settings.getBoolean("search_customer_filter_checkbox_city", false));
        checkboxAddress.setChecked(settings.getBoolean("search_customer_filter_checkbox_address", false));

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        // Back and outside touches don't dismiss the dialog; only its buttons close it.
        keyBuilder.setCancelable(false);
        keyBuilder.setView(dialoglayout);
        keyBuilder.setPositiveButton(R.string.set, (dialogInterface, which) -> {
            // Preferences are saved only when a positive listener exists. The empty string passed
            // on carries no data; the choices travel only through the preferences.
            if (mListenerClick != null && layoutView != null) {
                settings.edit().putBoolean("search_customer_filter_checkbox_tax_number", checkboxTaxNumber.isChecked()).apply();
                settings.edit().putBoolean("search_customer_filter_checkbox_city", checkboxCity.isChecked()).apply();
                settings.edit().putBoolean("search_customer_filter_checkbox_address", checkboxAddress.isChecked()).apply();
                mListenerClick.onPositiveClickListener("");
            }
        });
        // The neutral button serves as cancel; the checkbox changes are not saved on this path.
        keyBuilder.setNeutralButton(R.string.cancel, (dialogInterface, which) -> {
            if (mCancelListenerClick != null) {
                mCancelListenerClick.onCancelClickListener();
            }
        });

        dialog = keyBuilder.create();
    }

    @Override
    public void show() {
        // The window exists only once the dialog is shown, which is why the keyboard mode is set
        // after show.
        dialog.show();
        // open keyboard on start as default
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
