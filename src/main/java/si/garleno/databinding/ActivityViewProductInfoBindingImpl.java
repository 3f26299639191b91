/*
 * Concrete binding for the product-info activity layout. It finds the root CoordinatorLayout, the
 * included details binding and the toolbar in one pass over the view tree, then keeps a small
 * dirty-flag word that drives rebinding. The layout has no variables, so binding only forwards to
 * the included binding through executeBindingsOn(content). Bit 0x1 is set when the included
 * binding reports a change, and bit 0x2 marks a full invalidation. hasPendingBindings also asks
 * the included binding, so pending work in either one counts.
 */
package si.garleno.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import si.garleno.BR;
import si.garleno.R;

public class ActivityViewProductInfoBindingImpl extends ActivityViewProductInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The bindings array has three slots: index 0 is the root, index 1 is the included details
        // binding and index 2 is the toolbar. setIncludes(0, ...) records that the include sits
        // under the view in slot 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"content_product_details_info"},
            new int[] {1},
            new int[] {R.layout.content_product_details_info});
        sViewsWithIds = new SparseIntArray();
        // The toolbar has no expressions and is found only by its id, which maps to slot 2; the
        // constructor reads it from bindings[2].
        sViewsWithIds.put(R.id.activity_product_details_toolbar, 2);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    /**
     * Starts with every bit set, so work counts as pending even before the constructor calls
     * invalidateAll, which narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityViewProductInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and fills a 3-slot array using the include table and the id
        // table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityViewProductInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observable slot 0 for the included content binding,
        // which onFieldChange handles.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (si.garleno.databinding.ContentProductDetailsInfoBinding) bindings[1]
            );
        // Must run after super has stored content; it makes content a child of this binding, so
        // rebind requests from the child are routed through this one.
        setContainedBinding(this.content);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the tag mapBindings used to recognise the root; setRootTag then stores this
        // binding on root so it can be looked up from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child as well makes a full rebind refresh the included section too;
        // requestRebind schedules executeBindings instead of running it at once.
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even when this binding's own flags are 0, pending work inside the included layout still
        // makes this return true.
        if (content.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so the id and value are ignored and true is returned
        // for any input.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the included binding so that both share one lifecycle.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the included binding, is observed; any other id returns false and triggers
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeContent((si.garleno.databinding.ContentProductDetailsInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeContent(si.garleno.databinding.ContentProductDetailsInfoBinding Content, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1 and asks for a rebind; changes to a
        // single field of the child return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing the flags under one lock means a change that arrives while
            // binding runs sets a fresh bit and schedules another pass rather than being lost.
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work as part of this pass.
        executeBindingsOn(content);
    }
    /* flag mapping
        flag 0 (0x1L): content
        flag 1 (0x2L): null
    flag mapping end*/
}
