/*
 * Shows one product from a sale document and sends a label print request for it. A Head and a
 * Product arrive as serializable intent extras, and the screen shows the product code, name and a
 * prefilled barcode. The list holds the document positions that match the product, or one
 * placeholder row, and is filled with labels already stored that are fetched through
 * AsyncGetExistingPrintLabels. Tapping the floating button gathers the barcode, document and
 * product fields and the checked adapter rows into a PrintLabel and sends it through
 * AsyncMergePrintLabel. After a success reply the rows are unchecked and, once the dialog is
 * confirmed, the screen closes.
 */
package si.garleno;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.adapter.PrintLabelDetailRecyclerAdapter;
import si.garleno.asynctask.AsyncGetExistingPrintLabels;
import si.garleno.asynctask.AsyncMergePrintLabel;
import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintLabel;
import si.garleno.domain.Product;
import si.garleno.domain.ResponsePrintLabel;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.CustomKeyboard;
import si.garleno.supportclasses.GarlenoToolbar;

public class PrintLabelActivity extends AppCompatActivity {
    Activity mActivity;
    FloatingActionButton fab;

    Head mHead;
    Product mProduct;

    TextView tvProductCode;
    TextView tvProductName;
    EditText etBarcode;

    RecyclerView rvSerialList;
    PrintLabelDetailRecyclerAdapter mAdapter;

    /**
     * Positions of mHead whose product code matches mProduct, or a single placeholder when none
     * match and a product is present.
     */
    List<Position> mDetailList;
    /**
     * Parsed from the JSON of the existing-labels response; it stays null until a response is
     * handled.
     */
    List<ResponsePrintLabel> mExistingLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_label);
        mActivity = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHead = (Head) extras.getSerializable("HEAD");
            mProduct = (Product) extras.getSerializable("PRODUCT");
        }

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Order matters: createEvents binds the views that fillViewData and fillSerialList use,
        // and fillSerialList creates mAdapter, which both branches below rely on.
        createEvents();
        fillViewData();
        fillSerialList();
        if (mHead != null && mProduct != null)
            requestGetExistingPrintLabels();
        else if (mAdapter != null) {
            mAdapter.fillOriginalList(mExistingLabels);
        }
        // Keeps the soft keyboard closed on entry even though the barcode field is editable and
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void createEvents(){
        fab = (FloatingActionButton) findViewById(R.id.activity_print_label_fab);
        tvProductCode = (TextView) findViewById(R.id.content_print_label_tv_product_code);
        tvProductName = (TextView) findViewById(R.id.content_print_label_tv_product_name);
        etBarcode = (EditText) findViewById(R.id.content_print_label_et_product_barcode);
        rvSerialList = (RecyclerView) findViewById(R.id.content_print_label_rv_serial_list);
        rvSerialList.setLayoutManager(new LinearLayoutManager(this));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClicked();
            }
        });
    }

    private void fillViewData() {
        if (mProduct != null) {
            tvProductCode.setText(mProduct.get_code());
            tvProductName.setText(mProduct.get_name_full());
            // A null or empty default barcode falls back to the product code, so a product with
            // default barcode "" and code "A1" shows "A1".
            if (mProduct.get_defaultBarcode() != null && !mProduct.get_defaultBarcode().isEmpty())
                etBarcode.setText(mProduct.get_defaultBarcode());
            else
                etBarcode.setText(mProduct.get_code());
        }
    }

    private void onFabClicked(){
        if (etBarcode != null) {
            // Empty text sends nothing and marks the field with the mandatory-barcode error
            // instead.
            if (etBarcode.getText() != null && !etBarcode.getText().toString().isEmpty())
                sendToPrint(etBarcode.getText().toString());
            else
                etBarcode.setError(getString(R.string.print_label_barcode_mandatory_message));
        }
    }

    private void fillSerialList() {
        DbComm db = new DbComm(this);
        if (mDetailList == null)
            mDetailList = new ArrayList<>();
        if (mProduct != null) {
            List<Position> tempList = db.getSale().getSaleDocPositions(mHead);
            if (tempList != null) {
                for (Position temp : tempList) {
                    // Codes match ignoring case, so "ab1" and "AB1" count as the same product;
                    // mProduct's code is dereferenced here.
                    if (mProduct.get_code().equalsIgnoreCase(temp.get_product().get_code()))
                        mDetailList.add(temp);
                }
            }
        }
        // The placeholder carries only the product, which gives the adapter a row to set a label
        // amount on when the document holds no matching position.
        if (mDetailList.size() == 0 && mProduct != null) {
            Position mockup = new Position();
            mockup.set_product(mProduct);
            mDetailList.add(mockup);
        }

        mAdapter = new PrintLabelDetailRecyclerAdapter(mActivity, mProduct, mDetailList);
        // Tapping a row's amount opens CustomKeyboard preset to the row's current value;
        // confirming writes the new value back to that row by its adapter position.
        mAdapter.setListeners(new PrintLabelDetailRecyclerAdapter.OnAmountClickListener() {
            @Override
            public void onAmountClick(final int position, int oldValue) {
                CustomKeyboard.OnPositiveClickListener onPositiveClickListener = new CustomKeyboard.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListener(BigDecimal value) {
                        if (mAdapter != null) {
                            mAdapter.setLabelAmount(position, value);
                        }
                    }
                };

                CustomKeyboard keyboard = new CustomKeyboard(null, mActivity, true, onPositiveClickListener);
                keyboard.setStartAmount(new BigDecimal(oldValue));
                keyboard.setCancelable(true);
                keyboard.show();
            }
        });
        rvSerialList.setAdapter(mAdapter);
    }


    /**
     * Replaces a null list with an empty one before the adapter sees it, which covers both a fresh
     * screen and a failed parse.
     */
    private void refreshExistingLabels() {
        if (mExistingLabels == null)
            mExistingLabels = new ArrayList<>();

        if (mAdapter != null) {
            mAdapter.fillOriginalList(mExistingLabels);
        }
    }

    // Merge with server
    private void sendToPrint(String barcode) {
        if (mAdapter != null) {
            // Head fields are set only when mHead exists and product fields only when mProduct
            // exists; otherwise they keep the PrintLabel defaults.
            PrintLabel request = new PrintLabel();
            request.barcode = barcode;
            if (mHead != null) {
                request.head = mHead.get_head();
                request.firm = mHead.get_firm();
                request.docType = mHead.get_docType();
            }
            if (mProduct != null) {
                request.code = mProduct.get_code();
                request.type = mProduct.get_type();
                request.name = mProduct.get_name_full();
                request.amountInPack = mProduct.get_productPack();
            }
            // Only rows the user checked in the adapter are sent.
            request.labelList = mAdapter.getCheckedPrintLabels();
            requestMergePrintLabels(request);
        }
    }

    public void requestGetExistingPrintLabels() {
        AsyncGetExistingPrintLabels.ResponseListener listener = new AsyncGetExistingPrintLabels.ResponseListener() {
            @Override
            public void onExistingLabelsReceived(WebServiceResponse response) {
                try {
                    // An error response leaves mExistingLabels and the adapter untouched.
                    if (!response.is_error()) {
                        // Date fields in the reply are parsed as local date-times with no zone,
                        // such as "2020-01-31T14:05:00".
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds ResponsePrintLabel objects rather than generic maps.
                        Type collectionType = new TypeToken<List<ResponsePrintLabel>>() {
                        }.getType();

                        mExistingLabels = gson.fromJson(response.get_response_string(), collectionType);
                        refreshExistingLabels();
                    }
                }
                catch (Exception e){
                    // Any exception, malformed JSON included, is logged, and the list is reset so
                    // the adapter is refreshed with an empty list.
                    CommonFunctions.crashlyticsLog(e, "onExistingLabelsReceived");
                    mExistingLabels = null;
                    refreshExistingLabels();
                }
            }
        };

        AsyncGetExistingPrintLabels call = new AsyncGetExistingPrintLabels(this, mHead, listener);
        // The head is given through the constructor and the product as the execute argument.
        call.execute(mProduct);
    }

    public void requestMergePrintLabels(PrintLabel labels) {
        AsyncMergePrintLabel.ResponseListener listener = new AsyncMergePrintLabel.ResponseListener() {
            @Override
            public void onMergeFinished(WebServiceResponse response) {
                // With no adapter the response is ignored and no dialog appears.
                if (mAdapter != null) {
                    // The failure text is the base message for both failure paths; an error
                    // response adds the server's error message on a new line.
                    String message = getString(R.string.print_label_send_failed_message);
                    if (response.is_error()) {
                        message = message.concat("\n").concat(response.get_error_message());

                        new AlertDialog.Builder(mActivity)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                    else {
                        // Only a result of 1 counts as success; any other value, such as 0, shows
                        // the plain failure text without server detail.
                        if (response.get_response_int() == 1) {
                            // Rows are unchecked before the dialog shows, and the activity
                            // finishes only when its OK button is pressed.
                            mAdapter.uncheckAll();

                            new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.print_label_send_successful_message)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                        else {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }

                }
            }
        };

        // The request runs asynchronously, and its result returns through onMergeFinished above.
        AsyncMergePrintLabel call = new AsyncMergePrintLabel(this, listener);
        call.execute(labels);
    }
}
