/*
 * Reads and updates cash-register state in the app's SQLite database. An open register is a Head
 * row of the register document type with Status 1, and its AmountPaid holds the opening cash. Sale
 * documents point to that row through CashRegisterHead, which the balance, payment-type and
 * document-range queries filter on. closeCashRegister later sets that row to Status 2 and stamps
 * DTLastChange. Each public method takes the shared helper's writable database and runs its own
 * query. It closes its cursor in finally and, on any exception, logs it and returns null or false
 * instead of throwing.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.domain.DocumentRange;
import si.garleno.domain.PrintParams;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Transakcije glede blagajne
 */
public class DbCommCashRegister
{

    /**
     * Used only to reach the shared database helper singleton in every method.
     */
    Context context;
    /**
     * Kept from the constructor, but none of the methods below read it.
     */
    DbComm dbComm;

    public DbCommCashRegister(Context context, DbComm dbComm)
    {
        this.context = context;
        this.dbComm = dbComm;
    }

    /**
     * Pridobitev trenutnega stanja blagajne
     *
     * @return Pair<CashRegisterHead, AmountPaid>
     */
    public Pair<String, BigDecimal> getCurrentCashRegisterState()
    {
        // The database handle comes from the shared helper and is never closed here; only the
        // cursor is released in finally.
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            String query = "SELECT Head, COALESCE(AmountPaid, 0) AmountPaid FROM Head WHERE DocType = ? And Status = ?";
            // A LinkedHashMap keeps insertion order, which is the order the values bind to the
            // positional ? marks; the keys are only labels and never reach the SQL.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.BLAGAJNA)); // Document type is cash register
            parameters.put("Status", String.valueOf(1)); // Status is open
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(query, whereArgs);

            // If more than one open register row matched, only the first row the query returns is
            // used.
            if (cursor.moveToFirst())
            {
                // Na osnovi trenutnega stanja v glavi blagajne beremo stanje vseh dokumentov, na katerih je zabelezen trenutni CashRegisterHead
                BigDecimal sumCashRegister = new BigDecimal(cursor.getString(cursor.getColumnIndex("AmountPaid")));
                // Holds the register's Head id and its opening amount; the second query uses the
                // id as the CashRegisterHead filter.
                Pair<String, BigDecimal> result = new Pair<>(cursor.getString(cursor.getColumnIndex("Head")), sumCashRegister);

                // An aggregate without GROUP BY always yields exactly one row, and COALESCE turns
                // an empty set into 0, so the later moveToFirst succeeds even when nothing was
                // sold.
                query = "" +
                        " SELECT COALESCE(SUM(AmountPaid-AmountReturned), 0) AmountPaid " +
                        "FROM Head  " +
                        "WHERE DocType IN (?, ?, ?) " +
                        "AND  CashRegisterHead = ? ";
                // The map is cleared and then replaced, so the four new values bind in the order
                // they are put below.
                parameters.clear();
                parameters = new LinkedHashMap<>();
                parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.MALOPRODAJA)); // Document type is invoice
                parameters.put("DocType2", String.valueOf(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE)); // Document type is booked order
                parameters.put("DocType3", String.valueOf(IFC.TYPES.DOC_TYPES.IZDAJA)); // Document type is corrective
                parameters.put("CashRegisterHead", result.first); // current cash register head
                whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
                // The first cursor is closed before the variable is reused; otherwise only the
                // second cursor would be closed in finally.
                closeCursor(cursor);
                cursor = db.rawQuery(query, whereArgs);

                // The balance is the opening amount plus the net of all linked documents, for
                // example 100 opening plus (50 paid minus 5 returned) plus (20 minus 0) gives 165.
                if (cursor.moveToFirst())
                {
                    // Izracunamo novo stanje blagajne kot staro stanje + promet blagajne
                    result = new Pair<>(result.first, result.second.add(new BigDecimal(cursor.getString(cursor.getColumnIndex("AmountPaid")))));
                }

                return result;
            }
            else
            {
                // With no open register the caller gets an empty id and zero, which is distinct
                // from the null returned on error.
                return new Pair<>("", BigDecimal.ZERO);
            }

        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getCurrentCashRegisterState");
            // Callers must handle null, which signals a failure rather than an empty register.
            return null;
        }
        finally
        {
            closeCursor(cursor);
        }

    }

    /**
     * Ob otvoritvi blagajne vrne stanje v blagajni na zacetku
     */
    public BigDecimal getStartCashRegisterAmount(String currCashRegister)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            // Unlike getCurrentCashRegisterState, this matches one given Head and also requires it
            // to still be open, so a closed or unknown register yields zero.
            String query = "SELECT COALESCE(AmountPaid, 0) AmountPaid FROM Head WHERE DocType = ? And Status = ? AND Head = ?";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.BLAGAJNA)); // Document type is cash register
            parameters.put("Status", String.valueOf(1)); // Status is open
            // The key says CashRegisterHead, but as the third value it binds to the Head = ?
            // marker.
            parameters.put("CashRegisterHead", currCashRegister); // current cash register head
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                BigDecimal startCashRegisterAmount = new BigDecimal(cursor.getString(cursor.getColumnIndex("AmountPaid")));
                return startCashRegisterAmount;
            }
            else
            {
                // Zero is returned both when the id is unknown and when that register is no longer
                // open.
                return BigDecimal.ZERO;
            }

        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getStartCashRegisterAmount");
            return null;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * Metoda vrne trenutno odprto blagajno
     */
    public String getCurrentCashRegisterHead()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.BLAGAJNA)); // Document type is cash register
            parameters.put("Status", String.valueOf(1)); // Status is open
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
            // Only the Head column is fetched, for the first row with the register type and status
            // 1.
            cursor = db.query("Head", new String[] { "Head" }, "DocType = ? AND Status = ?", whereArgs, null, null, null);


            if (cursor.moveToFirst())
            {

                // A NULL Head falls through to the final return null, the same result as when no
                // register is open.
                if (!cursor.isNull(cursor.getColumnIndex("Head")))
                {
                    return cursor.getString(cursor.getColumnIndex("Head"));
                }
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getCurrentCashRegisterHead");
            // Null here means either an error or no open register; callers cannot tell them apart.
            return null;
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;

    }

    /**
     * Metoda preveri ali je blagajna odprta
     */
    public boolean isCashRegisterOpened()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            String query = "SELECT COUNT(*) FROM Head WHERE DocType = ? And Status = ?";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.BLAGAJNA)); // Document type is cash register
            parameters.put("Status", String.valueOf(1)); // Status is open
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
            // COUNT(*) always returns one row, so column 0 holds the number of open register rows.
            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                // Any positive count, including more than one open register, returns true here.
                if (cursor.getInt(0) > 0)
                {
                    return true;
                }
                else if (cursor.getInt(0) == 0)
                {
                    return false;
                }
                else
                {
                    throw new Exception("Odprta je več kot ena blagajna - to je prepovedano stanje");
                }
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "isCashRegisterOpened");
            // A database failure is reported as not opened.
            return false;
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Metoda vsem racunom brez blagajne pripise podano blagajno
     */
    public boolean updateDocumentHeadsWithCashRegisterHead(String currCashRegister)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                return false;
            }

            ContentValues values = new ContentValues();
            // Only documents with a NULL CashRegisterHead are changed, so documents already tied
            // to a register keep it.
            values.put("CashRegisterHead", currCashRegister);

            // Only the MALOPRODAJA document type is assigned here, while the balance and breakdown
            // queries read three document types.
            db.update("Head", values, "DocType = ? AND CashRegisterHead IS NULL", new String[] { String.valueOf(IFC.TYPES.DOC_TYPES.MALOPRODAJA) });
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "updateDocumentHeadsWithCashRegisterHead");
            return false;
        }
        finally
        {
            closeCursor(cursor);
        }

        // The number of updated rows is not checked, so true is returned even when no document
        // needed assigning.
        return true;
    }

    /**
     * Metoda spremeni stanje dokumenta blagajne v zaprto in zapise koncni znesek
     */
    public boolean closeCashRegister(String currCashRegister, BigDecimal amount)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                return false;
            }

            // Zapisemo v stanje zaprte blagajne
            ContentValues values = new ContentValues();
            // Status 2 is the closed state that getRangesOfDocumentsByERPType accepts for
            // documents.
            values.put("Status", 2);
            // This timestamp uses the same pattern that getCashRegisterOpenAndCloseDate parses, so
            // it is later read back as the close date.
            values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            // toPlainString avoids exponent notation, for example a BigDecimal of 1E+2 is stored
            // as "100". A null amount throws here and the method returns false.
            values.put("AmountReturned", amount.toPlainString());
            int affected = db.update("Head", values, "Head = ?", new String[] { currCashRegister });
            // Exactly one row must change: zero means the id was not found, and more than one
            // would mean the id is shared. Either case is logged and returns false.
            if (affected != 1)
            {
                throw new Exception(String.format("Zapiranje blagajne ni uspelo, ker je update glave blagajne vplival na %s vrstic, moral pa bi na točno 1", affected));
            }

        }
        catch (Exception e)
        {
            // The log tag is the same one updateDocumentHeadsWithCashRegisterHead uses.
            CommonFunctions.crashlyticsLog(e, "updateDocumentHeadsWithCashRegisterHead");
            return false;
        }
        finally
        {
            closeCursor(cursor);
        }

        return true;
    }

    /**
     * Skips null and already-closed cursors, so finally blocks can call it even after an explicit
     * close earlier in the method.
     */
    void closeCursor(Cursor cursor)
    {
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    /**
     * Preverjamo ali je odprt kateri od dokumentov podanega tipa
     */
    public boolean isAnyDocumentOpened(int docType)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            // Same count check as isCashRegisterOpened, but for any document type the caller
            // passes in.
            String query = "SELECT COUNT(*) FROM Head WHERE DocType = ? And Status = ?";
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(docType)); // Document type sent as parameter
            parameters.put("Status", String.valueOf(1)); // Status is open
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "isAnyDocumentOpened");
            // Errors are reported as no open document.
            return false;
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Vrne min in max DONr po razlicnih oznakah dokumentov v podani blagajni
     */
    public List<DocumentRange> getRangesOfDocumentsByERPType(int docType, String cashRegisterHead)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DocumentRange> retList = new ArrayList<>();

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null)
            {
                // The inner query groups qualifying documents by ErpDocIdd and takes the earliest
                // DTCreation per group. The outer query joins back to Head on that timestamp alone
                // and reads the fiscal number parts. Unassigned documents (NULL CashRegisterHead)
                // count toward the range too.
                String query =  "SELECT HF.BusinessPremise, HF.ElectronicDevice, HF.InvoiceNumber , EH.ErpDocIdd, H.DocType " +
                        "FROM Head H " +
                        "JOIN ( " +
                        "\tSELECT EH.ErpDocIdd, MIN(DTCreation) DTCreation " +
                        " FROM Head H " +
                        "\tJOIN HeadLinkErpHeads HLEH ON H.Head = HLEH.Head " +
                        "\tJOIN ErpHeads EH on HLEH.EHIdd = EH.EHIdd " +
                        "\tWHERE  " +
                        "\tH.DocType = ? AND H.Status IN (?,?) AND " +
                        "\t(CashRegisterHead = ? OR CashRegisterHead IS NULL) " +
                        "\tGROUP BY EH.ErpDocIdd ) AS s ON s.DTCreation = H.DTCreation " +
                        "LEFT JOIN HeadLinkErpHeads HLEH ON H.Head = HLEH.Head " +
                        "LEFT JOIN ErpHeads EH on HLEH.EHIdd = EH.EHIdd " +
                        "LEFT JOIN HeadFiscalSi HF ON HF.Head = H. HEAD ";


                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("DocType", String.valueOf(docType)); // Document type sent as parameter
                parameters.put("StatusC", String.valueOf(2)); // Status is close
                parameters.put("StatusS", String.valueOf(5)); // Status is signed
                parameters.put("CashRegisterHead", cashRegisterHead); // Cash register head
                // Binding order is type, status 2, status 5, register id, matching the four ?
                // marks from top to bottom.
                String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                Map<String, DocumentRange> hmMinHeads = new HashMap<>();
                if (cursor.moveToFirst())
                {
                    do
                    {
                        DocumentRange drMin = new DocumentRange();
                        // The ErpDocIdd value is both the range's ERP type and the map key used to
                        // pair the first and last documents.
                        drMin.set_ERPDocType(cursor.getString(cursor.getColumnIndex("ErpDocIdd")));
                        drMin.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                        // Joins the fiscal parts into one label, for example premise P1, device D2
                        // and number 15 give "P1-D2-15". A NULL part becomes the text "null"
                        // through string concatenation.
                        drMin.set_firstDocHead(cursor.getString(cursor.getColumnIndex("BusinessPremise")) +
                                "-" + cursor.getString(cursor.getColumnIndex("ElectronicDevice")) +
                                "-" + cursor.getString(cursor.getColumnIndex("InvoiceNumber")));

                        // When several joined rows share the same ErpDocIdd, the last row read
                        // replaces the earlier ones in the map.
                        hmMinHeads.put(drMin.get_ERPDocType(), drMin);
                    }
                    while (cursor.moveToNext());
                }

                // Same query as the first one, but it takes MAX(DTCreation), so each group yields
                // its latest document.
                query =  "SELECT HF.BusinessPremise, HF.ElectronicDevice, HF.InvoiceNumber, EH.ErpDocIdd, H.DocType " +
                        "FROM Head H " +
                        "JOIN ( " +
                        "\tSELECT EH.ErpDocIdd, MAX(DTCreation) DTCreation " +
                        " FROM Head H " +
                        "\tJOIN HeadLinkErpHeads HLEH ON H.Head = HLEH.Head " +
                        "\tJOIN ErpHeads EH on HLEH.EHIdd = EH.EHIdd " +
                        "\tWHERE  " +
                        "\tH.DocType = ? AND H.Status IN (?,?) AND " +
                        "\t(CashRegisterHead = ? OR CashRegisterHead IS NULL) " +
                        "\tGROUP BY EH.ErpDocIdd ) AS s ON s.DTCreation = H.DTCreation " +
                        "LEFT JOIN HeadLinkErpHeads HLEH ON H.Head = HLEH.Head " +
                        "LEFT JOIN ErpHeads EH on HLEH.EHIdd = EH.EHIdd " +
                        "LEFT JOIN HeadFiscalSi HF ON HF.Head = H. HEAD ";

                // The parameter map is cleared and refilled in the same order as before, because
                // the new query has the same four markers.
                parameters.clear();
                parameters.put("DocType", String.valueOf(docType)); // Document type sent as parameter
                parameters.put("StatusC", String.valueOf(2)); // Status is close
                parameters.put("StatusS", String.valueOf(5)); // Status is signed
                parameters.put("CashRegisterHead", cashRegisterHead); // Cash register head
                whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
                // The cursor from the first query is closed before the variable points to the
                // second one.
                closeCursor(cursor);
                cursor = db.rawQuery(query, whereArgs);

                Map<String, DocumentRange> hmMaxHeads = new HashMap<>();
                if (cursor.moveToFirst())
                {
                    do
                    {
                        DocumentRange drMax = new DocumentRange();
                        drMax.set_ERPDocType(cursor.getString(cursor.getColumnIndex("ErpDocIdd")));
                        drMax.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                        drMax.set_lastDocHead(cursor.getString(cursor.getColumnIndex("BusinessPremise")) +
                                "-" + cursor.getString(cursor.getColumnIndex("ElectronicDevice")) +
                                "-" + cursor.getString(cursor.getColumnIndex("InvoiceNumber")));

                        hmMaxHeads.put(drMax.get_ERPDocType(), drMax);
                    }
                    while (cursor.moveToNext());
                }


                // The loop runs over the ERP types found by the first query. Results follow
                // HashMap iteration order, so the list has no defined sort.
                for (String key : hmMinHeads.keySet())
                {
                    DocumentRange range = new DocumentRange();
                    range.set_ERPDocType(hmMinHeads.get(key).get_ERPDocType());
                    range.set_docType(hmMinHeads.get(key).get_docType());
                    range.set_firstDocHead(hmMinHeads.get(key).get_firstDocHead());
                    // Takes the last document from the second query's map under the same ErpDocIdd
                    // key.
                    range.set_lastDocHead(hmMaxHeads.get(key).get_lastDocHead());
                    retList.add(range);
                }
            }
            else
            {
                throw new Exception("db object is null");
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getRangesOfDocumentsByERPType");

            // Null signals failure; an empty list means no qualifying documents were found.
            return null;
        }
        finally
        {
            closeCursor(cursor);
        }

        return retList;
    }

    /**
     * Vrne delitev placil na posamezno vrsto placila
     */
    public Map<String, BigDecimal> getPaymentTypeBreakdown(String currCashRegisterHead)
    {
        Map<String, BigDecimal> retMap = new HashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            // Sums the net amount per payment method and labels it with the matching
            // Types.DocumentTitle. Unlike getCurrentCashRegisterState, documents with no register
            // assigned are included as well.
            String query =  " SELECT T.DocumentTitle, SUM(H.AmountPaid-H.AmountReturned) AS AmountByType " +
                            " FROM Head H JOIN Types T on T.Type = H.PaymentMethod " +
                            " WHERE H.DocType IN (?, ?, ?) " +
                            " AND (H.CashRegisterHead = ? OR H.CashRegisterHead IS NULL) " +
                            " GROUP BY H.PaymentMethod ";

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("DocType", String.valueOf(IFC.TYPES.DOC_TYPES.MALOPRODAJA)); // Document type is invoice
            parameters.put("DocType2", String.valueOf(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE)); // Document type is booked order
            parameters.put("DocType3", String.valueOf(IFC.TYPES.DOC_TYPES.IZDAJA)); // Document type is corrective
            parameters.put("currCashRegisterHead", currCashRegisterHead);
            // Binding order is the three document types followed by the register id, matching the
            // markers in the SQL.
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                do
                {
                    // Column index 1 is the second selected column, AmountByType, so this variable
                    // holds the summed amount as text despite its name.
                    String documentTitleType = cursor.getString(1);
                    // Groups with a NULL or empty sum are left out of the map.
                    if (documentTitleType != null && !documentTitleType.isEmpty())
                {
                    // The map is keyed by title, so two payment methods that share a title keep
                    // only the sum read last.
                    retMap.put(cursor.getString(cursor.getColumnIndex("DocumentTitle")),
                            new BigDecimal(documentTitleType));
                }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getPaymentTypeBreakdown");
            return null;
        }
        finally
        {
            closeCursor(cursor);
        }

        return retMap;
    }

    /**
     * Metoda vrne zacetni in koncni datum blagajne
     */
    public Pair<Date, Date> getCashRegisterOpenAndCloseDate(String currCashRegisterHead)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            // Reads the open time (DTCreation) and the time last set by closeCashRegister
            // (DTLastChange) for one Head row.
            String query =  "SELECT DTCreation, DTLastChange " +
                    "FROM head " +
                    "WHERE Head = ?";

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("Head", currCashRegisterHead); // current cash register head
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                Date startDate;
                // Each date is parsed separately, so either half of the pair can be null while the
                // other is set.
                if (cursor.isNull(cursor.getColumnIndex("DTCreation")))
                {
                    startDate = null;
                }
                else
                {
                    // The pattern must match how the timestamps are written; a value in another
                    // format throws ParseException, and the method then returns null.
                    startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTCreation")));
                }

                Date closeDate;
                if (cursor.isNull(cursor.getColumnIndex("DTLastChange")))
                {
                    closeDate = null;
                }
                else
                {
                    closeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTLastChange")));
                }

                return new Pair<>(startDate, closeDate);
            }
        }
        catch (Exception e)
        {
            CommonFunctions.crashlyticsLog(e, "getCashRegisterOpenAndCloseDate");
        }
        finally
        {
            closeCursor(cursor);
        }

        // Null is returned when the id is not found or when reading or parsing fails.
        return null;

    }


    /**
     * Metoda vrne parametre tiskanja zadnje zaprte blagajne
     */
    public PrintParams getLastClosedCashRegisterPrintParams()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null)
            {
                throw new Exception("db object is null");
            }

            // Sorting by BDataIdx descending with LIMIT 1 picks the most recently inserted
            // print-params row for the register document type.
            String query =  "SELECT BinaryData " +
                    "FROM bdata " +
                    "WHERE data_type = ?  AND DocType = ? order by BDataIdx desc LIMIT 1";

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("data_type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.BDATA_PRINT_PARAMS)); // data_type
            // The key differs from the column name, but only the order matters: this second value
            // binds to DocType = ?.
            parameters.put("doc_type", String.valueOf(IFC.TYPES.DOC_TYPES.BLAGAJNA)); // doc type is cash register
            String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

            cursor = db.rawQuery(query, whereArgs);

            if (cursor.moveToFirst())
            {
                String gsonString;
                if (cursor.isNull(cursor.getColumnIndex("BinaryData")))
                {
                    return null;
                }
                else
                {
                    try
                    {
                        // The stored text is Base64 without line breaks, wrapping UTF-8 JSON.
                        // Invalid Base64 throws IllegalArgumentException, which the outer catch
                        // turns into null.
                        gsonString = new String(Base64.decode(cursor.getString(cursor.getColumnIndex("BinaryData")), Base64.NO_WRAP), "UTF-8");
                        // Gson maps the decoded JSON onto PrintParams; malformed JSON also ends in
                        // the outer catch and a null result.
                        return new Gson().fromJson(gsonString, PrintParams.class);

                    }
                    catch (UnsupportedEncodingException e)
                    {
                        CommonFunctions.crashlyticsLog(e, "getLastClosedCashRegisterPrintParams");
                        return null;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The log tag is the same one getCashRegisterOpenAndCloseDate uses, and the method
            // falls through to return null.
            CommonFunctions.crashlyticsLog(e, "getCashRegisterOpenAndCloseDate");
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;

    }
}
