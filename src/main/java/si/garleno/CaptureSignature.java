/*
 * Collects a signer's name, phone, email and hand-drawn signature for the document head passed in
 * the launching intent, and hands them back to the caller as an activity result. The activity only
 * sets up the toolbar and hosts one fragment that does the work. Fields are prefilled from intent
 * extras, falling back to the customer stored on the head, and choosing a customer contact in the
 * name dialog fills phone and email. Signing returns RESULT_OK with the PNG signature bytes and
 * remembers the entered values for autocomplete; refusing returns an empty signature, and
 * cancelling or going back returns result code 0. Without a head, each button only shows a demo
 * toast and resets the signature and name.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.adapter.AutoTextArrayAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.Head;
import si.garleno.supportclasses.AlertDialogSignatureCapture;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

public class CaptureSignature extends AppCompatActivity {
 	  Head documentHead;

	@Override
	protected void attachBaseContext(Context base) {
		// The language-wrapped context must be built before super.attachBaseContext, because the
		// base context cannot be replaced after it is attached.
		Context newBase = CommonFunctions.wrapContextWithLanguage(base);
		MultiDex.install(this);
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);

		GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
		TextView toolbarTitle = findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The title text is copied into the toolbar's own TextView, and the default title is
			// then hidden so it does not show twice.
			toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy; the tag is what onBackPressed uses to find it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(), "CAPTURE_SIGNATURE")
					.commit();
		}


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
	    	documentHead = (Head) extras.getSerializable("HEAD"); }

		// Keeps the keyboard hidden on entry; text is typed in the input dialogs the fragment
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_capture_signature, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		else if (id == android.R.id.home) {
			// Up navigation goes through onBackPressed so the fragment can set the cancel result
			// before the activity closes.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Lets the fragment return its empty cancel result first; the cast assumes that only a
		// PlaceholderFragment is ever added under this tag.
		PlaceholderFragment signFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CAPTURE_SIGNATURE");
		if(signFragment != null)
			signFragment.cancelSignature();

		super.onBackPressed();
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Not read anywhere in this fragment.
		 */
		public int count = 1;
		
		private MultiInput multiInput;

		private CustomItemInfoView iiCaptureSignature;
		private CustomItemInfoView iiSignName;
		private CustomItemInfoView iiSignTel;
		private CustomItemInfoView iiSignEmail;
		private Head head = null;
		private String contactPerson = "";
		private String contactTel = "";
		private String contactEmail = "";
		/**
		 * Index into customerContacts of the contact picked in the name dialog, parsed from the
		 * selected entry; -1 means the name was typed or no contact is selected.
		 */
		private int choosenContact = -1;
		/**
		 * Taken from the PRINT extra and passed back unchanged only on a successful signature.
		 */
		private boolean printAfterClose = false;
		AlertDialogSignatureCapture alertCaptureSignature;
    	Button mGetSign, mCancel;
    	CustomItemInfoView mWontSign;
 		/**
 		 * PNG bytes of the current signature, either from the drawing dialog or from the signature
 		 * already stored for the head; null means no signature, and the Sign button refuses to
 		 * finish while it is null.
 		 */
 		byte[] mCompressedSignature;
		DbComm db;
		AutoTextArrayAdapter namesAdapter = null;
		AutoTextArrayAdapter telAdapter = null;
		AutoTextArrayAdapter emailAdapter = null;

		// Nastavitev za zapomnI vsa imena ki smo jih vnesli
        Set<String> setNames = new HashSet<>();
        /**
         * Like setNames, these are replaced with the stored sets in onActivityCreated and extended
         * in savePreferences.
         */
        Set<String> setTels = new HashSet<>();
        Set<String> setEmails = new HashSet<>();


		public PlaceholderFragment() {
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Reads every extra here, before onActivityCreated, which needs head and the contact
			// values to prefill the fields.
			View rootView = inflater.inflate(R.layout.fragment_capture_signature, container, false);
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
		    	head = (Head) extras.getSerializable("HEAD");
		    	contactPerson = extras.getString("CONTACT_PERSON");
		    	contactTel = extras.getString("CONTACT_TEL");
		    	contactEmail = extras.getString("CONTACT_EMAIL");
				printAfterClose = extras.getBoolean("PRINT");
			}
			return rootView;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public void onViewCreated(View v,Bundle savedInstanceState) {
			super.onViewCreated(v,savedInstanceState);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			db = new DbComm(getActivity());
			DbCommCustomerContact mDbCommCC = new DbCommCustomerContact(getActivity(),db);

	    	mGetSign = (Button) getActivity().findViewById(R.id.btnCsGetsign);
	    	// Stays disabled until a name is entered or a signature is captured.
	    	mGetSign.setEnabled(false);
	    	mCancel = (Button) getActivity().findViewById(R.id.btnCsCancel);
	    	mWontSign = getActivity().findViewById(R.id.capture_signature_ii_no_sign);
	    	
	    	iiSignName= (CustomItemInfoView) getActivity().findViewById(R.id.capture_signature_ii_name);
	    	iiSignTel= (CustomItemInfoView) getActivity().findViewById(R.id.capture_signature_ii_tel_number);
	    	iiCaptureSignature=getActivity().findViewById(R.id.capture_signature_ii_please_sign);
	    	iiSignEmail = (CustomItemInfoView) getActivity().findViewById(R.id.capture_signature_ii_email);

	    	// Without a head there is no customer, so the list is null and choosing a contact
	    	// never fills phone or email.
	    	final List<CustomerContact> customerContacts = head != null ? mDbCommCC.getCustomerContactList(head.get_customer()) : null;

	    	mGetSign.setOnClickListener(v -> {
				// A true result from captureSignature stops both the sign and the won't-sign paths
				// before any result is set.
				boolean error = captureSignature();
				if (!error) {
					if (head != null) {
						if (mCompressedSignature == null)
							CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.WARNING, R.string.capture_signature_input_mandatory_warning);
						else {
							// Values are saved for autocomplete only on a successful signature,
							// not when refusing or cancelling.
							savePreferences();
							Intent intent = new Intent();
							intent.putExtra("SIGNATURE", mCompressedSignature);
							intent.putExtra("SIGNATURE_NAME_SET",iiSignName.getText());
							// The signer's name is sent both as the name and as the message,
							// whereas the refusal path sends a fixed message.
							intent.putExtra("SIGNATURE_MESSAGE", iiSignName.getText());
							intent.putExtra("SIGNATURE_TEL_SET", iiSignTel.getText());
							intent.putExtra("EMAIL", iiSignEmail.getText());
							intent.putExtra("PRINT", printAfterClose);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();

	
						}
					} else {
						Toast.makeText(getActivity(),
								"DEMO - " + mGetSign.getText().toString(), Toast.LENGTH_SHORT).show();
						mCompressedSignature = null;
						iiSignName.setText("");
					}
				}
			});

	    	mCancel.setOnClickListener(v -> cancelSignature());

			mWontSign.setOnClickListener(v -> CustomerWontSign());
			mWontSign.setOnActionClickedListener(this::CustomerWontSign);

	    	// Sign is enabled only while the name is not empty, so clearing the name disables it
	    	// again even after a signature was drawn.
	    	iiSignName.addTextChangedListener(value -> {
				if (iiSignName.getText().length() > 0) {
					mGetSign.setEnabled(true);
				} else {
					mGetSign.setEnabled(false);
				}
				if(customerContacts != null) {
					String[] name = iiSignName.getText().split(" ");
					int counter = 0;
					// Walks the list with a counter until it reaches choosenContact and copies
					// that contact's phone, and its email only when the AUTOFILL_EMAIL setting is
					// 1; with no contact chosen, both fields are cleared.
					if(choosenContact != -1) {
						for (CustomerContact customer : customerContacts) {
							if (counter == choosenContact) {
								if (customer.get_phone() != null) {
									contactTel = customer.get_phone();
									iiSignTel.setText(contactTel);
								} else iiSignTel.setText("");
								if (customer.get_email() != null && db.getGeneralSetting("AUTOFILL_EMAIL").getIValue() == 1) {
									contactEmail = customer.get_email();
									iiSignEmail.setText(contactEmail);
								}
								else iiSignEmail.setText("");
							}

							counter++;
						}
					}else {
						iiSignTel.setText("");
						iiSignEmail.setText("");
					}
				}

			});

			// Intent extras win over the customer record, and getString returns null for a missing
			// key, which falls through to the customer value; with no extras at all the fields
			// keep their empty defaults.
			if (contactPerson != null) {
				iiSignName.setText(contactPerson);
			} 
			else if (head != null && head.get_customer().get_contactPerson() != null) {
				iiSignName.setText(head.get_customer().get_contactPerson());
			}
	    	
			if (contactTel != null) {
				iiSignTel.setText(contactTel);
			}
			else if (head != null && head.get_customer().get_phone() != null) {
				iiSignTel.setText(head.get_customer().get_phone());
			}

			if (contactEmail != null) {
				iiSignEmail.setText(contactEmail);
			}
			else if (head != null && head.get_customer().get_email() != null) {
				iiSignEmail.setText(head.get_customer().get_email());
			}

			// With AUTOFILL_EMAIL set to 0, the email is cleared whatever was prefilled above.
			if(db.getGeneralSetting("AUTOFILL_EMAIL").getIValue() == 0)
				iiSignEmail.setText("");

			iiSignName.requestFocus();
			SharedPreferences prefs = getActivity().getSharedPreferences("SIGNATURE_NAME_SET", Context.MODE_PRIVATE);
            // Loaded so that savePreferences can add the new name to the stored set; name
            // suggestions come from the customer contacts below.
            setNames = prefs.getStringSet("SIGNATURE_NAME_SET", new HashSet<String>());

			final List<String> contacts = mDbCommCC.ConvertCustomerContactListToSimpleStrings(customerContacts);
			//telephone
			prefs = getActivity().getSharedPreferences("SIGNATURE_TEL_SET", Context.MODE_PRIVATE);
			setTels = prefs.getStringSet("SIGNATURE_TEL_SET", new HashSet<String>());
			// Suggestions are a snapshot of the set taken now, so values saved later appear only
			// the next time the screen opens.
			if(setTels != null)
				telAdapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(setTels));

			//EMAIL
			prefs = getActivity().getSharedPreferences("SIGNATURE_EMAIL_SET", Context.MODE_PRIVATE);
			setEmails = prefs.getStringSet("SIGNATURE_EMAIL_SET", new HashSet<String>());
			if(setEmails != null)
				emailAdapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(setEmails));


			iiSignName.setOnActionClickedListener(() -> iiSignName.setText(""));

			iiSignName.setOnClickListener(v -> {
				// Only one input dialog may be open at a time, since all three fields share the
				// multiInput field.
				if(multiInput == null || !multiInput.isShowing()) {
					String text = "";
					// Opens the dialog empty while the field shows its hint, so the hint text is
					// not edited as a value.
					if(iiSignName.getText() != null && !iiSignName.isHintShown()) {
						text = iiSignName.getText();
					}
					if(contacts != null)
						namesAdapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(contacts));
					multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint), text, namesAdapter, 0, false, true, value -> {
						// Selected entries carry the contact index after the last ";#;" separator
						String[] tempList = value.split(";#;");
						String tempName = "";
						if(tempList.length >= 1) {
							// Joins every part except the last, which is the index; "Ana
							// Novak;#;3" splits into 2 parts and gives the name "Ana Novak" and
							// choosenContact 3, while a typed "Ana" is 1 part, keeps the whole
							// text and sets choosenContact to -1.
							for (int i = 0; i < tempList.length - 1; i++) {
								tempName += tempList[i];
								if(tempList.length > 2 && i < tempList.length - 1)
									tempName += " ";
							}
							if(tempList.length == 1)
								tempName = tempList[0];
						} else tempName = value;
						if(tempList.length > 1)
							choosenContact = Integer.parseInt(tempList[tempList.length - 1]);
						else
							choosenContact = -1;
						// Setting the name fires the text listener above, which uses the
						// choosenContact just set to fill phone and email.
						iiSignName.setText(tempName);
					});
					multiInput.show();
				}
			});

			iiSignTel.setOnActionClickedListener(() -> iiSignTel.setText(""));

			iiSignTel.setOnClickListener(v -> {
				if(multiInput == null || !multiInput.isShowing()) {
					String text = "";
					if(iiSignTel.getText() != null && !iiSignTel.isHintShown()) {
						text = iiSignTel.getText();
					}
					multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_tel_number_hint), text, telAdapter, 1, false, iiSignTel::setText);
					multiInput.show();
				}
			});

			iiSignEmail.setOnActionClickedListener(() -> iiSignEmail.setText(""));

			iiSignEmail.setOnClickListener(v -> {
				if(multiInput == null || !multiInput.isShowing()) {
					String text = "";
					if(iiSignEmail.getText() != null && !iiSignEmail.isHintShown()) {
						text = iiSignEmail.getText();
					}
					multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_email_hint), text, emailAdapter, 1, 500, false, iiSignEmail::setText);
					multiInput.show();
				}
			});


			iiCaptureSignature.setOnClickListener(v -> {
				// The dialog receives the current bytes so it can show an existing signature; its
				// callback stores the new PNG bytes and enables Sign even when the name is empty.
				alertCaptureSignature = new AlertDialogSignatureCapture(getActivity(), head, mCompressedSignature, bytes -> {
					mCompressedSignature = bytes;
					iiCaptureSignature.setText(getString(R.string.capture_signature_signature_captured));
					mGetSign.setEnabled(true);
				});
				alertCaptureSignature.show();
			});
			iiCaptureSignature.setOnActionClickedListener(() -> {
				// Clearing removes the bytes too, so Sign will again warn that a signature is
				// required.
				iiCaptureSignature.setText(null);
				mCompressedSignature = null;
			});


			final Bitmap bmpSignature;
			// Loads a signature already stored for this head, so an existing signature can be
			// returned without redrawing it.
			if (head != null && (bmpSignature = db.getSignatureBitmap(head, getActivity())) != null) {
				final String capturedText = getString(R.string.capture_signature_signature_captured);
				new Thread(new Runnable() {
						@Override
						public void run() {
	                		ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
	                		// PNG compression runs on a background thread to keep the UI
	                		// responsive while the screen opens.
	                		bmpSignature.compress(Bitmap.CompressFormat.PNG, 90, imageStream);
	                		final byte[] bytes = imageStream.toByteArray();
		                	// Views and the signature field are updated through post, which runs
		                	// the block on the UI thread.
		                	iiCaptureSignature.post(() -> {
		                		mCompressedSignature = bytes;
		                		iiCaptureSignature.setText(capturedText);
		                	});
		                }
					}).start();
			}

		}

		private void CustomerWontSign() {
			boolean error = captureSignature();
			if (!error) {
				if (head != null) {
					Intent intent = new Intent();
					// Refusal returns RESULT_OK with an empty byte array and the fixed
					// "signature_refused" message, and, unlike signing, no PRINT extra.
					intent.putExtra("SIGNATURE", new byte[0]);
					intent.putExtra("SIGNATURE_NAME_SET", iiSignName.getText());
					intent.putExtra("SIGNATURE_MESSAGE", "signature_refused");
					intent.putExtra("SIGNATURE_TEL_SET", iiSignTel.getText());
					intent.putExtra("EMAIL", iiSignEmail.getText());		 
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();

				} else {
					Toast.makeText(getActivity(),
							"DEMO - " + mWontSign.getText(), Toast.LENGTH_SHORT)
							.show();
					mCompressedSignature = null;
					iiSignName.setText("");
				}
			}
		}

		/**
		 * Each non-empty field is added to its set and stored with its latest value; clear wipes
		 * only that field's own preference file, which holds just these two keys.
		 */
		public void savePreferences() {					
			//Save added SIGNATURE_NAME to SharedPreferences
			if(!iiSignName.getText().equals("")) {
				setNames.add(iiSignName.getText());
				SharedPreferences prefs = getActivity().getSharedPreferences("SIGNATURE_NAME_SET", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.putStringSet("SIGNATURE_NAME_SET",setNames);
				editor.putString("last_signature_name", iiSignName.getText());
				editor.apply();
			}
			//Save added TEL NUMBER to SharedPreferences
			if(!iiSignTel.getText().equals("")) {
				setTels.add(iiSignTel.getText());
				SharedPreferences prefs = getActivity().getSharedPreferences("SIGNATURE_TEL_SET", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.putStringSet("SIGNATURE_TEL_SET",setTels);
				editor.putString("last_signature_tel", iiSignTel.getText());
				editor.apply();
			}
			//Save added EMAIL to SharedPreferences
			if(!iiSignEmail.getText().equals("")) {
				setEmails.add(iiSignEmail.getText());
				SharedPreferences prefs = getActivity().getSharedPreferences("SIGNATURE_EMAIL_SET", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.putStringSet("SIGNATURE_EMAIL_SET",setEmails);
				editor.putString("last_signature_email", iiSignEmail.getText());
				editor.apply();
			}

		}
		
		/**
		 * Also called from the activity's onBackPressed before it finishes; result code 0 equals
		 * Activity.RESULT_CANCELED, and the extras carry an empty signature and empty strings.
		 */
		private void cancelSignature() {
			Log.v("log_tag", "Panel Canceled");
			if (head != null) {
				Intent intent = new Intent();
				intent.putExtra("SIGNATURE", new byte[0]);
				intent.putExtra("SIGNATURE_NAME_SET", "");
				intent.putExtra("SIGNATURE_MESSAGE", "");
				intent.putExtra("SIGNATURE_TEL_SET", "");
				getActivity().setResult(0, intent);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(),
						"DEMO - " + mCancel.getText().toString(),
						Toast.LENGTH_SHORT).show();
				mCompressedSignature = null;
				iiSignName.setText("");
			}
		}

		
		
		/**
		 * Copies src into a new ARGB_8888 bitmap of the same size drawn with alpha value (0 to
		 * 255), so 255 keeps it opaque and 128 makes it about half transparent.
		 */
		public Bitmap makeTransparent(Bitmap  src, int value) {
            int width =  src.getWidth();
            int height = src.getHeight();
            Bitmap transBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transBitmap);
            // Starts the new bitmap fully transparent, so areas that src does not cover stay
            // see-through.
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            // config paint
            final Paint paint = new Paint();
            paint.setAlpha(value);
            canvas.drawBitmap(src, 0, 0, paint);
            return transBitmap;
        }
		
		@Override
	    public void onDestroy()
	    {
	        Log.w("GetSignature", "onDestory");
	    	super.onDestroy();
	    }


		@Override
		public void onConfigurationChanged(final Configuration newConfig)
		{
		    super.onConfigurationChanged(newConfig);
		    // regenerate dialogs with new configurations
		    if (alertCaptureSignature!=null)
		    {
		    	// The signature dialog is re-laid out only while it is visible, so the drawing
		    	// area matches the new screen size or orientation.
		    	if (alertCaptureSignature.isShowing())
		    		alertCaptureSignature.updateDialogLayout();
		    }
		   
		}
		
		
		
		/**
		 * Validation hook that both the sign and won't-sign paths consult; true shows errorMessage
		 * as a toast and stops them.
		 */
		private boolean captureSignature(){
			boolean error=false;
			String errorMessage="";
	
			if (error){
				Toast toast=Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			
			return error;
		}
	}
}
