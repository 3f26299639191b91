/*
 * Computes line-level and document-level price values for sales document positions: unit and line
 * totals, stacked percentage or fixed discounts, tax amounts, and per-tax-rate totals.
 * getPositionPrices picks a calculation family by an integer version. It runs a per-position
 * method that stores a new PriceCalculatedValues on each Position in the list, then folds those
 * values into a PriceSumValues that replaces the one on the Head. For version 303, repeated
 * product codes are also priced as one merged line, and the difference is reconciled onto the line
 * with the largest quantity. All arithmetic is BigDecimal with explicit scales, and the shared
 * decimal-precision field sets how sums are rounded in two of the per-position methods.
 */
package si.garleno.pricelist;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PriceCalculatedValues;
import si.garleno.domain.PriceSumValues;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Between calls an instance keeps only the precision setting. Each pricing call mutates the passed
 * positions and head, so callers should not share one list across concurrent calls.
 */
public class PriceCalculation {
    private DbComm mDb;
    /**
     * Sets how many decimals the discount, tax and base sums use in
     * getPantheonCalculatedPriceValuesForPosition_v2 and getSaopCalculatedPriceValuesForPosition.
     * It starts at 2 and is read only through getmPriceDecimalPrecision.
     */
    private int mPriceDecimalPrecision = 2;
    private DocInfo mDocInfo;

    /**
     * Clamps lazily. A stored value below 2, including zero or a negative number, is overwritten
     * with 2 on the first read, so sums are never rounded to fewer than two decimals. Example:
     * after setmPriceDecimalPrecision(0), the next calculation produces scale-2 sums and the field
     * holds 2 from then on.
     */
    private int getmPriceDecimalPrecision() {
        if (mPriceDecimalPrecision < 2)
            mPriceDecimalPrecision = 2;
        return mPriceDecimalPrecision;
    }

    /**
     * Stores the value as given, with no check; the lower bound is applied on read. Set it before
     * calling getPositionPrices, because the per-position methods read it at the start of every
     * position.
     */
    public void setmPriceDecimalPrecision(int priceDecimalPrecision) {
        mPriceDecimalPrecision = priceDecimalPrecision;
    }

    /**
     * Entry point for pricing a whole list. 303 runs getSapPositionPrices_v2, which merges
     * repeated codes. 304 runs getSaopPriceList, which also applies head-level customer discounts.
     * 301 and every other value run getPantheonPriceList_v2, the default reached through
     * getSimplePrices. Positions are updated in place and head receives a new PriceSumValues. The
     * returned flag comes only from the 303 branch; the other branches leave it true.
     */
    public boolean getPositionPrices(List<Position> positionList, Head head, int version, Context context) {
        boolean result = true;
        Boolean test = false;
        if (test) {
            if (positionList == null)
                positionList = new ArrayList<Position>();
            positionList.clear();
            Position tmpPosition = null;

            tmpPosition = new Position();
            tmpPosition.set_code("");
            tmpPosition.set_price2(BigDecimal.valueOf(24.8000)); //PR00
            tmpPosition.set_amount1(BigDecimal.valueOf(333));
            tmpPosition.set_discount(BigDecimal.valueOf(15)); //ZK01
            tmpPosition.set_sAPDiscountType("ZK01");
            tmpPosition.set_discount2(BigDecimal.valueOf(0)); //ZAP1
            tmpPosition.set_sAPDiscount2Type(""); // TYPEZAP1
            tmpPosition.set_discount3(BigDecimal.valueOf(2.7323)); //ZAP4
            tmpPosition.set_sAPDiscount3Type("ZAP4");
            Product tmpProduct = new Product();
            tmpProduct.set_code("53157");
            tmpProduct.set_tax(BigDecimal.valueOf(9.50)); //SF10
            tmpPosition.set_product(tmpProduct);
            positionList.add(tmpPosition);

            tmpPosition = new Position();
            tmpPosition.set_code("");
            tmpPosition.set_price2(BigDecimal.valueOf(18.9900)); //PR00
            tmpPosition.set_amount1(BigDecimal.valueOf(243));
            tmpPosition.set_discount(BigDecimal.valueOf(16)); //ZK01
            tmpPosition.set_sAPDiscountType("ZK01");
            tmpPosition.set_discount2(BigDecimal.valueOf(0)); //ZAP1
            tmpPosition.set_sAPDiscount2Type(""); // TYPEZAP1
            tmpPosition.set_discount3(BigDecimal.valueOf(2.2650)); //ZAP4
            tmpPosition.set_sAPDiscount3Type("ZAP4");
            tmpProduct = new Product();
            tmpProduct.set_code("53185");
            tmpProduct.set_tax(BigDecimal.valueOf(9.50)); //SF10
            tmpPosition.set_product(tmpProduct);
            positionList.add(tmpPosition);

            tmpPosition = new Position();
            tmpPosition.set_code("");
            tmpPosition.set_price2(BigDecimal.valueOf(0.87060)); //PR00
            tmpPosition.set_amount1(BigDecimal.valueOf(45));
            tmpPosition.set_discount(BigDecimal.valueOf(0)); //ZK01
            tmpPosition.set_sAPDiscountType("ZK01");
            tmpPosition.set_discount2(BigDecimal.valueOf(0)); //ZAP1
            tmpPosition.set_sAPDiscount2Type(""); // TYPEZAP1
            tmpPosition.set_discount3(BigDecimal.valueOf(0)); //ZAP4
            tmpPosition.set_sAPDiscount3Type("");
            tmpProduct = new Product();
            tmpProduct.set_code("124664");
            tmpProduct.set_tax(BigDecimal.valueOf(9.50)); //SF10
            tmpPosition.set_product(tmpProduct);
            positionList.add(tmpPosition);

            tmpPosition = new Position();
            tmpPosition.set_code("");
            tmpPosition.set_price2(BigDecimal.valueOf(10.5000)); //PR00
            tmpPosition.set_amount1(BigDecimal.valueOf(207));
            tmpPosition.set_discount(BigDecimal.valueOf(7)); //ZK01
            tmpPosition.set_sAPDiscountType("ZK01");
            tmpPosition.set_discount2(BigDecimal.valueOf(0)); //ZAP1
            tmpPosition.set_sAPDiscount2Type(""); // TYPEZAP1
            tmpPosition.set_discount3(BigDecimal.valueOf(0)); //ZAP4
            tmpPosition.set_sAPDiscount3Type("");
            tmpProduct = new Product();
            tmpProduct.set_code("1002712");
            tmpProduct.set_tax(BigDecimal.valueOf(9.50)); //SF10
            tmpPosition.set_product(tmpProduct);
            positionList.add(tmpPosition);


        }
        // Error handling differs by branch. getSapPositionPrices_v2 has no try block, so an
        // exception there reaches the caller. The other aggregations catch and log it, and head
        // keeps its previous sums if the failure happened before their final assignment.
        switch (version) {
            case 303:
                result = getSapPositionPrices_v2(positionList, head);
                break;
            case 304:
                getSaopPriceList(positionList, head);
                break;
            case 301:
                getPantheonPriceList_v2(positionList, head);
                break;
            default:
                getSimplePrices(positionList, head);
                break;
        }
        return result;
    }

    /**
     * Recomputes one position without touching the head totals. Only version 303 does any work,
     * filling the position's PriceCalculatedValues through getSapCalculatedPriceValuesForPosition.
     * Versions 300 and 301 and all other values return the position as passed. No merging of
     * repeated codes happens here, so a repeated product can get values that differ from what
     * getPositionPrices assigns to the largest line of its group.
     */
    public Position getSinglePositionPrices(Position position, Head head, int version, Context context) {

        switch (version) {
            case 300:
                break;
            case 303:
                position = getSapCalculatedPriceValuesForPosition(position);
                break;
            case 301:

                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Two-pass aggregation built on getPantheonCalculatedPriceValuesForPosition. The first pass
     * prices every position and the second reads each position's PriceCalculatedValues into a new
     * PriceSumValues, so the passes must stay in this order. Any exception is logged with its
     * message, or with toString when the message is null, and then swallowed.
     */
    private boolean getPantheonPriceList(List<Position> positionList, Head head) {
        try {
            //calculate price values for every position
            for (int i = 0; i < positionList.size(); i++) {
                Position tmpPosition = getPantheonCalculatedPriceValuesForPosition(positionList.get(i));
                // The per-position method returns the same Position it received, now carrying its
                // PriceCalculatedValues, so writing it back keeps the list order and indices
                // unchanged.
                positionList.set(i, tmpPosition);
            }


            //summarize values
            PriceSumValues priceSumValues = new PriceSumValues();
            int maxAmountForPayOnPosition = -1;
            for (int i = 0; i < positionList.size(); i++) {
                PriceCalculatedValues posPriceVal = positionList.get(i).getPriceCalculatedValues();

                // Tax maps are keyed by the position's tax rate. The first position at a rate
                // seeds the entry and later ones add to it. Example: rates 22, 9.5, 22 with tax
                // sums 2.20, 0.95, 4.40 give {22: 6.60, 9.5: 0.95}.
                if (priceSumValues.get_taxValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxSum = priceSumValues.get_taxValues().get(posPriceVal.get_tax()).add(posPriceVal.get_taxSum());
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), tempTaxSum);
                } else {
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), posPriceVal.get_taxSum());
                }

                if (priceSumValues.get_taxBaseValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxBaseSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(posPriceVal.get_totalTaxBase());
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), tempTaxBaseSum);
                } else {
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), posPriceVal.get_totalTaxBase());
                }

                // sumBrutPrice gathers totalPrice, which this family sets to the undiscounted
                // PR00Sum. The gap between brut and tax base computed below therefore becomes the
                // document discount.
                priceSumValues.set_sumBrutPrice(priceSumValues.get_sumBrutPrice().add(posPriceVal.get_totalPrice()));
                if (maxAmountForPayOnPosition == -1)
                    maxAmountForPayOnPosition = i;
                else if (posPriceVal.get_totalPrice().compareTo(positionList.get(maxAmountForPayOnPosition).getPriceCalculatedValues().get_totalPrice()) == 1)
                    maxAmountForPayOnPosition = i;
            }
            // The grand tax base is rebuilt from the per-rate map instead of being accumulated in
            // the loop, so it always equals the sum of the map entries.
            Set<BigDecimal> TaxKeys = priceSumValues.get_taxBaseValues().keySet();
            priceSumValues.set_sumTaxBase(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTaxBase(priceSumValues.get_sumTaxBase().add(priceSumValues.get_taxBaseValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            head.getPriceSumValues().set_sumTax(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTax(priceSumValues.get_sumTax().add(priceSumValues.get_taxValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            priceSumValues.get_taxBrutValues().clear();
            for (BigDecimal key : TaxKeys) {
                // Gross per rate is that rate's base plus its tax. It iterates the tax keys but
                // reads the base map, which works because the loop above put every rate into both
                // maps.
                priceSumValues.get_taxBrutValues().put(key, priceSumValues.get_taxBaseValues().get(key).add(priceSumValues.get_taxValues().get(key)));
            }

            // sumDiscount is brut minus tax base. sumPriceForPay is brut minus that discount plus
            // tax, which reduces to tax base plus tax. Example: brut 100.00, tax base 85.00 and
            // tax 8.50 give a discount of 15.00 and an amount to pay of 93.50.
            priceSumValues.set_sumDiscount(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumTaxBase()));
            priceSumValues.set_sumPriceForPay(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumDiscount()).add(priceSumValues.get_sumTax()));

            // Head's sums are replaced only once every step above has succeeded; an earlier
            // exception leaves the previous head sums in place.
            head.setPriceSumValues(priceSumValues);
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLogWarning("getPantheonPriceList", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
        return false;

    }

    /**
     * Default aggregation for 301 and unknown versions. It has the same two-pass shape as
     * getPantheonPriceList but uses the _v2 per-position method, which handles two discounts and
     * the configurable precision, and it also totals positionSumBase.
     */
    private boolean getPantheonPriceList_v2(List<Position> positionList, Head head) {
        try {
            //calculate price values for every position
            for (int i = 0; i < positionList.size(); i++) {
                // Pricing of every position must finish before the summary loop, which reads
                // getPriceCalculatedValues from each list entry.
                Position tmpPosition = getPantheonCalculatedPriceValuesForPosition_v2(positionList.get(i));
                positionList.set(i, tmpPosition);
            }


            //summarize values
            PriceSumValues priceSumValues = new PriceSumValues();
            int maxAmountForPayOnPosition = -1;
            for (int i = 0; i < positionList.size(); i++) {
                PriceCalculatedValues posPriceVal = positionList.get(i).getPriceCalculatedValues();

                if (priceSumValues.get_taxValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxSum = priceSumValues.get_taxValues().get(posPriceVal.get_tax()).add(posPriceVal.get_taxSum());
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), tempTaxSum);
                } else {
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), posPriceVal.get_taxSum());
                }

                if (priceSumValues.get_taxBaseValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxBaseSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(posPriceVal.get_totalTaxBase());
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), tempTaxBaseSum);
                } else {
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), posPriceVal.get_totalTaxBase());
                }

                priceSumValues.set_sumBrutPrice(priceSumValues.get_sumBrutPrice().add(posPriceVal.get_totalPrice()));
                if (maxAmountForPayOnPosition == -1)
                    maxAmountForPayOnPosition = i;
                else if (posPriceVal.get_totalPrice().compareTo(positionList.get(maxAmountForPayOnPosition).getPriceCalculatedValues().get_totalPrice()) == 1)
                    maxAmountForPayOnPosition = i;

                // positionSumBase collects each line's base before customer discounts. The _v2
                // per-position method compounds and rounds that base exactly like totalTaxBase, so
                // here positionSumBase and sumTaxBase come out equal.
                priceSumValues.set_positionSumBase(priceSumValues.get_positionSumBase().add(posPriceVal.get_totalTaxBase_withoutCustomerDiscount()));
            }
            Set<BigDecimal> TaxKeys = priceSumValues.get_taxBaseValues().keySet();
            priceSumValues.set_sumTaxBase(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTaxBase(priceSumValues.get_sumTaxBase().add(priceSumValues.get_taxBaseValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            head.getPriceSumValues().set_sumTax(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTax(priceSumValues.get_sumTax().add(priceSumValues.get_taxValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            priceSumValues.get_taxBrutValues().clear();
            for (BigDecimal key : TaxKeys) {
                priceSumValues.get_taxBrutValues().put(key, priceSumValues.get_taxBaseValues().get(key).add(priceSumValues.get_taxValues().get(key)));
            }

            priceSumValues.set_sumDiscount(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumTaxBase()));
            priceSumValues.set_sumPriceForPay(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumDiscount()).add(priceSumValues.get_sumTax()));

            head.setPriceSumValues(priceSumValues);
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLogWarning("getPantheonPriceList_v2", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
        return false;

    }

    /**
     * Aggregation for version 304. Positions are priced with
     * getSaopCalculatedPriceValuesForPosition, which applies five position discounts and then the
     * head's five customer discounts. Totals are built as in the other families, plus one running
     * sum for each discount slot.
     */
    private boolean getSaopPriceList(List<Position> positionList, Head head) {
        try {
            //calculate price values for every position
            for (int i = 0; i < positionList.size(); i++) {
                // Head is passed in because the per-position method takes its customer discount
                // percentages from it, so every line gets the same head-level discounts.
                Position tmpPosition = getSaopCalculatedPriceValuesForPosition(positionList.get(i), head);
                positionList.set(i, tmpPosition);
            }

            //summarize values
            PriceSumValues priceSumValues = new PriceSumValues();
            int maxAmountForPayOnPosition = -1;
            for (int i = 0; i < positionList.size(); i++) {
                PriceCalculatedValues posPriceVal = positionList.get(i).getPriceCalculatedValues();

                if (priceSumValues.get_taxValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxSum = priceSumValues.get_taxValues().get(posPriceVal.get_tax()).add(posPriceVal.get_taxSum());
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), tempTaxSum);
                } else {
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), posPriceVal.get_taxSum());
                }

                if (priceSumValues.get_taxBaseValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxBaseSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(posPriceVal.get_totalTaxBase());
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), tempTaxBaseSum);
                } else {
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), posPriceVal.get_totalTaxBase());
                }

                priceSumValues.set_sumBrutPrice(priceSumValues.get_sumBrutPrice().add(posPriceVal.get_totalPrice()));
                if (maxAmountForPayOnPosition == -1)
                    maxAmountForPayOnPosition = i;
                else if (posPriceVal.get_totalPrice().compareTo(positionList.get(maxAmountForPayOnPosition).getPriceCalculatedValues().get_totalPrice()) == 1)
                    maxAmountForPayOnPosition = i;

                // Each discount-slot sum is added only when present. The per-position method sets
                // a slot's sum only when that slot's percentage is nonzero, or sets every slot to
                // zero when no discount applies at all. A line with some discounts therefore
                // leaves its other slots null.
                if (posPriceVal.get_discount1Sum() != null)
                    priceSumValues.set_sumPositionDiscount1(priceSumValues.get_sumPositionDiscount1().add(posPriceVal.get_discount1Sum()));

                if (posPriceVal.get_discount2Sum() != null)
                    priceSumValues.set_sumPositionDiscount2(priceSumValues.get_sumPositionDiscount2().add(posPriceVal.get_discount2Sum()));

                if (posPriceVal.get_discount3Sum() != null)
                    priceSumValues.set_sumPositionDiscount3(priceSumValues.get_sumPositionDiscount3().add(posPriceVal.get_discount3Sum()));

                if (posPriceVal.get_discount4Sum() != null)
                    priceSumValues.set_sumPositionDiscount4(priceSumValues.get_sumPositionDiscount4().add(posPriceVal.get_discount4Sum()));

                if (posPriceVal.get_discount5Sum() != null)
                    priceSumValues.set_sumPositionDiscount5(priceSumValues.get_sumPositionDiscount5().add(posPriceVal.get_discount5Sum()));


                if (posPriceVal.get_customerDiscount1Sum() != null)
                    priceSumValues.set_sumCustomerDiscount1(priceSumValues.get_sumCustomerDiscount1().add(posPriceVal.get_customerDiscount1Sum()));

                if (posPriceVal.get_customerDiscount2Sum() != null)
                    priceSumValues.set_sumCustomerDiscount2(priceSumValues.get_sumCustomerDiscount2().add(posPriceVal.get_customerDiscount2Sum()));

                if (posPriceVal.get_customerDiscount3Sum() != null)
                    priceSumValues.set_sumCustomerDiscount3(priceSumValues.get_sumCustomerDiscount3().add(posPriceVal.get_customerDiscount3Sum()));

                if (posPriceVal.get_customerDiscount4Sum() != null)
                    priceSumValues.set_sumCustomerDiscount4(priceSumValues.get_sumCustomerDiscount4().add(posPriceVal.get_customerDiscount4Sum()));

                if (posPriceVal.get_customerDiscount5Sum() != null)
                    priceSumValues.set_sumCustomerDiscount5(priceSumValues.get_sumCustomerDiscount5().add(posPriceVal.get_customerDiscount5Sum()));

                // Here the base is taken before customer discounts, so positionSumBase minus
                // sumTaxBase is the amount removed by the head-level discounts. Example: one line
                // with a base of 9.00 before and 8.55 after a 5% customer discount gives
                // positionSumBase 9.00 and sumTaxBase 8.55.
                priceSumValues.set_positionSumBase(priceSumValues.get_positionSumBase().add(posPriceVal.get_totalTaxBase_withoutCustomerDiscount()));

            }
            Set<BigDecimal> TaxKeys = priceSumValues.get_taxBaseValues().keySet();
            priceSumValues.set_sumTaxBase(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTaxBase(priceSumValues.get_sumTaxBase().add(priceSumValues.get_taxBaseValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            head.getPriceSumValues().set_sumTax(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                // Each addition is rounded HALF_UP to two decimals, because this family keeps the
                // per-position taxSum at four decimals; the per-rate map entries stay at four.
                // Example: rate sums 1.8810 and 0.4725 give 1.88 after the first step, then 1.88 +
                // 0.4725 = 2.3525, which rounds to 2.35.
                priceSumValues.set_sumTax(priceSumValues.get_sumTax().add(priceSumValues.get_taxValues().get(key)).setScale(2, RoundingMode.HALF_UP));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            priceSumValues.get_taxBrutValues().clear();
            for (BigDecimal key : TaxKeys) {
                priceSumValues.get_taxBrutValues().put(key, priceSumValues.get_taxBaseValues().get(key).add(priceSumValues.get_taxValues().get(key)));
            }

            // sumPriceForPay reduces to sumTaxBase plus the rounded sumTax, so the amount to pay
            // is at two decimals whenever the configured precision is two.
            priceSumValues.set_sumDiscount(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumTaxBase()));
            priceSumValues.set_sumPriceForPay(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumDiscount()).add(priceSumValues.get_sumTax()));

            head.setPriceSumValues(priceSumValues);
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLogWarning("getSaopPriceList", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
        return false;

    }

    /**
     * Older variant of getSapPositionPrices_v2. It works on PositionPriceValues entries held in a
     * map keyed by list index rather than on the positions directly. It merges repeated product
     * codes and writes per-rate and grand totals straight into a PriceSumValues that is assigned
     * to head before any line is processed.
     */
    private boolean getSapPositionPrices(List<Position> positions, Head head) {
        boolean result = true;

        try {

            //Isti artikel se lahko pojavi večkrat. Potrebno ga je zdruziti in izracunati pravilen rabat.
            //Za vsak artikel poiščemo pozicijo z največjo količino.

            BigDecimal Skupaj = BigDecimal.ZERO;
            // Running total of discount1Sum over all lines; at the end it becomes head's
            // sumDiscount.
            BigDecimal SkupajPopust = BigDecimal.ZERO;
            //naredi priceSumValues!
            head.setPriceSumValues(new PriceSumValues());

            // With an empty list all per-line work is skipped, and the totals below come out zero
            // because the maps are empty.
            if (positions.size() > 0) {
                //naredi dictionary - Key = code; - PositionDetails = serials; serialsTableIds; sumAmount; maxAmount; maxAmountPositionId

                HashMap<String, PositionDetails> posDetailsDict = new HashMap<>();
                // map holds the per-line working values keyed by list index. The merge step can
                // then overwrite the largest line's entry, and the final loop reads the merged
                // values back by the same index.
                HashMap<Integer, PositionPriceValues> map = new HashMap<>();
                BigDecimal zeroValue = BigDecimal.ZERO;


                for (int i = 0; i < positions.size(); i++) {

                    // First pass groups lines by product code. When a code is seen again, the
                    // group is marked as repeated, the index is recorded and the amount is added.
                    // maxAmountPositionId moves only on a strictly larger amount, so on ties the
                    // earliest line stays the target. Example: amounts 5, 5, 8 for one code give
                    // sumAmount 18 and target index 2.
                    if (posDetailsDict.containsKey(positions.get(i).get_product().get_code())) {
                        PositionDetails posDet = posDetailsDict.get(positions.get(i).get_product().get_code());
                        posDet.set_serials(true); // ce je ze tam potem so v bazi serije in je serials seveda true

                        posDet.get_serialsTableIds().add(i);
                        BigDecimal tempAmount = positions.get(i).get_amount1();
                        posDet.set_sumAmount(posDet.get_sumAmount().add(tempAmount));
                        if (posDet.get_maxAmount().compareTo(tempAmount) == -1) {
                            posDet.set_maxAmount(tempAmount);
                            posDet.set_maxAmountPositionId(i);
                        }
                        posDetailsDict.put(positions.get(i).get_product().get_code(), posDet);
                    } else {
                        PositionDetails posDet = new PositionDetails();
                        posDet.set_code(positions.get(i).get_product().get_code());
                        posDet.get_serialsTableIds().add(i);
                        BigDecimal tempAmount = positions.get(i).get_amount1();
                        posDet.set_sumAmount(posDet.get_sumAmount().add(tempAmount));
                        posDet.set_maxAmount(tempAmount);
                        posDet.set_maxAmountPositionId(i);
                        posDetailsDict.put(positions.get(i).get_product().get_code(), posDet);
                    }
                }


                for (int i = 0; i < positions.size(); i++) {
                    // A fresh working entry per line, built in a fixed order: unit price first,
                    // then line totals, discount2, discount1 and tax, each step reading the one
                    // before it.
                    PositionPriceValues posPriceVal = new PositionPriceValues();
                    posPriceVal.set_amount(positions.get(i).get_amount1());

                    // PR00Sum starts as price1 treated as a line total. roundAwayFromZero with 4
                    // decimals leaves it unchanged, because its factor of 0.0001 is below the
                    // 0.001 threshold.
                    if (positions.get(i).get_price1() != null)
                        posPriceVal.set_PR00Sum(roundAwayFromZero(positions.get(i).get_price1(), 4));
                    else
                        posPriceVal.set_PR00(BigDecimal.ZERO);
                    BigDecimal pr00Unit;
                    // The unit price is the line total divided by the absolute amount at 10
                    // decimals. A zero amount yields a unit price of zero instead of a division
                    // error. Example: price1 30.00 and amount 3 give PR00 10.0000000000.
                    if (!positions.get(i).get_amount1().equals(BigDecimal.ZERO))
                        pr00Unit = posPriceVal.get_PR00Sum().divide(positions.get(i).get_amount1().abs(), 10, RoundingMode.HALF_UP);
                    else
                        pr00Unit = BigDecimal.ZERO;
                    posPriceVal.set_PR00(pr00Unit);

                    posPriceVal.set_discount1(positions.get(i).get_discount());
                    posPriceVal.set_discount2(positions.get(i).get_discount2());
                    posPriceVal.set_discount2Type(positions.get(i).get_sAPDiscount2Type() != null ? positions.get(i).get_sAPDiscount2Type().toUpperCase() : null);
                    posPriceVal.set_ZAP4(positions.get(i).get_discount3());
                    posPriceVal.set_tax(positions.get(i).get_product().get_tax());

                    // PR00Sum is rebuilt as unit price times the signed amount, so a negative
                    // amount gives a negative line total even when price1 was positive.
                    if (posPriceVal.get_PR00() != null && posPriceVal.get_amount() != null)
                        posPriceVal.set_PR00Sum(posPriceVal.get_PR00().multiply(posPriceVal.get_amount()));
                    if (posPriceVal.get_ZAP4() != null && posPriceVal.get_amount() != null)
                        posPriceVal.set_ZAP4Sum(posPriceVal.get_ZAP4().multiply(posPriceVal.get_amount()));

                    // discount2 applies only when it is nonzero. Type ZAP1 is a percentage of
                    // PR00Sum minus ZAP4Sum, rounded away from zero to 2 decimals. Type ZAP2 is a
                    // per-unit amount multiplied by the quantity. Example: PR00Sum 100, ZAP4Sum 10
                    // and a ZAP1 of 5% give 4.50.
                    if (posPriceVal.get_discount2() != null && !posPriceVal.get_discount2().equals(BigDecimal.ZERO)) {
                        if (posPriceVal.get_discount2Type() != null && posPriceVal.get_discount2Type().equals("ZAP1") && posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2() != null)
                            posPriceVal.set_discount2Sum(roundAwayFromZero((posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum())).multiply(posPriceVal.get_discount2().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP)), 2));
                        else if (posPriceVal.get_discount2Type() != null && posPriceVal.get_discount2Type().equals("ZAP2") && posPriceVal.get_discount2() != null && posPriceVal.get_amount() != null)
                            posPriceVal.set_discount2Sum(posPriceVal.get_discount2().multiply(posPriceVal.get_amount()));
                    }

                    // discount1 is a percentage of what remains after ZAP4 and discount2, and it
                    // is computed only when discount2Sum was set above. Example: 100 − 10 − 4.50 =
                    // 85.50, and 10% of that gives 8.55.
                    if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount1() != null)
                        posPriceVal.set_discount1Sum(roundAwayFromZero((posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum())).multiply(posPriceVal.get_discount1().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP)), 2));

                    // taxSum is the tax rate applied to the base left after ZAP4, discount2 and
                    // discount1. Example: 85.50 − 8.55 = 76.95 at 22% gives 16.929, which rounds
                    // to 16.93.
                    if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount1Sum() != null && posPriceVal.get_tax() != null)
                        posPriceVal.set_taxSum(roundAwayFromZero((posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum()).subtract(posPriceVal.get_discount1Sum())).multiply(posPriceVal.get_tax().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP)), 2));

                    map.put(i, posPriceVal);
                }

                // Second pass over the repeated codes. Discounts are recomputed on the merged
                // quantity using the largest line's unit values. The sums already held by the
                // other lines of that code are then subtracted, so the largest line carries the
                // remainder and the group total follows the merged calculation rather than the sum
                // of separately rounded lines.
                for (Map.Entry<String, PositionDetails> entry : posDetailsDict.entrySet()) {
                    PositionDetails keyValue = entry.getValue();
                    if (keyValue.get_serials() != null && keyValue.get_serials()) {
                        PositionPriceValues maxAmountPosPriceVal = map.get(keyValue.get_maxAmountPositionId());

                        // Merged PR00 and ZAP4 totals are the largest line's unit values
                        // multiplied by the group's sumAmount.
                        BigDecimal PR00Sum = BigDecimal.ZERO;
                        if (maxAmountPosPriceVal.get_PR00() != null && keyValue.get_sumAmount() != null)
                            PR00Sum = maxAmountPosPriceVal.get_PR00().multiply(keyValue.get_sumAmount());

                        BigDecimal discount2Sum = BigDecimal.ZERO;

                        BigDecimal ZAP4Sum = BigDecimal.ZERO;
                        if (maxAmountPosPriceVal.get_ZAP4() != null && keyValue.get_sumAmount() != null)
                            ZAP4Sum = maxAmountPosPriceVal.get_ZAP4().multiply(keyValue.get_sumAmount());

                        BigDecimal discount1Sum = BigDecimal.ZERO;

                        // The merged discount2 is recomputed only when the largest line has a
                        // nonzero ZAP4; otherwise it stays zero for the discount1 base below.
                        if (maxAmountPosPriceVal.get_ZAP4() != null && !maxAmountPosPriceVal.get_ZAP4().equals(BigDecimal.ZERO)) {
                            if (maxAmountPosPriceVal.get_discount2Type() != null && maxAmountPosPriceVal.get_discount2() != null && maxAmountPosPriceVal.get_discount2Type().equals("ZAP1"))
                                discount2Sum = roundAwayFromZero((PR00Sum.subtract(ZAP4Sum)).multiply((maxAmountPosPriceVal.get_discount2().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP))), 2);
                            else if (maxAmountPosPriceVal.get_discount2() != null && maxAmountPosPriceVal.get_discount2Type() != null && keyValue.get_sumAmount() != null && maxAmountPosPriceVal.get_discount2Type().equals("ZAP2"))
                                discount2Sum = maxAmountPosPriceVal.get_discount2().multiply(keyValue.get_sumAmount());
                        }

                        // The merged discount1 uses the same base shape as a single line: merged
                        // PR00 minus ZAP4 minus the merged discount2, rounded away from zero to 2
                        // decimals.
                        if (PR00Sum != null && ZAP4Sum != null && discount2Sum != null && maxAmountPosPriceVal.get_discount1() != null)
                            discount1Sum = roundAwayFromZero((PR00Sum.subtract(ZAP4Sum).subtract(discount2Sum)).multiply((maxAmountPosPriceVal.get_discount1().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP))), 2);

                        // Other lines' sums are subtracted only where they were computed:
                        // discount1 when that line's rate is nonzero, and discount2 only for ZAP1
                        // with a nonzero percentage. A ZAP2 line keeps its own discount2Sum, which
                        // matches the ZAP1-only write-back below.
                        for (int i : keyValue.get_serialsTableIds()) {
                            if (i != keyValue.get_maxAmountPositionId()) {
                                PositionPriceValues tempPosPriceVal = map.get(i);
                                if (discount1Sum != null && tempPosPriceVal.get_discount1Sum() != null)
                                    if (tempPosPriceVal.get_discount1() != null && !tempPosPriceVal.get_discount1().equals(BigDecimal.ZERO))
                                        discount1Sum = discount1Sum.subtract(tempPosPriceVal.get_discount1Sum());

                                if (discount2Sum != null && tempPosPriceVal.get_discount2Sum() != null)
                                    if (tempPosPriceVal.get_discount2Type() != null && tempPosPriceVal.get_discount2Type().equals("ZAP1"))
                                        if (tempPosPriceVal.get_discount2() != null && !tempPosPriceVal.get_discount2().equals(BigDecimal.ZERO))
                                            discount2Sum = discount2Sum.subtract(tempPosPriceVal.get_discount2Sum());
                            }
                        }

                        // Only a ZAP1 discount2 total is written back to the largest line, while
                        // discount1Sum is always replaced with the remainder.
                        if (maxAmountPosPriceVal.get_discount2Type() != null && maxAmountPosPriceVal.get_discount2Type().equals("ZAP1"))
                            maxAmountPosPriceVal.set_discount2Sum(discount2Sum);
                        maxAmountPosPriceVal.set_discount1Sum(discount1Sum);

                        map.put(keyValue.get_maxAmountPositionId(), maxAmountPosPriceVal);
                    }
                }

                // Final pass. Each working entry becomes the position's PriceCalculatedValues, and
                // its base and tax are added to head's per-rate maps. Lines outside any repeated
                // group pass through with their first-pass values.
                for (int i = 0; i < positions.size(); i++) {
                    PositionPriceValues posPriceVal = map.get(i); /*zdruzene*/

                    // A new PriceCalculatedValues replaces whatever the position held before, so
                    // values from an earlier calculation do not carry over.
                    positions.get(i).setPriceCalculatedValues(new PriceCalculatedValues());
                    if ("ZAP1".equals(posPriceVal.get_discount2Type())) {
                        if (posPriceVal.get_PR00() != null && posPriceVal.get_ZAP4() != null && posPriceVal.get_discount2() != null)
                            positions.get(i).getPriceCalculatedValues().set_unitPrice(roundAwayFromZero(posPriceVal.get_PR00().subtract(posPriceVal.get_ZAP4()).multiply(BigDecimal.ONE.subtract(posPriceVal.get_discount2().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP))), 4));
                        else if ("ZAP2".equals(posPriceVal.get_discount2Type())) {
                            if (posPriceVal.get_PR00() != null && posPriceVal.get_ZAP4() != null && posPriceVal.get_discount2() != null)
                                positions.get(i).getPriceCalculatedValues().set_unitPrice(roundAwayFromZero(posPriceVal.get_PR00().subtract(posPriceVal.get_ZAP4().subtract(posPriceVal.get_discount2())), 4));
                            else if (posPriceVal.get_PR00() != null && posPriceVal.get_ZAP4() != null)
                                positions.get(i).getPriceCalculatedValues().set_unitPrice(roundAwayFromZero(posPriceVal.get_PR00().subtract(posPriceVal.get_ZAP4()), 4));
                        }
                    }

                    // totalPrice is the line value after ZAP4 and discount2 but before discount1,
                    // rounded away from zero to 2 decimals.
                    if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null)
                        positions.get(i).getPriceCalculatedValues().set_totalPrice(roundAwayFromZero((posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum())), 2));

                    if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount1Sum() != null)
                        positions.get(i).getPriceCalculatedValues().set_totalTaxBase(roundAwayFromZero((posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount1Sum())), 2));

                    if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount1Sum() != null)
                        Skupaj = Skupaj.add(posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum()).subtract(posPriceVal.get_discount1Sum()));

                    if (SkupajPopust != null && posPriceVal.get_discount1Sum() != null)
                        SkupajPopust = SkupajPopust.add(posPriceVal.get_discount1Sum());

                    // Per-rate totals are keyed by the product's tax rate. The base added is the
                    // value after all three deductions, which is the same base taxSum was computed
                    // on.
                    BigDecimal davcnaStopnja = positions.get(i).get_product().get_tax();
                    if (head.getPriceSumValues().get_taxBaseValues().containsKey(davcnaStopnja)) {
                        if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount1Sum() != null)
                            head.getPriceSumValues().get_taxBaseValues().put(davcnaStopnja, head.getPriceSumValues().get_taxBaseValues().get(davcnaStopnja).add(posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum()).subtract(posPriceVal.get_discount1Sum())));
                    } else {
                        if (posPriceVal.get_PR00Sum() != null && posPriceVal.get_ZAP4Sum() != null && posPriceVal.get_discount2Sum() != null && posPriceVal.get_discount1Sum() != null)
                            head.getPriceSumValues().get_taxBaseValues().put(davcnaStopnja, posPriceVal.get_PR00Sum().subtract(posPriceVal.get_ZAP4Sum()).subtract(posPriceVal.get_discount2Sum()).subtract(posPriceVal.get_discount1Sum()));
                    }

                    if (head.getPriceSumValues().get_taxValues().containsKey(davcnaStopnja)) {
                        head.getPriceSumValues().get_taxValues().put(davcnaStopnja, head.getPriceSumValues().get_taxValues().get(davcnaStopnja).add(posPriceVal.get_taxSum()));
                    } else {
                        head.getPriceSumValues().get_taxValues().put(davcnaStopnja, posPriceVal.get_taxSum());
                    }
                }
            }

            // The grand tax base and grand tax are summed from the per-rate maps, and the amount
            // to pay is their sum. sumDiscount is the discount1 total gathered above, so ZAP4 and
            // discount2 are not part of it.
            Set<BigDecimal> keys = head.getPriceSumValues().get_taxBaseValues().keySet();
            head.getPriceSumValues().set_sumTaxBase(BigDecimal.ZERO);
            for (BigDecimal key : keys) {
                head.getPriceSumValues().set_sumTaxBase(head.getPriceSumValues().get_sumTaxBase().add(head.getPriceSumValues().get_taxBaseValues().get(key)));
            }

            keys = head.getPriceSumValues().get_taxValues().keySet();
            head.getPriceSumValues().set_sumTax(BigDecimal.ZERO);
            for (BigDecimal key : keys) {
                head.getPriceSumValues().set_sumTax(head.getPriceSumValues().get_sumTax().add(head.getPriceSumValues().get_taxValues().get(key)));
            }


            head.getPriceSumValues().set_sumPriceForPay(head.getPriceSumValues().get_sumTaxBase().add(head.getPriceSumValues().get_sumTax()));
            head.getPriceSumValues().set_sumDiscount(SkupajPopust);

        } catch (Exception ex) {
            // Failures are printed, logged under the method's name and reported through the false
            // return. Head may already hold a partly filled PriceSumValues, because it was
            // assigned at the start.
            ex.printStackTrace();
            Log.e("getSapPositionPrices", "error:" + ex.toString() + " " + ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Path for version 303. Lines are grouped by product code and each line is priced on its own.
     * Repeated codes are then repriced as one merged line whose results are reconciled onto the
     * largest line. The document totals end with an adjustment that makes the amount to pay and
     * the tax base agree. An empty list leaves head unchanged and still returns true.
     */
    private boolean getSapPositionPrices_v2(List<Position> positions, Head head) {
        //Isti artikel se lahko pojavi večkrat. Potrebno ga je zdruziti in izracunati pravilen rabat.
        //Za vsak artikel poiščemo pozicijo z največjo količino.

        if (positions.size() > 0) {
            //naredi dictionary - Key = code; - PositionDetails = serials; serialsTableIds; mergedPosition; maxAmount; maxAmountPositionId

            HashMap<String, PositionDetails> posDetailsDict = new HashMap<>();
            BigDecimal zeroValue = BigDecimal.ZERO;

            for (int i = 0; i < positions.size(); i++) {
                // A repeated code adds its amount to the group's mergedPosition. The target index
                // moves only on a strictly larger amount, so ties keep the earliest line.
                if (posDetailsDict.containsKey(positions.get(i).get_product().get_code())) {
                    PositionDetails posDet = posDetailsDict.get(positions.get(i).get_product().get_code());
                    posDet.set_serials(true);
                    posDet.get_serialsTableIds().add(i);
                    BigDecimal tempAmount = positions.get(i).get_amount1();
                    posDet.get_mergedPosition().set_amount1(posDet.get_mergedPosition().get_amount1().add(tempAmount));
                    if (posDet.get_maxAmount().compareTo(tempAmount) == -1) {
                        posDet.set_maxAmount(tempAmount);
                        posDet.set_maxAmountPositionId(i);
                    }
                    posDetailsDict.put(positions.get(i).get_product().get_code(), posDet);
                } else {
                    // The first line of a code seeds mergedPosition with its prices, discounts,
                    // discount2 type and product, and sets code from the product code. Merged
                    // pricing therefore uses the first line's terms with the combined amount.
                    PositionDetails posDet = new PositionDetails();
                    Position mPosition = new Position();
                    mPosition.set_code(positions.get(i).get_product().get_code());
                    mPosition.set_amount1(positions.get(i).get_amount1());
                    mPosition.set_price1(positions.get(i).get_price1());
                    mPosition.set_price2(positions.get(i).get_price2());
                    mPosition.set_discount3(positions.get(i).get_discount3());
                    mPosition.set_discount(positions.get(i).get_discount());
                    mPosition.set_discount2(positions.get(i).get_discount2());
                    mPosition.set_sAPDiscount2Type(positions.get(i).get_sAPDiscount2Type());
                    mPosition.set_printAmountTax(positions.get(i).get_printAmountTax());
                    mPosition.set_product(positions.get(i).get_product());
                    posDet.set_mergedPosition(mPosition);
                    posDet.get_serialsTableIds().add(i);
                    BigDecimal tempAmount = positions.get(i).get_amount1();
                    posDet.set_sumAmount(posDet.get_sumAmount().add(tempAmount));
                    posDet.set_maxAmount(tempAmount);
                    posDet.set_maxAmountPositionId(i);
                    posDetailsDict.put(positions.get(i).get_product().get_code(), posDet);
                }
            }

            // Individual pricing must run before the merge loop, which reads each line's discount,
            // tax and base sums in order to subtract them from the merged totals.
            for (int i = 0; i < positions.size(); i++) {
                Position tmpPosition = getSapCalculatedPriceValuesForPosition(positions.get(i));
                positions.set(i, tmpPosition);
            }

            for (Map.Entry<String, PositionDetails> entry : posDetailsDict.entrySet()) {
                PositionDetails keyValue = entry.getValue();

                if (keyValue.get_serials() != null && keyValue.get_serials()) {
                    // Example: two 1-unit lines at 0.33 with 5% discount1 each get 0.0165 off per
                    // unit, which becomes 0.02 per line. The merged 2 units give 0.0330, which
                    // becomes 0.03. The earlier line, the target on this tie, is left with 0.01,
                    // so the group totals 0.03 instead of 0.04.
                    Position mergedPosition = getSapCalculatedPriceValuesForPosition(keyValue.get_mergedPosition());

                    BigDecimal discount1Sum = mergedPosition.getPriceCalculatedValues().get_discount1Sum();
                    BigDecimal discount2Sum = mergedPosition.getPriceCalculatedValues().get_discount2Sum();
                    BigDecimal TaxSum = mergedPosition.getPriceCalculatedValues().get_taxSum();
                    BigDecimal TotalTaxBase = mergedPosition.getPriceCalculatedValues().get_totalTaxBase();

                    // Every other line in the group subtracts its own discount1, tax and tax base
                    // from the merged figures, and also its discount2 when that is a nonzero ZAP1.
                    // A null on either side leaves that figure unchanged.
                    for (int i : keyValue.get_serialsTableIds()) {
                        if (i != keyValue.get_maxAmountPositionId()) {
                            PriceCalculatedValues tempPosPriceVal = positions.get(i).getPriceCalculatedValues();

                            if (discount1Sum != null && tempPosPriceVal.get_discount1Sum() != null) {
                                    discount1Sum = discount1Sum.subtract(tempPosPriceVal.get_discount1Sum());
                            }

                            if (discount2Sum != null && tempPosPriceVal.get_discount2Sum() != null)
                                if (tempPosPriceVal.get_discount2Type() != null && tempPosPriceVal.get_discount2Type().equals("ZAP1"))
                                    if (tempPosPriceVal.get_discount2() != null && !tempPosPriceVal.get_discount2().equals(BigDecimal.ZERO))
                                        discount2Sum = discount2Sum.subtract(tempPosPriceVal.get_discount2Sum());

                            if (TaxSum != null && tempPosPriceVal.get_taxSum() != null)
                                TaxSum = TaxSum.subtract(tempPosPriceVal.get_taxSum());

                            if (TotalTaxBase != null && tempPosPriceVal.get_totalTaxBase() != null)
                                TotalTaxBase = TotalTaxBase.subtract(tempPosPriceVal.get_totalTaxBase());

                        }
                    }

                    // The largest line receives the four remainders. Its totalPrice is not changed
                    // here, so it still reflects the line's own quantity.
                    Position maxAmountPosition = positions.get(keyValue.get_maxAmountPositionId());

                    if (maxAmountPosition.getPriceCalculatedValues().get_discount2Type() != null && maxAmountPosition.getPriceCalculatedValues().get_discount2Type().equals("ZAP1"))
                        maxAmountPosition.getPriceCalculatedValues().set_discount2Sum(discount2Sum);
                    maxAmountPosition.getPriceCalculatedValues().set_discount1Sum(discount1Sum);
                    maxAmountPosition.getPriceCalculatedValues().set_taxSum(TaxSum);
                    maxAmountPosition.getPriceCalculatedValues().set_totalTaxBase(TotalTaxBase);

                    positions.set(keyValue.get_maxAmountPositionId(), maxAmountPosition);
                }
            }


            //summarize values
            PriceSumValues priceSumValues = new PriceSumValues();
            int maxAmountForPayOnPosition = -1;
            for (int i = 0; i < positions.size(); i++) {
                PriceCalculatedValues posPriceVal = positions.get(i).getPriceCalculatedValues();

                // sumDiscount collects discount1Sum only. sumBrutPrice collects totalPrice, which
                // in this family is the value after ZAP4 and discount2.
                priceSumValues.set_sumDiscount(priceSumValues.get_sumDiscount().add(posPriceVal.get_discount1Sum()));
                priceSumValues.set_sumBrutPrice(priceSumValues.get_sumBrutPrice().add(posPriceVal.get_totalPrice()));

                if (priceSumValues.get_taxValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxSum = priceSumValues.get_taxValues().get(posPriceVal.get_tax()).add(posPriceVal.get_taxSum());
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), tempTaxSum);
                } else {
                    priceSumValues.get_taxValues().put(posPriceVal.get_tax(), posPriceVal.get_taxSum());
                }

                if (priceSumValues.get_taxBaseValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxBaseSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(posPriceVal.get_totalTaxBase());
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), tempTaxBaseSum);
                } else {
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), posPriceVal.get_totalTaxBase());
                }

                // Both branches store the rate's current base plus its current tax, so after the
                // loop each entry equals that rate's final base plus tax.
                if (priceSumValues.get_taxBrutValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal tempTaxBrutSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(priceSumValues.get_taxValues().get(posPriceVal.get_tax()));
                    priceSumValues.get_taxBrutValues().put(posPriceVal.get_tax(), tempTaxBrutSum);
                } else {
                    priceSumValues.get_taxBrutValues().put(posPriceVal.get_tax(), priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax()).add(priceSumValues.get_taxValues().get(posPriceVal.get_tax())));
                }

                // Tracks the line with the largest totalPrice, keeping the first one on ties. That
                // line absorbs any rounding difference found below.
                if (maxAmountForPayOnPosition == -1)
                    maxAmountForPayOnPosition = i;
                else if (posPriceVal.get_totalPrice().compareTo(positions.get(maxAmountForPayOnPosition).getPriceCalculatedValues().get_totalPrice()) == 1)
                    maxAmountForPayOnPosition = i;
            }
            Set<BigDecimal> TaxKeys = priceSumValues.get_taxBaseValues().keySet();
            priceSumValues.set_sumTaxBase(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTaxBase(priceSumValues.get_sumTaxBase().add(priceSumValues.get_taxBaseValues().get(key)));
            }

            TaxKeys = priceSumValues.get_taxValues().keySet();
            head.getPriceSumValues().set_sumTax(BigDecimal.ZERO);
            for (BigDecimal key : TaxKeys) {
                priceSumValues.set_sumTax(priceSumValues.get_sumTax().add(priceSumValues.get_taxValues().get(key)));
            }

            // The amount to pay is brut minus the discount1 total plus tax.
            priceSumValues.set_sumPriceForPay(priceSumValues.get_sumBrutPrice().subtract(priceSumValues.get_sumDiscount()).add(priceSumValues.get_sumTax()));

            //Zaokroži zaključni znesek - razliko prišteje poziciji z najvišjim zneskom
            if (priceSumValues.get_sumPriceForPay().subtract(priceSumValues.get_sumTax()).compareTo(priceSumValues.get_sumTaxBase()) != 0) {
                // Each line's own pricing sets totalTaxBase to totalPrice minus discount1Sum, so a
                // nonzero diff comes from lines changed by the merge. Example: brut 27.00,
                // discount 2.70 and a base total of 24.29 give a diff of 0.01. That amount is
                // added to the largest line's totalPrice, its totalTaxBase and its rate's base,
                // and sumTaxBase becomes 24.30.
                BigDecimal diff = (priceSumValues.get_sumPriceForPay().subtract(priceSumValues.get_sumTax())).subtract(priceSumValues.get_sumTaxBase());
                PriceCalculatedValues posPriceVal = positions.get(maxAmountForPayOnPosition).getPriceCalculatedValues();
                posPriceVal.set_totalPrice(posPriceVal.get_totalPrice().add(diff));
                posPriceVal.set_totalTaxBase(posPriceVal.get_totalTaxBase().add(diff));
                positions.get(maxAmountForPayOnPosition).setPriceCalculatedValues(posPriceVal);

                if (priceSumValues.get_taxBaseValues() != null 
                        && priceSumValues.get_taxBaseValues().containsKey(posPriceVal.get_tax())) {
                    BigDecimal oldTaxSum = priceSumValues.get_taxBaseValues().get(posPriceVal.get_tax());
                    priceSumValues.get_taxBaseValues().put(posPriceVal.get_tax(), oldTaxSum.add(diff));
                }

                priceSumValues.set_sumTaxBase(priceSumValues.get_sumPriceForPay().subtract(priceSumValues.get_sumTax()));
            }

            // Head receives the new totals only when the list was not empty.
            head.setPriceSumValues(priceSumValues);
        }

        return true;
    }

    /**
     * Prices one line in stages, each with its own rounding. The unit price is PR00 minus ZAP4,
     * reduced by discount2. The line total comes from that unit price. discount1 gives the
     * tax-base unit price, and tax is computed per unit and then multiplied by the quantity. The
     * getSapPositionPrices_v2 merge and getSinglePositionPrices both rely on this method.
     */
    private Position getSapCalculatedPriceValuesForPosition(Position position) {
        PriceCalculatedValues posPriceVal = new PriceCalculatedValues();
        // Source fields map as follows: discount3 becomes ZAP4, discount becomes discount1, and
        // discount2 keeps its type upper-cased so that zap1 and ZAP1 match the comparisons below.
        posPriceVal.set_amount(position.get_amount1());
        posPriceVal.set_ZAP4(position.get_discount3());
        posPriceVal.set_discount1(position.get_discount());
        posPriceVal.set_discount2(position.get_discount2());
        posPriceVal.set_discount2Type(position.get_sAPDiscount2Type() != null ? position.get_sAPDiscount2Type().toUpperCase()  : null);
        posPriceVal.set_tax(position.get_product().get_tax());


        // Without a price2, PR00 is zero and ZAP4 and any ZAP2 per-unit amount are zeroed as well,
        // so the line computes to zero rather than to a negative unit price. A ZAP1 percentage of
        // zero already gives zero.
        if (position.get_price2() != null) {
            //vrednost PR00 zaokrožena na 4 decimalke
            posPriceVal.set_PR00(position.get_price2().setScale(4, RoundingMode.HALF_UP));
        } else {
            posPriceVal.set_PR00(BigDecimal.ZERO);
            if (posPriceVal.get_ZAP4() != null) {
                posPriceVal.set_ZAP4(BigDecimal.ZERO);
            }
            if (posPriceVal.get_discount2Type() != null && posPriceVal.get_discount2Type().equals("ZAP2")) {
                posPriceVal.set_discount2(BigDecimal.ZERO);
            }
        }

        // PR00Sum is held at 4 decimals, while ZAP4Sum below is left unrounded.
        posPriceVal.set_PR00Sum(posPriceVal.get_PR00().multiply(posPriceVal.get_amount()).setScale(4, RoundingMode.HALF_UP));

        if (posPriceVal.get_ZAP4() != null && posPriceVal.get_amount() != null) {
            posPriceVal.set_ZAP4Sum(posPriceVal.get_ZAP4().multiply(posPriceVal.get_amount()));     
        }

        
        if (posPriceVal.get_ZAP4() != null) {
            posPriceVal.set_unitPrice(posPriceVal.get_PR00().subtract(posPriceVal.get_ZAP4()));
        } else {
            posPriceVal.set_unitPrice(posPriceVal.get_PR00());
        }

        if (posPriceVal.get_discount2() != null) {
            // A ZAP2 discount is a fixed amount taken off each unit. Its line total is that amount
            // times the quantity, rounded to 2 decimals.
            if ("ZAP2".equals(posPriceVal.get_discount2Type())) {
                BigDecimal discount2Sum = posPriceVal.get_discount2().multiply(posPriceVal.get_amount()).setScale(2, RoundingMode.HALF_UP);
                //rabat ZAP2 ne zmanjša vsote PR00
                posPriceVal.set_discount2Sum(discount2Sum);
                //enotno ceno zmanjšaj za rabat ZAP2
                posPriceVal.set_unitPrice(posPriceVal.get_unitPrice().subtract(posPriceVal.get_discount2()));
            } else if ("ZAP1".equals(posPriceVal.get_discount2Type())) {
                // Dividing by 100 always terminates, so a divide without a scale cannot throw
                // here. The ZAP1 reduction is rounded per unit to 4 decimals, then multiplied by
                // the quantity and rounded to 2. Example: a unit price of 9.0000 at 5% takes
                // 0.4500 off each unit, which is 1.35 for 3 units.
                BigDecimal discount2Percent = posPriceVal.get_discount2().divide(BigDecimal.valueOf(100));
                BigDecimal discount2UnitAmount = posPriceVal.get_unitPrice().multiply(discount2Percent).setScale(4, RoundingMode.HALF_UP);
                posPriceVal.set_unitPrice(posPriceVal.get_unitPrice().subtract(discount2UnitAmount));

                BigDecimal discount2Sum = discount2UnitAmount.multiply(posPriceVal.get_amount()).setScale(2, RoundingMode.HALF_UP);
                posPriceVal.set_discount2Sum(discount2Sum);

            }
        }
        // totalPrice is the unit price after ZAP4 and discount2 times the quantity, at 2 decimals;
        // discount1 is not yet applied.
        posPriceVal.set_totalPrice(posPriceVal.get_unitPrice().multiply(posPriceVal.get_amount()).setScale(2, RoundingMode.HALF_UP));

        // Example: PR00 10.00, ZAP4 1.00, 3 units, 10% discount1 and 22% tax. The unit price is
        // 9.0000 and totalPrice is 27.00. discount1 is 0.9000 per unit and 2.70 for the line. The
        // tax-base unit price is 8.1000.
        if (posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) {
            BigDecimal discount1Percent = posPriceVal.get_discount1().divide(BigDecimal.valueOf(100));
            //vrednost PR00 zaokrožena na 4 decimalke, zato naj bo tako tudi pri izračunu popusta ZK01
            BigDecimal discount1UnitAmount = posPriceVal.get_unitPrice().multiply(discount1Percent).setScale(4, RoundingMode.HALF_UP);

            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice().subtract(discount1UnitAmount));

            BigDecimal discount1Sum = discount1UnitAmount.multiply(posPriceVal.get_amount()).setScale(2, RoundingMode.HALF_UP);
            posPriceVal.set_discount1Sum(discount1Sum);
        } else {
            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice());
        }

        // Tax is computed per unit at 4 decimals and then multiplied by the quantity at 2.
        // Continuing the example, 8.1000 × 0.22 = 1.7820 per unit, and 5.346 for the line rounds
        // to 5.35. A zero rate leaves taxSum unset.
        if (posPriceVal.get_tax() != null && !posPriceVal.get_tax().equals(BigDecimal.ZERO)) {
            BigDecimal taxPercent = posPriceVal.get_tax().divide(BigDecimal.valueOf(100));
            //zaokrožen DDV
            BigDecimal taxUnitAmount = posPriceVal.get_taxBaseUnitPrice().multiply(taxPercent).setScale(4, RoundingMode.HALF_UP);
            BigDecimal taxSum = taxUnitAmount.multiply(posPriceVal.get_amount()).setScale(2, RoundingMode.HALF_UP); // zaokroži na 2 decimalki
            posPriceVal.set_taxSum(taxSum);
            posPriceVal.set_totalTax_withoutCustomerDiscount(taxSum);
        }

        // The tax base is the rounded totalPrice minus discount1Sum, not the tax-base unit price
        // times the quantity, so the two can differ by rounding. In the example, 27.00 − 2.70 =
        // 24.30 and the amount to pay is 29.65.
        posPriceVal.set_totalTaxBase(posPriceVal.get_totalPrice().subtract(posPriceVal.get_discount1Sum()));
        posPriceVal.set_totalPriceForPay(posPriceVal.get_totalTaxBase().add(posPriceVal.get_taxSum()));
        position.setPriceCalculatedValues(posPriceVal);
        return position;
    }

    /**
     * Prices one line with up to two compounding percentage discounts. The line base is carried
     * unrounded until the end, while the discount sums come from per-unit amounts rounded to 4
     * decimals. totalPrice stays at the undiscounted PR00Sum, so the aggregation's brut minus base
     * yields the discount.
     */
    private Position getPantheonCalculatedPriceValuesForPosition_v2(Position position) {
        int MPCPriceDecimalsNumber = getmPriceDecimalPrecision();

        PriceCalculatedValues posPriceVal = new PriceCalculatedValues();
        // The amount is held at 6 decimals and PR00 at 4. A missing amount, price, discount or tax
        // becomes zero, so the arithmetic below never meets a null input.
        posPriceVal.set_amount(position.get_amount1() != null ? position.get_amount1().setScale(6, RoundingMode.HALF_UP) : BigDecimal.ZERO);
        posPriceVal.set_code(position.get_product().get_code());
        posPriceVal.set_PR00(position.get_price2() != null ? position.get_price2().setScale(4, RoundingMode.HALF_UP) : BigDecimal.ZERO);
        posPriceVal.set_discount1(position.get_discount() != null ? position.get_discount() : BigDecimal.ZERO);
        posPriceVal.set_discount2(position.get_discount2() != null ? position.get_discount2() : BigDecimal.ZERO);    
        posPriceVal.set_tax(position.get_product().get_tax() != null ? position.get_product().get_tax() : BigDecimal.ZERO);

        posPriceVal.set_unitPrice(posPriceVal.get_PR00());
        posPriceVal.set_PR00Sum(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));

        // Three running values. The tax-base unit price is reduced by per-unit discount amounts
        // rounded to 4 decimals. The two line bases are reduced by multiplying with one minus each
        // percentage and are rounded only at the end.
        BigDecimal taxBaseUnitPrice = posPriceVal.get_unitPrice();
        BigDecimal totalTaxBase = posPriceVal.get_amount().multiply(posPriceVal.get_PR00());
        BigDecimal totalTaxBase_withoutCustomerDiscount = posPriceVal.get_amount().multiply(posPriceVal.get_PR00());
        
        // Example: PR00 10, 2 units and 10% discount1 give 1.0000 off per unit, a sum of 2.00 and
        // a base of 20 × 0.9 = 18.
        if (posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) {
            BigDecimal discount1Percent = posPriceVal.get_discount1().divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
            BigDecimal discount1UnitAmount = posPriceVal.get_unitPrice().multiply(discount1Percent).setScale(4, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discount1UnitAmount);           
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discount1Percent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discount1Percent));

            BigDecimal discount1Sum = discount1UnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount1Sum(discount1Sum);
        }

        if (posPriceVal.get_discount2() != null && !posPriceVal.get_discount2().equals(BigDecimal.ZERO)) {
            BigDecimal discount2Percent = posPriceVal.get_discount2().divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
            // discount2's unit amount is taken from the unit price left after discount1, in line
            // with the compounded tax base.
            BigDecimal discount2UnitAmount = taxBaseUnitPrice.multiply(discount2Percent).setScale(4, RoundingMode.HALF_UP);

            // Continuing the example, 5% of 9.0000 is 0.4500 per unit, so the sum is 0.90, the
            // base is 18 × 0.95 = 17.10 and the tax-base unit price is 8.5500.
            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discount2UnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discount2Percent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discount2Percent));

            BigDecimal discount2Sum = discount2UnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount2Sum(discount2Sum);
        }      

        // When both discounts are zero, the sums are set to zero explicitly so the aggregation can
        // add them. When only one is zero, that one's sum stays unset.
        if ((posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_discount2() != null && !posPriceVal.get_discount2().equals(BigDecimal.ZERO))) {

            posPriceVal.set_taxBaseUnitPrice(taxBaseUnitPrice);
            posPriceVal.set_totalTaxBase(totalTaxBase);
            posPriceVal.set_totalTaxBase_withoutCustomerDiscount(totalTaxBase_withoutCustomerDiscount);
        } else {
            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice());
            posPriceVal.set_totalTaxBase(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));

            BigDecimal discount1Sum = BigDecimal.ZERO;
            posPriceVal.set_discount1Sum(discount1Sum);
            BigDecimal discount2Sum = BigDecimal.ZERO;
            posPriceVal.set_discount2Sum(discount2Sum);
            
            posPriceVal.set_totalTaxBase_withoutCustomerDiscount(totalTaxBase_withoutCustomerDiscount);
        }
        

        // Tax applies to the whole unrounded line base rather than per unit. Example: 17.10 × 0.22
        // = 3.762, which is 3.76 at precision 2. unitPriceWithTax uses the undiscounted PR00: 10 ×
        // 1.22 = 12.20. A zero rate leaves taxSum unset.
        if (posPriceVal.get_tax() != null && !posPriceVal.get_tax().equals(BigDecimal.ZERO)) {
            BigDecimal taxPercent = posPriceVal.get_tax().divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
            BigDecimal TaxSum = posPriceVal.get_totalTaxBase().multiply(taxPercent).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_taxSum(TaxSum);
            posPriceVal.set_totalTax_withoutCustomerDiscount(TaxSum);
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().multiply(BigDecimal.ONE.add(taxPercent)).setScale(2, RoundingMode.HALF_UP));
        } else {
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().setScale(2, RoundingMode.HALF_UP));
        }
        
        // Bases and PR00Sum are rounded to the configured precision only here. totalPrice equals
        // PR00Sum, so the example gives a totalPrice of 20.00 and an amount to pay of 17.10 + 3.76
        // = 20.86.
        posPriceVal.set_totalTaxBase(posPriceVal.get_totalTaxBase().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        posPriceVal.set_totalTaxBase_withoutCustomerDiscount(posPriceVal.get_totalTaxBase_withoutCustomerDiscount().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        
        posPriceVal.set_PR00Sum(posPriceVal.get_PR00Sum().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        posPriceVal.set_totalPrice(posPriceVal.get_PR00Sum());

        posPriceVal.set_totalPriceForPay(posPriceVal.get_totalTaxBase().add(posPriceVal.get_taxSum()));
        position.setPriceCalculatedValues(posPriceVal);
        return position;
    }

    /**
     * Prices one line with five position discounts followed by five customer discounts taken from
     * head. Every discount compounds on what the previous ones left. A base and a tax that exclude
     * the customer discounts are kept alongside the fully discounted ones. Tax on the final base
     * is kept at 4 decimals for the aggregation to round.
     */
    private Position getSaopCalculatedPriceValuesForPosition(Position position, Head head) {
        // calculationScale sets the precision of percentages and per-unit discount amounts;
        // resultScale is used only for unitPriceWithTax.
        int calculationScale = 5;
        int resultScale = 2;
        
        int MPCPriceDecimalsNumber = getmPriceDecimalPrecision();
        
        PriceCalculatedValues posPriceVal = new PriceCalculatedValues();
        posPriceVal.set_amount(position.get_amount1() != null ? position.get_amount1().setScale(6, RoundingMode.HALF_UP) : BigDecimal.ZERO);
        posPriceVal.set_code(position.get_product().get_code());
        // Unlike the other per-position methods, PR00 here is not rounded to 4 decimals.
        posPriceVal.set_PR00(position.get_price2() != null ? position.get_price2() : BigDecimal.ZERO);
        posPriceVal.set_discount1(position.get_discount() != null ? position.get_discount() : BigDecimal.ZERO);
        posPriceVal.set_discount2(position.get_discount2() != null ? position.get_discount2() : BigDecimal.ZERO);    
        posPriceVal.set_discount3(position.get_discount3() != null ? position.get_discount3() : BigDecimal.ZERO);    
        posPriceVal.set_discount4(position.get_discount4() != null ? position.get_discount4() : BigDecimal.ZERO);    
        posPriceVal.set_discount5(position.get_discount5() != null ? position.get_discount5() : BigDecimal.ZERO);
        
        // Customer percentages come from head, so every position of the document gets the same
        // five.
        posPriceVal.set_customerDiscount1(head.get_discount() != null ? head.get_discount() : BigDecimal.ZERO); 
        posPriceVal.set_customerDiscount2(head.get_discount2() != null ? head.get_discount2() : BigDecimal.ZERO);    
        posPriceVal.set_customerDiscount3(head.get_discount3() != null ? head.get_discount3() : BigDecimal.ZERO);   
        posPriceVal.set_customerDiscount4(head.get_discount4() != null ? head.get_discount4() : BigDecimal.ZERO);    
        posPriceVal.set_customerDiscount5(head.get_discount5() != null ? head.get_discount5() : BigDecimal.ZERO); 

        posPriceVal.set_tax(position.get_product().get_tax() != null ? position.get_product().get_tax() : BigDecimal.ZERO);

        posPriceVal.set_unitPrice(posPriceVal.get_PR00());
        posPriceVal.set_PR00Sum(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));

        BigDecimal taxBaseUnitPrice = posPriceVal.get_unitPrice();
        BigDecimal totalTaxBase = posPriceVal.get_amount().multiply(posPriceVal.get_PR00());
        BigDecimal totalTaxBase_withoutCustomerDiscount = posPriceVal.get_amount().multiply(posPriceVal.get_PR00());

        // Position discounts 1 to 5 are applied in order, each to what the previous ones left.
        // Example: 10% and then 5% on a unit price of 10.00000 take 1.00000 and 0.45000, leaving
        // 8.55000. The line base compounds to amount × 10 × 0.9 × 0.95.
        if (posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_discount1().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);           
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount1Sum(discountSum);
        }

        if (posPriceVal.get_discount2() != null && !posPriceVal.get_discount2().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_discount2().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount2Sum(discountSum);
        }      
        
        if (posPriceVal.get_discount3() != null && !posPriceVal.get_discount3().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_discount3().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount3Sum(discountSum);
        }      
        
        if (posPriceVal.get_discount4() != null && !posPriceVal.get_discount4().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_discount4().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount4Sum(discountSum);
        }      
        
        if (posPriceVal.get_discount5() != null && !posPriceVal.get_discount5().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_discount5().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));
            totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_discount5Sum(discountSum);
        }
        // The base after position discounts is rounded to 2 decimals here, before the tax without
        // customer discounts is taken and before the customer discounts compound on it.
        totalTaxBase = totalTaxBase.setScale(2, RoundingMode.HALF_UP);
        
        // totalTax_withoutCustomerDiscount is the tax on that rounded base. Example: 9.00 × 0.22 =
        // 1.98. A zero rate stores zero instead of leaving it unset.
        if (posPriceVal.get_tax() != null && !posPriceVal.get_tax().equals(BigDecimal.ZERO)) {
            BigDecimal taxPercent = posPriceVal.get_tax().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);

            BigDecimal TaxSum = totalTaxBase.multiply(taxPercent);
            TaxSum = TaxSum.setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_totalTax_withoutCustomerDiscount(TaxSum);
        } else {
          posPriceVal.set_totalTax_withoutCustomerDiscount(BigDecimal.ZERO);
        }

        //za stranke
        if (posPriceVal.get_customerDiscount1() != null && !posPriceVal.get_customerDiscount1().equals(BigDecimal.ZERO)) {
            // Customer discounts continue on the same tax-base unit price and line base but not on
            // totalTaxBase_withoutCustomerDiscount, which keeps the base after position discounts
            // only. Example: from a base of 9.00, a 5% customer discount takes 0.45, leaving a
            // base of 8.55, while the base without customer discounts stays 9.00.
            BigDecimal discountPercent = posPriceVal.get_customerDiscount1().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);           
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_customerDiscount1Sum(discountSum);
        }

        if (posPriceVal.get_customerDiscount2() != null && !posPriceVal.get_customerDiscount2().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_customerDiscount2().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_customerDiscount2Sum(discountSum);
        }  
        
        if (posPriceVal.get_customerDiscount3() != null && !posPriceVal.get_customerDiscount3().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_customerDiscount3().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_customerDiscount3Sum(discountSum);
        }  
        
        if (posPriceVal.get_customerDiscount4() != null && !posPriceVal.get_customerDiscount4().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_customerDiscount4().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_customerDiscount4Sum(discountSum);
        }  
        
        if (posPriceVal.get_customerDiscount5() != null && !posPriceVal.get_customerDiscount5().equals(BigDecimal.ZERO)) {
            BigDecimal discountPercent = posPriceVal.get_customerDiscount5().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal discountUnitAmount = taxBaseUnitPrice.multiply(discountPercent).setScale(calculationScale, RoundingMode.HALF_UP);

            taxBaseUnitPrice = taxBaseUnitPrice.subtract(discountUnitAmount);
            totalTaxBase = totalTaxBase.multiply(BigDecimal.ONE.subtract(discountPercent));

            BigDecimal discountSum = discountUnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_customerDiscount5Sum(discountSum);
        }        
        
        // All discount sums are zeroed only when all ten percentages are zero. In that case the
        // base is amount × PR00, left unrounded until the scale step below.
        if ((posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_discount2() != null && !posPriceVal.get_discount2().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_discount3() != null && !posPriceVal.get_discount3().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_discount4() != null && !posPriceVal.get_discount4().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_discount5() != null && !posPriceVal.get_discount5().equals(BigDecimal.ZERO)) ||
            //za stranke
            (posPriceVal.get_customerDiscount1() != null && !posPriceVal.get_customerDiscount1().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_customerDiscount2() != null && !posPriceVal.get_customerDiscount2().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_customerDiscount3() != null && !posPriceVal.get_customerDiscount3().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_customerDiscount4() != null && !posPriceVal.get_customerDiscount4().equals(BigDecimal.ZERO)) ||
            (posPriceVal.get_customerDiscount5() != null && !posPriceVal.get_customerDiscount5().equals(BigDecimal.ZERO))) {
           
            posPriceVal.set_taxBaseUnitPrice(taxBaseUnitPrice);
            posPriceVal.set_totalTaxBase(totalTaxBase);          
            posPriceVal.set_totalTaxBase_withoutCustomerDiscount(totalTaxBase_withoutCustomerDiscount);
        } else {
            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice());
            posPriceVal.set_totalTaxBase(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));
            posPriceVal.set_totalTaxBase_withoutCustomerDiscount(totalTaxBase_withoutCustomerDiscount);
            
            posPriceVal.set_discount1Sum(BigDecimal.ZERO);
            posPriceVal.set_discount2Sum(BigDecimal.ZERO);
            posPriceVal.set_discount3Sum(BigDecimal.ZERO);
            posPriceVal.set_discount4Sum(BigDecimal.ZERO);
            posPriceVal.set_discount5Sum(BigDecimal.ZERO);
            
            posPriceVal.set_customerDiscount1Sum(BigDecimal.ZERO);
            posPriceVal.set_customerDiscount2Sum(BigDecimal.ZERO);
            posPriceVal.set_customerDiscount3Sum(BigDecimal.ZERO);
            posPriceVal.set_customerDiscount4Sum(BigDecimal.ZERO);
            posPriceVal.set_customerDiscount5Sum(BigDecimal.ZERO);
        }
        
        // taxSum is kept at 4 decimals, and getSaopPriceList rounds the grand tax to 2. Example:
        // 8.55 × 0.22 = 1.8810. A zero rate leaves taxSum unset.
        if (posPriceVal.get_tax() != null && !posPriceVal.get_tax().equals(BigDecimal.ZERO)) {
            BigDecimal taxPercent = posPriceVal.get_tax().divide(new BigDecimal("100"), calculationScale, RoundingMode.HALF_UP);
            BigDecimal TaxSum = posPriceVal.get_totalTaxBase().multiply(taxPercent).setScale(4, RoundingMode.HALF_UP);
            posPriceVal.set_taxSum(TaxSum);            
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().multiply(BigDecimal.ONE.add(taxPercent)).setScale(resultScale, RoundingMode.HALF_UP));
        }
        else
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().setScale(resultScale, RoundingMode.HALF_UP));
        posPriceVal.set_totalTaxBase(posPriceVal.get_totalTaxBase().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP)); 
        posPriceVal.set_totalTaxBase_withoutCustomerDiscount(posPriceVal.get_totalTaxBase_withoutCustomerDiscount().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP)); 
        
        posPriceVal.set_PR00Sum(posPriceVal.get_PR00Sum().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        posPriceVal.set_totalPrice(posPriceVal.get_PR00Sum());

        // The amount to pay combines the base at the configured precision with the 4-decimal tax.
        // Example: 8.55 + 1.8810 = 10.4310.
        posPriceVal.set_totalPriceForPay(posPriceVal.get_totalTaxBase().add(posPriceVal.get_taxSum()));
        position.setPriceCalculatedValues(posPriceVal);
        return position;
    }
    
    /**
     * Single-discount variant with the precision fixed at 2 regardless of the field. The base is
     * amount × PR00 × (1 − percent), and tax is computed on that base at 2 decimals. Example: PR00
     * 10, 2 units and 15% give a discount sum of 3.00, a base of 17.00, tax at 22% of 3.74 and an
     * amount to pay of 20.74.
     */
    private Position getPantheonCalculatedPriceValuesForPosition(Position position) {
        int MPCPriceDecimalsNumber = 2;
        PriceCalculatedValues posPriceVal = new PriceCalculatedValues();
        posPriceVal.set_amount(position.get_amount1() != null ? position.get_amount1().setScale(6, RoundingMode.HALF_UP) : BigDecimal.ZERO);
        posPriceVal.set_code(position.get_product().get_code());
        posPriceVal.set_PR00(position.get_price2() != null ? position.get_price2().setScale(4, RoundingMode.HALF_UP) : BigDecimal.ZERO);
        posPriceVal.set_discount1(position.get_discount() != null ? position.get_discount() : BigDecimal.ZERO);

        posPriceVal.set_tax(position.get_product().get_tax() != null ? position.get_product().get_tax() : BigDecimal.ZERO);

        posPriceVal.set_unitPrice(posPriceVal.get_PR00());
        posPriceVal.set_PR00Sum(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));

        if (posPriceVal.get_discount1() != null && !posPriceVal.get_discount1().equals(BigDecimal.ZERO)) {
            BigDecimal ZK01Percent = posPriceVal.get_discount1().divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
            BigDecimal ZK01UnitAmount = posPriceVal.get_unitPrice().multiply(ZK01Percent).setScale(4, RoundingMode.HALF_UP);

            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice().subtract(ZK01UnitAmount));
            posPriceVal.set_totalTaxBase(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()).multiply(BigDecimal.ONE.subtract(ZK01Percent)));

            BigDecimal zk01Sum = ZK01UnitAmount.multiply(posPriceVal.get_amount()).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);

            posPriceVal.set_discount1Sum(zk01Sum);
        } else {
            posPriceVal.set_taxBaseUnitPrice(posPriceVal.get_unitPrice());
            posPriceVal.set_totalTaxBase(posPriceVal.get_amount().multiply(posPriceVal.get_PR00()));

            BigDecimal zk01Sum = BigDecimal.ZERO;
            posPriceVal.set_discount1Sum(zk01Sum);
        }

        if (posPriceVal.get_tax() != null && !posPriceVal.get_tax().equals(BigDecimal.ZERO)) {
            BigDecimal taxPercent = posPriceVal.get_tax().divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP);
            BigDecimal TaxSum = posPriceVal.get_totalTaxBase().multiply(taxPercent).setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP);
            posPriceVal.set_taxSum(TaxSum);

            posPriceVal.set_totalTax_withoutCustomerDiscount(TaxSum);
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().multiply(BigDecimal.ONE.add(taxPercent)).setScale(2, RoundingMode.HALF_UP));
        } else {
            posPriceVal.set_unitPriceWithTax(posPriceVal.get_PR00().setScale(2, RoundingMode.HALF_UP));
        }
        
        posPriceVal.set_totalTaxBase(posPriceVal.get_totalTaxBase().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        posPriceVal.set_PR00Sum(posPriceVal.get_PR00Sum().setScale(MPCPriceDecimalsNumber, RoundingMode.HALF_UP));
        posPriceVal.set_totalPrice(posPriceVal.get_PR00Sum());

        posPriceVal.set_totalPriceForPay(posPriceVal.get_totalTaxBase().add(posPriceVal.get_taxSum()));
        position.setPriceCalculatedValues(posPriceVal);
        return position;
    }
    
    /**
     * Unknown versions reuse the default _v2 aggregation, and its return value is discarded.
     */
    private void getSimplePrices(List<Position> positionList, Head head) {
        getPantheonPriceList_v2(positionList, head);
    }

    /**
     * Rounds halves away from zero to nOfDecimals places, except that nothing is rounded when the
     * factor would be below 0.001. Callers passing 4 therefore get their value back unchanged,
     * while 2 or 3 decimals do round.
     */
    public BigDecimal roundAwayFromZero(BigDecimal nNum, int nOfDecimals) {
        //zaokroži stran od nič; faktorji manjši od 0.001 se ne zaokrožujejo
        BigDecimal nPredZnak, nFaktor, value;
        
        nFaktor = BigDecimal.ZERO;

        // The factor is 10 to the power of −n, built by repeated division at scale 10. For n = 2
        // this gives 0.0100000000.
        if (nOfDecimals > 0) {
            nFaktor = BigDecimal.ONE;
            for (int i = 0; i < nOfDecimals; i++) {
                nFaktor = nFaktor.divide(BigDecimal.TEN, 10, RoundingMode.HALF_UP);
            }
        }

        // No rounding happens for n ≤ 0 (factor 0), for an input equal to an unscaled 0, or for n
        // ≥ 4, where the factor is below 0.001. A zero with a scale passes through the general
        // path and still yields zero.
        if (nFaktor.equals(BigDecimal.ZERO)) {
            value = nNum;
        } else if (nNum.equals(BigDecimal.ZERO)) {
            value = nNum;
        } else if (nFaktor.compareTo(BigDecimal.valueOf(0.001)) < 0) {
            value = nNum;
        } else {

            // Negative inputs are rounded as positives and the sign is restored at the end, which
            // makes rounding symmetric around zero.
            if (nNum.compareTo(BigDecimal.ZERO) == -1) {
                nPredZnak = BigDecimal.valueOf(-1);
                nNum = nNum.multiply(nPredZnak);
            } else {
                nPredZnak = BigDecimal.ONE;
            }

            // The value is shifted by the factor, 0.5 is added and the result is floored, then
            // shifted back with the sign restored. Example: 2.345 with n = 2 becomes 234.5 + 0.5 =
            // 235, so 2.35; −2.345 gives −2.35. The result carries the factor's scale of 10.
            value = (nNum.divide(nFaktor, 10, RoundingMode.HALF_UP).add(BigDecimal.valueOf(0.5))).setScale(0, RoundingMode.FLOOR).multiply(nFaktor).multiply(nPredZnak);
        }
        return value;

    }
}
