/*
 * Pairs a source side and a destination side, each as a Stock with its Product, so one object
 * carries both ends. The constructor fills all four slots, so the getters return non-null objects
 * until a setter replaces one.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class StockInfo {

    private Stock _sourceStockInfo;

    private Product _sourceProductInfo;

    private Stock _destinationStockInfo;

    private Product _destinationProductInfo;

    /**
     * Both Stock amounts start at BigDecimal.ZERO rather than null, so arithmetic on them works
     * before real values arrive. The Product objects get no presets.
     */
    public StockInfo() {
        _sourceStockInfo = new Stock();
        _sourceProductInfo = new Product();
        _destinationStockInfo = new Stock();
        _destinationProductInfo = new Product();

        _sourceStockInfo.set_objectAmount1(BigDecimal.ZERO);
        _destinationStockInfo.set_objectAmount1(BigDecimal.ZERO);
    }

    public Stock get_sourceStockInfo() {
        return _sourceStockInfo;
    }

    /**
     * Replaces the whole Stock, zero preset included; a null argument is accepted and makes the
     * getter return null.
     */
    public void set_sourceStockInfo(Stock _sourceStockInfo) {
        this._sourceStockInfo = _sourceStockInfo;
    }

    public Stock get_destinationStockInfo() {
        return _destinationStockInfo;
    }

    public void set_destinationStockInfo(Stock _destinationStockInfo) {
        this._destinationStockInfo = _destinationStockInfo;
    }

    public Product get_sourceProductInfo() {
        return _sourceProductInfo;
    }

    public void set_sourceProductInfo(Product _sourceProductInfo) {
        this._sourceProductInfo = _sourceProductInfo;
    }

    public Product get_destinationProductInfo() {
        return _destinationProductInfo;
    }

    public void set_destinationProductInfo(Product _destinationProductInfo) {
        this._destinationProductInfo = _destinationProductInfo;
    }
}
