/*
 * Binds nine view fields of an AddNewProductCardView activity to the views with matching resource
 * ids, and sets them back to null on unbind. Lookup starts from a root view. The one-argument
 * constructor uses the window's decor view as that root, so it must run after the content view is
 * set. The binding holds the target only from construction until the single unbind call it allows.
 */
package si.garleno;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.supportclasses.CheckableImageView;

public class AddNewProductCardView_ViewBinding implements Unbinder {
  /**
   * Reference to the bound activity. unbind sets it to null, which marks the bindings as cleared.
   */
  private AddNewProductCardView target;

  public AddNewProductCardView_ViewBinding(AddNewProductCardView target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddNewProductCardView_ViewBinding(AddNewProductCardView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the view tree or
    // the view is not of the stated class. A layout change that drops or retypes one of these
    // views therefore breaks binding at once.
    target.rvProducts = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_rv_items, "field 'rvProducts'", RecyclerView.class);
    target.tvLimitWarning = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_tv_limit_warning, "field 'tvLimitWarning'", TextView.class);
    target.pbStatus = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_pb_progress_bar, "field 'pbStatus'", ProgressBar.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_tv_counter, "field 'tvInfo'", TextView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_et_search, "field 'etSearch'", EditText.class);
    target.cbFilterViewEnabled = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_ib_switch_filter, "field 'cbFilterViewEnabled'", CheckableImageView.class);
    target.badgeFilter = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_tv_filter_badge, "field 'badgeFilter'", TextView.class);
    target.spinnerDirection = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_spn_order_direction, "field 'spinnerDirection'", Spinner.class);
    target.spinnerOrderBy = Utils.findRequiredViewAsType(source, R.id.activity_add_new_product_card_view_spn_order_by, "field 'spinnerOrderBy'", Spinner.class);
  }

  @Override
  public void unbind() {
    AddNewProductCardView target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvProducts = null;
    target.tvLimitWarning = null;
    target.pbStatus = null;
    target.tvInfo = null;
    target.etSearch = null;
    target.cbFilterViewEnabled = null;
    target.badgeFilter = null;
    target.spinnerDirection = null;
    target.spinnerOrderBy = null;
  }
}
