/*
 * Collected ticket statistics: text lines, a cash total, the last Head and a list of Position
 * entries.
 */
package si.garleno.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TicketStat {

    private List<String> _statistic;
    private BigDecimal _cashSum;
    private Head _lastHead;
    private List<Position> _positions;

    /**
     * The lists start empty and the sum starts at zero, so callers can append or add at once. Only
     * the last head starts null and must be checked.
     */
    public TicketStat() {
        _statistic = new ArrayList<String>();
        _cashSum = BigDecimal.ZERO;
        _lastHead = null;
        _positions = new ArrayList<Position>();
    }

    public List<String> get_statistic() {
        return _statistic;
    }

    public void set_statistic(List<String> _statistic) {
        this._statistic = _statistic;
    }

    public BigDecimal get_cashSum() {
        return _cashSum;
    }

    public void set_cashSum(BigDecimal _cashSum) {
        this._cashSum = _cashSum;
    }

    public Head get_lastHead() {
        return _lastHead;
    }

    public void set_lastHead(Head _lastHead) {
        this._lastHead = _lastHead;
    }

    public List<Position> get_positions() {
        return _positions;
    }

    /**
     * Stores the given list itself, so the caller and this object share one list afterwards.
     */
    public void set_positions(List<Position> _positions) {
        this._positions = _positions;
    }
}
