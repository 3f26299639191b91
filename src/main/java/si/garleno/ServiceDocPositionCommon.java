/*
 * Recalculates prices and runs the validity checks for a document position, reading per-document
 * settings through a DbComm built in the constructor. recalculatePrice turns the matching price
 * list entry into string values for the price and five discounts. permissionChecks runs the input
 * checks in a fixed order and stops at the first failure. Each failing check shows its own dialog
 * or toast, so at most one message appears. The delete checks test whether removing one position,
 * or every position on the linked picking documents, would push source or destination stock below
 * zero, using the shared head and docInfo.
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

/**
 * Class contains methods for position(price, discounts, rabat ...) calculation which is common
 * to more or all documents where positions are present
 */
public class ServiceDocPositionCommon {
    /**
     * Shared by all checks. The four-argument deletePositionPermissionChecks can replace head and
     * docInfo, and the change stays for later calls on this instance.
     */
    Activity activity;
    Head head;
    DocInfo docInfo;
    DbComm db;

    public ServiceDocPositionCommon(Activity activity, Head head, DocInfo docInfo) {
        this.activity = activity;
        this.head = head;
        this.docInfo = docInfo;

        db = new DbComm(this.activity);
    }

    /**
     * Recalculates only when the price was not set by hand (flag null or not 1) and the position
     * has no eHIdd; otherwise every field of the result stays null. Each price list value is
     * copied as a string only when it is greater than zero, so a zero or missing value leaves its
     * field null. Example: price 12.50 and discount1 0 give price "12.50" and discount1 null.
     */
    public RecalculatedPrice recalculatePrice(Position position,  BigDecimal forAmount) {
        RecalculatedPrice result = new RecalculatedPrice();
        if ((position.get_priceManuallyModified()== null || position.get_priceManuallyModified()!=1) && position.get_eHIdd()==null) {
            result.set_priceList(CommonFunctions.getPriceList(head, docInfo, position.get_product(), forAmount, activity));
            if (result.get_priceList() != null) {
                if (result.get_priceList().get_price() != null && result.get_priceList().get_price().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_price(String.valueOf(result.get_priceList().get_price()));
                }
                if (result.get_priceList().get_discount1() != null && result.get_priceList().get_discount1().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_discount1(String.valueOf(result.get_priceList().get_discount1()));
                }
                if (result.get_priceList().get_discount2() != null && result.get_priceList().get_discount2().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_discount2(String.valueOf(result.get_priceList().get_discount2()));
                }
                if (result.get_priceList().get_discount3() != null && result.get_priceList().get_discount3().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_discount3(String.valueOf(result.get_priceList().get_discount3()));
                }
                if (result.get_priceList().get_discount4() != null && result.get_priceList().get_discount4().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_discount4(String.valueOf(result.get_priceList().get_discount4()));
                }
                if (result.get_priceList().get_discount5() != null && result.get_priceList().get_discount5().compareTo(BigDecimal.ZERO) > 0) {
                    result.set_discount5(String.valueOf(result.get_priceList().get_discount5()));
                }
            }

            // When IGNORE_DISCOUNT_ON_POSITION is 1, all five discounts are set to empty strings
            // after the copy. This overrides any discount from the price list and keeps the price.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION,docInfo).getIValue()==1) {
                result.set_discount1("");
                result.set_discount2("");
                result.set_discount3("");
                result.set_discount4("");
                result.set_discount5("");
            }

        }

        return result;
    }



    /**
     * The first failing check returns at once, so later checks do no database lookups and show no
     * message. Changing the order changes which message the user sees when several rules fail.
     */
    public boolean permissionChecks(Position pos) {
        if (!isZeroAmountAllowed(pos))
            return false;
        if (!checkIfAmountAllowedForSerial(pos))
            return false;
        if (!checkExactPackageAmount(pos))
            return false;
        // The amount passed is the change: previous amount minus new amount. Example: previous 5
        // and new 8 give -3. The destination then needs stock + 3 >= 0 and the source needs stock
        // - 3 >= 0.
        if (!isAmountPermissibleIfNegativeStockNotAllowed(pos, pos.get_prevAmount1().subtract(pos.get_amount1())))
            return false;
        if (!checkIfPriceAllowed(pos))
            return false;
        if (!isMoreThanOrderedAmountAllowed(pos))
            return false;

        return true;
    }
    

    private boolean isZeroAmountAllowed(Position pos) {
        // compareTo is used so that 0.00 also counts as zero. A zero amount is refused only when
        // ALLOW_ZERO_AMOUNT is 0.
        boolean isAmountZero = (pos.get_amount1().compareTo(BigDecimal.ZERO) == 0);
        if (isAmountZero && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {
            CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(activity);
            return false;
        }
        return true;
    }

    private boolean checkIfAmountAllowedForSerial(Position pos) {
        // Applies only to products whose addParam1 equals the SERIAL traceability name, and their
        // amount must lie between 0 and 1 inclusive. Example: 2 or -1 is refused, while 1 and 0
        // pass.
        if ((pos != null && pos.get_product() != null && pos.get_product().get_addParam1() != null)
                    && pos.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())
                    && (pos.get_amount1().compareTo(BigDecimal.ONE) > 0 || pos.get_amount1().compareTo(BigDecimal.ZERO) < 0)) {
                Toast.makeText(activity, activity.getString(R.string.doc_position_details_serial_only_one_piece), Toast.LENGTH_SHORT).show();
                return false;
        }

        return true;
    }



    /**
     * Two rules apply. If the product has linked packaging, an amount that is not a whole multiple
     * of productPack is refused and the setting checks are skipped. Otherwise, with
     * EXACT_PACK_AMOUNT_OBLIGATORY at 1, a non-multiple is refused, or it is accepted with a
     * warning toast when EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING is also 1. Example: amount 7 with
     * pack 3 leaves remainder 1.
     */
    private boolean checkExactPackageAmount(Position pos) {
        boolean forward = true;
        BigDecimal amount = pos.get_amount1();
        BigDecimal pack = pos.get_product().get_productPack();
        ArrayList<Product> packageList = db.getPackageInfoForProduct(docInfo, pos.get_product());

        if (packageList!=null && packageList.size()>0 && amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
            //manjša od pakiranja, ki so povezana z artiklom
            forward = false;
            CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(activity);
        }

        if (forward && db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY,docInfo).getIValue()==1) {
            if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING,docInfo).getIValue()==1) {
                    forward = true;
                    Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                }
                else {
                    forward = false;
                    Toast.makeText(activity, activity.getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                }
            }
        }
        return forward;
    }

    /**
     * When entering position and amount is not allowed -> check if amount is more than stock
     * check on source warehouse and on destination warehouse is made
     */
    private boolean isAmountPermissibleIfNegativeStockNotAllowed(Position pos, BigDecimal amount) {
        boolean forward = true;
        // Stock is checked only when CommonFunctions says the product and document need it. A
        // missing StockInfo counts as not permitted.
        if (CommonFunctions.isNegativeStockCheckNeeded(pos.get_product(), docInfo, db)) {
            StockInfo stockInfo = db.getBasicStockInfo(pos, head, docInfo, true);
            if (stockInfo == null) {
                forward = false;
            } else {
                if (head.get_destinationWarehouseCode() != null) {
                    // compareTo > -1 means the resulting stock must be zero or more. The source
                    // side is checked only if the destination side passed, and any failure shows
                    // the negative-stock dialog.
                    forward = forward ? (stockInfo.get_destinationStockInfo().get_objectAmount1().subtract(amount).compareTo(BigDecimal.ZERO) > -1) : false;
                }
                if (forward && head.get_sourceWarehouseCode() != null) {
                    forward = forward ? (stockInfo.get_sourceStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) > -1) : false;
                }
            }
        }
        if (!forward) {
            CommonFunctions.ShowAlertDialogWithMessage(activity, IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
        }
        return forward;
    }

    private boolean checkIfPriceAllowed(Position pos){
        // Enforced only when both SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE are 1. Then
        // price2 must be present and non-zero, so a negative price2 still passes.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
                if (pos != null && pos.get_price2() != null && pos.get_price2().compareTo(BigDecimal.ZERO) != 0) {
                } else {
                    Toast.makeText(activity, activity.getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * check if positions quantity exceeds purchase/sales order and if it should be allowed
     */
    private boolean isMoreThanOrderedAmountAllowed(Position pos) {
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT, docInfo).getIValue() != 1) {
            // Only positions linked by eHIdd with a positive expected amount are limited, and any
            // null value skips the check. Example: expected 10 and amount 12 is refused unless
            // ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT is 1.
            if (pos.get_amount1()!=null && pos.get_expectedAmount() != null && pos.get_eHIdd() != null &&
                    pos.get_expectedAmount().compareTo(BigDecimal.ZERO) > 0 &&
                    pos.get_amount1().compareTo(pos.get_expectedAmount()) > 0) {
                CommonFunctions.ShowAlertDialogQuantityHigherThanOrderedNotAllowed(activity);
                return false;
            }
        }
        return true;
    }

    public boolean deleteAllPositionsPermissionChecks(){
        // Collects the positions of the picking documents linked to the head. If loading the
        // picking heads throws, the stack trace is printed and null is passed on. Each position is
        // checked with its product code in the message; the first failure returns false, and an
        // empty or null list returns true.
        List<String> linkedHeads = db.getLinkedHeads(head);
        List<Head> pickingHeads = null;
        try {
            pickingHeads = db.getPicking().getPickingDocumentHeads(linkedHeads);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Position> positionList = db.getPicking().getPickingDocPositions(head,pickingHeads);

        if (positionList!=null && positionList.size()>0) {
            for (Position pos: positionList) {
                if (deletePositionPermissionChecks(pos, true)) {
                    continue;
                } else
                    return false;
            }
        }
        return true;
    }

    /**
     * @param showProduct - when true the alert dialog names the product code
     */
    public boolean deletePositionPermissionChecks(Position position, boolean showProduct, Head tempHead, DocInfo info ) {
        // These assignments stay in the fields, so later calls without a head also use tempHead
        // and info.
        this.head = tempHead;
        this.docInfo =  info;
        return deletePositionPermissionChecks(position, showProduct);
    }

    public boolean deletePositionPermissionChecks(Position position, boolean showProduct) {
        if (!isDeletePermissibleIfNegativeStockNotAllowed(db, docInfo, head, position)) {
            // The product code is named only when the caller asks for it and it is available;
            // otherwise the generic message is shown.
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
     * When deleting position, and negative stock is not allowed -> check if deleting causes negative stock
     * check on source warehouse and on destination warehouse is made
     */
    private boolean isDeletePermissibleIfNegativeStockNotAllowed(DbComm db, DocInfo docInfo, Head head, Position position) {
        // The db and docInfo parameters shadow the fields. The full amount1 is added to source
        // stock and subtracted from destination stock, and a result below zero on either side
        // refuses the deletion. Example: destination stock 2 and amount 5 give -3, so deletion is
        // refused.
        if (CommonFunctions.isNegativeStockCheckNeeded(position.get_product(), docInfo, db)) {

            StockInfo stockInfo = db.getBasicStockInfo(position, head, docInfo, true);
            if (stockInfo == null) {
                return false;
            }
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
     * Holds recalculatePrice output as strings, where null means the price list gave no positive
     * value. _priceList keeps the entry that was used. As a non-static inner class, each instance
     * is tied to a ServiceDocPositionCommon.
     */
    public class RecalculatedPrice {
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
