package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Builds and runs SQLite queries over the local product tables.
 */
public class DbComm 
{
	/**
	 * Used to reach the shared DatabaseHelper instance.
	 */
	Context context;

	/**
	 * Returns active products of the document's firm, with optional stock, basket, category,
	 * assortment, search and service-device filters. myFilter must not be null, and
	 * get_serviceDeviceCode() must not return null, because both are dereferenced without checks.
	 * Any failure returns an empty list.
	 */
	public List<Product> getProductsForCardView_v4(DocInfo docInfo, Head head, MyFilter myFilter) {
        List<Product> retList = new ArrayList<>();
        Cursor cursor = null;

        // Values are bound by position in insertion order, so each put must come in the same order
        // as its ? in the final SQL. Keys must stay unique: putting an existing key again replaces
        // the value but keeps its first position.
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
        List<String> conditionsList = new ArrayList<String>();
        List<String> parametersList = new ArrayList<String>();

        String whereSql = "";
        String havingSql = "";
        String orderBySql = "";
        String limitSql = "";
        String groupBySql = "";

        Warehouse warehouse = getOrder().getWarehouseForOrderLookup(docInfo);

        boolean stockForCurrentWarehouse;
        // A current-warehouse stock column is wanted only when the looked-up warehouse has a code.
        if (warehouse != null && warehouse.get_code() != null) {
            stockForCurrentWarehouse = true;
        } else {
            stockForCurrentWarehouse = false;
        }

        boolean stockForMultipleWarehouse;
        if (head.get_sourceWarehouseCode() != null) {
            stockForMultipleWarehouse = true;
        } else {
            stockForMultipleWarehouse = false;
        }

        boolean stockForIssueAndReceiveWarehouse;
        // Setting 15190 equal to 1 turns on the separate issue-warehouse and receive-warehouse
        // stock columns.
        if (getDocSetting(15190, docInfo).getIValue() == 1) {
            stockForIssueAndReceiveWarehouse = true;
        } else {
            stockForIssueAndReceiveWarehouse = false;
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db == null) {
                throw new Exception("db object is null");
            }

            String selectedWarehouseCode;

            // get warehouse
            if (stockForCurrentWarehouse) {
                selectedWarehouseCode = docInfo.get_warehouseForViewStock().get_code();
            } else if (docInfo.get_docType() == 10001 || docInfo.get_docType() == 10011) {
                selectedWarehouseCode = head.get_destinationWarehouseCode();
            } else {
                selectedWarehouseCode = head.get_sourceWarehouseCode();
            }

            // When setting 15142 equals 1, only fixed-asset products are listed.
            boolean isFixedLinkedActivated = getDocSetting(15142, docInfo).getIValue() == 1;
            if (isFixedLinkedActivated) {
                conditionsList.add(" P.FixedAsset = ? ");
                parameters.put("FixedAsset", String.valueOf(1));
            }

            if (conditionsList.size() > 0) {
                String whereClause = join(conditionsList, " AND ");
                whereSql = " WHERE " + whereClause;
            }

            String stock_columns = " ";
            if (stockForCurrentWarehouse || stockForMultipleWarehouse) {
                // This is a correlated subquery that sums one product's stock at one location.
                // When no Stock row matches, SUM yields NULL, which is why StockAmount is read
                // with a "0" fallback.
                stock_columns = " (SELECT SUM(ObjectAmount1) FROM Stock WHERE status = ? AND ObjectType = P.Type AND ObjectFirm = P.Firm AND loccode = ? AND ObjectCode = p.code) AS StockAmount, ";
            }

            String stock_columns_issue_and_warehouse = " ";

            // select stock for multiple warehouse
            if (stockForIssueAndReceiveWarehouse) {
                // issue warehouse
                if (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("") && !head.get_sourceWarehouseCode().equals(selectedWarehouseCode)) {
                    // This column is added only when the issue warehouse is set and differs from
                    // the selected one. Otherwise it would repeat StockAmount for the same
                    // location.
                    stock_columns_issue_and_warehouse = " (SELECT SUM(ObjectAmount1) FROM Stock WHERE status = ? AND ObjectType = P.Type AND ObjectFirm = P.Firm AND loccode = ? AND ObjectCode =  p.code) as StockIssueWarehouseAmount, ";
                }
            }

            StringBuilder sql1 = new StringBuilder();
            sql1.append(" SELECT ");
            if (myFilter.is_showOnlyPositiveAmounts()) {
                // A product can join several Stock rows. DISTINCT collapses rows that come out
                // identical.
                sql1.append(" DISTINCT ");
            }

            sql1.append(stock_columns);
            sql1.append(stock_columns_issue_and_warehouse);

            String stock_columns_receive_warehouse = " ";

            if (stockForIssueAndReceiveWarehouse) {
                // receive warehouse
                if (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals("") && ((selectedWarehouseCode != null && !selectedWarehouseCode.equals(head.get_destinationWarehouseCode())) || (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(head.get_destinationWarehouseCode())))) {
                    // This column is added only when the receive warehouse is set and differs from
                    // the selected or source warehouse.
                    stock_columns_receive_warehouse = " (SELECT SUM(ObjectAmount1) FROM Stock WHERE status = ? AND ObjectType = P.Type AND ObjectFirm = P.Firm AND loccode = ? AND ObjectCode = p.code) as StockReceiveWarehouseAmount, ";
                }
            }

            sql1.append(stock_columns_receive_warehouse);

            // This column list and the GROUP BY list below must name the same columns. If a column
            // is added to one and not the other, the grouped query returns an arbitrary row's
            // value for it.
            sql1.append(" P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3,  P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType,  P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor,  P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7,  P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13,  PP.Guid, T.DocumentIdent, T2.DocumentIdent as DocumentIdent2,  P.BookkeepingType, Barcode.barcode, P.LotDateExpiresWarning, P.ComparisonCode ");

            String serviceColumns = "";
            if (!myFilter.get_serviceDeviceCode().isEmpty()) {
                serviceColumns = ", sdc.DeviceCode, sdc.CompItemID, sdc.SerialNumber, sdc.Counter ";
            }
            sql1.append(serviceColumns);

            String sqlPos = "";
            if (myFilter != null && myFilter.is_basketOnly()) {
                sqlPos = ", SUM(Pos.Amount1) as PosAmount ";
            }

            sql1.append(sqlPos);
            // LEFT JOINs keep products that have no default photo or unit types. Those columns
            // then read as NULL.
            sql1.append(" FROM Products P " + "  LEFT JOIN ProductPhoto PP ON PP.code = P.Code AND PP.Type = P.Type AND PP.Firm = P.Firm AND PP.IsDefault = 1 " + " LEFT JOIN Types T ON T.Type = P.Unit1 LEFT JOIN Types T2 ON T2.Type = P.Unit2");

            String sqlStock = sql1.toString();
            // Only one barcode type with status 1 is joined. A product with several matching
            // barcodes yields one row per barcode.
            sqlStock += " LEFT JOIN Barcode ON Barcode.Code = p.Code AND Barcode.Type = p.Type AND Barcode.Firm = p.Firm AND Barcode.BcType = ? AND Barcode.Status = ? ";

            if (stockForCurrentWarehouse || stockForMultipleWarehouse) {
                parameters.put("StockStatus", String.valueOf(1));
                parameters.put("LocCode", selectedWarehouseCode);
            }

            if (stockForIssueAndReceiveWarehouse) {

                // issue warehouse
                if (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("") && !head.get_sourceWarehouseCode().equals(selectedWarehouseCode)) {
                    parameters.put("StockIssueWarehouseStatus", String.valueOf(1));
                    parameters.put("StockIssueWarehouseCode", head.get_sourceWarehouseCode());
                }

                // receive warehouse
                if (head.get_destinationWarehouseCode() != null && ((!selectedWarehouseCode.equals(head.get_destinationWarehouseCode())) || (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(head.get_destinationWarehouseCode())))) {
                    parameters.put("StockReceiveWarehouseStatus", String.valueOf(1));
                    parameters.put("StockReceiveWarehouseCode", head.get_destinationWarehouseCode());
                }
            }

            parameters.put("BcType", String.valueOf(10115));
            parameters.put("BcStatus", String.valueOf(1));

            if (myFilter != null && myFilter.is_showOnlyPositiveAmounts()) {
                // The stock filter sits in the join so only rows with a positive amount can
                // attach. The S.ObjectAmount1 condition added to WHERE then drops products that
                // found no such row.
                sqlStock += " LEFT JOIN Stock S ON S.ObjectFirm = P.Firm AND S.ObjectType = P.Type AND S.ObjectCode = P.Code AND S.Status = ? AND S.LocCode = ? AND S.ObjectAmount1 > ? ";
                parameters.put("StockStatus2", String.valueOf(1));
                parameters.put("StockLocCode", selectedWarehouseCode);
                parameters.put("StockObjectAmount1", String.valueOf(0));
            }

            if (myFilter != null && myFilter.get_assortment() != null && !myFilter.get_assortment().get_code().isEmpty()) {
                // The assortment match is enforced by the oi conditions added to WHERE. Products
                // outside the assortment have NULL oi columns and are removed there.
                sqlStock += " LEFT JOIN Object_Interconnections oi ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type ";
                parameters.put("AssortmentCode", myFilter.get_assortment().get_code());
                parameters.put("AssortmentFirm", String.valueOf(myFilter.get_assortment().get_firm()));
                parameters.put("AssortmentType", String.valueOf(myFilter.get_assortment().get_type()));
                conditionsList.add(" oi.Code = ? ");
                conditionsList.add(" oi.Firm = ? ");
                conditionsList.add(" oi.Type = ? ");
            }

            if (myFilter != null && myFilter.get_categFilter() != null) {
                if (myFilter.get_categFilter().get_categ1() != null && !myFilter.get_categFilter().get_categ1().isEmpty()) {
                    conditionsList.add(" p.Categ1 = ? ");
                    parameters.put("Categ1", myFilter.get_categFilter().get_categ1());
                }
                if (myFilter.get_categFilter().get_categ2() != null && !myFilter.get_categFilter().get_categ2().isEmpty()) {
                    conditionsList.add(" p.Categ2 = ? ");
                    parameters.put("Categ2", myFilter.get_categFilter().get_categ2());
                }
                if (myFilter.get_categFilter().get_categ3() != null && !myFilter.get_categFilter().get_categ3().isEmpty()) {
                    conditionsList.add(" p.Categ4 = ? ");
                    parameters.put("Categ3", myFilter.get_categFilter().get_categ3());
                }
                if (myFilter.get_categFilter().get_categ4() != null && !myFilter.get_categFilter().get_categ4().isEmpty()) {
                    conditionsList.add(" p.Categ5 = ? ");
                    parameters.put("Categ4", myFilter.get_categFilter().get_categ4());
                }
            }

            if (myFilter != null && myFilter.is_basketOnly()) {
                sqlStock += " LEFT JOIN Position Pos ON Pos.Code = P.Code " + " AND Pos.Firm = P.Firm " + " AND Pos.Type = P.Type " + " AND Pos.Head = ?";

                parameters.put("PositionHead", head.get_head());
                // The basket filter is applied through HAVING because it tests an aggregate. Only
                // products whose Position amounts for this head sum above 0 stay.
                havingSql += " SUM(Pos.Amount1) > 0";
            }


            if (myFilter != null && myFilter.is_showOnlyPositiveAmounts()) {
                conditionsList.add(" S.ObjectAmount1 > ? ");
                parameters.put("S.ObjectAmount1", String.valueOf(0));
            }

            if (myFilter != null && myFilter.get_searchText() != null && !myFilter.get_searchText().isEmpty()) {
                // search text is bound as parameters, lower-cased like the rest of the condition
                String searchText = myFilter.get_searchText().toLowerCase();
                conditionsList.add(" (p.Code like ?" + " OR p.Name_full like ?" + " OR Barcode.barcode like ?" + " OR p.FixedAssetSerial like ?) ");
                if (!myFilter.is_searchByWholeCode()) {
                    // Without wildcards, LIKE must match the whole value. For example, "ab"
                    // becomes "%ab%" and then matches "xaby". The same text is bound to all four
                    // LIKE placeholders.
                    searchText = "%" + searchText + "%";
                }
                parameters.put("SearchCode", searchText);
                parameters.put("SearchName", searchText);
                parameters.put("SearchBarcode", searchText);
                parameters.put("SearchFixedAssetSerial", searchText);
            }

            if (!myFilter.get_serviceDeviceCode().isEmpty()) {
                // Requiring a non-null CompItemID restricts the list to components of the given
                // device.
                sqlStock += " LEFT JOIN ServiceDeviceComponent sdc ON sdc.CompItemID = p.Code ";
                conditionsList.add(" sdc.CompItemID IS NOT NULL AND sdc.DeviceCode = ? ");
                parameters.put("ServiceDeviceCode", myFilter.get_serviceDeviceCode());
            }

            if (myFilter != null && myFilter.get_limitResult() != null) {
                // Limit and offset are concatenated, not bound, so they add no parameters. OFFSET
                // is appended only after a LIMIT. For example, 20 and 40 give " LIMIT 20 OFFSET
                // 40".
                limitSql = " LIMIT " + myFilter.get_limitResult();
                if (myFilter.get_offsetResult() != null) {
                    limitSql += " OFFSET " + myFilter.get_offsetResult();
                }
            }

            // This condition is always added, so conditionsList is never empty when the WHERE
            // clause is built.
            conditionsList.add(" P.Firm = ? AND P.Status = ?");
            parameters.put("Firm", String.valueOf(docInfo.get_firm()));
            parameters.put("Status", String.valueOf(1));

            // where clauses
            if (conditionsList.size() > 0) {
                String whereClause = join(conditionsList, " AND ");
                whereSql = " WHERE " + whereClause;
            }

            // GROUP BY must be set if selecting stock for warehouse
            if (stockForCurrentWarehouse || stockForMultipleWarehouse) {

                // Grouping collapses the rows from the joins to one row per product, barcode and
                // photo combination. This applies when a stock column is selected.
                groupBySql = " GROUP BY P.Code, P.Firm, P.Type, P.Name_full, P.AddParam1, P.Unit1, P.Unit2, P.Pack, P.Tax, P.Price1, P.Price2, P.Price3,  P.PriceMPC, P.Discount, P.Categ1, P.Categ2, P.Categ3, P.Categ4, P.Categ5, P.BookkeepingType,  P.FixedAsset, P.FixedAssetSerial, P.AdrCategory, P.AdrCategoryAmountFactor,  P.CustomField1, P.CustomField2, P.CustomField3, P.CustomField4, P.CustomField5, P.CustomField6, P.CustomField7,  P.CustomField8, P.CustomField9, P.CustomField10, P.CustomField11, P.CustomField12, P.CustomField13,  PP.Guid, T.DocumentIdent, T2.DocumentIdent, P.BookkeepingType, Barcode.barcode, P.LotDateExpiresWarning, P.ComparisonCode ";

                // The service columns are grouped only when the ServiceDeviceComponent join is
                // present, since sdc exists only then.
                groupBySql += (!myFilter.get_serviceDeviceCode().isEmpty() ? ", sdc.DeviceCode, sdc.CompItemID, sdc.SerialNumber" : "");

            }

            if (!havingSql.isEmpty()) {
                havingSql = " HAVING " + havingSql;
            }

            // orderBy
            String value = "";
            switch (myFilter.get_orderByValue()) {
                case 0:
                    value = "p.Code";
                    break;
                case 1:
                    // COLLATE UNICODE is the Android SQLite collator. It sorts names by locale
                    // rules rather than by byte value.
                    value = "p.Name_full COLLATE UNICODE";
                    break;
                case 2:
                    value = "Barcode.barcode";
                    break;
            }

            orderBySql = " ORDER BY " + value + (myFilter.is_orderByAsc() ? " ASC " : " DESC ");

            // The clause order is fixed by SQL grammar: joins, WHERE, GROUP BY, HAVING, ORDER BY,
            // LIMIT.
            String sql = sqlStock + whereSql + groupBySql + havingSql + orderBySql + limitSql;

            // The map's values become the bind array in insertion order. The number of values must
            // equal the number of ? placeholders in sql.
            String[] myParameters = (parameters.values().toArray(new String[(parameters.values().size())]));

            cursor = db.rawQuery(sql, myParameters);

            // moveToFirst returns false on an empty result, and the empty list is returned.
            if (cursor.moveToFirst()) {

                do {
                    Product p = new Product();
                    // Columns are looked up by name, so their position in the SELECT list does not
                    // matter.
                    p.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    p.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    p.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    p.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    p.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                    p.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                    p.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                    p.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                    p.set_packUnitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent2")));
                    // A NULL pack is read as 1, and NULL tax, prices and discount are read as 0.
                    p.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    p.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                    p.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price1"))));
                    p.set_price2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price2"))));
                    p.set_price3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price3"))));
                    p.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                    p.set_discount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Discount"))));
                    p.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    p.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    p.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                    p.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
                    p.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));
                    p.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));
                    p.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    p.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                    p.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));

                    if (!myFilter.get_serviceDeviceCode().isEmpty()) {
                        p.set_serviceSerial(cursor.getString(cursor.getColumnIndex("SerialNumber")));
                        p.set_serviceCounter(cursor.getInt(cursor.getColumnIndex("Counter")));
                    }

                    p.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                    // A NULL ADR amount factor is read as 1.
                    p.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) != null ? cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) : "1"));

                    //custom fields
                    p.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                    p.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                    p.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                    p.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                    p.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                    p.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                    p.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                    p.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
                    p.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                    p.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                    p.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                    p.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                    p.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));

                    p.set_photoGUID(cursor.isNull(cursor.getColumnIndex("Guid")) ? null : cursor.getString(cursor.getColumnIndex("Guid")));
                    p.set_lotDateExpiresWarning(cursor.getInt(cursor.getColumnIndex("LotDateExpiresWarning")));
                    p.set_comparisonCode(cursor.isNull(cursor.getColumnIndex("ComparisonCode")) ? null : cursor.getString(cursor.getColumnIndex("ComparisonCode")));

                    if (stockForCurrentWarehouse || stockForMultipleWarehouse) {

                        // NULL from an empty stock sum becomes 0.
                        p.set_stockAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount")) != null ? cursor.getString(cursor.getColumnIndex("StockAmount")) : "0"));

                    }

                    if (stockForIssueAndReceiveWarehouse && head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("")) {
                        // Unlike StockAmount, a NULL here stays null rather than 0.
                        p.set_issueWarehouseStockAmount(cursor.isNull(cursor.getColumnIndex("StockIssueWarehouseAmount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockIssueWarehouseAmount"))));
                    }

                    if (stockForIssueAndReceiveWarehouse && head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals("")) {
                        p.set_receiveWarehouseStockAmount(cursor.isNull(cursor.getColumnIndex("StockReceiveWarehouseAmount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockReceiveWarehouseAmount"))));
                    }

                    retList.add(p);
                } while (cursor.moveToNext());
            }
            return retList;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductsForCardView");
            return new ArrayList<>();
        } finally {
            // The cursor is closed on every path, including after an exception.
            closeCursor(cursor);
        }
    }
	
}
