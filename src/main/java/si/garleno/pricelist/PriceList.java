/*
 * Picks a price list query by version number and passes it to DbComm. Versions 300, 301, 303, 304
 * and 305 each map to their own DbComm method; any other number falls back to the simple price
 * list. Each helper creates a new DbComm from the context for a single query and returns its
 * PriceListTransfer unchanged, so a null from DbComm reaches the caller as is.
 */
package si.garleno.pricelist;

import android.content.Context;

import si.garleno.database.DbComm;

public class PriceList {
	
	public PriceListTransfer getPriceList(PriceListIncomeParams priceListIncomeParams
			, int priceListVersion, Context context) {
		PriceListTransfer plTransfer = null;
		// For example, 301 selects the Pantheon query, while 302, 0 or any negative number reach
		// the default branch.
		switch (priceListVersion){
			case 300: 	plTransfer = getMobosPriceList(priceListIncomeParams, context); break;
			case 301: 	plTransfer = getPantheonPriceList(priceListIncomeParams, context); break;
			case 303: 	plTransfer = getSapPriceList(priceListIncomeParams, context); break;
			case 304: 	plTransfer = getSaopPriceList(priceListIncomeParams, context); break;
			case 305: 	plTransfer = getOpalPriceList(priceListIncomeParams, context); break;
			default:	plTransfer = getSimplePrices(priceListIncomeParams, context); break;
		}
		return plTransfer;
	}
	
	/**
	 * The helpers are package-private, so code outside this package can reach them only through
	 * getPriceList.
	 */
	PriceListTransfer getPantheonPriceList(PriceListIncomeParams priceListIncomeParams
			, Context context) {
		// A fresh DbComm is created for every call; no database object is kept between lookups.
		DbComm db = new DbComm(context);
		PriceListTransfer plTransfer = db.getPantheonPriceList(priceListIncomeParams);
		return plTransfer;
	}

	PriceListTransfer getSapPriceList(PriceListIncomeParams priceListIncomeParams
			, Context context) {
		DbComm db = new DbComm(context);
		PriceListTransfer plTransfer = db.getSapPriceList(priceListIncomeParams);
		return plTransfer;
	}
	
	PriceListTransfer getSimplePrices(PriceListIncomeParams priceListIncomeParams
			, Context context) {
		DbComm db = new DbComm(context);
		PriceListTransfer plTransfer = db.getSimplePriceList(priceListIncomeParams);
		return plTransfer;
	}
	
	PriceListTransfer getMobosPriceList(PriceListIncomeParams priceListIncomeParams
			, Context context) {
		DbComm db = new DbComm(context);
		// The Mobos and Saop paths call the _v2 variants of their DbComm methods.
		PriceListTransfer plTransfer = db.getMobosPriceList_v2(priceListIncomeParams);
		return plTransfer;
	}
	
	PriceListTransfer getSaopPriceList(PriceListIncomeParams priceListIncomeParams
			, Context context){
		DbComm db = new DbComm(context);
		PriceListTransfer plTransfer = db.getSaopPriceList_v2(priceListIncomeParams);
		return plTransfer;
	}

	PriceListTransfer getOpalPriceList(PriceListIncomeParams priceListIncomeParams
			, Context context){
		DbComm db = new DbComm(context);
		PriceListTransfer plTransfer = db.getOpalPriceList(priceListIncomeParams);
		return plTransfer;
	}
	

}
