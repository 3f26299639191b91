package si.garleno.picturessync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import si.garleno.database.DbComm;

/**
 * Brings the product photos (the Guids of ProductPhoto) from the server into the photo folder,
 * through DbComm.SyncPhotos, then tells the observers of PhotoContract that the photos changed.
 * The photos of documents (DocumentPhoto) go to the server with their documents.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

   public SyncAdapter(Context context, boolean autoInitialize) {
      super(context, autoInitialize);
   }

   @Override
   public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
      new DbComm(getContext()).SyncPhotos();
      getContext().getContentResolver().notifyChange(PhotoContract.Photos.CONTENT_URI, null, false);
   }

   /**
    * Asks the system for a sync of the photo account now.
    */
   public static void performSync() {
      Bundle extras = new Bundle();
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      ContentResolver.requestSync(AccountGeneral.getAccount(), PhotoContract.CONTENT_AUTHORITY, extras);
   }
}
