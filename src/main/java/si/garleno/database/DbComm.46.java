package si.garleno.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Stock;
import si.garleno.supportclasses.CommonFunctions;


/**
 * Data access for signatures, service documents and service positions; every method opens its
 * database through DatabaseHelper with the held context.
 */
public class DbComm {

    Context context;

        /**
         * Returns the signature image stored in BData for this head, firm and document type, or
         * null when no row exists. Errors are shown in a dialog on the given activity, so this
         * must be called on its UI thread.
         */
        public Bitmap getSignatureBitmap(Head head, Activity activity) {
        Cursor c = null;
        try  {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in getSignatureBitmap - db object is null");
            }

            String sql = " SELECT BinaryData " +
                    "FROM BData " +
                    "WHERE Head = ? " +
                    "AND Hea_Firm = ? " +
                    "AND DocType = ? " +
                    "AND Data_Type = ? ";

            // Insertion order of this map must follow the order of the ? placeholders, because its
            // values become the positional selection arguments.
            LinkedHashMap<String, String> argsMap = new LinkedHashMap<>();
            argsMap.put("Head" , String.valueOf(head.get_head()));
            argsMap.put("Hea_Firm" , String.valueOf(head.get_firm()));
            argsMap.put("DocType" , String.valueOf(head.get_docType()));
            // Data_Type 26000 selects the signature record among other BData rows of the same
            // document.
            argsMap.put("Data_Type" , String.valueOf(26000));

            String[] selectionArgs = argsMap.values().toArray(new String[argsMap.values().size()]);

            c = db.rawQuery(sql, selectionArgs);

            Bitmap bitmapImg;
            // Only the first matching row is read; further rows are ignored.
            if (c.moveToFirst()){
                int signColumnIndex = c.getColumnIndex("BinaryData");
                byte[] imgByte = c.getBlob(signColumnIndex);
                ByteArrayInputStream inputStream =  new ByteArrayInputStream(imgByte);
                // BitmapFactory returns null when the bytes cannot be decoded, so a stored but
                // unreadable blob also yields null.
                bitmapImg = BitmapFactory.decodeStream(inputStream);
                return bitmapImg;
            }
            else
                return null;

        } catch (Exception ex) {
            AlertDialog.Builder noDataDialog = new AlertDialog.Builder(activity);
            noDataDialog.setMessage(ex.getMessage() + "\n" + ex.toString())
                    .setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setTitle(activity.getString(R.string.error)).show();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor never outlives the
            // call.
            closeCursor(c);
        }
    }

    /**
     * Same lookup as getSignatureBitmap, but reports errors with a Toast, so it needs no Activity
     * and suits printing.
     */
    public Bitmap getSignatureBitmapForMobilePrint(Head head){
        Cursor c = null;
        try{
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in getSignatureBitmapForMobilePrint - db object is null");
            }

            String sql = " SELECT BinaryData " +
                    "FROM BData " +
                    "WHERE Head = ? " +
                    "AND Hea_Firm = ? " +
                    "AND DocType = ? " +
                    "AND Data_Type = ? ";

            LinkedHashMap<String, String> argsMap = new LinkedHashMap<>();
            argsMap.put("Head" , String.valueOf(head.get_head()));
            argsMap.put("Hea_Firm" , String.valueOf(head.get_firm()));
            argsMap.put("DocType" , String.valueOf(head.get_docType()));
            argsMap.put("Data_Type" , String.valueOf(26000));

            String[] selectionArgs = argsMap.values().toArray(new String[argsMap.values().size()]);

            c = db.rawQuery(sql, selectionArgs);

            Bitmap bitmapImg;
            if (c.moveToFirst()){
                int signColumnIndex = c.getColumnIndex("BinaryData");
                byte[] imgByte = c.getBlob(signColumnIndex);
                ByteArrayInputStream inputStream =  new ByteArrayInputStream(imgByte);
                bitmapImg = BitmapFactory.decodeStream(inputStream);
                return bitmapImg;
            }
            else
                return null;

        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            closeCursor(c);
        }
    }

    public DbCommOrderDoc getOrder(){
        return  new DbCommOrderDoc(context, this);
    }

    /**
     * Assembles a full service document with exactly one delivery note, its sale positions, ERP
     * heads and MWrite1, and stamps the head's last print time.
     */
    public Document getServiceAllDocumentInfo(DocInfo docInfo, Head head) {
        Document document=new Document();
        document.set_head(head);
        document.set_erpDocIdd(docInfo.get_erpDocIdd());

        List<DelNote> delNotes=new LinkedList<>();
        delNotes.add(getDelnote(head));
        document.set_delNote(delNotes);
        document.set_positions(getSale().getSaleDocPositions(head));
        document.set_erpHeads(getDocErpHead(docInfo, head));

        BigInteger mWrite = getMWrite1(docInfo, head);
        document.get_head().set_mWrite1(mWrite);

        try {
            SimpleDateFormat mobFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date dateNow = new Date();
            // Formatting then parsing drops the milliseconds, e.g. 12:30:45.678 becomes
            // 12:30:45.000, so the stored time matches the database text format. If parsing
            // failed, the previous last print time would stay unchanged.
            Date date = mobFormat.parse(mobFormat.format(dateNow));
            document.get_head().set_dTLastPrint(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return document;
    }

    /**
     * Inserts the Position row, its Stock row and the Documents_stock_link row joining them, then
     * updates active stock, all in one transaction. Nothing is committed unless every step
     * succeeds; the result reports an error otherwise.
     */
    public DbReturnObject insertNewServicePositionOfTypeN(Position position, Head head, DocInfo docInfo)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        DbReturnObject retObj = new DbReturnObject();
        Boolean infoRes = false;
        if (db != null) {
            db.beginTransaction();
            try {
                // The position number is computed on the same db inside the open transaction, so a
                // rollback also discards it.
                position.set_position(getNextPositionID(head,docInfo,db,position.get_overridePositionStep()));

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
                if (position.get_product().get_unitType() != null){
                    values.put("Unit1", position.get_product().get_unitType());
                }
                if (position.get_product().get_packUnitType() != null){
                    values.put("Unit2", position.get_product().get_packUnitType());
                }

                // Prices are written only as a pair; if either is null, neither column is set.
                if (position.get_price1() != null && position.get_price2() != null) {
                    values.put("Price1", String.valueOf(position.get_price1()));
                    values.put("Price2", String.valueOf(position.get_price2()));
                }

                // A discount type is stored only together with its discount value; the same rule
                // holds for the second and third discount.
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

                Locale lel =Locale.US;
                // Creation and last-change times share one value, so a new position starts with
                // both equal.
                String mobilePositionTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",lel ).format(new Date());
                values.put("DTCreation", mobilePositionTime);
                values.put("DTLastChange", mobilePositionTime);
                values.put("SAPPacking", position.get_sAPPacking());
                values.put("Status", 1);

                if (position.get_priceManuallyModified() != null) {
                    if (position.get_priceManuallyModified() == 1) {
                        values.put("PriceManuallyModified", 1);
                    }
                }

                long insertResult = db.insert("Position", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id continues the
                // chain. On failure infoRes stays false and nothing is committed.
                if (insertResult > 0) {
                    int newSIdd = getNextSidd();

                    // Values are reused for the next table, so the Position columns must be
                    // cleared first or they would be inserted into Stock.
                    values.clear();
                    values.put("SIdd", newSIdd);

                    // dest warehouse if its not empty, else source
                    if (head.get_destinationWarehouseCode() != null) {
                        values.put("LocCode", head.get_destinationWarehouseCode());
                        values.put("LocFirm", head.get_firm());
                        values.put("LocType", head.get_destinationWarehouseType());
                    } else if (head.get_sourceWarehouseCode() != null) {
                        values.put("LocCode", head.get_sourceWarehouseCode());
                        values.put("LocFirm", head.get_firm());
                        values.put("LocType", head.get_sourceWarehouseType());
                    } else {
                        // Throwing here rolls back the Position row already inserted.
                        throw new Exception("Invalid document type!");
                    }

                    values.put("OwnCode", head.get_customer().get_code());
                    values.put("OwnFirm", head.get_customer().get_firm());
                    values.put("OwnType", head.get_customer().get_type());
                    values.put("ObjectCode", position.get_product().get_code());
                    values.put("ObjectFirm", position.get_product().get_firm());
                    values.put("ObjectType", position.get_product().get_type());
                    values.put("ObjectAmount1", String.valueOf(position.get_amount1()));

                    if (position.get_product().get_unitType() != null){
                        values.put("ObjectUnit1", position.get_product().get_unitType());
                    }
                    if (position.get_product().get_packUnitType() != null){
                        values.put("ObjectUnit2", position.get_product().get_packUnitType());
                    }

                    values.put("Status", 9);


                    Locale ccl = Locale.US;
                    SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ccl);
                    Date time = Calendar.getInstance().getTime();
                    String currentTime = sqlFormat.format(time);
                    values.put("ChangeDateTime", currentTime);

                    long insertStockResult = db.insert("Stock", null, values);

                    if (insertStockResult > 0) {
                        int newDIdd = getNextDidd();
                        values.clear();
                        values.put("DIdd", newDIdd);
                        values.put("Firm", head.get_firm());
                        values.put("DocType", head.get_docType());
                        // fk
                        values.put("SIdd", newSIdd);

                        values.put("Head", head.get_head());
                        values.put("DelNote", getDelnote(head).get_delNote());
                        values.put("Position", position.get_position());
                        values.put("Status", 1);

                        long insertDocLinkResult = db.insert("Documents_stock_link", null, values);
                        if (insertDocLinkResult > 0) {

                            // Set before the active-stock update; if that update fails, the
                            // exception sets the error flag and the commit below is skipped.
                            infoRes = true;

                            if (position.get_stock() == null)
                            {
                                position.set_stock(new Stock());
                            }

                            // A newly attached Stock carries no amount, so the position's amount
                            // and previous amount are zeroed before the active-stock update reads
                            // them.
                            if (position.get_stock().get_objectAmount1() == null)
                            {
                                position.set_amount1(BigDecimal.ZERO);
                                position.set_prevAmount1(BigDecimal.ZERO);
                            }
                            // Links the in-memory stock to the new Stock row so later updates
                            // address the same SIdd.
                            position.get_stock().set_sIdd(newSIdd);


                            String strActiveStockRes = updateActiveStockOnPositionUpdate(position,head,context, db);
                            // An empty string means success; any other text is the error message.
                            if (strActiveStockRes.length() > 0) //ni OK
                            {
                                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                            }
                            else
                                infoRes = true;
                        }
                    }
                }


                // Without this call, endTransaction in finally rolls back all three inserts.
                if (infoRes) {
                    db.setTransactionSuccessful();
                }
                retObj.set_isError(!infoRes);


            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "insertNewServicePositionOfTypeN");
                retObj.set_errorText(ex.getMessage());
                retObj.set_isError(true);
            } finally {
                db.endTransaction();
            }
        } else {
            // No database gives an error result with no error text.
            retObj.set_isError(true);
        }
        return retObj;

    }


    /**
     * Removes a service position with its stock link and Stock row, then recalculates active
     * stock, in one transaction. Returns false and rolls everything back on any failure; the error
     * is only logged.
     */
    public boolean deleteServicePosition(Position position, Head head){
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean returnResult = false;
        if (db != null) {
            db.beginTransaction();
            Cursor cur=null;
            try {
                cur = db.query("Documents_stock_link",
                        new String[]{"SIdd"},
                        "Head = ? AND Firm = ? AND DocType = ? AND Position = ?",
                        new String[]{
                                String.valueOf(position.get_head()),
                                String.valueOf(position.get_firm()),
                                String.valueOf(position.get_docType()),
                                String.valueOf(position.get_position())
                        },
                        null, null, null, null);

                // without a stock link only the active stock is updated
                if (cur.moveToNext()) {
                    // A non-numeric SIdd throws here and is handled like any other failure, with a
                    // rollback.
                    int Sidd = Integer.parseInt (cur.getString(0));

                    if (Sidd == -1)
                        throw new Exception(MessageFormat.format("No Sidd found for position! ", Sidd));

                    // The link row, which holds SIdd as a foreign key, is deleted before the Stock
                    // row it points to.
                    long deleteSLink = db.delete("Documents_stock_link", "SIdd=?", new String[]{String.valueOf(Sidd)});
                    // Each delete must hit exactly one row; any other count throws and rolls back
                    // the earlier deletes.
                    if (deleteSLink == 1) {
                        long deleteSid = db.delete("Stock", "SIdd=?", new String[]{String.valueOf(Sidd)});
                        if (deleteSid == 1) {
                            // Insertion order of this map must follow the order of the ?
                            // placeholders in the where clause.
                            LinkedHashMap<String, String> deleteArgsMap = new LinkedHashMap<>();
                            StringBuilder whereClause = new StringBuilder();

                            whereClause.append("Head = ? AND ");
                            deleteArgsMap.put("Head", position.get_head());

                            whereClause.append("Firm = ? AND ");
                            deleteArgsMap.put("Firm", String.valueOf(position.get_firm()));

                            whereClause.append("DocType = ? AND ");
                            deleteArgsMap.put("DocType", String.valueOf(position.get_docType()));

                            whereClause.append("DelNote = ? AND ");
                            deleteArgsMap.put("DelNote", position.get_delNote());

                            whereClause.append("Position = ? ");
                            deleteArgsMap.put("Position", String.valueOf(position.get_position()));

                            String[] selectionArgs = deleteArgsMap.values().toArray(new String[deleteArgsMap.values().size()]);
                            long deletePosResult = db.delete("Position", whereClause.toString(), selectionArgs);

                            if (deletePosResult != 1) {
                                throw new Exception(MessageFormat.format("Rows affected for Position {0}.\nQuery should affect exactly 1", deletePosResult));
                            }
                        } else {
                            throw new Exception(MessageFormat.format("Rows affected for Stock {0}.\nQuery should affect exactly 1", deleteSid));
                        }
                    } else {
                        throw new Exception(MessageFormat.format("Rows affected for Document_stock_link {0}.\nQuery should affect exactly 1", deleteSLink));
                    }
                }

                // Runs after the deletes, within the same transaction, so a failed recalculation
                // also restores the deleted rows.
                String strActiveStockRes = updateActiveStockOnPositionUpdate(position,head,context, db);
                if (strActiveStockRes.length() > 0) //ni OK
                {
                    throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                }

                db.setTransactionSuccessful();
                returnResult = true;
            } catch (Exception ex) {
                // The exception is swallowed; callers only see false, and endTransaction rolls
                // back because the transaction was never marked successful.
                CommonFunctions.crashlyticsLog(ex, "deleteServicePosition");
            } finally {
                //cursor is required to be closed
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                db.endTransaction();
            }
        }
        return returnResult;
    }
}
