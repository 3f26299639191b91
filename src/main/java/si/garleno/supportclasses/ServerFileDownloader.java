/*
 * Downloads one file from a URL, given as the first execute argument, to a local destination path
 * on a background thread, then reports back to the hosting activity. The constructor reads the
 * web-service preferences and builds a progress dialog. downloadFile picks either an HTTPS
 * connection with Basic authentication or a plain connection, sizes the dialog from
 * Content-Length, and streams the body to disk while publishing kilobyte counts. onPostExecute
 * then takes one of two paths. On success it deletes the backup, stores a timestamp, broadcasts
 * the file name and finishes the activity with RESULT_OK; on failure it shows the error kept in
 * _err and, on OK, copies the backup back over the destination.
 */
package si.garleno.supportclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.tlssocketfactory.TrustManager;

/**
 * Takes the URL as the single String parameter, publishes progress in kilobytes, and yields true
 * only when the whole body was written to the destination.
 */
public class ServerFileDownloader extends AsyncTask<String, Integer, Boolean> {

    /**
     * Hosting activity, used for preferences, strings, the dialog and broadcasts, and for setting
     * its result and finishing it.
     */
    private Activity activity;
    /**
     * Created in the constructor and configured from the background thread once the size is known.
     * It is shown only on the first progress update, so a body under 20480 bytes finishes without
     * the dialog appearing.
     */
    ProgressDialog pbUdbWorking = null;

    boolean _secureWebAccess = false;
    /**
     * Filled from the exception message in downloadFile and shown as the failure dialog's message
     * in onPostExecute; it stays empty when the download fails without an exception.
     */
    private String _err = "";
    private String _webUser;
    private String _webPass;

    private String _devDestinationFile = "";
    /**
     * Null means no backup handling at all: nothing is deleted on success and nothing is restored
     * on failure.
     */
    private String _backupDestinationFile = null;

    /**
     * When true, the customer debt update runs on the background thread right after the file is
     * written.
     */
    private boolean _updateDebt = false;

    public ServerFileDownloader(Activity act, String destination, String backupDest, boolean updateDebt) {
        try {
            // A null activity aborts the rest of the setup, leaving the preferences unread and the
            // dialog null; the error is only logged, so the object is still created.
            if (act == null) throw new Exception("Activity in ServerFileDownloader is null");
            this.activity = act;
            _devDestinationFile = destination;
            this._backupDestinationFile = backupDest;
            // The preference values are read once here, so changes made after construction do not
            // affect this download.
            _secureWebAccess = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("secure_webservice_access", false);
            _webUser = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("web_service_user", "");
            _webPass = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("web_service_pass", "");

            _updateDebt = updateDebt;

            //Progress dialog init
            try {
                pbUdbWorking = new ProgressDialog(act);
                pbUdbWorking.setMessage(act.getString(R.string.update_db_transfer_progress_bar));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the user cannot dismiss it while the transfer runs;
                // onPostExecute dismisses it.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                Log.e("progress error", e.getMessage());
                CommonFunctions.crashlyticsLog(e, "ServerFileDownloader_ProgressError");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "ServerFileDownloader");
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // When the activity is already closing, nothing else happens: the dialog is not dismissed,
        // the backup is neither deleted nor restored, and no broadcast is sent.
        if (activity == null || activity.isFinishing()) return;

        if (pbUdbWorking != null && pbUdbWorking.isShowing()) pbUdbWorking.dismiss(); //Dismiss progress dialog

        if (aBoolean) { //Successfully downloaded file
            //delete backup file if exists
            if (_backupDestinationFile != null) {
                File backupDb = new File(this._backupDestinationFile);
                if (backupDb.exists()) {
                    backupDb.delete();
                }
            }
            try {
                SimpleDateFormat formatDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String updateDateFormat = formatDateTime.format(Calendar.getInstance().getTime());
                // Uses the text after the last slash as the key suffix, so /data/app/items.db
                // stores the time under latest_database_update_datetime_string + items.db. A path
                // with no slash gives index 0 and uses the whole string.
                String databaseName = _devDestinationFile.substring(this._devDestinationFile.lastIndexOf("/") + 1);
                CommonFunctions.PreferencesPutString(activity, "latest_database_update_datetime_string" + databaseName, updateDateFormat);

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "onPostExecute-updateDateFormat");
            }
            // Listeners learn the full destination path through the FILE_NAME extra.
            Intent intent = new Intent();
            intent.setAction("si.GARLENO.FileDownloadedSuccessfuly");
            intent.putExtra("FILE_NAME", _devDestinationFile);
            activity.sendBroadcast(intent);
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        } else {
            AlertDialog.Builder alrt = new AlertDialog.Builder(activity);
            alrt.setTitle(activity.getString(R.string.server_file_downloader_unsuccessful_refresh_title));
            alrt.setMessage(_err);
            // The restore and finish run only when OK is pressed. Because the dialog is
            // cancelable, dismissing it another way leaves the destination as written and the
            // activity open.
            alrt.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Restore backup file
                    if (_backupDestinationFile != null) {
                        try {
                            File currDb = new File(_devDestinationFile);
                            File backupDb = new File(_backupDestinationFile);

                            if (backupDb.exists()) {
                                // Copies the backup byte for byte over the destination, truncating
                                // whatever the failed download left. The backup is deleted only
                                // after the copy succeeds; any failure shows a toast, and the
                                // activity still finishes.
                                try (FileChannel src = new FileInputStream(backupDb).getChannel();
                                     FileChannel dst = new FileOutputStream(currDb).getChannel()) {
                                    dst.transferFrom(src, 0, src.size());
                                }
                                backupDb.delete();
                            }

                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.server_file_downloader_unsuccessful_restore), Toast.LENGTH_LONG).show();
                        }
                    }
                    activity.finish();
                }
            });
            alrt.setCancelable(true);
            alrt.create().show();
            // The canceled result is set right away, before the user answers the dialog.
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Shows the dialog on the first update, then sets its position in kilobytes, which matches
        // the kilobyte maximum set in downloadFile.
        if (!activity.isFinishing()) {
            if (!pbUdbWorking.isShowing()) {
                pbUdbWorking.show();//Show progress dialog
            }
            super.onProgressUpdate(values);
            pbUdbWorking.setProgress(values[0]);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Any exception escaping downloadFile, such as a call made without arguments, becomes a
        // false result; _err is not set on this path.
        try {
            return downloadFile(strings[0], activity);
        } catch (Exception e) {
            Log.e("Async DB update err", e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only after the body is fully written and any debt update has finished. Every
     * exception is caught, its message is saved in _err, and false is returned, which
     * onPostExecute turns into the failure dialog.
     */
    private boolean downloadFile(String fileOnServer, Activity context) {
        try {
            URL url = new URL(fileOnServer);

            InputStream stream = null;

            if (_secureWebAccess) {
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("content-type", "binary/data");

                // The socket factory from MyTrustManagerFactory applies to this connection only;
                // the Authorization header is likewise added only on this branch.
                urlConnection.setSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(context));

                // The Basic credentials are the Base64 form of user:pass. NO_WRAP keeps the
                // encoded value free of line breaks, which a header value cannot contain.
                urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((_webUser + ":" + _webPass).getBytes(), Base64.NO_WRAP));

                //CHECK filesize of a file on a server and update progress bar accordingly
                long longFileSize = 0;
                int intFileSize = 0;
                boolean onException = false;

                // Reading a header makes the connection send the request, so the response code
                // checked below belongs to this same request.
                String temp_file_size = urlConnection.getHeaderField("Content-Length");
                if (temp_file_size != null) {
                    try {
                        longFileSize = Long.parseLong(temp_file_size);
                    } catch (NumberFormatException e) {
                        onException = true;
                    }
                }
                try {
                    // Converts bytes to whole kilobytes by integer division: a Content-Length of
                    // 1048576 gives 1024, while anything under 1024 bytes gives 0.
                    intFileSize = (int) ((longFileSize) / 1024);
                } catch (NumberFormatException e) {
                    onException = true;
                }

                // A missing, unparsable or under-one-kilobyte size falls back to the spinner,
                // which has no maximum to show.
                if (onException || intFileSize <= 0) {
                    //SET progress style
                    pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                } else {
                    // Shows progress as current/max in KB, for example 20/1024 KB after the first
                    // 20480 bytes of a 1048576-byte file.
                    pbUdbWorking.setProgressNumberFormat("%1d/%2d KB");
                    pbUdbWorking.setMax(intFileSize);
                }

                // Any status above 299 aborts the download, and the thrown message becomes _err. A
                // 500 is prefixed with Server error, a 404 shows its code and reason, and every
                // other status shows the localized timeout text.
                if (urlConnection.getResponseCode() > 299) {
                    Log.e("downloadFile", "Server response: " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    if (urlConnection.getResponseCode() == 500) {
                        throw new Exception("Server error:" + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    } else if (urlConnection.getResponseCode() == 404) {
                        throw new Exception(urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    } else {
                        throw new Exception(context.getString(R.string.server_file_downloader_socket_timeout_exception_message));
                    }
                }
                stream = urlConnection.getInputStream();
            } else {
                //Allows wildcard * in SSL certificate
                TrustManager.WildcardX509TrustManager.allowWildcardSSL();

                // This plain branch uses no custom socket factory and sends no Authorization
                // header. The cast also holds for an https URL, since HttpsURLConnection is a
                // subclass.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestProperty("content-type", "binary/data");

                //CHECK filesize of a file on a server and update progress bar accordingly
                long longFileSize = 0;
                int intFileSize = 0;
                boolean onException = false;

                // Same size and status handling as the secure branch above.
                String temp_file_size = urlConnection.getHeaderField("Content-Length");
                if (temp_file_size != null) {
                    try {
                        longFileSize = Long.parseLong(temp_file_size);
                    } catch (NumberFormatException e) {
                        onException = true;
                    }
                }
                try {
                    intFileSize = (int) ((longFileSize) / 1024);
                } catch (NumberFormatException e) {
                    onException = true;
                }

                if (onException || intFileSize <= 0) {
                    //SET progress style
                    pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                } else {
                    pbUdbWorking.setProgressNumberFormat("%1d/%2d KB");
                    pbUdbWorking.setMax(intFileSize);
                }

                if (urlConnection.getResponseCode() > 299) {
                    Log.e("downloadFile", "Server response: " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    if (urlConnection.getResponseCode() == 500) {
                        throw new Exception("Server error:" + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    } else if (urlConnection.getResponseCode() == 404) {
                        throw new Exception(urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                    } else {
                        throw new Exception(context.getString(R.string.server_file_downloader_socket_timeout_exception_message));
                    }
                }
                stream = urlConnection.getInputStream();
            }

            if (stream != null) {

                //Create file
                File file = new File(_devDestinationFile);

                BufferedInputStream in = new BufferedInputStream(stream);
                try {
                // Opening the output stream creates or truncates the destination, so its earlier
                // content is gone before reading starts; the backup is what onPostExecute restores
                // on failure.
                FileOutputStream fop = new FileOutputStream(file);
                BufferedOutputStream out = new BufferedOutputStream(fop);
                try {

                boolean fileCreated = true;

                if (!file.exists()) {
                    fileCreated = file.createNewFile();
                }
                if (fileCreated) {
                    //Write file
                    int i;
                    long cnt = 0;

                    // Copies one byte per read through the buffered streams. cnt counts bytes, so
                    // progress is published at 20480, 40960 and so on, as 20, 40 kilobytes.
                    while ((i = in.read()) != -1) {
                        out.write(i);
                        cnt++;
                        if (cnt % 20480 == 0)//Update progress bar on every 20480 bytes (20kb)
                            publishProgress((int) (cnt / 1024));
                    }
                    // Pushes the buffered tail into the file before success is reported.
                    out.flush();
                    fop.close();

                    // Runs on the background thread; an exception thrown here makes the whole
                    // download count as failed, with its message in _err.
                    if (_updateDebt) {
                        DbComm db = new DbComm(context);
                        db.updateCustomerDebt();
                    }

                    return true;
                } else {
                    return false;
                }
                } finally {
                    // Closes the output on every exit path, including a failed read.
                    fop.close();
                }
                } finally {
                    // The input is closed after the output, whether or not writing succeeded.
                    in.close();
                }
            }
            // Reached only when no input stream was obtained.
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            _err = e.getMessage();
            return false;
        }
    }


}
