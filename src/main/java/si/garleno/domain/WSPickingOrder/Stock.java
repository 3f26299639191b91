/*
 * Serializable record with public nullable fields and no behaviour. Codes, firms and types come in
 * parallel groups (Own, Loc, MicroLoc, Object), each a String code with Integer firm and type
 * fields.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Stock implements Serializable{

    public String OwnCode;
    public Integer OwnFirm;
    public Integer OwnType;
    public Integer LocFirm;
    public Integer LocType;
    public String LocCode;
    public String MicroLocCode;
    public Integer MicroLocFirm;
    public Integer MicroLocType;
    public String SourceMicroLocCode;
    public String ObjectCode;
    public String ObjectSerial;
    public Integer ObjectFirm;
    public Integer ObjectType;
    public Date InsertDate;
    public Date ChangeDate;
    public Integer NewInventory;
    /**
     * Two BigDecimal amount slots paired with two Integer unit fields; PackQty here is a whole
     * number.
     */
    public BigDecimal ObjectAmount1;
    public BigDecimal ObjectAmount2;
    public Integer TL_Idd;
    public Integer ObjectUnit1;
    public Integer ObjectUnit2;
    public Integer PackQty;
    public String Note;
    public Integer Sub_Type;
    public Date ObjectDate;
    public Integer SettIdd;

    /**
     * SIdd shares its name with the field in Documents_Stock_link.
     */
    public Integer SIdd;
    public Integer Status;
    public Integer TIdd;
    public Integer UserIdx;
    public BigInteger MRead1;
    public BigInteger MRead2;
    public BigInteger MWrite1;
    public BigInteger MWrite2;
}
