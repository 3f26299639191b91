/*
 * Shows a dialog where the user chooses which product fields to search (name, code, EAN) and the
 * sort direction, loading and saving these choices in the default SharedPreferences. The
 * constructor builds a separate AlertDialog through a Builder around the inflated layout, and
 * show() displays that inner dialog instead of this one. When a positive listener is set, the set
 * button writes all four preferences and then calls it. The cancel button only calls the cancel
 * listener.
 */
package si.garleno;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import si.garleno.domain.KeyValuePair;

public class SearchProductFilterInput extends AlertDialog {

    private OnCancelClickListener mCancelListenerClick;
    private OnPositiveClickListener mListenerClick;

    private LinearLayout layoutView;
    private CheckBox checkboxName;
    private CheckBox checkboxCode;
    private CheckBox checkboxEan;
    /**
     * The dialog that is actually shown; this class builds it and delegates show() to it.
     */
    private AlertDialog dialog;

    private Spinner spinner;

    // preferences
    private SharedPreferences settings;

    public SearchProductFilterInput(Context context, OnPositiveClickListener clickListener, OnCancelClickListener cancelClickListener) {
        super(context, true, null);
        createSearchCustomerFilterInput(context, clickListener, cancelClickListener);
    }
    private void createSearchCustomerFilterInput(Context context, OnPositiveClickListener clickListener, OnCancelClickListener cancelClickListener)
    {
        mListenerClick = clickListener;
        mCancelListenerClick = cancelClickListener;
        View dialoglayout = getLayoutInflater().inflate(R.layout.alert_box_search_product_filter_input, (ViewGroup)findViewById(R.id.alert_box_search_product_filter_input_root));
        layoutView = dialoglayout.findViewById(R.id.alert_box_search_product_filter_input_checkbox);
        checkboxName = dialoglayout.findViewById(R.id.checkbox_name);
        checkboxCode = dialoglayout.findViewById(R.id.checkbox_code);
        checkboxEan = dialoglayout.findViewById(R.id.checkbox_ean);
        spinner = dialoglayout.findViewById(R.id.alert_box_search_product_filter_input_spn_order_direction);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Predenotek za smer sortiranja
        ArrayList<KeyValuePair> orderDirection = new ArrayList<>();
        orderDirection.add(new KeyValuePair("ASC", context.getString(R.string.default_filter_direction_ascending)));
        orderDirection.add(new KeyValuePair("DESC", context.getString(R.string.default_filter_direction_descending)));
        ArrayAdapter<KeyValuePair> orderDirectionAdapter = new ArrayAdapter<KeyValuePair>(context, android.R.layout.simple_spinner_item, orderDirection);
        orderDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(orderDirectionAdapter);
        // A missing preference counts as ascending, so the first run selects position 0; a stored
        // false selects position 1.
        spinner.setSelection(settings.getBoolean("search_product_filter_checkbox_order_by_asc", true)?0:1);
        checkboxName.setChecked(settings.getBoolean("search_product_filter_checkbox_name", false));
        checkboxCode.setChecked(settings.getBoolean("search_product_filter_checkbox_code", false));
        checkboxEan.setChecked(settings.getBoolean("search_product_filter_checkbox_ean", false));
        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so the back key and outside touches do not close the dialog; only its
        // buttons do.
        keyBuilder.setCancelable(false);
        keyBuilder.setView(dialoglayout);

        keyBuilder.setPositiveButton(R.string.set, (dialog, which) -> {
            if(mListenerClick != null) {
                // Preferences are saved only when a positive listener exists. The listener gets an
                // empty string, so the choices reach it only through the saved preferences.
                if(layoutView != null) {
                    settings.edit().putBoolean("search_product_filter_checkbox_name", checkboxName.isChecked()).apply();
                    settings.edit().putBoolean("search_product_filter_checkbox_code", checkboxCode.isChecked()).apply();
                    settings.edit().putBoolean("search_product_filter_checkbox_ean", checkboxEan.isChecked()).apply();
                    // ArrayAdapter reports an item's position as its id, so id 0 means ASC is
                    // selected and true is stored.
                    settings.edit().putBoolean("search_product_filter_checkbox_order_by_asc", (spinner.getSelectedItemId() == 0)).apply();
                    mListenerClick.onPositiveClickListener("");
                }
            }
        });

        // Cancel is placed on the neutral button; pressing it dismisses the dialog and calls the
        // cancel listener if one was given.
        keyBuilder.setNeutralButton(R.string.cancel, (dialog, which) -> {
            if(mCancelListenerClick != null) {
                mCancelListenerClick.onCancelClickListener();
            }
        });
        dialog = keyBuilder.create();
    }

    @Override
    public void show() {
        dialog.show();
        if(dialog.getWindow() != null) {
            // Asks for the soft keyboard to be shown whenever the dialog window gets focus; the
            // window is null-checked first.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Called by the set button after the four preferences are written.
     */
    public interface OnPositiveClickListener {
        void onPositiveClickListener(String inputText);
    }

    public interface OnCancelClickListener {
        void onCancelClickListener();
    }
}
