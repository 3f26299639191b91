package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import si.garleno.adapter.ProductsArrayAdapter;
import si.garleno.asynctask.AsyncGetAutomaticRestock;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.AmountsOnPositions;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.GS1;
import si.garleno.domain.Group;
import si.garleno.domain.Head;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.RestockData;
import si.garleno.domain.Warehouse;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.Utils;

/**
 * Activity shell around PlaceholderFragment. Almost every handler looks the fragment up by its tag
 * on each call instead of keeping a reference, because the fragment is retained and outlives
 * activity instances across configuration changes.
 */
public class OrderDocPositionList extends AppCompatActivity {

    /**
     * Collects the characters a keyboard-style scanner types between two Enter presses.
     * dispatchKeyEvent appends to it on key-down and hands it to the fragment on the Enter key-up,
     * then empties it.
     */
    public String _scanBuffer = "";
    /**
     * The two menu resources this activity switches between; currentMenu starts as the default
     * one.
     */
    int defaultMenu = R.menu.order_doc_position_list;
    int deleteMenu = R.menu.order_doc_position_list_delete;
    /**
     * Decides which menu onCreateOptionsMenu inflates, and the fragment's isInDeleteMode compares
     * it with the delete menu, so changing it also switches the adapter's click behaviour once the
     * options menu is invalidated.
     */
    int currentMenu = defaultMenu;

    /**
     * Receiver for the result of sending documents. It removes itself on its first delivery, so
     * each registration handles exactly one broadcast, and it only reacts to the
     * "si.GARLENO.DocumentsSentSuccessfuly" action when extras are present.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering through the delivering context needs the receiver to have been
            // registered on that same context, otherwise Android throws IllegalArgumentException
            // here before any extras are read.
            context.unregisterReceiver(OrderDocPositionList.this.onComplete);
            Bundle extras = intent.getExtras();
            if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && extras != null) {
                // getInt returns 0 for a missing key; the values are boxed so the later equals
                // compares the two counts by value.
                Integer documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
                Integer allDocuments = extras.getInt("DOCUMENTS_NUMBER");
                String rejects = extras.getString("REJECTED");
                String error = extras.getString("DOC_ERROR");
                // Success needs all four conditions: an error string that is present and empty, a
                // sent count that is not -1, and sent equal to total. For example 3 sent of 3 with
                // error "" passes, while 2 of 3, or a missing DOC_ERROR, shows nothing at all.
                if (error != null && error.length() == 0 && documentsSent.intValue() != -1
                        && documentsSent.equals(allDocuments)) {
                    // An empty rejects string gives a toast with the sent count appended; a
                    // non-empty one lists the rejected documents in a dialog; a null one falls
                    // through both branches silently.
                    if (rejects != null && rejects.length() == 0) {
                        Toast.makeText(context,
                                OrderDocPositionList.this.getString(R.string.final_edit_doc_list_sending_successful)
                                        + documentsSent, Toast.LENGTH_LONG).show();
                    } else if (rejects != null && rejects.length() > 0) {
                        CommonFunctions.ShowAlertDialogRejectedDocuments(context, rejects);
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys with no printable character, such as shift
                    // or arrows, so those never enter the buffer; the meta state makes shifted
                    // keys give their upper-case character.
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                } else {
                    // The Enter key-down is consumed only when something was scanned, so the
                    // focused EditText does not also act on it; an Enter with an empty buffer
                    // reaches the views as usual.
                    if (!_scanBuffer.isEmpty()) {
                        return true;
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
                        // The buffer is emptied only when the fragment is found; without the
                        // fragment the characters stay and the next scan is appended to them.
                        if (fragment != null) {
                            fragment.barcodeScannerFired(_scanBuffer);
                            _scanBuffer = "";
                        }
                        // The Enter key-up is consumed whenever the buffer held text, whether or
                        // not a fragment received it.
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is what the activity is attached to, so resources and
        // strings load in the chosen language; MultiDex is installed before super hands the
        // context over.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is added only on a fresh start; after recreation the retained fragment is
        // already in the manager under the same tag, and adding it again would create a second
        // copy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_doc_position_list);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The menu is inflated into the toolbar here as well as by onCreateOptionsMenu, and
            // the toolbar shows no title of its own because the fragment writes the title and
            // subtitle into separate text views.
            toolbar.inflateMenu(R.menu.order_doc_position_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "ORDER_DOC_POSITION")
                    .commit();
        }

        // Sets the slide animation for entering, and keeps the soft keyboard hidden at start even
        // though the code field gets focus, so scanning does not bring up the keyboard.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(currentMenu, menu);
        // Only the default menu has the grid switch and the one-scan item; for the delete menu the
        // inflate above is all that happens. The fragment gets the menu so
        // showItemCountAndFilterIcon can swap the filter icon later.
        if(currentMenu == R.menu.order_doc_position_list) {
            MenuItem menuItem = menu.findItem(R.id.action_switch_grid);
            switchGridViewIcon(menuItem);
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.activityMenu=menu;
            }
            MenuItem item = menu.findItem(R.id.action_one_scan);
            // The checked state mirrors the stored "one_scan_one_piece" preference, which
            // callPositionDetailsFragment reads on every scan, so the item and the behaviour stay
            // in step.
            item.setChecked(CommonFunctions.PreferencesGetBoolean(this, "one_scan_one_piece", false));
        }
        return true;
    }

    /**
     * The icon shows the layout the next press switches to: with one column stored it offers the
     * multi-column icon, with any other stored count it offers the list icon. The preference is a
     * string, so it is parsed on every call.
     */
    public void switchGridViewIcon(MenuItem menuItem) {
        if(menuItem!=null) {
            CommonFunctions commonFunctions = new CommonFunctions();
            if(Integer.parseInt(CommonFunctions.PreferencesGetString(getApplicationContext(),"current_num_of_grid_columns", "1"))==1) {
                menuItem.setIcon(R.drawable.baseline_view_module_black_36);
            }
            else {
                menuItem.setIcon(R.drawable.baseline_list_black_36);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home and about return at once; the other branches run their fragment action and then
        // either return true or fall through to the superclass at the end.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            fragment.ShowDocumentInfo();
            return true;
        }
        if(id == R.id.action_switch_grid) {
            onSwitchGridViewPressed();
            switchGridViewIcon(item);
        }
        else if (id == R.id.action_new_position) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null) {
                // New positions can only be added while the head status is 1 or lower, the same
                // limit isDocumentChangesAllowed uses.
                if(fragment.head.get_status()<=1) {
                    fragment.selectProduct();
                }
            }
            return true;
        }
        else if (id == R.id.action_forward) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null) {
                fragment.openOrderFinalEdit();
            }
        }
        else if (id == R.id.action_category_filter) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null) {
                fragment.openCategoryFilter();
            }
        }
        else if (id == R.id.action_barcode_scan) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null) {
                fragment.scanClicked();
            }
        }
        else if (id == R.id.action_take_photo) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null){
                if (fragment.head.get_status() <= 1) {
                    fragment.takePhoto();
                }
            }
            return true;
        }
        else if (id == R.id.action_one_scan) {
            // Toggles the menu check and saves the preference in one step; later scans read the
            // preference, not the menu item.
            if (item.isChecked()) {
                item.setChecked(false);
                CommonFunctions.PreferencesPutBoolean(this, "one_scan_one_piece", false);
            } else {
                item.setChecked(true);
                CommonFunctions.PreferencesPutBoolean(this, "one_scan_one_piece", true);
                Toast.makeText(this, "One scan - on piece preference enabled!", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        else if (id == R.id.action_view_stock) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.openViewStock();
            }
        }
        else if(id == R.id.action_request_automatic_restock) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if(fragment!=null) {
                fragment.automaticRestockClicked();
            }
        }
        else if (id == R.id.action_select_all) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.selectAllForDelete();
            }
        }
        else if (id == R.id.action_deselect_all) {
            // Resets the menu before the fragment clears the marks, so the invalidateOptionsMenu
            // inside clearDeleteSelection inflates the default menu again.
            currentMenu = defaultMenu;
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.clearDeleteSelection();
            }
        }
        else if (id == R.id.action_delete_selected) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.deleteSelection();
            }
        }
        else if (id == R.id.action_delete_positions) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            if (fragment != null) {
                fragment.showDeleteMenu();
            }
        }
        // Branches without their own return end up here, so the superclass sees those clicks too.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cycles the stored column count between 1 and maxNumOfColumns. With "1" stored, 1 < 2 so 2 is
     * saved; with "2" stored it wraps back to 1. The preference is written before
     * forceListRefresh, because the new adapter reads it to choose between the list and grid row
     * layouts.
     */
    private void onSwitchGridViewPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
        if (fragment != null) {
            if(fragment.lvOdplPositionList!=null) {
                CommonFunctions commonFunctions = new CommonFunctions();
                int numOfColumns = Integer.parseInt(CommonFunctions.PreferencesGetString(getApplicationContext(), "current_num_of_grid_columns", "1"));
                int maxNumOfColumns = 2;
                if(numOfColumns < maxNumOfColumns) {
                    numOfColumns++;
                    commonFunctions = new CommonFunctions();
                    CommonFunctions.PreferencesPutString(getApplicationContext(),"current_num_of_grid_columns",String.valueOf(numOfColumns));
                } else {
                    numOfColumns = 1;
                    commonFunctions = new CommonFunctions();
                    CommonFunctions.PreferencesPutString(getApplicationContext(), "current_num_of_grid_columns", String.valueOf(numOfColumns));
                }
                fragment.lvOdplPositionList.setNumColumns(numOfColumns);
                // A full rebuild rather than a notify: a new adapter drops rows inflated for the
                // old layout and re-applies filter, counts and empty message.
                fragment.forceListRefresh(fragment.positionList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
        if(fragment!=null) {
            Intent intent = new Intent();
            intent.putExtra("DOCINFO", fragment.docInfo);
            intent.putExtra("HEAD", fragment.head);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IFC.ACTIVITY_RESULT.GROUP_SELECTION) //request group filters
        {
            try {
                PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
                if (resultCode == RESULT_OK && intent.getExtras() != null && fragment != null) {
                    int num=0;
                    // The group picker returns its selection as a serialized HashSet of Group
                    // objects under "GROUP_SET".
                    HashSet<Group> newGroups=(HashSet<Group>)intent.getExtras().getSerializable("GROUP_SET");

                    // Remembers the position number of the last item in the adapter, so the sort
                    // that follows the reload can scroll back to about where the list ended.
                    if (fragment.listAdapter != null && fragment.listAdapter.getCount() > 0) {
                        fragment.changedPosition = fragment.listAdapter.getItem(fragment.listAdapter.getCount() - 1).get_position();
                    }
                    if (newGroups != null) {
                        DbComm db = new DbComm(this);
                        // The products of all groups go to one background insert and receiver
                        // registration, and num counts products over all groups. A group whose
                        // products come back null throws, and the catch shows its message.
                        List<Position> positionInsertList = new ArrayList<>();
                        for (Group currGroup : newGroups) {
                            // Products are read per group from the customer's default assortment;
                            // the presence map is asked for inside the loop with the same head and
                            // docInfo on each pass.
                            List<Product> allProducts = db.getGroupProducts(fragment.head.get_customer().get_defaultAssortment(), currGroup);
                            HashMap<String, Boolean> productPresence = db.getProductPresenceForCustomer(fragment.head, fragment.docInfo);
                            if (allProducts != null) {
                                for (int i = 0; i < allProducts.size(); i++) {
                                    Position position = new Position();
                                    position.set_head(fragment.head.get_head());
                                    position.set_docType(fragment.head.get_docType());
                                    position.set_product(allProducts.get(i));
                                    if (productPresence != null && productPresence.containsKey(position.get_product().get_code())) {
                                        // The presence map goes from product code to a boolean;
                                        // true becomes "1" and false becomes "0", the form the
                                        // presence checkbox reads in getView.
                                        position.set_amount1_disp(productPresence.get(position.get_product().get_code()) ? "1" : "0");
                                    }
                                    positionInsertList.add(position);
                                    num++;
                                }
                            } else {
                                throw new Exception(getString(R.string.order_doc_position_list_group_add_error));
                            }
                        }
                        // One helper inserts the products of all groups in the background, with
                        // header id 2 choosing the "selected groups" progress text.
                        if(newGroups.size()>0) {
                            FillAssortmentPositionsAsyncHelper helper =
                                    new FillAssortmentPositionsAsyncHelper(fragment.getView(), fragment.getActivity(), fragment, fragment.docInfo, fragment.head, positionInsertList, 2);
                            helper.execute();

                            // Registering after execute still works, because onPostExecute, which
                            // sends the broadcast, is posted to the main thread and cannot run
                            // before this method returns.
                            fragment.getActivity().registerReceiver(fragment.onComplete, new IntentFilter("si.GARLENO.PositionsGenerated"));
                            // Example: two groups with 15 products between them show "2" plus the
                            // added-groups text, then the new-products text followed by 15 on a
                            // second line in brackets.
                            Toast.makeText(this, newGroups.size() + getString(R.string.order_doc_position_list_groups_added_notification) + "\n" + "(" + getString(R.string.order_doc_position_list_number_of_new_products_added) + num + ")", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, getString(R.string.order_doc_position_list_no_new_groups_added_notification), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            catch (Exception exNapaka) {
                // Any failure in the group branch, including the exception thrown for a group with
                // no product list, ends here with a warning sound and a dialog holding the
                // exception message.
                CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.WARNING);
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle(R.string.error_with_message);
                dlgAlert.setMessage(exNapaka.getMessage());
                dlgAlert.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing just close
                            }
                        });
                dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
                dlgAlert.show();
            }
        } else if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN) //request barcode scan
        {
            // A camera scan returns its text under "SCAN_RESULT"; the format extra is read and not
            // used, and an empty result is ignored.
            if (resultCode == RESULT_OK && intent.getExtras() != null) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                intent.getStringExtra("SCAN_RESULT_FORMAT");
                if (!contents.isEmpty()) {
                    PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
                    if (fragment != null) {
                        // The camera result takes the same path as a hardware scan, so GS1 parsing
                        // and product lookup behave the same for both.
                        fragment.barcodeScannerFired(contents);
                    }
                }
            }
        } else if (requestCode == IFC.ACTIVITY_RESULT.ORDER_FINAL_EDIT) //final edit result
        {
            // Takes the head back from the final edit screen, but only when it carries a head
            // number; otherwise the fragment keeps its current head.
            if (resultCode == RESULT_OK) {
                if (intent.getExtras() != null) {
                    Head tempHead = (Head) intent.getExtras().getSerializable("HEAD");
                    if (tempHead != null && tempHead.get_head() != null) {
                        OrderDocPositionList.PlaceholderFragment placeholderFragment = (OrderDocPositionList.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
                        placeholderFragment.head = tempHead;
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
        if (fragment != null) {
            Head head = fragment.head;
            if (head != null && head.get_status() > 1 && menu != null) {
                if (menu.findItem(R.id.action_new_position) != null)
                    menu.findItem(R.id.action_new_position).setEnabled(false);
                if (menu.findItem(R.id.action_barcode_scan) != null)
                    menu.findItem(R.id.action_barcode_scan).setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Plain row adapter for the "choose which position to edit" dialog. It fills the code, name,
     * amount and presence, and a tap on a row closes the dialog and opens that position's details.
     */
    private static class SimplePositionArrayAdapter extends ArrayAdapter<Position> {
        private LayoutInflater inflater;
        private Activity activity;
        private PlaceholderFragment fragment;
        private Boolean cancelUpdateOnFill = false;

        public SimplePositionArrayAdapter(Activity myActivity, List<Position> positionsList, PlaceholderFragment myFragment) {
            // The text-view id only matters to ArrayAdapter's own view code; getView below
            // inflates and fills the rows itself.
            super(myActivity, R.layout.lv_order_doc_position_list, R.id.tvOdplCode, positionsList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(myActivity);
            activity = myActivity;
            fragment = myFragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvOdplPosition;
            TextView tvOdplCode;
            EditText etOdplAmount1;
            TextView tvOdplNameFull;
            CheckBox cbOdplPrisotnost;
            ConstraintLayout rlOdplRowContainer;
            Position currPosition = getItem(position);
            // Row views are found once and kept in a DocPositionViewHolder in the view's tag; a
            // recycled row gets them back from the tag instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_order_doc_position_list, parent, false);
                tvOdplPosition = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_position);
                tvOdplCode = (TextView) convertView.findViewById(R.id.tvOdplCode);
                etOdplAmount1 = (EditText) convertView.findViewById(R.id.etOdplAmount1);
                tvOdplNameFull = (TextView) convertView.findViewById(R.id.tvOdplNameFull);
                cbOdplPrisotnost = (CheckBox) convertView.findViewById(R.id.cbOdplPrisotnost);
                rlOdplRowContainer = (ConstraintLayout) convertView.findViewById(R.id.rlOdplRowContainer);
                // The presence checkbox only displays state here and is not clickable in this
                // dialog.
                cbOdplPrisotnost.setClickable(false);

                if (!fragment.showPresenceCheckBox) {
                    cbOdplPrisotnost.setVisibility(View.GONE);
                }

                DocPositionViewHolder docPosVH = new DocPositionViewHolder();
                docPosVH.setTvOdplPosition(tvOdplPosition);
                docPosVH.setTvOdplCode(tvOdplCode);
                docPosVH.setEtOdplAmount1(etOdplAmount1);
                docPosVH.setTvOdplNameFull(tvOdplNameFull);
                docPosVH.setCbOdplPrisotnost(cbOdplPrisotnost);
                docPosVH.setClOdplRowContainer(rlOdplRowContainer);

                convertView.setTag(docPosVH);

                rlOdplRowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null) {
                            ConstraintLayout rl = (ConstraintLayout) v;
                            Position pos = (Position) rl.getTag();
                            // fragment.alertDialog is the dialog created in
                            // alertDialogSelectPositionForEdit; it is closed before the details
                            // screen opens so it does not remain behind it.
                            fragment.alertDialog.dismiss();
                            fragment.callPositionDetailsFragment(activity, IFC.ACTIVITY_RESULT.POSITION_ADD_INFO,
                                    pos, fragment.head, fragment.docInfo, false, false);

                        }
                    }
                });
            } else {
                DocPositionViewHolder viewHolder = (DocPositionViewHolder) convertView.getTag();
                tvOdplPosition = viewHolder.getTvOdplPosition();
                tvOdplCode = viewHolder.getTvOdplCode();
                // This getter also writes the amount into the field, so a reused row first shows
                // the plain amount, including "0", before the check below.
                etOdplAmount1 = viewHolder.getEtOdplAmount1(String.valueOf(currPosition.get_amount1()));
                tvOdplNameFull = viewHolder.getTvOdplNameFull();
                cbOdplPrisotnost = viewHolder.getCbOdplPrisotnost();
                rlOdplRowContainer = viewHolder.getClOdplRowContainer();
            }
            tvOdplPosition.setText(String.valueOf(currPosition.get_position()));
            tvOdplCode.setText(currPosition.get_product().get_code());
            tvOdplCode.setTextColor(currPosition.is_onMandatoryAssortment()
                    ? activity.getResources().getColor(R.color.default_red)
                    : activity.getResources().getColor(R.color.default_blue));

            // A zero amount is not written, so a freshly inflated row keeps whatever the layout
            // shows for an empty field.
            if (currPosition.get_amount1().compareTo(BigDecimal.ZERO) != 0)
                etOdplAmount1.setText(String.valueOf(currPosition.get_amount1()));

            tvOdplNameFull.setText(currPosition.get_product().get_name_full());

            // true if get_amount1_disp equals 1
            cbOdplPrisotnost.setChecked("1".equals(currPosition.get_amount1_disp()));
            // Each clickable view carries the Position it shows, because recycled rows change item
            // and the listeners set once at inflation must read the current one from the tag.
            cbOdplPrisotnost.setTag(currPosition);
            rlOdplRowContainer.setTag(currPosition);
            etOdplAmount1.setTag(currPosition);
            etOdplAmount1.setTextIsSelectable(false);
            cbOdplPrisotnost.setClickable(false);

            return convertView;
        }
    }

    /**
     * Main grid adapter. Filtering never removes items from it: PositionFilter sets each
     * Position's visible flag and getView collapses hidden rows with GONE, while filteredList
     * keeps the visible ones in display order for getPositionIndex and next or previous
     * navigation.
     */
    private static class DocPositionArrayAdapter extends ArrayAdapter<Position> implements Filterable {
        private LayoutInflater inflater;
        private Activity activity;
        private PlaceholderFragment fragment;
        /**
         * True while getView is filling a row, so the focus listener on the amount field does not
         * save values that binding itself caused.
         */
        private Boolean cancelUpdateOnFill = false;
        private Filter filter;
        private List<Position> viewedList;
        /**
         * Visible positions after the last filter run, sorted with the current comparator; empty
         * until the first filter result arrives.
         */
        private List<Position> filteredList = new ArrayList<>();
        /**
         * When true, every bound row shows its delete checkbox; set only through setDeleteMode.
         */
        private boolean deleteMode = false;

        public DocPositionArrayAdapter(Activity myActivity, List<Position> positionsList, PlaceholderFragment myFragment) {
            // The layout handed to super follows the stored column count, "1" giving the list row
            // and anything else the grid cell, though getView inflates through
            // getGridResourceFromPreferences again each time.
            super(myActivity,
                    (Integer.parseInt(CommonFunctions.PreferencesGetString(myActivity, "current_num_of_grid_columns", "1")) == 1)
                            ? R.layout.lv_order_doc_position_list
                            : R.layout.lv_order_doc_position_grid,
                    R.id.tvOdplCode, positionsList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(myActivity);
            activity = myActivity;
            fragment = myFragment;
            // The same list object ArrayAdapter works on, so sort on this adapter also reorders
            // the caller's list, which is normally the fragment's positionList.
            viewedList = positionsList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvOdplPosition;
            TextView tvOdplCode;
            TextView tvOdplBarcode;
            EditText etOdplAmount1;
            TextView tvOdplNameFull;
            TextView tvOdplStockWarehouseLookup;
            TextView tvOdplStockIssueWarehouse;
            TextView tvOdplStockReceiveWarehouse;
            CheckBox cbOdplPrisotnost;
            ConstraintLayout clOdplRowContainer;
            ImageButton ibRemoveAmount;
            ImageButton ibAddAmount;
            CheckBox cbDeleteItem;
            TextView tvTotalPrice;
            TextView tvDiscount;
            TextView tvDiscount2;
            TextView tvDiscount5;
            TextView tvDiscount3;
            TextView tvDiscount4;

            // The display width is taken on every bind and stored in the holder, so after a
            // rotation the width differs and old rows are inflated again rather than reused.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Position currPosition = getItem(position);
            // Stays true until the end of this method, covering every setText on the amount field
            // made while binding.
            cancelUpdateOnFill = true;
            // a cached row is reused only if it was created for the current screen width
            if (convertView == null || convertView.getTag() == null || ((DocPositionViewHolder) convertView.getTag()).getScreenWidth() != size.x) {
                // The layout is read from the preference at inflation time, so rows built before a
                // column switch keep the old layout until they are re-inflated.
                convertView = inflater.inflate(getGridResourceFromPreferences(activity), parent, false);
                tvOdplPosition = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_position);
                tvOdplCode = (TextView) convertView.findViewById(R.id.tvOdplCode);
                tvOdplBarcode = (TextView) convertView.findViewById(R.id.tvOdplEanText);
                etOdplAmount1 = (EditText) convertView.findViewById(R.id.etOdplAmount1);
                tvOdplNameFull = (TextView) convertView.findViewById(R.id.tvOdplNameFull);
                tvOdplStockWarehouseLookup = (TextView) convertView.findViewById(R.id.tvOdplStockWarehouseLookup);
                tvOdplStockIssueWarehouse = (TextView) convertView.findViewById(R.id.tvOdplStockIssueWarehouse);
                tvOdplStockReceiveWarehouse = (TextView) convertView.findViewById(R.id.tvOdplStockReceiveWarehouse);
                cbOdplPrisotnost = (CheckBox) convertView.findViewById(R.id.cbOdplPrisotnost);
                clOdplRowContainer = (ConstraintLayout) convertView.findViewById(R.id.clOdplRowContainer);
                ibAddAmount = (ImageButton) convertView.findViewById(R.id.lv_order_doc_position_list_ib_add_amount);
                ibRemoveAmount = (ImageButton) convertView.findViewById(R.id.lv_order_doc_position_list_ib_remove_amount);
                cbDeleteItem = (CheckBox) convertView.findViewById(R.id.cb_delete_item);
                tvTotalPrice = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_total_price);
                tvDiscount = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_discount);
                tvDiscount2 = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_discount_2);
                tvDiscount3 = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_discount_3);
                tvDiscount4 = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_discount_4);
                tvDiscount5 = (TextView) convertView.findViewById(R.id.lv_order_doc_position_list_tv_discount_5);

                if (fragment.showPresenceCheckBox == false) {
                    cbOdplPrisotnost.setVisibility(View.GONE);
                }

                DocPositionViewHolder docPosVH = new DocPositionViewHolder();
                docPosVH.setTvOdplPosition(tvOdplPosition);
                docPosVH.setTvOdplCode(tvOdplCode);
                docPosVH.setTvOdplBarcode(tvOdplBarcode);
                docPosVH.setEtOdplAmount1(etOdplAmount1);
                docPosVH.setTvOdplNameFull(tvOdplNameFull);
                // The stock lines and discounts 3 to 5 are only stored for the single-column
                // layout; in grid mode these holder fields stay null, and the binding code below
                // checks the column count or null before touching them.
                if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                    docPosVH.setTvOdplStockWarehouseLookup(tvOdplStockWarehouseLookup);
                    docPosVH.setTvOdplStockIssueWarehouse(tvOdplStockIssueWarehouse);
                    docPosVH.setTvOdplStockReceiveWarehouse(tvOdplStockReceiveWarehouse);
                }
                docPosVH.setCbOdplPrisotnost(cbOdplPrisotnost);
                docPosVH.setClOdplRowContainer(clOdplRowContainer);
                docPosVH.setIbAddAmount(ibAddAmount);
                docPosVH.setIbRemoveAmount(ibRemoveAmount);
                docPosVH.setCbDeleteItem(cbDeleteItem);
                docPosVH.setTvPrice(tvTotalPrice);
                docPosVH.setTvDiscount(tvDiscount);
                docPosVH.setTvDiscount2(tvDiscount2);
                if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                    docPosVH.setTvDiscount3(tvDiscount3);
                    docPosVH.setTvDiscount4(tvDiscount4);
                    docPosVH.setTvDiscount5(tvDiscount5);
                }

                // Saved so the width test above can tell whether this row matches the current
                // orientation.
                docPosVH.setScreenWidth(size.x);
                docPosVH.setScreenHeight(size.y);

                convertView.setTag(docPosVH);

                // The row-click, long-click and delete-checkbox listeners all depend on the row
                // container, so each is only attached when the layout has one.
                if(clOdplRowContainer!=null) {
                    clOdplRowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConstraintLayout rl = (ConstraintLayout) v;
                            Position pos = (Position) rl.getTag();
                            if (fragment.isDocumentChangesAllowed() && !fragment.isInDeleteMode()) {
                                fragment.callPositionDetailsFragment(activity, IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, pos, fragment.head, fragment.docInfo, false, false);
                            }
                        }
                    });
                }

                if(clOdplRowContainer!=null) {
                    // In delete mode the checkbox toggles the mark on the Position found in its
                    // parent's tag and recolours that row at once; outside delete mode the click
                    // changes nothing.
                    cbDeleteItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fragment.isInDeleteMode()) {
                                ConstraintLayout rl = (ConstraintLayout) v.getParent();
                                Position pos = (Position) rl.getTag();
                                pos.set_markedForDelete(!pos.is_markedForDelete());
                                if (pos.is_markedForDelete()) {
                                    clOdplRowContainer.setBackgroundColor(Color.parseColor("#B3B3B3"));
                                } else {
                                    clOdplRowContainer.setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                        }
                    });
                }

                // Tapping the amount opens the details screen instead of editing in place, and
                // only while the document can change and delete mode is off.
                etOdplAmount1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.isDocumentChangesAllowed() && !fragment.isInDeleteMode()) {
                            EditText et = (EditText) v;
                            Position pos = (Position) et.getTag();
                            fragment.callPositionDetailsFragment(activity, IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, pos, fragment.head, fragment.docInfo, false, false);
                        }
                    }
                });

                if(clOdplRowContainer!=null) {
                    // The long press that enters delete mode is attached only when the status at
                    // inflation time equals IFC.DOCUMENT_STATUS.ACTIVE; a reused row keeps
                    // whatever it got then.
                    if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                        clOdplRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                fragment.showDeleteMenu();

                                // Returning false leaves the long press unconsumed; the row's
                                // click handler checks isInDeleteMode, which showDeleteMenu has
                                // just made true.
                                return false;
                            }
                        });
                    }
                }

                cbOdplPrisotnost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.isDocumentChangesAllowed()) {
                            CheckBox cb = (CheckBox) v;
                            Position pos = (Position) cb.getTag();
                            // The new check state is stored on the Position as "1" or "0" first,
                            // then written to the database by
                            // callPositionDetailsFragmentForPrisotnostUpdate.
                            pos.set_amount1_disp(cb.isChecked() ? "1" : "0");
                            fragment.callPositionDetailsFragmentForPrisotnostUpdate(cb.isChecked(), pos);
                        }
                    }
                });

                etOdplAmount1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Saves the typed amount when the field loses focus outside binding. An
                        // empty field saves zero; otherwise it saves only if the number differs,
                        // and compareTo ignores scale, so amount 2 with text "2.0" saves nothing
                        // while "3" saves 3.
                        if (!hasFocus && !cancelUpdateOnFill) {
                            EditText et = (EditText) v;
                            Position pos = (Position) et.getTag();
                            if (et.getText() != null && pos != null) {
                                if(et.getText().toString().isEmpty()) {
                                    pos.set_amount1(BigDecimal.ZERO);
                                    callUpdateAmountOnPosition(pos);
                                } else if (pos.get_amount1().compareTo(CommonFunctions.newBigDecimal(et.getText().toString())) != 0) {
                                    pos.set_amount1(CommonFunctions.newBigDecimal(et.getText().toString()));
                                    callUpdateAmountOnPosition(pos);
                                }
                            }
                            // Puts the same, now updated, Position back on the field's tag.
                            et.setTag(pos);
                        }
                    }
                });

                if (ibAddAmount != null) {
                    ibAddAmount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!fragment.isInDeleteMode()) {
                                ImageButton ib = (ImageButton) v;
                                Position pos = (Position) ib.getTag();
                                // Adds one default increment of the product, with factor ONE; the
                                // minus button below uses -1 to subtract one increment.
                                fragment.callChangePositionAmount(pos, false, BigDecimal.ONE);
                            }
                        }
                    });
                }

                if (ibRemoveAmount != null) {
                    ibRemoveAmount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!fragment.isInDeleteMode()) {
                                ImageButton ib = (ImageButton) v;
                                Position pos = (Position) ib.getTag();
                                fragment.callChangePositionAmount(pos, false, BigDecimal.ONE.negate());
                            }
                        }
                    });
                }

                // Enabled state depends on the status when the row is inflated; reused rows are
                // not re-enabled or disabled.
                if (fragment.head.get_status() > 1) {
                    cbOdplPrisotnost.setEnabled(false);
                    etOdplAmount1.setEnabled(false);
                } else {
                    cbOdplPrisotnost.setEnabled(true);
                    etOdplAmount1.setEnabled(true);
                }
            } else {
                DocPositionViewHolder viewHolder = (DocPositionViewHolder) convertView.getTag();
                tvOdplPosition = viewHolder.getTvOdplPosition();
                tvOdplCode = viewHolder.getTvOdplCode();
                tvOdplBarcode = viewHolder.getTvOdplBarcode();
                // Writes the plain amount into the recycled field as a side effect, before the
                // zero check below decides whether to overwrite it.
                etOdplAmount1 = viewHolder.getEtOdplAmount1(String.valueOf(currPosition.get_amount1()));
                tvOdplNameFull = viewHolder.getTvOdplNameFull();
                tvOdplStockWarehouseLookup = viewHolder.getTvOdplStockWarehouseLookup();
                tvOdplStockIssueWarehouse = viewHolder.getTvOdplStockIssueWarehouse();
                tvOdplStockReceiveWarehouse = viewHolder.getTvOdplStockReceiveWarehouse();
                cbOdplPrisotnost = viewHolder.getCbOdplPrisotnost();
                clOdplRowContainer = viewHolder.getClOdplRowContainer();
                ibAddAmount = viewHolder.getIbAddAmount();
                ibRemoveAmount = viewHolder.getIbRemoveAmount();
                cbDeleteItem = viewHolder.getCbDeleteItem();
                tvTotalPrice = viewHolder.getTvPrice();
                tvDiscount = viewHolder.getTvDiscount();
                tvDiscount2 = viewHolder.getTvDiscount2();
                tvDiscount3 = viewHolder.getTvDiscount3();
                tvDiscount4 = viewHolder.getTvDiscount4();
                tvDiscount5 = viewHolder.getTvDiscount5();
            }
            // Delete checkbox visibility follows deleteMode on every bind, so setDeleteMode's
            // invalidate is enough to show or hide it on all rows.
            if (cbDeleteItem != null) {
                if (deleteMode) {
                    cbDeleteItem.setVisibility(View.VISIBLE);
                } else {
                    cbDeleteItem.setVisibility(View.GONE);
                }
            }
            if(clOdplRowContainer!=null) {
                // Rows whose Position lost its visible flag in the last filter run stay in the
                // adapter but are set to GONE.
                clOdplRowContainer.setVisibility(currPosition.is_visible() ? View.VISIBLE : View.GONE);
            }
            // Marked rows get the grey marked background and a checked box, unmarked rows a
            // transparent one, so recycled rows never keep the previous item's look.
            if (currPosition.is_markedForDelete()) {
                if(clOdplRowContainer!=null) {
                    clOdplRowContainer.setBackgroundColor(Color.parseColor("#B3B3B3"));
                    if (cbDeleteItem != null) {
                        cbDeleteItem.setChecked(true);
                    }
                }
            } else {
                if(clOdplRowContainer!=null) {
                    clOdplRowContainer.setBackgroundColor(Color.TRANSPARENT);
                    if (cbDeleteItem != null) {
                        cbDeleteItem.setChecked(false);
                    }
                }
            }

            tvOdplPosition.setText(String.valueOf(currPosition.get_position()));
            tvOdplCode.setText(currPosition.get_product().get_code());
            tvOdplCode.setTextColor(currPosition.is_onMandatoryAssortment()
                    ? activity.getResources().getColor(R.color.default_red)
                    : activity.getResources().getColor(R.color.default_blue));
            // The default barcode is placed into a formatted string resource; products without one
            // show an empty line.
            tvOdplBarcode.setText(currPosition.get_product().get_defaultBarcode() != null
                    ? String.format(activity.getResources().getString(R.string.lv_order_doc_position_list_ean), currPosition.get_product().get_defaultBarcode())
                    : "");
            // toPlainString keeps exponent notation out of the field; an amount stored as 1E+1
            // shows as "10".
            if (currPosition.get_amount1().compareTo(BigDecimal.ZERO) != 0) {
                etOdplAmount1.setText(String.valueOf(currPosition.get_amount1().toPlainString()));
            }
            tvOdplNameFull.setText(currPosition.get_product().get_name_full());
            cbOdplPrisotnost.setChecked("1".equals(currPosition.get_amount1_disp()));

            // For read-only documents every row gets the grey background, replacing the
            // transparent one set above, and the plus and minus buttons are disabled.
            if (!fragment.isDocumentChangesAllowed()) {
                if(clOdplRowContainer!=null) {
                    clOdplRowContainer.setBackgroundColor(Color.parseColor("#B3B3B3"));
                }
                if(ibRemoveAmount!=null) {
                    ibRemoveAmount.setEnabled(false);
                }
                if(ibAddAmount!=null) {
                    ibAddAmount.setEnabled(false);
                }
            }

            // The stock setting is read from the database for every row bound. When it is 1, up to
            // three stock lines are filled: the lookup warehouse from the order settings, the
            // head's issuing warehouse and the head's receiving warehouse.
            if (fragment != null && fragment.db != null &&
                    fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_STOCK_FOR_SELECTED_WAREHOUSE_ON_DOCUMENT, fragment.docInfo).getIValue() == 1) {
                // display stock amount for warehouse defined in docSetting
                Warehouse lookupWarehouse = fragment.db.getOrder().getWarehouseForOrderLookup(fragment.docInfo);
                if(tvOdplStockWarehouseLookup!=null) {
                    if (lookupWarehouse != null) {
                        BigDecimal stockSumAmount = fragment.db.getSumStockForProductOnWarehouse(currPosition.get_product(), lookupWarehouse);
                        tvOdplStockWarehouseLookup.setText(String.format(fragment.getString(R.string.order_doc_position_list_lookup_warehouse_stock_text), stockSumAmount));
                    } else {
                        tvOdplStockWarehouseLookup.setText(fragment.getString(R.string.order_doc_position_details_sum_stock_amount_warehouse_not_defined));
                    }
                }
                if(tvOdplStockIssueWarehouse!=null) {
                    // The issuing warehouse is built from the head's source code, firm and type
                    // and used only as a key for the stock sum; a blank code hides the line
                    // instead.
                    if (fragment.head.get_sourceWarehouseCode() != null && !fragment.head.get_sourceWarehouseCode().equals("")) {
                        Warehouse issueWarehouse = new Warehouse();
                        issueWarehouse.set_code(fragment.head.get_sourceWarehouseCode());
                        issueWarehouse.set_firm(fragment.head.get_firm());
                        issueWarehouse.set_type(fragment.head.get_sourceWarehouseType());
                        BigDecimal stockSumAmount = fragment.db.getSumStockForProductOnWarehouse(currPosition.get_product(), issueWarehouse);
                        tvOdplStockIssueWarehouse.setText(String.format(fragment.getString(R.string.order_doc_position_list_issuing_warehouse_stock_text), stockSumAmount.toPlainString()));
                    } else {
                        tvOdplStockIssueWarehouse.setVisibility(View.GONE);
                    }
                }
                // When the lookup warehouse and the issuing warehouse have the same code the
                // issuing line is hidden, so one warehouse's stock is not shown twice.
                if(tvOdplStockIssueWarehouse!=null && fragment.head.get_sourceWarehouseCode() != null && lookupWarehouse != null
                        && lookupWarehouse.get_code() != null && lookupWarehouse.get_code().equals(fragment.head.get_sourceWarehouseCode()))
                {
                    tvOdplStockIssueWarehouse.setVisibility(View.GONE);
                }
                if(tvOdplStockReceiveWarehouse!=null) {
                    if (fragment.head.get_destinationWarehouseCode() != null && !fragment.head.get_destinationWarehouseCode().equals("")) {
                        Warehouse receiveWarehouse = new Warehouse();
                        receiveWarehouse.set_code(fragment.head.get_destinationWarehouseCode());
                        receiveWarehouse.set_firm(fragment.head.get_firm());
                        receiveWarehouse.set_type(fragment.head.get_destinationWarehouseType());
                        BigDecimal stockSumAmount = fragment.db.getSumStockForProductOnWarehouse(currPosition.get_product(), receiveWarehouse);
                        tvOdplStockReceiveWarehouse.setText(String.format(fragment.getString(R.string.order_doc_position_list_receiving_warehouse_stock_text), stockSumAmount));
                    } else {
                        tvOdplStockReceiveWarehouse.setVisibility(View.GONE);
                    }
                }
                // The receiving line is hidden when its code matches the lookup warehouse or the
                // head's source warehouse, again to avoid repeating one stock figure.
                if (tvOdplStockReceiveWarehouse != null && fragment.head.get_destinationWarehouseCode() != null && ((lookupWarehouse != null && lookupWarehouse.get_code() != null && lookupWarehouse.get_code().equals(fragment.head.get_destinationWarehouseCode())) || fragment.head.get_destinationWarehouseCode().equals(fragment.head.get_sourceWarehouseCode()))) {
                    tvOdplStockReceiveWarehouse.setVisibility(View.GONE);
                }
            } else {
                // With the setting off the stock lines are hidden, but only in single-column mode,
                // because in grid mode these views were never stored in the holder and are null.
                if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                    tvOdplStockWarehouseLookup.setVisibility(View.GONE);
                    tvOdplStockIssueWarehouse.setVisibility(View.GONE);
                    tvOdplStockReceiveWarehouse.setVisibility(View.GONE);
                }
            }

            if (fragment != null && fragment.db != null &&
                    fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, fragment.docInfo).getIValue() == 1) {

                // Recalculates prices for the whole viewed list on each row bind, which also
                // refreshes the sum shown under the grid, before this row's total is read.
                fragment.refreshPriceValues(viewedList);
                // Shows the position's tax base before customer discount, or zero when no
                // calculated values exist yet.
                tvTotalPrice.setText(MessageFormat.format(activity.getString(R.string.lv_doc_position_list_price), String.valueOf(currPosition.getPriceCalculatedValues() != null && currPosition.getPriceCalculatedValues().get_totalTaxBase_withoutCustomerDiscount() != null
                        ? currPosition.getPriceCalculatedValues().get_totalTaxBase_withoutCustomerDiscount() : BigDecimal.ZERO)));

                // With IGNORE_DISCOUNT_ON_POSITION set, each discount label is filled from the
                // template with an empty value instead of a number.
                if (fragment != null && fragment.db != null &&
                        fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, fragment.docInfo).getIValue() == 1) {
                    tvDiscount.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), ""));
                    tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), ""));
                    if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                        tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), ""));
                        tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), ""));
                        tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), ""));
                    }

                } else {
                    // A null discount shows as 0 in the percent template; discounts 3 to 5 exist
                    // only in single-column rows.
                    tvDiscount.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(currPosition.get_discount() == null ? BigDecimal.ZERO : currPosition.get_discount())));
                    tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(currPosition.get_discount2() == null ? BigDecimal.ZERO : currPosition.get_discount2())));
                    if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                        tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(currPosition.get_discount3() == null ? BigDecimal.ZERO : currPosition.get_discount3())));
                        tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(currPosition.get_discount4() == null ? BigDecimal.ZERO : currPosition.get_discount4())));
                        tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(currPosition.get_discount5() == null ? BigDecimal.ZERO : currPosition.get_discount5())));
                    }
                }
                // The head-discount helper is reused for row labels with position-level show and
                // change settings; for plain TextViews it only disables or hides them, since its
                // input dialog is for CustomItemInfoView.
                fragment.setHeadDiscountVisibilityAndPermissions(tvDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);

                fragment.setHeadDiscountVisibilityAndPermissions(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);

                if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                    fragment.setHeadDiscountVisibilityAndPermissions(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
                    fragment.setHeadDiscountVisibilityAndPermissions(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
                    fragment.setHeadDiscountVisibilityAndPermissions(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);
                }
            } else {
                // With retail prices off, the total and every discount label on the row are
                // hidden, discounts 3 to 5 only when they exist.
                tvTotalPrice.setVisibility(View.GONE);
                tvDiscount.setVisibility(View.GONE);
                tvDiscount2.setVisibility(View.GONE);
                if (fragment.lvOdplPositionList.getNumColumns() == 1) {
                    tvDiscount3.setVisibility(View.GONE);
                    tvDiscount4.setVisibility(View.GONE);
                    tvDiscount5.setVisibility(View.GONE);
                }
            }

            cbOdplPrisotnost.setTag(currPosition);
            if(clOdplRowContainer!=null) {
                clOdplRowContainer.setTag(currPosition);
            }
            if(ibAddAmount!=null) {
                ibAddAmount.setTag(currPosition);
            }
            if(ibRemoveAmount!=null) {
                ibRemoveAmount.setTag(currPosition);
            }
            etOdplAmount1.setTag(currPosition);
            etOdplAmount1.setTextIsSelectable(false);
            // Binding is done; focus changes from here on come from the user and may save.
            cancelUpdateOnFill = false;

            return convertView;
        }

        /**
         * Keeps price1 equal to amount times price2 when price2 is known, for example 3 × 2.50 =
         * 7.50, then writes the position through the order database object; the returned result is
         * not checked here.
         */
        private void callUpdateAmountOnPosition(Position pos) {
            if(pos.get_price2()!=null) {
                pos.set_price1(pos.get_amount1().multiply(pos.get_price2()));
            }
            fragment.db.getOrder().updateOrderPosition(fragment.head, pos);
        }

        /**
         * Row layout from the stored column count: "1" gives the list row, any other value the
         * grid cell.
         */
        private int getGridResourceFromPreferences(Activity myActivity) {
            CommonFunctions commonFunctions = new CommonFunctions();
            return (Integer.parseInt(CommonFunctions.PreferencesGetString(myActivity, "current_num_of_grid_columns", "1")) == 1)
                    ? R.layout.lv_order_doc_position_list : R.layout.lv_order_doc_position_grid;
        }

        /**
         * Maps a position number to its index among the currently visible, sorted positions. With
         * filteredList holding positions 5, 2 and 9, position 2 gives 1 and position 4 gives -1.
         */
        public int getPositionIndex(int position) {
            if (filteredList != null) {
                for (int i = 0; i < filteredList.size(); i++) {
                    if (position == filteredList.get(i).get_position()) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public void sort(Comparator<? super Position> comparator) {
            super.sort(comparator);
            if (fragment != null) {
                fragment.scrollToPosition();
            }
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                if (fragment != null) {
                    filter = new PositionFilter(fragment.categoryFilter);
                } else {
                    filter = new PositionFilter(null);
                }
            }

            return filter;
        }

        public void setDeleteMode(boolean deleteMode) {
            // Invalidating makes the grid re-run getView on all rows, so the delete checkboxes
            // appear or disappear at once.
            this.deleteMode = deleteMode;
            notifyDataSetInvalidated();
        }

        /**
         * Two-stage filter: a lower-cased substring test on code, full name, stock object serial
         * and fixed-asset serial, followed by equality tests against the categories of the
         * CategoryFilter.
         */
        private class PositionFilter extends Filter {
            private CategoryFilter categFilter;

            public PositionFilter(CategoryFilter categoryFilter) {
                categFilter = categoryFilter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // We implement here the filter logic
                String prefix = constraint.toString().toLowerCase();
                // With no text and no category filter every position is returned as a copy.
                if (prefix.length() == 0 && categFilter == null) {
                    // No filter implemented we return all the list
                    List<Position> list = new ArrayList<>(viewedList);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // We perform filtering operation
                    List<Position> list = viewedList;

                    List<Position> nlist = new ArrayList<>();
                    // A position matches when any of its four fields contains the text. "ab"
                    // matches code "XAB1" or a name "Table"; positions with no product are dropped
                    // at this step.
                    if(prefix.length() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Position pkmn = list.get(i);

                            if (pkmn.get_product() != null) {
                                final String code;
                                String s = pkmn.get_product().get_code();
                                if (s != null) {
                                    code = pkmn.get_product().get_code().toLowerCase();
                                } else {
                                    code = "";
                                }

                                final String name;
                                if (pkmn.get_product().get_name_full() != null)
                                    name = pkmn.get_product().get_name_full().toLowerCase();
                                else
                                    name = "";

                                final String serial;
                                if (pkmn.get_stock() != null && pkmn.get_stock().get_objectSerial() != null)
                                    serial = pkmn.get_stock().get_objectSerial().toLowerCase();
                                else
                                    serial = "";

                                final String fixedAssetSerial;
                                if (pkmn.get_product().get_fixedAssetSerial() != null)
                                    fixedAssetSerial = pkmn.get_product().get_fixedAssetSerial().toLowerCase();
                                else
                                    fixedAssetSerial = "";

                                if (code.contains(prefix) || name.contains(prefix) || serial.contains(prefix) || fixedAssetSerial.contains(prefix)) {
                                    nlist.add(pkmn);
                                }
                            }
                        }
                    } else {
                        // With only a category filter active, the category step starts from all
                        // positions.
                        nlist = new ArrayList<>(viewedList);
                    }
                    // Each level applies only when both the product value and the filter value are
                    // present and the filter value is not empty; a product missing that category
                    // passes the level. With filter categ1 "Food", product "FOOD" stays, "Drinks"
                    // is removed and null stays. Filter categ3 is compared with the product's
                    // categ4, and filter categ4 with its categ5.
                    if (categFilter != null) {
                        Iterator<Position> it = nlist.iterator();
                        while (it.hasNext()) {
                            Position pkmn = it.next();
                            if (pkmn.get_product() != null) {
                                if (pkmn.get_product().get_categ1() != null && categFilter.get_categ1() != null && !categFilter.get_categ1().isEmpty()) {
                                    if (!pkmn.get_product().get_categ1().equalsIgnoreCase(categFilter.get_categ1())) {
                                        it.remove();
                                        continue;
                                    }
                                }
                                if (pkmn.get_product().get_categ2() != null && categFilter.get_categ2() != null && !categFilter.get_categ2().isEmpty()) {
                                    if (!pkmn.get_product().get_categ2().equalsIgnoreCase(categFilter.get_categ2())) {
                                        it.remove();
                                        continue;
                                    }
                                }
                                if (pkmn.get_product().get_categ4() != null && categFilter.get_categ3() != null && !categFilter.get_categ3().isEmpty()) {
                                    if (!pkmn.get_product().get_categ4().equalsIgnoreCase(categFilter.get_categ3())) {
                                        it.remove();
                                        continue;
                                    }
                                }
                                if (pkmn.get_product().get_categ5() != null && categFilter.get_categ4() != null && !categFilter.get_categ4().isEmpty()) {
                                    if (!pkmn.get_product().get_categ5().equalsIgnoreCase(categFilter.get_categ4())) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. A null result becomes an empty list, so the later size
                // and contains calls always have a list to work on.
                filteredList = (List<Position>) results.values;
                if (filteredList == null) {
                    filteredList = new ArrayList<>();
                }
                if(fragment!=null) {
                    // filteredList is sorted with the same comparator as the adapter, so index
                    // lookups on it follow the order on screen.
                    Collections.sort(filteredList, fragment.getOrderByComparator());
                }

                // Every position gets its visible flag from membership in the result; getView and
                // getVisibleItemsCount both read this flag.
                for (Position pos : viewedList) {
                    pos.set_visible(filteredList.contains(pos));
                }

                if(fragment!=null) {
                    // The adapter's own sort also reorders positionList and calls
                    // scrollToPosition; the icon and count are refreshed after that.
                    DocPositionArrayAdapter.this.sort(fragment.getOrderByComparator());
                    fragment.showItemCountAndFilterIcon();
                }

                // An empty result invalidates the grid instead of just signalling a change.
                if (filteredList.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * The retained worker behind the screen: it keeps the head, docInfo and loaded positionList
     * across configuration changes, owns the adapter and the database object, and runs scanning,
     * inserting, editing, deleting, filtering, pricing and restock.
     */
    public static class PlaceholderFragment extends Fragment {
        public Head head;              // header from document
        public String customerHistoryHead;
        public DocInfo docInfo;          // document info
        private Activity activity;
        private boolean catalogMode;    // display catalog on new position
        private EditText etOdplCode;       // editable text view for product code
        private GridView lvOdplPositionList;  // grid view that contains products information
        private TextView tvItemCount;   // text view where item count is displayed
        private TextView tvOdplEmptyListMessage;  // text view where empty list message is displayed
        private ImageButton btnOdplSearch;
        private DbComm db;              // default database
        private OrderDocPositionCommon orderCommon;
        private ArrayAdapter<Position> listAdapter; // adapter that is set to product list view
        private ProgressDialog pbOdpWorking; // progress dialog working in background
        private Spinner spnOrderColumn;
        private Spinner spnOrderDirection;
        private TextView tvPositionSumPrice;
        private TextView tvPositionSumCurrency;
        private TextView tvDiscount1;
        private TextView tvDiscount2;
        private TextView tvDiscount3;
        private TextView tvDiscount4;
        private TextView tvDiscount5;
        private Button btnForward;
        private Button btnBack;
        private LinearLayout llCustomerDiscounts;
        /**
         * Non-empty categ3 values of the products used for the category-filtered assortment fill,
         * listed by ShowDocumentInfo.
         */
        private Set<String> firstFilledCategories;
        public ArrayList<String> selectedCategories = new ArrayList<>();
        public int selectedItem = -1;
        /**
         * All positions of the document, hidden ones included, in the order of the last sort;
         * replaced by a new list from the database on every refreshPositionListView.
         */
        public List<Position> positionList;
        /**
         * The fragment looked up by its own tag in onActivityCreated and passed to adapters and
         * helpers.
         */
        private PlaceholderFragment fragment = null;
        /**
         * Set from the PRESENCE_ON_SHELF_CHECK document setting; rows hide their presence checkbox
         * when false.
         */
        private boolean showPresenceCheckBox = false;
        /**
         * The activity's default menu, handed over in onCreateOptionsMenu so the filter icon can
         * be swapped here.
         */
        private Menu activityMenu;
        /**
         * The last select-product or select-position dialog, kept so a choice inside it can close
         * it.
         */
        AlertDialog alertDialog;
        /**
         * Position number the next sort should scroll to; -1 means none, and scrollToPosition
         * resets it to -1 after each sort.
         */
        private int changedPosition = -1;
        /**
         * True while text or a category restricts the list; decides whether the count shows
         * visible/total or the plain count.
         */
        private boolean filterOn = false;
        private CategoryFilter categoryFilter = null;
        /**
         * The one open number-entry popup for a discount field; a new one is only created when
         * none is showing.
         */
        private MultiInput multiInput;
        protected Object mActionMode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (head == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    customerHistoryHead = extras.getString("CUSTOMER_HEAD_HISTORY");
                } else {
                    head = null;
                    docInfo = null;
                    customerHistoryHead = null;
                }
            }
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                // The title and subtitle go into the toolbar's own text views, showing the
                // document title and the head number.
                if (actionBar != null) {
                    ((GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                    ((GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_order_doc_position_list, container, false);
            activity = getActivity();
            db = new DbComm(activity);
            btnOdplSearch = (ImageButton) v.findViewById(R.id.btnOdplSearch);
            lvOdplPositionList = (GridView) v.findViewById(R.id.lvOdplPositionList);
            new CommonFunctions();
            lvOdplPositionList.setNumColumns(Integer.parseInt(CommonFunctions.PreferencesGetString(getActivity(), "current_num_of_grid_columns","1")));
            registerForContextMenu(lvOdplPositionList); // registriramo context meni za gridview
            etOdplCode = (EditText) v.findViewById(R.id.etOdplCode);
            tvItemCount = (TextView) v.findViewById(R.id.order_doc_position_list_tv_number_of_positions_content);
            spnOrderColumn = (Spinner) v.findViewById(R.id.order_doc_position_list_spn_order_column);
            spnOrderDirection = (Spinner) v.findViewById(R.id.order_doc_position_list_spn_order_direction);
            tvOdplEmptyListMessage = (TextView) v.findViewById(R.id.order_doc_position_list_tv_empty_list_message);
            tvPositionSumPrice = (TextView) v.findViewById(R.id.order_doc_position_list_tv_price_sum_value);
            tvPositionSumCurrency = (TextView) v.findViewById(R.id.order_doc_position_list_tv_price_sum_currency);
            btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            btnBack = v.findViewById(R.id.add_info_position_details_btn_back);
            llCustomerDiscounts = v.findViewById(R.id.doc_position_list_customer_discounts);
            tvDiscount1 = (TextView) v.findViewById(R.id.order_doc_position_list_tv_discount);
            tvDiscount2 = (TextView) v.findViewById(R.id.order_doc_position_list_tv_discount_2);
            tvDiscount3 = (TextView) v.findViewById(R.id.order_doc_position_list_tv_discount_3);
            tvDiscount4 = (TextView) v.findViewById(R.id.order_doc_position_list_tv_discount_4);
            tvDiscount5 = (TextView) v.findViewById(R.id.order_doc_position_list_tv_discount_5);

            // The forward button opens the final edit screen; the back button goes through the
            // activity's onBackPressed, so the head is returned as a result there too.
            btnForward.setOnClickListener(view -> openOrderFinalEdit());
            btnBack.setOnClickListener(view -> getActivity().onBackPressed());

            etOdplCode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on an empty code field opens the product picker; with text it is
                    // treated like a scanned code.
                    if ((event.getAction() == KeyEvent.ACTION_UP)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (etOdplCode.getText() == null || etOdplCode.getText().toString().isEmpty()) {
                            selectProduct();
                        } else {
                            barcodeScannerFired(etOdplCode.getText().toString());
                        }
                    }
                    // Every Enter event, down and up, is consumed so the field does not also act
                    // on it; other keys pass through.
                    if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // The search button only re-runs the filter with the current field text.
            btnOdplSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshFilter();
                }
            });

            // Changing either spinner re-sorts through the adapter, which reorders positionList
            // and scrolls to any pending changed position.
            spnOrderColumn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (listAdapter != null) {
                        listAdapter.sort(getOrderByComparator());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            spnOrderDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (listAdapter != null) {
                        listAdapter.sort(getOrderByComparator());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // The five head discount labels are hidden or disabled by their show and change
            // settings before the values are written.
            setHeadDiscountVisibilityAndPermissions(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_1);

            setHeadDiscountVisibilityAndPermissions(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_2);

            setHeadDiscountVisibilityAndPermissions(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_3);

            setHeadDiscountVisibilityAndPermissions(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_4);

            setHeadDiscountVisibilityAndPermissions(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_5);

            setCustomerDiscountViews(head);

            // Tapping the customer discount strip opens the dialog for editing the five head
            // discounts.
            llCustomerDiscounts.setOnClickListener(view -> callInputHeadDiscounts());

            return v;
        }

        /**
         * Counts positions whose visible flag the last filter run left set; with no list the count
         * is 0.
         */
        public int getVisibleItemsCount() {
            int count = 0;
            if (positionList != null) {
                for (Position pos : positionList) {
                    if (pos.is_visible()) {
                        count++;
                    }
                }
            }
            return count;
        }



        /**
         * Enters delete mode in three coupled steps: the activity's currentMenu is switched, the
         * grid gets a red border, and the adapter shows the checkboxes; the menu is then rebuilt
         * so the delete actions appear.
         */
        public void showDeleteMenu() {
            ((OrderDocPositionList)activity).currentMenu = R.menu.order_doc_position_list_delete;
            lvOdplPositionList.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_border_red));
            ((DocPositionArrayAdapter)listAdapter).setDeleteMode(true);
            // Without this the activity keeps the old menu, and onCreateOptionsMenu would not
            // inflate the delete menu chosen above.
            activity.invalidateOptionsMenu();
        }

        /**
         * Delete mode has no flag of its own here; it is read from which menu the activity
         * currently shows.
         */
        public boolean isInDeleteMode() {
            return ((OrderDocPositionList)activity).currentMenu == R.menu.order_doc_position_list_delete;
        }

        /**
         * Unmarks every position, hidden ones included, leaves delete mode, restores the default
         * menu and removes the border.
         */
        public void clearDeleteSelection() {
            for (Position pos : positionList) {
                pos.set_markedForDelete(false);
            }
            ((DocPositionArrayAdapter)listAdapter).setDeleteMode(false);
            ((OrderDocPositionList)activity).currentMenu = R.menu.order_doc_position_list;
            activity.invalidateOptionsMenu();
            lvOdplPositionList.setBackground(null);
            listAdapter.notifyDataSetChanged();
        }

        /**
         * After confirmation each marked position is deleted from the database one at a time, and
         * only those the database confirms are removed from positionList. The removals run in a
         * second loop because removing from the list while iterating over it throws
         * ConcurrentModificationException.
         */
        public void deleteSelection() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.doc_position_list_context_menu_delete_position_title))
                .setMessage(getString(R.string.doc_position_list_context_menu_delete_selected_positions_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<Position> removePositions = new ArrayList<>();
                        for (Position pos : positionList) {
                            if (pos.is_markedForDelete()) {
                                if(db.getOrder().deleteOrderPosition(pos)) {
                                    removePositions.add(pos);
                                }
                            }
                        }
                        for (Position pos : removePositions) {
                            positionList.remove(pos);
                        }
                        listAdapter.notifyDataSetChanged();
                        // The count is refreshed after removal, and delete mode ends whether or
                        // not every deletion succeeded.
                        showItemCountAndFilterIcon();
                        ((DocPositionArrayAdapter)listAdapter).setDeleteMode(false);
                        ((OrderDocPositionList)activity).currentMenu = R.menu.order_doc_position_list;
                        activity.invalidateOptionsMenu();
                        lvOdplPositionList.setBackground(null);
                    }
                }).setNegativeButton(R.string.cancel, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }

        /**
         * Marks every position, including rows the current filter hides, so a later delete also
         * removes those.
         */
        public void selectAllForDelete() {
            for (Position position : positionList) {
                position.set_markedForDelete(true);
            }
            listAdapter.notifyDataSetChanged();
        }

        /**
         * Writes the five head discounts into the percent template, showing 0 for any discount
         * that is null.
         */
        private void setCustomerDiscountViews(Head head) {
            tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_customer_discount_percent), String.valueOf(head.get_discount() == null ? BigDecimal.ZERO : head.get_discount())));
            tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_customer_discount_percent), String.valueOf(head.get_discount2() == null ? BigDecimal.ZERO : head.get_discount2())));
            tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_customer_discount_percent), String.valueOf(head.get_discount3() == null ? BigDecimal.ZERO : head.get_discount3())));
            tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_customer_discount_percent), String.valueOf(head.get_discount4() == null ? BigDecimal.ZERO : head.get_discount4())));
            tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_customer_discount_percent), String.valueOf(head.get_discount5() == null ? BigDecimal.ZERO : head.get_discount5())));
        }

        /**
         * Dialog for editing the five head discounts with the same show and change settings as the
         * labels. The OK and Cancel listeners are replaced once the dialog shows, so it closes
         * only through the explicit dismiss calls inside them.
         */
        private void callInputHeadDiscounts() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View dialoglayout = inflater.inflate(R.layout.alert_box_input_discounts, (ViewGroup) getActivity().findViewById(R.id.alert_box_input_discounts_ll_root));
            if (dialoglayout != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getActivity().getString(R.string.alert_box_input_customer_discounts_title));

                CustomItemInfoView iiDiscount1 = dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount);
                CustomItemInfoView iiDiscount2 = dialoglayout.findViewById(R.id.alert_box_input_discounts_ii_discount2);
                CustomItemInfoView iiDiscount3 = dialoglayout.findViewById((R.id.alert_box_input_discounts_ii_discount3));
                CustomItemInfoView iiDiscount4 = dialoglayout.findViewById((R.id.alert_box_input_discounts_ii_discount4));
                CustomItemInfoView iiDiscount5= dialoglayout.findViewById((R.id.alert_box_input_discounts_ii_discount5));

                // Fields start from the head's current discounts as plain numbers.
                iiDiscount1.setText(head.get_discount().toPlainString());
                iiDiscount2.setText(head.get_discount2().toPlainString());
                iiDiscount3.setText(head.get_discount3().toPlainString());
                iiDiscount4.setText(head.get_discount4().toPlainString());
                iiDiscount5.setText(head.get_discount5().toPlainString());

                setHeadDiscountVisibilityAndPermissions(iiDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_1);

                setHeadDiscountVisibilityAndPermissions(iiDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_2);

                setHeadDiscountVisibilityAndPermissions(iiDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_3);

                setHeadDiscountVisibilityAndPermissions(iiDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_4);

                setHeadDiscountVisibilityAndPermissions(iiDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_HEAD_DISCOUNT_5);

                alert.setView(dialoglayout);
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.setNegativeButton(getString(R.string.cancel), null);

                AlertDialog dialog = alert.create();


                dialog.setOnShowListener(dialogInterface -> {
                    Button btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnOK.setOnClickListener(view -> {

                        // Each typed text is parsed back with newBigDecimal and stored on the
                        // head, then the labels are rewritten from it.
                        head.set_discount(CommonFunctions.newBigDecimal(iiDiscount1.getText()));
                        head.set_discount2(CommonFunctions.newBigDecimal(iiDiscount2.getText()));
                        head.set_discount3(CommonFunctions.newBigDecimal(iiDiscount3.getText()));
                        head.set_discount4(CommonFunctions.newBigDecimal(iiDiscount4.getText()));
                        head.set_discount5(CommonFunctions.newBigDecimal(iiDiscount5.getText()));

                        setCustomerDiscountViews(head);

                        // The head is saved and prices recalculated for the whole list, which also
                        // updates the sum under the grid.
                        db.updateHead(head);

                        refreshPriceValues(fragment.positionList);

                        dialog.dismiss();
                    });
                    Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnCancel.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                });

                // The keyboard is forced visible, since the activity normally keeps it hidden.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            }
        }

        /**
         * Applies two document settings to one discount view. A change setting of 0 disables it
         * and makes it unfocusable; otherwise a CustomItemInfoView opens a number popup on tap and
         * is capped at 100. A show setting of 0 hides the view either way.
         */
        private void setHeadDiscountVisibilityAndPermissions(View discountView, int showRabateSettingId, int allowToChangeDiscountSettingId) {
            if(db.getDocSetting(allowToChangeDiscountSettingId , docInfo).getIValue()==0)
            {
                discountView.setEnabled(false);
                discountView.setFocusable(false);
            } else {
                if(discountView instanceof CustomItemInfoView) {
                    discountView.setOnClickListener(view -> {

                        // Opening is skipped while a popup is already showing, so quick double
                        // taps do not stack popups.
                        if (multiInput == null || !multiInput.isShowing()) {
                            BigDecimal startAmount = BigDecimal.ZERO;
                            if (((CustomItemInfoView) discountView).getText() != null) {
                                startAmount = CommonFunctions.newBigDecimal(((CustomItemInfoView) discountView).getText());
                            }
                            multiInput = new MultiInput(activity, startAmount,
                                    value -> ((CustomItemInfoView) discountView).setText(value != null ? value.toPlainString() : ""));
                            // The popup refuses negative values, and its callback writes the
                            // chosen number as plain text or empty when none is returned.
                            multiInput.setAllowNegative(false);
                            multiInput.show();
                        }
                    });
                }

                // Caps typed values at 100: "150" becomes "100", while "99.5" and an empty field
                // are left unchanged.
                if(discountView instanceof CustomItemInfoView) {
                    ((CustomItemInfoView) discountView).addTextChangedListener(value -> {
                        if(((CustomItemInfoView) discountView).getText()!=null && !((CustomItemInfoView) discountView).getText().trim().isEmpty()) {
                            BigDecimal tempDiscount = CommonFunctions.newBigDecimal(((CustomItemInfoView) discountView).getText().trim());
                            if(tempDiscount!=null && tempDiscount.compareTo(new BigDecimal("100")) == 1) {
                                ((CustomItemInfoView) discountView).setText(String.valueOf(100));
                            }
                        }
                    });
                }
            }
            if(db.getDocSetting(showRabateSettingId , docInfo).getIValue()==0)
            {
                discountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The fragment finds itself by tag, giving the reference passed to adapters and
            // helpers.
            fragment = (PlaceholderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION");
            // Set when the default assortment is inserted in the background. The list is then
            // filled by onComplete after the "si.GARLENO.PositionsGenerated" broadcast, not here.
            boolean waitForAsyncFill = false;
            fillDefaultSpinnerValues();
            if (docInfo != null) {
                catalogMode = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CREATE_DOCUMENT_IN_CATALOG_MODE, docInfo).getIValue() == 1;
            }
            // Shared order logic used later for change permissions and price recalculation in
            // callChangePositionAmount.
            orderCommon = new OrderDocPositionCommon(getActivity(), head, docInfo);
            if (head != null) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRESENCE_ON_SHELF_CHECK, docInfo).getIValue() == 1) {
                    showPresenceCheckBox = true;
                }

                // A non-empty primary currency symbol from the settings replaces the layout's
                // default currency label.
                String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
                if (currencySymbol != null && !currencySymbol.isEmpty()) {
                    tvPositionSumCurrency.setText(currencySymbol);
                }

                // Loaded only on the first creation; a retained fragment keeps its list, and
                // changes come through refreshPositionListView.
                if (positionList == null) {
                    positionList = db.getOrder().getOrderDocPositions(docInfo, head);
                }

                // The automatic fill runs only when the setting is 1, the document is still
                // editable, it has no positions yet and the customer's default assortment has a
                // non-blank code.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.AUTOMATIC_DOC_FILL_WITH_ASSORTMENT, docInfo).getIValue() == 1
                        && head.get_status() <= 1
                        && positionList.size() == 0 && head.get_customer().get_defaultAssortment() != null
                        && head.get_customer().get_defaultAssortment().get_code() != null && !head.get_customer().get_defaultAssortment().get_code().trim().equals("")) {
                    try {
                        List<Product> allProducts;
                        // Either the assortment filtered by categories for this customer, whose
                        // categ3 values are kept for the document info, or the whole assortment
                        // with non-positive amounts included.
                        if (db.useCategoryFilteredAssortment(head.get_customer(), docInfo, getView().getContext())) {
                            allProducts = db.getProductsForAssortmentGroupFiltered(head.get_customer().get_defaultAssortment(), docInfo, head.get_customer());
                            if (allProducts != null) {
                                firstFilledCategories = new HashSet<>();
                                for (Product tempProd : allProducts) {
                                    if (tempProd != null) {
                                        if (tempProd.get_categ3() != null && !tempProd.get_categ3().isEmpty()) {
                                            firstFilledCategories.add(tempProd.get_categ3());
                                        }
                                    }
                                }
                            }
                        } else {
                            MyFilter myFilter = new MyFilter();
                            myFilter.set_assortment(head.get_customer().get_defaultAssortment());
                            myFilter.set_showOnlyPositiveAmounts(false);

                            allProducts = db.getProductsForAssortment(myFilter, head, docInfo);
                        }

                        // Presence states are only looked up when the presence checkbox is shown.
                        HashMap<String, Boolean> productPresence = null;
                        if (showPresenceCheckBox) {
                            productPresence = db.getProductPresenceForCustomer(head, docInfo);
                        }

                        List<Position> positionInsertList = new ArrayList<>();
                        // A null product list throws here, and the catch below reports it with the
                        // assortment-fill toast.
                        for (int i = 0; i < allProducts.size(); i++) {
                            Position position = new Position();
                            position.set_head(head.get_head());
                            position.set_docType(head.get_docType());
                            position.set_product(allProducts.get(i));

                            if (productPresence != null && productPresence.containsKey(position.get_product().get_code())) {
                                position.set_amount1_disp(productPresence.get(position.get_product().get_code()) ? "1" : "0");
                            }

                            positionInsertList.add(position);
                        }
                        // Set before the helper starts, so the synchronous fill below is skipped
                        // and the list waits for the broadcast.
                        waitForAsyncFill = true;

                        FillAssortmentPositionsAsyncHelper helper =
                                new FillAssortmentPositionsAsyncHelper(getView(), getActivity(), fragment, docInfo, head, positionInsertList, 3);
                        helper.execute();

                        // Registered on the activity; onComplete unregisters itself from the
                        // activity when the broadcast arrives.
                        getActivity().registerReceiver(onComplete, new IntentFilter("si.GARLENO.PositionsGenerated"));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.order_doc_position_list_prepare_document_from_assortment_error), Toast.LENGTH_LONG).show();
                    }
                }

                if (!waitForAsyncFill) {
                    refillProductList(positionList);
                }
                // Keeps the keyboard down even though the code field has focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etOdplCode.getWindowToken(), 0);
            }

            getActivity().getPreferences(Context.MODE_PRIVATE).edit().apply();
            // In catalog mode the product picker opens at once for editable documents, and each
            // finished details screen reopens it in onActivityResult.
            if (catalogMode && isDocumentChangesAllowed()) {    //CATALOG MODE
                selectProduct();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            BarcodeScanService.start(getActivity(), new BarcodeScanService.BarcodeScanInterface() {
                @Override
                public void onBarcodeScanned(String barcode) {
                    barcodeScannerFired(barcode);
                }
            });
            etOdplCode.requestFocus();
            if (head.get_status() > 1)
                disableDocumentChanges();
        }

        @Override
        public void onPause() {
            super.onPause();
            // The service is stopped only when its counter says it is running.
            if(BarcodeScanService.counter()>0) BarcodeScanService.stop();
        }

        /**
         * A null status is treated as editable; statuses 0 and 1 are editable, and anything above
         * 1 is read-only.
         */
        private boolean isDocumentChangesAllowed() {
            return head.get_status() == null || head.get_status() <= 1;
        }

        /**
         * Both spinners start at index 0, which sorts by position number ascending.
         */
        private void fillDefaultSpinnerValues() {
            ArrayList<KeyValuePair> orderColumns = getOrderColumns();
            ArrayAdapter<KeyValuePair> orderColumnAdapter = new ArrayAdapter<KeyValuePair>(getActivity(), android.R.layout.simple_spinner_item, orderColumns);
            orderColumnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnOrderColumn.setAdapter(orderColumnAdapter);
            spnOrderColumn.setSelection(0);

            ArrayList<KeyValuePair> orderDirection = getOrderDirection();
            ArrayAdapter<KeyValuePair> orderDirectionAdapter = new ArrayAdapter<KeyValuePair>(getActivity(), android.R.layout.simple_spinner_item, orderDirection);
            orderDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnOrderDirection.setAdapter(orderDirectionAdapter);
            spnOrderDirection.setSelection(0);
        }

        /**
         * The keys are the case labels of getOrderByComparator. The comparator also handles
         * "Amount1_disp" and "Object_Interconnections.Code", which are not offered in this list.
         */
        private ArrayList<KeyValuePair> getOrderColumns() {
            ArrayList<KeyValuePair> orderColumns = new ArrayList<>();
            orderColumns.add(new KeyValuePair("Position.Position", this.getResources().getString(R.string.order_doc_position_list_filter_position)));
            orderColumns.add(new KeyValuePair("Amount1", this.getResources().getString(R.string.order_doc_position_list_filter_amount)));
            orderColumns.add(new KeyValuePair("Products.Name_full", this.getResources().getString(R.string.order_doc_position_list_filter_title)));
            orderColumns.add(new KeyValuePair("Products.Code", this.getResources().getString(R.string.order_doc_position_list_filter_code)));
            orderColumns.add(new KeyValuePair("DTLastChange", this.getResources().getString(R.string.order_doc_position_list_filter_dtlastchange)));
            return orderColumns;
        }

        private ArrayList<KeyValuePair> getOrderDirection() {
            ArrayList<KeyValuePair> orderDirection = new ArrayList<>();
            orderDirection.add(new KeyValuePair("ASC", this.getResources().getString(R.string.default_filter_direction_ascending)));
            orderDirection.add(new KeyValuePair("DESC", this.getResources().getString(R.string.default_filter_direction_descending)));
            return orderDirection;
        }

        /**
         * Removes the grid's context menu and rebuilds the options menu, where
         * onPrepareOptionsMenu disables adding and scanning.
         */
        private void disableDocumentChanges() {
            unregisterForContextMenu(lvOdplPositionList);
            getActivity().invalidateOptionsMenu();
        }

        private void enableDocumentChanges() {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            return false;
        }

        /**
         * Handles a scanned or typed code for editable documents. The custom parser is tried first
         * and the standard GS1 parser only if that gives no GS1; a GS1 with a GTIN uses the GTIN
         * as the lookup code, otherwise the raw text is used. The code field is then cleared and
         * the filter re-run.
         */
        public void barcodeScannerFired(String contents) {
            if (isDocumentChangesAllowed()) {
                if (contents != null && !contents.isEmpty()) {
                    String tempCode = contents;
                    GS1Parser gs1Parser = new GS1Parser();
                    GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, db, fragment.docInfo);
                    // The custom parser's result is used directly, so it is expected never to
                    // return null.
                    if (!gs1Result.isGS1())
                        gs1Result = gs1Parser.parse(contents);
                    if(gs1Result!=null && gs1Result.isGS1() && gs1Result.getGtin()!=null) {
                        tempCode = gs1Result.getGtin();
                    }

                    // This path passes no serial, so matching in processProductScan falls back to
                    // product codes.
                    getProductFromScan(tempCode, null, gs1Result);
                    etOdplCode.setText("");
                    refreshFilter();
                }
            }
        }

        /**
         * Looks the code up as a barcode for this document type. Several products lead to a choice
         * dialog, one goes straight on, none goes on with a null product so existing positions can
         * still match by code.
         */
        private void getProductFromScan(String tempCode, String tempSerial, GS1 gs1Result) {
            List<Product> foundProducts = db.getOrderProductFromBarcode(tempCode, docInfo);
            if (foundProducts != null && foundProducts.size() > 0) {
                if (foundProducts.size() > 1) {
                    // IZBERI OD KATERGA ŠE ŽELIŠ PRODUKT, ki se seta na return preko callSelectProduct funkcije
                    alertDialogSelectProduct(foundProducts, gs1Result);
                } else {
                    // The scanned code and GS1 result travel with the product so later steps can
                    // tell how it was identified.
                    processProductScan(foundProducts.get(0), tempCode, tempSerial, gs1Result);
                }
            } else {
                processProductScan(null, tempCode, tempSerial, gs1Result);
            }
        }

        /**
         * With a known product, positions with the same code, ignoring case, are collected and get
         * the scan's GS1 result and identifier. Found positions go to the add-or-edit decision,
         * otherwise a new position is inserted. Without a product, positions are matched by code
         * or serial, and no match shows a warning.
         */
        private void processProductScan(Product product, String tempCode, String tempSerial, GS1 gs1Result) {
            if (product != null) {
                List<Position> foundPositions = new ArrayList<>();
                for (Position tempPos : positionList) {
                    if (tempPos.get_product().get_code().equalsIgnoreCase(product.get_code())) {
                        tempPos.get_product().set_gs1Result(gs1Result);
                        tempPos.get_product().set_productIdentifier(product.get_productIdentifier());
                        foundPositions.add(tempPos);
                    }
                }
                if (foundPositions != null && foundPositions.size() > 0) {
                    // The first found position carries the product's actual identifier and pack
                    // override into the details screen.
                    foundPositions.get(0).get_product().set_productIdentifier(product.get_productIdentifier()); // it gets actual used identifier
                    foundPositions.get(0).get_product().set_overridePack(product.get_overridePack());
                    ifFoundCodeOnPositionList(foundPositions, foundPositions.get(0).get_product(), true);
                } else {
                    product.set_gs1Result(gs1Result);
                    insertNewPosition(product, true);
                }
            } else {
                // With no product from the barcode, the scanned text itself is compared with
                // position codes, and with stock serials when a serial was given.
                List<Position> foundPositions = new ArrayList<>();
                for (Position tempPos : positionList) {
                    if (tempPos.get_product().get_code().equalsIgnoreCase(tempCode)) {
                            foundPositions.add(tempPos);
                    } else {
                         if(tempSerial!=null && tempPos.get_stock()!=null && tempPos.get_stock().get_objectSerial()!=null && !tempPos.get_stock().get_objectSerial().isEmpty()) {
                             if (tempPos.get_stock().get_objectSerial().equalsIgnoreCase(tempSerial)) {
                                foundPositions.add(tempPos);
                            }
                        }
                    }
                }

                if (foundPositions != null && foundPositions.size() > 0) {
                    // Every position matched this way keeps the GS1 result of the scan.
                    for (Position currPosition: foundPositions) {
                        // No product was found by barcode (product is null): the positions keep
                        // their own identifier and pack, reading them from product threw.
                        currPosition.get_product().set_gs1Result(gs1Result);
                    }
                    ifFoundCodeOnPositionList(foundPositions, foundPositions.get(0).get_product(), true);
                } else {
                    // The warning plays a sound, names the unknown code and cannot be dismissed by
                    // tapping outside; OK puts focus back on the code field for the next scan.
                    if (getActivity() != null) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                        dlgAlert.setMessage(MessageFormat.format(getString(R.string.order_doc_position_list_item_doesnt_exist_message), tempCode));
                        dlgAlert.setTitle(getString(R.string.order_doc_position_list_item_doesnt_exist_title));
                        dlgAlert.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        etOdplCode.requestFocusFromTouch();
                                    }
                                });
                        dlgAlert.setCancelable(false);
                        dlgAlert.create().show();
                    }
                }
            }

        }

        /**
         * Changes an amount without opening details. New amount = previous + default increment ×
         * factor; with amount 4, increment 1 and factor -1 it becomes 3. Price and discounts are
         * recalculated, permissions checked and the position saved; when a check or the save fails
         * the stored copy is re-read and the cancel handling runs.
         */
        public void callChangePositionAmount(Position pos, boolean isNewPosition, BigDecimal factor) {
            if (orderCommon.isDocumentChangeAllowed()) {
                // A null amount counts as zero, so the first plus press on an empty position gives
                // one increment.
                BigDecimal prevAmount = pos.get_amount1() != null ? pos.get_amount1() : BigDecimal.ZERO;
                BigDecimal defaultChangeAmount = db.getOrder().getProductDefaultAmountIncrement(pos.get_product(), docInfo).multiply(factor);
                pos.set_amount1(prevAmount.add(defaultChangeAmount));
                OrderDocPositionCommon.RecalculatedPrice recalc =
                        orderCommon.recalculatePrice(pos, pos.get_amount1());
                CommonFunctions.updatePriceAndDiscountOnPosition(pos, docInfo, recalc.get_priceList(),
                        recalc.get_price(), recalc.get_discount1(), recalc.get_discount2(),
                        recalc.get_discount3(), recalc.get_discount4(), recalc.get_discount5(), db);
                boolean forward = orderCommon.permissionChecks(pos);
                if (forward) {
                    DbReturnObject retObject = db.getOrder().updateOrderPosition(head, pos);
                    // A null return object counts as success; only an explicit unsuccessful result
                    // stops the change.
                    if (retObject != null && !retObject.is_success()) {
                        forward = false;
                    }
                }
                if (forward) {
                    // For a new position success reloads the list and scrolls to it; for existing
                    // positions only the notify below refreshes the rows.
                    if(isNewPosition) {
                        afterPositionChangeOk(pos, 0);
                    }
                } else {
                    // Reads the position as stored in the database, so the cancel handling works
                    // with the saved values.
                    Position tempPos = db.getOrder().getOrderDocPosition(head, docInfo, pos.get_position());
                    if (tempPos != null) {
                        pos = tempPos;
                    }
                    afterPositionChangeCanceled(pos, isNewPosition);
                }

                listAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Scanner actions with the one-scan-one-piece preference add one increment straight away;
         * everything else opens the details screen with no next or previous request.
         */
        public void callPositionDetailsFragment
                (Activity activity, int requestCode, Position pos, Head h, DocInfo d, boolean newPosition, boolean actionViaScanner) {
            if (actionViaScanner && CommonFunctions.PreferencesGetBoolean(activity, "one_scan_one_piece", false)) {
                doOneScanOnePiece(pos, newPosition);
            } else {
                callPositionDetailsFragment(activity, requestCode, pos, h, d, newPosition, 0, actionViaScanner);
            }
        }

        /**
         * Adds one default increment to the position. When positionList holds the same position
         * number with an equal amount, that number becomes changedPosition so the list can scroll
         * to it; a null position does nothing.
         */
        public void doOneScanOnePiece(Position pos, boolean isNewPosition) {
            if (pos == null) {
                return;
            }
            for (int i = 0; i < positionList.size(); i++) {
                if (positionList.get(i).get_position() == pos.get_position() && positionList.get(i).get_amount1().compareTo(pos.get_amount1()) == 0) {
                    pos.set_amount1(positionList.get(i).get_amount1());
                    changedPosition = pos.get_position();
                    break;
                }
            }
            callChangePositionAmount(pos, isNewPosition, BigDecimal.ONE);
        }

        /**
         * Opens OrderDocPositionDetails with the position and document context.
         * requestChangePosition tells that screen whether the call came from next or previous
         * navigation, and the result returns to this fragment under the request code given.
         */
        public void callPositionDetailsFragment
                (Activity activity, int requestCode, Position pos, Head h, DocInfo d, boolean newPosition, int requestChangePosition, boolean actionViaScanner) {
            Intent positionDetails = new Intent(activity, OrderDocPositionDetails.class);
            // Finding the matching entry in positionList only records changedPosition for
            // scrolling; the amount copied is equal to the one already there.
            for(int i=0; i<positionList.size(); i++) {
                if(positionList.get(i).get_position() == pos.get_position() && positionList.get(i).get_amount1().compareTo(pos.get_amount1())==0) {
                    pos.set_amount1(positionList.get(i).get_amount1());
                    changedPosition = pos.get_position();
                    break;
                }
            }

            positionDetails.putExtra("NEW_POSITION", newPosition);
            positionDetails.putExtra("POSITION", pos);
            positionDetails.putExtra("HEAD", h);
            positionDetails.putExtra("DOCINFO", d);
            positionDetails.putExtra("REQUEST_CHANGE_POSITION", requestChangePosition);
            positionDetails.putExtra("ACTION_VIA_SCANNER", actionViaScanner);
            positionDetails.putExtra("CATALOG_MODE", catalogMode);
            startActivityForResult(positionDetails, requestCode);
        }

        /**
         * Writes the presence state for this head and refreshes the rows only when the database
         * reports success.
         */
        public void callPositionDetailsFragmentForPrisotnostUpdate(boolean checkState, Position pos) {
            boolean result = db.getOrder().updatePrisotnost(checkState, pos, head.get_head());
            if(result) {
                listAdapter.notifyDataSetChanged();
            }
        }

        public ArrayList<String> getDistinctCategories(Head head) {
            return db.getDistinctCategoriesForHead(head);
        }

        /**
         * Starts the camera scanner; its result arrives at the activity's onActivityResult under
         * IFC.ACTIVITY_RESULT.BARCODE_SCAN and comes back here through barcodeScannerFired.
         */
        private void scanClicked() {
            Utils utils = new Utils(getActivity());
            utils.startBarcodeScanning();
        }

        /**
         * Always loads a new list object, so refillProductList sees a list different from the
         * adapter's and builds a new adapter and filter.
         */
        private void refreshPositionListView() {
            positionList = db.getOrder().getOrderDocPositions(docInfo, head);
            refillProductList(positionList);
        }

        /**
         * Builds a position for the product, inserts it, then reads it back by its position number
         * to get the stored values. The reloaded position gets the product's identifier and pack
         * override again before the list is reloaded and the details screen opens as a new
         * position; cancelling there deletes it again.
         */
        public void insertNewPosition(Product product, boolean actionViaScanner) {
            Position position = new Position();
            position.set_head(head.get_head());
            position.set_docType(head.get_docType());
            position.set_product(product);
            position.get_product().set_code(product.get_code());
            position.get_product().set_firm(docInfo.get_firm());
            position.get_product().set_type(product.get_type());
            // The delivery note number is taken from the head's delivery note.
            position.set_delNote(db.getDelnote(head).get_delNote());
            db.insertNewOrderPosition(docInfo, head, position, getActivity());
            // Reading back by position number depends on the insert having set that number on the
            // object passed in.
            position = db.getOrder().getOrderDocPosition(head, docInfo, position.get_position());
            position.get_product().set_productIdentifier(product.get_productIdentifier());
            position.get_product().set_overridePack(product.get_overridePack());
            refreshPositionListView();
            etOdplCode.setText("");
            callPositionDetailsFragment(getActivity(), IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, position, head, docInfo, true, actionViaScanner);
        }

        /**
         * Lists several products matching one barcode; choosing one calls callSelectProduct, and
         * the dialog is kept in alertDialog so it can be closed then.
         */
        public void alertDialogSelectProduct(List<Product> foundProducts, final GS1 gs1Analyse) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View dialoglayout = inflater.inflate(R.layout.alert_box_select_product, (ViewGroup) getActivity().findViewById(R.id.alert_box_select_product_layout_root));
                if (dialoglayout != null) {
                    ListView lvFoundRows = (ListView) dialoglayout.findViewById(R.id.alert_box_select_product_lv_found_rows);

                    ArrayAdapter<Product> productArrayAdapter = new ProductsArrayAdapter(getActivity(), gs1Analyse, foundProducts, new ProductsArrayAdapter.OnSelectedListener() {
                        public void onProductSelected(Product product, GS1 gs1){
                            callSelectProduct(product, gs1);
                        }
                    });
                    lvFoundRows.setAdapter(productArrayAdapter);

                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.alert_box_select_product_title) .setView(dialoglayout);
                    builder.setNegativeButton(getString(R.string.cancel), null);

                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        /**
         * Attaches the scan's GS1 result to the chosen product, inserts it as a scanner action and
         * closes the choice dialog.
         */
        public void callSelectProduct(Product selectedProduct, GS1 gs1Result) {
            selectedProduct.set_gs1Result(gs1Result);
            insertNewPosition(selectedProduct, true);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        /**
         * Always builds a new adapter, even for the same list, so rows are inflated again for a
         * changed layout; prices, filter, categories, count and empty message are then refreshed.
         */
        public void forceListRefresh(List<Position> fillList) {
            if (fillList == null) {
                fillList = new ArrayList<>();
            }
            refreshPriceValues(fillList);
            listAdapter = new DocPositionArrayAdapter(getActivity(), fillList, fragment);
            lvOdplPositionList.setAdapter(listAdapter);
            refreshFilter();
            selectedCategories = getDistinctCategories(head);
            showItemCountAndFilterIcon();
            showEmptyListMessageIfListIsEmpty();
        }

        /**
         * A null list only notifies the adapter, which must already exist. The same list as the
         * adapter's viewedList is just notified; any other list gets a new adapter. The filter is
         * re-run whenever a list is given.
         */
        public void refillProductList(List<Position> fillList) {
            if (fillList == null) {
                listAdapter.notifyDataSetChanged();
            } else {
                refreshPriceValues(fillList);
                if (listAdapter != null && (listAdapter == null || fillList == ((DocPositionArrayAdapter) listAdapter).viewedList)) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    listAdapter = new DocPositionArrayAdapter(getActivity(), fillList, fragment);
                    lvOdplPositionList.setAdapter(listAdapter);
                }
                refreshFilter();
            }
            selectedCategories = getDistinctCategories(head);
            showItemCountAndFilterIcon();
            showEmptyListMessageIfListIsEmpty();
        }

        /**
         * The empty message shows when there is no adapter or it has no items, hidden items
         * included, so a filter that hides every row does not bring it up.
         */
        private void showEmptyListMessageIfListIsEmpty() {
            if (listAdapter != null && !listAdapter.isEmpty()) {
                tvOdplEmptyListMessage.setVisibility(View.GONE);
                lvOdplPositionList.setBackgroundResource(0);
            } else {
                tvOdplEmptyListMessage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The filter icon is on when any of the four categories is non-empty or the code field has
         * text. With a filter the count reads visible/total, for example "3/10"; without one it
         * shows the grid's item count.
         */
        private void showItemCountAndFilterIcon() {
            if (activityMenu != null) {
                MenuItem menuItem = activityMenu.findItem(R.id.action_category_filter);
                if (menuItem != null) {
                    if ((categoryFilter != null && (
                            (categoryFilter.get_categ1() != null && !categoryFilter.get_categ1().isEmpty())
                                    || (categoryFilter.get_categ2() != null && !categoryFilter.get_categ2().isEmpty()
                                    || (categoryFilter.get_categ3() != null && !categoryFilter.get_categ3().isEmpty()))
                                    || (categoryFilter.get_categ4() != null && !categoryFilter.get_categ4().isEmpty())
                    ))) {
                        menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
                        filterOn = true;
                    } else if (etOdplCode.getText() != null && !etOdplCode.getText().toString().isEmpty()) {
                        menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
                        filterOn = true;
                    } else {
                        menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
                        filterOn = false;
                    }
                }
            }
            if(filterOn) {
                tvItemCount.setText(String.valueOf(getVisibleItemsCount()) + "/" + positionList.size());
            } else {
                tvItemCount.setText(String.valueOf(lvOdplPositionList.getCount()));
            }
        }

        /**
         * Opens the product picker with the amounts already on the document, which are filled only
         * in catalog mode, and expects the product back under GET_PRODUCT.
         */
        private void selectProduct() {
            AmountsOnPositions amountsOnPositions = getAmountsOnPositions();
            Intent addNew = new Intent(getContext(), AddNewProductCardView.class);
            addNew.putExtra("DOCINFO", docInfo);
            addNew.putExtra("HEAD", head);
            addNew.putExtra("AMOUNTS_ON_POSITIONS", amountsOnPositions);
            startActivityForResult(addNew, IFC.ACTIVITY_RESULT.GET_PRODUCT);
        }

        /**
         * Opens the camera screen for a photo of the document; no result is expected.
         */
        private void takePhoto() {
            Intent captureImage = new Intent(getContext(), CaptureImage.class);
            captureImage.putExtra("DOCINFO", docInfo);
            captureImage.putExtra("HEAD", head);
            captureImage.putExtra("DOCUMENT_PHOTO", true);
            startActivity(captureImage);
        }

        /**
         * In catalog mode sums amounts per product code over all positions; two positions of code
         * "A" with 2 and 3 give "A" → 5. Outside catalog mode the map stays empty.
         */
        private AmountsOnPositions getAmountsOnPositions() {
            AmountsOnPositions amountsOnPositions = new AmountsOnPositions();
            if (catalogMode && positionList != null) {
                for (Position currPos : positionList) {
                    if (!amountsOnPositions.productMap.containsKey(currPos.get_product().get_code())) {
                        amountsOnPositions.productMap.put(currPos.get_product().get_code(), currPos.get_amount1());
                    } else {
                        amountsOnPositions.productMap.put(currPos.get_product().get_code(), amountsOnPositions.productMap.get(currPos.get_product().get_code()).add(currPos.get_amount1()));
                    }
                }
            }
            return amountsOnPositions;
        }

        /**
         * The final edit screen returns an updated head under ORDER_FINAL_EDIT.
         */
        private void openOrderFinalEdit() {
            Intent finalEdit = new Intent(getActivity(), OrderFinalEditActivity.class);
            finalEdit.putExtra("HEAD", head);
            finalEdit.putExtra("DOCINFO", docInfo);
            startActivityForResult(finalEdit, IFC.ACTIVITY_RESULT.ORDER_FINAL_EDIT);
        }

        /**
         * The current category filter is passed along so the category screen can start from it.
         */
        private void openCategoryFilter() {
            Intent intent = new Intent(getActivity(), SearchProductCategory.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("CATEGORY_FILTER", categoryFilter);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CATEGORIES);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_PRODUCT) // 1 -> product selected from the product list
            {
                try{
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        // The picker's category filter replaces the current one, or clears it when
                        // absent.
                        Product product = (Product) intent.getExtras().getSerializable("PRODUCT");
                        if (intent.getExtras().getParcelable("CATEGORY_FILTER") != null)
                            categoryFilter = intent.getExtras().getParcelable("CATEGORY_FILTER");
                        else
                            categoryFilter = null;
                        if (product != null) {
                            boolean codeFound = false;
                            List<Position> foundPositions = new ArrayList<>();
                            // Matches on exact, case-sensitive code together with firm and type; a
                            // match goes to the add-or-edit decision, otherwise a new position is
                            // inserted.
                            for (Position tempPos : positionList) {
                                if (tempPos.get_product().get_code().equals(product.get_code())
                                        && tempPos.get_product().get_firm() == product.get_firm()
                                        && tempPos.get_product().get_type() == product.get_type()) {
                                    codeFound = true;
                                    foundPositions.add(tempPos);
                                }
                            }
                            if (codeFound && foundPositions.size() > 0) {
                                ifFoundCodeOnPositionList(foundPositions, product, false);
                            } else {
                                insertNewPosition(product, false);
                            }
                        }
                    }
                }catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.POSITION_ADD_INFO) // 3 -> Document position details fragment opened
            {
                // OK passes the navigation request on to afterPositionChangeOk; cancel lets
                // afterPositionChangeCanceled delete a position that was new. In catalog mode the
                // picker then opens again, so picking and editing repeat until the user leaves.
                try {
                    if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                        Position position = (Position) intent.getExtras().getSerializable("POSITION");
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            int requestChangePosition = extras.getInt("REQUEST_CHANGE_POSITION", 0);
                            boolean newPosition = extras.getBoolean("NEW_POSITION");
                            afterPositionChangeOk(position, requestChangePosition);
                        }

                    } else if (resultCode == Activity.RESULT_CANCELED && intent.getExtras() != null) {
                        try {
                            Position position = (Position) intent.getExtras().getSerializable("POSITION");
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                boolean newPosition = extras.getBoolean("NEW_POSITION");
                                afterPositionChangeCanceled(position, newPosition);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    if (catalogMode && isDocumentChangesAllowed()) {
                        selectProduct();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.ORDER_FINAL_EDIT) {
                try {
                    if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                        head = (Head) intent.getExtras().getSerializable("HEAD"); // posodobi head
                        if (positionList == null || positionList.size() == 0) {
                            positionList = db.getOrder().getOrderDocPositions(docInfo, head);
                        }
                        refillProductList(positionList);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_CATEGORIES) // 26 -> category selected for filtering
            {
                try {
                    if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                        categoryFilter = intent.getExtras().getParcelable("CATEGORY_FILTER");
                        refreshPositionListView();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Reloads the list after a save and marks the position to scroll to. When the details
         * screen asked for the next (1) or previous (-1) position, the filter is run again and its
         * listener opens that neighbour. With visible positions 4, 7 and 9 and position 7 saved, 1
         * opens 9 and -1 opens 4; position 9 with 1 opens nothing.
         */
        private void afterPositionChangeOk(Position position, int requestChangePosition) {
            if (position != null) {
                changedPosition = position.get_position();
                refreshPositionListView();
            }
            if (requestChangePosition != 0 && listAdapter != null) {
                // Copied into a final local because filtering is asynchronous, and the sort in its
                // results calls scrollToPosition, which resets changedPosition to -1 before the
                // listener runs.
                final int tempChangedPosition = changedPosition;
                final Filter.FilterListener filterListener = new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        Position nextPosition = null;
                        int index = ((DocPositionArrayAdapter) listAdapter).getPositionIndex(tempChangedPosition);
                        List<Position> visiblePositions = ((DocPositionArrayAdapter) listAdapter).filteredList;
                        if (index != -1) {
                            if (requestChangePosition == 1) {
                                if (visiblePositions.size() > index + 1) {
                                    nextPosition = visiblePositions.get(index + 1);
                                }
                            } else if (requestChangePosition == -1) {
                                if (index - 1 >= 0) {
                                    nextPosition = visiblePositions.get(index - 1);
                                }
                            }
                        }
                        if (nextPosition != null) {
                            callPositionDetailsFragment(getActivity(), IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, nextPosition, fragment.head, fragment.docInfo, false, requestChangePosition, false);
                        }
                    }
                };
                // Filters with the trimmed text, the same as refreshFilter, so the neighbour is
                // chosen from what the user sees.
                listAdapter.getFilter().filter(etOdplCode.getText() != null ? etOdplCode.getText().toString().trim() : "", filterListener);
            }
        }

        /**
         * Only a new position is deleted when its details are cancelled; an existing position is
         * left as it is.
         */
        private void afterPositionChangeCanceled(Position position, boolean isNewPosition) {
            if(isNewPosition && position != null){
                if (db.getOrder().deleteOrderPosition(position)) {
                    positionList.remove(position);
                    refreshPositionListView();
                }
            }
        }

        /**
         * Decides between editing a found position and adding another one. With
         * EACH_OBJECT_IS_SEPARATE_POSITION at 0 it always edits, asking which one when several
         * exist. Otherwise the stored choice decides: "1" adds, "0" edits, anything else,
         * including the default "-1", asks.
         */
        public void ifFoundCodeOnPositionList(List<Position> foundPositions, Product product, boolean actionViaScanner) {
            // if alert dialog for adding or editing position (existing position) is disabled, edit position
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EACH_OBJECT_IS_SEPARATE_POSITION, docInfo).getIValue() == 0) {
                if (foundPositions.size() > 1) {
                    alertDialogSelectPositionForEdit(foundPositions);
                } else {
                    // edit position
                    callPositionDetailsFragment(getActivity(), IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, foundPositions.get(0), head, docInfo, false, actionViaScanner);
                }
            } else {
                // if alert dialog for adding or editing exsting position is enabled, get preference value
                CommonFunctions commonFunctions = new CommonFunctions();
                // The string stored by the remember checkbox in alertDialogAddOrEditProduct.
                String selection = CommonFunctions.PreferencesGetString(getActivity(), "alert_box_remember_add_or_edit_position", "-1");
                switch (selection) {
                    case "1":
                        insertNewPosition(product, actionViaScanner);
                        break;
                    case "0":
                        if (foundPositions.size() > 1) {
                            alertDialogSelectPositionForEdit(foundPositions);
                        } else {
                            // edit position
                            callPositionDetailsFragment(getActivity(), IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, foundPositions.get(0), head, docInfo, false, actionViaScanner);
                        }
                        break;
                    default:
                        alertDialogAddOrEditProduct(foundPositions, product, actionViaScanner);
                        break;
                }
            }
        }

        /**
         * Asks whether to add a new position or edit an existing one. With the remember box
         * checked the choice is stored as "1" or "0", so later finds skip this dialog through
         * ifFoundCodeOnPositionList.
         */
        public void alertDialogAddOrEditProduct(final List<Position> foundPositions, final Product product, final boolean actionViaScanner) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View dialoglayout = inflater.inflate(R.layout.alert_box_remember_selection, (ViewGroup) getActivity().findViewById(R.id.alert_box_remember_selection_layout_root));
            if (dialoglayout != null) {
                final CheckBox cbRememberSelection = (CheckBox) dialoglayout.findViewById(R.id.alert_box_remember_selection_cb);
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.order_doc_position_list_ad_product_found_on_position_list_title))
                        .setMessage(MessageFormat.format(getString(R.string.order_doc_position_list_ad_product_found_on_position_list_message), getString(R.string.edit), getString(R.string.add)))
                        .setView(dialoglayout);
                builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (cbRememberSelection.isChecked()) {
                            CommonFunctions.PreferencesPutString(getActivity(), "alert_box_remember_add_or_edit_position", "1");
                        }
                        insertNewPosition(product, actionViaScanner);
                    }
                });
                builder.setNeutralButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (cbRememberSelection.isChecked()) {
                            CommonFunctions.PreferencesPutString(getActivity(), "alert_box_remember_add_or_edit_position", "0");
                        }
                        if (foundPositions.size() > 1) {
                            alertDialogSelectPositionForEdit(foundPositions);
                        } else {
                            // edit position
                            callPositionDetailsFragment(getActivity(), IFC.ACTIVITY_RESULT.POSITION_ADD_INFO, foundPositions.get(0), head, docInfo, false, actionViaScanner);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                });
                builder.show();
            }
        }

        /**
         * Lists several positions of one product; tapping a row closes this dialog through
         * alertDialog and opens that position's details.
         */
        public void alertDialogSelectPositionForEdit(List<Position> foundPositions) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialoglayout = inflater.inflate(R.layout.alert_box_select_position_for_edit, (ViewGroup) getActivity().findViewById(R.id.alert_box_select_position_for_edit_layout_root));
            if (dialoglayout != null) {
                ListView lvFoundRows = (ListView) dialoglayout.findViewById(R.id.alert_box_select_position_for_edit_lv_found_rows);
                ArrayAdapter<Position> positionArrayAdapter = new SimplePositionArrayAdapter(getActivity(), foundPositions, fragment);
                lvFoundRows.setAdapter(positionArrayAdapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.alert_box_select_position_for_edit_title)).setView(dialoglayout);

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }

        /**
         * Collects the document info lines and appends the categories of the first automatic fill,
         * joined by commas; a set of "A" and "B" gives "A,B" in the set's order. The database
         * object is created here if onCreateView has not run yet.
         */
        public void ShowDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if(db == null) {
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            if(firstFilledCategories!=null) {
                String ffCateg = "";
                for(String tempCateg : firstFilledCategories) {
                    ffCateg = ffCateg.concat(tempCateg + ",");
                }
                if(ffCateg.endsWith(",")) {
                    ffCateg = ffCateg.substring(0, ffCateg.length() - 1);
                }
                infoData.add(String.format("%s %s", getString(R.string.show_doc_info_first_filled_categories), ffCateg));
            }
            intent.putStringArrayListExtra("DETAILS", infoData);

            startActivity(intent);
        }

        /**
         * Opens the stock view; no branch of this fragment's onActivityResult matches its request
         * code, so its result is not used here.
         */
        public void openViewStock() {
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        /**
         * Re-runs the filter with the trimmed field text and, half a second later, puts focus back
         * on the code field so the next scan or Enter lands there.
         */
        private void refreshFilter() {
            if(listAdapter!=null && etOdplCode.getText() != null) {
                listAdapter.getFilter().filter(etOdplCode.getText().toString().trim());
            }
            lvOdplPositionList.postDelayed(() -> etOdplCode.requestFocus(), 500);
        }

        /**
         * Scrolls to changedPosition by its index among visible positions. The selection is posted
         * so it applies after the grid has taken the new data, and changedPosition is reset
         * whether or not the position was found.
         */
        private void scrollToPosition() {
            if(lvOdplPositionList!=null && listAdapter!=null && changedPosition != -1) {
                int index = ((DocPositionArrayAdapter) listAdapter).getPositionIndex(changedPosition);
                if (index != -1) {
                    // to nastavi fokus na index v lvOdplPositionList
                    if(index < lvOdplPositionList.getCount() && lvOdplPositionList.getCount() >= index) {
                        lvOdplPositionList.clearFocus();
                        lvOdplPositionList.post(() -> lvOdplPositionList.setSelection(index));
                    }
                }
            }
            changedPosition = -1;
        }

        /**
         * Compares by the column and direction selected at compare time. For Position DESC,
         * comparing 3 with 5 returns 1, so 5 comes first. Null amounts, names or codes, and any
         * key without a case, fall through to 0.
         */
        private Comparator<? super Position> getOrderByComparator() {
            return new Comparator<Position>() {
                public int compare(Position lhs, Position rhs) {
                    switch (((KeyValuePair) spnOrderColumn.getSelectedItem()).get_key()) {
                        case "Position.Position":
                            if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                if (lhs.get_position() < rhs.get_position()) {
                                    return -1;
                                } else {
                                    return (lhs.get_position() == rhs.get_position()) ? 0 : 1;
                                }
                            } else {
                                if (rhs.get_position() < lhs.get_position()) {
                                    return -1;
                                } else {
                                    return (rhs.get_position() == lhs.get_position()) ? 0 : 1;
                                }
                            }
                        case "Amount1":
                            if (lhs.get_amount1() != null && rhs.get_amount1() != null) {
                                if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                    return lhs.get_amount1().compareTo(rhs.get_amount1());
                                } else {
                                    return rhs.get_amount1().compareTo(lhs.get_amount1());
                                }
                            }
                            break;
                        case "Products.Name_full":
                            if (lhs.get_product() != null && rhs.get_product() != null) {
                                if (lhs.get_product().get_name_full() != null && rhs.get_product().get_name_full() != null) {
                                    if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                        return lhs.get_product().get_name_full().compareToIgnoreCase(rhs.get_product().get_name_full());
                                    } else {
                                        return rhs.get_product().get_name_full().compareToIgnoreCase(lhs.get_product().get_name_full());
                                    }
                                }
                            }
                            break;
                        case "Products.Code":
                            if (lhs.get_product() != null && rhs.get_product() != null) {
                                if (lhs.get_product().get_code() != null && rhs.get_product().get_code() != null) {
                                    if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                        return lhs.get_product().get_code().compareToIgnoreCase(rhs.get_product().get_code());
                                    } else {
                                        return rhs.get_product().get_code().compareToIgnoreCase(lhs.get_product().get_code());
                                    }
                                }
                            }
                            break;
                        // Null presence values sort first ascending and last descending.
                        case "Amount1_disp":
                            if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                if (lhs.get_amount1_disp() == null) {
                                    return -1;
                                } else if (rhs.get_amount1_disp() == null) {
                                    return 1;
                                } else {
                                    return lhs.get_amount1_disp().compareToIgnoreCase(rhs.get_amount1_disp());
                                }
                            } else {
                                if (rhs.get_amount1_disp() == null) {
                                    return -1;
                                } else if (lhs.get_amount1_disp() == null) {
                                    return 1;
                                } else {
                                    return rhs.get_amount1_disp().compareToIgnoreCase(lhs.get_amount1_disp());
                                }
                            }
                        // Positions on the mandatory assortment come first ascending and last
                        // descending; all others compare equal.
                        case "Object_Interconnections.Code":
                            if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                if (lhs.is_onMandatoryAssortment() && !rhs.is_onMandatoryAssortment()) {
                                    return -1;
                                } else if (!lhs.is_onMandatoryAssortment() && rhs.is_onMandatoryAssortment()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else {
                                if (rhs.is_onMandatoryAssortment() && !lhs.is_onMandatoryAssortment()) {
                                    return -1;
                                } else if (!rhs.is_onMandatoryAssortment() && lhs.is_onMandatoryAssortment()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        // Null change dates sort first ascending and last descending.
                        case "DTLastChange":
                            if (((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC")) {
                                if (lhs.get_dTLastChange() == null) {
                                    return -1;
                                } else if (rhs.get_dTLastChange() == null) {
                                    return 1;
                                } else {
                                    return lhs.get_dTLastChange().compareTo(rhs.get_dTLastChange());
                                }
                            } else {
                                if (rhs.get_dTLastChange() == null) {
                                    return -1;
                                } else if (lhs.get_dTLastChange() == null) {
                                    return 1;
                                } else {
                                    return rhs.get_dTLastChange().compareTo(lhs.get_dTLastChange());
                                }
                            }
                    }
                    return 0;
                }
            };
        }

        /**
         * When retail prices are shown or price calculations are enabled, PriceCalculation fills
         * price values on the given positions and the head's sums, using the ERP id of the
         * document's firm; the sum under the grid shows the head's tax base sum.
         */
        private void refreshPriceValues(List<Position> tempList) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_PRICE_CALCULATIONS, docInfo).getIValue() == 1) {
                PriceCalculation priceCalculation = new PriceCalculation();
                priceCalculation.getPositionPrices(tempList, head, db.getERPId(docInfo.get_firm()), getActivity());
                tvPositionSumPrice.setText(String.valueOf(head.getPriceSumValues().get_sumTaxBase()));
            }
        }

        /**
         * Writes one discount value to every position of the document in the database, then
         * rebuilds the grid from a fresh load.
         */
        private void updateAllPositionsDiscount(Head head, BigDecimal documentDiscount) {
            db.updateDiscountOnDocumentPositions(head, documentDiscount);
            forceListRefresh(db.getOrder().getOrderDocPositions(docInfo, head));
        }

        /**
         * Same as updateAllPositionsDiscount, for the second discount.
         */
        private void updateAllPositionsDiscount2(Head head, BigDecimal documentDiscount) {
            db.updateDiscount2OnDocumentPositions(head, documentDiscount);
            forceListRefresh(db.getOrder().getOrderDocPositions(docInfo, head));
        }

        /**
         * Restock is allowed only when ALLOW_STOCK_RESUPPLY is 1; then unsent issue documents are
         * checked first, otherwise a warning explains that restock is disabled.
         */
        public void automaticRestockClicked() {
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_STOCK_RESUPPLY, docInfo).getIValue() == 1) {
                checkDocumentsStatus();
            } else {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.automatic_restock_disabled_warning_message))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {

                        });
                alertDialog.show();
            }
        }

        /**
         * Sends all unsent issue documents of four types for this terminal and user. If any of
         * them is still active, with status below 2, their head numbers are listed and nothing is
         * sent; otherwise after confirmation MultipleDocumentSender sends them and onComplete
         * reloads the list when the sent broadcast arrives.
         */
        private void sendDocuments() {
            try {
                List<Integer> issueDocuments = new ArrayList<>();
                issueDocuments.add(IFC.TYPES.DOC_TYPES.IZDAJA);
                issueDocuments.add(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE);
                issueDocuments.add(IFC.TYPES.DOC_TYPES.MEDSKLAD);
                issueDocuments.add(IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD);
                LinkedList<Document> documents = fragment.db.getAllUnsentDocuments(issueDocuments, this.docInfo.get_terminalIdx(), this.docInfo.get_userIdx());
                if (documents != null) {
                    if (documents.size() > 0) {
                        String stillActiveDocuments = "";
                        for (Document tempDoc : documents) {
                            if (tempDoc.get_head().get_status() < 2) {
                                // Example: active heads "A1" and "B2" become "A1,B2" after the
                                // trailing comma is cut off below.
                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                            }
                        }
                        if (stillActiveDocuments.endsWith(",")) {
                            stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                        }
                        if (stillActiveDocuments.isEmpty()) {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(getContext());
                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                            alertAdd.setPositiveButton(getString(R.string.action_send_all), (dialogInterface, i) -> {
                                getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                new MultipleDocumentSender(getActivity()).execute(documents);
                            });
                            alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                            });
                            alertAdd.show();
                        } else {
                            // The duration 1 equals Toast.LENGTH_LONG.
                            Toast.makeText(getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), 1).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                CommonFunctions.ShowAlertDialogErrorSendingDocuments(getActivity(), exNapaka);
            }
        }

        /**
         * Asks for the warehouse and time span of an automatic restock, then requests restock data
         * from the server. Start defaults to today at 00:00:00 and stop to now. On a document that
         * already has positions every field is disabled and the OK button hidden, so the dialog
         * only shows the values.
         */
        private void InitiateRestockProcedure() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View dialoglayout = inflater.inflate(R.layout.alert_box_automatic_restock,
                    (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_rl_automatic_restock));

            CustomItemSpinnerView spStockIssueCode = dialoglayout.findViewById(R.id.alert_box_automatic_restock_sp_stock_issue_code);
            CustomItemInfoView iiUser = dialoglayout.findViewById(R.id.alert_box_automatic_restock_ii_user);
            CustomItemInfoView iiStartDate = dialoglayout.findViewById(R.id.alert_box_automatic_restock_ii_start_date);
            CustomItemInfoView iiStopDate = dialoglayout.findViewById(R.id.alert_box_automatic_restock_ii_stop_date);

            List<Warehouse> warehouseListDestination;
            // Without default destination warehouses, and only when the head has a source
            // warehouse code, a warehouse built from the head's destination code, type and name
            // becomes the only choice.
            warehouseListDestination = db.getDefaultWarehouses(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, docInfo, null);
            if (warehouseListDestination.size() == 0) {
                if (head.get_sourceWarehouseCode() != null) {
                    Warehouse documentSourceWarehouse = new Warehouse();
                    if (head.get_destinationWarehouseCode() != null) {
                        documentSourceWarehouse.set_code(head.get_destinationWarehouseCode());
                    }
                    documentSourceWarehouse.set_firm(head.get_firm());
                    if (head.get_destinationWarehouseType() != null) {
                        documentSourceWarehouse.set_type(head.get_destinationWarehouseType());
                    }
                    if (head.get_destinationWarehouseName() != null) {
                        documentSourceWarehouse.set_nameFull(head.get_destinationWarehouseName());
                    }
                    warehouseListDestination.add(documentSourceWarehouse);
                }
            }
            ArrayAdapter<Object> sourceWarehouseAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_spinner_dropdown_item, warehouseListDestination.toArray());
            spStockIssueCode.setItems(sourceWarehouseAdapter);

            // Preselects the warehouse whose code equals the head's destination code; without a
            // match the spinner keeps its default selection.
            int i=0;
            for(Warehouse warehouse : warehouseListDestination) {
                if(warehouse.get_code() != null && warehouse.get_code().equals(head.get_destinationWarehouseCode())) {
                    spStockIssueCode.setSelection(i);
                    break;
                }
                i++;
            }

            iiUser.setText(docInfo.get_userName() + " (" + docInfo.get_userIdx() + ")");
            Calendar mcurrentTime = Calendar.getInstance();
            int year = mcurrentTime.get(Calendar.YEAR);
            int month = mcurrentTime.get(Calendar.MONTH);
            int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            int second = mcurrentTime.get(Calendar.SECOND);
            // The start date is the current day at midnight; the stop date below restores the
            // saved hour, minute and second to give the current time.
            mcurrentTime.set(Calendar.HOUR_OF_DAY, 0);
            mcurrentTime.set(Calendar.MINUTE, 0);
            mcurrentTime.set(Calendar.SECOND, 0);
            iiStartDate.setText(IFC.DATE_TIME_MASK_UI.format(mcurrentTime.getTime()));
            iiStartDate.setTag(mcurrentTime.getTime());
            mcurrentTime.set(Calendar.HOUR_OF_DAY, hour);
            mcurrentTime.set(Calendar.MINUTE, minute);
            mcurrentTime.set(Calendar.SECOND, second);
            iiStopDate.setText(IFC.DATE_TIME_MASK_UI.format(mcurrentTime.getTime()));
            iiStopDate.setTag(mcurrentTime.getTime());

            // Whether the document is empty decides both the disabled fields and, in the show
            // listener, whether OK is hidden.
            boolean isDocumentEmpty = fragment.db.isDocumentEmpty(fragment.head, getActivity());
            if (!isDocumentEmpty) {

                spStockIssueCode.setEnabled(false);
                iiUser.setEnabled(false);
                iiStartDate.setEnabled(false);
                iiStopDate.setEnabled(false);
            }
            // Tapping a date opens a date picker and then a time picker. Both the start and stop
            // pickers write into the same mcurrentTime calendar, so a date picked for one is still
            // set in it when the other is edited.
            iiStartDate.setOnClickListener(view -> {

                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                    mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                    mcurrentTime.set(Calendar.SECOND, 0);
                    iiStartDate.setText(IFC.DATE_TIME_MASK_UI.format(mcurrentTime.getTime()));
                    iiStartDate.setTag(mcurrentTime.getTime());
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");

                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), (datePicker, selectedYear, selectedMonthOfYear, selectedDayOfMonth) -> {
                    mcurrentTime.set(Calendar.YEAR, selectedYear);
                    mcurrentTime.set(Calendar.MONTH, selectedMonthOfYear);
                    mcurrentTime.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);
                    mTimePicker.show();
                }, year, month, day);
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            });

            iiStopDate.setOnClickListener(view -> {
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                    mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                    mcurrentTime.set(Calendar.SECOND, 0);
                    iiStopDate.setText(IFC.DATE_TIME_MASK_UI.format(mcurrentTime.getTime()));
                    iiStopDate.setTag(mcurrentTime.getTime());
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");

                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), (datePicker, selectedYear, selectedMonthOfYear, selectedDayOfMonth) -> {
                    mcurrentTime.set(Calendar.YEAR, selectedYear);
                    mcurrentTime.set(Calendar.MONTH, selectedMonthOfYear);
                    mcurrentTime.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);
                    mTimePicker.show();
                }, year, month, day);
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            });

            // The positive button's listener here is a placeholder; the real one is set in the
            // show listener so the date check can run before the dialog closes.
            AlertDialog builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.alert_box_input_automatic_restock_time_span))
                    .setView(dialoglayout)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .create();

            // The response is parsed as a JSON list of RestockData. A non-empty list is inserted
            // in the background, and the list refreshes on "si.GARLENO.RestockGenerated". An empty
            // list gives a warning naming the selected warehouse, or "N/A".
            AsyncGetAutomaticRestock.GetAutomaticRestockListener listener = response -> {
                // An error response shows its message in a dialog with an error sound; a
                // successful one is turned into RestockData objects from its JSON text.
                if (!response.is_error()) {
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<List<RestockData>>() {
                    }.getType();
                    List<RestockData> restockData = gson.fromJson(response.get_response_string(), collectionType);
                    if (restockData.size() > 0) {
                        // The restock helper inserts in the background and sends
                        // "si.GARLENO.RestockGenerated" on success, which onComplete, registered
                        // next, uses to reload the list.
                        FillAutomaticRestockPositionsAsyncHelper helper = new FillAutomaticRestockPositionsAsyncHelper(fragment.getView(), fragment.getActivity(), fragment, fragment.docInfo, fragment.head, restockData);
                        helper.execute();

                        fragment.getActivity().registerReceiver(fragment.onComplete, new IntentFilter("si.GARLENO.RestockGenerated"));
                    } else {
                        String sourceWarehouseName;
                        if (spStockIssueCode.getSelectedItemText() != null) {
                            sourceWarehouseName = (String) spStockIssueCode.getSelectedItemText();
                        } else {
                            sourceWarehouseName = "N/A";
                        }
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.warning)).setMessage(String.format(getString(R.string.restock_no_sale_warning), sourceWarehouseName))
                                .setNeutralButton(R.string.ok, null).setCancelable(false).show();
                    }
                } else {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.alert_box_automatic_restock_error_title))
                            .setMessage(String.format(getString(R.string.alert_box_automatic_restock_error_message), response.get_error_message()))
                            .setNeutralButton(R.string.ok, null).setCancelable(false).show();
                }
            };

            // On an empty document OK checks that start is before stop, for example today 00:00 to
            // 14:30, then closes the dialog and runs the request with the selected warehouse code,
            // or the head's source code when nothing is selected. Equal or reversed times show the
            // invalid-range dialog and keep this one open.
            builder.setOnShowListener(dialogInterface -> {
                Button button = builder.getButton(AlertDialog.BUTTON_POSITIVE);
                if (!isDocumentEmpty && button != null) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setOnClickListener(view -> {
                        if (iiStartDate.getTag() != null && iiStopDate.getTag() != null) {
                            if (((Date) iiStartDate.getTag()).compareTo((Date) iiStopDate.getTag()) < 0) {
                                dialogInterface.dismiss();
                                AsyncGetAutomaticRestock asyncGetAutomaticRestockDocument = new AsyncGetAutomaticRestock(getActivity(), listener,
                                        (Date) iiStartDate.getTag(), (Date) iiStopDate.getTag(),
                                        spStockIssueCode.getSelectedItem() != null ? ((Warehouse) spStockIssueCode.getSelectedItem()).get_code() : head.get_sourceWarehouseCode(),
                                        docInfo.get_terminalIdx(), docInfo.get_userIdx());
                                asyncGetAutomaticRestockDocument.execute();
                            } else {

                                CommonFunctions.ShowAlertDialogDateRangeNotValid(getContext());
                            }
                        }
                    });
                }
            });

            // The keyboard is forced visible while this dialog is shown.
            builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            builder.show();
        }

        /**
         * Restock starts only when no issue documents of the four types are unsent. With unsent
         * ones, the user can send them all, cancel, or ignore, which lists them with a "Refresh
         * anyway" button that starts restock regardless. A null list means the check failed, and
         * an error dialog is shown.
         */
        public void checkDocumentsStatus() {
            DbComm db = new DbComm(getContext());
            List<Integer> issueDocuments = new ArrayList<>();
            issueDocuments.add(IFC.TYPES.DOC_TYPES.IZDAJA);
            issueDocuments.add(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE);
            issueDocuments.add(IFC.TYPES.DOC_TYPES.MEDSKLAD);
            issueDocuments.add(IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD);
            List<String> allUnsent = db.getAllUnsentHeadsHumanReadable_v2(issueDocuments, fragment.getActivity(), null);
            if (allUnsent != null && allUnsent.size() == 0) {
                InitiateRestockProcedure();

            } else if (allUnsent != null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.attention))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNeutralButton("Send all", (dialogInterface1, i1) -> sendDocuments())
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("Ignore", (dialogInterface, i) -> {

                            if (getContext() != null) {
                                try {
                                    AlertDialog.Builder alertDocuments = new AlertDialog.Builder(getContext());
                                    alertDocuments.setTitle(getString(R.string.update_db_unsent_documents));
                                    alertDocuments.setNeutralButton("Refresh anyway", (dialogInterface1, i1) -> InitiateRestockProcedure());
                                    alertDocuments.setNegativeButton(R.string.cancel, null);
                                    ArrayAdapter<String> arrayUnsent =
                                            new ArrayAdapter<>(getContext(), R.layout.documents_list, allUnsent);
                                    alertDocuments.setAdapter(arrayUnsent, null);
                                    AlertDialog dialog2 = alertDocuments.create();
                                    dialog2.show();
                                } catch (Exception exNapaka) {
                                    Log.e(getString(R.string.error), exNapaka.getMessage());
                                }
                            }
                        })
                        .setMessage("Unsent documents exist.");
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.error))
                        .setNeutralButton(getString(R.string.ok), null)
                        .setMessage(getString(R.string.update_db_unable_to_check_unsent_documents));
                alertBuilder.show();
            }
        }

        /**
         * One receiver serves the assortment fill, restock and send broadcasts. It unregisters
         * itself from the activity first, so each registration handles one broadcast, then reloads
         * positions and categories from the database.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                getActivity().unregisterReceiver(onComplete);

                try {
                    refreshPositionListView();
                    selectedCategories = getDistinctCategories(head);
                } catch (Exception exc) {
                    Toast.makeText(getActivity(), exc.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Inserts a prepared list of positions in the background with a progress dialog that cannot be
     * cancelled. The dialog is shown from the constructor, so the helper has to be created on the
     * UI thread; the result is announced by broadcast or shown as an error dialog.
     */
    public static class FillAssortmentPositionsAsyncHelper extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        ProgressDialog pbUdbWorking = null;
        private String _err = "";
        DocInfo _docInfo;
        Head _head;
        List<Position> _positionList;

        private PlaceholderFragment fragment;

        public FillAssortmentPositionsAsyncHelper(View v, Activity act, PlaceholderFragment myFragment, DocInfo docInfo, Head head, List<Position> positionList, int headerTextStringId) {
            try {
                _docInfo = docInfo;
                _head = head;
                _positionList = positionList;
                // A missing view or context skips assigning the activity and fragment and the
                // progress dialog; the exception is only logged.
                if (v == null || v.getContext() == null)
                    throw new Exception("View in ServerFileDownloader is null");
                activity = act;
                fragment = myFragment;
                try {
                    pbUdbWorking = new ProgressDialog(v.getContext());
                    // 3 selects the assortment message and 2 the selected-groups message; any
                    // other id leaves the progress dialog without a message.
                    if (headerTextStringId == 3) {
                        pbUdbWorking.setMessage(v.getContext().getString(R.string.order_doc_position_list_fill_assortment_positions_async_header_text));
                    } else if (headerTextStringId == 2) {
                        pbUdbWorking.setMessage(v.getContext().getString(R.string.order_doc_position_list_fill_selected_groups_positions_async_header_text));
                    }
                    pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pbUdbWorking.setCancelable(false);
                    pbUdbWorking.setCanceledOnTouchOutside(false);
                    pbUdbWorking.show();
                } catch (Exception e) {
                    Log.e("progress error", e.getMessage());
                }
            } catch (Exception e) {
                Log.e("FillAssortmentPosAsync", e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress dialog is closed on the UI thread before the result is reported.
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }
            // Success is announced with the "si.GARLENO.PositionsGenerated" broadcast, which the
            // fragment's onComplete waits for. Failure shows the error and sets RESULT_CANCELED.
            if (aBoolean) {
                // An empty action-only intent, so any receiver registered for
                // "si.GARLENO.PositionsGenerated" in this app process context gets it.
                Intent intent = new Intent();
                intent.setAction("si.GARLENO.PositionsGenerated");
                activity.sendBroadcast(intent);
            } else {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
                AlertDialog.Builder alrt = new AlertDialog.Builder(activity);
                alrt.setTitle("ERROR");
                alrt.setMessage("Napaka pri kreiranju pozicij iz asortimana" + _err + ")");
                alrt.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alrt.setCancelable(true);
                alrt.create().show();
                // Sets RESULT_CANCELED on the activity, replacing the RESULT_OK that onBackPressed
                // would otherwise set only when it runs.
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return insertPositions(activity);
            } catch (Exception e) {
                Log.e("Async DB update error", e.getMessage());
            }
            return false;
        }

        /**
         * The database returns an error text; null or empty means every position was inserted, any
         * other text is kept in _err for the dialog.
         */
        private Boolean insertPositions(Activity context) {
            try {
                String response = fragment.db.insertNewOrderPositionAsync(_docInfo, _head, _positionList, context);
                if (response != null && !response.isEmpty()) {
                    _err = response;
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                _err = e.getMessage();
            }
            return false;
        }

    }

    /**
     * Same flow as FillAssortmentPositionsAsyncHelper, for restock data, announced with
     * "si.GARLENO.RestockGenerated".
     */
    public static class FillAutomaticRestockPositionsAsyncHelper extends AsyncTask<Void, Integer, Boolean> {

        /**
         * The restock rows, the document and the fragment whose database object performs the
         * insert; the progress dialog is shown from the constructor.
         */
        private Activity activity;
        ProgressDialog pbUdbWorking = null;
        private String _err = "";
        DocInfo _docInfo;
        Head _head;
        List<RestockData> _restockList;

        private PlaceholderFragment fragment;

        /**
         * Same guard as the assortment helper: without a view or context the fields used by the
         * insert and the dialog stay unset and the exception is only logged.
         */
        public FillAutomaticRestockPositionsAsyncHelper(View v, Activity act, PlaceholderFragment myFragment, DocInfo docInfo, Head head, List<RestockData> restockList) {
            try {
                _docInfo = docInfo;
                _head = head;
                _restockList = restockList;
                if (v == null || v.getContext() == null)
                    throw new Exception("View in ServerFileDownloader is null");
                activity = act;
                fragment = myFragment;
                try {
                    pbUdbWorking = new ProgressDialog(v.getContext());
                    pbUdbWorking.setMessage(v.getContext().getString(R.string.order_doc_position_list_fill_restock_positions_async_header_text));
                    pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pbUdbWorking.setCancelable(false);
                    pbUdbWorking.setCanceledOnTouchOutside(false);
                    pbUdbWorking.show();
                } catch (Exception e) {
                    Log.e("progress error", e.getMessage());
                }
            } catch (Exception e) {
                Log.e("FillRestockPosAsync", e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }
            if (aBoolean) {
                Intent intent = new Intent();
                intent.setAction("si.GARLENO.RestockGenerated");
                activity.sendBroadcast(intent);
            } else {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
                AlertDialog.Builder alrt = new AlertDialog.Builder(activity);
                alrt.setTitle("ERROR");
                alrt.setMessage(String.format( activity.getString(R.string.restock_order_failure_message), _err));
                alrt.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alrt.setCancelable(true);
                alrt.create().show();
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return insertPositions(activity);
            } catch (Exception e) {
                Log.e("Async DB update error", e.getMessage());
            }
            return false;
        }

        /**
         * An empty or null response from insertRestockOrderPositionAsync means success; otherwise
         * the text becomes _err.
         */
        private Boolean insertPositions(Activity context) {
            try {
                String response = fragment.db.insertRestockOrderPositionAsync(_docInfo, _head, _restockList, context);
                if (response != null && !response.isEmpty()) {
                    _err = response;
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                _err = e.getMessage();
            }
            return false;
        }
    }

    /**
     * Holds the views of one row, found once at inflation, plus the screen size at that time;
     * DocPositionArrayAdapter compares the stored width with the current one to decide whether a
     * recycled row can be reused.
     */
    private static class DocPositionViewHolder {
        private int screenWidth;
        private int screenHeight;
        private TextView tvOdplPosition;
        private TextView tvOdplCode;
        private TextView tvOdplBarcode;
        private EditText etOdplAmount1;
        private TextView tvOdplNameFull;
        private TextView tvOdplStockWarehouseLookup;
        private TextView tvOdplStockIssueWarehouse;
        private TextView tvOdplStockReceiveWarehouse;
        private CheckBox cbOdplPrisotnost;
        private ImageButton ibOdplAddInfo;
        private ConstraintLayout clOdplRowContainer;
        private ImageButton ibAddAmount;
        private ImageButton ibRemoveAmount;
        private TextView tvPrice;
        private TextView tvDiscount;
        private TextView tvDiscount2;
        private TextView tvDiscount3;
        private TextView tvDiscount4;
        private TextView tvDiscount5;
        private CheckBox cbDeleteItem;

        public DocPositionViewHolder() {
        }

        public TextView getTvOdplPosition() {
            return tvOdplPosition;
        }

        public void setTvOdplPosition(TextView tvOdplPosition) {
            this.tvOdplPosition = tvOdplPosition;
        }

        public TextView getTvOdplCode() {
            return tvOdplCode;
        }

        public void setTvOdplCode(TextView tvOdplCode) {
            this.tvOdplCode = tvOdplCode;
        }

        public TextView getTvOdplBarcode() {
            return tvOdplBarcode;
        }

        public void setTvOdplBarcode(TextView tvOdplBarcode) {
            this.tvOdplBarcode = tvOdplBarcode;
        }

        /**
         * Writes the given amount into the field before returning it, so getting the field also
         * resets its text on a reused row.
         */
        public EditText getEtOdplAmount1(String amount) {
            etOdplAmount1.setText(String.valueOf(amount));
            return etOdplAmount1;
        }

        public void setEtOdplAmount1(EditText etOdplAmount1) {
            this.etOdplAmount1 = etOdplAmount1;
        }

        public TextView getTvOdplNameFull() {
            return tvOdplNameFull;
        }

        public void setTvOdplNameFull(TextView tvOdplNameFull) {
            this.tvOdplNameFull = tvOdplNameFull;
        }

        public TextView getTvOdplStockWarehouseLookup() {
            return tvOdplStockWarehouseLookup;
        }

        public void setTvOdplStockWarehouseLookup(TextView tvOdplStockWarehouseLookup) {
            this.tvOdplStockWarehouseLookup = tvOdplStockWarehouseLookup;
        }

        public TextView getTvOdplStockIssueWarehouse() {
            return tvOdplStockIssueWarehouse;
        }

        public void setTvOdplStockIssueWarehouse(TextView tvOdplStockIssueWarehouse) {
            this.tvOdplStockIssueWarehouse = tvOdplStockIssueWarehouse;
        }

        public TextView getTvOdplStockReceiveWarehouse() {
            return tvOdplStockReceiveWarehouse;
        }

        public void setTvOdplStockReceiveWarehouse(TextView tvOdplStockReceiveWarehouse) {
            this.tvOdplStockReceiveWarehouse = tvOdplStockReceiveWarehouse;
        }


        public CheckBox getCbOdplPrisotnost() {
            return cbOdplPrisotnost;
        }

        public void setCbOdplPrisotnost(CheckBox cbOdplPrisotnost) {
            this.cbOdplPrisotnost = cbOdplPrisotnost;
        }

        public ImageButton getIbOdplAddInfo() {
            return ibOdplAddInfo;
        }

        public void setIbOdplAddInfo(ImageButton ibOdplAddInfo) {
            this.ibOdplAddInfo = ibOdplAddInfo;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public void setTvPrice(TextView tvPrice) {
            this.tvPrice = tvPrice;
        }

        public TextView getTvDiscount() {
            return tvDiscount;
        }

        public void setTvDiscount(TextView tvDiscount) {
            this.tvDiscount = tvDiscount;
        }

        public TextView getTvDiscount2() {
            return tvDiscount2;
        }

        public void setTvDiscount2(TextView tvDiscount2) {
            this.tvDiscount2 = tvDiscount2;
        }

        public TextView getTvDiscount3() {
            return tvDiscount3;
        }

        public void setTvDiscount3(TextView tvDiscount3) {
            this.tvDiscount3 = tvDiscount3;
        }

        public TextView getTvDiscount4() {
            return tvDiscount4;
        }

        public void setTvDiscount4(TextView tvDiscount4) {
            this.tvDiscount4 = tvDiscount4;
        }

        public TextView getTvDiscount5() {
            return tvDiscount5;
        }

        public void setTvDiscount5(TextView tvDiscount5) {
            this.tvDiscount5 = tvDiscount5;
        }

        public ConstraintLayout getClOdplRowContainer() {
            return clOdplRowContainer;
        }

        public void setClOdplRowContainer(ConstraintLayout clOdplRowContainer) {
            this.clOdplRowContainer = clOdplRowContainer;
        }

        /**
         * Width of the display when the row was inflated, compared in getView to detect
         * orientation or size changes.
         */
        public int getScreenWidth() {
            return screenWidth;
        }

        public void setScreenWidth(int width) {
            this.screenWidth = width;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public void setScreenHeight(int height) {
            this.screenHeight = height;
        }


        public ImageButton getIbAddAmount() {
            return ibAddAmount;
        }

        public void setIbAddAmount(ImageButton ibAddAmount) {
            this.ibAddAmount = ibAddAmount;
        }

        public ImageButton getIbRemoveAmount() {
            return ibRemoveAmount;
        }

        public void setIbRemoveAmount(ImageButton ibRemoveAmount) {
            this.ibRemoveAmount = ibRemoveAmount;
        }

        public CheckBox getCbDeleteItem() {
            return cbDeleteItem;
        }

        public void setCbDeleteItem(CheckBox cbDeleteItem) {
            this.cbDeleteItem = cbDeleteItem;
        }
    }
}
