/*
 * Checks SBMath's multiword integers against java.math.BigInteger. num builds a TLInt from hex
 * through lCreate and lInit, and big converts back through lToStr. Each test compares the results
 * of SBMath operations, SBUtils byte conversions or SBGOST341094.procedure_A with what BigInteger
 * computes. Results come back through one-element TLInt arrays; most tests fill these with lCreate
 * first, while the lgcd and power test passes them unfilled.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class SBMathTest {

    /**
     * lCreate fills the slot and lInit parses the hex into it; the method returns whatever lInit
     * left in the slot.
     */
    static TLInt num(String hex) {
        TLInt[] a = new TLInt[1];
        SBMath.lCreate(a);
        SBMath.lInit(a, hex);
        return a[0];
    }

    static BigInteger big(TLInt a) {
        // lToStr yields hexadecimal digits, matching radix 16; leading zeros such as those in
        // "0102030405" do not change the value.
        return new BigInteger(SBMath.lToStr(a), 16);
    }

    @Test
    public void arithmeticMatchesBigInteger() {
        BigInteger x = new BigInteger("F123456789ABCDEF0011223344556677", 16);
        BigInteger y = new BigInteger("1000000FF", 16);
        // x has 128 bits and y has 33, so y spans two 32-bit digits and the division has both a
        // real quotient and a real remainder.
        TLInt a = num(x.toString(16)), b = num(y.toString(16));
        TLInt[] r = new TLInt[1], q = new TLInt[1];
        SBMath.lCreate(r);
        SBMath.lCreate(q);
        SBMath.lMult(a, b, r);
        assertEquals(x.multiply(y), big(r[0]));
        // r still holds the product and is reused for the remainder, so lDiv overwrites an
        // existing result.
        SBMath.lDiv(a, b, q, r);
        assertEquals(x.divide(y), big(q[0]));
        assertEquals(x.mod(y), big(r[0]));
        SBMath.lSub(a, b, r);
        assertEquals(x.subtract(y), big(r[0]));
        // The literal is the int -1, while the expected sum adds 0xFFFFFFFFL = 4294967295.
        SBMath.lAdd(a, 0xFFFFFFFF, r); // an int operand is unsigned
        assertEquals(x.add(BigInteger.valueOf(0xFFFFFFFFL)), big(r[0]));
        // the result may go into an operand
        TLInt[] self = {a};
        // self wraps a itself, and the assertion reads a afterwards, so it only passes if lAdd
        // writes into the very object it reads.
        SBMath.lAdd(a, a, self);
        assertEquals(x.shiftLeft(1), big(a));
        assertTrue(SBMath.lGreater(a, b));
        assertFalse(SBMath.lGreater(b, a));
        // lEqual compares values, so the leading zero byte of "00FF" makes no difference.
        assertTrue(SBMath.lEqual(num("00FF"), num("ff")));
    }

    @Test
    public void aNewNumberIsOneAndShiftsToAPowerOfTwo() {
        // SBGOST341094 builds 2^e as lCreate + lShlEx and compares with an untouched new number as 1
        TLInt[] a = new TLInt[1];
        SBMath.lCreate(a);
        // Length 1 with digit 1 means a freshly created number is 1, not 0.
        assertTrue(a[0].Length == 1 && a[0].Digits[0] == 1);
        SBMath.lShlEx(a, 100);
        assertEquals(BigInteger.ONE.shiftLeft(100), big(a[0]));
        // 2^100 needs 101 bits, which takes four 32-bit digits.
        assertEquals(4, a[0].Length);
        // lShr shifts by a single bit, turning 2^100 into 2^99, which is even.
        SBMath.lShr(a);
        assertEquals(BigInteger.ONE.shiftLeft(99), big(a[0]));
        assertTrue(SBMath.lEven(a[0]));
        a[0].Digits[0] |= 1; // callers set bits in place
        assertFalse(SBMath.lEven(a[0]));
    }

    @Test
    public void gcdGivesTheInverseAndPowerIsModular() {
        BigInteger p = new BigInteger("FFFFFFFFFFFFFFC5", 16), k = BigInteger.valueOf(65537);
        TLInt[] g = new TLInt[1], inv = new TLInt[1], r = new TLInt[1];
        // lgcd(k, p - 1) puts the gcd in g and the inverse of k modulo p - 1 in inv; the inverse
        // only exists because g is 1, which the next line checks.
        SBMath.lgcd(num(k.toString(16)), num(p.subtract(BigInteger.ONE).toString(16)), g, inv);
        assertTrue(g[0].Length == 1 && g[0].Digits[0] == 1);
        assertEquals(k.modInverse(p.subtract(BigInteger.ONE)), big(inv[0]));
        SBMath.lmModPower(num("2"), num(k.toString(16)), num(p.toString(16)), r, new TSBMathProgressFunc(), null, false);
        assertEquals(BigInteger.TWO.modPow(k, p), big(r[0]));
    }

    @Test
    public void aProgressAnswerOfFalseCancelsThePower() {
        TLInt[] r = new TLInt[1];
        SBMath.lCreate(r);
        // The callback answers false on every progress call, which tells lmModPower to stop.
        TSBMathProgressFunc stop = new TSBMathProgressFunc(sender -> false);
        // With the last argument false, the cancel returns quietly and r keeps the 1 that lCreate
        // gave it; with true, the same cancel throws EElMathException.
        SBMath.lmModPower(num("3"), num("5"), num("7"), r, stop, null, false);
        assertEquals(BigInteger.ONE, big(r[0])); // unchanged
        try {
            SBMath.lmModPower(num("3"), num("5"), num("7"), r, stop, null, true);
            org.junit.Assert.fail("not cancelled");
        } catch (EElMathException expected) {
        }
    }

    @Test
    public void numbersGoToAndFromBigEndianBytes() {
        byte[] bytes = {0x01, 0x02, 0x03, 0x04, 0x05};
        TLInt[] a = new TLInt[1];
        // Offset 1 and length 4 skip the first byte and read 02 03 04 05 as one big-endian number.
        SBUtils.pointerToLInt(a, bytes, 1, 4);
        assertEquals(new BigInteger("02030405", 16), big(a[0]));
        // The two-argument form reads all five bytes, 0x0102030405, which needs a second 32-bit
        // digit.
        SBUtils.pointerToLInt(a, bytes);
        assertEquals(2, a[0].Length);
        byte[][] out = {new byte[0]};
        SBUtils.lIntToPointer(a[0], out); // whole words, as callers size it: Length << 2
        // Two digits give 8 bytes, so three zero bytes come before 01 02 03 04 05.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 2, 3, 4, 5}, out[0]);
        int[] size = {3};
        // On entry, size[0] holds the room available; 3 is less than the 8 bytes needed.
        SBUtils.lIntToPointer(a[0], out, 0, size);
        assertEquals(8, size[0]); // too little room: only the size needed comes back
        assertEquals("0102030405", SBMath.lToStr(a[0]));
        // hexToDecDigit accepts lowercase hex and answers -1 for a character that is not a hex
        // digit.
        assertEquals(11, SBMath.hexToDecDigit('b'));
        assertEquals(-1, SBMath.hexToDecDigit('g'));
    }

    @Test
    public void gostProcedureABuildsAPrimeWithTheSmallerOneDividingPMinusOne() {
        // Both ml values run with the same seeds x0 and c, which procedure_A takes in one-element
        // arrays.
        for (int ml : new int[] {16, 32}) {
            long[] x0 = {0x3DFC46F1L}, c = {0xDL};
            TLInt[] p = new TLInt[1], q = new TLInt[1];
            SBMath.lCreate(p);
            SBMath.lCreate(q);
            SBGOST341094.procedure_A(ml, 128, x0, c, p, q);
            BigInteger bp = big(p[0]), bq = big(q[0]);
            // 128 is the bit length passed as the second argument; p must have exactly that many
            // bits, both numbers must be prime, and q must divide p - 1.
            assertEquals(128, bp.bitLength());
            assertTrue(bp.isProbablePrime(40));
            assertTrue(bq.isProbablePrime(40));
            assertEquals(BigInteger.ZERO, bp.subtract(BigInteger.ONE).mod(bq));
        }
    }
}
