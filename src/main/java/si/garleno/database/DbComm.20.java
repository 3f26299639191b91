package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.domain.Head;
import si.garleno.domain.LastSaleInfo;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {

    /**
     * Every method gets its database through DatabaseHelper.getInstance with this context.
     */
    Context context;

    /**
     * Returns every non-empty order slot for this customer and product from the linked history
     * document types. Returns null when no linked types are configured or on any error, and an
     * empty list when nothing matches.
     */
    public ArrayList<LastSaleInfo> getLastSaleInformationForCustomer(
            Head document, Position docPosition) {

        ArrayList<LastSaleInfo> retArrayList;
        String query;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("db object is null");
            retArrayList = new ArrayList<>();

            // null means the settings lookup failed and is reported as an error. An empty string
            // means no linked types are set for this document type, and the method returns null
            // without logging an error.
            String linkedDocTypes = getLinkedHistoryDocTypes(document, db);
            if (linkedDocTypes == null || linkedDocTypes.length() <= 0) {
                if (linkedDocTypes == null)
                    throw new Exception("Cannot get linked DocTypes for History");
                else {
                    Log.i("getLastSInfoFrCust", "Linked DocTypes not set for this type of document" +
                            String.valueOf(document.get_docType()));
                    return null;
                }
            }

            // Each view row carries up to five order slots, Order1..Order5 with Date1..Date5. A
            // NULL slot is turned into -1 so that it can be told apart from a real amount and
            // skipped below.
            query = " SELECT  COALESCE(Order1,-1) AS Order1, Date1,  COALESCE(Order2,-1) AS Order2, Date2, "
                    + " COALESCE(Order3,-1) AS Order3, Date3,  COALESCE(Order4,-1) AS Order4, Date4, "
                    + " COALESCE(Order5,-1) AS Order5, Date5,  SourceDocType, DocumentTitle "
                    + " FROM DocLocalHistoryViewAtl  JOIN Types T ON DocLocalHistoryViewAtl.SourceDocType = T.Type "
                    + " WHERE CompanyCode = ? AND ProductCode = ? AND SourceDocType IN (" + linkedDocTypes + ")";
            cursor = db.rawQuery(query,
                    new String[]{document.get_customer().get_code(),
                            String.valueOf(docPosition.get_product().get_code())});
            if (cursor.moveToFirst()) {
                do {
                    LastSaleInfo lastSaleInfo = new LastSaleInfo();
                    lastSaleInfo.set_saleAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex("Order1"))));
                    // BigDecimal.equals also compares scale, so only an exact "-1" text from
                    // COALESCE counts as an empty slot; for example "-1.0" would be kept as a
                    // sale.
                    if (!lastSaleInfo.get_saleAmount().equals(new BigDecimal(-1))) {

                        // A date that does not match yyyy-MM-dd HH:mm:ss throws a ParseException,
                        // and then the whole method returns null, not just this entry.
                        lastSaleInfo.set_saleDate(cursor.getString(cursor.getColumnIndex("Date1")) == null ?
                                null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .parse(cursor.getString(cursor.getColumnIndex("Date1"))));
                        // SourceDocType and DocumentTitle belong to the row, so all slots taken
                        // from one row share them. NULL becomes -1 and "/".
                        lastSaleInfo.set_docType(cursor.isNull(cursor.getColumnIndex("SourceDocType")) ?
                                -1 : cursor.getInt(cursor.getColumnIndex("SourceDocType")));
                        lastSaleInfo.set_docTypeTitle(cursor.isNull(cursor.getColumnIndex("DocumentTitle")) ?
                                "/" : cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                        retArrayList.add(lastSaleInfo);
                    }
                    lastSaleInfo = new LastSaleInfo();
                    lastSaleInfo.set_saleAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex("Order2"))));
                    if (!lastSaleInfo.get_saleAmount().equals(new BigDecimal(-1))) {

                        lastSaleInfo.set_saleDate(cursor.getString(cursor.getColumnIndex("Date2")) == null ?
                                null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .parse(cursor.getString(cursor.getColumnIndex("Date2"))));
                        lastSaleInfo.set_docType(cursor.isNull(cursor.getColumnIndex("SourceDocType")) ?
                                -1 : cursor.getInt(cursor.getColumnIndex("SourceDocType")));
                        lastSaleInfo.set_docTypeTitle(cursor.isNull(cursor.getColumnIndex("DocumentTitle")) ?
                                "/" : cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                        retArrayList.add(lastSaleInfo);
                    }
                    lastSaleInfo = new LastSaleInfo();
                    lastSaleInfo.set_saleAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex("Order3"))));
                    if (!lastSaleInfo.get_saleAmount().equals(new BigDecimal(-1))) {

                        lastSaleInfo.set_saleDate(cursor.getString(cursor.getColumnIndex("Date3")) == null ?
                                null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .parse(cursor.getString(cursor.getColumnIndex("Date3"))));
                        lastSaleInfo.set_docType(cursor.isNull(cursor.getColumnIndex("SourceDocType")) ?
                                -1 : cursor.getInt(cursor.getColumnIndex("SourceDocType")));
                        lastSaleInfo.set_docTypeTitle(cursor.isNull(cursor.getColumnIndex("DocumentTitle")) ?
                                "/" : cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                        retArrayList.add(lastSaleInfo);
                    }
                    lastSaleInfo = new LastSaleInfo();
                    lastSaleInfo.set_saleAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex("Order4"))));
                    if (!lastSaleInfo.get_saleAmount().equals(new BigDecimal(-1))) {

                        lastSaleInfo.set_saleDate(cursor.getString(cursor.getColumnIndex("Date4")) == null ?
                                null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .parse(cursor.getString(cursor.getColumnIndex("Date4"))));
                        lastSaleInfo.set_docType(cursor.isNull(cursor.getColumnIndex("SourceDocType")) ?
                                -1 : cursor.getInt(cursor.getColumnIndex("SourceDocType")));
                        lastSaleInfo.set_docTypeTitle(cursor.isNull(cursor.getColumnIndex("DocumentTitle")) ?
                                "/" : cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                        retArrayList.add(lastSaleInfo);
                    }
                    lastSaleInfo = new LastSaleInfo();
                    lastSaleInfo.set_saleAmount(new BigDecimal(cursor.getString(cursor.getColumnIndex("Order5"))));
                    if (!lastSaleInfo.get_saleAmount().equals(new BigDecimal(-1))) {

                        lastSaleInfo.set_saleDate(cursor.getString(cursor.getColumnIndex("Date5")) == null ?
                                null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .parse(cursor.getString(cursor.getColumnIndex("Date5"))));
                        lastSaleInfo.set_docType(cursor.isNull(cursor.getColumnIndex("SourceDocType")) ?
                                -1 : cursor.getInt(cursor.getColumnIndex("SourceDocType")));
                        lastSaleInfo.set_docTypeTitle(cursor.isNull(cursor.getColumnIndex("DocumentTitle")) ?
                                "/" : cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                        retArrayList.add(lastSaleInfo);
                    }
                } while (cursor.moveToNext());
            }

            // Setting the cursor to null after closing it keeps the finally block from closing it
            // a second time.
            cursor.close();
            cursor = null;
            // Sorted by the natural ordering of LastSaleInfo, with slots from all rows mixed
            // together.
            Collections.sort(retArrayList);

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLastSaleInformationF");
            retArrayList = null;
        } finally {
            //noinspection ConstantConditions
            closeCursor(cursor);
        }

        return retArrayList;

    }

    /**
     * Joins the CValue of every matching Settings row into a comma list. For example, rows "1" and
     * "3" give "1,3," and then "1,3" after the trailing comma is trimmed. Returns "" when there
     * are no rows and null on error.
     */
    private String getLinkedHistoryDocTypes(Head document, SQLiteDatabase db) {

        String query;
        Cursor cursor = null;
        StringBuffer retLinkedDocTypes;

        try {

            query = " SELECT CValue FROM Settings WHERE Sett_Type = ? AND Doc_Type = ?";

            LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();

            whereArgsMap.clear();

            whereArgsMap.put("Sett_Type", String.valueOf(10140));
            // Only the insertion order of this map matters: its values are bound to the ?
            // placeholders in that order, so the keys need not match the column names.
            whereArgsMap.put("DocType", String.valueOf(document.get_docType()));

            // travers through LinkedHashMap and add values to String[]
            String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
            cursor = db.rawQuery(query, whereArgs);

            retLinkedDocTypes = new StringBuffer();
            if (cursor.moveToFirst()) {
                do {
                    retLinkedDocTypes.append(cursor.getString(cursor.getColumnIndex("CValue")));
                    retLinkedDocTypes.append(",");
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
            return CommonFunctions.trimEnd(retLinkedDocTypes.toString(), ",");

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLinkedHistoryDocTypes");
            return null;
        } finally {
            //noinspection ConstantConditions
            closeCursor(cursor);
        }

    }

    /**
     * Only the first matching row is read. NULL is treated as 0, and only a value of exactly 1
     * enables messaging.
     */
    public boolean isGoogleCloudMessagingEnabled() {

        Cursor cursor = null;
        String query;
        try {

            // If the Settings table is missing, messaging is reported as disabled instead of
            // letting the query fail.
            if (!existsInDatabase("Settings", null))
                return false;

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {
                query = " SELECT COALESCE(IValue,0) IValue FROM Settings WHERE Sett_Type = ?";

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();

                whereArgsMap.clear();

                whereArgsMap.put("Sett_Type", String.valueOf(10141));

                // travers through LinkedHashMap and add values to String[]
                String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("IValue")) == 1;
                }
                return false;
            } else return false;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "isGooCloudMessEnabled");
            return false;
        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Sums only rows with Status 1. Failure, a missing database and no stock all return ZERO, so
     * the caller cannot tell them apart.
     */
    public BigDecimal getSumStockForProductOnWarehouse(Product product, Warehouse warehouse) {

        SQLiteDatabase db;

        String query;
        Cursor cursor = null;

        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                query = "SELECT SUM(ObjectAmount1) SumAmount "
                        + "FROM Stock WHERE ObjectCode = ? AND ObjectFirm = ? AND ObjectType = ? "
                        + " AND LocCode = ? AND LocFirm = ? AND LocType = ? AND Status = ?";

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
                whereArgsMap.put("ObjectCode", product.get_code());
                whereArgsMap.put("ObjectFirm", String.valueOf(product.get_firm()));
                whereArgsMap.put("ObjectType", String.valueOf(product.get_type()));
                whereArgsMap.put("LocCode", warehouse.get_code());
                whereArgsMap.put("LocFirm", String.valueOf(warehouse.get_firm()));
                whereArgsMap.put("LocType", String.valueOf(warehouse.get_type()));
                whereArgsMap.put("Status", String.valueOf(1));

                // travers through LinkedHashMap and add values to String[]
                String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                if (cursor.moveToFirst()) {
                    // SUM over zero rows still returns one row holding NULL, so this check, not
                    // moveToFirst, is what handles "no stock".
                    if (!cursor.isNull(cursor.getColumnIndex("SumAmount")))
                        return CommonFunctions.newBigDecimal(
                                cursor.getString(cursor.getColumnIndex("SumAmount")));
                    else return BigDecimal.ZERO;
                } else return BigDecimal.ZERO;

            } else {
                return BigDecimal.ZERO;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSumStockForProductOn");
            return BigDecimal.ZERO;
        } finally {

            //noinspection ConstantConditions
            closeCursor(cursor);

        }

    }

    /**
     * Returns null, never an empty list, when there are no serial rows, when product or warehouse
     * is null, or on error. Otherwise it returns one Lot per row with a non-NULL serial.
     */
    public ArrayList<Lot> getStockSerialDataForProductOnWarehouse(Product product, Warehouse warehouse) {

        SQLiteDatabase db;

        String query;
        ArrayList<Lot> lotNumbersList = null;
        Lot lotData;
        Cursor cursor = null;

        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                if (product != null && warehouse != null) {
                    query = "SELECT ObjectSerial, ObjectAmount1 "
                            + "FROM Stock WHERE ObjectCode = ? AND ObjectFirm = ? AND ObjectType = ? "
                            + " AND LocCode = ? AND LocFirm = ? AND LocType = ? AND Status = ?";

                    LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
                    whereArgsMap.put("ObjectCode", product.get_code());
                    whereArgsMap.put("ObjectFirm", String.valueOf(product.get_firm()));
                    whereArgsMap.put("ObjectType", String.valueOf(product.get_type()));
                    whereArgsMap.put("LocCode", warehouse.get_code());
                    whereArgsMap.put("LocFirm", String.valueOf(warehouse.get_firm()));
                    whereArgsMap.put("LocType", String.valueOf(warehouse.get_type()));
                    whereArgsMap.put("Status", String.valueOf(1));

                    // travers through LinkedHashMap and add values to String[]
                    String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                    cursor = db.rawQuery(query, whereArgs);

                    // moveToNext on a fresh cursor moves to the first row, so no moveToFirst is
                    // needed here.
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(cursor.getColumnIndex("ObjectSerial"))) {
                            if (lotNumbersList == null) lotNumbersList = new ArrayList<>();
                            lotData = new Lot();
                            lotData.set_lot(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                            // A serial row with a NULL amount is kept with a stock of ZERO.
                            lotData.set_stock(cursor.isNull(cursor.getColumnIndex("ObjectAmount1")) ? BigDecimal.ZERO
                                    : CommonFunctions.newBigDecimal(
                                        cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                            lotNumbersList.add(lotData);
                        }
                    }
                }
            } else {
                lotNumbersList = null;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getStockForProductOnWa");
            lotNumbersList = null;
        } finally {
            closeCursor(cursor);
        }

        return lotNumbersList;

    }

    /**
     * Result codes: the configured IValue; -1 when Settings is missing, no row matches, or the
     * value is NULL; -2 on any error, including a null database.
     */
    public int getCompanyID(int firmID) {

        int companyID;
        Cursor cursor = null;

        try {

            if (!existsInDatabase("Settings", null))
                return -1;

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();

                // The put order must follow the placeholders in the selection, Firm first and then
                // Sett_Type.
                whereArgsMap.put("Firm", String.valueOf(firmID));
                whereArgsMap.put("Sett_type", "202");

                // travers through LinkedHashMap and add values to String[]
                String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);
                cursor = db.query("Settings", new String[]{"IValue"},
                        "Firm = ? AND Sett_Type = ?", whereArgs, null, null, null);

                // If several rows match, only the first one is used.
                if (cursor.moveToFirst()) {
                    if (!cursor.isNull(cursor.getColumnIndex("IValue")))
                        companyID = cursor.getInt(cursor.getColumnIndex("IValue"));
                    else companyID = -1;
                } else companyID = -1;

            } else throw new Exception("db object is null");

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCompanyID");
            companyID = -2;
        } finally {
            closeCursor(cursor);
        }

        return companyID;
    }

}
