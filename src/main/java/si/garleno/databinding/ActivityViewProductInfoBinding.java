/*
 * Declares the typed view holder for the activity_view_product_info layout. It exposes the toolbar
 * and the included product-details section as final fields. Its static factories either inflate
 * that layout or attach to a view that is already inflated. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_view_product_info, so the data-binding runtime picks the concrete subclass
 * that fills the fields from that layout id.
 */
package si.garleno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import si.garleno.R;

public abstract class ActivityViewProductInfoBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar activityProductDetailsToolbar;

  @NonNull
  public final ContentProductDetailsInfoBinding content;

  /**
   * Subclasses pass in the views they have already found in the layout; _localFieldCount tells the
   * base class how many observable slots to track.
   */
  protected ActivityViewProductInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar activityProductDetailsToolbar, ContentProductDetailsInfoBinding content) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityProductDetailsToolbar = activityProductDetailsToolbar;
    this.content = content;
  }

  @NonNull
  public static ActivityViewProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component argument supply DataBindingUtil.getDefaultComponent() and
    // delegate to the deprecated variant that takes one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityViewProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false and root is non-null, root only provides layout parameters for
    // the inflated view and does not become its parent.
    return ViewDataBinding.<ActivityViewProductInfoBinding>inflateInternal(inflater, R.layout.activity_view_product_info, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityViewProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityViewProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false leaves the inflated view detached, so the caller must add
    // binding.getRoot() to a hierarchy itself.
    return ViewDataBinding.<ActivityViewProductInfoBinding>inflateInternal(inflater, R.layout.activity_view_product_info, null, false, component);
  }

  public static ActivityViewProductInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityViewProductInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the runtime resolving this layout id to a subclass of this type.
    return (ActivityViewProductInfoBinding)bind(component, view, R.layout.activity_view_product_info);
  }
}
