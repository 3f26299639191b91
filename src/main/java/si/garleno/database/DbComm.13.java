package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.domain.DocInfo;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads and writes documents in the local SQLite database through the DatabaseHelper instance for
 * the held context. The same context is used for the last known location.
 */
public class DbComm {
    Context context;

    // <--- INSERT METHODS--->

    /**
     * Insert document head together with its ERP head, the link between them,
     * the updated document numbering settings and the generated reference.
     */
    public Boolean insertNewHead(DocInfo docInfo, Head head) {
        // Optional fields are put only when set, so absent values take the column defaults on
        // insert.
        ContentValues cv = new ContentValues();
        cv.put("Head", head.get_head());
        cv.put("DocType", head.get_docType());
        cv.put("Firm", head.get_firm());

        if (head.get_customer() != null && head.get_customer().get_code() != null) {
            cv.put("Code", head.get_customer().get_code());
            cv.put("Type", head.get_customer().get_type());
        }
        // Locale.US keeps the digits and format fixed regardless of the device locale, e.g.
        // "2024-03-05 14:07:09".
        if (head.get_dTAdd1() != null)
            cv.put("DTAdd1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTAdd1()));

        if (head.get_dTAdv() != null)
            cv.put("DTAdv", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTAdv()));

        if (head.get_dTDueDuration() != null)
            cv.put("DTDueDuration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTDueDuration()));

        if (head.get_dTCreation() != null)
            cv.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTCreation()));

        if (head.get_dTLastPrint() != null)
            cv.put("DTLastPrint", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTLastPrint()));

        // On insert an empty warehouse code counts as absent. The type is stored only together
        // with its code.
        if (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().isEmpty()) {
            cv.put("SourceWarehouseCode", head.get_sourceWarehouseCode());
            cv.put("SourceWarehouseType", head.get_sourceWarehouseType());
        }

        if (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().isEmpty()) {
            cv.put("DestinationWarehouseCode", head.get_destinationWarehouseCode());
            cv.put("DestinationWarehouseType", head.get_destinationWarehouseType());
        }

        cv.put("Status", head.get_status());
        cv.put("UserIdx", head.get_userIdx());
        cv.put("Notes", head.get_notes());
        cv.put("InternalNote", head.get_internalNote());
        cv.put("DT2_Idd", head.get_dt2_idd());
        if (head.get_headLinkMobos() != null)
            cv.put("HeadLinkMobos", head.get_headLinkMobos());
        if (head.get_creditPolicyStatus() != null)
            cv.put("CreditPolicyStatus", head.get_creditPolicyStatus());
        if (head.get_reason() != null)
            cv.put("Reason", head.get_reason());

        if (head.get_headLink() != null)
            cv.put("HeadLink", head.get_headLink());

        if (head.get_paymentMethod() != null)
            cv.put("PaymentMethod", head.get_paymentMethod());

        if (head.get_deliveryName() != null)
            cv.put("DeliveryName", head.get_deliveryName());

        if (head.get_amountPaid() != null)
            cv.put("AmountPaid", String.valueOf(head.get_amountPaid()));

        if (head.get_sumPriceForPay() != null)
            cv.put("SumPriceForPay", String.valueOf(head.get_sumPriceForPay()));

        if (head.get_costUnit() != null)
            cv.put("CostUnit", head.get_costUnit());

        // toPlainString avoids exponent notation, so a value of 1E+2 is stored as "100".
        if (head.get_discount() != null)
            cv.put("Discount", head.get_discount().toPlainString());
        if (head.get_discount2() != null)
            cv.put("Discount2", head.get_discount2().toPlainString());

        if (head.get_discount3() != null)
            cv.put("Discount3", head.get_discount3().toPlainString());

        if (head.get_discount4() != null)
            cv.put("Discount4", head.get_discount4().toPlainString());

        if (head.get_discount5() != null)
            cv.put("Discount5", head.get_discount5().toPlainString());

        if (head.get_systemPassword() != null)
            cv.put("SystemPassword", head.get_systemPassword().toPlainString());
        if (head.get_customer() != null && head.get_customer().get_email() != null)
            cv.put("Email", head.get_customer().get_email());

        if (head.get_customerDepartment() != null && head.get_customerDepartment().get_code() != null)
            cv.put("CustomerDepartmentCode", head.get_customerDepartment().get_code());

        // get last known location
        try {

            // A location failure is only logged. The head is still inserted, just without
            // coordinates.
            Location gpsFix = CommonFunctions.getLastLocation(context);
            if (gpsFix != null) {
                cv.put("Longitude", String.valueOf(gpsFix.getLongitude()));
                cv.put("Latitude", String.valueOf(gpsFix.getLatitude()));
            }
        } catch (Exception exNapaka) {
            Log.e("GPS", "Error in onLocationChanged - update-ing GPS fix on Head:" + exNapaka.toString() + "\n" + exNapaka.getMessage());
        }


        long receiptHeadId = 0;
        ContentValues cvErpHeadLink = new ContentValues();
        boolean isErpHeadInsertOk = false;

        // insert transaction in parts
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();


        if (db != null) {
            db.beginTransaction();
            try {

                try {
                    // insertOrThrow throws instead of returning -1. Rethrowing sends control to
                    // the outer catch, which returns false and rolls back.
                    receiptHeadId = db.insertOrThrow("Head", null, cv);
                } catch (SQLException ex) {
                    Log.e("SQLITE Insert error:", ex.getMessage());
                    throw new Exception(ex.getMessage());
                }

                if (receiptHeadId > 0) {

                    // Stays 0 only if the cursor has no row. An aggregate query always returns one
                    // row, so the query result normally replaces it.
                    int maxKey = 0;

                    // next free negative key in ErpHeads of the local db
                    String queryMaxKey = "SELECT COALESCE(MIN(EHIdd), 0) - 1 FROM ErpHeads WHERE EHIdd < ?";
                    LinkedHashMap<String, String> bindVariables = new LinkedHashMap<String, String>();
                    //create the ordered bind parameters from the criteria parameters
                    bindVariables.put("EHIdd", "0");
                    // The LinkedHashMap keeps insertion order, so the values line up with the ?
                    // placeholders in the order they were put.
                    String[] queryParameters = bindVariables.values().toArray(new String[bindVariables.values().size()]);

                    Cursor cursorMaxErpHHead = db.rawQuery(queryMaxKey, queryParameters);

                    if (cursorMaxErpHHead.moveToFirst()) {
                        maxKey = cursorMaxErpHHead.getInt(0);
                    }
                    cursorMaxErpHHead.close();

                    cvErpHeadLink.clear();

                    //create new erp head record for further insertion
                    ErpHeads erpHead = new ErpHeads();

                    // Zero-pads to seven digits, so 42 becomes "0000042". Longer numbers are not
                    // truncated. A value that is not an integer type makes %d throw, which rolls
                    // back the insert.
                    erpHead.set_partA(String.format("%07d", head.get_nextErpId()));
                    erpHead.set_partB(docInfo.get_erpDocIdd());
                    // Two-digit year of the device clock at the moment of insertion.
                    erpHead.set_partC(new SimpleDateFormat("yy", Locale.US).format(Calendar.getInstance().getTime()));
                    erpHead.set_erpDocIdd(docInfo.get_erpDocIdd());
                    erpHead.set_firm(head.get_firm());
                    erpHead.set_status(head.get_status());
                    erpHead.set_eHIdd(maxKey);

                    cvErpHeadLink.put("PartA", erpHead.get_partA());
                    cvErpHeadLink.put("PartB", erpHead.get_partB());
                    cvErpHeadLink.put("PartC", erpHead.get_partC());
                    cvErpHeadLink.put("ErpDocIdd", erpHead.get_erpDocIdd());
                    cvErpHeadLink.put("Firm", erpHead.get_firm());
                    cvErpHeadLink.put("Status", erpHead.get_status());
                    cvErpHeadLink.put("EHIdd", erpHead.get_eHIdd());

                    // db insert
                    long erpHeadInsertId = db.insert("ErpHeads", null, cvErpHeadLink);

                    // insert HeadErpLink (basically connect new head id with system table which we just created)
                    if (erpHeadInsertId > 0) {

                        cvErpHeadLink = new ContentValues();

                        // Reuses the key just given to the ErpHeads row, so the link row points at
                        // that row.
                        cvErpHeadLink.put("EHIdd", maxKey);
                        cvErpHeadLink.put("Head", head.get_head());
                        cvErpHeadLink.put("Firm", head.get_firm());
                        cvErpHeadLink.put("DocType", head.get_docType());
                        cvErpHeadLink.put("Status", head.get_status());
                        cvErpHeadLink.put("LinkIdd", 1);

                        // db insert
                        long headErpLinkInsertId = db.insert("HeadLinkErpHeads", null, cvErpHeadLink);

                        // if everything was ok - we update settings with the next document number
                        if (headErpLinkInsertId > 0) {
                            // update settings
                            cv = new ContentValues();

                            cv.put("IValue", String.valueOf(getNextDocNumber(docInfo)));

                            // Zero updated rows means no matching Settings row. That is treated as
                            // failure and rolls back the whole insert.
                            if (db.update("Settings", cv, "SettIdd = ? ", new String[]{String.valueOf(getSettIddForDocNumber(docInfo))}) > 0) {
                                isErpHeadInsertOk = true;
                            } else
                                isErpHeadInsertOk = false;

                            //check also for doc settings and update it if necessary

                            if (isErpHeadInsertOk) {
                                cv = new ContentValues();
                                // Stores the same number that was zero-padded into PartA above.
                                cv.put("LastUsedDocumentNumber", head.get_nextErpId());

                                if (db.update("SettingsErpDoc", cv, "Firm = ? AND DocType = ? AND ERPDocIdd = ?", new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())}) > 0) {
                                    isErpHeadInsertOk = true;
                                } else
                                    isErpHeadInsertOk = false;
                            }
                            // Generate reference
                            if (isErpHeadInsertOk) {

                                // Returns 0 when no SettingsErpDoc row matches firm, document id
                                // and type.
                                int guid = getSettingErpDocId(head); // id of the matching SettingsErpDoc row

                                cv = new ContentValues();
                                cv.put("reference", CommonFunctions.getReferenceNumber(head, null, erpHead, docInfo.get_ERPId(), guid, new DbComm(context)));

                                // db update
                                if (db.update("Head", cv, "Firm = ? AND DocType = ? AND Head = ?", new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(head.get_head())}) <= 0) {
                                    isErpHeadInsertOk = false;
                                }
                            }

                        }

                    }
                }

                // Only a fully successful chain commits. Any false step leaves the transaction
                // unmarked, so endTransaction rolls back everything, including the Head row
                // inserted first.
                if (isErpHeadInsertOk) {
                    db.setTransactionSuccessful();
                    isErpHeadInsertOk = true;
                }

            } catch (Exception ex) {
                // Any exception ends here with false. endTransaction then rolls back, because
                // setTransactionSuccessful was not reached.
                isErpHeadInsertOk = false;
            } finally {
                db.endTransaction();
            }
        }

        // Also false when no database is available, in which case nothing was written.
        return isErpHeadInsertOk;
    }

    /**
     * Looks up the Id of the SettingsErpDoc row for the head's firm, ERP document id and type.
     * Returns 0 when none matches or no database is available.
     */
    public Integer getSettingErpDocId(Head head) {
        int retId = 0;
        LinkedHashMap<String, String> criteria = new LinkedHashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            String id = "SELECT Id FROM SettingsErpDoc WHERE Firm = ? AND ErpDocIdd = ? AND DocType = ?";
            LinkedHashMap<String, String> bindVariables = new LinkedHashMap<String, String>();
            //create the ordered bind parameters from the criteria parameters
            bindVariables.put("Firm", String.valueOf(head.get_firm()));
            bindVariables.put("ErpDocIdd", head.get_erpDocIdd());
            bindVariables.put("DocType", String.valueOf(head.get_docType()));

            String[] queryParameters = bindVariables.values().toArray(new String[bindVariables.values().size()]);
            Cursor cursorId = db.rawQuery(id, queryParameters);

            if (cursorId.moveToFirst()) {
                retId = cursorId.getInt(0);
            }
            cursorId.close();
        }
        return retId;
    }

    /**
     * UPDATE DOCUMENT HEADER
     *
     * @param head
     * @return number of updated rows, -1 without a database, -2 on error
     *
     */
    public int updateHead(Head head) {

        int retval = -1;

        // Scoped database transaction
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();

                ContentValues cv = new ContentValues();
                cv.put("Notes", head.get_notes());

                if (head.get_dTAdd1() != null)
                    cv.put("DTAdd1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTAdd1()));
                else
                    cv.putNull("DTAdd1");

                if (head.get_dTAdv() != null)
                    cv.put("DTAdv", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTAdv()));
                else
                    cv.putNull("DTAdv");

                if (head.get_dTDueDuration() != null)
                    cv.put("DTDueDuration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTDueDuration()));
                else
                    cv.putNull("DTDueDuration");

                // Only null clears the warehouse columns here. An empty code is stored as given.
                if (head.get_sourceWarehouseCode() != null) {
                    cv.put("SourceWarehouseCode", head.get_sourceWarehouseCode());
                    cv.put("SourceWarehouseType", head.get_sourceWarehouseType());
                } else {
                    cv.putNull("SourceWarehouseCode");
                    cv.putNull("SourceWarehouseType");
                }

                if (head.get_destinationWarehouseCode() != null) {
                    cv.put("DestinationWarehouseCode", head.get_destinationWarehouseCode());
                    cv.put("DestinationWarehouseType", head.get_destinationWarehouseType());
                } else {
                    cv.putNull("DestinationWarehouseCode");
                    cv.putNull("DestinationWarehouseType");
                }

                if (head.get_notes() != null)
                    cv.put("Notes", head.get_notes());
                if (head.get_internalNote() != null)
                    cv.put("InternalNote", head.get_internalNote());

                if (head.get_customer() != null && head.get_customer() != null) {
                    cv.put("Code", head.get_customer().get_code());
                    cv.put("Type", head.get_customer().get_type());
                }

                if (head.get_amountPaid() != null)
                    cv.put("AmountPaid", String.valueOf(head.get_amountPaid()));
                else
                    cv.putNull("AmountPaid");

                if (head.get_amountReturned() != null)
                    cv.put("AmountReturned", String.valueOf(head.get_amountReturned()));
                else
                    cv.putNull("AmountReturned");

                if (head.get_sumPriceForPay() != null)
                    cv.put("SumPriceForPay", String.valueOf(head.get_sumPriceForPay()));
                else
                    cv.putNull("SumPriceForPay");

                if (head.get_paymentMethod() != null)
                    cv.put("PaymentMethod", head.get_paymentMethod());
                else
                    cv.putNull("PaymentMethod");

                if (head.get_deliveryName() != null)
                    cv.put("DeliveryName", head.get_deliveryName());
                else
                    cv.putNull("DeliveryName");

                if (head.get_deliveryNoteNumber() != null)
                    cv.put("DeliveryNoteNumber", head.get_deliveryNoteNumber());

                cv.put("Status", head.get_status());

                if (head.get_creditPolicyStatus() != null)
                    cv.put("CreditPolicyStatus", head.get_creditPolicyStatus());

                if (head.get_reason() != null)
                    cv.put("Reason", head.get_reason());
                else
                    cv.putNull("Reason");

                if (head.get_userIdx() != null)
                    cv.put("UserIdx", head.get_userIdx());

                if (head.get_dTLastChange() != null)
                    cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTLastChange()));

                if (head.get_dTLastPrint() != null)
                    cv.put("DTLastPrint", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(head.get_dTLastPrint()));

                if (head.get_mWrite1() != null)
                    cv.put("MWrite1", head.get_mWrite1().toString());

                if (head.get_headLink() != null)
                    cv.put("HeadLink", head.get_headLink());
                else
                    cv.putNull("HeadLink");

                if (head.get_cashRegisterHead() != null)
                    cv.put("CashRegisterHead", head.get_cashRegisterHead());
                else
                    cv.putNull("CashRegisterHead");
                if (head.get_customerOrderNumber() != null)
                    cv.put("CustomerOrderNumber", head.get_customerOrderNumber());
                else
                    cv.putNull("CustomerOrderNumber");

                if (head.get_costUnit() != null)
                    cv.put("CostUnit", head.get_costUnit());
                else
                    cv.putNull("CostUnit");

                if (head.get_dt2_idd() != null)
                    cv.put("DT2_Idd", head.get_dt2_idd());
                else
                    cv.putNull("DT2_Idd");

                if (head.get_discount() != null)
                    cv.put("Discount", head.get_discount().toPlainString());
                else
                    cv.putNull("Discount");

                //discount2
                if (head.get_discount2() != null)
                    cv.put("Discount2", head.get_discount2().toPlainString());
                else
                    cv.putNull("Discount2");

                //discount3
                if (head.get_discount3() != null)
                    cv.put("Discount3", head.get_discount3().toPlainString());
                else
                    cv.putNull("Discount3");

                //discount4
                if (head.get_discount4() != null)
                    cv.put("Discount4", head.get_discount4().toPlainString());
                else
                    cv.putNull("Discount4");

                //discount5
                if (head.get_discount5() != null)
                    cv.put("Discount5", head.get_discount5().toPlainString());
                else
                    cv.putNull("Discount5");

                //systemPassword: keep the stored one when the customer has none
                if (head.get_customer() != null && head.get_customer().get_systemPassword() != null) {
                    cv.put("SystemPassword", head.get_customer().get_systemPassword().toPlainString());
                } else {
                    // Writes back the currently stored password so the update does not overwrite
                    // it. That lookup yields 0 when the row is missing or the read fails.
                    cv.put("SystemPassword", getSystemPassword(head.get_head()));
                }

                // email
                if (head.get_customer() != null && head.get_customer().get_email() != null)
                    cv.put("Email", head.get_customer().get_email());
                else
                    cv.putNull("Email");

                //SystemPasswordReason
                if (head.get_systemPasswordReason() != null)
                    cv.put("SystemPasswordReason", head.get_systemPasswordReason());
                else
                    cv.putNull("SystemPasswordReason");

                // CustomerDepartmentCode
                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_code() != null)
                    cv.put("CustomerDepartmentCode", head.get_customerDepartment().get_code());
                else
                    cv.putNull("CustomerDepartmentCode");


                //db update
                retval = db.update("Head", cv, "Head = ? AND Firm = ? AND DocType = ? ", new String[]{head.get_head(), String.valueOf(head.get_firm()), String.valueOf(head.get_docType())});

                db.setTransactionSuccessful();

            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "updateHead");
                // -2 marks an exception. The transaction is rolled back because it was not marked
                // successful.
                retval = -2;
            } finally {
                // End transaction
                db.endTransaction();
            }
        }

        // Stays -1 when no database is available.
        return retval;
    }



    /**
     * get system password from head (with given head id)
     *
     * @param headId
     * @return password
     */
    public int getSystemPassword(String headId) {
        // Returns 0 when no row matches or the read fails.
        int systemPassword = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                cursor = db.rawQuery("SELECT systemPassword FROM Head WHERE Head = ?", new String[]{headId});

                if (cursor.moveToFirst()) {
                    systemPassword = cursor.getInt(cursor.getColumnIndex("SystemPassword"));
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getSystemPassword");
        } finally {
            // Runs on both the success and the error path, so the cursor is released either way.
            closeCursor(cursor);
        }

        return systemPassword;
    }
}
