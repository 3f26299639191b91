/*
 * Holds one lot's identifier, its processed, stock and expected amounts, a due date and flags, and
 * optionally the Position it belongs to. While a position is set, the lot, processed and due-date
 * setters also write into the position and, when present, its stock. set_position must therefore
 * be called before them for those writes to happen.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Lot implements Serializable {

    private String _lot;
    private BigDecimal _processed;
    private BigDecimal _stock;
    private BigDecimal _expected;
    private Position _position;
    private Date _dueDate;
    private Date _changeDateTime;
    private Boolean _isNew;
    private String _note;
    private int _packQty;



    public String get_lot() {
        return _lot;
    }

    public void set_lot(String _lot) {
        // The serial is written through only when both the position and its stock exist; otherwise
        // only this lot changes.
        if (get_position()!=null && get_position().get_stock()!=null){
            get_position().get_stock().set_objectSerial(_lot);
        }

        this._lot = _lot;
    }

    public BigDecimal get_expected() {
        return _expected;
    }

    public void set_expected(BigDecimal _expected) {
        this._expected = _expected;
    }

    public Boolean get_isNew() {
        return _isNew;
    }

    public void set_isNew(Boolean _isNew) {
        this._isNew = _isNew;
    }

    public BigDecimal get_processed() {
        return _processed;
    }

    public void set_processed(BigDecimal _processed) {
        // The position's current amount1 is moved to prevAmount1 before the new value is written.
        // For example, amount1 5 followed by set_processed(8) leaves prevAmount1 at 5 and amount1
        // at 8. Calling it again with 8 makes prevAmount1 8, so each call shifts the history.
        if (get_position()!=null) {
            get_position().set_prevAmount1(get_position().get_amount1());
            get_position().set_amount1(_processed);
            if (get_position().get_stock()!=null){
                get_position().get_stock().set_objectAmount1(_processed);
            }
        }
        this._processed = _processed;
    }

    public BigDecimal get_stock() {
        return _stock;
    }

    /**
     * Unlike the write-through setters, this stock amount stays on the lot and is not copied to
     * the position.
     */
    public void set_stock(BigDecimal _stock) {
        this._stock = _stock;
    }

    public Position get_position() {
        return _position;
    }

    public void set_position(Position _position) {
        this._position = _position;
    }

    public Date get_dueDate() {
        return _dueDate;
    }

    public void set_dueDate(Date _dueDate) {
        if (get_position()!=null && get_position().get_stock()!=null){
            get_position().get_stock().set_objectDateTime(_dueDate);
        }
        this._dueDate = _dueDate;
    }

    public Date get_changeDateTime() {
        return _changeDateTime;
    }

    public void set_changeDateTime(Date _changeDateTime) {
        this._changeDateTime = _changeDateTime;
    }

    /**
     * The position is set first so that the following setters write through to it, and this lot
     * then shares the same Position object with fromLot. Note, pack quantity, expected amount and
     * change time are not copied. A null fromLot throws NullPointerException. The shared
     * position's prevAmount1 is kept.
     */
    public void cloneLot(Lot fromLot) {
        set_position(fromLot.get_position());
        set_lot(fromLot.get_lot());
        // For example, with prevAmount1 3 and amount1 5 on the shared position, set_processed
        // alone would leave prevAmount1 at 5; saving it here and restoring it afterwards gives
        // back 3.
        BigDecimal prevAmount1 = get_position() != null ? get_position().get_prevAmount1() : null;
        set_processed(fromLot.get_processed());
        if (get_position() != null) {
            get_position().set_prevAmount1(prevAmount1);
        }
        set_stock(fromLot.get_stock());
        set_dueDate(fromLot.get_dueDate());
        set_isNew(fromLot.get_isNew());
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public int get_packQty() {
        return _packQty;
    }

    public void set_packQty(int _packQty) {
        this._packQty = _packQty;
    }
}
