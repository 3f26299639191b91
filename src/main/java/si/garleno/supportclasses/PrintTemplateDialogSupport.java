/*
 * A dialog fragment that lists print templates by their toString text and passes each click to a
 * listener set by the caller. setItems and setOnItemClick must be called before the dialog is
 * created, since onCreateDialog reads both fields.
 */
package si.garleno.supportclasses;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import si.garleno.R;
import si.garleno.domain.PrintTemplates;

/**
 * @class PrintTemplateDialogSupport Template for print dialog popup
 */
public class PrintTemplateDialogSupport extends DialogFragment {

    // Print templates shown in the list
    List<PrintTemplates> printTemplates;

    // whenever an item is clicked call this listener
    private DialogInterface.OnClickListener mOnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained because the template list and listener are held only in fields
        // and are not saved to the bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no items were set, the dialog shows an empty list.
        if (printTemplates == null) {
            printTemplates = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (PrintTemplates temp : printTemplates) {
            // A null display name is replaced with an empty string on the caller's own objects
            // before toString is called.
            if (temp.get_displayName() == null) {
                temp.set_displayName("");
            }
            names.add(temp.toString());
        }

        CharSequence[] items = names.toArray(new CharSequence[names.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The index passed to the listener matches the position in the template list.
        builder.setTitle(R.string.print_template_dialog_title).setItems(items, mOnClickListener);
        return builder.create();
    }

    /**
     * Set listener for onItemClick
     */
    public void setOnItemClick(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Init and set items to chose
     */
    public void setItems(List<PrintTemplates> templates) {
        printTemplates = templates;
    }
}
