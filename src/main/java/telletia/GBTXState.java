package telletia;

public enum GBTXState {

	/**
	 * Each ordinal equals the code in the trailing comment, read as binary. For example, Idle is
	 * ordinal 25, binary 11001. Keep this order.
	 */
	reset,				// 0x00 0000
	waitVCOstable,			// 0x00 0001
	FCLRN,				// 0x00 0010
	Contention,			// 0x00 0011
	FSETP,				// 0x00 0100
	Update,				// 0x00 0101
	pauseForConfig,			// 0x00 0110
	initXPLL,			// 0x00 0111
	waitXPLLLock,			// 0x00 1000
	resetDES,			// 0x00 1001
	waitDESLock,			// 0x00 1010
	resetRXEPLL,			// 0x00 1011
	waitRXEPLLLock,			// 0x00 1100
	resetSER,			// 0x00 1101
	waitSERLock,			// 0x00 1110
	resetTXEPLL,			// 0x00 1111
	waitTXEPLLLock,			// 0x01 0000
	dllReset,			// 0x01 0001
	waitdllLocked,			// 0x01 0010
	paReset,			// 0x01 0011
	initScram,			// 0x01 0100
	resetPSpll,			// 0x01 0101
	waitPSpllLocked,		// 0x01 0110
	resetPSdll,			// 0x01 0111
	waitPSdllLocked,		// 0x01 1000
	Idle,				// 0x01 1001
	/**
	 * other stands for any code above 25.
	 */
	other				// any other value
	
}
