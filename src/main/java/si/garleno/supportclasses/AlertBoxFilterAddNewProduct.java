/*
 * Hosts two filter pages, general and category, in a dialog whose tab strip and ViewPager are kept
 * on the same index. onCreate unpacks the Head and both filters from the arguments, onCreateView
 * creates one fragment per page with its own argument bundle, and onViewCreated wires Accept and
 * Cancel. Accept reads the current filter back from each page fragment and passes both to the
 * accept listener. Both buttons dismiss the dialog whether or not a listener is set.
 */
package si.garleno.supportclasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import si.garleno.R;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.GeneralFilter;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;

public class AlertBoxFilterAddNewProduct extends DialogFragment {

    private FragmentTabHost mTabHost;
    private ViewPager viewPager;
    Button btnAccept, btnCancel;

    // Data
    private Head head;
    private MyFilter productFilters;
    private CategoryFilter categoryFilters;
    private GeneralFilter generalFilters;

    // Fragments
    AlertBoxFilterGeneralFragment generalFragment;
    AlertBoxFilterCategoriesFragment categoryFragment;

    // Key listeners
    OnAcceptListener mOnAcceptListener;
    OnCancelListener mOnCancelListener;

    // Overridden
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do we have any arguments?
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys must match the ones the page fragments read from their own bundles: HEAD,
            // CATEGORY_FILTER and GENERAL_FILTER.
            head = (Head) bundle.getSerializable("HEAD");
            categoryFilters = bundle.getParcelable("CATEGORY_FILTER");
            generalFilters = bundle.getParcelable("GENERAL_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.alert_box_product_filter, container);

        // Tabhost - layout
        mTabHost = view.findViewById(R.id.product_filter_tab_layout);
        mTabHost.setup(getActivity(), getChildFragmentManager());
        // The tabs register placeholder Fragment classes with no arguments; they only supply the
        // indicators, while page content comes from the ViewPager adapter.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getActivity().getString(R.string.alert_box_product_filter_general)), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getActivity().getString(R.string.alert_box_product_filter_category)), Fragment.class, null);

        // Viewpager + adapter
        final AlertBoxFilterPageAdapter adapter = new AlertBoxFilterPageAdapter(getChildFragmentManager(), getArguments());

        // Tab 1 - general
        generalFragment = new AlertBoxFilterGeneralFragment();
        // Each page gets its own bundle holding only the keys it reads, unlike the adapter, which
        // receives the full dialog arguments.
        Bundle generalBundle = new Bundle();
        generalBundle.putSerializable("HEAD", head);
        generalBundle.putParcelable("GENERAL_FILTER", generalFilters);

        generalFragment.setArguments(generalBundle);
        // Pages are added in tab order, general then categories, so page index equals tab index in
        // both sync listeners below.
        adapter.addFragment(generalFragment);

        // Tab 2 - categories
        categoryFragment = new AlertBoxFilterCategoriesFragment();
        Bundle categBundle = new Bundle();
        categBundle.putSerializable("HEAD", head);
        categBundle.putParcelable("CATEGORY_FILTER", categoryFilters);
        categoryFragment.setArguments(categBundle);
        adapter.addFragment(categoryFragment);

        // Viewpager
        viewPager = view.findViewById(R.id.product_filter_view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                // Swiping to a page selects the tab with the same index.
                AlertBoxFilterAddNewProduct.this.mTabHost.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        // Set listener
        mTabHost.setOnTabChangedListener(tabId -> {
            // Tapping a tab moves the pager to the same index, closing the loop with
            // onPageSelected.
            int i = AlertBoxFilterAddNewProduct.this.mTabHost.getCurrentTab();
            viewPager.setCurrentItem(i);
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Button accept
        btnAccept = view.findViewById(R.id.alert_box_product_filter_accept);
        btnAccept.setOnClickListener(v -> {
            // Uses the fragment instances created in onCreateView, so the returned filters reflect
            // whatever was edited on each page.
            if (mOnAcceptListener != null) mOnAcceptListener.onAcceptListener(generalFragment.getGeneralFilter(), categoryFragment.getCategoryFilter());
            dismiss();
        });

        // Button cancel
        btnCancel = view.findViewById(R.id.alert_box_product_filter_cancel);
        btnCancel.setOnClickListener(v -> {
            if (mOnCancelListener != null) mOnCancelListener.onCancelListener();
            dismiss();
        });
    }

    // Listeners
    // Cancel
    public interface OnCancelListener {
        void onCancelListener();
    }

    /**
     * The listener is read only at click time, so it can be set before or after the dialog is
     * shown.
     */
    public void setOnCancelListenerListener(OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    // Accept
    public interface OnAcceptListener {
        void onAcceptListener(GeneralFilter resultGF, CategoryFilter resultCF);
    }

    /**
     * Same timing as the cancel listener; with none set, Accept just dismisses and the filters are
     * discarded.
     */
    public void setOnAcceptListener(OnAcceptListener onAcceptListener) {
        this.mOnAcceptListener = onAcceptListener;
    }
}
