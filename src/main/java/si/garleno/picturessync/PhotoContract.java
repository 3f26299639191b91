/*
 * Holds the content authority string that AccountGeneral uses for its sync setup, plus the content
 * URI built from it for photos.
 */
package si.garleno.picturessync;

import android.net.Uri;

public final class PhotoContract {

   public static final String CONTENT_AUTHORITY = "si.garleno.mobos.syncauthority";

   static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

   public static abstract class Photos {

      /**
       * buildUpon().build() adds no path segment, so this URI equals BASE_CONTENT_URI.
       */
      public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().build();

      public static final String COL_ID = "photoGuid";
   }
}
