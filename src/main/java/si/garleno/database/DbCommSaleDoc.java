/*
 * Stores and reads the lines of sale documents in the local SQLite database. Each position row is
 * paired with a Stock row, and a Documents_stock_link row ties the two together; LOT and serial
 * positions also get a Barcode row. Write methods run inside one transaction on the shared
 * writable database and insert or update these rows in a fixed order. They then ask DbComm to
 * recompute the ACTIVE stock row, and for LOT/serial lines the package links, committing only when
 * every step succeeded. Read methods join Position with Products, Stock, Barcode and lookup tables
 * to rebuild Position, Lot and Serial objects, and delete methods remove the link, stock and
 * position rows before refreshing active stock.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;
import si.garleno.fiscalsi.DbCommFiscalSI;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Contains all methods for manipulating with Sale documents
 */
public class DbCommSaleDoc {

    /**
     * Supplies the id sequences (SIdd, DIdd, BIdd, position numbers), the head's delivery note,
     * and the ACTIVE stock and package updates. The constructor makes sure it is never null.
     */
    private DbComm dbComm;
    /**
     * Used to reach the DatabaseHelper singleton and passed on to DbComm calls that need a
     * context.
     */
    private Context context;


    /**
     * If the caller has no DbComm to share, a new one is built from the same context. Every method
     * can then call dbComm without a null check.
     */
    public DbCommSaleDoc(Context context, DbComm dbComm) {
        this.context = context;
        this.dbComm = dbComm;
        if (this.dbComm == null) {
            this.dbComm = new DbComm(context);
        }
    }

    /**
     * Closes the cursor only when it exists and is still open. Finally blocks can therefore call
     * it even when the query threw before a cursor was assigned and cr is still null.
     */
    void closeCursor(Cursor cr) {
        if (cr != null && !cr.isClosed()) {
            cr.close();
        }
    }

    /**
     * Puts the separator between items but not after the last one. For example, ["Head = ? ",
     * "Firm = ? "] with " AND " gives "Head = ?  AND Firm = ? ". An empty list gives an empty
     * string.
     */
    private String join(List<String> s, String ovojnica) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            // Stopping here, before the append below, keeps a trailing separator out of the
            // result.
            if (!iter.hasNext()) {
                break;
            }
            builder.append(ovojnica);
        }
        return builder.toString();
    }

    /***************************************** Sale document positions **************************************/

    /***** Sale document NON LOT and NON SERIAL products methods *****/

    /**
     * Inserts new sale Position into Position table
     * Also updates Stock table and Documents_stock_link table
     *
     * @param position
     * @param head
     * @return Returns DbReturnObject - object that contains whether inserting was successful or not
     */
    public DbReturnObject insertNewSalePositionOfTypeN(Position position, Head head, DocInfo docInfo) {

        // The error flag is set from success only after all three inserts. Exceptions fill in the
        // error text instead.
        DbReturnObject retObj = new DbReturnObject();
        // Every insert below shares one transaction on this handle. If success never becomes true,
        // endTransaction in the finally block rolls back the Position, Stock and link rows
        // together, so no half-built line is left behind.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        boolean success = false;
        if (db != null) {
            db.beginTransaction();
            try {
                // The position number is allocated with this same handle inside the transaction
                // and written back into the position object. The link row below and the ACTIVE
                // stock update both read it from there.
                position.set_position(dbComm.getNextPositionID(head, docInfo, db, position.get_overridePositionStep()));
                ContentValues values = new ContentValues();
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                // The DelNote comes from DbComm for this head. The same call is repeated for the
                // link row, so both rows carry the same delivery note value and later lookups that
                // match on DelNote find both.
                values.put("DelNote", dbComm.getDelnote(head).get_delNote());
                values.put("Firm", head.get_firm());
                values.put("Code", position.get_product().get_code());
                values.put("Type", position.get_product().get_type());
                // Optional columns are put only when the value is non-null. An absent key lets the
                // column take its table default rather than an explicit NULL.
                if (position.get_amount1_disp() != null) {
                    values.put("Amount1_disp", position.get_amount1_disp());
                }
                if (position.get_amount1() != null) {
                    // Amounts are stored as the BigDecimal's text. This keeps the exact decimal
                    // form, so 1.50 is written as "1.50" and read back through
                    // CommonFunctions.newBigDecimal.
                    values.put("Amount1", String.valueOf(position.get_amount1()));
                }
                if (position.get_amount2() != null) {
                    values.put("Amount2", String.valueOf(position.get_amount2()));
                }
                if (position.get_product().get_unitType() != null) {
                    values.put("Unit1", position.get_product().get_unitType());
                }
                if (position.get_product().get_packUnitType() != null) {
                    values.put("Unit2", position.get_product().get_packUnitType());
                }
                // Prices are stored only as a pair. If either one is null, neither is written.
                if (position.get_price1() != null && position.get_price2() != null) {
                    values.put("Price1", String.valueOf(position.get_price1()));
                    values.put("Price2", String.valueOf(position.get_price2()));
                }
                // A discount type is written only together with its discount value. A type whose
                // discount is null is dropped.
                if (position.get_discount() != null) {
                    values.put("Discount", String.valueOf(position.get_discount()));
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
                // Both stamps use the current time in "yyyy-MM-dd HH:mm:ss" with Locale.US, so
                // digits stay ASCII whatever the device locale. The read methods parse the same
                // pattern.
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("SAPPacking", position.get_sAPPacking());
                // New lines start with Status 1 and Changed 1. updateSalePositionOfTypeN later
                // matches only rows whose Changed is still 1.
                values.put("Status", 1);
                values.put("Changed", 1);
                values.put("PositionLink", position.get_positionLink());
                values.put("EHIdd", position.get_eHIdd());

                if (position.get_expectedAmount() != null) {
                    values.put("ExpectedAmount", String.valueOf(position.get_expectedAmount()));
                }

                // The flag is stored only when it equals exactly 1. Null or any other value leaves
                // the column at its default.
                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                    values.put("PriceManuallyModified", 1);
                }

                if (position.get_serviceGroupId() != null) {
                    values.put("ServiceGroupId", position.get_serviceGroupId());
                }
                if (position.get_servicePosition() != null) {
                    values.put("ServicePosition", position.get_servicePosition());
                }
                if (position.get_serviceGroupId() != null) {
                    values.put("ServiceGroupId", position.get_serviceGroupId());
                }
                if (position.get_serviceSerialNumber() != null) {
                    values.put("ServiceSerialNumber", position.get_serviceSerialNumber());
                }
                if (position.get_serviceCounterBefore() != null) {
                    values.put("ServiceCounterBefore", position.get_serviceCounterBefore());
                }
                if (position.get_serviceCounterAfter() != null) {
                    values.put("ServiceCounterAfter", position.get_serviceCounterAfter());
                }
                // The warranty flag is saved as the text "true" or "false". getSaleDocPositionList
                // turns it back with Boolean.parseBoolean.
                values.put("ServiceWarranty", (position.is_serviceWarranty() ? "true" : "false"));

                // SQLiteDatabase.insert returns the new row id, or -1 on failure. The check below
                // treats anything not above zero as a failed step.
                long result = db.insert("Position", null, values);

                //If Position insert was successful get next Sidd and insert Stock and Document_stock_link
                if (result > 0) {
                    // The stock id is drawn only after the Position row exists, so a failed
                    // position insert uses no SIdd.
                    int sIdd = dbComm.getNextSidd(); //Sidd of new stock row

                    //Set values for stock and Document_stock_link
                    values.clear();
                    values.put("SIdd", sIdd); //New Stock.Sidd

                    // The destination warehouse wins over the source warehouse. For a head with
                    // neither, the throw lands in the catch below, which returns an error and lets
                    // the transaction roll back.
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

                    // Owner fields come straight from the head's customer. A head without a
                    // customer makes this line throw, and the whole insert is rolled back as an
                    // error.
                    values.put("OwnCode", head.get_customer().get_code());
                    values.put("OwnFirm", head.get_customer().get_firm());
                    values.put("OwnType", head.get_customer().get_type());
                    values.put("ObjectCode", position.get_product().get_code());
                    values.put("ObjectFirm", position.get_product().get_firm());
                    values.put("ObjectType", position.get_product().get_type());
                    // The stock quantity mirrors the position's Amount1. updateSalePositionOfTypeN
                    // keeps the two in step later.
                    values.put("ObjectAmount1", String.valueOf(position.get_amount1()));
                    if (position.get_product().get_unitType() != null) {
                        values.put("ObjectUnit1", position.get_product().get_unitType());
                    }
                    if (position.get_product().get_packUnitType() != null) {
                        values.put("ObjectUnit2", position.get_product().get_packUnitType());
                    }
                    // Document stock rows get Status 9. The LOT and serial read queries take
                    // warehouse rows only with Status 1, so these document rows never show up
                    // there as available stock.
                    values.put("Status", 9);
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

                    result = db.insert("Stock", null, values);

                    if (result > 0) {
                        // The link row ties head, delivery note and position to the new SIdd.
                        // deletePosition and updateSalePositionOfTypeN find the stock row through
                        // this link.
                        int dIdd = dbComm.getNextDidd();
                        values.clear();

                        values.put("DIdd", dIdd);
                        values.put("Firm", head.get_firm());
                        values.put("DocType", head.get_docType());
                        values.put("SIdd", sIdd);
                        values.put("Head", head.get_head());
                        values.put("DelNote", dbComm.getDelnote(head).get_delNote());
                        values.put("Position", position.get_position());
                        values.put("Status", 1);

                        result = db.insert("Documents_stock_link", null, values);
                        if (result > 0) {
                            success = true;
                        }

                        // The new SIdd must be in the position's stock object before the ACTIVE
                        // stock update reads it. get_stock() must already be non-null here.
                        if (success) {
                            position.get_stock().set_sIdd(sIdd); //Set stock Sidd
                            String strActiveStockRes = dbComm.updateActiveStockOnPositionUpdate(position, head, context, db);
                            // DbComm returns an empty string on success and an error text
                            // otherwise. Any text is turned into an exception, so the commit below
                            // is skipped.
                            if (strActiveStockRes.length() > 0) {
                                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                            }
                        }

                    }
                }

                //Transaction oze komitan ce je succesu true
                if (success) {
                    // The commit happens only when all three inserts and the ACTIVE stock update
                    // succeeded. Otherwise endTransaction discards them.
                    db.setTransactionSuccessful();
                }
                // Reached without an exception, isError is true only when one of the inserts
                // returned a non-positive id.
                retObj.set_isError(!success);
            } catch (Exception ex) {
                // The exception is logged and its message returned to the caller. The finally
                // block still ends the transaction without a commit.
                CommonFunctions.crashlyticsLog(ex, "insNewSalePosTypeN");
                retObj.set_errorText(ex.getMessage());
                retObj.set_isError(true);
            } finally {
                db.endTransaction();
            }
        } else {
            // With no database handle there is nothing to roll back, so only the error flag is
            // set, without any text.
            retObj.set_isError(true);
        }
        return retObj;
    }

    /**
     * Updates Sale document position of non LOT and non SERIAL product
     * //For sale product position also update ACTIVE stock row related to the Position
     *
     * @param position
     * @param head
     * @param context
     * @return
     */
    public DbReturnObject updateSalePositionOfTypeN(Position position, Head head, Context context) {
        // Every failure is caught by the outer try and returned as a formatted error text. Success
        // is a return object whose error flag was never set.
        DbReturnObject retObj = new DbReturnObject();

        try {
            // This uses the context parameter rather than the field. Both reach the same
            // DatabaseHelper singleton.
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            boolean success = false;
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    // Unlike the optional fields, both amounts are always written, as explicit
                    // NULL when missing. An update can therefore clear an amount.
                    values.put("Amount1", (position.get_amount1() == null ? null : String.valueOf(position.get_amount1())));
                    values.put("Amount2", (position.get_amount2() == null ? null : String.valueOf(position.get_amount2())));
                    if (position.get_price1() != null && position.get_price2() != null) {
                        values.put("Price1", String.valueOf(position.get_price1()));
                        values.put("Price2", String.valueOf(position.get_price2()));
                    }
                    if (position.get_discount() != null) {
                        values.put("Discount", String.valueOf(position.get_discount()));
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
                    // Only the last-change stamp is refreshed. DTCreation keeps the value written
                    // at insert.
                    values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    values.put("SAPPacking", position.get_sAPPacking());
                    if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                        values.put("PriceManuallyModified", 1);
                    }

                    // The conditions and their values are built in parallel. LinkedHashMap keeps
                    // insertion order, so the values line up with the ? placeholders in the order
                    // the conditions were added. Each key must be unique, because a repeated put
                    // would replace a value instead of adding one.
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
                    parameters.put("DelNote", dbComm.getDelnote(head).get_delNote());
                    // Only rows still flagged Changed = 1 are updated. A row with any other
                    // Changed value gives zero updated rows and the exception further down.
                    conditionsList.add("Changed = ? ");
                    parameters.put("Changed", String.valueOf(1));

                    String whereClause = join(conditionsList, " AND ");
                    String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

                    int results = db.update("Position", values, whereClause, whereArgs);

                    if (results != 0) {
                        int sIdd = 0; //SIdd of row that is linked with Position
                        // The lookup finds the stock row linked to this position. It filters by
                        // the product's firm together with head and position number.
                        String query = " SELECT SIdd FROM Documents_stock_link WHERE Head = ? AND Firm = ? AND Position = ?";

                        // A fresh map is used so the WHERE values above are not carried into this
                        // query's arguments.
                        parameters = new LinkedHashMap<>();
                        parameters.clear();

                        parameters.put("Head", head.get_head());
                        parameters.put("Firm", String.valueOf(position.get_product().get_firm()));
                        parameters.put("Position", String.valueOf(position.get_position()));

                        String[] args = parameters.values().toArray(new String[parameters.values().size()]);

                        Cursor cr = db.rawQuery(query, args);
                        try {
                            // The first matching link row is used. With no row the update aborts,
                            // because the stock quantity could not be kept in step.
                            if (cr.moveToFirst()) {
                                sIdd = cr.getInt(cr.getColumnIndex("SIdd"));
                            } else {
                                throw new Exception("Vrstica Stocka vezana nad odkument ni bila najedena.");
                            }
                        } finally {
                            if (cr != null && !cr.isClosed()) {
                                cr.close();
                            }
                        }

                        values.clear();
                        // Only the stock quantity is changed. Location and owner stay as they were
                        // when the row was created.
                        values.put("ObjectAmount1", String.valueOf(String.valueOf(position.get_amount1())));

                        // The stock row is addressed by the SIdd found above. Zero updated rows
                        // aborts the whole update.
                        results = db.update("Stock", values, "SIdd = ? ", new String[]{String.valueOf(sIdd)});

                        if (results != 0) {
                            success = true;
                            //for sales update ACTIVE stock row related to positions current Stock.SIdd
                            String strActiveStockRes = dbComm.updateActiveStockOnPositionUpdate(position, head, context, db);
                            if (strActiveStockRes.length() > 0) {
                                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                            }
                        } else {
                            throw new Exception("Nobena vrstica stock-a vezanega na pozicijo ni bila posodobljena.");
                        }
                    } else {
                        throw new Exception("Nobena vrstica pozicij ni bila posodobljena.");
                    }

                    if (success) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception ex) {
                    // Only the message is rethrown. The finally block below ends the transaction,
                    // rolling it back, before the outer catch builds the error text.
                    throw new Exception(ex.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception ex) {
            // The error text falls back to toString when the exception has no message, as with
            // many NullPointerExceptions, so the text is never just the prefix and "null".
            retObj.set_errorText(String.format("Napaka: %s", ex.getMessage() == null ? ex.toString() : ex.getMessage()));
            retObj.set_isError(true);
        }
        return retObj;
    }

    /***** Sale document LOT and SERIAL products methods *****/

    /**
     * Adds new Position of product with type Serial or Lot to sale document
     * Also inserts row into Stock, Document_Stock_link and Barcode
     *
     * @param position
     * @param head
     * @return true if adding was successful, false otherwise
     */
    public boolean insertNewSaleLOTorSerial(Position position, Head head, DocInfo docInfo) {
        // Every failure, whether a missing database, a failed insert or an exception, is logged
        // and turned into false. True is returned only after the transaction has committed.
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                db.beginTransaction();
                try {
                    //*** Insert in the Stock table on the Lot/Serial level ***
                    position.get_stock().set_sIdd(dbComm.getNextSidd());
                    // One ContentValues is reused for the Stock, Position, link and Barcode rows
                    // and cleared before each. Here the stock row comes first, with its SIdd
                    // stored in position.get_stock() just above.
                    ContentValues cVal;
                    cVal = new ContentValues();
                    cVal.put("SIdd", position.get_stock().get_sIdd());

                    // The same warehouse choice as the non-LOT insert applies: destination before
                    // source, and a throw when neither is set.
                    if (head.get_destinationWarehouseCode() != null) {
                        cVal.put("LocCode", head.get_destinationWarehouseCode());
                        cVal.put("LocFirm", head.get_firm());
                        cVal.put("LocType", head.get_destinationWarehouseType());
                    } else if (head.get_sourceWarehouseCode() != null) {
                        cVal.put("LocCode", head.get_sourceWarehouseCode());
                        cVal.put("LocFirm", head.get_firm());
                        cVal.put("LocType", head.get_sourceWarehouseType());
                    } else {
                        throw new Exception("Invalid document type!");
                    }

                    // The owner code falls back to "0" when the head has no customer or the
                    // customer has no code. OwnFirm is the head's firm and OwnType is always the
                    // customer type constant.
                    String ownCode = (head.get_customer() == null || (head.get_customer() != null && head.get_customer().get_code() == null) ? "0" : head.get_customer().get_code());

                    cVal.put("OwnCode", ownCode);
                    cVal.put("OwnFirm", head.get_firm());
                    cVal.put("OwnType", IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                    cVal.put("ObjectCode", position.get_product().get_code());
                    cVal.put("ObjectFirm", position.get_product().get_firm());
                    cVal.put("ObjectType", position.get_product().get_type());
                    // The quantity comes from the stock object, which holds the amount for this
                    // one lot or serial, rather than from the position's Amount1.
                    cVal.put("ObjectAmount1", String.valueOf(position.get_stock().get_objectAmount1()));
                    cVal.put("ObjectUnit1", position.get_product().get_unitType());
                    // ObjectSerial carries the lot or serial number. The same value is written as
                    // the Barcode row's BarCode below.
                    cVal.put("ObjectSerial", position.get_stock().get_objectSerial());
                    cVal.put("Status", 9);
                    cVal.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                    // Stock has ObjectDateTime column that contains expiryDate value (date) and should work also with one product
                    // (multiple but same LOT products) where each product has different expiry date
                    if (position.get_stock().get_objectDateTime() != null) {
                        // The expiry date uses the same text pattern as the other timestamps. An
                        // explicit NULL is written when there is none, so a date cleared in the
                        // object is cleared in the row.
                        cVal.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_stock().get_objectDateTime()));
                    } else {
                        cVal.putNull("ObjectDateTime");
                    }

                    long result = db.insert("Stock", null, cVal);

                    // Each insert below is checked for the -1 failure result. A failure throws
                    // with its own message, and the rollback happens in the finally block.
                    if (result != -1) {

                        //*** Insert Position and Documents_Stock link ***
                        cVal.clear();
                        // The position number is allocated only after the stock row exists, and it
                        // is stored back into the position object for the link row and later
                        // updates.
                        position.set_position(dbComm.getNextPositionID(head, docInfo, null, position.get_overridePositionStep()));
                        cVal.put("Position", position.get_position());
                        cVal.put("Head", head.get_head());
                        cVal.put("DocType", head.get_docType());
                        cVal.put("DelNote", dbComm.getDelnote(head).get_delNote()); //One position can only have one delnote
                        cVal.put("Code", position.get_product().get_code());
                        cVal.put("Firm", head.get_firm());
                        cVal.put("Type", position.get_product().get_type());
                        // Amount1 and both units are always written, as NULL when missing. Amount2
                        // is written only when present.
                        cVal.put("Amount1", String.valueOf(position.get_amount1()));
                        if (position.get_amount2() != null) {
                            cVal.put("Amount2", String.valueOf(position.get_amount2()));
                        }
                        cVal.put("Unit1", position.get_product().get_unitType());
                        cVal.put("Unit2", position.get_product().get_packUnitType());
                        cVal.put("Status", 1);
                        cVal.put("Changed", 1);
                        cVal.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        cVal.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        if (position.get_price1() != null && position.get_price2() != null) {
                            cVal.put("Price1", String.valueOf(position.get_price1()));
                            cVal.put("Price2", String.valueOf(position.get_price2()));
                        }
                        if (position.get_discount() != null) {
                            cVal.put("Discount", String.valueOf(position.get_discount()));
                        }
                        if (position.get_discount2() != null) {
                            cVal.put("Discount2", String.valueOf(position.get_discount2()));
                        }
                        if (position.get_discount3() != null) {
                            cVal.put("Discount3", String.valueOf(position.get_discount3()));
                        }
                        // The fourth and fifth discounts are stored here, together with the first
                        // three. Discount types are not written for LOT and serial lines.
                        if (position.get_discount4() != null) {
                            cVal.put("Discount4", String.valueOf(position.get_discount4()));
                        }
                        if (position.get_discount5() != null) {
                            cVal.put("Discount5", String.valueOf(position.get_discount5()));
                        }
                        cVal.put("SAPPacking", position.get_sAPPacking());
                        cVal.put("PositionLink", position.get_positionLink());
                        cVal.put("EHIdd", position.get_eHIdd());

                        if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                            cVal.put("PriceManuallyModified", 1);
                        }
                        if (position.get_serviceGroupId() != null) {
                            cVal.put("ServiceGroupId", position.get_serviceGroupId());
                        }
                        if (position.get_servicePosition() != null) {
                            cVal.put("ServicePosition", position.get_servicePosition());
                        }

                        // The work order id is always written. The next service date is stored in
                        // the common text pattern, or as an explicit NULL.
                        cVal.put("WorkOrderId", position.get_workOrderId());
                        if (position.get_nextServiceDate() != null) {
                            cVal.put("NextServiceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_nextServiceDate()));
                        } else {
                            cVal.putNull("NextServiceDate");
                        }

                        result = db.insert("Position", null, cVal);

                        if (result != -1) {

                            // getNextDidd signals a failure with -1, which is checked before the
                            // value is used as a key.
                            Integer dIdd = dbComm.getNextDidd();

                            if (dIdd != -1) {
                                cVal.clear();
                                cVal.put("Firm", head.get_firm());
                                cVal.put("DocType", head.get_docType());
                                cVal.put("DIdd", dIdd);
                                cVal.put("SIdd", position.get_stock().get_sIdd()); //Input Stock.SIdd must be set because it is Documents_stock_link.SIdd
                                cVal.put("Head", head.get_head());
                                cVal.put("DelNote", dbComm.getDelnote(head).get_delNote());
                                cVal.put("Position", position.get_position());
                                cVal.put("Status", 1);

                                result = db.insert("Documents_stock_link", null, cVal);

                                if (result != -1) {
                                    // The barcode id follows the same -1 failure signal as the
                                    // DIdd above.
                                    Integer bidd = dbComm.getNextBidd();

                                    if (bidd != -1) {

                                        cVal.clear();
                                        cVal.put("BIdd", bidd);
                                        cVal.put("Firm", head.get_firm());
                                        cVal.put("Code", position.get_product().get_code());
                                        // The Barcode row is typed SERIAL for lots and serials
                                        // alike and points back to this stock row through SIdd.
                                        // The position read query skips barcodes that have a SIdd,
                                        // so this row never becomes the product's default barcode.
                                        cVal.put("Type", IFC.TYPES.INFRASTRUCTURE.SERIAL);
                                        cVal.put("BarCode", position.get_stock().get_objectSerial());
                                        cVal.put("Status", 9);
                                        cVal.put("SIdd", position.get_stock().get_sIdd());

                                        result = db.insert("Barcode", null, cVal);

                                        if (result != -1) { // Barcode row is inserted successfully

                                            // After all four rows exist, the ACTIVE stock and then
                                            // the package data are updated. Either one failing
                                            // throws and undoes everything.
                                            String strActiveStockRes = dbComm.updateActiveStockOnPositionUpdate(position, head, context, db);
                                            if (strActiveStockRes.length() > 0) {
                                                throw new Exception(MessageFormat.format("Active stock not updated: {0}", strActiveStockRes));
                                            }

                                            if(!dbComm.updatePackageOnPosition(position, head, docInfo))
                                            {
                                                throw new Exception("Package not updated/inserted for position");
                                            }

                                            // success is set only here, so any earlier exit by
                                            // exception leaves it false.
                                            success = true;

                                        } else {
                                            throw new Exception("Failed to create Barcode row!");
                                        }

                                    } else {
                                        throw new Exception("Can't get next BIdd from Barcode!");
                                    }

                                } else {
                                    throw new Exception("Row not inserted into Document_stock_link table!");
                                }
                            } else {
                                throw new Exception("Can't get next Didd from Document_Stock_link!");
                            }
                        } else {
                            throw new Exception("Row not inserted into Position table!");
                        }
                    } else {
                        throw new Exception("Row not inserted into Stock table!");
                    }
                } catch (Exception ex) {
                    // Resetting success makes sure the finally block does not commit. The message
                    // goes on to the outer catch, which logs it and returns false.
                    success = false;
                    throw new Exception(ex.getMessage());
                } finally {
                    // The commit decision sits in the finally block and must come before
                    // endTransaction, which would otherwise roll back.
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }
            } else {
                // With no database handle, false is returned without logging anything.
                return false;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "insNewSaleLOTorSer");
            return false;
        }
        // This is reached only when the inner block finished without throwing, which also means
        // success was true and the transaction committed.
        return true;
    }

    /**
     * Updates Sale document Position of LOT or SERIAL product
     * very similar to insertNewSaleLOTorSerial
     *
     * @param position
     * @param head
     * @return
     */
    public DbReturnObject updateSaleLOTorSerial(Position position, Head head, DocInfo docInfo) {
        // The transaction is committed only when the stock update, the position update, the ACTIVE
        // stock update and the package update all succeed. Errors come back with the method name
        // as prefix.
        DbReturnObject retObject = new DbReturnObject();
        SQLiteDatabase db;
        try {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            boolean success = false;
            if (db != null) {

                db.beginTransaction();
                try {
                    //Updating stock
                    ContentValues values = new ContentValues();
                    //No need to set values for the OwnCode, OwnFirm, OwnType... - needs to be the same as on creation...

                    values.put("ObjectAmount1", String.valueOf(position.get_stock().get_objectAmount1()));
                    // Stock has ObjectDateTime column that contains expiryDate value (date) and should work also with one product
                    // (multiple but same LOT products) where each product has different expiry date
                    if (position.get_stock().get_objectDateTime() != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_stock().get_objectDateTime()));
                    } else {
                        values.putNull("ObjectDateTime");
                    }

                    // The stock row is found by the SIdd already held in the position's stock
                    // object, so the position must have been loaded with its stock, for example
                    // through getSaleDocPositionList. Exactly one row must change, or the whole
                    // update aborts.
                    int result = db.update("Stock", values, "SIdd = ? ", new String[]{String.valueOf(position.get_stock().get_sIdd())});
                    if (result != 1) {
                        throw new Exception("Only one row should be updated! Number of database updates:" + result);
                    }

                    //*** Update Position ***
                    values = new ContentValues();
                    // Amount1 is always written. Amount2 is written only when getCompanyID for the
                    // document's firm returns 411; otherwise the stored Amount2 stays as it was.
                    values.put("Amount1", String.valueOf(position.get_amount1()));
                    if (dbComm.getCompanyID(docInfo.get_firm()) == 411) {
                        values.put("Amount2", String.valueOf(position.get_amount2()));
                    }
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
                    values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    values.put("Notes", position.get_notes());
                    values.put("PositionLink", position.get_positionLink());
                    values.put("EHIdd", position.get_eHIdd());

                    // Changed is set back to 1 so the row is marked as modified again.
                    values.put("Changed", 1);

                    if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                        values.put("PriceManuallyModified", 1);
                    }

                    // The service fields are written without null checks. A null value in the
                    // object clears the column.
                    values.put("ServiceWarranty", (position.is_serviceWarranty() ? "true" : "false"));
                    values.put("ServiceCounterBefore", position.get_serviceCounterBefore());
                    values.put("ServiceCounterAfter", position.get_serviceCounterAfter());
                    values.put("ServiceSerialNumber", position.get_serviceSerialNumber());

                    values.put("WorkOrderId", position.get_workOrderId());
                    if (position.get_nextServiceDate() != null) {
                        values.put("NextServiceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_nextServiceDate()));
                    } else {
                        values.putNull("NextServiceDate");
                    }

                    // The row is matched on position, head, firm, doc type and delivery note.
                    // Unlike the non-LOT update, rows are not filtered by Changed.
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
                    parameters.put("DelNote", dbComm.getDelnote(head).get_delNote());
                    String whereClause = join(conditionsList, " AND ");
                    String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

                    result = db.update("Position", values, whereClause, whereArgs);
                    // Exactly one row must match. Zero or several rows abort the update and roll
                    // back the stock change.
                    if (result == 1) { //1 row should be updated
                        success = true;

                        // Copies this position's NumberOfScans to every position of the same
                        // product code on the head. It runs while this transaction is still open.
                        updateNumberOfScansForProduct(position, head);

                        // The ACTIVE stock is recomputed with the same handle, so its changes
                        // commit or roll back together with the rows above.
                        String strActiveStockRes = dbComm.updateActiveStockOnPositionUpdate(position, head, context, db);
                        if (strActiveStockRes.length() > 0) {
                            throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                        }

                        // The package update is the last step. A false result throws, which clears
                        // success and prevents the commit.
                        if(!dbComm.updatePackageOnPosition(position, head, docInfo))
                        {
                            throw new Exception("Package not updated/inserted for position");
                        }

                    } else {
                        throw new Exception("Position update failed! Number query results should be 1. Actual update results:" + result);
                    }
                } catch (Exception ex) {
                    // Clearing success stops the finally block from committing. The message goes
                    // on to the outer catch for logging and the error text.
                    success = false;
                    throw new Exception(ex.getMessage());
                } finally {
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }
                // Getting here means the transaction ended without an exception, so the result
                // reports no error.
                success = true;
                retObject.set_isError(!success);
            } else {
                // A missing database handle is reported through the same error path as other
                // failures.
                throw new Exception("db object is null");
            }

        } catch (Exception ex) {
            // Every failure is logged under one tag and returned with the method name prefixed to
            // the message.
            CommonFunctions.crashlyticsLog(ex, "updateSaleLOTorSerial");
            retObject.set_errorText("updateSaleLOTorSerial: " + ex.getMessage());
            retObject.set_isError(true);
            return retObject;
        }

        return retObject;
    }

    /************************************* Read methods *************************************/

    /**
     * Returns LOT information including information on processed Amount and on stock Amount
     * For docType 10001 only LOTs that are linked to a position are returned
     *
     * @param head    - head for Sale document
     * @param product - Product for witch LOTs are found
     * @return list of lots, null on error
     */
    public ArrayList<Lot> getAllSaleLOTsDetails(Head head, Product product, DocInfo docInfo) {
        // Returns null on any exception or a missing database, and an empty list when the product
        // has no stock rows at the location.
        ArrayList<Lot> retLot = null;
        Cursor cr = null;
        try {
            retLot = new ArrayList<>();
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // Positions are loaded first so that each result row's position number can be
                // swapped for the full Position object.
                List<Position> positionList = getSaleDocPositions(head); // List of positions so that we can find position of the found lot
                // so is the warehouse stock (Status 1) of the product at the document's location.
                // s left-joins the document stock rows for the same product and lot linked to this
                // head. For example, lot L1 with 10 in stock and 3 on a position gives
                // ProcessedAmount 3 and StockAmount 10. Lot L2 not on the document gives
                // ProcessedAmount 0 and no position.
                String query = " SELECT p.Position, so.ObjectSerial, so.ObjectDateTime, COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount" +
                        " FROM Stock so " +
                        " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                        " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                        " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                        " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                        " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

                // The value order must follow the placeholders: the three subquery values come
                // first, then the seven WHERE values.
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("Head", head.get_head());
                parameters.put("Firm", String.valueOf(head.get_firm()));
                parameters.put("DocType", String.valueOf(head.get_docType()));

                parameters.put("ObjectCode", product.get_code());
                parameters.put("ObjectFirm", String.valueOf(product.get_firm()));
                parameters.put("ObjectType", String.valueOf(product.get_type()));
                // This read prefers the source location, while the inserts prefer the destination
                // warehouse. The location values come from the location objects, not from the
                // warehouse code fields tested.
                if (head.get_sourceWarehouseCode() != null) {
                    parameters.put("LocCode", head.get_sourceLocation().get_code());
                    parameters.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                    parameters.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
                } else if (head.get_destinationWarehouseCode() != null) {
                    parameters.put("LocCode", head.get_destinationLocation().get_code());
                    parameters.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                    parameters.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
                }
                // Status 1 limits so to warehouse stock rows. Document rows written by this class
                // carry Status 9.
                parameters.put("Status", String.valueOf(1));

                String[] args = parameters.values().toArray(new String[parameters.values().size()]);
                cr = db.rawQuery(query, args);

                while (cr.moveToNext()) {
                    Lot lot = new Lot();

                    // A lot linked to a position gets the first loaded Position with the same
                    // number. If no loaded position matches, it stays without one.
                    if (!cr.isNull(cr.getColumnIndex("Position"))) {
                        for (Position tempPos : positionList) {
                            if (tempPos.get_position() == cr.getInt(cr.getColumnIndex("Position"))) {
                                lot.set_position(tempPos);
                                break;
                            }
                        }
                    }

                    lot.set_lot(cr.getString(cr.getColumnIndex("ObjectSerial")));

                    //Lot expiry date
                    if (!cr.isNull(cr.getColumnIndex("ObjectDateTime"))) {
                        // The expiry date is parsed with the storage pattern. A malformed value
                        // throws, and the whole method then returns null.
                        lot.set_dueDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cr.getString(cr.getColumnIndex("ObjectDateTime"))));
                    } else {
                        lot.set_dueDate(null);
                    }

                    //Amount processed on the current position
                    lot.set_processed(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("ProcessedAmount"))));

                    //Amount on stock
                    lot.set_stock(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("StockAmount"))));

                    // A lot is new for the document when no position is linked to it yet.
                    lot.set_isNew(lot.get_position() == null); //Set isNew property

                    // For PREVZEM documents, as given by docInfo rather than by the head, only
                    // lots already on a position are returned. Lots that are merely in stock are
                    // skipped.
                    if((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) && (lot.get_position() == null)){
                        continue;
                    }

                    retLot.add(lot);
                }

            } else {
                return null;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllSaleLOTsDetails");
            return null;
        } finally {
            closeCursor(cr);
        }
        return retLot;
    }

    /**
     * Works like getAllSaleLOTsDetails but for serial products. Each warehouse stock row of the
     * product at the document location becomes a Serial carrying its document quantity, its stock
     * quantity and a processed flag. It returns null on error or a missing database.
     */
    public ArrayList<Serial> getAllSaleSerialsDetails(Head head, Product product, DocInfo docInfo) {
        ArrayList<Serial> retSerial = null;
        Cursor cr = null;
        try {
            retSerial = new ArrayList<>();
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                List<Position> positionList = getSaleDocPositions(head); // List of positions so that we can find position of the found serial
                // The query has the same shape as the LOT query without the expiry column.
                // ProcessedAmount is 0 for a serial that is not yet on this document.
                String query = " SELECT p.Position, so.ObjectSerial, COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount" +
                        " FROM Stock so " +
                        " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                        " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                        " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                        " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                        " LEFT JOIN Products pr ON pr.Code = s.ObjectCode AND s.ObjectFirm = pr.Firm " +
                        " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

                // The placeholder order matches the LOT query: three subquery values, then the
                // product, location and status values.
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("Head", head.get_head());
                parameters.put("Firm", String.valueOf(head.get_firm()));
                parameters.put("DocType", String.valueOf(head.get_docType()));

                parameters.put("ObjectCode", product.get_code());
                parameters.put("ObjectFirm", String.valueOf(product.get_firm()));
                parameters.put("ObjectType", String.valueOf(product.get_type()));
                if (head.get_sourceWarehouseCode() != null) {
                    parameters.put("LocCode", head.get_sourceLocation().get_code());
                    parameters.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                    parameters.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
                } else if (head.get_destinationWarehouseCode() != null) {
                    parameters.put("LocCode", head.get_destinationLocation().get_code());
                    parameters.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                    parameters.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
                }
                parameters.put("Status", String.valueOf(1));

                String[] args = parameters.values().toArray(new String[parameters.values().size()]);
                cr = db.rawQuery(query, args);

                while (cr.moveToNext()) {
                    Serial serial = new Serial();

                    if (!cr.isNull(cr.getColumnIndex("Position"))) {
                        for (Position tempPos : positionList) {
                            if (tempPos.get_position() == cr.getInt(cr.getColumnIndex("Position"))) {
                                serial.set_position(tempPos);
                                break;
                            }
                        }
                    }

                    serial.set_serial(cr.getString(cr.getColumnIndex("ObjectSerial")));

                    // objectAmount holds the quantity on the document's stock row for this serial,
                    // or 0 when the serial is not on the document.
                    serial.set_objectAmount(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("ProcessedAmount"))));

                    //Amount on stock
                    serial.set_stock(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("StockAmount"))));

                    // The expected amount is always zero here.
                    serial.set_expected(BigDecimal.ZERO);
                    // A serial counts as processed once a document position is linked to it.
                    serial.set_processed((serial.get_position() != null)); //if Stock_position is not null  the product is already scanned

                    // For PREVZEM documents, only serials already on a position are returned.
                    if((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) && (serial.get_position() == null)){
                        continue;
                    }

                    retSerial.add(serial);
                }

            } else {
                return null;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllSaleSerialsDet");
            return null;
        } finally {
            closeCursor(cr);
        }
        return retSerial;
    }

    /**
     * Returns all document information for document
     *
     * @return
     */
    public Document getSaleAllDocumentInfo(DocInfo docInfo, Head head) {

        /* Document data object - contains all data that is necessary for form editing */
        Document document = new Document();

        /* Head */
        document.set_head(head);

        // The ERP document id comes from docInfo, while the head object is taken as given.
        document.set_erpDocIdd(docInfo.get_erpDocIdd());

        List<DelNote> delNotes = new LinkedList<>();
        // A sale document holds a single delivery note, the one DbComm returns for the head.
        delNotes.add(dbComm.getDelnote(head));

        document.set_delNote(delNotes);

        /* Positions */
        document.set_positions(getSaleDocPositions(head));

        // The ERP heads and mWrite1 are looked up through DbComm using both docInfo and the head.
        document.set_erpHeads(dbComm.getDocErpHead(docInfo, head));

        // This sets a value on the caller's head object, because the document keeps a reference to
        // the same head.
        document.get_head().set_mWrite1(dbComm.getMWrite1(docInfo, head));

        try {
            // Sets the last print time to now. Formatting and reparsing drops the milliseconds. A
            // ParseException is only printed and leaves the time unset.
            document.get_head().set_dTLastPrint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /* FiscalSi Head Data (Can be null) */
        DbCommFiscalSI dbFiscalSI = new DbCommFiscalSI(context);
        // The fiscal head data may be null when the document has none.
        document.set_headFiscalSi(dbFiscalSI.getHeadFiscalSi(head));

        return document;
    }

    /**
     * Returns sale document Position object based on positionID
     *
     * @param head
     * @param positionId
     * @return
     */
    public Position getSaleDocPosition(Head head, int positionId) {
        // A position is returned only when exactly one row comes back. The joins can yield several
        // rows for one position, for example when the product has several matching barcode rows,
        // and then null is returned, as it is for a missing position.
        List<Position> positionList = getSaleDocPositionList(head, positionId);
        return positionList != null && positionList.size() == 1 ? positionList.get(0) : null;
    }

    /**
     * Returns list of Sale document Positions
     *
     * @param head
     * @return
     */
    public List<Position> getSaleDocPositions(Head head) {
        // A null position id leaves out the position filter, so every line of the head is
        // returned.
        return getSaleDocPositionList(head, null);
    }

    /**
     * Builds Position objects, each with its Product and, when linked, its Stock, from one joined
     * query. A null head, a missing database or any exception gives an empty list, never null.
     */
    private List<Position> getSaleDocPositionList(Head head, Integer positionId) {
        Cursor cr = null;
        List<Position> positionList = new ArrayList<>();
        List<String> conditionsList = new ArrayList<>();

        if (head != null) {
            try {
                // Get "ShortTitle" values
                HashMap<String, String> _shortTitles = dbComm.getShortTitleHashMap(head.get_firm());
                SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
                if (db != null) {
                    // One row per position (more when the joins multiply) joins the product, unit
                    // titles, a mandatory assortment entry, the linked stock row and a default
                    // barcode. The placeholders in the joins come first: three for the assortment
                    // and two for the barcode, followed by the WHERE values.
                    String selectQuery = " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp, Position.DocType, Position.Firm, Position.DelNote, Position.Position, Position.Code, " +
                            " Position.PositionLink, Position.EHIdd, Position.Amount1, Position.Amount2, Position.ExpectedAmount, Products.Name_Full, Position.type, Position.Notes, COALESCE(Products.Pack, 1) as Pack," +
                            " Products.Unit1, COALESCE(Types.DocumentIdent, '') as DocumentIdent, COALESCE(Types2.DocumentIdent, '') as DocumentIdent2, Position.Price1, Position.Price2," +
                            " Position.Discount, Position.Discount2, Position.Discount3, Position.Discount4, Position.Discount5, Position.SAPDiscountType, Position.SAPDiscount2Type, Position.SAPDiscount3Type, Position.SAPPacking, " +
                            " Position.PriceManuallyModified, Position.ServiceGroupId, Position.ServicePosition, Products.AddParam1, Products.Tax, Products.Categ1, Products.Categ2, Products.Categ3, Products.BookkeepingType," +
                            " Products.FixedAsset, Products.FixedAssetSerial, Products.AdrCategory, Products.AdrCategoryAmountFactor, Object_Interconnections.Curr_Code, " +
                            " Stock.Sidd, Stock.LocCode, Stock.LocFirm, Stock.LocType, Stock.OwnCode, Stock.OwnFirm, Stock.OwnType, Stock.ObjectCode, Stock.ObjectType, " +
                            " Stock.ObjectFirm, Stock.ObjectSerial, Stock.ObjectAmount1, Stock.ObjectUnit1, Stock.ObjectUnit2, Stock.ObjectDateTime, " +
                            " Position.ServiceWarranty, Position.ServiceCounterBefore, Position.ServiceCounterAfter, Position.ServiceSerialNumber, " +
                            " b.barcode, " +
                            " Products.CustomField1, " +
                            " Products.CustomField2, " +
                            " Products.CustomField3, " +
                            " Products.CustomField4, " +
                            " Products.CustomField5, " +
                            " Products.CustomField6, " +
                            " Products.CustomField7, " +
                            " Products.CustomField8, " +
                            " Products.CustomField9, " +
                            " Products.CustomField10, " +
                            " Products.CustomField11, " +
                            " Products.CustomField12, " +
                            " Products.CustomField13, " +
                            " Position.NumberOfScans, Products.ComparisonCode, Position.WorkOrderId, Position.NextServiceDate " +
                            " FROM Position " +
                            " LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
                            " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                            " LEFT JOIN Types Types2 ON Types2.Type = Products.Unit2 " +
                            " LEFT JOIN Object_Interconnections ON Object_Interconnections.Curr_Code = Position.Code AND Object_Interconnections.Curr_Firm = Position.Firm and Object_Interconnections.Curr_Type = Position.Type " +
                            " AND Object_Interconnections.Code = ? and Object_Interconnections.Firm = ? AND Object_Interconnections.Type = ? " +
                            " LEFT JOIN Documents_Stock_link ON Documents_Stock_link.Head = Position.Head AND Documents_Stock_link.Firm = Position.Firm " +
                            " AND Documents_Stock_link.DocType = Position.DocType AND Documents_Stock_link.DelNote = Position.DelNote AND Documents_Stock_link.Position = Position.Position " +
                            " LEFT JOIN Stock ON Stock.SIdd = Documents_Stock_link.SIdd " +
                            " LEFT JOIN Barcode b ON b.code = Products.Code AND b.Firm = Products.firm AND b.Status = ? AND b.sidd IS NULL AND b.BcType = ? ";


                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                    // Without a mandatory assortment, "-1" is bound for all three keys so the
                    // number of placeholders stays the same. Curr_Code is then null unless an
                    // interconnection row carries those values.
                    if (head.get_customer() != null && head.get_customer().get_mandatoryAssortment() != null && head.get_customer().get_mandatoryAssortment().get_code() != null) {
                        parameters.put("AssortmentCode", head.get_customer().get_mandatoryAssortment().get_code());
                        parameters.put("AssortmentFirm", String.valueOf(head.get_customer().get_mandatoryAssortment().get_firm()));
                        parameters.put("AssortmentType", String.valueOf(head.get_customer().get_mandatoryAssortment().get_type()));
                    } else {
                        parameters.put("AssortmentCode", "-1");
                        parameters.put("AssortmentFirm", "-1");
                        parameters.put("AssortmentType", "-1");
                    }

                    // Only barcodes with Status 1, of the default EAN type and not tied to a stock
                    // row are joined as the product's default barcode.
                    parameters.put("Barcode.Status", String.valueOf(1));
                    parameters.put("Barcode.BcType", String.valueOf(IFC.TYPES.INFRASTRUCTURE.DEFAULT_EAN));

                    //WHERE
                    conditionsList.add(" Position.DocType = ? ");
                    conditionsList.add(" Position.Firm = ? ");
                    conditionsList.add(" Position.Head = ? ");

                    // These values are added in the same order as the three conditions above,
                    // after the five join values.
                    parameters.put("DocType", String.valueOf(head.get_docType()));
                    parameters.put("Firm", String.valueOf(head.get_firm()));
                    parameters.put("Head", head.get_head());

                    // The position filter is added only for single-position lookups, and its value
                    // goes last, matching its placeholder.
                    if (positionId != null) {
                        conditionsList.add(" Position.Position = ? ");
                        parameters.put("Position", String.valueOf(positionId));
                    }

                    // This always holds, because three conditions were added above.
                    if (conditionsList.size() > 0) {
                        selectQuery += " WHERE " + join(conditionsList, " AND ");
                    }

                    String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

                    cr = db.rawQuery(selectQuery, whereArgs);

                    if (cr.moveToFirst()) {
                        do {
                            Position position = new Position();

                            position.set_head(head.get_head());
                            position.set_firm(cr.getInt(cr.getColumnIndex("Firm")));
                            position.set_position(cr.getInt(cr.getColumnIndex("Position")));
                            position.set_docType(head.get_docType());
                            position.set_delNote(cr.getString(cr.getColumnIndex("DelNote")));
                            position.set_positionLink(cr.isNull(cr.getColumnIndex("PositionLink")) ? null : cr.getInt(cr.getColumnIndex("PositionLink")));
                            // A null amount reads as 0. The prev amounts keep the stored values so
                            // later code can compare edits against them.
                            position.set_amount1(CommonFunctions.newBigDecimal(cr.isNull(cr.getColumnIndex("Amount1")) ? "0" : cr.getString(cr.getColumnIndex("Amount1"))));
                            position.set_amount2(CommonFunctions.newBigDecimal(cr.isNull(cr.getColumnIndex("Amount2")) ? "0" : cr.getString(cr.getColumnIndex("Amount2"))));
                            position.set_expectedAmount(CommonFunctions.newBigDecimal(cr.isNull(cr.getColumnIndex("ExpectedAmount")) ? "0" : cr.getString(cr.getColumnIndex("ExpectedAmount"))));
                            position.set_prevAmount1(position.get_amount1());
                            position.set_prevAmount2(position.get_amount2());
                            position.set_notes(cr.getString(cr.getColumnIndex("Notes")));
                            position.set_price1(cr.isNull(cr.getColumnIndex("Price1")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Price1"))));
                            position.set_price2(cr.isNull(cr.getColumnIndex("Price2")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Price2"))));
                            // The position is on the mandatory assortment when the interconnection
                            // join found a non-empty Curr_Code.
                            position.set_onMandatoryAssortment(!cr.isNull(cr.getColumnIndex("Curr_Code")) && cr.getString(cr.getColumnIndex("Curr_Code")) != null && !cr.getString(cr.getColumnIndex("Curr_Code")).isEmpty());
                            position.set_discount(cr.isNull(cr.getColumnIndex("Discount")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Discount"))));
                            position.set_discount2(cr.isNull(cr.getColumnIndex("Discount2")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Discount2"))));
                            position.set_discount3(cr.isNull(cr.getColumnIndex("Discount3")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Discount3"))));
                            position.set_discount4(cr.isNull(cr.getColumnIndex("Discount4")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Discount4"))));
                            position.set_discount5(cr.isNull(cr.getColumnIndex("Discount5")) ? null : CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Discount5"))));
                            position.set_sAPPacking(cr.getString(cr.getColumnIndex("SAPPacking")));
                            position.set_eHIdd(cr.isNull(cr.getColumnIndex("EHIdd")) ? null : cr.getInt(cr.getColumnIndex("EHIdd")));
                            position.set_priceManuallyModified(cr.isNull(cr.getColumnIndex("PriceManuallyModified")) ? null : cr.getInt(cr.getColumnIndex("PriceManuallyModified")));
                            position.set_numberOfScans(cr.isNull(cr.getColumnIndex("NumberOfScans")) ? null : cr.getInt(cr.getColumnIndex("NumberOfScans")));

                            if (!cr.isNull(cr.getColumnIndex("ServiceGroupId"))) {
                                position.set_serviceGroupId(cr.getInt(cr.getColumnIndex("ServiceGroupId")));
                            }

                            if (!cr.isNull(cr.getColumnIndex("ServicePosition"))) {
                                position.set_servicePosition(cr.getInt(cr.getColumnIndex("ServicePosition")));
                            }

                            if (!cr.isNull(cr.getColumnIndex("ServiceWarranty"))) {
                                position.set_serviceWarranty(Boolean.parseBoolean(cr.getString(cr.getColumnIndex("ServiceWarranty"))));
                            }

                            if (!cr.isNull(cr.getColumnIndex("ServiceCounterBefore"))) {
                                position.set_serviceCounterBefore(cr.getInt(cr.getColumnIndex("ServiceCounterBefore")));
                            }

                            if (!cr.isNull(cr.getColumnIndex("ServiceCounterAfter"))) {
                                position.set_serviceCounterAfter(cr.getInt(cr.getColumnIndex("ServiceCounterAfter")));
                            }

                            if (!cr.isNull(cr.getColumnIndex("ServiceSerialNumber"))) {
                                position.set_serviceSerialNumber(cr.getString(cr.getColumnIndex("ServiceSerialNumber")));
                            }

                            // ServiceNameFull and OrdinaryService are not in this query's select
                            // list. getColumnIndex returns -1 for them, and the check keeps these
                            // fields unset instead of failing.
                            if (cr.getColumnIndex("ServiceNameFull") != -1 && !cr.isNull(cr.getColumnIndex("ServiceNameFull"))) {
                                position.set_serviceNameFull(cr.getString(cr.getColumnIndex("ServiceNameFull")));
                            }

                            if (cr.getColumnIndex("OrdinaryService") != -1 && !cr.isNull(cr.getColumnIndex("OrdinaryService"))) {
                                position.set_serviceOrdinaryService(cr.getInt(cr.getColumnIndex("OrdinaryService")));
                            }

                            position.set_workOrderId(cr.getString(cr.getColumnIndex("WorkOrderId")));

                            // A missing or unparsable next service date only leaves the field
                            // null. A bad ObjectDateTime, by contrast, aborts the whole list.
                            String dateStr = cr.getString(cr.getColumnIndex("NextServiceDate"));
                            if (dateStr != null && !dateStr.isEmpty()) {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date date = sdf.parse(dateStr);
                                    position.set_nextServiceDate(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    position.set_nextServiceDate(null);
                                }
                            } else {
                                position.set_nextServiceDate(null);
                            }

                            //PRODUCT DATA SOURCE
                            Product product = new Product(_shortTitles);
                            product.set_name_full(cr.getString(cr.getColumnIndex("Name_full"))); //Set product name
                            product.set_code(cr.getString(cr.getColumnIndex("Code"))); //Set product code
                            // The product's firm and type come from the Position row, which the
                            // Products join matched on Code, Firm and Type.
                            product.set_firm(cr.getInt(cr.getColumnIndex("Firm"))); //Set product cpomany
                            product.set_type(cr.getInt(cr.getColumnIndex("Type"))); //Set product type

                            // Pack defaults to 1, here and through COALESCE in the query, so
                            // pack-based calculations never see null.
                            product.set_productPack(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Pack")) == null ? "1" : cr.getString(cr.getColumnIndex("Pack")))); //Set pack
                            product.set_unitTitle(cr.getString(cr.getColumnIndex("DocumentIdent"))); //Set UnitTitle

                            product.set_addParam1(cr.getString(cr.getColumnIndex("AddParam1")));
                            // Tax defaults to 0 when the product row is missing, so the tax amount
                            // below becomes 0.
                            product.set_tax(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("Tax")) == null ? "0" : cr.getString(cr.getColumnIndex("Tax"))));
                            product.set_categ1(cr.getString(cr.getColumnIndex("Categ1")));
                            product.set_categ2(cr.getString(cr.getColumnIndex("Categ2")));
                            product.set_categ3(cr.getString(cr.getColumnIndex("Categ3")));

                            product.set_defaultBarcode(cr.isNull(cr.getColumnIndex("BarCode")) ? null : cr.getString(cr.getColumnIndex("BarCode")));
                            product.set_bookkeepingType(cr.getString(cr.getColumnIndex("BookkeepingType")));
                            product.set_packUnitTitle(cr.getString(cr.getColumnIndex("DocumentIdent2")));
                            product.set_fixedAsset(cr.getInt(cr.getColumnIndex("FixedAsset")));
                            product.set_fixedAssetSerial(cr.getString(cr.getColumnIndex("FixedAssetSerial")));
                            product.set_adrCategory(cr.isNull(cr.getColumnIndex("AdrCategory")) ? null : cr.getInt(cr.getColumnIndex("AdrCategory")));
                            // The ADR amount factor defaults to 1 when the column is null.
                            product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cr.getString(cr.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cr.getString(cr.getColumnIndex("AdrCategoryAmountFactor"))));

                            product.set_customField1(cr.getString(cr.getColumnIndex("CustomField1")));
                            product.set_customField2(cr.getString(cr.getColumnIndex("CustomField2")));
                            product.set_customField3(cr.getString(cr.getColumnIndex("CustomField3")));
                            product.set_customField4(cr.getString(cr.getColumnIndex("CustomField4")));
                            product.set_customField5(cr.getString(cr.getColumnIndex("CustomField5")));
                            product.set_customField6(cr.getString(cr.getColumnIndex("CustomField6")));
                            product.set_customField7(cr.getString(cr.getColumnIndex("CustomField7")));
                            product.set_customField8(cr.getString(cr.getColumnIndex("CustomField8")));
                            product.set_customField9(cr.getString(cr.getColumnIndex("CustomField9")));
                            product.set_customField10(cr.getString(cr.getColumnIndex("CustomField10")));
                            product.set_customField11(cr.getString(cr.getColumnIndex("CustomField11")));
                            product.set_customField12(cr.getString(cr.getColumnIndex("CustomField12")));
                            product.set_customField13(cr.getString(cr.getColumnIndex("CustomField13")));
                            product.set_comparisonCode(cr.getString(cr.getColumnIndex("ComparisonCode")));

                            position.set_product(product);

                            // The per-unit tax is price1 × tax / 100, rounded half-up to two
                            // decimals. For example, 9.99 × 9.5 = 94.905, divided by 100 gives
                            // 0.94905, which rounds to 0.95. Dividing by 100 always ends, so it
                            // cannot throw. A missing price gives zero.
                            BigDecimal printAmountTax = (product.get_tax() == null || position.get_price1() == null) ? BigDecimal.ZERO : position.get_price1().multiply(product.get_tax()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);

                            position.set_printAmountTax(printAmountTax);

                            // STOCK object will be set only if Sidd is set
                            if (!cr.isNull(cr.getColumnIndex("SIdd"))) {
                                // Set STOCK data source
                                Stock stock = new Stock();

                                // A stock object is attached only when a linked stock row was
                                // found. Null integer columns read as 0 through getInt.
                                stock.set_sIdd(cr.getInt(cr.getColumnIndex("SIdd")));
                                stock.set_locCode(cr.getString(cr.getColumnIndex("LocCode")));
                                stock.set_locFirm(cr.getInt(cr.getColumnIndex("LocFirm")));
                                stock.set_locType(cr.getInt(cr.getColumnIndex("LocType")));
                                stock.set_ownCode(cr.getString(cr.getColumnIndex("OwnCode")));
                                stock.set_ownFirm(cr.getInt(cr.getColumnIndex("OwnFirm")));
                                stock.set_ownType(cr.getInt(cr.getColumnIndex("OwnType")));
                                stock.set_objectCode(cr.getString(cr.getColumnIndex("ObjectCode")));
                                stock.set_objectFirm(cr.getInt(cr.getColumnIndex("ObjectFirm")));
                                stock.set_objectType(cr.getInt(cr.getColumnIndex("ObjectType")));
                                stock.set_objectSerial(cr.getString(cr.getColumnIndex("ObjectSerial")));
                                stock.set_objectAmount1(CommonFunctions.newBigDecimal(cr.isNull(cr.getColumnIndex("ObjectAmount1")) ? "0" : cr.getString(cr.getColumnIndex("ObjectAmount1"))));
                                stock.set_objectUnit1(cr.getInt(cr.getColumnIndex("ObjectUnit1")));
                                stock.set_objectUnit2(cr.getInt(cr.getColumnIndex("ObjectUnit2")));

                                // A non-empty expiry date is parsed with the storage pattern. A
                                // parse failure reaches the outer catch and empties the whole
                                // result.
                                if (!cr.isNull(cr.getColumnIndex("ObjectDateTime")) && !cr.getString(cr.getColumnIndex("ObjectDateTime")).isEmpty()) {
                                    Date date = null;
                                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cr.getString(cr.getColumnIndex("ObjectDateTime")));
                                    stock.set_objectDateTime(date);
                                }

                                position.set_stock(stock);
                            }

                            positionList.add(position);
                        } while (cr.moveToNext());
                    }
                }
            } catch (Exception ex) {
                // Any exception discards rows already read and returns an empty list, so callers
                // cannot tell an error from a document with no lines.
                CommonFunctions.crashlyticsLog(ex, "getSaleDocPositionList");
                positionList = new ArrayList<>(); //Return empty array
            } finally {
                closeCursor(cr);
            }
        }
        return positionList;
    }


    /* DELETE functions */

    /**
     * Delete sale document positions
     *
     * @return
     */
    public boolean deleteSalePosition(Position position, Head head, DocInfo docInfo) {
        // Runs deletePosition inside its own transaction. deletePosition catches its own errors
        // and returns false, so the commit happens only on true; otherwise all deletes roll back.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

        boolean success = false;
        if (db != null) {

            db.beginTransaction();
            try {

                // deletePosition expects the caller's handle with a transaction already open, and
                // does not commit anything itself.
                success = deletePosition(db, position, head, docInfo);

                //Transaction will only be commited if setTransactionSuccessful is called
                if (success) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "deleteSalePosition");
            } finally {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Deletes every line of the head inside one transaction and reports how many deletes succeeded
     * and failed. The commit depends on is_success(). With no positions or no database, the result
     * carries no error and nothing changes.
     */
    public DbReturnObject deleteAllSalePositions(Head head, DocInfo docInfo) {
        DbReturnObject dbReturnObject = new DbReturnObject();
        boolean success;
        int successCount = 0;
        int failCount = 0;

        dbReturnObject.set_isError(false);

        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            List<Position> positionList = getSaleDocPositions(head);

            if (positionList != null && positionList.size() > 0) {
                try {
                    db.beginTransaction();

                    for (Position position : positionList) {
                        // Amount1 is set to zero so that the ACTIVE stock recalculation inside
                        // deletePosition receives a zero amount for the removed line.
                        position.set_amount1(BigDecimal.ZERO); //First set amount for the position to zero
                        success = deletePosition(db, position, head, docInfo); //delete position
                        if (success) {
                            ++successCount;
                        } else {
                            ++failCount;
                        }
                    }

                    // Any failed line marks the result as an error and records the failure count.
                    if (failCount > 0) {
                        dbReturnObject.set_isError(true);
                        dbReturnObject.set_errorInt(failCount);
                    }

                    dbReturnObject.set_successInt(successCount);

                    //Transaction will only be committed if setTransactionSuccessful is called
                    if (dbReturnObject.is_success()) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception ex) {
                    dbReturnObject.set_isError(true);
                    // An exception gives an error with empty text and leaves the transaction
                    // uncommitted.
                    dbReturnObject.set_errorText("");
                    CommonFunctions.crashlyticsLog(ex, "deleteAllSalePositions");
                } finally {
                    db.endTransaction();
                }
            }
        }
        return dbReturnObject;
    }

    /**
     * Deletes the link row, the stock row and the position row in that order, each of which must
     * affect exactly one row. It then refreshes ACTIVE stock and removes packing links. It does
     * not open or commit a transaction itself, and returns false on any failure so the caller can
     * roll back.
     */
    private boolean deletePosition(SQLiteDatabase db, Position position, Head head, DocInfo docInfo) {
        boolean success = false;
        Cursor cr = null;
        long resDBdelete;

        try {
            int sidd; //Stock id

            /* find Sidd based on given position */
            cr = db.query("Documents_stock_link", new String[]{"SIdd"}, "Head = ? AND Firm = ? AND DocType = ? AND Position = ?",
                    new String[]{String.valueOf(position.get_head()), String.valueOf(position.get_firm()), String.valueOf(position.get_docType()), String.valueOf(position.get_position())}, null, null, null, null);

            // Only the first link row for the position is used. Without one the three deletes are
            // skipped, but the ACTIVE stock and packing links are still processed.
            if (cr.moveToNext()) {
                // The SIdd is read as text and parsed. A non-numeric value throws and ends in a
                // false result.
                sidd = Integer.parseInt(cr.getString(0));

                //If stock id is found delete every data snippet set in documents_stock_join, stock and position for given position
                if (sidd != -1) {

                    //delete data_snippet from documents_stock_join
                    resDBdelete = db.delete("Documents_stock_link", "SIdd=?", new String[]{String.valueOf(sidd)});
                    // The link delete goes by SIdd, so it must remove exactly one row; any other
                    // count aborts before the stock row is touched.
                    if (resDBdelete == 1) { //One row is affected after the query
                        //delete data_snippet from stock
                        resDBdelete = db.delete("Stock", "SIdd=?", new String[]{String.valueOf(sidd)});

                        if (resDBdelete == 1) {

                            // The position row is matched on head, firm, doc type, delivery note
                            // and number, all taken from the position object itself.
                            StringBuilder whereClause = new StringBuilder();
                            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                            whereClause.append("Head = ? AND ");
                            parameters.put("Head", position.get_head());
                            whereClause.append("Firm = ? AND ");
                            parameters.put("Firm", String.valueOf(position.get_firm()));
                            whereClause.append("DocType = ? AND ");
                            parameters.put("DocType", String.valueOf(position.get_docType()));
                            whereClause.append("DelNote = ? AND ");
                            parameters.put("DelNote", position.get_delNote());
                            whereClause.append("Position = ? ");
                            parameters.put("Position", String.valueOf(position.get_position()));

                            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
                            resDBdelete = db.delete("Position", whereClause.toString(), whereArgs);

                            if (resDBdelete != 1) {
                                throw new Exception(MessageFormat.format("Rows affected for Position {0}.\nQuery should affect exactly 1", resDBdelete));
                            }
                        } else {
                            throw new Exception(MessageFormat.format("Rows affected for Stock {0}.\nQuery should affect exactly 1", resDBdelete));
                        }
                    } else {
                        throw new Exception(MessageFormat.format("Rows affected for Document_stock_link {0}.\nQuery should affect exactly 1", resDBdelete));
                    }
                } else {
                    throw new Exception(MessageFormat.format("No Sidd found for position! ", sidd));
                }
            }

            // The ACTIVE stock is refreshed after the deletes, using the same handle, so a failure
            // here lets the caller roll back the deletes too.
            String strActiveStockRes = dbComm.updateActiveStockOnPositionUpdate(position, head, context, db);

            if (strActiveStockRes.length() > 0) {
                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
            }

            // The packing links for the position are removed last. A false result makes the whole
            // delete fail.
            if(!dbComm.deletePackingLinks(position, docInfo))
            {
                throw new Exception("Could not delete packing links for position.");
            }

            success = true;

        } catch (Exception ex) {
            // Errors are logged and reported only as false. The caller decides whether to roll
            // back.
            success = false;
            CommonFunctions.crashlyticsLog(ex, "deletePosition");
        } finally {
            closeCursor(cr);
        }
        return success;
    }


    /**
     * Updates Position.NumberOfScans for all Position rows with common Code (head, firm and doctype stays the same)
     *
     * @param position
     * @param head
     */
    public boolean updateNumberOfScansForProduct(Position position, Head head) {
        // Writes the given position's NumberOfScans to every Position row of the head with the
        // same product code, so all rows for one product keep the same count. A null count clears
        // the column. Returns true when at least one row changed.
        boolean success = false;

        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("NumberOfScans", position.get_numberOfScans());

            List<String> conditionsList = new LinkedList<>();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            conditionsList.add("Head = ? ");
            parameters.put("Head", head.get_head());
            conditionsList.add("Firm = ? ");
            parameters.put("Firm", String.valueOf(head.get_firm()));
            conditionsList.add("DocType = ? ");
            parameters.put("DocType", String.valueOf(head.get_docType()));
            conditionsList.add("Code = ? ");
            // Rows are matched on product code only, not on product firm or type, in addition to
            // the head keys.
            parameters.put("Code", String.valueOf(position.get_product().get_code()));

            String whereClause = join(conditionsList, " AND ");

            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);


            int result = db.update("Position", values, whereClause, whereArgs);

            success = (result > 0);
        }
        return success;
    }

    /**
     * Returns number of scans for same product at single document (head)
     * 1. Find all position rows with matching (head, firm, doctype and code - position.code)
     * 2. Get one (first) NumberOfScans value associated with all rows from 1.
     *
     * @param position
     * @param head
     * @return
     */
    public Integer getNumberOfScansForProduct(Position position, Head head) {
        // Returns 0 when no row matches, when the database is missing and when an error occurs.
        // Otherwise it returns the first matching row's value, which updateNumberOfScansForProduct
        // keeps equal across the product's rows.
        int numberOfScans = 0;
        Cursor cr = null;
        // Only a read is needed, so the readable database is used.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
        try {
            if (db != null) {
                String query = "SELECT NumberOfScans FROM Position WHERE Head = ? AND Firm = ? AND DocType = ? AND Code = ?";

                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("Head", head.get_head());
                parameters.put("Firm", String.valueOf(head.get_firm()));
                parameters.put("DocType", String.valueOf(head.get_docType()));
                parameters.put("Code", String.valueOf(position.get_product().get_code()));
                String[] args = parameters.values().toArray(new String[parameters.values().size()]);
                cr = db.rawQuery(query, args);

                // Only the first row is read, because all rows for the product carry the same
                // count.
                if (cr.moveToNext()) {
                    numberOfScans = cr.getInt(cr.getColumnIndex("NumberOfScans"));
                }
            } else {
                throw new Exception("db is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNumberOfScansForProduct");
        } finally {
            closeCursor(cr);
        }

        return numberOfScans;
    }
}
