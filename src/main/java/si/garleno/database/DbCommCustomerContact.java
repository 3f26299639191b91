/*
 * Reads and writes customer contacts and their info rows in the SQLite tables CustomerContacts and
 * CustomerContactInfo. Rows are keyed by Code, Firm, Type and ContactId, and info rows add InfoId.
 * mergeCustomerContact picks an insert when the contact id is -1 and an update otherwise. It then
 * merges each attached info row on the same database handle and gathers the error lines into a
 * string that is null when there are none. The merge writes set IsProcessed to 1, which is the
 * value that getAllUnsentCustomerContacts and getNumberOfUnsentCustomerContacts select on. Errors
 * inside the query blocks are logged through CommonFunctions.crashlyticsLog and become empty
 * results, null, 0, false or error text instead of being thrown.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.CustomerContactInfo;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbCommCustomerContact {

    /**
     * File name used by getNumberOfUnsentCustomerContacts when the "selected_database" preference
     * is missing or empty.
     */
    private static final String DATABASE_NAME = "mobos.db";
    /**
     * Used to reach DbComm.DatabaseHelper for every query and to read the default shared
     * preferences.
     */
    Context context;
    DbComm dbComm;

    public DbCommCustomerContact(Context context, DbComm dbComm) {
        this.context = context;
        this.dbComm = dbComm;
    }

    /**
     * Closes the cursor only when it exists and is still open. Finally blocks can therefore call
     * it when rawQuery never ran or the cursor was already closed.
     */
    void closeCursor(Cursor cursor)
    {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Loads one contact by the passed contact's customer code and firm, the CUSTOMER type constant
     * and the contact id. The result is always a new object. If no row matches, the database is
     * null or an exception is caught, its fields keep their constructor defaults or whatever was
     * filled before the failure.
     */
    public CustomerContact getContactDetails(CustomerContact contact) {
        CustomerContact customerContact = new CustomerContact();
        // The database is opened outside the try block, so an exception from getReadableDatabase
        // reaches the caller instead of being logged.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                String query = "SELECT * FROM customerContacts WHERE " +
                        "Code = ? AND " +
                        "Firm = ? AND " +
                        "Type = ? AND " +
                        "ContactId = ? ";
                //fill parameter map -> order of the parameters is critical
                LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
                // A null code becomes the text "null" through String.valueOf, so it can only match
                // a row whose Code is that literal text.
                parameterMap.put("Code", String.valueOf(contact.getCustomer().get_code()));
                parameterMap.put("Firm", String.valueOf(contact.getCustomer().get_firm()));
                // Type is the fixed CUSTOMER constant here, not the customer's own type. Contacts
                // stored under any other type are not found by this lookup.
                parameterMap.put("Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.CUSTOMER));
                parameterMap.put("ContactId", String.valueOf(contact.get_contactId()));

                // LinkedHashMap values come back in insertion order, so the array is Code, Firm,
                // Type, ContactId. That matches the four placeholders in the query.
                String[] whereArgs = parameterMap.values().toArray(new String[parameterMap.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                // Every matching row writes into the same object, so if more than one row matches,
                // the last row read wins.
                while (cursor.moveToNext()) {
                    //get customer contact info
                    customerContact.set_contactId(cursor.getInt(cursor.getColumnIndex("ContactId")));
                    customerContact.set_isNew(cursor.getInt(cursor.getColumnIndex("IsNew")));
                    customerContact.set_isDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    customerContact.set_firstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                    customerContact.set_lastName(cursor.getString(cursor.getColumnIndex("LastName")));
                    customerContact.set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                    customerContact.set_fax((cursor.getString(cursor.getColumnIndex("Fax"))));
                    customerContact.set_email((cursor.getString(cursor.getColumnIndex("Email"))));
                    customerContact.set_title((cursor.getString(cursor.getColumnIndex("Title"))));
                    customerContact.set_contactFunction((cursor.getString(cursor.getColumnIndex("ContactFunction"))));
                    customerContact.set_note((cursor.getString(cursor.getColumnIndex("Note"))));
                    customerContact.set_department((cursor.getString(cursor.getColumnIndex("Department"))));
                    // IsProcessed is stored as an integer. Any nonzero value reads as true and 0
                    // or NULL reads as false.
                    customerContact.set_isProcessed(cursor.getInt(cursor.getColumnIndex("IsProcessed")) != 0);
                    customerContact.set_inputType(cursor.getInt(cursor.getColumnIndex("InputType")));
                    // ChangeDt is stored as text in the same "yyyy-MM-dd HH:mm:ss" pattern the
                    // write methods use. Text in any other shape throws a ParseException, which
                    // the catch block logs, and the partly filled contact is still returned.
                    if (cursor.getString(cursor.getColumnIndex("ChangeDt")) != null) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ChangeDt")));
                        customerContact.set_changeDt(date);
                    } else {
                        customerContact.set_changeDt(null);
                    }

                    // Links the result to the customer of the contact that was passed in; no
                    // customer is read from the row.
                    customerContact.setCustomer(contact.getCustomer());

                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "getContactDetails");
            } finally {
                closeCursor(cursor);
            }
        }

        return customerContact;
    }

    /**
     * Returns true as soon as a second non-deleted contact is found for the customer. It returns
     * false for zero or one contact, when the database is null, or on any exception.
     */
    public boolean existsMoreThanOneActiveContact(CustomerContact customerContact) {
        int numOfActiveUnsentContacts = 0;
        try {
            // Unlike the other read methods, this one filters by the customer's own type instead
            // of the CUSTOMER constant.
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db != null) {
                Cursor c = null;
                final String query = " SELECT * FROM CustomerContacts " +
                        " WHERE (IsDeleted <> ? OR IsDeleted IS NULL) AND Code = ? AND Firm = ? AND Type = ?";
                // The placeholders are filled in order with 1 for IsDeleted, then code, firm and
                // type. The order must match the WHERE clause.
                c = db.rawQuery(query, new String[]{String.valueOf(1), customerContact.getCustomer().get_code(),
                        String.valueOf(customerContact.getCustomer().get_firm()), String.valueOf(customerContact.getCustomer().get_type())});

                while (c.moveToNext()) {
                    numOfActiveUnsentContacts++;

                    // Stops at the second row, so a customer with many contacts does not need a
                    // full scan. Example: rows with IsDeleted NULL, 0 and 1 give a count of 2 on
                    // the second row and return true.
                    if(numOfActiveUnsentContacts > 1) {
                        c.close();
                        return true;
                    }
                }

                c.close();
                return false;

            } else {
                // Thrown only so the catch block logs it and returns false.
                throw new Exception("db is null");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "existsMoreThanOneActiveContact");
            return false;
        }
    }

    /* -1 ... db null
    *  -2 ... exception */
    public int updateIsProcessed(CustomerContact customerContact, int isProcessed) {
        // As with getContactDetails, an exception while opening the database is not caught here.
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        int success = -1;
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("IsProcessed", isProcessed);
                // On success, returns the number of rows whose key matches: 0 when no contact
                // matches and normally 1. The key uses the customer's own type.
                success = db.update("CustomerContacts", values, "Code = ? AND " +
                        "Firm = ? AND " +
                        "Type = ? AND " +
                        "ContactId = ? "
                        , new String[]{customerContact.getCustomer().get_code(),
                                String.valueOf(customerContact.getCustomer().get_firm()),
                                String.valueOf(customerContact.getCustomer().get_type()),
                                String.valueOf(customerContact.get_contactId())});

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateIsProcessed");
                return -2;
            }
        }

        return success;
    }

    /* get only unsent customerContacts and their details by code, firm and type. we will
     * select only header information */
    public LinkedList<CustomerContact> getAllUnsentCustomerContacts() {
        // Selects rows with IsProcessed = 1, which is the value the merge methods write. Each
        // contact is built by reflection from the columns and given a new Customer made from the
        // row's key. The method returns an empty list when nothing matches and null when an error
        // occurred, so callers must check for null.
        LinkedList<CustomerContact> retCustomerContacts = new LinkedList<>();
        CustomerContact newCustomerContact;
        Cursor c = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            StringBuffer queryStringBuffer = new StringBuffer();
            //get customer header information
            final String query = " SELECT * FROM CustomerContacts " +
                    " WHERE IsProcessed = ? ";
            c = db.rawQuery(query, new String[]{String.valueOf(1)});

            if (c.moveToFirst()) {
                // The column-to-setter map is built once from the first row's cursor and reused
                // for every row. This assumes all rows share the same columns, which they do
                // within one query.
                HashMap<String, Method> map = CommonFunctions.getTableToClassMapping(c, CustomerContact.class);
                do {
                    // Rows the mapper cannot turn into an object come back as null and are skipped
                    // by the check below.
                    newCustomerContact = (CustomerContact) CommonFunctions.getClassFromCursor(c, CustomerContact.class, map);

                    if (newCustomerContact != null) {
                        //set default properties of the new customer
                        newCustomerContact.set_contactId(newCustomerContact.get_contactId());
                        newCustomerContact.set_firstName(newCustomerContact.get_firstName());
                        newCustomerContact.set_lastName(newCustomerContact.get_lastName());
                        newCustomerContact.set_phone(newCustomerContact.get_phone());
                        newCustomerContact.set_fax(newCustomerContact.get_fax());
                        newCustomerContact.set_email(newCustomerContact.get_email());
                        newCustomerContact.set_title(newCustomerContact.get_title());
                        newCustomerContact.set_contactFunction(newCustomerContact.get_contactFunction());
                        newCustomerContact.set_note(newCustomerContact.get_note());
                        newCustomerContact.set_department(newCustomerContact.get_department());

                        newCustomerContact.set_isNew(newCustomerContact.get_isNew());
                        newCustomerContact.set_isDeleted(newCustomerContact.get_isDeleted());

                        // InputType is forced to 1 on every returned contact, whatever the stored
                        // column holds.
                        newCustomerContact.set_inputType(1);
                        newCustomerContact.set_changeDt(newCustomerContact.get_changeDt());
                        newCustomerContact.set_erpId(newCustomerContact.get_erpId());

                        //set customer parent
                        newCustomerContact.setCustomer(new Customer());
                        newCustomerContact.getCustomer().set_code(newCustomerContact.get_code());
                        newCustomerContact.getCustomer().set_firm(newCustomerContact.get_firm());
                        newCustomerContact.getCustomer().set_type(newCustomerContact.get_type());

                        retCustomerContacts.add(newCustomerContact);
                    }

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Returns null instead of a partial list, so contacts read before the failure are
            // dropped.
            CommonFunctions.crashlyticsLog(e, "getAllUnsentCustomerContacts");
            return null;
        } finally {
            closeCursor(c);
        }

        return retCustomerContacts;
    }

    /**
     * Counts rows with IsProcessed = 1 in the database chosen in preferences, not the default
     * helper's database. It returns 0 when that file or the CustomerContacts table does not exist,
     * and also returns 0 on any error.
     */
    public int getNumberOfUnsentCustomerContacts() {
        Cursor c = null;
        int numOfActiveUnsentContacts = 0;
        String databaseName = "";
        try {
            //get selected database
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // getString returns the empty-string default when the key is absent. Both that case
            // and a stored empty value fall back to DATABASE_NAME.
            databaseName = sharedPref.getString("selected_database", "");
            if (databaseName == null || databaseName.isEmpty()) {
                databaseName = DATABASE_NAME;
            }
            File file = new File(DbComm.getDatabasePath_v2(context, databaseName));
            //database does not exist so exit
            if (!file.exists()){
                return numOfActiveUnsentContacts;
            }

            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance_v2(context, databaseName).getWritableDatabase();

            if (db == null) {
                throw new Exception("db is null");
            }
            // check if the table exists
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "CustomerContacts"});
            if (!c.moveToFirst()) {
                //table does not exist
                return numOfActiveUnsentContacts;
            }
            // The table-check cursor is closed before c is reused. The finally block only closes
            // the cursor c holds at the end.
            closeCursor(c);

            final String query = " SELECT COUNT(*) FROM CustomerContacts " +
                    " WHERE IsProcessed = ? ";
            c = db.rawQuery(query, new String[]{String.valueOf(1)});

            // COUNT(*) yields exactly one row, so the value read from column 0 is the count,
            // possibly 0.
            if (c.moveToFirst()) {
                numOfActiveUnsentContacts = c.getInt(0);
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getNumberOfUnsentCustomerContacts");
            return 0;
        } finally {
            closeCursor(c);
        }

        return numOfActiveUnsentContacts;
    }

    /**
     * Builds one display line per contact as first name, a space, last name, and then the function
     * in parentheses when it is not empty. Null names become empty text. Example: first "X", last
     * null, function "Sales" gives "X  (Sales)" with two spaces. A null list gives an empty list.
     */
    public List<String> ConvertCustomerContactListToSimpleStrings(List<CustomerContact> customerContactList) {
        List<String> strList = new ArrayList<>();
        if (customerContactList != null) {
            for (CustomerContact cc : customerContactList) {
                strList.add(((cc.get_firstName() != null) ? cc.get_firstName() : "") + " " + ((cc.get_lastName() != null) ? cc.get_lastName() : "") + ((cc.get_contactFunction() != null && !cc.get_contactFunction().isEmpty()) ? " (" + cc.get_contactFunction() + ")" : ""));
            }
        }
        return strList;
    }

    /**
     * Returns every contact stored for the customer's code and firm under the CUSTOMER type
     * constant, including rows marked deleted. Each entry is linked to the passed customer. On an
     * exception, the contacts read before it are still returned.
     */
    public List<CustomerContact> getCustomerContactList(Customer customer) {
        List<CustomerContact> customerContactList = new ArrayList<>();
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                String query = "SELECT * FROM customerContacts WHERE " +
                        "Code = ? AND " +
                        "Firm = ? AND " +
                        "Type = ? ";
                //fill parameter map -> order of the parameters is critical
                LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
                parameterMap.put("Code", String.valueOf(customer.get_code()));
                parameterMap.put("Firm", String.valueOf(customer.get_firm()));
                parameterMap.put("Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.CUSTOMER));

                // The array follows insertion order: Code, Firm, Type, which lines up with the
                // three placeholders.
                String[] whereArgs = parameterMap.values().toArray(new String[parameterMap.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                while (cursor.moveToNext()) {
                    //get customer contact info
                    CustomerContact customerContact = new CustomerContact();
                    customerContact.set_contactId(cursor.getInt(cursor.getColumnIndex("ContactId")));
                    customerContact.set_isNew(cursor.getInt(cursor.getColumnIndex("IsNew")));
                    customerContact.set_isDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    customerContact.set_firstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                    customerContact.set_lastName(cursor.getString(cursor.getColumnIndex("LastName")));
                    customerContact.set_phone(cursor.getString(cursor.getColumnIndex("Phone")));
                    customerContact.set_fax((cursor.getString(cursor.getColumnIndex("Fax"))));
                    customerContact.set_email((cursor.getString(cursor.getColumnIndex("Email"))));
                    customerContact.set_title((cursor.getString(cursor.getColumnIndex("Title"))));
                    customerContact.set_contactFunction((cursor.getString(cursor.getColumnIndex("ContactFunction"))));
                    customerContact.set_note((cursor.getString(cursor.getColumnIndex("Note"))));
                    customerContact.set_department((cursor.getString(cursor.getColumnIndex("Department"))));
                    customerContact.set_isProcessed(cursor.getInt(cursor.getColumnIndex("IsProcessed")) != 0);
                    customerContact.set_inputType(cursor.getInt(cursor.getColumnIndex("InputType")));
                    // ErpId is read here but not in getContactDetails, so a contact loaded one at
                    // a time there has no ErpId set from the row.
                    customerContact.set_erpId(cursor.getString(cursor.getColumnIndex("ErpId")));
                    // Same date rule as getContactDetails. A ChangeDt that does not parse ends the
                    // loop, and the list holds only the rows before it.
                    if (cursor.getString(cursor.getColumnIndex("ChangeDt")) != null) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ChangeDt")));
                        customerContact.set_changeDt(date);
                    } else {
                        customerContact.set_changeDt(null);
                    }

                    customerContact.setCustomer(customer);
                    customerContactList.add(customerContact);
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "getCustomerContactList");
            } finally {
                closeCursor(cursor);
            }
        }

        return customerContactList;
    }

    /**
     * Returns the info rows of one contact, sorted by InfoType. Unlike the contact readers, code,
     * firm and type are copied from each row, so the rows carry their own key for a later update.
     */
    public ArrayList<CustomerContactInfo> getContactDetailList(CustomerContact customerContact) {
        ArrayList<CustomerContactInfo> customerContactInfoList = new ArrayList<>();
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                String query = "SELECT * FROM CustomerContactInfo WHERE " +
                        "Code = ? AND " +
                        "Firm = ? AND " +
                        "Type = ? AND " +
                        "ContactId = ? " +
                        "ORDER BY InfoType";
                //fill parameter map -> order of the parameters is critical
                LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
                // Key values come from the contact's customer and contact id, with Type fixed to
                // the CUSTOMER constant. The LinkedHashMap keeps them in placeholder order.
                parameterMap.put("Code", String.valueOf(customerContact.getCustomer().get_code()));
                parameterMap.put("Firm", String.valueOf(customerContact.getCustomer().get_firm()));
                parameterMap.put("Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.CUSTOMER));
                parameterMap.put("ContactId", String.valueOf(customerContact.get_contactId()));

                String[] whereArgs = parameterMap.values().toArray(new String[parameterMap.values().size()]);
                cursor = db.rawQuery(query, whereArgs);

                while (cursor.moveToNext()) {
                    CustomerContactInfo customerContactInfo = new CustomerContactInfo();
                    //get customer contact info
                    customerContactInfo.set_code(cursor.getString(cursor.getColumnIndex("Code")));
                    customerContactInfo.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
                    customerContactInfo.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
                    customerContactInfo.set_contactId(cursor.getInt(cursor.getColumnIndex("ContactId")));
                    // A row read back is stored already, so a later merge updates it; the stored
                    // IsNew column is left as it was written.
                    customerContactInfo.set_isNew(0);
                    customerContactInfo.set_isDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    customerContactInfo.set_infoId(cursor.getInt(cursor.getColumnIndex("InfoId")));
                    customerContactInfo.set_infoType(cursor.getInt(cursor.getColumnIndex("InfoType")));
                    customerContactInfo.set_infoValue(cursor.getString(cursor.getColumnIndex("InfoValue")));
                    // Same integer-to-boolean rule as the contact readers: nonzero is true.
                    customerContactInfo.set_isProcessed(cursor.getInt(cursor.getColumnIndex("IsProcessed")) != 0);
                    customerContactInfo.set_inputType(cursor.getInt(cursor.getColumnIndex("InputType")));
                    if (cursor.getString(cursor.getColumnIndex("ChangeDt")) != null) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ChangeDt")));
                        customerContactInfo.set_changeDt(date);
                    } else {
                        customerContactInfo.set_changeDt(null);
                    }

                    customerContactInfoList.add(customerContactInfo);
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "getContactDetailList");
            } finally {
                closeCursor(cursor);
            }
        }

        return customerContactInfoList;
    }

    /**
     * A contact id of -1 marks a contact that has not been stored and sends it to the insert path.
     * Any other id is treated as an existing row. The return value is null when no error line was
     * produced, otherwise one or more lines ending in CRLF.
     */
    public String mergeCustomerContact(CustomerContact customerContact) {
        if (customerContact.get_contactId() == -1) {
            return insertCustomerContact(customerContact);
        } else {
            return updateCustomerContact(customerContact);
        }
    }

    /**
     * Rewrites every editable column of one contact and then merges its info rows. Fields that are
     * null on the object are written as SQL NULL, so clearing a field on the object clears the
     * column.
     */
    private String updateCustomerContact(CustomerContact customerContact) {
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        String retString = "";
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                if (customerContact.get_firstName() != null) {
                    values.put("FirstName", customerContact.get_firstName());
                } else {
                    values.putNull("FirstName");
                }
                if (customerContact.get_lastName() != null) {
                    values.put("LastName", customerContact.get_lastName());
                } else {
                    values.putNull("LastName");
                }
                if (customerContact.get_phone() != null) {
                    values.put("Phone", customerContact.get_phone());
                } else {
                    values.putNull("Phone");
                }
                if (customerContact.get_fax() != null) {
                    values.put("Fax", customerContact.get_fax());
                } else {
                    values.putNull("Fax");
                }
                if (customerContact.get_email() != null) {
                    values.put("Email", customerContact.get_email());
                } else {
                    values.putNull("Email");
                }
                if (customerContact.get_title() != null) {
                    values.put("Title", customerContact.get_title());
                } else {
                    values.putNull("Title");
                }
                if (customerContact.get_contactFunction() != null) {
                    values.put("ContactFunction", customerContact.get_contactFunction());
                } else {
                    values.putNull("ContactFunction");
                }
                if (customerContact.get_note() != null) {
                    values.put("Note", customerContact.get_note());
                } else {
                    values.putNull("Note");
                }
                if (customerContact.get_department() != null) {
                    values.put("Department", customerContact.get_department());
                } else {
                    values.putNull("Department");
                }
                // IsNew and IsDeleted are copied from the object. IsProcessed becomes 1, which
                // puts the row into the set counted as unsent, and InputType becomes 1.
                values.put("IsNew", customerContact.get_isNew());
                values.put("IsDeleted", customerContact.get_isDeleted());
                values.put("IsProcessed", true);
                values.put("InputType", 1);
                // The timestamp uses the same pattern and Locale.US as the readers, so
                // getContactDetails can parse it back.
                values.put("ChangeDt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                // The match uses the customer's own type and the contact id. update returns how
                // many rows changed.
                int ret = db.update("CustomerContacts", values, "Code = ? AND " +
                                "Firm = ? AND " +
                                "Type = ? AND " +
                                "ContactId = ? "
                        , new String[]{customerContact.getCustomer().get_code(),
                                String.valueOf(customerContact.getCustomer().get_firm()),
                                String.valueOf(customerContact.getCustomer().get_type()),
                                String.valueOf(customerContact.get_contactId())});

                // Info rows are merged only when exactly one contact row was updated. With 0 or
                // several matches they are skipped and no error line is added.
                if (ret == 1) {
                    if (customerContact.get_contactInfoList() != null) {
                        for (int i = 0; i < customerContact.get_contactInfoList().size(); i++) {
                            // Each info merge reuses this db handle and appends either "" or one
                            // error line.
                            retString += mergeCustomerContactInfo(customerContact.get_contactInfoList().get(i), db);
                        }
                    }
                }

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateCustomerContact");
                retString += "The contact could not be updated.\r\n";
            }
        }
        // Each info merge returns "" on success or one error line on failure, and a failed
        // contact update adds its own line. A null result therefore means no error was reported.
        // It is also null when no contact row matched, because then no info rows are merged.
        return ((retString.trim().isEmpty())) ? null : retString;
    }

    /**
     * Inserts a new contact with the next free ContactId for the customer's code, firm and type,
     * then merges its info rows under that id.
     */
    private String insertCustomerContact(CustomerContact customerContact) {
        SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
        String retString = "";
        Cursor cursor = null;
        if (db != null) {
            try {
                // MAX over no rows is NULL and COALESCE turns it into 0, so the first contact of a
                // customer gets id 0. Example: existing ids 0, 1 and 4 give 5.
                String selectQuery = "SELECT COALESCE(MAX(ContactId) + 1, 0) AS ContactId FROM CustomerContacts WHERE Code = ? AND Firm = ? AND Type = ? ";
                cursor = db.rawQuery(selectQuery, new String[]{
                        customerContact.getCustomer().get_code(),
                        String.valueOf(customerContact.getCustomer().get_firm()),
                        String.valueOf(customerContact.getCustomer().get_type())});
                // An aggregate query without GROUP BY always returns one row, so the else branch
                // is reached only if the cursor has no row.
                if (cursor.moveToFirst()) {
                    // The new id is written into the passed object before the insert. The caller
                    // sees it even when the insert then fails.
                    customerContact.set_contactId(cursor.getInt(cursor.getColumnIndex("ContactId")));
                } else {
                    throw new Exception("insertCustomerContact -> unable to get MAX ContactId from CustomerContacts");
                }

                ContentValues values = new ContentValues();
                // Inserting Row
                values.put("Code", customerContact.getCustomer().get_code());
                values.put("Firm", customerContact.getCustomer().get_firm());
                values.put("Type", customerContact.getCustomer().get_type());
                values.put("ContactId", customerContact.get_contactId());
                if (customerContact.get_firstName() != null) {
                    values.put("FirstName", customerContact.get_firstName());
                } else {
                    values.putNull("FirstName");
                }
                if (customerContact.get_lastName() != null) {
                    values.put("LastName", customerContact.get_lastName());
                } else {
                    values.putNull("LastName");
                }
                if (customerContact.get_phone() != null) {
                    values.put("Phone", customerContact.get_phone());
                } else {
                    values.putNull("Phone");
                }
                if (customerContact.get_fax() != null) {
                    values.put("Fax", customerContact.get_fax());
                } else {
                    values.putNull("Fax");
                }
                if (customerContact.get_email() != null) {
                    values.put("Email", customerContact.get_email());
                } else {
                    values.putNull("Email");
                }
                if (customerContact.get_title() != null) {
                    values.put("Title", customerContact.get_title());
                } else {
                    values.putNull("Title");
                }
                if (customerContact.get_contactFunction() != null) {
                    values.put("ContactFunction", customerContact.get_contactFunction());
                } else {
                    values.putNull("ContactFunction");
                }
                if (customerContact.get_note() != null) {
                    values.put("Note", customerContact.get_note());
                } else {
                    values.putNull("Note");
                }
                if (customerContact.get_department() != null) {
                    values.put("Department", customerContact.get_department());
                } else {
                    values.putNull("Department");
                }
                // New contacts get IsProcessed 1, InputType 1, the current ChangeDt and IsNew 1.
                // IsDeleted is not set here.
                values.put("IsProcessed", true);
                values.put("InputType", 1);
                values.put("ChangeDt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                values.put("IsNew", 1);

                // SQLiteDatabase.insert returns -1 when the row could not be inserted. In that
                // case no info rows are merged and one error line is added.
                if (db.insert("CustomerContacts", null, values) != -1) {
                    if (customerContact.get_contactInfoList() != null) {
                        for (int i = 0; i < customerContact.get_contactInfoList().size(); i++) {
                            // Only the contact id is copied into each info row. Code, firm and
                            // type are taken from the info object as they are, so they must
                            // already match the customer for the rows to link.
                            customerContact.get_contactInfoList().get(i).set_contactId(customerContact.get_contactId());
                            retString += mergeCustomerContactInfo(customerContact.get_contactInfoList().get(i), db);
                        }
                    }
                } else {
                    retString += "The contact could not be added.\r\n";
                }

            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateCustomerContact");
                retString += "The contact could not be added.\r\n";
            } finally {
                closeCursor(cursor);
            }
        }

        // Same rule as the update path: null unless the contact insert or at least one info merge
        // returned an error line.
        return ((retString.trim().isEmpty())) ? null : retString;
    }

    private String mergeCustomerContactInfo(CustomerContactInfo customerContactInfo, SQLiteDatabase db) {
        // Info rows whose IsNew is 1 are inserted and all others are updated.
        // getContactDetailList reads stored rows back with IsNew 0, although
        // insertCustomerContactInfo stores the column as 1.
        if (customerContactInfo.get_isNew() == 1) {
            return insertCustomerContactInfo(customerContactInfo, db);
        } else {
            return updateCustomerContactInfo(customerContactInfo, db);
        }
    }

    /**
     * Updates type, value and bookkeeping columns of one info row found by its five-part key, and
     * returns "" unless an exception occurs. The update count is not checked, so a key that
     * matches no row also returns "".
     */
    private String updateCustomerContactInfo(CustomerContactInfo customerContactInfo, SQLiteDatabase db) {
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                // Updating Row
                values.put("InfoType", customerContactInfo.get_infoType());
                values.put("InfoValue", customerContactInfo.get_infoValue());
                // Info rows are marked IsProcessed 1 like their contact, but get InputType 0 where
                // the contact gets 1.
                values.put("IsProcessed", true);
                values.put("InputType", 0);
                values.put("ChangeDt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

                // updating row
                db.update("CustomerContactInfo", values, "Code = ? AND " +
                                "Firm = ? AND " +
                                "Type = ? AND " +
                                "ContactId = ? AND " +
                                "InfoId = ? "
                        , new String[]{customerContactInfo.get_code(),
                                String.valueOf(customerContactInfo.get_firm()),
                                String.valueOf(customerContactInfo.get_type()),
                                String.valueOf(customerContactInfo.get_contactId()),
                                String.valueOf(customerContactInfo.get_infoId())});
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "updateCustomerContactInfo");
                // The error line holds the info type and value and ends in CRLF, so lines from
                // several failed info rows stay separate when the contact merge concatenates them.
                return String.format("Napaka pri posodobitvi dodatnih informacij: %s:%s\r\n", customerContactInfo.get_infoType(), customerContactInfo.get_infoValue());
            }
        }

        return "";
    }

    /**
     * Inserts one info row with the next free InfoId under its contact and returns "" unless an
     * exception occurs. Only an exception produces the error line; a -1 result from insert still
     * returns "".
     */
    private String insertCustomerContactInfo(CustomerContactInfo customerContactInfo, SQLiteDatabase db) {
        Cursor cursor = null;
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                // As with ContactId, COALESCE makes the first info row of a contact get InfoId 0.
                // Existing ids 0 and 2 give 3.
                String selectQuery = "SELECT COALESCE(MAX(InfoId) + 1, 0) AS InfoId FROM CustomerContactInfo WHERE Code = ? AND Firm = ? AND Type = ? AND ContactId = ? ";
                cursor = db.rawQuery(selectQuery, new String[]{
                        customerContactInfo.get_code(),
                        String.valueOf(customerContactInfo.get_firm()),
                        String.valueOf(customerContactInfo.get_type()),
                        String.valueOf(customerContactInfo.get_contactId())});
                if (cursor.moveToFirst()) {
                    // The new InfoId is stored back into the object before the insert, so the
                    // caller's info row carries it afterwards.
                    customerContactInfo.set_infoId(cursor.getInt(cursor.getColumnIndex("InfoId")));
                } else {
                    throw new Exception("insertCustomerContact -> unable to get MAX ContactId from Stock");
                }

                // Inserting Row
                values.put("Code", customerContactInfo.get_code());
                values.put("Firm", customerContactInfo.get_firm());
                values.put("Type", customerContactInfo.get_type());
                values.put("ContactId", customerContactInfo.get_contactId());
                values.put("InfoId", customerContactInfo.get_infoId());
                values.put("InfoType", customerContactInfo.get_infoType());
                values.put("InfoValue", customerContactInfo.get_infoValue());
                // ContentValues stores these booleans in SQLite as 1 and 0, so the new row has
                // IsNew 1, IsDeleted 0 and IsProcessed 1.
                values.put("IsNew", true);
                values.put("IsDeleted", false);
                values.put("IsProcessed", true);
                values.put("InputType", 0);
                values.put("ChangeDt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));

                db.insert("CustomerContactInfo", null, values);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "insertCustomerContactInfo");
                return String.format("Napaka pri dodajanju novih informacij: %s:%s\r\n", customerContactInfo.get_infoType(), customerContactInfo.get_infoValue());
            } finally {
                closeCursor(cursor);
            }
        }

        return "";
    }
}
