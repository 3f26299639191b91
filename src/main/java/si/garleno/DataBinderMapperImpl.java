package si.garleno;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.garleno.databinding.ActivityViewProductInfoBindingImpl;
import si.garleno.databinding.ContentProductDetailsInfoBindingImpl;

/**
 * The app's binder mapper, as the data-binding compiler generates it: maps the layouts that have a
 * binding class to that class, after checking the root tag that the layout carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYVIEWPRODUCTINFO = 1;

  private static final int LAYOUT_CONTENTPRODUCTDETAILSINFO = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(si.garleno.R.layout.activity_view_product_info, LAYOUT_ACTIVITYVIEWPRODUCTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(si.garleno.R.layout.content_product_details_info, LAYOUT_CONTENTPRODUCTDETAILSINFO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYVIEWPRODUCTINFO: {
          if ("layout/activity_view_product_info_0".equals(tag)) {
            return new ActivityViewProductInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_view_product_info is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTPRODUCTDETAILSINFO: {
          if ("layout/content_product_details_info_0".equals(tag)) {
            return new ContentProductDetailsInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_product_details_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout has a <merge> root, so no binding spans several views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_view_product_info_0", si.garleno.R.layout.activity_view_product_info);
      sKeys.put("layout/content_product_details_info_0", si.garleno.R.layout.content_product_details_info);
    }
  }
}
