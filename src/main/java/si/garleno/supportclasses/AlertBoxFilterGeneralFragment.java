/*
 * Shows a filter panel of three checkboxes and keeps a GeneralFilter in step with them. onCreate
 * reads the Head and the starting filter from the fragment arguments. onViewCreated binds each
 * checkbox to one flag of that filter and enables the assortment box only when the head's customer
 * has a default assortment. The host then reads the same edited instance back through
 * getGeneralFilter().
 */
package si.garleno.supportclasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import si.garleno.R;
import si.garleno.customviews.CustomCheckboxItem;
import si.garleno.domain.GeneralFilter;
import si.garleno.domain.Head;

public class AlertBoxFilterGeneralFragment extends Fragment {

    private Head head;
    private GeneralFilter generalFilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if (b != null) {
            // The keys HEAD and GENERAL_FILTER must match the ones the caller puts in the
            // arguments. Without arguments both fields stay null; onViewCreated replaces
            // generalFilter, but not head.
            head = (Head) b.getSerializable("HEAD");
            generalFilter = (GeneralFilter) b.getParcelable("GENERAL_FILTER");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alert_box_filter_product_general_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View _view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(_view, savedInstanceState);

            // if no filter was passed in arguments, start with an empty one
        if (generalFilter == null) generalFilter = new GeneralFilter();

            // Set first checkbox
        CustomCheckboxItem ccbBasketOnly = _view.findViewById(R.id.alert_box_filter_product_general_basket_only);
        // Each listener is attached before the box gets its initial state, so every later tap
        // writes straight into generalFilter.
        ccbBasketOnly.setOnCheckChangedListener(isChecked -> generalFilter.setBasketOnly(isChecked));
        ccbBasketOnly.setChecked(generalFilter.isBasketOnly());

        CustomCheckboxItem ccbOnStockOnly = _view.findViewById(R.id.alert_box_filter_product_general_on_stock_only);
        ccbOnStockOnly.setOnCheckChangedListener(isChecked -> generalFilter.setOnStockOnly(isChecked));
        ccbOnStockOnly.setChecked(generalFilter.isOnStockOnly());

        CustomCheckboxItem ccbAssortmentOnly = _view.findViewById(R.id.alert_box_filter_product_general_assortment_only);
        ccbAssortmentOnly.setOnCheckChangedListener(isChecked -> generalFilter.setAssortmentOnly(isChecked));
        ccbAssortmentOnly.setChecked(generalFilter.isAssortmentOnly());
        
        // takes care if assortment is given or not
        if(head.get_customer().get_defaultAssortment() == null){
            // Disabling does not touch the filter, so an assortmentOnly of true passed in the
            // arguments stays set.
            ccbAssortmentOnly.setEnabled(false);
        }else{
            ccbAssortmentOnly.setEnabled(true);
        }
    }

    /**
     * Returns the instance the checkboxes edit, not a copy; it is null before onViewCreated when
     * no filter was passed.
     */
    public GeneralFilter getGeneralFilter() {
        return generalFilter;
    }
}
