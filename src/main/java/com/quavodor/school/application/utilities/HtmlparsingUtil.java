package com.quavodor.school.application.utilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Prepares content HTML for a WebView: images are scaled down to the screen width.
 */
public class HtmlparsingUtil {

    public static String manipulateHtml(String html) {
        return manipulateHtml(html, false);
    }

    /**
     * With imagesClickable, each image without its own onclick (a video thumbnail has one) calls the
     * page's imageClick(src) script, which hands the image to the app's JavaScript interface.
     */
    public static String manipulateHtml(String html, boolean imagesClickable) {
        if (html == null)
            return "";
        Document document = Jsoup.parse(html);
        document.outputSettings().prettyPrint(false);
        for (Element image : document.select("img")) {
            image.removeAttr("width");
            image.removeAttr("height");
            image.attr("style", "max-width:100%;height:auto;");
            if (imagesClickable && !image.hasAttr("onclick"))
                image.attr("onclick", "imageClick(this.src)");
        }
        return document.outerHtml();
    }
}
