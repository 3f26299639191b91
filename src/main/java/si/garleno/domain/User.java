/*
 * Serializable user account holding an index, a firm, a type, a name, a password, a tax number and
 * a servicer id.
 */
package si.garleno.domain;

import java.io.Serializable;

public class User implements Serializable {

    private int _userIdx;
    private int _firm;
    private int _type;
    private String _userName;
    private String _password;
    private String _taxNumber;
    private int _servicerId;

    /**
     * Leaves every int at 0 and every String at null.
     */
    public User() {
    }

    /**
     * Sets only the index, name and password. Firm, type and servicer id stay 0, and the tax
     * number stays null.
     */
    public User(int _userIdx, String _userName, String _password) {
        this._userIdx = _userIdx;
        this._userName = _userName;
        this._password = _password;
    }

    public int get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }

    public String get_password() {
        return _password;
    }

    public void set_password(String _password) {
        this._password = _password;
    }

    public String get_taxNumber() {
        return _taxNumber;
    }

    public void set_taxNumber(String _taxNumber) {
        this._taxNumber = _taxNumber;
    }

    public int get_servicerId() {
        return _servicerId;
    }

    public void set_servicerId(int _servicerId) {
        this._servicerId = _servicerId;
    }

    /**
     * Returns just the user name, so a user whose name was never set returns null here.
     */
    @Override
    public String toString() {
        return this.get_userName();
    }
}
