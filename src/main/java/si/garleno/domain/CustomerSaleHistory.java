/*
 * Plain mutable record of a flag, a user name, a creation time, an amount, two prices and two sets
 * of five numbered discounts. Every field is public and also has a getter and setter that read or
 * write it directly, so callers may use either path and both see the same value. No field is
 * initialised, so the BigDecimal, String and Date fields start as null and the flag as false.
 * Nothing here checks, rounds or computes anything.
 */
package si.garleno.domain;

import java.math.BigDecimal;
import java.util.Date;

public class CustomerSaleHistory {
    /**
     * Public like every field here; isErpDocument and setErpDocument only mirror it, so a direct
     * field write bypasses nothing.
     */
    public boolean ErpDocument;
    public boolean isErpDocument() {
        return ErpDocument;
    }
    public void setErpDocument(boolean erpDocument) {
        ErpDocument = erpDocument;
    }

    public String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Declared with the fully qualified java.util.Date, the same type as the imported Date used by
     * its accessors.
     */
    public java.util.Date DTCreation;

    public Date getDTCreation() {
        return DTCreation;
    }

    public void setDTCreation(Date DTCreation) {
        this.DTCreation = DTCreation;
    }

    /**
     * Amount1, Price1 and Price2 are stored exactly as given, with no scale or rounding applied,
     * and stay null until set.
     */
    public BigDecimal Amount1;

    public BigDecimal getAmount1() {
        return Amount1;
    }

    public void setAmount1(BigDecimal amount1) {
        Amount1 = amount1;
    }

    public BigDecimal Price1;

    public BigDecimal getPrice1() {
        return Price1;
    }

    public void setPrice1(BigDecimal price1) {
        Price1 = price1;
    }

    public BigDecimal Price2;

    public BigDecimal getPrice2() {
        return Price2;
    }

    public void setPrice2(BigDecimal price2) {
        Price2 = price2;
    }

    /**
     * First of five customer discount slots, numbered 1 to 5 only by name; this class never
     * combines or orders them.
     */
    public BigDecimal CustomerDiscount1;

    public BigDecimal getCustomerDiscount1() {
        return CustomerDiscount1;
    }

    public void setCustomerDiscount1(BigDecimal customerDiscount1) {
        CustomerDiscount1 = customerDiscount1;
    }


    public BigDecimal CustomerDiscount2;

    public BigDecimal getCustomerDiscount2() {
        return CustomerDiscount2;
    }

    public void setCustomerDiscount2(BigDecimal customerDiscount2) {
        CustomerDiscount2 = customerDiscount2;
    }

    public BigDecimal CustomerDiscount3;

    public BigDecimal getCustomerDiscount3() {
        return CustomerDiscount3;
    }

    public void setCustomerDiscount3(BigDecimal customerDiscount3) {
        CustomerDiscount3 = customerDiscount3;
    }

    public BigDecimal CustomerDiscount4;

    public BigDecimal getCustomerDiscount4() {
        return CustomerDiscount4;
    }

    public void setCustomerDiscount4(BigDecimal customerDiscount4) {
        CustomerDiscount4 = customerDiscount4;
    }

    public BigDecimal CustomerDiscount5;

    public BigDecimal getCustomerDiscount5() {
        return CustomerDiscount5;
    }

    public void setCustomerDiscount5(BigDecimal customerDiscount5) {
        CustomerDiscount5 = customerDiscount5;
    }

    /**
     * Second group of five position discount slots, kept apart from the customer ones and likewise
     * never combined here.
     */
    public BigDecimal PositionDiscount1;

    public BigDecimal getPositionDiscount1() {
        return PositionDiscount1;
    }

    public void setPositionDiscount1(BigDecimal positionDiscount1) {
        PositionDiscount1 = positionDiscount1;
    }

    public BigDecimal PositionDiscount2;

    public BigDecimal getPositionDiscount2() {
        return PositionDiscount2;
    }

    public void setPositionDiscount2(BigDecimal positionDiscount2) {
        PositionDiscount2 = positionDiscount2;
    }

    public BigDecimal PositionDiscount3;

    public BigDecimal getPositionDiscount3() {
        return PositionDiscount3;
    }

    public void setPositionDiscount3(BigDecimal positionDiscount3) {
        PositionDiscount3 = positionDiscount3;
    }

    public BigDecimal PositionDiscount4;

    public BigDecimal getPositionDiscount4() {
        return PositionDiscount4;
    }

    public void setPositionDiscount4(BigDecimal positionDiscount4) {
        PositionDiscount4 = positionDiscount4;
    }

    public BigDecimal PositionDiscount5;

    public BigDecimal getPositionDiscount5() {
        return PositionDiscount5;
    }

    public void setPositionDiscount5(BigDecimal positionDiscount5) {
        PositionDiscount5 = positionDiscount5;
    }
}
