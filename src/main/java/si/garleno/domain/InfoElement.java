/*
 * Holds a title, a note and a value string, all null until set.
 */
package si.garleno.domain;

public class InfoElement {

    public InfoElement(){

    }

    private String infoTitle;
    private String infoNote;
    private String infoValue;

    /**
     * Each setter returns this, so an element can be built in one chained expression such as new
     * InfoElement().setInfoTitle(t).setInfoValue(v).
     */
    public InfoElement setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
        return this;
    }

    public InfoElement setInfoNote(String infoNote) {
        this.infoNote = infoNote;
        return this;
    }

    public InfoElement setInfoValue(String infoValue) {
        this.infoValue = infoValue;
        return this;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoNote() {
        return infoNote;

    }

    public String getInfoValue() {
        return infoValue;
    }
}
