/*
 * Shows the connection settings sets that are stored as JSON strings in the preference string set
 * "connection_settings_list" as a list. The user can open a set for editing, create one from the
 * menu, or long-press a set to delete it. getConnectionSettingsList fills the shared
 * _connectionSettingsList from preferences, and refreshConnectionSettingsList sorts it by id and
 * binds it to the ListView through the nested adapter, whose row taps and long-presses call back
 * into the activity. Editing and deleting ask for a password only when the set's database file
 * exists and has a Users table; otherwise they go ahead directly. Edits run in
 * EditConnectionActivity, and an OK result reloads the list, while a deletion rewrites the
 * preference set and refreshes the view.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Screen that lists, opens, creates and deletes connection settings sets, with the helpers for the
 * daily terminal password.
 */
public class SettingsConnectionList extends AppCompatActivity {
    /**
     * Filled by ButterKnife.bind in onCreate, so it is only usable after that call.
     */
    @BindView(R.id.settings_connection_list_lv_connections)
    ListView lvSettings;
    /**
     * Empty-state text, shown by refreshConnectionSettingsList only when the list has no items.
     */
    @BindView(R.id.settings_connection_list_tv_no_connection_message)
    TextView tvNoConnections;

    /**
     * Replaced with a new adapter on each refresh.
     */
    private ArrayAdapter<ConnectionSettingsValues> listAdapter;

    /**
     * Shared working list that the adapter reads and that deletions mutate; it stays null when the
     * preference set is missing, and getSettingsSetId may replace it with a fresh list.
     */
    public List<ConnectionSettingsValues> _connectionSettingsList;

    /**
     * Holds this activity so the anonymous listeners and lambdas can use it as a Context.
     */
    private Activity _activity;

    /**
     * Taken from the "USER" extra; while it is null, calculateTerminalSettingsPassword returns an
     * empty string.
     */
    private User _user;

    @Override
    protected void attachBaseContext(Context base) {
        // The language wrapper must be applied before super.attachBaseContext so that resources
        // resolve in the chosen language.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);

        MultiDex.install(this);

        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_connection_list);

        // Must come after setContentView, because binding looks up the views in the inflated
        // layout.
        ButterKnife.bind(this);
        _activity = this;

        // Set up the toolbar.
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // The toolbar menu, back arrow and custom title are set only when an action bar was
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.menu_settings_connection_list);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_settings_connection_list));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The "USER" extra is expected to hold a serialized User.
            _user = (User) extras.getSerializable("USER");
        }

        // If no preference set exists, the list stays null, the refresh is skipped and the
        // empty-state text is not updated.
        getConnectionSettingsList();

        if (_connectionSettingsList != null) {
            refreshConnectionSettingsList();
        }
    }

    private void onSettingsItemLongClick(ConnectionSettingsValues selectedSettingItem) {
        // A long press plays a warning sound and asks for confirmation before any further check.
        CommonFunctions.playDeviceSound(_activity, IFC.SOUND_TYPES.WARNING);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_list_delete_connection_title))
                .setMessage(String.format(getString(R.string.settings_list_delete_connection_message), selectedSettingItem.get_settingTitle()))

                .setPositiveButton(getString(R.string.settings_list_delete_connection_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DbComm db = new DbComm(_activity);

                        // Looks for unsent documents in the database file named after the set
                        // (settingName + ".db"); if any exist, deletion is blocked and they are
                        // listed instead.
                        List<String> unsButs = db.getAllUnsentHeadsHumanReadable_v2(null, _activity, selectedSettingItem.get_settingName() + ".db");
                        if (unsButs != null && unsButs.size() > 0){
                            showAlertDialogDeleteSettingsSetNotAllowed(unsButs);
                        } else {
                            showAlertDialogPasswordDeleteSettingsSet(selectedSettingItem);
                        }
                    }
                })

                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })

                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void onSettingsItemClick(ConnectionSettingsValues selectedSettingItem) {
        lvSettingsItemsClick(selectedSettingItem);
    }

    /**
     * Linear scan by id; if ids repeat, the last match is removed. Returns false and leaves the
     * preferences untouched when no set has the id.
     */
    private boolean deleteSettingsSet(int settingId) {
        ConnectionSettingsValues foundSet = null;

        for (ConnectionSettingsValues currSettingsSet : _connectionSettingsList) {
            if (currSettingsSet.get_settingId() == settingId) {
                foundSet = currSettingsSet;
            }
        }

        if (foundSet != null) {
            _connectionSettingsList.remove(foundSet);
            // Writes the shortened list back to preferences before redrawing, so a restart sees
            // the deletion.
            CommonFunctions.updateConnectionSettingsListToPreference(this, _connectionSettingsList);

            refreshConnectionSettingsList();

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the editor reloads the list; a cancel keeps the current contents.
        if (requestCode == IFC.ACTIVITY_RESULT.EDIT_CONNECTION && resultCode == RESULT_OK) {
            getConnectionSettingsList();

            if (_connectionSettingsList != null) {
                refreshConnectionSettingsList();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_connection_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_create_settings) {
            // Passing null means a new set: the password gate is skipped and the editor gets the
            // next free id.
            showAlertDialogPasswordConnectionSettings(null, true);
        }

        return super.onOptionsItemSelected(item);
    }

    public void refreshConnectionSettingsList() {
        // Sorts by id in ascending order, because the preference set returns items in no fixed
        // order; ids 3, 1, 2 become 1, 2, 3.
        Collections.sort(_connectionSettingsList, (lhs, rhs) -> {
            int returnValue;
            if (lhs.get_settingId() > rhs.get_settingId()) {
                returnValue = 1;
            } else if (lhs.get_settingId() == rhs.get_settingId()) {
                returnValue = 0;
            } else {
                returnValue = -1;
            }

            return returnValue;
        });

        if (_connectionSettingsList.size() == 0) {
            tvNoConnections.setVisibility(View.VISIBLE);
        } else {
            tvNoConnections.setVisibility(View.GONE);
        }

        // A new adapter over the same list instance, wired to this activity's click and long-click
        // handlers.
        listAdapter = new ConnectionSettingsArrayAdapter(this, _connectionSettingsList, this::onSettingsItemClick, this::onSettingsItemLongClick);
        lvSettings.setAdapter(listAdapter);
        lvSettings.setBackgroundResource(0);
    }

    /**
     * Rebuilds _connectionSettingsList from the JSON strings in the preference set; with no set
     * stored, the list is left as it was.
     */
    public void getConnectionSettingsList() {
        Set<String> connectionSettingsSet;
        Gson gson = new Gson();

        connectionSettingsSet = new CommonFunctions().PreferencesGetStringSet(this, "connection_settings_list", null);

        if (connectionSettingsSet != null) {
            if (_connectionSettingsList != null) {
                // Clearing instead of replacing keeps the list instance that the current adapter
                // already holds.
                _connectionSettingsList.clear();
            } else {
                _connectionSettingsList = new ArrayList<>();
            }

            for (String connectionSettings : connectionSettingsSet) {
                String jsonString;
                gson = new Gson();
                jsonString = connectionSettings;

                // Each string is parsed independently into one ConnectionSettingsValues.
                ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(jsonString, ConnectionSettingsValues.class);

                _connectionSettingsList.add(connectionSettingsFormated);
            }
        }
    }

    public boolean checkIfDatabasePresent(ConnectionSettingsValues selectedSettingsSet) {
        // The expected database path is <external
        // storage>/Android/data/<package>/databases/<settingName>.db.
        String destFile = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/databases/" + selectedSettingsSet.get_settingName() + ".db";

        File dbFile = new File(destFile);

        if (dbFile.exists()) {
            // The file alone is not enough; a Users table must also exist for the set to count as
            // present.
            return new DbComm(this).tableExists("Users");
        }

        return false;
    }

    public void showAlertDialogPasswordConnectionSettings(ConnectionSettingsValues selectedSettingsSet, Boolean isNew) {
        // A password is requested only for an existing set whose database is present; new sets and
        // sets without a database go straight to the editor.
        if (selectedSettingsSet != null && checkIfDatabasePresent(selectedSettingsSet)) {
            final EditText input = new EditText(this);
            final AlertDialog builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.system_settings_password_title))
                    .setMessage(getResources().getString(R.string.system_settings_password_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                        // The input is accepted if its trimmed MD5 matches either stored hash, if
                        // checkIfGodModePassword accepts it, or if it is non-empty and equals
                        // calculateTerminalSettingsPassword('N', -1, -1, 0). Otherwise a sound
                        // plays and an error box appears, and the password dialog is already
                        // closed. The non-empty test stops an empty input from matching an empty
                        // computed password.
                        if (!new CommonFunctions().getMd5(input.getText().toString().trim()).equals("A133C7CE62C93AC47FD55A7171F6AA92") &&
                                !new CommonFunctions().getMd5(input.getText().toString().trim()).equals("B2BA1D1F6E6811BCB083B1D7AE5C1F63") &&
                                !new CommonFunctions().checkIfGodModePassword(input.getText().toString().trim()) &&
                                (input.getText().toString().trim().isEmpty() ||
                                        !input.getText().toString().trim().equals(calculateTerminalSettingsPassword('N', -1, -1, 0)))) {
                            CommonFunctions.playDeviceSound(_activity, IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
                            alert.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.system_settings_password_incorrect_password))
                                    .setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {

                                    })
                                    .show();
                        } else {
                            Intent intent = new Intent(_activity, EditConnectionActivity.class);
                            intent.putExtra("IS_NEW_CONNECTION_SETTINGS", isNew);
                            // For an existing set this is simply its own id.
                            intent.putExtra("SETTINGS_SET_ID", getSettingsSetId(selectedSettingsSet));
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.EDIT_CONNECTION);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, whichButton) -> {
                    }).create();

            // Enter on a hardware keyboard or the IME Done action presses the OK button; returning
            // false keeps the default editor handling.
            input.setOnEditorActionListener((textView, i, keyEvent) -> {
                if ((null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) || (i == EditorInfo.IME_ACTION_DONE)) {
                    builder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            });

            // Masks the typed characters and marks the field as a password for the keyboard.
            input.setTransformationMethod(new PasswordTransformationMethod());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            builder.setView(input);
            builder.show();
            // getWindow is called after show so the window exists; this forces the soft keyboard
            // open for password entry.
            builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            Intent intent = new Intent(_activity, EditConnectionActivity.class);
            intent.putExtra("IS_NEW_CONNECTION_SETTINGS", isNew);
            intent.putExtra("SETTINGS_SET_ID", getSettingsSetId(selectedSettingsSet));
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.EDIT_CONNECTION);
        }
    }

    /**
     * Same password gate as the edit dialog, but on success it deletes the set, and it does not
     * force the keyboard open.
     */
    public void showAlertDialogPasswordDeleteSettingsSet(ConnectionSettingsValues selectedSettingsSet) {
        if (selectedSettingsSet != null && checkIfDatabasePresent(selectedSettingsSet)) {
            final EditText input = new EditText(this);
            final AlertDialog builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.system_settings_password_title))
                    .setMessage(getResources().getString(R.string.system_settings_password_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                        if (!new CommonFunctions().getMd5(input.getText().toString().trim()).equals("A133C7CE62C93AC47FD55A7171F6AA92") &&
                                !new CommonFunctions().getMd5(input.getText().toString().trim()).equals("B2BA1D1F6E6811BCB083B1D7AE5C1F63") &&
                                !new CommonFunctions().checkIfGodModePassword(input.getText().toString().trim()) &&
                                (input.getText().toString().trim().isEmpty() ||
                                        !input.getText().toString().trim().equals(calculateTerminalSettingsPassword('N', -1, -1, 0)))) {
                            CommonFunctions.playDeviceSound(_activity, IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
                            alert.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.system_settings_password_incorrect_password))
                                    .setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {

                                    })
                                    .show();
                        } else {
                            deleteSettingsSet(selectedSettingsSet.get_settingId());
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, whichButton) -> {
                    }).create();

            input.setOnEditorActionListener((textView, i, keyEvent) -> {
                if ((null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) || (i == EditorInfo.IME_ACTION_DONE)) {
                    builder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            });

            input.setTransformationMethod(new PasswordTransformationMethod());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            builder.setView(input);
            builder.show();
        } else {
            // Without a database present, the set is deleted without asking for a password.
            deleteSettingsSet(selectedSettingsSet.get_settingId());
        }
    }

    /**
     * Two-step notice: the first dialog explains why deletion is refused, and its positive button
     * opens a second dialog that lists the unsent documents.
     */
    public void showAlertDialogDeleteSettingsSetNotAllowed(final List<String> unsentDocuments) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                .setTitle(getString(R.string.attention))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .setPositiveButton(getString(R.string.update_db_show_open_documents), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        if (_activity != null) {
                            try {
                                AlertDialog.Builder alertDocuments = new AlertDialog.Builder(_activity);
                                alertDocuments.setTitle(getString(R.string.update_db_unsent_documents));
                                alertDocuments.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });

                                // Each unsent document string becomes one row in the
                                // documents_list layout; tapping a row does nothing.
                                ArrayAdapter<String> arrayUnsent = new ArrayAdapter<>(_activity, R.layout.documents_list, unsentDocuments);
                                alertDocuments.setAdapter(arrayUnsent, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                alertDocuments.show();

                            } catch (Exception exNapaka) {
                                // A failure to build the list dialog is only logged, and the first
                                // dialog is already closed.
                                Log.e(getString(R.string.error), exNapaka.getMessage());
                            }
                        }
                    }
                })
                .setMessage(getString(R.string.system_settings_delete_settings_not_allowed_unsent_documents));

        alertBuilder.show();
    }

    private void lvSettingsItemsClick(ConnectionSettingsValues selectedSettingItem) {
        if (selectedSettingItem != null) {
            showAlertDialogPasswordConnectionSettings(selectedSettingItem, false);
        }
    }

    /**
     * Returns the set's own id, or for a new set the highest stored id plus one; with stored ids
     * 0, 2 and 5 it returns 6, and with none it returns 0.
     */
    private int getSettingsSetId(ConnectionSettingsValues selectedSet) {
        if (selectedSet != null) {
            return selectedSet.get_settingId();
        } else {
            Set<String> set;
            Gson gson = new Gson();

            set = new CommonFunctions().PreferencesGetStringSet(this, "connection_settings_list", null);

            // Replaces the shared list field with a freshly loaded list, so the id is based on
            // what is currently saved.
            _connectionSettingsList = new ArrayList<>();

            if (set != null) {
                for (String connectionSettings : set) {
                    String jsonString;
                    gson = new Gson();
                    jsonString = connectionSettings;

                    ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(jsonString, ConnectionSettingsValues.class);

                    _connectionSettingsList.add(connectionSettingsFormated);
                }
            }

            if (_connectionSettingsList.size() == 0) {
                return 0;
            } else {
                // Starting at -1 means a single stored id of 0 yields 1.
                int maxId = -1;
                for (ConnectionSettingsValues currSet : _connectionSettingsList) {
                    if (currSet.get_settingId() > maxId) {
                        maxId = currSet.get_settingId();
                    }
                }

                return maxId + 1;
            }
        }
    }

    /**
     * Builds a five-digit code from the terminal index, the user index and the day count since
     * 2000-01-01 in UTC, so the code changes once per UTC day. It returns an empty string when
     * _user is null or the computation throws. Only the preference terminalIdx and _user's index
     * are used; the terminalID and userID arguments play no part.
     */
    public String calculateTerminalSettingsPassword(final char funkChar, int terminalID, int userID, final int singleUseCodeFactor) {
        String retPass = "";

        if (_user != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // The default "-1" is used when no terminal index has been saved.
            String terminalIdx_S = pref.getString("terminalIdx", "-1");
            int terminalIdx = Integer.parseInt(terminalIdx_S);
            int userIdx = _user.get_userIdx();

            try {

                String dateStart = "01/01/2000";
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));


                // The calendar is moved to midnight today in UTC so the day count below is a whole
                // number.
                final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Date d2 = cal.getTime();
                Date d1 = format.parse(dateStart);

                long diff = Math.abs(d2.getTime() - d1.getTime());
                // Whole UTC days from 2000-01-01 to today.
                long diffDays = diff / (24 * 60 * 60 * 1000);   //number of days from 01.01.2000

                // Because an int is added to a String, this is string concatenation: with factor
                // 0, char 'N', terminal 3, user 12 and 9000 days, it gives "0N31290000".
                String inputData = singleUseCodeFactor +
                        String.valueOf(funkChar) +
                        String.valueOf(terminalIdx) +
                        String.valueOf(userIdx) +
                        String.valueOf(diffDays) +
                        String.valueOf(singleUseCodeFactor);

                String fullMd5Hash = CalculateMD5Hash(inputData);
                // The MD5 hex text is reduced to its first five nonzero digits.
                String endValue = ExtractNumber(fullMd5Hash, 5);

                return endValue;

            } catch (Exception ex) {
                Log.e("calcTerSettPass", ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return retPass;
    }

    /**
     * MD5 of the ASCII bytes, turned into hex without padding. Integer.toHexString sign-extends
     * negative bytes, so -118 gives "ffffff8a", which is cut to "8a", while 5 gives just "5"; the
     * result therefore varies in length. If the digest fails, the byte array stays empty and "" is
     * returned.
     */
    public static String CalculateMD5Hash(String original) {
        byte[] encodedBytes = new byte[0];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] originalBytes = original.getBytes("US-ASCII");
            encodedBytes = md5.digest(originalBytes);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String retString = "";
        try {
            String[] hexArray = new String[encodedBytes.length];
            for (int i = 0; i < encodedBytes.length; i++)
                hexArray[i] = Integer.toHexString(encodedBytes[i]);

            StringBuilder sb = new StringBuilder();

            for (String partialString : hexArray) {
                sb.append(partialString.replace("ffffff", ""));
            }

            retString = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retString;
    }

    /**
     * Collects digits 1 to 9 from str and stops once NumberOfChars have been gathered; letters are
     * dropped, and '0' fails rex2 because that pattern needs a nonzero digit. For example,
     * "7f0a9e3d21b5" with 5 gives "79321".
     */
    public static String ExtractNumber(final String str, final int NumberOfChars) {
        String retStr = "";
        String rex1 = "[^0-9]", rex2 = "0*[1-9][0-9]*";

        for (char ch : str.toCharArray()) {
            boolean notANumber = String.valueOf(ch).matches(rex1) ? true : false;
            boolean numberInBeetwen = String.valueOf(ch).matches(rex2) ? true : false;

            if (notANumber == false) {
                if (numberInBeetwen == true) {
                    retStr = retStr + ch;
                    if (retStr.length() == NumberOfChars) {
                        break;
                    }
                }
            }
        }

        // A shorter result is zero-padded to five digits, so "123" becomes "00123".
        if(retStr.length() < NumberOfChars){
            retStr = String.format("%05d", Integer.parseInt(retStr));
        }

        return retStr;
    }

    /**
     * Caches the id and title views on a row through setTag, so a recycled row skips those
     * lookups.
     */
    private static class ConnectionSettingsViewHolder {

        private TextView _tvId;
        public TextView get_tvId() { return _tvId; }
        public void set_tvId(TextView value) { _tvId = value; }

        private TextView _tvTitle;

        public TextView get_tvTitle() { return _tvTitle; }
        public void set_tvTitle(TextView _tvTitle) { this._tvTitle = _tvTitle; }

    }

    /**
     * Binds each set to a row of lv_settings_connection_list and forwards taps and long-presses to
     * the two callbacks given at construction.
     */
    private static class ConnectionSettingsArrayAdapter extends ArrayAdapter<ConnectionSettingsValues> {

        private OnItemClickListener mOnClickListener;

        public interface OnItemClickListener {
            void onItemClickListener(ConnectionSettingsValues selectedSettingsItem);
        }

        private OnItemLongClickListener mOnLongClickListener;

        public interface OnItemLongClickListener {
            void onItemLongClickListener(ConnectionSettingsValues selectedSettingsItem);
        }

        private LayoutInflater inflater;

        public ConnectionSettingsArrayAdapter(Context context, List<ConnectionSettingsValues> connectionSettingsList, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            // The text view id tells the base ArrayAdapter which view to use for its default
            // binding; getView overrides that.
            super(context, R.layout.lv_settings_connection_list, R.id.lv_settings_connection_list_tv_id, connectionSettingsList);

            inflater = LayoutInflater.from(context);

            mOnLongClickListener = longClickListener;
            mOnClickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ConnectionSettingsValues connectionSettingsValues = getItem(position);
            TextView tvId;
            TextView tvTitle;
            LinearLayout llRowContainer;

            // Only a brand-new row is inflated and given a holder; a recycled row reads its views
            // back from the tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.lv_settings_connection_list, parent, false);

                tvId = convertView.findViewById(R.id.lv_settings_connection_list_tv_id);
                tvTitle = convertView.findViewById(R.id.lv_settings_connection_list_tv_title);
                llRowContainer = convertView.findViewById(R.id.settings_connection_list_ll_row_container);

                ConnectionSettingsViewHolder connectionSettingsVH = new ConnectionSettingsViewHolder();
                connectionSettingsVH.set_tvId(tvId);
                connectionSettingsVH.set_tvTitle(tvTitle);

                convertView.setTag(connectionSettingsVH);

            } else {
                ConnectionSettingsViewHolder viewHolder = (ConnectionSettingsViewHolder) convertView.getTag();

                tvId = viewHolder.get_tvId();
                tvTitle = viewHolder.get_tvTitle();
                // The row container is not kept in the holder, so it is looked up again on every
                // reuse.
                llRowContainer = convertView.findViewById(R.id.settings_connection_list_ll_row_container);
            }

            // Listeners are set on every bind so a recycled row acts on its current item.
            llRowContainer.setOnLongClickListener(view -> {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onItemLongClickListener(connectionSettingsValues);
                }

                // Returning true consumes the long press, so a tap is not also triggered.
                return true;
            });

            llRowContainer.setOnClickListener(view -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClickListener(connectionSettingsValues);
                }
            });

            if(connectionSettingsValues != null) {
                // The id is shown zero-padded to six digits, so 42 becomes "000042".
                tvId.setText(String.format(Locale.ENGLISH, "%06d", connectionSettingsValues.get_settingId()));
                // A missing title is shown as an empty string, which also clears text left over
                // from a recycled row.
                tvTitle.setText(connectionSettingsValues.get_settingTitle() != null ? connectionSettingsValues.get_settingTitle() : "");
            }

            return convertView;
        }
    }
}
