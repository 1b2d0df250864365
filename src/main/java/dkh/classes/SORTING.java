/*
 * Three sort keys; their ordinal order follows this declaration.
 */
package dkh.classes;

public enum SORTING {
    DOOR_NUMBER,
    USER_ID,
    NAME
}
