/*
 * Turns a settings string made of tagged fields such as $002$value into a ScanSettings object.
 * parse splits the input so each $NNN$ tag becomes its own token and matches the tags against the
 * knownAIs table. It then hands each tag and the token after it to putValueToScanSettingsClass,
 * which stores the value only if that setting is still null. retScanSettings is the object being
 * filled and is replaced on each parse call, so putValueToScanSettingsClass relies on parse having
 * set it first.
 */
package si.garleno.supportclasses;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import si.garleno.domain.ScanSettings;

public class SettingsParser {
    private ScanSettings retScanSettings;
    /**
     * Rows of tag, setting name, minimum, maximum, field type and a flag; parse and isEqualToAI
     * read only the tag column.
     */
    private LinkedList<String[]> knownAIs;


    /**
     * When formatted with a pattern, splits at the zero-width spots just before and just after
     * each match, so the tags stay in the result as separate tokens instead of being removed.
     */
    public static final String WITH_DELIMITER = "((?<=%1$s)|(?=%1$s))";

    private enum FieldType {
        /**
         * The numeric codes are stored as strings in the type column of knownAIs.
         */
        numeric(1), alphanumeric(2), bool(3);

        private int numVal;

        FieldType(int numVal) {
            this.numVal = numVal;
        }

        public String getValue() {
            return String.valueOf(numVal);
        }
    }

    public SettingsParser() {
        //0 - AI; 1 - variable name; 2 - from which character to parse those characters are "minimal number of character"; 3 - max numer of chatracters that will be parsed; 4 - variable type (sting, numeric, ....).
        List<String[]> list = Arrays.asList(
                new String[]{"$001$", "secure_HTTP", "1", "1", FieldType.bool.getValue(), "false"},
                new String[]{"$002$", "server_path", "1", "120", FieldType.alphanumeric.getValue(), "false"},
                new String[]{"$003$", "ws_path", "1", "120", FieldType.alphanumeric.getValue(), "false"},
                new String[]{"$004$", "ws_name", "1", "50", FieldType.alphanumeric.getValue(), "false"},
                new String[]{"$005$", "ws_timeout", "6", "6", FieldType.numeric.getValue(), "false"},
                new String[]{"$006$", "ws_authentication", "1", "1", FieldType.bool.getValue(), "false"},
                new String[]{"$007$", "ws_user", "1", "20", FieldType.alphanumeric.getValue(), "false"},
                new String[]{"$008$", "ws_password", "1", "20", FieldType.numeric.getValue(), "false"},
                new String[]{"$009$", "terminalId", "1", "20", FieldType.numeric.getValue(), "false"},
                new String[]{"$010$", "settings_name", "1", "50", FieldType.alphanumeric.getValue(), "false"},
                new String[]{"$011$", "terminalName", "1", "50", FieldType.alphanumeric.getValue(), "false"}
        );
        // The LinkedList copy can grow, unlike the fixed-size list returned by Arrays.asList.
        knownAIs = new LinkedList<>(list);
    }

    /**
     * Only the first value for a tag is kept, because the null checks skip later ones. Boolean
     * fields become true only for the exact value 1, so 0, true or any other token give false. A
     * tag with no case here stores nothing.
     */
    private void putValueToScanSettingsClass(String ai, String value) {
        switch (ai) {
            case "$001$":
                if (retScanSettings.getSecure_HTTP() == null) {
                    retScanSettings.setSecure_HTTP(value.equals("1"));
                }
                break;
            case "$002$":
                if (retScanSettings.getServer_path() == null) {
                    retScanSettings.setServer_path(value);
                }
                break;
            case "$003$":
                if (retScanSettings.getWs_path() == null) {
                    retScanSettings.setWs_path(value);
                }
                break;
            case "$004$":
                if (retScanSettings.getWs_name() == null) {
                    retScanSettings.setWs_name(value);
                }
                break;
            case "$005$":
                if (retScanSettings.getWs_timeout() == null) {
                    retScanSettings.setWs_timeout(value);
                }
                break;
            case "$006$":
                if (retScanSettings.getWs_authentication() == null) {
                    retScanSettings.setWs_authentication(value.equals("1"));
                }
                break;
            case "$007$":
                if (retScanSettings.getWs_user() == null) {
                    retScanSettings.setWs_user(value);
                }
                break;
            case "$008$":
                if (retScanSettings.getWs_password() == null) {
                    retScanSettings.setWs_password(value);
                }
                break;
            case "$009$":
                if (retScanSettings.getTerminalId() == null) {
                    retScanSettings.setTerminalId(value);
                }
                break;
            case "$010$":
                if (retScanSettings.getSettings_name() == null) {
                    retScanSettings.setSettings_name(value);
                }
                break;
            case "$011$":
                if (retScanSettings.getTerminalName() == null) {
                    retScanSettings.setTerminalName(value);
                }
                break;
        }
    }

    /**
     * Returns the live table, so changes made by a caller change which tags parse recognizes.
     */
    public LinkedList<String[]> getKnownAIs() {
        return knownAIs;
    }

    public ScanSettings parse(String input) {
        // Example: $002$srv$004$name splits into $002$, srv, $004$, name. The input must not be
        // null.
        String splitList[] = input.split(String.format(WITH_DELIMITER, "[\\$]\\d\\d\\d[\\$]"));
        retScanSettings = new ScanSettings();
        Set<String> storedAIs = new HashSet<>();
        for (int i = 0; i < splitList.length; i++) {
            for (int knownAIsCycle = 0; knownAIsCycle < knownAIs.size(); knownAIsCycle++) {
                if (knownAIs.get(knownAIsCycle)[0].equals(splitList[i])) {
                    // A tag that is the last token has no value and is skipped. A tag followed
                    // directly by another known tag, as in $002$$004$x, is skipped too.
                    if (i + 1 <= splitList.length - 1) {
                        if (!isEqualToAI(splitList[i + 1])) {
                            putValueToScanSettingsClass(splitList[i], splitList[i + 1]);
                            // add returns false for a tag already seen, so a repeated tag such as
                            // $001$1$001$0 counts once and keeps its first value, true.
                            if (storedAIs.add(splitList[i])) {
                                retScanSettings.setValidSettingsNumber(retScanSettings.getValidSettingsNumber() + 1);
                            }
                        }
                    }
                    // Known tags are unique, so the search stops at the first match. Tokens that
                    // are not known tags, including values and unknown tags, match nothing and are
                    // passed over.
                    break;
                }
            }
        }
        return retScanSettings;
    }

    /**
     * Compares only against the known table, so an unknown $NNN$ tag is treated like an ordinary
     * value.
     */
    private boolean isEqualToAI(String value) {
        for (int knownAIsCycle = 0; knownAIsCycle < knownAIs.size(); knownAIsCycle++) {
            if (knownAIs.get(knownAIsCycle)[0].equals(value)) {
                return true;
            }
        }
        return false;
    }
}
