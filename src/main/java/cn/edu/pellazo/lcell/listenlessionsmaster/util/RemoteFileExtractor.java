/*
 * Writes the body of an HTTP response, as a Spring ResponseExtractor, to a file in a given
 * directory named by the fileName passed to the constructor, and returns that File. extractData
 * first works out a name from the default name, then the Content-Disposition header via
 * findFileName, then a random UUID, and then calls save to stream the body to disk.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class RemoteFileExtractor implements ResponseExtractor<File> {

    private String defaultFileName;
    private String path;
    private String fileName;

    public RemoteFileExtractor(String path, String fileName) {
        this(path, null, fileName);
    }

    public RemoteFileExtractor(String path, String defaultFileName, String fileName) {
        this.defaultFileName = defaultFileName;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public File extractData(ClientHttpResponse response) throws IOException {
        String fileName = defaultFileName;
        if (fileName == null) {
            fileName = findFileName(response);
        }
        if (fileName == null) fileName = UUID.randomUUID().toString();
        // The target is path/fileName, using the fileName field set at construction.
        return save(path, this.fileName, response.getBody());
    }

    /**
     * Reads only the first Content-Disposition value, splits it on ';' and scans the parts from
     * last to first, so a later filename or name parameter wins; e.g. attachment; filename="a.mp3"
     * yields a.mp3 by dropping the 10-char prefix and the last char as the closing quote.
     */
    private static String findFileName(ClientHttpResponse response) {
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
                if (fileName != null) {
                    try {
                        // Turns the chars back into ISO-8859-1 bytes and decodes those as UTF-8,
                        // recovering a UTF-8 name that arrived as Latin-1 characters.
                        fileName = new String(fileName.getBytes("ISO8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // keep the name as sent
                    }
                }
            }
        }
        return fileName;
    }

    private static File save(String path, String fileName, InputStream in) throws IOException {
        File file = new File(path, fileName);
        // Creates or truncates the file; the directory must already exist.
        FileOutputStream out = new FileOutputStream(file);
        byte[] data = new byte[1024];
        try {
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                out.write(data, 0, count);
            }
            return file;
        } finally {
            out.close();
        }
    }

}
