/*
 * Supports editing one line of an order document. It recalculates the price and discounts from the
 * price list, looks up pack size, and reports whether the document may still be changed. It also
 * validates a line against per-document settings before it is accepted. Every setting is read
 * through the DbComm created in the constructor, keyed by the DocInfo given there, and failures
 * are reported to the user on the Activity. Results of a recalculation travel back in
 * RecalculatedPrice, where null means the screen keeps its current value.
 */
package si.garleno;

import android.app.Activity;
import android.widget.Toast;

import java.math.BigDecimal;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class OrderDocPositionCommon {

    Activity activity;
    Head head;
    DocInfo docInfo;
    DbComm db;

    public OrderDocPositionCommon(Activity activity, Head head, DocInfo docInfo) {
        this.activity = activity;
        this.head = head;
        this.docInfo = docInfo;

        // The Activity serves both as database context here and as the host for every dialog and
        // toast shown by the checks.
        db = new DbComm(this.activity);
    }

    /**
     * Ponovno izračunavanje cene in popustov, ki veljajo za izbrani artikel
     *
     * @param position vrstica artikla
     * @param amount   količina, za katero se išče cena
     * @return Objekt, ki vsebuje ponovno izračunane cene. Če je cena ali kateri izmed popustov null, potem
     * to vrednost z uporabniškega vmesnika ne sme zamenjati.
     */
    public RecalculatedPrice recalculatePrice(Position position, BigDecimal amount) {
        RecalculatedPrice r = new RecalculatedPrice();

        // Only a flag equal to 1 counts as a manual price. Null or any other value lets the lookup
        // run. When it is skipped, r comes back with every field null, so the screen keeps
        // everything it shows.
        if (position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {
            // The amount is passed to the lookup, so changing the quantity can produce a different
            // price list result for the same product.
            r.set_priceList(CommonFunctions.getPriceList(head, docInfo, position.get_product(), amount, activity));

            if (r.get_priceList() != null) {
                // Only strictly positive values are copied, and the same rule holds for each
                // discount below. For example, a list price of 12.50 becomes "12.50", while 0 or
                // null leaves _price null, so the UI keeps its current price.
                if (r.get_priceList().get_price() != null && r.get_priceList().get_price().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_price(String.valueOf(r.get_priceList().get_price()));
                }

                if (r.get_priceList().get_discount1() != null && r.get_priceList().get_discount1().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_discount1(String.valueOf(r.get_priceList().get_discount1()));
                }

                if (r.get_priceList().get_discount2() != null && r.get_priceList().get_discount2().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_discount2(String.valueOf(r.get_priceList().get_discount2()));
                }

                if (r.get_priceList().get_discount3() != null && r.get_priceList().get_discount3().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_discount3(String.valueOf(r.get_priceList().get_discount3()));
                }

                if (r.get_priceList().get_discount4() != null && r.get_priceList().get_discount4().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_discount4(String.valueOf(r.get_priceList().get_discount4()));
                }

                if (r.get_priceList().get_discount5() != null && r.get_priceList().get_discount5().compareTo(BigDecimal.ZERO) > 0) {
                    r.set_discount5(String.valueOf(r.get_priceList().get_discount5()));
                }

                boolean dontCalculateDiscount5;

                // When this setting is 1, all five discounts are set to empty strings rather than
                // null. This tells the caller to clear the discount fields instead of keeping
                // them. The price found above is left as it is.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                    dontCalculateDiscount5 = true;
                } else {
                    dontCalculateDiscount5 = false;
                }

                if (dontCalculateDiscount5) {
                    r.set_discount1("");
                    r.set_discount2("");
                    r.set_discount3("");
                    r.set_discount4("");
                    r.set_discount5("");
                }
            }
        }

        return r;
    }

    /**
     * A null product yields one unit per pack without touching the database.
     */
    public BigDecimal getProductPack(si.garleno.domain.Product prodValue) {
        BigDecimal data;

        if (prodValue != null) {
            data = db.getUnitsInPack(prodValue);
        } else {
            data = BigDecimal.ONE;
        }

        return data;
    }


    /**
     * Preveri, ali je za izbran dokument dovoljena sprememba
     */
    public boolean isDocumentChangeAllowed() {
        boolean allowed;

        // A null status or any value up to 1 means the document is editable. For example, status 2
        // blocks changes.
        if (head.get_status() == null || head.get_status() <= 1) {
            allowed = true;
        } else {
            allowed = false;
        }

        return allowed;
    }

    /**
     * Izvedi preverjanja dovoljenj za vrstico artikla
     *
     * @param pos vrstica artikla
     */
    public boolean permissionChecks(Position pos) {
        // The checks short-circuit in this order, so only the first failing check shows its
        // message and later settings are not read. The position, its amount1 and its product must
        // be non-null for the first three checks.
        return isNegativeAmountAllowed(pos) &&
                isZeroAmountAllowed(pos) &&
                checkExactPackageAmount(pos.get_amount1(), pos.get_product().get_productPack()) &&
                checkIfPriceAllowed(pos);
    }

    private boolean isNegativeAmountAllowed(Position pos) {
        boolean allowed;

        // Zero or positive amounts pass without reading the setting. A negative amount passes only
        // when ALLOW_NEGATIVE_AMOUNT_INPUT is 1; otherwise an alert dialog is shown.
        if (pos.get_amount1().compareTo(BigDecimal.ZERO) >= 0) {
            allowed = true;
        } else {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT,
                    docInfo).getIValue() == 1) {
                allowed = true;
            } else {
                allowed = false;

                CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(activity);
            }
        }

        return allowed;
    }

    private boolean isZeroAmountAllowed(Position pos) {
        boolean allowed = true;
        boolean isAmountZero;

        if (pos.get_amount1().compareTo(BigDecimal.ZERO) == 0) {
            isAmountZero = true;
        } else {
            isAmountZero = false;
        }

        if (isAmountZero) {
            // A zero amount is rejected only when the setting is exactly 0; any other value
            // permits it. compareTo is used, so 0.00 also counts as zero.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {
                allowed = false;

                CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(activity);
            }
        }


        return allowed;
    }

    /**
     * A true result means the line passes. For example, with the obligation on, amount 7 and pack
     * 3 leave remainder 1. If the warning-only setting is 1, a toast warns and true is returned;
     * otherwise a toast is shown and false is returned. Amount 6 with pack 3 leaves remainder 0
     * and passes silently. pack must be non-zero, because BigDecimal.remainder throws
     * ArithmeticException on a zero divisor.
     */
    private boolean checkExactPackageAmount(BigDecimal amount, BigDecimal pack) {
        boolean notifyUser;

        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue() == 1) {
            if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                    String message = activity.getString(R.string.check_exact_package_amount_only_warning);

                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                    notifyUser = true;
                } else {
                    notifyUser = false;

                    String message = activity.getString(R.string.check_exact_package_amount_obligatory);

                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            } else {
                notifyUser = true;
            }
        } else {
            notifyUser = true;
        }

        return notifyUser;
    }

    private boolean checkIfPriceAllowed(Position pos) {
        boolean allowed = true;

        boolean flag1;

        // The product is blocked only when both SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE
        // are 1.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
            flag1 = true;
        } else {
            flag1 = false;
        }

        boolean flag2;

        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
            flag2 = true;
        } else {
            flag2 = false;
        }

        if (flag1 && flag2) {
            // A null position, a null price2 or a price2 equal to zero blocks the line and shows a
            // short toast.
            if (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                allowed = false;

                Toast.makeText(activity, activity.getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
            }
        }

        return allowed;
    }

    /**
     * An inner, non-static class, so each instance belongs to an OrderDocPositionCommon. A null
     * field means the caller keeps the displayed value, while an empty string means the field is
     * cleared. _priceList holds the raw lookup result. It stays null when the lookup was skipped
     * or returned nothing.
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
