/*
 * Carries the outcome of a credit evaluation: an error flag and message, a limit reason, a payment
 * method, the limit, the current debt and an unpaid document head. The two static helpers turn
 * incoming text names into the nested enums and fall back to NONE or CASH_AND_DELAYED_PAYMENT on
 * unknown names. getMessage then turns a reason into display text through an Android Context, so
 * callers parse names first and ask for text second.
 */
package si.garleno.domain;

import android.content.Context;

import java.math.BigDecimal;

import si.garleno.R;

public class CreditPolicyInfo {
    /**
     * _error and _errorMessage are set independently; nothing here keeps them in step, so one can
     * be set without the other.
     */
    private boolean _error;
    private String _errorMessage;
    private enumLimitReason _reason;
    private enumPayMethod _method;
    private BigDecimal _limit;
    private BigDecimal _currentDebt;
    private String _unpaidDocHead;

    public boolean is_error() {
        return _error;
    }

    public void set_error(boolean _error) {
        this._error = _error;
    }

    public String get_errorMessage() {
        return _errorMessage;
    }

    public void set_errorMessage(String _errorMessage) {
        this._errorMessage = _errorMessage;
    }

    public enumLimitReason get_reason() {
        return _reason;
    }

    public void set_reason(enumLimitReason _reason) {
        this._reason = _reason;
    }

    public enumPayMethod get_method() {
        return _method;
    }

    public void set_method(enumPayMethod _method) {
        this._method = _method;
    }

    public BigDecimal get_limit() {
        return _limit;
    }

    public void set_limit(BigDecimal _limit) {
        this._limit = _limit;
    }

    public BigDecimal get_currentDebt() {
        return _currentDebt;
    }

    public void set_currentDebt(BigDecimal _currentDebt) {
        this._currentDebt = _currentDebt;
    }

    public String get_unpaidDocHead() {
        return _unpaidDocHead;
    }

    public void set_unpaidDocHead(String _unpaidDocHead) {
        this._unpaidDocHead = _unpaidDocHead;
    }

    /**
     * Matching is exact and case-sensitive, so any unlisted name, for example "limit" in lower
     * case, maps to NONE just as "None" does. A null name throws NullPointerException, because a
     * switch on a String calls hashCode on it.
     */
    public static enumLimitReason getEnumLimitReasonByName(String name) {
        switch (name) {
            case "Limit":
                return enumLimitReason.LIMIT;
            case "PaymentOverDue":
                return enumLimitReason.PAYMENT_OVERDUE;
            case "PaymentIsLate":
                return enumLimitReason.PAYMENT_IS_LATE;
            case "CustomerCashOnly":
                return enumLimitReason.CUSTOMER_CASH_ONLY;
            case "GeneralBlockade":
                return enumLimitReason.GENERAL_BLOCKADE;
            case "None":
                return enumLimitReason.NONE;
            default:
                return enumLimitReason.NONE;
        }
    }

    /**
     * Unknown names fall out of the switch to the same CASH_AND_DELAYED_PAYMENT that
     * "CashAndDelayedPayment" returns, so "Cash" also gives that value; null throws
     * NullPointerException.
     */
    public static enumPayMethod getEnumPayMethodByName(String name) {
        switch (name) {
            case "CashOnly":
                return enumPayMethod.CASH_ONLY;
            case "SaleBan":
                return enumPayMethod.SALE_BAN;
            case "CashAndDelayedPayment":
                return enumPayMethod.CASH_AND_DELAYED_PAYMENT;
        }

        return enumPayMethod.CASH_AND_DELAYED_PAYMENT;
    }

    /**
     * Uses only the limitReason argument and none of the instance fields; each reason except NONE
     * maps to one string resource resolved through context, so the text follows the app's current
     * locale.
     */
    public String getMessage(enumLimitReason limitReason, Context context) {
        switch (limitReason) {

            // celotno blokiranje za kupca
            case GENERAL_BLOCKADE: {
                return context.getString(R.string.credit_policy_info_get_message_general_blockade);
            }

            // poplačilo je zapadlo
            case PAYMENT_OVERDUE: {
                return context.getString(R.string.credit_policy_info_get_message_payment_overdue);
            }

            // poplačilo je zamujeno
            case PAYMENT_IS_LATE: {
                return context.getString(R.string.credit_policy_info_get_message_payment_is_late);
            }

            case CUSTOMER_CASH_ONLY: {
                return context.getString(R.string.credit_policy_info_get_message_customer_cash_only);
            }

            // limit
            case LIMIT: {
                return context.getString(R.string.credit_policy_info_get_message_limit);
            }

            // nič ni narobe in ni napake
            case NONE: {
                // NONE gets the literal "/" rather than a string resource.
                return "/";
            }
        }

        // Java does not treat a switch statement over an enum as exhaustive, so a return is
        // required here; a null limitReason throws at the switch before reaching it.
        return "/";
    }

    public enum enumLimitReason
    {
        LIMIT, PAYMENT_OVERDUE, PAYMENT_IS_LATE, CUSTOMER_CASH_ONLY, GENERAL_BLOCKADE, NONE;
    }

    public enum enumPayMethod
    {
        CASH_AND_DELAYED_PAYMENT, CASH_ONLY, SALE_BAN;
    }
}
