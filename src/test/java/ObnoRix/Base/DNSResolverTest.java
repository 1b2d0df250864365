/*
 * Runs the resolver against a throwaway DNS server on a loopback UDP port, whose replies each test
 * defines as a function from question to records. serve starts that server on a thread and keeps
 * its socket in a field that stop closes after every test, which ends the thread's receive loop.
 * resolver builds a client aimed at that port, with a key hook that counts its calls and accepts
 * every key. The signed cases sign records with a fresh P-256 zone key through dnsjava, then check
 * the lookup's return code and the status byte it writes. The last tests call the NSEC3 and
 * name-ordering helpers directly.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.DNSKEYRecord;
import org.xbill.DNS.DNSSEC;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.NSEC3Record;
import org.xbill.DNS.NSECRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.RRset;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public class DNSResolverTest {

    /**
     * Set by serve and closed by stop; closing it makes receive throw, which is how the server
     * thread stops.
     */
    private DatagramSocket server;
    /**
     * Counts calls of the key validation hook; JUnit builds a new instance for each test, so it
     * starts at zero every time.
     */
    private int keyChecks;

    // A name server on loopback that answers each query with the records the function gives
    // (null: the name does not exist); SOA and NSEC records and their signatures go to the
    // authority section.
    private int serve(Function<Record, List<Record>> zone) throws Exception {
        // Port 0 lets the system pick a free port, which serve returns for the resolver to use.
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    server.receive(p);
                    // The buffer is reused for every query, so only the bytes received this time
                    // are parsed.
                    Message q = new Message(java.util.Arrays.copyOf(buf, p.getLength()));
                    // The reply keeps the query's ID, which the resolver needs in order to match
                    // it to its request.
                    Message r = new Message(q.getHeader().getID());
                    r.getHeader().setFlag(Flags.QR);
                    r.getHeader().setFlag(Flags.RA);
                    r.addRecord(q.getQuestion(), Section.QUESTION);
                    List<Record> answers = zone.apply(q.getQuestion());
                    // A null from the zone function means the name does not exist: the reply
                    // carries the error code and no records.
                    if (answers == null)
                        r.getHeader().setRcode(Rcode.NXDOMAIN);
                    else
                        for (Record a : answers)
                            r.addRecord(a, a.getRRsetType() == Type.SOA || a.getRRsetType() == Type.NSEC ? Section.AUTHORITY : Section.ANSWER);
                    byte[] out = r.toWire();
                    server.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed at the end of the test
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if a test ends without the socket
        // being closed.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    @After
    public void stop() {
        if (server != null)
            server.close();
    }

    /**
     * With security on, the resolver is expected to check signatures and report SECURE, BOGUS or
     * NOT_SECURED in the status byte.
     */
    private TElDNSResolver resolver(int port, boolean security) {
        TElDNSResolver resolver = new TElDNSResolver();
        TElStringList servers = new TElStringList();
        servers.add("127.0.0.1");
        resolver.setServers(servers);
        resolver.setPort((short) port);
        // Bounds each query so that a missing reply fails the test rather than hanging it.
        resolver.setQueryTimeout(3000);
        resolver.setUseSecurity(security);
        resolver.setOnKeyValidate(new TSBDNSKeyValidateEvent((sender, key, valid) -> {
            keyChecks++;
            // Copies true into the caller's result holder, so any key offered is reported valid.
            TSBBoolean.assign(true).fpcDeepCopy(valid);
        }));
        return resolver;
    }

    // www.test has an A record signed by the key of the zone test; with tamper the address
    // served is another than the signed one.
    private byte lookupSigned(boolean tamper, TElDNSResourceRecordSet answers) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        Name zone = Name.fromString("test.");
        // Zone key plus SEP flags make this DNSKEY act as the zone's key-signing key, which the
        // hook accepts.
        DNSKEYRecord key = new DNSKEYRecord(zone, DClass.IN, 3600, DNSKEYRecord.Flags.ZONE_KEY | DNSKEYRecord.Flags.SEP_KEY,
                DNSKEYRecord.Protocol.DNSSEC, DNSSEC.Algorithm.ECDSAP256SHA256, kp.getPublic());
        ARecord a = new ARecord(Name.fromString("www.test."), DClass.IN, 3600, InetAddress.getByName("192.0.2.1"));
        Instant now = Instant.now();
        // The validity window opens 60 seconds in the past, so small clock differences between
        // signing and checking do not matter.
        Record aSig = DNSSEC.sign(new RRset(a), key, kp.getPrivate(), now.minusSeconds(60), now.plusSeconds(3600));
        Record keySig = DNSSEC.sign(new RRset(key), key, kp.getPrivate(), now.minusSeconds(60), now.plusSeconds(3600));
        // With tamper set, the signature still covers the first address, but the server hands out
        // the second.
        ARecord served = tamper ? new ARecord(a.getName(), DClass.IN, 3600, InetAddress.getByName("192.0.2.2")) : a;
        // A queries get the address and its signature; any other query, such as the resolver's
        // DNSKEY fetch, gets the key and its self-signature. dnsjava gives a signature the RRset
        // type of the records it covers, so aSig goes to the answer section.
        int port = serve(q -> q.getType() == Type.A ? List.of(served, aSig) : List.of(key, keySig));
        byte[] status = new byte[1];
        // The lookup itself succeeds even when tampered; the verdict comes only through status[0].
        assertEquals(0, resolver(port, true).lookup("www.test", TSBDNSResourceType.dnsIPv4Address, answers, status));
        return status[0];
    }

    @Test
    public void signedAnswerIsSecureThroughTheZoneKey() throws Exception {
        TElDNSResourceRecordSet answers = new TElDNSResourceRecordSet();
        assertEquals(SBDNSSEC.SB_DNS_STATUS_SECURE, lookupSigned(false, answers));
        assertEquals(1, answers.getCount());
        assertEquals("192.0.2.1", ((TElDNSIPv4AddressRecord) answers.getItem(0)).getAddress());
        // The hook is consulted exactly once, for the single zone key.
        assertEquals(1, keyChecks);
    }

    @Test
    public void answerNotMatchingItsSignatureIsBogus() throws Exception {
        assertEquals(SBDNSSEC.SB_DNS_STATUS_BOGUS, lookupSigned(true, new TElDNSResourceRecordSet()));
    }

    @Test
    public void missingNameIsANameError() throws Exception {
        int port = serve(q -> null);
        byte[] status = new byte[1];
        // A name error yields this return code, and without security the status stays NOT_SECURED.
        assertEquals(42752, resolver(port, false).lookup("none.test", TSBDNSResourceType.dnsIPv4Address, new TElDNSResourceRecordSet(), status));
        assertEquals(SBDNSSEC.SB_DNS_STATUS_NOT_SECURED, status[0]);
    }

    @Test(timeout = 10000)
    public void cnameLoopEndsTheLookup() throws Exception {
        Name a = Name.fromString("a.test."), b = Name.fromString("b.test.");
        // Every query gets both CNAMEs, a.test to b.test and back, so following them never reaches
        // an address.
        int port = serve(q -> List.of(new CNAMERecord(a, DClass.IN, 3600, b), new CNAMERecord(b, DClass.IN, 3600, a)));
        // The test timeout turns an endless chase into a failure; the expected code shows that the
        // resolver gives up on its own.
        assertEquals(42753, resolver(port, false).lookup("a.test", TSBDNSResourceType.dnsIPv4Address, new TElDNSResourceRecordSet(), new byte[1]));
    }

    // No A at b.test: a.test -> c.test covers the name, and *.test has no A either.
    @Test
    public void nsecCoveringTheNameAndTheWildcardIsASecureDenial() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        DNSKEYRecord key = new DNSKEYRecord(Name.fromString("test."), DClass.IN, 3600, DNSKEYRecord.Flags.ZONE_KEY | DNSKEYRecord.Flags.SEP_KEY,
                DNSKEYRecord.Protocol.DNSSEC, DNSSEC.Algorithm.ECDSAP256SHA256, kp.getPublic());
        Instant now = Instant.now();
        List<Record> denial = new java.util.ArrayList<>();
        // The SOA and two NSEC records are each followed by their own signature, so every denial
        // record can be checked.
        for (Record r : List.of(new SOARecord(Name.fromString("test."), DClass.IN, 3600, Name.fromString("ns.test."), Name.fromString("admin.test."), 1, 3600, 600, 86400, 3600),
                new NSECRecord(Name.fromString("*.test."), DClass.IN, 3600, Name.fromString("a.test."), new int[] {Type.TXT}),
                new NSECRecord(Name.fromString("a.test."), DClass.IN, 3600, Name.fromString("c.test."), new int[] {Type.TXT}))) {
            denial.add(r);
            denial.add(DNSSEC.sign(new RRset(r), key, kp.getPrivate(), now.minusSeconds(60), now.plusSeconds(3600)));
        }
        Record keySig = DNSSEC.sign(new RRset(key), key, kp.getPrivate(), now.minusSeconds(60), now.plusSeconds(3600));
        int port = serve(q -> q.getType() == Type.A ? denial : List.of(key, keySig));
        byte[] status = new byte[1];
        // The name is denied through the NSECs and their signatures, so the call returns this code
        // while the status is SECURE.
        assertEquals(42753, resolver(port, true).lookup("b.test", TSBDNSResourceType.dnsIPv4Address, new TElDNSResourceRecordSet(), status));
        assertEquals(SBDNSSEC.SB_DNS_STATUS_SECURE, status[0]);
    }

    @Test
    public void nsec3HashesAndClosestEncloser() throws Exception {
        // RFC 5155 appendix A: salt aabbccdd, 12 iterations
        byte[] salt = {(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd};
        // Hashes the owner names of the apex and a.example with the same salt and iteration count.
        byte[] apex = SBDNSSEC.hashNSEC3ToBuffer("example", salt, 12);
        byte[] a = SBDNSSEC.hashNSEC3ToBuffer("a.example", salt, 12);
        assertEquals("0p9mhaveqvm6t7vbl5lop2u3t2rp3tom.example", SBDNSSEC.nsec3HashToDomainName(apex, "example", true));
        // a chain of two: apex -> a -> apex, carried in a message's authority section
        Message m = new Message();
        // Each NSEC3 names the next hash, so the two records cover the whole hash ring between
        // them.
        m.addRecord(nsec3(apex, a), Section.AUTHORITY);
        m.addRecord(nsec3(a, apex), Section.AUTHORITY);
        TElDNSMessage message = new TElDNSMessage();
        message.loadFromBuffer(m.toWire());
        // Salt and iterations must match the records', or the computed hashes would miss their
        // owners.
        TElNSEC3Hash hash = new TElNSEC3Hash("example", "example", salt, (short) 12);
        String[] encloser = new String[1];
        int[] encloserIndex = new int[1], nextCloserIndex = new int[1];
        // Walking up from x.y.a.example, the first name whose hash has a record is a.example; the
        // next closer name is y.a.example.
        assertTrue(SBDNSSEC.findClosestEncloser(message.getAuthorities(), hash, "x.y.a.example", encloser, encloserIndex, nextCloserIndex));
        assertEquals("a.example", encloser[0]);
        // Index 1 is the second authority record, the one owned by the hash of a.example.
        assertEquals(1, encloserIndex[0]);
        // The reported next-closer record must be the one that covers the hash of y.a.example.
        assertEquals(SBDNSSEC.findCoveringNSEC3(message.getAuthorities(), "y.a.example", hash), nextCloserIndex[0]);
        // a name that exists has no proof of its absence
        assertEquals(false, SBDNSSEC.findClosestEncloser(message.getAuthorities(), hash, "a.example", encloser, encloserIndex, nextCloserIndex));
    }

    /**
     * Builds an NSEC3 owned by the hashed label under example, pointing to next, with SHA-1 (1),
     * no flags, 12 iterations and the test salt.
     */
    private static Record nsec3(byte[] owner, byte[] next) throws Exception {
        String label = SBDNSSEC.nsec3HashToDomainName(owner, "example", true);
        return new NSEC3Record(Name.fromString(label + "."), DClass.IN, 3600, 1, 0, 12,
                new byte[] {(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd}, next, new int[] {Type.A});
    }

    @Test
    public void namesSortInCanonicalOrder() {
        // RFC 4034 6.1
        assertTrue(SBDNSSECUtils.compareDomainNames("example", "a.example") < 0);
        // Labels compare from the right; "z" sorts before "zabc" because it is shorter, and case
        // is ignored.
        assertTrue(SBDNSSECUtils.compareDomainNames("Z.a.example", "zABC.a.EXAMPLE") < 0);
        assertTrue(SBDNSSECUtils.compareDomainNames("z.example", "*.z.example") < 0);
        // Case and a trailing dot make no difference.
        assertEquals(0, SBDNSSECUtils.compareDomainNames("WWW.Example", "www.example."));
        // Keeps the rightmost two labels.
        assertEquals("b.c", SBDNSSECUtils.extractLabels("a.b.c", 2));
    }
}
