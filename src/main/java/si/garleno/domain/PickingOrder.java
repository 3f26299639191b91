/*
 * Carries one picking order's header data, delivery details and service scheduling between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor are a matched pair that
 * must write and read the same fields in the same order with the same types, since a Parcel holds
 * no field names. CREATOR is the entry point Android uses to rebuild an instance, and it delegates
 * to that constructor. Dates travel as epoch milliseconds and nullable Integers as tagged values,
 * so nulls survive the round trip.
 */
package si.garleno.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PickingOrder implements Parcelable {
    private String head;

    private Integer firm;
    private int     docType;

    /**
     * Sent in the same millisecond form as the service dates, with -1 for null, so a Date of
     * exactly -1 ms would come back as null.
     */
    private Date   dtAdd1;
    private String deliveryName;
    private String code;
    private Integer type;

    private String name_full;
    private String partC;
    private String partB;
    private String partA;
    private String note;

    /**
     * Public even though it has a getter and setter; both paths read and write this same field.
     */
    public String deliveryAddress;

    /**
     * Both serviceActivationDt and scheduledServiceDate are written to the parcel, with -1
     * standing for a null date.
     */
    public Date serviceActivationDt;
    private Date scheduledServiceDate;
    private String serviceTimeFrom;
    private String serviceTimeTo;


    // GETTER / SETTER
    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public Integer getFirm() {
        return firm;
    }

    public void setFirm(Integer firm) {
        this.firm = firm;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public Date getDtAdd1() {
        return dtAdd1;
    }

    public void setDtAdd1(Date dtAdd1) {
        this.dtAdd1 = dtAdd1;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName_full() {
        return name_full;
    }

    public void setName_full(String name_full) {
        this.name_full = name_full;
    }

    public String getPartC() {
        return partC;
    }

    public void setPartC(String partC) {
        this.partC = partC;
    }

    public String getPartB() {
        return partB;
    }

    public void setPartB(String partB) {
        this.partB = partB;
    }

    public String getPartA() {
        return partA;
    }

    public void setPartA(String partA) {
        this.partA = partA;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public Date getServiceActivationDt() {
        return serviceActivationDt;
    }

    public void setServiceActivationDt(Date serviceActivationDt) {
        this.serviceActivationDt = serviceActivationDt;
    }

    public String getServiceTimeFrom() {
        return serviceTimeFrom;
    }

    public void setServiceTimeFrom(String serviceTimeFrom) {
        this.serviceTimeFrom = serviceTimeFrom;
    }

    public String getServiceTimeTo() {
        return serviceTimeTo;
    }

    public void setServiceTimeTo(String serviceTimeTo) {
        this.serviceTimeTo = serviceTimeTo;
    }



    /**
     * Zero tells Android the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.head);
        // writeValue tags the value's type, so a null firm is sent and read back as null, which
        // writeInt could not do.
        dest.writeValue(this.firm);
        dest.writeInt(this.docType);
        // For example, a Date at 1700 ms is written as 1700 and read back as new Date(1700), while
        // a null date is written as -1.
        dest.writeLong(dtAdd1 != null ? dtAdd1.getTime() : -1);
        dest.writeString(this.deliveryName);
        dest.writeString(this.code);
        dest.writeValue(this.type);
        dest.writeString(this.name_full);
        dest.writeString(this.partC);
        dest.writeString(this.partB);
        dest.writeString(this.partA);
        dest.writeString(this.note);
        dest.writeString(this.deliveryAddress);
        dest.writeLong(serviceActivationDt != null ? serviceActivationDt.getTime() : -1);
        dest.writeLong(scheduledServiceDate != null ? scheduledServiceDate.getTime() : -1);
        dest.writeString(this.serviceTimeFrom);
        dest.writeString(this.serviceTimeTo);
    }

    /**
     * Android finds this field through reflection by its exact name CREATOR, so it must stay
     * public, static and named so; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<PickingOrder> CREATOR = new Parcelable.Creator<PickingOrder>() {
        @Override
        public PickingOrder createFromParcel(Parcel source) {
            return new PickingOrder(source);
        }

        @Override
        public PickingOrder[] newArray(int size) {
            return new PickingOrder[size];
        }
    };

    /**
     * Lets callers build an order and fill it through setters alongside the Parcel constructor;
     * every field starts null or 0.
     */
    public PickingOrder() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding, removing or reordering a field
     * on one side only shifts every later read and garbles the object or fails.
     */
    protected PickingOrder(Parcel in) {
        this.head = in.readString();
        // readValue returns the Integer or null that writeValue stored, with the given class
        // loader used to resolve the tagged type.
        this.firm = (Integer) in.readValue(Integer.class.getClassLoader());
        this.docType = in.readInt();
        long tmpDtAdd1 = in.readLong();
        this.dtAdd1 = tmpDtAdd1 == -1 ? null : new Date(tmpDtAdd1);
        this.deliveryName = in.readString();
        this.code = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name_full = in.readString();
        this.partC = in.readString();
        this.partB = in.readString();
        this.partA = in.readString();
        this.note = in.readString();
        this.deliveryAddress = in.readString();
        long tmpServiceActivationDt = in.readLong();
        this.serviceActivationDt = tmpServiceActivationDt == -1 ? null : new Date(tmpServiceActivationDt);
        long tmpScheduledServiceDate = in.readLong();
        this.scheduledServiceDate = tmpScheduledServiceDate == -1 ? null : new Date(tmpScheduledServiceDate);
        this.serviceTimeFrom = in.readString();
        this.serviceTimeTo = in.readString();
    }

    public Date getScheduledServiceDate() {
        return scheduledServiceDate;
    }

    public void setScheduledServiceDate(Date scheduledServiceDate) {
        this.scheduledServiceDate = scheduledServiceDate;
    }
}
