/*
 * Turns a JSON object into a Photo by copying only its guid value.
 */
package si.garleno.picturessync;

import org.json.JSONObject;

public class PhotoParser {

   public static Photo parse(JSONObject jsonPhoto) {
      Photo photo = new Photo();
      photo.setGuid(jsonPhoto.optString("guid"));
      return photo;
   }
}
