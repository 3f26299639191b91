package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;


    public boolean useCategoryFilteredAssortment(Customer customer, DocInfo docInfo, Context context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String selectQuery = " SELECT COUNT(UserIdx) FROM UserProductCustomer" +
                        " WHERE Code = ? AND Firm = ? AND Type = ? " +
                        " AND UserIdx = ? ";

                // LinkedHashMap keeps insertion order, so values() yields the arguments in the
                // same order as the ? placeholders. Keys must be put in query order and must be
                // unique, because a repeated key would overwrite an earlier value and shift every
                // later argument.
                LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                hashMap.put("Code", String.valueOf(customer.get_code()));
                hashMap.put("Firm", String.valueOf(customer.get_firm()));
                hashMap.put("Type", String.valueOf(customer.get_type()));
                hashMap.put("UserIdx", String.valueOf(docInfo.get_userIdx()));
                String[] selectArgs = hashMap.values().toArray(new String[hashMap.values().size()]);

                Cursor res = db.rawQuery(selectQuery, selectArgs);
                // COUNT always yields exactly one row, so this loop reads at most once. True means
                // at least one UserProductCustomer row ties this user to this customer.
                while (res.moveToNext()) {
                    if (res.getInt(0) > 0) {
                        res.close();
                        return true;
                    }
                }
                res.close();
            }
        } catch (Exception ex) {
            // Any failure is shown as a toast using the passed context, and the method then falls
            // through to false.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    public List<Product> getOrderProductFromBarcode(String barcode, DocInfo docInfo){

        List<Product> productList = new ArrayList<>();

        try {

            HashMap<String, String> _shortTitles = getShortTitleHashMap(docInfo.get_firm());

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {

                        // Only active (Status 1) barcodes of type 1011 for the document's firm are
                        // matched. The LEFT JOINs keep a barcode row even without a product or
                        // unit type. In that case Pack falls back to 1 and the unit titles to ''.
                        // Several matching override rows give several rows despite DISTINCT.
                        String query =
                        " SELECT DISTINCT " +
                                "Barcode.Code, " +
                                "Barcode.Firm, " +
                                "Barcode.Type, " +
                                "Products.Name_full, " +
                                "COALESCE(Products.Pack, 1) as Pack," +
                                "Products.AddParam1, " +
                                "COALESCE(t1.DocumentIdent, '') as DocumentIdent, " +
                                "COALESCE(t2.DocumentIdent, '') as DocumentIdent2, " +
                                "Products.Unit1, " +
                                "Products.Unit2, " +
                                "Products.Categ1, " +
                                "Products.Categ2, " +
                                "Products.Categ3, " +
                                "Products.Categ4, " +
                                "Products.Categ5, " +
                                "OverridesAddInfo.AddInt1 " +
                        "FROM Barcode " +
                        " LEFT JOIN Products ON Products.Code = Barcode.Code AND Products.Firm = Barcode.Firm AND Products.Type = Barcode.Type "+
                        " LEFT JOIN Types t1 ON t1.Type = Products.Unit1 "+
                        " LEFT JOIN Types t2 ON t2.Type = Products.Unit2 "+
                        " LEFT JOIN Overrides on overrides.BIdd = barcode.BIdd " +
                        " LEFT JOIN OverridesAddInfo on OverridesAddInfo.OverridesIdd = Overrides.OverridesIdd "+
                        "WHERE " +
                                " Barcode.Barcode = ?" +
                                " AND " +
                               " Barcode.Firm = ?" +
                                " AND " +
                                " Barcode.Type = 1011" +
                                " AND " +
                                " Barcode.Status = 1" ;
                Cursor res = db.rawQuery(query, new String[]{barcode, String.valueOf(docInfo.get_firm())});

                if (res.moveToFirst()) {
                    do {
                        Product product = new Product(_shortTitles);

                        product.set_code(res.getString(res.getColumnIndex("Code")));
                        product.set_firm(res.getInt(res.getColumnIndex("Firm")));
                        product.set_type(res.getInt(res.getColumnIndex("Type")));
                        product.set_name_full(res.getString(res.getColumnIndex("Name_full")));
                        product.set_productPack(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("Pack")) == null ? "1" : res.getString(res.getColumnIndex("Pack"))));
                        product.set_unitTitle(res.getString(res.getColumnIndex("DocumentIdent")));
                        // isNull is checked first because getInt returns 0 for NULL, and the unit
                        // type must stay null when it is absent.
                        product.set_unitType(res.isNull(res.getColumnIndex("Unit1"))     ? null : res.getInt(res.getColumnIndex("Unit1")));
                        product.set_packUnitTitle(res.getString(res.getColumnIndex("DocumentIdent2")));
                        product.set_packUnitType(res.isNull(res.getColumnIndex("Unit2"))     ? null : res.getInt(res.getColumnIndex("Unit2")));
                        product.set_addParam1(res.getString(res.getColumnIndex("AddParam1"))  );
                        product.set_categ1 (res.getString(res.getColumnIndex("Categ1")));
                        product.set_categ2(res.getString(res.getColumnIndex("Categ2")));
                        product.set_categ3(res.getString(res.getColumnIndex("Categ3")));
                        product.set_categ4(res.getString(res.getColumnIndex("Categ4")));
                        product.set_categ5(res.getString(res.getColumnIndex("Categ5")));
                        product.set_productIdentifier(barcode);
                        product.set_overridePack(res.isNull(res.getColumnIndex("AddInt1")) ? null : res.getInt(res.getColumnIndex("AddInt1")));
                        product.set_productIdentifier(barcode);

                        productList.add(product);

                    } while (res.moveToNext());
                }
                res.close();
            }
        } catch (Exception ex) {
            // Failures are only logged. Products added before the failure are still returned.
            CommonFunctions.crashlyticsLog(ex, "getOrderProdFromBarcode");
        }
        return productList;
    }


    public List<Product> getProductFromBarcode(String barcode, DocInfo docInfo){
        List<Product> productList = new ArrayList<>();
        Cursor res = null;
        try {


            HashMap<String, String> _shortTitles = getShortTitleHashMap(docInfo.get_firm());



            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {

                LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                hashMap.put("BarCode", barcode);
                hashMap.put("Firm", String.valueOf(docInfo.get_firm()));
                // Types 1011 and 1013 are both accepted here. The later check treats 1013 as a
                // serial number barcode.
                hashMap.put("Type1", String.valueOf(1011));
                hashMap.put("Type2", String.valueOf(1013));
                String[] selectArgs = hashMap.values().toArray(new String[hashMap.values().size()]);

                String selectQuery =
                        " SELECT DISTINCT Products.*" +
                                ", Barcode.Type BarcodeType" +
                                ", COALESCE(t1.DocumentIdent, '') as DocumentIdent" +
                                ", COALESCE(t2.DocumentIdent, '') as DocumentIdent2" +
                                ", OverridesAddInfo.AddInt1 " +

                                " FROM Barcode" +
                                " LEFT JOIN Products ON Products.Code = Barcode.Code AND Products.Firm = Barcode.Firm" +
                                " LEFT JOIN Types t1 ON t1.Type = Products.Unit1 " +
                                " LEFT JOIN Types t2 ON t2.Type = Products.Unit2 " +
                                " LEFT JOIN Overrides on overrides.BIdd = barcode.BIdd " +
                                " LEFT JOIN OverridesAddInfo on OverridesAddInfo.OverridesIdd = Overrides.OverridesIdd " +
                                " WHERE Barcode.Barcode = ? AND  Barcode.Firm = ? " +
                                " AND  (Barcode.Type = ? OR Barcode.Type = ?)";
                res = db.rawQuery(selectQuery, selectArgs);


                while (res.moveToNext()) {

                    // The column-to-setter mapping is built from the cursor's columns by
                    // reflection. The explicit setters below overwrite whatever it assigned for
                    // those fields.
                    HashMap<String, Method> tableToClassHashMap = CommonFunctions.getTableToClassMapping(res, Product.class);
                    Product product = (Product) CommonFunctions.getClassFromCursor(res, Product.class, tableToClassHashMap);

                    // Rows that the reflective mapping cannot turn into a Product are skipped.
                    if (product != null) {
                        product.set_shortTitles(_shortTitles);
                        product.set_name_full(res.getString(res.getColumnIndex("Name_full")));

                        // A missing pack size defaults to 1.
                        if (product.get_productPack() == null) {
                            product.set_productPack(BigDecimal.ONE);
                        }

                        // barcode type 1013 marks a serial number
                        if (!res.isNull(res.getColumnIndex("BarcodeType"))){
                            if(res.getInt(res.getColumnIndex("BarcodeType")) == 1013){
                                product.set_xtraInfo_isSerial(true);
                                product.set_xtraInfo_serial(barcode);
                            }
                        }


                        product.set_unitType(res.isNull(res.getColumnIndex("Unit1"))            ? null  : res.getInt    (res.getColumnIndex("Unit1")));
                        product.set_unitTitle(res.getString(res.getColumnIndex("DocumentIdent"))                                    );
                        product.set_packUnitType(res.isNull(res.getColumnIndex("Unit2"))        ? null  : res.getInt    (res.getColumnIndex("Unit2")));
                        product.set_packUnitTitle(res.getString(res.getColumnIndex("DocumentIdent2"))                               );
                        product.set_fixedAsset(res.getInt(res.getColumnIndex("FixedAsset"))                                );
                        product.set_fixedAssetSerial(res.getString(res.getColumnIndex("FixedAssetSerial"))                        );
                        product.set_adrCategory(res.isNull(res.getColumnIndex("AdrCategory"))      ? null : res.getInt(res.getColumnIndex("AdrCategory"))  );
                        // A null factor defaults to 1.
                        product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : res.getString(res.getColumnIndex("AdrCategoryAmountFactor"))));
                        product.set_customField1(res.isNull(res.getColumnIndex("CustomField1"))  ? null : res.getString(res.getColumnIndex("CustomField1"))    );
                        product.set_customField2(res.isNull(res.getColumnIndex("CustomField2"))  ? null : res.getString(res.getColumnIndex("CustomField2"))    );
                        product.set_customField3(res.isNull(res.getColumnIndex("CustomField3"))  ? null : res.getString(res.getColumnIndex("CustomField3"))    );
                        product.set_customField4(res.isNull(res.getColumnIndex("CustomField4"))  ? null : res.getString(res.getColumnIndex("CustomField4"))    );
                        product.set_customField5(res.isNull(res.getColumnIndex("CustomField5"))  ? null : res.getString(res.getColumnIndex("CustomField5"))    );
                        product.set_customField6(res.isNull(res.getColumnIndex("CustomField6"))  ? null : res.getString(res.getColumnIndex("CustomField6"))    );
                        product.set_customField7(res.isNull(res.getColumnIndex("CustomField7"))  ? null : res.getString(res.getColumnIndex("CustomField7"))    );
                        product.set_customField8(res.isNull(res.getColumnIndex("CustomField8"))  ? null : res.getString(res.getColumnIndex("CustomField8"))    );
                        product.set_customField9(res.isNull(res.getColumnIndex("CustomField9"))  ? null : res.getString(res.getColumnIndex("CustomField9"))    );
                        product.set_customField10(res.isNull(res.getColumnIndex("CustomField10"))? null : res.getString(res.getColumnIndex("CustomField10"))    );
                        product.set_customField11(res.isNull(res.getColumnIndex("CustomField11"))? null : res.getString(res.getColumnIndex("CustomField11"))    );
                        product.set_customField12(res.isNull(res.getColumnIndex("CustomField12"))? null : res.getString(res.getColumnIndex("CustomField12"))    );
                        product.set_customField13(res.isNull(res.getColumnIndex("CustomField13"))? null : res.getString(res.getColumnIndex("CustomField13"))    );
                        product.set_lotDateExpiresWarning(res.getInt(res.getColumnIndex("LotDateExpiresWarning"))                   );
                        product.set_comparisonCode(res.isNull(res.getColumnIndex("ComparisonCode"))? null : res.getString(res.getColumnIndex("ComparisonCode")));
                        product.set_overridePack(res.isNull(res.getColumnIndex("AddInt1"))? null : res.getInt(res.getColumnIndex("AddInt1")));

                        product.set_productIdentifier(barcode);
                        productList.add(product);
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductFromBarcode");
        }finally {
            // The cursor is closed on every path, including after an exception.
            closeCursor(res);
        }


        return productList;
    }

    public List<String> getProductCodeFromBarcode(String barcode, DocInfo docInfo){
        Cursor res = null;
        List<String> productCodeList = new ArrayList<>();
        try {

            // The short title map is only looked up when docInfo is present.
            if(docInfo != null) getShortTitleHashMap(docInfo.get_firm());

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {

                LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                // The barcode is upper-cased and compared with UPPER(Barcode.Barcode), so the
                // match ignores case. A null barcode throws here, is logged, and gives an empty
                // list.
                hashMap.put("BarCode", barcode.toUpperCase());
                // The Firm argument is only added when docInfo is set. This must stay in step with
                // the conditional "Barcode.Firm = ?" in the query, or the arguments no longer line
                // up with the placeholders. With no docInfo, codes from every firm are returned.
                if(docInfo != null) hashMap.put("Firm", String.valueOf(docInfo.get_firm()));
                hashMap.put("Status", String.valueOf(1));
                hashMap.put("Type1", String.valueOf(1011));
                hashMap.put("Type2", String.valueOf(1013));
                String[] selectArgs = hashMap.values().toArray(new String[hashMap.values().size()]);

                String selectQuery =
                        " SELECT DISTINCT Barcode.Code" +
                        " FROM Barcode" +
                        " WHERE UPPER(Barcode.Barcode) = ? AND " + (docInfo != null ?" Barcode.Firm = ? AND ":"") +
                        " Barcode.Status = ? AND " +
                        " (Barcode.Type = ? OR Barcode.Type = ?)";

                res = db.rawQuery(selectQuery, selectArgs);


                while (res.moveToNext()) {

                    productCodeList.add(res.getString(res.getColumnIndex("Code")));
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductCodeFromBarcode");
        } finally {
            closeCursor(res);
        }


        return productCodeList;
    }


    public boolean deleteServicePosition(Position position, Head head, DocInfo docInfo) {
        boolean success = false;

        SQLiteDatabase res = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (res != null) {
            Cursor linkCursor = null;
            // Three deletes, the active stock update and the packing link removal all run inside
            // one transaction. Any exception skips setTransactionSuccessful, so endTransaction
            // rolls everything back and the method returns false.
            res.beginTransaction();

            try {
                linkCursor = res.query("Documents_stock_link",
                        new String[]{"SIdd"},
                        "Head = ? AND Firm = ? AND DocType = ? AND Position = ?",
                        new String[]{String.valueOf(position.get_head()),
                                String.valueOf(position.get_firm()),
                                String.valueOf(position.get_docType()),
                                String.valueOf(position.get_position())},
                        null, null, null, null);
                // If the position has no stock link row, the three deletes are skipped. The active
                // stock update and packing link removal still run and can still commit.
                if (linkCursor.moveToNext()) {
                    // SIdd is read as text and parsed. A non-numeric value throws and rolls back
                    // the transaction.
                    long _sidd = Integer.parseInt(linkCursor.getString(0));
                    if (_sidd == -1)
                        throw new Exception("No Sidd found for position! ");

                    //DELETE Documents_stock_link
                    long affected = res.delete("Documents_stock_link", "SIdd=?", new String[]{String.valueOf(_sidd)});
                    if (affected != 1)
                        throw new Exception(MessageFormat.format("Rows affected for Document_stock_link {0}.\nQuery should affect exactly 1", affected));

                    //DELETE Stock
                    affected = res.delete("Stock", "SIdd=?", new String[]{String.valueOf(_sidd)});
                    if (affected != 1)
                        throw new Exception(MessageFormat.format("Rows affected for Stock {0}.\nQuery should affect exactly 1", affected));

                    //DELETE Position
                    StringBuilder builderWhere = new StringBuilder();
                    LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                    builderWhere.append("Head = ? AND ");
                    hashMap.put("Head", position.get_head());
                    builderWhere.append("Firm = ? AND ");
                    hashMap.put("Firm", String.valueOf(position.get_firm()));
                    builderWhere.append("DocType = ? AND ");
                    hashMap.put("DocType", String.valueOf(position.get_docType()));
                    builderWhere.append("DelNote = ? AND ");
                    hashMap.put("DelNote", position.get_delNote());
                    builderWhere.append("Position = ? ");
                    hashMap.put("Position", String.valueOf(position.get_position()));
                    String[] selectArgs = hashMap.values().toArray(new String[hashMap.values().size()]);

                    affected = res.delete("Position", builderWhere.toString(), selectArgs);
                    if (affected != 1)
                        throw new Exception(MessageFormat.format("Rows affected for Position {0}.\nQuery should affect exactly 1", affected));
                }

                // The open database handle is passed on. Any non-empty returned string is treated
                // as a failure and aborts the transaction.
                String strActiveStockRes = updateActiveStockOnPositionUpdate(position, head, context, res);
                if (strActiveStockRes.length() > 0)
                    throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));

                if (!deletePackingLinks(position, docInfo))
                    throw new Exception("Could not delete packing links for position.");

                //COMMIT
                res.setTransactionSuccessful();
                success = true;
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "deleteServicePosition");
            } finally {
                if (linkCursor != null && !linkCursor.isClosed())
                    linkCursor.close();
                // This runs on every path. Without the successful mark set just above, every
                // change made since beginTransaction is rolled back.
                res.endTransaction();
            }
        }

        return success;
    }


    public BlockadeInfo isCustomerBlocked(Customer customer){
        BlockadeInfo blockadeInfo = new BlockadeInfo();
        blockadeInfo.set_success(false);
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            // Self-join: CS is the customer and CB is the row its LinkToUpper points to. COALESCE
            // turns missing limit, debt and block values into 0. Saldo is limit minus debt; for
            // example, a limit of 1000 and a debt of 250 give 750.
            String selectQuery = " SELECT" +
                    " CS.LimitAmount AS CSLimitExists," +
                    " (COALESCE(CS.LimitAmount, 0) - COALESCE(CS.CurrentDebt, 0)) AS CSSaldo," +

                    " COALESCE(CS.LimitAmount, 0) AS CSLimit, " +
                    " COALESCE(CS.CurrentDebt, 0) AS CSCurrentDebt, " +
                    " COALESCE(CS.Block,0) AS CSGeneralBlock, " +

                    " CB.LimitAmount AS CBLimitExists," +
                    " (COALESCE(CB.LimitAmount, 0) - COALESCE(CB.CurrentDebt, 0)) AS CBSaldo," +
                    " COALESCE(CB.LimitAmount, 0) AS CBLimit, " +
                    " COALESCE(CB.CurrentDebt, 0) AS CBCurrentDebt, " +
                    " COALESCE(CB.Block,0) AS CBGeneralBlock, " +
                    " CS.DueDuration " +
                    " FROM Customer CS LEFT JOIN Customer CB ON CS.LinkToUpper = CB.Code " +
                    " WHERE CS.Code = ? AND CS.Firm = ? AND CS.Type = ? ";

            LinkedHashMap<String, String> whereHashMap = new LinkedHashMap<>();
            whereHashMap.put("Code", customer.get_code());
            whereHashMap.put("Firm", String.valueOf(customer.get_firm()));
            whereHashMap.put("Type", String.valueOf(customer.get_type()));

            String[] whereArgs = whereHashMap.values().toArray(new String[whereHashMap.values().size()]);

            Cursor res = db.rawQuery(selectQuery, whereArgs);
            if (res.moveToFirst()) {
                // CBLimitExists is the raw CB.LimitAmount without COALESCE. It is null when there
                // is no upper customer or it has no limit. Only then, or when the text is exactly
                // "0", are the customer's own block, debt and limit used. Otherwise the upper
                // customer's values apply.
                if(res.getString(res.getColumnIndex("CBLimitExists")) != null && !res.getString(res.getColumnIndex("CBLimitExists")).equals("0")){
                    blockadeInfo.set_generalBlockade(res.getInt(res.getColumnIndex("CBGeneralBlock")) > 0);
                    blockadeInfo.set_debt(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CBCurrentDebt"))));
                    blockadeInfo.set_limit(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CBLimit"))));
                    blockadeInfo.set_saldo(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CSSaldo"))));
                    blockadeInfo.set_dueDuration(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("DueDuration"))));
                } else {
                    blockadeInfo.set_generalBlockade(res.getInt(res.getColumnIndex("CSGeneralBlock")) > 0);
                    blockadeInfo.set_debt(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CSCurrentDebt"))));
                    blockadeInfo.set_limit(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CSLimit"))));
                    blockadeInfo.set_saldo(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("CSSaldo"))));
                    blockadeInfo.set_dueDuration(CommonFunctions.newBigDecimal(res.getString(res.getColumnIndex("DueDuration"))));
                }
                // success is set only when the customer row exists. With no match, the returned
                // object keeps success false and its other fields unset. Exceptions in this method
                // are not caught.
                blockadeInfo.set_success(true);
            }
            res.close();
        }
        return blockadeInfo;
    }



}
