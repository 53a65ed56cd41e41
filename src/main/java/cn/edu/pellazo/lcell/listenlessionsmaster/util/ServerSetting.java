package cn.edu.pellazo.lcell.listenlessionsmaster.util;

/**
 * The one setting that points the app at its servers. When the system property
 * {@value #PROPERTY} holds a base such as "http://127.0.0.1:8080", every URL the code names keeps
 * its path but goes to that server. When it is unset, URLs stay as written.
 */
public final class ServerSetting {
    public static final String PROPERTY = "tingke.server";

    private ServerSetting() {
    }

    public static String redirect(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
