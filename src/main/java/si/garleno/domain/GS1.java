/*
 * Holds the values pulled out of one scanned GS1 barcode string, each kept as raw text in its own
 * field, together with the original input, any unparsed leftovers and a flag saying whether the
 * parse matched. A parser should call setOriginalInput first, which zeroes parsedAICount, and then
 * one setter per element found. Every element setter bumps the count, so getParsedAICount tells
 * the caller how many elements were stored since that reset. Derived getters pick fallbacks:
 * getGtin substitutes other identifiers when no GTIN was set, and getSerialDueDate parses the
 * first available date among due, expiration and best-before.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

import si.garleno.supportclasses.CommonFunctions;

/**
 * Every element is kept as a String; apart from setDueDate, the setters store their argument
 * without checking or converting it.
 */
public class GS1 implements Serializable {

    private String originalInput;
    private String sscc;
    private String gtin;
    private String content;
    private String lot;
    private String prodDate;
    private String dueDate;
    private String packDate;
    private String bestBeforeDate;
    private String expirationDate;
    private String variant;
    private String serial;
    private String additionalId;
    private String customerPartNumber;
    private String secondarySerial;
    private String netWeight;
    private String tLength;
    private String tWidth;
    private String tHeight;
    private String tArea;
    private String tNetVolumeL;
    private String tNetVolumeM3;
    private String grossWeight;
    private String lLength;
    private String lWidth;
    private String lHeight;
    private String lArea;
    private String lVolumeL;
    private String lVolumeM3;
    private String count;
    private String orderNumber;
    private String consignment;
    private String shipmentNo;
    private String pricePerUnit;
    private String internal90;
    private String internalFirm91;
    private String internalFirm92;
    private String internalFirm93;
    private String internalFirm94;
    private String internalFirm95;
    private String internalFirm96;
    private String internalFirm97;
    private String internalFirm98;
    private String internalFirm99;
    /**
     * Starts false and changes only through setGS1MatchResult; the element setters never touch it,
     * so filling fields alone does not make isGS1 return true.
     */
    private boolean gs1Match=false;
    /**
     * Incremented by every element setter, including repeated calls to the same setter, so setting
     * the lot twice counts two. setOriginalInput and resetParsedAICount put it back to zero
     * without clearing any stored field.
     */
    private int parsedAICount = 0;

    /**
     * Text left over after parsing; setting it does not change parsedAICount.
     */
    private String remnants;

    /**
     * Returns the serial whenever it is non-null, even if it is empty, and only otherwise the lot,
     * which may itself be null.
     */
    public String getSerialOrLot()
    {
        return getSerial()!=null?getSerial():getLot();
    }

    /**
     * Checks the due date, then the expiration date, then the best-before date, skipping null or
     * empty ones, and converts the first hit with CommonFunctions.getGs1DateFormat. A due date
     * wins even when an expiration date is also present, and the result is null when all three are
     * missing.
     */
    public Date getSerialDueDate()
    {
        if(getDueDate()!=null && !getDueDate().isEmpty())
        {
            return CommonFunctions.getGs1DateFormat(getDueDate());
        }else if(getExpirationDate()!=null && !getExpirationDate().isEmpty())
        {
            return CommonFunctions.getGs1DateFormat(getExpirationDate());
        }else  if(getBestBeforeDate()!=null && !getBestBeforeDate().isEmpty())
        {
            return CommonFunctions.getGs1DateFormat(getBestBeforeDate());
        }

        return null;
    }


    /**
     * Records whether the caller's parse succeeded; isGS1 reports exactly this value.
     */
    public void setGS1MatchResult(boolean parseSuccessful)
    {
        this.gs1Match=parseSuccessful;
    }

    public boolean isGS1()
    {
        return gs1Match;
    }

    public String getRemnants(){
        return remnants;
    }

    public void setRemnants(String remnants) {
        this.remnants = remnants;
    }

    /**
     * An empty original input is reported as null, so callers need only a null check.
     */
    public String getOriginalInput(){
        if(originalInput!=null && !originalInput.isEmpty()) {

            return originalInput;
        }else{
            return null;
        }
    }
    /**
     * Zeroes parsedAICount so a new parse starts counting from nothing; call this before the
     * element setters, or their counts are lost. Element fields stored earlier are left in place.
     */
    public void setOriginalInput(String originalInput) {
        this.originalInput = originalInput;
        parsedAICount=0;
    }

    public String getSscc(){
        return  sscc;
    }

    public void setSscc(String sscc)
    {
        this.sscc=sscc;
        parsedAICount++;

    }

    /**
     * When no GTIN was set, falls back to content, then additional id, then customer part number,
     * returning the first non-null one. Only null counts as missing here, so an empty content
     * string is returned as it is.
     */
    public String getGtin(){
        if (gtin != null) {
            return gtin;
        } else {
            if (getContent() != null) {
                return getContent();
            } else if (getAdditionalId() != null) {
                return getAdditionalId();
            } else if (getCustomerPartNumber() != null) {
                return getCustomerPartNumber();
            }
        }
        // Reached only when gtin and all three fallbacks are null, so this returns null.
        return gtin;

    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
        parsedAICount++;

    }

    public String getContent(){
        return  content;
    }

    public void setContent(String content) {
        this.content = content;
        parsedAICount++;

    }

    public String getLot(){
        return  lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
        parsedAICount++;

    }

    public String getProdDate(){
        return  prodDate;
    }

    public void setProdDate(String prodDate) {
        this.prodDate = prodDate;
        parsedAICount++;

    }

    public String getDueDate(){
        return  dueDate;
    }

    /**
     * Needs a non-null argument, since its length is read before anything else. A day part of 00
     * is replaced with 01: for 240500 the last two characters are 00, so 240501 is stored, while
     * 240515 is stored unchanged.
     */
    public void setDueDate(String dueDate) {

        String dueDateDayPart = "";
        // For inputs of two characters or fewer the whole string is treated as the day part, so a
        // bare 00 becomes 01 and an empty string is kept as is.
        if(dueDate.length() > 2) {
            dueDateDayPart = dueDate.substring(dueDate.length() - 2);
        }else{
            dueDateDayPart = dueDate;
        }

        if("00".equals(dueDateDayPart)) {
            this.dueDate = dueDate.substring(0, dueDate.length() - 2) + "01";
        }else{
            this.dueDate = dueDate;
        }
        // Counted once, whether or not the day part was adjusted above.
        parsedAICount++;

    }

    public String getPackDate(){
        return  packDate;
    }

    public void setPackDate(String packDate) {
        this.packDate = packDate;
        parsedAICount++;

    }

    public String getBestBeforeDate(){
        return  bestBeforeDate;
    }

    public void setBestBeforeDate(String bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
        parsedAICount++;

    }

    public String getExpirationDate(){
        return  expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        parsedAICount++;

    }

    public String getVariant(){
        return  variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
        parsedAICount++;

    }

    public String getSerial(){
        return  serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
        parsedAICount++;

    }

    public String getAdditionalId(){
        return  additionalId;
    }

    public void setAdditionalId(String additionalId) {
        this.additionalId = additionalId;
        parsedAICount++;

    }

    public String getCustomerPartNumber(){
        return  customerPartNumber;
    }

    public void setCustomerPartNumber(String customerPartNumber) {
        this.customerPartNumber = customerPartNumber;
        parsedAICount++;

    }

    public String getSecondarySerial(){
        return  secondarySerial;
    }

    public void setSecondarySerial(String secondarySerial) {
        this.secondarySerial = secondarySerial;
        parsedAICount++;

    }

    public String getNetWeight(){
        return  netWeight;
    }

    public void setNetWeight(String netWeight) {
        this.netWeight = netWeight;
        parsedAICount++;

    }

    /**
     * The t-prefixed and l-prefixed values below are plain stored strings; each setter adds one to
     * parsedAICount like the others.
     */
    public String gettLength(){
        return  tLength;
    }

    public void settLength(String tLength) {
        this.tLength = tLength;
        parsedAICount++;

    }

    public String gettWidth(){
        return  tWidth;
    }

    public void settWidth(String tWidth) {
        this.tWidth = tWidth;
        parsedAICount++;

    }

    public String gettHeight(){
        return  tHeight;
    }

    public void settHeight(String tHeight) {
        this.tHeight = tHeight;
        parsedAICount++;

    }

    public String gettArea(){
        return  tArea;
    }

    public void settArea(String tArea) {
        this.tArea = tArea;
        parsedAICount++;

    }

    public String gettNetVolumeL(){
        return  tNetVolumeL;
    }

    public void settNetVolumeL(String tNetVolumeL) {
        this.tNetVolumeL = tNetVolumeL;
        parsedAICount++;

    }

    public String gettNetVolumeM3(){
        return  tNetVolumeM3;
    }

    public void settNetVolumeM3(String tNetVolumeM3) {
        this.tNetVolumeM3 = tNetVolumeM3;
        parsedAICount++;

    }

    public String getGrossWeight(){
        return  grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
        parsedAICount++;

    }

    public String getlLength(){
        return  lLength;
    }

    public void setlLength(String lLength) {
        this.lLength = lLength;
        parsedAICount++;

    }

    public String getlWidth(){
        return  lWidth;
    }

    public void setlWidth(String lWidth) {
        this.lWidth = lWidth;
        parsedAICount++;

    }

    public String getlHeight(){
        return  lHeight;
    }

    public void setlHeight(String lHeight) {
        this.lHeight = lHeight;
        parsedAICount++;

    }

    public String getlArea(){
        return  lArea;
    }

    public void setlArea(String lArea) {
        this.lArea = lArea;
        parsedAICount++;

    }

    public String getlVolumeL(){
        return  lVolumeL;
    }

    public void setlVolumeL(String lVolumeL) {
        this.lVolumeL = lVolumeL;
        parsedAICount++;

    }

    public String getlVolumeM3(){
        return  lVolumeM3;
    }

    public void setlVolumeM3(String lVolumeM3) {
        this.lVolumeM3 = lVolumeM3;
        parsedAICount++;

    }

    public String getCount(){
        return  count;
    }

    public void setCount(String count) {
        this.count = count;
        parsedAICount++;

    }

    public String getOrderNumber(){
        return  orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        parsedAICount++;

    }

    public String getConsignment(){
        return  consignment;
    }

    public void setConsignment(String consignment) {
        this.consignment = consignment;
        parsedAICount++;

    }

    public String getShipmentNo(){
        return  shipmentNo;
    }

    public void setShipmentNo(String shipmentNo) {
        this.shipmentNo = shipmentNo;
        parsedAICount++;

    }

    public String getPricePerUnit(){
        return  pricePerUnit;
    }

    public void setPricePerUnit(String pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
        parsedAICount++;

    }

    /**
     * The internal fields follow the same pattern: store the argument and count one element.
     */
    public String getInternal90(){
        return  internal90;
    }

    public void setInternal90(String internal90) {
        this.internal90 = internal90;
        parsedAICount++;

    }

    public String getInternalFirm91(){
        return  internalFirm91;
    }

    public void setInternalFirm91(String internalFirm91) {
        this.internalFirm91 = internalFirm91;
        parsedAICount++;

    }

    public String getInternalFirm92(){
        return  internalFirm92;
    }

    public void setInternalFirm92(String internalFirm92) {
        this.internalFirm92 = internalFirm92;
        parsedAICount++;

    }

    public String getInternalFirm93(){
        return  internalFirm93;
    }

    public void setInternalFirm93(String internalFirm93) {
        this.internalFirm93 = internalFirm93;
        parsedAICount++;

    }

    public String getInternalFirm94(){
        return  internalFirm94;
    }

    public void setInternalFirm94(String internalFirm94) {
        this.internalFirm94 = internalFirm94;
        parsedAICount++;

    }

    public String getInternalFirm95(){
        return  internalFirm95;
    }

    public void setInternalFirm95(String internalFirm95) {
        this.internalFirm95 = internalFirm95;
        parsedAICount++;

    }

    public String getInternalFirm96(){
        return  internalFirm96;
    }

    public void setInternalFirm96(String internalFirm96) {
        this.internalFirm96 = internalFirm96;
        parsedAICount++;

    }

    public String getInternalFirm97(){
        return  internalFirm97;
    }

    public void setInternalFirm97(String internalFirm97) {
        this.internalFirm97 = internalFirm97;
        parsedAICount++;

    }

    public String getInternalFirm98(){
        return  internalFirm98;
    }

    public void setInternalFirm98(String internalFirm98) {
        this.internalFirm98 = internalFirm98;
        parsedAICount++;

    }

    public String getInternalFirm99(){
        return  internalFirm99;
    }

    public void setInternalFirm99(String internalFirm99) {
        this.internalFirm99 = internalFirm99;
        parsedAICount++;

    }

    /**
     * Number of element setter calls since the last reset, not the number of distinct non-null
     * fields.
     */
    public int getParsedAICount() {
        return parsedAICount;
    }

    /**
     * Zeroes the counter only; all fields keep their values.
     */
    public void resetParsedAICount() {
        this.parsedAICount = 0;
    }
}
