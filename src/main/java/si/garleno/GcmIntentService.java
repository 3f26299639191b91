package si.garleno;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import si.garleno.database.WebService;
import si.garleno.supportclasses.GCMDialog;
import si.garleno.supportclasses.IFC;

/**
 * Handles intents handed over by GcmBroadcastReceiver. Each runs on the IntentService worker
 * thread, one at a time.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public GcmIntentService() {
        super("GcmIntentService");
    }
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    private String TAG = "GCM";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Empty extras skip all handling, but the wake lock below is still released for every
        // intent.
        if (!extras.isEmpty()) {
            // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(extras, "Send error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras, "Messages on server deleted");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Ordinary messages pass an empty status, so the dialog's STATUS extra is "" for
                // them.
                sendNotification(extras, "");
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle bundle, String msg) {
        // Every handled message must carry a "messageType" extra whose text parses as an int. A
        // missing or non-numeric value throws here.
        Integer _messageType = Integer.parseInt(bundle.get("messageType").toString());
        if (_messageType == IFC.GCM_MESSAGE_TYPE.FETCHDB) { // upload the database file to the web service
            UploadFilesTask uploadFilesTask = new UploadFilesTask();
            // The upload runs on the AsyncTask executor. onHandleIntent returns and releases the
            // wake lock without waiting for it.
            uploadFilesTask.execute();
        } else if (_messageType == IFC.GCM_MESSAGE_TYPE.FETCHSQL) {
            // no action for this message type
        } else if (_messageType == IFC.GCM_MESSAGE_TYPE.USERNOTIFICATION) { // show the received message in a dialog
            Intent myIntent = new Intent(getBaseContext(), GCMDialog.class);
            // Starting an activity from a service context requires a new task.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            myIntent.putExtra("STATUS", msg);
            myIntent.putExtra("EXTRAS_IN_BUNDLE", bundle);
            startActivity(myIntent);
        }
    }

    private class UploadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... urls) {
            WebService ws = new WebService(getApplicationContext());
            ws.SendFileToWebService("mobos.db", null);
            return null;
        }
    }



}
