/*
 * Shows the sale document heads for the document type carried in the launching intent's "DOCINFO"
 * extra, with per-row totals and a summary total. The activity owns the toolbar and menu and hands
 * per-document work to a retained PlaceholderFragment, which it looks up by the "SALE_DOC_LIST"
 * tag. The static mainFragment is shared state: the activity, the fragment and the row adapter all
 * read docInfo and hidePriceWithTax through it. On start the fragment opens a DbComm, hides price
 * views according to the doc type and settings, then refreshDocumentList loads the heads, binds
 * HeadDocArrayAdapter and sums their prices. Tapping a row opens SaleDocAddInfo for that head, the
 * create action opens it without a head, and the context menu deletes only the first listed head.
 */
package si.garleno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Hosts the toolbar and options menu. Document loading, totals and deletion are done by the
 * fragment registered under "SALE_DOC_LIST".
 */
public class SaleDocList extends AppCompatActivity {

	/**
	 * Static so that the static nested adapter can reach the fragment's docInfo and
	 * hidePriceWithTax. It is assigned on first creation, re-fetched by tag in turnGPSOff and the
	 * create action, and set again in the fragment's onActivityCreated.
	 */
	private static PlaceholderFragment mainFragment;

	@Override
	protected void attachBaseContext(Context base) {
		// The context returned by wrapContextWithLanguage becomes the base, so resources resolve
		// through it. MultiDex is installed before super is called.
		Context newBase = CommonFunctions.wrapContextWithLanguage(base);
		MultiDex.install(this);
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_doc_list);

		GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
		setSupportActionBar(toolbar);

		// The support action bar exists only after setSupportActionBar. The built-in title is
		// hidden because the fragment writes the document title into the toolbar_title view
		// instead.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			toolbar.inflateMenu(R.menu.sale_doc_list);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}


		// On recreation the fragment manager restores the retained fragment, so it is added only
		// on the first creation to avoid a second copy under the same tag.
		if (savedInstanceState == null) {
			mainFragment = new PlaceholderFragment();
			mainFragment.setHasOptionsMenu(true);
			getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "SALE_DOC_LIST").commit();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so coming back to the list from a document screen also stops the
		// GPS service when the settings require it.
		turnGPSOff();
	}	
	
    public void turnGPSOff()
    {
		DbComm db = new DbComm(this);
		// The static field can be null when this instance did not add the fragment itself, so it
		// is recovered by tag before docInfo is read.
		if (SaleDocList.mainFragment == null ) SaleDocList.mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LIST"); 

		// GPS
    	if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue().intValue() == 1 && IFC.intentGPS != null)
    	{    	
			stopService(IFC.intentGPS); 
    	}    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sale_doc_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    int id = item.getItemId();
	    if (id == R.id.action_create) {
	    
	    	// Re-fetched so that the fragment currently attached supplies the db and docInfo.
	    	// mainFragment.db is assigned in the fragment's onActivityCreated, so this path
	    	// depends on that having run.
	    	mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LIST");			
			if(mainFragment != null) {
				DbCommCashRegister dbCashRegister = new DbCommCashRegister(this, mainFragment.db);

				// Creation is blocked when either fiscalization setting is 1 and the register is
				// not open. For example, SI=1 and HR=0 with the register closed shows the alert,
				// while SI=0 and HR=0 always creates the document.
				if((mainFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, mainFragment.docInfo).getIValue()==1
						|| mainFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, mainFragment.docInfo).getIValue() == 1)
						&& !dbCashRegister.isCashRegisterOpened()) {
					CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.cash_register_closed_title))
							.setMessage(getString(R.string.cash_register_closed_message))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								// The listener does nothing, so OK only dismisses the alert.
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				} else {
					mainFragment.CreateNewDocument();
				}
			}
	    } else if (id == android.R.id.home) {  
	    	 // GPS is stopped before leaving, matching what onResume does.
	    	 turnGPSOff();  
	    	 onBackPressed();  
	    	 return true;
		 } else if (id == R.id.action_about) {
			// The about action shows the document info of the fragment registered under the tag.
			PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LIST");
			if(fragment != null)
				fragment.showDocumentInfo();
	    }
	    // The create and about items fall through to super. The home item returns true itself.
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Retained fragment that holds the list, its summary views, the DbComm and the DocInfo for the
	 * screen.
	 */
	public static class PlaceholderFragment extends Fragment {

		private PlaceholderFragment fragment = null;
		
		public  ListView lvDocuments;
		public  TextView tvSumPrice;
		public  TextView tvSumPriceWithTax;
		public  TextView tvSumPriceTitle;
		public  TextView tvSumPriceTitleWithTax;
		public RelativeLayout rlSummaryWithTax;
		private TextView tvSaleEmptyListMessage;
		private android.widget.ArrayAdapter<Head> listAdapter;	
		/**
		 * Stays true until onActivityCreated reads the setting. The adapter reads it through
		 * mainFragment when it hides row with-tax totals.
		 */
		public boolean hidePriceWithTax = true;
		
		
		public DocInfo docInfo;
		/**
		 * Assigned in onActivityCreated, or lazily in showDocumentInfo. The activity reads it
		 * directly for the cash-register check.
		 */
		DbComm db;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining keeps docInfo and db across configuration changes. onCreate is not called
			// again for a retained instance.
			setRetainInstance(true);

			// docInfo stays null when the intent has no extras.
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null)
				docInfo = (DocInfo) extras.getSerializable("DOCINFO");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.fragment_sale_doc_list, container, false);

			Bundle extras = getActivity().getIntent().getExtras();
			// docInfo is read again from the current activity's intent on every view creation, so
			// a retained fragment picks up the new activity's extras. It becomes null if that
			// intent has none.
			docInfo = null;
			if (extras != null)
				docInfo = (DocInfo) extras.getSerializable("DOCINFO");

			if (getActivity() != null && docInfo != null) {
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionBar != null) {
					GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
					// The title is written into the activity layout's toolbar_title TextView
					// through GarlenoToolbar.setTitle.
					toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
				}
			}




		    return v;
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);

			// Views are looked up here rather than in onCreateView. onActivityCreated and onResume
			// run later, so these fields are already set when they are used.
			lvDocuments = (ListView) v.findViewById(R.id.sale_doc_list_lv_documents);
			tvSumPrice = (TextView) v.findViewById(R.id.sale_doc_list_tv_sum_price);
			tvSumPriceWithTax = (TextView) v.findViewById(R.id.sale_doc_list_tv_sum_price_with_tax);
			tvSumPriceTitle = (TextView) v.findViewById(R.id.sale_doc_list_tv_summary);
			tvSumPriceTitleWithTax = (TextView) v.findViewById(R.id.sale_doc_list_tv_summary_with_tax);
			tvSaleEmptyListMessage = (TextView) v.findViewById(R.id.sale_doc_list_tv_empty_list_message);
			rlSummaryWithTax = (RelativeLayout) v.findViewById(R.id.sale_doc_list_rl_summary_with_tax);


			// The row view is passed along so that its context can start the next activity.
			lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
					lvDocumentsItemsClick(myView, myItemInt);
				}
			});
			
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Points the shared static at this fragment, so adapter rows and activity menu actions
			// use this instance's docInfo.
			mainFragment = (PlaceholderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SALE_DOC_LIST");				
			db = new DbComm(getActivity());

			
			// A long press on a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(lvDocuments);

			// For PREVZEM the summary sum is hidden. Because tvSumPrice is then GONE,
			// refreshDocumentList also skips calculateHeadsSumPrice.
			if(docInfo.get_docType()==IFC.TYPES.DOC_TYPES.PREVZEM) {
				tvSumPrice.setVisibility(View.GONE);
				tvSumPriceTitle.setVisibility(View.GONE);
			}

			// Any value other than 0 keeps the with-tax summary visible. This reads docInfo
			// through the static field set a few lines above.
			hidePriceWithTax = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE_WITH_TAX, SaleDocList.mainFragment.docInfo).getIValue() == 0; // ce je nastavljeno na 0, takrat skrijemo

			if(hidePriceWithTax)
				rlSummaryWithTax.setVisibility(View.GONE);

			// onResume calls refreshDocumentList again right after this, so the list is loaded on
			// both calls.
			refreshDocumentList();
		}	
		
	  	@Override
	  	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  		super.onCreateContextMenu(menu, v, menuInfo);
	  		menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
	  		// A single entry with group 1 and id 1. onContextItemSelected matches it by the id 1.
	  		menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
	    }

	  	@Override
	  	public boolean onContextItemSelected(MenuItem item) {
	  		// The result of super is ignored. Only id 1 is handled here.
	  		super.onContextItemSelected(item);

	  		switch (item.getItemId()) {

                case 1:
                    // The menu was registered on the ListView, so the info is an
                    // AdapterContextMenuInfo whose position indexes listAdapter.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (info != null && getView() != null && getView().getContext() != null) {

                        final Head head = listAdapter.getItem(info.position);
                        // Copies every row in list order, although only index 0 is compared below.
                        ArrayList<Head> headList = new ArrayList<Head>();

                        for (int i = 0; i < lvDocuments.getCount(); i++) {
                            headList.add((Head) lvDocuments.getAdapter().getItem(i));
                        }

                        // Only the head whose get_head equals the first row's may be deleted. For
                        // example, with rows [X3, X2, X1], a long press on X2 shows the not-latest
                        // message. Another head carrying the same get_head value as the first row
                        // would also pass this check.
                        if (head.get_head().equals(headList.get(0).get_head())) {
                            // The status must be exactly 1. Any other value shows the not-active
                            // reason.
                            if (head.get_status().intValue() == 1) {

                                // If db is still null, nothing is shown, yet the item still counts
                                // as handled.
                                if(db != null) {
                                    // With no positions the head is deleted right after
                                    // confirmation. Otherwise the positions are removed first, and
                                    // the head is deleted only if that succeeds.
                                    if (db.getPositionsCountForHead(head) == 0) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, final int which) {
                                                        deleteHead(head);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, final int which) {
                                                        SaleDocPositionCommon saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);
                                                        // If the permission checks fail, or
                                                        // deleteAllSalePositions reports no success, the
                                                        // dialog closes and nothing is deleted.
                                                        if (saleCommon.deleteAllPositionsPermissionChecks()) {
                                                            DbReturnObject dbReturnObject = db.getSale().deleteAllSalePositions(head, docInfo);
                                                            if (dbReturnObject.is_success()) {
                                                                deleteHead(head);
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }
                                }

                            } else {
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }

                        } else {
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }

                        // Returns true whether a dialog or a refusal was shown. If the menu info
                        // or view is missing, control breaks out and the method returns false.
                        return true;
                    }
                    break;

            }


	  		return false;
	  	}

	  	/**
	  	 * Uses its own DbComm rather than the field. The list is refreshed whether or not the
	  	 * delete succeeded, so the rows match the database.
	  	 */
	  	private void deleteHead(Head head){

			DbComm db = new DbComm(getActivity());

			if(!db.deleteHead(head, docInfo)){
				CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
			}

			refreshDocumentList();
		}

		private void showAlertDialogOnCantDeleteHead(String reason){
			CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
		}



        /**
         * Called from the activity's create action. Only DOCINFO is passed and no HEAD.
         */
        protected void CreateNewDocument() {
			Intent saleDocAddInfo = new Intent(getActivity(), SaleDocAddInfo.class);
			saleDocAddInfo.putExtra("DOCINFO", docInfo);
			startActivity(saleDocAddInfo);
		}
		
		private void lvDocumentsItemsClick(View myView, int myItemInt) {

			if (lvDocuments != null) {
				Head documentHead = (Head) lvDocuments.getItemAtPosition(myItemInt);
				if(documentHead!=null) {


					// A status equal to 7 is passed to activateCommissionDocument before opening.
					// The same Head object is then put into the intent.
					if(documentHead.get_status().compareTo(Integer.valueOf(7))==0){
						DbComm db = new DbComm(getActivity());
						db.activateCommissionDocument(documentHead);
					}
					// The row's Head and the screen's DocInfo travel as the "HEAD" and "DOCINFO"
					// extras.
					Intent saleDocAddInfo = new Intent(myView.getContext(), SaleDocAddInfo.class);
	    			saleDocAddInfo.putExtra("HEAD", documentHead);
	    			saleDocAddInfo.putExtra("DOCINFO", docInfo);
	    			startActivity(saleDocAddInfo);
	    			
    			}
			}
		}

		/**
		 * Reloading on resume makes changes made in SaleDocAddInfo appear on return.
		 */
		@Override
		public void onResume() {
			super.onResume();
			refreshDocumentList();
		}

		public void refreshDocumentList() {
			
			// A new adapter is built on each call. listAdapter is replaced, so context menu
			// positions always index the list currently shown.
			DbComm db = new DbComm(getActivity());
			List<Head> headList = db.getAllDocuments(docInfo);
			listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
			lvDocuments.setAdapter(listAdapter);
			
			// The empty message becomes the ListView's empty view only when there are no heads.
			// When rows exist it is hidden and the list background is cleared.
			if (listAdapter.isEmpty()) 
			{
				tvSaleEmptyListMessage.setVisibility(View.VISIBLE);
				lvDocuments.setEmptyView(tvSaleEmptyListMessage);
			}
			else 
			{
				tvSaleEmptyListMessage.setVisibility(View.GONE);
				lvDocuments.setBackgroundResource(0);
			}
			
			//ce je izpis cen izkljucen, potem loadt glave in velikokrat racunat cen niti ne potrebujemo!
			if(tvSumPrice.getVisibility()!=View.GONE)
				calculateHeadsSumPrice(headList);
		}
		
		/**
		 * Recalculates every head's prices from its positions fetched from the database, then sums
		 * the tax bases and the amounts to pay, skipping null values. For example, bases 10.00 and
		 * 5.5 sum to 15.50, because BigDecimal addition keeps the larger scale. The adapter holds
		 * these same Head objects, so the rows show whatever priceSumValues the heads carry after
		 * this loop.
		 */
		public void calculateHeadsSumPrice(List<Head> headList)
		{
			DbComm db = new DbComm(getActivity());
			
			if(headList != null && headList.size() > 0) {
				BigDecimal sum = BigDecimal.ZERO;
				BigDecimal sumWithTax = BigDecimal.ZERO;

				for(Head tempHead: headList)
				{
					CommonFunctions.recalculatePrices(db, docInfo, tempHead, db.getSale().getSaleDocPositions(tempHead));
					if(tempHead.getPriceSumValues() != null && tempHead.getPriceSumValues().get_sumTaxBase() != null)
						sum = sum.add(tempHead.getPriceSumValues().get_sumTaxBase());
					if(tempHead.getPriceSumValues() != null && tempHead.getPriceSumValues().get_sumPriceForPay() != null)
						sumWithTax = sumWithTax.add(tempHead.getPriceSumValues().get_sumPriceForPay());
				}

				this.tvSumPrice.setText(String.valueOf(sum));
				this.tvSumPriceWithTax.setText(String.valueOf(sumWithTax));
			} else {
				// A null or empty list shows BigDecimal.ZERO in both summary fields, which prints
				// as "0".
				this.tvSumPrice.setText(String.valueOf(BigDecimal.ZERO));
				this.tvSumPriceWithTax.setText(String.valueOf(BigDecimal.ZERO));
			}
		}

		/**
		 * db may not exist yet if this runs before onActivityCreated, so it is created on demand.
		 * The info lines reach ViewDocumentInfo as the "DETAILS" string list.
		 */
		public void showDocumentInfo() {
			Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
			if (db == null) db = new DbComm(getActivity());

			 ArrayList<String> cur = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
			intent.putStringArrayListExtra("DETAILS", cur);
			startActivity(intent);
		}
	}

	//------------------------------------------------------------------------------

	private static class HeadDocViewHolder 
	{
		/**
		 * Holds a row's child views. It is stored as the row's tag on first inflation, so recycled
		 * rows skip findViewById.
		 */
		private TextView _tvHead;
		private TextView _tvCustomerCode;
		private TextView _tvCustomerTitle;
		private TextView _tvDtCreation;
		private TextView _tvPriceSum;
		private TextView _tvPriceSumWithTax;
		private LinearLayout _llPriceSumWithTax;

		public TextView get_tvHead() {
			return _tvHead;
		}
		public void set_tvHead(TextView _tvHead) {
			this._tvHead = _tvHead;
		}
		public TextView get_tvCustomerCode() {
			return _tvCustomerCode;
		}
		public void set_tvCustomerCode(TextView _tvCustomerCode) {
			this._tvCustomerCode = _tvCustomerCode;
		}
		public TextView get_tvCustomerTitle() {
			return _tvCustomerTitle;
		}
		public void set_tvCustomerTitle(TextView _tvCustomerTitle) {
			this._tvCustomerTitle = _tvCustomerTitle;
		}
		public TextView get_tvDtCreation() {
			return _tvDtCreation;
		}
		public void set_tvDtCreation(TextView _tvDtCreation) {
			this._tvDtCreation = _tvDtCreation;
		}
		public TextView get_tvPriceSum() {
			return _tvPriceSum;
		}
		public void set_tvPriceSum(TextView _tvPriceSum) {
			this._tvPriceSum = _tvPriceSum;
		}
		public TextView get_tvPriceSumWithTax() {
			return _tvPriceSumWithTax;
		}
		public void set_tvPriceSumWithTax(TextView _tvPriceSumWithTax) {
			this._tvPriceSumWithTax = _tvPriceSumWithTax;
		}

		public LinearLayout get_llPriceSumWithTax() {
			return _llPriceSumWithTax;
		}

		public void set_llPriceSumWithTax(LinearLayout _llPriceSumWithTax) {
			this._llPriceSumWithTax = _llPriceSumWithTax;
		}
	}

	/**
	 * Binds Head objects to lv_sale_doc_list rows, reusing recycled rows through
	 * HeadDocViewHolder.
	 */
	private static class HeadDocArrayAdapter extends ArrayAdapter<Head>
	{
		private LayoutInflater inflater;

		public HeadDocArrayAdapter(Context context, List<Head> stockList) 
		{
			// Pass in the layout for each line and pass the document heads
			super(context, R.layout.lv_sale_doc_list, R.id.lv_sale_doc_list_tv_head, stockList);

			// The inflater is taken once from the adapter's context and reused for every new row.
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView = convertView;

			HeadDocViewHolder viewHolder = null;

			Head head = getItem(position);

			TextView tvHead, tvPriceSumTitle = null;
			TextView tvCustomerCode, tvCustomerTitle, tvDtCreation, tvPriceSum, tvPriceSumWithTax;
			LinearLayout llPriceSumWithTax;

			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) 
			{
				rowView = inflater.inflate(R.layout.lv_sale_doc_list, parent, false);

				tvHead = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_head);
				tvCustomerCode = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_customer_code);
				tvCustomerTitle = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_customer_title);
				tvDtCreation = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_dt_creation);
				tvPriceSum = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_price_sum_value);
				tvPriceSumWithTax = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_price_sum_value_with_tax);
				tvPriceSumTitle = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_price_sum_text);
				TextView tvPriceSumTitleWithTax = (TextView) rowView.findViewById(R.id.lv_sale_doc_list_tv_price_sum_text_with_tax);
				llPriceSumWithTax = (LinearLayout) rowView.findViewById(R.id.ll_sale_doc_list_price_sum_with_tax);

				viewHolder = new HeadDocViewHolder();
				viewHolder.set_tvCustomerCode(tvCustomerCode);
				viewHolder.set_tvCustomerTitle(tvCustomerTitle);
				viewHolder.set_tvPriceSum(tvPriceSum);
				viewHolder.set_tvPriceSumWithTax(tvPriceSumWithTax);
				viewHolder.set_tvDtCreation(tvDtCreation);
				viewHolder.set_tvHead(tvHead);
				rowView.setTag(viewHolder);
			}
			else
			{
				// For a recycled row the views come from its tag. tvPriceSumTitle is looked up
				// only on fresh inflation, so it stays null here, which the null check below
				// allows for.
				viewHolder = (HeadDocViewHolder) convertView.getTag();
				tvHead = viewHolder.get_tvHead();
				tvCustomerCode = viewHolder.get_tvCustomerCode();
				tvCustomerTitle = viewHolder.get_tvCustomerTitle();
				tvDtCreation = viewHolder.get_tvDtCreation();
				tvPriceSum = viewHolder.get_tvPriceSum();
				tvPriceSumWithTax = viewHolder.get_tvPriceSumWithTax();
				llPriceSumWithTax = viewHolder.get_llPriceSumWithTax();
			}

			tvHead.setText(head.get_head());

			// Every branch sets a color, since a recycled row keeps the color from its previous
			// head. Status 2 and status 5 each get their own color, and every other status shares
			// a third.
			if (head.get_status().intValue() == 2)
				tvHead.setTextColor(Color.parseColor("#E5335C"));
			else if(head.get_status().intValue() == 5) 
				tvHead.setTextColor(Color.parseColor("#44BB00"));
			else
				tvHead.setTextColor(Color.parseColor("#1592e6"));

			tvCustomerCode.setText(head.get_customer().get_code());
			tvCustomerTitle.setText(head.get_customer().get_name_full());
			// The creation time is formatted with the shared IFC.DATE_MASK_UI formatter.
			tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));
		    // A missing priceSumValues, or a missing field inside it, shows 0 rather than failing.
		    tvPriceSum.setText(String.valueOf((head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null) ? head.getPriceSumValues().get_sumTaxBase() : BigDecimal.ZERO));
			tvPriceSumWithTax.setText(String.valueOf((head.getPriceSumValues() != null && head.getPriceSumValues().get_sumPriceForPay() != null ? head.getPriceSumValues().get_sumPriceForPay() : BigDecimal.ZERO)));

			// Every row reads the doc type from the shared mainFragment, so all rows on one screen
			// get the same hidden state.
			if(mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
				tvPriceSum.setVisibility(View.GONE);
				if(tvPriceSumTitle!=null)
					tvPriceSumTitle.setVisibility(View.GONE);
			}


			// The with-tax block is hidden only when the setting hid the summary and the holder
			// returned a layout.
			if(mainFragment.hidePriceWithTax && llPriceSumWithTax != null)
				llPriceSumWithTax.setVisibility(View.GONE);

			return rowView;
		}
	}

}
