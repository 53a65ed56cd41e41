/*
 * Saves an HTTP response body through FileUtil.saveToSDCard and names it from the
 * Content-Disposition header. extractData takes the last filename or name parameter of the first
 * header value and cuts it to its final path segment with baseName. If no usable name is found, it
 * falls back to defaultFileName or to the current time in milliseconds. It then logs the name and
 * appends extension when one is set.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class RemoteFileExtractors implements ResponseExtractor<File> {

    private String defaultFileName;
    private String extension;

    /**
     * With no arguments both fields stay null, so a missing header name becomes a millisecond
     * timestamp with nothing appended.
     */
    public RemoteFileExtractors() {

    }

    public RemoteFileExtractors(String defaultFileName, String extension) {
        this.defaultFileName = defaultFileName;
        this.extension = extension;
    }

    @Override
    public File extractData(ClientHttpResponse response) throws IOException {
        String fileName = null;
        List<String> list = response.getHeaders().get("Content-Disposition");
        if (list != null && list.size() > 0) {
            String disposition = list.get(0);
            if (disposition != null) {
                String[] tmp = disposition.split(";");
                for (int i = tmp.length - 1; i >= 0; i--) {
                    tmp[i] = tmp[i].trim();
                    if (tmp[i].startsWith("filename=\"")) {
                        fileName = tmp[i].substring(10, tmp[i].length() - 1);
                        break;
                    } else if(tmp[i].startsWith("name=\"")) {
                        fileName = tmp[i].substring(6, tmp[i].length() - 1);
                        break;
                    }
                }
            }
        }

        if (fileName != null)
            fileName = baseName(fileName);

        if (fileName == null)
            fileName = defaultFileName != null ? defaultFileName : String.valueOf(System.currentTimeMillis());

        Log.i("RemoteFileExtractors", "fileName: " + fileName);

        return FileUtil.saveToSDCard(fileName + (extension != null ? extension : ""), response.getBody());
    }

    /**
     * Keeps the text after the last '/' or '\', e.g. a/b\c.mp3 gives c.mp3; an empty, "." or ".."
     * result returns null, so the caller falls back to a default name.
     */
    private static String baseName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.length() == 0 || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

}
