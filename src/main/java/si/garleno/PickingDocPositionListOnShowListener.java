package si.garleno;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import si.garleno.customviews.CustomItemInfoView;

/**
 * Dialog show listener. It holds the fragment, the dialog and five item views captured at
 * creation, and passes them with the shown dialog to the fragment's static handler.
 */
public final class PickingDocPositionListOnShowListener implements DialogInterface.OnShowListener {
    public final PickingDocPositionList.PlaceholderFragment fragment;
    public final AlertDialog dialog;
    public final CustomItemInfoView itemView1;
    public final CustomItemInfoView itemView2;
    public final CustomItemInfoView itemView3;
    public final CustomItemInfoView itemView4;
    public final CustomItemInfoView itemView5;

    public PickingDocPositionListOnShowListener(PickingDocPositionList.PlaceholderFragment fragment, AlertDialog dialog, CustomItemInfoView itemView1, CustomItemInfoView itemView2, CustomItemInfoView itemView3, CustomItemInfoView itemView4, CustomItemInfoView itemView5) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.itemView1 = itemView1;
        this.itemView2 = itemView2;
        this.itemView3 = itemView3;
        this.itemView4 = itemView4;
        this.itemView5 = itemView5;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Argument order must match the handler's parameter list; the shown dialog goes last.
        PickingDocPositionList.PlaceholderFragment.handleDialogShow(this.fragment, this.dialog, this.itemView1, this.itemView2, this.itemView3, this.itemView4, this.itemView5, dialogInterface);
    }
}
