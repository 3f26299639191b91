/*
 * Serializable pair of one Stock and one Product. Both start null, and the setters store exactly
 * what they are given.
 */
package si.garleno.domain;

import java.io.Serializable;

public class StockProductPair implements Serializable {

    private Stock _stock;

    private Product _product;

    public Stock get_stock() {
        return _stock;
    }

    public void set_stock(Stock _stock) {
        this._stock = _stock;
    }

    public Product get_product() {
        return _product;
    }

    public void set_product(Product _product) {
        this._product = _product;
    }
}
