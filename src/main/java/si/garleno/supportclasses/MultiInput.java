/*
 * Builds modal input dialogs that return one text or number value, with the kind of dialog picked
 * by the constructor: a plain text field, an autocomplete field over an AutoTextArrayAdapter, a
 * number field, or a checkbox list of Notes. Each constructor inflates a layout, wires its views
 * and builds a second AlertDialog into the dialog field. show() displays that inner dialog, so the
 * order of use is: construct, call any setters such as setAllowDecimal, then show. Results go out
 * from the OK handler through OnConfirmTextClickListener or OnConfirmNumberClickListener. Every
 * constructor but the first sets IFC.scanDispatchHookEnabled to false, and the button handlers set
 * it back to true; while it is true, dispatchKeyEvent gathers key characters into a buffer and
 * passes them to barcodeScannerFired on Enter.
 */
package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import si.garleno.R;
import si.garleno.adapter.AutoTextArrayAdapter;
import si.garleno.domain.Notes;
import si.garleno.services.BarcodeScanService;

/**
 * Serves as a holder rather than the visible window: the buttons, views and listeners all belong
 * to the inner dialog that each constructor stores in the dialog field.
 */
public class MultiInput extends AlertDialog {

    /**
     * Number field, assigned only by constructors that inflate alert_box_multi_input; it stays
     * null in the autocomplete and notes variants, which is why setEtAmountInputType checks for
     * null.
     */
    private EditText etAmount;
    /**
     * Plain text field and the target of barcodeScannerFired; only constructors that inflate
     * alert_box_multi_input assign it.
     */
    private EditText etText;
    /**
     * Autocomplete field used by the three adapter-based constructors; setInputEnabled and
     * hideKeyboard act on this field alone.
     */
    private AutoCompleteTextView actvText;
    private TextView tvTitle;
    private TextView tvExpandBadge;
    private ImageButton ibClear;
    private ImageButton ibExpandOptions;
    /**
     * Each constructor sets only one of the two listeners, depending on whether the dialog returns
     * a number or a string.
     */
    private OnConfirmNumberClickListener mNumberListener;
    private OnConfirmTextClickListener mTextListener;
    /**
     * The dialog that is actually shown. The lambdas read this field when they run, so it has to
     * keep the instance that the constructor created.
     */
    private AlertDialog dialog;
    private Context context;
    /**
     * Characters from hardware key events, gathered by dispatchKeyEvent until Enter is released
     * and emptied after each scan is fired.
     */
    String _scanBuffer = "";

    /**
     * Read only by setEtAmountInputType, so these defaults leave the field's input type as the
     * layout defines it until one of the setters runs.
     */
    private boolean mAllowDecimal = true;
    private boolean mAllowNegative = true;

    /**
     * Dropdown position last clicked in the addItemId constructor. A value of -1 means no item has
     * been clicked yet, and editing the text afterwards does not reset it.
     */
    private int choosenItem = -1;

    /**
     * Text dialog that also starts the barcode service, whose scans replace the text through
     * barcodeScannerFired. When stopBarcodeService is true, both OK and Cancel stop the service if
     * its counter is positive. Unlike the other constructors it does not clear
     * IFC.scanDispatchHookEnabled on opening, but both buttons set it to true.
     */
    public MultiInput(Context context, String title, String text, Activity activity, boolean stopBarcodeService, Integer maxTextSize, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        etAmount = view.findViewById(R.id.alert_box_multi_input_et_amount);
        etText = view.findViewById(R.id.alert_box_multi_input_et_text);

        // The same layout holds both fields, so hiding the amount field leaves only the text field
        // visible.
        etAmount.setVisibility(View.GONE);

        if (title != null)
            tvTitle.setText(title);
        etText.setText(text);
        // With the preset text selected, the first keystroke replaces it instead of appending to
        // it.
        etText.selectAll();
        etText.requestFocus();

        // A LengthFilter caps typed or pasted input at maxTextSize characters. setFilters replaces
        // the whole filter array, and a null size leaves the layout's own filters in place.
        if (maxTextSize != null) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxTextSize);
            etText.setFilters(fArray);
        }

        // Restart the barcode service so scans are delivered to this dialog
        BarcodeScanService.counter();
        // The stop runs only when the service reports started and counter() is positive; the start
        // below then depends only on whether an activity was given.
        if (BarcodeScanService.serviceIsStarted() && BarcodeScanService.counter() > 0)
            BarcodeScanService.stop();
        // Without an activity no service is started, so within this class barcodeScannerFired is
        // then reached only from dispatchKeyEvent.
        if (activity != null) {
            BarcodeScanService.start(activity, new BarcodeScanService.BarcodeScanInterface() {
                @Override
                public void onBarcodeScanned(String barcode) {
                    barcodeScannerFired(barcode);
                }
            });
        }

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        // Back presses and outside touches cannot close the dialog, so the button handlers, which
        // restore the scan hook flag, are the only ways out.
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        // The lambda's dialog parameter shadows the field here. Builder buttons dismiss the dialog
        // by themselves once this handler returns.
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
            if (stopBarcodeService && BarcodeScanService.counter() > 0)
                BarcodeScanService.stop();
            // Here the flag is restored before the listener runs; the other text constructors
            // restore it after the listener.
            if (mTextListener != null) {
                String value = null;
                // A null Editable reaches the listener as null rather than as an empty string.
                if (etText.getText() != null)
                    value = etText.getText().toString();
                mTextListener.onTextConfirmListener(value);
            }
        });
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
            if (stopBarcodeService && BarcodeScanService.counter() > 0)
                BarcodeScanService.stop();
        });

        dialog = keyBuilder.create();
        // getButton returns null until the dialog is shown, so the focus change has to wait for
        // this callback. Making Cancel non-focusable stops keyboard navigation from moving focus
        // onto it.
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }
        });

        // Enter on key up, or the IME Done action, clicks OK. Any Enter event, down or up, returns
        // true and is consumed, so only the up event triggers the click. A Done action without a
        // key event returns false, which leaves the IME its default handling.
        etText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });
    }

    /**
     * Text dialog without the barcode service. It clears the scan hook flag while open and sets it
     * again after the listener runs on OK, or on Cancel.
     */
    public MultiInput(Context context, String title, String text, Integer maxTextSize, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        // Cleared first, so dispatchKeyEvent passes keys straight to the normal dispatch while
        // this dialog is in use.
        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        etAmount = view.findViewById(R.id.alert_box_multi_input_et_amount);
        etText = view.findViewById(R.id.alert_box_multi_input_et_text);

        etAmount.setVisibility(View.GONE);

        if (title != null)
            tvTitle.setText(title);
        etText.setText(text);
        etText.selectAll();
        etText.requestFocus();

        if (maxTextSize != null) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxTextSize);
            etText.setFilters(fArray);
        }

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        // The flag is restored only after the listener returns, so a listener that reads it still
        // sees false.
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (mTextListener != null) {
                String value = null;
                if (etText.getText() != null)
                    value = etText.getText().toString();
                mTextListener.onTextConfirmListener(value);
            }
            IFC.scanDispatchHookEnabled = true;
        });
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }
        });

        // Same Enter and Done handling as in the first constructor; the key down is consumed and
        // the click happens on key up.
        etText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });
    }

    /**
     * The simplest text variant: no length cap and no barcode service, otherwise the same flow as
     * the constructor above.
     */
    public MultiInput(Context context, String title, String currentText, OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        etAmount = view.findViewById(R.id.alert_box_multi_input_et_amount );
        etText = view.findViewById(R.id.alert_box_multi_input_et_text);

        etAmount.setVisibility(View.GONE);

        if (title != null)
            tvTitle.setText(title);
        // A null currentText leaves the field empty.
        etText.setText(currentText);
        etText.selectAll();
        etText.requestFocus();

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (mTextListener != null) {
                String value = null;
                if (etText.getText() != null)
                    value = etText.getText().toString();
                mTextListener.onTextConfirmListener(value);
            }
            IFC.scanDispatchHookEnabled = true;
        });
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }
        });

        etText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });

    }

    /**
     * Autocomplete variant with a length cap. OK checks the text before closing. Empty text closes
     * the dialog without a callback. When requireExact is false, any text is accepted. When it is
     * true, only text equal to an adapter item is accepted. Rejected text turns the field to the
     * warning colour until the text is edited.
     */
    public MultiInput(Context context, String title, String text, AutoTextArrayAdapter autoCompleteItems, int autoCompleteTreshold, Integer maxTextSize, boolean requireExact, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input_auto_complete, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        actvText = view.findViewById(R.id.alert_box_multi_input_actv_text );
        ibClear = view.findViewById(R.id.alert_box_multi_input_ib_clear);
        ibExpandOptions = view.findViewById(R.id.cv_card_new_product_rl_product_basket_expand);
        tvExpandBadge = view.findViewById(R.id.alert_box_multi_input_actv_contacts_badge);
        // The badge shows the full adapter count, so twelve suggestions show "12". A null adapter
        // shows "0", and a null or empty adapter also disables the expand button.
        tvExpandBadge.setText(autoCompleteItems != null ? String.valueOf(autoCompleteItems.getCount()) : "0");
        if(autoCompleteItems == null || autoCompleteItems.getCount() == 0)
        {
            ibExpandOptions.setEnabled(false);
        }
        actvText.setText(text);
        actvText.selectAll();
        actvText.requestFocus();

        if (title != null)
            tvTitle.setText(title);

        if (autoCompleteItems != null)
            actvText.setAdapter(autoCompleteItems);

        // Number of typed characters needed before suggestions appear; it is set even when no
        // adapter was given.
        actvText.setThreshold(autoCompleteTreshold);

        if (maxTextSize != null) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxTextSize);
            // Replaces any filters the view already had with this single length cap.
            actvText.setFilters(fArray);
        }

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        // Cancel keeps the builder's automatic dismiss; only OK is overridden below.
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });
        // Real handler is attached on show so the dialog can stay open on invalid input
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }

            // Setting a click listener on the Button itself replaces the builder's dismissing
            // handler, so the code below decides whether the dialog closes.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                boolean wantToCloseDialog = false;

                if (mTextListener != null) {
                    String value = null;
                    // Empty text maps to null, which takes the branch that dismisses without
                    // calling the listener.
                    if (actvText.getText() != null && !actvText.getText().toString().isEmpty())
                        value = actvText.getText().toString();

                    if (value != null) {
                        // Without requireExact, any non-empty text is accepted and passed to the
                        // listener.
                        if (!requireExact) {
                            wantToCloseDialog = true;
                            mTextListener.onTextConfirmListener(value);
                        }
                        else {
                            if (autoCompleteItems != null) {
                                // Linear scan using equals, so matching is exact, including case
                                // and spaces. With items "Apple" and "Pear", typing "apple" finds
                                // nothing, leaves wantToCloseDialog false and colours the field.
                                // Objects.requireNonNull throws if the adapter returns a null
                                // item.
                                for (int i = 0; i < autoCompleteItems.getCount(); i++){
                                    if (Objects.requireNonNull(autoCompleteItems.getItem(i)).equals(value)) {
                                        wantToCloseDialog = true;
                                        mTextListener.onTextConfirmListener(value);
                                        break;
                                    }
                                }
                            }
                        }
                    } else
                        dialog.dismiss();
                }

                // An accepted value restores the scan hook flag and closes the dialog; when
                // nothing was accepted, the field gets the warning colour.
                if (wantToCloseDialog) {
                    IFC.scanDispatchHookEnabled = true;
                    dialog.dismiss();
                } else
                    actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_warning));
            });
        });

        actvText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                // Keyboard confirmation goes through the overridden OK button, so Enter and Done
                // run the same check as a tap.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });

        actvText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit sets the background back to white, so the warning mark from a rejected
                // OK lasts only until the text changes.
                actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_white));
            }
        });

        // Hides the soft keyboard, then opens the suggestion list for the current text.
        ibExpandOptions.setOnClickListener(view1 -> {
            hideKeyboard(context);
            actvText.showDropDown();
        });

        ibClear.setOnClickListener(view1 -> {
            // Clearing the text also fires the TextWatcher, which resets the warning colour.
            actvText.setText("");
        });
    }

    /**
     * Same as the capped autocomplete constructor but without a length limit; the field keeps the
     * layout's own filters.
     */
    public MultiInput(Context context, String title, String text, AutoTextArrayAdapter autoCompleteItems, int autoCompleteTreshold, boolean requireExact, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input_auto_complete, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        actvText = view.findViewById(R.id.alert_box_multi_input_actv_text );
        ibClear = view.findViewById(R.id.alert_box_multi_input_ib_clear);
        ibExpandOptions = view.findViewById(R.id.cv_card_new_product_rl_product_basket_expand);
        tvExpandBadge = view.findViewById(R.id.alert_box_multi_input_actv_contacts_badge);
        tvExpandBadge.setText(autoCompleteItems != null ? String.valueOf(autoCompleteItems.getCount()) : "0");
        if(autoCompleteItems == null || autoCompleteItems.getCount() == 0)
        {
            ibExpandOptions.setEnabled(false);
        }
        actvText.setText(text);
        actvText.selectAll();
        actvText.requestFocus();

        if (title != null)
            tvTitle.setText(title);

        if (autoCompleteItems != null)
            actvText.setAdapter(autoCompleteItems);

        actvText.setThreshold(autoCompleteTreshold);

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });
        // Real handler is attached on show so the dialog can stay open on invalid input
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                boolean wantToCloseDialog = false;

                if (mTextListener != null) {
                    String value = null;
                    if (actvText.getText() != null && !actvText.getText().toString().isEmpty())
                        value = actvText.getText().toString();

                    // As above, empty text closes the dialog without a callback, and non-empty
                    // text goes through the requireExact check.
                    if (value != null) {
                        if (!requireExact) {
                            wantToCloseDialog = true;
                            mTextListener.onTextConfirmListener(value);
                        }
                        else {
                            // With requireExact and a null adapter, no non-empty text is accepted,
                            // so only Cancel or an empty OK closes the dialog.
                            if (autoCompleteItems != null) {
                                for (int i = 0; i < autoCompleteItems.getCount(); i++){
                                    if (Objects.requireNonNull(autoCompleteItems.getItem(i)).equals(value)) {
                                        wantToCloseDialog = true;
                                        mTextListener.onTextConfirmListener(value);
                                        break;
                                    }
                                }
                            }
                        }
                    } else
                        dialog.dismiss();
                }

                if (wantToCloseDialog) {
                    IFC.scanDispatchHookEnabled = true;
                    dialog.dismiss();
                } else
                    actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_warning));
            });
        });

        actvText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });

        actvText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the warning colour on every text change, as in the other autocomplete
                // variants.
                actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_white));
            }
        });

        ibExpandOptions.setOnClickListener(view1 -> {
            hideKeyboard(context);
            actvText.showDropDown();
        });

        ibClear.setOnClickListener(view1 -> {
            actvText.setText("");
        });
    }

    /**
     * Autocomplete variant that can add the clicked dropdown position to the result. With
     * addItemId set, clicking the suggestion "Pear" at position 3 and pressing OK returns
     * "Pear;#;3", while typing "Pear" without clicking returns just "Pear".
     */
    public MultiInput(Context context, String title, String text, AutoTextArrayAdapter autoCompleteItems, int autoCompleteTreshold, boolean requireExact, boolean addItemId, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input_auto_complete, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        actvText = view.findViewById(R.id.alert_box_multi_input_actv_text);
        ibClear = view.findViewById(R.id.alert_box_multi_input_ib_clear);
        ibExpandOptions = view.findViewById(R.id.cv_card_new_product_rl_product_basket_expand);
        tvExpandBadge = view.findViewById(R.id.alert_box_multi_input_actv_contacts_badge);
        tvExpandBadge.setText(autoCompleteItems != null ? String.valueOf(autoCompleteItems.getCount()) : "0");
        if(autoCompleteItems == null || autoCompleteItems.getCount() == 0)
        {
            ibExpandOptions.setEnabled(false);
        }
        actvText.setText(text);
        actvText.selectAll();
        actvText.requestFocus();

        if (title != null)
            tvTitle.setText(title);

        if (autoCompleteItems != null)
            actvText.setAdapter(autoCompleteItems);

        actvText.setThreshold(autoCompleteTreshold);

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });
        // Real handler is attached on show so the dialog can stay open on invalid input
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                boolean wantToCloseDialog = false;

                if (mTextListener != null) {
                    String value = null;
                    if (actvText.getText() != null && !actvText.getText().toString().isEmpty())
                        value = actvText.getText().toString();

                    // Append the chosen dropdown position, separated by ";#;"
                    if (addItemId && value != null) {
                        // For example, choosenItem 0 with the text "Apple" gives "Apple;#;0"; with
                        // -1 nothing is appended.
                        value = value + (choosenItem != -1 ? ";#;" + choosenItem : "");
                    }

                    if (value != null) {
                        if (!requireExact) {
                            wantToCloseDialog = true;
                            mTextListener.onTextConfirmListener(value);
                        }
                        else {
                            if (autoCompleteItems != null) {
                                for (int i = 0; i < autoCompleteItems.getCount(); i++){
                                    // Compares against the raw field text rather than value,
                                    // because value may now end with the ";#;" suffix and would
                                    // then match no item.
                                    if (Objects.requireNonNull(autoCompleteItems.getItem(i)).equals(actvText.getText().toString())) {
                                        wantToCloseDialog = true;
                                        mTextListener.onTextConfirmListener(value);
                                        break;
                                    }
                                }
                            }
                        }
                    } else
                        dialog.dismiss();
                }

                if (wantToCloseDialog) {
                    IFC.scanDispatchHookEnabled = true;
                    dialog.dismiss();
                } else
                    actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_warning));
            });
        });

        actvText.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });

        actvText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                actvText.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.default_white));
            }
        });

        actvText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Stores the position reported by the dropdown click; it is read only when OK is
                // pressed with addItemId set.
                choosenItem = position;
            }
        });

        ibExpandOptions.setOnClickListener(view1 -> {
            hideKeyboard(context);
            // Hides the keyboard, then shows the dropdown; a click in it updates choosenItem
            // through the item listener above.
            actvText.showDropDown();
        });

        ibClear.setOnClickListener(view1 -> {
            actvText.setText("");
        });
    }

    /**
     * Whole-number amount dialog: the start value is shown without trailing zeros, and OK
     * truncates the entry toward zero.
     */
    public MultiInput(Context context, String title, BigDecimal startAmount, OnConfirmNumberClickListener listener) {
        super(context, true, null);
        this.context = context;
        mNumberListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        etAmount = view.findViewById(R.id.alert_box_multi_input_et_amount);
        etText = view.findViewById(R.id.alert_box_multi_input_et_text );

        // Hides the text field so only the amount field shows in the shared layout.
        etText.setVisibility(View.GONE);

        BigDecimal mStartAmount;
        if (startAmount != null) {
            mStartAmount = startAmount;
        } else {
            mStartAmount = BigDecimal.ZERO;
        }

        // stripTrailingZeros with toPlainString shows 2.50 as "2.5" and 100 as "100" rather than
        // "1E+2"; a null start amount shows "0".
        etAmount.setText(mStartAmount.stripTrailingZeros().toPlainString());

        etAmount.selectAll();
        etAmount.requestFocus();

        if (title != null)
            tvTitle.setText(title);


        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (mNumberListener != null) {
                BigDecimal value = null;
                // A lone "." or "-" is passed on as null
                if (!etAmount.getText().toString().equals(".")) {
                    if (!etAmount.getText().toString().equals("-")) {
                        // Empty text, and text whose parsed value equals zero, both give
                        // BigDecimal.ZERO. Any other value is cut to scale 0 with ROUND_DOWN, that
                        // is toward zero: "12.7" gives 12 and "-3.9" gives -3.
                        if (!etAmount.getText().toString().isEmpty() && CommonFunctions.newBigDecimal(etAmount.getText().toString()).compareTo(BigDecimal.ZERO) != 0)
                            value = new BigDecimal(CommonFunctions.newBigDecimal(etAmount.getText().toString()).setScale(0, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
                        else
                            value = BigDecimal.ZERO;
                    }
                }
                // The flag is restored after the listener returns, so listener code still runs
                // with the hook off.
                mNumberListener.onAmountConfirmListener(value);
                IFC.scanDispatchHookEnabled = true;
            }
        });
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }
        });

        // Enter on key up, or Done, confirms the amount through the OK button.
        etAmount.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });


    }

    /**
     * Amount dialog with no title argument that keeps up to four decimals; the title view shows
     * the layout's text unless setTitle is called.
     */
    public MultiInput(Context context, BigDecimal startAmount, OnConfirmNumberClickListener listener) {
        super(context, true, null);
        this.context = context;
        mNumberListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input, findViewById(R.id.alert_box_multi_input_root));
        tvTitle = view.findViewById(R.id.alert_box_multi_input_tv_title);
        etAmount = view.findViewById(R.id.alert_box_multi_input_et_amount);
        etText = view.findViewById(R.id.alert_box_multi_input_et_text );

        etText.setVisibility(View.GONE);

        BigDecimal mStartAmount;
        if (startAmount != null) {
            mStartAmount = startAmount;
        } else {
            mStartAmount = BigDecimal.ZERO;
        }

        etAmount.setText(mStartAmount.stripTrailingZeros().toPlainString());

        etAmount.selectAll();
        etAmount.requestFocus();

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (mNumberListener != null) {
                BigDecimal value = null;
                // A lone "." or "-" is passed on as null
                if (!etAmount.getText().toString().equals(".")) {
                    if (!etAmount.getText().toString().equals("-")) {
                        // Truncated to four places, not rounded: "1.234567" becomes 1.2345, and
                        // "2.50000" becomes 2.5 after the trailing zeros are stripped.
                        if (!etAmount.getText().toString().isEmpty() && CommonFunctions.newBigDecimal(etAmount.getText().toString()).compareTo(BigDecimal.ZERO) != 0)
                            value = new BigDecimal(CommonFunctions.newBigDecimal(etAmount.getText().toString()).setScale(4, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
                        else
                            value = BigDecimal.ZERO;
                    }
                }
                mNumberListener.onAmountConfirmListener(value);
                IFC.scanDispatchHookEnabled = true;
            }
        });
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });

        dialog = keyBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setFocusable(false);
            }
        });

        etAmount.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        });


    }

    /**
     * Notes picker: one checkbox per note, and OK returns the text of the ticked notes joined by
     * newlines. The title argument is not used, and this layout leaves tvTitle unassigned.
     */
    public MultiInput(Context context, String title, List<Notes> notes, final OnConfirmTextClickListener listener) {
        super(context, true, null);
        this.context = context;
        mTextListener = listener;

        IFC.scanDispatchHookEnabled = false;
        final View view = getLayoutInflater().inflate(R.layout.alert_box_multi_input_notes_checkbox, findViewById(R.id.alert_box_multi_input_notes_root));

        LinearLayout checkboxLayout = view.findViewById(R.id.alert_box_multi_input_notes_checkbox);
        // Keyed by checkbox id, which is the note's list index, so ticking and unticking a box
        // adds and removes exactly one entry, and notes with the same text stay separate.
        final HashMap<Integer, String> choosenNotes = new HashMap<>();

        for (int i = 0; i < notes.size(); i++){
            CheckBox cb = new CheckBox(context);
            cb.setText(notes.get(i).get_note());
            // The list index serves as the view id and as the key into choosenNotes.
            cb.setId(i);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the box's own state rather than the isChecked parameter; inside this
                    // callback both hold the new state.
                    if (cb.isChecked()) {
                        choosenNotes.put(cb.getId(), cb.getText().toString());
                    } else {
                        choosenNotes.remove(cb.getId());
                    }
                }
            });
            checkboxLayout.addView(cb);
        }

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);
        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            IFC.scanDispatchHookEnabled = true;
        });
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Joins the notes in HashMap iteration order, which the Map contract does not tie to
            // the order of ticking. Ticking "A" at 0 and "C" at 2 builds "A\nC\n", and cutting the
            // last character gives "A\nC". With no ticks the result is an empty string.
            String returnNote = "";
            for (String note : choosenNotes.values()){
                returnNote += note + "\n";
            }
            if (!returnNote.isEmpty())
                returnNote = returnNote.substring(0, returnNote.length() - 1);
            // The flag is restored before the listener receives the joined notes.
            IFC.scanDispatchHookEnabled = true;
            mTextListener.onTextConfirmListener(returnNote);
        });

        // No show listener is set here, so Cancel keeps its default focusability in this variant.
        dialog = keyBuilder.create();

    }

    // Collects hardware scanner keystrokes and fires a scan on Enter
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // When the flag is false, every event goes straight to the normal dispatch.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER)
                {
                    // getUnicodeChar with the current meta state gives the shifted character. It
                    // returns 0 for keys with no character, such as Shift, and those are skipped.
                    // Character keys still fall through to the normal dispatch after being
                    // buffered.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
                else {
                    // Enter down is swallowed only while a scan is pending, so a plain Enter with
                    // an empty buffer still reaches the views.
                    if (!_scanBuffer.isEmpty())
                        return true;
                }
            }
            else if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                // For example, key downs for '4', '2', '0' followed by Enter up fire
                // barcodeScannerFired("420") and empty the buffer. While the hook is on, Enter up
                // is consumed even when the buffer is empty.
                if (!_scanBuffer.isEmpty()) {
                    barcodeScannerFired(_scanBuffer);
                    _scanBuffer = "";
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces the text field's content with the scanned code rather than appending to it.
     */
    private void barcodeScannerFired(String Content) {
        etText.setText(Content);
    }

    public void setInputType(int input) {
        // Sets the amount field only; a later setAllowDecimal or setAllowNegative call replaces
        // this type, and this call replaces theirs.
        etAmount.setInputType(input);
    }

    @Override
    public void show() {
        // Shows the inner dialog. The soft input mode is applied only when the window exists and
        // keeps the keyboard open for the preselected field.
        dialog.show();

        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setInputEnabled(boolean enabled) {
        // Acts only on the autocomplete field; the other variants leave actvText null.
        actvText.setEnabled(enabled);
    }

    private void hideKeyboard(Context context) {
        // Takes focus off the field and uses its window token to hide the keyboard, so this
        // applies only to autocomplete dialogs.
        actvText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(actvText.getWindowToken(), 0);
    }

    /**
     * String overload next to the inherited setTitle(CharSequence). It updates the layout's title
     * view and does nothing where that view was never assigned, as in the notes dialog.
     */
    public void setTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * Receives null for a lone "." or "-", otherwise a truncated BigDecimal, with BigDecimal.ZERO
     * for empty or zero input.
     */
    public interface OnConfirmNumberClickListener {
        void onAmountConfirmListener(BigDecimal value);
    }

    /**
     * Receives the typed text, possibly ending in ";#;" and a position, or the notes joined by
     * newlines.
     */
    public interface OnConfirmTextClickListener {
        void onTextConfirmListener(String value);
    }

    public void setAllowDecimal(boolean value) {
        // Each setter recomputes the input type from both flags, so the order in which they are
        // called does not matter.
        mAllowDecimal = value;
        setEtAmountInputType();
    }

    public void setAllowNegative(boolean value) {
        mAllowNegative = value;
        setEtAmountInputType();
    }

    /**
     * Maps the two flags onto number keyboard flags: both give signed decimal, decimal alone gives
     * TYPE_NUMBER_FLAG_DECIMAL, negative alone gives TYPE_NUMBER_FLAG_SIGNED, and neither gives
     * plain digits. Turning off decimals shapes the keyboard, while the OK handler still parses
     * whatever text arrives.
     */
    private void setEtAmountInputType() {
        if (etAmount != null) {
            if (mAllowDecimal && mAllowNegative)
                etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else {
                if (mAllowDecimal && !mAllowNegative)
                    etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else {
                    if (!mAllowDecimal && mAllowNegative)
                        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    else
                        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }
        }
}
