package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.pricelist.PriceSettings;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    /*
     * Builds the price and discounts for a customer and product, trying the contract tables first
     * and then the customer-type price tables; the first table with matching rows wins.
     */
    private PriceListTransfer getPantheonPogodbeniCenik(PriceListIncomeParams params, String acClassif1, String acClassif2, PriceSettings pp, BigDecimal custDiscount) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        PriceListTransfer tran = new PriceListTransfer();
        // The same fixed acInvoInOut value filters every contract and price-list query below.
        char acInvoInOut = 'P';
        boolean found = false;
        String rebateCode = null;
        String sql = null;
        LinkedHashMap<String, String> args;
        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            // Without a database the caller receives an empty transfer rather than null.
            if (db == null)
                return tran;
            //Query 1 (Contract - DL_SetSubjPriceItem):
            sql = "SELECT anPrice, anRebate, anRebate2, anRebate3 FROM DL_SetSubjPriceItem sspi " +
                    "WHERE sspi.acSubject = @Customer " +
                    "AND sspi.Firm = @Firm " +
                    "AND sspi.acInvoInOut = @acInvoInOut " +
                    "AND sspi.acIdent = @ProductCode  " +
                    "AND @SelectedDate > sspi.adDateStart " +
                    "AND (@SelectedDate1 < sspi.adDateEnd OR sspi.adDateEnd IS NULL)";
            args = new LinkedHashMap<>();
            args.put("@Customer", params.get_customerCode());
            args.put("@Firm", String.valueOf(params.get_customerFirm()));
            args.put("@acInvoInOut", String.valueOf(acInvoInOut));
            args.put("@ProductCode", params.get_productCode());
            // The dates are sent as fixed-width "yyyy-MM-dd HH:mm:ss" text in Locale.US, so
            // SQLite's text comparison orders them by time. Both bounds are strict, so a date
            // equal to adDateStart or adDateEnd does not match.
            args.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            args.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            // The SQL uses named @ parameters, but rawQuery binds by position. The map's insertion
            // order must follow the order in which the parameters first appear in the SQL. Keys
            // must be distinct, because a repeated key replaces the earlier entry and drops a
            // bound value.
            cursor = db.rawQuery(sql, args.values().toArray(new String[args.values().size()]));
            while (cursor.moveToNext()) {
                tran.set_discount1(!cursor.isNull(cursor.getColumnIndex("anRebate")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO);
                tran.set_discount2(!cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO);
                tran.set_discount3(!cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO);
                tran.set_price(!cursor.isNull(cursor.getColumnIndex("anPrice")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))) : BigDecimal.ZERO);
                found = true;
                // This runs for each row, so with several matching rows the last row's price and
                // discounts replace earlier ones before the customer discount is applied.
                if (pp.is_contractRabateAdd()) {
                    // Any calc type other than "ADD" uses the multiplied rule.
                    if (pp.get_rabateCalcType().equals("ADD")) {
                        tran.set_discount1(getCalcTypeAddDiscount(tran.get_discount1(), custDiscount));
                    } else {
                        tran.set_discount1(getPantheonMultipliedDiscount(tran.get_discount1(), custDiscount, pp.get_useContractZeroRabate()));
                    }
                }
            }
            // A single row in the item-level contract table is enough to skip all the broader
            // tables below.
            if (found)
                return tran;

            //Query 2 (Contract - DL_SetSubjPriceCateg):
            sql = " SELECT sspc.anPrice, sspc.anRebate, anRebate2, anRebate3, acClassif FROM DL_SetSubjPriceCateg sspc " +
                    " WHERE sspc.acSubject = ? AND sspc.Firm = ? AND sspc.acInvoInOut = ? " +
                    "AND ? > sspc.adDateStart AND (? < sspc.adDateEnd OR sspc.adDateEnd IS NULL)" +
                    " AND (acClassif = ? OR acClassif = ?)";
            args = new LinkedHashMap<>();
            args.put("@Customer", params.get_customerCode());
            args.put("@Firm", String.valueOf(params.get_customerFirm()));
            args.put("@acInvoInOut", String.valueOf(acInvoInOut));
            args.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            args.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            // A null classification is left out of the array, so any later value moves forward
            // into its placeholder slot.
            if (acClassif1 != null)
                args.put("@acClassif1", acClassif1);
            if (acClassif2 != null)
                args.put("@acClassif2", acClassif2);
            String[] iravni = args.values().toArray(new String[args.values().size()]);
            // The previous cursor is closed before the variable is reused. The finally block
            // closes only the last one.
            closeCursor(cursor);
            cursor = db.rawQuery(sql, iravni);
            if (pp.get_classIfUsed() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        found = true;
                        if (pp.get_classIfUsed() == 1) {
                            rebateCode = acClassif1;
                        } else if (pp.get_classIfUsed() == 2) {
                            rebateCode = acClassif2;
                        }
                        // While discount1 is still null, the first row is taken whatever its
                        // classification. After that, only rows whose acClassif equals rebateCode
                        // are applied. A get_classIfUsed value other than 1 or 2 leaves rebateCode
                        // null, so only that first row counts.
                        if (tran.get_discount1() == null || cursor.getString(cursor.getColumnIndex("acClassif")).equals(rebateCode)) {
                            if (tran.get_discount1() == null)
                                tran.set_discount1(BigDecimal.ZERO);
                            if (tran.get_discount2() == null)
                                tran.set_discount2(BigDecimal.ZERO);
                            if (tran.get_discount3() == null)
                                tran.set_discount3(BigDecimal.ZERO);
                            // Discount1 comes only from a row whose classification matches,
                            // otherwise it is zero. Discounts 2 and 3 keep adding across every row
                            // applied. Price is taken from the last row applied.
                            tran.set_discount1(!cursor.isNull(cursor.getColumnIndex("anRebate")) && cursor.getString(cursor.getColumnIndex("acClassif")).equals(rebateCode) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO);
                            tran.set_discount2(getCalcTypeAddDiscount(tran.get_discount2(), !cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO));
                            tran.set_discount3(getCalcTypeAddDiscount(tran.get_discount3(), !cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO));
                            tran.set_price(!cursor.isNull(cursor.getColumnIndex("anPrice")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))) : BigDecimal.ZERO);
                            if (pp.is_contractRabateAdd() && cursor.getString(cursor.getColumnIndex("acClassif")).equals(rebateCode)) {
                                if (pp.get_rabateCalcType().equals("ADD")) {
                                    tran.set_discount1(getCalcTypeAddDiscount(tran.get_discount1(), custDiscount));
                                } else {
                                    tran.set_discount1(getPantheonMultipliedDiscount(tran.get_discount1(), custDiscount, pp.get_useContractZeroRabate()));
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                // With no classification in use, every row's rebates are combined into the running
                // discounts using the configured calc type. Price still ends up as the last row's
                // value.
                if (cursor.moveToFirst()) {
                    do {
                        found = true;
                        if (pp.get_rabateCalcType().equals("ADD")) {
                            tran.set_discount1(getCalcTypeAddDiscount(tran.get_discount1(), !cursor.isNull(cursor.getColumnIndex("anRebate")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO));
                            tran.set_discount2(getCalcTypeAddDiscount(tran.get_discount2(), !cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO));
                            tran.set_discount3(getCalcTypeAddDiscount(tran.get_discount3(), !cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO));
                        } else {
                            tran.set_discount1(getPantheonMultipliedDiscount(tran.get_discount1(), !cursor.isNull(cursor.getColumnIndex("anRebate")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO, pp.get_useContractZeroRabate()));
                            tran.set_discount2(getPantheonMultipliedDiscount(tran.get_discount2(), !cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO, pp.get_useContractZeroRabate()));
                            tran.set_discount3(getPantheonMultipliedDiscount(tran.get_discount3(), !cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO, pp.get_useContractZeroRabate()));
                        }
                        tran.set_price(!cursor.isNull(cursor.getColumnIndex("anPrice")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))) : BigDecimal.ZERO);
                    } while (cursor.moveToNext());
                }
                // The customer discount is combined once after all rows, not once per row as in
                // the classified branch above.
                if (pp.is_contractRabateAdd() && found) {
                    if (pp.get_rabateCalcType().equals("ADD")) {
                        tran.set_discount1(getCalcTypeAddDiscount(tran.get_discount1(), custDiscount));
                    } else {
                        tran.set_discount1(getPantheonMultipliedDiscount(tran.get_discount1(), custDiscount, pp.get_useContractZeroRabate()));
                    }
                }
            }
            if (found)
                return tran;

            //Query 3 (Cennik - DL_setSubjTypePriceItem):
            sql = "SELECT sstpi.anPrice, sstpi.anRebate, sstpi.anRebate2, sstpi.anRebate3 FROM DL_setSubjTypePriceItem sstpi " +
                    " LEFT JOIN Customer c ON c.Categ1 = sstpi.acSubjType " +
                    " LEFT JOIN Products p ON p.Code = sstpi.acIdent " +
                    " WHERE c.Code = ? AND c.Type = ? AND c.Firm = ? " +
                    "AND sstpi.acIdent = ? AND sstpi.Firm = ? AND sstpi.acInvoInOut = ? " +
                    "AND ? > sstpi.adDateStart AND (? < sstpi.adDateEnd OR sstpi.adDateEnd IS NULL)";
            args = new LinkedHashMap<>();
            args.put("@CustomerCode", params.get_customerCode());
            args.put("@CustomerType", String.valueOf(params.get_customerType()));
            args.put("@CustomerFirm", String.valueOf(params.get_customerFirm()));
            args.put("@ProductCode", params.get_productCode());
            args.put("@ProductFirm", String.valueOf(params.get_productFirm()));
            args.put("@acInvoInOut", String.valueOf(acInvoInOut));
            args.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            args.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            closeCursor(cursor);
            cursor = db.rawQuery(sql, args.values().toArray(new String[args.values().size()]));
            if (cursor.moveToFirst()) {
                do {
                    tran.set_discount1(!cursor.isNull(cursor.getColumnIndex("anRebate")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO);
                    tran.set_discount2(!cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO);
                    tran.set_discount3(!cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO);
                    tran.set_price(!cursor.isNull(cursor.getColumnIndex("anPrice")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))) : BigDecimal.ZERO);
                    found = true;
                } while (cursor.moveToNext());
            }
            if (found)
                return tran;

            //Query 4 (Cennik - DL_SetSubjTypePriceCateg):
            sql = "SELECT COALESCE(sstpc.anPrice, 0) as anPrice, COALESCE(sstpc.anRebate, 0) as anRebate, sstpc.anRebate2, sstpc.anRebate3 FROM DL_SetSubjTypePriceCateg sstpc" +
                    " LEFT JOIN Customer c ON c.Categ1 = sstpc.acSubjType" +
                    " LEFT JOIN Products p ON p.Categ1 = sstpc.acClassif" +
                    " WHERE c.Code = ? AND c.Firm = ? AND c.Type = ? " +
                    "AND p.Code = ? AND p.Firm = ? AND p.Type = ? AND sstpc.acInvoInOut = ? " +
                    "AND ? > sstpc.adDateStart AND (? < sstpc.adDateEnd OR sstpc.adDateEnd IS NULL)";
            args = new LinkedHashMap<>();
            args.put("@CustomerCode", params.get_customerCode());
            args.put("@CustomerFirm", String.valueOf(params.get_customerFirm()));
            args.put("@CustomerType", String.valueOf(params.get_customerType()));
            args.put("@ProductCode", params.get_productCode());
            args.put("@ProductFirm", String.valueOf(params.get_productFirm()));
            args.put("@ProductType", String.valueOf(params.get_productType()));
            args.put("@acInvoInOut", String.valueOf(acInvoInOut));
            args.put("@SelectedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            args.put("@SelectedDate1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(params.get_dateTime()));
            closeCursor(cursor);
            cursor = db.rawQuery(sql, args.values().toArray(new String[args.values().size()]));
            if (cursor.moveToFirst()) {
                do {
                    tran.set_discount1(!cursor.isNull(cursor.getColumnIndex("anRebate")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate"))) : BigDecimal.ZERO);
                    tran.set_discount2(!cursor.isNull(cursor.getColumnIndex("anRebate2")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate2"))) : BigDecimal.ZERO);
                    tran.set_discount3(!cursor.isNull(cursor.getColumnIndex("anRebate3")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anRebate3"))) : BigDecimal.ZERO);
                    tran.set_price(!cursor.isNull(cursor.getColumnIndex("anPrice")) ? CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("anPrice"))) : BigDecimal.ZERO);
                    found = true;
                } while (cursor.moveToNext());
            }
            // When none of the four tables matched, the customer discount alone becomes discount1.
            // The price is left unset.
            if (!found) {
                if (pp.get_useContractZeroRabate()) {
                    tran.set_discount1(custDiscount);
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPanthPogodCenik");
        } finally {
            closeCursor(cursor);
        }
        return tran;
    }

}
