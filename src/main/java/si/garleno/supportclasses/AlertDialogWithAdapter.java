package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import si.garleno.R;

/**
 *
 * Alert dialog that shows a message and, optionally, a list of items from a passed adapter.
 *
 */
public class AlertDialogWithAdapter {

    /**
     *
     * - Function has parameters:
     *   - message: message that has to be displayed
     *   - activity: calling activity
     *   - action: action that has to be taken when positive button is clicked. No button will be displayed if nothing is passed
     *   - cancel: action that has to be taken when negative button is clicked. No button will be displayed if nothing is passed
     *   - autoCloseDelay: currently not used
     *   - data: adapter whose items are shown below the message, list stays hidden if nothing is passed
     *
     */
    public AlertDialog getAlertWithMessage(String message,
                                           Activity activity,
                                           final CommonFunctions.AlertDialogMessageInterface action,
                                           final CommonFunctions.AlertDialogMessageInterface cancel, int autoCloseDelay, RecyclerView.Adapter data) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // The parent is used only for layout params. With attachToRoot false, the dialog takes
        // ownership of the inflated view.
        View dialoglayout = inflater.inflate(R.layout.alert_message_with_adapter, ((ViewGroup) activity.findViewById(R.id.alert_message_only_root)), false);

        // Held in a one-element array so the anonymous click listeners below can reach the dialog.
        final AlertDialog[] alertDialog = {new AlertDialog.Builder(activity)
                .setView(dialoglayout)
                .create()};

        // Default soft keyboard behaviour. If not set, keyboard is starting automatically as soon as any input field is focused
        if (alertDialog[0].getWindow() != null) {
            alertDialog[0].getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        final TextView tv_message = dialoglayout.findViewById(R.id.alert_message_only_tv_message);
        Button btn_alert_message_positive = dialoglayout.findViewById(R.id.alert_message_btn_positive);
        Button btn_alert_message_negative = dialoglayout.findViewById(R.id.alert_message_btn_negative);
        RelativeLayout view = dialoglayout.findViewById(R.id.alert_message_only_root);
        RecyclerView rv_alert_message_additional_data = dialoglayout.findViewById(R.id.alert_message_only_rv_additional_data);


        // The list keeps its layout visibility when no adapter is given or the layout has no list
        // view.
        if(data != null && rv_alert_message_additional_data != null){
            rv_alert_message_additional_data.setLayoutManager(new LinearLayoutManager(activity));
            rv_alert_message_additional_data.setVisibility(View.VISIBLE);
            rv_alert_message_additional_data.setAdapter(data);
        }

        // set data to display
        tv_message.setText(message);


        btn_alert_message_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, and also when no callback is
                // set.
                alertDialog[0].dismiss();
                if(action != null){
                    // The callback always receives null from this dialog.
                    action.onAlertDialogMessageClick(null);
                }
            }
        });

        // The negative button closes the dialog first, mirroring the positive button.
        btn_alert_message_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog[0].dismiss();
                if(cancel != null){
                    cancel.onAlertDialogMessageClick(null);
                }
            }
        });
        // A button is shown only when its handler is passed. With neither handler, the dialog
        // closes only by back press or an outside touch.
        if(action == null){
            btn_alert_message_positive.setVisibility(View.GONE);
        }else{
            btn_alert_message_positive.setVisibility(View.VISIBLE);
        }
        if(cancel == null){
            btn_alert_message_negative.setVisibility(View.GONE);
        }else{
            btn_alert_message_negative.setVisibility(View.VISIBLE);
        }

        // cancels dialog if touched outside of a screen
        alertDialog[0].setCanceledOnTouchOutside(true);

        // Returned without being shown; the caller must call show().
        return alertDialog[0];
    }



}
