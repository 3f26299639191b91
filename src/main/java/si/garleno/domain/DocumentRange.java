/*
 * Android Parcelable holding an ERP document type string, a numeric document type and the first
 * and last head of a range. writeToParcel writes the four fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so both must change together. CREATOR is the
 * static factory Android uses to rebuild instances and arrays from a Parcel.
 */
package si.garleno.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentRange implements Parcelable{
    private String _ERPDocType;
    private int _docType;
    private String _firstDocHead;
    private String _lastDocHead;

    public String get_ERPDocType() {
        return _ERPDocType;
    }

    public void set_ERPDocType(String _ERPDocType) {
        this._ERPDocType = _ERPDocType;
    }

    public int get_docType() {
        return _docType;
    }

    public void set_docType(int _docType) {
        this._docType = _docType;
    }

    public String get_firstDocHead() {
        return _firstDocHead;
    }

    public void set_firstDocHead(String _firstDocHead) {
        this._firstDocHead = _firstDocHead;
    }

    public String get_lastDocHead() {
        return _lastDocHead;
    }

    public void set_lastDocHead(String _lastDocHead) {
        this._lastDocHead = _lastDocHead;
    }

    /**
     * 0 means the parcel contains no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._ERPDocType);
        dest.writeInt(this._docType);
        dest.writeString(this._firstDocHead);
        dest.writeString(this._lastDocHead);
    }
    /**
     * The public no-argument constructor leaves the strings null and the type 0; the protected one
     * is reached through CREATOR or subclasses.
     */
    public DocumentRange(){}
    protected DocumentRange(Parcel in){
        this._ERPDocType = in.readString();
        this._docType = in.readInt();
        this._firstDocHead = in.readString();
        this._lastDocHead = in.readString();
    }
    public static final Parcelable.Creator<DocumentRange> CREATOR = new Parcelable.Creator<DocumentRange>(){

        @Override
        public DocumentRange createFromParcel(Parcel source) {
            return new DocumentRange(source);
        }

        @Override
        public DocumentRange[] newArray(int size) {
            return new DocumentRange[size];
        }
    };
}
