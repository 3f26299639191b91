/*
 * Builds a modal settings dialog where the user picks which after-closing actions to run for a
 * document. Each choice is stored in preferences under keys derived from erpDocID. The constructor
 * inflates the layout and shows one checkbox row for each known action id in the passed list,
 * loading its saved text and checked state. It then builds an inner AlertDialog whose OK button
 * writes the rows back and notifies the callback. IFC.scanDispatchHookEnabled stays false while
 * the dialog is open. Call show on this object, because it displays the inner dialog rather than
 * itself.
 */
package si.garleno.supportclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.LinkedList;

import si.garleno.R;
import si.garleno.customviews.CustomCheckboxItem;
import si.garleno.domain.CustomButtonSpinnerRowItem;

public class FinalEditFinishSettings extends AlertDialog {
    private OnConfirmSettingsClickListener mSettingsChangeListener;
    /**
     * The dialog that is actually displayed; the overridden show puts this on screen instead of
     * this object's own window.
     */
    private AlertDialog dialog;

    private TextView tvTitle;
    private CustomCheckboxItem cbPrintDocument;
    private CustomCheckboxItem cbSendOneDocument;
    private CustomCheckboxItem cbSendAllDocuments;
    private CustomCheckboxItem cbBackToDocuments;

    public FinalEditFinishSettings(@NonNull Context context, String docTitle, LinkedList<CustomButtonSpinnerRowItem> _lspinnerItemsActionsAfterClose, String erpDocID, OnConfirmSettingsClickListener callback) {
        // The superclass instance supplies the layout inflater and the context that the rows and
        // preferences use.
        super(context, true, null);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_box_final_edit_finish_settings, findViewById(R.id.alert_box_final_edit_option_root));
        // Cleared before the dialog is even shown; because the inner dialog is not cancelable,
        // only the OK and Cancel handlers set it back to true.
        IFC.scanDispatchHookEnabled = false;
        mSettingsChangeListener = callback;

        this.tvTitle                         = (TextView)view.findViewById(R.id.alert_box_final_edit_option_tv_title);
        this.cbPrintDocument                 = (CustomCheckboxItem) view.findViewById(R.id.alert_box_final_edit_option_print_document);
        this.cbSendOneDocument               = (CustomCheckboxItem)view.findViewById(R.id.alert_box_final_edit_option_send_document);
        this.cbSendAllDocuments              = (CustomCheckboxItem)view.findViewById(R.id.alert_box_final_edit_option_send_all_documents);
        this.cbBackToDocuments               = (CustomCheckboxItem)view.findViewById(R.id.alert_box_final_edit_option_return);

        //create header for Settings
        this.tvTitle.setText(docTitle);

        // Must run after the four checkbox fields are assigned above, because it reads and sets
        // them.
        SetOptions(_lspinnerItemsActionsAfterClose, erpDocID);

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        // Stops back-press and outside-touch dismissal, so the dialog closes through a button, and
        // both buttons restore the scan hook flag.
        keyBuilder.setCancelable(false);
        keyBuilder.setView(view);

        final LinkedList<CustomButtonSpinnerRowItem> _lspinnerItems = _lspinnerItemsActionsAfterClose;
        // Saves the current rows before notifying the callback, so the listener runs after the
        // preferences are written; the flag is restored last.
        keyBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            saveOptions(_lspinnerItems, erpDocID);
            if (mSettingsChangeListener != null) mSettingsChangeListener.onConfirmSettingsClickListener();
            IFC.scanDispatchHookEnabled = true;
        });//end onClickListener

        keyBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> IFC.scanDispatchHookEnabled = true);
        //print document
        cbPrintDocument.setOnClickListener(v -> {
            // The copy-count prompt opens only while the row's value input is enabled.
            if (cbPrintDocument.getValueInputEnabled()) {
                // Seeds the prompt with the current copy count, or 1 when the text is empty; for
                // example, text "3" opens the prompt at 3.
                MultiInput multiInput = new MultiInput(getContext(),
                        context.getResources().getString(R.string.final_edit_actions_after_closing_number_of_copies_title),
                        cbPrintDocument.getText().isEmpty() ? BigDecimal.ONE: new BigDecimal(cbPrintDocument.getText()),
                        value -> {
                            // A null result resets the count to 1 instead of leaving the row
                            // empty.
                            if (value != null) cbPrintDocument.setText(value.toPlainString());
                            else cbPrintDocument.setText("1");
                        });

                // Copy counts are restricted to whole numbers of zero or more.
                multiInput.setAllowDecimal(false);
                multiInput.setAllowNegative(false);
                multiInput.show();
            }//end if
        });//end print document

        // Built here but displayed only by show().
        this.dialog = keyBuilder.create();

    }//end constructor

    /**
     * Hides all four rows first, so only action ids present in the list become visible; ids other
     * than 0, 1, 2 and 5 are ignored. Each visible row loads its text and checked state from
     * preference keys built from erpDocID plus the item id, so settings are kept separately for
     * each erpDocID value.
     */
    private void SetOptions(LinkedList<CustomButtonSpinnerRowItem> _lspinnerItemsActionsAfterClose, String erpDocID) {
        //actions after edit
        cbPrintDocument.setVisibility(View.GONE);
        cbSendOneDocument.setVisibility(View.GONE);
        cbSendAllDocuments.setVisibility(View.GONE);
        cbBackToDocuments.setVisibility(View.GONE);

        for (CustomButtonSpinnerRowItem item : _lspinnerItemsActionsAfterClose) {

            switch (item.getId()) {
                //send one document
                case "1": {
                    cbSendOneDocument.setVisibility(View.VISIBLE);
                    cbSendOneDocument.setText(CommonFunctions.PreferencesGetString(getContext(), CommonFunctions.getFinalEditTextSettingName(erpDocID, item.getId()),""));
                    cbSendOneDocument.setChecked(CommonFunctions.PreferencesGetBoolean(getContext(), CommonFunctions.getFinalEditCheckBoxSettingName(erpDocID, item.getId()),false));
                    break;
                }//end send one document
                //send all document
                case "0": {
                    cbSendAllDocuments.setVisibility(View.VISIBLE);
                    cbSendAllDocuments.setText(CommonFunctions.PreferencesGetString(getContext(), CommonFunctions.getFinalEditTextSettingName(erpDocID, item.getId()),""));
                    cbSendAllDocuments.setChecked(CommonFunctions.PreferencesGetBoolean(getContext(), CommonFunctions.getFinalEditCheckBoxSettingName(erpDocID, item.getId()),false));
                    break;
                }//end send all document
                //print
                case "2": {
                    cbPrintDocument.setVisibility(View.VISIBLE);
                    // Print is the only row whose stored text defaults to 1 rather than empty,
                    // which gives one copy when nothing has been saved.
                    cbPrintDocument.setText(CommonFunctions.PreferencesGetString(getContext(), CommonFunctions.getFinalEditTextSettingName(erpDocID, item.getId()), "1"));
                    cbPrintDocument.setChecked(CommonFunctions.PreferencesGetBoolean(getContext(), CommonFunctions.getFinalEditCheckBoxSettingName(erpDocID, item.getId()), false));
                    break;
                }//end print
                //go back to document
                case "5": {
                    cbBackToDocuments.setVisibility(View.VISIBLE);
                    cbBackToDocuments.setText(CommonFunctions.PreferencesGetString(getContext(), CommonFunctions.getFinalEditTextSettingName(erpDocID, item.getId()),""));
                    cbBackToDocuments.setChecked(CommonFunctions.PreferencesGetBoolean(getContext(), CommonFunctions.getFinalEditCheckBoxSettingName(erpDocID, item.getId()),false));
                    break;
                }//end go back to document
            }//end switch
        }//end for
    }//end SetOptions

    /**
     * Mirrors SetOptions: for each listed id it writes the row's current text and checked state
     * under the same keys SetOptions reads, so the next dialog for the same erpDocID reopens with
     * these values. Rows whose id is not in the list are not saved.
     */
    private void saveOptions(LinkedList<CustomButtonSpinnerRowItem> _lspinnerItemsActionsAfterClose, String erpDocID) {
        for (CustomButtonSpinnerRowItem item : _lspinnerItemsActionsAfterClose) {
            switch (item.getId()) {
                case "1": {
                    cbSendOneDocument.setVisibility(View.VISIBLE);
                    CommonFunctions.PreferencesPutString  (getContext(), CommonFunctions.getFinalEditTextSettingName    (erpDocID, item.getId()), cbSendOneDocument.getText());
                    CommonFunctions.PreferencesPutBoolean (getContext(), CommonFunctions.getFinalEditCheckBoxSettingName (erpDocID, item.getId()), cbSendOneDocument.isChecked());
                    break;
                }//end send one document
                case "0": {
                    cbSendAllDocuments.setVisibility(View.VISIBLE);
                    CommonFunctions.PreferencesPutString  (getContext(), CommonFunctions.getFinalEditTextSettingName    (erpDocID, item.getId()), cbSendAllDocuments.getText());
                    CommonFunctions.PreferencesPutBoolean (getContext(), CommonFunctions.getFinalEditCheckBoxSettingName (erpDocID, item.getId()), cbSendAllDocuments.isChecked());
                    break;
                }//end send all document
                case "2": {
                    cbPrintDocument.setVisibility(View.VISIBLE);
                    CommonFunctions.PreferencesPutString  (getContext(), CommonFunctions.getFinalEditTextSettingName    (erpDocID, item.getId()), cbPrintDocument.getText());
                    CommonFunctions.PreferencesPutBoolean (getContext(), CommonFunctions.getFinalEditCheckBoxSettingName (erpDocID, item.getId()), cbPrintDocument.isChecked());
                    break;
                }//end print
                case "5": {
                    cbBackToDocuments.setVisibility(View.VISIBLE);
                    CommonFunctions.PreferencesPutString  (getContext(), CommonFunctions.getFinalEditTextSettingName    (erpDocID, item.getId()), cbBackToDocuments.getText());
                    CommonFunctions.PreferencesPutBoolean (getContext(), CommonFunctions.getFinalEditCheckBoxSettingName (erpDocID, item.getId()), cbBackToDocuments.isChecked());
                    break;
                }//end go back to document
            }//end switch
        }//end for
    }//end saveOptions

    /**
     * Displays the inner built dialog, not this AlertDialog's own window.
     */
    @Override
    public void show() {
        dialog.show();
        // Keeps the soft keyboard hidden when the dialog opens; the window is null-checked first.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }//end if
    }//end show

    //region Implement callback for when the positive button is clicked
    public interface OnConfirmSettingsClickListener {
        /**
         * Invoked only from the OK handler, after the options have been saved.
         */
        void onConfirmSettingsClickListener();
    }//end OnConfirmSettingsClickListener
    //endregion
}
