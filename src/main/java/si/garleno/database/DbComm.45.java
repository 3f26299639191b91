package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GPS;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;

/**
 * DbComm.java
 *
 * Communication with database
 * Implements also DatabaseHelper.
 */

public class DbComm {

    /**
     * Every method here passes this context to DatabaseHelper.getInstance. Methods that show
     * dialogs take a separate act_context for that.
     */
    Context context;

    /**
     * Reads every active stock lot of the product at the head's warehouse location. Lots already
     * linked to this document are tied to their position and carry the processed amount.
     */
    public ArrayList<Lot> getAllServiceLOTsDetails(Head head, Product prod, DocInfo docInfo) {
        ArrayList<Lot> retLot = null;
        Cursor cursor = null;
        try {
            retLot = new ArrayList<Lot>();
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            // check database
            if (db == null) {
                // Null here means no database; an empty list means no matching stock.
                return null;
            }

            List<Position> positionList = getSale().getSaleDocPositions(head);

            // Build Query
            String query = " SELECT p.Position, so.ObjectSerial, so.ObjectDateTime, COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount" +
                    " FROM Stock so " +
                    " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                    " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                    " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                    " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                    " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

            // Insertion order of this map is the order of the ? placeholders in the query: the
            // three document keys of the subquery first, then product, location and status. Adding
            // or reordering a key without moving its placeholder binds values to the wrong
            // columns.
            LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();
            selectArguments.put("Head", head.get_head());
            selectArguments.put("Firm", String.valueOf(head.get_firm()));
            selectArguments.put("DocType", String.valueOf(head.get_docType()));
            selectArguments.put("ObjectCode", prod.get_code());
            selectArguments.put("ObjectFirm", String.valueOf(prod.get_firm()));
            selectArguments.put("ObjectType", String.valueOf(prod.get_type()));
            // The source location wins when both warehouse codes are set; the destination is used
            // only when there is no source warehouse code.
            if (head.get_sourceWarehouseCode() != null) {
                selectArguments.put("LocCode", head.get_sourceLocation().get_code());
                selectArguments.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                selectArguments.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
            } else if (head.get_destinationWarehouseCode() != null) {
                selectArguments.put("LocCode", head.get_destinationLocation().get_code());
                selectArguments.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                selectArguments.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
            }

            selectArguments.put("Status", String.valueOf(1));

            // Every Stock row of the product at the chosen location is returned. Rows not linked
            // to this document get a null Position and 0 processed through COALESCE. A stock row
            // matched by several linked rows comes back once per match.
            cursor = db.rawQuery(query, selectArguments.values().toArray(new String[selectArguments.values().size()]));

            while (cursor.moveToNext()) {
                Lot lot = new Lot();
                // The null check is needed because getInt returns 0 for a null column, which could
                // match a position numbered 0.
                if (!cursor.isNull(cursor.getColumnIndex("Position"))) {
                    for (Position tempPos : positionList) {
                        // When no position in positionList has this number, the lot stays without
                        // a position and is treated as new below.
                        if (tempPos.get_position() == (cursor.getInt(cursor.getColumnIndex("Position")))) {
                            lot.set_position(tempPos);
                            break;
                        }
                    }
                }
                lot.set_lot(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                if (!cursor.isNull(cursor.getColumnIndex("ObjectDateTime"))) {
                    // Locale.US keeps the pattern independent of the device locale. A value not in
                    // this pattern throws ParseException, and the catch then makes the whole
                    // method return null.
                    lot.set_dueDate((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime"))));
                } else {
                    lot.set_dueDate(null);
                }
                lot.set_processed(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ProcessedAmount"))));
                lot.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount"))));
                // A lot counts as new exactly when it is not tied to a position of this document.
                lot.set_isNew(lot.get_position() == null);

                if ((docInfo.get_docType() ==10001) && (lot.get_position() == null)) { //doc type 10001 takes only LOTs that are already on a position
                    continue;
                } else {
                    retLot.add(lot);
                }
            }

        } catch (Exception ex) {
            // On any failure the caller gets null, not a partial list. An empty list means the
            // query ran but found nothing.
            CommonFunctions.crashlyticsLog(ex,"getAllServiceLOTsDetails");
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return retLot;
    }

    /**
     * Same query and argument order as getAllServiceLOTsDetails, without ObjectDateTime. It is
     * mapped to Serial objects.
     */
    public ArrayList<Serial> getAllServiceSerialsDetails(Head head, Product prod, DocInfo docInfo) {
        ArrayList<Serial> retSerial = null;
        Cursor cursor = null;
        try {
            retSerial = new ArrayList<Serial>();
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            // check database
            if (db == null) {
                return null;
            }

            List<Position> positionList = getSale().getSaleDocPositions(head);

            // Build Query
            String query = " SELECT p.Position, so.ObjectSerial, COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount" +
                    " FROM Stock so " +
                    " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                    " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                    " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                    " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                    " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

            LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();
            selectArguments.put("Head", head.get_head());
            selectArguments.put("Firm", String.valueOf(head.get_firm()));
            selectArguments.put("DocType", String.valueOf(head.get_docType()));
            selectArguments.put("ObjectCode", prod.get_code());
            selectArguments.put("ObjectFirm", String.valueOf(prod.get_firm()));
            selectArguments.put("ObjectType", String.valueOf(prod.get_type()));
            if (head.get_sourceWarehouseCode() != null) {
                selectArguments.put("LocCode", head.get_sourceLocation().get_code());
                selectArguments.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                selectArguments.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
            } else if (head.get_destinationWarehouseCode() != null) {
                selectArguments.put("LocCode", head.get_destinationLocation().get_code());
                selectArguments.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                selectArguments.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
            }
            selectArguments.put("Status", String.valueOf(1));

            cursor = db.rawQuery(query, selectArguments.values().toArray(new String[selectArguments.values().size()]));

            while (cursor.moveToNext()) {
                Serial serial = new Serial();
                if (!cursor.isNull(cursor.getColumnIndex("Position"))) {
                    for (Position tempPos : positionList) {
                        if (tempPos.get_position() == (cursor.getInt(cursor.getColumnIndex("Position")))) {
                            serial.set_position(tempPos);
                            break;
                        }
                    }
                }
                serial.set_serial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                serial.set_objectAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ProcessedAmount"))));
                serial.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount"))));
                serial.set_expected(BigDecimal.ZERO);
                // A serial counts as processed when it is linked to a position of this document.
                // Its expected amount always starts at zero.
                serial.set_processed(serial.get_position() != null);

                if ((docInfo.get_docType() ==10001) && (serial.get_position() == null)) { //doc type 10001 takes only serials that are already on a position
                    continue;
                } else {
                    retSerial.add(serial);
                }
            }

        } catch (Exception ex) {
            // Any failure gives null instead of a partial list.
            CommonFunctions.crashlyticsLog(ex,"getAllServiceSerialsDet");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return retSerial;
    }

    /*metoda preverja glavo za GPSFix*/
    public boolean checkHeadForGPSFix(Head head, DocInfo docInfo, Location location, Context act_context) {
        Cursor cursor = null;
        try {
            // A head without a customer fails the check before any setting or row is read.
            if (head.get_customer() == null)
                return false;
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            DbComm dbSett = new DbComm(act_context);
            // When this document setting is not 1, the GPS check is switched off and the head
            // passes. This happens before the database is queried.
            if (dbSett.getDocSetting(15136, docInfo).getIValue().intValue() != 1)
                return true;

            if (db == null) {
                throw new Exception("Error in checkHeadForGPSFix - db object is null");
            }

            String selectQuery;
            LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();

            // Missing coordinates come back as the string '-1', so the checks below compare
            // against that marker rather than testing for null.
            selectQuery = " SELECT COALESCE(Longitude, '-1') Longitude, COALESCE(Latitude, '-1') Latitude FROM Head " +
                    " WHERE Head.Head = ? AND Head.Code = ? AND Head.Firm = ? AND  Head.Type = ? ";

            selectArguments.put("Head", head.get_head());
            selectArguments.put("Code", head.get_customer().get_code());
            selectArguments.put("Firm", String.valueOf(head.get_customer().get_firm()));
            selectArguments.put("Type", String.valueOf(head.get_customer().get_type()));
            String[] whereArgs = selectArguments.values().toArray(new String[selectArguments.values().size()]);
            cursor = db.rawQuery(selectQuery, whereArgs);

            if (cursor.moveToFirst()) {
                if (cursor.getString(cursor.getColumnIndex("Latitude")).equals("-1")
                        || cursor.getString(cursor.getColumnIndex("Longitude")).equals("-1"))
                    return false;
                else {
                    // Without a current location, only the presence of stored coordinates is
                    // checked.
                    if (location != null) {
                        // Coordinates are compared as text, not as numbers. updateHeadWithGPSFix
                        // stores them with String.valueOf, so a value written that way matches
                        // exactly, while one stored in another textual form of the same number
                        // does not.
                        if (!cursor.getString(cursor.getColumnIndex("Latitude")).equals(String.valueOf(location.getLatitude())))
                            return false;
                        if (!cursor.getString(cursor.getColumnIndex("Longitude")).equals(String.valueOf(location.getLongitude())))
                            return false;
                    }
                }
            } else {
                return false;
            }

            return true;

        } catch (Exception exNapaka) {
            // Errors are shown in a dialog built on act_context, so that context must be able to
            // show one. The method then returns false, the same as a failed check.
            AlertDialog.Builder dlgNapaka = new AlertDialog.Builder(act_context);
            dlgNapaka.setIcon(android.R.drawable.ic_dialog_info);
            dlgNapaka.setTitle(act_context.getString(R.string.error));

            // Panel sporočila
            String sPorocilo = "Head GPS check Error: " + exNapaka.getMessage() + "\n" + exNapaka.toString();
            dlgNapaka.setMessage(sPorocilo);
            dlgNapaka.setNeutralButton(act_context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dlgNapaka.show();

            return false;

        } finally {
            closeCursor(cursor);
        }
    }

    /*metoda pridobi GPSFix glave*/
    public GPS getGPSFixForHead(Head head, DocInfo docInfo, Context act_context) {
        Cursor cursor = null;
        GPS retLocation = new GPS();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            DbComm dbSett = new DbComm(act_context);
            // With GPS fixing switched off, an empty GPS object is returned and nothing is read.
            if (dbSett.getDocSetting(15136, docInfo).getIValue().intValue() != 1)
                return retLocation;

            if (db == null) {
                throw new Exception("Error in checkHeadForGPSFix - db object is null");
            }

            String selectQuery;
            LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();

            selectQuery = " SELECT COALESCE(Longitude, '-1') Longitude, COALESCE(Latitude, '-1') Latitude FROM Head " +
                    " WHERE Head.Head = ? AND Head.Code = ? AND Head.Firm = ? AND  Head.Type = ? ";

            selectArguments.put("Head", head.get_head());
            selectArguments.put("Code", head.get_customer().get_code());
            selectArguments.put("Firm", String.valueOf(head.get_customer().get_firm()));
            selectArguments.put("Type", String.valueOf(head.get_customer().get_type()));
            String[] whereArgs = selectArguments.values().toArray(new String[selectArguments.values().size()]);
            cursor = db.rawQuery(selectQuery, whereArgs);

            if (cursor.moveToFirst()) {
                // A head without stored coordinates yields "-1" for both values, because of the
                // COALESCE in the query.
                retLocation.set_latitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                retLocation.set_longitude(cursor.getString(cursor.getColumnIndex("Longitude")));
            } else {
                // When no head row matches, the GPS object is returned unfilled.
                return retLocation;
            }

            return retLocation;

        } catch (Exception exNapaka) {
            AlertDialog.Builder dlgNapaka = new AlertDialog.Builder(act_context);
            dlgNapaka.setIcon(android.R.drawable.ic_dialog_info);
            dlgNapaka.setTitle(act_context.getString(R.string.error));

            // Panel sporočila
            String sPorocilo = "GET Head GPS Error: " + exNapaka.getMessage() + "\n" + exNapaka.toString();
            dlgNapaka.setMessage(sPorocilo);
            dlgNapaka.setNeutralButton(act_context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dlgNapaka.show();

            return retLocation;

        } finally {
            closeCursor(cursor);
        }
    }

    /*metoda update-a lokacijo na glavi*/
    public boolean updateHeadWithGPSFix(Head head, Location location, Context act_context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                throw new Exception("Error in updateHeadWithGPSFix - db object is null");
            }

            ContentValues values = new ContentValues();
            // Both coordinates are stored as the text from String.valueOf. checkHeadForGPSFix
            // compares against that exact text.
            values.put("Longitude", String.valueOf(location.getLongitude()));
            values.put("Latitude", String.valueOf(location.getLatitude()));

            int retUpdate = db.update("Head",
                    values,
                    "Head = ? AND Firm = ? AND DocType = ? ",
                    new String[]{head.get_head(), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())}
            );

            // Only an update of exactly one row counts as success. Zero matching heads, or
            // several, give false even though the rows were written.
            if (retUpdate == 1)
                return true;
            else
                return false;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"GPS Head update");
            return false;
        }
    }

    public boolean updateLinkedCustomer(Head head, Context act_context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                throw new Exception("Error in updateLinkedCustomer - db object is null");
            }

            ContentValues values = new ContentValues();
            if (head.get_linkedCustomer1() != null)
                values.put("LinkedCustomer1", String.valueOf(head.get_linkedCustomer1()));

            if (head.get_linkedCustomer2() != null)
                values.put("LinkedCustomer2", String.valueOf(head.get_linkedCustomer2()));

            // SQLiteDatabase.update throws IllegalArgumentException on empty values. When both
            // linked customers are null, the catch below turns that into false.
            int retUpdate = db.update("Head",
                    values,
                    "Head = ? AND Firm = ? AND DocType = ? ",
                    new String[]{head.get_head(), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())}
            );

            if (retUpdate == 1)
                return true;
            else
                return false;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"updateLinkedCustomer");
            return false;
        }
    }

    /*metoda pridobi že refresani head*/
    public Head refreshHeadData(Head head, DocInfo docInfo, Context act_context) {

        try {
            // Reloads all documents for docInfo and returns the first one with the same head
            // value. Firm and document type are not compared.
            DbComm db = new DbComm(act_context);
            List<Head> retHead;
            retHead = db.getAllDocuments(docInfo);

            for (Head currHead : retHead) {
                if (currHead.get_head().equals(head.get_head())) {
                    return currHead;
                }
            }

            // A head missing from the reloaded list leads to the error dialog and a null result.
            throw new Exception("Head not found");

        } catch (Exception exNapaka) {

            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(act_context);

            // panel sporočila
            String sporocilo = exNapaka.getMessage() + "\n" + exNapaka.toString();
            dlgNoData
                    .setMessage(sporocilo)
                    .setNeutralButton(act_context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setTitle(act_context.getString(R.string.error))
                    .show();

            return null;

        }
    }

    public boolean insertSignature(byte[] imagebyte, Head head, DocInfo docInfo, Context act_context){
        try {
            // insert
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in insertSignature - db object is null");
            }

            ContentValues values = new ContentValues();
            // An empty image writes nothing and returns false.
            if (imagebyte.length > 0) {
                values.put("BinaryData", imagebyte);
                values.put("Hea_Firm", docInfo.get_firm());
                values.put("DocType", docInfo.get_docType());
                values.put("Head", head.get_head());
                values.put("BDataIdx", getNextBDataIdx());
                // isDocumentSigned looks for rows by this same Data_Type value, so the two must
                // stay equal.
                values.put("Data_Type", 26000);

                //Check for any previous DOCUMENT SIGNATURE with same parameters. If any -> delete those records
                LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();
                selectArguments.put("Head", String.valueOf(head.get_head()));
                selectArguments.put("Hea_Firm", String.valueOf(head.get_firm()));
                selectArguments.put("DocType", String.valueOf(head.get_docType()));
                selectArguments.put("Data_Type", String.valueOf(26000));
                String[] whereArgs = selectArguments.values().toArray(new String[selectArguments.values().size()]);

                // Earlier signatures for the same head, firm, document type and data type are
                // deleted first. Repeated calls then leave one row for that key.
                db.delete(
                        "BDATA",
                        "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?",
                        whereArgs);

                long id = db.insert("BDATA", null, values);

                // SQLiteDatabase.insert reports failure as -1 instead of throwing, so it is turned
                // into an exception here to reach the error dialog.
                if (id == -1) {
                    throw new Exception(MessageFormat.format("Error inserting Signature. Result of insert id = '{0}'", id));
                }
                return true;
            }

            return false;

        } catch (Exception exNapaka) {

            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(act_context);

            // panel sporočila
            String sporocilo = exNapaka.getMessage() + "\n" + exNapaka.toString();
            dlgNoData
                    .setMessage(sporocilo)
                    .setNeutralButton(act_context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setTitle(act_context.getString(R.string.error))
                    .show();

            return false;

        }
    }

    public boolean isDocumentSigned(Head head, Context act_context){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in isDocumentSigned - db object is null");
            }

            String selectQuery = " SELECT BdataIdx " +
                    "FROM BData" +
                    " WHERE Head = ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?";
            LinkedHashMap<String, String> selectArguments = new LinkedHashMap<>();

            selectArguments.put("Head", String.valueOf(head.get_head()));
            selectArguments.put("Hea_Firm", String.valueOf(head.get_firm()));
            selectArguments.put("DocType", String.valueOf(head.get_docType()));
            selectArguments.put("Data_Type", String.valueOf(26000));
            String[] whereArgs = selectArguments.values().toArray(new String[selectArguments.values().size()]);

            cursor = db.rawQuery(selectQuery, whereArgs);
            // Any matching row means the document is signed. A failed query also returns false
            // after the dialog, so the caller cannot tell an error from an unsigned document.
            if (cursor.moveToFirst()) {
                return true;
            }

            return false;
        }
        catch(Exception exNapaka){
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(act_context);

            // panel sporočila
            String sporocilo = exNapaka.getMessage() + "\n" + exNapaka.toString();
            dlgNoData
                    .setMessage(sporocilo)
                    .setNeutralButton(act_context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setTitle(act_context.getString(R.string.error))
                    .show();

            return false;
        }
        finally{
            closeCursor(cursor);
        }

    }

    /**
     * Uses the database handle of the caller and has no catch, so query errors reach the caller.
     * It returns null when no stock row has this Sidd.
     */
    private BigDecimal getObjectAmount1ForSidd(Integer sidd,SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ObjectAmount1 FROM Stock WHERE Sidd = ?", new String[]{String.valueOf(sidd)});

            if (cursor.moveToFirst()) {
                return CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1")));
            }
        }
        finally {
            closeCursor(cursor);
        }
        return null;
    }

}
