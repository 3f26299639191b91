/*
 * Collects the details of a business premise on an Android screen, checks them, builds a
 * BusinessPremiseType and hands it to FiscalSI.SendBusinessPremise to register or close that
 * premise. onCreate reads the premise id and the action from the intent extras, binds the views,
 * wires the listeners, and then fills the spinner and the starting values. The identifier checkbox
 * switches between a spinner of premise kinds and a group of real-estate fields, and validation
 * and building follow the same branch. A send runs only after isValidBusinessPremise passes. The
 * listener then shows an error dialog, or a success dialog whose confirmation returns the id and
 * the action to the caller.
 */
package si.garleno.fiscalsi;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.fiscalsi.FiscalSchemaSI.AddressType;
import si.garleno.fiscalsi.FiscalSchemaSI.BPIdentifierType;
import si.garleno.fiscalsi.FiscalSchemaSI.BusinessPremiseResponse;
import si.garleno.fiscalsi.FiscalSchemaSI.BusinessPremiseType;
import si.garleno.fiscalsi.FiscalSchemaSI.ClosingTagType;
import si.garleno.fiscalsi.FiscalSchemaSI.OtherPremiseType;
import si.garleno.fiscalsi.FiscalSchemaSI.PropertyIDType;
import si.garleno.fiscalsi.FiscalSchemaSI.RealEstateBPType;

public class BusinessPremiseActivity extends AppCompatActivity {

    /**
     * Set from the send button after binding and used as the context for the alert dialogs built
     * inside the send listener.
     */
    Context mContext;

    @BindView(R.id.business_premise_til_business_premise_id)
    TextInputLayout tilBusinessPremiseId;
    @BindView(R.id.business_premise_cb_bp_identifier)
    CheckBox cbBpIdentifier;
    @BindView(R.id.business_premise_ll_real_estate_bp)
    LinearLayout llRealEstateBp;
    @BindView(R.id.business_premise_til_cadastral_number)
    TextInputLayout tilCadastralNumber;
    @BindView(R.id.business_premise_til_building_number)
    TextInputLayout tilBuildingNumber;
    @BindView(R.id.business_premise_til_building_section_number)
    TextInputLayout tilBuildingSectionNumber;
    @BindView(R.id.business_premise_til_street)
    TextInputLayout tilStreet;
    @BindView(R.id.business_premise_til_house_number)
    TextInputLayout tilHouseNumber;
    @BindView(R.id.business_premise_til_house_number_additional)
    TextInputLayout tilHouseNumberAdditional;
    @BindView(R.id.business_premise_til_community)
    TextInputLayout tilCommunity;
    @BindView(R.id.business_premise_til_city)
    TextInputLayout tilCity;
    @BindView(R.id.business_premise_til_postal_code)
    TextInputLayout tilPostalCode;
    @BindView(R.id.business_premise_spn_premise_type)
    Spinner spnPremiseType;
    @BindView(R.id.business_premise_til_validity_date)
    TextInputLayout tilValidityDate;
    @BindView(R.id.business_premise_cb_closing_tag)
    CheckBox cbClosingTag;
    @BindView(R.id.business_premise_til_special_notes)
    TextInputLayout tilSpecialNotes;
    @BindView(R.id.business_premise_btn_send_business_premise)
    Button btnSendBusinessPremise;

    /**
     * Used both to write the validity field and to parse it back for the picker, so the two stay
     * in the same four-digit-year, two-digit month and day form; Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Premise id passed in by the caller, used only to prefill the id field.
     */
    private String mCurrentBp;
    /**
     * 1 means close the premise; anything else, including the 0 that getInt returns when the extra
     * is absent, leaves the screen in register mode.
     */
    private int mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_business_premise);

        Bundle extras = getIntent().getExtras();
        // Without extras both fields keep their defaults, null and 0, so the screen opens empty in
        // register mode.
        if (extras != null) {
            mCurrentBp = extras.getString("CURRENT_BUSINESS_PREMISE");
            mAction = extras.getInt("BUSINESS_PREMISE_ACTION");
        }

        // Must run before any listener is attached, because every bound field is null until this
        // call.
        ButterKnife.bind(this);

        btnSendBusinessPremise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendBusinessPremiseClick();
            }
        });

        cbBpIdentifier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCbBpIdentifierCheckedChange(isChecked);
            }
        });

        // getEditText returns null when the layout holds no EditText child, so the click handler
        // is attached only when one exists.
        if (tilValidityDate.getEditText() != null) {
            tilValidityDate.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onValidityDateClick();
                }
            });
        }
        mContext = btnSendBusinessPremise.getContext();

        // The listeners are registered before this, so the checkbox change made in
        // setStartingValues already reaches onCbBpIdentifierCheckedChange.
        setAdapterValues();
        setStartingValues();
    }

    private void setAdapterValues(){
        // ArrayAdapter shows each item through toString, so the spinner lists the A, B and C
        // labels in that order and selects A by default.
        List<PremiseType> premiseList = new LinkedList<>();
        premiseList.add(new PremiseType(OtherPremiseType.A));
        premiseList.add(new PremiseType(OtherPremiseType.B));
        premiseList.add(new PremiseType(OtherPremiseType.C));
        ArrayAdapter<PremiseType> spnAdapter = new ArrayAdapter<PremiseType>(this, android.R.layout.simple_spinner_item, premiseList);
        spnPremiseType.setAdapter(spnAdapter);
    }

    private void setStartingValues() {
        if (mCurrentBp != null && !mCurrentBp.isEmpty()) {
            tilBusinessPremiseId.getEditText().setText(mCurrentBp);
        }
        // Action 1 preselects closing and relabels the button; with the checkbox then hidden, the
        // user cannot change the mode chosen by the caller.
        if (mAction == 1) {
            cbClosingTag.setChecked(true);
            btnSendBusinessPremise.setText(getString(R.string.business_premise_btn_send_business_premise_close));
        }
        cbClosingTag.setVisibility(View.GONE);
        if (tilValidityDate.getEditText() != null) {
            // The validity date defaults to today, so the mandatory-date check passes unless the
            // user clears the field.
            Calendar newDate = Calendar.getInstance();
            tilValidityDate.getEditText().setText(DATE_FORMAT.format(newDate.getTime()));
        }

        // setChecked notifies the listener only when the state changes; the change is what hides
        // the real-estate fields and shows the spinner.
        cbBpIdentifier.setChecked(true);
    }

    /**
     * Checked means the premise is identified by a kind from the spinner; unchecked means it is
     * identified by its property numbers and address.
     */
    private void onCbBpIdentifierCheckedChange(boolean isChecked) {
        if (isChecked) {
            llRealEstateBp.setVisibility(View.GONE);
            spnPremiseType.setVisibility(View.VISIBLE);
        } else {
            llRealEstateBp.setVisibility(View.VISIBLE);
            spnPremiseType.setVisibility(View.GONE);
        }
    }

    private void onValidityDateClick() {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set keeps the current time of day, which the date-only format drops; monthOfYear
                // is zero-based like Calendar.MONTH, so it is passed through unchanged.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tilValidityDate.getEditText().setText(DATE_FORMAT.format(newDate.getTime()));
            }
        };

        Calendar oldDate = Calendar.getInstance();
        // When the field is empty or fails to parse, the picker opens on today; a parse failure is
        // only logged.
        if (!tilValidityDate.getEditText().getText().toString().isEmpty()) {
            try {
                oldDate.setTime(DATE_FORMAT.parse(tilValidityDate.getEditText().getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        new DatePickerDialog(this, onDateSetListener, oldDate.get(Calendar.YEAR), oldDate.get(Calendar.MONTH), oldDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onSendBusinessPremiseClick() {
        if (isValidBusinessPremise()) {
            // Registracija ali zapiranje poslovnega prostora
            final int action = cbClosingTag.isChecked() ? 1 : 0;
            // Inserted into the title format strings of both result dialogs, so the titles name
            // the attempted action.
            final String actionMessage = getString(cbClosingTag.isChecked() ? R.string.business_premise_on_finish_action_close : R.string.business_premise_on_finish_action_register);
            // action 0 = new business premise, action 1 = close business premise

            // create sendListener
            FiscalSI.SendBusinessPremise.SendBusinessPremiseListener sendListener = new FiscalSI.SendBusinessPremise.SendBusinessPremiseListener() {
                @Override
                public void onSendBusinessPremiseFinish(BusinessPremiseResponse response) {
                    // A non-null Error means the request was refused; the activity stays open so
                    // the user can correct the data and send again.
                    if (response.Error != null) {
                        // Error, show the error message
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle(String.format(getString(R.string.business_premise_on_finish_error_title), actionMessage));
                        alertDialog.setMessage(String.format(getString(R.string.business_premise_on_finish_error_message), response.Error.ErrorMessage));
                        alertDialog.setPositiveButton(R.string.ok, null);
                        // Showing a dialog on an activity that is already finishing fails, so the
                        // dialog is skipped in that case.
                        if (!(isFinishing())) {
                            alertDialog.show();
                        }
                    } else {
                        // Success, return the result once confirmed
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle(String.format(getString(R.string.business_premise_on_finish_success_title), actionMessage));
                        // The result is returned only when the user confirms the success dialog,
                        // not as soon as the response arrives.
                        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Success
                                Intent returnIntent = new Intent();
                                // Returns the id as it stands in the field and the action derived
                                // from the closing checkbox, for example 1 after a close.
                                returnIntent.putExtra("CURRENT_BUSINESS_PREMISE", tilBusinessPremiseId.getEditText().getText().toString());
                                returnIntent.putExtra("BUSINESS_PREMISE_ACTION", action);
                                // -1 is the value of Activity.RESULT_OK.
                                setResult(-1, returnIntent);
                                finish();

                            }
                        });
                        if (!(isFinishing())) {
                            alertDialog.show();
                        }
                    }
                }
            };

            // DURING WAITING FOR RESPONSE
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.business_premise_sending_dialog_message));
            // create sendBusinessPremise and run
            FiscalSI.SendBusinessPremise sendBusinessPremise = new FiscalSI.SendBusinessPremise(this, sendListener, progressDialog);
            // getBusinessPremise runs here, before the sender starts, so every field is read once
            // at the moment of the click.
            sendBusinessPremise.execute(getBusinessPremise());
        }
    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors at once; the
     * result is false if any check fails.
     */
    private boolean isValidBusinessPremise() {
        // preveri vse kontrole
        boolean result = true;
        // indeks prostora
        if (setTilBlankError(tilBusinessPremiseId)) {
            result = false;
        }

        // ZAGOTOVI DA IMA VEDNO IZPOLNJEN BPIdentifier
        if (!cbBpIdentifier.isChecked()) {
            // The || skips the integer check on a blank field, so it shows only the blank error; a
            // value such as "12a" passes the blank check and fails here. These checks are what let
            // getBusinessPremise call parseInt on these fields without guarding.
            if (setTilBlankError(tilCadastralNumber) || setTilNotIntegerError(tilCadastralNumber)) {
                result = false;
            }
            if (setTilBlankError(tilBuildingNumber) || setTilNotIntegerError(tilBuildingNumber)) {
                result = false;
            }
            if (setTilBlankError(tilBuildingSectionNumber) || setTilNotIntegerError(tilBuildingSectionNumber)) {
                result = false;
            }
            // The additional house number and the special notes are not checked, since
            // getBusinessPremise sets them only when they are present.
            if (setTilBlankError(tilStreet)) {
                result = false;
            }
            if (setTilBlankError(tilHouseNumber)) {
                result = false;
            }
            if (setTilBlankError(tilCommunity)) {
                result = false;
            }
            if (setTilBlankError(tilCity)) {
                result = false;
            }
            if (setTilBlankError(tilPostalCode)) {
                result = false;
            }
        }

        // veljavnost
        if (setTilBlankError(tilValidityDate)) {
            result = false;
        }
        return result;
    }

    /**
     * Returns true and shows the mandatory error when the text is empty, otherwise clears any
     * earlier error; text of only spaces counts as filled, and a layout without an EditText always
     * passes.
     */
    private boolean setTilBlankError(TextInputLayout control) {
        if (control.getEditText() != null) {
            if (control.getEditText().getText().toString().isEmpty()) {
                control.setError(getString(R.string.business_premise_til_error_mandatory_data));
                control.setErrorEnabled(true);
                return true;
            } else {
                control.setErrorEnabled(false);
            }
        }
        return false;
    }

    /**
     * Returns true when the field does not hold an integer and marks it with an error.
     */
    private boolean setTilNotIntegerError(TextInputLayout control) {
        // No error is cleared on success because setTilBlankError runs first and has already
        // cleared it; parseInt also rejects values beyond the int range, such as "3000000000".
        if (control.getEditText() != null) {
            try {
                Integer.parseInt(control.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                control.setError(getString(R.string.business_premise_til_error_mandatory_data));
                control.setErrorEnabled(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Relies on isValidBusinessPremise having passed; otherwise the parseInt calls in the
     * real-estate branch can throw.
     */
    private BusinessPremiseType getBusinessPremise() {
        BusinessPremiseType bp = new BusinessPremiseType();

        bp.BusinessPremiseID = tilBusinessPremiseId.getEditText().getText().toString();

        // podatki o prostoru
        if (cbBpIdentifier.isChecked()) {
            // Ce je checked checkbox BPIdentifier
            bp.BPIdentifier = new BPIdentifierType();
            // The spinner always holds items and starts on the first one, so the selected item is
            // a PremiseType and the cast succeeds.
            bp.BPIdentifier.PremiseType = ((PremiseType) spnPremiseType.getSelectedItem()).get_premiseType();
        } else {
            bp.BPIdentifier = new BPIdentifierType();
            bp.BPIdentifier.RealEstateBP = new RealEstateBPType();

            bp.BPIdentifier.RealEstateBP.PropertyID = new PropertyIDType();
            bp.BPIdentifier.RealEstateBP.PropertyID.CadastralNumber = Integer.parseInt(tilCadastralNumber.getEditText().getText().toString());
            bp.BPIdentifier.RealEstateBP.PropertyID.BuildingNumber = Integer.parseInt(tilBuildingNumber.getEditText().getText().toString());
            bp.BPIdentifier.RealEstateBP.PropertyID.BuildingSectionNumber = Integer.parseInt(tilBuildingSectionNumber.getEditText().getText().toString());

            bp.BPIdentifier.RealEstateBP.Address = new AddressType();
            bp.BPIdentifier.RealEstateBP.Address.Street = tilStreet.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.HouseNumber = tilHouseNumber.getEditText().getText().toString();
            // Optional values are set only when non-empty, so an empty field leaves the property
            // at its default instead of an empty string.
            if (!tilHouseNumberAdditional.getEditText().getText().toString().isEmpty()) {
                bp.BPIdentifier.RealEstateBP.Address.HouseNumberAdditional = tilHouseNumberAdditional.getEditText().getText().toString();
            }
            bp.BPIdentifier.RealEstateBP.Address.Community = tilCommunity.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.City = tilCity.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.PostalCode = tilPostalCode.getEditText().getText().toString();
        }
        bp.ValidityDate = tilValidityDate.getEditText().getText().toString();

        // The closing tag is set only when closing; a registration leaves ClosingTag unset.
        if (cbClosingTag.isChecked()) {
            bp.ClosingTag = ClosingTagType.Z;
        }

        bp.SoftwareSupplier = UtilFiscalSI.getGARLENOAsSoftwareSupplierType();

        // Notes are optional and are set only when the user typed something.
        if (!tilSpecialNotes.getEditText().getText().toString().isEmpty()) {
            bp.SpecialNotes = tilSpecialNotes.getEditText().getText().toString();
        }

        return bp;
    }

    /**
     * Pairs each premise kind with the label the spinner shows through toString, while
     * get_premiseType gives the enum back for the request.
     */
    private class PremiseType {
        OtherPremiseType _premiseType;

        public PremiseType(OtherPremiseType premiseType) {
            _premiseType = premiseType;
        }

        public String toString() {
            if (_premiseType == OtherPremiseType.A) return  "A - premičen objekt (prevozno sredstvo, premična stojnica";
            if (_premiseType == OtherPremiseType.B) return "B - objekt na stalni lokaciji (stojnica, kiosk)";
            // Any value other than A and B, including C, falls through to the C label.
            return "C - posamezna elektronska naprava za izdajo računov";
        }

        public OtherPremiseType get_premiseType() {
            return _premiseType;
        }
    }
}
