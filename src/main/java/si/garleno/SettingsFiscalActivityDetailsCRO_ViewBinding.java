/*
 * Connects the activity's alias and premise items to their layout views by id, and clears them
 * again on unbind. Binding from the decor view requires setContentView to have run first.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsSelectionItem;

public class SettingsFiscalActivityDetailsCRO_ViewBinding implements Unbinder
{
    private SettingsFiscalActivityDetailsCRO target;

    public SettingsFiscalActivityDetailsCRO_ViewBinding(SettingsFiscalActivityDetailsCRO target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public SettingsFiscalActivityDetailsCRO_ViewBinding(SettingsFiscalActivityDetailsCRO target, View source)
    {
        this.target = target;

        // A missing view or a wrong type makes this lookup throw, naming the field.
        target.siFiscalCroAlias = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_hr_alias, "field 'siFiscalCroAlias'", SettingsSelectionItem.class);
        target.iiFiscalCroPremise = Utils.findRequiredViewAsType(source, R.id.settings_fiscal_hr_premise, "field 'iiFiscalCroPremise'", SettingsInputItem.class);
    }

    @Override
    public void unbind()
    {
        SettingsFiscalActivityDetailsCRO target = this.target;
        // Unbinding twice throws; the target reference is nulled first so the fields are cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.siFiscalCroAlias = null;
        target.iiFiscalCroPremise = null;
    }
}
