/*
 * Lists the kinds of input a Property field can take.
 */
package dkh.classes;

public enum INPUT_TYPE {
    INTEGER_INPUT,
    FLOAT_INPUT,
    ALPHANUM_INPUT,
    TEXT_INPUT,
    SPINNER_INPUT,
    BOOLEAN_INPUT
}
