package si.garleno.printing;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class PrinterSettingsController {

    private static Context _context;
    private static String selectedPrinter;
    public static final String PRINT_PRN_FILE = "ZaTiskanje.prn";

    public static final String PRINT_HTML_FILE = "docWithNbsp.html";
    public static final String PRINT_NBSP_FILE = "docWithNbsp.html";
    public static final String PRINT_TEMP_FILE = "temp.html";
    public static final String PRINT_ADD_CONTENT_FILE = "AddContent.html";
    public static final String PRINT_PDF_FILE = "pdfFile.pdf";
    public static final String SAVE_FILE_DIR = "GARLENO.PRINTING";

    public static void setContext(Context ctx) {
        _context = ctx;
    }

    public static PrinterSettingsInfo readPrinterSettings(String printer) {
        return readPrinterSettingsProc(printer);
    }

    private static PrinterSettingsInfo readPrinterSettingsProc(String printer) {
        // Map short model names to the names used in printersettings.xml
        if (printer.equalsIgnoreCase("APEX 4")) {
            printer = "Extech Apex 4";
        } else if (printer.equalsIgnoreCase("APEX 2")) {
            printer = "Extech Apex 2";
        } else if (printer.equalsIgnoreCase("ZQ 110")) {
            printer = "ZQ 110";
        } else if (printer.equalsIgnoreCase("OCOM")) {
            printer = "OCOM";
        } else if (printer.equalsIgnoreCase("LQ 300")) {
            printer = "LQ 300";
        } else if (printer.equalsIgnoreCase("iMZ 320")) {
            printer = "iMZ 320";
        } else if (printer.equalsIgnoreCase("ZQ 520")) {
            printer = "ZQ 520";
        } else if (printer.equalsIgnoreCase("MZ 320")) {
            printer = "MZ 320";
        } else if (printer.equalsIgnoreCase("ONEIL")) {
            printer = "ONEIL(Atlantic-Droga)";
        } else if (printer.equalsIgnoreCase("RW 420")) {
            printer = "RW 420";
        } else if (printer.equalsIgnoreCase("EM 220II")) {
            printer = "EM 220II";
        }

        selectedPrinter = printer;

        PrinterSettingsInfo objPrinterSettings = new PrinterSettingsInfo();

        try {

            XmlPullParser xpp = _context.getResources().getXml(R.xml.printersettings);

            String printer_name = "";
            String setting = "";
            Boolean gotPrinter = false;

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {

                    if (xpp.getName().equals("name")) {
                        printer_name = xpp.nextText();
                        gotPrinter = printer.equals(printer_name);
                    }

                    if (gotPrinter) {
                        if (printer.equals(printer_name)) {
                            setting = xpp.getName();

                            if (setting.equals("numLinesPage")) {
                                try {
                                    objPrinterSettings.set_pageNumColumns(Integer.parseInt(xpp.nextText()));
                                } catch (Exception e) {
                                    objPrinterSettings.set_pageNumColumns(Integer.parseInt(xpp.nextText()));
                                    CommonFunctions.crashlyticsLog(e, "readPrinterSetting");
                                }
                            } else if (setting.equals("numLinesGlava")) {
                                try {
                                    objPrinterSettings.set_pageNumLinesHead(Integer.parseInt(xpp.nextText()));
                                } catch (Exception e) {
                                    objPrinterSettings.set_pageNumLinesHead(0);
                                    CommonFunctions.crashlyticsLog(e, "readPrinterSetting");
                                }
                            } else if (setting.equals("numLinesObracun")) {
                                try {
                                    objPrinterSettings.set_pageNumLinesTotals(Integer.parseInt(xpp.nextText()));
                                } catch (Exception e) {
                                    objPrinterSettings.set_pageNumLinesTotals(0);
                                    CommonFunctions.crashlyticsLog(e, "readPrinterSetting");
                                }
                            } else if (setting.equals("numLinesNoga")) {
                                try {
                                    objPrinterSettings.set_pageNumLinesFooter(Integer.parseInt(xpp.nextText()));
                                } catch (Exception e) {
                                    objPrinterSettings.set_pageNumLinesFooter(0);
                                    CommonFunctions.crashlyticsLog(e, "readPrinterSetting");
                                }
                            } else if (setting.equals("esc")) {
                                objPrinterSettings.set_esc(xpp.nextText());
                            } else if (setting.equals("bold_on")) {
                                objPrinterSettings.set_boldOn(xpp.nextText());
                            } else if (setting.equals("bold_off")) {
                                objPrinterSettings.set_boldOff(xpp.nextText());
                            } else if (setting.equals("italic_on")) {
                                objPrinterSettings.set_italicOn(xpp.nextText());
                            } else if (setting.equals("italic_off")) {
                                objPrinterSettings.set_italicOff(xpp.nextText());
                            } else if (setting.equals("condensed_on")) {
                                objPrinterSettings.set_condensedOn(xpp.nextText());
                            } else if (setting.equals("condensed_off")) {
                                objPrinterSettings.set_condensedOff(xpp.nextText());
                            } else if (setting.equals("underline_on")) {
                                objPrinterSettings.set_underlineOn(xpp.nextText());
                            } else if (setting.equals("underline_off")) {
                                objPrinterSettings.set_underlineOff(xpp.nextText());
                            } else if (setting.equals("barcode")) {
                                objPrinterSettings.set_barcode(xpp.nextText());
                            } else if (setting.equals("qrcode")) {
                                objPrinterSettings.set_qrcode(xpp.nextText());
                            } else if (setting.equals("qrcode_start")) {
                                objPrinterSettings.set_qrcodeStart(xpp.nextText());
                            } else if (setting.equals("qrcode_end")) {
                                objPrinterSettings.set_qrcodeEnd(xpp.nextText());
                            } else if (setting.equals("newLine")) {
                                objPrinterSettings.set_newLine(xpp.nextText());
                                if (objPrinterSettings.get_newLine().equalsIgnoreCase("r")) {
                                    objPrinterSettings.set_newLine("\r\n");
                                }
                            } else if (setting.equals("printerFont")) {
                                objPrinterSettings.set_printerFont(xpp.nextText());
                            } else if (setting.equals("printerFont_esotron")) {
                                objPrinterSettings.set_printerFont_esotron(xpp.nextText());
                            } else if (setting.equals("contrast")) {
                                objPrinterSettings.set_printerContrast(xpp.nextText());
                            } else if (setting.equals("formfeed")) {
                                objPrinterSettings.set_printerTearOff(xpp.nextText());
                            } else if (setting.equals("bigfont")) {
                                objPrinterSettings.set_printerBigFont(xpp.nextText());
                            } else if (setting.equals("bigfont_on")) {
                                objPrinterSettings.set_printerBigFontOn(xpp.nextText());
                            } else if (setting.equals("bigfont_off")) {
                                objPrinterSettings.set_printerBigFontOff(xpp.nextText());
                            } else if (setting.equals("printerInit")) {
                                objPrinterSettings.set_printerInit(xpp.nextText());
                                if (objPrinterSettings.get_printerInit().equalsIgnoreCase("! U1 setvar device.languages line_printr ! U1 JOURNALr ! U1 SETLP Con08pt.CPF 0 20r")) {
                                    objPrinterSettings.set_printerInit("! U1 setvar \"device.languages\" \"line_print\"\r\n ! U1 JOURNAL\r\n ! U1 SETLP Con08pt.CPF 0 20\r\n");
                                }
                            } else if (setting.equals("printerInit_esotron")) {
                                objPrinterSettings.set_printerInit_esotron(xpp.nextText());
                            } else if (setting.equals("printerInit_9pt")) {
                                objPrinterSettings.set_printerInit_9pt(xpp.nextText());
                                if (objPrinterSettings.get_printerInit_9pt().equalsIgnoreCase("! U1 setvar device.languages line_printr ! U1 JOURNALr ! U1 SETLP Con09pt.CPF 0 20r")) {
                                    objPrinterSettings.set_printerInit_9pt("! U1 setvar \"device.languages\" \"line_print\"\r\n ! U1 JOURNAL\r\n ! U1 SETLP Con09pt.CPF 0 20\r\n");
                                }
                            } else if (setting.equals("printerInit_10pt")) {
                                objPrinterSettings.set_printerInit_10pt(xpp.nextText());
                                if (objPrinterSettings.get_printerInit_10pt().equalsIgnoreCase("! U1 setvar device.languages line_printr ! U1 JOURNALr ! U1 SETLP Con10pt.CPF 0 20r")) {
                                    objPrinterSettings.set_printerInit_10pt("! U1 setvar \"device.languages\" \"line_print\"\r\n ! U1 JOURNAL\r\n ! U1 SETLP Con10pt.CPF 0 20\r\n");
                                }
                            } else if (setting.equals("slika")) {
                                objPrinterSettings.set_picture(xpp.nextText());
                            } else if (setting.equals("slikaImeGlava")) {
                                objPrinterSettings.set_pictureNameHead(xpp.nextText());
                            } else if (setting.equals("slikaImeNoga")) {
                                objPrinterSettings.set_pictureNameTail(xpp.nextText());
                            } else if (setting.equals("ImeSlike")) {
                                objPrinterSettings.set_pictureName(xpp.nextText());
                            } else if (setting.equals("code128_32_chars")) {
                                objPrinterSettings.set_code128_32_chars(xpp.nextText());
                            } else if (setting.equals("beginPage")) {
                                objPrinterSettings.set_beginPage(xpp.nextText());
                                if (objPrinterSettings.get_beginPage().equalsIgnoreCase("! U1 BEGIN-PAGEr")) {
                                    objPrinterSettings.set_beginPage("! U1 BEGIN-PAGE\r\n");
                                }
                            } else if (setting.equals("endPage")) {
                                objPrinterSettings.set_endPage(xpp.nextText());
                                if (objPrinterSettings.get_endPage().equalsIgnoreCase("! U1 END-PAGEr")) {
                                    objPrinterSettings.set_endPage("! U1 END-PAGE\r\n");
                                }
                            }
                        }
                    }
                }
                xpp.next();
            }


        } catch (Throwable t) {


            Log.e("readPrinterSettings", "NAPAKA: " + t.toString());
        }

        return objPrinterSettings;
    }

    public static String replaceWithPrinterSequence(String input, PrinterSettingsInfo objPrinterSettings) {
        return replaceWithPrinterSequenceProc(input, objPrinterSettings);
    }

    private static String replaceWithPrinterSequenceProc(String input, PrinterSettingsInfo objPrinterSettings) {
        if (input.indexOf("<b>") != -1) {
            input = input.replaceAll("<b>", objPrinterSettings.get_boldOn());
        }

        if (input.indexOf("</b>") != -1) {
            input = input.replace("</b>", objPrinterSettings.get_boldOff());
        }

        if (input.indexOf("<i>") != -1) {
            input = input.replace("<i>", objPrinterSettings.get_italicOn());
        }

        if (input.indexOf("</i>") != -1) {
            input = input.replace("</i>", objPrinterSettings.get_italicOff());
        }

        if (input.indexOf("<cc>") != -1) {
            input = input.replace("<cc>", objPrinterSettings.get_condensedOn());
        }

        if (input.indexOf("</cc>") != -1) {
            input = input.replace("</cc>", objPrinterSettings.get_condensedOff());
        }

        if (input.indexOf("<u>") != -1) {
            input = input.replace("<u>", objPrinterSettings.get_underlineOn());
        }

        if (input.indexOf("</u>") != -1) {
            input = input.replace("</u>", objPrinterSettings.get_underlineOff());
        }

        if (input.indexOf("<br>") != -1) {
            input = input.replace("<br>", objPrinterSettings.get_newLine());
        }

        if (input.indexOf("</br>") != -1) {
            input = input.replace("</br>", objPrinterSettings.get_newLine());
        }

        if (input.indexOf("<br />") != -1) {
            input = input.replace("<br />", objPrinterSettings.get_newLine());
        }

        if (input.indexOf("<strong>") != -1) {
            input = input.replace("<strong>", objPrinterSettings.get_boldOn());
        }

        if (input.indexOf("</strong>") != -1) {
            input = input.replace("</strong>", objPrinterSettings.get_boldOff());
        }


        if (input.indexOf("<small>") != -1) {
            input = input.replace("<small>", objPrinterSettings.get_condensedOn());
        }

        if (input.indexOf("</small>") != -1) {
            input = input.replace("</small>", objPrinterSettings.get_condensedOff());
        }

        if (input.indexOf("<wide>") != -1) {
            input = input.replace("<wide>", "");
        }

        if (input.indexOf("</wide>") != -1) {
            input = input.replace("</wide>", "");
        }

        if (input.indexOf("<!-- pisava -->") != -1) {
            input = input.replace("<!-- pisava -->", objPrinterSettings.get_printerFont());
        }

        if (input.indexOf("<!-- pisava_esotron -->") != -1) {
            input = input.replace("<!-- pisava_esotron -->", objPrinterSettings.get_printerFont_esotron());
        }

        if (input.indexOf("<!-- kontrast -->") != -1) {
            input = input.replace("<!-- kontrast -->", objPrinterSettings.get_printerContrast());
        }

        if (input.indexOf("<!-- bigfont -->") != -1) {
            input = input.replace("<!-- bigfont -->", objPrinterSettings.get_printerBigFont());
        }

        if (input.indexOf("<!-- bigfontON -->") != -1) {
            input = input.replace("<!-- bigfontON -->", objPrinterSettings.get_printerBigFontOn());
        }

        if (input.indexOf("<!-- bigfontOFF -->") != -1) {
            input = input.replace("<!-- bigfontOFF -->", objPrinterSettings.get_printerBigFontOff());
        }

        if (input.indexOf("<!-- tearoff -->") != -1) {
            input = input.replace("<!-- tearoff -->", objPrinterSettings.get_printerTearOff());
        }

        if (input.indexOf("<!-- printerInit -->") != -1) {
            input = input.replace("<!-- printerInit -->", objPrinterSettings.get_printerInit());
        }

        if (input.indexOf("<!-- printerInit_9pt -->") != -1) {
            input = input.replace("<!-- printerInit_9pt -->", objPrinterSettings.get_printerInit_9pt());
        }

        if (input.indexOf("<!-- printerInit_10pt -->") != -1) {
            input = input.replace("<!-- printerInit_10pt -->", objPrinterSettings.get_printerInit_10pt());
        }

        if (input.indexOf("<!-- printerInit_esotron -->") != -1) {
            input = input.replace("<!-- printerInit_esotron -->", objPrinterSettings.get_printerInit_esotron());
        }

        if (input.indexOf("<!-- condensed_on -->") != -1) {
            input = input.replace("<!-- condensed_on -->", objPrinterSettings.get_condensedOn());
        }

        if (input.indexOf("<!-- condensed_off -->") != -1) {
            input = input.replace("<!-- condensed_off -->", objPrinterSettings.get_condensedOff());
        }

        if (input.indexOf("<!-- ! U1 LEFT -->") != -1) {
            input = input.replace("<!-- ! U1 LEFT -->", "! U1 LEFT");
        }

        if (input.indexOf("<!-- ! U1 RIGHT -->") != -1) {
            input = input.replace("<!-- ! U1 RIGHT -->", "! U1 RIGHT");
        }

        if (input.indexOf("<!-- ! U1 CENTER -->") != -1) {
            input = input.replace("<!-- ! U1 CENTER -->", "! U1 CENTER");
        }

        if (input.indexOf("<!-- ! U1 BEGIN-PAGE -->") != -1) {
            input = input.replace("<!-- ! U1 BEGIN-PAGE -->", objPrinterSettings.get_beginPage());
        }

        if (input.indexOf("<!-- ! U1 END-PAGE -->") != -1) {
            input = input.replace("<!-- ! U1 END-PAGE -->", objPrinterSettings.get_endPage());
        }

        if (input.indexOf("<!-- QR -->") != -1) {
            if (selectedPrinter.equals("OCOM")) {
                input = input.replaceAll("<!-- QR -->", "\u001F" + "\u007F" + "\u0005" + "\u0001" + "<" + "\u0000");
            }
            else {
                input = input.replaceAll("<!-- QR -->", objPrinterSettings.get_qrcode());
            }
        }

        if (input.indexOf("<!-- QR START -->") != -1) {
            input = input.replaceAll("<!-- QR START -->", objPrinterSettings.get_qrcodeStart());
        }

        if (input.indexOf("<!-- QR END -->") != -1) {
            input = input.replaceAll("<!-- QR END -->", objPrinterSettings.get_qrcodeEnd());
        }

        if (input.indexOf("<!-- line -->") != -1) {
            StringBuilder sbLine = new StringBuilder();

            for (int i = 0; i < objPrinterSettings.get_pageNumColumns(); i++) {
                sbLine.append("_");
            }

            input = input.replace("<!-- line -->", sbLine.toString());
        }

        if (input.indexOf("<head>") != -1) {
            input = input.replace("<head>", "");
        }

        if (input.indexOf("<title>") != -1) {
            input = input.replace("<title>", "");
        }

        if (input.indexOf("</title>") != -1) {
            input = input.replace("</title>", "");
        }

        if (input.indexOf("</head>") != -1) {
            input = input.replace("</head>", "");
        }

        if (input.indexOf("<body>") != -1) {
            input = input.replace("<body>", "");
        }

        if (input.indexOf("<html>") != -1) {
            input = input.replace("<html>", "");
        }

        if (input.indexOf("<pre") != -1) {
            input = input.replace("<pre>", "");
        }

        if (input.indexOf("</body>") != -1) {
            input = input.replace("</body>", "");
        }

        if (input.indexOf("</html>") != -1) {
            input = input.replace("</html>", "");
        }

        if (input.indexOf("</pre>") != -1) {
            input = input.replace("</pre>", "");
        }

        if (input.indexOf("<META") != -1) {
            input = input.replaceAll("<META.*?>", "");
        }

        if (input.indexOf("</META") != -1) {
            input = input.replaceAll("</META>", "");
        }

        if (input.indexOf("!Barcode !") != -1) {
            if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("apex 4")) {
                for (String barcode : PreparePrintingHtml.BARCODE_LIST) {
                    String newBarcode = objPrinterSettings.get_barcode();
                    // \u0001 in the barcode sequence is the placeholder for the barcode length
                    newBarcode = newBarcode.replace("\u0001", ConvertEscapeSequence(String.valueOf(barcode.length() + 1)));
                    input = input.replaceFirst("!Barcode !", newBarcode);
                }
            } else {
                input = input.replace("!Barcode !", PrepareForBarCode(input, objPrinterSettings));
            }

            if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420")) {
                input = input + "\r\n";
            }
        }

        if (input.indexOf("CODE128_32_CHARS") != -1) {
            input = input.replaceAll("<!-- CODE128_32_CHARS -->", objPrinterSettings.get_code128_32_chars());
        }

        if (input.indexOf("<table") != -1) {
            input = input.replaceAll("<table.*?_0_", "");
        }

        if (input.indexOf(".jpg\"") != -1) {
            input = input.replaceAll(".jpg\".*?table>", "");
        }


        if (input.indexOf("<!-- picture -->") != -1) {
            input = input.replace("<!-- picture -->", objPrinterSettings.get_picture() + "<" + objPrinterSettings.get_pictureName());
        }

        if (input.indexOf("<!-- pictureHead -->") != -1) {
            input = input.replace("<!-- pictureHead -->", objPrinterSettings.get_picture() + "<" + objPrinterSettings.get_pictureNameHead());
        }

        if (input.indexOf("<!-- pictureTail -->") != -1) {
            input = input.replace("<!-- pictureTail -->", objPrinterSettings.get_picture() + "<" + objPrinterSettings.get_pictureNameTail());
        }

        return input;
    }

    private static String PrepareForBarCode(String input, PrinterSettingsInfo objPrinterSettings) {
        String[] data = input.split(" ");
        String inputData = data[1];
        String seq = objPrinterSettings.get_barcode();
        String newBarcode = "";

        if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("apex 4")) {
            newBarcode = seq;
        }

        else if ((PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("zq 520") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") || (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420")) || (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("bixolon")))) {
            newBarcode = seq + " ";
        }

        else if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420")) {
            newBarcode = seq;
        }

        else {
            newBarcode = seq + "" + ((char) (inputData.length() + 1)) + "P" + ((char) 136);
        }

        if (objPrinterSettings.get_printerName().toLowerCase().equals("oneil printpad mc70")) {
            String esc = objPrinterSettings.get_esc();
            String formatBarcode = "{PRINT:@10,30:EN128,HIGH 7,WIDE 3|";
            String paramBarCode = inputData + "|}";
            String resetPrint = "{LP" + "}";
            String resetAll = esc + "@";
            String resetAll2 = esc + "wc";
            newBarcode = esc + "EZ" + formatBarcode + paramBarCode + resetPrint + resetAll + (char) 24 + resetAll2;
        }

        return newBarcode;
    }

    public static PrinterSettingsInfo replaceEscWithByte(PrinterSettingsInfo objPrinterSettings) {
        return replaceEscWithByteProc(objPrinterSettings);
    }

    private static PrinterSettingsInfo replaceEscWithByteProc(PrinterSettingsInfo objPrinterSettings) {
        String escSequence = objPrinterSettings.get_esc();

        objPrinterSettings.set_boldOn(objPrinterSettings.get_boldOn().replace("esc", escSequence));
        objPrinterSettings.set_boldOff(objPrinterSettings.get_boldOff().replace("esc", escSequence));
        objPrinterSettings.set_italicOn(objPrinterSettings.get_italicOn().replace("esc", escSequence));
        objPrinterSettings.set_italicOff(objPrinterSettings.get_italicOff().replace("esc", escSequence));
        objPrinterSettings.set_underlineOn(objPrinterSettings.get_underlineOn().replace("esc", escSequence));
        objPrinterSettings.set_underlineOff(objPrinterSettings.get_underlineOff().replace("esc", escSequence));
        objPrinterSettings.set_barcode(objPrinterSettings.get_barcode().replace("esc", escSequence));
        objPrinterSettings.set_printerFont(objPrinterSettings.get_printerFont().replace("esc", escSequence));
        objPrinterSettings.set_printerFont_esotron(objPrinterSettings.get_printerFont_esotron().replace("esc", escSequence));
        objPrinterSettings.set_printerContrast(objPrinterSettings.get_printerContrast().replace("esc", escSequence));
        objPrinterSettings.set_printerTearOff(objPrinterSettings.get_printerTearOff().replace("esc", escSequence));
        objPrinterSettings.set_printerBigFont(objPrinterSettings.get_printerBigFont().replace("esc", escSequence));
        objPrinterSettings.set_printerInit(objPrinterSettings.get_printerInit().replace("esc", escSequence));
        objPrinterSettings.set_printerInit_esotron(objPrinterSettings.get_printerInit_esotron().replace("esc", escSequence));
        objPrinterSettings.set_condensedOn(objPrinterSettings.get_condensedOn().replace("esc", escSequence));
        objPrinterSettings.set_condensedOff(objPrinterSettings.get_condensedOff().replace("esc", escSequence));
        objPrinterSettings.set_qrcode(objPrinterSettings.get_qrcode().replace("esc", escSequence));
        objPrinterSettings.set_qrcodeStart(objPrinterSettings.get_qrcodeStart().replace("esc", escSequence));
        objPrinterSettings.set_qrcodeEnd(objPrinterSettings.get_qrcodeEnd().replace("esc", escSequence));

        if (PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("imz 320") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("zq 520") || PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420")) {
            return InsertEscapeSequenceZebraPrinters(objPrinterSettings);
        }
        else {
            return InsertEscapeSequence(objPrinterSettings);
        }
    }

    private static PrinterSettingsInfo InsertEscapeSequence(PrinterSettingsInfo objPrinterSettings) {
        objPrinterSettings.set_boldOn(ConvertEscapeSequence(objPrinterSettings.get_boldOn()));
        objPrinterSettings.set_boldOff(ConvertEscapeSequence(objPrinterSettings.get_boldOff()));
        objPrinterSettings.set_italicOn(ConvertEscapeSequence(objPrinterSettings.get_italicOn()));
        objPrinterSettings.set_italicOff(ConvertEscapeSequence(objPrinterSettings.get_italicOff()));
        objPrinterSettings.set_underlineOn(ConvertEscapeSequence(objPrinterSettings.get_underlineOn()));
        objPrinterSettings.set_underlineOff(ConvertEscapeSequence(objPrinterSettings.get_underlineOff()));
        objPrinterSettings.set_newLine(ConvertEscapeSequence(objPrinterSettings.get_newLine()));
        objPrinterSettings.set_condensedOn(ConvertEscapeSequence(objPrinterSettings.get_condensedOn()));
        objPrinterSettings.set_condensedOff(ConvertEscapeSequence(objPrinterSettings.get_condensedOff()));
        objPrinterSettings.set_barcode(ConvertEscapeSequence(objPrinterSettings.get_barcode()));
        objPrinterSettings.set_printerFont(ConvertEscapeSequence(objPrinterSettings.get_printerFont()));
        objPrinterSettings.set_printerFont_esotron(ConvertEscapeSequence(objPrinterSettings.get_printerFont_esotron()));
        objPrinterSettings.set_printerContrast(ConvertEscapeSequence(objPrinterSettings.get_printerContrast()));
        objPrinterSettings.set_printerTearOff(ConvertEscapeSequence(objPrinterSettings.get_printerTearOff()));
        objPrinterSettings.set_printerBigFont(ConvertEscapeSequence(objPrinterSettings.get_printerBigFont()));
        objPrinterSettings.set_printerBigFontOn(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOn()));
        objPrinterSettings.set_printerBigFontOff(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOff()));
        objPrinterSettings.set_printerInit(ConvertEscapeSequence(objPrinterSettings.get_printerInit()));
        objPrinterSettings.set_printerInit_esotron(ConvertEscapeSequence(objPrinterSettings.get_printerInit_esotron()));
        objPrinterSettings.set_qrcode(ConvertEscapeSequence(objPrinterSettings.get_qrcode()));
        objPrinterSettings.set_code128_32_chars(ConvertEscapeSequence(objPrinterSettings.get_code128_32_chars()));
        objPrinterSettings.set_qrcodeStart(ConvertEscapeSequence(objPrinterSettings.get_qrcodeStart()));
        objPrinterSettings.set_qrcodeEnd(ConvertEscapeSequence(objPrinterSettings.get_qrcodeEnd()));

        return objPrinterSettings;
    }

    private static PrinterSettingsInfo InsertEscapeSequenceZebraPrinters(PrinterSettingsInfo objPrinterSettings) {
        objPrinterSettings.set_italicOn(ConvertEscapeSequence(objPrinterSettings.get_italicOn()));
        objPrinterSettings.set_italicOff(ConvertEscapeSequence(objPrinterSettings.get_italicOff()));
        objPrinterSettings.set_underlineOn(ConvertEscapeSequence(objPrinterSettings.get_underlineOn()));
        objPrinterSettings.set_underlineOff(ConvertEscapeSequence(objPrinterSettings.get_underlineOff()));
        objPrinterSettings.set_printerContrast(ConvertEscapeSequence(objPrinterSettings.get_printerContrast()));
        objPrinterSettings.set_printerBigFont(ConvertEscapeSequence(objPrinterSettings.get_printerBigFont()));
        objPrinterSettings.set_printerBigFontOn(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOn()));
        objPrinterSettings.set_printerBigFontOff(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOff()));
        objPrinterSettings.set_qrcode(ConvertEscapeSequence(objPrinterSettings.get_qrcode()));
        objPrinterSettings.set_qrcodeStart(ConvertEscapeSequence(objPrinterSettings.get_qrcodeStart()));
        objPrinterSettings.set_qrcodeEnd(ConvertEscapeSequence(objPrinterSettings.get_qrcodeEnd()));

        return objPrinterSettings;
    }


    // Converts a space-separated list of decimal codes into the corresponding characters
    private static String ConvertEscapeSequence(String line) {
        String[] data = line.split(" ");
        String result = "";
        for (String dec : data) {
            if (dec == null || dec.isEmpty()) {
                continue;
            }
            try {
                if (dec.equals("13")) {
                } else if (dec.equals("10")) {
                }

                if (TextUtils.isDigitsOnly(dec)) {
                    result += (char) Integer.parseInt(dec);
                }

            } catch (Exception e) {
                Log.e("ConvertEscapeSequence()", "NAPAKA: " + e.toString());
            }
        }

        byte[] array = result.getBytes();

        for (byte b : array) {
        }
        return result;
    }

    private static void savePrintingFile(String fileName, String content) {

        if (_context != null) {
            try {
                File selectedFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + _context.getPackageName() + "/printFiles/" + fileName);
                selectedFile.getParentFile().mkdirs();

                selectedFile.delete();

                FileOutputStream f = new FileOutputStream(selectedFile);
                f.write(content.getBytes());
                f.flush();
                f.close();
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "savePrintingFile");
            }
        }
    }

    public static void savePrintingPrnFile(String content) {
        savePrintingFile(PRINT_PRN_FILE, content);
    }

    public static void savePrintingTempFile(String content) {
        savePrintingFile(PRINT_TEMP_FILE, content);
    }

    public static void savePrintingDocWithNbspFile(String content) {
        savePrintingFile(PRINT_HTML_FILE, content);
    }

    public static void savePrintingAddContentFile(String content) {
        savePrintingFile(PRINT_ADD_CONTENT_FILE, content);
    }

    public static void savePrintingPDFFile(String content) {
    }

    private static void savePrintingByteFile(String fileName, String content) {
        File selectedFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + _context.getPackageName() + "/printFiles/" + fileName);
        selectedFile.getParentFile().mkdirs();

        byte[] bytes = PreparePrintingHtml.convertCodePage(content, PreparePrintingHtml.PRINT_PARAMS.get_printerInfo().get_codePage());

        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(selectedFile);
        } catch (FileNotFoundException e) {
            CommonFunctions.crashlyticsLog(e, "savePrintingByteFile");
        }

        if (fop != null) {

            byte[] fixCRLFarray = bytes;
            try {
                byte temp[] = new byte[fixCRLFarray.length * 2];

                // Insert a CR after every LF that is not already followed by a CR
                int newIndex = 0;
                for (int i = 0; i < fixCRLFarray.length; i++) {
                    temp[newIndex] = fixCRLFarray[i];
                    newIndex++;
                    if (fixCRLFarray[i] == 10) {
                        if (i + 1 < fixCRLFarray.length) {
                            if (fixCRLFarray[i + 1] != 13) {
                                temp[newIndex] = 13;
                                newIndex++;
                            }
                        }
                    }
                }
                byte newbytes[] = new byte[newIndex];
                System.arraycopy(temp, 0, newbytes, 0, newIndex);

                fop.write(newbytes, 0, newbytes.length);
                fop.flush();

            } catch (IOException e) {
                CommonFunctions.crashlyticsLog(e, "savePrintingByteFile");
            }

            try {
                fop.close();
            } catch (IOException e) {
                CommonFunctions.crashlyticsLog(e, "savePrintingByteFile");
            }
        }
    }

    public static void savePrintingPrnByteFile(String content) {
        savePrintingByteFile(PRINT_PRN_FILE, content);
    }

    private static String readFromFile(String fileName) {
        File root = Environment.getExternalStorageDirectory();
        String filePath = root.getPath() + File.separator + "/Android/data/" + _context.getPackageName() + "/printFiles/";

        File folder = new File(filePath);
        File gpxfile = new File(folder + File.separator + fileName);

        String line = "";
        StringBuffer buffer = new StringBuffer();

        try {
            FileInputStream fis = new FileInputStream(gpxfile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            FileInputStream fIn;
            try {
                line = reader.readLine();

                fIn = fis;

                while (line != null) {
                    buffer.append(new String(line));
                    buffer.append(new String("\n"));
                    line = reader.readLine();
                }
                fIn.close();
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "readFromFile");
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    CommonFunctions.crashlyticsLog(e, "readFromFile");
                }
            }
        } catch (FileNotFoundException e) {
            CommonFunctions.crashlyticsLog(e, "readFromFile");
        }
        return buffer.toString();
    }

    public static String getStringFromSavedPrnFile() {
        return readFromFile(PRINT_PRN_FILE);
    }

    public static String getStringFromSavedTempFile() {
        return readFromFile(PRINT_TEMP_FILE);
    }

    public static String getStringFromSavedDocWithNbspFile() {
        return readFromFile(PRINT_HTML_FILE);
    }

    public static String getStringFromSavedAddContentFile() {
        return readFromFile(PRINT_ADD_CONTENT_FILE);
    }

    private static byte[] getByteDataFromSavedFile(String fileName) {
        File root = Environment.getExternalStorageDirectory();
        String filePath = root.getPath() + File.separator + "/Android/data/" + _context.getPackageName() + "/printFiles/";

        File folder = new File(filePath);
        File gpxfile = new File(folder + File.separator + fileName);
        byte[] dataString = new byte[(int) gpxfile.length()];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(gpxfile);
        } catch (FileNotFoundException e) {
            CommonFunctions.crashlyticsLog(e, "getByteDataFromSavedF");
        }
        if (inputStream != null) {
            try {
                inputStream.read(dataString, 0, dataString.length);
            } catch (IOException e) {
                CommonFunctions.crashlyticsLog(e, "getByteDataFromSavedF");
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                CommonFunctions.crashlyticsLog(e, "getByteDataFromSavedF");
            }
        }

        return dataString;
    }

    public static byte[] getByteDataFromSavedPrnFile() {
        return getByteDataFromSavedFile(PRINT_PRN_FILE);
    }

    public static byte[] getByteDataFromSavedPdfFile() {
        return getByteDataFromSavedFile(PRINT_PDF_FILE);
    }

    public static byte[] getByteDataFromSavedHtmlFile() {
        return getByteDataFromSavedFile(PRINT_HTML_FILE);
    }

    private static void deleteFile(String fileName) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + _context.getPackageName() + "/printFiles/" + fileName);
            file.delete();
        } catch (Exception e) {
            Log.e("deleteFile()", "NAPAKA: " + e.toString());
        }
    }

    public static void deleteSavedPrnFile() {
        deleteFile(PRINT_PRN_FILE);
    }

    public static void deleteSavedSavedTempFile() {
        deleteFile(PRINT_TEMP_FILE);
    }

    public static void deleteSavedDocWithNbspFile() {
        deleteFile(PRINT_HTML_FILE);
    }

    public static void deleteSavedAddContentFile() {
        deleteFile(PRINT_ADD_CONTENT_FILE);
    }

}
