package si.garleno.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import si.garleno.BarcodeScanOverviewActivity;
import si.garleno.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerBroadcastTest {

    @Test
    public void scannerBroadcastIsListedOnTheOpenOverview() {
        BarcodeScanOverviewActivity overview = Robolectric.buildActivity(BarcodeScanOverviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BarcodeScanOverviewActivity.class)).setup().get();

        // A GS1 code with GTIN and lot, as a hardware scanner broadcasts it.
        String code = "0103838000111226" + "10LOT42";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", code + "\n"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(code, ((TextView) overview.findViewById(R.id.content_barcode_scan_overview_tv_scanned_barcode)).getText().toString());
        // The heading row, then AI 01 (GTIN) and AI 10 (lot).
        RecyclerView rows = overview.findViewById(R.id.content_barcode_scan_overview_rv_items);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /** The scans taken over on the open screen (start again without a stop, as PosDocLotDetailsInput's work order does): each scan arrives once. */
    @Test
    public void scannerBroadcastAfterASecondStartArrivesOnce() {
        ActivityController<BarcodeScanOverviewActivity> overview = Robolectric.buildActivity(BarcodeScanOverviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BarcodeScanOverviewActivity.class)).setup();
        List<String> scans = new ArrayList<>();
        BarcodeScanService.start(overview.get(), scans::add);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "3838000111226"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("3838000111226"), scans);
        overview.pause();
    }
}
