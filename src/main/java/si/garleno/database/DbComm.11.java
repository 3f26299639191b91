package si.garleno.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Assortment;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Group;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Lookups over the local SQLite tables. Every method except getAllAssortmentGroups catches all
 * exceptions, logs them and returns null, so a null result can mean no match, no database or a
 * failure.
 */
public class DbComm {

    /**
     * Must be set before any method runs, since every method passes it to
     * DatabaseHelper.getInstance.
     */
    Context context;

    /**
     * Returns the first fixed asset (FixedAsset = 1) whose code matches case-insensitively within
     * the document's firm. Returns null when nothing matches, on any database error, or when code
     * or docInfo is null, because the resulting exception is caught.
     */
    public Product getProductByCode(String code, DocInfo docInfo) {
        List<String> conditionsList = new ArrayList<>();
        String whereClause = "";
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            // Single quotes are doubled so the code stays inside the SQL string literal
            conditionsList.add(" (UPPER(Code) = '" + code.toUpperCase().replace("'", "''") + "' AND Firm = " + docInfo.get_firm() + " AND FixedAsset = " + String.valueOf(1) + " ) ");

            // Only one condition is ever added, so the join only wraps it in WHERE. Any further
            // conditions put in the list would be combined with AND.
            if (conditionsList.size() > 0) {
                whereClause = join(conditionsList, " AND ");
                whereClause = " WHERE " + whereClause;
            }

            // Both 'ABC' and 'abc' match the input "abc". Ordering by Code puts 'ABC' first under
            // SQLite's default binary collation (65 < 97), and only that first row is read.
            String query = "SELECT Code, Firm, Type, Price1, Tax, AddParam4, Name_full, Pack, AdrCategory, AdrCategoryAmountFactor, FixedAsset, FixedAssetSerial FROM Products" + whereClause + " ORDER BY Code ASC";
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Product product = new Product();

                // Each column is read only if the query returned it, so removing a column from the
                // SELECT leaves that field at its Product default instead of throwing.
                if (cursor.getColumnIndex("Code") > -1) {
                    product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                }

                if (cursor.getColumnIndex("Firm") > -1) {
                    product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                }

                if (cursor.getColumnIndex("Type") > -1) {
                    product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                }

                if (cursor.getColumnIndex("Name_full") > -1) {
                    product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                }

                // A NULL price becomes 0 before it reaches newBigDecimal. Tax below does the same.
                if (cursor.getColumnIndex("Price1") > -1) {
                    product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                }

                if (cursor.getColumnIndex("AddParam4") > -1) {
                    product.set_addParam4(cursor.getString(cursor.getColumnIndex("AddParam4")));
                }

                if (cursor.getColumnIndex("Tax") > -1) {
                    product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                }

                // A NULL Pack and a NULL AdrCategoryAmountFactor default to 1, unlike price and
                // tax, which default to 0.
                if (cursor.getColumnIndex("Pack") > -1) {
                    product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                }

                if (cursor.getColumnIndex("FixedAsset") > -1) {
                    product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                }

                if (cursor.getColumnIndex("FixedAssetSerial") > -1) {
                    product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                }

                if (cursor.getColumnIndex("AdrCategory") > -1) {
                    product.set_adrCategory(cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                }

                if (cursor.getColumnIndex("AdrCategoryAmountFactor") > -1) {
                    product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));
                }

                return product;
            }

            return null;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductByCode");
            return null;
        } finally {
            // Runs on every return path, including the early return for a null database while
            // cursor is still null.
            closeCursor(cursor);
        }
    }

    /**
     * Looks up tax by the product's full key (Code, Firm, Type). Returns 0 for a NULL Tax, and
     * null when no row matches or on error.
     */
    public BigDecimal getProductTax(Product product) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            String query = "SELECT Tax FROM Products WHERE " +
                    "Code = ? AND " +
                    "Firm = ? AND " +
                    "Type = ? ";


            // LinkedHashMap keeps insertion order, so values() lines up with the ? placeholders:
            // Code, Firm, Type. Keys must stay distinct, because a repeated key would overwrite
            // its value and shift every later argument.
            LinkedHashMap<String, String> hashMapQueryParameters = new LinkedHashMap<String, String>();
            hashMapQueryParameters.put("Code", product.get_code());
            hashMapQueryParameters.put("Firm", String.valueOf(product.get_firm()));
            hashMapQueryParameters.put("Type", String.valueOf(product.get_type()));

            cursor = db.rawQuery(query, hashMapQueryParameters.values().toArray(new String[hashMapQueryParameters.values().size()]));
            // Only the first row is read, since the loop body returns at once.
            while (cursor.moveToNext()) {
                return CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax")));
            }

            return null;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductTax");
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Resolves the default assortment in four steps and returns the first hit. The steps are:
     * document type setting 15026, the customer assortment tied to the ERP document, any customer
     * assortment, and document type setting 15038. Returns null when none match or on error.
     */
    public Assortment getDefaultAssortmentForCustomer(String customerCode, int customerFirm, int customerType, DocInfo docInfo) {
        Cursor cursor = null;
        Cursor cursorVariables = null;
        Cursor cursorVariablesDT2 = null;
        Cursor cursorDocSettings = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            /*** Document type default assortment ***/
            String queryFirm = " SELECT ol.Code, ol.Firm, ol.Type, ol.Name_full" +
                    " FROM DocSettings ds " +
                    " LEFT JOIN ObjectLists ol ON ol.Code = ds.CValue AND ol.Firm = ds.Firm " +
                    " WHERE ds.Type = ? AND ds.DT2_IDD = ? AND ds.Firm = ? AND ds.CValue IS NOT NULL";

            // Argument order must match the placeholders: ds.Type, ds.DT2_IDD, ds.Firm.
            LinkedHashMap<String, String> hashMapQueryParametersVariablesDT2 = new LinkedHashMap<String, String>();
            hashMapQueryParametersVariablesDT2.put("Type", String.valueOf(15026));
            hashMapQueryParametersVariablesDT2.put("DT2_IDD", String.valueOf(docInfo.get_dt2Idd()));
            hashMapQueryParametersVariablesDT2.put("Firm", String.valueOf(customerFirm));

            cursorVariablesDT2 = db.rawQuery(queryFirm, hashMapQueryParametersVariablesDT2.values().toArray(new String[hashMapQueryParametersVariablesDT2.values().size()]));
            // The LEFT JOIN returns a row even when CValue names no ObjectLists entry. The Code
            // check treats such a row as no match and falls through to the customer lookup.
            if (cursorVariablesDT2.moveToFirst() && !cursorVariablesDT2.isNull(cursorVariablesDT2.getColumnIndex("Code"))) {
                Assortment assortmentFirm = new Assortment();
                assortmentFirm.set_code(cursorVariablesDT2.getString(cursorVariablesDT2.getColumnIndex("Code")));
                assortmentFirm.set_firm(cursorVariablesDT2.getInt(cursorVariablesDT2.getColumnIndex("Firm")));
                assortmentFirm.set_type(cursorVariablesDT2.getInt(cursorVariablesDT2.getColumnIndex("Type")));
                assortmentFirm.set_name(cursorVariablesDT2.getString(cursorVariablesDT2.getColumnIndex("Name_full")));

                return assortmentFirm;
            } else {
                /*** Customer assortment for the ERP document ***/
                String queryCustomer = " SELECT ol.Code, ol.Firm, ol.Type, ol.Name_full" +
                    " FROM Subject_Object_Interconnections soi " +
                    " LEFT JOIN ObjectLists ol ON ol.Code = soi.Obj_Code AND ol.Firm = soi.Obj_Firm AND ol.Type = soi.Obj_Type " +
                    " WHERE soi.Sub_Code = ? AND" +
                    " soi.Sub_Firm = ? AND" +
                    " soi.Sub_Type = ? AND" +
                    " soi.Status = ?" +
                    " AND soi.Add_Code = ?" +
                    " AND ol.Type = ?";


                // The ol.Type condition drops interconnections that have no matching ObjectLists
                // row, so the LEFT JOIN acts as an inner join. Add_Code limits the match to the
                // current ERP document; the next step repeats the query without it.
                LinkedHashMap<String, String> hashMapQueryParameters = new LinkedHashMap<String, String>();
                hashMapQueryParameters.put("Sub_Code", customerCode);
                hashMapQueryParameters.put("Sub_Firm", String.valueOf(customerFirm));
                hashMapQueryParameters.put("Sub_Type", String.valueOf(customerType));
                hashMapQueryParameters.put("Status", String.valueOf(1));
                hashMapQueryParameters.put("Add_Code", String.valueOf(docInfo.get_erpDocIdd()));
                hashMapQueryParameters.put("Type", String.valueOf(16003));

                cursor = db.rawQuery(queryCustomer, hashMapQueryParameters.values().toArray(new String[hashMapQueryParameters.values().size()]));
                if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("Code"))) {
                    Assortment assortmentCustomer = new Assortment();
                    assortmentCustomer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    assortmentCustomer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    assortmentCustomer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    assortmentCustomer.set_name(cursor.getString(cursor.getColumnIndex("Name_full")));

                    return assortmentCustomer;
                } else {
                    /*** Customer assortment regardless of the document ***/
                    String queryInterconnections = " SELECT ol.Code, ol.Firm, ol.Type, ol.Name_full" +
                        " FROM Subject_Object_Interconnections soi " +
                        " LEFT JOIN ObjectLists ol ON ol.Code = soi.Obj_Code AND ol.Firm = soi.Obj_Firm AND ol.Type = soi.Obj_Type " +
                        " WHERE soi.Sub_Code = ? AND" +
                        " soi.Sub_Firm = ? AND" +
                        " soi.Sub_Type = ? AND" +
                        " soi.Status = ?" +
                        " AND ol.Type = ?";

                    // This is the previous query without Add_Code, so any active customer
                    // assortment of type 16003 qualifies.
                    LinkedHashMap<String, String> hashMapQueryParametersVariables = new LinkedHashMap<String, String>();
                    hashMapQueryParametersVariables.put("Sub_Code", customerCode);
                    hashMapQueryParametersVariables.put("Sub_Firm", String.valueOf(customerFirm));
                    hashMapQueryParametersVariables.put("Sub_Type", String.valueOf(customerType));
                    hashMapQueryParametersVariables.put("Status", String.valueOf(1));
                    hashMapQueryParametersVariables.put("Type", String.valueOf(16003));

                    cursorVariables = db.rawQuery(queryInterconnections, hashMapQueryParametersVariables.values().toArray(new String[hashMapQueryParametersVariables.values().size()]));
                    if (cursorVariables.moveToFirst() && !cursorVariables.isNull(cursorVariables.getColumnIndex("Code"))) {
                        Assortment assortment = new Assortment();
                        assortment.set_code(cursorVariables.getString(cursorVariables.getColumnIndex("Code")));
                        assortment.set_firm(cursorVariables.getInt(cursorVariables.getColumnIndex("Firm")));
                        assortment.set_type(cursorVariables.getInt(cursorVariables.getColumnIndex("Type")));
                        assortment.set_name(cursorVariables.getString(cursorVariables.getColumnIndex("Name_full")));

                        return assortment;
                    }

                    /*** Document type fallback assortment ***/
                    String queryDocSettings = " SELECT ol.Code, ol.Firm, ol.Type, ol.Name_full" +
                        " FROM DocSettings ds " +
                        " LEFT JOIN ObjectLists ol ON ol.Code = ds.CValue AND ol.Firm = ds.Firm " +
                        " WHERE ds.Type = ? AND ds.DT2_IDD = ? AND ds.Firm = ? ";

                    // Unlike the first DocSettings query, this one has no CValue IS NOT NULL
                    // filter. Rows with a NULL CValue are still skipped by the Code check below.
                    LinkedHashMap<String, String> hashMapQueryParametersDocSettings = new LinkedHashMap<String, String>();
                    hashMapQueryParametersDocSettings.put("Type", String.valueOf(15038));
                    hashMapQueryParametersDocSettings.put("DT2_IDD", String.valueOf(docInfo.get_dt2Idd()));
                    hashMapQueryParametersDocSettings.put("Firm", String.valueOf(customerFirm));

                    cursorDocSettings = db.rawQuery(queryDocSettings, hashMapQueryParametersDocSettings.values().toArray(new String[hashMapQueryParametersDocSettings.values().size()]));
                    if (cursorDocSettings.moveToFirst() && !cursorDocSettings.isNull(cursorDocSettings.getColumnIndex("Code"))) {
                        Assortment assortmentDocSettings = new Assortment();
                        assortmentDocSettings.set_code(cursorDocSettings.getString(cursorDocSettings.getColumnIndex("Code")));
                        assortmentDocSettings.set_firm(cursorDocSettings.getInt(cursorDocSettings.getColumnIndex("Firm")));
                        assortmentDocSettings.set_type(cursorDocSettings.getInt(cursorDocSettings.getColumnIndex("Type")));
                        assortmentDocSettings.set_name(cursorDocSettings.getString(cursorDocSettings.getColumnIndex("Name_full")));

                        return assortmentDocSettings;
                    }
                }
            }

            return null;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDefaultAssortmentForCustomer");
            return null;
        } finally {
            // Closes all four cursors, whichever step returned. Cursors that were never opened are
            // still null here.
            closeCursor(cursor);
            closeCursor(cursorVariables);
            closeCursor(cursorVariablesDT2);
            closeCursor(cursorDocSettings);
        }
    }

    /**
     * Returns the customer's first active assortment of object type 16006, or null when there is
     * none or on error. There is no fallback chain here. The ol.Type condition already excludes
     * rows with no ObjectLists match.
     */
    public Assortment getMandatoryAssortmentForCustomer(String customerCode, int customerFirm, int customerType, DocInfo docInfo) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            String queryCustomer = " SELECT ol.Code, ol.Firm, ol.Type, ol.Name_full" +
                    " FROM Subject_Object_Interconnections soi " +
                    " LEFT JOIN ObjectLists ol ON ol.Code = soi.Obj_Code AND ol.Firm = soi.Obj_Firm AND ol.Type = soi.Obj_Type " +
                    " WHERE soi.Sub_Code = ? AND" +
                    " soi.Sub_Firm = ? AND" +
                    " soi.Sub_Type = ? AND" +
                    " soi.Status = ?" +
                    " AND ol.Type = ?";


            LinkedHashMap<String, String> hashMapQueryParameters = new LinkedHashMap<String, String>();
            hashMapQueryParameters.put("Sub_Code", customerCode);
            hashMapQueryParameters.put("Sub_Firm", String.valueOf(customerFirm));
            hashMapQueryParameters.put("Sub_Type", String.valueOf(customerType));
            hashMapQueryParameters.put("Status", String.valueOf(1));
            hashMapQueryParameters.put("Type", String.valueOf(16006));

            cursor = db.rawQuery(queryCustomer, hashMapQueryParameters.values().toArray(new String[hashMapQueryParameters.values().size()]));
            if (cursor.moveToFirst()) {
                Assortment assortment = new Assortment();
                assortment.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                assortment.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                assortment.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                assortment.set_name(cursor.getString(cursor.getColumnIndex("Name_full")));

                return assortment;
            }

            cursor.close();
            return null;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getMandatoryAssortmentForCustomer");
            return null;
        }
    }

    /**
     * Lists the distinct Categ3 categories of products linked to the assortment. Display names
     * come from Variable rows of type 12206 in the document's firm. Exceptions are not caught and
     * reach the caller; an unavailable database yields an empty list.
     */
    public ArrayList<Group> getAllAssortmentGroups(Assortment assortment, DocInfo docInfo, Customer customer) {
        ArrayList<Group> assortmentList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db == null) {
            return assortmentList;
        }

        // DISTINCT applies to the (Category, CValue) pair, so a category matched by two Variable
        // rows with different CValues appears twice.
        String query = " SELECT DISTINCT p.Categ3 AS Category, v.CValue FROM Object_Interconnections oi " +
                " LEFT JOIN Products p ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type " +
                " LEFT JOIN Variable v ON v.Name = p.Categ3 AND v.Type = ? AND v.Firm = ? " +
                "WHERE oi.Code = ? ORDER BY v.CValue ASC";

        // Order matches the placeholders: v.Type, v.Firm, then oi.Code.
        LinkedHashMap<String, String> hashMapQueryParameters = new LinkedHashMap<String, String>();
        hashMapQueryParameters.put("VariableType", String.valueOf(12206));
        hashMapQueryParameters.put("Firm", String.valueOf(docInfo.get_firm()));
        hashMapQueryParameters.put("AssortmentCode", assortment.get_code());

        Cursor cursor = db.rawQuery(query, hashMapQueryParameters.values().toArray(new String[hashMapQueryParameters.values().size()]));
        // Rows with a NULL category, which come from links to no matching product, are skipped. A
        // category without a Variable row is kept with a null name, and SQLite sorts it first
        // under ORDER BY ASC.
        while (cursor.moveToNext()) {
            Group group = new Group();
            group.set_group(cursor.getString(cursor.getColumnIndex("Category")));
            group.set_groupName(cursor.getString(cursor.getColumnIndex("CValue")));
            if (group.get_group() != null) {
                assortmentList.add(group);
            }
        }
        cursor.close();

        return assortmentList;
    }

}
