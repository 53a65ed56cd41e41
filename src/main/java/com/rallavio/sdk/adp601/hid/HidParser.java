package com.rallavio.sdk.adp601.hid;

import android.util.Log;

import com.rallavio.android.penservice.common.PenSerial;

import java.util.Hashtable;

public abstract class HidParser 
{
	/**
	 * Selects the outgoing framing: 1 writes through sendBytes with a 0x52 0x14 prefix, while 3
	 * and 4 write through usbWriteReport with a 0x14 prefix. Any other value, including the
	 * default 0 before initialize2 runs, makes every send method write nothing. Only the battery
	 * and memory requests treat 3 and 4 differently.
	 */
	private int penType;
	/**
	 * Chooses which clear-to-send bytes answer a request-to-send; it is set by startPgc and never
	 * cleared in this class, so once true it stays true for the life of the instance.
	 */
	private boolean pgcStarted = false;
	/**
	 * Static, so every instance fills the same five-byte buffer; each constructor call replaces
	 * it, and the longest report written here uses four bytes.
	 */
	private static byte[] outputReport = null;
	/**
	 * Rebuilt by each device info report and read whenever a session is opened; being static, the
	 * serial from the most recent device info report is shared by all instances.
	 */
	protected static PenSerial deviceId = null;

	Hashtable table = null;

	// Base coordinates of the trajectory report
	private int rawX = 0;
	private int rawY = 0;
	
	/**
	 * Set only by the device info report and cleared by initialize2; while false, multi and single
	 * position reports send a reset instead of being decoded, and request-to-send reports ask for
	 * pen info instead of granting clear-to-send.
	 */
	private boolean infoReceived = false;
	/**
	 * Vendor and product ids stored from the device info report and passed to onNewSession4 when a
	 * position report opens a session; both stay 0 until that report arrives.
	 */
	private int vendorId = 0;
	private int productId = 0;
	/**
	 * Last battery and memory levels taken from device event reports, kept as raw bytes.
	 */
	private byte batteryLevel = 0;
	private byte memoryLevel = 0;
	
	/**
	 * Static and shared: set true by a device info report or by the first position report that
	 * opens a session, and cleared by resetNewSession and initialize2; pen up and pen down from
	 * non-position events are only forwarded while it is true.
	 */
	protected static boolean sessionStarted = false; // New Session Sending Needed or not flag

	/**
	 * Sequence number the next sequenced event must carry; it is set from the request-to-send
	 * parameter and incremented after each accepted event. A mismatched event does not move it, so
	 * later events keep mismatching until the device sends a request-to-send with a new value.
	 */
	private static byte nextSeqNum = 0;
	/**
	 * Result of the most recent sequence check; it is only read right after it is written.
	 */
	private static boolean seqMismatch = false;
	private static boolean reserved = false;
	/**
	 * Pen info requests still allowed before a request-to-send throws; it counts down from 10 only
	 * while no device info has arrived, and is restored to 10 by initialize2 or just before the
	 * exception. Starting at 10, eleven requests go out and the twelfth request-to-send throws.
	 */
	private static int retryCount = 10;
	
	/**
	 * Rows of threshold, unit and span used by locateCell for cell indices 1152 to 2255. The
	 * chosen row is the first whose threshold exceeds the index modulo 48; its unit becomes
	 * cellUnitX and its span becomes both spans. The thresholds rise and the last is 48, so every
	 * remainder finds a row.
	 */
	private static final short[][] rangeTable = 
	{
		{ 29, 108, 1064 },
		{ 31, 108, 422 },
		{ 33, 108, 776 },
		{ 37, 108, 1465 },
		{ 41, 108, 2044 },
		{ 46, 139, 4031 },
		{ 48, 128, 8192 },
	};
	
	/**
	 * Unit and spans chosen by the latest locateCell call; all three are reset to 0 at the start
	 * of each call and stay 0 when the cell is unsupported.
	 */
	private int cellUnitX = 0;
	private int cellSpanX = 0;
	private int cellSpanY = 0;
	/**
	 * Offsets inside the cell and the three fractional bits of the latest coordinate; the report
	 * handlers combine them as (local << 3) | frac for onCoord2.
	 */
	private int localX;
	private int localY;
	private int fracX;
	private int fracY;
	/**
	 * Cell identifier built by locateCell: the cell index from bit 40 up, the row count from bit
	 * 24, the block count from bit 12 and the column inside the block from bit 0; it is 0 for an
	 * unsupported cell.
	 */
	private long packedCell;
	/**
	 * Slots 0 to 31 are rebuilt with unit and span values on each locateCell call that consults
	 * codeTable; the remaining slots stay null, and that null is what rejects a code of 32.
	 */
	private HidPacketInfo[] cells = new HidPacketInfo[100];
	
	/**
	 * Indexed directly by cell indices below 192, as twelve rows of sixteen entries; each entry
	 * picks a slot of cells whose unit and spans then apply to that cell.
	 */
	private static final byte[] codeTable = 
	{
		1,22,19,24,21,18,32,25,22,32,32,32,32,14,5,28,
		15,10,5,28,7,2,2,31,0,11,18,6,6,27,17,13,
		8,20,12,2,16,29,12,30,9,18,3,20,23,18,18,18,
		2,32,2,5,2,28,2,32,32,32,32,32,26,5,28,32,
		32,32,32,32,32,32,28,28,2,2,5,5,32,32,32,32,
		32,2,2,2,2,2,2,2,2,2,2,5,5,5,5,5,
		4,32,32,32,32,32,32,32,32,32,32,32,32,32,26,5,
		28,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
		32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
		2,2,2,2,2,2,2,2,2,2,28,28,28,28,28,28,
		28,28,31,31,31,31,31,31,2,2,2,2,2,32,32,32,
		32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
	};


	/**
	 * Allocates the shared output buffer; an instance also needs initialize2 before handleReport,
	 * or penType stays 0 and no replies are sent.
	 */
	public HidParser() 
	{    
		outputReport = new byte[5];
	}

	
	/**
	 * Splits a coordinate, given without its three fractional bits, into a cell index and local
	 * offsets, storing the results in the cell fields, packedCell, localX and localY for the
	 * caller to read. Returns 0 on success, or -2 for an unsupported cell after zeroing packedCell
	 * and both offsets. Bits 23 and above of each axis give the cell's column and row, and the low
	 * 23 bits give the position inside it.
	 */
	private int locateCell(long absX, long absY, long absZ) 
	{
		long absCellOffset;
		int cellIndex;
		int cellReportId;
		long relX, relY, relCellX, relCellY;
		long absRelX, absRelY;
		long cellSpanY, cellSpanX, cellUnitX;
		boolean validCellFlag = true;
		
		int cellPosX2, cellPosY2, remainder;
		
		// Example: absX = 8 * 2^23 + 400000 and absY = 4 * 2^23 + 5000 give column 8, row 4,
		// cellIndex 8 + 4 * 48 = 200, absRelX 400000 and absRelY 5000.
		cellPosX2 = (int) (absX >> 23);
		cellPosY2  = (int) (absY >> 23);

		absCellOffset = cellPosX2 + cellPosY2 * 48;
		
		absRelX = absX & ((1 << 23) - 1);
		absRelY = absY & ((1 << 23) - 1);
		// Cleared first so that an unsupported cell leaves zeros in these fields.
		this.cellUnitX = this.cellSpanX = this.cellSpanY = 0;
		
	
		cellIndex = (int) absCellOffset;
		// Indices 0 to 191 are looked up in codeTable; the other supported indices take their
		// values from fixed bands or from rangeTable.
		if (cellIndex < codeTable.length) 
		{
			cellReportId = codeTable[cellIndex];
	
			// The slot table is recreated on each call, so slot values never carry over from an
			// earlier call.
			for (int loop = 0; loop < 32; loop++) 
			{
				this.cells[loop] = new HidPacketInfo(this, 0, 0, 0);
			}
	
			this.cells[0].unitX = 40;
			this.cells[0].spanX = 2700;
			this.cells[0].spanY = 2700;
	
			this.cells[1].unitX = 64;
			this.cells[1].spanX = 8192;
			this.cells[1].spanY = 8192;
	
			this.cells[2].unitX = 256;
			this.cells[2].spanX = 1330;
			this.cells[2].spanY = 2389;
	
			this.cells[3].unitX = 256;
			this.cells[3].spanX = 1092;
			this.cells[3].spanY = 2065;
	
			this.cells[4].unitX = 2517;
			this.cells[4].spanX = 1666;
			this.cells[4].spanY = 1621;
	
			this.cells[5].unitX = 32;
			this.cells[5].spanX = 2164;
			this.cells[5].spanY = 2852;
	
			this.cells[6].unitX = 128;
			this.cells[6].spanX = 958;
			this.cells[6].spanY = 2065;
	
			this.cells[7].unitX = 1024;
			this.cells[7].spanX = 558;
			this.cells[7].spanY = 357;
	
			this.cells[8].unitX = 32;
			this.cells[8].spanX = 708;
			this.cells[8].spanY = 916;
	
			this.cells[9].unitX = 32;
			this.cells[9].spanX = 1344;
			this.cells[9].spanY = 2399;
	
			this.cells[10].unitX = 256;
			this.cells[10].spanX = 1354;
			this.cells[10].spanY = 1202;
	
			this.cells[11].unitX = 256;
			this.cells[11].spanX = 1213;
			this.cells[11].spanY = 1070;
	
			this.cells[12].unitX = 32;
			this.cells[12].spanX = 822;
			this.cells[12].spanY = 1070;
	
			this.cells[13].unitX = 256;
			this.cells[13].spanX = 708;
			this.cells[13].spanY = 916;
	
			this.cells[14].unitX = 32;
			this.cells[14].spanX = 404;
			this.cells[14].spanY = 1004;
	
			this.cells[15].unitX = 128;
			this.cells[15].spanX = 908;
			this.cells[15].spanY = 1584;
	
			this.cells[16].unitX = 16;
			this.cells[16].spanX = 431;
			this.cells[16].spanY = 555;
	
			this.cells[17].unitX = 128;
			this.cells[17].spanX = 1895;
			this.cells[17].spanY = 1566;
	
			this.cells[18].unitX = 512;
			this.cells[18].spanX = 8192;
			this.cells[18].spanY = 8192;
	
			this.cells[19].unitX = 32;
			this.cells[19].spanX = 798;
			this.cells[19].spanY = 1046;
	
			this.cells[20].unitX = 256;
			this.cells[20].spanX = 1344;
			this.cells[20].spanY = 2346;
	
			this.cells[21].unitX = 1024;
			this.cells[21].spanX = 512;
			this.cells[21].spanY = 512;
	
			this.cells[22].unitX = 3114;
			this.cells[22].spanX = 2693;
			this.cells[22].spanY = 2226;
	
			this.cells[23].unitX = 256;
			this.cells[23].spanX = 1344;
			this.cells[23].spanY = 2345;
	
			this.cells[24].unitX = 32;
			this.cells[24].spanX = 1202;
			this.cells[24].spanY = 1354;
	
			this.cells[25].unitX = 128;
			this.cells[25].spanX = 1068;
			this.cells[25].spanY = 3077;
	
			this.cells[26].unitX = 256;
			this.cells[26].spanX = 1330;
			this.cells[26].spanY = 2601;
	
			this.cells[27].unitX = 32;
			this.cells[27].spanX = 1770;
			this.cells[27].spanY = 2709;
	
			this.cells[28].unitX = 32;
			this.cells[28].spanX = 4264;
			this.cells[28].spanY = 4952;
	
			this.cells[29].unitX = 32;
			this.cells[29].spanX = 916;
			this.cells[29].spanY = 1783;
	
			this.cells[30].unitX = 32;
			this.cells[30].spanX = 1092;
			this.cells[30].spanY = 2065;
	
			this.cells[31].unitX = 10;
			this.cells[31].spanX = 3064;
			this.cells[31].spanY = 4864;        
	
			// Entries without a filled cell (e.g. 32) are unsupported
			if (this.cells[cellReportId] != null && this.cells[cellReportId].unitX > 0) 
			{
				this.cellUnitX = this.cells[cellReportId].unitX;
				this.cellSpanX = this.cells[cellReportId].spanX;
				this.cellSpanY = this.cells[cellReportId].spanY;
			} 
			else 
			{
				validCellFlag = false;
			}
		} 
		else if (cellIndex >= 192 && cellIndex < 288) 
		{	
			// Indices 192 to 287 fall into three bands, each repeated 48 indices later, and every
			// index in that range matches one band; index 200 from the example gets unit 256, span
			// X 1330 and span Y 2389.
			if ((cellIndex >= 192 && cellIndex <= 215) || (cellIndex >= 240 && cellIndex <= 263)) 
	        {
	        	this.cellUnitX = 256;
	            this.cellSpanX = 1330;
	            this.cellSpanY = 2389;
	        } 
	        else if ((cellIndex >= 216 && cellIndex <= 227) || (cellIndex >= 264 && cellIndex <= 275)) 
	        {
	        	this.cellUnitX = 32;
	            this.cellSpanX = 4264;
	            this.cellSpanY = 4952;
	        } 
	        else if ((cellIndex >= 228 && cellIndex <= 239) || (cellIndex >= 276 && cellIndex <= 287)) 
	        {
	        	this.cellUnitX = 32;
	            this.cellSpanX = 2164;
	            this.cellSpanY = 2852;
	        } 
		} 
		else if (cellIndex >= 1152 && cellIndex < 2256) 
		{
			// Because the index is column + row * 48, the remainder is the column. Example:
			// cellIndex 1234 leaves 1234 - 25 * 48 = 34, and the first threshold above 34 is 37,
			// so unit 108 and both spans 1465 are used.
			remainder = cellIndex % 48;
	
			for(int loop = 0; loop < rangeTable.length; loop++)
			{
				int value = rangeTable[loop][0];
				if(remainder < value)
				{
					int unitX = rangeTable[loop][1];
					int span = rangeTable[loop][2];
					
					this.cellUnitX = unitX;
					this.cellSpanY = this.cellSpanX = span;
					break;
				}
			}
		} 
		else 
		{
			// Indices 288 to 1151, and any from 2256 up, have no cell parameters.
			validCellFlag = false;
		}

		// Copied into long locals so the products below are computed in long arithmetic.
		cellUnitX = this.cellUnitX;
		cellSpanX = this.cellSpanX;
		cellSpanY = this.cellSpanY;
		
		if (!validCellFlag) 
		{
			this.packedCell = 0;
			this.localY = 0;
			this.localX = 0;
	
			return -2;
		} 
		else 
		{
			// ####################################################
			// Important routine to calculate the absolute coord
			// ####################################################

			// Y
			relY = absRelY;
			// Y splits into whole cellSpanY rows plus a remainder, which becomes localY; in the
			// example 5000 / 2389 gives 2 rows, and 5000 - 4778 leaves 222.
			relCellY = (relY / cellSpanY);
			relY -= relCellY * cellSpanY;
			absRelY = relY;

			// X must use original absCellId
			absCellOffset = cellIndex;   
			relX = absRelX;
			// X splits on two levels: first into blocks of cellUnitX * cellSpanX, then the rest
			// into columns of cellSpanX, and what remains becomes localX. In the example a block
			// is 256 * 1330 = 340480, so 400000 gives relCellX 1 with 59520 left; 59520 / 1330
			// gives relX 44, and 59520 - 44 * 1330 leaves 1000.
			relCellX = (relX / (cellUnitX * cellSpanX));
			relX -= relCellX * cellUnitX * cellSpanX;
			relX = (relX / cellSpanX);
			// After this subtraction absRelX equals the original absRelX modulo cellSpanX, and
			// relX is always below cellUnitX.
			absRelX -= relCellX * cellSpanX * cellUnitX + relX
					* cellSpanX;

			this.packedCell = 0;
			// The example packs as 200 << 40 | 2 << 24 | 1 << 12 | 44.
			this.packedCell |= absCellOffset << 40;
			this.packedCell |= relCellY << 24;
			this.packedCell |= relCellX << 12;
			this.packedCell |=  relX;
			
			this.localX = (int) (absRelX);               
			this.localY = (int) (absRelY);
			return 0;
		}
	}
	
	/**
	 * Assembles four bytes with b[0] as the lowest. The OR is done in int, so a set top bit yields
	 * a negative long, which is why callers mask with 0xFFFFFFFFL. A null array, or one that is
	 * not four bytes long, gives 0. Example: bytes 10 27 00 00 in hex give 0x2710, that is 10000.
	 */
	private static long readLittleEndianInt(byte[] b) 
	{
		if (b != null && b.length == 4) 
		{
			return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16
					| (b[1] & 0xff) << 8 | (b[0] & 0xff);
		} 
		else 
		{
			return 0;
		}
	}
	

	/**
	 * For pen types 3 and 4 writes the three bytes 0x14 0x01 0x01 through usbWriteReport; pen type
	 * 1 sends nothing here. It is used when a position report arrives before device info.
	 */
	private void sendReset()
	{
		Log.d("HidParsor", "[SDK_601]outputReportReset] Reset Start");
		if( penType == 3 || penType == 4 )
		{
			outputReport[0] = 0x14;
			outputReport[1] = 0x01;
			outputReport[2] = 0x01;
			outputReport[3] = 0x00;
			usbWriteReport(outputReport, 3);
		}		
	}
	
	/**
	 * Answers an ack request with 0x02 for ack or 0x03 for nack, followed by the sequence number.
	 * Pen type 1 gets four bytes including the 0x52 0x14 prefix through sendBytes; types 3 and 4
	 * get three bytes including the 0x14 prefix through usbWriteReport.
	 */
	private void sendSeqAck(boolean ack, byte seq )
	{
		Log.d("HidParsor", "[SDK_601]outputReportHostSeqAck][CYH] ACK RESPONSE - Ack: " + ack + " seq: " + (0x00FF & (short) seq));
		
		if( penType == 1 )
		{					    
			outputReport[0] = 0x52;
			outputReport[1] = 0x14;
			
			if( ack == true )
			{
				// Send ACK
				outputReport[2] = 0x02;
			}
			else
			{
				// Send NACK
				outputReport[2] = 0x03;
			}
			outputReport[3] = seq;
			sendBytes(outputReport, 0, 4);
		}
		else if( penType == 3 || penType == 4 )
		{	
			outputReport[0] = 0x14;
			
			if( ack == true )
			{
				// Send ACK
				outputReport[1] = 0x02;
			}
			else
			{
				// Send NACK
				outputReport[1] = 0x03;
			}
			outputReport[2] = seq;
			usbWriteReport(outputReport, 3);
		}		
	}
	
	/**
	 * Formats bytes from start up to but not including end as two-digit lowercase hex, each
	 * followed by a space, so {0x0A, 0xFF} gives "0a ff "; both bounds must lie within the array.
	 */
	public static String hexDump(byte[] bytes, int start, int end) 
	{
		StringBuilder sb = new StringBuilder();
		
		for (int i = start; i < end; i++) 
		{
			if ((0x00FF & (short) bytes[i]) < 0x10) 
			{
				sb.append("0");
			}
			
			sb.append(Integer.toHexString(0x00FF & (short) bytes[i])).append(" ");
		}

		return sb.toString();
	}
	
	/**
	 * Asks the pen for its info with subcode 0x00: 0x52 0x14 0x00 through sendBytes for pen type
	 * 1, or 0x14 0x00 through usbWriteReport for types 3 and 4.
	 */
	private void sendPenInfoRequest()
	{
		Log.d("HidParsor", "[SDK_601]outputReportPenInfo] PENINFO REQ.....");
		if( penType == 1 )
		{
			outputReport[0] = 0x52;
			outputReport[1] = 0x14;
			outputReport[2] = 0x00;
			
			sendBytes(outputReport, 0, 3);
		}
		else if( penType == 3 || penType == 4 )
		{
			outputReport[0] = 0x14;
			outputReport[1] = 0x00;
												
			usbWriteReport(outputReport, 2);
		}		
	}
	
	/**
	 * Reads the byte as unsigned; lower raw values give higher output. Raw values above 159 give
	 * 0; otherwise the result is (160 - raw) * 0.7875, plus 0.5, truncated. Raw 0 gives 126.5,
	 * stored as 126; raw 100 gives 47.75, stored as 47; raw 159 gives 1. The output therefore
	 * stays within 0 to 126.
	 */
	protected static byte toPressure(byte b) 
	{
		short us = (short) (0x00FF & (short) b);
	
		if( us > 159 )
			return (byte)0x00;
		else
		{
			float fRet;
			byte retByte = 0;
			
			fRet = (float) (0xA0 - us);
			fRet *= 0.7875;
			
			// Round to nearest
			fRet += 0.5;
			
			retByte = (byte) fRet;
			
			return retByte;
		}
	}
	
	/**
	 * Byte arithmetic, so 127 is followed by -128, which the log shows as 128, and unsigned 255
	 * wraps to 0.
	 */
	private static void advanceSeqNum()
	{
		nextSeqNum++;
		Log.i("HidParsor", "[ADP601] #### next seq num ----------------------------------> " + (0x00FF & (short) nextSeqNum));
	}
	
	/**
	 * Only compares and never touches nextSeqNum; resynchronising is left to request-to-send
	 * handling.
	 */
	private static boolean checkSeqMismatch( byte seqNum )
	{
		boolean bRet = false;
		
		if( seqNum != nextSeqNum )
		{
			Log.e("HidParsor", "[ADP601] #### !!!!!!!!!!!!!!!! seq mis-matched - R: " + (0x00FF & (short) seqNum) + " E:" + (0x00FF & (short) nextSeqNum));
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * Makes the next position report call onNewSession4 before its coordinate; because the flag is
	 * static, every instance sees the change.
	 */
	public static void resetNewSession()
	{
		Log.d("HidParsor", "[PGPenService:CMLog] reset the newSession flag()");
		sessionStarted = false;
	}

	/**
	 * Called when the service's clients let go: the readers drop the open session, so the next
	 * report opens a new one for whoever binds next.
	 */
	public static void stopReaders()
	{
		resetNewSession();
	}

	/**
	 * PenUp notification.
	 */
	public abstract int  onPenUp();
	/**
	 * PenDown notification.
 	 */
	public abstract int  onPenDown();
	public abstract int  onNewSession4(long tickCount, int vid, int pid, String pen_serial_id);
	/**
	 * Receives packedCell, the local X and Y with three fractional bits, and a pressure. For
	 * position reports the pressure is toPressure output; for trajectory records it is the raw
	 * five bits of the record header.
	 */
	public abstract int  onCoord2(long tickCount, long cell_id, short rel_x, short rel_y, byte f);
	/**
	 * Receives 1 to 5 for non-position event ids 0 to 4, from both single and multi reports.
	 */
	public abstract int  onStatus(int status);
	public abstract int onBatteryLevel(byte level);
	public abstract int onMemoryLevel(byte level);
	/**
	 * Output path used for pen type 1.
	 */
	protected abstract void sendBytes(byte[] data, int offset, int length);
	
	/**
	 * Decodes one input report. type picks the layout: 3 and 4 put one extra byte before the
	 * payload, so every index shifts by typeOffset 1. vendorType selects the report kind, and
	 * reportType is only logged for unknown kinds. Any exception, including index errors on short
	 * reports and the Abnormal USB State exception, reaches the caller unchanged.
	 */
	protected final void handleReport(int type, byte reportType, byte vendorType, byte[] encode)
	{
		byte localBuffer4[] = new byte[4];
		byte[] localBuffer25 = new byte[25];
		byte multiEventId = 0;
		int typeOffset;
		
		try
		{    
			if( type == 3 || type == 4 )
			{
				typeOffset = 1;
			}	
			else
			{
				typeOffset = 0;
			}
			
			// The label lets checks inside the nested switch and while loops abandon the whole
			// report at once; records after that point in the same report are not processed.
			reportSwitch:
			switch (vendorType) 
			{
			case 5:
				Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_REPORT " + encode[0+typeOffset]);
				// Device event report: the event code is the first payload byte, and for battery
				// and memory levels the level is the next byte, stored and then forwarded; other
				// codes are only logged.
				switch( encode[0+typeOffset] )
				{
					case 1:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_DEVICE_STARTED Received");
						break;
					case 5:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_CTS_RECEIVED Received");
						break;
					case 19:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_OPERATION_MODE_STATUS Received");
						break;
					case 6:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_BT_DISCONNECTED Received");
						break;
					case 17:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_ERASE_MEMORY_REPORY Received");
						break;
					case 18:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_HOVER_MODE_REPLY Received");
						break;
					case 7:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_BATTERY_STATUS Received");
						break;
					case 15:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_REMAINING_BATTERY_CAPACITY Received : " + this.batteryLevel);
						this.batteryLevel = encode[1+typeOffset];
						onBatteryLevel(this.batteryLevel);
						break;
					case 16:
						Log.d("HidParsor", "[HidHandleMessage] DEVICE_EVENT_MEMORY_FILL_LEVELReceived");
						this.memoryLevel = encode[1+typeOffset];
						onMemoryLevel(this.memoryLevel);
						break;
					default:
						Log.d("HidParsor", "[HidHandleMessage] Unknown DEVICE_EVENT Received (" + encode[0] + ")");
						break;
				}
				break;
	        case 11:
				// Multi reports are not decoded until device info has arrived; the whole report is
				// dropped after the reset.
				if( !this.infoReceived )
				{
					Log.e("HidParsor", "[HidHandleMessage] Request PenInfo sent.....");
					// Send reset instead of PenInfo
					sendReset();
					
					break;
				}
	        	
	        	// Received Multi Reports
				int posOffset = 1 + typeOffset;
				// This byte bounds the record loop, and posOffset is compared with it as an
				// absolute index into encode. Records start right after it, and the loop also
				// stops at the end of the array.
				byte packetSize = encode[typeOffset];
				
				while(posOffset < packetSize && posOffset < encode.length)
				{		
					switch( encode[posOffset] )
					{
						// Non-position record, three bytes: record id, event id in the low five
						// bits, and sequence number.
						case 15:
							
							Log.d("HidParsor", "[HidHandleMessage] MULTI_REPORT::DEVICE_NON_POSTITION REPORT ID");
							if (posOffset + 3 > encode.length)
							{
								Log.e("HidParsor", "[HidHandleMessage] MULTI_REPORT::Truncated non position report");
								break reportSwitch;
							}
							posOffset++;
							
							multiEventId = (byte) (encode[posOffset++] & 0x1F);
							
							byte seqNo = encode[posOffset++];
		    			
		    				// Check Sequence Match
		    				seqMismatch = checkSeqMismatch(seqNo);
											
							//-------------------------------------------------------
							// Deal with the real Non Position Rxed for that  ID
							//-------------------------------------------------------
		    				if( seqMismatch == false )
		    				{
		    					// Event ids 0 to 4 become onStatus 1 to 5, while 5 and 6 are pen
		    					// down and pen up, forwarded only inside a session; any accepted
		    					// id, known or not, advances the expected sequence number.
		    					if( multiEventId == 0 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - DECODE FAILED - SEQ:" + (0x00FF & (short) seqNo));
		    						onStatus(1);
		    					}
		    					else if( multiEventId == 1 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - LOCKED SEGMENT - SEQ:" + (0x00FF & (short) seqNo));
		    						onStatus(2);
		    					}
		    					else if( multiEventId == 2 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - NON ANOTO PAPER - SEQ:" + (0x00FF & (short) seqNo));
		    						onStatus(3);
		    					}
		    					else if( multiEventId == 3 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - FRAME SKIPPED - SEQ:" + (0x00FF & (short) seqNo));
		    						onStatus(4);
		    					}
		    					else if( multiEventId == 4 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - CAMERA RESTARTED - SEQ:" + (0x00FF & (short) seqNo));
		    						onStatus(5);
		    					}
		    					else if( multiEventId == 5 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - pen down - SEQ:" + (0x00FF & (short) seqNo));
		    						if( sessionStarted == true )								
		    						{
		    							onPenDown();
		    						}
		    					}
		    					else if( multiEventId == 6 )
		    					{
		    						Log.d("HidParsor", "[HidHandleMessage] MR - pen up - SEQ:" + (0x00FF & (short) seqNo));
		    						if( sessionStarted == true )				
		    						{
		    							onPenUp();
		    						}
		    					}
							
		    					// Increase next seq number
		    					advanceSeqNum();							
		    				}
		    				else
		    				{
		    					// On a mismatch the event is dropped and the expected number is
		    					// kept.
		    					Log.i("HidParsor", "[HidHandleMessage] MR - onNoCoord()::Discard event");
		    				}
		    				break;
						// Position record, eleven bytes: record id, X and Y as 32-bit
						// little-endian, raw pressure, and sequence number.
						case 14:
							if (posOffset + 11 > encode.length)
							{
								Log.e("HidParsor", "[HidHandleMessage] MULTI_REPORT::Truncated position report");
								break reportSwitch;
							}
							posOffset++; // Skip type ID
							localBuffer4[0] = encode[posOffset++];
							localBuffer4[1] = encode[posOffset++];
							localBuffer4[2] = encode[posOffset++];
							localBuffer4[3] = encode[posOffset++];
							long logicalX = readLittleEndianInt(localBuffer4);
							localBuffer4[0] = encode[posOffset++];
							localBuffer4[1] = encode[posOffset++];
							localBuffer4[2] = encode[posOffset++];
							localBuffer4[3] = encode[posOffset++];
							long logicalY = readLittleEndianInt(localBuffer4);
							
							// Masking undoes the sign extension from readLittleEndianInt; the low
							// three bits are kept as the fraction and the rest goes to locateCell.
							// Example: X = 69 gives fracX 5 and passes 8.
							long lX = 0x0FFFFFFFFL & logicalX;
			                long lY = 0x0FFFFFFFFL & logicalY;
			                
			                fracX = (int) (((1 << 3) - 1L) & lX);	// fractional part of by-text-line-coordinate
			                fracY = (int) (((1 << 3) - 1L) & lY);	// fractional part of by-text-line-coordinate
			
			                // An unsupported cell abandons the rest of the report before the
			                // pressure and sequence bytes are read, so nextSeqNum is not advanced
			                // for this record.
			                if (this.locateCell(lX >> 3, lY >> 3, 0) < 0) 
			                {                	
			                	Log.e("HidParsor", "[HidHandleMessage] Not supported pattern-2");
			                	break reportSwitch;
			                }
		
							byte fsr = encode[posOffset++];
							fsr = toPressure(fsr);
							byte sequenceNum = encode[posOffset++];
							
							seqMismatch = checkSeqMismatch(sequenceNum);
							
							Log.d("HidParsor", "[HidHandleMessage] bTimetoSendNewSession ???? " + sessionStarted);
							// A session is opened while none is open, and this happens before the
							// sequence check, so a record that is then discarded still opens the
							// session.
							if (sessionStarted == false) 
							{
								Log.d("HidParsor", "[HidHandleMessage] onNewSession()- INPUT_REPORT_ID_DEVICE_POSITION");
								Log.d("HidParsor", "[HidHandleMessage] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + deviceId.toString());
								onNewSession4(System.currentTimeMillis(), this.vendorId, this.productId, deviceId.toString());
								sessionStarted = true;
							}
							else 
							{
								Log.d("HidParsor", "[HidHandleMessage] Don't send NewSession since bTimetoSendNewSession is false");
							}
							
							Log.e("HidParsor", "[HidHandleMessage] MR - X: " + (localX << 3)  + " Y:" + (localY << 3) + " FSR: " + fsr + ".............................. SEQ: " + (0x00FF & ((short) sequenceNum)));
							// The local offset is shifted left by three and the fraction restored
							// in the low bits, then cast to short. Only a matching sequence number
							// delivers the coordinate and advances the expected number.
							if( seqMismatch == false )
							{
								onCoord2(System.currentTimeMillis(), packedCell, (short) ((localX << 3) | fracX), (short) ((localY << 3) | fracY), fsr);
								// Increase next seq number
								advanceSeqNum();
							}
							else
							{
								Log.i("HidParsor", "[HidHandleMessage] MR - onCoord()::Discard event");
							}
							
							break;
						default:
							Log.e("HidParsor", "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							Log.e("HidParsor", "[HidHandleMessage] MULTI_REPORT::UNKNOWN ID : " + multiEventId + " PacketSize: " + packetSize );
							Log.e("HidParsor", "[HidHandleMessage] Input Data dump :" + hexDump(encode, 0, Math.min(packetSize, encode.length)));
							Log.e("HidParsor", "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							
							// Move encode buffer, increase sequence num and skip
							posOffset += packetSize;
							advanceSeqNum();
							break;
					}
					
					// Pauses one millisecond between records; an interrupt here surfaces as
					// InterruptedException through the rethrow at the end.
					Thread.sleep(1L);
				}
				break;
			// Trajectory report: no device info, session or sequence check applies. The length
			// comes from the byte at 1 + typeOffset, which is skipped along with the two bytes
			// after it, and each record's top three bits select its kind.
			case 12:
				posOffset = 1 + typeOffset;
				packetSize = encode[posOffset];
				// Skip the header
				posOffset += 3;
				byte trajFsr;
				
	            while (posOffset < packetSize && posOffset < encode.length) 
	            {
	            	// Example: header 0x86 masks to 0x80, read as byte -128, a pen event whose
	            	// code 6 calls onPenUp; header 0x25 masks to 0x20, an absolute record with
	            	// pressure 5.
	            	switch ((byte) (encode[posOffset] & 0xE0)) 
	            	{
	            	case -128:
	            		// Pen event, 6 is pen up
	            		switch ((byte) (encode[posOffset] & 0x1F))
	            		{
	            		case 6:
	            			onPenUp();
	            			break;
	            		default:
	            			break;
	            		}
	            		// Pen event records are two bytes; codes other than 6 are skipped.
	            		posOffset += 2;
	            		break;
	            	// Absolute record, ten bytes: a header with pressure in its low five bits, X
	            	// and Y as 32-bit little-endian, and one byte skipped unread; the bounds check
	            	// covers the nine bytes actually read. X and Y are kept in rawX and rawY as
	            	// the base for later relative records.
	            	case 32:
	            		// Absolute coordinates
	            		if (posOffset + 9 > encode.length)
	            		{
	            			Log.e("HidParsor", "[HidHandleMessage] Truncated trajectory report");
	            			break reportSwitch;
	            		}
	            		// Trajectory pressure is the raw five-bit value and does not go through
	            		// toPressure.
	            		trajFsr = (byte) (encode[posOffset++] & 0x1F);
	            		localBuffer4[0] = encode[posOffset++];
	            		localBuffer4[1] = encode[posOffset++];
	            		localBuffer4[2] = encode[posOffset++];
	            		localBuffer4[3] = encode[posOffset++];
	            		this.rawX = (int) readLittleEndianInt(localBuffer4);
	            		localBuffer4[0] = encode[posOffset++];
	            		localBuffer4[1] = encode[posOffset++];
	            		localBuffer4[2] = encode[posOffset++];
	            		localBuffer4[3] = encode[posOffset++];
	            		this.rawY = (int) readLittleEndianInt(localBuffer4);
	            		posOffset++;
	            		
	            		long absX = 0x0FFFFFFFFL & this.rawX;
	            		long absY = 0x0FFFFFFFFL & this.rawY;
	            		fracX = (int) (((1 << 3) - 1L) & absX);
	            		fracY = (int) (((1 << 3) - 1L) & absY);
	            		if (this.locateCell(absX >> 3, absY >> 3, 0) < 0) 
	            		{
	            			Log.e("HidParsor", "[HidHandleMessage] Not supported pattern-3");
	            			break reportSwitch;
	            		}
	            		
	            		onCoord2(System.currentTimeMillis(), packedCell, (short) ((localX << 3) | fracX), (short) ((localY << 3) | fracY), trajFsr);
	            		break;
	            	// Relative record, six bytes: a header with pressure, signed 16-bit X and Y
	            	// deltas, and one byte skipped unread. The deltas are added to rawX and rawY,
	            	// which are not updated, so each relative record is measured from the last
	            	// absolute record.
	            	case 64:
	            		// Coordinates relative to the last absolute ones
	            		if (posOffset + 5 > encode.length)
	            		{
	            			Log.e("HidParsor", "[HidHandleMessage] Truncated trajectory report");
	            			break reportSwitch;
	            		}
	            		trajFsr = (byte) (encode[posOffset++] & 0x1F);
	            		localBuffer4[0] = encode[posOffset++];
	            		localBuffer4[1] = encode[posOffset++];
	            		localBuffer4[2] = 0;
	            		localBuffer4[3] = 0;
	            		// The upper two bytes are zero, so the cast to short reads the 16-bit
	            		// value as signed: bytes FE FF give 0xFFFE, which becomes -2.
	            		short delX = (short) readLittleEndianInt(localBuffer4);
	            		localBuffer4[0] = encode[posOffset++];
	            		localBuffer4[1] = encode[posOffset++];
	            		localBuffer4[2] = 0;
	            		localBuffer4[3] = 0;
	            		short delY = (short) readLittleEndianInt(localBuffer4);
	            		posOffset++;
	            		
	            		// Example: with rawX 4096 and delX -2 the sum is 4094, which gives fracX 6
	            		// and passes 511 to locateCell.
	            		long dxL = (this.rawX & 0x0FFFFFFFFL) + delX;
	            		long dyL = (this.rawY & 0x0FFFFFFFFL) + delY;
	            		fracX = (int) (((1L << 3) - 1) & dxL);
	            		fracY = (int) (((1L << 3) - 1) & dyL);
	            		if (this.locateCell(dxL >> 3, dyL >> 3, 0) < 0) 
	            		{
	            			Log.e("HidParsor", "[HidHandleMessage] Not supported pattern-4");
	            			break reportSwitch;
	            		}
	            		
	            		onCoord2(System.currentTimeMillis(), packedCell, (short) ((localX << 3) | fracX), (short) ((localY << 3) | fracY), trajFsr);
	            		break;
	            	// Any other top-bit pattern ends processing of the report.
	            	default:
	            		break reportSwitch;
	            	}
	            	
	            	Thread.sleep(1L);
	            }
	            break;
			// Device info report: marks info as received and rebuilds deviceId from eight
			// little-endian bytes starting at payload offset 2. It reads the vendor and product
			// ids as 16-bit little-endian values at payload offsets 20 and 22. It always opens a
			// session, even if one is already open.
			case 9:
				Log.e("HidParsor", "[HidHandleMessage] DEVICE_INFO_REPORT#1");
							
				this.infoReceived = true;
				
				long localDeviceId = (long) encode[2+typeOffset] & 0x00FF;
		        localDeviceId |= ((long) encode[3+typeOffset] & 0x00FF) << 8;
		        localDeviceId |= ((long) encode[4+typeOffset] & 0x00FF) << 16;
		        localDeviceId |= ((long) encode[5+typeOffset] & 0x00FF) << 24;
		        localDeviceId |= ((long) encode[6+typeOffset] & 0x00FF) << 32;
		        localDeviceId |= ((long) encode[7+typeOffset] & 0x00FF) << 40;
		        localDeviceId |= ((long) encode[8+typeOffset] & 0x00FF) << 48;
		        localDeviceId |= ((long) encode[9+typeOffset] & 0x00FF) << 56;

				deviceId = new PenSerial(localDeviceId);
				
				localBuffer25[0] = (byte) deviceId.toString().charAt(0);
				localBuffer25[1] = (byte) deviceId.toString().charAt(1);
				localBuffer25[2] = (byte) deviceId.toString().charAt(2);
				localBuffer25[3] = (byte) deviceId.toString().charAt(4);
				localBuffer25[4] = (byte) deviceId.toString().charAt(5);
				localBuffer25[5] = (byte) deviceId.toString().charAt(6);
				localBuffer25[6] = (byte) deviceId.toString().charAt(8);
				localBuffer25[7] = (byte) deviceId.toString().charAt(9);
				localBuffer25[8] = (byte) deviceId.toString().charAt(10);
				localBuffer25[9] = (byte) deviceId.toString().charAt(12);
				localBuffer25[10] = (byte) deviceId.toString().charAt(13);
				
				localBuffer25[11] = encode[10+typeOffset];
				localBuffer25[12] = encode[11+typeOffset];
				localBuffer25[13] = encode[12];
				localBuffer25[14] = encode[13];
				localBuffer25[15] = encode[19+typeOffset];
				localBuffer25[16] = encode[18+typeOffset];
				localBuffer25[17] = encode[17+typeOffset];
				localBuffer25[18] = encode[16+typeOffset];
				localBuffer25[19] = encode[15+typeOffset];
				localBuffer25[20] = encode[14+typeOffset];
				
				int vendorId = (0x00FF & (short) (encode[20+typeOffset]));	
				vendorId = (0x00FF & (short) (encode[21+typeOffset])) << 8 |  vendorId;
				
				int productId = (0x00FF & (short) (encode[22+typeOffset]));
				productId = (0x00FF & (short) (encode[23+typeOffset])) << 8 | productId;
				
				// Kept in the fields so that sessions opened later by position reports carry the
				// same ids.
				this.vendorId = vendorId;
				this.productId = productId;

				long tickCount = System.currentTimeMillis();

				Log.d("HidParsor", "[HidHandleMessage] onNewSession:INPUT_REPORT_ID_DEVICE_INFO_REPORT");
				Log.d("HidParsor", "[HidHandleMessage] onNewSession: vid = "  + vendorId + " : pid = " + productId + " : serial = " + deviceId.toString());
				
				onNewSession4(tickCount, vendorId, productId, deviceId.toString());
				
				sessionStarted = true;
				
				break;
			case 13:
				int dataOffset = 0;
				Log.e("HidParsor", "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST");
				
				// Get Request type
				byte requestType = encode[dataOffset + typeOffset];
				
				// Request type 0 is request-to-send: its parameter replaces nextSeqNum, which is
				// how the sequence check resynchronises.
				if( requestType == 0 ) 
				{
					Log.d("HidParsor", "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST_ID_REQUEST_TO_SEND");
					
					byte param1 = encode[dataOffset+1 + typeOffset];
					
				    // Reset the sequence number
					Log.d("HidParsor", "[HidHandleMessage:Startup] Got RTS: #Param1(Next Sequence Num) : " + (0x00FF & (short) param1));
					nextSeqNum = param1;
					
					Log.e("HidParsor", "[SDK_601][CYH] reset_seq_number] next seq num --------> " + (0x00FF & (short) nextSeqNum));
					
					// Before device info arrives, each request-to-send asks for pen info instead
					// of granting clear-to-send, and spends one retry.
					if( infoReceived == false && retryCount >= 0)
					{
						Log.d("HidParsor", "[HidHandleMessage:Startup] Request PenInfo sent.....");
					    // Send PenInfo Request					
						try
						{
							sendPenInfoRequest();
						}
						catch( Exception e )
						{
							Log.e("HidParsor", "[HidHandleMessage:Startup] Exception @ request PenInfo " + e.getMessage());
						}
						
						retryCount--;
					}
					else if(retryCount < 0)
					{
						// Reached once retries are exhausted, whether or not info has since
						// arrived; the counter is restored before throwing so a later attempt
						// starts with a full budget.
						Log.e("HidParsor", "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
						retryCount = 10;
						throw new Exception("Abnormal USB State");
					}
					else
					{
				        // Send CTS Response
						Log.d("HidParsor", "[HidHandleMessage:Startup] CTS sent.....");
						// With info present and retries left, clear-to-send is granted, and its
						// last byte depends on pgcStarted: 0x02 or 0x05 for pen type 1, 0x00 or
						// 0x02 for types 3 and 4.
						if( pgcStarted == false )
						{
							Log.d("HidParsor", "[SDK_601]outputReportCts] SEND CTS....." + hexDump(encode, 1, 2));
							if( penType == 1 )
							{
								Log.d("HidParsor", "[SDK_601]outputReportCts] SEND CTS....." + hexDump(encode, 1, 2));
							    
							    outputReport[0] = 0x52;
							    outputReport[1] = 0x14;
							    outputReport[2] = 0x01;
							    outputReport[3] = 0x02;
							    
							    Log.d("HidParsor", "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_ADP_601");
							    sendBytes(outputReport, 0, 4);
							}
							else if( penType == 3 || penType == 4 )
							{
								outputReport[0] = 0x14;
							    outputReport[1] = 0x01;
							    outputReport[2] = 0x00;
							    
							    usbWriteReport(outputReport, 3);
							    Log.d("HidParsor", "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_USB");
							}
						}
						else
						{
							Log.d("HidParsor", "[SDK_601]outputReportCts] SEND PGC CTS....." + hexDump(encode, 1, 2));
							if( penType == 1 )
							{
								Log.d("HidParsor", "[SDK_601]outputReportCts] SEND PGC CTS....." + hexDump(encode, 1, 2));
							    
							    outputReport[0] = 0x52;
							    outputReport[1] = 0x14;
							    outputReport[2] = 0x01;
							    outputReport[3] = 0x05;
							    sendBytes(outputReport, 0, 4);
							}
							else if( penType == 3 || penType == 4 )
							{
								outputReport[0] = 0x14;
							    outputReport[1] = 0x01;
							    outputReport[2] = 0x02;
							    
							    usbWriteReport(outputReport, 3);
							}
						}
					}
				}
				else if( requestType == 1 )
				{
					// Request type 1 is an ack request carrying first and last sequence numbers;
					// only the last one is compared.
					boolean seqStatus = true;
					
					// Get First Sequence number
					byte firstSeqNo = encode[dataOffset+1 + typeOffset];
					
					// Get Last Sequence number
					byte lastSeqNo  = encode[dataOffset+2 + typeOffset];
					
					Log.d("HidParsor", "[HidHandleMessage:Seq] ACK REQUEST - First: " + (0x00FF & (short) firstSeqNo) + " Last: " + (0x00FF & (short) lastSeqNo) + " Next: " + (0x00FF & (short) nextSeqNum));
					// The last accepted number is one less than the expected one. Example:
					// nextSeqNum 10 means 9 was accepted, so a last value of 9 is acked and 12 is
					// nacked.
					byte currentSeqNo = (byte) (nextSeqNum - 1);					
					Log.d("HidParsor", "[HidHandleMessage:Seq] Current Sequence : " + (0x00FF & (short) currentSeqNo));					
					
					if(currentSeqNo != lastSeqNo)
					{
						Log.e("HidParsor", "[HidHandleMessage:Seq:Control] !!!!!! Set NACK : CurrentSeq: " + (0x00FF & (short) currentSeqNo) + " NextSeq: " + (0x00FF & (short) nextSeqNum) + " LastSeq: " + (0x00FF & (short) lastSeqNo));
						seqStatus = false;
					}
					
					// Without device info, pen info is requested again and a nack is sent whatever
					// the sequence state; no retry is spent here.
					if( infoReceived == false )
					{
						Log.e("HidParsor", "[HidHandleMessage:Startup] Request PenInfo sent.....");
						// Send PenInfo Request					
						sendPenInfoRequest();
						
						Log.e("HidParsor", "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
						sendSeqAck( false, lastSeqNo );
					}
					else
					{
						Log.e("HidParsor", "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
						sendSeqAck( seqStatus, lastSeqNo );	
					}
					
					// Only a request-to-send lowers retryCount, so this throws only when the count
					// is already below 0.
					if(retryCount < 0)
					{
						Log.e("HidParsor", "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
						retryCount = 10;
						throw new Exception("Abnormal USB State");
					}
				}
				break;
			// Single position report: decoded like the multi position record but without a record
			// id. X starts at the payload start, Y four bytes later, raw pressure is at offset 8
			// and the sequence number at 9.
			case 14:
				if( !this.infoReceived )
				{
					Log.e("HidParsor", "[HidHandleMessage] Request PenInfo sent.....");
					// Send reset instead of PenInfo
					sendReset();
					
					break;
				}
				
				// Single position report
				localBuffer4[0] = encode[typeOffset];
				localBuffer4[1] = encode[1 + typeOffset];
				localBuffer4[2] = encode[2 + typeOffset];
				localBuffer4[3] = encode[3 + typeOffset];
				long singleX = readLittleEndianInt(localBuffer4);
				localBuffer4[0] = encode[4 + typeOffset];
				localBuffer4[1] = encode[5 + typeOffset];
				localBuffer4[2] = encode[6 + typeOffset];
				localBuffer4[3] = encode[7 + typeOffset];
				long singleY = readLittleEndianInt(localBuffer4);
				
				long sX = 0x0FFFFFFFFL & singleX;
				long sY = 0x0FFFFFFFFL & singleY;
				
				fracX = (int) (((1 << 3) - 1L) & sX);	// fractional part of by-text-line-coordinate
				fracY = (int) (((1 << 3) - 1L) & sY);	// fractional part of by-text-line-coordinate
				
				// An unsupported cell drops the report before the sequence number is read, so
				// nextSeqNum stays where it was.
				if (this.locateCell(sX >> 3, sY >> 3, 0) < 0) 
				{
					Log.e("HidParsor", "[HidHandleMessage] Not supported pattern-1");
					break;
				}
				
				byte singleFsr = toPressure(encode[8 + typeOffset]);
				byte singleSeqNum = encode[9 + typeOffset];
				
				Log.e("HidParsor", "[HidHandleMessage] SR - DUMP Length: " + encode.length + ":" + hexDump(encode, 0, encode.length));
				Log.d("HidParsor", "[HidHandleMessage] SR - X:" + (localX << 3) + " Y:" + (localY << 3) + " FSR:" + singleFsr + " SEQ:" + (0x00FF & (short) singleSeqNum));
				
				// Check Sequence Match
				seqMismatch = checkSeqMismatch(singleSeqNum);
				
				Log.d("HidParsor", "[HidHandleMessage:CMLog] bTimetoSendNewSession ?? " + sessionStarted);
				// As in the multi path, the session is opened before the sequence check.
				if (sessionStarted == false) 
				{
					Log.d("HidParsor", "[HidHandleMessage:CMLog] onNewSession:INPUT_REPORT_ID_DEVICE_POSITION");
					onNewSession4(System.currentTimeMillis(), this.vendorId, this.productId, deviceId.toString());
					sessionStarted = true;
					Log.d("HidParsor", "[HidHandleMessage:CMLog] onNewSession: vid = " + this.vendorId + " : pid = " + this.productId + " : serial = " + deviceId.toString());
				}
				else 
				{
					Log.d("HidParsor", "[HidHandleMessage:CMLog] Don't send NewSession since bTimetoSendNewSession is false");
				}
				
				if( seqMismatch == false )
				{
					onCoord2(System.currentTimeMillis(), packedCell, (short) ((localX << 3) | fracX), (short) ((localY << 3) | fracY), singleFsr);
					// Increase next seq number
					advanceSeqNum();
				}
				else
				{
					Log.i("HidParsor", "[HidHandleMessage] SR - onCoord()::Discard event");
				}
				break;
			// Single non-position report: the event id is at the payload start and the sequence
			// number follows it.
			case 15:
				Log.d("HidParsor", "[HidHandleMessage] NO POSITION REPORT <<<<< " + hexDump( encode, 0, 1 ) + hexDump( encode, 1, 2 ));
				boolean invalidPacketFlag = false;
				byte nonPositionId = encode[typeOffset];
		    	byte noPosSequenceNum = encode[1 + typeOffset];
		    	
		    	if( nonPositionId == 0 )
		    	{
		    		Log.e("HidParsor", "[HidHandleMessage] SR - DECODE FAILED - SEQ:" + (0x00FF & (short) noPosSequenceNum));
		    	}
		    	else if( nonPositionId == 1 )
		    	{
		    		Log.e("HidParsor", "[HidHandleMessage] SR - LOCKED SEGMENT - SEQ:" + (0x00FF & (short) noPosSequenceNum));
		    	}
		    	else if( nonPositionId == 2 )
		    	{
		    		Log.e("HidParsor", "[HidHandleMessage] SR - NON ANOTO PAPER - SEQ:" + (0x00FF & (short) noPosSequenceNum));
		    	}
		    	else if( nonPositionId == 3 )
		    	{
		    		Log.e("HidParsor", "[HidHandleMessage] SR - FRAME SKIPPED - SEQ:" + (0x00FF & (short) noPosSequenceNum));
		    	}
		    	else if( nonPositionId == 4 )
		    	{
		    		Log.e("HidParsor", "[HidHandleMessage] SR - CAMERA RESTARTED - SEQ:" + (0x00FF & (short) noPosSequenceNum));
		    	}
				else if( nonPositionId == 5 )
				{								
					Log.d("HidParsor", "[HidHandleMessage] SR - PEN DOWN - SEQ:" + (0x00FF & (short) noPosSequenceNum));						
					
				}
				else if( nonPositionId == 6 )
				{						
					Log.d("HidParsor", "[HidHandleMessage] SR - PEN UP - SEQ:" + (0x00FF & (short) noPosSequenceNum));	
				}
				else
				{
					Log.d("HidParsor", "[HidHandleMessage] SR - Unknown - SEQ:" + (0x00FF & (short) noPosSequenceNum));	
					invalidPacketFlag = true;
				}
					
				// Check Sequence Match
				seqMismatch = checkSeqMismatch(noPosSequenceNum);
					    			
				//-------------------------------------------------------
				// Deal with the real Non Position Rxed for that  ID
				//-------------------------------------------------------
				if( invalidPacketFlag == true )
				{
					// An unknown id is dropped but still advances the expected sequence number,
					// whether or not its number matched.
					Log.e("HidParsor", "[HidHandleMessage] SR - Invalid Packet so skipped!!!!!!!!!!!!");
					// Increase next seq number
					advanceSeqNum();
				}
				else
				{
					
					// Matching ids 0 to 4 map to onStatus 1 to 5, and 5 and 6 forward pen down and
					// up only inside a session, as in the multi path.
					if( seqMismatch == false )
	    			{
	    				if( nonPositionId == 0 )
	    				{
	    					onStatus(1);
	    				}
	    				else if( nonPositionId == 1 )
	    				{
	    					onStatus(2);
	    				}
	    				else if( nonPositionId == 2 )
	    				{
	    					onStatus(3);
	    				}
	    				else if( nonPositionId == 3 )
	    				{
	    					onStatus(4);
	    				}
	    				else if( nonPositionId == 4 )
	    				{
	    					onStatus(5);
	    				}
						else if( nonPositionId == 5 )
						{								
	    					if( sessionStarted == true )								
	    					{
	    						onPenDown();
	    					}
						}
						else if( nonPositionId == 6 )
						{						
							if( sessionStarted == true )				
	    					{
	    						onPenUp();
	    					}
						}
	    			
						// Increase next seq number
						advanceSeqNum();
					
	    			}
					else
	    			{
						// On a sequence mismatch, pen up is reported for every known id regardless
						// of sessionStarted, and the expected number is kept.
						onPenUp();
	    				Log.i("HidParsor", "[HidHandleMessage] SR - onNoCoord()::Discard event");
	    			}
				}
				
				
				break;
			default:
				// Unknown vendor types are logged and ignored after a one-millisecond pause.
				Log.e("HidParsor", "[HidHandleMessage] Invalid HID Report type =========================>" + reportType);
				
				Thread.sleep(1L);
				break;
			}
		} 
		catch (Throwable thrown) 
		{
				// sneakyThrow always throws, so this throw exists only for the compiler; the
				// original throwable, checked or not, propagates unwrapped.
				throw HidParser.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased at runtime, so the original object is thrown; with T
		// inferred as RuntimeException, the call site needs no throws clause.
		throw (T) thrown;
	}
	
	/**
	 * Switches request-to-send replies to the alternate clear-to-send bytes; the argument is
	 * ignored and the flag is always set to true.
	 */
	public final void startPgc(boolean paramBoolean) 
	{
		Log.d("PGC", new StringBuilder("SetPgcStart:" + true).toString());
		pgcStarted = true;
	}
	
	/**
	 * Must run before handleReport: it sets the output framing and clears the per-connection
	 * state, so the next request-to-send starts pen info requests with a fresh budget of 10.
	 * nextSeqNum is not reset here; the next request-to-send supplies it.
	 */
	public final void initialize2(int type) 
	{
		Log.d("HidParsor", "[CMLog] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		Log.d("HidParsor", "[CMLog] initialize() Enter ");
		Log.d("HidParsor", "[CMLog] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		
		this.penType = type;
		
		this.infoReceived = false;
		seqMismatch = false;
		sessionStarted = false;
		retryCount = 10;
	}
	
	/**
	 * Requests the battery level with subcode 0x04; pen type 3 only logs that it lacks the
	 * feature, and types other than 1, 3 and 4 send nothing.
	 */
	public final void requestBatteryInfo() throws java.io.IOException
	{
		Log.d("HidParsor", "[SDK_601]outputReportBatteryInfo] BATTERY INFO REQ.....");
		if( penType == 1 )
		{
			outputReport[0] = 0x52;
			outputReport[1] = 0x14;
			outputReport[2] = 0x04;
			sendBytes(outputReport, 0, 3);
		}
		else if( penType == 4 )
		{
			outputReport[0] = 0x14;
			outputReport[1] = 0x04;
			usbWriteReport(outputReport, 2);
		}
		else if( penType == 3 )
		{
			Log.d("HidParsor", "[SDK_601]outputReportBatteryInfo] USB pen doesn't have this feature!!!");
		}
	}
	
	/**
	 * Works like requestBatteryInfo, with subcode 0x05 for the memory fill level.
	 */
	public final void requestMemoryInfo() throws java.io.IOException
	{
		Log.d("HidParsor", "[SDK_601]outputReportMemoryInfo] BATTERY INFO REQ.....");
		if( penType == 1 )
		{
			outputReport[0] = 0x52;
			outputReport[1] = 0x14;
			outputReport[2] = 0x05;
			sendBytes(outputReport, 0, 3);
		}
		else if( penType == 4 )
		{
			outputReport[0] = 0x14;
			outputReport[1] = 0x05;
			usbWriteReport(outputReport, 2);
		}
		else if( penType == 3 )
		{
			Log.d("HidParsor", "[SDK_601]outputReportMemoryInfow] USB pen doesn't have this feature!!!");
		}
	}
	
	/**
	 * The default does nothing, so reset, ack, pen info, clear-to-send, battery and memory
	 * requests for pen types 3 and 4 go nowhere unless a subclass overrides it; pkSize is the
	 * number of leading bytes of the shared buffer to send.
	 */
	protected void usbWriteReport (byte[] outputReport, int pkSize)
	{
		// Intend to leave blank to use this from usb modules
	}
	
}
