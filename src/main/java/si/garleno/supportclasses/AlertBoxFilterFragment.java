/*
 * Product-search options page with three checkboxes that choose whether search matches name, code
 * or EAN. Each toggle is saved to default SharedPreferences and copied into productFilter, so the
 * choices persist between sessions and getProductFilter exposes them. Saved values, defaulting to
 * false, are applied to the checkboxes when the view is created.
 */
package si.garleno.supportclasses;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import si.garleno.R;
import si.garleno.customviews.CustomCheckboxItem;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;

public class AlertBoxFilterFragment extends Fragment {

    private CustomCheckboxItem ccbFilterByName, ccbFilterByCode, ccbFilterByEan;

    // Data
    private Head head;
    /**
     * Read from the PRODUCT_FILTER argument, or created empty in onViewCreated; its search flags
     * change only in the checkbox listeners.
     */
    private MyFilter productFilter;

    private SharedPreferences settings;

    // Overridden
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do we have any arguments?
        final Bundle bundle = getArguments();
        if (bundle != null) {
            head = (Head) bundle.getSerializable("HEAD");
            productFilter = bundle.getParcelable("PRODUCT_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_box_filter_product_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no filters are loaded, create a new one
        if (productFilter == null) productFilter = new MyFilter();

        // Initialize controls
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        ccbFilterByName = view.findViewById(R.id.alert_box_filter_product_name);
        // The listener is attached before setChecked restores the saved state, so a change
        // reported by the view during restore also reaches preferences and the filter.
        ccbFilterByName.setOnCheckChangedListener(isChecked -> {
            // apply() writes the preference asynchronously, so a toggle does not wait on disk.
            settings.edit().putBoolean("search_product_filter_checkbox_name", isChecked).apply();
            productFilter.set_searchByProductName(isChecked);
        });
        ccbFilterByName.setChecked(settings.getBoolean("search_product_filter_checkbox_name", false));

        ccbFilterByCode = view.findViewById(R.id.alert_box_filter_product_code);
        ccbFilterByCode.setOnCheckChangedListener(isChecked -> {
            settings.edit().putBoolean("search_product_filter_checkbox_code", isChecked).apply();
            productFilter.set_searchByProductCode(isChecked);
        });
        ccbFilterByCode.setChecked(settings.getBoolean("search_product_filter_checkbox_code", false));

        ccbFilterByEan = view.findViewById(R.id.alert_box_filter_product_ean);
        ccbFilterByEan.setOnCheckChangedListener(isChecked -> {
            settings.edit().putBoolean("search_product_filter_checkbox_ean", isChecked).apply();
            productFilter.set_searchByProductEan(isChecked);
        });
        ccbFilterByEan.setChecked(settings.getBoolean("search_product_filter_checkbox_ean", false));
    }

    /**
     * Returns the filter the listeners update; before onViewCreated it is only the argument value,
     * which may be null.
     */
    public MyFilter getProductFilter() {
        return productFilter;
    }
}
