package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;

/**
 * Reads prices and discount conditions from the local SQLite tables and packs them into a
 * PriceListTransfer.
 */
public class DbComm {

    /**
     * This must be set before getSapPriceList is called, because it is handed to
     * DatabaseHelper.getInstance.
     */
    Context context;

    /**
     * Builds the price and up to three discounts for one customer and product at the moment given
     * by get_dateTime(). Because the finally block always runs, price and discount1 to discount3
     * come back as non-null values even after an error or the early return. basePrice and the
     * discount types can still be null.
     */
    public PriceListTransfer getSapPriceList(PriceListIncomeParams plIncomeParams)
    {
        PriceListTransfer plTransfer = new PriceListTransfer();

        // This is the running best discount-2 amount, shared by both ZAP queries. It starts at
        // zero, so only a candidate above zero is ever taken.
        BigDecimal currentDiscount2Value = BigDecimal.ZERO;

        Cursor mCursor = null;

        try
        {
            SQLiteDatabase database = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (database == null)
            {
                // Returning here still passes through the finally block, so the caller gets zero
                // price and discounts rather than nulls.
                return plTransfer;
            }

            Boolean custPackingPayable = false;

            plTransfer.set_packing(plIncomeParams.get_packing());

            // The payer (upper customer) replaces the customer when one is linked
            String sqlCommandPlacnik = "SELECT c1.LinkToUpper as Placnik, COALESCE(c1.sapPackingPayable, 0) as PackingPayable FROM Customer c " +
                                            " LEFT JOIN Customer c1 ON c.LinkToUpper = c1.Code and c.Firm = c1.Firm and c.Type = c1.Type " +
                                            " WHERE c.Code = ? AND c.Firm = ? AND c.Type = ? ";

            mCursor = database.rawQuery(sqlCommandPlacnik, new String[] {
                    String.valueOf(plIncomeParams.get_customerCode()),
                    String.valueOf(plIncomeParams.get_customerFirm()),
                    String.valueOf(plIncomeParams.get_customerType())
            });

            if (mCursor.moveToFirst())
            {
                do
                {
                    if (!"".equals(mCursor.getString(mCursor.getColumnIndex("Placnik"))))
                    {
                        // The parameters object is changed in place, so every later query and the
                        // caller both see the payer's code instead of the original customer. If
                        // several rows come back, the last one wins.
                        plIncomeParams.set_customerCode(mCursor.getString(mCursor.getColumnIndex("Placnik")));
                    }

                    // COALESCE turns a missing payer row into 0, so packing counts as payable only
                    // when the payer's flag reads exactly "1". With no matching customer row this
                    // stays false.
                    custPackingPayable = "1".equals(mCursor.getString(mCursor.getColumnIndex("PackingPayable")));
                }
                while (mCursor.moveToNext());
            }

            // A condition applies only strictly between FromDate and ToDate, and a null ToDate
            // leaves it open-ended. A row whose FromDate equals the requested moment is not used.
            // The moment is passed as "yyyy-MM-dd HH:mm:ss" text with Locale.US, so these text
            // comparisons follow time order only while the columns hold the same zero-padded
            // format.
            String sqlCommandCenaIskanje = "SELECT Rate FROM SAP_305 WHERE Firm = ? AND CondType = ? AND Sub_Code = ? AND Sub_Type = ? " +
                                            "AND Obj_Code = ? AND Obj_Type = ? AND ? > FromDate AND (? < ToDate OR ToDate IS NULL)";

            // Each cursor is closed before the variable is reused; otherwise the earlier cursor
            // would stay open, since finally only closes the last one.
            closeCursor(mCursor);
            mCursor = database.rawQuery(sqlCommandCenaIskanje, new String[]
                    {
                            String.valueOf(plIncomeParams.get_customerFirm()),
                            String.valueOf("PR00"),
                            String.valueOf(plIncomeParams.get_customerCode()),
                            String.valueOf(plIncomeParams.get_customerType()),
                            String.valueOf(plIncomeParams.get_productCode()),
                            String.valueOf(plIncomeParams.get_productType()),
                            String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                            String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                    }
            );

            if (mCursor.moveToFirst())
            {
                do
                {
                    // When several rows match, the last one read wins. BigDecimal.valueOf(double)
                    // goes through the double's shortest string form, so 12.5 becomes 12.5 rather
                    // than a long binary expansion.
                    plTransfer.set_price(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                }
                while (mCursor.moveToNext());
            }

            // The price-list lookup runs only when no customer-specific PR00 price was found or it
            // is zero. It reaches the rate through the customer's PriceList column.
            if ((plTransfer.get_price() == null) || (BigDecimal.ZERO.equals(plTransfer.get_price())))
            {
                String sqlCommandCenaTipIskanje = "SELECT Rate FROM SAP_907 s907 " +
                        "LEFT JOIN Customer cus ON s907.PriceList = cus.PriceList " +
                        "WHERE s907.CondType = ? AND s907.Firm = ? AND cus.Code = ? and cus.Type = ? and cus.Firm = ?" +
                        " AND s907.Obj_Code = ? and s907.Obj_Type = ?" +
                        " AND ? > s907.FromDate AND (? < s907.ToDate OR s907.ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandCenaTipIskanje, new String[]
                        {
                                String.valueOf("PR00"),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                        }
                );

                if (mCursor.moveToFirst())
                {
                    do
                    {
                        plTransfer.set_price(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                    }
                    while (mCursor.moveToNext());
                }
            }

            // The base price is always read. It also fills in the price when both earlier lookups
            // left it null or zero, so it must stay after them to act only as the last fallback.
            String sqlCommandCenaBaseKat = "select Rate from SAP_004 where Firm = ? AND CondType = ? AND Obj_Code = ? and Obj_Type = ? AND ? > FromDate AND (? < ToDate OR ToDate IS NULL)";

            closeCursor(mCursor);

            mCursor = database.rawQuery(sqlCommandCenaBaseKat, new String[]
                    {
                        String.valueOf(plIncomeParams.get_customerFirm()),
                        String.valueOf("PR00"),
                        String.valueOf(plIncomeParams.get_productCode()),
                        String.valueOf(plIncomeParams.get_productType()),
                        String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                        String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                    }
            );

            if (mCursor.moveToFirst())
            {
                do
                {
                    plTransfer.set_basePrice(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));

                    if ((plTransfer.get_price() == null) || (BigDecimal.ZERO.equals(plTransfer.get_price())))
                    {
                        plTransfer.set_price(plTransfer.get_basePrice());
                    }
                }
                while (mCursor.moveToNext());
            }

            if (plTransfer.is_packing())
            {
                // Packing is fully discounted unless the payer pays for it
                if (!custPackingPayable)
                {
                    plTransfer.set_discount1(BigDecimal.valueOf(100));
                    plTransfer.set_discountType1("ZGDE");
                }
            }
            else
            {
                String sqlCommandOsnPopust = "select Rate, CondType from SAP_305 where firm = ? AND CondType = ? AND Sub_Code = ? AND " +
                        "Sub_Type = ? AND Obj_Code = ? AND Obj_Type = ? AND ? > FromDate AND (? < ToDate OR ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandOsnPopust, new String[]
                        {
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf("ZAP4"),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                        }
                );

                if (mCursor.moveToFirst()) {
                    do {
                        // compareTo == -1 means the stored rate is lower than this row's rate, so
                        // the highest ZAP4 rate wins and a tie keeps the earlier row. discount3 is
                        // not reset between this query and the SAP_907 one, so the maximum spans
                        // both tables.
                        if ((plTransfer.get_discount3() == null) || (plTransfer.get_discount3().compareTo(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")))) == -1))
                        {
                            plTransfer.set_discount3(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                            plTransfer.set_discountType3(mCursor.getString(mCursor.getColumnIndex("CondType")));
                        }
                    }
                    while (mCursor.moveToNext());
                }

                sqlCommandOsnPopust = "select Rate, CondType from SAP_907 s907 LEFT JOIN Customer cus ON s907.PriceList = cus.PriceList where s907.CondType = ? AND s907.Firm = ? AND cus.Code = ? and cus.Type = ? and cus.Firm = ? AND s907.Obj_Code = ? and s907.Obj_Type = ? AND ? > s907.FromDate AND (? < s907.ToDate OR s907.ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandOsnPopust, new String[]
                        {
                                String.valueOf("ZAP4"),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                        }
                );

                if (mCursor.moveToFirst()) {
                    do {
                        if ((plTransfer.get_discount3() == null) ||
                                (plTransfer.get_discount3().compareTo(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")))) == -1))
                        {
                            plTransfer.set_discount3(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                            plTransfer.set_discountType3(mCursor.getString(mCursor.getColumnIndex("CondType")));
                        }
                    }
                    while (mCursor.moveToNext());
                }

                String sqlCommandCenaWebKat = "select Rate, CondType from SAP_305 where firm = ? AND CondType = ? AND Sub_Code = ? AND " +
                                                "Sub_Type = ? AND Obj_Code = ? AND Obj_Type = ? AND ? > FromDate AND (? < ToDate OR ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandCenaWebKat, new String[]
                        {
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf("ZK01"),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(plIncomeParams.get_dateTime()))
                        }
                );

                // For ZK01, the last matching row sets both the rate and its condition type.
                if (mCursor.moveToFirst()) {
                    do {
                        plTransfer.set_discount1(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                        plTransfer.set_discountType1(mCursor.getString(mCursor.getColumnIndex("CondType")));
                    }
                    while (mCursor.moveToNext());
                }

                // The category lookup via the product's Categ1 runs only when no customer-specific
                // ZK01 discount was found or it is zero.
                if ((plTransfer.get_discount1() == null) || (BigDecimal.ZERO.equals(plTransfer.get_discount1()))) {
                    String sqlCommandWebKat = "SELECT Rate, CondType FROM SAP_908 s908 " +
                            "LEFT JOIN Products pro ON s908.Categ = pro.Categ1 " +
                            "WHERE s908.CondType = ? AND s908.Firm = ? AND pro.Code = ? AND pro.Type = ? AND pro.Firm = ? " +
                            "AND s908.Sub_Code = ? AND s908.Sub_Type = ? AND ? > s908.FromDate AND (? < s908.ToDate OR s908.ToDate IS NULL)";

                    closeCursor(mCursor);
                    mCursor = database.rawQuery(sqlCommandWebKat, new String[]
                            {
                                    String.valueOf("ZK01"),
                                    String.valueOf(plIncomeParams.get_customerFirm()),
                                    String.valueOf(plIncomeParams.get_productCode()),
                                    String.valueOf(plIncomeParams.get_productType()),
                                    String.valueOf(plIncomeParams.get_customerFirm()),
                                    String.valueOf(plIncomeParams.get_customerCode()),
                                    String.valueOf(plIncomeParams.get_customerType()),
                                    String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                            .format(plIncomeParams.get_dateTime())),
                                    String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                            .format(plIncomeParams.get_dateTime()))
                            }
                    );

                    if (mCursor.moveToFirst()) {
                        do {
                            plTransfer.set_discount1(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                            plTransfer.set_discountType1(mCursor.getString(mCursor.getColumnIndex("CondType")));
                        }
                        while (mCursor.moveToNext());
                    }
                }

                // Discount 2 takes the ZAP1 / ZAP2 condition with the highest value
                String sqlCommandAP1AP2 = "SELECT Rate, CondType FROM SAP_305 WHERE Firm = ? AND (CondType = ? OR CondType = ?) " +
                        "AND Sub_Code = ? AND Sub_Type = ? AND Obj_Code = ? AND Obj_Type = ? AND ? > FromDate AND (? < ToDate OR ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandAP1AP2, new String[]
                        {
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf("ZAP1"),
                                String.valueOf("ZAP2"),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .format(plIncomeParams.get_dateTime()))
                        }
                );

                // Discount 2 is the largest of the ZAP1 and ZAP2 candidates. ZAP1 is a percentage
                // of the price after discount3, and ZAP2's rate is used directly as the amount.
                // For example, price 50, discount3 5 and ZAP1 rate 10 give a stored amount of (50
                // - 5) * 10 / 100 = 4.5. A later ZAP2 row must exceed 4.5 to replace it.
                if (mCursor.moveToFirst()) {
                    do {
                        if ("ZAP1".equals(mCursor.getString(mCursor.getColumnIndex("CondType")))) {
                            if (plTransfer.get_price().subtract((plTransfer.get_discount3() == null ? BigDecimal.ZERO : plTransfer.get_discount3()))
                                    .multiply(BigDecimal.valueOf(mCursor
                                            .getDouble(mCursor.getColumnIndex("Rate")))).compareTo(currentDiscount2Value) == 1)
                            {
                                currentDiscount2Value = plTransfer.get_price().subtract((plTransfer.get_discount3() == null ? BigDecimal.ZERO : plTransfer.get_discount3()))
                                        .multiply(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")))
                                                .divide(BigDecimal.valueOf(100)));
                                plTransfer.set_discount2(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                                plTransfer.set_discountType2(mCursor.getString(mCursor.getColumnIndex("CondType")));
                            }
                        }
                        else if ("ZAP2".equals(mCursor.getString(mCursor.getColumnIndex("CondType"))))
                        {
                            if (BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))).compareTo(currentDiscount2Value)
                                    == 1) {
                                currentDiscount2Value = BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")));

                                plTransfer.set_discount2(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                                plTransfer.set_discountType2(mCursor.getString(mCursor.getColumnIndex("CondType")));
                            }
                        }
                    }
                    while (mCursor.moveToNext());
                }

                sqlCommandAP1AP2 = "SELECT Rate, CondType FROM SAP_907 s907 " +
                        "LEFT JOIN Customer cus ON s907.PriceList = cus.PriceList " +
                        "WHERE (s907.CondType = ? OR s907.CondType = ?) AND s907.Firm = ? AND cus.Code = ? and cus.Type = ? and cus.Firm = ? " +
                        "AND s907.Obj_Code = ? and s907.Obj_Type = ? AND ? > s907.FromDate AND (? < s907.ToDate OR s907.ToDate IS NULL)";

                closeCursor(mCursor);
                mCursor = database.rawQuery(sqlCommandAP1AP2, new String[]
                        {
                                String.valueOf("PR00"),
                                String.valueOf("ZAP2"),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_customerCode()),
                                String.valueOf(plIncomeParams.get_customerType()),
                                String.valueOf(plIncomeParams.get_customerFirm()),
                                String.valueOf(plIncomeParams.get_productCode()),
                                String.valueOf(plIncomeParams.get_productType()),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .format(plIncomeParams.get_dateTime())),
                                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .format(plIncomeParams.get_dateTime()))
                        }
                );

                // currentDiscount2Value carries over from the customer-specific query, so a
                // price-list row replaces it only when larger. Rows whose CondType is neither ZAP1
                // nor ZAP2 match no branch and change nothing.
                if (mCursor.moveToFirst()) {
                    do {
                        if ("ZAP1".equals(mCursor.getString(mCursor.getColumnIndex("CondType")))) {
                            if (plTransfer.get_price()
                                    .subtract((plTransfer.get_discount3() == null ? BigDecimal.ZERO : plTransfer.get_discount3()))
                                    .multiply(BigDecimal.valueOf(mCursor
                                            .getDouble(mCursor.getColumnIndex("Rate"))))
                                    .compareTo(currentDiscount2Value) == 1) {
                                currentDiscount2Value = plTransfer.get_price()
                                        .subtract((plTransfer.get_discount3() == null ? BigDecimal.ZERO : plTransfer.get_discount3()))
                                        .multiply(BigDecimal.valueOf(mCursor.getDouble(mCursor
                                                .getColumnIndex("Rate")))
                                                .divide(BigDecimal.valueOf(100)));
                                plTransfer.set_discount2(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                                plTransfer.set_discountType2(mCursor.getString(mCursor.getColumnIndex("CondType")));
                            }
                        }
                        else if ("ZAP2".equals(mCursor.getString(mCursor.getColumnIndex("CondType"))))
                        {
                            if (BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")))
                                    .compareTo(currentDiscount2Value) == 1) {
                                currentDiscount2Value = BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate")));

                                plTransfer.set_discount2(BigDecimal.valueOf(mCursor.getDouble(mCursor.getColumnIndex("Rate"))));
                                plTransfer.set_discountType2(mCursor.getString(mCursor.getColumnIndex("CondType")));
                            }
                        }
                    }
                    while (mCursor.moveToNext());
                }
            }

        }
        catch (Exception e)
        {
            // Values set before the exception are kept, and the finally block still zero-fills the
            // missing ones. The message is "Napaka" followed directly by the exception text, with
            // no separator.
            plTransfer.set_errorMessage("Napaka" + e.getMessage());
        }
        finally
        {
            closeCursor(mCursor);

            // Only price and discount1 to discount3 get defaults. Callers must still expect null
            // in basePrice and the discount type fields.
            if (plTransfer.get_price() == null)
            {
                plTransfer.set_price(BigDecimal.ZERO);
            }

            if (plTransfer.get_discount1() == null)
            {
                plTransfer.set_discount1(BigDecimal.ZERO);
            }

            if (plTransfer.get_discount2() == null)
            {
                plTransfer.set_discount2(BigDecimal.ZERO);
            }

            if (plTransfer.get_discount3() == null)
            {
                plTransfer.set_discount3(BigDecimal.ZERO);
            }
        }

        return plTransfer;
    }
}
