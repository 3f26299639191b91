package si.garleno.database;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import si.garleno.R;
import si.garleno.domain.DocInfo;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;

/**
 * Reads document data from the local SQLite database through the DatabaseHelper singleton and
 * assembles it into an EsotronDocument.
 */
public class DbComm {

    /**
     * Used only to obtain the database. Error dialogs use the context passed to the method.
     */
    Context context;

    /**
     * Returns the data used for creating the document.
     * On failure an error dialog is shown and null is returned.
     *
     * @param  head  head of the document
     * @param  context  context used for the error dialog
     * @return EsotronDocument data used for creating the document
     */

    public EsotronDocument getDOKOData(Head head, String wasteCode, String packageCode, String transportVehicle, String licensePlate, String transportCode, String storageCode, int customerType, final String DOKONote, String DOKOVia, DocInfo docInfo, final Context context) {
        // Every lookup below reuses this one readable database and cursor variable. A row that is
        // not found leaves its part of the document unset instead of failing.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        EsotronDocument retDOKO;

        try {
            retDOKO = new EsotronDocument();
            db = DatabaseHelper.getInstance(this.context).getReadableDatabase();

            // Turns a missing database into the error-dialog path below.
            if (db == null) throw new Exception("Error in getDOKOData - db object is null");

            // Bind arguments come from this map's values in insertion order, which must match the
            // placeholder order Head, Code, Firm, Type. A LinkedHashMap keeps that order; a plain
            // HashMap would not.
            LinkedHashMap<String, String> KeyDictionary = new LinkedHashMap<>();
            KeyDictionary.put("Head", head.get_head());
            KeyDictionary.put("Code", wasteCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            // Position, Products and Object rows are all matched on this same Type value.
            KeyDictionary.put("Type", String.valueOf(1011));
            String[] keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            String sqlQuery = " SELECT  P.Amount1, p.Amount2, p.Notes,  " +
                    " Obj.Name, Prod.Name_Full, Prod.CustomField1, Prod.CustomField2, Prod.CustomField3, Prod.CustomField4, Prod.CustomField5, Prod.CustomField6, Prod.CustomField7, Prod.CustomField8, Prod.CustomField9, Prod.CustomField11" +
                    " FROM Position P " +
                    " JOIN Products Prod on P.Code = Prod.Code AND P.Firm = Prod.Firm AND P.Type = Prod.Type " +
                    " JOIN Object Obj ON P.Code = Obj.Code AND P.Firm = Obj.Firm AND P.Type = Obj.Type " +
                    " WHERE  P.Head = ? AND  P.Code= ? AND  P.Firm = ? AND  P.Type = ?";

            // The document date is dTAdd1 when present, otherwise the creation date.
            retDOKO.get_common().set_documentDate(head.get_dTAdd1() == null ? head.get_dTCreation() : head.get_dTAdd1());
            retDOKO.get_common().set_documentNumber(head.get_head());
            retDOKO.get_common().set_documentsNote(DOKONote);

            cursor = db.rawQuery(sqlQuery, keys);

            // Only the first matching row is used. With no match the waste fields stay unset and
            // the method still continues.
            if (cursor.moveToFirst()) {
                retDOKO.get_waste().set_waste_NameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
                // BigDecimal.valueOf goes through the double's string form, so a stored 0.1
                // becomes 0.1 rather than its binary expansion.
                retDOKO.get_waste().set_waste_Amount1(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("Amount1"))));
                retDOKO.get_waste().set_waste_Amount2(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("Amount2"))));
                // The waste code on the document is the Object row's Name, not a Products column.
                retDOKO.get_waste().set_waste_Code(cursor.getString(cursor.getColumnIndex("Name")));
                retDOKO.get_waste().set_waste_Note(DOKONote);
                retDOKO.get_waste().set_waste_ReportNumber(cursor.getString(cursor.getColumnIndex("CustomField1")));
                retDOKO.get_waste().set_waste_ReportDate(cursor.getString(cursor.getColumnIndex("CustomField2")));
                retDOKO.get_waste().set_waste_QList(cursor.getString(cursor.getColumnIndex("CustomField5")));
                retDOKO.get_waste().set_waste_State(cursor.getString(cursor.getColumnIndex("CustomField7")));
                retDOKO.get_waste().set_waste_TransportMethod(cursor.getString(cursor.getColumnIndex("CustomField8")));
                retDOKO.get_customer().set_destinationLocation(cursor.getString(cursor.getColumnIndex("CustomField11")));


            }

            // same query, now for the package
            KeyDictionary.put("Code", packageCode);
            // Putting an existing key replaces its value but keeps its position, so the arguments
            // become head, packageCode, firm, 1011 and the same query can be reused.
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            // Only the full name of the package product is taken from this result.
            cursor = db.rawQuery(sqlQuery, keys);
            if (cursor.moveToFirst()) {
                retDOKO.get_waste().set_package_NameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
            }


            String linkToUpper = null;

            sqlQuery = " SELECT C.Name_full, C.TaxNumber, C.CompanyRegNumber, C.County, C.City, C.Post, C.Address, C.Phone, C.Fax, C.Email, C.ContactPerson, C.ContactPersonMobile, C.LinkToUpper, " +
                    "Link.TaxNumber AS LinkTaxNumber, Link.CompanyRegNumber AS LinkCompanyRegNumber" +
                    " FROM Customer C" +
                    " LEFT JOIN Customer Link ON C.LinkToUpper = Link.Code " +
                    " WHERE  C.Code = ? AND  C.Firm = ? AND  C.Type = ?";

            // Each later query clears and refills the map so that only its own three placeholders
            // (Code, Firm, Type) are bound, in that order.
            KeyDictionary.clear();

            KeyDictionary.put("Code", head.get_customer().get_code());
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            // Customer rows are looked up with a different Type value than product rows.
            KeyDictionary.put("Type", String.valueOf(1001));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);

            if (cursor.moveToFirst()) {
                retDOKO.get_customer().set_nameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
                linkToUpper = cursor.getString(cursor.getColumnIndex("LinkToUpper"));
                // a linked customer supplies the tax and registration numbers
                if (linkToUpper == null || "".equals(linkToUpper)) {
                    retDOKO.get_customer().set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                    retDOKO.get_customer().set_companyRegNumber(cursor.getString(cursor.getColumnIndex("CompanyRegNumber")));
                } else {
                    retDOKO.get_customer().set_taxNumber(cursor.getString(cursor.getColumnIndex("LinkTaxNumber")));
                    retDOKO.get_customer().set_companyRegNumber(cursor.getString(cursor.getColumnIndex("LinkCompanyRegNumber")));
                }

                retDOKO.get_customer().set_county(cursor.getString(cursor.getColumnIndex("County")));
                retDOKO.get_customer().set_city(cursor.getString(cursor.getColumnIndex("City")));
                retDOKO.get_customer().set_post(cursor.getString(cursor.getColumnIndex("Post")));
                retDOKO.get_customer().set_address(cursor.getString(cursor.getColumnIndex("Address")));
                retDOKO.get_customer().set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                retDOKO.get_customer().set_fax(cursor.getString(cursor.getColumnIndex("Fax")));
                retDOKO.get_customer().set_email(cursor.getString(cursor.getColumnIndex("EMail")));
                retDOKO.get_customer().set_contactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                retDOKO.get_customer().set_contactPersonMobile(cursor.getString(cursor.getColumnIndex("ContactPersonMobile")));
                retDOKO.get_customer().set_waste_D("");
                // Each customerType 1, 2 or 3 marks exactly one of manufacturer, owner or operator
                // with "X". Any other value marks none.
                retDOKO.get_customer().set_manufacturer(customerType == 1 ? "X" : "");
                retDOKO.get_customer().set_owner(customerType == 2 ? "X" : "");
                retDOKO.get_customer().set_operator(customerType == 3 ? "X" : "");

            }

            // Product fields for the waste code that relate to the customer.
            sqlQuery = " SELECT P.Name_full, P.CustomField1, P.CustomField2, P.CustomField6" +
                    " FROM Products P" +
                    " WHERE  P.Code = ? AND  P.Firm = ? AND  P.Type = ?";

            KeyDictionary.clear();
            KeyDictionary.put("Code", wasteCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            KeyDictionary.put("Type", String.valueOf(1011));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);
            if (cursor.moveToFirst()) {
                // The generator license number and date are filled only when customerType is not
                // 1.
                if (customerType != 1) {
                    retDOKO.get_customer().set_licenseGenerator(cursor.getString(cursor.getColumnIndex("CustomField1")));
                    retDOKO.get_customer().set_licenseGeneratorDate(cursor.getString(cursor.getColumnIndex("CustomField2")));
                }
                retDOKO.get_customer().set_waste_R9(cursor.getString(cursor.getColumnIndex("CustomField6")));
            }


            // Runs only when the customer row was found and gave a non-null LinkToUpper. If no
            // linked customer matches, the payer name falls back to the customer's own full name.
            if (linkToUpper != null) {

                sqlQuery = " SELECT C.Name_full" +
                        " FROM Customer C" +
                        " WHERE  C.Code = ? AND  C.Firm = ? AND  C.Type = ?";


                KeyDictionary.clear();
                KeyDictionary.put("Code", linkToUpper);
                KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
                KeyDictionary.put("Type", String.valueOf(1001));
                keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

                cursor = db.rawQuery(sqlQuery, keys);

                if (cursor.moveToFirst()) {
                    retDOKO.get_customer().set_nameFullPayer(cursor.getString(cursor.getColumnIndex("Name_full")));
                } else {
                    retDOKO.get_customer().set_nameFullPayer(retDOKO.get_customer().get_nameFull());
                }
            }


            sqlQuery = " SELECT C.Name_full, C.TaxNumber, C.CompanyRegNumber, C.County, C.City, C.Post, C.Address, C.Phone, C.Fax, C.Email, C.CustomField1, C.CustomField2, C.ContactPerson, C.ContactPersonMobile, C.LinkToUpper" +
                    " FROM Customer C" +
                    " WHERE  C.Code = ? AND  C.Firm = ? AND  C.Type = ?";

            KeyDictionary.clear();
            KeyDictionary.put("Code", transportCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            KeyDictionary.put("Type", String.valueOf(1001));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);

            if (cursor.moveToFirst()) {
                retDOKO.get_transport().set_nameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
                retDOKO.get_transport().set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                retDOKO.get_transport().set_companyRegNumber(cursor.getString(cursor.getColumnIndex("CompanyRegNumber")));
                retDOKO.get_transport().set_county(cursor.getString(cursor.getColumnIndex("County")));
                retDOKO.get_transport().set_city(cursor.getString(cursor.getColumnIndex("City")));
                retDOKO.get_transport().set_post(cursor.getString(cursor.getColumnIndex("Post")));
                retDOKO.get_transport().set_address(cursor.getString(cursor.getColumnIndex("Address")));
                retDOKO.get_transport().set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                retDOKO.get_transport().set_fax(cursor.getString(cursor.getColumnIndex("Fax")));
                retDOKO.get_transport().set_email(cursor.getString(cursor.getColumnIndex("EMail")));
                retDOKO.get_transport().set_contactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                retDOKO.get_transport().set_contactPersonMobile(cursor.getString(cursor.getColumnIndex("ContactPersonMobile")));

                retDOKO.get_transport().set_licensePlate(licensePlate);
                retDOKO.get_transport().set_transportVehicle(transportVehicle);
                retDOKO.get_transport().set_via(DOKOVia);
                // Depends on the customer step having run earlier. The loading location joins the
                // customer's city and address, e.g. "City" and "Street 1" give "City, Street 1".
                // The unloading location is CustomField11 from the first waste query.
                retDOKO.get_transport().set_loadingLocation(retDOKO.get_customer().get_city() + ", " + retDOKO.get_customer().get_address());
                retDOKO.get_transport().set_unloadingLocation(retDOKO.get_customer().get_destinationLocation());
            }

            // Transport license number and date for the waste code.
            sqlQuery = " SELECT P.CustomField9, P.CustomField10" +
                    " FROM Products P" +
                    " WHERE  P.Code = ? AND  P.Firm = ? AND  P.Type = ?";
            KeyDictionary.clear();
            KeyDictionary.put("Code", wasteCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            KeyDictionary.put("Type", String.valueOf(1011));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);
            if (cursor.moveToFirst()) {
                retDOKO.get_transport().set_licenseTransport(cursor.getString(cursor.getColumnIndex("CustomField9")));
                retDOKO.get_transport().set_licenseTransportDate(cursor.getString(cursor.getColumnIndex("CustomField10")));
            }

            sqlQuery = " SELECT C.Name_full, C.TaxNumber, C.CompanyRegNumber, C.County, C.City, C.Post, C.Address, C.Phone, C.Fax, C.Email, C.CustomField1, C.CustomField2, C.ContactPerson, C.ContactPersonMobile, C.LinkToUpper " +
                    " FROM Customer C" +
                    " WHERE  C.Code = ? AND  C.Firm = ? AND  C.Type = ?";
            KeyDictionary.clear();
            KeyDictionary.put("Code", storageCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            KeyDictionary.put("Type", String.valueOf(1001));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);

            if (cursor.moveToFirst()) {
                retDOKO.get_storage().set_nameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
                retDOKO.get_storage().set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                retDOKO.get_storage().set_companyRegNumber(cursor.getString(cursor.getColumnIndex("CompanyRegNumber")));
                retDOKO.get_storage().set_county(cursor.getString(cursor.getColumnIndex("County")));
                retDOKO.get_storage().set_city(cursor.getString(cursor.getColumnIndex("City")));
                retDOKO.get_storage().set_post(cursor.getString(cursor.getColumnIndex("Post")));
                retDOKO.get_storage().set_address(cursor.getString(cursor.getColumnIndex("Address")));
                retDOKO.get_storage().set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                retDOKO.get_storage().set_fax(cursor.getString(cursor.getColumnIndex("Fax")));
                retDOKO.get_storage().set_email(cursor.getString(cursor.getColumnIndex("EMail")));
                retDOKO.get_storage().set_contactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                retDOKO.get_storage().set_contactPersonMobile(cursor.getString(cursor.getColumnIndex("ContactPersonMobile")));
                // Copies the vehicle and plate stored by the transport step. If no transport row
                // was found, those fields were never set.
                retDOKO.get_storage().set_statementTransportVehicle(retDOKO.get_transport().get_transportVehicle());
                retDOKO.get_storage().set_statementLicencePlate(retDOKO.get_transport().get_licensePlate());
            }

            // Storage license number, date and the treatment-plant marker for the waste code.
            sqlQuery = " SELECT P.CustomField3, P.CustomField4, P.CustomField12" +
                    " FROM Products P" +
                    " WHERE  P.Code = ? AND  P.Firm = ? AND  P.Type = ?";
            KeyDictionary.clear();
            KeyDictionary.put("Code", wasteCode);
            KeyDictionary.put("Firm", String.valueOf(head.get_firm()));
            KeyDictionary.put("Type", String.valueOf(1011));
            keys = KeyDictionary.values().toArray(new String[KeyDictionary.values().size()]);

            cursor = db.rawQuery(sqlQuery, keys);
            if (cursor.moveToFirst()) {
                retDOKO.get_storage().set_licenseStorage(cursor.getString(cursor.getColumnIndex("CustomField3")));
                retDOKO.get_storage().set_licenseStorageDate(cursor.getString(cursor.getColumnIndex("CustomField4")));
                // The isNull test comes first, so a NULL CustomField12 never reaches isEmpty. The
                // flag is "X" only for a non-empty value.
                retDOKO.get_storage().set_wasteTreatmentPlant(cursor.isNull(cursor.getColumnIndex("CustomField12")) || cursor.getString(cursor.getColumnIndex("CustomField12")).isEmpty() ? "" : "X");
            }
            // Set to "X" on every successful build, even when no storage row was found.
            retDOKO.get_storage().set_wasteStoragePlant("X");

        } catch (Exception e) {

            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(context);
            dlgNoData.setMessage(e.getMessage() + "\n" + e.toString())
                    .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlgProgress, int id) {


                        }
                    })
                    .setTitle(MessageFormat.format(context.getString(R.string.error_with_message), "getDOKOData")).show();
            return null;
        } finally {
            // Closes the cursor still held when the method exits, on success or failure.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retDOKO;

    }
}
