/*
 * Assigns SettingsConnectionList's two bound views by their layout ids when constructed and sets
 * them back to null on unbind, which may be called only once.
 */
package si.garleno;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsConnectionList_ViewBinding implements Unbinder {
  private SettingsConnectionList target;

  public SettingsConnectionList_ViewBinding(SettingsConnectionList target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsConnectionList_ViewBinding(SettingsConnectionList target, View source) {
    this.target = target;

    // ButterKnife throws if the view is missing or has the wrong type, so a layout without these
    // ids fails at bind time.
    target.lvSettings = Utils.findRequiredViewAsType(source, R.id.settings_connection_list_lv_connections, "field 'lvSettings'", ListView.class);
    target.tvNoConnections = Utils.findRequiredViewAsType(source, R.id.settings_connection_list_tv_no_connection_message, "field 'tvNoConnections'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsConnectionList target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvSettings = null;
    target.tvNoConnections = null;
  }
}
