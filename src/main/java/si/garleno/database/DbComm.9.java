package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import si.garleno.domain.Customer;
import si.garleno.domain.DeliveryMethod;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Notes;
import si.garleno.domain.PaymentMethod;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Read-only queries over the local SQLite database that build domain objects. Every method catches
 * its own exceptions and reports them through CommonFunctions.crashlyticsLog.
 */
public class DbComm {
    /**
     * Every query method passes this to DatabaseHelper.getInstance; nothing in this class assigns
     * it.
     */
    Context context;

    /**
     * Lists non-deleted customers of the filter's firm for the stock view, optionally filtered by
     * search text across the columns the filter enables. Results are ordered by code, with at most
     * 500 rows.
     */
    public LinkedList<Customer> getCustomerForViewStock(MyFilter filter)
    {
        Cursor cursor = null;
        LinkedList<Customer> CustomerList = new LinkedList<Customer>();
        try
        {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                return CustomerList;
            }

            // Every argument is bound as a String, including the numeric ones such as Status and
            // Firm.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            String[] sqlParams = null;
            List<String> filterList = new ArrayList<String>();
            String filterWhere = "";

            // Fixed conditions: status below 9 and the Warehouse flag equal to 1.
            filterList.add(" C.Status < ? ");
            parameters.put("Status", String.valueOf(9));

            filterList.add(" C.Warehouse = ? ");
            parameters.put("Warehouse", String.valueOf(1));

            filterList.add(" C.Firm = ? ");
            parameters.put("Firm", String.valueOf(filter.get_firm()));

            // search filter
            if (filter!= null && filter.get_searchText() != null  && !filter.get_searchText().isEmpty() ) {
                filterList.add(" (UPPER(C.Code) like ? OR UPPER(C.Name_full) like ? " +
                        (filter.is_searchByAddress() ? " OR UPPER(C.Address) like ? " : "") +
                        (filter.is_searchByCity() ? " OR UPPER(C.City) like ? " : "") +
                        (filter.is_searchByTaxNumber() ? " OR UPPER(C.TaxNumber) like ? " : "") +
                        " ) ");

                // The search text is upper-cased here and the columns with UPPER in SQL, so
                // matching ignores case. For example, "ab" becomes "%AB%" and matches "xAbc".
                parameters.put("Code", "%" + filter.get_searchText().toUpperCase() + "%");
                parameters.put("Name_full", "%" + filter.get_searchText().toUpperCase() + "%");
                if (filter.is_searchByAddress()) {
                    parameters.put("Address", "%" + filter.get_searchText().toUpperCase() + "%");
                }
                if (filter.is_searchByCity()) {
                    parameters.put("City", "%" + filter.get_searchText().toUpperCase() + "%");
                }
                if (filter.is_searchByTaxNumber()) {
                    parameters.put("TaxNumber", "%" + filter.get_searchText().toUpperCase() + "%");
                }
            }

            // set the filter
            if (!filterList.isEmpty()) {
                filterWhere = join(filterList, " AND ");
                filterWhere = " WHERE " + filterWhere;
            }

            // The self join gives DueDuration from the parent customer (LinkToUpper, same Firm and
            // Type) when one exists, and the customer's own value otherwise. LIMIT 500 caps the
            // list, so a broad search can silently omit rows past the 500th code.
            String sql = "SELECT C.Code" +
                    ", C.Firm" +
                    ", C.Type" +
                    ", C.Name_full" +
                    ", C.LinkToUpper" +
                    ", C.Address" +
                    ", C.TaxNumber" +
                    ", C.City" +
                    ", C.Post" +
                    ", C.Country" +
                    ", C.DefaultDeliveryCode" +
                    ", C.DefaultPaymentMethod" +
                    ", C.Buyer" +
                    ", C.Supplier" +
                    ", COALESCE(CU.DueDuration, C.DueDuration) AS DueDuration" +
                    " FROM Customer C " +
                    " LEFT JOIN Customer CU ON C.Firm = CU.Firm AND CU.Code = C.LinkToUpper AND C.Type = CU.Type " +
                    filterWhere +
                    " ORDER BY C." + "Code" +
                    " ASC LIMIT 500 ";

            if (parameters.size() > 0) {
                // LinkedHashMap keeps insertion order, so these values line up with the ?
                // placeholders in the order they were put. Status, Warehouse and Firm come first,
                // then Code, Name_full, Address, City and TaxNumber, which is the order of the
                // LIKE clauses. Each key must be unique: a repeated key overwrites its value, and
                // one placeholder would be left without an argument.
                sqlParams = parameters.values().toArray(new String[parameters.values().size()]);
            }
            cursor = db.rawQuery(sql, sqlParams);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Customer cust = new Customer();

                    if (cursor.getColumnIndex("Code") > -1) {
                        cust.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    }
                    if (cursor.getColumnIndex("Firm") > -1) {
                        cust.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    }
                    if (cursor.getColumnIndex("Type") > -1) {
                        cust.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    }
                    if (cursor.getColumnIndex("Name_full") > -1) {
                        cust.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    }
                    if (cursor.getColumnIndex("DefaultDeliveryCode") > -1) {
                        cust.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("DefaultDeliveryCode")));
                    }
                    if (cursor.getColumnIndex("DefaultPaymentMethod") > -1) {
                        cust.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("DefaultPaymentMethod")));
                    }

                    // These reads have no column check. A missing column fails inside the try, and
                    // the rows added so far are returned.
                    cust.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
                    cust.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                    cust.set_city(cursor.getString(cursor.getColumnIndex("City")));
                    cust.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                    cust.set_country(cursor.getString(cursor.getColumnIndex("Country")));
                    cust.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                    cust.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));

                    cust.set_blocked(cursor.getInt(cursor.getColumnIndex("Buyer")) == 1);
                    cust.set_blocked(cursor.getInt(cursor.getColumnIndex("Supplier")) == 1);

                    // Adding
                    CustomerList.add(cust);
                } while (cursor.moveToNext());
            }
            // The caller gets the same list shape on success, on a missing database and on an
            // exception. A short list does not show whether the query failed.
            return CustomerList;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getCustomerForViewStock");
            return CustomerList;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Loads one customer by firm and code, optionally narrowed to a type, including custom fields
     * and five discount levels.
     */
    public Customer getCustomer(String code, int firm, Integer customerType) {
        Customer customer = null;
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                return null;
            }

            String sql = "SELECT C.Code, C.Firm, C.Type, C.Name_full, C.LinkToUpper, C.Address, C.TaxNumber, C.City" +
                    ", C.Post, C.Country, C.Warehouse, C.DefaultPaymentMethod, C.DefaultDeliveryCode, C.DueDuration" +
                    ", C.CustomField1, C.CustomField2, C.CustomField3, C.CustomField4, C.CustomField5" +
                    ", C.Discount, C.Discount2, C.Discount3, C.Discount4, C.Discount5" +
                    " FROM Customer C " +
                    " WHERE Firm = ? AND Code = ? ";

            parameters.clear();
            parameters.put("Firm", String.valueOf(firm));
            // String.valueOf turns a null code into the text "null", which is then matched
            // literally.
            parameters.put("Code",  String.valueOf(code));

            // Without a type, any row with this Firm and Code can match. Only the first row the
            // cursor returns is used.
            if (customerType != null) {
                sql += " AND Type = ? ";
                parameters.put("Type",  String.valueOf(customerType));
            }

            String[] sqlParams = parameters.values().toArray(new String[parameters.values().size()]);
            cursor = db.rawQuery(sql, sqlParams);

            // Returns null when nothing matches. It also returns null when the database is missing
            // or any read fails.
            if (!cursor.moveToFirst()) {
                return null;
            }

            customer = new Customer();
            if (cursor.getColumnIndex("Code") > -1) {
                customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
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
            if (cursor.getColumnIndex("DefaultDeliveryCode") > -1) {
                customer.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("DefaultDeliveryCode")));
            }
            if (cursor.getColumnIndex("DefaultPaymentMethod") > -1) {
                customer.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("DefaultPaymentMethod")));
            }
            customer.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
            customer.set_address(cursor.getString(cursor.getColumnIndex("Address")));
            customer.set_city(cursor.getString(cursor.getColumnIndex("City")));
            customer.set_post(cursor.getString(cursor.getColumnIndex("Post")));
            customer.set_country(cursor.getString(cursor.getColumnIndex("Country")));
            customer.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
            customer.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));
            customer.set_warehouse(cursor.getInt(cursor.getColumnIndex("Warehouse")));

            customer.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
            customer.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
            customer.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
            customer.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
            customer.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));

            String tempNumber;
            tempNumber = cursor.getString(cursor.getColumnIndex("Discount"));
            // Discounts are read as text and parsed into BigDecimal. NULL becomes zero, and
            // "12.50" becomes 12.50 with scale 2. Text that is not a number throws, and the whole
            // method returns null.
            customer.set_discount(tempNumber== null ? BigDecimal.ZERO : new BigDecimal(tempNumber));
            tempNumber = cursor.getString(cursor.getColumnIndex("Discount2"));
            customer.set_discount2(tempNumber== null ? BigDecimal.ZERO : new BigDecimal(tempNumber));
            tempNumber = cursor.getString(cursor.getColumnIndex("Discount3"));
            customer.set_discount3(tempNumber== null ? BigDecimal.ZERO : new BigDecimal(tempNumber));
            tempNumber = cursor.getString(cursor.getColumnIndex("Discount4"));
            customer.set_discount4(tempNumber== null ? BigDecimal.ZERO : new BigDecimal(tempNumber));
            tempNumber = cursor.getString(cursor.getColumnIndex("Discount5"));
            customer.set_discount5(tempNumber== null ? BigDecimal.ZERO : new BigDecimal(tempNumber));

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getCustomer");
            return null;
        } finally {
            closeCursor(cursor);
        }

        return customer;
    }

    public ArrayList<DeliveryMethod> getDeliveryMethods(DocInfo docInfo) {
        Cursor cursor = null;
        ArrayList<DeliveryMethod> retDeliveryMethods = new ArrayList<DeliveryMethod>();
        try {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            // Throwing sends the missing-database case through the same log-and-return path as a
            // query error, which yields an empty list.
            if (db == null) {
                throw new Exception("Error in getDeliveryMethods - db object is null");
            }
            String selectQuery = " SELECT * FROM DeliveryMethod" +
                    " WHERE  Firm = ? ";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

            parameters.put("Firm", String.valueOf(docInfo.get_firm()));

            String[] sqlParams = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(selectQuery, sqlParams);
            while (cursor.moveToNext()) {
                DeliveryMethod currMethod = new DeliveryMethod();

                if (cursor.getColumnIndex("Code") > -1) {
                    currMethod.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                }
                if (cursor.getColumnIndex("Name") > -1) {
                    currMethod.set_deliveryName(cursor.getString(cursor.getColumnIndex("Name")));
                }

                retDeliveryMethods.add(currMethod);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDeliveryMethods");
            return retDeliveryMethods;
        } finally {
            closeCursor(cursor);
        }
        return retDeliveryMethods;
    }

    /**
     * Unlike the other readers here, this returns null on any failure, so callers must check for
     * null before iterating.
     */
    public ArrayList<PaymentMethod> getPaymentMethodsForDocument(DocInfo docInfo) {
        Cursor cursor = null;
        try {
            ArrayList<PaymentMethod> retPaymentMethods;
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                throw new Exception("Error in getPaymentMethodsForDocument - db object is null");
            }

            retPaymentMethods = new ArrayList<PaymentMethod>();

            String selectQuery = " SELECT * FROM Types " +
                                 " WHERE  GroupIdx = ? AND  Status = ? ";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

            parameters.put("GroupIdx", "17");
            parameters.put("Status", "1");

            String[] sqlParams = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(selectQuery, sqlParams);
            while (cursor.moveToNext()) {
                PaymentMethod currMethod = new PaymentMethod();

                currMethod.set_methodIdx(cursor.getInt(cursor.getColumnIndex("Type")));
                if (cursor.getColumnIndex("DocumentIdent") > -1 && cursor.getColumnIndex("DocumentTitle") > -1){
                    // When both columns exist the name is "ident - title", for example "A1 -
                    // Cash". A NULL value in either column appears as the text "null".
                    currMethod.set_methodName(cursor.getString(cursor.getColumnIndex("DocumentIdent")) +
                                              " - " +
                                              cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                } else if ( cursor.getColumnIndex("DocumentTitle") > -1){
                    currMethod.set_methodName(cursor.getString(cursor.getColumnIndex("DocumentTitle")));
                } else if ( cursor.getColumnIndex("DocumentIdent") > -1){
                    currMethod.set_methodName(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                }
                retPaymentMethods.add(currMethod);
            }
            return retPaymentMethods;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPaymentMethodsForDocument");
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Notes flagged for documents when document is true, otherwise notes flagged for positions.
     * Returns an empty list on failure.
     */
    public ArrayList<Notes> getNotes(boolean document) {
        Cursor cursor = null;
        ArrayList<Notes> retNotes = new ArrayList<>();
        try {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                throw new Exception("Error in getPaymentMethodsForDocument - db object is null");
            }
            String selectQuery;
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            if (document) {
                selectQuery = " SELECT * FROM Notes" +
                        " WHERE Document = ?";
                parameters.put("Document", "1");
            } else {
                selectQuery = " SELECT * FROM Notes" +
                        " WHERE Position = ? ";
                parameters.put("Position", "1");
            }

            String[] sqlParams = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(selectQuery, sqlParams);
            while (cursor.moveToNext()) {
                Notes currNote = new Notes();

                currNote.set_id(cursor.getInt(cursor.getColumnIndex("Id")));
                currNote.set_note(cursor.getString(cursor.getColumnIndex("Note")));
                currNote.set_document(cursor.getInt(cursor.getColumnIndex("Document")) == 1);
                currNote.set_position(cursor.getInt(cursor.getColumnIndex("Position")) == 1);

                retNotes.add(currNote);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPaymentMethodsForDocument");
            return retNotes;
        } finally {
            closeCursor(cursor);
        }
        return retNotes;
    }

    /**
     * Warehouses are Customer rows flagged Warehouse = 1. Codes '-1' and '0' are excluded, as are
     * blocked rows, and a NULL Block counts as not blocked.
     */
    public List<Warehouse> getWarehouse(MyFilter filter)
    {
        List<Warehouse> CustomerList = new ArrayList<Warehouse>();
        List<String> filterList = new ArrayList<String>();
        List<String> filterArgs = new ArrayList<String>();
        String filterWhere = "";

        try {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                return CustomerList;
            }

            filterList.add("Warehouse = 1 AND Code != '-1' AND Code != '0' ");
            filterList.add(" COALESCE(Block, 0) != 1 ");

            // search filter
            if (filter != null) {
                if (filter.get_searchText() != null && !filter.get_searchText().isEmpty()) {
                    // filterArgs must follow the placeholder order. This clause has two ?
                    // placeholders, so the same pattern is added twice.
                    filterList.add(" (UPPER(Customer.Code) like ? OR UPPER(Customer.Name_full) like ?) ");
                    filterArgs.add("%" + filter.get_searchText().toUpperCase() + "%");
                    filterArgs.add("%" + filter.get_searchText().toUpperCase() + "%");
                }
                filterList.add(" Customer.Firm = " + filter.get_firm() + " ");
            }

            // set the filter
            if (!filterList.isEmpty()) {
                filterWhere = join(filterList, " AND ");
                filterWhere = " WHERE " + filterWhere;
            }

            final String sql = "SELECT Code, Firm, Type, Name_full" +
                    " FROM Customer"  +
                    filterWhere +
                    " ORDER BY Code ASC";

            Cursor cursor = db.rawQuery(sql, filterArgs.toArray(new String[filterArgs.size()]));

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Warehouse cust = new Warehouse();

                    if (cursor.getColumnIndex("Code") > -1)
                        cust.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    if (cursor.getColumnIndex("Firm") > -1)
                        cust.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    if (cursor.getColumnIndex("Type") > -1)
                        cust.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    if (cursor.getColumnIndex("Name_full") > -1)
                        cust.set_nameFull(cursor.getString(cursor.getColumnIndex("Name_full")));

                    // Adding
                    CustomerList.add(cust);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getWarehouse");
            // On error, rows already read are discarded and an empty list is returned.
            return new ArrayList<Warehouse>();
        }
        return CustomerList;
    }

    /**
     * Finds the warehouse to preselect for the stock view: first from the user's Settings for this
     * document, then from the document type's DocSettings. Returns null if neither yields a row.
     */
    public Customer getDefaultWarehouseForStockView(DocInfo docInfo) {
        Customer customer = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db;

            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                return null;
            }

            String customerQuery = "";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

            // Code is taken from Settings, not from Customer. With the LEFT JOIN it is filled even
            // when no Customer row matches, and Firm, Type and Name_full are then read from NULL
            // columns.
            customerQuery = "SELECT s.Code, c.Firm, c.Type, c.Name_full" +
                            " FROM Settings s" +
                            " LEFT JOIN Customer c ON  s.Firm = c.Firm AND  s.Code = c.Code" +
                            " WHERE s.Sett_Type = ? AND s.ErpDocIdd = ? AND s.Firm = ? AND s.UserIdx = ? ";
            parameters.put("Sett_Type", String.valueOf(10118));
            parameters.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
            parameters.put("Firm", String.valueOf(docInfo.get_firm()));
            parameters.put("UserIdx", String.valueOf(docInfo.get_userIdx()));

            String[] sqlParams = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(customerQuery, sqlParams);

            if (cursor.moveToFirst()) {
                customer = new Customer();

                if (cursor.getColumnIndex("Code") > -1) {
                    customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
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
            }

            // if settings does not contains find the settings in doc settings
            if (customer == null) {
                parameters.clear();
                // The WHERE conditions on d columns drop every customer without a matching
                // DocSettings row. In effect this behaves like an inner join.
                customerQuery = "SELECT c.Code, c.Firm, c.Type, c.Name_full" +
                        " FROM Customer c" +
                        " LEFT JOIN DocSettings d ON c.Code = d.CValue AND c.Firm = d.Firm" +
                        " WHERE d.Type = ? AND d.DT2_Idd = ? AND d.Firm = ? ";
                parameters.put("Type", String.valueOf(15149));
                parameters.put("DT2_Idd", String.valueOf(docInfo.get_dt2Idd()));
                parameters.put("Firm", String.valueOf(docInfo.get_firm()));

                sqlParams = parameters.values().toArray(new String[parameters.values().size()]);

                // Close the settings cursor before reusing the variable. The finally block only
                // closes whatever cursor the variable holds last.
                cursor.close();
                cursor = db.rawQuery(customerQuery, sqlParams);

                if (cursor.moveToFirst()) {
                    customer = new Customer();

                    if (cursor.getColumnIndex("Code") > -1)
                        customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    if (cursor.getColumnIndex("Firm") > -1)
                        customer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    if (cursor.getColumnIndex("Type") > -1)
                        customer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    if (cursor.getColumnIndex("Name_full") > -1)
                        customer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                }
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDefaultWarehouseForStockView");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return customer;
    }
}
