/*
 * Dialog show listener that keeps a fragment, its dialog and five info views, and hands them all,
 * together with the shown dialog interface, to the static
 * PosDocPositionList.PlaceholderFragment.handleDialogShow once the dialog appears.
 */
package si.garleno;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import si.garleno.customviews.CustomItemInfoView;

/**
 * A class {@code PosDocPositionListOnShowListener} defines behaviour when the dialog is shown.
 */
final class PosDocPositionListOnShowListener
        implements DialogInterface.OnShowListener {
    /**
     * All references are final and set once in the constructor, so each show event uses the same
     * views the listener was built with.
     */
    final private PosDocPositionList.PlaceholderFragment fragment;
    final private AlertDialog dialog;
    final private CustomItemInfoView itemView1;
    final private CustomItemInfoView itemView2;
    final private CustomItemInfoView itemView3;
    final private CustomItemInfoView itemView4;
    final private CustomItemInfoView itemView5;

    PosDocPositionListOnShowListener(
            final PosDocPositionList.PlaceholderFragment fragment,
            final AlertDialog dialog,
            final CustomItemInfoView itemView1,
            final CustomItemInfoView itemView2,
            final CustomItemInfoView itemView3,
            final CustomItemInfoView itemView4,
            final CustomItemInfoView itemView5
    ) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.itemView1 = itemView1;
        this.itemView2 = itemView2;
        this.itemView3 = itemView3;
        this.itemView4 = itemView4;
        this.itemView5 = itemView5;
    }

    @Override
    public final void onShow(DialogInterface di) {
        // Every value is forwarded unchanged; the listener adds no logic of its own.
        PosDocPositionList.PlaceholderFragment.handleDialogShow(fragment, dialog, itemView1, itemView2, itemView3, itemView4, itemView5,di);
    }
}
