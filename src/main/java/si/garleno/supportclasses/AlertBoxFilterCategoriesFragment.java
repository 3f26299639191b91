/*
 * Category page of the product filter dialog: four category fields, each filled through a
 * MultiInput popup offering distinct values loaded from the database for the given Head. Every
 * pick or clear is written into categoryFilter at once, reading the text back from the field, so
 * getCategoryFilter reflects the fields at any moment after onViewCreated. The filter comes from
 * the CATEGORY_FILTER argument, or is created empty, and that object is updated in place and
 * returned.
 */
package si.garleno.supportclasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import si.garleno.R;
import si.garleno.adapter.AutoTextArrayAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.Head;

public class AlertBoxFilterCategoriesFragment extends Fragment {

    private CustomItemInfoView iiCateg1, iiCateg2, iiCateg3, iiCateg4;

    // Data
    private Head head;
    /**
     * One value per level: null means no filter on that level, otherwise the non-empty field text;
     * changed only by the field callbacks.
     */
    private CategoryFilter categoryFilter;

    // Overridden
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do we have any arguments?
        final Bundle bundle = getArguments();
        if (bundle != null) {
            head = (Head) bundle.getSerializable("HEAD");
            categoryFilter = bundle.getParcelable("CATEGORY_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.alert_box_filter_product_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // categoryFilter is made non-null next, before any field callback can write into it.
        super.onViewCreated(view, savedInstanceState);

        // If no filters are loaded, create a new one
        if (categoryFilter == null) categoryFilter = new CategoryFilter();

        // Initialize controls
        iiCateg1 = view.findViewById(R.id.alert_box_filter_product_category_ii_categ1);
        iiCateg2 = view.findViewById(R.id.alert_box_filter_product_category_ii_categ2);
        iiCateg3 = view.findViewById(R.id.alert_box_filter_product_category_ii_categ3);
        iiCateg4 = view.findViewById(R.id.alert_box_filter_product_category_ii_categ4);

        // Check previous input
        if (categoryFilter != null) {
            // A null stored level is written as empty text instead of being passed to setText.
            if (categoryFilter.get_categ1() == null) iiCateg1.setText("");
            else iiCateg1.setText(categoryFilter.get_categ1());
            if (categoryFilter.get_categ2() == null) iiCateg2.setText("");
            else iiCateg2.setText(categoryFilter.get_categ2());
            if (categoryFilter.get_categ3() == null) iiCateg3.setText("");
            else iiCateg3.setText(categoryFilter.get_categ3());
            if (categoryFilter.get_categ4() == null) iiCateg4.setText("");
            else iiCateg4.setText(categoryFilter.get_categ4());
        }

        // Initial listeners on controls
        final DbComm db = new DbComm(getActivity());

        // Loaded once each time the view is created; the third and fourth fields query the columns
        // named Categ4 and Categ5.
        final List<String> listValuesCateg1 = db.getDistinctCategoryData("Categ1", head, getActivity());
        final List<String> listValuesCateg2 = db.getDistinctCategoryData("Categ2", head, getActivity());
        final List<String> listValuesCateg3 = db.getDistinctCategoryData("Categ4", head, getActivity());
        final List<String> listValuesCateg4 = db.getDistinctCategoryData("Categ5", head, getActivity());

        // Set on click listener on input
        iiCateg1.setOnClickListener(v -> {
            // Only one popup may be open at a time; taps while it is showing are ignored.
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                // The current text is offered as the starting value only when the field shows real
                // text and not its hint.
                if (iiCateg1.getText() != null && !iiCateg1.isHintShown()) inputValue = iiCateg1.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg1 != null) categ1Adapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(listValuesCateg1));

                // Show input dialog
                multiInput = new MultiInput(
                        requireActivity(),
                        getActivity().getString(R.string.input_category_hint),
                        inputValue,
                        categ1Adapter,
                        0,
                        true,
                        inputValue1 -> {
                            // The filter stores what the field holds after the write, with empty
                            // text stored as null; for example confirming "" sets categ1 to null.
                            iiCateg1.setTextNow(inputValue1);
                            categoryFilter.set_categ1((iiCateg1.getText().isEmpty()) ? null : iiCateg1.getText());
                        }
                );

                // The popup reference is kept in the shared field so the isShowing check blocks a
                // second open.
                multiInput.show();
            }
        });

        // Same flow as the first field, writing categ2.
        iiCateg2.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg2.getText() != null && !iiCateg2.isHintShown()) inputValue = iiCateg2.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg2 != null) categ2Adapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(listValuesCateg2));

                // Show input dialog
                multiInput = new MultiInput(
                        requireActivity(),
                        getActivity().getString(R.string.input_category_hint),
                        inputValue,
                        categ2Adapter,
                        0,
                        true,
                        inputValue12 -> {
                            iiCateg2.setTextNow(inputValue12);
                            categoryFilter.set_categ2((iiCateg2.getText().isEmpty()) ? null : iiCateg2.getText());
                        }
                );

                multiInput.show();
            }
        });

        // Same flow, backed by the Categ4 list and writing categ3.
        iiCateg3.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg3.getText() != null && !iiCateg3.isHintShown()) inputValue = iiCateg3.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg3 != null) categ3Adapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(listValuesCateg3));

                // Show input dialog
                multiInput = new MultiInput(
                        requireActivity(),
                        getActivity().getString(R.string.input_category_hint),
                        inputValue,
                        categ3Adapter,
                        0,
                        true,
                        inputValue13 -> {
                            iiCateg3.setTextNow(inputValue13);
                            categoryFilter.set_categ3((iiCateg3.getText().isEmpty()) ? null : iiCateg3.getText());
                        }
                );

                multiInput.show();
            }
        });

        // Same flow, backed by the Categ5 list and writing categ4.
        iiCateg4.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg4.getText() != null && !iiCateg4.isHintShown()) inputValue = iiCateg4.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg4 != null) categ4Adapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(listValuesCateg4));

                // Show input dialog
                multiInput = new MultiInput(
                        requireActivity(),
                        getActivity().getString(R.string.input_category_hint),
                        inputValue,
                        categ4Adapter,
                        0,
                        true,
                        inputValue14 -> {
                            iiCateg4.setTextNow(inputValue14);
                            categoryFilter.set_categ4((iiCateg4.getText().isEmpty()) ? null : iiCateg4.getText());
                        }
                );

                multiInput.show();
            }
        });

        iiCateg1.setOnActionClickedListener(() -> {
            // Clearing writes empty text, so the read back gives "" and the level is set to null.
            iiCateg1.setTextNow("");
            categoryFilter.set_categ1((iiCateg1.getText().isEmpty()) ? null : iiCateg1.getText());
        });
        iiCateg2.setOnActionClickedListener(() -> {
            iiCateg2.setTextNow("");
            categoryFilter.set_categ2((iiCateg2.getText().isEmpty()) ? null : iiCateg2.getText());
        });
        iiCateg3.setOnActionClickedListener(() -> {
            iiCateg3.setTextNow("");
            categoryFilter.set_categ3((iiCateg3.getText().isEmpty()) ? null : iiCateg3.getText());
        });
        iiCateg4.setOnActionClickedListener(() -> {
            iiCateg4.setTextNow("");
            categoryFilter.set_categ4((iiCateg4.getText().isEmpty()) ? null : iiCateg4.getText());
        });

        // Check for no input (disable widget - set read only)
        if (listValuesCateg1.size() == 0) iiCateg1.setEnabled(false);
        // Each field whose list has no values is disabled, so its level keeps the value it was
        // loaded with.
        if (listValuesCateg2.size() == 0) iiCateg2.setEnabled(false);
        if (listValuesCateg3.size() == 0) iiCateg3.setEnabled(false);
        if (listValuesCateg4.size() == 0) iiCateg4.setEnabled(false);
    }

    /**
     * Returns the filter the callbacks keep updating; before onViewCreated runs it is only the
     * argument value, which may be null.
     */
    public CategoryFilter getCategoryFilter() {
        return categoryFilter;
    }

    // MultiInput
    private MultiInput multiInput;
    /**
     * Adapter per field, rebuilt over a copy of its list on each tap; stays null if that list was
     * null.
     */
    AutoTextArrayAdapter categ1Adapter = null,
            categ2Adapter = null,
            categ3Adapter = null,
            categ4Adapter = null;
}
