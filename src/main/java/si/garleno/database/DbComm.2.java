package si.garleno.database;

/**
 * String constants that name database columns for the various tables.
 */
public class DbComm
{
    /**
     * Every value here must match a column name in the schema exactly as spelled and cased. The
     * constant names can be renamed freely, but the strings cannot. Many tables share literal
     * names such as Firm, Type, Code, Status, Head and Name_full. Each table still keeps its own
     * constant, so one table's column can change without touching the others.
     */
    public static final String C_HEAD_OBJECT_ID = "Id";
    public static final String C_HEAD_OBJECT_HEAD = "Head";
    /**
     * Each link row carries both a head and an object, and both sides have a Firm column. The
     * Head_ and Object_ prefixes keep the two apart within one row.
     */
    public static final String C_HEAD_OBJECT_HEAD_FIRM = "Head_Firm";
    public static final String C_HEAD_OBJECT_HEAD_DOCTYPE = "Head_DocType";
    public static final String C_HEAD_OBJECT_OBJECT_FIRM = "Object_Firm";
    public static final String C_HEAD_OBJECT_OBJECT_TYPE = "Object_Type";
    public static final String C_HEAD_OBJECT_OBJECT_CODE = "Object_Code";

    //HEAD Column names
    public static final String C_HEAD_HEAD="Head";
    public static final String C_HEAD_FIRM="Firm";
    public static final String C_HEAD_TYPE="Type";
    public static final String C_HEAD_USERIDX="UserIdx";
    public static final String C_HEAD_STATUS="Status";
    /**
     * DTLastChange and DTCreation are also the POSITION column names. Shared date-handling code
     * can use either constant only because the strings match.
     */
    public static final String C_HEAD_DT_LAST_CHANGE ="DTLastChange";
    public static final String C_HEAD_DTDUEDURATION="DTDueDuration";
    public static final String C_HEAD_SUMPRICEFORPAY="SumPriceForPay";
    public static final String C_HEAD_MWRITE1="MWrite1";
    public static final String C_HEAD_DTLASTPRINT="DTLastPrint";
    public static final String C_HEAD_ERPEXPORT="ERPExport";
    public static final String C_HEAD_PRINTED_DOCTYPE="PrintedDocType";
    public static final String C_HEAD_DTCREATION="DTCreation";
    public static final String C_HEAD_NOTES="Notes";
    public static final String C_HEAD_PAYMENTMETHOD="PaymentMethod";
    public static final String C_HEAD_REASON="Reason";
    /**
     * This value is lowercase, unlike its neighbours. Any case-sensitive lookup of the column must
     * use it exactly as written here.
     */
    public static final String C_HEAD_REFERENCE="reference";
    public static final String C_HEAD_LINKEDCUSTOMER1="LinkedCustomer1";
    public static final String C_HEAD_LINKEDCUSTOMER2="LinkedCustomer2";
    public static final String C_HEAD_HEADLINK="HeadLink";
    public static final String C_HEAD_HEADLINKMOBOS="HeadLinkMobos";
    public static final String C_HEAD_SERVICE_DEVICE_CODE="ServiceDeviceCode";
    public static final String C_HEAD_EMAIL="Email";
    public static final String C_HEAD_LATITUDE="Latitude";
    public static final String C_HEAD_LONGITUDE="Longitude";
    public static final String C_HEAD_INTERNAL_NOTE = "InternalNote";
    public static final String C_HEAD_SYSTEM_PASSWORD_REASON = "SystemPasswordReason";
    public static final String C_HEAD_SYSTEM_PASSWORD = "SystemPassword";
    public static final String C_HEAD_SOURCEWAREHOUSECODE = "SourceWarehouseCode";
    public static final String C_HEAD_SOURCEWAREHOUSENAME = "SourceWarehouseName";
    public static final String C_HEAD_SOURCEWAREHOUSETYPE = "SourceWarehouseType";

    /**
     * This is the same string as the PRODUCTS, INVENTORY and ObjectLists full-name columns.
     * Changing it here affects only lookups against the location data.
     */
    public static final String C_LOCATION_NAME_FULL = "Name_full";

    //INVENTORY Column names
    public static final String C_INVENTORY_FIRM = "Firm";
    public static final String C_INVENTORY_CODE = "Code";
    public static final String C_INVENTORY_TYPE = "Type";
    /**
     * bad_sticker, for_remove and by_pcs are lowercase with underscores, while the rest of this
     * table is in mixed case. They must be kept as written.
     */
    public static final String C_INVENTORY_BAD_STICKER = "bad_sticker";
    public static final String C_INVENTORY_CHANGE = "Change";
    public static final String C_INVENTORY_NEW = "New";
    public static final String C_INVENTORY_FOR_REMOVE = "for_remove";
    public static final String C_INVENTORY_STATUS = "Status";
    public static final String C_INVENTORY_NAMEFULL = "Name_full";
    public static final String C_INVENTORY_ASSETTYPE = "AssetType";

    /**
     * These five column names are all digits. Wherever they are written into SQL text, they need
     * identifier quoting, or they parse as numeric literals rather than columns.
     */
    public static final String C_INVENTORY_CUSTOM_FIELD_1 = "21001";
    public static final String C_INVENTORY_CUSTOM_FIELD_2 = "21002";
    public static final String C_INVENTORY_CUSTOM_FIELD_3 = "21003";
    public static final String C_INVENTORY_CUSTOM_FIELD_4 = "21004";
    public static final String C_INVENTORY_CUSTOM_FIELD_5 = "21005";
    public static final String C_INVENTORY_BY_PCS = "by_pcs";

    //POSITION Column names
    public static final String C_POSITION_HEAD = "Head";
    public static final String C_POSITION_POSITION = "Position";
    public static final String C_POSITION_FIRM = "Firm";
    public static final String C_POSITION_DOCTYPE = "DocType";
    public static final String C_POSITION_USERIDX = "UserIdx";
    public static final String C_POSITION_TYPE = "Type";
    public static final String C_POSITION_CODE = "Code";
    public static final String C_POSITION_NOTES = "Notes";
    public static final String C_POSITION_AMOUNTINV = "AmountInv";
    public static final String C_POSITION_AMOUNT1 = "Amount1";
    public static final String C_POSITION_AMOUNT2 = "Amount2";
    public static final String C_POSITION_PRICE1 = "Price1";
    public static final String C_POSITION_PRICE2 = "Price2";
    public static final String C_POSITION_STATUS = "Status";
    public static final String C_POSITION_DTLASTCHANGE = "DTLastChange";
    public static final String C_POSITION_PACKQTY = "PackQty";
    public static final String C_POSITION_DTCREATION = "DTCreation";
    public static final String C_POSITION_UNIT1 = "Unit1";
    public static final String C_POSITION_EXPECTEDAMOUNT = "ExpectedAmount";
    public static final String C_POSITION_DISCOUNT = "Discount";
    public static final String C_POSITION_DISCOUNT2 = "Discount2";
    public static final String C_POSITION_DISCOUNT3 = "Discount3";
    public static final String C_POSITION_DISCOUNT4 = "Discount4";
    public static final String C_POSITION_DISCOUNT5 = "Discount5";
    public static final String C_POSITION_POSITION_LINK = "PositionLink";
    /**
     * EHIdd, like ErpDocIdd, OverridesIdd and TemplateIdd elsewhere, ends in Idd rather than Id.
     * Lookups must use that exact spelling.
     */
    public static final String C_POSITION_EHIDD = "EHIdd";
    public static final String C_POSITION_DELNOTE = "DelNote";
    public static final String C_POSITION_SAPDISCOUNTTYPE = "SAPDiscountType";
    public static final String C_POSITION_SAPDISCOUNT2TYPE = "SAPDiscount2Type";
    public static final String C_POSITION_SAPDISCOUNT3TYPE = "SAPDiscount3Type";
    public static final String C_POSITION_UNIT2 = "Unit2";
    public static final String C_POSITION_CHANGED = "Changed";
    public static final String C_POSITION_SERVICE_SERIAL_NUMBER = "ServiceSerialNumber";
    public static final String C_POSITION_SERVICE_WARRANTY = "ServiceWarranty";
    public static final String C_POSITION_SERVICE_ORDINARY_SERVICE = "OrdinaryService";
    public static final String C_POSITION_SERVICE_COUNTER_BEFORE = "ServiceCounterBefore";
    public static final String C_POSITION_SERVICE_COUNTER_AFTER = "ServiceCounterAfter";
    public static final String C_POSITION_NEXT_SERVICE_DATE = "NextServiceDate";
    public static final String C_POSITION_SERVICE_NAME_FULL = "ServiceNameFull";
    public static final String C_POSITION_SERVICE_POSITION = "ServicePosition";
    public static final String C_POSITION_SERVICE_GROUP_ID = "ServiceGroupId";
    public static final String C_POSITION_WORK_ORDER_ID = "WorkOrderId";
    public static final String C_POSITION_TRANSFERDISCOUNTTOERP = "TransferDiscountToErp";
    public static final String C_POSITION_PRICE_MANUALLY_MODIFIED = "PriceManuallyModified";
    /**
     * OrderPackAmount here and PackAmount in Object_Interconnections are separate columns with
     * different names.
     */
    public static final String C_POSITION_ORDER_PACK_AMOUNT = "OrderPackAmount";
    public static final String C_POSITION_SAP_PACKING = "SAPPacking";
    public static final String C_POSITION_NUMBER_OF_SCANS = "NumberOfScans";
    public static final String C_POSITION_AMOUNT1_DISP = "Amount1_disp";
    public static final String C_POSITION_BOOK_KEEPING_TYPE = "BookkeepingType";

    //POSITION Column names used for history
    public static final String C_POSITION_HISTORY_AMOUNT_1 = "Amount1";
    public static final String C_POSITION_HISTORY_HEAD = "Head";
    public static final String C_POSITION_HISTORY_DOC_TYPE = "DocType";
    /**
     * This is ProductCode, not Code. It is the one history column whose name differs from its
     * POSITION counterpart.
     */
    public static final String C_POSITION_HISTORY_PRODUCT_CODE = "ProductCode";

    //PRODUCTS Column names
    public static final String C_PRODUCTS_FIRM = "Firm";
    public static final String C_PRODUCTS_CODE = "Code";
    public static final String C_PRODUCTS_TYPE = "Type";
    public static final String C_PRODUCTS_NAMEFULL = "Name_full";
    public static final String C_PRODUCTS_PRICE1 = "Price1";
    public static final String C_PRODUCTS_PRICE2 = "Price2";
    public static final String C_PRODUCTS_PRICE3 = "Price3";
    public static final String C_PRODUCTS_UNIT1 = "Unit1";
    public static final String C_PRODUCTS_UNIT2 = "Unit2";
    public static final String C_PRODUCTS_PACK = "Pack";
    public static final String C_PRODUCTS_CATEG1 = "Categ1";
    public static final String C_PRODUCTS_CATEG2 = "Categ2";
    public static final String C_PRODUCTS_CATEG3 = "Categ3";
    public static final String C_PRODUCTS_CATEG4 = "Categ4";
    public static final String C_PRODUCTS_CATEG5 = "Categ5";
    public static final String C_PRODUCTS_STATUS = "Status";
    public static final String C_PRODUCTS_TAX = "Tax";
    public static final String C_PRODUCTS_DISCOUNT = "Discount";
    public static final String C_PRODUCTS_PACK2 = "Pack2";
    public static final String C_PRODUCTS_BOOKKEEPING_TYPE = "BookkeepingType";
    /**
     * The product custom fields are named CustomField1 to CustomField13. They are unrelated to the
     * numeric INVENTORY custom field columns, even though the constant names look alike.
     */
    public static final String C_PRODUCTS_CUSTOM_FIELD_1 = "CustomField1";
    public static final String C_PRODUCTS_CUSTOM_FIELD_2 = "CustomField2";
    public static final String C_PRODUCTS_CUSTOM_FIELD_3 = "CustomField3";
    public static final String C_PRODUCTS_CUSTOM_FIELD_4 = "CustomField4";
    public static final String C_PRODUCTS_CUSTOM_FIELD_5 = "CustomField5";
    public static final String C_PRODUCTS_CUSTOM_FIELD_6 = "CustomField6";
    public static final String C_PRODUCTS_CUSTOM_FIELD_7 = "CustomField7";
    public static final String C_PRODUCTS_CUSTOM_FIELD_8 = "CustomField8";
    public static final String C_PRODUCTS_CUSTOM_FIELD_9 = "CustomField9";
    public static final String C_PRODUCTS_CUSTOM_FIELD_10 = "CustomField10";
    public static final String C_PRODUCTS_CUSTOM_FIELD_11 = "CustomField11";
    public static final String C_PRODUCTS_CUSTOM_FIELD_12 = "CustomField12";
    public static final String C_PRODUCTS_CUSTOM_FIELD_13 = "CustomField13";
    public static final String C_PRODUCTS_COMPARISON_CODE = "ComparisonCode";
    public static final String C_PRODUCTS_LOT_DATE_EXPIRES_WARNING = "LotDateExpiresWarning";
    public static final String C_PRODUCTS_ADR_CATEGORY = "AdrCategory";
    public static final String C_PRODUCTS_ADR_CATEGORY_AMOUNT_FACTOR = "AdrCategoryAmountFactor";
    public static final String C_PRODUCTS_PRICE_MPC = "PriceMPC";
    public static final String C_PRODUCTS_SAOP_DISCOUNT_GROUP = "SaopDiscountGroup";
    public static final String C_PRODUCTS_FIXED_ASSET = "FixedAsset";
    public static final String C_PRODUCTS_FIXED_ASSET_SERIAL = "FixedAssetSerial";

    public static final String C_PRODUCTS_ADD_PARAM_1 = "AddParam1";
    public static final String C_PRODUCTS_ADD_PARAM_4 = "AddParam4";
    public static final String C_PRODUCTS_SAOP_DISCOUNT_GROUP_2 = "SaopDiscountGroup2";
    public static final String C_PRODUCTS_SAOP_DISCOUNT_GROUP_3 = "SaopDiscountGroup3";
    public static final String C_PRODUCTS_SAOP_DISCOUNT_GROUP_4 = "SaopDiscountGroup4";
    public static final String C_PRODUCTS_SAOP_DISCOUNT_GROUP_5 = "SaopDiscountGroup5";

    public static final String C_PRODUCTS_MANDATORY_INPUT_FOR_COUNTER_AND_SERIAL = "MandatoryInputForCounterAndSerial";

    //NOTES Column names
    public static final String C_NOTES_ID = "Id";
    public static final String C_NOTES_POSITION = "Position";
    public static final String C_NOTES_NOTE = "Note";
    public static final String C_NOTES_DOCUMENT = "Document";

    //MENU Column names
    public static final String C_MENU_MENUIDX = "MenuIdx";
    public static final String C_MENU_USERIDX = "UserIdx";
    public static final String C_MENU_MENUTITLE = "MenuTitle";
    public static final String C_MENU_DOCTYPE = "DocType";
    public static final String C_MENU_MENUORDER = "MenuOrder";
    public static final String C_MENU_ERPDOCIDD = "ErpDocIdd";

    //racun Column names
    public static final String C_RACUN_BR_OZN_RAC = "BrOznRac";                 // Broj računa
    public static final String C_RACUN_DATUM_VRIJEME = "DatumVrijeme";          // Datum i vrijeme izdavanja računa
    public static final String C_RACUN_IZNOS_UKUPNO = "IznosUkupno";            // Ukupan iznos računa
    public static final String C_RACUN_JIR = "Jir";                             // Jedinstveni identifikator računa dobiven fiskalizacijom
    public static final String C_RACUN_NAK_DOST = "NakDost";                    // Informacija o nakndnoj dostavi
    public static final String C_RACUN_NACIN_PLAC = "NacinPlac";                // Način plaćanja
    public static final String C_RACUN_HEAD = "Head";                           // Head računa
    public static final String C_RACUN_FIRM = "Firm";                           // Firm
    public static final String C_RACUN_OZN_POS_PR = "OznPosPr";                 // Oznaka poslovnog prostora
    public static final String C_RACUN_OIB = "Oib";                             // OIB korisnika računa
    public static final String C_RACUN_OIB_OPER = "OibOper";                    // OIB operatera koji je izdao račun
    public static final String C_RACUN_ZAST_KOD = "ZastKod";                    // Zaštitni kod računa
    public static final String C_RACUN_SPEC_NAMJ = "SpecNamj";                  // Specifična namjena koju može koristiti kupac
    public static final String C_RACUN_IZNOS_OSLOB_PDV = "IznosOslobPdv";       // Iznos oslobođenja PDV
    public static final String C_RACUN_IZNOS_MARZA = "IznosMarza";              // Iznos marže
    public static final String C_RACUN_DOC_TYPE = "DocType";                    // DocType računa
    public static final String C_RACUN_U_SUST_PDV = "USustPdv";                 // U sustavu PDV
    public static final String C_RACUN_PARAGON_BR_RAC = "ParagonBrRac";         // Broj paragona primjenjiv onda ako se račun radi iz paragona
    public static final String C_RACUN_UZNOS_NE_PODL_OPOR = "UznosNePodlOpor";  // Iznos ne porezne podloge
    public static final String C_RACUN_RACUN_TYPE_JSON = "RacunTypeJson";       // Tip računa spremljen kao JSON
    public static final String C_RACUN_OZN_NAP_UR = "OznNapUr";                 // Oznaka naplatnog uredaja
    public static final String C_RACUN_OZN_SLIJED = "OznSlijed";                 // Oznaka slijed

    //SAOP Column names
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE = "Price";
    public static final String C_SAOP_ARTIKLI_CENE_CP_QUANTITY1 = "Quantity1";
    /**
     * Quantity and PriceForQuantity come in numbered pairs, 1 to 5. Each Quantity N column goes
     * with the PriceForQuantity N column that has the same number.
     */
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE_FOR_QUANTITY1 = "PriceForQuantity1";
    public static final String C_SAOP_ARTIKLI_CENE_CP_QUANTITY2 = "Quantity2";
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE_FOR_QUANTITY2 = "PriceForQuantity2";
    public static final String C_SAOP_ARTIKLI_CENE_CP_QUANTITY3 = "Quantity3";
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE_FOR_QUANTITY3 = "PriceForQuantity3";
    public static final String C_SAOP_ARTIKLI_CENE_CP_QUANTITY4 = "Quantity4";
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE_FOR_QUANTITY4 = "PriceForQuantity4";
    public static final String C_SAOP_ARTIKLI_CENE_CP_QUANTITY5 = "Quantity5";
    public static final String C_SAOP_ARTIKLI_CENE_CP_PRICE_FOR_QUANTITY5 = "PriceForQuantity5";
    public static final String C_SAOP_ARTIKLI_CENE_CP_UOM_FOR_PRICE = "UnitOfMeasurementForPrice";
    public static final String C_SAOP_ARTIKLI_CENE_CP_VAT_INCLUDED = "VATIncluded";
    public static final String C_SAOP_ARTIKLI_CENE_CP_VAT_RATE = "VATRate";
    public static final String C_SAOP_ARTIKLI_POPUSTI_STRANKE_DISCOUNT_PERCENT = "DiscountPercent";
    public static final String C_SAOP_CENOVNA_PODROCJA_EXCLUDE_DISCOUNT = "ExcludeDiscount";

    public static final String C_OPAL_ARTIKLI_CENE_CP_PRICE = "Price";
    public static final String C_OPAL_POPUST_DISCOUNT = "Discount";

    //ObjectLists Column names
    public static final String C_OBJECT_FIRM = "Firm";
    public static final String C_OBJECT_CODE= "Code";
    public static final String C_OBJECT_NAME = "Name";
    public static final String C_OBJECT_NAME_ASCII = "Name_ASCII";
    public static final String C_OBJECT_TYPE = "Type";
    public static final String C_OBJECT_STATUS = "Status";

    public static final String C_OBJECT_LISTS_FIRM = "Firm";
    public static final String C_OBJECT_LISTS_TYPE = "Type";
    public static final String C_OBJECT_LISTS_CODE = "Code";
    public static final String C_OBJECT_LISTS_NAME_FULL = "Name_full";

    //Object_Interconnections Column names
    public static final String C_OBJECT_INTERCONNECTIONS_FIRM ="Firm";
    public static final String C_OBJECT_INTERCONNECTIONS_TYPE ="Type";
    public static final String C_OBJECT_INTERCONNECTIONS_CODE ="Code";
    public static final String C_OBJECT_INTERCONNECTIONS_PREV_FIRM ="Prev_Firm";
    public static final String C_OBJECT_INTERCONNECTIONS_PREV_TYPE ="Prev_Type";
    public static final String C_OBJECT_INTERCONNECTIONS_PREV_CODE ="Prev_Code";
    public static final String C_OBJECT_INTERCONNECTIONS_CURR_FIRM ="Curr_Firm";
    public static final String C_OBJECT_INTERCONNECTIONS_CURR_TYPE ="Curr_Type";
    public static final String C_OBJECT_INTERCONNECTIONS_CURR_CODE ="Curr_Code";
    public static final String C_OBJECT_INTERCONNECTIONS_PACK_AMOUNT ="PackAmount";

    /**
     * db column NAMES for SERVICEDEVICE table
     */
    public final static String C_SERVICEDEVICE_CODE="Code";
    public final static String C_SERVICEDEVICE_NAMEFULL="NameFull";
    public final static String C_SERVICEDEVICE_LOCATIONCODE="LocationCode";
    public final static String C_SERVICEDEVICE_CUSTOMERCODE="CustomerCode";

    public final static String C_SERVICEDEVICE_LOCATION="Location";
    public final static String C_SERVICEDEVICE_MANUFACTURINGYEAR="ManufacturingYear";
    public final static String C_SERVICEDEVICE_MILLEAGE="Milleage";

    public final static String C_SERVICEDEVICE_GUARANTORCODE="GuarantorCode";
    public final static String C_SERVICEDEVICE_CONTACTTYPECODE="ContactTypeCode";
    public final static String C_SERVICEDEVICE_CONTACTINTYPECODE="ContactInTypeCode";

    public static final String C_SERVICEDEVICE_LASTSERVICEDT = "LastServiceDt";
    public static final String C_SERVICEDEVICE_NEXTSERVICEDT = "NextServiceDt";
    public static final String C_SERVICEDEVICE_ESTIMATEDNEXTSERVICEDT = "EstimatedNextServiceDt";

    public static final String C_SERVICEDEVICE_COUNTER = "Counter";

    public static final String C_SERVICEDEVICE_COSTVISIT = "CostVisit";
    public static final String C_SERVICEDEVICE_OTHERCOSTS = "OtherCosts";

    public static final String C_SERVICEDEVICE_ISACTIVE = "IsActive";
    public static final String C_SERVICEDEVICE_INSERTEDBY = "InsertedBy";
    public static final String C_SERVICEDEVICE_INSERTEDDT = "InsertedDt";
    public static final String C_SERVICEDEVICE_MODIFIEDBY = "ModifiedBy";
    public static final String C_SERVICEDEVICE_MODIFIEDDT = "ModifiedDt";

    /**
     * Overridesaddinfo
     */
    public static final String C_OVERRIDESADDINFO_ADDINT1 = "AddInt1";
    public static final String C_OVERRIDESADDINFO_ADDINT2 = "AddInt2";
    public static final String C_OVERRIDESADDINFO_ADDCHAR1 = "AddChar1";
    public static final String C_OVERRIDESADDINFO_ADDCHAR2 = "AddChar2";
    public static final String C_OVERRIDESADDINFO_FIRM = "Firm";
    public static final String C_OVERRIDESADDINFO_OVERRIDESIDD = "OverridesIdd";
    public static final String C_OVERRIDESADDINFO_OVERRIDESADDINFO = "OverridesAddInfo";
    public static final String C_OVERRIDESADDINFO_STATUS = "Status";
    public static final String C_OVERRIDESADDINFO_TYPE = "Type";

    //ProductPhoto and Products photo
    public static final String C_PRODUCTPHOTO_GUID = "Guid";
    public static final String C_PRODUCTPHOTO_DESCRIPTION = "Description";
    public static final String C_PRODUCTPHOTO_TITLE = "Title";
    public static final String C_PRODUCTPHOTO_ISDEFAULT = "IsDefault";
    private static final String C_PRODUCTPHOTO_FILETYPE = "FileFormat";


    //PrintTemplates
    public static final String C_PRINTTEMPLATES_FIRM = "Firm";
    public static final String C_PRINTTEMPLATES_NAME = "Name";
    public static final String C_PRINTTEMPLATES_CONTENT = "Content";
    public static final String C_PRINTTEMPLATES_KEY = "PrintTemplateKey";
    /**
     * This holds the same value as C_PRINTTEMPLATES_KEY. Code may read the column through either
     * constant, so if the column is renamed, both must change together.
     */
    public static final String C_PRINT_TEMPLATE_PRINT_TEMPLATE_KEY = "PrintTemplateKey";
    public static final String C_PRINTTEMPLATES_PRINT_TEMPLATE_IDD = "TemplateIdd";

    /**
     * These repeat C_PRODUCTPHOTO_GUID, C_PRODUCTPHOTO_TITLE and C_PRODUCTPHOTO_DESCRIPTION with
     * identical values. The two sets must stay equal, or reads and writes that use different
     * constants will address different columns.
     */
    public static final String C_PRODUCT_PHOTO_GUID = "Guid";
    public static final String C_PRODUCT_PHOTO_TITLE = "Title";
    public static final String C_PRODUCT_PHOTO_DESCRIPTION = "Description";


}
