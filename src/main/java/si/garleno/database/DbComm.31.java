package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import si.garleno.domain.BData;
import si.garleno.domain.Barcode;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DelNote;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.DocumentPhoto;
import si.garleno.domain.Documents_Stock_link;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.Head;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.HeadLinkErpHeads;
import si.garleno.domain.Head_Object;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Racun;
import si.garleno.domain.Settings;
import si.garleno.domain.SettingsERPDoc;
import si.garleno.domain.Stock;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
	Context context;

	/**
	 * Loads every unsent document of the given types with all its linked rows. It returns an empty
	 * list when nothing matches, and null when any step throws. That includes a bad DT2_Idd number
	 * and an unparsable ChangeDateTime, so callers must treat null as a failure rather than as "no
	 * documents".
	 */
	public LinkedList<Document> getAllUnsentDocuments(List<Integer> docTypesList, int terminalIdx, int userIdx)
	{
		LinkedList<Document> retDocuments = null;
		Cursor c = null;

		try
		{
			retDocuments = new LinkedList<>();

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

			if (db == null)
				throw new Exception("db is null");

			// Null entries in the type list are skipped. Documents are grouped in list order, and
			// within one type they are ordered by creation time.
			for (Integer docType : docTypesList)
			{
				if (docType != null)
				{
					//UNSENT HEADS OF THE DOCUMENT TYPE
					String selectQueryDocPrepOutput = " SELECT Head.* FROM " + "Head" + " Head ";
					selectQueryDocPrepOutput += " LEFT JOIN " + "Types" + " Types ON Head.DocType = Types.Type ";
					// Only heads with no status, status 1 or status 2 count as unsent.
					selectQueryDocPrepOutput += " WHERE (Head.Status IS NULL OR Head.Status = ? OR Head.Status = ?) ";
					selectQueryDocPrepOutput += " AND  Head.DocType = ? ";
					selectQueryDocPrepOutput += " ORDER BY Type, DTCreation ASC";

					// Each query reuses the single cursor variable, so the previous cursor is
					// closed before it is replaced. The finally block closes the last one.
					closeCursor(c);
					c = db.rawQuery(selectQueryDocPrepOutput, new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(docType)});
					if (c.moveToFirst()) {

						HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Head.class);

						do
						{
							Document newDoc = new Document();

							Head newHead = (Head) CommonFunctions.getClassFromCursor(c, Head.class, classMethodsMap);

							//documents of type 10031 with status 1 are skipped
							if (newHead == null || (newHead.get_docType() == 10031 && newHead.get_status() == 1))
								continue;

							// This stub customer holds only the key fields (code, firm, type). It
							// is replaced by the full Customer row later, but only when that row
							// exists.
							Customer newCustomer = new Customer();
							newCustomer.set_code(newHead.get_code());
							newCustomer.set_firm(newHead.get_firm());
							newCustomer.set_type(newHead.get_type());

							newHead.set_customer(newCustomer);

							if (newHead.get_costUnit() != null)
							{
								CostUnit newCostUnit = new CostUnit();
								newCostUnit.set_code(newHead.get_costUnit());
								newCostUnit.set_firm(newHead.get_firm());

								newHead.set_costUnitObject(newCostUnit);
							}

							newDoc.set_head(newHead);

							retDocuments.add(newDoc);

						}while (c.moveToNext());

					}

				}

			}

			//new cost units

			List<CostUnit> newCostUnits = new ArrayList<>();

			// Cost units flagged IsNew = 1 are collected once for the whole call, not per
			// document.
			String selectQueryNewCostUnits = " SELECT CostUnit.* FROM CostUnit ";
			selectQueryNewCostUnits += " WHERE CostUnit.IsNew = ? ";

			LinkedHashMap<String, String> clause_params_note = new LinkedHashMap<>();
			clause_params_note.put("IsNew", String.valueOf(1));

			closeCursor(c);
			c = db.rawQuery(selectQueryNewCostUnits, clause_params_note.values().toArray(new String[clause_params_note.values().size()]));
			while (c.moveToNext())
			{
				HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, CostUnit.class);

				CostUnit cu1 = (CostUnit) CommonFunctions.getClassFromCursor(c, CostUnit.class, classMethodsMap);

				if (cu1 != null)
					newCostUnits.add(cu1);
			}


			//ERP DOCS AND POSITIONS
			for (int i=0; i<retDocuments.size(); i++)
			{
				if (retDocuments.get(i).get_head().get_customer() != null)
				{
					String selectQueryCustomerGetIddByKey = " SELECT Customer.* FROM Customer ";
					selectQueryCustomerGetIddByKey += " WHERE Customer.Code = ? AND Customer.Firm = ? AND Customer.Type = ? ";

					LinkedHashMap<String, String> clause_params_customer = new LinkedHashMap<>();
					clause_params_customer.put("Code", retDocuments.get(i).get_head().get_customer().get_code());
					clause_params_customer.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_customer().get_firm()));
					clause_params_customer.put("Type", String.valueOf(retDocuments.get(i).get_head().get_customer().get_type()));

					closeCursor(c);
					c = db.rawQuery(selectQueryCustomerGetIddByKey, clause_params_customer.values().toArray(new String[clause_params_customer.values().size()]));
					if (c.moveToFirst())
					{
						HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Customer.class);

						Customer cc = (Customer) CommonFunctions.getClassFromCursor(c, Customer.class, classMethodsMap);

						if (cc != null)
							retDocuments.get(i).get_head().set_customer(cc);

					}

				}

				// New cost units are attached only to the first document, so they are sent once
				// per batch. When no documents are found they are read but returned nowhere.
				if (newCostUnits.size() > 0 && i == 0)
					retDocuments.get(i).set_costUnits(newCostUnits);

				if (retDocuments.get(i).get_head().get_costUnitObject() != null)
				{
					String selectQueryCostUnitGetIddByKey = " SELECT CostUnit.* FROM CostUnit ";
					selectQueryCostUnitGetIddByKey += " WHERE CostUnit.Code = ? AND CostUnit.Firm = ? ";

					LinkedHashMap<String, String> clause_params_custo_unit = new LinkedHashMap<>();
					clause_params_custo_unit.put("Code", retDocuments.get(i).get_head().get_costUnitObject().get_code());
					clause_params_custo_unit.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_costUnitObject().get_firm()));

					closeCursor(c);
					c = db.rawQuery(selectQueryCostUnitGetIddByKey, clause_params_custo_unit.values().toArray(new String[clause_params_custo_unit.values().size()]));
					// The cost unit stub is replaced only when a matching CostUnit row is found.
					if (c.moveToFirst())
					{
						HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, CostUnit.class);

						CostUnit cu = (CostUnit) CommonFunctions.getClassFromCursor(c, CostUnit.class, classMethodsMap);

						retDocuments.get(i).get_head().set_costUnitObject(cu);
					}

				}

				//HEAD LINK ERPHEADS AND LINKED ERP DOCUMENTS
				LinkedHashMap<String, String> clause_params_headleheads = new LinkedHashMap<>();
				// The insertion order Head, Firm, DocType must match the order of the ?
				// placeholders. The LinkedHashMap keeps that order, and every per-document query
				// below reuses these values. For BData the second column is named Hea_Firm, and
				// for Head_Object the columns are Head_Firm and Head_DocType. The keys here are
				// only labels.
				clause_params_headleheads.put("Head", retDocuments.get(i).get_head().get_head());
				clause_params_headleheads.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_firm()));
				clause_params_headleheads.put("DocType", String.valueOf(retDocuments.get(i).get_head().get_docType()));

				String selectQueryErpHeadsGetAll = " SELECT ErpHeads.*, HL.LinkIdd FROM ERPHeads ERPHeads ";
				selectQueryErpHeadsGetAll += " JOIN HeadLinkErpHeads HL ON ERPHeads.EHidd = HL.EHidd ";
				selectQueryErpHeadsGetAll += " WHERE HL.Head = ? AND HL.Firm = ? AND HL.DocType = ? ";

				closeCursor(c);
				c = db.rawQuery(selectQueryErpHeadsGetAll, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));


				List<ErpHeads> allEH = new LinkedList<>();
				while(c.moveToNext())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, ErpHeads.class);

					ErpHeads newErpHead = (ErpHeads) CommonFunctions.getClassFromCursor(c, ErpHeads.class, classMethodsMap);

					if (newErpHead != null)
					{
						// The ERP document id comes from the link with LinkIdd 1. If several links
						// have it, the last one read wins. The settings lookup and DocInfo below
						// use this id, so this query must run before them.
						if (newErpHead.get_linkIdd() == 1)
							retDocuments.get(i).set_erpDocIdd(newErpHead.get_erpDocIdd());

						allEH.add(newErpHead);
					}
				}
				retDocuments.get(i).set_erpHeads(allEH);

				//HEAD LINK ERP HEADS
				String selectQueryHeadLinkErpHeadsGetAll = " SELECT HLEH.* FROM HeadLinkErpHeads HLEH ";
				selectQueryHeadLinkErpHeadsGetAll += " WHERE HLEH.Head = ? AND HLEH.Firm = ? AND HLEH.DocType = ? ";

				closeCursor(c);
				c = db.rawQuery(selectQueryHeadLinkErpHeadsGetAll, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<HeadLinkErpHeads> allHLEH = new LinkedList<>();
				while(c.moveToNext())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, HeadLinkErpHeads.class);

					HeadLinkErpHeads newHeadLinkErpHeads = (HeadLinkErpHeads) CommonFunctions.getClassFromCursor(c, HeadLinkErpHeads.class, classMethodsMap);

					allHLEH.add(newHeadLinkErpHeads);
				}
				retDocuments.get(i).set_headLinkErpHeads(allHLEH);


				//DEL NOTES AND LINKED DOCUMENT PHOTOS
				String selectQueryDelNoteGetAll = " SELECT DelNote.* FROM DelNote DelNote ";
				selectQueryDelNoteGetAll += " WHERE DelNote.Head = ? AND DelNote.Firm = ? AND DelNote.DocType = ? ";

				closeCursor(c);
				c = db.rawQuery(selectQueryDelNoteGetAll, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<DelNote> allDelNotes = new LinkedList<>();
				while(c.moveToNext())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, DelNote.class);

					DelNote newDelNote = (DelNote) CommonFunctions.getClassFromCursor(c, DelNote.class, classMethodsMap);

					allDelNotes.add(newDelNote);
				}
				retDocuments.get(i).set_delNote(allDelNotes);
				//set documents photos

				String selectQueryPhotoGetAll = " SELECT DocumentPhoto.* FROM DocumentPhoto DocumentPhoto ";
				selectQueryPhotoGetAll += " WHERE DocumentPhoto.Head = ? AND DocumentPhoto.Firm = ? AND DocumentPhoto.DocType = ? ";

				closeCursor(c);
				c = db.rawQuery(selectQueryPhotoGetAll, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<DocumentPhoto> documentPhotos = new LinkedList<>();
				while(c.moveToNext())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, DocumentPhoto.class);

					DocumentPhoto dp = (DocumentPhoto) CommonFunctions.getClassFromCursor(c, DocumentPhoto.class, classMethodsMap);

					documentPhotos.add(dp);
				}
				retDocuments.get(i).set_documentPhoto(documentPhotos);

				String selectQuery = " SELECT Position.* FROM " + "Position" + " Position ";
				selectQuery += " WHERE Position.Head = ? AND Position.Firm = ? AND Position.DocType = ? ";


				closeCursor(c);
				c = db.rawQuery(selectQuery, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<Position> allPos = new LinkedList<>();

				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Position.class);

					do
					{
						Position newPos = (Position) CommonFunctions.getClassFromCursor(c, Position.class, classMethodsMap);

						if (newPos != null)
						{
							newPos.set_product(new Product());
							// Product code and type, notes, Changed and WorkOrderId are read
							// straight from the Position columns on top of the reflective mapping.
							newPos.get_product().set_code(c.getString(c.getColumnIndex("Code")));
							newPos.get_product().set_type(c.getInt(c.getColumnIndex("Type")));
							newPos.set_notes(c.getString(c.getColumnIndex("Notes")));

							// Changed stays null for a NULL column, because getInt would return 0.
							newPos.set_changed(c.isNull(c.getColumnIndex("Changed")) ? null : c.getInt(c.getColumnIndex("Changed")));
							newPos.set_workOrderId(c.getString(c.getColumnIndex("WorkOrderId")));

							allPos.add(newPos);
						}

					}while (c.moveToNext());

				}
				retDocuments.get(i).set_positions(allPos);

				//SET DOCUMENT STOCK LINK ENTITIES
				String selectQueryDocStockLinksAll = " SELECT DSL.* FROM Documents_Stock_link DSL ";
				selectQueryDocStockLinksAll += " WHERE  DSL.Head = ? AND DSL.Firm = ? AND DSL.DocType = ? ";

				closeCursor(c);
				c = db.rawQuery(selectQueryDocStockLinksAll, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<Documents_Stock_link> allDSL = new LinkedList<>();

				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Documents_Stock_link.class);

					do
					{
						Documents_Stock_link newDSL = (Documents_Stock_link) CommonFunctions.getClassFromCursor(c, Documents_Stock_link.class, classMethodsMap);

						allDSL.add(newDSL);

					}while (c.moveToNext());

				}
				retDocuments.get(i).set_documentsStocklink(allDSL);




				//SET DOCUMENTS STOCK ENTITIES
				String selectQueryStockGetByHeadFirmDocType = " SELECT S.* FROM Documents_Stock_link SL ";
				selectQueryStockGetByHeadFirmDocType += " JOIN Stock S ON S.SIdd = SL.SIdd ";
				selectQueryStockGetByHeadFirmDocType += " WHERE SL.Head = ? AND SL.Firm = ? AND SL.DocType = ?";

				closeCursor(c);
				c = db.rawQuery(selectQueryStockGetByHeadFirmDocType, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<StockProductPair> allStockProductPairs = new LinkedList<>();
				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Stock.class);

					do
					{
						StockProductPair newPair = new StockProductPair();

						Stock newStock = (Stock) CommonFunctions.getClassFromCursor(c, Stock.class, classMethodsMap);

						// ChangeDateTime must use the "yyyy-MM-dd HH:mm:ss" format, for example
						// "2020-01-31 14:05:00". Any other text throws ParseException and fails
						// the whole call.
						newStock.set_changeDateTime(c.getString(c.getColumnIndex("ChangeDateTime")) != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.getString(c.getColumnIndex("ChangeDateTime"))) : null);

						Product newProduct = new Product();
						// The product is built from the Stock row's Object* columns and its
						// Status. It is not looked up in a product table.
						newProduct.set_code(c.getString(c.getColumnIndex("ObjectCode")));
						newProduct.set_firm(c.getInt(c.getColumnIndex("ObjectFirm")));
						newProduct.set_type(c.getInt(c.getColumnIndex("ObjectType")));
						newProduct.set_unitType(c.getInt(c.getColumnIndex("ObjectUnit1")));

						newProduct.set_status(c.getInt(c.getColumnIndex("Status")));

						newPair.set_stock(newStock);
						newPair.set_product(newProduct);

						allStockProductPairs.add(newPair);

					}while (c.moveToNext());
				}


				String selectQueryBarcodeGetByDocument = " SELECT Barcode.* FROM Documents_Stock_link DSL ";
				selectQueryBarcodeGetByDocument += " JOIN Stock S ON DSL.SIdd = S.SIdd ";
				selectQueryBarcodeGetByDocument += " JOIN Barcode Barcode ON S.SIdd = Barcode.SIdd ";
				// Only stock rows that have barcodes contribute. Barcodes are collected flat per
				// document, not per stock row.
				selectQueryBarcodeGetByDocument += " WHERE DSL.Head = ? AND DSL.Firm = ? AND DSL.DocType = ? AND Barcode.SIdd IS NOT NULL ";

				closeCursor(c);
				c = db.rawQuery(selectQueryBarcodeGetByDocument, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<Barcode> allBarcodes = new LinkedList<>();
				while(c.moveToNext())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Barcode.class);

					Barcode newBarcode = (Barcode) CommonFunctions.getClassFromCursor(c, Barcode.class, classMethodsMap);

					allBarcodes.add(newBarcode);
				}

				retDocuments.get(i).set_barcode(allBarcodes);



				//SETTINGS
				//find DT2_Idd of the user's settings for the firm and ERP document
				int dt2_idd = -1;

				String selectQueryDocSett = " SELECT S.DT2_Idd, D.CValue FROM Settings S ";

				selectQueryDocSett += " LEFT JOIN DocSettings D ON S.DT2_Idd = D.DT2_Idd AND S.Firm = D.Firm AND D.Type = ? ";

				selectQueryDocSett += " WHERE S.UserIdx = ? AND (S.Sett_Type = ? OR S.Sett_Type = ?) ";
				selectQueryDocSett += " AND S.Firm = ? ";
				selectQueryDocSett += " AND S.ErpDocIdd = ?";



				closeCursor(c);
				// The parameter order follows the placeholders: DocSettings type, user, the two
				// setting types, firm, ERP document id.
				c = db.rawQuery(selectQueryDocSett, new String[]{String.valueOf(15001), String.valueOf(userIdx), String.valueOf(10101), String.valueOf(10100), String.valueOf(retDocuments.get(i).get_head().get_firm()), String.valueOf(retDocuments.get(i).get_erpDocIdd())});
				// When there are several rows, each row overwrites dt2_idd. The loop stops at the
				// first row whose CValue, with every "X" removed, prefixes the head. For example,
				// CValue "12XXX" becomes "12" and matches head "12345". If no row matches, the
				// last row's value is kept.
				if (c.getCount() > 1) { //several rows: take the first whose value (without "X") prefixes the head, else the last one
					// The count check leaves the cursor before the first row, so moveToNext starts
					// at row one.
					while (c.moveToNext())
					{
						String result = c.getString(0);
						if (result != null && !result.isEmpty())
							dt2_idd = Integer.parseInt(result);
						else
							dt2_idd = 0;

						String value = c.getString(1);
						if (value != null) {
							if (!value.isEmpty()) {
								String currentCustomHeadValue = value.replace("X", "");
								if (retDocuments.get(i).get_head().get_head().startsWith(currentCustomHeadValue))
									break;
							}
						}
					}
				}else if(c.moveToFirst()) //single row
				{
					String result = c.getString(0);
					if (result != null && !result.isEmpty())
						dt2_idd = Integer.parseInt(result);
					else
						dt2_idd = 0;
				}

				//BDATA
				String selectQueryBData = " SELECT BData.* FROM BData BData";
				selectQueryBData += " WHERE BData.Head = ? AND BData.Hea_Firm = ? AND BData.DocType = ?";

				closeCursor(c);
				c = db.rawQuery(selectQueryBData, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				List<BData> bdata = new ArrayList<>();

				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, BData.class);

					do
					{
						BData newBData = (BData) CommonFunctions.getClassFromCursor(c, BData.class, classMethodsMap);

						if (newBData != null)
						{
							// The blob is set explicitly, and a NULL column gives a null array.
							newBData.set_binaryData(c.isNull(c.getColumnIndex("BinaryData")) ? null : c.getBlob(c.getColumnIndex("BinaryData")));

							bdata.add(newBData);
						}

					}while (c.moveToNext());

				}
				retDocuments.get(i).set_bData(bdata);

				// Only document type 10035 gets the service general info.
				if (retDocuments.get(i).get_head().get_docType() == 10035)
				{
					retDocuments.get(i).set_headServiceInfo(getPicking().getServiceDocGeneralInfo(retDocuments.get(i).get_head()));
				}

				String headFiscalSiQuery = " SELECT HeadFiscalSi.* FROM HeadFiscalSi WHERE Head = ? AND Firm = ? AND DocType = ? ";
				closeCursor(c);
				c = db.rawQuery(headFiscalSiQuery, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				// Only the first HeadFiscalSi row is used. The same applies to Racun below.
				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, HeadFiscalSi.class);

					retDocuments.get(i).set_headFiscalSi((HeadFiscalSi) CommonFunctions.getClassFromCursor(c, HeadFiscalSi.class, classMethodsMap));
				}

				//HEAD OBJECTS
				String racunQuery = " SELECT * FROM Head_Object WHERE Head = ? AND Head_Firm = ? AND Head_DocType = ?";
				closeCursor(c);
				c = db.rawQuery(racunQuery, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));
				List<Head_Object> allHeadObjects = new LinkedList<>();

				if (c.moveToFirst()) {
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c,Head_Object.class);

					do
					{
						Head_Object newHeadObject = (Head_Object) CommonFunctions.getClassFromCursor(c,Head_Object.class,classMethodsMap);
						allHeadObjects.add(newHeadObject);

					}while (c.moveToNext());
				}
				retDocuments.get(i).set_headObject(allHeadObjects);


				//RACUN
				String racunQuery2 = " SELECT Racun.* FROM Racun WHERE Head = ? AND Firm = ? AND DocType = ? ";
				closeCursor(c);
				c = db.rawQuery(racunQuery2, clause_params_headleheads.values().toArray(new String[clause_params_headleheads.values().size()]));

				if (c.moveToFirst())
				{
					HashMap<String, Method> classMethodsMap = CommonFunctions.getTableToClassMapping(c, Racun.class);

					retDocuments.get(i).set_racun((Racun) CommonFunctions.getClassFromCursor(c, Racun.class, classMethodsMap));
				}

				retDocuments.get(i).setStockProductPairs(allStockProductPairs);
				//SET LAST USED DOCUMENT NUMBER
				DocInfo currDocInfo = new DocInfo();
				currDocInfo.set_erpDocIdd(retDocuments.get(i).get_erpDocIdd());
				currDocInfo.set_docType(retDocuments.get(i).get_head().get_docType());
				currDocInfo.set_terminalIdx(terminalIdx);
				currDocInfo.set_userIdx(userIdx);
				currDocInfo.set_firm(retDocuments.get(i).get_head().get_firm());
				currDocInfo.set_dt2Idd(dt2_idd);


				if (retDocuments.get(i).get_headFiscalSi() == null)
				{
					// When no fiscal row exists and doc setting 15141 is 1, an empty HeadFiscalSi
					// is attached. Setting 15124 does the same for Racun below.
					if (getDocSetting(15141, currDocInfo).getIValue() == 1)
						retDocuments.get(i).set_headFiscalSi(new HeadFiscalSi());
				}

				if (retDocuments.get(i).get_racun() == null)
				{
					if (getDocSetting(15124, currDocInfo).getIValue() == 1)
						retDocuments.get(i).set_racun(new Racun());
				}

				retDocuments.get(i).set_settings(new Settings());

				// The settings carry the settings row id, the last used document number and
				// DT2_Idd. The ERP settings carry the last used ERP document number for this firm
				// and ERP document.
				retDocuments.get(i).get_settings().set_settIdd(getSettIddForDocNumber(currDocInfo));
				retDocuments.get(i).get_settings().set_iValue(getLastUsedDocumentNumber(currDocInfo));
				retDocuments.get(i).get_settings().set_dT2_Idd(dt2_idd);
				retDocuments.get(i).set_settingsERPDoc(new SettingsERPDoc());
				retDocuments.get(i).get_settingsERPDoc().set_firm(retDocuments.get(i).get_head().get_firm());
				retDocuments.get(i).get_settingsERPDoc().set_erpDocIdd(retDocuments.get(i).get_erpDocIdd());
				retDocuments.get(i).get_settingsERPDoc().set_lastUsedDocumentNumber(getLastUsedERPDocumentNumber(currDocInfo));
			}
		}catch (Exception ex)
		{
			CommonFunctions.crashlyticsLog(ex, "getAllUnsentDocuments");
			return null;
		}finally
		{
			closeCursor(c);
		}

		return retDocuments;
	}

}
