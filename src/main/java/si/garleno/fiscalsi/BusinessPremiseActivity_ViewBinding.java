/*
 * Links each view field of BusinessPremiseActivity to its view in the layout by resource id, and
 * later clears those links; ButterKnife.bind(activity) creates it with the activity's decor view
 * as the root. The constructor fills all seventeen fields, and unbind sets them back to null and
 * works only once per instance.
 */
package si.garleno.fiscalsi;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import si.garleno.R;

public class BusinessPremiseActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the fields; it becomes null once unbind has run.
   */
  private BusinessPremiseActivity target;

  public BusinessPremiseActivity_ViewBinding(BusinessPremiseActivity target) {
    // The decor view is the root of the whole window, so the lookup covers every view set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public BusinessPremiseActivity_ViewBinding(BusinessPremiseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the
    // description string names the field in that failure.
    target.btnSendBusinessPremise = Utils.findRequiredViewAsType(source, R.id.business_premise_btn_send_business_premise, "field 'btnSendBusinessPremise'", Button.class);
    target.tilBusinessPremiseId = Utils.findRequiredViewAsType(source, R.id.business_premise_til_business_premise_id, "field 'tilBusinessPremiseId'", TextInputLayout.class);
    target.cbBpIdentifier = Utils.findRequiredViewAsType(source, R.id.business_premise_cb_bp_identifier, "field 'cbBpIdentifier'", CheckBox.class);
    target.llRealEstateBp = Utils.findRequiredViewAsType(source, R.id.business_premise_ll_real_estate_bp, "field 'llRealEstateBp'", LinearLayout.class);
    target.tilCadastralNumber = Utils.findRequiredViewAsType(source, R.id.business_premise_til_cadastral_number, "field 'tilCadastralNumber'", TextInputLayout.class);
    target.tilBuildingNumber = Utils.findRequiredViewAsType(source, R.id.business_premise_til_building_number, "field 'tilBuildingNumber'", TextInputLayout.class);
    target.tilBuildingSectionNumber = Utils.findRequiredViewAsType(source, R.id.business_premise_til_building_section_number, "field 'tilBuildingSectionNumber'", TextInputLayout.class);
    target.tilStreet = Utils.findRequiredViewAsType(source, R.id.business_premise_til_street, "field 'tilStreet'", TextInputLayout.class);
    target.tilHouseNumber = Utils.findRequiredViewAsType(source, R.id.business_premise_til_house_number, "field 'tilHouseNumber'", TextInputLayout.class);
    target.tilHouseNumberAdditional = Utils.findRequiredViewAsType(source, R.id.business_premise_til_house_number_additional, "field 'tilHouseNumberAdditional'", TextInputLayout.class);
    target.tilCommunity = Utils.findRequiredViewAsType(source, R.id.business_premise_til_community, "field 'tilCommunity'", TextInputLayout.class);
    target.tilCity = Utils.findRequiredViewAsType(source, R.id.business_premise_til_city, "field 'tilCity'", TextInputLayout.class);
    target.tilPostalCode = Utils.findRequiredViewAsType(source, R.id.business_premise_til_postal_code, "field 'tilPostalCode'", TextInputLayout.class);
    target.spnPremiseType = Utils.findRequiredViewAsType(source, R.id.business_premise_spn_premise_type, "field 'spnPremiseType'", Spinner.class);
    target.tilValidityDate = Utils.findRequiredViewAsType(source, R.id.business_premise_til_validity_date, "field 'tilValidityDate'", TextInputLayout.class);
    target.cbClosingTag = Utils.findRequiredViewAsType(source, R.id.business_premise_cb_closing_tag, "field 'cbClosingTag'", CheckBox.class);
    target.tilSpecialNotes = Utils.findRequiredViewAsType(source, R.id.business_premise_til_special_notes, "field 'tilSpecialNotes'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    BusinessPremiseActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so later calls see the cleared state.
    this.target = null;

    // After this point the activity's view fields are null, so any activity code that reads them
    // afterwards fails.
    target.btnSendBusinessPremise = null;
    target.tilBusinessPremiseId = null;
    target.cbBpIdentifier = null;
    target.llRealEstateBp = null;
    target.tilCadastralNumber = null;
    target.tilBuildingNumber = null;
    target.tilBuildingSectionNumber = null;
    target.tilStreet = null;
    target.tilHouseNumber = null;
    target.tilHouseNumberAdditional = null;
    target.tilCommunity = null;
    target.tilCity = null;
    target.tilPostalCode = null;
    target.spnPremiseType = null;
    target.tilValidityDate = null;
    target.cbClosingTag = null;
    target.tilSpecialNotes = null;
  }
}
