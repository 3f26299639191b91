/*
 * Serializable holder of three BigDecimal values (category, multiply factor and sum) with plain
 * getters and setters and no checks or arithmetic.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class Adr implements Serializable {
    /**
     * All three start null; nothing here derives the sum from the category or the factor, so each
     * value holds exactly what was last set.
     */
    private BigDecimal _category;
    private BigDecimal _multiplyFactor;
    private BigDecimal _sum;

    public BigDecimal get_category() {
        return _category;
    }

    public void set_category(BigDecimal _category) {
        this._category = _category;
    }


    public BigDecimal get_multiplyFactor() {
        return _multiplyFactor;
    }

    public void set_multiplyFactor(BigDecimal _multiplyFactor) {
        this._multiplyFactor = _multiplyFactor;
    }


    public BigDecimal get_sum() {
        return _sum;
    }

    public void set_sum(BigDecimal _sum) {
        this._sum = _sum;
    }
}
