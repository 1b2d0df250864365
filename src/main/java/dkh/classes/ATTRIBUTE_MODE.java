/*
 * Four attribute modes, DEFAULT, REGULAR, PARAMETER and EXT_PARAMETER, in this ordinal order.
 */
package dkh.classes;

public enum ATTRIBUTE_MODE { 

	DEFAULT,
	REGULAR,
	PARAMETER,
	EXT_PARAMETER

}
