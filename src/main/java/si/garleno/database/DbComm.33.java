package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import si.garleno.domain.Assortment;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Group;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Data access for documents, positions and related tables. Every public method gets its database
 * from DatabaseHelper with this context, catches all exceptions, logs them through
 * CommonFunctions.crashlyticsLog and returns a fallback value instead of throwing.
 */
public class DbComm {
    Context context;

    /**
     * Counts position rows for the head, firm and doc type. Returns 0 when there is no row and -1
     * on failure.
     */
    public Integer getPositionsCountForHead(Head head) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getPositionsCountForHead - db object is null");

            String selectQuery =
                    " SELECT Count(Position) FROM  Position " +
                            " WHERE  Head = ? AND Firm = ? AND DocType = ? ";

            cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(head.get_head()), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())});

            if (cursor.moveToFirst())
                return cursor.getInt(0);
            else
                return 0;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPositionsCountForHea");
            return -1;
        }
        finally {
            closeCursor(cursor);
        }

    }

    /**
     * Sums Amount1 rather than counting rows, and reads the sum as an int. Returns -1 on failure.
     */
    public Integer getPositionsCountForInventoryHead(Head head) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getPositionsCountForInventoryHead - db object is null");

            String selectQuery =
                    " SELECT SUM(Amount1) FROM  Position " +
                            " WHERE  Head = ? AND Firm = ? AND DocType = ? ";

            cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(head.get_head()), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())});

            if (cursor.moveToFirst())
                return cursor.getInt(0);
            else
                return 0;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPositionsCountForInventoryHead");
            return -1;
        }
        finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the next position number for the head, aligned to the position step. Returns -1 when
     * no database is available or the query fails.
     */
    public Integer getNextPositionID(Head head, DocInfo docInfo, SQLiteDatabase db, Integer... overridePositionStep) {
        int PositionStep = 1;
        Integer result;
        Cursor cursor = null;
        try
        {
            if (db == null)
                db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) return -1;
            // An override is used only when exactly one non-null value is passed. Otherwise the
            // step comes from document setting 15085.
            if (overridePositionStep != null && overridePositionStep.length == 1 && overridePositionStep[0] != null)
                PositionStep = overridePositionStep[0];
            else
                PositionStep = getDocSetting(15085, docInfo).getIValue();

            // A step below 1 is raised to 1, so the modulo and division below never divide by
            // zero.
            if (PositionStep < 1) PositionStep = 1;

            // With no positions for the head, MAX is NULL and COALESCE makes the result equal to
            // the step. For example, a step of 10 gives 10.
            cursor = db.rawQuery("SELECT COALESCE(MAX(Position), 0) + " + PositionStep +
                            " FROM Position WHERE " +
                            "Head = ? AND " +
                            "DocType = " + String.valueOf(head.get_docType()) + " AND " +
                            "Firm = " + String.valueOf(head.get_firm()), new String[]{String.valueOf(head.get_head())});

            if (cursor.moveToFirst()) {
                Integer newNextPosition = cursor.getInt(0);
                // Round the next position down to a multiple of the position step
                if ((newNextPosition % PositionStep) != 0) {
                    newNextPosition = newNextPosition / PositionStep;
                    newNextPosition = newNextPosition * PositionStep;
                }

                result = newNextPosition;
            }
            else {
                result = PositionStep;
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNextPositionID");
            result = -1;
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns MAX(SIdd)+1, or 1 for an empty table. Unlike the other next-id methods, a failure
     * also leaves the default of 1 instead of returning -1.
     */
    public int getNextSidd() {
        int nextSidd = 1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getNextSidd - db object is null");

            String selectQuery = " SELECT COALESCE((MAX(SIdd) + 1), 1) AS SIdd FROM Stock";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
                nextSidd = cursor.getInt(cursor.getColumnIndex("SIdd"));
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNextSidd");
        }
        finally {
            closeCursor(cursor);
        }

        return nextSidd;
    }

    /**
     * Returns MAX(DIdd)+1, 1 for an empty table, and -1 on failure.
     */
    public Integer getNextDidd() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getNextDidd - db object is null");

            String selectQuery = " SELECT COALESCE((MAX(DIdd) + 1), 1) AS DIdd FROM Documents_stock_link";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex("DIdd"));
            else
                return -1;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNextDidd");
        }
        finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Returns MAX(Bidd)+1, 1 for an empty table, and -1 on failure. The value is read through the
     * BIdd alias.
     */
    public Integer getNextBidd() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getNextBidd - db object is null");

            String selectQuery = " SELECT COALESCE((MAX(Bidd) + 1), 1) AS BIdd FROM Barcode";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex("BIdd"));
            else
                return -1;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNextBidd");
        }
        finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Returns MAX(BDataIdx)+1, 1 for an empty table, and -1 on failure.
     */
    public Integer getNextBDataIdx() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getNextBDataIdx - db object is null");

            String selectQuery = " SELECT COALESCE((MAX(BDataIdx) + 1), 1) AS BDataIdx FROM BData";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex("BDataIdx"));
            else
                return -1;
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNextBDataIdx");
        }
        finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Returns the products linked to the assortment whose Categ3 equals the group. Returns an
     * empty list when nothing matches and null on failure.
     */
    public List<Product> getGroupProducts(Assortment assortment, Group group) {
        Cursor cursor = null;
        List<Product> returnList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getGroupProducts - db object is null");

            // Because of the filter on p.Categ3, interconnections without a matching product row
            // are dropped even though the join is a LEFT JOIN.
            String selectQuery =" SELECT p.Code, p.Firm, p.Type, p.Categ3, p.Unit1, p.Unit2 " +
                    " FROM Object_Interconnections oi  " +
                    " LEFT JOIN Products p ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type  " +
                    " WHERE oi.Code = ? AND oi.Firm = ? and p.Categ3 = ? ";

            // Insertion order of the LinkedHashMap must follow the order of the ? placeholders,
            // because only the values are passed.
            Map<String, String> whereArgs = new LinkedHashMap<>();
            whereArgs.put("AssortmentCode", assortment.get_code());
            whereArgs.put("AssortmentFirm", String.valueOf(assortment.get_firm()));
            whereArgs.put("Categ3", group.get_group());

            cursor = db.rawQuery(selectQuery, whereArgs.values().toArray(new String[whereArgs.values().size()]));

            while(cursor.moveToNext())
            {
                Product product = new Product();
                product.set_code(cursor.getString((cursor.getColumnIndex("Code"))));
                product.set_firm(cursor.getInt((cursor.getColumnIndex("Firm"))));
                product.set_type(cursor.getInt((cursor.getColumnIndex("Type"))));
                product.set_categ3(cursor.getString((cursor.getColumnIndex("Categ3"))));
                // Unit1 and Unit2 stay null when the column is NULL, instead of becoming 0.
                product.set_unitType((cursor.isNull(cursor.getColumnIndex("Unit1"))) ? null : cursor.getInt((cursor.getColumnIndex("Unit1"))));
                product.set_packUnitType((cursor.isNull(cursor.getColumnIndex("Unit2"))) ? null : cursor.getInt((cursor.getColumnIndex("Unit2"))));

                returnList.add((product));
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getGroupProducts");
            return null;
        }
        finally {
            closeCursor(cursor);
        }
        return returnList;
    }

    /**
     * Stores the whole document as Base64 of its UTF-8 JSON in BDATA with Data_Type 26003. Returns
     * true only when the insert produced a row.
     */
    public boolean storeDocumentFullData(Document document)
    {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in insert Document to Bdata - db object is null");

            ContentValues values = new ContentValues();

            Gson gson = new Gson();
            String jsonInString = null;
            try {
                // NO_WRAP keeps the Base64 text on one line.
                jsonInString = Base64.encodeToString(gson.toJson(document).getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                CommonFunctions.crashlyticsLog(e, "storeDocumentFullData");
            }

            // If encoding failed or produced nothing, no row is written and the method returns
            // false.
            if (jsonInString != null && jsonInString.length() > 0) {
                values.put("BinaryData", jsonInString);
                values.put("Hea_Firm", document.get_head().get_firm());
                values.put("DocType", document.get_head().get_docType());
                values.put("Head", document.get_head().get_head());
                // The index is taken from BData. SQLite table names are case-insensitive, so this
                // is the same table as BDATA.
                values.put("BDataIdx", getNextBDataIdx());
                values.put("Data_Type", 26003);


                Map<String, String> whereArgs = new LinkedHashMap<>();
                whereArgs.put("Head", String.valueOf(document.get_head().get_head()));
                whereArgs.put("Hea_Firm", String.valueOf(document.get_head().get_firm()));
                whereArgs.put("DocType", String.valueOf(document.get_head().get_docType()));
                whereArgs.put("Data_Type", String.valueOf(26003));

                // Deleting before inserting keeps at most one full-data row per head, firm, doc
                // type and data type.
                int affected = db.delete("BDATA", "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?", whereArgs.values().toArray(new String[whereArgs.values().size()]));
                Log.i("DOKO", "Izbrisanih DOKO iz BData: " + affected);

                long id = db.insert("BDATA", null, values);

                if (id == -1) {
                    throw new Exception(MessageFormat.format("Error inserting DOKO. Result of insert id = ''{0}''", id));
                } else {
                    Log.i("DOKO", "Dodan DOKO v BData.");
                    return true;
                }
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "storeDocumentFullData");
        }
        return false;
    }

    /**
     * Matches on Head and Position only. Returns true even when no row was updated, because the
     * update count is not checked.
     */
    public boolean updateNoteOnPosition(String note, Position position) {
        SQLiteDatabase db;
        ContentValues values;
        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }
            values = new ContentValues();
            values.put("Notes", note);
            values.put("Changed", 1);
            // Locale.US keeps the timestamp digits ASCII in the fixed yyyy-MM-dd HH:mm:ss format.
            values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            db.update("Position", values, "Head = ? AND Position = ? ",
                    new String[]{position.get_head(), String.valueOf(position.get_position())});
            return true;
        }catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "updateNoteOnPostion");
            return false;
        }
    }

    public boolean markAllPositionsAsChanged(Head head) {
        SQLiteDatabase db;
        ContentValues values;
        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("db is null");
            values = new ContentValues();
            values.put("Changed", 1);
            values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            // The IS NULL branch is needed because Changed <> 1 is not true for NULL values. Rows
            // already marked 1 keep their existing DTLastChange.
            db.update("Position", values, "Head = ? AND DocType = ? AND Firm = ? AND (Changed <> ? OR Changed IS NULL )",
                    new String[]{head.get_head(), String.valueOf(head.get_docType()), String.valueOf(head.get_firm()), String.valueOf(1)});
            return true;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "markAllPositionsAsChanged");
            return false;
        }
    }

    public boolean updateDiscountOnDocumentPositions(Head head, BigDecimal documentDiscount) {
        try {
            // Clamp the discount to 0..100 with two decimals
            if (documentDiscount == null || documentDiscount.compareTo(BigDecimal.ZERO) == -1) {
                documentDiscount = BigDecimal.ZERO;
            }
            if (documentDiscount.compareTo(BigDecimal.valueOf(100)) == 1) {
                documentDiscount = BigDecimal.valueOf(100);
            }
            // Examples: 150 becomes 100.00, -5 becomes 0.00 and 12.345 becomes 12.35. The value is
            // stored as a string.
            documentDiscount = documentDiscount.setScale(2, RoundingMode.HALF_UP);
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }
            ContentValues values = new ContentValues();
            values.put("Discount", String.valueOf(documentDiscount));
            values.put("Changed", 1);
            values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            // Every position of the head is overwritten with the same discount and marked changed.
            db.update("Position", values, "Head = ? AND DocType = ? AND Firm = ? ",
                    new String[]{head.get_head(), String.valueOf(head.get_docType()), String.valueOf(head.get_firm())});
            return true;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "updateDiscountOnDocumentPositions");
            return false;
        }
    }

    public boolean updateDiscount2OnDocumentPositions(Head head, BigDecimal documentDiscount) {
        try {
            // Clamp the discount to 0..100 with two decimals
            if (documentDiscount == null || documentDiscount.compareTo(BigDecimal.ZERO) == -1) {
                documentDiscount = BigDecimal.ZERO;
            }
            if (documentDiscount.compareTo(BigDecimal.valueOf(100)) == 1) {
                documentDiscount = BigDecimal.valueOf(100);
            }
            // Examples: 150 becomes 100.00, -5 becomes 0.00 and 12.345 becomes 12.35. The value is
            // stored as a string in Discount2.
            documentDiscount = documentDiscount.setScale(2, RoundingMode.HALF_UP);
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }
            ContentValues values = new ContentValues();
            values.put("Discount2", String.valueOf(documentDiscount));
            values.put("Changed", 1);
            values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            db.update("Position", values, "Head = ? AND DocType = ? AND Firm = ? ",
                    new String[]{head.get_head(), String.valueOf(head.get_docType()), String.valueOf(head.get_firm())});
            return true;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "updateDiscount2OnDocumentPositions");
            return false;
        }
    }

    /**
     * Returns the price1-weighted average discount in percent. Returns ZERO when the result is
     * NULL or the query fails.
     */
    public BigDecimal getAverageDiscountOnDocument(Head head) {
        Cursor cursor = null;

        BigDecimal documentDiscount = BigDecimal.ZERO;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getGroupProducts - db object is null");

            // NULLIF turns a zero price sum into NULL, which avoids division by zero, and COALESCE
            // then yields 0. Example: prices 100 and 300 with discounts 10 and 20 give (10 + 60) /
            // 400 = 0.175, which is shown as 17.5. Rounding to 4 places before multiplying by 100
            // leaves at most two decimals of percent.
            String selectQuery = " SELECT ROUND(COALESCE(SUM(price1 * (COALESCE(Discount,0)/100)) / NULLIF(SUM(price1),0), 0), 4) * 100 FROM Position WHERE Head = ? AND DocType = ? AND Firm = ? ";

            Map<String, String> wherArgs = new LinkedHashMap<>();
            wherArgs.put("Head", head.get_head());
            wherArgs.put("DocType", String.valueOf(head.get_docType()));
            wherArgs.put("Firm", String.valueOf(head.get_firm()));

            cursor = db.rawQuery(selectQuery, wherArgs.values().toArray(new String[wherArgs.values().size()]));

            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0))
                    documentDiscount = CommonFunctions.newBigDecimal(cursor.getString(0));
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAverageDiscountOnDocument");
        }
        finally {
            closeCursor(cursor);
        }

        return documentDiscount;
    }

    /**
     * Same as getAverageDiscountOnDocument but weighted over Discount2.
     */
    public BigDecimal getAverageDiscount2OnDocument(Head head) {
        Cursor cursor = null;

        BigDecimal documentDiscount = BigDecimal.ZERO;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                throw new Exception("Error in getGroupProducts - db object is null");

            // Example: prices 100 and 300 with Discount2 values 10 and 20 give 0.175, which is
            // shown as 17.5. A zero price sum gives 0.
            String selectQuery = " SELECT ROUND(COALESCE(SUM(price1 * (COALESCE(Discount2,0)/100)) / NULLIF(SUM(price1),0), 0), 4) * 100 FROM Position WHERE Head = ? AND DocType = ? AND Firm = ? ";

            Map<String, String> wherArgs = new LinkedHashMap<>();
            wherArgs.put("Head", head.get_head());
            wherArgs.put("DocType", String.valueOf(head.get_docType()));
            wherArgs.put("Firm", String.valueOf(head.get_firm()));

            cursor = db.rawQuery(selectQuery, wherArgs.values().toArray(new String[wherArgs.values().size()]));

            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0))
                    documentDiscount = CommonFunctions.newBigDecimal(cursor.getString(0));
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAverageDiscount2OnDocument");
        }
        finally {
            closeCursor(cursor);
        }

        return documentDiscount;
    }

    /**
     * Returns the linked ErpDocIdd. Returns "" when no database is available or no setting
     * matches, and null on failure. The value can also be null when the LEFT JOIN finds no
     * SettingsErpDoc row.
     */
    public String getLinkedDocForInventory(DocInfo docInfo, int docType) {
        String erpdocIdd = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return erpdocIdd;
            }
            // In SQLite, NULL sorts lowest, so ORDER BY userIdx DESC puts a user-specific row
            // ahead of the general row where userIdx is NULL. Only the first row is read.
            String query = " SELECT sed.ErpDocIdd, sed.DocName, sed.DocType, sed.Firm, Settings.DT2_Idd " +
                    " FROM Settings  " +
                    " LEFT JOIN SettingsErpDoc sed ON sed.ErpDocIdd = settings.ErpDocIdd and sed.Firm = Settings.Firm  " +
                    " WHERE (userIdx = " + String.valueOf(docInfo.get_userIdx()) + " or useridx is null) and Sett_Type = 10100 and Settings.Type = " + docType + " and Settings.Code = ? and Settings.firm = " + String.valueOf(docInfo.get_firm()) + " ORDER BY userIdx desc";
            cursor = db.rawQuery(query, new String[]{String.valueOf(docInfo.get_erpDocIdd())});
            if (cursor.moveToFirst()) {
                erpdocIdd = cursor.getString(cursor.getColumnIndex("ErpDocIdd"));
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getLinkedDocForInventory");
            return null;
        }
        finally {
            closeCursor(cursor);
        }

        return erpdocIdd;
    }

    /**
     * Copies IValue from the matching setting into Head.ERPExport. When no setting matches, the
     * head is left unchanged.
     */
    public void disableDocumentToERPExport(DocInfo docInfo, Head head)
    {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return;

            String query = "SELECT IValue FROM Settings WHERE ErpDocIdd = ? AND UserIdx = ? AND Sett_Type = ? ";
            cursor = db.rawQuery(query, new String[]{String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(head.get_userIdx()), String.valueOf(head.get_sourceWarehouseCode())});

            ContentValues contentValues;
            int id;

            if(cursor.moveToFirst())
            {
                contentValues = new ContentValues();
                contentValues.clear();
                contentValues.put("ERPExport", cursor.getString(cursor.getColumnIndex("IValue")));
                id = db.update("Head", contentValues, "Firm = ? AND DocType = ? AND Head = ? ",
                        new String[]{String.valueOf(head.get_firm()), String.valueOf(head.get_docType()), String.valueOf(head.get_head())});
                // A missing Head row is only logged, because the catch below swallows this
                // exception.
                if (id <= 0)
                    throw new Exception("No row in Head (disableDocumentToERPExport) updated");
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "disableDocumentToERPExport");
        }
        finally {
            closeCursor(cursor);
        }
    }

}
