/*
 * Converts a stored document into a new document of another type in the device's SQLite database,
 * and lists which target types a source document may be converted into. ConvertBetweenDocuments
 * first checks that the user may convert (checkIfConversionAllowed). It then builds and inserts
 * the new head through createNewHead and saveHeadData, which run fiscal certificate, tax number
 * and print template checks when fiscalization is enabled. Inside a transaction it closes the
 * original head and moves the child rows of the original head key onto the new key. Problems are
 * reported as dialogs or toasts on the passed Context, so the methods must be called where that
 * Context can show UI. GetConversionOptions reads the allowed targets from Settings joined with
 * SettingsErpDoc.
 */
package si.garleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import si.garleno.MainMenuActivity;
import si.garleno.R;
import si.garleno.SettingsFiscalActivityDetailsCRO;
import si.garleno.SettingsFiscalActivityDetailsSI;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.User;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class DbCommDocConvert {
	
	/**
	 * Returns true only when a new head was created and the original head update matched exactly
	 * one row. A refused conversion returns false, and its dialog is shown by
	 * checkIfConversionAllowed rather than by showConversionResultMessage.
	 */
	public boolean ConvertBetweenDocuments(User user, Head currOriginalDocHead, String erpDocIdd, Context context) {
		SQLiteDatabase dbDeviceRead = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase(); 
		boolean isConvOK = false;
		boolean isAllowed = false;
		try {
			if (dbDeviceRead != null) {
	            // The transaction begins before the key rewrites, and the finally block either
	            // commits or rolls back every update below as a unit; foreign key enforcement is
	            // requested off here and requested on again in finally.
	            dbDeviceRead.beginTransaction();
	            dbDeviceRead.execSQL("PRAGMA foreign_keys = OFF");
				DbComm dbComm = new DbComm(context);
	            /* Najprej gledamo na katerega od uporabniku za to povezavo dovoljenih dokumentov smo šli preko menuja in nato še preverimo settinge */
	            DocInfo currDoc = dbComm.getDocInfoForUserAndERPDocIdd(dbComm.getUser(user.get_userIdx()), erpDocIdd);
	            // Shows its own dialog when refused; isAllowed also decides at the end whether a
	            // result dialog is shown.
	            isAllowed = checkIfConversionAllowed(user, currDoc, context);
	            if (isAllowed) {
	            	// A failed fiscal check returns an empty Head whose head key is null, while a
	            	// failed save returns null, so both cases are tested below.
	            	Head newDocHead = createNewHead(currOriginalDocHead, currDoc, context);
	            	if (newDocHead != null && newDocHead.get_head() != null) {
	            		isConvOK = true;
	            	} else {
	            		isConvOK = false;
	            	}
	            	if (isConvOK) {
	            		//če je vse OK zarad iposodabljat stare dokumente je treba naredit še update na starih dokumentih, ki gredo v status zaključena in iz njih naredit novo
	            		ContentValues cvValues = new ContentValues();
	            		cvValues.clear();
	            		cvValues.put("Status", 2);
	            		cvValues.put("Notes", String.format(context.getString(R.string.document_conversion_note_message), newDocHead.get_head()));
	            		// The original document is found by its composite key (Head, Firm,
	            		// DocType); its Status becomes 2 and its Notes are replaced by the
	            		// formatted conversion note that names the new head key.
	            		long longResult = dbDeviceRead.update("Head", cvValues, "Head = ? AND Firm = ? AND DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                // Zero or several matched rows throw, which clears isConvOK in the catch
		                // block and makes the finally block roll back.
		                if (longResult != 1 ) {
		                    throw new Exception("Original Head udate not OK - rows affected != 0");
		                }
		                // The child tables share the same three key columns and receive the new
		                // key values; their row counts are not checked, so a document with no rows
		                // in one of them still converts.
		                cvValues.clear();
		                cvValues.put("Head", newDocHead.get_head());
		                cvValues.put("Firm", newDocHead.get_firm());
		                cvValues.put("DocType", newDocHead.get_docType());
		                dbDeviceRead.update("DelNote", cvValues, "Head = ? AND Firm = ? AND DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                dbDeviceRead.update("Position", cvValues, "Head = ? AND Firm = ? AND DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                dbDeviceRead.update("Documents_stock_link", cvValues, "Head = ? AND Firm = ? AND DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                dbDeviceRead.update("BDATA", cvValues, "Head = ? AND Firm = ? AND DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                
		                // Head_Object names its key columns Head_Firm and Head_DocType, so it
		                // needs its own set of values and its own where clause.
		                cvValues.clear();
		                cvValues.put("Head", newDocHead.get_head());
		                cvValues.put("Head_Firm", newDocHead.get_firm());
		                cvValues.put("Head_DocType", newDocHead.get_docType());
		                dbDeviceRead.update("Head_Object", cvValues, "Head = ? AND Head_Firm = ? AND Head_DocType = ? ", 
		            			new String[] {currOriginalDocHead.get_head(), String.valueOf(currOriginalDocHead.get_firm()), String.valueOf(currOriginalDocHead.get_docType())});
		                isConvOK = true;
	            	}
	            }

			} else {
				throw new Exception("db is null");
			}
		} catch (Exception e) {
			isConvOK = false;
			CommonFunctions.crashlyticsLog(e, "ConvertBetweenDocuments");
		} finally {
            // When the database was null no transaction was begun, so this block is skipped.
            // Otherwise endTransaction commits only if setTransactionSuccessful ran just before
            // it.
            if (dbDeviceRead != null) {
            	dbDeviceRead.execSQL("PRAGMA foreign_keys = ON");
            	if (isConvOK) {
    				dbDeviceRead.setTransactionSuccessful();
    			}
    			dbDeviceRead.endTransaction();
    		}
        }
		if (isAllowed) {
			showConversionResultMessage(isConvOK, user, context);
		}
		return isConvOK;
	}

	/**
	 * Closes a cursor only when it is non-null and still open, so repeated calls do nothing.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Picks the Slovenian fiscal path first, then the Croatian path, and otherwise saves directly.
	 * When a fiscal precondition fails it shows a dialog and returns the blank Head created here,
	 * whose head key is null. The caller treats that as a failure.
	 */
	private Head createNewHead(Head currOriginalDocHead, DocInfo currDoc, Context context) {
		DbComm dbComm = new DbComm(context);
		Head newDocHead = new Head();
		// Because the SI setting is tested first, a document with both fiscal settings at 1 only
		// goes through the SI checks.
		if (dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, currDoc).getIValue() == 1) {
			/* Fiskalizacija je omogočena */
			User currUser = dbComm.getUser(currDoc.get_userIdx());
			if (!UtilFiscalSI.isCertDataValid(context)) {
				/* Certifikat ni določen */
				CommonFunctions.playDeviceSound(context, IFC.SOUND_TYPES.WARNING);
				// The dialog does not block, so the method returns the blank head at once. The Set
				// button opens the SI fiscal settings for the stored connection settings id, or -1
				// when none is stored. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
				// Context that is not an Activity.
				new AlertDialog.Builder(context)//
						.setTitle(R.string.fiscal_si_no_cert_data_title)//
						.setMessage(R.string.fiscal_si_no_cert_data_message)//
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, SettingsFiscalActivityDetailsSI.class);
								intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(context, "SELECTED_CONNECTION_SETTINGS_ID", -1));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(intent);
							}
						}).show();
			} else if (currUser == null || !UtilFiscalSI.isUserTaxNumberValid(currUser.get_taxNumber())){
				/* Veda davčne številke ni vnesena ali je neveljavna */
				CommonFunctions.ShowAlertDialogMissingTaxNumber(context);
			} else {
				/* Uporabnik ima določen davčno številko */
				List<PrintTemplates> templatesList;
				// Fiscalized documents need at least one print template for this target and source
				// pair; a null or empty list shows a dialog instead of saving.
				if ((templatesList = dbComm.getPrintTemplates(currDoc, currOriginalDocHead)) != null && templatesList.size() > 0) {
					newDocHead = saveHeadData(currOriginalDocHead, currDoc, context, dbComm);
				} else {//pri fiskalizaciji smo okej, če je vsaj en print template 
					CommonFunctions.ShowAlertDialogMissingPrintTemplate(context);
				}
			}
		} else if (dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, currDoc).getIValue() == 1) {
			/* Fiskalizacija je omogočena */
			User currUser = dbComm.getUser(currDoc.get_userIdx());
			// Mirrors the SI branch with Croatian checks, its own dialogs and the CRO settings
			// screen.
			if (!UtilFiscalHR.isCertDataValid(context)) {
				/* Certifikat ni določen */
				CommonFunctions.playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
				new AlertDialog.Builder(context)//
						.setTitle(R.string.fiscal_hr_no_cert_data_title)//
						.setMessage(R.string.fiscal_hr_no_cert_data_message)//
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, SettingsFiscalActivityDetailsCRO.class);
								intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(context, "SELECTED_CONNECTION_SETTINGS_ID", -1));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(intent);
							}
						}).show();
			} else if (currUser == null || !UtilFiscalHR.isUserTaxNumberValid(currUser.get_taxNumber())){
				/* Veda davčne številke ni vnesena ali je neveljavna */
				CommonFunctions.ShowAlertDialogUserTaxNumberMissing(context);
			} else {
				/* Uporabnik ima določen davčno številko */
				List<PrintTemplates> templatesList;
				if ((templatesList = dbComm.getPrintTemplates(currDoc, currOriginalDocHead)) != null && templatesList.size() > 0) {
					newDocHead = saveHeadData(currOriginalDocHead, currDoc, context, dbComm);
				} else {//pri fiskalizaciji smo okej, če je vsaj en print template 
					CommonFunctions.ShowAlertDialogHrNoPrintTemplate(context);
				}
			}
		} else {
			newDocHead = saveHeadData(currOriginalDocHead, currDoc, context, dbComm);
		}
		return newDocHead;
	}

	/**
	 * Copies customer, warehouse, reason, amount, note and date fields from the original head, but
	 * takes numbering, document type, ERP ids and user from the target DocInfo. Creation time is
	 * now and status is ACTIVE. Returns null, after a toast, when an exception occurs or
	 * insertNewHead reports false.
	 */
	private Head saveHeadData(Head currOriginalDocHead, DocInfo currDoc, Context context, DbComm dbComm) {
		boolean isSave = false;
		String errorMessage = "";
		Head newDocHead = new Head();
		try {
			// The next document number must be set before the head key is built, because
			// getNewHead forms the key from it.
			newDocHead.set_nextId(dbComm.getNextDocNumber(currDoc));
			newDocHead.set_nextErpId(dbComm.getNextErpDocNumber(currDoc));
			newDocHead.set_head(dbComm.getNewHead(currDoc, newDocHead.get_nextId()));
			newDocHead.set_notes(currOriginalDocHead.get_notes());
			newDocHead.set_internalNote(currOriginalDocHead.get_internalNote());
			newDocHead.set_headLink(currOriginalDocHead.get_headLink());
			newDocHead.set_dTCreation(new Date());
			newDocHead.set_userIdx(currDoc.get_userIdx());
			newDocHead.set_dTAdd1(currOriginalDocHead.get_dTAdd1());
			newDocHead.set_dTDueDuration(currOriginalDocHead.get_dTDueDuration());
			newDocHead.set_dTAdv(currOriginalDocHead.get_dTAdv());
			newDocHead.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
			newDocHead.set_customer(currOriginalDocHead.get_customer());
			newDocHead.set_code(currOriginalDocHead.get_code());
			newDocHead.set_firm(currOriginalDocHead.get_firm());
			
			newDocHead.set_sourceWarehouseCode(currOriginalDocHead.get_sourceWarehouseCode());
			newDocHead.set_sourceWarehouseName(currOriginalDocHead.get_sourceWarehouseName());
			newDocHead.set_sourceWarehouseType(currOriginalDocHead.get_sourceWarehouseType());
			newDocHead.set_destinationWarehouseCode(currOriginalDocHead.get_destinationWarehouseCode());
			newDocHead.set_destinationWarehouseName(currOriginalDocHead.get_destinationWarehouseName());
			newDocHead.set_destinationWarehouseType(currOriginalDocHead.get_destinationWarehouseType());
			
			newDocHead.set_reason(currOriginalDocHead.get_reason());
			newDocHead.set_reasonText(currOriginalDocHead.get_reasonText());
			
			newDocHead.set_amount1(currOriginalDocHead.get_amount1());
			newDocHead.set_amount2(currOriginalDocHead.get_amount2());
			
			newDocHead.set_amountPaid(currOriginalDocHead.get_amountPaid());
			newDocHead.set_amountReturned(currOriginalDocHead.get_amountReturned());
			newDocHead.set_sumPriceForPay(currOriginalDocHead.get_sumPriceForPay());
			
			newDocHead.set_docType(currDoc.get_docType());
			newDocHead.set_erpDocIdd(currDoc.get_erpDocIdd());
			newDocHead.set_dt2_idd(currDoc.get_dt2Idd());
			isSave = dbComm.insertNewHead(currDoc, newDocHead);
		} catch (Exception e) {
			// errorMessage is only filled on an exception; when insertNewHead simply returns
			// false, the toast shows the base message alone.
			errorMessage = context.getString(R.string.doc_add_info_new_head_save_error) + e.getMessage();
    		isSave = false;
		}
		if (isSave) {
			return newDocHead;
		} else {
			Toast.makeText(context, context.getString(R.string.doc_add_info_save_head_error) + errorMessage, Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	

	/**
	 * The target passes when its ERP document id appears among the user's menu entries. Retail
	 * targets (MALOPRODAJA) also need an open cash register. Each refusal shows an OK-only alert
	 * and returns false.
	 */
	private boolean checkIfConversionAllowed(User user, DocInfo currDoc, final Context context) {
		boolean ret = false;
		DbComm dbComm = new DbComm(context);
		
		/* Če je dokument, v katerega spreminamo za ta user na njegovih menijih - ce ga ni v tem userju ga seveda ne smemo po tudi plesat */
		List<MyMenu> menuForUser = dbComm.getMenuForUser(user);
		// A null target leaves ret false and returns through the alert below, so the docType check
		// further down never sees null.
		if (currDoc != null) {
			for (MyMenu menu : menuForUser) {
				// The first menu entry with a matching ERP document id ends the search.
				if (menu.get_erpDocIdd().equals(currDoc.get_erpDocIdd())) {
					ret = true;
					break;
				}
			}
		}
		if (!ret) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle(R.string.conversion_select_target_document_not_allowed_title);
			alert.setMessage(R.string.conversion_select_target_document_not_allowed_message);
			alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
			return ret;
		}

		if (currDoc.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
			/* Ce je kasa, mora biti blagajna odprta */
			DbCommCashRegister dbCommCashRegister = new DbCommCashRegister(context, dbComm);
			if (dbCommCashRegister.isCashRegisterOpened()) {
				return true;
			}else {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setTitle(R.string.cash_register_open_register);
				alert.setMessage(R.string.convertsion_select_target_cash_register_closed_message);
				alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert.show();
				return false;
			}
		}
		// Only reached with ret true, for targets that are not retail.
		return ret;
	}
	
	/**
	 * Returns pairs of (target ErpDocIdd taken from Settings.CValue, DocName from SettingsErpDoc)
	 * for the source document's ERP id and firm. The list is empty when no option rows exist and
	 * null when the query fails.
	 */
	public List<Pair<String, String>> GetConversionOptions(DocInfo currDoc, Context context) {
		SQLiteDatabase dbDeviceRead = DbComm.DatabaseHelper.getInstance(context).getReadableDatabase(); 
		
		List<Pair<String, String>> retOptions = new ArrayList<Pair<String,String>>();
		try {
			if (dbDeviceRead != null) {
				String selQuery = " SELECT CValue "
								+ "\t,DocName FROM Settings s JOIN SettingsErpDoc sed ON sed.ErpDocIdd = s.CValue WHERE s.sett_type = ? "
										+ "\tAND s.ErpDocIdd = ? "
										+ "\tAND s.Firm = ?  "//pripadajoča firma je važna
										+ "\tAND sed.Firm = ?";
				
				// LinkedHashMap keeps insertion order, so values() lines up with the four
				// placeholders in the query. The keys are only labels, and the two firm entries
				// need distinct keys or the second would overwrite the first and leave a
				// placeholder unbound. For firm 3 the arguments are the option type, the ERP id,
				// "3" and "3".
				LinkedHashMap<String, String> selParamsValues = new LinkedHashMap<>();

				selParamsValues.put("Sett_Type", String.valueOf(IFC.TYPES.INFRASTRUCTURE.DOCUMENT_CONVERSION_OPTION));
				selParamsValues.put("ErpDocIdd", currDoc.get_erpDocIdd());
				selParamsValues.put("Firm_Settings", String.valueOf(currDoc.get_firm()));
				selParamsValues.put("Firm_SettingsErpDoc", String.valueOf(currDoc.get_firm()));

				Cursor cursor = dbDeviceRead.rawQuery(selQuery, selParamsValues.values().toArray(new String[selParamsValues.values().size()]));
				if (cursor.moveToFirst()) {
					do {
						// Column indexes are looked up by name, so reordering the SELECT list does
						// not break the mapping.
						Pair<String, String> currPair = new Pair<String, String>(cursor.getString(cursor.getColumnIndex("CValue")), cursor.getString(cursor.getColumnIndex("DocName")));
						retOptions.add(currPair);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} else {
				throw new Exception("db is null");
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "GetConversionOptions");
			retOptions = null;
		}
		return retOptions;
	}
	
	/**
	 * On success the OK button returns to the main menu and passes the user along.
	 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing main menu instance. On failure
	 * only a title and an OK button are shown.
	 */
	private void showConversionResultMessage(boolean isResultOK, final User user, final Context context) {
		if (isResultOK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setTitle(R.string.conversion_select_target_document_coversion_success);
			alert.setMessage(R.string.conversion_select_target_document_return_to_menu_message);
			alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent mainMenuIntent = new Intent(context, MainMenuActivity.class);
					/* Nastavitev userja je treba posredovati naprej */
					mainMenuIntent.putExtra("USER", user);
					mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(mainMenuIntent);
				}
			});
			alert.show();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setIcon(android.R.drawable.ic_delete);
			alert.setTitle(R.string.conversion_select_target_document_coversion_failed);
			alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
	}
	
}
