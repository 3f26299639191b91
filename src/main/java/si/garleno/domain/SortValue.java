/*
 * Pairs a column name with a display title, and toString returns the title so anything that
 * renders it as text shows the title.
 */
package si.garleno.domain;

public class SortValue {

  private String _column;
  private String _title;

  public SortValue(String fieldName, String label) {
    set_column(fieldName);
    set_title(label);
  }

  @Override
  public String toString() {
    // String.valueOf turns a null title into the text "null" instead of throwing.
    return String.valueOf(this.get_title());
  }

  public String get_column() {
    return _column;
  }

  public void set_column(String _column) {
    this._column = _column;
  }

  public String get_title() {
    return _title;
  }

  public void set_title(String _title) {
    this._title = _title;
  }

}
