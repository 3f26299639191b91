/*
 * Holds one setting value in three typed forms, integer, text and decimal, whose getters never
 * return null: an unset value reads as 0, an empty string or a new BigDecimal zero.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class DocSettings {
    private Integer IValue;
    public Integer getIValue() {
        if (IValue==null){
            return 0;
        }
        return IValue;
    }
    public void setIValue(Integer IValue) {
        this.IValue = IValue;
    }

    private String CValue;
    public String getCValue() {
        if (CValue==null){
            return "";
        }
        return CValue;
    }
    public void setCValue(String CValue) {
        this.CValue = CValue;
    }

    private BigDecimal FValue;
    public BigDecimal getFValue() {
        if (FValue==null){
            return new BigDecimal(0);
        }
        return FValue;
    }
    public void setFValue(BigDecimal FValue) {
        this.FValue = FValue;
    }
}
