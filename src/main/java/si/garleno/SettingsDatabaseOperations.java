/*
 * Lets the user upload one connection settings set's database file to the web service and download
 * it back from the server. onCreate reads the set from the intent and derives three values from
 * it: the service path, the upload file name and the download URL. It then puts a confirmation
 * dialog on each settings item. An upload runs in UploadFilesTask behind a blocking spinner, and
 * its String result goes to downloadResponse, where an empty string means success. The setup reads
 * _currConnectionSettings directly, so the activity needs the CONNECTION_SETTINGS_VALUES extra.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.AsyncInterfaces;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.ServerFileDownloader;

public class SettingsDatabaseOperations extends AppCompatActivity
{
    /**
     * Set passed in through the CONNECTION_SETTINGS_VALUES extra. Its service name, user name,
     * password flag and id feed every path and file name built below.
     */
    ConnectionSettingsValues _currConnectionSettings;

    WebService webService;
    /**
     * Completion callback for uploads. It closes the spinner, then shows either a success note or
     * the failure text it received.
     */
    AsyncInterfaces.AsyncResponseBoolean downloadResponse;

    @BindView(R.id.settings_connection_ssi_database_upload_to_server_path)
    SettingsInputItem siiServerPath;

    @BindView(R.id.settings_connection_ssi_database_upload_to_server)
    SettingsSelectionItem siiUploadToServer;

    @BindView(R.id.settings_connection_ssi_database_download_from_server)
    SettingsSelectionItem siiDownloadFromServer;

    private ProgressDialog pbUdbWorking;

    private Activity mActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = CommonFunctions.wrapContextWithLanguage(newBase);
        // The context is wrapped before super.attachBaseContext because a ContextWrapper accepts
        // its base context only once.
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_operations);
        // Binding must come after setContentView, because the three items are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        mActivity = this;
        webService = new WebService(this);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Bundle bundleValues = getIntent().getExtras();
        if (bundleValues != null)
        {
            _currConnectionSettings = (ConnectionSettingsValues) bundleValues.getSerializable("CONNECTION_SETTINGS_VALUES");
        }

        String connectionString = "";
        if(connectionString.isEmpty() && _currConnectionSettings != null)
        {
            // The "//" collapse is applied only to path plus name, so a double slash in the domain
            // is left alone. Example: domain d, path p/ and name ws give p//ws, which becomes
            // p/ws, for a result of d/p/ws.
            connectionString = _currConnectionSettings.get_webServiceDomain() + "/" + (_currConnectionSettings.get_webServicePath() + "/" + _currConnectionSettings.get_webServiceName()).replace("//", "/");
            CommonFunctions.PreferencesPutString(this, "remote_operations_connection_string", connectionString);
            siiServerPath.setValue(connectionString);
        }
        siiServerPath.setValue(connectionString);
        siiServerPath.setRunnableMethod(() -> {
            // Rebuilds the download URL from the path now entered and stores that path in
            // preferences. Example: path d/p/ws, name ws, password access for user u and id 3 give
            // d/p/transfer/u/<package>/MOBOS3.db. Every occurrence of the service name is removed,
            // not just the last one.
            siiDownloadFromServer.setValue(siiServerPath.getValue().replace(_currConnectionSettings.get_webServiceName(), "") + "transfer/" + (_currConnectionSettings.is_accessWithPassword() ? _currConnectionSettings.get_userName() + "/" : "") + mActivity.getPackageName() + '/' + "MOBOS" + _currConnectionSettings.get_settingId() + ".db");
            CommonFunctions.PreferencesPutString(this, "remote_operations_connection_string", siiServerPath.getValue());
        });

        downloadResponse = output -> {
            pbUdbWorking.dismiss();
            // An empty result is the success signal; any other text is shown as the error.
            if (output.isEmpty())
            {
                CommonFunctions.ShowAlertDialogWithMessage(mActivity,IFC.SOUND_TYPES.NOTIFICATION,R.string.remote_operations_download_success);
            }
            else
            {
                CommonFunctions.ShowAlertDialogWithMessage(mActivity,IFC.SOUND_TYPES.WARNING,R.string.remote_operations_download_failed, output);
            }
        };


        pbUdbWorking = new ProgressDialog(this);
        pbUdbWorking.setMessage(getString(R.string.waiting_for_server_message));
        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside touches can't close the spinner, so it stays up until downloadResponse
        // dismisses it.
        pbUdbWorking.setCancelable(false);
        pbUdbWorking.setCanceledOnTouchOutside(false);
        // The upload file name is MOBOS plus the set id plus .db, so id 3 gives MOBOS3.db. The
        // download step reuses this value as the local file name.
        siiUploadToServer.setValue("MOBOS" + _currConnectionSettings.get_settingId() + ".db");
        siiUploadToServer.setRunnableMethod(() ->
        {
            // Ask for confirmation before uploading
            CommonFunctions.ShowAlertDialogWithResult(this, getString(R.string.alert_dialog_database_upload_message), getString(R.string.alert_dialog_database_upload_title),
                    () -> {
                        pbUdbWorking.show();
                        UploadFilesTask task = new UploadFilesTask(siiUploadToServer.getValue(), siiServerPath.getValue());
                        // The delegate must be set before execute, because onPostExecute calls it
                        // without a check.
                        task.delegate = downloadResponse;
                        task.execute();
                    },
                    () -> {
                        //Cancel pressed - do nothing
                    });
        });


        //download
        siiDownloadFromServer.setValue(siiServerPath.getValue().replace(_currConnectionSettings.get_webServiceName(), "") + "transfer/" + (_currConnectionSettings.is_accessWithPassword() ? _currConnectionSettings.get_userName() + "/" : "") + mActivity.getPackageName() + '/' + "MOBOS" + _currConnectionSettings.get_settingId() + ".db");
        siiDownloadFromServer.setRunnableMethod(() ->
        {
            // Ask for confirmation before downloading
            CommonFunctions.ShowAlertDialogWithResult(this, getString(R.string.alert_dialog_database_download_message), getString(R.string.alert_dialog_database_download_title),
                    () -> {
                        // The local target is <external
                        // storage>/Android/data/<package>/databases/<upload file name>, so the
                        // downloaded file keeps the uploaded file's name.
                        String fileName = Environment.getExternalStorageDirectory() + "/Android/data/" + (mActivity.getPackageName() + "/databases/" + siiUploadToServer.getValue());
                        ServerFileDownloader serverFileDownloader = new ServerFileDownloader(mActivity,fileName,"",false);
                        // Unlike an upload, a download shows no spinner here and its result does
                        // not pass through downloadResponse.
                        serverFileDownloader.execute(siiDownloadFromServer.getValue());
                    },
                    () -> {
                        //Cancel pressed - do nothing
                    });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
        ASYNCTASK for sending files to server
     */
    private class UploadFilesTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Receives the service's result string on the UI thread; it stays null unless the caller
         * assigns it.
         */
        public AsyncInterfaces.AsyncResponseBoolean delegate = null;

        String _fileName;
        String _filePath;

        public UploadFilesTask(String fileName, String filePath)
        {
            _fileName = fileName;
            _filePath = filePath;
        }

        @Override
        protected String doInBackground(Void... urls)
        {
            // Runs off the UI thread and sends the file name with the activity's current settings
            // set. The returned string goes unchanged to onPostExecute.
            return webService.SendFileToWebServiceInChunks(_fileName, _currConnectionSettings);
        }

        @Override
        protected void onPostExecute(String result) {
            delegate.taskFinished(result);
        }
    }

    /*
            INTERFACES
        */
    public interface AsyncResponse
    {
        void downloadComplete(boolean output);
    }
}
