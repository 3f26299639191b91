/*
 * Declares the typed view holder for the fragment_customer_details_open_items layout, exposing a
 * ListView, a TextView and a plain View as final fields. Static factories inflate that layout or
 * attach to an existing view hierarchy. Each factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the same layout id, and the runtime supplies the concrete subclass.
 * Overloads without a component argument fill in DataBindingUtil.getDefaultComponent().
 */
package si.garleno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import si.garleno.R;

public abstract class FragmentCustomerDetailsOpenItemsBinding extends ViewDataBinding {
  /**
   * ListView from the layout; filling it, for example with an adapter, is left to the code that
   * holds this binding.
   */
  @NonNull
  public final ListView fragmentCustomerDetailsOpenItemsList;

  @NonNull
  public final TextView fragmentCustomerDetailsOpenItemsViewDisabled;

  /**
   * Typed as View rather than a widget subclass, so only generic View operations are available on
   * it.
   */
  @NonNull
  public final View horizontalDiv0;

  /**
   * Subclasses pass the three views they found in the layout, in this parameter order.
   */
  protected FragmentCustomerDetailsOpenItemsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView fragmentCustomerDetailsOpenItemsList,
      TextView fragmentCustomerDetailsOpenItemsViewDisabled, View horizontalDiv0) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentCustomerDetailsOpenItemsList = fragmentCustomerDetailsOpenItemsList;
    this.fragmentCustomerDetailsOpenItemsViewDisabled = fragmentCustomerDetailsOpenItemsViewDisabled;
    this.horizontalDiv0 = horizontalDiv0;
  }

  @NonNull
  public static FragmentCustomerDetailsOpenItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomerDetailsOpenItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false and a non-null root, root only provides layout parameters for the
    // inflated view.
    return ViewDataBinding.<FragmentCustomerDetailsOpenItemsBinding>inflateInternal(inflater, R.layout.fragment_customer_details_open_items, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCustomerDetailsOpenItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomerDetailsOpenItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated hierarchy is detached until the caller adds binding.getRoot()
    // somewhere.
    return ViewDataBinding.<FragmentCustomerDetailsOpenItemsBinding>inflateInternal(inflater, R.layout.fragment_customer_details_open_items, null, false, component);
  }

  public static FragmentCustomerDetailsOpenItemsBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCustomerDetailsOpenItemsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the runtime resolving this layout id to a subclass of this type.
    return (FragmentCustomerDetailsOpenItemsBinding)bind(component, view, R.layout.fragment_customer_details_open_items);
  }
}
