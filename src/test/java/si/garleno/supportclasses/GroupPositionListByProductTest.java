package si.garleno.supportclasses;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.garleno.domain.Position;
import si.garleno.domain.PriceCalculatedValues;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;

@RunWith(RobolectricTestRunner.class)
public class GroupPositionListByProductTest {

    @Test
    public void groupingLotsForPrintingLeavesTheDocumentPositionsAsTheyWere() {
        Position first = lotPosition("L1", "1");
        Position second = lotPosition("L2", "2");

        List<Position> grouped = CommonFunctions.groupPositionListByProduct(Arrays.asList(first, second));

        assertEquals(1, grouped.size());
        assertEquals(new BigDecimal("3"), grouped.get(0).get_amount1());
        assertEquals("L1, L2", grouped.get(0).get_stock().get_objectSerial());
        assertEquals(new BigDecimal("1"), first.get_amount1());
        assertEquals("L1", first.get_stock().get_objectSerial());
    }

    private static Position lotPosition(String lot, String amount) {
        Product product = new Product();
        product.set_code("P1");
        product.set_addParam1(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString());
        PriceCalculatedValues prices = new PriceCalculatedValues();
        prices.set_unitPrice(new BigDecimal("2.50"));
        Stock stock = new Stock();
        stock.set_objectSerial(lot);

        Position position = new Position();
        position.set_product(product);
        position.setPriceCalculatedValues(prices);
        position.set_stock(stock);
        position.set_amount1(new BigDecimal(amount));
        return position;
    }
}
