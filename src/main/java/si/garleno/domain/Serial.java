/*
 * Holds one scanned serial entry: the serial text, its amount, stock and expected quantities, a
 * processed flag, a change time and the Position it belongs to. Two setters write through to that
 * Position: set_serial copies the serial into the position's stock, and set_objectAmount moves the
 * position's amount1 into prevAmount1 before replacing it and also updates the stock's amount.
 * Write-through only happens when a position is already attached, so set_position has to be called
 * first; cloneSerial relies on that order.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Collect serial data.
 */
public class Serial implements Serializable {

  /**
   * Boxed, so it reads null until set rather than false.
   */
  private Boolean _processed;

  private BigDecimal _objectAmount;

  private BigDecimal _stock;

  private BigDecimal _expected;

  private Position _position;

  private String _serial;

  private Date _changeDateTime;

  public String get_serial() {
    return _serial;
  }

  public void set_serial(String _serial) {
    // Skipped when no position or no stock is attached; then only the local field changes.
    if (this.get_position() != null && this.get_position().get_stock() != null) {
      this.get_position().get_stock().set_objectSerial(_serial);
    }

    this._serial = _serial;
  }

  public BigDecimal get_expected() {
    return _expected;
  }

  public void set_expected(BigDecimal param) {
    this._expected = param;
  }

  public Boolean get_processed() {
    return _processed;
  }

  public void set_processed(Boolean param) {
    this._processed = param;
  }

  public BigDecimal get_objectAmount() {
    return _objectAmount;
  }

  public void set_objectAmount(BigDecimal _objectAmount) {
    // Without a position only the local field is set. Example: amount1 5 and a new amount 7 leave
    // prevAmount1 5 and amount1 7.
    if (this.get_position() != null) {
      this.get_position().set_prevAmount1(this.get_position().get_amount1());
      this.get_position().set_amount1(_objectAmount);
      // The stock may be absent while the position is present; then only the position is updated.
      if (this.get_position().get_stock() != null) {
        this.get_position().get_stock().set_objectAmount1(_objectAmount);
      }
    }

    this._objectAmount = _objectAmount;
  }

  public BigDecimal get_stock() {
    return _stock;
  }

  public void set_stock(BigDecimal _stock) {
    this._stock = _stock;
  }

  public Position get_position() {
    return _position;
  }

  public void set_position(Position param) {
    this._position = param;
  }

  public Date get_changeDateTime() {
    return _changeDateTime;
  }

  public void set_changeDateTime(Date _changeDateTime) {
    this._changeDateTime = _changeDateTime;
  }

  public void cloneSerial(Serial fromSerial) {
    // Position goes first so that the following setters push into it. It is the same Position
    // object as the one fromSerial holds, so that object is written too, but its prevAmount1 is
    // kept. _expected and _changeDateTime are not copied.
    this.set_position(fromSerial.get_position());
    this.set_serial(fromSerial.get_serial());
    // Example: prevAmount1 3, amount1 5, copied amount 5: set_objectAmount would leave prevAmount1
    // at 5, and the restore below puts back 3.
    BigDecimal prevAmount1 = this.get_position() != null ? this.get_position().get_prevAmount1() : null;
    this.set_objectAmount(fromSerial.get_objectAmount());
    if (this.get_position() != null) {
      this.get_position().set_prevAmount1(prevAmount1);
    }
    this.set_processed(fromSerial.get_processed());
    this.set_stock(fromSerial.get_stock());
  }
}
