/*
 * A form fragment that creates a cost unit for the firm in the passed DocInfo. The user edits code
 * and name through MultiInput dialogs and may pick an end date in a date picker; Add validates the
 * fields, inserts the record and reports its code to the host activity. Arguments are read in
 * onCreate, while the database helper is created in onActivityCreated, where code and name may be
 * prefilled from the head's customer. onAttach requires the host to implement
 * OnFragmentInteractionListener. The instance is retained across rotation, and a restored date
 * picker is reattached to the same date listener.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CostUnit;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.MultiInput;

public class AddNewCostUnit extends Fragment {

    OnFragmentInteractionListener mListener;
    CustomItemInfoView iiCode;
    CustomItemInfoView iiName;
    CustomItemInfoView iiDueDate;
    Button btnCancel;
    Button btnAdd;
    Activity mActivity;
    Head head;
    DocInfo docInfo;
    DbComm db;

    private MultiInput multiInput;

    /**
     * Shared by the first picker and any picker restored in onCreate. monthOfYear is zero-based,
     * hence the +1, and no padding is added: day 5 with monthOfYear 2 gives "5.3." plus the year.
     * The "dd.MM.yyyy" parsers in this class still accept that unpadded form.
     */
    private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            iiDueDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
        }
    };

    /**
     * Head and DocInfo travel as serializable arguments so a recreated fragment can read them back
     * in onCreate under the same keys.
     */
    public static AddNewCostUnit newInstance(Head head, DocInfo docInfo) {

        AddNewCostUnit fragment = new AddNewCostUnit();
        Bundle args = new Bundle();
        args.putSerializable("HEAD", head);
        args.putSerializable("DOCINFO", docInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            head = (Head) extras.getSerializable("HEAD");
            docInfo = (DocInfo) extras.getSerializable("DOCINFO");
        }
        mActivity = getActivity();

        // After recreation, the picker found under the "datePicker" tag used by showDateDialog
        // gets this instance's listener, so a date chosen in it still reaches iiDueDate.
        if (savedInstanceState != null && getActivity().getSupportFragmentManager() != null) {
            // listen to DatePicker dialog
            DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
            if (dpf != null) {
                dpf.setListener(mOds);
            }
        }
        // save Fragment data on rotation
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_new_cost_unit, container, false);
        iiCode = v.findViewById(R.id.add_new_cost_unit_code);
        iiName = v.findViewById(R.id.add_new_cost_unit_name);
        iiDueDate = v.findViewById(R.id.add_new_cost_unit_date_end);
        btnCancel = v.findViewById(R.id.btn_cancel);
        btnAdd = v.findViewById(R.id.btn_add);

        iiCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog opens only when none is showing, so repeated taps do not stack
                // dialogs. The field's current text is offered only when it holds a real value
                // rather than its hint.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiCode.getText() != null && !iiCode.isHintShown()) {
                        text = iiCode.getText();
                    }
                    // An existing code only raises a warning toast and is still written to the
                    // field; isDataValid runs the same lookup again on Add.
                    multiInput = new MultiInput(requireActivity(), getString(R.string.cost_unit_code_hint), text, 50, value -> {
                        // check existence
                        String cu = db.getCostUnit().getCostUnitByCode(value, docInfo.get_firm());
                        if (cu != null) {
                            Toast.makeText(mActivity, getString(R.string.cost_unit_code_exists), Toast.LENGTH_LONG).show();
                        }
                        iiCode.setText(value);
                    });
                    multiInput.show();
                }
            }
        });

        iiName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiName.getText() != null && !iiName.isHintShown()) {
                        text = iiName.getText();
                    }
                    multiInput = new MultiInput(requireActivity(), getString(R.string.cost_unit_name_hint), text, 50, value -> {
                        iiName.setText(value);
                    });
                    multiInput.show();
                }
            }
        });

        // The action button clears the date, which onAddCostUnitClicked then saves as no end date.
        iiDueDate.setOnActionClickedListener(() -> iiDueDate.setText(null));
        iiDueDate.setOnClickListener(view -> {
            showDateDialog();
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCostUnitClicked();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new DbComm(getActivity());
        // Prefill happens only when the firm's setting asks for it and the head has a customer.
        // erpId may be null, so it is checked before the unboxing comparison with 304. The code
        // comes from getNextCostUnitCode, built from the customer code, firm and terminal index.
        Integer erpId = db.getERPId(docInfo.get_firm());
        boolean prefillWithCustomer = db.getCostUnit().prefillCostUnitWithCustomerCode(docInfo.get_firm());

        if (prefillWithCustomer && head != null && head.get_customer() != null) {
            iiCode.setText(db.getCostUnit().getNextCostUnitCode(head.get_customer().get_code(), docInfo.get_firm(), docInfo.get_terminalIdx()));
            // for ERP 304 the name gets the customer code without leading zeros
            if (erpId != null && erpId == 304) {
                iiName.setText(CommonFunctions.trimPaddedStart(head.get_customer().get_code(), "0"));
            } else {
                iiName.setText(head.get_customer().get_code());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // context.
            mListener = (AddNewCostUnit.OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onAddCostUnitClicked does nothing once the fragment is
        // detached.
        mListener = null;
    }

    /**
     * Nothing happens unless validation passes and a host is attached. An empty date field saves a
     * null end date, and unparsable text also falls back to null instead of aborting. The host is
     * told the code only when the insert succeeds; a failed insert shows nothing.
     */
    public void onAddCostUnitClicked() {
        if (isDataValid() && mListener != null) {
            CostUnit costUnit = new CostUnit();
            costUnit.set_code(iiCode.getText());
            costUnit.set_firm(docInfo.get_firm());
            costUnit.set_name(iiName.getText());
            try {
                costUnit.set_dateEnd(iiDueDate.getText() == null || iiDueDate.getText().isEmpty() ? null : new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiDueDate.getText()));
            } catch (ParseException e) {
                costUnit.set_dateEnd(null);
            }
            costUnit.set_isNew(1);
            costUnit.set_status(1);
            if (db.getCostUnit().insertCostUnit(costUnit)) {
                mListener.onCostUnitAdded(costUnit.get_code());
            }
        }
    }

    /**
     * Code is checked first and name only if the code is present, so at most one "mandatory" toast
     * appears per click.
     */
    private boolean isDataValid() {
        boolean valid = true;
        if (iiCode.getText() == null || iiCode.getText().isEmpty()) {
            valid = false;
            Toast.makeText(mActivity, getString(R.string.cost_unit_name_mandatory), Toast.LENGTH_LONG).show();
        }
        if (valid && (iiName.getText() == null || iiName.getText().isEmpty())) {
            valid = false;
            Toast.makeText(mActivity, getString(R.string.cost_unit_name_mandatory), Toast.LENGTH_LONG).show();
        }
        if (valid) {
            // check existence
            String cu = db.getCostUnit().getCostUnitByCode(iiCode.getText(), docInfo.get_firm());
            if (cu != null) {
                Toast.makeText(mActivity, getString(R.string.cost_unit_code_exists), Toast.LENGTH_LONG).show();
            }
        }
        return valid;
    }

    /**
     * The picker starts at the current date unless the field holds a parsable date. Unparsable
     * text is only logged, and the picker then opens on today. The "datePicker" tag is what
     * onCreate searches for after recreation.
     */
    private void showDateDialog() {
        Date date;
        Calendar calendar = Calendar.getInstance();
        if (iiDueDate.getText() != null && !iiDueDate.getText().isEmpty()) {
            try {
                date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiDueDate.getText());
                calendar.setTime(date);
            } catch (ParseException pE) {
                Log.e("showDateDialog", "Error: " + pE.getMessage());
            }
        }
        DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the code of the cost unit that was just inserted.
         */
        void onCostUnitAdded(String code);
    }


}
