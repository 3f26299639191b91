/*
 * Reads and updates service-document data in the shared database: the service counter stored on
 * one position, the row in Head_Object linked to a head, and that object's product. Each method
 * keys on the head's Head, Firm and DocType and opens the database through
 * DbComm.DatabaseHelper.getInstance(context). Errors are logged and kept from the caller, so a
 * failed read shows up as null and a failed update shows up as nothing at all.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Head_Object;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Database reads and writes of service documents: positions, and the object linked to the head.
 * The constants name columns of the Products table and the key columns of Head.
 */
public class DbCommService {

    /**
     * Table and column names spliced into SQL text; getHeadObjectProductInfo builds its select
     * list and join from Code, Firm, Type, Name_full, FixedAsset and FixedAssetSerial.
     */
    public static final String T_PRODUCTS = "Products";
    public static final String C_PRODUCTS_CODE = "Code";
    public static final String C_PRODUCTS_FIRM = "Firm";
    public static final String C_PRODUCTS_TYPE = "Type";
    public static final String C_PRODUCTS_NAMEFULL = "Name_full";
    public static final String C_PRODUCTS_STATUS = "Status";
    public static final String C_PRODUCTS_CATEG1 = "Categ1";
    public static final String C_PRODUCTS_CATEG2 = "Categ2";
    public static final String C_PRODUCTS_CATEG3 = "Categ3";
    public static final String C_PRODUCTS_CATEG4 = "Categ4";
    public static final String C_PRODUCTS_CATEG5 = "Categ5";
    public static final String C_PRODUCTS_DISCOUNT = "Discount";
    public static final String C_PRODUCTS_PRICE1 = "Price1";
    public static final String C_PRODUCTS_PRICE2 = "Price2";
    public static final String C_PRODUCTS_PRICE3 = "Price3";
    public static final String C_PRODUCTS_PRICE_MPC = "PriceMPC";
    public static final String C_PRODUCTS_TAX = "Tax";
    public static final String C_PRODUCTS_PACK = "Pack";
    public static final String C_PRODUCTS_UNIT1 = "Unit1";
    public static final String C_PRODUCTS_UNIT2 = "Unit2";
    public static final String C_PRODUCTS_BOOKKEEPING_TYPE = "BookkeepingType";
    public static final String C_PRODUCTS_FIXED_ASSET = "FixedAsset";
    public static final String C_PRODUCTS_FIXED_ASSET_SERIAL = "FixedAssetSerial";
    public static final String C_PRODUCTS_ADD_PARAM_1 = "AddParam1";
    public static final String C_PRODUCTS_ADD_PARAM_4 = "AddParam4";

    /**
     * Names of the key columns of Head.
     */
    public static final String C_HEAD_HEAD = "Head";
    public static final String C_HEAD_FIRM = "Firm";
    public static final String C_HEAD_DOCTYPE = "DocType";

    /**
     * Used to reach the DbComm.DatabaseHelper singleton.
     */
    Context context;

    public DbCommService(Context ctx) {
        // Save contexts locally
        context = ctx;
    }

    /**
     * Null-safe close, so it can be called from finally before the cursor was assigned.
     */
    void closeCursor(Cursor c) {

        // Cursor Null handeling
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Writes the position's ServiceCounterAfter to the Position row that matches the position
     * number and the head key. Exactly one row must change. Any other count raises an exception
     * that is caught and logged at once, so callers get no sign of the failure.
     */
    public void updateServiceCounter(Position position, Head head) {

        SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (mDb != null) {

            try {

                ContentValues values = new ContentValues();
                values.put("ServiceCounterAfter", position.get_serviceCounterAfter());

                // sqlWhere and params grow in step, so the nth condition pairs with the nth
                // argument once DbComm.join links the conditions with AND.
                List<String> sqlWhere = new LinkedList<>();
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                sqlWhere.add("Position" + " = ? ");
                params.put("Position", String.valueOf(position.get_position()));

                sqlWhere.add("Head" + " = ? ");
                params.put("Head", head.get_head());

                sqlWhere.add("Firm" + " = ? ");
                params.put("Firm", String.valueOf(head.get_firm()));

                sqlWhere.add("DocType" + " = ? ");
                params.put("DocType", String.valueOf(head.get_docType()));

                String whereClause = DbComm.join(sqlWhere, " AND ");
                String[] sqlArguments = params.values().toArray(new String[params.values().size()]);

                int count = mDb.update("Position", values, whereClause, sqlArguments);
                if (count != 1)
                    throw new Exception("Position counter update failed! Number query results should be 1. Actual update results:" + count);

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateServiceCounter");
            }
        }
    }

    /**
     * The object (device or fixed asset) linked to the head in Head_Object, or null when the head
     * has none or on any error (only logged).
     */
    public Head_Object getHeadObjectForHead(Head head) {
        Cursor c = null;
        try {
            // Only reads, so the readable database is enough.
            SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            c = mDb.rawQuery("SELECT * FROM Head_Object WHERE Head = ? AND Head_Firm = ? AND Head_DocType = ?",
                    new String[]{head.get_head(), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())});
            // Only the first matching row is used. CommonFunctions maps the cursor's columns to
            // Head_Object methods and fills a new Head_Object from that row.
            if (c.moveToFirst()) {
                HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Head_Object.class);
                return (Head_Object) CommonFunctions.getClassFromCursor(c, Head_Object.class, classMethodsMap);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadObjectForHead");
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /**
     * The product of the object linked to the head (its fixed-asset code and serial), looked up in
     * the document's firm; null when there is none or on any error (only logged).
     */
    public Product getHeadObjectProductInfo(DocInfo docInfo, Head head) {
        Cursor c = null;
        try {
            SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            // Products are matched to the object's Object_Code and Object_Type by Code and Type.
            // Products.Firm is filtered with docInfo's firm, while Head_Object is filtered with
            // the head's firm.
            String query = "SELECT p." + C_PRODUCTS_CODE + ", p." + C_PRODUCTS_FIRM + ", p." + C_PRODUCTS_TYPE + ", p." + C_PRODUCTS_NAMEFULL
                    + ", p." + C_PRODUCTS_FIXED_ASSET + ", p." + C_PRODUCTS_FIXED_ASSET_SERIAL
                    + " FROM Head_Object o JOIN " + T_PRODUCTS + " p ON p." + C_PRODUCTS_CODE + " = o.Object_Code AND p." + C_PRODUCTS_TYPE + " = o.Object_Type"
                    + " WHERE o.Head = ? AND o.Head_Firm = ? AND o.Head_DocType = ? AND p." + C_PRODUCTS_FIRM + " = ?";
            c = mDb.rawQuery(query, new String[]{head.get_head(), String.valueOf(head.get_firm()), String.valueOf(head.get_docType()), String.valueOf(docInfo.get_firm())});
            // Columns are read by position, so the indexes must follow the SELECT list: 0 Code, 1
            // Firm, 2 Type, 3 Name_full, 4 FixedAsset, 5 FixedAssetSerial. Only the first row is
            // used.
            if (c.moveToFirst()) {
                Product product = new Product();
                product.set_code(c.getString(0));
                product.set_firm(c.getInt(1));
                product.set_type(c.getInt(2));
                product.set_name_full(c.getString(3));
                // A NULL FixedAsset is stored on the product as 0.
                product.set_fixedAsset(c.isNull(4) ? 0 : c.getInt(4));
                product.set_fixedAssetSerial(c.getString(5));
                return product;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadObjectProductInfo");
        } finally {
            closeCursor(c);
        }
        return null;
    }
}
