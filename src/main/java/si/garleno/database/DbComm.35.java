package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    public List<Integer> getActiveStockSiddsForProductAndSerialOnAllWarehouses(Product product,
                                                                               String serialNumber) {
        Cursor cursor = null;
        List<Integer> retSidd = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            String selectQuery;
            selectQuery = " SELECT SIdd FROM Stock s WHERE  s.ObjectCode = ? AND  s.ObjectFirm = ? "
                    + "AND  s.ObjectType = ? AND  s.ObjectSerial = ? "
                    + "AND  s.ObjectAmount1 > ? AND  s.Status= ? ";
            // Every argument is bound as text, so the amount bound here is the string "0" and the
            // status is "1". The order must match the placeholders: code, firm, type, serial,
            // amount, status.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product.get_code()),
                    String.valueOf(product.get_firm()), String.valueOf(product.get_type()), serialNumber,
                    String.valueOf(BigDecimal.ZERO), String.valueOf(1)});

            retSidd = new ArrayList<>();
            while (cursor.moveToNext()) {
                retSidd.add(cursor.getInt(cursor.getColumnIndex("SIdd")));
            }
        } catch (Exception e) {
            // A null result means the query failed, while an empty list means no active stock
            // matched. Callers must tell these apart.
            CommonFunctions.crashlyticsLog(e, "actStockAllWare");
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retSidd;
    }

    public boolean printTemplateForDocumentExists(String erpDocIdd, int docType, int firm) {
        boolean retVal = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return false;
            }
            String query = "SELECT COUNT(PrintTemplateIdd) FROM Settings WHERE erpDocIdd = ? AND Firm = ? AND Type = ? AND Sett_Type = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(erpDocIdd), String.valueOf(firm),
                    String.valueOf(docType), String.valueOf(18003)});
            // COUNT always yields exactly one row, so moveToFirst succeeds whenever the query
            // itself ran.
            if (cursor.moveToFirst()) {
                int resultCount = cursor.getInt(0);
                if (resultCount > 0) {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "printTemplateForDocumentExists");
            return false;
        } finally {
            closeCursor(cursor);
        }
        return retVal;
    }

    public Map<Integer, Integer> getSubIdxForInventoryDocuments(Head head, DocInfo diReturn, DocInfo diIssue) {
        Cursor cursor = null;
        // This method never returns null. An unavailable database or a failure both give an empty
        // map.
        Map<Integer, Integer> retDict = new HashMap<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return retDict;
            }
            String query = "SELECT DISTINCT subIdx, dt2_idd FROM settings WHERE userIdx = ? AND firm = ? AND (dt2_idd = ? OR dt2_Idd = ?)";
            cursor = db.rawQuery(query, new String[]{String.valueOf(head.get_userIdx()),
                    String.valueOf(head.get_firm()), String.valueOf(diReturn.get_dt2Idd()),
                    String.valueOf(diIssue.get_dt2Idd())});
            while (cursor.moveToNext()) {
                if (!cursor.isNull(cursor.getColumnIndex("DT2_Idd"))) {
                    // These two checks are independent rather than else-if. If both documents
                    // share one dt2Idd, the same key is written twice. When several subIdx values
                    // exist for one dt2_idd, the last row read wins.
                    if (cursor.getInt(cursor.getColumnIndex("DT2_Idd")) == diReturn.get_dt2Idd()) {
                        retDict.put(diReturn.get_dt2Idd(), cursor.getInt(cursor.getColumnIndex("SubIdx")));
                    }
                    if (cursor.getInt(cursor.getColumnIndex("DT2_Idd")) == diIssue.get_dt2Idd()) {
                        retDict.put(diIssue.get_dt2Idd(), cursor.getInt(cursor.getColumnIndex("SubIdx")));
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "subIdxForInventoryDoc");
            return new HashMap<>();
        } finally {
            closeCursor(cursor);
        }
        return retDict;
    }

    public boolean checkIfInventoryBalanceDocumentsExists(String headLinkMobos, int docType1, int docType2, int firm) {
        boolean retVal = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return false;
            }
            String query = "SELECT COUNT(Head) FROM Head WHERE headLinkMobos = ? and firm = ? and (DocType = ? OR DocType = ?)";
            cursor = db.rawQuery(query, new String[]{String.valueOf(headLinkMobos),
                    String.valueOf(firm), String.valueOf(docType1),
                    String.valueOf(docType2)});
            if (cursor.moveToFirst()) {
                int resultCount = cursor.getInt(0);
                if (resultCount > 0) {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "checkIfDocumentsExists");
            return false;
        } finally {
            closeCursor(cursor);
        }
        return retVal;
    }



    /**
     * Retrieves Active stock for document for Inventory document
     */
    public List<StockProductPair> getActiveStock(Head head, DocInfo docInfo) {
        Cursor cursor = null;
        List<StockProductPair> retStock;

        try {
            // The short-title map is loaded once and handed to every Product built below, rather
            // than once per row.
            HashMap<String, String> _SHORT_TITLES = getShortTitleHashMap(docInfo.get_firm());
            // Rows are appended in the query's ObjectCode order, which the returned list keeps.
            retStock = new LinkedList<StockProductPair>();

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                // Throwing routes this case through the catch below, so an unavailable database
                // also returns null.
                throw new Exception("db object is null");
            }

            // COALESCE on ObjectAmount1 keeps the amount text non-null, so the BigDecimal parse
            // below always gets a value. LEFT JOINs keep stock rows whose product or unit type has
            // no match; Name_full, DocumentIdent and AddParam1 are then null. The unit falls back
            // from the product's Unit1 to the stock row's own unit type.
            String selectQuery = " SELECT S.sidd, LocCode, ObjectCode, ObjectFirm, ObjectType, p.Name_full, ObjectSerial, "
                    + "ObjectDateTime, COALESCE(ObjectAmount1, 0) AS ObjectAmount1,  COALESCE(p.Unit1, T.Type) Type, "
                    + "T.DocumentIdent, p.AddParam1, OwnCode, OwnFirm, OwnType, s.ErpSIdd FROM Stock s "
                    + " LEFT JOIN Types t ON s.ObjectUnit1 = t.Type "
                    + " LEFT JOIN Products p ON s.ObjectCode = p.Code AND s.ObjectFirm = p.Firm AND s.ObjectType = p.Type "
                    + " WHERE LocCode = ? AND LocFirm = ? AND LocType = ? AND s.Status = ? "
                    + "ORDER BY ObjectCode ASC;";

            // The location firm comes from docInfo, not head. Argument order must follow LocCode,
            // LocFirm, LocType, Status.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(head.get_sourceWarehouseCode()), String
                            .valueOf(docInfo.get_firm()), String.valueOf(head.get_sourceWarehouseType()),
                    String.valueOf(1)});

            while (cursor.moveToNext()) {
                Stock stockElement = new Stock();

                stockElement.set_locCode(cursor.getString(cursor.getColumnIndex("LocCode")));
                // The amount is parsed from its text form so the decimal value is taken as stored
                // instead of passing through a double.
                stockElement.set_objectAmount1(new BigDecimal(cursor.getString(cursor
                        .getColumnIndex("ObjectAmount1"))));
                stockElement.set_sIdd(cursor.getInt(cursor.getColumnIndex("SIdd")));
                stockElement.set_objectSerial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));

                // setObjectDateTime
                if (!cursor.isNull(cursor.getColumnIndex("ObjectDateTime"))
                        && !cursor.getString(cursor.getColumnIndex("ObjectDateTime")).isEmpty()) {
                    // A fresh SimpleDateFormat per row avoids sharing that non-thread-safe class.
                    stockElement.set_objectDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime"))));
                }

                stockElement.set_ownCode(cursor.getString(cursor.getColumnIndex("OwnCode")));
                // The isNull check keeps SQL NULL as a Java null; calling getInt alone would turn
                // it into 0.
                stockElement.set_ownFirm(cursor.isNull(cursor.getColumnIndex("OwnFirm")) ? null :
                        cursor.getInt(cursor.getColumnIndex("OwnFirm")));
                stockElement.set_ownType(cursor.isNull(cursor.getColumnIndex("OwnType")) ? null :
                        cursor.getInt(cursor.getColumnIndex("OwnType")));
                stockElement.set_erpSIdd(cursor.isNull(cursor.getColumnIndex("ErpSIdd")) ? null :
                        cursor.getInt(cursor.getColumnIndex("ErpSIdd")));

                Product productElement = new Product(_SHORT_TITLES);
                productElement.set_code(cursor.getString(cursor.getColumnIndex("ObjectCode")));
                productElement.set_firm(cursor.getInt(cursor.getColumnIndex("ObjectFirm")));
                productElement.set_type(cursor.getInt(cursor.getColumnIndex("ObjectType")));
                productElement.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                productElement.set_unitType(cursor.getInt(cursor.getColumnIndex("Type")));
                productElement.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                productElement.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));

                StockProductPair stockProductPair = new StockProductPair();
                stockProductPair.set_stock(stockElement);
                stockProductPair.set_product(productElement);

                retStock.add(stockProductPair);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getActiveStock");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return retStock;
    }
}
