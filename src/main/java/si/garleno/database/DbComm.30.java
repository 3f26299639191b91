package si.garleno.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import java.io.File;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Database access for document pictures, the current year variable, ERP document settings and
 * unsent document lists. Every method uses the shared DatabaseHelper instance. Most methods log
 * exceptions and report failure as false, -1 or null instead of throwing.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "BooleanMethodIsAlwaysInverted"})
public class DbComm {

    // The existence check in getAllUnsentHeadsHumanReadable builds its file path from this name.
    public static String DATABASE_NAME = "mobos.db";

    // Passed to every DatabaseHelper.getInstance call.
    Context context;

    /* BDATA image insertion */
    public int insertPictureWithoutDeletingOldOnes(final byte[] pictureImage, Head head, Position position, String code) {

        int retVal;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // This stays -1 unless a non-empty image reaches the insert.
            retVal = -1;
            if (db != null) {
                ContentValues values = new ContentValues();

                int length = pictureImage.length;

                if (length > 0) {
                    values.put("BinaryData", pictureImage);
                    values.put("Head", head.get_head());
                    values.put("Hea_Firm", head.get_firm());
                    values.put("DocType", head.get_docType());
                    values.put("BDataIdx", getNextBDataIdx());

                    // The product columns are written only when the position has a product code.
                    // Otherwise they stay NULL, which is what the IS NULL branches in the lookup
                    // and delete methods match.
                    if (position != null && position.get_product() != null && position.get_product().get_code() != null) {
                        values.put("Code", position.get_product().get_code());
                        values.put("Firm", position.get_product().get_firm());
                        values.put("Type", position.get_product().get_type());
                    }
                    retVal = getNextBDataIdx();
                    values.put("Data_Type", 26002);

                    long id;
                    if ((id = db.insert("BDATA", null, values)) == -1)
                        throw new Exception(MessageFormat.format("Error inserting Signature. Result of insert id = '{0}'", id));
                }
            }
        } catch (Exception exception) {
            CommonFunctions.crashlyticsLog(exception, "insertPicture");
            retVal = -1;
        }
        return retVal;
    }

    // Stores a whole-document photo. Returns true only after a successful insert, and false for an
    // empty image or any failure.
    public boolean insertDocumentPicture(final byte[] pictureImage, Head head) {

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                int length = pictureImage.length;

                if (length > 0) {
                    values.put("Head", head.get_head());
                    values.put("Firm", head.get_firm());
                    values.put("DocType", head.get_docType());
                    values.put("BinaryData", pictureImage);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();

                    values.put("DTCreation", simpleDateFormat.format(date));
                    values.put("UserIdx", head.get_userIdx());

                    long id;
                    if ((id = db.insert("DocumentPhoto", null, values)) == -1) {
                        throw new Exception(MessageFormat.format("Error inserting Signature. Result of insert id = '{0}'", id));
                    }
                    return true;
                }
            }
        } catch (Exception exception) {
            CommonFunctions.crashlyticsLog(exception, "insertDocumentPicture");
        }
        return false;
    }

    // True when at least one picture row exists for the head and the position's product. The
    // product-less case matches rows whose product columns are NULL.
    public boolean checkIfPictureExists(Head head, Position position) {

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                String sqlQuery = " SELECT * FROM BData WHERE Head = ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?";
                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();
                whereArgsMap.put("Head", head.get_head());
                whereArgsMap.put("Hea_Firm", String.valueOf(head.get_firm()));
                whereArgsMap.put("DocType", String.valueOf(head.get_docType()));
                whereArgsMap.put("Data_Type", String.valueOf(26002));

                if (position.get_product() != null && position.get_product().get_code() != null) {
                    whereArgsMap.put("Code", String.valueOf(position.get_product().get_code()));
                    whereArgsMap.put("Firm", String.valueOf(position.get_product().get_firm()));
                    whereArgsMap.put("Type", String.valueOf(position.get_product().get_type()));

                    sqlQuery += " AND Code = ? AND Firm = ? AND Type = ?";
                } else
                    sqlQuery += " AND Code IS NULL AND Firm IS NULL AND Type IS NULL";

                // The map keys only fix the order. The values array follows LinkedHashMap
                // insertion order, which must match the "?" order in the SQL. With a product there
                // are seven values: Head, Hea_Firm, DocType, Data_Type, Code, Firm, Type.
                Cursor cursor = db.rawQuery(sqlQuery, whereArgsMap.values().toArray(new String[whereArgsMap.size()]));
                return cursor.moveToNext();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertPicture");
        }
        return false;
    }

    // Removes every picture of the head and product. True means no exception occurred, even when
    // no rows matched.
    public boolean deleteAllPictures(Head head, Position position) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                String whereClause;

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();

                // The trailing space is required because the appended condition starts with "AND"
                // and has no leading space.
                whereClause = "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ? ";
                whereArgsMap.put("Head", String.valueOf(head.get_head()));
                whereArgsMap.put("Hea_Firm", String.valueOf(head.get_firm()));
                whereArgsMap.put("DocType", String.valueOf(head.get_docType()));
                whereArgsMap.put("Data_Type", String.valueOf(26002));

                if (position != null && position.get_product() != null && position.get_product().get_code() != null) {
                    whereArgsMap.put("Code", String.valueOf(position.get_product().get_code()));
                    whereArgsMap.put("Firm", String.valueOf(position.get_product().get_firm()));
                    whereArgsMap.put("Type", String.valueOf(position.get_product().get_type()));

                    whereClause += "AND Code = ? AND Firm = ? AND Type = ?";
                } else
                    whereClause += "AND Code IS NULL AND Firm IS NULL  AND Type IS NULL";

                db.delete("BDATA", whereClause, whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]));
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteAllPictures");
        }
        return false;
    }

    // Removes one picture by BDataIdx. True only when at least one row was deleted.
    public boolean deletePicture(Head head, Position position, Integer bDataIddx) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                String whereClause;

                LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<String, String>();

                whereClause = "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ? AND BDataIdx = ? ";
                whereArgsMap.put("Head", String.valueOf(head.get_head()));
                whereArgsMap.put("Hea_Firm", String.valueOf(head.get_firm()));
                whereArgsMap.put("DocType", String.valueOf(head.get_docType()));
                whereArgsMap.put("Data_Type", String.valueOf(26002));
                whereArgsMap.put("BDataIdx", String.valueOf(bDataIddx));

                if (position != null && position.get_product() != null && position.get_product().get_code() != null) {
                    whereArgsMap.put("Code", String.valueOf(position.get_product().get_code()));
                    whereArgsMap.put("Firm", String.valueOf(position.get_product().get_firm()));
                    whereArgsMap.put("Type", String.valueOf(position.get_product().get_type()));

                    whereClause += "AND Code = ? AND Firm = ? AND Type = ?";
                } else
                    whereClause += "AND Code IS NULL AND Firm IS NULL  AND Type IS NULL";

                return db.delete("BDATA", whereClause, whereArgsMap.values().toArray(new String[whereArgsMap.values().size()])) > 0;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deletePicture");
        }
        return false;
    }

    //region Current year
    public Pair<Integer, Integer> getCurrentYear() {

        Cursor cursor = null;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null && existsInDatabase("Variable", null)) {

                String sqlQuery = " SELECT IValue, CValue FROM Variable";
                String whereClause = "Firm = ? AND Type = ? ";
                String[] whereArgs = {String.valueOf(-1), String.valueOf(1)};
                sqlQuery = sqlQuery.concat(" WHERE ").concat(whereClause);

                cursor = db.rawQuery(sqlQuery, whereArgs);

                if (cursor.moveToFirst()) {

                    int iValueColumnIndex = cursor.getColumnIndex("IValue");
                    int cValueColumnIndex = cursor.getColumnIndex("CValue");

                    Integer iValue;
                    String cValue;

                    // Both columns must be present, and CValue must be digits only, before
                    // parsing. Anything else falls through to the fallback.
                    if (!cursor.isNull(iValueColumnIndex) && !cursor.isNull(cValueColumnIndex)) {
                        iValue = cursor.getInt(iValueColumnIndex);
                        cValue = cursor.getString(cValueColumnIndex);
                        if (TextUtils.isDigitsOnly(cValue)) {
                            return Pair.create(iValue, Integer.parseInt(cValue));
                        }
                    }
                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCurrentYear");
        } finally {
            closeCursor(cursor);
        }
        // This is the fallback when the row is missing, incomplete, non-numeric or unreadable. The
        // first element is 0 and the year is taken from the device calendar.
        return Pair.create(0, Calendar.getInstance().get(Calendar.YEAR));
    }

    // Stores the year under Firm -1 and Type 1, first creating the Types entry if needed. Returns
    // false when either table is missing or an exception occurs.
    public boolean setCurrentYear(Integer cvalue) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null && existsInDatabase("Variable", null) && existsInDatabase("Types", null)) {

                String typeName = "CURRENT_YEAR";
                String sqlQuery;
                String whereClause;
                LinkedHashMap<String, String> whereArgsMap;

                // INSERT ... SELECT ... WHERE NOT EXISTS adds the type 1 row only once. Repeated
                // calls leave Types unchanged.
                sqlQuery = " INSERT INTO Types (GroupIdx, Type, DocumentTitle, DocumentIdent, Status) ";
                sqlQuery += " SELECT ?, ?, ?, ?, ? ";
                sqlQuery += " WHERE NOT EXISTS (SELECT 1 FROM Types WHERE Type = ?) ";

                whereArgsMap = new LinkedHashMap<String, String>();
                whereArgsMap.put("GroupIdx", String.valueOf(1));
                // Each placeholder value needs its own map key. The Type value appears twice, so
                // it is stored under "Type1" and "Type2". A second put under one key would replace
                // the first and leave five values for six placeholders.
                whereArgsMap.put("Type1", String.valueOf(1));
                whereArgsMap.put("DocumentTitle", typeName);
                whereArgsMap.put("DocumentIdent", typeName);
                whereArgsMap.put("Status", String.valueOf(1));
                whereArgsMap.put("Type2", String.valueOf(1));

                db.execSQL(sqlQuery, whereArgsMap.values().toArray(new String[whereArgsMap.size()]));

                boolean currentYearExists = false;

                sqlQuery = " SELECT * FROM Variable WHERE Firm = ? AND Type = ? ";

                whereArgsMap.clear();
                whereArgsMap.put("Firm", String.valueOf(-1));
                whereArgsMap.put("Type", String.valueOf(1));

                cursor = db.rawQuery(sqlQuery, whereArgsMap.values().toArray(new String[whereArgsMap.size()]));
                if (cursor.moveToFirst())
                    currentYearExists = true;

                // An update changes only CValue, so IValue and Status keep their stored values.
                if (currentYearExists) {
                    ContentValues values = new ContentValues();
                    values.put("CValue", cvalue);

                    whereClause = " Firm = ? AND Type = ? ";

                    whereArgsMap.clear();
                    whereArgsMap.put("Firm", String.valueOf(-1));
                    whereArgsMap.put("Type", String.valueOf(1));

                    db.update("Variable", values, whereClause, whereArgsMap.values().toArray(new String[whereArgsMap.size()]));
                } else {
                    ContentValues values = new ContentValues();
                    values.put("Firm", -1);
                    values.put("Type", 1);
                    values.put("Name", typeName);
                    // A new row starts with IValue 1, which getCurrentYear returns as the first
                    // element.
                    values.put("IValue", 1);
                    values.put("CValue", cvalue);
                    values.put("Status", 1);

                    @SuppressWarnings("SpellCheckingInspection")
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date date = Calendar.getInstance().getTime();
                    values.put("VarDateTime", dateFormat.format(date));

                    db.insert("Variable", null, values);
                }
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "setCurrentYear");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }
    //endregion Current year

    //region ERP last doc No
    public boolean resetErpLastDocNumbers() {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            if (db != null && existsInDatabase("SettingsErpDoc", null)) {

                ContentValues values = new ContentValues();
                values.put("LastUsedDocumentNumber", 0);

                // A null where clause resets every row, for all firms and documents.
                db.update("SettingsErpDoc", values, null, null);

                return true;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "resetErpLastDocNumbers");
        }

        return false;
    }
    //endregion ERP last doc No

    //region Auto generate ERP No for mDoc
    public boolean getAutoGenerateErpNumber(int firm, String erpDocIdd) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null) {
                String sqlQuery =
                        " SELECT AutoGenerateErpNumber"
                                + " FROM SettingsErpDoc "
                                + " WHERE Firm = ? AND ErpDocIdd = ? AND AutoGenerateErpNumber = ? ";

                cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(firm), erpDocIdd, String.valueOf(1)});
                return cursor.moveToFirst();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getAutoGenerateErpNumber");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }
    //endregion Auto generate ERP No for mDoc

    public boolean updatePrintCounter(Activity activity, Head lastHead) {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db != null) {
            String sqlTable; // table name
            String sqlWhereCondition; // condition for update
            String[] whereArgs;

            sqlTable = "Head";
            sqlWhereCondition = "Head = ? AND Firm = ? AND DocType = ?";
            whereArgs = new String[]{String.valueOf(lastHead.get_head()), String.valueOf(lastHead.get_firm()), String.valueOf(lastHead.get_docType())};

            ContentValues values = new ContentValues();

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateTimeOfLastPrint = dateFormatter.format(new Date());
            values.put("DTLastPrint", dateTimeOfLastPrint);

            // The new count comes from the Head object, not the stored row: a value of 4 is
            // written as 5. intValue keeps only the low 32 bits of larger values. lastHead itself
            // is not changed, so its holder still sees the old count.
            int count = lastHead.get_mWrite1().add(BigInteger.ONE).intValue();
            values.put("MWrite1", count);

            int rowsUpdated = db.update(sqlTable, values, sqlWhereCondition, whereArgs);
            // False when no Head row matches the head number, firm and doc type.
            return rowsUpdated > 0;
        }

        return false;
    }

    public boolean isLatestHeadByErpdocidd(Head head, DocInfo docInfo) {
        return true;
    }

    //region Unsent documents
    public List<String> getAllUnsentHeadsHumanReadable(List<Integer> docTypesList, Activity activity) {
        Cursor cursor = null;
        List<String> allUnsentHeads = new LinkedList<String>();

        try {
            String filepath = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/databases/" + DATABASE_NAME;
            File dbFile = new File(filepath);
            // A missing database file is only logged and yields an empty list.
            if (dbFile.exists()) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                if (db != null) {
                    String sqlQuery;

                    sqlQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='Head'";
                    // The Head table is checked first. Without it, a database lacking that table
                    // would make the main query throw, and the caller would get null instead of an
                    // empty list.
                    cursor = db.rawQuery(sqlQuery, new String[]{});

                    if (cursor.moveToFirst()) {
                        // select all unsent heads
                        sqlQuery = " SELECT (Types.DocumentIdent || \": \" || Head.Head || \" Status:\" || Head.Status) as Head";
                        sqlQuery += " FROM Head Head ";
                        sqlQuery += " LEFT JOIN Types Types ON Head.DocType = Types.Type ";
                        sqlQuery += " WHERE ";
                        sqlQuery += " (Head.Status IS NULL OR Head.Status = ? OR Head.Status = ?) "; // NOT SENT or RETURNED
                        String docIifs = "";
                        if(docTypesList!=null){
                            StringBuffer docTypesListStringBuffer = new StringBuffer();
                            for (int i =0; i < docTypesList.size();i++){
                                docTypesListStringBuffer.append(String.valueOf(docTypesList.get(i)));
                                docTypesListStringBuffer.append(",");
                            }
                            // Each id gets a trailing comma and the last one is stripped, so [3,
                            // 7] becomes "3,7". A null or empty list leaves the string empty and
                            // adds no IN filter.
                            docIifs = docTypesListStringBuffer.toString().replaceAll(",$", "");
                        }
                        sqlQuery += docIifs.equals("")? "": " AND Head.DocType IN (" + docIifs + ")";
                        sqlQuery += " ORDER BY Head.Type, Head.DTCreation ASC ";

                        cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(1), String.valueOf(2)});

                        if (cursor.moveToFirst()) {
                            do {
                                allUnsentHeads.add(cursor.getString(cursor.getColumnIndex("Head")));
                            } while (cursor.moveToNext());
                        }
                    }

                } else
                    throw new Exception("Instanca baze SQLite je NULL v funkciji getAllUnsentHeads");
            } else
                Log.i("Ni baze", "OK");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getAllUnsentHeads");
            // Null means the lookup failed. An empty list means no matching heads or no database
            // file.
            allUnsentHeads = null;
        } finally {
            closeCursor(cursor);
        }
        return allUnsentHeads;
    }

    // Same listing as above, but for a chosen database and labelled from the ERP document
    // settings.
    public List<String> getAllUnsentHeadsHumanReadable_v2(List<Integer> docTypesList, Activity activity, String database) {
        Cursor cursor = null;
        List<String> allUnsentHeads = new LinkedList<String>();

        try {
            String selectedDatabase;
            // An explicit database name wins. Otherwise the "selected_database" preference is
            // used, with "mobos.db" when it is unset or empty. This literal does not follow
            // DATABASE_NAME.
            if(database!=null){
                selectedDatabase = database;
            }else {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                selectedDatabase = sharedPref.getString("selected_database", "");
                if (selectedDatabase == null || selectedDatabase.isEmpty()) {
                    selectedDatabase = "mobos.db"; // Nastavimo privzeto ime baze
                }
                // Zdaj imate selectedDatabase, ki vsebuje izbrano ime baze podatkov.
            }

            String filepath = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/databases/" + selectedDatabase;
            File dbFile = new File(filepath);
            if (dbFile.exists()) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance_v2(context, selectedDatabase);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                if (db != null) {
                    String sqlQuery;
                    sqlQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='Head'";
                    cursor = db.rawQuery(sqlQuery, new String[]{});

                    if (cursor != null && cursor.moveToFirst()) {
                        // select all unsent heads
                        sqlQuery = " SELECT DocSettings.CValue, SettingsErpDoc.DocName, Head.Head, Head.Status, DocSettings.Type";
                        sqlQuery += " FROM Head Head ";
                        sqlQuery += " LEFT JOIN Types Types ON Head.DocType = Types.Type ";
                        sqlQuery += " LEFT JOIN DocSettings ";
                        sqlQuery += " ON Head.DT2_Idd = DocSettings.DT2_Idd ";
                        sqlQuery += " LEFT JOIN SettingsErpDoc ";
                        sqlQuery += " ON DocSettings.CValue = SettingsErpDoc.ErpDocIdd ";
                        sqlQuery += " WHERE ";
                        sqlQuery += " (Head.Status IS NULL OR Head.Status = ? OR Head.Status = ?)"; // NOT SENT or RETURNED
                        // Only heads whose DocSettings row has one of these two types are listed.
                        sqlQuery += " AND (DocSettings.Type = 10101 OR  DocSettings.Type = 15105) ";
                        sqlQuery += " AND DocSettings.CValue NOT NULL AND DocSettings.CValue != '' ";
                        String docIifs = "";
                        if (docTypesList != null) {
                            StringBuffer docTypesListStringBuffer = new StringBuffer();
                            for (int i = 0; i < docTypesList.size(); i++) {
                                docTypesListStringBuffer.append(String.valueOf(docTypesList.get(i)));
                                docTypesListStringBuffer.append(",");
                            }
                            docIifs = docTypesListStringBuffer.toString().replaceAll(",$", "");
                        }
                        sqlQuery += docIifs.equals("") ? "" : " AND Head.DocType IN (" + docIifs + ")";
                        // Grouping by Head.Head gives one entry per head number, even when several
                        // DocSettings rows match or heads of different firms or doc types share
                        // the number. SQLite picks which row supplies the other columns.
                        sqlQuery += " GROUP BY Head.Head";
                        sqlQuery += " ORDER BY Head.Type, Head.DTCreation ASC ";

                        cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(1), String.valueOf(2)});

                        if (cursor.moveToFirst()) {
                            do {
                                String cValue = cursor.getString(cursor.getColumnIndex("CValue"));
                                String docName = cursor.getString(cursor.getColumnIndex("DocName"));
                                String head = cursor.getString(cursor.getColumnIndex("Head"));
                                int status = cursor.getInt(cursor.getColumnIndex("Status"));
                                int type = cursor.getInt(cursor.getColumnIndex("Type"));

                                // The WHERE clause already drops null and empty CValue, so in
                                // practice the label depends on the type. Type 10101 shows the ERP
                                // document name, and any other type shows CValue.
                                if (cValue == null || cValue.equals("") || type == 10101) {
                                    allUnsentHeads.add(docName + ": " + head + " Status: " + status);
                                } else {
                                    allUnsentHeads.add(cValue + ": " + head + " Status: " + status);
                                }
                            } while (cursor.moveToNext());
                        }
                    }

                } else
                    throw new Exception("Instanca baze SQLite je NULL v funkciji getAllUnsentHeads");
            } else
                Log.i("Ni baze", "OK");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getAllUnsentHeads");
            allUnsentHeads = null;
        } finally {
            closeCursor(cursor);
        }
        return allUnsentHeads;
    }
    //endregion Unsent documents

}
