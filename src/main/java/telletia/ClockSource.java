/*
 * Lists four clock source choices: xPLL, an external reference, and two test clocks.
 */
package telletia;

public enum ClockSource {
	xPLL,
	EXTERNAL_REF,
	testClock1,
	testClock2,
}
