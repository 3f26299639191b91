/*
 * Collects a business premise record from a form, checks its mandatory fields, sends it through
 * FiscalSI.SendBusinessPremise and reports the result in a dialog. onCreate reads the premise id
 * and an action code from the fragment arguments, or else from the host activity's intent extras.
 * onCreateView binds and wires the views, and onActivityCreated then fills the spinner and the
 * starting values, so the views must exist before those setters run. On submit,
 * isValidBusinessPremise flags blank fields and getBusinessPremise builds a
 * FiscalSchemaSI.BusinessPremiseType from the views. After a successful response the host
 * activity, which must implement OnFragmentInteractionListener, receives the premise id and the
 * action.
 */
package si.garleno.fiscalsi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BusinessPremiseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BusinessPremiseFragment extends Fragment {
    /**
     * Implemented by the host activity; onAttach casts the activity to this type and throws
     * ClassCastException if it does not implement it.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the premise id as it reads in the form when OK is pressed, and the action sent:
         * 1 when the closing tag was checked, otherwise 0.
         */
        void onSendBusinessPremiseSuccess(String currentBp, int action);
    }

    /**
     * These view fields are assigned by BusinessPremiseFragment_ViewBinding when ButterKnife.bind
     * runs in onCreateView, and they are null before that; they are package-private so the binding
     * class can write them directly.
     */
    @BindView(R.id.business_premise_btn_send_business_premise)
    Button btnSendBusinessPremise;
    @BindView(R.id.business_premise_til_business_premise_id)
    TextInputLayout tilBusinessPremiseId;
    @BindView(R.id.business_premise_cb_bp_identifier)
    CheckBox cbBpIdentifier;
    /**
     * Holds the real-estate inputs (cadastral, building and address fields) and is visible only
     * while cbBpIdentifier is unchecked.
     */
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
    /**
     * Shown instead of llRealEstateBp while cbBpIdentifier is checked; setAdapterValues fills it
     * with the A, B and C premise types.
     */
    @BindView(R.id.business_premise_spn_premise_type)
    Spinner spnPremiseType;
    @BindView(R.id.business_premise_til_validity_date)
    TextInputLayout tilValidityDate;
    /**
     * Checked means close the premise instead of registering it; setStartingValues always hides
     * it, so only an action argument of 1 ever checks it.
     */
    @BindView(R.id.business_premise_cb_closing_tag)
    CheckBox cbClosingTag;
    @BindView(R.id.business_premise_til_special_notes)
    TextInputLayout tilSpecialNotes;

    /**
     * Used both to write and to parse the validity date text, so the field round-trips through
     * onValidityDateClick; Locale.US gives the same digits whatever the device locale is.
     */
    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private String mCurrentBp;
    /**
     * A value of 1 puts the form in close mode; any other value leaves it in register mode.
     */
    private int mAction;
    private OnFragmentInteractionListener mListener;

    public BusinessPremiseFragment() {}

    /**
     * Packs the premise id and action into the arguments bundle that onCreate reads back, so the
     * values are still there when the system re-creates the fragment.
     */
    public static BusinessPremiseFragment newInstance(String currentBp, int action) {
        BusinessPremiseFragment fragment = new BusinessPremiseFragment();
        Bundle args = new Bundle();
        args.putString("CURRENT_BUSINESS_PREMISE", currentBp);
        args.putInt("BUSINESS_PREMISE_ACTION", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if(extras != null) {
            mCurrentBp = extras.getString("CURRENT_BUSINESS_PREMISE");
            mAction = extras.getInt("BUSINESS_PREMISE_ACTION");
        } else {
            // With no arguments, the values come from the host activity's intent extras under the
            // same keys; if both are missing, mCurrentBp stays null and mAction stays 0, which
            // means register.
            extras = getActivity().getIntent().getExtras();
            if(extras != null) {
                mCurrentBp = extras.getString("CURRENT_BUSINESS_PREMISE");
                mAction = extras.getInt("BUSINESS_PREMISE_ACTION");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_business_premise, container, false);
        // Fills the @BindView fields; the listeners below and every later method depend on this
        // having run.
        ButterKnife.bind(this, v);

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

        // getEditText returns null when the layout holds no EditText, so the click handler is
        // attached only when one exists.
        if(tilValidityDate.getEditText() != null) {
            tilValidityDate.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onValidityDateClick();
                }
            });
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound spinner and text fields already exist when they
        // are filled.
        setAdapterValues();
        setStartingValues();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the interface fails here, at attach time, rather than
            // later when a send succeeds.
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the success dialog's OK handler, which checks for null, does not call
        // back into a detached activity.
        mListener = null;
    }

    /**
     * ArrayAdapter shows each item through PremiseType.toString, and getBusinessPremise reads the
     * selected item back through get_premiseType.
     */
    private void setAdapterValues() {
        // Premise types
        List<PremiseType> premiseList = new LinkedList<>();
        premiseList.add(new PremiseType(FiscalSchemaSI.OtherPremiseType.A));
        premiseList.add(new PremiseType(FiscalSchemaSI.OtherPremiseType.B));
        premiseList.add(new PremiseType(FiscalSchemaSI.OtherPremiseType.C));
        ArrayAdapter<PremiseType> spnAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, premiseList);
        spnPremiseType.setAdapter(spnAdapter);
    }

    private void setStartingValues() {
        // Prefills the premise id only when the argument is non-null and non-empty.
        if(mCurrentBp != null && !mCurrentBp.isEmpty()) tilBusinessPremiseId.getEditText().setText(mCurrentBp);
        // Button
        if(mAction == 1) {
            cbClosingTag.setChecked(true);
            btnSendBusinessPremise.setText(getString(R.string.business_premise_btn_send_business_premise_close));
        }
        // Hidden in both modes, so the user cannot switch between them; the mode comes only from
        // mAction.
        cbClosingTag.setVisibility(View.GONE);
        // Date
        if(tilValidityDate.getEditText() != null) {
            // Sets the validity date to today in yyyy-MM-dd form.
            Calendar newDate = Calendar.getInstance();
            tilValidityDate.getEditText().setText(DATE_FORMAT.format(newDate.getTime()));
        }
    }

    /**
     * Checked means the premise is identified by a premise type, so only the spinner shows.
     * Unchecked shows the real-estate fields, which isValidBusinessPremise then requires.
     */
    private void onCbBpIdentifierCheckedChange(boolean isChecked) {
        if(isChecked) {
            llRealEstateBp.setVisibility(View.GONE);
            spnPremiseType.setVisibility(View.VISIBLE);
        } else {
            llRealEstateBp.setVisibility(View.VISIBLE);
            spnPremiseType.setVisibility(View.GONE);
        }
    }

    private void onValidityDateClick() {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged;
                // monthOfYear 2 is formatted by MM as "03". The time of day left over from
                // getInstance is dropped by the pattern.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tilValidityDate.getEditText().setText(DATE_FORMAT.format(newDate.getTime()));
            }
        };

        // date picker from old date
        Calendar oldDate = Calendar.getInstance();
        // Opens the picker on the date already in the field; if the text is empty or fails to
        // parse, the picker starts at today.
        if(!tilValidityDate.getEditText().getText().toString().isEmpty()) {
            try {
                oldDate.setTime(DATE_FORMAT.parse(tilValidityDate.getEditText().getText().toString()));
            } catch (ParseException e) { e.printStackTrace(); }
        }
        new DatePickerDialog(getActivity(), onDateSetListener, oldDate.get(Calendar.YEAR), oldDate.get(Calendar.MONTH), oldDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onSendBusinessPremiseClick() {
        // When validation fails, nothing is sent and only the field errors show.
        if(isValidBusinessPremise()) {
            // The action code and the dialog wording are fixed here as finals, because the
            // listener below runs only after the request finishes.
            final int action = cbClosingTag.isChecked() ? 1 : 0;
            final String actionMessage = cbClosingTag.isChecked() ? getString(R.string.business_premise_on_finish_action_close) : getString(R.string.business_premise_on_finish_action_register);
            FiscalSI.SendBusinessPremise.SendBusinessPremiseListener sendListener = new FiscalSI.SendBusinessPremise.SendBusinessPremiseListener() {
                @Override
                public void onSendBusinessPremiseFinish(FiscalSchemaSI.BusinessPremiseResponse response) {
                    // A non-null Error means the request did not succeed; the dialog shows its
                    // message, and the activity listener is not called.
                    if(response.Error != null) {
                        AlertDialog.Builder alrtDialog = new AlertDialog.Builder(getActivity());
                        alrtDialog.setTitle(String.format(getString(R.string.business_premise_on_finish_error_title), actionMessage));
                        alrtDialog.setMessage(String.format(getString(R.string.business_premise_on_finish_error_message), response.Error.ErrorMessage));
                        alrtDialog.setPositiveButton(R.string.ok, null);
                        alrtDialog.show();
                    } else {
                        AlertDialog.Builder alrtDialog = new AlertDialog.Builder(getActivity());
                        alrtDialog.setTitle(String.format(getString(R.string.business_premise_on_finish_success_title), actionMessage));
                        alrtDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id field is read again when OK is pressed, not the value
                                // that was sent; mListener may be null after onDetach.
                                if(mListener != null) mListener.onSendBusinessPremiseSuccess(tilBusinessPremiseId.getEditText().getText().toString(), action);
                            }
                        });
                        alrtDialog.show();
                    }
                }
            };
            // Handed to SendBusinessPremise together with the activity and the listener; only its
            // message is set here.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.business_premise_sending_dialog_message));
            FiscalSI.SendBusinessPremise sendBusinessPremise = new FiscalSI.SendBusinessPremise(getActivity(), sendListener, progressDialog);
            // Builds the request from the field values at the moment of the click.
            sendBusinessPremise.execute(getBusinessPremise());
        }
    }

    /**
     * Checks every field instead of stopping at the first blank one, so all missing fields show
     * their errors at once. The real-estate fields count only while cbBpIdentifier is unchecked;
     * the additional house number and the special notes are optional.
     */
    private boolean isValidBusinessPremise() {
        boolean valid = true;

        if(setTilBlankError(tilBusinessPremiseId)) valid = false;
        if(!cbBpIdentifier.isChecked()) {
            if(setTilBlankError(tilCadastralNumber)) valid = false;
            if(setTilBlankError(tilBuildingNumber)) valid = false;
            if(setTilBlankError(tilBuildingSectionNumber)) valid = false;
            if(setTilBlankError(tilStreet)) valid = false;
            if(setTilBlankError(tilHouseNumber)) valid = false;
            if(setTilBlankError(tilCommunity)) valid = false;
            if(setTilBlankError(tilCity)) valid = false;
            if(setTilBlankError(tilPostalCode)) valid = false;
        }
        if(setTilBlankError(tilValidityDate)) valid = false;

        return valid;
    }

    /**
     * Returns true and shows the mandatory-data error when the text is empty; otherwise it clears
     * the error. Whitespace-only text counts as filled, and a layout without an EditText counts as
     * not blank.
     */
    private boolean setTilBlankError(TextInputLayout control) {
        if(control.getEditText() != null) {
            if(control.getEditText().getText().toString().isEmpty()) {
                control.setError(getString(R.string.business_premise_til_error_mandatory_data));
                control.setErrorEnabled(true);
                return true;
            } else {
                control.setErrorEnabled(false);
                return false;
            }
        }
        return false;
    }

    /**
     * A checked cbBpIdentifier yields a BPIdentifier holding only PremiseType; otherwise it holds
     * a RealEstateBP with a PropertyID and an Address. Optional fields are left unset when empty
     * instead of being set to empty strings.
     */
    private FiscalSchemaSI.BusinessPremiseType getBusinessPremise() {
        FiscalSchemaSI.BusinessPremiseType bp = new FiscalSchemaSI.BusinessPremiseType();
        bp.BusinessPremiseID = tilBusinessPremiseId.getEditText().getText().toString();
        if(cbBpIdentifier.isChecked()) {
            bp.BPIdentifier = new FiscalSchemaSI.BPIdentifierType();
            bp.BPIdentifier.PremiseType = ((PremiseType)spnPremiseType.getSelectedItem()).get_premiseType();
        } else {
            bp.BPIdentifier = new FiscalSchemaSI.BPIdentifierType();
            bp.BPIdentifier.RealEstateBP = new FiscalSchemaSI.RealEstateBPType();
            bp.BPIdentifier.RealEstateBP.PropertyID = new FiscalSchemaSI.PropertyIDType();
            // The three PropertyID parts are stored as ints, parsed from the text fields with
            // Integer.parseInt.
            bp.BPIdentifier.RealEstateBP.PropertyID.CadastralNumber = Integer.parseInt(tilCadastralNumber.getEditText().getText().toString());
            bp.BPIdentifier.RealEstateBP.PropertyID.BuildingNumber = Integer.parseInt(tilBuildingNumber.getEditText().getText().toString());
            bp.BPIdentifier.RealEstateBP.PropertyID.BuildingSectionNumber = Integer.parseInt(tilBuildingSectionNumber.getEditText().getText().toString());
            bp.BPIdentifier.RealEstateBP.Address = new FiscalSchemaSI.AddressType();
            bp.BPIdentifier.RealEstateBP.Address.Street = tilStreet.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.HouseNumber = tilHouseNumber.getEditText().getText().toString();
            if(!tilHouseNumberAdditional.getEditText().getText().toString().isEmpty()) bp.BPIdentifier.RealEstateBP.Address.HouseNumberAdditional = tilHouseNumberAdditional.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.Community = tilCommunity.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.City = tilCity.getEditText().getText().toString();
            bp.BPIdentifier.RealEstateBP.Address.PostalCode = tilPostalCode.getEditText().getText().toString();
        }
        bp.ValidityDate = tilValidityDate.getEditText().getText().toString();
        // ClosingTag is set only in close mode and is left unset when registering.
        if(cbClosingTag.isChecked()) bp.ClosingTag = FiscalSchemaSI.ClosingTagType.Z;
        // The software supplier comes from UtilFiscalSI, not from the form.
        bp.SoftwareSupplier = UtilFiscalSI.getGARLENOAsSoftwareSupplierType();
        if(!tilSpecialNotes.getEditText().getText().toString().isEmpty()) bp.SpecialNotes = tilSpecialNotes.getEditText().getText().toString();
        return bp;
    }

    /**
     * Spinner item that wraps one OtherPremiseType and supplies its display label.
     */
    private class PremiseType {
        FiscalSchemaSI.OtherPremiseType _premiseType;

        public PremiseType(FiscalSchemaSI.OtherPremiseType premiseType) {
            _premiseType = premiseType;
        }

        @Override
        public String toString() {
            // Any value other than A or B gets the C label.
            if(_premiseType == FiscalSchemaSI.OtherPremiseType.A) return "A - premičen objekt (prevozno sredstvo, premična stojnica";
            else if(_premiseType == FiscalSchemaSI.OtherPremiseType.B) return "B - objekt na stalni lokaciji (stojnica, kiosk)";
            else return "C - posamezna elektronska naprava za izdajo računov";
        }

        public FiscalSchemaSI.OtherPremiseType get_premiseType() {
            return _premiseType;
        }
    }
}
