package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;

import si.garleno.R;
import si.garleno.domain.Head;

/**
 * Dialog in which the customer signs with a finger. It starts from the signature passed in, if
 * any. OK hands the signature to the listener as PNG bytes (only when there is one), Clear wipes
 * it, Cancel keeps the previous signature.
 */
public class AlertDialogSignatureCapture {

    public interface OnSignatureCapturedListener {
        void onSignatureCaptured(byte[] signature);
    }

    private final Activity activity;
    private final AlertDialog dialog;
    private final SignatureView signatureView;

    public AlertDialogSignatureCapture(Activity activity, Head head, byte[] signature, OnSignatureCapturedListener listener) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_signature_capture, null);
        signatureView = view.findViewById(R.id.alert_dialog_signature_capture_sv_signature);
        if (signature != null && signature.length > 0) {
            signatureView.signature = BitmapFactory.decodeByteArray(signature, 0, signature.length);
        }
        //the customer signs for the document, so the title names the customer
        String title = activity.getString(R.string.alert_dialog_signature_capture_title);
        if (head != null && head.get_customer() != null && !head.get_customer().get_name_full().isEmpty()) {
            title += " - " + head.get_customer().get_name_full();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    if (!signatureView.isEmpty()) {
                        listener.onSignatureCaptured(signatureView.getPngBytes());
                    }
                })
                .setNeutralButton(R.string.alert_dialog_signature_capture_clear, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        //Clear must not close the dialog, so its listener is set once the button exists
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> signatureView.clear()));
    }

    public void show() {
        dialog.show();
        updateDialogLayout();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Fits the dialog to the current screen: full width, the signing area half of the shorter side.
     */
    public void updateDialogLayout() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = signatureView.getLayoutParams();
        params.height = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
        signatureView.setLayoutParams(params);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The signing area: strokes follow the finger over the signature passed in.
     */
    public static class SignatureView extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed = false;
        Bitmap signature;

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    signed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawSignature(canvas);
        }

        //the signature without the white background
        private void drawSignature(Canvas canvas) {
            if (signature != null) {
                canvas.drawBitmap(signature, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        boolean isEmpty() {
            return signature == null && !signed;
        }

        void clear() {
            path.reset();
            signed = false;
            signature = null;
            invalidate();
        }

        byte[] getPngBytes() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawSignature(new Canvas(bitmap));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
    }
}
