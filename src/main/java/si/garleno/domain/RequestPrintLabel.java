/*
 * Label-print request: the serial, its due date and how many labels to print sit in public fields,
 * while the checked flag goes through accessors and starts false.
 */
package si.garleno.domain;

import java.util.Date;

public class RequestPrintLabel {
  public String serial;
  public Date serialDueDate;
  public int labelAmount;
  private boolean checked;

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
