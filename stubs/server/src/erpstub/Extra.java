package erpstub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The ERP server stand-in's operations beyond start-up and download: what the terminal sends is
 * stored in the firm's database (Srv* tables and the firm's own tables) and what it asks is
 * answered from there, so an answer reflects what was sent before.
 */
final class Extra {

    /** Document types whose positions are sales a customer's history shows. */
    private static final int[] SALES = {10003, 10009, 10016, 10017, 10018, 10019};

    private Extra() { }

    static String answer(Operations ops, String op, Soap.Request r) throws Exception {
        FirmData d = ops.data();
        int terminal = r.getInt("terminalIdx", -1);
        switch (op) {
            case "SendJSONDocumentToPC":
            case "SendJSONParcelDeliveryDocumentToPC":
                return storeDocument(d, op, terminal, r.get("documents"));
            case "SendJSONCustomerContactToPC": {
                JsonElement j = parse(r.get("customerContacts"));
                if (j == null) return Soap.result(true, "customerContacts is not JSON");
                d.insert("INSERT INTO SrvCustomerContact (TerminalIdx, Json, Received) VALUES (?, ?, datetime('now'))", terminal, j.toString());
                // the ERP takes the contact over: the next terminal database has it as sent (IsProcessed 0: the terminal marks a contact it has yet to send with 1), or no longer has it
                if (j.isJsonObject() && j.getAsJsonObject().has("Code")) {
                    JsonObject c = j.getAsJsonObject();
                    d.update("DELETE FROM CustomerContacts WHERE Code = ? AND Firm = ? AND Type = ? AND ContactId = ?", s(c, "Code"), i(c, "Firm"), i(c, "Type"), i(c, "ContactId"));
                    if (i(c, "IsDeleted") != 1) {
                        d.insert("INSERT INTO CustomerContacts (Code, Firm, Type, ContactId, FirstName, LastName, Phone, Fax, Email, Title, ContactFunction, Note, Department, ErpId, InputType, ChangeDt, IsNew, IsDeleted, IsProcessed)"
                                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0)",
                                s(c, "Code"), i(c, "Firm"), i(c, "Type"), i(c, "ContactId"), s(c, "FirstName"), s(c, "LastName"), s(c, "Phone"), s(c, "Fax"),
                                s(c, "Email"), s(c, "Title"), s(c, "ContactFunction"), s(c, "Note"), s(c, "Department"), s(c, "ErpId"), iOrNull(c, "InputType"), s(c, "ChangeDt"));
                    }
                }
                return Soap.result(false, null);
            }
            case "GetCreditPolicyInfo":
                return creditPolicy(d, r);
            case "UpdateCreditInfo": {
                double value = FirmData.num(r.get("receiptValue"));
                String code = r.get("CustomerCode");
                if (Operations.blank(code) || d.value("SELECT 1 FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?", code, r.getInt("CustomerFirm", -1), r.getInt("CustomerType", -1)) == null) {
                    return "false";
                }
                d.insert("INSERT INTO SrvReceipt (TerminalIdx, CustomerCode, Firm, CustomerType, Amount, Received) VALUES (?, ?, ?, ?, ?, datetime('now'))",
                        r.getInt("TerminalIdx", -1), code, r.getInt("CustomerFirm", -1), r.getInt("CustomerType", -1), value);
                return "true";
            }
            case "GetPhotoBinary": {
                Object data = d.value("SELECT Data FROM SrvPhoto WHERE Guid = ?", nz(r.get("guid")));
                if (data == null) return Soap.fault("Client", "no photo " + r.get("guid"));
                return Base64.getEncoder().encodeToString((byte[]) data);
            }
            case "GetSerialDetails":
                return serialDetails(d, r);
            case "GetAssignedDocumentHeads":
                return assignedHeads(d, r);
            case "GetPickingDocumentData": {
                List<Map<String, Object>> o = d.rows("SELECT Id, Json FROM SrvOrder WHERE Firm = ? AND Head = ? AND Status = 0", r.getInt("firm", -1), nz(r.get("head")));
                if (o.isEmpty()) return Soap.wsr(true, "Document " + r.get("head") + " is not available", null, 0);
                d.update("UPDATE SrvOrder SET Status = 1, UserIdx = ? WHERE Id = ?", r.getInt("userIdx", -1), o.get(0).get("Id"));
                return Soap.wsr(false, null, (String) o.get(0).get("Json"), 1);
            }
            case "ReturnPickingDocumentData":
            case "ReturnServiceDocumentData": {
                int n = d.update("UPDATE SrvOrder SET Status = 0 WHERE Firm = ? AND Head = ? AND Status = 1", r.getInt("firm", -1), nz(r.get("head")));
                return n > 0 ? Soap.wsr(false, null, null, n) : Soap.wsr(true, "Document " + r.get("head") + " was not taken", null, 0);
            }
            case "GetAutomaticRestockProductsAndAmounts":
                return restock(d, r);
            case "GetExistingPrintLabels": {
                JsonArray a = new JsonArray();
                for (Map<String, Object> l : d.rows("SELECT Id, Json FROM SrvPrintLabel WHERE Head = ? AND Firm = ? AND DocType = ? AND ProductCode = ? AND ProductType = ? ORDER BY Id",
                        nz(r.get("head")), r.getInt("firm", -1), r.getInt("docType", -1), nz(r.get("productCode")), r.getInt("productType", -1))) {
                    JsonObject label = JsonParser.parseString((String) l.get("Json")).getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("isPrinted", true);
                    o.add("serial", label.get("serial"));
                    o.addProperty("id", ((Number) l.get("Id")).intValue());
                    a.add(o);
                }
                return Soap.wsr(false, null, a.toString(), a.size());
            }
            case "MergePrintLabel": {
                JsonElement j = parse(r.get("labelsJson"));
                if (j == null || !j.isJsonObject()) return Soap.wsr(true, "labelsJson is not a label object", null, 0);
                JsonObject p = j.getAsJsonObject();
                int n = 0;
                for (JsonElement l : p.has("labelList") ? p.getAsJsonArray("labelList") : new JsonArray()) {
                    d.insert("INSERT INTO SrvPrintLabel (Head, Firm, DocType, ProductCode, ProductType, Json) VALUES (?, ?, ?, ?, ?, ?)",
                            s(p, "head"), i(p, "firm"), i(p, "docType"), s(p, "code"), i(p, "type"), l.toString());
                    n++;
                }
                return Soap.wsr(false, null, null, n > 0 ? 1 : 0);
            }
            case "FiscalSiGetLastDocumentNumber":
            case "FiscalHrGetLastDocumentNumber":
                return fiscalNumber(d, op.startsWith("FiscalSi") ? "SI" : "HR", r);
            case "GetSIFiscalURL":
                return Soap.wsr(false, null, ops.server().fiscalSiUrl(), 1);
            case "SendRacun": {
                JsonElement j = parse(r.get("racunJson"));
                if (j == null || !j.isJsonObject()) return Soap.wsr(true, "racunJson is not a JSON object", null, 0);
                String jir = UUID.randomUUID().toString();
                long id = d.insert("INSERT INTO SrvFiscalInvoice (Kind, Firm, Head, DocType, Payload, UniqueId, Received) VALUES ('HR', ?, ?, ?, ?, ?, datetime('now'))",
                        r.getInt("firm", -1), r.get("head"), r.getInt("docType", -1), j.toString(), jir);
                return Soap.wsr(false, null, jir, (int) id);
            }
            case "GetStockForecasting":
                return forecast(d, r);
            case "GetCustomProductInfo": {
                List<Map<String, Object>> p = d.rows("SELECT * FROM _NJIVA_JMD_SetItem WHERE Code = ? AND Firm = ? AND Type = ?", nz(r.get("code")), r.getInt("firm", -1), r.getInt("type", -1));
                if (p.isEmpty()) return Soap.wsr(true, "No information for " + r.get("code"), null, 0);
                JsonObject o = new JsonObject();
                for (Map.Entry<String, Object> e : p.get(0).entrySet()) {
                    String k = "_" + Character.toLowerCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                    if (k.equals("_prviDN")) k = "_prviDn";
                    if (k.equals("_datDN")) k = "_datDn";
                    o.addProperty(k, e.getValue() == null ? null : e.getValue().toString());
                }
                o.addProperty("_firm", r.getInt("firm", -1));
                o.addProperty("_type", r.getInt("type", -1));
                return Soap.wsr(false, null, o.toString(), 1);
            }
            case "GetCustomerHeadHistory": {
                JsonArray a = new JsonArray();
                for (Map<String, Object> h : d.rows("SELECT DocHead, DocType, MAX(DocDate) AS DocDate FROM SrvHistory WHERE CustomerCode = ? GROUP BY DocHead, DocType ORDER BY DocDate DESC", nz(r.get("customerCode")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Head", (String) h.get("DocHead"));
                    // The ERP's kind of the document: 2 a sale (a sale or a POS bill), 3 an order (the order types).
                    int type = ((Number) h.get("DocType")).intValue();
                    o.addProperty("DocType", type == 10003 || type == 10009 ? 2 : 3);
                    o.addProperty("ERPDocument", true);
                    o.addProperty("DTCreation", isoDate(h.get("DocDate")));
                    a.add(o);
                }
                return Soap.wsr(false, null, a.toString(), a.size());
            }
            case "GetCustomerPositionHistory": {
                JsonArray a = new JsonArray();
                int pos = 0;
                for (Map<String, Object> h : d.rows("SELECT * FROM SrvHistory WHERE DocHead = ? ORDER BY rowid", nz(r.get("documentHead")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Position", pos += 10);
                    o.addProperty("ProductCode", (String) h.get("ProductCode"));
                    o.addProperty("ProductName", (String) h.get("ProductName"));
                    o.addProperty("Amount1", FirmData.num(h.get("Amount")));
                    o.addProperty("Price1", FirmData.num(h.get("Price")));
                    o.addProperty("Discount", FirmData.num(h.get("Discount")));
                    a.add(o);
                }
                return Soap.wsr(false, null, a.toString(), a.size());
            }
            case "GetCustomerHistoryForProduct": {
                JsonArray a = new JsonArray();
                for (Map<String, Object> h : d.rows("SELECT * FROM SrvHistory WHERE CustomerCode = ? AND ProductCode = ? ORDER BY DocDate DESC", nz(r.get("customerCode")), nz(r.get("productCode")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ErpDocument", true);
                    o.addProperty("DTCreation", isoDate(h.get("DocDate")));
                    o.addProperty("Amount1", FirmData.num(h.get("Amount")));
                    o.addProperty("Price1", FirmData.num(h.get("Price")));
                    o.addProperty("Price2", FirmData.num(h.get("Price")));
                    o.addProperty("PositionDiscount1", FirmData.num(h.get("Discount")));
                    a.add(o);
                }
                return Soap.wsr(false, null, a.toString(), a.size());
            }
            case "GetCustomerOpenItems": {
                JsonArray a = new JsonArray();
                for (Map<String, Object> h : d.rows("SELECT *, CAST(julianday('now') - julianday(DueDate) AS INTEGER) AS Late FROM SrvOpenItem WHERE CustomerCode = ? AND Paid = 0 ORDER BY DocDate", nz(r.get("customerCode")))) {
                    int late = Math.max(0, h.get("Late") == null ? 0 : ((Number) h.get("Late")).intValue());
                    JsonObject o = new JsonObject();
                    o.addProperty("Dokument", (String) h.get("DocHead"));
                    o.addProperty("Datum", isoDate(h.get("DocDate")));
                    o.addProperty("Datum_DUR", isoDate(h.get("DocDate")));
                    o.addProperty("Datum_zapadlosti", isoDate(h.get("DueDate")));
                    o.addProperty("Zamuda", late);
                    o.addProperty("Code", (String) h.get("CustomerCode"));
                    o.addProperty("Znesek", String.format(java.util.Locale.US, "%.2f", FirmData.num(h.get("Amount"))));
                    o.addProperty("Zamujen_dolg", String.format(java.util.Locale.US, "%.2f", late > 0 ? FirmData.num(h.get("Amount")) : 0));
                    a.add(o);
                }
                return Soap.wsr(false, null, a.toString(), a.size());
            }
            case "sendGCMConfirmation":
                d.insert("INSERT INTO SrvGcm (MessageIdx, Confirmed) VALUES (?, datetime('now'))", r.getInt("messageIdx", -1));
                return Soap.result(false, null);
            default:
                return Soap.fault("Client", "unknown operation " + op);
        }
    }

    // ---- documents

    /**
     * Stores a finished document and books it: the customer's sales history and open items, the
     * lot amounts, the firm's document numbers, a new customer, a picked or serviced order as done,
     * and the fiscal invoice number.
     */
    private static String storeDocument(FirmData d, String op, int terminal, String json) throws Exception {
        JsonElement j = parse(json);
        if (j == null || !j.isJsonObject() || !j.getAsJsonObject().has("head")) return Soap.result(true, "documents: no head");
        JsonObject doc = j.getAsJsonObject();
        JsonObject head = doc.getAsJsonObject("head");
        String headNo = s(head, "head");
        int firm = i(head, "Firm"), docType = i(head, "DocType");
        if (headNo == null) return Soap.result(true, "documents: head without number");
        String customer = s(head, "Code");
        Integer customerType = iOrNull(head, "Type");
        d.insert("INSERT INTO SrvDocument (TerminalIdx, Method, Firm, DocType, Head, UserIdx, CustomerCode, CustomerFirm, CustomerType, Json, Received) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now'))",
                terminal, op, firm, docType, headNo, iOrNull(head, "UserIdx"), customer, firm, customerType, doc.toString());
        String date = s(head, "DTCreation");
        JsonArray positions = doc.has("positions") ? doc.getAsJsonArray("positions") : new JsonArray();
        double total = 0;
        boolean sale = false;
        for (int t : SALES) sale |= t == docType;
        for (JsonElement pe : positions) {
            JsonObject p = pe.getAsJsonObject();
            double amount = dbl(p, "Amount1"), price = p.has("Price2") && !p.get("Price2").isJsonNull() ? dbl(p, "Price2") : dbl(p, "Price1"), disc = dbl(p, "Discount");
            double value = amount * price * (1 - disc / 100);
            total += value;
            if (sale && customer != null) {
                Object name = d.value("SELECT Name_full FROM Products WHERE Code = ? AND Firm = ?", s(p, "Code"), firm);
                d.insert("INSERT INTO SrvHistory (CustomerCode, Firm, DocHead, DocType, DocDate, ProductCode, ProductName, Amount, Price, Discount, Value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        customer, firm, headNo, docType, date, s(p, "Code"), name, amount, price, disc, value);
            }
        }
        double pay = head.has("SumPriceForPay") && !head.get("SumPriceForPay").isJsonNull() ? dbl(head, "SumPriceForPay") : 0;
        Integer method = iOrNull(head, "PaymentMethod");
        if (customer != null && (docType == 10003 || (docType == 10009 && method != null && method == 19102))) {
            Object due = d.value("SELECT COALESCE(DueDuration, 0) FROM Customer WHERE Code = ? AND Firm = ?", customer, firm);
            d.insert("INSERT INTO SrvOpenItem (CustomerCode, Firm, CustomerType, DocHead, DocDate, DueDate, Amount, Paid) VALUES (?, ?, ?, ?, ?, datetime(COALESCE(?, 'now'), '+' || ? || ' days'), ?, 0)",
                    customer, firm, customerType == null ? 1001 : customerType, headNo, date, date, due == null ? 0 : ((Number) due).intValue(), pay > 0 ? pay : total);
        }
        // lots and serials leave (or, received, enter) the ERP's books
        if (doc.has("stock")) {
            for (JsonElement se : doc.getAsJsonArray("stock")) {
                JsonObject st = se.getAsJsonObject();
                String serial = s(st, "ObjectSerial");
                if (serial == null) continue;
                double amount = dbl(st, "ObjectAmount1") * (docType == 10001 ? 1 : -1);
                if (d.update("UPDATE SrvSerial SET Amount = Amount + ? WHERE Code = ? AND Serial = ?", amount, s(st, "ObjectCode"), serial) == 0 && docType == 10001) {
                    d.insert("INSERT INTO SrvSerial (Code, Firm, Type, Serial, SerDate, Amount, Warehouse) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            s(st, "ObjectCode"), firm, iOrNull(st, "ObjectType"), serial, s(st, "ObjectDateTime"), amount, s(st, "LocCode"));
                }
            }
        }
        // the numbers the terminal used
        if (doc.has("settingsERPDoc") && doc.getAsJsonObject("settingsERPDoc").has("ErpDocIdd")) {
            JsonObject se = doc.getAsJsonObject("settingsERPDoc");
            d.update("UPDATE SettingsErpDoc SET LastUsedDocumentNumber = MAX(COALESCE(LastUsedDocumentNumber, 0), ?) WHERE Firm = ? AND ERPDocIdd = ?",
                    i(se, "LastUsedDocumentNumber"), i(se, "Firm"), s(se, "ErpDocIdd"));
        }
        if (doc.has("settings") && doc.getAsJsonObject("settings").has("SettIdd")) {
            JsonObject se = doc.getAsJsonObject("settings");
            d.update("UPDATE Settings SET IValue = MAX(COALESCE(IValue, 0), ?) WHERE SettIdd = ?", i(se, "IValue"), i(se, "SettIdd"));
        }
        // a customer made on the terminal (status 4)
        if (doc.has("customer") && doc.getAsJsonObject("customer").has("Code")) {
            JsonObject c = doc.getAsJsonObject("customer");
            if (d.value("SELECT 1 FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?", s(c, "Code"), i(c, "Firm"), i(c, "Type")) == null) {
                d.insert("INSERT INTO Customer (Code, Firm, Type, Name_full, Address, City, Post, Country, TaxNumber, Email, Phone, Status, CurrentDebt, LimitAmount, Block) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 0, 0, 0)",
                        s(c, "Code"), i(c, "Firm"), i(c, "Type"), s(c, "Name_full"), s(c, "Address"), s(c, "City"), s(c, "Post"), s(c, "Country"), s(c, "TaxNumber"), s(c, "EMail"), s(c, "Phone"));
            }
        }
        // a picking order done on the terminal keeps the order's head number; a service document names its orders in HeadLinkMobos
        for (String order : (headNo + "," + nz(s(head, "HeadLinkMobos"))).split(",")) {
            d.update("UPDATE SrvOrder SET Status = 2 WHERE Firm = ? AND Head = ? AND Status IN (0, 1)", firm, order.trim());
        }
        if (doc.has("headFiscalSi") && doc.getAsJsonObject("headFiscalSi").has("InvoiceNumber")) {
            JsonObject f = doc.getAsJsonObject("headFiscalSi");
            raiseFiscal(d, "SI", terminal, firm, s(head, "ErpDocIdd"), (int) FirmData.num(s(f, "InvoiceNumber")));
        }
        return Soap.result(false, null);
    }

    /** EU VIES checkVat (SOAP 1.1): the firm's customers are the register; any other number is not valid. */
    static String checkVat(FirmData d, Soap.Request r) throws Exception {
        String country = nz(r.get("countryCode")).toUpperCase(), number = nz(r.get("vatNumber")).toUpperCase();
        List<Map<String, Object>> c = d.rows("SELECT Name_full, Address, Post, City FROM Customer WHERE UPPER(TaxNumber) IN (?, ?) ORDER BY Firm", country + number, number);
        String name = "---", address = "---";
        if (!c.isEmpty()) {
            name = Operations.str(c.get(0).get("Name_full"));
            address = Operations.str(c.get(0).get("Address")) + "\n" + Operations.str(c.get(0).get("Post")) + " " + Operations.str(c.get(0).get("City"));
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + Soap.ENV + "\"><soap:Body>"
                + "<checkVatResponse xmlns=\"urn:ec.europa.eu:taxud:vies:services:checkVat:types\">"
                + Soap.fields("countryCode", country, "vatNumber", number, "requestDate", java.time.OffsetDateTime.now().format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE),
                        "valid", !c.isEmpty(), "name", name, "address", address)
                + "</checkVatResponse></soap:Body></soap:Envelope>";
    }

    private static String creditPolicy(FirmData d, Soap.Request r) throws Exception {
        String code = r.get("CustomerCode");
        int firm = r.getInt("CustomerFirm", -1), type = r.getInt("CustomerType", -1);
        List<Map<String, Object>> c = d.rows("SELECT LimitAmount, Block FROM Customer WHERE Code = ? AND Firm = ? AND Type = ?", nz(code), firm, type);
        if (c.isEmpty()) {
            // a customer made on the terminal (AddNewCustomer) is not the ERP's yet: no debt, no limit
            return Soap.fields("Error", false, "ErrorMessage", "OK", "Reason", "None", "Method", "CashAndDelayedPayment", "Limit", 0, "CurrentDebt", 0);
        }
        double limit = FirmData.num(c.get(0).get("LimitAmount"));
        double debt = d.currentDebt(code, firm, type);
        double amount = FirmData.num(r.get("currentDocAmount"));
        List<Map<String, Object>> overdue = d.rows("SELECT DocHead FROM SrvOpenItem WHERE CustomerCode = ? AND Firm = ? AND CustomerType = ? AND Paid = 0 AND DueDate < ? ORDER BY DueDate",
                code, firm, type, nz(r.get("calculationDate")).replace('T', ' '));
        String reason = "None", method = "CashAndDelayedPayment", unpaid = null;
        if (FirmData.num(c.get(0).get("Block")) != 0) {
            reason = "GeneralBlockade";
            method = "SaleBan";
        } else if (!overdue.isEmpty()) {
            reason = "PaymentOverDue";
            method = "CashOnly";
            unpaid = (String) overdue.get(0).get("DocHead");
        } else if (limit > 0 && debt + amount > limit) {
            reason = "Limit";
            method = "CashOnly";
        }
        return Soap.fields("Error", false, "ErrorMessage", "OK", "Reason", reason, "Method", method,
                "Limit", limit, "CurrentDebt", Math.round(debt * 100) / 100.0, "UnpaidDocHead", unpaid);
    }

    /** The serials (or lots) of a product the ERP knows, comma-separated: WebService.getSerialDetails splits them and the screens return each as the serial. */
    private static String serialDetails(FirmData d, Soap.Request r) throws Exception {
        List<String> serials = new ArrayList<>();
        String serial = nz(r.get("Serial"));
        for (Map<String, Object> s : d.rows("SELECT Serial FROM SrvSerial WHERE Code = ? AND (? = '' OR Serial = ?) GROUP BY Serial ORDER BY MIN(SerDate), Serial",
                nz(r.get("Code")), serial, serial)) {
            serials.add((String) s.get("Serial"));
        }
        return Soap.esc(String.join(",", serials));
    }

    private static String assignedHeads(FirmData d, Soap.Request r) throws Exception {
        JsonArray a = new JsonArray();
        for (Map<String, Object> o : d.rows("SELECT o.*, c.Name_full FROM SrvOrder o LEFT JOIN Customer c ON c.Code = o.CustomerCode AND c.Firm = o.Firm AND c.Type = o.CustomerType"
                        + " WHERE o.Status = 0 AND o.ErpDocIdd = ? AND (o.TerminalIdx IS NULL OR o.TerminalIdx = ?) AND (o.UserIdx IS NULL OR o.UserIdx = ?) ORDER BY o.DTAdd1",
                nz(r.get("exportERPDocIdd")), r.getInt("terminalIdx", -1), r.getInt("userIdx", -1))) {
            JsonObject p = new JsonObject();
            p.addProperty("head", (String) o.get("Head"));
            p.addProperty("firm", ((Number) o.get("Firm")).intValue());
            p.addProperty("docType", ((Number) o.get("DocType")).intValue());
            p.addProperty("dtAdd1", isoDate(o.get("DTAdd1")));
            p.addProperty("deliveryName", (String) o.get("DeliveryName"));
            p.addProperty("deliveryAddress", (String) o.get("DeliveryAddress"));
            p.addProperty("code", (String) o.get("CustomerCode"));
            p.addProperty("type", o.get("CustomerType") == null ? null : ((Number) o.get("CustomerType")).intValue());
            p.addProperty("name_full", (String) o.get("Name_full"));
            p.addProperty("partA", (String) o.get("PartA"));
            p.addProperty("partB", (String) o.get("PartB"));
            p.addProperty("partC", (String) o.get("PartC"));
            p.addProperty("note", (String) o.get("Note"));
            // a service order's dates and hours, from its HeadServiceInfo (ServiceOrderRecyclerAdapter shows and filters by them)
            JsonObject doc = JsonParser.parseString((String) o.get("Json")).getAsJsonObject();
            if (doc.has("HeadServiceInfo") && doc.getAsJsonArray("HeadServiceInfo").size() > 0) {
                JsonObject info = doc.getAsJsonArray("HeadServiceInfo").get(0).getAsJsonObject();
                p.addProperty("serviceActivationDt", isoDate(s(info, "ActivationDate")));
                p.addProperty("scheduledServiceDate", isoDate(s(info, "ScheduledServiceDate")));
                p.addProperty("serviceTimeFrom", s(info, "ServiceTimeFrom"));
                p.addProperty("serviceTimeTo", s(info, "ServiceTimeTo"));
            }
            a.add(p);
        }
        return Soap.wsr(false, null, a.toString(), a.size());
    }

    private static String restock(FirmData d, Soap.Request r) throws Exception {
        String from = nz(r.get("startDate")).replace('T', ' '), to = nz(r.get("stopDate")).replace('T', ' ');
        java.util.Map<String, double[]> sold = new java.util.LinkedHashMap<>();
        for (Map<String, Object> doc : d.rows("SELECT Json FROM SrvDocument WHERE TerminalIdx = ? AND DocType IN (10003, 10009)", r.getInt("terminalIdx", -1))) {
            JsonObject j = JsonParser.parseString((String) doc.get("Json")).getAsJsonObject();
            JsonObject head = j.getAsJsonObject("head");
            String date = nz(s(head, "DTCreation"));
            String wh = s(head, "SourceWarehouseCode");
            if ((!from.isEmpty() && date.compareTo(from.substring(0, Math.min(10, from.length()))) < 0)
                    || (!to.isEmpty() && date.substring(0, Math.min(10, date.length())).compareTo(to.substring(0, Math.min(10, to.length()))) > 0)) continue;
            if (wh != null && r.get("issueWarehouseCode") != null && !wh.equals(r.get("issueWarehouseCode"))) continue;
            for (JsonElement pe : j.has("positions") ? j.getAsJsonArray("positions") : new JsonArray()) {
                JsonObject p = pe.getAsJsonObject();
                sold.computeIfAbsent(s(p, "Code") + "\u0000" + i(head, "Firm"), k -> new double[1])[0] += dbl(p, "Amount1");
            }
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : sold.entrySet()) {
            String[] k = e.getKey().split("\u0000");
            List<Map<String, Object>> p = d.rows("SELECT Unit1, Type FROM Products WHERE Code = ? AND Firm = ?", k[0], Integer.parseInt(k[1]));
            if (p.isEmpty() || e.getValue()[0] <= 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Unit1", ((Number) p.get(0).get("Unit1")).intValue());
            o.addProperty("Amount", e.getValue()[0]);
            o.addProperty("Code", k[0]);
            o.addProperty("Firm", Integer.parseInt(k[1]));
            o.addProperty("Type", ((Number) p.get(0).get("Type")).intValue());
            a.add(o);
        }
        return Soap.wsr(false, null, a.toString(), a.size());
    }

    private static String forecast(FirmData d, Soap.Request r) throws Exception {
        String item = nz(r.get("itemCode")), wh = nz(r.get("warehouseCode"));
        int firm = r.getInt("firm", -1);
        double available = FirmData.num(d.value("SELECT COALESCE(SUM(ObjectAmount1), 0) FROM Stock WHERE ObjectCode = ? AND ObjectFirm = ? AND (? = '' OR LocCode = ?)", item, firm, wh, wh));
        JsonArray a = new JsonArray();
        int id = 1;
        a.add(forecastRow(id++, wh, "Zaloga", nz(r.get("forecastOnDate")), 0, available, available));
        // orders the terminals sent are the demand on that stock
        for (Map<String, Object> doc : d.rows("SELECT Head, Json FROM SrvDocument WHERE Firm = ? AND DocType IN (10016, 10017) ORDER BY Id", firm)) {
            JsonObject j = JsonParser.parseString((String) doc.get("Json")).getAsJsonObject();
            for (JsonElement pe : j.has("positions") ? j.getAsJsonArray("positions") : new JsonArray()) {
                JsonObject p = pe.getAsJsonObject();
                if (!item.equals(s(p, "Code"))) continue;
                double demand = dbl(p, "Amount1");
                available -= demand;
                a.add(forecastRow(id++, wh, (String) doc.get("Head"), isoDate(s(j.getAsJsonObject("head"), "DTAdd1") != null ? s(j.getAsJsonObject("head"), "DTAdd1") : s(j.getAsJsonObject("head"), "DTCreation")), demand, 0, available));
            }
        }
        return Soap.wsr(false, null, a.toString(), a.size());
    }

    private static JsonObject forecastRow(int id, String wh, String doc, String date, double demand, double supply, double available) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("WarehouseID", wh);
        o.addProperty("ForecastingDocument", doc);
        o.addProperty("ForecastingDate", date);
        o.addProperty("Demand", demand);
        o.addProperty("Supply", supply);
        o.addProperty("AvailableStock", available);
        return o;
    }

    /** The last fiscal number of a terminal's document type, first raised by step. */
    private static String fiscalNumber(FirmData d, String kind, Soap.Request r) throws Exception {
        int terminal = r.getInt("terminalIdx", -1), firm = r.getInt("firm", -1), step = r.getInt("step", 0);
        String erp = nz(r.get("erpDocIdd"));
        if (step < 0) return Soap.wsr(true, "step must not be negative", null, 0);
        Object last = d.value("SELECT LastNumber FROM SrvFiscalNumber WHERE Kind = ? AND TerminalIdx = ? AND Firm = ? AND ErpDocIdd = ?", kind, terminal, firm, erp);
        int n = (last == null ? 0 : ((Number) last).intValue()) + step;
        raiseFiscal(d, kind, terminal, firm, erp, n);
        return Soap.wsr(false, null, null, n);
    }

    private static void raiseFiscal(FirmData d, String kind, int terminal, int firm, String erp, int number) throws Exception {
        if (d.update("UPDATE SrvFiscalNumber SET LastNumber = MAX(LastNumber, ?) WHERE Kind = ? AND TerminalIdx = ? AND Firm = ? AND ErpDocIdd = ?", number, kind, terminal, firm, nz(erp)) == 0) {
            d.insert("INSERT INTO SrvFiscalNumber (Kind, TerminalIdx, Firm, ErpDocIdd, LastNumber) VALUES (?, ?, ?, ?, ?)", kind, terminal, firm, nz(erp), number);
        }
    }

    // ---- helpers

    static JsonElement parse(String s) {
        if (s == null) return null;
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String k) {
        Integer v = iOrNull(o, k);
        return v == null ? -1 : v;
    }

    private static Integer iOrNull(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) return null;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double dbl(JsonObject o, String k) {
        return FirmData.num(s(o, k));
    }

    /** A stored date ("yyyy-MM-dd HH:mm:ss" or with T) as the clients' Gson reads it: yyyy-MM-dd'T'HH:mm:ss. */
    private static String isoDate(Object v) {
        if (v == null) return null;
        String s = v.toString().trim().replace(' ', 'T');
        if (s.length() == 10) s += "T00:00:00";
        return s.length() > 19 ? s.substring(0, 19) : s;
    }
}
