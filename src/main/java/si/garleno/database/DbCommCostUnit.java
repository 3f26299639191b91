/*
 * Reads and writes rows of the CostUnit table in the app's SQLite database, plus one flag from the
 * Variable table, through the shared helper returned by
 * DbComm.DatabaseHelper.getInstance(context). Query methods build a WHERE clause from a list of
 * text fragments joined with " AND ", and a LinkedHashMap of bound values whose insertion order
 * must match the order of the "?" placeholders. Errors are logged through
 * CommonFunctions.crashlyticsLog and turned into a default return value (false, null, an empty
 * list or an empty string) rather than rethrown. Every cursor is closed in a finally block through
 * closeCursor.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.CostUnit;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;

public class DbCommCostUnit {


    Context context;
    DbComm dbComm;

    public DbCommCostUnit(Context _context, DbComm _dbComm) {
        this.context = _context;
        this.dbComm = _dbComm;
    }

    /**
     * Null-safe and skips cursors that are already closed, so finally blocks can call it even when
     * rawQuery threw before a cursor was assigned.
     */
    void closeCursor(Cursor cursor){
        if(cursor != null && !cursor.isClosed())
            cursor.close();
    }

    // ****************************** cost unit methods BEGIN ******************************

    public boolean prefillCostUnitWithCustomerCode(int firm){
        // Stays false unless a matching row exists with a non-null IValue equal to 1. A missing
        // row, a NULL value or any exception all yield false.
        boolean result = false;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                return false;
            }

            String sSelectQuery = " SELECT IValue FROM Variable WHERE Firm = ? AND Type = ? AND Name = ? ";

            // The LinkedHashMap keeps insertion order, so the values come out as Firm, Type, Name,
            // matching the three placeholders in that order.
            LinkedHashMap<String, String> whereClauseParams = new LinkedHashMap<>();
            whereClauseParams.put("Firm", String.valueOf(firm));
            whereClauseParams.put("Type", String.valueOf(201));
            whereClauseParams.put("Name", String.valueOf("PREFILL_COST_UNIT_WITH_CUSTOMER_CODE"));

            String[] selectionArgs = whereClauseParams.values().toArray(new String[whereClauseParams.values().size()]);

            cursor = db.rawQuery(sSelectQuery, selectionArgs);
            if (cursor.moveToFirst()) {

                if (!cursor.isNull(0)) {

                    // For example, IValue 1 gives true, while 0 or 2 gives false.
                    result = (cursor.getInt(0) == 1);
                }
            }

        }
        catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "prefillCostUnitWithCustomerCode");
        }
        finally{
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns at most 500 cost units sorted by Code ascending, filtered by status, optional search
     * text and firm. If an exception occurs midway, the rows read so far are still returned.
     */
    public LinkedList<CostUnit> getCostUnit(MyFilter myFilter){

        LinkedList<CostUnit> costUnitList = new LinkedList<>();
        Cursor cursor = null;
        CostUnit costUnit;
        int maxRecords = 500;

        String sFilterClause = "";
        List<String> whereClauseFields = new ArrayList<>();
        LinkedHashMap<String, String> whereClauseParams = new LinkedHashMap<>();

        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return costUnitList;
            }

            // skip cost units with status 9 or higher
            whereClauseFields.add(" Status < ? ");
            // Status is put first because its fragment is first in whereClauseFields, keeping
            // bound values aligned with placeholders.
            whereClauseParams.put("Status",String.valueOf(9));

            if(myFilter != null) {

                // The same text is bound three times under three distinct keys; reusing one key
                // would overwrite the map entry and leave two placeholders without values. For
                // example, search text "ab" binds "%ab%", matching any row whose Code, Name or
                // ErpCode contains "ab".
                if(myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()){
                    whereClauseFields.add(" (Code like ? OR Name like ? OR ErpCode like ?) ");
                    whereClauseParams.put("Code", "%" + myFilter.get_searchText() + "%");
                    whereClauseParams.put("Name", "%" + myFilter.get_searchText() + "%");
                    whereClauseParams.put("ErpCode", "%" + myFilter.get_searchText() + "%");
                }

                // The firm condition is added only when a filter is given, so a null filter lists
                // cost units of every firm.
                whereClauseFields.add(" Firm = ? ");
                whereClauseParams.put("Firm", String.valueOf(myFilter.get_firm()));
            }
            // The Status fragment is always present, so the WHERE clause is always built.
            if(whereClauseFields.size() > 0) {

                sFilterClause = DbComm.join(whereClauseFields, " AND ");
                sFilterClause = " WHERE " + sFilterClause;
            }

            String[] selectionArgs = null;
            if(whereClauseParams.size() > 0) {
                selectionArgs = whereClauseParams.values().toArray(new String[whereClauseParams.values().size()]);
            }

            String selectQuery = "SELECT Code, Name, Firm, DateStart, DateEnd, ErpCode, IsNew FROM " + "CostUnit";
            selectQuery += sFilterClause;

            selectQuery += " ORDER BY " + "Code" + " ASC ";
            selectQuery += " LIMIT " + maxRecords + " ";

            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {

                do {

                    costUnit = new CostUnit();

                    // getColumnIndex returns -1 for a column not in the result set; the guard
                    // skips the setter instead of reading a bad index.
                    if (cursor.getColumnIndex("Code") > -1) {
                        costUnit.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    }
                    if (cursor.getColumnIndex("Firm") > -1) {
                        costUnit.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    }
                    if (cursor.getColumnIndex("Name") > -1) {
                        costUnit.set_name(cursor.getString(cursor.getColumnIndex("Name")));
                    }

                    Date dateStart = null;
                    // The text must match "yyyy-MM-dd HH:mm:ss". A value in another format makes
                    // parse throw ParseException. That exception is caught by the outer catch,
                    // which ends the loop early with the rows added before it.
                    String stringDateStart = cursor.getString(cursor.getColumnIndex("DateStart"));
                    if(stringDateStart != null){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        dateStart = (sdf.parse(cursor.getString(cursor.getColumnIndex("DateStart"))));
                    }
                    // A NULL column leaves dateStart null, so the setter always receives either a
                    // parsed date or null.
                    costUnit.set_dateStart(dateStart);

                    Date dateEnd = null;
                    String stringDateEnd = cursor.getString(cursor.getColumnIndex("DateEnd"));
                    if(stringDateEnd != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        dateEnd = (sdf.parse(cursor.getString(cursor.getColumnIndex("DateEnd"))));
                    }
                    costUnit.set_dateEnd(dateEnd);

                    if (cursor.getColumnIndex("ErpCode") > -1) {
                        costUnit.set_erpCode(cursor.getString(cursor.getColumnIndex("ErpCode")));
                    }
                    if (cursor.getColumnIndex("IsNew") > -1) {
                        costUnit.set_isNew(cursor.getInt(cursor.getColumnIndex("IsNew")));
                    }
                    if (cursor.getColumnIndex("Status") > -1) {
                        costUnit.set_status(cursor.getInt(cursor.getColumnIndex("Status")));
                    }

                    // add to costUnitList
                    costUnitList.add(costUnit);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCostUnit");
        }
        finally{
            closeCursor(cursor);
        }

        return costUnitList;
    }

    /**
     * Serves as an existence check: it returns the stored Code when a row with this code and firm
     * exists, otherwise null, including after any exception.
     */
    public String getCostUnitByCode(String code, int firm){
        String result = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                // Throwing here routes the failure through the catch block, which logs it and
                // returns null.
                throw(new Exception("db is null"));
            }

            List<String> whereClauseFields = new LinkedList<>();
            LinkedHashMap<String, String> whereClauseParams = new LinkedHashMap<>();
            String sFilterClause = "";
            String[] selectionArgs = null;

            // code
            whereClauseFields.add( "Code = ? ");
            whereClauseParams.put("Code", code);

            // firm
            whereClauseFields.add( "Firm = ? ");
            whereClauseParams.put("Firm", String.valueOf(firm));

            // Both fragments are always added, so this branch always runs.
            if (whereClauseFields.size() > 0) {
                sFilterClause = " WHERE " + DbComm.join(whereClauseFields, " AND ");
            }
            if (whereClauseParams.size() > 0) {
                selectionArgs = whereClauseParams.values().toArray(new String[whereClauseParams.values().size()]);
            }

            String selectQuery = "SELECT " + "Code" + " FROM " + "CostUnit";
            selectQuery += sFilterClause;

            cursor = db.rawQuery(selectQuery, selectionArgs);
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(cursor.getColumnIndex("Code"))) {

                    result = cursor.getString(cursor.getColumnIndex("Code"));
                }
            }

        }
        catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "getCostUnitByCode");
        }
        finally{
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns true only when the insert succeeded and the transaction was committed; any failure
     * is logged and returns false.
     */
    public boolean insertCostUnit(CostUnit costUnit){

        boolean result = false;
        ContentValues initialValues;
        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw(new Exception("db is null"));
            }

            // setTransactionSuccessful is called only after a valid row id. insertOrThrow throws
            // on failure instead of returning -1, so in that case the inner finally ends the
            // transaction without committing it, and the outer catch logs the error and returns
            // false.
            db.beginTransaction();
            try {

                initialValues = new ContentValues();
                initialValues.put("Code", costUnit.get_code());
                initialValues.put("Firm", costUnit.get_firm());
                initialValues.put("Name", costUnit.get_name());
                // DateEnd and ErpCode are left out of the ContentValues when null, so the insert
                // does not supply those columns.
                if(costUnit.get_dateEnd() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    initialValues.put("DateEnd", sdf.format(costUnit.get_dateEnd()));
                }
                if(costUnit.get_erpCode() != null) {
                    initialValues.put("ErpCode", costUnit.get_erpCode());
                }
                initialValues.put("IsNew", costUnit.get_isNew());
                initialValues.put("Status", costUnit.get_status());

                long rowId = db.insertOrThrow("CostUnit", null, initialValues);

                if (rowId != -1) {
                    db.setTransactionSuccessful();
                    result = true;
                }
            }
            finally {
                // The inTransaction check ensures endTransaction runs only while a transaction is
                // open, pairing it with the beginTransaction above.
                if (db.inTransaction()) db.endTransaction();
            }

        }
        catch(Exception e){
            CommonFunctions.crashlyticsLog(e, "insertCostUnit");
        }
        return result;
    }

    /**
     * method for getting next available cost unit code (limited to firm)
     */
    public String getNextCostUnitCode(String sPartnerCode, int firm, Integer terminalIdx){
        // Counts existing rows of the firm whose Code starts with sPartnerCode and adds one. It
        // then joins the partner code, the terminal index and that number with underscores. For
        // example, partner "P1", terminal 3 and four matching rows give "P1_3_5". With no partner
        // code and a null terminal index, it gives just "5".
        Cursor cursor = null;
        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                // An empty string is also returned after an exception or when no count row comes
                // back, so callers must treat "" as "no code".
                return "";
            }

            LinkedHashMap<String, String> whereClauseParams = new LinkedHashMap<>();
            String[] selectionArgs = null;

            String sFilterClause = "";
            List<String> whereClauseFields = new ArrayList<>();

            // firm
            whereClauseFields.add(" Firm = ? ");
            whereClauseParams.put("Firm", String.valueOf(firm));

            // code
            if(sPartnerCode != null && !sPartnerCode.isEmpty()) {
                whereClauseFields.add(" Code like ? ");
                // The trailing "%" makes this a prefix match, so the count includes every code
                // beginning with the partner code.
                whereClauseParams.put("Code", sPartnerCode + "%");
            }

            if(whereClauseFields.size() > 0) {

                sFilterClause = DbComm.join(whereClauseFields, " AND ");
                sFilterClause = " WHERE " + sFilterClause;
            }
            if(whereClauseParams.size() > 0) {
                selectionArgs = whereClauseParams.values().toArray(new String[whereClauseParams.values().size()]);
            }
            String sSelectQuery = " SELECT COUNT(*) FROM " + "CostUnit" + " " + sFilterClause;

            // result
            cursor = db.rawQuery(sSelectQuery, selectionArgs);
            if (cursor.moveToFirst()) {

                // COUNT(*) is 0 for a firm with no matching rows, so numbering starts at 1.
                int iCount = (cursor.getInt(0) + 1);
                String result = "";
                if(sPartnerCode != null && !sPartnerCode.isEmpty()) {
                    if(!result.isEmpty()){
                        result += "_";
                    }
                    result += sPartnerCode;
                }
                if(terminalIdx != null){
                    if(!result.isEmpty()){
                        result += "_";
                    }
                    result += String.valueOf(terminalIdx);
                }
                // A separator goes before the number only when a partner code or terminal index
                // precedes it.
                if(!result.isEmpty()){
                    result += "_";
                }

                result += String.valueOf(iCount);
                return result;
            }

        }
        catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "getNextCostUnitCode");
        }
        finally{
            closeCursor(cursor);
        }
        return "";
    }

    // ****************************** cost unit methods END ******************************


}
