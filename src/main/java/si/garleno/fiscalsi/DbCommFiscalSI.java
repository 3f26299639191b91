/*
 * Stores and reads the fiscal record for a document head in the HeadFiscalSi table, and keeps a
 * per-terminal fiscal invoice counter in the Settings table. Each query method gets its database
 * from the shared helper through the stored context. Each WHERE clause is a list of "column = ?"
 * conditions joined with AND, with its values passed in the same order from an insertion-ordered
 * map. Failures are logged through CommonFunctions.crashlyticsLog and returned as false, null or
 * -1 instead of being thrown. The counter path runs getNextFiscalSiNumber, which reads through
 * getLastFiscalSiNumber and writes back through updateFiscalSiNumber, while the document, user and
 * ERP id lookups delegate to a new DbComm on the same context.
 */
package si.garleno.fiscalsi;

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
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.Position;
import si.garleno.domain.User;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbCommFiscalSI {

	/**
	 * Used to reach the database helper singleton and to build DbComm instances; the methods below
	 * rely on it being set by the constructor.
	 */
	Context context;

	
	// ======================================================
	// ================= constructor ========================
	// ======================================================
		
	public DbCommFiscalSI(Context context){
		this.context=context;
	}

	// ======================================================
	// ================= private functions ==================
	// ======================================================

	void closeCursor(Cursor cursor) {
		// close cursor
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Puts the delimiter between items but not after the last one, so ["Head = ?", "Firm = ?"]
	 * with " AND " gives "Head = ? AND Firm = ?"; an empty list yields an empty string.
	 */
	private String join(List<String> s, String delimiter) {
	    StringBuilder builder = new StringBuilder();
	    Iterator<String> iter = s.iterator();
	    while (iter.hasNext()) {
	        builder.append(iter.next());
	        // Breaking out after the last item is what keeps a trailing delimiter off the result.
	        if (!iter.hasNext()) {
	            break;
	        }
	        builder.append(delimiter);
	    }
	    return builder.toString();
	}

	/**
	 * Maps every persisted HeadFiscalSi property to its column, so insert and update both write
	 * the same full set of columns.
	 */
	private ContentValues getHeadFiscalSiContentValues(HeadFiscalSi headFiscalSi){
		ContentValues values = new ContentValues();
		values.put("Head", headFiscalSi.get_head());
		values.put("Firm", headFiscalSi.get_firm());
		values.put("DocType", headFiscalSi.get_docType());
		// The fixed pattern and US locale keep the stored timestamp in one sortable text form with
		// ASCII digits, whatever the device locale.
		values.put("IssueDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(headFiscalSi.get_issueDT()));
		values.put("BusinessPremise", headFiscalSi.get_businessPremise());
		values.put("ElectronicDevice", headFiscalSi.get_electronicDevice());
		values.put("InvoiceNumber", headFiscalSi.get_invoiceNumber());
		values.put("Zoi", headFiscalSi.get_zoi());
		// Writing an explicit NULL for the nullable columns means an update clears a previously
		// stored Eor, SubsequentSubmit or InvoiceJson instead of keeping the old value.
		if(headFiscalSi.get_eor()!=null){
			values.put("Eor", headFiscalSi.get_eor());
		}
		else{
			values.putNull("Eor");
		}
		if(headFiscalSi.get_subsequentSubmit()!=null){
			values.put("SubsequentSubmit", headFiscalSi.get_subsequentSubmit());
		}
		else{
			values.putNull("SubsequentSubmit");
		}

		if(headFiscalSi.get_invoiceJson()!=null){
			values.put("InvoiceJson", headFiscalSi.get_invoiceJson());
		}
		else{
			values.putNull("InvoiceJson");
		}
		return values;
	}


	// ======================================================
	// ================ public functions ====================
	// ======================================================

	public boolean insertHeadFiscalSi(HeadFiscalSi headFiscalSi) {
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			ContentValues values = getHeadFiscalSiContentValues(headFiscalSi);
			if (values == null) {
				throw new Exception("ContentValues are null");
			}
			// A null or empty ZOI is rejected before anything is written, so this method never
			// inserts a row without one.
			if(headFiscalSi.get_zoi()==null || headFiscalSi.get_zoi().equals("")) {
				throw new Exception("ZOI is empty");
			}
			// insertOrThrow raises on constraint violations, and the catch turns that into false
			// just like the -1 case.
			if (db.insertOrThrow("HeadFiscalSi", null, values) == -1) {
				throw new Exception("HeadFiscalSi not inserted");
			}
			return true;
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "insertHeadFiscalSi");
			return false;
		}
	}

	public boolean updateHeadFiscalSi(HeadFiscalSi headFiscalSi) {
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			ContentValues values = getHeadFiscalSiContentValues(headFiscalSi);
			if (values == null) {
				throw new Exception("ContentValues are null");
			}
			List<String> conditions = new LinkedList<String>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			// Head, Firm and DocType together select the row; delete and get use the same three
			// conditions.
			conditions.add("Head = ?");
			parameters.put("Head", headFiscalSi.get_head());
			conditions.add("Firm = ?");
			parameters.put("Firm", String.valueOf(headFiscalSi.get_firm()));
			conditions.add("DocType = ?");
			parameters.put("DocType", String.valueOf(headFiscalSi.get_docType()));

			String whereClause = join(conditions, " AND ");
			// The LinkedHashMap keeps insertion order, so this array lines up with the ?
			// placeholders in the joined clause.
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);

			// Exactly one changed row counts as success; no matching row, or several, both return
			// false.
			if (db.update("HeadFiscalSi", values, whereClause, whereArgs) != 1) {
				throw new Exception("HeadFiscalSi not updated");
			}
			return true;
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "updateHeadFiscalSi");
			return false;
		}
	}

	public boolean deleteHeadFiscalSi(HeadFiscalSi headFiscalSi){
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			List<String> conditions = new LinkedList<String>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			conditions.add("Head = ?");
			parameters.put("Head", headFiscalSi.get_head());
			conditions.add("Firm = ?");
			parameters.put("Firm", String.valueOf(headFiscalSi.get_firm()));
			conditions.add("DocType = ?");
			parameters.put("DocType", String.valueOf(headFiscalSi.get_docType()));

			String whereClause = join(conditions, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);
			long id = db.delete("HeadFiscalSi", whereClause, whereArgs);
			// Deleting nothing counts as success, so removing an absent record returns true; only
			// a count other than 0 or 1 returns false.
			if (id != 0 && id != 1) {
				throw new Exception("HeadFiscalSi not deleted");
			}
			return true;
		}
		catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "deleteHeadFiscalSi");
			return false;
		}
	}

	/**
	 * Finds the fiscal record for a document head by its Head, Firm and DocType; a null head, no
	 * match or any error gives null.
	 */
	public HeadFiscalSi getHeadFiscalSi(Head head){
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			if (head == null) {
				return null;
			}

			String query = "SELECT * FROM HeadFiscalSi";
			List<String> conditions = new LinkedList<>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			conditions.add("Head = ?");
			parameters.put("Head", head.get_head());
			conditions.add("Firm = ?");
			parameters.put("Firm",  String.valueOf(head.get_firm()));
			conditions.add("DocType = ?");
			parameters.put("DocType",String.valueOf(head.get_docType()));

			query += " WHERE " + join(conditions, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);

			cursor = db.rawQuery(query,whereArgs);
			// Only the first matching row is mapped; any further rows are ignored.
			if (!cursor.moveToFirst()) {
		        return null;
			}

			Class<HeadFiscalSi> classType = HeadFiscalSi.class;
			// The column-to-setter mapping is built from the cursor's own columns, so SELECT *
			// feeds every column the helper can match onto HeadFiscalSi.
			HashMap<String, Method> classMapping = CommonFunctions.getTableToClassMapping(cursor, HeadFiscalSi.class);

			return (HeadFiscalSi) CommonFunctions.getClassFromCursor(cursor, classType, classMapping);

		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getHeadFiscalSi");
			return null;
		}
		finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Reads the business premise setting text for a terminal and firm; null when no Settings row
	 * matches or on error.
	 */
	public String getBusinessPremiseForTerminal(int terminalIdx, int firm){
		Cursor cursor=null;
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			String query = "SELECT CValue FROM Settings";
			List<String> conditions = new LinkedList<>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			conditions.add("TerminalIdx = ?");
			parameters.put("TerminalIdx", String.valueOf(terminalIdx));
			conditions.add("Sett_Type = ?");
			parameters.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.POSLOVNI_PROSTOR));
			conditions.add("Firm = ?");
			parameters.put("Firm", String.valueOf(firm));
			query += " WHERE " + join(conditions, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);

			cursor = db.rawQuery(query, whereArgs);
			if (!cursor.moveToFirst()) {
				return null;
			}

			// The first row's CValue is returned as stored, so it can itself be null.
			return cursor.getString(cursor.getColumnIndex("CValue"));
		}
		catch (Exception e){
			CommonFunctions.crashlyticsLog(e,"getBusinessPremiseForTerminal");
			return null;
		}
		finally {
			closeCursor(cursor);
		}

	}

	/**
	 * With a stored 41 and step 1 this writes and returns 42; with step 0 it returns 41 without
	 * writing. Null means there is no counter row or the write failed.
	 */
	public Integer getNextFiscalSiNumber(DocInfo docInfo, int step) {
		try{
			int lastFiscalSiNumber = getLastFiscalSiNumber(docInfo);
			// -1 is the sentinel getLastFiscalSiNumber uses for a missing counter or an error.
			if (lastFiscalSiNumber != -1) {
				if (step == 0) {
					return lastFiscalSiNumber;
				}
				int newFiscalSiNumber = lastFiscalSiNumber + step;
				if (updateFiscalSiNumber(docInfo, newFiscalSiNumber, null)) {
					return newFiscalSiNumber;
				}
				else{
					return null;
				}
			}
			else {
				return null;
			}
		}
		catch(Exception e){
			CommonFunctions.crashlyticsLog(e,"getNextFiscalSiNumber");
			return null;
		}
	}

	/**
	 * Reads the counter from IValue and the year it belongs to from CValue; it opens the writable
	 * database because it may reset the counter while reading.
	 */
	private int getLastFiscalSiNumber(DocInfo docInfo) {
		Cursor cursor=null;
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			String query = "SELECT IValue, CValue FROM Settings";
			List<String> conditions = new LinkedList<>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			conditions.add("TerminalIdx = ?");
			parameters.put("TerminalIdx", String.valueOf(docInfo.get_terminalIdx()));
			conditions.add("Sett_Type = ?");
			parameters.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.FISCAL_SI_TERMINAL_LAST_USED_NUMBER));
			conditions.add("Firm = ?");
			parameters.put("Firm", String.valueOf(docInfo.get_firm()));
			// When the ERP id is 301 the counter is also keyed by ErpDocIdd, so one terminal can
			// hold several counters; updateFiscalSiNumber repeats this condition so that it writes
			// the same row.
			if(docInfo.get_ERPId()==301){
			conditions.add("ErpDocIdd = ?");
			parameters.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
			}
			query += " WHERE " + join(conditions, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);

			Integer iValue=null;
			Integer cValue=null;
			cursor=db.rawQuery(query,whereArgs);
			if (cursor.moveToFirst()) {
				if(!cursor.isNull(cursor.getColumnIndex("IValue"))) {
					iValue = cursor.getInt(cursor.getColumnIndex("IValue"));
				}
				if(!cursor.isNull(cursor.getColumnIndex("CValue"))) {
					// The year is kept in CValue but read back here as an int.
					cValue = cursor.getInt(cursor.getColumnIndex("CValue"));
				}
			}

			// restart numbering when the stored year is older than the current one
			if(iValue!=null && cValue!=null && cValue<Calendar.getInstance().get(Calendar.YEAR)){
				// For example, a stored counter of 57 with last year's year returns 0 here, and
				// the next call with step 1 then hands out 1.
				iValue=0;
				cValue=Calendar.getInstance().get(Calendar.YEAR);
				if(updateFiscalSiNumber(docInfo,iValue,cValue)){
					return iValue;
				}
			}

			// A row whose IValue is NULL is treated the same as no row.
			if(iValue!=null) {
				return iValue;
			}
			else {
				return -1;
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getLastFiscalSiNumber");
			return -1;
		}
		finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Writes the counter, and the year only when it is non-null, so a null year leaves CValue
	 * unchanged. Returns true when at least one matching Settings row changed.
	 */
	private boolean updateFiscalSiNumber(DocInfo docInfo, int number, Integer year) {
		try {
			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null) {
				throw new Exception("db is null");
			}
			List<String> conditions = new LinkedList<String>();
			LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			conditions.add("TerminalIdx = ?");
			parameters.put("TerminalIdx", String.valueOf(docInfo.get_terminalIdx()));
			conditions.add("Sett_Type = ?");
			parameters.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.FISCAL_SI_TERMINAL_LAST_USED_NUMBER));
			conditions.add("Firm = ?");
			parameters.put("Firm", String.valueOf(docInfo.get_firm()));
			if(docInfo.get_ERPId()==301){
				conditions.add("ErpDocIdd = ?");
				parameters.put("ErpDocIdd", String.valueOf(docInfo.get_erpDocIdd()));
			}

			String whereClause = join(conditions, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.size()]);

			ContentValues values = new ContentValues();
			values.put("IValue", number);
			if(year!=null) {
				values.put("CValue", year);
			}

			if (db.update("Settings", values, whereClause, whereArgs) > 0) {
				return true;
			}
			else {
				return false;
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "updateFiscalSiNumber");
			return false;
		}
	}

	/**
	 * Gives the largest SettIdd plus one: an empty table yields 1 through COALESCE, and a maximum
	 * of 7 yields 8. A caller may pass its own database, and null falls back to the shared
	 * readable one.
	 */
	public Integer getNextSettIdd(SQLiteDatabase db) {
		Cursor cursor=null;
		try {
			if (db == null) {
				db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
			}
			if (db == null) {
				throw new Exception("db is null");
			}
			String query = "SELECT COALESCE(MAX(SettIdd), 0) + 1 AS SettIdd FROM Settings";
			cursor = db.rawQuery(query,null);
			if (!cursor.moveToFirst()) {
		        return null;
			}
			return cursor.getInt(cursor.getColumnIndex("SettIdd"));

		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getNextSettIdd");
			return null;
		}
		finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Lists the user's unsent documents on this terminal, in the sending order from
	 * CommonFunctions, keeping those that are closed, carry fiscal data and have no EOR yet;
	 * documents of a fiscal type get their positions and prices prepared first.
	 */
	public LinkedList<Document> getAllNotFiscaledDocuments(int terminalIdx, int userIdx){
		DbComm dbComm = new DbComm(context);
		LinkedList<Document> documents=dbComm.getAllUnsentDocuments(CommonFunctions.getDocumentTypeSendingOrder(),terminalIdx,userIdx);
		if(documents!=null) {
			Iterator<Document> iterator = documents.iterator();
			while (iterator.hasNext()) {
				Document tempDoc = iterator.next();
				// check if doctype fiscal si
				if (tempDoc.get_settings().get_dT2_Idd() != null) {
					DocInfo docInfo = new DocInfo();
					docInfo.set_firm(tempDoc.get_head().get_firm());
					docInfo.set_dt2Idd(tempDoc.get_settings().get_dT2_Idd());
					// The FISCALIZACIJA_SI doc setting with IValue 1 marks the type as fiscal;
					// only then is a blank HeadFiscalSi attached, so such a document can pass the
					// filter below.
					if (dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
						if (tempDoc.get_headFiscalSi() == null) {
							tempDoc.set_headFiscalSi(new HeadFiscalSi());
						}
						//group positions by product
						List<Position> positionList = new LinkedList<>();
						// When the ERP id is 301, positions are grouped by product; otherwise they
						// are copied as they are. Either list then replaces the document's
						// positions.
						if(dbComm.getERPId(docInfo.get_firm())==301) {
							positionList.addAll(CommonFunctions.groupPositionListByProduct(tempDoc.get_positions()));
						}else{
							positionList.addAll(tempDoc.get_positions());
						}
						tempDoc.set_positions(positionList);
						// set taxrate if not set
						CommonFunctions.setTaxRateIfNotSet(tempDoc.get_positions(), docInfo, dbComm);
						// check if some tax rate is zero
						CommonFunctions.checkIfTaxRateZero(tempDoc.get_positions(), docInfo, dbComm);
						//recalculate prices
						PriceCalculation priceCalculation = new PriceCalculation();
						// Prices are recalculated only after the tax rate steps, so the
						// calculation sees the positions as those steps leave them.
						priceCalculation.getPositionPrices(tempDoc.get_positions(),tempDoc.get_head(),dbComm.getERPId(docInfo.get_firm()),null);
					}
				}
				// keep only confirmed documents without EOR
				if (tempDoc.get_head()==null || tempDoc.get_head().get_status()!=IFC.DOCUMENT_STATUS.CLOSED || tempDoc.get_headFiscalSi()==null || tempDoc.get_headFiscalSi().get_eor()!=null) {
					// This removal applies to every document, fiscal type or not, and going
					// through the iterator avoids a ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
		// Null when DbComm returns no list.
		return documents;
	}

	public User getUser(int userIdx){
		DbComm dbComm = new DbComm(context);
		// Passes straight through to DbComm with no filtering of its own.
		return dbComm.getUser(userIdx);
	}

	public Integer getERPId(int firm){
		DbComm dbComm = new DbComm(context);
		return dbComm.getERPId(firm);
	}

}
