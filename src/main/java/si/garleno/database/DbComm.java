package si.garleno.database;

/**
 * Each constant is the literal column name used to read or write a stored table, so the value must
 * match that column character for character. Constant names do not always spell the same as their
 * values, and a value is not to be respelled or re-cased to follow its constant. Many tables share
 * names such as "Firm", "Code", "Status" and "DocType", so constants from different groups often
 * hold equal strings; the prefix tells which table a constant is meant for, not a different value.
 */
public class DbComm {

    /**
     * These four are lowercase and "_code" starts with an underscore. That sets them apart from
     * the capitalised "Code" columns in the groups below, so they cannot be swapped for them.
     */
    public static final String COLUMN_CODE = "_code";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_NAMEFULL = "name_full";
    public static final String COLUMN_PRICE = "price";

    ///C_COST_UNIT
    // names of columns
    public static final String C_COST_UNIT_FIRM = "Firm";
    public static final String C_COST_UNIT_CODE = "Code";
    public static final String C_COST_UNIT_ERP_CODE = "ErpCode";
    public static final String C_COST_UNIT_NAME = "Name";
    public static final String C_COST_UNIT_DATE_START = "DateStart";
    public static final String C_COST_UNIT_DATE_END = "DateEnd";
    public static final String C_COST_UNIT_STATUS = "Status";
    public static final String C_COST_UNIT_IS_NEW = "IsNew";
    ///C_Barcode
    // names of columns
    public static final String C_BARCODE_FIRM = "Firm";
    public static final String C_BARCODE_BIDD = "BIdd";
    public static final String C_BARCODE_SIDD = "SIdd";
    public static final String C_BARCODE_BARCODE = "BarCode";
    public static final String C_BARCODE_STATUS = "Status";
    public static final String C_BARCODE_CODE = "Code";
    public static final String C_BARCODE_TYPE = "Type";
    public static final String C_BARCODE_BC_TYPE = "BcType";
    public static final String C_BARCODE_CUSTOMER_CODE = "CustomerCode";


    ///Customer
    // names of columns
    public static final String C_CUSTOMER_FIRM = "Firm";
    public static final String C_CUSTOMER_CODE = "Code";
    /**
     * The value differs from COLUMN_NAMEFULL only in letter case ("Name_full" against
     * "name_full"). Whether the two reach the same column depends on how the lookup treats case,
     * so one should not stand in for the other.
     */
    public static final String C_CUSTOMER_NAME_FULL = "Name_full";
    public static final String C_CUSTOMER_ADDRESS = "Address";
    public static final String C_CUSTOMER_CITY = "City";
    public static final String C_CUSTOMER_COUNTRY = "Country";
    public static final String C_CUSTOMER_POST = "Post";
    public static final String C_CUSTOMER_DUEDURATION = "DueDuration";
    public static final String C_CUSTOMER_DISCOUNT = "Discount";
    public static final String C_CUSTOMER_LINK_COMPANY_REG_NUMBER = "LinkCompanyRegNumber";
    public static final String C_CUSTOMER_CURRENT_DEBT = "CurrentDebt";
    public static final String C_CUSTOMER_PRINT_TEMPLATE_KEY = "PrintTemplateKey";
    public static final String C_CUSTOMER_TYPE = "Type";
    public static final String C_CUSTOMER_TAX_NUMBER = "TaxNumber";
    public static final String C_CUSTOMER_OPAL_PRICE_LIST = "OpalPriceList";
    public static final String C_CUSTOMER_CONTACTPERSON = "ContactPerson";
    public static final String C_CUSTOMER_CONTACTPERSONMOBILE = "ContactPersonMobile";
    public static final String C_CUSTOMER_EMAIL = "EMail";
    public static final String C_CUSTOMER_NOTE = "Note";
    public static final String C_CUSTOMER_LINK_TAX_NUMBER = "LinkTaxNumber";
    public static final String C_CUSTOMER_LINK_TO_UPPER = "LinkToUpper";
    public static final String C_CUSTOMER_COMPANY_REG_NUMBER = "CompanyRegNumber";
    public static final String C_CUSTOMER_PHONE = "Phone";
    public static final String C_CUSTOMER_FAX = "Fax";
    public static final String C_CUSTOMER_WAREHOUSE = "Warehouse";
    public static final String C_CUSTOMER_ADDITION = "Addition";
    public static final String C_CUSTOMER_PRICELIST = "PriceList";
    public static final String C_CUSTOMER_DISCOUNT_2 = "Discount2";
    public static final String C_CUSTOMER_DISCOUNT_3 = "Discount3";
    public static final String C_CUSTOMER_DISCOUNT_4 = "Discount4";
    public static final String C_CUSTOMER_DISCOUNT_5 = "Discount5";
    /**
     * The constant says LIMIT but the column is "LimitAmount".
     */
    public static final String C_CUSTOMER_LIMIT = "LimitAmount";
    public static final String C_CUSTOMER_BUYER = "Buyer";
    public static final String C_CUSTOMER_SUPPLIER = "Supplier";
    public static final String C_CUSTOMER_CONTRACT = "Contract";
    public static final String C_CUSTOMER_COUNTY = "County";
    public static final String C_CUSTOMER_DEPARTMENT = "Department";
    public static final String C_CUSTOMER_STATUS = "Status";
    public static final String C_CUSTOMER_DEFAULT_PAYMENT_METHOD = "DefaultPaymentMethod";
    public static final String C_CUSTOMER_CUSTOM_SALE_PRICE = "CustomSalePrice";
    public static final String C_CUSTOMER_BLOCK = "Block";
    public static final String C_CUSTOMER_LANGUAGE_ID = "LanguageId";
    public static final String C_CUSTOMER_SAOP_PRICE_LIST = "SaopPriceList";
    public static final String C_CUSTOMER_SAOP_ON_SALE_PRICE_LIST = "SaopOnSalePriceList";
    public static final String C_CUSTOMER_SAOP_SUPPLIER_PRICE_LIST = "SaopSupplierPriceList";
    public static final String C_CUSTOMER_SAOP_DISCOUNT_GROUP = "SaopDiscountGroup";
    public static final String C_CUSTOMER_CUSTOMFIELD1 = "CustomField1";
    public static final String C_CUSTOMER_CUSTOMFIELD2 = "CustomField2";
    public static final String C_CUSTOMER_CUSTOMFIELD3 = "CustomField3";
    public static final String C_CUSTOMER_CUSTOMFIELD4 = "CustomField4";
    public static final String C_CUSTOMER_CUSTOMFIELD5 = "CustomField5";
    public static final String C_CUSTOMER_SALES_CLERK_ID = "SalesClerkId";
    public static final String C_CUSTOMER_DEFAULT_DELIVERY_CODE = "DefaultDeliveryCode";

    //DeliveryMethod
    //names of columns
    public static final String C_DELIVERYMETHOD_CODE = "Code";
    public static final String C_DELIVERYMETHOD_NAME = "Name";

    //C_DOCUMENTS_STOCK_LINK
    //names of columns
    public static final String C_DOCUMENTS_STOCK_LINK_FIRM = "Firm";
    public static final String C_DOCUMENTS_STOCK_LINK_DELNOTE = "DelNote";
    public static final String C_DOCUMENTS_STOCK_LINK_DIDD = "DIdd";
    public static final String C_DOCUMENTS_STOCK_LINK_HEAD = "Head";
    public static final String C_DOCUMENTS_STOCK_LINK_SIDD = "SIdd";
    public static final String C_DOCUMENTS_STOCK_LINK_CHANGE = "Change";
    public static final String C_DOCUMENTS_STOCK_LINK_STATUS = "Status";
    public static final String C_DOCUMENTS_STOCK_LINK_DOCTYPE = "DocType";
    public static final String C_DOCUMENTS_STOCK_LINK_OUTSERIAL = "OutSerial";
    public static final String C_DOCUMENTS_STOCK_LINK_POSITION = "Position";

    //CDOCLOCALHISTORYVIEWATL
    //names of columns
    public static final String C_DOCLOCALHISTORYVIEWATL_DATE1 = "Date1";
    public static final String C_DOCLOCALHISTORYVIEWATL_DATE2 = "Date2";
    public static final String C_DOCLOCALHISTORYVIEWATL_DATE3 = "Date3";
    public static final String C_DOCLOCALHISTORYVIEWATL_DATE4 = "Date4";
    public static final String C_DOCLOCALHISTORYVIEWATL_DATE5 = "Date5";
    public static final String C_DOCLOCALHISTORYVIEWATL_ORDER1 = "Order1";
    public static final String C_DOCLOCALHISTORYVIEWATL_ORDER2 = "Order2";
    public static final String C_DOCLOCALHISTORYVIEWATL_ORDER3 = "Order3";
    public static final String C_DOCLOCALHISTORYVIEWATL_ORDER4 = "Order4";
    public static final String C_DOCLOCALHISTORYVIEWATL_ORDER5 = "Order5";
    public static final String C_DOCLOCALHISTORYVIEWATL_SOURCEDOCTYPE = "SourceDocType";

    //CDOCSETTINGS
    //names of columns
    public static final String C_DOCSETTINGS_FIRM = "Firm";
    public static final String C_DOCSETTINGS_TYPE = "Type";
    public static final String C_DOCSETTINGS_CVALUE = "CValue";
    /**
     * The value is "Fvalue" with a lowercase v, unlike "CValue" and "IValue" beside it, and it has
     * to stay as the column spells it.
     */
    public static final String C_DOCSETTINGS_FVALUE = "Fvalue";
    public static final String C_DOCSETTINGS_IVALUE = "IValue";
    /**
     * This has the same value as C_HEAD_DT2_IDD, "DT2_Idd", with the underscore and mixed case
     * kept exactly.
     */
    public static final String C_DOCSETTINGS_DT2IDD = "DT2_Idd";

    ///ErpHeads
    // names of columns
    public static final String C_ERPHEADS_FIRM = "Firm";
    public static final String C_ERPHEADS_EHIDD = "EHIdd";
    /**
     * The four parts run from "PartA" to "PartD", with a capital letter suffix.
     */
    public static final String C_ERPHEADS_PARTA = "PartA";
    public static final String C_ERPHEADS_PARTB = "PartB";
    public static final String C_ERPHEADS_PARTC = "PartC";
    public static final String C_ERPHEADS_PARTD = "PartD";
    public static final String C_ERPHEADS_ERPDOCIDD = "ErpDocIdd";
    public static final String C_ERPHEADS_TIDD = "TIdd";
    public static final String C_ERPHEADS_ADD1 = "Add1";
    public static final String C_ERPHEADS_ADD2 = "Add2";
    public static final String C_ERPHEADS_STATUS = "Status";

    //ErpDocPayment
    //names of columns
    public static final String C_ERPDOCPAYMENT_DEFMETHOD = "DefMethod";
    public static final String C_ERPDOCPAYMENT_CASHREGISTER = "CashRegister";

    ///CDelNote
    // names of columns
    public static final String C_DELNOTE_FIRM = "Firm";
    public static final String C_DELNOTE_HEAD = "Head";
    public static final String C_DELNOTE_DELNOTE = "DelNote";
    public static final String C_DELNOTE_STATUS = "Status";
    public static final String C_DELNOTE_DOCTYPE = "DocType";

    ///CHeadFiscalSi
    // names of columns
    public static final String C_HEADFISCALSI_FIRM = "Firm";
    public static final String C_HEADFISCALSI_HEAD = "Head";
    public static final String C_HEADFISCALSI_DOCTYPE = "DocType";
    public static final String C_HEADFISCALSI_ZOI = "Zoi";
    public static final String C_HEADFISCALSI_EOR = "Eor";
    public static final String C_HEADFISCALSI_BUSINESSPREMISE = "BusinessPremise";
    public static final String C_HEADFISCALSI_ELECTRONICDEVICE = "ElectronicDevice";
    public static final String C_HEADFISCALSI_INVOICENUMBER = "InvoiceNumber";
    public static final String C_HEADFISCALSI_INVOICEJSON = "InvoiceJson";
    public static final String C_HEADFISCALSI_SUBSEQUENTSUBMIT = "SubsequentSubmit";
    public static final String C_HEADFISCALSI_ISSUEDT = "IssueDT";
    /**
     * From here on the prefix is HEADSERVICEINFO, a separate group from the fiscal columns above,
     * even though it sits under the same heading. It repeats "Firm", "Head" and "DocType" with the
     * same values as the fiscal group.
     */
    public static final String C_HEADSERVICEINFO_FIRM = "Firm";
    public static final String C_HEADSERVICEINFO_HEAD = "Head";
    public static final String C_HEADSERVICEINFO_PLANNINGWORKDESCRIPTION = "PlanningWorkDescription";
    public static final String C_HEADSERVICEINFO_WORKDESCRIPTION = "WorkDescription";
    public static final String C_HEADSERVICEINFO_DELIVERYADRESS = "DeliveryAdress";
    public static final String C_HEADSERVICEINFO_SERVICETIMEFROM = "ServiceTimeFrom";
    public static final String C_HEADSERVICEINFO_SERVICETIMETO = "ServiceTimeTo";
    public static final String C_HEADSERVICEINFO_ACTIVATIONDATE = "ActivationDate";
    public static final String C_HEADSERVICEINFO_WARRANTY = "Warranty";
    public static final String C_HEADSERVICEINFO_LOCATION = "Location";
    public static final String C_HEADSERVICEINFO_PHONENO = "PhoneNo";
    public static final String C_HEADSERVICEINFO_EMAIL = "Email";
    public static final String C_HEADSERVICEINFO_MOBILENO = "MobileNo";
    public static final String C_HEADSERVICEINFO_ESTIMATEDCOMPLETIONDATE = "EstimatedCompletionDate";
    public static final String C_HEADSERVICEINFO_OPENINGDATE = "OpeningDate";
    public static final String C_HEADSERVICEINFO_LASTNAME = "LastName";
    public static final String C_HEADSERVICEINFO_FIRSTNAME = "FirstName";
    public static final String C_HEADSERVICEINFO_CONTACTPOSTALCODE = "ContactPostalCode";
    public static final String C_HEADSERVICEINFO_CONTACTADDRESS = "ContactAddress";
    public static final String C_HEADSERVICEINFO_SCHEDULEDSERVICEDATE = "ScheduledServiceDate";
    public static final String C_HEADSERVICEINFO_NEXTSERVICEDATE = "NextServiceDate";
    public static final String C_HEADSERVICEINFO_SCHEDULEDNEXTSERCVICEDESCRIPTION = "ScheduledNextSercviceDescription";
    public static final String C_HEADSERVICEINFO_ORDEROPENEDBYEMPLOYEE = "OrderOpenedByEmployee";
    public static final String C_HEADSERVICEINFO_SERVICERID = "ServicerID";
    public static final String C_HEADSERVICEINFO_DOCTYPE = "DocType";

    ///CHeadLinkErpHeads
    // names of columns
    public static final String C_HEADLINKERPHEADS_FIRM = "Firm";
    public static final String C_HEADLINKERPHEADS_HEAD = "Head";
    public static final String C_HEADLINKERPHEADS_LINKIDD = "LinkIdd";
    public static final String C_HEADLINKERPHEADS_EHIDD = "EHIdd";
    public static final String C_HEADLINKERPHEADS_TIDD = "TIdd";
    public static final String C_HEADLINKERPHEADS_ADD1 = "Add1";
    public static final String C_HEADLINKERPHEADS_ADD2 = "Add2";
    public static final String C_HEADLINKERPHEADS_STATUS = "Status";
    public static final String C_HEADLINKERPHEADS_DOCTYPE = "DocType";

    //CDL_SetItemPriceForWrh
    //names of columns
    public static final String C_DL_SETITEMPRICEFORWRH_FIRM = "Firm";
    /**
     * The column names in this group and the price groups below start with a lowercase "ac" or
     * "an" prefix, and that prefix is part of each name.
     */
    public static final String C_DL_SETITEMPRICEFORWRH_ACIDENT = "acIdent";
    public static final String C_DL_SETITEMPRICEFORWRH_ACWAREHOUSE = "acWarehouse";
    public static final String C_DL_SETITEMPRICEFORWRH_ANSALEPRICE = "anSalePrice";
    public static final String C_DL_SETITEMPRICEFORWRH_ANDISCOUNT = "anDiscount";

    //CDL_SetSubjPriceCateg
    //names of columns
    public static final String C_DL_SETSUBJPRICECATEG_ACCLASSIF = "acClassif";
    public static final String C_DL_SETSUBJPRICECATEG_ANPRICE = "anPrice";
    public static final String C_DL_SETSUBJPRICECATEG_ANREBATE = "anRebate";
    public static final String C_DL_SETSUBJPRICECATEG_ANREBATE2 = "anRebate2";
    public static final String C_DL_SETSUBJPRICECATEG_ANREBATE3 = "anRebate3";

    //CDL_SetSubjPriceItem
    //names of columns
    public static final String C_DL_SETSUBJPRICEITEM_ANPRICE = "anPrice";
    public static final String C_DL_SETSUBJPRICEITEM_ANREBATE = "anRebate";
    public static final String C_DL_SETSUBJPRICEITEM_ANREBATE2 = "anRebate2";
    public static final String C_DL_SETSUBJPRICEITEM_ANREBATE3 = "anRebate3";
    public static final String C_DL_SETSUBJPRICEITEM_IGNORECUSTOMERDISCOUNT = "ignoreCustomerDiscount";

    //CDL_SetSubjTypePriceCateg
    //names of columns
    public static final String C_DL_SETSUBJTYPEPRICECATEG_ANPRICE = "anPrice";
    public static final String C_DL_SETSUBJTYPEPRICECATEG_ANREBATE = "anRebate";
    public static final String C_DL_SETSUBJTYPEPRICECATEG_ANREBATE2 = "anRebate2";
    public static final String C_DL_SETSUBJTYPEPRICECATEG_ANREBATE3 = "anRebate3";

    //CDL_SetSubjTypePriceItem
    //names of columns
    public static final String C_DL_SETSUBJTYPEPRICEITEM_ANPRICE = "anPrice";
    public static final String C_DL_SETSUBJTYPEPRICEITEM_ANREBATE = "anRebate";
    public static final String C_DL_SETSUBJTYPEPRICEITEM_ANREBATE2 = "anRebate2";
    public static final String C_DL_SETSUBJTYPEPRICEITEM_ANREBATE3 = "anRebate3";


    // C_CUSTOMER_CONTACTS_INFO
    //names of columns
    public static final String C_CUSTOMERCONTACTINFO_CODE = "Code";
    /**
     * This group and the contacts group below use the same "IsNew", "IsDeleted" and "IsProcessed"
     * names and hold equal values. Only the contacts group has "ErpId".
     */
    public static final String C_CUSTOMERCONTACTINFO_CONTACTID = "ContactId";
    public static final String C_CUSTOMERCONTACTINFO_INFOID = "InfoId";
    public static final String C_CUSTOMERCONTACTINFO_FIRM = "Firm";
    public static final String C_CUSTOMERCONTACTINFO_INFOTYPE = "InfoType";
    public static final String C_CUSTOMERCONTACTINFO_INFOVALUE = "InfoValue";
    public static final String C_CUSTOMERCONTACTINFO_CHANGEDT = "ChangeDt";
    public static final String C_CUSTOMERCONTACTINFO_TYPE = "Type";
    public static final String C_CUSTOMERCONTACTINFO_INPUTTYPE = "InputType";
    public static final String C_CUSTOMERCONTACTINFO_ISNEW = "IsNew";
    public static final String C_CUSTOMERCONTACTINFO_ISDELETED = "IsDeleted";
    public static final String C_CUSTOMERCONTACTINFO_ISPROCESSED = "IsProcessed";

    // C_CUSTOMER_CONTACTS
    //names of columns
    public static final String C_CUSTOMERCONTACTS_CODE = "Code";
    public static final String C_CUSTOMERCONTACTS_CONTACTID = "ContactId";
    public static final String C_CUSTOMERCONTACTS_FIRM = "Firm";
    public static final String C_CUSTOMERCONTACTS_LASTNAME = "LastName";
    public static final String C_CUSTOMERCONTACTS_FIRSTNAME = "FirstName";
    public static final String C_CUSTOMERCONTACTS_TITLE = "Title";
    public static final String C_CUSTOMERCONTACTS_EMAIL = "Email";
    public static final String C_CUSTOMERCONTACTS_PHONE = "Phone";
    public static final String C_CUSTOMERCONTACTS_FAX = "Fax";
    public static final String C_CUSTOMERCONTACTS_DEPARTMENT = "Department";
    public static final String C_CUSTOMERCONTACTS_CONTACTFUNCTION = "ContactFunction";
    public static final String C_CUSTOMERCONTACTS_NOTE = "Note";
    public static final String C_CUSTOMERCONTACTS_TYPE = "Type";
    public static final String C_CUSTOMERCONTACTS_CHANGEDT = "ChangeDt";
    public static final String C_CUSTOMERCONTACTS_INPUTTYPE = "InputType";
    public static final String C_CUSTOMERCONTACTS_ISNEW = "IsNew";
    public static final String C_CUSTOMERCONTACTS_ISDELETED = "IsDeleted";
    public static final String C_CUSTOMERCONTACTS_ISPROCESSED = "IsProcessed";
    public static final String C_CUSTOMERCONTACTS_ERPID = "ErpId";

    // C_DOCUMENT_PHOTO - names
    public static final String C_DOCUMENT_PHOTO_HEAD_FIRM = "Firm";
    public static final String C_DOCUMENT_PHOTO_HEAD = "Head";
    public static final String C_DOCUMENT_PHOTO_BINARYDATA = "BinaryData";
    public static final String C_DOCUMENT_PHOTO_DTCREATION = "DTCreation";
    public static final String C_DOCUMENT_PHOTO_DOC_TYPE = "DocType";
    public static final String C_DOCUMENT_PHOTO_USERIDX = "UserIdx";

    //Customeropenitems
    public static final String C_CUSTOMEROPENITEMS_DOCUMENT = "Dokument";

    //BData
    public static final String C_BDATA_FIRM = "Firm";
    /**
     * The constant ends in IDDX, but the value is "BDataIdx".
     */
    public static final String C_BDATA_BDATAIDDX = "BDataIdx";
    public static final String C_BDATA_BINARYDATA = "BinaryData";
    public static final String C_BDATA_TYPE = "Type";
    public static final String C_BDATA_CODE = "Code";
    public static final String C_BDATA_DATA_TYPE = "Data_Type";
    public static final String C_BDATA_DOC_TYPE = "DocType";
    /**
     * "Hea_Firm" is a separate column from "Firm" in the same group, so the two firm constants
     * here are not interchangeable.
     */
    public static final String C_BDATA_HEA_FIRM = "Hea_Firm";
    public static final String C_BDATA_HEAD = "Head";

    // "Head Documents"
    // names of columns
    public static final String C_HEAD_DOCTYPE = "DocType";
    public static final String C_HEAD_DT2_IDD = "DT2_Idd";
    public static final String C_HEAD_CODE = "Code";
    public static final String C_HEAD_COST_UNIT = "CostUnit";
    public static final String C_HEAD_CUSTOMER_DEPARTMENT_CODE = "CustomerDepartmentCode";
    public static final String C_HEAD_CONTACT_PERSON = "ContactPerson";
    public static final String C_HEAD_CONTACT_PERSON_PAYER = "ContactPersonPayer";
    public static final String C_HEAD_CUSTOMER_ORDER_NUMBER = "CustomerOrderNumber";
    /**
     * The first discount column is plain "Discount", with no suffix, and the numbered names start
     * at "Discount2". The customer group uses the same pattern.
     */
    public static final String C_HEAD_DISCOUNT_1 = "Discount";
    public static final String C_HEAD_DISCOUNT_2 = "Discount2";
    public static final String C_HEAD_DISCOUNT_3 = "Discount3";
    public static final String C_HEAD_DISCOUNT_4 = "Discount4";
    public static final String C_HEAD_DISCOUNT_5 = "Discount5";
    public static final String C_HEAD_DESTINATIONWAREHOUSETYPE = "DestinationWarehouseType";
    public static final String C_HEAD_DESTINATIONWAREHOUSENAME = "DestinationWarehouseName";
    public static final String C_HEAD_DESTINATIONWAREHOUSECODE = "DestinationWarehouseCode";
    /**
     * These delivery-number columns sit inside the head block but repeat "Firm", "Head" and
     * "DocType" with the same values as other groups.
     */
    public static final String C_HEAD_DELIVERY_NUMBER_FIRM = "Firm";
    public static final String C_HEAD_DELIVERY_NUMBER_HEAD = "Head";
    public static final String C_HEAD_DELIVERY_NUMBER_DELIVERY_NOTE_NUMBER = "DeliveryNoteNumber";
    /**
     * This holds the same value as C_HEAD_DELIVERY_NUMBER_DELIVERY_NOTE_NUMBER, so both constants
     * name one column string. Changing one without the other would make them point at different
     * columns.
     */
    public static final String C_HEAD_DELIVERY_NOTE_NUMBER = "DeliveryNoteNumber";
    public static final String C_HEAD_DELIVERY_NUMBER_DT_CREATED = "DtCreated";
    public static final String C_HEAD_DELIVERY_NUMBER_DOCTYPE = "DocType";
    public static final String C_HEAD_DELIVERY_NAME = "DeliveryName";
    public static final String C_HEAD_DTADD1 = "DTAdd1";
    public static final String C_HEAD_DTADV = "DTAdv";
    public static final String C_HEAD_AMOUNTPAID = "AmountPaid";
    public static final String C_HEAD_AMOUNTRETURNED = "AmountReturned";
    public static final String C_HEAD_CASH_REGISTER_HEAD = "CashRegisterHead";
    public static final String C_HEAD_AMOUNT1 = "Amount1";
    public static final String C_HEAD_CREDIT_POLICY_STATUS = "CreditPolicyStatus";
}
