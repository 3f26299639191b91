package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import si.garleno.TachyoniqScan;
import si.garleno.domain.Customer;

/**
 * Starts the screens a document screen borrows: the camera barcode scanner and the map.
 */
public class Utils {

    /**
     * The screens read the scanner's answer in onActivityResult under this request code, from
     * the extra "SCAN_RESULT".
     */
    private static final int REQUEST_BARCODE_SCAN = 16;

    private final Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    public void startBarcodeScanning() {
        activity.startActivityForResult(new Intent(activity, TachyoniqScan.class), REQUEST_BARCODE_SCAN);
    }

    /**
     * Opens the maps app on the customer's name, address and city, as CustomerDetails does. A
     * missing maps app or customer ends in a toast.
     */
    public void startShowOnMap(Customer customer) {
        try {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(customer.get_name_full()) + "," + Uri.encode(customer.get_address()) + "," + Uri.encode(customer.get_city()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            activity.startActivity(mapIntent);
        } catch (Exception exNapaka) {
            Toast.makeText(activity, exNapaka.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
