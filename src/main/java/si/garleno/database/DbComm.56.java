package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads and writes cash in/out documents, positions and their menu settings. Timestamps are always
 * written as "yyyy-MM-dd HH:mm:ss" in Locale.US, the same pattern used when parsing them back.
 */
public class DbComm {
    Context context;

    /**
     * Returns the first position of the head, or inserts one with type 1015, amount baseAmount and
     * the head's del note. Returns null if the database is unavailable or any step throws.
     */
    public Position getOrCreateNewCashInOutPosition(
            DocInfo docInfo,
            Head head,
            String defaultProductCode,
            BigDecimal baseAmount) {
        Position position = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {

                String sqlQuery = " SELECT Position.DocType, Position.Firm, Position.DelNote, Position.Position,  Position.Code, Position.Amount1, Position.Amount2, Products.Name_Full, Position.type, Position.Notes,  Position.DTLastChange, COALESCE(Products.Pack, 1) as Pack,  Products.Unit1, Products.Unit2, COALESCE(Types.DocumentIdent, '') as DocumentIdent, Position.Price1, Position.Price2, Products.AddParam1,  Products.Tax, Products.Categ1, Products.Categ2, Products.Categ3, Products.Categ4, Products.Categ5  FROM Position LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type  LEFT JOIN Types ON Types.Type = Products.Unit1  WHERE Position.DocType = ? AND Position.Firm = ? AND Position.Head = ? ";

                LinkedHashMap<String, String> whereConditions = new LinkedHashMap<>();
                whereConditions.put("DocType", String.valueOf(head.get_docType()));
                whereConditions.put("Firm", String.valueOf(head.get_firm()));
                whereConditions.put("Head", head.get_head());

                // LinkedHashMap keeps insertion order, so these values bind to DocType, Firm and
                // Head in that order. Reordering the puts would bind the wrong values without any
                // error.
                String[] selectionArgs = whereConditions.values().toArray(new String[whereConditions.values().size()]);
                Cursor c = db.rawQuery(sqlQuery, selectionArgs);
                // Only the first row is used. Null amounts become 0, a null Pack becomes 1 and a
                // null Tax becomes 0, but Price1 and Price2 are passed through without a default.
                if (c.moveToFirst()) {
                    position = new Position();
                    position.set_head(head.get_head());
                    position.set_position(c.getInt(c.getColumnIndex("Position")));
                    position.set_docType(head.get_docType());
                    position.set_delNote(c.getString(c.getColumnIndex("DelNote")));
                    position.set_amount1(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Amount1")) == null ? "0" : c.getString(c.getColumnIndex("Amount1"))));
                    position.set_amount2(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Amount2")) == null ? "0" : c.getString(c.getColumnIndex("Amount2"))));
                    position.set_notes(c.isNull(c.getColumnIndex("Notes")) ? null : c.getString(c.getColumnIndex("Notes")));
                    position.set_price1(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price1"))));
                    position.set_price2(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Price2"))));
                    position.set_unit1(c.isNull(c.getColumnIndex("Unit1")) ? null : c.getInt(c.getColumnIndex("Unit1")));
                    position.set_unit2(c.isNull(c.getColumnIndex("Unit2")) ? null : c.getInt(c.getColumnIndex("Unit2")));
                    // Parsing uses the same pattern as the writes in this class. A differently
                    // formatted value throws, and the whole method then returns null.
                    position.set_dTLastChange(c.isNull(c.getColumnIndex("DTLastChange")) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.getString(c.getColumnIndex("DTLastChange"))));

                    Product product = new Product();
                    product.set_name_full(c.getString(c.getColumnIndex("Name_full")));
                    product.set_code(c.getString(c.getColumnIndex("Code")));
                    product.set_firm(c.getInt(c.getColumnIndex("Firm")));
                    product.set_type(c.getInt(c.getColumnIndex("Type")));
                    product.set_productPack(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Pack")) == null ? "1" : c.getString(c.getColumnIndex("Pack"))));
                    product.set_unitType(c.isNull(c.getColumnIndex("Unit1")) ? null : c.getInt(c.getColumnIndex("Unit1")));
                    product.set_packUnitType(c.isNull(c.getColumnIndex("Unit2")) ? null : c.getInt(c.getColumnIndex("Unit2")));
                    product.set_unitTitle(c.getString(c.getColumnIndex("DocumentIdent")));
                    product.set_addParam1(c.getString(c.getColumnIndex("AddParam1")));
                    product.set_tax(CommonFunctions.newBigDecimal(c.getString(c.getColumnIndex("Tax")) != null ? c.getString(c.getColumnIndex("Tax")) : "0"));
                    product.set_categ1(c.getString(c.getColumnIndex("Categ1")));
                    product.set_categ2(c.getString(c.getColumnIndex("Categ2")));
                    product.set_categ3(c.getString(c.getColumnIndex("Categ3")));
                    product.set_categ4(c.getString(c.getColumnIndex("Categ4")));
                    product.set_categ5(c.getString(c.getColumnIndex("Categ5")));
                    position.set_product(product);
                }
                c.close();

                // ce še vedno nimamo pozicije, jo naredimo
                if (position == null) {

                    position = new Position();
                    position.set_head(head.get_head());
                    position.set_docType(head.get_docType());
                    position.set_amount1(baseAmount);

                    Product product = new Product();
                    product.set_code(defaultProductCode);
                    product.set_firm(docInfo.get_firm());
                    product.set_type(1015);
                    position.set_product(product);

                    position.set_delNote(getDelnote(head).get_delNote());

                    insertNewCashInOutPosition(docInfo, head, position);
                }
            }
            return position;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getOrCreateNewCashInOutPosition");
            return null;
        }
    }

    /**
     * Sets the position number on the passed object before inserting, so the caller sees the
     * assigned number. Returns false if the database is null or the insert throws; a failure is
     * also shown as a toast.
     */
    private Boolean insertNewCashInOutPosition(DocInfo docInfo, Head head, Position position) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {

                position.set_position(getNextPositionID(head, docInfo, db));

                ContentValues values = new ContentValues();
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                values.put("DelNote", position.get_delNote());
                values.put("Firm", head.get_firm());
                values.put("Code", position.get_product().get_code());
                values.put("Type", position.get_product().get_type());
                values.put("Amount1", String.valueOf(position.get_amount1()));
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                db.insert("Position", null, values);
                return true;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getOrCreateNewCashInOutPosition");
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Writes only Amount1, Notes and DTLastChange. The row is matched on all five key columns,
     * with Firm taken from the product rather than the head. Matching no row is reported as an
     * error.
     */
    public DbReturnObject updateCashInOutPosition(Position position) {
        DbReturnObject retObj = new DbReturnObject();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("Amount1", String.valueOf(position.get_amount1()));
                values.put("Notes", position.get_notes());
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                int update = db.update("Position",
                        values,
                        "Head = ? AND Position = ? AND DocType = ? AND DelNote = ? AND Firm = ? ",
                        new String[]{
                                position.get_head(),
                                String.valueOf(position.get_position()),
                                String.valueOf(position.get_docType()),
                                String.valueOf(position.get_delNote()),
                                String.valueOf(position.get_product().get_firm())}
                );
                if (update == 0) {
                    retObj.set_errorText(context.getString(R.string.dbcomm_updatesaleposition_error_updating_position));
                    retObj.set_isError(true);
                }
            } catch (Exception ex) {
                retObj.set_errorText(MessageFormat.format(context.getString(R.string.error_with_message), ex.getMessage()));
                retObj.set_isError(true);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return retObj;
    }

    /**
     * Deletes a head and its dependent rows, then steps both document counters back by one.
     * Returns false only when an exception occurs.
     */
    public boolean deleteCashInOutDocument(Head head, DocInfo docInfo) {

        boolean returnValue = false;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {

            Cursor c = null;

            // Every delete and both counter updates share this transaction. An exception before
            // setTransactionSuccessful, including a non-numeric EHIdd, rolls all of them back.
            db.beginTransaction();
            try {

                // v HeadLinkErpHeads poiščemo EHIdd za naš Head
                String[] columnsHeadLinkErpHeads = new String[]{"EHIdd"};
                String[] conditionArgsHeadLinkErpHeads = new String[]{
                        String.valueOf(head.get_head()),
                        String.valueOf(head.get_firm()),
                };
                String her_whereClause = "Head = ? AND Firm = ?";
                c = db.query("HeadLinkErpHeads", columnsHeadLinkErpHeads, her_whereClause, conditionArgsHeadLinkErpHeads, null, null, null, null);

                long BDATA_deletedRows;
                long Position_deletedRows;
                long DelNote_deletedRows;
                long HeadLinkErpHeads_deletedRows;
                long ErpHeads_deletedRows;
                long DelNote_deletedRows2;
                long Head_deletedRows;

                // Deletes run once per linked EHIdd. The Head-keyed deletes remove rows on the
                // first pass and match nothing afterwards. If the head has no link row, the loop
                // body never runs, but the counters below are still decremented.
                while (c.moveToNext()) {
                    long EHIdd = Integer.parseInt(c.getString(0));

                    // naredimo brisanja
                    BDATA_deletedRows = db.delete("BDATA", "Head = ? AND Hea_Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});
                    Position_deletedRows = db.delete("Position", "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});
                    DelNote_deletedRows = db.delete("DelNote", "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});
                    HeadLinkErpHeads_deletedRows = db.delete("HeadLinkErpHeads", "EHIdd = ? AND Firm = ?",
                            new String[]{String.valueOf(EHIdd), String.valueOf(head.get_firm())});
                    ErpHeads_deletedRows = db.delete("ErpHeads", "EHIdd = ? AND Firm = ?",
                            new String[]{String.valueOf(EHIdd), String.valueOf(head.get_firm())});
                    DelNote_deletedRows2 = db.delete("DelNote", "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});
                    Head_deletedRows = db.delete("Head", "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});

                }

                // popravimo še broj zadnjega dokumenta
                returnValue = false;
                ContentValues resetLastDocNo = new ContentValues();
                // This steps the stored document number back by one, e.g. a current number of 42
                // is stored as 41.
                resetLastDocNo.put("IValue", String.valueOf(getCurrentDocNumber(docInfo) - 1));

                if (db.update("Settings", resetLastDocNo, "SettIdd = ? ", new String[]{String.valueOf(getSettIddForDocNumber(docInfo))}) > 0) {
                    returnValue = true;
                }

                // The ERP counter is stepped back only when the Settings row was actually updated.
                if (returnValue) {
                    resetLastDocNo = new ContentValues();
                    resetLastDocNo.put("LastUsedDocumentNumber", String.valueOf(getCurrentErpDocNumber(docInfo) - 1));
                    if (db.update("SettingsErpDoc", resetLastDocNo, "Firm = ? AND DocType = ? AND ERPDocIdd = ?",
                            new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())}) > 0) {
                        returnValue = true;
                    }
                }
                db.setTransactionSuccessful();
                // Once the transaction is committed, the result is true even if neither counter
                // row matched.
                returnValue = true;
            } catch (Exception ex) {
                returnValue = false;
                CommonFunctions.crashlyticsLog(ex, "deleteCashInOutDocument");
            } finally {
                closeCursor(c);
                db.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Both next numbers are taken before getNewHead, which builds the head key from nextId. The
     * head is inserted before its position because the position lookup and insert use the head's
     * keys and del note.
     */
    public Head createNewCashInOutDocument(DocInfo docInfo,
                                           Head headToPrint,
                                           String erpHeadLink,
                                           String defaultProductCode) {
        Head head = new Head();
        head.set_nextId(getNextDocNumber(docInfo));
        head.set_nextErpId(getNextErpDocNumber(docInfo));
        head.set_head(getNewHead(docInfo, head.get_nextId()));
        head.set_erpDocIdd(docInfo.get_erpDocIdd());
        head.set_docType(docInfo.get_docType());
        head.set_firm(docInfo.get_firm());
        head.set_userIdx(docInfo.get_userIdx());
        head.set_status(1);
        head.set_dTCreation(new Date());
        head.set_headLink(erpHeadLink);
        head.set_headLinkMobos(headToPrint.get_head());
        head.set_customer(headToPrint.get_customer());
        head.set_dt2_idd(docInfo.get_dt2Idd());
        insertNewHead(docInfo, head);
        // The cash position starts with the printed document's amount for pay.
        getOrCreateNewCashInOutPosition(docInfo, head, defaultProductCode, headToPrint.getPriceSumValues().get_sumPriceForPay());
        return head;
    }

    /**
     * Returns null when no cash in/out menu matches. Terminal index and name are copied from the
     * argument, not from the menu.
     */
    public DocInfo getFirstCashInOutDocInfo(DocInfo docInfo) {
        DocInfo retData = null;
        MyMenu menu = getCashInOutMenu(docInfo);
        if (menu != null) {
            retData = new DocInfo();
            retData.set_firm(menu.get_firm());
            retData.set_erpDocIdd(menu.get_erpDocIdd());
            retData.set_docTitle(menu.get_menuTitle());
            retData.set_docType(menu.get_docType());
            retData.set_dt2Idd(menu.get_dt2Idd());
            retData.set_userIdx(menu.get_userIdx());
            retData.set_userName(menu.get_userName());
            retData.set_terminalIdx(docInfo.get_terminalIdx());
            retData.set_terminalName(docInfo.get_terminalName());
            retData.set_ERPId(getERPId(docInfo.get_firm()));
        }
        return retData;
    }

    private MyMenu getCashInOutMenu(DocInfo docInfo) {
        MyMenu menu = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {

                String sqlQuery =
                        " SELECT sed.ErpDocIdd, sed.DocName, sed.DocType, sed.Firm, Settings.DT2_Idd, DocSettings.CValue FROM Settings " +
                                " LEFT JOIN SettingsErpDoc sed ON sed.ErpDocIdd = settings.ErpDocIdd AND sed.Firm = Settings.Firm " +
                                " LEFT JOIN DocSettings ON DocSettings.DT2_Idd = Settings.DT2_Idd AND DocSettings.Type = ? AND DocSettings.Firm = Settings.Firm" +
                                " WHERE UserIdx = ? AND Sett_Type = ? AND Sed.DocType = ? " +
                                (docInfo.get_terminalIdx() != -1 ? " AND (TerminalIdx = ? OR TerminalIdx IS NULL )" : "");

                LinkedHashMap<String, String> whereConditions = new LinkedHashMap<>();
                whereConditions.put("MenuNameOverride", String.valueOf(15105));
                whereConditions.put("UserIdx", String.valueOf(docInfo.get_userIdx()));
                whereConditions.put("Sett_Type", String.valueOf(10101));
                // The map keys only label the values; the bind order is what counts. The first "?"
                // sits in the DocSettings join, so 15105 must stay first, followed by UserIdx,
                // Sett_Type, DocType and the optional TerminalIdx, in the order the placeholders
                // appear.
                whereConditions.put("DocType", String.valueOf(10020));
                if (docInfo.get_terminalIdx() != -1) {
                    whereConditions.put("TerminalIdx", String.valueOf(docInfo.get_terminalIdx()));
                }

                String[] selectionArgs = whereConditions.values().toArray(new String[whereConditions.values().size()]);
                Cursor c = db.rawQuery(sqlQuery, selectionArgs);
                try {
                    // Only the first matching row is read. The cursor is closed in finally even if
                    // reading a column throws.
                    if (c.moveToFirst()) {
                        menu = new MyMenu();
                        menu.set_menuIdx(0);
                        String menuTitle;
                        // A non-blank CValue overrides DocName as the title. Either one is
                        // upper-cased with the default locale.
                        if (c.isNull(c.getColumnIndex("CValue")) || c.getString(c.getColumnIndex("CValue")).trim().equals("")) {
                            menuTitle = c.getString(c.getColumnIndex("DocName")).toUpperCase();
                        } else {
                            menuTitle = c.getString(c.getColumnIndex("CValue")).toUpperCase();
                        }
                        menu.set_menuTitle(menuTitle);
                        menu.set_menuOrder(0);

                        menu.set_docType(c.getInt(c.getColumnIndex("DocType")));
                        menu.set_erpDocIdd(c.getString(c.getColumnIndex("ErpDocIdd")));
                        menu.set_firm(c.getInt(c.getColumnIndex("Firm")));
                        menu.set_dt2Idd(c.getInt(c.getColumnIndex("DT2_Idd")));
                        menu.set_userIdx(docInfo.get_userIdx());
                        menu.set_userName(docInfo.get_userName());
                    }
                } finally {
                    c.close();
                }
            }
            return menu;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getCashInOutMenu");
            return null;
        }
    }

    //region PICKING
    public DbCommPicking getPicking() {
        // Each call creates a new instance sharing this context and this object.
        return (new DbCommPicking(context, this));
    }
    //endregion

    //region Labels
    public void getPrintLabelDetails(Head head, Product position) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                String sqlQuery = "SELECT ObjectSerial, ObjectDateTime, ObjectAmount FROM Documents_Stock_link dsl " +
                        " LEFT JOIN Stock s ON dsl.SIdd = s.SIdd ";
                LinkedHashMap<String, String> whereConditions = new LinkedHashMap<>();
                whereConditions.put("Head", head.get_head());
                whereConditions.put("Firm", String.valueOf(head.get_firm()));
                whereConditions.put("DocType", String.valueOf(head.get_docType()));
                whereConditions.put("ObjectCode", position.get_code());
                whereConditions.put("ObjectFirm", String.valueOf(position.get_firm()));
                whereConditions.put("ObjectType", String.valueOf(position.get_type()));
                String[] selectionArgs = whereConditions.values().toArray(new String[whereConditions.size()]);
                c = db.rawQuery(sqlQuery, selectionArgs);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getPrintLabelDetails");
        } finally {
            // Closes the cursor on every path, including when the query throws.
            closeCursor(c);
        }
    }
    //endregion

}
