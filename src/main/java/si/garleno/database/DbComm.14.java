package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.RestockData;
import si.garleno.pricelist.PriceList;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads and writes document positions and delivery notes in the local SQLite database. It gets the
 * database from the DatabaseHelper singleton.
 */
public class DbComm {
	Context context;

	public String insertNewOrderPositionAsync(DocInfo docInfo, Head head, List<Position> positions, Context context) {
		// Setting 15085 is the gap between position numbers. Zero or negative values are raised to
		// 1, so numbers always grow and never repeat within a call.
		int PositionStep = this.getDocSetting(15085, docInfo).getIValue();
		if (PositionStep < 1) {PositionStep = 1; }

		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db != null && positions != null) {

			try {
				// Prices are filled from the price list before the transaction starts. Either
				// setting 15056 or 15144 set to 1 enables this.
				if (this.getDocSetting(15056, docInfo).getIValue() == 1 || this.getDocSetting(15144, docInfo).getIValue() == 1) {
					for (Position position : positions) {
						CommonFunctions.setPriceOnPositionFromPriceList(head, docInfo, position, context, this);
					}
				}

				// next free position number after the current maximum of this document
				String query = "SELECT COALESCE(MAX(Position), 0) + " + PositionStep + " FROM Position WHERE Head = ? AND DocType = " + String.valueOf(head.get_docType()) + " AND Firm = " + String.valueOf(head.get_firm());
				// With a step of 10 and an existing maximum of 30, the positions get 40, 50 and
				// 60. A document without positions starts at 0 + 10 = 10.
				Cursor cursor = db.rawQuery(query, new String[] { head.get_head() });
				int nextPositionID;
				if (cursor.moveToFirst()) {
					nextPositionID = cursor.getInt(0);
				} else {
					nextPositionID = PositionStep;
				}
				cursor.close();
				// This runs outside the transaction below. A default delivery note created here
				// stays even if the position inserts roll back.
				DelNote delnote = getDelnote(head);

				SQLiteStatement insertPosition = db.compileStatement("INSERT INTO Position (Position, Head, DocType, DelNote, Firm, Code, Type, Unit1, Unit2, Amount1_disp, DTCreation, Price2, Discount)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// Every position of the list is inserted in one transaction, so the list is stored
				// as a whole or not at all.
				db.beginTransaction();
				for (Position position : positions) {
					position.set_position(nextPositionID);
					position.set_dTCreation(new Date());

					insertPosition.clearBindings();
					insertPosition.bindLong(1, position.get_position());
					insertPosition.bindString(2, head.get_head());
					insertPosition.bindLong(3, head.get_docType());
					insertPosition.bindString(4, delnote.get_delNote());
					insertPosition.bindLong(5, head.get_firm());
					insertPosition.bindString(6, position.get_product().get_code());
					insertPosition.bindLong(7, 1011);
					if (position.get_product().get_unitType() != null) {
						insertPosition.bindLong(8, position.get_product().get_unitType());
					} else {
						insertPosition.bindNull(8);
					}
					if (position.get_product().get_packUnitType() != null) {
						insertPosition.bindLong(9, position.get_product().get_packUnitType());
					} else {
						insertPosition.bindNull(9);
					}
					if (position.get_amount1_disp() != null) {
						insertPosition.bindString(10, position.get_amount1_disp());
					} else {
						insertPosition.bindNull(10);
					}
					if (position.get_dTCreation() != null) {
						// A new formatter is built per row because SimpleDateFormat is not
						// thread-safe. Locale.US keeps the digits ASCII.
						insertPosition.bindString(11, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_dTCreation()));
					} else {
						insertPosition.bindNull(11);
					}
					if (position.get_price2() != null) {
						insertPosition.bindDouble(12, position.get_price2().doubleValue());
					} else {
						insertPosition.bindNull(12);
					}
					if (position.get_discount() != null) {
						insertPosition.bindDouble(13, position.get_discount().doubleValue());
					} else {
						insertPosition.bindNull(13);
					}
					// The number advances only when the insert returned a row id. A row that
					// reports -1 does not use up a position number.
					if (insertPosition.executeInsert() > -1) {
						nextPositionID += PositionStep;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception exNapaka) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				return exNapaka.getMessage();
			}

		}
		// This also returns null when the database or the list is null, in which case nothing is
		// inserted.
		return null;
	}

	/**
	 * Same numbering and transaction rules as insertNewOrderPositionAsync. It does no price lookup
	 * and writes no Price2 or Discount.
	 */
	public String insertNewSericePositionAsync(DocInfo docInfo, Head head, List<Position> positions, Context context) {
		int PositionStep = this.getDocSetting(15085, docInfo).getIValue();
		if (PositionStep < 1) {PositionStep = 1; }

		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db != null) {

			try {
				String query = "SELECT COALESCE(MAX(Position), 0) + " + PositionStep + " FROM Position WHERE Head = ? AND DocType = " + String.valueOf(head.get_docType()) + " AND Firm = " + String.valueOf(head.get_firm());
				Cursor cursor = db.rawQuery(query, new String[] { head.get_head() });
				int nextPositionID;
				if (cursor.moveToFirst()) {
					nextPositionID = cursor.getInt(0);
				} else {
					nextPositionID = PositionStep;
				}
				cursor.close();
				DelNote delnote = getDelnote(head);

				SQLiteStatement insertPosition = db.compileStatement("INSERT INTO Position (Position, Head, DocType, DelNote, Firm, Code, Type, Unit1, Unit2, Amount1_disp, DTCreation) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				db.beginTransaction();
				for (Position position : positions) {
					position.set_position(nextPositionID);
					position.set_dTCreation(new Date());

					insertPosition.clearBindings();
					insertPosition.bindLong(1, position.get_position());
					insertPosition.bindString(2, head.get_head());
					insertPosition.bindLong(3, head.get_docType());
					insertPosition.bindString(4, delnote.get_delNote());
					insertPosition.bindLong(5, head.get_firm());
					insertPosition.bindString(6, position.get_product().get_code());
					insertPosition.bindLong(7, 1011);
					if (position.get_product().get_unitType() != null) {
						insertPosition.bindLong(8, position.get_product().get_unitType());
					} else {
						insertPosition.bindNull(8);
					}
					if (position.get_product().get_packUnitType() != null) {
						insertPosition.bindLong(9, position.get_product().get_packUnitType());
					} else {
						insertPosition.bindNull(9);
					}
					if (position.get_amount1_disp() != null) {
						insertPosition.bindString(10, position.get_amount1_disp());
					} else {
						insertPosition.bindNull(10);
					}
					if (position.get_dTCreation() != null) {
						insertPosition.bindString(11, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(position.get_dTCreation()));
					} else {
						insertPosition.bindNull(11);
					}
					if (insertPosition.executeInsert() > -1) {
						nextPositionID += PositionStep;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception exNapaka) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				return exNapaka.getMessage();
			}

		}
		return null;
	}

	/**
	 * Inserts a single position outside any explicit transaction. Errors are shown as a toast and
	 * give false.
	 */
	public Boolean insertNewOrderPosition(DocInfo docInfo, Head head, Position position, Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db != null) {
				position.set_position(getNextPositionID(head, docInfo, db));

				ContentValues positionValues = new ContentValues();
				positionValues.put("Position", position.get_position());
				positionValues.put("Head", head.get_head());
				positionValues.put("DocType", head.get_docType());
				positionValues.put("DelNote", this.getDelnote(head).get_delNote());
				positionValues.put("Firm", head.get_firm());
				positionValues.put("Code", position.get_product().get_code());
				positionValues.put("Type", 1011);

				// Null optional values are left out of the row rather than written as NULL.
				if (position.get_amount1() != null) {
					positionValues.put("Amount1", position.get_amount1().toString());
				}
				if (position.get_amount1_disp() != null) {
					positionValues.put("Amount1_disp", position.get_amount1_disp());
				}

				if (position.get_product().get_unitType() != null) {
					positionValues.put("Unit1", position.get_product().get_unitType());
				}
				if (position.get_product().get_packUnitType() != null) {
					positionValues.put("Unit2", position.get_product().get_packUnitType());
				}

				// DTCreation and DTLastChange get the current time, formatted separately with the
				// same pattern.
				positionValues.put("DTCreation", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
				positionValues.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));

				// The flag is written only when it is exactly 1. Other values and null leave the
				// column out.
				if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
					positionValues.put("PriceManuallyModified", 1);
				}

				db.insert("Position", null, positionValues);
				return true;
			}
		} catch (Exception exNapaka) {
			Toast.makeText(context, exNapaka.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Each restock row produces one Position, one Stock row and one Documents_Stock_link row, all
	 * in one transaction.
	 */
	public String insertRestockOrderPositionAsync(DocInfo docInfo, Head head, List<RestockData> restockList, Context context) {
		int PositionStep = this.getDocSetting(15085, docInfo).getIValue();
		if (PositionStep < 1) {PositionStep = 1; }

		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db != null && restockList != null) {

			try {
				String query = "SELECT COALESCE(MAX(Position), 0) + " + PositionStep + " FROM Position WHERE Head = ? AND DocType = " + String.valueOf(head.get_docType()) + " AND Firm = " + String.valueOf(head.get_firm());
				Cursor cursor = db.rawQuery(query, new String[] { head.get_head() });
				int nextPositionID;
				if (cursor.moveToFirst()) {
					nextPositionID = cursor.getInt(0);
				} else {
					nextPositionID = PositionStep;
				}
				cursor.close();
				DelNote delnote = getDelnote(head);

				SQLiteStatement insertPosition = db.compileStatement("INSERT INTO Position (Position, Head, DocType, DelNote, Firm, Code, Type, Unit1, Amount1, Price2, Discount)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				SQLiteStatement insertStock = db.compileStatement(" INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectUnit1, ObjectUnit2, ObjectSerial, ObjectDateTime, Status, ErpSIdd)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
				SQLiteStatement insertDocumentsStockLink = db.compileStatement(" INSERT INTO Documents_Stock_link (Firm, DocType, DIdd, SIdd, Head, DelNote, Position, Status)  VALUES (?, ?, ?, ?, ?, ?, ?, ?) ");

				// Both ids are read once before the loop and then counted up per row. Starting
				// from SIdd 500 and DIdd 70, three rows use 500–502 and 70–72.
				Integer SIdd = getNextSidd();
				Integer DIdd = getNextDidd();

				db.beginTransaction();
				for (RestockData restockData : restockList) {
					PriceListIncomeParams params = new PriceListIncomeParams();
					// The amount goes through a double. new BigDecimal(double) keeps the binary
					// value, so 0.1 becomes 0.1000000000000000055511151231257827….
					params.set_amount(new BigDecimal(restockData.Amount.doubleValue()));
					params.set_productCode(restockData.Code);
					params.set_productType(restockData.Type);
					params.set_productFirm(restockData.Firm);
					params.set_customerCode(head.get_customer().get_code());
					params.set_customerFirm(head.get_customer().get_firm());
					params.set_customerType(head.get_customer().get_type());
					params.set_dateTime(new Date());

					PriceListTransfer priceListTransfer = new PriceList().getPriceList(params, docInfo.get_ERPId(), context);

					Position position = new Position();
					position.set_position(nextPositionID);
					position.set_dTCreation(new Date());

					insertPosition.clearBindings();
					insertPosition.bindLong(1, position.get_position());
					insertPosition.bindString(2, head.get_head());
					insertPosition.bindLong(3, head.get_docType());
					insertPosition.bindString(4, delnote.get_delNote());
					insertPosition.bindLong(5, head.get_firm());
					insertPosition.bindString(6, restockData.Code);
					insertPosition.bindLong(7, 1011);
					if (restockData.Unit1 != null) {
						insertPosition.bindLong(8, restockData.Unit1);
					} else {
						insertPosition.bindNull(8);
					}
					insertPosition.bindDouble(9, restockData.Amount.doubleValue());
					// A missing price or discount from the price list is stored as 0.
					insertPosition.bindDouble(10, priceListTransfer.get_price() != null ? priceListTransfer.get_price().doubleValue() : 0);
					insertPosition.bindDouble(11, priceListTransfer.get_discount1() != null ? priceListTransfer.get_discount1().doubleValue() : 0);

					long newPositionId = insertPosition.executeInsert();

					insertStock.clearBindings();
					insertStock.bindLong(1, SIdd);
					insertStock.bindString(2, head.get_sourceWarehouseCode());
					insertStock.bindLong(3, docInfo.get_firm());
					// The stock location firm comes from docInfo, while the position uses the
					// head's firm.
					insertStock.bindLong(4, head.get_sourceWarehouseType());

					insertStock.bindString(5, head.get_customer().get_code());
					insertStock.bindLong(6, head.get_customer().get_firm());
					insertStock.bindLong(7, head.get_customer().get_type());
					insertStock.bindString(8, restockData.Code);
					insertStock.bindLong(9, restockData.Firm);
					insertStock.bindLong(10, restockData.Type);
					insertStock.bindDouble(11, restockData.Amount.doubleValue());
					insertStock.bindNull(12);
					insertStock.bindNull(13);
					insertStock.bindNull(14);
					insertStock.bindNull(15);
					insertStock.bindLong(16, 9);
					insertStock.bindNull(17);
					insertStock.execute();

					insertDocumentsStockLink.clearBindings();
					insertDocumentsStockLink.bindLong(1, docInfo.get_firm());
					insertDocumentsStockLink.bindLong(2, docInfo.get_docType());
					insertDocumentsStockLink.bindLong(3, DIdd);
					insertDocumentsStockLink.bindLong(4, SIdd);
					insertDocumentsStockLink.bindString(5, head.get_head());
					insertDocumentsStockLink.bindString(6, delnote.get_delNote());
					// The link stores the position number, not the SQLite row id returned by
					// executeInsert.
					insertDocumentsStockLink.bindLong(7, nextPositionID);
					insertDocumentsStockLink.bindLong(8, 1);
					insertDocumentsStockLink.execute();

					// SIdd and DIdd advance for every row. The position number advances only after
					// a successful insert.
					SIdd++;
					DIdd++;

					if (newPositionId > -1) {
						nextPositionID += PositionStep;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception exNapaka) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				return exNapaka.getMessage();
			}

		}
		return null;
	}

	/**
	 * Returns the first delivery note of the head's document and creates a default one if none
	 * exists. It uses the instance's context field, not a parameter.
	 */
	public DelNote getDelnote(Head head) {
		DelNote delnote = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		if (db != null) {

			// The LinkedHashMap keeps insertion order, so its values line up with the placeholders
			// in the order Head, Firm, DocType.
			LinkedHashMap<String, String> sqlWhereUpdateSQLiteDocHead = new LinkedHashMap<String, String>();
			sqlWhereUpdateSQLiteDocHead.put("Head" , head.get_head());
			sqlWhereUpdateSQLiteDocHead.put("Firm" , String.valueOf(head.get_firm()));
			sqlWhereUpdateSQLiteDocHead.put("DocType", String.valueOf(head.get_docType()));

			String delNoteQuery = " SELECT " +
				"DelNote.*" +
				" FROM DelNote DelNote " +
				" WHERE " +
				"DelNote.Head = ? AND " +
				"DelNote.Firm = ? AND " +
				"DelNote.DocType = ? ";
			Cursor cursorDelnote = db.rawQuery(delNoteQuery, sqlWhereUpdateSQLiteDocHead.values().toArray(new String[sqlWhereUpdateSQLiteDocHead.values().size()]));
			if (cursorDelnote.moveToFirst()) {
				HashMap<String, Method> delNoteTableMapping = CommonFunctions.getTableToClassMapping(cursorDelnote, DelNote.class);
				delnote = (DelNote) CommonFunctions.getClassFromCursor(cursorDelnote, DelNote.class, delNoteTableMapping);
			}
			cursorDelnote.close();

			// no delivery note yet: create the default one
			if (delnote == null) {
				// The new note is numbered "0" and takes the head's status. The object is returned
				// even if the insert does not succeed.
				delnote = new DelNote();
				delnote.set_head(head.get_head());
				delnote.set_firm(head.get_firm());
				delnote.set_docType(head.get_docType());
				delnote.set_delNote("0");
				delnote.set_status(head.get_status());

				ContentValues delNoteValues = new ContentValues();
				delNoteValues.put("DelNote", delnote.get_delNote());
				delNoteValues.put("DocType", delnote.get_docType());
				delNoteValues.put("Firm", delnote.get_firm());
				delNoteValues.put("Head", delnote.get_head());
				delNoteValues.put("Status", delnote.get_status());
				db.insert("DelNote", null, delNoteValues);
			}
		}
		return delnote;
	}

	/**
	 * Same lookup and default creation as getDelnote(Head), keyed by the position's head, firm and
	 * document type.
	 */
	public DelNote getDelnote(Position position) {
		DelNote delnote = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		if (db != null) {

			LinkedHashMap<String, String> sqlWhereUpdateSQLiteDocHead = new LinkedHashMap<String, String>();
			sqlWhereUpdateSQLiteDocHead.put("Head" , position.get_head());
			sqlWhereUpdateSQLiteDocHead.put("Firm" , String.valueOf(position.get_firm()));
			sqlWhereUpdateSQLiteDocHead.put("DocType", String.valueOf(position.get_docType()));

			String delNoteQuery = " SELECT " +
				"DelNote.*" +
				" FROM DelNote DelNote " +
				" WHERE " +
				"DelNote.Head = ? AND " +
				"DelNote.Firm = ? AND " +
				"DelNote.DocType = ? ";
			Cursor cursorDelnote = db.rawQuery(delNoteQuery, sqlWhereUpdateSQLiteDocHead.values().toArray(new String[sqlWhereUpdateSQLiteDocHead.values().size()]));
			if (cursorDelnote.moveToFirst()) {
				HashMap<String, Method> delNoteTableMapping = CommonFunctions.getTableToClassMapping(cursorDelnote, DelNote.class);
				delnote = (DelNote) CommonFunctions.getClassFromCursor(cursorDelnote, DelNote.class, delNoteTableMapping);
			}
			cursorDelnote.close();

			if (delnote == null) {
				delnote = new DelNote();
				delnote.set_head(position.get_head());
				delnote.set_firm(position.get_firm());
				delnote.set_docType(position.get_docType());
				delnote.set_delNote("0");
				delnote.set_status(position.get_status());

				ContentValues delNoteValues = new ContentValues();
				delNoteValues.put("DelNote", delnote.get_delNote());
				delNoteValues.put("DocType", delnote.get_docType());
				delNoteValues.put("Firm", delnote.get_firm());
				delNoteValues.put("Head", delnote.get_head());
				delNoteValues.put("Status", delnote.get_status());
				db.insert("DelNote", null, delNoteValues);
			}
		}
		return delnote;
	}

	/**
	 * Calling this can insert a default delivery note. It also changes the passed head, since the
	 * document holds that same object.
	 */
	public Document getOrderAllDocumentInfo(DocInfo docInfo, Head head) {
		Document document = new Document();

		document.set_head(head);
		document.set_erpDocIdd(docInfo.get_erpDocIdd());
		List<DelNote> delNotes = new LinkedList<>();
		delNotes.add(this.getDelnote(head));
		document.set_delNote(delNotes);
		document.set_positions(getOrder().getOrderDocPositions(docInfo, head));
		document.set_erpHeads(getDocErpHead(docInfo, head));
		document.get_head().set_mWrite1(getMWrite1(docInfo, head));
		try {
			// Formatting and parsing again drops the milliseconds. For example, 12:00:00.789
			// becomes 12:00:00.000.
			document.get_head().set_dTLastPrint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Same as getOrderAllDocumentInfo but without loading positions.
	 */
	public Document getCashRegisterAllDocumentInfo(DocInfo docInfo, Head head) {
		Document document = new Document();

		document.set_head(head);
		document.set_erpDocIdd(docInfo.get_erpDocIdd());
		List<DelNote> delNotes = new LinkedList<>();
		delNotes.add(this.getDelnote(head));
		document.set_delNote(delNotes);
		document.set_erpHeads(getDocErpHead(docInfo, head));
		document.get_head().set_mWrite1(getMWrite1(docInfo, head));
		try {
			document.get_head().set_dTLastPrint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return document;
	}

	public Integer getHeadStatus(Head head) {
		return getHeadStatus(head, 0);
	}
}
