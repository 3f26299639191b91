/*
 * Links the view fields of BusinessPremiseFragment to the views in its inflated layout, and later
 * clears them again. ButterKnife.bind(this, v) in the fragment's onCreateView creates this class
 * with the fragment and the root view. The constructor then looks up each view by resource id and
 * stores it in the matching field, and unbind sets the same fields to null.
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

public class BusinessPremiseFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private BusinessPremiseFragment target;

  public BusinessPremiseFragment_ViewBinding(BusinessPremiseFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field from the quoted description, if
    // the id is missing from the layout or the view has another type. A layout change therefore
    // fails when the view is inflated, not on a later click.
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

  /**
   * Can run only once: a second call finds target null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    BusinessPremiseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's references lets the views and their context be garbage-collected;
    // any fragment method that touches these fields afterwards would get a NullPointerException.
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
