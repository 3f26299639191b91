/*
 * Connects StockForecast's view fields to their layout views by resource id, and clears them again
 * on unbind. Each lookup requires the view to exist and to have the declared type, so a layout
 * mismatch fails here instead of later.
 */
package si.garleno;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.customviews.CustomItemInfoView;

public class StockForecast_ViewBinding implements Unbinder {
  private StockForecast target;

  public StockForecast_ViewBinding(StockForecast target) {
    // With no source view given, the lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public StockForecast_ViewBinding(StockForecast target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type.
    target.iiProduct = Utils.findRequiredViewAsType(source, R.id.stock_forecast_product, "field 'iiProduct'", CustomItemInfoView.class);
    target.iiWarehouse = Utils.findRequiredViewAsType(source, R.id.stock_forecast_warehouse, "field 'iiWarehouse'", CustomItemInfoView.class);
    target.iiDate = Utils.findRequiredViewAsType(source, R.id.stock_forecast_date, "field 'iiDate'", CustomItemInfoView.class);
    target.lvStockForecast = Utils.findRequiredViewAsType(source, R.id.lvStockForecast, "field 'lvStockForecast'", ListView.class);
    target.swFilterToggle = Utils.findRequiredViewAsType(source, R.id.stock_forecast_sw_filter_toggle, "field 'swFilterToggle'", Switch.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.stock_forecast_btn_refresh, "field 'btnRefresh'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.stock_forecast_pb, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    StockForecast target = this.target;
    // A second unbind is rejected; the target reference is dropped first, so this binder no longer
    // holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iiProduct = null;
    target.iiWarehouse = null;
    target.iiDate = null;
    target.lvStockForecast = null;
    target.swFilterToggle = null;
    target.btnRefresh = null;
    target.progressBar = null;
  }
}
