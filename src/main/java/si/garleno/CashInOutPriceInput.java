/*
 * Screen for entering the cash amount and note of one cash position on a document. The activity
 * hosts a retained fragment added under the tag "CASH_IN_OUT_PRICE_INPUT", and every toolbar
 * action finds it by that tag. The fragment reads Head and DocInfo from the launching intent,
 * loads or creates the position through DbComm and shows it. Note edits are saved after a 2-second
 * delay through a Handler. Going forward saves the amount and note, then opens CashInOutFinalEdit,
 * whose returned head replaces the fragment's. Going back returns head and docInfo to the caller
 * as RESULT_OK.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

public class CashInOutPriceInput extends AppCompatActivity {
    ActionBar actionBar;
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app's language setting before it reaches the
        // superclass, so resources load in that language; MultiDex is installed here because
        // attachBaseContext runs before onCreate.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_out_price_input);

        // Set up toolbar
        GarlenoToolbar toolbar =  findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Initializing toolbar menu items
            toolbar.inflateMenu(R.menu.cash_in_out_price_input);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // The fragment is only added on first creation; after recreation the fragment manager
        // restores it, and adding it again would put a second fragment under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "CASH_IN_OUT_PRICE_INPUT")
                    .commit();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_in_out_price_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("CASH_IN_OUT_PRICE_INPUT");
            fragment.ShowDocumentInfo();
            return true;
        }

        // Runs the same save-then-open path as the fragment's forward button.
        if (id == R.id.action_forward) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("CASH_IN_OUT_PRICE_INPUT");
            if(fragment != null)
                fragment.openFinalEdit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Hands the fragment's current head and docInfo back to the caller, so it sees changes
        // made here or returned from the final-edit screen.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("CASH_IN_OUT_PRICE_INPUT");
        if(fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("DOCINFO", fragment.docInfo);
            intent.putExtra("HEAD",fragment.head);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -1 is the value of RESULT_OK; the fragment's head is replaced only when the returned
        // extras hold a non-null head.
        if(requestCode == 4 && resultCode == -1 && intent.getExtras() != null) {

            Bundle gotBundle = intent.getExtras();
            // Read head
            Head tempHead = (Head) gotBundle.getSerializable("HEAD");

            if(tempHead != null){
                // If we have head, set it to the fragment
                PlaceholderFragment placeholderFragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_PRICE_INPUT");
                placeholderFragment.head = tempHead;
            }
        }
    }

    public static class PlaceholderFragment extends Fragment {
        public Head head;
        public DocInfo docInfo;
        public Position position;
        private Button btnForward;
        private Button btnBack;

        private TextView tvProductTitle;
        private TextView tvProductCurrency;
        private EditText etCashAmount;
        private EditText etNote;

        private DbComm db;
        /**
         * Copied from the INTENT_TRIGGER extra, defaulting to 1, and passed on unchanged to
         * CashInOutFinalEdit.
         */
        private int trigger;


        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // A retained instance keeps head, docInfo and position across configuration changes,
            // so the head null check below skips rereading the intent on recreation.
            setRetainInstance(true);

            // Read head and docinfo object from intent
            if(head == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    trigger = extras.getInt("INTENT_TRIGGER", 1);
                } else {
                    head = null;
                    docInfo = null;
                    trigger = 1;
                }
            }

            // Set values to toolbar
            if (getActivity() != null && docInfo != null){
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    ((GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                    ((GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView)getActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v =  inflater.inflate(R.layout.fragment_cash_in_out_price_input, container, false);

            tvProductTitle = v.findViewById(R.id.cash_in_out_price_input_tv_product_title);
            tvProductCurrency = v.findViewById(R.id.cash_in_out_price_input_tv_currency_symbol);
            etCashAmount = v.findViewById(R.id.cash_in_out_price_input_et_cash_amount);
            etNote = v.findViewById(R.id.cash_in_out_price_input_et_note);
            btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            // Saves the position and opens the final-edit screen, the same as the toolbar forward
            // action.
            btnForward.setOnClickListener(view -> openFinalEdit());

            btnBack.setOnClickListener(view -> getActivity().onBackPressed());

            etNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // fillData's setText also passes through this watcher, which first gives
                    // noteText a value before any save can read it.
                    noteText = String.valueOf(charSequence);
                    // Every keystroke queues another run 2000 ms later and earlier ones stay
                    // queued, so typing "abc" schedules three saves; the first run that sees a
                    // changed note writes it, and later runs find the note equal and skip that
                    // write.
                    timerHandler.postDelayed(updatePositionValues, 2000);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Without a head there is no position to load, and the fields stay empty.
            if(head != null) {
                db = new DbComm(getActivity());

                // The position survives in the retained fragment, so it is fetched or created only
                // once, starting at amount zero.
                if(position == null)
                    position = db.getOrCreateNewCashInOutPosition(docInfo,head,"[Kredit BlagPrej]", BigDecimal.ZERO);

                fillData(position);
            }
        }

        private void fillData(Position position) {
            if (db == null)
                db = new DbComm(getActivity());

            tvProductTitle.setText("Blagajniški prejemek");
            tvProductCurrency.setText(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());
            // BigDecimal.toString is shown, so a new position displays "0".
            etCashAmount.setText(String.valueOf(position.get_amount1()));
            etNote.setText(position.get_notes());
        }

        @Override
        public void onResume() {
            super.onResume();
            etCashAmount.requestFocus();

            // Checked on every resume, so it also applies after returning from the final-edit
            // screen; for example status 2 locks both fields while status 1 leaves them editable.
            if(head.get_status() > 1){
                disableDocumentChanges();
            }
        }

        private void disableDocumentChanges(){
            etNote.setEnabled(false);
            etCashAmount.setEnabled(false);
        }

        private void openFinalEdit(){
            // Passing true writes the position even when nothing changed, so the final-edit screen
            // reads the current amount and note from the database.
            updateCashInOutPosition(true);

            Intent finalEdit = new Intent(getActivity(), CashInOutFinalEdit.class);
            finalEdit.putExtra("HEAD",head);
            finalEdit.putExtra("DOCINFO",docInfo);
            finalEdit.putExtra("INTENT_TRIGGER",trigger);
            startActivityForResult(finalEdit, IFC.ACTIVITY_RESULT.CASH_IN_OUT_FINAL_EDIT);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            try {
                // The returned head replaces the local one, and fillData refreshes the fields from
                // the kept position.
                if(requestCode == IFC.ACTIVITY_RESULT.CASH_IN_OUT_FINAL_EDIT && resultCode == -1 && intent.getExtras() != null) {
                    // Write head to variable
                    head = (Head) intent.getExtras().getSerializable("HEAD");

                    if(position == null)
                        position = db.getOrCreateNewCashInOutPosition(docInfo,head,"[Kredit BlagPrej]", BigDecimal.ZERO);
                    fillData(position);
                }
            } catch (Exception exNapaka) {
                Toast.makeText(getActivity(), exNapaka.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Created with the fragment on the main thread, so queued runs touch the views on that
         * thread.
         */
        private Handler timerHandler = new Handler();
        private String cashAmountText = "";
        private String noteText;

        /**
         * The note is copied only when noteText still matches the field and differs from the
         * stored note, and that forces a write. The amount is parsed and stored whenever it
         * differs, but an amount change alone does not force a write: a timer run saves it only
         * alongside a note change, while a forward press always saves.
         */
        public void updateCashInOutPosition(boolean allowUpdate){
            if(noteText.equals(etNote.getText().toString())) {
                if(!noteText.equals(position.get_notes())){
                    position.set_notes(noteText);
                    allowUpdate = true;
                }
            }

            BigDecimal tempCashAmount = CommonFunctions.newBigDecimal(etCashAmount.getText().toString().trim());
            // compareTo ignores scale, so typing "5.00" over a stored 5 is not counted as a
            // change.
            if(tempCashAmount.compareTo(position.get_amount1()) != 0) {
                position.set_amount1(tempCashAmount);
            }

            // Update to database
            if(allowUpdate) {
                db.updateCashInOutPosition(position);
            }
        }

        private Runnable updatePositionValues = new Runnable() {
            boolean allowUpdate = false;

            public void run() {
                // Passes false so a timer run writes to the database only when the note changed.
                updateCashInOutPosition(false);
            }
        };

        public void ShowDocumentInfo(){
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            // db may still be null here if no head was present when the fragment was set up, so it
            // is created on demand.
            if (db == null)
                db = new DbComm(getActivity());
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db,head,null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }
}
