/*
 * Reads and writes the lines of an order document in the local SQLite database and keeps each
 * line's Stock row and Documents_stock_link row in step with it. Reads all go through
 * getOrderDocPositionList, which joins Position with product, unit, mandatory-assortment and
 * barcode data and turns each row into a Position carrying a Product; the two public getters
 * either narrow that to one line or return every line. Line updates and deletes run in a
 * transaction that changes Position first and then calls a private helper for the stock chain,
 * committing only when that helper reports success. Smaller methods set single checkbox columns on
 * a line, and two lookups derive a quantity step and an issue warehouse from settings through the
 * shared DbComm.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Keeps no state besides the context and DbComm; every method fetches its own database handle from
 * DbComm.DatabaseHelper, so calls do not depend on each other except through the rows they write.
 */
public class DbCommOrderDoc {

    /**
     * Used to reach DbComm.DatabaseHelper and to load error strings from the resources.
     */
    private Context context;
    /**
     * Supplies the firm short-title map, the SIdd and DIdd counters, document settings and
     * units-in-pack values used below.
     */
    private DbComm dbComm;


    /** Constructor */
    public DbCommOrderDoc(Context context, DbComm dbComm) {
        this.context = context;
        this.dbComm = dbComm;
        // With no DbComm passed in, a new one is built on the same context, so dbComm is never
        // null after construction.
        if (dbComm == null) {
            this.dbComm = new DbComm(context);
        }
    }





    /**
     * Skips null and already closed cursors, so it can be called on any exit path without extra
     * checks.
     */
    void closeCursor(Cursor c) {
        if ((c != null) && (!c.isClosed())) {
            c.close();
        }
    }



    /** Stringlist join */
    private String join(List<String> stringList, String delimiter) {

        // Example: ["a", "b", "c"] with " AND " gives "a AND b AND c"; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = stringList.iterator();

        while (iter.hasNext()) {                        // vse elemente z delimiterjem razen zadnjega
            sb.append(iter.next());
            // Stopping here after the last element is what keeps a trailing delimiter off the
            // result.
            if ( ! iter.hasNext() ) {
                break;
            }
            sb.append(delimiter);
        }
        return sb.toString();
    }




    // ==============================================================================================
    // ====  POZICIJE  ==============================================================================
    // ==============================================================================================

    /** Vrne pozicijo za podan dokument in podan index pozicije - DOC LINE
     */
    public Position getOrderDocPosition(Head docHead, DocInfo docInfo, int positionIndex) {

        // dobi pozicije podanega dokumenta z podanim indexom
        List<Position> dpos = getOrderDocPositionList(docInfo, docHead, positionIndex);

        // Exactly one row is needed; zero rows (no line with that index, or a read error, which
        // yields an empty list) and any larger count both give null.
        if ((dpos != null) && (dpos.size() == 1)) {
            return dpos.get(0);
        } else {
            return null;
        }
    }


    /** Vrne vse pozicije za podan dokument - DOC LINES
     */
    public List<Position> getOrderDocPositions(DocInfo docInfo, Head docHead) {

        // A null index leaves the Position filter out of the WHERE clause, so every line of the
        // document is returned.
        return getOrderDocPositionList(docInfo, docHead, null);
    }



    /** Funkcija za vracanje order doc pozicij
     * @param docHead  header dokumenta, za katerega iscemo pozicije
     * @param positionIndex  ce je podan, vrne samo to pozicijo
     * @return List<Position>, ob napaki prazen List
     */
    private List<Position> getOrderDocPositionList(DocInfo docInfo, Head docHead, Integer positionIndex) {
        // Declared outside the try so it is in scope for the close after the row loop.
        Cursor cur;
        List<Position> orderDocPositionList = new ArrayList<>();
        List<String> conditionList = new ArrayList<>();

        try {

            // The firm short-title map is fetched once per call and handed to every Product built
            // below; a failure here lands in the catch and the caller gets an empty list.
            HashMap<String, String> firmsShortTitleMap = dbComm.getShortTitleHashMap(docInfo.get_firm());

            // open DB
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            // With no database handle the method returns the still empty list without logging
            // anything.
            if (db != null) {

                // COALESCE gives Amount1_disp 0, Pack 1 and DocumentIdent an empty string when
                // missing; the assortment placeholders sit inside the Object_Interconnections LEFT
                // JOIN, so lines without a match are still returned, only with Curr_Code null, and
                // the Barcode join is limited to one barcode type.
                String query = " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp," +
                        " Position.DocType," +
                        " Position.Firm," +
                        " Position.DelNote," +
                        " Position.Position," +
                        " Position.Code," +
                        " Position.Amount1," +
                        " Position.Amount2," +
                        " Products.Name_Full," +
                        " Position.type," +
                        " Position.Notes," +
                        " Position.DTLastChange," +
                        " COALESCE(Products.Pack, 1) as Pack," +
                        " Position.TransferDiscountToErp," +
                        " Products.Unit1," +
                        " Products.Unit2," +
                        " COALESCE(Types.DocumentIdent, '') as DocumentIdent," +
                        " Position.Price1," +
                        " Position.Price2," +
                        " Position.Discount," +
                        " Position.Discount2," +
                        " Position.Discount3," +
                        " Position.Discount4," +
                        " Position.Discount5," +
                        " Position.SAPDiscountType," +
                        " Position.SAPDiscount2Type," +
                        " Position.SAPDiscount3Type," +
                        " Position.SAPPacking," +
                        " Products.CustomField1, " +
                        " Products.CustomField2, " +
                        " Products.CustomField3, " +
                        " Products.CustomField4, " +
                        " Products.CustomField5, " +
                        " Products.CustomField6, " +
                        " Products.CustomField7, " +
                        " Products.CustomField8, " +
                        " Products.CustomField9, " +
                        " Products.CustomField10, " +
                        " Products.CustomField11, " +
                        " Products.CustomField12, " +
                        " Products.CustomField13, " +
                        " Position.PriceManuallyModified, " +
                        " Products.AddParam1, " +
                        " Products.ComparisonCode, " +
                        " Products.Tax, " +
                        " Products.Categ1, " +
                        " Products.Categ2, " +
                        " Products.Categ3, " +
                        " Products.Categ4, " +
                        " Products.Categ5, " +
                        " Object_Interconnections.Curr_Code, " +
                        " Barcode.Barcode, " +
                        " Position.WorkOrderId, " +
                        " Position.NextServiceDate " +
                        " FROM Position " +
                        " LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
                        " LEFT JOIN Types ON Types.Type = Products.Unit1 " +
                        " LEFT JOIN Object_Interconnections ON Object_Interconnections.Curr_Code = Position.Code AND Object_Interconnections.Curr_Firm = Position.Firm and Object_Interconnections.Curr_Type = Position.Type " +
                        " AND Object_Interconnections.Code = ? and Object_Interconnections.Firm = ? AND Object_Interconnections.Type = ? " +
                        " LEFT JOIN Barcode ON Barcode.Code = Products.Code AND Barcode.Type = Products.Type AND Barcode.Firm = Products.Firm AND Barcode.BcType = ? ";

                // A LinkedHashMap keeps insertion order, so values() lines up with the '?' marks:
                // first the three join placeholders for the assortment, then the barcode type,
                // then the WHERE conditions; keys must stay unique, because a repeated key would
                // replace a value and leave one placeholder without a parameter.
                LinkedHashMap<String, String> parametersList = new LinkedHashMap<>();

                // V parametre dodamo Join podatke za mandatoryAssortment
                if (docHead.get_customer() != null) {
                    // The customer's mandatory assortment fills the join only when both the
                    // assortment and its code are set.
                    if ((docHead.get_customer().get_mandatoryAssortment() != null) && (docHead.get_customer().get_mandatoryAssortment().get_code() != null)) {
                        parametersList.put("AssortmentCode", docHead.get_customer().get_mandatoryAssortment().get_code());
                        parametersList.put("AssortmentFirm", String.valueOf(docHead.get_customer().get_mandatoryAssortment().get_firm()));
                        parametersList.put("AssortmentType", String.valueOf(docHead.get_customer().get_mandatoryAssortment().get_type()));
                    } else {
                        // "-1" is put into all three join placeholders so the parameter count
                        // still matches the query when the customer has no usable mandatory
                        // assortment.
                        parametersList.put("AssortmentCode", "-1");
                        parametersList.put("AssortmentFirm", "-1");
                        parametersList.put("AssortmentType", "-1");
                    }
                } else {
                    parametersList.put("AssortmentCode", "-1");
                    parametersList.put("AssortmentFirm", "-1");
                    parametersList.put("AssortmentType", "-1");
                }
                // Barcode type!!
                parametersList.put("BcType", String.valueOf(IFC.TYPES.INFRASTRUCTURE.DEFAULT_EAN));


                // These three conditions are added on every call, so the size check below is
                // always true and a WHERE clause is always appended.
                conditionList.add(" Position.DocType = ? ");
                conditionList.add(" Position.Firm = ? ");
                conditionList.add(" Position.Head = ? ");
                parametersList.put("DocType", String.valueOf(docHead.get_docType()));
                parametersList.put("Firm", String.valueOf(docHead.get_firm()));
                parametersList.put("Head", docHead.get_head());

                // Ce smo podali tudi pozicijo dokumenta
                if (positionIndex != null) {
                    conditionList.add(" Position.Position = ? ");
                    parametersList.put("Position", String.valueOf(positionIndex));
                }

                if (conditionList.size() > 0) {
                    query += (" WHERE " + join(conditionList, " AND "));
                }

                // Turns the ordered values into the positional argument array for rawQuery.
                String[] params = parametersList.values().toArray(new String[parametersList.values().size()]);
                cur = db.rawQuery(query, params);

                // moveToFirst is false for an empty result, and the method then returns an empty
                // list.
                if (cur.moveToFirst()) {
                    do {
                        Position orderDocPosition = new Position();

                        // osnovno
                        orderDocPosition.set_head(docHead.get_head());
                        // Head and DocType come from the document header, not from the cursor,
                        // while the line number and DelNote come from the row.
                        orderDocPosition.set_position(cur.getInt(cur.getColumnIndex("Position")));
                        orderDocPosition.set_docType(docHead.get_docType());
                        orderDocPosition.set_delNote(cur.getString(cur.getColumnIndex("DelNote")));

                        // A NULL amount becomes "0" before conversion, so both amounts are set
                        // from a string even for empty columns.
                        orderDocPosition.set_amount1(CommonFunctions.newBigDecimal((cur.getString(cur.getColumnIndex("Amount1")) == null) ? "0" : cur.getString(cur.getColumnIndex("Amount1"))));
                        orderDocPosition.set_amount2(CommonFunctions.newBigDecimal((cur.getString(cur.getColumnIndex("Amount2")) == null) ? "0" : cur.getString(cur.getColumnIndex("Amount2"))));
                        // Amount1_disp is coalesced to 0 in the SQL, so a line with no stored
                        // value still gets the string "0" here.
                        orderDocPosition.set_amount1_disp(cur.isNull(cur.getColumnIndex("Amount1_disp")) ? null: cur.getString(cur.getColumnIndex("Amount1_disp")));
                        orderDocPosition.set_notes(cur.isNull(cur.getColumnIndex("Notes")) ? null: cur.getString(cur.getColumnIndex("Notes")));
                        orderDocPosition.set_price1(CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Price1"))));
                        orderDocPosition.set_price2(CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Price2"))));

                        // Object_Interconnections podatki: pozicija je na obveznem asortimentu, ce je Curr_Code neprazen
                        orderDocPosition.set_onMandatoryAssortment((cur.getString(cur.getColumnIndex("Curr_Code")) != null)
                                && (!cur.getString(cur.getColumnIndex("Curr_Code")).isEmpty()));

                        // Discounts
                        orderDocPosition.set_discount(cur.isNull(cur.getColumnIndex("Discount"))
                                ? null : CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Discount"))));
                        orderDocPosition.set_discount2(cur.isNull(cur.getColumnIndex("Discount2"))
                                ? null : CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Discount2"))));
                        orderDocPosition.set_discount3(cur.isNull(cur.getColumnIndex("Discount3"))
                                ? null : CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Discount3"))));
                        orderDocPosition.set_discount4(cur.isNull(cur.getColumnIndex("Discount4"))
                                ? null : CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Discount4"))));
                        orderDocPosition.set_discount5(cur.isNull(cur.getColumnIndex("Discount5"))
                                ? null : CommonFunctions.newBigDecimal(cur.getString(cur.getColumnIndex("Discount5"))));

                        // Dodamo se SAPPacking
                        orderDocPosition.set_sAPPacking(cur.getString(cur.getColumnIndex("SAPPacking")));

                        //Transfer Discount to ERP
                        orderDocPosition.set_transferDiscountToErp(cur.getInt(cur.getColumnIndex("TransferDiscountToErp")));

                        // Stored NULLs stay null here rather than becoming 0 as getInt would give.
                        orderDocPosition.set_priceManuallyModified(cur.isNull(cur.getColumnIndex("PriceManuallyModified")) ? null : cur.getInt(cur.getColumnIndex("PriceManuallyModified")));
                        orderDocPosition.set_workOrderId(cur.isNull(cur.getColumnIndex("WorkOrderId")) ? null : cur.getString(cur.getColumnIndex("WorkOrderId")));

                        // nextServiceDate, preveri za null in vrne date
                        String dateToParse = cur.getString(cur.getColumnIndex("NextServiceDate"));
                        // A missing or empty NextServiceDate gives null; a value that fails to
                        // parse is logged and also gives null, and the rest of the line is still
                        // read.
                        if (dateToParse == null || dateToParse.isEmpty()) {
                            orderDocPosition.set_nextServiceDate(null);
                        } else {
                            try {
                                // Same pattern as the one updateOrderPosition writes, so stored
                                // dates round-trip.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                Date date = sdf.parse(dateToParse);
                                orderDocPosition.set_nextServiceDate(date);
                            } catch (ParseException pex) {
                                pex.printStackTrace();
                                orderDocPosition.set_nextServiceDate(null);
                            }
                        }



                        orderDocPosition.set_unit1((cur.isNull(cur.getColumnIndex("Unit1"))) ? null : cur.getInt(cur.getColumnIndex("Unit1")));
                        orderDocPosition.set_unit2((cur.isNull(cur.getColumnIndex("Unit2"))) ? null : cur.getInt(cur.getColumnIndex("Unit2")));
                        // Unlike NextServiceDate, a ParseException on DTLastChange is not caught
                        // here; it reaches the outer catch and the whole call returns an empty
                        // list.
                        orderDocPosition.set_dTLastChange((cur.isNull(cur.getColumnIndex("DTLastChange"))) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cur.getString(cur.getColumnIndex("DTLastChange"))));
                        // product
                        Product product = new Product(firmsShortTitleMap);
                        product.set_name_full(cur.getString(cur.getColumnIndex("Name_full")));
                        product.set_code(cur.getString(cur.getColumnIndex("Code")));
                        product.set_firm(cur.getInt(cur.getColumnIndex("Firm")));
                        product.set_type(cur.getInt(cur.getColumnIndex("Type")));
                        // Pack is already coalesced to 1 in the SQL; the "1" fallback covers the
                        // same case again.
                        product.set_productPack(CommonFunctions.newBigDecimal((cur.getString(cur.getColumnIndex("Pack")) == null) ? "1" : cur.getString(cur.getColumnIndex("Pack"))));
                        product.set_defaultBarcode((cur.isNull(cur.getColumnIndex("BarCode"))) ? null : cur.getString(cur.getColumnIndex("BarCode")));

                        // The product's unit types repeat the Unit1/Unit2 values just stored on
                        // the line.
                        product.set_unitType((cur.isNull(cur.getColumnIndex("Unit1"))) ? null : cur.getInt(cur.getColumnIndex("Unit1")));
                        product.set_packUnitType((cur.isNull(cur.getColumnIndex("Unit2"))) ? null : cur.getInt(cur.getColumnIndex("Unit2")));
                        // DocumentIdent comes from the Types row for Unit1 and is an empty string
                        // when there is none.
                        product.set_unitTitle(cur.getString(cur.getColumnIndex("DocumentIdent")));

                        product.set_addParam1(cur.getString(cur.getColumnIndex("AddParam1")));

                        // Tax
                        product.set_tax(CommonFunctions.newBigDecimal((cur.getString(cur.getColumnIndex("Tax")) != null) ? cur.getString(cur.getColumnIndex("Tax")) : "0"));

                        // Category fields
                        product.set_categ1(cur.getString(cur.getColumnIndex("Categ1")));
                        product.set_categ2(cur.getString(cur.getColumnIndex("Categ2")));
                        product.set_categ3(cur.getString(cur.getColumnIndex("Categ3")));
                        product.set_categ4(cur.getString(cur.getColumnIndex("Categ4")));
                        product.set_categ5(cur.getString(cur.getColumnIndex("Categ5")));
                        // custom fields
                        product.set_customField1(cur.getString(cur.getColumnIndex("CustomField1")));
                        product.set_customField2(cur.getString(cur.getColumnIndex("CustomField2")));
                        product.set_customField3(cur.getString(cur.getColumnIndex("CustomField3")));
                        product.set_customField4(cur.getString(cur.getColumnIndex("CustomField4")));
                        product.set_customField5(cur.getString(cur.getColumnIndex("CustomField5")));
                        product.set_customField6(cur.getString(cur.getColumnIndex("CustomField6")));
                        product.set_customField7(cur.getString(cur.getColumnIndex("CustomField7")));
                        product.set_customField8(cur.getString(cur.getColumnIndex("CustomField8")));
                        product.set_customField9(cur.getString(cur.getColumnIndex("CustomField9")));
                        product.set_customField10(cur.getString(cur.getColumnIndex("CustomField10")));
                        product.set_customField11(cur.getString(cur.getColumnIndex("CustomField11")));
                        product.set_customField12(cur.getString(cur.getColumnIndex("CustomField12")));
                        product.set_customField13(cur.getString(cur.getColumnIndex("CustomField13")));

                        product.set_comparisonCode(cur.getString(cur.getColumnIndex("ComparisonCode")));

                        orderDocPosition.set_product(product);

                        // znesek davka na price1, zaokrozen na 2 decimalki
                        if ((orderDocPosition.get_product().get_tax() != null) && (orderDocPosition.get_price1() != null)) {
                            // Tax on Price1 as a percentage, rounded half up to cents; for example
                            // Price1 9.99 and tax 22 give 219.78 / 100 = 2.1978, stored as 2.20.
                            // Dividing by 100 always ends, so this divide cannot throw for a
                            // non-terminating result.
                            orderDocPosition.set_printAmountTax(orderDocPosition.get_price1().multiply(orderDocPosition.get_product().get_tax()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP));
                        } else {
                            orderDocPosition.set_printAmountTax(BigDecimal.ZERO);
                        }

                        orderDocPositionList.add(orderDocPosition);

                    } while (cur.moveToNext());
                }

                // Closed only after the loop; the list is returned whether or not any row was
                // read.
                cur.close();
            }

            return orderDocPositionList;

        } catch (Exception e) {
            // Any exception is logged and the caller gets an empty list, which looks the same as a
            // document with no lines.
            CommonFunctions.crashlyticsLog(e, "getOrderDocPositionList");
        }
        return new ArrayList<>();    // V primeru napake vrne prazen List<>
    }



    /** UPDATE obstojece pozicije in posodobi ali doda zapis v stock chain
     * @param docHead
     * @param position
     * @return      DbReturnObject z morebitno napako
     */
    public DbReturnObject updateOrderPosition(Head docHead, Position position) {
        // With no database handle this object is returned as created, without its error fields
        // being set here.
        DbReturnObject rObj = new DbReturnObject();

        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                // One transaction covers the Position update and the stock-chain step, so a
                // failure in either leaves both tables unchanged.
                db.beginTransaction();

                ContentValues cv = new ContentValues();
                // Amount1 is written on every call as the string form of the BigDecimal.
                cv.put("Amount1", String.valueOf(position.get_amount1()));

                // cene samo, ce sta obe podani
                if ((position.get_price1() != null) && (position.get_price2() != null)) {
                    cv.put("Price1", String.valueOf(position.get_price1()));
                    cv.put("Price2", String.valueOf(position.get_price2()));
                }

                // Discounts
                if (position.get_discount() != null) {
                    cv.put("Discount", String.valueOf(position.get_discount()));
                    if (position.get_sAPDiscountType() != null) {
                        cv.put("SAPDiscountType", String.valueOf(position.get_sAPDiscountType()));
                    }
                }
                if (position.get_discount2() != null) {
                    cv.put("Discount2", String.valueOf(position.get_discount2()));
                    if (position.get_sAPDiscount2Type() != null) {
                        cv.put("SAPDiscount2Type", String.valueOf(position.get_sAPDiscount2Type()));
                    }
                }
                if (position.get_discount3() != null) {
                    cv.put("Discount3", String.valueOf(position.get_discount3()));
                    if (position.get_sAPDiscount3Type() != null) {
                        cv.put("SAPDiscount3Type", String.valueOf(position.get_sAPDiscount3Type()));
                    }
                }
                if (position.get_discount4() != null) {
                    cv.put("Discount4", String.valueOf(position.get_discount4()));
                }
                if (position.get_discount5() != null) {
                    cv.put("Discount5", String.valueOf(position.get_discount5()));
                }

                // Notes is written on every call, so a null note clears the stored one.
                cv.put("Notes", position.get_notes());
                // Stamps the change time in the same pattern that getOrderDocPositionList parses.
                cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                // Ce je bila cena spremenjena rocno
                if ((position.get_priceManuallyModified() != null) && (position.get_priceManuallyModified() == 1)) {
                    cv.put("PriceManuallyModified", 1);
                }
                // Zapisi se WorkOrderId
                cv.put("WorkOrderId", position.get_workOrderId());

                // NextService date, ce je podan ga doda, sicer null
                if (position.get_nextServiceDate() != null) {
                    cv.put("NextServiceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_nextServiceDate()));
                } else {
                    // A null date clears the column instead of keeping the old value.
                    cv.putNull("NextServiceDate");
                }

                // update
                int r = db.update("Position", cv, "Head = ? AND Position = ? AND DocType = ? AND DelNote = ? AND Firm = ? ", new String[]{position.get_head(), String.valueOf(position.get_position()), String.valueOf(position.get_docType()), String.valueOf(position.get_delNote()), String.valueOf(position.get_product().get_firm())});
                // No matching row gives an error; the transaction is not marked successful, so
                // endTransaction rolls it back.
                if (r == 0) {
                    rObj.set_errorText(context.getString(R.string.dbcomm_updatesaleposition_error_updating_position));
                    rObj.set_isError(true);
                } else {
                    // ce link ze obstaja, se posodobi stock, sicer se vstavi nov stock in link
                    String querySIdd = " SELECT SIdd FROM Documents_stock_link WHERE Head = ? AND Firm = ? AND DocType = ? AND Position = ? AND DelNote = ? ";

                    // query parameters
                    LinkedHashMap<String, String> parametersList1 = new LinkedHashMap<>();
                    // Head, Firm and DocType come from the header here, while the update above
                    // took Firm from the product.
                    parametersList1.put("Head", docHead.get_head());
                    parametersList1.put("Firm", String.valueOf(docHead.get_firm()));
                    parametersList1.put("DocType", String.valueOf(docHead.get_docType()));
                    parametersList1.put("Position", String.valueOf(position.get_position()));
                    parametersList1.put("DelNote", position.get_delNote());

                    String[] params = parametersList1.values().toArray(new String[parametersList1.values().size()]);
                    Cursor c = db.rawQuery(querySIdd, params);

                    // Only the first link row is used when more than one matches.
                    if (c.moveToFirst()) {
                        int sIdd = c.getInt(0);

                        // Success is marked only after the stock row is updated; a false result
                        // leaves the transaction unmarked, so the Position update is rolled back
                        // too.
                        if (updateOrderPositionToStockChain(sIdd, position)) {
                            db.setTransactionSuccessful();
                            rObj.set_isError(false);
                        } else {
                            rObj.set_errorText("Position stock chain not updated");
                            rObj.set_isError(true);
                        }

                    } else {
                        // Creates the missing Stock and link rows; the commit again depends on its
                        // result.
                        if (insertOrderPositionToStockChain(docHead, position)) {
                            db.setTransactionSuccessful();
                            rObj.set_isError(false);
                        } else {
                            rObj.set_errorText("Position stock chain not inserted");
                            rObj.set_isError(true);
                        }
                    }

                    // Closed on both branches before leaving the try.
                    c.close();
                }

            } catch (Exception fme) {
                // The exception text is formatted into the resource message, and finally still
                // ends the transaction without committing.
                rObj.set_errorText(MessageFormat.format(context.getString(R.string.error_with_message), fme.getMessage()));
                rObj.set_isError(true);
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached, otherwise
                // it rolls back every change made since beginTransaction.
                db.endTransaction();
            }

            // Closed after the transaction ends; every method here fetches the database again from
            // the helper.
            if (db != null) {
                db.close();
            }

        }
        return rObj;
    }



    /** Insert order position v stock in documents stock link
     * @param orderPosition
     * @param docHead
     * @return  true, false
     */
    private boolean insertOrderPositionToStockChain(Head docHead, Position orderPosition) {
        // Stays false unless both the Stock and the link insert succeed.
        boolean result = false;
        try {
            // Both ids are drawn from DbComm's counters before any insert; the SIdd is what ties
            // the link row to the Stock row.
            int stockIdd = dbComm.getNextSidd();
            int linkIdd = dbComm.getNextDidd();

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // STOCK zapis
                ContentValues stockVal = new ContentValues();
                stockVal.put("SIdd", stockIdd);
                stockVal.put("LocCode", "0");
                // Location and owner come from the header's customer; a header without a customer
                // throws here, which the catch turns into false.
                stockVal.put("LocFirm", docHead.get_customer().get_firm());
                stockVal.put("LocType", docHead.get_customer().get_type());

                stockVal.put("OwnCode", docHead.get_customer().get_code());
                stockVal.put("OwnFirm", docHead.get_customer().get_firm());
                stockVal.put("OwnType", docHead.get_customer().get_type());

                // The stocked object is the line's product, identified by code, firm and type.
                stockVal.put("ObjectCode", orderPosition.get_product().get_code());    // KODA produkta
                stockVal.put("ObjectFirm", orderPosition.get_product().get_firm());
                stockVal.put("ObjectType", orderPosition.get_product().get_type());

                // The quantity is the line's Amount1 as text, the same value
                // updateOrderPositionToStockChain writes later.
                stockVal.put("ObjectAmount1", String.valueOf(orderPosition.get_amount1()));
                stockVal.put("ObjectUnit1", orderPosition.get_product().get_unitType());
                stockVal.put("ObjectUnit2", orderPosition.get_product().get_packUnitType());

                // The same fixed status is written on the Stock row and on the link row below.
                stockVal.put("Status", 9);

                long stockInsId = db.insert("Stock", null, stockVal);
                // SQLiteDatabase.insert returns -1 on failure, so the link row is written only
                // after the Stock row exists.
                if (stockInsId > 0) {
                    // DOCUMENTS_STOCK_LINK zapis
                    ContentValues dslValues = new ContentValues();
                    dslValues.put("DIdd", linkIdd);
                    dslValues.put("SIdd", stockIdd);
                    dslValues.put("Head", docHead.get_head());
                    dslValues.put("Firm", docHead.get_firm());
                    dslValues.put("DocType", docHead.get_docType());
                    dslValues.put("DelNote", orderPosition.get_delNote());
                    dslValues.put("Position", orderPosition.get_position());
                    dslValues.put("Status", 9);

                    // The link row carries the header keys plus the line's DelNote and Position,
                    // matching the columns updateOrderPosition and the delete methods look up.
                    long lnkInsId = db.insert("Documents_stock_link", null, dslValues);
                    if (lnkInsId > 0) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            // Logged and reported as false, which makes the caller roll back its transaction.
            CommonFunctions.crashlyticsLog(e, "insertOrderPositionToS");
        }
        return result;
    }



    /** Posodobi kolicino v obstojecem stock zapisu pozicije
     * @param stockIdd SIdd stock zapisa
     * @param orderPosition
     * @return  result
     */
    private boolean updateOrderPositionToStockChain(int stockIdd, Position orderPosition) {
        boolean result = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // update samo amount
                ContentValues stockVal = new ContentValues();
                // Only the quantity changes; owner, product and units keep the values from the
                // insert.
                stockVal.put("ObjectAmount1", String.valueOf(orderPosition.get_amount1()));

                // update
                String whereClause = "SIdd = ?";
                String[] params = new String[]{String.valueOf(stockIdd)};
                int updateSt = db.update("Stock", stockVal, whereClause, params);
                // Exactly one row must change; a missing Stock row for the SIdd gives 0 and
                // therefore false.
                if (updateSt == 1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateOrderPositionToSt");
        }
        return result;
    }




    /** Delete all positions for header
     */
    public boolean deleteOrderAllPosition(Head docHead) {
        // Removes every line of a document together with its Stock and link rows in one
        // transaction.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                // There is no catch block, so an exception rolls back in finally and then reaches
                // the caller.
                db.beginTransaction();
                StringBuilder whereClauseBuilder = new StringBuilder();
                LinkedHashMap<String, String> parametersList = new LinkedHashMap<>();

                // POSITION DELETE
                whereClauseBuilder.append("Head = ? AND ");
                parametersList.put("Head", docHead.get_head());
                whereClauseBuilder.append("Firm = ? AND ");
                parametersList.put("Firm", String.valueOf(docHead.get_firm()));
                whereClauseBuilder.append("DocType = ? ");
                parametersList.put("DocType", String.valueOf(docHead.get_docType()));
                String whereClause = whereClauseBuilder.toString();
                String[] params = parametersList.values().toArray(new String[parametersList.values().size()]);

                // Lines are matched only by Head, Firm and DocType, so every DelNote of the
                // document is removed.
                int deleteCount = db.delete("Position", whereClause, params);

                // ce je kaj zbrisal
                if (deleteCount > 0) {

                    // se stock in stock link, vse glede na header
                    StringBuilder whereClauseBuilder2 = new StringBuilder();
                    LinkedHashMap<String, String> parametersList2 = new LinkedHashMap<>();

                    whereClauseBuilder2.append("Head = ? AND ");
                    parametersList2.put("Head", docHead.get_head());
                    whereClauseBuilder2.append("Firm = ? AND ");
                    parametersList2.put("Firm", String.valueOf(docHead.get_firm()));
                    whereClauseBuilder2.append("DocType = ? ");
                    parametersList2.put("DocType", String.valueOf(docHead.get_docType()));
                    String whereClauseDsl = whereClauseBuilder2.toString();
                    String[] paramsDsl = parametersList2.values().toArray(new String[parametersList2.values().size()]);

                    // get stock chain idd from documents stock link
                    Cursor cur = db.query("Documents_stock_link", new String[]{"SIdd"}, whereClauseDsl, paramsDsl, null, null, null);
                    List<Integer> stockIddList = new ArrayList<>();

                    while (cur.moveToNext()) {
                        stockIddList.add(cur.getInt(cur.getColumnIndex("SIdd")));
                    }
                    cur.close();

                    // Stock, en parameter za vsak SIdd
                    if (!stockIddList.isEmpty()) {
                        // One placeholder per SIdd; for example ids 5 and 8 give "SIdd IN (?,?)"
                        // with parameters "5" and "8".
                        StringBuilder placeholders = new StringBuilder();
                        String[] stockParams = new String[stockIddList.size()];
                        for (int i = 0; i < stockIddList.size(); i++) {
                            placeholders.append(i == 0 ? "?" : ",?");
                            stockParams[i] = String.valueOf(stockIddList.get(i));
                        }
                        db.delete("Stock", "SIdd IN (" + placeholders + ")", stockParams);
                    }

                    // Documents stock link
                    db.delete("Documents_stock_link", whereClauseDsl, paramsDsl);

                    // The return inside try still runs finally, and endTransaction then commits
                    // because the transaction was marked successful.
                    db.setTransactionSuccessful();
                    return true;
                }
            } finally {
                db.endTransaction();
            }
        }
        // Reached when the database handle is null or the document had no lines.
        return false;
    }




    /** Delete position
     *
     * @param position
     * @return  true, false
     */
    public boolean deleteOrderPosition(Position position) {
        // Deletes one line and its stock chain in one transaction; the result is true only when
        // both steps succeed.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();

                StringBuilder whereClauseBuilder = new StringBuilder();
                LinkedHashMap<String, String> parametersList = new LinkedHashMap<>();

                // POSITION DELETE
                whereClauseBuilder.append("Head = ? AND ");
                parametersList.put("Head", position.get_head());
                whereClauseBuilder.append("Firm = ? AND ");
                // Firm is taken from the line's product, as in updateOrderPosition and the
                // stock-link helper.
                parametersList.put("Firm", String.valueOf(position.get_product().get_firm()));
                whereClauseBuilder.append("DocType = ? AND ");
                parametersList.put("DocType", String.valueOf(position.get_docType()));
                whereClauseBuilder.append("DelNote = ? AND ");
                parametersList.put("DelNote", position.get_delNote());
                whereClauseBuilder.append("Position = ? ");
                parametersList.put("Position", String.valueOf(position.get_position()));

                String whereClause = whereClauseBuilder.toString();
                String[] params = parametersList.values().toArray(new String[parametersList.values().size()]);

                int deleteCount = db.delete("Position", whereClause, params);

                // ce je zbrisal pozicijo, gre se v link in stock
                if (deleteCount == 1) {
                    // A false result from the helper rolls back the Position delete as well.
                    if (deleteOrderPositionToStockLink(position)) {
                        db.setTransactionSuccessful();
                        return true;
                    }
                }
            } finally {
                db.endTransaction();
            }
        }
        return false;
    }



    /** Poisce link zapis pozicije, zbrise stock in na koncu se link
     * @param position
     * @return  true, false
     */
    private boolean deleteOrderPositionToStockLink(Position position) {

        // Uses the same five keys as deleteOrderPosition to find the line's link row.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                StringBuilder whereClauseBuilder = new StringBuilder();
                LinkedHashMap<String, String> parametersList = new LinkedHashMap<>();

                whereClauseBuilder.append("Head = ? AND ");
                parametersList.put("Head", position.get_head());
                whereClauseBuilder.append("Firm = ? AND ");
                parametersList.put("Firm", String.valueOf(position.get_product().get_firm()));
                whereClauseBuilder.append("DocType = ? AND ");
                parametersList.put("DocType", String.valueOf(position.get_docType()));
                whereClauseBuilder.append("DelNote = ? AND ");
                parametersList.put("DelNote", position.get_delNote());
                whereClauseBuilder.append("Position = ? ");
                parametersList.put("Position", String.valueOf(position.get_position()));

                String whereClause = whereClauseBuilder.toString();
                String[] params = parametersList.values().toArray(new String[parametersList.values().size()]);

                Cursor cur = db.query("Documents_stock_link", new String[]{"SIdd"}, whereClause, params, null, null, null);

                // Only the first link row is used; its SIdd identifies the Stock row to remove.
                if (cur.moveToFirst()) {

                    int stockIdd = cur.getInt(cur.getColumnIndex("SIdd"));
                    cur.close();
                    // The Stock row must delete exactly one row before the link rows with that
                    // SIdd are removed, and that delete must also hit exactly one row.
                    int stockDelete = db.delete("Stock", "SIdd = ?", new String[]{String.valueOf(stockIdd)});
                    if (stockDelete == 1) {
                        int dslDelete = db.delete("Documents_stock_link", "SIdd = ?", new String[]{String.valueOf(stockIdd)});
                        if (dslDelete == 1) {
                            return true;
                        }
                    }
                } else {
                    // ni link zapisa, nimamo kaj brisati
                    cur.close();
                    // A line without a link row has no stock chain, so the delete counts as
                    // successful.
                    return true;
                }

                // Reached when either delete count is not one; the method then returns false.
                cur.close();
            } catch (Exception e) {
                // Any exception is logged and gives false, which rolls back the caller's Position
                // delete.
                CommonFunctions.crashlyticsLog(e, "deleteDocumentsStockLin");
            }
        }
        return false;
    }



    /** Update prisotnosti, change na pozicijo
     *
     * @param isChecked Boolean vrednost checkboxa - prisotnost
     * @param sndPos    Position object - trenutna pozicija
     * @param docKey    String Head - doc key ID
     * @return true; false
     */
    public Boolean updatePrisotnost(Boolean isChecked, Position sndPos, String docKey) {
        // Stores the checkbox as "1" or "0" in Amount1_disp; a null isChecked throws on unboxing,
        // which is caught and gives false.
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put("Amount1_disp", (isChecked) ? "1" : "0");

                // nastavi da je spremenjen
                cv.put("Changed", "1");
                cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                // The row is matched only by Head and Position, without DocType, Firm or DelNote.
                int updateSt = db.update("Position", cv, "Head = ? AND Position = ?", new String[]{docKey, String.valueOf(sndPos.get_position())});
                // Any count other than one is turned into an exception so it is logged and the
                // method returns false.
                if (updateSt != 1) {
                    throw new Exception("Posodabljanje kljukic je vplivalo na " + String.valueOf(updateSt) + " vrstic, moralo pa bi samo na eno!");
                }

                return true;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updatePrisotnost");
        }
        // Also returned when the database handle is null.
        return false;
    }





    /** Update TransferDiscountToErp na poziciji
     * @param isChecked Boolean vrednost checkboxa
     * @param sndPos    Position object - trenutna pozicija
     * @param docKey    String Head - doc key ID
     * @return true; false
     */
    public Boolean updateTransferDiscountToErp(Boolean isChecked, Position sndPos, String docKey) {
        try {

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                // Checked stores "1"; unchecked stores NULL rather than "0".
                if (isChecked) {
                    cv.put("TransferDiscountToErp", "1");
                } else {
                    cv.putNull("TransferDiscountToErp");
                }

                // nastavi da je spremenjen
                cv.put("Changed", "1");
                cv.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                // Same Head and Position match and same one-row rule as updatePrisotnost.
                int updateSt = db.update("Position", cv, "Head = ? AND Position = ?", new String[]{docKey, String.valueOf(sndPos.get_position())});
                if (updateSt != 1) {
                    throw new Exception("Posodabljanje kljukic je vplivalo na " + String.valueOf(updateSt) + " vrstic, moralo pa bi samo na eno!");
                }

                return true;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateTransferDiscountToErp");
        }
        // Returned on a null handle or after the exception is logged.
        return false;
    }













    /** Privzeti inkrement kolicine
     * Ce setting vrne 1 je inkrement st. enot v pakiranju, sicer 1
     */
    public BigDecimal getProductDefaultAmountIncrement(Product product, DocInfo docInfo) {

        // There is no catch, so any exception from the setting lookup reaches the caller. Example:
        // a setting value of 1 with a product packed by 6 gives a step of 6, any other value gives
        // 1.
        if (dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue().intValue() == 1) {
            // vrne inkrement, ki je st. enot v pakiranju
            return dbComm.getUnitsInPack(product);
        } else {        // step je 1
            return BigDecimal.ONE;
        }
    }








    /** Pridobi warehouse za orderje
     * najprej poisce ErpDocIdd userja v Settings, sicer se uporabi privzeti
     * @return  Warehouse objekt ali null
     */
    public Warehouse getWarehouseForOrderLookup(DocInfo docInfo) {
        try {
            // A read-only lookup, so the readable database is enough.
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                // prvo najdi ErpDocIdd usera
                String selectQuery1 = " SELECT ErpDocIdd FROM Settings " +
                        " WHERE Firm = ? AND Sett_Type = ? AND UserIdx = ? AND Doc_Type = ? ";
                LinkedHashMap<String, String> parametersSettings = new LinkedHashMap<>();
                parametersSettings.put("Firm", String.valueOf(docInfo.get_firm()));
                parametersSettings.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.OUTPUT_DOCUMENT));
                parametersSettings.put("UserIdx", String.valueOf(docInfo.get_userIdx()));
                parametersSettings.put("Doc_Type", String.valueOf(IFC.TYPES.DOC_TYPES.VPOGLED_V_ZALOGO));

                String[] paramsErp1 = parametersSettings.values().toArray(new String[parametersSettings.values().size()]);

                // gleda se user setting
                Cursor curErp1 = db.rawQuery(selectQuery1, paramsErp1);
                String erpIdd = null;
                // A missing row or a NULL ErpDocIdd leaves erpIdd null.
                if (curErp1.moveToFirst() && !curErp1.isNull(curErp1.getColumnIndex("ErpDocIdd"))) {
                    erpIdd = curErp1.getString(curErp1.getColumnIndex("ErpDocIdd"));
                }
                curErp1.close();

                LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();

                queryParams.put("Firm", String.valueOf(docInfo.get_firm()));
                queryParams.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.VPOGLED_V_ZALOGO));
                // Ce user ni nastavljen ali je prazen, se uporabi privzeti
                queryParams.put("ErpDocIdd", (erpIdd != null && !erpIdd.isEmpty()) ? erpIdd : String.valueOf(11001));

                String[] params = queryParams.values().toArray(new String[queryParams.values().size()]);
                // The second query reads the issue warehouse for the chosen ErpDocIdd.
                Cursor cur = db.query("SettingsErpDoc", new String[]{"IssueWarehouseCode", "Firm", "IssueWarehouseType"}, "Firm = ? AND DocType = ? AND ErpDocIdd = ? ", params, null, null, null);

                // ce najde vrne sifro skladisca
                if (cur.moveToFirst() && !cur.isNull(cur.getColumnIndex("IssueWarehouseCode"))) {
                    Warehouse warehouse = new Warehouse();
                    warehouse.set_code(cur.getString(cur.getColumnIndex("IssueWarehouseCode")));
                    // A NULL firm falls back to the document's firm, and a NULL type to the
                    // CUSTOMER type constant.
                    warehouse.set_firm((cur.isNull(cur.getColumnIndex("Firm"))) ? docInfo.get_firm() : cur.getInt(cur.getColumnIndex("Firm")));
                    warehouse.set_type((cur.isNull(cur.getColumnIndex("IssueWarehouseType"))) ? IFC.TYPES.INFRASTRUCTURE.CUSTOMER : cur.getInt(cur.getColumnIndex("IssueWarehouseType")));

                    cur.close();
                    return warehouse;
                }
                // No usable row gives null.
                cur.close();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getWarForOrderLookup");
        }
        // Null is also returned when the handle is null or after an exception is logged.
        return null;
    }




}
