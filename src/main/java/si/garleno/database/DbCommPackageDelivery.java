/*
 * Keeps the delivery-note numbers attached to a document head in the HeadDeliveryNumber table,
 * keyed by the head's Head, Firm and DocType, and creates a fresh head for a new delivery number.
 * The readers return the numbers newest first or return their count, the insert refuses duplicates
 * for the same head, and the delete removes one number or all of them. Each method opens the
 * shared database through DbComm.DatabaseHelper.getInstance(context), binds its values as ?
 * arguments in LinkedHashMap insertion order, and closes its cursor in finally. The readers log
 * errors and swallow them, while insert and delete log them and rethrow.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbCommPackageDelivery {

    /**
     * Used to reach the DbComm.DatabaseHelper singleton.
     */
    Context context;
    /**
     * Supplies document numbering and head insertion to cloneHeadForNewDeliveryNumber.
     */
    DbComm dbComm;

    public DbCommPackageDelivery(Context ctx, DbComm databaseHelper) {
        context = ctx;
        dbComm = databaseHelper;
    }

    /**
     * Closes the cursor only when it exists and is still open, so finally blocks may pass a cursor
     * that was never assigned.
     */
    void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Puts the delimiter between items and never after the last one; for ["A", "B", "C"] and ", "
     * it gives "A, B, C", and an empty list gives an empty string.
     */
    private String join(List<String> r, String delimiter) {

        StringBuilder sb = new StringBuilder();

        for (Iterator<String> iter = r.iterator(); iter.hasNext(); ) {
            sb.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            sb.append(delimiter);
        }

        return sb.toString();
    }

    /**
     * Returns the head's delivery-note numbers ordered by DtCreated, newest first. The list is
     * empty when no row matches, and the method returns null when the database is unavailable or
     * the query throws; in that case the error is only logged.
     */
    public ArrayList<String> getPackageDeliveryNumbers(Head head) {

        Cursor cursor = null;
        ArrayList<String> deliveryNoteNumbers = null;

        try {

            deliveryNoteNumbers = new ArrayList<>();
            SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (mDb != null) {

                String sqlQuery = " SELECT DeliveryNoteNumber FROM HeadDeliveryNumber "
                        + " WHERE Head = ? AND Firm = ? AND DocType = ? ORDER BY DtCreated DESC";

                // The map's insertion order must match the order of the ? placeholders, because
                // only its values are passed as arguments.
                LinkedHashMap<String, String> whereArgs = new LinkedHashMap<>();
                whereArgs.put("Head", head.get_head());
                whereArgs.put("Firm", String.valueOf(head.get_firm()));
                whereArgs.put("DocType", String.valueOf(head.get_docType()));

                cursor = mDb.rawQuery(sqlQuery, whereArgs.values().toArray(new String[whereArgs.values().size()]));

                while (cursor.moveToNext()) {
                    deliveryNoteNumbers.add(cursor.getString(cursor.getColumnIndex("DeliveryNoteNumber")));
                }

                return deliveryNoteNumbers;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPickingOrderSerialsExpectedAmounts");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Adds the number to the head only when that exact head and number pair is not already stored.
     * Returns true after inserting, and false for a duplicate or when no database is available;
     * any failure is rethrown as a new Exception that carries only the message.
     */
    public boolean insertPackageDeliveryNumber(Head head, String deliveryNumber) throws Exception {

        Cursor c = null;
        SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        boolean insert = false;

        if (mDb != null) {

            try {

                String selectQuery = "SELECT COUNT(DeliveryNoteNumber) As Count FROM HeadDeliveryNumber WHERE DocType = ? AND Firm = ? AND Head = ? AND DeliveryNoteNumber = ?";

                // Values go in the same order as the placeholders: DocType, Firm, Head,
                // DeliveryNoteNumber.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("DocType", String.valueOf(head.get_docType()));
                params.put("Firm", String.valueOf(head.get_firm()));
                params.put("Head", head.get_head());
                params.put("DeliveryNoteNumber", deliveryNumber);

                String[] sqlArguments = params.values().toArray(new String[params.values().size()]);
                c = mDb.rawQuery(selectQuery, sqlArguments);

                // If the count row cannot be read, insert stays false and nothing is written.
                if (c.moveToFirst()) {

                    int count = c.getInt(c.getColumnIndex("Count"));
                    insert = count == 0;
                }

                if (insert) {

                    ContentValues values = new ContentValues();

                    values.put("Head", head.get_head());
                    values.put("Firm", String.valueOf(head.get_firm()));
                    values.put("DocType", String.valueOf(head.get_docType()));
                    values.put("DeliveryNoteNumber", deliveryNumber);
                    // The fixed yyyy-MM-dd HH:mm:ss pattern in Locale.US makes the stored text
                    // sort in time order, which the ORDER BY DtCreated DESC in
                    // getPackageDeliveryNumbers depends on.
                    values.put("DtCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    mDb.insert("HeadDeliveryNumber", null, values);

                    return true;
                }

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "DbCommPackageDelivery -> insertPackageDeliveryNumber");
                throw new Exception(e.getMessage());
            } finally {
                closeCursor(c);
            }
        }

        return false;
    }

    /**
     * When deleteAllPackages is true, the deliveryNumber argument is ignored and every number of
     * that head is removed. Returns true whether or not any row matched and false only when the
     * database is unavailable; failures are rethrown as a new Exception.
     */
    public boolean deletePackageDeliveryNumber(Head head, String deliveryNumber, boolean deleteAllPackages) throws Exception {

        SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

        if (mDb != null) {

            try {

                LinkedHashMap<String, String> params = new LinkedHashMap<>();

                StringBuilder sqlQuery = new StringBuilder();

                // With deleteAllPackages false, the clause becomes "DeliveryNoteNumber = ? AND
                // Head = ? AND Firm = ? AND DocType = ? " with four arguments; with true, the
                // first condition and its argument are left out, leaving three.
                if(!deleteAllPackages) {
                    sqlQuery.append("DeliveryNoteNumber = ? AND ");
                    params.put("DeliveryNoteNumber", deliveryNumber);
                }

                sqlQuery.append("Head = ? AND ");
                params.put("Head", head.get_head());

                sqlQuery.append("Firm = ? AND ");
                params.put("Firm", String.valueOf(head.get_firm()));

                sqlQuery.append("DocType = ? ");
                params.put("DocType", String.valueOf(head.get_docType()));

                String[] sqlArguments = params.values().toArray(new String[params.values().size()]);

                mDb.delete("HeadDeliveryNumber", sqlQuery.toString(), sqlArguments);

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "DbCommPackageDelivery -> deletePackageDeliveryNumber");
                throw new Exception(e.getMessage());
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds and inserts a new active head with the given head's customer, warehouse, notes and
     * dates, new numbers from docinfo, and the given delivery number. It then copies the old
     * head's picture and signature rows in BData to the new head. Returns the new head, or null
     * when the insert fails, the database is unavailable or the copy throws.
     */
    public Head cloneHeadForNewDeliveryNumber(Head head, DocInfo docinfo, String deliveryNumber) {

        Head newHead = new Head();

        newHead.set_nextId(dbComm.getNextDocNumber(docinfo));
        newHead.set_nextErpId(dbComm.getNextErpDocNumber(docinfo));
        // getNewHead receives newHead.get_nextId(), so set_nextId must run first.
        newHead.set_head(dbComm.getNewHead(docinfo, newHead.get_nextId()));
        newHead.set_erpDocIdd(docinfo.get_erpDocIdd());
        newHead.set_docType(docinfo.get_docType());
        newHead.set_firm(docinfo.get_firm());
        newHead.set_userIdx(docinfo.get_userIdx());
        newHead.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
        newHead.set_customer(head.get_customer());
        newHead.set_sourceWarehouseCode(head.get_sourceWarehouseCode());
        newHead.set_sourceWarehouseType(head.get_sourceWarehouseType());
        newHead.set_sourceWarehouseName(head.get_sourceWarehouseName());
        newHead.set_notes(head.get_notes());
        newHead.set_dTCreation(head.get_dTCreation());
        newHead.set_dTAdd1(head.get_dTAdd1());
        newHead.set_deliveryNoteNumber(deliveryNumber);
        newHead.set_dt2_idd(docinfo.get_dt2Idd());

        // The BData copy runs only after insertNewHead reports success.
        if (dbComm.insertNewHead(docinfo, newHead)) {

            Cursor cursor = null;
            SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (mDb != null) {

                try {

                    // Next free index, one above the current maximum; on an empty table MAX is
                    // NULL and COALESCE turns the result into 0.
                    String sqlQuery = " SELECT COALESCE(MAX(BDataIdx) + 1, 0) FROM BData ";
                    cursor = mDb.rawQuery(sqlQuery, null);
                    cursor.moveToFirst();
                    int bDataIdx = cursor.getInt(0);

                    // Copies the binary data of the old head (data types 26002 and 26000) to the new head
                    sqlQuery = " INSERT INTO BData (BinaryData, BDataIdx, Code, Firm, Type, Sub_Code, Sub_Firm, Sub_Type, SIdd, Head, Hea_Firm, DocType, Data_Type) "
                            + " SELECT BinaryData, ?, Code, Firm, Type, Sub_Code, Sub_Firm, Sub_Type, SIdd, ?, Hea_Firm, DocType, Data_Type FROM BData "
                            + " WHERE Head = ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ? ";

                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("BDataIdx", String.valueOf(bDataIdx));
                    // "Head_1" is a separate key because both the new and the old head are bound.
                    // A repeated "Head" key would overwrite the earlier value and leave one
                    // placeholder without an argument. Its place right after BDataIdx matches the
                    // second ? in the SELECT list.
                    params.put("Head" + "_1", newHead.get_head());
                    params.put("Head", head.get_head());
                    params.put("Hea_Firm", String.valueOf(head.get_firm()));
                    params.put("DocType", String.valueOf(head.get_docType()));
                    params.put("Data_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.BDATA_PICTURE));

                    mDb.execSQL(sqlQuery, params.values().toArray(new String[params.values().size()]));

                    params = new LinkedHashMap<>();
                    // Signatures get the index after the pictures' index: with a maximum of 41,
                    // pictures are copied with 42 and signatures with 43, and on an empty table
                    // with 0 and 1. Every row copied by one statement gets that statement's single
                    // index.
                    bDataIdx = bDataIdx + 1;
                    params.put("BDataIdx", String.valueOf(bDataIdx));
                    params.put("Head" + "_1", newHead.get_head());
                    params.put("Head", head.get_head());
                    params.put("Hea_Firm", String.valueOf(head.get_firm()));
                    params.put("DocType", String.valueOf(head.get_docType()));
                    params.put("Data_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.BDATA_SIGNATURE));

                    mDb.execSQL(sqlQuery, params.values().toArray(new String[params.values().size()]));

                    return newHead;

                } catch (Exception e) {

                } finally {
                    closeCursor(cursor);
                }
            }
        }

        return null;
    }

    /**
     * Counts the head's delivery-note numbers; returns 0 when none match, when the database is
     * unavailable or when the query throws.
     */
    public int getPackageDeliveryCount(Head head) {

        Cursor cursor = null;
        int count = 0;

        try {

            SQLiteDatabase mDb = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (mDb != null) {

                String sqlQuery = " SELECT COUNT(DeliveryNoteNumber) FROM HeadDeliveryNumber "
                        + " WHERE Head = ? AND Firm = ? AND DocType = ?";

                LinkedHashMap<String, String> whereArgs = new LinkedHashMap<>();
                whereArgs.put("Head", head.get_head());
                whereArgs.put("Firm", String.valueOf(head.get_firm()));
                whereArgs.put("DocType", String.valueOf(head.get_docType()));

                cursor = mDb.rawQuery(sqlQuery, whereArgs.values().toArray(new String[whereArgs.values().size()]));

                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }

                return count;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPickingOrderSerialsExpectedAmounts");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }
}
