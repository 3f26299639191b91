/*
 * Public-field record of a unit, an amount, a code, a firm and a type.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class RestockData {

  public Integer Unit1;
  public BigDecimal Amount;
  public String Code;
  public int Firm;
  public int Type;

}
