/*
 * Serializable value for one payment method: index, display name and two nullable Boolean flags,
 * with the name as its string form.
 */
package si.garleno.domain;

import java.io.Serializable;

public class PaymentMethod implements Serializable
{

    private int _methodIdx;
    private String _methodName;
    /**
     * Both flags are boxed Booleans and may be null, so unboxing one in an if or into a boolean
     * throws NullPointerException when it is unset.
     */
    private Boolean _cashRegisterImpact;
    private Boolean _defaultMethod;

    public PaymentMethod()
    {
        super();
    }

    /**
     * Fills index, name and the register flag through the setters; the default-method flag stays
     * null.
     */
    public PaymentMethod(int aMethodIdx, String aMethodName, Boolean aCashRegisterImpact)
    {
        this.set_methodIdx (aMethodIdx);
        this.set_methodName (aMethodName);
        this.set_cashRegisterImpact (aCashRegisterImpact);
    }

    @Override
    public String toString()
    {
        return this.get_methodName();
    }

    public int get_methodIdx() {
        return _methodIdx;
    }

    public void set_methodIdx(int _methodIdx) {
        this._methodIdx = _methodIdx;
    }

    public String get_methodName() {
        return _methodName;
    }

    public void set_methodName(String _methodName) {
        this._methodName = _methodName;
    }

    public Boolean get_cashRegisterImpact() {
        return _cashRegisterImpact;
    }

    public void set_cashRegisterImpact(Boolean _cashRegisterImpact) {
        this._cashRegisterImpact = _cashRegisterImpact;
    }

    public Boolean get_defaultMethod() {
        return _defaultMethod;
    }

    public void set_defaultMethod(Boolean _defaultMethod) {
        this._defaultMethod = _defaultMethod;
    }
}
