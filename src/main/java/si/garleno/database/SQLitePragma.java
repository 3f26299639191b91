/*
 * Builds a map from table name to the columns listed for that table, each a column name with its
 * SQL type text, held in one static field. Every public static getter first replaces that field
 * with a new HashMap and then fills it through add. So the private add works only after a getter
 * has run, and each getter returns a fresh map. getMobosList registers columns for many tables and
 * lists some tables only through null entries, while getAssetManagementList and
 * getTicketManagementList return empty maps.
 */
package si.garleno.database;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SQLitePragma {

    /**
     * Column name, such as "PriceMPC".
     */
    private String _column;
    /**
     * SQL type text as written, such as "nvarchar(250)" or "decimal(18, 4)".
     */
    private String _columnType;
    /**
     * Static, so all getters share it. A later call replaces it, while maps already returned to
     * callers keep their contents.
     */
    private static HashMap<String, List<SQLitePragma>> _litePragmas;

    public SQLitePragma(String column, String columnType) {
        set_column(column);
        set_columnType(columnType);
    }

    /**
     * Appends the column to the table's list and creates the list on the table's first mention. A
     * null column still registers the table, with an empty list when it had no earlier columns.
     * _litePragmas must already be assigned by a getter, or containsKey throws
     * NullPointerException.
     */
    private static void add(String tableName, SQLitePragma sqlPragma) {

        // A CopyOnWriteArrayList lets a table's columns be iterated while the list is changed
        // without ConcurrentModificationException.
        List<SQLitePragma> columns = new CopyOnWriteArrayList<>();

        if (_litePragmas.containsKey(tableName))
            columns = _litePragmas.get(tableName);

        if (sqlPragma != null) {
            columns.add(sqlPragma);
        }

        // For a known table this stores the same list again, so its earlier columns are kept.
        _litePragmas.put(tableName, columns);
    }

    public static HashMap<String, List<SQLitePragma>> getMobosList() {

        _litePragmas = new HashMap<>();

        // Repeated table names append in call order; "Head" collects its columns across the whole
        // method, from CreditPolicyStatus down to CustomerDepartmentCode.
        add("Head", new SQLitePragma("CreditPolicyStatus", "int"));

        add("Products", new SQLitePragma("CustomField10", "nvarchar(250)"));
        add("Products", new SQLitePragma("CustomField11", "nvarchar(250)"));
        add("Products", new SQLitePragma("CustomField12", "nvarchar(250)"));
        add("Products", new SQLitePragma("CustomField13", "nvarchar(250)"));

        add("Products", new SQLitePragma("PriceMPC", "float"));
        add("Stock", new SQLitePragma("Note", "nvarchar(250)"));
        add("Users", new SQLitePragma("TaxNumber", "nvarchar(255)"));
        add("Head", new SQLitePragma("DeliveryNoteNumber", "nvarchar(50)"));
        add("Head", new SQLitePragma("CashRegisterHead", "nvarchar(50)"));

        add("HeadFiscalSi", new SQLitePragma("InvoiceJson", "nvarchar(2000)"));
        add("Stock", new SQLitePragma("ErpSIdd", "int"));
        add("Customer", new SQLitePragma("DefaultDeliveryCode", "nvarchar(50)"));
        add("Head", new SQLitePragma("InternalNote", "nvarchar(250)"));
        add("Racun", new SQLitePragma("RacunTypeJson", "nvarchar(2000)"));

        add("Position", new SQLitePragma("OrderPackAmount", "float"));

        add("Head", new SQLitePragma("CustomerOrderNumber", "nvarchar(50)"));

        add("Customer", new SQLitePragma("SaopPriceList", "nvarchar(20)"));
        add("Customer", new SQLitePragma("SaopDiscountGroup", "nvarchar(20)"));
        add("Products", new SQLitePragma("SaopDiscountGroup", "nvarchar(20)"));

        add("SaopArtikliCeneCP", new SQLitePragma("Quantity1", "float"));

        add("SettingsErpDoc", new SQLitePragma("AutoGenerateErpNumber", "bit"));

        add("Position", new SQLitePragma("PriceManuallyModified", "int"));
        add("Products", new SQLitePragma("AdrCategory", "int"));

        add("Head", new SQLitePragma("ContactPersonPayer", "nvarchar(50)"));

        add("Products", new SQLitePragma("AdrCategoryAmountFactor", "decimal(18, 4)"));

        add("DL_SetSubjPriceItem", new SQLitePragma("ignoreCustomerDiscount", "int"));

        add("Customer", new SQLitePragma("Addition", "float"));

        add("CostUnit", new SQLitePragma("ErpCode", "nvarchar(50)"));

        add("ProductPhoto", new SQLitePragma("Guid", "nvarchar(250)"));
        add("Head", new SQLitePragma("SumPriceForPay", "float"));
        add("Head", new SQLitePragma("DT2_Idd", "int"));

        add("Products", new SQLitePragma("LotDateExpiresWarning", "int"));

        add("Products", new SQLitePragma("ComparisonCode", "nvarchar(250)"));

        add("Customer", new SQLitePragma("PrintTemplateKey", "int"));
        add("PrintTemplates", new SQLitePragma("PrintTemplateKey", "int"));

        add("Head", new SQLitePragma("Discount5", "decimal(18, 2)"));

        add("Head", new SQLitePragma("SystemPassword", "int"));

        add("Products", new SQLitePragma("Pack2", "float"));

        add("Head", new SQLitePragma("Email", "nvarchar(500)"));

        add("Customer", new SQLitePragma("OpalPriceList", "nvarchar(20)"));

        add("Head", new SQLitePragma("SystemPasswordReason", "nvarchar(250)"));

        add("Products", new SQLitePragma("MandatoryInputForCounterAndSerial", "bit"));

        add("Position", new SQLitePragma("WorkOrderId", "nvarchar(30)"));

        add("SettingsErpDoc", new SQLitePragma("Id", "int"));

        add("Customer", new SQLitePragma("SalesClerkId", "nvarchar(30)"));

        add("Customer", new SQLitePragma("Department", "smallint"));

        add("Head", new SQLitePragma("CustomerDepartmentCode", "nvarchar(50)"));

        add("ServiceDeviceComponent", new SQLitePragma("DeviceCode", "nvarchar(50)"));
        add("ServiceDeviceComponent", new SQLitePragma("Firm", "int"));
        add("ServiceDeviceComponent", new SQLitePragma("Type", "int"));
        add("ServiceDeviceComponent", new SQLitePragma("CompItemID", "nvarchar(50)"));
        add("ServiceDeviceComponent", new SQLitePragma("ItemNumber", "int"));
        add("ServiceDeviceComponent", new SQLitePragma("ItemUnitOfMeas", "nvarchar(10)"));
        add("ServiceDeviceComponent", new SQLitePragma("ItemTitle", "nvarchar(250)"));
        add("ServiceDeviceComponent", new SQLitePragma("ItemTitle2", "nvarchar(250)"));
        add("ServiceDeviceComponent", new SQLitePragma("SerialNumber", "nvarchar(50)"));
        add("ServiceDeviceComponent", new SQLitePragma("CompQTYWithinComp", "int"));

        // These null entries give each named table a key. Tables with columns above keep them:
        // "Position" keeps OrderPackAmount, PriceManuallyModified and WorkOrderId, while
        // "DL_SetItemPriceForWrh" gets an empty list.
        add("Position", null);
        add("DL_SetItemPriceForWrh", null);
        add("HeadFiscalSi", null);
        add("Head_Object", null);
        add("DeliveryMethod", null);
        add("Racun", null);
        add("SaopCenovnaPodrocja", null);
        add("SaopArtikliCeneCP", null);
        add("SaopArtikliPopustiStranke", null);
        add("CostUnit", null);
        add("CustomerContacts", null);
        add("CustomerContactInfo", null);
        add("OpalArtikliCeneCP", null);
        add("DocumentPhoto", null);
        add("DocSettings", null);
        add("Customer", null);
        add("ServiceDeviceComponent", null);

        return _litePragmas;
    }

    /**
     * Returns a new empty map and also empties the shared field, so maps from earlier calls are no
     * longer what the field holds.
     */
    public static HashMap<String, List<SQLitePragma>> getAssetManagementList() {

        _litePragmas = new HashMap<>();

        return _litePragmas;
    }

    /**
     * Like getAssetManagementList, this returns a new empty map and resets the shared field.
     */
    public static HashMap<String, List<SQLitePragma>> getTicketManagementList() {

        _litePragmas = new HashMap<>();

        return _litePragmas;
    }

    public String get_column() {
        return _column;
    }

    public void set_column(String _column) {
        this._column = _column;
    }

    public String get_columnType() {
        return _columnType;
    }

    public void set_columnType(String _columnType) {
        this._columnType = _columnType;
    }
}
