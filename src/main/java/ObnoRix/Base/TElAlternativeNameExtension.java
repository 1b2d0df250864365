/*
 * readValue accepts only a constructed SEQUENCE and leaves the reading of it to FContent as
 * GeneralNames; it returns false on any other tag or when FContent rejects the content.
 */
package ObnoRix.Base;

/**
 * The subject or issuer alternative name extension (GeneralNames).
 */
public class TElAlternativeNameExtension extends TElCustomExtension
{
	protected TElGeneralNames FContent = new TElGeneralNames();

	static {fpc_init_typed_consts_helper();};

	public TElAlternativeNameExtension()
	{
		super();
	}

	public TElGeneralNames getContent()
	{
		return FContent;
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		return tag.checkType((byte) 0x30, true) && FContent.loadFromTag((TElASN1ConstrainedTag) tag);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
