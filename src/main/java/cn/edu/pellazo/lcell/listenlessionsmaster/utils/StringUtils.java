package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.text.TextUtils;

/**
 * Text helpers for names, numbers and comments.
 */
public class StringUtils {

    public static boolean isContainChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** A number below 100 in Chinese numerals ("12" gives 十二); other text is returned as it is. */
    public static String toChinese(String number) {
        int n;
        try {
            n = Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        if (n < 0 || n >= 100) {
            return number;
        }
        if (n < 10) {
            return DIGITS[n];
        }
        return (n / 10 == 1 ? "" : DIGITS[n / 10]) + "十" + (n % 10 == 0 ? "" : DIGITS[n % 10]);
    }

    /** A comment as HTML: the writer in colour, then "回复" and whom it answers if any, then the text. */
    public static String toCommentHtmlStr(String username, String toUsername, String content) {
        StringBuilder html = new StringBuilder("<font color='#7297F4'>").append(TextUtils.htmlEncode(username)).append("</font>");
        if (!TextUtils.isEmpty(toUsername)) {
            html.append(" 回复 <font color='#7297F4'>").append(TextUtils.htmlEncode(toUsername)).append("</font>");
        }
        return html.append("：").append(content == null ? "" : content).toString();
    }
}
