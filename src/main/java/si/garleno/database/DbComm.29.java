package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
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
import si.garleno.domain.TicketStat;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Query helpers over the local database. Apart from the database open in getReasons, exceptions
 * are logged and a fallback value is returned instead of being thrown.
 */
public class DbComm {
    Context context;

    public TicketStat getTicketStatistic(User user) {
        Cursor c = null;
        TicketStat ts = new TicketStat();
        String qry;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                //----------------------------------------------------------------------------------------
                //--- Read products with Quantity
                qry = " SELECT Products.Name_full, Products.Tax, Position.Price2, COUNT(*) AS CountRows, ((1 + (Products.Tax / 100)) * Position.Price2) as SinglePrice " +
                        " FROM Head " +
                        " LEFT JOIN DelNote ON DelNote.Head = Head.Head AND DelNote.DocType = Head.DocType AND DelNote.Firm = Head.Firm " +
                        " LEFT JOIN Position ON Position.Head = Head.Head AND Position.Firm = Head.Firm AND Position.DocType = Head.DocType AND Position.DelNote = DelNote.DelNote " +
                        " LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
                        " WHERE Head.UserIdx = ? AND Head.Firm = ? AND Head.MWrite1 > 0 AND Head.MWrite1 IS NOT NULL " +
                        " GROUP BY Products.Name_full, Products.Tax, Position.Price2 " +
                        " ORDER BY Products.Name_full ASC";

                c = db.rawQuery(qry, new String[]{String.valueOf(user.get_userIdx()), String.valueOf(user.get_firm())});
                if (c.moveToFirst()) {

                    do {
                        // CountRows counts joined rows per product and price group, not a quantity
                        // column, so each position row counts as one unit.
                        int count = c.getInt(c.getColumnIndex("CountRows"));
                        // SinglePrice is rounded to cents before it is multiplied by the row
                        // count, so the cash sum adds up per-unit rounded prices. For example,
                        // 12.195 becomes 12.20, and three rows add 36.60.
                        BigDecimal sp = CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("SinglePrice"))).setScale(2, BigDecimal.ROUND_HALF_UP);

                        //--- Cash sum
                        ts.set_cashSum(ts.get_cashSum().add(sp.multiply(new BigDecimal(count))));
                        //--- Statistics text
                        ts.get_statistic().add(c.getString(c.getColumnIndex("Name_full")) + ": " + String.valueOf(count));
                        //--- Assign into Positions
                        Position p = new Position();
                        Product pd = new Product();
                        pd.set_name_full(c.getString(c.getColumnIndex("Name_full")));
                        p.set_amount1(BigDecimal.valueOf(count));
                        p.set_product(pd);

                        ts.get_positions().add(p);

                    } while (c.moveToNext());

                }
                closeCursor(c);

                //----------------------------------------------------------------------------------------
                //--- Read Head and check if it has a customer
                qry = "SELECT Head, DocType, Code, Firm, MWrite1, UserIdx, DTCreation, DTLastPrint FROM Head WHERE UserIdx = ? AND Firm = ? ORDER BY DTCreation DESC LIMIT 1";
                c = db.rawQuery(qry, new String[]{String.valueOf(user.get_userIdx()), String.valueOf(user.get_firm())});
                boolean head = c.moveToFirst();
                if (head) {
                    ts.set_lastHead(new Head());
                    ts.get_lastHead().set_firm(c.getInt(c.getColumnIndex("Firm")));
                    ts.get_lastHead().set_head(c.getString(c.getColumnIndex("Head")));
                    ts.get_lastHead().set_docType(c.getInt(c.getColumnIndex("DocType")));
                    ts.get_lastHead().set_mWrite1(BigInteger.valueOf(c.getInt(c.getColumnIndex("MWrite1"))));
                    ts.get_lastHead().set_code(c.getString(c.getColumnIndex("Code")));
                    ts.get_lastHead().set_userIdx(c.getInt(c.getColumnIndex("UserIdx")));

                    // DTCreation must be stored as "yyyy-MM-dd HH:mm:ss". A parse error is logged,
                    // and the statistic is returned with a last head that has no dates.
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.getString(c.getColumnIndex("DTCreation")));
                    ts.get_lastHead().set_dTCreation(d);
                    ts.get_lastHead().set_dTLastPrint(c.getString(c.getColumnIndex("DTLastPrint")) == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.getString(c.getColumnIndex("DTLastPrint"))));
                }
                // The customer is looked up only when the last head carries a customer code. A
                // code with no matching row leaves the customer null.
                if (ts.get_lastHead() != null && ts.get_lastHead().get_code() != null) {
                    // The previous cursor is closed before it is reassigned. Otherwise the finally
                    // block would close only the customer cursor.
                    closeCursor(c);
                    qry = "SELECT Code, Name_full, Type, Firm, LinkToUpper, Address, City, Post, Country, TaxNumber FROM Customer WHERE Code = ? AND Firm = ?";
                    c = db.rawQuery(qry, new String[]{String.valueOf(ts.get_lastHead().get_code()), String.valueOf(user.get_firm())});
                    if (c.moveToFirst()) {
                        Customer cust = new Customer();
                        cust.set_code(c.getString(c.getColumnIndex("Code")));
                        cust.set_name_full(c.getString(c.getColumnIndex("Name_full")));
                        cust.set_type(c.getInt(c.getColumnIndex("Type")));
                        cust.set_firm(c.getInt(c.getColumnIndex("Firm")));
                        cust.set_linkToUpper(c.getString(c.getColumnIndex("LinkToUpper")));
                        cust.set_address(c.getString(c.getColumnIndex("Address")));
                        cust.set_city(c.getString(c.getColumnIndex("City")));
                        cust.set_post(c.getString(c.getColumnIndex("Post")));
                        cust.set_country(c.getString(c.getColumnIndex("Country")));
                        cust.set_taxNumber(c.getString(c.getColumnIndex("TaxNumber")));

                        ts.get_lastHead().set_customer(cust);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the partly filled statistic built so far is still
            // returned.
            CommonFunctions.crashlyticsLog(e, "getTicketStatistic");
        } finally {
            closeCursor(c);
        }
        return ts;
    }

    public AbstractMap.SimpleEntry<String, Integer> getDefaultPackageEANCode(Product p) {
        // The key stays null and the value -1 when no default package barcode exists or the lookup
        // fails. Callers test the key for null.
        AbstractMap.SimpleEntry<String, Integer> defaultEANCode = new AbstractMap.SimpleEntry<>(null, -1);
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                // Only barcodes of type 10114 are considered. With several rows, the highest BIdd
                // wins.
                c = db.query("Barcode", new String[]{"BarCode", "BIdd"}, "Code = ? AND Firm = ? AND Type = ? AND BcType = ?", new String[]{String.valueOf(p.get_code()), String.valueOf(p.get_firm()), String.valueOf(p.get_type()), String.valueOf(10114)}, null, null, "BIdd DESC");
                if (c.moveToFirst()) {
                    defaultEANCode = new AbstractMap.SimpleEntry<>(c.getString(c.getColumnIndex("BarCode")), c.getInt(c.getColumnIndex("BIdd")));
                }
                closeCursor(c);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getDefaultPackageEANCod");
        }

        return defaultEANCode;
    }

    public BigDecimal getUnitsInPack(Product p) {
        BigDecimal up = BigDecimal.ONE;
        Cursor c = null;
        try {
            if (p != null) {
                AbstractMap.SimpleEntry<String, Integer> defaultPackageEAN = getDefaultPackageEANCode(p);

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                if (db != null) {
                    //--------------------------------------------------------------------------------------------------------
                    // 1. Preskusi iz default amunit tabele (OverridesAddInfo.AddInt1)
                    String qry;
                    if (defaultPackageEAN.getKey() != null) { //--- Default AMounit je nastavljen v Barcode opcijah (lahko da nastavljena vrednost lahko je 1 ali pa vec kot 1 to se se tudi preverja)
                        qry = " SELECT OAI.AddInt1 FROM Overrides O " +
                                " LEFT JOIN OverridesAddInfo OAI ON O.OverridesIdd = OAI.OverridesIdd " +
                                " WHERE O.BIdd = ? ";

                        c = db.rawQuery(qry, new String[]{String.valueOf(defaultPackageEAN.getValue())});
                        if (c.moveToFirst()) {
                            up = c.isNull(c.getColumnIndex("AddInt1")) ? BigDecimal.ONE : CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("AddInt1")));
                            // Only a value above 1 ends the search here. A stored 1, a lower value
                            // or a null AddInt1 falls through to step 2. The early return still
                            // closes the cursor in the finally block.
                            if (up.compareTo(BigDecimal.ONE) == 1)
                                return up;
                        }
                        closeCursor(c);
                    }
                    //--------------------------------------------------------------------------------------------------------
                    // 2. Preskusi iz tabele OverridesAddInfo (AddInt1) ali pa iz polja PACK tabele Products
                    qry = " SELECT AOI.ADDINT1, P.PACK " +
                            " FROM Barcode BC " +
                            " JOIN Products P ON P.Code = BC.Code AND P.Firm = BC.Firm AND P.Type = BC.Type " +
                            " LEFT JOIN Overrides O ON BC.BIdd = O.BIdd " +
                            " LEFT JOIN OverridesAddInfo AOI ON AOI.OverridesIdd = O.OverridesIdd " +
                            " WHERE BC.Barcode = ? AND BC.Firm = ? ";

                    // An empty or null code skips step 2 entirely, so the method returns 1 unless
                    // step 1 already found a value above 1.
                    if (p.get_code() != null && !p.get_code().isEmpty()) {
                        c = db.rawQuery(qry, new String[]{String.valueOf(p.get_code()), String.valueOf(p.get_firm())});
                        if (c.moveToFirst()) {
                            //--- AddInt1 iz tabele OverridesAddInfo ima prednost pred poljem 'PACK' v tabeli Products
                            up = c.isNull(c.getColumnIndex("AddInt1")) ? BigDecimal.ONE : CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("AddInt1")));
                            // AddInt1 wins only when it is above 1. Otherwise Pack is returned as
                            // stored, even if it is 1 or lower, and a null Pack gives 1.
                            if (up.compareTo(BigDecimal.ONE) == 1)
                                return up;

                            //--- Iz polja 'PACK' tabele Products
                            up = c.isNull(c.getColumnIndex("Pack")) ? BigDecimal.ONE : CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Pack")));
                            return up;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getUnitsInPack");
        } finally {
            closeCursor(c);
        }
        return BigDecimal.ONE;
    }

    public BigDecimal getUnitsInPack2(Product p) {
        BigDecimal up2 = BigDecimal.ONE;
        Cursor c = null;
        String qry;
        try {
            if (p != null) {
                getDefaultPackageEANCode(p);

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                if (db != null) {
                    //--------------------------------------------------------------------------------------------------------
                    // 1. Preskusi iz product tabele (PACK2)
                    qry = " SELECT P.PACK2 " +
                            " FROM Barcode BC " +
                            " JOIN Products P ON P.Code = BC.Code AND P.Firm = BC.Firm AND P.Type = BC.Type " +
                            " WHERE BC.Barcode = ? AND BC.Firm = ? ";

                    if (p.get_code() != null && !p.get_code().isEmpty()) {
                        c = db.rawQuery(qry, new String[]{String.valueOf(p.get_code()), String.valueOf(p.get_firm())});
                        if (c.moveToFirst()) {

                            //--- PACK2 polje
                            up2 = c.isNull(c.getColumnIndex("Pack2")) ? BigDecimal.ONE : CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Pack2")));
                            return up2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getUnitsInPack2");
        } finally {
            closeCursor(c);
        }
        return BigDecimal.ONE;
    }

    public LinkedList<AbstractMap.SimpleEntry<String, String>> getReasons(DocInfo docInfo) {
        LinkedList<AbstractMap.SimpleEntry<String, String>> lstReasons = new LinkedList<>();
        // The database is opened outside the try, so a failure here reaches the caller instead of
        // being logged.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor c = null;
        String reasonCode = "";

        try {
            if (db != null) {
                //--- Preveri ali je uporaba razlogov enabled
                if (getDocSetting(15103, docInfo).getIValue().intValue() == 1) {
                    reasonCode = getDocSetting(15104, docInfo).getCValue();
                    //--- Build query
                    String table = "Object";
                    String selection = "Type = ? AND Firm = ?";
                    String[] columns = new String[]{"Code", "Name"};
                    // LinkedHashMap keeps insertion order, so the values line up with the ?
                    // placeholders in the selection.
                    LinkedHashMap<String, String> args = new LinkedHashMap<>();
                    args.put("Type", String.valueOf(1017));
                    args.put("Firm", String.valueOf(docInfo.get_firm()));
                    //--- Get data
                    c = db.query(table, columns, selection, args.values().toArray(new String[args.values().size()]), null, null, null);
                    while (c.moveToNext()) {
                        String code = c.getString(c.getColumnIndex("Code"));
                        String name = c.isNull(c.getColumnIndex("Name")) ? "" : c.getString(c.getColumnIndex("Name"));
                        if (code != null && !code.isEmpty()) {
                            // A configured reason code that matches a row replaces everything
                            // collected so far, so the result holds only that one reason.
                            if (reasonCode != null && !reasonCode.isEmpty() && reasonCode.equals(code)) {
                                lstReasons.clear();
                                lstReasons.add(new AbstractMap.SimpleEntry<>(code, name));
                                return lstReasons;
                            }
                            lstReasons.add(new AbstractMap.SimpleEntry<>(code, name));
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getReasons");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return lstReasons;
    }

    public Bitmap getPictureBitmap(Head head, Position pos) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                String qry = " SELECT BinaryData FROM BData WHERE Head = ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ? ";
                // Arguments are kept in insertion order, matching the placeholders. The three
                // product arguments are appended only together with their matching AND clause.
                LinkedHashMap<String, String> args = new LinkedHashMap<>();
                args.put("Head", String.valueOf(head.get_head()));
                args.put("Hea_Firm", String.valueOf(head.get_firm()));
                args.put("DocType", String.valueOf(head.get_docType()));
                args.put("Data_Type", String.valueOf(26002));

                if (pos != null && pos.get_product() != null && pos.get_product().get_code() != null) {
                    args.put("Code", String.valueOf(pos.get_product().get_code()));
                    args.put("Firm", String.valueOf(pos.get_product().get_firm()));
                    args.put("Type", String.valueOf(pos.get_product().get_type()));
                    qry += " AND Code = ? AND Firm = ? AND Type = ?  ";
                } else
                    qry += " AND Code IS NULL AND Firm IS NULL AND Type IS NULL";

                String[] tArgs = args.values().toArray(new String[args.values().size()]);
                c = db.rawQuery(qry, tArgs);
                // Only the first matching row is decoded. A null return means no row, a null blob
                // or data the decoder could not read.
                if (c.moveToFirst() && !c.isNull(c.getColumnIndex("BinaryData"))) {
                    byte[] blob = c.getBlob(c.getColumnIndex("BinaryData"));
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(blob);
                    return BitmapFactory.decodeStream(imageStream);
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPictureBitmap");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    public List<Pair<Integer, Bitmap>> getPictureBitmapList(Head head, Position pos) {
        Cursor c = null;
        List<Pair<Integer, Bitmap>> pictures = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                String qry = " SELECT BDataIdx, BinaryData FROM BData WHERE Head = ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ? ";
                LinkedHashMap<String, String> args = new LinkedHashMap<>();
                args.put("Head", String.valueOf(head.get_head()));
                args.put("Hea_Firm", String.valueOf(head.get_firm()));
                args.put("DocType", String.valueOf(head.get_docType()));
                args.put("Data_Type", String.valueOf(26002));

                if (pos != null && pos.get_product() != null && pos.get_product().get_code() != null) {
                    args.put("Code", String.valueOf(pos.get_product().get_code()));
                    args.put("Firm", String.valueOf(pos.get_product().get_firm()));
                    args.put("Type", String.valueOf(pos.get_product().get_type()));
                    qry += " AND Code = ? AND Firm = ? AND Type = ?  ";
                } else {
                    qry += " AND Code IS NULL AND Firm IS NULL AND Type IS NULL";
                }

                String[] tArgs = args.values().toArray(new String[args.values().size()]);
                c = db.rawQuery(qry, tArgs);
                if (c.moveToFirst()) {
                    do {
                        Integer bDataIdx = c.getInt(c.getColumnIndexOrThrow("BDataIdx"));
                        byte[] blob = c.getBlob(c.getColumnIndexOrThrow("BinaryData"));

                        // Rows with a null blob or an undecodable image are skipped, so the list
                        // can be shorter than the row count.
                        if (blob != null) {
                            ByteArrayInputStream imageStream = new ByteArrayInputStream(blob);
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                            if (bitmap != null)
                                pictures.add(new Pair<>(bDataIdx, bitmap));
                        }

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPictureBitmapList");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return pictures;
    }

    public boolean insertPicture(byte[] blob, Head head, Position pos) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                // An empty blob inserts nothing and returns false. A null blob throws here and is
                // logged, also returning false.
                if (blob.length > 0) {
                    deleteAllPictures(head, pos);
                    cv.put("BinaryData", blob);
                    cv.put("Head", head.get_head());
                    cv.put("Hea_Firm", Integer.valueOf(head.get_firm()));
                    cv.put("DocType", Integer.valueOf(head.get_docType()));
                    cv.put("BDataIdx", getNextBDataIdx());

                    // Product columns are set only when the position carries a product code. A
                    // document-level picture leaves them null, which the IS NULL lookup in the
                    // read methods relies on.
                    if (pos != null && pos.get_product() != null && pos.get_product().get_code() != null) {
                        cv.put("Code", pos.get_product().get_code());
                        cv.put("Firm", Integer.valueOf(pos.get_product().get_firm()));
                        cv.put("Type", Integer.valueOf(pos.get_product().get_type()));
                    }
                    cv.put("Data_Type", Integer.valueOf(26002));
                    long result;
                    // SQLiteDatabase.insert returns -1 on failure. Throwing sends that case to the
                    // catch block, so the caller sees false.
                    if ((result = db.insert("BDATA", null, cv)) == -1L) {
                        throw new Exception(MessageFormat.format("Error inserting Signature. Result of insert id = '{0}'", Long.valueOf(result)));
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertPicture");
        }
        return false;
    }

}
