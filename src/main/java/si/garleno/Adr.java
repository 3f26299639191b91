/*
 * Activity that prints or previews ADR data for the document passed in the intent extra "DOCINFO".
 * Each button click reloads the document's open positions from DbComm into _positionList, passes
 * them to CommonFunctions.calculateAdrAllUnclosedDocuments, and then calls preparePrinting.
 * preparePrinting picks a print template: it uses the only one directly, or lets the user choose
 * from a dialog when there are several. sendToPrinting packs printer settings from shared
 * preferences, the template, the positions and their ADR sum into a PrintParams object, serialises
 * it with Gson, and starts the printing activity for a result. _positionList must be filled before
 * sendToPrinting runs, because sendToPrinting reads that field.
 */
package si.garleno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

public class Adr extends AppCompatActivity {
  @BindView(R.id.adr_btn_print)
  Button btnPrint;
  @BindView(R.id.adr_btn_preview)
  Button btnPreview;

  private DocInfo docInfo;
  /**
   * Positions of the open ADR documents, refreshed on each button click. sendToPrinting reads this
   * field, including when it is called from the template dialog callback.
   */
  private List<Position> _positionList;
  private DbComm db;
  private PrintParams printParams;

  @Override
  protected void attachBaseContext(Context base) {
    Context newBase = CommonFunctions.wrapContextWithLanguage(base);

    MultiDex.install(this);

    super.attachBaseContext(newBase);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_adr);
    ButterKnife.bind(this);

    GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
    TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    Bundle bundle;
    // Without extras, docInfo stays null and is passed as null to the database queries.
    if ((bundle = getIntent().getExtras()) != null) {
      docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
    } else {
      docInfo = null;
    }

    db = new DbComm(this);

    btnPrint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Positions are reloaded on every click, so a print or preview reflects the database
          // state at the moment of the click.
          Adr.this._positionList = getOpenAdrDocumentsPositions();
          CommonFunctions.calculateAdrAllUnclosedDocuments(_positionList);
          preparePrinting(IFC.PRINTING_ACTION.PRINT);
        } catch (Exception e) {
          // Exceptions are only logged through CommonFunctions.crashlyticsLog, and the user sees
          // no message.
          CommonFunctions.crashlyticsLog(e, "AdrSendToPrintingPrint");
        }
      }
    });

    btnPreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Adr.this._positionList = getOpenAdrDocumentsPositions();
          CommonFunctions.calculateAdrAllUnclosedDocuments(_positionList);
          preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
        } catch (Exception e) {
          CommonFunctions.crashlyticsLog(e, "AdrSendToPrintingPreview");
        }
      }
    });
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int i = item.getItemId();
    if (i == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private List<Position> getOpenAdrDocumentsPositions() {
    return db.getOpenAdrDocumentsPositions(docInfo);
  }

  public void preparePrinting(final IFC.PRINTING_ACTION actionSend) {
    try {
      // Templates are read again on each call for the current docInfo.
      final List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, null);

      if (actionSend == IFC.PRINTING_ACTION.BDATA) {
        // BDATA uses the first template without asking, or none at all
        if (printTemplates == null || printTemplates.size() == 0) {
          // An empty string is passed when no template exists. For BDATA, sendToPrinting does not
          // put the content into the parameters anyway.
          sendToPrinting("", actionSend);
        } else {
          sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
        }
      } else {
        if (printTemplates != null && printTemplates.size() != 0) {
          // For PRINT or PREVIEW, a single template is sent at once. With two or more, the user
          // picks one from a dialog, and the click index selects the same list position; for
          // example, which = 1 sends the second template.
          if (printTemplates.size() == 1) {
            sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
          } else {
            PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
            ptDialog.setItems(printTemplates);
            ptDialog.setOnItemClick(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Runs later, after preparePrinting has returned. It relies on printTemplates
                // being final and on _positionList still holding the positions loaded by the
                // click.
                sendToPrinting(printTemplates.get(which).get_contentString(), actionSend);
              }
            });
            ptDialog.show(getSupportFragmentManager(), "PrintTemplateDialog");
          }
        } else {
          // When no template is defined, nothing is sent and an alert is shown instead.
          CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(this);
        }
      }
    } catch (Exception e) {
      CommonFunctions.crashlyticsLog(e, "AdrPreparePrinting");
    }
  }

  private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend) {
    try {
      // A new PrintParams is built on every call, so nothing carries over from an earlier print.
      printParams = new PrintParams();
      String printParamsJson;
      if (db == null) {
        db = new DbComm(getApplicationContext());
      }

      PrinterInfo pi = new PrinterInfo();
      // Missing preference keys give an empty printer name and IP, while the model and code page
      // fall back to fixed defaults.
      pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(this).getString("paired_devices", ""));
      pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(this).getString("printing_printer", "APEX 4"));
      pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(this).getString("printing_code_page", "cp1250"));
      pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(this).getString("printer_ip", ""));
      printParams.set_printerInfo(pi);

      if (actionSend != IFC.PRINTING_ACTION.BDATA) {
        printParams.set_printTemplate(printContent);
      }

      printParams.set_positions(_positionList);
      BigDecimal adrSum = CommonFunctions.calculateSumAdr(_positionList);
      printParams.set_adrSum(adrSum);

      Gson gson = new Gson();
      // The whole PrintParams, including positions, ADR sum and printer info, reaches the printing
      // activity as one JSON string handed to getPrintingIntent.
      printParamsJson = gson.toJson(printParams);

      final Intent intent = CommonFunctions.getPrintingIntent(actionSend, this, printParamsJson);
      try {
        if (actionSend == IFC.PRINTING_ACTION.PRINT) {
          // printing needs either a paired Bluetooth device or a printer IP
          if ("".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this).getString("paired_devices", ""))
                  && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this).getString("printer_ip", ""))) {
            // If both settings are empty, the user is told that no printer is selected and no
            // activity starts. Preview skips this check.
            Toast.makeText(this, R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
          } else {
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
          }
        } else {
          startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
        }
      } catch (Exception e) {
        CommonFunctions.crashlyticsLog(e, "AdrSendToPrinting");
      }
    } catch (Exception e) {
      CommonFunctions.crashlyticsLog(e, "AdrSendToPrintingException");
    }
  }
}
