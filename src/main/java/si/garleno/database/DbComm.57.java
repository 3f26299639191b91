package si.garleno.database;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import si.garleno.domain.CustomProductInfo;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.Product;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Data access to the app's SQLite database through the DatabaseHelper instance for context.
 * Methods do not throw: failures are logged with CommonFunctions.crashlyticsLog and turned into
 * false or null.
 */
public class DbComm {
    Context context;

    /**
     * Unlike storePrintedDocument, this method deletes nothing first, so every call adds a new
     * BDATA row. The Data_Type is 27001 only for an INVSKL document in inventory phase 1,
     * otherwise 27000.
     */
    public boolean storePrintedInventoryDocument(Head head, DocInfo docInfo, String printedDocument,  int inventoryPhase) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) throw new Exception("Error in inserting PRINTED DOCUMENT - db object is null");

            ContentValues record = new ContentValues();

            // The text is stored as UTF-8 bytes in Base64 with NO_WRAP, so the column holds one
            // line with no breaks. For example "Ž" is the bytes C5 BD and is stored as "xb0=".
            String binaryData = null;
            try {

                // vstimo, da bo delalo z UTF-8
                binaryData = Base64.encodeToString(printedDocument.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                CommonFunctions.crashlyticsLog(ex, "storePrintedInventoryDocument");
            }
            // An empty document encodes to an empty string and returns false without writing. A
            // null document throws inside the outer try and also ends in false.
            if (binaryData == null || binaryData.length() <= 0)
                return false;

            record.put("BinaryData", binaryData);
            record.put("Hea_Firm", docInfo.get_firm());
            record.put("DocType", docInfo.get_docType());
            record.put("Head", head.get_head());
            Integer nextBDataIdx = getNextBDataIdx();
            record.put("BDataIdx", nextBDataIdx);

            // get_erpDocIdd() is dereferenced here, so a null value ends in the outer catch and
            // the method returns false before anything is inserted.
            if (docInfo.get_erpDocIdd().equals("INVSKL")) {        // Popisi na tablicu BDATA zapisemo: 27000 , v prvem delu 27001
                if (inventoryPhase == 1) {  // Samo pri prvem delu popisa na tablici BDATA zapisemo: 27001 , sicer pa seveda 27000
                    record.put("Data_Type", String.valueOf(27001));
                } else {
                    record.put("Data_Type", String.valueOf(27000));
                }
            } else {
                record.put("Data_Type", String.valueOf(27000));
            }


            LinkedHashMap<String,String> whereParameters = new LinkedHashMap<String, String>();
            whereParameters.put("Head", String.valueOf(head.get_head()));
            whereParameters.put("Hea_Firm", String.valueOf(head.get_firm()));
            whereParameters.put("DocType", String.valueOf(head.get_docType()));

            if (docInfo.get_erpDocIdd().equals("INVSKL")) {        // Popisi na tablicu BDATA zapisemo: 27000 , v prvem delu 27001
                if (inventoryPhase == 1) {  // Samo pri prvem delu popisa na tablici BDATA zapisemo: 27001 , sicer pa seveda 27000
                    whereParameters.put("Data_Type", String.valueOf(27001));
                } else {
                    whereParameters.put("Data_Type", String.valueOf(27000));
                }
            } else {
                whereParameters.put("Data_Type", String.valueOf(27000));
            }

            String[] whereParams = whereParameters.values().toArray(new String[whereParameters.values().size()]);

            long id = 1;

            // zapisemo zapis v bazo
            id = db.insert("BDATA", null, record);
            // SQLiteDatabase.insert reports failure as -1 rather than throwing. Turning it into an
            // exception routes it through the common log-and-return-false path.
            if(id == -1) throw new Exception(MessageFormat.format("Error inserting PRINTED DOCUMENT. Result of insert id = '{0}'", id));

            Log.i("Dodan dokument v BData.", "Dodan dokument v BData.");

            return true;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "storePrintedInventoryDocument");
            return false;
        }

    }

    public boolean storePrintedDocument(Head head, DocInfo docInfo, String printedDocument, Context applicationContext) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (db == null) throw new Exception("Error in inserting PRINTED DOCUMENT - db object is null");

            ContentValues record = new ContentValues();

            String binaryData = null;
            try {

                // vstimo, da bo delalo z UTF-8
                binaryData = Base64.encodeToString(printedDocument.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                CommonFunctions.crashlyticsLog(ex, "storePrintedDocument");
            }
            if (binaryData == null || binaryData.length() <= 0)
                return false;

            record.put("BinaryData", binaryData);
            // Firm and doc type for the new row come from docInfo, while the delete key uses those
            // of head. The replace only hits the earlier row when both objects name the same firm
            // and doc type.
            record.put("Hea_Firm", docInfo.get_firm());
            record.put("DocType", docInfo.get_docType());
            record.put("Head", head.get_head());
            Integer nextBDataIdx = getNextBDataIdx();
            record.put("BDataIdx", nextBDataIdx);
            record.put("Data_Type", Integer.valueOf(27000));

            // Poskusimo najprej izbrisati stare zapise za ta dokument po firmi, docType, head in data_type
            LinkedHashMap<String,String> whereParameters = new LinkedHashMap<String, String>();
            whereParameters.put("Head", String.valueOf(head.get_head()));
            whereParameters.put("Hea_Firm", String.valueOf(head.get_firm()));
            whereParameters.put("DocType", String.valueOf(head.get_docType()));
            whereParameters.put("Data_Type", String.valueOf(27000));
            // The values go out in insertion order and must match the placeholders of the delete
            // clause: Head, Hea_Firm, DocType, Data_Type.
            String[] whereParams = whereParameters.values().toArray(new String[whereParameters.values().size()]);
            // Deleting before the insert makes a reprint replace the stored copy instead of adding
            // another row. The two steps are not in one transaction, so a failed insert leaves no
            // row for this key and the method returns false.
            int rowsDeleted = db.delete("BDATA", "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?", whereParams);
            Log.i("Natisnjen dokument", "Izbrisanih dokumentov poslanih v tiskanje iz BData: " + rowsDeleted);

            long id = 1;

            // zapisemo zapis v bazo
            id = db.insert("BDATA", null, record);
            if(id == -1) throw new Exception(MessageFormat.format("Error inserting PRINTED DOCUMENT. Result of insert id = '{0}'", id));

            Log.i("Natisnjen dokument", "Dodan dokument (poslan v tiskanje) v BData.");

            return true;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "storePrintedDocument");
            return false;
        }

    }


    /**
     * METODA SHRANI (zapiše v bazo) podatke razreda PrintParams
     * kot JSON objekt (Base64) v tabelo BDATA.
     */
    public boolean storePrintParams(PrintParams printParams) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            // A null printParams or a null head also reaches this throw, so the caller gets false
            // and nothing is deleted or written.
            if (db == null || printParams == null || printParams.get_head() == null) throw new Exception("Error in inserting PRINT PARAMS - db object is null");

            ContentValues record = new ContentValues();

            Gson gsonPrintParams = new Gson();
            // The whole PrintParams object, head included, is stored as Base64 JSON. Data_Type
            // 26004 keeps it apart from printed documents (27000, 27001) in the same BDATA table.
            String printParamsJson = gsonPrintParams.toJson(printParams);

            String binaryData = null;
            try {

                // vstimo, da bo delalo z UTF-8
                binaryData = Base64.encodeToString(printParamsJson.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                CommonFunctions.crashlyticsLog(ex, "storePrintParams");
            }
            if (binaryData == null || binaryData.length() <= 0)
                return false;

            record.put("BinaryData", binaryData);
            record.put("Hea_Firm", printParams.get_head().get_firm());
            record.put("DocType", printParams.get_head().get_docType());
            record.put("Head", printParams.get_head().get_head());
            Integer nextBDataIdx = getNextBDataIdx();
            record.put("BDataIdx", nextBDataIdx);
            record.put("Data_Type", Integer.valueOf(26004));

            // Poskusimo najprej izbrisati stare zapise za ta dokument po firmi, docType, head in data_type
            LinkedHashMap<String,String> whereParameters = new LinkedHashMap<String, String>();
            whereParameters.put("Head", String.valueOf(printParams.get_head().get_head()));
            whereParameters.put("Hea_Firm", String.valueOf(printParams.get_head().get_firm()));
            whereParameters.put("DocType", String.valueOf(printParams.get_head().get_docType()));
            whereParameters.put("Data_Type", String.valueOf(26004));
            String[] whereParams = whereParameters.values().toArray(new String[whereParameters.values().size()]);
            // Same replace rule as for printed documents: the earlier parameters for this head are
            // removed before the new row goes in, outside any transaction.
            int rowsDeleted = db.delete("BDATA", "Head= ? AND Hea_Firm = ? AND DocType = ? AND Data_Type = ?", whereParams);
            Log.i("Save PRINT PARAMS", "Deleted PRINT PARAMS: " + rowsDeleted);

            long id = 1;

            // zapisemo PRINT PARAMS zapis v bazo
            id = db.insert("BDATA", null, record);
            if(id == -1) throw new Exception(MessageFormat.format("Error inserting PRINT PARAMS. Result of insert id = '{0}'", id));

            Log.i("Save PRINT PARAMS", "Dodan PRINT PARAMS v BData.");

            return true;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "storePrintParams");
            return false;
        }
    }

    /**
     * Each call returns a new helper sharing this context and this DbComm.
     */
    public DbCommCostUnit getCostUnit() {
        return new DbCommCostUnit(context, this);
    }

    public DbCommPackageDelivery getPackageDelivery() {
        return new DbCommPackageDelivery(context, this);
    }



    public boolean showCustomProductInfoNjiva() {
        try {
            // open database
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            // True only when _NJIVA_JMD_SetItem has at least one row. An empty table, a missing
            // database or any query error, such as a missing table, gives false.
            if (db == null) return false;

            // execute the query
            String query = " SELECT Count(*) FROM _NJIVA_JMD_SetItem ";
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int iCount = Integer.parseInt(cursor.getString(0));
                return iCount > 0;
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "showCustomProductInfoNjiva");
        }

        return false;
    }



    // Pridobi celotno informacijo o artiklu iz tabele _NJIVA_JMD_SetItem
    public ArrayList<String> getCustomProductInfoNjiva(Product product) {
        // Always yields 14 lines in a fixed order, code and name first, then the twelve column
        // values, so callers can rely on positions. A missing row gives the same labels with empty
        // values, and a NULL column gives an empty value. Only the first matching row is read.
        // Returns null on any error.
        try {
            // open database
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (db == null) return null;

            // execute the query
            String query = " SELECT * FROM _NJIVA_JMD_SetItem WHERE Code = ? AND Firm = ? AND Type = ?";
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("Code", product.get_code());
            params.put("Firm", String.valueOf(product.get_firm()));
            params.put("Type", String.valueOf(product.get_type()));
            // Argument order must follow the placeholders: Code, Firm, Type.
            String[] paramsStringArray = params.values().toArray(new String[params.values().size()]);
            Cursor cursor = db.rawQuery(query, paramsStringArray);
            ArrayList<String> zajnia;
            if (cursor.moveToFirst()) {
                zajnia = new ArrayList<String>();

                zajnia.add(String.format("Šifra: %s", product.get_code()));
                zajnia.add(String.format("Naziv: %s", product.get_name_full()));

                zajnia.add(String.format("Cena: %s", cursor.isNull(cursor.getColumnIndex("Cena")) ? "" : cursor.getString(cursor.getColumnIndex("Cena"))));
                zajnia.add(String.format("Zaloga: %s", cursor.isNull(cursor.getColumnIndex("zaloga")) ? "" : cursor.getString(cursor.getColumnIndex("zaloga"))));
                zajnia.add(String.format("narkup: %s", cursor.isNull(cursor.getColumnIndex("narkup")) ? "" : cursor.getString(cursor.getColumnIndex("narkup"))));
                zajnia.add(String.format("razpol: %s", cursor.isNull(cursor.getColumnIndex("razpol")) ? "" : cursor.getString(cursor.getColumnIndex("razpol"))));
                zajnia.add(String.format("rezerv: %s", cursor.isNull(cursor.getColumnIndex("rezerv")) ? "" : cursor.getString(cursor.getColumnIndex("rezerv"))));
                zajnia.add(String.format("zaizd: %s", cursor.isNull(cursor.getColumnIndex("zaizd")) ? "" : cursor.getString(cursor.getColumnIndex("zaizd"))));
                zajnia.add(String.format("nardob: %s", cursor.isNull(cursor.getColumnIndex("nardob")) ? "" : cursor.getString(cursor.getColumnIndex("nardob"))));
                zajnia.add(String.format("naklad: %s", cursor.isNull(cursor.getColumnIndex("naklad")) ? "" : cursor.getString(cursor.getColumnIndex("naklad"))));
                zajnia.add(String.format("razklad: %s", cursor.isNull(cursor.getColumnIndex("razklad")) ? "" : cursor.getString(cursor.getColumnIndex("razklad"))));
                zajnia.add(String.format("proizv: %s", cursor.isNull(cursor.getColumnIndex("proizv")) ? "" : cursor.getString(cursor.getColumnIndex("proizv"))));
                zajnia.add(String.format("PrviDN: %s", cursor.isNull(cursor.getColumnIndex("PrviDN")) ? "" : cursor.getString(cursor.getColumnIndex("PrviDN"))));
                zajnia.add(String.format("DatDN: %s", cursor.isNull(cursor.getColumnIndex("DatDN")) ? "" : cursor.getString(cursor.getColumnIndex("DatDN"))));
            }
            else {
                zajnia = new ArrayList<String>();

                zajnia.add(String.format("Šifra: %s", product.get_code()));
                zajnia.add(String.format("Naziv: %s", product.get_name_full()));

                zajnia.add("Cena: ");
                zajnia.add("Zaloga: ");
                zajnia.add("narkup: ");
                zajnia.add("razpol: ");
                zajnia.add("rezerv: ");
                zajnia.add("zaizd: ");
                zajnia.add("nardob: ");
                zajnia.add("naklad: ");
                zajnia.add("razklad: ");
                zajnia.add("proizv: ");
                zajnia.add("PrviDN: ");
                zajnia.add("DatDN: ");
            }

            cursor.close();

            return zajnia;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getCustomProductInfoNjiva");
            return null;
        }
    }



    /*
        METODA posodobi vrstico za artikel v tabeli _NJIVA_JMD_SetItem,
        ali pa jo doda, če je še ni.

        METODA RETURNS:
        - true, če je bila posodobljena natanko ena vrstica,
        - sicer (tudi po dodajanju nove vrstice ali ob napaki) false
     */
    public Boolean updateCustomProductInfo(CustomProductInfo customProductInfo) {

        boolean success = false;
        try {
            // open database
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (db == null) throw new Exception("Error in warehouseInventoryClearAmountOnPosition - db object is null");

            try {

                // DODAJANJE ali AZURIRANJE vrstice v tabeli _NJIVA_JMD_SetItem

                ContentValues contentValues = new ContentValues();

                contentValues.put("Cena", customProductInfo.get_cena());
                contentValues.put("zaloga", customProductInfo.get_zaloga());
                contentValues.put("narkup", customProductInfo.get_narkup());
                contentValues.put("razpol", customProductInfo.get_razpol());
                contentValues.put("rezerv", customProductInfo.get_rezerv());
                contentValues.put("zaizd", customProductInfo.get_zaizd());
                contentValues.put("nardob", customProductInfo.get_nardob());
                contentValues.put("naklad", customProductInfo.get_naklad());
                contentValues.put("razklad", customProductInfo.get_razklad());
                contentValues.put("proizv", customProductInfo.get_proizv());
                contentValues.put("PrviDN", customProductInfo.get_prviDn());
                contentValues.put("DatDN", customProductInfo.get_datDn());

                // Nastavitev vrednosti v WHERE clausuli
                String paramCode = customProductInfo.get_code();
                String paramFirm = String.valueOf(customProductInfo.get_firm());
                String paramType= String.valueOf(customProductInfo.get_type());

                // WHERE clause of the update
                String whereStatement = "Code = ? AND Firm = ? AND Type = ?";

                int rowsAffected = db.update("_NJIVA_JMD_SetItem", contentValues, whereStatement, new String[] {paramCode, paramFirm, paramType});

                // When more than one row matches, the update has already changed all of them, but
                // the method still returns false and no insert happens.
                if (rowsAffected == 1) {
                    success = true;
                } else if (rowsAffected == 0) {
                    // The key columns are added only for the insert, since the update matches on
                    // them and does not change them.
                    contentValues.put("Code", customProductInfo.get_code());
                    contentValues.put("Firm", customProductInfo.get_firm());
                    contentValues.put("Type", customProductInfo.get_type());
                    db.insert("_NJIVA_JMD_SetItem", null, contentValues);
                }

            } catch (Exception exTran) {
                // Any inner failure is rewrapped and handled by the outer catch, which logs it and
                // returns false.
                throw new Exception(exTran);
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "warehouseInventoryClear");
            return false;
        }

        return success;
    }


    /*
        METODA KI VRNE VSE POZICIJE VEC(!) ODPRTIH ADR DOKUMENTOV (preko ErpHeads)
    */
    public List<Position> getOpenAdrDocumentsPositions(DocInfo docInfo) {

        Cursor cursor = null;
        try {

            List<Position> positions = new ArrayList<Position>();
            List<Head> adrHeads = new ArrayList<Head>();

            // open database
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (db == null) return null;

            // string that we use to assemble the sql statement we execute on the database
            String sqlStatement = null;
            // Picks heads of this firm in status 6 whose linked ERP document type is listed in
            // Settings for a document type that has setting 15170 set to 1. Any head already named
            // in HeadLinkMobos of a head at status 2 or above is dropped.
            sqlStatement = " SELECT Head.Head, Head.DocType, Head.Firm FROM Head  LEFT JOIN HeadLinkErpHeads ON Head.Head = HeadLinkErpHeads.Head AND Head.Firm = HeadLinkErpHeads.Firm AND Head.DocType = HeadLinkErpHeads.DocType  LEFT JOIN ErpHeads ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd AND ErpHeads.Firm = HeadLinkErpHeads.Firm  WHERE ErpHeads.ErpDocIdd IN        (SELECT DISTINCT(s.CValue) FROM DocSettings d1        LEFT JOIN DocSettings d2 ON d1.Firm = d2.Firm AND d1.DT2_Idd = d2.DT2_Idd AND d2.Type = ?        LEFT JOIN Settings s ON s.ErpDocIdd = d2.CValue AND s.Sett_Type = ?        WHERE d1.Type = ? AND d1.IValue = ? AND d1.Firm = ? AND s.CValue IS NOT NULL)  AND ErpHeads.ErpDocIdd IS NOT NULL AND Head.Status = ? AND Head.Firm = ?  AND Head.Head NOT IN (SELECT HeadLinkMobos FROM Head WHERE Status >= ? AND HeadLinkMobos IS NOT NULL);";

            LinkedHashMap<String, String> whereClause = new LinkedHashMap<String, String>();
            whereClause.put("d2.Type", String.valueOf(10101));
            whereClause.put("s.Sett_Type", String.valueOf(10128));
            whereClause.put("d1.Type", String.valueOf(15170));
            whereClause.put("d1.IValue", String.valueOf(1));
            whereClause.put("d1.Firm", String.valueOf(docInfo.get_firm()));
            whereClause.put("Head.Status", String.valueOf(6));
            // The map keys are only labels, but they must stay distinct. A repeated key would
            // overwrite the earlier value and leave fewer arguments than the eight placeholders,
            // which is why the two firm values and the two status values use different keys.
            whereClause.put("Firm", String.valueOf(docInfo.get_firm()));
            whereClause.put("Status", String.valueOf(2));

            // Arguments go out in the map's insertion order and must follow the placeholders:
            // 10101 for d2.Type, 10128 for s.Sett_Type, 15170 and 1 for d1, the firm, status 6,
            // the firm again, then 2 for the HeadLinkMobos subquery.
            cursor = db.rawQuery(sqlStatement, whereClause.values().toArray(new String[whereClause.values().size()]));


            while(cursor.moveToNext()) {
                // Rows with a NULL Head are skipped; only the head number and doc type are copied
                // onto the Head object.
                if (cursor.isNull(cursor.getColumnIndex("Head"))) continue;
                Head head = new Head();
                head.set_head(cursor.getString(cursor.getColumnIndex("Head")));
                head.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
                adrHeads.add(head);
            }

            // Iterate over Head-s and populate positions
            if (adrHeads.size() > 0) {
                for (Head areaHead : adrHeads) {
                    DbCommSaleDoc dbCommSaleDoc = getSale();
                    List<Position> currentPositions = dbCommSaleDoc.getSaleDocPositions(areaHead);
                    positions.addAll(currentPositions);
                }
            }

            // With no matching heads this is an empty list, while null means an error. Positions
            // are appended head by head in cursor order.
            return positions;

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getOpenAdrDocumentsPositions");
            return null;
        } finally {
            // Close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    // METODA VRNE SERIJSKO STEVILKO GLEDE NA BARCODE, PONUDENEGA ISKANEGA PRODUKTA IN PODJETIJA
    public String getProductSerialFromBarcode(String barcode, Product product) {
        // Both sides are uppercased, so the barcode match ignores case. Only the first row is
        // read, so when several serials match, one of them is returned. Null is returned when
        // nothing matches, when the matching barcode has no Stock row, or on error, including a
        // null barcode.
        String productSerial = null;

        Cursor cursor = null;
        try {

            // open database for reading
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
            if (db == null) return null;

            LinkedHashMap<String, String> whereClause = new LinkedHashMap<String, String>();
            whereClause.put("BarCode", barcode.toUpperCase()); // Iskana šifra
            whereClause.put("Code", product.get_code()); // Šifra artikla
            whereClause.put("Firm", String.valueOf(product.get_firm())); // Firma
            whereClause.put("Status", String.valueOf(1)); // Status
            whereClause.put("Type", String.valueOf(1013)); // Tip

            // String, ki ga bomo uporabili pri izvajanju stavka
            final String sqlStatement = "" +
                    " SELECT DISTINCT Stock.ObjectSerial " +
                    " FROM Barcode " +
                    " LEFT JOIN Stock ON Stock.SIdd = Barcode.SIdd " +
                    " WHERE UPPER(Barcode.Barcode) = ? AND " +
                    " Barcode.Code = ? AND " +
                    " Barcode.Firm = ? AND " +
                    " Barcode.Status = ? AND " +
                    " Barcode.Type = ? AND " +
                    " Barcode.SIdd IS NOT NULL ";

            // Iteriramo skozi parametre in vrednosti, ki smo jih definirali gor in jih pretvorimo v String[]
            String[] stringArray = whereClause.values().toArray(new String[whereClause.values().size()]);

            // spustimo stavek
            cursor = db.rawQuery(sqlStatement, stringArray);


            if (cursor.moveToFirst()) {
                int objectSerialIndex = cursor.getColumnIndex("ObjectSerial");
                productSerial = cursor.getString(objectSerialIndex);
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getProductSerialFromBarcode");
        } finally {
            // Close the cursor
            closeCursor(cursor);
        }

        return productSerial;
    }

    /**
     * METODA VRNE VREDNOST BOOLEANA TRUE, ČE JE BILA DOC SETTINGS NAJDENA VSAJ NA ENEM
     * DOCUMENTU IZ MENIJA UPORABNIKA IN FALSE, ČE NI BILA.
     */
    public boolean isDocSettingOnAnyDocument(final int settingType,
                                             final User user, final int iValue) {

        boolean isFound = false;

        Cursor cursor = null;
        try {

            // dobi vse dokumente iz menija uporabnika
            List<MyMenu> userDocuments = getMenuForUser(user);

            // open database for reading
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
            // An empty or null menu returns false before any query is run.
            if (db == null || userDocuments == null || userDocuments.isEmpty()) return isFound;

            for (MyMenu document : userDocuments) {

                // Sestavimo SQL stavek
                String sqlStatement = "" +
                        "SELECT IValue " +
                        "FROM DocSettings " +
                        " WHERE " +
                        " DT2_Idd = ? AND " +
                        " IValue = ? AND " +
                        " Firm = ? AND " +
                        "Type = ? ";

                // Pridemo do parametrov, ki jih pošljemo
                LinkedHashMap<String, String> selectParameters = new LinkedHashMap<String, String>();
                selectParameters.put("DT2_Idd", String.valueOf(document.get_dt2Idd()));
                selectParameters.put("IValue", String.valueOf(iValue));
                selectParameters.put("Firm", String.valueOf(user.get_firm()));
                selectParameters.put("Type", String.valueOf(settingType));

                String[] stringArray = selectParameters.values().toArray(new String[selectParameters.values().size()]);

                // execute the sql statement
                cursor = db.rawQuery(sqlStatement, stringArray);


                // Stops at the first menu document that carries the setting with this IValue; one
                // query runs per document until then.
                if (cursor.moveToFirst()) {
                    return true;
                }
            }


        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "isDocSettingOnAnyDocument");
        } finally {
            // Close the cursor
            closeCursor(cursor);
        }

        return isFound;

    }



}
