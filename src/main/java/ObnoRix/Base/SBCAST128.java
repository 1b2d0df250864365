package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCAST128 {

// Returns byte number Index (big-endian within each word) of the 32-byte buffer
public static final byte getByte(ExpandKeyState Source, int Index) {
int bytenum = (Index % 4);
int shiftval = (24 - (bytenum << 3));
return ((byte)((byte)(((byte)(Source.Buf[Index >>> 2] >>> shiftval) & 0xFF) & 0xFF)));
}

public static final void expandKey(byte[] Key, int[] SubKeys) {
ExpandKeyState State = new ExpandKeyState();
SBUtils.intCheckA();
/* Key bytes x0..xF are kept in Buf[0..3], z0..zF in Buf[4..7]. */
State.Buf[0] = ((int)((int)((((int)((int)(0xFF & Key[1]) << 16)) ^ (((int)((int)(0xFF & Key[0]) << 24)))) ^ (((int)((int)(0xFF & Key[2]) << 8)))) ^ (0xFF & Key[3])));
State.Buf[1] = ((int)((int)((((int)((int)(0xFF & Key[5]) << 16)) ^ (((int)((int)(0xFF & Key[4]) << 24)))) ^ (((int)((int)(0xFF & Key[6]) << 8)))) ^ (0xFF & Key[7])));
State.Buf[2] = ((int)((int)((((int)((int)(0xFF & Key[9]) << 16)) ^ (((int)((int)(0xFF & Key[8]) << 24)))) ^ (((int)((int)(0xFF & Key[10]) << 8)))) ^ (0xFF & Key[11])));
State.Buf[3] = ((int)((int)((((int)((int)(0xFF & Key[13]) << 16)) ^ (((int)((int)(0xFF & Key[12]) << 24)))) ^ (((int)((int)(0xFF & Key[14]) << 8)))) ^ (0xFF & Key[15])));
State.Buf[4] = S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 14))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 13))] ^ State.Buf[0];
State.Buf[5] = S8[(0xFF & getByte(State, 10))] ^ S8[(0xFF & getByte(State, 19))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 16))] ^ State.Buf[2];
State.Buf[6] = S5[(0xFF & getByte(State, 9))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))] ^ State.Buf[3];
State.Buf[7] = S6[(0xFF & getByte(State, 11))] ^ S8[(0xFF & getByte(State, 24))] ^ S7[(0xFF & getByte(State, 27))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 26))] ^ State.Buf[1];
SubKeys[0] = S5[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 23))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 24))];
SubKeys[1] = S6[(0xFF & getByte(State, 22))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 27))] ^ S5[(0xFF & getByte(State, 26))];
SubKeys[2] = S7[(0xFF & getByte(State, 25))] ^ S8[(0xFF & getByte(State, 18))] ^ S7[(0xFF & getByte(State, 19))] ^ S6[(0xFF & getByte(State, 29))] ^ S5[(0xFF & getByte(State, 28))];
SubKeys[3] = S8[(0xFF & getByte(State, 28))] ^ S8[(0xFF & getByte(State, 16))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 31))] ^ S5[(0xFF & getByte(State, 30))];
State.Buf[0] = S7[(0xFF & getByte(State, 16))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 20))] ^ S6[(0xFF & getByte(State, 23))] ^ S5[(0xFF & getByte(State, 21))] ^ State.Buf[6];
State.Buf[1] = S8[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 3))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 0))] ^ State.Buf[4];
State.Buf[2] = S5[(0xFF & getByte(State, 17))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))] ^ State.Buf[5];
State.Buf[3] = S6[(0xFF & getByte(State, 19))] ^ S8[(0xFF & getByte(State, 8))] ^ S7[(0xFF & getByte(State, 11))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 10))] ^ State.Buf[7];
SubKeys[4] = S5[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 13))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 3))];
SubKeys[5] = S6[(0xFF & getByte(State, 13))] ^ S8[(0xFF & getByte(State, 15))] ^ S7[(0xFF & getByte(State, 14))] ^ S6[(0xFF & getByte(State, 0))] ^ S5[(0xFF & getByte(State, 1))];
SubKeys[6] = S7[(0xFF & getByte(State, 3))] ^ S8[(0xFF & getByte(State, 9))] ^ S7[(0xFF & getByte(State, 8))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))];
SubKeys[7] = S8[(0xFF & getByte(State, 7))] ^ S8[(0xFF & getByte(State, 11))] ^ S7[(0xFF & getByte(State, 10))] ^ S6[(0xFF & getByte(State, 4))] ^ S5[(0xFF & getByte(State, 5))];
State.Buf[4] = S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 14))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 13))] ^ State.Buf[0];
State.Buf[5] = S8[(0xFF & getByte(State, 10))] ^ S8[(0xFF & getByte(State, 19))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 16))] ^ State.Buf[2];
State.Buf[6] = S5[(0xFF & getByte(State, 9))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))] ^ State.Buf[3];
State.Buf[7] = S6[(0xFF & getByte(State, 11))] ^ S8[(0xFF & getByte(State, 24))] ^ S7[(0xFF & getByte(State, 27))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 26))] ^ State.Buf[1];
SubKeys[8] = S5[(0xFF & getByte(State, 25))] ^ S8[(0xFF & getByte(State, 29))] ^ S7[(0xFF & getByte(State, 28))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 19))];
SubKeys[9] = S6[(0xFF & getByte(State, 28))] ^ S8[(0xFF & getByte(State, 31))] ^ S7[(0xFF & getByte(State, 30))] ^ S6[(0xFF & getByte(State, 16))] ^ S5[(0xFF & getByte(State, 17))];
SubKeys[10] = S7[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 25))] ^ S7[(0xFF & getByte(State, 24))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))];
SubKeys[11] = S8[(0xFF & getByte(State, 22))] ^ S8[(0xFF & getByte(State, 27))] ^ S7[(0xFF & getByte(State, 26))] ^ S6[(0xFF & getByte(State, 20))] ^ S5[(0xFF & getByte(State, 21))];
State.Buf[0] = S7[(0xFF & getByte(State, 16))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 20))] ^ S6[(0xFF & getByte(State, 23))] ^ S5[(0xFF & getByte(State, 21))] ^ State.Buf[6];
State.Buf[1] = S8[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 3))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 0))] ^ State.Buf[4];
State.Buf[2] = S5[(0xFF & getByte(State, 17))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))] ^ State.Buf[5];
State.Buf[3] = S6[(0xFF & getByte(State, 19))] ^ S8[(0xFF & getByte(State, 8))] ^ S7[(0xFF & getByte(State, 11))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 10))] ^ State.Buf[7];
SubKeys[12] = S5[(0xFF & getByte(State, 3))] ^ S8[(0xFF & getByte(State, 6))] ^ S7[(0xFF & getByte(State, 7))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 8))];
SubKeys[13] = S6[(0xFF & getByte(State, 7))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 11))] ^ S5[(0xFF & getByte(State, 10))];
SubKeys[14] = S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 2))] ^ S7[(0xFF & getByte(State, 3))] ^ S6[(0xFF & getByte(State, 13))] ^ S5[(0xFF & getByte(State, 12))];
SubKeys[15] = S8[(0xFF & getByte(State, 13))] ^ S8[(0xFF & getByte(State, 0))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 14))];
State.Buf[4] = S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 14))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 13))] ^ State.Buf[0];
State.Buf[5] = S8[(0xFF & getByte(State, 10))] ^ S8[(0xFF & getByte(State, 19))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 16))] ^ State.Buf[2];
State.Buf[6] = S5[(0xFF & getByte(State, 9))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))] ^ State.Buf[3];
State.Buf[7] = S6[(0xFF & getByte(State, 11))] ^ S8[(0xFF & getByte(State, 24))] ^ S7[(0xFF & getByte(State, 27))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 26))] ^ State.Buf[1];
SubKeys[16] = (S5[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 23))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 24))]) & 0x1F;
SubKeys[17] = (S6[(0xFF & getByte(State, 22))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 27))] ^ S5[(0xFF & getByte(State, 26))]) & 0x1F;
SubKeys[18] = (S7[(0xFF & getByte(State, 25))] ^ S8[(0xFF & getByte(State, 18))] ^ S7[(0xFF & getByte(State, 19))] ^ S6[(0xFF & getByte(State, 29))] ^ S5[(0xFF & getByte(State, 28))]) & 0x1F;
SubKeys[19] = (S8[(0xFF & getByte(State, 28))] ^ S8[(0xFF & getByte(State, 16))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 31))] ^ S5[(0xFF & getByte(State, 30))]) & 0x1F;
State.Buf[0] = S7[(0xFF & getByte(State, 16))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 20))] ^ S6[(0xFF & getByte(State, 23))] ^ S5[(0xFF & getByte(State, 21))] ^ State.Buf[6];
State.Buf[1] = S8[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 3))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 0))] ^ State.Buf[4];
State.Buf[2] = S5[(0xFF & getByte(State, 17))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))] ^ State.Buf[5];
State.Buf[3] = S6[(0xFF & getByte(State, 19))] ^ S8[(0xFF & getByte(State, 8))] ^ S7[(0xFF & getByte(State, 11))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 10))] ^ State.Buf[7];
SubKeys[20] = (S5[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 13))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 3))]) & 0x1F;
SubKeys[21] = (S6[(0xFF & getByte(State, 13))] ^ S8[(0xFF & getByte(State, 15))] ^ S7[(0xFF & getByte(State, 14))] ^ S6[(0xFF & getByte(State, 0))] ^ S5[(0xFF & getByte(State, 1))]) & 0x1F;
SubKeys[22] = (S7[(0xFF & getByte(State, 3))] ^ S8[(0xFF & getByte(State, 9))] ^ S7[(0xFF & getByte(State, 8))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))]) & 0x1F;
SubKeys[23] = (S8[(0xFF & getByte(State, 7))] ^ S8[(0xFF & getByte(State, 11))] ^ S7[(0xFF & getByte(State, 10))] ^ S6[(0xFF & getByte(State, 4))] ^ S5[(0xFF & getByte(State, 5))]) & 0x1F;
State.Buf[4] = S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 14))] ^ S7[(0xFF & getByte(State, 12))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 13))] ^ State.Buf[0];
State.Buf[5] = S8[(0xFF & getByte(State, 10))] ^ S8[(0xFF & getByte(State, 19))] ^ S7[(0xFF & getByte(State, 17))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 16))] ^ State.Buf[2];
State.Buf[6] = S5[(0xFF & getByte(State, 9))] ^ S8[(0xFF & getByte(State, 20))] ^ S7[(0xFF & getByte(State, 21))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))] ^ State.Buf[3];
State.Buf[7] = S6[(0xFF & getByte(State, 11))] ^ S8[(0xFF & getByte(State, 24))] ^ S7[(0xFF & getByte(State, 27))] ^ S6[(0xFF & getByte(State, 25))] ^ S5[(0xFF & getByte(State, 26))] ^ State.Buf[1];
SubKeys[24] = (S5[(0xFF & getByte(State, 25))] ^ S8[(0xFF & getByte(State, 29))] ^ S7[(0xFF & getByte(State, 28))] ^ S6[(0xFF & getByte(State, 18))] ^ S5[(0xFF & getByte(State, 19))]) & 0x1F;
SubKeys[25] = (S6[(0xFF & getByte(State, 28))] ^ S8[(0xFF & getByte(State, 31))] ^ S7[(0xFF & getByte(State, 30))] ^ S6[(0xFF & getByte(State, 16))] ^ S5[(0xFF & getByte(State, 17))]) & 0x1F;
SubKeys[26] = (S7[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 25))] ^ S7[(0xFF & getByte(State, 24))] ^ S6[(0xFF & getByte(State, 22))] ^ S5[(0xFF & getByte(State, 23))]) & 0x1F;
SubKeys[27] = (S8[(0xFF & getByte(State, 22))] ^ S8[(0xFF & getByte(State, 27))] ^ S7[(0xFF & getByte(State, 26))] ^ S6[(0xFF & getByte(State, 20))] ^ S5[(0xFF & getByte(State, 21))]) & 0x1F;
State.Buf[0] = S7[(0xFF & getByte(State, 16))] ^ S8[(0xFF & getByte(State, 22))] ^ S7[(0xFF & getByte(State, 20))] ^ S6[(0xFF & getByte(State, 23))] ^ S5[(0xFF & getByte(State, 21))] ^ State.Buf[6];
State.Buf[1] = S8[(0xFF & getByte(State, 18))] ^ S8[(0xFF & getByte(State, 3))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 2))] ^ S5[(0xFF & getByte(State, 0))] ^ State.Buf[4];
State.Buf[2] = S5[(0xFF & getByte(State, 17))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 6))] ^ S5[(0xFF & getByte(State, 7))] ^ State.Buf[5];
State.Buf[3] = S6[(0xFF & getByte(State, 19))] ^ S8[(0xFF & getByte(State, 8))] ^ S7[(0xFF & getByte(State, 11))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 10))] ^ State.Buf[7];
SubKeys[28] = (S5[(0xFF & getByte(State, 3))] ^ S8[(0xFF & getByte(State, 6))] ^ S7[(0xFF & getByte(State, 7))] ^ S6[(0xFF & getByte(State, 9))] ^ S5[(0xFF & getByte(State, 8))]) & 0x1F;
SubKeys[29] = (S6[(0xFF & getByte(State, 7))] ^ S8[(0xFF & getByte(State, 4))] ^ S7[(0xFF & getByte(State, 5))] ^ S6[(0xFF & getByte(State, 11))] ^ S5[(0xFF & getByte(State, 10))]) & 0x1F;
SubKeys[30] = (S7[(0xFF & getByte(State, 8))] ^ S8[(0xFF & getByte(State, 2))] ^ S7[(0xFF & getByte(State, 3))] ^ S6[(0xFF & getByte(State, 13))] ^ S5[(0xFF & getByte(State, 12))]) & 0x1F;
SubKeys[31] = (S8[(0xFF & getByte(State, 13))] ^ S8[(0xFF & getByte(State, 0))] ^ S7[(0xFF & getByte(State, 1))] ^ S6[(0xFF & getByte(State, 15))] ^ S5[(0xFF & getByte(State, 14))]) & 0x1F;
}

static final void cast128Type1(int[] result, int Data, int K1, int K2) {
int T;
int I;
result[0] = (int)0;
T = (int)(K1 + Data);
I = (int)((T << K2) | (T >>> (32 - K2)));
result[0] = (int)(((int)((((int)((S1[(0xFF & (I >>> 24))] ^ S2[(0xFF & ((I >>> 16)&0xFF))]) - S3[(0xFF & ((I >>> 8)&0xFF))]) + S4[(0xFF & I)])))));
}

static final void cast128Type2(int[] result, int Data, int K1, int K2) {
int T;
int I;
result[0] = (int)0;
T = (int)(K1 ^ Data);
I = (int)((T << K2) | (T >>> (32 - K2)));
result[0] = (int)(((int)(S4[(0xFF & I)] ^ ((int)((int)(S1[(0xFF & (I >>> 24))] - S2[(0xFF & ((I >>> 16)&0xFF))]) + S3[(0xFF & ((I >>> 8)&0xFF))])))));
}

static final void cast128Type3(int[] result, int Data, int K1, int K2) {
int T;
int I;
result[0] = (int)0;
T = (int)(K1 - Data);
I = (int)((T << K2) | (T >>> (32 - K2)));
result[0] = (int)(((int)((((int)((((int)((((int)(S2[(0xFF & ((I >>> 16)&0xFF))] + S1[(0xFF & (I >>> 24))])) ^ S3[(0xFF & ((I >>> 8)&0xFF))]) - S4[(0xFF & I)])))))))));
}

public static final void encrypt16(int[] L, int[] R, int[] SubKeys) {
SBUtils.intCheckB();
int LL;
int RR;
LL = (int)L[0];
RR = (int)R[0];
/* Swap the endianess of Left and Right. */
/* This avoids endianess conversions in every type1, 2 and 3 call. */
LL = (int)((int)(((int)(((int)(LL >>> 24) | (int)(((int)(LL >>> 8) & 0xFF00)))) | LL << 8 & 0xFF0000 | LL << 24)));
RR = (int)((int)(((int)(((int)(RR >>> 24) | (int)(((int)(RR >>> 8) & 0xFF00)))) | RR << 8 & 0xFF0000 | RR << 24)));
int[] tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[0], SubKeys[16]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, LL, SubKeys[1], SubKeys[17]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, RR, SubKeys[2], SubKeys[18]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[3], SubKeys[19]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, RR, SubKeys[4], SubKeys[20]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, LL, SubKeys[5], SubKeys[21]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[6], SubKeys[22]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, LL, SubKeys[7], SubKeys[23]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, RR, SubKeys[8], SubKeys[24]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[9], SubKeys[25]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, RR, SubKeys[10], SubKeys[26]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, LL, SubKeys[11], SubKeys[27]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[12], SubKeys[28]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, LL, SubKeys[13], SubKeys[29]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, RR, SubKeys[14], SubKeys[30]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[15], SubKeys[31]);
RR = (int)(RR ^ tmp[0]);
/* Reverse the endianess. */
L[0] = (int)((int)((int)(((int)(RR >>> 24) | (int)(((int)(RR >>> 8) & 0xFF00)))) | ((int)(RR << 8) & 0xFF0000) | RR << 24));
R[0] = (int)((int)((int)(((int)(LL >>> 24) | (int)(((int)(LL >>> 8) & 0xFF00)))) | ((int)(LL << 8) & 0xFF0000) | LL << 24));
}

public static final void decrypt16(int[] L, int[] R, int[] SubKeys) {
SBUtils.intCheckB();
int LL;
int RR;
LL = (int)L[0];
RR = (int)R[0];
/* Swap the endianess of Left and Right. This avoids endianess */
/* conversions in every type1, type2 and type3 call. */
LL = (int)((int)(((int)(((int)(LL >>> 24) | (int)(((int)(LL >>> 8) & 0xFF00)))) | LL << 8 & 0xFF0000 | LL << 24)));
RR = (int)((int)(((int)(((int)(RR >>> 24) | (int)(((int)(RR >>> 8) & 0xFF00)))) | RR << 8 & 0xFF0000 | RR << 24)));
int[] tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[15], SubKeys[31]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, LL, SubKeys[14], SubKeys[30]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, RR, SubKeys[13], SubKeys[29]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[12], SubKeys[28]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, RR, SubKeys[11], SubKeys[27]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, LL, SubKeys[10], SubKeys[26]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[9], SubKeys[25]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, LL, SubKeys[8], SubKeys[24]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, RR, SubKeys[7], SubKeys[23]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[6], SubKeys[22]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, RR, SubKeys[5], SubKeys[21]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, LL, SubKeys[4], SubKeys[20]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, RR, SubKeys[3], SubKeys[19]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type3(tmp, LL, SubKeys[2], SubKeys[18]);
RR = (int)(RR ^ tmp[0]);
tmp = new int[1];
cast128Type2(tmp, RR, SubKeys[1], SubKeys[17]);
LL = (int)(LL ^ tmp[0]);
tmp = new int[1];
cast128Type1(tmp, LL, SubKeys[0], SubKeys[16]);
RR = (int)(RR ^ tmp[0]);
/* Reverse the endianess. */
L[0] = (int)((int)((int)(((int)(RR >>> 24) | (int)(((int)(RR >>> 8) & 0xFF00)))) | ((int)(RR << 8) & 0xFF0000) | RR << 24));
R[0] = (int)((int)((int)(((int)(LL >>> 24) | (int)(((int)(LL >>> 8) & 0xFF00)))) | ((int)(LL << 8) & 0xFF0000) | LL << 24));
}

static int[] S1 = new int[256];

static int[] S2 = new int[256];

static int[] S3 = new int[256];

static int[] S4 = new int[256];

static int[] S5 = new int[256];

static int[] S6 = new int[256];

static int[] S7 = new int[256];

static int[] S8 = new int[256];

static {
system.fpc_tcon_cardinal_array_from_string("",S1,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S2,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S3,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S4,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S5,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S6,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S7,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("",S8,(int)0,(int)256);
}


public SBCAST128() {
}

}
