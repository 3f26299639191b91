package erpstub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the Slovenian tax authority's fiscal endpoint that GetSIFiscalURL points at: HTTPS
 * on 127.0.0.1 that demands a client certificate (as the real one does; any certificate is
 * accepted), POST /invoices, _batch/invoices, /invoices/register with a JSON {"token": header.
 * payload.signature} whose payload is read, answered by a token signed with the server's key whose
 * payload holds a new UniqueInvoiceID (or the premise reply), or an Error for a malformed request;
 * POST /echo answers the echo text. The keys are made with the JDK's keytool in the data
 * directory: server.p12 (the server's key), trust.p12 (its certificate, for the terminal's trust
 * store) and client.p12 (a certificate a terminal can present, issued to the firm of SrvFirm),
 * password "changeit".
 */
final class FiscalSi {

    static final String PASSWORD = "changeit";

    private final FirmData data;
    private final Path dir;
    private final HttpsServer https;
    private final PrivateKey signKey;

    FiscalSi(FirmData data, Path dataDir) throws Exception {
        this.data = data;
        this.dir = dataDir.resolve("fiscal");
        makeKeys();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        signKey = (PrivateKey) ks.getKey("server", PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[]{new AnyClient()}, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ctx.getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        https.createContext(ErpServer.FISCAL_SI, this::handle);
        https.setExecutor(Executors.newFixedThreadPool(2));
        https.start();
    }

    /** The base URL GetSIFiscalURL answers. */
    String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + ErpServer.FISCAL_SI;
    }

    Path trustStore() {
        return dir.resolve("trust.p12");
    }

    Path clientKeyStore() {
        return dir.resolve("client.p12");
    }

    void stop() {
        https.stop(0);
        ((java.util.concurrent.ExecutorService) https.getExecutor()).shutdownNow();
    }

    private void makeKeys() throws Exception {
        if (Files.exists(dir.resolve("client.p12"))) return;
        Files.createDirectories(dir);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1, O=Fiscal endpoint stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", "server.p12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", "server.p12", "-storepass", PASSWORD, "-file", "server.cer");
        keytool("-importcert", "-noprompt", "-alias", "fiscal-si", "-file", "server.cer", "-storetype", "PKCS12",
                "-keystore", "trust.p12", "-storepass", PASSWORD);
        // issued to the firm: its Slovenian tax number in OU, its Croatian OIB after HR in O
        Map<String, Object> firm = data.rows("SELECT Name, TaxNumber, Oib FROM SrvFirm ORDER BY Firm").get(0);
        keytool("-genkeypair", "-alias", "terminal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Terminal, OU=" + firm.get("TaxNumber") + ", O=" + firm.get("Name") + " HR" + firm.get("Oib"), "-storetype", "PKCS12",
                "-keystore", "client.p12", "-storepass", PASSWORD, "-keypass", PASSWORD);
    }

    private void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ErpServer.FISCAL_SI.length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!ex.getRequestMethod().equals("POST")) {
                ErpServer.send(ex, 405, "text/plain", new byte[0]);
            } else if (path.equals("/echo")) {
                Matcher m = Pattern.compile("<(?:\\w+:)?EchoRequest>(.*?)</(?:\\w+:)?EchoRequest>", Pattern.DOTALL).matcher(body);
                boolean found = m.find();
                String reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\">"
                        + "<soapenv:Body><fu:EchoResponse>" + (found ? m.group(1) : "") + "</fu:EchoResponse></soapenv:Body></soapenv:Envelope>";
                ErpServer.send(ex, found ? 200 : 400, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/invoices") || path.equals("_batch/invoices") || path.equals("/invoices/register")) {
                String reply = answer(path, body);
                ErpServer.send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                ErpServer.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            ErpServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String answer(String path, String body) throws Exception {
        String kind = path.equals("/invoices") ? "Invoice" : path.equals("_batch/invoices") ? "InvoiceList" : "BusinessPremise";
        JsonObject request = null;
        String error = null;
        JsonElement token = Extra.parse(body);
        if (token == null || !token.isJsonObject() || !token.getAsJsonObject().has("token")) {
            error = "The request is not a JSON object with a token";
        } else {
            String[] parts = token.getAsJsonObject().get("token").getAsString().split("\\.");
            JsonElement payload = parts.length == 3 ? Extra.parse(decode(parts[1])) : null;
            if (payload == null || !payload.isJsonObject() || !payload.getAsJsonObject().has(kind + "Request")) {
                error = "The token's payload is not a " + kind + "Request";
            } else {
                request = payload.getAsJsonObject().getAsJsonObject(kind + "Request");
                if (!request.has("Header") || !request.has(kind.equals("InvoiceList") ? "InvoiceList" : kind)) {
                    error = "The " + kind + "Request lacks its Header or " + kind;
                }
            }
        }
        JsonObject header = new JsonObject();
        header.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        header.addProperty("MessageID", request != null && request.has("Header") && request.getAsJsonObject("Header").has("MessageID")
                ? request.getAsJsonObject("Header").get("MessageID").getAsString() : UUID.randomUUID().toString());
        JsonObject response = new JsonObject();
        response.add("Header", header);
        if (error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("ErrorCode", "S001");
            e.addProperty("ErrorMessage", error);
            response.add("Error", e);
        } else if (kind.equals("Invoice")) {
            response.addProperty("UniqueInvoiceID", book(request.getAsJsonObject("Invoice")));
        } else if (kind.equals("InvoiceList")) {
            JsonArray replies = new JsonArray();
            JsonElement records = request.getAsJsonObject("InvoiceList").get("RecordInfo");
            for (JsonElement re : records != null && records.isJsonArray() ? records.getAsJsonArray() : new JsonArray()) {
                JsonObject rec = re.getAsJsonObject();
                JsonObject reply = new JsonObject();
                reply.add("RecordNumber", rec.get("RecordNumber"));
                JsonObject inv = rec.has("Invoice") ? rec.getAsJsonObject("Invoice") : new JsonObject();
                reply.add("ProtectedID", inv.get("ProtectedID"));
                reply.addProperty("UniqueInvoiceID", book(inv));
                replies.add(reply);
            }
            response.add("RecordReply", replies);
        } else {
            data.insert("INSERT INTO SrvFiscalInvoice (Kind, Payload, UniqueId, Received) VALUES ('SI-BP', ?, NULL, datetime('now'))", request.toString());
        }
        JsonObject payload = new JsonObject();
        payload.add(kind + "Response", response);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", sign(payload.toString()));
        return reply.toString();
    }

    /** Records a fiscalised invoice and returns its new unique invoice id (EOR). */
    private String book(JsonObject invoice) throws Exception {
        String eor = UUID.randomUUID().toString();
        data.insert("INSERT INTO SrvFiscalInvoice (Kind, Payload, UniqueId, Received) VALUES ('SI', ?, ?, datetime('now'))", invoice.toString(), eor);
        return eor;
    }

    private String sign(String payload) throws Exception {
        Base64.Encoder b = Base64.getEncoder();
        String h = b.encodeToString("{\"alg\":\"RS256\",\"subject_name\":\"CN=127.0.0.1\",\"issuer_name\":\"CN=127.0.0.1\"}".getBytes(StandardCharsets.UTF_8));
        String p = b.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signKey);
        s.update((h + "." + p).getBytes(StandardCharsets.UTF_8));
        return h + "." + p + "." + b.encodeToString(s.sign());
    }

    private static String decode(String part) {
        try {
            return new String(Base64.getDecoder().decode(part), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

    /** Demands a client certificate but takes any: the stand-in does not check who the terminal is. */
    private static final class AnyClient implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0) throw new CertificateException("client certificate required");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("not a client");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
