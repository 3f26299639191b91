/*
 * Holds one sale's document type, its title, date and amount, and orders sales newest first by
 * date.
 */
package si.garleno.domain;

import java.math.BigDecimal;
import java.util.Date;

public class LastSaleInfo implements Comparable<LastSaleInfo> {

    private int _docType;
    private String _docTypeTitle;
    private Date _saleDate;
    private BigDecimal _saleAmount;

    public BigDecimal get_saleAmount() {
        return _saleAmount;
    }

    public void set_saleAmount(BigDecimal _saleAmount) {
        this._saleAmount = _saleAmount;
    }

    public Date get_saleDate() {
        return _saleDate;
    }

    public void set_saleDate(Date _saleDate) {
        this._saleDate = _saleDate;
    }

    public int get_docType() {
        return _docType;
    }

    public void set_docType(int _docType) {
        this._docType = _docType;
    }

    public String get_docTypeTitle() {
        return _docTypeTitle;
    }

    public void set_docTypeTitle(String _docTypeTitle) {
        this._docTypeTitle = _docTypeTitle;
    }

    @Override
    public int compareTo(LastSaleInfo lastSaleInfo) {
        // The comparison is reversed: the argument's date is compared to this one's. If this
        // sale's date is later, the result is negative, so sorting puts it ahead. A null sale date
        // on either side throws NullPointerException.
        return lastSaleInfo.get_saleDate().compareTo(get_saleDate());
    }
}
