/*
 * Serializable wrapper around a list of ConnectionSettingsValues; the list is null until set and
 * is stored and returned by reference, not copied.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.List;

public class ConnectionSettinsList implements Serializable {
	private List<ConnectionSettingsValues> _connectionSettingsList;

	public List<ConnectionSettingsValues> get_connectionSettingsList() {
		return _connectionSettingsList;
	}

	public void set_connectionSettingsList(
			List<ConnectionSettingsValues> _connectionSettingsList) {
		this._connectionSettingsList = _connectionSettingsList;
	}
}
