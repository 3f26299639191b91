/*
 * Looks up the fiscal details activity's alias and premise items in a view tree, by default the
 * window's decor view, and assigns them to its fields; unbind sets them back to null. Each lookup
 * is the required kind and names its field for the error message.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsSelectionItem;

public class SettingsFiscalActivityDetailsSI_ViewBinding implements Unbinder {
  private SettingsFiscalActivityDetailsSI target;

  public SettingsFiscalActivityDetailsSI_ViewBinding(SettingsFiscalActivityDetailsSI target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsFiscalActivityDetailsSI_ViewBinding(SettingsFiscalActivityDetailsSI target,
      View source) {
    this.target = target;

    target.siFiscalSiAlias = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_si_alias, "field 'siFiscalSiAlias'", SettingsSelectionItem.class);
    target.siFiscalSiPremise = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_si_premise, "field 'siFiscalSiPremise'", SettingsSelectionItem.class);
  }

  @Override
  public void unbind() {
    SettingsFiscalActivityDetailsSI target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.siFiscalSiAlias = null;
    target.siFiscalSiPremise = null;
  }
}
