/*
 * Groups the data of one waste document into five sections: common header, waste, customer,
 * transport and storage. Each section is a static nested bean that the outer object creates in its
 * constructor and exposes only through getters. Callers fill in a document by fetching a section
 * and calling its setters, so every change goes straight into the instance the document holds. All
 * section types implement Serializable, which lets the whole object graph serialize together. Only
 * the document date is copied on the way in and out; every other value is stored and returned as
 * given, and licence and report dates are kept as plain strings.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Serializable works only because every section field's type also implements Serializable. Adding
 * a section of a non-serializable type would make writing the document throw
 * NotSerializableException.
 */
public class EsotronDocument implements Serializable {
  
    /**
     * Section references are set once in the constructor and have no setters. They are therefore
     * never null on a constructed document, and every call returns the same instances.
     */
    private CommonData _common;
    private WasteData _waste;
    private CustomerData _customer;
    private TransportData _transport;
    private StorageData _storage;
    
    /**
     * Creating all five sections up front lets callers chain calls such as
     * doc.get_waste().set_waste_Code(...) without null checks. Every field inside each section
     * still starts as null.
     */
    public EsotronDocument() {
        _common = new CommonData();
        _waste = new WasteData();
        _customer = new CustomerData();
        _transport = new TransportData();
        _storage = new StorageData();
    }

    /**
     * Returns the live section, not a copy, so setting a value on the result changes this
     * document.
     */
    public CommonData get_common() {
        return _common;
    }
    public WasteData get_waste() {
        return _waste;
    }
    public CustomerData get_customer() {
        return _customer;
    }
    public TransportData get_transport() {
        return _transport;
    }
    public StorageData get_storage() {
        return _storage;
    }
    

    /**
     * Static nested, so a section holds no reference to an enclosing document and can be built or
     * serialized on its own.
     */
    public static class CommonData implements Serializable 
      {
        
        private String _documentNumber;
        /**
         * The only field in the document held as a java.util.Date. The accessors copy it, so the
         * stored instant cannot be changed through a Date reference held elsewhere.
         */
        private Date _documentDate;
        private String _documentsNote;
        
        /**
         * The document number is a String, so leading zeros or letters are kept as given, and no
         * numbering is generated here.
         */
        public String get_documentNumber() {
          return _documentNumber;
        }
        public void set_documentNumber(String _documentNumber) {
          this._documentNumber = _documentNumber;
        }
        /**
         * Returns a fresh copy built from the stored millisecond value, so mutating the result
         * leaves the document unchanged. Precondition: the date must have been set first, because
         * a null field makes getTime() throw NullPointerException.
         */
        public Date get_documentDate() {
          return new Date(_documentDate.getTime());
        }
        /**
         * Copies the argument, so later changes to the caller's Date do not leak in. Passing null
         * throws NullPointerException, so the date cannot be cleared once set.
         */
        public void set_documentDate(Date _documentDate) {
          this._documentDate = new Date(_documentDate.getTime());
        }
        public String get_documentsNote() {
          return _documentsNote;
        }
        public void set_documentsNote(String _documentsNote) {
          this._documentsNote = _documentsNote;
        }        
      }

    /**
     * Describes the waste itself: names, code, two amounts, package, state, report reference,
     * transport method, note and destination. Everything except the two amounts is free text.
     */
    public static class WasteData implements Serializable 
      {
        private String _waste_NameFull;
        /**
         * Code and QList are plain strings, and the class does not look up or check one against
         * the other.
         */
        private String _waste_Code;
        private String _waste_QList;
        /**
         * Two separate amounts held as BigDecimal, which keeps decimal quantities exact (0.1 plus
         * 0.2 stays 0.3, unlike with double). The class applies no scale or rounding and does not
         * relate one amount to the other.
         */
        private BigDecimal _waste_Amount1;
        private BigDecimal _waste_Amount2;
        private String _package_NameFull;
        private String _waste_State;
        private String _waste_ReportNumber;        
        /**
         * The report date is a plain String, unlike CommonData's Date. Its format is whatever the
         * caller supplies, and nothing checks or parses it.
         */
        private String _waste_ReportDate;        
        /**
         * Transport method, note and destination are free text and stay null until a caller sets
         * them.
         */
        private String _waste_TransportMethod;        
        private String _waste_Note;
        private String _waste_Destination;
        
        public String get_waste_NameFull() {
          return _waste_NameFull;
        }
        public void set_waste_NameFull(String _waste_NameFull) {
          this._waste_NameFull = _waste_NameFull;
        }
        public String get_waste_Code() {
          return _waste_Code;
        }
        public void set_waste_Code(String _waste_Code) {
          this._waste_Code = _waste_Code;
        }
        public String get_waste_QList() {
          return _waste_QList;
        }
        public void set_waste_QList(String _waste_QList) {
          this._waste_QList = _waste_QList;
        }
        /**
         * BigDecimal is immutable, so returning the stored reference without copying cannot let
         * callers alter it.
         */
        public BigDecimal get_waste_Amount1() {
          return _waste_Amount1;
        }
        public void set_waste_Amount1(BigDecimal _waste_Amount1) {
          this._waste_Amount1 = _waste_Amount1;
        }
        public BigDecimal get_waste_Amount2() {
          return _waste_Amount2;
        }
        public void set_waste_Amount2(BigDecimal _waste_Amount2) {
          this._waste_Amount2 = _waste_Amount2;
        }
        public String get_waste_State() {
          return _waste_State;
        }
        public void set_waste_State(String _waste_State) {
          this._waste_State = _waste_State;
        }
        public String get_waste_ReportNumber() {
          return _waste_ReportNumber;
        }
        public void set_waste_ReportNumber(String _waste_ReportNumber) {
          this._waste_ReportNumber = _waste_ReportNumber;
        }
        public String get_waste_ReportDate() {
          return _waste_ReportDate;
        }
        public void set_waste_ReportDate(String _waste_ReportDate) {
          this._waste_ReportDate = _waste_ReportDate;
        }
        public String get_waste_TransportMethod() {
          return _waste_TransportMethod;
        }
        public void set_waste_TransportMethod(String _waste_TransportMethod) {
          this._waste_TransportMethod = _waste_TransportMethod;
        }        
        public String get_waste_Note() {
          return _waste_Note;
        }
        public void set_waste_Note(String _waste_Note) {
          this._waste_Note = _waste_Note;
        }
        public String get_package_NameFull() {
          return _package_NameFull;
        }
        public void set_package_NameFull(String _package_NameFull) {
          this._package_NameFull = _package_NameFull;
        }
        public String get_waste_Destination() {
          return _waste_Destination;
        }
        public void set_waste_Destination(String _waste_Destination) {
          this._waste_Destination = _waste_Destination;
        }
        
        
      }
    
    /**
     * The customer party of the document. The name, tax and registration numbers, post, address,
     * city, county, phone, fax, email and contact person fields repeat in TransportData and
     * StorageData under the same names. The three classes share no base type, so a change to one
     * common field must be made in each.
     */
    public static class CustomerData implements Serializable 
      {
        
        /**
         * Every field in this section starts null after construction and stays null unless its
         * setter is called.
         */
        private String _nameFull;
        /**
         * Separate from _nameFull, so the payer name is stored independently and does not fall
         * back to the customer name when left null.
         */
        private String _nameFullPayer;
        private String _taxNumber;
        private String _companyRegNumber;
        private String _post;
        private String _address;
        private String _city;
        private String _county;
        private String _phone;        
        private String _fax;
        private String _email;
        /**
         * Manufacturer, owner and operator are three independent strings. The same party appears
         * in all three only if the caller sets each one.
         */
        private String _manufacturer;        
        private String _owner;
        private String _operator;        
        /**
         * Stored as plain strings and not checked against WasteData's code or any other section.
         */
        private String _waste_R9;
        private String _waste_D;
        private String _licenseGenerator;
        /**
         * The licence date is a String, like the licence value, with no parsing or ordering check
         * against other dates.
         */
        private String _licenseGeneratorDate;
        private String _contactPerson; 
        /**
         * Contact person and mobile are stored separately, and setting one does not require the
         * other.
         */
        private String _contactPersonMobile;
        private String _destinationLocation;

        /**
         * Accessors are listed in a different order from the fields. Each pair only reads or
         * replaces its own field, with no trimming or validation.
         */
        public String get_taxNumber() {
          return _taxNumber;
        }
        public void set_taxNumber(String _taxNumber) {
          this._taxNumber = _taxNumber;
        }
        public String get_companyRegNumber() {
          return _companyRegNumber;
        }
        public void set_companyRegNumber(String _companyRegNumber) {
          this._companyRegNumber = _companyRegNumber;
        }
        public String get_nameFull() {
          return _nameFull;
        }
        public void set_nameFull(String _nameFull) {
          this._nameFull = _nameFull;
        }
        public String get_nameFullPayer() {
          return _nameFullPayer;
        }
        public void set_nameFullPayer(String _nameFullPayer) {
          this._nameFullPayer = _nameFullPayer;
        }
        public String get_county() {
          return _county;
        }
        public void set_county(String _county) {
          this._county = _county;
        }
        public String get_city() {
          return _city;
        }
        public void set_city(String _city) {
          this._city = _city;
        }
        public String get_post() {
          return _post;
        }
        public void set_post(String _post) {
          this._post = _post;
        }
        public String get_address() {
          return _address;
        }
        public void set_address(String _address) {
          this._address = _address;
        }
        public String get_phone() {
          return _phone;
        }
        public void set_phone(String _phone) {
          this._phone = _phone;
        }
        public String get_fax() {
          return _fax;
        }
        public void set_fax(String _fax) {
          this._fax = _fax;
        }
        public String get_email() {
          return _email;
        }
        public void set_email(String _email) {
          this._email = _email;
        }
        public String get_manufacturer() {
          return _manufacturer;
        }
        public void set_manufacturer(String _manufacturer) {
          this._manufacturer = _manufacturer;
        }
        public String get_owner() {
          return _owner;
        }
        public void set_owner(String _owner) {
          this._owner = _owner;
        }
        public String get_operator() {
          return _operator;
        }
        public void set_operator(String _operator) {
          this._operator = _operator;
        }
        public String get_waste_R9() {
          return _waste_R9;
        }
        public void set_waste_R9(String _waste_R9) {
          this._waste_R9 = _waste_R9;
        }
        public String get_licenseGenerator() {
          return _licenseGenerator;
        }
        public void set_licenseGenerator(String _licenseGenerator) {
          this._licenseGenerator = _licenseGenerator;
        }
        public String get_licenseGeneratorDate() {
          return _licenseGeneratorDate;
        }
        public void set_licenseGeneratorDate(String _licenseGeneratorDate) {
          this._licenseGeneratorDate = _licenseGeneratorDate;
        }        
        public String get_contactPerson() {
          return _contactPerson;
        }
        public void set_contactPerson(String _contactPerson) {
          this._contactPerson = _contactPerson;
        }
        public String get_contactPersonMobile() {
          return _contactPersonMobile;
        }
        public void set_contactPersonMobile(String _contactPersonMobile) {
          this._contactPersonMobile = _contactPersonMobile;
        }      
        public String get_waste_D() {
          return _waste_D;
        }
        public void set_waste_D(String _waste_D) {
          this._waste_D = _waste_D;
        }
        /**
         * Kept here as well as in WasteData's _waste_Destination. The two are independent fields,
         * and setting one does not update the other.
         */
        public String get_destinationLocation() {
          return _destinationLocation;
        }
        public void set_destinationLocation(String _destinationLocation) {
          this._destinationLocation = _destinationLocation;
        }    
       }

    
    
    
    /**
     * The carrier section: the shared party fields plus vehicle, licence plate, loading and
     * unloading locations, route, via, and a transport licence with its date.
     */
    public static class TransportData implements Serializable 
      {
        
        /**
         * Uses the same party field names as CustomerData but has no payer name. A mapping written
         * for one section cannot be reused by type, because the classes are unrelated.
         */
        private String _nameFull;
        private String _taxNumber;
        private String _companyRegNumber;
        private String _post;
        private String _address;
        private String _city;
        private String _county;
        private String _phone;
        private String _fax;
        private String _email;
        /**
         * Vehicle and licence plate are text only, and no format or plate check is applied.
         */
        private String _transportVehicle;
        private String _licensePlate;
        /**
         * Loading, unloading, route and via are separate strings. The class does not combine them
         * into a route or require any of them.
         */
        private String _loadingLocation;
        private String _unloadingLocation;
        private String _vehicleRoute;
        private String _via;
        private String _licenseTransport;
        private String _licenseTransportDate;
        /**
         * This contact pair mirrors the other sections, but each section keeps its own copy, so a
         * person set on the customer does not appear on the carrier.
         */
        private String _contactPerson; 
        private String _contactPersonMobile;

        public String get_taxNumber() {
          return _taxNumber;
        }
        public void set_taxNumber(String _taxNumber) {
          this._taxNumber = _taxNumber;
        }
        public String get_companyRegNumber() {
          return _companyRegNumber;
        }
        public void set_companyRegNumber(String _companyRegNumber) {
          this._companyRegNumber = _companyRegNumber;
        }
        public String get_nameFull() {
          return _nameFull;
        }
        public void set_nameFull(String _nameFull) {
          this._nameFull = _nameFull;
        }
        public String get_county() {
          return _county;
        }
        public void set_county(String _county) {
          this._county = _county;
        }
        public String get_city() {
          return _city;
        }
        public void set_city(String _city) {
          this._city = _city;
        }
        public String get_post() {
          return _post;
        }
        public void set_post(String _post) {
          this._post = _post;
        }
        public String get_address() {
          return _address;
        }
        public void set_address(String _address) {
          this._address = _address;
        }
        public String get_phone() {
          return _phone;
        }
        public void set_phone(String _phone) {
          this._phone = _phone;
        }
        public String get_fax() {
          return _fax;
        }
        public void set_fax(String _fax) {
          this._fax = _fax;
        }
        public String get_email() {
          return _email;
        }
        public void set_email(String _email) {
          this._email = _email;
        }
        public String get_transportVehicle() {
          return _transportVehicle;
        }
        public void set_transportVehicle(String _transportVehicle) {
          this._transportVehicle = _transportVehicle;
        }
        public String get_licensePlate() {
          return _licensePlate;
        }
        public void set_licensePlate(String _licensePlate) {
          this._licensePlate = _licensePlate;
        }
        public String get_vehicleRoute() {
          return _vehicleRoute;
        }
        public void set_vehicleRoute(String _vehicleRoute) {
          this._vehicleRoute = _vehicleRoute;
        }
        public String get_loadingLocation() {
          return _loadingLocation;
        }
        public void set_loadingLocation(String _loadingLocation) {
          this._loadingLocation = _loadingLocation;
        }
        public String get_via() {
          return _via;
        }
        public void set_via(String _via) {
          this._via = _via;
        }
        public String get_unloadingLocation() {
          return _unloadingLocation;
        }
        public void set_unloadingLocation(String _unloadingLocation) {
          this._unloadingLocation = _unloadingLocation;
        }
        public String get_licenseTransport() {
          return _licenseTransport;
        }
        public void set_licenseTransport(String _licenseTransport) {
          this._licenseTransport = _licenseTransport;
        }
        public String get_licenseTransportDate() {
          return _licenseTransportDate;
        }
        public void set_licenseTransportDate(String _licenseTransportDate) {
          this._licenseTransportDate = _licenseTransportDate;
        }        
        public String get_contactPerson() {
          return _contactPerson;
        }
        public void set_contactPerson(String _contactPerson) {
          this._contactPerson = _contactPerson;
        }
        public String get_contactPersonMobile() {
          return _contactPersonMobile;
        }
        public void set_contactPersonMobile(String _contactPersonMobile) {
          this._contactPersonMobile = _contactPersonMobile;
        }        
      }
    
    
    

    
    /**
     * The storage section: the shared party fields plus a storage licence and its date, three
     * plant fields, and two statement fields for a vehicle and a licence plate.
     */
    public static class StorageData implements Serializable 
      {
        /**
         * Starts with the same party fields as TransportData, in the same order, but is a separate
         * type.
         */
        private String _nameFull;
        private String _taxNumber;
        private String _companyRegNumber;
        private String _post;
        private String _address;
        private String _city;
        private String _county;
        private String _phone;
        private String _fax;
        private String _email;
        private String _licenseStorage;
        /**
         * The storage licence date follows the same String convention as the other sections'
         * licence dates.
         */
        private String _licenseStorageDate;
        private String _contactPerson; 
        private String _contactPersonMobile;        
        /**
         * The three plant values are independent strings; setting one does not clear or imply the
         * others.
         */
        private String _wasteStoragePlant;
        private String _wasteTreatmentPlant;        
        private String _wasteDisposalPlant;
        /**
         * This vehicle and plate are separate from TransportData's _transportVehicle and
         * _licensePlate, and nothing copies or compares them across sections.
         */
        private String _statementTransportVehicle;
        private String _statementLicencePlate;        
        
        public String get_taxNumber() {
          return _taxNumber;
        }
        public void set_taxNumber(String _taxNumber) {
          this._taxNumber = _taxNumber;
        }
        public String get_companyRegNumber() {
          return _companyRegNumber;
        }
        public void set_companyRegNumber(String _companyRegNumber) {
          this._companyRegNumber = _companyRegNumber;
        }
        public String get_nameFull() {
          return _nameFull;
        }
        public void set_nameFull(String _nameFull) {
          this._nameFull = _nameFull;
        }
        public String get_county() {
          return _county;
        }
        public void set_county(String _county) {
          this._county = _county;
        }
        public String get_city() {
          return _city;
        }
        public void set_city(String _city) {
          this._city = _city;
        }
        public String get_post() {
          return _post;
        }
        public void set_post(String _post) {
          this._post = _post;
        }
        public String get_address() {
          return _address;
        }
        public void set_address(String _address) {
          this._address = _address;
        }
        public String get_phone() {
          return _phone;
        }
        public void set_phone(String _phone) {
          this._phone = _phone;
        }
        public String get_fax() {
          return _fax;
        }
        public void set_fax(String _fax) {
          this._fax = _fax;
        }
        public String get_email() {
          return _email;
        }
        public void set_email(String _email) {
          this._email = _email;
        }
        public String get_licenseStorage() {
          return _licenseStorage;
        }
        public void set_licenseStorage(String _licenseStorage) {
          this._licenseStorage = _licenseStorage;
        }
        public String get_licenseStorageDate() {
          return _licenseStorageDate;
        }
        public void set_licenseStorageDate(String _licenseStorageDate) {
          this._licenseStorageDate = _licenseStorageDate;
        }        
        public String get_contactPerson() {
          return _contactPerson;
        }
        public void set_contactPerson(String _contactPerson) {
          this._contactPerson = _contactPerson;
        }
        public String get_contactPersonMobile() {
          return _contactPersonMobile;
        }
        public void set_contactPersonMobile(String _contactPersonMobile) {
          this._contactPersonMobile = _contactPersonMobile;
        }        
        /**
         * Like all the others, the plant accessors return null until set, so any caller reading
         * them must handle null.
         */
        public String get_wasteStoragePlant() {
          return _wasteStoragePlant;
        }
        public void set_wasteStoragePlant(String _wasteStoragePlant) {
          this._wasteStoragePlant = _wasteStoragePlant;
        }
        public String get_wasteTreatmentPlant() {
          return _wasteTreatmentPlant;
        }
        public void set_wasteTreatmentPlant(String _wasteTreatmentPlant) {
          this._wasteTreatmentPlant = _wasteTreatmentPlant;
        }
        public String get_wasteDisposalPlant() {
          return _wasteDisposalPlant;
        }
        public void set_wasteDisposalPlant(String _wasteDisposalPlant) {
          this._wasteDisposalPlant = _wasteDisposalPlant;
        }
        public String get_statementTransportVehicle() {
          return _statementTransportVehicle;
        }
        public void set_statementTransportVehicle(String _statementTransportVehicle) {
          this._statementTransportVehicle = _statementTransportVehicle;
        }
        public String get_statementLicencePlate() {
          return _statementLicencePlate;
        }
        public void set_statementLicencePlate(String _statementLicencePlate) {
          this._statementLicencePlate = _statementLicencePlate;
        }        
      }
    
    
    
    
}
