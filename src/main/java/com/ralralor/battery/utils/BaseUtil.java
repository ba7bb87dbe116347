/*
 * Stateless static helpers. They check phone numbers, passwords, names and numeric or hex strings,
 * and strip disallowed characters from an EditText. They also build spans that size or colour
 * parts of a string, look up the version name, status bar height, screen metrics and drawables,
 * hide the keyboard and open the dialer. The password and name checks and both input filters share
 * the per-character rule in checkLegalCharacters, so changing that rule changes all four.
 */
package com.ralralor.battery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralralor.battery.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtil {
    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    public static boolean isMobileNumber(String mobileNumber) {
        if (isNull(mobileNumber))
            return false;
        // matches() needs the whole string: a 13, 15 or 18 prefix plus one more digit, then
        // exactly eight digits, 11 in all. After 15 the class excludes 4, and after 18 it excludes
        // 1 and 4. So 13812345678 passes and 15412345678 fails.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[^1^4,\\D]))\\d{8}");
        Matcher matcher = pattern.matcher(mobileNumber);
        return matcher.matches();
    }

    public static boolean isLoginPasswd(String passwd) {
        // Rejects null or blank input, any length outside 6 to 18 inclusive, and any character
        // that is not an ASCII digit, an ASCII letter or a listed symbol. A space is not listed,
        // so "abc 123" fails.
        return !(passwd == null || "".equals(passwd.trim())) && !(passwd.length() < 6 || passwd.length() > 18) && checkLegalCharacters(passwd, true);
    }

    public static boolean isName(String name) {
        // Checks length alone, 2 to 20 inclusive; the characters are checked by isNameLegal.
        return !(name == null || name.length() < 2 || name.length() > 20);
    }

    public static boolean isNameLegal(String name) {
        return isName(name) && checkLegalCharacters(name, false);
    }

    /**
     * @param type true:password false:name
     */
    private static boolean checkLegalCharacters(String str, boolean type) {
        // Works one UTF-16 unit at a time: [0-9]* accepts a single digit and [a-zA-Z] a single
        // ASCII letter. In password mode anything else must appear in symbol. In name mode it must
        // fall in the range 4E00-9FA5 instead, and symbols are refused. An empty string returns
        // true.
        Pattern numberPattern = Pattern.compile("[0-9]*");
        Pattern enPattern = Pattern.compile("[a-zA-Z]");
        Pattern zhPattern = Pattern.compile("[\u4e00-\u9fa5]");
        String symbol = "`~!@#$%^&*()-_=+,.;':|><?";
        for(int i=0; i<str.length(); i++) {
            String indexStr = str.substring(i, i+1);
            Matcher mineNum = numberPattern.matcher(indexStr);
            Matcher mineEn = enPattern.matcher(indexStr);
            if (type) {
                if (!mineNum.matches() && !mineEn.matches()){
                    if (symbol.contains(indexStr))
                        continue;
                    return false;
                }
            } else {
                Matcher mineZh = zhPattern.matcher(indexStr);
                if (!mineNum.matches() && !mineEn.matches() && !mineZh.matches()){
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Keeps only the characters that pass the password rule, writes them back and moves the cursor
     * to the end, wherever the edit happened. A null Editable leaves the field untouched.
     */
    public static void inputPasswordCheck(EditText et, Editable s) {
        if(s != null) {
            StringBuilder builder = new StringBuilder();
            for(int i=0; i <s.length(); i++) {
                String inStr = String.valueOf(s.charAt(i));
                if (checkLegalCharacters(inStr, true))
                    builder.append(inStr);
            }
            et.setText(builder.toString());
            et.setSelection(builder.length());
        }
    }

    /**
     * Same as inputPasswordCheck but with the name rule: digits, ASCII letters and the 4E00-9FA5
     * range survive and punctuation is dropped, so "ab-c1" becomes "abc1".
     */
    public static void inputNameCheck(EditText et, Editable s) {
        if(s != null) {
            StringBuilder builder = new StringBuilder();
            for(int i=0; i <s.length(); i++) {
                String inStr = String.valueOf(s.charAt(i));
                if (checkLegalCharacters(inStr, false))
                    builder.append(inStr);
            }
            et.setText(builder.toString());
            et.setSelection(builder.length());
        }
    }


    /**
     * time is milliseconds since the epoch, formatted in the default locale and time zone.
     */
    public static String DateFormat(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Whitespace-only counts as null; isMobileNumber, isNumeric and charInRange rely on this to
     * reject blank input.
     */
    public static boolean isNull(String s) {
        return s == null || "".equals(s.trim());
    }

    public static boolean isNumeric(String str) {
        if (isNull(str))
            return false;
        // Accepts ASCII digits only, with no sign, decimal point or spaces, so "-1" and "1.5"
        // return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * True only when every character is a hexadecimal digit of either case, so "0x1F" fails on the
     * x.
     */
    public static boolean charInRange(String str) {
        if (isNull(str))
            return false;
        for (int i = 0; i < str.length(); ++i) {
            char tempChar = str.charAt(i);
            if ((tempChar >= '0' && tempChar <= '9') || (tempChar >= 'a' && tempChar <= 'f') || (tempChar >= 'A' && tempChar <= 'F'))
                continue;
            return false;
        }
        return true;
    }

    /**
     * A resource id of 0 or below leaves that side without a drawable, and a null context makes
     * the call do nothing.
     */
    public static void setTextViewDrawable(Context context, TextView tv, int leftResId, int topResId, int rightResId, int bottomResId) {
        if (context == null)
            return;
        Drawable left = null, right = null, bottom = null, top = null;
        if (leftResId > 0) {
            left = context.getResources().getDrawable(leftResId);
            // 这一步必须要做,否则不会显示.
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (rightResId > 0) {
            right = context.getResources().getDrawable(rightResId);
            // 这一步必须要做,否则不会显示.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        if (topResId > 0) {
            top = context.getResources().getDrawable(topResId);
            // 这一步必须要做,否则不会显示.
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }
        if (bottomResId > 0) {
            bottom = context.getResources().getDrawable(bottomResId);
            // 这一步必须要做,否则不会显示.
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        tv.setCompoundDrawables(left, top, right, bottom);// 设置图标
    }

    /**
     * Falls back to "1.0" both for a null context and when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        if (context == null)
            return "1.0";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String version;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0";
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reads the framework's internal status_bar_height dimen by reflection. Any exception along
     * the way, such as a missing class or field, leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Fills a new DisplayMetrics from the default display of the activity's window manager.
     * UTCFragment uses its widthPixels to size its dials.
     */
    public static DisplayMetrics getWindowMetrics(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * For valid indices and non-blank text, characters from startPosition up to endPosition get
     * fontSizeSp and the rest get fontSizeSpend, both in dip because the span flag is true. Text
     * before startPosition keeps its size. For example ("12.5V", 0, 4, 30, 14, …) makes "12.5"
     * large and "V" small. endPosition must not exceed the string length, or setSpan throws.
     */
    public static Spannable formatStringSize(String sourceWord, int startPosition, int endPosition, int fontSizeSp, int fontSizeSpend, boolean sign) {
        Spannable WordtoSpan = new SpannableString(sourceWord);
        // The single | operators evaluate every test, and any failing test returns the string with
        // no spans.
        if (startPosition < 0 | endPosition < 0 | (startPosition) > (endPosition) | isNull(sourceWord)) {
        } else {
            WordtoSpan.setSpan(new AbsoluteSizeSpan(fontSizeSp, true),
                    startPosition, endPosition,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(fontSizeSpend, true),
                    endPosition, sourceWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return WordtoSpan;
    }

    /**
     * Same ranges as above, but colours are applied instead: fontColor for the head and
     * fontColorEnd for the tail.
     */
    public static Spannable formatStringColor(String sourceWord, int startPosition, int endPosition, int fontColor, int fontColorEnd) {
        // For example ("80%", 0, 2, red, grey) colours the digits red and the % grey.
        Spannable WordtoSpan = new SpannableString(sourceWord);
        if (startPosition < 0 | endPosition < 0 | startPosition > endPosition | isNull(sourceWord)) {
        } else {
            WordtoSpan.setSpan(new ForegroundColorSpan(fontColor),
                    startPosition, endPosition,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new ForegroundColorSpan(fontColorEnd),
                    (endPosition), sourceWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return WordtoSpan;
    }

    /**
     * Colours character i with fontColor[i], up to the shorter of the two lengths. "abc" with two
     * colours leaves c uncoloured.
     */
    public static Spannable formatStringColor(String sourceWord, int[] fontColor) {
        SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(sourceWord);
        if (!isNull(sourceWord)) {
            int Length = sourceWord.length() > fontColor.length ? fontColor.length : sourceWord.length();
            for (int i = 0; i < Length; i++) {
                WordtoSpan.setSpan(new ForegroundColorSpan(fontColor[i]),
                        i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return WordtoSpan;
    }


    /**
     * Returns what hideSoftInputFromWindow reports, or false when either argument or the input
     * method service is null.
     */
    public static boolean closeSoftKeyboard(Context context, EditText editText) {
        boolean hide = false;
        if (context != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                hide = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);//隐藏键盘
        }
        return hide;
    }


    /**
     * ACTION_DIAL needs no call permission; phoneNum goes into the tel: URI exactly as given.
     */
    public static void callNumber(Activity context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL); //直接进入拨号界面，不直接拨号
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * getIdentifier returns 0 when this package has no drawable of that name; the launcher icon is
     * then returned instead.
     */
    public static Drawable getDrawableResByName(Context context, String name) {
        Resources r = context.getResources();
        int iconid = r.getIdentifier(name, "drawable", context.getPackageName());
        if (iconid > 0) {
            return r.getDrawable(iconid);
        }
        return r.getDrawable(R.mipmap.ic_launcher);
    }

}
