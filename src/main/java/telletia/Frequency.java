/*
 * Lists four clock frequencies, each double the one before, from 40 to 320 MHz.
 */
package telletia;

public enum Frequency {
	_40MHz,
	_80MHz,
	_160MHz,
	_320MHz;
}
