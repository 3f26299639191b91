/*
 * Carries a map from string keys to BigDecimal amounts across Android Parcel boundaries.
 * writeToParcel writes the entry count and then each key and value pair in the map's iteration
 * order. The Parcel constructor reads them back in that same order, and CREATOR builds instances
 * through it.
 */
package si.garleno.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AmountsOnPositions implements Parcelable {

    /**
     * Public and mutable, so callers fill it directly; a HashMap keeps no key order, so the
     * written pair order can differ from one write to the next.
     */
    public Map<String, BigDecimal> productMap = new HashMap<String, BigDecimal>();

    public AmountsOnPositions() {
    }

    /**
     * Must read exactly what writeToParcel wrote: one int count, then that many pairs of a key
     * string and a serialized BigDecimal.
     */
    protected AmountsOnPositions(Parcel in) {
        final int productMapSize = in.readInt();
        this.productMap = new HashMap<>(productMapSize);
        for (int index = 0; index < productMapSize; index++) {
            String key = in.readString();
            BigDecimal value = (BigDecimal) in.readSerializable();
            this.productMap.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productMap.size());
        for (Map.Entry<String, BigDecimal> entry : this.productMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
    }


    public static final Parcelable.Creator<AmountsOnPositions> CREATOR = new Parcelable.Creator<AmountsOnPositions>() {
        @Override
        public AmountsOnPositions createFromParcel(Parcel source) {
            return new AmountsOnPositions(source);
        }

        @Override
        public AmountsOnPositions[] newArray(int size) {
            return new AmountsOnPositions[size];
        }
    };
}
