/*
 * Public-field result of a label print: whether it printed, the serial and an id.
 */
package si.garleno.domain;

public class ResponsePrintLabel {

  public boolean isPrinted;
  public String serial;
  public int id;

}
