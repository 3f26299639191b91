/*
 * Reads, writes and deletes picking-order data in the local SQLite database. It loads document
 * positions together with product, barcode, assortment and service details. It merges picked
 * positions with the order positions they link to. It stores a whole downloaded document across
 * the Head, Position, DelNote, Stock, link and ErpHeads tables in one transaction, and removes
 * documents by marking rows with status 999 and then deleting them. Every query goes through the
 * DatabaseHelper instance obtained from the stored context, while the shared DbComm supplies short
 * titles, delivery notes, customers and sale positions.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.R;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.ServiceDevice;
import si.garleno.domain.Stock;
import si.garleno.domain.WSPickingOrder.DelNote;
import si.garleno.domain.WSPickingOrder.Document;
import si.garleno.domain.WSPickingOrder.Documents_Stock_link;
import si.garleno.domain.WSPickingOrder.ErpHeads;
import si.garleno.domain.WSPickingOrder.HeadLinkErpHeads;
import si.garleno.domain.WSPickingOrder.HeadServiceInfo;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.ObjectCloner;

/**
 * All database operations that have to do with processing picking orders
 * functionality.
 */
public class DbCommPicking {

	/**
	 * Used to obtain the DatabaseHelper instance for every query and to load the localized error
	 * messages; it is set once by the constructor.
	 */
	Context context;
	/**
	 * Shared database facade used for short titles, delivery notes and sale-document positions;
	 * nothing in this class replaces or closes it.
	 */
	DbComm dbComm;

	/**
	 * Constructor.
	 *
	 * @param active_context the corresponding context.
	 * @param dbCommParam main database communication object.
     */
	public DbCommPicking(Context active_context, DbComm dbCommParam) {
		context = active_context;
		dbComm = dbCommParam;
	}

    /**
     * Safely closes the cursor objects.
     *
     * @param cursor cursor
     */
    void closeCursor(Cursor cursor) {
        // Accepts a null cursor and one that is already closed, so finally blocks can call it even
        // after earlier code closed and replaced the cursor.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

	/**
	 * Makes string with delimiter from a list of given strings.
	 *
	 * @param s the list of strings.
	 */
	private String join(List<String> s, String delimiter) {
		// Puts the delimiter only between elements: ["A = ? ", "B = ? "] with " AND " gives "A = ?
		// AND B = ? ", a single element comes back unchanged, and an empty list yields an empty
		// string.
		StringBuilder builder = new StringBuilder();
		Iterator<String> iter = s.iterator();
		while (iter.hasNext()) {
			builder.append(iter.next());
			// Stopping after the last element keeps a trailing delimiter out of the result.
			if (!iter.hasNext()) {
				break;
			}
			builder.append(delimiter);
		}
		return builder.toString();
	}

	//region GET FUNCTIONS
    /**
     * Converts order cart for service documents to picking.
     *
     * @param head document
     * @param orderHeads order heads
     * @param serviceGroup selected service group
     * @return All positions for document.
     */
    public List<Position> getServiceDocPositions(Head head, List<Head> orderHeads, int serviceGroup) {
        // Builds the service-group view of a picking document in two steps. Positions already on
        // the document are copied and merged by link, then order positions not yet picked are
        // added with a zero amount. Only positions whose ServiceGroupId equals serviceGroup are
        // kept, and a null group never matches.
        List<Position> positionList = new ArrayList<>();
        List<Position> docList;
        List<Position> orderPosList;
        Position clonedPos;
        boolean doesMatch;

        // A null head yields an empty list, never null.
        if(head == null)
            return positionList;

        try {
            // Without order heads there is nothing to pair, so the document's own positions are
            // filtered by group and returned without being merged by link.
            if (orderHeads == null) {
                docList = getPickingDocPositions(head);

                // keep only positions of the selected service group
                List<Position> removeItems = new ArrayList<>();
                // Items to drop are collected first and removed after the loop, because removing
                // from docList while iterating it would throw ConcurrentModificationException.
                for (Position currPos : docList) {
                    if (currPos.get_serviceGroupId() == null ||
                            currPos.get_serviceGroupId() != serviceGroup)
                        removeItems.add(currPos);
                }
                docList.removeAll(removeItems);
                return docList;
            }

            // Order positions of all order heads come from one query, and each row carries the
            // first order head's head and doc type.
            orderPosList = getPickingDocPositions(orderHeads);
            docList = getPickingDocPositions(head);

            for (Position pos : docList) {
                // Each document position is deep-copied, so the amount sums below change only the
                // copies placed in the result.
                clonedPos = (Position) ObjectCloner.deepCopy(pos);

                doesMatch = false;
                // Positions that share a PositionLink and an equal EHIdd collapse into the first
                // one kept. For example, link 4 with EHIdd 2 and amounts 3 and 2 yields a single
                // entry whose amount1 is 5.
                if (clonedPos.get_positionLink() != null) {
                    for (Position temp : positionList) {
                        if (temp.get_positionLink() != null &&
                                clonedPos.get_positionLink().intValue() == temp.get_positionLink().intValue() &&
                                CommonFunctions.equalIntegers(clonedPos.get_eHIdd(), temp.get_eHIdd())) {
                            doesMatch = true;
                            temp.set_amount1(temp.get_amount1().add(clonedPos.get_amount1()));
                            break;
                        }
                    }
                }

                // The merge test runs before the group filter, so a copy from another group that
                // matches an entry already kept still adds its amount to that entry.
                if (doesMatch)
                    continue;

                if (clonedPos.get_serviceGroupId() == null ||
                        clonedPos.get_serviceGroupId() != serviceGroup)
                    continue;

                positionList.add(clonedPos);
            }

            // Pairs each order position with the merged entry whose PositionLink equals the
            // order's Position number and whose EHIdd matches. The entry then takes the order's
            // expected and pack amounts.
            for (Position orderPos : orderPosList){
                boolean found = false;
                for (Position pos : positionList){
                    if (pos.get_positionLink() != null &&
                            orderPos.get_position() == pos.get_positionLink() &&
                            CommonFunctions.equalIntegers(orderPos.get_eHIdd(), pos.get_eHIdd())){
                        pos.set_expectedAmount(orderPos.get_expectedAmount());
                        // After this the entry's position number is the order line it belongs to
                        // rather than its own picking line number.
                        pos.set_position(pos.get_positionLink());
                        pos.set_orderPackAmount(orderPos.get_orderPackAmount());

                        pos.set_serviceCounterBefore(pos.get_serviceCounterBefore());
                        pos.set_serviceCounterAfter(pos.get_serviceCounterAfter());
                        pos.set_serviceWarranty(pos.is_serviceWarranty());
                        pos.set_serviceSerialNumber(pos.get_serviceSerialNumber());

                        found = true;
                        break;
                    }
                }
                if(found)
                    continue;

                // An order line with no picked entry is added only when it belongs to the
                // requested service group.
                if (orderPos.get_serviceGroupId() == null ||
                        orderPos.get_serviceGroupId() != serviceGroup)
                    continue;

                // Unpicked order lines are restamped with this document's head, firm, doc type and
                // delivery note, and get amount1 zero and status 1, so they appear as open lines.
                // getDelnote runs once for each such line.
                orderPos.set_head(head.get_head());
                orderPos.set_firm(head.get_firm());
                orderPos.set_docType(head.get_docType());
                orderPos.set_delNote(dbComm.getDelnote(head).get_delNote());
                orderPos.set_amount1(BigDecimal.ZERO);
                orderPos.set_status(1);
                positionList.add(orderPos);
            }

            return positionList;
        } catch (Exception ex) {
            // Any failure is logged and the positions collected so far are returned, so the caller
            // may receive a partial list.
            CommonFunctions.crashlyticsLog(ex, "getServiceDocPositions");
            return positionList;
        }
    }
    
	/**
	 * Returns positions for document.
	 *
	 * @param head document
	 * @param orderHeads order heads
	 * @return All positions for document.
	 */
	public List<Position> getPickingDocPositions(Head head, List<Head> orderHeads) {
		// Performs the same merge as getServiceDocPositions without the service-group filter.
		// Picked positions are summed by PositionLink and EHIdd, then each order position is
		// either attached to a matching picked entry or added as an open zero-amount line.
		List<Position> positionList = new ArrayList<>();
		List<Position> docList;
		List<Position> orderPosList;
		Position clonedPos;
		boolean doesMatch;

		if(head == null)
			return positionList;

		try {
			// With no order heads, the document's rows are returned unmerged, exactly as the
			// single-head loader reads them.
			if (orderHeads == null)
			{
				return getPickingDocPositions(head);
			}
			
			orderPosList = getPickingDocPositions(orderHeads);
			docList = getPickingDocPositions(head);
			
			if (docList != null){
				for (Position pos : docList){
					clonedPos = (Position) ObjectCloner.deepCopy(pos);
					
					doesMatch = false;
					if (clonedPos.get_positionLink() != null){
						for (Position temp : positionList){
							if (temp.get_positionLink() != null && 
							    clonedPos.get_positionLink().intValue() == temp.get_positionLink().intValue() && 
							    CommonFunctions.equalIntegers(clonedPos.get_eHIdd(), temp.get_eHIdd()))
							{
								doesMatch = true;
								temp.set_amount1(temp.get_amount1().add(clonedPos.get_amount1()));
								break;
							}
						}
					}
					
					if (!doesMatch){
						positionList.add(clonedPos);
					}
				}
			}
			
			if (orderPosList != null){
				for (Position orderPos : orderPosList){
					boolean found = false;
					for (Position pos : positionList){
						if (pos.get_positionLink() != null &&
						    orderPos.get_position() == pos.get_positionLink() &&
						    CommonFunctions.equalIntegers(orderPos.get_eHIdd(), pos.get_eHIdd()))
						{
							pos.set_expectedAmount(orderPos.get_expectedAmount());
							pos.set_position(pos.get_positionLink());
							pos.set_orderPackAmount(orderPos.get_orderPackAmount());
							found = true;
							break;
						}
					}
					
					// Unmatched order lines get this head's identifiers and a zero amount, so the
					// list covers both picked and still open lines.
					if (!found){
						orderPos.set_head(head.get_head());
						orderPos.set_firm(head.get_firm());
						orderPos.set_docType(head.get_docType());
						orderPos.set_delNote(dbComm.getDelnote(head).get_delNote());
						orderPos.set_amount1(BigDecimal.ZERO);
						orderPos.set_status(1);
						positionList.add(orderPos);
					}
				}	
			}
			
			return positionList;
		} catch (Exception ex) {
			// On error the partly built list is returned rather than an empty one.
			CommonFunctions.crashlyticsLog(ex, "getPickingDocPositions");
			return positionList;
		}
	}
	
	/**
	 * Returns positions for document.
	 *
	 * @param head document
	 * @return All positions for document.
	 */
	public List<Position> getPickingDocPositions (Head head)
	{
		// Wraps the single head in a one-element list so the multi-head loader does the work; a
		// null head ends in that loader's catch block and gives an empty list.
		List<Head> docHead = new ArrayList<Head>();
		docHead.add(head);
		return getPickingDocPositions(docHead);
	}
	
	/**
	 * Returns positions for document with aggregated detailed info.
	 *
	 * @param pickingHeads heads on document
	 * @return All positions for document.
	 */
	public List<Position> getPickingDocPositions (List<Head> pickingHeads)
	{
		// Loads every Position row of the given heads in one query and joins product, unit,
		// assortment, barcode and service-task data. All heads must share the first head's doc
		// type and firm, because only those two values are bound in the WHERE clause.
		List<Position> positionList = new ArrayList<Position>();
		Cursor cursor = null;

		List<String> conditionsList = new ArrayList<>();

		// Null or empty input gives an empty list before the database is touched. Short titles for
		// the Product objects are read once, for the first head's firm.
		if(pickingHeads == null)
			return positionList;

		try
		{
			HashMap<String, String> shortTitles;
			if (pickingHeads.size() <= 0){
				return positionList;
			} else {
				shortTitles = dbComm.getShortTitleHashMap(pickingHeads.get(0).get_firm());
			}

			SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

			if (db == null){
				return positionList;
			}

			// The Object_Interconnections join flags products on the customer's mandatory
			// assortment. The Barcode join picks an active default EAN with a null sidd, and the
			// ServiceTask join supplies service names. Several matching barcodes would yield
			// several rows for the same position.
			String selectQuery = " SELECT COALESCE(Position.Amount1_disp,0) AS Amount1_disp" +
					", Position.DocType" +
					", Position.Firm" +
					", Position.DelNote" +
					", Position.Position" +
					", Position.Code" +
					" , Position.PositionLink" +
					", Position.EHIdd" +
					", Position.Amount1" +
					", Position.Amount2" +
					", Position.ExpectedAmount" +
					", Products.Name_Full" +
					", Position.type" +
					", Position.Notes" +
					", COALESCE(Products.Pack, 1) as Pack " +
					", Products.Unit1" +
					", COALESCE(Types.DocumentIdent, '') as DocumentIdent" +
					", Position.Price1" +
					", Position.Price2" +
					", Position.Discount" +
					", Position.Discount2" +
					", Position.Discount3" +
					", Position.Discount4" +
					", Position.Discount5" +
					", Position.SAPDiscountType" +
					", Position.SAPDiscount2Type" +
					", Position.SAPDiscount3Type" +
					", Position.SAPPacking" +
					", Position.OrderPackAmount" +
					", Position.PriceManuallyModified" +
					", Position.ServiceGroupId" +
					", Position.ServicePosition" +
					", Products.AddParam1" +
					", Products.Tax" +
					", Products.Categ1" +
					", Products.Categ2" +
					", Products.Categ3" +
					", Products.BookkeepingType" +
					", Products.FixedAsset" +
					", Products.FixedAssetSerial" +
					", Object_Interconnections.Curr_Code" +
					// Custom fields
					",  Products.CustomField1" +
					",  Products.CustomField2" +
					",  Products.CustomField3" +
					",  Products.CustomField4" +
					",  Products.CustomField5" +
					",  Products.CustomField6" +
					",  Products.CustomField7" +
					",  Products.CustomField8" +
					",  Products.CustomField9" +
					",  Products.CustomField10" +
					",  Products.CustomField11" +
					",  Products.CustomField12" +
					",  Products.CustomField13" +
					",  b.barcode" +
					", Products.ComparisonCode" +
					", ServiceTask.Name_full as ServiceNameFull" +
					", ServiceTask.OrdinaryService" +
					", Products.MandatoryInputForCounterAndSerial" +
					" ,  Position.ServiceWarranty" +
					", Position.ServiceCounterBefore" +
					", Position.ServiceCounterAfter" +
					", Position.ServiceSerialNumber" +
					", Position.NextServiceDate " +
					" FROM Position" +
					" LEFT JOIN Products ON Products.Code = Position.Code AND Products.Firm = Position.Firm AND Products.Type = Position.Type " +
					" LEFT JOIN Types ON Types.Type = Products.Unit1 " +
					" LEFT JOIN Object_Interconnections ON Object_Interconnections.Curr_Code = Position.Code AND Object_Interconnections.Curr_Firm = Position.Firm and Object_Interconnections.Curr_Type = Position.Type AND Object_Interconnections.Code = ? and Object_Interconnections.Firm = ? AND Object_Interconnections.Type = ? " +
					" LEFT JOIN Barcode b ON b.code = Products.Code AND b.Firm = Products.firm AND b.Status = ? AND b.sidd IS NULL AND b.BcType = ? " +
					" LEFT JOIN ServiceTask ON ServiceTask.Code = Position.Code AND ServiceTask.Firm = Position.Firm AND ServiceTask.Type = Position.Type ";

			// Insertion order matters, because values() becomes the argument array. The join
			// placeholders (assortment code, firm and type, then barcode status and type) must
			// come before the WHERE placeholders (doc type, firm).
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

			// The assortment comes from the first head's customer. When any link in that chain is
			// null, -1 is bound for all three values so that the join placeholders still receive
			// arguments.
			if(pickingHeads.get(0).get_customer() != null && pickingHeads.get(0).get_customer().get_mandatoryAssortment() != null && pickingHeads.get(0).get_customer().get_mandatoryAssortment().get_code() != null){
				parameters.put("AssortmentCode", pickingHeads.get(0).get_customer().get_mandatoryAssortment().get_code());
				parameters.put("AssortmentFirm", String.valueOf(pickingHeads.get(0).get_customer().get_mandatoryAssortment().get_firm()));
				parameters.put("AssortmentType", String.valueOf(pickingHeads.get(0).get_customer().get_mandatoryAssortment().get_type()));
			} else {
				parameters.put("AssortmentCode", "-1");
				parameters.put("AssortmentFirm", "-1");
				parameters.put("AssortmentType", "-1");
			}
			// Status 1 and the default EAN type are bound to the barcode join's two placeholders.
			parameters.put("Barcode.Status", String.valueOf(1));
			parameters.put("Barcode.BcType", String.valueOf(IFC.TYPES.INFRASTRUCTURE.DEFAULT_EAN));

			conditionsList.add(" Position.DocType = ? ");
			conditionsList.add(" Position.Firm = ? ");

			// head values are quoted literals, so embedded quotes are escaped
			StringBuilder pickingMobosHeadsString = new StringBuilder();
			for (Head currPickingHead : pickingHeads){
				pickingMobosHeadsString.append("'").append(String.valueOf(currPickingHead.get_head()).replace("'", "''")).append("'").append(",");
			}
			// Removes the trailing comma; the list cannot be empty here because the empty case
			// returned above. For example, heads A and O'B give 'A','O''B'.
			pickingMobosHeadsString.deleteCharAt(pickingMobosHeadsString.lastIndexOf(","));
			conditionsList.add(" Position.Head IN (" + pickingMobosHeadsString.toString() + ") ");

            // Added after the join parameters so that they bind to the two WHERE placeholders,
            // which follow the joins in the SQL.
            parameters.put("DocType", String.valueOf(pickingHeads.get(0).get_docType()));
            parameters.put("Firm", String.valueOf(pickingHeads.get(0).get_firm()));

			// append filter conditions
			if (conditionsList.size() > 0) {
				String filterConditions = " WHERE " + join(conditionsList, " AND ");
				selectQuery += filterConditions;
			}

			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(selectQuery, whereArgs);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do
				{
					Position position = new Position();
					// Every row takes the first head's head and doc type, even when several heads
					// were queried, while firm, position and delivery note come from the row
					// itself.
					position.set_head(pickingHeads.get(0).get_head());
					position.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
					position.set_position(cursor.getInt(cursor.getColumnIndex("Position")));
					position.set_docType(pickingHeads.get(0).get_docType());
					position.set_delNote(cursor.getString(cursor.getColumnIndex("DelNote")));
					// PositionLink and EHIdd stay null for a NULL column, and the merge code
					// relies on that to skip linking.
					position.set_positionLink(cursor.isNull(cursor.getColumnIndex("PositionLink")) ? null : cursor.getInt(cursor.getColumnIndex("PositionLink")));
					position.set_eHIdd(cursor.isNull(cursor.getColumnIndex("EHIdd")) ? null : cursor.getInt(cursor.getColumnIndex("EHIdd")));

					// NULL amounts become zero, and the previous-amount fields start equal to the
					// loaded amounts.
					position.set_amount1(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount1")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount1"))));
					position.set_amount2(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("Amount2")) ? "0" : cursor.getString(cursor.getColumnIndex("Amount2"))));
					position.set_expectedAmount(CommonFunctions.newBigDecimal(cursor.isNull(cursor.getColumnIndex("ExpectedAmount")) ? "0" : cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
					position.set_prevAmount1(position.get_amount1());
					position.set_prevAmount2(position.get_amount2());
					position.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));
					// Prices and discounts stay null for a NULL column instead of defaulting to
					// zero, and the tax amount below is computed only when price1 is present.
					position.set_price1(cursor.isNull(cursor.getColumnIndex("Price1")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price1"))));
					position.set_price2(cursor.isNull(cursor.getColumnIndex("Price2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Price2"))));

					// True only when the assortment join found a row with a non-empty Curr_Code.
					position.set_onMandatoryAssortment((!cursor.isNull(cursor.getColumnIndex("Curr_Code")) && cursor.getString(cursor.getColumnIndex("Curr_Code")) != null) && !cursor.getString(cursor.getColumnIndex("Curr_Code")).isEmpty());

					position.set_discount(cursor.isNull(cursor.getColumnIndex("Discount")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount"))));
					position.set_discount2(cursor.isNull(cursor.getColumnIndex("Discount2")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount2"))));
					position.set_discount3(cursor.isNull(cursor.getColumnIndex("Discount3")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount3"))));
					position.set_discount4(cursor.isNull(cursor.getColumnIndex("Discount4")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount4"))));
					position.set_discount5(cursor.isNull(cursor.getColumnIndex("Discount5")) ? null : CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Discount5"))));

					position.set_sAPPacking(cursor.getString(cursor.getColumnIndex("SAPPacking")));

					if(!cursor.isNull(cursor.getColumnIndex("OrderPackAmount"))){
						position.set_orderPackAmount(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("OrderPackAmount"))));
					}
					position.set_priceManuallyModified(cursor.isNull(cursor.getColumnIndex("PriceManuallyModified")) ? null : cursor.getInt(cursor.getColumnIndex("PriceManuallyModified")));

					if(!cursor.isNull(cursor.getColumnIndex("ServiceGroupId")))
						position.set_serviceGroupId(cursor.getInt(cursor.getColumnIndex("ServiceGroupId")));

					if(!cursor.isNull(cursor.getColumnIndex("ServicePosition")))
						position.set_servicePosition(cursor.getInt(cursor.getColumnIndex("ServicePosition")));

					if(!cursor.isNull(cursor.getColumnIndex("ServiceNameFull")))
						position.set_serviceNameFull(cursor.getString(cursor.getColumnIndex("ServiceNameFull")));
					
					if(!cursor.isNull(cursor.getColumnIndex("OrdinaryService")))
						position.set_serviceOrdinaryService(cursor.getInt(cursor.getColumnIndex("OrdinaryService")));
					
					// Boolean.parseBoolean is true only for the text "true" in any letter case, so
					// a stored 1 reads as false.
					if(!cursor.isNull(cursor.getColumnIndex("ServiceWarranty")))
						position.set_serviceWarranty(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ServiceWarranty"))));

					if(!cursor.isNull(cursor.getColumnIndex("ServiceCounterBefore")))
						position.set_serviceCounterBefore(cursor.getInt(cursor.getColumnIndex("ServiceCounterBefore")));

					if(!cursor.isNull(cursor.getColumnIndex("ServiceCounterAfter")))
						position.set_serviceCounterAfter(cursor.getInt(cursor.getColumnIndex("ServiceCounterAfter")));

					if(!cursor.isNull(cursor.getColumnIndex("ServiceSerialNumber")))
						position.set_serviceSerialNumber(cursor.getString(cursor.getColumnIndex("ServiceSerialNumber")));

					// A date that does not parse as yyyy-MM-dd HH:mm:ss leaves the date null and
					// the row is still added; an empty string also gives null.
					if(!cursor.isNull(cursor.getColumnIndex("NextServiceDate")))
					{
						String dateStr = cursor.getString(cursor.getColumnIndex("NextServiceDate"));

						if(dateStr != null && !dateStr.isEmpty())
						{
							try
							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								Date date = sdf.parse(dateStr);
								position.set_nextServiceDate(date);
							}
							catch (ParseException ex)
							{
								ex.printStackTrace();
								position.set_nextServiceDate(null);
							}
						}
						else
						{
							position.set_nextServiceDate(null);
						}
					}
					
					// Product columns can be NULL when the LEFT JOIN to Products found nothing.
					// Pack is coalesced to 1 in SQL, and Tax falls back to 0 here.
					Product product = new Product(shortTitles);
					product.set_name_full(cursor.getString(cursor.getColumnIndex("Name_full")));
					product.set_code(cursor.getString(cursor.getColumnIndex("Code")));
					product.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
					product.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
					product.set_productPack(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Pack")) == null ? "1" : cursor.getString(cursor.getColumnIndex("Pack"))));
					product.set_unitTitle(cursor.getString(cursor.getColumnIndex("DocumentIdent")));
					product.set_unitType(cursor.isNull(cursor.getColumnIndex("Unit1")) ? null : cursor.getInt(cursor.getColumnIndex("Unit1")));

					product.set_addParam1(cursor.getString(cursor.getColumnIndex("AddParam1")));
					product.set_tax(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("Tax")) != null ? cursor.getString(cursor.getColumnIndex("Tax")) : "0"));
					product.set_categ1(cursor.getString(cursor.getColumnIndex("Categ1")));
					product.set_categ2(cursor.getString(cursor.getColumnIndex("Categ2")));
					product.set_categ3(cursor.getString(cursor.getColumnIndex("Categ3")));
					product.set_defaultBarcode(cursor.isNull(cursor.getColumnIndex("BarCode")) ? null : cursor.getString(cursor.getColumnIndex("BarCode")));

					product.set_bookkeepingType(cursor.getString(cursor.getColumnIndex("BookkeepingType")));
					product.set_fixedAsset(cursor.getInt(cursor.getColumnIndex("FixedAsset")));
					product.set_fixedAssetSerial(cursor.getString(cursor.getColumnIndex("FixedAssetSerial")));

					product.set_customField1(cursor.getString(cursor.getColumnIndex("CustomField1")));
					product.set_customField2(cursor.getString(cursor.getColumnIndex("CustomField2")));
					product.set_customField3(cursor.getString(cursor.getColumnIndex("CustomField3")));
					product.set_customField4(cursor.getString(cursor.getColumnIndex("CustomField4")));
					product.set_customField5(cursor.getString(cursor.getColumnIndex("CustomField5")));
					product.set_customField6(cursor.getString(cursor.getColumnIndex("CustomField6")));
					product.set_customField7(cursor.getString(cursor.getColumnIndex("CustomField7")));
					product.set_customField8(cursor.getString(cursor.getColumnIndex("CustomField8")));
					product.set_customField9(cursor.getString(cursor.getColumnIndex("CustomField9")));
					product.set_customField10(cursor.getString(cursor.getColumnIndex("CustomField10")));
					product.set_customField11(cursor.getString(cursor.getColumnIndex("CustomField11")));
					product.set_customField12(cursor.getString(cursor.getColumnIndex("CustomField12")));
					product.set_customField13(cursor.getString(cursor.getColumnIndex("CustomField13")));

					product.set_comparisonCode(cursor.getString(cursor.getColumnIndex("ComparisonCode")));
					// Only the value 1 turns on the mandatory counter-and-serial input.
					product.set_mandatoryInputForCounterAndSerial(cursor.getInt(cursor.getColumnIndex("MandatoryInputForCounterAndSerial")) == 1);

					position.set_product(product);

					// tax amount based on price1
					BigDecimal price1 = BigDecimal.ZERO;
					if(product.get_tax() != null && position.get_price1() != null){
						// The divide by 100 is exact, then the result is rounded to two places.
						// Example: price1 9.99 and tax 9.5 give 94.905, which divided by 100 is
						// 0.94905, and after setScale(2) 0.95. With 12.50 and 22 the result is
						// 2.75.
						price1 = position.get_price1().multiply(product.get_tax()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
					}
					position.set_printAmountTax(price1);

					// stock
					position.set_stock(new Stock());

					// adding object to list
					positionList.add(position);
				} while (cursor.moveToNext());
			}

			return positionList;

		}
		catch (Exception ex)
		{
			// A failure on any row discards all rows read so far and returns an empty list.
			CommonFunctions.crashlyticsLog(ex, "getPickingDocPositions");
			return new ArrayList<Position>();
		}
        finally {
            closeCursor(cursor);
        }
	}

	public int getNextPositionLink (List<Position> positionList){
		// Returns one more than the largest Position or PositionLink seen, so a new line collides
		// with neither numbering. Positions 3 and 5 with link 7 give 8, and a null or empty list
		// gives 1.
		int retInt = 0;

		if(positionList != null) {
			for (Position pos : positionList) {
				if (pos.get_position() > retInt) {
					retInt = pos.get_position();
				}
				if (pos.get_positionLink() != null && pos.get_positionLink() > retInt) {
					retInt = pos.get_positionLink();
				}
			}
		}

		return retInt + 1;
	}
	//endregion
	
	//region INSERT FUNCTIONS
	/**
	 * Inserts picking document into database.
	 *
	 * @param document document
	 * @return true on success
	 */
	public Boolean createPickingDocument(Document document, FragmentActivity activity) throws Exception{
		SQLiteDatabase db;
		ContentValues values;
		Cursor cursor = null;

		// Unlike the readers, this method throws rather than returning false; when it returns, the
		// result is always true.
		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db == null)
			throw new Exception("createPickingDocument -> db object is null");

		try
		{
			// All inserts below share this transaction. Any exception skips
			// setTransactionSuccessful, so endTransaction in the finally block rolls back every
			// row written here.
			db.beginTransaction();

			values = new ContentValues();

			// Translates each incoming Stock SIdd to the locally assigned one, so the link rows
			// can point at the new numbers.
			Map<Integer, Integer> siddMap = new HashMap<>();
			Integer siddNumber = -1;
			Integer didd = -1;

			// The next free Sidd is MAX+1, or 0 when Stock is empty, because MAX over no rows is
			// NULL and COALESCE turns NULL+1 into 0.
			String selectQuery = "SELECT COALESCE(MAX(Sidd) + 1, 0) AS SIdd FROM Stock";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst())
			{
				siddNumber = cursor.getInt(cursor.getColumnIndex("SIdd"));
			}
			else
			{
				throw new Exception("createPickingDocument -> unable to get MAX Sidd from Stock");
			}

			// Didd numbering for Documents_stock_link works the same way.
			selectQuery = "SELECT COALESCE(MAX(Didd) + 1, 0) AS DIdd FROM Documents_stock_link";
			closeCursor(cursor);
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst())
			{
				didd = cursor.getInt(cursor.getColumnIndex("DIdd"));
			}
			else
			{
				throw new Exception("createPickingDocument -> unable to get MAX Didd from Documents_stock_link");
			}

			// Only the first Head entry is checked. If a document with that head is already
			// stored, it is deleted before the new rows are inserted.
			if(document.Head != null && !document.Head.isEmpty())
			{
				selectQuery = "SELECT COUNT(Head) AS HeadCount FROM Head WHERE Head = ?";

				LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
				parameters.put("Head", document.Head.get(0).Head);
				String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

				closeCursor(cursor);
				cursor = db.rawQuery(selectQuery, whereArgs);
				if (cursor.moveToFirst()){
					if(cursor.getInt(cursor.getColumnIndex("HeadCount")) > 0){
						// A new DbComm is built from the activity to reach the picking helper, and
						// a failed delete aborts the whole import with a localized message.
						DbComm dbMain = new DbComm(activity);
						List<String> head = new ArrayList<>();
						head.add(document.Head.get(0).Head);
						if(!dbMain.getPicking().deletePickingDocuments(head, document.Head.get(0).Firm))
							throw new Exception(activity.getString(R.string.picking_order_document_delete_failure));
					}
				}
				else{
					throw new Exception("unable check if document exists on terminal");
				}
			}

			// Head table
			values.clear();
			// Each public field of the transfer class becomes a column of the same name. Null
			// fields are left out of the insert, Date fields are written as yyyy-MM-dd HH:mm:ss in
			// the US locale, and everything else is stored as its toString text.
			Field[] fields = si.garleno.domain.WSPickingOrder.Head.class.getFields();
			if(document.Head != null)
			{
				for(si.garleno.domain.WSPickingOrder.Head currObject : document.Head)
				{
					values.clear();
					for (int i = 0, length = fields.length; i < length; i++)
					{
						Field currField = fields[i];

						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								// A public serialVersionUID is also returned by getFields, so it
								// is skipped by name rather than written as a column.
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}
								
								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					// insert returns -1 on failure; throwing here rolls back the rows already
					// inserted in this transaction.
					if(db.insert("Head", null, values) == -1)
					{
						throw new Exception("Failed to insert Head");
					}
				}
			}
			else
			{
				// Head, Position, DelNote, Stock and Documents_Stock_link are required. A null
				// list aborts the import with the localized missing-structure message naming the
				// table.
				throw new Exception(MessageFormat.format(context.getString(R.string.dbcommpicking_missing_structure_error), "Head"));
			}

			// Position table

			fields = si.garleno.domain.WSPickingOrder.Position.class.getFields();
			// Position rows are copied field by field with the same rules as Head, including the
			// Date format and the serialVersionUID skip.
			if(document.Position != null)
			{
				for(si.garleno.domain.WSPickingOrder.Position currObject : document.Position)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}
								
								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					if(db.insert("Position", null, values) == -1)
					{
						throw new Exception("Failed to insert Position");
					}
				}
			}
			else
			{
				throw new Exception(MessageFormat.format(context.getString(R.string.dbcommpicking_missing_structure_error), "Position"));
			}

			// DelNote table

			values.clear();
			fields = DelNote.class.getFields();
			// DelNote rows follow the same field-to-column rules.
			if(document.DelNote != null)
			{
				for(DelNote currObject : document.DelNote)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}
								
								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					if(db.insert("DelNote", null, values) == -1)
					{
						throw new Exception("Failed to insert DelNote");
					}
				}
			}
			else
			{
				throw new Exception(MessageFormat.format(context.getString(R.string.dbcommpicking_missing_structure_error), "DelNote"));
			}

			// Stock table
			
			values.clear();
			// Stock rows get fresh local SIdd values in insertion order, and the incoming SIdd is
			// remembered in siddMap. For example, incoming 10 and 11 with a next free Sidd of 42
			// are stored as 42 and 43, mapping 10 to 42 and 11 to 43.
			fields = si.garleno.domain.WSPickingOrder.Stock.class.getFields();
			if(document.Stock != null)
			{
				for(si.garleno.domain.WSPickingOrder.Stock currObject : document.Stock)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
						
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else if("SIdd".toUpperCase().equals(currField.getName().toUpperCase()))
							{
								values.put(currField.getName(), siddNumber);
								// The incoming SIdd must be integer text, or parseInt throws and
								// the import rolls back. A repeated incoming SIdd overwrites its
								// earlier map entry.
								siddMap.put(Integer.parseInt(currField.get(currObject).toString()), siddNumber);
								siddNumber++;
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}
								
								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					if(db.insert("Stock", null, values) == -1)
					{
						throw new Exception("Failed to insert Stock");
					}
				}
			}
			else
			{
				throw new Exception(MessageFormat.format(context.getString(R.string.dbcommpicking_missing_structure_error), "Stock"));
			}

			// Documents_Stock_link table
			
			values.clear();
			// This block must run after the Stock block because it reads siddMap; in the example
			// above, a link row with incoming SIdd 11 is stored with 43. An SIdd absent from the
			// map puts null into the column. DIdd is replaced by a running counter starting at the
			// next free Didd.
			fields = Documents_Stock_link.class.getFields();
			if(document.Documents_Stock_link != null)
			{
				for(Documents_Stock_link currObject : document.Documents_Stock_link)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}

								if("SIdd".toUpperCase().equals(currField.getName().toUpperCase()))
								{
									values.put(currField.getName(), siddMap.get(Integer.parseInt(currField.get(currObject).toString())));
								}
								else if("DIdd".toUpperCase().equals(currField.getName().toUpperCase()))
								{
									values.put(currField.getName(), didd);
									didd++;
								}
								else
								{
									values.put(currField.getName(), currField.get(currObject).toString());
								}
							}
						}
					}
					if(db.insert("Documents_stock_link", null, values) == -1)
					{
						throw new Exception("Failed to insert Documents_Stock_link");
					}
				}
			}
			else
			{
				throw new Exception(MessageFormat.format(context.getString(R.string.dbcommpicking_missing_structure_error), "Documents_Stock_link"));
			}

			// ErpHeads table
			
			values.clear();
			// ErpHeads, HeadLinkErpHeads and HeadServiceInfo are optional, and a null list for any
			// of them is simply skipped.
			fields = ErpHeads.class.getFields();
			if(document.ErpHeads != null)
			{
				for(ErpHeads currObject : document.ErpHeads)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}

								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					
					// if the insert fails, renumber the existing EHIdd and retry once
					boolean isEHIddValid = false;
					// A second failure or a failed renumbering aborts the import. For example,
					// with an existing EHIdd 5, that row and its link row move to 10005, and the
					// new row is then inserted as 5.
					for (int i = 0; i < 2; i++)
					{
						if (db.insert("ErpHeads", null, values) == -1){
							if(i == 0){
								if(!executeErpHeadsEhiddRenumbering(currObject.EHIdd)) {
									throw new Exception("Failed to insert ErpHeads");
								}
							}
							else
							{
								throw new Exception("Failed to insert ErpHeads");
							}
						}
						else{
							isEHIddValid = true;
							break;
						}
					}
					
					if(!isEHIddValid)
					{
						throw new Exception("Failed to insert ErpHeads");
					}
				}
			}
			
			// HeadLinkErpHeads table
			
			values.clear();
			// Inserted after ErpHeads, so a renumbering above touches only link rows that already
			// existed, never the new ones.
			fields = HeadLinkErpHeads.class.getFields();
			if(document.HeadLinkErpHeads != null)
			{
				for(HeadLinkErpHeads currObject : document.HeadLinkErpHeads)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}
								
								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					if(db.insert("HeadLinkErpHeads", null, values) == -1)
					{
						throw new Exception("Failed to insert HeadLinkErpHeads");
					}
				}
			}

			// HeadServiceInfo			
			values.clear();
			fields = HeadServiceInfo.class.getFields();
			if(document.HeadServiceInfo != null)
			{
				for(HeadServiceInfo currObject : document.HeadServiceInfo)
				{
					values.clear();
					for (Field currField : fields)
					{
						if(currField.get(currObject) != null)
						{
							if(currField.getType().equals(Date.class))
							{
								values.put(currField.getName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currField.get(currObject)));
							}
							else
							{
								if(currField.getName().toUpperCase().equals("SERIALVERSIONUID"))
								{
									continue;
								}

								values.put(currField.getName(), currField.get(currObject).toString());
							}
						}
					}
					if(db.insert("HeadServiceInfo", null, values) == -1)
					{
						throw new Exception("Failed to insert HeadServiceInfo");
					}
				}
			}

			// Reached only when every insert succeeded; marks the transaction to be committed at
			// endTransaction.
			db.setTransactionSuccessful();

			return true;

		}
		catch (Exception ex)
		{
			// The exception is logged and rethrown as a plain Exception carrying only the message,
			// so the caller loses the original type and stack trace.
			CommonFunctions.crashlyticsLog(ex, "insertSalePosition");
			throw new Exception(ex.getMessage());
		}
		finally
		{
			// Ends the transaction on every path, committing only when it was marked successful,
			// and then closes the last cursor.
			db.endTransaction();
            closeCursor(cursor);
        }
	}

	/**
	 * Executes ErpHeads EHIdd renumbering.
	 *
	 * @param ehIdd current EHIdd
	 * @return false if any of the renumbering statements did not affect exactly one row
	 */
	private boolean executeErpHeadsEhiddRenumbering(Integer ehIdd) throws Exception {

		SQLiteStatement statement;
		SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

		// Without a database nothing is renumbered and true is returned.
		if (db != null) {
			db.beginTransaction();
		} else {
			return true;
		}

		String query;

		try {
			// The INSERT has no column list, so its eleven SELECT expressions must follow the
			// ErpHeads table's column order. It copies the row with EHIdd raised by 10000, turning
			// 5 into 10005.
			query = " INSERT INTO ErpHeads " +
					" SELECT PartD" +
					", PartC" +
					", PartB" +
					", PartA" +
					", EHIdd + 10000" +
					", TIdd" +
					", Firm" +
					", ErpDocIdd" +
					", Status" +
					", Add1" +
					", Add2 FROM ErpHeads WHERE EHIdd = ? ";
			statement = db.compileStatement(query);
			statement.bindLong(1, ehIdd);
			// Each step must touch exactly one row. Returning false skips
			// setTransactionSuccessful, so endTransaction in the finally block discards this
			// transaction's changes. Two link rows carrying the same EHIdd make the link update
			// hit two rows and end the renumbering with false.
			if (statement.executeUpdateDelete() != 1) {
				return false;
			}

			query = " UPDATE HeadLinkErpHeads SET EHIdd = EHIdd + 10000 WHERE EHIdd = ? ";
			statement = db.compileStatement(query);
			statement.bindLong(1, ehIdd);
			if (statement.executeUpdateDelete() != 1) {
				return false;
			}

			// The original row is deleted last, after its copy and the moved links exist, which
			// frees the EHIdd for the caller's retry.
			query = " DELETE FROM ErpHeads WHERE EHIdd = ? ";
			statement = db.compileStatement(query);
			statement.bindLong(1, ehIdd);
			if (statement.executeUpdateDelete() != 1) {
				return false;
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "executeErpHeadsEhiddRenumbering");
			// Errors are logged and rethrown with the original message only.
			throw new Exception(e.getMessage());
		} finally {
			db.endTransaction();
		}

		return true;
	}
	//endregion

	//region SET FUNCTIONS
	/**
	 * Sets a column value in HeadServiceInfo for the given service document.
	 *
	 * @param head - head object
	 * @param column - column to modify
	 * @param newValue - value for column update
	 */
	public void setServiceDocSpecificData(Head head, String column, String newValue) {
		SQLiteDatabase db;

		db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();

		try {
			if (db != null) {
				// The column name is concatenated into the SQL text, so it must be a real
				// HeadServiceInfo column; only the value and the three keys are bound.
				String query = " UPDATE HeadServiceInfo SET " + column + " = ? ";

				query += " WHERE HeadServiceInfo.Head = ? " +
					"\tAND HeadServiceInfo.Firm = ? " +
					"\tAND HeadServiceInfo.DocType = ?";

				SQLiteStatement statement = db.compileStatement(query);

				// A null newValue stores SQL NULL.
				if(newValue != null)
					statement.bindString(1, newValue);
				else
					statement.bindNull(1);

				// The row is found by the head's HeadLinkMobos value, not by its own head,
				// together with firm and doc type.
				statement.bindString(2, head.get_headLinkMobos());
				statement.bindLong(3, head.get_firm());
				statement.bindLong(4, head.get_docType());
				// The count of updated rows is ignored, so a missing row changes nothing, and any
				// error is only logged.
				statement.executeUpdateDelete();
			} else {
				throw new Exception("db is null");
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "setServiceDocSpecificData");
		}
	}
	//endregion

	//region UPDATE FUNCTIONS
	/**
	 * Fetches picking document heads as the list object from the database.
	 * <p/>
	 * In case of error throws an exception.
	 *
	 * @return picking document heads, or null if no head identifiers are given.
	 */
	public List<Head> getPickingDocumentHeads (List<String> head) throws Exception
	{
		// A null list gives null rather than an empty list.
		if (head == null)
			return null;
		SQLiteDatabase db;
		String query;
		Cursor cursor = null;

		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db == null)
			throw new Exception("getPickingDocumentHead -> db object is null");
		
		try {
			// head values are quoted literals, so embedded quotes are escaped
			StringBuilder heads = new StringBuilder();
			for (String headString: head){
				heads.append("'").append(String.valueOf(headString).replace("'", "''")).append("'").append(",");
			}
			
			// Drops the trailing comma when at least one head was appended.
			int index = heads.lastIndexOf(",");
			if (index > -1)
				heads.deleteCharAt(index);
			
			List<Head> retHeads = new ArrayList<Head>();
			
			// ERPOrderNr concatenates PartC, PartB and PartA of the linked ERP head; SQLite's ||
			// yields NULL when any part is NULL or no ERP head is linked. A head linked to several
			// ERP heads comes back once per link.
			query = " SELECT (EH.PartC || EH.PartB || EH.PartA) AS ERPOrderNr "+
					", H.* "+
					", SourceWH.Name_full SourceWarehouseName"+
					", DestinationWH.Name_full DestinationWarehouseName "+
					"FROM Head AS H "+
					"LEFT JOIN HeadLinkErpHeads HLE ON HLE.Head = H.Head AND HLE.Firm = H.Firm AND HLE.DocType = H.DocType "+
					"LEFT JOIN ErpHeads EH ON EH.EHIdd = HLE.EHIdd "+
					"LEFT JOIN Customer SourceWH ON SourceWH.Code = H.SourceWarehouseCode AND SourceWH.Firm = H.Firm AND SourceWH.Type = H.SourceWarehouseType "+
					"LEFT JOIN Customer DestinationWH ON DestinationWH.Code = H.DestinationWarehouseCode AND DestinationWH.Firm = H.Firm AND DestinationWH.Type = H.DestinationWarehouseType "+
					"WHERE H.Head IN (" + heads.toString() + ")";
			
			// The map stays empty because the heads are inlined in the SQL, so no arguments are
			// bound.
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			
			cursor = db.rawQuery(query, whereArgs);
			if(cursor.moveToFirst()){
				do {
					Head linkedBaseHead = new Head();
					linkedBaseHead.set_firm(cursor.getInt(cursor.getColumnIndex("Firm")));
					linkedBaseHead.set_head(cursor.getString(cursor.getColumnIndex("Head")));
					linkedBaseHead.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));
					linkedBaseHead.set_code(cursor.getString(cursor.getColumnIndex("Code")));
					linkedBaseHead.set_type(cursor.getInt(cursor.getColumnIndex("Type")));
					// headLink receives the ERP order number, while the stored HeadLink column
					// goes into acDoc1.
					linkedBaseHead.set_headLink(cursor.getString(cursor.getColumnIndex("ERPOrderNr")));
					linkedBaseHead.set_notes(cursor.getString(cursor.getColumnIndex("Notes")));
					linkedBaseHead.set_acDoc1(cursor.getString(cursor.getColumnIndex("HeadLink")));
					// DTAdd1 must be in yyyy-MM-dd HH:mm:ss form, and a parse error aborts the
					// whole call with an exception.
					if(!cursor.isNull(cursor.getColumnIndex("DTAdd1"))){
						linkedBaseHead.set_dTAdd1(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("DTAdd1"))));
					}
					if(!cursor.isNull(cursor.getColumnIndex("DeliveryName"))){
						linkedBaseHead.set_deliveryName(cursor.getString(cursor.getColumnIndex("DeliveryName")));
					}
					if(!cursor.isNull(cursor.getColumnIndex("ContactPerson"))){
						linkedBaseHead.set_contactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
					}
					if(!cursor.isNull(cursor.getColumnIndex("ContactPersonPayer"))){
						linkedBaseHead.set_contactPersonPayer(cursor.getString(cursor.getColumnIndex("ContactPersonPayer")));
					}

					// multi location params
					linkedBaseHead.set_sourceWarehouseCode(cursor.getString(cursor.getColumnIndex("SourceWarehouseCode")));
					if(!cursor.isNull(cursor.getColumnIndex("SourceWarehouseType"))){
						linkedBaseHead.set_sourceWarehouseType(cursor.getInt(cursor.getColumnIndex("SourceWarehouseType")));
					}
					linkedBaseHead.set_sourceWarehouseName(cursor.getString(cursor.getColumnIndex("SourceWarehouseName")));
					linkedBaseHead.set_destinationWarehouseCode(cursor.getString(cursor.getColumnIndex("DestinationWarehouseCode")));
					if(!cursor.isNull(cursor.getColumnIndex("DestinationWarehouseType"))){
						linkedBaseHead.set_destinationWarehouseType(cursor.getInt(cursor.getColumnIndex("DestinationWarehouseType")));
					}
					linkedBaseHead.set_destinationWarehouseName(cursor.getString(cursor.getColumnIndex("DestinationWarehouseName")));

					// The customer is loaded with a separate DbComm query for each row.
					linkedBaseHead.set_customer(new DbComm(context).getCustomer(linkedBaseHead.get_code(),linkedBaseHead.get_firm(),linkedBaseHead.get_type()));

					// Null discounts become zero, while non-numeric text throws and aborts the
					// call.
					String discount0 = cursor.getString(cursor.getColumnIndex("Discount"));
					linkedBaseHead.set_discount(discount0 == null ? BigDecimal.ZERO : new BigDecimal(discount0));
					discount0 = cursor.getString(cursor.getColumnIndex("Discount2"));
					linkedBaseHead.set_discount2(discount0 == null ? BigDecimal.ZERO : new BigDecimal(discount0));
					discount0 = cursor.getString(cursor.getColumnIndex("Discount3"));
					linkedBaseHead.set_discount3(discount0 == null ? BigDecimal.ZERO : new BigDecimal(discount0));
					discount0 = cursor.getString(cursor.getColumnIndex("Discount4"));
					linkedBaseHead.set_discount4(discount0 == null ? BigDecimal.ZERO : new BigDecimal(discount0));
					discount0 = cursor.getString(cursor.getColumnIndex("Discount5"));
					linkedBaseHead.set_discount5(discount0 == null ? BigDecimal.ZERO : new BigDecimal(discount0));

					retHeads.add(linkedBaseHead);
				} while (cursor.moveToNext());
			}
			
			return retHeads;
			
		} catch (Exception ex) {
			CommonFunctions.crashlyticsLog(ex, "getPickingDocumentHead");
			// Errors are logged and rethrown with the method name prefixed to the original
			// exception text.
			throw new Exception("getPickingDocumentHead" + ex.toString());
		}
		finally 
		{
            closeCursor(cursor);
		}
	}

	/**
	 * Fetches heads of documents linked to the given picking document.
	 * <p/>
	 * In case of error throws an exception.
	 *
	 * @return linked document heads, or null if there are none
	 */
	public List<String> getLinkedDocuments (String documentHead) throws Exception
	{		
		SQLiteDatabase db;
		Cursor cursor = null;

		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db == null)
			throw new Exception("getLinkedDocument -> db object is null");
		
		try 
		{
			// Only the first row with this head is read.
			String query = " SELECT HeadLinkMobos FROM Head WHERE Head = ?";
			
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Head", documentHead);
			
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst())
			{
				if(!cursor.isNull(cursor.getColumnIndex("HeadLinkMobos"))){
					String docs = cursor.getString(cursor.getColumnIndex("HeadLinkMobos"));
					// HeadLinkMobos holds a comma-separated list, and spaces around commas are
					// dropped, so "H1 , H2,H3" gives H1, H2 and H3. The returned list is
					// fixed-size because it is backed by the array.
					String[] linkedDocuments = docs.split("\\s*,\\s*");
					return Arrays.asList(linkedDocuments);
				}
			}
			// Null when no row matches or the column is NULL.
			return null;
		}
		catch (Exception ex)
		{
			CommonFunctions.crashlyticsLog(ex, "getLinkedDocument");
			throw new Exception("getLinkedDocument" + ex.toString());
		}
		finally 
		{
            closeCursor(cursor);
		}
	}

	/**
	 * Deletes a picking document(s) from device.
	 *
	 * @return true on success, false on failure
	 */
	public boolean deletePickingDocuments (List<String> heads, int firm)
	{
		SQLiteDatabase db;

		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();

		if (db == null)
			return false;
		
		// A null or empty list returns false without changing anything.
		if(heads == null || heads.size() <= 0)
			return false;

		db.beginTransaction();

		try
		{
			// Deletion runs in two phases. Matching rows are first marked with status 999, related
			// ErpHeads and Stock rows are marked through them, and then every row with status 999
			// is deleted, including rows that already carried that status before this call.
			ContentValues statusValue = new ContentValues();
			statusValue.put("Status", 999);

			for (String tempHead : heads)
			{
				// Each head is matched together with the firm in six tables.
				db.update("HeadLinkErpHeads", statusValue, "Head = ? AND Firm = ?", new String[]{String.valueOf(tempHead), String.valueOf(firm)});
				db.update("DelNote", statusValue, "Head = ? AND Firm = ?", new String[]{tempHead, String.valueOf(firm)});
				db.update("Documents_stock_link", statusValue, "Head = ? AND Firm = ?", new String[]{tempHead, String.valueOf(firm)});
				db.update("HeadServiceInfo", statusValue, "Head = ? AND Firm = ?", new String[]{tempHead, String.valueOf(firm)});
				db.update("Head", statusValue, "Head = ? AND Firm = ?", new String[]{tempHead, String.valueOf(firm)});
				db.update("Position", statusValue, "Head = ? AND Firm = ?", new String[]{tempHead, String.valueOf(firm)});
			}

			// An ERP head is marked when at least one marked position references its EHidd.
			String query = "UPDATE ErpHeads SET Status = ? WHERE EHidd IN (SELECT DISTINCT(EHidd) FROM Position WHERE Status = ?)";

			SQLiteStatement statement = db.compileStatement(query);
			statement.bindLong(1, 999);
			statement.bindLong(2, 999);

			statement.executeUpdateDelete();

			// Stock rows are reached only through marked link rows, so both markings must run
			// before Position and Documents_stock_link lose their marked rows below.
			query = "UPDATE Stock SET Status = ? WHERE Sidd IN (SELECT Sidd FROM Documents_stock_link WHERE Status = ?)";

			statement = db.compileStatement(query);
			statement.bindLong(1, 999);
			statement.bindLong(2, 999);

			statement.executeUpdateDelete();

			// The deletes run in the same transaction, so either all eight tables lose their
			// marked rows or none does.
			db.delete("HeadLinkErpHeads", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("ErpHeads", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("DelNote", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("Documents_stock_link", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("HeadServiceInfo", "Status = ?", new String[]{String.valueOf(999)});		
			db.delete("Head", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("Position", "Status = ?", new String[]{String.valueOf(999)});
			db.delete("Stock", "Status = ?", new String[]{String.valueOf(999)});

			db.setTransactionSuccessful();

			return true;

		}
		catch (Exception ex)
		{
			// Any error rolls back both the marking and the deletion, and false is returned.
			CommonFunctions.crashlyticsLog(ex, "deleteSalePosition");
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Finds list of picking order positions for sale order position (based on positionLink)
	 *
	 * @return list of picking order positions based on position link
	 */
	public List<Position> getPickingPositionForOrderPosition(Position orderPosition, Head head) {
		
		// Loads all sale-document positions of head and keeps those whose PositionLink equals the
		// order position's PositionLink.
		List<Position> listPositionFull = dbComm.getSale().getSaleDocPositions(head);
		List<Position> listPosition = new ArrayList<>();
		
		for (Position position: listPositionFull){
			if (CommonFunctions.equalIntegers(position.get_positionLink(), orderPosition.get_positionLink())){
				listPosition.add(position);
			}
		}
		
		return listPosition;
	}
	
	/**
	 * Finds and deletes picking documents that are not linked from any other document.
	 */
	public void deleteOrphanDocuments(DocInfo docInfo) throws Exception {
		
		SQLiteDatabase db;

		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
		if (db == null)
			throw new Exception("deleteOrphanDocuments -> db object is null");
		Cursor cursor = null;
		
		// Everything below, including the nested delete call, is committed only if
		// setTransactionSuccessful is reached.
		db.beginTransaction();  
		
		try
		{
			// Collects every head listed in HeadLinkMobos of the documents of this doc type and
			// firm whose status is not 6.
			String querry = "SELECT HeadLinkMobos FROM Head WHERE Status != ? AND DocType = ? AND Firm = ?";
			
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Status", String.valueOf(6));
			parameters.put("DocType", String.valueOf(docInfo.get_docType()));
			parameters.put("Firm", String.valueOf(docInfo.get_firm()));
			
			StringBuilder allLinkedOrders = new StringBuilder();
			
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(querry, whereArgs);
			if (cursor.moveToFirst())
			{
				do {
					String currDocumentLinkedHeads = cursor.getString(cursor.getColumnIndex("HeadLinkMobos"));

					if(currDocumentLinkedHeads != null)
					{
						String[] items = currDocumentLinkedHeads.split("\\s*,\\s*");

						// head values are quoted literals, so embedded quotes are escaped
						for (String currPickingHead : items) {
							allLinkedOrders.append("'").append(currPickingHead.replace("'", "''")).append("'").append(",");
						}
					}
				} while (cursor.moveToNext());
			}

			// When nothing is linked, the list becomes '' so that NOT IN still gets a valid value
			// list.
			if(allLinkedOrders.length() == 0){
				allLinkedOrders.append("''");
			}
			
			if(allLinkedOrders.lastIndexOf(",") != -1)
				allLinkedOrders.deleteCharAt(allLinkedOrders.lastIndexOf(","));
			
			// An orphan is a status-6 head of the same doc type and firm that no collected list
			// names. For example, if head A with status 2 links "X, Y" and heads X and Z have
			// status 6, Z is the only orphan.
			String selectQuery = " SELECT Head.Head AS OrphanHead, Head.Firm FROM Head " +
								 " WHERE  Head NOT IN (" + allLinkedOrders.toString() + ") " +
								 " AND  Status = ? " +
								 " AND DocType = ? " +
								 " AND Firm = ?" ;
			
			parameters.clear();
			parameters.put("StatusOrphan", String.valueOf(6));
			parameters.put("DocTypeOrphan", String.valueOf(docInfo.get_docType()));
			parameters.put("FirmOrphan", String.valueOf(docInfo.get_firm()));
			
			whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			closeCursor(cursor);
			cursor = db.rawQuery(selectQuery, whereArgs);

			List<String> orphans = new ArrayList<String>();
			// firm stays -1 when there are no orphans. Each orphan row matched the same firm
			// parameter, so the first row's firm serves for all of them.
			int firm = -1;
			
			if (cursor.moveToFirst())
			{
				do {
					orphans.add(cursor.getString(cursor.getColumnIndex("OrphanHead")));
					if(firm == -1){
						firm = cursor.getInt(cursor.getColumnIndex("Firm"));
					}
				} while (cursor.moveToNext());
			}
			
			// With no orphans, deletePickingDocuments returns false at once; its result is not
			// checked here.
			deletePickingDocuments(orphans, firm);
			
			cursor.close();
			
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			// Errors are logged, not rethrown, and the transaction then ends without commit.
			CommonFunctions.crashlyticsLog(ex, "deleteOrphanDocuments");
		}
		finally
		{
			closeCursor(cursor);
			db.endTransaction();  
		}
	}
	
	/**
	 * Retrieves list of acceptance lots with details for selected picking order lines 
	 */
	public ArrayList<Lot> getAllPickingOrderLOTDetails(Head head, Head pickingHead, Position position)
	{
		
		SQLiteDatabase db;
		String query;
		Cursor cursor = null;
		
		ArrayList<Lot> retLot = new ArrayList<Lot>();
		
		try {
			
			db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return retLot;
			
			// Sale positions of head are loaded once and scanned for each returned lot below.
			List<Position> positionList = dbComm.getSale().getSaleDocPositions(head);
			
			// so lists the product's stock rows with status 1 at the chosen location. s and the
			// joins find the same lot on the picking line whose Position equals this position's
			// PositionLink, giving its expected amount or 0. With an EHIdd, rows tied to a picking
			// position with another EHIdd are dropped.
			query = 
				" SELECT p.Position, so.ObjectSerial, so.ObjectDateTime, COALESCE(s.ObjectAmount2, 0) " +
					" AS ExpectedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount " +
				" FROM Stock so " +
				" LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode " +
					" AND so.ObjectFirm = s.ObjectFirm " +
					" AND so.ObjectType = s.ObjectType " +
					" AND so.ObjectSerial = s.ObjectSerial " + 
					" AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ? AND Position = ?)" +
				" LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
				" LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
				" WHERE so.ObjectCode = ? " +
					" AND so.ObjectFirm = ? " +
					" AND so.ObjectType = ? " +
					" AND so.LocCode = ? " +
					" AND so.LocFirm = ? " +
					" AND so.LocType = ? " +
					" AND so.Status = ? " +
					(position.get_eHIdd() != null ? (" AND (p.EHidd = ? OR p.EHidd IS NULL)") : "");
			
			// Values are added in placeholder order: four for the subquery, three for the product,
			// three for the location, then the status, with EHIdd last and only when the SQL has
			// that clause.
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			// Without a picking head, the head is bound as an empty string while firm and doc type
			// fall back to head's values.
			parameters.put("Head", (pickingHead != null && pickingHead.get_head() != null ? pickingHead.get_head() : ""));
			parameters.put("Firm", String.valueOf(pickingHead != null ? pickingHead.get_firm() : head.get_firm()));
			parameters.put("DocType", String.valueOf(pickingHead != null ? pickingHead.get_docType() : head.get_docType()));
			parameters.put("Position", String.valueOf(position.get_positionLink()));
			parameters.put("ObjectCode", position.get_product().get_code());
			parameters.put("ObjectFirm", String.valueOf(position.get_product().get_firm()));
			parameters.put("ObjectType", String.valueOf(position.get_product().get_type()));
			// The location is the source warehouse when a source code is set, otherwise the
			// destination.
			if (head.get_sourceWarehouseCode() != null) {
				parameters.put("LocCode", head.get_sourceLocation().get_code());
				parameters.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
				parameters.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
			} else if (head.get_destinationWarehouseCode() != null) {
				parameters.put("LocCode", head.get_destinationLocation().get_code());
				parameters.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
				parameters.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
			}
			parameters.put("Status", String.valueOf(1));
			if (position.get_eHIdd() != null)
				parameters.put("EHIdd", String.valueOf(position.get_eHIdd()));
			
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);
			
			Lot lot;
			while (cursor.moveToNext())
			{
				lot = new Lot();
				lot.set_lot(cursor.getString(cursor.getColumnIndex("ObjectSerial")));
				
				// A lot is tied to the first sale position with the same PositionLink, a null or
				// equal EHIdd, and a stock serial equal to the lot name ignoring case.
				for (Position tempPos : positionList){
					if (CommonFunctions.equalIntegers(tempPos.get_positionLink(), position.get_positionLink()) &&
					(tempPos.get_eHIdd() == null || tempPos.get_eHIdd().equals(position.get_eHIdd())) &&
					(tempPos.get_stock() != null && tempPos.get_stock().get_objectSerial().equalsIgnoreCase(lot.get_lot()))){
						lot.set_position(tempPos);
						break;
					}
				}
				
				// ObjectDateTime must be in yyyy-MM-dd HH:mm:ss form. A parse error stops the
				// loop, and the lots gathered so far are returned.
				if (!cursor.isNull(cursor.getColumnIndex("ObjectDateTime")))
				{
					lot.set_dueDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ObjectDateTime"))));
				}
				else
					lot.set_dueDate(null);
				
				// processed is the tied position's amount1, or zero for a lot not yet on the
				// document, which is then marked new.
				if (lot.get_position() != null)
					lot.set_processed(lot.get_position().get_amount1());
				else
					lot.set_processed(BigDecimal.ZERO);
				
				lot.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount"))));
				lot.set_expected(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
				lot.set_isNew(lot.get_position() == null);
				
				// With a source warehouse, every stock lot at the location is offered; otherwise
				// only lots already on the document are returned.
				if (head.get_sourceWarehouseCode() != null || lot.get_position() != null)
					retLot.add(lot);
			}
			
		} catch (Exception e) {
			// Errors are logged and the lots collected so far are returned.
			CommonFunctions.crashlyticsLog(e, "getAllPickingOrderLOTsDetails");
		} finally 
		{
            closeCursor(cursor);
		}
		
		return retLot;
		
	}

	/**
	 * Retrieves list of acceptance serials with details for selected picking order lines
	 */
	public ArrayList<Serial> getAllPickingOrderSerialDetails(Head head, Head pickingHead, Position position)
	{

		SQLiteDatabase db;
		String query;
		Cursor cursor = null;

		ArrayList<Serial> retSerial = new ArrayList<Serial>();

		try {

			db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return retSerial;

			// Works like the lot variant but without a due date: objectAmount carries the tied
			// position's amount1, and processed only flags whether a position was found.
			List<Position> positionList = dbComm.getSale().getSaleDocPositions(head);

			query =
					" SELECT p.Position, so.ObjectSerial, COALESCE(s.ObjectAmount2, 0) " +
							" AS ExpectedAmount, COALESCE(so.ObjectAmount1, 0) AS StockAmount " +
							" FROM Stock so " +
							" LEFT JOIN Stock s on so.ObjectCode = s.ObjectCode " +
							" AND so.ObjectFirm = s.ObjectFirm " +
							" AND so.ObjectType = s.ObjectType " +
							" AND so.ObjectSerial = s.ObjectSerial " +
							" AND s.SIdd IN (SELECT SIdd FROM Documents_Stock_link WHERE Head = ? AND Firm = ? AND DocType = ? AND Position = ?)" +
							" LEFT JOIN Documents_Stock_link dsl ON s.SIdd = dsl.SIdd " +
							" LEFT JOIN Position p ON dsl.Head = p.Head AND dsl.Firm = p.Firm AND dsl.DocType = p.DocType AND dsl.Position = p.Position " +
							" WHERE so.ObjectCode = ? " +
							" AND so.ObjectFirm = ? " +
							" AND so.ObjectType = ? " +
							" AND so.LocCode = ? " +
							" AND so.LocFirm = ? " +
							" AND so.LocType = ? " +
							" AND so.Status = ? " +
							(position.get_eHIdd() != null ? (" AND (p.EHidd = ? OR p.EHidd IS NULL)") : "");

			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			// The arguments are built in the same placeholder order as in the lot query, with the
			// same empty-head and location fallbacks.
			parameters.put("Head", (pickingHead != null && pickingHead.get_head() != null ? pickingHead.get_head() : ""));
			parameters.put("Firm", String.valueOf(pickingHead != null ? pickingHead.get_firm() : head.get_firm()));
			parameters.put("DocType", String.valueOf(pickingHead != null ? pickingHead.get_docType() : head.get_docType()));
			parameters.put("Position", String.valueOf(position.get_positionLink()));
			parameters.put("ObjectCode", position.get_product().get_code());
			parameters.put("ObjectFirm", String.valueOf(position.get_product().get_firm()));
			parameters.put("ObjectType", String.valueOf(position.get_product().get_type()));
			if (head.get_sourceWarehouseCode() != null) {
				parameters.put("LocCode", head.get_sourceLocation().get_code());
				parameters.put("LocFirm", String.valueOf(head.get_sourceLocation().get_firm()));
				parameters.put("LocType", String.valueOf(head.get_sourceLocation().get_type()));
			} else if (head.get_destinationWarehouseCode() != null) {
				parameters.put("LocCode", head.get_destinationLocation().get_code());
				parameters.put("LocFirm", String.valueOf(head.get_destinationLocation().get_firm()));
				parameters.put("LocType", String.valueOf(head.get_destinationLocation().get_type()));
			}
			parameters.put("Status", String.valueOf(1));
			if (position.get_eHIdd() != null)
				parameters.put("EHIdd", String.valueOf(position.get_eHIdd()));

			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);

			Serial serial;
			while (cursor.moveToNext())
			{
				serial = new Serial();
				serial.set_serial(cursor.getString(cursor.getColumnIndex("ObjectSerial")));

				// Serials are matched by the same rules as lots: same PositionLink, a null or
				// equal EHIdd, and a serial equal ignoring case.
				for (Position tempPos : positionList){
					if (CommonFunctions.equalIntegers(tempPos.get_positionLink(), position.get_positionLink()) &&
							(tempPos.get_eHIdd() == null || tempPos.get_eHIdd().equals(position.get_eHIdd())) &&
							(tempPos.get_stock() != null && tempPos.get_stock().get_objectSerial().equalsIgnoreCase(serial.get_serial()))){
						serial.set_position(tempPos);
						break;
					}
				}

				if (serial.get_position() != null)
					serial.set_objectAmount(serial.get_position().get_amount1());
				else
					serial.set_objectAmount(BigDecimal.ZERO);

				serial.set_stock(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("StockAmount"))));
				serial.set_expected(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
				serial.set_processed(serial.get_position() != null);

				// As with lots, a document with only a destination warehouse returns only the
				// serials already on it.
				if (head.get_sourceWarehouseCode() != null || serial.get_position() != null)
					retSerial.add(serial);
			}

		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getAllPickingOrderSerialDetails");
		} finally
		{
            closeCursor(cursor);
		}

		return retSerial;

	}
	
	/**
	 * Retrieves list of expected quantity for LOTs
	 */
	public ArrayList<Lot> getPickingOrderLOTsExpectedAmounts(Head head, Product product, DocInfo docInfo, List<Lot> LOTList)
	{
		SQLiteDatabase db;
		String query;
		Cursor cursor = null;

		ArrayList<Lot> retLot = new ArrayList<Lot>();

		try {

			// Returns null without a database or on error. Otherwise it returns an empty list,
			// because the expected amounts are written into the Lot objects of LOTList itself.
			db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return null;
			
			dbComm.getSale().getSaleDocPositions(head);
			
			// Reads the stock rows linked to the document whose head equals head's HeadLinkMobos,
			// for this firm and product code. The WHERE conditions on d make the LEFT JOIN behave
			// like an inner join.
			query =
					" SELECT s.ObjectCode, s.ObjectSerial, s.ObjectAmount2 AS ExpectedAmount " +
							" FROM Stock s " +
							" LEFT JOIN Documents_Stock_link d ON s.SIdd = d.SIdd " +
							" WHERE d.Head = ? " +
							" AND d.Firm = ? " +
							" AND s.ObjectCode = ? ";
			
			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Head", head.get_headLinkMobos());
			parameters.put("Firm", String.valueOf(head.get_firm()));
			parameters.put("ObjectCode", String.valueOf(product.get_code()));
			
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);
			
			// For each row with a serial, the first lot whose name equals it exactly, case
			// included, gets ObjectAmount2 as its expected amount. Lots without a row keep their
			// earlier value.
			while (cursor.moveToNext()){
				if (!cursor.isNull(cursor.getColumnIndex("ObjectSerial"))){
					for (Lot lot: LOTList){
						if (lot.get_lot().equals(cursor.getString(cursor.getColumnIndex("ObjectSerial")))){
							lot.set_expected(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
							break;
						}
					}
				}
			}

			return retLot;
			
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getPickingOrderLOTsExpectedAmounts");
		} finally 
		{	
            closeCursor(cursor);
		}
		
		return null;
	}

	/**
	 * Retrieves list of expected quantity for serials
	 */
	public ArrayList<Serial> getPickingOrderSerialsExpectedAmounts(Head head, Product product, DocInfo docInfo, List<Serial> SerialList)
	{
		SQLiteDatabase db;
		String query;
		Cursor cursor = null;

		ArrayList<Serial> retSerial = new ArrayList<Serial>();

		try {

			// Same contract as the lot variant: null without a database or on error, otherwise an
			// empty list, with the results written into SerialList.
			db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
			if (db == null)
				return null;

			dbComm.getSale().getSaleDocPositions(head);

			query =
					" SELECT s.ObjectCode, s.ObjectSerial, s.ObjectAmount2 AS ExpectedAmount " +
							" FROM Stock s " +
							" LEFT JOIN Documents_Stock_link d ON s.SIdd = d.SIdd " +
							" WHERE d.Head = ? " +
							" AND d.Firm = ? " +
							" AND s.ObjectCode = ? ";

			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Head", head.get_headLinkMobos());
			parameters.put("Firm", String.valueOf(head.get_firm()));
			parameters.put("ObjectCode", String.valueOf(product.get_code()));

			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);

			// The first serial whose text equals the row's ObjectSerial exactly receives that
			// row's expected amount.
			while (cursor.moveToNext()){
				if (!cursor.isNull(cursor.getColumnIndex("ObjectSerial"))){
					for (Serial serial: SerialList){
						if (serial.get_serial().equals(cursor.getString(cursor.getColumnIndex("ObjectSerial")))){
							serial.set_expected(CommonFunctions.newBigDecimal(cursor.getString(cursor.getColumnIndex("ExpectedAmount"))));
							break;
						}
					}
				}
			}

			return retSerial;

		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getPickingOrderSerialsExpectedAmounts");
		} finally
		{
            closeCursor(cursor);
		}

		return null;
	}

	/**
	 * Updates number of scans for selected position.
	 *
	 * @param position position to update.
	 * @param head order document head
	 * @return true if more than 0 rows affected
	 */
	public boolean updateNumberOfScansForProduct (Position position, Head head)
	{
		SQLiteDatabase db;

		db = DbComm.DatabaseHelper.getInstance(context).getWritableDatabase();
		boolean rValue = false;

		if (db != null){

			ContentValues values = new ContentValues();

			values.clear();
			// Every Position row of this head, firm and doc type with the product's code receives
			// the same count, so a product on several lines is updated on all of them.
			values.put("NumberOfScans", position.get_numberOfScans());

			List<String> conditionsList = new LinkedList<>();

			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

			conditionsList.add("Head = ? ");
			parameters.put("Head", head.get_head());

			conditionsList.add("Firm = ? ");
			parameters.put("Firm", String.valueOf(head.get_firm()));

			conditionsList.add("DocType = ? ");
			parameters.put("DocType", String.valueOf(head.get_docType()));

			conditionsList.add("Code = ? ");
			parameters.put("Code", String.valueOf(position.get_product().get_code()));

			String whereClause = join(conditionsList, " AND ");
			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);

			int updatedRows = db.update("Position", values, whereClause, whereArgs);
			// False when no row matched; also false when the database is missing.
			rValue = updatedRows > 0;
		}

		return rValue;
	}

	/**
	 * Gets number of scans for selected position.
	 * @param position p
	 * @param head h
	 * @return Number of scans for selected position. 0 in case of error.
	 */
	public Integer getNumberOfScansForProduct(Position position, Head head) {
		String query;
		Cursor cursor = null;

		// Reads the first matching row only. The result is 0 for no row, a missing database or any
		// error, so 0 does not distinguish these cases.
		SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();

		try {
			if (db == null)
				throw new Exception("db is null");

			query =
					"SELECT NumberOfScans " +
					"FROM Position " +
					"WHERE Head = ? AND Firm = ? AND DocType = ? AND Code = ?";

			LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Head", head.get_head());
			parameters.put("Firm", String.valueOf(head.get_firm()));
			parameters.put("DocType", String.valueOf(head.get_docType()));
			parameters.put("Code", String.valueOf(position.get_product().get_code()));

			String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
			cursor = db.rawQuery(query, whereArgs);

			if (cursor.moveToNext()) {
				return cursor.getInt(cursor.getColumnIndex("NumberOfScans"));
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getNumberOfScansForProduct");
		} finally {
            closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * Obtains information from HeadServiceInfo table for document used in service orders.
	 * @param head head document
	 * @return HeadServiceInfo object
	 */
	public si.garleno.domain.HeadServiceInfo getServiceDocGeneralInfo(Head head) {
		String query;
		Cursor cursor = null;

		SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();

		// Stays null when head is null, no row matches or the database is missing.
		si.garleno.domain.HeadServiceInfo retInfo = null;

		try {
			if(head == null)
				return null;

			if (db != null) {
				query =
					" SELECT Head, DocType " +
					"   ,WorkDescription " +
					"\t,PlanningWorkDescription " +
					"\t,ScheduledNextSercviceDescription " +
					"\t,DeliveryAdress " +
					"\t,Location " +
					"\t,FirstName " +
					"\t,LastName " +
					"\t,Email " +
					"\t,PhoneNo " +
					"\t,MobileNo " +
					"\t,ContactAddress " +
					"\t,ContactPostalCode " +
					"\t,OpeningDate " +
					"\t,NextServiceDate " +
					"\t,EstimatedCompletionDate " +
					"\t,ActivationDate " +
					"   ,ScheduledServiceDate " +
					"\t,Warranty " +
					"\t,ServiceTimeFrom " +
					"\t,ServiceTimeTo " +
					"  ,UserOpened.UserName as OpenedByEmployee " +
					"  ,UserEmployee.UserName as ServiceEmployee " +
					" FROM HeadServiceInfo " +
					" LEFT JOIN Users UserOpened on UserOpened.UserIdx = HeadServiceInfo.OrderOpenedByEmployee " +
					" LEFT JOIN Users UserEmployee on UserEmployee.UserIdx = HeadServiceInfo.ServicerId ";

				query += " WHERE HeadServiceInfo.Head = ? " +
					"\tAND HeadServiceInfo.Firm = ? " +
					"\tAND HeadServiceInfo.DocType = ?";

				LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
				// The service row is found by the head's HeadLinkMobos value together with firm
				// and doc type.
				parameters.put("Head", head.get_headLinkMobos());
				parameters.put("Firm", String.valueOf(head.get_firm()));
				parameters.put("DocType", String.valueOf(head.get_docType()));

				String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
				cursor = db.rawQuery(query, whereArgs);

				if (cursor.moveToNext())
				{
					retInfo = new si.garleno.domain.HeadServiceInfo();

					retInfo.set_head(cursor.getString(cursor.getColumnIndex("Head")));
					retInfo.set_docType(cursor.getInt(cursor.getColumnIndex("DocType")));

					// Firm is copied from the head because the query does not select it.
					retInfo.set_firm(head.get_firm());

					retInfo.set_workDescription(cursor.getString(cursor.getColumnIndex("WorkDescription")));
					retInfo.set_planningWorkDescription(cursor.getString(cursor.getColumnIndex("PlanningWorkDescription")));
					retInfo.set_scheduledNextSercviceDescription(cursor.getString(cursor.getColumnIndex("ScheduledNextSercviceDescription")));
					retInfo.set_deliveryAdress(cursor.getString(cursor.getColumnIndex("DeliveryAdress")));
					retInfo.set_location(cursor.getString(cursor.getColumnIndex("Location")));

					retInfo.set_firstName(cursor.getString(cursor.getColumnIndex("FirstName")));
					retInfo.set_lastName(cursor.getString(cursor.getColumnIndex("LastName")));
					retInfo.set_email(cursor.getString(cursor.getColumnIndex("Email")));
					retInfo.set_phoneNo(cursor.getString(cursor.getColumnIndex("PhoneNo")));
					retInfo.set_mobileNo(cursor.getString(cursor.getColumnIndex("MobileNo")));
					retInfo.set_contactAddress(cursor.getString(cursor.getColumnIndex("ContactAddress")));
					retInfo.set_contactPostalCode(cursor.getString(cursor.getColumnIndex("ContactPostalCode")));

					retInfo.set_serviceTimeFrom(cursor.getString(cursor.getColumnIndex("ServiceTimeFrom")));
					retInfo.set_serviceTimeTo(cursor.getString(cursor.getColumnIndex("ServiceTimeTo")));

					if(!cursor.isNull(cursor.getColumnIndex("OpeningDate")))
					{
						// Dates must be in yyyy-MM-dd HH:mm:ss form. A parse error is caught
						// below, and the object is returned filled only up to that field.
						retInfo.set_openingDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("OpeningDate"))));
					}

					if(!cursor.isNull(cursor.getColumnIndex("NextServiceDate")))
					{
						retInfo.set_nextServiceDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("NextServiceDate"))));
					}

					if(!cursor.isNull(cursor.getColumnIndex("EstimatedCompletionDate")))
					{
						retInfo.set_estimatedCompletionDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("EstimatedCompletionDate"))));
					}

					if(!cursor.isNull(cursor.getColumnIndex("ActivationDate")))
					{
						retInfo.set_activationDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ActivationDate"))));
					}

					if(!cursor.isNull(cursor.getColumnIndex("ScheduledServiceDate")))
					{
						retInfo.set_scheduledServiceDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ScheduledServiceDate"))));
					}

					if(!cursor.isNull(cursor.getColumnIndex("Warranty")))
						retInfo.set_warranty(cursor.getInt(cursor.getColumnIndex("Warranty")));

					// These two receive user names from the Users joins, or null when no user
					// matches the stored id.
					retInfo.set_users_OrderOpenedByEmployee(cursor.getString(cursor.getColumnIndex("OpenedByEmployee")));
					retInfo.set_users_ServicerID(cursor.getString(cursor.getColumnIndex("ServiceEmployee")));
				}
			} else {
				throw new Exception("db is null");
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "getServiceDocGeneralInfo");
		} finally {
            closeCursor(cursor);
		}
		return retInfo;
	}

	/**
	 * Obtains information about the service device bound to the linked head document.
	 */
	public ServiceDevice getServiceDeviceInfo(Head head) {
		String query;
		Cursor cursor = null;

		// The returned object is never null; the two missing flags tell the caller why its fields
		// are empty.
		ServiceDevice retInfo = new ServiceDevice();

		SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase();

		try {
			if (db != null)
			{
				query = "SELECT ServiceDeviceCode FROM Head WHERE head = ?";

				LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
				// The key is only a label; the bound value is the head's HeadLinkMobos, matched
				// against the Head column.
				parameters.put("ServiceDeviceCode", head.get_headLinkMobos());

				String[] whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
				cursor = db.rawQuery(query, whereArgs);

				// The missing-code flag is set only when the column is NULL. When no Head row
				// matches, this initial value is kept and the device lookup still runs.
				String serviceDeviceCode = "";

				if(cursor.moveToNext())
				{
					serviceDeviceCode = cursor.getString(cursor.getColumnIndex("ServiceDeviceCode"));
				}

				if(serviceDeviceCode == null)
				{
					retInfo.set_missingServiceDeviceCode(true);
					return retInfo;
				}
				else
				{
					// Supplier, customer and guarantor names are joined by code alone, without
					// firm or type.
					query = "SELECT ServiceDevice.Code \t" +
							"   ,ServiceDevice.NameFull \t" +
							"   ,ServiceDevice.IsActive \t" +
							"   ,ServiceDevice.Unit \t" +
							"   ,ServiceDevice.SerialNumber \t" +
							"   ,ServiceDevice.TypeOfService \t" +
							"   ,ServiceDevice.SupplierCode \t" +
							"   ,ServiceDevice.CustomerCode \t" +
							"   ,ServiceDevice.GuarantorCode \t" +
							"   ,ServiceDevice.Location \t" +
							"   ,ServiceDevice.SaleDt \t" +
							"   ,ServiceDevice.SaleHead \t" +
							"   ,ServiceDevice.WarrantyExpirationDt \t" +
							"   ,ServiceDevice.LastServiceDt \t" +
							"   ,ServiceDevice.NextServiceDt \t" +
							"   ,ServiceDevice.VehicleType \t" +
							"   ,ServiceDevice.VehicleBrand \t" +
							"   ,ServiceDevice.VehicleModel \t" +
							"   ,ServiceDevice.ManufacturingYear \t" +
							"   ,ServiceDevice.Counter \t" +
							"   ,ServiceDevice.EstimatedNextService \t" +
							"   ,ServiceDevice.Milleage \t" +
							"   ,ServiceDevice.TravelTime \t" +
							"   ,ServiceDevice.CostVisit \t" +
							"   ,ServiceDevice.OtherCosts \t" +
							"   ,ServiceDevice.InsertedBy \t" +
							"   ,ServiceDevice.InsertedDt \t" +
							"   ,ServiceDevice.ModifiedBy \t" +
							"   ,ServiceDevice.ModifiedDt \t" +
							"   ,ServiceDevice.ContactTypeCode \t" +
							"   ,ServiceDevice.ContactInTypeCode \t" +
							"   ,ServiceDevice.LocationCode " +
							"       ,CustomerSupplier.Name_Full SupplierNameFull " +
							"       ,Customer.Name_Full CustomerNameFull " +
							"       ,CustomerGuarantor.Name_Full GuarantorNameFull " +
							"FROM ServiceDevice " +
							" LEFT JOIN Customer CustomerSupplier ON CustomerSupplier.Code = ServiceDevice.SupplierCode " +
							"LEFT JOIN Customer Customer ON Customer.Code = ServiceDevice.CustomerCode " +
							"LEFT JOIN Customer CustomerGuarantor ON CustomerGuarantor.Code = ServiceDevice.GuarantorCode " +
							"WHERE ServiceDevice.Code = ?";

					parameters = new LinkedHashMap<>();
					parameters.put("Code", serviceDeviceCode);
					// The first cursor is closed before the variable is reused for the device
					// query.
					closeCursor(cursor);

					whereArgs = parameters.values().toArray(new String[parameters.values().size()]);
					cursor = db.rawQuery(query, whereArgs);

					if (cursor.moveToNext()) {
						retInfo.set_code(cursor.getString(cursor.getColumnIndex("Code")));
						retInfo.set_nameFull(cursor.getString(cursor.getColumnIndex("NameFull")));
						if(!cursor.isNull(cursor.getColumnIndex("IsActive")))
							retInfo.set_isActive(cursor.getInt(cursor.getColumnIndex("IsActive")));
						retInfo.set_unit(cursor.getString(cursor.getColumnIndex("Unit")));
						retInfo.set_serialNumber(cursor.getString(cursor.getColumnIndex("SerialNumber")));
						retInfo.set_typeOfService(cursor.getString(cursor.getColumnIndex("TypeOfService")));
						retInfo.set_supplierCode(cursor.getString(cursor.getColumnIndex("SupplierCode")));
						retInfo.set_customerCode(cursor.getString(cursor.getColumnIndex("CustomerCode")));
						retInfo.set_guarantorCode(cursor.getString(cursor.getColumnIndex("GuarantorCode")));
						retInfo.set_location(cursor.getString(cursor.getColumnIndex("Location")));

						if (!cursor.isNull(cursor.getColumnIndex("SaleDt"))) {
							// Device dates use the same yyyy-MM-dd HH:mm:ss form, and a parse
							// error ends the mapping at that field.
							retInfo.set_saleDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("SaleDt"))));
						}
						retInfo.set_saleHead(cursor.getString(cursor.getColumnIndex("SaleHead")));

						if (!cursor.isNull(cursor.getColumnIndex("WarrantyExpirationDt"))) {
							retInfo.set_warrantyExpirationDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("WarrantyExpirationDt"))));
						}

						if (!cursor.isNull(cursor.getColumnIndex("LastServiceDt"))) {
							retInfo.set_lastServiceDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("LastServiceDt"))));
						}

						if (!cursor.isNull(cursor.getColumnIndex("NextServiceDt"))) {
							retInfo.set_nextServiceDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("NextServiceDt"))));
						}

						retInfo.set_vehicleType(cursor.getString(cursor.getColumnIndex("VehicleType")));
						retInfo.set_vehicleBrand(cursor.getString(cursor.getColumnIndex("VehicleBrand")));
						retInfo.set_vehicleModel(cursor.getString(cursor.getColumnIndex("VehicleModel")));
						retInfo.set_manufacturingYear(cursor.getString(cursor.getColumnIndex("ManufacturingYear")));

						if(!cursor.isNull(cursor.getColumnIndex("Counter")))
							retInfo.set_counter(cursor.getInt(cursor.getColumnIndex("Counter")));

						if(!cursor.isNull(cursor.getColumnIndex("EstimatedNextService")))
							retInfo.set_estimatedNextService(cursor.getString(cursor.getColumnIndex("EstimatedNextService")));

						if(!cursor.isNull(cursor.getColumnIndex("Milleage")))
							retInfo.set_milleage(cursor.getInt(cursor.getColumnIndex("Milleage")));

						// Cost and time columns are parsed from their text with new BigDecimal, so
						// non-numeric text ends the mapping at that field.
						if(!cursor.isNull(cursor.getColumnIndex("TravelTime")))
							retInfo.set_travelTime(new BigDecimal(cursor.getString(cursor.getColumnIndex("TravelTime"))));

						if(!cursor.isNull(cursor.getColumnIndex("CostVisit")))
							retInfo.set_costVisit(new BigDecimal(cursor.getString(cursor.getColumnIndex("CostVisit"))));

						if(!cursor.isNull(cursor.getColumnIndex("OtherCosts")))
							retInfo.set_otherCosts(new BigDecimal(cursor.getString(cursor.getColumnIndex("OtherCosts"))));

						retInfo.set_insertedBy(cursor.getString(cursor.getColumnIndex("InsertedBy")));

						if (!cursor.isNull(cursor.getColumnIndex("InsertedDt"))) {
							retInfo.set_insertedDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("InsertedDt"))));
						}

						retInfo.set_modifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));

						if (!cursor.isNull(cursor.getColumnIndex("ModifiedDt"))) {
							retInfo.set_modifiedDt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("ModifiedDt"))));
						}

						retInfo.set_contactTypeCode(cursor.getString(cursor.getColumnIndex("ContactTypeCode")));
						retInfo.set_contactInTypeCode(cursor.getString(cursor.getColumnIndex("ContactInTypeCode")));
						retInfo.set_locationCode(cursor.getString(cursor.getColumnIndex("LocationCode")));

						retInfo.set_supplierNameFull(cursor.getString(cursor.getColumnIndex("SupplierNameFull")));
						retInfo.set_customerNameFull(cursor.getString(cursor.getColumnIndex("CustomerNameFull")));
						retInfo.set_guarantorNameFull(cursor.getString(cursor.getColumnIndex("GuarantorNameFull")));
					}
					else
					{
						// No device has that code, so it is flagged and the otherwise empty object
						// is returned.
						retInfo.set_missingDataForServiceDevice(true);
						return retInfo;
					}
				}
			} else {
				throw new Exception("db is null");
			}
		} catch (Exception e) {
			// Errors are logged, and the object is returned with whatever fields were filled
			// before the failure.
			CommonFunctions.crashlyticsLog(e, "getServiceDeviceInfo");
		} finally {
            closeCursor(cursor);
		}
		return retInfo;
	}

}
//endregion
