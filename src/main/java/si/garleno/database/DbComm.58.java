package si.garleno.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;

@SuppressWarnings("Duplicates")
public class DbComm {

    Context context;
    public static String DATABASE_NAME = "mobos.db";


    //    ####################################################     GET    ####################################################

    public List<Product> getPositionHistory(String head) {
        Cursor cursor = null;
        List<Product> positionHistory = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String sqlQuery = " SELECT DocType, ProductCode, Amount1 FROM PositionHistory WHERE Head = ? ";
                LinkedHashMap<String, String> prms = new LinkedHashMap();
                prms.put("Head", head);
                cursor = db.rawQuery(sqlQuery, prms.values().toArray(new String[prms.values().size()]));

                while (cursor.moveToNext()) {

                    Product product = new Product();
                    product.set_code(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    product.set_type(cursor.getInt(cursor.getColumnIndex("DocType")));
                    product.set_price1(BigDecimal.valueOf(cursor.getInt(cursor.getColumnIndex("Amount1"))));


                    positionHistory.add(product);

                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPositionHistory");
        } finally {
            closeCursor(cursor);
        }
        return positionHistory;
    }

    public List<Product> getProductsFromPosition(String head) {
        Cursor cursor = null;
        List<Product> products = new ArrayList<Product>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String sqlQuery = " SELECT Products.Code, Products.Type, Products.Firm, Products.BookkeepingType, Position.Amount1, Products.PriceMPC, Products.Price1 FROM Position LEFT JOIN Products ON Products.Code = Position.Code " +
                        " WHERE Head = ? ";
                LinkedHashMap<String, String> prms = new LinkedHashMap();
                prms.put("Head", head);
                cursor = db.rawQuery(sqlQuery, prms.values().toArray(new String[prms.values().size()]));
                while (cursor.moveToNext()) {
                    Product product = new Product();
                    product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                    product.set_stockAmount(BigDecimal.valueOf(cursor.getInt(cursor.getColumnIndex("Amount1"))));
                    String price = cursor.getString(cursor.getColumnIndex("Price1"));
                    if (price != null && !price.isEmpty())
                        product.set_price1(new BigDecimal(price));
                    String priceMpc = cursor.getString(cursor.getColumnIndex("PriceMPC"));
                    if (priceMpc != null && !priceMpc.isEmpty())
                        product.set_priceMpc(new BigDecimal(priceMpc));
                    products.add(product);
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getProductsFromPosition");
        } finally {
            closeCursor(cursor);
        }
        return products;
    }

    //    ####################################################     UPDATE    ####################################################

    public boolean updatePosition(Head head, Product product, PriceListTransfer priceTransferList) {
        Cursor cursor = null;
        List<Product> products = new ArrayList<Product>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String sqlQuery = " UPDATE Position SET Price1 = ?, Price2 = ?, Discount = ?, Discount2 = ?, Discount3 = ?, Discount4 = ?, Discount5 = ? WHERE Head = ? AND Code = ?";
                LinkedHashMap<String, String> prms = new LinkedHashMap();
                prms.put("Price1", priceTransferList.get_price().multiply(product.get_stockAmount()).toString());
                prms.put("Price2", priceTransferList.get_price().toString());
                if (priceTransferList.get_discount1() != null)
                    prms.put("Discount", priceTransferList.get_discount1().toString());
                else
                    prms.put("Discount", BigDecimal.ZERO.toString());
                if (priceTransferList.get_discount2() != null)
                    prms.put("Discount2", priceTransferList.get_discount2().toString());
                else
                    prms.put("Discount2", BigDecimal.ZERO.toString());
                if (priceTransferList.get_discount3() != null)
                    prms.put("Discount3", priceTransferList.get_discount3().toString());
                else
                    prms.put("Discount3", BigDecimal.ZERO.toString());
                if (priceTransferList.get_discount4() != null)
                    prms.put("Discount4", priceTransferList.get_discount4().toString());
                else
                    prms.put("Discount4", BigDecimal.ZERO.toString());
                if (priceTransferList.get_discount5() != null)
                    prms.put("Discount5", priceTransferList.get_discount5().toString());
                else
                    prms.put("Discount5", BigDecimal.ZERO.toString());

                prms.put("Head", head.get_head());
                prms.put("Code", product.get_code());

                cursor = db.rawQuery(sqlQuery, prms.values().toArray(new String[prms.values().size()]));

                if (cursor.moveToFirst())
                    return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updatePosition");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    //    ####################################################     HELPER   ####################################################
    public Integer getEhidd(Head head) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        try {
            if (db != null) {
                String selectQuery = "SELECT EHIdd FROM HeadLinkErpHeads WHERE Head = ? AND Firm = ? AND DocType = ?";
                LinkedHashMap<String, String> prms = new LinkedHashMap<>();
                prms.put("Head", head.get_headLinkMobos());
                prms.put("Firm", String.valueOf(head.get_firm()));
                prms.put("DocType", String.valueOf(head.get_docType()));
                cursor = db.rawQuery(selectQuery, prms.values().toArray(new String[prms.values().size()]));
                if (cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndex("EHIdd"));
                }
            } else {
                throw new Exception("db is null");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getEhidd");
            return 0;
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //    ####################################################     OPEN HELPER     ###########################################

    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static DatabaseHelper mInstance = null;
        private static final int DATABASE_VERSION = 2;
        // Database creation SQL statement
        private static final String DATABASE_CREATE = " create table if not exists products(_code text primary key, name_full text not null, price text null, image BLOB );";

        public DatabaseHelper(Context ctx) {
            super(ctx, Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName()
                    + "/databases/" + DATABASE_NAME, null, DATABASE_VERSION);
        }

        public static DatabaseHelper getInstance(Context ctx) {
            return getInstance_v2(ctx, null);
        }

        public static DatabaseHelper getInstance_v2(Context ctx, String selectedDatabase) {

            if (ctx != null) {
                String _selectedDatabase;
                if (selectedDatabase != null) {
                    _selectedDatabase = selectedDatabase;
                } else {
                    _selectedDatabase = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("selected_database", "");
                }
                if (!DATABASE_NAME.equalsIgnoreCase(_selectedDatabase) && !_selectedDatabase.equals("")) {
                    DATABASE_NAME = _selectedDatabase;
                    mInstance = null;
                }
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(ctx.getApplicationContext());

                }
            }
            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.setVersion(oldVersion);
            } catch (Exception e) {
                throw new SQLiteException("onDowngrade - Can't downgrade database from version " + oldVersion + " to " + newVersion);
            }
        }

    }

}
