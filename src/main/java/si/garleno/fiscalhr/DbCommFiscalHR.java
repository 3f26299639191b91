/*
 * Stores Racun records in the SQLite table Racun, keyed by Head, Firm and DocType, and keeps a
 * per-terminal counter in the Settings table, where IValue is the last number used and CValue its
 * year. getNextFiscalHrNumber reads the counter through getLastFiscalHrNumber, which restarts it
 * at 0 when the stored year is behind, and saves the new value through updateFiscalHrNumber.
 * getAllNotFiscaledDocuments prepares unsent documents and keeps only closed ones whose Racun has
 * no Jir. Each database method takes its connection from the shared DbComm.DatabaseHelper and
 * turns exceptions into a logged false, null or -1.
 */
package si.garleno.fiscalhr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Racun;
import si.garleno.domain.User;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbCommFiscalHR {


    /**
     * Context used on every call to reach the shared database helper and to build DbComm
     * instances.
     */
    Context context;

    public DbCommFiscalHR(Context context) {
        this.context = context;
    }

    /**
     * Closes the cursor only when one was opened and is still open, so finally blocks can call it
     * even when rawQuery never ran.
     */
    private void closeCursor(Cursor crs) {
        if (crs != null && !crs.isClosed())
            crs.close();
    }

    /**
     * Joins items with the delimiter between them and none at the end; the break stops before the
     * last delimiter. Example: ["Head = ?", "Firm = ?"] with " AND " gives "Head = ? AND Firm =
     * ?"; an empty list gives an empty string.
     */
    private String join(List<String> s, String delimiter) {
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

    /**
     * Maps each Racun getter to its column for both insert and update. The date is formatted with
     * Locale.US so its digits are ASCII on any device locale, and the optional amounts and
     * IznosUkupno are stored as decimal text.
     */
    private ContentValues getRacunContentValues(Racun racun) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Head", racun.get_head());
        initialValues.put("Firm", racun.get_firm());
        initialValues.put("DocType", racun.get_docType());
        initialValues.put("Oib", racun.get_oib());
        initialValues.put("USustPdv", racun.get_uSustPdv());
        initialValues.put("DatumVrijeme", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(racun.get_datumVrijeme()));
        initialValues.put("OznSlijed", racun.get_oznSlijed());
        initialValues.put("OznPosPr", racun.get_oznPosPr());
        initialValues.put("OznNapUr", racun.get_oznNapUr());
        initialValues.put("BrOznRac", racun.get_brOznRac());
        // Null optional amounts are left out of the map, so an insert takes the column default and
        // an update leaves the stored value unchanged.
        if (racun.get_iznosOslobPdv() != null) {
            initialValues.put("IznosOslobPdv", String.valueOf(racun.get_iznosOslobPdv()));
        }
        if (racun.get_iznosMarza() != null) {
            initialValues.put("IznosMarza", String.valueOf(racun.get_iznosMarza()));
        }
        if (racun.get_uznosNePodlOpor() != null) {
            initialValues.put("UznosNePodlOpor", String.valueOf(racun.get_uznosNePodlOpor()));
        }
        initialValues.put("IznosUkupno", String.valueOf(racun.get_iznosUkupno()));
        initialValues.put("NacinPlac", racun.get_nacinPlac());
        initialValues.put("OibOper", racun.get_oibOper());
        initialValues.put("ZastKod", racun.get_zastKod());
        initialValues.put("NakDost", racun.get_nakDost());
        initialValues.put("ParagonBrRac", racun.get_paragonBrRac());
        initialValues.put("SpecNamj", racun.get_specNamj());
        // Jir and RacunTypeJson are put as explicit NULL when absent, so an update clears a
        // previously stored value instead of keeping it.
        if(racun.get_jir() != null) {
            initialValues.put("Jir", racun.get_jir());
        }
        else {
            initialValues.putNull("Jir");
        }
        if(racun.get_racunTypeJson() != null) {
            initialValues.put("RacunTypeJson", racun.get_racunTypeJson());
        }
        else {
            initialValues.putNull("RacunTypeJson");
        }
        return initialValues;
    }

    /**
     * Inserts one Racun row and returns true only when the row was written; any thrown error,
     * including a constraint violation from insertOrThrow, is logged and becomes false.
     */
    public boolean insertRacun(Racun racun) {
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues initialValues = getRacunContentValues(racun);

            if (initialValues == null) {
                throw new Exception("ContentValues are null");
            }

            // A Racun with a null or empty ZastKod is refused before the table is touched, so this
            // method never inserts such a row.
            if (racun.get_zastKod() == null || racun.get_zastKod().equals("")) {
                throw new Exception("Zast kod is empty");
            }

            long insertId = db.insertOrThrow("Racun", null, initialValues);
            if (insertId == -1) {
                throw new Exception("Racun not inserted");
            }

            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertRacun");
            return false;
        }
    }

    /**
     * Overwrites the Racun row matched by Head, Firm and DocType with all values from the given
     * object and returns true only when exactly one row changed.
     */
    public boolean updateRacun(Racun racun) {
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues updateValues = getRacunContentValues(racun);
            if (updateValues == null) {
                throw new Exception("ContentValues are null");
            }

            String where = "";
            List<String> whereClauses = new LinkedList<>();
            // LinkedHashMap keeps insertion order, so the values line up with the ? placeholders
            // in the order the clauses were added; each key must be distinct, or a later put would
            // replace a parameter and leave a placeholder unbound.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            whereClauses.add("Head = ?");
            parameters.put("Head", racun.get_head());
            whereClauses.add("Firm = ?");
            parameters.put("Firm", String.valueOf(racun.get_firm()));
            whereClauses.add("DocType = ?");
            parameters.put("DocType", String.valueOf(racun.get_docType()));
            where = join(whereClauses, " AND ");
            String[] whereParams = parameters.values().toArray(new String[parameters.size()]);

            // With zero matching rows the result is false; with several, all of them have already
            // been updated by the time false is returned.
            long recordsUpdated = db.update("Racun", updateValues, where, whereParams);
            if (recordsUpdated != 1) {
                throw new Exception("Racun not updated");
            }

            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateRacun");
            return false;
        }
    }

    /**
     * Loads the Racun row for the head's Head, Firm and DocType. It returns null for a null head,
     * for no matching row and on any error, so callers cannot tell these cases apart.
     */
    public Racun getRacun(Head head) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            // Returning here still runs the finally block; the cursor is still null, which
            // closeCursor ignores.
            if (head == null) return null;

            String query = "SELECT * FROM Racun";
            String where = "";
            List<String> whereClauses = new LinkedList<>();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            whereClauses.add("Head = ?");
            parameters.put("Head", head.get_head());
            whereClauses.add("Firm = ?");
            parameters.put("Firm", String.valueOf(head.get_firm()));
            whereClauses.add("DocType = ?");
            parameters.put("DocType", String.valueOf(head.get_docType()));
            where = join(whereClauses, " AND ");
            query += " WHERE " + where;
            String[] whereParams = parameters.values().toArray(new String[parameters.size()]);
            cursor = db.rawQuery(query, whereParams);

            // Only the first row is read; the helpers build a column-to-Method map for Racun and
            // use it to fill an instance from that row.
            if (cursor.moveToFirst()) {
                Class<Racun> classType = Racun.class;
                HashMap<String, Method> classMapping = CommonFunctions.getTableToClassMapping(cursor, classType);
                return (Racun) CommonFunctions.getClassFromCursor(cursor, classType, classMapping);
            } else {
                return null;
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getRacun");
            return null;
        } finally {
            closeCursor(cursor);
        }
    }


    /**
     * Returns the counter after adding increment and saving it, or the current value unchanged
     * when increment is 0. Example: stored 41 with increment 1 writes 42 and returns 42. Null is
     * returned when no counter value exists, when the update matches no row, or on an error.
     */
    public Integer getNextFiscalHrNumber(DocInfo docInfo, int increment) {
        try {
            int lastNumber = getLastFiscalHrNumber(docInfo);
            // -1 is the value getLastFiscalHrNumber returns for a missing row, a NULL IValue or a
            // failure.
            if (lastNumber != -1) {
                if (increment == 0) return lastNumber;
                int newValue = lastNumber + increment;
                if (updateFiscalHrNumber(docInfo, newValue, null)) {
                    return newValue;
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getNextFiscalHrNumber");
        }

        return null;
    }

    /**
     * Reads IValue and CValue from the Settings row for this terminal, counter type and firm,
     * resets the counter for a new year, and returns the number, or -1 when there is none.
     */
    private int getLastFiscalHrNumber(DocInfo docInfo) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            String query = "SELECT IValue, CValue FROM Settings";
            String where = "";
            List<String> whereClauses = new LinkedList<>();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            whereClauses.add("TerminalIdx = ?");
            parameters.put("TerminalIdx", String.valueOf(docInfo.get_terminalIdx()));
            whereClauses.add("Sett_Type = ?");
            parameters.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.FISCAL_HR_TERMINAL_LAST_USED_NUMBER));
            whereClauses.add("Firm = ?");
            parameters.put("Firm", String.valueOf(docInfo.get_firm()));

            // For ERP id 301 the row is also filtered by ErpDocIdd, giving each ErpDocIdd its own
            // counter; updateFiscalHrNumber builds the same clauses so the read and the write hit
            // the same row.
            if(docInfo.get_ERPId() == 301) {
                whereClauses.add("ErpDocIdd = ?");
                parameters.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
            }

            where = join(whereClauses, " AND ");
            query += " WHERE " + where;
            String[] whereParams = parameters.values().toArray(new String[parameters.size()]);
            cursor = db.rawQuery(query, whereParams);

            Integer iValue = null;
            Integer cValue = null;
            // Only the first matching row is used; with no row both values stay null and the
            // method returns -1.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(cursor.getColumnIndex("IValue"))) {
                    iValue = cursor.getInt(cursor.getColumnIndex("IValue"));
                }
                if (!cursor.isNull(cursor.getColumnIndex("CValue"))) {
                    cValue = cursor.getInt(cursor.getColumnIndex("CValue"));
                }
            }

            // CValue holds the year of the counter; restart numbering in a new year
            if (iValue != null && cValue != null && cValue < Calendar.getInstance().get(Calendar.YEAR)) {
                // When CValue is below the current year, the counter is saved as 0 with the
                // current year and 0 is returned, so a following increment of 1 yields 1. A null
                // CValue, or one not behind the current year, never triggers the reset.
                iValue = 0;
                cValue = Calendar.getInstance().get(Calendar.YEAR);
                boolean updated = updateFiscalHrNumber(docInfo, iValue, cValue);
                // If the reset write fails, execution falls through and the old, un-reset IValue
                // is returned.
                if (updated) {
                    return iValue;
                }
            }

            return iValue != null ? iValue : -1;

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLastFiscalHrNumber");
            return -1;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Writes newValue to IValue, and to CValue only when newCValue is given, so ordinary
     * increments keep the stored year. Returns true when at least one row changed; a missing row
     * is not created and the result is false.
     */
    private boolean updateFiscalHrNumber(DocInfo docInfo, int newValue, Integer newCValue) {
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            String where = "";
            List<String> whereClauses = new LinkedList<>();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            whereClauses.add("TerminalIdx = ?");
            parameters.put("TerminalIdx", String.valueOf(docInfo.get_terminalIdx()));
            whereClauses.add("Sett_Type = ?");
            parameters.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.FISCAL_HR_TERMINAL_LAST_USED_NUMBER));
            whereClauses.add("Firm = ?");
            parameters.put("Firm", String.valueOf(docInfo.get_firm()));

            // Must stay identical to the condition in getLastFiscalHrNumber, otherwise the counter
            // that is read and the counter that is written could be different rows.
            if(docInfo.get_ERPId() == 301) {
                whereClauses.add("ErpDocIdd = ?");
                parameters.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
            }

            where = join(whereClauses, " AND ");
            String[] whereParams = parameters.values().toArray(new String[parameters.size()]);

            ContentValues cv = new ContentValues();
            cv.put("IValue", newValue);

            if(newCValue != null) {
                cv.put("CValue", newCValue);
            }

            long resultRows = db.update("Settings", cv, where, whereParams);

            if (resultRows > 0) {
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateFiscalHrNumber");
        }

        return false;
    }

    /**
     * Starts from all unsent documents for the terminal and user, in the order given by
     * getDocumentTypeSendingOrder, and prepares those whose FISKALIZACIJA_HR document setting has
     * IValue 1. It then removes from that same list every document that is not closed with a Racun
     * lacking Jir. If getAllUnsentDocuments returns null, null is returned.
     */
    public LinkedList<Document> getAllNotFiscaledDocuments(int terminalIdx, int userIdx) {

        DbComm dbComm = new DbComm(context);

        LinkedList<Document> documents = dbComm.getAllUnsentDocuments(CommonFunctions.getDocumentTypeSendingOrder(), terminalIdx, userIdx);

        if(documents != null) {
            for (Iterator<Document> iterator = documents.iterator(); iterator.hasNext();) {
                Document tempDoc = iterator.next();

                // Documents without a DT2_Idd skip preparation and keep whatever Racun they
                // already had.
                if(tempDoc.get_settings().get_dT2_Idd() != null) {
                    DocInfo docInfo = new DocInfo();
                    docInfo.set_firm(tempDoc.get_head().get_firm());
                    docInfo.set_dt2Idd(tempDoc.get_settings().get_dT2_Idd());
                    if (dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue().intValue() == 1) {
                        // Attaching an empty Racun lets a closed document with this setting on
                        // pass the filter below even if it never had one. Example: closed, setting
                        // 1, no Racun gives a new Racun with null Jir, so the document is kept;
                        // closed, setting 0, no Racun is removed.
                        if (tempDoc.get_racun() == null) {
                            tempDoc.set_racun(new Racun());
                        }

                        // Positions go into a new list: for ERP id 301 they are grouped by
                        // product, otherwise copied as they are; that list then replaces the
                        // document's positions.
                        List<Position> positionList = new LinkedList<>();
                        if(dbComm.getERPId(docInfo.get_firm()).intValue() == 301) {
                            positionList.addAll(CommonFunctions.groupPositionListByProduct(tempDoc.get_positions()));
                        }
                        else {
                            positionList.addAll(tempDoc.get_positions());
                        }
                        tempDoc.set_positions(positionList);
                        // These three calls read the positions through get_positions, so they work
                        // on the grouped or copied list set just above.
                        CommonFunctions.setTaxRateIfNotSet(tempDoc.get_positions(), docInfo, dbComm);
                        CommonFunctions.checkIfTaxRateZero(tempDoc.get_positions(), docInfo, dbComm);
                        PriceCalculation priceCalculation = new PriceCalculation();
                        // The ERP id is queried again here rather than reused; null is passed as
                        // the last argument.
                        priceCalculation.getPositionPrices(tempDoc.get_positions(), tempDoc.get_head(), dbComm.getERPId(docInfo.get_firm()), null);
                    }
                }

                // keep only closed documents that have a receipt without JIR
                if(tempDoc.get_head() != null && tempDoc.get_head().get_status() == IFC.DOCUMENT_STATUS.CLOSED && tempDoc.get_racun() != null && tempDoc.get_racun().get_jir() == null) {
                    continue;
                }

                // Removing through the iterator keeps the loop valid; removing through the list
                // during iteration would throw ConcurrentModificationException.
                iterator.remove();
            }
        }

        return documents;
    }

    /**
     * Delegates to a new DbComm built on each call.
     */
    public User getUser(int userIdx) {
        DbComm dbComm = new DbComm(context);
        return dbComm.getUser(userIdx);
    }

    /**
     * Delegates to a new DbComm built on each call and returns its result as is.
     */
    public Integer getERPId(int firm) {
        DbComm dbComm = new DbComm(context);
        return dbComm.getERPId(firm);
    }
}
