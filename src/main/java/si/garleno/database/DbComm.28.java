package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.StockInfo;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbComm {

    Context context;

    /**
     * Looks up the price of one item in one price list for the customer firm at the given date and
     * time. It applies quantity tiers and converts VAT-inclusive prices. Returns null when no
     * active row matches.
     */
    private PriceListTransfer getSaopPriceForPL(PriceListIncomeParams priceListIncomeParams, String saopPriceList) {
        SQLiteDatabase db;
        PriceListTransfer priceListTransfer = null;
        Cursor cursor = null;

        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db != null) {

                // Named parameters are bound by position, in the order of their first appearance
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                String sql = "SELECT scp.ExcludeDiscount, sacc.Price, sacc.VATRate, sacc.UnitOfMeasurementForPrice, sacc.VATIncluded, " +
                        " sacc.Quantity1, sacc.PriceForQuantity1, " +
                        "sacc.Quantity2, sacc.PriceForQuantity2, " +
                        "sacc.Quantity3, sacc.PriceForQuantity3, " +
                        " sacc.Quantity4, sacc.PriceForQuantity4, " +
                        "sacc.Quantity5, sacc.PriceForQuantity5 " +
                        " FROM SaopCenovnaPodrocja scp " +
                        " JOIN SaopArtikliCeneCP sacc " +
                        "ON scp.Firm = sacc.Firm AND scp.PriceListId = sacc.PriceListId " +
                        " WHERE scp.Firm = @Firm " +
                        "AND scp.PriceListId = @PriceListId " +
                        "AND scp.Active = @Active " +
                        " AND (scp.PriceListValidityFrom IS NULL OR @SelectedDate > scp.PriceListValidityFrom) " +
                        "AND (scp.PriceListValidityTo IS NULL OR @SelectedDate < scp.PriceListValidityTo) " +
                        "AND sacc.ItemCode = @ItemCode AND sacc.Active = @Active";

                // These puts must stay in the order Firm, PriceListId, Active, SelectedDate,
                // ItemCode. That is the order in which each name first appears in the SQL. Active
                // and SelectedDate appear twice but take one slot each, so the array has five
                // values.
                params.put("@Firm", String.valueOf(priceListIncomeParams.get_customerFirm()));
                params.put("@PriceListId", saopPriceList);
                params.put("@Active", String.valueOf(1));
                // This fixed-width pattern sorts text in date order, and Locale.US keeps the
                // digits ASCII, so it can be compared with the stored validity bounds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                params.put("@SelectedDate", dateFormat.format(priceListIncomeParams.get_dateTime()));
                params.put("@ItemCode", priceListIncomeParams.get_productCode());

                String[] paramsArray = params.values().toArray(new String[params.values().size()]);
                cursor = db.rawQuery(sql, paramsArray);

                // Every matching row replaces priceListTransfer, so with several rows the last one
                // wins. With none, null is returned.
                while (cursor.moveToNext()) {
                    priceListTransfer = new PriceListTransfer();

                    if (!cursor.isNull(cursor.getColumnIndex("ExcludeDiscount")) && cursor.getInt(cursor.getColumnIndex("ExcludeDiscount")) == 1) {
                        priceListTransfer.set_discountType1("EXCLUDE_DISCOUNT");
                    }

                    priceListTransfer.set_price(cursor.isNull(cursor.getColumnIndex("Price")) ? BigDecimal.ZERO : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price"))));

                    // Quantity breaks apply only to a positive amount. For a null, zero or
                    // negative amount the plain Price stays.
                    if (priceListIncomeParams.get_amount() != null && priceListIncomeParams.get_amount().compareTo(BigDecimal.ZERO) == 1) {

                        String quantityColumn;
                        String priceForQuantityColumn;
                        quantityColumn = "Quantity1";
                        priceForQuantityColumn = "PriceForQuantity1";

                        // Tiers are checked from 1 to 5, and each one the amount reaches
                        // overwrites the price. The last qualifying tier in column order wins,
                        // whatever its size. Example: Quantity1=10 at 9 and Quantity2=50 at 8 give
                        // 8 for an amount of 60, 9 for 20, and the base Price for 5.
                        for (int quantityCount = 1; quantityCount < 6; quantityCount++) {
                            if (quantityCount == 1) {
                                quantityColumn = "Quantity1";
                                priceForQuantityColumn = "PriceForQuantity1";
                            }
                            if (quantityCount == 2) {
                                quantityColumn = "Quantity2";
                                priceForQuantityColumn = "PriceForQuantity2";
                            }
                            if (quantityCount == 3) {
                                quantityColumn = "Quantity3";
                                priceForQuantityColumn = "PriceForQuantity3";
                            }
                            if (quantityCount == 4) {
                                quantityColumn = "Quantity4";
                                priceForQuantityColumn = "PriceForQuantity4";
                            }
                            if (quantityCount == 5) {
                                quantityColumn = "Quantity5";
                                priceForQuantityColumn = "PriceForQuantity5";
                            }

                            BigDecimal tempQuantity = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(quantityColumn)));
                            BigDecimal tempPriceForQuantity = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex(priceForQuantityColumn)));

                            // A tier counts only when its quantity and its price are both present
                            // and positive and the amount reaches the quantity. An amount equal to
                            // the quantity qualifies.
                            if (tempQuantity != null && tempPriceForQuantity != null && tempQuantity.compareTo(BigDecimal.ZERO) == 1 && tempPriceForQuantity.compareTo(BigDecimal.ZERO) == 1 && priceListIncomeParams.get_amount().compareTo(tempQuantity) >= 0) {
                                priceListTransfer.set_price(tempPriceForQuantity);
                            }
                        }
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("VATIncluded")) && cursor.getInt(cursor.getColumnIndex("VATIncluded")) == 1 && !cursor.isNull(cursor.getColumnIndex("VATRate"))) {

                        BigDecimal vatRate = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("VATRate")));
                        // The tier-adjusted gross price is kept as basePrice before price is
                        // replaced by the value derived from it and the VAT rate. Swapping these
                        // two lines would store the already converted price.
                        priceListTransfer.set_basePrice(priceListTransfer.get_price());
                        priceListTransfer.set_price(CommonFunctions.calculateTaxBase16Digits(priceListTransfer.get_price(), vatRate, 5, false));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged. The caller gets null or whatever was built before the
            // exception.
            CommonFunctions.crashlyticsLog(ex, "getSaopPriceForPL");
        } finally {
            closeCursor(cursor);
        }

        return priceListTransfer;
    }

    public int getLastUsedDocumentNumber(DocInfo docInfo) {
       // One below the next number, so a next number of 42 gives 41.
       return getNextDocNumber(docInfo) - 1;
    }

    /**
     * Same rule as for the document number, applied to the ERP sequence.
     */
    public int getLastUsedERPDocumentNumber(DocInfo docInfo) {
        return getNextErpDocNumber(docInfo) - 1;
    }

    /**
     * Returns -1 when no Settings row is found or the lookup fails, and 0 when a row exists but
     * its SettIdd is null or empty. Only the first matching row is read.
     */
    public int getSettIddForDocNumber(DocInfo docInfo) {
        int settIdd = -1;

        try {
            SQLiteDatabase myDB = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (myDB != null) {
                // First lookup is the document-number setting of type 10106, keyed by document
                // type, ERP document, terminal and firm.
                Cursor myCursor = myDB.query("Settings", new String[]{"SettIdd"}, "Doc_Type = ? AND ERPDocIdd = ? AND TerminalIdx = ? AND Sett_Type = ? AND Firm = ?", new String[]{String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_terminalIdx()), String.valueOf(10106), String.valueOf(docInfo.get_firm())}, null, null, null, null);

                if (myCursor.moveToFirst()) {
                    String settIddString = myCursor.getString(0);
                    if (settIddString != null && !settIddString.equals("")) {
                        settIdd = Integer.parseInt(settIddString);
                    } else {
                        settIdd = 0;
                    }
                } else {
                    // Fallback lookup uses types 10101 or 10100, keyed by user and DT2_Idd instead
                    // of document type and terminal.
                    myCursor = myDB.query("Settings", new String[]{"SettIdd"}, "(Sett_Type = ? OR Sett_Type = ?) AND ErpDocIdd = ? AND UserIdx = ? AND Firm = ? AND DT2_Idd = ?", new String[]{String.valueOf(10101), String.valueOf(10100), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_userIdx()), String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_dt2Idd())}, null, null, null, null);


                    if (myCursor.moveToFirst()) {
                        String settIddString = myCursor.getString(0);
                        if (settIddString != null && !settIddString.equals("")) {
                            settIdd = Integer.parseInt(settIddString);
                        } else {
                            settIdd = 0;
                        }
                    }
                }

                closeCursor(myCursor);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getSettIddForDocNumber");
        }

        // A parse failure also leaves -1, so that case is logged twice. The -1 is still returned,
        // and callers must handle it.
        if (settIdd == -1) {
            Exception tempEx = new Exception("Napaka pri pridobivanju nove vrednosti SettIdd v tabeli Settings! (Ne najdem primarnega ključa: ERPDOCIDD = '" + docInfo.get_erpDocIdd() + "'; FIRM = '" + docInfo.get_firm() + "'; USERIDX = '" + docInfo.get_userIdx() + "')");
            CommonFunctions.crashlyticsLog(tempEx, "getSettIddForDocNumber");
        }

        return settIdd;
    }

    /**
     * Builds a type-1011 product from the code alone. It passes false, so the serial filter is
     * never applied.
     */
    public StockInfo getBasicStockInfo(String productBarCode, Head head, DocInfo docInfo) {
        Position position = new Position();
        Product product = new Product();
        product.set_code(productBarCode);
        product.set_firm(docInfo.get_firm());
        product.set_type(1011);
        position.set_product(product);

        StockInfo stockInfo = getBasicStockInfo(position, head, docInfo, false);
        return stockInfo;
    }

    /**
     * @param position                - Postavka v dokumentu
     * @param head                    - Glava dokumenta
     * @param docInfo                 - Vrsta dokumenta
     * @param checkIfProdTracksSerial - Sporocim ali mi ni pomembno, ce koda tracka serijske stevilke ali ne
     * @return -  Vrnem stock osnovnih podatkov
     */
    public StockInfo getBasicStockInfo(Position position, Head head, DocInfo docInfo, boolean checkIfProdTracksSerial) {
        StockInfo stockInfo = new StockInfo();
        SQLiteDatabase db;
        Cursor cursor = null;

        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                String query;
                // -------------- SOURCE STOCK --------------
                if (head.get_sourceWarehouseCode() != null) {
                    // Without GROUP BY this aggregate always returns exactly one row, even when
                    // nothing matches. Sidd then comes from an arbitrary matching row, or is NULL,
                    // and the outer COALESCE turns a missing sum into 0. So moveToFirst below
                    // succeeds and the source info is filled even with no stock.
                    query = " SELECT Sidd, COALESCE(SUM(COALESCE(ObjectAmount1, 0)), 0) AS ObjectAmount1" +
                            " FROM Stock" +
                            " WHERE  ObjectCode = ?" +
                            " AND ObjectFirm = ?" +
                            " AND ObjectType = ? " +
                            " AND LocCode = ? " +
                            " AND LocFirm = ?" +
                            " AND LocType = ? " +
                            " AND Status = ?";

                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("ObjectCode", position.get_product().get_code());
                    params.put("ObjectFirm", String.valueOf(position.get_product().get_firm()));
                    params.put("ObjectType", String.valueOf(position.get_product().get_type()));
                    params.put("LocCode", head.get_sourceWarehouseCode());
                    params.put("LocFirm", String.valueOf(docInfo.get_firm()));
                    params.put("LocType", String.valueOf(head.get_sourceWarehouseType()));
                    params.put("Status", String.valueOf(1));

                    // The serial condition is added only when requested, when the product has
                    // addParam1 and tracks traceability, and when the position carries a non-empty
                    // serial. It is put last to match the trailing placeholder.
                    if (checkIfProdTracksSerial && position.get_product().get_addParam1() != null && position.get_product().get_product_traceability_type() != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                        if (position.get_stock() != null && position.get_stock().get_objectSerial() != null && !position.get_stock().get_objectSerial().isEmpty()) {

                            query += " AND ObjectSerial = ? ";
                            params.put("ObjectSerial", position.get_stock().get_objectSerial());
                        }
                    }

                    String[] paramsArray = params.values().toArray(new String[params.size()]);
                    cursor = db.rawQuery(query, paramsArray);

                    if (cursor.moveToFirst()) {
                        Product product = new Product();
                        product.set_code(position.get_product().get_code());
                        product.set_firm(docInfo.get_firm());
                        product.set_type(1011);
                        // The returned product is always type 1011 with traceability NONE,
                        // whatever product type was queried.
                        product.set_addParam1(IFC.PRODUCT_TRACEABILITY_TYPE.NONE.toString());

                        stockInfo.get_sourceStockInfo().set_locCode(head.get_sourceWarehouseCode());
                        stockInfo.set_sourceProductInfo(product);

                        stockInfo.get_sourceStockInfo().set_sIdd(cursor.getInt(cursor.getColumnIndex("SIdd")));
                        stockInfo.get_sourceStockInfo().set_objectAmount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                    }
                }
                // -------------- SOURCE STOCK --------------

                // -------------- DESTINATION STOCK --------------
                if (head.get_destinationWarehouseCode() != null) {
                    // Like the source query, this always yields one row, so destination info is
                    // set whenever a destination warehouse code exists.
                    query = " SELECT Sidd, COALESCE(SUM(COALESCE(ObjectAmount1, 0)), 0) AS ObjectAmount1" +
                            " FROM Stock" +
                            " WHERE  ObjectCode = ?" +
                            " AND ObjectFirm = ?" +
                            " AND ObjectType = ? " +
                            " AND LocCode = ? " +
                            " AND LocFirm = ?" +
                            " AND LocType = ? " +
                            " AND Status = ?";

                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("ObjectCode", position.get_product().get_code());
                    params.put("ObjectFirm", String.valueOf(position.get_product().get_firm()));
                    params.put("ObjectType", String.valueOf(position.get_product().get_type()));
                    params.put("LocCode", head.get_destinationWarehouseCode());
                    params.put("LocFirm", String.valueOf(docInfo.get_firm()));
                    params.put("LocType", String.valueOf(head.get_destinationWarehouseType()));
                    params.put("Status", String.valueOf(1));

                    if (checkIfProdTracksSerial && position.get_product().get_addParam1() != null && position.get_product().get_product_traceability_type() != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                        if (position.get_stock() != null && position.get_stock().get_objectSerial() != null && !position.get_stock().get_objectSerial().isEmpty()) {

                            query += " AND ObjectSerial = ? ";
                            params.put("ObjectSerial", position.get_stock().get_objectSerial());
                        }
                    }
                    String[] paramsArray = params.values().toArray(new String[params.size()]);
                    cursor = db.rawQuery(query, paramsArray);

                    if (cursor.moveToFirst()) {
                        Product product = new Product();
                        product.set_code(position.get_product().get_code());
                        product.set_firm(docInfo.get_firm());
                        product.set_type(1011);
                        product.set_addParam1(IFC.PRODUCT_TRACEABILITY_TYPE.NONE.toString());

                        stockInfo.get_destinationStockInfo().set_locCode(head.get_destinationWarehouseCode());
                        stockInfo.set_destinationProductInfo(product);

                        stockInfo.get_destinationStockInfo().set_sIdd(cursor.getInt(cursor.getColumnIndex("SIdd")));
                        stockInfo.get_destinationStockInfo().set_objectAmount1(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                    }
                }
                // -------------- DESTINATION STOCK --------------


            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getBasicStockInfo");
        } finally {
            closeCursor(cursor);
        }

        return stockInfo;
    }

    /**
     * Sums only rows with a positive amount at the source warehouse, using the firm from head
     * rather than docInfo. Returns zero when there is no source code, nothing matches or the query
     * fails.
     */
    public BigDecimal getProductPositiveSourceStock(Position position, Head head) {
        SQLiteDatabase db;
        Cursor cursor = null;

        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                String query;

                if (head.get_sourceWarehouseCode() != null) {
                    query = " SELECT SUM(COALESCE(ObjectAmount1, 0)) AS ObjectAmount1" +
                            " FROM Stock" +
                            " WHERE  ObjectCode = ?" +
                            " AND ObjectFirm = ?" +
                            " AND ObjectType = ? " +
                            " AND LocCode = ? " +
                            " AND LocFirm = ?" +
                            " AND LocType = ? " +
                            " AND ObjectAmount1 > ? " +
                            " AND Status = ? ";

                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("ObjectCode", position.get_product().get_code());
                    params.put("ObjectFirm", String.valueOf(position.get_product().get_firm()));
                    params.put("ObjectType", String.valueOf(position.get_product().get_type()));
                    params.put("LocCode", head.get_sourceWarehouseCode());
                    params.put("LocFirm", String.valueOf(head.get_firm()));
                    params.put("LocType", String.valueOf(head.get_sourceWarehouseType()));
                    params.put("ObjectAmount1", String.valueOf(BigDecimal.ZERO));
                    params.put("Status", String.valueOf(1));

                    // Unlike getBasicStockInfo, the serial filter here has no opt-out flag. It
                    // depends only on the product and the position.
                    if (position.get_product().get_addParam1() != null && position.get_product().get_product_traceability_type() != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                        if (position.get_stock() != null && position.get_stock().get_objectSerial() != null && !position.get_stock().get_objectSerial().isEmpty()) {

                            query += " AND ObjectSerial = ? ";
                            params.put("ObjectSerial", position.get_stock().get_objectSerial());
                        }
                    }

                    String[] paramsArray = params.values().toArray(new String[params.size()]);
                    cursor = db.rawQuery(query, paramsArray);

                    // SUM over no rows is NULL here, since there is no outer COALESCE. That case
                    // falls through to the zero below.
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("ObjectAmount1"))) {
                        return CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1")));
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "prodHasPositiveStock");
        } finally {
            closeCursor(cursor);
        }

        return BigDecimal.ZERO;
    }
}
