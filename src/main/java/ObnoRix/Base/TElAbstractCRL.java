package ObnoRix.Base;

import java.util.Date;

/**
 * A certificate revocation list as the validator uses it: issuer, update times, extensions, the
 * entry for a certificate, and the check of its signature by its issuer.
 */
public abstract class TElAbstractCRL extends TSBBaseObject
{
	static {fpc_init_typed_consts_helper();};

	public TElAbstractCRL()
	{
		super();
	}

	public abstract TElRelativeDistinguishedName getIssuer();

	public abstract Date getThisUpdate();

	/** When the next list is due; the empty date when the list does not say. */
	public abstract Date getNextUpdate();

	public abstract TElCRLExtensions getExtensions();

	/** The entry revoking the certificate, or null. */
	public abstract TElRevocationItem getCertItem(TElX509Certificate certificate);

	/** 0 when the list's signature verifies with the certificate's key, else an error code. */
	public abstract int validate(TElX509Certificate issuer);

	public static void fpc_init_typed_consts_helper()
	{
	}
}
