/*
 * Builds endpoint URLs for request ids by appending a fixed path to the domain chosen when the
 * class loads, and rewrites URLs to and from UTF-8 percent-encoding. getUrl writes its result into
 * one static field and reads it back inside the same synchronized method, so concurrent callers
 * cannot overwrite each other's result mid-call. decodeUrl and encodeUrl share no state with
 * getUrl or with each other. encodeUrl encodes only the path segments after the host and leaves
 * any query text as it is.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Maps request ids to full endpoint URLs and converts URLs to and from UTF-8 percent-encoding.
 */
public class UrlStrings {
    /**
     * Shared by all getUrl calls, and it keeps its last value between them.
     */
    private static String url;
    // 网络请求的主要地址
    public static final String DOMAIN_DEBUG = "http://debug-api.example/pre/api/";
    public static final String DOMAIN_RELEASE = "https://release-api.example/v2/api/";

    /**
     * Both sides of the comparison are the same literal, so DOMAIN is always DOMAIN_RELEASE.
     * Changing the first literal selects the debug address. The value is fixed when the class
     * loads.
     */
    public static final String DOMAIN = (TextUtils.equals("release", "release") ? DOMAIN_RELEASE : DOMAIN_DEBUG);

    // 内网穿透图片地址
    public static final String URL_DOMAIN = "http://203.0.113.10:81/";

    /**
     * Callers that read DOMAIN and callers of this method get the same address only as long as
     * both comparisons use the same literals.
     */
    public static String getDomain(){
        // Evaluated on every call, but with the same literals it also returns DOMAIN_RELEASE.
        return TextUtils.equals("release", "release") ? DOMAIN_RELEASE : DOMAIN_DEBUG;
    }

    /**
     * An id with no case leaves url unchanged. It then returns the URL from the previous call, or
     * null if no id has matched yet.
     */
    public static synchronized String getUrl(int requestId) {
        // Each case sets url to DOMAIN plus a relative path. DOMAIN already ends in '/', so the
        // paths must not start with one. For example, NEW_PAINT yields DOMAIN followed by
        // drawing/new_paint.
        switch (requestId) {
            case UrlIds.NEW_PAINT:
                url = DOMAIN + "drawing/new_paint";
                break;
            case UrlIds.GET_PAINT:
                url = DOMAIN + "drawing/get_paint";
                break;
            case UrlIds.COACH_HISTORY:
                url = DOMAIN + "conference/conference_history";
                break;
            case UrlIds.NEXT_PAGE:
                url = DOMAIN + "conference/current_page";
                break;
            case UrlIds.FINISH_COACH:
                url = DOMAIN + "conference/finish_conference";
                break;
            case UrlIds.NEW_CONFERENCE:
                url = DOMAIN + "conference/new_conference";
                break;
            case UrlIds.FILE_GET_TOKEN:
                url = DOMAIN + "resources/files/oss/token";
                break;
            case UrlIds.GET_UPLOAD_INFO:
                url = DOMAIN + "resources/files/oss/upload ";
                break;
            case UrlIds.SET_IMAGE_DRAWING:
                url = DOMAIN + "drawing/set_image_page";
                break;
            case UrlIds.NEW_IMAGE_DRAWING:
                url = DOMAIN + "drawing/new_image";
                break;
            case UrlIds.CHECK_UPDATE:
                url = DOMAIN + "common/checkversion";
                break;
            case UrlIds.UNSCORED_COACH:
                url = DOMAIN + "conference/unscored_conference";
                break;
            case UrlIds.GET_MESSAGE_FLAG:
                url = DOMAIN + "conference/get_message_flag";
                break;
            case UrlIds.CLEAN_MESSAGE_FLAG:
                url = DOMAIN + "conference/clean_message_flag";
                break;
            case UrlIds.NOT_ANSWER_RECORD:
                url = DOMAIN + "conference/not_answer_record";
                break;
            case UrlIds.UPDATE_TEACHER_STATE:
                url = DOMAIN + "conference/update_teacher_status";
                break;
            case UrlIds.UPDATE_YX_TOKEN:
                url = DOMAIN + "user/update_single_yxtoken";
                break;
            case UrlIds.END_CONFERENCE:
                url = DOMAIN + "conference/end_conference";
                break;
            case UrlIds.KEEP_ALIVE:
                url = DOMAIN + "conference/keep_alive";
                break;
            case UrlIds.CHECK_USER_INFO:
                url = DOMAIN + "common/conf";
                break;
            case UrlIds.GET_MESSAGE:
                // This URL already carries a query string, so any further parameters must start
                // with '&'.
                url = DOMAIN + "common/bulletins?platform=android";
                break;
            case UrlIds.COMMON_FEEDBACKS:
                url = DOMAIN + "common/feedbacks";
                break;
            case UrlIds.MESSAGES:
                url = DOMAIN + "conference/messages";
                break;
            case UrlIds.LEAVE_MESSAGES:
                url = DOMAIN + "conference/leave_message";
                break;
            case UrlIds.USER_LESSON_LIST:
                url = DOMAIN + "lesson/user_lesson_list";
                break;
            case UrlIds.TEACHER_LESSON_COUNT:
                url = DOMAIN + "lesson/teacher_lesson_count";
                break;
            case UrlIds.PROOF_TEACHER_STATUS:
                url = DOMAIN + "conference/proof_teacher_status";
                break;
            case UrlIds.NEW_LESSON:
                url = DOMAIN + "lesson/new_lesson";
                break;
            case UrlIds.START_LESSON:
                url = DOMAIN + "lesson/start_lesson";
                break;
            case UrlIds.ONGOING_LESSON_LIST:
                url = DOMAIN + "lesson/ongoing_lesson_list";
                break;
            case UrlIds.SCHEDULED_LESSON_LIST:
                url = DOMAIN + "lesson/scheduled_lesson_list";
                break;
            case UrlIds.LESSON_NEW_CHAT:
                url = DOMAIN + "lesson/new_chat";
                break;
            case UrlIds.LESSON_CHAT_LIST:
                url = DOMAIN + "lesson/chat_list";
                break;
            case UrlIds.CLOSED_LESSON_LIST:
                url = DOMAIN + "lesson/closed_lesson_list";
                break;
            case UrlIds.SCORE_LESSON:
                url = DOMAIN + "lesson/score_lesson";
                break;
            case UrlIds.IS_SCORED:
                url = DOMAIN + "lesson/is_scored";
                break;
            case UrlIds.JOIN_LESSON:
                url = DOMAIN + "lesson/join_lesson";
                break;
            case UrlIds.UNSCORED_LESSON:
                url = DOMAIN + "lesson/unscored_lesson";
                break;
            case UrlIds.KICKOFF_LESSON:
                url = DOMAIN + "lesson/if_kickout";
                break;
            case UrlIds.GET_LESSON_MEMBER_COUNT:
                url = DOMAIN + "lesson/get_member_count";
                break;
            case UrlIds.JOIN_LIVE_LESSON:
                url = DOMAIN + "lesson/join_live";
                break;
            case UrlIds.WL_STUDENT_END_LESSON:
                url = DOMAIN + "lesson/wl_student_end_lesson";
                break;
            case UrlIds.CLOSED_LESSON_LIST_SORT:
                url = DOMAIN + "lesson/closed_lesson_list_sort";
                break;
            case UrlIds.GET_REPLY:
                url = DOMAIN + "conference/get_replay";
                break;
            case UrlIds.GET_LESSON_REPLAY:
                url = DOMAIN + "lesson/get_replay";
                break;
            case UrlIds.HISTORY_TEACHER_LIST:
                url = DOMAIN + "user/history_teacher_list";
                break;
            case UrlIds.GET_HANDOUT:
                url = DOMAIN + "drawing/file_shared_list";
                break;


        }
        return url;
    }

    /**
     * getUrl never reads this base. Callers that need it must build their URLs from it themselves.
     */
    public static final String OCR_DOMAIN = "https://imgs-sandbox.intsig.net/";

    /**
     * UTF-8编码的URL转换为原生字符串
     */
    public static String decodeUrl(String url) {
        // Null, or a string with no '%', is returned unchanged. A '+' becomes a space only when a
        // '%' is also present.
        String result = url;
        // Example: "a%20b+c" contains a '%', so it decodes to "a b c". "a+b" contains none, so it
        // comes back as "a+b".
        if(url != null && url.contains("%")){
            try {
                // URLDecoder throws IllegalArgumentException when a '%' is not followed by two hex
                // digits, as in "100%". The catch below then leaves result as the original input.
                result = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String encodeUrl(String url){
        String[] urls;
        StringBuffer urlResult = new StringBuffer("");
        String query = "";
        // Null input skips all building, so the result is the empty buffer plus the empty query:
        // an empty string.
        if (url != null) {
            // Only the first '?' splits the URL. Everything from it on, including later '?'
            // characters, is appended unencoded.
            int q = url.indexOf('?');
            if (q >= 0) {
                query = url.substring(q);
                url = url.substring(0, q);
            }
            try {
                // split drops trailing empty strings, so a trailing '/' in the input is lost.
                urls = url.split("/");
                // The first three segments are copied by position, not by content. A relative
                // input such as "a/b c/d/e f" therefore leaves "b c" unencoded and encodes only "e
                // f".
                for (int i = 0; i < urls.length; i++) {
                    // Indexes 0 to 2 hold the scheme, the empty text between the two slashes, and
                    // the host.
                    if (i > 2) {
                        // URLEncoder writes a space as '+', which in a path would read as a
                        // literal plus, so it is changed to %20. A real '+' in the segment has
                        // already become %2B, so the replace does not touch it.
                        urlResult.append(URLEncoder.encode(urls[i], "UTF-8").replace("+", "%20"));
                    }else{
                        urlResult.append(urls[i]);
                    }
                    urlResult.append("/");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (urlResult.length() > 0) {
            // Removes the '/' appended after the last segment.
            urlResult.deleteCharAt(urlResult.length() - 1);
        }
        // The query is appended after the trailing slash is removed, so a URL that had "/?x" comes
        // back as "?x" directly after the last segment.
        return urlResult.toString() + query;
    }


}
