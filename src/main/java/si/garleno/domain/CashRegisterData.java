/*
 * Serializable snapshot of register data: starting and final cash amounts, open and close dates, a
 * list of document ranges, a head string and a breakdown of amounts keyed by payment type string.
 * The getters and setters store and return the given references, so the Date, List and Map objects
 * stay shared with whoever passed them in.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CashRegisterData implements Serializable {
    private BigDecimal _cashRegisterStartCashAmount;
    /**
     * Date is mutable, so a caller that changes a returned or passed Date also changes the value
     * held here.
     */
    private Date _cashregisterOpenDate;
    private Date _cashRegisterCloseDate;
    private BigDecimal _cashRegisterFinalCashAmount;
    /**
     * Serializing an instance also serializes the DocumentRange elements and the map's contents,
     * which therefore must be serializable for writing to succeed.
     */
    private List<DocumentRange> _documentRangeList;
    private String _cashRegisterHead;
    /**
     * Nothing checks that the breakdown amounts add up to the start or final cash amount.
     */
    private Map<String, BigDecimal> _paymentTypeBreakdown;

    public BigDecimal get_cashRegisterStartCashAmount() {
        return _cashRegisterStartCashAmount;
    }

    public void set_cashRegisterStartCashAmount(BigDecimal _cashRegisterStartCashAmount) {
        this._cashRegisterStartCashAmount = _cashRegisterStartCashAmount;
    }

    public BigDecimal get_cashRegisterFinalCashAmount() {
        return _cashRegisterFinalCashAmount;
    }

    public void set_cashRegisterFinalCashAmount(
            BigDecimal _cashRegisterFinalCashAmount) {
        this._cashRegisterFinalCashAmount = _cashRegisterFinalCashAmount;
    }

    public List<DocumentRange> get_documentRangeList() {
        return _documentRangeList;
    }

    public void set_documentRangeList(List<DocumentRange> _documentRangeList) {
        this._documentRangeList = _documentRangeList;
    }

    public String get_cashRegisterHead() {
        return _cashRegisterHead;
    }

    public void set_cashRegisterHead(String _cashRegisterHead) {
        this._cashRegisterHead = _cashRegisterHead;
    }

    public Map<String, BigDecimal> get_paymentTypeBreakdown() {
        return _paymentTypeBreakdown;
    }

    public void set_paymentTypeBreakdown(
            Map<String, BigDecimal> _paymentTypeBreakdown) {
        this._paymentTypeBreakdown = _paymentTypeBreakdown;
    }

    public Date get_cashregisterOpenDate() {
        return _cashregisterOpenDate;
    }

    public void set_cashregisterOpenDate(Date _cashregisterOpenDate) {
        this._cashregisterOpenDate = _cashregisterOpenDate;
    }

    public Date get_cashRegisterCloseDate() {
        return _cashRegisterCloseDate;
    }

    public void set_cashRegisterCloseDate(Date _cashRegisterCloseDate) {
        this._cashRegisterCloseDate = _cashRegisterCloseDate;
    }


}
