/*
 * Public-field record for one forecast row: warehouse, document, date text, and demand, supply and
 * available amounts.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class StockForecasting {
    public int ID;
    public String WarehouseID;
    public String ForecastingDocument;
    public String ForecastingDate;
    public BigDecimal Demand;
    public BigDecimal Supply;
    public BigDecimal AvailableStock;
}
