/*
 * Carries the outcome of an operation: an error flag with error text and an error code, plus a
 * success number. is_success returns the inverse of the stored error flag, so a new instance,
 * whose flag defaults to false, reports success until set_isError(true) is called.
 */
package si.garleno.domain;

public class DbReturnObject {
    private boolean _isError;
    private String _errorText;
    private int _errorInt;
    private int _successInt;

    public boolean is_success() {
        return !_isError;
    }

    public void set_isError(boolean _isError) {
        this._isError = _isError;
    }

    public String get_errorText() {
        return _errorText;
    }

    public void set_errorText(String _errorText) {
        this._errorText = _errorText;
    }

    public int get_errorInt() {
        return _errorInt;
    }

    public void set_errorInt(int _errorInt) {
        this._errorInt = _errorInt;
    }

    public int get_successInt() {
        return _successInt;
    }

    public void set_successInt(int _successInt) {
        this._successInt = _successInt;
    }
}
