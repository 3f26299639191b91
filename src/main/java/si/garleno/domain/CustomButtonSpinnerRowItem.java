/*
 * Holds a mutable id and title pair; values are stored as given, without checks, so nulls pass
 * through.
 */
package si.garleno.domain;

public class CustomButtonSpinnerRowItem {
    private String Id;
    private String Title;

    /**
     * Assigns through the setters, so anything added to them also runs here.
     */
    public CustomButtonSpinnerRowItem (String id, String title) {
        setId(id);
        setTitle(title);
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
