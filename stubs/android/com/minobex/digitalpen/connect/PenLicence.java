// Stand-in for the pen vendor SDK (a device that can't be had): its licence check.
package com.minobex.digitalpen.connect;

/**
 * The vendor's SDK opens the pen only for a licence its maker has signed. This stand-in holds no
 * key of the maker's to check a signature with, so it can verify no licence and refuses every
 * one; the app then says "验证失败" and closes its pen screen.
 */
final class PenLicence {
    private PenLicence() {
    }

    static boolean verified(byte[] licence) {
        return false;
    }
}
