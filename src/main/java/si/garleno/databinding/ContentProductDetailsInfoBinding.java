/*
 * Declares the typed view holder for the content_product_details_info layout, which has a
 * RelativeLayout root and ten rows of views. Each row has four final fields: a LinearLayout named
 * ...Layout, a ...Title TextView, a ...Border TextView, and a value TextView named after the row
 * itself. The rows are product name, two amount-in-pack rows, stock amount, barcode, and five
 * category rows. Static factories inflate the layout or attach to an existing view, all keyed by
 * R.layout.content_product_details_info. The activity binding holds an instance of this class as
 * its content field.
 */
package si.garleno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import si.garleno.R;

public abstract class ContentProductDetailsInfoBinding extends ViewDataBinding {
  /**
   * Root view of the layout; from the activity it is reached as content.container.
   */
  @NonNull
  public final RelativeLayout container;

  /**
   * Value view of the first amount-in-pack row; the fields that follow with the same prefix and a
   * Border, Layout or Title suffix belong to that row.
   */
  @NonNull
  public final TextView productDetailsAmountInPack;

  /**
   * The second amount-in-pack row has its own four views, named with a 2 after "Pack", and is
   * independent of the first row.
   */
  @NonNull
  public final TextView productDetailsAmountInPack2;

  @NonNull
  public final TextView productDetailsAmountInPack2Border;

  /**
   * Each ...Layout field is a LinearLayout rather than a TextView, so text calls must go to the
   * Title or value views of the row.
   */
  @NonNull
  public final LinearLayout productDetailsAmountInPack2Layout;

  @NonNull
  public final TextView productDetailsAmountInPack2Title;

  @NonNull
  public final TextView productDetailsAmountInPackBorder;

  @NonNull
  public final LinearLayout productDetailsAmountInPackLayout;

  @NonNull
  public final TextView productDetailsAmountInPackTitle;

  /**
   * Value view of the barcode row, with its Border, Layout and Title views following.
   */
  @NonNull
  public final TextView productDetailsBarcode;

  @NonNull
  public final TextView productDetailsBarcodeBorder;

  @NonNull
  public final LinearLayout productDetailsBarcodeLayout;

  @NonNull
  public final TextView productDetailsBarcodeTitle;

  /**
   * First category row; unlike rows 2 to 5 its name carries no digit, so productDetailsCategory
   * pairs with productDetailsCategoryTitle, productDetailsCategoryBorder and
   * productDetailsCategoryLayout, which appear further down in the alphabetical order.
   */
  @NonNull
  public final TextView productDetailsCategory;

  /**
   * Category rows 2 to 5 repeat the same four-view pattern, each with its number after "Category".
   */
  @NonNull
  public final TextView productDetailsCategory2;

  @NonNull
  public final TextView productDetailsCategory2Border;

  @NonNull
  public final LinearLayout productDetailsCategory2Layout;

  @NonNull
  public final TextView productDetailsCategory2Title;

  @NonNull
  public final TextView productDetailsCategory3;

  @NonNull
  public final TextView productDetailsCategory3Border;

  @NonNull
  public final LinearLayout productDetailsCategory3Layout;

  @NonNull
  public final TextView productDetailsCategory3Title;

  @NonNull
  public final TextView productDetailsCategory4;

  @NonNull
  public final TextView productDetailsCategory4Border;

  @NonNull
  public final LinearLayout productDetailsCategory4Layout;

  @NonNull
  public final TextView productDetailsCategory4Title;

  @NonNull
  public final TextView productDetailsCategory5;

  @NonNull
  public final TextView productDetailsCategory5Border;

  @NonNull
  public final LinearLayout productDetailsCategory5Layout;

  @NonNull
  public final TextView productDetailsCategory5Title;

  @NonNull
  public final TextView productDetailsCategoryBorder;

  @NonNull
  public final LinearLayout productDetailsCategoryLayout;

  @NonNull
  public final TextView productDetailsCategoryTitle;

  /**
   * Value view of the product name row, with its Border, Layout and Title views following.
   */
  @NonNull
  public final TextView productDetailsProductName;

  @NonNull
  public final TextView productDetailsProductNameBorder;

  @NonNull
  public final LinearLayout productDetailsProductNameLayout;

  @NonNull
  public final TextView productDetailsProductNameTitle;

  /**
   * Value view of the stock amount row; its three siblings close the field list.
   */
  @NonNull
  public final TextView productDetailsStockAmount;

  @NonNull
  public final TextView productDetailsStockAmountBorder;

  @NonNull
  public final LinearLayout productDetailsStockAmountLayout;

  @NonNull
  public final TextView productDetailsStockAmountTitle;

  /**
   * The parameters are in alphabetical field order, not row order, and subclasses must pass views
   * in exactly this order. Because most parameters share the type TextView, swapping two of them
   * still compiles but puts the views into the wrong fields.
   */
  protected ContentProductDetailsInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout container, TextView productDetailsAmountInPack,
      TextView productDetailsAmountInPack2, TextView productDetailsAmountInPack2Border,
      LinearLayout productDetailsAmountInPack2Layout, TextView productDetailsAmountInPack2Title,
      TextView productDetailsAmountInPackBorder, LinearLayout productDetailsAmountInPackLayout,
      TextView productDetailsAmountInPackTitle, TextView productDetailsBarcode,
      TextView productDetailsBarcodeBorder, LinearLayout productDetailsBarcodeLayout,
      TextView productDetailsBarcodeTitle, TextView productDetailsCategory,
      TextView productDetailsCategory2, TextView productDetailsCategory2Border,
      LinearLayout productDetailsCategory2Layout, TextView productDetailsCategory2Title,
      TextView productDetailsCategory3, TextView productDetailsCategory3Border,
      LinearLayout productDetailsCategory3Layout, TextView productDetailsCategory3Title,
      TextView productDetailsCategory4, TextView productDetailsCategory4Border,
      LinearLayout productDetailsCategory4Layout, TextView productDetailsCategory4Title,
      TextView productDetailsCategory5, TextView productDetailsCategory5Border,
      LinearLayout productDetailsCategory5Layout, TextView productDetailsCategory5Title,
      TextView productDetailsCategoryBorder, LinearLayout productDetailsCategoryLayout,
      TextView productDetailsCategoryTitle, TextView productDetailsProductName,
      TextView productDetailsProductNameBorder, LinearLayout productDetailsProductNameLayout,
      TextView productDetailsProductNameTitle, TextView productDetailsStockAmount,
      TextView productDetailsStockAmountBorder, LinearLayout productDetailsStockAmountLayout,
      TextView productDetailsStockAmountTitle) {
    // The base class is set up first so the binding exists before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.productDetailsAmountInPack = productDetailsAmountInPack;
    this.productDetailsAmountInPack2 = productDetailsAmountInPack2;
    this.productDetailsAmountInPack2Border = productDetailsAmountInPack2Border;
    this.productDetailsAmountInPack2Layout = productDetailsAmountInPack2Layout;
    this.productDetailsAmountInPack2Title = productDetailsAmountInPack2Title;
    this.productDetailsAmountInPackBorder = productDetailsAmountInPackBorder;
    this.productDetailsAmountInPackLayout = productDetailsAmountInPackLayout;
    this.productDetailsAmountInPackTitle = productDetailsAmountInPackTitle;
    this.productDetailsBarcode = productDetailsBarcode;
    this.productDetailsBarcodeBorder = productDetailsBarcodeBorder;
    this.productDetailsBarcodeLayout = productDetailsBarcodeLayout;
    this.productDetailsBarcodeTitle = productDetailsBarcodeTitle;
    this.productDetailsCategory = productDetailsCategory;
    this.productDetailsCategory2 = productDetailsCategory2;
    this.productDetailsCategory2Border = productDetailsCategory2Border;
    this.productDetailsCategory2Layout = productDetailsCategory2Layout;
    this.productDetailsCategory2Title = productDetailsCategory2Title;
    this.productDetailsCategory3 = productDetailsCategory3;
    this.productDetailsCategory3Border = productDetailsCategory3Border;
    this.productDetailsCategory3Layout = productDetailsCategory3Layout;
    this.productDetailsCategory3Title = productDetailsCategory3Title;
    this.productDetailsCategory4 = productDetailsCategory4;
    this.productDetailsCategory4Border = productDetailsCategory4Border;
    this.productDetailsCategory4Layout = productDetailsCategory4Layout;
    this.productDetailsCategory4Title = productDetailsCategory4Title;
    this.productDetailsCategory5 = productDetailsCategory5;
    this.productDetailsCategory5Border = productDetailsCategory5Border;
    this.productDetailsCategory5Layout = productDetailsCategory5Layout;
    this.productDetailsCategory5Title = productDetailsCategory5Title;
    this.productDetailsCategoryBorder = productDetailsCategoryBorder;
    this.productDetailsCategoryLayout = productDetailsCategoryLayout;
    this.productDetailsCategoryTitle = productDetailsCategoryTitle;
    this.productDetailsProductName = productDetailsProductName;
    this.productDetailsProductNameBorder = productDetailsProductNameBorder;
    this.productDetailsProductNameLayout = productDetailsProductNameLayout;
    this.productDetailsProductNameTitle = productDetailsProductNameTitle;
    this.productDetailsStockAmount = productDetailsStockAmount;
    this.productDetailsStockAmountBorder = productDetailsStockAmountBorder;
    this.productDetailsStockAmountLayout = productDetailsStockAmountLayout;
    this.productDetailsStockAmountTitle = productDetailsStockAmountTitle;
  }

  @NonNull
  public static ContentProductDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil.getDefaultComponent() and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentProductDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false and a non-null root, root only provides layout parameters for the
    // inflated view.
    return ViewDataBinding.<ContentProductDetailsInfoBinding>inflateInternal(inflater, R.layout.content_product_details_info, root, attachToRoot, component);
  }

  @NonNull
  public static ContentProductDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies the default component and inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentProductDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result is detached, so the caller has to add binding.getRoot() to a hierarchy itself.
    return ViewDataBinding.<ContentProductDetailsInfoBinding>inflateInternal(inflater, R.layout.content_product_details_info, null, false, component);
  }

  public static ContentProductDetailsInfoBinding bind(@NonNull View view) {
    // Binds to a view that is already inflated instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentProductDetailsInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the runtime resolving this layout id to a subclass of this type.
    return (ContentProductDetailsInfoBinding)bind(component, view, R.layout.content_product_details_info);
  }
}
