package erpstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The firm's data of the ERP server stand-in: one SQLite database made from schema.sql and
 * data.sql. Tables whose name starts with "Srv" are the server's own (accounts, routes, what the
 * terminals sent); every other table is a table of the terminal database, which
 * buildTerminalDatabase copies out for one terminal.
 */
public class FirmData {

    private final Path home, file;
    private Connection db;

    public FirmData(Path home, Path dataDir) throws IOException, SQLException {
        Files.createDirectories(dataDir);
        this.home = home;
        this.file = dataDir.resolve("firm.db");
        open(!Files.exists(file));
    }

    /**
     * Opens a SQLite file through the driver itself, not DriverManager: DriverManager hands a
     * driver only to the class loader that registered it, and each Robolectric sandbox has its own.
     */
    private static Connection connect(Object path) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + path, new java.util.Properties());
    }

    private void open(boolean fresh) throws IOException, SQLException {
        db = connect(file);
        if (fresh) {
            runScript(db, Files.readString(home.resolve("schema.sql"), StandardCharsets.UTF_8));
            runScript(db, Files.readString(home.resolve("data.sql"), StandardCharsets.UTF_8));
        }
    }

    /** Starts again from schema.sql and data.sql in a new database: what the terminals sent is gone. */
    public synchronized void reset() throws IOException, SQLException {
        close();
        Files.delete(file);
        open(true);
    }

    public Connection connection() {
        return db;
    }

    public void close() {
        try {
            db.close();
        } catch (SQLException ignored) { }
    }

    /** Runs the statements of a script, split at the semicolons that end a line outside quotes. */
    static void runScript(Connection c, String script) throws SQLException {
        try (Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (String line : script.split("\n")) {
                if (!quoted && line.trim().startsWith("--")) continue;
                for (int i = 0; i < line.length(); i++) if (line.charAt(i) == '\'') quoted = !quoted;
                cur.append(line).append('\n');
                if (!quoted && line.trim().endsWith(";")) {
                    st.executeUpdate(cur.toString());
                    cur.setLength(0);
                }
            }
            if (cur.toString().trim().length() > 0) st.executeUpdate(cur.toString());
            c.commit();
        } catch (SQLException e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(true);
        }
    }

    // ---- queries

    public synchronized List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> out = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getObject(i));
                out.add(row);
            }
            return out;
        }
    }

    public Object value(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0).values().iterator().next();
    }

    public synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    /** Inserts a row and returns its rowid. */
    public synchronized long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.executeUpdate();
        }
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.next() ? rs.getLong(1) : -1;
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** The server's clock: stored offset (SrvClock) in milliseconds, 0 when none. */
    public long clockOffset() throws SQLException {
        Object v = value("SELECT OffsetMillis FROM SrvClock");
        return v == null ? 0 : ((Number) v).longValue();
    }

    // ---- terminal database

    private List<String> terminalTables() throws SQLException {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> r : rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'Srv%' AND name NOT LIKE 'sqlite_%' ORDER BY name")) {
            names.add((String) r.get("name"));
        }
        return names;
    }

    /**
     * Writes the terminal database of one terminal to out: every terminal table, the settings of
     * that terminal (rows with no terminal or with this one), and, when a route is given, the
     * customers of that route and those of no route.
     */
    public synchronized void buildTerminalDatabase(int terminalIdx, String route, Path out) throws SQLException, IOException {
        Files.deleteIfExists(out);
        Files.createDirectories(out.toAbsolutePath().getParent());
        try (Connection t = connect(out); Statement st = t.createStatement()) {
            st.executeUpdate("ATTACH DATABASE '" + db.getMetaData().getURL().substring("jdbc:sqlite:".length()).replace("'", "''") + "' AS firm");
            t.setAutoCommit(false);
            for (Map<String, Object> r : rows("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'Srv%' AND name NOT LIKE 'sqlite_%' ORDER BY name")) {
                st.executeUpdate((String) r.get("sql"));
            }
            for (String table : terminalTables()) {
                String filter = "";
                if (table.equalsIgnoreCase("Settings")) {
                    filter = " WHERE TerminalIdx IS NULL OR TerminalIdx = " + terminalIdx;
                } else if (table.equalsIgnoreCase("Customer") && route != null && !route.isEmpty()) {
                    filter = " WHERE NOT EXISTS (SELECT 1 FROM firm.SrvRouteCustomer r WHERE r.Code = Customer.Code AND r.Firm = Customer.Firm AND r.Type = Customer.Type)"
                            + " OR EXISTS (SELECT 1 FROM firm.SrvRouteCustomer r WHERE r.Code = Customer.Code AND r.Firm = Customer.Firm AND r.Type = Customer.Type AND r.SubjectList = '" + route.replace("'", "''") + "')";
                }
                st.executeUpdate("INSERT INTO main." + table + " SELECT * FROM firm." + table + filter);
            }
            t.commit();
            t.setAutoCommit(true);
            st.executeUpdate("DETACH DATABASE firm");
            st.executeUpdate("PRAGMA user_version = 2");
        }
    }

    /**
     * The customer debt database: Customer with Code, Firm, Type, CurrentDebt, LimitAmount, Block,
     * of the customers the terminal database has for the route.
     */
    public synchronized void buildCustomerDebtDatabase(String route, Path out) throws SQLException, IOException {
        Files.deleteIfExists(out);
        Files.createDirectories(out.toAbsolutePath().getParent());
        String customers = "SELECT Code, Firm, Type, LimitAmount, Block FROM Customer";
        if (route != null && !route.isEmpty()) {
            customers += " WHERE NOT EXISTS (SELECT 1 FROM SrvRouteCustomer r WHERE r.Code = Customer.Code AND r.Firm = Customer.Firm AND r.Type = Customer.Type)"
                    + " OR EXISTS (SELECT 1 FROM SrvRouteCustomer r WHERE r.Code = Customer.Code AND r.Firm = Customer.Firm AND r.Type = Customer.Type AND r.SubjectList = ?)";
        }
        try (Connection t = connect(out); Statement st = t.createStatement()) {
            st.executeUpdate("CREATE TABLE Customer (Code nvarchar(50), Firm int, Type int, CurrentDebt float, LimitAmount float, Block int)");
            try (PreparedStatement ins = t.prepareStatement("INSERT INTO Customer VALUES (?, ?, ?, ?, ?, ?)")) {
                for (Map<String, Object> r : route != null && !route.isEmpty() ? rows(customers, route) : rows(customers)) {
                    ins.setObject(1, r.get("Code"));
                    ins.setObject(2, r.get("Firm"));
                    ins.setObject(3, r.get("Type"));
                    ins.setDouble(4, currentDebt((String) r.get("Code"), ((Number) r.get("Firm")).intValue(), ((Number) r.get("Type")).intValue()));
                    ins.setObject(5, r.get("LimitAmount"));
                    ins.setObject(6, r.get("Block"));
                    ins.executeUpdate();
                }
            }
            st.executeUpdate("PRAGMA user_version = 2");
        }
    }

    /**
     * A customer's debt: the booked debt of the firm's data, plus the open items of the documents
     * the terminals sent for that customer, less the receipts the terminals reported.
     */
    public double currentDebt(String code, int firm, int type) throws SQLException {
        Object base = value("SELECT COALESCE(CurrentDebt, 0) FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?", code, firm, type);
        Object open = value("SELECT COALESCE(SUM(Amount), 0) FROM SrvOpenItem WHERE CustomerCode = ? AND Firm = ? AND CustomerType = ? AND Paid = 0", code, firm, type);
        Object paid = value("SELECT COALESCE(SUM(Amount), 0) FROM SrvReceipt WHERE CustomerCode = ? AND Firm = ? AND CustomerType = ?", code, firm, type);
        return num(base) + num(open) - num(paid);
    }

    static double num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
