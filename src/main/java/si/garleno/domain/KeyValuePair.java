package si.garleno.domain;

/**
 * A key with its label, for spinners: the key is what the code stores or sorts by, the value is
 * the text the spinner shows (toString).
 */
public class KeyValuePair {

    private String _key;
    private String _value;

    public KeyValuePair(String key, String value) {
        this._key = key;
        this._value = value;
    }

    public String get_key() {
        return _key;
    }

    @Override
    public String toString() {
        return _value;
    }
}
