/*
 * Lists the selectable link bitrates, with NO_DATA as the first constant.
 */
package telletia;

public enum Bitrate {
	NO_DATA,
	_80MBIT_S,
	_160MBIT_S,
	_320MBIT_S,
}
