/*
 * Declares an empty public final class that has no members.
 */
package ObnoRix.SFTPCommon;

public final class SFTPBBoxCommonJava
{
}
