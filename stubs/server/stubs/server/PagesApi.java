// Stand-in pages for the hosts the app opens in WebViews (not available here): the captcha page
// and the privacy policy and user agreement, served from stubs/pages (or the folder named by the
// system property "stubs.pages") under the paths of the code's URLs.
package stubs.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class PagesApi {

    private static final String[][] PAGES = {
        {"/jigsaw", "jigsaw.html"},
        {"/public/agreement/app/private.html", "private.html"},
        {"/public/agreement/app/user.html", "user.html"},
    };

    private final Path folder = Paths.get(System.getProperty("stubs.pages", "stubs/pages"));

    void register(Router router) {
        for (final String[] page : PAGES) {
            router.add("GET", page[0], call -> page(call, page[1]));
        }
    }

    private void page(Call call, String file) throws IOException {
        call.send(200, "text/html;charset=UTF-8", Files.readAllBytes(folder.resolve(file)));
    }
}
