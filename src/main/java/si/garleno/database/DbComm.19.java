package si.garleno.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Most methods open the database through the context field, so it must be assigned before they are
 * called. getPrintTemplateId and getPrintTemplate use their own Context argument instead.
 */
public class DbComm {

    Context context;

    /**
     * Returns an empty PrintTemplates when no row matches. If several rows match, the last one
     * wins, and a null mapping result is returned as null.
     */
    public PrintTemplates getPrintTemplateById(int id) {
        Cursor cPrintTemplates = null;
        List<String> list = new ArrayList<String>();

        //ret variable
        PrintTemplates retPrintTemplates = new PrintTemplates();

        LinkedHashMap<String, String> whereMap = new LinkedHashMap<String, String>();


        try {

            // init database
            SQLiteDatabase dbInstanceRead = DbComm.DatabaseHelper.getInstance(
                    context).getReadableDatabase();
            if (dbInstanceRead == null) {
                throw new Exception("db is null");
            }

            // ContentString is the hex text of the Content blob. The raw blob is read separately
            // below, so both forms end up on the object.
            String sqlSelect = " SELECT PT.*, HEX(PT.Content) AS ContentString FROM PrintTemplates PT ";

            String where = "";

            list.add("PT.TemplateIdd" + " = ?");
            whereMap.put("TemplateIdd", String.valueOf(id));

            if (list.size() > 0) {
                where += " WHERE " + join(list, " AND "); // create where
            }

            // The values come out of the LinkedHashMap in insertion order. That order must match
            // the order of the ? placeholders added to list.
            String whereValues[] = whereMap.values().toArray(
                    new String[whereMap.values().size()]);

            cPrintTemplates = dbInstanceRead.rawQuery(sqlSelect + where, whereValues);
            while (cPrintTemplates.moveToNext()) {

                HashMap<String, Method> hm = CommonFunctions.getTableToClassMapping(cPrintTemplates, PrintTemplates.class);
                // map the cursor row to a PrintTemplates object
                retPrintTemplates = (PrintTemplates) CommonFunctions.getClassFromCursor(cPrintTemplates,
                        PrintTemplates.class, hm);

                if (retPrintTemplates != null) {
                    byte[] content = cPrintTemplates.isNull(cPrintTemplates
                            .getColumnIndex("Content")) ? null : cPrintTemplates
                            .getBlob(cPrintTemplates.getColumnIndex("Content"));
                    retPrintTemplates.set_content(content);

                    String contentString = cPrintTemplates
                            .isNull(cPrintTemplates.getColumnIndex("ContentString")) ? null
                            : cPrintTemplates.getString(cPrintTemplates
                            .getColumnIndex("ContentString"));
                    retPrintTemplates.set_contentString(contentString);
                }
            } // while
        } catch (Exception ex) {
            // Errors are only logged. The caller still receives whatever object was built before
            // the failure.
            CommonFunctions.crashlyticsLog(ex, "getPrintTemplateById");
        } finally {
            closeCursor(cPrintTemplates);
        }
        return retPrintTemplates;
    }


    public String getPrintTemplateId(DocInfo docInfo, Context context) {
        String ret = "";
        try {
            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {
                Cursor cursor = dbInstance
                        .rawQuery(
                                " SELECT Settings.PrintTemplateIdd AS PrintTemplateIdd, COALESCE(Settings.UserIdx, -999999) AS UserIdx FROM Settings "
                                        + " WHERE Settings.PrintTemplateIdd IS NOT NULL AND Settings.ErpDocIdd = ?"
                                        + " AND (Settings.UserIdx = "
                                        + String.valueOf(docInfo.get_userIdx())
                                        + " OR Settings.UserIdx IS NULL)  AND Settings.Sett_Type = "
                                        + String.valueOf(18003),
                                new String[]{String.valueOf(docInfo.get_erpDocIdd())});
                // The loop keeps overwriting ret and stops at the first row whose UserIdx equals
                // the document's user. A user-specific row therefore wins over a row with no user.
                // For example, rows (no user, 7) then (user 5, 9) with userIdx 5 give "9". If no
                // row matches the user, the last row with no user is used.
                Boolean takeOther = true;
                if (cursor.moveToFirst()) {
                    do {
                        if (!cursor.isNull(cursor
                                .getColumnIndex("PrintTemplateIdd"))) {
                            ret = cursor.getString(cursor
                                    .getColumnIndex("PrintTemplateIdd"));
                            if (!cursor.isNull(cursor
                                    .getColumnIndex("UserIdx"))
                                    && cursor.getInt(cursor
                                    .getColumnIndex("UserIdx")) == docInfo
                                    .get_userIdx())
                                takeOther = false;
                        }

                    } while (takeOther && cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception exNapaka) {
            // On error a toast is shown and the method returns "" or the last id read. It also
            // returns "" when no setting matches.
            Toast.makeText(context, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
        return ret;

    }

    public String getPrintTemplate(DocInfo docInfo, Context context) {
        String ret = "";
        try {
            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {
                Cursor cursor = dbInstance
                        .rawQuery(
                                " SELECT hex(PrintTemplates.Content) AS Content, COALESCE(Settings.UserIdx, -999999) AS UserIdx FROM Settings "
                                        + " LEFT JOIN PrintTemplates ON PrintTemplates.TemplateIdd = Settings.PrintTemplateIdd AND PrintTemplates.Firm = Settings.Firm"
                                        + " WHERE Settings.PrintTemplateIdd IS NOT NULL AND Settings.ErpDocIdd = ?"
                                        + " AND (Settings.UserIdx = "
                                        + String.valueOf(docInfo.get_userIdx())
                                        + " OR Settings.UserIdx IS NULL)  AND Settings.Sett_Type = "
                                        + String.valueOf(18003),
                                new String[]{String.valueOf(docInfo.get_erpDocIdd())});
                // Same choice as getPrintTemplateId. The first row for the document's own user
                // stops the loop; otherwise the last row read is kept.
                Boolean takeOther = true;
                if (cursor.moveToFirst()) {
                    do {
                        ret = cursor.getString(cursor
                                .getColumnIndex("Content"));
                        // COALESCE turns a NULL UserIdx into -999999, so a row with no user cannot
                        // match the user. Without it, getInt on NULL reads 0 and would match a
                        // user whose index is 0.
                        if (cursor.getInt(cursor
                                .getColumnIndex("UserIdx")) == docInfo
                                .get_userIdx())
                            takeOther = false;
                    } while (takeOther && cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception exNapaka) {
            Toast.makeText(context, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
        return ret;


    }

    public List<Position> fillBarcodeInfoToProducts(List<Position> _posList, Head h, Customer payerInfo, Activity inst) {

        Cursor cArticle = null;

        List<Position> posList = _posList;

        // Without a payer code the list is returned untouched. Otherwise products are changed in
        // place and the same list instance is returned.
        if (payerInfo != null && payerInfo.get_code() != null) {

            try {
                SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                if (dbInstance != null) {

                    for (int i = 0; i < posList.size(); i++) {
                        cArticle = dbInstance
                                .query("Barcode", new String[]{"BarCode", "BcType", "CustomerCode"},
                                        " Firm = ? AND Code = ? AND " + "Type = ? AND Sidd IS NULL AND (CustomerCode IS NULL OR CustomerCode = ?) AND Barcode <> Code ",
                                        new String[]{
                                                String.valueOf(posList.get(i).get_product().get_firm()),
                                                String.valueOf(posList.get(i).get_product().get_code()),
                                                String.valueOf(posList.get(i).get_product().get_type()),
                                                String.valueOf(payerInfo.get_code())},
                                        null, null, null, null);

                        if (cArticle.moveToFirst()) {
                            do {

                                if (cArticle.isNull(cArticle.getColumnIndex("BcType")) && cArticle.isNull(cArticle.getColumnIndex("CustomerCode"))) {
                                    // A plain barcode (no BcType, no CustomerCode) fills the
                                    // default only when the current default is non-null and empty.
                                    // An existing default is kept, and a null default is left for
                                    // the product-code fallback below.
                                    if (posList.get(i).get_product().get_defaultBarcode() != null && posList.get(i).get_product().get_defaultBarcode().isEmpty()) {
                                        posList.get(i).get_product().set_defaultBarcode(cArticle.getString(cArticle.getColumnIndex("BarCode")));
                                    }
                                } else if (!cArticle.isNull(cArticle.getColumnIndex("CustomerCode"))) {
                                    // A customer-specific barcode is kept in its own field. When
                                    // several rows match, the last one read wins.
                                    posList.get(i).get_product().set_customerBarcode(cArticle.getString(cArticle.getColumnIndex("BarCode")));
                                } else if (!cArticle.isNull(cArticle.getColumnIndex("BcType")) && cArticle.getInt(cArticle.getColumnIndex("BcType")) == 10115) {
                                    posList.get(i).get_product().set_defaultBarcode(cArticle.getString(cArticle.getColumnIndex("BarCode")));
                                } else if (!cArticle.isNull(cArticle.getColumnIndex("BcType")) && cArticle.getInt(cArticle.getColumnIndex("BcType")) == 10116) {
                                    posList.get(i).get_product().set_externalSupllierCode(cArticle.getString(cArticle.getColumnIndex("BarCode")));
                                }

                            } while (cArticle.moveToNext());
                        }
                        // With no default from the rows, the product's own code becomes the
                        // default barcode. The query excludes rows where Barcode equals Code, so
                        // that value is never returned from the table itself.
                        if (posList.get(i).get_product().get_defaultBarcode() == null) {
                            posList.get(i).get_product().set_defaultBarcode(posList.get(i).get_product().get_code());
                        }
                        closeCursor(cArticle);
                    }
                }
            } catch (Exception exNapaka) {
                // An error stops the loop. Positions handled earlier keep their updated barcodes.
                Toast.makeText(inst, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            } finally {
                closeCursor(cArticle);
            }
        }
        return posList;
    }

    /**
     * Joins items with the delimiter between them only. For example, ["a = ?", "b = ?"] with " AND
     * " gives "a = ? AND b = ?"; one item gives itself and an empty list gives "".
     */
    static String join(List<String> s, String delimiter) {        //izpopolni sql ( where, ...)
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    public HashMap<String, Boolean> getProductPresenceForCustomer(Head h, DocInfo docInfo) {
        HashMap<String, Boolean> retMap = new HashMap<>();
        try {


            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {

                // LEFT JOIN gives a head with no matching positions one row with NULL amount.
                // COALESCE turns it into -1, and that row is skipped below.
                Cursor c = dbInstance.rawQuery(" SELECT COALESCE(Po.Amount1_disp, -1) AS Amount1_disp, Po.Code FROM Head H "
                                + " LEFT JOIN Position Po ON Po.Head = H.Head AND PO.DocType = ? AND Po.Firm = ? "
                                + " WHERE H.Status = ? AND H.Code = ? AND H.Firm = ? AND H.Type = ?",
                        new String[]{String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_firm()), "10",
                                String.valueOf(h.get_customer().get_code()), String.valueOf(h.get_customer().get_firm()),
                                String.valueOf(h.get_customer().get_type())});
                if (c.moveToFirst()) {
                    do {
                        String value = c.getString(c.getColumnIndex("Amount1_disp"));
                        Log.i("VALUE", c.getString(c.getColumnIndex("Code")) + " : " + value);
                        // Only the text "1" maps to true; any other non -1 value maps to false. If
                        // a code appears under several heads, the last row read decides.
                        if (!"-1".equals(value))
                            retMap.put(c.getString(c.getColumnIndex("Code")), "1".equals(value));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            // On error the caller gets the entries collected up to that point.
            CommonFunctions.crashlyticsLog(e, "getProductPresenceForCu");
        }
        return retMap;
    }

    // metoda preveri ali je dokument prazen in vrne true
    public boolean isDocumentEmpty(Head h, Activity inst) {

        Cursor cDocCount = null;

        try {
            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {

                int countPosition;

                // for this document type, count the positions of the linked documents
                if (h.get_docType() == 10024) {
                    cDocCount = dbInstance.query("Head", new String[]{"Head"}, " Firm = ? AND HeadLinkMobos = ?",
                            new String[]{String.valueOf(h.get_firm()), String.valueOf(h.get_head())}, null, null, null, null);
                    StringBuffer buf = new StringBuffer();
                    if (cDocCount.moveToFirst()) {
                        do {
                            buf.append("'");
                            buf.append(cDocCount.getString(cDocCount.getColumnIndex("Head")));
                            buf.append("',");

                        } while (cDocCount.moveToNext());
                    }

                    // ids is a quoted, comma-separated list such as 'A','B' with the trailing
                    // comma removed. It is concatenated into the IN clause rather than bound.
                    String ids = CommonFunctions.trimEnd(buf.toString(), ",");
                    // No linked heads means the document counts as empty. This also avoids running
                    // an IN () query with an empty list.
                    if (ids.length() == 0) {
                        return true;
                    }
                    String condition = " SELECT COUNT(Position) AS Count FROM Position "
                            + " WHERE Firm = ? AND Head IN (" + ids + ")";
                    cDocCount = dbInstance.rawQuery(condition, new String[]{String.valueOf(h.get_firm())});
                    if (cDocCount.moveToFirst()) {
                        countPosition = cDocCount.getInt(cDocCount.getColumnIndex("Count"));
                        if (countPosition > 0) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }


                } else {
                    cDocCount = dbInstance.query("Position",
                            new String[]{"Position"}, " Firm = ? AND Head = ? AND DocType = ? ",
                            new String[]{String.valueOf(h.get_firm()), String.valueOf(h.get_head()), String.valueOf(h.get_docType())},
                            null, null, null, null);

                    countPosition = cDocCount.getCount();
                    if (countPosition > 0)
                        return false;
                    else
                        return true;
                }

            } else {
                // Without a database the document is reported as not empty. The same answer is
                // given on any exception, below.
                return false;
            }

        } catch (Exception exNapaka) {
            Toast.makeText(inst, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        } finally {
            closeCursor(cDocCount);
        }
        return false;

    }

    // metoda preveri ali ima dokument zapisano kakšno vsoto 1. stolpca.
    public boolean hasDocumentAnyAmount(Head h) {

        Cursor cDocCount = null;

        try {

            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {
                // A position counts only when its Amount1 differs from 0, so rows with a zero
                // amount leave the result false.
                cDocCount = dbInstance.query("Position",
                        new String[]{"Position"},
                        " Firm = ? AND Head = ? AND DocType = ? AND Amount1 != ?",
                        new String[]{String.valueOf(h.get_firm()),
                                String.valueOf(h.get_head()),
                                String.valueOf(h.get_docType()),
                                String.valueOf(0)}, null, null, null, null);

                int countPosition = cDocCount.getCount();
                if (countPosition > 0)
                    return true;
                else
                    return false;

            }

        } catch (Exception exNapaka) {
            Toast.makeText(context, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        } finally {
            closeCursor(cDocCount);
        }
        // Reached only on an exception. It is reported as "has an amount", the cautious answer for
        // the caller.
        return true;

    }

    // attempt to get default source or receiver warehouse from settings
    public Warehouse getWarehouseFromSettings(IFC.WAREHOUSE_TYPE warehouseType, Head existingHead, DocInfo currentDocInfo, Activity inst) {
        Warehouse ret;
        Cursor cWarehouse = null;
        try {
            ret = new Warehouse();
            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            if (dbInstance != null) {
                // First choice is a per-user setting: Sett_Type 10118 for DEFAULT_SOURCE, 10121
                // for any other type. The inner JOIN drops settings whose code has no Customer
                // row.
                cWarehouse = dbInstance
                        .rawQuery(
                                " SELECT Sett_Type, S.Code, S.Firm, S.Type, C.Name_full FROM Settings S JOIN Customer C ON S.Code = C.Code AND S.Firm = C.Firm AND S.Type = C.Type WHERE (Sett_Type = ?) "
                                        + " AND S.UserIdx = ? "
                                        + " AND S.Firm = ? "
                                        + " AND S.ErpDocIdd = ?",

                                new String[]{((warehouseType == IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE) ?
                                        String.valueOf(10118) : String.valueOf(10121)),
                                        String.valueOf(currentDocInfo.get_userIdx()),
                                        String.valueOf(currentDocInfo.get_firm()),
                                        String.valueOf(currentDocInfo.get_erpDocIdd())
                                });
                if (cWarehouse.moveToFirst()) {
                    String code = cWarehouse.getString(cWarehouse.getColumnIndex("Code"));
                    int firm = cWarehouse.getInt(cWarehouse.getColumnIndex("Firm"));
                    int type = cWarehouse.getInt(cWarehouse.getColumnIndex("Type"));
                    String nameFull = cWarehouse.getString(cWarehouse.getColumnIndex("Name_full"));
                    // fill warehouse
                    ret.set_code(code);
                    ret.set_firm(firm);
                    ret.set_type(type);
                    ret.set_nameFull(nameFull);
                    return ret;
                }
                closeCursor(cWarehouse);
                // fall back to the warehouses set for the ERP document
                cWarehouse = dbInstance.rawQuery(" SELECT IssueWareHouseCode, ReceiveWareHouseCode, COALESCE(IssueWareHouseType, -1) AS IssueWareHouseType, COALESCE(ReceiveWareHouseType,-1) AS ReceiveWareHouseType, C1.Name_full AS IssueWareHouseName, C2.Name_full AS ReceiveWareHouseName  FROM SettingsERPDoc SED "
                                + " LEFT JOIN Customer C1 ON SED.IssueWareHouseCode = C1.Code AND SED.Firm = C1.Firm AND SED.IssueWareHouseType = C1.Type "
                                + " LEFT JOIN Customer C2 ON SED.ReceiveWareHouseCode = C2.Code AND SED.Firm = C2.Firm AND SED.ReceiveWareHouseType = C2.Type "
                                + " WHERE SED.Firm = ? AND SED.ERPDocIdd = ?",
                        new String[]{
                                String.valueOf(currentDocInfo.get_firm()),
                                String.valueOf(currentDocInfo.get_erpDocIdd())
                        });

                if (cWarehouse.moveToFirst()) {
                    String code = warehouseType == IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE ? cWarehouse.getString(cWarehouse.getColumnIndex("IssueWarehouseCode")) : cWarehouse.getString(cWarehouse.getColumnIndex("ReceiveWarehouseCode"));
                    int firm = currentDocInfo.get_firm();
                    int type = warehouseType == IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE ? cWarehouse.getInt(cWarehouse.getColumnIndex("IssueWareHouseType"))
                            : cWarehouse.getInt(cWarehouse.getColumnIndex("ReceiveWareHouseType"));
                    String nameFull = warehouseType == IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE ? cWarehouse.getString(cWarehouse.getColumnIndex("IssueWareHouseName"))
                            : cWarehouse.getString(cWarehouse.getColumnIndex("ReceiveWareHouseName"));
                    // fill warehouse
                    ret.set_code(code);
                    ret.set_firm(firm);
                    ret.set_type(type);
                    ret.set_nameFull(nameFull);
                    return ret;
                }
            }
            // null means neither source gave a row, or there was no database.
            return null;

        } catch (Exception exNapaka) {
            Toast.makeText(inst, exNapaka.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            return null;
        } finally {
            closeCursor(cWarehouse);
        }

    }

    /**
     * Returns -1 when the type is unknown, GroupIdx is NULL, there is no database, or the query
     * fails.
     */
    public int getGroupIdxFromType(DocInfo forDocInfo) {
        try {
            SQLiteDatabase dbInstance = DatabaseHelper.getInstance(context)
                    .getReadableDatabase();
            if (dbInstance != null) {
                Cursor cursor = dbInstance.query("Types", new String[]{"GroupIdx"}, "Type = ?",
                        new String[]{String.valueOf(forDocInfo.get_docType())}, null, null, null);
                if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("GroupIdx")))
                    return cursor.getInt(cursor.getColumnIndex("GroupIdx"));
                cursor.close();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getGroupIdxFromType");
        }
        return -1;
    }
}
