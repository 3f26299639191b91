/*
 * Hosts one fragment that lets the user take several photos for a document head and position,
 * stores each one as JPEG bytes through DbComm, and shows them in a two-column grid where pictures
 * can be deleted one at a time or all cleared. The fragment first loads stored pictures, opens the
 * camera when none exist and permission is held, and otherwise asks for camera permission. The
 * activity receives the permission result, finds the fragment by its TAG and resumes capture, or
 * finishes when a grant is missing. From API 21 capture runs in a CameraX activity that returns a
 * list of image URIs. Older devices use the system camera intent writing to one fixed file. Every
 * stored image is appended, with its database index, to pictureList, which the adapter and the
 * delete handlers share.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.DocSettings;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class CaptureMultipleImages extends AppCompatActivity {

    /**
     * The fragment passes this same code to ActivityCompat.requestPermissions with the activity,
     * so the result arrives in the activity's onRequestPermissionsResult rather than in the
     * fragment.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Set in onCreate; onBackPressed uses it to report RESULT_OK and close.
     */
    Activity mActivity;

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context must be handed to super, so that the activity's resources
        // are resolved through it.
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_multiple_images);

        mActivity = this;

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it under the same TAG, which the permission callback relies on to find it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), PlaceholderFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed with no further action.
            return true;
        }

        // Up navigation goes through onBackPressed so it reports RESULT_OK and finishes the same
        // way as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Empty arrays mean the permission interaction was cancelled; the activity then
                // finishes.
                if (permissions.length > 0 && grantResults.length > 0) {
                // all requested permissions must be granted
                boolean cameraAccepted = true;
                for (int grantResult : grantResults) {
                    // The AND keeps the flag true only if every entry is granted; with results
                    // {GRANTED, DENIED} it ends false.
                    cameraAccepted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                    if (cameraAccepted) {
                        // Null when the fragment is not attached under TAG; the screen then closes
                        // instead of capturing.
                        PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag(PlaceholderFragment.TAG);
                        if (fragment!=null)
                            fragment.callImageCapture();
                        else
                            finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The result intent carries no extras, so the caller learns only that the screen closed
        // normally.
        if (mActivity != null) {
            Intent result = new Intent();
            mActivity.setResult(Activity.RESULT_OK, result);
            mActivity.finish();
        }
        super.onBackPressed();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements PictureAdapter.OnPictureDeleteListener {

        /**
         * Looked up again in onViewCreated, where the click listeners are attached.
         */
        Button mBtnTakePicture, mBtnCancel, mBtnClear;
        private RecyclerView mRecyclerView;
        private PictureAdapter mAdapter;
        /**
         * Head and position come from the intent extras and key every database call and the
         * capture file name.
         */
        Head head;
        DocInfo docInfo;
        Position position;
        /**
         * When true, the picture belongs to the head as a whole: the file name leaves out the
         * position, and each insert passes head.get_head() as its last argument.
         */
        boolean documentPhoto = false;

        /**
         * Each pair holds the index returned by the database and the decoded bitmap. The list
         * stays null until pictures are loaded, a capture starts or a result arrives, and it is
         * handed to the adapter through updatePictureList.
         */
        private List<Pair<Integer, Bitmap>> pictureList;

        /**
         * Used both to add the fragment and to look it up when the permission result arrives.
         */
        public final static String TAG = "CAPTURE_MULTIPLE_IMAGES";

        public PlaceholderFragment() {
        }

        DbComm db;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_capture_multiple_images, container, false);
            // Reads the hosting activity's intent extras, not fragment arguments.
            Bundle bundle = this.getActivity().getIntent().getExtras();
            if (bundle != null) {
                head = (Head) bundle.getSerializable("HEAD");
                docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                position = (Position) bundle.getSerializable("POSITION");
                // A missing DOCUMENT_PHOTO extra reads as false; a stored Boolean is unboxed as
                // is.
                documentPhoto = bundle.getSerializable("DOCUMENT_PHOTO")!=null?(Boolean)bundle.getSerializable("DOCUMENT_PHOTO"):false;
            }
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mBtnCancel = (Button) rootView.findViewById(R.id.capture_multiple_images_btn_cancel);
            mBtnClear = (Button) rootView.findViewById(R.id.capture_multiple_images_btn_clear);
            mBtnTakePicture = (Button) rootView.findViewById(R.id.capture_multiple_images_btn_take_picture);
            // On first creation pictureList is still null, because it is filled in
            // onActivityCreated, which runs later, so the adapter starts with an empty list.
            mAdapter = new PictureAdapter(pictureList!=null?pictureList:new ArrayList<Pair<Integer, Bitmap>>(), this);
            mRecyclerView.setAdapter(mAdapter);
            return rootView;
        }

        @Override
        public void onPictureDelete(int pos) {
            // Ignores positions outside the list, such as a stale position from a click on a row
            // that was already removed.
            if (pos < 0 || pos >= pictureList.size()) {
                return;
            }
            Pair<Integer, Bitmap> picture = pictureList.get(pos);
            Integer bDataIddx = picture.first;
            // The row leaves the list only after the database reports a successful delete, which
            // keeps the grid and the stored pictures in step.
            if (db.deletePicture(head, position, bDataIddx)) {
                pictureList.remove(pos);
                mAdapter.notifyItemRemoved(pos);
                // Rebinds the rows that moved up; with 4 items, deleting position 1 removes row 1
                // and rebinds positions 1 to 3.
                mAdapter.notifyItemRangeChanged(pos, pictureList.size());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            mBtnTakePicture = (Button)v.findViewById(R.id.capture_multiple_images_btn_take_picture);
            mBtnCancel = (Button)v.findViewById(R.id.capture_multiple_images_btn_cancel);
            mBtnClear =  (Button)v.findViewById(R.id.capture_multiple_images_btn_clear);
            mBtnTakePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callImageCapture();
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel goes through the activity's onBackPressed, which sets RESULT_OK and
                    // finishes.
                    getActivity().onBackPressed();
                }
            });
            mBtnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity()!=null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.capture_image_picture_remove_title)
                                .setMessage(R.string.capture_image_picture_remove_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Both the fragment's list and the adapter are cleared
                                        // only when the database delete of all pictures for this
                                        // head and position succeeds.
                                        if(db.deleteAllPictures(head, position)) {
                                            pictureList.clear();
                                            mAdapter.clear();
                                        }
                                    }})
                                .setNegativeButton(R.string.cancel, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            });

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Created here, before any capture result, delete or clear can reach it; those
            // handlers use this instance.
            db = new DbComm(getActivity());
            // Computed once, from head and position, so the HEAD extra (and POSITION, unless
            // documentPhoto) must be present; only the pre-21 capture path uses it.
            imageUri = getImageUri();
            // Stored pictures are shown when there are any. Otherwise the camera opens at once if
            // camera permission is already granted.
            List<Pair<Integer, Bitmap>> savedPictures = db.getPictureBitmapList(head, position);
            // A null or empty result means nothing is stored for this head and position.
            if (savedPictures!=null && !savedPictures.isEmpty()) {
                pictureList = savedPictures;
                mAdapter.updatePictureList(pictureList);
            } else if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                callImageCapture();
            }
            // This runs after the stored pictures are checked. When the grant arrives, the
            // activity finds this fragment by TAG and calls callImageCapture.
            requestPermissionAndContinue(getActivity());
        }

        /**
         * Does nothing when the permission is already granted. Otherwise it either asks directly
         * or first shows a rationale dialog whose positive button asks. Cancelling that dialog
         * sends no request, so the screen stays open with an empty grid.
         */
        private void requestPermissionAndContinue(final Activity activity) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission");
                    alertBuilder.setMessage("Permission for camera required!");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                    Log.e("", "permission denied, show dialog");
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
                }

            }
        }

        public void callImageCapture() {
            // A result or permission callback that arrives while the fragment is detached does
            // nothing.
            if (getActivity()==null) return;
            // If the setting is absent or has no integer value (getIValue reads both as 0), the
            // limit is 10. The check runs before each launch, so the list can only reach the limit
            // through separate capture rounds counted here.
            DocSettings s = new DbComm(getActivity()).getGeneralSetting("MAXIMUM_NUMBER_OF_PHOTOS");
            int maxNumberOfPhotos;
            // A setting of 5 gives a limit of 5; zero or a negative value falls back to 10.
            if (s!=null && s.getIValue()>0) {
                maxNumberOfPhotos = s.getIValue();
            } else {
                maxNumberOfPhotos = 10;
            }
            if (pictureList == null) {
                pictureList = new ArrayList<>();
            }
            // With a limit of 10, a list of 9 pictures launches the camera and a list of 10 shows
            // the limit dialog instead.
            if (pictureList.size() < maxNumberOfPhotos) {
                // Below API 21 the system camera writes to imageUri; the write-grant flag lets the
                // camera app write to a content URI. With no camera feature or no matching
                // activity, nothing is launched and no message is shown.
                if (Build.VERSION.SDK_INT < 21) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    if (this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                            takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                        // The result comes back to this fragment's onActivityResult under the same
                        // request code.
                        startActivityForResult(takePictureIntent, IFC.ACTIVITY_RESULT.REQUEST_IMAGE_CAPTURE);
                    }
                } else {
                    startCameraX();
                }
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(R.string.maximum_number_of_pictures_reached_title);
                alertBuilder.setMessage(R.string.maximum_number_of_pictures_reached_message);
                alertBuilder.setPositiveButton(android.R.string.ok, null);

                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }

        private void startCameraX() {
            // Passes the current count as PICTURE_LIST_SIZE; the result must carry the URIs in
            // IMAGE_URI_LIST, which onActivityResult reads.
            Intent intent = new Intent(getActivity(), CameraX.class);
            intent.putExtra("PICTURE_LIST_SIZE", pictureList != null ? pictureList.size() : 0);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.REQUEST_IMAGE_CAPTURE);
        }

        /**
         * Set in onActivityCreated; it is the output target and the read-back source for the
         * pre-21 capture path.
         */
        private Uri imageUri;

        public File getImageFile() {
            // A folder that cannot be created is only logged, and the File is still returned.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getActivity().getPackageName() + "/" + "Pictures");
            if (!folder.exists()) {
                boolean directoryCreated = folder.mkdirs();
                if (!directoryCreated) {
                    Log.e("getImageFile", "Directory not created");
                }
            }

            String imageFilePath;
            // A head value of 123 and position 4 give Pictures/123_4.jpeg; a document photo for
            // the same head gives Pictures/123.jpeg. Each capture for that key writes over the
            // same file, which onActivityResult reads back and inserts.
            if (documentPhoto) {
                imageFilePath = Environment.getExternalStorageDirectory() + File.separator + "/Android/data/" + getActivity().getPackageName() + "/" + "Pictures/" + head.get_head() + ".jpeg";
            } else {
                imageFilePath = Environment.getExternalStorageDirectory() + File.separator + "/Android/data/" + getActivity().getPackageName() + "/" + "Pictures/" + head.get_head() + "_" + position.get_position() + ".jpeg";
            }

            return new File(imageFilePath);
        }

        public Uri getImageUri() {
            Uri uri;
            File imageFile = getImageFile();
            // From API 24, file URIs passed to another app are rejected, so a FileProvider content
            // URI is used; the package-plus-.provider authority must match a provider declared in
            // the manifest.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this.getActivity(), this.getActivity().getPackageName() + ".provider", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
            return uri;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {

            super.onActivityResult(requestCode, resultCode, intent);
            // A cancelled capture or any other request code leaves the list unchanged.
            if (requestCode == IFC.ACTIVITY_RESULT.REQUEST_IMAGE_CAPTURE) {
                if (resultCode == RESULT_OK) {
                    try {
                        // From API 21 the result comes from CameraX as a URI list; below it, the
                        // image is the file behind imageUri.
                        if (Build.VERSION.SDK_INT >= 21) {
                            ArrayList<Uri> imageUriList = intent.getParcelableArrayListExtra("IMAGE_URI_LIST");
                            if (imageUriList != null && !imageUriList.isEmpty()) {
                                if (pictureList == null) {
                                    pictureList = new ArrayList<>();
                                }
                                for (Uri tempUri : imageUriList) {
                                    if (tempUri != null) {
                                        // Each URI is decoded in full. Null URIs, failed decodes,
                                        // failed compression and inserts that return a negative
                                        // index are skipped, and those pictures are not shown.
                                        final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), tempUri);
                                        if (bitmap != null) {
                                            byte[] b = stuffBitmapToJPEG(bitmap);
                                            if (b!=null) {
                                                int bDataIddx;
                                                if (documentPhoto) {
                                                    // Document photos pass the head value as the extra
                                                    // insert argument; position photos pass null.
                                                    bDataIddx = db.insertPictureWithoutDeletingOldOnes(b, head, position, head.get_head());
                                                } else {
                                                    bDataIddx = db.insertPictureWithoutDeletingOldOnes(b, head, position, null);
                                                }
                                                if (bDataIddx > -1) {
                                                    pictureList.add(new Pair<>(bDataIddx, bitmap));
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed once, after all URIs are handled.
                                if (mAdapter != null)
                                    mAdapter.updatePictureList(pictureList);
                            }
                        } else {
                            final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                            if (pictureList == null) {
                                pictureList = new ArrayList<>();
                            }
                            // This path stores the picture only while the adapter exists; the
                            // adapter is refreshed even when the insert returned a negative index.
                            if (mAdapter != null) {
                                int bDataIddx;
                                byte[] b = stuffBitmapToJPEG(bitmap);
                                if (b!=null) {
                                    if (documentPhoto) {
                                        bDataIddx = db.insertPictureWithoutDeletingOldOnes(b, head, position, head.get_head());
                                    } else {
                                        bDataIddx = db.insertPictureWithoutDeletingOldOnes(b, head, position, null);
                                    }
                                    if (bDataIddx > -1) {
                                        pictureList.add(new Pair<>(bDataIddx, bitmap));
                                    }
                                    mAdapter.updatePictureList(pictureList);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An IOException from getBitmap ends the handling; it is printed, and any
                        // remaining URIs are not read.
                        e.printStackTrace();
                    }
                }
            }
        }

        public byte[] stuffBitmapToJPEG(Bitmap pictureBitmap) {
            if (pictureBitmap != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 20 on the 0 to 100 scale keeps the stored bytes small; the bitmap
                    // kept in pictureList is the uncompressed one.
                    pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    return baos.toByteArray();
                } catch (Exception e) {
                    // Any compression failure returns null, which callers treat as nothing to
                    // store.
                    Log.v("stuffBitmapToJPEG", e.toString());
                    return null;
                }
            }
            return null;
        }
    }
}
