package si.garleno;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import si.garleno.customviews.CustomItemInfoView;

/**
 * Dialog show listener. It holds the fragment, the dialog and five item views captured at
 * creation, and passes them with the shown dialog to the fragment's static handler.
 */
public final class PickingDocPositionList$PlaceholderFragment$$ExternalSyntheticLambda10 implements DialogInterface.OnShowListener {
    public final PickingDocPositionList.PlaceholderFragment f$0;
    public final AlertDialog f$1;
    public final CustomItemInfoView f$2;
    public final CustomItemInfoView f$3;
    public final CustomItemInfoView f$4;
    public final CustomItemInfoView f$5;
    public final CustomItemInfoView f$6;

    public PickingDocPositionList$PlaceholderFragment$$ExternalSyntheticLambda10(PickingDocPositionList.PlaceholderFragment placeholderFragment, AlertDialog alertDialog, CustomItemInfoView customItemInfoView, CustomItemInfoView customItemInfoView2, CustomItemInfoView customItemInfoView3, CustomItemInfoView customItemInfoView4, CustomItemInfoView customItemInfoView5) {
        this.f$0 = placeholderFragment;
        this.f$1 = alertDialog;
        this.f$2 = customItemInfoView;
        this.f$3 = customItemInfoView2;
        this.f$4 = customItemInfoView3;
        this.f$5 = customItemInfoView4;
        this.f$6 = customItemInfoView5;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Argument order must match the handler's parameter list; the shown dialog goes last.
        PickingDocPositionList.PlaceholderFragment.$r8$lambda$CTrqI2QeQikxeHWj2GETuhFEjfE(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, dialogInterface);
    }
}
