/*
 * Bridges stored preferences and the app's Document to the fiscal invoice structure. The
 * certificate alias and business premise id live under two preference keys. The setters store an
 * empty string for null, so an unset value reads back as empty, which isCertDataValid treats as
 * not configured. getRacunType builds a RacunType from a document and the CertData, then writes
 * fixed choices, the total and the protection code back onto the document's racun record, so it
 * changes its input. The protection code is computed once per document and reused on later calls.
 */
package si.garleno.fiscalhr;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import si.garleno.domain.Document;
import si.garleno.domain.Position;
import si.garleno.domain.User;

@SuppressWarnings("unused")
public class UtilFiscalHR {

    public static String getFiscalCertificateAlias(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fiscal_hr_certificate_alias", "");
    }

    /**
     * apply saves in the background, but later reads in the same process already see the new
     * value.
     */
    public static void setFiscalCertificateAlias(String alias, Context context)
    {
        if (alias == null)
        {
            alias = "";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fiscal_hr_certificate_alias", alias).apply();
    }

    public static String getBusinessPremiseId(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fiscal_hr_business_premise_id", "");
    }

    public static void setBusinessPremiseId(String businessPremiseId, Context context)
    {
        if (businessPremiseId == null)
        {
            businessPremiseId = "";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fiscal_hr_business_premise_id", businessPremiseId).apply();
    }

    /**
     * Returns null unless the document, its head, the head's price sums, its racun record and
     * certData are all present. A null user only leaves OibOper unset.
     */
    public static FiscalSchemaHR.RacunType getRacunType (Document document, User user, FiscalSchemaHR.CertData certData)
    {
        if (document != null &&
                document.get_head() != null &&
                document.get_head().getPriceSumValues() != null &&
                document.get_racun() != null &&
                certData != null)
        {
            FiscalSchemaHR.RacunType racun = new FiscalSchemaHR.RacunType();

            // Oib comes from the certificate and is null if no tax number was found in its
            // subject.
            racun.Oib = certData.get_tax_number();
            document.get_racun().set_oib(racun.Oib);

            document.get_racun().set_uSustPdv(1);
            racun.USustPdv = document.get_racun().get_uSustPdv() == 1;

            racun.setDatVrijeme(document.get_racun().get_datumVrijeme());

            racun.OznSlijed = FiscalSchemaHR.OznakaSlijednostiType.P;
            document.get_racun().set_oznSlijed(racun.OznSlijed.toString());

            FiscalSchemaHR.BrojRacunaType brojRacunaType = new FiscalSchemaHR.BrojRacunaType();
            brojRacunaType.OznPosPr = document.get_racun().get_oznPosPr();
            brojRacunaType.OznNapUr = document.get_racun().get_oznNapUr();
            brojRacunaType.BrOznRac = document.get_racun().get_brOznRac();
            racun.BrRac = brojRacunaType;

            BigDecimal iznosNePodlOpor = null;
            // taxValues maps each rate to its tax, and taxBaseValues maps the same rate to its
            // base. Every entry becomes one Pdv item, zero and negative rates included, and the
            // bases of those rates are also summed. For example, rate 25 with tax 2.50 on base 10,
            // plus rate 0 with base 4, give items 25.00/10.00/2.50 and 0.00/4.00/0.00 and a sum of
            // 4.
            if (document.get_head().getPriceSumValues().get_taxValues().size() > 0)
            {
                List<FiscalSchemaHR.PorezType> porezTypeList = new ArrayList<>();
                for (Map.Entry<BigDecimal, BigDecimal> kvp: document.get_head().getPriceSumValues().get_taxValues().entrySet())
                {
                    if (kvp.getKey() != null)
                    {
                        if (kvp.getKey().compareTo(BigDecimal.ZERO) <= 0)
                        {
                            if (iznosNePodlOpor == null)
                            {
                                iznosNePodlOpor = BigDecimal.ZERO;
                            }
                            iznosNePodlOpor = iznosNePodlOpor.add(document.get_head().getPriceSumValues().get_taxBaseValues().get(kvp.getKey()));
                        }
                    }
                    FiscalSchemaHR.PorezType currPorez = new FiscalSchemaHR.PorezType();
                    currPorez.Stopa = getStringFromDecimal(kvp.getKey());
                    currPorez.Osnovica = getStringFromDecimal(document.get_head().getPriceSumValues().get_taxBaseValues().get(kvp.getKey()));
                    currPorez.Iznos = getStringFromDecimal(kvp.getValue());
                    porezTypeList.add(currPorez);
                }
                racun.Pdv = porezTypeList;
            }
            else
            {
                racun.Pdv = new ArrayList<>();
            }

            // IznosNePodlOpor is set only for a strictly positive sum, so it stays null when no
            // rate is zero or below, or when their bases add up to zero or less.
            if (iznosNePodlOpor != null && iznosNePodlOpor.compareTo(BigDecimal.ZERO) > 0)
            {
                racun.IznosNePodlOpor = getStringFromDecimal(iznosNePodlOpor);
            }

            // povrati sums the negative pay totals of the positions, so totals -3 and -2 give -5;
            // it stays null when no position is negative.
            BigDecimal povrati = null;
            if (document.get_positions() != null)
            {
                for (Position currPos: document.get_positions())
                {
                    if (currPos.getPriceCalculatedValues() != null &&
                            currPos.getPriceCalculatedValues().get_totalPriceForPay() != null &&
                            currPos.getPriceCalculatedValues().get_totalPriceForPay().compareTo(BigDecimal.ZERO) < 0)
                    {
                        if (povrati == null)
                        {
                            povrati = BigDecimal.ZERO;
                        }
                        povrati = povrati.add(currPos.getPriceCalculatedValues().get_totalPriceForPay());
                    }
                }
            }
            // The total passes through the racun record so both hold the same value, then is
            // formatted with two decimals.
            BigDecimal paymentAmount = document.get_head().getPriceSumValues().get_sumPriceForPay();

            document.get_racun().set_iznosUkupno(paymentAmount);
            racun.IznosUkupno = getStringFromDecimal(document.get_racun().get_iznosUkupno());

            racun.NacinPlac = FiscalSchemaHR.NacinPlacanjaType.G;
            document.get_racun().set_nacinPlac(racun.NacinPlac.toString());

            if (user != null && user.get_taxNumber() != null)
            {
                racun.OibOper = user.get_taxNumber();
                document.get_racun().set_oibOper(racun.OibOper);
            }

            // The code signs Oib, DatVrijeme, BrRac and IznosUkupno, so it is computed only after
            // those are set. A stored code is reused as is; if calculation fails, null is stored
            // and the next call tries again.
            if (document.get_racun().get_zastKod() != null)
            {
                racun.ZastKod = document.get_racun().get_zastKod();
            }
            else
            {
                racun.ZastKod = SecurityHR.calculateZastKod(racun, certData);
                document.get_racun().set_zastKod(racun.ZastKod);
            }

            racun.NakDost = document.get_racun().get_nakDost() == 1;

            racun.SpecNamj = null;
            document.get_racun().set_specNamj(racun.SpecNamj);

            return racun;
        }

        return null;
    }

    /**
     * Checks only that both preferences are non-empty; it does not open the key chain.
     */
    public static boolean isCertDataValid(Context context)
    {
        if (getFiscalCertificateAlias(context).isEmpty() || getBusinessPremiseId(context).isEmpty())
        {
            return false;
        }
        return true;
    }

    public static boolean isUserTaxNumberValid(String itn)
    {
        // Valid means exactly 11 characters, all digits, so a padded or shorter value fails.
        if (itn == null || itn.trim().isEmpty() || itn.length() != 11 || !TextUtils.isDigitsOnly(itn))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Rounds half up to two decimals and avoids exponent form: 2.345 gives 2.35, 10 gives 10.00,
     * and 1E+3 gives 1000.00.
     */
    public static String getStringFromDecimal(BigDecimal value)
    {
        if (value == null)
        {
            return null;
        }
        else
        {
            return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }

}
