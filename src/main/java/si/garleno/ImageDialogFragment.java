package si.garleno;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows one picture of PictureAdapter enlarged. The bitmap is held in a field, not in the
 * arguments, so a large picture never goes into the saved state; after a recreation the dialog is
 * empty.
 */
public class ImageDialogFragment extends DialogFragment {

    private Bitmap bitmap;

    public static ImageDialogFragment newInstance(Bitmap bitmap) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        fragment.bitmap = bitmap;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(requireContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        return new AlertDialog.Builder(requireContext())
                .setView(imageView)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
