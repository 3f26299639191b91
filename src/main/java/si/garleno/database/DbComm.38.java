package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Data-access helper that builds SQLite queries through DatabaseHelper, using the context field to
 * reach the database.
 */
public class DbComm {

    Context context;

    /**
     * Loads the active products of the document's firm for the card view, narrowed by the optional
     * filter. On any exception it logs and returns an empty list, so callers cannot tell a failure
     * from a query with no matches. A null docInfo also ends in the catch block.
     */
    public List<Product> getProductsForCardView(DocInfo docInfo, MyFilter filter) {
        Cursor cursor = null;
        List<Product> productList = new ArrayList<>();
        // Insertion order here is the bind order for rawQuery. Each value must be put in the same
        // order its "?" appears in the final SQL, and every key must be unique: reusing a key
        // replaces the value in its old position and drops one argument.
        LinkedHashMap<String, String> whereArgsMap = new LinkedHashMap<>();
        String limitKey = "";
        List<String> whereParams = new ArrayList<>();
        String where = "";
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) throw new Exception("db object is null");

            // value is written inline: the join arguments below are bound before the WHERE arguments
            if (getDocSetting(15142, docInfo).getIValue() == 1) {
                whereParams.add(" P.FixedAsset = 1 ");
            }

            if (whereParams.size() > 0) {
                where = join(whereParams, " AND ");
                where = " WHERE " + where;
            }

            String sql = " SELECT P.*, PP.Guid, T.DocumentIdent, T2.DocumentIdent as DocumentIdent2,  " +
                    " P.BookkeepingType, Barcode.barcode FROM Products P " +
                    " LEFT JOIN ProductPhoto PP ON PP.code = P.Code AND PP.Type = P.Type AND PP.Firm = P.Firm AND PP.IsDefault = 1 " +
                    " LEFT JOIN Types T ON T.Type = P.Unit1 LEFT JOIN Types T2 ON T2.Type = P.Unit2";

            // These two placeholders sit in the FROM part, before any WHERE placeholder, so their
            // arguments are put into the map first.
            String barcodTableJoin = " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";
            sql += barcodTableJoin;
            whereArgsMap.put("BcType", String.valueOf(10115));
            whereArgsMap.put("BcStatus", String.valueOf(1));

            if(filter != null){
                // asortiman
                if(filter.get_assortment() != null && !filter.get_assortment().get_code().isEmpty()){
                    // The WHERE conditions on oi added below drop every product without a matching
                    // link, so despite the LEFT JOIN this behaves like an inner join.
                    sql += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";
                    whereArgsMap.put("AssortmentCode", filter.get_assortment().get_code());
                    whereArgsMap.put("AssortmentFirm", String.valueOf(filter.get_assortment().get_firm()));
                    whereArgsMap.put("AssortmentType", String.valueOf(filter.get_assortment().get_type()));
                    whereParams.add(" oi.Code = ? ");
                    whereParams.add(" oi.Firm = ? ");
                    whereParams.add(" oi.Type = ? ");
                }

                // kategorije
                if(filter.get_categFilter() != null){
                    if(filter.get_categFilter().get_categ1() != null && !filter.get_categFilter().get_categ1().isEmpty()) {
                        whereParams.add(" p.Categ1 = ? ");
                        whereArgsMap.put("Categ1", filter.get_categFilter().get_categ1());
                    }
                    if(filter.get_categFilter().get_categ2() != null && !filter.get_categFilter().get_categ2().isEmpty()) {
                        whereParams.add(" p.Categ2 = ? ");
                        whereArgsMap.put("Categ2", filter.get_categFilter().get_categ2());
                    }
                    if(filter.get_categFilter().get_categ3() != null && !filter.get_categFilter().get_categ3().isEmpty()) {
                        whereParams.add(" p.Categ4 = ? ");
                        whereArgsMap.put("Categ3", filter.get_categFilter().get_categ3());
                    }
                    if(filter.get_categFilter().get_categ4() != null && !filter.get_categFilter().get_categ4().isEmpty()) {
                        whereParams.add(" p.Categ5 = ? ");
                        whereArgsMap.put("Categ4", filter.get_categFilter().get_categ4());
                    }
                }

                if(filter.get_searchText() != null  && !filter.get_searchText().isEmpty()){
                    // The text is wrapped for a substring match, e.g. "Ab" becomes "%ab%".
                    String searchPattern = "%" + filter.get_searchText().toLowerCase() + "%";
                    whereParams.add(" (p.code like ? or p.name_full like ? or barcode.barcode like ? or p.fixedassetserial like ?) ");
                    // The same pattern is stored under four distinct keys because each of the four
                    // placeholders needs its own argument; a shared key would leave only one.
                    whereArgsMap.put("SearchCode", searchPattern);
                    whereArgsMap.put("SearchName", searchPattern);
                    whereArgsMap.put("SearchBarcode", searchPattern);
                    whereArgsMap.put("SearchSerial", searchPattern);
                }

                if(filter.is_fixedAssetsOnly() == true){
                    whereParams.add(" p.FixedAsset = ? ");
                    whereArgsMap.put("FixedAsset", String.valueOf(1));
                }

                // OFFSET is only appended after a LIMIT, so an offset without a limit is ignored.
                if(filter.get_limitResult() != null){
                    limitKey = " LIMIT " + filter.get_limitResult();

                    if(filter.get_offsetResult() != null){
                        limitKey += " OFFSET " + filter.get_offsetResult();
                    }
                }

            }

            // This clause is always added last, so its arguments must also be put last. Because of
            // it whereParams is never empty when the WHERE clause is built.
            whereParams.add(" P.Firm = ? " + " AND P.Status = ?");

            whereArgsMap.put("Firm", String.valueOf(docInfo.get_firm()));
            whereArgsMap.put("Status",  String.valueOf(1));

            if (whereParams.size() > 0) {
                where = join(whereParams, " AND ");
                where = " WHERE " + where;

            }

            sql += where + limitKey;

            // The array length must equal the number of "?" in sql, or rawQuery fails and the
            // catch block returns an empty list.
            String[] whereArgs = whereArgsMap.values().toArray(new String[whereArgsMap.values().size()]);

            cursor = db.rawQuery(sql, whereArgs);

            // moveToFirst is false for an empty result, which leaves productList empty.
            if (cursor.moveToFirst()) {
                do {

                    Product item = new Product();
                    item.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    item.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    item.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    item.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    item.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                    // isNull is checked first because getInt gives 0 for a NULL column, which
                    // would hide a missing unit.
                    item.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                    item.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                    item.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                    item.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));
                    // A NULL pack defaults to 1 and a NULL tax to 0, so newBigDecimal always gets
                    // a numeric string.
                    item.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    item.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));

                    item.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                    item.set_price2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price2"))));
                    item.set_price3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price3"))));
                    item.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                    item.set_discount((CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Discount")))));
                    item.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    item.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    item.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                    item.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
                    item.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));

                    item.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));

                    item.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));

                    item.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    item.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));

                    item.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                    // A NULL factor defaults to 1 rather than 0, unlike the prices.
                    item.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));

                    item.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                    item.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                    item.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                    item.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                    item.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                    item.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                    item.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                    item.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
                    item.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                    item.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                    item.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                    item.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                    item.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));

                    item.set_photoGUID(cursor.isNull(cursor.getColumnIndex("Guid")) ? null : cursor.getString(cursor.getColumnIndex("Guid")));

                    productList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getProductsForCardView");
            return new ArrayList<>();
        } finally {
            // Runs on both the success path and the error path, including when rawQuery threw and
            // cursor is still null.
            closeCursor(cursor);
        }
        return productList;
    }
}
