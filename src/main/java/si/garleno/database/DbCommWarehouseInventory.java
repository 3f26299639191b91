/*
 * Reads and writes warehouse inventory documents in the app's SQLite database. A Head row owns
 * Position rows, and traced positions are tied to Stock rows through Documents_stock_link rows
 * that carry the Stock row's SIdd. Readers build parameterised SQL alongside a LinkedHashMap whose
 * insertion order must follow the order of the ? placeholders, then map cursor rows into Position,
 * Product, Serial and Lot objects. Writers open a transaction, change Position and Stock together,
 * and recompute the position's AmountInv flag before committing. The public methods catch their
 * own exceptions, log them, and report failure through a false, null or empty result, or an error
 * flag.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Holds only a Context, used to reach DbComm.DatabaseHelper, and a DbComm for lookups that touch
 * other tables. Each method fetches its database handle from the helper when it runs.
 */
public class DbCommWarehouseInventory {
    Context context;
    /**
     * Supplies delivery notes, SIdd lookups, next position, SIdd and DIdd ids, ERP heads and
     * document counters to the methods below.
     */
    DbComm dbComm;

    public DbCommWarehouseInventory(Context context, DbComm dbComm) {
        this.context = context;
        this.dbComm = dbComm;
    }

    /**
     * Closes a cursor only if it exists and is still open. This lets finally blocks call it after
     * an early return, or after the cursor variable was already closed and reassigned.
     */
    void closeCursor(Cursor cursor){
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }

    /**
     * Concatenates the strings with the delimiter between them and none after the last one. For
     * example ["a","b","c"] with "," gives "a,b,c", and a single element comes back unchanged.
     */
    private String join(List<String> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            // Stopping before the append keeps a delimiter from trailing after the last element.
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    /**
     * Removes a whole inventory document inside one transaction. For each HeadLinkErpHeads row of
     * the head it deletes BDATA, the link, ErpHeads, DelNote, Position, the stock chain and the
     * Head row. It then steps the local and ERP document counters back by one. Returns true only
     * when setTransactionSuccessful was reached; any exception rolls everything back and yields
     * false.
     */
    public boolean deleteInventoryHead(Head head, DocInfo docInfo) {
        SQLiteDatabase db;
        Cursor cursorHeadLinkErpHeads = null;
        db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db != null) {
            // Every delete and update below is undone unless setTransactionSuccessful runs before
            // endTransaction in the finally block.
            db.beginTransaction();
            try {
                String where = "";
                String[] whereArgs = null;

                where += "Head = ? AND ";
                where += "Firm = ?";
                whereArgs = new String[]{String.valueOf(head.get_head()), String.valueOf(head.get_firm())};
                cursorHeadLinkErpHeads = db.query("HeadLinkErpHeads", new String[]{"EHIdd"}, where, whereArgs, null, null, null, null);

                // A head without any ERP link rows is treated as an error, so nothing is deleted
                // and the method returns false.
                if (cursorHeadLinkErpHeads.getCount() == 0) {
                    throw new Exception("No HeadLinkErpHeads rows found for head!");
                }

                while (cursorHeadLinkErpHeads.moveToNext()) {

                    // The EHIdd column is read as text and parsed as an int. A non-numeric value
                    // throws NumberFormatException and rolls back the whole delete.
                    long EHIdd = Integer.parseInt(cursorHeadLinkErpHeads.getString(0));

                    if (EHIdd == Integer.MIN_VALUE) {
                        throw new Exception(MessageFormat.format("No EHIdd found for head! ", EHIdd));
                    }

                    // BDATA, DelNote and Position rows are matched by head and firm rather than by
                    // EHIdd. They are therefore removed on the first pass of the loop, and later
                    // passes find nothing left to delete there.
                    long r1 = db.delete("BDATA",
                                    "Head = ? AND Hea_Firm = ?",
                                    new String[]{head.get_head(), String.valueOf(head.get_firm())});

                    // The link row and the ErpHeads row are matched by the EHIdd of the current
                    // cursor row, so each ERP head linked to this document is removed on its own
                    // pass.
                    long r2 = db.delete("HeadLinkErpHeads",
                            "EHIdd = ? AND Firm = ?",
                            new String[]{String.valueOf(EHIdd), String.valueOf(head.get_firm())});

                    // delete the relevant row from ErpHeads TABLE
                    long r3 = db.delete("ErpHeads",
                            "EHIdd = ? AND Firm = ?",
                            new String[]{String.valueOf(EHIdd), String.valueOf(head.get_firm())});

                    // delete the relevant rows from DelNote TABLE
                    long r4 = db.delete("DelNote",
                            "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});

                    // delete the relevant rows from Position TABLE
                    long r5 = db.delete("Position",
                            "Head = ? AND Firm = ?",
                            new String[]{head.get_head(), String.valueOf(head.get_firm())});

                    // The stock chain is removed through the helper before the Head row. A false
                    // result throws, which rolls back every delete already made in this method.
                    if (!deleteInventoryAllStockAndDocStockLink(head)) {
                        throw new Exception("Error at deleting stock/documentsStockLink!");
                    } else {

                        // and last delete the row from Head TABLE
                        long r6 = db.delete("Head",
                                "Head = ? AND Firm = ?",
                                new String[]{head.get_head(), String.valueOf(head.get_firm())});
                    }
                }
                // and now reduce the current DocNumber
                ContentValues values = new ContentValues();
                // Decrements the current local document number by one, so the number of the
                // deleted document is handed out again. For example, a current value of 42 is
                // stored as "41".
                values.put("IValue", String.valueOf(dbComm.getCurrentDocNumber(docInfo) - 1));
                String whereA = "SettIdd = ? ";
                // The Settings row to change is found through DbComm from the DocInfo, not from
                // the head being deleted.
                String[] whereArgsA = {String.valueOf(dbComm.getSettIddForDocNumber(docInfo))};
                boolean settingsUpdated = db.update("Settings", values, whereA, whereArgsA) > 0;

                // The ERP document counter for this firm, document type and ERP document id is
                // stepped back only when the Settings update touched at least one row. Neither
                // update's row count affects the return value.
                if (settingsUpdated) {
                    values = new ContentValues();
                    values.put("LastUsedDocumentNumber", String.valueOf(dbComm.getCurrentErpDocNumber(docInfo) - 1));
                    whereA = "Firm = ? AND DocType = ? AND ERPDocIdd = ?";

                    String[] whereArgsB = {String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())};
                    boolean settingsErpDocUpdated = db.update("SettingsErpDoc", values, whereA, whereArgsB) > 0;
                }
                // Reached only when no exception was thrown, so the deletes and both counter
                // changes commit together.
                db.setTransactionSuccessful();
                return true;
            } catch (Exception ex) {
                // The exception is logged and swallowed. The finally block then ends the
                // transaction without marking it successful, and the method falls through to
                // return false.
                CommonFunctions.crashlyticsLog(ex,"deleteInventoryHead");
            } finally {
                // Runs on both the success and failure paths: the link cursor is closed and the
                // transaction is ended, committing only if it was marked successful.
                if(cursorHeadLinkErpHeads != null && !cursorHeadLinkErpHeads.isClosed()){
                    cursorHeadLinkErpHeads.close();
                }
                db.endTransaction();
            }
        }

        // Also reached when the helper returns a null database.
        return false;
    }

    /**
     * Deletes the Stock rows and Documents_stock_link rows that belong to the head, firm and
     * document type. It first collects the SIdd values from the link rows, then deletes the Stock
     * rows with those ids, then deletes the link rows with the same filter. It opens no
     * transaction of its own. It returns true unless an exception occurs, whatever the row counts.
     */
    public boolean deleteInventoryAllStockAndDocStockLink(Head head) {
        boolean success = false;
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

        if (db != null) {
            try {
                StringBuilder dstWhere = new StringBuilder();
                // The LinkedHashMap keeps insertion order, so its values line up with the three
                // placeholders in dstWhere. The same argument array serves both the query and the
                // final delete of link rows.
                LinkedHashMap<String, String> dstParams = new LinkedHashMap<>();

                dstWhere.append("Head = ? AND ");
                dstParams.put("Head", head.get_head());
                dstWhere.append("Firm = ? AND ");
                dstParams.put("Firm", String.valueOf(head.get_firm()));
                dstWhere.append("DocType = ? ");
                dstParams.put("DocType", String.valueOf(head.get_docType()));

                String[] whereArgs = dstParams.values().toArray(new String[dstParams.values().size()]);
                Cursor cursor = db.query(
                        "Documents_stock_link",
                        new String[]{
                                "SIdd"
                        },
                        dstWhere.toString(),
                        whereArgs,
                        null,
                        null,
                        null);

            // The ids are gathered before any delete because the link rows are the only path from
            // the head to its Stock rows. Deleting them first would leave the Stock rows
            // unreachable.
            List<Integer> dstIdds = new ArrayList<>();
            while (cursor.moveToNext()) {
                int idd = cursor.getInt(cursor.getColumnIndex("SIdd"));
                dstIdds.add(idd);
            }
            cursor.close();

            // the ids are integers read from the database, so they are written into the IN list directly
            List<String> siddStrings = new ArrayList<>();
            for (Integer idd : dstIdds) {
                siddStrings.add(String.valueOf(idd));
            }
            // Stock rows go first, then the link rows. For example, ids 12 and 15 give the
            // condition SIdd IN (12,15).
            int delStock = db.delete(
                    "Stock",
                    "SIdd IN (" + join(siddStrings, ",") + ")", null);

            int delDst = db.delete(
                    "Documents_stock_link",
                    dstWhere.toString(),
                    whereArgs);

                // Success does not depend on how many rows either delete removed; zero matches
                // still counts as done.
                success = true;
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex,"deleteInventoryAllPosition");
            }
        }

        return success;
    }

    // Get all information of the inventory document
    public Document getWarehouseInventoryAllDocumentInfo(DocInfo docInfo, Head head) {
        // Assembles a Document from the given head. It adds the DocInfo's ERP document id, a
        // one-element delivery note list and only the positions with Changed = 1, plus the ERP
        // heads and MWrite1 value fetched through DbComm. The head object is shared with the
        // document, so the setters below change the caller's Head.
        Document document = new Document();

        // we need a head object, so we can create relevant Document object
        document.set_head(head);

        // we have to set erpDocIdd
        document.set_erpDocIdd(docInfo.get_erpDocIdd());

        // create delNotes
        List<DelNote> delNotes = new LinkedList<>();
        // get relevant deliver note/s
        DelNote delNote = dbComm.getDelnote(head);
        // Only one delivery note per head is loaded, even though the Document holds a list.
        delNotes.add(delNote);
        document.set_delNote(delNotes);

        // get relevant positions - only the changed ones
        document.set_positions(getWarehouseInventoryDocPositions(head, null, true));

        // get relevant ERPHeads/s
        document.set_erpHeads(dbComm.getDocErpHead(docInfo, head));

        // get relevant Mwrite1 if any
        document.get_head().set_mWrite1(dbComm.getMWrite1(docInfo, head));

        // Formatting the current time and parsing it back drops the milliseconds, so dTLastPrint
        // holds whole seconds; for example 10:15:30.742 becomes 10:15:30. If a ParseException
        // occurs it is only printed, and the field keeps its previous value.
        try {
            document.get_head().set_dTLastPrint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                    parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return document;
    }

    // Get the single position of the inventory document for the given product code
    public Position getWarehouseInventoryDocPosition(Head head, String code) {
        // Loads by exact product code with no Changed filter. The position is returned only when
        // exactly one matches; zero matches, several matches or a failed query (which yields an
        // empty list) all give null.
        List<Position> positions = getWarehouseInventoryDocPositions(head, code, false);

        if (positions != null && positions.size() == 1) {
            return positions.get(0);
        } else {
            return null;
        }
    }

    /**
     * Convenience form with no text filter, no ordering and no paging. When loadOnlyChanged is set
     * it adds the CHANGED filter, which keeps only positions whose Changed column is 1.
     */
    public ArrayList<Position> getWarehouseInventoryDocPositions(Head head, String code, boolean loadOnlyChanged){
        List<String> filters = new ArrayList<String>();
        if (loadOnlyChanged){
            filters.add("CHANGED");
        }
        return getWarehouseInventoryDocPositions(head, null, code, null, filters, null, null);
    }

    /**
     * Builds one SQL statement over Position with left joins to Products, Types and the product's
     * barcode. It adds WHERE parts and their arguments in step, then maps each row into a Position
     * that holds a Product. Rows come newest DTLastChange first unless orderBy says otherwise.
     * Returns an empty list when the head or database is null, when nothing matches, or after any
     * exception.
     */
    public ArrayList<Position> getWarehouseInventoryDocPositions(Head head, String filter, String code, Pair<String, String> orderBy, List<String> filters, Integer offset, Integer limit) {

        Cursor cursor = null;

        ArrayList<Position> positions = new ArrayList<>();

        List<String> queryParts = new ArrayList<>();

        try {
            if (head != null) {
                // Short titles for the head's firm are loaded once and handed to every Product
                // built from the rows.
                HashMap<String, String> shortTitles = dbComm.getShortTitleHashMap(head.get_firm());

                SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
                if (db != null) {
                    // The Barcode join has two placeholders of its own, so their arguments must be
                    // the first two entries put into params, ahead of the WHERE arguments. Because
                    // it is a left join, a product without a matching barcode still yields its
                    // position, with a null barcode column.
                    String query =
                            " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp, Position.Head, Position.Firm, Position.DocType, Position.DelNote, Position.Position, Position.Code, "
                                    + " Position.PositionLink, Position.AmountInv, Position.Amount1, Position.Amount2, Position.ExpectedAmount, Products.Name_full, Position.type, Position.Notes, COALESCE(Products.Pack, 1) as Pack, "
                                    + " Products.Unit1, COALESCE(Types.DocumentIdent, '') as DocumentIdent, Position.Price1, Position.Price2, Position.DTLastChange, Position.Changed, "
                                    + " Position.Discount, Position.Discount2, Position.Discount3, Position.Discount4, Position.Discount5, Position.SAPDiscountType, Position.SAPDiscount2Type, Position.SAPDiscount3Type, Position.SAPPacking, Position.PriceManuallyModified, "
                                    + " Products.AddParam1, Products.Tax, Products.Categ1, Products.Categ2, Products.Categ3, Products.BookkeepingType, Products.FixedAsset, Products.FixedAssetSerial, "
                                    + " b.barcode, Products.ComparisonCode "
                                    + " FROM Position LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type "
                                    + " LEFT JOIN Types ON Types.Type = Products.Unit1 "
                                    + " LEFT JOIN Barcode b ON b.code = Products.Code AND b.Firm = Products.firm AND b.Status = ? AND b.sidd IS NULL AND b.BcType = ? ";

                    // we always put barcode status 1 and Product BC - 10115

                    LinkedHashMap<String, String> params = new LinkedHashMap<>();

                    // These two entries fill the join's placeholders. The map keys are only
                    // labels; only their insertion order reaches the query.
                    params.put("Barcode.Status", String.valueOf(1));
                    params.put("BcType", String.valueOf(IFC.TYPES.INFRASTRUCTURE.DEFAULT_EAN));

                    // WHERE parts and params are appended in the same order: document type, firm
                    // and head first, then the optional code, text filter and status filters.
                    queryParts.add(" Position.DocType = ? ");
                    queryParts.add(" Position.Firm = ? ");
                    queryParts.add(" Position.Head = ? ");

                    // A null or empty code adds neither the condition nor its argument, so the
                    // part list and the argument list stay aligned.
                    if (code != null && !code.isEmpty()) {
                        queryParts.add(" Position.Code = ? ");
                    }

                    params.put("DocType", String.valueOf(head.get_docType()));
                    params.put("Firm", String.valueOf(head.get_firm()));
                    params.put("Head", head.get_head());

                    if (code != null && !code.isEmpty()) {
                        params.put("Code", code);
                    }

                    // The text filter matches as a substring of the code, full name or fixed-asset
                    // serial; for example filter "45" binds "%45%" to all three placeholders.
                    // These columns come from the left-joined Products table, so a position with
                    // no product row does not pass the filter.
                    if (filter != null && !filter.isEmpty()) {
                        queryParts.add(" (Products.Code LIKE ? OR Products.Name_full LIKE ? OR Products.FixedAssetSerial LIKE ?) ");
                        params.put("Content1", "%" + filter + "%");
                        params.put("Content2", "%" + filter + "%");
                        params.put("Content3", "%" + filter + "%");
                    }

                    // Status filters are ORed with each other and the group is then ANDed with the
                    // rest. For example, DEFICIT plus SURPLUS keeps positions whose Amount1 is
                    // either below or above Amount2.
                    if (filters != null && filters.size() > 0) {
                        List<String> filterParts = new ArrayList<>();

                        // DEFICIT keeps rows where Amount1 is not 0 and is below Amount2. For
                        // example, Amount1 3 against Amount2 5 passes, while Amount1 0 against 5
                        // does not. Its one argument is added right after the condition so it
                        // stays in placeholder order.
                        if (filters.contains("DEFICIT")) {
                            filterParts.add(" (Position.Amount1 != ? AND Position.Amount1 < Position.Amount2) ");
                            params.put("Deficit", String.valueOf(0));
                        }
                        if (filters.contains("SURPLUS")) {
                            filterParts.add(" (Position.Amount1 > Position.Amount2) ");
                        }
                        if (filters.contains("PROCESSED")) {
                            filterParts.add(" (Position.Amount1 = Position.Amount2) ");
                        }
                        // NOTPROCESSED keeps positions whose Amount1 equals 0, whatever Amount2
                        // is. SURPLUS and PROCESSED above compare the two columns directly and add
                        // no argument.
                        if (filters.contains("NOTPROCESSED")) {
                            filterParts.add(" (Position.Amount1 = ?) ");
                            params.put("Notprocessed", String.valueOf(0));
                        }
                        if (filters.contains("CHANGED")) {
                            filterParts.add(" (Position.Changed = ?) ");
                            params.put("Changed", String.valueOf(1));
                        }
                        // The OR group is wrapped in parentheses so its ORs do not bind across the
                        // surrounding AND conditions.
                        queryParts.add(" (" + join(filterParts, " OR ") + ") ");
                    }
                    // At this point queryParts always holds at least the three base conditions, so
                    // a WHERE clause is always added.
                    if (queryParts.size() > 0) {
                        query = query + " WHERE " + join(queryParts, " AND ");
                    }

                    if (orderBy != null) {

                        String orderByQuery = "";
                        // Only the three known sort keys become SQL; any other first value sorts
                        // by DTLastChange. Any second value other than ASC sorts descending, so
                        // the ORDER BY text comes only from these constants.
                        switch (orderBy.first) {
                            case "Products.Name_full":
                                orderByQuery = " ORDER BY Products.Name_full ";
                                break;
                            case "Products.Code":
                                orderByQuery = " ORDER BY Products.Code ";
                                break;
                            case "DTLastChange":
                            default:
                                orderByQuery = " ORDER BY Position.DTLastChange ";
                                break;
                        }

                        switch (orderBy.second) {
                            case "ASC":
                                orderByQuery += " ASC ";
                                break;
                            case "DESC":
                                orderByQuery += " DESC ";
                                break;
                            default:
                                orderByQuery += " DESC ";
                                break;
                        }

                        query = query + orderByQuery;
                    } else {
                        query = query + " ORDER BY Position.DTLastChange DESC ";
                    }

                    // Paging is applied only when both offset and limit are given. For example,
                    // offset 40 with limit 20 appends LIMIT 20 OFFSET 40, which is the third page
                    // of twenty.
                    if (offset != null && limit != null) {
                        query += " LIMIT " + limit + " OFFSET " + offset;
                    }

                    // The values come out in insertion order, matching the placeholders: two for
                    // the barcode join, the three base ones, then the code, the three filter
                    // copies, and any status values in DEFICIT, NOTPROCESSED, CHANGED order.
                    String[] whereArgs = params.values().toArray(new String[params.values().size()]);

                    cursor = db.rawQuery(query, whereArgs);

                    // An empty result returns the still-empty list early; the finally block still
                    // closes the cursor.
                    if (!cursor.moveToFirst()) {
                        return positions;
                    }

                    do {
                        Position position = new Position();
                        position.set_head(cursor.getString(cursor.getColumnIndex("Head")));
                        position.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        position.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                        position.set_position(cursor.getInt(cursor.getColumnIndex("Position")));
                        position.set_delNote(cursor.getString(cursor.getColumnIndex("DelNote")));

                        // PositionLink stays null when the column is null, instead of becoming 0
                        // as getInt would return.
                        position.set_positionLink(cursor.isNull(cursor.getColumnIndex("PositionLink")) ? null : cursor.getInt(cursor.getColumnIndex("PositionLink")));


                        position.set_amountInv(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("AmountInv"))));
                        // Null amount columns are replaced with "0" before conversion, while
                        // AmountInv is passed to newBigDecimal exactly as read.
                        position.set_amount1(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount1")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount1"))));
                        position.set_amount2(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount2")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount2"))));
                        position.set_expectedAmount(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("ExpectedAmount")) ? "0" : cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
                        // prevAmount1 and prevAmount2 are seeded with the just-loaded values, so
                        // they equal the current amounts until something changes them.
                        position.set_prevAmount1(position.get_amount1());
                        position.set_prevAmount2(position.get_amount2());
                        position.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));

                        // Prices and discounts keep null for null columns, unlike the amounts
                        // above, which default to zero.
                        position.set_price1(cursor.isNull(cursor.getColumnIndex("Price1")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
                        position.set_price2(cursor.isNull(cursor.getColumnIndex("Price2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2"))));

                        position.set_discount(cursor.isNull(cursor.getColumnIndex("Discount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount"))));
                        position.set_discount2(cursor.isNull(cursor.getColumnIndex("Discount2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount2"))));
                        position.set_discount3(cursor.isNull(cursor.getColumnIndex("Discount3")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount3"))));
                        position.set_discount4(cursor.isNull(cursor.getColumnIndex("Discount4")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount4"))));
                        position.set_discount5(cursor.isNull(cursor.getColumnIndex("Discount5")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount5"))));

                        position.set_sAPPacking(cursor.getString(cursor.getColumnIndex("SAPPacking")));

                        // A DTLastChange that does not match yyyy-MM-dd HH:mm:ss throws
                        // ParseException. That aborts the whole load, and the method returns an
                        // empty list.
                        position.set_dTLastChange(cursor.isNull(cursor.getColumnIndex("DTLastChange")) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTLastChange"))));

                        position.set_changed(cursor.getInt(cursor.getColumnIndex("Changed")));

                        position.set_priceManuallyModified(cursor.isNull(cursor.getColumnIndex("PriceManuallyModified")) ? null : cursor.getInt(cursor.getColumnIndex("PriceManuallyModified")));

                        // The Code, Firm and Type columns come from Position in the select list,
                        // so the Product takes those three from the position row. Its other fields
                        // come from the joined Products and Types rows.
                        Product product = new Product(shortTitles);
                        product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                        product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));

                        // Pack falls back to 1 and Tax to 0 when the column value is null.
                        product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
                        product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
                        product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));

                        product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) == null ? "0" : cursor.getString(cursor.getColumnIndex("Tax"))));
                        product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
                        product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
                        product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
                        product.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));

                        product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
                        product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                        product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                        product.set_comparisonCode(cursor.getString(cursor.getColumnIndex("ComparisonCode")));
                        position.set_product(product);

                        // The tax amount is set to zero rather than left null when either the tax
                        // rate or Price1 is missing.
                        if (product.get_tax() != null && position.get_price1() != null) {
                            BigDecimal printAmountTax;
                            // The tax amount is Price1 × Tax / 100. Dividing by 100 is exact,
                            // then setScale rounds to two places. 12.50 × 22 = 275.00,
                            // and / 100 gives 2.75. 9.99 × 9.5 = 94.905, / 100 gives 0.94905, and
                            // setScale gives 0.95.
                            printAmountTax = position.get_price1().multiply(product.get_tax())
                                                    .divide(new BigDecimal("100"))
                                                        .setScale(2, RoundingMode.HALF_UP);
                            position.set_printAmountTax(printAmountTax);
                        } else {
                            position.set_printAmountTax(BigDecimal.ZERO);
                        }

                        positions.add(position);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            // Any failure, including a date parse error part-way through, discards the rows read
            // so far and returns a fresh empty list. Callers therefore see the same result as when
            // nothing matches.
            CommonFunctions.crashlyticsLog(ex,"getWarInvDocPos");
            return new ArrayList<>();
        } finally {
            closeCursor(cursor);
        }

        // Also the result when the head or the database is null: the empty list created at the
        // start.
        return positions;
    }

    /**
     * Resets the count for a whole document in one transaction. Every Position of the head gets
     * Amount1 0 and a fresh DTLastChange, and every Stock row linked to the head gets
     * ObjectAmount1 0. Returns true when the transaction ends without an exception, and false
     * after any error or a null database.
     */
    public boolean warehouseInventoryClearAmountOnAllPositions(Head head){

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            boolean txComplete = false;

            if (db != null) {
                try {
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("Amount1", 0);
                    values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                    int affectedRows = db.update("Position", values,
                            "Firm = ? AND DocType = ? AND Head = ?",
                            new String[]{String.valueOf(head.get_firm()), String.valueOf(head.get_docType()), head.get_head()});

                    // Updating zero rows still marks the transaction complete, so a document
                    // without positions clears without error.
                    if (affectedRows >= 0) {
                        txComplete = true;
                    }

                    values.clear();

                    // Stock rows are selected through a subquery on the link table by head, firm
                    // and document type, so no SIdd list has to be built in Java.
                    String stockUpdate = " UPDATE Stock SET ObjectAmount1 = 0 WHERE Sidd IN  " +
                            " (SELECT Sidd FROM Documents_Stock_link" +
                            " WHERE Head = ?" +
                            " AND Firm = ?" +
                            " AND DocType = ?"
                            + ") ";
                    // Binding follows the placeholder order: the head as text, then firm and
                    // document type as integers.
                    SQLiteStatement stockStmt = db.compileStatement(stockUpdate);
                    stockStmt.bindString(1, head.get_head());
                    stockStmt.bindLong(2, head.get_firm());
                    stockStmt.bindLong(3, head.get_docType());
                    affectedRows = stockStmt.executeUpdateDelete();

                    // The stock row count is only logged and does not affect the result.
                    Log.i("test", String.valueOf(affectedRows));

                } catch (Exception ex) {
                    // Clearing the flag stops the commit, and wrapping the exception sends it to
                    // the outer catch, which logs it and returns false after the finally block has
                    // ended the transaction.
                    txComplete = false;
                    throw new Exception(ex);
                } finally {
                    // setTransactionSuccessful must run before endTransaction for the changes to
                    // commit, and here it runs only when no step failed.
                    if (txComplete) {
                        db.setTransactionSuccessful();
                    }

                    db.endTransaction();
                }
            } else {
                throw new Exception("Error in warehouseInventoryClearAmountOnAllPositions - db object is null");
            }

            return true;

        }catch (Exception ex){
            CommonFunctions.crashlyticsLog(ex,"warehouseInventoryClearAll");
            return false;
        }
    }

    /**
     * Clears one position in one transaction: its Amount1 becomes 0 with a new DTLastChange, and
     * every Stock row linked to that head and position number gets ObjectAmount1 0. Before
     * anything is written, a stock record must be found through getSiddForPosition. Returns false
     * on that failure, when the position update changes a row count other than one, or on any
     * exception.
     */
    public boolean warehouseInventoryClearAmountOnPosition(Head head, Position position) {

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            boolean txComplete = false;

            if (db != null) {
                // An empty serial/LOT string is passed. A result of -1 aborts before any
                // transaction is opened.
                if (dbComm.getSiddForPosition(position, "", head) == -1) {
                    throw new Exception("Can't get sidd for current Product (Sidd = -1)");
                }

                try {
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("Amount1", 0);
                    values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                    // The position is matched only by its number and head, not by firm or document
                    // type.
                    int affectedRows = db.update("Position", values,
                            "Position = ? AND Head = ?",
                            new String[]{String.valueOf(position.get_position()), head.get_head()});

                    // Exactly one row must change; zero or several rows throw and roll the update
                    // back.
                    if (affectedRows != 1) {
                        if (affectedRows == 0) {
                            throw new Exception("Update query for table Position affected 0 rows - it should affect exactly 1. Transaction rolled back.");
                        }
                        throw new Exception("Update query for table Position affected more than 1 row - it should affect exactly 1. Transaction rolled back.");
                    }

                    // Set before the stock update, so once the position row changed the
                    // transaction commits even if no Stock row is linked. An exception in the
                    // stock update still clears the flag in the catch.
                    txComplete = true;

                    values.clear();

                    // Linked Stock rows are found through the subquery by head and position
                    // number.
                    String stockUpdate = " UPDATE Stock SET ObjectAmount1 = 0 WHERE Sidd IN  " +
                            " (SELECT Sidd FROM Documents_Stock_link" +
                            " WHERE Head = ?" +
                            " AND Position = ?"
                            + ") ";
                    SQLiteStatement stockStmt = db.compileStatement(stockUpdate);
                    stockStmt.bindString(1, head.get_head());
                    stockStmt.bindLong(2, position.get_position());
                    affectedRows = stockStmt.executeUpdateDelete();

                    Log.i("test", String.valueOf(affectedRows));

                } catch (Exception ex) {
                    txComplete = false;
                    throw new Exception(ex);
                } finally {
                    if (txComplete) {
                        db.setTransactionSuccessful();
                    }

                    db.endTransaction();
                }
            } else {
                throw new Exception("Error in warehouseInventoryClearAmountOnPosition - db object is null");
            }

            return true;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"warehouseInventoryClear");
            return false;
        }
    }

    /**
     * Runs three steps in one transaction: the position's Amount1 update, deleting the
     * Documents_stock_link row for the serial/LOT's SIdd, and deleting the Stock row with that
     * SIdd. Each step must affect exactly one row or everything rolls back. Failure is reported
     * through the result's isError flag and errorText.
     */
    public DbReturnObject removeWarehouseInventoryLOTOrSerial(Head head, Position position, String serialOrLot, BigDecimal serialOrLotAmount){
        // remove one LOT or SERIAL from warehouse inventory and add the given amount to Amount1 on the position

        DbReturnObject retObject = new DbReturnObject();

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            boolean txComplete = false;

            if (db != null) {

                // The SIdd is resolved before the transaction begins. -1 means no stock row was
                // found for this serial/LOT, and the call ends with an error result.
                int sIdd = dbComm.getSiddForPosition(position, serialOrLot, head);
                if (sIdd == -1) {
                    throw new Exception("Can't get sidd for current serial/LOT (Sidd = -1)");
                }

                try {
                    db.beginTransaction();

                    // FIRST ADD THE LOT/SERIAL AMOUNT TO AMOUNT1 ON THE POSITION

                    // The new Amount1 is computed with BigDecimal from the stored text, as
                    // elsewhere in this class, and written back as a string.
                    String newAmount1 = null;
                    // For example, a stored "4.5" with an amount of 1 becomes "5.5", and an amount
                    // of -1 gives "3.5".
                    Cursor amountCursor = db.rawQuery("SELECT Amount1 FROM Position WHERE Head = ? AND Position = ?",
                            new String[]{head.get_head(), String.valueOf(position.get_position())});
                    try {
                        // If the position is missing or its Amount1 is null, newAmount1 stays
                        // null.
                        if (amountCursor.moveToFirst() && !amountCursor.isNull(0)) {
                            newAmount1 = new BigDecimal(amountCursor.getString(0)).add(serialOrLotAmount) + "";
                        }
                    } finally {
                        closeCursor(amountCursor);
                    }

                    String updatePositionQuery = "UPDATE Position SET Amount1 = ? WHERE Head = ? AND Position = ?";

                    SQLiteStatement updatePositionStmt = db.compileStatement(updatePositionQuery);
                    // A null result is written as SQL NULL. The update must still hit exactly one
                    // row, so a missing position fails at the check below.
                    if (newAmount1 != null) {
                        updatePositionStmt.bindString(1, newAmount1);
                    } else {
                        updatePositionStmt.bindNull(1);
                    }
                    updatePositionStmt.bindString(2,head.get_head());
                    updatePositionStmt.bindLong(3,position.get_position());

                    int affectedRecords = updatePositionStmt.executeUpdateDelete();

                    // Zero or several matching rows throw, and the catch resets txComplete so
                    // nothing commits.
                    if (affectedRecords == 0) {
                        throw new Exception("Position amount update query affected 0 rows - it should affect exactly 1.");
                    } else if (affectedRecords == 1) {
                        txComplete = true;
                    } else {
                        throw new Exception("Position amount update query more than 1 row - it should affect exactly 1. transaction rolled back.");
                    }

                    // SECOND REMOVE THE RELEVANT RECORD FROM DOCUMENTS_STOCK_LINK
                    affectedRecords = db.delete("Documents_stock_link",
                            "SIdd = ? ",
                            new String[]{String.valueOf(sIdd)});

                    // The link row is removed before the Stock row, and both deletes are keyed
                    // only by SIdd.
                    if (affectedRecords == 0) {
                        throw new Exception("Documents_stock_link delete query affected 0 rows - it should affect exactly 1.");
                    } else if (affectedRecords == 1) {
                        txComplete = true;
                    } else {
                        throw new Exception("Documents_stock_link delete query affected more than 1 row - it should affect exactly 1. transaction rolled back.");
                    }

                    // THIRD REMOVE THE RELEVANT RECORD FROM STOCK
                    affectedRecords = db.delete("Stock",
                            "SIdd = ? ",
                            new String[]{String.valueOf(sIdd)});

                    // txComplete reaches the finally block as true only when all three steps each
                    // hit exactly one row.
                    if (affectedRecords == 0) {
                        throw new Exception("Stock delete query affected 0 rows - it should affect exactly 1.");
                    } else if (affectedRecords == 1) {
                        txComplete = true;
                    } else {
                        throw new Exception("Stock delete query affected more than 1 row - it should affect exactly 1. transaction rolled back.");
                    }

                } catch (Exception ex) {
                    txComplete = false;
                    throw new Exception(ex);
                } finally {
                    if (txComplete) {
                        db.setTransactionSuccessful();
                    }

                    db.endTransaction();
                    // isError mirrors the commit decision. On the failure path the outer catch
                    // sets it again and fills errorText.
                    retObject.set_isError(!txComplete);
                }
            } else {
                throw new Exception("Error in removeWarehouseInventoryLOT - db object is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"removeWarehouseInventor");
            // The inner catch wraps the original exception, so this message is the cause's
            // toString, including its class name.
            retObject.set_errorText(ex.getMessage());
            retObject.set_isError(true);
        }

        return retObject;
    }

    /**
     * Finds every product with an active barcode, Status 1 in the DocInfo's firm, whose text
     * equals the scanned value. Each product carries its unit title from Types. Returns a list
     * that may be empty, or null after any error.
     */
    public ArrayList<Product> getWarehouseInventoryProductForBarcode(DocInfo docInfo, Head head, String barcode){
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            ArrayList<Product> products = new ArrayList<>();
            if (db != null) {
                // DISTINCT works over all selected columns, including the barcode's Type. A
                // product therefore appears once for each barcode type that matches the scanned
                // text.
                String query = " SELECT DISTINCT BC.Type AS ScnBarType, " +
                        "P.Code, " +
                        "P.Firm, " +
                        "P.Type, " +
                        "P.Name_full, " +
                        "P.AddParam1, " +
                        "P.Unit1, " +
                        "P.BookkeepingType, " +
                        "P.FixedAsset, " +
                        "P.FixedAssetSerial, " +
                        "T.DocumentIdent " +
                        " from Barcode BC " +
                        " JOIN Products P ON BC.Code = P.Code AND BC.Firm = P.Firm " +
                        " LEFT JOIN Types T ON T.Type = P.Unit1" +
                        " WHERE " +
                        " BC.Barcode = ? " +
                        " AND BC.Firm = ? " +
                        " AND BC.Status = ? ";

                Cursor cursor = db.rawQuery(query, new String[]{barcode,
                        String.valueOf(docInfo.get_firm()),
                        String.valueOf(1)});

                if (cursor.moveToFirst()) {
                    do {
                        Product product = new Product();
                        product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                        product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                        product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                        product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
                        product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
                        // Unit1 stays null when the column is null, rather than becoming 0.
                        product.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));
                        product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));

                        product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
                        product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));
                        // The matched barcode's own Type decides whether this is a serial. For a
                        // serial, the scanned text is also stored as the product's serial.
                        product.set_xtraInfo_isSerial(cursor.getInt(cursor.getColumnIndex("ScnBarType")) == IFC.TYPES.INFRASTRUCTURE.SERIAL);
                        if (product.is_xtraInfo_isSerial()) {
                            product.set_xtraInfo_serial(barcode);
                        }

                        product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));

                        products.add(product);
                    } while (cursor.moveToNext());
                }

                closeCursor(cursor);
            } else {
                throw new Exception("Error in getProductForBarcode - db object is null");
            }
            return products;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"getProductForBarcode");
            // null, not an empty list, signals a failed lookup to the caller.
            return null;
        }
    }

    /**
     * Inserts one Position row for the head. It takes the next position id from DbComm and writes
     * it back into the passed Position. Amount2 defaults to zero, AmountInv is 1 when Amount1
     * equals Amount2 and 0 otherwise, and missing optional fields are written as SQL NULL. It
     * opens no transaction of its own. Returns true only for a positive row id.
     */
    public boolean insertWarehouseInventoryEmptyPosition(Head head, Position position, DocInfo docInfo){

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                // The database handle is passed to getNextPositionID. A result of -1 means no id
                // could be assigned, and the method aborts before inserting.
                Integer nextPosition = dbComm.getNextPositionID(head, docInfo, db);
                if (nextPosition == -1) {
                    throw new Exception("Failed to get next position ID in function insertWarehouseInventoryPosition");
                }
                // The caller's Position is updated in place, so callers such as
                // insertNewInventoryLOTorSerial can read the new number afterwards.
                position.set_position(nextPosition);

                ContentValues values = new ContentValues();
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                // The delivery note comes from DbComm for the head, not from the position.
                values.put("DelNote", dbComm.getDelnote(head).get_delNote());
                values.put("Code", position.get_product().get_code());
                // Firm and Type are taken from the product, not from the head.
                values.put("Firm", position.get_product().get_firm());
                values.put("Type", position.get_product().get_type());
                // Amount1 is written as its string form. A null Amount1 makes the compareTo below
                // throw, which is logged and returns false.
                values.put("Amount1", position.get_amount1() + "");

                // Defaulting Amount2 also changes the caller's object, and it must happen before
                // the comparison below.
                if (position.get_amount2() == null) {
                    position.set_amount2(BigDecimal.ZERO);
                }

                values.put("Amount2", position.get_amount2() + "");
                values.put("Unit1", position.get_product().get_unitType());
                values.put("Unit2", position.get_product().get_packUnitType());
                values.put("Status", 1);
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                // compareTo ignores scale, so 5.0 and 5 count as equal and store AmountInv 1,
                // while Amount1 3 with Amount2 5 stores 0.
                values.put("AmountInv", position.get_amount1().compareTo(position.get_amount2()) == 0 ? 1 : 0);

                if (position.get_changed() != null) {
                    values.put("Changed", position.get_changed());
                } else {
                    values.putNull("Changed");
                }

                if (position.get_notes() != null) {
                    values.put("Notes", position.get_notes());
                } else {
                    values.putNull("Notes");
                }

                if (position.get_packQty() != null) {
                    values.put("PackQty", position.get_packQty());
                } else {
                    values.putNull("PackQty");
                }

                // PriceManuallyModified is written only when it is 1; otherwise this insert does
                // not set the column.
                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                    values.put("PriceManuallyModified", 1);
                }

                // db.insert returns -1 on failure, so only a positive row id counts as success.
                if (db.insert("Position", null, values) > 0) {
                    return true;
                }
            } else {
                throw new Exception("db is null");
            }
        }catch (Exception ex){
            CommonFunctions.crashlyticsLog(ex,"insWarInvEmptyPosition");
        }

        return false;
    }

    /**
     * Checks the Stock rows linked to one position. Position is left-joined to
     * Documents_stock_link and Stock on head, firm, document type, delivery note and position
     * number. Returns false as soon as one row's ObjectAmount1 differs from its ObjectAmount2,
     * with nulls read as zero. Returns true when no linked stock row differs, when no Position row
     * matches, or after an error.
     */
    public boolean isWarInvPositionAmountMatches(Position position) {
        boolean isProcessed = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            String query = " SELECT P.Amount1, P.Amount2, S.ObjectAmount1, S.ObjectAmount2" +
                    " FROM Position P " +
                    " LEFT JOIN Documents_stock_link DSL" +
                    " ON P.Head = DSL.Head" +
                    " AND P.Firm = DSL.Firm" +
                    " AND P.DocType = DSL.DocType" +
                    " AND P.DelNote = DSL.DelNote" +
                    " AND P.Position = DSL.Position " +
                    " LEFT JOIN Stock S" +
                    " ON DSL.SIdd = S.SIdd ";

            List<String> conditions = new LinkedList<>();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("Position", String.valueOf(position.get_position()));
            conditions.add("P.Position = ? ");

            params.put("Head", String.valueOf(position.get_head()));
            conditions.add("P.Head = ? ");

            params.put("Firm", String.valueOf(position.get_firm()));
            conditions.add("P.Firm = ? ");

            params.put("DocType", String.valueOf(position.get_docType()));
            conditions.add("P.DocType = ? ");

            // The delivery note is looked up through DbComm for the position, so all five key
            // columns must match for a row to be checked.
            params.put("DelNote", dbComm.getDelnote(position).get_delNote());
            conditions.add("P.DelNote = ? ");

            query += " WHERE " + join(conditions, " AND ");
            String[] whereArgs = params.values().toArray(new String[params.values().size()]);
            cursor = db.rawQuery(query, whereArgs);

            while (cursor.moveToNext()) {
                BigDecimal positionAmount2 = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Amount2")));
                if (positionAmount2 == null){
                    positionAmount2 = BigDecimal.ZERO;
                }

                // Only the two stock amounts decide the result. For example, ObjectAmount1 2 with
                // ObjectAmount2 2 passes, while 1 against 2 returns false at once; since compareTo
                // ignores scale, 2.0 equals 2.
                BigDecimal processedAmount1 = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1")));
                BigDecimal processedAmount2 = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount2")));

                if (processedAmount1 == null) {
                    processedAmount1 = BigDecimal.ZERO;
                }

                if (processedAmount2 == null) {
                    processedAmount2 = BigDecimal.ZERO;
                }

                if (processedAmount1.compareTo(processedAmount2) != 0) {
                    // The early return still runs the finally block, which closes the cursor.
                    return false;
                }
            }
            isProcessed = true;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"getWarInvProcessedFully");
            isProcessed = true;
        } finally {
            closeCursor(cursor);
        }

        return isProcessed;
    }

    /**
     * Recomputes the position's AmountInv flag from isWarInvPositionAmountMatches: 1 when every
     * linked stock row's two amounts agree, 0 otherwise. It stores the flag on the Position object
     * and writes it to the matching Position row. A caller's database can be passed so the write
     * joins that caller's transaction; with null it fetches the writable database itself. Returns
     * true when at least one row was updated.
     */
    public boolean updateInventoryAmountInv(Position position, SQLiteDatabase db) {

        try {
            SQLiteDatabase database;

            if (db == null) {
                database = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            } else {
                database = db;
            }

            // The match check fetches its own database from the helper rather than using the
            // handle passed in.
            if (isWarInvPositionAmountMatches(position)) {
                position.set_amountInv(BigDecimal.ONE);
            } else {
                position.set_amountInv(BigDecimal.ZERO);
            }

            ContentValues values = new ContentValues();
            // Written as text: "1" from BigDecimal.ONE or "0" from BigDecimal.ZERO.
            values.put("AmountInv", String.valueOf(position.get_amountInv()));

            List<String> conditions = new LinkedList<>();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("Position", String.valueOf(position.get_position()));
            conditions.add("Position = ? ");

            params.put("Head", String.valueOf(position.get_head()));
            conditions.add("Head = ? ");

            params.put("Firm", String.valueOf(position.get_firm()));
            conditions.add("Firm = ? ");

            params.put("DocType", String.valueOf(position.get_docType()));
            conditions.add("DocType = ? ");

            params.put("DelNote", dbComm.getDelnote(position).get_delNote());
            conditions.add("DelNote = ? ");

            // The five conditions and their arguments were added in the same order, so the joined
            // clause and the map values line up.
            String where = join(conditions, " AND ");
            String[] whereArgs = params.values().toArray(new String[params.values().size()]);
            int updatePositionId = database.update("Position", values, where, whereArgs);

            return updatePositionId > 0;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"updateInvAmountInv");
        }

        return false;
    }

    /**
     * update inventory entity with the position's pack quantity and notes
     * @param serialOrLotAmount - Amount Entered
     */
    public boolean updateInventoryLOTorSerial(BigDecimal serialOrLotAmount, Position position, Head head){
        // Uses the position's own pack quantity and notes, with no serial/LOT code or due date, so
        // getSiddForPosition receives null as the serial/LOT.
        return updateInventoryLOTorSerial(serialOrLotAmount, null, null, position, position.get_packQty(), position.get_notes(), head);
    }

    /**
     * update inventory entity on Serial
     */
    public boolean updateInventoryLOTorSerial(BigDecimal serialOrLotAmount, Serial serial, Position position, Head head){
        // For a serial, the pack quantity is fixed at 0 and the note and due date are null. On
        // serial- or LOT-traced products the Stock row's note is therefore cleared and its pack
        // quantity set to 0, and ObjectDateTime is always cleared.
        return updateInventoryLOTorSerial(serialOrLotAmount, serial.get_serial(), null, position,0, null, head);
    }


    /**
     * update inventory entity on LOT
     */
    public boolean updateInventoryLOTorSerial(BigDecimal serialOrLotAmount, Lot lot, Position position, Head head) {
        // For a LOT, the due date, pack quantity and note all come from the Lot object.
        return updateInventoryLOTorSerial(serialOrLotAmount, lot.get_lot(), lot.get_dueDate(), position, lot.get_packQty(), lot.get_note(), head);
    }

    /**
     * update inventory entity on Serial/LOT
     */
    private boolean updateInventoryLOTorSerial(BigDecimal serialOrLotAmount, String serialOrLot, Date dueDate, Position position, Integer packQty, String note, Head head) {
        // Applies one amount to an existing stock record and its position in one transaction. It
        // finds the SIdd, updates the Stock row (amount, pack quantity, note and dates), then adds
        // the amount to the Position's Amount1. Both updates must hit exactly one row. On success,
        // AmountInv is recomputed before commit. Returns false on any failure.
        boolean updateComplete = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                db.beginTransaction();

                try {
                    // getSiddForPosition runs inside the open transaction. A result of -1 throws,
                    // and nothing is written.
                    int sIdd = dbComm.getSiddForPosition(position, serialOrLot, head);

                    if (sIdd == -1) {
                        throw new Exception("Information for position not found in stock! (SIdd not found)");
                    }
                    String query = " SELECT ObjectAmount1 FROM Stock  WHERE  Sidd = ? ";

                    cursor = db.rawQuery(query, new String[]{String.valueOf(sIdd)});

                    // If the Stock row for this SIdd is missing, the call throws and nothing is
                    // written.
                    if (cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();

                        BigDecimal stockObjectAmount1 = CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1")));

                        // Products whose AddParam1 is "S" are counted per piece. A positive amount
                        // marks the stock row as 1, anything else marks it 0, whatever the
                        // amount's size.
                        if ("S".equals(position.get_product().get_addParam1())) {

                            if (serialOrLotAmount.compareTo(BigDecimal.ZERO) > 0) {
                                values.put("ObjectAmount1", 1);

                                if (position.get_stock() != null) {
                                    BigDecimal objectAmount1 = BigDecimal.ONE;
                                    position.get_stock().set_objectAmount1(objectAmount1);
                                }

                                // A serial already counted keeps the position amount unchanged, so
                                // scanning it twice does not add twice. For example, stock 1 with
                                // amount 1 leaves Amount1 as it is, while stock 0 with amount 1
                                // adds 1.
                                if (stockObjectAmount1.compareTo(BigDecimal.ZERO) > 0) {
                                    serialOrLotAmount = BigDecimal.ZERO;
                                }
                            } else {
                                // On a serial that is currently counted, a zero or negative amount
                                // is passed on. For example, -1 on a serial with stock 1 lowers
                                // Amount1 by 1.
                                values.put("ObjectAmount1", 0);

                                // A serial already at 0 is not counted, so the position amount is
                                // not lowered again.
                                if (stockObjectAmount1.compareTo(BigDecimal.ZERO) <= 0) {
                                    serialOrLotAmount = BigDecimal.ZERO;
                                }

                                if (position.get_stock() != null) {
                                    BigDecimal objectAmount1 = BigDecimal.ZERO;
                                    position.get_stock().set_objectAmount1(objectAmount1);
                                }
                            }
                        } else {
                            // Other products accumulate: stock 2.5 plus an amount of 1.5 stores
                            // "4.0".
                            BigDecimal newObjectAmount1 = stockObjectAmount1.add(serialOrLotAmount);
                            values.put("ObjectAmount1", newObjectAmount1 + "");
                        }

                        // Pack quantity and note go on the Stock row only for serial- or
                        // LOT-traced products. Untraced products keep them on the Position further
                        // down.
                        if ((position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) || (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.LOT)) {
                            if (packQty != null) {
                                values.put("PackQty", packQty);
                            } else {
                                values.putNull("PackQty");
                            }
                            if (note != null) {
                                values.put("Note", note);
                            } else {
                                values.putNull("Note");
                            }
                        }

                        // A null due date clears ObjectDateTime, so the serial path always empties
                        // it.
                        if (dueDate != null) {
                            values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dueDate));
                        } else {
                            values.putNull("ObjectDateTime");
                        }

                        values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                                format(Calendar.getInstance().getTime()));

                        int updateStockId = db.update("Stock", values,
                                "SIdd = ? ",
                                new String[]{String.valueOf(sIdd)});

                        // Exactly one Stock row must change before the position is touched.
                        if (updateStockId == 1) {
                            updateComplete = true;

                            String where = "";
                            String[] whereArgs = null;
                            List<String> conditions = new LinkedList<>();
                            LinkedHashMap<String, String> params = new LinkedHashMap<>();

                            params.put("Position", String.valueOf(position.get_position()));
                            conditions.add("Position = ? ");

                            params.put("Head", String.valueOf(head.get_head()));
                            conditions.add("Head = ? ");

                            params.put("Firm", String.valueOf(head.get_firm()));
                            conditions.add("Firm = ? ");

                            params.put("DocType", String.valueOf(head.get_docType()));
                            conditions.add("DocType = ? ");

                            // The position is matched by head, firm, document type, delivery note
                            // and position number, using the head's delivery note from DbComm.
                            params.put("DelNote", dbComm.getDelnote(head).get_delNote());
                            conditions.add("DelNote = ? ");

                            where = join(conditions, " AND ");
                            whereArgs = params.values().toArray(new String[params.values().size()]);

                            query = " SELECT Amount1 FROM Position ";
                            query += " WHERE " + where;

                            // The stock cursor is closed before the variable is reused, so the
                            // outer finally only has the position cursor left to close.
                            closeCursor(cursor);
                            cursor = db.rawQuery(query, whereArgs);

                            if (cursor.moveToFirst()) {

                                values.clear();

                                // Amount1 is parsed directly with new BigDecimal, so a null column
                                // throws and aborts the transaction.
                                BigDecimal amount1 = new BigDecimal(cursor.getString(cursor.getColumnIndex("Amount1")));
                                // serialOrLotAmount may have been set to zero by the serial rules
                                // above. For example, Amount1 7 plus 0 stays "7".
                                String newAmount1 = amount1.add(serialOrLotAmount) + "";
                                values.put("Amount1", newAmount1);
                                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                                if (position.get_changed() != null) {
                                    values.put("Changed", position.get_changed());
                                } else {
                                    values.putNull("Changed");
                                }

                                // For untraced products, the note and pack quantity are written on
                                // the position instead of the Stock row.
                                if (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                                    if (note != null) {
                                        values.put("Notes", note);
                                    } else {
                                        values.putNull("Notes");
                                    }

                                    if (packQty != null) {
                                        values.put("PackQty", packQty);
                                    } else {
                                        values.putNull("PackQty");
                                    }
                                }

                                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                                    values.put("PriceManuallyModified", 1);
                                }

                                int updatePosition = db.update("Position", values, where, whereArgs);

                                // Any result other than one updated row throws and rolls back both
                                // the Stock and Position changes.
                                updateComplete = updatePosition == 1;
                                if (!updateComplete) {
                                    throw new Exception("Position update failed! Number query results should be 1. Actual update results:" + updatePosition);
                                }
                            } else {
                                updateComplete = false;
                                throw new Exception("Cannot update position! (Position not found) PositionID:" + position.get_position() + " on Head " + head.get_head());
                            }
                        } else {
                            updateComplete = false;
                            throw new Exception("Only one row should be updated! Number of database updates:" + updateStockId);
                        }
                    } else {
                        throw new Exception("Cannot update Stock! (Stock not found) Sidd:" + sIdd);
                    }
                } catch (Exception e) {
                    updateComplete = false;
                    // The rethrown exception carries only the original message to the outer catch.
                    throw new Exception(e.getMessage());
                } finally {
                    // AmountInv is recomputed before the commit, so its Position write becomes
                    // part of the same transaction. Its boolean result does not affect
                    // updateComplete.
                    if (updateComplete) {
                        updateInventoryAmountInv(position, db);
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }

            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"updInvLOTorSerial");
            updateComplete = false;
        } finally {
            closeCursor(cursor);
        }

        return updateComplete;
    }

    /**
     * insert new Inventory LOT/Serial without due date
     */
    public boolean insertNewInventoryLOTorSerial(BigDecimal serialOrLotAmount, String serialOrLot, Position position, Head head, DocInfo docInfo){
        // No due date, pack quantity or note is given, so for traced products these are stored as
        // NULL on the new Stock row.
        return insertNewInventoryLOTorSerial(serialOrLotAmount, serialOrLot, null, position, null, null, head, docInfo);
    }


    /**
     * insert new Inventory LOT
     */
    public boolean insertNewInventoryLOTorSerial(BigDecimal serialOrLotAmount, Lot lot, Position position, Head head, DocInfo docInfo) {
        // The Lot supplies the code, due date, pack quantity and note.
        return insertNewInventoryLOTorSerial(serialOrLotAmount, lot.get_lot(), lot.get_dueDate(), position, lot.get_packQty(), lot.get_note(), head, docInfo);
    }

    /**
     * insert new Inventory LOT/Serial; the position is created if it does not exist yet
     */
    private boolean insertNewInventoryLOTorSerial(BigDecimal serialOrLotAmount, String serialOrLot, Date dueDate, Position position, Integer packQty, String note, Head head, DocInfo docInfo) {
        // Creates a Stock row with the next SIdd and a Documents_stock_link row pointing at it,
        // then adds the amount to the matching Position's Amount1. When no position matches, it
        // inserts one holding the amount and points the link at the new number. Everything runs in
        // one transaction, AmountInv is recomputed before commit, and any failure returns false.
        boolean insertStockRecordComplete = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                db.beginTransaction();

                try {
                    // The new SIdd is used for both the Stock row and the link row, which is what
                    // ties them together.
                    int newSIdd = dbComm.getNextSidd();

                    ContentValues values = new ContentValues();
                    values.put("SIdd", newSIdd);
                    values.put("LocCode", head.get_sourceWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_sourceWarehouseType());
                    // A head without a code stores the owner code "0".
                    values.put("OwnCode", head.get_code() == null ? "0" : head.get_code());
                    values.put("OwnFirm", head.get_firm());
                    values.put("OwnType", IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                    values.put("ObjectCode", position.get_product().get_code());
                    values.put("ObjectFirm", position.get_product().get_firm());
                    values.put("ObjectType", position.get_product().get_type());
                    // The new Stock row starts with the given amount itself.
                    values.put("ObjectAmount1", serialOrLotAmount + "");
                    values.put("ObjectUnit1", position.get_product().get_unitType());
                    values.put("ObjectUnit2", position.get_product().get_packUnitType());
                    values.put("ObjectSerial", serialOrLot);

                    if (dueDate != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dueDate));
                    } else {
                        values.putNull("ObjectDateTime");
                    }

                    values.put("InsertDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                            format(Calendar.getInstance().getTime()));
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                            format(Calendar.getInstance().getTime()));

                    if ((position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) || (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.LOT)) {
                        if (note != null) {
                            values.put("Note", note);
                        } else {
                            values.putNull("Note");
                        }

                        if (packQty != null) {
                            values.put("PackQty", packQty);
                        } else {
                            values.putNull("PackQty");
                        }
                    }

                    values.put("Status", 9);

                    long insStockRecordId = db.insert("Stock", null, values);
                    // db.insert returns -1 on failure. The returned row id is not the SIdd.
                    if (insStockRecordId >= 0) {

                        // insert record into Documents_stock_link
                        insertStockRecordComplete = true;

                        int dIdd = dbComm.getNextDidd();
                        // A result of -1 from getNextDidd aborts and rolls back the Stock insert.
                        if (dIdd == -1) {
                            insertStockRecordComplete = false;
                            throw new Exception("Cannot get next Didd in document_stock_link!");
                        }

                        values.clear();
                        values.put("Firm", head.get_firm());
                        values.put("DocType", head.get_docType());
                        values.put("DIdd", dIdd);
                        values.put("SIdd", newSIdd);
                        values.put("Head", head.get_head());
                        // The link row first takes the position's own delivery note and number.
                        // When the position does not exist yet, both are corrected further down.
                        values.put("DelNote", position.get_delNote());
                        values.put("Position", position.get_position());
                        values.put("Status", 1);

                        long insertDocumentsStockLinkId = db.insert("Documents_stock_link", null, values);

                        if (insertDocumentsStockLinkId > 0) {
                            insertStockRecordComplete = true;

                            // The position is looked up by number, head, firm and document type
                            // only, without the delivery note.
                            String query = " SELECT Amount1 FROM Position ";
                            LinkedHashMap<String, String> params = new LinkedHashMap<>();

                            List<String> conditions = new ArrayList<>();
                            conditions.add("Position = ? ");
                            params.put("Position", String.valueOf(position.get_position()));

                            conditions.add("Head = ? ");
                            params.put("Head", String.valueOf(head.get_head()));

                            conditions.add("Firm = ? ");
                            params.put("Firm", String.valueOf(head.get_firm()));

                            conditions.add("DocType = ? ");
                            params.put("DocType", String.valueOf(head.get_docType()));

                            // conditions always holds four entries here, so the WHERE clause is
                            // always added.
                            if (conditions.size() > 0) {
                                query += " WHERE " + join(conditions, " AND ");
                            }

                            String[] whereArgs = params.values().toArray(new String[params.values().size()]);

                            cursor = db.rawQuery(query, whereArgs);

                            if (cursor.moveToFirst()) {
                                values.clear();

                                BigDecimal amount1 = new BigDecimal(cursor.getString(cursor.getColumnIndex("Amount1")));
                                // For example, Amount1 "3" with an amount of 2 stores "5".
                                String newAmount1 = amount1.add(serialOrLotAmount) + "";
                                values.put("Amount1", newAmount1);
                                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                                if (position.get_changed() != null) {
                                    values.put("Changed", position.get_changed());
                                } else {
                                    values.putNull("Changed");
                                }

                                if (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                                    if (note != null) {
                                        values.put("Notes", note);
                                    } else {
                                        values.putNull("Notes");
                                    }

                                    if (packQty != null) {
                                        values.put("PackQty", packQty);
                                    } else {
                                        values.putNull("PackQty");
                                    }
                                }

                                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                                    values.put("PriceManuallyModified", 1);
                                }

                                // The same condition list and arguments used for the lookup select
                                // the row to update.
                                int updatePosition = db.update("Position", values, join(conditions, " AND "), whereArgs);
                                insertStockRecordComplete = updatePosition == 1;

                                if (!insertStockRecordComplete) {
                                    throw new Exception("Position update failed! Number query results should be 1. Actual update results:" + updatePosition);
                                }
                            } else {
                                // position does not exist yet, so it is created with the LOT/SERIAL amount
                                position.set_amount1(serialOrLotAmount);
                                // Untraced products keep the note and pack quantity on the new
                                // position; traced ones already stored them on the Stock row.
                                if (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                                    position.set_notes(note);
                                    position.set_packQty(packQty);
                                }

                                // insertWarehouseInventoryEmptyPosition assigns a fresh position
                                // number into this same Position object, and its insert uses the
                                // database from the same helper.
                                boolean positionInserted = insertWarehouseInventoryEmptyPosition(head, position, docInfo);

                                if (!positionInserted) {
                                    insertStockRecordComplete = false;
                                    throw new Exception("Cannot update position! (Position not inserted) PositionID:" + position.get_position() + " on Head " + head.get_head());
                                }

                                // The link row was written with the old position number, so it is
                                // updated by SIdd to the newly assigned number and the head's
                                // delivery note. Exactly one row must change.
                                ContentValues linkValues = new ContentValues();
                                linkValues.put("Position", position.get_position());
                                linkValues.put("DelNote", dbComm.getDelnote(head).get_delNote());
                                if (db.update("Documents_stock_link", linkValues, "SIdd = ? ", new String[]{String.valueOf(newSIdd)}) != 1) {
                                    insertStockRecordComplete = false;
                                    throw new Exception("Cannot link new position! PositionID:" + position.get_position() + " on Head " + head.get_head());
                                }
                            }
                        } else {
                            insertStockRecordComplete = false;
                            throw new Exception("Failed to create Document_stock_link row!");
                        }
                    } else {
                        insertStockRecordComplete = false;
                        throw new Exception("Row unsuccessfully inserted in stock!");
                    }
                } catch (Exception e) {
                    insertStockRecordComplete = false;
                    throw new Exception(e.getMessage());
                } finally {
                    if (insertStockRecordComplete) {
                        // Runs before setTransactionSuccessful, so the AmountInv write is part of
                        // the commit.
                        updateInventoryAmountInv(position, db);
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }
            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"insertNewInventoryLOTorSerial");
            insertStockRecordComplete = false;
        } finally {
            closeCursor(cursor);
        }

        return insertStockRecordComplete;
    }

    /**
     * inserts position to StockRecord Chain
     * POSITION -> DOCUMENT_STOCK_LINK -> STOCK
     */
    public boolean createWarInvPositionToStockChain(String serialOrLot, Position position, Head head, DocInfo docInfo) {
        // Inserts a new Position with the next position id, honouring the position's step
        // override. It then inserts a Stock row with the next SIdd holding the same Amount1, then
        // a Documents_stock_link row joining the two, all in one transaction. A failed insert
        // throws and rolls back. On success, AmountInv is recomputed before commit.
        boolean creationComplete = false;

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            // The transaction starts before the inner try, so that try's finally block can always
            // call endTransaction.
            if (db != null) {
                db.beginTransaction();
            } else {
                throw new Exception("db object is null");
            }

            try {
                // The new number is written into the caller's Position before the insert uses it.
                Integer nextPositionId = dbComm.getNextPositionID(head, docInfo, db, position.get_overridePositionStep());
                position.set_position(nextPositionId);
                ContentValues values = new ContentValues();
                values.put("Position", position.get_position());
                values.put("Head", head.get_head());
                values.put("DocType", head.get_docType());
                values.put("DelNote", dbComm.getDelnote(head).get_delNote());
                values.put("Firm", head.get_firm());
                values.put("Amount1", position.get_amount1() + "");
                values.put("Code", position.get_product().get_code());
                values.put("Type", position.get_product().get_type());
                values.put("Unit1", position.get_product().get_unitType());

                if (position.get_product().get_packUnitType() != null) {
                    values.put("Unit2", position.get_product().get_packUnitType());
                } else {
                    values.putNull("Unit2");
                }

                values.put("Status", 1);
                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                values.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                // Changed is stored as given, so a null value becomes NULL in the row.
                values.put("Changed", position.get_changed());

                if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                    values.put("PriceManuallyModified", 1);
                }

                long insertPositionRowId = db.insert("Position", null, values);

                if (insertPositionRowId > 0) {
                    // The same SIdd goes into the Stock row and the link row.
                    Integer sIdd = dbComm.getNextSidd();

                    values.clear();
                    values.put("SIdd", sIdd);
                    values.put("LocCode", head.get_sourceWarehouseCode());
                    values.put("LocFirm", head.get_firm());
                    values.put("LocType", head.get_sourceWarehouseType());
                    values.put("OwnCode", head.get_code() == null ? "0" : head.get_code());
                    values.put("OwnFirm", head.get_firm());
                    values.put("OwnType", IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                    values.put("ObjectCode", position.get_product().get_code());
                    values.put("ObjectFirm", position.get_product().get_firm());
                    values.put("ObjectType", position.get_product().get_type());
                    // The stock amount starts equal to the position's Amount1.
                    values.put("ObjectAmount1", position.get_amount1() + "");
                    values.put("ObjectUnit1", position.get_product().get_unitType());
                    values.put("ObjectUnit2", position.get_product().get_packUnitType());
                    values.put("ObjectSerial", serialOrLot);

                    values.put("Status", 9);

                    long insertStockRowId = db.insert("Stock", null, values);
                    if (insertStockRowId > 0) {
                        values.clear();
                        values.put("Firm", head.get_firm());
                        values.put("DocType", head.get_docType());
                        // The link row uses the head's delivery note, the same one written on the
                        // position. This lets the five-column join in
                        // isWarInvPositionAmountMatches find this Stock row.
                        values.put("DIdd", dbComm.getNextDidd());
                        values.put("SIdd", sIdd);
                        values.put("Head", head.get_head());
                        values.put("DelNote", dbComm.getDelnote(head).get_delNote());
                        values.put("Position", position.get_position());
                        values.put("Status", 1);

                        long insertDocumentsStockLinkRowId = db.insert("Documents_stock_link", null, values);

                        if (insertDocumentsStockLinkRowId > 0) {
                            creationComplete = true;
                        } else {
                            creationComplete = false;
                            throw new Exception("Failed to create Document_stock_link row!");
                        }

                    } else {
                        creationComplete = false;

                        throw new Exception("Failed to create Stock row");
                    }
                } else {
                    creationComplete = false;

                    throw new Exception("Failed to create Position row");
                }
            } catch (Exception e) {
                creationComplete = false;
                // Only the message is carried to the outer catch, which logs it and returns false.
                throw new Exception(e.getMessage());
            } finally {
                if (creationComplete) {
                    updateInventoryAmountInv(position, db);
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"creWarInvPosToStockChain");
            creationComplete = false;
        }
        return creationComplete;
    }

    /**
     * returns all SERIAL entities on Position from Inventory
     */
    public ArrayList<Serial> getAllInventorySerials(Position position, Head head) {
        // Lists each Stock row linked to one position, matched by head and position number, as a
        // Serial. Each Serial holds the code, the amount, the stock amount, a processed flag and
        // the change time. Returns an empty list when no rows are linked, and null after any
        // error.
        ArrayList<Serial> allSerial = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                String query = " SELECT S.ObjectSerial, " +
                        "S.ChangeDateTime, " +
                        "COALESCE(S.ObjectAmount1, 0) AS ObjectAmount1, " +
                        "COALESCE(S.ObjectAmount2, 0) AS ObjectAmount2" +
                        " FROM Position P" +
                        " JOIN Documents_stock_link DSL" +
                        " on DSL.Head = P.Head" +
                        " AND DSL.Position = P.Position " +
                        " JOIN Stock S" +
                        " ON S.Sidd = DSL.Sidd " +
                        " WHERE " +
                        " P.Position = ? " +
                        " AND P.Head = ? ";

                cursor = db.rawQuery(query, new String[]{String.valueOf(position.get_position()), String.valueOf(head.get_head())});

                if (cursor.moveToFirst()) {
                    do {
                        Serial serial = new Serial();
                        serial.set_serial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
                        serial.set_objectAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                        // processed is true for any non-zero amount, including a negative one. For
                        // example, 0 gives false and 1 gives true.
                        serial.set_processed(serial.get_objectAmount().compareTo(BigDecimal.ZERO) == 0 ? false : true);
                        serial.set_objectAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                        serial.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount2"))));

                        // A change time in any format other than yyyy-MM-dd HH:mm:ss throws, and
                        // the whole call returns null.
                        if (!cursor.isNull(cursor.getColumnIndex("ChangeDateTime"))) {
                            serial.set_changeDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ChangeDateTime"))));
                        } else {
                            serial.set_changeDateTime(null);
                        }

                        allSerial.add(serial);
                    } while (cursor.moveToNext());
                }
            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"getAllInventorySerials");
            allSerial = null;
        } finally {
            closeCursor(cursor);
        }
        return allSerial;
    }

    /**
     * returns all Lot entities on Position from Inventory
     */
    public ArrayList<Lot> getAllInventoryLOTs(Position position, Head head) {
        // Performs the same lookup as getAllInventorySerials but maps rows to Lot objects with due
        // date, pack quantity and note, ordered by LOT code descending. isNew is false because
        // each row already exists in Stock.
        ArrayList<Lot> allLot = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

            if (db != null) {
                String query = " SELECT " +
                        "S.ObjectSerial, " +
                        "S.ObjectDateTime, " +
                        "S.ChangeDateTime, " +
                        "COALESCE(S.ObjectAmount1, 0) AS ObjectAmount1, " +
                        "COALESCE(S.ObjectAmount2, 0) AS ObjectAmount2, " +
                        "S.PackQty, " +
                        "S.Note FROM Position P" +
                        " JOIN Documents_stock_link DSL" +
                        " on DSL.Head = P.Head" +
                        " AND DSL.Position = P.Position " +
                        " JOIN Stock S" +
                        " ON S.Sidd = DSL.Sidd " +
                        " WHERE " +
                        " P.Position = ? " +
                        " AND P.Head = ? " +
                        " ORDER BY S.ObjectSerial DESC";

                cursor = db.rawQuery(query, new String[]{String.valueOf(position.get_position()), String.valueOf(head.get_head())});

                if (cursor.moveToFirst()) {
                    do {
                        Lot lot = new Lot();
                        lot.set_lot(cursor.getString(cursor.getColumnIndex("ObjectSerial")));

                        if (!cursor.isNull(cursor.getColumnIndex("ObjectDateTime"))) {
                            lot.set_dueDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime"))));
                        } else {
                            lot.set_dueDate(null);
                        }

                        // processed holds ObjectAmount1 and stock holds ObjectAmount2, each
                        // COALESCEd to 0 in the SQL.
                        lot.set_processed(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount1"))));
                        lot.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ObjectAmount2"))));
                        lot.set_note(cursor.getString(cursor.getColumnIndex("Note")));
                        lot.set_packQty(cursor.getInt(cursor.getColumnIndex("PackQty")));

                        if (!cursor.isNull(cursor.getColumnIndex("ChangeDateTime"))) {
                            lot.set_changeDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ChangeDateTime"))));
                        } else {
                            lot.set_changeDateTime(null);
                        }

                        lot.set_isNew(false);

                        allLot.add(lot);
                    } while (cursor.moveToNext());
                }
            } else {
                throw new Exception("db object is null");
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"getAllInventoryLOTs");
            allLot = null;
        } finally {
            closeCursor(cursor);
        }
        return allLot;
    }

    /**
     * Returns true when the head has at least one position whose AmountInv is set and differs from
     * 1; positions with NULL AmountInv are not counted. A null database, an empty cursor or an
     * error all give false.
     */
    public boolean isPositionAmountMismatch(Head head) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                return false;
            }

            String sql = "SELECT COUNT(*) FROM Position" +
                    " WHERE Head = ? AND " +
                    "Firm = ? AND " +
                    "DocType = ? AND " +
                    "(AmountInv IS NOT NULL AND " +
                    "AmountInv != ?)";

            cursor = db.rawQuery(sql, new String[]{
                    head.get_head(),
                    String.valueOf(head.get_firm()),
                    String.valueOf(head.get_docType()),
                    String.valueOf(1)
            });

            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"isPositionAmountMismatch");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns true when any position of the head has AmountInv NULL or different from 1. With
     * filter set, only rows that also have a non-zero Amount1 or Changed = 1 count. For example, a
     * row with AmountInv 0, Amount1 0 and Changed 0 counts without the filter but not with it.
     */
    public boolean differencesExists(Head head, boolean filter) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();

            if (db == null) {
                return false;
            }
            String sql = "SELECT COUNT(*) FROM Position" +
                    " WHERE Head = ? AND " +
                    "Firm = ? AND " +
                    "DocType = ? AND " +
                    "(AmountInv IS NULL OR " +
                    "AmountInv != ?)";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("Head", head.get_head());
            params.put("Firm", String.valueOf(head.get_firm()));
            params.put("DocType", String.valueOf(head.get_docType()));
            // The argument order matches the placeholders, and the two filter arguments are
            // appended only when their clause is.
            params.put("AmountInv", String.valueOf(1));

            if (filter) {
                sql += " AND (" +
                        "(Amount1 IS NOT NULL AND " +
                        "Amount1 != ?) OR " +
                        "(Changed IS NOT NULL AND " +
                        "Changed = ?)" +
                        ") ";
                params.put("Amount1", String.valueOf(0));
                params.put("Changed", String.valueOf(1));
            }

            String[] whereArgs = params.values().toArray(new String[params.values().size()]);

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"differencesExists");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Counts all Position rows for the head, firm and document type. Returns 0 for a null database
     * or after any error.
     */
    public int getPositionCount(Head head) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                return 0;
            }

            String sql = "SELECT COUNT(*) FROM Position" +
                    " WHERE Head = ? AND " +
                    "Firm = ? AND " +
                    "DocType = ?";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("Head", head.get_head());
            params.put("Firm", String.valueOf(head.get_firm()));
            params.put("DocType", String.valueOf(head.get_docType()));

            String[] whereArgs = params.values().toArray(new String[params.values().size()]);

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"getPositionCount");
        } finally {
            closeCursor(cursor);
        }
        return count;
    }
}
