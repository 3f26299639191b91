/*
 * Turns scanned barcode text into a GS1 domain object by cutting Application Identifier (AI)
 * prefixes and their values off the front of the input one at a time. parse first tries the regex
 * custom patterns and, if any text is left over, starts again on the full input with patterns
 * built from the known-AI table. Both passes store values through putValueToGS1Class into the
 * shared retGS1 field, which each pass resets, so calls on one instance must not overlap.
 * Delimiter fragments are spliced into regex character classes to build the value and terminator
 * patterns. Separate public helpers decode in-store weight, price and quantity EAN-13 codes, match
 * product-barcode prefixes through the database, and compute a 1-3 weighted check digit.
 */
package si.garleno.barcodeparsers;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * GS1 parser.
 * GS1 BARCODE PATTERN: AI(2-4 CHARS) + VALUE + DELIMITERS betwin AIs
 */
public class GS1Parser {
    private DecimalFormatSymbols symbols = new DecimalFormatSymbols();// default locale

    /**
     * Result being built by the current parse. parseCustomPatterns, parseGS1 and
     * PrealpiCustomParser each replace it, and putValueToGS1Class writes into whatever it holds,
     * so it must be set before that method runs.
     */
    private GS1 retGS1;
    /**
     * Regex character-class fragments, not literal separators. The construct*Pattern methods
     * concatenate them between brackets, so each entry must be valid inside a class, such as a
     * range or a single character.
     */
    private LinkedList<String> delimiters;
    /**
     * Rows of {AI, title, min length, max length, field type, flag}. parseGS1 tries them in list
     * order and restarts from the top after each match, so the order decides which AI wins when
     * two patterns fit the same prefix.
     */
    private LinkedList<String[]> knownAIs;
    /**
     * Rows of {AI to store under, title, regex}. The matched text, prefix included, is handed to
     * putValueToGS1Class under the first column's AI.
     */
    private LinkedList<String[]> customPatterns;

    /**
     * Type codes stored as strings in the type column of knownAIs. parseGS1 compares getValue
     * against that column to choose a digit class for numeric rows and the non-delimiter class for
     * alphanumeric rows.
     */
    private enum FieldType {
        numeric(1), alphanumeric(2);
        private int numVal;

        FieldType(int numVal) {
            this.numVal = numVal;
        }

        public String getValue() {
            return String.valueOf(numVal);
        }
    }

    public GS1Parser() {
        // The first entry is an octal-escaped range which, inside brackets, matches every control
        // character from code 0 through 31, so the GS group separator falls within it. The pipe is
        // the second delimiter.
        List delimiterArray = Arrays.asList("\000-\037", "|");
        LinkedList delimiterList = new LinkedList(delimiterArray);
        delimiters = new LinkedList<>(delimiterList);

        // The 3nn measure rows have length 7 because the value includes the decimal-position digit
        // that follows the three-digit AI, which setDecimalPoint consumes.
        List knownAIArray = Arrays.asList(
                //{"AI","Title","MinLen","MaxLen","Type", flag},
                new String[][]{
                        {"00", "SSCC - Zaporedna koda zabojnika SSCC", "18", "18", FieldType.numeric.getValue(), "false"},
                        {"01", "GTIN - Globalna trgovinska številka izdelka ", "14", "14", FieldType.numeric.getValue(), "false"},
                        {"02", "CONTENT - prodajnih enot, vsebovanih v logistični enoti", "14", "14", FieldType.numeric.getValue(), "false"},
                        {"10", "LOT - Številka serije ali partije ", "1", "20", FieldType.alphanumeric.getValue(), "false"},
                        {"11", "PROD_DATE - Datum proizvodnje (LLMMDD) ", "6", "6", FieldType.numeric.getValue(), "false"},
                        {"12", "DUE_DATE - Datum zapadlosti računa (LLMMDD) ", "6", "6", FieldType.numeric.getValue(), "false"},
                        {"13", "PACK_DATE - Datum pakiranja (LLMMDD) ", "6", "6", FieldType.numeric.getValue(), "false"},
                        {"15", "BEST BEFORE DATE  - Minimalni rok trajanja (kakovost) (LLMMDD) ", "6", "6", FieldType.numeric.getValue(), "false"},
                        {"17", "EXPIRATION DATE  - Maksimalni rok trajanja (varnost) (LLMMDD) ", "6", "6", FieldType.numeric.getValue(), "false"},
                        {"20", "VARIANT  - različica izdelka", "2", "2", FieldType.numeric.getValue(), "false"},
                        {"21", "SERIAL  - Serijska številka", "1", "20", FieldType.alphanumeric.getValue(), "false"},
                        {"240", "ADDITIONAL ID  - Dodatna identifikacija izdelka, ki jo določi proizvajalec", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"241", "CUSTOMER PART NUMBER  - Dodatna identifikacija izdelka, ki jo določi stranka", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"250", "SECONDARY SERIAL  -  Sekundarna serijska številka", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        // Variable measurements
                        {"30", "VAR. COUNT - Count of items (variable measure trade item)", "1", "8", FieldType.numeric.getValue(), "false"},
                        {"310", "NET WEIGHT  - Neto teža  ", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"311", "LENGTH  - Dolžina ali 1. dimenzija, trgovsko  ", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"312", "WIDTH  - Širina, premer ali 2. dimenzija, trgovsko  ", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"313", "HEIGHT  - Globina, debelina, višina ali 3. dimenzija, trgovsko  ", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"314", "AREA - Površina, trgovsko", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"315", "NET VOLUME_L - Neto volumen (litri)", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"316", "NET VOLUME_M3 - Neto volumen (kubični metri)", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"330", "GROSS WEIGHT -Bruto teža", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"331", "LENGTH - Dolžina ali 1. dimenzija, logistično", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"332", "WIDTH - Širina, premer ali 2. dimenzija, logistično", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"333", "HEIGHT - Globina, debelina, višina ali 3. dimenzija, logistično", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"334", "AREA - Površina, logistično", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"335", "BRUTO VOLUME_L - Bruto volument (litri)", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"336", "BRUTO VOLUME_M3 - Bruto volument (kubični metri)", "7", "7", FieldType.numeric.getValue(), "false"},
                        {"37", "COUNT - Število prodajnih enot v logistični enoti (uporablja se v kombinaciji z AI 02)", "1", "8", FieldType.numeric.getValue(), "false"},
                        // Logistic info
                        {"400", "ORDER NUMBER - Številka nabavnega naloga (naročilnice) kupca", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"401", "CONSIGNMENT - Številka pošiljke", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"402", "SHIPMENT NO - Identifikacijska številka pošiljke", "17", "17", FieldType.alphanumeric.getValue(), "false"},
                        // Money
                        {"8005", "PRICE PER UNIT - Cena za enoto mere", "6", "6", FieldType.numeric.getValue(), "false"},
                        // Internal/Firm
                        {"90", "INTERNAL - Interna uporaba", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"91", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"92", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"93", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"94", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"95", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"96", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"97", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"98", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        {"99", "INTERNAL_FIRM - Interne informacije podjetja", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                        // Special ANSI MH10
                        {"1P", "Special ANSI  MH10 Product code", "1", "13", FieldType.alphanumeric.getValue(), "false"},
                        {"1T", "Special ANSI  MH10 LOT code", "1", "30", FieldType.alphanumeric.getValue(), "false"},
                });
        // Copied into a LinkedList so that setKnownAIs callers and the getter work with an
        // ordinary mutable list.
        knownAIs = new LinkedList<>(knownAIArray);

        // Both regexes require '1P' or '1T', any one character, then 1 to 14 or 1 to 30
        // non-whitespace characters. They store the product code as AI 01 and the lot code as AI
        // 10.
        List customPatternArray = Arrays.asList(
                //{"AI","Title", reg pattern},
                new String[][]{
                        {"01", "Special ANSI  MH10 Product code", "^1P.[^\\s]{1,14}"},
                        {"10", "Special ANSI  MH10 LOT code", "^1T.[^\\s]{1,30}"},
                });
        // Arrays.asList gives a fixed-size list, so this copy is what lets addCustomPattern
        // append.
        customPatterns = new LinkedList<>(customPatternArray);
    }

    /**
     * value still begins with its AI, so each case cuts off 2, 3 or 4 leading characters to match
     * the AI's length. A field that is already set raises Gs1DuplicateException, which both
     * callers turn into an empty result. AIs with no case here, such as 1P and 1T from knownAIs,
     * are consumed by the caller but nothing is stored.
     */
    private void putValueToGS1Class(String ai, String value) throws Gs1DuplicateException {
        switch (ai) {
            case "00":
                if (retGS1.getSscc() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setSscc(value.substring(2));
                break;
            case "01":
                if (retGS1.getGtin() != null) throw new Gs1DuplicateException("duplicate AI");
                // Drops the first digit after the AI when it is zero. For example,
                // '0100012345678905' stores '0012345678905'. On the custom '1P' path, the
                // character checked is the one the pattern allows after '1P'.
                if (value.length() > 2 && value.substring(2, 3).equals("0")) {
                    retGS1.setGtin(value.substring(3));
                } else {
                    retGS1.setGtin(value.substring(2));
                }
                break;
            case "02":
                if (retGS1.getContent() != null) throw new Gs1DuplicateException("duplicate AI");
                if (value.length() > 2 && value.substring(2, 3).equals("0")) {
                    retGS1.setContent(value.substring(3));
                } else {
                    retGS1.setContent(value.substring(2));
                }
                break;
            case "10":
                if (retGS1.getLot() != null) throw new Gs1DuplicateException("duplicate AI");
                // A variable-length match can end with the one delimiter taken by the end pattern,
                // and trim does not remove '|', so delimiters are stripped here.
                retGS1.setLot(removeDelimiters(value.substring(2)));
                break;
            case "11":
                if (retGS1.getProdDate() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setProdDate(value.substring(2));
                break;
            case "12":
                if (retGS1.getDueDate() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setDueDate(value.substring(2));
                break;
            case "13":
                if (retGS1.getPackDate() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setPackDate(value.substring(2));
                break;
            case "15":
                if (retGS1.getBestBeforeDate() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setBestBeforeDate(value.substring(2));
                break;
            case "17":
                if (retGS1.getExpirationDate() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setExpirationDate(value.substring(2));
                break;
            case "20":
                if (retGS1.getVariant() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setVariant(value.substring(2));
                break;
            case "21":
                if (retGS1.getSerial() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setSerial(removeDelimiters(value.substring(2)));
                break;
            case "240":
                if (retGS1.getAdditionalId() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setAdditionalId(removeDelimiters(value.substring(3)));
                break;
            case "241":
                if (retGS1.getCustomerPartNumber() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setCustomerPartNumber(removeDelimiters(value.substring(3)));
                break;
            case "250":
                if (retGS1.getSecondarySerial() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setSecondarySerial(removeDelimiters(value.substring(3)));
                break;
            case "30":
                if (retGS1.getCount() != null) throw new Gs1DuplicateException("duplicate AI");
                // AI 30 and AI 37 both write the count field, so a code carrying both raises the
                // duplicate error.
                retGS1.setCount(removeLeadingZeroes(removeDelimiters(value.substring(2))));
                break;
            case "310":
                if (retGS1.getNetWeight() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                // The text after the AI starts with the decimal-position digit. For example,
                // '3103000123' passes '3000123' and stores '0.123'.
                retGS1.setNetWeight(setDecimalPoint(value.substring(3)));
                break;
            case "311":
                if (retGS1.gettLength() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.settLength(setDecimalPoint(value.substring(3)));
                break;
            case "312":
                if (retGS1.gettWidth() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.settWidth(setDecimalPoint(value.substring(3)));
                break;
            case "313":
                if (retGS1.gettHeight() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.settHeight(setDecimalPoint(value.substring(3)));
                break;
            case "314":
                if (retGS1.gettArea() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.settArea(setDecimalPoint(value.substring(3)));
                break;
            case "315":
                if (retGS1.gettNetVolumeL() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.settNetVolumeL(setDecimalPoint(value.substring(3)));
                break;
            case "316":
                if (retGS1.gettNetVolumeM3() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.settNetVolumeM3(setDecimalPoint(value.substring(3)));
                break;
            case "330":
                if (retGS1.getGrossWeight() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setGrossWeight(setDecimalPoint(value.substring(3)));
                break;
            case "331":
                if (retGS1.getlLength() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlLength(setDecimalPoint(value.substring(3)));
                break;
            case "332":
                if (retGS1.getlWidth() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlWidth(setDecimalPoint(value.substring(3)));
                break;
            case "333":
                if (retGS1.getlHeight() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlHeight(setDecimalPoint(value.substring(3)));
                break;
            case "334":
                if (retGS1.getlArea() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlArea(setDecimalPoint(value.substring(3)));
                break;
            case "335":
                if (retGS1.getlVolumeL() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlVolumeL(setDecimalPoint(value.substring(3)));
                break;
            case "336":
                if (retGS1.getlVolumeM3() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setlVolumeM3(setDecimalPoint(value.substring(3)));
                break;
            case "37":
                if (retGS1.getCount() != null) throw new Gs1DuplicateException("duplicate AI");
                // For example, '3700000024' leaves '00000024' after the AI and stores '24'.
                retGS1.setCount(removeLeadingZeroes(removeDelimiters(value.substring(2))));
                break;
            case "400":
                if (retGS1.getOrderNumber() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setOrderNumber(removeDelimiters(value.substring(3)));
                break;
            case "401":
                if (retGS1.getConsignment() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setConsignment(removeDelimiters(value.substring(3)));
                break;
            case "402":
                if (retGS1.getShipmentNo() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setShipmentNo(value.substring(3));
                break;
            case "8005":
                if (retGS1.getPricePerUnit() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                // This value has no decimal digit, so only leading zeros are cut: '8005000250'
                // stores '250'.
                retGS1.setPricePerUnit(removeLeadingZeroes(value.substring(4)));
                break;
            case "90":
                if (retGS1.getInternal90() != null) throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternal90(removeDelimiters(value.substring(2)));
                break;
            case "91":
                if (retGS1.getInternalFirm91() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm91(removeDelimiters(value.substring(2)));
                break;
            case "92":
                if (retGS1.getInternalFirm92() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm92(removeDelimiters(value.substring(2)));
                break;
            case "93":
                if (retGS1.getInternalFirm93() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm93(removeDelimiters(value.substring(2)));
                break;
            case "94":
                if (retGS1.getInternalFirm94() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm94(removeDelimiters(value.substring(2)));
                break;
            case "95":
                if (retGS1.getInternalFirm95() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm95(removeDelimiters(value.substring(2)));
                break;
            case "96":
                if (retGS1.getInternalFirm96() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm96(removeDelimiters(value.substring(2)));
                break;
            case "97":
                if (retGS1.getInternalFirm97() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm97(removeDelimiters(value.substring(2)));
                break;
            case "98":
                if (retGS1.getInternalFirm98() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm98(removeDelimiters(value.substring(2)));
                break;
            case "99":
                if (retGS1.getInternalFirm99() != null)
                    throw new Gs1DuplicateException("duplicate AI");
                retGS1.setInternalFirm99(removeDelimiters(value.substring(2)));
                break;
        }
    }

    /**
     * The first digit gives the number of decimal places. The rest is left-padded to 9 digits so
     * that a position of up to 9 stays inside the string. A dot is then placed that many
     * characters from the right, and leading zeros are stripped. Traced with '3000123': position
     * 3, padded '000000123', split '000000.123', result '0.123'. A position of 0 puts the dot at
     * the end, giving '123.'.
     */
    private String setDecimalPoint(String content) {
        Integer decPointLocation = Integer.parseInt(content.substring(0, 1));
        String s = padLeft(content.substring(1), 9);
        return removeLeadingZeroes(
                s.substring(0, s.length() - decPointLocation) +
        "." +
        s.substring(s.length() - decPointLocation));
    }

    public static String padLeft(String s, int n) {
        // Right-justifies s in a field of width n with String.format, then turns every space into
        // '0', including any already inside s. A string longer than n comes back unpadded.
        return String.format("%1$" + n + "s", s).replace(' ', '0');
    }

    private String removeLeadingZeroes(String content) {
        // The lookahead keeps the final zero of an all-zero string, so '0000' becomes '0'. A
        // result that starts with '.' gets one zero back, so '000.5' becomes '0.5'.
        String retValue = content.replaceFirst("^0+(?!$)", "");
        if (retValue.startsWith(".")) {
            return "0" + retValue;
        } else
            return retValue;
    }

    private String removeDelimiters(String content) {
        // replaceAll tries the optional one-character class at every position, so each delimiter
        // character anywhere in content is removed, not only a trailing one. The empty matches
        // replace nothing.
        return content.replaceAll(constructDelimiterEndPattern(), "");
    }

    /**
     * Builds a negated class from all delimiter fragments, matching one value character that is
     * not a delimiter.
     */
    private String constructDelimiterPattern() {
        String delPattern = "[^";

        for (String delimiter : delimiters) {
            delPattern += delimiter;
        }
        delPattern += "]";

        return delPattern;
    }

    /**
     * Builds the same class without negation and adds {0,1}, so a value may end with at most one
     * delimiter, which becomes part of the match and is consumed with it.
     */
    private String constructDelimiterEndPattern() {
        String endPattern = "[";

        for (String delimiter : delimiters) {
            endPattern += delimiter;
        }
        endPattern += "]{0,1}";

        return endPattern;
    }

    public GS1 parse(String input)
    {
        // Reset first so that a null input returns an empty object rather than the previous call's
        // result, without the original input recorded.
        retGS1 = new GS1();
        if (input == null) {
            return retGS1;
        }

        //STAGE 1: check custom patterns
        retGS1 = parseCustomPatterns(input);

        //STAGE 2: check default  patterns
        if (retGS1.getRemnants() != null && retGS1.getRemnants().length() > 0) {
            // The stage-1 object is dropped and the full input is reparsed, not the leftovers, so
            // values found by custom patterns are lost whenever any text remains after them. When
            // stage 1 consumes everything, an empty input included, its result is returned as it
            // is.
            retGS1 = new GS1();
            retGS1 = parseGS1(input);
        }

        if (retGS1 != null) {
            retGS1.setOriginalInput(input);
        }

        return retGS1;
    }

    public LinkedList<String> getDelimiters() {
        return delimiters;
    }

    /**
     * Entries are spliced unescaped into regex classes, so characters with class meaning, such as
     * ']' or a backslash, must arrive already escaped.
     */
    public void setDelimiters(LinkedList<String> delimiters) {
        this.delimiters = delimiters;
    }

    /**
     * Returns the field itself, so a caller's changes to this list alter later parses.
     */
    public LinkedList<String[]> getKnownAIs() {
        return knownAIs;
    }

    public LinkedList<String[]> getCustomPatterns() {
        return customPatterns;
    }

    /**
     * Appended patterns are tried after the built-in ones. The AI must be one that
     * putValueToGS1Class handles, and a match is taken only if its text starts the remaining
     * input, so the regex should be anchored with '^'.
     */
    public void addCustomPattern(String aiEquivalent, String description, String regexPattern) {
        customPatterns.add(new String[]{aiEquivalent, description, regexPattern});
    }

    public void setKnownAIs(LinkedList<String[]> knownAIs) {
        this.knownAIs = knownAIs;
    }

    /**
     * Tries each regex against the front of the remaining input. On a match it stores the value,
     * cuts the match off, and restarts from the first pattern. This repeats until no pattern fits
     * the front or the input is used up. Whatever is left is saved as remnants, which parse uses
     * to decide on stage 2.
     */
    private GS1 parseCustomPatterns(String input) {
        String originalInput = input;
        retGS1 = new GS1();

        for (int i = 0; i < getCustomPatterns().size(); i++) {
            String currAI = getCustomPatterns().get(i)[0];
            String currPatternTitle = getCustomPatterns().get(i)[1];
            Pattern pattern = Pattern.compile(getCustomPatterns().get(i)[2]);
            Matcher matcher = pattern.matcher(input);

            if (matcher.find()) {
                // find may match anywhere, so a match is taken only when its text first occurs at
                // index 0. indexOf checks the text, not matcher.start().
                if (input.indexOf(matcher.group(0)) == 0) {
                    Log.e("CUSTOM Regex", "Found value for TITLE: " + currPatternTitle +
                            "  VALUE:" + matcher.group(0) + " START INDEX:" + input.indexOf(matcher.group(0)));
                    try {
                        putValueToGS1Class(currAI, matcher.group(0).trim());
                    } catch (Gs1DuplicateException e) {
                        // A duplicate AI rejects the whole input: an empty GS1 is returned in
                        // place of the partial result.
                        retGS1.setRemnants(originalInput);
                        retGS1.setGS1MatchResult(false);
                        return new GS1();
                    }
                    // Whitespace after a custom match is dropped so the next pattern's start
                    // anchor can fit.
                    input = input.substring(matcher.group(0).length()).replaceAll("^[\\s]+", "");
                    // -1 so that the loop increment brings the scan back to the first pattern.
                    i = -1;  // if match found - restart the for loop
                    retGS1.setGS1MatchResult(true);
                }
            }

            if (input.isEmpty()) {
                break;
            }
        }

        retGS1.setRemnants(input);
        return retGS1;
    }

    /**
     * Uses the same consume-and-restart scan as parseCustomPatterns, but over patterns built from
     * knownAIs, and it cuts at matcher.end(). The result is marked as no match when text is left
     * over, or when only one AI other than an identifier was found.
     */
    private GS1 parseGS1(String input) {
        String originalInput = input;
        retGS1 = new GS1();

        // Drops a symbology-identifier prefix: three characters when the input starts with ']',
        // such as ']C1', and two when it starts with 'C'.
        if (input.startsWith("]")) {
            //Export data identifiers:  ISO15434, Direct Part Marking
            //Symbology Identifiers (See ISO15424 &17532), Linear, Stacked interlaced...
            input = input.substring(3);
        } else if (input.startsWith("C")) {
            //Export data identifiers:  GSA
            //AIM's Global Symbology identifiers (Appendix B)
            input = input.substring(2);
        }

        for (int i = 0; i < getKnownAIs().size(); i++) {
            String currAI = getKnownAIs().get(i)[0];
            String currPatternTitle = getKnownAIs().get(i)[1];
            int minLength = Integer.parseInt(getKnownAIs().get(i)[2]);
            int maxLength = Integer.parseInt(getKnownAIs().get(i)[3]);
            String currAIType = getKnownAIs().get(i)[4];

            String patternString;
            // Numeric AIs repeat '\d' and alphanumeric AIs repeat the non-delimiter class, so the
            // {min,max} added below counts value characters after the AI. For AI 10 this builds
            // ^10[^...]{1,20}[...]{0,1}, and for AI 01 it builds ^01\d{14,14}.
            if (FieldType.alphanumeric.getValue().equals(currAIType)) {
                patternString = "^".concat(currAI);
            } else {
                patternString = "^".concat(currAI).concat("\\d");
            }

            String patternString1;
            // Only variable-length AIs get the optional trailing delimiter. A fixed-length pattern
            // ends after exactly maxLength characters.
            if (minLength != maxLength) {
                if (FieldType.alphanumeric.getValue().equals(currAIType)) {
                    patternString = patternString.concat(constructDelimiterPattern());
                }
                patternString1 = patternString.concat(String.format(Locale.US, "{%d,%d}", minLength, maxLength))
                        .concat(constructDelimiterEndPattern());
            } else {
                if (FieldType.alphanumeric.getValue().equals(currAIType)) {
                    patternString = patternString.concat(constructDelimiterPattern());
                }
                patternString1 = patternString.concat(String.format(Locale.US, "{%d,%d}", minLength, maxLength));
            }

            Pattern pattern = Pattern.compile(patternString1);
            Matcher matcher = pattern.matcher(input);

            if (matcher.find()) {
                if (matcher.group(0) != null && !matcher.group(0).isEmpty()) {
                    Log.e("STAGE1: GS1", "Found value: AI:" + currAI + " TITLE: " + currPatternTitle +
                            "  VALUE:" + matcher.group(0) + " START INDEX:" + input.indexOf(matcher.group(0)));
                    try {
                        putValueToGS1Class(currAI, matcher.group(0).trim());
                    } catch (Gs1DuplicateException e) {
                        retGS1.setRemnants(originalInput);
                        retGS1.setGS1MatchResult(false);
                        return new GS1();
                    }
                    // matcher.end() lies past any trailing delimiter the end pattern consumed, so
                    // the next AI match starts right after it.
                    input = input.substring(matcher.end());
                    i = -1;  // if match found - restart the for loop
                    retGS1.setGS1MatchResult(true);
                }
            }

            if (input.isEmpty()) {
                break;
            }
        }

        if (input.isEmpty()) {
            //everything was parsed, checked below
        } else {
            //not everything was parsed OR input to parser was not GS1 barcode
            //fill in unparsed remnants
            retGS1.setRemnants(input);
            // Leftover text marks the whole scan as no match, but fields already parsed stay on
            // the object along with the remnants.
            retGS1.setGS1MatchResult(false);   //reset parser result
        }

        // A fully consumed input that produced only one AI, none of SSCC, GTIN or CONTENT, is not
        // accepted as GS1. For example, '10ABC' fits the lot pattern on its own and is reported as
        // no match if the object counts one parsed AI.
        if (input.isEmpty() && retGS1.getParsedAICount() == 1 && retGS1.getSscc() == null &&
                retGS1.getGtin() == null && retGS1.getContent() == null) {
            //have only 1 attribute
            retGS1.setRemnants(input);
            retGS1.setGS1MatchResult(false);
        }

        return retGS1;
    }

    /**
     * Tries each configured length as a product-code prefix looked up through dbComm for docInfo.
     * On a hit, the prefix becomes the GTIN and, when characters follow it, the whole input
     * (prefix included) becomes the serial. Each hit overwrites the previous one, so the last
     * matching length in the list wins. Returns an empty GS1 when the feature flag is off or no
     * lengths are set.
     */
    public GS1 PrealpiCustomParser(String inputCode, DbComm dbComm, DocInfo docInfo) {
        retGS1 = new GS1();

        if (!IFC.prealpiSpecificCodeParserEnabled ||
                IFC.productBarcodeLengths == null ||
                IFC.productBarcodeLengths.size() <= 0) {
            return retGS1;
        }

        for (int currLen : IFC.productBarcodeLengths) {
            if (inputCode.length() >= currLen && dbComm.getProductCodeFromBarcode(inputCode.substring(0, currLen), docInfo).size() > 0) {
                retGS1.setGtin(inputCode.substring(0, currLen));
                if (inputCode.length() - currLen > 0) {
                    retGS1.setSerial(inputCode);
                }
                retGS1.setGS1MatchResult(true);
            }
        }

        return retGS1;
    }

    public GS1EAN13WeightPriceQuantity parseGS1EAN13CodeWeightPriceQuantity(String inputCode, DbComm dbComm) {
        GS1EAN13WeightPriceQuantity result = new GS1EAN13WeightPriceQuantity();

        // The Slovenia setting is checked first, so when both settings are 1 the Croatian rules
        // never run. With neither set, the result is a non-match.
        if (dbComm.getGeneralSetting("PARSE_WEIGHT_PRICE_QUANTITY_SLOVENIA").getIValue() == 1) {
            result = parseGS1EAN13CodeWeightPriceQuantity_Slovenia(inputCode);
        } else if (dbComm.getGeneralSetting("PARSE_WEIGHT_PRICE_QUANTITY_CROATIA").getIValue() == 1) {
            result = parseGS1EAN13CodeWeightPriceQuantity_Croatia(inputCode);
        } else {
            result.setMatch(false);
        }

        return result;
    }

    /**
     * Accepts only 13-character codes whose characters 7 to 11 pass CommonFunctions.isNumeric.
     * Those five digits carry the amount, the first seven characters become the code, and the last
     * character is not read. Prefixes 21 and 25 give a price in hundredths, 26 and 28 a weight in
     * thousandths, and 24 and 27 a plain quantity. For example, '2612345012340' gives weight 1.234
     * and code '2612345'.
     */
    public GS1EAN13WeightPriceQuantity parseGS1EAN13CodeWeightPriceQuantity_Slovenia(String inputCode) {
        GS1EAN13WeightPriceQuantity result = new GS1EAN13WeightPriceQuantity();
        if (inputCode.length() == 13 && CommonFunctions.isNumeric(inputCode.substring(7, 12))) {
            result.setId(inputCode.substring(0, 2));
            if (result.getId().equals("21") || inputCode.startsWith("25")) {
                // Five digits divided by 100 always fit in two decimal places, so ROUND_DOWN never
                // discards anything here. The same holds for the three-place division by 1000
                // below.
                result.setPrice((new BigDecimal(inputCode.substring(7, 12))).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN));
                result.setMatch(true);
            } else if (result.getId().equals("26") || inputCode.startsWith("28")) {
                result.setWeight((new BigDecimal(inputCode.substring(7, 12))).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_DOWN));
                result.setMatch(true);
            } else if (result.getId().equals("24") || inputCode.startsWith("27")) {
                result.setQuantity(new BigDecimal(inputCode.substring(7, 12)));
                result.setMatch(true);
            } else {
                result.setMatch(false);
            }
            if (result.isMatch()) {
                result.setCode(inputCode.substring(0, 7));
            }
        } else {
            result.setMatch(false);
        }

        return result;
    }

    /**
     * Uses the same length and digit checks as the Slovenian version, but only prefix 21 is
     * accepted, and it is read as a weight in thousandths. For example, '2100001005000' gives
     * weight 0.500 and code '2100001'.
     */
    public GS1EAN13WeightPriceQuantity parseGS1EAN13CodeWeightPriceQuantity_Croatia(String inputCode) {
        GS1EAN13WeightPriceQuantity result = new GS1EAN13WeightPriceQuantity();
        if (inputCode.length() == 13 && CommonFunctions.isNumeric(inputCode.substring(7, 12))) {
            result.setId(inputCode.substring(0, 2));
            if (result.getId().equals("21")) {
                result.setWeight((new BigDecimal(inputCode.substring(7, 12))).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_DOWN));
                result.setMatch(true);
            } else {
                result.setMatch(false);
            }
            if (result.isMatch()) {
                result.setCode(inputCode.substring(0, 7));
            }
        } else {
            result.setMatch(false);
        }

        return result;
    }

    /**
     * Returns the amount needed to lift the weighted sum to the next multiple of ten, or 0 when
     * the sum already is one. For example, '12' sums 1+6=7 and returns 3, while '123' sums
     * 1+6+3=10 and returns 0.
     */
    public int calculateControlCharacter(String input) {
        //Digits are weighted alternately by 1 and 3, starting with 1.
        //The control character is the difference between the weighted sum
        //and the next multiple of ten.

        boolean switcher = false;
        int multiplyResult = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (switcher) {
                switcher = false;
                multiplyResult = multiplyResult + (3 * Character.getNumericValue(c));
            } else {
                switcher = true;
                multiplyResult = multiplyResult + Character.getNumericValue(c);
            }
        }

        // Integer division floors before Math.round sees the value, so this is the multiple of ten
        // at or below the sum. The check below lifts it by ten when the sum is not itself a
        // multiple.
        int nearestMultiplyerOfTen = Math.round(multiplyResult / 10) * 10;
        if (nearestMultiplyerOfTen < multiplyResult) {
            nearestMultiplyerOfTen += 10;
        }
        return nearestMultiplyerOfTen - multiplyResult;
    }
}
