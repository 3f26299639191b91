package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    /**
     * Updates the position row and its linked Stock row in one transaction. Errors are returned in
     * the DbReturnObject, not thrown. If no database is available, the returned object carries no
     * error.
     */
    public DbReturnObject updatePosPositionOfTypeN(final Position position, final Head head, final Context context) {
        SQLiteDatabase db;
        Cursor cursor = null;
        DbReturnObject retObj = new DbReturnObject();

        try {

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                db.beginTransaction();

                try {
                    ContentValues values = new ContentValues();

                    // Unlike the prices, a null amount is written as NULL and clears the stored
                    // value.
                    values.put("Amount1", position.get_amount1() == null ? null : String.valueOf(position.get_amount1()));
                    values.put("Amount2", position.get_amount2() != null ? String.valueOf(position.get_amount2()) : null);
                    // Prices are written only as a pair. If either is null, both stored prices
                    // stay as they were.
                    if (position.get_price1() != null && position.get_price2() != null) {
                        values.put("Price1", String.valueOf(position.get_price1()));
                        values.put("Price2", String.valueOf(position.get_price2()));
                    }
                    if (position.get_discount() != null) {
                        values.put("Discount", String.valueOf(position.get_discount()));
                        // A discount type is written only together with its discount value.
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
                    // Locale.US keeps the timestamp digits ASCII whatever the device locale.
                    values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    values.put("SAPPacking", position.get_sAPPacking());
                    // This only ever sets the flag to 1. A value of 0 or null leaves the stored
                    // flag unchanged.
                    if(position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1){
                        values.put("PriceManuallyModified",1);
                    }

                    List<String> conditionsList = new LinkedList<>();
                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                    conditionsList.add("Position = ? ");
                    parameters.put("Position", String.valueOf(position.get_position()));

                    conditionsList.add("Head = ? ");
                    parameters.put("Head", head.get_head());

                    conditionsList.add("Firm = ? ");
                    parameters.put("Firm", String.valueOf(head.get_firm()));

                    conditionsList.add("DocType = ? ");
                    parameters.put("DocType", String.valueOf(head.get_docType()));

                    conditionsList.add("DelNote = ? ");
                    parameters.put("DelNote", getDelnote(head).get_delNote());

                    String whereClause = DbComm.join(conditionsList, " AND ");
                    // Argument order comes from the LinkedHashMap insertion order and must match
                    // the order of the ? placeholders in conditionsList. Reusing a key would
                    // overwrite its value and leave one placeholder without an argument.
                    String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

                    int updateCount = db.update("Position", values, whereClause, whereArgs);

                    // Zero rows means no position matched all five keys. Throwing here rolls back
                    // the transaction.
                    if(updateCount == 0) {
                        throw(new Exception("Nobena vrstica pozicij ni bila posodobljena."));
                    }

                    // Find the stock row linked to this position
                    String viewForStock = " SELECT SIdd FROM Documents_stock_link WHERE Head = ? AND Firm = ? AND Position = ?";
                    parameters = new LinkedHashMap<>();

                    parameters.clear();
                    parameters.put("Head", head.get_head());
                    // The link lookup takes Firm from the product, while the Position update above
                    // matched on the head's firm.
                    parameters.put("Firm", String.valueOf(position.get_product().get_firm()));
                    parameters.put("Position", String.valueOf(position.get_position()));

                    whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

                    int sidd;
                    cursor = db.rawQuery(viewForStock, whereArgs);

                    try {
                        // Only the first linked stock row is read; any further links to the same
                        // position are ignored.
                        if(cursor.moveToFirst()) {
                            sidd = cursor.getInt(cursor.getColumnIndex("SIdd"));
                        } else {
                            throw(new Exception("Vrstica Stocka vezana nad odkument ni bila najedena."));
                        }
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    values.clear();
                    values.put("ObjectAmount1", String.valueOf(String.valueOf(position.get_amount1())));

                    updateCount = db.update("Stock", values, "SIdd = ? ", new String[] {String.valueOf(sidd)});

                    // The transaction is marked successful only after the Position, Stock and
                    // active stock updates all succeed. Any throw skips that, and endTransaction
                    // then rolls everything back.
                    if (updateCount != 0) {
                        String res = updateActiveStockOnPositionUpdate(position, head, context, db);
                        // An empty result string means success; any other text is the error
                        // message.
                        if (res.equals("")) {
                            db.setTransactionSuccessful();
                        } else
                            throw (new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", res)));
                    } else throw (new Exception("Nobena vrstica stock-a vezanega na pozicijo ni bila posodobljena."));
                } catch (Exception e) {
                    // Only the message is carried forward, so the outer catch sees a plain
                    // Exception, and its null-message fallback can only fire if the original
                    // message was null.
                    throw (new Exception(e.getMessage()));
                }
                finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            // Falls back to toString() when the exception carries no message.
            retObj.set_errorText(String.format("Napaka: %s", e.getMessage() == null ? e.toString() : e.getMessage()));
            retObj.set_isError(true);
        }

        return retObj;
    }

    /**
     * Creates a LOT/serial position as one transaction, in this order: Stock row, then Position,
     * then Documents_stock_link joining them by SIdd and Position, then Barcode, then active
     * stock, then package. Any failure rolls back every insert. It returns false instead of
     * throwing.
     */
    public boolean insertNewPosLOTorSerial(Position position, Head head, DocInfo docInfo) {
        SQLiteDatabase db;
        ContentValues values;
        int sIdd;
        Integer dIdd;
        long insertCount;
        boolean success = true;

        try {

            // This uses the context field, not a parameter, so the field must be set before
            // calling.
            db = DatabaseHelper.getInstance(this.context).getWritableDatabase();

            if (db == null)
                return false;

            db.beginTransaction();

            try {
                sIdd = getNextSidd();
                values = new ContentValues();
                String strActiveStockRes;

                values.put("SIdd", sIdd);

                // The destination warehouse takes precedence over the source. A head with neither
                // is rejected.
                if(head.get_destinationWarehouseCode() != null) {
                    values.put("LocCode", head.get_destinationWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_destinationWarehouseType());
                } else if (head.get_sourceWarehouseCode() != null){
                    values.put("LocCode", head.get_sourceWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_sourceWarehouseType());
                } else {
                    throw(new Exception("Invalid document type!"));
                }

                // Without a customer code, the stock owner is stored as "0".
                if (head.get_customer() != null && head.get_customer().get_code() != null) {
                    values.put("OwnCode", head.get_customer().get_code());
                } else {
                    values.put("OwnCode", "0");
                }
                values.put("OwnFirm", head.get_firm());
                values.put("OwnType", 1001);
                values.put("ObjectCode", position.get_product().get_code());
                values.put("ObjectFirm", position.get_product().get_firm());
                values.put("ObjectType", position.get_product().get_type());
                values.put("ObjectAmount1", String.valueOf(position.get_stock().get_objectAmount1()));
                values.put("ObjectUnit1", position.get_unit1());
                values.put("ObjectSerial", position.get_stock().get_objectSerial());
                values.put("Status", 9);
                values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                if (position.get_stock().get_objectDateTime() != null)
                    values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_stock().get_objectDateTime()));
                else
                    values.putNull("ObjectDateTime");

                insertCount = db.insert("Stock", null, values);

                if (insertCount == -1) {
                    throw(new Exception("Row not inserted into Stock table!"));
                }

                values.clear();

                // The new position number is written into the caller's Position object, and it
                // stays there even if the transaction later rolls back.
                position.set_position(getNextPositionID(head, docInfo, null, position.get_overridePositionStep()));
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                values.put("DelNote", getDelnote(head).get_delNote());
                values.put("Code", position.get_product().get_code());
                values.put("Firm", head.get_firm());
                values.put("Type", position.get_product().get_type());
                values.put("Amount1", String.valueOf(position.get_amount1()));

                // A null Amount2 is left out, so the column keeps its default.
                if(position.get_amount2() != null)
                    values.put("Amount2", String.valueOf(position.get_amount2()));

                values.put("Unit1", position.get_product().get_unitType());
                values.put("Unit2", position.get_product().get_packUnitType());
                values.put("Status", 1);
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                if (position.get_price1() != null && position.get_price2() != null) {
                    values.put("Price1", String.valueOf(position.get_price1()));
                    values.put("Price2", String.valueOf(position.get_price2()));
                }

                if (position.get_discount() != null) {
                    values.put("Discount", String.valueOf(position.get_discount()));
                }

                if (position.get_discount2() != null) {
                    values.put("Discount2", String.valueOf(position.get_discount2()));
                }

                if (position.get_discount3() != null) {
                    values.put("Discount3", String.valueOf(position.get_discount3()));
                }

                if (position.get_discount4() != null) {
                    values.put("Discount4", String.valueOf(position.get_discount4()));
                }

                if (position.get_discount5() != null) {
                    values.put("Discount5", String.valueOf(position.get_discount5()));
                }
                values.put("SAPPacking", position.get_sAPPacking());
                if(position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1){
                    values.put("PriceManuallyModified",1);
                }
                values.put("WorkOrderId", position.get_workOrderId());
                if (position.get_nextServiceDate() != null)
                    values.put("NextServiceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_nextServiceDate()));
                else
                    values.putNull("NextServiceDate");

                insertCount = db.insert("Position", null, values);

                if (insertCount == -1) {
                    throw(new Exception("Row not inserted into Position table!"));
                }

                dIdd = getNextDidd();

                // -1 is the sentinel for "no id available".
                if(dIdd == -1){
                    throw(new Exception("Can't get next Didd from Document_Stock_link!"));
                }

                values.clear();
                values.put("Firm", head.get_firm());
                values.put("DocType", head.get_docType());
                values.put("DIdd", dIdd);
                values.put("SIdd", sIdd);
                values.put("Head", head.get_head());
                values.put("DelNote", getDelnote(head).get_delNote());
                values.put("Position", position.get_position());
                values.put("Status", 1);

                insertCount = db.insert("Documents_stock_link", null, values);
                if (insertCount == -1) {
                    throw(new Exception("Row not inserted into Document_stock_link table!"));
                }

                int bIdd = getNextBidd();

                if(bIdd == -1){
                    throw(new Exception("Can't get next BIdd from Barcode!"));
                }

                values.clear();
                values.put("BIdd", bIdd);
                values.put("Firm", head.get_firm());
                values.put("Code", position.get_product().get_code());
                values.put("Type", 1013);
                // The serial number doubles as the barcode, tied to the new stock row by SIdd.
                values.put("BarCode", position.get_stock().get_objectSerial());
                values.put("Status", 9);
                values.put("SIdd", sIdd);

                insertCount = db.insert("Barcode", null, values);
                if (insertCount == -1) {
                    throw(new Exception("Failed to create Barcode row!"));
                }

                strActiveStockRes = updateActiveStockOnPositionUpdate(position, head, context, db);

                // A non-empty result is an error message from the active stock update.
                if(strActiveStockRes.length() > 0)
                    throw(new Exception(MessageFormat.format("Active stock not updated: {0}", strActiveStockRes)));

                boolean updatePackagePositionRes = updatePackageOnPosition(position, head, docInfo);

                if(!updatePackagePositionRes)
                    throw(new Exception("Package not updated/inserted for position"));
            }
            catch (Exception e){
                // Clearing success keeps the finally block from committing, so endTransaction
                // rolls back.
                success = false;
                throw (new Exception(e.getMessage()));
            }
            finally {
                // Commit unless an exception marked the transaction as failed
                if(success)
                    db.setTransactionSuccessful();
                db.endTransaction();
            }

            // Reached only after the finally block has committed.
            return true;
        }
        catch (Exception e) {
            // Every failure is logged and reported only as false; the caller gets no message.
            CommonFunctions.crashlyticsLog(e, "insNewSaleLOTorSer");
            return false;
        }
    }

}
