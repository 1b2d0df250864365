/*
 * Collects message texts for the simple SFTP client; its only code is a public no-argument
 * constructor.
 */
package ObnoRix.SFTPClient;

public final class SBSimpleSftp 
{
  static final String SFailedToWriteFileAttributes = "Failed to write file attributes";
  static final String SFailedToReadFileAttributes = "Failed to read file attributes";
  static final String SMultiElementOperationCancelledIntl = "Multi-element operation cancelled (internal)";
  /**
   * Texts containing %d or %s need a matching argument when formatted, such as an offset number
   * here or an entry name below.
   */
  static final String SResumeOffsetTooLarge = "Resume offset %d is too large";
  static final String STextModeResumeUnsupported = "Resume is not available with ASCII transfers";
  static final String SSecondaryChannelError = "Command tunnel error %d";
  static final String SLocalTargetNotFile = "Destination entry %s exists and is not a file - can not override";
  static final String SLocalSourceNotFile = "Source entry %s exists and is not a file - can not read";
  static final String SUnsupportedDigestAlgorithm = "Unsupported digest algorithm";

  public SBSimpleSftp()
  {
  }

}
