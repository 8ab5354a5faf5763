/*
 * Holds app-wide constants (preference keys, mail subjects, status codes, base URLs) and stateless
 * helpers used across the app. The helpers parse the app-validation JSON into preferences, convert
 * between id lists and strings, convert between dates, strings and epoch seconds, encode and
 * decode images, validate form fields on TextInputLayout, and build service URLs and request
 * headers. The DEBUG flag picks the base URL in getUrl and getUrlImages. The only shared mutable
 * state is WATCHED_FIELDS, which lets isEmpty attach at most one text watcher per view.
 * AddValuesToHeaderMap calls getMacAddress and getVersionApp on every call.
 */
package com.zalmerel.distributor.view.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.security.log.Logger;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Utils {

    /**
     * Chooses URL_DEVELOPED over URL_PRODUCTION in both getUrl and getUrlImages, so it changes
     * every service and image URL built in this class.
     */
    public static final boolean DEBUG = true;
    /**
     * Key names under which settings are stored; renaming a value leaves data saved under the old
     * key unreachable.
     */
    public static final String PRINTER_ADDRESS = "PRINTER_ADDRESS";
    public static final String PRINTER_PORT    = "PRINTER_PORT";
    public static final String MODE_PRINTER_USE = "MODE_PRINTER_USE";
    public static final String CHAR_PER_LINE = "CHAR_PER_LINE";
    public static final String PRINTER_TEXT_ALIGNMENT = "PRINTER_TEXT_ALIGNMENT";
    public static final String PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE = "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE";

    public static final String MAIL_SUBJECT_PHOTO_CONFIRM_ORDER = "PhotoConfirmOrder";
    public static final String MAIL_SUBJECT_OBSERVATION_CONFIRM_ORDER = "PhotoConfirmOrder";

    public static final String MAIL_SUBJECT_GEO_CONFIRM_ORDER = "GeoConfirmOrder";
    public static final String MAIL_SUBJECT_BALANCE = "balance";
    public static final String MAIL_SUBJECT_TRANSFER = "transfer";
    public static final String MAIL_SUBJECT_CONFIRM_REMITTANCE = "ConfirmRemittance";
    public static final String MAIL_SUBJECT_CONFIRM_ORDER = "ConfirmOrder";
    public static final String MAIL_SUBJECT_RELEASE_REMITTANCE = "ReleaseMyRemittances";
    public static final String MAIL_SUBJECT_EXPENSE_REPORT = "expenseReport";
    public static final String MAIL_SUBJECT_MORE_REMITTANCE = "GiveMeMoreRemittances";
    public static final String MAIL_SUBJECT_MY_ORDER = "GiveMeMyOrder";
    public static final String MAIL_SUBJECT_MY_REMITTANCE = "GiveMeMyRemittances";
    public static final String MAIL_SUBJECT_SELECTED_REMITTANCE = "SelectMyRemittances";
    public static final String MAIL_SUBJECT_MY_REMITTANCE_RANGE = "ConfirmRemittanceRange";

    public static final String SERVICES_IMAGES = "imgproducts/";
    public static final String CONFIGURATION_STATUS_MAP = "CONFIGURATION_STATUS_MAP";
    public static final String CURRENT_FILE_NAME_GPX = "CURRENT_FILE_GPX";
    public static final String API_EMAIL = "distributor.api@mail.example";

    /**
     * Placed between the base URL and the service or image path, so getUrlServices("x") yields
     * base + "api/" + "x".
     */
    public static final String URL_PATH_API = "api/";

    public static final String URL_DEVELOPED = "http://192.168.1.40/";
    public static final String URL_PRODUCTION = "https://api.shop.example/";
    public static final String TEST_COORDINATES = "TEST_COORDINATES";
    public static final String PENDING_UPDATE_APK = "PENDING_UPDATE_APK";
    public static final String APP_AVAILABLE = "APP_AVAILABLE";
    public static final String INITIAL_BALANCE = "INITIAL_BALANCE";
    public static final String APPLICATION_DEVICE = "APPLICATION_DEVICE";
    public static final String PAPER_CUT = "PAPER_CUT";
    public static final String INIT_DEFAULT_REMITTANCES_USER = "INIT_DEFAULT_REMITTANCES_USER";
    public static final String WORKING_DISTRIBUTOR = "WORKING_DISTRIBUTOR";
    public static final String WORKING_ORDER_DISTRIBUTOR = "WORKING_ORDER_DISTRIBUTOR";
    public static final String PDF_EXPORT_SETTING = "PDF_EXPORT_SETTING";
    public static final String PATH_MAP = "PATH_MAP";
    public static final String SERVER_SETTING = "SERVER_SETTING";
    public static final String GROUP_BY_DATE = "GROUP_BY_DATE";
    public static final String VIEW_ORDER_GROUP = "VIEW_ORDER_GROUP";

    // Nauta user
    public static final String EMAIL_NAUTA = "EMAIL_NAUTA";
    public static final String PASSWORD_NAUTA = "PASSWORD_NAUTA";
    public static final String REQUEST_BY_NAUTA = "REQUEST_BY_NAUTA";
    public static final String VERSION_2089 = "VERSION_2089";

    /**
     * Remittance status codes. The order codes below reuse them: NEW_ORDER is 0, CONFIRM_ORDER is
     * 1, CANCEL_ORDER is 2 and ORDER_HISTORY is 999. They are boxed Long values, so compare them
     * with equals; == on 999 or 1000 compares object identity, because only small values are
     * cached.
     */
    public static final Long ASSIGNED_REMITTANCE = 2L;
    public static final Long UNASSIGNED_REMITTANCE = 0L;
    public static final Long CONFIRMED_REMITTANCE = 1L;
    public static final Long REMITTANCE_HISTORY = 999L;
    public static final Long ASSIGNED_REMITTANCE_SERVER = 1000L;

    public static final Long ASSIGNED_ORDER = 15L;
    public static final Long NEW_ORDER = Utils.UNASSIGNED_REMITTANCE;
    public static final Long ORDER_HISTORY = Utils.REMITTANCE_HISTORY;
    public static final Long CONFIRM_ORDER = Utils.CONFIRMED_REMITTANCE;
    public static final Long CANCEL_ORDER = Utils.ASSIGNED_REMITTANCE;

    /**
     * Annotation type codes run from 0 to 3. RADIUS_SEARCH is a separate value of 500 and is not
     * part of that sequence.
     */
    public static final Integer IMAGE_ANNOTATION = 0;
    public static final Integer AUDIO_ANNOTATION = 1;
    public static final Integer OBSERVATION_ANNOTATION = 2;
    public static final Integer GPS_ANNOTATION = 3;
    public static final Integer RADIUS_SEARCH = 500;
    public static final String SESSION_ID = "SESSION_ID";
    public static final String SHOW_CONFIRM_DIALOG = "SHOW_CONFIRM_DIALOG";

    /**
     * Keyed weakly by view, so a view that is no longer referenced elsewhere can be collected
     * without ever being removed from here. The Boolean is only a marker that a watcher has been
     * attached.
     */
    private static final Map<TextView, Boolean> WATCHED_FIELDS = new WeakHashMap<>();


    /**
     * Parses the app validation response and stores the available version.
     */
    public static AppValidation appValidation(String result, Context _context) {
        // A TypeToken is used although the type is a plain class; gson.fromJson returns null for
        // empty input, and this method then returns null without touching preferences.
        Gson gson = new Gson();
        Type listType = new TypeToken<AppValidation>() {
        }.getType();

        try {
            AppValidation appV = gson.fromJson(result, listType);
            // APP_AVAILABLE is updated only when parsing yields an object. Malformed JSON is
            // logged and returns null; any other exception propagates to the caller.
            if (appV != null) {
                Preferences.saveStringPreference(_context, Utils.APP_AVAILABLE, appV.AvailableVersion);
            }
            return  appV;
        } catch (JsonSyntaxException e) {
            Logger.e(_context, "ApplicationController - appValidation","Error: " + e.toString());
        }
        return  null;
    }


    public static List<String> slowNetwork(Context _context)
    {
        // Order is fixed: the title comes first, followed by three suggestions.
        List<String> messages = new ArrayList<>();
        messages.add(_context.getString(R.string.slow_network_title));
        messages.add(_context.getString(R.string.slow_network_try_01));
        messages.add(_context.getString(R.string.slow_network_try_02));
        messages.add(_context.getString(R.string.slow_network_try_03));
       return  messages;
    }

	/**
	 * Joins a list of ids into a single comma-separated string
	 * @param listOfIds containing Long
	 * @return string a single string
     */
    public static String convertListToString(List<Long> listOfIds) {
        // TextUtils.join uses each element's toString, so [3, 15, 7] becomes "3,15,7". An empty
        // list gives "", which convertStringToList turns back into an empty list.
        return TextUtils.join(",", listOfIds);

    }

    /**
     * Reverses convertListToString. Empty pieces are skipped, so "3,,7" gives [3, 7]. Pieces are
     * not trimmed, so "3, 7" throws NumberFormatException, and null input throws
     * NullPointerException.
     */
    public static List<Long> convertStringToList(String listOfIdsToConvert) {
        List<Long> ids = new ArrayList<Long>();
        String[] strArray = listOfIdsToConvert.split(",");
        for(String i : strArray){
            if (!TextUtils.isEmpty(i)) {
                ids.add(Long.valueOf(i));
            }
        }
        return ids;
    }


    public static Float getDistanceTo(Location _currentLocation, Location _placeLong) {
        // Location.distanceTo returns metres as a float, which is autoboxed here.
        return _currentLocation.distanceTo(_placeLong);
    }

    public static String getMacAddress(Context _context) {
        // Three outcomes are possible: the formatted address, "" when wlan0 exists but reports no
        // hardware address, or this default when no interface is named wlan0 or when enumeration
        // throws. Every exception is swallowed.
        String macAddress = "02:00:00:00:00:00"; // returned when no wlan0 interface is found
        try {
            List<NetworkInterface> netInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : netInterfaces){
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte is written as two uppercase hex digits and a colon. %X
                            // treats a negative byte as unsigned, so -1 prints "FF". For example,
                            // bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed
                            // below.
                            res1.append(String.format("%02X:",b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                }
            }
        } catch (Exception ex) {
        }

        return  macAddress;


    }

    public static ArrayList<String> messageErrorMail()
    {
        ArrayList<String> errors = new ArrayList<>();
        // These messages are literal Spanish strings, not resources, so they do not follow the
        // device language.
        errors.add("Verifique sus datos moviles 2G.");
        errors.add("Verifique la opci\u00f3n nauta en la App se encuentre seleccionada.");
        errors.add("Usuario o contrase\u00f1a nauta incorrecta.");
        return errors;
    }

    public static String createToken(String tokenDevice, String tokeType) {
        // The arguments are value then type, but the output is type then value: createToken("abc",
        // "Bearer") returns "Bearer abc".
        return tokeType+" "+tokenDevice;
    }

    public static void  setSessionId(Long _sessionId,Context _context)
    {
        Preferences.saveLongPreference(_context, Utils.SESSION_ID, _sessionId);
    }

    public static Long getSessionId(Context _context)
    {
        // Returns -1 when no session id has been stored.
        return   Preferences.getLongPreference(_context, Utils.SESSION_ID, -1L);
    }


    public static void setLocked(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour. The alpha of 128 draws the image about half
        // transparent, and setUnlocked restores both.
        matrix.setSaturation(0);  //0 means grayscale
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
        v.setImageAlpha(128);
    }


    public static String formatImage(String fldImage)
    {
        // Matches the suffix case-insensitively and does not require a dot, so "photo.JPG" gives
        // ".jpg" and "xpng" gives ".png". Anything else returns "UNDEFINED", and null throws
        // NullPointerException.
        if (fldImage.toLowerCase().endsWith("jpg"))
            return ".jpg";
        else
        if (fldImage.toLowerCase().endsWith("jpeg"))
            return ".jpeg";
        else
        if (fldImage.toLowerCase().endsWith("png"))
            return ".png";
        else
            return "UNDEFINED";
    }

    public static void setUnlocked(ImageView v) {
        v.setColorFilter(null);
        v.setImageAlpha(255);
    }

    /**
     *
     * @return string
     */
    public static String GetTimestamp() {
        // Integer division drops the milliseconds, so 12345678 ms becomes "12345" seconds.
        Long actualDate = System.currentTimeMillis() / 1000;
        return String.valueOf(actualDate);
    }

    /**
     *
     * @param dateStr
     * @return long
     */
    public static long ConvertDateToLong(String dateStr) {
        // The fixed pattern has no zone, so the text is read in the device's default time zone.
        // parse ignores trailing text, so fractional seconds after the seconds field are dropped.
        // The result is in seconds, and -1 means parsing failed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateStr);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null on a bad string. Its behaviour matches convertStringToDate below.
     */
    public static Date ConvertStringToDate(String dateToConvert, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(dateToConvert);
        } catch (ParseException e) {
            e.printStackTrace();
        }

       return null;
    }

    /**
     * Same as the fixed-pattern overload, but an invalid pattern throws IllegalArgumentException
     * from the SimpleDateFormat constructor, and that exception is not caught.
     */
    public static long ConvertDateToLong(String dateStr, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            Date date = simpleDateFormat.parse(dateStr);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Formats an ISO date as day/month/year
     * @param aDate
     * @param aFormateOut
     * @return
     */
    public static String formatDateToString(String aDate, String aFormateOut) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Strips double quotes so that a raw JSON string value, quotes included, can be
            // parsed.
            String dateText = aDate.replace("\"","");
            Date date = sdf.parse(dateText);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so the 5th of
            // March gives "5/3/" followed by the year. On a parse failure, the original input is
            // returned with its quotes intact.
            return  day_of_month + "/" + (month + 1) + "/" + year;
        } catch (ParseException pe) {
            pe.printStackTrace();
            Log.e(Utils.class.getName(), "formatDateToString: "+   pe.toString());
            return aDate;
        }
    }

    public static Spanned getHtml(String aHtml) {
        Spanned value = null;
        // From API 24 the mode argument is required; FROM_HTML_MODE_LEGACY keeps the same parsing
        // as the older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            value = Html.fromHtml(aHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            value = Html.fromHtml(aHtml);
        }

        return value;
    }


    /**
     *  Base server URL
     * @return
     */
    public static String getUrl(){

        if (DEBUG){
            return URL_DEVELOPED;
        }
        else{
            return URL_PRODUCTION;
        }


    }

    public static String getUrlServices(String aServiceName)  {
       return getUrl() + URL_PATH_API + aServiceName;
    }


    public static String getUrlImages(String aNameImage) {
        // Tests DEBUG directly instead of calling getUrl, so any change to how getUrl picks its
        // base must be repeated here.
        if (DEBUG){
            return URL_DEVELOPED + URL_PATH_API + SERVICES_IMAGES + aNameImage;
        }
        else{
            return URL_PRODUCTION + URL_PATH_API + SERVICES_IMAGES + aNameImage;
        }
    }


    public static String getFormatDouble(Double aNumber) {
        // DecimalFormat writes negative zero as "-0.00", and this check also catches -0.0, so both
        // zeros print "0.00". Otherwise, 1234.5 gives "1,234.50" using the default locale's
        // separators. A null argument throws NullPointerException.
        if (aNumber.doubleValue() == 0D) {
            return "0.00";
        }
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        return formatter.format(aNumber);
    }

    /**
     *  Date
     * @param aDate                 String Date
     * @param aFormateIn            String formateIn
     * @param aFormateOut           String formateOut
     * @return                      String date
     */
    public static String getFormateDate(String aDate, String aFormateIn, String aFormateOut) {

        String mdate = "";
        SimpleDateFormat old = new SimpleDateFormat(aFormateIn);
        try {
            // Every 'T' is replaced with a space before parsing, so aFormateIn must describe the
            // space form, for example "yyyy-MM-dd HH:mm:ss". Returns "" when parsing fails.
            Date date = old.parse(aDate.replace("T", " "));
            SimpleDateFormat output = new SimpleDateFormat(aFormateOut);
            mdate = output.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mdate;
    }

    /**
     *  Date
     * @param date                 Date
     * @param formateOut            String formateOut
     * @return                      String date
     */
    public static String getDate(Date date, String formateOut) {

        SimpleDateFormat df = new SimpleDateFormat(formateOut);
        // The StringBuilder adds nothing; the result equals df.format(date).
        StringBuilder sb = new StringBuilder(df.format(date));

        return sb.toString();
    }

    /**
     *  Check if text is empty
     * @param editText          EditText
     * @param label             TextInputLayout
     * @param labelText         String
     * @return      true if empty, false if it has text
     */
    public static boolean isEmpty(final TextView editText, TextInputLayout label, String labelText) {

        // put returns the previous value, and null means this view has not been seen yet. That
        // way, repeated calls on the same field add exactly one watcher.
        if (WATCHED_FIELDS.put(editText, Boolean.TRUE) == null) {
            TextChangedListener(editText, label);
        }
        final String field = editText.getText().toString();

        // Text made only of whitespace counts as empty. On failure, the error is set, focus moves
        // to the label, and the method returns true.
        if (field.trim().isEmpty() || field.length() == 0) {

            label.setError(labelText);
            label.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Always returns true, which matches the result isEmpty gives for an empty field.
     */
    public static boolean errorLabel(TextInputLayout label, String labelText) {

        label.setError(labelText);
        label.requestFocus();
        return true;

    }

    /**
     *  Handles text change events
     *  Clears the label's error once the field has text.
     * @param editText          EditText
     * @param label             TextInputLayout
     */
    public static void TextChangedListener(final TextView editText, final TextInputLayout label) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable input) {

                // Disabling the error hides the message, and a later setError from isEmpty turns
                // it back on. Focus moves to the label whenever the text is non-empty.
                if (editText.getText().toString().length() >= 1) {
                    label.setErrorEnabled(false);
                    label.requestFocus();
                }
            }
        });
    }


    public static void setNauta(Context _context, String _email, String _password) {

        // Uses the preference file named after the package. commit writes both keys synchronously
        // as one edit.
        SharedPreferences preferences = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(EMAIL_NAUTA, _email);
        edit.putString(PASSWORD_NAUTA, _password);
        edit.commit();
    }

    public static Pair<String,String> getNauta(Context _context)
    {
        SharedPreferences preferences = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
        // Each value is "" if it has never been saved.
        return Pair.create(preferences.getString(EMAIL_NAUTA, ""),preferences.getString(PASSWORD_NAUTA, ""));
    }



    /**
     *  Validate email
     * @param target
     * @return
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Compares two dates: -1 if date2 is before date1, 1 if after, 0 if equal
     * @param date1
     * @param date2
     * @return
     */
    public static int compareToDate(Date date1, Date date2) {

        // Returns the sign of date2 minus date1. For example, date1 at 10 s and date2 at 5 s gives
        // -1. A null date throws NullPointerException.
        if (Long.valueOf(date2.getTime()).compareTo(Long.valueOf(date1.getTime())) < 0) {
            return -1;
        } else if (Long.valueOf(date2.getTime()).compareTo(Long.valueOf(date1.getTime())) > 0) {
            return 1;
        }
        return 0;
    }


    public static Date convertStringToDate(String aDate, String aFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(aFormat);
        try {
            return sdf.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Encodes a bitmap to Base64, as JPEG when aFormate is 0, otherwise as PNG
     * @param image
     * @param aFormate
     * @return
     */
    public static String encodeTobase64(Bitmap image, int aFormate ) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 0 selects JPEG at quality 100, and any other value selects PNG, where the quality
        // argument is ignored. Base64.DEFAULT inserts line breaks into the output.
        if (aFormate == 0) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        else {
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT. Invalid Base64 throws IllegalArgumentException, and bytes that
        // are not an image make decodeByteArray return null.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    public static Date endDay(int i, Date date) {

        // date shifted by i days
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative i moves backwards. Calendar rolls over months and years, so the 31st of a
        // month plus 1 becomes the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH,i);
        return calendar.getTime();

    }

    public static Map<String, String> AddValuesToHeaderMap(Map<String, String> header, Context _context, String token) {

        // When token is null, any Authorization entry already in the map is left as it is. The
        // other entries always overwrite existing keys, and the same map instance is returned.
        if (token != null) {
            header.put("Authorization", token);
        }
        header.put("idAplication", "2");
        header.put("mac", getMacAddress(_context));
        header.put("device", Build.MANUFACTURER + " " + Build.MODEL );
        // idAplication and buildVersion are fixed literals, not read from the installed package.
        // Only the version entry comes from the package.
        header.put("buildVersion", String.valueOf(234));
        header.put("version", getVersionApp(_context));
        return  header;
    }

    public static String getVersionApp(Context _context){
        String version = "";
        try {
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            // Dots are removed, so "1.2.3" becomes "123". An unknown package gives "", but a null
            // versionName throws uncaught.
            version = pInfo.versionName.replace(".","");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static Date startDate(Date date)
    {
       Calendar c = Calendar.getInstance();
       c.setTime(date);
       // HOUR (12-hour) and HOUR_OF_DAY are both cleared, and the last set, HOUR_OF_DAY, gives
       // midnight. Milliseconds are not reset, so the result keeps the input's millisecond part.
       c.set(Calendar.HOUR, 0);
       c.set(Calendar.MINUTE, 0);
       c.set(Calendar.SECOND, 0);
       c.set(Calendar.HOUR_OF_DAY, 0);
       return c.getTime();
    }

    public static  Date endDate(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Sets the time to 23:59:59 but keeps the input's milliseconds, so a range from startDate
        // to endDate may miss times in the final second.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE,59);
        c.set(Calendar.SECOND,59);
        return c.getTime();
    }



    // decodes a drawable resource into a bitmap
    public static Bitmap image(int fileName, Context _context) {
        try{

            // decodeResource returns null for a resource that is not a decodable image, and an
            // unknown id throws Resources.NotFoundException, which the catch handles. Both cases
            // return null.
            Bitmap bmp  = BitmapFactory.decodeResource(_context.getResources(), fileName);
            if (bmp == null ) {
                Log.e("Print Photo error", "the file isn't exists");
                return null;
            }
            return bmp;
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
        return null;
    }



}
