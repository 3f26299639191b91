/*
 * Static helpers for a barcode decoder: parsing configuration and license text, turning license
 * bit masks into symbology sets, converting and rotating camera frames and bitmaps, choosing
 * preview sizes, and reading or writing files in external storage. Configuration text flows from
 * configurationCodeParser through splitConfigurationEntries and applyConfigEntry into
 * applyIntConfig or applyStringConfig, which send each setting to the native decoder with CRD_Set
 * and save it through PrefUtil. The license mask methods add one type per set bit and either
 * restore that type's saved settings or apply its defaults. Every method is static, and the only
 * shared state is the log tag, the fixed license path and the public nonce field.
 */
package com.quasavex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no instance state, so callers always use the class name. The symbology tables near the end
 * line up with each other: for the types both list, the bit positions tested by getLicensedSym and
 * getLicensedExtendedSym are the same single-bit values that typeFromLibDef and
 * typeFromLibDefExtended switch on. Most handles from symbologyHandle are also the same numbers
 * that applyIntConfig uses as enable codes.
 */
public class Utilities {
    /**
     * Taken from the decoder class's simple name, so messages from these helpers appear under the
     * same tag as that class.
     */
    private static final String logTag = CortexDecoderLibrary.class.getSimpleName();
    /**
     * Resolved once, when the class is first initialised. The license listing uses this cached
     * value, while the image-saving methods call Environment again on each use.
     */
    private static final File storageDirectory = Environment.getExternalStorageDirectory();
    /**
     * Fixed license path in the storage root. checkAndRenameLicenseFileOnDevice moves a found .v2c
     * file to this same path, and getLicenseContentString and
     * checkIfLicenseFileExistsInExtStrgDirectory read it or test it.
     */
    private static final File licenseFile = new File(storageDirectory + "/LicenseFile.v2c");
    public static int nonce = 0;

    /**
     * These four conversions are implemented natively, and calling any of them before the native
     * library is loaded throws UnsatisfiedLinkError. reallyFastGetBitmap calls this one with an
     * int array of width × height entries, one ARGB pixel per entry, and expects the array filled
     * from the frame bytes.
     */
    public static native void NV21ToRGB32(byte [] image, int [] bitmap, int width, int height);
    public static native void RGB32ToGrayscale(int [] bitmap);
    public static native void RGB32To8bitGrayscale(int [] from, byte [] to);
    public static native void RGB32From8bitGrayscale(int [] to, byte [] from);

    /**
     * Classifies the default display by comparing its current width and height: equal sides give
     * ORIENTATION_SQUARE, a taller display gives portrait and a wider one gives landscape.
     * rotateBitmapToMatchCamera and rotateRgbToMatchCamera act only on the portrait result.
     */
    private static int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int orientation;

        // A 1080 × 1080 display lands here and counts as neither portrait nor landscape, so the
        // rotation helpers leave its images unrotated.
        if(display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if(display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Turns a DPM type into the text stored under the CDSDK_PERF_DPM preference; the three DPM
     * codes in applyIntConfig call it. The default branch maps any other constant to the disabled
     * text, and a null type throws NullPointerException at the switch.
     */
    private static String dpmTypeToString(CortexDecoderLibrary.CD_DPMType type) {
        switch (type) {
            case CD_DPM_Disabled:
                return "CD_DPM_Disabled";
            case CD_DPM_DarkOnLight:
                return "CD_DPM_DarkOnLight";
            case CD_DPM_LightOnDark:
                return "CD_DPM_LightOnDark";
            case CD_DPM_LaserChemEtch:
                return "CD_DPM_LaserChemEtch";
            default:
                return "CD_DPM_Disabled";
        }
    }

    /**
     * Returns, in ascending order, each index of needle that lies outside a double-quoted span;
     * quotes cannot be escaped. Example: in 805 "a b" 1 with a space as needle, the spaces at 3
     * and 9 are kept and the one at 6 between the quotes is skipped, giving [3, 9]. An empty
     * haystack gives an empty list.
     */
    private static List<Integer> indicesOutsideQuotes(String haystack, char needle) {
        char[] chars = haystack.toCharArray();
        List<Integer> result = new ArrayList<>();
        boolean quote_found = false;
        for (int idx = 0; idx < chars.length; idx++) {
            // Every double quote flips the state, so quotes must come in pairs. After an unmatched
            // quote, no later needle is reported.
            if (chars[idx] == '"') {
                if (quote_found) {
                    quote_found = false;
                } else {
                    quote_found = true;
                }
            }
            if (chars[idx] == needle && !quote_found) {
                result.add(idx);
            }
        }
        return result;
    }

    /**
     * Reads a byte as unsigned. Masking after sign extension maps -1 (0xFF) to 255 and -128 to
     * 128, while 0 to 127 pass unchanged.
     */
    public static int byteToInt(byte in){
        return in & 0XFF;
    }

    /**
     * Packs four bytes big-endian with b1 as the most significant: 0x01, 0x02, 0x03, 0x04 give
     * 0x01020304, which is 16909060. A b1 of 0x80 or above makes the result negative, because it
     * fills the sign bit.
     */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        int result;

        // Each byte is sign-extended to int before the shift, so the masks are what keep a
        // negative byte from filling the higher bits with ones. Without the last mask, a b4 of
        // 0xFF would OR -1 into the result and wipe out the other three bytes.
        result = (b1 << 24) & 0xFF000000;
        result |= (b2 << 16) & 0x00FF0000;
        result |= (b3 << 8) & 0x0000FF00;
        result |= (b4) & 0x000000FF;

        return result;
    }

    /**
     * Applies one numeric setting, where s is the numeric code from the configuration text and i
     * its value. When b is true, the matching case saves the value under a preference key and
     * sends it to the decoder with CRD_Set under the same code parsed back to int. Codes not
     * listed are ignored without any message. The entry is logged before the flag is checked, so
     * ignored entries still appear in the log.
     */
    private static void applyIntConfig(Context context, String s, int i, boolean b) {
        Log.i("Config Barcode:" , s + " : " + i);
        // Unlike applyStringConfig, which always calls CRD_Set, this method neither sends nor
        // saves anything when the entry's save flag is not 1.
        if (b) {
            switch (s) {
                // On/off settings are normalised so that only 1 means on: a value of 2 or -1 is
                // stored and sent as 0. Most polarity, checksum and minimum-length codes pass i
                // through unchanged.
                case "100":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "212":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Polarity", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "101":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "217":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Mirror", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "225":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_RectDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "209":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Polarity", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "103":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "219":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_MirrorDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "211":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Polarity", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "110":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "502":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_MinimumLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "111":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "203":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_FullASCII", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                // Here the stored value and the value sent to the decoder are opposite. A value of
                // 1 is saved as 1 but sent as 0, and any other value is saved as 0 and sent as 1.
                // Code 262 further down uses the same inversion.
                case "261":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_StripStartStopChar", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 0 : 1);
                    break;
                case "500":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_MinimumLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "200":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "112":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "503":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_MinimumLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "113":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "296":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "201":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "204":
                    // The saved value depends on parity, while the decoder always receives i
                    // unchanged. A value of 6 is saved and sent as 6, but 7 is saved as 8 and sent
                    // as 7.
                    if (i % 2 == 0) {
                        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", i);
                    } else {
                        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
                    }
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "114":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "501":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_MinimunLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "202":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "260":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_StripStartStopChar", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "115":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "250":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_ConvertToEAN13", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "254":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "256":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripCheckDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "278":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement2Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "282":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement5Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "286":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementAddSpace", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "290":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementRequired", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "116":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "207":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Expansion", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "255":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "257":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripCheckDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "279":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement2Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "283":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement5Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "287":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementAddSpace", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "291":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementRequired", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "117":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "258":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_StripCheckDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "280":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement2Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "284":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement5Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "288":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementAddSpace", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "292":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementRequired", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "118":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "259":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_StripCheckDigit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "251":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_ConvertToEAN13", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "289":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementAddSpace", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "293":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementRequired", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "281":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement2Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "285":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement5Digit", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "119":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "121":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "120":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "122":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "123":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "102":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_ENABLE", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "129":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Model1", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                // This mirror code saves and sends i unchanged, unlike the other mirror codes,
                // which are normalised to 0 or 1. The QR polarity code 218 that follows is
                // normalised.
                case "210":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Mirror", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "218":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Polarity", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "128":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroQR_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "130":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "222":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "214":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Polarity", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "133":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "215":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Polarity", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "223":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_MirrorDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "140":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "249":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_StripChecksum", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "239":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "143":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "511":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_MinimumLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "241":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "242":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_StripChecksum", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "145":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "262":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_StripStartStopChar", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 0 : 1);
                    break;
                // This code ignores i, and both the saved and the sent value are always 0. Code
                // 165 behaves the same way.
                case "146":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_Enable", 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), 0);
                    break;
                case "244":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumBars", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "243":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumBars", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "245":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumValue", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "246":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumValue", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "247":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_ReverseDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "152":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "518":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "147":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "516":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "162":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "517":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "163":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "510":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_MinimunLength", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "515":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "148":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "514":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Checksum", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
                case "165":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_Enable", 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), 0);
                    break;
                case "271":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_ReverseDecoding", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "104":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MaxiCode_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "105":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PDF417_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "106":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroPDF417_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "107":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "108":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "109":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "127":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HanXin_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "141":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code32_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "142":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Plessey_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "144":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Telepen_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "149":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code49_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "151":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CodaBlock_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "153":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPostnet_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "154":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPlanet_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "155":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSIntelligentMail_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "156":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPU_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "157":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_AustraliaPost_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "158":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DutchPost_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "159":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_JapanPost_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "160":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_RoyalMail_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "161":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_KoreaPost_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "164":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CanadaPost_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                // Codes 360, 359 and 361 all write the same CDSDK_PERF_DPM key, so when several
                // appear in one configuration, the last one processed decides the stored text. Any
                // value other than 1 stores the disabled text. Each code still sends its own 0 or
                // 1 to the decoder under its own number.
                case "360":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeToString(i == 1 ? CortexDecoderLibrary.CD_DPMType.CD_DPM_LightOnDark : CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled));
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "359":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeToString(i == 1 ? CortexDecoderLibrary.CD_DPMType.CD_DPM_DarkOnLight : CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled));
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "361":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeToString(i == 1 ? CortexDecoderLibrary.CD_DPMType.CD_DPM_LaserChemEtch : CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled));
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "810":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", i == 1 ? 1 : 0);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i == 1 ? 1 : 0);
                    break;
                case "811":
                    PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", i);
                    CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), i);
                    break;
            }
        }
    }

    /**
     * Applies one text setting. The code s is parsed to int, and the value is sent as a direct
     * byte buffer of one byte per character with no trailing zero. A non-numeric code throws
     * NumberFormatException before anything is sent.
     */
    private static void applyStringConfig(Context context, String s, String value, boolean b) {
        Log.i("Config Barcode:", s + " : " + value);
        // The decoder receives the value even when b is false. b only decides whether codes 803 to
        // 809 are also saved, and any other code is sent but never saved.
        CortexDecoderLibrary.CRD_Set(Integer.parseInt(s), convertArrayToByteBuffer(value.toCharArray()));
        if(b) {
            switch (s) {
                case "803":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", value);
                    break;
                case "804":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", value);
                    break;
                case "805":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_StrMatchReplace_String", value);
                    break;
                case "806":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_GS1Parsing_String", value);
                    break;
                case "807":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_UDIParsing_String", value);
                    break;
                case "808":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISOParsing_String", value);
                    break;
                case "809":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISO1Parsing_String", value);
                    break;
            }
        }
    }

    /**
     * Cuts a fixed four-character prefix and two-character suffix, then returns the text between
     * each pair of consecutive # signs found outside quotes. Example: xxxx#100 1 1#212 2 0#yy
     * trims to #100 1 1#212 2 0#, whose # signs at 0, 8 and 16 yield 100 1 1 and 212 2 0. Text
     * before the first # or after the last one is dropped, and fewer than two # signs give an
     * empty array.
     */
    private static String[] splitConfigurationEntries(String s) {
        // Needs s.length() >= 6, or substring throws StringIndexOutOfBoundsException;
        // configurationCodeParser checks this before calling. At exactly length 6, the trimmed
        // text is empty.
        String s1 = s.substring(4, s.length() - 2);
        List<Integer> list = indicesOutsideQuotes(s1, '#');
        List<String> result = new ArrayList<>();
        // Stopping at size - 1 pairs each # with the next one, so n separators give n - 1 entries.
        // This includes empty entries between adjacent # signs, which the caller skips.
        for(int idx = 0; idx < list.size() - 1; idx ++) {
            result.add(s1.substring(list.get(idx) + 1, list.get(idx+1)));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Trims the same four leading and two trailing characters as splitConfigurationEntries. It
     * then deletes every occurrence of the marker CDSDKLIC and every double quote, and returns
     * what remains as the key. The caller must guarantee at least six characters;
     * configurationLicParser requires 30.
     */
    private static String extractLicenseKey(String s) {
        return s.substring(4,s.length() - 2).replace("CDSDKLIC","").replaceAll("\"","");
    }

    /**
     * Tests bit idx of i, counting from 0 at the least significant end: isBitSet(5, 2) is true and
     * isBitSet(5, 1) is false. An idx of 31 tests the sign bit. Java masks shift distances to five
     * bits, so an idx of 32 would test bit 0 again.
     */
    private static boolean isBitSet(int i, int idx) {
        return (i & (1<<idx)) != 0;
    }

    /**
     * Splits an entry that contains quotes into code, value and flag, using only spaces outside
     * quotes and keeping the quotes in the value. Exactly two such spaces are needed: 805 "a b" 1
     * gives 805, "a b" and 1. One, three or more spaces give an empty array, which
     * applyConfigEntry then ignores.
     */
    private static String[] splitSpaceSeparated(String s) {
        List<Integer> list = indicesOutsideQuotes(s, ' ');
        List<String> result = new ArrayList<>();
        if(list.size() == 2) {
            result.add(s.substring(0, list.get(0)));
            result.add(s.substring(list.get(0) + 1, list.get(1)));
            result.add(s.substring(list.get(1) + 1));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Routes one configuration entry of the form code value flag. Anything other than exactly
     * three parts is dropped without a log message.
     */
    private static void applyConfigEntry(Context context, String s) {
        String[] entries;
        // A quoted value may contain spaces that a plain split would cut apart, so the quote-aware
        // split is used whenever the entry contains any quote. Entries without quotes are split on
        // single spaces, so a double space yields an extra empty part and the entry is dropped.
        if(s.contains("\"")) {
            entries = splitSpaceSeparated(s);
        } else {
            entries = s.split(" ");
        }

        if(entries.length == 3) {
            // Only the exact text 1 in the third part turns saving on. A 0 or 01 turns it off,
            // which also makes applyIntConfig skip the entry entirely.
            boolean save = entries[2].equals("1");
            // A value is treated as text only if it is longer than one character and contains a
            // quote. The quotes are removed before the value is applied, so "abc" is sent as abc.
            if(entries[1].length() > 1 && entries[1].contains("\"")) {
                String value = entries[1].replaceAll("\"", "");
                applyStringConfig(context, entries[0], value, save);
            } else {
                // A non-numeric value throws NumberFormatException here. configurationCodeParser
                // does not catch it, so the entries after the failing one are not applied.
                int value = Integer.parseInt(entries[1]);
                applyIntConfig(context, entries[0], value, save);
            }
        }
    }

    /**
     * The method checks in the root folder of the device for a file with extension as .v2c
     * and renames it to LicenseFile.v2c
     *
     * @return - true if the .v2c is available and is renamed to LicenseFile.v2c
     *         - false if there is no such file present
     */
    public static boolean checkAndRenameLicenseFileOnDevice() {

        // Renames the first .v2c file whose rename succeeds and returns at once. File.listFiles
        // guarantees no ordering, so when there are several candidates, which one becomes the
        // license is not fixed. Returns false when the root is missing, the listing fails or no
        // rename succeeds.
        Debug.debug(logTag, "Renaming the license file");

        if (storageDirectory != null) {
            FileFilter licensefileFilter = new FileFilter() {

                @Override
                public boolean accept(File pathname) {

                    String name = pathname.getName();
                    // The suffix test is case-sensitive, so a file ending in .V2C is not picked
                    // up.
                    boolean checkLicenseFile = name.endsWith(".v2c");
                    return checkLicenseFile;
                }
            };

            // listFiles returns null when the path is not a readable directory, which the null
            // check below handles.
            File[] list = storageDirectory.listFiles(licensefileFilter);
            if (list != null) {
                for (File file : list) {
                    // The target is the same path as licenseFile. renameTo reports failure by
                    // returning false rather than throwing, so a failed rename simply moves on to
                    // the next candidate.
                    File newName = new File(Environment.getExternalStorageDirectory() + "/LicenseFile.v2c");

                    if (file.renameTo(newName)) {
                        Debug.debug(logTag, "License File renamed to LicenseFile.v2c");
                        return true;
                    }
                }
            }
            Debug.debug(logTag, "There are no .v2c files in the root directory.");
        } else {
            Debug.debug(logTag, "Error in getting the .v2c file from External Storage Directory.");
        }

        return false;
    }

    /**
     * The method checks whether the license file is available in the root directory of the device or not.
     * @return - true if the license file is available in the root directory of the device
     *          - false if the license file is not available in the root directory of the device
     */
    public static boolean checkIfLicenseFileExistsInExtStrgDirectory(){
        // Tests only that something exists at the fixed path. The file may still be empty or
        // unreadable, and getLicenseContentString reports both cases by returning an empty string.
        Debug.debug(logTag, "Check if the license file is already present in the device.");
        return licenseFile.exists();
    }

    /**
     * Entry point for configuration text. Blank input or input shorter than six characters is
     * ignored, which also keeps the substring bounds in splitConfigurationEntries valid. Entries
     * are applied in order, so for a repeated code, the later entry is the last one written. A
     * null string throws NullPointerException at trim.
     */
    public static void configurationCodeParser(Context context, String configCodeStr) {
        if(!configCodeStr.trim().equals("") && configCodeStr.length() >= 6) {
                for(String entry : splitConfigurationEntries(configCodeStr)) {
                    // Whitespace-only entries, such as the empty text between adjacent # signs,
                    // are skipped here and never reach the parser.
                    if (entry.trim().equals("") || entry.length() == 0)
                        continue;
                    applyConfigEntry(context, entry);
                }
        }
    }

    /**
     * Returns the extracted license key, or the literal text InvalidString when the input is blank
     * or shorter than 30 characters. Callers must compare against that literal, because neither an
     * exception nor null signals failure. A null string throws NullPointerException at trim.
     */
    public static String configurationLicParser(Context context, String licCodeStr){
        if (!licCodeStr.trim().equals("") && licCodeStr.length() >= 30) {
                return extractLicenseKey(licCodeStr);
        }

        return "InvalidString";
    }

    /**
     * To get the ByteBuffer from a character array
     * @param value - value is a character array
     * @return - direct ByteBuffer holding one byte per character
     */
    public static ByteBuffer convertArrayToByteBuffer(char[] value) {

        // Copies the low eight bits of each char into a direct buffer of exactly value.length
        // bytes, with no terminator. It then rewinds, so the caller reads from position 0 up to
        // the limit. Characters above 0xFF lose their high byte: U+0141 becomes 0x41. An empty
        // array gives a zero-capacity buffer.
        int length = value.length;
        byte[] buffer = new byte[length];
        ByteBuffer returnBb = ByteBuffer.allocateDirect(length);

        for (int i = 0; i < length; i++) {
            buffer[i] = (byte) value[i];
        }
        returnBb.put(buffer);
        returnBb.rewind();

        return returnBb;
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a colour matrix,
     * keeping alpha. The source bitmap is left unchanged, and a new bitmap is always returned.
     */
    public static Bitmap convertImageToGrayScale(Bitmap mBitmap) {
        Bitmap grayBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayBitmap);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // With saturation 0, each output colour channel becomes the same weighted sum of the
        // source R, G and B, so hue drops out while brightness differences remain.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        p.setColorFilter(f);
        c.drawBitmap(mBitmap, 0, 0, p);// Draw a gray-scale picture
        return grayBitmap;
    }

    /**
     * Maps a license response code to a LicenseStatusCode
     * @param responseCode the license response code
     * @return LicenseStatusCode
     */
    public static LicenseStatusCode convertLicenseResponseCodeToLicenseStatusCode(int responseCode) {
        // Logs the raw code first. Then 0 and 65 map to valid, 2 maps to expired, and every other
        // value, negatives included, maps to invalid.
        Log.d(logTag,"responseCode="+responseCode);
        switch (responseCode) {
            case 0:
                return LicenseStatusCode.LicenseStatus_LicenseValid;
            case 2:
                return LicenseStatusCode.LicenseStatus_LicenseExpired;
            case 65:
                return LicenseStatusCode.LicenseStatus_LicenseValid;
            default: //anything else is invalid license
                return LicenseStatusCode.LicenseStatus_LicenseInvalid;
        }
    }

    /**
     * To get the ByteBuffer from a String
     * @param value - value of type String is converted into BB
     * @return - direct ByteBuffer holding the bytes followed by a terminating zero
     */
    public static ByteBuffer convertStringToByteBuffer(String value) {

        // Works like convertArrayToByteBuffer but adds one byte, which stays 0 from array
        // initialisation, giving a zero-terminated buffer. Example: AB becomes 0x41, 0x42, 0x00
        // with limit 3. Each char keeps only its low eight bits, and an empty string yields a
        // single zero byte.
        int length = value.length();
        byte[] buffer = new byte[length+1];
        char[] inputValue = value.toCharArray();

        for (int i = 0; i < value.length(); i++) {
            buffer[i] = (byte) inputValue[i];
        }

        ByteBuffer returnBb = ByteBuffer.allocateDirect(length+1);
        returnBb.put(buffer);
        // Rewinding after put moves the position from length + 1 back to 0, so the buffer reads
        // from the first byte.
        returnBb.rewind();

        return returnBb;
    }

    /**
     * Converts a semi-planar YUV frame into a Bitmap
     * @param data : frame data buffer
     * @param width : width of the final Bitmap
     * @param height : height of the final Bitmap
     * @return : returns a Bitmap
     */
    public static Bitmap fastGetBitmap(byte[] data, int width,
                                       int height) {
        // Builds the colour bitmap in two passes. convertYuvToRgb packs each pixel's Y, U and V
        // into the R, G and B channels, and a canvas draw through a colour matrix then turns those
        // into real RGB. data must hold the Y plane followed by interleaved chroma pairs: width ×
        // height × 3 / 2 bytes for even sizes, or 460800 for 640 × 480. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        int[] argb8888 = new int[width * height];
        convertYuvToRgb(width, height, data, argb8888);
        Bitmap bmp = Bitmap.createBitmap(argb8888, width, height,
                Bitmap.Config.ARGB_8888);

        Bitmap grayBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayBitmap);
        Paint p = new Paint();

        ColorMatrix YUVtoRgbColorMatrix = new ColorMatrix();
        YUVtoRgbColorMatrix.setYUV2RGB();
        // This matrix acts on each pixel first. It subtracts 128 from G and B, which hold the
        // chroma samples, so they are centred on zero before setYUV2RGB converts them. Y, held in
        // R, and alpha pass through unchanged.
        ColorMatrix yUVfixupColorMatrix = new ColorMatrix(new float[]{1.0f, 0, 0, 0, 0,
                0, 1, 0, 0, -128,
                0, 0, 1, 0, -128,
                0, 0, 0, 1, 0});

        ColorMatrix combinedMatrix = new ColorMatrix();
        // setConcat(a, b) builds a matrix that applies b and then a, so the offset fix runs before
        // the YUV-to-RGB step. Swapping the arguments would convert chroma that has not yet been
        // centred.
        combinedMatrix.setConcat(YUVtoRgbColorMatrix, yUVfixupColorMatrix);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(combinedMatrix);

        p.setColorFilter(f);

        c.drawBitmap(bmp, 0, 0, p);// Draw the color-converted picture
        // Returns the converted copy, not the intermediate bitmap built from the packed pixels.
        bmp = grayBitmap;
        return bmp;
    }

    /**
     * Rotates the input view coordinate rectangle to match the camera coordinates. If camera is in
     * natural portrait mode and the view in landscape mode, the rectangle's width and height will be
     * transposed accordingly.
     *
     * @param viewRect (In) The input rectangle to transform
     * @param camera (In) An instance of the CameraWrapper class.
     *
     * @return A new Rect with width and height swapped, if necessary.
     */
    public static Rect fixRect(Rect viewRect, CameraWrapper camera) {
        // When the display is rotated 90 or 270 degrees from the camera, this transposes the view
        // rectangle into camera coordinates by swapping x with y. Example at 90: a rectangle with
        // left 10, top 20, right 110 and bottom 70 is 100 wide and 50 tall, and becomes (20, 10,
        // 70, 110), which is 50 wide and 100 tall. Any other angle returns a copy, never the input
        // itself. A null rectangle returns null, while a null camera throws NullPointerException.
        if (null == viewRect) {
            return null;
        }

        int cameraViewOrientation = camera.getDisplayOrientationWrtCamera();
        if ((cameraViewOrientation == 90) || (cameraViewOrientation == 270)) {
            // For this orientation, top=left, bottom=right, left=top, right=bottom
            return new Rect(viewRect.top, viewRect.left, viewRect.bottom, viewRect.right);
        } else {
            return new Rect(viewRect);
        }
    }

    /**
     * Rotates the input view coordinate rectangle to match the camera coordinates. If camera is in
     * natural portrait mode and the view in landscape mode, the rectangle's width and height will be
     * transposed accordingly.
     *
     * @param viewRect (In) The input rectangle to transform
     * @param camera (In) An instance of the CameraWrapper class.
     *
     * @return A new Rect with width and height swapped, if necessary.
     */
    public static RectF fixRect(RectF viewRect, CameraWrapper camera) {
        // Float counterpart of the Rect version, with the same rules. Null returns null, 90 or 270
        // swaps x with y, and any other angle returns a new copy, so callers can change the result
        // without altering viewRect.
        if (null == viewRect) {
            return null;
        }

        int cameraViewOrientation = camera.getDisplayOrientationWrtCamera();
        if ((cameraViewOrientation == 90) || (cameraViewOrientation == 270)) {
            // For this orientation, top=left, bottom=right, left=top, right=bottom
            return new RectF(viewRect.top, viewRect.left, viewRect.bottom, viewRect.right);
        } else {
            return new RectF(viewRect);
        }
    }

    /**
     * Checks the orientation and swaps the width and height as needed
     * @param width : the input width
     * @param height : the input height
     * @return size in the library's context
     */
    public static Size fixSize(int width, int height, CameraWrapper camera) {
        // Swaps the two sides when the display is at 90 or 270 degrees to the camera, so 1280, 720
        // becomes 720 × 1280. Every other angle value, 180 included, keeps the order. A new Size
        // is always returned.
        int cameraViewOrientation = camera.getDisplayOrientationWrtCamera();
        if ((cameraViewOrientation == 90) || (cameraViewOrientation == 270)) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }

    /**
     * Checks the orientation and swaps the width and height as needed
     * @param size : the input size
     * @return size in the library's context
     */
    public static Size fixSize(Size size, CameraWrapper camera) {
        // Uses the same swap rule as the int version. A null size returns null before the camera
        // is queried, and the input object is never returned, even when nothing is swapped.
        if (null == size) {
            return null;
        }

        int cameraViewOrientation = camera.getDisplayOrientationWrtCamera();
        if ((cameraViewOrientation == 90) || (cameraViewOrientation == 270)) {
            return new Size(size.height, size.width);
        } else {
            return new Size(size.width, size.height);
        }
    }

    /**
     * Tries to find the closest preview size available to the requested size.
     *
     * @param camera - An instance of the Camera class.
     * @param approximateWidth - Approximate width associated with the image for closest size calculation.
     * @param approximateHeight - Approximate height associated with the image for closest size calculation.
     */
    public static Size getClosestPreviewSize(Camera camera, int approximateWidth, int approximateHeight) {
    	// Picks the supported preview size with the smallest sum of absolute differences from the
    	// requested width and height. Example for 1280 × 720: 1920 × 1080 scores 640 + 360 = 1000,
    	// 1280 × 960 scores 240 and 1280 × 720 scores 0. Ties keep the size listed first, because
    	// only a strictly smaller score replaces the current choice. Returns null for a null
    	// camera or an empty list.
    	Debug.verbose(logTag, "getClosestPreviewSize(" + approximateWidth + ", " + approximateHeight + ")");
    	
    	if(null == camera) {
    		return null;
    	}
    	
    	Camera.Size closestSize = null;
        double closestDistance = Double.MAX_VALUE;
    	Camera.Parameters cameraParameters = camera.getParameters();
    	List<Camera.Size> cameraSizeList = cameraParameters.getSupportedPreviewSizes();

        if (cameraSizeList == null || cameraSizeList.size() == 0) {
            return null;
        }

        for (Camera.Size cameraSize : cameraSizeList) {
            Debug.verbose(logTag, "Found preview size " + cameraSize.width + " x " + cameraSize.height);

            double width_diff = Math.abs(cameraSize.height - approximateHeight);
            double height_diff = Math.abs(cameraSize.width - approximateWidth);
            double new_distance = width_diff + height_diff;
            if(new_distance < closestDistance) {
                closestDistance = new_distance;
                closestSize = cameraSize;
            }
        }

        // closestSize cannot be null here, because the list is not empty and any finite score
        // beats the starting Double.MAX_VALUE.
        return new Size(closestSize.width, closestSize.height);
    }

    /**
     * Attempt to obtain a preview size such that its aspect ratio matches the input ROI aspect ratio.
     *
     * @param cameraSizeList - An list of supported preview sizes
     * @param approximateWidth - Approximate width associated with the image for closest size calculation.
     * @param approximateHeight - Approximate height associated with the image for closest size calculation.
     * @param inputRoiAir - ROI aspect ratio
     */
    public static Size getClosestPreviewSizeROICamera1(List<Camera.Size> cameraSizeList, int approximateWidth, int approximateHeight, double inputRoiAir) {
        // Chooses a preview size near an ideal shape derived from the requested area and the ROI
        // aspect ratio. The ratio is first made no larger than 1; then idealWidth = sqrt(area ×
        // ratio) and idealHeight = idealWidth / ratio, both truncated to int. Example: 1920 × 1080
        // with ratio 2 uses ratio 0.5 and area 2073600, giving idealWidth 1018 and idealHeight
        // 2036. Returns null for a null or empty list.
        if (cameraSizeList == null || cameraSizeList.size() == 0) {
            return null;
        }

        Camera.Size closestSize = null;
        double closestDistance = Double.MAX_VALUE;
        double roiAir = inputRoiAir;
        double max_resolution = approximateWidth * approximateHeight;
        // A ratio above 1 is logged as an error but still used, as its inverse. A ratio of exactly
        // 1 makes idealWidth and idealHeight both the truncated square root of the area.
        if (inputRoiAir > 1) {
            Log.e(logTag, "getClosestPreviewSizeROICamera1: aspect ratio > 1!");
            roiAir = (1 / inputRoiAir);
        }

        // A ratio of 0 gives idealWidth 0, and 0.0 / 0 is NaN, which casts to 0, so the candidate
        // with the smallest sides wins.
        int idealWidth = (int)Math.sqrt(max_resolution * roiAir);
        int idealHeight = (int)((double)idealWidth / roiAir);

        for (Camera.Size cameraSize : cameraSizeList) {
            // Each candidate's height is compared with idealWidth and its width with idealHeight,
            // so the ideal shape is matched transposed. With the ideal of 1018 and 2036, a 1920 ×
            // 1080 size scores 62 + 116 = 178, while a 1080 × 1920 size scores 902 + 956 = 1858.
            double width_diff = Math.abs(cameraSize.height - idealWidth);
            double height_diff = Math.abs(cameraSize.width - idealHeight);
            double new_distance = width_diff + height_diff;
                    
            if(new_distance < closestDistance) {
                closestDistance = new_distance;
                closestSize = cameraSize;
            }
        }

        // As in getClosestPreviewSize, a non-empty list always leaves closestSize set, so neither
        // the log nor the return can see null.
        Debug.verbose(logTag, "getClosestPreviewSizeROICamera1 returns size " + closestSize.width + " x " + closestSize.height);
        return new Size(closestSize.width, closestSize.height);
    }

    /**
     * Attempts to obtain a preview size such that its aspect ratio matches the input ROI aspect ratio.
     *
     * @param cameraSizeList - An list of supported preview sizes
     * @param approximateWidth - Approximate width associated with the image for closest size calculation.
     * @param approximateHeight - Approximate height associated with the image for closest size calculation.
     * @param inputRoiAir - ROI aspect ratio
     */
    public static Size getClosestPreviewSizeROICamera2(android.util.Size[] cameraSizeList, int approximateWidth, int approximateHeight, double inputRoiAir) {
    	Debug.debug(logTag, "getClosestPreviewSizeROICamera2(" + approximateWidth + ", " + approximateHeight + ")");
        // Same algorithm as the Camera1 variant, but over android.util.Size, which exists from API
        // 21. On older releases the requested size is returned unchanged without looking at the
        // list, even when the list is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cameraSizeList == null || cameraSizeList.length == 0) {
                return null;
            }

            android.util.Size closestSize = null;
            double closestDistance = Double.MAX_VALUE;
            double roiAir = inputRoiAir;
            double max_resolution = approximateWidth * approximateHeight;
            if (inputRoiAir > 1) {
                Log.e(logTag, "getClosestPreviewSizeROICamera2: aspect ratio > 1!");
                roiAir = (1 / inputRoiAir);
            }

            int idealWidth = (int)Math.sqrt(max_resolution * roiAir);
            int idealHeight = (int)((double)idealWidth / roiAir);

            for (android.util.Size cameraSize : cameraSizeList) {
                double width_diff = Math.abs(cameraSize.getHeight() - idealWidth);
                double height_diff = Math.abs(cameraSize.getWidth() - idealHeight);
                double new_distance = width_diff + height_diff;

                if(new_distance < closestDistance) {
                    closestDistance = new_distance;
                    closestSize = cameraSize;
                }
            }

            Debug.verbose(logTag, "getClosestPreviewSizeROICamera2 returns size " + closestSize.getWidth() + " x " + closestSize.getHeight());
            return new Size(closestSize.getWidth(), closestSize.getHeight());
        } else {
            return new Size(approximateWidth, approximateHeight);
        }
    }

    /**
     * Gets the display rotation angle for the user's default display.
     *
     * @param context - A Context instance. Typically, this is the calling Activity instance.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();

        // Returns the display's Surface rotation constant, 0, 1, 2 or 3 for 0, 90, 180 and 270
        // degrees, rather than an angle in degrees.
        return defaultDisplay.getRotation();
    }

    /**
     * The method reads the content of the license file from the root directory of the device
     * @return - String object containing all the lines from the license file
     */
    public static String getLicenseContentString(){
        // Reads the whole license file line by line. Any failure, a missing file included, is
        // logged and yields an empty string, so callers cannot tell a failed read from an empty
        // file.
        Debug.debug(logTag, "Reading the license file to activate");

        try {
            FileInputStream fStream =  new FileInputStream(licenseFile);

            // UTF-8 is named explicitly, so the result does not depend on the device's default
            // charset.
            BufferedReader licRead = new BufferedReader(new InputStreamReader(fStream, "UTF-8"));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = licRead.readLine()) != null) {
                // readLine drops each line terminator and a newline is appended after every line.
                // As a result, CRLF files come back with LF only, and a non-empty result always
                // ends with a newline.
                buf.append(line).append('\n');
            }

            String licenseContent = buf.toString();

            // The license content is not logged, only its length
            Debug.debug(logTag, "License file read (" + licenseContent.length() + " characters)");

            return licenseContent;

        } catch (Exception e) {
            Log.e(logTag,"Error reading the license file " + e.getMessage());
        }

        return "";
    }

    /**
     * Get the licensed Extended Symbologies set
     * @param i_LicLicensedExtendedSymbologies bit mask of the licensed Extended symbologies
     * @return hashset object of the Symbology Type
     */
    public static HashSet<SymbologyType> getLicensedExtendedSym(Context context, int i_LicLicensedExtendedSymbologies, boolean b) {
        // Turns the licensed extended-symbology mask into a set, adding one type for each set bit
        // from 0 to 26 and preparing that type's settings. Example: mask 5, binary 101, adds Code
        // 11 and Plessey and touches only their settings. Bits 27 and above are ignored, and types
        // whose bits are clear are neither added nor reset here.
        HashSet<SymbologyType> setBit = new HashSet<>();
        // The loop bound is the length of the mask's binary text, which is the position of its
        // highest set bit plus one. Mask 5 runs 3 passes, 0 runs a single pass that finds nothing,
        // and any negative mask runs all 32. The text is rebuilt on every pass.
        for(int idx=0; idx < Integer.toBinaryString(i_LicLicensedExtendedSymbologies).length(); idx++) {
            if(isBitSet(i_LicLicensedExtendedSymbologies,idx)) {
                switch (idx) {
                    case 0:
                        setBit.add(SymbologyType.SymbologyType_Code11);
                        Symbologies.Code11Properties props = new Symbologies.Code11Properties();
                        // b chooses between restoring this symbology's saved settings and
                        // resetting it to defaults; every case below repeats the same choice.
                        if(b) {
                            props.restoreSavedSettings(context);
                        } else {
                            props.setDefaults(context);
                        }
                        break;
                    case 1:
                        setBit.add(SymbologyType.SymbologyType_Code32);
                        Symbologies.Code32Properties props2 = new Symbologies.Code32Properties();
                        if(b) {
                            props2.restoreSavedSettings(context);
                        } else {
                            props2.setDefaults(context);
                        }
                        break;
                    case 2:
                        setBit.add(SymbologyType.SymbologyType_Plessy);
                        Symbologies.PlesseyProperties props3 = new Symbologies.PlesseyProperties();
                        if(b) {
                            props3.restoreSavedSettings(context);
                        } else {
                            props3.setDefaults(context);
                        }
                        break;
                    case 3:
                        setBit.add(SymbologyType.SymbologyType_MSIPlessy);
                        Symbologies.MSIPlesseyProperties props4 = new Symbologies.MSIPlesseyProperties();
                        if(b) {
                            props4.restoreSavedSettings(context);
                        } else {
                            props4.setDefaults(context);
                        }
                        break;
                    case 4:
                        setBit.add(SymbologyType.SymbologyType_Telepen);
                        Symbologies.TelepenProperties props5 = new Symbologies.TelepenProperties();
                        if(b) {
                            props5.restoreSavedSettings(context);
                        } else {
                            props5.setDefaults(context);
                        }
                        break;
                    case 5:
                        setBit.add(SymbologyType.SymbologyType_Trioptic);
                        Symbologies.TriopticProperties props6 = new Symbologies.TriopticProperties();
                        if(b) {
                            props6.restoreSavedSettings(context);
                        } else {
                            props6.setDefaults(context);
                        }
                        break;
                    case 6:
                        setBit.add(SymbologyType.SymbologyType_Pharmacode);
                        Symbologies.PharmacodeProperties props7 = new Symbologies.PharmacodeProperties();
                        if(b) {
                            props7.restoreSavedSettings(context);
                        } else {
                            props7.setDefaults(context);
                        }
                        break;
                    case 7:
                        setBit.add(SymbologyType.SymbologyType_Matrix2of5);
                        Symbologies.Matrix2of5Properties props8 = new Symbologies.Matrix2of5Properties();
                        if(b) {
                            props8.restoreSavedSettings(context);
                        } else {
                            props8.setDefaults(context);
                        }
                        break;
                    case 8:
                        setBit.add(SymbologyType.SymbologyType_Straight2of5);
                        Symbologies.Straight2of5Properties props9 = new Symbologies.Straight2of5Properties();
                        if(b) {
                            props9.restoreSavedSettings(context);
                        } else {
                            props9.setDefaults(context);
                        }
                        break;
                    case 9:
                        setBit.add(SymbologyType.SymbologyType_Code49);
                        Symbologies.Code49Properties props10 = new Symbologies.Code49Properties();
                        if(b) {
                            props10.restoreSavedSettings(context);
                        } else {
                            props10.setDefaults(context);
                        }
                        break;
                    // Bit 10 only records the type; no properties object is prepared, so its
                    // settings are neither restored nor reset.
                    case 10:
                        setBit.add(SymbologyType.SymbologyType_Codr16k);
                        break;
                    case 11:
                        setBit.add(SymbologyType.SymbologyType_CodablockF);
                        Symbologies.CodablockFProperties props12 = new Symbologies.CodablockFProperties();
                        if(b) {
                            props12.restoreSavedSettings(context);
                        } else {
                            props12.setDefaults(context);
                        }
                        break;
                    case 12:
                        setBit.add(SymbologyType.SymbologyType_USPSPostnet);
                        Symbologies.USPSPostnetProperties props13 = new Symbologies.USPSPostnetProperties();
                        if(b) {
                            props13.restoreSavedSettings(context);
                        } else {
                            props13.setDefaults(context);
                        }
                        break;
                    case 13:
                        setBit.add(SymbologyType.SymbologyType_USPSPlanet);
                        Symbologies.USPSPlanetProperties props14 = new Symbologies.USPSPlanetProperties();
                        if(b) {
                            props14.restoreSavedSettings(context);
                        } else {
                            props14.setDefaults(context);
                        }
                        break;
                    case 14:
                        setBit.add(SymbologyType.SymbologyType_USPSIntelligentMail);
                        Symbologies.USPSIntelligentMailProperties props15 = new Symbologies.USPSIntelligentMailProperties();
                        if(b){
                            props15.restoreSavedSettings(context);
                        } else {
                            props15.setDefaults(context);
                        }
                        break;
                    case 15:
                        setBit.add(SymbologyType.SymbologyType_AustraliaPost);
                        Symbologies.AustraliaPostProperties props16 = new Symbologies.AustraliaPostProperties();
                        if(b) {
                            props16.restoreSavedSettings(context);
                        } else {
                            props16.setDefaults(context);
                        }
                        break;
                    case 16:
                        setBit.add(SymbologyType.SymbologyType_DutchPost);
                        Symbologies.DutchPostProperties props17 = new Symbologies.DutchPostProperties();
                        if(b) {
                            props17.restoreSavedSettings(context);
                        } else {
                            props17.setDefaults(context);
                        }
                        break;
                    case 17:
                        setBit.add(SymbologyType.SymbologyType_JapanMail);
                        Symbologies.JapanPostProperties props18 = new Symbologies.JapanPostProperties();
                        if(b) {
                            props18.restoreSavedSettings(context);
                        } else {
                            props18.setDefaults(context);
                        }
                        break;
                    case 18:
                        setBit.add(SymbologyType.SymbologyType_RoyalMail);
                        Symbologies.RoyalMailProperties props19 = new Symbologies.RoyalMailProperties();
                        if(b) {
                            props19.restoreSavedSettings(context);
                        } else {
                            props19.setDefaults(context);
                        }
                        break;
                    case 19:
                        setBit.add(SymbologyType.SymbologyType_UPU);
                        Symbologies.UPUProperties props20 = new Symbologies.UPUProperties();
                        if(b) {
                            props20.restoreSavedSettings(context);
                        } else {
                            props20.setDefaults(context);
                        }
                        break;
                    case 20:
                        setBit.add(SymbologyType.SymbologyType_KoreaPost);
                        Symbologies.KoreaPostProperties props21 = new Symbologies.KoreaPostProperties();
                        if(b) {
                            props21.restoreSavedSettings(context);
                        } else {
                            props21.setDefaults(context);
                        }
                        break;
                    case 21:
                        setBit.add(SymbologyType.SymbologyType_HongKong2of5);
                        Symbologies.HongKong2of5Properties props22 = new Symbologies.HongKong2of5Properties();
                        if(b) {
                            props22.restoreSavedSettings(context);
                        } else {
                            props22.setDefaults(context);
                        }
                        break;
                    case 22:
                        setBit.add(SymbologyType.SymbologyType_NEC2of5);
                        Symbologies.NEC2of5Properties props23 = new Symbologies.NEC2of5Properties();
                        if(b) {
                            props23.restoreSavedSettings(context);
                        } else {
                            props23.setDefaults(context);
                        }
                        break;
                    case 23:
                        setBit.add(SymbologyType.SymbologyType_IATA2of5);
                        Symbologies.IATA2of5Properties props24 = new Symbologies.IATA2of5Properties();
                        if(b) {
                            props24.restoreSavedSettings(context);
                        } else {
                            props24.setDefaults(context);
                        }
                        break;
                    case 24:
                        setBit.add(SymbologyType.SymbologyType_CanadaPost);
                        Symbologies.CanadaPostProperties props25 = new Symbologies.CanadaPostProperties();
                        if(b) {
                            props25.restoreSavedSettings(context);
                        } else {
                            props25.setDefaults(context);
                        }
                        break;
                    case 25:
                        setBit.add(SymbologyType.SymbologyType_BC412);
                        Symbologies.BC412Properties props26 = new Symbologies.BC412Properties();
                        if(b) {
                            props26.restoreSavedSettings(context);
                        } else {
                            props26.setDefaults(context);
                        }
                        break;
                    // Bit 26 likewise records the type without any settings.
                    // typeFromLibDefExtended has no value for this bit, so an id for it decodes as
                    // Undefined.
                    case 26:
                        setBit.add(SymbologyType.SymbologyType_TLC39);
                        break;
                }
            }
        }
        return setBit;
    }

    /**
     * Get the licensed Performance Features values
     * @param i_LicLicensedPerformanceFeatures bit mask of the licensed performance features
     * @return hashset of the CD_PerformanceType
     */
    public static HashSet<CortexDecoderLibrary.CD_PerformanceType> getLicensedPerformanceSet(int i_LicLicensedPerformanceFeatures){
        // Maps bits 0 to 5 of the performance mask to their performance types and ignores higher
        // bits. Unlike the symbology versions, it only builds the set and applies no settings.
        // Example: mask 6, binary 110, gives MULTICODE and DPM.
        HashSet<CortexDecoderLibrary.CD_PerformanceType> setBit = new HashSet<>();
        for(int idx=0; idx < Integer.toBinaryString(i_LicLicensedPerformanceFeatures).length(); idx++){
            if(isBitSet(i_LicLicensedPerformanceFeatures,idx)) {
                switch (idx) {
                    case 0:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_LOW_CONTRAST);
                        break;
                    case 1:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_MULTICODE);
                        break;
                    case 2:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_DPM);
                        break;
                    case 3:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_DL);
                        break;
                    case 4:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_GS1);
                        break;
                    case 5:
                        setBit.add(CortexDecoderLibrary.CD_PerformanceType.CD_PerformanceType_PARSE_UDI);
                        break;
                }
            }
        }
        return setBit;
    }

    /**
     * Get the licensed Symbologies values
     * @param i_LicLicensedSymbologies bit mask of the licensed symbologies
     * @return hashset object of the Symbology Type
     */
    public static HashSet<SymbologyType> getLicensedSym(Context context, int i_LicLicensedSymbologies, boolean b) {

        // Main-symbology counterpart of getLicensedExtendedSym, covering bits 0 to 28. Their
        // values are the single-bit ids that typeFromLibDef decodes; bit 13, for example, is 8192,
        // Code 128. Most cases restore saved settings when b is true and apply defaults otherwise.
        // The composite and GS1 DataBar cases instead set one flag each, and Model 1 QR turns
        // itself on rather than applying defaults.
        HashSet<SymbologyType> setBit = new HashSet<>();

        // Uses the same bound as getLicensedExtendedSym. A mask whose highest bit is 28 runs 29
        // passes; a negative mask runs all 32, and bits 29 to 31 fall to the default case.
        for(int idx=0; idx < Integer.toBinaryString(i_LicLicensedSymbologies).length(); idx++){
            if(isBitSet(i_LicLicensedSymbologies,idx)) {
                switch (idx) {
                    case 0:
                        setBit.add(SymbologyType.SymbologyType_GC);
                        Symbologies.GoCodeProperties props = new Symbologies.GoCodeProperties();
                        if(b) {
                            props.restoreSavedSettings(context);
                        } else {
                            props.setDefaults(context);
                        }
                        break;
                    case 1:
                        setBit.add(SymbologyType.SymbologyType_DataMatrix);
                        Symbologies.DataMatrixProperties props1 = new Symbologies.DataMatrixProperties();
                        if(b) {
                            props1.restoreSavedSettings(context);
                        } else {
                            props1.setDefaults(context);
                        }
                        break;
                    case 2:
                        setBit.add(SymbologyType.SymbologyType_QR);
                        Symbologies.QRProperties props2 = new Symbologies.QRProperties();
                        if(b) {
                            props2.restoreSavedSettings(context);
                        } else {
                            props2.setDefaults(context);
                        }
                        break;
                    case 3:
                        setBit.add(SymbologyType.SymbologyType_Aztec);
                        Symbologies.AztecProperties props3 = new Symbologies.AztecProperties();
                        if(b){
                            props3.restoreSavedSettings(context);
                        } else {
                            props3.setDefaults(context);
                        }
                        break;
                    case 4:
                        setBit.add(SymbologyType.SymbologyType_MC);
                        Symbologies.MaxiCodeProperties props4 = new Symbologies.MaxiCodeProperties();
                        if(b){
                            props4.restoreSavedSettings(context);
                        } else {
                            props4.setDefaults(context);
                        }
                        break;
                    case 5:
                        setBit.add(SymbologyType.SymbologyType_PDF417);
                        Symbologies.PDF417Properties props5 = new Symbologies.PDF417Properties();
                        if(b){
                            props5.restoreSavedSettings(context);
                        } else {
                            props5.setDefaults(context);
                        }
                        break;
                    case 6:
                        setBit.add(SymbologyType.SymbologyType_MPDF);
                        Symbologies.MicroPDF417Properties props6 = new Symbologies.MicroPDF417Properties();
                        if(b){
                            props6.restoreSavedSettings(context);
                        } else {
                            props6.setDefaults(context);
                        }
                        break;
                    case 7:
                        setBit.add(SymbologyType.SymbologyType_CCA);
                        Symbologies.CompositeCodeProperties props7 = new Symbologies.CompositeCodeProperties();
                        // All three composite components share one properties class, so each bit
                        // sets only its own component flag. With b false the flag is set to true;
                        // with b true the saved flag is read back and written again.
                        boolean value = true;
                        if(b) {
                            value = props7.isCcaDecodingEnabled(context);
                        }
                        props7.setCcaDecodingEnabled(context, value);
                        break;
                    case 8:
                        setBit.add(SymbologyType.SymbologyType_CCB);
                        Symbologies.CompositeCodeProperties props8 = new Symbologies.CompositeCodeProperties();
                        boolean value2 = true;
                        if(b) {
                            value2 = props8.isCcbDecodingEnabled(context);
                        }
                        props8.setCcbDecodingEnabled(context, value2);
                        break;
                    case 9:
                        setBit.add(SymbologyType.SymbologyType_CCC);
                        Symbologies.CompositeCodeProperties props9 = new Symbologies.CompositeCodeProperties();
                        boolean value3 = true;
                        if(b) {
                            value3 = props9.isCccDecodingEnabled(context);
                        }
                        props9.setCccDecodingEnabled(context, value3);
                        break;
                    case 10:
                        setBit.add(SymbologyType.SymbologyType_Code39);
                        Symbologies.Code39Properties props10 = new Symbologies.Code39Properties();
                        if(b){
                            props10.restoreSavedSettings(context);
                        } else {
                            props10.setDefaults(context);
                        }
                        break;
                    case 11:
                        setBit.add(SymbologyType.SymbologyType_Interleaved2of5);
                        Symbologies.Interleaved2of5Properties props11 = new Symbologies.Interleaved2of5Properties();
                        if(b){
                            props11.restoreSavedSettings(context);
                        } else {
                            props11.setDefaults(context);
                        }
                        break;
                    case 12:
                        setBit.add(SymbologyType.SymbologyType_Codabar);
                        Symbologies.CodabarProperties props12 = new Symbologies.CodabarProperties();
                        if(b){
                            props12.restoreSavedSettings(context);
                        } else {
                            props12.setDefaults(context);
                        }
                        break;
                    case 13:
                        setBit.add(SymbologyType.SymbologyType_Code128);
                        Symbologies.Code128Properties props13 = new Symbologies.Code128Properties();
                        if(b){
                            props13.restoreSavedSettings(context);
                        } else {
                            props13.setDefaults(context);
                        }
                        break;
                    case 14:
                        setBit.add(SymbologyType.SymbologyType_Code93);
                        Symbologies.Code93Properties props14 = new Symbologies.Code93Properties();
                        if(b){
                            props14.restoreSavedSettings(context);
                        } else {
                            props14.setDefaults(context);
                        }
                        break;
                    case 15:
                        setBit.add(SymbologyType.SymbologyType_UPCA);
                        Symbologies.UPCAProperties props15 = new Symbologies.UPCAProperties();
                        if(b){
                            props15.restoreSavedSettings(context);
                        } else {
                            props15.setDefaults(context);
                        }
                        break;
                    case 16:
                        setBit.add(SymbologyType.SymbologyType_UPCE);
                        Symbologies.UPCEProperties props16 = new Symbologies.UPCEProperties();
                        if(b){
                            props16.restoreSavedSettings(context);
                        } else {
                            props16.setDefaults(context);
                        }
                        break;
                    case 17:
                        setBit.add(SymbologyType.SymbologyType_EAN13);
                        Symbologies.EAN13Properties props17 = new Symbologies.EAN13Properties();
                        if(b){
                            props17.restoreSavedSettings(context);
                        } else {
                            props17.setDefaults(context);
                        }
                        break;
                    case 18:
                        setBit.add(SymbologyType.SymbologyType_EAN8);
                        Symbologies.EAN8Properties props18 = new Symbologies.EAN8Properties();
                        if(b){
                            props18.restoreSavedSettings(context);
                        } else {
                            props18.setDefaults(context);
                        }
                        break;
                    case 19:
                        setBit.add(SymbologyType.SymbologyType_DB14);
                        Symbologies.GS1DataBar14Properties props19 = new Symbologies.GS1DataBar14Properties();
                        // The Omni/Truncated flag starts on, true, when not restoring. Stacked,
                        // Limited, Expanded and Expanded Stacked in the following cases start off,
                        // false, so licensing those bits turns them on only if saved settings say
                        // so.
                        boolean value4 = true;
                        if(b) {
                            value4 = props19.isOmniTruncatedDecodingEnabled(context);
                        }
                        props19.setOmniTruncatedDecodingEnabled(context, value4);
                        break;
                    case 20:
                        setBit.add(SymbologyType.SymbologyType_DataBarStacked);
                        Symbologies.GS1DataBar14Properties props20 = new Symbologies.GS1DataBar14Properties();
                        boolean value5 = false;
                        if(b) {
                            value5 = props20.isStackedDecodingEnabled(context);
                        }
                        props20.setStackedDecodingEnabled(context, value5);
                        break;
                    case 21:
                        setBit.add(SymbologyType.SymbologyType_DataBarLimited);
                        Symbologies.GS1DataBar14Properties props21 = new Symbologies.GS1DataBar14Properties();
                        boolean value6 = false;
                        if(b) {
                            value6 = props21.isLimitedDecodingEnabled(context);
                        }
                        props21.setLimitedDecodingEnabled(context, value6);
                        break;
                    case 22:
                        setBit.add(SymbologyType.SymbologyType_DataBarExpanded);
                        Symbologies.GS1DataBar14Properties props22 = new Symbologies.GS1DataBar14Properties();
                        boolean value7 = false;
                        if(b) {
                            value7 = props22.isExpandedDecodingEnabled(context);
                        }
                        props22.setExpandedDecodingEnabled(context, value7);
                        break;
                    case 23:
                        setBit.add(SymbologyType.SymbologyType_DataBarExpandedStacked);
                        Symbologies.GS1DataBar14Properties props23 = new Symbologies.GS1DataBar14Properties();
                        boolean value8 = false;
                        if(b) {
                            value8 = props23.isExpandedStackDecodingEnabled(context);
                        }
                        props23.setExpandedStackDecodingEnabled(context, value8);
                        break;
                    case 24:
                        setBit.add(SymbologyType.SymbologyType_HanXin);
                        Symbologies.HanXinCodeProperties props24 = new Symbologies.HanXinCodeProperties();
                        if(b){
                            props24.restoreSavedSettings(context);
                        } else {
                            props24.setDefaults(context);
                        }
                        break;
                    case 25:
                        setBit.add(SymbologyType.SymbologyType_QRMicro);
                        Symbologies.MicroQRProperties props25 = new Symbologies.MicroQRProperties();
                        if(b){
                            props25.restoreSavedSettings(context);
                        } else {
                            props25.setDefaults(context);
                        }
                        break;
                    case 26:
                        setBit.add(SymbologyType.SymbologyType_QRModel1);
                        Symbologies.QRProperties props26 = new Symbologies.QRProperties();
                        if(b) {
                            props26.restoreSavedSettings(context);
                        } else {
                            // Bit 26 shares QRProperties with bit 2. When not restoring, it only
                            // turns Model 1 decoding on instead of calling setDefaults. When both
                            // bits are set and b is true, the saved QR settings are restored
                            // twice.
                            props26.setModel1DecodingEnabled(context, true);
                        }
                        break;
                    case 27:
                        setBit.add(SymbologyType.SymbologyType_GridMatrix);
                        Symbologies.GridMatrixProperties props27 = new Symbologies.GridMatrixProperties();
                        if(b){
                            props27.restoreSavedSettings(context);
                        } else {
                            props27.setDefaults(context);
                        }
                        break;
                    case 28:
                        setBit.add(SymbologyType.SymbologyType_DC);
                        Symbologies.DotCodeProperties props28 = new Symbologies.DotCodeProperties();
                        if(b){
                            props28.restoreSavedSettings(context);
                        } else {
                            props28.setDefaults(context);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return setBit;
    }

    /**
     * Decodes with the charset named ASCII, which Java resolves to US-ASCII; bytes 0x80 and above
     * become the U+FFFD replacement character instead of causing an error. The catch falls back to
     * the platform default charset.
     */
    public static String makeAsciiString(byte[] rawBytes) {
    	String returnString;
    	
    	try {
    		returnString = new String(rawBytes, "ASCII");
    	}
    	catch(UnsupportedEncodingException e) {
    		returnString = new String(rawBytes);
    	}
    	
    	return returnString;
    }
    
    /**
     * Follows the same pattern with a charset chosen by the caller. An unknown name falls back to
     * the platform default instead of throwing, so a misspelt name silently changes the decoding.
     * A null name is not caught and throws NullPointerException.
     */
    public static String makeStringUsingCharset(byte[] rawBytes, String charSet) {
    	String returnString;
    	
    	try {
    		returnString = new String(rawBytes, charSet);
    	}
    	catch(UnsupportedEncodingException e) {
    		returnString = new String(rawBytes);
    	}
    	
    	return returnString;
    }

    /**
     * Reads bytes from a file and stores them in a ByteBuffer.
     *
     * @param fullPathAndFileName Full pathname to of the file to load.
     */
    public static ByteBuffer readRawByteBufferFile(String fullPathAndFileName, ByteBuffer returnBuffer) {
        // Loads a whole file into a new direct buffer sized to the file and rewinds it for
        // reading. The returnBuffer argument acts only as a fallback: if opening the file fails it
        // is returned untouched, while a failure after allocation returns the new, partly filled
        // buffer. Try-with-resources closes the file in every case.
        Debug.debug(logTag, "readRawByteBufferFile(" + fullPathAndFileName + ")");

		try (FileInputStream input = new FileInputStream(fullPathAndFileName)) {
            FileChannel fileChannel = input.getChannel();
    		// The file size is cast to int, so this path expects files under 2 GB. The buffer's
    		// capacity equals the file length exactly.
    		returnBuffer = ByteBuffer.allocateDirect((int)fileChannel.size());
    		
    		fileChannel.read(returnBuffer);
    		
    		// Rewind the buffer to its start point
    		returnBuffer.rewind();
    		
    		Debug.debug(logTag, "readRawByteBufferFile(" + fullPathAndFileName + ") completed.");
        }
        catch(IOException e) {
        	Log.e(logTag, "Could not read raw bytes: ", e);
        }
		
		return returnBuffer;
    }

    /*
     * Packs the Y sample and the interleaved chroma pair of each pixel of a semi-planar
     * frame into the R, G and B channels.
     */
    private static void convertYuvToRgb(int width, int height, byte[] data,
                                        int[] argb8888) {
        // Performs no colour conversion. R receives Y, G receives U and B receives V, with each
        // chroma pair read in V-then-U order. fastGetBitmap's colour matrix depends on this
        // channel layout.
        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++) {
            // Two consecutive rows share one chroma row: rows 0 and 1 both start at frameSize, and
            // rows 2 and 3 at frameSize + width. Example for 4 × 2: frameSize is 8, so both rows
            // read chroma from bytes 8 to 11.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & (data[yp])) ;

                // A new pair is read only on even columns, so pixels 0 and 1 share bytes 8 and 9
                // and pixels 2 and 3 share bytes 10 and 11. With an odd width, the last pixel
                // still reads a full pair.
                if ((i & 1) == 0) {
                    v = (0xff & (data[uvp++]));
                    u = (0xff & (data[uvp++]));
                }

                // Color.rgb sets alpha to 255. After the 0xff masks, y, u and v are each within 0
                // to 255, so no channel spills into another.
                argb8888[yp] = Color.rgb(y, u, v);
            }
        }
    }

    /**
     * Converts NV21 bytes to ARGB ints in a single native pass and wraps them in an ARGB_8888
     * bitmap of width × height. No colour matrix is applied in Java, unlike fastGetBitmap, so the
     * colours come entirely from NV21ToRGB32.
     */
    public static Bitmap reallyFastGetBitmap(byte[] data, int width,int height) {
        int[] bitmap = new int[width * height];
        NV21ToRGB32(data, bitmap, width, height);
        return Bitmap.createBitmap(bitmap, width, height,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Converts a resolution enum to the buffer size
     * @param resolution : the resolution enum
     */
    public static Size resolutionToSize(Resolution resolution) {
        // Maps each resolution constant to its width and height, wider side first, for example
        // 1280 × 720. An unknown constant is logged and gives 0 × 0, which callers must treat as
        // invalid. A null resolution throws NullPointerException at the switch.
        switch (resolution) {
            case Resolution_640x480: {
                return new Size(640, 480);
            }
            case Resolution_1280x720: {
                return new Size(1280, 720);
            }
            case Resolution_1920x1080: {
                return new Size(1920, 1080);
            }
            case Resolution_3840x2160: {
                return new Size(3840, 2160);
            }
            default: {
                Log.e(logTag, "Unknown value for resolution: " + resolution);
                return new Size(0, 0);
            }
        }
    }

    /**
     * Rotate the Bitmap to match the camera orientation
     * @param bitmap : the original image Bitmap
     * @param context : the context
     * @return the rotated Bitmap to match the camera orientation
     */
    public static Bitmap rotateBitmapToMatchCamera(Bitmap bitmap, Context context) {
        // Rotates by 90 degrees clockwise only when the screen is portrait, returning a new bitmap
        // with width and height swapped. In landscape or square orientation, the same bitmap
        // object is returned. The timing log covers only the rotation.
        int orientation = getScreenOrientation(context);
        if(Configuration.ORIENTATION_PORTRAIT == orientation) {
            long t0 = System.currentTimeMillis();

            Matrix mtx = new Matrix();
            mtx.postRotate((float) 90);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    mtx, true);
            long t1 = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (t1 - t0) + " ms");
        }
        return bitmap;
    }

    /**
     * Transposes a Y-channel for the camera orientation
     * @param bytes : Y-channel
     * @param width : width of the buffer
     * @param height : height of the buffer
     * @param context : the context
     */
    public static byte[] rotateBytesToMatchCamera(byte[] bytes, int width, int height, Context context) {
        // Always rotates a one-byte-per-pixel plane 90 degrees clockwise, whatever the screen
        // orientation; the output is height wide and width tall. Example with width 3, height 2
        // and rows a b c / d e f: the output rows are d a, e b and f c. bytes must hold at least
        // width × height entries.
        long t0 = System.currentTimeMillis();

        byte[] out = new byte[width * height];

        for (int j = 0; j < width; j++) {
            for (int i = 0; i < height; i++) {
                // The source pixel at column j, row i lands in output row j at column height - 1 -
                // i. That reversal is what turns the image clockwise rather than just transposing
                // it.
                out[j * height + (height - i - 1)] = bytes[i * width + j];
            }
        }

        long t1 = System.currentTimeMillis();
        Debug.verbose(logTag, "Rotate time " + (t1 - t0) + " ms");

        return out;
    }

    /**
     * Rotate the RGB data to match the camera orientation
     * @param bitmap : the original image Bitmap
     * @param width : the width
     * @param height : the height
     * @param context : the context
     * @return the rotated Bitmap to match the camera orientation
     */
    public static int[] rotateRgbToMatchCamera(int[] bitmap, int width, int height, Context context) {
        // Uses the same clockwise index mapping as rotateBytesToMatchCamera, but for ARGB ints and
        // only when the screen is portrait. Otherwise the input array itself is returned, so
        // callers cannot assume they received a copy.
        int orientation = getScreenOrientation(context);
        if(Configuration.ORIENTATION_PORTRAIT == orientation) {
            long t0 = System.currentTimeMillis();

            int[] out = new int[width * height];

            for (int j = 0; j < width; j++) {
                for (int i = 0; i < height; i++) {
                    out[j * height + (height - i - 1)] = bitmap[i * width + j];
                }
            }

            long t1 = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (t1 - t0) + " ms");

            return out;
        }

        return bitmap;
    }

    /**
     * Asks the media scanner to index the given file.
     */
    private static void scanMediaFile(Context context, File file) {
        // Sends the media-scanner broadcast for one file, using a file: URI built from its path,
        // so the media store indexes it.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Compresses a bitmap in the given format and writes it to the "CortexDecoder" directory
     * located within the "Pictures" directory.
     */
    private static void saveBitmap2(Context context, String name, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Writes the bitmap into a fixed subfolder of Pictures under the storage root, then
        // requests a media scan. An existing file with the same name is overwritten. I/O errors
        // are logged and not rethrown, so callers get no sign of failure.
        Debug.debug(logTag, "saveBitmap(" + name + ")");
        // Only JPEG gets the jpg extension; PNG and any other format, such as WEBP, get png
        // whatever the encoder writes.
        String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : "png";

        File picturesRootDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File cdDir = new File(picturesRootDir, "CortexDecoder");

        // If creating the folder fails, opening the file below throws FileNotFoundException, which
        // the catch logs.
        if (!cdDir.exists()) {
            cdDir.mkdirs();
        }

        File file = new File(cdDir, String.format("%s.%s", name, extension));
        Log.i(logTag, "Saving image \"" + file + "\"");

        try {
            file.createNewFile();
            FileOutputStream output = new FileOutputStream(file);
            // Quality 80 affects JPEG output; PNG is lossless and ignores it.
            bitmap.compress(format, 80, output);
            output.close();
            // The scan is requested only after the stream is closed, so the scanner sees the
            // finished file.
            scanMediaFile(context, file);
            Debug.debug(logTag, "saveBitmap(" + name + ") done");
        }
        catch(IOException e) {
            Log.e(logTag, "Could not write jpeg: ", e);
        }
    }

    /**
     * Converts a bitmap to a JPEG and writes it to a file.
     *
     * @param context The Context instance associated with the calling Activity.
     * @param name Name of the file to write the JPEG image to.
     * @param bitmap The bitmap image to write to disk.
     */
    public static void saveJpeg(Context context, String name, Bitmap bitmap) {
        // Fixes the format to JPEG, so the file becomes name.jpg in the pictures subfolder.
        saveBitmap2(context, name, bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Converts a bitmap to a PNG and writes it to a file.
     *
     * @param context The Context instance associated with the calling Activity.
     * @param name Name of the file to write the PNG image to.
     * @param bitmap The bitmap image to write to disk.
     */
    public static void savePng(Context context, String name, Bitmap bitmap) {
        // Same as saveJpeg, but writes name.png.
        saveBitmap2(context, name, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * Write to a file the contents of the ByteBuffer passed.
     *
     * @param fileName Name of the file to write the ByteBuffer to. The file is stored in the
     *                 "CortexDecoder" directory located within the "Pictures" directory. The
     *                 extension should be specified in this name.
     * @param buffer ByteBuffer containing the memory to write to a file
     */
    public static void saveRawByteBuffer(String fileName, ByteBuffer buffer) {
    	// Writes the bytes from position 0 up to the buffer's limit into the pictures subfolder,
    	// overwriting any file with the same name. The rewind before the write stops earlier reads
    	// from shortening the output, and the rewind after it leaves the caller at position 0
    	// instead of the limit. I/O errors are logged, not thrown.
    	Debug.debug(logTag, "saveRawByteBuffer(" + fileName + ")");
    	
    	// Rewind the buffer to its start point
		buffer.rewind();
    	
        File picturesRootDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File cdDir = new File(picturesRootDir, "CortexDecoder");

        if (!cdDir.exists()) {
            cdDir.mkdirs();
        }

        File file = new File(cdDir, fileName);

        try {        	
        	try (FileOutputStream output = new FileOutputStream(file)) {
            FileChannel fileChannel = output.getChannel();
    		
    		fileChannel.write(buffer);
    		
    		// Closing the channel also closes the stream, so the later automatic close by
    		// try-with-resources has no further effect.
    		fileChannel.close();
    		
    		// Rewind the buffer to its start point
    		buffer.rewind();
    		
    		Debug.debug(logTag, "saveRawByteBuffer(" + fileName + ") completed.");
        	}
        }
        catch(IOException e) {
        	Log.e(logTag, "Could not write raw bytes: ", e);
        }
    }

    /**
     * Converts a symbology type to a string
     *
     * @param type The SymbologyType to convert
     */
    public static String stringFromSymbologyType(SymbologyType type) {
        // Gives the display name of a symbology type. Any constant not listed, such as TLC39, is
        // logged and yields ERROR, and a null type throws NullPointerException at the switch.
        switch (type) {
            case SymbologyType_Undefined:
                return "Undefined";
            case SymbologyType_GC:
                return "Go Code";
            case SymbologyType_DataMatrix:
                return "Data Matrix";
            case SymbologyType_QR:
                return "QR Code";
            case SymbologyType_Aztec:
                return "Aztec";
            case SymbologyType_MC:
                return "MaxiCode";
            case SymbologyType_PDF417:
                return "PDF417";
            case SymbologyType_MPDF:
                return "MicroPDF417";
            case SymbologyType_Code39:
                return "Code 39";
            case SymbologyType_Interleaved2of5:
                return "Interleaved 2 of 5";
            case SymbologyType_Codabar:
                return "Codabar";
            case SymbologyType_Code128:
                return "Code 128";
            case SymbologyType_Code93:
                return "Code 93";
            case SymbologyType_UPCA:
                return "UPC-A";
            case SymbologyType_UPCE:
                return "UPC-E";
            case SymbologyType_EAN13:
                return "EAN-13";
            case SymbologyType_EAN8:
                return "EAN-8";
            case SymbologyType_DB14:
                return "GS1 DataBar Omni/Truncated";
            case SymbologyType_CCA:
                return "CCA";
            case SymbologyType_CCB:
                return "CCB";
            case SymbologyType_CCC:
                return "CCC";
            case SymbologyType_DataBarStacked:
                return "GS1 DataBar Stacked/Stacked Omni";
            case SymbologyType_DataBarLimited:
                return "GS1 DataBar Limited";
            case SymbologyType_DataBarExpanded:
                return "GS1 DataBar Expanded";
            case SymbologyType_DataBarExpandedStacked:
                return "GS1 DataBar Expanded Stacked";
            case SymbologyType_HanXin:
                return "Han Xin";
            case SymbologyType_QRMicro:
                return "Micro QR Code";
            case SymbologyType_QRModel1:
                return "Model 1 QR Code";
            case SymbologyType_CustomNC:
                return "Custom NC";
            case SymbologyType_Custom02:
                return "Custom 02";
            case SymbologyType_Extended:
                return "Extended";
            case SymbologyType_Code11:
                return "Code 11";
            case SymbologyType_Code32:
                return "Code 32";
            case SymbologyType_Plessy:
                return "Plessey";
            case SymbologyType_MSIPlessy:
                return "MSI Plessey";
            case SymbologyType_Telepen:
                return "Telepen";
            case SymbologyType_Trioptic:
                return "Trioptic";
            case SymbologyType_Pharmacode:
                return "Pharmacode";
            case SymbologyType_Matrix2of5:
                return "Matrix 2 of 5";
            case SymbologyType_Straight2of5:
                return "Straight 2 of 5";
            case SymbologyType_Code49:
                return "Code 49";
            case SymbologyType_Codr16k:
                return "Codr 16k";
            case SymbologyType_CodablockF:
                return "Codablock F";
            case SymbologyType_USPSPostnet:
                return "USPS Postnet";
            case SymbologyType_USPSPlanet:
                return "USPS Planet";
            case SymbologyType_USPSIntelligentMail:
                return "USPS Intelligent Mail";
            case SymbologyType_AustraliaPost:
                return "Australia Post";
            case SymbologyType_DutchPost:
                return "Dutch Post";
            case SymbologyType_JapanMail:
                return "Japan Mail";
            case SymbologyType_RoyalMail:
                return "Royal Mail";
            case SymbologyType_UPU:
                return "UPU";
            case SymbologyType_KoreaPost:
                return "Korea Post";
            case SymbologyType_HongKong2of5:
                return "Hong Kong 2 of 5";
            case SymbologyType_NEC2of5:
                return "NEC 2 of 5";
            case SymbologyType_IATA2of5:
                return "IATA 2 of 5";
            case SymbologyType_CanadaPost:
                return "Canada Post";
            case SymbologyType_Pro1:
                return "Pro1";
            case SymbologyType_BC412:
                return "BC412";
            case SymbologyType_GridMatrix:
                return "Grid Matrix";
            case SymbologyType_DataBarStacked_CCA:
                return "DataBar Stacked CCA";
            case SymbologyType_DataBarStacked_CCB:
                return "DataBar Stacked CCB";
            case SymbologyType_DataBarStacked_CCC:
                return "DataBar Stacked CCC";
            case SymbologyType_DataBarLimited_CCA:
                return "DataBar Limited CCA";
            case SymbologyType_DataBarLimited_CCB:
                return "DataBar Limited CCB";
            case SymbologyType_DataBarLimited_CCC:
                return "DataBar Limited CCC";
            case SymbologyType_DataBarExpanded_CCA:
                return "DataBar Expanded CCA";
            case SymbologyType_DataBarExpanded_CCB:
                return "DataBar Expanded CCB";
            case SymbologyType_DataBarExpanded_CCC:
                return "DataBar Expanded CCC";
            case SymbologyType_DataBarExpandedStacked_CCA:
                return "DataBar Expanded Stacked CCA";
            case SymbologyType_DataBarExpandedStacked_CCB:
                return "DataBar Expanded Stacked CCB";
            case SymbologyType_DataBarExpandedStacked_CCC:
                return "DataBar Expanded Stacked CCC";
            case SymbologyType_Code128_CCA:
                return "Code 128 CCA";
            case SymbologyType_Code128_CCB:
                return "Code 128 CCB";
            case SymbologyType_Code128_CCC:
                return "Code 128 CCC";
            case SymbologyType_DB14_CCA:
                return "GS1 DataBar 14 CCA";
            case SymbologyType_DB14_CCB:
                return "GS1 DataBar 14 CCB";
            case SymbologyType_DB14_CCC:
                return "GS1 DataBar 14 CCC";
            case SymbologyType_UPCA_CCA:
                return "UPC-A CCA";
            case SymbologyType_UPCA_CCB:
                return "UPC-A CCB";
            case SymbologyType_UPCA_CCC:
                return "UPC-A CCC";
            case SymbologyType_UPCE_CCA:
                return "UPC-E CCA";
            case SymbologyType_UPCE_CCB:
                return "UPC-E CCB";
            case SymbologyType_UPCE_CCC:
                return "UPC-E CCC";
            case SymbologyType_EAN13_CCA:
                return "EAN-13 CCA";
            case SymbologyType_EAN13_CCB:
                return "EAN-13 CCB";
            case SymbologyType_EAN13_CCC:
                return "EAN-13 CCC";
            case SymbologyType_EAN8_CCA:
                return "EAN-8 CCA";
            case SymbologyType_EAN8_CCB:
                return "EAN-8 CCB";
            case SymbologyType_EAN8_CCC:
                return "EAN-8 CCC";
            case SymbologyType_DC:
                return "DotCode";
            default:
                Log.e(logTag, "Unknown symbology type " + type);
                return "ERROR";
        }
    }

    /**
     * Converts symbology type to an internal scanner symbology handle
     * @param type the input type
     * @return the internal symbology handle, or 0 if there is none
     */
    public static int symbologyHandle(SymbologyType type) {
        // Maps a type to its numeric handle. Most handles are the same numbers applyIntConfig uses
        // as enable codes, for example DataMatrix 101 and Code 128 110. Undefined, Extended and
        // IATA 2 of 5 all return 1, while unlisted types such as Go Code, Pharmacode and the
        // composite variants return 0.
        switch (type) {
            case SymbologyType_Undefined:
                return 1;
            case SymbologyType_DataMatrix:
                return 101;
            case SymbologyType_QR:
                return 102;
            case SymbologyType_Aztec:
                return 103;
            case SymbologyType_MC:
                return 104;
            case SymbologyType_PDF417:
                return 105;
            case SymbologyType_MPDF:
                return 106;

            case SymbologyType_Code128:
                return 110;
            case SymbologyType_Code39:
                return 111;
            case SymbologyType_Code93:
                return 112;
            case SymbologyType_Interleaved2of5:
                return 113;
            case SymbologyType_Codabar:
                return 114;
            case SymbologyType_UPCA:
                return 115;
            case SymbologyType_UPCE:
                return 116;
            case SymbologyType_EAN13:
                return 117;
            case SymbologyType_EAN8:
                return 118;

            case SymbologyType_HanXin:
                return 127;
            case SymbologyType_QRMicro:
                return 128;
            case SymbologyType_Extended:
                return 1;

            case SymbologyType_Code11:
                return 140;
            case SymbologyType_Code32:
                return 141;
            case SymbologyType_Plessy:
                return 142;
            case SymbologyType_MSIPlessy:
                return 143;
            case SymbologyType_Telepen:
                return 144;
            case SymbologyType_Trioptic:
                return 145;

            case SymbologyType_Matrix2of5:
                return 147;
            case SymbologyType_Straight2of5:
                return 148;
            case SymbologyType_Code49:
                return 149;

            case SymbologyType_USPSPostnet:
                return 153;
            case SymbologyType_USPSPlanet:
                return 154;
            case SymbologyType_USPSIntelligentMail:
                return 155;

            case SymbologyType_AustraliaPost:
                return 157;
            case SymbologyType_DutchPost:
                return 158;
            case SymbologyType_JapanMail:
                return 159;
            case SymbologyType_RoyalMail:
                return 160;
            case SymbologyType_UPU:
                return 156;
            case SymbologyType_KoreaPost:
                return 161;
            case SymbologyType_HongKong2of5:
                return 152;
            case SymbologyType_NEC2of5:
                return 162;
            case SymbologyType_IATA2of5:
                return 1;
            case SymbologyType_CanadaPost:
                return 164;

            case SymbologyType_GridMatrix:
                return 130;
            default:
                return 0;
        }
    }
    
    /**
     * Maps a library symbology id to a SymbologyType
     * @param rawLibDef the library symbology id
     * @return the matching SymbologyType, or SymbologyType_Undefined
     */
    public static SymbologyType typeFromLibDef(int rawLibDef) {
    	// Decodes a main-symbology id. Base types are single bits matching the bit positions in
    	// getLicensedSym, so 1 is Go Code and 8192 is Code 128. Composite variants add the CCA,
    	// CCB or CCC bit, 128, 256 or 512, to the base: 8192 + 128 = 8320 is Code 128 CCA. Any
    	// other value, including two base bits together, returns Undefined.
    	SymbologyType type = SymbologyType.SymbologyType_Undefined;
    	
    	switch(rawLibDef) {
    		case 1:
    			type = SymbologyType.SymbologyType_GC;
    			break;
    		case 2:
    			type = SymbologyType.SymbologyType_DataMatrix;
    			break;
    		case 4:
    			type = SymbologyType.SymbologyType_QR;
    			break;
    		case 8:
    			type = SymbologyType.SymbologyType_Aztec;
    			break;
    		case 16:
    			type = SymbologyType.SymbologyType_MC;
    			break;
    		case 32:
    			type = SymbologyType.SymbologyType_PDF417;
    			break;
    		case 64:
    			type = SymbologyType.SymbologyType_MPDF;
    			break;
    		case 128:
    			type = SymbologyType.SymbologyType_CCA;
    			break;
    		case 256:
    			type = SymbologyType.SymbologyType_CCB;
    			break;
    		case 512:
    			type = SymbologyType.SymbologyType_CCC;
    			break;

            case 8192:
                type = SymbologyType.SymbologyType_Code128;
                break;
            case 8320:
                type = SymbologyType.SymbologyType_Code128_CCA;
                break;
            case 8448:
                type = SymbologyType.SymbologyType_Code128_CCB;
                break;
            case 8704:
                type = SymbologyType.SymbologyType_Code128_CCC;
                break;
    		case 1024:
    			type = SymbologyType.SymbologyType_Code39;
    			break;
    		case 16384:
    			type = SymbologyType.SymbologyType_Code93;
    			break;
    		case 2048:
    			type = SymbologyType.SymbologyType_Interleaved2of5;
    			break;
    		case 4096:
    			type = SymbologyType.SymbologyType_Codabar;
    			break;

            case 32768:
                type = SymbologyType.SymbologyType_UPCA;
                break;
            case 32896:
                type = SymbologyType.SymbologyType_UPCA_CCA;
                break;
            case 33024:
                type = SymbologyType.SymbologyType_UPCA_CCB;
                break;
            case 33280:
                type = SymbologyType.SymbologyType_UPCA_CCC;
                break;

            case 65536:
                type = SymbologyType.SymbologyType_UPCE;
                break;
            case 65664:
                type = SymbologyType.SymbologyType_UPCE_CCA;
                break;
            case 65792:
                type = SymbologyType.SymbologyType_UPCE_CCB;
                break;
            case 66048:
                type = SymbologyType.SymbologyType_UPCE_CCC;
                break;

            case 131072:
                type = SymbologyType.SymbologyType_EAN13;
                break;
            case 131200:
                type = SymbologyType.SymbologyType_EAN13_CCA;
                break;
            case 131328:
                type = SymbologyType.SymbologyType_EAN13_CCB;
                break;
            case 131584:
                type = SymbologyType.SymbologyType_EAN13_CCC;
                break;

            case 262144:
                type = SymbologyType.SymbologyType_EAN8;
                break;
            case 262272:
                type = SymbologyType.SymbologyType_EAN8_CCA;
                break;
            case 262400:
                type = SymbologyType.SymbologyType_EAN8_CCB;
                break;
            case 262656:
                type = SymbologyType.SymbologyType_EAN8_CCC;
                break;

            case 524288:
                type = SymbologyType.SymbologyType_DB14;
                break;
            case 524416:
                type = SymbologyType.SymbologyType_DB14_CCA;
                break;
            case 524544:
                type = SymbologyType.SymbologyType_DB14_CCB;
                break;
            case 524800:
                type = SymbologyType.SymbologyType_DB14_CCC;
                break;

            case 1048576:
                type = SymbologyType.SymbologyType_DataBarStacked;
                break;
            case 1048704:
                type = SymbologyType.SymbologyType_DataBarStacked_CCA;
                break;
            case 1048832:
                type = SymbologyType.SymbologyType_DataBarStacked_CCB;
                break;
            case 1049088:
                type = SymbologyType.SymbologyType_DataBarStacked_CCC;
                break;

            case 2097152:
                type = SymbologyType.SymbologyType_DataBarLimited;
                break;
            case 2097280:
                type = SymbologyType.SymbologyType_DataBarLimited_CCA;
                break;
            case 2097408:
                type = SymbologyType.SymbologyType_DataBarLimited_CCB;
                break;
            case 2097664:
                type = SymbologyType.SymbologyType_DataBarLimited_CCC;
                break;

            case 4194304:
                type = SymbologyType.SymbologyType_DataBarExpanded;
                break;
            case 4194432:
                type = SymbologyType.SymbologyType_DataBarExpanded_CCA;
                break;
            case 4194560:
                type = SymbologyType.SymbologyType_DataBarExpanded_CCB;
                break;
            case 4194816:
                type = SymbologyType.SymbologyType_DataBarExpanded_CCC;
                break;

            case 8388608:
                type = SymbologyType.SymbologyType_DataBarExpandedStacked;
                break;
            case 8388736:
                type = SymbologyType.SymbologyType_DataBarExpandedStacked_CCA;
                break;
            case 8388864:
                type = SymbologyType.SymbologyType_DataBarExpandedStacked_CCB;
                break;
            case 8389120:
                type = SymbologyType.SymbologyType_DataBarExpandedStacked_CCC;
                break;

    		case 16777216:
    			type = SymbologyType.SymbologyType_HanXin;
    			break;
    		case 33554432:
    			type = SymbologyType.SymbologyType_QRMicro;
    			break;
    		case 67108864:
    			type = SymbologyType.SymbologyType_QRModel1;
    			break;
    			
    		case 134217728:
    			type = SymbologyType.SymbologyType_GridMatrix;
    			break;
    		
            case 268435456:
                type = SymbologyType.SymbologyType_DC;
                break;
    			
            // Bits 30 and 29 lie above the DotCode bit, 0x10000000, and map to the two custom
            // types.
            case 0x40000000:
                type = SymbologyType.SymbologyType_CustomNC;
                break;
            
            case 0x20000000:
                type = SymbologyType.SymbologyType_Custom02;
                break;
    	}
    	
    	return type;
    }
    
    /**
     * Maps a library extended symbology id to a SymbologyType
     * @param rawLibDefExt the library extended symbology id
     * @return the matching SymbologyType, or SymbologyType_Undefined
     */
    public static SymbologyType typeFromLibDefExtended(int rawLibDefExt) {
    	// Decodes an extended-symbology id. Each type is one bit whose position matches
    	// getLicensedExtendedSym, from 1 for Code 11 at bit 0 up to 33554432 for BC412 at bit 25.
    	// Zero maps to Extended, and the sign bit alone, Integer.MIN_VALUE, maps to Pro1. Anything
    	// else, including bit 26, which getLicensedExtendedSym treats as TLC39, returns Undefined.
    	SymbologyType type = SymbologyType.SymbologyType_Undefined;
    	
    	switch(rawLibDefExt) {
    		case -2147483648:
    			type = SymbologyType.SymbologyType_Pro1;
    			break;
    		case 0:
    			type = SymbologyType.SymbologyType_Extended;
    			break;
    		case 1:
    			type = SymbologyType.SymbologyType_Code11;
    			break;
    		case 2:
    			type = SymbologyType.SymbologyType_Code32;
    			break;
    		case 4:
    			type = SymbologyType.SymbologyType_Plessy;
    			break;
    		case 8:
    			type = SymbologyType.SymbologyType_MSIPlessy;
    			break;
    		case 16:
    			type = SymbologyType.SymbologyType_Telepen;
    			break;
    		case 32:
    			type = SymbologyType.SymbologyType_Trioptic;
    			break;
    		case 64:
    			type = SymbologyType.SymbologyType_Pharmacode;
    			break;
    		case 128:
    			type = SymbologyType.SymbologyType_Matrix2of5;
    			break;
    		case 256:
    			type = SymbologyType.SymbologyType_Straight2of5;
    			break;
    		case 512:
    			type = SymbologyType.SymbologyType_Code49;
    			break;
    		case 1024:
    			type = SymbologyType.SymbologyType_Codr16k;
    			break;
    		case 2048:
    			type = SymbologyType.SymbologyType_CodablockF;
    			break;
    		case 4096:
    			type = SymbologyType.SymbologyType_USPSPostnet;
    			break;
    		case 8192:
    			type = SymbologyType.SymbologyType_USPSPlanet;
    			break;
    		case 16384:
    			type = SymbologyType.SymbologyType_USPSIntelligentMail;
    			break;
    		case 32768:
    			type = SymbologyType.SymbologyType_AustraliaPost;
    			break;
    		case 65536:
    			type = SymbologyType.SymbologyType_DutchPost;
    			break;
    		case 131072:
    			type = SymbologyType.SymbologyType_JapanMail;
    			break;
    		case 262144:
    			type = SymbologyType.SymbologyType_RoyalMail;
    			break;
    		case 524288:
    			type = SymbologyType.SymbologyType_UPU;
    			break;
    		case 1048576:
    			type = SymbologyType.SymbologyType_KoreaPost;
    			break;
    		case 2097152:
    			type = SymbologyType.SymbologyType_HongKong2of5;
    			break;
    		case 4194304:
    			type = SymbologyType.SymbologyType_NEC2of5;
    			break;
    		case 8388608:
    			type = SymbologyType.SymbologyType_IATA2of5;
    			break;
    		case 16777216:
    			type = SymbologyType.SymbologyType_CanadaPost;
    			break;
    		case 33554432:
    			type = SymbologyType.SymbologyType_BC412;
    			break;
    	}
    	
    	return type;
    }
}
