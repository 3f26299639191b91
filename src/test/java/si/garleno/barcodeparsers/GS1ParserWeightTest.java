package si.garleno.barcodeparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;

@RunWith(RobolectricTestRunner.class)
public class GS1ParserWeightTest {

    @Test
    public void inStoreCodeGivesItsWeightAndZeroForWhatItDoesNotCarry() {
        GS1Parser parser = new GS1Parser();

        GS1EAN13WeightPriceQuantity weight = parser.parseGS1EAN13CodeWeightPriceQuantity_Slovenia("2812345012348");
        assertTrue(weight.isMatch());
        assertEquals("2812345", weight.getCode());
        assertEquals(new BigDecimal("1.234"), weight.getWeight());

        // A price code carries no weight; the lot inputs add getWeight() to their running sum.
        GS1EAN13WeightPriceQuantity price = parser.parseGS1EAN13CodeWeightPriceQuantity_Slovenia("2112345012348");
        assertEquals(new BigDecimal("12.34"), price.getPrice());
        assertEquals(0, price.getWeight().signum());

        GS1EAN13WeightPriceQuantity croatian = parser.parseGS1EAN13CodeWeightPriceQuantity_Croatia("2112345012348");
        assertEquals(new BigDecimal("1.234"), croatian.getWeight());
    }
}
