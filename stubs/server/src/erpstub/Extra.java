package erpstub;

/** The ERP server stand-in's operations beyond start-up and download. */
final class Extra {

    private Extra() { }

    static String answer(Operations ops, String op, Soap.Request r) throws Exception {
        switch (op) {
            default:
                return Soap.fault("Client", "unknown operation " + op);
        }
    }
}
