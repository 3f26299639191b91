/*
 * Shows products as cards in a RecyclerView, with code, full name, an optional service serial,
 * prices, up to three stock figures, a basket badge and an optional photo. The constructor copies
 * the given list, and that copy is what getProductsList returns and what addItems appends to.
 * Display options come from the constructor flags and from setPhotosVisible and setOrientation.
 * Only setOrientation rebinds rows itself, so setPhotosVisible must be called before rows are
 * bound or be followed by a notify. Taps on a card and on its photo go to two separate listeners,
 * and each receives the bound Product.
 */
package si.garleno.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.domain.AmountsOnPositions;
import si.garleno.domain.Product;

public class ProductCardViewAdapter extends RecyclerView.Adapter<ProductCardViewAdapter.ProductCardViewViewHolder> {


    /**
     * Rows are bound from this copy, so changes to the caller's original list after construction
     * do not reach the adapter.
     */
    private List<Product> mFilteredList;

    public enum PhotoLocation{
        PhotoAboveText,
        PhotoToLeftOfText
    }

    /**
     * Photos sit above the text until setOrientation selects PhotoToLeftOfText.
     */
    private PhotoLocation photoLocation = PhotoLocation.PhotoAboveText;
    /**
     * False by default, so photos stay hidden until setPhotosVisible(true). The flag is read on
     * each bind.
     */
    private boolean photosVisible;
    /**
     * Basket quantities looked up by product code; when this is null, no card shows a badge.
     */
    private AmountsOnPositions mAmountsOnPositions;
    private Activity activity;
    private OnItemClickListener mItemListener;
    private OnPhotoClickListener mPhotoListener;
    /**
     * Both price flags are set only in the constructor, so every bind takes the same price
     * branches and a container hidden below stays hidden on recycled cards.
     */
    private boolean showPrices;
    private boolean showPricesWithTax;

    MyStatusInterface myStatusHandler;

    public ProductCardViewAdapter(List<Product> products,  boolean m_ShowPrices, boolean m_ShowPricesWithTax,AmountsOnPositions amountsOnPositions, Activity myActivity) {
        activity = myActivity;
        showPrices = m_ShowPrices;
        showPricesWithTax = m_ShowPricesWithTax;
        if (products != null) {
            mFilteredList = new ArrayList<>(products);
        } else {
            mFilteredList = new ArrayList<>();
        }
        this.mAmountsOnPositions = amountsOnPositions;
    }

    public void setPhotosVisible(boolean photosVisible){
        this.photosVisible = photosVisible;
    }

    public void setStasusListener(MyStatusInterface status){
        this.myStatusHandler = status;
    }


    public void filter(String query)
    {
    }


    /**
     * Appends to the working list without notifying the adapter, so new cards appear only after
     * the caller triggers a notify. A null list throws from addAll.
     */
    public void addItems(List<Product> productList){
        this.mFilteredList.addAll(productList);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what the
     * adapter binds.
     */
    public List<Product> getProductsList() {
        return mFilteredList;
    }

    public void setOnClickListener(OnItemClickListener myClick)
    {
        this.mItemListener = myClick;
    }
    public void setOnPhotoClickListener(OnPhotoClickListener myClick)
    {
        this.mPhotoListener = myClick;
    }

    public interface OnItemClickListener
    {
        void onItemClick(Product p);
    }
    public interface OnPhotoClickListener
    {
        void onItemClick(Product p);
    }


    @NonNull
    @Override
    public ProductCardViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv_add_new_product_cardview,parent, false);
        return new ProductCardViewViewHolder(v);

    }

    /**
     * Rebinds every row because orientation and photo size are applied during binding.
     */
    public void setOrientation(PhotoLocation orientation){
        this.photoLocation = orientation;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductCardViewViewHolder holder, int position) {

        Product currPhoto = mFilteredList.get(position);


        holder.tvProductCode.setText(currPhoto.get_code());

        // The badge appears only when the basket map has an entry for this product's code.
        // requireNonNull turns an entry that maps to null into a NullPointerException instead of
        // an empty badge.
        if (mAmountsOnPositions != null && mAmountsOnPositions.productMap.containsKey(currPhoto.get_code()))
        {
            holder.rlBasket.setVisibility(View.VISIBLE);
            holder.tvBasket.setText(Objects.requireNonNull(mAmountsOnPositions.productMap.get(currPhoto.get_code())).toPlainString());

        }
        else
        {
            holder.rlBasket.setVisibility(View.GONE);
        }

        holder.tvProductFullName.setText(currPhoto.get_name_full());

        // The serial row is shown only for a non-null, non-empty serial.
        if(currPhoto.get_serviceSerial() != null && !currPhoto.get_serviceSerial().isEmpty()){
            holder.tvProductSerial.setText(currPhoto.get_serviceSerial());
            holder.llSerial.setVisibility(View.VISIBLE);
        }else{
            holder.llSerial.setVisibility(View.GONE);
        }

        if (showPrices) {
            holder.tvPrice.setText(String.valueOf(currPhoto.get_price1()));
        } else {
                holder.llPriceContainer.setVisibility(View.GONE);
        }
        //price with tax
        if (showPrices && showPricesWithTax){
            holder.tvPriceWithTax.setText(String.valueOf(currPhoto.get_priceWithTax()));

        } else {
            holder.llPriceContainerWithTax.setVisibility(View.GONE);

        }
        //Warehouse stock
        if (currPhoto.get_stockAmount() == null) {
            holder.llStock.setVisibility(View.GONE);
        } else {
            holder.llStock.setVisibility(View.VISIBLE);
            //amount
            if (currPhoto.get_stockAmount() != null) {
                holder.tvStock.setText(String.valueOf(currPhoto.get_stockAmount().toPlainString()));
            } else {
                holder.tvStock.setText(String.valueOf(0));
            }
            //unit title
            if (currPhoto.get_unitTitle() != null) {
                holder.tvStockUnit.setText(currPhoto.get_unitTitle());
            } else {
                holder.tvStockUnit.setText("");
            }

        }
        //Issue warehouse stock
        if (currPhoto.get_issueWarehouseStockAmount() == null){
            holder.llStockIssueWarehouse.setVisibility(View.GONE);
        } else {
            holder.llStockIssueWarehouse.setVisibility(View.VISIBLE);
            if(currPhoto.get_issueWarehouseStockAmount() != null){
                holder.tvStockIssueWarehouse.setText(String.valueOf(currPhoto.get_issueWarehouseStockAmount()));
            } else {
                holder.tvStockIssueWarehouse.setText(String.valueOf(0));
            }
        }
        //Receive warehouse stock
        if (currPhoto.get_receiveWarehouseStockAmount() == null){
            holder.llStockReceiveWarehouse.setVisibility(View.GONE);
        } else {
            holder.llStockReceiveWarehouse.setVisibility(View.VISIBLE);
            if(currPhoto.get_receiveWarehouseStockAmount() != null){
                holder.tvStockReceiveWarehouse.setText(String.valueOf(currPhoto.get_receiveWarehouseStockAmount()));
            } else {
                holder.tvStockReceiveWarehouse.setText(String.valueOf(0));
            }
        }

        // Both lambdas capture the product bound here, so a tap reports the product this card
        // showed at its last bind. The listener fields are read at tap time, so a listener set
        // after binding still takes effect.
        holder.cvContainer.setOnClickListener((View v) -> {
            if (mItemListener != null)
            {
                mItemListener.onItemClick(currPhoto);
            }
        });
        holder.ivPhoto.setOnClickListener((View v) -> {
            if (mPhotoListener != null)
            {
                mPhotoListener.onItemClick(currPhoto);
            }
        });

        if (photosVisible) {
            holder.ivPhoto.setVisibility(View.VISIBLE);

		    // A photo to the left lays the card out horizontally, otherwise vertically. This is
		    // set only while photos are visible.
		    if (photoLocation == PhotoLocation.PhotoToLeftOfText) {
                holder.llOrientationControl.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                holder.llOrientationControl.setOrientation(LinearLayout.VERTICAL);
			}
            // If a GUID is given but no drawable comes back, the placeholder image is shown.
            if (currPhoto.get_photoGUID() != null) {
                // The drawable is fetched from DbComm on every bind, inside the bind call itself.
                Drawable temp = DbComm.getPhotoBitmapDrawable(currPhoto.get_photoGUID(), activity);
                if (temp != null) {
                    holder.ivPhoto.setImageDrawable(temp);
                } else {
                    holder.ivPhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_collections_black_36));
                }
            } else {
                holder.ivPhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_collections_black_36));
            }
        }
        else {
            holder.ivPhoto.setVisibility(View.GONE);
        }


        // Width and height get the same dimension, so the photo is square: the large thumbnail
        // size when the photo is to the left, the small one otherwise. This runs even when the
        // photo is hidden.
        holder.ivPhoto.getLayoutParams().height = (photoLocation == PhotoLocation.PhotoToLeftOfText) ?
                Math.round(activity.getResources().getDimension(R.dimen.cardview_photo_size_thumbnail_large)) :
                Math.round(activity.getResources().getDimension(R.dimen.cardview_photo_size_thumbnail_small));


        holder.ivPhoto.getLayoutParams().width = (photoLocation == PhotoLocation.PhotoToLeftOfText) ?
                Math.round(activity.getResources().getDimension(R.dimen.cardview_photo_size_thumbnail_large)) :
                Math.round(activity.getResources().getDimension(R.dimen.cardview_photo_size_thumbnail_small));

    }

    @Override
    public int getItemCount() {

        return mFilteredList != null ? mFilteredList.size() : 0;

    }

    /**
     * Holds the card's views, looked up once when the card is inflated, so binds only set values
     * and visibility.
     */
    public class ProductCardViewViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvProductCode;
        protected TextView tvProductFullName;
        protected TextView tvProductSerial;
        protected TextView tvStock;
        protected TextView tvStockIssueWarehouse;
        protected TextView tvStockReceiveWarehouse;
        protected TextView tvStockUnit;
        protected TextView tvPrice;
        protected TextView tvPriceWithTax;
        protected LinearLayout llPriceContainer;
        protected LinearLayout llPriceContainerWithTax;
        protected CardView cvContainer;
        protected LinearLayout llOrientationControl;
        protected LinearLayout llStock;
        protected LinearLayout llStockIssueWarehouse;
        protected LinearLayout llStockReceiveWarehouse;
        protected LinearLayout llSerial;
        protected ImageView ivPhoto;

        protected RelativeLayout rlBasket;
        protected TextView tvBasket;


        public ProductCardViewViewHolder(View view) {

            super(view);
            tvProductCode = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_code);
            tvProductFullName = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_full_title);
            tvProductSerial = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_serial);
            tvStock = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_stock_amount);
            tvStockIssueWarehouse = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_issue_warehouse_stock_amount);
            tvStockReceiveWarehouse = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_receive_warehouse_stock_amount);
            tvStockUnit = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_stock_unit);
            tvPrice = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_price);
            tvPriceWithTax = (TextView) view.findViewById(R.id.cv_card_new_product_iv_product_product_price_with_tax);
            llPriceContainer = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_price);
            llPriceContainerWithTax = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_price_with_tax);
            cvContainer = (CardView) view.findViewById(R.id.cv_card_new_product_cv_root);
            llOrientationControl = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_orientation_control);
            llStock = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_stock);
            llStockIssueWarehouse = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_issue_warehouse_stock);
            llStockReceiveWarehouse = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_receive_warehouse_stock);
            llSerial = (LinearLayout) view.findViewById(R.id.cv_card_new_product_ll_serial);
            ivPhoto = (ImageView) view.findViewById(R.id.cv_card_new_product_iv_product_image);

            rlBasket = (RelativeLayout) view.findViewById(R.id.cv_card_new_product_rl_product_basket);
            tvBasket = (TextView) view.findViewById(R.id.cv_card_new_product_text_product_basket_badge);
        }
    }

    /**
     * Reports a boolean progress state to whatever is registered through setStasusListener.
     */
    public interface MyStatusInterface {

        void onProgressChanged(boolean inProgress);
    }

}
