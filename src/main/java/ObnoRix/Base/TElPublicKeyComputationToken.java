package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A public-key computation run ahead of time on a TElPublicKeyComputationThread: its kind, the
 * numbers it works on and produces (written by the thread), and its completion.
 */
public class TElPublicKeyComputationToken extends TObject
{
	public TSBPublicKeyComputationTokenType FTokenType;
	public TLInt FElgP, FElgA, FElgKInv, FElgT1, FElgT2, FElgT3;
	public TLInt FDSAP, FDSAQ, FDSAG, FDSAX, FDSAY, FDSAK, FDSAR, FDSAT1;
	public TLInt FRSAM, FRSAPubExp, FRSAPrivExp, FRSAPrime1, FRSAPrime2, FRSAExp1, FRSAExp2, FRSACoeff;
	public TLInt FPrime;
	/** The size of the prime or key a generation token makes. */
	public int FBits;
	public byte[] FKeyBlob = new byte[0];
	protected TElPublicKeyComputationThread FThread;
	protected boolean FFinished;
	protected boolean FSucceeded;

	public TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType tokenType)
	{
		super();
		FTokenType = tokenType;
		TLInt[][] all = {{null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null},
			{null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}, {null}};
		for (TLInt[] a : all)
			SBMath.lCreate(a);
		FElgP = all[0][0]; FElgA = all[1][0]; FElgKInv = all[2][0]; FElgT1 = all[3][0]; FElgT2 = all[4][0]; FElgT3 = all[5][0];
		FDSAP = all[6][0]; FDSAQ = all[7][0]; FDSAG = all[8][0]; FDSAX = all[9][0]; FDSAY = all[10][0]; FDSAK = all[11][0];
		FDSAR = all[12][0]; FDSAT1 = all[13][0];
		FRSAM = all[14][0]; FRSAPubExp = all[15][0]; FRSAPrivExp = all[16][0]; FRSAPrime1 = all[17][0]; FRSAPrime2 = all[18][0];
		FRSAExp1 = all[19][0]; FRSAExp2 = all[20][0]; FRSACoeff = all[21][0]; FPrime = all[22][0];
	}

	/** Starts the computation on its own thread. */
	public void start()
	{
		FThread = new TElPublicKeyComputationThread(this);
		// the thread reads g (DSA: FDSAG; ElGamal: FElgT1, as generation leaves it) and ElGamal's y (FElgT3) from its own fields
		FThread.FBits = FBits;
		SBMath.lCopy(new TLInt[]{FThread.FElgG}, FTokenType == TSBPublicKeyComputationTokenType.pctDSASign ? FDSAG : FElgT1);
		SBMath.lCopy(new TLInt[]{FThread.FElgY}, FElgT3);
		FThread.resume();
	}

	/** Called by the thread when it ends, whether it finished the computation or not. */
	public synchronized void onThreadTerminate(TElPublicKeyComputationThread thread)
	{
		FSucceeded = thread.FFinished;
		FFinished = true;
		notifyAll();
	}

	/** Waits for the computation; false when it failed. */
	public synchronized boolean waitFor()
	{
		while (FThread != null && !FFinished)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return FSucceeded;
	}

	@Override
	public void Destroy()
	{
		if (FThread != null)
		{
			FThread.terminate();
			FThread.waitFor();
			FThread.Free();
			FThread = null;
		}
		super.Destroy();
	}
}
