/*
 * Fills UpdateActivity's settings fields with the radio button items, selection items and the
 * database update text view, looked up by id, and clears them on unbind. A missing or wrongly
 * typed view fails at bind time, naming the field concerned.
 */
package si.garleno;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.settingsviews.SettingsSelectionItem;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Without an explicit source, views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to be present in the source and to be the declared settings view
    // type.
    target.rbSelectConnection = Utils.findRequiredViewAsType(source, R.id.settings_update_rb_connection_selector, "field 'rbSelectConnection'", SettingsRadioButtonListItem.class);
    target.rbRefreshWithRouteSelection = Utils.findRequiredViewAsType(source, R.id.settings_update_rb_connection_refresh_with_route_selection, "field 'rbRefreshWithRouteSelection'", SettingsRadioButtonListItem.class);
    target.siRefreshWithoutRoute = Utils.findRequiredViewAsType(source, R.id.settings_update_si_connection_refresh, "field 'siRefreshWithoutRoute'", SettingsSelectionItem.class);
    target.siRefreshCustomerDebt = Utils.findRequiredViewAsType(source, R.id.settings_update_si_connection_refresh_customer_debt, "field 'siRefreshCustomerDebt'", SettingsSelectionItem.class);
    target.siRefreshPrinterApp = Utils.findRequiredViewAsType(source, R.id.settings_update_si_printer_app_update, "field 'siRefreshPrinterApp'", SettingsSelectionItem.class);
    target.tvLatestDatabaseUpdateDateTime = Utils.findRequiredViewAsType(source, R.id.latest_database_update_dateTime_value, "field 'tvLatestDatabaseUpdateDateTime'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    // Calling unbind twice throws. The first call nulls the target reference and then every bound
    // field, so the views are not held through the activity after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbSelectConnection = null;
    target.rbRefreshWithRouteSelection = null;
    target.siRefreshWithoutRoute = null;
    target.siRefreshCustomerDebt = null;
    target.siRefreshPrinterApp = null;
    target.tvLatestDatabaseUpdateDateTime = null;
  }
}
