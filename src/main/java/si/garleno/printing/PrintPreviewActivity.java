/*
 * Shows print HTML in a WebView preview and can send that view to the system print service. The
 * activity sets up a custom toolbar and hosts one retained PlaceholderFragment, which publishes
 * its WebView and ProgressBar through the activity's static fields. When the activity is started
 * with extras and print JSON is stored under PRINT_JSON, the fragment parses the parameters, loads
 * a missing template from the database, sets PreparePrintingHtml's static fields and runs
 * LoadPrintData. That task builds the HTML off the main thread, then loads it with the charset it
 * declares and applies the zoom stored by the two-step savePreferences. The print menu item prints
 * whatever the WebView currently holds.
 */
package si.garleno.printing;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

	public class PrintPreviewActivity extends AppCompatActivity {
	/**
	 * Static and shared: set to false when stored print JSON is processed and to true when there
	 * are no intent extras, and read by the fragment's menu handler.
	 */
	private static boolean OPENED_WITHIN_THIS_PROGRAM;
	/**
	 * The base context exactly as passed in, before language wrapping; createWebPrintJob gets the
	 * PrintManager from it.
	 */
	private Context originalContext;
    /**
     * Static so that the activity's print action and the fragment share the view the fragment
     * inflates; it is reassigned each time the fragment's view is created.
     */
    static WebView PRINT_PREVIEW_WEB_VIEW;
		static ProgressBar PRINT_PREVIEW_PROGRESS_BAR;
	private final String PREFERENCE_WEBVIEW_ZOOM = "";
	private final String PACKAGE_NAME = "";
	static RelativeLayout RL;
	PrinterSettingsController PSC= new PrinterSettingsController();
	@Override
	protected void attachBaseContext(Context base) {
        originalContext=base;
		// Wrapping must happen before super.attachBaseContext, which installs the context the
		// activity resolves resources through.
		base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_preview);
		
		// Added only on first creation; on recreation the fragment manager restores the retained
		// fragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment())
					.commit();
		}
			GarlenoToolbar mTopToolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);

			// The toolbar must be installed as the support action bar before getSupportActionBar
			// can return it below.
			setSupportActionBar(mTopToolbar);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// The default title is hidden because the fragment writes its own through the
				// toolbar's setTitle, using the toolbar_title TextView.
				mTopToolbar.inflateMenu(R.menu.print_preview);
				(getSupportActionBar()).setDisplayShowTitleEnabled(false);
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
			case R.id.action_settings_save_zoom:
				// Left to the fragment, which saves the zoom.
				return super.onOptionsItemSelected(item);

			// Prints the static preview WebView, so the output contains the document only after
			// the preview has loaded.
			case R.id.action_print_wifi_direct:
				createWebPrintJob(PRINT_PREVIEW_WEB_VIEW);
				return true;

			// Any other item, including up navigation, closes the activity.
			default:
				finish();
				return true;
		}
	}

	/**
	 * Creates a print adapter from the WebView's current content and queues a job with default
	 * attributes, which leaves the choice of printer and paper to the system print dialog.
	 */
	private void createWebPrintJob(WebView webView) {

		//  Get a PrintManager instance
		PrintManager printManager = (PrintManager) this.originalContext
				.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		String jobName = getString(R.string.app_name) + " Document";
		PrintJob printJob = printManager.print(jobName, printAdapter,
				new PrintAttributes.Builder().build());

		// Read right after print returns, so it reports the job's state at creation, not its
		// outcome.
		Log.e("TAG", "Result:" + printJob.isFailed());
	}

	/**
	 * Retained fragment that builds and shows the preview. Its zoom fields are static and shared
	 * by all instances.
	 */
	public static class PlaceholderFragment extends Fragment {
		PrintParams PRINT_PARAMS;
		String sPrintParams;
		Gson gson;
		final PreparePrintingHtml PPH = new PreparePrintingHtml();
		String encoding;
		String template;


		private float NEW_SCALE = 1;
		private static float OLD_SCALE = 1;
		private static boolean SAVE_ZOOM_PRESSED = false;
		private static boolean SAVE_ZOOM = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			// Lets the activity pass the save zoom item on to onOptionsItemSelected here.
			setHasOptionsMenu(true);
			if (getActivity()!= null) {
				androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionBar != null) {
					GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
					TextView tvMy = (TextView) getActivity().findViewById(R.id.toolbar_title);
					toolbar.setTitle(tvMy, "Printing");
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_print_preview, container, false);
			// Published through the activity's static fields so that createWebPrintJob,
			// savePreferences and LoadPrintData reach the current views.
			PRINT_PREVIEW_WEB_VIEW = (WebView) rootView.findViewById(R.id.printPreviewWebView);
			PRINT_PREVIEW_PROGRESS_BAR = (ProgressBar) rootView.findViewById(R.id.printPreview_progressBar);
			return rootView;
		}

		//v trenutku, ko zaznamo view.......
		@Override
		public void onViewCreated (View v, Bundle savedInstanceState){
			super.onViewCreated(v,savedInstanceState);
			// Constructed for its constructor's effect with the application context; the object
			// itself is dropped.
			new PreparePrintingHtml(getActivity().getApplicationContext());
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null){
				// Preview data is prepared only when extras exist and print JSON is stored. With
				// extras but no JSON the WebView stays empty and the flag keeps its last value.
				String hasPrintParams=CommonFunctions.PreferencesGetString(getActivity(), "PRINT_JSON",null);
				String EkotronDokoDokument="";
				try {
					EkotronDokoDokument = extras.getString("ESOTRON_DOKO");
				}catch (Exception ex){
					CommonFunctions.crashlyticsLog(ex, "onViewCreated");
				}
				if(hasPrintParams!=null) {
					try {
						OPENED_WITHIN_THIS_PROGRAM = false;
						// Filled only when null, so the retained instance reuses the JSON it read
						// first.
						if (sPrintParams == null) {
							sPrintParams = CommonFunctions.PreferencesGetString(getActivity(), "PRINT_JSON", null);
						}
						if (gson == null) {
							gson = new Gson();
						}
						PreparePrintingHtml.PRINT_PARAMS = gson.fromJson(sPrintParams, PrintParams.class);
						if (PRINT_PARAMS == null) {
							PRINT_PARAMS = gson.fromJson(sPrintParams, PrintParams.class);
						}
							// A template given only by id (0 or more, with no content) is read
							// from the database, and its content goes into the fragment's
							// PRINT_PARAMS, the object later passed to preparePrint; for example,
							// id 3 with a null template loads template 3. A negative id skips the
							// lookup, and the static copy parsed above does not receive the
							// content.
							if (PRINT_PARAMS != null) {
								if (PRINT_PARAMS.get_printTemplate() == null  && PRINT_PARAMS.get_printTemplateId() >=0) {
									// load the template content from the database by its id
									DbComm db = new DbComm(getActivity().getApplicationContext());
									PrintTemplates printTemplate=db.getPrintTemplateById(PRINT_PARAMS.get_printTemplateId());
									PRINT_PARAMS.set_printTemplate(printTemplate.get_contentString());
								}
							}
						// Without a document string, DOKO keeps any value left from a previous
						// run, since it is static.
						if (EkotronDokoDokument != null && !EkotronDokoDokument.equals("")) {
							PreparePrintingHtml.DOKO = gson.fromJson(EkotronDokoDokument, EsotronDocument.class);
						}

						// Set before the background task starts; nothing here clears it
						// afterwards.
						PreparePrintingHtml.previewOnly = true;

						// Shown until onPostExecute hides it. Any exception in this block,
						// including one from the database lookup, hides it at once and is logged,
						// leaving no preview.
						PRINT_PREVIEW_PROGRESS_BAR.setVisibility(View.VISIBLE);
						LoadPrintData asyncLoadPrintData = new LoadPrintData();
						// AsyncTask runs doInBackground off the main thread and onPostExecute back
						// on it, where the WebView may be touched.
						asyncLoadPrintData.execute();
					} catch (Exception ex) {
						PRINT_PREVIEW_PROGRESS_BAR.setVisibility(View.GONE);
						CommonFunctions.crashlyticsLog(ex, "onViewCreated");
					}
				}
			}else {
				OPENED_WITHIN_THIS_PROGRAM = true;
			}
		}

		
		/**
		 * Reached for the save item because the activity passes that item on through super. When
		 * opened with stored print data, save starts savePreferences and other items close the
		 * activity; otherwise save is consumed and other items get default handling.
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
			// Two calls make one save. The first nudges the preview in and out so that
			// onScaleChanged fires, and arms the flags. The client then records oldScale and calls
			// back here, and this second call stores the scale and disarms the flags.
			String packageName = getActivity().getPackageName();
			try {
				SharedPreferences prefs = getActivity().getSharedPreferences(packageName, 0);
				if (!SAVE_ZOOM) {
					PrintPreviewActivity.PRINT_PREVIEW_WEB_VIEW.zoomIn();
					PrintPreviewActivity.PRINT_PREVIEW_WEB_VIEW.zoomOut();
					SAVE_ZOOM = true;
					SAVE_ZOOM_PRESSED = true;
				} else {
					// For example, a preview at 1.5 before the nudge stores 1.5, which
					// getPreferences later applies as 150.
					prefs.edit().putFloat(packageName+".WebViewZoom", OLD_SCALE).commit();
					SAVE_ZOOM = false;
					SAVE_ZOOM_PRESSED = false;
				}
			} catch (Exception e) {
				Toast.makeText(getActivity().getApplicationContext(), "Napaka: " + e.toString(), Toast.LENGTH_LONG).show();
			}
			
		}

		/**
		 * Reads the saved scale, defaulting to 1 when none is stored, and applies it as a
		 * percentage: 1.5 becomes setInitialScale(150) and 1 becomes 100. On an exception a toast
		 * is shown and the value computed so far is returned.
		 */
		private float getPreferences() {
			float webViewScale = 1;
			String packageName = getActivity().getApplicationContext().getPackageName();
			try {
				SharedPreferences prefs = getActivity().getSharedPreferences(packageName, 0);
				webViewScale = prefs.getFloat(packageName+".WebViewZoom", 1);
				webViewScale = webViewScale * 100;
				PRINT_PREVIEW_WEB_VIEW.setInitialScale((int) webViewScale);
			} catch (Exception e) {
				Toast.makeText(getActivity().getApplicationContext(), "Napaka: " + e.toString(), Toast.LENGTH_LONG).show();
			}
			return webViewScale;
		}
		
		private class webViewClient extends WebViewClient {
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				// Only an armed save records the scale, so zooming by the user alone stores
				// nothing.
				if (SAVE_ZOOM_PRESSED) {
					OLD_SCALE = oldScale;
					NEW_SCALE = newScale;
					savePreferences();
				}
			}

		}
		/**
		 * Builds the HTML once per fragment instance: template caches the result, so if the
		 * retained fragment runs the task again, preparePrint is skipped.
		 */
		private class LoadPrintData extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				if (template == null) {
					// Runs off the main thread; preparePrint gets the fragment's PRINT_PARAMS, the
					// copy that may hold a template loaded from the database.
					template = PPH.preparePrint(PRINT_PARAMS);
				}
				return template;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onPostExecute(String result) {
				// Skipped if the fragment was detached while the HTML was being built, since the
				// view and preference work below needs the activity.
				if (getActivity() != null){

					if (encoding == null) {
						encoding = PreparePrintingHtml.findHtmlEncoding(template);
					}
					// Installed before loading so that a later armed zoom save is seen by this
					// client.
					PRINT_PREVIEW_WEB_VIEW.setWebViewClient(new webViewClient());
					// An empty encoding falls back to text/html in UTF-8. The base URL lets
					// relative references resolve against the app's drawable resources.
					if (encoding.equals("")) {
						PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, "text/html", "utf-8", null);
					} else {
						try {
							// Expects a MIME type and a name=value charset separated by a
							// semicolon: "text/html;charset=UTF-8" gives the MIME type text/html
							// and the charset UTF-8. A value missing either part throws on the
							// array index and falls back to UTF-8.
							String[] encodingSplit = encoding.split(";");
							String[] encodingSplitCharSet = encodingSplit[1].split("=");
							PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, encodingSplit[0], encodingSplitCharSet[1], null);
						} catch (Exception ex) {
							PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, "text/html", "utf-8", null);
							CommonFunctions.crashlyticsLog(ex, "LoadPrintData-onPostExecute");
						}
					}
					// Zoom controls, overview mode and a wide viewport let the user pinch-zoom a
					// page that starts fitted to the screen width; getPreferences then applies the
					// saved scale.
					WebSettings settings = PRINT_PREVIEW_WEB_VIEW.getSettings();
					settings.setBuiltInZoomControls(true);
					settings.setLoadWithOverviewMode(true);
					settings.setUseWideViewPort(true);
					getPreferences();
					PRINT_PREVIEW_PROGRESS_BAR.setVisibility(View.GONE);
				}
			}
		}
	}
	
	

}
