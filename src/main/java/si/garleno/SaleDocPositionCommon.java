/*
 * Validation and price recalculation helpers for sale document positions, bound to one activity,
 * Head and DocInfo, with a DbComm created in the constructor. permissionChecks runs five checks on
 * an edited position in a fixed order and stops at the first failure. Each failing check shows its
 * own dialog or toast, so the caller only needs the boolean. The delete checks first reject linked
 * positions, then deletes that would push warehouse stock below zero. Most document settings are
 * read through db.getDocSetting; recalculatePrice also stores its result for getRecalculatedPrice.
 */
package si.garleno;

import android.app.Activity;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.StockInfo;
import si.garleno.pricelist.RecalculatedPrice;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class SaleDocPositionCommon {
    Activity activity;
    Head head;
    DocInfo docInfo;
    DbComm db;
    /**
     * Holds the result of the latest recalculatePrice call and stays null until the first call.
     */
    private RecalculatedPrice recalculatedPrice;

    public SaleDocPositionCommon(Activity activity, Head head, DocInfo docInfo){
        this.activity = activity;
        this.head = head;
        this.docInfo = docInfo;
        db = new DbComm(this.activity);
    }
    public RecalculatedPrice getRecalculatedPrice() {
        return recalculatedPrice;
    }

    /**
     * Each call builds a new result. The price list stays unset when the position is null or its
     * manual-price flag equals 1; a null flag or any other value allows recalculation.
     */
    public RecalculatedPrice recalculatePrice(Position position, BigDecimal forAmount){
        recalculatedPrice = new RecalculatedPrice();
        if (position != null) {
            if (position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {
                recalculatedPrice.set_priceList(CommonFunctions.getPriceList(this.head, this.docInfo, position.get_product(), forAmount, this.activity));
                // When IGNORE_DISCOUNT_ON_POSITION is 1, all five discounts of the found price
                // list are cleared, so only the base price applies.
                if (recalculatedPrice.get_priceList() != null && db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                    recalculatedPrice.get_priceList().set_discount1(null);
                    recalculatedPrice.get_priceList().set_discount2(null);
                    recalculatedPrice.get_priceList().set_discount3(null);
                    recalculatedPrice.get_priceList().set_discount4(null);
                    recalculatedPrice.get_priceList().set_discount5(null);
                }
            }
        }
        return recalculatedPrice;
    }

    public boolean permissionChecks(Position pos){
        // Only the first failing check shows a message. The amount given to the stock check is the
        // previous amount minus the new one, for example previous 5 and new 8 gives -3.
        if (!isZeroAmountAllowed(pos)) return false;
        if (!checkIfAmountAllowedForSerial(pos)) return false;
        if (!checkExactPackageAmount(pos)) return false;
        if (!isAmountPermissibleIfNegativeStockNotAllowed(pos, pos.get_prevAmount1().subtract(pos.get_amount1()))) return false;
        if (!checkIfPriceAllowed(pos)) return false;
        return true;
    }

    private boolean isZeroAmountAllowed(Position pos){
        // compareTo ignores scale, so an amount of 0.00 also counts as zero.
        boolean amount1IsZero = (pos.get_amount1().compareTo(BigDecimal.ZERO) == 0);

        // A zero amount is refused only when ALLOW_ZERO_AMOUNT is exactly 0.
        if (amount1IsZero && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, this.docInfo).getIValue() == 0) {
            CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(this.activity);
            return false;
        }

        return true;
    }
    private boolean checkIfAmountAllowedForSerial(Position pos){
        // Serial-tracked products (addParam1 equal to SERIAL) must have an amount from 0 to 1. For
        // example 2 or -1 is rejected, while 0.5 passes.
        if (pos != null && pos.get_product() != null && pos.get_product().get_addParam1() != null &&
                pos.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString()) &&
                (pos.get_amount1().compareTo(BigDecimal.ONE) > 0 || pos.get_amount1().compareTo(BigDecimal.ZERO) < 0)) {
            Toast.makeText(activity, activity.getString(R.string.doc_position_details_serial_only_one_piece), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkExactPackageAmount(Position pos){
        boolean result = true;

        BigDecimal amount, productPacking, remainder;
        amount = pos.get_amount1();
        productPacking = pos.get_product().get_productPack();
        // If the product has linked packages, the amount must be a whole multiple of productPack.
        // For example, pack 6 and amount 14 leave remainder 2, which is rejected.
        ArrayList<Product> notAutomaticallyGeneratedPackages = db.getPackageInfoForProduct(docInfo, pos.get_product());

        if (notAutomaticallyGeneratedPackages != null && notAutomaticallyGeneratedPackages.size()>0){
            remainder = amount.remainder(productPacking);
            if (remainder.compareTo(BigDecimal.ZERO) != 0){
                result = false;
                CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(this.activity);
            }
        }

        // This runs only if the package check passed. When the warning-only setting is 1, a
        // remainder just shows a toast and the check still passes.
        if (result && db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, this.docInfo).getIValue() == 1){
            remainder = amount.remainder(productPacking);
            if (remainder.compareTo(BigDecimal.ZERO) != 0){
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, this.docInfo).getIValue() == 1) {
                    result = true;
                    Toast.makeText(this.activity, this.activity.getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                } else {
                    result = false;
                    Toast.makeText(this.activity, this.activity.getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                }
            }
        }
        return result;
    }

    /**
     * Check if product can be placed into temporary positions list
     * @param amount added to document
     * @return true if product passes all tests for temporary positions list
     */
    private boolean isAmountPermissibleIfNegativeStockNotAllowed(Position pos, BigDecimal amount) {
        boolean allowAmount;
        StockInfo stockInfo;

        // Check if negative stock is allowed by documents or products
        if (CommonFunctions.isNegativeStockCheckNeeded(pos.get_product(), this.docInfo, this.db)) {
            // Calculate product total which will be on stock
            stockInfo = db.getBasicStockInfo(pos, this.head, this.docInfo, true);
            // With no stock record the amount is refused.
            if (stockInfo == null) allowAmount = false;
            else allowAmount = true;

            // Check if destination warehouse stock doesn't go negative
            if (allowAmount && this.head.get_destinationWarehouseCode() != null) {
                // "> -1" on compareTo means not below zero. Destination stock minus the change
                // must stay at least 0: stock 2 with change 3 gives -1, which is refused.
                allowAmount = (stockInfo.get_destinationStockInfo().get_objectAmount1().subtract( amount).compareTo(BigDecimal.ZERO) > -1);
            }

            // Check if source warehouse stock doesn't go negative
            if (allowAmount && this.head.get_sourceWarehouseCode() != null) {
                // The source side adds the change. Stock 2 with change -3 (previous 5, new 8)
                // gives -1, which is refused.
                allowAmount = (stockInfo.get_sourceStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) > -1);
            }
        }
        else {
            // Negative stock is allowed
            allowAmount = true;
        }

        if (!allowAmount) {
            CommonFunctions.ShowAlertDialogWithMessage(
                    this.activity,
                    IFC.SOUND_TYPES.NOTIFICATION,
                    R.string.negative_stock_not_allowed_message
            );
        }

        return allowAmount;
    }

    private boolean checkIfPriceAllowed(Position pos){
        // The price check applies only when both SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE
        // are 1. Then a null or zero price2 blocks the position.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, this.docInfo).getIValue() == 1 &&
            db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, this.docInfo).getIValue() == 1){
            if (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0){
                Toast.makeText(this.activity, this.activity.getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public boolean isPositionLinked(Position position) {
        boolean linked;

        // A position linking to its own position number counts as unlinked, as does a null link.
        if (position.get_positionLink() == null || position.get_positionLink().intValue() == position.get_position()) {
            linked = false;
        } else {
            linked = true;
        }

        return linked;
    }

    public boolean deleteAllPositionsPermissionChecks(){
        Position position;

        // Stops at the first position that may not be deleted; that check has already shown its
        // dialog. A null or empty list allows the delete.
        List<Position> positionList = db.getSale().getSaleDocPositions(head);
        if (positionList != null){
            for (Iterator<Position> iPosition = positionList.iterator(); iPosition.hasNext(); ) {
                position = iPosition.next();
                // showProduct is true here so the message names which product blocks deleting the
                // whole document.
                if (!deletePositionPermissionChecks(position, true))return false;
            }
        }

        return true;
    }

    /**
     * Check document for removed or edited positions. If document has positions that can't be removed or edited delete mode is not allowed
     *
     * @param position position to delete
     * @param showProduct if true show product code in message, otherwise don't
     * @return true if delete is allowed, false otherwise
     */
    public boolean deletePositionPermissionChecks(Position position, boolean showProduct) {
        boolean allowDelete;

        // Check if position is linked to bookkeeping or package position and cannot be edit
        allowDelete = !isPositionLinked(position);

        if (!allowDelete) {
            CommonFunctions.ShowAlertDialogWithMessage(
                    this.activity,
                    IFC.SOUND_TYPES.NOTIFICATION,
                    R.string.delete_position_bookkeeping_package_not_allowed_message
            );
            return false;
        }

        // Check if deleting the position would make stock negative
        allowDelete = isDeletePermissibleIfNegativeStockNotAllowed(this.db, this.docInfo, this.head, position);

        if (!allowDelete) {
            // When no product code is available, the generic message without a code is used.
            if (showProduct && position != null && position.get_product() != null && position.get_product().get_code() != null) {
                CommonFunctions.ShowAlertDialogWithMessage(
                        this.activity,
                        IFC.SOUND_TYPES.NOTIFICATION,
                        R.string.negative_stock_not_allowed_message_product_code,
                        position.get_product().get_code()
                );
            }
            else {
                CommonFunctions.ShowAlertDialogWithMessage(
                        this.activity,
                        IFC.SOUND_TYPES.NOTIFICATION,
                        R.string.negative_stock_not_allowed_message
                );
            }
            return false;
        }

        return true;
    }

    /**
     * Check if position can be deleted without making stock negative
     * @param position for test
     * @return true if delete is allowed
     */
    private boolean isDeletePermissibleIfNegativeStockNotAllowed(DbComm db, DocInfo docInfo, Head head,  Position position) {
        boolean allowDelete = true;
        StockInfo stockInfo;

        // Check if negative stock is allowed by documents or products
        if (CommonFunctions.isNegativeStockCheckNeeded(position.get_product(), docInfo, db)) {
            // Calculate product total which will be on stock
            stockInfo = db.getBasicStockInfo(position, head, docInfo, true);
            // A missing stock record blocks the delete.
            if (stockInfo == null) return false;

            // Check if from warehouse stock doesn't go negative
            if (head.get_sourceWarehouseCode() != null) {
                // The source side adds the position's amount back. Stock -2 with amount 5 gives 3,
                // which is allowed.
                allowDelete = (stockInfo.get_sourceStockInfo().get_objectAmount1().add(position.get_amount1()).compareTo(BigDecimal.ZERO) >= 0);
                // A source failure returns at once, so the destination is not checked.
                if (!allowDelete) return allowDelete;
            }

            // Check if to warehouse stock doesn't go negative
            if (head.get_destinationWarehouseCode() != null) {
                // The destination side removes the position's amount. Stock 3 with amount 5 gives
                // -2, which blocks the delete.
                allowDelete = (stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(position.get_amount1()).compareTo(BigDecimal.ZERO) >= 0);
            }
        }
        else {
            // Delete is allowed
            allowDelete = true;
        }

        return allowDelete;
    }

}
