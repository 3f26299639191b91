/*
 * Fills the main settings activity's five selection-item fields from a view tree and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, so the items are
 * found only once the layout has been set. Each lookup is the required kind and names the field it
 * fills for its error message.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsSelectionItem;

public class SettingsMainActivity_ViewBinding implements Unbinder {
  private SettingsMainActivity target;

  public SettingsMainActivity_ViewBinding(SettingsMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsMainActivity_ViewBinding(SettingsMainActivity target, View source) {
    this.target = target;

    target.ssiServerSettings = Utils.findRequiredViewAsType(source, R.id.settings_main_rl_connectivity_settings, "field 'ssiServerSettings'", SettingsSelectionItem.class);
    target.ssiPrinterSettings = Utils.findRequiredViewAsType(source, R.id.settings_main_rl_printer_settings, "field 'ssiPrinterSettings'", SettingsSelectionItem.class);
    target.ssiSoundSettings = Utils.findRequiredViewAsType(source, R.id.settings_main_rl_sound_settings, "field 'ssiSoundSettings'", SettingsSelectionItem.class);
    target.ssiGeneralSettings = Utils.findRequiredViewAsType(source, R.id.settings_main_rl_general_settings, "field 'ssiGeneralSettings'", SettingsSelectionItem.class);
    target.ssiHelp = Utils.findRequiredViewAsType(source, R.id.settings_main_rl_help_isl, "field 'ssiHelp'", SettingsSelectionItem.class);
  }

  @Override
  public void unbind() {
    SettingsMainActivity target = this.target;
    // target is cleared before the fields are nulled, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ssiServerSettings = null;
    target.ssiPrinterSettings = null;
    target.ssiSoundSettings = null;
    target.ssiGeneralSettings = null;
    target.ssiHelp = null;
  }
}
