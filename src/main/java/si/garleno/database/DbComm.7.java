package si.garleno.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Every method gets its database through DatabaseHelper.getInstance(context), so context must be
 * set before any of them is called.
 */
public class DbComm {
    Context context;

    /**
     * Gets data about all stock names from the database
     *
     * @param allWarehousesName label of the first entry, which stands for all warehouses
     * @param myFilter          the filter to be applied
     * @param docInfo           supplies doc type, ERP document id, firm and user
     */
    public LinkedList<Customer> getAllStockNames(String allWarehousesName, MyFilter myFilter, DocInfo docInfo) {
        LinkedList<Customer> custInfoList = new LinkedList<>();
        Customer cust;

        // The first entry always stands for all warehouses. The method returns at least this
        // entry, even when the database is missing or a query fails.
        cust = new Customer(allWarehousesName, allWarehousesName);
        custInfoList.add(cust);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        LinkedHashMap<String, String> bindArgs = new LinkedHashMap<>();
        String[] args = null;
        List<String> whereArguments = new ArrayList<>();

        String whereArgs = "";
        Cursor cursor = null;

        if (db != null) {
            try {

                // Only for doc type 11001 are locations taken from the Settings rows of this
                // document, firm and user. docInfo must not be null here, while myFilter may be.
                if (docInfo.get_docType() == 11001) {
                    String query = " SELECT Customer.Code, Customer.Name_full FROM Settings " +
                            " LEFT JOIN Customer ON Customer.Firm = Settings.Firm AND Customer.Code = Settings.Code AND Customer.Type = Settings.Type " +
                            " WHERE (Sett_Type = ? OR Sett_Type = ?) AND ErpDocIdd = ? AND Settings.Firm = ? AND Settings.Type = ? AND UserIdx = ? ";

                    // bindArgs is a LinkedHashMap, so its values come out in insertion order and
                    // must be put in the same order as the ? placeholders. Every key must be
                    // distinct: reusing a key would overwrite the earlier value in place, leaving
                    // one placeholder without a value. This is why the second Sett_Type value goes
                    // under "Sett_Type2".
                    bindArgs.put("Sett_Type", String.valueOf(10119));
                    bindArgs.put("Sett_Type2", String.valueOf(10118));
                    bindArgs.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
                    bindArgs.put("Firm", String.valueOf(docInfo.get_firm()));
                    bindArgs.put("Type", String.valueOf(1001));
                    bindArgs.put("UserIdx", String.valueOf(docInfo.get_userIdx()));

                    cursor = db.rawQuery(query, bindArgs.values().toArray(new String[bindArgs.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            // The Customer side is a LEFT JOIN, so Code and Name_full are null for
                            // a Settings row with no matching customer.
                            cust = new Customer(cursor.getString(cursor.getColumnIndex("Code")),
                                    cursor.getString(cursor.getColumnIndex("Name_full")));
                            custInfoList.add(cust);
                        } while (cursor.moveToNext());
                    }

                    // Cleared so the Settings values are not passed to the Stock query, whose
                    // placeholders come only from the search filter below.
                    bindArgs.clear();

                }

                // Search applies only to the Stock query, and only when the text is non-null and
                // non-empty.
                if (myFilter != null && myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                    whereArguments.add(
                            "" +
                                    " (UPPER(C.Code) like ? OR UPPER(C.Name_full) like ? " +
                                    (myFilter.is_searchByAddress() ? " OR UPPER(C.Address) like ? " : "") +
                                    (myFilter.is_searchByCity() ? " OR UPPER(C.City) like ? " : "") +
                                    (myFilter.is_searchByTaxNumber() ? " OR UPPER(C.TaxNumber) like ? " : "") +
                                    " ) "
                    );
                    // The SQL clause and the bind values are gated by the same flags. Each OR term
                    // added above gets exactly one value, in the same order. For example, text
                    // "ab" with only city search on gives three values, "%AB%" for Code, Name_full
                    // and City.
                    bindArgs.put("Code", "%" + myFilter.get_searchText().toUpperCase() + "%");
                    bindArgs.put("Name_full", "%" + myFilter.get_searchText().toUpperCase() + "%");
                    if (myFilter.is_searchByAddress()) {
                        bindArgs.put("Address", "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                    if (myFilter.is_searchByCity()) {
                        bindArgs.put("City", "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                    if (myFilter.is_searchByTaxNumber()) {
                        bindArgs.put("TaxNumber", "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                }

                // With no search clause, whereArgs stays empty and the Stock query lists every
                // location without a WHERE.
                if (whereArguments.size() > 0) {
                    whereArgs = join(whereArguments, " AND ");
                    whereArgs = " WHERE " + whereArgs;
                }

                // args stays null when there is no search text, which rawQuery accepts for a query
                // without placeholders.
                if (bindArgs.size() > 0) {
                    args = bindArgs.values().toArray(new String[bindArgs.values().size()]);
                }

                // If the Settings query returned any row, the list holds more than the "all"
                // entry, and those rows are returned as they are. The Stock query and the search
                // filter are then skipped. Returning here still runs the finally block, which
                // closes the cursor.
                if (custInfoList.size() > 1) return custInfoList;

                // The search clause uses alias C while the join declares c. SQLite matches
                // identifiers without regard to case, so both refer to the Customer join. DISTINCT
                // keeps one entry per location code and name, even when Stock has several rows for
                // it.
                String query = " SELECT DISTINCT c.Code, c.Name_full" +
                        " FROM Stock S" +
                        " LEFT JOIN Customer c ON S.LocCode = c.Code" +
                        " AND S.LocFirm = c.Firm" +
                        " AND S.LocType = c.Type " +
                        whereArgs +
                        " ORDER BY c.Name_full ASC";

                cursor = db.rawQuery(query, args);
                while (cursor.moveToNext()) {
                    cust = new Customer(cursor.getString(cursor.getColumnIndex("Code")),
                            cursor.getString(cursor.getColumnIndex("Name_full")));
                    custInfoList.add(cust);
                }

            } catch (Exception ex) {
                // Any failure is logged and the list built so far is returned, never an exception.
                CommonFunctions.crashlyticsLog(ex, "getAllStockNames");
            } finally {
                closeCursor(cursor);
            }
        } else {
            closeCursor(cursor);
        }

        return custInfoList;
    }

    /**
     * Get all Document Heads from the DB
     *
     * @param docInfo      Info of firm, doc type and erpDocIdd
     * @param specificHead Specific head if needed
     */
    public List<Head> getAllDocuments(DocInfo docInfo, String... specificHead) {
        List<Head> headList = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {

                // Filtering on ErpHeads.PartB in WHERE turns the two link joins into inner joins,
                // so heads without a matching ErpHeads row are left out. A head linked to several
                // matching ErpHeads rows comes back once per link. Status 6 and above is excluded.
                String query = " SELECT " +
                        "h.Firm, " +
                        "h.Head, " +
                        "h.Code, " +
                        "h.DTCreation, " +
                        "h.DtAdd1, " +
                        "h.DtAdv, " +
                        "h.DtDueDuration, " +
                        "c.Name_full, " +
                        "h.Notes, " +
                        "h.InternalNote, " +
                        "h.DeliveryName, " +
                        "c.Type, " +
                        "h.UserIdx, " +
                        "c.LinkToUpper, " +
                        "c.Address, " +
                        "c.TaxNumber, " +
                        "c.City, " +
                        "c.Post, " +
                        "c.Country, " +
                        "c.ContactPerson, " +
                        "c.Phone, " +
                        " h.Status, " +
                        "h.Amount1, " +
                        "c1.Name_full as SourceWarehouseName, " +
                        "H.SourceWarehouseCode, " +
                        "H.SourceWarehouseType, " +
                        "c2.Name_full as DestinationWarehouseName, " +
                        "h.DestinationWarehouseCode, " +
                        "h.DestinationWarehouseType, " +
                        " h.LinkedCustomer1, " +
                        "h.LinkedCustomer2, " +
                        "h.CreditPolicyStatus, " +
                        "h.Reason, " +
                        "h.HeadLinkMobos, " +
                        "h.HeadLink, " +
                        "COALESCE(cu.DueDuration, c.DueDuration) AS DueDuration, " +
                        "h.AmountPaid, " +
                        "h.AmountReturned, " +
                        "h.SumPriceForPay, " +
                        "h.PaymentMethod, " +
                        "h.DeliveryNoteNumber, " +
                        "h.CashRegisterHead, " +
                        "h.DT2_Idd, " +
                        " costUnit.Code as costUnitCode, " +
                        "costUnit.Firm as costUnitFirm, " +
                        "costUnit.Name as costUnitName, " +
                        "costUnit.DateStart as costUnitDateStart, " +
                        "costUnit.DateEnd as costUnitDateEnd, " +
                        "costUnit.ErpCode as costUnitErpCode, " +
                        "costUnit.IsNew as costUnitIsNew, " +
                        " hsf.ServicerID, " +
                        "hsf.DeliveryAdress, " +
                        "hsf.ActivationDate, " +
                        "hsf.ScheduledServiceDate, " +
                        "H.Discount, " +
                        "H.Discount2, " +
                        "H.Discount3, " +
                        "H.Discount4, " +
                        "H.Discount5, " +
                        "H.CustomerDepartmentCode, " +
                        "department.Name_full as departmentNameFull, " +
                        "department.Type as departmentType, " +
                        "department.Firm as departmentFirm, " +
                        "department.LinkToUpper as departmentLinkToUpper, " +
                        "department.Address as departmentAddress, " +
                        "department.TaxNumber as departmentTaxNumber, " +
                        "department.City as departmentCity, " +
                        "department.Post as departmentPost, " +
                        "department.Country as departmentCountry, " +
                        "department.ContactPerson as departmentContactPerson, " +
                        "department.Phone as departmentPhone" +

                        " From Head h " +
                        " LEFT JOIN HeadLinkErpHeads ON HeadLinkErpHeads.Head = h.Head " +
                        " LEFT JOIN ErpHeads ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd " +
                        " LEFT JOIN Customer c ON c.Code = h.Code" +
                        " AND c.Firm = h.Firm" +
                        " AND c.Type = h.Type " +
                        " LEFT JOIN Customer cu ON c.Firm = cu.Firm" +
                        " AND cu.Code = c.LinkToUpper" +
                        " AND c.Type = cu.Type " +
                        " LEFT JOIN Customer c1 ON c1.Code = h.SourceWarehouseCode" +
                        " AND c1.Firm = h.Firm" +
                        " AND c1.Type = h.SourceWarehouseType " +

                        " LEFT JOIN Customer department ON department.Code = h.CustomerDepartmentCode" +
                        " AND department.Firm = h.Firm" +
                        " AND department.Type = h.Type " +

                        " LEFT JOIN Customer c2 ON c2.Code = h.DestinationWarehouseCode" +
                        " AND c2.Firm = h.Firm" +
                        " AND c2.Type = h.DestinationWarehouseType " +
                        " LEFT JOIN CostUnit costUnit ON costUnit.Code = h.CostUnit" +
                        " AND costUnit.Firm = h.Firm " +
                        " LEFT JOIN HeadServiceInfo hsf ON hsf.Head = h.HeadLinkMobos" +
                        " AND hsf.Firm = h.Firm" +
                        " AND hsf.DocType = h.DocType " +
                        " WHERE h.Firm = " + docInfo.get_firm() +
                        " AND h.DocType = " + docInfo.get_docType() +
                        " AND ErpHeads.PartB = ?" +
                        (specificHead.length > 0 ? " AND h.Head = ?" : "") +
                        " AND h.Status < 6 " +
                        " ORDER BY ErpHeads.EHIdd ASC";

                // ERP document id and the optional head are bound as parameters
                List<String> queryArgs = new ArrayList<>();
                queryArgs.add(String.valueOf(docInfo.get_erpDocIdd()));
                if (specificHead.length > 0) {
                    // Placeholder order in the query is PartB first, then Head, so the values must
                    // be added in this order. Only the first specificHead value is used; any
                    // further ones are ignored.
                    queryArgs.add(String.valueOf(specificHead[0]));
                }
                Cursor cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {
                    do {
                        Head currentHead = new Head();
                        // Firm in the result set is h.Firm, so the head and its customer both get
                        // the head's firm. When the customer join matches, this equals c.Firm.
                        currentHead.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        currentHead.set_head(cursor.getString(cursor.getColumnIndex("Head")));
                        // Doc type and ERP document id are copied from docInfo because the query
                        // already filtered on them.
                        currentHead.set_docType(docInfo.get_docType());
                        currentHead.set_erpDocIdd(docInfo.get_erpDocIdd());
                        Customer customer = new Customer();
                        // Code is h.Code, so the customer code is set even when no Customer row
                        // matched. In that case the name, address and other customer fields read
                        // as null.
                        customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        customer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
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
                        // DueDuration prefers the value of the customer named in LinkToUpper and
                        // falls back to the customer's own value.
                        customer.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));

                        currentHead.set_userIdx(cursor.getInt(cursor.getColumnIndex("UserIdx")));
                        currentHead.set_customer(customer);
                        currentHead.set_code(customer.get_code());

                        Customer customerDepartment = new Customer();
                        // The department is joined on h.Type, the head's customer type, not on a
                        // separate department type.
                        customerDepartment.set_code(cursor.getString(cursor.getColumnIndex("CustomerDepartmentCode")));
                        customerDepartment.set_name_full(cursor.getString(cursor.getColumnIndex("departmentNameFull")));
                        customerDepartment.set_type(cursor.getInt(cursor.getColumnIndex("departmentType")));
                        customerDepartment.set_firm(cursor.getInt(cursor.getColumnIndex("departmentFirm")));
                        customerDepartment.set_linkToUpper(cursor.getString(cursor.getColumnIndex("departmentLinkToUpper")));

                        customerDepartment.set_address(cursor.getString(cursor.getColumnIndex("departmentAddress")));
                        customerDepartment.set_city(cursor.getString(cursor.getColumnIndex("departmentCity")));
                        customerDepartment.set_post(cursor.getString(cursor.getColumnIndex("departmentPost")));
                        customerDepartment.set_country(cursor.getString(cursor.getColumnIndex("departmentCountry")));
                        customerDepartment.set_taxNumber(cursor.getString(cursor.getColumnIndex("departmentTaxNumber")));
                        customerDepartment.set_contactPerson(cursor.getString(cursor.getColumnIndex("departmentContactPerson")));
                        customerDepartment.set_phone(cursor.getString(cursor.getColumnIndex("departmentPhone")));

                        currentHead.set_customerDepartment(customerDepartment);

                        // A cost unit is built only when the cost unit join matched. Otherwise
                        // both the cost unit object and its code stay unset on the head.
                        if (!cursor.isNull(cursor.getColumnIndex("costUnitCode"))) {
                            CostUnit costUnit = new CostUnit();
                            costUnit.set_code(cursor.getString(cursor.getColumnIndex("costUnitCode")));
                            costUnit.set_firm(cursor.getInt(cursor.getColumnIndex("costUnitFirm")));
                            costUnit.set_name(cursor.getString(cursor.getColumnIndex("costUnitName")));
                            Date costUnitDateStart = null;
                            if ((cursor.getString(cursor.getColumnIndex("costUnitDateStart"))) != null) {
                                // Dates are stored as text in "yyyy-MM-dd HH:mm:ss". A value in
                                // any other form throws ParseException, which ends the whole loop.
                                // The heads added before that row are returned.
                                costUnitDateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("costUnitDateStart"))));
                            }
                            costUnit.set_dateStart(costUnitDateStart);
                            Date costUnitDateEnd = null;
                            if ((cursor.getString(cursor.getColumnIndex("costUnitDateEnd"))) != null) {
                                costUnitDateEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("costUnitDateEnd"))));
                            }
                            costUnit.set_dateEnd(costUnitDateEnd);
                            costUnit.set_erpCode(cursor.getString(cursor.getColumnIndex("costUnitErpCode")));
                            costUnit.set_isNew(cursor.getInt(cursor.getColumnIndex("costUnitIsNew")));
                            currentHead.set_costUnitObject(costUnit);
                            currentHead.set_costUnit(costUnit.get_code());
                        }

                        Date creation = null;
                        if ((cursor.getString(cursor.getColumnIndex("DTCreation"))) != null) {
                            creation = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("DTCreation"))));
                        }
                        currentHead.set_dTCreation(creation);


                        Date add1 = null;
                        if ((cursor.getString(cursor.getColumnIndex("DTAdd1"))) != null) {
                            add1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("DTAdd1"))));
                        }
                        currentHead.set_dTAdd1(add1);

                        Date adv = null;
                        if ((cursor.getString(cursor.getColumnIndex("DTAdv"))) != null) {
                            adv = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("DTAdv"))));
                        }
                        currentHead.set_dTAdv(adv);

                        Date dueDurationDate = null;
                        if ((cursor.getString(cursor.getColumnIndex("DTDueDuration"))) != null) {
                            dueDurationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("DTDueDuration"))));
                        }
                        currentHead.set_dTDueDuration(dueDurationDate);

                        currentHead.set_dt2_idd(cursor.getInt(cursor.getColumnIndex("DT2_Idd")));

                        currentHead.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));
                        String internalNote = cursor.getString(cursor.getColumnIndex("InternalNote"));
                        currentHead.set_internalNote(internalNote);
                        currentHead.set_status(cursor.getInt(cursor.getColumnIndex("Status")));

                        // A null amount becomes zero rather than null. The same rule applies to
                        // the paid, returned, payable and discount amounts below.
                        currentHead.set_amount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Amount1")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Amount1"))));
                        currentHead.set_sourceWarehouseName(cursor.getString(cursor.getColumnIndex("SourceWarehouseName")));
                        currentHead.set_sourceWarehouseCode(cursor.getString(cursor.getColumnIndex("SourceWarehouseCode")));
                        currentHead.set_sourceWarehouseType(cursor.getInt(cursor.getColumnIndex("SourceWarehouseType")));
                        currentHead.set_destinationWarehouseName(cursor.getString(cursor.getColumnIndex("DestinationWarehouseName")));
                        currentHead.set_destinationWarehouseCode(cursor.getString(cursor.getColumnIndex("DestinationWarehouseCode")));
                        currentHead.set_destinationWarehouseType(cursor.getInt(cursor.getColumnIndex("DestinationWarehouseType")));
                        currentHead.set_linkedCustomer1(cursor.getString(cursor.getColumnIndex("LinkedCustomer1")));
                        currentHead.set_linkedCustomer2(cursor.getString(cursor.getColumnIndex("LinkedCustomer2")));
                        // The isNull check keeps a missing value as null instead of reading it as
                        // a number, so callers can tell "not set" from 0.
                        currentHead.set_creditPolicyStatus(cursor.isNull(cursor.getColumnIndex("CreditPolicyStatus")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndex("CreditPolicyStatus"))));
                        currentHead.set_reason(cursor.getString(cursor.getColumnIndex("Reason")));
                        currentHead.set_headLinkMobos(cursor.getString(cursor.getColumnIndex("HeadLinkMobos")));
                        currentHead.set_headLink(cursor.isNull(cursor.getColumnIndex("HeadLink")) ? null : cursor.getString(cursor.getColumnIndex("HeadLink")));

                        currentHead.set_amountPaid(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AmountPaid")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("AmountPaid"))));
                        currentHead.set_amountReturned(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AmountReturned")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("AmountReturned"))));

                        currentHead.set_sumPriceForPay(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("SumPriceForPay")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("SumPriceForPay"))));

                        currentHead.set_paymentMethod(cursor.isNull(cursor.getColumnIndex("PaymentMethod")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndex("PaymentMethod"))));
                        currentHead.set_deliveryName(cursor.isNull(cursor.getColumnIndex("DeliveryName")) ? null : cursor.getString(cursor.getColumnIndex("DeliveryName")));
                        currentHead.set_deliveryNoteNumber(cursor.isNull(cursor.getColumnIndex("DeliveryNoteNumber")) ? null : cursor.getString(cursor.getColumnIndex("DeliveryNoteNumber")));
                        currentHead.set_cashRegisterHead(cursor.isNull(cursor.getColumnIndex("CashRegisterHead")) ? null : cursor.getString(cursor.getColumnIndex("CashRegisterHead")));

                        currentHead.set_discount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Discount"))));

                        currentHead.set_discount2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount2")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Discount2"))));

                        currentHead.set_discount3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount3")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Discount3"))));

                        currentHead.set_discount4(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount4")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Discount4"))));

                        currentHead.set_discount5(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount5")) == null ? "0" :
                                cursor.getString(cursor.getColumnIndex("Discount5"))));

                        Date serviceActivationDate = null;
                        if ((cursor.getString(cursor.getColumnIndex("ActivationDate"))) != null) {
                            serviceActivationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("ActivationDate"))));
                        }
                        currentHead.set_serviceActivationDt(serviceActivationDate);

                        Date scheduledServiceDate = null;
                        if ((cursor.getString(cursor.getColumnIndex("ScheduledServiceDate"))) != null) {
                            scheduledServiceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((cursor.getString(cursor.getColumnIndex("ScheduledServiceDate"))));
                        }
                        currentHead.set_scheduledServiceDate(scheduledServiceDate);

                        // The key must match the selected column name, hsf.DeliveryAdress, spelled
                        // as it is there.
                        currentHead.set_serviceDeliveryAddress(cursor.isNull(cursor.getColumnIndex("DeliveryAdress")) ? null : cursor.getString(cursor.getColumnIndex("DeliveryAdress")));

                        headList.add(currentHead);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception ex) {
            // On any failure the error is logged and the heads collected so far are returned.
            CommonFunctions.crashlyticsLog(ex, "getAllDocuments");
        }
        return headList;
    }

    /**
     * Will try to find the name in Customer table
     */
    public String getNameFromCustomerCode(String custCode, int custFirm, Integer custType) {
        String query;
        Cursor cursor = null;
        try {
            // A null code or type returns null without touching the database.
            if (custCode == null || custType == null) {
                return null;
            }

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                query = " SELECT Name_Full" +
                        " FROM Customer WHERE " +
                        "Code = ? AND " +
                        "Firm = ? AND " +
                        "Type = ?";

                cursor = db.rawQuery(query, new String[]{custCode, String.valueOf(custFirm), String.valueOf(custType)});

                // When no row matches, a fixed text is returned instead of null. A null result
                // therefore means bad input, no database or an error, never a missing customer.
                if (cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndex("Name_full"));
                else
                    return "Naziv ne obstaja";
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getNameFromCustomerCode");
            return null;
        } finally {
            // Runs after the return value has been read, so the cursor is closed on every path.
            closeCursor(cursor);
        }


        // Reached only when no database was obtained.
        return null;
    }
}
