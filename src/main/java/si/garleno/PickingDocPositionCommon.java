/*
 * Works out the suggested price and discounts for a picking document position, and runs the checks
 * that decide whether a position may be saved or deleted. Each instance is tied to one activity,
 * document head and document info, and opens its own DbComm from the activity; every check reads
 * per-document settings through it. permissionChecks runs the add/edit checks in a fixed order and
 * stops at the first that fails, and each failing check shows its own toast or alert before
 * returning false. Delete checks work per position, and deleteAllPositionsPermissionChecks applies
 * them to every position of the head and its linked picking heads.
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

public class PickingDocPositionCommon {

    Activity activity;
    Head head;
    DocInfo docInfo;
    DbComm db;

    public PickingDocPositionCommon(Activity activity, Head head, DocInfo docInfo){
        this.activity = activity;
        this.head = head;
        this.docInfo = docInfo;
        db = new DbComm(this.activity);
    }

    /**
     * Fills the result only when the price was not set by hand (flag null or not 1) and the
     * position has no eHIdd; otherwise every field stays null. Price-list values are copied as
     * strings only when they are greater than zero, so a null or zero value leaves its field null.
     * For example, price 12.50 with discount1 0 gives _price "12.50" and _discount1 null.
     */
    public RecalculatedPrice recalculatePrice(Position position, BigDecimal forAmount){

        RecalculatedPrice result = new RecalculatedPrice();

        // Izracunamo ceno
        if (position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {

            if (position.get_eHIdd() == null) {

                // The price list is looked up for forAmount rather than the position's own amount,
                // and is stored even when none of its values pass the greater-than-zero filter.
                result.set_priceList(CommonFunctions.getPriceList(head, docInfo, position.get_product(), forAmount, activity));
                if (result.get_priceList() != null) {

                    if (result.get_priceList().get_price() != null && result.get_priceList().get_price().compareTo(new BigDecimal(0)) > 0) { //greater than 0
                        result.set_price(String.valueOf(result.get_priceList().get_price()));
                    }

                    if (result.get_priceList().get_discount1() != null && result.get_priceList().get_discount1().compareTo(new BigDecimal(0)) > 0) {
                        result.set_discount1(String.valueOf(result.get_priceList().get_discount1()));
                    }

                    if (result.get_priceList().get_discount2() != null && result.get_priceList().get_discount2().compareTo(new BigDecimal(0)) > 0) {
                        result.set_discount2(String.valueOf(result.get_priceList().get_discount2()));
                    }

                    if (result.get_priceList().get_discount3() != null && result.get_priceList().get_discount3().compareTo(new BigDecimal(0)) > 0) {
                        result.set_discount3(String.valueOf(result.get_priceList().get_discount3()));
                    }
                    if (result.get_priceList().get_discount4() != null && result.get_priceList().get_discount4().compareTo(new BigDecimal(0)) > 0) {
                        result.set_discount4(String.valueOf(result.get_priceList().get_discount4()));
                    }
                    if (result.get_priceList().get_discount5() != null && result.get_priceList().get_discount5().compareTo(new BigDecimal(0)) > 0) {
                        result.set_discount5(String.valueOf(result.get_priceList().get_discount5()));
                    }
                }

                // When IGNORE_DISCOUNT_ON_POSITION is 1, all five discounts become empty strings,
                // not null, even if no price list was found; this runs only inside the no-eHIdd
                // branch.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {

                    result.set_discount1("");
                    result.set_discount2("");
                    result.set_discount3("");
                    result.set_discount4("");
                    result.set_discount5("");
                }
            }
        }

        return result;
    }

    /** @return True if it is allowed to add position otherwise false */
    public boolean permissionChecks(Position pos){
        if(!isZeroAmountAllowed(pos)) return false;
        if(!checkIfAmountAllowedForSerial(pos)) return false;
        if(!checkExactPackageAmount(pos)) return false;
        // The amount passed is the change, previous minus new, so get_prevAmount1 and get_amount1
        // must be non-null. For example, previous 5 and new 8 pass -3, which means three more
        // units leave the source.
        if(!isAmountPermissibleIfNegativeStockNotAllowed(pos, pos.get_prevAmount1().subtract(pos.get_amount1()))) return false;
        if(!checkIfPriceAllowed(pos )) return false;
        if(!isMoreThanOrderedAmountAllowed(pos)) return false;

        return true;
    }

    /**
     * A zero amount is refused only when ALLOW_ZERO_AMOUNT is exactly 0; any other setting value
     * lets it through.
     */
    private boolean isZeroAmountAllowed(Position pos) {
        boolean isAmountZero = pos.get_amount1().compareTo(BigDecimal.ZERO) == 0;

        // Is zero amount allowed
        if (isAmountZero && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {

            CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(activity);
            return false;
        }
        return true;
    }

    /**
     * Only products whose addParam1 equals the SERIAL name are limited, to amounts from 0 to 1
     * inclusive: 2 or -1 are refused, while 0, 1 and also 0.5 pass.
     */
    private boolean checkIfAmountAllowedForSerial(Position pos) {
        // if SERIAL and amount != 1 -> return false
        if (pos != null && pos.get_product() != null && pos.get_product().get_addParam1() != null &&
                pos.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString()) &&
                (pos.get_amount1().compareTo(BigDecimal.ONE) > 0 || pos.get_amount1().compareTo(BigDecimal.ZERO) < 0)) {

            Toast.makeText(activity, activity.getString(R.string.doc_position_details_serial_only_one_piece), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Runs two stages. First, if the product has any linked packaging, the amount must be an exact
     * multiple of productPack, and a mismatch is a hard error. Only if that passes, and
     * EXACT_PACK_AMOUNT_OBLIGATORY is 1, a non-multiple either warns and passes or fails. For
     * example, pack 6 and amount 14 leave remainder 2. productPack must be non-null and non-zero,
     * because BigDecimal.remainder throws on a zero divisor.
     */
    private boolean checkExactPackageAmount(Position pos) {
        boolean resultCheckExactPackageAmount = true;

        BigDecimal amount = pos.get_amount1();
        BigDecimal pack = pos.get_product().get_productPack();

        // Only the emptiness of this list is used, not its contents.
        ArrayList<Product> packageList = db.getPackageInfoForProduct(docInfo, pos.get_product());

        // Check package list
        if (packageList != null && packageList.size() > 0 && amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {

            resultCheckExactPackageAmount = false;
            CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(activity);
        }

        // Check exact package quantity
        if (resultCheckExactPackageAmount && db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue() == 1) {

            if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {

                // With EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING at 1, a mismatch shows a long toast
                // but still returns true.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {

                    resultCheckExactPackageAmount = true;
                    Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                }
                else {

                    resultCheckExactPackageAmount = false;
                    Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                }
            }
        }
        return resultCheckExactPackageAmount;
    }

    /**
     * amount is the change from permissionChecks. Stock info is checked only when a negative-stock
     * check is needed for this product, and missing stock info refuses. compareTo returns -1, 0 or
     * 1, so "> -1" means the result must be zero or more. The destination warehouse is tested
     * first and the source only if that passed, each only when the head has that warehouse code.
     * For example, source stock 2 plus amount -3 gives -1 and is refused.
     */
    private boolean isAmountPermissibleIfNegativeStockNotAllowed(Position pos, BigDecimal amount) {
        boolean permit = true;

        if (CommonFunctions.isNegativeStockCheckNeeded(pos.get_product(), docInfo, db)) {
            StockInfo stockInfo = db.getBasicStockInfo(pos, head, docInfo, true);
            if (stockInfo == null) permit = false;
            else {
                if (head.get_destinationWarehouseCode() != null) {
                    permit = stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(amount).compareTo(BigDecimal.ZERO) > -1;
                }
                if (permit) {
                    if (head.get_sourceWarehouseCode() != null) {
                        permit = stockInfo.get_sourceStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) > -1;
                    }
                }
            }
        }

        if (!permit) {
            CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
        }
        return permit;
    }

    private boolean checkIfPriceAllowed(Position pos) {
        // Applies only when both SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE are 1. Then a
        // null or zero price2 refuses, while a negative price2 passes.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 &&
                db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {

            if (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0) {

                Toast.makeText(activity, activity.getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Applies only when ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT is not 1 and the position has both
     * amount1 and eHIdd. The limit is expectedAmount if it is non-null, otherwise amount2, and a
     * limit of zero or less imposes no maximum. A non-null expectedAmount of 0 does not fall back
     * to amount2. For example, expected 10 with amount 12 is refused.
     */
    private boolean isMoreThanOrderedAmountAllowed(Position pos) {
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT, docInfo).getIValue() != 1) {
            if (pos.get_amount1() != null && pos.get_eHIdd() != null) {
                if (pos.get_expectedAmount() != null) {
                    if (pos.get_expectedAmount().compareTo(new BigDecimal(0)) > 0) { // if expected amount > 0 do maximum here

                        if (pos.get_amount1().compareTo(pos.get_expectedAmount()) > 0) {

                            CommonFunctions.ShowAlertDialogQuantityHigherThanOrderedNotAllowed(activity);
                            return false;
                        }
                    }
                } else {
                    if (pos.get_amount2() != null && pos.get_amount2().compareTo(new BigDecimal(0)) > 0) {
                        if (pos.get_amount1().compareTo(pos.get_amount2()) > 0) {

                            CommonFunctions.ShowAlertDialogQuantityHigherThanOrderedNotAllowed(activity);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gathers the heads linked to this head, then their picking heads, and checks every resulting
     * position with the product code shown in the message. It returns false at the first position
     * that fails, so only that position's alert appears.
     */
    public boolean deleteAllPositionsPermissionChecks() {
        List<String> linkedHeads = db.getLinkedHeads(head);
        List<Head> pickingHeads = null;
        try {
            pickingHeads = db.getPicking().getPickingDocumentHeads(linkedHeads);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Position> positionList = db.getPicking().getPickingDocPositions(head, pickingHeads);
        if (positionList != null) {

            for (Position position : positionList) {
                if (!deletePositionPermissionChecks(position, true)) return false;
            }
        }
        return true;
    }

    /**
     * showProduct chooses the alert that names the product code, but only when the position,
     * product and code are all non-null; otherwise the general negative-stock message is shown.
     */
    public boolean deletePositionPermissionChecks(Position position, boolean showProduct) {
        if (!isDeletePermissibleIfNegativeStockNotAllowed(db, docInfo, head, position)) {

            if (showProduct && position != null &&
                    position.get_product() != null &&
                    position.get_product().get_code() != null) {
                CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message_product_code, position.get_product().get_code());
            } else {
                CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }

            return false;
        }
        return true;
    }
    /**
     * Deleting reverses the position: amount1 goes back to the source and leaves the destination.
     * The source must stay at zero or more after adding amount1, and the destination after
     * subtracting it, each only when the head has that warehouse code. For example, destination
     * stock 3 and amount1 5 give -2 and are refused. Missing stock info also refuses.
     */
    private boolean isDeletePermissibleIfNegativeStockNotAllowed(DbComm db, DocInfo docInfo, Head head, Position position) {

        if (CommonFunctions.isNegativeStockCheckNeeded(position.get_product(), docInfo, db)) {
            StockInfo stockInfo = db.getBasicStockInfo(position, head, docInfo, true);
            if (stockInfo == null) return false;
            if (head.get_sourceWarehouseCode() != null && stockInfo.get_sourceStockInfo().get_objectAmount1().add(position.get_amount1()).compareTo(BigDecimal.ZERO) < 0) {
                return false;
            }
            if (head.get_destinationWarehouseCode() != null && stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(position.get_amount1()).compareTo(BigDecimal.ZERO) < 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Carries the outcome of recalculatePrice as strings: null means the value was not set, and ""
     * means a discount was blanked by the ignore-discount setting.
     */
    public class RecalculatedPrice{
        private String _price;
        private String _discount1;
        private String _discount2;
        private String _discount3;
        private String _discount4;
        private String _discount5;
        private PriceListTransfer _priceList;

        public String get_price() {
            return _price;
        }

        public void set_price(String _price) {
            this._price = _price;
        }

        public String get_discount1() {
            return _discount1;
        }

        public void set_discount1(String _discount1) {
            this._discount1 = _discount1;
        }

        public String get_discount2() {
            return _discount2;
        }

        public void set_discount2(String _discount2) {
            this._discount2 = _discount2;
        }

        public String get_discount3() {
            return _discount3;
        }

        public void set_discount3(String _discount3) {
            this._discount3 = _discount3;
        }

        public String get_discount4() {
            return _discount4;
        }

        public void set_discount4(String _discount4) {
            this._discount4 = _discount4;
        }

        public String get_discount5() {
            return _discount5;
        }

        public void set_discount5(String _discount5) {
            this._discount5 = _discount5;
        }

        public PriceListTransfer get_priceList() {
            return _priceList;
        }

        public void set_priceList(PriceListTransfer _priceList) {
            this._priceList = _priceList;
        }
    }
}
