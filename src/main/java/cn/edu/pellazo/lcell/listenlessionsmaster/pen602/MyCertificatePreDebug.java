package cn.edu.pellazo.lcell.listenlessionsmaster.pen602;

public final class MyCertificatePreDebug {
    // UTF-8 bytes of the issued pen certificate; replace the placeholder with the real certificate.
    private final static byte[] BYTES = "YOUR_PEN_CERTIFICATE".getBytes();

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    public static final byte[] getBytes() {
        return BYTES;
    }
}
