package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.PrintTemplates;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;




    /**
     * Adds totalAmount to CurrentDebt of the customer's own row. The addition happens inside
     * SQLite, so no prior read is needed. If no row matches Code, Firm and Type, nothing changes
     * and no error is reported. Errors are returned in the DbReturnObject instead of being thrown.
     */
    public DbReturnObject updateCreditInfoOffline(Customer customer, BigDecimal totalAmount) {
        DbReturnObject dbReturnObject = new DbReturnObject();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();

        if(sqLiteDatabase != null) {
            try {
                String whereClause = "Code = ? AND Firm = ? AND Type = ?";

                // Increase the stored debt by the receipt value
                sqLiteDatabase.execSQL("UPDATE Customer SET CurrentDebt = CurrentDebt + ? WHERE " + whereClause,
                        new Object[]{totalAmount, String.valueOf(customer.get_code()),
                        String.valueOf(customer.get_firm()), String.valueOf(customer.get_type())});

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateCreditInfoOffline");
                dbReturnObject.set_isError(true);
                dbReturnObject.set_errorText(e.getMessage());
            }
        } else {
            dbReturnObject.set_isError(true);
            dbReturnObject.set_errorText("Database object is null");
        }
        return dbReturnObject;
    }



    /**
     * Adds the receipt amount to the debt of the customer's payer
     *
     * @param customer current covered customer
     * @param totalAmount The total amount of the receipt (order)
     * @return DbReturnObject instance
     */
    public DbReturnObject updateCreditInfoOffline_v2(Customer customer, BigDecimal totalAmount) {
        // Nothing is written and no error is flagged when isCustomerBlocked returns null.
        // Exceptions are logged and reported through the return object, never thrown.
        DbReturnObject dbReturnObject = new DbReturnObject();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();

        if(sqLiteDatabase != null) {
            try {

                // Get the credit info for the customer
                BlockadeInfo blockadeInfo = isCustomerBlocked(customer);

                // Calculate the new debt
                if(blockadeInfo != null) {

                    // Get the customer that pays the debt
                    Customer customerBilling = getPayerForCustomer(customer);

                    // Add the receipt amount to the debt
                    BigDecimal newDebt = blockadeInfo.get_debt().add(totalAmount);

                    // The new debt is the debt reported for the given customer plus the amount. It
                    // is written to the payer's row, which is the same row when
                    // getPayerForCustomer falls back to the given customer.
                    ContentValues cv = new ContentValues();
                    // Stored as the BigDecimal's string form, e.g. 120.50 + 30 gives "150.50".
                    cv.put("CurrentDebt", String.valueOf(newDebt));

                    String whereClause = "Code = ? AND Firm = ? AND Type = ?";

                    sqLiteDatabase.update("Customer", cv, whereClause, new String[]{String.valueOf(customerBilling.get_code()),
                            String.valueOf(customerBilling.get_firm()), String.valueOf(customerBilling.get_type())});
                }

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateCreditInfoOffline");
                dbReturnObject.set_isError(true);
                dbReturnObject.set_errorText(e.getMessage());
            }
        } else {
            dbReturnObject.set_isError(true);
            dbReturnObject.set_errorText("Database object is null");
        }
        return dbReturnObject;
    }


    /**
     * Get the payer the customer that should be filled in the receipt when printing
     *
     * @param customer The current selected customer
     * @return Customer object if one found, otherwise the given customer
     */
    public Customer getPayerForCustomer(Customer customer){
        Customer customer1 = null;

        // The lookup runs only for a non-empty upper link that differs from the customer's own
        // code. An empty link or a self link means the customer pays for itself.
        if(customer != null && customer.get_linkToUpper() != null && !customer.get_linkToUpper().isEmpty() && !customer.get_linkToUpper().equals(customer.get_code())) {

            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();

            if(sqLiteDatabase != null){
                String[] queryArgs = new String[3];

                queryArgs[0] = String.valueOf(customer.get_linkToUpper());
                queryArgs[1] = String.valueOf(customer.get_firm());
                queryArgs[2] = String.valueOf(customer.get_type());

                Cursor cursor = sqLiteDatabase.query("Customer",
                        new String[]{"Name_full", "Address", "City", "Post","Country", "TaxNumber", "DueDuration",
                                "CustomField1", "CustomField2", "CustomField3", "CustomField4", "CustomField5", "CurrentDebt", "LimitAmount", "Block"},
                        " Code = ? AND Firm = ? AND Type = ? ", queryArgs,
                        null, null,null, null);

                if(cursor.moveToFirst()){
                    customer1 = new Customer();
                    // the firm and type stay the same, just change the code
                    customer1.set_firm(customer.get_firm());
                    // Code is not among the selected columns, so the payer's code is taken from
                    // the link that was searched for.
                    customer1.set_code(customer.get_linkToUpper());
                    customer1.set_type(customer.get_type());

                    // get basic info
                    customer1.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));

                    // get address information
                    customer1.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                    customer1.set_city(cursor.getString(cursor.getColumnIndex("City")));
                    customer1.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                    customer1.set_country(cursor.getString(cursor.getColumnIndex("Country")));

                    // get credit information
                    customer1.set_limit(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("LimitAmount"))));
                    customer1.set_currentDebt(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("CurrentDebt"))));
                    // Only a stored 1 counts as blocked; any other value means not blocked.
                    customer1.set_blocked(cursor.getInt(cursor.getColumnIndex("Block")) == 1);

                    // get additional info
                    customer1.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                    customer1.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));
                    customer1.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
                    customer1.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
                    customer1.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
                    customer1.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
                    customer1.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));
                }
                cursor.close();
            }
        }


        // May return null only when the given customer was null.
        return customer1 != null ? customer1 : customer;
    }



    /**
     * Get the payer the customer that should be filled in the receipt when printing
     *
     * @param customer The current selected customer
     * @return Customer object if one found, otherwise null
     */
    public Customer getPayerForCustomer_v2(Customer customer){
        Customer customer1 = null;

        // SQLite instance
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The customer must not be null; it is dereferenced below. An empty upper link is not
        // treated as missing, so it searches for Code = '' and then returns null.
        if(sqLiteDatabase != null){
            // db columns that we need
            String[] columns = {"Code", "Name_full", "Address", "City", "Post","Country", "TaxNumber", "DueDuration",
                    "CustomField1", "CustomField2", "CustomField3", "CustomField4", "CustomField5", "CurrentDebt", "LimitAmount", "Block"};

            // list of arguments in the constraint WHERE
            String[] queryArgs = new String[3];

            // Set the payer's code. If no higher customer present, use the current customer
            queryArgs[0] = String.valueOf(customer.get_linkToUpper() == null ? customer.get_code() : customer.get_linkToUpper());

            // set the firm and type
            queryArgs[1] = String.valueOf(customer.get_firm());
            queryArgs[2] = String.valueOf(customer.get_type());

            // query the database and get the first row we find
            Cursor cursor = sqLiteDatabase.query("Customer", columns, " Code = ? AND Firm = ? AND Type = ? ", queryArgs, null, null,null, null);

            if(cursor.moveToFirst()){
                customer1 = new Customer();
                // the firm and type stay the same, just change the code
                customer1.set_firm(customer.get_firm());
                // Unlike getPayerForCustomer, the code is read from the matched row. Null is
                // returned when no row matches.
                customer1.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                customer1.set_type(customer.get_type());

                // get basic info
                customer1.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));

                // get address information
                customer1.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                customer1.set_city(cursor.getString(cursor.getColumnIndex("City")));
                customer1.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                customer1.set_country(cursor.getString(cursor.getColumnIndex("Country")));

                // get credit information
                customer1.set_limit(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("LimitAmount"))));
                customer1.set_currentDebt(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("CurrentDebt"))));
                customer1.set_blocked(cursor.getInt(cursor.getColumnIndex("Block")) == 1);

                // get additional info
                customer1.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                customer1.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));
                customer1.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
                customer1.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
                customer1.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
                customer1.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
                customer1.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));
            }

            // close the cursor
            cursor.close();
        }

        return customer1;
    }


    /**
     * Returns the routes (code and description) defined for the user
     *
     *
     * @return LinkedHashMap instance with all routes, empty if no data found
     */
    public LinkedHashMap<String, String> getRoutesForUser(int userIdx) {
        LinkedHashMap<String, String> routes = new LinkedHashMap<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();

        if(sqLiteDatabase != null) {
            String sqlQuery = " SELECT S.Code AS Seznam, TL.Description AS Opis FROM Settings S " +
                    " LEFT JOIN TimeLine TL ON TL.TL_Idd = S.TL_Idd " +
                    " WHERE UserIdx = ? AND S.Type = ?";
            LinkedHashMap<String, String> whereArgs = new LinkedHashMap<>();

            whereArgs.put("UserIdx", String.valueOf(userIdx));
            whereArgs.put("Type", String.valueOf(16002));

            // Argument order follows insertion into the LinkedHashMap and must match the "?" order
            // in the query.
            String[] rawSelectionArgs = whereArgs.values().toArray(new String[whereArgs.values().size()]);
            Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, rawSelectionArgs);
            // Check if the cursor has any rows
            if (cursor.moveToFirst()) {
                do {
                    // A repeated route code keeps its first position but takes the later
                    // description. The description is null when no TimeLine row joins.
                    routes.put(cursor.getString(cursor.getColumnIndex("Seznam")),
                            cursor.getString(cursor.getColumnIndex("Opis")));
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        return routes;
    }


    public List<PrintTemplates> getPrintTemplates(DocInfo docInfo, Head head){
        List<String> argsForWhere = new ArrayList<>();
        List<PrintTemplates> printTemplates = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase;

        // hashmap that links the print template with the cvalue
        LinkedHashMap<PrintTemplates, String> linkPrintTemplateAndCvalue = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            sqLiteDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (sqLiteDatabase != null) {
                boolean cvalueConditionAdded = false;
                String printViewType = null;

                // try to get the customers print view type and print template key
                String printTemplateKey = "";
                if(head != null && head.get_customer() != null && head.get_customer().get_code() != null) {
                    // The receiver's own key wins, then the payer's key, else an empty string. If
                    // the receiver row is missing, the key stays empty.
                    String query = "SELECT COALESCE(receiver.PrintTemplateKey, COALESCE(payer.PrintTemplateKey, '')) FROM Customer receiver" +
                            " LEFT JOIN  Customer payer ON receiver.LinkToUpper = payer.Code AND receiver.Firm = payer.Firm AND receiver.Type = payer.Type" +
                            " WHERE receiver.Code = ? AND receiver.Firm = ? AND receiver.Type = ?";
                    String[] queryArgs = {head.get_customer().get_code(), String.valueOf(head.get_customer().get_firm()), String.valueOf(head.get_customer().get_type())};

                    cursor = sqLiteDatabase.rawQuery(query, queryArgs);
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        printTemplateKey = cursor.getString(0);
                    }
                }

                if(head != null && head.get_customer() != null) {
                    // getPayerForCustomer returns the given customer when there is no usable upper
                    // link or no payer row. In that case the sort setting is read from the
                    // receiver's own row.
                    Customer payer = getPayerForCustomer(head.get_customer());
                    if(payer == null) {
                        payer = head.get_customer();
                    }

                    String query = " SELECT sapSortPricesDelNote FROM Customer WHERE Code = ? AND Firm = ? AND Type = ? ";
                    String[] queryArgs = { payer.get_code(), String.valueOf(payer.get_firm()), String.valueOf(payer.get_type()) };

                    cursor = sqLiteDatabase.rawQuery(query, queryArgs);
                    if(cursor.moveToFirst() && !cursor.isNull(0)) {
                        printViewType = cursor.getString(0);
                    }
                }
                // Initialize the query to get Settings and Print templates
                String query = " SELECT PT.*, HEX(PT.Content) AS ContentString, S.UserIdx, S.CValue FROM Settings S " +
                        " JOIN PrintTemplates PT ON S.PrintTemplateIdd = PT.TemplateIdd AND S.Firm = PT.Firm ";

                // a hash map with all the arguments (used in the where with ?)
                LinkedHashMap<String, String> whereArgs = new LinkedHashMap<>();

                // Where clause must meet the following conditions: Sett_type, Firm, Type
                argsForWhere.add("S.Sett_Type = ?");
                // Each condition added to argsForWhere is paired with its argument here, in the
                // same order.
                whereArgs.put("Sett_Type", String.valueOf(18003));
                argsForWhere.add("PT.Firm = ?");
                whereArgs.put("Firm", String.valueOf(docInfo.get_firm()));
                argsForWhere.add("S.Type = ?");
                whereArgs.put("Type", String.valueOf(docInfo.get_docType()));
                argsForWhere.add("(S.UserIdx = ? OR S.UserIdx IS NULL)");
                whereArgs.put("UserIdx", String.valueOf(docInfo.get_userIdx()));
                argsForWhere.add("(S.ErpDocIdd = ? OR S.ErpDocIdd IS NULL)");
                whereArgs.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));


                // Without a print view type, no CValue condition is added, so templates with any
                // CValue still match. The later CValue filtering then works on whatever comes
                // back.
                if(printViewType != null && !printViewType.trim().isEmpty()) {
                    argsForWhere.add("(S.CValue = ? OR S.CValue IS NULL)");
                    whereArgs.put("CValue", printViewType);
                }

                // An empty key selects only templates that have no key. A templates with a key is
                // never returned for a customer without one.
                if(printTemplateKey.isEmpty()) {
                    argsForWhere.add("PT.PrintTemplateKey IS NULL");
                } else {
                    argsForWhere.add("PT.PrintTemplateKey = ?");
                    whereArgs.put("PrintTemplateKey", printTemplateKey);
                }

                // order by TemplateIdd
                String orderBy = " ORDER BY TemplateIdd ASC ";

                // concat the WHERE if it exists
                if(argsForWhere.size() > 0){
                    // Five conditions are always added before this point, so the WHERE and ORDER
                    // BY are always appended. Rows arrive in ascending TemplateIdd order, and the
                    // LinkedHashMap keeps that order.
                    query += " WHERE " + join(argsForWhere, " AND ") + orderBy;
                }

                // The arguments are bound by position, so the insertion order of whereArgs must
                // match the order of the "?" marks in argsForWhere. The "IS NULL" key condition
                // adds no argument, which keeps the count equal.
                cursor = sqLiteDatabase.rawQuery(query, whereArgs.values().toArray(new String[whereArgs.values().size()]));

                // priority is given to print templates defined just for the user
                boolean priorityUsers = false;

                // Iterate over all rows
                while(cursor.moveToNext()) {
                    // Use reflection to map the columns to the class
                    HashMap<String, Method> columnMappings  = CommonFunctions.getTableToClassMapping(cursor, PrintTemplates.class);

                    // Extract row values
                    PrintTemplates printTemplate = (PrintTemplates) CommonFunctions.getClassFromCursor(cursor, PrintTemplates.class, columnMappings);
                    if(printTemplate != null) {
                        printTemplate.set_content(cursor.isNull(cursor.getColumnIndex("Content")) ? null : cursor.getBlob(cursor.getColumnIndex("Content")));
                        // ContentString is the SQLite HEX of Content, e.g. the bytes 0x0A 0xFF
                        // give "0AFF".
                        printTemplate.set_contentString(cursor.isNull(cursor.getColumnIndex("ContentString")) ? null : cursor.getString(cursor.getColumnIndex("ContentString")));

                        //add the template to the array list
                        if(printTemplate.get_contentString()!= null) {
                            String cvalue = cursor.isNull(cursor.getColumnIndex("CValue"))  ? null : cursor.getString(cursor.getColumnIndex("CValue"));

                            // Rows tied to a user outrank shared rows. The first user row throws
                            // away every shared row gathered so far and resets the CValue flag.
                            // From then on, shared rows are skipped, so the result holds either
                            // only user rows or only shared rows, never a mix.
                            if(!cursor.isNull(cursor.getColumnIndex("UserIdx"))) {
                                if(!priorityUsers) {
                                    priorityUsers = true;
                                    linkPrintTemplateAndCvalue.clear();
                                    cvalueConditionAdded = false;

                                }
                                linkPrintTemplateAndCvalue.put(printTemplate, cvalue);
                                if(cvalue!= null) {
                                    cvalueConditionAdded = true;
                                }
                            } else if(!priorityUsers) {
                                linkPrintTemplateAndCvalue.put(printTemplate, cvalue);
                                if(cvalue!= null) {
                                    cvalueConditionAdded = true;
                                }
                            }

                        }
                    }
                }


                // add only those prints with the cvalue received
                if(cvalueConditionAdded) {
                    // Once any kept template has a CValue, templates without one are dropped. For
                    // example, kept entries {A: null, B: "X"} yield only B. When none has a
                    // CValue, every kept template is returned in row order.
                    for (Map.Entry<PrintTemplates, String> templates : linkPrintTemplateAndCvalue.entrySet()) {
                        if(templates.getValue() != null) {
                            printTemplates.add(templates.getKey());
                        }
                    }
                } else {
                    // Add all the templates
                    printTemplates.addAll(linkPrintTemplateAndCvalue.keySet());
                }
            } else {
                // This goes to the catch below, so any failure is logged and the method returns an
                // empty list. The list is filled only after all rows are read.
                throw new Exception("db is null");
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPrintTemplates");
        } finally {
            closeCursor(cursor);
        }

        return printTemplates;
    }
}
