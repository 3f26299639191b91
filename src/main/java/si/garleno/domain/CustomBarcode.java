/*
 * Holds barcode data as a key-value content map plus a remnants string, and collects mismatch
 * errors in a second map.
 */
package si.garleno.domain;

import java.util.HashMap;

public class CustomBarcode
{
    private HashMap<String, String> _content;
    private String _remnants;

    /**
     * Starts empty and has no setter, so callers add errors by changing the map returned from
     * get_missmatchedErrors.
     */
    private HashMap<String, String> _missmatcheErrors = new HashMap<String, String>();

    public HashMap<String,String> get_content() {
        return _content;
    }

    public void set_content(HashMap<String,String> _content) {
        this._content = _content;
    }

    public String get_remnants() { return _remnants; }

    public void set_remnants(String _remnants) { this._remnants = _remnants;}

    public HashMap<String, String> get_missmatchedErrors() {
        return _missmatcheErrors;
    }
}
