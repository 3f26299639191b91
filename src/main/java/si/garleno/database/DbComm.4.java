package si.garleno.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import si.garleno.domain.Asset;
import si.garleno.domain.Head;
import si.garleno.domain.PhotoObject;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    public void writeCurrentDtLastPrint(Head currentHead) {
        String theQuery = "";
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        if (db != null) {
            try {
                theQuery = " UPDATE Head SET DTLastPrint = ? WHERE Head = ? AND Firm = ? ";

                SQLiteStatement insertStmt;
                insertStmt = db.compileStatement(theQuery);

                // US locale keeps the digits ASCII. The same pattern is parsed when DTAdv is read
                // back in UpdateCustomerOrderNumberOnPickingDocument.
                insertStmt.bindString(1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                insertStmt.bindString(2, currentHead.get_head());
                insertStmt.bindLong(3, currentHead.get_firm());
                insertStmt.executeUpdateDelete();
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e,"writeCurrentDtLastPrint");
            }
        }
    }

    public boolean hasPrintingSettingOnDocs(User currentUser) {
        String theQuery = "";
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        if(db != null) {
            theQuery = "SELECT IValue FROM DocSettings WHERE Firm = ? AND IValue = ? AND Type = ?";
            LinkedHashMap<String, String> hmpTheQueryArg = new LinkedHashMap<>();
            hmpTheQueryArg.put("Firm", String.valueOf(currentUser.get_firm()));
            hmpTheQueryArg.put("IValue", String.valueOf(1));
            hmpTheQueryArg.put("Type", String.valueOf(15045));
            // The LinkedHashMap keeps insertion order, so the values line up with the ?
            // placeholders: Firm, IValue, Type.
            String[] strTheQueryArg = hmpTheQueryArg.values().toArray(new String[hmpTheQueryArg.values().size()]);

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(theQuery, strTheQueryArg);

                // The query already filters on IValue = 1, so any returned row means the setting
                // is on. No rows, a null user database or an SQL error all give false.
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) == 1) {
                        return true;
                    }
                }

                return false;

            } catch (SQLException sqlex) {
                CommonFunctions.crashlyticsLog(sqlex,"hasPrintSettOnDocs");
            } finally {
                closeCursor(cursor);
            }
            return false;
        }
        else { return false; }
    }

    public void activateCommissionDocument(Head currentHead) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        if(db != null) {
            ContentValues cv = new ContentValues();
            cv.put("Status", 1);
            db.update("Head", cv,
                            "Head = ? AND Firm = ? AND DocType = ?",
                    new String[] {currentHead.get_head(), String.valueOf(currentHead.get_firm()), String.valueOf(currentHead.get_docType())});

           cv = new ContentValues();
           cv.put("Status", 1);
           db.update("DelNote", cv,
                            "Head = ? AND Firm = ? AND DocType = ?",
                    new String[] {currentHead.get_head(), String.valueOf(currentHead.get_firm()), String.valueOf(currentHead.get_docType())});

            cv = new ContentValues();
            cv.put("Status", 1);
            db.update("Position", cv,
                            "Head = ? AND Firm = ? AND DocType = ?",
                    new String[] {currentHead.get_head(), String.valueOf(currentHead.get_firm()), String.valueOf(currentHead.get_docType())});

            cv = new ContentValues();
            cv.put("Status", 1);
            db.update("HeadLinkErpHeads", cv,
                            "Head = ? AND Firm = ? AND DocType = ?",
                    new String[] {currentHead.get_head(), String.valueOf(currentHead.get_firm()), String.valueOf(currentHead.get_docType())});

            cv = new ContentValues();
            cv.put("Status", 1);
            // ErpHeads has no Head column, so its rows are found through the link table. The link
            // rows for this document must therefore exist for ErpHeads to be updated.
            db.update("ErpHeads", cv,
                            "EHIdd in " +
                                "(SELECT EHIdd FROM" +
                                " HeadLinkErpheads WHERE " +
                                "HEAD = ? AND " +
                                "Firm = ? AND " +
                                "DocType = ?)",
                    new String[] {currentHead.get_head(), String.valueOf(currentHead.get_firm()), String.valueOf(currentHead.get_docType())});

        }
    }


    public boolean checkIfAssetAlreadyProcessedOnCurrentLocation(Asset processedAsset) {

        boolean retVal = false;
        Cursor cursor = null;

        try {
            // Assets whose inventory type is 1022 always report "not processed", and the Stock
            // table is not read for them.
            if(processedAsset.get_inventory().get_type() == 1022) {
                return retVal;
            }

            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            if (db == null) throw new Exception("Failed to open database!");

            String theQuery = "SELECT LocCode, LocFirm, LocType, Status FROM Stock WHERE Sidd = ?";
            cursor = db.rawQuery(theQuery, new String[]{String.valueOf(processedAsset.get_sidd())});

            if (cursor.moveToFirst()) {
                String theStockLocCode = cursor.getString(cursor.getColumnIndex("LocCode"));
                int theStockLocFirm = cursor.getInt(cursor.getColumnIndex("LocFirm"));
                int theStockLocType = cursor.getInt(cursor.getColumnIndex("LocType"));
                int theStockStatus = cursor.getInt(cursor.getColumnIndex("Status"));

                // True only for a Stock row with status 2 whose location code, firm and type all
                // equal the asset's location. Only the first row for the Sidd is checked. A
                // missing row or any exception gives false.
                retVal = theStockStatus == 2 &&
                        processedAsset.get_location().get_code().equals(theStockLocCode) &&
                        processedAsset.get_location().get_firm() == theStockLocFirm &&
                        processedAsset.get_location().get_type() == theStockLocType;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"updateAssetLocationAndS");
        }
        finally {
            closeCursor(cursor);
        }
        return retVal;
    }

    public void UpdateCustomerOrderNumberOnPickingDocument(Head currentHead) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();

            if (db == null) {
                throw new Exception("db is null");
            }

            String theQuery =
                    "        SELECT DISTINCT Head.HeadLink, Head.DTAdv FROM Position " +
                            "        LEFT JOIN ErpHeads ON Position.EHIdd = ErpHeads.EHIdd " +
                            "        LEFT JOIN HeadLinkErpHeads ON HeadLinkErpHeads.EHIdd = ErpHeads.EHIdd " +
                            "        LEFT JOIN Head ON Head.Head = HeadLinkErpHeads.Head AND Head.DocType = HeadLinkErpHeads.DocType AND Head.Firm = HeadLinkErpHeads.Firm " +
                            "        WHERE Position.Head = ? AND Position.Firm = ? AND Position.DocType = ? AND Position.EHIdd IS NOT NULL AND Head.HeadLink IS NOT NULL ";

            LinkedHashMap<String, String> hmpTheQueryArg = new LinkedHashMap<>();
            hmpTheQueryArg.put("Head", currentHead.get_head());
            hmpTheQueryArg.put("Firm", String.valueOf(currentHead.get_firm()));
            hmpTheQueryArg.put("DocType", String.valueOf(currentHead.get_docType()));
            String[] strTheQueryArg = hmpTheQueryArg.values().toArray(new String[hmpTheQueryArg.values().size()]);

            List<String> linkedHeadHeadLinks = new ArrayList<>();
            boolean isDateFound = false;

            cursor = db.rawQuery(theQuery, strTheQueryArg);

            while (cursor.moveToNext()) {
                if(!cursor.isNull(cursor.getColumnIndex("HeadLink")) && !cursor.getString(cursor.getColumnIndex("HeadLink")).isEmpty()) {
                    linkedHeadHeadLinks.add(cursor.getString(cursor.getColumnIndex("HeadLink")));
                }

                // DTAdv is taken from the first row that has one, and later rows are ignored. If
                // no row has one, the head keeps its previous DTAdv. A parse failure jumps to the
                // catch, so the customer order number is then not updated.
                if(!isDateFound && !cursor.isNull(cursor.getColumnIndex("DTAdv"))) {
                    currentHead.set_dTAdv(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTAdv"))));
                    isDateFound = true;
                }
            }

            // Non-empty HeadLinks are joined with ";", e.g. "A;B". No linked rows clears the
            // number to null. DISTINCT works on the (HeadLink, DTAdv) pair, so one HeadLink with
            // two dates appears twice.
            if(linkedHeadHeadLinks.size() > 0) {
                String resultHeadLinks = join(linkedHeadHeadLinks, ";");
                currentHead.set_customerOrderNumber(resultHeadLinks);
            }
            else {
                currentHead.set_customerOrderNumber(null);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"GetCustomerOrderNumber");
        } finally {
            closeCursor(cursor);
        }
    }

    public String getLinkedHeadFromEhidd(Integer ehiddParam) {
        String theQuery = "";
        Cursor cursor = null;
        String linkedHeadForPosition = "";

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();

            if (db == null) throw new Exception("db is null");

            if(ehiddParam == null) return linkedHeadForPosition;

            theQuery = " SELECT Head FROM HeadLinkErpHeads "
                      +" WHERE EHidd = ? ";

            LinkedHashMap<String, String> hmpTheQueryArg = new LinkedHashMap<>();
            hmpTheQueryArg.put("EHIdd", ehiddParam.toString());
            String[] strTheQueryArg = hmpTheQueryArg.values().toArray(new String[hmpTheQueryArg.values().size()]);

            cursor = db.rawQuery(theQuery, strTheQueryArg);

            // If several links exist for the EHIdd, the last non-null Head read wins. A null EHIdd
            // or an error returns "".
            while (cursor.moveToNext()) {
                if(!cursor.isNull(cursor.getColumnIndex("Head"))) {
                    linkedHeadForPosition = cursor.getString(cursor.getColumnIndex("Head"));
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"getLinkedHeadFromEhidd");
            return "";
        } finally {
            closeCursor(cursor);
        }

        return  linkedHeadForPosition;
    }

    public boolean appendHeadLinkMobos(String currentHead, String ohHeadToAppend) {
        String theQuery = "";
        Cursor cursor = null;
        boolean success = false;

        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();

        try {
            if (db == null) throw new Exception("db is null");

            db.beginTransaction();

            theQuery = " SELECT HeadLinkMobos FROM Head "
                      +" WHERE Head = ? ";

            LinkedHashMap<String, String> hmpTheQueryArg = new LinkedHashMap<>();
            hmpTheQueryArg.put("Head", currentHead);
            String[] strTheQueryArg = hmpTheQueryArg.values().toArray(new String[hmpTheQueryArg.values().size()]);

            cursor = db.rawQuery(theQuery, strTheQueryArg);

            String orderHeadLink = "";

            // Only the first row is taken into account
            if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("HeadLinkMobos"))) {
                orderHeadLink = cursor.getString(cursor.getColumnIndex("HeadLinkMobos"));
            }

            String updateString = "";
            // HeadLinkMobos holds a comma-separated list. A null or empty value becomes just the
            // new entry. Otherwise the entry is appended with no check for duplicates, e.g. "A"
            // plus "B" gives "A,B".
            if(orderHeadLink.isEmpty()) {
                updateString = ohHeadToAppend;
            }
            else {
                updateString = orderHeadLink + "," + ohHeadToAppend;
            }

            ContentValues cv = new ContentValues();
            cv.put("HeadLinkMobos", updateString);

            // The update must hit exactly one Head row. Zero or several matches throw, so success
            // stays false and the transaction is rolled back in finally.
            int countAffected = db.update("Head", cv,
                    "Head = ? ",
                    new String[]{currentHead});
            if(countAffected != 1) {
                throw new Exception("Update query for table Head affected more than 1 row - it should affect exactly 1. Transaction rolled back.");
            }
            success = true;
        } catch (Exception e) {
            success = false;
            CommonFunctions.crashlyticsLog(e,"appendHeadLinkMobos");
        } finally {
            closeCursor(cursor);
            // The transaction is marked successful only when every step passed. endTransaction
            // then commits; otherwise the read and the update are rolled back together.
            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }

        return success;
    }

    public boolean removeHeadLinkMobos(String currentHead, List<String> ohHeadsToRemove) {
        String theQuery = "";
        Cursor cursor = null;
        boolean success = false;
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();

        try {
            if (db == null) throw new Exception("db is null");

            db.beginTransaction();

            theQuery = " SELECT HeadLinkMobos FROM Head "
                    +" WHERE Head = ? ";

            LinkedHashMap<String, String> hmpTheQueryArg = new LinkedHashMap<>();
            hmpTheQueryArg.put("Head", currentHead);
            String[] strTheQueryArg = hmpTheQueryArg.values().toArray(new String[hmpTheQueryArg.values().size()]);

            cursor = db.rawQuery(theQuery, strTheQueryArg);

            String orderHeadLink = "";

            // Only the first row is taken into account
            if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("HeadLinkMobos"))) {
                orderHeadLink = cursor.getString(cursor.getColumnIndex("HeadLinkMobos"));
            }

            if(!orderHeadLink.isEmpty()) {
                for (String currHeadToRemove : ohHeadsToRemove) {
                    // Each entry is removed by plain text replacement, which leaves empty slots
                    // behind. Example: "A,B,C" minus "B" gives "A,,C", which the loop below
                    // collapses to "A,C".
                    orderHeadLink = orderHeadLink.replace(currHeadToRemove, "");
                }

                while(orderHeadLink.contains(",,")){
                    orderHeadLink = orderHeadLink.replace(",,", ",");
                }
            }

            StringBuilder sbUpdate = new StringBuilder(orderHeadLink);

            // Strip a trailing and a leading separator
            if(sbUpdate.length() > 0) {
                if (sbUpdate.lastIndexOf(",") == sbUpdate.length() - 1) {
                    sbUpdate.replace(sbUpdate.length() - 1, sbUpdate.length(), "");
                }

                if (sbUpdate.length() > 0 && sbUpdate.substring(0, 1).equals(",")) {
                    sbUpdate.replace(0, 1, "");
                }
            }

            String updateString = sbUpdate.toString();
            // Trimming one edge can expose another doubled separator, so the collapse runs again
            // before the value is written.
            while(updateString.contains(",,")){
                updateString = updateString.replace(",,", ",");
            }

            ContentValues cv = new ContentValues();
            cv.put("HeadLinkMobos", updateString);

            int countAffected = db.update("Head", cv,
                    "Head = ? ",
                    new String[]{currentHead});
            if(countAffected != 1) {
                throw new Exception("Update query for table Head affected more than 1 row - it should affect exactly 1. Transaction rolled back.");
            }
            success = true;

        } catch (Exception e) {
            success = false;
            CommonFunctions.crashlyticsLog(e,"removeHeadLinkMobos");
        } finally {
            closeCursor(cursor);
            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return success;
    }

    public static Drawable getPhotoBitmapDrawable(String GUID, Activity context) {
        File photosFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/photos");

        File file = new File(photosFolder, GUID);
        if(file.exists()) {
            // requireNonNull throws when the file exists but cannot be decoded. A missing file
            // returns null.
            Bitmap decodedThumbnailBitmap = ((BitmapDrawable) Objects.requireNonNull(Drawable.createFromPath(file.getPath()))).getBitmap();
            if(decodedThumbnailBitmap != null) {
                return new BitmapDrawable(context.getResources(), decodedThumbnailBitmap);
            }
        }
        return null;
    }

    public List<PhotoObject> GetPhotoMetaData(String itemCode) {
        String selectQuery = "";
        Cursor cursor = null;
        List<PhotoObject> photoPaths = new ArrayList<>();

        if(itemCode != null) {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
            try {
                if (db == null) throw new Exception("db is null");

                selectQuery =
                                "SELECT" +
                                            " GUID," +
                                            " Title," +
                                            " Description," +
                                            " FileFormat" +
                                " FROM ProductPhoto" +
                                " WHERE Code = ?";

                cursor = db.rawQuery(selectQuery, new String[]{itemCode});

                File photosFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/photos");

                while (cursor.moveToNext()) {
                    // Only rows whose file is present in the photo folder are returned. A null
                    // item code returns an empty list.
                    File file = new File(photosFolder, cursor.getString(cursor.getColumnIndex("Guid")));
                    if(file.exists()) {

                        PhotoObject addObject = new PhotoObject();
                        addObject.storagePath = file.getPath();
                        addObject.description = cursor.getString(cursor.getColumnIndex("Description"));
                        addObject.title = cursor.getString(cursor.getColumnIndex("Title"));
                        addObject.fileType = cursor.getString(cursor.getColumnIndex("FileFormat"));

                        photoPaths.add(addObject);
                    }
                }
                return photoPaths;
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "SyncPhotos");
            } finally {
                closeCursor(cursor);
            }
        }
        return photoPaths;
    }

    public List<String> SyncPhotos() {
        String selectQuery = "";
        List<String> retGUIDs = new ArrayList<>();
        Cursor cursor = null;
        List<String> listOfFilesInStorage = new ArrayList<>();
        List<String> listOfFilesToSync = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
            if (db == null) throw new Exception("db is null");

            // With no ProductPhoto rows, nothing is downloaded or deleted, and the photo folder is
            // left as it is.
            if(!existsInDatabase("ProductPhoto", null)) {
                return retGUIDs;
            }

            /*
              Get photos missing that are in the DB
             */

            selectQuery = "SELECT Guid FROM ProductPhoto";
            cursor = db.rawQuery(selectQuery, null);
            File photosFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/photos");
            if(!photosFolder.exists()) {
                boolean success = photosFolder.mkdirs();
                if(!success) { throw new Exception("Mape za fotografije ni mogoče narediti. Mapa: " + photosFolder); }
            }

            File[] allFiles = photosFolder.listFiles();
            // Stored names are compared without their extension, so "X.jpg" counts as GUID "X".
            // Only the text after the last dot is dropped.
            for (File currFile : allFiles) {
                String currGUID = currFile.getName();
                if(currGUID.contains(".")) {
                    currGUID = currGUID.substring(0, currGUID.lastIndexOf('.'));
                }

                listOfFilesInStorage.add(currGUID);
            }

            while(cursor.moveToNext()) {
                String currGUIDFromDb = cursor.getString(cursor.getColumnIndex("Guid"));

                if(!listOfFilesInStorage.contains(currGUIDFromDb)) {
                    listOfFilesToSync.add(currGUIDFromDb);
                }
                else {
                    // Names matched to a database row are taken out of the storage list. What
                    // remains afterwards is the set of local files that have no ProductPhoto row.
                    listOfFilesInStorage.remove(currGUIDFromDb);
                }
            }

            /*
              Delete photos not in DB
             */

            for (String delFile : listOfFilesInStorage) {
                File[] toBeDeleted = photosFolder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File theFile) {
                        // Every file whose name contains the leftover name is deleted, including
                        // any extension variants of it.
                        if (theFile.getName().contains(delFile)) {
                            return true;
                        }
                        return false;
                    }
                });

                for (File deletableFile : toBeDeleted) {
                    deletableFile.delete();
                }
            }


            /*
              Download the missing photos
             */

            WebService webService = new WebService(this.context);
            for (String downloadGUID : listOfFilesToSync) {
                byte[] fileBinary = webService.DownloadPhotoBinary(downloadGUID);
                if(fileBinary != null) {
                    // Downloads are saved under the bare GUID with no extension. This is the same
                    // name GetPhotoMetaData and getPhotoBitmapDrawable look up.
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(photosFolder + "//" + downloadGUID));
                    bos.write(fileBinary);
                    bos.flush();
                    bos.close();
                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e,"SyncPhotos");
        } finally {
            closeCursor(cursor);
        }
        return retGUIDs;
    }

    public final boolean prealpiSpecificCodeParsing(int currFirm) {
        Cursor cursor = null;
        boolean retVal = false;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
            if (db == null) return false;

            cursor = db.query("Variable", new String[]{"IValue"},
                    "Name = ? AND Firm = ? ", new String[]{"PREALPI_CUSTOM_PARSER", String.valueOf(currFirm)}, null, null, null);
            // True only when a Variable row for this firm exists and its first row has IValue 1.
            // Null, other values, no row or an error all give false.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(cursor.getColumnIndex("IValue"))) {
                    if(cursor.getInt(cursor.getColumnIndex("IValue")) == 1) {
                        retVal = true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e,"prealpiSpecificCodeParsing");
                return false;
            } finally {
            closeCursor(cursor);
        }
        return retVal;
    }
    public List<Integer> getProductBarcodeLengths() {
        List<Integer> retList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        if (db != null) {

           // Lengths of 3 or less are excluded. The list is sorted longest first below. It is
           // empty when the database is null or the query fails.
           String selectQuery = "SELECT DISTINCT(LENGTH(Barcode)) BarcodeLength FROM Barcode WHERE LENGTH(Barcode) > 3";

            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{});

                while (cursor.moveToNext()) {
                    retList.add(cursor.getInt(cursor.getColumnIndex("BarcodeLength")));
                }
                cursor.close();
            } catch (SQLException sqlex) {
                CommonFunctions.crashlyticsLog(sqlex,"getProductBarcodeLengths");
            }
        }
        // Longest barcode lengths first
        Collections.sort(retList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        return retList;
    }

    public DbComm(Context ctx) {
        context = ctx;
    }

    public void removeReference() {
        SQLiteDatabase db;
        try {
            db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
            // The reference taken by getWritableDatabase is released before the database is
            // closed.
            db.releaseReference();
            db.close();
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"removeReference");
        }
    }

}
