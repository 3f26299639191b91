package si.garleno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import erpstub.ErpServer;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;

/**
 * Shared test fixture: a terminal set up as if a user had chosen a connection to the ERP server and
 * downloaded the terminal's database, so a test begins behind the licence gates (CheckLicence and
 * WriteLicence of the server stand-in always refuse, so the app itself never gets this far).
 *
 * <p>Use, in a Robolectric test:
 * <pre>
 *   ConnectionSettingsValues c = TestTerminal.install(RuntimeEnvironment.getApplication());
 *   // now DbComm reads the terminal database, WebService talks to TestTerminal.server(),
 *   // TestTerminal.USER / PASSWORD (UserIdx USER_IDX) log in on terminal TERMINAL;
 *   // TestScreens.mainMenu(TestTerminal.USER) is the main menu the login page opens for that user.
 * </pre>
 * install() builds the database of terminal {@link #TERMINAL} through the server's own
 * PrepareAllDataForTerminalInternalSQLite code path (ErpServer.prepareTerminalDatabase), copies it
 * where the app's download puts it (&lt;external storage&gt;/Android/data/&lt;package&gt;/databases/
 * MOBOS&lt;id&gt;.db, as UpdateActivity and DbComm.getDatabasePath_v2 compute it) and sets the
 * preferences that choosing that connection sets (LoginSelectSettingsFragmentPage:
 * web_service_domain/path/name/timeout/user/pass, password_protected_access, terminalIdx,
 * selected_database, SELECTED_CONNECTION_SETTINGS_ID, and the set itself in
 * connection_settings_list), and gives the device an ANDROID_ID ({@link #giveAndroidId}, also for a test
 * that chooses its connection itself). Every install uses a new connection id, so the app's database helper,
 * which is static, opens the new file. The server is started once per JVM on a free port of
 * 127.0.0.1; every install starts its firm database afresh from schema.sql and data.sql, so what
 * the app sends to it stays there until the next install.
 * The firm's data are stubs/server/data.sql: users ANA/1234 (UserIdx 1, terminal 1) and BOR/5678
 * (UserIdx 2, terminals 1 and 2), firm 1 (CIRIL of the parcel carrier, firm 2, and EMA of the waste
 * collector, firm 3, are users of terminal 1 too), customers C001-C003, warehouses S01/S02, products
 * P001-P005, P006 with serials (SN-1001..SN-1003 in S01) and P007 with lots (K7-2611, K7-2612 in S01).
 * {@link #stored} reads what the server stored; {@link #newHead} stores a document of the app's own in
 * the terminal database and {@link #firmSetting} a setting of the firm, as the download would bring it.
 */
public final class TestTerminal {

    /** The terminal the database is built for. */
    public static final int TERMINAL = 1;
    /** A user of that terminal who can log in. */
    public static final String USER = "ANA";
    public static final String PASSWORD = "1234";
    public static final int USER_IDX = 1;
    public static final int FIRM = 1;
    /** The web-service account (HTTP Basic) of the server stand-in. */
    public static final String WS_USER = "mobos";
    public static final String WS_PASSWORD = "mobos";

    private static ErpServer server;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private TestTerminal() { }

    /** The ERP server stand-in, started on first use and stopped when the JVM ends; the app's EU VIES lookups go to it too. */
    public static synchronized ErpServer server() {
        if (server == null) {
            try {
                server = ErpServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("ERP server stand-in did not start", e);
            }
            final ErpServer s = server;
            Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
            System.setProperty("vies.url", s.viesUrl());
        }
        return server;
    }

    /**
     * Builds and places the terminal database and sets the connection preferences; returns the
     * connection set that is now chosen.
     */
    public static ConnectionSettingsValues install(Context context) {
        awaitEarlierTasks();
        ErpServer s = server();
        int id = NEXT_ID.getAndIncrement();
        ConnectionSettingsValues c = new ConnectionSettingsValues();
        c.set_settingId(id);
        c.set_settingName("MOBOS" + id);
        c.set_settingTitle("Test " + id);
        c.set_secureConnection(false);
        c.set_webServiceDomain(s.domain());
        c.set_webServicePath(ErpServer.PATH);
        c.set_webServiceName(ErpServer.NAME);
        c.set_webServiceTimeout(20000);
        c.set_accessWithPassword(false);
        c.set_userName(WS_USER);
        c.set_userPassword(WS_PASSWORD);
        c.set_terminalIdx(TERMINAL);
        try {
            s.data().reset();
            String name = s.prepareTerminalDatabase(TERMINAL, "", "", context.getPackageName());
            Path dest = databaseFile(context, c).toPath();
            Files.createDirectories(dest.getParent());
            Files.copy(s.transferDir("", context.getPackageName()).resolve(name), dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new IllegalStateException("terminal database not placed", e);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("connection_settings_list", Collections.singleton(new Gson().toJson(c)))
                .putInt("SELECTED_CONNECTION_SETTINGS_ID", id)
                .putString("selected_connection_settings_title", c.get_settingTitle())
                .putBoolean("secure_webservice_access", false)
                .putString("web_service_domain", c.get_webServiceDomain())
                .putString("web_service_path", c.get_webServicePath())
                .putString("web_service_name", c.get_webServiceName())
                .putString("web_service_timeout", String.valueOf(c.get_webServiceTimeout()))
                .putBoolean("password_protected_access", false)
                .putString("web_service_user", WS_USER)
                .putString("web_service_pass", WS_PASSWORD)
                .putString("terminalIdx", String.valueOf(TERMINAL))
                .putString("selected_database", c.get_settingName() + ".db")
                .commit();
        giveAndroidId(context);
        return c;
    }

    /** Every device has an ANDROID_ID (WebService sends it in the AuthHeader); Robolectric's has none. */
    public static void giveAndroidId(Context context) {
        awaitEarlierTasks();
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "7e57de71ce000001");
        }
    }

    /**
     * Lets the searches an earlier test left going end first: a search field's timer (SearchCustomer,
     * ViewStockSearchCustomer, SearchCostUnit wait 1 s after typing) posts its search to the main
     * looper, whose AsyncTask reads that test's preferences, so its DbComm would turn the static
     * database helper back to that test's database. A task still sending ends too.
     */
    private static void awaitEarlierTasks() {
        try {
            for (int i = 0; i < 100 && timerCounting(); i++) Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            queued.await(30, TimeUnit.SECONDS);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 600 && pool.getActiveCount() > 0; i++) Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether an app's java.util.Timer (thread Timer-n; the server's HTTP idle timer is not one) is counting down. */
    private static boolean timerCounting() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getState() == Thread.State.TIMED_WAITING
                    && t.getKey().getName().startsWith("Timer-")
                    && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("java.util.TimerThread"))) return true;
        }
        return false;
    }

    /** What the ERP server stand-in stored: the first column of the query's first row, or null. */
    public static Object stored(String sql, Object... args) {
        try {
            return server().data().value(sql, args);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number in the sent document's line of this product code, as the ERP server stand-in stored it. */
    public static int sentLine(Head head, String code, String field) {
        return ((Number) stored("SELECT json_extract(p.value, '$.' || ?) FROM SrvDocument d, json_each(d.Json, '$.positions') p"
                + " WHERE d.Head = ? AND json_extract(p.value, '$.Code') = ?", field, head.get_head(), code)).intValue();
    }

    /** A number in the sent document's stock row of this serial or lot, as the ERP server stand-in stored it. */
    public static int sentStock(Head head, String serial, String field) {
        return ((Number) stored("SELECT json_extract(s.value, '$.' || ?) FROM SrvDocument d, json_each(d.Json, '$.stock') s"
                + " WHERE d.Head = ? AND json_extract(s.value, '$.ObjectSerial') = ?", field, head.get_head(), serial)).intValue();
    }

    /** A document of the app's own for customer C001, stored with the given status (1 open, 2 closed: both unsent). */
    public static Head newHead(DbComm db, DocInfo docInfo, int status) {
        Head head = new Head();
        head.set_docType(docInfo.get_docType());
        head.set_firm(docInfo.get_firm());
        head.set_nextId(db.getNextDocNumber(docInfo));
        head.set_head(db.getNewHead(docInfo, head.get_nextId()));
        head.set_erpDocIdd(docInfo.get_erpDocIdd());
        head.set_customer(db.getCustomer("C001", FIRM, 1001));
        head.set_userIdx(USER_IDX);
        head.set_dt2_idd(docInfo.get_dt2Idd());
        head.set_dTCreation(new Date());
        head.set_status(status);
        assertTrue(db.insertNewHead(docInfo, head));
        return head;
    }

    /** A setting of the firm in the terminal's database of connection set c, as the download brings it. */
    public static void firmSetting(Context context, ConnectionSettingsValues c, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile(context, c).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }

    /** Where the app keeps the database of connection set c. */
    public static File databaseFile(Context context, ConnectionSettingsValues c) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
                + "/databases/" + c.get_settingName() + ".db");
    }
}
