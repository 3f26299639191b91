/*
 * Serializable search criteria made of a text, a stock number and a sum flag.
 */
package si.garleno.domain;

import java.io.Serializable;

public class StockFilter implements Serializable {

    private String _searchText;
    private String _stockNum;
    private boolean _sum;

    /**
     * Starts with empty strings and false, so both texts can be read without a null check until a
     * setter stores null.
     */
    public StockFilter() {
        set_searchText("");
        set_stockNum("");
        set_sum(false);
    }

    public String get_searchText() {
        return _searchText;
    }

    public void set_searchText(String _searchText) {
        this._searchText = _searchText;
    }

    public String get_stockNum() {
        return _stockNum;
    }

    public void set_stockNum(String _stockNum) {
        this._stockNum = _stockNum;
    }

    public boolean is_sum() {
        return _sum;
    }

    public void set_sum(boolean _sum) {
        this._sum = _sum;
    }
}
