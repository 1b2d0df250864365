/*
 * Class with only a public empty constructor and no other members.
 */
package ObnoRix.SFTPClient;

public final class SFTPBBoxCliJava 
{

  public SFTPBBoxCliJava()
  {
  }

}
