package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseIntArray;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {

    Context context;

    /**
     * Copies the Position, Stock and Documents_Stock_link rows of copyFromHead to newHead. Returns
     * false and logs when db is null or any step throws. No transaction is opened here, so rows
     * written before a failure are not rolled back by this method.
     */
    public Boolean createDocumentCopy(String copyFromHead, SQLiteDatabase db, si.garleno.domain.Head newHead, DocInfo docInfo) {
        //copies position, stock and stock link rows of the source head to the new head

        Boolean ret = false;
        Cursor curs = null;

        String _sql;

        try {
            if(db==null) throw new Exception("Error in createDocumentCopy - db object is null");

            try {
                // Sums ObjectAmount1 per product code over the new head's active stock, so the
                // same code on several stock rows gives one total. For example, amounts 2 and 3
                // for one code give 5.
                List<StockProductPair> previousStook = getActiveStock(newHead, docInfo);
                Map<String, BigDecimal> prevSums = new HashMap<String, BigDecimal>();
                String tempObjectCode;
                for (Integer i = 0; i < previousStook.size(); i++) {
                    tempObjectCode = previousStook.get(i).get_product().get_code();
                    if (prevSums.containsKey(tempObjectCode)) {
                        BigDecimal tmpVal = prevSums.get(tempObjectCode);
                        tmpVal = tmpVal.add(previousStook.get(i).get_stock().get_objectAmount1());
                        prevSums.put(tempObjectCode, tmpVal);
                    } else {
                        // The first value for a code is copied through its string form, so later
                        // add() calls start from a separate BigDecimal.
                        prevSums.put(tempObjectCode, new BigDecimal(String.valueOf(previousStook.get(i).get_stock().get_objectAmount1())));
                    }
                }

                _sql = "SELECT * FROM Position WHERE Head = ?";
                curs = db.rawQuery(_sql, new String[]{copyFromHead});
                String _sql2 = "INSERT INTO Position (Firm, DocType, Head, DelNote, Position, Code, Type, UserIdx, Amount1, Amount1_disp, Status, Amount2, DTCreation) " +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement insStmt = db.compileStatement(_sql2);
                //create position rows
                if (curs.moveToFirst()) {
                    do {
                        insStmt.clearBindings();
                        try {
                            insStmt.bindLong(1, docInfo.get_firm());
                            insStmt.bindLong(2, docInfo.get_docType());
                            insStmt.bindString(3, newHead.get_head()); // head
                            insStmt.bindLong(4, 0L); // delnote
                            insStmt.bindLong(5, curs.getInt(curs.getColumnIndex("Position")));
                            insStmt.bindString(6, curs.getString(curs.getColumnIndex("Code")));
                            insStmt.bindLong(7, curs.getInt(curs.getColumnIndex("Type")));
                            insStmt.bindLong(8, curs.getInt(curs.getColumnIndex("UserIdx")));
                            // The source Position number is kept, so the copied link rows below
                            // still point to the matching positions.
                            insStmt.bindDouble(9, curs.getDouble(curs.getColumnIndex("Amount1")));
                            insStmt.bindDouble(10, curs.getDouble(curs.getColumnIndex("Amount1_disp")));
                            insStmt.bindLong(11, curs.getLong(curs.getColumnIndex("Status")));     //copy previous position status
                            // Amount2 holds that stock total for the position's code, and 0 when
                            // the code has no active stock.
                            if (prevSums.containsKey(curs.getString(curs.getColumnIndex("Code")))) {
                                insStmt.bindDouble(12, prevSums.get(curs.getString(curs.getColumnIndex("Code"))).doubleValue());
                            } else {
                                insStmt.bindDouble(12, 0);
                            }
                            // Locale.US keeps ASCII digits in the timestamp whatever the device
                            // locale is.
                            insStmt.bindString(13, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        } catch (Exception e) {
                            throw new Exception("Error binding values for table Position:" + e.getMessage());
                        }
                        insStmt.execute();
                    } while (curs.moveToNext());
                }

                //create stock rows
                Integer _SIdd = getNextSidd();
                _sql = " SELECT * FROM Stock WHERE sidd IN  (SELECT sidd FROM Documents_Stock_link WHERE head = ?)";
                curs = db.rawQuery(_sql, new String[]{copyFromHead});
                String _sql3 = "INSERT INTO Stock(SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectUnit1, UserIdx, ObjectSerial, MWrite1, Status) " +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // maps source SIdd to the newly assigned SIdd
                SparseIntArray _SiddRemap = new SparseIntArray();
                insStmt = db.compileStatement(_sql3);
                if (curs.moveToFirst()) {
                    do {
                        insStmt.clearBindings();
                        _SiddRemap.put(curs.getInt(curs.getColumnIndex("SIdd")), _SIdd);

                        try {
                            insStmt.bindLong(1, _SIdd);
                            // The location comes from the new head's source warehouse, not from
                            // the copied row.
                            insStmt.bindString(2, newHead.get_sourceWarehouseCode()); //LocCode
                            insStmt.bindLong(3, newHead.get_firm()); //LocFirm
                            insStmt.bindLong(4, newHead.get_sourceWarehouseType()); // LocType,
                            if (curs.isNull(curs.getColumnIndex("OwnCode"))) {
                                // A null OwnCode is stored as the string "0" rather than as NULL.
                                insStmt.bindString(5, "0");//OwnCode
                            } else {
                                insStmt.bindString(5, curs.getString(curs.getColumnIndex("OwnCode")));//OwnCode
                            }
                            insStmt.bindLong(6, curs.getInt(curs.getColumnIndex("OwnFirm"))); //OwnFirm
                            insStmt.bindLong(7, curs.getInt(curs.getColumnIndex("OwnType"))); //OwnType
                            insStmt.bindString(8, curs.getString(curs.getColumnIndex("ObjectCode"))); //ObjectCode
                            insStmt.bindLong(9, curs.getInt(curs.getColumnIndex("ObjectFirm"))); //ObjectFirm
                            insStmt.bindLong(10, curs.getInt(curs.getColumnIndex("ObjectType"))); //ObjectType
                            insStmt.bindLong(11, curs.getInt(curs.getColumnIndex("ObjectAmount1"))); //ObjectAmount1
                            if (curs.isNull(curs.getColumnIndex("ObjectUnit1"))) {
                                insStmt.bindNull(12); //ObjectUnit1
                            } else {
                                insStmt.bindString(12, curs.getString(curs.getColumnIndex("ObjectUnit1"))); //ObjectUnit1
                            }
                            insStmt.bindLong(13, newHead.get_userIdx()); //UserIdx
                            if (curs.isNull(curs.getColumnIndex("ObjectSerial"))) {
                                insStmt.bindNull(14); //ObjectSerial
                            } else {
                                insStmt.bindString(14, curs.getString(curs.getColumnIndex("ObjectSerial"))); //ObjectSerial
                            }
                            if (curs.isNull(curs.getColumnIndex("MWrite1"))) {
                                insStmt.bindNull(15);//MWrite1
                            } else {
                                insStmt.bindLong(15, curs.getInt(curs.getColumnIndex("MWrite1"))); //MWrite1
                            }
                            insStmt.bindLong(16, 9); // status
                        } catch (Exception e) {
                            throw new Exception("Error binding values for table Stock:" + e.getMessage());
                        }
                        insStmt.execute();
                        _SIdd += 1;
                    } while (curs.moveToNext());
                }

                //create [Documents_Stock_link] rows
                Integer _DIdd = getNextDidd();
                _sql = " SELECT * FROM Documents_Stock_link WHERE head = ?";
                curs = db.rawQuery(_sql, new String[]{copyFromHead});
                String _sql4 = "INSERT INTO Documents_Stock_link(Firm, DocType, Didd, Sidd, Head, DelNote, Position, Status) " +
                        "VALUES(?,?,?,?,?,?,?,?)";
                insStmt = db.compileStatement(_sql4);
                if (curs.moveToFirst()) {
                    do {
                        insStmt.clearBindings();
                        try {
                            insStmt.bindLong(1, newHead.get_firm()); //Firm
                            insStmt.bindLong(2, docInfo.get_docType()); //DocType
                            insStmt.bindLong(3, _DIdd);//DIdd
                            // A source SIdd that is not in the map resolves to 0, which is
                            // SparseIntArray's default for a missing key.
                            insStmt.bindLong(4, _SiddRemap.get(curs.getInt(curs.getColumnIndex("SIdd"))));//SIdd
                            insStmt.bindString(5, newHead.get_head()); //Head
                            insStmt.bindLong(6, 0L); //delnote
                            insStmt.bindLong(7, curs.getInt(curs.getColumnIndex("Position")));
                            insStmt.bindLong(8, curs.getInt(curs.getColumnIndex("Status")));
                        } catch (Exception e) {
                            throw new Exception("Error binding values for table Documents_Stock_link:" + e.getMessage());
                        }
                        insStmt.execute();
                        _DIdd += 1;
                    } while (curs.moveToNext());
                }

                // This is reached only after all three tables are copied. An empty source just
                // copies nothing and still returns true.
                ret = true;
            } catch (Exception ex) {
                throw new Exception("Error in createDocumentCopy - transaction error: " + ex.getMessage());
            }
        } catch (Exception ex) {
            ret = false;
            CommonFunctions.crashlyticsLog(ex, "createDocumentCopy");
        } finally {
            closeCursor(curs);
        }
        return ret;
    }

    /**
     * Deletes the head and its related rows, then moves the document number counters back by one,
     * all in one transaction. Returns true whenever no exception occurs, even when nothing
     * matched.
     */
    public boolean deleteHead(si.garleno.domain.Head headToDelete, DocInfo docInfo) {
        boolean ret = false;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor curs = null;
        if (db != null) {
            // Delete statement
            db.beginTransaction();
            try {
                String[] columns = new String[]{"EHIdd"};
                String selection = "Head = ? AND Firm = ?";
                String[] selectionArgs = new String[]{String.valueOf(headToDelete.get_head()), String.valueOf(headToDelete.get_firm())};
                curs = db.query("HeadLinkErpHeads", columns, selection, selectionArgs, null, null, null, null);
                // Each linked EHIdd repeats the head-level deletes. Those repeats remove nothing
                // after the first pass, but the ERP rows are deleted per EHIdd.
                while (curs.moveToNext()) {
                    // A non-numeric EHIdd throws here, which rolls back the whole delete.
                    long ehidd = Integer.parseInt(curs.getString(0));
                    db.delete("BDATA", "Head = ? AND Hea_Firm = ?", new String[]{headToDelete.get_head(), String.valueOf(headToDelete.get_firm())});
                    db.delete("HeadLinkErpHeads", "EHIdd = ? AND Firm = ?", new String[]{String.valueOf(ehidd), String.valueOf(headToDelete.get_firm())});
                    db.delete("ErpHeads", "EHIdd = ? AND Firm = ?", new String[]{String.valueOf(ehidd), String.valueOf(headToDelete.get_firm())});
                    db.delete("DelNote", "Head = ? AND Firm = ?", new String[]{headToDelete.get_head(), String.valueOf(headToDelete.get_firm())});
                    db.delete("Head", "Head = ? AND Firm = ?", new String[]{headToDelete.get_head(), String.valueOf(headToDelete.get_firm())});
                }
                ContentValues cv = new ContentValues();
                // The counters are decremented even when no HeadLinkErpHeads row matched and
                // nothing was deleted.
                cv.put("IValue", String.valueOf(getCurrentDocNumber(docInfo) - 1));
                ret = db.update("Settings", cv, "SettIdd = ? ", new String[]{String.valueOf(getSettIddForDocNumber(docInfo))}) > 0;
                if (ret) {
                    cv = new ContentValues();
                    // The ERP counter is only decremented when the Settings update changed a row.
                    cv.put("LastUsedDocumentNumber", String.valueOf(getCurrentErpDocNumber(docInfo) - 1));
                    db.update("SettingsErpDoc", cv, "Firm = ? AND DocType = ? AND ERPDocIdd = ?", new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())});
                }
                db.setTransactionSuccessful();
                ret = true;
            } catch (Exception ex) {
                ret = false;
                CommonFunctions.crashlyticsLog(ex, "deleteHead");
            } finally {
                closeCursor(curs);
                db.endTransaction();
            }
        }
        return ret;
    }

    public DbCommSaleDoc getSale() {
        // Each call builds a new DbCommSaleDoc that shares this object's context.
        return new DbCommSaleDoc(context, this);
    }
}
