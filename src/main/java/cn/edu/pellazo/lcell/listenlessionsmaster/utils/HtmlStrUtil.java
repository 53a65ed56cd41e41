package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.text.Html;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;

/**
 * Teaching design HTML: its base URL (for relative images) and its plain text.
 */
public class HtmlStrUtil {

    public static String getHtmlBaseUrl() {
        return TemplateManager.getBaseUrl() + "/";
    }

    /** The text of an HTML fragment, without tags and surrounding spaces. */
    public static String getPureText(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }
}
