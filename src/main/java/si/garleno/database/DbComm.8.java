package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Reads customers from the local SQLite database. Public methods log exceptions and return null,
 * or the data read so far, instead of throwing.
 */
public class DbComm {

    /**
     * Must be assigned before any method is called; every lookup opens the database through it.
     */
    Context context;

    /**
     * Looks up the customer whose code is stored in Settings for this user, firm and ERP document.
     * Only the first match is used. It returns null when there is no match, the database is
     * unavailable, or any error occurs.
     */
    public Customer getFixedCustomer(DocInfo docInfo) {
        Customer retCustomer = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return null;

            Cursor cursor = null;

            String qry = "";
            String selection = "";

            // Insertion order of this map is the order of the "?" placeholders in the query, so
            // every put must follow the SQL left to right.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            String param = "";

            selection =
                    "SELECT Code, Firm, Type, Name_full, LinkToUpper, Address, TaxNumber, City, Post, CustomField1, CustomField2, CustomField3, CustomField4, CustomField5, Country " +
                            "FROM Customer " +
                            "WHERE Firm = ? AND Code IN (SELECT Code FROM Settings WHERE UserIdx = ? AND Firm = ? AND ErpDocIdd = ? AND Sett_Type = ? AND Code IS NOT NULL)";

            param = "Firm";
            parameters.put(param, String.valueOf(docInfo.get_firm()));
            param = "UserIdx";
            parameters.put(param, String.valueOf(docInfo.get_userIdx()));
            // The key is "Firm2" rather than "Firm" because the map supplies one argument per
            // distinct key. Reusing "Firm" would overwrite the first value and leave four
            // arguments for five placeholders.
            param = "Firm2";
            parameters.put(param, String.valueOf(docInfo.get_firm()));
            param = "ErpDocIdd";
            parameters.put(param, String.valueOf(docInfo.get_erpDocIdd()));
            param = "Sett_Type";
            // Same Sett_Type value as in getCustomerForUserAndDocument; both lookups read the same
            // kind of Settings row.
            parameters.put(param, String.valueOf(10149));

            String[] selectionArgs = parameters.values().toArray(new String[parameters.values().size()]);

            qry = selection;
            cursor = db.rawQuery(qry, selectionArgs);
            if (cursor.moveToFirst()) {
                retCustomer = new Customer();
                if (cursor.getColumnIndex("Code") > -1 ) {
                    retCustomer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                }
                if (cursor.getColumnIndex("Firm") > -1 ) {
                    retCustomer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                }
                if (cursor.getColumnIndex("Type") > -1 ) {
                    retCustomer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                }
                if (cursor.getColumnIndex("Name_full") > -1 ) {
                    retCustomer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                }
                // These columns are all in the SELECT list, so they are read without the index
                // check used above.
                retCustomer.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
                retCustomer.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                retCustomer.set_city(cursor.getString(cursor.getColumnIndex("City")));
                retCustomer.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                retCustomer.set_country(cursor.getString(cursor.getColumnIndex("Country")));
                retCustomer.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                retCustomer.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
                retCustomer.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
                retCustomer.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
                retCustomer.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
                retCustomer.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));

            } else retCustomer = null;

            return retCustomer;

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "isCstomerFixed");
            return null;
        }
    }

    /**
     * Finds the customer assigned in Settings for this user, firm and document type (DT2_Idd) and
     * reloads it fully through getCustomer. Only the first matching row is used. The result is
     * null when there is no row, when the joined customer is missing, or on any error.
     */
    public Customer getCustomerForUserAndDocument(DocInfo docInfo) {
        Customer retCustomer = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return null;

            String qry;
            String selection;

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            String param;

            selection = " SELECT c.Code, c.Firm, c.Type FROM Settings s " +
                    "LEFT JOIN Customer c ON s.Firm = c.Firm AND s.Code = c.Code " +
                    " WHERE s.Firm = ? AND s.UserIdx = ? AND DT2_Idd = ? AND Sett_Type = ? ";

            param = "Firm";
            parameters.put(param, String.valueOf(docInfo.get_firm()));
            param = "UserIdx";
            parameters.put(param, String.valueOf(docInfo.get_userIdx()));
            param = "DT2_Idd";
            parameters.put(param, String.valueOf(docInfo.get_dt2Idd()));
            param = "Sett_Type";
            parameters.put(param, String.valueOf(10149));

            String[] selectionArgs = parameters.values().toArray(new String[parameters.values().size()]);

            qry = selection;
            cursor = db.rawQuery(qry, selectionArgs);
            if (cursor.moveToFirst()) {
                retCustomer = new Customer();
                if (cursor.getColumnIndex("Code") > -1 ) {
                    // The LEFT JOIN yields a null Code when Settings points to a customer that is
                    // not in the Customer table; that counts as no customer.
                    if(cursor.getString(cursor.getColumnIndex("Code")) == null)
                        return null;
                    retCustomer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                }
                if (cursor.getColumnIndex("Firm") > -1 ) {
                    retCustomer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                }
                if (cursor.getColumnIndex("Type") > -1 ) {
                    retCustomer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                }
            } else return null;

            // Firm is unboxed here, so a row with a null Firm throws and ends in the catch,
            // returning null.
            return getCustomer(retCustomer.get_code(), retCustomer.get_firm().intValue(), retCustomer.get_type());

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCustomerForUserAndDocument");
            return null;
        } finally {
            // Runs on every path, including the early null returns inside the try.
            closeCursor(cursor);
        }
    }

    public LinkedList<Customer> getCustomer(MyFilter myFilter) {
        Cursor cursor = null;
        LinkedList<Customer> customerList = new LinkedList<Customer>();
        try {
            Customer customer = null;

            String qry = "";

            String selection = "";
            String orderBy = "";
            // Placeholder arguments are taken from this map in insertion order, one per distinct
            // key. Each condition must be added to strings and its keys put here in the same
            // sequence, and no key may repeat.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            String param = "";
            String[] selectionArgs = null;

            List<String> strings = new ArrayList<String>();
            String stringQuery = "";

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return customerList;

            // only customers with status below 9
            strings.add(" C.Status < ? ");
            param = "Status";
            parameters.put(param, String.valueOf(9));
            orderBy = "Code";

            // With a null filter only the status condition applies, so customers of every firm are
            // returned.
            if (myFilter != null) {
                // add search query
                if (myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                    // UPPER on the column and toUpperCase on the text make the match
                    // case-insensitive. Any "%" or "_" typed by the user acts as a LIKE wildcard.
                    strings.add(" (UPPER(C.Code) like ? OR UPPER(C.Name_full) like ? " +
                            (myFilter.is_searchByAddress() ? " OR UPPER(C.Address) like ? " : "") +
                            (myFilter.is_searchByCity() ? " OR UPPER(C.City) like ? " : "") +
                            (myFilter.is_searchByTaxNumber() ? " OR UPPER(C.TaxNumber) like ? " : "") +
                            " ) ");
                    param = "Code";
                    parameters.put(param, "%" + myFilter.get_searchText().toUpperCase() + "%");
                    param = "Name_full";
                    parameters.put(param, "%" + myFilter.get_searchText().toUpperCase() + "%");
                    if (myFilter.is_searchByAddress()) {
                        param = "Address";
                        parameters.put(param, "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                    if (myFilter.is_searchByCity()) {
                        param = "City";
                        parameters.put(param, "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                    if (myFilter.is_searchByTaxNumber()) {
                        param = "TaxNumber";
                        parameters.put(param, "%" + myFilter.get_searchText().toUpperCase() + "%");
                    }
                }

                // filter by customer option
                if(myFilter.get_customer_filter_option() != null && myFilter.get_customer_filter_option() == IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_CARRIERS) {
                    strings.add(" C.Transport = ? ");
                    param = "Transport";
                    parameters.put(param, String.valueOf(1));
                }
                // Both checks compare the same option, so at most one of Transport and Storage is
                // added.
                if(myFilter.get_customer_filter_option() != null && myFilter.get_customer_filter_option() == IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_RECIVER) {
                    strings.add(" C.Storage = ? ");
                    param = "Storage";
                    parameters.put(param, String.valueOf(1));
                }

                // selection is valid only for the filter's firm
                param = "Firm";
                strings.add(" C.Firm = ? ");
                parameters.put(param, String.valueOf(myFilter.get_firm()));

                // special preset for showing only buyers and suppliers
                if (myFilter.get_docType() != null && !myFilter.is_showOnlyDepartments()) {
                    if (myFilter.get_docType().intValue() == 10003 || myFilter.get_docType().intValue() == 10013) {
                        strings.add(" C.Buyer = ? ");
                        param = "Buyer";
                        parameters.put(param, String.valueOf(1));
                    } else if (myFilter.get_docType().intValue() == 10001 || myFilter.get_docType().intValue() == 10011) {
                        strings.add(" C.Supplier = ? ");
                        param = "Supplier";
                        parameters.put(param, String.valueOf(1));
                    } else {
                        strings.add(" (C.Buyer = ? OR C.Supplier = ?)");
                        param = "Buyer";
                        parameters.put(param, String.valueOf(1));
                        param = "Supplier";
                        parameters.put(param, String.valueOf(1));
                    }

                }

                if (myFilter.is_showOnlyDepartments()) {
                    param = "Department";
                    strings.add(" C.Department = ? ");
                    parameters.put(param, String.valueOf(1));
                }
            }

            if (strings.size() > 0) {
                stringQuery = join(strings, " AND ");
                stringQuery = " WHERE " + stringQuery;
            }
            // With no parameters selectionArgs stays null, which rawQuery accepts for a query
            // without placeholders.
            if (parameters.size() > 0)
                selectionArgs = parameters.values().toArray(new String[parameters.values().size()]);


            selection = "SELECT C.Code, C.Firm, C.Type, C.Name_full, C.LinkToUpper, C.Address, C.TaxNumber, C.City, C.Post, C.Country," +
                    " C.LimitAmount, C.CurrentDebt, C.Block, C.CustomField1, C.CustomField2, C.CustomField3, C.CustomField4, C.CustomField5, " +
                    "C.Discount, C.Discount2, C.Discount3, C.Discount4, C.Discount5, C.Note, C.DefaultDeliveryCode c_delivery_code, C.DefaultPaymentMethod c_payment_method, "+
                    "CU.DefaultDeliveryCode cu_delivery_code, CU.DefaultPaymentMethod cu_payment_method, C.Buyer, C.Supplier, C.SalesClerkId, Users.UserName, COALESCE(CU.DueDuration, C.DueDuration) AS DueDuration " +
                    "FROM Customer C " +
                    " LEFT JOIN Customer CU ON C.Firm = CU.Firm AND CU.Code = C.LinkToUpper AND C.Type = CU.Type " +
                    " LEFT JOIN Users ON C.SalesClerkId = Users.Code";

            // LIMIT counts joined rows before duplicates are merged. A customer with several
            // matching Users rows uses several of the 500, so fewer than 500 customers can come
            // back.
            String sortOrder = orderBy + " ASC LIMIT 500 ";
            qry = selection + stringQuery + " ORDER BY C." + sortOrder;
            cursor = db.rawQuery(qry, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    customer = new Customer();
                    // orderBy doubles as the column read into the customer code, so changing the
                    // sort column also changes which value lands in set_code.
                    if (cursor.getColumnIndex(orderBy) > -1) {
                        customer.set_code(cursor.getString(cursor.getColumnIndex(orderBy)));
                    }
                    if (cursor.getColumnIndex("Firm") > -1) {
                        customer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    }
                    if (cursor.getColumnIndex("Type") > -1) {
                        customer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    }
                    if (cursor.getColumnIndex("Name_full") > -1) {
                        customer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    }
                    // A null own value falls back to the parent's value, which may itself be null.
                    if (cursor.getColumnIndex("c_delivery_code") > -1) {
                        if (cursor.getString(cursor.getColumnIndex("c_delivery_code")) != null) {
                            customer.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("c_delivery_code")));
                        }
                        else if (cursor.getColumnIndex("cu_delivery_code") > -1) {
                            customer.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("cu_delivery_code")));
                        }
                    }
                    if (cursor.getColumnIndex("c_payment_method") > -1) {
                        if (cursor.getString(cursor.getColumnIndex("c_payment_method")) != null) {
                            customer.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("c_payment_method")));
                        }
                        else if (cursor.getColumnIndex("cu_payment_method") > -1) {
                            customer.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("cu_payment_method")));
                        }
                    }
                    customer.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
                    customer.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                    customer.set_city(cursor.getString(cursor.getColumnIndex("City")));
                    customer.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                    customer.set_country(cursor.getString(cursor.getColumnIndex("Country")));
                    customer.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                    customer.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));
                    customer.set_limit(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("LimitAmount"))));
                    customer.set_currentDebt(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("CurrentDebt"))));
                    customer.set_blocked(cursor.getInt(cursor.getColumnIndex("Block")) == 1);
                    customer.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
                    customer.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
                    customer.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
                    customer.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
                    customer.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));
                    customer.set_note(cursor.getString(cursor.getColumnIndex("Note")));

                    BigDecimal discount = BigDecimal.ZERO;
                    String discountBasis = "";

                    discountBasis = cursor.getString(cursor.getColumnIndex("Discount"));
                    if (discountBasis == null)
                        discount = BigDecimal.ZERO;
                    else discount = new BigDecimal(discountBasis);
                    customer.set_discount(discount);
                    discountBasis = cursor.getString(cursor.getColumnIndex("Discount2"));
                    if (discountBasis == null)
                        discount = BigDecimal.ZERO;
                    else discount = new BigDecimal(discountBasis);
                    customer.set_discount2(discount);
                    discountBasis = cursor.getString(cursor.getColumnIndex("Discount3"));
                    if (discountBasis == null)
                        discount = BigDecimal.ZERO;
                    else discount = new BigDecimal(discountBasis);
                    customer.set_discount3(discount);
                    discountBasis = cursor.getString(cursor.getColumnIndex("Discount4"));
                    if (discountBasis == null)
                        discount = BigDecimal.ZERO;
                    else discount = new BigDecimal(discountBasis);
                    customer.set_discount4(discount);
                    discountBasis = cursor.getString(cursor.getColumnIndex("Discount5"));
                    if (discountBasis == null)
                        discount = BigDecimal.ZERO;
                    else discount = new BigDecimal(discountBasis);
                    customer.set_discount5(discount);

                    customer.set_buyer(cursor.getInt(cursor.getColumnIndex("Buyer")) == 1);
                    customer.set_supplier(cursor.getInt(cursor.getColumnIndex("Supplier")) == 1);
                    customer.set_salesClerkId(cursor.getString(cursor.getColumnIndex("SalesClerkId")));
                    customer.set_salesClerkName(cursor.getString(cursor.getColumnIndex("UserName")));
                    // With no matching user or an empty name, the clerk id itself is shown as the
                    // name.
                    if(customer.get_salesClerkName() == null || customer.get_salesClerkName().isEmpty())
                        customer.set_salesClerkName(cursor.getString(cursor.getColumnIndex("SalesClerkId")));

                    // adding to list
                    customerList.add(customer);
                } while (cursor.moveToNext());
            }
            return combineSaleClerkNames(customerList);

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getCustomer");
            // return whatever was read before the failure
            return combineSaleClerkNames(customerList);
        }
        finally {
            closeCursor(cursor);
        }
    }

    /**
     * Merges rows that share a customer code into the first such row and joins their clerk names
     * with ", ". For example, rows (K1, "Ana") and (K1, "Bob") become one K1 with "Ana, Bob". The
     * list passed in is changed in place and also returned. Rows are matched by code alone, and a
     * null code is a valid map key.
     */
    public LinkedList<Customer> combineSaleClerkNames(LinkedList<Customer> customerList) {
        try {
            Map<String, String> codeUserNameMap = new HashMap();

            // Combine user names if multiple users exist for the same code
            Iterator<Customer> iterator = customerList.iterator();
            while (iterator.hasNext()) {
                Customer obj = iterator.next();
                String code = obj.get_code();
                String userName = obj.get_salesClerkName();

                if (codeUserNameMap.containsKey(code)) {
                    String combinedUserName = codeUserNameMap.get(code) + ", " + userName;
                    codeUserNameMap.put(code, combinedUserName);

                    // Remove the object to avoid duplicates
                    iterator.remove();
                } else {
                    codeUserNameMap.put(code, userName);
                }
            }

            // Set the combined user name for the remaining objects
            for (Customer obj : customerList) {
                // Customers without a clerk id keep the name set during reading; only those with
                // an id get the merged value.
                if(obj.get_salesClerkId() != null && !obj.get_salesClerkId().isEmpty())
                    obj.set_salesClerkName(codeUserNameMap.get(obj.get_code()));
            }
        } catch (Exception e) {
            // On failure the list is returned as far as it was merged, so some duplicates may
            // remain.
            CommonFunctions.crashlyticsLog(e, "combineSaleClerkNames");
        }

        return customerList;
    }

}
