/*
 * Shows the warehouse inventory document heads for the terminal and user given in the DOCINFO
 * intent extra, and lets the user open, create, delete and send them. The retained fragment loads
 * heads from DbComm into a ListView through HeadDocArrayAdapter, which caches row views in
 * HeadDocViewHolder. A tap opens WarehouseInventoryDocAddInfo for that head, and a long press
 * offers deletion of the first listed head if it is active. The options menu finds the fragment by
 * its tag "WAREHOUSE_INVENTORY_DOC_LIST" to create a document or to send unsent ones. Sending
 * registers the onComplete receiver, which reports the outcome, sends unsent customer contacts and
 * reloads the list.
 */
package si.garleno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;

public class WarehouseInventoryDocList extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context base) {
		// The language wrapper is applied to the incoming context before super receives it, so
		// resources resolved by this activity use the wrapped context; MultiDex is installed in
		// between.
		Context context = si.garleno.supportclasses.CommonFunctions.wrapContextWithLanguage(base);
		MultiDex.install(this);
		super.attachBaseContext(context);
	}

	/**
	 * Assigned when the fragment is first added, and again from the tag lookup in
	 * onOptionsItemSelected; onComplete calls refreshDocumentList through this field.
	 */
	PlaceholderFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehouse_inventory_doc_list);
		GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The same menu is inflated again in onCreateOptionsMenu; here it is only done when an
			// action bar is present.
			toolbar.inflateMenu(R.menu.warehouse_inventory_doc_list);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// The fragment is added only on a fresh start; on recreation the fragment manager restores
		// the tagged fragment, which is retained through setRetainInstance.
		if (savedInstanceState == null) {
			mainFragment = new PlaceholderFragment();
			mainFragment.setHasOptionsMenu(true);
			// This tag is the key that onOptionsItemSelected uses to find the fragment again.
			getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "WAREHOUSE_INVENTORY_DOC_LIST").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.warehouse_inventory_doc_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_create) {
			// The fragment is looked up by tag rather than through the field, since after
			// recreation the field is not set by onCreate.
			mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_LIST");
			if (mainFragment != null) {
				mainFragment.CreateNewDocument();
			}
		} else if (id == android.R.id.home){
			onBackPressed();
			return true;
		}else if (id == R.id.action_about) {
			// Opens ViewDocumentInfo with a fixed list of detail lines in the DETAILS extra; the
			// fragment's docInfo is not used here.
			Intent intent = new Intent(getApplicationContext(), ViewDocumentInfo.class);
			ArrayList<String> test = new ArrayList<>();
			test.add("Dokument: FAKE - Prodaja SLO");
			test.add("Stranka: FAKE - 516142");
			test.add("FAKE - OKREP.IN SLAŠČIČARNA FANTAZIJA");
			test.add("FAKE - Mobos glava: N00000003-201");
			test.add("FAKE - Mobos tip dokumenta: 100001|Izdaja");
			intent.putStringArrayListExtra("DETAILS", test);
			startActivity(intent);
			return true;
		}else if (id == R.id.warehouse_inventory_doc_list_action_send_documents){
			try {

				// Only documents of type INVENTURA_SKLADISCA are requested, filtered by the
				// terminal and user indexes taken from the fragment's docInfo.
				LinkedList<Integer> docTypes = new LinkedList<>();
				docTypes.add(IFC.TYPES.DOC_TYPES.INVENTURA_SKLADISCA);
				DbComm db = new DbComm(getApplicationContext());
				mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_LIST");
				// If the fragment or its docInfo is missing, nothing is sent and control falls
				// through to super.onOptionsItemSelected.
				if (mainFragment != null && mainFragment.docInfo != null) {
					final LinkedList<Document> documents = db.getAllJsonUnsentDocuments(docTypes, mainFragment.docInfo.get_terminalIdx(), mainFragment.docInfo.get_userIdx());
					final WarehouseInventoryDocList list = this;
					// A null list marks a read error and gets its own toast; an empty list means
					// everything is already sent.
					if (documents != null) {

						if (documents.size() > 0) {
							CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
							AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
							alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_list_send_documents_title));
							alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_list_send_document_message));
							alertAdd.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The receiver is registered only after the user confirms and
									// before the sender starts, so the completion broadcast from
									// MultipleDocumentSender is caught; onComplete unregisters
									// itself on its first delivery.
									getApplicationContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
									new MultipleDocumentSender((Activity) list).execute(documents);
								}
							});
							alertAdd.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							alertAdd.show();

						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.warehouse_inventory_doc_list_all_sent), Toast.LENGTH_LONG).show();
						}

					} else { //napaka pri branju nepošlanih dokumentov
						Toast.makeText(getApplicationContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
					}
					return true;
				}
			} catch (Exception exNapaka) {
				// Any exception thrown while reading the documents or building the dialog is
				// logged, and its message is appended to the error dialog text.
				si.garleno.supportclasses.CommonFunctions.crashlyticsLog(exNapaka, "sendDocuments");

				CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.ERROR);
				AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
				alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_list_sending_error_title));
				alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_list_sending_error_message) + exNapaka.getMessage());
				alertAdd.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alertAdd.show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the document list UI and the DOCINFO taken from the hosting activity's intent;
	 * refreshDocumentList rebuilds listAdapter, which the context menu relies on for item
	 * positions.
	 */
	public static class PlaceholderFragment extends Fragment {

		private ArrayAdapter<Head> listAdapter;
		public ListView lvDocuments;
		public DocInfo docInfo;
		public TextView tvEmptyText;
		private PlaceholderFragment fragment = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			// Retaining the instance keeps docInfo and the other fields across configuration
			// changes, which is why the activity only adds the fragment when savedInstanceState is
			// null.
			setRetainInstance(true);
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				// docInfo stays null if the extra is absent; refreshDocumentList then passes null
				// to getAllDocuments.
				docInfo = (DocInfo) extras.getSerializable("DOCINFO");
			}
			if (getActivity() != null && docInfo != null) {

				ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
				if (actionBar != null) {
					GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
					// The toolbar title is set from the document title when an action bar exists;
					// onActivityCreated sets it again.
					toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {


			View v = inflater.inflate(R.layout.fragment_warehouse_inventory_doc_list, container, false);
			lvDocuments = v.findViewById(R.id.warehouse_inventory_positions_list_lv_products);
			tvEmptyText = v.findViewById(R.id.warehouse_inventory_tv_empty_list);
			lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
					lvDocumentsItemsClick(myView, myItemInt);
				}
			});
			return v;
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (docInfo != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
				GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
				toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
			}
			fragment = (PlaceholderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SALE_DOC_LIST");
			// Registers long presses on list rows for the delete menu, then loads the list for the
			// first time; onResume loads it again.
			registerForContextMenu(lvDocuments);
			refreshDocumentList();
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
			// The single entry uses group 1 and item id 1, which the switch in
			// onContextItemSelected matches as case 1.
			menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			super.onContextItemSelected(item);
			switch (item.getItemId()) {
				case 1:
					AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					// Breaking out here skips the delete logic and the method returns false.
					if (menuInfo == null || getView() == null || getView().getContext() == null)
						break;
					final Head head = listAdapter.getItem(menuInfo.position);
					ArrayList<Head> headList = new ArrayList<>();
					// All rows are copied from the list's adapter so the pressed head can be
					// compared with the row at index 0.
					for (int i = 0; i < lvDocuments.getCount(); i++) {
						headList.add((Head) lvDocuments.getAdapter().getItem(i));
					}
					// Only the head in the first row may be deleted; any other row gets the "not
					// latest" reason. For rows A, B, C, a long press on B shows that reason and
					// deletes nothing.
					if (head.get_head().equals(headList.get(0).get_head())) {
						// Even the first head is deletable only while its status is ACTIVE; a
						// CLOSED or SENT head gets the "not active" reason.
						if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
							DbComm db = new DbComm(getView().getContext());
							// When both position counts are non-zero, the amounts on all positions
							// are cleared first, and the head is deleted only if that clearing
							// returns true; otherwise only the head is deleted after confirmation.
							if (db.getPositionsCountForHead(head) != 0 && db.getPositionsCountForInventoryHead(head) != 0) {
								//Delete all positions amounts and head
								CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
								new AlertDialog.Builder(getView().getContext()).setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
										.setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?")
										.setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

														DbComm db = new DbComm(getView().getContext());
														DbCommWarehouseInventory dbWarInv = new DbCommWarehouseInventory(getView().getContext(), db);
														if (dbWarInv.warehouseInventoryClearAmountOnAllPositions(head)) {
															deleteHead(head);
														}
													}
												})
										.setNegativeButton(getString(R.string.cancel), null)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							} else {
								//just the head to delete
								CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
								new AlertDialog.Builder(getView().getContext()).setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
										.setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
										.setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

														deleteHead(head);
													}
												})
										.setNegativeButton(getString(R.string.cancel), null)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							}

						} else {
							String reason = getString(R.string.doc_head_cant_delete_reason_not_active_message);
							showAlertDialogOnCantDeleteHead(reason);
						}
					} else {
						String reason = getString(R.string.doc_head_cant_delete_reason_not_latest_message);
						showAlertDialogOnCantDeleteHead(reason);
					}
					// True is returned for every handled press of item 1, including those that end
					// in a refusal dialog.
					return true;
			}

			return false;
		}

		/**
		 * Deletes the head together with docInfo through DbCommWarehouseInventory and shows a
		 * failure dialog if that returns false; the list is reloaded in both cases.
		 */
		private void deleteHead(Head head) {
			DbComm db = new DbComm(getActivity());
			DbCommWarehouseInventory dbWarInv = new DbCommWarehouseInventory(getActivity(), db);
			if (!dbWarInv.deleteInventoryHead(head, docInfo)) {
				CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
			}
			refreshDocumentList();
		}

		private void showAlertDialogOnCantDeleteHead(String reason) {
			// The reason text is handed to the shared dialog helper together with the hosting
			// activity.
			CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(),reason);

		}

		/**
		 * Unlike the row click, this passes only DOCINFO and no HEAD extra to
		 * WarehouseInventoryDocAddInfo.
		 */
		protected void CreateNewDocument() {
			Intent warehouseInventoryDocAddInfo = new Intent(getActivity(), WarehouseInventoryDocAddInfo.class);
			warehouseInventoryDocAddInfo.putExtra("DOCINFO", docInfo);
			startActivity(warehouseInventoryDocAddInfo);
		}


		private void lvDocumentsItemsClick(View myView, int myItemInt) {
			// The clicked position indexes the current adapter, so the row and the head always
			// come from the same list.
			final Head head = (Head) (lvDocuments.getItemAtPosition(myItemInt));

			if (head != null) {
				Intent warehouseInventoryDocAddInfo = new Intent(myView.getContext(), WarehouseInventoryDocAddInfo.class);

				warehouseInventoryDocAddInfo.putExtra("HEAD", head);
				warehouseInventoryDocAddInfo.putExtra("DOCINFO", docInfo);
				startActivity(warehouseInventoryDocAddInfo);

			}

		}

		@Override
		public void onResume() {
			super.onResume();
			// Reloading here makes changes made in screens opened from this list show up on
			// return.
			refreshDocumentList();
		}

		public void refreshDocumentList() {
			DbComm db = new DbComm(getActivity());
			// Each call queries the database again and replaces listAdapter with a new adapter, so
			// the context menu uses the latest rows.
			List<Head> stockList = db.getAllDocuments(docInfo);
			listAdapter = new HeadDocArrayAdapter(getActivity(), stockList);
			lvDocuments.setAdapter(listAdapter);
			lvDocuments.setAdapter(listAdapter);
			// On an empty result the empty text is shown and set as the list's empty view;
			// otherwise it is hidden and the list background is cleared.
			if (listAdapter.getCount() == 0) {
				tvEmptyText.setVisibility(View.VISIBLE);
				lvDocuments.setEmptyView(tvEmptyText);
			} else {

				tvEmptyText.setVisibility(View.GONE);
				lvDocuments.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Builds one row per Head showing its number, creation date and source warehouse, with the
	 * number coloured by document status.
	 */
	private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

		private LayoutInflater inflater;

		public HeadDocArrayAdapter(Context context, List<Head> StockList) {
			// The layout and text view ids are passed to ArrayAdapter, but getView below inflates
			// and fills the row itself.
			super(context, R.layout.lv_warehouse_inventory_doc_list, R.id.lv_warehouse_inventory_doc_list_tv_head, StockList);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Head head = getItem(position);
			TextView tvHead;
			TextView tvDtCreation;
			TextView tvWarehouseName;

			// A row is inflated only when no recycled view is offered; the holder stored in its
			// tag lets recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lv_warehouse_inventory_doc_list, parent, false);
				tvHead = convertView.findViewById(R.id.lv_warehouse_inventory_doc_list_tv_head);
				tvDtCreation = convertView.findViewById(R.id.lv_warehouse_inventory_doc_list_tv_dt_creation);
				tvWarehouseName = convertView.findViewById(R.id.lv_warehouse_inventory_doc_list_tv_stock_title);

				HeadDocViewHolder headDocVH = new HeadDocViewHolder();
				headDocVH.set_tvDtCreation(tvDtCreation);
				headDocVH.set_tvHead(tvHead);
				headDocVH.set_tvWarehouseName(tvWarehouseName);
				convertView.setTag(headDocVH);
			} else {
				HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();
				tvHead = viewHolder.get_tvHead();
				tvDtCreation = viewHolder.get_tvDtCreation();
				tvWarehouseName = viewHolder.get_tvWarehouseName();
			}

			tvHead.setText(head.get_head());

			// The text colour is picked by status: one colour for CLOSED, one for SENT, and a
			// third for every other status.
			if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
				tvHead.setTextColor(Color.parseColor("#E5335C"));
			} else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
				tvHead.setTextColor(Color.parseColor("#44BB00"));
			} else {
				tvHead.setTextColor(Color.parseColor("#1592e6"));
			}

			// The creation time is formatted with IFC.DATE_MASK_UI before display.
			tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));

			tvWarehouseName.setText(head.get_sourceWarehouseName());
			return convertView;
		}
	}

	/**
	 * Caches the three text views of one row so getView can reuse them through the row's tag.
	 */
	private static class HeadDocViewHolder {

		public HeadDocViewHolder() {

		}

		private TextView _tvHead;
		private TextView _tvDtCreation;
		private TextView _tvWarehouseName;

		public TextView get_tvHead() {
			return _tvHead;
		}

		public void set_tvHead(TextView _tvHead) {
			this._tvHead = _tvHead;
		}

		public TextView get_tvDtCreation() {
			return _tvDtCreation;
		}

		public void set_tvDtCreation(TextView _tvDtCreation) {
			this._tvDtCreation = _tvDtCreation;
		}

		public TextView get_tvWarehouseName() {
			return _tvWarehouseName;
		}

		public void set_tvWarehouseName(TextView _tvWarehouseName) {
			this._tvWarehouseName = _tvWarehouseName;
		}
	}

	/**
	 * Handles the completion broadcast from MultipleDocumentSender; it is registered once per
	 * confirmed send.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			// Unregistering first makes each registration handle exactly one broadcast.
			ctxt.unregisterReceiver(this);

			Bundle extras = intent.getExtras();
			if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && extras != null) {

				// getInt yields 0 when a key is missing, so a broadcast without counts compares 0
				// with 0.
				Integer documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
				Integer allDocuments = extras.getInt("DOCUMENTS_NUMBER");
				String rejects = extras.getString("REJECTED");
				String error = extras.getString("DOC_ERROR");
				// A result message is shown only when the error text is empty, the sent count is
				// not -1 and it equals the total. For example, 3 of 3 sent with empty rejects
				// gives a toast ending in 3, while 2 of 3 sent shows nothing.
				if (error.length() == 0 && documentsSent != -1 && documentsSent.equals(allDocuments)) {
					if (rejects != null && rejects.length() == 0) {
						Toast.makeText(ctxt, getString(R.string.warehouse_inventory_doc_list_sending_successful) + documentsSent, Toast.LENGTH_LONG).show();
					} else if (rejects != null && rejects.length() > 0) {
						CommonFunctions.playDeviceSound(WarehouseInventoryDocList.this, IFC.SOUND_TYPES.ERROR);
						AlertDialog.Builder alert = new AlertDialog.Builder(WarehouseInventoryDocList.this);
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setTitle(getString(R.string.warehouse_inventory_doc_list_sent_reject_title));
						alert.setMessage(getString(R.string.warehouse_inventory_doc_list_sent_reject_message) + rejects);
						alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						alert.show();
					}
				}

				// This block runs whatever the send outcome was: unsent customer contacts are sent
				// if there are any and the content view exists.
				DbComm db = new DbComm(WarehouseInventoryDocList.this);
				DbCommCustomerContact dbCommCustomerContact = new DbCommCustomerContact(WarehouseInventoryDocList.this, db);
				LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
				if(customerContacts != null && customerContacts.size() > 0 && WarehouseInventoryDocList.this.findViewById(android.R.id.content) != null) {
					new MultipleCustomerContactSender(WarehouseInventoryDocList.this.findViewById(android.R.id.content), WarehouseInventoryDocList.this).execute(customerContacts);

				}

				// The list is reloaded so the new document statuses, and with them the row
				// colours, are shown.
				mainFragment.refreshDocumentList();
			}
		}
	};
}
