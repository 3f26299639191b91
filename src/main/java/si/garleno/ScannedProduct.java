package si.garleno;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.BiConsumer;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * A code scanned or typed on the sale, POS, picking or warehouse transfer position list, looked up
 * as a product barcode. A GS1 code (the custom GS1 form first, then the standard one) gives its
 * GTIN. An unknown code is reported; a single product goes on at once, among several the user
 * chooses one. The product goes on with the GS1 result.
 */
final class ScannedProduct {

    private ScannedProduct() {
    }

    static void lookUp(Fragment fragment, DbComm db, DocInfo docInfo, String contents, BiConsumer<Product, GS1> addProduct) {
        String code = contents;
        GS1Parser gs1Parser = new GS1Parser();
        GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, db, docInfo);
        if (!gs1Result.isGS1()) {
            gs1Result = gs1Parser.parse(contents);
        }
        if (gs1Result != null && gs1Result.isGS1() && gs1Result.getGtin() != null) {
            code = gs1Result.getGtin();
        }

        List<Product> foundProducts = db.getProductFromBarcode(code, docInfo);
        if (foundProducts == null || foundProducts.isEmpty()) {
            CommonFunctions.playDeviceSound(fragment.getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(fragment.getString(R.string.order_doc_position_list_item_doesnt_exist_title))
                    .setMessage(MessageFormat.format(fragment.getString(R.string.order_doc_position_list_item_doesnt_exist_message), code))
                    .setPositiveButton(fragment.getString(R.string.ok), null)
                    .show();
        } else if (foundProducts.size() == 1) {
            addProduct.accept(foundProducts.get(0), gs1Result);
        } else {
            final GS1 gs1 = gs1Result;
            String[] titles = new String[foundProducts.size()];
            for (int i = 0; i < foundProducts.size(); i++) {
                titles[i] = foundProducts.get(i).get_code() + " " + foundProducts.get(i).get_name_full();
            }
            CommonFunctions.playDeviceSound(fragment.getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(R.string.alert_box_select_product_title)
                    .setItems(titles, (dialog, which) -> addProduct.accept(foundProducts.get(which), gs1))
                    .setNegativeButton(fragment.getString(R.string.cancel), null)
                    .show();
        }
    }
}
