package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {

    Context context;


    /**
     * Updates the Position row, then the linked Stock row's ObjectAmount1, then the active stock,
     * all in one transaction. Failures come back in the returned object instead of being thrown.
     * If the database is null, nothing is written and no error is reported.
     */
    public DbReturnObject updateServicePositionOfTypeN(Position position, Head head, Context context) {
        DbReturnObject retObj = new DbReturnObject();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if(db != null) {
                db.beginTransaction();
                try {
                    int rowsUpdated;

                    ContentValues values = new ContentValues();
                    values.put("Amount1", position.get_amount1() == null ? null : String.valueOf(position.get_amount1()));
                    values.put("Amount2", position.get_amount2() == null ? null : String.valueOf(position.get_amount2()));
                    // Prices are written only as a pair. If either is null, both stored prices
                    // stay as they were.
                    if (position.get_price1() != null && position.get_price2() != null) {
                        values.put("Price1", String.valueOf(position.get_price1()));
                        values.put("Price2", String.valueOf(position.get_price2()));
                    }
                    // A discount type is written only together with its discount, so a type
                    // without a discount is ignored.
                    if (position.get_discount() != null) {
                        values.put("Discount", String.valueOf(position.get_discount()));
                        if (position.get_sAPDiscountType() != null)
                            values.put("SAPDiscountType", String.valueOf(position.get_sAPDiscountType()));
                    }
                    if (position.get_discount2() != null) {
                        values.put("Discount2", String.valueOf(position.get_discount2()));
                        if (position.get_sAPDiscount2Type() != null)
                            values.put("SAPDiscount2Type", String.valueOf(position.get_sAPDiscount2Type()));
                    }
                    if (position.get_discount3() != null) {
                        values.put("Discount3", String.valueOf(position.get_discount3()));
                        if (position.get_sAPDiscount3Type() != null)
                            values.put("SAPDiscount3Type", String.valueOf(position.get_sAPDiscount3Type()));
                    }
                    values.put("Notes", position.get_notes());
                    // Locale.US keeps the digits ASCII. This pattern must match the one used when
                    // ObjectDateTime is parsed back when loading positions.
                    String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    values.put("DTLastChange", currentDateTime);
                    values.put("SAPPacking", position.get_sAPPacking());
                    // This only ever sets the flag to 1. A value of 0 or null leaves the stored
                    // flag unchanged.
                    if(position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1)
                        values.put("PriceManuallyModified", 1);

                    String whereStr = "";
                    LinkedList<String> whereList = new LinkedList<>();

                    // A LinkedHashMap keeps insertion order, so whereArgs lines up with the ?
                    // marks added to whereList. The keys must stay distinct, or a value is
                    // overwritten and the arguments shift.
                    LinkedHashMap<String, String> linkedHashMapForUpdate = new LinkedHashMap<>();

                    whereList.add("Position" + " = ? ");
                    linkedHashMapForUpdate.put("Position", String.valueOf(position.get_position()));
                    whereList.add("Head" + " = ? ");
                    linkedHashMapForUpdate.put("Head", head.get_head());
                    whereList.add("Firm" + " = ? ");
                    linkedHashMapForUpdate.put("Firm", String.valueOf(head.get_firm()));
                    whereList.add("DocType" + " = ? ");
                    linkedHashMapForUpdate.put("DocType", String.valueOf(head.get_docType()));
                    whereList.add("DelNote" + " = ? ");
                    linkedHashMapForUpdate.put("DelNote", getDelnote(head).get_delNote());

                    whereStr = join(whereList, " AND ");
                    String[] whereArgs = new String[linkedHashMapForUpdate.values().size()];
                    whereArgs = linkedHashMapForUpdate.values().toArray(whereArgs);

                    rowsUpdated = db.update("Position", values, whereStr, whereArgs);

                    // An exception here, or anywhere before setTransactionSuccessful, makes
                    // endTransaction roll back the whole transaction, including the Position
                    // update already done.
                    if (rowsUpdated == 0) {
                        throw new Exception("Nobena vrstica pozicij ni bila posodobljena.");
                    }
                    else {
                        String sIdd = " SELECT SIdd FROM Documents_stock_link WHERE Head = ? AND Firm = ? AND Position = ?";
                        linkedHashMapForUpdate = new LinkedHashMap<>();

                        linkedHashMapForUpdate.clear();
                        linkedHashMapForUpdate.put("Head", head.get_head());
                        // The link lookup takes Firm from the product, not from the head used in
                        // the Position update, and filters only on Head, Firm and Position. Only
                        // the first matching SIdd is used.
                        linkedHashMapForUpdate.put("Firm", String.valueOf(position.get_product().get_firm()));
                        linkedHashMapForUpdate.put("Position", String.valueOf(position.get_position()));

                        whereArgs = new String[linkedHashMapForUpdate.values().size()];
                        whereArgs = linkedHashMapForUpdate.values().toArray(whereArgs);

                        Cursor cursor = null;

                        int sidd;
                        try {
                            cursor = db.rawQuery(sIdd, whereArgs);
                            if (cursor.moveToFirst())
                                sidd = cursor.getInt(cursor.getColumnIndex("SIdd"));
                            else
                                throw new Exception("Vrstica Stocka vezana nad odkument ni bila najedena.");

                        }  finally {
                            if (cursor != null && !cursor.isClosed())
                                cursor.close();
                        }

                        // The ContentValues is reused, so it is cleared first. Otherwise every
                        // Position column set above would also be written to Stock.
                        values.clear();
                        values.put("ObjectAmount1", String.valueOf(String.valueOf(position.get_amount1())));

                        rowsUpdated = db.update("Stock", values, "SIdd = ? ", new String[] { String.valueOf(sidd) });

                        if(rowsUpdated == 0)
                            throw new Exception("Nobena vrstica stock-a vezanega na pozicijo ni bila posodobljena.");
                        else {
                            // An empty string means the active stock update succeeded. Any other
                            // text aborts and rolls back all three updates.
                            String res = updateActiveStockOnPositionUpdate(position, head, context, db);
                            if(res.equals(""))
                                db.setTransactionSuccessful();
                            else
                                throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", res));
                        }
                    }
                } catch (Exception e){
                    // Only the message is kept when rethrowing. The finally block still ends the
                    // transaction first.
                    throw new Exception(e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch(Exception exc){
            // Some exceptions carry a null message, so toString() is used to keep the error text
            // from reading as null.
            retObj.set_errorText( String.format("Napaka: %s", exc.getMessage() == null ? exc.toString() : exc.getMessage()));
            retObj.set_isError(true);
        }
        return retObj;
    }



    /**
     * Loads every position of the head with its product, the mandatory assortment flag, the
     * default barcode and the linked stock. Returns an empty list for a null head, no matching
     * rows, or any exception. Uses the context field, not a parameter.
     */
    public List<Position> getServiceDocPositions(Head head) {

        Cursor cursor = null;
        List<Position> data = new ArrayList<>();
        List<String> list = new ArrayList<>();

        if (head == null)
            return data;

        try {
            HashMap<String, String> unitShortHashMap = getShortTitleHashMap(head.get_firm());

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            if(db != null) {

                String sql = " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp, Position.DocType, Position.Firm, Position.DelNote, Position.Position, Position.Code, " +
                        " Position.PositionLink, Position.Amount1, Position.Amount2, Position.ExpectedAmount, Products.Name_Full, Position.type, Position.Notes, COALESCE(Products.Pack, 1) as Pack, " +
                        " Products.Unit1, COALESCE(Types.DocumentIdent, '') as DocumentIdent, Position.Price1, Position.Price2, " +
                        " Position.Discount, Position.Discount2, Position.Discount3, Position.Discount4, Position.Discount5, Position.SAPDiscountType, Position.SAPDiscount2Type, Position.SAPDiscount3Type, Position.SAPPacking, Position.PriceManuallyModified, " +
                        " Products.AddParam1, Products.Tax, Products.Categ1, Products.Categ2, Products.Categ3, Products.BookkeepingType, Object_Interconnections.Curr_Code, " +
                        " Stock.Sidd, Stock.LocCode, Stock.LocFirm, Stock.LocType, Stock.OwnCode, Stock.OwnFirm, Stock.OwnType, Stock.ObjectCode, Stock.ObjectType, " +
                        " Stock.ObjectFirm, Stock.ObjectSerial, Stock.ObjectAmount1, Stock.ObjectUnit1, Stock.ObjectUnit2, Stock.ObjectDateTime, " +
                        " b.barcode" +
                        " FROM Position" +
                        " LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
                        " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                        " LEFT JOIN Object_Interconnections ON Object_Interconnections.Curr_Code = Position.Code AND Object_Interconnections.Curr_Firm = Position.Firm " +
                        "and Object_Interconnections.Curr_Type = Position.Type " +
                        "AND Object_Interconnections.Code = ? and Object_Interconnections.Firm = ? " +
                        "AND Object_Interconnections.Type = ? " +
                        " LEFT JOIN Documents_Stock_link ON Documents_Stock_link.Head = Position.Head AND Documents_Stock_link.Firm = Position.Firm " +
                        "AND Documents_Stock_link.DocType = Position.DocType " +
                        "AND Documents_Stock_link.DelNote = Position.DelNote " +
                        "AND Documents_Stock_link.Position = Position.Position " +
                        " LEFT JOIN Stock ON Stock.SIdd = Documents_Stock_link.SIdd " +
                        " LEFT JOIN Barcode b ON b.code = Products.Code AND b.Firm = Products.firm AND b.Status = ? AND b.sidd IS NULL AND b.BcType = ? " +
                        "";

                // Insertion order is binding order. The map's values must follow the ? marks in
                // the SQL: three for the Object_Interconnections join, two for the Barcode join,
                // then DocType, Firm and Head for the WHERE, eight in all. A new key, or a reused
                // key that overwrites an entry, shifts every later argument.
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

                if (head.get_customer() != null && head.get_customer().get_mandatoryAssortment() != null && head.get_customer().get_mandatoryAssortment().get_code() != null) {
                    linkedHashMap.put("AssortmentCode", head.get_customer().get_mandatoryAssortment().get_code());
                    linkedHashMap.put("AssortmentFirm", String.valueOf(head.get_customer().get_mandatoryAssortment().get_firm()));
                    linkedHashMap.put("AssortmentType", String.valueOf(head.get_customer().get_mandatoryAssortment().get_type()));
                }
                else {
                    // The value -1 is used for all three join arguments, so no mandatory
                    // assortment is matched. onMandatoryAssortment then ends up false for every
                    // position.
                    linkedHashMap.put("AssortmentCode", "-1");
                    linkedHashMap.put("AssortmentFirm", "-1");
                    linkedHashMap.put("AssortmentType", "-1");
                }
                // active barcode status and primary barcode type
                linkedHashMap.put("Barcode.Status", String.valueOf(1));
                linkedHashMap.put("Barcode.BcType", String.valueOf(10115));


                list.add(" Position.DocType = ? ");
                list.add(" Position.Firm = ? ");
                list.add(" Position.Head = ? ");
                linkedHashMap.put("DocType", String.valueOf(head.get_docType()));
                linkedHashMap.put("Firm", String.valueOf(head.get_firm()));
                linkedHashMap.put("Head", head.get_head());


                // The list always holds three conditions, so the WHERE clause is always appended.
                if(list.size() > 0){
                    String mandatoryStr = " WHERE " + join(list, " AND ");
                    sql = sql + mandatoryStr ;
                }

                String[] whereArgs = new String[linkedHashMap.values().size()];
                whereArgs = linkedHashMap.values().toArray(whereArgs);

                cursor = db.rawQuery (sql, whereArgs);

                // No rows is not an error; the empty list is returned and the cursor is closed in
                // finally.
                if (!cursor.moveToFirst()) {
                    return data;
                }

                do {
                    Position position = new Position();

                    position.set_head(head.get_head());
                    position.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    position.set_position(cursor.getInt(cursor.getColumnIndex("Position")));

                    position.set_docType(head.get_docType());
                    position.set_delNote(cursor.getString(cursor.getColumnIndex("DelNote")));
                    position.set_positionLink(cursor.isNull(cursor.getColumnIndex("PositionLink")) ? null : cursor.getInt(cursor.getColumnIndex("PositionLink")));
                    // Null amounts load as 0, while null prices and discounts below stay null. The
                    // update method relies on that null to skip writing them.
                    position.set_amount1(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount1")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount1"))));
                    position.set_amount2(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount2")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount2"))));
                    position.set_expectedAmount(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("ExpectedAmount")) ? "0" : cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));

                    // The loaded amounts are kept alongside the editable ones.
                    position.set_prevAmount1(position.get_amount1());
                    position.set_prevAmount2(position.get_amount2());

                    position.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));

                    position.set_price1(cursor.isNull(cursor.getColumnIndex("Price1")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
                    position.set_price2(cursor.isNull(cursor.getColumnIndex("Price2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2"))));

                    // Curr_Code is non-empty only when the Object_Interconnections join found a
                    // row, so this flag marks products in the customer's mandatory assortment.
                    position.set_onMandatoryAssortment(cursor.isNull(cursor.getColumnIndex("Curr_Code")) == false && cursor.getString(cursor.getColumnIndex("Curr_Code")) != null && !cursor.getString(cursor.getColumnIndex("Curr_Code")).isEmpty());

                    position.set_discount(cursor.isNull(cursor.getColumnIndex("Discount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount"))));
                    position.set_discount2(cursor.isNull(cursor.getColumnIndex("Discount2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount2"))));
                    position.set_discount3(cursor.isNull(cursor.getColumnIndex("Discount3")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount3"))));
                    position.set_discount4(cursor.isNull(cursor.getColumnIndex("Discount4")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount4"))));
                    position.set_discount5(cursor.isNull(cursor.getColumnIndex("Discount5")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount5"))));
                    position.set_sAPPacking(cursor.getString(cursor.getColumnIndex("SAPPacking")));
                    position.set_priceManuallyModified(cursor.isNull(cursor.getColumnIndex("PriceManuallyModified")) ? null : cursor.getInt(cursor.getColumnIndex("PriceManuallyModified")));

                    Product product = new Product(unitShortHashMap);

                    product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                    product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    // The SQL already coalesces Pack to 1. This check is a second default for the
                    // same case.
                    product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                    product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                    product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                    product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                    product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                    product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                    product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                    product.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));
                    product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));

                    position.set_product(product);

                    BigDecimal printTaxAmount = BigDecimal.ZERO;
                    if (product.get_tax() != null && position.get_price1() != null) {
                        // Dividing by 100 always terminates, so divide() without a scale cannot
                        // throw. For example, 9.99 * 22 = 219.78, divided by 100 gives 2.1978,
                        // which rounds to 2.20.
                        printTaxAmount = position.get_price1().multiply(product.get_tax()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
                    }
                    position.set_printAmountTax(printTaxAmount);

                    // A Stock object is built only when the position has a link row. Otherwise
                    // get_stock() stays unset.
                    if (!cursor.isNull(cursor.getColumnIndex("SIdd"))) {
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
                        // Null and empty date strings are skipped. Any other text must match
                        // yyyy-MM-dd HH:mm:ss, or the parse fails and the whole load returns
                        // empty.
                        if (!cursor.isNull(cursor.getColumnIndex("ObjectDateTime")) && !cursor.getString(cursor.getColumnIndex("ObjectDateTime")).isEmpty())
                            stock.set_objectDateTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime"))));

                        position.set_stock(stock);
                    }

                    data.add(position);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // One failing row, such as an unparseable date, discards every position already read.
            CommonFunctions.crashlyticsLog(ex, "getServiceDocPositions");
            return new ArrayList<>();
        } finally {
            closeCursor(cursor);
        }

        return data;
    }

}
