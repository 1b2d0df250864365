/*
 * Lists ten text choices, NONE among them, with no further data.
 */
package dkh.drawing;

public enum TEXT_SELECTION
{
    NONE,
    USER_ID,
    USER_NUMBER,
    FULL_NAME,
    SHORT_NAME,
    QUALITY_PROFILE,
    FLOOR_TYPE,
    AREA,
    PROGRAM_CODE,
    ALT_PROGRAM_CODE;
}
