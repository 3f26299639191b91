package si.garleno.printing;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;
import si.garleno.supportclasses.CommonFunctions;

public class PreparePrintingHtml {

    public static String alignStringRight(String str) {
        return alignStringRightProc(str);
    }

    private static String alignStringRightProc(String str) {
        try {
            if (str.length() > 0) {
                int numOfWhiteSpaces = 0;

                // Counts trailing spaces up to the first non-space; index 0 is never examined.
                for (int i = str.length() - 1; i > 0; i--) {
                    if (i == str.length() - 1) {
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                // Moves the trailing spaces to the front, keeping the length: "ab  " becomes "
                // ab".
                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    for (int i = 0; i < numOfWhiteSpaces; i++)
                        tempStr.append(' ');
                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringRightProc");
        }
        return str;
    }

    public static String alignStringLeft(String str) {
        return alignStringLeftProc(str);
    }

    private static String alignStringLeftProc(String str) {
        try {
            if (str.length() > 0) {
                int numOfWhiteSpaces = 0;

                // Counts leading spaces up to the first non-space; the last character is never
                // examined.
                for (int i = 0; i < str.length() - 1; i++) {
                    if (i == 0) {
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                // Moves the leading spaces to the end, keeping the length: "  ab" becomes "ab  ".
                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    tempStr.append(str.substring(numOfWhiteSpaces));
                    for (int i = 0; i < numOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringLeftProc");
        }
        return str;
    }

    public static String alignStringCenter(String str) {
        return alignStringCenterProc(str);
    }

    private static String alignStringCenterProc(String str) {
        try {
            if (str.length() > 0) {
                // Left-aligning first pushes all padding to the end, so the trailing count below
                // equals the total padding.
                str = alignStringLeft(str);

                int numOfWhiteSpaces = 0;
                for (int i = str.length() - 1; i > 0; i--) {
                    if (i == str.length() - 1) {

                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }

                if (numOfWhiteSpaces > 0) { // replace
                    StringBuilder tempStr = new StringBuilder();
                    // An odd count puts the extra space after the text: "ab" with 5 spaces becomes
                    // "  ab   ".
                    int modulo = (numOfWhiteSpaces % 2);
                    int firstHalfOfWhiteSpaces = 0;
                    int secondHalfOfWhiteSpaces = 0;
                    if (numOfWhiteSpaces % 2 == 0) {
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                        secondHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                    } else {
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                        secondHalfOfWhiteSpaces = (numOfWhiteSpaces / 2) + 1;
                    }

                    for (int i = 0; i < firstHalfOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));
                    for (int i = 0; i < secondHalfOfWhiteSpaces; i++)
                        tempStr.append(' ');

                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringCenterProc");
        }
        return str;
    }

    public static Object specificStringSize(Object o, String size) {
        return specificStringSizeProc(o, size);
    }

    private static Object specificStringSizeProc(Object o, String size) {
        // size is expected as "prefix_N"; N after the first underscore is the target width. A
        // missing underscore or non-numeric N throws here uncaught. With "s_5", "abcdefg" becomes
        // "abcde" and "ab" becomes "ab   ".
        int iStringLength = Integer.parseInt(size.split("_")[1]);

        if (o.toString().length() > iStringLength) {
            o = ((String)o.toString()).substring(0, iStringLength);
        } else if (o.toString().length() < iStringLength) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < iStringLength; j++) sb.append(" ");

            o = (String)(o + sb.toString()).toString().substring(0, iStringLength);
        }

        return o;
    }

    public static Object smallFont(Object o) {
        return "<small>" + o + "</small>";
    }

    public static Object specificDecimalPlaces(Object o, String decPlaces) {
        return specificDecimalPlacesProc(o, decPlaces);
    }

    private static Object specificDecimalPlacesProc(Object o, String decPlaces) {
        String sNumber = "";
        try {
            if (o != null && decPlaces != null && !decPlaces.isEmpty()) {
                sNumber = o.toString();

                // decPlaces is spliced into the pattern, so ".2" gives "%,.2f" and 1234.5 becomes
                // "1,234.50" with the default locale's grouping. Parsing through float keeps only
                // about 7 significant digits. On any failure o is returned unchanged.
                sNumber = String.format("%," + decPlaces + "f", Float.parseFloat(sNumber));

                o = sNumber.trim();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "specificDecimalPlaces");
        }

        return o;
    }

    public static String findHtmlEncoding(String htmlTemplate) {
        return findHtmlEncodingProc(htmlTemplate);
    }

    private static String findHtmlEncodingProc(String htmlTemplate) {
        String encoding = "";
        // Takes the first content=" in the whole template, whichever tag it belongs to, up to the
        // next ">. For content="text/html; charset=utf-8"> the result is text/html; charset=utf-8.
        // Returns an empty string if either marker is absent.
        int htmlEncodingStart = htmlTemplate.indexOf("content=\"");
        if (htmlEncodingStart != -1) {
            int htmlEncodingEnd = htmlTemplate.substring(htmlEncodingStart).indexOf("\">");
            if (htmlEncodingEnd != -1) {
                encoding = htmlTemplate.substring(htmlEncodingStart + "content=\"".length(), htmlEncodingStart + htmlEncodingEnd);
            }
        }

        return encoding;
    }

    public static byte[] convertCodePage(String TextLine, String ToCP) {
        return convertCodePageProc(TextLine, ToCP);
    }

    private static byte[] convertCodePageProc(String TextLine, String ToCP) {
        // Each table is index-aligned with unicode: a character found at position k of unicode is
        // written as byte k of the table named by ToCP. If ToCP matches none of the three names,
        // such characters leave a zero byte.
        byte[] cp1250 = new byte[]{(byte) 200, (byte) 232, (byte) 198, (byte) 230, (byte) 208, (byte) 240, (byte) 138, (byte) 154, (byte) 142, (byte) 158};
        byte[] cp437 = new byte[]{(byte) 94, (byte) 126, (byte) 93, (byte) 125, (byte) 92, (byte) 124, (byte) 91, (byte) 123, (byte) 64, (byte) 96};
        byte[] cp852 = new byte[]{(byte) 172, (byte) 159, (byte) 143, (byte) 134, (byte) 209, (byte) 208, (byte) 230, (byte) 231, (byte) 166, (byte) 167};
        String unicode = "\u010c\u010d\u0106\u0107\u0110\u0111\u0160\u0161\u017d\u017e";

        int index = 0;
        // Output byte i always belongs to input char i, so only the first TextLine.length() bytes
        // are written and the rest stay zero.
        byte[] retText = new byte[TextLine.length() * 2];
        for (int i = 0; i < TextLine.length(); i++) {
            if ((index = unicode.indexOf(TextLine.charAt(i))) != -1) {
                if (ToCP.equals("cp852")) {
                    retText[i] = cp852[index];
                } else if (ToCP.equals("cp437")) {
                    retText[i] = cp437[index];
                } else if (ToCP.equals("cp1250")) {
                    retText[i] = cp1250[index];
                }
            } else {
                // Characters outside the table are cast to byte, which keeps only their low 8
                // bits.
                retText[i] = (byte) TextLine.charAt(i);
            }
        }
        return retText;
    }

    public static String hexToString(String hex) {
        return hexToStringProc(hex);
    }

    private static String hexToStringProc(String hex) {
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        char[] hexData = hex.toCharArray();
        // Reads two hex digits per output char; an odd final digit is ignored.
        for (int count = 0; count < hexData.length - 1; count += 2) {
            //Convert Hex 49 to byte 01001001 (73)
            int firstDigit = Character.digit(hexData[count], 16);
            int lastDigit = Character.digit(hexData[count + 1], 16);
            //Convert the binary to character representation
            int decimal = firstDigit * 16 + lastDigit;
            sb.append((char) decimal);  //49 -> 'I', 20 -> space...
        }

        return sb.toString();
    }

    private static void saveBarcode(String barcode, String imageName) {
        Bitmap bitmap = null;
        try {
            bitmap = encodeAsBitmap(barcode, BarcodeFormat.CODE_128, 300, 150);
        } catch (WriterException e) {
            CommonFunctions.crashlyticsLog(e, "saveBarcode");
        }

        // _context must be set before any barcode is saved or read; images live in the app-private
        // "imageDir" directory.
        ContextWrapper cw = new ContextWrapper(_context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageName);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "saveBarcode");
        }
    }

    private static String getSavedBarcode(String imageName) {
        ContextWrapper cw = new ContextWrapper(_context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = null;
        try {
            mypath = new File(directory, imageName);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSavedBarcode");
        }
        return "file://" + directory.getAbsolutePath() + "/" + imageName;
    }

    static Context _context;

    //Convert html string from hex to text
    private static String convertHtmlTemplateHexToText(String hexTemplate) {
        String fromBinaryToStringTemplate = "";
        try {
            String hexFormat = "";
            if (hexTemplate != null && !hexTemplate.isEmpty()) {
                if (hexTemplate.startsWith("0x")) {
                    hexFormat = hexTemplate.substring(2);
                } else {
                    hexFormat = hexTemplate;
                }

                // An odd final digit is ignored. The bytes are decoded as UTF-8, so a multi-byte
                // character must appear as its full byte sequence. Any parse failure logs and
                // returns an empty string.
                byte[] bval = new byte[hexFormat.length() / 2];
                for (int i = 0; i < bval.length; i++) {
                    bval[i] = (byte) Integer.parseInt(hexFormat.substring(2*i, 2*i+2), 16);
                }

                fromBinaryToStringTemplate = new String(bval, "UTF-8");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "convertHexToText");
        }

        return fromBinaryToStringTemplate;
    }

    //Replace spaces in the text between tags with &nbsp
    private static String fillWithNbsp(String htmlTemplate) {
        StringBuilder htmlWtihNbsp = new StringBuilder();
        boolean start = false;
        // Only spaces after a '>' and before the next '<' become &nbsp. Spaces inside tags and
        // before the first '>' are kept, so attributes still parse. The entity is written without
        // a semicolon.
        for (char c : htmlTemplate.toCharArray()) {
            if (c == '>') {start = true;}
            if (c == '<') {start = false;}
            if (start == false) {htmlWtihNbsp.append(c);}
            else if (start == true) {
                if (c != ' ') {
                    htmlWtihNbsp.append(c);
                }
                else {
                    htmlWtihNbsp.append("&nbsp");
                }
            }
        }
        return htmlWtihNbsp.toString();
    }

    private static String getDecimalZeroValue() {
        // Zero at scale 4, rendered as "0.0000".
        return (BigDecimal.ZERO.setScale(4, BigDecimal.ROUND_HALF_UP)).toString();
    }

    /**
     * @param barcode       Barcode value
     * @param format        Barcode format
     * @param img_width     Image width
     * @param img_height    Image height
     * @return              Barcode image
     * @throws WriterException
     */
    private static Bitmap encodeAsBitmap(String barcode, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = barcode;
        if (contentsToEncode == null) {
            return null;
        }
        // Hints stay null while every char is at most 0xFF, so the writer uses its default
        // charset; UTF-8 is requested only when a wider char appears.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // An unsupported format is logged and gives null, so callers must handle a null
            // bitmap.
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            CommonFunctions.crashlyticsLog(iae, "encodeAsBitmap");
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixels, black where the matrix bit is set; the stride passed to setPixels must
        // equal width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @param contents Encoding barcode text
     * @return String representation of encoding
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // The first char above 0xFF decides the encoding; an empty string returns null.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
