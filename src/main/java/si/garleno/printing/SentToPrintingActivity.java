/*
 * Sends a prepared document to a printer, over Wi-Fi when the stored printer info has a non-blank
 * IP and over Bluetooth otherwise, and reports the outcome to the caller through the activity
 * result. The activity hosts one retained fragment. Its onCreateView reads print parameters from
 * the PRINT_JSON preference into PreparePrintingHtml's static fields and starts an
 * AsyncSendToPrinting task. The task sends the copies in the background and posts status text to
 * the UI thread. On success it saves the parameters back and finishes with RESULT_OK and the
 * printed HTML. A Bluetooth enable request uses request code 106, and onActivityResult restarts
 * the task when the user agrees.
 */
package si.garleno.printing;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

import si.garleno.R;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrinterInfo;
import si.garleno.supportclasses.CommonFunctions;

public class SentToPrintingActivity extends Activity {

	PrinterSettingsController PSC = new PrinterSettingsController();
	/**
	 * Static, so it keeps its value across activity instances. It is set true when the activity
	 * starts without extras, and false when extras arrive together with a stored PRINT_JSON. When
	 * extras arrive without PRINT_JSON it keeps its previous value, false by default.
	 */
	private static boolean OPENED_WITHIN_THIS_PROGRAM = false;
	
	/**
	 * The language wrapper has to be applied before super.attachBaseContext so that the activity's
	 * resources come from the wrapped context; MultiDex.install runs only once the base context is
	 * attached.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// lokalizacija
		newBase = CommonFunctions.wrapContextWithLanguage(newBase);
		
		// multidex
		super.attachBaseContext(newBase); 
		MultiDex.install(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The fragment is added only on first creation; after a recreation the retained fragment
		// comes back under the same tag, and adding another would leave two fragments with the tag
		// that onPause looks up.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(), "SEND_TO_PRINTING_ACTIVITY")
					.commit();
		}
		// Passes the application context, which outlives this activity.
		PrinterSettingsController.setContext(getApplicationContext());
	}

	/**
	 * setResult has to come before finish, or the caller does not receive RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	/**
	 * When the activity was started by another program, any menu item cancels and finishes;
	 * otherwise the item id is read but not used, and the default handling applies.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!OPENED_WITHIN_THIS_PROGRAM) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		else {
			item.getItemId();
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The retained fragment outlives this activity, so its dialog is dismissed here rather than
	 * left on the paused window. Nulling it makes the next task's onPreExecute build a fresh one.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentByTag("SEND_TO_PRINTING_ACTIVITY");

		if (fragment!= null){
			if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
				fragment.progressDialog.dismiss();

			fragment.progressDialog = null;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		TextView notificationTextView; // obvestilo o stanju
		TextView sentToDeviceTextView; // prikazuje ime naprave, ki je bila zadnja uspesno povezana
		Button resendButton; // poslji se enkrat v tiskanje
		Button finishButton; // zakljuci
		private static final String TOAST_MSG_DOCUMENT_HAS_BEEN_SENT = "Dokument je bil poslan v tiskanje.";
		private static final String TOAST_MSG_DOCUMENT_HAS_NOT_BEEN_SENT = "Dokument ni bil uspešno poslan v tiskanje.";
		/**
		 * HTML returned by preparePrint; on success it goes back to the caller in the
		 * PRINTEDDOCUMENT extra.
		 */
		public String printedHtml = "";

		ProgressDialog progressDialog;

		/**
		 * Overwritten from the PRINTER_NUMBER_OF_COPIES extra, and a missing key gives 0. Any
		 * value up to 1 sends a single copy, while 3 sends three.
		 */
		private int mNumberOfCopies = 1;

		/**
		 * Builds a non-cancelable spinner without showing it. Because it is never showing,
		 * onPreExecute then replaces it with a dialog created and shown by ProgressDialog.show.
		 */
		private void initProgressDialog() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.sending_to_printing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		/**
		 * Instance copy parsed from PRINT_JSON. Once it is set, a later onCreateView of the
		 * retained fragment computes PRINT_PARAMS_WAS_NULL as false, so a rotation does not print
		 * a second time.
		 */
		PrintParams PRINT_PARAMS;
		boolean PRINT_PARAMS_WAS_NULL = true;
		final PreparePrintingHtml PPH = new PreparePrintingHtml();
		final PrinterConnection PC = new PrinterConnection();

		/**
		 * Raw JSON read from PRINT_JSON; documentSentInPrinting writes it back to the same key.
		 */
		String sPrintParams; // niz parametrov za tiskanje

		protected AsyncSendToPrinting _asyncSendToPrinting;

		public PlaceholderFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// setRetainInstance keeps these fields, including PRINT_PARAMS and the running task,
			// across recreation of the activity.
			super.onCreate(savedInstanceState);
			
			// ohrani fragment ob ponovnem ustvarjanju aktivnosti
			this.setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_share,
					container, false);

			// The constructed instance is not kept; only the constructor call matters here.
			new PreparePrintingHtml(getActivity().getApplicationContext());

			notificationTextView = (TextView) rootView
					.findViewById(R.id.notificationTextView);

			notificationTextView.setText(getString(R.string.empty_string));

			sentToDeviceTextView = (TextView) rootView
					.findViewById(R.id.sentToDeviceTextView);

			sentToDeviceTextView.setText(getString(R.string.empty_string));

			resendButton = ((Button) rootView
					.findViewById(R.id.retrySendToPrintingButton));
			finishButton = ((Button) rootView
					.findViewById(R.id.finishButton));

			resendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// za vsak slucaj te popraznim pred ponovnim klicem funkcije
					notificationTextView.setText("");
					sentToDeviceTextView.setText("");

					// Resending reuses the static parameters already parsed, not the instance
					// copy.
					printButtonClick(PreparePrintingHtml.PRINT_PARAMS, v);
				}
			});

			// nekaj zakljucim ...
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					PlaceholderFragment.this.getActivity().setResult(RESULT_CANCELED, intent);
					PlaceholderFragment.this.getActivity().finish();
				}
			});

			// Computed before parsing, so on first creation it stays true and the parse below
			// still leads to an automatic print.
			PRINT_PARAMS_WAS_NULL = PRINT_PARAMS == null;
			
			Bundle extras = PlaceholderFragment.this.getActivity().getIntent().getExtras();
			if(extras != null) {
				// neki je bilo podano, skoči v tiskanje
				String hasPrintParams = CommonFunctions.PreferencesGetString (getActivity(), "PRINT_JSON", null);
				mNumberOfCopies = extras.getInt("PRINTER_NUMBER_OF_COPIES");
				
				String EsotronDokoDokument = "";
				// Bundle.getString gives null for a missing key instead of throwing; the null is
				// handled by the check at the next if.
				try {
					EsotronDokoDokument = extras.getString("ESOTRON_DOKO");
				}
				catch(Exception e) {
					// ni kljuca, carry on!
				}
				
				// Without a stored PRINT_JSON the extras lead to no parsing, yet the automatic
				// print below still runs with whatever PreparePrintingHtml.PRINT_PARAMS already
				// holds.
				if(hasPrintParams != null) {
					// parametri za tiskanje so podani, skaci v tiskanje
					try {
						OPENED_WITHIN_THIS_PROGRAM = false;
						
						// pokazi gumbek za zakljucek in vrnitev v program iz katerega smo prisli
						finishButton.setVisibility(View.VISIBLE); 
						
						sPrintParams = CommonFunctions.PreferencesGetString(getActivity(), "PRINT_JSON", null);
						Gson gson = new Gson();
						
						PrintParams printParams = gson.fromJson(sPrintParams, PrintParams.class);
						
						// Each fromJson call builds a new object, so the static and instance
						// copies are separate, and the printer-name change below alters only the
						// static one.
						PreparePrintingHtml.PRINT_PARAMS = gson.fromJson (sPrintParams, PrintParams.class);
						PRINT_PARAMS = gson.fromJson (sPrintParams, PrintParams.class);
						
						// Without a non-empty ESOTRON_DOKO extra, the static DOKO keeps its
						// earlier value.
						if(EsotronDokoDokument != null && !EsotronDokoDokument.equals("")) {
							PreparePrintingHtml.DOKO = gson.fromJson (EsotronDokoDokument, EsotronDocument.class);
						}
						
						// nastavi printerName na "", ce je prazen ali "-1"
						if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName().equals("") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName().equals("-1")) {
							PrinterInfo pi = PreparePrintingHtml.PRINT_PARAMS.get_printerInfo();
							pi.set_printerName("");
							PreparePrintingHtml.PRINT_PARAMS.set_printerInfo(pi);
						}
					}
					catch(Exception e) {
						// A malformed JSON or missing printer info is logged and shown, and the
						// automatic print is skipped.
						Log.e("onCreateView()", "NAPAKA: " + e.toString());
						// Clearing the flag is what skips the automatic print at the end of this
						// method.
						PRINT_PARAMS_WAS_NULL = false;
						notificationTextView.setText(getString(R.string.document_was_not_sent_to_printing));
					}
				}
			}
			else {
				// Starting without extras means the activity was opened inside this program, so
				// the button that returns to another program is hidden.
				OPENED_WITHIN_THIS_PROGRAM = true;
				finishButton.setVisibility(View.INVISIBLE); // skrij gumb, ki vodi iz programa
			}
			
			// For example, on first creation with valid JSON this is true and printing starts.
			// After a rotation PRINT_PARAMS is already set and it is false. After a parse failure
			// the catch forced it false.
			if (PRINT_PARAMS_WAS_NULL)
			{
				PreparePrintingHtml.previewOnly = false;

				// kliči tisk ...
				printButtonClick(PreparePrintingHtml.PRINT_PARAMS, rootView);
			}
			return rootView;
		}

		@Override
		public void onResume() {
			// Runs on every resume, including the return from the Bluetooth enable dialog.
			PrinterConnection.BTenabled();

			super.onResume();
		}

		// ----- metoda, ki zažene vse potrebno, da lahko aplikacija komunicira s tiskalnikom ------

		private void printButtonClick(PrintParams printP, View view) {
			// The HTML is prepared on the UI thread. The task is then executed with no integers,
			// so doInBackground takes its single-pass branch.
			printedHtml = PPH.preparePrint(printP);

			_asyncSendToPrinting = new AsyncSendToPrinting(view);
			_asyncSendToPrinting.execute();
		}


		// rezultat zahteve za vklop bluetootha
		@Override
		public void onActivityResult(int requestCodeIn, int resultCodeIn, Intent data) {

			final int requestCode = requestCodeIn, resultCode = resultCodeIn;

			// Request code 106 matches the Bluetooth enable request started in doInBackground.
			if (requestCode == 106) {
				if (resultCode == Activity.RESULT_OK) {
					// onPause usually nulled the dialog while the system dialog was up, so this is
					// often skipped; the new task's onPreExecute then shows its own dialog.
					if (progressDialog != null && !progressDialog.isShowing())
						progressDialog.show();

					// Runs the send again with no integers; the adapter is now enabled, so the
					// Bluetooth branch reaches sendToPrint.
					_asyncSendToPrinting = new AsyncSendToPrinting(getView());
					_asyncSendToPrinting.execute();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					// pregledaj povezave ...
					PrinterConnection.BTenabled();

					sentToDeviceTextView
							.setText(PreferenceManager.getDefaultSharedPreferences(
									getActivity()).getString("paired_devices", ""));

					// status ko nisem povezan
					notificationTextView
							.setText(getString(R.string.document_was_not_sent_to_printing));
				}
			}
		}


		// ------------------------------------------------------------------
		// AsyncTask
		// ------------------------------------------------------------------

		public class AsyncSendToPrinting extends AsyncTask<Integer, Integer, LinkedHashMap<String, String>> {

			ProgressDialog pdSendToPrinting;
			private View contextView;

			public AsyncSendToPrinting(View view) {
				contextView = view;
			}

			@Override
			protected void onPreExecute() {
				// The field dialog is always replaced by a shown one before the background work
				// starts; onPostExecute dismisses it.
				super.onPreExecute();

				// "sending to printing"
				initProgressDialog();
				if (progressDialog != null && !progressDialog.isShowing())
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.sending_to_printing), true);
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				Integer percentCompleted = progress[0] * 2;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				pdSendToPrinting.dismiss();
			}

			/**
			 * Updates the views and finishes the activity, so it must run on the UI thread;
			 * sendToPrint posts each of its calls through runOnUiThread.
			 */
			private void documentSentInPrinting() {
				if (PreferenceManager.getDefaultSharedPreferences(getActivity()) != null)
				{
					sentToDeviceTextView.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
				}


				notificationTextView.setText(getString(R.string.document_sent_to_printing));

				// vrni rezultat za porocanje uspesnosti tiskanja
				Intent intent = new Intent();


				// Stores the parameters back under PRINT_JSON so a later start finds them again.
				CommonFunctions.PreferencesPutString(getActivity(), "PRINT_JSON", sPrintParams);

				// return document also via intent
				intent.putExtra("PRINTEDDOCUMENT", printedHtml);

				getActivity().setResult(Activity.RESULT_OK, intent);

				getActivity().finish();
			}

			@Override
			protected LinkedHashMap<String, String> doInBackground(Integer... params) {
				LinkedHashMap<String, String> result = null;

				PrintParams printParams = PRINT_PARAMS;
				// Without PreparePrintingHtml.PRINT_PARAMS or its printer info nothing is sent.
				// The IP must be non-null here. A non-blank IP selects Wi-Fi printing over Bluetooth.
				if (PreparePrintingHtml.PRINT_PARAMS == null || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo() == null) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notificationTextView.setText(getString(R.string.document_was_not_sent_to_printing));
							}
						});
					}
					return result;
				}
				String printerIp = PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerIp().trim();
				final boolean isPrinterIpEntered = !printerIp.trim().equals("") ? true : false;

				// Taken only when the task is executed with two integers, a request code and a
				// result code; printButtonClick and onActivityResult pass none.
				if (params.length > 1) // params ima dve vrednosti: requestCode in resultCode
				{

					final int requestCode = params[0], resultCode = params[1];
					if (requestCode == 106) {
						if (resultCode == Activity.RESULT_OK) {
							if (PreparePrintingHtml.PRINT_PRN_DATA != null) {
								if (PreparePrintingHtml.PRINT_PRN_DATA.equals("")) {
									// ce je prazen, najprej pripravi podatke za tiskanje
									PreparePrintingHtml.previewOnly = false;
									printedHtml = PPH.preparePrint(PreparePrintingHtml.PRINT_PARAMS);
								}

								// PRINT_PRN_DATA is read again after preparePrint; if it is still
								// empty, nothing is sent and no status is shown.
								if (!PreparePrintingHtml.PRINT_PRN_DATA.equals("")) {
									if (mNumberOfCopies > 1) {
										// # kopij tiskanja
										boolean printSuccessfull = false;

										// On the first failed copy the failure is posted and the
										// method returns, so later copies are not sent.
										for (int i = 0; i < mNumberOfCopies; i++) {
											// poslji v tiskalnik
											if (isPrinterIpEntered) {
												printSuccessfull = PrinterConnection.printViaIp(PreparePrintingHtml.PRINT_PRN_DATA, printerIp);
											} else {
												printSuccessfull = PrinterConnection.print(PreparePrintingHtml.PRINT_PRN_DATA, PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName());
											}

											if (!printSuccessfull) {
												// posodobi da vidimo da ni uspelo
												if (getActivity() != null) {
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															sentToDeviceTextView.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
															notificationTextView.setText(getString(R.string.document_was_not_sent_to_printing_no_connection));
														}
													});
												}
												return result;
											}
										}

									} else { // # kopij tiskanja
										boolean printSuccessfull = false;
										if (isPrinterIpEntered) {
											// tiskaj direktno v wifi tiskalnik
											printSuccessfull = PrinterConnection.printViaIp(PreparePrintingHtml.PRINT_PRN_DATA, printerIp);
										} else {
											// tiskaj v BT tiskalnik
											printSuccessfull = PrinterConnection.print(PreparePrintingHtml.PRINT_PRN_DATA, PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName());
										}

										if (printSuccessfull) {
											documentSentInPrinting();
										} else if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													sentToDeviceTextView.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
													notificationTextView.setText(getString(R.string.document_was_not_sent_to_printing_no_connection));
												}
											});
										}
									}
								}
							}
						} else if (resultCode == Activity.RESULT_CANCELED) {
							// pregledaj povezave ...
							PrinterConnection.BTenabled();

							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// pa še ime na lablu ...
										sentToDeviceTextView
												.setText(PreferenceManager
														.getDefaultSharedPreferences(
																getActivity())
														.getString("paired_devices",
																""));

										// status je, da ni bil dokončan
										notificationTextView
												.setText(getString(R.string.document_was_not_sent_to_printing));
									}
								});
							}
						}
					}
				} else {
					// tiskaj v wifi tiskalnik
					if (isPrinterIpEntered) {
						// Wi-Fi path: no Bluetooth check is needed, and sendToPrint receives the
						// trimmed IP.
						if (PreparePrintingHtml.PRINT_PRN_DATA != null && PreparePrintingHtml.PRINT_PARAMS != null) {
							sendToPrint(printParams, printerIp);
						}
					} else {
						if (PrinterConnection.supportBT()) {
							try {
								// tiskaj v BT tiskalnik
								BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

								// When the fragment is detached or the device has no adapter,
								// nothing is sent and no message is set.
								if (isAdded() && mBluetoothAdapter != null) {
									if (!mBluetoothAdapter.isEnabled()) {
										PrinterConnection.BT_IS_ENABLED = false;

										// zahtevaj vklop bluetootha
										Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
										// The user's answer comes back to onActivityResult with
										// code 106, which starts a new task if Bluetooth was
										// switched on.
										startActivityForResult(enableBtIntent, 106);
									} else if (mBluetoothAdapter.isEnabled()) {
										PrinterConnection.BT_IS_ENABLED = true;

										sendToPrint(printParams, printerIp);
									}
								}
							}
							catch(Exception e) {
								CommonFunctions.crashlyticsLog(e, "LinkedHashMap()");

								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// status je, da ni bil dokončan
											notificationTextView
													.setText(getString(R.string.document_was_not_sent_to_printing_no_connection));
										}
									});
								}
							}
						} else {
							// naprava ne podpira BT !!!
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										notificationTextView
												.setText(getString(R.string.document_was_not_sent_to_printing_no_BT_support));
									}
								});
							}
						}
					}
				}

				return result;
			}

			/**
			 * Sends PRINT_PRN_DATA by IP when printerIp is non-blank, otherwise by Bluetooth to
			 * the stored printer name. Each UI update is posted to the UI thread, and a full
			 * success finishes the activity through documentSentInPrinting.
			 */
			private void sendToPrint(PrintParams printParams, String printerIp) {
				boolean sendToPrinterIp = false;

				if (printerIp != null && !printerIp.trim().equals("")) {
					sendToPrinterIp = true;
				}

				if (PreparePrintingHtml.PRINT_PRN_DATA != null && PreparePrintingHtml.PRINT_PARAMS != null) {
					// Sending needs either an IP or a non-null printer name; without both nothing
					// happens and no status is set.
					if (sendToPrinterIp || (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo() != null && PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName() != null)) {
						if (PreparePrintingHtml.PRINT_PRN_DATA.equals("")) {
							// sem najprej, ce še ni podatkov za tiskanje
							PreparePrintingHtml.previewOnly = false;
							printedHtml = PPH.preparePrint(printParams);
						}

						// Read again after preparePrint; if the data is still empty, no copy is
						// sent and no status is shown.
						if (!PreparePrintingHtml.PRINT_PRN_DATA.equals("")) {

							boolean printSuccessfull = false;

							if (mNumberOfCopies > 1) {
								// For example, with 3 copies and a failure on the second, one copy
								// is printed, the failure is shown and the third is skipped.
								for (int i = 0; i < mNumberOfCopies; i++) {

									// poslji v tiskalnik
									if (sendToPrinterIp) {
										printSuccessfull = PrinterConnection.printViaIp(PreparePrintingHtml.PRINT_PRN_DATA,
												printerIp);
									} else {
										printSuccessfull = PrinterConnection.print(PreparePrintingHtml.PRINT_PRN_DATA,
												PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName());
									}

									// Success is reported once, only after the last copy has gone
									// through.
									if (printSuccessfull && (i + 1) == mNumberOfCopies) {
										// na koncu posodobi aktivnost
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													documentSentInPrinting();
												}
											});
										}
									} else if (!printSuccessfull) {
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// pa še ime na lablu ...
													sentToDeviceTextView
															.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));

													// status je, da ni bil dokončan
													notificationTextView
															.setText(getString(R.string.document_was_not_sent_to_printing_no_connection));
												}
											});
										}
										// Stops at the first failed copy so no further copies are
										// attempted.
										break;
									}
								}
							} else {
								// poslji v tiskalnik
								if (sendToPrinterIp) {
									printSuccessfull = PrinterConnection.printViaIp(PreparePrintingHtml.PRINT_PRN_DATA,
											printerIp);
									if (printSuccessfull) {

										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													documentSentInPrinting();
												}
											});
										}
									}
								} else {
									printSuccessfull = PrinterConnection.print(PreparePrintingHtml.PRINT_PRN_DATA,
											PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerName());
									if (printSuccessfull) {
										// na koncu posodobi aktivnost
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													documentSentInPrinting();
												}
											});
										}
									}
								}

								// Covers a failed single copy on either path with the same
								// no-connection status.
								if (!printSuccessfull) {
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// pa še ime na lablu ...
												sentToDeviceTextView
														.setText(PreferenceManager
																.getDefaultSharedPreferences(
																		getActivity())
																.getString("paired_devices",
																		""));

												// status je, da ni bil dokončan
												notificationTextView
														.setText(getString(R.string.document_was_not_sent_to_printing_no_connection));
											}
										});
									}
								}
							}
						}
					}
				}
			}

			@Override
			protected void onPostExecute(
					LinkedHashMap<String, String> routesMap) {
				super.onPostExecute(routesMap);


				// The activity may already have finished through documentSentInPrinting, so a
				// detached fragment skips the dialog handling.
				if (!isAdded())
					return;

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}
}
