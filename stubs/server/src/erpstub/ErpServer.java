package erpstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the firm's ERP server, which can't be had here: the SOAP web service the app's
 * WebService calls (namespace http://garleno.si/MobosWebService/ at /PATH/NAME), the files it
 * serves under /PATH/transfer/[user/]applicationId/ (terminal databases, uploaded databases), and,
 * over HTTPS on a second port, the Slovenian fiscal endpoint that GetSIFiscalURL points at
 * (FiscalSi), and the EU VIES checkVat service at VIES (the app's CheckVatService reaches it through the
 * system property vies.url). It listens on 127.0.0.1 only. A connection set in the app points at it with domain http://127.0.0.1:PORT,
 * path PATH and name NAME; the web-service user and password are rows of SrvAccount (data.sql).
 *
 * Run: main(port [dataDir]); tests: start(port, ...) and stop() (port 0 takes a free port).
 */
public final class ErpServer {

    public static final String PATH = "mobos";
    public static final String NAME = "MobosWebService.asmx";
    public static final String FISCAL_SI = "/fiscal/si/v1";
    public static final String VIES = "/taxation_customs/vies/services/checkVatService";

    private final HttpServer http;
    private final FirmData data;
    private final Path dataDir;
    private final Operations ops;
    private final FiscalSi fiscalSi;

    private ErpServer(int port, Path home, Path dataDir) throws Exception {
        this.dataDir = dataDir;
        this.data = new FirmData(home, dataDir);
        this.ops = new Operations(this);
        this.fiscalSi = new FiscalSi(data, dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts the server with the schema and data files of home (stubs/server) and the firm's database in dataDir. */
    public static ErpServer start(int port, Path home, Path dataDir) throws Exception {
        return new ErpServer(port, home, dataDir);
    }

    /** Starts the server with stubs/server (or -Derpstub.home) as home and a new temporary data directory. */
    public static ErpServer start(int port) throws Exception {
        return start(port, home(), Files.createTempDirectory("erpstub"));
    }

    static Path home() {
        return Paths.get(System.getProperty("erpstub.home", "stubs/server")).toAbsolutePath();
    }

    public void stop() {
        fiscalSi.stop();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        data.close();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The web_service_domain a connection set uses to reach this server. */
    public String domain() {
        return "http://127.0.0.1:" + port();
    }

    public FirmData data() {
        return data;
    }

    Path dataDir() {
        return dataDir;
    }

    /** The EU VIES checkVat URL of this server (for the system property vies.url). */
    public String viesUrl() {
        return domain() + VIES;
    }

    /** The Slovenian fiscal endpoint's base URL (HTTPS on its own port), as GetSIFiscalURL answers it. */
    public String fiscalSiUrl() {
        return fiscalSi.url();
    }

    /** A PKCS12 trust store (password "changeit") holding the fiscal endpoint's certificate. */
    public Path fiscalTrustStore() {
        return fiscalSi.trustStore();
    }

    /** A PKCS12 key store (password "changeit", alias "terminal") with a client certificate for the fiscal endpoint. */
    public Path fiscalClientKeyStore() {
        return fiscalSi.clientKeyStore();
    }

    /** Where a file offered for download under transfer/[user/]applicationId/ lies. */
    public Path transferDir(String user, String applicationId) {
        Path d = dataDir.resolve("transfer");
        if (user != null && !user.isEmpty()) d = d.resolve(user);
        return d.resolve(applicationId);
    }

    /**
     * PrepareAllDataForTerminalInternalSQLite: builds the terminal's database, places it for
     * download and returns its file name.
     */
    public String prepareTerminalDatabase(int terminalIdx, String route, String user, String applicationId) throws Exception {
        String name = "Terminal" + terminalIdx + ".db";
        data.buildTerminalDatabase(terminalIdx, route, transferDir(user, applicationId).resolve(name));
        return name;
    }

    /** UpdateCustomerDebtInternalSQLite: the customer debt database, placed for download. */
    public String prepareCustomerDebtDatabase(String route, String user, String applicationId) throws Exception {
        String name = "UpdateCustomerDebtDatabase.db";
        data.buildCustomerDebtDatabase(route, transferDir(user, applicationId).resolve(name));
        return name;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            if (p.equals(VIES) && ex.getRequestMethod().equals("POST")) {
                // EU VIES is public: no credentials
                send(ex, 200, "text/xml; charset=utf-8", Extra.checkVat(data, Soap.parse(readAll(ex.getRequestBody()), null)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (p.startsWith("/" + PATH + "/transfer/") && ex.getRequestMethod().equals("GET")) {
                // the app's download over plain HTTP (ServerFileDownloader) sends no credentials
                Path f = dataDir.resolve(p.substring(("/" + PATH + "/").length())).normalize();
                if (!f.startsWith(dataDir.resolve("transfer")) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                }
                return;
            }
            String account = basicAccount(ex);
            if (account == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ERP\"");
                send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (p.equals("/" + PATH + "/" + NAME) && ex.getRequestMethod().equals("POST")) {
                byte[] body = readAll(ex.getRequestBody());
                String reply = ops.call(body, ex.getRequestHeaders().getFirst("SOAPAction"), account);
                send(ex, reply.contains("<soap:Fault>") ? 500 : 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=utf-8", Soap.fault("Server", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The web-service account of the request's HTTP Basic credentials, or null. */
    private String basicAccount(HttpExchange ex) throws Exception {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String up;
        try {
            up = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int i = up.indexOf(':');
        if (i < 0) return null;
        String user = up.substring(0, i), pass = up.substring(i + 1);
        return data.value("SELECT UserName FROM SrvAccount WHERE UserName = ? AND Password = ?", user, pass) != null ? user : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ErpServer <port> [data directory]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path dir = args.length > 1 ? Paths.get(args[1]) : Paths.get(System.getProperty("java.io.tmpdir"), "erpstub-" + port);
        ErpServer s = start(port, home(), dir.toAbsolutePath());
        System.out.println("ERP server stand-in on " + s.domain() + "/" + PATH + "/" + NAME + " (data in " + dir.toAbsolutePath() + "); Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
