/*
 * Fills a list of product rows to choose from, each showing code, full name, type code and unit
 * title. Rows are reused. A new row has its views looked up once and stored in a holder in the
 * row's tag, and a reused row reads them back from there. The row container carries the product it
 * currently shows as its own tag. This lets one click listener, attached when the row is inflated,
 * report the right product to the OnSelectedListener together with the GS1 given to the
 * constructor.
 */
package si.garleno.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import si.garleno.R;
import si.garleno.domain.GS1;
import si.garleno.domain.Product;

public class ProductsArrayAdapter extends ArrayAdapter<Product> {

    /**
     * Only passed along with each selection; the adapter reads nothing from it.
     */
    private GS1 gs1;
    private LayoutInflater inflater;
    private OnSelectedListener mListener;

    public ProductsArrayAdapter(Activity myActivity, GS1 myGS1, List<Product> products, OnSelectedListener listener)
    {
        super(myActivity, R.layout.lv_sale_add_new, R.id.lv_sale_add_new_list_tv_code, products );
        inflater = LayoutInflater.from(myActivity);
        gs1 = myGS1;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final TextView tvCode;
        final TextView tvNameFull;
        final TextView tvProductType;
        final TextView tvUnitName;
        final LinearLayout llRowContainer;

        Product currProduct = this.getItem(position);

        // A null convertView means a fresh row must be inflated; otherwise the holder saved in its
        // tag supplies the views.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.lv_sale_add_new,parent, false);
            tvCode = (TextView) convertView.findViewById(R.id.lv_sale_add_new_list_tv_code);
            tvNameFull = (TextView) convertView.findViewById(R.id.lv_sale_add_new_list_tv_name_full);
            tvProductType = (TextView) convertView.findViewById(R.id.tv_add_new_list_product_type);
            tvUnitName = (TextView) convertView.findViewById(R.id.lv_sale_add_new_list_tv_enm);
            llRowContainer = (LinearLayout) convertView.findViewById(R.id.ll_add_new_list_main);

            ProductsViewHolder productsVH = new ProductsViewHolder();
            productsVH.setTvCode(tvCode);
            productsVH.setTvNameFull(tvNameFull);
            productsVH.setTvProductType(tvProductType);
            productsVH.setTvUnitName(tvUnitName);
            productsVH.setRlRowContainer(llRowContainer);

            convertView.setTag(productsVH);
            // Set once per inflated row. It reads the product from the container's tag at click
            // time instead of capturing one, because the row will later show other products.
            llRowContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    LinearLayout rl = (LinearLayout) view;
                    Product product = (Product) rl.getTag();
                    if (mListener != null) {
                        mListener.onProductSelected(product, gs1);
                    }
                }
            });
        }
        else
        {
            ProductsViewHolder viewHolder = (ProductsViewHolder) convertView.getTag();
            tvCode = viewHolder.getTvCode();
            tvNameFull = viewHolder.getTvNameFull();
            tvProductType = viewHolder.getTvProductType();
            tvUnitName = viewHolder.getTvUnitName();
            llRowContainer = viewHolder.getRlRowContainer();
        }

        if (currProduct != null)
        {
            // Fixed assets show the serial in brackets after the code. Code A1 with serial 77
            // gives "A1 (77)", and a null serial gives "A1 ()". Any other value of the flag shows
            // the code alone.
            if (currProduct.get_fixedAsset() == 1)
            {
                tvCode.setText(currProduct.get_code().concat(" (").concat(currProduct.get_fixedAssetSerial() == null? "" : currProduct.get_fixedAssetSerial()).concat(")"));
            } else
            {
                tvCode.setText(currProduct.get_code());
            }

            tvNameFull.setText(currProduct.get_name_full());
            tvProductType.setText(currProduct.get_addParam1());
            tvUnitName.setText(currProduct.get_unitTitle());
            // Empty or null type codes get a transparent background. Any other code that does not
            // exactly match an enum constant name, case included, is coloured black.
            if (currProduct.get_addParam1() != null &&  !currProduct.get_addParam1().equals("")) {
                try {
                ProductManagementTypes currType = ProductManagementTypes.valueOf(currProduct.get_addParam1());
                switch (currType) {
                    case K: tvProductType.setBackgroundColor(Color.parseColor("#137D00"));
                                break;
                    case S:   tvProductType.setBackgroundColor(Color.parseColor("#A60000"));
                                break;
                    case N:  tvProductType.setBackgroundColor(Color.parseColor("#006D85"));
                                break;
                    default:    tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                }
                } catch (IllegalArgumentException e) {
                    tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                }
            } else {
                tvProductType.setBackgroundColor(Color.TRANSPARENT);
            }
        }


        // Refreshed on every call, reused rows included, so the click listener always sees the
        // current product. A null item tags the row with null and leaves its texts as they were.
        llRowContainer.setTag(currProduct);
        return convertView;
    }

    // Constant names are matched against the product's type code via valueOf
    private enum ProductManagementTypes {
        K,
        S,
        N
    }

    /**
     * Keeps a row's views so reused rows skip the findViewById lookups.
     */
    private class ProductsViewHolder {

        private TextView tvCode;
        private TextView tvNameFull;
        private TextView tvProductType;
        private TextView tvUnitName;
        private LinearLayout rlRowContainer;

        public TextView getTvCode() {
            return tvCode;
        }

        public ProductsViewHolder() {}

        public void setTvCode(TextView tvCode) {
            this.tvCode = tvCode;
        }

        public TextView getTvNameFull() {
            return tvNameFull;
        }

        public void setTvNameFull(TextView tvNameFull) {
            this.tvNameFull = tvNameFull;
        }

        public TextView getTvProductType() {
            return tvProductType;
        }

        public void setTvProductType(TextView tvProductType) {
            this.tvProductType = tvProductType;
        }

        public TextView getTvUnitName() {
            return tvUnitName;
        }

        public void setTvUnitName(TextView tvUnitName) {
            this.tvUnitName = tvUnitName;
        }

        public LinearLayout getRlRowContainer() {
            return rlRowContainer;
        }

        public void setRlRowContainer(LinearLayout rlRowContainer) {
            this.rlRowContainer = rlRowContainer;
        }

    }

    /**
     * Receives the tapped product and the GS1 object the adapter was built with.
     */
    public interface OnSelectedListener
    {
        void onProductSelected(Product myProduct, GS1 myGS1);
    }

}
