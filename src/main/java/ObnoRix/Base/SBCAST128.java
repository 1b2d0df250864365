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
system.fpc_tcon_cardinal_array_from_string("\u30fb\u40d4\u9fa0\uff0b\u6bec\ucd2f\u3f25\u8c7a\u1e21\u3f2f\u9c00\u4dd3\u6003\ue540\ucf9f\uc949\ubfd4\uaf27\u88bb\ubdb5\ue203\u4090\u98d0\u9675\u6e63\ua0e0\u15c3\u61d2\uc2e7\u661d\u22d4\uff8e\u2868\u3b6f\uc07f\ud059\uff23\u79c8\u775f\u50e2\u43c3\u40d3\udf2f\u8656\u887c\ua41a\ua2d2\ubd2d\ua1c9\ue0d6\u346c\u4819\u61b7\u6d87\u2254\u0f2f\u2abe\u32e1\uaa54\u166b\u2256\u8e3a\ua2d3\u41d0\u66db\u40c8\ua784\u392fM\uff2f\u2db9\ud2de\u9794\u3fac\u4a97\uc1d8\u5276\u44b7\ub5f4\u37a7\ub82c\ubaef\ud751\ud159\u6ff7\uf0ed\u5a09\u7a1f\u827b\u68d0\u90ec\uf52e\u22b0\uc054\ubc8e\u5935\u4b6d\u2f7f\u50bb\u64a2\ud266\u4910\ubee5\u812d\ub733\u2290\ue93b\u159f\ub48e\ue411\u4bff\u345d\ufd45\uc240\uad31\u973f\uc4f6\ud02e\u55fc\u8165\ud5b1\ucaad\ua1ac\u2dae\ua2d4\ub76d\uc19b\u0c50\u8822\u40f2\u0c6e\u4f38\ua4e4\ubfd7\u4f5b\ua272\u564c\u1d2f\uc59c\u5319\ub949\ue354\ub046\u69fe\ub1b6\uab8a\uc713\u58dd\u6385\uc545\u110f\u935d\u5753\u8ad5\u6a39\u0493\ue63d\u37e0\u2a54\uf6b3\u3a78\u7d5f\u6276\ua0b5\u19a6\ufcdf\u7a42\u206a\u29f9\ud4d5\uf61b\u1891\ubb72\u275e\uaa50\u8167\u3890\u1091\uc6b5\u05eb\u84c7\ucb8c\u2ad7\u5a0f\u874a\u1427\ua2d1\u936b\u2ad2\u86af\uaa56\ud291\ud789\u4360\u425c\u750d\u93b3\u9e26\u1871\u84c9\u6c00\ub32d\u73e2\ubb14\ua0be\ubc3c\u5462\u3779\u6445\u9eab\u3f32\u8b82\u7718\ucf82\u59a2\ucea6\u04ee.\u89fe\u78e6\u3fab\u0950\u325f\uf6c2\u8138\u3f05\u6963\uc5c8\u76cb\u5ad6\ud499\u74c9\uca18\u0dcf\u3807\u82d5\uc7fa\u5cf6\u8ac3\u1511\u35e7\u9e13\u47da\u91d0\uf40f\u9086\ua7e2\u419e\u3136\u6241\u051e\uf495\uaa57\u3b04\u4a80\u5d8d\u5483\u00d02\u2a3c\ubf64\ucddf\uba57\ua68e\u75c6\u372b\u50af\ud341\ua7c1\u3275\u915a\u0bf5\u6b54\ubfab\u2b0b\u1426\uab4c\uc9d7\u449c\ucd82\uf7fb\uf265\uab85\uc5f3\u1b55\udb94\uaad4\ue324\ucfa4\ubd3f\u2dea\ua3e2\u9e20\u4d02\uc8bd\u25ac\ueadf\u55b3\ud5bd\u9e98\ue312\u31b2\u2ad5\uad6c\u9543\u29de\uadbe\u4528\ud871\u0f69\uaa51\uc90f\uaa78\u6bf6\u2251\u3f1e\uaa51\ua79b\u2ad3\u44cc\u7b5a\u41f0\ud37c\ufbad\u1b06\u9505\u41ec\ue491\ub4c3\u32e6\u0322\u68d4\uc960\u0acc\uce38\u7e6d\ubf6b\ub16c\u6a70\ufb78\u0d03\ud9c9\ud4df\u39de\ue010\u63da\u4736\uf464\u5ad3\u28d8\ub347\ucc96\u75bb\u0fc3\u9851\u1bfb\u4ffb\ucc35\ub58b\ucf6a\ue11f\u0abc\ubfc5\ufe4a\ua70a\uec10\uac39\u570a\u3f04\u442f\u6188\ub153\ue039\u7a2e\u5727\ucb79\u9ceb\u418f\u1cac\ud68d\u2ad3\u7c96\u0175\ucb9d\uc69d\uff09\uc75b\u65f0\ud9db\u40d8\uec0e\u7779\u4744\uead4\ub11c\u3274\udd24\ucb9e\u7e1c\u54bd\uf011\u44f9\ud224\u0eb1\u9675\ub3fd\ua3ac\u3755\ud47c\u27af\u51c8\u5f4d\u5690\u7596\ua5bb\u15e6\u5803\u04f0\uca04\u2cf1\u011a\u37ea\u8dbf\uaadb\u35ba\u3e4a\u3526\uffa0\uc37b\u4d09\ubc30\u6ed9\u98a5\u2666\u5648\uf725\uff5e\u569d\u0ced\u63d0\u7c63\ub2cf\u700b\u45e1\ud5ea\u50f1\u85a9\u2872\uaf1f\ubda7\ud423\u4870\ua787\u0bf3\u2d3b\u4d79\u42e0\u4198\u0cd0\uede7\u2647\u0db8\uf881\u814c\u474d\u6ad7\u7c0c\u5e5c\ud123\u1959\u381b\u7298\uf5d2\uf4db\uab83\u8653\u6e2f\u1e23\u8371\u9c9e\ubd91\ue046\u9a56\u456e\udc39\u200c\u20c8\uc571\u962b\uda1c\ue1e6\u96ff\ub141\uab08\u7cca\u89b9\u1a69\ue783\u02cc\u4843\ua2f7\uc579\u429e\uf47d\u427b\u169c\u5ac9\uf049\udd8f\u0f00\u5c81\u65bf",S1,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\u1f20\u1094\uef0b\ua75b\u69e3\ucf7e\u393f\u4380\ufe61\ucf7a\ueec5\u207a\u5588\u9c94\u72fc\u0651\uada7\uef79\u4e1d\u7235\ud55a\u63ce\ude04\u36ba\u99c4\u30ef\u5f0c\u0794\u18dc\udb7d\ua1d6\ueff3\ua0b5\u2f7b\u59e8\u3605\uee15\ub094\ue9ff\ud909\udc44\u0086\uef94\u4459\uba83\uccb3\ue0c3\ucdfb\ud1da\u4181\u3b09\u2ab1\uf997\uf1c1\ua5e6\ucf7b\u0142\u0ddb\ue4e7\uef5b\u25a1\uff41\ue180\uf806\u1fc4\u1080\u179b\uee7a\ud37a\uc6a9\ufe58\u30a4\u98de\u8b7f\u77e8\u3f4e\u7992\u9269\u24fa\u9f7b\ue113\uc85b\uacc4\u0083\ud750\u3525\uf7ea\u615f\u6214\u3154\u0d55\u4b63\u5d68\u1121\uc866\uc359\u3d63\ucf73\ucee2\u34c0\ud4d8\u7e87\u5c67\u2b21\u071f\u6181\u39f7\u627f\u361e\u3084\ue4eb\u573b\u602f\u64a4\ud63a\ucd9c\u1bbc\u4635\u9e81\u032d\u2701\uf50c\u9984\u7ab4\ua0e3\udf79\uba6c\uf38c\u1084\u3094\u2537\ua95e\uf46f\u6ffe\ua1ff\u3b1f\u208c\ufb6a\u8f45\u8c74\ud9e0\ua227\u4ec7\u3a34\ufc88\u4f69\u3e4d\ue8df\uef0e\u0088\u3559\u648d\u8a45\u388c\u1d80\u4366\u721d\u9bfd\ua586\u84bb\ue825\u6333\u844e\u8212\u128d\u8098\ufed3\u3fb4\uce28\u0ae1\u27e1\u9ba5\ud5a6\uc252\ue497\u54bd\uc5d6\u55dd\ueb66\u7064\u7784\u0b4d\ua1b6\ua801\u84db\u26a9\ue0b5\u6714\u21f0\u43b7\ue5d0\u5860\u54f0\u3084\u066f\uf472\ua31a\ua153\udadc\u4755\ub562\u5dbf\u6856\u1be6\u83ca\u6b94\u2d6e\ud23b\ueccf\u01db\ua6d3\ud0ba\ub680\u3d5c\uaf77\ua709\u33b4\ua34c\u397b\uc8d6\u5ee2\u2b95\u5f0e\u5304\u81ed\u6f61\u20e7\u4364\ub45e\u1378\ude18\u639b\u881c\ua122\ub967\u26d1\u8049\ua7e8\u22b7\uda7b\u5e55\u2d25\u5272\ud237\u79d2\u951c\uc60d\u894c\u488c\ub402\u1ba4\ufe5b\ua4b0\u9f6b\u1ca8\u15cf\ua20c\u3005\u8871\udf63\ub9de\u2fcb\u0cc6\uc9e9\u0bee\uff53\ue321\u4517\ub454\u2835\u9f63\u293c\uee41\ue729\u6e1d\u2d7c\u5004\u5286\u1e66\u85f3\uf334\u01c6\u30a2\u2c95\u31a7\u0850\u6093\u0f13\u73f9\u8417\ua126\u9859\uec64\u5c44\u52c8\u77a9\ucdff\u33a6\ua02b\u1741\u7cba\ud9a2\u2180\u036f\u50d9\u9c08\ucb3f\u4861\uc26b\ud765\u64a3\uf6ab\u8034\u2676\u25a7\u5e7b\ue4e6\ud1fc\u20c7\u10e6\ucdf0\ub680\u1784\u4d3b\u31ee\uf84d\u7e08\u24e4\u2ccb\u49eb\u846a\u3bae\u8ff7\u7888\uee5d\u60f6\u7af7\u5673\u2fdd\u5cdb\ua116\u31c1\u30f6\u6f43\ub3fa\uec54\u157f\ud7fa\uef85\u79cc\ud152\ude58\udb2f\ufd5e\u8f32\uce19\u306a\uf97a\u02f0\u3ef8\u9931\u9ad5\uc242\ufa0f\ua7e3\uebb0\uc68e\u4906\ub8da\u230c\u8082\u3028\udcde\uf3c8\ud35f\ub171\u088a\u1bc8\ubec0\uc560\u61a3\uc9e8\ubca8\uf54d\uc72f\ueffa\u2282\u2e99\u82c5\u70b4\ud8d9\u4e89\u8b1c\u34bc\u301e\u16e6\u273b\ue979\ub0ff\ueaa6\u61d9\ub8c6\u00b2\u4869\ub7ff\uce3f\u08dc\u283b\u43da\uf65a\uf7e1\u9798\u7619\ub72f\u8f1c\u9ba4\udc86\u37a0\u16a7\ud3b1\u9fc3\u93b7\ua713\u6eeb\uc6bc\uc63e\u1a51\u3742\uef68\u28bc\u5203\u65d6\u2d6a\u77ab\u3527\ued4b\u821f\ud216\u095c\u6e2e\udb92\uf2fb\u5eea\u29cb\u1458\u92f5\u9158\u4f7f\u5483\u697b\u2667\ua8cc\u8519\u6048\u8c4b\uacea\u8338\u60d4\u0d23\ue0f9\u6c38\u7e8a\u0ae6\ud249\ub284\u600c\ud835\u731d\udcb1\uc647\uac4c\u56ea\u3ebd\u81b3\u230e\uabb0\u6438\ubc87\uf0b5\ub1fa\u8f5e\ua2b3\ufc18\u4642\u0a03\u6b7a\u4fb0\u89bd\u649d\ua589\ua345\u415e\u5c03\u8323\u3e5d\u3bb9\u43d7\u9572\u7e6d\ud07c\u06df\udf1e\u6c6c\uc4ef\u7160\ua539\u73bf\ube70\u8387\u7605\u4523\uecf1",S2,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\u8def\uc240\u25fa\u5d9f\ueb90\u3dbf\ue810\uc907\u4760\u7fff\u369f\ue44b\u8c1f\uc644\uaece\uca90\ubeb1\uf9bf\ueefb\ucaea\ue8cf\u1950\u51df\u07ae\u920e\u8806\uf0ad\u0548\ue13c\u8d83\u9270\u10d5\u1110\u7d9f\u0764\u7db9\ub2e3\ue4d4\u3d4f\u285e\ub9af\ua820\ufade\u82e0\ua067\u268b\u8272\u792e\u553f\ub2c0\u489a\ue22b\ud4ef\u9794\u125e\u3fbc\u21ff\ufcee\u825b\u1bfd\u9255\uc5ed\u1257\ua240\u4e1a\u8302\ubae0\u7fff\u5282\u46e7\u8e57\u140e\u3373\uf7bf\u8c9f\u8188\ua6fc\u4ee8\uc982\ub5a5\ua8c0\u1db7\u579f\uc264\u6709\u4f31\uf2bd\u3f5f\u40ff\uf7c1\u1fb7\u8dfc\u8e6b\ud2c1\u437b\ue59b\u99b0\u3dbf\ub5db\uc64b\u638d\uc0e6\u5581\u9d99\ua197\uc81c\u4a01\u2d6e\uc588\u4a28\uccc3\u6f71\ub843\uc213\u6c07\u43f1\u8309\u893c\u0fed\udd5f\u2f7f\ue850\ud7c0\u7f7e\u0250\u7fbf\u5afb\u9a04\ua747\ud2d0\u1651\u192e\uaf70\ubf3e\u58c3\u1380\u5f98\u302e\u727c\uc3c4\u0a0f\ub402\u0f7f\uef82\u8c96\ufdad\u5d2c\u2aae\u8ee9\u9a49\u50da\u88b8\u8427\uf4a0\u1eac\u5790\u796f\ub449\u8252\udc15\uefbd\u7d9b\ua672\u597d\uada8\u40d8\u45f5\u4504\ufa5d\u7403\ue83e\uc305\u4f91\u751a\u9256\u69c2\u23ef\ue941\ua903\uf12e\u6027\u0df2\u0276\ue4b6\u94fd\u6574\u9279\u85b2\u8276\udbcb\u0277\u8176\uf8af\u918d\u4e48\uf79e\u8f61\u6ddf\ue29d\u840e\u842f\u7d83\u340c\ue5c8\u96bb\ub682\u93b4\ub148\uef30\u3cab\u984f\uaf28\u779f\uaf9b\u92dc\u560d\u224d\u1e20\u8437\uaa88\u7d29\udc96\u2756\ud3dc\u8b90\u7cee\ub51f\ud240\ue7c0\u7ce3\ue566\ub4a1\uc3e9\u615e\u3cf8\u209d\u6094\ud1e3\ucd9c\ua341\u5c76\u460e\u00ea\u983b\ud4d6\u7881\ufd47\u572c\uf76c\uedd9\ubda8\u229c\u127d\uadaa\u438a\u074e\u1f97\uc090\u081b\udb8a\u93a0\u7ebe\ub938\uca15\u97b0\u3cff\u3dc2\uc0f8\u8d1a\ub2ec\u6438\u0e51\u68cc\u7bfb\ud90f\u2788\u1249\u0181\u5de5\uffd4\udd7e\uf86a\u76a2\ue214\ub9a4\u0368\u925d\u958f\u4b39\ufffa\uba39\uaee9\ua4ff\ud30b\ufaf7\u933b\u6d49\u8623\u193c\ubcfa\u2762\u7545\u825c\uf47a\u61bd\u8ba0\ud11e\u42d1\ucead\u04f4\u127e\ua392\u1042\u8db7\u8272\ua972\u9270\uc4a8\u127d\ue50b\u285b\ua1c8\u3c62\uf44f\u35c0\ueaa5\ue805\ud231\u4289\u29fb\ub4fc\udf82\u4fb6\u6a53\u0e7d\uc15b\u1f08\u1fab\u1086\u18ae\ufcfd\u086d\uf9ff\u2889\u694b\ucc11\u236a\u5cae\u12de\uca4d\u2c3f\u8cc5\ud2d0\u2dfe\uf8ef\u5896\ue4cf\u52da\u9515\u5b67\u494a\u488c\ub9b6\ua80c\u5c8f\u82bc\u89d3\u6b45\u3a60\u9437\uec00\uc9a9\u4471\u5253\u0a87\u4b49\ud773\ubc40\u7c34\u671c\u0271\u7ef6\u4feb\u5536\ua2d0\u2fff\ud2bf\u60c4\ud43f\u03c0\u50b4\uef6d\u0747\u8cd1n\u1888\ua2e5\u3f55\ub9e6\ud4bc\ua204\u8016\u9757\u3833\ud720\u7d67\ude0f\u8f3d\u72f8\u7b33\uabcc\u4f33\u7688\uc55d\u7b00\ua6b0\u947b\u0001\u5700\u75d2\uf9bb\u88f8\u8942\u019e\u4264\ua5ff\u8563\u02e0\u72db\ud92b\uee97\u1b69\u6ea2\u2fde\u5f08\uae2b\uaf7a\u616d\ue5c9\u8767\ucf1f\uebd2\u61ef\uc8c2\uf1ac\u2571\ucc82\u39c2\u6721\u4cb8\ub1e5\u83d1\ub7dc\u3e62\u7f10\ubdce\uf90a\u5c38\u0ff0\u443d\u606e\u6dc6\u6054\u3a49\u5727\uc148\u2be9\u8a1d\u8ab4\u1738\u20e1\ube24\uaf96\uda0f\u6845\u8425\u9983\u3be5\u600d\u457d\u282f\u9350\u8334\ub362\ud91d\u1120\u2b6d\u8da0\u642b\u1e31\u9c30\u5a00\u52bc\ue688\u1b03\u588a\uf7ba\uefd5\u4142\ued9c\ua431\u5c11\u8332\u3ec5\udfef\u4636\ua133\uc501\ue9d3\u531c\uee35\u3783",S3,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\u9db3\u0420\u1fb6\ue9de\ua7be\u7bef\ud273\ua298\u4a4f\u7bdb\u64ad\u8c57\u8551\u0443\ufa02\u0ed1\u7e28\u7aff\ue60f\ub663\u095f\u35a1\u79eb\uf120\ufd05\u9d43\u6497\ub7b1\uf364\u1f63\u241e\u4adf\u2814\u7f5f\u4fa2\ub8cd\uc943@\u0cc3\u2220\ufdd3\u0b30\uc0a5\u374f\u1d2d\u00d9\u2414\u7b15\uee4d\u111a\u0fca\u5167\u71ff\u904c\u2d19\u5ffe\u1a05\u645f\u0c13\ufefe\u081b\u08ca\u0517\u0121\u8053\u0100\ue83e\u5efe\uac9a\uf4f8\u7fe7\u2701\ud2b8\uee5f\u06df\u4261\ubb9e\u9b8a\u7293\uea25\uce84\uffdf\uf571\u8801\u3dd6\u4b04\ua26f\u263b\u7ed4\u8400\u547e\uebe6\u446d\u4ca0\u6cf3\ud6f5\u2649\uabdf\uaea0\uc7f5\u3633\u8cc1\u503f\u7e93\ud377\u2061\u11b6\u38e1\u7250\u0e03\uf80e\ub2bb\uabe0\u502e\uec8d\u77de\u5797\u1e81\ue14f\u6746\uc933\u5400\u6920\u318f\u081d\ubb99\uffc3\u04a5\u4d35\u1805\u7f3d\u5ce3\ua6c8\u66c6\u5d5b\ucca9\udaec\u6fea\u9f92\u6f91\u9f46\u222f\u3991\u467d\ua5bf\u6d8e\u1143\uc44f\u4395\u8302\ud021\u4eeb\u0220\u83b8\u3fb6\u180c\u18f8\u931e\u2816\u58e6\u2648\u6e3e\u8bd7\u8a70\u7477\ue4c1\ub506\ue07c\uf32d\u0a25\u7909\u8b02\ue4ea\ubb81\u2812\u3b23\u69de\uad38\u1574\uca16\udf87\u1b62\u211c\u40b7\ua51a\u9ef9\u0014\u377b\u041e\u8ac8\u0911\u4003\ubd59\ue4d2\ue3d1\u56d5\u4fe8\u76d5\u2f91\ua340\u557b\ue8de\u00ea\ue4a7\u0ce5\uc2ec\u4db4\ubba6\ue756\ubdff\udd33\u69ac\uec17\ub035\u0657\u2327\u99af\uc8b0\u56c8\uc391\u6b65\u811c\u5e14\u6119\u6e85\ucb75\ube07\uc002\uc232\u5577\u893f\uf4ec\u5bbf\uc92d\ud0ec\u3b25\ub780\u1ab7\u8d6d\u3b24\u20c7\u63ef\uc366\ua5fc\u9c38\u2880\u0ace\u3205\uaac9\u548a\ueca1\ud7c7\u041a\ufa32\u1d16\u625a\u6701\u902c\u9b75\u7a54\u31d4\u77f7\u9126\ub031\u36cc\u6fdb\uc70b\u8b46\ud9e6\u6a48\u56e5\u5a79\u026a\u4ceb\u5243\u7eff\u2f8f\u76b4\u0df9\u80a5\u8674\ucde3\uedda\u04eb\u17a9\ube04\u2c18\uf4df\ub774\u7f9d\uab2a\uf7b4\uefc3\u4d20\u2e09\u6b7c\u1741\ua254\ue5b6\ua035\u213d\u42f6\u2c1c\u7c26\u61c2\uf50f\u6552\udaf9\ud2c2\u31f8\u2513\u0f69\ud816\u7fa2\u0418\uf2c8\u001a\u96a6\u0d15\u26ab\u6331\u5c21\u5e0a\u72ec\u49ba\ufefd\u1879\u08d9\u8d0d\ubd86\u3111\u70a7\u3e9b\u640c\ucc3e\u10d7\ud5ca\ud3b6\u0cae\uc388\uf730\u01e1\u6c72\u8aff\u71ea\ue2a1\u1f9a\uf36e\ucfcb\ud12f\uc1de\u8417\uac07\ube6b\ucb44\ua1d8\u8b9b\u0f56\u0139\u88c3\ub1c5\u2fca\ub4be\u31cd\ud878\u2806\u12a3\ua4e2\u6f7d\ue532\u58fd\u7eb6\ud01e\ue900\u24ad\uffc2\uf499\u0fc5\u9711\uaac5\u001d\u7b95\u82e5\ue7d2\u1098\u73f6a\u3096\uc32d\u9521\uada1\u21ff\u2990\u8415\u7fbb\u977f\uaf9e\ub3db\u29c9\ued2a\u5ce2\ua465\ua730\uf32c\ud0aa\u3fe8\u8a5c\uc091\ud49e\u2ce7\u0ce4\u54a9\ud60a\ucd86\u015f\u1919\u7707\u9103\udea0\u3af6\u78a8\u565e\udee3\u56df\u21f0\u5cbe\u8b75\ue387\ub3c5\u0651\ub8a5\uc3ef\ud8ee\ub6d2\ue523\ube77\uc215\u4529\u2f69\uefdf\uafe6\u7afb\uf470\uc4b2\uf3e0\ueb5b\ud6cc\u9876\u39e4\u460c\u1fda\u8538\u1987\u832f\uca00\u7367\ua991\u44f8\u296b\u299e\u492f\uc295\u9266\ubeab\ub567\u6e69\u9bd3\uddda\udf7e\u052f\udb25\u701c\u1b5e\u51ee\uf653\u24e6\u6afc\ue36c\u0316\ucc04\u8644\u213e\ub7dc\u59d0\u7965\u291f\uccd6\ufd43\u4182\u3979\u932b\ucdf6\ub657\uc34d\u4edf\ud282\u7ae5\u290c\u3cb9\u536b\u851e\u20fe\u9833\u557e\u13ec\uf0b0\ud3ff\ub372\u3f85\uc5c1\u0aef\u7ed2",S4,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\u7ec9\u0c04\u2c6e\u74b9\u9b0e\u66df\ua633\u7911\ub86a\u7fff\u1dd3\u58f5\u44dd\u9d44\u1731\u167f\u08fb\uf1fa\ue7f5\u11cc\ud205\u1b00\u735a\uba00\u2ab7\u22d8\u3863\u81cb\uacf6\u243a\u69be\ufd7a\ue6a2\ue77f\uf0c7\u20cd\uc449\u4816\uccf5\uc180\u3885\u1640\u15b0\ua848\ue68b\u18cb\u4caa\udeff\u5f48\u0a01\u0412\ub2aa\u2598\u14fc\u41d0\uefe2\u4e40\ub48d\u248e\ub6fb\u8dba\u1cfe\u41a9\u9b02\u1a55\u0a04\uba8f\u65cb\u7251\uf4e7\u95a5\u1725\uc106\uecd7\u97a5\u980a\uc539\ub9aa\u4d79\ufe6a\uf2f3\uf763\u68af\u8040\ued0c\u9e56\u11b4\u958b\ue1eb\u5a88\u8709\ue6b0\ud7e0\u7156\u4e29\ufea7\u6366\ue52d\u02d1\uc000\uc4ac\u8e05\u9377\uf571\u0c05\u372a\u5785\u35f2\u2261\ube02\ud642\ua0c9\udf13\ua280\u74b5\u5bd2\u6821\u99c0\ud421\ue5ec\u53fb\u3ce8\uc8ad\uedb3\u28a8\u7fc9\u3d95\u9981\u5c1f\uf900\ufe38\ud399\u0c4e\uff0b\u0624\u07ea\uaa2f\u4fb1\u4fb9\u6976\u90c7\u9505\ub0a8\ua774\uef55\ua1ff\ue59c\ua2c2\ua6b6\u2d27\ue66a\u4263\udf65\u001f\u0ec5\u0966\udfdd\u55bc\u29de\u0655\u911e\u739a\u17af\u8975\u32c7\u911c\u89f8\u9468\u0d01\ue980\u5247\u55f4\u03b6\u3cc9\u0cc8\u44b2\ubcf3\uf0aa\u87ac\u36e9\ue53a\u7426\u01b3\ud82b\u1a9e\u7449\u64ee\u2d7e\ucddb\ub1da\u01c9\u4910\ub868\ubf80\u0d26\uf3fd\u9342\uede7\u04a5\uc284\u6367\u37b6\u50f5\ub616\uf247\u66e3\u8eca\u36c1\u136e\u05db\ufef1\u8391\ufb88\u7a37\ud6e7\uf7d4\uc7fb\u7dc9\u3063\ufcdf\ub6f5\u89de\uec29\u41da\u26e4\u6695\ub756\u6419\uf654\uefc5\ud08d\u58b7\u4892\u5401\uc1ba\ucb7f\ue5ff\u550f\ub608\u3049\u5bb5\ud0e8\u87d7\u2e5a\uab6a\u6ee1\u223a\u66ce\uc62b\uf3cd\u9e08\u85f9\u68cb\u3e47\u086c\u010f\ua21d\ue820\ud18b\u69de\uf3f6\u5777\ufa02\uc3f6\u407e\udac3\ucbb3\ud550\u1793\u084d\ub0d7\u0eba\u0ab3\u78d5\ud951\ufb0c\uded7\uda56\u4124\ubbe4\u94ca\u0b56\u0f57\u55d1\ue0e1\ue56e\u6184\ub5be\u580a\u249f\u94f7\u4bc0\ue327\u888e\u9f7b\u5561\uc3dc\u0280\u0568\u7715\u646c\u6bd7\u4490\u4db3\u66b4\uf0a3\uc0f1\u648a\u697e\ud5af\u49e9\u2ff6\u309e\u374f\u2cb6\u356a\u8580\u8573\u4991\uf840\u76f0\uae02\u083b\ue84d\u2842\u1c9a\u4448\u9406\u736e\u4cb8\uc109\u2910\u8bc9\u5fc6\u7d86\u9cf4\u134f\u616f\u2e77\u118d\ub31b\u2be1\uaa90\ub472\u3ca5\ud717\u7d16\u1bba\u9cad\u9010\uaf46\u2ba2\u9fe4\u59d2\u45d3\u4559\ud9f2\uda13\udbc6\u5487\uf3e4\uf94e\u176d\u486f\u097c\u13ea\u631d\ua5c7\u445f\u7382\u1756\u83f4\ucdc6\u6a97\u70be\u0288\ub3cd\ucf72\u6e5d\ud2f3\u2093\u6079\u459b\u80a5\ube60\ue2db\ua9c2\u3101\ueba5\u315c\u224e\u42f2\u1c5c\u1572\uf672\u1b2c\u1ad2\ufff3\u8c25\u404e\u324e\ud72f\u4067\ub7fd\u0523\u138e\u5ca3\ubc78\udc0f\ud66e\u7592\u2283\u784d\u6b17\u58eb\ub16e\u4409\u4f85\u3f48\u1d87\ufcfe\uae7b\u77b5\uff76\u8c23\u02bf\uaaf4\u7556\u5f46\ub02a\u2b09\u2801\u3d38\uf5f7\u0ca8\u1f36\u52af\u4a8a\u66d5\ue7c0\udf3b\u0874\u9505\u5110\u1b5a\ud7a8\uf61e\ud5ad\u6cf6\ue479\u2075\u8184\ud0ce\ufa65\u88f7\ube58\u4a04\u6826\u0ff6\uf8f3\ua09c\u7f70\u5346\uaba0\u5ce9\u6c28\ue176\ueda3\u6bac\u307f\u3768\u29d2\u8536\u0fa9\u17e3\ufe2a\u24b7\u9767\uf5a9\u6b20\ud6cd\u2595\u68ff\u1ebf\u7555\u442c\uf19f\u06be\uf9e0\u659a\ueeb9\u491d\u3401\u0718\ubb30\ucab8\ue822\ufe15\u8857\u0983\u750e\u6249\uda62\u7e55\u5e76\uffa8\ub153\u4546\u6d47\ude08\uefe9\ue7d4",S5,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\uf6fa\u8f9d\u2cac\u6ce1\u4ca3\u4867\ue233\u7f7c\u95db\u08e7\u0168\u43b4\ueced\u5cbc\u3255\u53ac\ubf9f\u0960\udfa1\ue2ed\u83f0\u579d\u63ed\u86b9\u1ab6\ua6b8\ude5e\ube39\uf38f\uf732\u8989\ub138\u33f1\u4961\uc019\u37bd\uf506\uc6da\ue462\u5e7e\ua308\uea99\u4e23\ue33c\u79cb\ud7cc\u48a1\u4367\ua314\u9619\ufec9\u4bd5\ua114\u174a\ueaa0\u1866\ua084\udb2d\u09a8\u486f\ua888\u614a\u2900\uaf98\u0166\u5991\ue199\u2863\uc8f3\u0c60\u2e78\uef3c\ud0d5\u1932\ucf0f\uec14\uf7ca\u07d2\ud0a8\u2072\ufd41\u197e\u9305\ua6b0\ue86b\ue3da\u74be\ud3cd\u372d\ua53c\u4c7f\u4448\udab5\ud440\u6dba\u0ec3\u0839\u19a7\u9fba\ueed9\u49db\ucfb0\u4e67\u0c53\u5c3d\u9c01\u64bd\ub941\u2c0e\u636a\uba7d\ud9cd\uea6f\u7388\ue70b\uc762\u35f2\u9adb\u5c4c\udd8d\uf0d4\u8d8c\ub881\u53e2\u08a1\u9866\u1ae2\ueac8\u284c\uaf89\uaa92\u8223\u9334\ube53\u3b3a\u21bf\u1643\u4be3\u9aea\u3906\uefe8\uc36e\uf890\ucdd9\u8022\u6dae\uc340\ua4a3\udf7e\u9c09\ua694\ua807\u5b7c\u5ecc\u221d\ub3a6\u9a69\ua02f\u6881\u8a54\uceb2\u296f\u53c0\u843a\ufe89\u3655\u25bf\ue68a\ub462\u8abc\ucf22\u2ebf\u25ac\u6f48\ua9a9\u9387\u53bd\udb65\ue76f\ufbe7\ue967\ufd78\u0ba9\u3563\u8e34\u2bc1\ue8a1\u1be9\u4980\u740d\uc808\u7dfc\u8de4\ubf99\ua111\u01a0\u7fd3\u7975\uda5a\u26c0\ue81f\u994f\u9528\ucd89\ufd33\u9fed\ub878\u34bf\u5f04\u456d\u2225\u8698\uc9c4\uc83b\u2dc1\u56be\u4f62\u8daa\u57f5\u5ec5\ue222\u0abe\ud291\u6ebf\u4ec7\u5b95\u24f2\uc3c0\u42d1\u5d99\ucd0d\u7fa0\u7b6e\u27ff\ua8dc\u8af0\u7345\uc106\uf41e\u232f\u3516\u2386\ue6ea\u8926\u3333\ub094\u157e\uc6f2\u372b\u74af\u6925\u73e4\ue9a9\ud848\uf316\u0289\u3a62\uef1d\ua787\ue238\uf3a5\uf676\u7436\u4853\u2095\u1063\u4576\u698d\ub6fa\ud407\u592a\uf950\u36f7\u3523\u4cfb\u6e87\u7da4\ucec0\u6c15\u2daa\ucb03\u96a8\uc50d\ufe5d\ufcd7\u07ab\u0921\uc42f\u89df\uf0bb\u5fe2\ube78\u448f\u4f33\u7546\u13c9\u2b05\ud08d\u48b9\ud585\udc04\u9441\uc809\u8f9b\u7ded\ue786\uc39a\u3373\u4241\u0005\u6a09\u1751\u0ef3\uc8a6\u8900\u72d6\u2820\u7682\ua9a9\uf7be\ubf32\u679d\ud45b\u5b75\ub353\ufd00\ucbb0\ue358\u830f\u220a\u1f8f\ub214\ud372\ucf08\ucc3c\u4a13\u8cf6\u3166\u061c\u87be\u88c9\u8f88\u6062\ue397\u47cf\u8e7a\ub6c8\u5283\u3cc2\uacfb\u3fc0\u6976\u4e8f\u0252\u64d8\u314d\uda38\u70e3\u1e66\u5459\uc109\u08f0\u5130\u21a5\u6c5b\u68b7\u822f\u8aa0\u3007\ucd3e\u7471\u9eef\udc87\u2681\u0733\u40d4\u7e43\u2fd9\u0c5e\uc241\u8809\u286c\uf592\ud891\u08a9\u30f6\u957e\uf305\ub7fb\uffbd\uc266\ue96f\u6fe4\uac98\ub173\uecc0\ubc60\ub42a\u9534\u98da\ufba1\uae12\u2d4b\ud736\u0f25\ufaab\ua4f3\ufceb\ue296\u9123\u257f\u0c3d\u9348\uaf49\u3614\u00bc\ue881\u6f4a\u3814\uf200\ua3f9\u4043\u9c7a\u54c2\ubc70\u4f57\uda41\ue7f9\uc25a\ud33a\u54f4\ua084\ub17f\u5505\u5935\u7cbe\uedbd\u15c8\u7f97\uc5ab\uba5a\uc7b5\ub6f6\udeaf\u3a47\u9c3a\u5302\uda25\u653d\u7e6a\u5426\u8d49\u51a4\u77ea\u5017\ud55b\ud7d2\u5d88\u4413\u6c76\u0404\ua8c8\ub8e5\ua121\ub81a\u928a\u60ed\u5869\u97c5\u5b96\ueaec\u991b\u2993\u5913\u01fd\ub7f1\u088e\u8dfa\u9ab6\uf6f5\u3b4c\ubf9f\u4a5d\ue3ab\ue605\u1d35\ua0e1\ud855\ud36b\u4cf1\uf544\uedeb\ub0e9\u3524\ubebb\u8fbd\ua2d7\u62cf\u49c9\u2f54\u38b5\uf331\u7128\ua454\u4839\u2905\ua65b\u1db8\u851c\u97bd\ud675\ucf2f",S6,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\u85e0\u4019\u332b\uf567\u662d\ubfff\ucfc6\u5693\u2a8d\u7f6f\uab9b\uc912\ude60\u08a1\u2028\uda1f\u0227\ubce7\u4d64\u2916\u18fa\uc300\u50f1\u8b82\u2cb2\ucb11\ub232\ue75c\u4b36\u95f2\ub287\u07de\ua05f\ubcf6\ucd41\u81e9\ue150\u210c\ue24e\uf1bd\ub168\uc381\ufde4\ue789\u5c79\ub0d8\u1e8b\ufd43\u4d49\u5001\u38be\u4341\u913c\uee1d\u92a7\u9c3f\u0897\u66be\ubaee\uadf4\u1286\ubecf\ub6ea\ucb19\u2660\uc200\u7565\ubde4\u6424\u1f7a\u8248\udca9\uc3b3\uad66\u2813\u6086\u0bd8\udfa8\u356d\u1cf2\u1077\u89be\ub3b2\ue9ce\u0502\uaa8f\u0bc0\u351e\u166b\uf52a\ueb12\uff82\ue348\u6911\ud34d\u7516\u4e7b\u3aff\u5f43\u671b\u9cf6\ue037\u4981\uac83\u3342\u66ce\u8c93\u41b7\ud0d8\u54c0\ucb3a\u6c88\u47bc\u2829\u4725\uba37\ua66a\ud22b\u7ad6\u1f1e\u0c5c\ubafa\u4437\uf107\ub6e7\u9962\u42d2\ud816\u0a96\u1288\ue1a5\uc06e\u1374\u9e67\u72fc\u081a\ub1d1\u39f7\uf958\u3745\ucf19\udf58\ubec3\uf756\uc06e\uba30\u0721\u1b24\u45c2\u8829\uc95e\u317f\ubc8e\uc511\u38bc\u46e9\uc6e6\ufa14\ubae8\u584a\uad4e\ubc46\u468f\u508b\u7829\u435f\uf124\u183b\u821d\uba9f\uaff6\u0ff4\uea2c\u4e6d\u16e3\u9264\u9254\u4a8b\u009b\u4fc3\uaba6\u8ced\u9ac9\u6f78\u06a5\ub79a\ub285\u6e6e\u1aec\u3ca9\ube83\u8688\u0e08\u04e9\u55f1\ube56\ue7e5\u363b\ub3a1\uf25d\uf7de\ubb85\u61fe\u033c\u1674\u6233\u3c03\u4c28\uda6d\u0c74\u79aa\uc56c\u3ce4\ue1ad\u51f0\uc802\u98f8\uf35a\u1626\ua49f\ueed8\u2b29\u1d38\u2fe3\u0c4f\ub99a\ubb32\u5778\u3ec6\ud97b\u6e77\ua6a9\ucb65\u8b5c\ud452\u30c7\u2bd1\u408b\u60c0\u3eb7\ub906\u8d78\ua337\u54f4\uf430\uc87d\uc8a7\u1302\ub96d\u8c32\uebd4\ue7be\ube8b\u9d2d\u7979\ufb06\ue722\u5308\u8b75\ucf77\u11ef\u8da4\ue083\uc858\u8d6b\u786f\u5a63\u17a6\ufa5c\uf7a0\u5dda3\uf28e\ubfb0\uf5b9\uc310\ua0ea\uc280\u08b9\u767a\ua3d9\ud2b0\u79d3\u4217\u021a\u718d\u9ac6\u336a\u2711\ufd60\u4380\u50e3\u0699\u08a8\u3d7f\uedc4\u826d\u2bef\u4eeb\u8476\u488d\ucf25\u36c9\ud566\u28e7\u4e41\uc261\u0aca\u3d49\ua9cf\ubae3\ub9df\ub65f\u8de6\u92ae\uaf64\u3ac7\ud5e6\u9ea8\u0509\uf22b\u017d\ua417\u3f70\udd1e\u16c3\u15e0\ud7f9\u50b1\ub887\u2b9f\u4fd5\u625a\uba82\u6a01\u7962\u2ec0\u1b9c\u1548\u8aa9\ud716\ue740\u4005\u5a2c\u93d2\u9a22\ue32d\ubf9a\u0587\u45b9\u3453\udc1e\ud699\u296e\u496c\uff6f\u1c9f\u4986\udfe2\ued07\ub872\u42d1\u19de\u7eae\u053e\u561a\u15ad\u6f8c\u6662\u6c1c\u7154\uc24c\uea08\u2b2a\u93eb\u2939\u17dc\ub0f0\u58d4\uf2ae\u9ea2\u94fb\u52cf\u564c\u9883\ufe66\u2ec4\u0581\u7639\u53c3\u01d6\u692e\ud3a0\uc108\ua1e7\u160e\ue4f2\udfa6\u693e\ud285\u7490\u4698\u4c2b\u0edd\u4f75\u7656\u5d39\u3378\ua132\u234f\u3d32\u1c5d\uc3f5\ue194\u4b26\u9301\uc79f\u022f\u3c99\u7e7e\u5e4f\u9504\u3ffa\ufbbd\u76f7\uad0e\u2966\u93f4\u3d1f\uce6f\uc61e\u45be\ud3b5\uab34\uf72b\uf9b7\u1b04\u34c0\u4e72\ub567\u5592\ua33d\ub522\u9301\ucfd2\ua87f\u60ae\ub767\u1814\u386b\u30bc\uc33d\u38a0\uc07d\ufd16\u06f2\uc363\u519b\u589d\ud390\u5479\uf8e6\u1cb8\ud647\u97fd\u61a9\uea77\u59f4\u2d57\u539d\u569a\u58cf\ue84e\u63ad\u462e\u1b78\u6580\uf87e\uf381\u7914\u91da\u55f4\u40a2\u30f3\ud198\u8f35\ub6e3\u18d2\u3ffa\u50bc\u3d40\uf021\uc3c0\ubdae\u4958\uc24c\u518f\u36b2\u84b1\ud370\u0fed\uce83\u878d\udada\uf2a2\u79c7\u94e0\u1be8\u9071\u6f4b\u954b\u8aa3",S7,(int)0,(int)256);
system.fpc_tcon_cardinal_array_from_string("\ue216\u300d\ubbdd\ufffc\ua7eb\udabd\u3564\u8095\u7789\uf8b7\ue6c1\u121b\u0e24\u1600\u052c\ue8b5\u11a9\ucfb0\ue595\u2f11\uece7\u990a\u9386\ud174\u2a42\u931c\u76e3\u8111\ub12d\uef3a\u37dd\uddfc\ude9a\udeb1\u0a0c\uc32c\ube19\u7029\u84a0\u0940\ubb24\u3a0f\ub4d1\u37cf\ub44e\u79f0\u049e\uedfd\u0b15\ua15d\u480d\u3168\u8bbb\ude5a\u669d\ued42\uc7ec\ue831\u3f8f\u95e7\u72df\u191b\u7580\u330d\u9407\u4251\u5c7d\ucdfa\uabbe\u6d63\uaa40\u2164\ub301\ud40a\u02e7\ud1ca\u5357\u1dae\u7a31\u82a2\u12a8\uddec\ufdaa\u335d\u176f\u43e8\u71fb\u46d4\u3812\u9022\uce94\u9ad4\ub847\u69ad\u965b\ud862\u82f3\ud055\u66fb\u9767\u15b8\u0b4e\u1d5b\u47a0\u4cfd\ue06f\uc28e\uc4b8\u57e8\u726e\u647a\u78fc\u9986\u5d44\u608b\ud593\u6c20\u0e03\u39dc\u5ff6\u5d0b\u00a3\uae63\uaff2\u7e8b\ud632\u7010\u8c0c\ubbd3\u5049\u2998\udf04\u980c\uf42a\u9b6d\uf491\u9e7e\udd53\u0691\u8548\u58cb\u7e07\u3b74\uef2e\u522f\uffb1\ud247\u08cc\u1c7e\u27cd\ua4eb\u215b\u3cf1\ud2e2\u19b4\u7a38\u424f\u7618\u3585\u6039\u9d17\udee7\u27eb\u35e6\uc9af\uf67b\u36ba\uf5b8\u09c4\u67cd\uc189\u10b1\ue11d\ubf7b\u06cd\u1af8\u7170\uc608\u2d5e\u3354\ud4de\u495a\u64c6\ud006\ubcc0\uc62c\u3dd0\u0db3\u708f\u8f34\u77d5\u1b42\u264f\u620f\u24b8\ud2bf\u15c1\ub79e\u46a5\u2564\uf8d7\ue54e\u3e37\u8160\u7895\ucda5\u859c\u15a5\ue645\u9788\uc37b\uc75f\udb07\uba0c\u0676\ua3ab\u7f22\u9b1e\u3184\u2e7b\u2425\u9fd7\uf8be\uf472\u835f\ufcb8\u6df4\uc1f2\u96f5\ub195\ufd0a\uf0fc\ub0fe\u134c\ue250\u6d3d\u4f9b\u12ea\uf215\uf225\ua223\u736f\u9fb4\uc428\u25d0\u4979\u34c7\u13f8\uc461\u8187\uea7a\u6e98\u7cd1\u6efc\u1436\u876c\uf154\u4107\ubede\uee14\u56e9\uaf27\ua04a\ua441\u3cf7\uc899\u92ec\ubae6\udd67\u016d\u1516\u82eb\ua842\ueedf\ufdba\u60b4\uf190\u7b75\u20e3\u030f\u24d8\uc29e\ue139\u673b\uefa6\u3fb8\u7187\u3054\ub6f2\ucf3b\u9f32\u6442\ucb15\ua4cc\ub01a\u4504\uf1e4\u7d8d\u844a\u1be5\ubae7\udfdc\u42cb\uda70\ucd7d\uae0a\u57e8\u5b7a\ud53f\u5af6\u20cf\u4d8c\ucea4\ud428\u79d1\u30a4\u3486\uebfb\u33d3\ucddc\u7785\u3b53\u37ef\ufcb5\uc506\u8778\ue580\ub3e6\u4e68\ub8f4\uc5c8\ub37e\u0d80\u9ea2\u398f\ueb7c\u132a\u4f94\u43b7\u950e\u2fee\u7d1c\u2236\u13bd\udd06\ucaa2\u37df\u932b\uc424\u8289\uacf3\uebc3\u5715\uf6b7\uef34\u78dd\uf267\u616f\uc148\ucbe4\u9052\u815e\u5e41\u0fab\ub48a\u2465\u2eda\u7fa4\ue87b\u40e4\ue98e\ua084\u5889\ue9e1\uefd3\u90fc\udd07\ud35b\udb48\u5694\u38d7\ue5b2\u5772\u0101\u730e\udebc\u5b64\u3113\u9491\u7e4f\u503c\u2fba\u646f\u1282\u7523\ud24a\ue077\u9695\uf9c1\u7a8f\u7a5b\u2121\ud187\ub896\u2926\u3a4d\uba51\u0cdf\u81f4\u7c9f\uad11\u63ed\uea7b\u5965\u1a00\u726e\u1140\u3092\u00da\u6d77\u4a0c\udd61\uad1f\u4603\u605b\udfb0\u9eed\uc364\u22eb\ue6a8\ucee7\ud28a\ua0e7\u36a0\u5564\ua6b9\u1085\u3209\uc7eb\u8f37\u2de7\u05ca\u8951\u570f\udf09\u822b\ubd69\u1a6c\uaa12\ue4f2\u8745\u1c0f\ue0f6\ua27a\u3ada\u4819\u4cf1\u764f\u0d77\u1c2b\u67cd\ub156\u350d\u8384\u5938\ufa0f\u4239\u9ef3\u3699\u7b07\u0e84\u093d\u4aa9\u3e61\u8360\ud87b\u1fa9\u8b0c\u1149\u382c\ue976\u25a5\u0614\ud1b7\u0e25\u244b\u0c76\u8347\u589e\u8d82\u0d20\u59d1\ua466\ubb1e\uf8da\u0a82\u04f1\u9130\uba6e\u4ec0\u9926\u5164\u1ee7\u230d\u50b2\uad80\ueaee\u6801\u8db2\ua283\uea8b\uf59e",S8,(int)0,(int)256);
}


public SBCAST128() {
}

}
