package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Holds the table and column name constants and the setting lookups that run on the database from
 * DatabaseHelper.getInstance(context). The context field must be non-null before any instance
 * method runs, because each one passes it to getInstance.
 */
public class DbComm {

    public static final String TABLE_PRODUCTS = "products";

    // mo_bos_db static attributes
    public static String DATABASE_NAME = "mobos.db";
    private static final int DATABASE_VERSION = 2;

    Context context;

    public static final String T_HEAD = "Head";
    public static final String T_POSITION = "Position";
    public static final String T_DELIVERY_METHOD = "DeliveryMethod";
    public static final String T_CUSTOMER = "Customer";
    public static final String T_SUBJECT = "Subject";
    public static final String T_PRODUCTS = "Products";
    public static final String T_BARCODE = "Barcode";
    public static final String T_DOCSETTINGS = "DocSettings";
    public static final String T_ERPHEADS = "ErpHeads";
    public static final String T_HEADLINKERPHEADS = "HeadLinkErpHeads";
    public static final String T_HEADFISCALSI = "HeadFiscalSi";
    public static final String T_INVENTORY = "Inventory";
    public static final String T_POSITION_HISTORY = "PositionHistory";
    public static final String T_SETTINGS = "Settings";
    public static final String T_SETTINGSERPDOC = "SettingsErpDoc";
    public static final String T_TERMINALS = "Terminals";
    public static final String T_USERS = "Users";
    public static final String T_MENU = "Menu";
    public static final String T_TYPES = "Types";
    public static final String T_PRINT_TEMPLATES = "PrintTemplates";
    public static final String T_BDATA = "BDATA";
    public static final String T_STOCK = "Stock";
    public static final String T_COST_UNIT = "CostUnit";
    public static final String T_RACUN = "Racun";
    public static final String T_OVERRIDESADDINFO = "OverridesAddInfo";
    public static final String T_TXT = "Txt";
    public static final String T_DELNOTE = "DelNote";
    public static final String T_CUSTOMERCONTACTINFO = "CustomerContactInfo";
    public static final String T_CUSTOMERCONTACTS = "CustomerContacts";
    public static final String T_VARIABLE = "Variable";
    public static final String T_DL_SETSUBJPRICEITEM = "DL_SetSubjPriceItem";
    public static final String T_DL_SETITEMPRICEFORWRH = "DL_SetItemPriceForWrh";
    public static final String T_OBJECT = "Object";
    public static final String T_HEAD_OBJECT = "Head_Object";
    public static final String T_SUBJECT_OBJECT_INTERCONENCTIONS = "Subject_Object_Interconnections";
    public static final String T_OBJECT_INTERCONENCTIONS = "Object_Interconnections";
    public static final String T_SERVICE_DEVICE_COMPONENT = "ServiceDeviceComponent";
    public static final String T_OPAL_ARTIKLI_CENE_CP = "OpalArtikliCeneCP";
    public static final String T_SAOP_CENOVNA_PODROCJA = "SaopCenovnaPodrocja";
    public static final String T_SAOP_ARTIKLI_CENE_CP = "SaopArtikliCeneCP";
    public static final String T_SAOP_ARTIKLI_POPUSTI_STRANKE = "SaopArtikliPopustiStranke";
    public static final String T_DOCUMENT_PHOTO = "DocumentPhoto";
    public static final String T_PRODUCT_PHOTO = "ProductPhoto";
    public static final String T_HEAD_DELIVERY_NUMBER = "HeadDeliveryNumber";
    public static final String T_DOCUMENTS_STOCK_LINK = "Documents_stock_link";
    public static final String T_HEAD_SERVICE_INFO = "HeadServiceInfo";

    // Settings column names.
    public static final String C_SETTINGS_SETT_TYPE = "Sett_Type";
    public static final String C_SETTINGS_TYPE = "Type";
    public static final String C_SETTINGS_FIRM = "Firm";
    public static final String C_SETTINGS_SUB_IDX = "SubIdx";
    public static final String C_SETTINGS_DT2_IDD = "DT2_Idd";
    public static final String C_SETTINGS_DOC_TYPE = "Doc_Type";
    public static final String C_SETTINGS_CODE = "Code";
    public static final String C_SETTINGS_IVALUE = "IValue";
    public static final String C_SETTINGS_CVALUE = "CValue";
    public static final String C_SETTINGS_USERIDX = "UserIdx";
    public static final String C_SETTINGS_TERMINALIDX = "TerminalIdx";
    public static final String C_SETTINGS_SETTIDD = "SettIdd";
    public static final String C_SETTINGS_ERPDOCIDD = "ErpDocIdd";

    // Variable column names.
    public static final String C_VARIABLE_TYPE = "Type";
    public static final String C_VARIABLE_FIRM = "Firm";
    public static final String C_VARIABLE_NAME = "Name";
    public static final String C_VARIABLE_VARDATETIME = "VarDateTime";
    public static final String C_VARIABLE_STATUS = "Status";
    public static final String C_VARIABLE_IVALUE = "IValue";
    public static final String C_VARIABLE_CVALUE = "CValue";

    // Users column names.
    public static final String C_USERS_CODE = "Code";
    public static final String C_USERS_TAXNUMBER = "TaxNumber";
    public static final String C_USERS_PASSWORD = "Password";
    public static final String C_USERS_USERIDX = "UserIdx";
    public static final String C_USERS_USERNAME = "UserName";

    // Types column names.
    public static final String C_TYPES_TYPE = "Type";
    public static final String C_TYPES_GROUPIDX = "GroupIdx";
    public static final String C_TYPES_DOCUMENTIDENT = "DocumentIdent";
    public static final String C_TYPES_DOCUMENTTITLE = "DocumentTitle";
    public static final String C_TYPES_DOCUMENTIDENT2 = "DocumentIdent2";
    public static final String C_TYPES_DOCUMENTTITLE2 = "DocumentTitle2";
    public static final String C_TYPES_STATUS = "Status";

    // Stock column names.
    public static final String C_STOCK_SIDD = "SIdd";
    public static final String C_STOCK_TIDD = "Tidd";
    public static final String C_STOCK_OWNTYPE = "OwnType";
    public static final String C_STOCK_OWNFIRM = "OwnFirm";
    public static final String C_STOCK_OWNCODE = "OwnCode";
    public static final String C_STOCK_LOCTYPE = "LocType";
    public static final String C_STOCK_LOCFIRM = "LocFirm";
    public static final String C_STOCK_LOCCODE = "LocCode";
    public static final String C_STOCK_OBJECTTYPE = "ObjectType";
    public static final String C_STOCK_OBJECTFIRM = "ObjectFirm";
    public static final String C_STOCK_OBJECTCODE = "ObjectCode";
    public static final String C_STOCK_OBJECTSERIAL = "ObjectSerial";
    public static final String C_STOCK_OBJECTDATETIME = "ObjectDateTime";
    public static final String C_STOCK_MWRITE1 = "MWrite1";
    public static final String C_STOCK_MWRITE2 = "MWrite2";
    public static final String C_STOCK_OBJECTUNIT1 = "ObjectUnit1";
    public static final String C_STOCK_OBJECTAMOUNT1 = "ObjectAmount1";
    public static final String C_STOCK_OBJECTUNIT2 = "ObjectUnit2";
    public static final String C_STOCK_OBJECTAMOUNT2 = "ObjectAmount2";
    public static final String C_STOCK_STATUS = "Status";
    public static final String C_STOCK_NOTE = "Note";
    public static final String C_STOCK_PACKQTY = "PackQty";
    public static final String C_STOCK_CHANGEDATETIME = "ChangeDateTime";
    public static final String C_STOCK_INSERTDATETIME = "InsertDateTime";
    public static final String C_STOCK_ERPSIDD = "ErpSIdd";
    public static final String C_STOCK_USERIDX = "UserIdx";

    public static final String C_TERMINALS_TERMINALIDX = "TerminalIdx";
    public static final String C_TERMINALS_TERMINALID = "TerminalID";

    public static final String C_USERPRODUCTCUSTOMER_CATEGORY = "Category";

    public static final String C_TXT_TIDD = "Tidd";
    public static final String C_TXT_STATUS = "Status";
    public static final String C_TXT_CHANGE = "Change";
    public static final String C_TXT_TXT = "Txt";

    // Service device column names
    public static final String C_SERVICEDEVICE_SUPPLIERCODE = "SupplierCode";
    public static final String C_SERVICEDEVICE_WARRANTYEXPIRATIONDT = "WarrantyExpirationDt";
    public static final String C_SERVICEDEVICE_VEHICLETYPE = "VehicleType";
    public static final String C_SERVICEDEVICE_VEHICLEBRAND = "VehicleBrand";
    public static final String C_SERVICEDEVICE_VEHICLEMODEL = "VehicleModel";

    public static final String C_SERVICEDEVICE_SALEDT = "SaleDt";
    public static final String C_SERVICEDEVICE_SALEHEAD = "SaleHead";
    public static final String C_SERVICEDEVICE_SERIALNUMBER = "SerialNumber";
    public static final String C_SERVICEDEVICE_TYPEOFSERVICE = "TypeOfService";
    public static final String C_SERVICEDEVICE_UNIT = "Unit";
    public static final String C_SERVICEDEVICE_TRAVELTIME = "TravelTime";

    public static final String C_SERVICE_DEVICE_COMPONENT_TYPE = "Type";
    public static final String C_SERVICE_DEVICE_COMPONENT_FIRM = "Firm";
    public static final String C_SERVICE_DEVICE_COMPONENT_ITEM_NUMBER = "ItemNumber";
    public static final String C_SERVICE_DEVICE_COMPONENT_ITEM_TITLE = "ItemTitle";
    public static final String C_SERVICE_DEVICE_COMPONENT_ITEM_TITLE_2 = "ItemTitle2";
    public static final String C_SERVICE_DEVICE_COMPONENT_COUNTER = "Counter";
    public static final String C_SERVICE_DEVICE_COMPONENT_COMP_ITEM_ID = "CompItemID";
    public static final String C_SERVICE_DEVICE_COMPONENT_COMP_QTY_WITHIN_COMP = "CompQTYWithinComp";
    public static final String C_SERVICE_DEVICE_COMPONENT_ITEM_UNIT_OF_MEAS = "ItemUnitOfMeas";
    public static final String C_SERVICE_DEVICE_COMPONENT_DEVICE_CODE = "DeviceCode";
    public static final String C_SERVICE_DEVICE_COMPONENT_SERIAL_NUMBER = "SerialNumber";

    public static final String C_SUBJECT_OBJECT_INTERCONNECTIONS_OBJ_CODE = "Obj_Code";

    public static final String C_SUBJECT_NAME_ASCII = "Name_ASCII";
    public static final String C_SUBJECT_TYPE = "Type";
    public static final String C_SUBJECT_FIRM = "Firm";
    public static final String C_SUBJECT_CODE = "Code";
    public static final String C_SUBJECT_STATUS = "Status";
    public static final String C_SUBJECT_NAME = "Name";

    public static final String C_SETTINGSERPDOC_FIRM = "Firm";
    public static final String C_SETTINGSERPDOC_DOCTPYE = "DocType";
    public static final String C_SETTINGSERPDOC_DOCNAME = "DocName";
    public static final String C_SETTINGSERPDOC_ISSUEWAREHOUSECODE = "IssueWarehouseCode";
    public static final String C_SETTINGSERPDOC_ISSUEWAREHOUSETYPE = "IssueWarehouseType";
    public static final String C_SETTINGSERPDOC_LASTUSEDDOCUMENTNUMBER = "LastUsedDocumentNumber";
    public static final String C_SETTINGSERPDOC_STATUS = "Status";
    public static final String C_SETTINGSERPDOC_AUTO_GENERATE_ERP_NUMBER = "AutoGenerateErpNumber";
    public static final String C_SETTINGSERPDOC_ID = "Id";
    public static final String C_SETTINGSERPDOC_ERPDOCIDD = "ErpDocIdd";

    /**
     * Returns the path to the database file. If anything incorrect happens it returns null;
     *
     * @return String database path
     */
    public static String getDatabasePath(Context context) {
        String dbPath;
        try {
            // The path is <external storage>/Android/data/<package
            // name>/databases/<DATABASE_NAME>, so it follows whatever DATABASE_NAME currently
            // holds.
            dbPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME;
        } catch (Exception e) {
            dbPath = null;
            CommonFunctions.crashlyticsLog(e, "getDatabasePath");
        }
        return dbPath;
    }

    /**
     * Returns the path to the database file. If anything incorrect happens it returns null;
     *
     * @param database database file name (must be SQLITE file)
     * @return String database path
     */
    public static String getDatabasePath_v2(Context context, String database) {
        String dbPath;
        try {
            // This also replaces the static DATABASE_NAME, so every later getDatabasePath call,
            // from any caller, builds its path from this file name.
            DATABASE_NAME = database;
            dbPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/databases/" + database;
        } catch (Exception e) {
            dbPath = null;
            CommonFunctions.crashlyticsLog(e, "getDatabasePath_v2");
        }
        return dbPath;
    }

    /**
     * getERPId function return iValue for Sett_Type 201
     *
     * @param firm Integer
     * @return erpId Integer
     */
    public Integer getERPId(int firm) {
        Cursor c = null;
        Integer erpId = null;

        try {
            DbComm.DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                throw new Exception("db object is null");
            }

            // The table and column names here are literals, not the T_ and C_ constants, so
            // renaming a constant does not change this query.
            String query = " SELECT Ivalue FROM " + "Settings" + " WHERE " + "Sett_Type" + " = ? AND " + "Firm" + " = ? ";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("Sett_Type", String.valueOf(201));
            params.put("Firm", String.valueOf(firm));
            // The argument array takes the map's insertion order, so the puts must follow the
            // order of the ? placeholders.
            String[] args = params.values().toArray(new String[params.values().size()]);
            c = db.rawQuery(query, args);

            // An empty result returns null directly. The finally block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }

            erpId = c.getInt(c.getColumnIndex("IValue"));

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getERPId");
        } finally {
            closeCursor(c);
        }
        return erpId;
    }

    /**
     * getProgramType function return iValue for Sett_Type 203
     *
     * @return erpId Integer
     */
    public Integer getProgramType() {
        Cursor c = null;
        Integer erpId = null;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                throw new Exception("db object is null");
            }
            // Returns null early unless existsInDatabase reports both Settings and Users.
            if (!existsInDatabase("Settings", null) || !existsInDatabase("Users", null)) {
                return null;
            }

            // There is no Firm filter, so with several matching rows the first one the query
            // returns is used.
            String query = " SELECT Ivalue FROM " + "Settings" + " WHERE " + "Sett_Type" + " = ? ";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("Sett_Type", String.valueOf(203));
            String[] args = params.values().toArray(new String[params.values().size()]);
            c = db.rawQuery(query, args);

            if (!c.moveToFirst()) {
                return null;
            }

            erpId = c.getInt(c.getColumnIndex("IValue"));

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getERPId");
        } finally {
            closeCursor(c);
        }
        return erpId;
    }

    /**
     * Returns the IValue of the Sett_Type 205 setting for the given firm, or -1 when no row
     * matches or any exception occurs.
     */
    public int getCountryId(int firm) {
        Cursor c = null;
        int countryId = -1;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                throw new Exception("db object is null");
            }

            String query = " SELECT Ivalue FROM " + "Settings" + " WHERE " + "Sett_Type" + " = ? AND " + "Firm" + " = ? ";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("Sett_Type", String.valueOf(205));
            params.put("Firm", String.valueOf(firm));
            String[] args = params.values().toArray(new String[params.values().size()]);
            c = db.rawQuery(query, args);

            if (!c.moveToFirst()) {
                return countryId;
            }

            countryId = c.getInt(c.getColumnIndex("IValue"));

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCountryId");
        } finally {
            closeCursor(c);
        }
        return countryId;
    }

    /**
     * Returns the CommonInvoice value of the linked upper customer, or -1 when there is no such
     * row, the database is null or the query throws an SQLException.
     */
    public int mustCreateCommonInvoice(Customer customer, DocInfo docinfo) {
        int commonInvoice = -1;
        // The inner query finds the customer's Linktoupper code, and the outer query reads
        // CommonInvoice from the customer row with that code in the same Firm and Type, so the
        // flag comes from the linked upper customer, not the customer passed in.
        String selectQuery = "SELECT CommonInvoice FROM Customer WHERE Firm = ? AND Type = ? AND Code IN (SELECT Linktoupper FROM Customer WHERE Firm = ? AND Type = ? AND Code = ? LIMIT 1)";

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("Firm", String.valueOf(customer.get_firm()));
            params.put("Type", String.valueOf(customer.get_type()));
            // Distinct keys Firm2 and Type2 are needed because the map feeds the placeholders in
            // insertion order, and reusing Firm or Type would overwrite the first entry and leave
            // the query one or two arguments short.
            params.put("Firm2", String.valueOf(customer.get_firm()));
            params.put("Type2", String.valueOf(customer.get_type()));
            params.put("Code", String.valueOf(customer.get_code()));
            String[] args = params.values().toArray(new String[params.values().size()]);
            try {
                Cursor cursor = db.rawQuery(selectQuery, args);
                if (cursor.moveToFirst()) {
                    commonInvoice = cursor.getInt(0);
                }
                cursor.close();
            } catch (SQLException esql) {
                CommonFunctions.crashlyticsLog(esql, "mustCreateCommonInvoice");
            }
        }
        return commonInvoice;
    }

    /**
     * function for getting the first or second phase of the inventory
     */

    public int getStartInventoryPhase(DocInfo docinfo) {
        // ORDER BY DT2_Idd DESC puts a row for the document's own DT2_Idd ahead of the -1 fallback
        // row when that DT2_Idd is above -1, and only the first row is read, so a
        // document-specific setting overrides the general one.
        String selectQuery = "SELECT IValue, DT2_Idd FROM Docsettings WHERE DT2_Idd IN (?, -1) AND Firm = ? AND Type = ? ORDER BY DT2_Idd DESC";

        int startInvPhase_first = 0;
        int startInvPhase_second = 0;
        int startWithPhase = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("DT2_Idd", String.valueOf(docinfo.get_dt2Idd()));
            params.put("Firm", String.valueOf(docinfo.get_firm()));
            params.put("Type", String.valueOf(15133));
            String[] args = params.values().toArray(new String[params.values().size()]);

            try {
                Cursor c = db.rawQuery(selectQuery, args);
                if (c.moveToFirst()) {
                    startInvPhase_first = c.getInt(0);
                    Log.i("dt2_Idd_first: ", String.valueOf(c.getInt(1)));
                }
                c.close();
            } catch (SQLException esql) {
                CommonFunctions.crashlyticsLog(esql, "getStartInventoryPhase");
            }

            // The query is the same as the first one. Only the Type argument changes, from 15133
            // to 15134.
            selectQuery = "SELECT IValue, DT2_Idd FROM Docsettings WHERE DT2_Idd IN (?, -1) AND Firm = ? AND Type = ? ORDER BY DT2_Idd DESC";
            params = new LinkedHashMap<>();
            params.put("DT2_Idd", String.valueOf(docinfo.get_dt2Idd()));
            params.put("Firm", String.valueOf(docinfo.get_firm()));
            params.put("Type", String.valueOf(15134));
            args = params.values().toArray(new String[params.values().size()]);

            try {
                Cursor c = db.rawQuery(selectQuery, args);
                if (c.moveToFirst()) {
                    startInvPhase_second = c.getInt(0);
                    Log.i("dt2_Idd_second: ", String.valueOf(c.getInt(1)));
                }
                c.close();
            } catch (SQLException esql) {
                CommonFunctions.crashlyticsLog(esql, "getStartInventoryPhase");
            }

            // Only phase 2 is chosen, and only when phase 1 is off (0) and phase 2 is on (1).
            // Every other 0/1 pair starts with phase 1, and any other IValue combination leaves
            // the result at 0.
            if (startInvPhase_first == 0 && startInvPhase_second == 0) {
                startWithPhase = 1;
            } else if (startInvPhase_first == 0 && startInvPhase_second == 1) {
                startWithPhase = 2;
            } else if (startInvPhase_first == 1 && startInvPhase_second == 0) {
                startWithPhase = 1;
            } else if (startInvPhase_first == 1 && startInvPhase_second == 1) {
                startWithPhase = 1;
            }
        }
        return startWithPhase;
    }

    public Date getDTLastPrint(Head head) {
        String selectQuery = "SELECT DTlastPrint FROM Head WHERE Firm = ? AND Head = ? ";
        String dtLastPrint = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("Firm", String.valueOf(head.get_firm()));
            params.put("Head", String.valueOf(head.get_head()));
            String[] args = params.values().toArray(new String[params.values().size()]);

            try {
                Cursor c = db.rawQuery(selectQuery, args);
                if (c.moveToFirst()) {
                    dtLastPrint = c.getString(0);
                }
                c.close();
            } catch (SQLException esql) {
                CommonFunctions.crashlyticsLog(esql, "getDTLastPrint");
            }
        }

        // A null result here covers a missing Head row, a NULL DTlastPrint, and text that does not
        // match yyyy-MM-dd HH:mm:ss.
        if(dtLastPrint != null){
            // Locale.US keeps the digits and separators fixed whatever the device locale is. The
            // text is read in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date date = dateFormat.parse(dtLastPrint);
                return date;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean getIfWorkOnInventoryPhase(DocInfo docinfo, int phase){
        // The same DT2_Idd DESC ordering as getStartInventoryPhase applies here: a row for the
        // document's own DT2_Idd overrides the -1 fallback row when that DT2_Idd is above -1.
        String selectQuery = "SELECT IValue FROM Docsettings WHERE DT2_Idd IN (?, -1) AND Firm = ? AND Type = ? ORDER BY DT2_Idd DESC";
        int ivalue = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("DT2_Idd", String.valueOf(docinfo.get_dt2Idd()));
            params.put("Firm", String.valueOf(docinfo.get_firm()));
            // Doc setting type 15133 is read for phase 1, 15134 for phase 2
            if (phase == 1){
                params.put("Type", String.valueOf(15133));
            }else if(phase == 2) {
                params.put("Type", String.valueOf(15134));
            }
            String[] args = params.values().toArray(new String[params.values().size()]);

            try {
                Cursor c = db.rawQuery(selectQuery, args);
                if (c.moveToFirst()) {
                    ivalue = c.getInt(0);
                }
                c.close();
            } catch (SQLException esql) {
                CommonFunctions.crashlyticsLog(esql, "getIfWorkOnInventoryPhase");
            }
        }
        // True only when the first matching IValue is exactly 1. A missing row, a failed query or
        // a null database gives false.
        return ivalue == 1;
    }
}
