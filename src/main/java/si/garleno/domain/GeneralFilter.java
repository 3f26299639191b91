/*
 * Carries three on/off filter choices and lets Android pass them between components as a
 * Parcelable. isEmpty reports whether none of them is switched on.
 */
package si.garleno.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GeneralFilter implements Parcelable
{
    private boolean assortmentOnly;
    private boolean basketOnly;
    private boolean onStockOnly;


    public boolean isAssortmentOnly() {
        return assortmentOnly;
    }

    public void setAssortmentOnly(boolean assortmentOnly) {
        this.assortmentOnly = assortmentOnly;
    }

    public boolean isBasketOnly() {
        return basketOnly;
    }

    public void setBasketOnly(boolean basketOnly) {
        this.basketOnly = basketOnly;
    }

    /**
     * True only when all three flags are false, as in a freshly constructed filter.
     */
    public boolean isEmpty()
    {
        return !(assortmentOnly || basketOnly || onStockOnly );
    }


    public boolean isOnStockOnly() {
        return onStockOnly;
    }

    public void setOnStockOnly(boolean onStockOnly) {
        this.onStockOnly = onStockOnly;
    }



    public GeneralFilter() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is written as one byte, 1 or 0, in the order assortment, basket, stock. The Parcel
     * constructor reads them back in that same order, so adding a field means changing both places
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.assortmentOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.basketOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onStockOnly ? (byte) 1 : (byte) 0);
    }

    /**
     * Any non-zero byte reads back as true.
     */
    protected GeneralFilter(Parcel in) {
        this.assortmentOnly = in.readByte() != 0;
        this.basketOnly = in.readByte() != 0;
        this.onStockOnly = in.readByte() != 0;
    }

    /**
     * Parcelable needs this so the framework can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<GeneralFilter> CREATOR = new Parcelable.Creator<GeneralFilter>() {
        @Override
        public GeneralFilter createFromParcel(Parcel source) {
            return new GeneralFilter(source);
        }

        @Override
        public GeneralFilter[] newArray(int size) {
            return new GeneralFilter[size];
        }
    };
}
