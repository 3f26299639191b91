/*
 * Static helpers used by the app's document, pricing, printing and settings screens. Prices reach
 * Position objects either from PriceList lookups or from text the user typed, through
 * updatePriceAndDiscountOnPosition, and per-document switches read from DbComm.getDocSetting
 * decide which branches run. PriceCalculation then fills the calculated values that SetRvc and
 * groupPositionListByProduct read. Settings live in the default SharedPreferences behind thin
 * wrappers, and reflection helpers map cursor columns to set_ setters and get_ getters to JSON
 * keys. Most failures are caught and logged through crashlyticsLog or printed, and the method then
 * returns a default such as null, "" or -1; the one piece of shared mutable state is the static
 * printingWebView, held while a print page loads.
 */
package si.garleno.supportclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.security.KeyChain;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import si.garleno.R;
import si.garleno.customviews.CustomEditTextPasswordWithIcon;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.Adr;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.DocSettings;
import si.garleno.domain.Document;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.GPS;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PriceSumValues;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Product;
import si.garleno.domain.Racun;
import si.garleno.domain.Serial;
import si.garleno.domain.User;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.pricelist.PriceList;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.printing.PrepareDataForPrinting;
import si.garleno.printing.PreparePrintingHtml;
import si.garleno.printing.PrintPreviewActivity;
import si.garleno.printing.SentToPrintingActivity;

/**
 * The class declares no instance fields, yet some helpers are instance methods, such as getMd5,
 * PreferencesGetStringSet, getPriceSumValues, getFormatedPrices, getPrintParams, the password
 * checks and allowDocumentClose. Callers therefore create a throwaway instance, as
 * getConnectionSettingsListFromPreference and getPrintParams do, and any such instance behaves the
 * same as any other.
 */
public class CommonFunctions {

    /**
     * Changes the locale of this context's Resources in place to the language stored under
     * pref_language. It returns true only when the locale really changed. It returns false when
     * the context is null, the language is empty or already active, or an exception was logged.
     */
    public static boolean setScreenLanguage(Context context) {
        try {
            if (context != null) {

                Resources res = context.getResources();
                Configuration config = res.getConfiguration();
                // When the preference is absent, the fallback is the JVM default language, which
                // wrapContextWithLanguage may itself have changed through Locale.setDefault.
                String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", Locale.getDefault().getLanguage());
                if (lang != null && !lang.isEmpty()) {
                    // The stored value "default" means "follow the device". Resources.getSystem()
                    // reads the system configuration, not the app's configuration, which may
                    // already have been overridden.
                    if(lang.equals("default")){
                        lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                    }
                }

                // Comparing with the language already active avoids a needless resource update.
                // For example, stored "sl" with active "en" updates and returns true, while "en"
                // against "en" returns false and leaves the resources alone.
                if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                    Locale locale = new Locale(lang);

                    config.setLocale(locale);

                    // updateConfiguration mutates the Resources shared by this context, so later
                    // getString calls on it resolve strings for the new locale.
                    res.updateConfiguration(config, res.getDisplayMetrics());
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "setScreenLanguage");
        }

        return false;
    }

    /**
     * Returns a context that carries the preferred language, or the base unchanged if it is null
     * or an exception was logged. Unlike setScreenLanguage, it works on a copy of the
     * Configuration and applies the language even when it already matches.
     */
    public static Context wrapContextWithLanguage(Context base) {

        if(base == null)
            return base;

        try {

            Resources res = base.getResources();
            // A copy is needed because on API 24 and later the base context's own configuration
            // must stay untouched; only the new context gets the locale.
            Configuration config = new Configuration(res.getConfiguration());
            String lang = PreferenceManager.getDefaultSharedPreferences(base).getString("pref_language", Locale.getDefault().getLanguage());
            // A null, empty or "default" preference all fall back to the system language, so a
            // Locale is always built below.
            if (lang == null || lang.isEmpty() || lang.equals("default")) {
                lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            }

            Locale locale = new Locale(lang);
            // Locale.setDefault changes the process-wide default. This affects every String.format
            // without an explicit locale, such as the decimal separator in SetRvc, as well as the
            // fallback read by the preference lookups above.
            Locale.setDefault(locale);
            // From API 24 a new Context is created from the modified copy, and callers must use
            // the returned value. On older levels the base's Resources are mutated and base itself
            // is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                return base.createConfigurationContext(config);

            } else {
                config.locale = locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                return base;
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "wrapContextWithLanguage");
        }

        return base;
    }

    /**
     * Shows on btnShowRvc the margin of the selling tax base over the purchase price, as a
     * percentage of the selling tax base. It runs only when the purchase price list has a price
     * above zero. All work is done on a copy of the position, so the caller's Position and its
     * amounts are never changed.
     */
    public static void SetRvc(PriceListTransfer priceListPurchase, Position position, DocInfo docInfo, CustomItemInfoView iiOdpdPrice, CustomItemInfoView iiOdpdDiscount,
                              CustomItemInfoView iiOdpdDiscount2, CustomItemInfoView iiOdpdDiscount3, CustomItemInfoView iiOdpdDiscount4,
                              CustomItemInfoView iiOdpdDiscount5, CustomEditTextPasswordWithIcon btnShowRvc, DbComm db, Head head, Activity activity) {
        if (priceListPurchase != null && priceListPurchase.get_price() != null && priceListPurchase.get_price().compareTo(BigDecimal.ZERO) > 0) {
            // The Gson round trip through a JsonTree acts as a deep copy. Fields Gson skips, such
            // as transient ones, are absent from the copy, but the original position stays
            // untouched.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.toJsonTree(position).getAsJsonObject();
            Position positionTmp = gson.fromJson(jsonObject, position.getClass());
            // Setting the amount to 1 makes the calculated total tax base a per-unit figure, so it
            // can be compared directly with the unit purchase price.
            positionTmp.set_amount1(BigDecimal.ONE);
            // The texts of the views present are passed on. A missing view becomes a null string,
            // and for that field updatePriceAndDiscountOnPosition falls back to the purchase price
            // list's price or discount.
            CommonFunctions.updatePriceAndDiscountOnPosition(positionTmp, docInfo, priceListPurchase,
                    iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                    iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                    iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                    iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                    iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                    iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null,
                    db);
            PriceCalculation priceCalculation = new PriceCalculation();

            // Without docInfo no recalculation runs, so any calculated values read below are the
            // ones copied from the original position.
            if (docInfo != null) {
                List<Position> positionList = new ArrayList<>();
                positionList.add(positionTmp);

                priceCalculation.getPositionPrices(positionList, head, db.getERPId(docInfo.get_firm()), activity);
            }

            // When there are no calculated values or no tax base, the button text is left as it
            // was.
            if (positionTmp.getPriceCalculatedValues() != null && positionTmp.getPriceCalculatedValues().get_totalTaxBase() != null) {
                BigDecimal sellingPrice = positionTmp.getPriceCalculatedValues().get_totalTaxBase();
                if (sellingPrice.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal buyingPrice = priceListPurchase.get_price();
                    // Margin = (sell - buy) / sell, rounded half-up to five decimals before
                    // scaling. For example, sell 10.00 and buy 7.50 give 2.50 / 10 = 0.25000,
                    // times 100 is 25.000, shown as "25.00" with the default locale's decimal
                    // separator. A zero selling price shows "/" instead, which avoids dividing by
                    // zero.
                    BigDecimal rvcDivide = sellingPrice.subtract(buyingPrice).divide(sellingPrice, 5, BigDecimal.ROUND_HALF_UP);
                    BigDecimal rvcMultiply = rvcDivide.multiply(BigDecimal.valueOf(100));

                    btnShowRvc.setText(String.format("%.2f", rvcMultiply));
                } else {
                    btnShowRvc.setText("/");
                }
            }
        }
    }

    /**
     * Compares only the calendar day, in the default time zone, ignoring time of day, and returns
     * Calendar.compareTo's -1, 0 or 1. It returns -2 when either date is null, so callers that
     * only test the sign would read a missing date as "earlier".
     */
    public static int compareDatePart(Date date, Date dateToCompare) {
        if (date != null && dateToCompare != null) {
            Calendar calDate = getDatePart(date);
            Calendar calDateToCompare = getDatePart(dateToCompare);
            return calDate.compareTo(calDateToCompare);
        } else {
            return -2;
        }
    }

    /**
     * Midnight of the date's own day in the default time zone. Two instants on the same local day
     * therefore produce equal calendars.
     */
    private static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance(); // get calendar instance
        cal.setTime(date); // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
        cal.set(Calendar.MINUTE, 0); // set minute in hour
        cal.set(Calendar.SECOND, 0); // set second in minute
        cal.set(Calendar.MILLISECOND, 0); // set millisecond in second

        return cal; // return the date part
    }

    /**
     * A fixed day.month.four-digit-year pattern. Locale.US keeps the digits ASCII whatever the
     * device language; a null date gives "".
     */
    public static String dateToTextViewString(Date date) {
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            return sdf.format(date);
        }
    }

    /**
     * Formats a date as the six-digit two-digit-year, month, day string used in GS1 element
     * strings; a null date gives null.
     */
    public static String getGs1StringFormat(Date date) {
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd", Locale.US);
            formatter.set2DigitYearStart(Calendar.getInstance().getTime());
            return formatter.format(date);
        } else {
            return null;
        }
    }

    /**
     * Parses a six-digit GS1 yyMMdd value and returns null for null input, empty input or any
     * value the strict parser rejects. A day of 00 is read as the last day of that month.
     */
    public static Date getGs1DateFormat(String value) {
        if (value != null) {
            boolean dayNotGiven = false;
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd", Locale.US);
            Calendar cal = Calendar.getInstance();
            // The two-digit-year window starts one year before now, so "yy" maps into the hundred
            // years starting then. A lot date from last year still parses into the past rather
            // than a century ahead.
            cal.add(Calendar.YEAR, -1);
            formatter.set2DigitYearStart(cal.getTime());
            // Non-lenient parsing rejects month 13 or day 32 with a ParseException, which ends in
            // the null return, instead of rolling into the next month.
            formatter.setLenient(false);

            if (!value.isEmpty()) {
                // A 00 day is swapped for 01 so the strict parser accepts it. The real last day is
                // then set after parsing.
                if (value.endsWith("00")) {
                    dayNotGiven = true;
                    value = value.substring(0, value.length() - 2) + "01";
                }
            }

            try {
                if (dayNotGiven) {
                    Date tempDate = formatter.parse(value);
                    Calendar tempCalendar = Calendar.getInstance();
                    tempCalendar.setTime(tempDate);
                    // getActualMaximum respects month length and leap years. A February value with
                    // day 00 therefore becomes the 28th or the 29th, and an April value the 30th.
                    tempCalendar.set(Calendar.DAY_OF_MONTH, tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    return tempCalendar.getTime();
                } else {
                    return formatter.parse(value);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts user or database text into a BigDecimal. Null and the literal text "null" give
     * null; empty, blank or non-numeric text gives ZERO. Otherwise a comma is read as the decimal
     * point, so " 12,5 " becomes 12.5 and "abc" becomes 0.
     */
    public static BigDecimal newBigDecimal(String value) {
        if (value != null) {
            String s = value.trim();
            if (s.equals("null"))
                return null;
            if (!isNumeric(s))
                return BigDecimal.ZERO;

            return new BigDecimal(s.replace(",", "."));
        } else {
            return null;
        }
    }

    /**
     * Accepts anything the BigDecimal constructor accepts after commas become dots, so "1e3"
     * counts as numeric. "1,234.5" turns into "1.234.5" and does not. Blank text is not numeric. A
     * null value throws NullPointerException, because only NumberFormatException is caught.
     */
    public static boolean isNumeric(String value) {
        try {
            if (value.trim().isEmpty()) {
                return false;
            } else {
                String s = value.trim().replace(",", ".");
                new BigDecimal(s);
                return true;
            }
        } catch (NumberFormatException n) {
            return false;
        }
    }

    /**
     * Calculates tax base up to 16 digits (length = 16)
     */
    public static BigDecimal calculateTaxBase16Digits(BigDecimal price, BigDecimal tax, Integer scale, boolean multiply) {
        // A null or zero price returns ZERO, and a null or zero tax returns the price unchanged.
        // Otherwise multiply adds tax and divide removes it. The scale defaults to 20 decimals
        // when none is given.
        BigDecimal newValue = BigDecimal.ZERO;
        int paramScale = 20;

        if (scale != null) {
            paramScale = scale;
        }
        if (price != null && price.compareTo(BigDecimal.ZERO) != 0) {

            if (tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {

                // The tax factor is 1 + tax / 100, rounded half-up to four decimals. A tax of 22
                // gives 1.2200, and 9.5 gives 1.0950.
                BigDecimal taxPercent = BigDecimal.ONE.add(tax.divide(new BigDecimal("100"), 4, RoundingMode.HALF_UP));
                if (multiply) {
                    newValue = price.multiply(taxPercent).setScale(paramScale, RoundingMode.HALF_UP);
                } else {
                    newValue = price.divide(taxPercent, paramScale, RoundingMode.HALF_UP);
                }

                // The 16-character cut works on the decimal text, so the point and any minus sign
                // count towards it, and digits past it are dropped without rounding. For example,
                // 100 divided by 1.22 at scale 20 is 81.96721311475409836066 (23 characters),
                // which becomes 81.9672131147540.
                String tempValue = newValue.toString();

                if (tempValue.length() > 16) {
                    tempValue = tempValue.substring(0, 16);
                }

                newValue = new BigDecimal(tempValue);

                return newValue;
            } else {
                return price;
            }
        } else {
            return newValue;
        }
    }

    /**
     * Adds tax with a factor rounded to four decimals and keeps at least two decimals, or the
     * price's own scale if that is larger. For example, 10.00 with tax 22 gives 12.2000, rounded
     * to 12.20. A null or zero tax returns the price as given, with no rescaling.
     */
    public static BigDecimal getPriceWithTax(BigDecimal price, BigDecimal tax) {

        if (tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {

            BigDecimal taxMultiplier = BigDecimal.ONE.add(tax.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP));
            BigDecimal priceWithTax = price.multiply(taxMultiplier);
            // The scale follows the input, so a price with four decimals, say 1.2345 with tax 22,
            // stays at four: 1.50609, rounded to 1.5061.
            int maxScale = Math.max(2, price.scale());
            return priceWithTax.setScale(maxScale, RoundingMode.HALF_UP);
        } else {
            return price;
        }
    }

    /**
     * Checks only the leaf certificate of the key-chain alias against the current time. It returns
     * "" when the certificate is valid or no chain exists. For a certificate that is not yet valid
     * or has expired, it returns a localized message with the relevant boundary date. Any other
     * failure returns that exception's message.
     */
    public static String checkIfFiscalCertificateIsExpired(Context context, String alias) {
        X509Certificate x = null;
        try {
            // KeyChain.getCertificateChain may block, and it throws when called on the main
            // thread. In that case the catch-all below returns the exception's message instead of
            // "".
            X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);

            // A null or empty chain skips the check, leaves x null and falls through to the empty
            // result.
            if (chain != null) {
                if (chain.length > 0) {
                    x = chain[0];
                    if (x != null)
                        x.checkValidity(Calendar.getInstance().getTime());
                }
            }
        } catch (CertificateNotYetValidException e) {
            if (x != null) {
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                String strDate = dateFormat.format(x.getNotBefore());
                return String.format(context.getString(R.string.fiscal_certificate_is_not_valid), strDate);
            }
        } catch (CertificateExpiredException e) {
            if (x != null) {
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                String strDate = dateFormat.format(x.getNotAfter());
                return String.format(context.getString(R.string.fiscal_certificate_is_expired), strDate);
            }
        } catch (Exception e) {
            // Covers failures from the key chain itself, such as a missing alias grant, so the
            // caller gets a readable reason rather than an exception.
            return e.getMessage();
        }
        return "";
    }

    /**
     * Returns the leaf certificate of the alias so the caller can read its validity dates. It
     * returns null when the chain is null or empty, or when the lookup throws, since x is assigned
     * only after a successful lookup.
     */
    public static X509Certificate getFicsalCertificateExpirationDate(Context context, String alias) {
        X509Certificate x = null;
        try {
            X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);
            if (chain != null) {
                if (chain.length > 0) {
                    x = chain[0];
                }
            }
        } catch (Exception e) {
            return x;
        }
        return x;
    }
    /**
     * Reads the stored set of JSON strings and rebuilds one ConnectionSettingsValues per entry.
     * The set gives no ordering, so the list order is not the order in which the entries were
     * saved. A missing preference yields an empty list.
     */
    public static List<ConnectionSettingsValues> getConnectionSettingsListFromPreference(Context context) {

        List<ConnectionSettingsValues> _connectionSettingsList = new ArrayList<>();

        // PreferencesGetStringSet is an instance method, hence the throwaway CommonFunctions
        // instance.
        Set<String> set = new CommonFunctions().PreferencesGetStringSet(context, "connection_settings_list", null);


        if (set != null) {
            for (String c : set) {
                Gson gson = new Gson();
                ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(c, ConnectionSettingsValues.class);
                _connectionSettingsList.add(connectionSettingsFormated);
            }
        }
        return _connectionSettingsList;
    }

    /**
     * Replaces the stored set with one JSON string per entry. Two entries that serialize to
     * identical JSON collapse into one element of the HashSet. A null list stores an empty set,
     * which clears all entries, and a null context writes nothing.
     */
    public static void updateConnectionSettingsListToPreference(final Context context, List<ConnectionSettingsValues> _connectionSettingsList) {
        final Gson gson = new Gson();
        Set<String> settingSet = new HashSet<>();
        if (_connectionSettingsList != null) {
            for (ConnectionSettingsValues c : _connectionSettingsList) {
                String json = gson.toJson(c);
                settingSet.add(json);
            }
        }
        PreferencesPutStringSet(context, "connection_settings_list", settingSet);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read straight after this call already sees the new value.
     */
    public static void PreferencesPutInt(final Context context, String key, final int value) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A null context returns the supplied default instead of touching SharedPreferences; the other
     * Get wrappers follow the same rule.
     */
    public static int PreferencesGetInt(final Context context, String key, final int defaultValue) {

        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void PreferencesPutString(final Context context, String key, final String value) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, value).apply();
    }

    public static String PreferencesGetString(final Context context, String key, final String defaultValue) {

        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Unlike the other Put wrappers, a null context is tolerated here and nothing is written.
     */
    public static void PreferencesPutStringSet(final Context context, String key, final Set<String> value) {

        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, and otherwise a.equals(b)
     * decides. This is the same contract as java.util.Objects.equals.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null && b == null)  // both are null
            return true;
        else if (a == null)  // a is null but not b
            return false;
        else if (b == null)  // b is null but not a
            return false;
        else                // both are non-null
            return a.equals(b);
    }

    /**
     * Clears the remembered state of the product card view: last search, category filter, scroll
     * position, basket filter and paging. All removals go through a single editor, so they land
     * together on apply().
     */
    public static void ClearNewProductCardViewPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("product_card_view_last_search_result");
        editor.remove("product_card_view_category_filter");
        editor.remove("product_card_view_first_visible_item");
        editor.remove("search_product_by_presence_in_basket");
        editor.remove("product_card_view_limit_record");
        editor.remove("product_card_view_offset_record");
        // The filter badge flag is removed only while search_product_by_assortment is off. With
        // that search on, the badge state is kept.
        if (!preferences.getBoolean("search_product_by_assortment", false)) {
            editor.remove("filter_badge_visible");
        }
        editor.apply();
    }

    /**
     * Instance method, so static callers such as getConnectionSettingsListFromPreference create an
     * instance first. A null context returns the supplied default set.
     */
    public Set<String> PreferencesGetStringSet(final Context context, String key, final Set<String> defaultValue) {

        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void PreferencesPutBoolean(final Context context, String key, final boolean value) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean PreferencesGetBoolean(final Context context, String key, boolean defaultValue) {

        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void PreferencesRemoveKey(Context context, String keyToRemove) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(keyToRemove).apply();
    }

    /**
     * True when the key exists with any value, including false, 0 or an empty string.
     */
    public static boolean PreferenceExists(Context context, String data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.contains(data);
    }

    /**
     * commit() writes synchronously and blocks the caller until the disk write ends, unlike
     * PreferencesRemoveKey, which uses apply() for the same removal.
     */
    public static void PreferenceDelete(Context context, String data) {
        SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mySPrefs.edit();
        editor.remove(data);
        editor.commit();
    }

    /**
     * Returns the MD5 of the string as 32 uppercase hex characters, hashing the bytes of the
     * platform default charset. It returns "" only if MD5 is unavailable. This form is not
     * interchangeable with CalculateMD5Hash, which uses ASCII bytes and a different hex layout.
     */
    public String getMd5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 yields "ff"
                // rather than "ffffffff". The loop pads single digits, so 10 yields "0a" and every
                // byte adds exactly two characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when an active network reports itself as connected. It does not test whether a
     * server is actually reachable, and a null context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Same lookup as PreferencesGetBoolean but with boxed Boolean values, so a null activity
     * returns the default object as given.
     */
    public Boolean PreferencesGetCheckBoxState(final Activity activity, String key, Boolean defaultValue) {
        if (activity != null) {
            return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Writes the unit price (price2), the line total (price1 = amount1 × price2) and five
     * discounts onto the position. It does so only when SHOW_RETAIL_PRICE or
     * ENABLE_PRICE_CALCULATIONS is 1 for the document. For each field, non-blank text wins. Null
     * text falls back to the price list when there is one. Blank but non-null text leaves the
     * current value. A null position or db does nothing.
     */
    public static void updatePriceAndDiscountOnPosition(Position position, DocInfo docInfo, PriceListTransfer priceList,
                                                        String etPrice, String etDiscount,
                                                        String etDiscount2, String etDiscount3,
                                                        String etDiscount4, String etDiscount5,
                                                        DbComm db) {
        if (position == null || db == null)
            return;

        // Both switches are read per call through DbComm, so changing a document setting alters
        // this method's behaviour without code changes.
        if ((db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) ||
                (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_PRICE_CALCULATIONS, docInfo).getIValue() == 1)
        ) {
            if (etPrice != null) {
                if (!etPrice.trim().isEmpty()) {
                    // newBigDecimal turns non-numeric text into ZERO, so letters typed into the
                    // price field produce a price of 0 rather than an error.
                    position.set_price2(CommonFunctions.newBigDecimal(etPrice.trim()));
                    position.set_price1(position.get_amount1().multiply(position.get_price2()));
                }
            } else {
                // A price list is taken as the source whenever one is given, even when its price
                // is null. The line total is then recomputed only when both amount and price are
                // set.
                if (priceList != null) {
                    position.set_price2(priceList.get_price());
                    if (position.get_amount1() != null && position.get_price2() != null) {
                        position.set_price1(position.get_amount1().multiply(position.get_price2()));
                    }
                } else {
                    // With neither text nor price list, the line total is still recomputed from
                    // the existing unit price, so a changed amount is reflected in price1.
                    if (position.get_amount1() != null && position.get_price2() != null) {
                        position.set_price1(position.get_amount1().multiply(position.get_price2()));
                    }
                }
            }

            // Discounts are skipped as a group when the document ignores position discounts, and
            // prices above are still updated.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 0) {
                // The same null-versus-blank rule applies to each discount independently. For
                // example, etDiscount "5", etDiscount2 null and a list discount2 of 3 give
                // discount 5 and discount2 3, while etDiscount3 "" keeps discount3 as it was.
                if (etDiscount != null) {
                    if (!etDiscount.trim().isEmpty()) {
                        position.set_discount(CommonFunctions.newBigDecimal(etDiscount.trim()));
                    }
                } else {
                    if (priceList != null) {
                        position.set_discount(priceList.get_discount1());
                    }
                }

                if (etDiscount2 != null) {
                    if (!etDiscount2.trim().isEmpty()) {
                        position.set_discount2(CommonFunctions.newBigDecimal(etDiscount2.trim()));
                    }
                } else {
                    if (priceList != null) {
                        position.set_discount2(priceList.get_discount2());
                    }
                }

                if (etDiscount3 != null) {
                    if (!etDiscount3.trim().isEmpty()) {
                        position.set_discount3(CommonFunctions.newBigDecimal(etDiscount3.trim()));
                    }
                } else {
                    if (priceList != null) {
                        position.set_discount3(priceList.get_discount3());
                    }
                }

                if (etDiscount4 != null) {
                    if (!etDiscount4.trim().isEmpty()) {
                        position.set_discount4(CommonFunctions.newBigDecimal(etDiscount4.trim()));
                    }
                } else {
                    if (priceList != null) {
                        position.set_discount4(priceList.get_discount4());
                    }
                }

                if (etDiscount5 != null) {
                    if (!etDiscount5.trim().isEmpty()) {
                        position.set_discount5(CommonFunctions.newBigDecimal(etDiscount5.trim()));
                    }
                } else {
                    if (priceList != null) {
                        position.set_discount5(priceList.get_discount5());
                    }
                }
            }
        }
    }

    /**
     * Point-of-sale variant, gated by SHOW_RETAIL_PRICE alone. The typed price is taken as gross
     * and tax is removed before it is stored. There is no price-list fallback: null or blank text
     * leaves each field as it was.
     */
    public static void updatePriceAndDiscountOnPositionForPos(Position position, DocInfo docInfo,
                                                        String etPrice, String etDiscount,
                                                        String etDiscount2, String etDiscount3,
                                                        String etDiscount4, String etDiscount5,
                                                        DbComm db) {
        if (position == null || db == null)
            return;

        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
            if (etPrice != null) {
                if (!etPrice.trim().isEmpty()) {
                    // Tax is divided out at the precision chosen by
                    // getPositionPriceDecimalPrecision. For example, 12.20 typed with tax 22 at
                    // precision 2 gives a price2 of 10.00, and an amount of 3 then gives a price1
                    // of 30.00. A null tax on the product stores the typed price unchanged.
                    position.set_price2(CommonFunctions.calculateTaxBase16Digits(CommonFunctions.newBigDecimal(etPrice.trim()), position.get_product().get_tax(), getPositionPriceDecimalPrecision(db, docInfo), false));
                    position.set_price1(position.get_amount1().multiply(position.get_price2()));
                }
            }

            // As in the non-POS variant, discounts are written only when position discounts are
            // not ignored for this document.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 0) {
                if (etDiscount != null) {
                    if (!etDiscount.trim().isEmpty()) {
                        position.set_discount(CommonFunctions.newBigDecimal(etDiscount.trim()));
                    }
                }

                if (etDiscount2 != null) {
                    if (!etDiscount2.trim().isEmpty()) {
                        position.set_discount2(CommonFunctions.newBigDecimal(etDiscount2.trim()));
                    }
                }

                if (etDiscount3 != null) {
                    if (!etDiscount3.trim().isEmpty()) {
                        position.set_discount3(CommonFunctions.newBigDecimal(etDiscount3.trim()));
                    }
                }

                if (etDiscount4 != null) {
                    if (!etDiscount4.trim().isEmpty()) {
                        position.set_discount4(CommonFunctions.newBigDecimal(etDiscount4.trim()));
                    }
                }

                if (etDiscount5 != null) {
                    if (!etDiscount5.trim().isEmpty()) {
                        position.set_discount5(CommonFunctions.newBigDecimal(etDiscount5.trim()));
                    }
                }
            }
        }
    }

    /**
     * Adds each position's price2 and printAmountTax onto the sums of a new PriceSumValues, then
     * sets the amount to pay to tax base plus tax. A null list leaves the starting sums and only
     * computes the amount to pay.
     */
    public PriceSumValues getPriceSumValues(List<Position> positionList) {
        PriceSumValues priceSumValues = new PriceSumValues();

        if (positionList != null) {
            for (int i = 0; i < positionList.size(); i++) {
                priceSumValues.set_sumTaxBase(priceSumValues.get_sumTaxBase().add(positionList.get(i).get_price2()));
                priceSumValues.set_sumTax(priceSumValues.get_sumTax().add(positionList.get(i).get_printAmountTax()));
            }
        }

        priceSumValues.set_sumPriceForPay(priceSumValues.get_sumTaxBase().add(priceSumValues.get_sumTax()));

        return priceSumValues;
    }

    /**
     * Rounds price1 and price2 of every position half-up to two decimals, in place, and returns
     * the same list. For example, 10.005 becomes 10.01. Because the objects themselves change,
     * prices with four decimals lose that precision for any later use.
     */
    public List<Position> getFormatedPrices(List<Position> positionList) {
        for (int i = 0; i < positionList.size(); i++) {
            positionList.get(i).set_price1(positionList.get(i).get_price1().setScale(2, BigDecimal.ROUND_HALF_UP));
            positionList.get(i).set_price2(positionList.get(i).get_price2().setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        return positionList;
    }

    /**
     * Reruns PriceCalculation for the whole list with no Activity, using the ERP id of the
     * document's firm; results are written onto the positions.
     */
    public static void recalculatePrices(DbComm db, DocInfo docInfo, Head head, List<Position> positionList) {
        PriceCalculation priceCalculation = new PriceCalculation();
        priceCalculation.getPositionPrices(positionList, head, db.getERPId(docInfo.get_firm()), null);
    }

    /**
     * The decimal count comes from MPC_PRICE_DECIMALS_NUMBER. A missing value or one below 2 is
     * replaced by 2 for MALOPRODAJA documents and by 4 for other types: a setting of 3 gives 3,
     * and 0 gives 2 or 4. A null db or docInfo returns null, and calculateTaxBase16Digits then
     * uses its own default of 20.
     */
    public static Integer getPositionPriceDecimalPrecision(DbComm db, DocInfo docInfo) {
        if (db != null && docInfo != null) {
            Integer value = db.getDocSetting(IFC.TYPES.DOCSETTINGS.MPC_PRICE_DECIMALS_NUMBER, docInfo).getIValue();
            if (value == null || value < 2) {
                value = docInfo.get_docType() != IFC.TYPES.DOC_TYPES.MALOPRODAJA ? 4 : 2;
            }

            return value;
        } else {
            return null;
        }
    }

    /**
     * Checks if created order has same product card and if so merges it.
     */
    public static List<Position> groupPositionListByProduct(List<Position> positionList) {

        // A null list returns null. The whole grouping runs on deep copies, so the input list and
        // its positions are not modified.
        if (positionList == null)
            return null;

        try {
            List<Position> groupedList = new ArrayList<>();

            // Output keeps the order in which each distinct position first appears.
            for (Position position : positionList) {
                // Copying first is what allows amounts and serial text to be added onto grouped
                // entries without altering the caller's positions.
                Position pos = (Position) ObjectCloner.deepCopy(position);
                boolean doesMatch = false;

                // Only lot- or serial-traced products that carry stock can merge; every other
                // position is added on its own, even if its product repeats.
                if (pos.get_product() != null &&
                        pos.get_product().get_addParam1() != null &&
                        (pos.get_product().get_addParam1().equalsIgnoreCase(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString()) ||
                                pos.get_product().get_addParam1().equalsIgnoreCase(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) &&
                        pos.get_stock() != null) {
                    for (Position temp : groupedList) {
                        // Positions merge when they have the same product, the same calculated
                        // unit price and the same calculated first discount; the first grouped
                        // entry that matches takes the position. For example, two lot positions of
                        // one product with amounts 2 and 3 and serials "A1" and "B2" become one
                        // position with amount 5 and serial "A1, B2".
                        if (pos.get_product().equals(temp.get_product()) &&
                                pos.getPriceCalculatedValues().get_unitPrice().compareTo(temp.getPriceCalculatedValues().get_unitPrice()) == 0 &&
                                (pos.getPriceCalculatedValues().get_discount1().compareTo(temp.getPriceCalculatedValues().get_discount1())) == 0) {
                            doesMatch = true;
                            temp.set_amount1(temp.get_amount1().add(pos.get_amount1()));

                            if (temp.get_stock() != null && temp.get_stock().get_objectSerial() != null) {
                                // Serials are joined only when the entry already kept has a
                                // serial; otherwise the added serial is not recorded.
                                temp.get_stock().set_objectSerial(temp.get_stock().get_objectSerial().concat(String.format(", %s", pos.get_stock().get_objectSerial())));
                            }
                            break;
                        }
                    }
                }

                if (!doesMatch) {
                    groupedList.add(pos);
                }
            }

            return groupedList;

        } catch (Exception e) {
            // Any failure, for example a position without calculated values, is logged, and the
            // original list is returned ungrouped.
            crashlyticsLog(e, "groupPosListByProd");
        }

        return positionList;
    }

    /**
     * Fills in a missing product tax from the database unless the document forces a zero tax rate.
     * Positions that already carry a tax keep it.
     */
    public static void setTaxRateIfNotSet(List<Position> positionList, DocInfo docInfo, DbComm db) {
        if (positionList != null && db.getDocSetting(IFC.TYPES.DOCSETTINGS.TAX_RATE_ZERO, docInfo).getIValue() != 1) {
            for (Position pos : positionList) {
                if (pos.get_product() != null && pos.get_product().get_tax() == null) {
                    pos.get_product().set_tax(db.getProductTax(pos.get_product()));
                }
            }
        }
    }

    /**
     * Counterpart of setTaxRateIfNotSet. With TAX_RATE_ZERO set to 1, every product's tax is
     * overwritten with zero. The two methods act on opposite setting values, so at most one of
     * them changes anything.
     */
    public static void checkIfTaxRateZero(List<Position> positionList, DocInfo docInfo, DbComm db) {
        if (positionList != null && db.getDocSetting(IFC.TYPES.DOCSETTINGS.TAX_RATE_ZERO, docInfo).getIValue() == 1) {
            for (Position pos : positionList) {
                if (pos.get_product() != null) {
                    pos.get_product().set_tax(BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * Services never need a stock check. Other products need one only while ALLOW_NEGATIVE_STOCK
     * is 0, and any other value disables the check.
     */
    public static boolean isNegativeStockCheckNeeded(Product product, DocInfo docInfo, DbComm db) {
        if (isProductService(product)) {
            return false;
        }

        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_STOCK, docInfo).getIValue() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Zero and positive amounts are always allowed; a negative amount is allowed only when
     * ALLOW_NEGATIVE_AMOUNT_INPUT is 1.
     */
    public static boolean isNegativeAmountAllowed(Position pos, DocInfo docInfo, DbComm db) {
        if (pos.get_amount1().compareTo(BigDecimal.ZERO) >= 0) // volume is positive
            return true;
        else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Compares the bookkeeping type text with the SERVICE enum's name; a null product or type
     * gives false.
     */
    public static boolean isProductService(Product product) {
        return (product != null &&
                product.get_bookkeepingType() != null &&
                IFC.BOOKKEEPING_TYPE.SERVICE.toString().equals(product.get_bookkeepingType()));
    }

    /**
     * Gathers everything a print job needs: the first ERP head, the head, the positions, printer
     * preferences, the payer, the user's name, the template and the currency symbol. A fresh
     * DbComm is opened for the lookups.
     */
    public PrintParams getPrintParams(Context context, DocInfo docInfo, Document document) {

        DbComm dbComm = new DbComm(context);
        PrintParams printParams = new PrintParams();
        // The first ERP head of the list returned for argument 1 is taken, so the document is
        // expected to have at least one.
        printParams.set_erpHeads(document.get_erpHeads(1).get(0));
        printParams.set_head(document.get_head());
        // getFormatedPrices rounds in place, so building print parameters also rounds the
        // document's own position prices to two decimals.
        printParams.set_positions(new CommonFunctions().getFormatedPrices(document.get_positions()));

        PrinterInfo pi = new PrinterInfo();

        // Empty strings stand for "no paired device" and "no IP". The printer model and code page
        // have built-in defaults, and print-or-preview defaults to true.
        pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(context).getString("paired_devices", ""));
        pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(context).getString("printing_printer", "EM 220II"));
        pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(context).getString("printing_code_page", "cp1250"));
        pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(context).getString("printer_ip", ""));
        pi.set_printOrPreview(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("printing_print_or_preview", true));
        printParams.set_printerInfo(pi);

        printParams.set_payerInfo(dbComm.getPayerForCustomer(document.get_head().get_customer()));

        printParams.set_userTitle(dbComm.getUser(document.get_head().get_userIdx()).get_userName());
        printParams.set_printTemplate(dbComm.getPrintTemplate(docInfo, context));

        printParams.set_documentCurrency(dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

        return printParams;
    }


    /**
     * Builds the price-list query from the product, customer, date and amount, and asks PriceList
     * for the matching entry. A head without a customer queries with code "0" in the head's firm
     * as a CUSTOMER-type record.
     */
    public static PriceListTransfer getPriceList(Head head, DocInfo docInfo, Product product, BigDecimal forAmount, Context context, String defaultSalesOrPurchasePriceList) {
        PriceListIncomeParams incomeParams = new PriceListIncomeParams();

        incomeParams.set_productCode(product.get_code());
        incomeParams.set_productType(product.get_type());
        incomeParams.set_productFirm(product.get_firm());
        if (head.get_customer() == null) {
            incomeParams.set_customerCode("0");
            incomeParams.set_customerFirm(head.get_firm());
            incomeParams.set_customerType(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
        } else {
            incomeParams.set_customerCode(head.get_customer().get_code());
            incomeParams.set_customerFirm(head.get_customer().get_firm());
            incomeParams.set_customerType(head.get_customer().get_type());
        }
        incomeParams.set_defaultSalesOrPurchasePriceList(defaultSalesOrPurchasePriceList);
        incomeParams.set_dateTime(new Date());
        // The packing flag marks package-bookkeeping products so the price list can treat them
        // separately.
        incomeParams.set_packing(product.get_product_bookkeeping_type() == IFC.BOOKKEEPING_TYPE.PACKAGE);
        // When no amount is given, the query keeps whatever amount PriceListIncomeParams starts
        // with.
        if (forAmount != null) {
            incomeParams.set_amount(forAmount);
        }
        incomeParams.set_docInfo(docInfo);

        return new PriceList().getPriceList(incomeParams, docInfo.get_ERPId(), context);
    }

    /**
     * Shortcut that queries for the position's own product and amount, with no default sales or
     * purchase price list.
     */
    public static PriceListTransfer getPriceList(Head head, DocInfo docInfo, Position position, Context context) {
        return getPriceList(head, docInfo, position.get_product(), position.get_amount1(), context, null);
    }


    /**
     * Same query without a default sales or purchase price list.
     */
    public static PriceListTransfer getPriceList(Head head, DocInfo docInfo, Product product, BigDecimal forAmount, Context context) {
        return getPriceList(head, docInfo, product, forAmount, context, null);
    }

    /**
     * Looks up the price list and applies it with every text argument null, so each field falls
     * back to the list's value, subject to the document switches.
     */
    public static void setPriceOnPositionFromPriceList(Head head, DocInfo docInfo, Position position, Context context, DbComm db) {
        PriceListTransfer priceList = getPriceList(head, docInfo, position, context);
        updatePriceAndDiscountOnPosition(position, docInfo, priceList, null,
                null, null, null, null,
                null, db);
    }

    /**
     * Play and stop device's sound and vibration (if set in settings).
     * Both sound and vibration are set with user settings features.
     *
     * @param context is mandatory to access sound URI and vibration settings.
     */
    public static void playDeviceSound(Context context, IFC.SOUND_TYPES type) {

        // Vibration is checked inside the sound branch, so it happens only when sound is also
        // enabled. The sound URI is stored under a key equal to the sound type's name. Any
        // failure, such as the ringtone lookup returning null, is caught and only printed.
        if (context != null) {
            boolean playSound = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_status", true);
            boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_status_vibrate", false);

            if (playSound) {
                try {
                    // Vibration lasts 500 ms on every API level.
                    if (vibrate) {
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect exists from API 26. Older devices use the plain duration
                        // overload, with the same length.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(500);
                        }
                    }

                    // When the user has picked no sound for this type, the fallback string is
                    // parsed as a URI, and RingtoneManager decides what that resolves to.
                    String notificationSoundStr = PreferenceManager.getDefaultSharedPreferences(context).getString(type.toString(), "default ringtone");
                    Uri uri = Uri.parse(notificationSoundStr);
                    final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    ringtone.play();
                    // The timer runs 5000 ms with 1000 ms ticks that do nothing; onFinish stops
                    // the ringtone, so long sounds are cut off after five seconds.
                    CountDownTimer timer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            ringtone.stop();
                        }
                    };
                    timer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the system default notification sound once. It ignores the sound and vibration
     * preferences and is not stopped by a timer.
     */
    public static void playDeviceDefaultNotificationSound(Context context) {
        if (context != null) {
            try {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, uri);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the trimmed address and city, whichever exist, with a comma and line break. For
     * example, "Main 1 " and "Town" give "Main 1,\nTown". With neither, or no customer, it returns
     * a single space rather than an empty string.
     */
    public static String getReadableAddress(Customer cust) {
        if (cust != null) {
            List<String> fields = new LinkedList<>();

            if (cust.get_address() != null)
                fields.add(cust.get_address().trim());
            if (cust.get_city() != null)
                fields.add(cust.get_city().trim());

            if (fields.size() > 0)
                return TextUtils.join(",\n", fields);
        }
        return " ";
    }

    /**
     * Dividing by 100 always terminates, so no scale is needed before rounding. Unlike
     * getPriceWithTax, the factor is not cut to four decimals. For example, price 10, VAT 22 and
     * scale 2 give 1.22 × 10 = 12.20.
     */
    public BigDecimal getPriceWithVat(BigDecimal price, BigDecimal vat, int scaleDigits) {
        return vat.divide(new BigDecimal(100)).add(BigDecimal.ONE).multiply(price).setScale(scaleDigits, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * @return Android ID
     */
    public String getDeviceId(Context context) {
        // A null context gives "". From API 26, ANDROID_ID differs per app signing key and user,
        // so another app on the same device sees a different value.
        return context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
    }

    /**
     * Document types in the order they are sent. A new list is built on each call, so callers may
     * reorder or trim it freely.
     */
    public static LinkedList<Integer> getDocumentTypeSendingOrder() {
        LinkedList<Integer> result = new LinkedList<>();

        result.add(IFC.TYPES.DOC_TYPES.BLAGAJNA);
        result.add(IFC.TYPES.DOC_TYPES.PREVZEM);
        result.add(IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA);
        result.add(IFC.TYPES.DOC_TYPES.NAROCILO);
        result.add(IFC.TYPES.DOC_TYPES.NAROCILA_ATL);
        result.add(IFC.TYPES.DOC_TYPES.NAROCILO_GRATIS);
        result.add(IFC.TYPES.DOC_TYPES.PRIPOROCILO);
        result.add(IFC.TYPES.DOC_TYPES.MEDSKLAD);
        result.add(IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD);
        result.add(IFC.TYPES.DOC_TYPES.IZDAJA);
        result.add(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE);
        result.add(IFC.TYPES.DOC_TYPES.MALOPRODAJA);
        result.add(IFC.TYPES.DOC_TYPES.MENJAVA_BLAGA);
        result.add(IFC.TYPES.DOC_TYPES.INVENTURA);
        result.add(IFC.TYPES.DOC_TYPES.INVENTURA_SKLADISCA);
        result.add(IFC.TYPES.DOC_TYPES.CUMULATIVE_INVENTURA_SKLADISCA);
        result.add(IFC.TYPES.DOC_TYPES.OUT_OF_STOCK);
        result.add(IFC.TYPES.DOC_TYPES.BLAGAJNISKI_PREJEMEK);
        result.add(IFC.TYPES.DOC_TYPES.PARCEL_DELIVERY);
        result.add(IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU);

        return result;
    }

    /**
     * Builds a payment reference whose layout depends on version. Versions 300, 304 and 305 derive
     * it from the document head number, 301 from the ERP head parts with a mod-11 check digit, and
     * 303 from the payer code and the head. Any other version, or missing input, returns "".
     */
    public static String getReferenceNumber(Head head, Customer payer, ErpHeads erpHead, int version, int settingErpDocId, DbComm db) {
        switch (version) {
            case 300:
            case 304:
            case 305:
                // A head of at least one character is required; otherwise the switch breaks out
                // and "" is returned.
                if (head != null && head.get_head() != null && head.get_head().length() >= 1) {
                    String referenceNumber = "SI00 ";
                    HashMap<String, Integer> alphaToNumber = getAlphaToNumberHashMap();

                    String originalHead = head.get_head();

                    int pos;

                    /* Insert a separator after the last letter */
                    for (pos = originalHead.length() - 1; pos >= 0; pos--) {
                        // Walking back from the end finds the last letter and inserts a dash after
                        // it. For example, "23-MP0015" becomes "23-MP-0015".
                        char c = originalHead.charAt(pos);
                        if (Character.isLetter(c)) {
                            originalHead = originalHead.substring(0, pos + 1) + "-" + originalHead.substring(pos + 1);
                            break;
                        }
                    }

                    // Three parts means prefix, letters and number. For "23-MP-0015" with
                    // settingErpDocId 7, the result is "SI00 7-MP-0015".
                    String[] parts = originalHead.split("-");

                    // With fewer than three parts, the document mask from the database decides
                    // where a further dash goes. Its X characters become spaces and are trimmed,
                    // and the resulting length is used as the split position.
                    if(parts.length < 3) {
                        DocInfo docInfo = new DocInfo();
                        docInfo.set_firm(head.get_firm());
                        docInfo.set_dt2Idd(head.get_dt2_idd());
                        // This path needs db and a head whose firm and dt2 index find a mask.
                        String mask = db.getDocMask(docInfo).replace('X', ' ').trim();

                        originalHead = originalHead.substring(0, mask.length()) + "-" + originalHead.substring(mask.length());

                        parts = originalHead.split("-");
                    }

                    // Any count other than three, such as the four parts from "MP--23-0015", falls
                    // to the digit mapping below.
                    if (parts.length == 3) {
                        referenceNumber += settingErpDocId + "-" + parts[1] + "-" + parts[2];
                    } else {
                        // Digits stay and letters map to 10..35. Dashes are kept and any other
                        // character becomes 0. For example, "MP--23-0015" gives "SI00
                        // 2225--23-0015".
                        for (char temp : originalHead.toCharArray()) {
                            int parsedCharacter = 0;
                            if (temp != '-') {
                                if (Character.isDigit(temp)) {
                                    parsedCharacter = Character.getNumericValue(temp);
                                } else if (alphaToNumber.containsKey(String.valueOf(temp).toUpperCase(Locale.US))) {
                                    parsedCharacter = alphaToNumber.get(String.valueOf(temp).toUpperCase(Locale.US));
                                }

                                referenceNumber += String.valueOf(parsedCharacter);
                            } else {
                                referenceNumber += temp;
                            }
                        }
                    }

                    /* Sanitize if reference number is too long */
                    if (referenceNumber.length() > 22)
                        referenceNumber = referenceNumber.replace("-", "");

                    // After dashes are dropped and the result is still over 22 characters, the
                    // three-part form is rebuilt with every zero removed from the middle part.
                    if (referenceNumber.length() > 22 && parts.length == 3) {
                        /* Still too long: drop zeros from the middle part */
                        referenceNumber = "SI00 " + settingErpDocId + "-" + String.valueOf(parts[1]).replace("0", "") + "-" + parts[2];
                    }

                    return referenceNumber;
                }
                break;
            case 301:
                // All three ERP parts must be present; they are joined C, B, A into one number
                // string.
                if (erpHead != null && erpHead.get_partC() != null && erpHead.get_partB() != null && erpHead.get_partA() != null) {
                    String erpNumber = erpHead.get_partC() + erpHead.get_partB() + erpHead.get_partA();
                    // The string needs at least 13 characters, because characters 0-5 and 9-12 are
                    // taken; shorter values return "".
                    if (erpNumber.length() >= 13) {
                        // Characters 6-8 of the ERP number are skipped, and "00" is appended as a
                        // placeholder before the check digit is computed.
                        String start = "SI00 " + erpNumber.substring(0, 6) + erpNumber.substring(9, 13) + "00";
                        HashMap<String, Integer> alphaToNumber = getAlphaToNumberHashMap();

                        int cnt = 0;
                        int sum = 0;

                        for (char temp : start.toCharArray()) {
                            int parsedCharacter = 0;
                            if (Character.isDigit(temp)) {
                                parsedCharacter = Character.getNumericValue(temp);
                            } else if (alphaToNumber.containsKey(String.valueOf(temp).toUpperCase(Locale.US))) {
                                parsedCharacter = alphaToNumber.get(String.valueOf(temp).toUpperCase(Locale.US));
                            }

                            // For ERP number 1234567890123, the start is "SI00 123456012300". The
                            // sum is 364 + 216 + 8 + 14 + 18 + 20 + 20 + 18 + 1 - 3 = 676, and 676
                            // mod 11 = 5.
                            sum += (13 - cnt) * parsedCharacter;
                            cnt++;
                        }

                        // The check digit is 11 minus the remainder, and a result of 10 or 11
                        // becomes 0. Continuing the example, 11 - 5 = 6, giving "SI00
                        // 1234560123006".
                        int end = 11 - (sum % 11);
                        if (end > 9) {
                            end = 0;
                        }

                        return start + end;
                    }
                }
                break;
            case 303:
                // Payer code, a dash, the numeric character code of the head's first character,
                // then the rest of the head without dashes. For example, payer "555" and head
                // "A-12-3" give "SI00 555-65123".
                if (head != null && head.get_head() != null && head.get_head().length() >= 1 && payer != null && payer.get_code() != null) {
                    return "SI00 " + payer.get_code() + "-" + (int) head.get_head().substring(0, 1).charAt(0)
                            + head.get_head().substring(1).replace("-", "");
                }
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Letters map to 10..35 in alphabet order (A=10, B=11 ... Z=35). Keys are uppercase only, so
     * callers uppercase with Locale.US before looking up.
     */
    public static HashMap<String, Integer> getAlphaToNumberHashMap() {
        HashMap<String, Integer> alphaToNumber = new HashMap<>();
        alphaToNumber.put("A", 10);
        alphaToNumber.put("F", 15);
        alphaToNumber.put("K", 20);
        alphaToNumber.put("P", 25);
        alphaToNumber.put("U", 30);
        alphaToNumber.put("B", 11);
        alphaToNumber.put("G", 16);
        alphaToNumber.put("L", 21);
        alphaToNumber.put("Q", 26);
        alphaToNumber.put("V", 31);
        alphaToNumber.put("C", 12);
        alphaToNumber.put("H", 17);
        alphaToNumber.put("M", 22);
        alphaToNumber.put("R", 27);
        alphaToNumber.put("W", 32);
        alphaToNumber.put("D", 13);
        alphaToNumber.put("I", 18);
        alphaToNumber.put("N", 23);
        alphaToNumber.put("S", 28);
        alphaToNumber.put("X", 33);
        alphaToNumber.put("E", 14);
        alphaToNumber.put("J", 19);
        alphaToNumber.put("O", 24);
        alphaToNumber.put("T", 29);
        alphaToNumber.put("Y", 34);
        alphaToNumber.put("Z", 35);

        return alphaToNumber;
    }

    //region trim functions
    public static String trimEnd(final String inputString,
                                 final String trimString) {
        // Cuts the text at the last occurrence of trimString wherever it is, not only at the end.
        // "1;2;3;" with ";" gives "1;2;3", but "a;b" gives "a". An empty trimString leaves the
        // text unchanged, because lastIndexOf finds it at the end.
        String output = inputString;

        if (output != null && output.length() > 0) {
            //Cuts the string at the last occurrence of trimString.
            final int startIndex = output.lastIndexOf(trimString);
            if (startIndex != -1) {
                output = output.substring(0, startIndex);
            }
        }
        return output;
    }

    public static String trimStart(final String inputString,
                                   final String trimString) {
        // Keeps the text after the first occurrence of trimString wherever it is, and leaves it
        // unchanged when trimString is absent. The reflection helpers use this to strip the "get_"
        // and "SET_" prefixes, as in "get_firm" to "firm".
        String output = inputString;

        if (output != null && output.length() > 0) {
            //Keeps the part after the first occurrence of trimString.
            final int startIndex = output.indexOf(trimString);
            final int endIndex = startIndex + trimString.length();
            if (output.contains(trimString)) {
                output = output.substring(endIndex, output.length());
            }
        }
        return output;
    }

    /**
     * Removes trimString element from a string even if is duplicated consequently
     */
    public static String trimPaddedStart(final String inputString,
                                         final String trimString) {
        // Strips repeated copies of the prefix: "000123" with "0" gives "123", and "0000" gives
        // "". An empty trimString is excluded, so the loop cannot spin forever.
        String output = inputString;

        if (output == null || trimString == null) {
            return output;
        }

        // Each pass removes exactly one leading copy and stops as soon as the text no longer
        // starts with it.
        while (output.length() > 0 && trimString.length() > 0 && output.startsWith(trimString)) {
            output = output.substring(trimString.length());
        }

        return output;
    }

    public static String leftPadd(final String inputString,
                                  final String paddString, int length) {
        String output = inputString;

        if (output == null || paddString == null || length < 0) {
            return output;
        }

        return output;
    }

    public static String substringString(final String inputString,
                                         final int length) {
        // Returns at most the first length characters: "abcdef" with 3 gives "abc". A null input,
        // a negative length or an already short text is returned as is.
        String output = inputString;

        if (output == null || length < 0 || output.length() <= length) {
            return output;
        }

        return output.substring(0, length);
    }

    public static String listSerialToString(List<Serial> serials, String separator) {
        // Appends separator after every serial and removes the last one through trimEnd. Serials
        // "A" and "B" with ", " give "A, B", an empty or null list gives "", and a null serial
        // value appears as "null".
        String retString = "";
        if (serials != null) {
            for (Serial serial : serials) {
                retString += serial.get_serial() + separator;
            }
        }

        return trimEnd(retString, separator);
    }

    /**
     * Same joining as listSerialToString: [1, 2, 3] with "," gives "1,2,3".
     */
    public static String listIntegerToString(List<Integer> values, String separator) {
        String retString = "";
        if (values != null) {
            for (Integer x : values) {
                retString += x + separator;
            }
        }

        return trimEnd(retString, separator);
    }

    /**
     * Keeps the current time of day, because only the year, month and day are replaced.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // DatePicker and Calendar both count months from 0, so the month needs no adjustment.
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Sets the enabled state of a view tree depth first. Nested groups are handled by recursion
     * before the parent's own state is set.
     */
    public static void setViewGroupEnabled(ViewGroup view, boolean enabled){
        int childern = view.getChildCount();
        for(int i = 0; i < childern; i++){
            View child = view.getChildAt(i);

            if(child instanceof ViewGroup){
                setViewGroupEnabled((ViewGroup) child, enabled);
            }
            // ListViews get their clickable flag changed rather than their enabled state.
            if(child instanceof ListView) {
                child.setClickable(enabled);
            } else {
                child.setEnabled(enabled);
            }
        }

        if(view instanceof ListView) {
            view.setClickable(enabled);
        } else {
            view.setEnabled(enabled);
        }
    }

    /**
     * True only for documents whose ERP id is "ZAGR", with a customer whose payer has a non-empty
     * contract. In every other case it returns false.
     */
    public static boolean isNoteMandatoryForCustomersContract(Head head, DocInfo docInfo, DbComm db){
        if(head != null && head.get_customer() != null && docInfo.get_erpDocIdd() != null && docInfo.get_erpDocIdd().equals("ZAGR") && db != null){

            Customer temp = db.getPayerForCustomer(head.get_customer());
            return temp != null && temp.get_contract() != null && !temp.get_contract().isEmpty();
        }

        return false;
    }

    /**
     * @param cursor       cursor used to fill class instance
     * @param targetClass  table model class used for fill
     * @param classMapping a matching table columns with class setters
     * @return filled class instance; null if filling failed
     */
    public static Object getClassFromCursor(Cursor cursor, Class<?> targetClass, HashMap<String, Method> classMapping) {
        // Creates the target through its public no-argument constructor. For each mapped column,
        // it converts the cursor value to the setter's parameter type, chosen by the ending of the
        // type's name. Unsupported types are logged and skipped. Any failure logs the object,
        // column and type, and returns null.
        Object newClassInstance = null;
        String methodType = "";
        String _currColumn = "";
        try {
            newClassInstance = targetClass.newInstance();

            for (String column : classMapping.keySet()) {
                _currColumn = column;
                // The check order matters. "java.math.BigInteger" also ends with INTEGER, and
                // "java.lang.Integer" also ends with INT, so the longer endings are tested first.
                methodType = classMapping.get(column).getParameterTypes()[0].toString();
                // Boxed Integer, BigInteger, String, Date and BigDecimal setters receive null for
                // SQL NULL. The primitive int path does not check for NULL, and SQLite cursors
                // return 0 there.
                if (methodType.toUpperCase().endsWith("BIGINTEGER"))
                    classMapping.get(column).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(column)) ? null : new BigInteger(cursor.getString(cursor.getColumnIndex(column))));
                else if (methodType.toUpperCase().endsWith("INTEGER"))
                    classMapping.get(column).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(column)) ? null : cursor.getInt(cursor.getColumnIndex(column)));
                else if (methodType.toUpperCase().endsWith("INT"))
                    classMapping.get(column).invoke(newClassInstance, cursor.getInt(cursor.getColumnIndex(column)));
                else if (methodType.toUpperCase().endsWith("STRING"))
                    classMapping.get(column).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(column)) ? null : cursor.getString(cursor.getColumnIndex(column)));
                else if (methodType.toUpperCase().endsWith("DATE"))
                    classMapping.get(column).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(column)) ? null : IFC.DATE_MASK_SQL.parse(cursor.getString(cursor.getColumnIndex(column))));
                else if (methodType.toUpperCase().endsWith("BIGDECIMAL"))
                    classMapping.get(column).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(column)) ? null : new BigDecimal(cursor.getString(cursor.getColumnIndex(column))));
                else if (methodType.toUpperCase().endsWith("[B"))
                    classMapping.get(column).invoke(newClassInstance, new Object[]{cursor.isNull(cursor.getColumnIndex(column)) ? null : cursor.getBlob(cursor.getColumnIndex(column))});
                else
                    Log.i("Skipping", classMapping.get(column).toString());
            }
            return newClassInstance;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception exNapaka) {
            exNapaka.printStackTrace();
            // The column being filled when the failure happened is in _currColumn, which the log
            // names to help trace mapping errors.
            Log.e("MAPPING", MessageFormat.format("Class fill from cursor was not successfull! (Object {0} Column {1} MethodType {2} ERROR: {3})", targetClass.getName(), _currColumn, methodType, exNapaka.toString()));

        }
        return null;
    }

    /**
     * Converts the row at the cursor's current position into JSON keyed by column name. BLOBs
     * become Base64 without line breaks, and floats keep their stored text as a BigDecimal. The
     * cursor must already be on a row.
     */
    public static JSONObject getJSONFromCursor(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.getColumnName(i) != null) {
                int type = cursor.getType(i);
                // A column named BinaryData is always treated as a BLOB, whatever type SQLite
                // reports for that row.
                if (cursor.getColumnName(i).equals("BinaryData")) {
                    type = Cursor.FIELD_TYPE_BLOB;
                }
                switch (type) {
                    case Cursor.FIELD_TYPE_STRING:
                        json.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        json.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        // Integer columns are read with getInt, so they are converted as 32-bit
                        // values.
                        json.put(cursor.getColumnName(i), cursor.getInt(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        json.put(cursor.getColumnName(i), new BigDecimal(cursor.getString(i)));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        // org.json's put with a null value removes the key, so NULL columns are
                        // absent from the result rather than present as null.
                        json.put(cursor.getColumnName(i), null);
                        break;
                    default:
                        json.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }
            }
        }
        return json;
    }

    /**
     * Returns the Gson-built instance, or null when the JSON cannot be parsed; empty text also
     * yields null from Gson.
     */
    public static Object getClassFromJSON(String jsonString, Class<?> targetClass) {
        Object newClassInstance = null;
        try {
            Gson gson = new Gson();
            newClassInstance = gson.fromJson(jsonString, targetClass);
        } catch (Exception exNapaka) {
            exNapaka.printStackTrace();
            Log.e("MAPPING", "Class fill from JSON was not successfull!");

        }
        return newClassInstance;
    }

    /**
     * Serialises the class's own public get_ and is_ getters to JSON. The key is the getter name
     * without "get_" and with its first letter capitalised. The exception is a name that equals
     * the class's simple name ignoring case, which keeps its case, so Head.get_head gives "head"
     * while get_firm gives "Firm". It returns null when any getter fails.
     */
    public static JSONObject getJSONFromClass(Object instance) {
        JSONObject retJson = new JSONObject();
        Class<?> sourceClass = instance.getClass();
        try {
            // Only methods declared on the class itself are read, so getters inherited from a
            // superclass are left out of the JSON.
            ArrayList<Method> allGetters = findGetters(sourceClass);
            for (Method currMethod : allGetters) {
                // The generic return type's text decides the format. For example, "class
                // java.lang.Integer" ends with INTEGER, a primitive int is exactly "int", and a
                // byte array is "class [B".
                String methodType = currMethod.getGenericReturnType().toString();
                if (methodType.toUpperCase().equals("INT") || methodType.toUpperCase().endsWith("INTEGER") || methodType.toUpperCase().endsWith("STRING") || methodType.toUpperCase().endsWith("BIGDECIMAL")) {
                    // Values of int, Integer, String and BigDecimal are stored as returned. Dates
                    // go through IFC.DATE_MASK_SQL, byte arrays through Base64, and primitive
                    // booleans become "1" or "0". Boxed Boolean does not match "BOOLEAN" and is
                    // skipped, and is_ getters keep their prefix, because trimStart finds no
                    // "get_" in them.
                    if (sourceClass.getSimpleName().toUpperCase().equals(trimStart(currMethod.getName(), "get_").toUpperCase())) {
                        retJson.put(trimStart(currMethod.getName(), "get_"), currMethod.invoke(instance));
                    } else {
                        retJson.put(capitalizeFirstLetter(trimStart(currMethod.getName(), "get_")), currMethod.invoke(instance));
                    }
                } else if (methodType.toUpperCase().endsWith("DATE")) {
                    if (sourceClass.getSimpleName().toUpperCase().equals(trimStart(currMethod.getName(), "get_").toUpperCase())) {
                        retJson.put(trimStart(currMethod.getName(), "get_"), currMethod.invoke(instance) == null ? null : IFC.DATE_MASK_SQL.format(currMethod.invoke(instance)));
                    } else {
                        retJson.put(capitalizeFirstLetter(trimStart(currMethod.getName(), "get_")), currMethod.invoke(instance) == null ? null : IFC.DATE_MASK_SQL.format(currMethod.invoke(instance)));
                    }
                } else if (methodType.toUpperCase().equals("CLASS [B")) {
                    if (sourceClass.getSimpleName().toUpperCase().equals(trimStart(currMethod.getName(), "get_").toUpperCase())) {
                        retJson.put(trimStart(currMethod.getName(), "get_"), Base64.encodeToString((byte[]) currMethod.invoke(instance), Base64.NO_WRAP));
                    } else {
                        retJson.put(capitalizeFirstLetter(trimStart(currMethod.getName(), "get_")), currMethod.invoke(instance) == null ? null : Base64.encodeToString((byte[]) currMethod.invoke(instance), Base64.NO_WRAP));
                    }
                } else if (methodType.toUpperCase().equals("BOOLEAN")) {
                    if (sourceClass.getSimpleName().toUpperCase().equals(trimStart(currMethod.getName(), "get_").toUpperCase())) {
                        retJson.put(trimStart(currMethod.getName(), "get_"), (boolean) currMethod.invoke(instance) ? "1" : "0");
                    } else {
                        retJson.put(capitalizeFirstLetter(trimStart(currMethod.getName(), "get_")), (boolean) currMethod.invoke(instance) ? "1" : "0");
                    }
                } else {
                    Log.i("Skipping", currMethod.getName());
                }
            }
            return retJson;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception exNapaka) {
            Log.e("MAPPING", MessageFormat.format("JSON fill from Class was not successfull! (Object {0})", sourceClass.getName()));
        }
        return null;
    }

    /**
     * Uppercases only the first character, using the default locale; an empty string is returned
     * unchanged.
     */
    public static String capitalizeFirstLetter(String original) {
        if (original.length() == 0)
            return original;
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * @param cursor      used to fetch head columns
     * @param targetClass table model class used for fill
     * @return used to match columns with class members
     */
    public static HashMap<String, Method> getTableToClassMapping(Cursor cursor, Class<?> targetClass) {
        // Pairs each cursor column with the setter whose uppercased name, minus "SET_", equals the
        // uppercased column name. Columns "Firm" and "FIRM" both map to set_firm. Columns without
        // such a setter are left out, so getClassFromCursor only touches columns it can fill.
        ArrayList<String> headColumns = new ArrayList<>();
        for (int n = 0; n < cursor.getColumnCount(); n++)
            headColumns.add(cursor.getColumnName(n));

        HashMap<String, Method> classFields = new HashMap<>();
        ArrayList<Method> allSetters = findSetters(targetClass);
        // Keys are uppercased names, so two setters whose names differ only in case share one
        // entry, and the later one replaces the earlier.
        for (Method currMethod : allSetters)
            classFields.put(currMethod.getName().toUpperCase(), currMethod);

        // Every column is compared with every setter, which is a plain nested scan with no index.
        HashMap<String, Method> columnToClass = new HashMap<>();
        for (String currColumn : headColumns) {
            for (String currField : classFields.keySet()) {
                if (trimStart(currField, "SET_").equals(currColumn.toUpperCase())) {
                    columnToClass.put(currColumn, classFields.get(currField));
                }
            }
        }
        return columnToClass;
    }

    /**
     * getDeclaredMethods returns the class's own methods in no fixed order, and inherited ones are
     * not included.
     */
    private static ArrayList<Method> findGetters(Class<?> c) {
        ArrayList<Method> list = new ArrayList<>();
        Method[] methods = c.getDeclaredMethods();

        for (Method method : methods) {
            if (isGetter(method)) list.add(method);
        }
        return list;
    }

    private static ArrayList<Method> findSetters(Class<?> c) {
        ArrayList<Method> list = new ArrayList<>();
        Method[] methods = c.getDeclaredMethods();

        for (Method method : methods) {
            if (isSetter(method)) list.add(method);
        }
        return list;
    }

    /**
     * A getter is public, has no parameters, and either starts with "get_" and returns something,
     * or starts with "is_" and returns a primitive boolean. Static methods are not excluded.
     */
    public static boolean isGetter(Method method) {
        if (!Modifier.isPublic(method.getModifiers()) ||
                method.getParameterTypes().length != 0) {
            return false;
        }
        return (method.getName().startsWith("get_") && !method.getReturnType().equals(void.class)) || (method.getName().startsWith("is_") && method.getReturnType().equals(boolean.class));
    }

    /**
     * A setter is public, returns void, has exactly one parameter and starts with "set_";
     * getClassFromCursor relies on that single parameter to pick the conversion.
     */
    public static boolean isSetter(Method method) {
        return Modifier.isPublic(method.getModifiers()) &&
                method.getReturnType().equals(void.class) &&
                method.getParameterTypes().length == 1 &&
                method.getName().startsWith("set_");
    }
    //endregion

    public static void crashlyticsLog(Exception ex, String tag) {
        // Records the exception as a non-fatal Crashlytics report, then writes it to logcat.
        FirebaseCrashlytics.getInstance().recordException(ex);

        // Tags are cut to the 23-character logcat tag limit. When the exception has no message,
        // its toString is logged instead.
        Log.e((tag.length() > 23 ? tag.substring(0, 23) : tag), ex.getMessage() == null ? String.valueOf(ex) : ex.getMessage());
    }

    public static void crashlyticsLogWarning(String tag, String msg) {
        // Adds a breadcrumb to Crashlytics rather than a report; the text appears only alongside a
        // later crash or recorded exception.
        FirebaseCrashlytics.getInstance().log(String.format("Tag:%s Message: %s", tag, msg));

        Log.w((tag.length() > 23 ? tag.substring(0, 23) : tag), msg);
    }

    /**
     * Never returns null: a null exception gives a fixed text, and a null message gives the
     * exception's toString.
     */
    public static String getExceptionMessage(Exception ex) {
        if (ex == null) {
            return "Exception is null";
        }
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    /**
     * Builds the lines of the document information screen from the position's product, connection
     * preferences, docInfo, printing settings, the route and the head. Missing values appear as
     * the text "null". A position, when given, must carry a product, because its fields are read
     * directly.
     */
    public static ArrayList<String> showDocumentInfo(DocInfo docInfo, Context context, DbComm db,
                                                     Head head, Position position) {
        ArrayList<String> infoData = new ArrayList<>();
        String s = "null";
        if (position != null) {
            infoData.add(String.format(context.getString(R.string.document_info_object_name_full), String.valueOf(position.get_product().get_name_full() != null ? position.get_product().get_name_full() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_code), String.valueOf(position.get_product().get_code() != null ? position.get_product().get_code() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_default_barcode), String.valueOf(position.get_product().get_defaultBarcode() != null ? position.get_product().get_defaultBarcode() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_unit_type), String.valueOf(position.get_product().get_unitType() != null ? (Object) position.get_product().get_unitType() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_categ1), String.valueOf(position.get_product().get_categ1() != null ? position.get_product().get_categ1() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_add_param1), String.valueOf(position.get_product().get_addParam1() != null ? position.get_product().get_addParam1() : "null")));
            infoData.add(String.format(context.getString(R.string.document_info_object_sap_discount_type), String.valueOf(position.get_sAPDiscountType() != null ? position.get_sAPDiscountType() : "null")));
        }
        String pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("selected_connection_settings_title", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_selected_connection_title), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("selected_database", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_selected_database), pref_string));
        //We get the last DB update date time string
        pref_string = CommonFunctions.PreferencesGetString(context, "latest_database_update_datetime_string" + pref_string, "/");
        infoData.add(String.format("%s %s", context.getString(R.string.latest_database_update_dateTime_title), pref_string));

        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("web_service_domain", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_web_service_domain), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("web_service_path", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_web_service_path), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("web_service_name", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_web_service_name), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("web_service_user", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_web_service_user), pref_string));

        infoData.add(context.getString(R.string.document_info_firm) + String.valueOf(docInfo.get_firm()));
        infoData.add(context.getString(R.string.document_info_document) + docInfo.get_docTitle());
        infoData.add(String.format(context.getResources().getString(R.string.document_info_erp_document), docInfo.get_erpDocIdd()));

        infoData.add(String.format(context.getResources().getString(R.string.doc_add_info_system_data)));
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_user_idx), String.valueOf(docInfo.get_userIdx())));
        infoData.add(String.format("%s %s", context.getString(R.string.show_doc_info_username), String.valueOf(docInfo.get_userName())));
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_terminal_idx), String.valueOf(docInfo.get_terminalIdx())));
        infoData.add(String.format("%s %s", context.getString(R.string.show_doc_info_terminal_name), String.valueOf(docInfo.get_terminalName())));
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_dt2_idd), String.valueOf(docInfo.get_dt2Idd())));
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_print_template_id), String.valueOf(db.getPrintTemplateId(docInfo, context))));
        // Printing version and code come from their own preference files, each named like its key,
        // not from the default preferences.
        SharedPreferences prefs = context.getSharedPreferences("PRINTING_VERSION", Context.MODE_PRIVATE);
        String printingVersion = prefs.getString("PRINTING_VERSION", "null");
        prefs = context.getSharedPreferences("PRINTING_CODE", Context.MODE_PRIVATE);
        int printingCode = prefs.getInt("PRINTING_CODE", -1);
        // Both printing lines are added unless the stored version is exactly "-1" and the code is
        // -1.
        if (!printingVersion.equals("-1") || !(printingCode == -1)) {
            infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_printing_version), String.valueOf(printingVersion)));
            infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_printing_code), String.valueOf(printingCode)));
        }
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("printing_printer", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_printing_printer), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("printing_code_page", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_code_page), pref_string));


        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("selected_route", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_selected_route), pref_string));
        pref_string = PreferenceManager.getDefaultSharedPreferences(context).getString("selected_route_name", "null");
        infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_selected_route_name), pref_string));

        if (head != null) {
            // A null status, or any status other than active, closed or sent, shows as unknown.
            infoData.add(String.format("%s %s", context.getString(R.string.document_info_status),
                    (head.get_status() == null ? context.getString(R.string.document_status_unknown) : (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE ? context.getString(R.string.document_status_active) : (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED ? context.getString(R.string.document_status_closed) : (head.get_status() == IFC.DOCUMENT_STATUS.SENT ? context.getString(R.string.document_status_sent) : context.getString(R.string.document_status_unknown)))))));
            infoData.add(String.format(context.getString(R.string.order_doc_position_list_document_info_mobos_head), head.get_head()));

            if (head.get_customer() != null) {
                infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_customer_code), head.get_customer().get_code() != null ? head.get_customer().get_code() : "null"));
                infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_customer_code), head.get_customer().get_name_full() != null ? head.get_customer().get_name_full() : "null"));
                if (head.get_customer().get_defaultAssortment() != null) {
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_default_assortment_code), head.get_customer().get_defaultAssortment().get_code() != null ? head.get_customer().get_defaultAssortment().get_code() : "null"));
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_default_assortment_name), head.get_customer().get_defaultAssortment().get_name() != null ? head.get_customer().get_defaultAssortment().get_name() : "null"));
                } else {
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_default_assortment_code), "null"));
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_default_assortment_name), "null"));
                }

                if (head.get_customer().get_mandatoryAssortment() != null) {
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_mandatory_assortment_code), head.get_customer().get_mandatoryAssortment().get_code() != null ? head.get_customer().get_mandatoryAssortment().get_code() : "null"));
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_mandatory_assortment_name), head.get_customer().get_mandatoryAssortment().get_name() != null ? head.get_customer().get_mandatoryAssortment().get_name() : "null"));
                } else {
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_mandatory_assortment_code), "null"));
                    infoData.add(String.format("%s %s", context.getString(R.string.order_doc_position_list_document_info_mandatory_assortment_name), "null"));
                }
            }

            infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_source_warehouse_code), head.get_sourceWarehouseCode() != null ? head.get_sourceWarehouseCode() : "null"));
            infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_destination_warehouse_code), head.get_destinationWarehouseCode() != null ? head.get_destinationWarehouseCode() : s));

            if (head.get_dTAdd1() != null) {
                infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_expected_delivery_date_text), IFC.DATE_MASK_UI.format(head.get_dTAdd1())));
            }

            if (head.get_dTCreation() != null) {
                infoData.add(String.format("%s %s", context.getString(R.string.doc_add_info_dt_create), IFC.DATE_TIME_MASK_UI.format(head.get_dTCreation())));
            }
        }

        return infoData;
    }


    /**
     * Null-safe string equality: two nulls are equal, and exactly one null is unequal.
     */
    public static boolean equalStrings(String string1, String string2) {
        if (string1 == null && string2 == null) {
            return true;
        } else if (string1 == null || string2 == null) {
            return false;
        }

        return string1.equals(string2);
    }

    /**
     * Compares the int values, so two distinct Integer objects holding the same number are equal
     * even where == on the boxes would be false.
     */
    public static boolean equalIntegers(Integer integer1, Integer integer2) {
        if (integer1 == null && integer2 == null) {
            return true;
        } else if (integer1 == null || integer2 == null) {
            return false;
        }

        // Unboxed comparison: 1000 and 1000 in separate Integer objects compare equal here.
        if (integer1.intValue() != integer2.intValue()) {
            return false;
        }

        return true;
    }

    /**
     * Reshapes the ERP number parts in place. partB becomes its first three characters wrapped in
     * dashes, and partA loses its first character. For example, partB "12345" becomes "-123-" and
     * partA "0042" becomes "042".
     */
    public static void FormatErpHeadForPantheon(ErpHeads erpHeads) {
        String partA = erpHeads.get_partA();
        String partB = erpHeads.get_partB();

        // The originals are captured before any change, because partB is already rewritten when
        // partA's step fails.
        try {
            erpHeads.set_partB(String.format("-%s-", erpHeads.get_partB().substring(0, 3)));
            erpHeads.set_partA(erpHeads.get_partA().substring(1));
        } catch (Exception ex) {
            // On any failure, such as a null part, a partB shorter than three characters or an
            // empty partA, both parts are restored, so the head is never left half-formatted.
            erpHeads.set_partA(partA);
            erpHeads.set_partB(partB);
        }
    }

    public static void FormatHRFiscalNumber(DbComm db, DocInfo docInfo, PrintParams printParams, Context context) {
        try {
            if (db != null && docInfo != null && printParams != null && printParams.get_racun() == null && printParams.get_erpHeads() != null) {
                /* this is the fiscal part, format for fiscal Croatian document */
                if ((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA || docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE || docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) && db.getCountryId(docInfo.get_firm()) == 601 && !db.getAutoGenerateErpNumber(docInfo.get_firm(), docInfo.get_erpDocIdd())) {
                    // All three settings must match; with either fiscalization switch on, no Racun
                    // is built here.
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1
                            && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 0
                            && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 0) {
                        // Only the receipt number, premise and device fields are filled; the rest
                        // of the Racun keeps its defaults.
                        Racun fakeRacun = new Racun();
                        if (printParams.get_erpHeads().get_partA() != null) {
                            // partA must be all digits. Leading zeros disappear in the conversion,
                            // so "00042" becomes "42". Non-numeric text throws, and the catch logs
                            // it with no Racun set.
                            Integer brOznRac = Integer.valueOf(printParams.get_erpHeads().get_partA());
                            if (brOznRac != null) {
                                fakeRacun.set_brOznRac(brOznRac.toString());
                            }
                        }
                        fakeRacun.set_oznPosPr(UtilFiscalHR.getBusinessPremiseId(context));
                        fakeRacun.set_oznNapUr(printParams.get_erpHeads().get_partB());
                        printParams.set_racun(fakeRacun);
                    }
                }
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "FormatHRFiscalNumber");
        }
    }

    // region ALERT BOXES
    public static void ShowAlertDialogWithMessage(final Activity activity, IFC.SOUND_TYPES soundType, final int messageResId) {

        // Like the other dialog helpers, it does nothing for a null activity, plays the sound for
        // the given severity, and then shows a dialog whose OK button only closes it. It must run
        // on the UI thread.
        if (activity != null) {
            // Also play the given tone
            playDeviceSound(activity, soundType);

            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(messageResId))
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * The extra arguments fill the placeholders of the message resource through getString(resId,
     * args).
     */
    public static void ShowAlertDialogWithMessage(final Activity activity, IFC.SOUND_TYPES soundType, final int messageResId, final Object... messageResIdAdd) {

        if (activity != null) {
            // Also play the given tone
            playDeviceSound(activity, soundType);

            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(messageResId, messageResIdAdd))
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Three outcomes. A customer with an address or city gets a confirmation that opens
     * turn-by-turn navigation. A customer with neither gets a notice. A null customer gets a
     * different notice.
     */
    public static void ShowAlertDialogNavigationToCustomerAddress(final Activity activity, final Customer customer) {
        if (activity != null) {
            // Either field alone is enough to offer navigation.
            if (customer != null && (customer.get_address() != null || customer.get_city() != null)) {
                // Also play a notification tone
                playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_dialog_navigation_show_title)
                        .setMessage(R.string.alert_dialog_navigation_show_message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {

                                        // Both parts are URL-encoded and joined with '+'. For
                                        // example, "Main St 1" and "Town" give
                                        // q=Main%20St%201+Town; a missing part is left out.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("google.navigation:q="
                                                        + (customer.get_address() != null ? Uri.encode(customer.get_address()) + "+" :"")
                                                        + (customer.get_city() != null ? Uri.encode(customer.get_city()) : "")));
                                        // Starting the activity fails when no app can handle the
                                        // navigation URI. The user then gets a toast and the
                                        // failure is logged.
                                        try {
                                            activity.startActivity(intent);
                                        } catch (Exception ex) {
                                            Toast.makeText(activity, R.string.alert_dialog_navigation_no_app_message, Toast.LENGTH_LONG).show();
                                            crashlyticsLog(ex, "ShowAlertDialogNavigationToCustomerAddress");
                                        }
                                        d.dismiss();
                                    }
                                })
                        .setNeutralButton(R.string.cancel, null)
                        .show();
            } else if (customer != null && customer.get_address() == null && customer.get_city() == null) {
                // Reached only with a customer that has neither address nor city.
                playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.alert_dialog_navigation_no_customer_city_or_address_message)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            } else {
                // Reached with a null customer.
                playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.alert_dialog_navigation_no_customer_message)
                        .setNeutralButton(R.string.ok, null)
                        .show();

            }
        }
    }

    /**
     * Warning sound, then a notice that a zero amount cannot be entered.
     */
    public static void ShowAlertDialogZeroAmountNotAllowed(final Activity activity) {
        if (activity != null) {
            // Also play some warning tone
            playDeviceSound(activity, IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.position_zero_amount_not_allowed)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Non-cancelable, so the user must press OK; back or an outside tap will not close it.
     */
    public static void ShowAlertDialogNegativeAmountNotAllowed(final Activity activity) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.negative_amount_input_not_allowed))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Same non-cancelable pattern as the negative-amount notice.
     */
    public static void ShowAlertDialogPositiveAmountNotAllowed(final Activity activity) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.positive_amount_input_not_allowed))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Shows the caller's reason text under a fixed title with the alert icon.
     */
    public static void ShowAlertDialogDeletingHeadNotAllowed(Activity activity, final String reason) {
        if (activity != null) {

            playDeviceSound(activity, IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.doc_head_cant_delete_reason_title))
                    .setMessage(reason)
                    .setNeutralButton(activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * Error sound with a fixed title and message, shown after a failed delete.
     */
    public static void ShowAlertDialogDeletingHeadUnsuccessful(Activity activity) {
        if (activity != null) {

            playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.doc_head_delete_unsuccessful_title))
                    .setMessage(activity.getString(R.string.doc_head_delete_unsuccessful_message))
                    .setNeutralButton(activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * The exception's message is appended to the fixed text, so a message-less exception shows the
     * word "null".
     */
    public static void ShowAlertDialogErrorSendingDocuments(Activity activity, Exception ex) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
            AlertDialog.Builder alertAdd = new AlertDialog.Builder(activity);
            alertAdd.setTitle(activity.getString(R.string.final_edit_doc_list_sending_error_title));
            alertAdd.setMessage(activity.getString(R.string.final_edit_doc_list_sending_error_message) + ex.getMessage());
            alertAdd.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertAdd.show();
        }
    }

    /**
     * Context overload of the same dialog. The context must still be able to host a window, such
     * as an Activity.
     */
    public static void ShowAlertDialogErrorSendingDocuments(Context context, Exception ex) {
        if (context != null) {
            playDeviceSound(context, IFC.SOUND_TYPES.ERROR);
            AlertDialog.Builder alertAdd = new AlertDialog.Builder(context);
            alertAdd.setTitle(context.getString(R.string.final_edit_doc_list_sending_error_title));
            alertAdd.setMessage(context.getString(R.string.final_edit_doc_list_sending_error_message) + ex.getMessage());
            alertAdd.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertAdd.show();
        }
    }

    public static void ShowAlertDialogRejectedDocuments(Activity activity, String rejects) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(activity.getString(R.string.final_edit_doc_list_sent_reject_title));
            alert.setMessage(activity.getString(R.string.final_edit_doc_list_sent_reject_message) + rejects);
            alert.setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alert.show();
        }
    }

    /**
     * Unlike its siblings, it plays no sound before showing the rejected documents.
     */
    public static void ShowAlertDialogRejectedDocumentsDocPositionList(Context context, String rejects) {
        if (context != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(context.getString(R.string.doc_position_list_rejected_documents_title));
            alert.setMessage(context.getString(R.string.doc_position_list_rejected_documents_message) + rejects);
            alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alert.show();
        }
    }

    /**
     * Context overload; the same window-hosting requirement applies as for the other context
     * overloads.
     */
    public static void ShowAlertDialogRejectedDocuments(Context context, String rejects) {
        if (context != null) {
            playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(context.getString(R.string.final_edit_doc_list_sent_reject_title));
            alert.setMessage(context.getString(R.string.final_edit_doc_list_sent_reject_message) + rejects);
            alert.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alert.show();
        }
    }

    /**
     * Notice shown when no print template exists for the document.
     */
    public static void ShowAlertDialogNoDefinedTemplates(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.prepare_printing_no_print_templates_defined_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Shows both the message and toString of the exception, so the exception class name is visible
     * even when the message is empty.
     */
    public static void ShowAlertDialogException(Activity activity, Exception ex) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
            AlertDialog.Builder dlgNoData = new AlertDialog.Builder(activity);
            dlgNoData.setMessage(ex.getMessage() + "\n" + ex.toString()).setNeutralButton(
                    activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setTitle(activity.getString(R.string.warning)).show();
        }
    }

    /**
     * MessageFormat fills {0} in the resource with contents, so a single quote in the resource
     * text is treated as a quoting character.
     */
    public static void ShowAlertDialogCustomerDoesNotExists (Activity activity, String contents) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String message = MessageFormat.format(activity.getString(R.string.parcel_delivery_doc_add_info_customer_doesnt_exist_message), contents);
            String title = activity.getString(R.string.parcel_delivery_doc_add_info_customer_doesnt_exist_title);

            builder.setTitle(title);
            builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Non-cancelable, so the warning must be acknowledged with OK.
     */
    public static void ShowAlertDialogMissingWarehouse(Activity activity, String warningMessage) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.alert_box_picking_order_empty_warehouse_title))
                    .setMessage((warningMessage))
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Activity overload of the missing tax number notice.
     */
    public static void ShowAlertDialogMissingTaxNumber(Activity activity) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_si_no_user_tax_number_title)
                    .setMessage(R.string.fiscal_si_no_user_tax_number_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Context overload; the context must be able to host a window.
     */
    public static void ShowAlertDialogMissingTaxNumber(Context context) {
        if (context != null){
            playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.fiscal_si_no_user_tax_number_title)
                    .setMessage(R.string.fiscal_si_no_user_tax_number_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Activity overload of the missing print template notice.
     */
    public static void ShowAlertDialogMissingPrintTemplate(Activity activity) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_si_no_print_template_title)
                    .setMessage(R.string.fiscal_si_no_print_template_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Context overload; the context must be able to host a window.
     */
    public static void ShowAlertDialogMissingPrintTemplate(Context context) {
        if (context != null){
            playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.fiscal_si_no_print_template_title)
                    .setMessage(R.string.fiscal_si_no_print_template_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * The days text is formatted into the warning resource. dismissListener runs however the
     * dialog closes, so callers can chain the next step there.
     */
    public static void ShowAlertDialogCertificateExpirationDate(Activity activity, String daysUntilExpiration, DialogInterface.OnDismissListener dismissListener) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_certificate_warning_title)
                    .setMessage(String.format(activity.getString(R.string.fiscal_certificate_warning), daysUntilExpiration))
                    .setNeutralButton(R.string.ok, null)
                    .setOnDismissListener(dismissListener)
                    .show();
        }
    }

    /**
     * The expiry date is formatted with %s, so it appears as Date.toString in the default time
     * zone.
     */
    public static void ShowAlertDialogCertificateIsExpired(Activity activity, Date expirationDate, DialogInterface.OnDismissListener dismissListener) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_certificate_warning_title)
                    .setMessage(String.format(activity.getString(R.string.fiscal_certificate_is_expired), expirationDate))
                    .setNeutralButton(R.string.ok, null)
                    .setOnDismissListener(dismissListener)
                    .show();
        }
    }

    /**
     * Non-cancelable notice about linked packaging.
     */
    public static void ShowAlertDialogProductHasLinkedPackaging(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.check_exact_package_amount_if_product_has_linked_packaging_message))
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Non-cancelable notice that the amount exceeds what was ordered.
     */
    public static void ShowAlertDialogQuantityHigherThanOrderedNotAllowed(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.amount_more_than_ordered_not_allowed))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Notice that a package-bookkeeping position cannot be deleted.
     */
    public static void ShowAlertDialogBookkeepingPackageDeleteNotAllowed(Activity activity) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.delete_position_bookkeeping_package_not_allowed_message))
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Non-cancelable, so the listener, when given, runs exactly once, when OK is pressed.
     */
    public static void ShowAlertDialogNoStock(Activity activity, String message, AlertDialogFinishedListener actionListener) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.doc_position_list_no_stock_title))
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                        if (actionListener != null) {
                            actionListener.onResult();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Non-cancelable with OK and Cancel, so at most one of the two listeners runs, and a null
     * listener is simply skipped.
     */
    public static void ShowAlertDialogWithResult(Activity activity, String message,  String title, AlertDialogPositiveListener actionPositiveListener, AlertDialoCancelListener actionCancelListener) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                        if (actionPositiveListener != null) {
                            actionPositiveListener.onResult();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
                        if (actionCancelListener != null) {
                            actionCancelListener.onResult();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Callback for the Cancel button of ShowAlertDialogWithResult; its single method makes it
     * usable as a lambda.
     */
    public interface AlertDialoCancelListener {
        void onResult();
    }

    /**
     * Callback for the OK button of ShowAlertDialogWithResult.
     */
    public interface AlertDialogPositiveListener {
        void onResult();
    }

    public static void ShowAlertDialogNonLinkedPackagingNotAllowed(Activity activity, AlertDialogFinishedListener actionListener) {
        if (activity != null) {
            // Also play a notification tone
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.non_linked_packaging_not_allowed_message))
                    .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                        if (actionListener != null) {
                            actionListener.onResult();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Callback used by the single-button dialogs that report when OK was pressed.
     */
    public interface AlertDialogFinishedListener {
        void onResult();
    }

    /**
     * Shows longitude and latitude on separate lines; gpsLoc must not be null.
     */
    public static void ShowAlertDialogGPSLocation(Activity activity, GPS gpsLoc) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setTitle(activity.getString(R.string.doc_position_list_gps_info));
            alert.setMessage(MessageFormat.format("Longitude:{0}", gpsLoc.get_longitude()) + "\n" + MessageFormat.format("Latitude:{0}", gpsLoc.get_latitude()));
            alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alert.show();
        }
    }


    /**
     * Listener shape for callers that need to receive a message string from a dialog click.
     */
    public interface AlertDialogMessageInterface {
        void onAlertDialogMessageClick(String message);
    }

    /**
     * Error-level, non-cancelable notice for a product without a management type.
     */
    public static void ShowAlertDialogProductManagementTypeMissing(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.ERROR);
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setMessage(activity.getString(R.string.doc_position_list_missing_product_management_type_message));
            dlgAlert.setTitle(activity.getString(R.string.error_with_message));
            dlgAlert.setPositiveButton(activity.getString(R.string.ok), null);
            dlgAlert.setCancelable(false);
            dlgAlert.create().show();
        }
    }

    /**
     * The missing code is formatted into the resource with %s.
     */
    public static void ShowAlertDialogProductDoesNotExist(Activity activity, String code) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setMessage(String.format(activity.getString(R.string.doc_position_list_alert_add_new_not_found_message), code));
            dlgAlert.setPositiveButton(activity.getString(R.string.ok), null);
            dlgAlert.setCancelable(false);
            dlgAlert.create().show();
        }
    }

    /**
     * Non-cancelable notice that a package-bookkeeping position cannot be edited.
     */
    public static void ShowAlertDialogBookkeepingPackageNotAllowed(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.edit_position_bookkeeping_package_not_allowed_message))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }

    /**
     * Same text and behaviour as ShowAlertDialogNoDefinedTemplates.
     */
    public static void ShowAlertDialogNoPrintTemplateDefined(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.prepare_printing_no_print_templates_defined_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Activity overload of the notice about a missing user tax number.
     */
    public static void ShowAlertDialogUserTaxNumberMissing(Activity activity) {
        if (activity != null){
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_hr_no_user_tax_number_title)
                    .setMessage(R.string.fiscal_hr_no_user_tax_number_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    public static void ShowAlertDialogUserTaxNumberMissing(Context context) {
        if (context != null){
            playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.fiscal_hr_no_user_tax_number_title)
                    .setMessage(R.string.fiscal_hr_no_user_tax_number_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Activity overload of the notice about a missing print template.
     */
    public static void ShowAlertDialogHrNoPrintTemplate(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.fiscal_hr_no_print_template_title)
                    .setMessage(R.string.fiscal_hr_no_print_template_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Context overload; the context must be able to host a window.
     */
    public static void ShowAlertDialogHrNoPrintTemplate(Context context) {
        if (context != null) {
            playDeviceSound(context, IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.fiscal_hr_no_print_template_title)
                    .setMessage(R.string.fiscal_hr_no_print_template_message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Warning sound, then a non-cancelable notice for an invalid date range.
     */
    public static void ShowAlertDialogDateRangeNotValid(Context context) {
        if (context != null) {
            playDeviceSound(context, IFC.SOUND_TYPES.WARNING);
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.date_range_input_invalid_message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Warning with the alert icon for an invalid counter value.
     */
    public static void ShowAlertDialogCounterNotValid(Activity activity) {
        if (activity != null) {
            playDeviceSound(activity, IFC.SOUND_TYPES.WARNING);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(activity.getString(R.string.service_doc_counter_after_not_valid_message_title));
            alert.setMessage(activity.getString(R.string.service_doc_counter_after_not_valid_message));
            alert.setNeutralButton(activity.getString(R.string.ok), (dialogInterface, i) -> {
            });
            alert.show();
        }
    }

    /**
     * True when the GPS or the network provider is on; the passive provider is not considered.
     */
    private static boolean isLocationProviderEnabled(final Context context) {
        LocationManager locationManagerGps = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return locationManagerGps.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManagerGps.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns true when GPS tagging is off for the document, or when location permission is
     * granted and a provider is on. Otherwise it starts a permission request or shows a dialog,
     * and returns false at once. Callers must try again once the user has acted.
     */
    public static boolean turnGPSOn(Activity activity, DbComm db, DocInfo docInfo, Head head) {
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, docInfo).getIValue() == 1) {
            // Either permission is enough; the request below asks for both.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // When no rationale is expected, the user is pointed to the app's settings page
                // instead of the system permission prompt.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.permission_required_title))
                            .setMessage(activity.getString(R.string.permission_required_gps_message))
                            .setPositiveButton("Settings", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    // The system result arrives in the activity's onRequestPermissionsResult under
                    // IFC.REQUEST_CODES.LOCATION_PERMISSION.
                    activity.runOnUiThread(() -> ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            IFC.REQUEST_CODES.LOCATION_PERMISSION));
                }
                // False here means "not yet": the permission flow has started and nothing is
                // tagged on this call.
                return false;
            }

            // Permission alone is not enough; with both providers off, the user is offered the
            // system location settings.
            if (!isLocationProviderEnabled(activity)) {
                playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                String message = activity.getString(R.string.doc_list_gps_disabled_message);
                String title = activity.getString(R.string.doc_list_gps_disabled_message_title);

                builder.setTitle(title);
                builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        d.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
                builder.create().show();

                return false;
            }
        }
        return true;
    }
    //endregion

    public static Location getLastLocation(Context context) {
        // Returns the last cached fix, trying GPS first, then network, then passive. No new fix is
        // requested, so the result may be old. It returns null when permission is missing, no
        // provider has a fix, or an error was logged as a warning.
        Location location = null;
        try {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


            if (locationManager != null) {

                // Each provider is asked only if it is enabled, and a later one only if the
                // earlier gave nothing.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        } catch (Exception e) {
            // Logged as a Crashlytics breadcrumb, not a report, and the location found so far
            // (possibly null) is still returned.
            crashlyticsLogWarning("getLastLocation", e.getMessage());
        }
        return location;
    }

    /**
     * Head numbers in the list's order; the list must not be null.
     */
    public static List<String> getStringListOfHeads(List<Head> linkedHeads) {
        List<String> retList = new ArrayList<>();

        for (Head currHead : linkedHeads) {
            retList.add(currHead.get_head());
        }

        return retList;
    }

    /**
     * Safely try to parse string value to Integer
     *
     * @param value
     * @return default value (-1) if string can't be parsed
     */
    public static int tryParseInt(String value) {
        // The text "-1" also yields -1, so callers cannot tell it apart from unparseable input.
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Builds a maintenance password from the device clock's month, hour and day, plus three check
     * digits: the remainders mod 5, 7 and 9 of the number built at each step. The password changes
     * every hour and follows the device time zone.
     */
    public boolean checkIfGodModePassword(String password) {
        try {
            Calendar dateTime;
            dateTime = Calendar.getInstance();

            // For month 3, hour 14 and day 7, the first value is 031407, and 31407 mod 5 = 2. The
            // second value is 0321407, and 321407 mod 7 = 2. The third is 03214207, and 3214207
            // mod 9 = 1. The result is "032142071".
            String systemPassword = String.format((Locale) null, "%02d%02d%02d", dateTime.get(Calendar.MONTH) + 1, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.DAY_OF_MONTH));

            // parseInt drops the leading zero of the month, which leaves the remainder unchanged
            // for mod 5 and mod 7 but is how the intermediate number is read.
            int modus5 = calculateModus(5, Integer.parseInt(systemPassword));
            systemPassword = String.format((Locale) null, "%02d%d%02d%02d", dateTime.get(Calendar.MONTH) + 1, modus5, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.DAY_OF_MONTH));

            int modus7 = calculateModus(7, Integer.parseInt(systemPassword));
            systemPassword = String.format((Locale) null, "%02d%d%02d%d%02d", dateTime.get(Calendar.MONTH) + 1, modus5, dateTime.get(Calendar.HOUR_OF_DAY), modus7, dateTime.get(Calendar.DAY_OF_MONTH));

            int modus9 = calculateModus(9, Integer.parseInt(systemPassword));
            systemPassword = String.format((Locale) null, "%02d%d%02d%d%02d%d", dateTime.get(Calendar.MONTH) + 1, modus5, dateTime.get(Calendar.HOUR_OF_DAY), modus7, dateTime.get(Calendar.DAY_OF_MONTH), modus9);

            // Exact string comparison. A null password throws inside the try and is logged, giving
            // false.
            if (password.equals(systemPassword)) {
                return true;
            }
        } catch (Exception e) {
            crashlyticsLog(e, "GodModePassword");
        }
        return false;
    }

    /**
     * Plain remainder. The values passed in are non-negative, so the result lies in 0 to modus
     * minus 1.
     */
    private int calculateModus(int modus, int baseValue) {
        return baseValue % modus;
    }

    /**
     * Derives a five-digit settings code from a prefix character, the terminal, the user, the
     * whole days since the reference date and a single-use factor. The same inputs give the same
     * code for a whole UTC day. It returns "" when no user is given or the calculation fails.
     */
    public String calculateTerminalSettingsPassword(Context context, char funkChar, int terminalIdx, User _user, int singleUseCodeFactor) {
        //#create password settings factor
        String retPass = "";

        if (_user != null) {

            // The terminal index passed in is replaced by the one stored in preferences, whose
            // default is -1.
            String terminalIdx_S = PreferenceManager.getDefaultSharedPreferences(context).getString("terminalIdx", "-1");
            terminalIdx = Integer.parseInt(terminalIdx_S);
            //get user
            User user = _user;
            //get other values
            int userIdx = user.get_userIdx();
            try {
                SimpleDateFormat format;
                String dateStart = "01/01/2000";
                format = new SimpleDateFormat("MM/dd/yyyy");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d1, d2;

                // The calendar is switched to UTC before the fields are cleared, so d2 is midnight
                // UTC of today's UTC date and matches the UTC parse of dateStart.
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
                cal.set(Calendar.MINUTE, 0); // set minute in hour
                cal.set(Calendar.SECOND, 0); // set second in minute
                cal.set(Calendar.MILLISECOND, 0);// set millisecond in second

                d2 = cal.getTime();
                d1 = format.parse(dateStart);

                //in milliseconds
                long diff = Math.abs(d2.getTime() - d1.getTime());
                // Whole days by integer division of the millisecond gap by 86 400 000.
                long diffDays = diff / (24 * 60 * 60 * 1000);

                // The factor appears at both ends. For example, factor 3, char 'A', terminal 12,
                // user 5 and 9000 days give "3A12590003".
                String inputData = singleUseCodeFactor + String.valueOf(funkChar) + String.valueOf(terminalIdx) + String.valueOf(userIdx) + String.valueOf(diffDays) + String.valueOf(singleUseCodeFactor);
                // CalculateMD5Hash's variable-length hex feeds ExtractNumber, which keeps its
                // first five non-zero digits.
                retPass = ExtractNumber(CalculateMD5Hash(inputData), 5);
            } catch (Exception e) {
                Log.e("calcTerSettPass", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return retPass;
    }

    /**
     * Works in two passes. The first decides whether positions with an ADR category use more than
     * one category. The second writes category, multiplier and ADR sum onto each such position.
     * Positions without a category keep any ADR data they had, and a null or empty list does
     * nothing.
     */
    public static void calculateAdr(List<Position> positions) {
        if (positions == null || positions.size() <= 0) {
            return;
        }

        Integer firstCategory = null;
        boolean differentCategories = false;
        // Positions without a category are ignored here, so a mix of nulls and one category still
        // counts as a single category.
        for (Position position : positions) {
            if (position.get_product().get_adrCategory() != null && firstCategory == null) {
                firstCategory = position.get_product().get_adrCategory();
            }

            if (position.get_product().get_adrCategory() != null && firstCategory != null) {
                if (firstCategory.compareTo(position.get_product().get_adrCategory()) != 0) {
                    differentCategories = true;
                    break;
                }
            }
        }

        // A separate pass is needed because the multiplier depends on the whole list: the mixed
        // flag is known only after every position was seen.
        for (Position position : positions) {
            if (position.get_product().get_adrCategory() != null) {
                if (position.get_adr() == null) {
                    position.set_adr(new Adr());
                }

                position.get_adr().set_category(new BigDecimal(position.get_product().get_adrCategory()));

                // Only category-2 products get MULTIPLY_FACTOR_3, and only when categories are
                // mixed; everything else gets MULTIPLY_FACTOR_1.
                if (differentCategories && position.get_product().get_adrCategory().equals(IFC.ADR.CATEGORY_2)) {
                    position.get_adr().set_multiplyFactor(new BigDecimal(IFC.ADR.MULTIPLY_FACTOR_3));
                } else {
                    position.get_adr().set_multiplyFactor(new BigDecimal(IFC.ADR.MULTIPLY_FACTOR_1));
                }

                if (position.get_amount1() != null && position.get_adr().get_multiplyFactor() != null) {
                    // sum = amount1 × product amount factor × multiplier. For example, an amount
                    // of 10 and a factor of 1.5 give 15 times the multiplier.
                    position.get_adr().set_sum(position.get_amount1().multiply(position.get_product().get_adrCategoryAmountFactor()).multiply(position.get_adr().get_multiplyFactor()));
                }
            }
        }
    }

    /**
     * Same two passes as calculateAdr, but the sum is based on amount2 instead of amount1.
     */
    public static void calculateAdrAllUnclosedDocuments(List<Position> positions) {
        if (positions == null || positions.size() <= 0) {
            return;
        }

        Integer firstCategory = null;
        boolean differentCategories = false;
        for (Position position : positions) {
            if (position.get_product().get_adrCategory() != null && firstCategory == null) {
                firstCategory = position.get_product().get_adrCategory();
            }

            if (position.get_product().get_adrCategory() != null && firstCategory != null) {
                if (firstCategory.compareTo(position.get_product().get_adrCategory()) != 0) {
                    differentCategories = true;
                    break;
                }
            }
        }

        for (Position position : positions) {
            if (position.get_product().get_adrCategory() != null) {
                if (position.get_adr() == null) {
                    position.set_adr(new Adr());
                }

                position.get_adr().set_category(new BigDecimal(position.get_product().get_adrCategory()));

                if (differentCategories && position.get_product().get_adrCategory().equals(IFC.ADR.CATEGORY_2)) {
                    position.get_adr().set_multiplyFactor(new BigDecimal(IFC.ADR.MULTIPLY_FACTOR_3));
                } else {
                    position.get_adr().set_multiplyFactor(new BigDecimal(IFC.ADR.MULTIPLY_FACTOR_1));
                }

                // Positions with a null amount2 keep their previous sum.
                if (position.get_amount2() != null && position.get_adr().get_multiplyFactor() != null) {
                    position.get_adr().set_sum(position.get_amount2().multiply(position.get_product().get_adrCategoryAmountFactor()).multiply(position.get_adr().get_multiplyFactor()));
                }
            }
        }
    }

    /**
     * Adds up the ADR sums already set on the positions. Positions without one add nothing, and an
     * empty list gives ZERO.
     */
    public static BigDecimal calculateSumAdr(List<Position> positions) {
        BigDecimal sumAdr = BigDecimal.ZERO;

        for (Position position : positions) {
            if (position.get_adr() != null && position.get_adr().get_sum() != null) {
                sumAdr = sumAdr.add(position.get_adr().get_sum());
            }
        }

        return sumAdr;
    }

    /**
     * Totals amount1 per product comparison code. Positions without a product, code or amount are
     * skipped, and the empty code is a key like any other. A null or empty list gives null, not an
     * empty map. With the fixture below, "def", "jkl" and "" each total 13, and "zdf" totals 10.
     */
    public static HashMap<String, BigDecimal> calculatePositionComparisonCodeSum(List<Position> positions) {
        try {
            if (positions != null && !positions.isEmpty()) {
                HashMap<String, BigDecimal> positionComparisonCodeSum = new HashMap<>();

                for (Position position : positions) {
                    if (position.get_product() != null && position.get_product().get_comparisonCode() != null && position.get_amount1() != null) {
                        String comparisonCode = position.get_product().get_comparisonCode();
                        // The first amount seen for a code is stored as is, and later ones are
                        // added onto it.
                        if (positionComparisonCodeSum.get(comparisonCode) != null) {
                            positionComparisonCodeSum.put(comparisonCode, positionComparisonCodeSum.get(comparisonCode).add(position.get_amount1()));
                        } else {
                            positionComparisonCodeSum.put(comparisonCode, position.get_amount1());
                        }
                    }
                }

                return positionComparisonCodeSum;
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "calculatePositionComparisonCodeSum");
        }

        return null;
    }

    /**
     * Same totalling as calculatePositionComparisonCodeSum, keyed by the product's customer
     * barcode.
     */
    public static HashMap<String, BigDecimal> calculatePositionCustomerCodeSum(List<Position> positions) {
        try {
            if (positions != null && !positions.isEmpty()) {
                HashMap<String, BigDecimal> positionCustomerCodeSum = new HashMap<>();

                for (Position position : positions) {
                    if (position.get_product() != null && position.get_product().get_customerBarcode() != null && position.get_amount1() != null) {
                        String customerCode = position.get_product().get_customerBarcode();
                        if (positionCustomerCodeSum.get(customerCode) != null) {
                            positionCustomerCodeSum.put(customerCode, positionCustomerCodeSum.get(customerCode).add(position.get_amount1()));
                        } else {
                            positionCustomerCodeSum.put(customerCode, position.get_amount1());
                        }
                    }
                }

                return positionCustomerCodeSum;
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "calculatePositionCustomerCodeSum");
        }

        return null;
    }

    /**
     * Hashes the US-ASCII bytes of the text with MD5 and returns lowercase hex without padding.
     * Its output has 16 to 32 characters and differs from getMd5. It returns "" if MD5 or ASCII is
     * unavailable, because the hash array stays empty.
     */
    public static String CalculateMD5Hash(final String ORIGINAL) {
        byte[] hash1 = new byte[0];

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Characters outside ASCII are replaced during encoding, so texts that differ only in
            // such characters hash alike.
            byte[] bytes = ORIGINAL.getBytes("US-ASCII");
            hash1 = md5.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String retString = "";

        try {
            String[] arr = new String[hash1.length];
            for (int i = 0; i < hash1.length; i++) {
                arr[i] = Integer.toHexString(hash1[i]);
            }
            StringBuilder sb = new StringBuilder();
            for (String anArr : arr) {
                // Negative bytes come out sign-extended, such as ffffff3f; removing "ffffff"
                // leaves their two digits. Bytes 0 to 15 give a single digit, so bytes 0x0a and
                // 0xf3 give "af3".
                sb.append(anArr.replace("ffffff", ""));
            }
            retString = sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retString;
    }

    /**
     * Collects the first length digits from 1 to 9 found in the hash, skipping letters and zeros.
     * For example, "a30f9b2c81" with length 5 gives "39281".
     */
    public static String ExtractNumber(String hashCode, int length) {
        String rex1 = "[^0-9]"; //matches every non-digit
        String rex2 = "0*[1-9][0-9]*"; //only positive numbers (no 0)
        String retStr = "";

        char[] arr = hashCode.toCharArray();
        for (Character ch : arr) {
            // Each character is tested alone, so the second pattern matches only a single digit 1
            // to 9, which is what drops the zeros.
            if (!(String.valueOf(ch)).matches(rex1)) {
                if ((String.valueOf(ch)).matches(rex2)) {
                    retStr += ch;
                    if (retStr.length() == length)
                        break;
                }

            }
        }
        // With too few digits, the number is zero-padded to five places: "a3f2" gives "32", which
        // becomes "00032".
        if (retStr.length() < length) {
            retStr = String.format("%05d", Integer.parseInt(retStr));
        }
        return retStr;
    }

    /**
     * Fixture of 14 positions for exercising calculatePositionComparisonCodeSum. It repeats codes,
     * includes empty codes, and adds one position without a code and one without an amount.
     */
    public static List<Position> testPositionListWithComparisonCode() {
        List<Position> list = new ArrayList<>();

        Position p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        p.set_amount1(new BigDecimal(1));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("def");
        p.set_amount1(new BigDecimal(2));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        p.set_amount1(new BigDecimal(3));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        p.set_amount1(new BigDecimal(4));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("jkl");
        p.set_amount1(new BigDecimal(5));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("");
        p.set_amount1(new BigDecimal(6));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("");
        p.set_amount1(new BigDecimal(7));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("jkl");
        p.set_amount1(new BigDecimal(8));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        p.set_amount1(new BigDecimal(0));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("zdf");
        p.set_amount1(new BigDecimal(10));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("def");
        p.set_amount1(new BigDecimal(11));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        // new BigDecimal(double) keeps the double's exact binary value, so this amount is not
        // exactly 13.34.
        p.set_amount1(new BigDecimal(13.34));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.set_amount1(new BigDecimal(13.34));
        list.add(p);

        p = new Position();
        p.set_product(new Product());
        p.get_product().set_comparisonCode("abc");
        list.add(p);

        return list;
    }

    /**
     * Single-copy shortcut.
     */
    public static Intent getPrintingIntent(IFC.PRINTING_ACTION action, Activity activity, String printParamsJson) {
       return getPrintingIntent(action, activity, printParamsJson, 1);
    }

    /**
     * PREVIEW, PRINT and BDATA each pick their own activity. Any other action leaves an Intent
     * with no target component, which still carries the copy count.
     */
    public static Intent getPrintingIntent(IFC.PRINTING_ACTION action, Activity activity, String printParamsJson, int numberOfCopies) {
        Intent intent = new Intent();

        switch (action) {
            case PREVIEW:
                intent = new Intent(activity, PrintPreviewActivity.class);
                break;
            case PRINT:
                intent = new Intent(activity, SentToPrintingActivity.class);
                break;
            case BDATA:
                intent = new Intent(activity, PrepareDataForPrinting.class);
                break;
            default:
                break;
        }

        // The print parameters travel through the PRINT_JSON preference rather than the intent, so
        // a second call before the activity reads it replaces the first call's parameters.
        PreferencesPutString(activity, "PRINT_JSON", printParamsJson);
        intent.putExtra("PRINTER_NUMBER_OF_COPIES", numberOfCopies);

        return intent;
    }

    /**
     * Preference key for the checkbox: erpDocIdd "ABC" and option "7" give
     * "FinalEdit_ABC_7_checked_state".
     */
    public static String getFinalEditCheckBoxSettingName(String erpDocIdd, String optionId) {
        return "FinalEdit_" + erpDocIdd + "_" + optionId + "_checked_state";
    }

    public static String getFinalEditTextSettingName(String erpDocIdd, String optionId) {
        return "FinalEdit_" + erpDocIdd + "_" + optionId + "_text_value";
    }

    /**
     * An unset option is unchecked with text "1"; keys come from the two name builders above.
     */
    public static FinalEditSetting getFinalEditSetting(String optionId, String erpDocIdd, Context context) {
        return new FinalEditSetting(PreferencesGetBoolean(context, getFinalEditCheckBoxSettingName(erpDocIdd, optionId), false),
                PreferencesGetString(context, getFinalEditTextSettingName(erpDocIdd, optionId),"1"));
    }

    /**
     * toPlainString avoids exponent notation, so 1E+3 prints as "1000"; a null value prints "0".
     */
    public static String getFormatedValue(BigDecimal input) {
        if (input != null) {
            return input.toPlainString();
        } else {
            return "0";
        }
    }

    // Holds the WebView until its page has loaded and is handed to the print manager.
    private static WebView printingWebView;

    /**
     * Renders the print HTML into an off-screen WebView and hands it to the system print service
     * once the page has loaded. WebView calls require the UI thread.
     */
    public static void HPPrintWiFiDirect(PrintParams printParams, Context context) {
        PreparePrintingHtml PPH = new PreparePrintingHtml(context.getApplicationContext());
        WebView PRINT_PREVIEW_WEB_VIEW = new WebView(context);
        // Printing waits for onPageFinished, because the print adapter needs the rendered page.
        PRINT_PREVIEW_WEB_VIEW.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view, context);
                // The static reference is cleared only when it still points at this view, so a
                // newer job's view is not released by an older job finishing.
                if (printingWebView == view) printingWebView = null;
            }
        });
        printingWebView = PRINT_PREVIEW_WEB_VIEW;

        final String template = PPH.preparePrint(printParams);
        // An empty result means no charset was declared, and the page is loaded as UTF-8 HTML.
        String encoding = PreparePrintingHtml.findHtmlEncoding(template);
        if (encoding.equals("")) {
            PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, "text/html", "utf-8", null);
        } else {
            try{
                // Expects a value shaped like "text/html; charset=windows-1250": the part before
                // ';' is the MIME type, and the part after '=' is the charset. Any other shape
                // throws, and the page falls back to UTF-8.
                String [] encodingSplit = encoding.split(";");
                String [] encodingSplitCharSet = encodingSplit[1].split("=");
                PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, encodingSplit[0], encodingSplitCharSet[1], null);
            } catch (Exception e) {
                PRINT_PREVIEW_WEB_VIEW.loadDataWithBaseURL("file:///android_res/drawable/", template, "text/html", "utf-8", null);
                Log.e("onCreateView()", "NAPAKA: " + e.toString());
            }
        }
    }

    /**
     * Sends the loaded page to the system print service with default attributes, named after the
     * app.
     */
    private static void createWebPrintJob(WebView webView, Context context) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = context.getString(R.string.app_name) + " Document";
        // The job is only queued here; isFailed reflects its state at that moment, not the
        // outcome.
        PrintJob printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

        Log.e("TAG", "Result:" + printJob.isFailed());
    }

    /**
     * Returns color resource id
     * @param lotDate - Product and/or warehouse lot date
     * @param productLotDateExpiresWarning - How many days before expiration should notification go off
     * @return color resource id; if no color should be returned -1
     */
    public static int getColorForLotExpirationDate(Date lotDate, int productLotDateExpiresWarning, DbComm db) {
        // Returns orange when the lot expires within the warning days and red when it has already
        // expired; otherwise, when db is null, or on any error, including a null lotDate, it
        // returns -1. Product-specific warning days take precedence over the general setting.
        if (db == null) {
            return -1;
        }

        try {
            DocSettings generalLotDateExpiresWarningDays = db.getGeneralSetting("NOTIFY_IF_LOT_DUE_DATE_DAYS_LESS_THAN");

            Date date1 = Calendar.getInstance().getTime(); // today's date

            Date date2 = lotDate;
            // && binds tighter than ||: the product value above 0, or a general setting present
            // and above 0, enables the warning window.
            if (productLotDateExpiresWarning > 0 || generalLotDateExpiresWarningDays != null && generalLotDateExpiresWarningDays.getIValue() != null && generalLotDateExpiresWarningDays.getIValue() > 0) {
                long diff = date2.getTime() - date1.getTime();
                // The conversion truncates toward zero, so a lot 36 hours ahead counts as 1 day.
                // With a limit of 5, a lot 3 days ahead is orange and one 10 days ahead gets no
                // colour.
                long daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                int daysLimit = 0;
                if (productLotDateExpiresWarning > 0) {
                    daysLimit = productLotDateExpiresWarning;
                } else if (generalLotDateExpiresWarningDays.getIValue() > 0) {
                    daysLimit = generalLotDateExpiresWarningDays.getIValue();
                }

                if (daysDiff >= 0 && daysDiff < daysLimit) {
                    return R.color.default_orange;
                }
            }

            // Red is reached only when the warning window did not already return orange.
            if (date1.getTime() > date2.getTime())
                return R.color.default_red;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns color resource id with the number of days
     * @param lotDate - Product and/or warehouse lot date
     * @param productLotDateExpiresWarning - How many days before expiration should notification go off
     * @return map of color resource id to the days limit (orange) or -1 (red); null if no color should be returned
     */
    public static HashMap getColorAndDaysForLotExpirationDate(Date lotDate, int productLotDateExpiresWarning, DbComm db) {
        // Same rules as getColorForLotExpirationDate, but returned as a one-entry map. Orange maps
        // to the days limit used and red maps to -1. It returns null when no colour applies, when
        // db is null, or on error.
        try {
            HashMap returnValue = new HashMap();
            int expirationDays;

            if (db == null) {
                return null;
            }

            DocSettings generalLotDateExpiresWarningDays = db.getGeneralSetting("NOTIFY_IF_LOT_DUE_DATE_DAYS_LESS_THAN");

            Date date1 = Calendar.getInstance().getTime(); // today's date

            Date date2 = lotDate;
            if (productLotDateExpiresWarning > 0 || generalLotDateExpiresWarningDays != null && generalLotDateExpiresWarningDays.getIValue() != null && generalLotDateExpiresWarningDays.getIValue() > 0) {
                long diff = date2.getTime() - date1.getTime();
                long daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                int daysLimit = 0;
                if (productLotDateExpiresWarning > 0) {
                    daysLimit = productLotDateExpiresWarning;
                } else if (generalLotDateExpiresWarningDays.getIValue() > 0) {
                    daysLimit = generalLotDateExpiresWarningDays.getIValue();
                }

                // The value stored is the limit that applied, not the days left until expiry.
                if (daysDiff >= 0 && daysDiff < daysLimit) {
                    expirationDays = daysLimit;
                    returnValue.put(R.color.default_orange, expirationDays);
                    return returnValue;
                }
            }

            if (date1.getTime() > date2.getTime()) {
                returnValue.put(R.color.default_red, -1);
                return returnValue;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Checks if given date contains year 1900
     * @param lotDate - Product and/or warehouse lot date
     * @return True if given data contains year 1900 or can't be read; otherwise false
     */
    public static boolean isLotDateYear1900(Date lotDate) {
        // Reads the year in the device's default calendar and time zone and compares it with
        // IFC.LOT_DATE_YEAR_1900. A null date falls into the catch and gives true.
        try {
            long timeInMillis = lotDate.getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);

            return calendar.get(Calendar.YEAR) == (IFC.LOT_DATE_YEAR_1900);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Adds one position for the product to the head through DbComm. The product object is
     * attached, not copied, so setting its firm to the document's firm also changes the caller's
     * product.
     */
    public static void addPositionsFromCustomerHistory(Head head, DocInfo docInfo, Product product, DbComm db, Activity activity) {
        Position position = new Position();
        position.set_head(head.get_head());
        position.set_docType(head.get_docType());
        position.set_amount1(product.get_price1());
        position.set_product(product);
        position.get_product().set_code(product.get_code());
        position.get_product().set_firm(docInfo.get_firm());
        position.get_product().set_type(product.get_type());
        // The position inherits the delivery note currently recorded for the head.
        position.set_delNote(db.getDelnote(head).get_delNote());

        db.insertNewOrderPosition(docInfo, head, position, activity);
    }

    /**
     * Same derivation as the preference-based overload, with terminal and user passed in directly.
     * Given the same values, both produce the same code.
     */
    public String calculateTerminalSettingsPassword(char funkChar, int terminalIdx, int userIdx, int singleUseCodeFactor) {
        //#create password settings factor
        String retPass = "";

        try {
            SimpleDateFormat format;
            String dateStart = "01/01/2000";
            format = new SimpleDateFormat("MM/dd/yyyy");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d1, d2;

            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
            cal.set(Calendar.MINUTE, 0); // set minute in hour
            cal.set(Calendar.SECOND, 0); // set second in minute
            cal.set(Calendar.MILLISECOND, 0);// set millisecond in second

            d2 = cal.getTime();
            d1 = format.parse(dateStart);

            //in milliseconds
            long diff = Math.abs(d2.getTime() - d1.getTime());
            long diffDays = diff / (24 * 60 * 60 * 1000);

            String inputData = singleUseCodeFactor + String.valueOf(funkChar) + String.valueOf(terminalIdx) + String.valueOf(userIdx) + String.valueOf(diffDays) + String.valueOf(singleUseCodeFactor);

            retPass = ExtractNumber(CalculateMD5Hash(inputData), 5);
        } catch (Exception e) {
            Log.e("calcTerSettPass", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return retPass;
    }

    /**
     * Builds the line-separated UPN QR payload: header, payer lines, amount, purpose code and
     * text, receiver IBAN, reference, receiver lines, then a length field. It returns it
     * re-encoded to ISO-8859-2 characters. Line breaks are removed and fields are cut to fixed
     * widths. The customer's name and address and the head's reference are cleaned in place on the
     * passed objects.
     */
    public static String getQrDataString(Head head, BigDecimal paymentAmount, String purposeOfPayment, DbComm db) {
        final char LF = '\n';
        final String CONST_UPNQR = "UPNQR";
        final int MIN_KONTROLNA_VSOTA = 100;

        // amount in cents, always 11 digits
        String strZnesek = String.format("%011d", paymentAmount.multiply(BigDecimal.valueOf(100)).intValue());
        // The last 11 characters are kept, which changes the text only when the number is longer
        // than 11 characters.
        strZnesek = strZnesek.substring(strZnesek.length() - 11);

        StringBuilder tempQr = new StringBuilder();
        // The header line is followed by four empty fields before the payer data.
        tempQr.append(CONST_UPNQR).append(LF).append(LF).append(LF).append(LF).append(LF);

        // payer data
        if (head != null && head.get_customer() != null) {
            if (head.get_customer().get_name_full() != null) {
                // Payer name, address and "post city" are each cut to 33 characters after line
                // breaks are removed.
                head.get_customer().set_name_full(head.get_customer().get_name_full().replace("\r\n", "").replace("\n", ""));
                tempQr.append(head.get_customer().get_name_full().substring(0, Math.min(head.get_customer().get_name_full().length(), 33))).append(LF);
            } else {
                tempQr.append(LF);
            }

            if (head.get_customer().get_address() != null) {
                head.get_customer().set_address(head.get_customer().get_address().replace("\r\n", "").replace("\n", ""));
                tempQr.append(head.get_customer().get_address().substring(0, Math.min(head.get_customer().get_address().length(), 33))).append(LF);
            } else {
                tempQr.append(LF);
            }

            if (head.get_customer().get_post() != null && head.get_customer().get_city() != null) {
                String customerLocation = head.get_customer().get_post() + " " + head.get_customer().get_city();
                customerLocation = customerLocation.replace("\r\n", "").replace("\n", "");
                tempQr.append(customerLocation.substring(0, Math.min(customerLocation.length(), 33))).append(LF);
            } else {
                tempQr.append(LF);
            }
        } else {
            // Without a customer, three empty lines keep every later field in its fixed position.
            tempQr.append(LF).append(LF).append(LF);
        }

        tempQr.append(strZnesek).append(LF);
        tempQr.append(LF);
        tempQr.append(LF);
        // Purpose code, IBAN and receiver lines come from general settings, so those settings must
        // exist.
        tempQr.append(db.getGeneralSetting("UPN_QR_SETTINGS_PURPOSE_CODE").getCValue()).append(LF);

        String purposeOfPayment1 = purposeOfPayment.replace("\r\n", "").replace("\n", "");
        tempQr.append(purposeOfPayment1.substring(0, Math.min(purposeOfPayment1.length(), 42))).append(LF);
        tempQr.append("").append(LF);

        // receiver data
        tempQr.append(db.getGeneralSetting("UPN_QR_SETTINGS_RECEIVER_IBAN").getCValue()).append(LF);

        // The reference is cut to 26 characters, and a missing reference leaves an empty field.
        if (head != null && head.get_reference() != null) {
            head.set_reference(head.get_reference().replace("\r\n", "").replace("\n", ""));
            tempQr.append(head.get_reference().substring(0, Math.min(head.get_reference().length(), 26))).append(LF);
        } else {
            tempQr.append(LF);
        }

        String receiverName = db.getGeneralSetting("UPN_QR_SETTINGS_RECEIVER_NAME").getCValue();
        receiverName = receiverName.replace("\r\n", "").replace("\n", "");
        tempQr.append(receiverName.substring(0, Math.min(receiverName.length(), 33))).append(LF);

        String receiverAddress = db.getGeneralSetting("UPN_QR_SETTINGS_RECEIVER_ADDRESS").getCValue();
        receiverAddress = receiverAddress.replace("\r\n", "").replace("\n", "");
        tempQr.append(receiverAddress.substring(0, Math.min(receiverAddress.length(), 33))).append(LF);

        String receiverCity = db.getGeneralSetting("UPN_QR_SETTINGS_RECEIVER_CITY").getCValue();
        receiverCity = receiverCity.replace("\r\n", "").replace("\n", "");
        tempQr.append(receiverCity.substring(0, Math.min(receiverCity.length(), 33))).append(LF);

        // control sum: length of the data, padded to three digits
        tempQr.append(tempQr.length() < MIN_KONTROLNA_VSOTA ? "0" : "").append(tempQr.length()).append(LF);

        // Re-encoding happens after the length is taken, so characters without an ISO-8859-2 form
        // are replaced one for one.
        return encodeFromUtf8ToIso88592(tempQr.toString());
    }

    /**
     * Encodes the Java string into ISO-8859-2 bytes and decodes them back, so the result holds
     * only characters that charset can show. For example, "č" survives while "€" becomes the
     * encoder's replacement character. Malformed input, such as a lone surrogate, makes the
     * encoder throw, and the method then returns null.
     */
    protected static String encodeFromUtf8ToIso88592(String input) {
        Charset iso = Charset.forName("ISO-8859-2");
        Charset utf8 = Charset.forName("UTF-8");
        input.getBytes(utf8);

        CharsetEncoder encoder = iso.newEncoder();
        // Without REPLACE, the encoder reports unmappable characters as an error; here they are
        // substituted.
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer inputBuffer = CharBuffer.wrap(input);
        try {
            ByteBuffer isoBuffer = encoder.encode(inputBuffer);
            byte[] isoBytes = new byte[isoBuffer.remaining()];
            isoBuffer.get(isoBytes);
            // Decoding with the same charset gives back one character per byte.
            return new String(isoBytes, iso.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns false only when BLOCK_CLOSE_EMPTY_DOCUMENT is 1 and the document has no amount on
     * any position. Any error, such as the setting being missing, is printed, and closing is
     * allowed.
     */
    public boolean allowDocumentClose(Head head, DbComm db){
        try {
            DocSettings generalLotDateExpiresWarningDays = db.getGeneralSetting("BLOCK_CLOSE_EMPTY_DOCUMENT");
            if(generalLotDateExpiresWarningDays.getIValue() == 1){
                if(!db.hasDocumentAnyAmount(head)){
                    return false;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }
}
