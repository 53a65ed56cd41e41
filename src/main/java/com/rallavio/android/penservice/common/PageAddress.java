package com.rallavio.android.penservice.common;

/**
 * A page address as the parser packs it: the cell index from bit 40, the cell row from bit 24
 * (16 bits), the cell column from bit 12 and the column step in the low 12 bits. It reads as
 * "section.shelf.book.page"; for example 1688861101088822 reads "1536.670.22.54".
 */
public final class PageAddress {
	private final long address;

	public PageAddress(long address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return (address >>> 40) + "." + ((address >>> 24) & 0xFFFF) + "." + ((address >>> 12) & 0xFFF) + "."
				+ (address & 0xFFF);
	}
}
