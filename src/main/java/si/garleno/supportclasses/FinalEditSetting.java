package si.garleno.supportclasses;

/**
 * One option of a final edit as FinalEditFinishSettings stores it: whether it is checked and the
 * text kept with it (for printing, the number of copies).
 */
public class FinalEditSetting {

    private final boolean enabled;
    private final String value;

    public FinalEditSetting(boolean enabled, String value) {
        this.enabled = enabled;
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getValue() {
        return value;
    }
}
