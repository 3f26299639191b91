package si.garleno.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import si.garleno.R;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    /**
     * Stores the document as Base64 of its Gson JSON in UTF-8. It replaces any earlier copy with
     * the same Head, Hea_Firm, DocType and Data_Type 26001. Returns true only after a row is
     * inserted. An empty encoding returns false without a dialog. Any exception shows an error
     * dialog and returns false.
     */
    public boolean storeDOKO(EsotronDocument doko, Head head, DocInfo docInfo, Context applicationContext){
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in insertSignature - db object is null");
            }

            ContentValues values = new ContentValues();
            Gson gson = new Gson();

            String signatureStr = null;
            try {
                signatureStr = Base64.encodeToString(gson.toJson(doko).getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                CommonFunctions.crashlyticsLog(e, "storePrintedDocument");
            }


            if (signatureStr != null && signatureStr.length() > 0) {
                values.put("BinaryData", signatureStr);
                values.put("Hea_Firm", docInfo.get_firm());
                values.put("DocType", docInfo.get_docType());
                values.put("Head", head.get_head());
                values.put("BDataIdx", getNextBDataIdx());
                values.put("Data_Type", 26001);

                // Remove any previously stored DOKO of this document before inserting the new one
                LinkedHashMap<String, String> whereMap = new LinkedHashMap<>();
                whereMap.put("Head", String.valueOf(head.get_head()));
                whereMap.put("Hea_Firm", String.valueOf(head.get_firm()));
                whereMap.put("DocType", String.valueOf(head.get_docType()));
                whereMap.put("Data_Type", String.valueOf(26001));
                // The order of the values must match the order of the ? placeholders in the
                // delete. The map keys are only labels, and LinkedHashMap keeps insertion order.
                String[] params = whereMap.values().toArray(new String[whereMap.values().size()]);

                // The delete runs before the insert, so each document keeps at most one row of
                // this type and loadDOKOJson finds a single row. The delete filter takes firm and
                // type from head, while the inserted row takes them from docInfo.
                int result = db.delete("BDATA", "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?", params);
                Log.i("DOKO", "Izbrisanih DOKO iz BData: " + result);



                long id;
                // SQLiteDatabase.insert returns -1 on failure. Throwing here sends the failure to
                // the error dialog below.
                if ((id = db.insert("BDATA", null, values)) == -1) {
                    throw new Exception(MessageFormat.format("Error inserting DOKO. Result of insert id = '{0}'", id));
                }
                Log.i("DOKO", "Dodan DOKO v BData.");

                return true;

            }
        } catch (Exception exNapaka) {
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(applicationContext);
            dlgNoData.setMessage((exNapaka.getMessage() + "\n" + exNapaka.toString())).setNeutralButton(applicationContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            }).setTitle(applicationContext.getString(R.string.error)).show();
        }
        return false;
    }

    /**
     * Reverses storeDOKO: decodes the NO_WRAP Base64 from BinaryData back to the UTF-8 JSON text.
     * Returns "" both when no row matches and after an error, so callers cannot tell the two
     * apart. Only the first matching row is read.
     */
    public String loadDOKOJson(String head, Integer firm, Context applicationContext) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in loadDOKOJson - db object is null");
            }
            String sqlQuery = "SELECT BinaryData FROM BData WHERE Head = ? AND Hea_Firm = ? AND Data_Type = ?";
            LinkedHashMap<String, String> whereMap = new LinkedHashMap<>();

            whereMap.put("Head", head);
            whereMap.put("Firm", String.valueOf(firm));
            whereMap.put("Data_Type", String.valueOf(26001));
            // Values bind by position. The key "Firm" fills the Hea_Firm placeholder.
            String[] params = whereMap.values().toArray(new String[whereMap.values().size()]);

            Cursor signatureRow = db.rawQuery(sqlQuery, params);
            try {
                if (!signatureRow.moveToFirst()) {
                    return "";
                }
                String binaryData = signatureRow.getString(signatureRow.getColumnIndex("BinaryData"));
                String result = new String(Base64.decode(binaryData, Base64.NO_WRAP), "UTF-8");
                return result;
            } finally {
                signatureRow.close();
            }
        } catch (Exception exNapaka) {
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(applicationContext);
            dlgNoData.setMessage((exNapaka.getMessage() + "\n" + exNapaka.toString())).setNeutralButton(applicationContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            }).setTitle(applicationContext.getString(R.string.error)).show();
        }
        return "";
    }


    /**
     * True only when the Stock row for the position's Sidd has ObjectAmount1 equal to 1. Any other
     * value, a missing row, a Sidd of -1 or an exception gives false. Exceptions are logged, not
     * shown.
     */
    public boolean isSerialProcessed(String scanedSerialNumber, Position position, Head head){
        Cursor result = null;

        boolean isProcessed = false;
        try {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
                return false;

            Integer sidd = -1;
            sidd = getSiddForPosition(position, scanedSerialNumber, head);

            if(sidd == -1) {
                return false;
            } else {
                String sqlQuery = " SELECT * FROM Stock " + " WHERE " + " Sidd = ? ";
                LinkedHashMap<String, String> whereMap = new LinkedHashMap<>();
                whereMap.put("Sidd", String.valueOf(sidd));
                String[] params = whereMap.values().toArray(new String[whereMap.values().size()]);

                result = db.rawQuery(sqlQuery, params);
                if (result.moveToFirst()) {
                    if(result.getInt(result.getColumnIndex("ObjectAmount1")) == 1) {
                        isProcessed = true;
                    } else if(result.getInt(result.getColumnIndex("ObjectAmount1")) == 0) {
                        isProcessed = false;
                    }
                }
            }


        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "isSerialProcessed");
        } finally {
            closeCursor(result);
        }
        return isProcessed;
    }


    /**
     * Takes the transport customer (LinkedCustomer1) from the newest Head, by DTCreation, with the
     * same DocType whose linked ERP head has PartB equal to erpDocIdd. Returns null when no such
     * head exists, or after showing the error dialog.
     */
    public Customer getTransportCustomerFromPreviousDocument(DocInfo docInfo, Activity activity) {
        Cursor customer2Query = null;
        Customer transportCustomer = null;
        try {

            transportCustomer = new Customer();

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Error in insertSignature - db object is null");
            }

            // Customer is LEFT JOINed, so a head whose code has no matching customer still returns
            // the code. The name, firm and type then come from a row with no customer values.
            String sqlQuery = " SELECT c.Name_Full, h.LinkedCustomer1, c.Firm, c.Type" +
                              " FROM Head h" +
                              " LEFT JOIN HeadLinkErpHeads ON HeadLinkErpHeads.Head = h.Head" +
                              " LEFT JOIN ErpHeads ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd" +
                              " LEFT JOIN Customer c on h.LinkedCustomer1 = c.Code AND h.Firm = c.Firm AND h.Type = c.Type" +
                              " WHERE h.DocType = ? AND ErpHeads.PartB = ? AND LinkedCustomer1 IS NOT NULL" +
                              " ORDER BY DTCreation DESC LIMIT 1";


            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
            paramMap.put("DocType", String.valueOf(docInfo.get_docType()));
            paramMap.put("ERPDocType", String.valueOf(docInfo.get_erpDocIdd()));
            // DocType binds first and erpDocIdd second, matching the order of the two
            // placeholders.
            String[] params = paramMap.values().toArray(new String[paramMap.values().size()]);

            customer2Query = db.rawQuery(sqlQuery, params);

            if (customer2Query.moveToFirst()) {
                transportCustomer.set_code(customer2Query.getString(customer2Query.getColumnIndex("LinkedCustomer1")));
                transportCustomer.set_name_full(customer2Query.getString(customer2Query.getColumnIndex("Name_full")));

                transportCustomer.set_firm(customer2Query.getInt(customer2Query.getColumnIndex("Firm")));
                transportCustomer.set_type(customer2Query.getInt(customer2Query.getColumnIndex("Type")));
            } else {
                transportCustomer = null;
            }
        } catch (Exception exNapaka) {
                AlertDialog.Builder dlgNoData = new AlertDialog.Builder(activity);
                dlgNoData.setMessage((exNapaka.getMessage() + "\n" + exNapaka.toString())).setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).setTitle(activity.getString(R.string.error)).show();
            return null;
        } finally {
            closeCursor(customer2Query);
        }
        return transportCustomer;
    }

    /**
     * Same lookup as getTransportCustomerFromPreviousDocument, but for LinkedCustomer2. Errors are
     * only logged, not shown, and a null database also returns null.
     */
    public Customer getStorageCustomerFromPreviousDocument(DocInfo docInfo, Activity activity) {
        Cursor customer2Query = null;
        Customer storageCustomer;
        try {

            storageCustomer = new Customer();

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                return null;
            }

            String sqlQuery = " SELECT c.Name_Full, h.LinkedCustomer2, c.Firm, c.Type" +
                              " FROM Head h" +
                              " LEFT JOIN HeadLinkErpHeads ON HeadLinkErpHeads.Head = h.Head" +
                              " LEFT JOIN ErpHeads ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd" +
                              " LEFT JOIN Customer c on h.LinkedCustomer2 = c.Code AND h.Firm = c.Firm AND h.Type = c.Type" +
                              " WHERE h.DocType = ? AND ErpHeads.PartB = ? AND LinkedCustomer2 IS NOT NULL" +
                              " ORDER BY DTCreation DESC LIMIT 1";

            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
            paramMap.put("DocType", String.valueOf(docInfo.get_docType()));
            paramMap.put("ERPDocType", String.valueOf(docInfo.get_erpDocIdd()));
            String[] params = paramMap.values().toArray(new String[paramMap.values().size()]);

            customer2Query = db.rawQuery(sqlQuery, params);


            if (customer2Query.moveToFirst()) {
                storageCustomer.set_code(customer2Query.getString(customer2Query.getColumnIndex("LinkedCustomer2")));
                storageCustomer.set_name_full(customer2Query.getString(customer2Query.getColumnIndex("Name_full")));

                storageCustomer.set_firm(customer2Query.getInt(customer2Query.getColumnIndex("Firm")));
                storageCustomer.set_type(customer2Query.getInt(customer2Query.getColumnIndex("Type")));
            } else {
                storageCustomer = null;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getStorageCustomer");
            return null;
        } finally {
            closeCursor(customer2Query);
        }
        return storageCustomer;
    }

    /**
     * Builds one menu entry per matching settings row. Each entry gets a running index starting at
     * 0, used as both its index and its order. For example, three rows give indexes 0, 1 and 2.
     * The query has no ORDER BY, so the entries follow whatever order SQLite returns. Returns an
     * empty list when nothing matches, and null after an exception.
     */
    public List<MyMenu> getLinkedMenuForUser(DocInfo docInfo) {
        Cursor result = null;
        int menuIdx = 0;
        List<MyMenu> menuList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                // userIdx and firm are joined into the SQL text. Only erpDocIdd is bound as a
                // parameter.
                String query = " SELECT sed.ErpDocIdd, sed.DocName, sed.DocType, sed.Firm, Settings.DT2_Idd" +
                               " FROM Settings " +
                               " LEFT JOIN SettingsErpDoc sed ON sed.ErpDocIdd = settings.ErpDocIdd and sed.Firm = Settings.Firm" +
                               " WHERE userIdx = " + String.valueOf(docInfo.get_userIdx()) + " and Sett_Type = 10100 and Code = ?" +
                               " and Settings.firm = " + String.valueOf(docInfo.get_firm());
                result = db.rawQuery(query, new String[]{String.valueOf(docInfo.get_erpDocIdd())});
                if (result.moveToFirst()) {
                    do {
                        MyMenu menu = new MyMenu();
                        menu.set_menuIdx(menuIdx);
                        String menuTitle = result.getString(result.getColumnIndex("DocName"));
                        // DocName can be null through the LEFT JOIN. A null title is kept instead
                        // of being upper-cased.
                        if (menuTitle != null) {
                            menuTitle = menuTitle.toUpperCase();
                        }
                        menu.set_menuTitle(menuTitle);
                        menu.set_menuOrder(menuIdx);
                        menu.set_docType(result.getInt(result.getColumnIndex("DocType")));
                        menu.set_erpDocIdd(result.getString(result.getColumnIndex("ErpDocIdd")));
                        menu.set_firm(result.getInt(result.getColumnIndex("Firm")));
                        menu.set_dt2Idd(result.getInt(result.getColumnIndex("DT2_Idd")));
                        menu.set_userIdx(docInfo.get_userIdx());
                        menuList.add(menu);

                        menuIdx++;
                    } while (result.moveToNext());
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLinkedMenuForUser");
            return null;
        } finally {
            closeCursor(result);
        }
        return menuList;
    }

    /**
     * Finds the head whose HeadLinkMobos equals the current head exactly, then loads it through
     * getAllDocuments. Only the first matching row and the first loaded document are used. Returns
     * null when nothing is found, the code is empty, or an exception occurs. A null Head value
     * throws on length() and lands in the catch.
     */
    public Head getLinkedHead(DocInfo docInfo, Head curent) {
        try{
            Cursor signatureRow = null;
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Instanca baze SQLite je NULL v funkciji getLinkedHead");
            }
            // The equality test only matches a HeadLinkMobos that holds this single head. It does
            // not match a comma separated list like the one getLinkedHeads splits.
            String sqlQuery = " SELECT Head FROM Head H" +
                    " WHERE " +
                    " H.HeadLinkMobos = ? AND " +
                    " H.Firm = ? AND " +
                    " H.DocType = ? ";

            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

            paramMap.clear();
            paramMap.put("HeadLinkMobos", curent.get_head());
            paramMap.put("Firm", String.valueOf(docInfo.get_firm()));
            paramMap.put("DocType", String.valueOf(docInfo.get_docType()));
            String[] params = paramMap.values().toArray(new String[paramMap.values().size()]);

            signatureRow = db.rawQuery(sqlQuery, params);

            try {
                if (!signatureRow.moveToFirst()) {
                    return null;
                }
                String head = signatureRow.getString(signatureRow.getColumnIndex("Head"));

                if (head.length() <= 0) {
                    return null;
                } else {
                    List<Head> retHead = getAllDocuments(docInfo, head);
                    if (retHead != null){
                        if (retHead.size() > 0)
                            return retHead.get(0);
                        else
                            return null;
                    }
                    else
                        return null;

                }
            } finally {
                signatureRow.close();
            }
        }catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "getLinkedHead");
            return null;
        }
    }

    /**
     * Returns the heads listed in HeadLinkMobos of the given head. Returns an empty list when the
     * row, the value or the database is missing, or after an error.
     */
    public List<String> getLinkedHeads(Head head) {
        try{
            Cursor signatureRow = null;
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("Instanca baze SQLite je NULL v funkciji getLinkedHead");
            }
            String sqlQuery = " SELECT HeadLinkMobos FROM Head H" +
                    " WHERE " +
                    " H.Head = ? ";
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

            paramMap.clear();
            paramMap.put("Head", head.get_head());
            String[] params = paramMap.values().toArray(new String[paramMap.values().size()]);

            signatureRow = db.rawQuery(sqlQuery, params);

            String csvHeads = "";
            try {
                if (signatureRow.moveToFirst()) {
                    csvHeads = signatureRow.getString(signatureRow.getColumnIndex("HeadLinkMobos"));
                }
            } finally {
                signatureRow.close();
            }
            // Linked heads are stored as a comma separated list
            if(csvHeads != null && !csvHeads.isEmpty()){
                // The regex also drops whitespace around each comma, so "A , B" gives ["A", "B"].
                // Trailing empty parts are removed, but "A,,B" keeps an empty middle element.
                // Arrays.asList returns a fixed-size list, so callers cannot add or remove items.
                return Arrays.asList(csvHeads.split("\\s*,\\s*"));
            } else{
                return new ArrayList<>();
            }
        }catch (Exception e){
            CommonFunctions.crashlyticsLog(e, "getLinkedHeads");
            return new ArrayList<>();
        }
    }
}
