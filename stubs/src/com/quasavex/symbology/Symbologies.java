/*
 * Stand-in for the camera decoder library's symbology settings (see decoder.CortexDecoderLibrary).
 * Each symbology keeps its settings in the library's preferences file (util.PrefUtil) under its
 * own prefix; setDefaults drops them. There is no decoder engine to hand them to, so
 * restoreSavedSettings has nothing to send.
 */
package com.quasavex.symbology;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavex.util.PrefUtil;

public class Symbologies {
    public abstract static class SymbologyProperties {
        private final String prefix;

        SymbologyProperties(String name) {
            prefix = name + ".";
        }

        void put(Context context, String setting, int value) {
            PrefUtil.storeSettingsToPreferences(context, prefix + setting, value);
        }

        void put(Context context, String setting, boolean value) {
            put(context, setting, value ? 1 : 0);
        }

        boolean get(Context context, String setting) {
            return PrefUtil.preferences(context).getInt(prefix + setting, 0) == 1;
        }

        public void setEnabled(Context context, boolean enabled) {
            put(context, "enabled", enabled);
        }

        public void setDefaults(Context context) {
            SharedPreferences preferences = PrefUtil.preferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : preferences.getAll().keySet())
                if (key.startsWith(prefix)) editor.remove(key);
            editor.apply();
        }

        public void restoreSavedSettings(Context context) {
        }

        public void setMinChars(Context context, int minChars) {
            put(context, "min_chars", minChars);
        }

        public void setChecksumProperties(Context context, Enum<?> checksum) {
            put(context, "checksum", checksum.ordinal());
        }

        public void setStripChecksumEnabled(Context context, boolean enabled) {
            put(context, "strip_checksum", enabled);
        }

        public void setMirrorDecodingEnabled(Context context, boolean enabled) {
            put(context, "mirror", enabled);
        }

        public void setPolarity(Context context, Enum<?> polarity) {
            put(context, "polarity", polarity.ordinal());
        }

        public void setSupplemental2DigitDecodingEnabled(Context context, boolean enabled) {
            put(context, "supplemental2", enabled);
        }

        public void setSupplemental5DigitDecodingEnabled(Context context, boolean enabled) {
            put(context, "supplemental5", enabled);
        }

        public void setAddSpaceEnabled(Context context, boolean enabled) {
            put(context, "add_space", enabled);
        }

        public void setRequireSupplemental(Context context, boolean required) {
            put(context, "require_supplemental", required);
        }
    }

    public enum AztecPropertiesPolarity {
        AztecPropertiesPolarity_Either
    }

    public enum DataMatrixPropertiesPolarity {
        DataMatrixPropertiesPolarity_Either
    }

    public enum DotCodePropertiesPolarity {
        DotCodePropertiesPolarity_Either
    }

    public enum GridMatrixPropertiesPolarity {
        GridMatrixPropertiesPolarity_Either
    }

    public enum QRPropertiesPolarity {
        QRPropertiesPolarity_Either
    }

    public enum Code11PropertiesChecksum {
        Code11PropertiesChecksum_Disabled, Code11PropertiesChecksum_Enabled1Digit,
        Code11PropertiesChecksum_Enabled2Digit
    }

    public enum Code39PropertiesChecksum {
        Code39PropertiesChecksum_Disabled, Code39PropertiesChecksum_Enabled,
        Code39PropertiesChecksum_EnabledStripCheckCharacter
    }

    public enum CodabarPropertiesChecksum {
        CodabarPropertiesChecksum_Disabled, CodabarPropertiesChecksum_Enabled,
        CodabarPropertiesChecksum_EnabledStripCheckCharacter
    }

    public enum Interleaved2of5PropertiesChecksum {
        Interleaved2of5PropertiesChecksum_Disabled,
        Interleaved2of5PropertiesChecksum_Enabled,
        Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter
    }

    public enum MSIPlesseyPropertiesChecksum {
        MSIPlesseyPropertiesChecksum_Disabled, MSIPlesseyPropertiesChecksum_EnabledMod10,
        MSIPlesseyPropertiesChecksum_EnabledMod10_10,
        MSIPlesseyPropertiesChecksum_EnabledMod11_10
    }

    public enum Symbology2of5PropertiesChecksum {
        Checksum_Disabled, Checksum_Enabled, Checksum_EnabledStripCheckCharacter
    }

    public static class AustraliaPostProperties extends SymbologyProperties {
        public AustraliaPostProperties() {
            super("australia_post");
        }
    }

    public static class AztecProperties extends SymbologyProperties {
        public AztecProperties() {
            super("aztec");
        }
    }

    public static class BC412Properties extends SymbologyProperties {
        public BC412Properties() {
            super("bc412");
        }
    }

    public static class CanadaPostProperties extends SymbologyProperties {
        public CanadaPostProperties() {
            super("canada_post");
        }
    }

    public static class CodabarProperties extends SymbologyProperties {
        public CodabarProperties() {
            super("codabar");
        }
    }

    public static class CodablockFProperties extends SymbologyProperties {
        public CodablockFProperties() {
            super("codablockf");
        }
    }

    public static class Code11Properties extends SymbologyProperties {
        public Code11Properties() {
            super("code11");
        }
    }

    public static class Code128Properties extends SymbologyProperties {
        public Code128Properties() {
            super("code128");
        }
    }

    public static class Code32Properties extends SymbologyProperties {
        public Code32Properties() {
            super("code32");
        }
    }

    public static class Code39Properties extends SymbologyProperties {
        public Code39Properties() {
            super("code39");
        }

        public void setAsciiModeEnabled(Context context, boolean enabled) {
            put(context, "ascii_mode", enabled);
        }
    }

    public static class Code49Properties extends SymbologyProperties {
        public Code49Properties() {
            super("code49");
        }
    }

    public static class Code93Properties extends SymbologyProperties {
        public Code93Properties() {
            super("code93");
        }
    }

    public static class CompositeCodeProperties extends SymbologyProperties {
        public CompositeCodeProperties() {
            super("composite_code");
        }

        public void setCcaDecodingEnabled(Context context, boolean enabled) {
            put(context, "cca", enabled);
        }

        public boolean isCcaDecodingEnabled(Context context) {
            return get(context, "cca");
        }

        public void setCcbDecodingEnabled(Context context, boolean enabled) {
            put(context, "ccb", enabled);
        }

        public boolean isCcbDecodingEnabled(Context context) {
            return get(context, "ccb");
        }

        public void setCccDecodingEnabled(Context context, boolean enabled) {
            put(context, "ccc", enabled);
        }

        public boolean isCccDecodingEnabled(Context context) {
            return get(context, "ccc");
        }
    }

    public static class DataMatrixProperties extends SymbologyProperties {
        public DataMatrixProperties() {
            super("data_matrix");
        }

        public void setExtendedRectEnabled(Context context, boolean enabled) {
            put(context, "extended_rect", enabled);
        }
    }

    public static class DotCodeProperties extends SymbologyProperties {
        public DotCodeProperties() {
            super("dot_code");
        }
    }

    public static class DutchPostProperties extends SymbologyProperties {
        public DutchPostProperties() {
            super("dutch_post");
        }
    }

    public static class EAN13Properties extends SymbologyProperties {
        public EAN13Properties() {
            super("ean13");
        }
    }

    public static class EAN8Properties extends SymbologyProperties {
        public EAN8Properties() {
            super("ean8");
        }
    }

    public static class GS1DataBar14Properties extends SymbologyProperties {
        public GS1DataBar14Properties() {
            super("gs1_databar");
        }

        public void setOmniTruncatedDecodingEnabled(Context context, boolean enabled) {
            put(context, "omni_truncated", enabled);
        }

        public boolean isOmniTruncatedDecodingEnabled(Context context) {
            return get(context, "omni_truncated");
        }

        public void setStackedDecodingEnabled(Context context, boolean enabled) {
            put(context, "stacked", enabled);
        }

        public boolean isStackedDecodingEnabled(Context context) {
            return get(context, "stacked");
        }

        public void setLimitedDecodingEnabled(Context context, boolean enabled) {
            put(context, "limited", enabled);
        }

        public boolean isLimitedDecodingEnabled(Context context) {
            return get(context, "limited");
        }

        public void setExpandedDecodingEnabled(Context context, boolean enabled) {
            put(context, "expanded", enabled);
        }

        public boolean isExpandedDecodingEnabled(Context context) {
            return get(context, "expanded");
        }

        public void setExpandedStackDecodingEnabled(Context context, boolean enabled) {
            put(context, "expanded_stacked", enabled);
        }

        public boolean isExpandedStackDecodingEnabled(Context context) {
            return get(context, "expanded_stacked");
        }
    }

    public static class GoCodeProperties extends SymbologyProperties {
        public GoCodeProperties() {
            super("go_code");
        }
    }

    public static class GridMatrixProperties extends SymbologyProperties {
        public GridMatrixProperties() {
            super("grid_matrix");
        }
    }

    public static class HanXinCodeProperties extends SymbologyProperties {
        public HanXinCodeProperties() {
            super("hanxin_code");
        }
    }

    public static class HongKong2of5Properties extends SymbologyProperties {
        public HongKong2of5Properties() {
            super("hong_kong_2_of_5");
        }
    }

    public static class IATA2of5Properties extends SymbologyProperties {
        public IATA2of5Properties() {
            super("iata_2_of_5");
        }
    }

    public static class Interleaved2of5Properties extends SymbologyProperties {
        public Interleaved2of5Properties() {
            super("interleaved_2_of_5");
        }

        public void setRejectPartialDecode(Context context, boolean enabled) {
            put(context, "reject_partial_decode", enabled);
        }

        public void setAllowShortQuietZone(Context context, boolean enabled) {
            put(context, "short_quiet_zone", enabled);
        }
    }

    public static class JapanPostProperties extends SymbologyProperties {
        public JapanPostProperties() {
            super("japan_post");
        }
    }

    public static class KoreaPostProperties extends SymbologyProperties {
        public KoreaPostProperties() {
            super("korea_post");
        }
    }

    public static class MSIPlesseyProperties extends SymbologyProperties {
        public MSIPlesseyProperties() {
            super("msi_plessey");
        }
    }

    public static class Matrix2of5Properties extends SymbologyProperties {
        public Matrix2of5Properties() {
            super("matrix_2_of_5");
        }
    }

    public static class MaxiCodeProperties extends SymbologyProperties {
        public MaxiCodeProperties() {
            super("maxi_code");
        }
    }

    public static class MicroPDF417Properties extends SymbologyProperties {
        public MicroPDF417Properties() {
            super("micropdf417");
        }
    }

    public static class MicroQRProperties extends SymbologyProperties {
        public MicroQRProperties() {
            super("microqr");
        }
    }

    public static class NEC2of5Properties extends SymbologyProperties {
        public NEC2of5Properties() {
            super("nec_2_of_5");
        }
    }

    public static class PDF417Properties extends SymbologyProperties {
        public PDF417Properties() {
            super("pdf417");
        }
    }

    public static class PharmacodeProperties extends SymbologyProperties {
        public PharmacodeProperties() {
            super("pharmacode");
        }
    }

    public static class PlesseyProperties extends SymbologyProperties {
        public PlesseyProperties() {
            super("plessey");
        }
    }

    public static class QRProperties extends SymbologyProperties {
        public QRProperties() {
            super("qr_code");
        }

        public void setModel1DecodingEnabled(Context context, boolean enabled) {
            put(context, "model1", enabled);
        }
    }

    public static class RoyalMailProperties extends SymbologyProperties {
        public RoyalMailProperties() {
            super("royal_mail");
        }
    }

    public static class Straight2of5Properties extends SymbologyProperties {
        public Straight2of5Properties() {
            super("straight_2_of_5");
        }
    }

    public static class TelepenProperties extends SymbologyProperties {
        public TelepenProperties() {
            super("telepen");
        }
    }

    public static class TriopticProperties extends SymbologyProperties {
        public TriopticProperties() {
            super("trioptic");
        }
    }

    public static class UPCAProperties extends SymbologyProperties {
        public UPCAProperties() {
            super("upc-a");
        }
    }

    public static class UPCEProperties extends SymbologyProperties {
        public UPCEProperties() {
            super("upc-e");
        }

        public void setExpansionEnabled(Context context, boolean enabled) {
            put(context, "expansion", enabled);
        }
    }

    public static class UPUProperties extends SymbologyProperties {
        public UPUProperties() {
            super("upu");
        }
    }

    public static class USPSIntelligentMailProperties extends SymbologyProperties {
        public USPSIntelligentMailProperties() {
            super("usps_intelligent_mail");
        }
    }

    public static class USPSPlanetProperties extends SymbologyProperties {
        public USPSPlanetProperties() {
            super("usps_planet");
        }
    }

    public static class USPSPostnetProperties extends SymbologyProperties {
        public USPSPostnetProperties() {
            super("usps_postnet");
        }
    }
}
