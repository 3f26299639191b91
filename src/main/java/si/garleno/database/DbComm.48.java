package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbComm {

	Context context;

	public String customerExistsByCodeOrTaxNumber(Customer customer)
	{
		String customerCode = null;
		Cursor c = null;
		String querySelect = "";
		
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			if (db == null)
				throw new Exception("db is null");
			
			querySelect = " SELECT Code FROM Customer";
			List<String> whereConditionList = new LinkedList<>();
			LinkedHashMap<String, String> whereParams = new LinkedHashMap<>();
			
			// A customer matches on either code or tax number, within the same firm and type. Only
			// the first matching row's code is returned.
			whereConditionList.add("(Code = ? OR TaxNumber = ?)");
			whereParams.put("Code", customer.get_code());
			whereParams.put("TaxNumber", customer.get_taxNumber());
			
			whereConditionList.add("Firm = ?");
			whereParams.put("Firm", String.valueOf(customer.get_firm()));
			
			whereConditionList.add("Type = ?");
			whereParams.put("Type", String.valueOf(customer.get_type()));
			
			String query = querySelect + " WHERE " + join(whereConditionList, " AND ");
			
			// The values array follows the map's insertion order, which must match the order of
			// the ? placeholders. Each key must be unique, since a repeated key would overwrite
			// its earlier value and leave one placeholder unbound.
			String[] whereParamsArr = whereParams.values().toArray(new String[whereParams.values().size()]);

			c = db.rawQuery(query, whereParamsArr);
			
			if (c.moveToFirst() && !c.isNull(c.getColumnIndex("Code")))
			{
				customerCode = c.getString(c.getColumnIndex("Code"));
			}
		} catch (Exception ex) {
			CommonFunctions.crashlyticsLog(ex, "isCustInsAllowed");
			// Null is returned both when no row matches and when the query fails, so callers
			// cannot tell the two apart.
			return null;
		} finally{
			closeCursor(c);
		}
		return customerCode;
	}

	public boolean insertCustomer(Customer customer)
	{
		
		try {

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				throw new Exception("db is null");

			// The Subject and Customer rows are written in one transaction. If either insert
			// throws, the transaction ends without being marked successful and neither row is
			// kept.
			db.beginTransaction();
			try
			{

				ContentValues cv = new ContentValues();
				cv.put("Code", customer.get_code());
				cv.put("Firm", customer.get_firm());
				cv.put("Type", customer.get_type());
				cv.put("Name", customer.get_name_full());
				// Name_ASCII receives the full name unchanged.
				cv.put("Name_ASCII", customer.get_name_full());
				cv.put("Status", 4);
				long id = db.insertOrThrow("Subject", null, cv);
				if (id == -1)
					throw new Exception("Subject not inserted");
				
				cv = new ContentValues();

				cv.put("Code", customer.get_code());
				cv.put("Firm", customer.get_firm());
				cv.put("Type", customer.get_type());
				cv.put("Name_full", customer.get_name_full());
				cv.put("Address", customer.get_address());
				cv.put("TaxNumber", customer.get_taxNumber());
				cv.put("Status", 4);

				id = db.insertOrThrow("Customer", null, cv);

				if (id == -1)
				throw new Exception("Customer not inserted");
				
				db.setTransactionSuccessful();

			} finally {
				// endTransaction is called only while a transaction is open.
				if (db.inTransaction())
					db.endTransaction();
			}
			return true;
		} catch (Exception ex) {
			CommonFunctions.crashlyticsLog(ex, "insertCustomer");
		}
		return false;
	}

	/**
	 * Each call returns a new helper bound to this instance's context.
	 */
	public DbCommCustomerContact getCustomerContact()
	{
		return new DbCommCustomerContact(context, this);
	}

	public boolean isProductPackage(Product prod){
		Cursor c = null;
		boolean ret = false;
		try{
			// Products already flagged as packages skip the query.
			if (prod.get_product_bookkeeping_type() == IFC.BOOKKEEPING_TYPE.PACKAGE)
				return true;
			
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			// Counts rows linking this product as Curr to any Prev in the same firm and type. Any
			// count above zero makes it a package, and errors yield false.
			String query = " SELECT COUNT(*) FROM Object_interconnections ";
			List<String> whereConditionList = new LinkedList<>();
			LinkedHashMap<String, String> whereParams = new LinkedHashMap<>();

			whereConditionList.add("Curr_Code = ? ");
			whereParams.put("Curr_Code", String.valueOf(prod.get_code()));
			
			whereConditionList.add("Curr_Firm = ? ");
			whereParams.put("Curr_Firm", String.valueOf(prod.get_firm()));
			
			whereConditionList.add("Curr_Type = ? ");
			whereParams.put("Curr_Type", String.valueOf(prod.get_type()));

			// This condition has no placeholder, so it adds nothing to whereParams and the
			// parameter order still lines up.
			whereConditionList.add("Prev_Code IS NOT NULL ");

			whereConditionList.add("Prev_Firm = ? ");
			whereParams.put("Prev_Firm", String.valueOf(prod.get_firm()));
			
			whereConditionList.add("Prev_Type = ? ");
			whereParams.put("Prev_Type", String.valueOf(prod.get_type()));
			
			String[] whereParamsArr = whereParams.values().toArray(new String[whereParams.values().size()]);
			
			query += " WHERE " + join(whereConditionList, " AND ");

			c = db.rawQuery(query, whereParamsArr);

			if(!c.moveToFirst())
				return false;

			if(c.getInt(0) > 0)
				ret = true;

		} catch(Exception ex){
			CommonFunctions.crashlyticsLog(ex, "isProdPackage");
		} finally{
			closeCursor(c);
		}
		return ret;
	}

	public ArrayList<Product> getPackageInfoForProduct(DocInfo _docInfo, Product prod) 
	{
		// Null arguments give null, the same result as "no packages".
		if (_docInfo == null || prod == null)
			return null;

		Cursor c = null;
		// An override of 1 forces the lookup and any other non-null override disables it. Document
		// setting 15084 decides, and is read, only when the override is null.
		try 
		{
			// Package lookup runs only when enabled by the document setting or forced by the override
			if ((_docInfo.get_overrideProductDetailLookup() != null || getDocSetting(15084, _docInfo).getIValue() != 1) &&
					(_docInfo.get_overrideProductDetailLookup() == null || _docInfo.get_overrideProductDetailLookup() != 1))
				return null;

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			if (db == null)
			return null;

			LinkedHashMap<String, String> whereParams = new LinkedHashMap<>();

			String qSelect = " SELECT Curr_Code, Curr_Firm, Curr_Type, "
					+ "COALESCE(PackAmount, 1) as PackAmount ";
			String qFrom = " FROM Object_Interconnections ";
			String qWhere = " WHERE Prev_Code = ? AND Prev_Firm = ? "
					+ "AND Prev_Type = ? AND Type = ? ";
			
			whereParams.put("Prev_Code", prod.get_code());
			whereParams.put("Prev_Firm", String.valueOf(prod.get_firm()));
			whereParams.put("Prev_Type", String.valueOf(prod.get_type()));
			whereParams.put("Type", String.valueOf(16001));
			
			String query = qSelect + qFrom + qWhere;

			String[] whereParamsArr = whereParams.values().toArray(new String[whereParams.values().size()]);
			
			c = db.rawQuery(query, whereParamsArr);

			ArrayList<Product> prodList = new ArrayList<Product>();

			while (c.moveToNext())
			{
				String code = c.getString(c.getColumnIndex("Curr_Code"));

				// Curr_Code is resolved as a barcode; codes matching no product or several
				// products are skipped.
				List<Product> prodListTmp = getProductFromBarcode(code, _docInfo);

				if (prodListTmp != null && prodListTmp.size() == 1)
				{
					prodListTmp.get(0).set_bookkeepingType(IFC.BOOKKEEPING_TYPE.PACKAGE.toString());
					prodListTmp.get(0).set_productPack(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("PackAmount"))));

					prodList.add(prodListTmp.get(0));
				}
			}

			// An empty result is returned as null, so callers need to check only for null.
			if (prodList.size() <= 0)
				return null;

			return prodList;

		} catch (Exception ex) {
			CommonFunctions.crashlyticsLog(ex, "getPackInfoFrProd");
	}

		finally
		{
			closeCursor(c);
		}

		return null;
	}

	public boolean updatePackageOnPosition(Position pos, Head _head, DocInfo _docInfo){
		Cursor c = null;

		try {
			// A null or empty list means there are no packages or the lookup is off, which counts
			// as success.
			ArrayList<Product> products = getPackageInfoForProduct(_docInfo, pos.get_product());
			if(products == null || products.size() <= 0)
				return true;

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return false;

			// Each package is written on its own with no surrounding transaction, so rows already
			// written for earlier packages stay when a later one fails.
			for(Product temp : products){
				// A missing or zero pack size is treated as 1 so the division below cannot fail.
				if(temp.get_productPack() == null || temp.get_productPack().compareTo(BigDecimal.ZERO) == 0)
					temp.set_productPack(BigDecimal.ONE);

				// The division keeps the scale of amount1 and rounds up, so a partial pack counts
				// as a whole one: 10 pieces in packs of 3 give 4, while 10.00 gives 3.34.
				BigDecimal packAmount1 = pos.get_amount1().divide(temp.get_productPack(), RoundingMode.UP);

				Position packPos = new Position();
				packPos.set_product(temp);
				// Links the package position to its parent so the lookup below finds it again on
				// later calls.
				packPos.set_positionLink(pos.get_position());
				packPos.set_amount1(packAmount1);
				packPos.set_stock(new Stock());
				packPos.get_stock().set_objectAmount1(packPos.get_amount1());
				packPos.set_unit1(temp.get_unitType());
				packPos.set_overridePositionStep(1);
				packPos.set_sAPPacking("1");
				
				LinkedHashMap<String, String> whereParams = new LinkedHashMap<>();
				
				String querySelect = "SELECT P.Position, P.Price2, DSL.SIdd ";
				String queryFrom = "FROM Position P ";
				String queryJoin = "LEFT JOIN Documents_Stock_link DSL ON P.Head = DSL.Head AND P.Firm = DSL.Firm AND " +
						"P.DocType = DSL.DocType AND P.DelNote = DSL.DelNote AND P.Position = DSL.Position ";
				String queryWhere = "WHERE P.Head = ? AND P.Firm = ? AND P.DocType = ? AND P.DelNote = ? AND " +
						"P.PositionLink = ? AND P.Code = ? AND P.Type = ?";
				
				whereParams.put("Head", _head.get_head());
				whereParams.put("Firm", String.valueOf(_head.get_firm()));
				whereParams.put("DocType", String.valueOf(_head.get_docType()));
				whereParams.put("DelNote", getDelnote(_head).get_delNote());
				whereParams.put("PositionLink", String.valueOf(pos.get_position()));
				whereParams.put("Code", String.valueOf(temp.get_code()));
				whereParams.put("Type", String.valueOf(temp.get_type()));
				
				String[] whereParamsArr = whereParams.values().toArray(new String[whereParams.values().size()]);
				
				String query =  querySelect + queryFrom + queryJoin + queryWhere;
				
				// Closes the previous package's cursor before reuse; the finally block closes the
				// last one.
				closeCursor(c);
				c = db.rawQuery(query, whereParamsArr);

				// An existing package position is updated, otherwise a new one is inserted
				if (c.moveToFirst())
				{
					packPos.set_position(c.getInt(c.getColumnIndex("Position")));
					packPos.set_price2(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price2"))));

					// The stored Price2 is kept and Price1 is recomputed for the new amount, e.g.
					// 4 packs at 0.25 give 1.00.
					if (packPos.get_price2() != null)
						packPos.set_price1(packPos.get_price2().multiply(packPos.get_amount1()));

					// Each update below must touch exactly one row; any other count aborts the
					// call with false.
					int sidd = c.getInt(c.getColumnIndex("SIdd"));

					ContentValues cv = new ContentValues();
					cv.put("ObjectAmount1", String.valueOf(packPos.get_stock().get_objectAmount1()));

					int affected = db.update("Stock", cv, "SIdd = ?", new String[] {String.valueOf(sidd)});
					
					if (affected != 1)
						throw new Exception("Packing stock row update did not affect exactly one row");
					
					cv = new ContentValues();
					cv.put("Amount1", String.valueOf(packPos.get_amount1()));
					if(packPos.get_price1() != null)
						cv.put("Price1", String.valueOf(packPos.get_price1()));
					cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
					
					String whereClause = "Head = ? AND Firm = ? AND DocType = ? AND DelNote = ? AND Position = ?";
					
					whereParams.clear();
					whereParams.put("Head", _head.get_head());
					whereParams.put("Firm", String.valueOf(_head.get_firm()));
					whereParams.put("DocType", String.valueOf(_head.get_docType()));
					whereParams.put("DelNote", getDelnote(_head).get_delNote());
					whereParams.put("Position", String.valueOf(packPos.get_position()));
					
					whereParamsArr = whereParams.values().toArray(new String[whereParams.values().size()]);

					affected = db.update("Position", cv, whereClause, whereParamsArr);
					
					if (affected != 1)
						throw new Exception("Packing position row update did not affect exactly one row");
				}
				else
				{
					// The price-list lookup for a new package position runs only when document
					// setting 15056 is 1; otherwise it is inserted without prices.
					if (getDocSetting(15056, _docInfo).getIValue() == 1){
						
						PriceListTransfer plt = CommonFunctions.getPriceList(_head, _docInfo,
								packPos.get_product(), packPos.get_amount1(), context);

						if(plt != null)
						{
							packPos.set_price2(plt.get_price());

							if(packPos.get_price2() != null)
								packPos.set_price1(packPos.get_price2().multiply(packPos.get_amount1()));							

							packPos.set_discount(plt.get_discount1());

							if(packPos.get_discount() != null)
								packPos.set_sAPDiscountType(plt.get_discountType1());

							packPos.set_discount2(plt.get_discount2());
							packPos.set_discount3(plt.get_discount3());

							packPos.set_sAPDiscount2Type(plt.get_discountType2());
							packPos.set_sAPDiscount3Type(plt.get_discountType3());
						}
					}

					if (!insertSalePosition(packPos, _head, _docInfo))
						throw new Exception("Packing position row insert did not execute successfully");
				}
			}
		}
		catch(Exception ex){
			CommonFunctions.crashlyticsLog(ex, "updatePackageOnPosition");
			return false;
		}
		finally
		{
			closeCursor(c);
		}

		return true;
	}

	/**
	 * Writes a Stock row, a Position row and a Documents_stock_link row joining them by SIdd and
	 * Position. There is no transaction here, so a failure after the first insert leaves the
	 * earlier rows in place.
	 */
	private boolean insertSalePosition(Position position, Head _head, DocInfo _docInfo) {

		try{
			Integer nextDidd;

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return false;

			int sidd = getNextSidd();
			ContentValues cv = new ContentValues();

			cv.put("SIdd", sidd);

			// The destination warehouse takes precedence over the source; a head with neither is
			// rejected.
			if (_head.get_destinationWarehouseCode() != null)
			{
				cv.put("LocCode", _head.get_destinationWarehouseCode());
				cv.put("LocFirm", _head.get_firm());
				cv.put("LocType", _head.get_destinationWarehouseType());
			}
			else if (_head.get_sourceWarehouseCode() != null)
			{
				cv.put("LocCode", _head.get_sourceWarehouseCode());
				cv.put("LocFirm", _head.get_firm());
				cv.put("LocType", _head.get_sourceWarehouseType());
			}
			else
				throw new Exception("Invalid document type!");

			// Without a customer code, the stock owner code is "0".
			cv.put("OwnCode", _head.get_customer() != null && _head.get_customer().get_code() != null ? _head.get_customer().get_code() : "0");
			cv.put("OwnFirm", _head.get_firm());
			cv.put("OwnType", 1001);
			cv.put("ObjectCode", position.get_product().get_code());
			cv.put("ObjectFirm", position.get_product().get_firm());
			cv.put("ObjectType", position.get_product().get_type());
			cv.put("ObjectAmount1", String.valueOf(position.get_stock().get_objectAmount1()));
			cv.put("ObjectUnit1", position.get_unit1());

			cv.put("ObjectSerial", position.get_stock().get_objectSerial());

			cv.put("Status", 9);
			// Locale.US keeps the timestamp digits and separators fixed whatever the device
			// locale.
			cv.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			long id = db.insert("Stock", null, cv);

			if (id == -1) throw new Exception("Row not inserted into Stock table!");

			cv.clear();

			// The position number is assigned only after the Stock insert succeeds, using the
			// position's own step override.
			position.set_position(getNextPositionID(_head, _docInfo, null, position.get_overridePositionStep()));

			cv.put("Position", position.get_position());
			cv.put("Head", _head.get_head());
			cv.put("DocType", _head.get_docType());
			cv.put("DelNote", getDelnote(_head).get_delNote());
			cv.put("Code", position.get_product().get_code());
			cv.put("Firm", _head.get_firm());
			cv.put("Type", position
					.get_product().get_type());

			if (position.get_positionLink() != null)
				cv.put("PositionLink", String.valueOf(position.get_positionLink()));

			cv.put("Amount1", String.valueOf(position
					.get_amount1()));
			if (position.get_amount2() != null)
				cv.put("Amount2", String.valueOf(position.get_amount2()));

			cv.put("Unit1", position
					.get_unit1());
			cv.put("Status", 1);

			cv.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

			// Price2 is written only together with Price1.
			if (position.get_price1() != null)
			{
				cv.put("Price1", String.valueOf(position.get_price1()));
				cv.put("Price2", String.valueOf(position
						.get_price2()));
			}

			// Each discount type is stored only when its discount is present.
			if(position.get_discount() != null)
			{
				cv.put("Discount", String.valueOf(position.get_discount()));

				if(position.get_sAPDiscountType() != null)
					cv.put("SAPDiscountType", String.valueOf(position.get_sAPDiscountType()));
			}

			if(position.get_discount2() != null)
			{
				cv.put("Discount2", String.valueOf(position.get_discount2()));

				if(position.get_sAPDiscount2Type() != null)
					cv.put("SAPDiscount2Type", String.valueOf(position.get_sAPDiscount2Type()));
			}

			if(position.get_discount3() != null)
			{
				cv.put("Discount3", String.valueOf(position.get_discount3()));

				if(position.get_sAPDiscount3Type() != null)
					cv.put("SAPDiscount3Type", String.valueOf(position.get_sAPDiscount3Type()));
			}

			cv.put("SAPPacking", position.get_sAPPacking());

			if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1)
				cv.put("PriceManuallyModified", 1);

			id = db.insert("Position", null, cv);

			if (id == -1) throw new Exception("Row not inserted into Position table!");

			// getNextDidd signals failure with -1.
			if ((nextDidd = getNextDidd()) == -1) throw new Exception("Can't get next Didd from Document_Stock_link!");

			cv.clear();

			cv.put("Firm", _head.get_firm());
			cv.put("DocType", _head.get_docType());
			cv.put("DIdd", nextDidd);
			cv.put("SIdd", sidd);
			cv.put("Head", _head.get_head());
			cv.put("DelNote", getDelnote(_head).get_delNote());
			cv.put("Position", position.get_position());
			cv.put("Status", 1);

			id = db.insert("Documents_stock_link", null, cv);

			if (id == -1) throw new Exception("Row not inserted into Document_stock_link table!");
		}
		catch (Exception ex) {
			CommonFunctions.crashlyticsLog(ex, "insertSalePosition");
			return false;
		}

		return true;
	}	
}
