/*
 * Pins BaseUtil's input rules and formatting helpers with examples on both sides of each limit.
 * The input filters rewrite an EditText in place, and the resource helpers resolve against the
 * test application.
 */
package com.ralralor.battery.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.ralralor.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    @Test
    public void validatorsAndInputFilters() {
        // Eleven digits with an accepted prefix pass; the prefix 154 fails, as do ten digits and a
        // blank.
        assertTrue(BaseUtil.isMobileNumber("13812345678"));
        assertFalse(BaseUtil.isMobileNumber("15412345678"));
        assertFalse(BaseUtil.isMobileNumber("1381234567"));
        assertFalse(BaseUtil.isMobileNumber(" "));

        // Six characters with a symbol pass; five are too few, nineteen too many, and a space is
        // refused.
        assertTrue(BaseUtil.isLoginPasswd("ab#123"));
        assertFalse(BaseUtil.isLoginPasswd("ab123"));
        assertFalse(BaseUtil.isLoginPasswd("abcdefghij123456789"));
        assertFalse(BaseUtil.isLoginPasswd("ab 1234"));

        // Chinese characters mix with letters and digits; one character is too short, and # is
        // refused.
        assertTrue(BaseUtil.isNameLegal("张三abc1"));
        assertFalse(BaseUtil.isNameLegal("a"));
        assertFalse(BaseUtil.isNameLegal("ab#"));

        // Leading zeros still count as numeric; charInRange accepts 1aF but not 0x1.
        assertTrue(BaseUtil.isNumeric("0123"));
        assertFalse(BaseUtil.isNumeric("12a"));
        assertTrue(BaseUtil.charInRange("1aF"));
        assertFalse(BaseUtil.charInRange("0x1"));

        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        // The password filter drops the space and the Chinese character, keeps # and the digits,
        // and leaves the cursor at the end, 4.
        BaseUtil.inputPasswordCheck(editText, new android.text.SpannableStringBuilder("a b#张1"));
        assertEquals("ab#1", editText.getText().toString());
        assertEquals(4, editText.getSelectionStart());
        // The name filter instead keeps the Chinese character and drops the space and #; its
        // result replaces the earlier text.
        BaseUtil.inputNameCheck(editText, new android.text.SpannableStringBuilder("a b#张1"));
        assertEquals("ab张1", editText.getText().toString());
    }

    @Test
    public void formattersAndResourceHelpers() {
        // Formats an epoch-millisecond value with the given pattern.
        assertEquals("2001", BaseUtil.DateFormat(1000000000000L, "yyyy"));

        // Size 30 covers indices 0 to 4 and size 15 the rest, so 12.9 is large and V small.
        Spannable size = BaseUtil.formatStringSize("12.9V", 0, 4, 30, 15, true);
        AbsoluteSizeSpan[] sizes = size.getSpans(0, 5, AbsoluteSizeSpan.class);
        assertEquals(30, sizes[0].getSize());
        assertEquals(4, size.getSpanEnd(sizes[0]));
        assertEquals(15, sizes[1].getSize());
        // A start past the end adds no span at all.
        assertEquals(0, BaseUtil.formatStringSize("12.9V", 3, 2, 30, 15, true).getSpans(0, 5, Object.class).length);

        // The same split for colours: red up to index 4, blue after.
        Spannable color = BaseUtil.formatStringColor("12.9V", 0, 4, Color.RED, Color.BLUE);
        ForegroundColorSpan[] colors = color.getSpans(0, 5, ForegroundColorSpan.class);
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, new int[]{colors[0].getForegroundColor(), colors[1].getForegroundColor()});
        // The array form gives one span per colour.
        assertEquals(2, BaseUtil.formatStringColor("12.9V", new int[]{Color.RED, Color.BLUE}).getSpans(0, 5, ForegroundColorSpan.class).length);

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0", BaseUtil.getVersionName(context));
        // An unknown drawable name falls back to the launcher icon instead of failing.
        assertEquals(R.mipmap.ic_launcher, shadowOf(BaseUtil.getDrawableResByName(context, "no_such_picture")).getCreatedFromResId());
        assertEquals(R.drawable.battery, shadowOf(BaseUtil.getDrawableResByName(context, "battery")).getCreatedFromResId());
    }
}
