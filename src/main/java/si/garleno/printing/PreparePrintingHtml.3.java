package si.garleno.printing;
import java.math.BigDecimal;
import java.util.List;

import org.antlr.stringtemplate.StringTemplate;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Turns positions, lots and serials into StringTemplate attributes for printed HTML documents. The
 * barcode list and the three counters are static state shared by every call.
 */
public class PreparePrintingHtml {

	/**
	 * This must hold a mutable list before any call with containsBarcode true. The add is outside
	 * any try, so if the list is missing the whole method stops. One entry is added per barcode
	 * row, and the entry is an empty string when the product has no default barcode.
	 */
	public static List<String> BARCODE_LIST;
	/**
	 * This prefix goes before lot or serial numbers when addParam1 is "K" or null.
	 */
	private static String sarza = "Šarža: ";
	/**
	 * This prefix goes before lot or serial numbers when addParam1 is "S".
	 */
	private static String serijska = "Serijska: ";
	/**
	 * These prefix names are passed to fillPositionInfoAttributeWithPrefix together with the
	 * counter for the same group.
	 */
	private static String _positiveAmount = "PositiveAmount";
	private static String _negativeAmount = "NegativeAmount";
	private static String _adr = "Adr";
	/**
	 * These counters are static, so they keep counting across every call and every printed
	 * document in the process. Each starts at 1 and goes up by one for each position that
	 * qualifies.
	 */
	private static int _positionPositiveAmountCounter = 1;
	private static int _positionNegativeAmountCounter = 1;
	private static int _positionAdrCounter = 1;

	// vrstni zapis
	private static StringTemplate fillPositionInfo(StringTemplate template, Position p, Lot lot, Serial serial, PrintParams printParams, boolean containsBarcode, int positionCounter) {
		// Fills the row attributes of one position into the given template and returns that same
		// template. Most setAttribute calls have their own try, so a failing attribute is logged
		// and skipped while the rest are still set. p, its product and printParams must be
		// non-null because they are dereferenced outside any try. lot and serial may be null.
		final String empty = "";
		Product product = p.get_product();

		// zapis podatkov o vrstici storitev v ločene atribute
		if (product.get_bookkeepingType() != null && product.get_bookkeepingType().equals(IFC.BOOKKEEPING_TYPE.SERVICE.toString())) {
			insertValueInTemplate(template, "iServiceProductNameFull", product.get_name_full());
			insertValueInTemplate(template, "iServiceProductCode", product.get_code());
			insertValueInTemplate(template, "iServicePositionAmount", p.get_amount1());
			insertValueInTemplate(template, "iServiceProductUnit", product.get_unitTitle());
		}

		// SPLOŠNI PODATKI
		try {
			template.setAttribute("iName", product.get_name_full() != null ? product.get_name_full() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iCode", product.get_code() != null ? product.get_code() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		insertValueInTemplate(template, "iAmount", p.get_amount1());

		try {
			template.setAttribute("iUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		insertValueInTemplate(template, "iPosition", p.get_position());

		insertValueInTemplate(template, "iProductNameFull", product.get_name_full());
		insertValueInTemplate(template, "iProductCode", product.get_code());
		insertValueInTemplate(template, "iProductEanCode", product.get_defaultBarcode());

		insertValueInTemplate(template, "iPositionAmount", p.get_amount1());
		insertValueInTemplate(template, "iProductUnit", product.get_unitTitle());

		// iUnitAmount is always empty, and the same holds for iRUnitAmount and iIUnitAmount below.
		insertValueInTemplate(template, "iUnitAmount", empty);
		insertValueInTemplate(template, "iPrice1", p.get_price1());

		if (p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_unitPrice() != null) {
			insertValueInTemplate(template, "iUnitPrice", p.getPriceCalculatedValues().get_unitPrice());
		}

		try {
			// A missing discount prints as the decimal zero value here, while the iR and iI
			// discount attributes below print an empty string instead.
			template.setAttribute("iPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		try {
			template.setAttribute("iPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : PreparePrintingHtml.getDecimalZeroValue());
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		insertValueInTemplate(template, "iProductTax", product.get_tax());

		try {
			// VAT is printed from printAmountTax, but only when the calculated values also carry a
			// tax sum. Otherwise the attribute is empty.
			template.setAttribute("iTotalVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_taxSum() != null && p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// price calculated values
		if (p.getPriceCalculatedValues() != null) {
			insertValueInTemplate(template, "iPositionTotalPrice", p.getPriceCalculatedValues().get_totalPrice());
			insertValueInTemplate(template, "iPositionTotalTaxBase", p.getPriceCalculatedValues().get_totalTaxBase());
			insertValueInTemplate(template, "iPositionTotalPriceForPay", p.getPriceCalculatedValues().get_totalPriceForPay());
			insertValueInTemplate(template, "iPositionTotalTaxBaseWithoutCustomerDiscount", p.getPriceCalculatedValues().get_totalTaxBase_withoutCustomerDiscount());
			insertValueInTemplate(template, "iTotalWithoutVAT", p.getPriceCalculatedValues().get_totalTaxBase());
			insertValueInTemplate(template, "iPositionTaxBaseUnitPrice", p.getPriceCalculatedValues().get_taxBaseUnitPrice());

			// artikel popust + ddv
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount1", p.getPriceCalculatedValues().get_discount1());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount1Sum", p.getPriceCalculatedValues().get_discount1Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount2", p.getPriceCalculatedValues().get_discount2());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount2Sum", p.getPriceCalculatedValues().get_discount2Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount3", p.getPriceCalculatedValues().get_discount3());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount3Sum", p.getPriceCalculatedValues().get_discount3Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount4", p.getPriceCalculatedValues().get_discount4());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount4Sum", p.getPriceCalculatedValues().get_discount4Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount5", p.getPriceCalculatedValues().get_discount5());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesDiscount5Sum", p.getPriceCalculatedValues().get_discount5Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesProductDiscountTotal", p.getPriceCalculatedValues().get_productDiscountTotal());

			// stranka popust + ddv
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount1", p.getPriceCalculatedValues().get_customerDiscount1());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount1Sum", p.getPriceCalculatedValues().get_customerDiscount1Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount2", p.getPriceCalculatedValues().get_customerDiscount2());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount2Sum", p.getPriceCalculatedValues().get_customerDiscount2Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount3", p.getPriceCalculatedValues().get_customerDiscount3());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount3Sum", p.getPriceCalculatedValues().get_customerDiscount3Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount4", p.getPriceCalculatedValues().get_customerDiscount4());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount4Sum", p.getPriceCalculatedValues().get_customerDiscount4Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount5", p.getPriceCalculatedValues().get_customerDiscount5());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscount5Sum", p.getPriceCalculatedValues().get_customerDiscount5Sum());
			insertValueInTemplate(template, "iPositionPriceCalculatedValuesCustomerDiscountTotal", p.getPriceCalculatedValues().get_customerDiscountTotal());
		}

		// poda podatke o lotu
		if (lot != null) {
			// datum zapadlosti lota
			insertValueInTemplate(template, "iPositionLotDueDate", lot.get_dueDate(), "dd.MM.yyyy");
		}

		// podatke o stock objektu
		if (p.get_stock() != null) {
			// This uses the same day.month.year pattern as the lot due date.
			insertValueInTemplate(template, "iPositionStockObjectDateTime", p.get_stock().get_objectDateTime(), "dd.MM.yyyy");
		}

		// opomba pri pozicij
		try {
			// Blank or whitespace-only notes print as empty, and other notes are printed
			// untrimmed.
			template.setAttribute("iPositionNotes", p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? p.get_notes() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionNotes)");
		}

		try {
			// The line break is added only when there are notes, so a template can use this
			// attribute without leaving an empty line.
			template.setAttribute("iPositionNotesWithNewLine", p.get_notes() != null && !p.get_notes().trim().equalsIgnoreCase("") ? "<br />" + p.get_notes() : empty);
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionNotesWithNewLine)");
		}

		try {
			// addParam1 picks the prefix. "S" gives the serijska prefix, "K" gives the sarza
			// prefix, and any other value gives an empty attribute. A null addParam1 falls back to
			// the sarza prefix. The prefix is added only when the stock object has a serial.
			if (p.get_product() != null && p.get_product().get_addParam1() != null) {
				if (p.get_product().get_addParam1().equals("S")) {
					template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
				} else if (p.get_product().get_addParam1().equals("K")) {
					template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
				} else {
					template.setAttribute("iPositionSerial", empty);
				}
				// The unprefixed serial is set for every non-null addParam1, including values
				// other than "S" and "K".
				template.setAttribute("iPositionSerialWithoutPrefixText", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? p.get_stock().get_objectSerial() : empty);
			} else {
				template.setAttribute("iPositionSerial", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
				template.setAttribute("iPositionSerialWithoutPrefixText", p.get_stock() != null && p.get_stock().get_objectSerial() != null ? p.get_stock().get_objectSerial() : empty);
			}
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionSerial)");
		}

		if (p.get_stock() != null) {
			insertValueInTemplate(template, "iPositionSerialNoExtraText", p.get_stock().get_objectSerial());
		}

		insertValueInTemplate(template, "iProductComparisonCode", product.get_comparisonCode());

		// PODATKI IZ LOTA, SERIALA ALI POZICIJE
		if (lot != null) {
			insertValueInTemplate(template, "iPositionInventoryAmount", lot.get_processed());

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S")) {
						template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? serijska + lot.get_lot() : empty);
					} else if (p.get_product().get_addParam1().equals("K")) {
						template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
					} else {
						template.setAttribute("iPositionInventorySerial", empty);
					}
				} else {
					template.setAttribute("iPositionInventorySerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionInventorySerial)");
			}

			// When the stock object has no serial, iPositionSerial is set again from the lot
			// number with the same prefix rules. For an addParam1 other than "S" or "K", nothing
			// more is set.
			if (p.get_stock() == null || p.get_stock().get_objectSerial() == null) {
				try {
					if (p.get_product() != null && p.get_product().get_addParam1() != null) {
						if (p.get_product().get_addParam1().equals("S")) {
							template.setAttribute("iPositionSerial", lot.get_lot() != null ? serijska + lot.get_lot() : empty);
						} else if (p.get_product().get_addParam1().equals("K")) {
							template.setAttribute("iPositionSerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
						}
					} else {
						template.setAttribute("iPositionSerial", lot.get_lot() != null ? sarza + lot.get_lot() : empty);
					}
				} catch (Exception e) {
					CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionSerial)");
				}
			}
		} else if (serial != null) {
			insertValueInTemplate(template, "iPositionInventoryAmount", serial.get_objectAmount());

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S")) {
						template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? serijska + serial.get_serial() : empty);
					} else if (p.get_product().get_addParam1().equals("K")) {
						template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? sarza + serial.get_serial() : empty);
					} else {
						template.setAttribute("iPositionInventorySerial", empty);
					}
				} else {
					template.setAttribute("iPositionInventorySerial", serial.get_serial() != null ? sarza + serial.get_serial() : empty);
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes (key: iPositionInventorySerial)");
			}
		} else {
			insertValueInTemplate(template, "iPositionInventoryAmount", p.get_amount1());
			insertValueInTemplate(template, "iPositionInventorySerial", empty);
		}

		// zaloga
		if (p.get_stock() != null) {
			try {
				template.setAttribute("iPositionStockAmount", p.get_stock().get_objectAmount1() != null ? p.get_stock().get_objectAmount1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
		}

		//  PREJEMI
		if (printParams.get_headReceive() != null && p.get_head().equals(printParams.get_headReceive().get_head())) {
			insertValueInTemplate(template, "iRPosition", p.get_position());

			try {
				template.setAttribute("iRProductNameFull", product.get_name_full() != null ? product.get_name_full() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductCode", product.get_code() != null ? product.get_code() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductEanCode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// String.valueOf never returns null, so this always takes the toString branch. A
				// null amount then throws inside the try, and iRPositionAmount is logged and left
				// unset rather than set to empty.
				template.setAttribute("iRPositionAmount", String.valueOf(p.get_amount1()) != null ? p.get_amount1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			// TODO popravi ta atribut da bo deloval - enote v vee enotah?
			try {
				template.setAttribute("iRUnitAmount", empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPrice1", p.get_price1() != null ? p.get_price1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRUnitPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_unitPrice() != null ? p.getPriceCalculatedValues().get_unitPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRProductTax", product.get_tax() != null ? product.get_tax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPrice() != null ? p.getPriceCalculatedValues().get_totalPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalTaxBase", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRPositionTotalPriceForPay", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPriceForPay() != null ? p.getPriceCalculatedValues().get_totalPriceForPay().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRTotalVAT", p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iRTotalWithoutVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S") && p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
					} else if (p.get_product().get_addParam1().equals("K") && p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iRPositionSerial", empty);
					}
				} else {
					if (p.get_stock() != null) {
						template.setAttribute("iRPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iRPositionSerial", empty);
					}
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
		}

		//  IZDAJE
		if (printParams.get_headIssue() != null && p.get_head().equals(printParams.get_headIssue().get_head())) {

			// This block runs only for positions whose head matches the issue head. A position can
			// get both the iR and the iI set when both heads match.
			try {
				template.setAttribute("iIPosition", String.valueOf(p.get_position()));
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductNameFull", product.get_name_full() != null ? product.get_name_full() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductCode", product.get_code() != null ? product.get_code() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductEanCode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// A null amount throws here, so iIPositionAmount is logged and left unset rather
				// than set to empty.
				template.setAttribute("iIPositionAmount", p.get_amount1().toString());
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductUnit", product.get_unitTitle() != null ? product.get_unitTitle() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			// TODO popravi ta atribut da bo deloval - enote v vee enotah?
			try {
				template.setAttribute("iIUnitAmount", empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPrice1", p.get_price1() != null ? p.get_price1().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				// Only the presence of price2 is checked, but the printed value is the calculated
				// unit price. When the calculated values or their unit price are null, the call
				// throws, is logged, and the attribute stays unset.
				template.setAttribute("iIUnitPrice", p.get_price2() != null ? p.getPriceCalculatedValues().get_unitPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount", p.get_discount() != null ? p.get_discount().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount2", p.get_discount2() != null ? p.get_discount2().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount3", p.get_discount3() != null ? p.get_discount3().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount4", p.get_discount4() != null ? p.get_discount4().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionDiscount5", p.get_discount5() != null ? p.get_discount5().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIProductTax", product.get_tax() != null ? product.get_tax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalPrice", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPrice() != null ? p.getPriceCalculatedValues().get_totalPrice().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalTaxBase", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iIPositionTotalPriceForPay", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalPriceForPay() != null ? p.getPriceCalculatedValues().get_totalPriceForPay().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iITotalVAT", p.get_printAmountTax() != null ? p.get_printAmountTax().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				template.setAttribute("iITotalWithoutVAT", p.getPriceCalculatedValues() != null && p.getPriceCalculatedValues().get_totalTaxBase() != null ? p.getPriceCalculatedValues().get_totalTaxBase().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

			try {
				if (p.get_product() != null && p.get_product().get_addParam1() != null) {
					if (p.get_product().get_addParam1().equals("S") && p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? serijska + p.get_stock().get_objectSerial() : empty);
					} else if (p.get_product().get_addParam1().equals("K") && p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iIPositionSerial", empty);
					}
				} else {
					if (p.get_stock() != null) {
						template.setAttribute("iIPositionSerial", p.get_stock().get_objectSerial() != null ? sarza + p.get_stock().get_objectSerial() : empty);
					} else {
						template.setAttribute("iIPositionSerial", empty);
					}
				}
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

		}

		// adr
		if (p.get_adr() != null) {
			try {
				template.setAttribute("iPositionAdrCategory", p.get_adr().get_category() != null ? p.get_adr().get_category().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
			try {
				template.setAttribute("iPositionAdrMultiplyFactor", p.get_adr().get_multiplyFactor() != null ? p.get_adr().get_multiplyFactor().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}
			try {
				template.setAttribute("iPositionAdrSum", p.get_adr().get_sum() != null ? p.get_adr().get_sum().toString() : empty);
			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "fillAttributes");
			}

		}

		// pozitivne in nipozitivne kolicine ter adr
		if (p.get_amount1() != null && p.get_amount1().compareTo(BigDecimal.ZERO) > 0) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _positiveAmount, _positionPositiveAmountCounter);
			_positionPositiveAmountCounter++;
		}
		if (p.get_amount1() != null && p.get_amount1().compareTo(BigDecimal.ZERO) < 0) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _negativeAmount, _positionNegativeAmountCounter);
			_positionNegativeAmountCounter++;
		}
		if (p.get_adr() != null && p.get_adr().get_category() != null) {
			fillPositionInfoAttributeWithPrefix(template, p, lot, serial, _adr, _positionAdrCounter);
			_positionAdrCounter++;
		}

		// oznaka za vklop velikega fonta
		try {
			// These markers are fixed HTML comments. They render as nothing in the page and only
			// mark where the big font starts and stops.
			template.setAttribute("bigfontOn", "<!-- bigfontON -->");
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// oznaka za izklop velikega fonta
		try {
			template.setAttribute("bigfontOff", "<!-- bigfontOFF -->");
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "fillAttributes");
		}

		// 	vstavimo barcode v html dokument
		if (containsBarcode) {
			// A product without a default barcode still gets a list entry and an image whose name
			// has an empty barcode part, for example "3_0_.jpg".
			String barcode = empty;

			if (product.get_defaultBarcode() != null) {
				barcode = product.get_defaultBarcode();
			}

			BARCODE_LIST.add(barcode);

			// tukaj shranimo sliko za barcodo
			String imageName = p.get_position() + "_0_" + barcode + ".jpg";
			// The image is saved before its path is looked up, because the lookup uses the name
			// just saved.
			saveBarcode(barcode, imageName);

			String imagePath = getSavedBarcode(imageName);

			template.setAttribute("iBarcodeImg", "<img src=\"" + imagePath + "\">");
			template.setAttribute("iBarcode", product.get_defaultBarcode() != null ? product.get_defaultBarcode() : empty);
			// sifra stranke - sifra artikel pri stranki
			template.setAttribute("iBarcodeExternalCustomerCode", product.get_customerBarcode() != null ? product.get_customerBarcode() : empty);
			// sifra dobavitelja - sifra artikla pri dobavitelju
			template.setAttribute("iBarcodeExternalSuplyerCode", product.get_externalSupllierCode() != null ? product.get_externalSupllierCode() : empty);
		} else {
			// Without barcode printing, the external codes go through insertValueInTemplate rather
			// than the null-to-empty checks used in the branch above.
			insertValueInTemplate(template, "iBarcodeExternalCustomerCode", product.get_customerBarcode());
			insertValueInTemplate(template, "iBarcodeExternalSuplyerCode", product.get_externalSupllierCode());
		}

		template.setAttribute("iProductCustomerCode", product.get_customerBarcode() != null ? product.get_customerBarcode() : empty);
		template.setAttribute("iPositionCounter", String.valueOf(positionCounter));
		// For example, a counter of 4 gives "4" and "4.".
		template.setAttribute("iPositionCounterWithDot", String.valueOf(positionCounter) + ".");
		// The increment changes only this method's copy of the int and is lost on return, so a
		// caller that numbers rows must pass the next value itself.
		positionCounter++;

		return template;
	}

}
