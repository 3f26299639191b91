package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import si.garleno.domain.DocInfo;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads document numbering settings, masks and ERP heads from the local SQLite database. Lookups
 * log their failures and return sentinels instead of throwing, except getMWrite1.
 */
public class DbComm {

	/**
	 * Every query method reads this field to obtain the DatabaseHelper instance.
	 */
	Context context;

	/*
	 * Vrne naslednjo številko dokumenta za določen tip dokumenta, ERP dokument, terminal in firmo.
	 * Če je vrednost prazna vrne 0, če nastavitve ni, vrne -1.
	 */
	public int getNextDocNumber (DocInfo docInfo) {
		int newDocNumber = -1;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.query("Settings", new String[]{"IValue"},
						"Doc_Type = ? AND ERPDocIdd = ? AND TerminalIdx = ? AND Sett_Type = ? AND Firm = ? ",
						new String[]{String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_terminalIdx()), String.valueOf(10106), String.valueOf(docInfo.get_firm())}, null, null, null, null);
				if (cursor.moveToFirst()) {
					String lastNumber = cursor.getString(0);
					// An empty value gives 0 here, while the ERP number methods give 1 for the
					// same case.
					if (lastNumber == null || lastNumber.equals(""))
						newDocNumber = 0;
					else
						newDocNumber = Integer.parseInt(lastNumber) + 1;
				} else { //doc se ne nahaja v tabeli Settings, zato pridobim postavko za njegov dt tip
					// Closed before the reassignment so the first cursor is not lost; the close at
					// the end of the block then covers the fallback cursor.
					cursor.close();
					// The fallback matches by user and DT2_idd instead of terminal and document
					// type, and takes whichever of the two Sett_Type rows comes first.
					cursor = db.query("Settings", new String[]{"IValue"},
							"(Sett_Type = ? OR Sett_Type = ?) AND ErpDocIdd = ? AND UserIdx = ? AND Firm = ? AND DT2_idd = ?",
							new String[] {String.valueOf(10101), String.valueOf(10100), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_userIdx()), String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_dt2Idd())}, null, null, null, null);
					if (cursor.moveToFirst())
					{
						String lastNumber = cursor.getString(0);

						if (lastNumber == null || lastNumber.equals(""))
							newDocNumber = 0;
						else
							newDocNumber = Integer.parseInt(lastNumber) + 1;
					}
				}

				cursor.close();
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getNextDocNumber");
		}

		// -1 means neither query found a row or the stored value did not parse; in the parse case
		// the failure is logged twice.
		if (newDocNumber == -1) {
			CommonFunctions.crashlyticsLog(new Exception("Napaka pri pridobivanju nove številke dokumenta! (Ne najdem številke za nastavitve: ERPDOCIDD = '" + docInfo.get_erpDocIdd() + "'; FIRM = '" + docInfo.get_firm() +
					"'; USERIDX = '" + docInfo.get_userIdx() + "')"), "getNextDocNumber");
		}

		return newDocNumber;
	}

	/*
	 * Vrne trenutno številko dokumenta za določen tip dokumenta, ERP dokument, terminal in firmo.
	 * Če je vrednost prazna vrne 0, če nastavitve ni, vrne -1.
	 */
	public int getCurrentDocNumber (DocInfo docInfo) {
		int newDocNumber = -1;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.query("Settings", new String[]{"IValue"},
						"Doc_Type = ? AND ERPDocIdd = ? AND TerminalIdx = ? AND Sett_Type = ? AND Firm = ?",
						new String[]{String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_terminalIdx()), String.valueOf(10106), String.valueOf(docInfo.get_firm())}, null, null, null, null);
				// Same lookups as getNextDocNumber, returning the stored value without adding 1.
				if (cursor.moveToFirst()) {
					String lastNumber = cursor.getString(0);
					if (lastNumber == null || lastNumber.equals(""))
						newDocNumber = 0;
					else
						newDocNumber = Integer.parseInt(lastNumber);
				} else { //doc se ne nahaja v tabeli Settings, zato pridobim postavko za njegov dt tip
					cursor.close();
					cursor = db.query("Settings", new String[] { "IValue" }, "(Sett_Type = ? OR Sett_Type = ?) AND ErpDocIdd = ? AND UserIdx = ? AND Firm = ? AND DT2_idd = ?",
							new String[] {String.valueOf(10101), String.valueOf(10100), String.valueOf(docInfo.get_erpDocIdd()), String.valueOf(docInfo.get_userIdx()), String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_dt2Idd())}, null, null, null, null);
					if (cursor.moveToFirst()) {
						String lastNumber = cursor.getString(0);
						if (lastNumber == null || lastNumber.equals(""))
							newDocNumber = 0;
						else
							newDocNumber = Integer.parseInt(lastNumber);
					}
				}
				cursor.close();
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getCurrentDocNumber");
		}

		if (newDocNumber == -1) {
			CommonFunctions.crashlyticsLog(new Exception("Napaka pri pridobivanju trenutne številke dokumenta! (Ne najdem številke za nastavitve: ERPDOCIDD = '" + docInfo.get_erpDocIdd() + "'; FIRM = '" + docInfo.get_firm() +
					"'; USERIDX = '" + docInfo.get_userIdx() + "')"), "getCurrentDocNumber");
		}

		return newDocNumber;
	}

	/*
	 * Vrne naslednjo ERP številko dokumenta za document
	 */
	public int getNextErpDocNumber (DocInfo docInfo) {
		int newErpDocNumber = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				cursor = db.query("SettingsErpDoc", new String[]{"LastUsedDocumentNumber"},
						"Firm = ? AND DocType = ? AND ERPDocIdd = ?",
						new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())}, null, null, null, null);
				// No row leaves the -1 sentinel; a row with an empty value means numbering starts
				// at 1.
				if (cursor.moveToFirst()) {
					String lastNumber = cursor.getString(0);
					if (lastNumber == null || lastNumber.equals(""))
						newErpDocNumber = 1;
					else
						newErpDocNumber = Integer.parseInt(lastNumber) + 1;
				}
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getNextErpDocNumber");
		} finally {
			closeCursor(cursor);
		}
		if (newErpDocNumber == -1) {
			CommonFunctions.crashlyticsLog(new Exception("Napaka pri pridobivanju nove številke ERP dokumenta! (Ne najdem številke za nastavitve: ERPDOCIDD = '" + docInfo.get_erpDocIdd() + "'; FIRM = '" + docInfo.get_firm() +
					"'; USERIDX = '" + docInfo.get_userIdx() + "')"), "getNextErpDocNumber");
		}
		return newErpDocNumber;	}

	/*
	 * Vrne trenutno ERP številko dokumenta za document.
	 */
	public int getCurrentErpDocNumber (DocInfo docInfo) {
		int newErpDocNumber = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				cursor = db.query("SettingsErpDoc", new String[]{"LastUsedDocumentNumber"},
						"Firm = ? AND DocType = ? AND ERPDocIdd = ?",
						new String[]{String.valueOf(docInfo.get_firm()), String.valueOf(docInfo.get_docType()), String.valueOf(docInfo.get_erpDocIdd())}, null, null, null, null);
				// Same lookup as getNextErpDocNumber but without the increment, so the two agree
				// on the stored value.
				if (cursor.moveToFirst()) {
					String lastNumber = cursor.getString(0);
					if (lastNumber == null || lastNumber.equals(""))
						newErpDocNumber = 1;
					else
						newErpDocNumber = Integer.parseInt(lastNumber);
				}
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getCurrentErpDocNumber");
		} finally {
			closeCursor(cursor);
		}
		if (newErpDocNumber == -1) {
			CommonFunctions.crashlyticsLog(new Exception("Napaka pri pridobivanju trenutne številke ERP dokumenta! (Ne najdem številke za nastavitve: ERPDOCIDD = '" + docInfo.get_erpDocIdd() + "'; FIRM = '" + docInfo.get_firm() +
					"'; USERIDX = '" + docInfo.get_userIdx() + "')"), "getCurrentErpDocNumber");
		}
		return newErpDocNumber;
	}

	/*
	 * Vrne novo številko dokumenta glede na masko dokumenta:
	 * del maske od prvega X naprej se nadomesti s podano številko, dopolnjeno z ničlami,
	 * na konec pa se doda "-" in trimestna številka terminala.
	 * Če maske ni ali ne vsebuje znaka X, vrne null.
	 */
	public String getNewHead (DocInfo docInfo, int nextNumber) {
		String newHead = "";
		try {
			// 1. pridobi masko
			String docMask = getDocMask(docInfo);
			if (docMask == null) return null;
			docMask = docMask.toUpperCase();
			// 1.1 del maske od prvega X naprej nadomestim s številko
			if (docMask.indexOf('X') == -1) return null;
			// The variable part is the mask from the first X to its end, so for mask "AB-XXXX",
			// nextNumber 42 and terminal 7 the result is "AB-0042-007".
			String docVariable = docMask.substring(docMask.indexOf('X'));
			// Twenty-six zeros cap the padding; a longer variable part also makes substring throw
			// and yields "".
			final String baseNum = "00000000000000000000000000";
			// If nextNumber has more digits than the variable part, this is negative and substring
			// throws; the catch then logs it and the method returns "", not null.
			int numOfZeros = docVariable.length() - String.valueOf(nextNumber).length();
			String docNumber = baseNum.substring(0, numOfZeros) + String.valueOf(nextNumber);
			docMask = docMask.replace(docVariable, docNumber);

			// 2. številka terminala je v DocInfo
			// 3. formira in vrne naslednjo številko dokumenta
			newHead = docMask + "-" + String.format("%03d", docInfo.get_terminalIdx());
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getNewHead");
		}

		// Callers must tell apart null (no usable mask) and "" (the number did not fit or a lookup
		// failed).
		return newHead;
	}


	/*
	 * Dobimo masko dokumenta iz tabele DocSettings (Type = 15001); prazno masko vrne kot null
	 */
	public String getDocMask (DocInfo docInfo) {
		String docMask = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				cursor = db.query("DocSettings", new String[] { "CValue" }, " DT2_Idd = ? AND Firm = ? AND Type = ? ",
						new String[] {String.valueOf(docInfo.get_dt2Idd()), String.valueOf(docInfo.get_firm()), String.valueOf(15001)}, null, null, null, null);
				if (cursor.moveToFirst()) {
					docMask = cursor.getString(cursor.getColumnIndex("CValue"));
				}

				// An empty mask becomes null, so getNewHead needs only a single null check.
				if (docMask!=null && docMask.isEmpty())
				{
					docMask =null;
				}
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getDocMask");
		} finally {
			closeCursor(cursor);
		}

		return docMask;
	}

	public List<ErpHeads> getDocErpHead (DocInfo docInfo, Head head) {
		List<ErpHeads> erpHeadsList = new LinkedList<ErpHeads>();
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

			if (db != null) {
				// Insertion order must match the order of the ? placeholders in the query, because
				// values() is passed as the argument array.
				LinkedHashMap<String, String> whereArgs = new LinkedHashMap<String, String>();
				whereArgs.put("Head", head.get_head());
				whereArgs.put("Firm", String.valueOf(head.get_firm()));
				whereArgs.put("DocType", String.valueOf(head.get_docType()));
				whereArgs.put("LinkIdd", String.valueOf(1));
				// argumenti pogoja se podajo v vrstnem redu vstavljanja
				String query = " SELECT ErpHeads.* FROM ERPHeads ERPHeads " +
						" JOIN HeadLinkErpHeads HL ON ERPHeads.EHidd = HL.EHidd " +
						" WHERE HL.Head = ? AND HL.Firm = ? AND HL.DocType = ? AND HL.LinkIdd = ? ";
				Cursor cursor = db.rawQuery( query,
						whereArgs.values().toArray(new String[whereArgs.values().size()]));

				// Če najdem vnos v bazi, prvo vrstico preslikam v ErpHeads
				if (cursor.moveToFirst()) {
					Class<ErpHeads> clazz = ErpHeads.class;
					HashMap<String, Method> mapping = CommonFunctions.getTableToClassMapping(cursor, clazz);
					erpHeadsList.add((ErpHeads) CommonFunctions.getClassFromCursor(cursor, clazz, mapping));
				}
				cursor.close();
			}
		} catch (Exception er) {
			CommonFunctions.crashlyticsLog(er, "getDocErpHead");
		}
		return erpHeadsList;
	}

	/**
	 * There is no catch here, so database errors reach the caller. Returns ZERO when the user has
	 * no head with this name in this firm; otherwise the value comes from the row with the newest
	 * DTCreation.
	 */
	public BigInteger getMWrite1 (DocInfo docInfo, Head head) {
		Cursor cursor = null;
		BigInteger mWrite1 = BigInteger.ZERO;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			if (db != null) {
				String query =  "SELECT MWrite1 FROM Head "+
						" WHERE Head = ? AND UserIdx = ? AND Firm = ? "+
						" ORDER BY DTCreation DESC LIMIT 1";

				cursor = db.rawQuery(
						query,
						new String[] { String.valueOf(head.get_head()),String.valueOf(head.get_userIdx()), String.valueOf(head.get_firm())});

				if (cursor.moveToFirst()) {
					mWrite1 = BigInteger.valueOf(cursor.getInt(cursor.getColumnIndex("MWrite1")));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return mWrite1;
	}
}
