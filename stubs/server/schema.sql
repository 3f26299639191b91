-- Tables and columns of the terminal database: the ones the app's SQL, ContentValues and cursors
-- name (src/main/java), typed as SQLitePragma.getMobosList declares them where it does. Loaded by
-- erpstub.FirmData into the firm's database; PrepareAllDataForTerminalInternalSQLite copies them.

CREATE TABLE _NJIVA_JMD_SetItem (
    Cena float,
    zaloga float,
    narkup nvarchar(250),
    razpol nvarchar(250),
    rezerv nvarchar(250),
    zaizd nvarchar(250),
    nardob nvarchar(250),
    naklad nvarchar(250),
    razklad nvarchar(250),
    proizv nvarchar(250),
    PrviDN nvarchar(250),
    DatDN nvarchar(250),
    Code nvarchar(50),
    Firm int,
    Type int
);
CREATE TABLE Barcode (
    BIdd int,
    Firm int,
    Code nvarchar(50),
    Type int,
    BarCode nvarchar(50),
    Status int,
    SIdd int,
    BcType int,
    barcode1 nvarchar(250),
    CustomerCode nvarchar(250)
);
CREATE TABLE BDATA (
    BinaryData blob,
    Head nvarchar(50),
    Hea_Firm int,
    DocType int,
    BDataIdx int,
    Code nvarchar(50),
    Firm int,
    Type int,
    Data_Type int,
    Sub_Code nvarchar(50),
    Sub_Firm int,
    Sub_Type int,
    SIdd int
);
CREATE TABLE CostUnit (
    Code nvarchar(50),
    Firm int,
    Name nvarchar(250),
    DateEnd nvarchar(50),
    ErpCode nvarchar(50),
    IsNew int,
    Status int,
    DateStart nvarchar(50)
);
CREATE TABLE Customer (
    CurrentDebt float,
    LimitAmount float,
    Block int,
    Code nvarchar(50),
    Firm int,
    Type int,
    Name_full nvarchar(250),
    Address nvarchar(50),
    TaxNumber nvarchar(250),
    Status int,
    CommonInvoice nvarchar(250),
    LinkToUpper nvarchar(250),
    City nvarchar(250),
    Post nvarchar(250),
    Country nvarchar(250),
    ContactPerson nvarchar(250),
    Phone nvarchar(250),
    DueDuration int,
    CustomField1 nvarchar(250),
    CustomField2 nvarchar(250),
    CustomField3 nvarchar(250),
    CustomField4 nvarchar(250),
    CustomField5 nvarchar(250),
    Discount float,
    Discount2 float,
    Discount3 float,
    Discount4 float,
    Discount5 float,
    Note nvarchar(250),
    DefaultDeliveryCode nvarchar(50),
    DefaultPaymentMethod nvarchar(250),
    Buyer int,
    Supplier int,
    Transport int,
    Storage int,
    SalesClerkId nvarchar(30),
    Warehouse int,
    PrintTemplateKey int,
    sapSortPricesDelNote float,
    sapPackingPayable nvarchar(250),
    PriceList float,
    Categ1 nvarchar(250),
    Addition float,
    SaopDiscountGroup nvarchar(20),
    SaopPriceList nvarchar(20),
    SaopOnSalePriceList float,
    SaopSupplierPriceList float,
    OpalPriceList nvarchar(20),
    CompanyRegNumber nvarchar(250),
    County nvarchar(250),
    Fax nvarchar(250),
    EMail nvarchar(250),
    ContactPersonMobile nvarchar(250),
    CustomSalePrice float,
    Department smallint
);
CREATE TABLE CustomerContactInfo (
    InfoType int,
    InfoValue nvarchar(250),
    IsProcessed int,
    InputType int,
    ChangeDt nvarchar(250),
    Code nvarchar(50),
    Firm int,
    Type int,
    ContactId int,
    InfoId int,
    IsNew int,
    IsDeleted int
);
CREATE TABLE CustomerContacts (
    IsProcessed int,
    FirstName nvarchar(250),
    LastName nvarchar(250),
    Phone nvarchar(250),
    Fax nvarchar(250),
    Email nvarchar(250),
    Title nvarchar(250),
    ContactFunction nvarchar(250),
    Note nvarchar(250),
    Department int,
    IsNew int,
    IsDeleted int,
    InputType int,
    ChangeDt nvarchar(250),
    Code nvarchar(50),
    Firm int,
    Type int,
    ContactId int,
    ErpId nvarchar(250)
);
CREATE TABLE DeliveryMethod (
    Firm int,
    Code nvarchar(50),
    Name nvarchar(250)
);
CREATE TABLE DelNote (
    Status int,
    DelNote nvarchar(50),
    DocType int,
    Firm int,
    Head nvarchar(50),
    DTCreation nvarchar(50),
    DTLastChange nvarchar(50),
    UserIdx int,
    DelNoteLink nvarchar(250),
    TIdd int,
    BagMark1 nvarchar(250),
    BagMark2 nvarchar(250),
    BagSerial nvarchar(250),
    txt int,
    MRead1 int,
    MRead2 int,
    MWrite1 int,
    MWrite2 int
);
CREATE TABLE DL_SetItemPriceForWrh (
    anSalePrice float,
    anDiscount float,
    Firm int,
    acIdent nvarchar(250),
    acWarehouse nvarchar(250)
);
CREATE TABLE DL_SetSubjPriceCateg (
    anPrice float,
    anRebate float,
    anRebate2 float,
    anRebate3 float,
    acClassif nvarchar(250),
    acSubject nvarchar(250),
    Firm int,
    acInvoInOut nvarchar(250),
    adDateStart nvarchar(50),
    adDateEnd nvarchar(50)
);
CREATE TABLE DL_SetSubjPriceItem (
    anPrice float,
    anRebate float,
    anRebate2 float,
    anRebate3 float,
    acSubject nvarchar(250),
    Firm int,
    acInvoInOut nvarchar(250),
    acIdent nvarchar(250),
    adDateStart nvarchar(50),
    adDateEnd nvarchar(50),
    ignoreCustomerDiscount int
);
CREATE TABLE DL_SetSubjTypePriceCateg (
    anPrice float,
    anRebate float,
    anRebate2 float,
    anRebate3 float,
    acInvoInOut nvarchar(250),
    adDateStart nvarchar(50),
    adDateEnd nvarchar(50),
    acSubjType int,
    acClassif nvarchar(250)
);
CREATE TABLE DL_setSubjTypePriceItem (
    anPrice float,
    anRebate float,
    anRebate2 float,
    anRebate3 float,
    acIdent nvarchar(250),
    Firm int,
    acInvoInOut nvarchar(250),
    adDateStart nvarchar(50),
    adDateEnd nvarchar(50),
    acSubjType int
);
CREATE TABLE DocLocalHistoryViewAtl (
    Order1 float,
    Date1 nvarchar(50),
    Order2 float,
    Date2 nvarchar(50),
    Order3 float,
    Date3 nvarchar(50),
    Order4 float,
    Date4 nvarchar(50),
    Order5 float,
    Date5 nvarchar(50),
    SourceDocType int,
    CompanyCode nvarchar(250),
    ProductCode nvarchar(250)
);
CREATE TABLE Docsettings (
    IValue int,
    DT2_Idd int,
    Firm int,
    Type int,
    CValue nvarchar(50),
    Fvalue float
);
CREATE TABLE DocumentPhoto (
    Head nvarchar(50),
    Firm int,
    DocType int,
    BinaryData blob,
    DTCreation nvarchar(50),
    UserIdx int
);
CREATE TABLE Documents_stock_link (
    Firm int,
    DocType int,
    DIdd int,
    SIdd int,
    Head nvarchar(50),
    DelNote nvarchar(50),
    Position int,
    Status int,
    ObjectAmount float,
    OutSerial int,
    Hea_DocType int,
    Del_DocType int,
    Pos_DocType int,
    Change nvarchar(50),
    MRead1 int,
    MRead2 int,
    MWrite1 int,
    MWrite2 int
);
CREATE TABLE ERPDocPayment (
    CashRegister nvarchar(250),
    DefMethod nvarchar(250),
    Firm int,
    ErpDocIdd nvarchar(50),
    Type int
);
CREATE TABLE ErpHeads (
    PartD nvarchar(250),
    PartC nvarchar(250),
    PartB nvarchar(250),
    PartA nvarchar(250),
    EHIdd int,
    TIdd int,
    Firm int,
    ErpDocIdd nvarchar(50),
    Status int,
    Add1 nvarchar(50),
    Add2 nvarchar(50)
);
CREATE TABLE Head (
    CashRegisterHead nvarchar(50),
    Status int,
    DTLastChange nvarchar(50),
    AmountReturned float,
    HeadLinkMobos nvarchar(250),
    Head nvarchar(50),
    DocType int,
    Firm int,
    Code nvarchar(50),
    Type int,
    DTAdd1 nvarchar(50),
    DTAdv nvarchar(50),
    DTDueDuration nvarchar(50),
    DTCreation nvarchar(50),
    DTLastPrint nvarchar(50),
    PrintedDocType int,
    SourceWarehouseCode nvarchar(250),
    SourceWarehouseType int,
    DestinationWarehouseCode nvarchar(250),
    DestinationWarehouseType int,
    UserIdx int,
    Notes nvarchar(250),
    InternalNote nvarchar(250),
    DT2_Idd int,
    CreditPolicyStatus int,
    Reason nvarchar(250),
    HeadLink nvarchar(250),
    PaymentMethod int,
    DeliveryName nvarchar(250),
    AmountPaid float,
    SumPriceForPay float,
    CostUnit nvarchar(250),
    Discount float,
    Discount2 float,
    Discount3 float,
    Discount4 float,
    Discount5 decimal(18, 2),
    SystemPassword int,
    Email nvarchar(500),
    CustomerDepartmentCode nvarchar(50),
    Longitude nvarchar(250),
    Latitude nvarchar(250),
    reference nvarchar(250),
    DeliveryNoteNumber nvarchar(50),
    MWrite1 int,
    CustomerOrderNumber nvarchar(50),
    SystemPasswordReason nvarchar(250),
    ERPExport nvarchar(250),
    LinkedCustomer1 nvarchar(250),
    LinkedCustomer2 nvarchar(250),
    Amount1 float,
    ServiceDeviceCode nvarchar(250),
    ContactPerson nvarchar(250),
    ContactPersonPayer nvarchar(50),
    TIdd int,
    ErpStatus int,
    AddParam1 nvarchar(250),
    AddParam2 nvarchar(250),
    AddParam3 nvarchar(250),
    AddParam4 nvarchar(250),
    PriorityOrder int,
    txt int,
    Amount2 float,
    SuperDiscount float,
    MRead1 int,
    MRead2 int,
    MWrite2 int
);
CREATE TABLE Head_Object (
    Id int,
    Head nvarchar(50),
    Head_Firm int,
    Head_DocType int,
    Object_Code nvarchar(50),
    Object_Firm int,
    Object_Type int
);
CREATE TABLE HeadDeliveryNumber (
    Head nvarchar(50),
    Firm int,
    DocType int,
    DeliveryNoteNumber nvarchar(250),
    DtCreated nvarchar(50)
);
CREATE TABLE HeadFiscalSi (
    Head nvarchar(50),
    Firm int,
    DocType int,
    IssueDT int,
    BusinessPremise nvarchar(250),
    ElectronicDevice nvarchar(250),
    InvoiceNumber nvarchar(250),
    Zoi nvarchar(250),
    Eor nvarchar(250),
    SubsequentSubmit nvarchar(250),
    InvoiceJson nvarchar(2000)
);
CREATE TABLE HeadLinkErpHeads (
    Status int,
    EHIdd int,
    Head nvarchar(50),
    Firm int,
    DocType int,
    LinkIdd int,
    TIdd int,
    Add1 nvarchar(250),
    Add2 nvarchar(250)
);
CREATE TABLE HeadServiceInfo (
    Status int,
    ServicerID nvarchar(250),
    DeliveryAdress nvarchar(250),
    ActivationDate nvarchar(50),
    ScheduledServiceDate nvarchar(50),
    Head nvarchar(50),
    Firm int,
    DocType int,
    WorkDescription nvarchar(250),
    PlanningWorkDescription nvarchar(250),
    ScheduledNextSercviceDescription nvarchar(250),
    Location nvarchar(250),
    FirstName nvarchar(250),
    LastName nvarchar(250),
    Email nvarchar(250),
    PhoneNo nvarchar(250),
    MobileNo nvarchar(250),
    ContactAddress nvarchar(250),
    ContactPostalCode nvarchar(250),
    OpeningDate nvarchar(50),
    NextServiceDate nvarchar(50),
    EstimatedCompletionDate nvarchar(50),
    Warranty int,
    ServiceTimeFrom nvarchar(250),
    ServiceTimeTo nvarchar(250),
    OrderOpenedByEmployee nvarchar(250),
    TerminalProcessing int
);
CREATE TABLE Notes (
    Position int,
    Id int,
    Note nvarchar(250),
    Document int
);
CREATE TABLE Object (
    Type int,
    Firm int,
    Name nvarchar(250),
    Code nvarchar(50)
);
CREATE TABLE Object_Interconnections (
    Code nvarchar(50),
    Curr_Code nvarchar(50),
    Curr_Firm int,
    Curr_Type int,
    Firm int,
    Type int,
    Category nvarchar(250),
    PackAmount float,
    Prev_Code nvarchar(50),
    Prev_Firm int,
    Prev_Type int
);
CREATE TABLE ObjectLists (
    Code nvarchar(50),
    Firm int,
    Type int,
    Name_full nvarchar(250)
);
CREATE TABLE OpalArtikliCeneCP (
    StockQuantity float,
    Price float,
    FinalPrice float,
    Firm int,
    PriceListId float,
    Ident int,
    Discount float
);
CREATE TABLE Overrides (
    BIdd int,
    OverridesIdd int
);
CREATE TABLE OverridesAddInfo (
    AddInt1 nvarchar(50),
    OverridesIdd int
);
CREATE TABLE Position (
    ServiceCounterAfter int,
    Status int,
    Position int,
    Head nvarchar(50),
    DocType int,
    DelNote nvarchar(50),
    Firm int,
    Code nvarchar(50),
    Type int,
    Amount1 float,
    Amount1_disp float,
    Unit1 int,
    Unit2 nvarchar(250),
    DTCreation nvarchar(50),
    DTLastChange nvarchar(50),
    PriceManuallyModified int,
    Notes nvarchar(250),
    Changed int,
    Discount float,
    Discount2 float,
    Amount2 float,
    Price1 float,
    Price2 float,
    SAPDiscountType float,
    SAPDiscount2Type float,
    Discount3 float,
    SAPDiscount3Type float,
    SAPPacking nvarchar(250),
    PositionLink int,
    EHIdd int,
    Discount4 float,
    Discount5 float,
    WorkOrderId nvarchar(30),
    NextServiceDate nvarchar(50),
    AmountInv float,
    PackQty int,
    ExpectedAmount float,
    ServiceGroupId int,
    ServicePosition int,
    ServiceSerialNumber nvarchar(250),
    ServiceCounterBefore int,
    ServiceWarranty nvarchar(250),
    NumberOfScans float,
    TransferDiscountToErp int,
    UserIdx int,
    OrderPackAmount float,
    TIdd int,
    AddParam1 nvarchar(250),
    AddParam2 nvarchar(250),
    OType int,
    OCode int,
    OFirm nvarchar(250),
    UnitInv int,
    PrintAmountDiscount float,
    PrintAmountTax float,
    PosWeight int,
    txt int,
    Amount2_disp nvarchar(250),
    MRead1 int,
    MRead2 int,
    MWrite1 int,
    MWrite2 int
);
CREATE TABLE PositionHistory (
    DocType int,
    ProductCode nvarchar(250),
    Amount1 float,
    Head nvarchar(50)
);
CREATE TABLE PrintTemplates (
    Content nvarchar(250),
    TemplateIdd int,
    Firm int,
    PrintTemplateKey int
);
CREATE TABLE ProductPhoto (
    Guid nvarchar(250),
    Title nvarchar(250),
    Description nvarchar(250),
    FileFormat nvarchar(250),
    Code nvarchar(50),
    Type int,
    Firm int,
    IsDefault int
);
CREATE TABLE Products (
    Code nvarchar(50),
    Firm int,
    Type int,
    Price1 float,
    Tax float,
    AddParam4 nvarchar(50),
    Name_full nvarchar(250),
    Pack float,
    AdrCategory int,
    AdrCategoryAmountFactor decimal(18, 4),
    FixedAsset int,
    FixedAssetSerial nvarchar(250),
    Categ3 nvarchar(250),
    Unit1 int,
    Unit2 nvarchar(250),
    CustomField1 nvarchar(250),
    CustomField2 nvarchar(250),
    CustomField3 nvarchar(250),
    CustomField4 nvarchar(250),
    CustomField5 nvarchar(250),
    CustomField6 nvarchar(250),
    CustomField7 nvarchar(250),
    CustomField8 nvarchar(250),
    CustomField9 nvarchar(250),
    CustomField10 nvarchar(250),
    CustomField11 nvarchar(250),
    CustomField12 nvarchar(250),
    CustomField13 nvarchar(250),
    Pack2 float,
    Categ1 nvarchar(250),
    Categ2 nvarchar(250),
    BookkeepingType nvarchar(250),
    AddParam1 nvarchar(50),
    Categ4 nvarchar(250),
    Categ5 nvarchar(250),
    Price2 float,
    Price3 float,
    Discount float,
    SaopDiscountGroup nvarchar(20),
    SaopDiscountGroup2 float,
    SaopDiscountGroup3 float,
    SaopDiscountGroup4 float,
    SaopDiscountGroup5 float,
    Status int,
    PriceMPC float,
    ComparisonCode nvarchar(250),
    MandatoryInputForCounterAndSerial bit,
    LotDateExpiresWarning int,
    DocumentIdent nvarchar(250),
    DocumentIdent2 nvarchar(250),
    BarCode nvarchar(50)
);
CREATE TABLE Racun (
    Head nvarchar(50),
    Firm int,
    DocType int,
    Oib nvarchar(250),
    USustPdv nvarchar(250),
    DatumVrijeme nvarchar(250),
    OznSlijed nvarchar(250),
    OznPosPr nvarchar(250),
    OznNapUr nvarchar(250),
    BrOznRac nvarchar(250),
    IznosOslobPdv nvarchar(250),
    IznosMarza nvarchar(250),
    UznosNePodlOpor nvarchar(250),
    IznosUkupno nvarchar(250),
    NacinPlac nvarchar(250),
    OibOper nvarchar(250),
    ZastKod nvarchar(250),
    NakDost nvarchar(250),
    ParagonBrRac nvarchar(250),
    SpecNamj nvarchar(250),
    Jir nvarchar(250),
    RacunTypeJson nvarchar(2000)
);
CREATE TABLE SaopArtikliCeneCP (
    Price float,
    VATRate float,
    UnitOfMeasurementForPrice float,
    VATIncluded nvarchar(250),
    Quantity1 float,
    PriceForQuantity1 float,
    Quantity2 float,
    PriceForQuantity2 float,
    Quantity3 float,
    PriceForQuantity3 float,
    Quantity4 float,
    PriceForQuantity4 float,
    Quantity5 float,
    PriceForQuantity5 float,
    ItemCode nvarchar(250),
    Active int,
    Firm int,
    PriceListId float
);
CREATE TABLE SaopArtikliPopustiStranke (
    DiscountPercent float,
    Firm int,
    DiscountCustomerGroupID float,
    DiscountItemGroupID float,
    ValidFrom nvarchar(250),
    ValidTo nvarchar(250)
);
CREATE TABLE SaopCenovnaPodrocja (
    ExcludeDiscount float,
    Firm int,
    PriceListId float,
    Active int,
    PriceListValidityFrom float,
    PriceListValidityTo float
);
CREATE TABLE SAP_004 (
    Rate float,
    Firm int,
    CondType nvarchar(250),
    Obj_Code nvarchar(50),
    Obj_Type int,
    FromDate nvarchar(50),
    ToDate nvarchar(50)
);
CREATE TABLE SAP_305 (
    Rate float,
    Firm int,
    CondType nvarchar(250),
    Sub_Code nvarchar(50),
    Sub_Type int,
    Obj_Code nvarchar(50),
    Obj_Type int,
    FromDate nvarchar(50),
    ToDate nvarchar(50)
);
CREATE TABLE SAP_907 (
    Rate float,
    CondType nvarchar(250),
    Firm int,
    Obj_Code nvarchar(50),
    Obj_Type int,
    FromDate nvarchar(50),
    ToDate nvarchar(50),
    PriceList float
);
CREATE TABLE SAP_908 (
    Rate float,
    CondType nvarchar(250),
    Firm int,
    Sub_Code nvarchar(50),
    Sub_Type int,
    FromDate nvarchar(50),
    ToDate nvarchar(50),
    Categ nvarchar(250)
);
CREATE TABLE ServiceDevice (
    Code nvarchar(50),
    NameFull nvarchar(250),
    IsActive int,
    Unit nvarchar(250),
    SerialNumber nvarchar(250),
    TypeOfService nvarchar(250),
    SupplierCode nvarchar(250),
    CustomerCode nvarchar(250),
    GuarantorCode nvarchar(250),
    Location nvarchar(250),
    SaleDt nvarchar(250),
    SaleHead nvarchar(250),
    WarrantyExpirationDt nvarchar(250),
    LastServiceDt nvarchar(250),
    NextServiceDt nvarchar(250),
    VehicleType nvarchar(250),
    VehicleBrand nvarchar(250),
    VehicleModel nvarchar(250),
    ManufacturingYear nvarchar(250),
    Counter int,
    EstimatedNextService nvarchar(250),
    Milleage int,
    TravelTime nvarchar(50),
    CostVisit float,
    OtherCosts float,
    InsertedBy nvarchar(250),
    InsertedDt nvarchar(250),
    ModifiedBy nvarchar(250),
    ModifiedDt nvarchar(250),
    ContactTypeCode nvarchar(250),
    ContactInTypeCode nvarchar(250),
    LocationCode nvarchar(250)
);
CREATE TABLE ServiceDeviceComponent (
    DeviceCode nvarchar(50),
    Firm int,
    Type int,
    CompItemID nvarchar(50),
    ItemNumber int,
    ItemUnitOfMeas nvarchar(10),
    ItemTitle nvarchar(250),
    ItemTitle2 nvarchar(250),
    SerialNumber nvarchar(50),
    CompQTYWithinComp int
);
CREATE TABLE ServiceTask (
    Name_full nvarchar(250),
    OrdinaryService int,
    Code nvarchar(50),
    Firm int,
    Type int
);
CREATE TABLE Settings (
    IValue int,
    CValue nvarchar(50),
    Sett_Type nvarchar(250),
    Firm int,
    TerminalIdx int,
    UserIdx int,
    DT2_Idd int,
    ErpDocIdd nvarchar(50),
    SubIdx int,
    Type int,
    Code nvarchar(50),
    Doc_Type int,
    SettIdd int,
    TL_Idd int,
    PrintTemplateIdd int
);
CREATE TABLE SettingsErpDoc (
    LastUsedDocumentNumber nvarchar(250),
    ErpDocIdd nvarchar(50),
    DocName nvarchar(250),
    DocType int,
    Firm int,
    Id int,
    IssueWarehouseCode nvarchar(250),
    ReceiveWarehouseCode nvarchar(250),
    IssueWarehouseType int,
    ReceiveWareHouseType int,
    AutoGenerateErpNumber bit
);
CREATE TABLE Stock (
    SIdd int,
    LocCode nvarchar(50),
    LocFirm int,
    LocType int,
    OwnCode nvarchar(50),
    OwnFirm int,
    OwnType int,
    ObjectCode nvarchar(50),
    ObjectFirm int,
    ObjectType int,
    ObjectAmount1 float,
    ObjectUnit1 int,
    ObjectSerial nvarchar(50),
    Status int,
    ChangeDateTime nvarchar(50),
    ObjectDateTime nvarchar(50),
    ObjectUnit2 int,
    InsertDateTime nvarchar(50),
    PackQty int,
    Note nvarchar(250),
    ErpSIdd int,
    MicroLocCode nvarchar(250),
    MicroLocFirm int,
    MicroLocType int,
    ObjectAmount2 float,
    UserIdx int,
    MWrite1 int,
    SourceMicroLocCode nvarchar(250),
    InsertDate nvarchar(50),
    ChangeDate nvarchar(50),
    NewInventory int,
    TL_Idd int,
    Sub_Type int,
    ObjectDate nvarchar(50),
    SettIdd int,
    TIdd int,
    MRead1 int,
    MRead2 int,
    MWrite2 int
);
CREATE TABLE Subject (
    Code nvarchar(50),
    Firm int,
    Type int,
    Name nvarchar(250),
    Name_ASCII nvarchar(250),
    Status int,
    SIC_Idd int
);
CREATE TABLE Subject_Interconnections (
    Curr_Code nvarchar(50),
    Curr_Firm int,
    Curr_Type int,
    Code nvarchar(50)
);
CREATE TABLE Subject_Object_Interconnections (
    Sub_Code nvarchar(50),
    Sub_Firm int,
    Sub_Type int,
    Add_Code nvarchar(50),
    Obj_Type int,
    Obj_Firm int,
    Status int,
    Obj_Code nvarchar(50)
);
CREATE TABLE Terminals (
    TerminalID nvarchar(250),
    TerminalIdx int
);
CREATE TABLE TimeLine (
    Description nvarchar(250),
    TL_Idd int
);
CREATE TABLE Types (
    DocumentTitle nvarchar(250),
    Type int,
    GroupIdx int,
    Status int,
    DocumentIdent nvarchar(250)
);
CREATE TABLE UserProductCustomer (
    UserIdx int,
    Code nvarchar(50),
    Firm int,
    Type int
);
CREATE TABLE Users (
    UserIdx int,
    UserName nvarchar(250),
    Password nvarchar(250),
    Firm int,
    Code nvarchar(50),
    TaxNumber nvarchar(255)
);
CREATE TABLE Variable (
    CValue nvarchar(50),
    Firm int,
    Type int,
    Name nvarchar(250),
    IValue int,
    Status int,
    VarDateTime nvarchar(50)
);

-- The server's own tables (not copied to terminals).
CREATE TABLE SrvAccount (UserName nvarchar(50), Password nvarchar(50));
CREATE TABLE SrvFirm (Firm int, Name nvarchar(250), TaxNumber nvarchar(50), Oib nvarchar(50));
CREATE TABLE SrvClock (OffsetMillis int);
CREATE TABLE SrvRoute (TerminalIdx int, SubjectList nvarchar(50), Name_Full nvarchar(250));
CREATE TABLE SrvRouteCustomer (SubjectList nvarchar(50), Code nvarchar(50), Firm int, Type int);
CREATE TABLE SrvMandatoryApk (Path nvarchar(250), Version nvarchar(50), Uri nvarchar(250));
CREATE TABLE SrvUpload (TerminalIdx int, FileName nvarchar(250), Bytes int, Received nvarchar(50));
CREATE TABLE SrvDocument (Id INTEGER PRIMARY KEY, TerminalIdx int, Method nvarchar(50), Firm int, DocType int, Head nvarchar(50), UserIdx int, CustomerCode nvarchar(50), CustomerFirm int, CustomerType int, Json text, Received nvarchar(50));
CREATE TABLE SrvOpenItem (Id INTEGER PRIMARY KEY, DocumentId int, CustomerCode nvarchar(50), Firm int, CustomerType int, DocHead nvarchar(50), DocDate nvarchar(50), DueDate nvarchar(50), Amount float, Paid int);
CREATE TABLE SrvReceipt (Id INTEGER PRIMARY KEY, TerminalIdx int, CustomerCode nvarchar(50), Firm int, CustomerType int, Amount float, Received nvarchar(50));
CREATE TABLE SrvCustomerContact (Id INTEGER PRIMARY KEY, TerminalIdx int, Json text, Received nvarchar(50));
CREATE TABLE SrvPhoto (Guid nvarchar(250), Data blob);
CREATE TABLE SrvSerial (Code nvarchar(50), Firm int, Type int, Serial nvarchar(50), SerDate nvarchar(50), Amount float, Warehouse nvarchar(50), Customer nvarchar(50));
CREATE TABLE SrvPrintLabel (Id INTEGER PRIMARY KEY, Head nvarchar(50), Firm int, DocType int, ProductCode nvarchar(50), ProductType int, Json text);
CREATE TABLE SrvFiscalNumber (TerminalIdx int, Firm int, ErpDocIdd nvarchar(50), Kind nvarchar(10), LastNumber int);
CREATE TABLE SrvFiscalInvoice (Id INTEGER PRIMARY KEY, Kind nvarchar(10), Firm int, Head nvarchar(50), DocType int, Payload text, UniqueId nvarchar(100), Received nvarchar(50));
CREATE TABLE SrvGcm (MessageIdx int, Confirmed nvarchar(50));
CREATE TABLE SrvHistory (CustomerCode nvarchar(50), Firm int, DocHead nvarchar(50), DocType int, DocDate nvarchar(50), ProductCode nvarchar(50), ProductName nvarchar(250), Amount float, Price float, Discount float, Value float);
CREATE TABLE SrvOrder (Id INTEGER PRIMARY KEY, Firm int, DocType int, Head nvarchar(50), ErpDocIdd nvarchar(50), TerminalIdx int, UserIdx int, Status int, CustomerCode nvarchar(50), CustomerType int, DeliveryName nvarchar(250), DeliveryAddress nvarchar(250), DTAdd1 nvarchar(50), PartA nvarchar(50), PartB nvarchar(50), PartC nvarchar(50), Note nvarchar(250), Json text);
