/*
 * Holds one position entry of a history document: position number, product code and name, Amount1,
 * Price1 and five discounts, all as nullable boxed values. The fields are public and have no
 * defaults, so any value never assigned reads as null, unlike Customer, whose discount getters
 * fall back to zero.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class CustomerPositionHistory {
    /**
     * Position is an Integer, so an unassigned position reads as null rather than 0.
     */
    public Integer Position;
    public String ProductCode;
    public String ProductName;
    /**
     * Amount1 has only getAmount1; it is filled by assigning the public field directly.
     */
    public BigDecimal Amount1;
    public BigDecimal Price1;
    /**
     * Discount through Discount5 are returned as stored, so callers summing them must handle null.
     */
    public BigDecimal Discount;
    public BigDecimal Discount2;
    public BigDecimal Discount3;
    public BigDecimal Discount4;
    public BigDecimal Discount5;

    public Integer getPosition() {
        return Position;
    }

    public void setPosition(Integer position) {
        Position = position;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public BigDecimal getAmount1() {
        return Amount1;
    }

    public void setPrice1(BigDecimal price1) {
        this.Price1 = price1;
    }

    public BigDecimal getPrice1() {
        return Price1;
    }

    public void setDiscount(BigDecimal discount) {
        this.Discount = discount;
    }

    public BigDecimal getDiscount() {
        return Discount;
    }

    public void setDiscount2(BigDecimal discount2) {
        this.Discount2 = discount2;
    }

    public BigDecimal getDiscount2() {
        return Discount2;
    }

    public void setDiscount3(BigDecimal discount3) {
        this.Discount3 = discount3;
    }

    public BigDecimal getDiscount3() {
        return Discount3;
    }

    public void setDiscount4(BigDecimal discount4) {
        this.Discount4 = discount4;
    }

    public BigDecimal getDiscount4() {
        return Discount4;
    }

    public void setDiscount5(BigDecimal discount5) {
        this.Discount5 = discount5;
    }

    public BigDecimal getDiscount5() {
        return Discount5;
    }
}
