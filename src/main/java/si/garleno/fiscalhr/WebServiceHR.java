/*
 * Sends one invoice through WebService and always hands back a RacunOdgovor. Any Exception thrown
 * while building the client or sending becomes a single error entry, so callers test isGreska
 * instead of catching.
 */
package si.garleno.fiscalhr;

import android.content.Context;

import si.garleno.database.WebService;
import si.garleno.domain.Head;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;

@SuppressWarnings("unused")
public class WebServiceHR {

    private Context mContext;

    public WebServiceHR(Context context)
    {
        mContext = context;
    }

    public FiscalSchemaHR.RacunOdgovor sendRacun(Head head, FiscalSchemaHR.RacunType racunType)
    {
        FiscalSchemaHR.RacunOdgovor racunOdgovor;
        try
        {
            // A fresh client is built for each call from the stored context.
            WebService ws = new WebService(mContext);
            WebServiceResponse wsResponse = ws.fiscalHrSendRacun(head, racunType);
            racunOdgovor = new FiscalSchemaHR.RacunOdgovor(wsResponse);
        }
        catch (Exception ex)
        {
            racunOdgovor = new FiscalSchemaHR.RacunOdgovor();
            racunOdgovor.setGreska(CommonFunctions.getExceptionMessage(ex));
        }

        return racunOdgovor;
    }
}
