package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm{

    Context context;

    /**
     * Returns the product's serials at the document's location, each tied to its position on this
     * head if it has one. Returns null when the database can't be opened or any step throws, so
     * callers can tell failure apart from an empty list.
     */
    public ArrayList<Serial> getAllPosSerialsDetails(Head head, Product product, DocInfo docInfo) {
        ArrayList<Serial> retSerial = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                DbCommSaleDoc dbCommSale = this.getSale();

                List<Position> positionList = dbCommSale.getSaleDocPositions(head);

                // Lists every stock row of the product at the head's location with Status 1. The
                // left joins keep serials that aren't linked to this document, with
                // ProcessedAmount 0 and a null Position.
                String query = " SELECT p.Position, so.ObjectSerial, COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount FROM Stock so " +
                        " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                        " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                        " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                        " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                        " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

                // Insertion order must match the order of the ? placeholders: first the three
                // subquery values, then the WHERE values. LinkedHashMap keeps that order in
                // values().
                LinkedHashMap<String, String> selectionArgsMap = new LinkedHashMap<>();

                selectionArgsMap.put("Head", head.get_head());
                selectionArgsMap.put("Firm", String.valueOf(head.get_firm()));
                selectionArgsMap.put("DocType", String.valueOf(head.get_docType()));

                selectionArgsMap.put("ObjectCode", product.get_code());
                selectionArgsMap.put("ObjectFirm", String.valueOf(product.get_firm()));
                selectionArgsMap.put("ObjectType", String.valueOf(product.get_type()));

                // The source location takes precedence when both source and destination warehouse
                // codes are set.
                if (head.get_sourceWarehouseCode() != null) {
                    selectionArgsMap.put("LocCode", head.get_sourceLocation().get_code());
                    selectionArgsMap.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                    selectionArgsMap.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
                } else if (head.get_destinationWarehouseCode() != null) {
                    selectionArgsMap.put("LocCode", head.get_destinationLocation().get_code());
                    selectionArgsMap.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                    selectionArgsMap.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
                }

                selectionArgsMap.put("Status", String.valueOf(1));

                c = db.rawQuery(query, selectionArgsMap.values().toArray(new String[selectionArgsMap.values().size()]));
                while (c.moveToNext()) {
                    Serial serial = new Serial();
                    // A null Position means the serial isn't linked to this document, so it stays
                    // without a position.
                    if (!c.isNull(c.getColumnIndex("Position"))) {
                        for (Position tempPos : positionList) {
                            // Matches by position number against the positions loaded for this
                            // head. If no loaded position has the number, the serial is left
                            // without a position.
                            if (tempPos.get_position() == c.getInt(c.getColumnIndex("Position"))) {
                                serial.set_position(tempPos);
                                break;
                            }
                        }
                    }

                    serial.set_serial(c.getString(c.getColumnIndex("ObjectSerial")));
                    serial.set_objectAmount(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("ProcessedAmount"))));
                    serial.set_stock(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("StockAmount"))));
                    // A serial counts as processed only when a loaded position was matched, not
                    // just when the row had a Position value.
                    serial.set_processed(!(serial.get_position() == null));

                    if (docInfo.get_docType() == 10001) {
                        // this document type only lists serials already on a position
                        if (serial.get_position() != null) {
                            retSerial.add(serial);
                        }
                    } else {
                        retSerial.add(serial);
                    }
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getAllSaleSerialsDet");
            return null;
        } finally {
            // Closes the cursor on both the normal and the exception path.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retSerial;
    }

    /**
     * Inserts a Position row, a Stock row with status 9 and a Documents_stock_link row, then
     * updates active stock, all in one transaction. Any failed insert, non-empty update result or
     * exception leaves nothing committed.
     */
    public DbReturnObject insertNewPosPositionOfTypeN(Position position, Head head, DocInfo docInfo) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        DbReturnObject retObj = new DbReturnObject();

        if (db != null) {
            db.beginTransaction();
            boolean success = false;
            try {
                // The number is written into the passed position before the insert and stays there
                // even if the transaction is rolled back.
                position.set_position(getNextPositionID(head, docInfo, db, position.get_overridePositionStep()));

                ContentValues values = new ContentValues();
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                values.put("DelNote", getDelnote(head).get_delNote());
                values.put("Firm", head.get_firm());
                values.put("Code", position.get_product().get_code());
                values.put("Type", position.get_product().get_type());
                if (position.get_amount1_disp() != null)
                    values.put("Amount1_disp", position.get_amount1_disp());
                if (position.get_amount1() != null)
                    values.put("Amount1", String.valueOf(position.get_amount1()));
                if (position.get_amount2() != null)
                    values.put("Amount2", String.valueOf(position.get_amount2()));
                if (position.get_product().get_unitType() != null)
                    values.put("Unit1", position.get_product().get_unitType());
                if (position.get_product().get_packUnitType() != null)
                    values.put("Unit2", position.get_product().get_packUnitType());
                // Prices are only written as a pair. If either one is null, neither is stored.
                if (position.get_price1() != null && position.get_price2() != null) {
                    values.put("Price1", String.valueOf(position.get_price1()));
                    values.put("Price2", String.valueOf(position.get_price2()));
                }
                if (position.get_discount() != null) {
                    values.put("Discount", String.valueOf(position.get_discount()));

                    // A discount type is only stored together with its discount.
                    if (position.get_sAPDiscountType() != null) {
                        values.put("SAPDiscountType", String.valueOf(position.get_sAPDiscountType()));
                    }
                }
                if (position.get_discount2() != null) {
                    values.put("Discount2", String.valueOf(position.get_discount2()));

                    if (position.get_sAPDiscount2Type() != null) {
                        values.put("SAPDiscount2Type", String.valueOf(position.get_sAPDiscount2Type()));
                    }
                }
                if (position.get_discount3() != null) {
                    values.put("Discount3", String.valueOf(position.get_discount3()));

                    if (position.get_sAPDiscount3Type() != null) {
                        values.put("SAPDiscount3Type", String.valueOf(position.get_sAPDiscount3Type()));
                    }
                }
                values.put("Notes", position.get_notes());
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("SAPPacking", position.get_sAPPacking());
                values.put("Status", 1);

                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1)
                    values.put("PriceManuallyModified", 1);

                // SQLiteDatabase.insert returns -1 on failure. In that case success stays false
                // and the transaction rolls back.
                long res = db.insert("Position", null, values);
                if (res > 0) {
                    // The same SIdd keys the stock row and the link row below.
                    int SId = getNextSidd();

                    // STOCK INSERT
                    values.clear();
                    values.put("SIdd", SId);
                    // Unlike the serial lookup, the destination warehouse takes precedence here.
                    // With neither one set, the exception rolls back the Position insert.
                    if (head.get_destinationWarehouseCode() != null) {
                        values.put("LocCode", head.get_destinationWarehouseCode());
                        values.put("LocFirm", head.get_firm());
                        values.put("LocType", head.get_destinationWarehouseType());
                    } else if (head.get_sourceWarehouseCode() != null) {
                        values.put("LocCode", head.get_sourceWarehouseCode());
                        values.put("LocFirm", head.get_firm());
                        values.put("LocType", head.get_sourceWarehouseType());
                    } else {
                        throw new Exception("Invalid document type!");
                    }
                    values.put("OwnCode", head.get_customer().get_code());
                    values.put("OwnFirm", head.get_customer().get_firm());
                    values.put("OwnType", head.get_customer().get_type());
                    values.put("ObjectCode", position.get_product().get_code());
                    values.put("ObjectFirm", position.get_product().get_firm());
                    values.put("ObjectType", position.get_product().get_type());
                    values.put("ObjectAmount1", String.valueOf(position.get_amount1()));
                    if (position.get_product().get_unitType() != null)
                        values.put("ObjectUnit1", position.get_product().get_unitType());
                    if (position.get_product().get_packUnitType() != null)
                        values.put("ObjectUnit2", position.get_product().get_packUnitType());
                    values.put("Status", 9);
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

                    long resStock = db.insert("Stock", null, values);
                    if (resStock > 0) {

                        // DOCUMENT LINK INSERT
                        int DIdd = getNextDidd();

                        values.clear();
                        values.put("DIdd", DIdd);
                        values.put("Firm", head.get_firm());
                        values.put("DocType", head.get_docType());
                        values.put("SIdd", SId);
                        values.put("Head", head.get_head());
                        values.put("DelNote", getDelnote(head).get_delNote());
                        values.put("Position", position.get_position());
                        values.put("Status", 1);

                        // SQLite matches table names case-insensitively, so this is the same table
                        // the serial query reads as Documents_Stock_link.
                        long resDSL = db.insert("Documents_stock_link", null, values);

                        if (resDSL > 0) {
                            success = true;
                        }

                        if (success) {
                            // The position's stock object carries the new SIdd when it is handed
                            // to the active stock update.
                            position.get_stock().set_sIdd(SId);
                            String strActiveStockRes = updateActiveStockOnPositionUpdate(position, head, context, db);

                            // A non-empty result is an error. Throwing here rolls back all three
                            // inserts.
                            if (strActiveStockRes.length() > 0) {
                                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                            }
                        }
                    }
                }

                if (success) {
                    db.setTransactionSuccessful();
                }

                // errorText is only set on the exception path. An insert that returns -1 reports
                // an error with no text.
                retObj.set_isError(!success);

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "insNewSalePosTypeN");
                retObj.set_isError(true);
                retObj.set_errorText(e.getMessage());
            } finally {
                // Without setTransactionSuccessful, endTransaction rolls back everything since
                // beginTransaction.
                db.endTransaction();
            }
        } else {
            // No database means no work was done, and the error carries no text.
            retObj.set_isError(true);
        }

        return retObj;
    }

}
