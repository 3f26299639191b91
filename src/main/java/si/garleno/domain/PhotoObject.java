/*
 * Mutable holder with public fields for a photo's title, description, drawable, file type and
 * storage path.
 */
package si.garleno.domain;

import android.graphics.drawable.Drawable;

public class PhotoObject
{

    public String title;
    public String description;
    public Drawable photo;

    public String fileType;
    public String storagePath;

}
