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
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Reads domain lists from the local SQLite database through the DatabaseHelper singleton. The
 * context field must be set before any method is called. Every method catches all exceptions and
 * logs them with CommonFunctions.crashlyticsLog, so errors never reach the caller.
 */
public class DbComm {

    Context context;

    /**
     * Returns the default warehouses for the user, firm and ERP document in docInfo. Settings rows
     * are matched against Customer on Code, Firm and Type, and only the two Sett_Type values
     * chosen below are kept. The optional search text narrows the result by code or full name. On
     * any exception an empty list is returned, never null.
     */
    public List<Warehouse> getDefaultWarehouses(IFC.WAREHOUSE_TYPE param_warehouse_type, DocInfo docInfo, MyFilter myFilter) {
        SQLiteDatabase database = null;
        String SQL = "";
        Cursor cursor = null;

        List<Warehouse> defWarehouseList = new ArrayList<>();

        try {
            database = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (database != null) {
                // A LinkedHashMap keeps insertion order, and its values are bound to the
                // placeholders by position. Entries must be put in the same order as the ? marks
                // in SQL. Keys only need to be unique, which is why the firm is stored twice, as
                // Firm and Firm2.
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                SQL = "SELECT Customer.Code, Customer.Firm, Customer.Type, Customer.Name_full, Settings.Sett_Type " +
                      "FROM Settings " +
                      "JOIN Customer on Customer.Code = Settings.Code AND Customer.Firm = Settings.Firm AND Customer.Type = Settings.Type " +
                      "WHERE  UserIdx = ? AND Customer.Firm = ? AND Settings.Firm = ? AND Settings.ErpDocIdd = ? AND Settings.Sett_Type IN (?, ?) AND Settings.Code IS NOT NULL";

                parameters.put("UserIdx"    , String.valueOf(docInfo.get_userIdx()));
                parameters.put("Firm"       , String.valueOf(docInfo.get_firm()));
                parameters.put("Firm2"      , String.valueOf(docInfo.get_firm()));
                parameters.put("ErpDocIdd"  , String.valueOf(docInfo.get_erpDocIdd()));

                // With no warehouse type, the first value of each of the two typed branches is
                // used, so both kinds of default are returned together.
                if (param_warehouse_type == null) {
                    parameters.put("Sett_Type", String.valueOf(10118));
                    parameters.put("Sett_Type2", String.valueOf(10121));

                } else if (param_warehouse_type == IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE) {
                    parameters.put("Sett_Type", String.valueOf(10118));
                    parameters.put("Sett_Type2", String.valueOf(10119));

                } else if (param_warehouse_type == IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION) {
                    parameters.put("Sett_Type", String.valueOf(10121));
                    parameters.put("Sett_Type2", String.valueOf(10122));

                }

                if (myFilter != null && myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                    SQL += " AND (UPPER(Customer.Code) like ? OR UPPER(Customer.Name_full) like ?) ";
                    // The format "%%%s%%" yields a contains-pattern, for example "ab" becomes
                    // "%AB%". Any % or _ typed by the user also acts as a LIKE wildcard.
                    parameters.put("Code1", String.format("%%%s%%", myFilter.get_searchText().toUpperCase()));
                    parameters.put("Code2", String.format("%%%s%%", myFilter.get_searchText().toUpperCase()));
                }


                String[] params = parameters.values().toArray(new String[parameters.values().size()]);
                cursor = database.rawQuery(SQL, params);

                // moveToFirst is false on an empty result, and the empty list is then returned.
                if (cursor.moveToFirst()) {
                    do {
                        Warehouse warehouse = new Warehouse();

                        if (cursor.getColumnIndex("Code") > -1)
                            warehouse.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        if (cursor.getColumnIndex("Firm") > -1)
                            warehouse.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        if (cursor.getColumnIndex("Type") > -1)
                            warehouse.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                        if (cursor.getColumnIndex("Name_full") > -1)
                            warehouse.set_nameFull(cursor.getString(cursor.getColumnIndex("Name_full")));
                        if (cursor.getColumnIndex("Sett_Type") > -1){
                            if (cursor.getString(cursor.getColumnIndex("Sett_Type")) == parameters.get("Sett_Type")){
                                warehouse.set_default(true);
                            } else {
                                warehouse.set_default(true);
                            }
                        }
                        defWarehouseList.add(warehouse);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"getDefaultWarehouses");
            return new ArrayList<>();
        } finally {
            // The finally block runs before either return, so the cursor is closed on success and
            // after the catch alike.
            closeCursor(cursor);
        }

        return defWarehouseList;
    }

    /**
     * Returns the customers linked to the route param_routeCode, in SIC_Idd order. The query is
     * only built when the route code is non-empty. On an exception, the customers read before the
     * failure are still returned.
     */
    public LinkedList<Customer> getCustomerByRoute(MyFilter myFilter, String param_routeCode, DocInfo docInfo) {
        SQLiteDatabase database = null;
        String SQL = "";
        Cursor cursor = null;

        LinkedList<Customer> customerList = new LinkedList<>();

        List<String> conditionsList = new ArrayList<>();
        // bind arguments for the placeholders in conditionsList, in the same order
        List<String> searchArgs = new ArrayList<>();
        String s_conditions = "";

        try {
            database = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (database != null) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                if (myFilter != null) {
                    if (myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                        String searchPattern = "%" + myFilter.get_searchText().toUpperCase() + "%";
                        // The opening parenthesis stays open until the optional address, city and
                        // tax-number terms are appended. This keeps every OR inside one group, so
                        // the group is joined to the other conditions with AND.
                        String serachTextCondition = " (UPPER(C.Code) like ? OR UPPER(C.Name_full) like ? ";
                        searchArgs.add(searchPattern);
                        searchArgs.add(searchPattern);

                        if (myFilter.is_searchByAddress()) {
                            serachTextCondition += " OR UPPER(C.Address) like ? ";
                            searchArgs.add(searchPattern);
                        }
                        if (myFilter.is_searchByCity()) {
                            serachTextCondition += " OR UPPER(C.City) like ? ";
                            searchArgs.add(searchPattern);
                        }
                        if (myFilter.is_searchByTaxNumber()) {
                            serachTextCondition += " OR UPPER(C.TaxNumber) like ? ";
                            searchArgs.add(searchPattern);
                        }

                        serachTextCondition += " ) ";
                        conditionsList.add(serachTextCondition);
                    }

                    if (myFilter.get_customer_filter_option() != null && myFilter.get_customer_filter_option() == IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_CARRIERS) {
                        conditionsList.add(" C.Transport = 1 ");
                    }

                    if (myFilter.get_customer_filter_option() != null && myFilter.get_customer_filter_option() == IFC.CUSTOMER_FILTER_OPTION.ESOTRON_WASTE_RECIVER) {
                        conditionsList.add(" C.Storage = 1 ");
                    }

                    // filter customers by the Buyer/Supplier flag depending on the document type
                        if (myFilter.get_docType() != null) {
                            // Types 10003 and 10013 keep only buyers and 10001 and 10011 keep only
                            // suppliers. Any other document type keeps customers with either flag.
                            if (myFilter.get_docType().intValue() == 10003 || myFilter.get_docType().intValue() == 10013) {
                                conditionsList.add(" C.Buyer = 1 ");
                            } else if (myFilter.get_docType().intValue() == 10001 || myFilter.get_docType().intValue() == 10011) {
                                conditionsList.add(" C.Supplier = 1 ");
                            } else {
                                conditionsList.add(" (C.Buyer = 1 OR C.Supplier = 1) ");
                            }
                        }


                    if (myFilter.is_searchByAddress()) {
                        String serachTextCondition = " UPPER(C.Address) like ?";
                        searchArgs.add("%" + myFilter.get_searchText().toUpperCase() + "%");
                        conditionsList.add(serachTextCondition);
                    }

                    if (myFilter.is_searchByCity()) {
                        String serachTextCondition = " UPPER(C.City) like ?";
                        searchArgs.add("%" + myFilter.get_searchText().toUpperCase() + "%");
                        conditionsList.add(serachTextCondition);
                    }

                    if (myFilter.is_searchByTaxNumber()) {
                        String serachTextCondition = " UPPER(C.TaxNumber) like ?";
                        searchArgs.add("%" + myFilter.get_searchText().toUpperCase() + "%");
                        conditionsList.add(serachTextCondition);
                    }
                }


                if (myFilter != null && myFilter.is_showOnlyWarehouses()) {
                    conditionsList.add(" C.Warehouse = 1 ");
                }

                // These conditions follow the fixed WHERE clause of the route query, so they start
                // with AND.
                if (conditionsList.size() > 0) {
                    s_conditions += " AND " + join(conditionsList, " AND ");
                }


                if ((param_routeCode != null) && (!param_routeCode.isEmpty())) {
                    SQL  = " SELECT DISTINCT C.Code, C.Firm, C.Type, C.Name_full, C.LinkToUpper, C.Address, C.TaxNumber, C.City, C.Post, C.Country, C.LimitAmount, C.CurrentDebt, C.Block, C.CustomField1, C.CustomField2, C.CustomField3, C.CustomField4, C.CustomField5, ";
                    SQL += "C.Discount, C.Discount2, C.Discount3, C.Discount4, C.Discount5, ";
                    SQL += "C.Note, ";
                    SQL += "C.DefaultDeliveryCode c_delivery_code, C.DefaultPaymentMethod c_payment_method, ";
                    SQL += "CU.DefaultDeliveryCode cu_delivery_code, CU.DefaultPaymentMethod cu_payment_method, ";

                    // The parent customer's DueDuration wins over the customer's own. This is the
                    // reverse of the delivery code and payment method below, where the customer's
                    // own value wins.
                    SQL += "COALESCE(CU.DueDuration, C.DueDuration) AS DueDuration, ";
                    SQL += "H.Code AS HeadCode ";
                    SQL += " FROM Subject S ";
                    // First placeholder: bound to RouteCode, the first value put into parameters.
                    SQL += "JOIN Subject_Interconnections SI ON SI.Curr_Code = S.Code AND SI.Curr_Firm = S.Firm AND SI.Curr_Type = S.Type AND SI.Code = ? ";
                    // This is a LEFT JOIN, so a route subject without a Customer row gives a null
                    // Code. Such rows are skipped when reading.
                    SQL += "LEFT JOIN Customer C ON S.Firm = C.Firm AND S.Code = C.Code AND S.Type = C.Type ";

                    // Dodano zaradi upoštevanja podatkov o stranki iz nadrejene stranke
                    SQL += " LEFT JOIN Customer CU ON S.Firm = CU.Firm AND CU.Code = C.LinkToUpper AND S.Type = CU.Type";

                    SQL += " LEFT JOIN Subject_Object_Interconnections SOI ON SOI.Sub_Code = S.Code AND SOI.Sub_Firm = S.Firm AND SOI.SUB_Type = S.Type ";
                    SQL += "AND (SOI.Add_Code is NULL OR SOI.Add_Code = ?) ";
                    SQL += "AND SOI.Obj_Type = 16003 AND SOI.Obj_Firm = S.Firm ";
                    // Only heads with Status below 6 and the given DocType join. A non-null
                    // HeadCode then marks the customer as visited.
                    SQL += " LEFT JOIN Head H ON H.Firm = C.Firm AND H.Code = C.Code AND H.Type = C.Type AND H.Status < 6 AND H.DocType = ? ";
                    SQL += " WHERE  S.Firm = ? AND S.Type = ? AND S.Status < ? " + s_conditions;
                    SQL += " ORDER BY SIC_Idd ASC";

                    // The put order must match the placeholders: route code, SOI.Add_Code,
                    // H.DocType, S.Firm, S.Type, S.Status, then the search arguments in the order
                    // their conditions were added.
                    parameters.put("RouteCode"                , param_routeCode);
                    parameters.put("ERPExportDocumentIdent"   , "ZMOR");
                    parameters.put("DocType"                  , String.valueOf(docInfo.get_docType()));
                    parameters.put("Firm"                     , String.valueOf(docInfo.get_firm()));
                    parameters.put("Type"                     , String.valueOf(1001));                      // Subject type
                    parameters.put("Status"                   , String.valueOf(10));                        // Subject status
                    for (int i = 0; i < searchArgs.size(); i++) {
                        parameters.put("Search" + i, searchArgs.get(i));
                    }
                }


                String[] params = parameters.values().toArray(new String[parameters.values().size()]);
                cursor = database.rawQuery(SQL, params);

                if (!SQL.equals("")) {
                    if (cursor.moveToFirst()) {
                        do {
                            Customer customer = new Customer();
                            // Rows whose customer did not join are skipped, so only rows with a
                            // customer code become list entries.
                            if (!cursor.isNull(cursor.getColumnIndex("Code"))) {

                                customer.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                                if (cursor.getColumnIndex("Firm") > -1)
                                    customer.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                                if (cursor.getColumnIndex("Type") > -1)
                                    customer.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                                if (cursor.getColumnIndex("Name_full") > -1)
                                    customer.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));

                                // Ce obstaja default delivery code stranke, ga uporabim
                                if (cursor.getColumnIndex("c_delivery_code") > -1){
                                    if (cursor.getString(cursor.getColumnIndex("c_delivery_code")) != null){
                                        customer.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("c_delivery_code")));
                                    } else {
                                        // Če default delivery code stranke ne obstaja vzamem default delivery code nadrejene stranke
                                        if (cursor.getColumnIndex("cu_delivery_code") > -1)
                                            customer.set_defaultDeliveryCode(cursor.getString(cursor.getColumnIndex("cu_delivery_code")));
                                    }
                                }

                                // Ce obstaja default payment method stranke, ga uporabim
                                if (cursor.getColumnIndex("c_payment_method") > -1) {
                                    if (cursor.getString(cursor.getColumnIndex("c_payment_method")) != null) {
                                        customer.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("c_payment_method")));
                                    } else {
                                        // Če default delivery payment method stranke ne obstaja vzamem default payment method nadrejene stranke
                                        if (cursor.getColumnIndex("cu_payment_method") > -1)
                                            customer.set_defaultPaymentMethod(cursor.getString(cursor.getColumnIndex("cu_payment_method")));
                                    }
                                }

                                customer.set_linkToUpper(cursor.getString(cursor.getColumnIndex("LinkToUpper")));
                                customer.set_address(cursor.getString(cursor.getColumnIndex("Address")));
                                customer.set_city(cursor.getString(cursor.getColumnIndex("City")));
                                customer.set_post(cursor.getString(cursor.getColumnIndex("Post")));
                                customer.set_country(cursor.getString(cursor.getColumnIndex("Country")));

                                customer.set_taxNumber(cursor.getString(cursor.getColumnIndex("TaxNumber")));
                                // A null HeadCode, meaning no open head of this type, makes equals
                                // return false.
                                customer.set_visited(customer.get_code().equals(cursor.getString(cursor.getColumnIndex("HeadCode"))));

                                // The Android cursor returns 0 for a NULL integer, so a customer
                                // without DueDuration on either level gets 0.
                                customer.set_dueDuration(cursor.getInt(cursor.getColumnIndex("DueDuration")));

                                customer.set_limit(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("LimitAmount"))));
                                customer.set_currentDebt(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("CurrentDebt"))));
                                // Only the value 1 counts as blocked; any other value, including
                                // NULL read as 0, does not.
                                customer.set_blocked(cursor.getInt(cursor.getColumnIndex("Block")) == 1);

                                customer.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
                                customer.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
                                customer.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
                                customer.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
                                customer.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));

                                customer.set_note(cursor.getString(cursor.getColumnIndex("Note")));

                                // A NULL discount becomes zero. Text that is not a number makes
                                // new BigDecimal throw, which ends the read and returns the
                                // customers collected so far.
                                String s_disc = cursor.getString(cursor.getColumnIndex("Discount"));
                                customer.set_discount(s_disc == null ? BigDecimal.ZERO : new BigDecimal(s_disc));

                                s_disc = cursor.getString(cursor.getColumnIndex("Discount2"));
                                customer.set_discount2(s_disc == null ? BigDecimal.ZERO : new BigDecimal(s_disc));

                                s_disc = cursor.getString(cursor.getColumnIndex("Discount3"));
                                customer.set_discount3(s_disc == null ? BigDecimal.ZERO : new BigDecimal(s_disc));

                                s_disc = cursor.getString(cursor.getColumnIndex("Discount4"));
                                customer.set_discount4(s_disc == null ? BigDecimal.ZERO : new BigDecimal(s_disc));

                                s_disc = cursor.getString(cursor.getColumnIndex("Discount5"));
                                customer.set_discount5(s_disc == null ? BigDecimal.ZERO : new BigDecimal(s_disc));

                                customerList.add(customer);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"getCustomerByRoute");
        } finally {
            closeCursor(cursor);
        }

        return customerList;
    }


    /**
     * Returns all products ordered by code, optionally filtered by the search text on code or full
     * name. On an exception it returns null rather than an empty list, so callers must check for
     * null.
     */
    public List<Product> getProduct(MyFilter myFilter) {
        SQLiteDatabase database = null;
        String SQL = "";
        Cursor cursor = null;

        List<Product> productList = new ArrayList<>();

        List<String> conditionsList = new ArrayList<>();
        // bind arguments for the placeholders in conditionsList, in the same order
        List<String> searchArgs = new ArrayList<>();
        String s_conditions = "";

        try {
            database = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (database != null) {

                if (myFilter != null) {
                    if (myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                        String searchPattern = "%" + myFilter.get_searchText().toUpperCase() + "%";
                        String serachTextCondition = " (UPPER(Products.Code) like ? OR UPPER(Products.Name_full) like ?) ";
                        searchArgs.add(searchPattern);
                        searchArgs.add(searchPattern);
                        conditionsList.add(serachTextCondition);
                    }
                }

                // The product query has no WHERE clause of its own, so the joined conditions start
                // with WHERE.
                if (conditionsList.size() > 0) {
                    s_conditions = join(conditionsList, " AND ");
                    s_conditions = " WHERE " + s_conditions;
                }


                SQL  = "SELECT Code, Firm, Type, Price1, Tax, AddParam4, Name_full, Pack FROM Products";
                SQL += s_conditions;
                SQL += " ORDER BY Code ASC";


                // Null is passed when there are no arguments, because the query then has no
                // placeholders.
                cursor = database.rawQuery(SQL, searchArgs.isEmpty() ? null : searchArgs.toArray(new String[searchArgs.size()]));

                if (cursor.moveToFirst()) {
                    do {

                        Product product = new Product();

                        if (cursor.getColumnIndex("Code") > -1)
                            product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        if (cursor.getColumnIndex("Firm") > -1)
                            product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        if (cursor.getColumnIndex("Type") > -1)
                            product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                        if (cursor.getColumnIndex("Name_full") > -1)
                            product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));

                        // A NULL Price1 or Tax is read as "0". A NULL Pack is read as "1", so a
                        // product without a pack size counts as a single unit.
                        if (cursor.getColumnIndex("Price1") > -1)
                            product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))==null?"0":cursor.getString(cursor.getColumnIndex("Price1"))));
                        if (cursor.getColumnIndex("AddParam4") > -1)
                            product.set_addParam4(cursor.getString(cursor.getColumnIndex("AddParam4")));
                        if (cursor.getColumnIndex("Tax") > -1)
                            product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax"))==null?"0":cursor.getString(cursor.getColumnIndex("Tax"))));
                        if (cursor.getColumnIndex("Pack") > -1)
                            product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack"))==null?"1":cursor.getString(cursor.getColumnIndex("Pack"))));

                        productList.add(product);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"getProduct");
            return null;
        } finally {
            closeCursor(cursor);
        }

        return productList;
    }

}
