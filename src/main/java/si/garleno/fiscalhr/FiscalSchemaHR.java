/*
 * Holds the plain data shapes of the fiscal invoice exchange. RacunType carries one invoice;
 * RacunZahtjev and ProvjeraZahtjev wrap it with a ZaglavljeType header, and RacunOdgovor turns a
 * WebServiceResponse into either a Jir with an Id or a list of GreskaType errors. CertData carries
 * the signing material that SecurityHR reads from the key chain, and UtilFiscalHR fills a
 * RacunType from a stored document. Amounts and dates are kept as preformatted strings, so values
 * must be formatted before they are assigned.
 */
package si.garleno.fiscalhr;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.domain.WebServiceResponse;

@SuppressWarnings("unused")
public class FiscalSchemaHR {

    /**
     * Public, static and non-final sample request body. Its element order, header first and then
     * the invoice, follows the field order of ZaglavljeType and RacunType, and its dates use the
     * same pattern as RacunType.setDatVrijeme.
     */
    public static String testXml = "<?xml version=\"\"1.0\"\" encoding=\"\"utf-8\"\"?><tns:RacunZahtjev xmlns:xsi=\"\"http://www.w3.org/2001/XMLSchema-instance\"\" Id=\"\"signXmlId\"\" xmlns:tns=\"\"http://www.apis-it.hr/fin/2012/types/f73\"\"><tns:Zaglavlje><tns:IdPoruke>CFF93023-850B-403C-AC8B-277619E81DC9</tns:IdPoruke><tns:DatumVrijeme>21.10.2012T10:10:28</tns:DatumVrijeme></tns:Zaglavlje><tns:Racun><tns:Oib>44718633471</tns:Oib><tns:USustPdv>true</tns:USustPdv><tns:DatVrijeme>21.10.2012T10:10:22</tns:DatVrijeme><tns:OznSlijed>P</tns:OznSlijed><tns:BrRac><tns:BrOznRac>1</tns:BrOznRac><tns:OznPosPr>123</tns:OznPosPr><tns:OznNapUr>1</tns:OznNapUr></tns:BrRac><tns:Pdv><tns:Porez><tns:Stopa>25.00</tns:Stopa><tns:Osnovica>10.00</tns:Osnovica><tns:Iznos>2.50</tns:Iznos></tns:Porez></tns:Pdv><tns:IznosUkupno>12.50</tns:IznosUkupno><tns:NacinPlac>G</tns:NacinPlac><tns:OibOper>12345678900</tns:OibOper><tns:ZastKod>e4d909c290d0fb1ca068ffaddf22cbd0</tns:ZastKod><tns:NakDost>false</tns:NakDost></tns:Racun></tns:RacunZahtjev>";

    /**
     * Filled by SecurityHR.getCertData from the first certificate of the stored alias's chain.
     * Whenever that method returns an instance, _privateKey is non-null, while _tax_number stays
     * null if no subject item yielded digits.
     */
    public static class CertData {
        private String _subjectName;
        private String _issuerName;
        private BigInteger _serial;
        private PrivateKey _privateKey;
        private String _tax_number;
        private String _alias;

        public String get_alias() {
            return _alias;
        }

        public void set_alias(String _alias) {
            this._alias = _alias;
        }

        public String get_subjectName() {
            return _subjectName;
        }

        public void set_subjectName(String _subjectName) {
            this._subjectName = _subjectName;
        }

        public String get_issuerName() {
            return _issuerName;
        }

        public void set_issuerName(String _issuerName) {
            this._issuerName = _issuerName;
        }

        public BigInteger get_serial() {
            return _serial;
        }

        public void set_serial(BigInteger _serial) {
            this._serial = _serial;
        }

        public String get_tax_number() {
            return _tax_number;
        }

        public void set_tax_number(String _tax_number) {
            this._tax_number = _tax_number;
        }

        public PrivateKey get_privateKey() {
            return _privateKey;
        }

        public void set_privateKey(PrivateKey _privateKey) {
            this._privateKey = _privateKey;
        }
    }

    /**
     * Each list-holder type starts with an empty list, so callers may add entries without a null
     * check.
     */
    public static class OstaliPoreziType
    {
        public List<PorezOstaloType> Porez = new ArrayList<>();
    }

    public static class GreskeType
    {
        public List<GreskaType> Greska = new ArrayList<>();
    }

    public static class PorezNaPotrosnjuType
    {
        public List<PorezType> Porez = new ArrayList<>();
    }


    public static class PdvType
    {
        public List<PorezType> Porez = new ArrayList<>();
    }

    public static class ProvjeraOdgovor
    {
        public String Id;

        public List<GreskaType> Greske = new ArrayList<>();
        public RacunType Racun = new RacunType();
        public ZaglavljeOdgovorType Zaglavlje = new ZaglavljeOdgovorType();
    }

    /**
     * Check and send requests have the same shape. Construction gives non-null Racun and Zaglavlje
     * whose own fields are still null.
     */
    public static class ProvjeraZahtjev
    {
        public String Id;
        public RacunType Racun = new RacunType();
        public ZaglavljeType Zaglavlje = new ZaglavljeType();
    }

    public static class RacunZahtjev
    {
        public String Id;
        public RacunType Racun = new RacunType();
        public ZaglavljeType Zaglavlje = new ZaglavljeType();
    }

    public static class GreskaType
    {

        /**
         * The only constructor sets just the message, so every error built here carries this code.
         */
        public String SifraGreske = "Custom";
        public String PorukaGreske;
        public GreskaType(String message) {
            this.PorukaGreske = message;
        }
    }

    public static class ZaglavljeOdgovorType
    {
        public String DatumVrijeme;
        public String IdPoruke;
    }

    /**
     * Outcome of one send: success is marked by a non-null Jir, failure by entries in Greske.
     */
    public static class RacunOdgovor
    {
        public String Id;

        public List<GreskaType> Greske;

        public ZaglavljeOdgovorType Zaglavlje;
        public String Jir;

        public RacunOdgovor() {
            Greske = new ArrayList<>();
            Zaglavlje = new ZaglavljeOdgovorType();
        }

        /**
         * Unlike the no-argument constructor, this leaves Greske and Zaglavlje null. On error,
         * setGreska creates the list; on success, Id is the decimal text of the response's
         * integer, so 42 becomes "42".
         */
        public RacunOdgovor(WebServiceResponse wsResponse) {
            if (wsResponse.is_error()) {
                setGreska(wsResponse.get_error_message());
            } else {
                Jir = wsResponse.get_response_string();
                Id = String.valueOf(wsResponse.get_response_int());
            }
        }

        /**
         * Creates the list lazily because the response-based constructor leaves it null. Repeated
         * calls append, keeping earlier messages.
         */
        public void setGreska(String value)
        {
            if (Greske == null) {
                Greske = new ArrayList<>();
            }
            Greske.add(new GreskaType(value));
        }

        /**
         * Jir wins: a response with both Jir and errors counts as success. One with neither also
         * returns false, so false alone does not prove that Jir is set.
         */
        public boolean isGreska()
        {
            //ako je valid fisk racun
            if (Jir != null)
            {
                return false;
            }
            else if (Greske != null && Greske.size() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }

        }

        /**
         * Joins the messages, each followed by a newline, so "A" and "B" give "A\nB\n". Returns
         * null when the list is null or empty, and null entries are skipped.
         */
        public String getGreske()
        {
            String greske = null;
            if (Greske != null)
            {
                for (GreskaType currGreska: Greske)
                {
                    if (greske == null)
                    {
                        greske = "";
                    }
                    if (currGreska != null)
                    {
                        greske = greske.concat(currGreska.PorukaGreske).concat("\n");
                    }
                }
            }
            return greske;
        }
    }

    /**
     * Constant names are sent as written via toString; UtilFiscalHR always picks G here and P for
     * OznakaSlijednostiType.
     */
    public enum NacinPlacanjaType
    {
        G, //                "Gotovina"
        K, //                "Kartice"
        C, //                //Ček
        T, //                //Transakcijski račun
        O //               "Ostalo"
    }

    public enum OznakaSlijednostiType
    {
        N, //                "Po napravi"
        P //               "Po prostoru"
    }

    /**
     * Amounts and rates are text with two decimals from UtilFiscalHR.getStringFromDecimal, so a
     * rate of 25 is stored as "25.00".
     */
    public static class PorezType
    {
        public String Osnovica;
        public String Stopa;
        public String Iznos;
    }

    public static class NaknadaType
    {
        public String NazivN;
        public String IznosN;
    }

    public static class PorezOstaloType
    {
        public String Naziv;
        public String Stopa;
        public String Osnovica;
        public String Iznos;
    }

    /**
     * The only holder here that implements Serializable. UtilFiscalHR.getRacunType replaces it
     * wholesale rather than filling it in place.
     */
    public static class BrojRacunaType implements Serializable
    {
        public String BrOznRac;
        public String OznPosPr;
        public String OznNapUr;
    }

    /**
     * One invoice as sent. BrRac and the lists start non-null and every string starts null;
     * UtilFiscalHR.getRacunType fills only Pdv of the four lists.
     */
    public static class RacunType
    {
        public String Oib;
        public boolean USustPdv;
        //21.10.2012T10:10:22
        public String DatVrijeme;
        public FiscalSchemaHR.OznakaSlijednostiType OznSlijed;
        public FiscalSchemaHR.BrojRacunaType BrRac = new FiscalSchemaHR.BrojRacunaType();

        public List<PorezOstaloType> OstaliPor = new ArrayList<>();
        public List<PorezType> Pnp = new ArrayList<>();
        public List<PorezType> Pdv = new ArrayList<>();
        public List<NaknadaType> Naknade = new ArrayList<>();

        //12.50
        public String IznosOslobPdv;
        public String IznosMarza;
        public String IznosNePodlOpor;
        public String IznosUkupno;

        /**
         * Formats in the device's default time zone with a literal T between date and time and a
         * 24-hour clock. SecurityHR.calculateZastKod parses DatVrijeme back with the same pattern,
         * so the two must change together.
         */
        public void setDatVrijeme(Date datVrijeme) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss", Locale.US);
            DatVrijeme = sdf.format(datVrijeme);
        }
        public FiscalSchemaHR.NacinPlacanjaType NacinPlac;

        public String OibOper;
        public String ZastKod;
        public boolean NakDost;
        public String SpecNamj;
        public String ParagonBrRac;
    }

    public static class ZaglavljeType
    {
        public String IdPoruke;
        public String DatumVrijeme;
    }
}
