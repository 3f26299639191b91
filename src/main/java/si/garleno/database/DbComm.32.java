package si.garleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.Racun;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {

    Context context;

    /**
     * Lists all unsent documents created in app, each with its JSON representation attached.
     */

    public LinkedList<Document> getAllJsonUnsentDocuments(List<Integer> docTypesList, int terminalIdx, int userIdx) {
        // Each returned Document has its head set and its JSON attached through set_jsonDocument.
        // HeadFiscalSi and Racun are set only when the empty placeholders are added at 533 and
        // 538.
        LinkedList<Document> retDocuments = new LinkedList<Document>();

        // Get DB instance
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query = "";
        LinkedHashMap<String, String> sqlArgLinkedHashMap = new LinkedHashMap<String, String>();

        try {
            // The context is passed to DatabaseHelper.getInstance to obtain the database, so the
            // context field must be assigned before this method runs.
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }
            for (Integer docType : docTypesList) {
                // Null entries in docTypesList are skipped, and an empty list yields no documents.
                if (docType != null) {
                    query = " SELECT Head.*" +
                            " FROM Head Head" +
                            " LEFT JOIN Types Types ON Head.DocType = Types.Type" +
                            " WHERE (Head.Status IS NULL OR Head.Status = ? OR Head.Status = ?) " +
                            " AND  Head.DocType = ? " +
                            " ORDER BY Type, DTCreation ASC";

                    // Rows with a null status, status 1 or status 2 are treated as unsent. The
                    // rows are ordered by Types.Type from the left join and then by creation time.
                    // Documents of the first type in docTypesList come first.
                    cursor = db.rawQuery(query, new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(docType)});

                    Document document;

                    if (cursor.moveToFirst()) {

                        // The column-to-setter mapping is built once per cursor and reused for
                        // every row of it.
                        HashMap<String, Method> dbColMethodPairs = CommonFunctions.getTableToClassMapping(cursor, Head.class);

                        do {
                            document = new Document();
                            Head head = (Head) CommonFunctions.getClassFromCursor(cursor, Head.class, dbColMethodPairs);
                            // Heads of type 10031 with status 1 are dropped before being added, so
                            // they never reach the JSON loop below.
                            if (head == null || (head.get_docType() == 10031 && head.get_status().intValue() == 1)) {
                                // Skip nonexistent heads.
                                // Skip heads of document type 10031 with status 1, they must not be sent.
                                continue;
                            }
                            // Customer and CostUnit here hold only the key fields copied from the
                            // head. They are used as lookup keys for the full rows queried later.
                            Customer customer = new Customer();
                            customer.set_code(head.get_code());
                            customer.set_firm(head.get_firm());
                            customer.set_type(head.get_type());
                            head.set_customer(customer);
                            // Find costUnit for Head
                            if (head.get_costUnit() != null) {
                                CostUnit costUnit = new CostUnit();
                                costUnit.set_code(head.get_costUnit());
                                costUnit.set_firm(head.get_firm());
                                head.set_costUnitObject(costUnit);
                            }
                            document.set_head(head);
                            retDocuments.add(document);
                        } while (cursor.moveToNext());
                    }
                }
            }


            LinkedHashMap<String, String> sortedByDateDocuments = new LinkedHashMap<String, String>();
            JSONArray costUnitArray = new JSONArray();


            // GET COSTUNITS
            query = " SELECT CostUnit.*" +
                    " FROM CostUnit" +
                    " WHERE CostUnit.IsNew = ? ";
            sqlArgLinkedHashMap = new LinkedHashMap<String, String>();
            sqlArgLinkedHashMap.put("IsNew", String.valueOf(1));

            // The cursor from the last document-type query is still open at this point and is
            // closed before reuse.
            closeCursor(cursor);
            cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

            while (cursor.moveToNext()) {
                JSONObject json = CommonFunctions.getJSONFromCursor(cursor);
                costUnitArray.put(json);
            }

            for (int i = 0; i < retDocuments.size(); i++) {

                JSONObject document = new JSONObject();
                JSONObject settings = new JSONObject();
                JSONObject settingsERPDoc = new JSONObject();
                JSONObject headLinkErpHeads = new JSONObject();
                JSONArray headLinkErpHeadsList = new JSONArray();
                JSONObject erpHeads = new JSONObject();
                JSONArray erpHeadsList = new JSONArray();
                JSONArray delNoteList = new JSONArray();
                JSONArray documentPhotoList = new JSONArray();
                JSONArray positionList = new JSONArray();
                JSONArray documentsStockLinkList = new JSONArray();
                JSONArray stockList = new JSONArray();
                JSONArray barcodeList = new JSONArray();
                JSONArray bDataList = new JSONArray();
                JSONObject headFiscalSi = null;
                JSONArray headObjects = new JSONArray();
                JSONObject racun = null;

                // GET CUSTOMER for Document
                JSONObject customer = new JSONObject();

                // The customer is always set at 78, so this lookup always runs. Only a customer
                // with status 4 is sent. Without one, "customer" is an empty object.
                if (retDocuments.get(i).get_head().get_customer() != null) {
                    query = " SELECT Customer.*" +
                            " FROM Customer" +
                            " WHERE Customer.Code = ?" +
                            " AND Customer.Firm = ?" +
                            " AND Customer.Type = ?" +
                            " AND Customer.Status = ? ";
                    sqlArgLinkedHashMap = new LinkedHashMap<String, String>();
                    sqlArgLinkedHashMap.put("Code", retDocuments.get(i).get_head().get_customer().get_code());
                    sqlArgLinkedHashMap.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_customer().get_firm()));
                    sqlArgLinkedHashMap.put("Type", String.valueOf(retDocuments.get(i).get_head().get_customer().get_type()));
                    sqlArgLinkedHashMap.put("Status", String.valueOf(4));

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                    if (cursor.moveToFirst()) {
                        customer = CommonFunctions.getJSONFromCursor(cursor);
                    }
                }

                document.put("customer", customer);


                // The IsNew cost units are attached only to the first document, and the array is
                // then emptied. If there are none, the first document takes the else branch like
                // the others. When they are present, the first document's own head cost unit is
                // not looked up.
                if (costUnitArray != null && costUnitArray.length() > 0 && i == 0) {
                    document.put("costUnits", costUnitArray);
                    costUnitArray = new JSONArray();
                } else if (retDocuments.get(i).get_head().get_costUnitObject() != null) {

                    // GET costUnit of Head
                    JSONArray costUnitList = new JSONArray();
                    query = " SELECT CostUnit.*" +
                            " FROM CostUnit" +
                            " WHERE CostUnit.Code = ?" +
                            " AND CostUnit.Firm = ? ";
                    sqlArgLinkedHashMap = new LinkedHashMap<String, String>();
                    sqlArgLinkedHashMap.put("Code", retDocuments.get(i).get_head().get_costUnitObject().get_code());
                    sqlArgLinkedHashMap.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_costUnitObject().get_firm()));

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                    // Only the first matching cost unit row is used, wrapped in a one-element
                    // array to match the shape of "costUnits" at 161.
                    if (cursor.moveToFirst()) {
                        JSONObject json = CommonFunctions.getJSONFromCursor(cursor);
                        costUnitList.put(json);
                    }

                    document.put("costUnits", costUnitList);
                }

                // ADD Document
                // Get ERPHead
                String erpDocIdd = null;
                sqlArgLinkedHashMap = new LinkedHashMap<String, String>();
                // The insertion order Head, Firm, DocType must match the order of the three
                // placeholders, because values() is bound by position. The same map is reused for
                // every per-document query below, including BData (Hea_Firm) and Head_Object
                // (Head_Firm, Head_DocType), whose column names differ but whose positions are the
                // same.
                sqlArgLinkedHashMap.put("Head", retDocuments.get(i).get_head().get_head());
                sqlArgLinkedHashMap.put("Firm", String.valueOf(retDocuments.get(i).get_head().get_firm()));
                sqlArgLinkedHashMap.put("DocType", String.valueOf(retDocuments.get(i).get_head().get_docType()));

                query = " SELECT ErpHeads.*, HL.LinkIdd" +
                        " FROM ERPHeads ERPHeads" +
                        " JOIN HeadLinkErpHeads HL ON ERPHeads.EHidd = HL.EHidd" +
                        " WHERE HL.Head = ?" +
                        " AND HL.Firm = ?" +
                        " AND HL.DocType = ? ";

                // erpHeads, erpHeadsList
                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                while (cursor.moveToNext()) {

                    JSONObject tempErpHeads = CommonFunctions.getJSONFromCursor(cursor);
                    erpHeadsList.put(tempErpHeads);

                    // Every linked ERP head goes into erpHeadsList, but only a row with LinkIdd 1
                    // becomes erpHeads and supplies erpDocIdd. If several rows have LinkIdd 1, the
                    // last one wins. If none does, erpHeads stays an empty object and erpDocIdd
                    // stays null.
                    if (tempErpHeads.getInt("LinkIdd") == 1) {
                        erpHeads = tempErpHeads;
                        erpDocIdd = tempErpHeads.getString("ErpDocIdd");

                    }
                }

                document.put("erpHeads", erpHeads);

                // headLinkErpHeads, headLinkErpHeadsList
                // Get head link
                query = " SELECT HLEH.*" +
                        " FROM HeadLinkErpHeads HLEH" +
                        " WHERE HLEH.Head = ?" +
                        " AND HLEH.Firm = ?" +
                        " AND HLEH.DocType = ? ";
                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                while (cursor.moveToNext()) {
                    // headLinkErpHeads is overwritten on each row, so the document carries only
                    // the last link row. It is an empty object when there are no links.
                    headLinkErpHeads = CommonFunctions.getJSONFromCursor(cursor);
                    headLinkErpHeadsList.put(headLinkErpHeads);
                }

                document.put("headLinkErpHeads", headLinkErpHeads);

                // DelNote
                // delNoteList, documentPhotoList
                query = " SELECT DelNote.*" +
                        " FROM DelNote DelNote" +
                        " WHERE DelNote.Head = ?" +
                        " AND DelNote.Firm = ?" +
                        " AND DelNote.DocType = ? ";

                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                List<Object> delNoteListObject = new LinkedList<>();

                while (cursor.moveToNext()) {
                    delNoteList.put(CommonFunctions.getJSONFromCursor(cursor));
                }
                document.put("delNote", delNoteList);

                // DocumentPhoto
                query = " SELECT DocumentPhoto.*" +
                        " FROM DocumentPhoto DocumentPhoto" +
                        " WHERE DocumentPhoto.Head = ?" +
                        " AND DocumentPhoto.Firm = ?" +
                        " AND DocumentPhoto.DocType = ? ";

                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                List<Object> documentPhotoObject = new LinkedList<>();

                while (cursor.moveToNext()) {
                    documentPhotoList.put(CommonFunctions.getJSONFromCursor(cursor));
                }
                document.put("documentPhoto", documentPhotoList);


                // Get Position and Documents_Stock_link list
                if (retDocuments.get(i).get_head().get_docType() != 10025) {

                    query = " SELECT Position.*" +
                            " FROM Position Position" +
                            " WHERE Position.Head = ?" +
                            " AND Position.Firm = ?" +
                            " AND Position.DocType = ? ";

                    // POSITION, positionList
                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject tempPosition = null;
                            tempPosition = CommonFunctions.getJSONFromCursor(cursor);
                            positionList.put(tempPosition);
                        } while (cursor.moveToNext());
                    }


                    document.put("positions", positionList);

                    // *  DSL =  Documents_Stock_link
                    // DSL, documentsStockLinkList
                    query = " SELECT DSL.*" +
                            " FROM Documents_Stock_link DSL" +
                            " WHERE  " +
                            " DSL.Head = ?" +
                            " AND DSL.Firm = ?" +
                            " AND DSL.DocType = ? ";

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            documentsStockLinkList.put(CommonFunctions.getJSONFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                    document.put("documentsStockLink", documentsStockLinkList);

                    // Stock
                    query = " SELECT S.*" +
                            " FROM Documents_Stock_link SL" +
                            " JOIN Stock S ON S.SIdd = SL.SIdd" +
                            " WHERE SL.Head = ? AND SL.Firm = ? AND SL.DocType = ?";

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            stockList.put(CommonFunctions.getJSONFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                    document.put("stock", stockList);
                } else {

                    // Only changed positions and the stock links belonging to them are sent
                    sqlArgLinkedHashMap.put("Changed", String.valueOf(1));
                    query = " SELECT Position.*" +
                            " FROM Position Position" +
                            " WHERE Position.Head = ?" +
                            " AND Position.Firm = ?" +
                            " AND Position.DocType = ? " +
                            " AND Position.Changed = ? ";

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            positionList.put(CommonFunctions.getJSONFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                    document.put("positions", positionList);

                    // The join on the full position key (Head, Firm, DocType, Position, DelNote)
                    // limits the stock links to those of changed positions.
                    query = " SELECT DSL.*" +
                            " FROM Documents_Stock_link DSL" +
                            " JOIN Position Position ON DSL.Head = Position.Head AND DSL.Firm = Position.Firm AND DSL.DocType = Position.DocType " +
                            "   AND DSL.Position = Position.Position AND DSL.DelNote = Position.DelNote" +
                            " WHERE  DSL.Head = ? AND DSL.Firm = ? AND DSL.DocType = ? " +
                            " AND Position.Changed = ? ";

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            documentsStockLinkList.put(CommonFunctions.getJSONFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                    document.put("documentsStockLink", documentsStockLinkList);

                    // This applies the same Position join as the stock-link query, so only stock
                    // of changed positions is sent.
                    query = " SELECT S.*" +
                            " FROM Documents_Stock_link SL" +
                            " JOIN Position Position ON SL.Head = Position.Head AND SL.Firm = Position.Firm AND SL.DocType = Position.DocType " +
                            "   AND SL.Position = Position.Position AND SL.DelNote = Position.DelNote" +
                            " JOIN Stock S ON S.SIdd = SL.SIdd" +
                            " WHERE SL.Head = ? AND SL.Firm = ? AND SL.DocType = ? " +
                            " AND Position.Changed = ? ";

                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    if (cursor.moveToFirst()) {
                        do {
                            stockList.put(CommonFunctions.getJSONFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                    document.put("stock", stockList);
                    // Changed must be removed here because the barcode, BData, HeadFiscalSi,
                    // Head_Object and Racun queries that follow have only three placeholders.
                    sqlArgLinkedHashMap.remove("Changed");
                }


                // Barcode, barcodeList
                query = " SELECT Barcode.*" +
                        " FROM Documents_Stock_link DSL" +
                        " JOIN Stock S ON DSL.SIdd = S.SIdd" +
                        " JOIN Barcode Barcode ON S.SIdd = Barcode.SIdd" +
                        " WHERE DSL.Head = ? AND DSL.Firm = ? AND DSL.DocType = ? " +
                        " AND Barcode.SIdd IS NOT NULL ";

                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));


                while (cursor.moveToNext()) {
                    barcodeList.put(CommonFunctions.getJSONFromCursor(cursor));
                }
                document.put("barcode", barcodeList);

                // Settings
                int dt2_idd = -1;
                query = " SELECT S.DT2_Idd, D.CValue" +
                        " FROM Settings S" +
                        " LEFT JOIN DocSettings D ON S.DT2_Idd = D.DT2_Idd AND S.Firm = D.Firm AND D.Type = ? " +
                        " WHERE S.UserIdx = ?" +
                        " AND (S.Sett_Type = ? OR S.Sett_Type = ?)" +
                        " AND S.Firm = ?" +
                        " AND S.ErpDocIdd = ?";

                closeCursor(cursor);
                // This query binds its own argument array rather than the shared map. The order is
                // the DocSettings type, the user, the two setting types, the firm and the ERP
                // document id.
                cursor = db.rawQuery(query, new String[]{String.valueOf(15001),
                        String.valueOf(userIdx), String.valueOf(10101),
                        String.valueOf(10100), String.valueOf(retDocuments.get(i).get_head().get_firm()), String.valueOf(erpDocIdd)});

                // When several settings rows exist, the loop leaves dt2_idd at the first row whose
                // CValue, with every "X" removed, is a prefix of the document number. If none
                // matches, it is the last row. For example, CValue "PRXXX" becomes "PR" and
                // matches head "PR0042". A null or empty DT2_Idd gives 0. No rows at all leaves
                // -1.
                if (cursor.getCount() > 1) {
                    // several settings: stop at the one whose prefix matches the document number
                    while (cursor.moveToNext()) {

                        String temp = cursor.getString(0);
                        if (temp != null && !temp.isEmpty()) {
                            dt2_idd = Integer.parseInt(temp);
                        } else {
                            dt2_idd = 0;
                        }
                        String cValue = cursor.getString(1);

                        if (cValue != null && !cValue.isEmpty()) {
                            if (retDocuments.get(i).get_head().get_head().startsWith(cValue.replace("X", ""))) {
                                break;
                            }
                        }
                    }
                } else if (cursor.moveToFirst()) {

                    String temp = cursor.getString(0);
                    if (temp != null && !temp.isEmpty()) {
                        dt2_idd = Integer.parseInt(temp);
                    } else {
                        dt2_idd = 0;
                    }
                }

                // This catch is local, so a failure reading BData does not end the outer try and
                // drop the whole batch. The other documents are still built.
                try {
                    query = " SELECT BData.*" +
                            " FROM BData BData" +
                            " WHERE BData.Head = ? AND BData.Hea_Firm = ? AND BData.DocType = ?";
                    closeCursor(cursor);
                    cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));
                    List<Object> bList = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject bDataJsonObject = CommonFunctions.getJSONFromCursor(cursor);
                            bDataList.put(bDataJsonObject);
                        } while (cursor.moveToNext());
                    }
                    document.put("bData", bDataList);
                } catch (Exception e) {
                    // BData could not be read: send an empty list and log a warning
                    document.put("bData", new JSONArray());
                    CommonFunctions.crashlyticsLogWarning("prevelik dokument", e.getMessage());
                }


                query = " SELECT HeadFiscalSi.*" +
                        " FROM HeadFiscalSi" +
                        " WHERE Head = ?" +
                        " AND Firm = ?" +
                        " AND DocType = ? ";

                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                // Only the first HeadFiscalSi row is used, and the key is omitted when there is
                // none.
                if (cursor.moveToFirst()) {
                    headFiscalSi = CommonFunctions.getJSONFromCursor(cursor);
                }

                if (headFiscalSi != null) {
                    document.put("headFiscalSi", headFiscalSi);
                }

                //head_object, headObjects
                query = " SELECT *" +
                        " FROM Head_Object" +
                        " WHERE Head = ? AND Head_Firm = ? AND Head_DocType = ?";


                closeCursor(cursor);
                cursor = db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                if (cursor.moveToFirst()) {
                    do {
                        JSONObject headObject = CommonFunctions.getJSONFromCursor(cursor);
                        headObjects.put(headObject);
                    } while (cursor.moveToNext());
                }

                document.put("headObject", headObjects);

                //racun
                query = " SELECT Racun.*" +
                        " FROM Racun" +
                        " WHERE Head = ?" +
                        " AND Firm = ?" +
                        " AND DocType = ? ";

                closeCursor(cursor);
                cursor = (Cursor) db.rawQuery(query, (String[]) sqlArgLinkedHashMap.values().toArray(new String[sqlArgLinkedHashMap.values().size()]));

                // Only the first Racun row is used, and the key is omitted when there is none.
                if (cursor.moveToFirst()) {
                    racun = CommonFunctions.getJSONFromCursor(cursor);
                }

                if (racun != null) {
                    document.put("racun", racun);
                }

                // Add empty headFiscalSi and racun when they are missing but the document settings require them
                DocInfo docInfo = new DocInfo();
                docInfo.set_erpDocIdd(erpDocIdd);
                docInfo.set_docType(retDocuments.get(i).get_head().get_docType());
                docInfo.set_terminalIdx(terminalIdx);
                docInfo.set_userIdx(userIdx);
                docInfo.set_firm(retDocuments.get(i).get_head().get_firm());
                docInfo.set_dt2Idd(dt2_idd);

                // isNull is true when the key was never put, which happens when no HeadFiscalSi
                // row was found at 482. The empty object and the empty domain object are added
                // only when the setting's IValue is 1.
                if (document.isNull("headFiscalSi") && getDocSetting(15141, docInfo).getIValue().intValue() == 1) {
                    document.put("headFiscalSi", new JSONObject());
                    retDocuments.get(i).set_headFiscalSi(new HeadFiscalSi());
                }

                // As for headFiscalSi, the empty Racun is added only when no row was found at 518
                // and the setting's IValue is 1.
                if (document.isNull("racun") && getDocSetting(15124, docInfo).getIValue().intValue() == 1) {
                    document.put("racun", new JSONObject());
                    retDocuments.get(i).set_racun(new Racun());
                }


                int SettIdd = getSettIddForDocNumber(docInfo);
                int lastUsedDocumentNumber = getLastUsedDocumentNumber(docInfo);

                // SettIdd and IValue identify the local document-number setting and its last used
                // number.
                settings.put("SettIdd", SettIdd);
                settings.put("IValue", lastUsedDocumentNumber);

                // The last used ERP document number is sent only when the current year is unknown or not behind the system year
                int lastUsedERPDocumentNumber = getLastUsedERPDocumentNumber(docInfo);

                Pair<Integer, Integer> currentYear = getCurrentYear();
                Integer erpYear = null;
                int androidSystemYear = Calendar.getInstance().get(Calendar.YEAR);

                if (currentYear != null) {
                    erpYear = currentYear.second;
                }

                // settingsERPDoc stays an empty object when the ERP year is known and earlier than
                // the device year. For example, an ERP year one behind the system year sends no
                // ERP document number.
                if (erpYear == null || erpYear >= androidSystemYear) {
                    settingsERPDoc.put("Firm", retDocuments.get(i).get_head().get_firm());
                    settingsERPDoc.put("ErpDocIdd", erpDocIdd);
                    settingsERPDoc.put("LastUsedDocumentNumber", lastUsedERPDocumentNumber);
                }

                // The head is serialized last, after the customer and cost unit objects were set
                // on it.
                document.put("head", CommonFunctions.getJSONFromClass(retDocuments.get(i).get_head()));
                document.put("settings", settings);
                document.put("settingsERPDoc", settingsERPDoc);
                retDocuments.get(i).set_jsonDocument(document);
            }

        } catch (Exception exc) {
            CommonFunctions.crashlyticsLog(exc, "getAllJsonUnsentDocuments");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return retDocuments;
    }

}
