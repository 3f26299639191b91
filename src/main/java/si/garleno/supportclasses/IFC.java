/*
 * Collects the app's shared constants in one final class: numeric codes for activity results,
 * document types, settings, statuses and companies; string keys for intent extras, preferences,
 * fragment tags, sort columns, broadcasts and colors; a few enums that pair each constant with a
 * short code; and shared DecimalFormat and SimpleDateFormat instances. Other code reads these
 * through qualified names such as IFC.EXTRAKEYS.CUSTOMER, so no call order applies. Shared mutable
 * state lives in the public static non-final fields near the top and in the formatter objects,
 * which any class can use or change for the life of the process.
 */
package si.garleno.supportclasses;

import android.content.Intent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Final and without a declared constructor, so Java supplies a public no-argument one. Every field
 * is static and the nested classes only hold constants, read through qualified names such as
 * IFC.STATUS.ACTIVE without making any instance. Most nested classes are declared without static,
 * which Java allows here because each of their fields is a compile-time constant.
 */
public final class IFC
{
    /**
     * Like every String or int constant here that is initialized with a literal, these are
     * compile-time constants that the compiler copies into each class that reads them, so a
     * changed value reaches other classes only after those classes are recompiled.
     */
    public static final String RELEASE_TAG = "RELEASE";
    public static final String DEBUG_TAG = "DEBUG";
    /**
     * A String holding the digit zero rather than an int, so it matches another String only
     * through equals; comparing it with equals to the number 0 or to Integer.valueOf(0) gives
     * false.
     */
    public static final String FISCAL_SI_USERS_FOREIGN_TAX_NUMBER = "0";

    /**
     * ACTIVITY_RESULT declares its own REQUEST_IMAGE_CAPTURE with a different value, so which one
     * a reference means depends on qualification: inside ACTIVITY_RESULT the simple name resolves
     * to the nested field, elsewhere in IFC to this one.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Each file name is its own literal: the full database file name equals the no-postfix base
     * followed by the .db postfix, and the temp name equals the same base followed by the _old.db
     * postfix, but only because the texts were typed that way, so renaming the base means editing
     * all three. The signature delimiter is three characters, none of them a regular-expression
     * metacharacter, so String.split treats it literally. DATE_MASK_GS1 uses a two-digit year,
     * which SimpleDateFormat places within 80 years before and 20 years after the moment the
     * format object was created.
     */
    public static final String MY_MENU = "MYMENU", MANDATORY_CHECK = "MANDATORY_CHECK", MOBOS_DB_FILE_NAME = "mobos.db",
            MOBOS_DB_POSTFIX_FILE_NAME = ".db",
            MOBOS_DB_FILE_NAME_NO_POSTFIX = "mobos",
            MOBOS_DB_TEMP_FILE_NAME = "mobos_old.db",
            MOBOS_DB_TEMP_POSTFIX_FILE_NAME = "_old.db",
            DATE_MASK_GS1 = "yyMMdd", DATE_MASK_SQL_STRING = "yyyy-MM-dd HH:mm:ss", DATE_MASK_SQL_STRING_WITH_T = "yyyy-MM-dd'T'HH:mm:ss",
            MIN_DATE_VALUE_SQL = "0000-01-01 00:00:00",
            DATE_MASK_UI_POSITION_LAST_CHANGE_STRING = "HH:mm:ss dd MMM yyyy",
            DATE_TIME_MASK_STRING = "dd-MM-yyyy HH:mm:ss",
            DATE_MASK_UI_STRING = "dd.MM.yyyy", DATE_PICKER = "datePicker", DATE_PICKER_PURCHASE_ORDER = "datePickerPurchaseOrder",
            DATE_PICKER_DUE_DURATION = "datePickerDueDuration", SERIAL_VERSION_UID = "SERIALVERSIONUID",
            CUSTOMER_CONTACT_SIGNATURE_ACTIVITY_DELIMITER = ";#;";
    /**
     * SETTINGS_ID_UNDEFINED and DEFAULT_FIRM share the value -1 but are separate ints, so the
     * compiler will not catch one used in place of the other. AMOUNT_LIMIT_BEFORE_WARNING is
     * 100000, well inside the int range, whose maximum is 2147483647.
     */
    public static final int SETTINGS_ID_UNDEFINED = -1, LOT_DATE_YEAR_1900 = 1900, AMOUNT_LIMIT_BEFORE_WARNING = 100000, DEFAULT_FIRM = -1,
            GARLENO_TAX_NUMBER = 77661362;
    /**
     * Both take the default locale's symbols, so the decimal separator can be a comma rather than
     * a point. ROUND_DOUBLE_2 keeps at most two fraction digits and drops trailing zeros: 3.14159
     * formats as 3.14 and 2.0 as 2. ROUND_DOUBLE_0 keeps none. DecimalFormat rounds HALF_EVEN by
     * default, so with ROUND_DOUBLE_0 both 1.5 and 2.5 become 2. Neither pattern groups digits, so
     * 100000 prints without separators.
     */
    public static final DecimalFormat ROUND_DOUBLE_2 = new DecimalFormat("#.##"), ROUND_DOUBLE_0 = new DecimalFormat("#");
    /**
     * Each is built once when IFC is initialized, taking the default locale and time zone at that
     * moment; later changes to those defaults do not reach these objects. DATE_MASK_SQL and
     * DATE_MASK_UI follow the String masks above, while DATE_TIME_MASK_UI repeats its pattern as a
     * literal with dots, unlike DATE_TIME_MASK_STRING, which uses hyphens. SimpleDateFormat is
     * lenient unless setLenient(false) is called, so a month of 13 rolls into the next year
     * instead of failing, and parse(String) ignores text left after a match. HH reads 24-hour
     * time, and the quoted T in DATE_MASK_SQL_STRING_WITH_T is a literal letter.
     */
    public static final SimpleDateFormat DATE_MASK_SQL = new SimpleDateFormat(DATE_MASK_SQL_STRING), DATE_MASK_UI =
            new SimpleDateFormat(DATE_MASK_UI_STRING),
            DATE_TIME_MASK_UI = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Two separate ints with no link between them. Used as a BigDecimal scale, 4 keeps four digits
     * after the point, so 1.23456 set to scale 4 with RoundingMode.HALF_UP gives 1.2346.
     */
    public static final int dividePrecision = 10, BIG_DECIMAL_SCALE = 4;

    /**
     * Starts null and stays null until some code assigns an Intent, so every reader has to handle
     * null. Being one static field, it is shared by all activities and is lost when the process
     * ends.
     */
    public static Intent intentGPS = null;
    /**
     * Process-wide switches with defaults true and false, changed only by assignment; a fresh
     * process starts again from these defaults.
     */
    public static boolean scanDispatchHookEnabled = true, prealpiSpecificCodeParserEnabled = false;
    /**
     * Null by default, which differs from an empty list: calling size() or contains() before some
     * code assigns a list throws NullPointerException.
     */
    public static List<Integer> productBarcodeLengths = null;

    /**
     * Not final, so any code can replace it at runtime. The initializer is folded to
     * "si.GARLENO.Mobos.provider" at compile time. Where it is passed to FileProvider.getUriForFile,
     * it has to equal a provider authority declared in the manifest.
     */
    public static String fileProviderAuthority = "si.GARLENO.Mobos" + ".provider";

    /**
     * Each constant carries an Integer code, 0 to 2 in declaration order. The private field is
     * called name but holds that Integer; it does not affect Enum.name(), which still returns the
     * identifier such as ALL, nor ordinal().
     */
    public enum CUSTOMER_FILTER_OPTION
    {
        ALL(0),
        ESOTRON_WASTE_RECIVER(1),
        ESOTRON_WASTE_CARRIERS(2);

        /**
         * Final and set only by the constructor, so a constant's code cannot change at run time.
         */
        private final Integer name;

        CUSTOMER_FILTER_OPTION(Integer s)
        {
            name = s;
        }

        /**
         * Null-safe: null returns false, otherwise Integer.equals compares values, so
         * ALL.equalsName(0) is true through autoboxing and ALL.equalsName(1) is false. Getting a
         * constant back from a stored code means looping over values() with this method.
         */
        public boolean equalsName(Integer otherName)
        {
            return otherName != null && name.equals(otherName);
        }

        /**
         * Returns the stored boxed code, the same object on each call; compare it with equals or
         * unbox it, since == between two Integer objects compares references.
         */
        public Integer toInteger()
        {
            return name;
        }
    }

    /**
     * Same shape as CUSTOMER_FILTER_OPTION, with NO as 0 and YES as 1.
     * PRODUCT_FILTER_OPTION_IS_ASSORTMENT_ENABLED, IS_CUSTOMER_BLOCKED and IS_CHECKED use the same
     * two numbers as plain ints, so toInteger() is what lines this enum up with them.
     */
    public enum CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED
    {
        NO(0),
        YES(1);

        private final Integer name;

        CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED(Integer s)
        {
            name = s;
        }

        public boolean equalsName(Integer otherName)
        {
            // Returns false for null; otherwise true only when the value equals this constant's
            // code, so YES.equalsName(1) is true and YES.equalsName(0) is false.
            return otherName != null && name.equals(otherName);
        }

        /**
         * Boxed code of this constant: 0 for NO, 1 for YES.
         */
        public Integer toInteger()
        {
            return name;
        }
    }

    /**
     * Carries no data. Code that stores ordinal() gets 0 for DEFAULT_SOURCE and 1 for
     * DEFAULT_DESTINATION, so reordering or inserting constants changes those numbers, while
     * name() stays tied to the identifier.
     */
    public enum WAREHOUSE_TYPE
    {
        DEFAULT_SOURCE, DEFAULT_DESTINATION
    }

    /**
     * Three constants without data; valueOf(String) accepts only the exact identifiers, so a
     * lower-case print throws IllegalArgumentException.
     */
    public enum PRINTING_ACTION
    {
        PREVIEW, PRINT, BDATA
    }

    /**
     * Each constant carries a one-letter code: N for NONE, S for SERIAL and K for LOT. Because
     * toString returns that code, string concatenation and String.valueOf give the letter, while
     * valueOf(String) still expects the identifier, so valueOf of K throws
     * IllegalArgumentException; matching a letter goes through equalsName.
     */
    public enum PRODUCT_TRACEABILITY_TYPE
    {
        NONE("N"),
        SERIAL("S"),
        LOT("K");

        private final String name;

        PRODUCT_TRACEABILITY_TYPE(String s)
        {
            name = s;
        }

        /**
         * Case-sensitive and null-safe: LOT.equalsName of K is true, of lower-case k is false, and
         * of null is false.
         */
        public boolean equalsName(String otherName)
        {
            return otherName != null && name.equals(otherName);
        }

        /**
         * Overrides Enum.toString, so logs, adapters and concatenation show N, S or K rather than
         * NONE, SERIAL or LOT; name() still gives the identifier.
         */
        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Each constant holds a key text that toString returns. Concatenation, String.valueOf and any
     * code calling toString get that key, so NOTIFICATION yields
     * pref_general_sound_settings_ringtone_notification, while name() still gives NOTIFICATION.
     */
    public enum SOUND_TYPES
    {
        NOTIFICATION("pref_general_sound_settings_ringtone_notification"),
        WARNING("pref_general_sound_settings_ringtone_warning"),
        ERROR("pref_general_sound_settings_ringtone_error");

        /**
         * Final and set only by the constructor; toString hands it out unchanged.
         */
        private final String key;

        SOUND_TYPES(String s)
        {
            key = s;
        }

        @Override
        public String toString()
        {
            return key;
        }
    }

    /**
     * Two constants without data, LEFT with ordinal 0 and RIGHT with ordinal 1.
     */
    public enum SwipeDirection
    {
        LEFT, RIGHT
    }

    /**
     * Each constant carries a one-letter code, N, B, E or S, returned by toString. The codes
     * differ from the identifiers, so valueOf(String) works with NAN or GOOD but throws
     * IllegalArgumentException for B.
     */
    public enum BOOKKEEPING_TYPE
    {
        NAN("N"), GOOD("B"), PACKAGE("E"), SERVICE("S");

        final private String key;

        BOOKKEEPING_TYPE(String s)
        {
            key = s;
        }

        public String toString()
        {
            return key;
        }

        /**
         * Compares this constant's code with PACKAGE's code, ignoring case. Traced over all four:
         * NAN compares N with E, which differ, so true is returned; GOOD and SERVICE likewise
         * return true; only PACKAGE, E against E, returns false. The four codes are distinct
         * upper-case letters, so ignoring case changes no outcome here.
         */
        public boolean effectsOnStock()
        {
            return !key.equalsIgnoreCase(PACKAGE.toString());
        }
    }

    /**
     * Step values around a position: adding PREVIOUS to index 4 gives 3, adding NEXT gives 5, and
     * adding HOLD leaves 4. The unary plus on NEXT leaves its value at 1.
     */
    public final class ACTIONS
    {
        public static final int PREVIOUS = -1, HOLD = 0, NEXT = +1;
    }

    /**
     * Distinct ints 0 to 3 with NONE at -1 outside that range, so each can be its own case label
     * in one switch.
     */
    public final class TRIGGER
    {
        public static final int POSITION_GRID = 0, ADD_NEW_ACTION = 1, ADD_SELECTED_GROUP_POSITION = 2, ADD_ASSORTMENT_POSITION = 3, NONE = -1;
    }


    /**
     * Not final, unlike most siblings, so it can be subclassed. IN and OUT have exactly the same
     * text as DOCUMENTS.OPEN_ITEMS.DENAR_V_PLUS and DENAR_V_MINUS. Both contain square brackets,
     * so they match literally with equals or contains but would form character classes inside a
     * regular expression unless passed through Pattern.quote.
     */
    public class CASH_IN_OUT
    {
        public static final String IN = "[Kredit BlagPrej]", OUT = "[Debet BlagPrej]";
    }

    /**
     * Plain int flags 0 and 1, the same numbers as CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED but
     * without its type checking.
     */
    public final class PRODUCT_FILTER_OPTION_IS_ASSORTMENT_ENABLED
    {
        public static final int NO = 0, YES = 1;
    }

    /**
     * OWNER and CUSTOMER are both the String 0 and UNDEFINED is -1; a stored 0 reads equal to
     * either of the first two. Comparing them with an int needs parsing first, and
     * Integer.parseInt of UNDEFINED gives -1.
     */
    public final class DEFAULT_SUBJECTS
    {
        public final static String OWNER = "0", CUSTOMER = "0", UNDEFINED = "-1";
    }

    /**
     * Six-digit #RRGGBB texts of the kind android.graphics.Color.parseColor accepts. BLUE has the
     * same value as CUSTOMER_CONTACT_DETAIL_TYPE_COLOR.FUNCTION and POSITION_COLOR_SIGNATURE.N,
     * and GREEN the same as TITLE there and POSITION_COLOR_SIGNATURE.K, each written as a separate
     * literal.
     */
    public final class CUSTOMER_CONTACT_COLOR
    {
        public final static String BLUE = "#006D85", GREEN = "#137D00";
    }

    /**
     * DEFAULT_DOCUMENT_DT2_IDD is an int while DEFAULT_CUSTOMER is the String -1, the same text as
     * DEFAULT_SUBJECTS.UNDEFINED.
     */
    public final class TICKETING
    {
        public static final int DEFAULT_DOCUMENT_DT2_IDD = 10;
        public static final String test = "1", DEFAULT_CUSTOMER = "-1";
    }

    /**
     * One #RRGGBB color per contact detail kind; the field names FUNCTION, TITLE, PHONE, FAX,
     * EMAIL and NOTE are the same as those in CUSTOMER_CONTACT.INFO_TYPE, though nothing in this
     * class maps one onto the other.
     */
    public final class CUSTOMER_CONTACT_DETAIL_TYPE_COLOR
    {
        public final static String FUNCTION = "#006D85", TITLE = "#137D00", PHONE = "#A60000", FAX = "#1592e6", EMAIL = "#E5335C", NOTE = "#118800";
    }

    /**
     * Codes 1 to 3 with -1 for an undefined type, the same -1 convention as SETTINGS_ID_UNDEFINED
     * and DEFAULT_FIRM.
     */
    public final class ESOTRON_CUSTOMER_TYPE
    {
        public final static int UNDEFINED = -1, MANUFACTURER = 1, OWNER = 2, OPERATOR = 3;
    }

    /**
     * Groups print-related texts: a Base64 image text, printer labels and code page names, all
     * used as exact strings.
     */
    public final class PRINTING
    {
        public static final String BLANK_IMAGE_BASE_64 = "R0lGODlhAQABAAAAACwAAAAAAQABAAA";

        /**
         * Display labels matched as exact strings, spaces and the hyphen included, so a label read
         * back from storage must have identical spacing and case; equalsIgnoreCase would relax
         * only the case.
         */
        public final class PRINTER
        {
            public static final String APEX_4 = "APEX 4", BIXOLON = "BIXOLON",  EM_220II = "EM 220II",RW_420 = "RW 420", LQ_300 = "LQ 300", ZQ_520 = "ZQ 520",
                    HP_WIFI_DIRECT = "HP Wi-Fi Direct", MZ_320 = "MZ 320", OCOM = "OCOM", ZQ_110 = "ZQ 110";
        }

        public final class CODE_PAGE
        {
            public static final String CP_437 = "cp437 ", CP_1250 = "cp1250", CP_852 = "cp852";
        }

    }

    /**
     * The marker text includes both exclamation marks and the space before the second one, so a
     * search for it with indexOf or replace has to use it unchanged.
     */
    public final class PRINTING_VALUES
    {
        public static final String BARCODE = "!Barcode !";
    }

    /**
     * Groups contact input and info codes. INPUT_TYPE has 0 and 1; INFO_TYPE runs 1 to 6 without
     * gaps, so a switch can list each kind plus a default.
     */
    public final class CUSTOMER_CONTACT
    {
        public final class INPUT_TYPE
        {
            public static final int KOMUNIKATOR = 0, TERMINAL = 1;
        }

        public final class INFO_TYPE
        {
            public static final int PHONE = 1, FAX = 2, EMAIL = 3, TITLE = 4, FUNCTION = 5, NOTE = 6;
        }

    }

    /**
     * Single-letter category codes; PACKAGE is E, the same letter as BOOKKEEPING_TYPE.PACKAGE's
     * code, the one code for which effectsOnStock returns false.
     */
    public final class ESOTRON_PRODUCT_CATEGORY
    {
        public static final String PACKAGE = "E", WASTE = "O";
    }

    /**
     * Phases numbered in order 1, 2, 3, so a check such as phase < PHASE_END holds for both
     * earlier phases. These are not the DOCSETTINGS ids INV_FIRST_PHASE and INV_SECOND_PHASE,
     * which are 15133 and 15134.
     */
    public final class INVENTORY
    {
        public static final int PHASE_ONE = 1, PHASE_TWO = 2, PHASE_END = 3;
    }

    /**
     * Compared as exact text; the same word in another case fails equals.
     */
    public final class PRODUCT_CATEGORY
    {
        public static final String PALETTE = "Paleta";
    }

    /**
     * As a length bound, a check such as text.length() <= HEAD_NOTES counts UTF-16 chars, so a
     * note of 1000 chars passes and one of 1001 does not.
     */
    public final class COLUMN_LENGTH
    {
        public static final int HEAD_NOTES = 1000;
    }

    /**
     * Matched as exact text, its spelling included, so any lookup by this column name has to use
     * it character for character.
     */
    public final class HEAD_SERVICE_INFO_COLUMNS
    {
        public static final String SCHEDULED_NEXT_SERCVICE_DESCRIPTION = "ScheduledNextSercviceDescription";
    }

    /**
     * Four group codes 1 to 4 without gaps.
     */
    public final class SERVICE_GROUP
    {
        public static final int TASK_TYPE = 1, DEVICE_COMPONENT = 2, MATERIAL = 3, SERVICE = 4;
    }

    /**
     * Rates kept as text with two decimals. A BigDecimal built from TYPE_B has scale 2, so its
     * equals with a BigDecimal of 9.5 is false although compareTo returns 0; likewise
     * String.valueOf(9.5) gives 9.5, not TYPE_B's text.
     */
    public final class TAXES
    {
        public static final String
                TYPE_A = "0.00",
                TYPE_B = "9.50",
                TYPE_C = "22.00";
    }

    /**
     * Declared static because its fields are Integer objects, not compile-time constants, which a
     * non-static inner class could not declare before Java 16. MULTIPLY_FACTOR_3 refers to
     * CATEGORY_3, so both hold the same Integer, 3; compare with equals, as == between Integer
     * objects compares references.
     */
    public static final class ADR
    {
        public static final Integer CATEGORY_2 = 2, CATEGORY_3 = 3, MULTIPLY_FACTOR_1 = 1, MULTIPLY_FACTOR_3 = ADR.CATEGORY_3;
    }

    /**
     * Three consecutive message codes, 10143 to 10145; as int constants they can be case labels of
     * one switch.
     */
    public final class GCM_MESSAGE_TYPE
    {
        public static final int USERNOTIFICATION = 10143, FETCHSQL = 10144, FETCHDB = 10145;
    }

    /**
     * String codes -1, 0 and 1, compared with equals; Integer.parseInt turns them into the
     * matching ints.
     */
    public final class ALERT_DIALOG_REMEMBERED_SELECTION
    {
        public static final String NONE = "-1", EDIT = "0", ADD = "1";
    }

    /**
     * The lower-case text day, matched exactly.
     */
    public final class DATEPICKER
    {
        public static final String DAY = "day";
    }

    /**
     * Menu codes 1 to 4; AUTOMATIC and MANUAL have the same values as ASSET_PROCESS_TYPE.AUTOMATIC
     * and MANUAL, though the two classes are separate.
     */
    public final class MENU
    {
        public static final int AUTOMATIC = 1, MANUAL = 2, SEND = 3, NEW_ASSET = 4;
    }

    /**
     * Not final, so it can be subclassed; the two codes are 19101 and 19102.
     */
    public class PAYMENT_METHODS
    {
        public static final int CASH = 19101, DELAYED_PAYMENT = 19102;
    }

    /**
     * Static, unlike most siblings, which changes nothing for its int constants; OPENING is 0 and
     * CLOSING is 1.
     */
    public static final class FISCAL_SI_BUSINESS_PREMISE_ACTION
    {
        public static final int OPENING = 0, CLOSING = 1;
    }

    /**
     * Codes are listed out of numeric order; taken together they cover every number from 1 to 81
     * exactly once, so a new one can take 82 without clashing. All of them are below 65536, the
     * limit androidx FragmentActivity places on request codes.
     */
    public final class ACTIVITY_RESULT
    {
        public static final int GET_PRODUCT = 1, GET_CUSTOMER = 2, POSITION_ADD_INFO = 3, SETTINGS = 6, UPDATE_DB = 7, SALE_DOC_POSITION_LIST = 10,
                GET_SOURCE_WAREHOUSE = 8, GET_DESTINATION_WAREHOUSE = 9,
                SEARCH_CATEGORY = 11, SEARCH_LOCATION = 12, NEW_ASSET = 13,
                EDIT_ASSET = 15, BARCODE_SCAN = 16, PRINTING = 17, PRINT_PREVIEW = 18, SEARCH_INVENTORY = 19,
                WAREHOUSE_INVENTORY_DOC_POSITION_LIST = 20, WAREHOUSE_INVENTORY_LOT_INPUT = 21, WAREHOUSE_INVENTORY_SERIAL_INPUT = 22,
                GET_CATEGORIES = 26, NEW_PRODUCT = 23, EDIT_LOT = 24, GROUP_SELECTION = 25, CAPTURE_SIGNATURE = 27, SYSTEM_SETTINGS = 28,
                ESOTRON_ADD_INFO = 29, ESOTRON_GET_TRANSPORT_CUSTOMER = 30, ESOTRON_GET_STORAGE_CUSTOMER = 31,
                SALE_FINAL_EDIT = 32,
                AVAILABLE_SERIALS = 34, REPLACEMENT_DOC_POSITION_ADD = 33, EDIT_SERIALS = 35,
                SALE_DOC_OBJECT_LOT_DETAILS = 36, SALE_DOC_OBJECT_SERIAL_DETAILS = 37,

                WAREHOUSE_TRANSFER_DOC_POSITION_LIST = 40, WAREHOUSE_TRANSFER_DOC_OBJECT_LOT_DETAILS = 41, WAREHOUSE_TRANSFER_DOC_OBJECT_SERIAL_DETAILS = 42,
                WAREHOUSE_TRANSFER_FINAL_EDIT = 43,

                POS_DOC_POSITION_LIST = 44, POS_FINAL_EDIT = 45, POS_DOC_OBJECT_LOT_DETAILS = 46, POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK = 47,
                SERVICE_FINAL_EDIT = 59, SERVICE_DOC_OBJECT_LOT_DETAILS = 62, SERVICE_DOC_OBJECT_SERIAL_DETAILS = 63, SERVICE_DOC_POSITION_LIST = 58, POS_DOC_OBJECT_SERIAL_DETAILS = 48,
                REQUEST_IMAGE_CAPTURE = 38, CAMERA_RETURN = 54, SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK = 39,
                PICKING_DOC_POSITION_LIST = 52, PICKING_DOC_OBJECT_LOT_DETAILS = 56, PICKING_DOC_OBJECT_SERIAL_DETAILS = 57, PICKING_FINAL_EDIT = 53,
                CASH_IN_OUT_FINAL_EDIT = 49, PARCEL_DELIVERY_DOC_POSITION_LIST = 50, PARCEL_DELIVERY_DOC_FINAL_EDIT = 51,
                ORDER_DOC_POSITION_LIST = 5, ORDER_FINAL_EDIT = 4, FILTER = 14,
                PICKING_DOC_ONLINE_LOT_OR_SERIAL_CHECK = 55, PICKING_DOC_LOT_DETAILS_INPUT = 64,
                RETURN_FROM_VIEW_STOCK_ACTIVITY = 67,
                CONNECTION_LIST_SETTINGS = 69, MAIN_SETTINGS = 68, SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK = 61,
                UPDATE_SETTINGS = 70, GENERAL_SETTINGS = 71, EDIT_CONNECTION = 72, RINGTONE_REQUEST = 73,
                REGISTER_BUSINESS_PREMISE = 74, GET_COST_UNIT = 75, SETTINGS_FISCAL = 76, CUSTOMER_CONTACT = 77,
                CUSTOMER_CONTACT_DETAILS = 78, SAVE_BDATA = 79, SALE_DOC_LOT_DETAILS_INPUT = 65, POS_DOC_LOT_DETAILS_INPUT = 66,
                GET_FIXED_ASSET_PRODUCT = 60, GET_CUTOMER_HISTORY_DATA = 80, GET_DEPARTMENT = 81;

    }

    /**
     * Option codes as the Strings 0 to 6; switching on the String or calling equals works, but
     * comparing with an int needs Integer.parseInt first.
     */
    public final class FINAL_EDIT_OPTIONS
    {
        public static final String SEND_ALL = "0", SEND_ONE = "1", PRINT = "2", PREVIEW = "3", CASH_IN_OUT = "4", BACK_TO_DOCUMENTS = "5",
                SHOW_LINKED_DOCUMENTS = "6";
    }

    /**
     * 1001 is non-negative and below 65536, within the range androidx FragmentActivity accepts for
     * request codes, and differs from every ACTIVITY_RESULT code.
     */
    public final class REQUEST_CODES
    {
        public static final int LOCATION_PERMISSION = 1001;
    }

    /**
     * Fragment tag texts. Each value repeats its field name, except SERVICE_ASSEMBLIES, whose
     * value is SERVICE_ASSEMBLY, so searching the code for a tag text does not always lead back to
     * the field.
     */
    public final class FRAGMENTS
    {
        public static final String
                ADD_NEW_COST_UNIT = "ADD_NEW_COST_UNIT",
                ADD_NEW_CUSTOMER = "ADD_NEW_CUSTOMER",
                AUTOMATICINVENTORY = "AUTOMATICINVENTORY",
                CAPTURE_IMAGE = "CAPTURE_IMAGE",
                CAPTURE_MULTIPLE_IMAGES = "CAPTURE_MULTIPLE_IMAGES",
                CAPTURE_SIGNATURE = "CAPTURE_SIGNATURE",
                CASH_IN_OUT_DOC_ADD_INFO = "CASH_IN_OUT_DOC_ADD_INFO",
                CASH_IN_OUT_DOC_LIST = "CASH_IN_OUT_DOC_LIST",
                CASH_IN_OUT_FINAL_EDIT = "CASH_IN_OUT_FINAL_EDIT",
                CASH_IN_OUT_PRICE_INPUT = "CASH_IN_OUT_PRICE_INPUT",
                CASH_REGISTER = "CASH_REGISTER",
                CUSTOMER_DETAILS_CONTACTS = "CUSTOMER_DETAILS_CONTACTS",
                CUSTOMER_DETAILS_GENERAL_INFO = "CUSTOMER_DETAILS_GENERAL_INFO",
                CUSTOMER_DETAILS_STATISTICS = "CUSTOMER_DETAILS_STATISTICS",
                CVAR_PARCEL_DELIVERY_DOC_ADD_INFO = "CVAR_PARCEL_DELIVERY_DOC_ADD_INFO",
                EDIT_CONNECTION = "EDIT_CONNECTION",
                ESOTRON_ADD_INFO = "ESOTRON_ADD_INFO",
                ORDER_DOC_ADD_INFO = "ORDER_DOC_ADD_INFO",
                ORDER_DOC_POSITION = "ORDER_DOC_POSITION",
                ORDER_DOC_POSITION_DETAILS = "ORDER_DOC_POSITION_DETAILS",
                ORDER_FINAL_EDIT_ACTIVITY = "ORDER_FINAL_EDIT_ACTIVITY",
                PARCEL_DELIVERY_DOC_ADD_INFO = "PARCEL_DELIVERY_DOC_ADD_INFO",
                PARCEL_DELIVERY_DOC_LIST = "PARCEL_DELIVERY_DOC_LIST",
                PARCEL_DELIVERY_DOC_POSITION_LIST = "PARCEL_DELIVERY_DOC_POSITION_LIST",
                PARCEL_DELIVERY_FINAL_EDIT = "PARCEL_DELIVERY_FINAL_EDIT",
                PICKING_ADD_NEW = "PICKING_ADD_NEW",
                PICKING_DOC_ADD_INFO = "PICKING_DOC_ADD_INFO",
                PICKING_DOC_LIST = "PICKING_DOC_LIST",
                PICKING_DOC_LOT_DETAILS_INPUT = "PICKING_DOC_LOT_DETAILS_INPUT",
                PICKING_DOC_OBJECT_LOT_DETAILS = "PICKING_DOC_OBJECT_LOT_DETAILS",
                PICKING_DOC_OBJECT_SERIAL_DETAILS = "PICKING_DOC_OBJECT_SERIAL_DETAILS",
                PICKING_DOC_POSITION_DETAILS = "PICKING_DOC_POSITION_DETAILS",
                PICKING_DOC_POSITION_LIST = "PICKING_DOC_POSITION_LIST",
                PICKING_FINAL_EDIT_ACTIVITY = "PICKING_FINAL_EDIT_ACTIVITY",
                POS_DOC_ADD_INFO = "POS_DOC_ADD_INFO",
                POS_DOC_LIST = "POS_DOC_LIST",
                POS_DOC_LOT_DETAILS_INPUT = "POS_DOC_LOT_DETAILS_INPUT",
                POS_DOC_OBJECT_LOT_DETAILS = "POS_DOC_OBJECT_LOT_DETAILS",
                POS_DOC_OBJECT_SERIAL_DETAILS = "POS_DOC_OBJECT_SERIAL_DETAILS",
                POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK = "POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK",
                POS_DOC_POSITION_DETAILS = "POS_DOC_POSITION_DETAILS",
                POS_DOC_POSITION_LIST = "POS_DOC_POSITION_LIST",
                POS_FINAL_EDIT_ACTIVITY = "POS_FINAL_EDIT_ACTIVITY",
                REPLACEMENT_DOC_ADD_INFO = "REPLACEMENT_DOC_ADD_INFO",
                REPLACEMENT_DOC_LIST = "REPLACEMENT_DOC_LIST",
                REPLACEMENT_DOC_POSITION = "REPLACEMENT_DOC_POSITION",
                SALE_DOC_ADD_INFO = "SALE_DOC_ADD_INFO",
                SALE_DOC_LIST = "SALE_DOC_LIST",
                SALE_DOC_LOT_DETAILS_INPUT = "SALE_DOC_LOT_DETAILS_INPUT",
                SALE_DOC_OBJECT_LOT_DETAILS = "SALE_DOC_OBJECT_LOT_DETAILS",
                SALE_DOC_OBJECT_SERIAL_DETAILS = "SALE_DOC_OBJECT_SERIAL_DETAILS",
                SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK = "SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK",
                SALE_DOC_POSITION_DETAILS = "SALE_DOC_POSITION_DETAILS",
                SALE_DOC_POSITION_LIST = "SALE_DOC_POSITION_LIST",
                SALE_FINAL_EDIT_ACTIVITY = "SALE_FINAL_EDIT_ACTIVITY",
                SALE_LOT_INPUT = "SALE_LOT_INPUT",
                SALE_SERIAL_NUMBER_INPUT = "SALE_SERIAL_NUMBER_INPUT",
                SEARCH_CATEGORY_FILTER = "SEARCH_CATEGORY_FILTER",
                SEARCH_COST_UNIT = "SEARCH_COST_UNIT",
                SEARCH_CUSTOMER = "SEARCH_CUSTOMER",
                SEARCH_PRODUCT = "SEARCH_PRODUCT",
                SEND_TO_PRINTING_ACTIVITY = "SEND_TO_PRINTING_ACTIVITY",
                SERVICE_ADD_NEW = "SERVICE_ADD_NEW",
                SERVICE_ADD_NEW_LOT_OR_SERIAL = "SERVICE_ADD_NEW_LOT_OR_SERIAL",
                SERVICE_ASSEMBLIES = "SERVICE_ASSEMBLY",
                SERVICE_DEVICE_INFO = "SERVICE_DEVICE_INFO",
                SERVICE_DOC_ADD_INFO = "SERVICE_DOC_ADD_INFO",
                SERVICE_DOC_LIST = "SERVICE_DOC_LIST",
                SERVICE_DOC_OBJECT_LOT_DETAILS = "SERVICE_DOC_OBJECT_LOT_DETAILS",
                SERVICE_DOC_OBJECT_SERIAL_DETAILS = "SERVICE_DOC_OBJECT_SERIAL_DETAILS",
                SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK = "SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK",
                SERVICE_DOC_POSITION_DETAILS = "SERVICE_DOC_POSITION_DETAILS",
                SERVICE_DOC_POSITION_LIST = "SERVICE_DOC_POSITION_LIST",
                SERVICE_EXTENDED = "SERVICE_EXTENDED",
                SERVICE_FINAL_EDIT_ACTIVITY = "SERVICE_FINAL_EDIT_ACTIVITY",
                SERVICE_GENERAL_INFO = "SERVICE_GENERAL_INFO",
                SERVICE_MATERIALS = "SERVICE_MATERIALS",
                SERVICE_SERVICES = "SERVICE_SERVICES",
                SERVICE_TASKS = "SERVICE_TASKS",
                SETTINGS_CONNECTION_LIST = "SETTINGS_CONNECTION_LIST",
                SETTINGS_MAIN = "SETTINGS_MAIN",
                UPDATE_DB = "UPDATE_DB",
                VIEW_CUSTOMER_CONTACT = "VIEW_CUSTOMER_CONTACT",
                VIEW_CUSTOMER_CONTACT_DETAILS = "VIEW_CUSTOMER_CONTACT_DETAILS",
                VIEW_CUSTOM_PRODUCT_INFO = "VIEW_CUSTOM_PRODUCT_INFO",
                VIEW_STOCK = "VIEW_STOCK",
                VIEW_STOCK_SEARCH_CUSTOMER = "VIEW_STOCK_SEARCH_CUSTOMER",
                WAREHOUSE_INVENTORY_ADD_NEW = "WAREHOUSE_INVENTORY_ADD_NEW",
                WAREHOUSE_INVENTORY_DOC_ADD_INFO = "WAREHOUSE_INVENTORY_DOC_ADD_INFO",
                WAREHOUSE_INVENTORY_DOC_LIST = "WAREHOUSE_INVENTORY_DOC_LIST",
                WAREHOUSE_INVENTORY_DOC_POSITION = "WAREHOUSE_INVENTORY_DOC_POSITION",
                WAREHOUSE_INVENTORY_DOC_POSITION_FILTER = "WAREHOUSE_INVENTORY_DOC_POSITION_FILTER",
                WAREHOUSE_INVENTORY_LOT_INPUT = "WAREHOUSE_INVENTORY_LOT_INPUT",
                WAREHOUSE_INVENTORY_SERIAL_INPUT = "WAREHOUSE_INVENTORY_SERIAL_INPUT",
                WAREHOUSE_TRANSFER_ADD_NEW = "WAREHOUSE_TRANSFER_ADD_NEW",
                WAREHOUSE_TRANSFER_DOC_ADD_INFO = "WAREHOUSE_TRANSFER_DOC_ADD_INFO",
                WAREHOUSE_TRANSFER_DOC_LIST = "WAREHOUSE_TRANSFER_DOC_LIST",
                WAREHOUSE_TRANSFER_DOC_OBJECT_LOT_DETAILS = "WAREHOUSE_TRANSFER_DOC_OBJECT_LOT_DETAILS",
                WAREHOUSE_TRANSFER_DOC_OBJECT_SERIAL_DETAILS = "WAREHOUSE_TRANSFER_DOC_OBJECT_SERIAL_DETAILS",
                WAREHOUSE_TRANSFER_DOC_POSITION_DETAILS = "WAREHOUSE_TRANSFER_DOC_POSITION_DETAILS",
                WAREHOUSE_TRANSFER_DOC_POSITION_LIST = "WAREHOUSE_TRANSFER_DOC_POSITION_LIST",
                WAREHOUSE_TRANSFER_FINAL_EDIT = "WAREHOUSE_TRANSFER_FINAL_EDIT";
    }

    /**
     * Key texts for passing values between components. A Bundle keeps one value per key, so two
     * keys with the same text overwrite each other; MY_MENU has the same text as the top-level
     * IFC.MY_MENU. Several values drop underscores from their field names, such as TERMINAL_IDX as
     * TERMINALIDX and MY_FILTER as MYFILTER, so a key has to be looked up by its value, not
     * inferred from the name.
     */
    public final class EXTRAKEYS
    {
        public static final String
                TERMINAL_IDX = "TERMINALIDX",
                NEWASSET = "NEWASSET",
                ASSET = "ASSET",
                CONNECTION_SETTINGS_VALUES = "CONNECTION_SETTINGS_VALUES",
                IS_NEW_CONNECTION_SETTINGS = "IS_NEW_CONNECTION_SETTINGS",
                DOCUMENT_PHOTO = "DOCUMENT_PHOTO",
                CONTACT_PERSON = "CONTACT_PERSON",
                CONTACT_TEL = "CONTACT_TEL",
                CONTACT_EMAIL = "CONTACT_EMAIL",
                CUSTOMER = "CUSTOMER",
                CUSTOMER_FILTER_OPTIONS = "CUSTOMER_FILTER_OPTIONS",
                CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED = "CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED",
                USER = "USER",
                CATALOG_MODE = "CATALOG_MODE",
                MY_MENU = "MYMENU",
                GROUP_SET = "GROUP_SET",
                CATEGORIES = "CATEGORIES",
                POSITION = "POSITION", COST_UNIT = "COST_UNIT",
                LOT = "LOT",
                SERIAL = "SERIAL",
                CURRENT_BUSINESS_PREMISE = "CURRENT_BUSINESS_PREMISE",
                FISCAL_HR_BUSINESS_PREMISE = "FISCAL_HR_BUSINESS_PREMISE",
                FISCAL_HR_CERTIFICATE_ALIAS = "FISCAL_HR_CERTIFICATE_ALIAS",
                FISCAL_SI_BUSINESS_PREMISE = "FISCAL_SI_BUSINESS_PREMISE",
                FISCAL_SI_CERTIFICATE_ALIAS = "FISCAL_SI_CERTIFICATE_ALIAS",
                CUSTOMER_CONTACT = "CUSTOMER_CONTACT",
                HEAD = "HEAD",
                COMPANY_ID = "COMPANY_ID",
                NEW_POSITION = "NEW_POSITION",
                POSITION_PACKAGE = "POSITION_PACKAGE",
                POSITION_WASTE = "POSITION_WASTE",
                POSITION_CHANGE = "POSITION_CHANGE",
                DOCUMENT = "DOCUMENT",
                DISCOUNT = "DISCOUNT",
                DISCOUNT_2 = "DISCOUNT_2",
                PRODUCT = "PRODUCT",
                PRICE = "PRICE",
                DETAILS = "DETAILS",
                MY_FILTER = "MYFILTER",
                REQUEST_CHANGE_POSITION = "REQUEST_CHANGE_POSITION",
                WAREHOUSE = "WAREHOUSE",
                WAREHOUSE_TYPE = "WAREHOUSE_TYPE",
                LOCATION = "LOCATION",
                PRICE_LIST_TRANSFER = "PRICE_LIST_TRANSFER",
                PRINTED_DOCUMENT = "PRINTEDDOCUMENT",
                CUSTOMER_HEAD_HISTORY = "CUSTOMER_HEAD_HISTORY",
                CUSTOMER_SALE_HISTORY = "CUSTOMER_SALE_HISTORY",
                PRINTER_INFO = "PRINTERINFO", INTENT_TRIGGER = "INTENT_TRIGGER",
                LINKED_DOCUMENT = "LINKED_DOCUMENT",
                EMAIL = "EMAIL",
                FILTER_PARAMETERS = "FILTERPARAMETERS",
                PICKING_HEAD = "PICKING_HEAD",
                SERVICE_DEVICE = "SERVICE_DEVICE",
                SUBJECT = "SUBJECT";

        /**
         * PROCESSED_AMOUNT_FOR_PACKAGE here has the same text as
         * PREFERENCES.PROCESSED_AMOUNT_FOR_PACKAGE, so one string serves both as an extra key and
         * as a preference key.
         */
        public static final String
                FRAGMENT_ASSEMBLIES = "FRAGMENT_ASSEMBLIES",
                SELECTED_URI = "SELECTED_URI",
                PROCESSED_AMOUNT_FOR_PACKAGE = "PROCESSED_AMOUNT_FOR_PACKAGE",
                PRINT_PREPARE_DATA = "PRINTPREPAREDATA",
                PRINT = "PRINT",
                PRODUCT_PRESENT = "PRODUCT_PRESENT",
                CATEGORY_FILTER = "CATEGORY_FILTER",
                WAREHOUSE_INVENTORY_CURRENT_PHASE = "WAREHOUSE_INVENTORY_CURRENT_PHASE",
                BUSINESS_PREMISE_ACTION = "BUSINESS_PREMISE_ACTION";

        /**
         * SIGNATURE_NAME and SIGNATURE_TEL hold SIGNATURE_NAME_SET and SIGNATURE_TEL_SET, the same
         * texts as the PREFERENCES fields of those names, and DOCUMENTS_REJECTED holds just
         * REJECTED, while CUSTOMER_CONTACTS_REJECTED holds its full field name.
         */
        public static final String
                PRINTER_NUMBER_OF_COPIES = "PRINTER_NUMBER_OF_COPIES",
                AMOUNT = "AMOUNT",
                AMOUNTS_ON_POSITIONS = "AMOUNTS_ON_POSITIONS",
                SIGNATURE = "SIGNATURE",
                SIGNATURE_NAME = "SIGNATURE_NAME_SET",
                SIGNATURE_TEL = "SIGNATURE_TEL_SET",
                SIGNATURE_MESSAGE = "SIGNATURE_MESSAGE",
                FILE_NAME = "FILE_NAME",
                DOC_INFO = "DOCINFO",
                DUE_DATE = "DUE_DATE",
                PRINT_JSON = "PRINT_JSON",
                CHANGED_LOT = "CHANGED_LOT",
                CUSTOMER_CODE = "CUSTOMER_CODE",
                DB_COMM = "DB_COMM",
                DOCUMENTS_SENT_NUMBER = "DOCUMENTS_SENT_NUMBER",
                CUSTOMER_CONTACTS_REJECTED = "CUSTOMER_CONTACTS_REJECTED",
                CUSTOMER_CONTACTS_NUMBER = "CUSTOMER_CONTACTS_NUMBER",
                CUSTOMER_CONTACT_SENT_NUMBER = "CUSTOMER_CONTACT_SENT_NUMBER",
                DOCUMENTS_NUMBER = "DOCUMENTS_NUMBER",
                GS1_PARSED_AMOUNT = "GS1_PARSED_AMOUNT",
                EXPECTED_POSITION_AMOUNT = "EXPECTED_POSITION_AMOUNT",
                SYSTEM_PASSWORD_REASON = "SYSTEM_PASSWORD_REASON",
                SYSTEM_PASSWORD_ENTERED = "SYSTEM_PASSWORD_ENTERED",
                PRODUCT_CODE = "PRODUCT_CODE",
                INSERTED_POSITION_STEP = "INSERTED_POSITION_STEP",
                DOCUMENTS_REJECTED = "REJECTED",
                DOCUMENTS_ERROR = "DOC_ERROR",
                CUSTOMER_CONTACTS_ERROR = "CUSTOMER_CONTACTS_ERROR",
                ESOTRON_DOKO = "ESOTRON_DOKO",
                DOC_HEAD_ISSUE = "DOC_HEAD_ISSUE",
                DOC_HEAD_RECEIVE = "DOC_HEAD_RECEIVE",
                SHOW_ONLY_DEPARTMENTS = "SHOW_ONLY_DEPARTMENTS",
                ACTION_VIA_SCANNER = "ACTION_VIA_SCANNER",
                FIXED_ASSETS_ONLY = "FIXED_ASSETS_ONLY",
                VIEW_ONLY_CUSTOMER_INFO = "VIEW_ONLY_CUSTOMER_INFO",
                VIEW_ONLY_ITEMS_INFO = "VIEW_ONLY_ITEMS_INFO",
                PRODUCT_FILTER = "PRODUCT_FILTER",
                GENERAL_FILTER = "GENERAL_FILTER",
                CONNECTION_SETTINGS_DELETED = "CONNECTION_SETTINGS_DELETED",
                SETTINGS_SET_ID = "SETTINGS_SET_ID",
                PICTURE_LIST_SIZE = "PICTURE_LIST_SIZE",
                IMAGE_URI_LIST = "IMAGE_URI_LIST";

    }

    /**
     * Five distinct upper-case filter texts compared exactly; NOTPROCESSED has no underscore,
     * matching its field name.
     */
    public final class WAREHOUSE_INVENTORY_FILTER
    {
        public static final String
                DEFICIT = "DEFICIT",
                SURPLUS = "SURPLUS",
                CHANGED = "CHANGED",
                PROCESSED = "PROCESSED",
                NOTPROCESSED = "NOTPROCESSED";
    }

    /**
     * Mixes dotted Table.Column texts, bare names and the SQL ordering keywords ASC and DESC; the
     * names keep their own casing, such as Amount1 and DTLastChange, which must be used as
     * written.
     */
    public final class POSITION_SORT_BY
    {
        public static final String
                PRODUCTS_CODE = "Products.Code",
                PRODUCTS_NAME_FULL = "Products.Name_full",
                POSITION = "Position.Position",
                AMOUNT1 = "Amount1",
                AMOUNT1_DISP = "Amount1_disp",
                DT_LAST_CHANGE = "DTLastChange",
                ASC = "ASC",
                DESC = "DESC";

        /**
         * SERIAL_CODE and LOT_CODE below are both Lot.Code, and SERIAL_CHANGE_DATE_TIME and
         * LOT_CHANGE_DATE_TIME both changeDateTime, so serials and lots sort by the same texts.
         * CODE, NAME and EAN are upper case, unlike the mixed-case names above.
         */
        public static final String
                SERIAL_CODE = "Lot.Code",
                OBJECT_INTERCONNECTIONS_CODE = "Object_Interconnections.Code",
                SERIAL_CHANGE_DATE_TIME = "changeDateTime",
                CODE = "CODE",
                NAME = "NAME",
                EAN = "EAN";


        public static final String
                LOT_CODE = "Lot.Code",
                LOT_CHANGE_DATE_TIME = "changeDateTime";
    }

    /**
     * Sort texts for asset lists, with their own ASC and DESC equal to POSITION_SORT_BY.ASC and
     * DESC; several values are short aliases such as LocName and OwnCode rather than Table.Column
     * forms.
     */
    public final class ASSET_MANAGEMENT_SORT_BY
    {
        public static final String
                CODE = "Code",
                LOCATIONS_NAME_FULL = "LocName",
                CUSTOMER_NAME_FULL = "OwnName",
                TITLE = "Title",
                ASC = "ASC",
                DESC = "DESC",
                INVENTORY_NAME_FULL = "InventoryName",
                INVENTORY_TYPE = "InventoryType",
                STOCK_STATUS = "Status",
                LOCATIONS_TYPE = "LocType",
                LOCATIONS_CODE = "LocCode",
                CUSTOMER_CODE = "OwnCode",
                INVENTORY_CODE = "InventoryCode";
    }

    /**
     * Colors per direction, with NONE as #000000; ISSUE and RECEIVE have the same texts as
     * PARCEL_DOCUMENT_SIGNATURE.ISSUE and RECEIVE.
     */
    public final class REPALCEMENT_DOCUMENT_COLORS
    {
        public static final String NONE = "#000000", ISSUE = "#A60000", RECEIVE = "#137D00";
    }

    /**
     * Field names N, K and S are the letters PRODUCT_TRACEABILITY_TYPE uses as codes for NONE, LOT
     * and SERIAL; their values repeat CUSTOMER_CONTACT_COLOR.BLUE, CUSTOMER_CONTACT_COLOR.GREEN
     * and CUSTOMER_CONTACT_DETAIL_TYPE_COLOR.PHONE.
     */
    public final class POSITION_COLOR_SIGNATURE
    {
        public final static String NONE = "#000000", N = "#006D85", K = "#137D00", S = "#A60000";
    }

    /**
     * Status codes are not consecutive: 1, 2, 5, 6, 7 and 999, so a range check such as status >
     * CLOSED also matches SENT, both commission states and MARKED_FOR_DELETE.
     */
    public final class DOCUMENT_STATUS
    {
        public final static int ACTIVE = 1, CLOSED = 2, MARKED_FOR_DELETE = 999, SENT = 5, COMMISION_IN_PROGRESS = 6, COMMISSION = 7;
    }

    /**
     * Declared again here as separate literals; editing these leaves the matching direction colors
     * elsewhere unchanged.
     */
    public final class PARCEL_DOCUMENT_SIGNATURE
    {
        public static final String ISSUE = "#A60000", RECEIVE = "#137D00";
    }

    /**
     * Hex colors in mixed case; Color.parseColor accepts either case, so #1592e6 and #1592E6 give
     * the same color. ACTIVE equals CUSTOMER_CONTACT_DETAIL_TYPE_COLOR.FAX, REOPENED equals NOTE
     * there and CLOSED equals EMAIL.
     */
    public final class DOCUMENT_STATUS_COLORS
    {
        public final static String CLOSED =  "#E5335C", SENT = "#44BB00", REOPENED = "#118800", ACTIVE = "#1592e6";
    }

    public final class COLORS
    {
        public final class GENERAL
        {
            /**
             * Six-digit values are #RRGGBB; TRANSPARENT_GREY has eight digits, which
             * Color.parseColor reads as #AARRGGBB, giving alpha 0x77, that is 119 of 255, about 47
             * percent opaque.
             */
            public static final String RED = "#FF0000", ORANGE = "#FFA500", LIGHT_YELLOW = "#FFFF99", GREEN = "#00b500", LIGHT_GREEN = "#99FF99", LIGHT_RED = "#FF9999", GREY = "#B3B3B3",
                    TRANSPARENT_GREY = "#77777777";
        }
    }

    /**
     * Process kinds 1 to 3; AUTOMATIC and MANUAL carry the same numbers as in MENU.
     */
    public final class ASSET_PROCESS_TYPE
    {
        public static final int AUTOMATIC = 1, MANUAL = 2, PC = 3;
    }

    /**
     * Two states, 1 and 2, in a class of their own, separate from STOCK_STATUS although both have
     * a state numbered 1.
     */
    public final class INVENTORY_STOCK_STATUS
    {
        public static final int NOT_PROCESSED = 1, PROCESSED = 2;
    }

    /**
     * Values 1, 7 and 9 with gaps; DOCUMENT_BOUND shares 9 with STATUS.DISABLED, so a bare 9 means
     * different things depending on which class it is read against.
     */
    public final class STOCK_STATUS
    {
        public final static int ACTIVE = 1, DOCUMENT_BOUND = 9, PICKING_ORDER = 7;
    }

    /**
     * Values 1, 4, 9 and 11, not declared in numeric order; ACTIVE is 1 here as in DOCUMENT_STATUS
     * and STOCK_STATUS.
     */
    public final class STATUS
    {
        public final static int ACTIVE = 1, DISABLED = 9, NEW_ON_TERMINAL = 4, DELETED = 11;
    }

    /**
     * The same 0 and 1 pair as IS_CHECKED and PRODUCT_FILTER_OPTION_IS_ASSORTMENT_ENABLED, kept as
     * a separate class.
     */
    public final class IS_CUSTOMER_BLOCKED
    {
        public static final int NO = 0, YES = 1;
    }

    public final class IS_CHECKED
    {
        public static final int NO = 0, YES = 1;
    }

    /**
     * Lower-case text with an underscore, compared exactly, unlike the upper-case keys in
     * EXTRAKEYS.
     */
    public final class CAPTURE_SIGNATURE
    {
        public static final String SIGNATURE_REFUSED = "signature_refused";
    }

    /**
     * Country codes 600, 601, 603 and 604, skipping 602; SLOVENIJA and HRVASKA equal
     * TYPES.INFRASTRUCTURE.SI and HR.
     */
    public final class COUNTRY
    {
        public final static int SLOVENIJA = 600, HRVASKA = 601, NEMCIJA = 603, ANGLIJA = 604;
    }

    /**
     * VERSION holds 300 to 305 for the named variants with NONE at -1, outside that range; the
     * other nested classes hold texts only.
     */
    public final class PRICE_LIST
    {
        public final class VERSION
        {
            public final static int NONE = -1, SIMPLE = 300, PANTHEON = 301, PROBIT = 302, SAP = 303, SAOP = 304, OPAL = 305;
        }

        /**
         * Named after DOCSETTINGS.POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE, whose value is
         * 15165; Retail and Wholesale start with an upper-case letter and are compared exactly.
         */
        public final class TYPE_15165
        {
            public final static String RETAIL = "Retail", WHOLESALE = "Wholesale";
        }

        /**
         * Named after DOCSETTINGS.USE_SALES_OR_PURCHASE_PRICE_LIST, whose value is 15167; holds
         * Sales and Purchase.
         */
        public final class TYPE_15167
        {
            public final static String SALES = "Sales", PURCHASE = "Purchase";
        }

        /**
         * Holds EXCLUDE_DISCOUNT, the same text as the next nested class; equal String literals
         * are interned, so even == between the two fields is true, though equals is the comparison
         * to rely on.
         */
        public final class OPAL
        {
            public static final String EXCLUDE_DISCOUNT = "EXCLUDE_DISCOUNT";
        }

        public final class SAOP
        {
            public static final String EXCLUDE_DISCOUNT = "EXCLUDE_DISCOUNT";
        }

        /**
         * Seven four-character codes, one price code and six discount codes by field name, all
         * upper case with digits and compared exactly.
         */
        public final class SAP
        {
            public static final String PRICE_PR00 = "PR00", DISCOUNT_ZAP1 = "ZAP1", DISCOUNT_ZAP2 = "ZAP2", DISCOUNT_ZAP3 = "ZAP3",
                    DISCOUNT_ZAP4 = "ZAP4", DISCOUNT_ZK01 = "ZK01", DISCOUNT_PACKING_ZGDE = "ZGDE";
        }

    }

    /**
     * Thirteen consecutive codes from 400 to 412 in declaration order, so the next unused one in
     * this class is 413.
     */
    public final class COMPANY
    {
        public final static int GARLENO = 400, ATLANTIC = 401, BARON = 402, POT = 403, CARSYSTEM = 404, ERMARKETING = 405, KARANTA = 406, PREMA = 407, MARINBLU = 408, CAK = 409, GASTPRO = 410,
                ESOTRON = 411, CVAR = 412;
    }

    /**
     * Holds one prefix text and two setting ids, 10128 and 18003, alongside the nested
     * refresh-type and tab classes.
     */
    public final class SETTINGS
    {
        public static final String SETTINGS_DATABASE_MOBOS_PREFIX = "MOBOS";
        public final static int ERP_DOC_INPUT_TO_OUTPUT_CONNECTION = 10128, PRINT_TEMPLATE = 18003;

        /**
         * Three refresh mode texts, each equal to its field name.
         */
        public final class REFRESH_TYPES
        {
            public static final String NO_RESTRICTION = "NO_RESTRICTION", WITHOUT_ROUTES = "WITHOUT_ROUTES", WITH_ROUTES = "WITH_ROUTES";
        }

        /**
         * Tab numbers 0 to 3 without gaps; a tab added at the end would take 4.
         */
        public final class TABS
        {
            public static final int UPDATES = 0, GENERAL = 1, CONNECTIONS = 2, EDIT_CONNECTION = 3;
        }
    }

    /**
     * In each of these menu classes MENU_CATEGORY_DEFAULT shares the value 1 with MENU_DELETE, or
     * with MENU_CLEAR_AMOUNT, so one switch cannot use both as case labels; the delete-all and
     * clear-all items are 2.
     */
    public final class PARCEL_DELIVERY_DOC_POSITION_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1, MENU_DELETE_ALL = 2;
    }

    public final class SERVICE_DOC_POSITION_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1;
    }

    /**
     * Same layout with clearing actions in place of deletion.
     */
    public final class PICKING_DOC_POSITION_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_CLEAR_AMOUNT = 1, MENU_CLEAR_AMOUNT_ALL = 2;
    }

    public final class MENU_DOC_POSITION_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1, MENU_DELETE_ALL = 2;
    }

    public final class ORDER_DOC_POSITION_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1, MENU_DELETE_ALL = 2;
    }

    /**
     * Only a category and one delete item, both 1.
     */
    public final class CASH_IN_OUT_DOC_HEAD_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1;
    }

    public final class PARCEL_DELIVERY_DOC_HEAD_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1;
    }

    public final class MENU_DOC_HEAD_LIST
    {
        public static final int MENU_CATEGORY_DEFAULT = 1, MENU_DELETE = 1;
    }

    /**
     * Preference key texts. If stored through SharedPreferences, changing a value leaves earlier
     * data under the old key and reads fall back to their defaults. Keys are case-sensitive and
     * mix styles: most are lower case with underscores, others such as PRINTING_CODE are upper
     * case. A few differ from their field names, such as SHOW_INSTRUCTIONS as show_instrucions,
     * WEB_SERVICE_PROTOCOL as secure_webservice_access and PAIRED_DEVICE as paired_devices, so
     * search by value.
     */
    public final class PREFERENCES
    {
        public final static String SELECTED_DATABASE = "selected_database",
                LAST_LICENSE_PLATE = "last_license_plate",
                LAST_TRANSPORT_VEHICLE = "last_transport_vehicle",
                SEARCH_BY_WHOLE_CODE = "search_by_whole_code",
                SELECTED_CONNECTION_SETTINGS_TITLE = "selected_connection_settings_title",
                SEARCH_PRODUCT_FILTER_CHECKBOX_CODE =
                        "search_product_filter_checkbox_code",
                SEARCH_PRODUCT_FILTER_CHECKBOX_ORDER_BY_VALUE =
                        "search_product_filter_checkbox_order_by_value",
                SEARCH_PRODUCT_FILTER_CHECKBOX_NAME =
                        "search_product_filter_checkbox_name",
                SEARCH_PRODUCT_FILTER_CHECKBOX_ORDER_BY_ASC = "search_product_filter_checkbox_order_by_asc",
                SEARCH_PRODUCT_FILTER_CHECKBOX_EAN = "search_product_filter_checkbox_ean", SHOW_RVC_EYE_CLICK = "show_rvc_eye_click",
                SEARCH_CUSTOMER_FILTER_CHECKBOX_CITY = "search_customer_filter_checkbox_city",
                SEARCH_CUSTOMER_FILTER_CHECKBOX_ADDRESS = "search_customer_filter_checkbox_address",
                SEARCH_CUSTOMER_FILTER_CHECKBOX_TAX_NUMBER = "search_customer_filter_checkbox_tax_number",
                PRINTING_CODE = "PRINTING_CODE",
                PRINTING_VERSION = "PRINTING_VERSION",
                AUTO_INVENTORY_AUTO_EDIT = "auto_inventory_auto_edit",
                CODE_PAGE = "printing_code_page",
                PRINTER_IP = "printer_ip", PRINT_HP_WIFI_DIRECT = "printing_hp_wifi_direct",
                SETTINGS_NAME = "settings_name",
                REFRESH_TYPE = "refresh_type",
                FIRST_TIME_WELCOME = "first_time_welcome",
                LANGUAGE = "pref_language",
                WEB_SERVICE_USER = "web_service_user",
                WEB_SERVICE_PROTOCOL = "secure_webservice_access",
                WEB_SERVICE_PASS = "web_service_pass",
                WEB_SERVICE_NAME = "web_service_name",
                WEB_SERVICE_PATH = "web_service_path",
                WEB_SERVICE_DOMAIN = "web_service_domain",
                SELECTED_ROUTE = "selected_route",
                SELECTED_ROUTE_NAME = "selected_route_name",
                WEB_SERVICE_PASSWORD_PROTECTED_ACCESS = "password_protected_access",
                WEB_SERVICE_TIMEOUT = "web_service_timeout",
                TERMINAL_IDX = "terminalIdx",
                CONNECTION_SETTINGS_LIST = "connection_settings_list",
                SELECTED_CONNECTION_SETTINGS_ID = "SELECTED_CONNECTION_SETTINGS_ID",
                MANDATORY_VERSION = "mandatory_version",
                MANDATORY_VERSION_URI = "mandatory_version_uri",
                PRINTING_PRINT_OR_PREVIEW = "printing_print_or_preview",
                PRINTING_PRINTER = "printing_printer",
                PRODUCT_CARD_VIEW_NUMBER_OF_COLUMNS = "product_card_view_number_of_columns",
                PRODUCT_CARD_VIEW_LAST_SEARCH_RESULT = "product_card_view_last_search_result",
                HIDE_REFRESH_CUSTOMER_DEBT_BUTTON = "hide_refresh_customer_debt_button",
                PRODUCT_CARD_VIEW_CATEGORY_FILTER = "product_card_view_category_filter",
                PRODUCT_CARD_VIEW_SEARCHTEXT = "product_card_view_searchtext",
                PRODUCT_CARD_VIEW_OFFSET_RECORD = "product_card_view_offset_record",
                PRODUCT_CARD_VIEW_LIMIT_RECORD = "product_card_view_limit_record",
                PRODUCT_CARD_VIEW_FIRST_VISIBLE_ITEM = "product_card_view_first_visible_item",
                SHOW_INSTRUCTIONS = "show_instrucions",
                SHOW_PHOTO_ON_ADD_NEW_PRODUCT = "show_photo_on_add_new_product",
                ALLOW_EDIT_ASSETS_BARCODE = "allow_edit_assets_barcode",
                AUTOMATIC_FIXED_ASSET_MOVE = "automatic_fixed_asset_move",
                PREF_CATEGORY_FISCAL_SI = "pref_category_fiscal_si", FISCAL_SI_BUSINESS_PREMISE_ID_S =
                "pref_fiscal_si_p_business_premise_id",
                NOTIFICATION_STATUS = "notification_status",
                SHOW_IF_ON_STOCK_ONLY = "show_if_on_stock_only",
                LICENSE_PLATES_SET = "license_plates",
                TRANSPORT_VEHICLES_SET = "transport_vehicles",
                NOTIFICATION_STATUS_VIBRATE = "notification_status_vibrate",
                FILTER_BADGE_VISIBLE = "filter_badge_visible",
                WAREHOUSE_INVENTORY_LOT_SERIAL_INPUT_TOGGLE_DETAILS = "warehouse_inventory_lot_serial_input_toggle_details",
                AMOUNT_IN_PACK_ON_LOT = "amount_in_pack_on_lot",
                ONE_SCAN_ONE_PIECE = "one_scan_one_piece",
                PROCESSED_AMOUNT_FOR_PACKAGE = "PROCESSED_AMOUNT_FOR_PACKAGE", AUTO_INVENTORY_AUTO_ADD_NOTE = "auto_inventory_auto_add_note", INVENTORY_SORT_BY_COLUMN = "pref_inventory_sort_by_column",
                INVENTORY_LOT_INPUT_SORT_BY_COLUMN = "pref_inventory_lot_input_sort_by_column", INVENTORY_SERIAL_INPUT_SORT_BY_COLUMN = "pref_inventory_serial_input_sort_by_column",
                INVENTORY_SORT_BY_COLUMN_DESC_ASC = "pref_inventory_sort_by_column_desc_asc",
                INVENTORY_LOT_INPUT_SORT_BY_COLUMN_DESC_ASC = "pref_inventory_lot_input_sort_by_column_desc_asc",
                INVENTORY_SERIAL_INPUT_SORT_BY_COLUMN_DESC_ASC = "pref_inventory_serial_input_sort_by_column_desc_asc",
                PROPERTY_APP_VERSION = "property_app_version", PROPERTY_REG_ID = "property_reg_id",
                FISCAL_HR_CERTIFICATE_ALIAS_S = "pref_fiscal_hr_certificate_alias",
                FISCAL_HR_BUSINESS_PREMISE_ID_S = "pref_fiscal_hr_business_premise_id",
                FISCAL_HR_CERTIFICATE_TAX_NUMBER_S = "pref_fiscal_hr_certificate_tax_number",
                FISCAL_SI_CERTIFICATE_ALIAS_S =
                        "pref_fiscal_si_p_certificate_alias",
                FISCAL_SI_CERTIFICATE_TAX_NUMBER_S =
                        "pref_fiscal_si_p_certificate_tax_number",
                VAT_MEMBER_STATE_S = "vat_member_state",
                AUTO_INVENTORY_AUTO_ADD_NOTE_VALUE = "auto_inventory_auto_add_note_value",
                SEARCH_STRING_VALUE = "search_string_value",
                DB_UPDATE_TYPE = "db_update_type",
                LAST_SIGNATURE_NAME = "last_signature_name",
                LAST_SIGNATURE_EMAIL = "last_signature_email",
                LAST_SIGNATURE_TEL = "last_signature_tel",
                SIGNATURE_NAME_SET = "SIGNATURE_NAME_SET",
                SIGNATURE_EMAIL_SET = "SIGNATURE_EMAIL_SET",
                SIGNATURE_TEL_SET = "SIGNATURE_TEL_SET",
                SHOW_ITEMS_WITH_POSITIVE_AMOUNT_ONLY_CHECKBOX =
                        "show_items_with_positive_amount_only_checkbox",
                SEARCH_PRODUCT_BY_ASSORTMENT = "search_product_by_assortment",
                SEARCH_PRODUCT_BY_PRESENCE_IN_BASKET =
                        "search_product_by_presence_in_basket",
                REMOTE_OPERATIONS_CONNECTION_STRING =
                        "remote_operations_connection_string",
                REMEMBER_SEARCH_STRING = "remember_search_string",
                WASTE_OWNER = "WASTE_OWNER",
                CURRENT_NUM_OF_GRID_COLUMNS = "current_num_of_grid_columns",
                LATEST_DATABASE_UPDATE_DATETIME_STRING =
                        "latest_database_update_datetime_string",
                SERVICE_SHOW_ONLY_TODAYS_DOCUMENTS =
                        "service_show_only_todays_documents",
                PAIRED_DEVICE = "paired_devices",
                ALLOW_AMOUNTS = "ticketing_allow_amounts";

        /**
         * Kept apart from PREFERENCES; WAREHOUSE_INVENTORY_ASK_OR_ADD_NEW_PRODUCTS holds a text
         * with edit where its field name says add.
         */
        public final class PRIVATE
        {
            public static final String WAREHOUSE_INVENTORY_ASK_OR_ADD_NEW_PRODUCTS = "warehouse_inventory_ask_or_edit_new_products",
                    ALERT_BOX_REMEMBER_SELECTION_CB_CHECKED = "alert_box_remember_selection_cb",
                    ALERT_BOX_REMEMBER_ADD_OR_EDIT_POSITION = "alert_box_remember_add_or_edit_position";
        }

        /**
         * Two keys sharing the stock_forecast_ prefix.
         */
        public final class STOCK_FORECAST
        {
            public final static String LAST_USED_WAREHOUSE = "stock_forecast_last_used_warehouse",
                    LAST_USED_DATE = "stock_forecast_last_used_date";
        }
    }

    /**
     * Setting name texts, each equal to its field name; case and underscores have to match
     * exactly.
     */
    public final class VARIABLE_SETTINGS
    {
        public final static String PREFILL_COST_UNIT_WITH_CUSTOMER_CODE =
                "PREFILL_COST_UNIT_WITH_CUSTOMER_CODE",
                PREALPI_CUSTOM_PARSER =
                        "PREALPI_CUSTOM_PARSER",
                UPN_QR_SETTINGS_PURPOSE_CODE = "UPN_QR_SETTINGS_PURPOSE_CODE",
                UPN_QR_SETTINGS_RECEIVER_ADDRESS = "UPN_QR_SETTINGS_RECEIVER_ADDRESS",
                UPN_QR_SETTINGS_RECEIVER_CITY = "UPN_QR_SETTINGS_RECEIVER_CITY",
                UPN_QR_SETTINGS_RECEIVER_IBAN = "UPN_QR_SETTINGS_RECEIVER_IBAN",
                UPN_QR_SETTINGS_RECEIVER_NAME = "UPN_QR_SETTINGS_RECEIVER_NAME",
                HIDE_CUSTOMER_DEBT_BUTTON = "HIDE_CUSTOMER_DEBT_BUTTON",
                UPN_QR_SETTINGS_RECEIVER_REFERENCE = "UPN_QR_SETTINGS_RECEIVER_REFERENCE",
                NOTIFY_IF_LOT_DUE_DATE_DAYS_LESS_THAN = "NOTIFY_IF_LOT_DUE_DATE_DAYS_LESS_THAN",
                BLOCK_CLOSE_EMPTY_DOCUMENT = "BLOCK_CLOSE_EMPTY_DOCUMENT",
                AUTOFILL_EMAIL = "AUTOFILL_EMAIL",
                MAXIMUM_NUMBER_OF_PHOTOS = "MAXIMUM_NUMBER_OF_PHOTOS";

        /**
         * Both texts share the PARSE_WEIGHT_PRICE_QUANTITY_ prefix and end in their field's
         * country word.
         */
        public final class PARSE_WEIGHT_PRICE_QUANTITY
        {
            public final static String CROATIA = "PARSE_WEIGHT_PRICE_QUANTITY_CROATIA",
                    SLOVENIA = "PARSE_WEIGHT_PRICE_QUANTITY_SLOVENIA";
        }

        /**
         * Ints 1 and 2 nested in a class whose simple name TYPES.INFRASTRUCTURE reuses for a
         * String field, so qualify fully when referring to either.
         */
        public final class CUSTOMERS_PAYERS_PRICE_LIST
        {
            public final static int PAYERS_PRICE_LIST = 1, CUSTOMERS_PRICE_LIST = 2;
        }

    }

    /**
     * Numeric type identifiers grouped by area; all are int constants except a few Strings in
     * INFRASTRUCTURE.
     */
    public final class TYPES
    {
        /**
         * Not final, unlike its siblings. Document type ids are all distinct: most lie in 10001 to
         * 10035, with VPOGLED_V_ZALOGO at 11001 and PODPIS at 90001.
         */
        public class DOC_TYPES
        {
            // DRUGI DOKUMENTI
            public static final int PREVZEM = 10001, MEDSKLAD = 10002, IZDAJA = 10003, INVENTURA = 10004, PRIPRAVA_RELACIJE = 10005, NAROCILO = 10016,
                    NAROCILA_ATL = 10017, VPOGLED_V_ZALOGO = 11001;

            // POS DOKUMENTI
            public static final int MALOPRODAJA = 10009;
            public static final int MENJAVA_BLAGA = 10024;
            public static final int INVENTURA_SKLADISCA = 10025;
            public static final int TRDA_REZERVACIJA = 10027;
            public static final int PARCEL_DELIVERY = 10028;
            /**
             * CUSTOM_APPLICATION_CALL is a document type id;
             * DOCSETTINGS.CUSTOM_APPLICATION_CALL_OPEN_URI is a separate setting id, 15175.
             */
            public static final int BLAGAJNA = 10031, CUSTOM_APPLICATION_CALL = 10033;

            public static final int CVAR_PARCEL_DELIVERY = 10029, NAROCILO_SERVIS = 10034, SERVIS_NA_TERENU = 10035;

            public static final int KOMISION_PREVZEMA = 10011, KOMISION_MEDSKLAD = 10012, KOMISION_IZDAJE = 10013;
            public static final int BLAGAJNISKI_PREJEMEK = 10020, NAROCILO_GRATIS = 10019;
            public static final int PRIPOROCILO = 10018;


            public static final int ODPRTE_POSTAVKE = 10021;
            public static final int OUT_OF_STOCK = 10022;
            public static final int PC_KOMISION = 10023;
            public static final int CUMULATIVE_INVENTURA_SKLADISCA = 10026;
            /**
             * Shares its simple name with the class IFC.ADR, whose fields are Integer values;
             * qualify as IFC.TYPES.DOC_TYPES.ADR or IFC.ADR to tell them apart.
             */
            public static final int ADR = 10032;
            /**
             * 90001 lies far outside the other document type ids, so range checks over 10000s
             * exclude it.
             */
            public static final int PODPIS = 90001;
        }

        /**
         * List type ids 16001, 16003 and 16006, with gaps between them.
         */
        public final class LISTS
        {
            public static final int PACK_PRODUCT = 16001, ASSORTMENT = 16003, MANDATORY_ASSORTMENT = 16006;
        }

        /**
         * Document setting ids listed in no numeric order; all lie in 15001 to 15220 except
         * DISABLE_DOCUMENT_TO_ERP_EXPORT at 10130. Search for a number before adding one, because
         * ints with equal values compile without complaint.
         */
        public final class DOCSETTINGS
        {
            public static final int
                    MENU_NAME_OVERRIDE = 15105,
                    JUMP_TO_NEXT_SUBJECT_ON_ROUTE = 15025,
                    FIXED_ASSORTMENT = 15026,
                    MPC_PRICE_DECIMALS_NUMBER = 15028,
                    EXACT_PACK_AMOUNT_OBLIGATORY = 15030,
                    EXPECTED_DATE_OF_DELIVERY_INPUT = 15032,
                    AUTOMATIC_DOC_FILL_WITH_ASSORTMENT = 15034,
                    PRESENCE_ON_SHELF_CHECK = 15035,
                    DEFAULT_ASSORTMENT = 15038,
                    CASH_RECEIPT_SCREEN_ENABLED = 15039,
                    NUM_MASK = 15001,
                    ALLOW_NEGATIVE_STOCK = 15042,
                    CHECK_CUSTOMERS_BLOCKADE = 15043,
                    FISKALIZACIJA_HR = 15124,
                    DEFAULT_CUSTOMER_ON_DOCUMENT = 15139,
                    FISCALIZACIJA_SI = 15141,
                    EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING = 15046,
                    ALLOW_TO_CHANGE_DISCOUNT_3 = 15191,
                    PRINT_ENABLED = 15045,
                    ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE = 15143,
                    ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE = 15009,
                    IGNORE_DISCOUNT_ON_POSITION = 15057,
                    SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED = 15182,
                    SHOW_RABATE_1 = 15058,
                    FIXED_REASON_VALUE = 15104,
                    REASON_ON_HEAD_INPUT_ENABLED = 15103,
                    SHOW_RABATE_2 = 15059,
                    SEND_SINGLE_DOCUMENT = 15137,
                    GPS_DOCUMENT_TAGGING = 15136,
                    TAX_RATE_ZERO = 15135,
                    EACH_OBJECT_IS_SEPARATE_POSITION = 15108,
                    SHOW_RABATE_3 = 15060,
                    DOCUMENT_CHANGES_AFTER_CLOSING = 15052,
                    SHOW_POSITION_NOTE = 15211,
                    TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT = 15053,
                    MINIMUM_AMOUNT_WITH_TAX_ON_DOCUMENT = 15217,
                    SHOW_WARNING_WHEN_CUSTOMER_IS_LATE_FOR_PAYMENT = 15213,
                    DISABLE_DOCUMENT_TO_ERP_EXPORT = 10130,
                    DOCUMENT_BLOCK_EXPORT = 15148,
                    CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE = 15140,
                    SHOW_LOT_EXPECTED_AMOUNT_DIALOG_INPUT = 15189,
                    SHOW_RETAIL_PRICE = 15056,
                    PREVENT_CLOSING_DOCUMENT_IF_ASSEMBLIES_ARE_NOT_FULL = 15212,
                    SHOW_STOCK_FOR_SELECTED_WAREHOUSE_ON_DOCUMENT = 15190,
                    ALLOW_TO_CHANGE_RETAIL_PRICE = 15122,
                    SHOW_DOCUMENT_HISTORY = 15206,
                    STOCK_VIEW_DEFAULT_WAREHOUSE = 15149,
                    CURRENCY_SYMBOL_PRIMARY = 15123,
                    INTERNAL_NOTE_OBLIGATORY = 15156,
                    INCLUDE_LAST_SOLD_PRODUCTS = 15069,
                    VIEW_STOCK_SHOW_ALL_WAREHOUSES = 15145,
                    CALCULATE_ADR = 15170,
                    ALLOW_NEGATIVE_AMOUNT_INPUT = 15081,
                    ALLOW_TO_CHANGE_HEAD_DISCOUNT_2 = 15202,
                    ALLOW_STOCK_RESUPPLY = 15180,
                    SHOW_HEAD_DISCOUNT_1 = 15196,
                    SHOW_HEAD_DISCOUNT_2 = 15197,
                    SHOW_HEAD_DISCOUNT_3 = 15198,
                    SHOW_HEAD_DISCOUNT_4 = 15199,
                    SHOW_HEAD_DISCOUNT_5 = 15200,
                    DEPARTMENT_OBLIGATORY = 15219,
                    MARK_ALL_POSITIONS_AS_CHANGED = 15166,
                    DISPLAY_COST_UNIT = 15171,
                    COST_UNIT_OBLIGATORY = 15172,
                    NEW_POSITION_INITIAL_AMOUNT = 15208,
                    PURCHASE_ORDER_OBLIGATORY = 15158,
                    PAYMENT_METHOD_OBLIGATORY = 15154,
                    WAREHOUSE_INVENTORY_HIDE_PACKAGE_QT_INPUT = 15147,
                    DISPLAY_PAYMENT_METHOD = 15153,
                    DUE_DURATION_OBLIGATORY = 15160,
                    POSITION_STEP = 15085,
                    SHOW_RABATE_5 = 15195,
                    DISPLAY_DUE_DURATION = 15159,
                    ALLOW_PACKAGE_ISSUE = 15173,
                    SHOW_OPEN_ITEMS = 15209,
                    DISPLAY_PURCHASE_ORDER = 15157,
                    SHOW_DOCUMENT_NOTE = 15210,
                    DISPLAY_INTERNAL_NOTE = 15155,
                    ONLINE_CREDIT_INFORMATION_CHECK = 15097,
                    PACKAGING_RESTRICTION_ISSUE_MORE_THAN_RECEIVE = 15181,
                    DISPLAY_DELIVERY_METHOD = 15151,
                    DISABLE_ADD_POSITIONS = 15118,
                    ALLOW_TO_CHANGE_HEAD_DISCOUNT_1 = 15201,
                    SHOW_RABATE_4 = 15194,
                    ALLOW_ZERO_AMOUNT = 15064,
                    ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE = 15008,
                    ALLOW_TO_SEND_UNCLOSED_DOCUMENTS = 15065,
                    SHOW_CUSTOMER_DEBT_AND_LIMIT_ON_CUSTOMER_INFO = 15186,
                    SHOW_POSITION_TRANSFER_DISCOUNT_TO_ERP = 15161,
                    ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT = 15162,
                    DELIVERY_METHOD_OBLIGATORY = 15152,
                    ALLOW_TO_CHANGE_HEAD_DISCOUNT_5 = 15205,
                    SHOW_PRICE_AND_DISCOUNT_ON_DOCUMENT_HISTORY = 15207,
                    EACH_LOT_IS_SEPARATE_POSITION = 15095,
                    BLOCK_PRODUCT_IF_NO_PRICE = 15106,
                    ALLOW_TO_CHANGE_DISCOUNT_2 = 15101,
                    ALLOW_TO_CHANGE_DISCOUNT_1 = 15100,
                    ALLOW_TO_CHANGE_DISCOUNT_5 = 15193,
                    ALLOW_TO_CHANGE_DISCOUNT_4 = 15192,
                    CREATE_DOCUMENT_IN_CATALOG_MODE = 15187,
                    ALLOW_TO_CHANGE_HEAD_DISCOUNT_3 = 15203,
                    CUSTOM_APPLICATION_CALL_OPEN_URI = 15175,
                    ALLOW_TO_CHANGE_HEAD_DISCOUNT_4 = 15204,
                    BLOCK_PREPARING_DOCUMENT_IF_COMMON_INVOICE = 15080,
                    FIXED_ASSETS_ONLY = 15142,
                    POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE = 15165,
                    ROUTE_OBLIGATORY = 15022,
                    DISABLE_CREATE_NEW_COMMISION_DOCUMENT = 15120,
                    ONLINE_SERIALS_AND_LOT_CHECK = 15115,
                    ENABLE_PRICE_CALCULATIONS = 15144,
                    ENABLE_VIEW_CUSTOMER_CONTACT = 15176,
                    WAREHOUSE_INVENTORY_BLOCK_NOT_ON_STOCK_PRODUCTS = 15174,
                    USE_NUMBER_OF_SCANS = 15169,
                    WAREHOUSE_INVENTORY_HIDE_NOTE_INPUT = 15146,
                    DISABLE_REMOVE_POSITIONS = 15119,
                    STOCK_FORECAST_AUTO_LOAD_AVAILABLE = 15179,
                    SHOW_WORK_ORDER = 15215,
                    INV_SECOND_PHASE = 15134,
                    SHOW_RVC = 15214,
                    ENABLE_EDIT_CUSTOMER_CONTACT = 15177,
                    IS_ORDER_FOR_WAREHOUSE_TRANSFER = 15188,
                    INV_FIRST_PHASE = 15133,
                    SHOW_RETAIL_PRICE_WITH_TAX = 15216,
                    USE_SALES_OR_PURCHASE_PRICE_LIST = 15167,
                    DISPLAY_DEPARTMENT = 15218,
                    ENABLE_WASTE_TRANSPORT_DATA = 15178,
                    PICKING_SHOW_AMOUNT_MISSMATCH_WARNING = 15163,
                    DISABLE_CUSTOMER_CHOOSING = 15164,
                    ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER = 15185,
                    ENABLE_FILL_EXPECTED_AMOUNT_ON_PICKING = 15168,
                    NEXT_SERVICE_DATE_IS_MANDATORY = 15220,
                    PRODUCT_DETAIL_LOOKUP = 15084;

        }

        /**
         * GROUP.REST is 1 and GROUP.INFRASTRUCTURE is 3, while TYPES.REST and TYPES.INFRASTRUCTURE
         * are classes with the same simple names; IFC.TYPES.GROUP.REST is an int, IFC.TYPES.REST a
         * class.
         */
        public final class GROUP
        {
            public static final int REST = 1, INFRASTRUCTURE = 3;
        }

        /**
         * One id, CURRENT_YEAR, with the same value 1 as GROUP.REST.
         */
        public final class REST
        {
            public static final int CURRENT_YEAR = 1;
        }

        public final class INFRASTRUCTURE
        {

            /**
             * SI and HR are 600 and 601, the same numbers as COUNTRY.SLOVENIJA and HRVASKA, and
             * PROGRAM_INVENTORY at 502 lies apart from the ids in the 1000s and 10000s.
             */
            public static final int ERP_ID = 201, PROGRAM = 203, COUNTRY = 205, CUSTOMER = 1001, LOCATION = 1002, ROOTLOCATION = 1006,
                    PRODUCTS = 1011, INVENTORY = 1012, SERIAL = 1013, CLAIM_REASON = 1017, INVENTORY_NOTES = 10134, PROGRAM_INVENTORY = 502, SI = 600, HR = 601,
                    CASH_RECEIPT = 1015, CLASS = 1005, DEFAULT_EAN = 10115, DEFAULT_PACKAGE_EAN = 10114, SUPPLIER_CODE = 10116, SMALL_ASSET = 1022,
                    DEFAULT_ISSUE_WAREHOUSE_FOR_DOCUMENT_FOR_USER = 10118, OPTIONAL_ISSUE_WAREHOUSE_FOR_DOCUMENT_FOR_USER = 10119,
                    DEFAULT_RECEIVE_WAREHOUSE_FOR_DOCUMENT_FOR_USER = 10121,
                    DEFAULT_CUSTOMER_FOR_USER_DOCUMENT_INVENTORY = 10126,
                    OPTIONAL_RECEIVE_WAREHOUSE_FOR_DOCUMENT_FOR_USER = 10122, HISTORY_DOCTYPE_LINK = 10140,
                    CLASIFICATION = 12206;

            /*                BDATA                */
            public static final int BDATA_SIGNATURE = 26000, BDATA_DOKO = 26001, BDATA_PICTURE = 26002, BDATA_DOCUMENT = 26003, WH_SESSION = 25000, BDATA_PRINTED_DOCUMENT = 27000,
                    BDATA_PRINTED_DOCUMENT_INV_PHASE_ONE = 27001, BDATA_PRINT_PARAMS = 26004;
            /**
             * A String, while VARIABLE_SETTINGS.CUSTOMERS_PAYERS_PRICE_LIST is a nested class of
             * int codes with the same simple name.
             */
            public static final String CUSTOMERS_PAYERS_PRICE_LIST = "CustomersPayersPriceList";

            /**
             * Both texts drop the underscore between ERP and API that the field names have, so
             * match them by value.
             */
            public static final String CONNSETT_ERP_API_DEFAULT_PRICELIST = "CONNSETT_ERPAPIDEFAULTPRICELIST", CONNSETT_ERP_API_DEFAULT_SUPPLIER_PRICELIST = "CONNSETT_ERPAPIDEFAULTSUPPLIERPRICELIST";

            /**
             * Last-used-number ids for the two fiscal terminals, 10148 and 10147, next to the ids
             * 10151 and 10149.
             */
            public static final int
                    FISCAL_HR_TERMINAL_LAST_USED_NUMBER = 10148,
                    FISCAL_SI_TERMINAL_LAST_USED_NUMBER = 10147,
                    DOCUMENT_CONVERSION_OPTION = 10151, DEFAULT_CUSTOMER_FOR_USER_DOCUMENT = 10149;

            /**
             * Two ids, 10141 and 10131, in the same 10100s range as the linked document ids below.
             */
            public static final int GOOGLE_CLOUD_MESSAGING = 10141,
                    POSLOVNI_PROSTOR = 10131;
            public static final int SHORT_TITLES = 1021, LINKED_DOCUMENT = 10100, OUTPUT_DOCUMENT = 10101;
        }
    }

    /**
     * Broadcast action texts sharing one dotted prefix. Intent action matching in an IntentFilter
     * is exact and case-sensitive, so a receiver must register the same text the sender uses.
     */
    public final class LOCALBROADCASTS
    {
        public static final String LOTCHANGE = "si.GARLENO.LotChange", SERIALCHANGE = "si.GARLENO.SerialChange",
                RESTOCK_GENERATED = "si.GARLENO.RestockGenerated",
                POSITIONS_GENERATED = "si.GARLENO.PositionsGenerated", SELECTED_FROM_LIST = "si.GARLENO.SelectedFromList",
                SETTINGS_FISCAL = "si.GARLENO.SettingsFiscal", POSITION_INSERTED = "si.GARLENO.PositionInserted";
    }

    /**
     * Full action texts again; three end in Successfuly, which senders and receivers must both use
     * unchanged for the actions to match.
     */
    public final class BROADCASTS
    {
        public static final String DOCUMENTS_SENT = "si.GARLENO.DocumentsSentSuccessfuly",
                CUSTOMER_CONTACT_SENT = "si.GARLENO.CustomerContactsSentSuccessfuly",
                FILE_DOWNLOADED = "si.GARLENO.FileDownloadedSuccessfuly",
                TIMEOUT_EXPIRED = "si.GARLENO.TimeoutExpired";
    }

    public final class DOCUMENTS
    {
        /**
         * VPOGLED_V_ZALOGO here is the String 8001, while DOC_TYPES.VPOGLED_V_ZALOGO is the int
         * 11001, so the two are not interchangeable.
         */
        public final class ERPDOCIDD
        {
            public static final String PARCEL_DELIVERY = "1000PD", INTERNA_DOBAVNICA =
                    "ZAGD", DOBAVNICA_RACUN_HORECA = "ZAGR", INVENTURA_SKLADISCA =
                    "INVSKL", VPOGLED_V_ZALOGO = "8001";
        }

        /**
         * Same texts as CASH_IN_OUT.IN and OUT, declared separately, so changing one pair does not
         * change the other.
         */
        public final class OPEN_ITEMS
        {
            public final static String DENAR_V_PLUS = "[Kredit BlagPrej]", DENAR_V_MINUS =
                    "[Debet BlagPrej]";
        }
    }

}
