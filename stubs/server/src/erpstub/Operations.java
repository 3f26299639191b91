package erpstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The operations of the ERP server stand-in's SOAP service: each reads its parameters, answers
 * from the firm's database and stores what the terminal sends there, so that later calls see it.
 */
final class Operations {

    static final Gson GSON = new Gson();

    private final ErpServer server;
    private final FirmData data;

    Operations(ErpServer server) {
        this.server = server;
        this.data = server.data();
    }

    /** Answers one SOAP request of the web-service account; returns the reply envelope. */
    String call(byte[] body, String soapAction, String account) throws Exception {
        Soap.Request r = Soap.parse(body, soapAction);
        if (!r.hasAuthHeader || blank(r.auth.get("applicationID"))) {
            return Soap.fault("Client", "AuthHeader with applicationID required");
        }
        String headerUser = r.auth.get("user");
        if (!blank(headerUser) && (!headerUser.equals(account)
                || data.value("SELECT 1 FROM SrvAccount WHERE UserName = ? AND Password = ?", headerUser, r.auth.get("pass")) == null)) {
            return Soap.fault("Client", "AuthHeader user or password not accepted");
        }
        String op = r.operation;
        String a = answer(op, r);
        return a.startsWith("<?xml") ? a : Soap.envelope(op, a);
    }

    private String answer(String op, Soap.Request r) throws Exception {
        String user = r.auth.get("user");
        String app = r.auth.get("applicationID");
        switch (op) {
            case "GetMandatoryApkVersion":
                return Soap.esc(mandatoryApk(r.get("path"))[0]);
            case "GetMandatoryApkVersionWithUri": {
                // no path is sent: the AuthHeader's user and application make it, as the app makes GetMandatoryApkVersion's
                String[] m = mandatoryApk("transfer/" + (user == null ? "" : user) + "/" + app + "/");
                return Soap.fields("Version", m[0], "Uri", m[1]);
            }
            case "CheckLicence":
            case "WriteLicence":
                // A licence server stand-in: it never grants a licence. A refusal is an answer, not an
                // error: a result code that is not the terminal's number.
                return Soap.result(false, "NO_LIC_AVAILABLE");
            case "PrepareAllDataForTerminalInternalSQLite":
                return Soap.esc(server.prepareTerminalDatabase(r.getInt("terminalIdx", -1), r.get("route"), user, app));
            case "UpdateCustomerDebtInternalSQLite":
                return Soap.esc(server.prepareCustomerDebtDatabase(r.get("route"), user, app));
            case "GetAvailableTerminals": {
                JsonArray a = new JsonArray();
                for (Map<String, Object> t : data.rows("SELECT TerminalIdx, TerminalID FROM Terminals ORDER BY TerminalIdx")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("TerminalId", ((Number) t.get("TerminalIdx")).intValue());
                    o.addProperty("TerminalName", String.valueOf(t.get("TerminalID")));
                    a.add(o);
                }
                return Soap.esc(GSON.toJson(a));
            }
            case "GetAllRoutesForTerminal": {
                // A .NET DataSet: schema, then the diffgram's NewDataSet with one Table per route.
                StringBuilder sb = new StringBuilder("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"NewDataSet\">"
                        + "<xs:element name=\"NewDataSet\"></xs:element></xs:schema>"
                        + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
                int i = 1;
                for (Map<String, Object> t : data.rows("SELECT SubjectList, Name_Full FROM SrvRoute WHERE TerminalIdx = ? ORDER BY SubjectList", r.getInt("terminalIdx", -1))) {
                    sb.append("<Table diffgr:id=\"Table").append(i++).append("\">")
                            .append(Soap.fields("SubjectList", t.get("SubjectList"), "Name_Full", t.get("Name_Full"))).append("</Table>");
                }
                return sb.append("</NewDataSet></diffgr:diffgram>").toString();
            }
            case "GetServerMillis": {
                long now = System.currentTimeMillis() + data.clockOffset();
                return Soap.fields("miliseconds", now, "timeOffSet", TimeZone.getDefault().getOffset(now));
            }
            case "SaveDatabaseToServer":
                return String.valueOf(saveDatabase(r, user, app));
            default:
                return Extra.answer(this, op, r);
        }
    }

    ErpServer server() {
        return server;
    }

    FirmData data() {
        return data;
    }

    /**
     * The version and address of the APK an app's transfer path must run (SrvMandatoryApk):
     * NO_MANDATORY when it has none, MORE_THAN_ONE_MANDATORY when it has several.
     */
    private String[] mandatoryApk(String path) throws Exception {
        List<Map<String, Object>> m = data.rows("SELECT Version, Uri FROM SrvMandatoryApk WHERE Path = ?", path == null ? "" : path);
        if (m.size() != 1) return new String[]{m.isEmpty() ? "NO_MANDATORY" : "MORE_THAN_ONE_MANDATORY", null};
        return new String[]{str(m.get(0).get("Version")), str(m.get(0).get("Uri"))};
    }

    private static final Pattern PART = Pattern.compile("(.*)_TS_(\\d{8}_\\d{6})_part_(\\d+)");

    /**
     * SaveDatabaseToServer: a database the terminal uploads, whole or in parts named
     * NAME_TS_yyyyMMdd_HHmmss_part_N; the parts are joined into NAME, which is then offered under
     * transfer/ for the terminal's "download database" operation.
     */
    private boolean saveDatabase(Soap.Request r, String user, String app) throws Exception {
        String name = r.get("fileName");
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(r.get("fileBinArray") == null ? "" : r.get("fileBinArray"));
        if (blank(name) || name.contains("/") || name.contains("\\") || name.contains("..")) return false;
        Matcher m = PART.matcher(name);
        String target = m.matches() ? m.group(1) : name;
        Path f = server.transferDir(user, app).resolve(target);
        Files.createDirectories(f.getParent());
        if (m.matches() && !m.group(3).equals("0")) {
            Files.write(f, bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } else {
            Files.write(f, bytes);
        }
        data.insert("INSERT INTO SrvUpload (TerminalIdx, FileName, Bytes, Received) VALUES (?, ?, ?, datetime('now'))",
                r.getInt("terminalIdx", -1), name, bytes.length);
        return true;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static List<Map<String, Object>> none() {
        return java.util.Collections.emptyList();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
