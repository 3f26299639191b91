/*
 * Binds the two settings radio-button items of SettingsActivityGeneralUser to its fields through
 * ButterKnife and clears them again on unbind. Each view must exist under its id with the expected
 * type.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsRadioButtonListItem;

public class SettingsActivityGeneralUser_ViewBinding implements Unbinder {
  private SettingsActivityGeneralUser target;

  public SettingsActivityGeneralUser_ViewBinding(SettingsActivityGeneralUser target) {
    // Without an explicit view, the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivityGeneralUser_ViewBinding(SettingsActivityGeneralUser target, View source) {
    this.target = target;

    target.ssiGeneralSettingsLanguage = Utils.findRequiredViewAsType(source, R.id.settings_general_select_language, "field 'ssiGeneralSettingsLanguage'", SettingsRadioButtonListItem.class);
    target.ssiGeneralSettingsAddOrEditPosition = Utils.findRequiredViewAsType(source, R.id.settings_general_select_add_or_edit_position, "field 'ssiGeneralSettingsAddOrEditPosition'", SettingsRadioButtonListItem.class);
  }

  @Override
  public void unbind() {
    SettingsActivityGeneralUser target = this.target;
    // unbind may run only once, because the target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ssiGeneralSettingsLanguage = null;
    target.ssiGeneralSettingsAddOrEditPosition = null;
  }
}
