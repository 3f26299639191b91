package si.garleno;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a picture with the device camera for CaptureMultipleImages. The picture is written to its
 * own file in the pictures folder, numbered after the PICTURE_LIST_SIZE pictures the caller has,
 * and its Uri comes back in the list IMAGE_URI_LIST.
 */
public class CameraX extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //the camera is already open
            imageUri = savedInstanceState.getParcelable("IMAGE_URI");
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/Pictures");
        folder.mkdirs();
        int pictureNumber = getIntent().getIntExtra("PICTURE_LIST_SIZE", 0) + 1;
        File imageFile = new File(folder, "camera_" + System.currentTimeMillis() + "_" + pictureNumber + ".jpeg");
        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            //no camera on the device
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("IMAGE_URI", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                ArrayList<Uri> imageUriList = new ArrayList<>();
                imageUriList.add(imageUri);
                Intent result = new Intent();
                result.putParcelableArrayListExtra("IMAGE_URI_LIST", imageUriList);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
