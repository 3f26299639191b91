/*
 * Four category strings used as a filter and passed between Android components as a Parcelable.
 * The no-argument constructor starts every level as an empty string, and isEmpty treats null and
 * empty alike. writeToParcel and the Parcel constructor write and read the four strings in one
 * fixed order, categ1 to categ4.
 */
package si.garleno.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryFilter implements Parcelable {
    private String _categ1;
    private String _categ2;
    private String _categ3;
    private String _categ4;

    public CategoryFilter() {
        _categ1 = "";
        _categ2 = "";
        _categ3 = "";
        _categ4 = "";
    }

    /**
     * True only when all four levels are null or empty; for example categ1 = "" and categ3 = null
     * with the rest empty gives true, while any single non-empty level gives false.
     */
    public boolean isEmpty() {
        return (_categ1 == null || _categ1.isEmpty())
                && (_categ2 == null || _categ2.isEmpty())
                && (_categ3 == null || _categ3.isEmpty())
                && (_categ4 == null || _categ4.isEmpty());
    }

    public String get_categ1() {
        return _categ1;
    }

    public void set_categ1(String _categ1) {
        this._categ1 = _categ1;
    }

    public String get_categ2() {
        return _categ2;
    }

    public void set_categ2(String _categ2) {
        this._categ2 = _categ2;
    }

    public String get_categ3() {
        return _categ3;
    }

    public void set_categ3(String _categ3) {
        this._categ3 = _categ3;
    }

    public String get_categ4() {
        return _categ4;
    }

    public void set_categ4(String _categ4) {
        this._categ4 = _categ4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._categ1);
        dest.writeString(this._categ2);
        dest.writeString(this._categ3);
        dest.writeString(this._categ4);
    }

    /**
     * Order must match writeToParcel; readString returns null for a written null, so a rebuilt
     * filter may hold nulls, which isEmpty tolerates.
     */
    protected CategoryFilter(Parcel in) {
        this._categ1 = in.readString();
        this._categ2 = in.readString();
        this._categ3 = in.readString();
        this._categ4 = in.readString();
    }

    public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel source) {
            return new CategoryFilter(source);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };
}
