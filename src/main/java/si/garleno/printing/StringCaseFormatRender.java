/*
 * Formats StringTemplate attributes through a format string of semicolon-separated tokens, applied
 * left to right. Each recognised token transforms the running value through a PreparePrintingHtml
 * helper or a case change, and unknown tokens leave it unchanged.
 */
package si.garleno.printing;

import org.antlr.stringtemplate.AttributeRenderer;

public class StringCaseFormatRender implements AttributeRenderer {
    public StringCaseFormatRender() {
    }

    public String toString(Object o) {
        return o.toString();
    }

    /**
     * Tokens apply in the order given, each to the previous result. For example, "toUpper;small"
     * upper-cases the value, then passes it to smallFont. A three-character token with a dot in
     * the middle, such as "D.2", goes to specificDecimalPlaces.
     */
    public String toString(Object o, String formatName) {
        String[] sStringFormats = formatName.split(";");

        for (int i = 0; i < sStringFormats.length; i++) {

            // decimalna mesta ... "D.n"
            if (sStringFormats[i].length() == 3 && sStringFormats[i].substring(1, 2).equals(".")) {
                o = PreparePrintingHtml.specificDecimalPlaces(o, sStringFormats[i]);
            }

            // string special format LEN
            if (sStringFormats[i].startsWith("LEN")) {
                o = PreparePrintingHtml.specificStringSize(o, sStringFormats[i]);
            }

            // LEFT
            if (sStringFormats[i].equals("F/L")) {
                o = PreparePrintingHtml.alignStringLeft(o.toString());
            }
            // RIGHT
            if (sStringFormats[i].equals("F/R")) {
                o = PreparePrintingHtml.alignStringRight(o.toString());
            }
            // CENTER
            if (sStringFormats[i].equals("F/C")) {
                o = PreparePrintingHtml.alignStringCenter(o.toString());
            }

            // make string UPPERCASE
            if (sStringFormats[i].equals("toUpper")) {
                o = o.toString().toUpperCase();
            }
            // make string lowercase
            else if (sStringFormats[i].equals("toLower")) {
                o = o.toString().toLowerCase();
            }

            if (sStringFormats[i].equals("small")) {
                o = PreparePrintingHtml.smallFont(o.toString());
            }
        }

        return o.toString();
    }
}
