package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Database handler class - All SQL operation interface here
 *
 */

public class DbComm {

    Context context;

    /**
     * Loads every position of the head's document, each with its product and, when linked, its
     * stock record. A null head gives an empty list. Any failure while reading rows gives an empty
     * list too, never a partial one.
     */
    public List<Position> getPosDocPositions(Head head) {
        // Select All Query
        String selectQuery = "";
        // Values are bound by insertion order, so puts must follow the order of the "?" marks:
        // three interconnection keys, two barcode keys, then DocType, Firm, Head. Every key must
        // be distinct, because reusing a key overwrites its value in place and leaves one
        // placeholder unbound.
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();

        List<String> whereConditions = new ArrayList<>();
        List<Position> positionList = new ArrayList<>();

        if (head != null) {
            try {
                HashMap<String, String> columnsShortTitle = this.getShortTitleHashMap(head.get_firm());

                selectQuery = " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp," +
                        " Position.DocType, Position.Firm, Position.DelNote, Position.Position," +
                        " Position.Code,  Position.PositionLink, Position.Amount1, Position.Amount2," +
                        " Position.ExpectedAmount, Products.Name_Full, Position.type, Position.Notes," +
                        " COALESCE(Products.Pack, 1) as Pack,  Products.Unit1," +
                        " COALESCE(Types.DocumentIdent, '') as DocumentIdent," +
                        " Position.Price1, Position.Price2, " +
                        " Position.Discount, Position.Discount2, Position.Discount3, Position.Discount4, Position.Discount5," +
                        " Position.SAPDiscountType, Position.SAPDiscount2Type, Position.SAPDiscount3Type," +
                        " Position.SAPPacking, Position.PriceManuallyModified, " +
                        " Products.AddParam1, Products.Tax, Products.PriceMPC, Products.Categ1, Products.Categ2, Products.Categ3," +
                        " Products.BookkeepingType, Object_Interconnections.Curr_Code, " +
                        " Stock.Sidd, Stock.LocCode, Stock.LocFirm, Stock.LocType, Stock.OwnCode, Stock.OwnFirm, Stock.OwnType," +
                        " Stock.ObjectCode, Stock.ObjectType, " +
                        " Stock.ObjectFirm, Stock.ObjectSerial, Stock.ObjectAmount1, Stock.ObjectUnit1," +
                        " Stock.ObjectUnit2, Stock.ObjectDateTime, " +
                        " b.barcode, Products.ComparisonCode, Position.WorkOrderId, Position.NextServiceDate " +
                        " FROM Position" +
                        " LEFT JOIN Products ON Products.Code = Position.Code" +
                        " AND Products.Firm = Position.Firm" +
                        " AND Products.Type = Position.Type " +
                        " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                        " LEFT JOIN Object_Interconnections ON Object_Interconnections.Curr_Code = Position.Code" +
                        " AND Object_Interconnections.Curr_Firm = Position.Firm" +
                        " and Object_Interconnections.Curr_Type = Position.Type" +
                        " AND Object_Interconnections.Code = ?" +
                        " and Object_Interconnections.Firm = ?" +
                        " AND Object_Interconnections.Type = ? " +
                        " LEFT JOIN Documents_Stock_link ON Documents_Stock_link.Head = Position.Head" +
                        " AND Documents_Stock_link.Firm = Position.Firm" +
                        " AND Documents_Stock_link.DocType = Position.DocType" +
                        " AND Documents_Stock_link.DelNote = Position.DelNote" +
                        " AND Documents_Stock_link.Position = Position.Position " +
                        " LEFT JOIN Stock ON Stock.SIdd = Documents_Stock_link.SIdd " +
                        " LEFT JOIN Barcode b ON b.code = Products.Code" +
                        " AND b.Firm = Products.firm" +
                        " AND b.Status = ?" +
                        " AND b.sidd IS NULL" +
                        " AND b.BcType = ? ";

                // Only a fully present mandatory assortment, down to its code, is bound into the
                // interconnection join.
                if (head.get_customer() != null && head.get_customer().get_mandatoryAssortment() != null && head.get_customer().get_mandatoryAssortment().get_code() != null) {
                    queryParams.put("AssortmentCode", head.get_customer().get_mandatoryAssortment().get_code());
                    queryParams.put("AssortmentFirm", String.valueOf(head.get_customer().get_mandatoryAssortment().get_firm()));
                    queryParams.put("AssortmentType", String.valueOf(head.get_customer().get_mandatoryAssortment().get_type()));
                } else {
                    // Without an assortment, -1 is bound so the interconnection join finds no row,
                    // Curr_Code stays NULL and the position is marked as not on the mandatory
                    // assortment.
                    queryParams.put("AssortmentCode", "-1");
                    queryParams.put("AssortmentFirm", "-1");
                    queryParams.put("AssortmentType", "-1");
                }

                // These two values bind the Barcode join. Every barcode row matching these
                // conditions produces its own result row, and each row becomes a separate
                // Position.
                queryParams.put("Barcode.Status", String.valueOf(1));
                queryParams.put("Barcode.BcType", String.valueOf(10115));

                whereConditions.add(" Position.DocType = ? ");
                whereConditions.add(" Position.Firm = ? ");
                whereConditions.add(" Position.Head = ? ");

                queryParams.put("DocType", String.valueOf(head.get_docType()));
                queryParams.put("Firm", String.valueOf(head.get_firm()));
                queryParams.put("Head", head.get_head());

                if (whereConditions.size() > 0) {
                    selectQuery =  selectQuery + " WHERE " + join(whereConditions, " AND ");
                }
                // The array follows map insertion order, which is the placeholder order described
                // above.
                String[] whereParams = queryParams.values().toArray(new String[queryParams.values().size()]);

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                // No database means an empty list; no cursor has been opened yet.
                if (db == null) return positionList;
                Cursor cursor = db.rawQuery(selectQuery, whereParams);

                try {
                    // Weve got data?
                    if (cursor.moveToFirst()) {
                        // One Position is built per result row. A position linked to several stock
                        // records through Documents_Stock_link therefore appears once per record.
                        do {
                            Position position = new Position();

                            position.set_head(head.get_head());
                            position.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                            position.set_position(cursor.getInt(cursor.getColumnIndex("Position")));
                            position.set_docType(head.get_docType());
                            position.set_delNote(cursor.getString(cursor.getColumnIndex("DelNote")));
                            // NULL is kept as null here, because getInt would turn it into 0.
                            position.set_positionLink(cursor.isNull(cursor.getColumnIndex("PositionLink")) ? null : cursor.getInt(cursor.getColumnIndex("PositionLink")));
                            // NULL amounts become zero rather than null.
                            position.set_amount1(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount1")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount1"))));
                            position.set_amount2(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount2")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount2"))));
                            position.set_expectedAmount(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("ExpectedAmount")) ? "0" : cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
                            // The loaded amounts are kept as the baseline the current amounts can
                            // later be compared against.
                            position.set_prevAmount1(position.get_amount1());
                            position.set_prevAmount2(position.get_amount2());
                            position.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));
                            position.set_price1((cursor.isNull(cursor.getColumnIndex("Price1")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1")))));
                            position.set_price2((cursor.isNull(cursor.getColumnIndex("Price2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2")))));
                            // True only when the interconnection join matched and gave a non-empty
                            // code.
                            position.set_onMandatoryAssortment((!cursor.isNull(cursor.getColumnIndex("Curr_Code")) &&  cursor.getString(cursor.getColumnIndex("Curr_Code")) != null && !cursor.getString(cursor.getColumnIndex("Curr_Code")).isEmpty()));

                            position.set_discount((cursor.isNull(cursor.getColumnIndex("Discount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount")))));
                            position.set_discount2((cursor.isNull(cursor.getColumnIndex("Discount2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount2")))));
                            position.set_discount3((cursor.isNull(cursor.getColumnIndex("Discount3")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount3")))));
                            position.set_discount4((cursor.isNull(cursor.getColumnIndex("Discount4")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount4")))));
                            position.set_discount5((cursor.isNull(cursor.getColumnIndex("Discount5")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount5")))));

                            position.set_sAPPacking(cursor.getString(cursor.getColumnIndex("SAPPacking")));

                            position.set_priceManuallyModified(cursor.isNull(cursor.getColumnIndex("PriceManuallyModified")) ? null : cursor.getInt(cursor.getColumnIndex("PriceManuallyModified")));
                            
                            position.set_workOrderId(cursor.getString(cursor.getColumnIndex("WorkOrderId")));
                            

                            // Datum naslednjega servisa
                            String dateString = cursor.getString(cursor.getColumnIndex("NextServiceDate"));
                            // A bad NextServiceDate only clears this one date; the row is still
                            // added.
                            if (dateString != null && !dateString.isEmpty()) {
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date nextServiceDate = dateFormat.parse(dateString);
                                    position.set_nextServiceDate(nextServiceDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    // Č sestavljanje datuma ne uspe, nastavi na null
                                    position.set_nextServiceDate(null);
                                }
                            } else {
                                // Č je vrednost iz baze prazna ali nič
                                position.set_nextServiceDate(null);
                            }

                            Product product = new Product(columnsShortTitle);
                            // Cursor lookups ignore case, so "Name_full", "BarCode" and "SIdd"
                            // read Name_Full, barcode and Sidd.
                            product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                            // Products.Code is not selected, so this reads Position.Code; Firm and
                            // Type below likewise come from Position.
                            product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                            product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                            product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                            product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                            product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                            product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                            product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                            product.set_priceMpc(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("PriceMPC")) == null ? "0" : cursor.getString(cursor.getColumnIndex("PriceMPC"))));
                            product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                            product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                            product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                            product.set_defaultBarcode((cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode"))));
                            product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                            product.set_comparisonCode(cursor.getString(cursor.getColumnIndex("ComparisonCode")));
                            position.set_product(product);

                            // calculate tax in price
                            BigDecimal _taxPrice=BigDecimal.ZERO;
                            // Tax amount in the price, rounded to cents, for example 12.50 * 22 /
                            // 100 = 2.75, and 12.345 * 9.5 / 100 = 1.172775, which gives 1.17.
                            if(product.get_tax() != null && position.get_price1() != null) {
                                // divide without a scale needs an exact quotient. Dividing by 100
                                // always has one, so no ArithmeticException arises here.
                                _taxPrice = position.get_price1().multiply(product.get_tax()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
                            }

                            position.set_printAmountTax(_taxPrice);

                            // A Stock is attached only when the position is linked to a stock
                            // record.
                            if(!cursor.isNull(cursor.getColumnIndex("SIdd"))) {
                                Stock stock = new Stock();
                                stock.set_sIdd(cursor.getInt(cursor.getColumnIndex("SIdd")));
                                stock.set_locCode(cursor.getString(cursor.getColumnIndex("LocCode")));
                                stock.set_locFirm(cursor.getInt(cursor.getColumnIndex("LocFirm")));
                                stock.set_locType(cursor.getInt(cursor.getColumnIndex("LocType")));
                                stock.set_ownCode(cursor.getString(cursor.getColumnIndex("OwnCode")));
                                stock.set_ownFirm(cursor.getInt(cursor.getColumnIndex("OwnFirm")));
                                stock.set_ownType(cursor.getInt(cursor.getColumnIndex("OwnType")));
                                stock.set_objectCode(cursor.getString(cursor.getColumnIndex("ObjectCode")));
                                stock.set_objectFirm(cursor.getInt(cursor.getColumnIndex("ObjectFirm")));
                                stock.set_objectType(cursor.getInt(cursor.getColumnIndex("ObjectType")));
                                stock.set_objectSerial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                                stock.set_objectAmount1(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("ObjectAmount1")) ? "0" : cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                                stock.set_objectUnit1(cursor.getInt(cursor.getColumnIndex("ObjectUnit1")));
                                stock.set_objectUnit2(cursor.getInt(cursor.getColumnIndex("ObjectUnit2")));
                                // Unlike NextServiceDate, a ParseException here is not caught
                                // locally. It reaches the catch below and empties the whole
                                // result.
                                if(!cursor.isNull(cursor.getColumnIndex("ObjectDateTime")) && !cursor.getString(cursor.getColumnIndex("ObjectDateTime")).isEmpty()) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date parsedDate = sdf.parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime")));
                                    stock.set_objectDateTime(parsedDate);
                                }
                                position.set_stock(stock);
                            }
                            // Adding position to list
                            positionList.add(position);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e,"getSaleDocPositions");
                    // Positions read before the failure are discarded, so callers never get a
                    // partial list.
                    positionList = new ArrayList<>();
                } finally {
                    closeCursor(cursor);
                }
            } catch (Exception e) {
                // This covers failures before the query runs, such as building the short title
                // map; the list is then still empty.
                CommonFunctions.crashlyticsLog(e,"getSaleDocPositions");
            }
        }

        return positionList;
    }



    /**
     * Lists the lots (serials) of the product held at the document's location with status 1. Lots
     * already tied to this document carry their position and processed amount. Returns null if the
     * database is missing or anything fails, and an empty list when nothing matches.
     */
    public ArrayList<Lot> getAllPosLOTsDetails(Head head,Product product, DocInfo docInfo) {

        ArrayList<Lot> retLot = null;

        Cursor cursor = null;

        try {
            String query = "";

            retLot = new ArrayList<>();

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) return null;

            // The document positions are loaded up front so that each lot row can be matched to
            // its Position object.
            List<Position> selLocDocPositions = getSale().getSaleDocPositions(head);

            // The self join only picks stock entries linked to this document. For other lots
            // ProcessedAmount is 0 and Position is NULL. A lot linked several times yields one row
            // per link.
            query = " SELECT p.Position, " +
                        "so.ObjectSerial, " +
                        "so.ObjectDateTime, " +
                        "COALESCE(s.ObjectAmount1, 0) AS ProcessedAmount, " +
                        "COALESCE(so.ObjectAmount1, 0) AS StockAmount " +
                    "FROM Stock so " +
                    " LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode AND so.ObjectFirm = s.ObjectFirm AND so.ObjectType = s.ObjectType AND so.ObjectSerial = s.ObjectSerial " +
                        " AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ?) " +
                    " LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
                    " LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
                    " WHERE so.ObjectCode = ? AND so.ObjectFirm = ? AND so.ObjectType = ? AND so.LocCode = ? AND so.LocFirm = ? AND so.LocType = ? AND so.Status = ? ";

            // Bound by insertion order: the subquery's Head, Firm, DocType first, then the outer
            // WHERE in its own order. Keys must stay distinct.
            LinkedHashMap<String, String> whereConditions = new LinkedHashMap<>();

            whereConditions.put("Head", head.get_head());
            whereConditions.put("Firm", String.valueOf(head.get_firm()));
            whereConditions.put("DocType", String.valueOf(head.get_docType()));

            whereConditions.put("ObjectCode", product.get_code());
            whereConditions.put("ObjectFirm", String.valueOf(product.get_firm()));
            whereConditions.put("ObjectType", String.valueOf(product.get_type()));
            // The source location is used whenever the source warehouse code is set; the
            // destination one is used only when it is not.
            if(head.get_sourceWarehouseCode()!= null){
                whereConditions.put("LocCode", head.get_sourceLocation().get_code());
                whereConditions.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
                whereConditions.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
            }
            else if(head.get_destinationWarehouseCode()!= null){
                whereConditions.put("LocCode", head.get_destinationLocation().get_code());
                whereConditions.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
                whereConditions.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
            }
            whereConditions.put("Status", String.valueOf(1));

            String[] whereParams = whereConditions.values().toArray(new String[whereConditions.values().size()]);

            cursor = db.rawQuery(query, whereParams);


            // Weve got data?
            while (cursor.moveToNext()) {
                Lot lot = new Lot();

                if(!cursor.isNull(cursor.getColumnIndex("Position"))) {
                    for (Position tempPos : selLocDocPositions) {
                        // The first position with the same number wins.
                        if (tempPos.get_position() == cursor.getInt(cursor.getColumnIndex("Position"))) {
                            lot.set_position(tempPos);
                            break;
                        }
                    }
                }

                lot.set_lot(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                // No empty-string check here. An empty value fails to parse, and the whole call
                // returns null.
                if(!cursor.isNull(cursor.getColumnIndex("ObjectDateTime"))) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date parsedDate = sdf.parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime")));
                    lot.set_dueDate(parsedDate);
                }
                else lot.set_dueDate(null);

                lot.set_processed(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ProcessedAmount"))));
                lot.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount"))));
                // A lot with no position on this document counts as new.
                lot.set_isNew(lot.get_position() == null);
                // For document type 10001 only lots already bound to a position are returned
                if (docInfo.get_docType() != 10001 || lot.get_position() != null) {
                    retLot.add(lot);
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"getAllSaleLOTsDetails");
            // null rather than an empty list tells callers the lookup failed, as opposed to
            // finding no lots.
            retLot = null;
        } finally {
            // close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return retLot;
    }


}
