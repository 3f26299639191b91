/*
 * Shared price recalculation and validation rules for positions on a POS document, bound to one
 * activity, document head and document info, with its own DbComm. recalculatePrice starts from the
 * general price list, may swap in the retail price, lets positive warehouse-specific values
 * override price and discounts, and finally clears all discounts if a setting demands it.
 * permissionChecks runs five checks in a fixed order and stops at the first failure; each check
 * tells the user itself, by toast or dialog, before returning false. The delete checks refuse
 * linked positions and deletions that would push warehouse stock below zero.
 */
package si.garleno;

import android.app.Activity;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.StockInfo;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class PosDocPositionCommon {
    Activity activity;
    Head head;
    DocInfo docInfo;
    DbComm db;

    public PosDocPositionCommon(Activity activity, Head head, DocInfo docInfo) {
        this.activity = activity;
        this.head = head;
        this.docInfo = docInfo;
        this.db =  new DbComm(this.activity);
    }

    /**
     * When priceManuallyModified is 1, nothing is recalculated. The result then has a null price
     * list, so every getter returns null. The discount clearing runs last, so it also removes
     * discounts taken from the warehouse list.
     */
    public RecalculatedPrice recalculatePrice(Position position, BigDecimal forAmount) {
        RecalculatedPrice result = new RecalculatedPrice();

        if (position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {
            result.set_priceList(CommonFunctions.getPriceList(head, docInfo, position.get_product(), forAmount, activity));
            String useRetailOrWholesale = db.getDocSetting(IFC.TYPES.DOCSETTINGS.POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE, docInfo).getCValue();
            // The setting is compared case-insensitively with "Retail". When it matches, the
            // product's retail price is converted to a tax base at the document's position price
            // precision and replaces the list price.
            if (useRetailOrWholesale != null && useRetailOrWholesale.equalsIgnoreCase("Retail") && result.get_priceList() != null) {
                result.get_priceList().set_price(CommonFunctions.calculateTaxBase16Digits(position.get_product().get_priceMpc(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), false));
            }

            /*** if retail price is found (warehouse specific...) replace it ***/
            PriceListTransfer wrhPriceList = db.getPosMpcPriceForWarehouse(position.get_product(),head);
            // Each warehouse value replaces its field only if it is strictly positive; null or
            // zero keeps the earlier value. For example, a warehouse price of 0 with discount1 of
            // 5 leaves the price as it was and sets discount1 to 5.
            if (wrhPriceList!=null && result.get_priceList()!=null) {
                if (wrhPriceList.get_price()!=null && wrhPriceList.get_price().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_price(wrhPriceList.get_price());
                }
                if (wrhPriceList.get_discount1()!=null && wrhPriceList.get_discount1().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_discount1(wrhPriceList.get_discount1());
                }
                if (wrhPriceList.get_discount2()!=null && wrhPriceList.get_discount2().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_discount2(wrhPriceList.get_discount2());
                }
                if (wrhPriceList.get_discount3()!=null && wrhPriceList.get_discount3().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_discount3(wrhPriceList.get_discount3());
                }
                if (wrhPriceList.get_discount4()!=null && wrhPriceList.get_discount4().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_discount4(wrhPriceList.get_discount4());
                }
                if (wrhPriceList.get_discount5()!=null && wrhPriceList.get_discount5().compareTo(BigDecimal.ZERO)>0) {
                    result.get_priceList().set_discount5(wrhPriceList.get_discount5());
                }
            }

            // With IGNORE_DISCOUNT_ON_POSITION at 1, all five discounts become null, whether they
            // came from the price list or from the warehouse.
            if (result.get_priceList() != null && db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) { // Setting is enabled, ignore provided discounts
                result.get_priceList().set_discount1(null);
                result.get_priceList().set_discount2(null);
                result.get_priceList().set_discount3(null);
                result.get_priceList().set_discount4(null);
                result.get_priceList().set_discount5(null);
            }
        }

        return result;
    }

    /**
     * Order is zero amount, serial amount, package multiple, stock, then price. The first failing
     * check stops the chain, so the user sees only one message.
     */
    public boolean permissionChecks(Position pos) {
        /*** Pre-checks ***/
        if (!isZeroAmountAllowed(pos)) {
            return false;
        }
        if (!checkIfAmountAllowedForSerial(pos)) {
            return false;
        }
        if (!checkExactPackageAmount(pos)) {
            return false;
        }
        // The stock check gets the reversed change, prevAmount1 minus amount1. Raising an amount
        // from 2 to 5 passes -3.
        if (!isAmountPermissibleIfNegativeStockNotAllowed(pos, pos.get_prevAmount1().subtract(pos.get_amount1()))){
            return false;
        }
        if (!checkIfPriceAllowed(pos)) {
            return false;
        }

        return true;
    }


    /**
     check if amount = 0
     */
    private boolean isZeroAmountAllowed(Position pos){
        // compareTo is used instead of equals, so 0.00 also counts as zero regardless of scale.
        boolean isAmountZero = (pos.get_amount1().compareTo(BigDecimal.ZERO) == 0);
        if (isAmountZero && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {
            CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(activity);
            return false;
        }
        return true;
    }

    /**
     Check if amount is filled correctly if tracking by serial
     */
    private boolean checkIfAmountAllowedForSerial(Position pos) {
        // Check amount allowed if serial is set
        if (pos != null && pos.get_product() != null && pos.get_product().get_addParam1() != null && pos.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
            // Serial-tracked products accept amounts from 0 to 1 inclusive. An amount of 2 or -1
            // is rejected, while 0.5 passes.
            if(pos.get_amount1().compareTo(BigDecimal.ONE) > 0 || pos.get_amount1().compareTo(BigDecimal.ZERO) < 0){
                Toast.makeText(activity, activity.getString(R.string.doc_position_details_serial_only_one_piece), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     Check if entered amount is ok if packages defined
     */
    private boolean checkExactPackageAmount(Position pos){
        // If the product has linked packages, the amount must be an exact multiple of productPack,
        // or a dialog is shown and the check fails. Only when that part passes does the
        // obligatory-pack setting apply: a non-multiple then either warns and passes or fails,
        // depending on EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING. For example, pack 6 and amount 10
        // leave a remainder of 4, which is not exact.
        boolean forward = true;
        BigDecimal amount = pos.get_amount1();
        BigDecimal pack = pos.get_product().get_productPack();
        ArrayList<Product> packageList = db.getPackageInfoForProduct(docInfo, pos.get_product());

        if (packageList!=null){
            if (packageList.size()>0){
                if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                    forward = false;
                    CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(activity);
                }
            }
        }
        if (forward){
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue()==1){
                if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                        forward = true;
                        Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                    } else {
                        forward = false;
                        Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return forward;
    }

    /**
     Check if stock is ok: negativeStockCheckNeeded()
     */
    private boolean isAmountPermissibleIfNegativeStockNotAllowed(Position pos, BigDecimal amount){
        // amount is the reversed change from permissionChecks. Destination stock minus amount, and
        // source stock plus amount, must each stay at least zero, since compareTo greater than -1
        // means not negative. For example, source stock 1 with amount -3 gives -2 and fails.
        // Missing stock info also fails, and one dialog covers every failure.
        boolean forward = true;

        if (CommonFunctions.isNegativeStockCheckNeeded(pos.get_product(), docInfo,db)){
            StockInfo stockInfo = db.getBasicStockInfo(pos, head, docInfo, true);
            if (stockInfo==null){
                forward = false;
            } else {
                if (head.get_destinationWarehouseCode()!=null){
                    forward =  (stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(amount).compareTo(BigDecimal.ZERO) > -1);
                }
                if (forward && head.get_sourceWarehouseCode()!=null){
                    forward = (stockInfo.get_sourceStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) > -1);
                }
            }
        }

        if (!forward){
            CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
        }
        return forward;
    }

    /**
     Prevent products without price
     */
    private boolean checkIfPriceAllowed(Position pos) {
        // Applies only when both SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE are 1. A null
        // position, a null price2 or a zero price2 is then refused.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue()==1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue()==1){
            if (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                Toast.makeText(activity, activity.getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    public boolean isPositionLinked(Position position) {
        // True when a link value is set and differs, by the != operator, from the position's own
        // value.
        return position.get_positionLink() != null && position.get_positionLink() != position.get_position();
    }

    /**
     * Checks every position of the head with product codes shown in the messages and stops at the
     * first refusal. A null list passes.
     */
    public boolean deleteAllPositionsPermissionChecks() {
        List<Position> positionList = db.getPosDocPositions(head);

        if (positionList != null) {
            for (Position position : positionList) {
                if(!deletePositionPermissionChecks(position, true))
                    return false;
            }
        }
        return true;
    }

    /**
     * The linked check comes first, so a linked position never reaches the stock lookup.
     * showProduct chooses the message that names the product code, when that code is available.
     */
    public boolean deletePositionPermissionChecks(Position position, boolean showProduct) {
        /*** Pre-checks ***/
        if (isPositionLinked(position)) {
            CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.delete_position_bookkeeping_package_not_allowed_message);
            return false;
        }
        if (!isDeletePermissibleIfNegativeStockNotAllowed(db, docInfo, head, position)){
            if (showProduct && position != null && position.get_product() != null && position.get_product().get_code() != null) {
                CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message_product_code, position.get_product().get_code());
            } else {
                CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }
            return false;
        }
        return true;
    }

    /**
     * Deleting undoes the position's amount. Source stock plus amount1 and destination stock minus
     * amount1 must both stay at least zero. For example, destination stock 3 with a position
     * amount of 5 gives -2, so the delete is blocked.
     */
    private boolean isDeletePermissibleIfNegativeStockNotAllowed(DbComm db, DocInfo docInfo, Head head, Position position){
        StockInfo stockInfo;
        if (CommonFunctions.isNegativeStockCheckNeeded(position.get_product(), docInfo,db)){
            stockInfo = db.getBasicStockInfo(position, head, docInfo, true);
            // Missing stock info blocks the deletion.
            if (stockInfo == null) {
                return false;
            }
            if (head.get_sourceWarehouseCode()!=null) {
                if (stockInfo.get_sourceStockInfo().get_objectAmount1().add(position.get_amount1()).compareTo(BigDecimal.ZERO) < 0) {
                    return false;
                }
            }
            if (head.get_destinationWarehouseCode()!=null) {
                if (stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(position.get_amount1()).compareTo(BigDecimal.ZERO) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inner class that wraps the recalculated price list. It uses the outer db and docInfo, and
     * its getters return strings, or null when the list or the field is missing.
     */
    public class RecalculatedPrice {

        private PriceListTransfer _priceList;

        /**
         * Converts the stored price with the given tax, using the position price precision read
         * from the document settings on each call.
         */
        public String get_price(BigDecimal tax) {
            if (get_priceList() != null && get_priceList().get_price() != null) {
                return String.valueOf(CommonFunctions.calculateTaxBase16Digits(get_priceList().get_price(), tax, CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true));
            } else {
                return null;
            }
        }

        public String get_discount1() {
            if (get_priceList() != null && get_priceList().get_discount1() != null) {
                return String.valueOf(get_priceList().get_discount1());
            } else {
                return null;
            }
        }

        public String get_discount2() {
            if (get_priceList() != null && get_priceList().get_discount2() != null) {
                return String.valueOf(get_priceList().get_discount2());
            } else {
                return null;
            }
        }

        public String get_discount3() {
            if (get_priceList() != null && get_priceList().get_discount3() != null) {
                return String.valueOf(get_priceList().get_discount3());
            } else {
                return null;
            }
        }

        public String get_discount4() {
            if (get_priceList() != null && get_priceList().get_discount4() != null) {
                return String.valueOf(get_priceList().get_discount4());
            } else {
                return null;
            }
        }

        public String get_discount5() {
            if (get_priceList() != null && get_priceList().get_discount5() != null) {
                return String.valueOf(get_priceList().get_discount5());
            } else {
                return null;
            }
        }

        public PriceListTransfer get_priceList() {
            return _priceList;
        }

        public void set_priceList(PriceListTransfer _priceList) {
            this._priceList = _priceList;
        }
    }
}
