package cn.edu.pellazo.lcell.listenlessionsmaster.pen602;

public final class MyLicense {
    // UTF-8 bytes of the issued license XML; replace the placeholder with the real license.
    private final static byte[] BYTES = {89, 79, 85, 82, 95, 76, 73, 67, 69, 78, 83, 69, 95, 88, 77, 76};

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    public static final byte[] getBytes() {
        return BYTES;
    }
}
