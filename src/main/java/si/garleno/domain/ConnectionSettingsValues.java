/*
 * Serializable record of one connection setup: an id, name and title, web service domain, path,
 * name and timeout, a secure-connection flag, optional password access with user name and
 * password, a terminal index and name, certificate aliases and business premise ids for two fiscal
 * groups (Si and Hr), and a refresh type with its display name. toString builds a label from
 * title, id and name, and get_refreshType returns a default when none is set; every other member
 * is a plain field accessor.
 */
package si.garleno.domain;

import java.io.Serializable;

public class ConnectionSettingsValues implements Serializable {

    private int _settingId;
    private String _settingName;
    private String _settingTitle;
    private boolean _secureConnection;
    private String _webServiceDomain;
    private String _webServicePath;
    private String _webServiceName;
    /**
     * Stored as given; no unit or range is enforced here, and it is 0 when never set.
     */
    private int _webServiceTimeout;
    private boolean _accessWithPassword;
    private String _userName;
    /**
     * Kept as a plain String in memory, and since the field is not transient it is written
     * whenever the object is Java-serialized.
     */
    private String _userPassword;
    /**
     * Starts at -1 rather than 0, so an instance with no terminal assigned differs from any real
     * index of 0 or above.
     */
    private int _terminalIdx = -1;
    private String _terminalName;

    /**
     * The Si and Hr pairs are independent; nothing requires an alias and its premise id to be set
     * together.
     */
    private String _fiscalSiCertificateAlias;
    private String _fiscalSiBusinessPremiseId;
    private String _fiscalHrCertificateAlias;
    private String _fiscalHrBusinessPremiseId;

    /**
     * May be null; the getter then returns NO_RESTRICTION, but _refreshTypeName has no such
     * default and stays null.
     */
    private String _refreshType;
    private String _refreshTypeName;

    @Override
    public String toString() {
        // A null title becomes an empty string, but a null name prints as "null" through string
        // concatenation; e.g. title "Main", id 3, name "srv" gives "Main (3 srv)", and with no
        // title gives " (3 srv)".
        return (get_settingTitle() == null ? "" : get_settingTitle()) + " (" + get_settingId() + " " + get_settingName() + ")";
    }

    public int get_settingId() {
        return _settingId;
    }

    public void set_settingId(int _settingId) {
        this._settingId = _settingId;
    }

    public String get_settingName() {
        return _settingName;
    }

    public void set_settingName(String _settingName) {
        this._settingName = _settingName;
    }

    public String get_settingTitle() {
        return _settingTitle;
    }

    public void set_settingTitle(String _settingTitle) {
        this._settingTitle = _settingTitle;
    }

    public boolean is_secureConnection() {
        return _secureConnection;
    }

    public void set_secureConnection(boolean _secureConnection) {
        this._secureConnection = _secureConnection;
    }

    public String get_webServiceDomain() {
        return _webServiceDomain;
    }

    public void set_webServiceDomain(String _webServiceDomain) {
        this._webServiceDomain = _webServiceDomain;
    }

    public String get_webServicePath() {
        return _webServicePath;
    }

    public void set_webServicePath(String _webServicePath) {
        this._webServicePath = _webServicePath;
    }

    public String get_webServiceName() {
        return _webServiceName;
    }

    public void set_webServiceName(String _webServiceName) {
        this._webServiceName = _webServiceName;
    }

    public int get_webServiceTimeout() {
        return _webServiceTimeout;
    }

    public void set_webServiceTimeout(int _webServiceTimeout) {
        this._webServiceTimeout = _webServiceTimeout;
    }

    public boolean is_accessWithPassword() {
        return _accessWithPassword;
    }

    public void set_accessWithPassword(boolean _accessWithPassword) {
        this._accessWithPassword = _accessWithPassword;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }

    public String get_userPassword() {
        return _userPassword;
    }

    public void set_userPassword(String _userPassword) {
        this._userPassword = _userPassword;
    }

    public int get_terminalIdx() {
        return _terminalIdx;
    }

    public void set_terminalIdx(int _terminalIdx) {
        this._terminalIdx = _terminalIdx;
    }

    public String get_terminalName() {
        return _terminalName;
    }

    public void set_terminalName(String _terminalName) {
        this._terminalName = _terminalName;
    }

    public String get_refreshType() {
        // Never returns null: an unset or null-set value falls back to the literal NO_RESTRICTION,
        // so callers can compare it without a null check, while set_refreshType(null) still stores
        // null.
        if (_refreshType != null)
            return _refreshType;
        else
            return "NO_RESTRICTION";
    }

    public void set_refreshType(String _refreshType) {
        this._refreshType = _refreshType;
    }

    public String get_refreshTypeName() {
        return _refreshTypeName;
    }

    public void set_refreshTypeName(String _refreshTypeName) {
        this._refreshTypeName = _refreshTypeName;
    }

    public String get_fiscalSiCertificateAlias() {
        return _fiscalSiCertificateAlias;
    }

    public void set_fiscalSiCertificateAlias(String _fiscalSiCertificateAlias) {
        this._fiscalSiCertificateAlias = _fiscalSiCertificateAlias;
    }

    public String get_fiscalSiBusinessPremiseId() {
        return _fiscalSiBusinessPremiseId;
    }

    public void set_fiscalSiBusinessPremiseId(String _fiscalSiBusinessPremiseId) {
        this._fiscalSiBusinessPremiseId = _fiscalSiBusinessPremiseId;
    }

    public String get_fiscalHrCertificateAlias() {
        return _fiscalHrCertificateAlias;
    }

    public void set_fiscalHrCertificateAlias(String _fiscalHrCertificateAlias) {
        this._fiscalHrCertificateAlias = _fiscalHrCertificateAlias;
    }

    public String get_fiscalHrBusinessPremiseId() {
        return _fiscalHrBusinessPremiseId;
    }

    public void set_fiscalHrBusinessPremiseId(String _fiscalHrBusinessPremiseId) {
        this._fiscalHrBusinessPremiseId = _fiscalHrBusinessPremiseId;
    }
}
