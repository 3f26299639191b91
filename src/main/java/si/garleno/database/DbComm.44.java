package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Stock;
import si.garleno.supportclasses.CommonFunctions;

public class DbComm {
    Context context;

    /**
     * Writes the stock row, then the position row, then the active stock and the package in one
     * transaction. Any failure rolls all of them back and is returned as an error object, never
     * thrown.
     */
    public DbReturnObject updateServiceLOTorSerial(Position data, Head head, DocInfo docInfo) {
        DbReturnObject retObject = new DbReturnObject();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            boolean isSuccess = true;
            if (db == null) {
                throw new Exception("db object is null");
            }
            db.beginTransaction();
            try {
                // A missing stock is replaced by a new Stock so the getters below can be called on
                // it.
                if (data.get_stock() == null) data.set_stock(new Stock());
                //without a stock amount the position amounts are reset to zero
                if (data.get_stock().get_objectAmount1() == null) {
                    data.set_amount1(BigDecimal.ZERO);
                    data.set_prevAmount1(BigDecimal.ZERO);
                }
                ContentValues values;
                String where;
                String[] whereArgs;
                values = new ContentValues();
                values.put("ObjectAmount1", String.valueOf(data.get_stock().get_objectAmount1()));
                if (data.get_stock().get_objectDateTime() != null) {
                    // The fixed pattern and Locale.US keep stored timestamps in one text form on
                    // every device, so they sort and compare as strings.
                    values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data.get_stock().get_objectDateTime()));
                } else {
                    values.putNull("ObjectDateTime");
                }

                where = "SIdd = ? ";
                whereArgs = new String[]{String.valueOf(data.get_stock().get_sIdd())};

                // Exactly one stock row must match SIdd. Zero or several matches abort the whole
                // transaction.
                int nR = db.update("Stock", values, where, whereArgs);
                if (nR != 1) {
                    isSuccess = false;
                    throw new Exception("Only one row should be updated! Number of database updates:" + nR);
                }

                values = new ContentValues();
                values.put("Amount1", String.valueOf(data.get_amount1()));
                // Amount2 is written only when getCompanyID returns 411 for the document's firm.
                if (getCompanyID(docInfo.get_firm()) == 411) {
                    values.put("Amount2", String.valueOf(data.get_amount2()));
                }
                //prices are stored only when both are present
                if (data.get_price1() != null && data.get_price2() != null) {
                    values.put("Price1", String.valueOf(data.get_price1()));
                    values.put("Price2", String.valueOf(data.get_price2()));
                }

                //if discounts not null, store them
                if (data.get_discount() != null) {
                    values.put("Discount", String.valueOf(data.get_discount()));
                    if (data.get_sAPDiscountType() != null) {
                        values.put("SAPDiscountType", String.valueOf(data.get_sAPDiscountType()));
                    }
                }
                if (data.get_discount2() != null) {
                    values.put("Discount2", String.valueOf(data.get_discount2()));
                    if (data.get_sAPDiscount2Type() != null) {
                        values.put("SAPDiscount2Type", String.valueOf(data.get_sAPDiscount2Type()));
                    }
                }
                if (data.get_discount3() != null) {
                    values.put("Discount3", String.valueOf(data.get_discount3()));
                    if (data.get_sAPDiscount3Type() != null) {
                        values.put("SAPDiscount3Type", String.valueOf(data.get_sAPDiscount3Type()));
                    }
                }

                values.put("DTLastChange", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

                // These three columns are always written, so a null value here clears the stored
                // one.
                values.put("Notes", data.get_notes());
                values.put("PositionLink", data.get_positionLink());
                values.put("EHIdd", data.get_eHIdd());

                //the manual price flag is only written when it is set to 1
                if (data.get_priceManuallyModified() != null && data.get_priceManuallyModified() == 1) {
                    values.put("PriceManuallyModified", 1);
                }

                List<String> where_part = new LinkedList<>();
                // The LinkedHashMap keeps insertion order, so the argument array lines up with the
                // placeholders in where_part. Each key is a distinct column, so no argument is
                // overwritten.
                LinkedHashMap<String, String> where_part_args = new LinkedHashMap<>();
                where_part.add("Position = ? ");
                where_part_args.put("Position", String.valueOf(data.get_position()));
                where_part.add("Head = ? ");
                where_part_args.put("Head", head.get_head());
                where_part.add("Firm = ? ");
                where_part_args.put("Firm", String.valueOf(head.get_firm()));
                where_part.add("DocType = ? ");
                where_part_args.put("DocType", String.valueOf(head.get_docType()));
                where_part.add("DelNote = ? ");
                where_part_args.put("DelNote", getDelnote(head).get_delNote());
                where = join(where_part, " AND ");
                whereArgs = where_part_args.values().toArray(new String[where_part_args.values().size()]);

                nR = db.update("Position", values, where, whereArgs);
                if (nR != 1) {
                    throw new Exception("Position update failed! Number query results should be 1. Actual update results:" + nR);
                }
                isSuccess = true;
                // A non-empty result means failure. Throwing here also undoes the Stock and
                // Position updates above.
                String strActiveStockRes = updateActiveStockOnPositionUpdate(data, head, context, db);
                if (strActiveStockRes.length() > 0) {
                    throw new Exception(MessageFormat.format("Failed to update ACTIVE stock. Error: {0}", strActiveStockRes));
                }
                if (!updatePackageOnPosition(data, head, docInfo)) {
                    throw new Exception("Package not updated/inserted for position");
                }

            } catch (Exception e) {
                isSuccess = false;
                // Only the message is passed on. The outer catch logs it and turns it into the
                // error text.
                throw new Exception(e.getMessage());
            } finally {
                // The transaction is committed only when every step above succeeded. Otherwise
                // endTransaction rolls it back.
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
            // Reached only on success, so the error flag ends up false.
            retObject.set_isError(!isSuccess);
            return retObject;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "updateServiceLOTorSerial");
            retObject.set_errorText("updateServiceLOTorSerial: " + ex.getMessage());
            retObject.set_isError(true);
            return retObject;
        }
    }

    /**
     * Updates active stock on the source and destination locations when the position amount changes.
     *
     * @return empty string on success, otherwise the error message
     */
    public String updateActiveStockOnPositionUpdate(Position data, Head head, Context context, SQLiteDatabase db) {
        ContentValues values;
        BigDecimal objectAmount1 = BigDecimal.ZERO;

        // Every exception here is caught and returned as text, so callers must check the string
        // rather than catch.
        try {
            if (data.get_stock() == null) {
                throw new Exception("Can't update active stock! Connection Position-Stock missing.");
            }
            values = new ContentValues();
            boolean isProductService = CommonFunctions.isProductService(data.get_product());
            //services have no stock to update
            if (!isProductService && head.get_sourceWarehouseCode() != null) {
                List<Integer> result_siddList = getActiveStockSiddsForProduct(data.get_product(), head.get_sourceLocation(), data.get_stock().get_objectSerial());
                // More than one active row for the same product, location and serial is ambiguous
                // and is reported as an error.
                if (result_siddList.size() > 1) {
                    throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_multiple_results_error_message), data.get_product(), head.get_destinationLocation().get_code(), CommonFunctions.listSerialToString(data.get_product().get_serials(), "\n")));
                } else if (result_siddList.size() == 0) {
                    values.clear();
                    values.put("SIdd", getNextSidd());
                    values.put("LocCode", head.get_sourceLocation().get_code());
                    values.put("LocFirm", head.get_sourceLocation().get_firm());
                    values.put("LocType", head.get_sourceLocation().get_type());
                    values.put("OwnCode", "0");
                    values.put("OwnFirm", head.get_firm());
                    values.put("OwnType", 1001);
                    values.put("ObjectCode", data.get_product().get_code());
                    values.put("ObjectFirm", data.get_product().get_firm());
                    values.put("ObjectType", data.get_product().get_type());
                    // With no existing row at the source, the full stock amount is booked as
                    // negative. For example, 4 becomes -4.
                    values.put("ObjectAmount1", String.valueOf(new BigDecimal(-1).multiply(data.get_stock().get_objectAmount1())));
                    values.put("ObjectUnit1", data.get_product().get_unitType());
                    if (data.get_product().get_packUnitType() != null)
                        values.put("ObjectUnit2", data.get_product().get_packUnitType());
                    values.put("Status", 1);
                    if (data.get_stock().get_objectSerial() != null && !data.get_stock().get_objectSerial().isEmpty()) {
                        values.put("ObjectSerial", data.get_stock().get_objectSerial());
                    }
                    values.put("InsertDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    if (data.get_stock().get_objectDateTime() != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data.get_stock().get_objectDateTime()));
                    } else {
                        values.putNull("ObjectDateTime");
                    }
                    long rowid = db.insert("Stock", null, values);
                    // SQLiteDatabase.insert returns -1 when the row could not be inserted.
                    if (rowid == -1)
                        throw new Exception(context.getString(R.string.dbcomm_updatesaleposition_error_inserting_new_active_stock_row));
                } else {
                    objectAmount1 = getObjectAmount1ForSidd(result_siddList.get(0), db);
                    if (objectAmount1 == null) {
                        throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_error_retrieving_objectamount1), result_siddList.get(0)));
                    }
                    values.clear();
                    values.put("SIdd", result_siddList.get(0));
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    // Only the change since the last save is taken from the source. For example,
                    // stored 10 with amount 5 and previous amount 3 gives 10 - (5 - 3) = 8.
                    values.put("ObjectAmount1", String.valueOf(objectAmount1.subtract(data.get_amount1().subtract(data.get_prevAmount1()))));
                    if (data.get_stock().get_objectDateTime() != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data.get_stock().get_objectDateTime()));
                    } else {
                        values.putNull("ObjectDateTime");
                    }
                    long rowid = db.update("Stock", values, "SIdd = ? ", new String[]{String.valueOf(result_siddList.get(0))});
                    // The update count must be exactly one, because SIdd identifies a single row.
                    if (rowid != 1) {
                        throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_error_update_failed_message), rowid));
                    }
                }
            }

            // This mirrors the source block with the opposite sign and is skipped when there is no
            // destination warehouse code.
            if (!isProductService && head.get_destinationWarehouseCode() != null) {
                List<Integer> result_siddList = getActiveStockSiddsForProduct(data.get_product(), head.get_destinationLocation(), data.get_stock().get_objectSerial());
                if (result_siddList.size() > 1) {
                    throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_multiple_results_error_message), data.get_product(), head.get_destinationLocation().get_code(), (data.get_product().get_serials() != null) ? CommonFunctions.listSerialToString(data.get_product().get_serials(), "\n") : ""));
                } else if (result_siddList.size() == 0) {

                    values.clear();
                    values.put("SIdd", getNextSidd());
                    values.put("LocCode", head.get_destinationLocation().get_code());
                    values.put("LocFirm", head.get_destinationLocation().get_firm());
                    values.put("LocType", head.get_destinationLocation().get_type());
                    values.put("OwnCode", "0");
                    values.put("OwnFirm", head.get_firm());
                    values.put("OwnType", 1001);
                    values.put("ObjectCode", data.get_product().get_code());
                    values.put("ObjectFirm", data.get_product().get_firm());
                    values.put("ObjectType", data.get_product().get_type());
                    // A new destination row gets the full positive stock amount, not the
                    // difference.
                    values.put("ObjectAmount1", String.valueOf(data.get_stock().get_objectAmount1()));
                    values.put("ObjectUnit1", data.get_product().get_unitType());
                    values.put("ObjectUnit2", data.get_product().get_packUnitType());
                    values.put("Status", 1);
                    if (data.get_stock().get_objectSerial() != null && !"".equals(data.get_stock().get_objectSerial())) {
                        values.put("ObjectSerial", String.valueOf(data.get_stock().get_objectSerial()));
                    }

                    if (data.get_stock().get_objectDateTime() != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data.get_stock().get_objectDateTime()));
                    } else {
                        values.putNull("ObjectDateTime");
                    }
                    long rowid = db.insert("Stock", null, values);
                    if (rowid == -1)
                        throw new Exception(context.getString(R.string.dbcomm_updatesaleposition_error_inserting_new_active_stock_row));
                } else {
                    objectAmount1 = getObjectAmount1ForSidd(result_siddList.get(0), db);
                    if (objectAmount1 == null) {
                        throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_error_retrieving_objectamount1), result_siddList.get(0)));
                    }
                    values.clear();
                    values.put("SIdd", result_siddList.get(0));
                    values.put("ChangeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                    // The destination gains the same difference the source lost. For example,
                    // stored 10 with amount 5 and previous amount 3 gives 10 + 2 = 12.
                    values.put("ObjectAmount1", String.valueOf(objectAmount1.add(data.get_amount1().subtract(data.get_prevAmount1()))));
                    if (data.get_stock().get_objectDateTime() != null) {
                        values.put("ObjectDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data.get_stock().get_objectDateTime()));
                    } else {
                        values.putNull("ObjectDateTime");
                    }
                    long rowid = db.update("Stock", values, "SIdd = ? ", new String[]{String.valueOf(result_siddList.get(0))});
                    if (rowid != 1) {
                        throw new Exception(MessageFormat.format(context.getString(R.string.dbcomm_updatesaleposition_error_update_failed_message), rowid));
                    }
                }
            }
        } catch (Exception ex) {
            // An exception without a message still yields non-empty text, so the caller's length
            // check treats it as a failure.
            return (ex.getMessage() == null) ? ex.toString() : ex.getMessage();
        }
        try {
            // Runs only after both stock rows are written. The next call then moves only the new
            // difference instead of counting this one again.
            data.set_prevAmount1(data.get_amount1());
        } catch (Exception ex) {
            return (ex.getMessage() == null) ? ex.toString() : ex.getMessage();
        }
        return "";
    }

}
