/*
 * Activity that shows a non-cancelable alert for a message delivered as a bundle in its launching
 * intent. onCreate reads the message index, text and title from the "EXTRAS_IN_BUNDLE" extra.
 * Pressing the single button starts RetrieveFeedTask with the application context and the index,
 * then finishes the activity.
 */
package si.garleno.supportclasses;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import si.garleno.R;

//GCMDialog is meant to show Google Cloud Messages to client.
public class GCMDialog extends AppCompatActivity {
    private String TAG = "GCMDialog";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            //Retrieve message from bundle, that came as an extra data within intent
            Intent intent = getIntent();
            Bundle GCMBundle = intent.getBundleExtra("EXTRAS_IN_BUNDLE");
            intent.getStringExtra("STATUS");
            if (GCMBundle != null) {
                // A missing key makes toString throw, and a non-numeric index makes parseInt
                // throw; either case lands in the catch below, so no dialog appears.
                final Integer _messagIdx = Integer.parseInt(GCMBundle.get("messageIdx").toString());
                final String _messageContent = GCMBundle.get("message").toString();
                final String _messageTitle = GCMBundle.get("contentTitle").toString();
                // An index of -1 leaves the title bare; any other index is appended, so title
                // "Notice" with index 7 shows "Notice(7)".
                new AlertDialog.Builder(GCMDialog.this)
                .setTitle(_messageTitle + (_messagIdx != -1 ? "(" + _messagIdx + ")" : ""))
                .setMessage(_messageContent)
                .setIcon(R.drawable.outline_info_black_36)
                .setNeutralButton(getString(R.string.understand), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RetrieveFeedTask().execute(getApplicationContext(), _messagIdx);
                        GCMDialog.this.finish();
                    }//end onClick
                    }).setCancelable(false).show();
            } else {
                Log.e(TAG, "Google Cloud Messaging Bundle is EMPTY!");
            }//end if-else
        } catch (Exception exNapaka) {
            Log.e(TAG, "Google Cloud Messaging total failure :/" + exNapaka.getMessage());
        }//end try-catch
    }//end onCreate
}//end public class
