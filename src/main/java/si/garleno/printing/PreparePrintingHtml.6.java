package si.garleno.printing;
import java.text.SimpleDateFormat;

import org.antlr.stringtemplate.StringTemplate;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Fills the StringTemplate for the Ekotron printing form from an EsotronDocument. The private
 * static fill method sets one attribute per field: document number and date, then the waste,
 * customer, transport and storage sections. It mutates and returns the same template instance it
 * was given. In StringTemplate 3, calling setAttribute again with a name that is already set
 * appends to it as a multi-valued attribute rather than replacing it. Each template instance
 * should therefore pass through this method only once.
 */
public class PreparePrintingHtml {

    // private methods
    private static StringTemplate fillWithEkotronSpecifics(StringTemplate template, EsotronDocument doko, Head head) {
        // Used whenever a getter returns null, so the attribute is still set and the form shows a
        // blank field instead of an unset slot.
        final String nullToEmpty = "";

        // other for Ekotron printing form
        try {
            // Every attribute is set in its own try block. A failure, such as a null section
            // returned by get_common(), get_waste(), get_customer(), get_transport() or
            // get_storage(), leaves only that one attribute unset, and the remaining ones are
            // still filled. Exceptions are logged and never rethrown, so the caller always gets
            // the template back, even for a partly empty document.
            template.setAttribute("common_DocumentNu", (doko.get_common().get_documentNumber() != null ? doko.get_common().get_documentNumber() : nullToEmpty));
        } catch (Exception e) {
            // Every block in this method logs under this tag except the document note at the end.
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // If get_waste() returns null, each waste attribute below throws on its own and is
            // logged separately. A missing section therefore produces one log entry per attribute
            // of that section, and all of its slots stay unset rather than blank.
            template.setAttribute("waste_nameFull", (doko.get_waste().get_waste_NameFull() != null ? doko.get_waste().get_waste_NameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_Code", (doko.get_waste().get_waste_Code() != null ? doko.get_waste().get_waste_Code() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_QList", (doko.get_waste().get_waste_QList() != null ? doko.get_waste().get_waste_QList() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_Amount1", (String.valueOf(doko.get_waste().get_waste_Amount1()) != null ? String.valueOf(doko.get_waste().get_waste_Amount1()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_Amount2", (String.valueOf(doko.get_waste().get_waste_Amount2()) != null ? String.valueOf(doko.get_waste().get_waste_Amount2()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_package_NameFull", (doko.get_waste().get_package_NameFull() != null ? doko.get_waste().get_package_NameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_State", (doko.get_waste().get_waste_State() != null ? doko.get_waste().get_waste_State() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_ReportNumber", (doko.get_waste().get_waste_ReportNumber() != null ? doko.get_waste().get_waste_ReportNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_ReportDate", (doko.get_waste().get_waste_ReportDate() != null ? doko.get_waste().get_waste_ReportDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // This customer field is set among the waste fields. The order of setAttribute calls
            // does not change the rendered output, because the template looks attributes up by
            // name.
            template.setAttribute("customer_DestinationLocation", (doko.get_customer().get_destinationLocation() != null ? doko.get_customer().get_destinationLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("waste_waste_TransportMethod", (doko.get_waste().get_waste_TransportMethod() != null ? doko.get_waste().get_waste_TransportMethod() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // Customer section. A null get_customer() leaves every customer_ attribute unset, each
            // with its own log entry.
            template.setAttribute("customer_TaxNumber", (doko.get_customer().get_taxNumber() != null ? doko.get_customer().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_CompanyRegNumber", (doko.get_customer().get_companyRegNumber() != null ? doko.get_customer().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_NameFull", (doko.get_customer().get_nameFull() != null ? doko.get_customer().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_County", (doko.get_customer().get_county() != null ? doko.get_customer().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_City", (doko.get_customer().get_city() != null ? doko.get_customer().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Post", (doko.get_customer().get_post() != null ? doko.get_customer().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Address", (doko.get_customer().get_address() != null ? doko.get_customer().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Phone", (doko.get_customer().get_phone() != null ? doko.get_customer().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Fax", (doko.get_customer().get_fax() != null ? doko.get_customer().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Email", (doko.get_customer().get_email() != null ? doko.get_customer().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Manufacturer", (doko.get_customer().get_manufacturer() != null ? doko.get_customer().get_manufacturer() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Owner", (doko.get_customer().get_owner() != null ? doko.get_customer().get_owner() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_Operator", (doko.get_customer().get_operator() != null ? doko.get_customer().get_operator() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_WasteR9", (doko.get_customer().get_waste_R9() != null ? doko.get_customer().get_waste_R9() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_LicenseGenerator", (doko.get_customer().get_licenseGenerator() != null ? doko.get_customer().get_licenseGenerator() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_LicenseGeneratorDate", (doko.get_customer().get_licenseGeneratorDate() != null ? doko.get_customer().get_licenseGeneratorDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // The document date is rendered as day, month and four-digit year separated by dots,
            // with day and month zero-padded to two digits. It uses the default locale and time
            // zone of the running JVM. A formatter is built locally for each use, so no
            // SimpleDateFormat state is shared between calls. If the common section or the date is
            // missing, the block throws, the catch logs it, and this slot stays unset instead of
            // falling back to the empty string.
            template.setAttribute("common_DocumentDate_1", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_ContactPerson", (doko.get_customer().get_contactPerson() != null ? doko.get_customer().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("customer_ContactPersonMobile", (doko.get_customer().get_contactPersonMobile() != null ? doko.get_customer().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // Transport section. A null get_transport() leaves every transport_ attribute unset,
            // each with its own log entry.
            template.setAttribute("transport_TaxNumber", (doko.get_transport().get_taxNumber() != null ? doko.get_transport().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_CompanyRegNumber", (doko.get_transport().get_companyRegNumber() != null ? doko.get_transport().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_NameFull", (doko.get_transport().get_nameFull() != null ? doko.get_transport().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_County", (doko.get_transport().get_county() != null ? doko.get_transport().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_City", (doko.get_transport().get_city() != null ? doko.get_transport().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Post", (doko.get_transport().get_post() != null ? doko.get_transport().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Address", (doko.get_transport().get_address() != null ? doko.get_transport().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Phone", (doko.get_transport().get_phone() != null ? doko.get_transport().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Fax", (doko.get_transport().get_fax() != null ? doko.get_transport().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Email", (doko.get_transport().get_email() != null ? doko.get_transport().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_TransportVehicle", (doko.get_transport().get_transportVehicle() != null ? doko.get_transport().get_transportVehicle() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicensePlate", (doko.get_transport().get_licensePlate() != null ? doko.get_transport().get_licensePlate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LoadingLocation", (doko.get_transport().get_loadingLocation() != null ? doko.get_transport().get_loadingLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_Via", (doko.get_transport().get_via() != null ? doko.get_transport().get_via() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_UnloadingLocation", (doko.get_transport().get_unloadingLocation() != null ? doko.get_transport().get_unloadingLocation() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicenseTransport", (doko.get_transport().get_licenseTransport() != null ? doko.get_transport().get_licenseTransport() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_LicenseTransportDate", (doko.get_transport().get_licenseTransportDate() != null ? doko.get_transport().get_licenseTransportDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // This is the same date as common_DocumentDate_1, set under a second name after the
            // transport fields. The third copy follows the storage fields. Each copy needs its own
            // name, because setting one name three times would append the values into a single
            // list attribute.
            template.setAttribute("common_DocumentDate_2", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_ContactPerson", (doko.get_transport().get_contactPerson() != null ? doko.get_transport().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("transport_ContactPersonMobile", (doko.get_transport().get_contactPersonMobile() != null ? doko.get_transport().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // Storage section. A null get_storage() leaves every storage_ attribute unset, each
            // with its own log entry.
            template.setAttribute("storage_TaxNumber", (doko.get_storage().get_taxNumber() != null ? doko.get_storage().get_taxNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_CompanyRegNumber", (doko.get_storage().get_companyRegNumber() != null ? doko.get_storage().get_companyRegNumber() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_NameFull", (doko.get_storage().get_nameFull() != null ? doko.get_storage().get_nameFull() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_County", (doko.get_storage().get_county() != null ? doko.get_storage().get_county() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_City", (doko.get_storage().get_city() != null ? doko.get_storage().get_city() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Post", (doko.get_storage().get_post() != null ? doko.get_storage().get_post() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Address", (doko.get_storage().get_address() != null ? doko.get_storage().get_address() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Phone", (doko.get_storage().get_phone() != null ? doko.get_storage().get_phone() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Fax", (doko.get_storage().get_fax() != null ? doko.get_storage().get_fax() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_Email", (doko.get_storage().get_email() != null ? doko.get_storage().get_email() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteStoragePlant", (doko.get_storage().get_wasteStoragePlant() != null ? doko.get_storage().get_wasteStoragePlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteTreatmentPlant", (doko.get_storage().get_wasteTreatmentPlant() != null ? doko.get_storage().get_wasteTreatmentPlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_WasteDisposalPlant", (doko.get_storage().get_wasteDisposalPlant() != null ? doko.get_storage().get_wasteDisposalPlant() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_LicenseStorage", (doko.get_storage().get_licenseStorage() != null ? doko.get_storage().get_licenseStorage() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_LicenseStorageDate", (doko.get_storage().get_licenseStorageDate() != null ? doko.get_storage().get_licenseStorageDate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_StatementTransportVehicle", (doko.get_storage().get_statementTransportVehicle() != null ? doko.get_storage().get_statementTransportVehicle() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_StatementLicencePlate", (doko.get_storage().get_statementLicencePlate() != null ? doko.get_storage().get_statementLicencePlate() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // Third copy of the document date, formatted the same way and subject to the same
            // missing-date behaviour as the other two.
            template.setAttribute("common_DocumentDate_3", (new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) != null ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // The template names for storage are storage_Person and storage_PersonMobile. Customer
            // and transport use the ContactPerson form instead. The template must use these exact
            // names.
            template.setAttribute("storage_Person", (doko.get_storage().get_contactPerson() != null ? doko.get_storage().get_contactPerson() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            template.setAttribute("storage_PersonMobile", (doko.get_storage().get_contactPersonMobile() != null ? doko.get_storage().get_contactPersonMobile() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");
        }

        try {
            // The note comes from the common section and is logged under a different tag from the
            // rest of the method. A log search for the method's usual tag will not show failures
            // of this attribute.
            template.setAttribute("headNoteDOKO", (doko.get_common().get_documentsNote() != null ? doko.get_common().get_documentsNote() : nullToEmpty));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillAttributes");
        }

        // Every attribute has been attempted at this point. Any attribute whose block threw is
        // simply absent from the template.
        return template;
    }
}
