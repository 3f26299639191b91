/*
 * Shows a modal dialog with four category fields, each filled by tapping it and picking or typing
 * a value in a MultiInput popup that suggests distinct values loaded from the database for the
 * given Head. The constructor builds a separate AlertDialog through a Builder, and show() displays
 * that inner dialog rather than this instance. On OK the four field texts are packed into a new
 * CategoryFilter, with empty text mapped to null, and passed to the listener, while Cancel returns
 * nothing. The static IFC.scanDispatchHookEnabled flag is held false from construction until
 * either button sets it back to true.
 */
package si.garleno.supportclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import si.garleno.R;
import si.garleno.adapter.AutoTextArrayAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.Head;

public class AlertBoxCategorySelect extends AlertDialog {

    private TextView tvTitle;
    private CustomItemInfoView iiCateg1, iiCateg2, iiCateg3, iiCateg4;
    /**
     * Inner dialog built from keyBuilder in the constructor; the view, buttons and show listener
     * all belong to it, so show() must go through this field.
     */
    private AlertDialog dialog;

    // Key listener
    private OnConfirmClickListener mTextListener;

    // Interface
    public interface OnConfirmClickListener {
        /**
         * Receives a freshly built CategoryFilter whose four values are the field texts, with null
         * for each field left empty.
         */
        void onConfirmListener(CategoryFilter headSearch);
    }

    /**
     * cf pre-fills the fields and may be null, leaving them in their layout state; head is passed
     * to each of the four suggestion queries below.
     */
    public AlertBoxCategorySelect(final Context context, Head head, CategoryFilter cf, OnConfirmClickListener listener) {
        super(context, true, null);
        mTextListener = listener;
        // Cleared as soon as the dialog is constructed, not when it is shown; only the OK and
        // Cancel handlers set it back, and the builder is made non-cancelable so back press or an
        // outside touch cannot close the dialog without them.
        IFC.scanDispatchHookEnabled = false;

        // Get the layout inflater
        LayoutInflater factory = this.getLayoutInflater();
        View view = factory.inflate(R.layout.alert_box_product_category, (ViewGroup) findViewById(R.id.alert_box_search_product_category_ll_root));

        // Initialize widgets
        iiCateg1 = view.findViewById(R.id.alert_box_search_product_category_ii_categ1);
        iiCateg2 = view.findViewById(R.id.alert_box_search_product_category_ii_categ2);
        iiCateg3 = view.findViewById(R.id.alert_box_search_product_category_ii_categ3);
        iiCateg4 = view.findViewById(R.id.alert_box_search_product_category_ii_categ4);

        tvTitle = view.findViewById(R.id.alert_box_search_product_category_tv_header);

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);

        // The listener is checked at click time, and the flag is restored even when no listener
        // was given.
        keyBuilder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {

            if (mTextListener != null) {
                CategoryFilter resultFilter = new CategoryFilter();
                // Empty text becomes null so an untouched level carries no filter; for example
                // texts "A", "", "", "" give categ1 "A" and categ2 to categ4 null.
                resultFilter.set_categ1(iiCateg1.getText().isEmpty() ? null : iiCateg1.getText());
                resultFilter.set_categ2(iiCateg2.getText().isEmpty() ? null : iiCateg2.getText());
                resultFilter.set_categ3(iiCateg3.getText().isEmpty() ? null : iiCateg3.getText());
                resultFilter.set_categ4(iiCateg4.getText().isEmpty() ? null : iiCateg4.getText());

                mTextListener.onConfirmListener(resultFilter);
            }

            IFC.scanDispatchHookEnabled = true;
        });

        keyBuilder.setNegativeButton(R.string.cancel, (dialogInterface, which) -> IFC.scanDispatchHookEnabled = true);

        // Check previous input
        if (cf != null) {
            // A null stored value is written as empty text instead of being passed to setText.
            if (cf.get_categ1() == null) iiCateg1.setText("");
            else iiCateg1.setText(cf.get_categ1());
            if (cf.get_categ2() == null) iiCateg2.setText("");
            else iiCateg2.setText(cf.get_categ2());
            if (cf.get_categ3() == null) iiCateg3.setText("");
            else iiCateg3.setText(cf.get_categ3());
            if (cf.get_categ4() == null) iiCateg4.setText("");
            else iiCateg4.setText(cf.get_categ4());
        }
        // Created only after both buttons are registered on the builder, because later builder
        // calls would not reach the built dialog.
        dialog = keyBuilder.create();

        // Keep the negative button from taking focus once the dialog is shown
        dialog.setOnShowListener(dialog -> {
            // The variable holds the negative button despite its name; getButton can return null
            // when the dialog has no such button, hence the check.
            Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            if (yesButton != null) {
                yesButton.setFocusable(false);
            }
        });

        // All four suggestion lists are loaded once, synchronously, in the constructor; the third
        // and fourth fields query the columns named Categ4 and Categ5.
        final DbComm db = new DbComm(context);
        final List<String> listValuesCateg1 = db.getDistinctCategoryData("Categ1", head, context);
        final List<String> listValuesCateg2 = db.getDistinctCategoryData("Categ2", head, context);
        final List<String> listValuesCateg3 = db.getDistinctCategoryData("Categ4", head, context);
        final List<String> listValuesCateg4 = db.getDistinctCategoryData("Categ5", head, context);

        // Set on click listener on input
        iiCateg1.setOnClickListener(v -> {
            // Only one MultiInput popup may be open at a time; taps while it is showing are
            // ignored, and the shared field is replaced on each new open.
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                // The current text is offered as the popup's starting value only when the field
                // shows real text and not its hint.
                if (iiCateg1.getText() != null && !iiCateg1.isHintShown()) inputValue = iiCateg1.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg1 != null) categ1Adapter = new AutoTextArrayAdapter(context, R.layout.autocomplete_item, new ArrayList<>(listValuesCateg1));

                // Show input dialog
                multiInput = new MultiInput(
                        Objects.requireNonNull(context),
                        context.getString(R.string.input_category_hint),
                        inputValue,
                        categ1Adapter,
                        0,
                        true,
                        inputValue1 -> iiCateg1.setText(inputValue1)
                );

                // The result callback only writes the field text; the CategoryFilter itself is
                // built from the four texts later, when OK is pressed.
                multiInput.show();
            }
        });

        // Same flow as the first field, using the second list and adapter.
        iiCateg2.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg2.getText() != null && !iiCateg2.isHintShown()) inputValue = iiCateg2.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg2 != null) categ2Adapter = new AutoTextArrayAdapter(context, R.layout.autocomplete_item, new ArrayList<>(listValuesCateg2));

                // Show input dialog
                multiInput = new MultiInput(
                        Objects.requireNonNull(context),
                        context.getString(R.string.input_category_hint),
                        inputValue,
                        categ2Adapter,
                        0,
                        true,
                        inputValue12 -> iiCateg2.setText(inputValue12)
                );

                multiInput.show();
            }
        });

        // Same flow, backed by the list loaded from the Categ4 column.
        iiCateg3.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg3.getText() != null && !iiCateg3.isHintShown()) inputValue = iiCateg3.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg3 != null) categ3Adapter = new AutoTextArrayAdapter(context, R.layout.autocomplete_item, new ArrayList<>(listValuesCateg3));

                // Show input dialog
                multiInput = new MultiInput(
                        Objects.requireNonNull(context),
                        context.getString(R.string.input_category_hint),
                        inputValue,
                        categ3Adapter,
                        0,
                        true,
                        inputValue13 -> iiCateg3.setText(inputValue13)
                );

                multiInput.show();
            }
        });

        // Same flow, backed by the list loaded from the Categ5 column.
        iiCateg4.setOnClickListener(v -> {
            if (multiInput == null || !multiInput.isShowing()) {
                // Populate input with a previous value (if any)
                String inputValue = "";

                if (iiCateg4.getText() != null && !iiCateg4.isHintShown()) inputValue = iiCateg4.getText();

                // Set the adapter for a AutoCompleteTextBox
                if (listValuesCateg4 != null) categ4Adapter = new AutoTextArrayAdapter(context, R.layout.autocomplete_item, new ArrayList<>(listValuesCateg4));

                // Show input dialog
                multiInput = new MultiInput(
                        Objects.requireNonNull(context),
                        context.getString(R.string.input_category_hint),
                        inputValue,
                        categ4Adapter,
                        0,
                        true,
                        inputValue14 -> iiCateg4.setText(inputValue14)
                );

                multiInput.show();
            }
        });

        // The action control clears a field, which then yields null for that level on OK.
        iiCateg1.setOnActionClickedListener(() -> iiCateg1.setText(""));
        iiCateg2.setOnActionClickedListener(() -> iiCateg2.setText(""));
        iiCateg3.setOnActionClickedListener(() -> iiCateg3.setText(""));
        iiCateg4.setOnActionClickedListener(() -> iiCateg4.setText(""));

        // Check for no input (disable widget - set read only)
        if (listValuesCateg1.size() == 0) iiCateg1.setEnabled(false);
        // Each field whose list has no values is disabled, so it keeps its pre-filled or empty
        // text.
        if (listValuesCateg2.size() == 0) iiCateg2.setEnabled(false);
        if (listValuesCateg3.size() == 0) iiCateg3.setEnabled(false);
        if (listValuesCateg4.size() == 0) iiCateg4.setEnabled(false);
    }

    @Override
    public void show() {
        dialog.show();
        // getWindow can return null, hence the check; the input mode is set after show(), once the
        // window exists, and keeps the soft keyboard hidden.
        if (dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Single input
    private MultiInput multiInput;
    /**
     * Adapter per field, rebuilt over a copy of its list on each tap so the loaded list is never
     * handed to the adapter; stays null if that list was null.
     */
    AutoTextArrayAdapter categ1Adapter = null,
            categ2Adapter = null,
            categ3Adapter = null,
            categ4Adapter = null;
}
