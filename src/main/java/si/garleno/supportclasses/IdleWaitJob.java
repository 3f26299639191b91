package si.garleno.supportclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import si.garleno.R;

/**
 * Async task that waits for the given number of seconds while showing a progress dialog,
 * then broadcasts a timeout intent through the given activity's application.
 */
public class IdleWaitJob extends AsyncTask<String, Integer, Boolean> {
    /**
     * Seconds remaining. It is decremented once per second in the background.
     */
    int _timeOut = 0;
    ProgressDialog pbUdbWorking = null;
    //Activity used to send the broadcast once the time has expired
    Activity _activity;
    /**
     * Constructor for the job.
     * @param v             View on which we want to display the progress dialog
     * @param defaultView   Activity used to send the signal that the timer has expired
     * @param timeOut       Time expressed in seconds on how long we want the progress to be shown
     */
    public IdleWaitJob(View v, Activity defaultView, int timeOut) {
        _activity = defaultView;
        _timeOut = timeOut;

        try {
            pbUdbWorking = new ProgressDialog(v.getContext());
            pbUdbWorking.setMessage(defaultView.getString(R.string.idle_wait_pause_title));
            pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pbUdbWorking.setCancelable(true);
            pbUdbWorking.setCanceledOnTouchOutside(true);
            pbUdbWorking.show();
            // The bar starts full and counts down. For example, a timeout of 5 shows 5, 4, 3, 2,
            // 1, 0.
            pbUdbWorking.setProgress(_timeOut);
            pbUdbWorking.setMax(_timeOut);
        } catch (Exception exNapaka) {
            Log.e("progress error", exNapaka.getMessage());
        }//end try catch
    }//end constructor

    @Override
    protected Boolean doInBackground(String... strings) {
        // An interrupt is only logged and does not end the wait early. A timeout of 30 waits about
        // 30 seconds.
        while (_timeOut > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("IdleWaitJob sleep", e.getMessage());
            }//end try catch

            _timeOut -= 1;
            pbUdbWorking.setProgress(_timeOut);
        }//end while
        return true;
    }//end doInBackground

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (pbUdbWorking != null) {
            try {
                pbUdbWorking.dismiss();
            } catch (IllegalArgumentException exNapaka) {
                Log.e("progress error", "dismiss failed", exNapaka);
            }//end try catch
        }

        //Idle time expired: couple that with a simulated Intent
        Intent intent = new Intent();
        // Receivers must match this action string exactly, case included. It is sent even if the
        // user cancelled the dialog, because cancelling does not stop the task.
        intent.setAction("si.GARLENO.TimeoutExpired");
        _activity.getApplicationContext().sendBroadcast(intent);
    }//end onPostExecute
}//end class
