package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.PaymentMethod;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.fiscalsi.DbCommFiscalSI;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {

    /**
     * Used for database access, string resources and the fiscal lookup; all public methods here
     * depend on it.
     */
    Context context;

    /**
     * Updates position and it's LOT / serial number
     *
     * @param tempPosition - updated Position object
     * @param tempHead     - Head
     */
    public DbReturnObject updatePosLOTorSerial(Position tempPosition, Head tempHead, DocInfo tempDocInfo) {
        DbReturnObject retObject = new DbReturnObject();
        retObject.set_isError(false);
        SQLiteDatabase db;

        try {

            // Stock update, Position update, active stock and package all run in one transaction,
            // so a failure in any step rolls back the earlier ones.
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
            } else throw new Exception("db object is null");


            boolean success = true;
            try {
                // update Stock, ObjectAmount1 & ObjectDateTime
                ContentValues valuesStockTable = new ContentValues();
                valuesStockTable.put("ObjectAmount1", String.valueOf(tempPosition.get_stock().get_objectAmount1()));

                if (tempPosition.get_stock().get_objectDateTime() != null) {
                    valuesStockTable.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((tempPosition.get_stock().get_objectDateTime())));
                } else {
                    valuesStockTable.putNull("ObjectDateTime");
                }

                // Exactly one Stock row must match the SIdd; zero or several rows abort and roll
                // back the transaction.
                int rowsAffected = db.update("Stock",
                        valuesStockTable,
                        "SIdd = ? ",
                        new String[]{String.valueOf(tempPosition.get_stock().get_sIdd())});

                if (rowsAffected == 1) {
                    success = true;
                } else {
                    success = false;
                    throw new Exception("Only one row should be updated! Number of database updates:" + rowsAffected);
                }

                // in update Position
                ContentValues valuesTable = new ContentValues();

                valuesTable.put("Amount1", String.valueOf(tempPosition.get_amount1()));


                // Prices are written only as a pair; if either is null, both stored prices stay
                // unchanged.
                if (tempPosition.get_price1() != null && tempPosition.get_price2() != null) {

                    valuesTable.put("Price1", String.valueOf(tempPosition.get_price1()));
                    valuesTable.put("Price2", String.valueOf(tempPosition.get_price2()));
                }

                // A null discount leaves that column as stored rather than clearing it.
                if (tempPosition.get_discount() != null) {
                    valuesTable.put("Discount", String.valueOf(tempPosition.get_discount()));
                }

                if (tempPosition.get_discount2() != null) {
                    valuesTable.put("Discount2", String.valueOf(tempPosition.get_discount2()));
                }
                if (tempPosition.get_discount3() != null) {
                    valuesTable.put("Discount3", String.valueOf(tempPosition.get_discount3()));
                }
                if (tempPosition.get_discount4() != null) {
                    valuesTable.put("Discount4", String.valueOf(tempPosition.get_discount4()));
                }
                if (tempPosition.get_discount5() != null) {
                    valuesTable.put("Discount5", String.valueOf(tempPosition.get_discount5()));
                }

                valuesTable.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                // Notes and WorkOrderId are written even when null, so a null value overwrites the
                // stored one.
                valuesTable.put("Notes", tempPosition.get_notes());

                // This can only set the flag to 1; an existing 1 is never reset to 0 here.
                if (tempPosition.get_priceManuallyModified() != null && tempPosition.get_priceManuallyModified() == 1) {
                    valuesTable.put("PriceManuallyModified", 1);
                }
                valuesTable.put("WorkOrderId", tempPosition.get_workOrderId());
                if (tempPosition.get_nextServiceDate() != null) {
                    valuesTable.put("NextServiceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(tempPosition.get_nextServiceDate()));
                } else {
                    valuesTable.putNull("NextServiceDate");
                }


                String whereClause = "";
                List<String> whereClauseList = new LinkedList<String>();


                // SORT LINKEDHASHMAP ( SORTIRANO PO VRSTNEM REDU DODAJANJA )
                LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();

                // Each condition is added together with its argument, and LinkedHashMap keeps
                // insertion order, so the values line up with the "?" placeholders. The keys must
                // stay distinct, because a repeated key would replace the earlier value and leave
                // one argument too few.
                whereClauseList.add("Position = ? ");
                sortedMap.put("Position", String.valueOf(tempPosition.get_position()));

                whereClauseList.add("Head = ? ");
                sortedMap.put("Head", tempHead.get_head());

                whereClauseList.add("Firm = ? ");
                sortedMap.put("Firm", String.valueOf(tempHead.get_firm()));

                whereClauseList.add("DocType = ? ");
                sortedMap.put("DocType", String.valueOf(tempHead.get_docType()));

                whereClauseList.add("DelNote = ? ");
                // DelNote comes from the head's delivery note, not from the position object.
                sortedMap.put("DelNote", getDelnote(tempHead).get_delNote());


                whereClause = join(whereClauseList, " AND ");
                String[] whereArguments = sortedMap.values().toArray(new String[sortedMap.values().size()]);


                rowsAffected = db.update("Position",
                        valuesTable,
                        whereClause,
                        whereArguments);

                if (rowsAffected == 1) {
                    success = true;
                } else {
                    success = false;
                    throw new Exception("Position update failed! Number query results should be 1. Actual update results:" + rowsAffected);
                }

                String strActiveStockRes = updateActiveStockOnPositionUpdate(tempPosition, tempHead, context, db);
                if(strActiveStockRes.length() > 0) throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));

                //update package
                if(!updatePackageOnPosition(tempPosition, tempHead, tempDocInfo)) throw new Exception("Package not updated/inserted for position");

                success = true;

            } catch (Exception e) {
                success = false;
                // Rethrown so the outer handler logs it and reports the message; the finally block
                // below has already rolled back by then.
                throw new Exception(e.getMessage());
            } finally {
                // The transaction is committed only when every step set success; otherwise
                // endTransaction discards all changes.
                if (success) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
            if (!success) {
                retObject.set_isError(true);
            } else {
                retObject.set_isError(false);
            }

        } catch (Exception ex) {

            CommonFunctions
                    .crashlyticsLog(ex, "updatePosLOTorSerial");
            retObject.set_errorText("updatePosLOTorSerial: " + ex.getMessage());
            retObject.set_isError(true);
        }
        return retObject;
    }

    /**
     * izbrises en position in njegov SIdd v Stock tabeli
     */
    public boolean deletePosPosition(Position tempPosition, Head head, DocInfo docInfo) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        if (db != null) {
            db.beginTransaction();
        } else return false;

        try {

            // Committed only when deletePosition reports success, so a failed link, stock or
            // position delete leaves nothing half removed.
            if (deletePosition(db, tempPosition, head, docInfo)) {
                db.setTransactionSuccessful();
                return true;
            }


        } catch (Exception e) {

            CommonFunctions
                    .crashlyticsLog(e, "deletePosPosition");

        } finally {


            db.endTransaction();


        }

        return false;
    }

    //brise vse pozicije v docu
    public DbReturnObject deleteAllPosPositions(Head tempHead, DocInfo docInfo) {
        DbReturnObject dbReturnObject = new DbReturnObject();
        dbReturnObject.set_isError(false);
        int count_success = 0; // broj uspesno izvendenih kverijev
        int count_error = 0; // broj neuspesno izvendenih kverijev

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        if (db != null) {
            // With a null db or an empty or null position list, no transaction is opened and the
            // result keeps isError false.
            List<Position> positionList = getPosDocPositions(tempHead);

            if (positionList != null && positionList.size() > 0) {
                try {
                    db.beginTransaction();

                    for (Position pos : positionList) {
                        // Amount is zeroed first, so each position is passed on with amount zero
                        // to the active stock update inside deletePosition.
                        pos.set_amount1(BigDecimal.ZERO);
                        if (deletePosition(db, pos, tempHead, docInfo)) {
                            count_success++;
                        } else {
                            count_error++;
                        }
                    }

                    // One failing position marks the whole result as an error; the counts record
                    // how many positions succeeded and how many failed.
                    if (count_error > 0) {
                        dbReturnObject.set_isError(true);
                        dbReturnObject.set_errorInt(count_error);
                    }
                    dbReturnObject.set_successInt(count_success);

                    if (dbReturnObject.is_success()) {
                        db.setTransactionSuccessful();
                    }


                } catch (Exception e) {
                    dbReturnObject.set_isError(true);
                    dbReturnObject.set_errorText("");
                    CommonFunctions
                            .crashlyticsLog(e, "deleteAllPosPositions");

                } finally {


                    db.endTransaction();
                }
            }
        }
        return dbReturnObject;
    }

    /**
     * Deletes one position through its stock link: the Documents_stock_link row, then the Stock
     * row with the same SIdd, then the Position row, each of which must hit exactly one row.
     * Returns false instead of throwing, so the caller's transaction decides whether partial
     * deletes are rolled back.
     */
    private boolean deletePosition(SQLiteDatabase tempDb, Position temPos, Head tempHead, DocInfo docInfo) {

        Cursor cursor = null;
        long rowsAffected = 0;
        long Sidd;

        try {

            String[] columns = {
                    "SIdd"
            };

            String whereClause = "Head = ? AND Firm = ? AND DocType = ? AND Position = ?";

            String[] whereArguments = {
                    String.valueOf(temPos.get_head()),
                    String.valueOf(temPos.get_firm()),
                    String.valueOf(temPos.get_docType()),
                    String.valueOf(temPos.get_position())
            };

            cursor = tempDb.query(
                    "Documents_stock_link", columns,
                    whereClause,
                    whereArguments,
                    null, null, null, null);

            // only the first linked row is handled
            if (cursor.moveToNext()) {
                // get Sidd number
                Sidd = Integer.parseInt(cursor.getString(0));
                // A linked SIdd of -1 is treated as a missing stock record and fails the whole
                // delete.
                if (Sidd != -1) {
                    //po Sidd se brise iz vseh tabel

                    // Documents_stock_link
                    rowsAffected = tempDb.delete("Documents_stock_link", "SIdd=?", new String[]{String.valueOf(Sidd)});

                    if (rowsAffected != 1) {
                        throw new Exception(MessageFormat.format("Rows affected for Document_stock_link {0}.\nQuery should affect exactly 1", rowsAffected));
                    }

                    // Stock
                    rowsAffected = tempDb.delete("Stock", "SIdd=?", new String[]{String.valueOf(Sidd)});
                    if (rowsAffected != 1) {
                        throw new Exception(MessageFormat.format("Rows affected for Stock {0}.\nQuery should affect exactly 1", rowsAffected));
                    }

                    // Position
                    whereClause = "";
                    List<String> whereClauseList = new LinkedList<String>();
                    LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();

                    whereClauseList.add("Head = ? ");
                    sortedMap.put("Head", temPos.get_head());

                    whereClauseList.add("Firm = ? ");
                    sortedMap.put("Firm", String.valueOf(temPos.get_firm()));

                    whereClauseList.add("DocType = ? ");
                    sortedMap.put("DocType", String.valueOf(temPos.get_docType()));

                    whereClauseList.add("DelNote = ? ");
                    sortedMap.put("DelNote", temPos.get_delNote());

                    whereClauseList.add("Position = ? ");
                    sortedMap.put("Position", String.valueOf(temPos.get_position()));

                    whereClause = join(whereClauseList, " AND ");
                    String[] whereArguments1 = sortedMap.values().toArray(new String[sortedMap.values().size()]);

                    rowsAffected = tempDb.delete("Position", whereClause, whereArguments1);

                    if (rowsAffected != 1) {
                        throw new Exception(MessageFormat.format("Rows affected for Position {0}.\nQuery should affect exactly 1", rowsAffected));
                    }

                } else {
                    throw new Exception(MessageFormat.format("No Sidd found for position! ", Sidd));
                }
            }

            // Runs even when no linked row was found, so active stock and packing links are still
            // processed for a position that has no stock link.
            String strActiveStockRes = updateActiveStockOnPositionUpdate(temPos, tempHead, context, tempDb);
            if(strActiveStockRes.length() > 0) throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));

            if(!deletePackingLinks(temPos, docInfo)) throw new Exception("Could not delete packing links for position.");


        } catch (Exception e) {
            CommonFunctions
                    .crashlyticsLog(e, "deletePosition");
            return false;
        } finally {
            closeCursor(cursor);
        }
        return true;
    }

    /**
     * vse informacije dokumenta
     */
    public Document getPosAllDocumentInfo(DocInfo docInfo, Head tempHead) {

        Document document = new Document();

        document.set_head(tempHead);
        document.set_erpDocIdd(docInfo.get_erpDocIdd());
        List<DelNote> delNotes = new LinkedList<DelNote>();

        delNotes.add(getDelnote(tempHead));

        document.set_delNote(delNotes);
        document.set_positions(getSale().getSaleDocPositions(tempHead));
        document.set_erpHeads(getDocErpHead(docInfo, tempHead));
        document.get_head().set_mWrite1(getMWrite1(docInfo, tempHead));

        try {
            // Formatting to whole seconds and parsing back drops the milliseconds, so the stored
            // print time matches what the database format can hold.
            document.get_head().set_dTLastPrint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DbCommFiscalSI dbFiscalSI = new DbCommFiscalSI(context);
        document.set_headFiscalSi(dbFiscalSI.getHeadFiscalSi(tempHead));

        return document;
    }


    /**
     * Looks up product price and discount in DL_SetItemPriceForWrh for the source warehouse.
     *
     * A Customer (Partner) will have field named CustomSalePrice.
     * If (CustomSalePrice = 1) then we will look for product price in DL_SetItemPriceForWrh table.
     *
     * @param tempProduct   - product
     * @param tempPosHead   - Head
     */
    public PriceListTransfer getPosMpcPriceForWarehouse(Product tempProduct, Head tempPosHead) {

        PriceListTransfer priceListTransfer = new PriceListTransfer();

        // Same instance as priceListTransfer, so the values set below are what is returned. An
        // empty transfer comes back when nothing is found or an error is logged.
        PriceListTransfer forReturn = priceListTransfer;
        Cursor cursor = null;
        List<PriceListTransfer> priceListTransfers = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        if (db != null) {
            try {
                String selectQuery;
                String selectionArguments[];

                // The head's source warehouse code is looked up as a Customer code. COALESCE turns
                // a NULL flag into 0, which means no per-warehouse price lookup.
                selectQuery = " SELECT COALESCE(CustomSalePrice, 0) as CustomSalePrice FROM Customer WHERE Code = ? AND Firm = ? AND Type = ? ";

                LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();
                sortedMap.put("Code", tempPosHead.get_sourceWarehouseCode());
                sortedMap.put("Firm", String.valueOf(tempPosHead.get_firm()));
                sortedMap.put("Type", String.valueOf(tempPosHead.get_sourceWarehouseType()));

                selectionArguments = sortedMap.values().toArray(new String[sortedMap.size()]);
                cursor = db.rawQuery(selectQuery, selectionArguments);

                // Only a flag of exactly 1 enables the warehouse price table; any other value
                // returns the transfer unchanged.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("CustomSalePrice")) == 1) {
                    selectQuery = " SELECT anSalePrice, anDiscount FROM DL_SetItemPriceForWrh WHERE Firm = ? AND acIdent = ? AND acWarehouse = ? ";


                    sortedMap = new LinkedHashMap<>();
                    sortedMap.put("Firm", String.valueOf(tempPosHead.get_firm()));
                    sortedMap.put("acIdent", tempProduct.get_code());
                    sortedMap.put("acWarehouse", tempPosHead.get_sourceWarehouseCode());

                    selectionArguments = sortedMap.values().toArray(new String[sortedMap.size()]);
                    cursor = db.rawQuery(selectQuery, selectionArguments);

                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(cursor.getColumnIndex("anSalePrice"))) {
                            BigDecimal mpcPrice = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anSalePrice")));
                            // Only positive values are taken; zero or negative prices and
                            // discounts leave the transfer's defaults in place.
                            if (BigDecimal.ZERO.compareTo(mpcPrice) < 0) priceListTransfer.set_price(mpcPrice);
                        }

                        if (!cursor.isNull(cursor.getColumnIndex("anDiscount"))) {
                            BigDecimal discount = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anDiscount")));
                            if (BigDecimal.ZERO.compareTo(discount) < 0) priceListTransfer.set_discount1(discount);
                        }

                    }
                }
            } catch (Exception e) {
                CommonFunctions
                        .crashlyticsLog(e, "getPosMpcPriceForWarehouse");
            } finally {
                closeCursor(cursor);
            }
        }
        return forReturn;
    }



    /** Dodaj PaymentMethod-e to seznama
     **/
    public ArrayList<PaymentMethod> getPaymentMethods(DocInfo erpDocInfo) {
        Cursor cursor = null;
        ArrayList<PaymentMethod> retPaymentMethods;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {

                retPaymentMethods = new ArrayList<>();

                String selectQuery = " SELECT T.DocumentTitle, T.Type, P.CashRegister, P.DefMethod FROM ERPDocPayment P  JOIN Types T ON P.Type = T.Type  WHERE  T.GroupIdx = ? AND  P.Firm = ? AND  P.ERPDocIdd = ?";

                // SORT LINKEDHASHMAP ( SORTIRANO PO VRSTNEM REDU DODAJANJA )
                LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();

                // The arguments must stay in the same order as the "?" placeholders: GroupIdx,
                // Firm, ERPDocIdd.
                sortedMap.put("GroupIdx", "17");
                sortedMap.put("Firm", String.valueOf(erpDocInfo.get_firm()));
                sortedMap.put("ERPDocIdd", erpDocInfo.get_erpDocIdd());

                String[] whereArguments = sortedMap.values().toArray(new String[sortedMap.values().size()]);

                cursor = db.rawQuery(selectQuery, whereArguments);


                while (cursor.moveToNext()) {
                    PaymentMethod currMethod = new PaymentMethod();
                    currMethod.set_methodIdx(cursor.getInt(cursor.getColumnIndex("Type")));

                    // Only the value "D" sets cash register impact; any other value leaves the
                    // method's default.
                    if ("D".equals(cursor.getString(cursor.getColumnIndex("CashRegister")))) {
                        currMethod.set_cashRegisterImpact(true);
                    }

                    // Dej stringe notr da je lahko lokalizabilno

                    String _resName = "PaymentMethodType" + currMethod.get_methodIdx();

                    try {
                        // getIdentifier returns 0 when no such string exists, getString then
                        // throws, and the database DocumentTitle is used as the name instead.
                        currMethod.set_methodName(context.getResources().getString(context.getResources().getIdentifier(_resName, "string", context.getPackageName())));
                    } catch (Exception e) {
                        currMethod.set_methodName(cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                    }

                    if ("1".equals(cursor.getString(cursor.getColumnIndex("DefMethod")))) {
                        currMethod.set_defaultMethod(true);
                    }
                    retPaymentMethods.add(currMethod);
                }
            } else {
                // A null db and any other error both end with a null return, while no matching
                // rows gives an empty list.
                throw new Exception("Error in getPaymentMethods - db object is null");
            }
        } catch (Exception e) {
            CommonFunctions
                    .crashlyticsLog(e, "getPaymentMethods");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return retPaymentMethods;
    }

}
