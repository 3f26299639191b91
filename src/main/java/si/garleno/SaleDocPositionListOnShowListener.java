/*
 * Forwards a dialog's show event to the static
 * SaleDocPositionList.PlaceholderFragment.handleDialogShow. It passes along the fragment, the
 * dialog and five CustomItemInfoView references captured when the listener was built. All fields
 * are final, so one listener instance serves exactly one dialog and set of views.
 */
package si.garleno;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import si.garleno.customviews.CustomItemInfoView;

public final class SaleDocPositionListOnShowListener implements DialogInterface.OnShowListener {
    public final SaleDocPositionList.PlaceholderFragment fragment;
    public final AlertDialog dialog;
    public final CustomItemInfoView firstView;
    public final CustomItemInfoView secondView;
    public final CustomItemInfoView thirdView;
    public final CustomItemInfoView fourthView;
    public final CustomItemInfoView fifthView;

    public SaleDocPositionListOnShowListener(SaleDocPositionList.PlaceholderFragment fragment,
                                             AlertDialog dialog,
                                             CustomItemInfoView firstView,
                                             CustomItemInfoView secondView,
                                             CustomItemInfoView thirdView,
                                             CustomItemInfoView fourthView,
                                             CustomItemInfoView fifthView) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The DialogInterface received at show time is passed in addition to the stored dialog, so
        // the handler gets both references.
        SaleDocPositionList.PlaceholderFragment.handleDialogShow(
                this.fragment,
                this.dialog,
                this.firstView,
                this.secondView,
                this.thirdView,
                this.fourthView,
                this.fifthView,
                dialogInterface);
    }
}
