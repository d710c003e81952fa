package dongle;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

public class Dongle implements HidServicesListener{

	//LinkM commands
	static final int LINKM_CMD_NONE			= 0;
	/**
	 * Command codes go into byte 1 of the report. Codes 200 to 209 turn negative as Java bytes but
	 * keep the same bit pattern on the wire.
	 */
	private static final int LINKM_CMD_I2CTRANS		= 1;
	private static final int LINKM_CMD_I2CWRITE		= 2;
	static final int LINKM_CMD_I2CREAD		= 3;
	private static final int LINKM_CMD_I2CSCAN		= 4;
	private static final int LINKM_CMD_I2CCONN		= 5;
	private static final int LINKM_CMD_I2CINIT		= 6;
	private static final int LINKM_CMD_VERSIONGET   = 100;
	private static final int LINKM_CMD_STATLEDSET   = 101;
	static final int LINKM_CMD_STATLEDGET   = 102;
	static final int LINKM_CMD_PLAYERSET	= 103;
	static final int LINKM_CMD_PLAYERGET	= 104;
	static final int LINKM_CMD_EESAVE		= 105;
	static final int LINKM_CMD_EELOAD		= 106;
	private static final int LINKM_CMD_GOBOOTLOAD   = 107;
	private static final int GBT_CMD_VTARGETSET = 200 ;
	static final int GBT_CMD_VTARGETGET = 201 ;
	private static final int GBT_CMD_BURNFUSE = 202 ;
	private static final int GBT_CMD_IO1SET = 203;
	static final int GBT_CMD_IO1GET = 204;
	private static final int GBT_CMD_IO2SET = 205;
	static final int GBT_CMD_IO2GET = 206;
	private static final int GBT_CMD_VFUSESET = 207;
	static final int GBT_CMD_VFUSEGET = 208;
	private static final int GBT_CMD_FUSEPULSE = 209;
	
	/**
	 * The number of bytes in a (incoming) report, for example 17 bytes for GBTX (dongle specific)
	 */
	private byte report_size = 17 ;
	/**
	 * amount of values to read in one burst to the registers of the gbtx (dongle dependent)
	 */
	public int burstSizeToReadRegisters = 15 ;
	
	private static final byte myReportID = 1 ;  //  Report ID used for feature reports.
	private static final byte startByte = (byte)0xda;

	/*
	 * vendor and product IDs of the old and the new dongle
	 */
	int vidOld = 0x20a0 ;
	int pidOld = 0x4110 ;
	int vidNew = 0x16c0 ;
	int pidNew = 0x05df ;

	int MAXDONGLES = 8 ; //maximum number of dongles that are expected in the system
	boolean dongleConnected = false ;

	private HidServices hidServices;

	/**
	 * The device that is currently being used
	 */
	private static HidDevice mydevice;

	/**
	 * Temporary device reference (not used)
	 */
	private static HidDevice mydevice_tmp;

	/**
	 * Array of HidDevices (not used)
	 */
	private static HidDevice[] mydeviceVector;
	
	/**
	 * verbose debug outputs
	 */
	private boolean debug = false ;
	
	/* CONSTRUCTOR(S), METHODS FOR INITIALIZATION AND LOW-LEVEL COMMANDS */
	public Dongle(boolean debug_enable){

		System.out.println("Loading hidapi...");
		// Get HID services
		this.hidServices = HidManager.getHidServices();
		
		//device scanning
		//in this mode only one dongle can be operated. not a vector!!!
		this.hidServices.addHidServicesListener(this);
		
		//some initial USB probing
		this.debug = debug_enable ;

		display_devices();
		System.err.println("dongle with debug? "+debug) ;



		/* USB open can fail, clients must be ready for this */
		try {
			// A failed open is only printed, so the object can exist with no device.
			// getDongleStatus should be checked before any command, because command dereferences
			// mydevice.
			this.open();
		} catch (IOException e) {
			e.printStackTrace();
		}

		

	}


	private synchronized void dongleGBTX() {
		//note that this is called just after opening the device in order to set VTarget and VFuse ports.
		try{
			gbtx_setVTargetLDO((byte) 0x1);
			setVfuse((byte) 0x0);
		}catch(Exception e){
			System.err.println("error while sending command");
			e.printStackTrace();
		}

	}



	/**
	 * Upon opening, the software checks the detected HID devices to find a suitable dongle

	 * @throws IOException
	 */
	private synchronized void open() throws IOException {

		System.err.println("\nAttempting to open a device..");		
		for (HidDevice hidDevice : this.hidServices.getAttachedHidDevices()){
			System.out.println("\t >> " + hidDevice);
			if((hidDevice.getVendorId()==this.vidNew && hidDevice.getProductId()==this.pidNew)
					|| (hidDevice.getVendorId()==this.vidOld && hidDevice.getProductId()==this.pidOld)){
				System.err.println("\t\t >> Dongle detected; "+hidDevice);

				//now we open the device
				if (!dongleConnected) {
					if (hidDevice.isOpen()) {
						System.err.println("\t\t\t >> device already opened. (e1)");
						continue;  //devices that are already open are skipped
					} else {
						System.err.println("\t\t\t >> opening device...");
						boolean devOpen = hidDevice.open() ;
						if (!devOpen) {
							/* If we cannot open the device, simply ignore it. */
							System.err.println("\t\t\t >> error opening device (e2)");
							continue;
						}
						// mydevice is static, so every Dongle instance shares this one active
						// device, while dongleConnected is kept per instance.
						Dongle.mydevice = hidDevice; //we assign it as the active dongle
						this.dongleConnected = true ;

						// This must come after mydevice is assigned, because command sends through
						// mydevice. Its own errors are caught, so opening still completes.
						this.dongleGBTX();            //setting up the VTarget and VFuse ports
						// getFirmwareVersion sends a command. If it fails, the IOException leaves
						// open() even though the device is already assigned.
						System.err.println("\t\t\t >> ok; "+ " current FW: " + Arrays.toString(getFirmwareVersion()) + "; current path: "+ Dongle.mydevice.getPath());
					}
				} else {
					/*
					 * only one active dongle is stored, so another one can not be used.
					 */
					System.err.println("\t\t >> caution - multiple dongles are not supported.");
					System.err.println("\t\t\t >> Dongle in use - getVendorId="+mydevice.getVendorId());
					System.err.println("\t\t\t >> Dongle in use - getProductId="+mydevice.getProductId());
					System.err.println("\t\t\t >> Dongle in use - getPath="+mydevice.getPath());
				}
			}
		}
		System.err.println("endof Attempting to open a device..\n");

		// Only the absence of an assigned device throws here. Devices that were skipped or failed
		// to open are only logged.
		if (Dongle.mydevice == null) {
			throw new IOException("No (free) dongle detected at power up; either no dongles, or they are all in use");
		}
	}

	/**
	 * This reports whether a device is assigned, not whether it is open. close() leaves mydevice
	 * set.
	 */
	public boolean getDongleStatus(){
		//the dongle is available when a device is assigned
		if(Dongle.mydevice==null){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * close the device being used
	 */
	public synchronized void close() {
		if (Dongle.mydevice != null) {
			if (Dongle.mydevice.isOpen()) {
				Dongle.mydevice.close();
				this.dongleConnected = false ;
			}
		}
	}

	/**
	 * Close ALL attached HID devices (not only the one that this Dongle object represents)
	 */
	public synchronized void closeAll() {
		// This closes every attached HID device, including ones that are not dongles, but mydevice
		// is left assigned.
		for (HidDevice hidDevice : this.hidServices.getAttachedHidDevices()) {
			System.out.println(hidDevice);
			hidDevice.close();
		}

		this.dongleConnected  = false;
	}

	public synchronized void display_devices() throws HidException {
		System.out.println("Enumerating attached devices...");
		for (HidDevice hidDevice : this.hidServices.getAttachedHidDevices()) {
			System.out.println("\t>> " + hidDevice);
		}
		System.out.println("(endof) Enumerating attached devices...");
	}



	@Override
	public synchronized void hidDeviceAttached(HidServicesEvent event) {
		try{

			System.err.println("\t >> Device attached: "+event);

			// A device counts as a dongle if it matches either the new or the old vendor/product
			// pair.
			if( 			(event.getHidDevice().getVendorId()==this.vidNew && event.getHidDevice().getProductId()==this.pidNew)
					|| 		(event.getHidDevice().getVendorId()==this.vidOld && event.getHidDevice().getProductId()==this.pidOld)){
				System.err.println("\t\t >> Dongle detected; "+event);

				// Only one dongle is kept. Later matches are logged and left unopened.
				if (this.dongleConnected) {
					// reject it
					System.err.println("\t\t >> caution - multiple dongles are not supported.");
					System.err.println("\t\t\t >> Dongle in use - getVendorId="+Dongle.mydevice.getVendorId());
					System.err.println("\t\t\t >> Dongle in use - getProductId="+Dongle.mydevice.getProductId());
					System.err.println("\t\t\t >> Dongle in use - getPath="+Dongle.mydevice.getPath());
				} else {
					// open it
					if (event.getHidDevice().isOpen()) {
						System.err.println("\t\t\t >> device already opened. (e1)");
					} else {
						System.err.println("\t\t\t >> opening device...");
						boolean devOpen = event.getHidDevice().open() ;
						if (devOpen) {
							Dongle.mydevice = event.getHidDevice();
							this.dongleConnected = true ;
							this.dongleGBTX();
							System.err.println("\t\t\t >> ok; "+ " current FW: " + Arrays.toString(this.getFirmwareVersion()) + "; current path: "+ Dongle.mydevice.getPath());
						} else {
							System.err.println("\t\t\t >> error opening device (e2)");
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void hidDeviceDetached(HidServicesEvent event) {
		/* This method is called when a device that has at some point been attached was
		 * detached from the system. If it is the dongle in use, it is released.
		 */
		try{

			System.err.println("\t>> Device detached: " + event);

			if (Dongle.mydevice != null) {
				// Vendor and product alone would match any dongle of the same type, so the path is
				// also compared. This stops the removal of a second dongle from releasing the one
				// in use.
				if(			(event.getHidDevice().getVendorId() == Dongle.mydevice.getVendorId())
						&&	(event.getHidDevice().getProductId() == Dongle.mydevice.getProductId()) 
						&& 	(event.getHidDevice().getPath().equals(Dongle.mydevice.getPath()) ) 
						) {
					System.err.println("\t\t >> Dongle detected (path dependent!); lost: "+event);
					// Clearing both fields lets the next matching attach event claim a new dongle.
					this.dongleConnected= false;
					Dongle.mydevice = null;
				} else {
					System.err.println("\t\t >> caution - the detached dongle was not the one in use");
					System.err.println("\t\t >> event.getHidDevice().getPath() = "+ event.getHidDevice().getPath());
					System.err.println("\t\t >> mydevice.getPath() = "+ Dongle.mydevice.getPath());
				}
			} else {
				System.err.println("\t\t >> caution - a dongle has been removed but no dongle was in use");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void hidFailure(HidServicesEvent event) {
		System.err.println("HID failure: " + event);
	}



	/**
	 * specific packages of the dongle might have a different length.
	 * @param report_size the amount of bytes used in one report
	 */
	public synchronized void setReportSize(byte report_size) {
		// Every buffer size in command, i2cScan and the read and write limits derives from this
		// value. It needs to be at least 4 to hold the header.
		this.report_size = report_size;
	}

	public synchronized void setBurstSizeToReadRegisters(int amountValues) {
		this.burstSizeToReadRegisters = amountValues;  
	}
	
	public synchronized void command(int cmd, byte[] buf_send, byte[] buf_recv)
			throws IOException {
		// Report layout: byte 0 is the start byte, byte 1 the command code, byte 2 the send
		// length, byte 3 the expected reply length, and the payload starts at byte 4. A send
		// buffer longer than report_size-4 (13 bytes with the default 17) makes the arraycopy
		// throw before anything is sent.
		byte usb_data[] = new byte[this.report_size];

		//NOTE - usb_data[0] holds the start byte; the report ID is passed separately
		//when sending and receiving the feature report.

		usb_data[0] = startByte;
		//add command number to the data vector
		usb_data[1] = (byte) cmd;
		if (buf_send != null) {
			usb_data[2] = (byte) buf_send.length;
			System.arraycopy(buf_send, 0, usb_data, 4, buf_send.length);
		} else {
			usb_data[2] = 0;
		}
		if (buf_recv != null) {
			usb_data[3] = (byte) buf_recv.length;
		} else {
			usb_data[3] = 0;
		}
		
		//sending data
		int val = Dongle.mydevice.sendFeatureReport(usb_data, myReportID);
		// The returned count is the data plus one byte for the report ID, so a full 17-byte report
		// must give 18. Any shorter write is treated as a failed command.
		if (val != this.report_size+1) {
			if (this.debug) System.err.println(Dongle.mydevice.getLastErrorMessage());
			throw new IOException();
		}
		if (this.debug) System.out.println("> [" + val + "]");
		
		// The reply overwrites usb_data in place, so the request bytes cannot be read after this
		// call.
		val = Dongle.mydevice.getFeatureReport(usb_data, myReportID);
		if (val == -1) {
			if (this.debug) System.err.println(Dongle.mydevice.getLastErrorMessage());
			throw new IOException();
		}
		if (this.debug) {
			System.out.print("< [");
			for (byte b : usb_data) {
				System.out.printf(" %02x", b);
			}
			System.out.println("]");
		}

		// The reply data starts at index 1, so buf_recv may hold at most report_size-1 bytes (16
		// by default). A longer buffer makes the arraycopy throw.
		if (buf_recv != null) {
			/*
			 * the returned data starts at the second position (1) of usb_data
			 */
			System.arraycopy(usb_data, 1, buf_recv, 0, buf_recv.length);
		}

	}


	public synchronized void enableBootLoad() throws IOException{
		command(LINKM_CMD_GOBOOTLOAD, null, null);
	}

	/*
	 * Reads the firmware version (two bytes)
	 */
	public synchronized byte[] getFirmwareVersion() throws IOException {
		byte[] recvbuf = new byte[2];
		command(LINKM_CMD_VERSIONGET, null, recvbuf);
		return recvbuf;
	}

	public synchronized void goBootload() throws IOException {
		command(LINKM_CMD_GOBOOTLOAD, null, null);
	}


	/**
	 * Control state of status LED
	 */
	public synchronized void statusLED(int val) throws IOException {
		// Only the low 8 bits of val are sent.
		byte[] cmdbuf = { (byte) val };
		command(LINKM_CMD_STATLEDSET, cmdbuf, null);
	}


	/**
	 * commandi2c - sends an I2C transaction
	 * @param buf_send byte[] with the buffer to send
	 * @param buf_recv byte[] with the buffer to receive
	 */
	public synchronized void commandi2c(byte[]buf_send, byte[] buf_recv) throws IOException {
		command(LINKM_CMD_I2CTRANS, buf_send, buf_recv);
	}

	public synchronized void i2cEnable(boolean state) throws IOException {
		// The dongle receives 1 to connect and 0 to disconnect.
		byte[] cmdbuf = { (byte) (state == true ? 1 : 0) };
		command(LINKM_CMD_I2CCONN, cmdbuf, null);
	}

	public synchronized void i2cInit() throws IOException {
		command(LINKM_CMD_I2CINIT, null, null);
	}

	public synchronized byte[] i2cScan(int start_addr, int end_addr) throws IOException {
		byte[] cmdbuf = { (byte) start_addr, (byte) end_addr };
		// 15 bytes with the default report size. The first byte is the count of addresses found,
		// and the addresses follow it.
		byte[] recvbuf = new byte[this.report_size-2];
		command(LINKM_CMD_I2CSCAN, cmdbuf, recvbuf);
		int cnt = recvbuf[0];
		// A zero or negative count returns null rather than an empty array, so callers must check
		// for null.
		if (cnt > 0) {
			byte[] buf = new byte[cnt];
			for (int i=0; i<cnt; i++) {
				buf[i] = recvbuf[1+i];
			}
			return buf;
		}
		return null;
	}

	public synchronized void cmd(int addr, int cmd, int arg1, int arg2, int arg3) throws IOException {
		byte[] cmdbuf = { (byte) addr, (byte) cmd, (byte) arg1, (byte) arg2, (byte) arg3};
		commandi2c(cmdbuf, null);
	}

	public synchronized void gbtx_setVTargetLDO(byte value) throws IOException {
		command(GBT_CMD_VTARGETSET, new byte[]{value}, null);
	}

	public synchronized void gbtx_setIO1(byte value) throws IOException {
		command(GBT_CMD_IO1SET, new byte[]{value}, null);
	}

	public synchronized void gbtx_setIO2(byte value) throws IOException {
		command(GBT_CMD_IO2SET, new byte[]{value}, null);
	}

	public synchronized void gbtx_burnFuse_depic() throws IOException {
		byte[] read = new byte[10];
		// A 10-byte reply is announced in the header, but the data read back is discarded.
		command(GBT_CMD_BURNFUSE, null, read);
	}

	public synchronized void gbtx_applyFusePulse() throws IOException {
		byte[] read = new byte[10];
		command(GBT_CMD_FUSEPULSE, null, read);
	}

	public synchronized void gbtx_singleWrite(byte gbtxAddress, int registerAddress, byte value) throws IOException {
		// The low byte is whatever is left after removing the high byte. Example: register 300
		// gives high 1 and low 300-256=44.
		int highByte = getByteValue(true,registerAddress);
		command (LINKM_CMD_I2CWRITE, new byte[]{(gbtxAddress),
				//low byte, then high byte of the register address
				(byte)(registerAddress-(highByte*256)),
				(byte)(highByte),

				value},null) ;
	}


	/**
	 * setVfuse (pass to Vfuse LDOs of GBTx)
	 * @param value byte with the Vfuse setting
	 * @throws IOException
	 */
	public synchronized void setVfuse(byte value) throws IOException {
		command(GBT_CMD_VFUSESET, new byte[]{value}, null);
	}



	/**
	 * gbtx_burstWrite method 
	 * @param gbtxAddress
	 * @param registerAddress : register address of the first GBTX register to write to.
	 * @param values byte[] vector with the values to write.
	 * @throws IOException
	 */
	public synchronized void gbtx_burstWrite(byte gbtxAddress, int registerAddress, byte[] values) throws IOException {
		// The three header bytes count against the 13-byte payload limit in command, so one burst
		// can carry at most 10 values with the default report size.
		byte valuesComplete [] = new byte [values.length+3] ; //complete vector with gbtx address and register address
		valuesComplete[0] = gbtxAddress ;

		//low byte, then high byte of the register address
		int highByte = getByteValue(true,registerAddress);
		valuesComplete[1] = (byte)(registerAddress-(highByte*256)) ;
		
		valuesComplete[2] = (byte)(highByte) ;

		//main loop that assigns the values to the command code
		for(int i = 0 ; i < values.length ; i++){
			valuesComplete[3+i] = values[i] ;
		}
				
		//sending just one register address, then all the values
		command(LINKM_CMD_I2CWRITE, valuesComplete, null);
	}


	/**
	 * register reading method 
	 * 
	 * @param gbtxAddress
	 * @param registerAddress  : register address of the first GBTX register to read from.
	 * @param readNumberRegisters
	 * @throws IOException
	 */
	public synchronized byte[] gbtx_read(byte gbtxAddress,int registerAddress, int readNumberRegisters) throws IOException{
		// readNumberRegisters must not exceed report_size-1 (16 by default). The default
		// burstSizeToReadRegisters of 15 stays within this limit.
		byte[] read = new byte[readNumberRegisters];
		int highByte = getByteValue(true,registerAddress);

		command(LINKM_CMD_I2CTRANS, new byte[]{ gbtxAddress,
				//low byte, then high byte of the register address
				(byte)(registerAddress-(highByte*256)),
				(byte)(highByte),

		}, read);

		return read;
	}

	/**
	 * getByteValue method
	 *
	 * @param highByte whether it is the high byte that is requested
	 * @param value int with the value/address the request is based on
	 * @return byte with the value
	 */
	public static synchronized byte getByteValue(boolean highByte, int value){
		//note that only the two lowest bytes of the value are taken into account (two address bytes of the gbtx).
		byte destValue = 0 ;

		int offset = 0 ;
		if(highByte){
			offset = 8 ;
		}
		//bits 0-7 give the low byte, bits 8-15 the high byte
		for(int i = (7+offset) ; i >= (0+offset) ; i--){

			// This walks bits 15 down to 8 (or 7 down to 0) and subtracts each power of two that
			// fits. Example: 4660 (0x1234) with highByte=true gives 18 (0x12). It expects values
			// from 0 to 65535, and negative values give 0.
			if(value >= Math.pow(2, i)){
				value = (int) (value - Math.pow(2, i)) ;
				destValue = (byte) (destValue + Math.pow(2, i-offset));
			}

		}
		return destValue ;
	}
	
	/**
	 * prints a byte array as hex values
	 * @param intro intro of the sequence to be printed out
	 * @param buf byte[] with values to be printed out
	 */
	// a tool function for printing information of the packets
	public static final synchronized void printHexString(String intro, byte[] buf) {
		System.out.print(intro);
		if (buf == null) {
			println("null");
			return;
		}
		for (int i=0; i<buf.length; i++)
			System.out.print("0x" + Dongle.hex(buf[i], 2) + " ");
		println("");
	}
	
	/**
	 * 
	 * @param what value to convert to hex
	 * @param digits digits to retain
	 * @return
	 */
	public static final synchronized String hex (int what, int digits) {
		 // A negative int, such as a sign-extended byte, gives eight hex digits, and only the last
		 // digits are kept. Example: hex((byte)0xAB, 2) gives "AB", and hex(0xAB, 4) gives "00AB".
		 String stuff = Integer.toHexString(what).toUpperCase();
		 int length = stuff.length();
		 if (length > digits) {
			 return stuff.substring(length - digits);
		 }
		 else if (length < digits) {
			 // The padding comes from an 8-character string, so digits may exceed the value's own
			 // length by at most 8.
			 return "00000000".substring(8 - (digits - length)) + stuff;
		 }
		 return stuff;
	}
	
	public static final synchronized void println(String s) {
		 System.out.println(s);
	}
	 /**
	  * 
	  * @param s String with the String to be printed out
	  */
	 public static final synchronized void print(String s) {
		 System.out.print(s);
	}
	 
	 /**
	  * This method is static synchronized, so the class lock is held for the whole sleep, and the
	  * other static synchronized helpers wait until it ends.
	  */
	 public static synchronized void sleepUninterruptibly(long sleepFor, TimeUnit unit) {
		    boolean interrupted = false;
		    try {
		      long remainingNanos = unit.toNanos(sleepFor);
		      long end = System.nanoTime() + remainingNanos;
		      while (true) {
		        try {
		          // TimeUnit.sleep() treats negative timeouts just like zero.
		          TimeUnit.NANOSECONDS.sleep(remainingNanos);
		          return;
		        } catch (InterruptedException e) {
		          interrupted = true;
		          // After an interrupt the sleep restarts with only the remaining time, so the
		          // total delay stays close to the one requested.
		          remainingNanos = end - System.nanoTime();
		        }
		      }
		    } finally {
		      // The interrupt is re-asserted only after the full sleep, so callers can still see
		      // that one happened.
		      if (interrupted) {
		        Thread.currentThread().interrupt();
		      }
		    }
		  }
}
