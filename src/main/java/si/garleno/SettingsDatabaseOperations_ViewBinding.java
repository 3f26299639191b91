/*
 * Connects the activity's path, upload and download items to their layout views by id, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, so the
 * content view must already be set.
 */
package si.garleno;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsSelectionItem;

public class SettingsDatabaseOperations_ViewBinding implements Unbinder
{
    private SettingsDatabaseOperations target;

    public SettingsDatabaseOperations_ViewBinding(SettingsDatabaseOperations target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public SettingsDatabaseOperations_ViewBinding(SettingsDatabaseOperations target, View source)
    {
        this.target = target;

        // A missing view or a view of another type makes this lookup throw, naming the field in
        // the message.
        target.siiServerPath = Utils.findRequiredViewAsType(source, R.id.settings_connection_ssi_database_upload_to_server_path, "field 'siiServerPath'", SettingsInputItem.class);
        target.siiUploadToServer = Utils.findRequiredViewAsType(source, R.id.settings_connection_ssi_database_upload_to_server, "field 'siiUploadToServer'", SettingsSelectionItem.class);
        target.siiDownloadFromServer = Utils.findRequiredViewAsType(source, R.id.settings_connection_ssi_database_download_from_server, "field 'siiDownloadFromServer'", SettingsSelectionItem.class);
    }

    @Override
    public void unbind() {
        SettingsDatabaseOperations target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target reference first ensures the fields below are cleared only once.
        this.target = null;

        target.siiServerPath = null;
        target.siiUploadToServer = null;
        target.siiDownloadFromServer = null;
    }
}
