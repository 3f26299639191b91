/*
 * Mutable holder that ties one product to two stock positions, one on the receive side and one on
 * the issue side, together with a BigDecimal total difference and an int position index. Each
 * field has a plain getter and setter with no checks, so every reference starts null and the index
 * starts at 0.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class ReplacementPosition {
  private Product _product;
  private Position _receivePosition;
  private Position _issuePosition;
  /**
   * Nothing in this class derives this from the two positions; the getter returns whatever a
   * caller last set.
   */
  private BigDecimal _totalDifference;
  private int _postition;

  public void set_totalDifference(BigDecimal _totalDifference) {
    this._totalDifference = _totalDifference;
  }

  public Product get_product() {
    return _product;
  }

  public void set_product(Product _product) {
    this._product = _product;
  }

  public int get_postition() {
    return _postition;
  }

  public void set_postition(int _postition) {
    this._postition = _postition;
  }

  public Position get_receivePosition() {
    return _receivePosition;
  }

  public void set_receivePosition(Position _receivePosition) {
    this._receivePosition = _receivePosition;
  }

  public Position get_issuePosition() {
    return _issuePosition;
  }

  public void set_issuePosition(Position _issuePosition) {
    this._issuePosition = _issuePosition;
  }

  public BigDecimal get_totalDifference() {
    return _totalDifference;
  }

}
