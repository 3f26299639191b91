/*
 * Serializable terminal with a name and a numeric id.
 */
package si.garleno.domain;

import java.io.Serializable;

public class Terminal implements Serializable {

    private String TerminalName;
    private int TerminalId;

    /**
     * Renders the name, a dash, then the id: name "A" with id 3 gives "A - 3", and an unset
     * terminal gives "null - 0".
     */
    @Override
    public String toString() {
        return this.getTerminalName() + " - " + this.getTerminalId();
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public int getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(int terminalId) {
        TerminalId = terminalId;
    }
}
