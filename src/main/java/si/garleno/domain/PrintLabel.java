/*
 * Carries label printing data as public mutable fields; labelList starts as an empty list and
 * every other field starts null.
 */
package si.garleno.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrintLabel {
	public String code;
	public String name;
	public BigDecimal amountInPack;
	public String barcode;
	public List<RequestPrintLabel> labelList = new ArrayList<RequestPrintLabel>();
	public Integer type;
	public Integer docType;
	public Integer firm;
	public String head;
}
