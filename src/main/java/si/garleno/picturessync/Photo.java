package si.garleno.picturessync;

/**
 * A photo as the sync reads it from the server's JSON: its guid.
 */
public class Photo {

    private String guid;

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
