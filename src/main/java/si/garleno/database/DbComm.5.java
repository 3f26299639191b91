package si.garleno.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.preference.PreferenceManager;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import si.garleno.domain.DocInfo;
import si.garleno.domain.DocSettings;
import si.garleno.domain.MyMenu;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Reads and adjusts the app's SQLite tables. Every method passes context to
 * DatabaseHelper.getInstance, so context must be assigned before any call. This class does not
 * assign it.
 */
public class DbComm {

    /**
     * Package-private, so it is set from outside this class.
     */
    Context context;

    /**
     * Method checks if given table exists in database
     *
     * @param table - name of a table that is checked for existance
     * @return - true or false
     */
    public boolean tableExists(String table) {
        Cursor mCursor = null;
        boolean retValue = false;
        SQLiteDatabase db;
        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db == null) return retValue;

            // A null table name returns false without running a query.
            if (table == null) return retValue;

            mCursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", table});
            // COUNT(*) always returns one row, so this returns false only if the cursor is empty.
            if (!mCursor.moveToFirst()) return retValue;

            int count = mCursor.getInt(0);
            if (count > 0) retValue = true;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "tableExists");
            return retValue;
        } finally {
            closeCursor(mCursor);
        }
        return retValue;
    }

    /**
     * Method checks that given database has given columns with given types. Columns that are missing in database are added to it
     *
     * @param tableName - name of the database table
     * @param pragmas - list of sqliteColumns we are checking database for
     * @return - returns true if everything checks out or false if any error occurs
     */
    public boolean existsInDatabase(String tableName, List<SQLitePragma> pragmas) {
        Cursor mCursor = null;
        SQLiteDatabase db;
        boolean isPresent = false;
        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if(db!=null){
                mCursor = db.rawQuery("PRAGMA table_info("+tableName+")", null);
                while (mCursor.moveToNext()) {
                    isPresent = true;
                    if (pragmas != null && pragmas.size() != 0) {
                        Iterator<SQLitePragma> iterator = pragmas.iterator();
                        while(iterator.hasNext()) {
                            SQLitePragma i = iterator.next();
                            String column = mCursor.getString(mCursor.getColumnIndex("name"));
                            String columnType = mCursor.getString(mCursor.getColumnIndex("type"));
                            if(i.get_column().equals(column)&& i.get_columnType().equalsIgnoreCase(columnType)){
                                // Matched entries are removed from the caller's list. Afterwards
                                // it holds only the columns that were not found. Column names are
                                // compared case-sensitively and types case-insensitively.
                                iterator.remove();
                                break;
                            }
                        }
                    } else {
                        return true;
                    }
                }if(isPresent){
                    if(pragmas.size()==0){
                        return true;
                    }else{
                        Iterator<SQLitePragma> missing = pragmas.iterator();
                        while(missing.hasNext()){
                            SQLitePragma i = missing.next();
                            try{
                                // A column that fails to be added stays in the list, so the method
                                // returns false. Any columns added before the failure remain in
                                // the table.
                                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + i.get_column() + " " + i.get_columnType() + " default null ");
                                missing.remove();
                            }catch (Exception ex){
                                CommonFunctions.crashlyticsLog(ex, "alter table");
                            }
                        }if(pragmas.size()==0){
                            return true;
                        }
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException err) {
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "existsInDatabase");
        } finally {
            closeCursor(mCursor);
        }
        return false;
    }

    /**
     * Method closes cursor if it is not null and if it is not already closed
     *
     * @param mCursor cursor that will be checked and closed if it is not null and if it is not already closed
     */
    void closeCursor(Cursor mCursor) {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * Method that checks if database is appropriate
     *
     * @return - returns true if everything checks out or false if any error occurs
     */
    public boolean isDatabasePermissible(String pName) {
        switch (pName) {
            case "si.GARLENO.TicketManagement":
                // The check stops at the first table that fails. Later tables in the map are
                // neither checked nor altered. A package name with no case here returns true.
                for (Map.Entry<String, List<SQLitePragma>> entry : SQLitePragma.getTicketManagementList().entrySet()) {
                    if (!existsInDatabase(entry.getKey(), entry.getValue())) {
                        return false;
                    }
                }
                break;
            case "si.GARLENO.AssetManagement":
                for (Map.Entry<String, List<SQLitePragma>> entry : SQLitePragma.getAssetManagementList().entrySet()) {
                    if (!existsInDatabase(entry.getKey(), entry.getValue())) {
                        return false;
                    }
                }
                break;
            case "si.GARLENO.Mobos":
                for (Map.Entry<String, List<SQLitePragma>> entry : SQLitePragma.getMobosList().entrySet()) {
                    if (!existsInDatabase(entry.getKey(), entry.getValue())) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Method returns user for given userIdx
     *
     * @param userIdxx useridx for which we need to return the user
     * @return returns User for given useridx
     */
    public User getUser(int userIdxx) {

        // Stays null when no row matches or an error occurs. Fields are filled by mapping cursor
        // columns to User methods via reflection.
        User mUser = null;
        Cursor mCursor = null;
        SQLiteDatabase db = (DatabaseHelper.getInstance(context).getWritableDatabase());
        if (db != null) {
            try {
                mCursor = db.query("Users", null, "UserIdx=?", new String[]{String.valueOf(userIdxx)}, null, null, null, null);

                if (mCursor.moveToFirst()) {
                    Class<User> mUserClass = User.class;
                    HashMap<String, Method> map = CommonFunctions.getTableToClassMapping(mCursor, mUserClass);
                    mUser = (User) CommonFunctions.getClassFromCursor(mCursor, mUserClass, map);
                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "getUser");
            } finally {
                closeCursor(mCursor);
            }
        }
        return mUser;
    }

    /**
     * Method takes value from DocSettings table
     *
     * @param type    settings type as int
     * @param docInfo object of class DocInfo
     * @return method returns object of class DocSettings
     */
    public DocSettings getDocSetting(int type, DocInfo docInfo) {
        Cursor mCursor = null;
        // If no row matches, the caller gets a fresh DocSettings with its default values. COALESCE
        // turns NULL columns into 0 or ''.
        DocSettings retSettings = new DocSettings();
        String query = "SELECT COALESCE(IValue, 0), COALESCE(CValue, ''), COALESCE(FValue, 0)  FROM DocSettings" +
                " WHERE " + " Type = " + type + " AND " + " Firm = " + docInfo.get_firm() + " AND " + " DT2_IDD IN (" + docInfo.get_dt2Idd() + ", -1) ORDER BY DT2_Idd DESC";
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                mCursor = db.rawQuery(query, null);
                if (mCursor.moveToFirst()) {
                    retSettings.setIValue(mCursor.getInt(0));
                    retSettings.setCValue(mCursor.getString(1));
                    retSettings.setFValue(CommonFunctions.newBigDecimal(mCursor.getString(2) == null ? "0" : mCursor.getString(2)));
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDocSettings");
        } finally {
            closeCursor(mCursor);
        }
        return retSettings;
    }

    /**
     * Method fetches values for selected setting name from table Variable
     *
     * @param settingName name of the setting for which we are getting value
     * @return DocSettings object for received setting name
     */
    public DocSettings getGeneralSetting(String settingName) {
        SQLiteDatabase db;
        Cursor mCursor;
        DocSettings retSettings = new DocSettings();
        try {
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                String selectQuery = "SELECT COALESCE(IValue, 0) IValue, CValue from Variable WHERE Name = ? ";
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("Name", settingName);
                String[] whereArgs = linkedHashMap.values().toArray(new String[linkedHashMap.values().size()]);
                mCursor = db.rawQuery(selectQuery, whereArgs);
                // Only the first matching row is used. If there is none, the DocSettings defaults
                // are returned.
                if (mCursor.moveToFirst()) {
                    retSettings.setIValue(mCursor.getInt(mCursor.getColumnIndex("IValue")));
                    retSettings.setCValue(mCursor.getString(mCursor.getColumnIndex("CValue")));
                }
                mCursor.close();
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getDocSettings");
        }
        return retSettings;
    }

    /**
     * Method returns list of all users in database
     *
     * @return list of users
     */
    public List<User> getAllUsers() {
        List<User> userList = new ArrayList<>();
        String selectQuery = "SELECT UserIdx, UserName, Password, Firm FROM Users";
        Cursor mCursor = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                mCursor = db.rawQuery(selectQuery, null);

                if (mCursor.moveToFirst()) {
                    do {
                        User users = new User();
                        // Integer.parseInt on a NULL column throws. The users read so far are then
                        // returned and the error is logged.
                        users.set_userIdx(Integer.parseInt(mCursor.getString(0)));
                        users.set_userName(mCursor.getString(1));
                        users.set_password(mCursor.getString(2));
                        users.set_firm(Integer.parseInt(mCursor.getString(3)));
                        userList.add(users);
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllUsers");
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return userList;
    }

    public List<User> getAllUsersForTerminal(int terminalIdx) {
        List<User> userList = new ArrayList<>();
        Cursor mCursor = null;

        try {
            // only users assigned to the terminal in Settings
            if (existsInDatabase("Settings", null) && existsInDatabase("Users", null)) {
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                if (db != null) {
                    // Because of the LEFT JOIN, a Settings row with no matching user gives NULL
                    // columns. Integer.parseInt then throws, and only the users read before that
                    // row are returned.
                    String selectQuery = " SELECT Users.UserIdx, Users.UserName, Users.Password, Users.Firm" +
                            " FROM Settings " +
                            " LEFT JOIN Users" +
                            " ON Users.UserIdx = Settings.UserIdx " +
                            " WHERE Settings.Sett_Type = 10103" +
                            " AND Settings.TerminalIdx = " + String.valueOf(terminalIdx);

                    mCursor = db.rawQuery(selectQuery, null);
                    if (mCursor.moveToFirst()) {
                        do {
                            User users = new User();
                            users.set_userIdx(Integer.parseInt(mCursor.getString(0)));
                            users.set_userName(mCursor.getString(1));
                            users.set_password(mCursor.getString(2));
                            users.set_firm(Integer.parseInt(mCursor.getString(3)));
                            userList.add(users);
                        } while (mCursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllUsersForTerminal");
        } finally {
            closeCursor(mCursor);
        }
        return userList;
    }

    public User getUserForUserIdx(int userIdx, int terminalIdx) {
        Cursor mCursor = null;
        // When nothing matches or an error occurs, the caller gets an empty User, not null.
        User mUser = new User();

        try {
            // only users assigned to the terminal in Settings
            if (existsInDatabase("Settings", null) && existsInDatabase("Users", null)) {
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                if (db != null) {
                    String selectQuery = " SELECT Users.UserIdx, Users.UserName, Users.Password, Users.Firm" +
                            " FROM Settings " +
                            " LEFT JOIN Users" +
                            " ON Users.UserIdx = Settings.UserIdx " +
                            " WHERE Settings.Sett_Type = 10103" +
                            " AND Settings.TerminalIdx = " + String.valueOf(terminalIdx) +
                            " AND Users.Useridx = " + String.valueOf(userIdx);

                    mCursor = db.rawQuery(selectQuery, null);
                    if (mCursor.moveToFirst()) {
                        mUser.set_userIdx(Integer.parseInt(mCursor.getString(0)));
                        mUser.set_userName(mCursor.getString(1));
                        mUser.set_password(mCursor.getString(2));
                        mUser.set_firm(Integer.parseInt(mCursor.getString(3)));
                    }
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getAllUsersForTerminal");
        } finally {
            closeCursor(mCursor);
        }
        return mUser;
    }

    /**
     * Returns name of the terminal for given TerminalIdx
     *
     * @param terminalIdx - integer value of terminal index
     * @return string with terminal name or empty string
     */
    public String getTerminalName(int terminalIdx) {
        String rtnStr = "";
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.query("Terminals",
                        new String[] {"TerminalID"},
                        "TerminalIdx = ?",
                        new String[]{String.valueOf(terminalIdx)}, null, null, null);
                if (cursor.moveToFirst()) {
                    // A NULL TerminalID, a missing terminal or an error all give an empty string.
                    return (!cursor.isNull(cursor.getColumnIndex("TerminalID")) ? cursor.getString(cursor.getColumnIndex("TerminalID")) : rtnStr);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getTerminalName");
        }
        return "";
    }

    /**
     * Method gets list of menus for user end menu index
     *
     * @param user user for which we get the menus
     * @return list of menus
     */
    public List<MyMenu> getMenuForUser(User user) {
        List<MyMenu> menuList = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                int erpCode = getCompanyID(user.get_firm());
                int terminalIdx = -1;

                try {
                    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // The preference is stored as a string. If it is missing or cannot be parsed,
                    // -1 is kept, and -1 turns off the terminal filter below.
                    terminalIdx = Integer.parseInt(app_preferences.getString("terminalIdx", "-1"));
                } catch (Exception ignored) { }

                //sed - SettingsErpDoc
                String selectQuery = " SELECT sed.ErpDocIdd, sed.DocName, " +
                        "sed.DocType, sed.Firm, " +
                        "Settings.DT2_Idd, " +
                        "DocSettings.CValue" +
                        " FROM Settings " +
                        " LEFT JOIN SettingsErpDoc sed" +
                        " ON sed.ErpDocIdd = settings.ErpDocIdd" +
                        " AND sed.Firm = Settings.Firm " +
                        // custom menu title from DocSettings
                        " LEFT JOIN DocSettings" +
                        " ON DocSettings.DT2_Idd = Settings.DT2_Idd" +
                        " AND DocSettings.Type = ?" +
                        " AND DocSettings.Firm = Settings.Firm" +
                        " WHERE userIdx = ? AND Sett_Type = ? " +
                        (terminalIdx != -1 ? " AND (TerminalIdx = ? OR TerminalIdx IS NULL )" : "") +
                        " ORDER BY SubIdx ASC ";

                // i is advanced only for menus that are kept. This keeps menuIdx and menuOrder
                // contiguous from 0 to n-1 after filtering.
                int i = 0;
                // Only the insertion order of the values matters, because it must match the order
                // of the '?' placeholders. The keys are not read. The values fill
                // DocSettings.Type, userIdx, Sett_Type and, optionally, TerminalIdx.
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("MenuNameOverride", String.valueOf(15105));
                linkedHashMap.put("Firm", String.valueOf(user.get_userIdx()));
                linkedHashMap.put("Type", String.valueOf(10101));
                if (terminalIdx != -1) {
                    linkedHashMap.put("TerminalIdx", String.valueOf(terminalIdx));
                }
                String[] whereArgs = linkedHashMap.values().toArray(new String[linkedHashMap.values().size()]);

                Cursor mCursor = db.rawQuery(selectQuery, whereArgs);
                try {
                    if (mCursor.moveToFirst()) {
                        do {
                            MyMenu menu = new MyMenu();
                            menu.set_menuIdx(i);

                            // custom title from DocSettings, otherwise document name
                            String title;
                            // A blank or whitespace-only CValue falls back to DocName. Either
                            // title is upper-cased.
                            if (!mCursor.isNull(mCursor.getColumnIndex("CValue"))
                                    && !mCursor.getString(mCursor.getColumnIndex("CValue")).trim().equals("")) {
                                title = mCursor.getString(mCursor.getColumnIndex("CValue")).toUpperCase();
                            } else {
                                title = mCursor.getString(mCursor.getColumnIndex("DocName")).toUpperCase();
                            }
                            menu.set_menuTitle(title);

                            menu.set_menuOrder(i);
                            menu.set_docType(mCursor.getInt(mCursor.getColumnIndex("DocType")));
                            menu.set_erpDocIdd(mCursor.getString(mCursor.getColumnIndex("ErpDocIdd")));
                            menu.set_firm(mCursor.getInt(mCursor.getColumnIndex("Firm")));
                            menu.set_dt2Idd(mCursor.getInt(mCursor.getColumnIndex("DT2_Idd")));
                            menu.set_userIdx(user.get_userIdx());
                            menu.set_userName(user.get_userName());
                            // For this erpCode, only ErpDocIdd "1000PD" or docType 11001 entries
                            // are kept. Every other code keeps all rows.
                            if (erpCode == 412) {
                                if (menu.get_erpDocIdd().equals("1000PD")) {
                                    menuList.add(menu);
                                    i++;
                                } else {
                                    if (menu.get_docType() == 11001) {
                                        menuList.add(menu);
                                        i++;
                                    }
                                }
                            } else {
                                menuList.add(menu);
                                i++;
                            }
                        } while (mCursor.moveToNext());
                    }
                } finally {
                    mCursor.close();
                }
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getMenuForUser");
            // Any failure, including a null user or a null DocName, gives null rather than a
            // partial or empty list.
            return null;
        }
        return menuList;
    }

    /**
     * Method fetches shortened/alternative names for variables from table Variable
     *
     * @param firm firm for which we are getting the alternative names
     * @return HashMap Name/Title
     */
    public HashMap<String, String> getShortTitleHashMap(int firm) {
        HashMap<String, String> retVal = new HashMap<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                String selectQuery = "SELECT Name, CValue FROM Variable WHERE Firm = ? AND Type = ? ";
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("Firm", String.valueOf(firm));
                linkedHashMap.put("Type", String.valueOf(1021));
                String[] whereArgs = linkedHashMap.values().toArray(new String[linkedHashMap.values().size()]);
                Cursor mCursor = db.rawQuery(selectQuery, whereArgs);
                // If a Name appears twice, the later row overwrites the earlier one. Null is
                // returned on error, and an empty map when there are no rows.
                while (mCursor.moveToNext()) {
                    retVal.put(mCursor.getString(mCursor.getColumnIndex("Name")), mCursor.getString(mCursor.getColumnIndex("CValue")));
                }
                mCursor.close();
            }
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "getShortTitleHashMap");
            return null;
        }
        return retVal;
    }

    /**
     * Method returns expected date of delivery depending on the given setting. If its IValue is 0, it returns an
     * empty string, otherwise today plus FValue days, moved to Monday if it falls on a weekend.
     *
     * @return String of expected date of delivery
     */
    public String getExpectedDeliveryDateDependingOnSettings(DocInfo paramDocInfo, int setting) {
        DocSettings docSettings = getDocSetting(setting, paramDocInfo);
        // An IValue of 0 means no delivery date is given, and an empty string is returned.
        if(docSettings.getIValue()==0){
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // The setting is read a second time here, and only its whole-day part is used.
        calendar.add(Calendar.DATE, this.getDocSetting(setting, paramDocInfo).getFValue().intValue());
        // In Calendar, 7 is Saturday and 1 is Sunday. Saturday plus 2 days and Sunday plus 1 day
        // both land on Monday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            calendar.add(Calendar.DATE, 2);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            calendar.add(Calendar.DATE, 1);
        }

        // Day and month are zero-padded to two digits. Locale.US keeps the digits ASCII whatever
        // the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Returns last selected customer code.
     *
     * @param docInfo DocInfo object
     * @return string with last customer code
     */
    public String getLastCustomerCode(DocInfo docInfo) {
        Cursor cursor = null;
        try {
            if (docInfo != null && docInfo.get_erpDocIdd() != null) {
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                if (db != null) {
                    String selectQuery = "SELECT ErpHeads.PartB"
                            + ", Head.Code"
                            + " FROM Head "
                            + " LEFT JOIN HeadLinkErpHeads"
                            + " ON HeadLinkErpHeads.Head = Head.Head"
                            + " AND HeadLinkErpHeads.DocType = Head.DocType"
                            + " AND HeadLinkErpHeads.Firm = Head.Firm "
                            + " LEFT JOIN ErpHeads"
                            + " ON ErpHeads.EHIdd = HeadLinkErpHeads.EHIdd "
                            + " ORDER BY Head.DTCreation DESC LIMIT 1";

                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("PartB"))) {
                        String ehi_partB = cursor.getString(cursor.getColumnIndex("PartB"));
                        // Code is returned only when PartB is non-null and differs from the
                        // document's ErpDocIdd. Every other case returns null.
                        if (ehi_partB != null && !ehi_partB.equals(docInfo.get_erpDocIdd())) {
                            return cursor.isNull(cursor.getColumnIndex("Code")) ? null : cursor.getString(cursor.getColumnIndex("Code"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getLastCustomerCode");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
}
