/*
 * Serializable pair of a code and a delivery name, built empty or from both values, whose toString
 * picks a display text from whichever parts are non-null.
 */
package si.garleno.domain;

import java.io.Serializable;

public class DeliveryMethod implements Serializable {
    private String _code;
    private String _deliveryName;

    public DeliveryMethod() {
        set_code(null);
        set_deliveryName(null);
    }

    public DeliveryMethod(String code, String deliveryName) {
        set_code(code);
        set_deliveryName(deliveryName);
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public String get_deliveryName() {
        return _deliveryName;
    }

    public void set_deliveryName(String _deliveryName) {
        this._deliveryName = _deliveryName;
    }

    /**
     * With both parts set, "A" and "Post" give "A - Post"; with only one set, that one is returned
     * alone; with neither, an empty string.
     */
    @Override
    public String toString() {
        if (_code != null && _deliveryName != null) {
            return get_code() + " - " + get_deliveryName();
        }
        if (_deliveryName != null) {
            return get_deliveryName();
        }
        if (_code != null) {
            return get_code();
        }
        return "";
    }
}
