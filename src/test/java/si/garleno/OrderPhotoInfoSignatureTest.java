package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.first;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.input;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.startWorkManager;
import static si.garleno.TestScreens.touch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;

/**
 * Document info, a photo and a signature of a new order on the server stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoInfoSignatureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectionSettingsValues connection;

    @Test
    public void documentInfoListsTheOrdersDetails() {
        Intent toPositions = newOrder();
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        OrderDocPositionList positions = Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));

        ViewDocumentInfo info = open(ViewDocumentInfo.class);
        ListView lvDetails = info.findViewById(R.id.view_document_info_lv_details);
        boolean headShown = false;
        for (int i = 0; i < lvDetails.getCount(); i++) {
            headShown |= lvDetails.getItemAtPosition(i).toString().contains(head.get_head());
        }
        assertTrue(headShown);
    }

    @Test
    public void photoTakenForTheOrderIsStoredInTheDatabase() throws Exception {
        Intent toPositions = newOrder();
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        OrderDocPositionList positions = Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_take_photo));

        // no pictures yet: the camera opens at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureImage capture = open(CaptureImage.class);
        Intent toCameraX = next(CameraX.class);
        CameraX cameraX = Robolectric.buildActivity(CameraX.class, toCameraX).setup().get();

        // the device's camera writes the picture where it is told
        Intent toCamera = shadowOf(cameraX).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cameraX).receiveResult(toCamera, Activity.RESULT_OK, null);
        shadowOf(capture).receiveResult(toCameraX, shadowOf(cameraX).getResultCode(), shadowOf(cameraX).getResultIntent());

        assertEquals(1, new DbComm(app).getPictureBitmapList(head, null).size());
    }

    /** With signatures required (setting 15140), the final edit's close opens CaptureSignature; the drawn signature is stored and the order closed. */
    @Test
    public void orderClosedWithADrawnSignatureStoresIt() throws Exception {
        startWorkManager(); // the position details fetch the sale history through WorkManager
        Intent toPositions = newOrder();
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        TestTerminal.firmSetting(app, connection, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (-1, 1, 15140, 1)");
        OrderDocPositionList positions = Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();
        enter(positions.findViewById(R.id.etOdplCode), "3830000000028");
        OrderDocPositionDetails details = open(OrderDocPositionDetails.class);
        ((CustomItemAddSubtractView) details.findViewById(R.id.order_doc_position_details_add_subtract_amount_input)).setText("2");
        details.findViewById(R.id.order_doc_position_details_btn_set).performClick();
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        OrderFinalEditActivity finalEdit = open(OrderFinalEditActivity.class);
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        Intent toSignature = next(CaptureSignature.class);
        CaptureSignature screen = Robolectric.buildActivity(CaptureSignature.class, toSignature).setup().get();
        touch(screen.findViewById(R.id.capture_signature_ii_name));
        input("Mojca Kos");
        touch(screen.findViewById(R.id.capture_signature_ii_please_sign));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.alert_dialog_signature_capture_sv_signature);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.btnCsGetsign).performClick();
        assertEquals("Mojca Kos", shadowOf(screen).getResultIntent().getStringExtra("SIGNATURE_NAME_SET"));
        shadowOf(finalEdit).receiveResult(toSignature, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        press(DialogInterface.BUTTON_POSITIVE);

        DbComm db = new DbComm(app);
        assertEquals(Integer.valueOf(2), db.getHeadStatus(head));
        assertTrue(db.isDocumentSigned(head, app));
    }

    /** A contact of the customer picked as the signer fills in the contact's phone; a name typed by hand afterwards is no contact's, so that phone is cleared, not kept. */
    @Test
    public void nameTypedAfterAPickedContactDropsTheContactsPhone() {
        Head head = (Head) newOrder("C002").getSerializableExtra("HEAD");
        CaptureSignature screen = Robolectric.buildActivity(CaptureSignature.class,
                new Intent(app, CaptureSignature.class).putExtra("HEAD", head)).setup().get();
        CustomItemInfoView tel = screen.findViewById(R.id.capture_signature_ii_tel_number);
        touch(screen.findViewById(R.id.capture_signature_ii_name));
        AutoCompleteTextView name = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AutoCompleteTextView.class);
        name.getOnItemClickListener().onItemClick(null, null, 0, 0); // C002's contact Jan Kos, picked from the list
        input("Jan Kos");
        assertEquals("02 222 22 22", tel.getText());

        touch(screen.findViewById(R.id.capture_signature_ii_name));
        input("Mojca Novak");
        assertEquals("", tel.getText());
    }

    /** A new order for customer C001, as OrderDocList's "new" starts it; returns the intent that opens its positions. */
    private Intent newOrder() {
        return newOrder("C001");
    }

    private Intent newOrder(String customer) {
        connection = TestTerminal.install(app);
        DbComm db = new DbComm(app);
        DocInfo order = db.getDocInfoForUserAndERPDocIdd(db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL), "NAR");
        OrderDocAddInfo addInfo = Robolectric.buildActivity(OrderDocAddInfo.class,
                new Intent(app, OrderDocAddInfo.class).putExtra("DOCINFO", order)).setup().get();
        chooseCustomer(addInfo, R.id.order_doc_add_info_ii_document_customer, db.getCustomer(customer, TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        return next(OrderDocPositionList.class);
    }
}
