/*
 * Turns print parameters stored as JSON in preferences, plus an optional document passed in the
 * launching intent, into printable HTML and hands it back to the caller as an activity result,
 * then closes. The activity hosts one retained PlaceholderFragment, and its onCreateView does all
 * the work. It parses the JSON with Gson, puts the parameters and the document into
 * PreparePrintingHtml's static fields, calls preparePrint, and finishes with RESULT_OK, or with
 * RESULT_CANCELED on any exception. When started without extras it only sets
 * OPENED_WITHIN_THIS_PROGRAM. A two-step zoom save stores the preview scale in a preferences file
 * named after the package.
 */
package si.garleno.printing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import si.garleno.R;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.PrintParams;
import si.garleno.supportclasses.CommonFunctions;

public class PrepareDataForPrinting extends Activity {
    /**
     * Static, so it is shared by every instance and outlives the activity. It is set to true when
     * the fragment sees no intent extras and to false once stored print JSON is being processed,
     * and the fragment's menu handler reads it.
     */
    private static boolean OPENED_WITHIN_THIS_PROGRAM;
    static WebView PRINT_PREVIEW_WEB_VIEW;
    private final String PREFERENCE_WEBVIEW_ZOOM = "";
    private final String PACKAGE_NAME = "";
    static RelativeLayout RL;
    PrinterSettingsController PSC= new PrinterSettingsController();
    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context must be swapped in before super.attachBaseContext, since
        // that call installs the base context the activity resolves resources through.
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        PrinterSettingsController.setContext(getApplicationContext());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.print_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Saving zoom is consumed here without further action; every other item closes the
            // activity.
            case R.id.action_settings_save_zoom:
                return true;
            default:
                finish();
                return true;
        }
    }

    /**
     * Retained fragment that performs the conversion as soon as its view is created. Its zoom
     * fields are static, so the two-step save state is shared across instances.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * PRINT_PARAMS, printParams and the static PreparePrintingHtml.PRINT_PARAMS are each
         * parsed separately from the same JSON; only the static one is passed to preparePrint.
         */
        PrintParams PRINT_PARAMS;
        String sPrintParams;
        Gson gson;
        final PreparePrintingHtml PPH = new PreparePrintingHtml();
        PrintParams printParams;
        String encoding;
        String template;

        /**
         * Holds the HTML returned by preparePrint, which is also placed in the result intent.
         */
        public String printedHtml = "";

        private float NEW_SCALE = 1;
        /**
         * OLD_SCALE is the scale captured before a zoom change and is the value written by the
         * second step of savePreferences; 1 means unscaled.
         */
        private static float OLD_SCALE = 1;
        /**
         * SAVE_ZOOM marks that the first step of savePreferences has run; SAVE_ZOOM_PRESSED tells
         * the WebView client to capture the next scale change.
         */
        private static boolean SAVE_ZOOM_PRESSED = false;
        private static boolean SAVE_ZOOM = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes, so fields that are filled only when null keep
            // their values when the activity is recreated.
            setRetainInstance(true);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_print_preview, container, false);
            // Constructed only for what its constructor does with the application context; the
            // object is not kept.
            new PreparePrintingHtml(getActivity().getApplicationContext());
            Bundle extras = getActivity().getIntent().getExtras();
            // Without extras there is no data to print, so only the flag is set and no result is
            // returned.
            if (extras != null){
                // Preparation runs only if JSON is stored under PRINT_JSON. With extras but no
                // stored JSON nothing happens, and the flag keeps its previous value.
                String hasPrintParams=CommonFunctions.PreferencesGetString(getActivity(), "PRINT_JSON",null);
                String EkotronDokoDokument="";
                // getString returns null for a missing key, and the later check treats null like
                // an empty string.
                try {
                    EkotronDokoDokument = extras.getString("ESOTRON_DOKO");
                }catch (Exception e){
                }
                if(hasPrintParams!=null) {
                    try {
                        OPENED_WITHIN_THIS_PROGRAM = false;
                        if (sPrintParams == null) {
                            sPrintParams = CommonFunctions.PreferencesGetString(getActivity(), "PRINT_JSON", null);
                        }
                        if (gson == null) {
                            gson = new Gson();
                        }
                        if (printParams == null) {
                            printParams = gson.fromJson(sPrintParams, PrintParams.class);
                        }
                        PreparePrintingHtml.PRINT_PARAMS = gson.fromJson(sPrintParams, PrintParams.class);
                        if (PRINT_PARAMS == null) {
                            PRINT_PARAMS = gson.fromJson(sPrintParams, PrintParams.class);
                        }
                        // Without a document string, PreparePrintingHtml.DOKO is left as it was,
                        // so a static value from an earlier run can still be in place.
                        if (EkotronDokoDokument != null && !EkotronDokoDokument.equals("")) {
                            PreparePrintingHtml.DOKO = gson.fromJson(EkotronDokoDokument, EsotronDocument.class);
                        }

                        // Runs on the main thread inside onCreateView, so view creation waits
                        // until the HTML is ready.
                        printedHtml = PPH.preparePrint(PreparePrintingHtml.PRINT_PARAMS);
                        Intent intent = new Intent();
                        // Writes sPrintParams back under PRINT_JSON before the result is returned.
                        CommonFunctions.PreferencesPutString(getActivity(), "PRINT_JSON", sPrintParams);
                        // The caller receives the HTML as PRINTEDDOCUMENT, together with
                        // PRINTPREPAREDATA set to true and RESULT_OK.
                        intent.putExtra("PRINTEDDOCUMENT", printedHtml);
                        intent.putExtra("PRINTPREPAREDATA", true);
                        getActivity().setResult(RESULT_OK, intent);
                        getActivity().finish();
                    } catch (Exception e) {
                        // A failure is logged, and the activity finishes with a cancelled result.
                        Log.e("onCreateView()", "NAPAKA: " + e.toString());
                        getActivity().setResult(RESULT_CANCELED);
                        getActivity().finish();
                    }
                }
            }else {
                OPENED_WITHIN_THIS_PROGRAM = true;
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
        }


        /**
         * Used only when a menu event reaches the fragment. When opened with stored print data,
         * the save item starts the zoom save and any other item closes the activity. Otherwise the
         * save item is consumed and the rest go to default handling.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            if (!OPENED_WITHIN_THIS_PROGRAM) {
                switch (item.getItemId()) {
                    case R.id.action_settings_save_zoom:
                        savePreferences();
                        return true;
                    default:
                        getActivity().finish();
                        return true;
                }
            } else {
                if (item.getItemId() == R.id.action_settings_save_zoom) {
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
        }

        //shrani PREFERENCE V SHRANJENIH PREFERENCAH APLIKACIJE IN NE DEFAULT //
        private void savePreferences() {
            // Two calls make one save. The first call nudges the shared preview WebView in and
            // back out so that onScaleChanged fires, and arms both flags. The client then captures
            // oldScale, the scale before the nudge, and calls back here. This second call stores
            // that scale as packageName + ".WebViewZoom" in the private preferences file named
            // after the package (mode 0) and disarms the flags, so later scale changes are
            // ignored.
            String packageName = getActivity().getPackageName();
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(packageName, 0);
                if (!SAVE_ZOOM) {
                    PrepareDataForPrinting.PRINT_PREVIEW_WEB_VIEW.zoomIn();
                    PrepareDataForPrinting.PRINT_PREVIEW_WEB_VIEW.zoomOut();
                    SAVE_ZOOM = true;
                    SAVE_ZOOM_PRESSED = true;
                } else {
                    // commit writes synchronously; for example, a preview at scale 1.5 before the
                    // nudge stores 1.5.
                    prefs.edit().putFloat(packageName + ".WebViewZoom", OLD_SCALE).commit();
                    SAVE_ZOOM = false;
                    SAVE_ZOOM_PRESSED = false;
                }
            } catch (Exception e) {
                // Any failure is shown as a toast instead of being thrown, and the flags stay as
                // they were if it happens before they are set.
                Toast.makeText(getActivity().getApplicationContext(), "Napaka: " + e.toString(), Toast.LENGTH_LONG).show();
            }

        }


        private class webViewClient extends WebViewClient {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Acts only while a save is armed, so ordinary zooming by the user stores nothing.
                if (SAVE_ZOOM_PRESSED) {
                    OLD_SCALE = oldScale;
                    NEW_SCALE = newScale;
                    savePreferences();
                }
            }
        }
    }
}
