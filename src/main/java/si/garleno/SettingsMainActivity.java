/*
 * Main settings menu. Each item opens a settings screen; the User is passed on to the connection
 * list, and the help item opens a support app or its store page. A return from general settings
 * makes the activity reapply the app language and recreate itself. The class also derives a
 * five-digit code: it joins a single-use factor, a function character, the stored terminal index,
 * the user index, the days since the start date in dateStart, and the factor again, hashes the
 * result with MD5, and keeps the first non-zero decimal digits of the hex text.
 */
package si.garleno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import si.garleno.domain.User;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Activity for main settings screen
 */
public class SettingsMainActivity extends AppCompatActivity {

    @BindView(R.id.settings_main_rl_connectivity_settings)
    SettingsSelectionItem ssiServerSettings;
    @BindView(R.id.settings_main_rl_printer_settings)
    SettingsSelectionItem ssiPrinterSettings;
    @BindView(R.id.settings_main_rl_sound_settings)
    SettingsSelectionItem ssiSoundSettings;
    @BindView(R.id.settings_main_rl_general_settings)
    SettingsSelectionItem ssiGeneralSettings;
    @BindView(R.id.settings_main_rl_help_isl)
    SettingsSelectionItem ssiHelp;

    /**
     * Holds this activity for the anonymous listeners, inside which this refers to the listener.
     */
    private Activity _activity;
    /**
     * User from the Intent extra USER. It can be null; then it is forwarded as null and the code
     * uses the caller's userIdx.
     */
    private User _user;

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        ButterKnife.bind(this);
        _activity = this;
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.menu_settings_main);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_settings_main));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        //retrieve values from Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _user = (User) bundle.getSerializable("USER");
        }
        //initialize click listeners
        ssiServerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_activity, SettingsConnectionList.class);
                intent.putExtra("USER", _user);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.CONNECTION_LIST_SETTINGS);
            }
        });
        ssiSoundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_activity, SettingsActivitySound.class);
                startActivity(intent);
            }
        });
        ssiPrinterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_activity, SettingsPrinterActivity.class);
                startActivity(intent);
            }
        });
        ssiGeneralSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_activity, SettingsActivityGeneralUser.class);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GENERAL_SETTINGS);
            }
        });
        ssiHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the installed support app when the package manager has a launch intent for
                // it. Otherwise it tries the store's market link, and falls back to the store web
                // page when no activity handles market links.
                Intent launch = getPackageManager().getLaunchIntentForPackage("com.islonline.isllight.mobile.android");
                if (launch != null) {
                    startActivity(launch);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.islonline.isllight.mobile.android")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.islonline.isllight.mobile.android")));
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {//respond to the action bar's Up/Home button
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //back event
        setResult(RESULT_OK, null);
        // Up in onOptionsItemSelected also comes through here, so both ways out end with RESULT_OK
        // and no data.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs whatever the result code is, so even a cancelled general settings screen
        // reapplies the language and recreates the activity.
        if(requestCode == IFC.ACTIVITY_RESULT.GENERAL_SETTINGS){//user selected new language for the application
            CommonFunctions.setScreenLanguage(this);
            recreate();
        }
    }


    /**
     * Returns the code, or an empty string when anything in the try throws, for example when the
     * terminalIdx preference is not numeric. The terminal index is read from that preference,
     * default -1. userIdx is replaced by the User's index when a User was passed in.
     */
    public String calculateTerminalSettingsPassword(char funkChar, int terminalIdx, int userIdx, int singleUseCodeFactor){
        String retPass = "";
        String terminalIdx_S = "";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        terminalIdx_S = settings.getString("terminalIdx", "-1");
        int terminalIdx1 = Integer.parseInt(terminalIdx_S);
        if(_user != null){
            userIdx = _user.get_userIdx();
        }
        try{
            String dateStart = "01/01/2000";
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            TimeZone tzInAmerica = TimeZone.getTimeZone("UTC");
            format.setTimeZone(tzInAmerica);
            //get current date time with Calendar()
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Today's midnight in UTC. d1 is also parsed as midnight UTC, so the difference is a
            // whole number of days: one day after the start gives 86400000 ms, so diffDays is 1.
            cal.set(java.util.Calendar.HOUR_OF_DAY , 0);
            cal.set(java.util.Calendar.MINUTE, 0);
            cal.set(java.util.Calendar.SECOND, 0);
            cal.set(java.util.Calendar.MILLISECOND, 0);

            Date d2 = cal.getTime();
            Date d1 = format.parse(dateStart);
            String dayValidFrom = "";
            //whole days elapsed since 01/01/2000
            long diffDays = Math.abs(d2.getTime() - d1.getTime()) / 86400000L;

            dayValidFrom = String.valueOf(diffDays);

            // Factor 7, char 'A', terminal 3, user 12 and day 9000 give "7A31290007". The order
            // and the repeated factor are part of the input, so changing either changes every
            // code.
            String inputData = String.valueOf(singleUseCodeFactor) + String.valueOf(funkChar) +  String.valueOf(terminalIdx1)  + String.valueOf(userIdx) + String.valueOf(dayValidFrom)+String.valueOf(singleUseCodeFactor);
            String md5hash = CalculateMD5Hash(inputData);
            int length = 5;
            String finalPassword = ExtractNumber(md5hash,length);

            return finalPassword ;

        }catch (Exception e){
            Log.e("calcTerSettPass", e.getMessage());
            CommonFunctions.crashlyticsLog(e, "calcTerSettPass");
            return retPass;
        }
    }

    /**
     * Builds the hex text of the MD5 digest of the ASCII bytes. If the digest step throws, md5
     * stays empty and the result is "". Any change to this formatting changes every code derived
     * from it.
     */
    public static String CalculateMD5Hash(String original){
        byte[] md5 = {};
        String retString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] originalBytes = original.getBytes("US-ASCII");
            md5 = digest.digest(originalBytes);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try{
            String[] hex = new String[md5.length];
            for (int i = 0; i < md5.length; i++) {
                // toHexString widens the byte to int. So -1 gives "ffffffff", trimmed to "ff"
                // below, while 5 gives just "5", which means the text can be shorter than 32
                // characters.
                hex[i] = Integer.toHexString(md5[i]);
            }
            StringBuilder sb = new StringBuilder();
            for (String string : hex) {
                if(string.startsWith("ffffff")){
                    string = string.replace("ffffff","");
                }
                sb.append(string);
            }

            retString = sb.toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * Walks the text left to right and tests each single character against rex2, so only 1 to 9
     * are kept and zeros and hex letters are dropped; it stops once count digits are kept. For
     * example, "3a0b1c7d2e9f" with count 5 gives "31729".
     */
    public static String ExtractNumber(String original, int count) {
        // if original string has less than count numbers,
        // the available numbers are padded with leading zeros

        String retStr = "";
        String rex1 = "[^0-9]";
        String rex2 = "0*[1-9][0-9]*";
        for (char c : original.toCharArray()){
            if(!String.valueOf(c).matches(rex1) ){
                if(String.valueOf(c).matches(rex2) ){//skip zeros
                    retStr += c;
                    if(retStr.length() == count) break;
                }
            }
        }

        // Fewer digits are left-padded with zeros to a width of five, whatever count is; for
        // example, "12" becomes "00012".
        if(retStr.length()<count){
            retStr = String.format("%05d",Integer.parseInt(retStr));
        }

        return retStr;
    }
}
