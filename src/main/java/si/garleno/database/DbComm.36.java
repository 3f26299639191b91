package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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

public class DbComm
{
    Context context;

    /**
     * Fills the inventory document in one transaction. If a cumulative document already exists, it
     * copies that one; otherwise it inserts one Position per product code, one Stock row per
     * active stock item and one link row per item. Returns true only when the transaction was
     * marked successful; every error is logged and turned into false.
     */
    public boolean automaticFillInventoryDocument(Head head, DocInfo docInfo)
    {
        SQLiteStatement stmt;
        String SQL;
        String SQL_positions;
        int i;
        Integer sIdd, dIdd;
        Integer nextPositionID, positionStep;
        boolean commitTransaction = false;
        Map<String, BigDecimal> codeAmounts;
        Map<String, Integer> insertedCodes;
        String tempObjectCode;
        BigDecimal value;

        try
        {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            try
            {
                db.beginTransaction();

                // get delnote for the document
                String deliveryNoteNumber = getDelnote(head).get_delNote();

                // check if cumulative stock document already exists
                String cumulativeDocumentHead = getCumulativeDocumentHeadForWarehouseInventory(head, docInfo);

                // An empty string means there is no usable cumulative document, so the document is
                // built from active stock. Any other value is either an error text or the head to
                // copy.
                if (!"".equals(cumulativeDocumentHead))
                {
                    // check if its an error
                    if (cumulativeDocumentHead.toUpperCase().startsWith("ERROR"))
                    {
                        // The message is wrapped at the outer catch and logged, and the method
                        // returns false with the transaction rolled back.
                        throw new Exception(cumulativeDocumentHead);
                    }

                    commitTransaction = createDocumentCopy(cumulativeDocumentHead, db, head, docInfo);
                    // The finally block still runs on this return, so the copy is committed only
                    // when createDocumentCopy returned true.
                    return commitTransaction;
                }

                // With an empty list, every loop below inserts nothing, yet the transaction still
                // commits and the method returns true.
                List<StockProductPair> stockList = getActiveStock(head, docInfo);

                // get next position id for document
                nextPositionID = getNextPositionID(head, docInfo, db);

                if (nextPositionID == -1)
                {
                    throw new Exception("Error occured while trying to get next position id!");
                }

                // Position ids are multiples of the first id. For example, a first id of 10 gives
                // 10, 20, 30 for three distinct codes.
                positionStep = nextPositionID;  // the first position id is also the step between positions

                if (nextPositionID != -1)
                {
                    // get next sIdd
                    sIdd = getNextSidd();

                    // get next dIdd
                    dIdd = getNextDidd();

                    // aggregate stock amounts per product code
                    codeAmounts = new HashMap<>();
                    // This pass must finish before positions are inserted, because each position
                    // carries the total for its code. For example, two items of code A with 2 and
                    // 3.5 give one position with 5.5. A null amount makes add or the BigDecimal
                    // constructor throw, which aborts the whole fill.
                    for (i = 0; i < stockList.size(); i++)
                    {
                        tempObjectCode = stockList.get(i).get_product().get_code();

                        if (codeAmounts.containsKey(tempObjectCode))
                        {
                            value = codeAmounts.get(tempObjectCode);
                            codeAmounts.put(tempObjectCode, value.add(stockList.get(i).get_stock().get_objectAmount1()));
                        }
                        else
                        {
                            codeAmounts.put(tempObjectCode, new BigDecimal(String.valueOf(stockList.get(i).get_stock().get_objectAmount1())));
                        }
                    }

                    // insert one position per product code; stock items with the same code share it,
                    // as the amount is aggregated
                    insertedCodes = new HashMap<>();
                    SQL_positions = " INSERT INTO Position (Position, DocType, Head, DelNote, Code, Firm, Type, DTLastChange, DTCreation, Amount1, Amount2, Unit1, Unit2, Status, AmountInv) " +
                            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    stmt = db.compileStatement(SQL_positions);

                    // insertedCodes records which position each code received. The link loop reads
                    // it, so it must hold every code before links are written.
                    for (i = 0; i < stockList.size(); i++)
                    {
                        if (!insertedCodes.containsKey(stockList.get(i).get_product().get_code()))
                        {
                            tempObjectCode = stockList.get(i).get_product().get_code();

                            insertedCodes.put(tempObjectCode, nextPositionID);

                            stmt.clearBindings();
                            stmt.bindLong(1, nextPositionID);
                            stmt.bindLong(2, docInfo.get_docType());
                            stmt.bindString(3, head.get_head());
                            stmt.bindString(4, deliveryNoteNumber);
                            stmt.bindString(5, stockList.get(i).get_product().get_code());
                            stmt.bindLong(6, stockList.get(i).get_product().get_firm());
                            stmt.bindLong(7, stockList.get(i).get_product().get_type());
                            // Formatting with Locale.US keeps ASCII digits whatever the device
                            // locale. The fixed yyyy-MM-dd HH:mm:ss text also sorts
                            // chronologically, which the DTCreation comparisons rely on.
                            stmt.bindString(8, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                            stmt.bindString(9, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                            // Position amounts go into Amount2 while Amount1 stays 0. The Stock
                            // rows below follow the same split with ObjectAmount1 and
                            // ObjectAmount2.
                            stmt.bindDouble(10, 0);

                            if (codeAmounts.containsKey(tempObjectCode))
                            {
                                stmt.bindDouble(11, codeAmounts.get(tempObjectCode).doubleValue());
                            }
                            else
                            {
                                stmt.bindNull(11);
                            }

                            if (stockList.get(i).get_product().get_unitType() != null)
                            {
                                stmt.bindLong(12, stockList.get(i).get_product().get_unitType());
                            }
                            else
                            {
                                stmt.bindNull(12);
                            }

                            if (stockList.get(i).get_product().get_packUnitType() != null)
                            {
                                stmt.bindLong(13, stockList.get(i).get_product().get_packUnitType());
                            }
                            else
                            {
                                stmt.bindNull(13);
                            }

                            stmt.bindLong(14, 1);

                            // AmountInv is 1 when the aggregated amount is missing or zero
                            if (codeAmounts.containsKey(tempObjectCode) && codeAmounts.get(tempObjectCode).compareTo(BigDecimal.ZERO) != 0)
                            {
                                stmt.bindLong(15, 0);
                            }
                            else
                            {
                                stmt.bindLong(15, 1);
                            }

                            stmt.execute();

                            nextPositionID += positionStep;
                        }
                    }

                    // insert a stock row for every active stock item
                    SQL = " INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectAmount2, ObjectUnit1, ObjectUnit2, ObjectSerial, ObjectDateTime, Status, ErpSIdd) " +
                            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    stmt = db.compileStatement(SQL);

                    // Stock rows get consecutive SIdd values from getNextSidd. For example, 500
                    // with three items gives 500, 501, 502.
                    for (i = 0; i < stockList.size(); i++)
                    {
                        // The assigned SIdd is written back to the stock object because the link
                        // loop reads it from there. This loop must therefore run before the link
                        // loop.
                        stockList.get(i).get_stock().set_sIdd(sIdd);

                        stmt.clearBindings();
                        stmt.bindLong(1, sIdd);
                        stmt.bindString(2, head.get_sourceWarehouseCode());
                        stmt.bindLong(3, docInfo.get_firm());
                        stmt.bindLong(4, head.get_sourceWarehouseType());
                        stmt.bindString(5, stockList.get(i).get_stock().get_ownCode());
                        stmt.bindLong(6, stockList.get(i).get_stock().get_ownFirm());
                        stmt.bindLong(7, stockList.get(i).get_stock().get_ownType());
                        stmt.bindString(8, stockList.get(i).get_product().get_code());
                        stmt.bindLong(9, stockList.get(i).get_product().get_firm());
                        stmt.bindLong(10, stockList.get(i).get_product().get_type());
                        stmt.bindDouble(11, 0);
                        stmt.bindDouble(12, stockList.get(i).get_stock().get_objectAmount1().doubleValue());

                        if (stockList.get(i).get_product().get_unitType() != null)
                        {
                            stmt.bindLong(13, stockList.get(i).get_product().get_unitType());
                        }
                        else
                        {
                            stmt.bindNull(13);
                        }

                        if (stockList.get(i).get_product().get_packUnitType() != null)
                        {
                            stmt.bindLong(14, stockList.get(i).get_product().get_packUnitType());
                        }
                        else
                        {
                            stmt.bindNull(14);
                        }

                        if (stockList.get(i).get_stock().get_objectSerial() != null)
                        {
                            stmt.bindString(15, stockList.get(i).get_stock().get_objectSerial());
                        }
                        else
                        {
                            stmt.bindNull(15);
                        }

                        if (stockList.get(i).get_stock().get_objectDateTime() != null)
                        {
                            stmt.bindString(16, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(stockList.get(i).get_stock().get_objectDateTime()));
                        }
                        else
                        {
                            stmt.bindNull(16);
                        }

                        stmt.bindLong(17, 9);

                        if (stockList.get(i).get_stock().get_erpSIdd() != null)
                        {
                            stmt.bindLong(18, stockList.get(i).get_stock().get_erpSIdd());
                        }
                        else
                        {
                            stmt.bindNull(18);
                        }

                        stmt.execute();

                        sIdd++;
                    }

                    SQL = " INSERT INTO Documents_Stock_link (Firm, DocType, DIdd, SIdd, Head, DelNote, Position, Status) " +
                            " VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
                    stmt = db.compileStatement(SQL);

                    // There is one link row per stock item, with consecutive DIdd values. Items
                    // that share a code point to the same position id.
                    for (i = 0; i < stockList.size(); i++)
                    {
                        stmt.clearBindings();
                        stmt.bindLong(1, docInfo.get_firm());
                        stmt.bindLong(2, docInfo.get_docType());
                        stmt.bindLong(3, dIdd);
                        stmt.bindLong(4, stockList.get(i).get_stock().get_sIdd());
                        stmt.bindString(5, head.get_head());
                        stmt.bindString(6, deliveryNoteNumber);
                        // Every code was put into insertedCodes in the position loop, so this
                        // lookup is never null here.
                        stmt.bindLong(7, insertedCodes.get(stockList.get(i).get_product().get_code()));
                        stmt.bindLong(8, 1);
                        stmt.execute();

                        dIdd += 1;
                    }
                }

                // This is reached only after every insert succeeded. Any exception leaves the flag
                // false, so endTransaction rolls back.
                commitTransaction = true;
            }
            catch (Exception exTransErr)
            {
                throw new Exception("Error in automaticFillInventoryDocument - transaction error: " + exTransErr.getMessage());
            }
            finally
            {
                if (commitTransaction)
                {
                    db.setTransactionSuccessful();
                }
                // endTransaction always runs. Without setTransactionSuccessful, all inserts made
                // in this call are discarded.
                db.endTransaction();
            }
        }
        catch (Exception ex)
        {
            CommonFunctions.crashlyticsLog(ex, "automaticFillInventoryDocument");
            commitTransaction = false;
        }

        return commitTransaction;
    }

    /**
     * Returns the head of the newest document of type 10026 for the firm and source warehouse. It
     * returns an empty string when there is none, when that document has no positions, or when any
     * error occurs.
     */
    public String getCumulativeDocumentHeadForWarehouseInventory(Head head, DocInfo docInfo)
    {
        Cursor cursor = null;
        SQLiteDatabase db;
        String query;
        Integer type;
        String returnDocHead = "";
        String additionalWhere = "";
        String[] params = null;
        Date sessionStartDate;

        try
        {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if(db == null)
            {
                throw new Exception("db object is null");
            }

            // check if start of session exists
            query = "SELECT VarDateTime FROM Variable WHERE Firm = ? AND Type = ?";
            // 5 * 5000 is 25000. When a Variable row of that type exists, only documents created
            // at or after its VarDateTime count.
            params = new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(5 * 5000)};
            cursor = db.rawQuery(query, params);
            if (cursor.moveToFirst())
            {
                // The value is parsed and then formatted back into the same pattern. Text that
                // does not parse throws and is logged, and the method returns an empty string, so
                // the caller builds a new document.
                sessionStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("VarDateTime")));

                additionalWhere = " AND DTCreation >= ? ";

                params = new String[]{String.valueOf(10026), String.valueOf(docInfo.get_firm()),
                        String.valueOf(head.get_sourceWarehouseCode()),
                        String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(sessionStartDate))};
            }
            else
            {
                params = new String[]{String.valueOf(10026), String.valueOf(docInfo.get_firm()),
                        String.valueOf(head.get_sourceWarehouseCode())};
            }

            query = "SELECT Head FROM Head WHERE DocType = ? AND Firm = ? AND SourceWarehouseCode = ?  "
                    + additionalWhere +
                    " ORDER BY DTCreation DESC, Head DESC LIMIT 1";
            cursor = db.rawQuery(query, params);
            if (cursor.moveToFirst())
            {
                String cumulativeHead = cursor.getString(cursor.getColumnIndex("Head"));

                // check if it has entries in database...
                query = "SELECT COUNT(P.Position) As PositionCount FROM Position P WHERE P.Head = ?";
                cursor = db.rawQuery(query, new String[]{cumulativeHead});
                if (cursor.moveToNext())
                {
                    type = cursor.getInt(0);
                    // A head with no positions is not reused, so the caller fills the document
                    // from stock instead.
                    if (type <= 0)
                    {
                        return returnDocHead;
                    }
                }
                else
                {
                    return returnDocHead;
                }

                returnDocHead = cumulativeHead;
            }
            else
            {
                return returnDocHead;
            }
        }
        catch (Exception ex)
        {
            CommonFunctions.crashlyticsLog(ex, "getCumDocHeadForWarehouseInventory");
        }
        finally
        {
            closeCursor(cursor);
        }

        return returnDocHead;
    }
}
