/*
 * Turns file paths into Drawables off the UI thread and reports them back as an ordered map. Each
 * input PhotoObject is copied into a new one that also carries the decoded photo, keyed by
 * storagePath in input order. onPostExecute then hands the map to the listener.
 */
package si.garleno.supportclasses;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.LinkedHashMap;

import si.garleno.domain.PhotoObject;

public class AsyncPhotoLoader extends AsyncTask<PhotoObject[], Void, LinkedHashMap<String, PhotoObject>> {


    AsyncPhotoListener listener;

    public AsyncPhotoLoader(AsyncPhotoListener listener) {
        this.listener = listener;
    }

    @Override
    protected LinkedHashMap<String, PhotoObject> doInBackground(PhotoObject[]... photoStoragePath) {

        LinkedHashMap<String, PhotoObject> retDrawable = new LinkedHashMap<>();

        // Only the first array passed to execute() is read.
        for (PhotoObject photoObject : photoStoragePath[0]) {
            PhotoObject storeObject = new PhotoObject();
            // createFromPath yields null for a file it cannot decode; the entry is still added,
            // with a null photo.
            Drawable drawable = Drawable.createFromPath(photoObject.storagePath);
            storeObject.photo = drawable;
            storeObject.description = photoObject.description;
            storeObject.storagePath = photoObject.storagePath;
            storeObject.fileType = photoObject.fileType;
            // A repeated path replaces the earlier value but keeps its first position in the map's
            // order.
            retDrawable.put(photoObject.storagePath, storeObject);
        }
        return retDrawable;
    }

    @Override
    protected void onPostExecute(LinkedHashMap<String, PhotoObject> bitmaps) {
        super.onPostExecute(bitmaps);
        if (bitmaps != null) {
            listener.onPhotosLoaded(bitmaps);
        } else {
            listener.onPhotosLoadFailed();
        }
    }

    public interface AsyncPhotoListener {
        void onPhotosLoaded(LinkedHashMap<String, PhotoObject> bitmap);

        void onPhotosLoadFailed();
    }

}
