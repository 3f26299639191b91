/*
 * Holds a group code and its display name together with a selected flag and a flag marking the
 * selection as not changeable; all four are plain fields with getters and setters.
 */
package si.garleno.domain;

import java.io.Serializable;

public class Group implements Serializable {

    private String _group;
    private String _groupName;
    /**
     * set_selected does not check _changeDisabled, so callers must honour that flag themselves.
     */
    private boolean _selected;
    private boolean _changeDisabled;

    public String get_group() {
        return _group;
    }

    public void set_group(String _group) {
        this._group = _group;
    }

    public boolean get_selected() {
        return _selected;
    }

    public void set_selected(boolean _selected) {
        this._selected = _selected;
    }

    public boolean is_changeDisabled() {
        return _changeDisabled;
    }

    public void set_changeDisabled(boolean _changeDisabled) {
        this._changeDisabled = _changeDisabled;
    }

    public String get_groupName() {
        return _groupName;
    }

    public void set_groupName(String _groupName) {
        this._groupName = _groupName;
    }
}
