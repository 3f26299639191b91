/*
 * Collects the extra transport details for a waste document and then sends the user on to
 * signature capture or the final sale editing screen. The activity only hosts one fragment under
 * the tag "ESOTRON_ADD_INFO" and sets up its toolbar. The fragment reads the Head, the waste and
 * package positions and the DocInfo from the activity's intent, then fills its fields from saved
 * document JSON, from the previous document's carrier and receiver, or from SharedPreferences. On
 * continue it checks the input, saves preferences and builds an EsotronDocument through DbComm.
 * Results from customer search, signature capture and the final edit screen come back through
 * onActivityResult and share the fragment's head, db and DOKO_ fields.
 */
package si.garleno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import si.garleno.adapter.AutoTextArrayAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Hosts the add-info fragment and sends every way back through onBackPressed, so the fragment can
 * store the chosen waste-owner radio button before the screen closes.
 */
public class EsotronAddInfo extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_specific_esotron_add_info);
        // The toolbar title is copied into the custom title TextView, and the built-in title is
        // then hidden so the text does not show twice.
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.sale_customer_specific_esotron_add_info);
            toolbar.setTitle(tvTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it on its own. Adding it again would stack a second fragment under the
        // same tag.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "ESOTRON_ADD_INFO").commit();
        }
        // Keeps the soft keyboard hidden when the screen opens. Text is entered through the
        // MultiInput dialogs that the fields' click listeners open, not by typing into the fields
        // directly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // The same menu resource is also inflated into the toolbar in onCreate, so the items come
        // both from this callback and from the toolbar itself.
        getMenuInflater().inflate(R.menu.sale_customer_specific_esotron_add_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ESOTRON_ADD_INFO");

        int id = item.getItemId();
        // The up arrow goes through onBackPressed rather than finish, so the radio button state is
        // saved on this path as well.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // The lookup uses the tag given when the fragment was added in onCreate. The Cancel button
        // also calls onBackPressed, so cancelling stores the waste-owner choice too.
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ESOTRON_ADD_INFO");
        f.saveRadioButtonState();
        super.onBackPressed();
    }

    public static class PlaceholderFragment extends Fragment
    {
        /**
         * Depends on onCreateView having already loaded head, positionWaste and docInfo from the
         * intent, because they are used here without null checks. When head status is above 1 the
         * whole form is disabled and serves only to view data.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            iiWaste = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_waste_product);
            iiCustomer = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_generator);
            iiNote = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_note);
            iiTransportVehicle = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_transport_vehicle);
            iiLicensePlate = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_license_plate);
            iiVia = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_via);
            btnCancel = (Button) view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = (Button) view.findViewById(R.id.add_info_position_details_btn_close);
            rbManufacturer = (RadioButton) view.findViewById(R.id.customer_specific_esotron_add_info_rb_manufacturer);
            rbOwner = (RadioButton) view.findViewById(R.id.customer_specific_esotron_add_info_rb_owner);
            rbOperator = (RadioButton) view.findViewById(R.id.customer_specific_esotron_add_info_rb_operator);
            iiTransportCustomer = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_carrier);
            iiStorageCustomer = (CustomItemInfoView) view.findViewById(R.id.customer_specific_esotron_add_info_ii_product_reciver);

            btnCancel.setOnClickListener(view1 -> getActivity().onBackPressed());
            btnContinue.setOnClickListener(view1 -> onNextClick());
            svRoot = (ScrollView) view.findViewById(R.id.customer_specific_esotron_add_info_root);
            if (head.get_status() != null && head.get_status() > 1)
            {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }
            //data
            db = new DbComm(getActivity());
            //transport customer
            if (head.get_linkedCustomer1() != null)
            {
                // A linked carrier code already on the head is shown by looking up the customer
                // name for that code in the head's firm.
                iiTransportCustomer.setText(db.getNameFromCustomerCode(head.get_linkedCustomer1(), head.get_firm(), IFC.TYPES.INFRASTRUCTURE.CUSTOMER));
            } else
            {
                // With no carrier on the head, the carrier from a previous document is proposed.
                // It is written into head and saved straight away, so the head row carries it even
                // if the user leaves without pressing continue. If the save fails the field still
                // shows the name and only a toast reports the failure.
                Customer lastCustomer = db.getTransportCustomerFromPreviousDocument(docInfo, getActivity());
                if (lastCustomer != null)
                {
                    transportCustomer = lastCustomer;
                    head.set_linkedCustomer1(lastCustomer.get_code());
                    iiTransportCustomer.setText(lastCustomer.get_name_full());
                    boolean updateCustomerSuccess = db.updateLinkedCustomer(head, getActivity());
                    if (!updateCustomerSuccess)
                    {
                        Toast.makeText(getActivity(), getString(R.string.esotron_add_info_linked_customer1_update_fail), Toast.LENGTH_LONG).show();
                    }
                }
            }
            //storage customer
            if (head.get_linkedCustomer2() != null)
            {
                // The receiver field follows the same rules as the carrier: show the existing
                // linked code, otherwise take it from the previous document and save it
                // immediately.
                iiStorageCustomer.setText(db.getNameFromCustomerCode(head.get_linkedCustomer2(), head.get_firm(), IFC.TYPES.INFRASTRUCTURE.CUSTOMER));
            } else
            {
                Customer lastCustomer = db.getStorageCustomerFromPreviousDocument(docInfo, getActivity());
                if (lastCustomer != null)
                {
                    storageCustomer = lastCustomer;
                    head.set_linkedCustomer2(lastCustomer.get_code());
                    iiStorageCustomer.setText(lastCustomer.get_name_full());
                    boolean updateCustomerSuccess = db.updateLinkedCustomer(head, getActivity());
                    if (!updateCustomerSuccess)
                    {
                        Toast.makeText(getActivity(), getString(R.string.esotron_add_info_linked_customer2_update_fail), Toast.LENGTH_LONG).show();
                    }
                }
            }
            //current environment
            iiWaste.setText(positionWaste.get_product().get_name_full());
            iiCustomer.setText(head.get_customer().get_name_full());
            // The stored document JSON for this head is parsed into an EsotronDocument. The
            // emptiness check below keeps an empty string from being treated as a saved document.
            String doko = db.loadDOKOJson(head.get_head(), head.get_firm(), getActivity());
            EsotronDocument DOKO = (EsotronDocument) CommonFunctions.getClassFromJSON(doko, EsotronDocument.class);
            // This preference file is read only in the else branch below, when no saved document
            // is present.
            SharedPreferences prefsWasteOwner = getActivity().getSharedPreferences("WASTE_OWNER", Context.MODE_PRIVATE);
            //document from previous saving
            if (!"".equals(doko) && DOKO != null)
            {
                iiNote.setText(DOKO.get_common().get_documentsNote());
                iiTransportVehicle.setText(DOKO.get_transport().get_transportVehicle());
                iiLicensePlate.setText(DOKO.get_transport().get_licensePlate());
                iiVia.setText(DOKO.get_transport().get_via());
                // The radio button is taken from the first non-empty role in the saved customer
                // block, checked in the order manufacturer, owner, operator. For example,
                // manufacturer "" and owner "X" checks rbOwner. If all three are empty, no button
                // is checked.
                if (!"".equals(DOKO.get_customer().get_manufacturer()))
                {
                    rbManufacturer.setChecked(true);
                } else if (!"".equals(DOKO.get_customer().get_owner()))
                {
                    rbOwner.setChecked(true);
                } else if (!"".equals(DOKO.get_customer().get_operator()))
                {
                    rbOperator.setChecked(true);
                }
            } else
            {
                //last stored state
                int wasteOwnerType = prefsWasteOwner.getInt("WASTE_OWNER", 1);
                // Uses the same encoding that saveRadioButtonState writes: 1 manufacturer, 2
                // owner, 3 operator, with 1 as the default when nothing is stored. Any other
                // stored value, such as 0 or -1, leaves all three buttons unchecked.
                if (wasteOwnerType == 1)
                {
                    rbManufacturer.setChecked(true);
                } else if (wasteOwnerType == 2)
                {
                    rbOwner.setChecked(true);
                } else if (wasteOwnerType == 3)
                {
                    rbOperator.setChecked(true);
                }
            }
            SharedPreferences prefs = getActivity().getSharedPreferences("transport_vehicles", Context.MODE_PRIVATE);
            // Previously entered vehicles feed the autocomplete adapter. The last vehicle is
            // filled in only when the saved document left the field empty.
            setTransportVehicles = prefs.getStringSet("transport_vehicles", new HashSet<>());
            if ("".equals(iiTransportVehicle.getText().toString()))
            {
                iiTransportVehicle.setText(prefs.getString("last_transport_vehicle", ""));
            }
            if (setTransportVehicles != null)
            {
                vehiclesAdapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(setTransportVehicles));
            }
            //license plates
            SharedPreferences prefsPlates = getActivity().getSharedPreferences("license_plates", Context.MODE_PRIVATE);
            // License plates work like vehicles: a stored set for suggestions and a last value
            // used as a prefill.
            setPlates = prefsPlates.getStringSet("license_plates", new HashSet<>());
            if ("".equals(iiLicensePlate.getText()))
            {
                iiLicensePlate.setText(prefsPlates.getString("last_license_plate", ""));
            }
            if (setPlates != null)
            {
                platesAdapter = new AutoTextArrayAdapter(getActivity(), R.layout.autocomplete_item, new ArrayList<>(setPlates));
            }
            //events listeners
            //reset
            iiTransportVehicle.setOnActionClickedListener(() -> iiTransportVehicle.setText(""));
            // The action icon on each editable field clears it back to empty, which shows the hint
            // again.
            iiLicensePlate.setOnActionClickedListener(() -> iiLicensePlate.setText(""));
            iiNote.setOnActionClickedListener(() -> iiNote.setText(""));
            iiVia.setOnActionClickedListener(() -> iiVia.setText(""));

            //promptInput
            iiNote.setOnClickListener(view12 -> {
                // multiInput is shared by all four text fields. This guard lets only one input
                // dialog be open at a time, so a quick second tap does not stack another dialog.
                if (multiInput == null || !multiInput.isShowing())
                {
                    // When the hint is showing, the field has no real value, so the dialog opens
                    // blank instead of pre-filled with the hint text.
                    String currentValue = (iiNote.getText() == null || iiNote.isHintShown()) ? "" : iiNote.getText();

                    multiInput = new MultiInput(getActivity(),
                                                getString(R.string.DocumentNoteHint),
                                                currentValue,
                                                null,
                                                InputType.TYPE_CLASS_TEXT,
                                                false,
                                                (text) -> {
                                                    iiNote.setText(text);
                                                });
                    multiInput.show();
                }
            });
            iiLicensePlate.setOnClickListener(view12 -> {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String currentValue = (iiLicensePlate.getText() == null || iiLicensePlate.isHintShown()) ? "" : iiLicensePlate.getText();

                    // The plate dialog gets platesAdapter for suggestions, while the note dialog
                    // passes null and offers none. The callback writes the confirmed text back
                    // into the field.
                    multiInput = new MultiInput(getActivity(),
                                                getString(R.string.esotron_add_input_info_input_license_plate_hint),
                                                currentValue,
                                                platesAdapter,
                                                InputType.TYPE_CLASS_TEXT,
                                                false,
                                                (text) -> {
                                                    iiLicensePlate.setText(text);
                                                });
                    multiInput.show();
                }
            });

            iiTransportVehicle.setOnClickListener(view13 -> {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String currentValue = (iiTransportVehicle.getText() == null || iiTransportVehicle.isHintShown()) ? "" : iiTransportVehicle.getText();

                    // The vehicle dialog gets vehiclesAdapter, built from the stored vehicle set.
                    multiInput = new MultiInput(getActivity(),
                                                getString(R.string.esotron_add_input_info_input_vehicle_hint),
                                                currentValue,
                                                vehiclesAdapter,
                                                InputType.TYPE_CLASS_TEXT,
                                                false,
                                                (text) -> {
                                                    iiTransportVehicle.setText(text);
                                                });
                    multiInput.show();
                }
            });
            iiTransportCustomer.setOnClickListener(view14 -> {

                // Opens customer search limited to waste carriers, with route filtering off. The
                // chosen customer returns through onActivityResult under
                // ESOTRON_GET_TRANSPORT_CUSTOMER.
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("CUSTOMER_FILTER_OPTIONS", IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_CARRIERS);
                intent.putExtra("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED", IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.NO);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.ESOTRON_GET_TRANSPORT_CUSTOMER);
            });
            iiStorageCustomer.setOnClickListener(view15 -> {
                // Opens the same search limited to waste receivers. The result returns under
                // ESOTRON_GET_STORAGE_CUSTOMER.
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("CUSTOMER_FILTER_OPTIONS", IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_RECIVER);
                intent.putExtra("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED", IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.NO);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.ESOTRON_GET_STORAGE_CUSTOMER);
            });
            iiVia.setOnClickListener(view16 -> {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String currentValue = (iiVia.getText() == null || iiVia.isHintShown()) ? "" : iiVia.getText();

                    // Unlike the other text dialogs, the via dialog is built with
                    // InputType.TYPE_NULL.
                    multiInput = new MultiInput(getActivity(),
                                                getString(R.string.esotron_add_input_info_input_via_hint),
                                                currentValue,
                                                null,
                                                InputType.TYPE_NULL,
                                                false,
                                                (text) -> {
                                                    iiVia.setText(text);
                                                });
                    multiInput.show();
                }
            });

        }
        private ScrollView svRoot;
        //positions
        private Position positionWaste;
        private Position positionPackage;
        private Button btnCancel, btnContinue;
        private CustomItemInfoView iiWaste, iiCustomer, iiNote, iiTransportVehicle, iiLicensePlate, iiVia;
        private RadioButton rbManufacturer, rbOwner, rbOperator;

        private CustomItemInfoView iiTransportCustomer, iiStorageCustomer;
        /**
         * These hold the chosen Customer objects for display only. onNextClick passes the head's
         * linked customer codes, not these objects, to getDOKOData.
         */
        Customer transportCustomer = null, storageCustomer = null;
        private Head head;

        private DocInfo docInfo;

        Set<String> setPlates = new HashSet<>();
        Set<String> setTransportVehicles = new HashSet<>();

        AutoTextArrayAdapter platesAdapter = null;
        AutoTextArrayAdapter vehiclesAdapter = null;
        /**
         * Role code for the waste owner: 1 manufacturer, 2 owner, 3 operator. onNextClick sets it
         * to -1 when no button is checked.
         */
        private int customerType;
        // DOKO to calculate in memory, and save in DB
        private EsotronDocument DOKO_;
        /**
         * Created in onViewCreated, so it is null until the view exists. Every later database call
         * relies on that order.
         */
        DbComm db;

        private MultiInput multiInput;

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them after
         * a configuration change or process restart.
         */
        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_customer_specific_esotron_add_info, container, false);
            // All inputs come from the hosting activity's intent under the keys POSITION_WASTE,
            // POSITION_PACKAGE, HEAD and DOCINFO. If there are no extras, head stays null.
            head = null;

            if (getActivity() != null)
            {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null)
                {
                    positionWaste = (Position) extras.getSerializable("POSITION_WASTE");
                    positionPackage = (Position) extras.getSerializable("POSITION_PACKAGE");
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent)
        {
            super.onActivityResult(requestCode, resultCode, intent);
            // Once the final edit screen finishes with OK, this screen closes through the
            // activity's back path, which also saves the radio state.
            if (requestCode == IFC.ACTIVITY_RESULT.SALE_FINAL_EDIT)
            {
                if (resultCode == RESULT_OK)
                {
                    getActivity().onBackPressed();
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.ESOTRON_GET_TRANSPORT_CUSTOMER)
            {
                //Customer intent as a parameter
                if (resultCode == RESULT_OK && intent.getExtras() != null)
                {
                    // The picked carrier replaces the shown name and the head's first linked code,
                    // and it is saved to the database at once, as in the prefill path.
                    Bundle bundle = intent.getExtras();
                    transportCustomer = (Customer) bundle.getSerializable("CUSTOMER");
                    iiTransportCustomer.setText(transportCustomer.get_name_full());
                    head.set_linkedCustomer1(transportCustomer.get_code());
                    //actual update to DB
                    boolean updateCustomerSuccess = db.updateLinkedCustomer(head, getActivity());
                    if (!updateCustomerSuccess)
                    {
                        Toast.makeText(getActivity(), getString(R.string.esotron_add_info_linked_customer1_update_fail), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.ESOTRON_GET_STORAGE_CUSTOMER)
            {
                if (resultCode == RESULT_OK && intent.getExtras() != null)
                {
                    // The picked receiver updates the head's second linked code and is saved at
                    // once.
                    Bundle bundle = intent.getExtras();
                    storageCustomer = (Customer) bundle.getSerializable("CUSTOMER");
                    iiStorageCustomer.setText(storageCustomer.get_name_full());
                    head.set_linkedCustomer2(storageCustomer.get_code());
                    //actual update to DB
                    boolean updateCustomerSuccess = db.updateLinkedCustomer(head, getActivity());
                    if (!updateCustomerSuccess)
                    {
                        Toast.makeText(getActivity(), getString(R.string.esotron_add_info_linked_customer2_update_fail), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE)
            {
                //retrieve the captured signature
                if (resultCode == RESULT_OK && intent.getExtras() != null)
                {
                    // The signature screen returns the signature bytes together with the signer's
                    // name, phone and an optional message.
                    Bundle bundle = intent.getExtras();
                    byte[] sign = (byte[]) bundle.getSerializable("SIGNATURE");
                    String name = intent.getStringExtra("SIGNATURE_NAME_SET");
                    String message = intent.getStringExtra("SIGNATURE_MESSAGE");
                    String tel = intent.getStringExtra("SIGNATURE_TEL_SET");
                    // DOKO_ is set at this point, because the signature screen is opened only
                    // after onNextClick has a non-null DOKO_. The name becomes the contact person
                    // whenever a message extra is present, and the phone is taken only when it is
                    // non-empty.
                    if (message != null)
                    {
                        DOKO_.get_customer().set_contactPerson(name);
                    }
                    if (tel != null && !tel.isEmpty())
                    {
                        DOKO_.get_customer().set_phone(tel);
                    }
                    // If the signature was refused, the flow goes straight to the final edit
                    // screen without storing anything. Otherwise the signature is stored first,
                    // and the flow moves on only if that succeeds; on failure the user stays here
                    // with no message.
                    if (message != null && message.equals("signature_refused"))
                    {
                        callFinalEditScreen();
                    } else
                    {
                        boolean success = db.insertSignature(sign, head, docInfo, getActivity());
                        if (success)
                        {
                            // Call the final edit screen
                            callFinalEditScreen();
                        }
                    }
                }
            }
        }

        /**
         * Radio state and vehicle and plate preferences are saved before validation, so they are
         * kept even when checkInput fails and the flow stops.
         */
        private void onNextClick()
        {
            saveRadioButtonState();
            savePreferences();
            if (checkInput())
            {
                // Uses the same role mapping as saveRadioButtonState but starts at -1, so no
                // checked button gives -1 instead of a leftover value.
                customerType = -1;
                if (rbManufacturer.isChecked())
                {
                    customerType = 1;
                } else if (rbOperator.isChecked())
                {
                    customerType = 3;
                } else if (rbOwner.isChecked())
                {
                    customerType = 2;
                }
                // Builds the document from the head, the product codes of the waste and package
                // positions, the entered texts, both linked customer codes and the role code. The
                // vehicle text passes through toString and the other texts are passed as returned
                // by getText.
                DOKO_ = db.getDOKOData(head, positionWaste.get_product().get_code(),
                                       positionPackage.get_product().get_code(),
                                       iiTransportVehicle.getText().toString(),
                                       iiLicensePlate.getText(),
                                       head.get_linkedCustomer1(),
                                       head.get_linkedCustomer2(),
                                       customerType,
                                       iiNote.getText(),
                                       iiVia.getText(),
                                       docInfo,
                                       getActivity()
                                      );
                // A head with status 2 or more skips signing and goes straight to final editing,
                // matching the read-only check in onViewCreated. With a lower status and a null
                // DOKO_, nothing happens.
                if (head.get_status() != null && head.get_status() >= 2)
                {
                    callFinalEditScreen();
                } else if (DOKO_ != null)
                {
                    // If the document is already signed, a warning sound plays and the user
                    // chooses: yes signs again, no keeps the existing signature and goes on to
                    // final editing.
                    boolean isDocumentSigned = db.isDocumentSigned(head, getActivity());
                    if (isDocumentSigned)
                    {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.esotron_add_info_document_signing_warning))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                callSignatureCaptureScreen();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                callFinalEditScreen();
                            }
                        })
                        .setTitle(getString(R.string.warning))
                        .show();
                    } else
                    {
                        // Call the signature capture screen
                        callSignatureCaptureScreen();

                    }
                }

            }

        }

        /**
         * Passes the head and the current contact person and phone from DOKO_ to the capture
         * screen. DOKO_ must be non-null here.
         */
        private void callSignatureCaptureScreen()
        {
            Intent intent = new Intent(getActivity(), CaptureSignature.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("CONTACT_PERSON", DOKO_.get_customer().get_contactPerson());
            intent.putExtra("CONTACT_TEL", DOKO_.get_customer().get_phone());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
        }

        /**
         * Opens final editing in every case. The document is stored first when present and is
         * attached as ESOTRON_DOKO only if storing succeeded. The result comes back under
         * SALE_FINAL_EDIT.
         */
        private void callFinalEditScreen()
        {
            Intent intent = new Intent(getActivity(), SaleFinalEditActivity.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            if (DOKO_ != null)
            {
                boolean success = db.storeDOKO(DOKO_, head, docInfo, getActivity());
                if (success)
                {
                    intent.putExtra("ESOTRON_DOKO", DOKO_);
                }
            }
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_FINAL_EDIT);
        }

        /**
         * Each missing required field throws with its own message, which is caught and shown in an
         * alert dialog. The checks run in order, so only the first missing field is reported.
         */
        private boolean checkInput()
        {
            try
            {
                if (iiWaste.getText().toString().isEmpty())
                {
                    throw new Exception("Manjka izdelek tipa odpadek");
                }
                if (iiCustomer.getText().toString().isEmpty())
                {
                    throw new Exception("Manjka proizvajalec odpadka/stranka");
                }
                if (iiTransportCustomer.getText().toString().isEmpty())
                {
                    throw new Exception("Manjka prevoznik");
                }
                if (iiStorageCustomer.getText().toString().isEmpty())
                {
                    throw new Exception("Manjka prejemnik odpada");
                }
                return true;
            } catch (Exception e)
            {
                CommonFunctions.ShowAlertDialogException(getActivity(), e);
                return false;
            }

        }

        /**
         * If no button is checked, customerType keeps its earlier value: 0 at first, or -1 after
         * onNextClick found none. clear() empties the preference file before the single key is
         * written back.
         */
        private void saveRadioButtonState()
        {

            if (rbManufacturer.isChecked())
            {
                customerType = 1;
            } else if (rbOperator.isChecked())
            {
                customerType = 3;
            } else if (rbOwner.isChecked())
            {
                customerType = 2;
            }
            SharedPreferences prefs = getActivity().getSharedPreferences("WASTE_OWNER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putInt("WASTE_OWNER", customerType);
            editor.apply();
        }

        /**
         * Empty fields are skipped, so a blank field never erases the stored list or the last
         * value.
         */
        public void savePreferences()
        {
            //save entered vehicle into prefs
            if (!iiTransportVehicle.getText().toString().equals(""))
            {
                // The entry is added to the in-memory set and the whole set is written back along
                // with the last value. For example, stored {"A"} plus entered "B" saves {"A","B"}
                // with last_transport_vehicle "B".
                setTransportVehicles.add(iiTransportVehicle.getText().toString());
                SharedPreferences prefs = getActivity().getSharedPreferences("transport_vehicles", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.putStringSet("transport_vehicles", setTransportVehicles);
                editor.putString("last_transport_vehicle", iiTransportVehicle.getText().toString());
                editor.apply();
            }
            //save entered license plate into prefs
            if (!iiLicensePlate.getText().toString().equals(""))
            {
                // Same as for vehicles: a non-empty plate joins the set and becomes
                // last_license_plate after the file is cleared and rewritten.
                setPlates.add(iiLicensePlate.getText().toString());
                SharedPreferences prefs = getActivity().getSharedPreferences("license_plates", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.putStringSet("license_plates", setPlates);
                editor.putString("last_license_plate", iiLicensePlate.getText().toString());
                editor.apply();
            }
        }
    }
}
