/*
 * Concrete binding for the product-details content layout. It collects the root and forty row
 * views into a 41-slot array and hands them to the base constructor. The layout has no expressions
 * or variables, so its single dirty flag only records that a full invalidation is pending, and
 * executeBindings just clears it. Views are found by id through sViewsWithIds; sIncludes is null
 * because the layout embeds no other bindable layout.
 */
package si.garleno.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import si.garleno.R;

public class ContentProductDetailsInfoBindingImpl extends ContentProductDetailsInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots are numbered in groups of four per row, in the order layout, title, border, value.
        // For example, the product name row takes slots 1 to 4 and the fifth category row takes 37
        // to 40; slot 0 is the root, which needs no id entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.product_details_product_name_layout, 1);
        sViewsWithIds.put(R.id.product_details_product_name_title, 2);
        sViewsWithIds.put(R.id.product_details_product_name_border, 3);
        sViewsWithIds.put(R.id.product_details_product_name, 4);
        sViewsWithIds.put(R.id.product_details_amount_in_pack_layout, 5);
        sViewsWithIds.put(R.id.product_details_amount_in_pack_title, 6);
        sViewsWithIds.put(R.id.product_details_amount_in_pack_border, 7);
        sViewsWithIds.put(R.id.product_details_amount_in_pack, 8);
        sViewsWithIds.put(R.id.product_details_amount_in_pack2_layout, 9);
        sViewsWithIds.put(R.id.product_details_amount_in_pack2_title, 10);
        sViewsWithIds.put(R.id.product_details_amount_in_pack2_border, 11);
        sViewsWithIds.put(R.id.product_details_amount_in_pack2, 12);
        sViewsWithIds.put(R.id.product_details_stock_amount_layout, 13);
        sViewsWithIds.put(R.id.product_details_stock_amount_title, 14);
        sViewsWithIds.put(R.id.product_details_stock_amount_border, 15);
        sViewsWithIds.put(R.id.product_details_stock_amount, 16);
        sViewsWithIds.put(R.id.product_details_barcode_layout, 17);
        sViewsWithIds.put(R.id.product_details_barcode_title, 18);
        sViewsWithIds.put(R.id.product_details_barcode_border, 19);
        sViewsWithIds.put(R.id.product_details_barcode, 20);
        sViewsWithIds.put(R.id.product_details_category_layout, 21);
        sViewsWithIds.put(R.id.product_details_category_title, 22);
        sViewsWithIds.put(R.id.product_details_category_border, 23);
        sViewsWithIds.put(R.id.product_details_category, 24);
        sViewsWithIds.put(R.id.product_details_category2_layout, 25);
        sViewsWithIds.put(R.id.product_details_category2_title, 26);
        sViewsWithIds.put(R.id.product_details_category2_border, 27);
        sViewsWithIds.put(R.id.product_details_category2, 28);
        sViewsWithIds.put(R.id.product_details_category3_layout, 29);
        sViewsWithIds.put(R.id.product_details_category3_title, 30);
        sViewsWithIds.put(R.id.product_details_category3_border, 31);
        sViewsWithIds.put(R.id.product_details_category3, 32);
        sViewsWithIds.put(R.id.product_details_category4_layout, 33);
        sViewsWithIds.put(R.id.product_details_category4_title, 34);
        sViewsWithIds.put(R.id.product_details_category4_border, 35);
        sViewsWithIds.put(R.id.product_details_category4, 36);
        sViewsWithIds.put(R.id.product_details_category5_layout, 37);
        sViewsWithIds.put(R.id.product_details_category5_title, 38);
        sViewsWithIds.put(R.id.product_details_category5_border, 39);
        sViewsWithIds.put(R.id.product_details_category5, 40);
    }

    /**
     * Starts with every bit set so that work counts as pending until the constructor's
     * invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ContentProductDetailsInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 = 1 root + 10 rows × 4 views; the size must match the highest slot in sViewsWithIds
        // plus one, or mapBindings has nowhere to put the last views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ContentProductDetailsInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed. The arguments follow the parent's
        // alphabetical parameter order, so the indices jump around. For example,
        // productDetailsAmountInPack is bindings[8], the value slot of the amount-in-pack row,
        // whose layout, title and border are slots 5, 6 and 7.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[27]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[39]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[23]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        // Clears the tag mapBindings used to recognise the root; setRootTag then stores this
        // binding on the root view.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, and it stands for a full invalidation.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between an invalidation and the next executeBindings pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so any id and value are ignored and true is returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so every call returns false and never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // With no expressions to evaluate, taking and clearing the flags is the whole pass;
            // afterwards hasPendingBindings reports false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
