package ObnoRix.Base;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.freepascal.rtl.TObject;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/**
 * A DNS message in the RFC 1035 wire format: a query the client sends or the response it
 * receives, with its header flags and the records of its answer, authority and additional
 * sections.
 */
public class TElDNSMessage extends TObject
{
	protected Message FMessage;
	protected TElDNSResourceRecordSet FAnswers = new TElDNSResourceRecordSet();
	protected TElDNSResourceRecordSet FAuthorities = new TElDNSResourceRecordSet();
	protected TElDNSResourceRecordSet FAdditionals = new TElDNSResourceRecordSet();

	public TElDNSMessage()
	{
		super();
	}

	void setMessage(Message message)
	{
		FMessage = message;
		fill(FAnswers, Section.ANSWER);
		fill(FAuthorities, Section.AUTHORITY);
		fill(FAdditionals, Section.ADDITIONAL);
	}

	private void fill(TElDNSResourceRecordSet set, int section)
	{
		set.clear();
		for (Record r : FMessage.getSection(section))
			set.FItems.add(TElDNSResourceRecord.create(r));
	}

	/**
	 * Reads the message from its wire form; a malformed message throws UncheckedIOException.
	 */
	public void loadFromBuffer(byte[] buffer)
	{
		try
		{
			setMessage(new Message(buffer));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public byte[] saveToBuffer()
	{
		return FMessage.toWire();
	}

	public TElDNSResourceRecordSet getAnswers()
	{
		return FAnswers;
	}

	public TElDNSResourceRecordSet getAuthorities()
	{
		return FAuthorities;
	}

	public TElDNSResourceRecordSet getAdditionals()
	{
		return FAdditionals;
	}

	public boolean getAuthoritative()
	{
		return FMessage != null && FMessage.getHeader().getFlag(Flags.AA);
	}

	public boolean getRecursionAvailable()
	{
		return FMessage != null && FMessage.getHeader().getFlag(Flags.RA);
	}

	public boolean getTruncated()
	{
		return FMessage != null && FMessage.getHeader().getFlag(Flags.TC);
	}

	public TSBDNSResponseCode getResponseCode()
	{
		return FMessage == null ? TSBDNSResponseCode.dnsrcUnknown : TSBDNSResponseCode.ofRCode(FMessage.getRcode());
	}
}
