package si.garleno;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.function.BiFunction;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * The five discounts of a document's head as the sale, POS and picking position lists show and
 * change them: doc settings 15196-15200 show each one, 15201-15205 let it be changed. The list
 * shows them as five texts; a tap there opens a dialog of five inputs, whose OK button is set when
 * the dialog shows, through the list's own show listener.
 */
final class HeadDiscounts {
    private static final int[] SHOW_SETTINGS = {IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5};
    private static final int[] CHANGE_SETTINGS = {IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_5};

    private HeadDiscounts() {
    }

    private static BigDecimal[] discounts(Head head) {
        return new BigDecimal[]{head.get_discount(), head.get_discount2(), head.get_discount3(), head.get_discount4(), head.get_discount5()};
    }

    /**
     * Hides the list's discount texts that the settings do not show, and fills in the head's discounts.
     */
    static void showOnList(DbComm db, DocInfo docInfo, Head head, TextView... discountViews) {
        for (int i = 0; i < discountViews.length; i++) {
            if (db.getDocSetting(SHOW_SETTINGS[i], docInfo).getIValue() == 0) {
                discountViews[i].setVisibility(View.GONE);
            }
        }
        setTexts(head, discountViews);
    }

    static void setTexts(Head head, TextView... discountViews) {
        BigDecimal[] discounts = discounts(head);
        for (int i = 0; i < discountViews.length; i++) {
            discountViews[i].setText(MessageFormat.format(discountViews[i].getContext().getString(R.string.document_customer_discount_percent),
                    String.valueOf(discounts[i] == null ? BigDecimal.ZERO : discounts[i])));
        }
    }

    /**
     * Opens the dialog of the five discounts with the head's values; showListener makes the list's
     * show listener from the dialog and its five inputs.
     */
    static void showDialog(Fragment fragment, DbComm db, DocInfo docInfo, Head head,
                           BiFunction<AlertDialog, CustomItemInfoView[], DialogInterface.OnShowListener> showListener) {
        View dialoglayout = fragment.getLayoutInflater().inflate(R.layout.alert_box_input_discounts,
                (ViewGroup) fragment.requireActivity().findViewById(R.id.alert_box_input_discounts_ll_root));
        CustomItemInfoView[] inputs = {
                dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount),
                dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount2),
                dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount3),
                dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount4),
                dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount5)};

        BigDecimal[] discounts = discounts(head);
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setText((discounts[i] == null ? BigDecimal.ZERO : discounts[i]).toPlainString());
        }
        // The number input open on this dialog, so a second tap does not open another.
        MultiInput[] numberInput = new MultiInput[1];
        for (int i = 0; i < inputs.length; i++) {
            setPermissions(fragment, db, docInfo, inputs[i], SHOW_SETTINGS[i], CHANGE_SETTINGS[i], numberInput);
        }

        AlertDialog dialog = new AlertDialog.Builder(fragment.requireActivity())
                .setTitle(fragment.getString(R.string.alert_box_input_customer_discounts_title))
                .setView(dialoglayout)
                .setPositiveButton(fragment.getString(R.string.ok), null)
                .setNegativeButton(fragment.getString(R.string.cancel), null)
                .create();
        dialog.setOnShowListener(showListener.apply(dialog, inputs));
        dialog.show();
    }

    /**
     * A discount the settings do not let change is disabled; an editable one opens a non-negative
     * number input, and values above 100 are cut to 100.
     */
    private static void setPermissions(Fragment fragment, DbComm db, DocInfo docInfo, CustomItemInfoView discountView,
                                       int showSettingId, int changeSettingId, MultiInput[] numberInput) {
        if (db.getDocSetting(changeSettingId, docInfo).getIValue() == 0) {
            discountView.setEnabled(false);
            discountView.setFocusable(false);
        } else {
            discountView.setOnClickListener(view -> {
                if (numberInput[0] == null || !numberInput[0].isShowing()) {
                    BigDecimal startAmount = discountView.getText() != null ? CommonFunctions.newBigDecimal(discountView.getText()) : BigDecimal.ZERO;
                    numberInput[0] = new MultiInput(fragment.getActivity(), startAmount,
                            value -> discountView.setText(value != null ? value.toPlainString() : ""));
                    numberInput[0].setAllowNegative(false);
                    numberInput[0].show();
                }
            });
            discountView.addTextChangedListener(value -> {
                if (discountView.getText() != null && !discountView.getText().trim().isEmpty()) {
                    BigDecimal discount = CommonFunctions.newBigDecimal(discountView.getText().trim());
                    if (discount != null && discount.compareTo(new BigDecimal("100")) > 0) {
                        discountView.setText(String.valueOf(100));
                    }
                }
            });
        }
        if (db.getDocSetting(showSettingId, docInfo).getIValue() == 0) {
            discountView.setVisibility(View.GONE);
        }
    }

    /**
     * The lists' show listeners end here: OK writes the five inputs to the head's discounts, runs
     * onSaved (the list shows and stores them and recalculates its sums) and closes the dialog.
     */
    static void onDialogShow(AlertDialog dialog, Head head, Runnable onSaved, CustomItemInfoView... inputs) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            head.set_discount(CommonFunctions.newBigDecimal(inputs[0].getText()));
            head.set_discount2(CommonFunctions.newBigDecimal(inputs[1].getText()));
            head.set_discount3(CommonFunctions.newBigDecimal(inputs[2].getText()));
            head.set_discount4(CommonFunctions.newBigDecimal(inputs[3].getText()));
            head.set_discount5(CommonFunctions.newBigDecimal(inputs[4].getText()));
            onSaved.run();
            dialog.dismiss();
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> dialog.dismiss());
    }
}
