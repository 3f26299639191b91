/*
 * Builds a numeric keypad dialog whose digit, separator and delete buttons edit one EditText. On
 * OK it turns the text into a BigDecimal with two decimals for the caller's listener. The class
 * extends AlertDialog, but the dialog actually shown is a second one built in the constructor and
 * held in dialog, which the overridden show() displays. The startInput flag links the key
 * handlers: the first digit or separator press clears the field, so a preset from setStartAmount
 * is replaced rather than extended.
 */
package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;

import si.garleno.R;

public class CustomKeyboard extends AlertDialog {

    /**
     * The dialog that is displayed, holding the keypad layout, title and OK and cancel buttons; it
     * is created once, in the constructor.
     */
    private AlertDialog dialog;
    private EditText et_value;
    private Button btn_value_1, btn_value_2, btn_value_3, btn_value_4, btn_value_5, btn_value_6, btn_value_7, btn_value_8, btn_value_9, btn_value_0, btn_value_decimal_separator;
    private ImageButton ib_back;
    private OnPositiveClickListener mListenerClick;
    /**
     * True until the first digit or separator press and never set back, so only that first press
     * clears the field; the delete key leaves it unchanged.
     */
    private boolean startInput = true;



    public CustomKeyboard(String title, Context context, boolean cancelable, OnPositiveClickListener clickListener) {
        super(context, cancelable, null);

        mListenerClick = clickListener;

        // Inflate custom view for calling dialog
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is cast to Activity to find the root view, so any other Context type throws
        // ClassCastException here.
        View dialoglayout = inflater.inflate(R.layout.alert_box_numeric_keyboard, ((ViewGroup) ((Activity) context).findViewById(R.id.alert_box_numeric_keyboard_root)));

        ib_back = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_ib_clear);
        et_value = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_et_value);

        btn_value_1 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_1);
        btn_value_2 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_2);
        btn_value_3 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_3);
        btn_value_4 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_4);
        btn_value_5 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_5);
        btn_value_6 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_6);
        btn_value_7 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_7);
        btn_value_8 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_8);
        btn_value_9 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_9);
        btn_value_0 = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_0);
        btn_value_decimal_separator = dialoglayout.findViewById(R.id.alert_box_numeric_keyboard_value_decimal_separator);

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);

        keyBuilder.setCancelable(cancelable);
        keyBuilder.setView(dialoglayout);
        keyBuilder.setTitle(title);

        keyBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    // If value to return is not empty
                if(et_value.getText().toString().length() != 0) {
                    // Reached only for non-empty text; with an empty field, OK closes the dialog
                    // without calling the listener.
                    String value = et_value.getText().toString();
                    // A bare separator is read as "0." like a separator pressed first.
                    if (value.equals(btn_value_decimal_separator.getText().toString())) {
                        value = btn_value_0.getText() + value;
                    }
                    // ROUND_DOWN truncates instead of rounding: "7" becomes 7.00, "0." becomes
                    // 0.00 and "1.239" would become 1.23. Text that BigDecimal cannot parse throws
                    // NumberFormatException.
                    mListenerClick.onPositiveClickListener(new BigDecimal(value).setScale(2, BigDecimal.ROUND_DOWN));
                }
            }
        });

        // Cancel closes the dialog without calling the listener.
        keyBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });



        dialog = keyBuilder.create();

        ib_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete is emulated by sending a DEL key-down event to the EditText, so it
                // removes the character before the cursor, or the selection, as a hardware
                // backspace would.
                et_value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        // Key-button appends go through the EditText's editable, so they pass this filter just
        // like typed text.
        et_value.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(18,2) });

        btn_value_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // clearValue must run before setStartInputToFalse, because it clears only while
                // startInput is true; swapped, a preset value would stay and the digit would be
                // appended to it. Every digit button uses this order.
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_1.getText());
            }
        });

        btn_value_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_2.getText());
            }
        });

        btn_value_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_3.getText());
            }
        });

        btn_value_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_4.getText());
            }
        });

        btn_value_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_5.getText());
            }
        });

        btn_value_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_6.getText());
            }
        });

        btn_value_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_7.getText());
            }
        });

        btn_value_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_8.getText());
            }
        });

        btn_value_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_9.getText());
            }
        });

        btn_value_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_0.getText());
            }
        });

        btn_value_decimal_separator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A separator pressed first clears the field and puts the 0 button's label before
                // it. With labels 0 and a dot, a fresh start gives "0."; later presses only append
                // the separator.
                if (startInput) {
                    clearValue();
                    setStartInputToFalse();
                    et_value.append(btn_value_0.getText());
                }
                et_value.append(btn_value_decimal_separator.getText());
            }
        });

    }

    @Override
    public void show() {
        dialog.show();
        // Keeps the system keyboard hidden, so it does not cover the keypad when the field takes
        // focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // this function too attempt at emulating pressing calculator after typing number (resets value)
    public void setStartInputToFalse() {
        if (startInput) {
            startInput = false;
        }
    }

    // this function too attempt at emulating pressing calculator after typing number (resets value)
    public void clearValue() {
        if (startInput) {
            // Has an effect only before the first key press; after that, digits are appended to
            // the existing text.
            et_value.setText("");
        }
    }

    public interface OnPositiveClickListener {
        void onPositiveClickListener(BigDecimal result);
    }
    /**
     *
     * Function setStartAmount is used to set et_value, when custom keyboard is opened for
     * the first time. The preset value is selected and cleared as soon as the first
     * digit or decimal separator is pressed.
     *
     * @param startAmount amount that EditText has to be set to
     *
     */
    public void setStartAmount(BigDecimal startAmount) {
        // For example, setStartAmount(new BigDecimal("12.5")) shows "12.5" selected; pressing 3
        // then leaves "3". toPlainString keeps exponent notation out of the field, so 1E+3 appears
        // as 1000.
        if(startAmount != null && et_value != null && et_value.getText() != null) {
            et_value.setText(startAmount.toPlainString());
            et_value.selectAll();
        }
    }
}
