package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Assortment;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbComm {

    Context context;

    /**
     * Returns the Status of the newest Head row for this head and firm. A NULL Status is read as
     * 0. The passed-in status is returned unchanged when no row matches or the database is null.
     */
    public Integer getHeadStatus(Head head, Integer status) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        if (db != null) {
            String selectQuery = "SELECT Status FROM Head WHERE Head = ? AND Firm = ? ORDER BY DTCreation desc LIMIT 1";

            String[] whereArgs = new String[] { String.valueOf(head.get_head()), String.valueOf(head.get_firm()) };

            Cursor cursor = db.rawQuery(selectQuery, whereArgs);
            // LIMIT 1 means this loop runs at most once.
            if (cursor.moveToFirst()) {
                do {
                    status = cursor.isNull(cursor.getColumnIndex("Status")) ? 0 : cursor.getInt(cursor.getColumnIndex("Status"));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return status;
    }

    /**
     * Counts Head rows whose Status is not 3. Rows with a NULL Status fail the != test in SQL and
     * are not counted. The ORDER BY does not affect the count.
     */
    public int numOfUnsentDocs() {
        int num_of_sent_docs = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        if(db != null) {
            String selectQuery = "SELECT Status FROM Head WHERE Status != 3 ORDER BY DTCreation desc";

            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()) {
                do {
                    num_of_sent_docs++;
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        return num_of_sent_docs;
    }

    /**
     * Loads the products linked to the filter's assortment through Object_Interconnections. The
     * list is narrowed by optional search text, traceability types and positive stock in the
     * head's source warehouse, and capped by the filter's result limit.
     */
    public List<Product> getProductsForAssortment(final MyFilter filter, Head head, DocInfo docInfo) {

        String unitTitleColumn = "DocumentIdent";
        String secondUnityTitleColumn = "DocumentIdent2";
        String price1Column = "Price1";
		List<Product> productList = new ArrayList<>();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		try {

			List<String> whereClauseList = new ArrayList<>();
			String where = "";
			String joinWhere = "";
			String Limit = "";
			if (db != null) {
				// Without an assortment code no query runs and an empty list is returned. From
				// here on head must be non-null. A null head throws inside the try and also yields
				// an empty list.
				if (filter != null && filter.get_assortment() != null && filter.get_assortment().get_code() != null) {

					// The second unit title is aliased so that it does not share the column name
					// of the first unit title. Only barcodes with status 1, no sidd and BcType
					// 10115 are joined.
					String selectQuery = " SELECT p.*, T." + unitTitleColumn + ", T2." + unitTitleColumn + " as " + secondUnityTitleColumn + ", b.barcode FROM Object_Interconnections oi "
							+ " LEFT JOIN Products p ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type "
							+ " LEFT JOIN Types T ON T.Type = p.Unit1 "
							+ " LEFT JOIN Types T2 ON T2.Type = p.Unit2 "
							+ " LEFT JOIN Barcode b ON b.code = p.Code AND b.Firm = p.firm AND b.Status = 1 AND b.sidd IS NULL AND b.BcType = 10115 ";

					// Values are bound positionally, so insertion order into this map must match
					// the order of the ? placeholders the WHERE clauses add below. Every key must
					// be unique: putting an existing key again replaces its value in place,
					// leaving one bind argument too few.
					LinkedHashMap<String, String> _wargs = new LinkedHashMap<>();

					_wargs.put("AssortmentCode", filter.get_assortment().get_code());
					_wargs.put("Firm", String.valueOf(filter.get_assortment().get_firm()));
					_wargs.put("Type", String.valueOf(filter.get_assortment().get_type()));

					whereClauseList.add(" oi.Code = ? ");
					whereClauseList.add(" oi.Firm = ? ");
					whereClauseList.add(" oi.Type = ? ");
					whereClauseList.add(" p.Code IS NOT NULL ");

					if (filter.get_searchText() != null && !filter.get_searchText().isEmpty()) {
						whereClauseList.add(" (p.Code like ? OR p.Name_full like ? OR b.Barcode like ?) ");
						// The search text is lowercased and wrapped for a substring match, so
						// "AbC" binds as "%abc%". The same value fills all three placeholders, in
						// clause order.
						_wargs.put("LikeProductCode", "%" + filter.get_searchText().toLowerCase() + "%");
						_wargs.put("LikeProductNameFull", "%" + filter.get_searchText().toLowerCase() + "%");
						_wargs.put("LikeProductBarcode", "%" + filter.get_searchText().toLowerCase() + "%");
					}

					if (filter.get_product_traceability_types() != null && filter.get_product_traceability_types().size() > 0) {
						List<String> pttCondList = new ArrayList<String>();
						for (IFC.PRODUCT_TRACEABILITY_TYPE ptt : filter.get_product_traceability_types()) {
							pttCondList.add("'" + ptt.toString() + "'");
						}

						// Traceability types are inlined as quoted literals rather than bound, so
						// they add no ? and no map entry. For two types the clause reads
						// p.AddParam1 IN ('A', 'B').
						whereClauseList.add(" p.AddParam1 IN (" + join(pttCondList, ", ") + ")");
					}

					// The WHERE conditions on s columns drop products with no matching stock row,
					// so this LEFT JOIN filters like an inner join. Only products with a positive
					// ObjectAmount1 at the source warehouse remain.
					if (head.get_sourceWarehouseCode() != null && filter.is_showOnlyPositiveAmounts()) {
						selectQuery += " LEFT JOIN Stock s ON p.Code = s.ObjectCode AND p.Firm = s.ObjectFirm AND p.Type = s.ObjectType ";
						whereClauseList.add(" s.LocCode = ? ");
						_wargs.put("LocCode", head.get_sourceWarehouseCode());
						whereClauseList.add(" s.LocFirm = ? ");
						_wargs.put("LocFirm", String.valueOf(head.get_firm()));
						whereClauseList.add(" s.LocType = ? ");
						_wargs.put("LocType", String.valueOf(head.get_sourceWarehouseType()));
						whereClauseList.add(" s.Status = ? ");
						_wargs.put("Status", String.valueOf(1));
						whereClauseList.add(" s.ObjectAmount1 > ? ");
						// BigDecimal.ZERO renders as "0", so this binds s.ObjectAmount1 > "0".
						_wargs.put("ObjectAmount", String.valueOf(BigDecimal.ZERO));

						// Collapses the rows produced by several stock rows, or several matching
						// barcodes, to one per s.ObjectCode. Without the stock filter no grouping
						// happens, and a product with more than one matching barcode comes back
						// once per barcode.
						joinWhere = " GROUP BY s.ObjectCode ";

					}

					if (filter.get_limitResult() != null) {
						Limit = " LIMIT " + filter.get_limitResult();
					}

					if (whereClauseList.size() > 0) {
						String whereConds = join(whereClauseList, " AND ");

						where = " WHERE " + whereConds + joinWhere + Limit;
					}

					selectQuery += where;
					
					// The array holds one string per ?, in the order they appear in selectQuery.
					final String[] _wa = _wargs.values().toArray(new String[_wargs.values().size()]);

					Cursor cursor = db.rawQuery(selectQuery, _wa);
					while (cursor.moveToNext()) {
						Product product = new Product();
						product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
						product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
						product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
						product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
						product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
						product.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
						product.set_unitTitle(cursor.getString(cursor.getColumnIndex(unitTitleColumn)));
						product.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
						product.set_packUnitTitle(cursor.getString(cursor.getColumnIndex(secondUnityTitleColumn)));
						product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(price1Column)) == null ? "0" : cursor.getString(cursor.getColumnIndex(price1Column))));
						product.set_addParam4(cursor.getString(cursor.getColumnIndex("AddParam4")));
						product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));						
						product.set_price1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(price1Column)) == null ? "0" : cursor.getString(cursor.getColumnIndex(price1Column))));
						product.set_price2(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price2"))));
						product.set_price3(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price3")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Price3"))));
						product.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
						product.set_discount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Discount"))));
						// A missing Pack or AdrCategoryAmountFactor defaults to 1, while prices,
						// tax and discount default to 0.
						product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
						product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
						product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
						product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
						product.set_categ4(cursor.getString(cursor.getColumnIndex("Categ4")));
						product.set_categ5(cursor.getString(cursor.getColumnIndex("Categ5")));
						product.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
						product.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
						product.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
						product.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
						product.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
						product.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
						product.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
						product.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
						product.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
						product.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));						
						product.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
						product.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
						product.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));
						product.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));
						product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
						product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
						product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
						product.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
						product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));

						productList.add(product);
					}
					cursor.close();
				}
			}
			return productList;
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e,"getProdForAssort");
			return productList;
		}
    }

    /**
     * Returns products in the assortment whose Categ3 is listed in UserProductCustomer for this
     * customer and the user from docInfo. Only the selected columns are filled, so names, prices
     * and categories other than Categ3 stay at their Product defaults.
     */
    public List<Product> getProductsForAssortmentGroupFiltered(Assortment assortment, DocInfo docInfo, Customer customer) {
        List<Product> productList = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // There is no try here, so a null assortment, docInfo or customer throws out of this
        // method.
        if(db != null) {
            String selectQuery = " SELECT p.Code, p.Firm, p.Type, p.Categ3, p.Unit1, p.Unit2, p.FixedAsset, p.FixedAssetSerial, p.AdrCategory, p.AdrCategoryAmountFactor, "
                    + " p.CustomField1, "
                    + " p.CustomField2, "
                    + " p.CustomField3, "
                    + " p.CustomField4, "
                    + " p.CustomField5, "
                    + " p.CustomField6, "
                    + " p.CustomField7, "
                    + " p.CustomField8, "
                    + " p.CustomField9, "
                    + " p.CustomField10, "
                    + " p.CustomField11, "
                    + " p.CustomField12, "
                    + " p.CustomField13 "
                    + " FROM Object_Interconnections oi "
                    + " LEFT JOIN Products p ON p.Code = oi.Curr_Code AND p.Firm = oi.Curr_Firm AND p.Type = oi.Curr_Type "
                    + " WHERE oi.Code = ? AND oi.Firm = ? AND oi.Type = ? and p.Categ3 IN (SELECT Category FROM UserProductCustomer WHERE Code = ? AND Firm = ? AND Type = ? "
                    + " AND UserIdx = ?) ";

            // Insertion order is the bind order: the three assortment values for oi, then the
            // customer's code, firm and type, then UserIdx for the subquery.
            LinkedHashMap<String, String> _wargs = new LinkedHashMap<>();

            _wargs.put("AssortmentCode", assortment.get_code());
            _wargs.put("AssortmentFirm", String.valueOf(assortment.get_firm()));
            _wargs.put("AssortmentType", String.valueOf(assortment.get_type()));
            _wargs.put("Code", String.valueOf(customer.get_code()));
            _wargs.put("Firm", String.valueOf(customer.get_firm()));
            _wargs.put("Type", String.valueOf(customer.get_type()));
            _wargs.put("UserIdx", String.valueOf(docInfo.get_userIdx()));

            final String[] _wa = _wargs.values().toArray(new String[_wargs.values().size()]);

            Cursor cursor = db.rawQuery(selectQuery, _wa);
            while (cursor.moveToNext()) {
                Product product = new Product();
                product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                product.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                product.set_packUnitType(cursor.isNull(cursor.getColumnIndex("Unit2")) ? null : cursor.getInt(cursor.getColumnIndex("Unit2")));
                product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                product.set_adrCategory(cursor.isNull(cursor.getColumnIndex("AdrCategory")) ? null : cursor.getInt(cursor.getColumnIndex("AdrCategory")));
                product.set_adrCategoryAmountFactor(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor")) == null ? "1" : cursor.getString(cursor.getColumnIndex("AdrCategoryAmountFactor"))));
                product.set_customField1(cursor.isNull(cursor.getColumnIndex("CustomField1")) ? null : cursor.getString(cursor.getColumnIndex("CustomField1")));
                product.set_customField2(cursor.isNull(cursor.getColumnIndex("CustomField2")) ? null : cursor.getString(cursor.getColumnIndex("CustomField2")));
                product.set_customField3(cursor.isNull(cursor.getColumnIndex("CustomField3")) ? null : cursor.getString(cursor.getColumnIndex("CustomField3")));
                product.set_customField4(cursor.isNull(cursor.getColumnIndex("CustomField4")) ? null : cursor.getString(cursor.getColumnIndex("CustomField4")));
                product.set_customField5(cursor.isNull(cursor.getColumnIndex("CustomField5")) ? null : cursor.getString(cursor.getColumnIndex("CustomField5")));
                product.set_customField6(cursor.isNull(cursor.getColumnIndex("CustomField6")) ? null : cursor.getString(cursor.getColumnIndex("CustomField6")));
                product.set_customField7(cursor.isNull(cursor.getColumnIndex("CustomField7")) ? null : cursor.getString(cursor.getColumnIndex("CustomField7")));
                product.set_customField8(cursor.isNull(cursor.getColumnIndex("CustomField8")) ? null : cursor.getString(cursor.getColumnIndex("CustomField8")));
                product.set_customField9(cursor.isNull(cursor.getColumnIndex("CustomField9")) ? null : cursor.getString(cursor.getColumnIndex("CustomField9")));
                product.set_customField10(cursor.isNull(cursor.getColumnIndex("CustomField10")) ? null : cursor.getString(cursor.getColumnIndex("CustomField10")));
                product.set_customField11(cursor.isNull(cursor.getColumnIndex("CustomField11")) ? null : cursor.getString(cursor.getColumnIndex("CustomField11")));
                product.set_customField12(cursor.isNull(cursor.getColumnIndex("CustomField12")) ? null : cursor.getString(cursor.getColumnIndex("CustomField12")));
                product.set_customField13(cursor.isNull(cursor.getColumnIndex("CustomField13")) ? null : cursor.getString(cursor.getColumnIndex("CustomField13")));

                productList.add(product);
            }

            cursor.close();
        }

        return productList;
    }

}
