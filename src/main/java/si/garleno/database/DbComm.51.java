package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.Customer;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.ReplacementPosition;
import si.garleno.domain.User;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Data access over the app's SQLite database. Every query goes through DatabaseHelper with the
 * context field, which also supplies preferences and string resources.
 */
public class DbComm{

    Context context;

    /**
     * Builds a per-product comparison of the issue and receive documents linked to masterHead
     * through HeadLinkMobos. Returns an empty list when neither document exists or on any error.
     * An error shows a dialog on applicationContext first, so the caller cannot tell the two cases
     * apart by the result.
     */
    public ArrayList<ReplacementPosition> getReplacementDocPositions(DocInfo issueDocInfo, DocInfo receiveDocInfo, Head masterHead, final Context applicationContext){
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Instanca baze SQLite je NULL v funkciji getReplacementDocPositions");
            }
            String selectQuery;
            Cursor cursor;
            Head issueHead = null;
            Head receiveHead = null;
            selectQuery = " SELECT Head FROM Head H WHERE " +
                    " H.HeadLinkMobos = ? AND " +
                    " H.DocType = ? ";
            LinkedHashMap<String, String> parametri = new LinkedHashMap<String, String>();
            parametri.clear();
            parametri.put("HeadLinkMobos", masterHead.get_head());
            parametri.put("DocType", String.valueOf(issueDocInfo.get_docType()));

            // LinkedHashMap keeps insertion order, so the array matches the placeholders:
            // HeadLinkMobos first, then DocType.
            String[] params = parametri.values().toArray(new String[parametri.values().size()]);
            cursor = db.rawQuery(selectQuery, params);
            try {
                // Only the first matching row is used. If several heads share the link and type,
                // the rest are ignored.
                if (cursor.moveToFirst()){
                    String head = cursor.getString(cursor.getColumnIndex("Head"));
                    // An empty Head value is treated as no issue document.
                    if (head.length() > 0) {
                        List<Head> retHead = getAllDocuments(issueDocInfo, head);
                        if (retHead != null && retHead.size() > 0)
                            issueHead = retHead.get(0);
                    }
                }
            }
            finally{
                cursor.close();
            }

            selectQuery = " SELECT Head FROM Head H WHERE " +
                    " H.HeadLinkMobos = ? AND " +
                    " H.DocType = ? ";
            parametri = new LinkedHashMap<String, String>();
            parametri.clear();
            parametri.put("HeadLinkMobos", masterHead.get_head());
            parametri.put("DocType", String.valueOf(receiveDocInfo.get_docType()));
            params = parametri.values().toArray(new String[parametri.values().size()]);
            cursor = db.rawQuery(selectQuery, params);
            try {
                if (cursor.moveToFirst()) {
                    String head = cursor.getString(cursor.getColumnIndex("Head"));
                    if (head.length() > 0) {
                        List<Head> retHead = getAllDocuments(receiveDocInfo, head);
                        if (retHead != null && retHead.size() > 0)
                            receiveHead = retHead.get(0);
                    }
                }
            } finally {
                cursor.close();
            }
            // One side may be missing: a receive-only or issue-only comparison is still built.
            // Only both missing ends early.
            if (receiveHead == null && issueHead == null){
                //ni tovornic
                return new ArrayList<>();
            }
            List<Position> issuePositions = getSale().getSaleDocPositions(issueHead);
            List<Position> receivePositions = getSale().getSaleDocPositions(receiveHead);

            // Keyed by product code, so each product yields one ReplacementPosition holding at
            // most one issue and one receive position.
            HashMap<String,ReplacementPosition> positionHashMap = new HashMap<>();
            ReplacementPosition replacementPosition;
            // Receive positions are merged first, then issue positions. Whichever side creates the
            // entry sets its product.
            for (Position currPos :receivePositions) {
                if (positionHashMap.containsKey(currPos.get_product().get_code())){
                    replacementPosition = positionHashMap.get(currPos.get_product().get_code());
                    if (replacementPosition.get_receivePosition() != null){
                        // A repeated product code is folded into the first Position seen. Its
                        // amount1 and price1 become sums, so that Position object no longer
                        // matches its own document line.
                        replacementPosition.get_receivePosition().set_amount1(replacementPosition.get_receivePosition().get_amount1().add(currPos.get_amount1()));
                        replacementPosition.get_receivePosition().set_price1(replacementPosition.get_receivePosition().get_price1().add(currPos.get_price1()));
                    }
                    else{
                        replacementPosition.set_receivePosition(currPos);
                    }
                }
                else{
                    replacementPosition = new ReplacementPosition();
                    replacementPosition.set_receivePosition(currPos);
                    replacementPosition.set_product(currPos.get_product());
                }
                // Re-putting the same key is harmless. It keeps the entry for a newly created
                // ReplacementPosition.
                positionHashMap.put(currPos.get_product().get_code(),replacementPosition);
            }
            for (Position currPos :issuePositions) {
                if (positionHashMap.containsKey(currPos.get_product().get_code())){
                    replacementPosition = positionHashMap.get(currPos.get_product().get_code());
                    if (replacementPosition.get_issuePosition() != null){
                        replacementPosition.get_issuePosition().set_amount1(replacementPosition.get_issuePosition().get_amount1().add(currPos.get_amount1()));
                        replacementPosition.get_issuePosition().set_price1(replacementPosition.get_issuePosition().get_price1().add(currPos.get_price1()));
                    }
                    else{
                        replacementPosition.set_issuePosition(currPos);
                    }
                }
                else{
                    replacementPosition = new ReplacementPosition();
                    replacementPosition.set_product(currPos.get_product());
                    replacementPosition.set_issuePosition(currPos);
                }
                positionHashMap.put(currPos.get_product().get_code(), replacementPosition);
            }
            // Prices are requested on the same Position objects the map holds, and the difference
            // loop below reads price1 from them. So this call must stay between the merge and that
            // loop.
            PriceCalculation calcPrice = new PriceCalculation();
            // Each side is priced only if its document was found. A failed pricing aborts the
            // whole comparison into the error dialog.
            if (issueHead != null &&
                    !calcPrice.getPositionPrices(issuePositions, issueHead,issueDocInfo.get_ERPId(),applicationContext)){
                throw new Exception("Position prices could not be obtained for isssue document!");
            }
            if (receiveHead != null &&
                    !calcPrice.getPositionPrices(receivePositions, receiveHead,receiveDocInfo.get_ERPId(),applicationContext)){
                throw new Exception("Position prices could not be obtained for receive document!");
            }
            ArrayList<ReplacementPosition> retList = new ArrayList<>();
            int posNumber = 0;
            // HashMap iteration order is unspecified. Position numbers 0, 1, 2… follow that order,
            // not document order.
            for (ReplacementPosition currPos : positionHashMap.values()) {
                currPos.set_postition(posNumber);
                posNumber++;
                //obracunaj stroske za tovornico
                if (currPos.get_issuePosition() != null && currPos.get_receivePosition() != null){
                    // When both sides exist but either price is null, the difference stays null.
                    // The total then skips it.
                    if (currPos.get_receivePosition().get_price1() != null && currPos.get_issuePosition().get_price1() != null){
                        currPos.set_totalDifference(currPos.get_receivePosition().get_price1().subtract(currPos.get_issuePosition().get_price1()));
                    }
                    else{
                        currPos.set_totalDifference(null);
                    }
                }
                else if (currPos.get_receivePosition() != null){
                    currPos.set_totalDifference(currPos.get_receivePosition().get_price1());
                }
                else if (currPos.get_issuePosition() != null){
                    currPos.set_totalDifference(new BigDecimal(-1).multiply(currPos.get_issuePosition().get_price1()));
                }
                retList.add(currPos);
            }
            return retList;
        }
        catch(Exception exc){
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(applicationContext);
            dlgNoData.setMessage(exc.getMessage() + "\n" + exc.toString())
                    .setNeutralButton(applicationContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setTitle(applicationContext.getString(R.string.error)).show();
        }
        return new ArrayList<>();
    }

    /**
     * Sums the non-null differences. For example, 2.50 + (-10.00) + null gives -7.50. A null list
     * gives ZERO. Null is returned only when an exception was shown in the dialog.
     */
    public BigDecimal getTotalDiferenceForReplacementDocument(ArrayList<ReplacementPosition> replacementDocument, final Context applicationContext){
        BigDecimal retValue = BigDecimal.ZERO;
        try {
            if (replacementDocument != null) {
                for (ReplacementPosition currPos : replacementDocument) {
                    if (currPos.get_totalDifference() != null)
                        retValue = retValue.add(currPos.get_totalDifference());
                }
            }
        }
        catch (Exception exc){
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(applicationContext);
            dlgNoData.setMessage(exc.getMessage() + "\n" + exc.toString())
                    .setNeutralButton(applicationContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setTitle(applicationContext.getString(R.string.error)).show();
            return null;
        }
        return retValue;
    }

    /**
     * Looks up the document settings for this user and ERP document id. Returns null when no row
     * matches or on any error.
     */
    public DocInfo getDocInfoForUserAndERPDocIdd(User user, String ERPDocIdd){
        SQLiteDatabase db;

        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // The condition on sed.ERPDocIdd drops Settings rows without a matching
                // SettingsErpDoc, so the left join acts as an inner one here.
                String selectQuery = " select sed.ErpDocIdd, sed.DocName, sed.DocType, sed.Firm, Settings.DT2_Idd" +
                        " From Settings " +
                        " left join SettingsErpDoc sed on sed.ErpDocIdd = settings.ErpDocIdd and sed.Firm = Settings.Firm " +
                        " where userIdx = " + String.valueOf(user.get_userIdx()) + " and Sett_Type = 10101 "+
                        " AND sed.ERPDocIdd = ?";

                Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ERPDocIdd)});
                try {
                    if (cursor.moveToFirst()) {
                        String title = cursor.getString(cursor.getColumnIndex("DocName"));
                        // Uppercasing uses the default locale.
                        if (title != null)
                            title = title.toUpperCase();

                        DocInfo docInfo = new DocInfo();

                        docInfo.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        docInfo.set_erpDocIdd(cursor.getString(cursor.getColumnIndex("ErpDocIdd")));
                        docInfo.set_docTitle(title);
                        docInfo.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                        docInfo.set_dt2Idd(cursor.getInt(cursor.getColumnIndex("DT2_Idd")));
                        docInfo.set_userIdx(user.get_userIdx());
                        docInfo.set_userName(user.get_userName());

                        // terminalIdx is stored as a string preference with default "-1". A
                        // non-numeric value throws, and the method then returns null.
                        docInfo.set_terminalIdx(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("terminalIdx", "-1")));
                        docInfo.set_terminalName(new DbComm(context).getTerminalName(docInfo.get_terminalIdx()));

                        // The caller's id overwrites the value read from the row just above.
                        docInfo.set_erpDocIdd(ERPDocIdd);
                        return docInfo;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getMenuForUser");
        }
        return null;
    }

    /**
     * Writes the delivery note number onto the head identified by Head, DocType and Firm together.
     */
    public DbReturnObject saveDeliveryNoteNumber(String deliveryNoteNumber, Head head) {
        DbReturnObject retObj = new DbReturnObject();

        // Obtained outside the try, so a failure to open the database propagates to the caller
        // instead of landing in retObj.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            if (db != null) {
                try {
                    ContentValues values = new ContentValues();

                    values.put("DeliveryNoteNumber", deliveryNoteNumber);

                    String[] whereArgs = new String[]{head.get_head(),
                            String.valueOf(head.get_docType()),
                            String.valueOf(head.get_firm())};
                int upd = db.update("Head", values, "Head = ? AND DocType = ? AND Firm = ? ", whereArgs);
                // Zero updated rows means no head matched the three keys. This is reported as an
                // error, not silently ignored.
                if (upd == 0) {
                    retObj.set_errorText(context.getString(R.string.dbcomm_updatesaleposition_error_updating_position));
                    retObj.set_isError(true);
                }
                } catch (Exception exc) {
                    retObj.set_errorText(MessageFormat.format(context.getString(R.string.error_with_message), exc.getMessage()));
                    retObj.set_isError(true);
                }
            }
        } finally {
            // The database is closed here after every call, whether or not the update succeeded.
            if (db != null) {
                db.close();
            }
        }
        return retObj;
    }

    /**
     * Lists heads of the two doc types in the query, oldest first. The list is empty when none
     * match, and null on any error, including a date that fails to parse.
     */
    public List<Head> getParcelDeliveryDocuments(DocInfo docInfo, String selectedRoute) {
        SQLiteDatabase db = null;
        List<Head> headList = new ArrayList<Head>();
        Cursor cursor = null;
        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // Each matching HeadLinkErpHeads row yields its own result row, so a head linked
                // to several ERP heads appears once per link.
                String selectQuery = " SELECT h.Firm, h.Head, h.Code, h.DTCreation, h.DtAdd1, h.DocType" +
                        ", c.Name_full, h.Notes, c.Type, h.UserIdx" +
                        ", c.LinkToUpper, c.Address, c.TaxNumber" +
                        ", c.City, c.Post, c.Country, c.ContactPerson, c.Phone" +
                        ",  h.Status, ErpHeads.PartB" +

                        ",  h.Amount1" +
                        ", c1.Name_full as SourceWarehouseName, H.SourceWarehouseCode, H.SourceWarehouseType" +
                        ", c2.Name_full as DestinationWarehouseName, h.DestinationWarehouseCode, h.DestinationWarehouseType" +
                        ", " +
                        " h.LinkedCustomer1, h.LinkedCustomer2, h.CreditPolicyStatus" +
                        ", h.Reason" +
                        ", h.HeadLinkMobos" +
                        " From Head h " +
                        "  LEFT JOIN HeadLinkErpHeads ON HeadLinkErpHeads.Head = h.Head" +
                        "  LEFT JOIN ErpHeads ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd" +
                        "  LEFT JOIN Customer c ON c.Code = h.Code AND c.Firm = h.Firm AND c.Type = h.Type" +
                        "  LEFT JOIN Customer c1 ON c1.Code = h.SourceWarehouseCode AND c1.Firm = h.Firm AND c1.Type = h.SourceWarehouseType" +
                        "  LEFT JOIN Customer c2 ON c2.Code = h.DestinationWarehouseCode AND c2.Firm = h.Firm AND c2.Type = h.DestinationWarehouseType" +
                        " WHERE h.DocType IN (10003,10001) ";
                String[] selectionArgs = null;
                // A null or empty route means no route filter. Otherwise only heads whose
                // HeadLinkMobos equals the route are returned.
                if (selectedRoute != null && !selectedRoute.isEmpty()) {
                    // The fragment before this one ends with a space, which keeps "AND" separated.
                    selectQuery += "AND HeadLinkMobos = ? ";
                    selectionArgs = new String[]{selectedRoute};
                }
                selectQuery += " ORDER BY h.DTCreation ASC";
                cursor = db.rawQuery(selectQuery, selectionArgs);

                if (cursor.moveToFirst()) {
                    do {
                        Head head = new Head();
                        head.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        head.set_head(cursor.getString(cursor.getColumnIndex("Head")));
                        head.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                        head.set_erpDocIdd(cursor.getString(cursor.getColumnIndex("PartB")));

                        Customer customer = new Customer();
                        customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        customer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                        // Type comes from the joined Customer. Without a match, getInt on the null
                        // value yields 0.
                        customer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                        customer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        customer.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
                        customer.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                        customer.set_city(cursor.getString(cursor.getColumnIndex("City")));
                        customer.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                        customer.set_country(cursor.getString(cursor.getColumnIndex("Country")));
                        customer.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                        customer.set_contactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                        customer.set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                        head.set_userIdx(cursor.getInt(cursor.getColumnIndex("UserIdx")));
                        head.set_customer(customer);
                        head.set_code(customer.get_code());
                        // DTCreation must be present and in "yyyy-MM-dd HH:mm:ss" format.
                        // Otherwise the whole call returns null.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTCreation")));
                        head.set_dTCreation(date);
                        // DTAdd1 is optional and stays null when the column is null.
                        date = cursor.getString(cursor.getColumnIndex("DTAdd1")) != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTAdd1"))) : null;
                        head.set_dTAdd1(date);

                        head.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));
                        head.set_status(cursor.getInt(cursor.getColumnIndex("Status")));

                        // A null Amount1 becomes 0, so head amounts are never null.
                        head.set_amount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Amount1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Amount1"))));

                        head.set_sourceWarehouseName(cursor.getString(cursor.getColumnIndex("SourceWarehouseName")));
                        head.set_sourceWarehouseCode(cursor.getString(cursor.getColumnIndex("SourceWarehouseCode")));
                        head.set_sourceWarehouseType(cursor.getInt(cursor.getColumnIndex("SourceWarehouseType")));
                        head.set_destinationWarehouseName(cursor.getString(cursor.getColumnIndex("DestinationWarehouseName")));
                        head.set_destinationWarehouseCode(cursor.getString(cursor.getColumnIndex("DestinationWarehouseCode")));
                        head.set_destinationWarehouseType(cursor.getInt(cursor.getColumnIndex("DestinationWarehouseType")));

                        head.set_linkedCustomer1(cursor.getString(cursor.getColumnIndex("LinkedCustomer1")));
                        head.set_linkedCustomer2(cursor.getString(cursor.getColumnIndex("LinkedCustomer2")));
                        // isNull is checked first because getInt would turn a null into 0. A null
                        // status therefore stays distinct from status 0.
                        head.set_creditPolicyStatus(cursor.isNull(cursor.getColumnIndex("CreditPolicyStatus")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndex("CreditPolicyStatus"))));
                        head.set_reason(cursor.getString(cursor.getColumnIndex("Reason")));
                        head.set_headLinkMobos(cursor.getString(cursor.getColumnIndex("HeadLinkMobos")));
                        headList.add(head);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getAllDocuments");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return headList;
    }
}
