package si.garleno.printing;
import java.text.SimpleDateFormat;

import org.antlr.stringtemplate.StringTemplate;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Turns an Esotron document into attributes for an HTML print template. The template passed in is
 * filled in place, and the same instance is returned.
 */
public class PreparePrintingHtml {

    /**
     * Fills a string template with values taken from an Esotron document, covering the waste,
     * customer, common, transport and storage data. Missing values are set as empty strings and
     * a failure on one attribute is logged without stopping the others.
     */
    private static StringTemplate fillWithEkotronSpecifics_v2(StringTemplate tempCurrentTemplate, EsotronDocument doko, Head h_ForOce){

        // Fill the specific data ****************************************************************************************************************************
        String tmpAD = "";
        // This line runs before the null check on get_common() further down. A null common section
        // therefore throws here, the catch logs it, the document number is left unset and the
        // method carries on.
        try{tempCurrentTemplate.setAttribute("common_DocumentNu", (null != doko.get_common().get_documentNumber() ? doko.get_common().get_documentNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        // When a section getter returns null, the whole section is skipped and none of its
        // attributes are set, not even as empty strings. Only a section that is present but has a
        // null field gets the empty-string fallback.
        if(null != doko.get_waste()){
            // Each attribute has its own try, so an exception from one getter or setAttribute is
            // logged and the next attribute is still tried. StringTemplate's setAttribute adds to
            // an attribute that already has a value, turning it into a list rather than replacing
            // it. For that reason the same template should not be passed through this method
            // twice.
            try{tempCurrentTemplate.setAttribute("waste_nameFull", (null != doko.get_waste().get_waste_NameFull() ? doko.get_waste().get_waste_NameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_Code", (null != doko.get_waste().get_waste_Code() ? doko.get_waste().get_waste_Code() : tmpAD));  } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_QList", (null != doko.get_waste().get_waste_QList() ? doko.get_waste().get_waste_QList() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // String.valueOf never returns null, so the empty-string fallback is never chosen.
            // This attribute always gets the String.valueOf text of the amount.
            try{tempCurrentTemplate.setAttribute("waste_Amount1", (null != String.valueOf(doko.get_waste().get_waste_Amount1()) ? String.valueOf(doko.get_waste().get_waste_Amount1()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // The same rule as waste_Amount1 applies here: the value is always the String.valueOf
            // text and never the empty-string fallback.
            try{tempCurrentTemplate.setAttribute("waste_Amount2", (null != String.valueOf(doko.get_waste().get_waste_Amount2()) ? String.valueOf(doko.get_waste().get_waste_Amount2()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_package_NameFull", (null != doko.get_waste().get_package_NameFull() ? doko.get_waste().get_package_NameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_State", (null != doko.get_waste().get_waste_State() ? doko.get_waste().get_waste_State() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_ReportNumber", (null != doko.get_waste().get_waste_ReportNumber() ? doko.get_waste().get_waste_ReportNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("waste_ReportDate", (null != doko.get_waste().get_waste_ReportDate() ? doko.get_waste().get_waste_ReportDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // The template must use this key exactly, with the prefix written twice. Renaming it
            // here alone would leave that placeholder unfilled.
            try{tempCurrentTemplate.setAttribute("waste_waste_TransportMethod", (null != doko.get_waste().get_waste_TransportMethod() ? doko.get_waste().get_waste_TransportMethod() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        // The same section rule applies: with no customer section, no customer_ attribute is set
        // at all.
        if(null != doko.get_customer()) {
            try{tempCurrentTemplate.setAttribute("customer_DestinationLocation", (null != doko.get_customer().get_destinationLocation() ? doko.get_customer().get_destinationLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_TaxNumber", (null != doko.get_customer().get_taxNumber() ? doko.get_customer().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_CompanyRegNumber", (null != doko.get_customer().get_companyRegNumber() ? doko.get_customer().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_NameFull", (null != doko.get_customer().get_nameFull() ? doko.get_customer().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_County", (null != doko.get_customer().get_county() ? doko.get_customer().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_City", (null != doko.get_customer().get_city() ? doko.get_customer().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Post", (null != doko.get_customer().get_post() ? doko.get_customer().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Address", (null != doko.get_customer().get_address() ? doko.get_customer().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Phone", (null != doko.get_customer().get_phone() ? doko.get_customer().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Fax", (null != doko.get_customer().get_fax() ? doko.get_customer().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Email", (null != doko.get_customer().get_email() ? doko.get_customer().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Manufacturer", (null != doko.get_customer().get_manufacturer() ? doko.get_customer().get_manufacturer() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Owner", (null != doko.get_customer().get_owner() ? doko.get_customer().get_owner() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_Operator", (null != doko.get_customer().get_operator() ? doko.get_customer().get_operator() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_WasteR9", (null != doko.get_customer().get_waste_R9() ? doko.get_customer().get_waste_R9() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_LicenseGenerator", (null != doko.get_customer().get_licenseGenerator() ? doko.get_customer().get_licenseGenerator() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_LicenseGeneratorDate", (null != doko.get_customer().get_licenseGeneratorDate() ? doko.get_customer().get_licenseGeneratorDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_ContactPerson", (null != doko.get_customer().get_contactPerson() ? doko.get_customer().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("customer_ContactPersonMobile", (null != doko.get_customer().get_contactPersonMobile() ? doko.get_customer().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        if(null != doko.get_common()) {
            // SimpleDateFormat.format never returns null, so the empty-string fallback is never
            // chosen. A null document date makes format throw instead; the catch logs it and the
            // attribute stays unset. The pattern gives a two-digit day, a two-digit month and a
            // four-digit year, joined by dots.
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_1", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // This is the same formatted date as common_DocumentDate_1, set under a second name. A
            // new SimpleDateFormat is built for each call, so no formatter instance is shared
            // between calls or threads.
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_2", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // This is the third name for the same date. With a null date, all three names fail
            // alike, so the template gets either all of them or none.
            try{tempCurrentTemplate.setAttribute("common_DocumentDate_3", (null != new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) ? new SimpleDateFormat("dd.MM.yyyy").format(doko.get_common().get_documentDate()) : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        // With no transport section, no transport_ attribute is set.
        if(null != doko.get_transport()) {
            try{tempCurrentTemplate.setAttribute("transport_TaxNumber", (null != doko.get_transport().get_taxNumber() ? doko.get_transport().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_CompanyRegNumber", (null != doko.get_transport().get_companyRegNumber() ? doko.get_transport().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_NameFull", (null != doko.get_transport().get_nameFull() ? doko.get_transport().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_County", (null != doko.get_transport().get_county() ? doko.get_transport().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_City", (null != doko.get_transport().get_city() ? doko.get_transport().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Post", (null != doko.get_transport().get_post() ? doko.get_transport().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Address", (null != doko.get_transport().get_address() ? doko.get_transport().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Phone", (null != doko.get_transport().get_phone() ? doko.get_transport().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Fax", (null != doko.get_transport().get_fax() ? doko.get_transport().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Email", (null != doko.get_transport().get_email() ? doko.get_transport().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_TransportVehicle", (null != doko.get_transport().get_transportVehicle() ? doko.get_transport().get_transportVehicle() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicensePlate", (null != doko.get_transport().get_licensePlate() ? doko.get_transport().get_licensePlate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LoadingLocation", (null != doko.get_transport().get_loadingLocation() ? doko.get_transport().get_loadingLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_Via", (null != doko.get_transport().get_via() ? doko.get_transport().get_via() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_UnloadingLocation", (null != doko.get_transport().get_unloadingLocation() ? doko.get_transport().get_unloadingLocation() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicenseTransport", (null != doko.get_transport().get_licenseTransport() ? doko.get_transport().get_licenseTransport() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_LicenseTransportDate", (null != doko.get_transport().get_licenseTransportDate() ? doko.get_transport().get_licenseTransportDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_ContactPerson", (null != doko.get_transport().get_contactPerson() ? doko.get_transport().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("transport_ContactPersonMobile", (null != doko.get_transport().get_contactPersonMobile() ? doko.get_transport().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        // With no storage section, no storage_ attribute is set.
        if(null != doko.get_storage()) {
            try{tempCurrentTemplate.setAttribute("storage_TaxNumber", (null != doko.get_storage().get_taxNumber() ? doko.get_storage().get_taxNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_CompanyRegNumber", (null != doko.get_storage().get_companyRegNumber() ? doko.get_storage().get_companyRegNumber() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_NameFull", (null != doko.get_storage().get_nameFull() ? doko.get_storage().get_nameFull() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_County", (null != doko.get_storage().get_county() ? doko.get_storage().get_county() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_City", (null != doko.get_storage().get_city() ? doko.get_storage().get_city() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Post", (null != doko.get_storage().get_post() ? doko.get_storage().get_post() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Address", (null != doko.get_storage().get_address() ? doko.get_storage().get_address() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Phone", (null != doko.get_storage().get_phone() ? doko.get_storage().get_phone() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Fax", (null != doko.get_storage().get_fax() ? doko.get_storage().get_fax() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_Email", (null != doko.get_storage().get_email() ? doko.get_storage().get_email() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteStoragePlant", (null != doko.get_storage().get_wasteStoragePlant() ? doko.get_storage().get_wasteStoragePlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteTreatmentPlant", (null != doko.get_storage().get_wasteTreatmentPlant() ? doko.get_storage().get_wasteTreatmentPlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_WasteDisposalPlant", (null != doko.get_storage().get_wasteDisposalPlant() ? doko.get_storage().get_wasteDisposalPlant() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_LicenseStorage", (null != doko.get_storage().get_licenseStorage() ? doko.get_storage().get_licenseStorage() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_LicenseStorageDate", (null != doko.get_storage().get_licenseStorageDate() ? doko.get_storage().get_licenseStorageDate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_StatementTransportVehicle", (null != doko.get_storage().get_statementTransportVehicle() ? doko.get_storage().get_statementTransportVehicle() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_StatementLicencePlate", (null != doko.get_storage().get_statementLicencePlate() ? doko.get_storage().get_statementLicencePlate() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            // These two keys leave out the word Contact, unlike the customer_ and transport_ keys,
            // even though the values come from get_contactPerson and get_contactPersonMobile. The
            // template has to use the shorter names.
            try{tempCurrentTemplate.setAttribute("storage_Person", (null != doko.get_storage().get_contactPerson() ? doko.get_storage().get_contactPerson() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
            try{tempCurrentTemplate.setAttribute("storage_PersonMobile", (null != doko.get_storage().get_contactPersonMobile() ? doko.get_storage().get_contactPersonMobile() : tmpAD));             } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillWithEkotronSpec");}
        }
        // Fill the specific data ****************************************************************************************************************************

        // Fill the common data ******************************************************************************************************************************
        if(null != doko.get_common()) {
            // Failures here are logged under the tag fillAttributes, not fillWithEkotronSpec. The
            // note is set after all the section data, behind a second check on get_common().
            try{tempCurrentTemplate.setAttribute("headNoteDOKO", (null != doko.get_common().get_documentsNote() ? doko.get_common().get_documentsNote() : tmpAD));            } catch (Exception e){CommonFunctions.crashlyticsLog(e, "fillAttributes");}
        }
        // Fill the common data ******************************************************************************************************************************

        return tempCurrentTemplate;
    }

}
