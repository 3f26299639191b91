/*
 * Serializable record with public fields only, holding Integer, String, Date and BigInteger values
 * that can each be null; its Head, Firm, DocType, DelNote and SIdd fields share names with fields
 * of Head, DelNote and Stock.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Documents_Stock_link implements Serializable {

    public Integer OutSerial;
    public Integer Position;
    public Integer Firm;

    public String Head;

    public Integer DocType;
    public Integer DIdd;
    public Integer Status;
    public String DelNote;
    public Integer Hea_DocType;
    public Integer Del_DocType;
    public Integer Pos_DocType;
    public Date Change;
    public Integer SIdd;

    public BigInteger MRead1;
    public BigInteger MRead2;
    public BigInteger MWrite1;
    public BigInteger MWrite2;
}
