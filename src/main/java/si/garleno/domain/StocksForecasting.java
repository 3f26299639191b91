/*
 * Wrapper around a public list of StockForecasting rows; null until assigned.
 */
package si.garleno.domain;

import java.util.List;

public class StocksForecasting {
    public List<StockForecasting> StockForecasting;
}
