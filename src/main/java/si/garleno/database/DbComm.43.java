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
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Class for communicating with internal db. Contains database services, including CRUD, for internal db tables
 */
public class DbComm {

    Context context;



    public boolean insertNewServiceLOTorSerial(Position pos, Head head, DocInfo info) {

        // first into Stock, needs sIdd
        // then into Position
        // then on link
        // then on barcode

        boolean result = true;

        try {
            SQLiteDatabase sqlDB = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqlDB == null) {
                return false;
            }
            ContentValues values = new ContentValues();

            // Everything from here to the finally block runs in one transaction, so the Stock,
            // Position, Documents_stock_link and Barcode rows plus the stock and package updates
            // are kept together or not at all. endTransaction without setTransactionSuccessful
            // rolls every insert back.
            sqlDB.beginTransaction();
            try {

                // first, create a row on Stock table, we need a stock row for position
                int SIdd = getNextSidd();
                values.put("SIdd",SIdd);

                // The destination warehouse takes precedence over the source. If a head has
                // neither, it throws before any row is written, so the transaction rolls back.
                if (head.get_destinationWarehouseCode() != null) {
                    values.put("LocCode", head.get_destinationWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_destinationWarehouseType());
                } else if (head.get_sourceWarehouseCode() != null) {
                    values.put("LocCode", head.get_sourceWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_sourceWarehouseType());
                } else {
                    result = false;
                    throw new Exception("Invalid document type!");
                }

                if (head.get_customer() != null && head.get_customer().get_code() != null) {
                    values.put("OwnCode", head.get_customer().get_code());
                } else {
                    // A head without a customer code gets owner code "0" instead of a null
                    // OwnCode.
                    values.put("OwnCode", "0");
                }
                values.put("OwnFirm", head.get_firm());
                values.put("OwnType", 1001);

                values.put("ObjectCode", pos.get_product().get_code());
                values.put("ObjectFirm", pos.get_product().get_firm());
                values.put("ObjectType", pos.get_product().get_type());
                values.put("ObjectAmount1", String.valueOf(pos.get_stock().get_objectAmount1()));
                values.put("ObjectUnit1", pos.get_unit1());
                values.put("ObjectSerial", pos.get_stock().get_objectSerial());
                values.put("Status", 9);
                // Locale.US keeps the digits in the "yyyy-MM-dd HH:mm:ss" text ASCII whatever the
                // device locale is. The same pattern is used for all timestamp columns.
                values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                if (pos.get_stock().get_objectDateTime() != null) {
                    values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(pos.get_stock().get_objectDateTime()));
                } else {
                    values.putNull("ObjectDateTime");
                }
                long res = sqlDB.insert("Stock", null, values);
                // The same ContentValues object is reused for every insert. Without clearing it,
                // Stock columns such as LocCode or ObjectSerial would be sent into the Position
                // insert and the insert would fail.
                values.clear();
                if (res == -1) {
                    result = false;
                    throw new Exception("Row not inserted into Stock table!");
                }

                // get next position index
                pos.set_position(getNextPositionID(head, info, null, pos.get_overridePositionStep()));

                values.put("Position", pos.get_position());

                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                values.put("DelNote", getDelnote(head).get_delNote());
                values.put("Code", pos.get_product().get_code());
                values.put("Firm", head.get_firm());
                values.put("Type", pos.get_product().get_type());

                values.put("Amount1", String.valueOf(pos.get_amount1()));

                if (pos.get_amount2() != null)
                    values.put("Amount2", String.valueOf(pos.get_amount2()));

                values.put("Unit1", pos.get_product().get_unitType());
                values.put("Unit2", pos.get_product().get_packUnitType());

                values.put("Status", 1);
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                // Prices are written only as a pair. If either is null, neither column is set.
                if (pos.get_price1() != null && pos.get_price2() != null) {
                    values.put("Price1", String.valueOf(pos.get_price1()));
                    values.put("Price2", String.valueOf(pos.get_price2()));
                }
                if (pos.get_discount() != null) {
                    values.put("Discount", String.valueOf(pos.get_discount()));
                    // A discount type is stored only together with its discount. A type without a
                    // discount is ignored.
                    if (pos.get_sAPDiscountType() != null)
                        values.put("SAPDiscountType", String.valueOf(pos.get_sAPDiscountType()));
                }
                if (pos.get_discount2() != null) {
                    values.put("Discount2", String.valueOf(pos.get_discount2()));
                    if (pos.get_sAPDiscount2Type() != null)
                        values.put("SAPDiscount2Type", String.valueOf(pos.get_sAPDiscount2Type()));
                }
                if (pos.get_discount3() != null) {
                    values.put("Discount3", String.valueOf(pos.get_discount3()));
                    if (pos.get_sAPDiscount3Type() != null)
                        values.put("SAPDiscount3Type", String.valueOf(pos.get_sAPDiscount3Type()));
                }

                values.put("SAPPacking", pos.get_sAPPacking());

                values.put("PositionLink", pos.get_positionLink());

                values.put("EHIdd", pos.get_eHIdd());
                // The flag is written only when it equals 1. Any other value leaves the column out
                // of the insert.
                if (pos.get_priceManuallyModified() != null && pos.get_priceManuallyModified() == 1) {
                    values.put("PriceManuallyModified", 1);
                }

                res = sqlDB.insert("Position", null, values);

                if (res == -1) {
                    result = false;
                    throw new Exception("Row not inserted into Position table!");
                }

                values.clear();
                int DIdd = getNextDidd();
                // getNextDidd and getNextBidd report failure with -1. The values are checked
                // before use so a bad key is never inserted.
                if (DIdd == -1){
                    result = false;
                    throw new Exception("Can't get next Didd from Document_Stock_link!");
                }
                values.put("Firm", head.get_firm());
                values.put("DocType", head.get_docType());
                values.put("DIdd", DIdd);
                // This links the document position to the Stock row inserted above under the same
                // SIdd. The Barcode row below is tied to it the same way.
                values.put("SIdd", SIdd);
                values.put("Head", head.get_head());
                values.put("DelNote", getDelnote(head).get_delNote());
                values.put("Position", pos.get_position());
                values.put("Status", 1);

                res = sqlDB.insert("Documents_stock_link", null, values);

                if (res == -1) {
                    result = false;
                    throw new Exception("Row not inserted into Document_stock_link table!");
                }

                // last, barcode for serial
                int BIdd = getNextBidd();
                if (BIdd == -1){
                    result = false;
                    throw new Exception("Can't get next BIdd from Barcode!");
                }
                values.clear();
                values.put("BIdd", BIdd);
                values.put("Firm", head.get_firm());
                values.put("Code", pos.get_product().get_code());
                values.put("Type", 1013);
                // The barcode row carries the same serial as Stock.ObjectSerial and points at the
                // new Stock row through SIdd.
                values.put("BarCode", pos.get_stock().get_objectSerial());
                values.put("Status", 9);
                values.put("SIdd", SIdd);
                res = sqlDB.insert("Barcode", null, values);

                if (res == -1) {
                    result = false;
                    throw new Exception("Failed to create Barcode row!");
                }

                // update active stock and package for the new position
                String resUpd = updateActiveStockOnPositionUpdate(pos, head, context, sqlDB);
                // An empty string from updateActiveStockOnPositionUpdate means success. Any text
                // is treated as the error message and aborts the transaction.
                if  (resUpd.length() > 0) {
                    result = false;
                    throw new Exception(MessageFormat.format("Active stock not updated: {0}", resUpd));
                }
                if (!updatePackageOnPosition(pos, head, info)) {
                    result = false;
                    throw new Exception("Package not updated/inserted for position");
                }

            } catch (Exception e) {
                // Setting result to false makes the finally block skip setTransactionSuccessful.
                // The rethrow sends control to the outer catch, which logs and returns false.
                result = false;
                throw new Exception(e.getMessage());
            } finally {
                // This commits only when no step failed. Any earlier throw has already cleared
                // result, so the transaction ends with a rollback.
                if (result)
                    sqlDB.setTransactionSuccessful();
                sqlDB.endTransaction();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertNewServiceLOTorSer");
            return false;
        }
        return result;
    }


    /**
     * @param pos
     * @param docInfo
     * @return positions linked to the given position as packing links
     */
    public List<Integer> getPackingLinksForPosition(Position pos, DocInfo docInfo) {

        List<Integer> result = new ArrayList<Integer>();

        SQLiteDatabase sqlDB = DatabaseHelper.getInstance(context).getReadableDatabase();

        if (sqlDB == null)
            return result;

        LinkedHashMap<String,String> whereValues;
        String query;
        Cursor cursor = null;

        try {
            // Links are looked up only when docInfo is non-null and either the override equals 1,
            // or there is no override and doc setting 15084 has IValue 1. Otherwise the list stays
            // empty.
            if (docInfo != null && ((docInfo.get_overrideProductDetailLookup() == null && getDocSetting(15084, docInfo).getIValue() == 1)
                    || (docInfo.get_overrideProductDetailLookup() != null && docInfo.get_overrideProductDetailLookup() == 1))) {

                query = " SELECT Position FROM Position WHERE Head = ? AND Firm = ? AND DocType = ? AND DelNote = ? AND PositionLink = ? ";

                // LinkedHashMap keeps insertion order, so the values array lines up with the ?
                // placeholders in the query: Head, Firm, DocType, DelNote, PositionLink.
                whereValues = new LinkedHashMap<String, String>();
                whereValues.put("Head", pos.get_head());
                whereValues.put("Firm", String.valueOf(pos.get_firm()));
                whereValues.put("DocType", String.valueOf(pos.get_docType()));
                whereValues.put("DelNote", pos.get_delNote());
                whereValues.put("PositionLink", String.valueOf(pos.get_position()));

                String[] selArgs = whereValues.values().toArray(new String[whereValues.size()]);
                cursor = sqlDB.rawQuery(query, selArgs);

                while(cursor.moveToNext()) {

                    // Rows with a null Position are skipped rather than added as 0.
                    if (!cursor.isNull(cursor.getColumnIndex("Position")))
                        result.add(cursor.getInt(cursor.getColumnIndex("Position")));

                }

            }
        } catch (Exception e) {
            // On error the list is returned with whatever was collected before the failure.
            CommonFunctions.crashlyticsLog(e, "getPackLinkForPos");
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * delete packing links for position
     */
    public boolean deletePackingLinks(Position pos, DocInfo info) {
        Long result;
        SQLiteDatabase sqlDB = DatabaseHelper.getInstance(context).getWritableDatabase();
        LinkedHashMap<String,String> whereClause;
        StringBuilder sb;
        Cursor cursor = null;

        if (sqlDB == null)
            return false;

        try {
            // For each linked position, this removes its Documents_stock_link row, its Stock row
            // and the Position row. Each delete must affect exactly one row, or the method logs
            // and returns false.
            List<Integer> links = getPackingLinksForPosition(pos, info);
            if (links != null) {
                for (Integer linkedPosIndex: links) {

                    sb = new StringBuilder();
                    whereClause = new LinkedHashMap<String, String>();

                    sb.append("Head = ? AND ");
                    whereClause.put("Head", pos.get_head());
                    sb.append("Firm = ? AND ");
                    whereClause.put("Firm", String.valueOf(pos.get_firm()));
                    sb.append("DocType = ? AND ");
                    whereClause.put("DocType", String.valueOf(pos.get_docType()));
                    sb.append("DelNote = ? AND ");
                    whereClause.put("DelNote", pos.get_delNote());
                    sb.append("Position = ? ");
                    whereClause.put("Position", String.valueOf(linkedPosIndex));

                    String[] selArgs = whereClause.values().toArray(new String[whereClause.values().size()]);

                    cursor = sqlDB.query("Documents_stock_link", new String[]{"SIdd"}, sb.toString(), selArgs, null, null, null, null);
                    // A linked position with no link row is skipped and nothing of it is deleted.
                    if (cursor.moveToNext()){ //exists => delete
                        // SIdd is read as text and parsed. A null or non-numeric value throws, is
                        // caught below, and the method returns false.
                        long sidd = Integer.parseInt(cursor.getString(0));

                        if (sidd != -1) {
                            result = (long)sqlDB.delete("Documents_stock_link", "SIdd=?", new String[]{String.valueOf(sidd)});
                            if (result != 1) {
                                throw new Exception(MessageFormat.format("deletePackingLinks: rows affected for Document_stock_link {0}.\nQuery should affect exactly 1", result));
                            }
                            result = (long)sqlDB.delete("Stock", "SIdd=?", new String[]{String.valueOf(sidd)});
                            if (result != 1) {
                                throw new Exception(MessageFormat.format("deletePackingLinks: rows affected for Stock {0}.\nQuery should affect exactly 1", result));
                            }

                            sb = new StringBuilder();
                            whereClause = new LinkedHashMap<String, String>();

                            sb.append("Head = ? AND ");
                            whereClause.put("Head", pos.get_head());
                            sb.append("Firm = ? AND ");
                            whereClause.put("Firm", String.valueOf(pos.get_firm()));
                            sb.append("DocType = ? AND ");
                            whereClause.put("DocType", String.valueOf(pos.get_docType()));
                            sb.append("DelNote = ? AND ");
                            whereClause.put("DelNote", pos.get_delNote());
                            sb.append("Position = ? ");
                            whereClause.put("Position", String.valueOf(linkedPosIndex));

                            selArgs = whereClause.values().toArray(new String[whereClause.values().size()]);

                            // This deletes the linked package position itself, not the position
                            // passed in.
                            result = (long)sqlDB.delete("Position", sb.toString(), selArgs); //for package
                            if (result != 1) {
                                throw new Exception(MessageFormat.format("deletePackingLinks: rows affected for Position {0}.\nQuery should affect exactly 1", result));
                            }
                        } else {
                            throw new Exception(MessageFormat.format("deletePackingLinks: No Sidd found for position! ", sidd));
                        }
                    }

                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "delPackLinks");
            return false;
        } finally {
            closeCursor(cursor);
        }

        // This also returns true when there are no links, or when the lookup found none because of
        // the doc setting.
        return true;
    }


    /**
     * This creates a Stock row and its Documents_stock_link row for a position that has no link
     * yet. It returns false if a link already exists or an insert fails.
     */
    public boolean createSalePositionToStockChain(Head head, Position pos) {
        boolean res = true;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqlDB == null)
                return false;

            StringBuilder stringBuilder = new StringBuilder();
            LinkedHashMap<String, String> whereClause = new LinkedHashMap<String, String>();

            stringBuilder.append("Head = ? AND ");
            whereClause.put("Head", pos.get_head());
            stringBuilder.append("Firm = ? AND ");
            whereClause.put("Firm", String.valueOf(pos.get_firm()));
            stringBuilder.append("DocType = ? AND ");
            whereClause.put("DocType", String.valueOf(pos.get_docType()));
            stringBuilder.append("DelNote = ? AND ");
            whereClause.put("DelNote", pos.get_delNote());
            stringBuilder.append("Position = ? ");
            whereClause.put("Position", String.valueOf(pos.get_position()));

            String[] where = whereClause.values().toArray(new String[whereClause.values().size()]);

            // get SIdd from link for position
            cursor = sqlDB.query("Documents_stock_link", new String[]{"SIdd"}, stringBuilder.toString(), where, null, null, null, null);
            // An existing link row means the chain is already there. Nothing is inserted and the
            // result is false.
            if (cursor.moveToFirst())
                return false; // link already exists
            else {

                ContentValues contentValues = new ContentValues();
                int SIdd = getNextSidd(); //insert here new SIdd row...
                contentValues.clear();
                contentValues.put("SIdd", SIdd);

                if (head.get_destinationWarehouseCode() != null) {
                    contentValues.put("LocCode", head.get_destinationWarehouseCode());
                    contentValues.put("LocFirm", head.get_firm());
                    contentValues.put("LocType", head.get_destinationWarehouseType());
                } else if (head.get_sourceWarehouseCode() != null) {
                    contentValues.put("LocCode", head.get_sourceWarehouseCode());
                    contentValues.put("LocFirm", head.get_firm());
                    contentValues.put("LocType", head.get_sourceWarehouseType());
                } else {
                    res = false;
                    throw new Exception("Invalid document type!");
                }

                // The owner comes straight from the customer. A head without a customer throws, is
                // caught below, and the method returns false.
                contentValues.put("OwnCode", head.get_customer().get_code());
                contentValues.put("OwnFirm", head.get_customer().get_firm());
                contentValues.put("OwnType", head.get_customer().get_type());

                contentValues.put("ObjectCode", pos.get_product().get_code());
                contentValues.put("ObjectFirm", pos.get_product().get_firm());
                contentValues.put("ObjectType", pos.get_product().get_type());
                contentValues.put("ObjectAmount1", String.valueOf(pos.get_amount1()));
                if (pos.get_product().get_unitType() != null)
                    contentValues.put("ObjectUnit1", pos.get_product().get_unitType());
                if (pos.get_product().get_packUnitType() != null)
                    contentValues.put("ObjectUnit2", pos.get_product().get_packUnitType());
                contentValues.put("Status", 9);
                contentValues.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                // The serial is written only when it is present and non-empty. Otherwise
                // ObjectSerial is left out of the insert.
                if (pos.get_stock() != null && pos.get_stock().get_objectSerial() != null && !pos.get_stock().get_objectSerial().isEmpty()) {
                    contentValues.put("ObjectSerial", pos.get_stock().get_objectSerial());
                }

                long rez = sqlDB.insert("Stock", null, contentValues);

                // insert returns the new row id or -1. Anything not positive is treated as failure
                // before the SIdd is exposed on the position.
                if (rez <= 0) {
                    res = false;
                    return false;
                }

                //now that we created new line in Stock, Sidd is there, now we expose it in position
                pos.get_stock().set_sIdd(SIdd);

                int DIdd = getNextDidd();
                //now insert into link
                contentValues.clear();
                contentValues.put("DIdd", DIdd);
                contentValues.put("Firm", head.get_firm());
                contentValues.put("DocType", head.get_docType());
                contentValues.put("SIdd", SIdd);
                contentValues.put("Head", head.get_head());
                contentValues.put("DelNote", getDelnote(head).get_delNote()); //delnote for head
                contentValues.put("Position", pos.get_position());
                contentValues.put("Status", 1);

                long resDSL = sqlDB.insert("Documents_stock_link", null, contentValues);

                // If the link insert fails, the method returns false. pos.get_stock() keeps the
                // new SIdd set above.
                if (resDSL <= 0) {
                    res = false;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "creSalePosToStockChain");
            res = false;
        } finally {
            closeCursor(cursor);
        }

        return res;
    }


}
