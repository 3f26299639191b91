/*
 * Looks up the activity's four settings views in a given view tree, assigns them to its fields,
 * and clears those fields again on unbind. The one-argument constructor uses the activity window's
 * decor view as that tree.
 */
package si.garleno;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsRadioButtonListItem;

public class SettingsPrinterActivity_ViewBinding implements Unbinder {
  private SettingsPrinterActivity target;

  @UiThread
  public SettingsPrinterActivity_ViewBinding(SettingsPrinterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsPrinterActivity_ViewBinding(SettingsPrinterActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not of the given class, with the
    // quoted field name used in the error message.
    target.rbPairedDevices = Utils.findRequiredViewAsType(source, R.id.settings_printer_ib_refresh_spinner_paired_devices, "field 'rbPairedDevices'", SettingsRadioButtonListItem.class);
    target.rbPrinterModel = Utils.findRequiredViewAsType(source, R.id.settings_printer_spn_printer_model, "field 'rbPrinterModel'", SettingsRadioButtonListItem.class);
    target.rbPrinterCodePage = Utils.findRequiredViewAsType(source, R.id.settings_printer_spn_printer_code_page, "field 'rbPrinterCodePage'", SettingsRadioButtonListItem.class);
    target.iiPrinterIp = Utils.findRequiredViewAsType(source, R.id.settings_printer_ii_printer_ip, "field 'iiPrinterIp'", SettingsInputItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsPrinterActivity target = this.target;
    // A second unbind call throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the bound views.
    target.rbPairedDevices = null;
    target.rbPrinterModel = null;
    target.rbPrinterCodePage = null;
    target.iiPrinterIp = null;
  }
}
