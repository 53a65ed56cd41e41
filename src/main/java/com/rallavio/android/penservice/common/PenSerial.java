package com.rallavio.android.penservice.common;

/**
 * A pen's 64-bit serial number. It reads as the unsigned number in base 36, upper case, at least
 * eleven digits, grouped 3-3-3-rest with dashes: 0x0123456789 reads "000-028-TFC-09". The
 * parser takes the digits at positions 0-2, 4-6, 8-10 and 12-13 of that text.
 */
public final class PenSerial {
	private final long serial;

	public PenSerial(long serial) {
		this.serial = serial;
	}

	@Override
	public String toString() {
		StringBuilder digits = new StringBuilder(Long.toUnsignedString(serial, 36).toUpperCase());
		while (digits.length() < 11) {
			digits.insert(0, '0');
		}
		return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6, 9) + "-"
				+ digits.substring(9);
	}
}
