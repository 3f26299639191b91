package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.Utils;

/**
 * The activity around a document's position list (POS, sale, picking, replacement, service,
 * warehouse transfer and parcel delivery), as OrderDocPositionList has it: its layout with the
 * toolbar and menu, the list's fragment under its tag, a keyboard scanner's keys collected up to
 * ENTER as one scan, the camera scanner's answer (request 16), the menu's actions handed to the
 * fragment, and back giving DOCINFO and HEAD to the caller.
 */
public abstract class DocPositionListActivity extends AppCompatActivity {

    /**
     * The fragment of a position list: the document it shows, its code field and list, and what the
     * menu asks of it. A closed document (status above 1) takes no changes: the list's context menu
     * and the code field are switched off when the fragment resumes.
     */
    public abstract static class PositionFragment extends Fragment {
        DbComm db;
        Head head;
        DocInfo docInfo;
        EditText etCode;
        ListView lvPositions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (head == null) {
                Bundle extras = requireActivity().getIntent().getExtras();
                if (extras != null) {
                    readExtras(extras);
                }
            }
            if (docInfo != null && head != null && ((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = requireActivity().findViewById(R.id.top_toolbar);
                toolbar.setTitle(requireActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                toolbar.setSubtitle(requireActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
            }
        }

        /** The document the list is opened for, from the intent's extras: HEAD and DOCINFO. */
        void readExtras(Bundle extras) {
            head = (Head) extras.getSerializable("HEAD");
            docInfo = (DocInfo) extras.getSerializable("DOCINFO");
        }

        abstract void selectProduct();

        public abstract void barcodeScannerFired(String contents);

        abstract void openFinalEdit();

        /** ENTER in the code field: an empty field opens the product choice, a code is taken as a scan. */
        void readCodeOnEnter() {
            etCode.setOnKeyListener((view, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && isDocumentChangesAllowed()) {
                    String code = etCode.getText() != null ? etCode.getText().toString().trim() : "";
                    if (code.isEmpty()) {
                        selectProduct();
                    } else {
                        barcodeScannerFired(code);
                    }
                }
                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            BarcodeScanService.start(getActivity(), this::barcodeScannerFired);
            if (!isDocumentChangesAllowed()) {
                disableDocumentChanges();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (BarcodeScanService.counter() > 0) BarcodeScanService.stop();
        }

        boolean isDocumentChangesAllowed() {
            return head == null || head.get_status() == null || head.get_status() <= 1;
        }

        void disableDocumentChanges() {
            unregisterForContextMenu(lvPositions);
            etCode.setEnabled(false);
            requireActivity().invalidateOptionsMenu();
        }

        /** Asks, with the warning sound, whether the position (its product's code and name) goes; yes runs delete. */
        void confirmDelete(Position position, Runnable delete) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.doc_position_list_context_menu_delete_position_title))
                    .setMessage(position.get_product().get_code() + " " + position.get_product().get_name_full())
                    .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), (dialog, which) -> delete.run())
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        public void openViewStock() {
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }

    public String _scanBuffer = "";

    private final int layoutId;
    private final int menuId;
    private final String fragmentTag;

    protected DocPositionListActivity(int layoutId, int menuId, String fragmentTag) {
        this.layoutId = layoutId;
        this.menuId = menuId;
        this.fragmentTag = fragmentTag;
    }

    /** A new fragment of this list, added on the first create. */
    protected abstract PositionFragment newPositionFragment();

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Key presses of a scanner that types like a keyboard are collected until ENTER, then the
     * buffer goes to the fragment as one scan.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                } else if (!_scanBuffer.isEmpty()) {
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !_scanBuffer.isEmpty()) {
                PositionFragment fragment = getPositionFragment();
                if (fragment != null) {
                    fragment.barcodeScannerFired(_scanBuffer);
                }
                _scanBuffer = "";
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(menuId);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, newPositionFragment(), fragmentTag)
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private PositionFragment getPositionFragment() {
        return (PositionFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    /**
     * Adding and scanning are disabled once the document is closed (status above 1).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PositionFragment fragment = getPositionFragment();
        if (fragment != null && !fragment.isDocumentChangesAllowed() && menu != null) {
            if (menu.findItem(R.id.action_new_position) != null)
                menu.findItem(R.id.action_new_position).setEnabled(false);
            if (menu.findItem(R.id.action_barcode_scan) != null)
                menu.findItem(R.id.action_barcode_scan).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PositionFragment fragment = getPositionFragment();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (fragment != null) {
            if (id == R.id.action_new_position) {
                if (fragment.isDocumentChangesAllowed()) {
                    fragment.selectProduct();
                }
                return true;
            } else if (id == R.id.action_barcode_scan) {
                new Utils(this).startBarcodeScanning();
                return true;
            } else if (id == R.id.action_forward) {
                fragment.openFinalEdit();
                return true;
            } else if (id == R.id.action_view_stock) {
                fragment.openViewStock();
                return true;
            } else if (id == R.id.action_about) {
                fragment.showDocumentInfo();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives docInfo and head back, so the caller sees the head as it is now.
     */
    @Override
    public void onBackPressed() {
        PositionFragment fragment = getPositionFragment();
        if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("DOCINFO", fragment.docInfo);
            intent.putExtra("HEAD", fragment.head);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The camera scanner answers with SCAN_RESULT; the fragment passes over an empty one.
        if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN && resultCode == RESULT_OK && intent != null) {
            PositionFragment fragment = getPositionFragment();
            if (fragment != null) {
                fragment.barcodeScannerFired(intent.getStringExtra("SCAN_RESULT"));
            }
        }
    }
}
