package si.garleno.domain.WSPickingOrder;

import java.math.BigDecimal;

/**
 * What GS1Parser reads from an in-store EAN-13 code: the two-digit prefix (Id), the seven-digit
 * item code and one of weight, price or quantity. The values a code does not carry stay zero, so
 * callers can add or print all three; Match tells whether the code was recognised at all.
 */
public class GS1EAN13WeightPriceQuantity {

    private String Id;
    private String Code;
    private BigDecimal Weight = BigDecimal.ZERO;
    private BigDecimal Price = BigDecimal.ZERO;
    private BigDecimal Quantity = BigDecimal.ZERO;
    private boolean Match;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public BigDecimal getWeight() {
        return Weight;
    }

    public void setWeight(BigDecimal weight) {
        Weight = weight;
    }

    public BigDecimal getPrice() {
        return Price;
    }

    public void setPrice(BigDecimal price) {
        Price = price;
    }

    public BigDecimal getQuantity() {
        return Quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        Quantity = quantity;
    }

    public boolean isMatch() {
        return Match;
    }

    public void setMatch(boolean match) {
        Match = match;
    }
}
