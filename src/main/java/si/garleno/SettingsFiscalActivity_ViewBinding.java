/*
 * Assigns the fiscal settings activity's two selection items, rlFiscalSi and rlFiscalHr, from a
 * view tree, by default the window's decor view, and sets them back to null on unbind.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsSelectionItem;

public class SettingsFiscalActivity_ViewBinding implements Unbinder {
  private SettingsFiscalActivity target;

  public SettingsFiscalActivity_ViewBinding(SettingsFiscalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsFiscalActivity_ViewBinding(SettingsFiscalActivity target, View source) {
    this.target = target;

    target.rlFiscalSi = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_rl_si, "field 'rlFiscalSi'", SettingsSelectionItem.class);
    target.rlFiscalHr = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_rl_hr, "field 'rlFiscalHr'", SettingsSelectionItem.class);
  }

  @Override
  public void unbind() {
    SettingsFiscalActivity target = this.target;
    // The first unbind clears target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlFiscalSi = null;
    target.rlFiscalHr = null;
  }
}
