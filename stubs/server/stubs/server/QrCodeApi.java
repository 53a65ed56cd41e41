// Stand-in for the lessons backend (not available here): the QR code of a lesson, a PNG that
// encodes its id, drawn on each call with ZXing (com.google.zxing:core). Lessons and invitations
// carry its address as "qrCodeUrl", which the app loads without a token.
package stubs.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class QrCodeApi {

    private static final String PATH = "/qrcode/";

    void register(Router router) {
        router.add("GET", PATH + "{id}", this::code);
    }

    /** The address, on the server the call came to, of the QR code of the lesson with this id. */
    static String url(Call call, String lessonId) {
        return "http://" + call.header("Host") + PATH + lessonId;
    }

    /** The PNG of the QR code of the path's lesson id, black on white. */
    private void code(Call call) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(call.vars.get("id"), BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            call.error(400, "invalid_request", e.getMessage());
            return;
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }
}
