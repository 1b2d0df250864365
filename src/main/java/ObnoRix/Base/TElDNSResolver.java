/*
 * Resolves a domain name and resource type against a configured or system server list. When
 * security is on, it also checks the answers with DNSSEC signatures, public keys,
 * delegation-signer records and NSEC/NSEC3 proofs of non-existence. The public lookup creates a
 * fresh key cache and client, runs doLookup, and releases both at the end. doLookup queries
 * servers through queryServers and queryServer, then calls the verify methods, which can call
 * doLookup again to fetch keys or delegation records for signers. The nested calls share one
 * remaining-time budget, a one-element int array that every server query and key callback
 * decrements. Application events report errors, supply and accept keys, and observe each prepared
 * query, sent message and received response.
 */
package ObnoRix.Base;

import java.util.Collections;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Holds the resolver settings and event handlers. FCache and FClient are non-null only while a
 * public lookup call is running, and the verify methods depend on them.
 */
public class TElDNSResolver extends TSBBaseObject
{

    /**
     * Public keys that have already passed verification during the current lookup. verifyRecords
     * and verifyKeys read it, and any success in verifyKeys adds keys to it. It is created at the
     * start of lookup and freed at its end, so keys are never carried from one lookup to the next.
     */
    protected TElDNSCache FCache;
    /**
     * DNS client that queryServer uses for every query. Its address and timeout are reset before
     * each server is tried, while port, IPv6, recursion and security are set once per lookup.
     */
    protected TElDNSClient FClient;
    /**
     * Parent domain whose name servers are held in FTempServers. doLookup routes queries for this
     * exact name, compared case-insensitively, to FTempServers.
     */
    protected String FTempOwner;
    /**
     * The event holders are always allocated, so the do* methods test method.code, not the holder,
     * to see whether the application set a handler.
     */
    protected TSBDNSResolverErrorEvent FOnError = new TSBDNSResolverErrorEvent();
    protected TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolverPrepareEvent FOnPrepare = new TSBDNSResolverPrepareEvent();
    protected TSBDNSResolverRequestEvent FOnRequest = new TSBDNSResolverRequestEvent();
    protected TSBDNSResolverResponseEvent FOnResponse = new TSBDNSResolverResponseEvent();
    /**
     * True only while verifyNonExistenceOfData checks the zone's SOA signatures for a query type
     * of ordinal 14. verifyRecords reads it to skip, for a type of ordinal 4, signatures whose
     * signer is the checked name itself.
     */
    protected boolean FBypass = false;
    /**
     * Server port, 53 by default. The & with (short) 0xFFFF used in the accessors leaves the value
     * unchanged, so ports above 32767 are held as negative shorts.
     */
    protected short FPort = 53;
    /**
     * Configured server entries, each either an address or hostName=address. When this list is
     * empty, lookup asks SBDNSSEC for the system name servers instead.
     */
    protected TElStringList FServers = new TElStringList();
    /**
     * Per-query timeout. queryServer gives the client the smaller of this value and the budget
     * still left.
     */
    protected int FQueryTimeout = 5000;
    /**
     * Budget for one whole lookup, nested key and delegation lookups included. Zero or a negative
     * value is turned into Integer.MAX_VALUE when lookup starts.
     */
    protected int FTotalTimeout = 30000;
    /**
     * Created by the outermost doDSWorkaround call and freed when that call ends; nested calls
     * clear and reuse it. While it is non-null, doLookup may send queries to these servers instead
     * of the caller's list.
     */
    protected TElStringList FTempServers = null;
    /**
     * When false, no verify method runs and the security status returned by lookup stays 1. The
     * same value is also passed to the client at the start of each lookup.
     */
    protected boolean FUseSecurity = true;
    /**
     * Passed to the client at each lookup. It also makes extractNameServers add IPv6 glue entries
     * in addition to IPv4 ones.
     */
    protected boolean FUseIPv6 = false;

    /**
     * Copies only the settings: port, server entries, timeouts, the IPv6 flag and the security
     * flag. Event handlers, the cache, the client and the temporary server state are not copied.
     */
    public void assign(TElDNSResolver resolver)
    {
        FPort = (short) (resolver.FPort & (short) 0xFFFF);
        FServers.assign(resolver.FServers);
        FQueryTimeout = resolver.FQueryTimeout;
        FTotalTimeout = resolver.FTotalTimeout;
        FUseIPv6 = resolver.getUseIPv6();
        FUseSecurity = resolver.FUseSecurity;
    }

    /**
     * lookup binds this method by name and parameter types as the client's sending event, so
     * renaming it or changing its signature breaks that binding. It passes each outgoing message
     * to OnRequest.
     */
    protected final void clientSendingHandler(TObject sender, TElDNSMessage message)
    {
        doRequest(message);
    }

    /**
     * freeAndNil takes a one-element array so it can clear the reference, and the result is
     * written back into the field. The same pattern is used throughout the file for every object
     * that is released.
     */
    public void Destroy()
    {
        {
            Object[] copy = {FServers};
            SBUtils.freeAndNil(copy);
            FServers = (TElStringList) copy[0];
        }
        super.Destroy();
    }

    /**
     * Gets delegation-signer records for domainName by asking the parent zone's own name servers.
     * verifyKeys uses it when the normal DS lookup returns 42753. The parent name comes from
     * extractLabels with one label fewer. Its name-server answer is turned into entries in
     * FTempServers, and doLookup then runs again for the DS type, so the query is routed to those
     * servers. Returns 42752 when the name has no labels, 42755 when the parent query ran out of
     * time, 42754 when that query failed or returned no name-server record, and otherwise the DS
     * lookup's result.
     */
    protected final int doDSWorkaround(TElStringList servers, String domainName, TElDNSResourceRecordSet answers, byte[] status, int[] timeoutLeft)
    {
        int result;
        TElDNSMessage response;
        String parentDomain;
        boolean createdMe;
        // Status stays 0 only on the label-count exit. It becomes 1 once the parent query starts,
        // and the DS lookup overwrites it if it runs.
        status[0] = 0;
        // A name without labels has no parent to ask, so the workaround stops here.
        if (SBDNSSECUtils.labelCount(domainName) == 0)
        {
            result = 42752;
            return result;
        }
        response = new TElDNSMessage();
        try
        {
            status[0] = 1;
            parentDomain = SBDNSSECUtils.extractLabels(domainName, SBDNSSECUtils.labelCount(domainName) - 1);
            {
                TElDNSMessage[] copy = {response};
                int[] copy1 = {timeoutLeft[0]};
                // Each nested call gets a fresh one-element array holding the budget, and the
                // value is copied back afterwards, so the caller's timeoutLeft always includes the
                // time that call spent.
                result = queryServers(servers, parentDomain, TSBDNSResourceType.dnsNameServer, copy, copy1);
                response = copy[0];
                timeoutLeft[0] = copy1[0];
            }
            if (result != 0)
            {
                // A timeout (42755) passes through unchanged so that verifyKeys can report it as
                // 42779; every other failure is turned into 42754.
                if (result != 42755)
                    result = 42754;
            }
            else
            {
                result = 42754;
                createdMe = false;
                // createdMe records whether this call allocated FTempServers, so only the call
                // that created the list frees it. A list that already exists is cleared first,
                // which drops whatever servers an outer call had placed there.
                if (FTempServers == null)
                    createdMe = true;
                if (FTempServers != null)
                    FTempServers.clear();
                else
                    FTempServers = new TElStringList();
                try
                {
                    // FTempOwner must be set before doLookup runs, because doLookup checks it to
                    // decide which server list to use.
                    FTempOwner = parentDomain;
                    // The overload without a domain name takes every name-server record in the
                    // answer section. When there is none it returns false, and result stays 42754.
                    if (extractNameServers(response.getAnswers(), response.getAdditionals(), FTempServers))
                    {
                        {
                            byte[] copy3 = new byte[1];
                            int[] copy4 = {timeoutLeft[0]};
                            // The DS lookup's security status replaces the status of 1 set above.
                            result = doLookup(servers, domainName, TSBDNSResourceType.dnsDelegationSigner, answers, copy3, copy4);
                            status[0] = (byte) (copy3[0] & 0xFF);
                            timeoutLeft[0] = copy4[0];
                        }
                    }
                }
                finally
                {
                    // FTempServers must be nulled again, because doLookup treats a non-null list
                    // as the signal to redirect queries. If it stayed set, later lookups in the
                    // same verification would keep going to the parent's servers.
                    if (createdMe)
                    {
                        Object[] copy = {FTempServers};
                        SBUtils.freeAndNil(copy);
                        FTempServers = (TElStringList) copy[0];
                    }
                }
            }
        }
        finally
        {
            {
                Object[] copy = {response};
                SBUtils.freeAndNil(copy);
                response = (TElDNSMessage) copy[0];
            }
        }
        return result;
    }

    /**
     * Reports a failed server query. queryServer calls it with the library error code, or with 0
     * for other exceptions, and then moves on to the next server.
     */
    protected void doError(int errorCode, String text)
    {
        if (FOnError.method.code != null)
            FOnError.invoke(this, errorCode, text);
    }

    /**
     * Asks the application for a public key that matches a signature's signer, key tag and
     * algorithm. The handler writes the key into key[0] and may set handled. In that case
     * verifyWithEvent frees the key after using it.
     */
    protected void doKeyNeeded(TElDNSSignatureRecord signatureRecord, TElDNSPublicKeyRecord[] key, TSBBoolean handled)
    {
        if (FOnKeyNeeded.method.code != null)
            FOnKeyNeeded.invoke(this, signatureRecord.getSigner(), (short) (signatureRecord.getKeyTag() & (short) 0xFFFF), (byte) (signatureRecord.getAlgorithm() & 0xFF), key, handled);
    }

    /**
     * Asks the application whether a key taken from an answer can be trusted. valid starts false,
     * so a handler that leaves it alone rejects the key. With no handler this throws
     * EElDNSSECError 42832. verifyKeys, doLookup and lookup only use try/finally, so the lookup
     * aborts after releasing its objects.
     */
    protected TSBBoolean doKeyValidate(TElDNSPublicKeyRecord key)
    {
        TSBBoolean valid;
        valid = new TSBBoolean();
        // fpcDeepCopy writes false into the existing valid object, which is the object the handler
        // receives and may change.
        TSBBoolean.assign(false).fpcDeepCopy(valid);
        if (FOnKeyValidate.method.code != null)
            FOnKeyValidate.invoke(this, key, valid);
        else
            throw new EElDNSSECError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
        return valid;
    }

    /**
     * Reports the host name, address, port, domain and type just before each server query. The
     * host name is empty when the server entry has no '='.
     */
    protected void doPrepare(String hostName, String address, short port, String domainName, TSBDNSResourceType type)
    {
        int portCopy;
        portCopy = (int) (port & 0xFFFF);
        if (FOnPrepare.method.code != null)
            FOnPrepare.invoke(this, hostName, address, (short) portCopy, domainName, type);
    }

    /**
     * Reached through the client's sending event, once for each message the client sends.
     */
    protected void doRequest(TElDNSMessage message)
    {
        if (FOnRequest.method.code != null)
            FOnRequest.invoke(this, message);
    }

    /**
     * Called for every reply that queryServer receives, before the truncation, flag and
     * response-code checks, so handlers also see replies that are later rejected.
     */
    protected void doResponse(TElDNSMessage message)
    {
        if (FOnResponse.method.code != null)
            FOnResponse.invoke(this, message);
    }

    protected final boolean extractNameServers(TElDNSResourceRecordSet answers, TElDNSResourceRecordSet additionals, String domainName, TElStringList servers)
    {
        boolean result;
        String hostName;
        int offset;
        int index;
        boolean handled;
        String address;
        result = false;
        if (answers != null)
        {
            if (additionals == null)
                additionals = answers;
            offset = answers.find(domainName, TSBDNSResourceType.dnsNameServer, 0);
            while (offset >= 0)
            {
                result = true;
                hostName = ((TElDNSNameServerRecord) answers.getItem(offset)).getHostName();
                handled = false;
                if (FUseIPv6)
                {
                    index = additionals.find(hostName, TSBDNSResourceType.dnsIPv6Address, 0);
                    if (index >= 0)
                    {
                        address = "";
                        address += hostName + "=" + ((TElDNSIPv6AddressRecord) additionals.getItem(index)).getAddress();
                        servers.add(address);
                        handled = true;
                    }
                }
                index = additionals.find(hostName, TSBDNSResourceType.dnsIPv4Address, 0);
                if (index >= 0)
                {
                    address = "";
                    address += hostName + "=" + ((TElDNSIPv4AddressRecord) additionals.getItem(index)).getAddress();
                    servers.add(address);
                    handled = true;
                }
                if (!handled)
                    servers.add(hostName);
                offset = answers.find(domainName, TSBDNSResourceType.dnsNameServer, offset + 1);
            }

            // NameServersComparer sorts the whole list, including any entries that were in servers
            // before the call.
            if (servers.getCount() > 0)
                Collections.sort(servers, new NameServersComparer());
        }
        return result;
    }

    /**
     * Same as the overload above, but it takes every name-server record in answers whatever its
     * owner name. doDSWorkaround uses this form on the parent zone's reply.
     */
    protected final boolean extractNameServers(
            TElDNSResourceRecordSet answers,
            TElDNSResourceRecordSet additionals,
            TElStringList servers)
    {
        boolean result;
        String hostName;
        int offset;
        int index;
        boolean handled;
        String address;
        result = false;
        if (answers != null)
        {
            if (additionals == null)
                additionals = answers;
            // findAny returns the next index of the given type at or after the start offset, or a
            // negative value when there is none. Searching again from offset + 1 walks through all
            // the matches.
            offset = answers.findAny(TSBDNSResourceType.dnsNameServer, 0);
            while (offset >= 0)
            {
                result = true;
                hostName = ((TElDNSNameServerRecord) answers.getItem(offset)).getHostName();
                handled = false;
                if (FUseIPv6)
                {
                    index = additionals.find(hostName, TSBDNSResourceType.dnsIPv6Address, 0);
                    if (index >= 0)
                    {
                        address = "";
                        address += hostName + "=" + ((TElDNSIPv6AddressRecord) additionals.getItem(index)).getAddress();
                        servers.add(address);
                        handled = true;
                    }
                }
                index = additionals.find(hostName, TSBDNSResourceType.dnsIPv4Address, 0);
                if (index >= 0)
                {
                    address = "";
                    address += hostName + "=" + ((TElDNSIPv4AddressRecord) additionals.getItem(index)).getAddress();
                    servers.add(address);
                    handled = true;
                }
                if (!handled)
                    servers.add(hostName);

                offset = answers.findAny(TSBDNSResourceType.dnsNameServer, offset + 1);
            }

            if (servers.getCount() > 0)
                Collections.sort(servers, new NameServersComparer());
        }
        return result;
    }

    /**
     * Same as the byte-array overload, but the security status is written to securityStatus.value.
     */
    public final int lookup(String domainName, TSBDNSResourceType type, TElDNSResourceRecordSet answers, TSBDNSSecurityStatusRef securityStatus)
    {
        int result;
        byte[] copy;
        copy = new byte[1];
        result = lookup(domainName, type, answers, copy);
        securityStatus.value = (byte) (copy[0] & 0xFF);
        return result;
    }

    /**
     * Entry point for one resolution. It creates a new key cache and client, configures the client
     * from the resolver settings, picks the server list, and runs doLookup with the total budget.
     * Records that match are appended to answers. It returns doLookup's code, or 42754 when no
     * server is known. Because FCache and FClient are fields that this call replaces and frees, a
     * resolver must not run two lookups at the same time.
     */
    public final int lookup(String domainName, TSBDNSResourceType type, TElDNSResourceRecordSet answers, byte[] securityStatus)
    {
        int result;
        TElStringList servers;
        int totalTimeoutLeft;
        // If no server is available, the caller gets status 1 together with result 42754.
        securityStatus[0] = 0;
        securityStatus[0] = 1;
        FCache = new TElDNSCache();
        FClient = new TElDNSClient();
        try
        {
            FClient.setPort((short) (FPort & (short) 0xFFFF));
            FClient.setUseIPv6(FUseIPv6);
            // queryServer accepts only replies that have recursion available or the authoritative
            // flag set.
            FClient.setUseRecursion(true);
            FClient.setUseSecurity(FUseSecurity);
            FClient.setOnSending(new TSBDNSClientSendingEvent(this, "clientSendingHandler", new Class[]{TObject.class, TElDNSMessage.class}));

            // Working copy of the server list, so that the rotation in queryServers never reorders
            // FServers.
            servers = new TElStringList();
            try
            {

                if (FServers.getCount() != 0)
                    servers.assign(FServers);
                else
                    try
                    {
                        // Any exception is swallowed here. If servers stays empty, lookup returns
                        // 42754.
                        SBDNSSEC.getSystemNameServers(servers, FUseIPv6);
                    }
                    catch (java.lang.Throwable e)
                    {
                        // the system name servers are optional
                    }
                totalTimeoutLeft = FTotalTimeout;
                // Example: a total timeout of 0 becomes Integer.MAX_VALUE, which removes the
                // overall limit, while each server query is still capped by FQueryTimeout.
                if (totalTimeoutLeft <= 0)
                    totalTimeoutLeft = Integer.MAX_VALUE;

                if (servers.getCount() != 0)
                {
                    byte[] copy = new byte[1];
                    int[] copy1 = new int[1];
                    copy1[0] = totalTimeoutLeft;
                    result = doLookup(servers, domainName, type, answers, copy, copy1);
                    securityStatus[0] = (byte) (copy[0] & 0xFF);
                    totalTimeoutLeft = copy1[0];
                    return result;
                }
                result = 42754;
                return result;

            }
            finally
            {
                Object[] copy = {servers};
                SBUtils.freeAndNil(copy);
                servers = (TElStringList) copy[0];
            }

        }
        finally
        {
            // This runs even when doLookup throws, for example the 42832 key-validation error, so
            // the client is deactivated and the client and cache are freed on every exit.
            FClient.deactivate();
            {
                Object[] copy = {FClient};
                SBUtils.freeAndNil(copy);
                FClient = (TElDNSClient) copy[0];
            }
            FCache.clear();
            {
                Object[] copy = {FCache};
                SBUtils.freeAndNil(copy);
                FCache = (TElDNSCache) copy[0];
            }
        }

    }

    /**
     * Tries the servers one at a time until one gives a result other than 42754. Each try queries
     * the head of the list, and after a failure that server is moved to the end, so the list order
     * persists into later calls. Example: with A, B, C and A failing, the list becomes B, C, A and
     * B is tried next. The loop makes at most one try per entry. An empty list returns 42754
     * without any query.
     */
    protected final int queryServers(TElStringList servers, String domainName, TSBDNSResourceType type, TElDNSMessage[] response, int[] timeoutLeft)
    {
        int result;
        String server;
        int i;
        i = 0;
        result = 42754;
        while (servers.getCount() > i)
        {
            server = servers.getString(0);
            {
                TElDNSMessage[] copy = {response[0]};
                int[] copy1 = {timeoutLeft[0]};
                result = queryServer(server, domainName, type, copy, copy1);
                response[0] = copy[0];
                timeoutLeft[0] = copy1[0];
            }
            i++;
            // Any code other than 42754 ends the search. This includes 42755 when the budget is
            // used up, so a timeout is not retried on the other servers.
            if (result != 42754)
                return result;
            // move the failed server to the end of the list
            if (servers.getCount() > 1)
            {
                servers.add(servers.getString(0));
                servers.removeAt(0);
            }
        }
        return result;
    }

    /**
     * Sends one query to one server entry and classifies the reply. The client gets the entry's
     * address and a timeout no larger than the remaining budget. A reply counts only if it is not
     * truncated and has either recursion available or the authoritative flag. For such a reply,
     * response code ordinal 1 gives 0 and ordinal 4 gives 42752; every other case leaves 42754.
     * The time spent is subtracted from timeoutLeft in finally, so early returns and exceptions
     * are charged too.
     */
    protected final int queryServer(String server, String domainName, TSBDNSResourceType type, TElDNSMessage[] response, int[] timeoutLeft)
    {
        int result;
        int ticks1, ticks2;
        String hostName, address;
        int p;
        address = server;
        ticks1 = (int) SBUtils.getTickCount();
        try
        {
            // With no budget left the server is not contacted, and 42755 makes queryServers stop
            // at once.
            if (timeoutLeft[0] <= 0)
            {
                result = 42755;
                return result;
            }
            result = 42754;
            // a server entry is either "address" or "hostName=address"
            p = SBStrUtils.stringIndexOf(server, '=');
            if (p >= 1)
            {
                hostName = SBStrUtils.stringSubstring(server, 1, p - 1);
                address = SBStrUtils.stringSubstring(server, p + 1);
            }
            else
                hostName = SBStrUtils.EmptyString;
            FClient.setAddress(address);
            // Example: FQueryTimeout 5000 with 1200 left gives the client a timeout of 1200.
            FClient.setTimeout((int) SBUtils.min((long) FQueryTimeout, (long) timeoutLeft[0]));
            doPrepare(hostName, address, (short) (FClient.getPort() & (short) 0xFFFF), domainName, type);
            try
            {
                {
                    TElDNSMessage[] copy2 = {response[0]};
                    FClient.lookup(domainName, type, copy2);
                    response[0] = copy2[0];
                }
                doResponse(response[0]);
                // A truncated reply, or one with neither flag set, keeps 42754 so that
                // queryServers moves on to the next server.
                if (!response[0].getTruncated())
                    if (response[0].getRecursionAvailable() || response[0].getAuthoritative())
                        if (response[0].getResponseCode().fpcOrdinal() == 4)
                            result = 42752;
                        else if (response[0].getResponseCode().fpcOrdinal() == 1)
                            result = 0;
            }
            catch (EObnoRixError E)
            {
                // Library errors go to OnError and are swallowed so the next server can be tried.
                // Only code 42832 is rethrown.
                doError(E.getErrorCode(), E.getMessage());
                if (E.getErrorCode() == 42832)
                    throw E;
            }
            catch (java.lang.Exception E)
            {
                // defaultExceptionHandler decides which other exceptions propagate. The rest are
                // reported with code 0 and treated as a failed server.
                if (SBUtils.defaultExceptionHandler(E))
                    throw E;
                doError(0, E.getMessage());
            }
        }
        finally
        {
            // tickDiff works on the raw tick counts, so every query uses up budget whether it
            // succeeded or not.
            ticks2 = SBUtils.tickDiff(ticks1, (int) SBUtils.getTickCount());
            timeoutLeft[0] -= ticks2;
        }
        return result;
    }

    /**
     * Follows the alias (CNAME) chain in answers, starting at domainName[0]. The final target is
     * left in domainName[0], so doLookup then collects the records of that name. With security on,
     * each alias record is verified and the results are merged. The first hop's code is taken as
     * it is. After that, 42780 replaces anything except 42782, 42781 replaces only 0, 42782
     * replaces anything, and 0 changes nothing. Any 42779 returns at once. Example: hops giving 0,
     * then 42781, then 42780 end with 42780. Returns 42778 when the name has no alias record.
     */
    protected final int followCanonicalNames(TElStringList servers, TElDNSResourceRecordSet answers, String[] domainName, int[] timeoutLeft)
    {
        int result;
        int index;
        int tmpStatus;
        int hops = 0;
        result = 42778;
        while (true)
        {
            index = answers.find(domainName[0], TSBDNSResourceType.dnsCanonicalName, 0);
            if (index < 0)
                return result;
            // A chain longer than the answer set can only be a loop.
            if (++hops > answers.getCount())
            {
                result = 42782;
                return result;
            }
            // Without security every hop sets 42780 and just follows the alias.
            if (FUseSecurity)
            {
                {
                    String copy = domainName[0];
                    TSBDNSResourceType copy1 = TSBDNSResourceType.dnsCanonicalName;
                    int[] copy2 = {timeoutLeft[0]};
                    tmpStatus = verify(servers, answers, copy, copy1, copy2);
                    timeoutLeft[0] = copy2[0];
                }
                if (tmpStatus == 42779)
                {
                    result = 42779;
                    return result;
                }
                if (result == 42778)
                    result = tmpStatus;
                else if (tmpStatus >= 42780)
                    switch (tmpStatus - 42780)
                    {
                        case 0:
                            if (result != 42782)
                                result = 42780;
                            break;
                        case 1:
                            if (result == 0)
                                result = 42781;
                            break;
                        case 2:
                            result = 42782;
                            break;
                    }
            }
            else
                result = 42780;
            // Moves to the alias target before the next search. The caller sees the final name
            // through this array.
            domainName[0] = ((TElDNSCanonicalNameRecord) answers.getItem(index)).getDomain();
        }
    }

    /**
     * Core of a lookup, reached from lookup and, recursively, from verifyRecords, verifyKeys and
     * doDSWorkaround. It queries the servers, or FTempServers when that routing applies, and then
     * handles the result. For 42752 with security on, it checks the proof that the name does not
     * exist. For 0, it follows aliases, copies every record of the requested type owned by the
     * final name into answers, and verifies them. A successful reply without such records is
     * either returned as 42753, returned as 42754 when the authority section has name servers, or
     * checked as a no-data proof. Statuses come from vCodeToStatus.
     */
    protected final int doLookup(TElStringList servers, String domainName, TSBDNSResourceType type, TElDNSResourceRecordSet answers, byte[] securityStatus, int[] timeoutLeft)
    {
        int result;
        int queryResult;
        TElDNSMessage response;
        int index;
        int validationStatus;
        int valid;
        int tmp;
        securityStatus[0] = 0;
        // Status 1 is what the caller sees when security is off or when the result is neither 0
        // nor 42752.
        securityStatus[0] = 1;
        response = new TElDNSMessage();
        try
        {
            // doDSWorkaround's nested doLookup takes this branch. Key lookups for other signers
            // made in the meantime still go to the caller's servers, unless their type has ordinal
            // 14.
            if (FTempServers != null && (type.fpcOrdinal() == 14 || SBStrUtils.sameText(FTempOwner, domainName)))
            {
                {
                    TElStringList copy2 = FTempServers;
                    TElDNSMessage[] copy = {response};
                    int[] copy1 = {timeoutLeft[0]};
                    queryResult = queryServers(copy2, domainName, type, copy, copy1);
                    response = copy[0];
                    timeoutLeft[0] = copy1[0];
                }
            }
            else
            {
                {
                    TElStringList copy2 = servers;
                    TElDNSMessage[] copy = {response};
                    int[] copy1 = {timeoutLeft[0]};
                    queryResult = queryServers(copy2, domainName, type, copy, copy1);
                    response = copy[0];
                    timeoutLeft[0] = copy1[0];
                }
            }
            // result holds 42755, which is returned only when a verification step times out. The
            // normal paths return queryResult.
            result = 42755;

            // handling name resolution

            if (queryResult == 42752 && FUseSecurity)
            {
                {
                    // The 42752 result is kept as it is, and only the security status comes from
                    // the proof. A timeout during the proof turns the whole result into 42755.
                    int[] copy4 = {timeoutLeft[0]};
                    tmp = verifyNonExistenceOfName(servers, response, domainName, type, copy4);
                    timeoutLeft[0] = copy4[0];
                }
                if (tmp != 42779)
                    securityStatus[0] = (byte) (SBDNSSEC.vCodeToStatus(tmp) & 0xFF);
                else
                    queryResult = 42755;
            }

            // A successful reply is final only if it holds records of the requested type for the
            // name reached after following aliases.
            if (queryResult == 0)
            {
                if (response.getAnswers().getCount() > 0)
                {
                    // Aliases are not followed for a type of ordinal 3. validationStatus then
                    // stays 42778 and is not merged into the status.
                    if (type.fpcOrdinal() == 3)
                        validationStatus = 42778;
                    else
                    {
                        {
                            TElDNSResourceRecordSet copy = response.getAnswers();
                            String[] copy1 = {domainName};
                            int[] copy2 = {timeoutLeft[0]};
                            validationStatus = followCanonicalNames(servers, copy, copy1, copy2);
                            domainName = copy1[0];
                            timeoutLeft[0] = copy2[0];
                        }
                    }
                    // The search uses the name left by followCanonicalNames. Example: if www
                    // aliases host, the host records of the requested type are the ones collected.
                    index = response.getAnswers().find(domainName, type, 0);
                    if (index >= 0)
                    {
                        do
                        {
                            answers.addCopy(response.getAnswers().getItem(index));
                            index = response.getAnswers().find(domainName, type, index + 1);
                        }
                        while (index >= 0);
                        if (FUseSecurity)
                        {
                            {
                                TElDNSResourceRecordSet copy = response.getAnswers();
                                int[] copy3 = {timeoutLeft[0]};
                                // A 42779 from verification returns 42755 through result, so the
                                // caller treats a verification timeout like a query timeout.
                                valid = verify(servers, copy, domainName, type, copy3);
                                timeoutLeft[0] = copy3[0];
                            }
                            if (valid == 42779)
                                return result;
                            securityStatus[0] = (byte) (SBDNSSEC.vCodeToStatus(valid) & 0xFF);
                            // When an alias chain was checked, its status is combined with the
                            // answer's status through muxStatus.
                            if (validationStatus != 42778)
                                securityStatus[0] = (byte) (SBDNSSEC.muxStatus((byte) (securityStatus[0] & 0xFF), (byte) (SBDNSSEC.vCodeToStatus(validationStatus) & 0xFF)) & 0xFF);
                        }
                        return queryResult;
                    }
                }
                // Reached when the reply succeeded but had no record of the type for the name.
                // Without any authority records the result is 42753 and the status stays 1.
                queryResult = 42753;
                if (response.getAuthorities().getCount() <= 0)
                    return queryResult;
                // Name-server records in the authority section give 42754, which verifyRecords and
                // verifyKeys handle differently from a plain 42753.
                if (response.getAuthorities().findAny(TSBDNSResourceType.dnsNameServer, 0) >= 0)
                    return 42754;
                // With security on, 42753 is returned only if the no-data proof did not time out;
                // otherwise result keeps 42755. Without security it is always 42753.
                if (FUseSecurity)
                {
                    {
                        int[] copy4 = {timeoutLeft[0]};
                        tmp = verifyNonExistenceOfData(servers, response, domainName, type, copy4);
                        timeoutLeft[0] = copy4[0];
                    }
                    if (tmp != 42779)
                    {
                        securityStatus[0] = (byte) (SBDNSSEC.vCodeToStatus(tmp) & 0xFF);
                        result = 42753;
                    }
                }
                else
                    result = 42753;
                queryResult = result;
            }
        }
        finally
        {
            {
                Object[] copy = {response};
                SBUtils.freeAndNil(copy);
                response = (TElDNSMessage) copy[0];
            }
        }
        return queryResult;
    }

    /**
     * Replaces the contents of FServers with assign; no reference to value is kept.
     */
    public final void setServers(TElStringList value)
    {
        FServers.assign(value);
    }

    /**
     * Sends a type of ordinal 17 to verifyKeys and every other type to verifyRecords. Both return
     * 0 or a code from 42779 to 42782.
     */
    protected final int verify(TElStringList servers, TElDNSResourceRecordSet records, String domainName, TSBDNSResourceType type, int[] timeoutLeft)
    {
        int result;
        if (type.fpcOrdinal() != 17)
        {
            {
                int[] copy4 = {timeoutLeft[0]};
                result = verifyRecords(servers, records, domainName, type, copy4);
                timeoutLeft[0] = copy4[0];
            }
        }
        else
        {
            {
                int[] copy3 = {timeoutLeft[0]};
                result = verifyKeys(servers, records, domainName, copy3);
                timeoutLeft[0] = copy3[0];
            }
        }
        return result;
    }

    /**
     * Checks a set of public-key records for domainName in four stages and returns at the first
     * success. Stage one: a signature verifies with a key already in FCache. Stage two: a key from
     * the set, accepted by doKeyValidate, verifies one of its own signatures. Stage three: a DS
     * record for the name matches a key, which then verifies a signature. Stage four: keys fetched
     * for the signers selected by findSignatureByUpperLevel verify a signature. Every success adds
     * the set's keys to FCache so later verifyRecords calls find them there. Failures become 42779
     * to 42782.
     */
    protected final int verifyKeys(TElStringList servers, TElDNSResourceRecordSet records, String domainName, int[] timeoutLeft)
    {
        VerifyKeysScope scope;
        // The scope bundles the resolver, the name and the record set so that the static
        // addKeysToCache helper can use them.
        scope = new VerifyKeysScope();
        scope.owner = this;
        scope.Criteria = domainName;
        scope.RRset = records;
        int i;
        int result;
        int i1;
        int i2;
        int lookupResult;
        int handshakeStatus;
        TElDNSSignatureRecord sigRec;
        TElDNSPublicKeyRecord key;
        TElDNSResourceRecordSet tmp;
        TElDNSResourceRecordSet tmpSet;
        TElDNSDelegationSignerRecord dsRec;
        boolean processedFlag;

        result = 0;
        // If no signature covers the key set, the result is 42780 before any cache lookup is made.
        i = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
        if (i < 0)
            return 42780;

        // try to find key in cache
        while (i >= 0)
        {
            sigRec = (TElDNSSignatureRecord) scope.RRset.getItem(i);
            i1 = scope.owner.FCache.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), 0);
            while (i1 >= 0)
            {
                if (scope.RRset.verify(sigRec, (TElDNSPublicKeyRecord) scope.owner.FCache.getItem(i1)) == 0)
                {
                    // A cache hit means the set is signed by a key already known, so all of the
                    // set's keys are cached too.
                    addKeysToCache(scope);
                    return result;
                }
                i1 = scope.owner.FCache.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), i1 + 1);
            }
            i = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1);
        }

        // try to find key in answers
        i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
        while (i >= 0)
        {
            key = (TElDNSPublicKeyRecord) scope.RRset.getItem(i);
            i2 = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, 0);
            // Java evaluates both arguments before calling and, so doKeyValidate runs for every
            // key examined, even a key with no signature of its own. A missing OnKeyValidate
            // handler therefore throws here for any set that reaches stage two.
            if (TSBBoolean.and(i2 >= 0, scope.owner.doKeyValidate(key)))
            {
                while (i2 >= 0)
                {
                    if (scope.RRset.verify((TElDNSSignatureRecord) scope.RRset.getItem(i2), key) == 0)
                    {
                        // Does the same caching as addKeysToCache, written out inline.
                        for (i1 = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0); i1 >= 0; i1 = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i1 + 1))
                            scope.owner.FCache.addCopy(scope.RRset.getItem(i1));
                        return result;
                    }
                    i2 = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, i2 + 1);
                }
            }
            i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1);
        }

        // try to find a parent DS and validate the keys against it
        processedFlag = false;
        tmp = new TElDNSResourceRecordSet();
        try
        {
            // Stage three runs only if some key signature is self-signed. Otherwise result is
            // 42780, and stage four still runs.
            if (scope.RRset.findSelfSignedSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0) >= 0)
            {
                {
                    byte[] copy3 = new byte[1];
                    int[] copy4 = {timeoutLeft[0]};
                    lookupResult = scope.owner.doLookup(servers, scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, tmp, copy3, copy4);
                    handshakeStatus = copy3[0] & 0xFF;
                    timeoutLeft[0] = copy4[0];
                }
                // A 42753 from the normal DS lookup triggers the parent-server workaround, whose
                // result and status replace the first ones.
                if (lookupResult == 42753)
                {
                    {
                        byte[] copy3 = new byte[1];
                        int[] copy4 = {timeoutLeft[0]};
                        lookupResult = scope.owner.doDSWorkaround(servers, scope.Criteria, tmp, copy3, copy4);
                        handshakeStatus = copy3[0] & 0xFF;
                        timeoutLeft[0] = copy4[0];
                    }
                }
                // Maps the DS lookup outcome. A timeout gives 42779 and skips stage four. 42752 or
                // status 4 gives 42782. 42754, status 2, or 42753 with status 8 gives 42781.
                // Status 1 gives 42780. Anything else goes on to compare the DS records with the
                // keys.
                if (lookupResult == 42755)
                {
                    result = 42779;
                    processedFlag = true;
                }
                else if (lookupResult == 42752 || handshakeStatus == 4)
                    result = 42782;
                else if (lookupResult == 42754 || handshakeStatus == 2 || lookupResult == 42753 && handshakeStatus == 8)
                    result = 42781;
                else if (handshakeStatus == 1)
                    result = 42780;
                else
                {
                    // validate DS records
                    for (i = tmp.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, 0); i >= 0; i = tmp.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, i + 1))
                    {
                        dsRec = (TElDNSDelegationSignerRecord) tmp.getItem(i);
                        // A key is a candidate when its name, key tag and algorithm match the DS
                        // record. It must pass dsRec.validate and then verify one of the set's
                        // signatures.
                        for (i1 = scope.RRset.findKey(dsRec.getName(), (short) (dsRec.getKeyTag() & (short) 0xFFFF), (byte) (dsRec.getAlgorithm() & 0xFF), 0); i1 >= 0; i1 = scope.RRset.findKey(dsRec.getName(), (short) (dsRec.getKeyTag() & (short) 0xFFFF), (byte) (dsRec.getAlgorithm() & 0xFF), i1 + 1))
                        {
                            key = (TElDNSPublicKeyRecord) scope.RRset.getItem(i1);
                            if (dsRec.validate(key) == 0)
                            {
                                for (i2 = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, 0); i2 >= 0; i2 = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, i2 + 1))
                                {
                                    if (scope.RRset.verify((TElDNSSignatureRecord) scope.RRset.getItem(i2), key) == 0)
                                    {
                                        addKeysToCache(scope);
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                    // DS records were checked, but none led to a key with a verifying signature.
                    result = 42782;
                }
            }
            else
                result = 42780;

            // Stage four runs after every stage-three outcome except a timeout. A success there
            // returns 0, whatever result holds at that point.
            if (!processedFlag)
            {
                // try to query validation chain to top
                tmpSet = new TElDNSResourceRecordSet();
                try
                {
                    i = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
                    while (i >= 0)
                    {
                        sigRec = (TElDNSSignatureRecord) scope.RRset.getItem(i);
                        // check if we already done that
                        i1 = tmpSet.find(sigRec.getSigner(), TSBDNSResourceType.dnsPublicKey, 0);
                        // tmpSet is reused while the next signature names a signer whose keys were
                        // already fetched. Otherwise it is cleared and a new key lookup is made.
                        if (tmpSet.getCount() == 0 || i1 < 0)
                        {
                            // if not, send the query
                            tmpSet.clear();
                            {
                                byte[] copy3 = new byte[1];
                                int[] copy4 = {timeoutLeft[0]};
                                lookupResult = scope.owner.doLookup(servers, sigRec.getSigner(), TSBDNSResourceType.dnsPublicKey, tmpSet, copy3, copy4);
                                handshakeStatus = copy3[0] & 0xFF;
                                timeoutLeft[0] = copy4[0];
                            }

                            // A timeout ends the loop with 42779. The other outcomes only adjust
                            // result, with 42782 kept over 42781, and any keys that were fetched
                            // are still tried.
                            if (lookupResult == 42755)
                            {
                                result = 42779;
                                break;
                            }
                            if (lookupResult == 42752 || handshakeStatus == 4)
                                result = 42782;
                            else if (lookupResult == 42754 || handshakeStatus == 2 || lookupResult == 42753 && handshakeStatus == 8)
                            {
                                if (result != 42782)
                                    result = 42781;
                            }
                            else if (handshakeStatus == 1 && result == 0)
                                result = 42780;
                        }

                        // do the validation
                        i1 = tmpSet.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), 0);
                        // Tries each fetched key that matches the signature's signer, tag and
                        // algorithm. The first one that verifies caches the set's keys and returns
                        // 0.
                        while (i1 >= 0)
                        {
                            key = (TElDNSPublicKeyRecord) tmpSet.getItem(i1);
                            if (scope.RRset.verify(sigRec, key) == 0)
                            {
                                addKeysToCache(scope);
                                return 0;
                            }
                            i1 = tmpSet.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), i1 + 1);
                        }
                        i = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1);
                    }
                }
                finally
                {
                    {
                        Object[] copy = {tmpSet};
                        SBUtils.freeAndNil(copy);
                        tmpSet = (TElDNSResourceRecordSet) copy[0];
                    }
                }
            }
        }
        finally
        {
            {
                Object[] copy = {tmp};
                SBUtils.freeAndNil(copy);
                tmp = (TElDNSResourceRecordSet) copy[0];
            }
        }
        return result;
    }

    /**
     * Adds every public-key record owned by the scope's name to the resolver's cache. verifyKeys
     * calls it after a signature has verified.
     */
    public static final void addKeysToCache(VerifyKeysScope scope)
    {
        int index;
        index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
        while (index >= 0)
        {
            scope.owner.FCache.addCopy(scope.RRset.getItem(index));
            index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, index + 1);
        }
    }

    /**
     * Checks the proof that the name exists but has no record of the requested type. The authority
     * section must hold an SOA record, whose signatures are verified for the zone. Then an NSEC
     * proof is tried, and only if no NSEC record is present, an NSEC3 proof. Returns 42782 without
     * an SOA record, the SOA verification code if that fails, 42780 when neither kind of proof
     * record can be used, and otherwise the proof's code.
     */
    protected final int verifyNonExistenceOfData(TElStringList servers, TElDNSMessage response, String domainName, TSBDNSResourceType type, int[] timeoutLeft)
    {
        int result;
        int offset;
        String zoneName;
        boolean proved;

        // check SOA of the zone
        offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
        if (offset < 0)
        {
            result = 42782;
            return result;
        }
        zoneName = ((TElDNSStartOfAuthorityRecord) response.getAuthorities().getItem(offset)).getName();
        // FBypass is raised only around this SOA check and only for a type of ordinal 14; it is
        // cleared again before the proofs run.
        if (type.fpcOrdinal() == 14)
            FBypass = true;
        {
            TElDNSResourceRecordSet copy = response.getAuthorities();
            int[] copy3 = {timeoutLeft[0]};
            result = verifyRecords(servers, copy, zoneName, TSBDNSResourceType.dnsStartOfAuthority, copy3);
            timeoutLeft[0] = copy3[0];
        }
        FBypass = false;
        if (result == 0)
        {
            {
                int[] copy5 = {timeoutLeft[0]};
                int[] copy6 = {result};
                // result is passed in and read back. The NSEC check always writes its own code
                // into it when it returns true.
                proved = verifyNonExistenceOfDataUsingNSEC(servers, response, domainName, zoneName, type, copy5, copy6);
                timeoutLeft[0] = copy5[0];
                result = copy6[0];
            }
            if (!proved)
            {
                {
                    int[] copy5 = {timeoutLeft[0]};
                    int[] copy6 = {result};
                    proved = verifyNonExistenceOfDataUsingNSEC3(servers, response, domainName, zoneName, type, copy5, copy6);
                    timeoutLeft[0] = copy5[0];
                    result = copy6[0];
                }
                if (!proved)
                    result = 42780;
            }
        }

        return result;
    }

    /**
     * Returns false only when the authority section has no NSEC record; otherwise it returns true
     * and puts the outcome in nsecStatus. First, an NSEC record owned by the name itself is
     * verified and must not list the type in its bitmap. If its signature's label count equals the
     * owner's label count, that settles the proof. Otherwise the records are scanned for one that
     * covers the name and one whose owner starts with '*'. Both are verified, and the wildcard
     * record must not list the type. If either is missing the result is 42782.
     */
    protected final boolean verifyNonExistenceOfDataUsingNSEC(
            TElStringList servers,
            TElDNSMessage response,
            String domainName,
            String zoneName,
            TSBDNSResourceType Typ,
            int[] timeoutLeft,
            int[] nsecStatus)
    {
        boolean result;
        int offset;
        int sigOffset;
        String name;
        boolean foundExistenceProof;
        boolean foundAsteriskProof;
        result = false;
        if (response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) >= 0)
        {
            result = true;
            offset = response.getAuthorities().find(domainName, TSBDNSResourceType.dnsNextSecure, 0);
            if (offset >= 0)
            {
                {
                    int[] copy3 = {timeoutLeft[0]};
                    nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), domainName, TSBDNSResourceType.dnsNextSecure, copy3);
                    timeoutLeft[0] = copy3[0];
                }
                if (nsecStatus[0] != 0)
                    return result;

                // verify match by bitmap
                if (((TElDNSNextSecureRecord) response.getAuthorities().getItem(offset)).getResourceByType(Typ))
                {
                    nsecStatus[0] = 42782;
                    return result;
                }

                // verify match by labels
                sigOffset = response.getAuthorities().findSignature(domainName, TSBDNSResourceType.dnsNextSecure, 0);
                // When the counts are equal, the direct match is the whole proof, and nsecStatus
                // stays at 0 from verifyRecords.
                if ((((TElDNSSignatureRecord) response.getAuthorities().getItem(sigOffset)).getLabels() & 0xFF) == SBDNSSECUtils.labelCount(((TElDNSNextSecureRecord) response.getAuthorities().getItem(offset)).getName()))
                    return result;
            }

            // verify existence
            offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0);
            foundExistenceProof = false;
            foundAsteriskProof = false;
            while (true)
            {
                if (offset < 0)
                {
                    nsecStatus[0] = 42782;
                    break;
                }
                // A record covers the name when its owner sorts before the name and its next name
                // sorts after it or equals the zone name. Example: an NSEC from a.example.org to
                // c.example.org covers b.example.org.
                if (!foundExistenceProof)
                    if (SBDNSSECUtils.compareDomainNames(response.getAuthorities().getItem(offset).getName(), domainName) < 0)
                        if (SBStrUtils.sameText(((TElDNSNextSecureRecord) response.getAuthorities().getItem(offset)).getNextDomainName(), zoneName) || SBDNSSECUtils.compareDomainNames(domainName, ((TElDNSNextSecureRecord) response.getAuthorities().getItem(offset)).getNextDomainName()) < 0)
                        {
                            {
                                String copy1 = response.getAuthorities().getItem(offset).getName();
                                int[] copy3 = {timeoutLeft[0]};
                                nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure, copy3);
                                timeoutLeft[0] = copy3[0];
                            }
                            if (nsecStatus[0] != 0)
                                break;
                            foundExistenceProof = true;
                        }
                if (!foundAsteriskProof)
                {
                    // The first record whose owner starts with '*' is taken as the wildcard
                    // record. After both proofs are found the scan stops.
                    name = response.getAuthorities().getItem(offset).getName();
                    if ((name == null ? 0 : name.length()) > 0 && response.getAuthorities().getItem(offset).getName().charAt(0) == '*')
                    {
                        {
                            String copy1 = response.getAuthorities().getItem(offset).getName();
                            int[] copy3 = {timeoutLeft[0]};
                            nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure, copy3);
                            timeoutLeft[0] = copy3[0];
                        }
                        if (nsecStatus[0] != 0)
                            break;
                        if (((TElDNSNextSecureRecord) response.getAuthorities().getItem(offset)).getResourceByType(Typ))
                        {
                            nsecStatus[0] = 42782;
                            break;
                        }
                        foundAsteriskProof = true;
                    }
                }
                if (foundExistenceProof && foundAsteriskProof)
                    break;
                offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, offset + 1);
            }
        }
        return result;
    }

    /**
     * Returns false when there is no NSEC3 record, or none with algorithm value 1. Otherwise it
     * returns true with the outcome in nsecStatus. The salt and iterations come from the first
     * algorithm-1 record. If the hashed name has its own NSEC3 record, that record is verified and
     * must list neither the type nor CNAME. Otherwise the encloser and next-closer records found
     * by findClosestEncloser are verified. For types other than ordinal 14, a verified record for
     * the hashed wildcard under the encloser must list neither the type nor CNAME. For ordinal 14,
     * the next-closer record needs opt-out set.
     */
    protected final boolean verifyNonExistenceOfDataUsingNSEC3(
            TElStringList servers,
            TElDNSMessage response,
            String domainName,
            String zoneName,
            TSBDNSResourceType Typ,
            int[] timeoutLeft,
            int[] nsecStatus)
    {
        boolean result;
        int offset;
        int encloserIndex;
        int nextCloserIndex;
        TElNSEC3Hash tmpHash;
        String tmpName;
        boolean found;
        result = false;
        if (response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0) < 0)
        {
            return result;
        }

        // select most appropriate algo to do the proofs
        offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
        while (offset >= 0)
        {
            // Only records with algorithm value 1 are used, and the first one supplies the hash
            // parameters.
            if ((((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getAlgorithm() & 0xFF) == 1)
                break;
            offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, offset + 1);
        }

        // supported algo could not be found
        if (offset < 0)
        {
            return result;
        }
        // Only the salt and iterations are read back from this hash object for the hashing below;
        // it is freed in finally.
        tmpHash = new TElNSEC3Hash(zoneName, zoneName, ((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getSalt(), (short) (((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getIterations() & (short) 0xFFFF));
        try
        {

            // verify truncated branch
            offset = response.getAuthorities().find(SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(domainName, tmpHash.getSalt(), tmpHash.getIterations() & 0xFFFF), zoneName, true), TSBDNSResourceType.dnsNextSecure3, 0);
            if (offset < 0)
            {
                // full-blown authenticated denial-of-existence proof goes here
                {
                    TElDNSResourceRecordSet copy2 = response.getAuthorities();
                    String[] copy = {""};
                    int[] copy1 = new int[1];
                    int[] copy3 = new int[1];
                    // findClosestEncloser fills tmpName, encloserIndex and nextCloserIndex; if it
                    // returns false, the result is 42782.
                    found = SBDNSSEC.findClosestEncloser(copy2, tmpHash, domainName, copy, copy1, copy3);
                    tmpName = copy[0];
                    encloserIndex = copy1[0];
                    nextCloserIndex = copy3[0];
                }
                if (!found)
                    nsecStatus[0] = 42782;
                else
                {
                    {
                        String copy1 = ((TElDNSNextSecure3Record) response.getAuthorities().getItem(encloserIndex)).getName();
                        int[] copy3 = {timeoutLeft[0]};
                        nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                        timeoutLeft[0] = copy3[0];
                    }
                    if (nsecStatus[0] == 0)
                    {
                        {
                            String copy1 = ((TElDNSNextSecure3Record) response.getAuthorities().getItem(nextCloserIndex)).getName();
                            int[] copy3 = {timeoutLeft[0]};
                            nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                            timeoutLeft[0] = copy3[0];
                        }
                        if (nsecStatus[0] == 0)
                        {
                            if (Typ.fpcOrdinal() != 14)
                            {
                                // check the wildcard at the closest encloser
                                if ((tmpName == null ? 0 : tmpName.length()) != 0)
                                    tmpName = "*." + tmpName;
                                else
                                    tmpName = "*";
                                // Example: the encloser example.org becomes *.example.org before
                                // hashing, and an empty encloser gives just *.
                                tmpName = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(tmpName, tmpHash.getSalt(), tmpHash.getIterations() & 0xFFFF), zoneName, true);
                                offset = response.getAuthorities().find(tmpName, TSBDNSResourceType.dnsNextSecure3, 0);
                                while (offset >= 0)
                                {
                                    if ((((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getAlgorithm() & 0xFF) == 1)
                                        break;
                                    offset = response.getAuthorities().find(tmpName, TSBDNSResourceType.dnsNextSecure3, offset + 1);
                                }
                                if (offset >= 0)
                                {
                                    {
                                        int[] copy3 = {timeoutLeft[0]};
                                        nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), tmpName, TSBDNSResourceType.dnsNextSecure3, copy3);
                                        timeoutLeft[0] = copy3[0];
                                    }
                                    if (nsecStatus[0] == 0)
                                        if (((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getResourceByType(Typ) || ((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getResourceByType(TSBDNSResourceType.dnsCanonicalName))
                                            nsecStatus[0] = 42782;
                                }
                                else
                                    nsecStatus[0] = 42782;
                            }
                            else if (!((TElDNSNextSecure3Record) response.getAuthorities().getItem(nextCloserIndex)).getOptOut())
                                nsecStatus[0] = 42782;
                        }
                    }
                }
            }
            else

                // an NSEC3 record matches the name directly
            {
                {
                    String copy1 = response.getAuthorities().getItem(offset).getName();
                    int[] copy3 = {timeoutLeft[0]};
                    nsecStatus[0] = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                    timeoutLeft[0] = copy3[0];
                }
                if (nsecStatus[0] == 0)
                {
                    // the matching NSEC3 record must have neither the CNAME bit nor the queried type bit set
                    if (((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getResourceByType(Typ) || ((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getResourceByType(TSBDNSResourceType.dnsCanonicalName))
                        nsecStatus[0] = 42782;
                }
            }
        }
        finally
        {
            {
                Object[] copy = {tmpHash};
                SBUtils.freeAndNil(copy);
                tmpHash = (TElNSEC3Hash) copy[0];
            }
        }
        // true is returned on every path past the record-presence checks, including failures
        // recorded in nsecStatus.
        result = true;
        return result;
    }

    /**
     * Returns the index of the first NSEC record in authorities whose owner sorts before
     * domainName and whose next name sorts after it or equals the scope's zone name; returns a
     * negative value when none does. Example: in zone example.org, an NSEC whose next name is
     * example.org covers every name that sorts after its owner.
     */
    static public final int findCoveringNSEC(VerifyNameScope scope, TElDNSResourceRecordSet authorities, String domainName)
    {
        int result;
        TElDNSNextSecureRecord item;
        int offset;
        offset = authorities.findAny(TSBDNSResourceType.dnsNextSecure, 0);
        while (offset >= 0)
        {
            // result takes the offset before the test. On loop exit it is set to the final
            // negative offset.
            result = offset;
            item = (TElDNSNextSecureRecord) authorities.getItem(offset);
            if (SBDNSSECUtils.compareDomainNames(item.getName(), domainName) < 0)
                if (SBStrUtils.sameText(item.getNextDomainName(), scope.ZoneName) || SBDNSSECUtils.compareDomainNames(domainName, item.getNextDomainName()) < 0)
                    return result;
            offset = authorities.findAny(TSBDNSResourceType.dnsNextSecure, offset + 1);
        }
        result = offset;
        return result;
    }

    /**
     * Checks the proof that domainName does not exist. The SOA record in the authority section
     * must verify first. With NSEC records present, one record must cover the name and one must
     * cover the wildcard of the parent, and both are verified. Otherwise an algorithm-1 NSEC3
     * record supplies the hash parameters, and the encloser, next-closer and wildcard-covering
     * records must each verify. Returns 0 or a verification code: 42782 when a required record is
     * missing, and 42780 when no usable NSEC3 record exists.
     */
    protected final int verifyNonExistenceOfName(TElStringList servers, TElDNSMessage response, String domainName, TSBDNSResourceType type, int[] timeoutLeft)
    {
        int result;
        String domainNameOwner;
        int NSECIndex1;
        int NSECIndex2;
        int offset;
        TElNSEC3Hash existenceProofHash;
        VerifyNameScope scope;
        domainNameOwner = "";
        scope = new VerifyNameScope();
        scope.ZoneName = "";

        // get zone SOA
        offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
        if (offset < 0)
        {
            result = 42782;
            return result;
        }
        scope.ZoneName = ((TElDNSStartOfAuthorityRecord) response.getAuthorities().getItem(offset)).getName();
        {
            int[] copy3 = {timeoutLeft[0]};
            result = verifyRecords(servers, response.getAuthorities(), scope.ZoneName, TSBDNSResourceType.dnsStartOfAuthority, copy3);
            timeoutLeft[0] = copy3[0];
        }
        if (result == 0)
        {

            // try NSEC proof
            if (response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) >= 0)
            {
                NSECIndex1 = findCoveringNSEC(scope, response.getAuthorities(), domainName);
                if (NSECIndex1 >= 0)
                {
                    {
                        String copy1 = response.getAuthorities().getItem(NSECIndex1).getName();
                        int[] copy3 = {timeoutLeft[0]};
                        result = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure, copy3);
                        timeoutLeft[0] = copy3[0];
                    }
                    if (result == 0)
                    {
                        // Example: for a.b.example.org the wildcard to cover is *.b.example.org; a
                        // single-label name uses just *.
                        if (SBDNSSECUtils.labelCount(domainName) != 1)
                        {
                            domainNameOwner = "*." + SBDNSSECUtils.extractLabels(domainName, SBDNSSECUtils.labelCount(domainName) - 1);
                            NSECIndex2 = findCoveringNSEC(scope, response.getAuthorities(), domainNameOwner);
                        }
                        else
                            NSECIndex2 = findCoveringNSEC(scope, response.getAuthorities(), "*");
                        // If the same record covers both the name and the wildcard, its signature
                        // was already verified, so no second verification runs.
                        if (NSECIndex2 < 0)
                        {
                            result = 42782;
                            return result;
                        }
                        else if (NSECIndex1 == NSECIndex2)
                        {
                            // the same record covers both the name and the wildcard
                            return result;
                        }
                        else
                        {
                            {
                                String copy1 = response.getAuthorities().getItem(NSECIndex2).getName();
                                int[] copy3 = {timeoutLeft[0]};
                                result = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure, copy3);
                                timeoutLeft[0] = copy3[0];
                            }
                        }
                    }
                    return result;
                }
                else
                {
                    result = 42782;
                    return result;
                }
            }

            // try NSEC3 proof

            // select most appropriate algo to do the proofs
            offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
            while (offset >= 0)
            {
                if ((((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getAlgorithm() & 0xFF) == 1)
                    break;
                offset = response.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, offset + 1);
            }

            // supported algo could not be found
            if (offset < 0)
            {
                result = 42780;
                return result;
            }
            // The hash object holds the zone name and the salt and iterations of the first
            // algorithm-1 NSEC3 record; it is freed in finally.
            existenceProofHash = new TElNSEC3Hash(scope.ZoneName, scope.ZoneName, ((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getSalt(), (short) (((TElDNSNextSecure3Record) response.getAuthorities().getItem(offset)).getIterations() & (short) 0xFFFF));
            try
            {

                // try to find closest encloser
                {
                    TElDNSResourceRecordSet copy2 = response.getAuthorities();
                    String[] copy = {""};
                    int[] copy1 = new int[1];
                    int[] copy3 = new int[1];
                    boolean tmp = SBDNSSEC.findClosestEncloser(copy2, existenceProofHash, domainName, copy, copy1, copy3);
                    domainNameOwner = copy[0];
                    NSECIndex1 = copy1[0];
                    NSECIndex2 = copy3[0];
                    if (!tmp)
                    {
                        result = 42782;
                        return result;
                    }
                }

                // the closest encloser proof is invalid if the matching NSEC3 record
                // has the DNAME bit set, or the NS bit set without the SOA bit
                if (((TElDNSNextSecure3Record) response.getAuthorities().getItem(NSECIndex1)).getResourceByCode((short) 39) || ((TElDNSNextSecure3Record) response.getAuthorities().getItem(NSECIndex1)).getResourceByType(TSBDNSResourceType.dnsNameServer) && !((TElDNSNextSecure3Record) response.getAuthorities().getItem(NSECIndex1)).getResourceByType(TSBDNSResourceType.dnsStartOfAuthority))
                {
                    result = 42782;
                    return result;
                }

                {
                    String copy1 = response.getAuthorities().getItem(NSECIndex1).getName();
                    int[] copy3 = {timeoutLeft[0]};
                    result = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                    timeoutLeft[0] = copy3[0];
                }
                if (result == 0)
                {
                    {
                        String copy1 = response.getAuthorities().getItem(NSECIndex2).getName();
                        int[] copy3 = {timeoutLeft[0]};
                        result = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                        timeoutLeft[0] = copy3[0];
                    }
                    if (result == 0)
                    {

                        // then check the wildcard
                        if ((domainNameOwner == null ? 0 : domainNameOwner.length()) != 0)
                            domainNameOwner = "*." + domainNameOwner;
                        else
                            domainNameOwner = "*";

                        // findCoveringNSEC3 receives the wildcard name and the hash parameters. A
                        // negative index fails the proof with 42782.
                        offset = SBDNSSEC.findCoveringNSEC3(response.getAuthorities(), domainNameOwner, existenceProofHash);
                        if (offset >= 0)
                        {
                            {
                                String copy1 = response.getAuthorities().getItem(offset).getName();
                                int[] copy3 = {timeoutLeft[0]};
                                result = verifyRecords(servers, response.getAuthorities(), copy1, TSBDNSResourceType.dnsNextSecure3, copy3);
                                timeoutLeft[0] = copy3[0];
                            }
                        }
                        else
                            result = 42782;
                    }
                }
            }
            finally
            {
                {
                    Object[] copy = {existenceProofHash};
                    SBUtils.freeAndNil(copy);
                    existenceProofHash = (TElNSEC3Hash) copy[0];
                }
            }

        }

        return result;
    }

    /**
     * Verifies the signatures over the records of the given name and type. For each signature that
     * passes its own validate check, the key is looked for first in FCache, then through
     * verifyWithEvent, and finally in the signer's public keys fetched with doLookup when tmp is
     * still empty. Returns 0 once a signature verifies with a cached key, an application key, or a
     * fetched key with status 8. Returns 42779 on timeout. Otherwise it returns 42780, 42781 or
     * 42782 as set along the way.
     */
    protected final int verifyRecords(TElStringList servers, TElDNSResourceRecordSet records, String domainName, TSBDNSResourceType type, int[] timeoutLeft)
    {
        int result;
        int offset;
        int keyIndex;
        int validateStatus;
        int verifyStatus;
        int lookupResult;
        int keyStatus;

        TElDNSResourceRecordSet tmp;
        TElDNSSignatureRecord sigRec;
        TElDNSPublicKeyRecord key;
        tmp = null;
        try
        {

            // validate signatures
            offset = records.findSignature(domainName, type, 0);
            if (offset < 0)
                return 42780;

            result = 42780;
            keyStatus = 1;
            while (offset >= 0)
            {
                sigRec = (TElDNSSignatureRecord) records.getItem(offset);
                // For a signature that fails validate, result becomes 42782 only while it is still
                // 42780 and the code is neither 42771 nor 42772.
                validateStatus = sigRec.validate();
                if (validateStatus == 0)
                {
                    // try to find key in cache
                    keyIndex = FCache.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), 0);
                    while (keyIndex >= 0)
                    {
                        // A cached key counts as trusted, so a match returns 0 without any further
                        // lookup.
                        if (records.verify(sigRec, (TElDNSPublicKeyRecord) FCache.getItem(keyIndex)) == 0)
                            return 0;
                        keyIndex = FCache.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), keyIndex + 1);
                    }

                    // let the application supply the key
                    {
                        int[] copy3 = {timeoutLeft[0]};
                        verifyStatus = verifyWithEvent(records, sigRec, copy3);
                        timeoutLeft[0] = copy3[0];
                    }
                    // Only success or a timeout from the application path ends the search. Any
                    // other outcome falls through to the DNS key lookup.
                    if (verifyStatus == 0 || verifyStatus == 42779)
                        return verifyStatus;
                    if (tmp == null)
                    {
                        // in bypass mode signatures made by the name itself are skipped
                        if (type.fpcOrdinal() == 4 && FBypass && SBStrUtils.sameText(domainName, sigRec.getSigner()))
                        {
                            // A skipped signature sets 42781, and the loop moves on without a key
                            // lookup.
                            offset = records.findSignature(domainName, type, offset + 1);
                            result = 42781;
                            continue;
                        }
                        // if not, send the query
                        tmp = new TElDNSResourceRecordSet();
                        {
                            byte[] copy3 = new byte[1];
                            int[] copy4 = {timeoutLeft[0]};
                            // This nested doLookup runs the full verification for the fetched key
                            // set and can recurse further; keyStatus keeps that lookup's security
                            // status.
                            lookupResult = doLookup(servers, sigRec.getSigner(), TSBDNSResourceType.dnsPublicKey, tmp, copy3, copy4);
                            keyStatus = copy3[0] & 0xFF;
                            timeoutLeft[0] = copy4[0];
                        }
                        // Maps the key lookup outcome: 42755 gives 42779, 42754 gives 42781, and
                        // any other nonzero result or status 4 gives 42782.
                        if (lookupResult == 42755)
                            return 42779;
                        if (lookupResult == 42754)
                            return 42781;
                        if (lookupResult != 0 || keyStatus == 4)
                            return 42782;
                    }

                    // cycling to all key records looking for the signing one
                    keyIndex = tmp.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), 0);
                    while (keyIndex >= 0)
                    {
                        key = (TElDNSPublicKeyRecord) tmp.getItem(keyIndex);
                        if (records.verify(sigRec, key) != 0)
                            result = 42782;
                        else
                        {
                            // A key that verifies returns 0 only when the key lookup gave status
                            // 8. With any other status the loop continues and result keeps its
                            // value. A key that fails sets 42782.
                            if (keyStatus == 8)
                                return 0;
                            if (keyStatus == 2 && result == 42781)
                                result = 42781;
                        }

                        keyIndex = tmp.findKey(sigRec.getSigner(), (short) (sigRec.getKeyTag() & (short) 0xFFFF), (byte) (sigRec.getAlgorithm() & 0xFF), keyIndex + 1);
                    }
                }
                else if (result == 42780 && validateStatus != 42771 && validateStatus != 42772)
                    result = 42782;
                offset = records.findSignature(domainName, type, offset + 1);
            }
        }
        finally
        {
            {
                Object[] copy = {tmp};
                SBUtils.freeAndNil(copy);
                tmp = (TElDNSResourceRecordSet) copy[0];
            }
        }
        return result;
    }

    /**
     * Asks the application for a key through OnKeyNeeded until one verifies the signature or the
     * budget runs out. A null key ends the loop with 42774, so with no handler the call returns
     * 42774 at once. A key that fails sets retry, and the handler is asked again. Each round's
     * time is subtracted from timeoutLeft, and running out after a failed key gives 42779.
     */
    protected final int verifyWithEvent(TElDNSResourceRecordSet rrset, TElDNSSignatureRecord sig, int[] timeoutLeft)
    {
        int result;
        TSBBoolean manualHandling;
        TElDNSPublicKeyRecord[] tmpKey;
        TElDNSPublicKeyRecord key;
        int verifyStatus;
        boolean retry;
        int ticks1, ticks2;
        result = 42774;
        manualHandling = new TSBBoolean();
        do
        {
            ticks1 = (int) SBUtils.getTickCount();
            retry = false;
            try
            {
                TSBBoolean.assign(false).fpcDeepCopy(manualHandling);
                key = null;
                try
                {
                    tmpKey = new TElDNSPublicKeyRecord[]{null};
                    doKeyNeeded(sig, tmpKey, manualHandling);
                    key = tmpKey[0];
                }
                catch (java.lang.Exception E)
                {
                    // Handler exceptions that defaultExceptionHandler does not rethrow are
                    // swallowed, and the round continues with whatever key was set before the
                    // exception.
                    if (SBUtils.defaultExceptionHandler(E))
                        throw E;
                }
                if (key != null)
                {
                    verifyStatus = rrset.verify(sig, key);
                    // When the handler sets handled, the key is freed right after verification, so
                    // the handler must not keep using that object.
                    if (TSBBoolean.assign(manualHandling))
                    {
                        Object[] copy = {key};
                        SBUtils.freeAndNil(copy);
                        key = (TElDNSPublicKeyRecord) copy[0];
                    }
                    // a key that does not match is requested again while time is left
                    if (verifyStatus != 0)
                        retry = true;
                    else
                        result = 0;
                }
            }
            finally
            {
                ticks2 = SBUtils.tickDiff(ticks1, (int) SBUtils.getTickCount());
                timeoutLeft[0] -= ticks2;
            }
            if (!retry)
                return result;
        }
        while (timeoutLeft[0] > 0);
        result = 42779;
        return result;
    }

    /**
     * Creates a resolver through the static create__fpcvirtualclassmethod__ method of cls, looked
     * up by name and parameter types. A subclass can therefore supply its own factory with that
     * exact signature.
     */
    public static TElDNSResolver create(Class<? extends TElDNSResolver> cls)
    {
        VirtualClassMethodHolder holder;
        holder = new VirtualClassMethodHolder();
        new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(holder);
        return holder.invoke();
    }

    /**
     * Default factory; it always returns a plain TElDNSResolver, whatever cls is.
     */
    public static TElDNSResolver create__fpcvirtualclassmethod__(Class<? extends TElDNSResolver> cls)
    {
        return new TElDNSResolver();
    }

    /**
     * Shares verifyKeys' resolver, key-set name and record set with addKeysToCache.
     */
    static final class VerifyKeysScope
    {
        TElDNSResolver owner;
        String Criteria;
        TElDNSResourceRecordSet RRset;
    }

    /**
     * Carries the zone name taken from the SOA record into findCoveringNSEC.
     */
    static final class VerifyNameScope
    {
        String ZoneName;
    }

    /**
     * Calls the factory method it was bound to and casts the result to TElDNSResolver.
     */
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType
    {
        public VirtualClassMethodHolder()
        {
        }

        public VirtualClassMethodHolder(Object instance, String methodName, Class[] paramTypes)
        {
            super(instance, methodName, paramTypes);
        }

        public VirtualClassMethodHolder(TMethod other)
        {
            super(other);
        }

        public final TElDNSResolver invoke()
        {
            return (TElDNSResolver) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Empty; the static initializer below calls it when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns a new holder filled by fpcDeepCopy, not the stored holder; the other event getters
     * below work the same way.
     */
    public TSBDNSResolverErrorEvent getOnError()
    {
        TSBDNSResolverErrorEvent temp;
        temp = new TSBDNSResolverErrorEvent();
        FOnError.fpcDeepCopy(temp);
        return temp;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBDNSKeyNeededEvent getOnKeyNeeded()
    {
        TSBDNSKeyNeededEvent temp;
        temp = new TSBDNSKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public TSBDNSKeyValidateEvent getOnKeyValidate()
    {
        TSBDNSKeyValidateEvent temp;
        temp = new TSBDNSKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(temp);
        return temp;
    }

    public TSBDNSResolverPrepareEvent getOnPrepare()
    {
        TSBDNSResolverPrepareEvent temp;
        temp = new TSBDNSResolverPrepareEvent();
        FOnPrepare.fpcDeepCopy(temp);
        return temp;
    }

    public TSBDNSResolverRequestEvent getOnRequest()
    {
        TSBDNSResolverRequestEvent temp;
        temp = new TSBDNSResolverRequestEvent();
        FOnRequest.fpcDeepCopy(temp);
        return temp;
    }

    public TSBDNSResolverResponseEvent getOnResponse()
    {
        TSBDNSResolverResponseEvent temp;
        temp = new TSBDNSResolverResponseEvent();
        FOnResponse.fpcDeepCopy(temp);
        return temp;
    }

    public short getPort()
    {
        return (short) (FPort & (short) 0xFFFF);
    }

    public int getQueryTimeout()
    {
        return FQueryTimeout;
    }

    /**
     * Returns the live list, so editing it changes the servers that the next lookup uses.
     */
    public TElStringList getServers()
    {
        return FServers;
    }

    public int getTotalTimeout()
    {
        return FTotalTimeout;
    }

    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    public boolean getUseSecurity()
    {
        return FUseSecurity;
    }

    /**
     * fpcDeepCopy fills the existing FOnError, so the holder that the do* methods test is never
     * replaced; the other event setters work the same way.
     */
    public void setOnError(TSBDNSResolverErrorEvent newOnError)
    {
        newOnError.fpcDeepCopy(FOnError);
    }

    public void setOnKeyNeeded(TSBDNSKeyNeededEvent newOnKeyNeeded)
    {
        newOnKeyNeeded.fpcDeepCopy(FOnKeyNeeded);
    }

    public void setOnKeyValidate(TSBDNSKeyValidateEvent newOnKeyValidate)
    {
        newOnKeyValidate.fpcDeepCopy(FOnKeyValidate);
    }

    public void setOnPrepare(TSBDNSResolverPrepareEvent newOnPrepare)
    {
        newOnPrepare.fpcDeepCopy(FOnPrepare);
    }

    public void setOnRequest(TSBDNSResolverRequestEvent newOnRequest)
    {
        newOnRequest.fpcDeepCopy(FOnRequest);
    }

    public void setOnResponse(TSBDNSResolverResponseEvent newOnResponse)
    {
        newOnResponse.fpcDeepCopy(FOnResponse);
    }

    /**
     * Ports above 32767 are passed as their negative short bit pattern, for example (short) 40000.
     */
    public void setPort(short newPort)
    {
        FPort = (short) (newPort & (short) 0xFFFF);
    }

    /**
     * Applied to each server query, and capped by the remaining total budget.
     */
    public void setQueryTimeout(int newQueryTimeout)
    {
        FQueryTimeout = newQueryTimeout;
    }

    /**
     * Zero or a negative value removes the overall limit from the next lookup.
     */
    public void setTotalTimeout(int newTotalTimeout)
    {
        FTotalTimeout = newTotalTimeout;
    }

    /**
     * Read at the start of each lookup for the client, and during glue extraction.
     */
    public void setUseIPv6(boolean newUseIPv6)
    {
        FUseIPv6 = newUseIPv6;
    }

    /**
     * Takes effect at the next lookup, for both answer verification and the client's own security
     * setting.
     */
    public void setUseSecurity(boolean newUseSecurity)
    {
        FUseSecurity = newUseSecurity;
    }

}
