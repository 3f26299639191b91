/*
 * Binds thirteen views from a layout onto the matching fields of EditConnectionActivity, and later
 * clears them. The constructor looks up each view by resource id under a source view and assigns
 * it to its field. unbind nulls those same fields and drops the activity reference. Construct
 * first and call unbind only once, because a second call throws.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsCheckBoxItem;
import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.settingsviews.SettingsSelectionItem;

/**
 * The only state is target, which stays set from construction until unbind and marks whether the
 * bindings are still live.
 */
public class EditConnectionActivity_ViewBinding implements Unbinder {
  private EditConnectionActivity target;

  /**
   * Searches from the window's decor view, so every id must exist somewhere in the activity's
   * whole view hierarchy at this point.
   */
  public EditConnectionActivity_ViewBinding(EditConnectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditConnectionActivity_ViewBinding(EditConnectionActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class,
    // and the quoted text names the field in that error. A failure partway leaves the earlier
    // fields already assigned.
    target.iiSettingName = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_settings_name, "field 'iiSettingName'", SettingsInputItem.class);
    target.cbSecureAccess = Utils.findRequiredViewAsType(source, R.id.settings_connection_cb_secure_access, "field 'cbSecureAccess'", SettingsCheckBoxItem.class);
    target.iiDomainName = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_domain_value, "field 'iiDomainName'", SettingsInputItem.class);
    target.iiWebServicePath = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_path, "field 'iiWebServicePath'", SettingsInputItem.class);
    target.iiWebServiceName = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_name, "field 'iiWebServiceName'", SettingsInputItem.class);
    target.iiWebServiceTimeout = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_timeout, "field 'iiWebServiceTimeout'", SettingsInputItem.class);
    target.cbPasswordProtected = Utils.findRequiredViewAsType(source, R.id.settings_connection_cb_password_protected, "field 'cbPasswordProtected'", SettingsCheckBoxItem.class);
    target.iiWebServiceUsername = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_username, "field 'iiWebServiceUsername'", SettingsInputItem.class);
    target.iiWebServicePassword = Utils.findRequiredViewAsType(source, R.id.settings_connection_ii_webservice_password, "field 'iiWebServicePassword'", SettingsInputItem.class);
    target.rbTerminal = Utils.findRequiredViewAsType(source, R.id.settings_connection_rb_select_terminal, "field 'rbTerminal'", SettingsRadioButtonListItem.class);
    target.rbRefreshType = Utils.findRequiredViewAsType(source, R.id.settings_connection_rb_refresh_type, "field 'rbRefreshType'", SettingsRadioButtonListItem.class);
    target.ssiFiscalSettings = Utils.findRequiredViewAsType(source, R.id.settings_connection_ssi_fiscal_settings, "field 'ssiFiscalSettings'", SettingsSelectionItem.class);
    target.ssiDatabaseOperations = Utils.findRequiredViewAsType(source, R.id.settings_connection_ssi_database_operations, "field 'ssiDatabaseOperations'", SettingsSelectionItem.class);
  }

  @Override
  public void unbind() {
    EditConnectionActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned, so the activity keeps no view references
    // afterwards and any later use must expect null.
    target.iiSettingName = null;
    target.cbSecureAccess = null;
    target.iiDomainName = null;
    target.iiWebServicePath = null;
    target.iiWebServiceName = null;
    target.iiWebServiceTimeout = null;
    target.cbPasswordProtected = null;
    target.iiWebServiceUsername = null;
    target.iiWebServicePassword = null;
    target.rbTerminal = null;
    target.rbRefreshType = null;
    target.ssiFiscalSettings = null;
    target.ssiDatabaseOperations = null;
  }
}
