/*
 * Shows what one scanned barcode contains, as a list of labelled rows. A scan arrives in one of
 * two ways. Keystrokes can be collected in dispatchKeyEvent until Enter is released, or
 * BarcodeScanService can deliver it through a callback that is registered in onResume and stopped
 * in onPause. Both paths move focus to tvAction and call barcodeScannerFired. That method tries a
 * weight/price/quantity EAN-13 parse, then PrealpiCustomParser, then the generic GS1 parse, and
 * otherwise treats the raw text as a GTIN. fillItemList turns the result into GS1 field rows plus
 * product code and name rows from the database, and gives the RecyclerView a new adapter for each
 * scan.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

import si.garleno.adapter.BarcodeScanOverviewAdapter;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.InfoElement;
import si.garleno.domain.Product;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class BarcodeScanOverviewActivity extends AppCompatActivity {

    /**
     * Holds the printable characters typed by a keyboard-style scanner between Enter presses; it
     * is shared across the separate key-down and key-up events and emptied after each fired scan.
     */
    public String scanBuffer = "";
    /**
     * Set to this in onCreate and used as the Context for the list's layout manager.
     */
    Activity mActivity;

    TextView tvAction, tvBarcodeTitle, tvScannedBarcode;
    RecyclerView rvItems;
    /**
     * Replaced with a new adapter on every scan, so the list always shows only the latest barcode.
     */
    BarcodeScanOverviewAdapter mAdapter;

    /**
     * Collects characters sent by a keyboard-style scanner and fires the scan on Enter.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // When the IFC flag is off, every key goes straight to the default handling and nothing is
        // buffered.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A non-Enter key-down appends its character. An Enter key-down with a non-empty
                // buffer is consumed so the default handling does not also act on it, and the scan
                // itself fires on the matching key-up. An Enter with an empty buffer falls through
                // to super, so an ordinary Enter still works.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys with no printable character, such as
                    // Shift, so those keys are skipped. Passing the meta state makes shifted keys
                    // yield their shifted character.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                } else if (!scanBuffer.isEmpty()) return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP)
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) if (!scanBuffer.isEmpty()) {
                    // tvAction is only assigned in createEvents, hence the null check; it is made
                    // focusable in touch mode so that requestFocus can take effect.
                    if (tvAction != null) {
                        tvAction.setFocusableInTouchMode(true);
                        tvAction.requestFocus();
                    }
                    barcodeScannerFired(scanBuffer);
                    // The buffer is reset after handling so the next scan starts from an empty
                    // string.
                    scanBuffer = "";
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is built before super.attachBaseContext so that the
        // activity's resources resolve through it, and MultiDex is installed on that same wrapped
        // context.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(newBase);
        super.attachBaseContext(newBase);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan_overview);

        mActivity = this;

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar's default title is copied into the custom toolbar TextView, and the
            // built-in title is then hidden on the next line so it is not shown twice.
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // Must run after setContentView, because it looks up views in that layout.
        createEvents();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is registered on each resume. It does the same focus move and
        // barcodeScannerFired call as the keyboard path, but the whole barcode arrives at once, so
        // no buffer is used.
        BarcodeScanService.start(this, new BarcodeScanService.BarcodeScanInterface() {
            @Override
            public void onBarcodeScanned(String barcode) {
                if (tvAction != null) {
                    tvAction.setFocusableInTouchMode(true);
                    tvAction.requestFocus();
                }
                barcodeScannerFired(barcode);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop() is called only while BarcodeScanService.counter() reports more than zero.
        if (BarcodeScanService.counter() > 0)
            BarcodeScanService.stop();
    }

    /**
     * Get reference to UI elements
     */
    private void createEvents() {
        // Only looks up the views and sets the list's layout manager; no listeners are attached
        // here.
        tvAction = (TextView) findViewById(R.id.content_barcode_scan_overview_tv_action);
        tvBarcodeTitle = (TextView) findViewById(R.id.content_barcode_scan_overview_tv_barcode_title);
        tvScannedBarcode = (TextView) findViewById(R.id.content_barcode_scan_overview_tv_scanned_barcode);
        rvItems = (RecyclerView) findViewById(R.id.content_barcode_scan_overview_rv_items);
        // The layout manager must be set before an adapter can lay out rows; LinearLayoutManager
        // gives a vertical list.
        rvItems.setLayoutManager(new LinearLayoutManager(mActivity));
    }


    /**
     * Handles a scanned barcode
     */
    public void barcodeScannerFired(String contents) {

        // The raw text is shown before parsing, so it stays visible even when no rows result.
        showScannedBarcode(contents);

        GS1Parser gs1Parser = new GS1Parser();
        // The first attempt is the EAN-13 weight/price/quantity format, which the parser checks
        // with the help of a database connection.
        GS1EAN13WeightPriceQuantity ean13WeightPriceQuantity = gs1Parser.parseGS1EAN13CodeWeightPriceQuantity(contents, new DbComm(getApplicationContext()));

        // On a match, code becomes the GTIN, weight goes to net weight (row 310), price to field
        // 91, and quantity to field 92. toPlainString writes the values without an exponent, for
        // example 1E+3 becomes "1000".
        if (ean13WeightPriceQuantity.isMatch()) {

            GS1 gs1Result = new GS1();
            gs1Result.setGtin(ean13WeightPriceQuantity.getCode());
            gs1Result.setNetWeight(ean13WeightPriceQuantity.getWeight().toPlainString());
            gs1Result.setInternalFirm91(ean13WeightPriceQuantity.getPrice().toPlainString());
            gs1Result.setInternalFirm92(ean13WeightPriceQuantity.getQuantity().toPlainString());
            // Marked as a match, or getInfoItems listed none of its rows.
            gs1Result.setGS1MatchResult(true);

            fillItemList(gs1Result);
        } else {

            // PrealpiCustomParser is tried next, with null as its third argument.
            GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, new DbComm(getApplicationContext()), null);

            // The generic GS1 parse runs only when the custom parser did not produce a GS1 result,
            // and its result replaces the custom one.
            if (!gs1Result.isGS1())
                // Normalna koda
                gs1Result = gs1Parser.parse(contents);

            // In both branches the list gets filled. For a non-GS1 code the whole raw string is
            // stored as the GTIN, so the product lookup still runs on it even though getInfoItems
            // adds no GS1 rows.
            if (gs1Result.isGS1())
                fillItemList(gs1Result);
            else {
                // Normalna, ne gs1 ima GTIN - domneva se, da je to GTIN
                gs1Result.setGtin(contents);
                fillItemList(gs1Result);
            }
        }
    }

    /**
     * Show scanned barcode
     *
     * @param content -> the barcode as string
     */
    private void showScannedBarcode(String content) {
        tvBarcodeTitle.setVisibility(View.VISIBLE);
        tvScannedBarcode.setVisibility(View.VISIBLE);
        // The label and value views are made visible on every scan, and the value is overwritten
        // with the latest barcode.
        tvScannedBarcode.setText(content);
    }

    /**
     * Fill the items list with data
     *
     * @param gs1 -> the parsed gs1 objects with data aquired from parsing the gs1 code
     */
    private void fillItemList(GS1 gs1) {

        // GS1 rows come first and the SQL rows are appended after them. A GS1 code with two
        // matching products therefore ends with Code, Name, Code, Name.
        LinkedList<InfoElement> infoElements = getInfoItems(gs1);
        infoElements.addAll(addSqlDataToInfoElements(gs1));

        // A new adapter replaces the previous one, so earlier scans are not kept.
        mAdapter = new BarcodeScanOverviewAdapter(infoElements);
        rvItems.setAdapter(mAdapter);
    }

    /**
     * Add corresponding sql data to the info elements
     * whitch are located in the sql database
     *
     * @param gs1 -> the parsed gs1 objects with data aquired from parsing the gs1 code
     * @return -> an InfoElement LinkedList with sql data (code, name ...) of product
     */
    private LinkedList<InfoElement> addSqlDataToInfoElements(GS1 gs1) {
        LinkedList<InfoElement> items = new LinkedList<>();

        DbComm dbComm = new DbComm(getApplicationContext());

        // The lookup is given a DocInfo whose firm is set to 0; no other field of it is set here.
        DocInfo parent = new DocInfo();
        parent.set_firm(0);

        // The lookup uses gs1.getGtin() as it is; a GS1 code without an AI 01 field can give null
        // here.
        List<Product> productList = dbComm.getProductFromBarcode(gs1.getGtin(), parent);

        // Each matching product adds two rows, Code and then Name. An empty list adds nothing, so
        // an unknown barcode shows only its GS1 rows or nothing at all.
        for (Product product : productList) {
            items.add(new InfoElement().setInfoTitle("SQL").setInfoNote("Code").setInfoValue(product.get_code()));
            items.add(new InfoElement().setInfoTitle("SQL").setInfoNote("Name").setInfoValue(product.get_name_full()));
        }

        return items;
    }

    /**
     * Transform a GS1 object to a list of InfoElements
     *
     * @param gs1 -> the parsed gs1 object with all the gs1 info
     * @return -> an LinkedList of info items used for further processing and adapter
     */
    private LinkedList<InfoElement> getInfoItems(GS1 gs1) {

        LinkedList<InfoElement> items = new LinkedList<>();
        // A non-GS1 result gives an empty list, so a plain barcode shows only the SQL rows.
        if (!gs1.isGS1()) return items;

        // A header row always comes first for a GS1 code, built from string resources, before any
        // field rows.
        items.add(new InfoElement().setInfoTitle("AI").setInfoNote(getString(R.string.content_barcode_scan_overview_gs1_short_title)).setInfoValue(getString(R.string.content_barcode_scan_overview_gs1_value)));

        // Each later row is added only when its field is non-null, in this fixed order. The title
        // is the AI number and the note is a short label.
        if (gs1.getSscc() != null)
            items.add(new InfoElement().setInfoTitle("00").setInfoNote("SSCC").setInfoValue(gs1.getSscc()));
        if (gs1.getGtin() != null)
            items.add(new InfoElement().setInfoTitle("01").setInfoNote("GTIN").setInfoValue(gs1.getGtin()));
        if (gs1.getContent() != null)
            items.add(new InfoElement().setInfoTitle("02").setInfoNote("CONTENT").setInfoValue(gs1.getContent()));
        if (gs1.getLot() != null)
            items.add(new InfoElement().setInfoTitle("10").setInfoNote("LOT").setInfoValue(gs1.getLot()));
        if (gs1.getProdDate() != null)
            items.add(new InfoElement().setInfoTitle("11").setInfoNote("PROD_DATE").setInfoValue(gs1.getProdDate()));
        if (gs1.getDueDate() != null)
            items.add(new InfoElement().setInfoTitle("12").setInfoNote("DUE_DATE").setInfoValue(gs1.getDueDate()));
        if (gs1.getPackDate() != null)
            items.add(new InfoElement().setInfoTitle("13").setInfoNote("PACK_DATE").setInfoValue(gs1.getPackDate()));
        if (gs1.getBestBeforeDate() != null)
            items.add(new InfoElement().setInfoTitle("15").setInfoNote("BEST BEFORE DATE").setInfoValue(gs1.getBestBeforeDate()));
        if (gs1.getExpirationDate() != null)
            items.add(new InfoElement().setInfoTitle("17").setInfoNote("EXPIRATION DATE").setInfoValue(gs1.getExpirationDate()));
        if (gs1.getVariant() != null)
            items.add(new InfoElement().setInfoTitle("20").setInfoNote("VARIANT").setInfoValue(gs1.getVariant()));
        if (gs1.getSerial() != null)
            items.add(new InfoElement().setInfoTitle("21").setInfoNote("SERIAL").setInfoValue(gs1.getSerial()));
        if (gs1.getAdditionalId() != null)
            items.add(new InfoElement().setInfoTitle("240").setInfoNote("ADDITIONAL ID").setInfoValue(gs1.getAdditionalId()));
        if (gs1.getCustomerPartNumber() != null)
            items.add(new InfoElement().setInfoTitle("241").setInfoNote("CUST. PART NO.").setInfoValue(gs1.getCustomerPartNumber()));
        if (gs1.getSecondarySerial() != null)
            items.add(new InfoElement().setInfoTitle("250").setInfoNote("SECONDARY SERIAL").setInfoValue(gs1.getSecondarySerial()));
        if (gs1.getCount() != null)
            items.add(new InfoElement().setInfoTitle("30").setInfoNote("VAR. COUNT").setInfoValue(gs1.getCount()));
        // In the EAN-13 weight/price/quantity branch, this row shows the parsed weight.
        if (gs1.getNetWeight() != null)
            items.add(new InfoElement().setInfoTitle("310").setInfoNote("NET WEIGHT").setInfoValue(gs1.getNetWeight()));
        if (gs1.gettLength() != null)
            items.add(new InfoElement().setInfoTitle("311").setInfoNote("LENGTH").setInfoValue(gs1.gettLength()));
        if (gs1.gettWidth() != null)
            items.add(new InfoElement().setInfoTitle("312").setInfoNote("WIDTH").setInfoValue(gs1.gettWidth()));
        if (gs1.gettHeight() != null)
            items.add(new InfoElement().setInfoTitle("313").setInfoNote("HEIGHT").setInfoValue(gs1.gettHeight()));
        if (gs1.gettArea() != null)
            items.add(new InfoElement().setInfoTitle("314").setInfoNote("AREA").setInfoValue(gs1.gettArea()));
        if (gs1.gettNetVolumeL() != null)
            items.add(new InfoElement().setInfoTitle("315").setInfoNote("NET VOLUME_L").setInfoValue(gs1.gettNetVolumeL()));
        if (gs1.gettNetVolumeM3() != null)
            items.add(new InfoElement().setInfoTitle("316").setInfoNote("NET VOLUME_M3").setInfoValue(gs1.gettNetVolumeM3()));
        if (gs1.getGrossWeight() != null)
            items.add(new InfoElement().setInfoTitle("330").setInfoNote("GROSS WEIGHT").setInfoValue(gs1.getGrossWeight()));
        if (gs1.getlLength() != null)
            items.add(new InfoElement().setInfoTitle("331").setInfoNote("LENGTH").setInfoValue(gs1.getlLength()));
        if (gs1.getlWidth() != null)
            items.add(new InfoElement().setInfoTitle("332").setInfoNote("WIDTH").setInfoValue(gs1.getlWidth()));
        if (gs1.getlHeight() != null)
            items.add(new InfoElement().setInfoTitle("333").setInfoNote("HEIGHT").setInfoValue(gs1.getlHeight()));
        if (gs1.getlArea() != null)
            items.add(new InfoElement().setInfoTitle("334").setInfoNote("AREA").setInfoValue(gs1.getlArea()));
        if (gs1.getlVolumeL() != null)
            items.add(new InfoElement().setInfoTitle("335").setInfoNote("BRUTO VOLUME_L").setInfoValue(gs1.getlVolumeL()));
        if (gs1.getlVolumeM3() != null)
            items.add(new InfoElement().setInfoTitle("336").setInfoNote("BRUTO VOLUME_M3").setInfoValue(gs1.getlVolumeM3()));
        if (gs1.getCount() != null)
            items.add(new InfoElement().setInfoTitle("37").setInfoNote("COUNT").setInfoValue(gs1.getCount()));
        if (gs1.getOrderNumber() != null)
            items.add(new InfoElement().setInfoTitle("400").setInfoNote("ORDER NUMBER").setInfoValue(gs1.getOrderNumber()));
        if (gs1.getConsignment() != null)
            items.add(new InfoElement().setInfoTitle("401").setInfoNote("CONSIGNMENT").setInfoValue(gs1.getConsignment()));
        if (gs1.getShipmentNo() != null)
            items.add(new InfoElement().setInfoTitle("402").setInfoNote("SHIPMENT NO").setInfoValue(gs1.getShipmentNo()));
        if (gs1.getPricePerUnit() != null)
            items.add(new InfoElement().setInfoTitle("8005").setInfoNote("PRICE PER UNIT").setInfoValue(gs1.getPricePerUnit()));
        if (gs1.getInternal90() != null)
            items.add(new InfoElement().setInfoTitle("90").setInfoNote("INTERNAL").setInfoValue(gs1.getInternal90()));
        // In the EAN-13 weight/price/quantity branch, fields 91 and 92 carry price and quantity,
        // so they appear as these two rows.
        if (gs1.getInternalFirm91() != null)
            items.add(new InfoElement().setInfoTitle("91").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm91()));
        if (gs1.getInternalFirm92() != null)
            items.add(new InfoElement().setInfoTitle("92").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm92()));
        if (gs1.getInternalFirm93() != null)
            items.add(new InfoElement().setInfoTitle("93").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm93()));
        if (gs1.getInternalFirm94() != null)
            items.add(new InfoElement().setInfoTitle("94").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm94()));
        if (gs1.getInternalFirm95() != null)
            items.add(new InfoElement().setInfoTitle("95").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm95()));
        if (gs1.getInternalFirm96() != null)
            items.add(new InfoElement().setInfoTitle("96").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm96()));
        if (gs1.getInternalFirm97() != null)
            items.add(new InfoElement().setInfoTitle("97").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm97()));
        if (gs1.getInternalFirm98() != null)
            items.add(new InfoElement().setInfoTitle("98").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm98()));
        if (gs1.getInternalFirm99() != null)
            items.add(new InfoElement().setInfoTitle("99").setInfoNote("INTERNAL_FIRM").setInfoValue(gs1.getInternalFirm99()));

        // A mutable LinkedList is returned because fillItemList appends the SQL rows to it.
        return items;
    }
}
