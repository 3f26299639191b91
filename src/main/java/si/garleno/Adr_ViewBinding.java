/*
 * Binds Adr's print and preview buttons to the views with the same ids under a root view, which
 * defaults to the window's decor view. unbind sets both fields to null once, and a second call
 * throws.
 */
package si.garleno;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Adr_ViewBinding implements Unbinder {
  private Adr target;

  public Adr_ViewBinding(Adr target) {
    this(target, target.getWindow().getDecorView());
  }

  public Adr_ViewBinding(Adr target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a Button.
    target.btnPrint = Utils.findRequiredViewAsType(source, R.id.adr_btn_print, "field 'btnPrint'", Button.class);
    target.btnPreview = Utils.findRequiredViewAsType(source, R.id.adr_btn_preview, "field 'btnPreview'", Button.class);
  }

  @Override
  public void unbind() {
    Adr target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPrint = null;
    target.btnPreview = null;
  }
}
