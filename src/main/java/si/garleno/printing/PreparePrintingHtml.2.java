package si.garleno.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.antlr.stringtemplate.StringTemplate;

import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Builds print templates by filling StringTemplate attributes with values, base64 images and
 * formatted dates; _context must be set before any database lookup.
 */
public class PreparePrintingHtml {
    static Context                  _context;
    private static DbComm            _db;           // Database component when necessary

    private static StringTemplate fillFiscalQRCode(StringTemplate st, String qrCode) {
        String qrCodeTemplateString = "";
        try {

            // A null result means generation failed, so the placeholder is used instead of leaving
            // the attribute unset.
            qrCodeTemplateString = generateQRCodeImage(qrCode, 100, 100);

            if (qrCodeTemplateString != null)
            {
                st.setAttribute("qrcode_wifi_direct", qrCodeTemplateString);
            } else
            {
                // No QR code: use a placeholder image
                st.setAttribute("qrcode_wifi_direct", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch(IOException e1) {
            // Errors are only logged, so the template is returned even if the attribute was never
            // set.
            CommonFunctions.crashlyticsLog(e1, "fillFiscalQRCode");
        } catch (Exception e1) {
            CommonFunctions.crashlyticsLog(e1, "fillFiscalQRCode");
        }

        return st;
    }

    private static StringTemplate fillUPNQRCode(StringTemplate st, String qrCode) {
        String qrCodeTemplateString = "";
        try {

            qrCodeTemplateString = generateUPNQRCodeImage(qrCode, 200, 200);


            if (qrCodeTemplateString != null)
            {
                st.setAttribute("upn_qrcode_wifi_direct", qrCodeTemplateString);
            } else
            {
                // No QR code: use a placeholder image
                st.setAttribute("upn_qrcode_wifi_direct", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch(IOException e1) {
            CommonFunctions.crashlyticsLog(e1, "fillUPNQRCode");
        } catch (Exception e1) {
            CommonFunctions.crashlyticsLog(e1, "fillUPNQRCode");
        }

        return st;
    }

    private static String generateQRCodeImage(String text, int width, int height) throws WriterException, IOException {

        String res = null;

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            // Without hints the writer picks the QR version and margin itself; the matrix is at
            // least 100x100 here.
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // RGB_565 has no alpha, which is enough for pure black and white modules.
            Bitmap bm = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);
            for (int x = 0; x < bitMatrixWidth; x++)
            {
                for (int y = 0; y < bitMatrixHeight; y++)
                {
                    bm.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();

            // Base64.DEFAULT inserts line breaks into the output.
            res = Base64.encodeToString(b, Base64.DEFAULT);

        }
        catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "generateQRCodeImage");
            res = null;
        }

        return res;

    }

  /**
   * Encodes as UTF-8 at error level M with a fixed version and margin; returns null if any step
   * throws.
   */
  private static String generateUPNQRCodeImage(String text, int width, int height) throws WriterException, IOException {
        String res = null;

        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();

            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            // Version 15 is 77 modules, plus margin 2 per side gives 81; at 200 px the writer
            // scales by 2 and pads 19 px per side. Text too long for this version makes encode
            // throw, so null is returned.
            hintMap.put(EncodeHintType.QR_VERSION, 15);
            hintMap.put(EncodeHintType.MARGIN, 2);

            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix byteMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hintMap);

            int bitMatrixWidth = byteMatrix.getWidth();
            int bitMatrixHeight = byteMatrix.getHeight();

            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

            // -1 is 0xFFFFFFFF (opaque white) and -16777216 is 0xFF000000 (opaque black).
            int color_white = -1;
            int color_black = -16777216;

            for(int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for(int x = 0; x < bitMatrixWidth; x++) {

                    pixels[offset + x] = byteMatrix.get(x,y) ?
                            color_black:
                            color_white;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0/* offset */, width /* stride */, 0, 0, bitMatrixWidth, bitMatrixHeight);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();

            res = Base64.encodeToString(b, Base64.DEFAULT);

        } catch (Exception e) {
            res = null;
            CommonFunctions.crashlyticsLog(e, "generateUPNQRCodeImage");
        }

        return res;
    }

    private static StringTemplate fillCustomerSignature (StringTemplate st, Head h) {
        try {
            // Created lazily from _context on the first signature lookup and reused afterwards.
            if (_db == null)
                _db = new DbComm(_context);

            Bitmap res;
            if ((res = _db.getSignatureBitmapForMobilePrint(h)) != null)
            {
                String signature = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                res.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();

                if ((signature = Base64.encodeToString(b, Base64.DEFAULT)) != null )
                    st.setAttribute("customerSignature", signature);

            }
            else {

                // No stored signature: use the same placeholder image as the QR fields.
                st.setAttribute("customerSignature", "R0lGODlhAQABAAAAACwAAAAAAQABAAA");
            }

        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "fillCustomerSignature");
        }

        return st;
    }

    /**
     * Null or empty data sets nothing, so both attributes stay absent.
     */
    private static StringTemplate fillPositionCustomerCodeSumInfo(StringTemplate st, HashMap<String, BigDecimal> data) {
        if (data != null && !data.isEmpty())
        {
            // Sorting by key gives a stable print order. Each repeated setAttribute appends to the
            // same attribute, so the code and amount lists stay paired by index.
            TreeMap<String, BigDecimal> sorted = new TreeMap<String, BigDecimal>(data);
            Set<Map.Entry<String, BigDecimal>> mappings = sorted.entrySet();
            for (Map.Entry<String, BigDecimal> mapping : mappings) {
                insertValueInTemplate(st, "iPositionCustomerCodeSumCode", mapping.getKey());
                insertValueInTemplate(st, "iPositionCustomerCodeSumAmount", mapping.getValue());
            }
        }

        return st;

    }

    private static void insertValueInTemplate(StringTemplate st, String identifier, Date val, String pattern) {
        try {
            // A new formatter per call, with the Italian locale fixing month and day names. A null
            // date prints as an empty string.
            st.setAttribute(identifier, (val != null)? (new SimpleDateFormat(pattern, Locale.ITALIAN).format((val) )) : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    private static void insertValueInTemplate(StringTemplate st, String identifier, String val) {
        try {
            // Null becomes an empty string so the template renders blank instead of missing.
            st.setAttribute(identifier, (val != null) ? val : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    private static void insertValueInTemplate(StringTemplate st, String identifier, BigDecimal val) {
        try {
            st.setAttribute(identifier, (val != null) ? val.toString() : "");
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }

    private static void insertValueInTemplate(StringTemplate st, String identifier, int val) {
        try {
            st.setAttribute(identifier, String.valueOf(val));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertValueInTemplate (key: " + identifier + ")");
        }
    }
}
