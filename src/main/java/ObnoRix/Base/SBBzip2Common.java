package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBBzip2Common {
  static final byte FALLBACK_QSORT_SMALL_THRESH = 10;
  static final byte FALLBACK_QSORT_STACK_SIZE = 100;
  static final byte MAIN_QSORT_DEPTH_THRESH = 14;
  static final byte MAIN_QSORT_SMALL_THRESH = 20;
  static final byte MAIN_QSORT_STACK_SIZE = 100;
  static int[] incs = new int[14];
  static final int SETMASK = (1 << 21);
  static final int CLEARMASK = (~SETMASK);

  /* Shell sort increments, filled from the encoded constant table. */
  static {
    system.fpc_tcon_longint_array_from_string("\u0000\u0001\u0000\u0004\u0000\r\u0000(\u0000y\u0000\u016c\u0000\u0445\u0000\u0cd0\u0000\u2671\u0000\u7354\u0001\u59fd\u0004\u0df8\u000c\u29e9$\u7dbc", incs, 0, 14);
  }

  final static int fmin(int a, int b) {
    return ((b <= a) ? b : a);
  }

  final static void fallbackSimpleSort(TSBUInt32Array fmap, TSBUInt32Array eclass, int lo, int hi) {
    if (hi == lo) {
      return;
    };
    if ((hi - lo) > 3) {
      for (int i = hi - 4; i >= lo; --i) {
        int tmp = fmap.getData(i);
        int ec_tmp = eclass.getData(tmp);

        int j;
        for (j = i + 4; j <= hi; j += 4) {
          int ej = eclass.getData(fmap.getData(j));
          if (Integer.compareUnsigned(ec_tmp, ej)> 0) {
            fmap.setData(fmap.getData(j), j - 4);
          } else {
            break;
          }
        }
        fmap.setData(tmp, j - 4);
      }
    }

    for (int i = hi - 1; i >= lo; --i) {
      int tmp = fmap.getData(i);
      int ec_tmp = eclass.getData(tmp);

      int j;
      for (j = i + 1; j <= hi; ++j) {
        if (Integer.compareUnsigned(ec_tmp, eclass.getData(fmap.getData(j)))> 0) {
          fmap.setData(fmap.getData(j), j - 1);
        } else {
          break;
        }
      }
      fmap.setData(tmp, j - 1);
    }
  }

  final static void fswap(final int[] a, final int[] b) {
    int t = a[0];
    a[0] = b[0];
    b[0] = t;
  }

  final static void fvswap(int lo, int hi, int n, TSBUInt32Array fmap) {
    while (n > 0) {
      int[] m = new int[]{fmap.getData(lo)};
      int[] m2 = new int[]{fmap.getData(hi)};
      fswap(m, m2);
      fmap.setData(m[0], lo);
      fmap.setData(m2[0], hi);
      ++lo;
      ++hi;
      --n;
    }
  }

  final static void fpush(int lo, int hi, int[] stackLo, int[] stackHi, int[] sp) {
    stackLo[sp[0]] = lo;
    stackHi[sp[0]] = hi;
    sp[0]++;
  }

  final static void fpop(int[] lo, int[] hi, int[] stackLo, int[] stackHi, int[] sp) {
    --sp[0];
    lo[0] = stackLo[sp[0]];
    hi[0] = stackHi[sp[0]];
  }

  final static void fallbackQSort3(TSBUInt32Array fmap, TSBUInt32Array eclass, int lo0, int hi0) {
    int lo = 0, hi = 0, t, r;
    int[] stackLo = new int[FALLBACK_QSORT_STACK_SIZE + 1];
    int[] stackHi = new int[FALLBACK_QSORT_STACK_SIZE + 1];
    int[] sp = new int[]{0};

    r = 0;

    fpush(lo0, hi0, stackLo, stackHi, sp);

    while (sp[0] > 0) {
      SBBzlib.assertH(sp[0] < FALLBACK_QSORT_STACK_SIZE, 1004);

      int[] m = new int[]{lo};
      int[] m2 = new int[]{hi};
      fpop(m, m2, stackLo, stackHi, sp);
      lo = m[0];
      hi = m2[0];

      if ((hi - lo) < FALLBACK_QSORT_SMALL_THRESH) {
        fallbackSimpleSort(fmap, eclass, lo, hi);
        continue;
      }

      /* Pseudo-random pivot selection. */
      r = ((r * 7621) + 1) & 32767;
      switch ((int) ((r & 0xffffffffL) % 3L)) {
      case 0:
        t = eclass.getData(fmap.getData(lo));
        break;
      case 1:
        t = eclass.getData(fmap.getData((lo + hi) >>> 1));
        break;
      default:
        t = eclass.getData(fmap.getData(hi));
        break;
      }

      int un_lo = lo;
      int ltLo = un_lo;
      int un_hi = hi;
      int gtHi = un_hi;

      while (true) {
        while (true) {
          if (un_hi < un_lo) {
            break;
          };
          int n = eclass.getData(fmap.getData(un_lo)) - t;
          if (n == 0) {
            int[] m3 = new int[]{fmap.getData(un_lo)};
            int[] m4 = new int[]{fmap.getData(ltLo)};
            fswap(m3, m4);
            fmap.setData(m3[0], un_lo);
            fmap.setData(m4[0], ltLo);
            ltLo++;
            un_lo++;
            continue;
          };
          if (n > 0) {
            break;
          };
          un_lo++;
        }

        while (true) {
          if (un_hi < un_lo) {
            break;
          }
          final int n = eclass.getData(fmap.getData(un_hi)) - t;
          if (n == 0) {
            int[] m3 = new int[]{fmap.getData(un_hi)};
            int[] m4 = new int[]{fmap.getData(gtHi)};
            fswap(m3, m4);
            fmap.setData(m3[0], un_hi);
            fmap.setData(m4[0], gtHi);
            gtHi--;
            un_hi--;
            continue;
          };
          if (n < 0) {
            break;
          };
          un_hi--;
        };
        if (un_hi < un_lo) {
          break;
        };
        int x = fmap.getData(un_lo);
        int y = fmap.getData(un_hi);
        int[] m3 = new int[]{x};
        int[] m4 = new int[]{y};
        fswap(m3, m4);
        x = m3[0];
        y = m4[0];
        fmap.setData(x, un_lo);
        fmap.setData(y, un_hi);
        un_lo++;
        un_hi--;
      };

      SBBzlib.assertD((un_hi + 1) == un_lo, "fallbackQSort3(2)");

      if (gtHi < ltLo) {
        continue;
      };

      int n = fmin(ltLo - lo, un_lo - ltLo);
      fvswap(lo, un_lo - n, n, fmap);
      int m5 = fmin(hi - gtHi, gtHi - un_hi);
      fvswap(un_lo, hi - m5 + 1, m5, fmap);

      n = lo + un_lo - ltLo - 1;
      m5 = hi - (gtHi - un_hi) + 1;

      if ((n - lo) <= (hi - m5)) {
        fpush(m5, hi, stackLo, stackHi, sp);
        fpush(lo, n, stackLo, stackHi, sp);
      } else {
        fpush(lo, n, stackLo, stackHi, sp);
        fpush(m5, hi, stackLo, stackHi, sp);
      }
    }
  }

  public final static void $fallbackSort$136$set_BH(final $SBBzip2Common$$_fpc_nestedvars$51 o, int zz) {
    o.bhtab.setData(o.bhtab.getData(zz >>> 5) | (1 << (zz & 31)), zz >>> 5);
  }

  public final static void $fallbackSort$136$clear_BH(final $SBBzip2Common$$_fpc_nestedvars$51 o, int zz) {
    o.bhtab.setData(o.bhtab.getData(zz >>> 5) & ~(1 << (zz & 31)), zz >>> 5);
  }

  public final static boolean $fallbackSort$136$isset_BH(final $SBBzip2Common$$_fpc_nestedvars$51 o, int zz) {
    return (o.bhtab.getData(zz >>> 5) & (1 << (zz & 31))) != 0;
  }

  public final static int $fallbackSort$136$word_BH(final $SBBzip2Common$$_fpc_nestedvars$51 o, int zz) {
    return o.bhtab.getData(zz >>> 5);
  }

  public final static int $fallbackSort$136$unaligned_BH(final $SBBzip2Common$$_fpc_nestedvars$51 o, int zz) {
    return zz & 0x1f;
  }

  /*---------------------------------------------*/
  /*--- Fallback sort for small or repetitive  ---*/
  /*--- blocks (exponential radix sort).       ---*/
  /*---------------------------------------------*/
  static final void fallbackSort(TSBUInt32Array fmap,
    TSBUInt32Array eclass,
    TSBUInt32Array bhtab,
    int nblock,
    int verb) {
    int[] ftab = new int[257];
    int[] ftabCopy = new int[256];
    int H, i, j, k, l, r, cc, cc1;
    int nNotDone;
    int nBhtab;
    $SBBzip2Common$$_fpc_nestedvars$51 o = new $SBBzip2Common$$_fpc_nestedvars$51();
    o.bhtab = bhtab;
    TSBByteonUInt32Array eclass8 = new TSBByteonUInt32Array(eclass, "eclass");

    /*-- Initial 1-char radix sort to generate initial fmap and initial BH bits. --*/
    for (i = 0; i < 257; i++) {
      ftab[i] = 0;
    }
    for (i = 0; i < nblock; i++) {
      ftab[eclass8.getData(i) & 0xff]++;
    }
    for (i = 0; i < 256; i++) {
      ftabCopy[i] = ftab[i];
    }
    for (i = 1; i < 257; i++) {
      ftab[i] += ftab[i - 1];
    }

    for (i = 0; i < nblock; i++) {
      j = eclass8.getData(i) & 0xff;
      k = ftab[j] - 1;
      ftab[j] = k;
      fmap.setData(i, k);
    }

    nBhtab = nblock / 32 + 2;
    for (i = 0; i < nBhtab; i++) {
      o.bhtab.setData(0, i);
    }
    for (i = 0; i < 256; i++) {
      $fallbackSort$136$set_BH(o, ftab[i]);
    }

    /*-- Sentinel bits for the block-end detection. --*/
    for (i = 0; i < 32; i++) {
      $fallbackSort$136$set_BH(o, nblock + 2 * i);
      $fallbackSort$136$clear_BH(o, nblock + 2 * i + 1);
    }

    /*-- the log(N) loop --*/
    H = 1;
    do {
      j = 0;
      for (i = 0; i < nblock; i++) {
        if ($fallbackSort$136$isset_BH(o, i)) {
          j = i;
        }
        k = fmap.getData(i) - H;
        if (k < 0) {
          k += nblock;
        }
        eclass.setData(j, k);
      }

      nNotDone = 0;
      r = -1;
      while (true) {
        /*-- find the next non-singleton bucket --*/
        k = r + 1;
        while ($fallbackSort$136$isset_BH(o, k) && $fallbackSort$136$unaligned_BH(o, k) > 0) {
          k++;
        }
        if ($fallbackSort$136$isset_BH(o, k)) {
          while ($fallbackSort$136$word_BH(o, k) == 0xffffffff) {
            k += 32;
          }
          while ($fallbackSort$136$isset_BH(o, k)) {
            k++;
          }
        }
        l = k - 1;
        if (l >= nblock) {
          break;
        }
        while (!$fallbackSort$136$isset_BH(o, k) && $fallbackSort$136$unaligned_BH(o, k) > 0) {
          k++;
        }
        if (!$fallbackSort$136$isset_BH(o, k)) {
          while ($fallbackSort$136$word_BH(o, k) == 0) {
            k += 32;
          }
          while (!$fallbackSort$136$isset_BH(o, k)) {
            k++;
          }
        }
        r = k - 1;
        if (r >= nblock) {
          break;
        }

        /*-- now [l, r] bracket current bucket --*/
        if (r > l) {
          nNotDone += (r - l + 1);
          fallbackQSort3(fmap, eclass, l, r);

          /*-- scan bucket and generate header bits --*/
          cc = -1;
          for (i = l; i <= r; i++) {
            cc1 = eclass.getData(fmap.getData(i));
            if (cc != cc1) {
              $fallbackSort$136$set_BH(o, i);
              cc = cc1;
            }
          }
        }
      }

      H <<= 1;
    } while (H <= nblock && nNotDone != 0);

    /*-- Reconstruct the original block in eclass8. --*/
    j = 0;
    for (i = 0; i < nblock; i++) {
      while (ftabCopy[j] == 0) {
        j++;
      }
      ftabCopy[j]--;
      eclass8.setData((byte) (j & 0xff), fmap.getData(i));
    }

    Object[] ref = new Object[]{eclass8};
    SBUtils.freeAndNil(ref);
    SBBzlib.assertH(j < 256, 1005);
  }

  /*---------------------------------------------*/
  static final boolean mainGtU(int Offset1,
    int Offset2,
    final TSBByteonUInt32Array block,
    final TSBUInt16onUInt32Array quadrant,
    final int nblock,
    int[] budget) {
    int k;
    int c1, c2;
    int s1, s2;

    int[] i1 = new int[]{Offset1};
    final int[] i2 = new int[]{Offset2};

    SBBzlib.assertD(i2[0] != i1[0], "");

    /* 1 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 2 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 3 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 4 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 5 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 6 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 7 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 8 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 9 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 10 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 11 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    /* 12 */
    c1 = block.getData(i1[0]) & 0xff;
    c2 = block.getData(i2[0]) & 0xff;
    if (c1 != c2) {
      return (c1 > c2);
    };
    i1[0]++;
    i2[0]++;

    k = nblock + 8;

    do {

      /* 1 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 2 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 3 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 4 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 5 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 6 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 7 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      /* 8 */
      c1 = block.getData(i1[0]) & 0xff;
      c2 = block.getData(i2[0]) & 0xff;
      if (c1 != c2) {
        return (c1 > c2);
      };
      s1 = quadrant.getData(i1[0]) & 0xffff;
      s2 = quadrant.getData(i2[0]) & 0xffff;
      if (s1 != s2) {
        return (s1 > s2);
      };
      i1[0]++;
      i2[0]++;

      if (Integer.compareUnsigned(i1[0], nblock) >= 0) {
        i1[0] -= nblock;
      };
      if (Integer.compareUnsigned(i2[0], nblock) >= 0) {
        i2[0] -= nblock;
      };

      k -= 8;
      budget[0]--;

    } while (k >= 0);

    return false;
  }

  /*---------------------------------------------*/
  /*-- Shell sort of ptr[lo..hi] using the incs increments. --*/

  static final void mainSimpleSort(TSBUInt32ArrayPointer ptr,
    TSBByteonUInt32Array block,
    TSBUInt16onUInt32Array quadrant,
    int nblock,
    int lo,
    int hi,
    int d,
    int[] budget) {
    int h, bigN, hp;
    int v;

    bigN = hi - lo + 1;
    if (bigN < 2) {
      return;
    }

    hp = 0;
    while (incs[hp] < bigN) {
      hp++;
    }
    hp--;

    int i, j;
    for (; hp >= 0; hp--) {
      h = incs[hp];
      i = lo + h;
      while (true) {
        if (i > hi) {
          break;
        }

        /*-- copy 1 --*/
        v = ptr.getData_2(i);
        j = i;
        while (true) {
          int[] m = new int[]{budget[0]};
          boolean m2 = mainGtU(ptr.getData_2(j - h) + d, v + d, block, quadrant, nblock, m);
          budget[0] = m[0];
          if (!m2) {
            break;
          }
          ptr.setData(ptr.getData_2(j - h), j);
          j = j - h;
          if (j <= (lo + h - 1)) {
            break;
          }
        }
        ptr.setData(v, j);
        i++;
        if (i > hi) {
          break;
        }

        /*-- copy 2 --*/
        v = ptr.getData_2(i);
        j = i;
        while (true) {
          int[] m = new int[]{budget[0]};
          boolean m2 = mainGtU(ptr.getData_2(j - h) + d, v + d, block, quadrant, nblock, m);
          budget[0] = m[0];
          if (!m2) {
            break;
          }
          ptr.setData(ptr.getData_2(j - h), j);
          j = j - h;
          if (j <= (lo + h - 1)) {
            break;
          }
        }
        ptr.setData(v, j);
        i++;
        if (i > hi) {
          break;
        }

        /*-- copy 3 --*/
        v = ptr.getData_2(i);
        j = i;
        while (true) {
          int[] m = new int[]{budget[0]};
          boolean m2 = mainGtU(ptr.getData_2(j - h) + d, v + d, block, quadrant, nblock, m);
          budget[0] = m[0];
          if (!m2) {
            break;
          }
          ptr.setData(ptr.getData_2(j - h), j);
          j = j - h;
          if (j <= (lo + h - 1)) {
            break;
          }
        }
        ptr.setData(v, j);
        i++;

        if (budget[0] < 0) {
          return;
        }
      }
    }
  }


  /*---------------------------------------------*/
  /*-- 3-way radix quicksort for strings. --*/

  public final static void $mainQSort3$219$mswap(final $SBBzip2Common$$_fpc_nestedvars$92 o, int[] mhp1, int[] mhp2) {
    int t = mhp1[0];
    mhp1[0] = mhp2[0];
    mhp2[0] = t;
  }

  public final static void $mainQSort3$219$mvswap(final $SBBzip2Common$$_fpc_nestedvars$92 o, int lo, int hi, int n) {
    while (n > 0) {
      int n1 = o.ptr.getData_2(lo);
      int n2 = o.ptr.getData_2(hi);

      int[] mhp1 = new int[]{n1};
      int[] mhp2 = new int[]{n2};

      $mainQSort3$219$mswap(o, mhp1, mhp2);

      n1 = mhp1[0];
      n2 = mhp2[0];
      o.ptr.setData(n1, lo);
      o.ptr.setData(n2, hi);
      lo++;
      hi++;
      n--;
    }
  }

  public final static void $mainQSort3$219$mpush(final $SBBzip2Common$$_fpc_nestedvars$92 o, int lo, int hi, int d) {
    o.stackLo[o.sp] = lo;
    o.stackHi[o.sp] = hi;
    o.stackD[o.sp] = d;
    o.sp++;
  }

  public final static void $mainQSort3$219$mpop(final $SBBzip2Common$$_fpc_nestedvars$92 o, int[] lo, int[] hi, int[] d) {
    o.sp--;
    lo[0] = o.stackLo[o.sp];
    hi[0] = o.stackHi[o.sp];
    d[0] = o.stackD[o.sp];
  }

  public final static int $mainQSort3$219$mnextsize(final $SBBzip2Common$$_fpc_nestedvars$92 o, int jj) {
    return (o.nextHi[jj] - o.nextLo[jj]);
  }

  public final static void $mainQSort3$219$mnextswap(final $SBBzip2Common$$_fpc_nestedvars$92 o, int tz, int t) {
    int tt = o.nextLo[tz];
    o.nextLo[tz] = o.nextLo[t];
    o.nextLo[t] = tt;
    tt = o.nextHi[tz];
    o.nextHi[tz] = o.nextHi[t];
    o.nextHi[t] = tt;
    tt = o.nextD[tz];
    o.nextD[tz] = o.nextD[t];
    o.nextD[t] = tt;
  }

  /* Median of three unsigned bytes. */
  public final static byte $mainQSort3$219$mmed3(final $SBBzip2Common$$_fpc_nestedvars$92 o, byte ccc, byte dd, byte ee) {
    int a = ccc & 0xff;
    int b = dd & 0xff;
    int c = ee & 0xff;
    if (b >= a) {
      int t = b;
      b = a;
      a = t;
    };
    if (c >= a) {
      c = a;
    } else if (c < b) {
      c = b;
    };
    return (byte) c;
  }

  public final static int $mainQSort3$219$mmin(final $SBBzip2Common$$_fpc_nestedvars$92 o, int q, int r) {
    return (r <= q) ? r : q;
  }

  static final void mainQSort3(TSBUInt32ArrayPointer ptr,
    TSBByteonUInt32Array block,
    TSBUInt16onUInt32Array quadrant,
    int nblock,
    int loSt,
    int hiSt,
    int dSt,
    int[] budget) {
    int unLo, unHi, ltLo, gtHi, n;

    int lo = 0;
    int hi = 0;
    int d = 0;
    $SBBzip2Common$$_fpc_nestedvars$92 o = new $SBBzip2Common$$_fpc_nestedvars$92();
    o.ptr = ptr;
    o.sp = 0;

    $mainQSort3$219$mpush(o, loSt, hiSt, dSt);

    while (o.sp > 0) {
      SBBzlib.assertH(o.sp < MAIN_QSORT_STACK_SIZE, 1001);

      int[] hp1 = new int[]{lo};
      int[] hp2 = new int[]{hi};
      int[] hp3 = new int[]{d};
      $mainQSort3$219$mpop(o, hp1, hp2, hp3);
      lo = hp1[0];
      hi = hp2[0];
      d = hp3[0];

      if (hi - lo < MAIN_QSORT_SMALL_THRESH || d > MAIN_QSORT_DEPTH_THRESH) {
        int[] m = new int[]{budget[0]};
        mainSimpleSort(o.ptr, block, quadrant, nblock, lo, hi, d, m);
        budget[0] = m[0];
        if (budget[0] < 0) {
          return;
        }
        continue;
      }

      int med = $mainQSort3$219$mmed3(o,
              block.getData(o.ptr.getData_2(lo) + d),
              block.getData(o.ptr.getData_2(hi) + d),
              block.getData(o.ptr.getData_2(lo + hi >>> 1) + d)) & 0xff;

      unLo = lo;
      ltLo = unLo;
      unHi = hi;
      gtHi = unHi;

      while (true) {
        while (true) {
          if (unHi < unLo) {
            break;
          }
          n = (block.getData(o.ptr.getData_2(unLo) + d) & 0xff) - med;
          if (n == 0) {
            int[] m1 = new int[]{o.ptr.getData_2(unLo)};
            int[] m2 = new int[]{o.ptr.getData_2(ltLo)};
            $mainQSort3$219$mswap(o, m1, m2);
            int n1 = m1[0];
            int n2 = m2[0];
            o.ptr.setData(n1, unLo);
            o.ptr.setData(n2, ltLo);
            ltLo++;
            unLo++;
            continue;
          };
          if (n > 0) {
            break;
          }
          unLo++;
        }

        while (true) {
          if (unHi < unLo) {
            break;
          }
          n = (block.getData(o.ptr.getData_2(unHi) + d) & 0xff) - med;
          if (n == 0) {
            int[] m1 = new int[]{o.ptr.getData_2(unHi)};
            int[] m2 = new int[]{o.ptr.getData_2(gtHi)};
            $mainQSort3$219$mswap(o, m1, m2);
            n = m1[0];
            int n1 = m2[0];
            o.ptr.setData(n, unHi);
            o.ptr.setData(n1, gtHi);
            gtHi--;
            unHi--;
            continue;
          };
          if (n < 0) {
            break;
          }
          unHi--;
        }

        if (unHi < unLo) {
          break;
        }
        int[] m1 = new int[]{o.ptr.getData_2(unLo)};
        int[] m2 = new int[]{o.ptr.getData_2(unHi)};
        $mainQSort3$219$mswap(o, m1, m2);
        n = m1[0];
        int n1 = m2[0];
        o.ptr.setData(n, unLo);
        o.ptr.setData(n1, unHi);
        unLo++;
        unHi--;
      };

      SBBzlib.assertD(unHi == unLo - 1, "mainQSort3(2)");

      if (gtHi < ltLo) {
        $mainQSort3$219$mpush(o, lo, hi, d + 1);
        continue;
      }

      n = $mainQSort3$219$mmin(o, ltLo - lo, unLo - ltLo);
      $mainQSort3$219$mvswap(o, lo, unLo - n, n);
      int m = $mainQSort3$219$mmin(o, hi - gtHi, gtHi - unHi);
      $mainQSort3$219$mvswap(o, unLo, hi - m + 1, m);

      n = lo + unLo - ltLo - 1;
      m = hi - (gtHi - unHi) + 1;

      o.nextLo[0] = lo;
      o.nextHi[0] = n;
      o.nextD[0] = d;
      o.nextLo[1] = m;
      o.nextHi[1] = hi;
      o.nextD[1] = d;
      o.nextLo[2] = n + 1;
      o.nextHi[2] = m - 1;
      o.nextD[2] = d + 1;

      if ($mainQSort3$219$mnextsize(o, 1) > $mainQSort3$219$mnextsize(o, 0)) {
        $mainQSort3$219$mnextswap(o, 0, 1);
      };
      if ($mainQSort3$219$mnextsize(o, 2) > $mainQSort3$219$mnextsize(o, 1)) {
        $mainQSort3$219$mnextswap(o, 1, 2);
      };
      if ($mainQSort3$219$mnextsize(o, 1) > $mainQSort3$219$mnextsize(o, 0)) {
        $mainQSort3$219$mnextswap(o, 0, 1);
      };

      SBBzlib.assertD($mainQSort3$219$mnextsize(o, 1) <= $mainQSort3$219$mnextsize(o, 0), "mainQSort3(8)");
      SBBzlib.assertD($mainQSort3$219$mnextsize(o, 2) <= $mainQSort3$219$mnextsize(o, 1), "mainQSort3(9)");

      $mainQSort3$219$mpush(o, o.nextLo[0], o.nextHi[0], o.nextD[0]);
      $mainQSort3$219$mpush(o, o.nextLo[1], o.nextHi[1], o.nextD[1]);
      $mainQSort3$219$mpush(o, o.nextLo[2], o.nextHi[2], o.nextD[2]);
    }
  }


  /*---------------------------------------------*/
  /*-- Size of the big bucket b. --*/
  public final static int $mainSort$325$bigfreq(final $SBBzip2Common$$_fpc_nestedvars$175 o, int b) {
    return (o.ftab.getData((b + 1) << 8) - o.ftab.getData(b << 8));
  }

  /*---------------------------------------------*/
  /*--
  The main sort function for large blocks.
  --*/
  static final void mainSort(TSBUInt32ArrayPointer ptr,
    TSBByteonUInt32Array block,
    TSBUInt16onUInt32Array quadrant,
    TSBUInt32Array ftab,
    int nblock,
    int verb,
    int[] budget) {
    int i, j, k, ss, sb;
    int runningOrder[] = new int[256];
    boolean bigDone[] = new boolean[256];
    int copyStart[] = new int[256];
    int copyEnd[] = new int[256];
    int c1;
    $SBBzip2Common$$_fpc_nestedvars$175 o = new $SBBzip2Common$$_fpc_nestedvars$175();
    o.ftab = ftab;

    /*-- clear the frequency table --*/
    k = 65537;
    do {
      k--;
      ftab.setData(0, k);
    } while (k > 0);

    /*-- set up the 2-byte frequency table --*/
    j = (block.getData(0) & 0xff) << 8;
    i = nblock - 1;
    k = i;

    for (; i >= 3; i -= 4) {
      quadrant.setData((short) 0, i);
      j = (j >> 8) | ((block.getData(i) & 0xff) << 8);
      o.ftab.setData(o.ftab.getData(j) + 1, j);
      quadrant.setData((short) 0, i - 1);
      j = (j >> 8) | ((block.getData(i - 1) & 0xff) << 8);
      o.ftab.setData(o.ftab.getData(j) + 1, j);
      quadrant.setData((short) 0, i - 2);
      j = (j >> 8) | ((block.getData(i - 2) & 0xff) << 8);
      o.ftab.setData(o.ftab.getData(j) + 1, j);
      quadrant.setData((short) 0, i - 3);
      j = (j >> 8) | ((block.getData(i - 3) & 0xff) << 8);
      o.ftab.setData(o.ftab.getData(j) + 1, j);
    };
    
    for (; i >= 0; i--) {
      quadrant.setData((short) 0, i);
      j = (j >> 8) | ((block.getData(i) & 0xff) << 8);
      o.ftab.setData(o.ftab.getData(j) + 1, j);
    }

    /*-- copy the first 34 bytes into the overshoot area --*/
    for (i = 0; i < 34; i++) {
      k = nblock + i;
      block.setData((byte) (block.getData(i) & 0xff), k);
      quadrant.setData((short) 0, k);
    };

    for (i = 1; i <= 65536; i++) {
      int fti = ftab.getData(i);
      int ftiMinus1 = ftab.getData(i - 1);
      ftab.setData(fti + ftiMinus1, i);
    };



    /*-- set up the 4-byte frequency table --*/
    j = (block.getData(0) & 0xff) << 8;
    i = nblock - 1;

    j &= 0xffff;
    for (; i >= 3; i -= 4) {
      j = ((j >> 8) & 0xffff) | (((block.getData(i) & 0xff) << 8) & 0xffff);
      k = o.ftab.getData(j) - 1;
      o.ftab.setData(k, j);
      ptr.setData(i, k);
      j = ((j >> 8) & 0xffff) | (((block.getData(i - 1) & 0xff) << 8) & 0xffff);
      k = o.ftab.getData(j) - 1;
      o.ftab.setData(k, j);
      ptr.setData(i - 1, k);
      j = ((j >> 8) & 0xffff) | (((block.getData(i - 2) & 0xff) << 8) & 0xffff);
      k = o.ftab.getData(j) - 1;
      o.ftab.setData(k, j);
      ptr.setData(i - 2, k);
      j = ((j >> 8) & 0xffff) | (((block.getData(i - 3) & 0xff) << 8) & 0xffff);
      k = o.ftab.getData(j) - 1;
      o.ftab.setData(k, j);
      ptr.setData(i - 3, k);
    };

    
    for (; i >= 0; i--) {
      j = ((j >> 8) & 0xffff) | (((block.getData(i) & 0xff) << 8) & 0xffff);
      k = o.ftab.getData(j) - 1;
      o.ftab.setData(k, j);
      ptr.setData(i, k);
    };

    for (i = 0; i < 256; i++) {
      bigDone[i] = false;
      runningOrder[i] = i;
    };

    /*-- order the big buckets by increasing size --*/
    {
      int vv;
      int h = 1;
      do {
        h = 3 * h + 1;
      } while (h <= 256);
      do {
        h = h / 3;
        for (i = h; i <= 255; i++) {
          vv = runningOrder[i];
          j = i;
          while (true) {
            if ($mainSort$325$bigfreq(o, vv)>= $mainSort$325$bigfreq(o, runningOrder[j - h])) {
              break;
            }
            runningOrder[j] = runningOrder[j - h];
            j = j - h;
            if (h - 1 >= j) {
              break;
            }
          };
          runningOrder[j] = vv;
        };
      } while (h != 1);
    }

    /*--
       The main sorting loop.
    --*/

    for (i = 0; i <= 255; i++) {
      ss = runningOrder[i];

      /*--
         Step 1:
         Complete the big bucket [ss] by quicksorting
         any unsorted small buckets [ss, j], for j != ss.
      --*/
      for (j = 0; j <= 255; j++) {
        if (j != ss) {
          sb = (ss << 8) + j;
          if (0 == (o.ftab.getData(sb) & SETMASK)) {
            int lo = o.ftab.getData(sb) & CLEARMASK;
            int hi = (o.ftab.getData(sb + 1) & CLEARMASK) - 1;
            if (hi > lo) {
              int[] m = new int[]{budget[0]};
              mainQSort3(ptr, block, quadrant, nblock, lo, hi, 2, m);
              budget[0] = m[0];
              if (budget[0] < 0) {
                return;
              }
            }
          }
          o.ftab.setData(o.ftab.getData(sb) | SETMASK, sb);
        }
      };

      SBBzlib.assertH(!bigDone[ss], 1006);

      /*--
         Step 2:
         Scan this big bucket [ss] to synthesise the
         sorted order for the small buckets [t, ss] for all t.
      --*/
      for (j = 0; j <= 255; j++) {
        copyStart[j] = o.ftab.getData((j << 8) + ss);
        copyStart[j] = copyStart[j] & CLEARMASK;
        copyEnd[j] = o.ftab.getData((j << 8) + ss + 1);
        copyEnd[j] = (copyEnd[j] & CLEARMASK) - 1;
      };

      j = o.ftab.getData(ss << 8) & CLEARMASK;
      while (j < copyStart[ss]) {
        k = ptr.getData_2(j) - 1;
        if (k < 0) {
          k += nblock;
        }
        c1 = block.getData(k) & 0xff;
        if (!bigDone[c1]) {
          ptr.setData(k, copyStart[c1]);
          copyStart[c1]++;
        }
        j++;
      };

      j = (o.ftab.getData((ss + 1) << 8) & CLEARMASK) - 1;
      while (j > copyEnd[ss]) {
        k = ptr.getData_2(j) - 1;
        if (k < 0) {
          k += nblock;
        }
        c1 = block.getData(k) & 0xff;
        if (!bigDone[c1]) {
          ptr.setData(k, copyEnd[c1]);
          copyEnd[c1]--;
        }
        j--;
      };
      
      SBBzlib.assertH((copyStart[ss] - 1) == copyEnd[ss]
        || (copyStart[ss] == 0 && copyEnd[ss] == nblock - 1), 1007);

      for (j = 0; j <= 255; j++) {
        o.ftab.setData(o.ftab.getData((j << 8) + ss) | SETMASK, (j << 8) + ss);
      }

      /*--
         Step 3:
         The [ss] big bucket is now done.  Record this fact,
         and update the quadrant descriptors, also in the
         overshoot area.  The last bucket needs no update.
      --*/
      bigDone[ss] = true;

      if (i < 255) {
        int bbStart = o.ftab.getData(ss << 8) & CLEARMASK;
        int bbSize = (o.ftab.getData((ss + 1) << 8) & CLEARMASK) - bbStart;
        int shifts = 0;

        while ((bbSize >>> shifts) > 65534) {
          shifts++;
        }

        for (j = bbSize - 1; j >= 0; j--) {
          int a2update = ptr.getData_2(bbStart + j);
          short qVal = (short) ((j >>> shifts) & 0xffff);
          quadrant.setData(qVal, a2update);
          if (a2update < 34) {
            quadrant.setData(qVal, a2update + nblock);
          }
        }

        SBBzlib.assertH(((bbSize - 1) >>> shifts) <= 65535, 1002);
      }
    };
  }

  /*---------------------------------------------*/
  static final void bz2_blockSort(EState s) {
    TSBUInt32ArrayPointer ptr = s.ptr;
    TSBByteonUInt32Array block = s.block;
    TSBUInt32Array ftab = s.ftab;
    int nblock = s.nblock;
    int verb = s.verbosity;
    int wfact = s.workFactor;
    TSBUInt16onUInt32Array quadrant = new TSBUInt16onUInt32Array(block.Base_Array, "block.Base_Array");

    if (nblock < 10000) {
      fallbackSort(s.arr1, s.arr2, ftab, nblock, verb);
    } else {
      /*-- quadrant starts after the block and its overshoot area, on an even offset --*/
      int i = nblock + 34;
      if ((i & 1) > 0) {
        i++;
      }
      quadrant.Offset = i;

      if (wfact < 1) {
        wfact = 1;
      }
      if (wfact > 100) {
        wfact = 100;
      }
      int[] budget = new int[]{((wfact - 1) / 3) * nblock};

      mainSort(ptr, block, quadrant, ftab, nblock, verb, budget);
      if (budget[0] < 0) {
        fallbackSort(s.arr1, s.arr2, ftab, nblock, verb);
      }
    }

    s.origPtr = -1;
    for (int i = 0; i < s.nblock; i++) {
      if (ptr.getData_2(i) == 0) {
        s.origPtr = i;
        break;
      }
    }

    Object[] ref = new Object[]{quadrant};
    SBUtils.freeAndNil(ref);
    SBBzlib.assertH(s.origPtr != -1, 1003);
  }

  /*---------------------------------------------------*/
  /*--- Huffman coding                              ---*/
  /*---------------------------------------------------*/
  public final static int $bz2_hbMakeCodeLengths$378$depthof(final $SBBzip2Common$$_fpc_nestedvars$216 o, int zz) {
    return zz & 0xff;
  }

  public final static int $bz2_hbMakeCodeLengths$378$weightof(final $SBBzip2Common$$_fpc_nestedvars$216 o, int zz) {
    return zz & ~0xff;
  }

  public final static int $bz2_hbMakeCodeLengths$378$mymax(final $SBBzip2Common$$_fpc_nestedvars$216 o, int zz2, int zz3) {
    return SBBzip2Utils.ifThenUInt32(Integer.compareUnsigned(zz2, zz3) > 0, zz2, zz3);
  }

  public final static int $bz2_hbMakeCodeLengths$378$addweights(final $SBBzip2Common$$_fpc_nestedvars$216 o, int zw1, int zw2) {
    int depth = $bz2_hbMakeCodeLengths$378$mymax(o, $bz2_hbMakeCodeLengths$378$depthof(o, zw1),
      $bz2_hbMakeCodeLengths$378$depthof(o, zw2)) + 1;
    return ($bz2_hbMakeCodeLengths$378$weightof(o, zw1) + $bz2_hbMakeCodeLengths$378$weightof(o, zw2)) | depth;
  }

  public final static void $bz2_hbMakeCodeLengths$378$upheap(final $SBBzip2Common$$_fpc_nestedvars$216 o, int z) {
    int zz = z;
    int tmp = o.heap[zz];
    while (o.weight[tmp] < o.weight[o.heap[zz >>> 1]]) {
      o.heap[zz] = o.heap[zz >>> 1];
      zz >>>= 1;
    }
    o.heap[zz] = tmp;
  }

  public final static void $bz2_hbMakeCodeLengths$378$downheap(final $SBBzip2Common$$_fpc_nestedvars$216 o, int z) {
    int zz = z;
    int tmp = o.heap[zz];
    while (true) {
      int yy = zz << 1;
      if (yy > o.nHeap) {
        break;
      }
      if (yy < o.nHeap && o.weight[o.heap[yy + 1]] < o.weight[o.heap[yy]]) {
        yy++;
      }
      if (o.weight[tmp] < o.weight[o.heap[yy]]) {
        break;
      }
      o.heap[zz] = o.heap[yy];
      zz = yy;
    }
    o.heap[zz] = tmp;
  }

  static final void bz2_hbMakeCodeLengths(TSBByteArray len, TSBInt32Array freq, int alphaSize, int maxLen) {
    int nNodes, i, j, k;
    boolean tooLong;
    int[] parent = new int[517];
    $SBBzip2Common$$_fpc_nestedvars$216 o = new $SBBzip2Common$$_fpc_nestedvars$216();

    for (i = 0; i < alphaSize; i++) {
      o.weight[i + 1] = SBBzip2Utils.ifThenInt(freq.getData(i) == 0, 1, freq.getData(i)) << 8;
    }

    while (true) {
      o.nHeap = 0;
      o.heap[0] = 0;
      o.weight[0] = 0;
      parent[0] = -2;

      for (i = 1; i <= alphaSize; i++) {
        parent[i] = -1;
        o.nHeap++;
        o.heap[o.nHeap] = i;
        $bz2_hbMakeCodeLengths$378$upheap(o, o.nHeap);
      }

      SBBzlib.assertH(o.nHeap < 260, 2001);

      nNodes = alphaSize;
      while (o.nHeap > 1) {
        int n1 = o.heap[1];
        o.heap[1] = o.heap[o.nHeap];
        o.nHeap--;
        $bz2_hbMakeCodeLengths$378$downheap(o, 1);
        int n2 = o.heap[1];
        o.heap[1] = o.heap[o.nHeap];
        o.nHeap--;
        $bz2_hbMakeCodeLengths$378$downheap(o, 1);
        nNodes++;
        parent[n1] = nNodes;
        parent[n2] = nNodes;
        o.weight[nNodes] = $bz2_hbMakeCodeLengths$378$addweights(o, o.weight[n1], o.weight[n2]);
        parent[nNodes] = -1;
        o.nHeap++;
        o.heap[o.nHeap] = nNodes;
        $bz2_hbMakeCodeLengths$378$upheap(o, o.nHeap);
      }

      SBBzlib.assertH(nNodes < 516, 2002);

      tooLong = false;
      for (i = 1; i <= alphaSize; i++) {
        j = 0;
        k = i;
        while (parent[k] >= 0) {
          k = parent[k];
          j++;
        }
        len.setData((byte) (j & 0xff), i - 1);
        if (j > maxLen) {
          tooLong = true;
        }
      }

      if (!tooLong) {
        return;
      }

      /*-- flatten the weights and try again --*/
      for (i = 1; i <= alphaSize; i++) {
        j = o.weight[i] >>> 8;
        j = 1 + (j >>> 1);
        o.weight[i] = j << 8;
      }
    }
  }

  static final void bz2_hbAssignCodes(TSBInt32Array code, TSBByteArray length, int minLen, int maxLen, int alphaSize) {
    int vec = 0;
    for (int n = minLen; n <= maxLen; n++) {
      for (int i = 0; i < alphaSize; i++) {
        if ((length.getData(i) & 0xff) == n) {
          code.setData(vec, i);
          vec++;
        }
      }
      vec <<= 1;
    }
  }

  static final void bz2_hbCreateDecodeTables(TSBInt32Array limit, TSBInt32Array base, TSBInt32Array perm,
    TSBByteArray length, int minLen, int maxLen, int alphaSize) {
    int pp = 0;
    int vec = 0;
    int i;

    for (i = minLen; i <= maxLen; i++) {
      for (int j = 0; j < alphaSize; j++) {
        if ((length.getData(j) & 0xff) == i) {
          perm.setData(j, pp);
          pp++;
        }
      }
    }

    for (i = 0; i < 23; i++) {
      base.setData(0, i);
    }
    for (i = 0; i < alphaSize; i++) {
      int idx = (length.getData(i) & 0xff) + 1;
      base.setData(base.getData(idx) + 1, idx);
    }
    for (i = 1; i < 24; i++) {
      base.setData(base.getData(i) + base.getData(i - 1), i);
    }

    for (i = 0; i < 23; i++) {
      limit.setData(0, i);
    }
    for (i = minLen; i <= maxLen; i++) {
      vec += (base.getData(i + 1) - base.getData(i));
      limit.setData(vec - 1, i);
      vec <<= 1;
    }
    for (i = minLen + 1; i <= maxLen; i++) {
      base.setData(((limit.getData(i - 1) + 1) << 1) - base.getData(i), i);
    }
  }

  /*---------------------------------------------------*/
  /*--- Bit stream I/O                              ---*/
  /*---------------------------------------------------*/
  static final void bz2_bsInitWrite(EState s) {
    s.bsLive = 0;
    s.bsBuff = 0;
  }

  static final void bsFinishWrite(EState s) {
    while (s.bsLive > 0) {
      s.zbits.setData((byte) ((s.bsBuff >>> 24) & 0xff), s.numZ);
      s.numZ++;
      s.bsBuff <<= 8;
      s.bsLive -= 8;
    }
  }

  static final void bsW(EState s, int n, int v) {
    while (s.bsLive >= 8) {
      s.zbits.setData((byte) ((s.bsBuff >>> 24) & 0xff), s.numZ);
      s.numZ++;
      s.bsBuff <<= 8;
      s.bsLive -= 8;
    }
    s.bsBuff |= (v << (32 - s.bsLive - n));
    s.bsLive += n;
  }

  static final void bsPutUInt32(EState s, int u) {
    bsW(s, 8, (u >>> 24) & 0xff);
    bsW(s, 8, (u >>> 16) & 0xff);
    bsW(s, 8, (u >>> 8) & 0xff);
    bsW(s, 8, u & 0xff);
  }

  static final void bsPutUChar(EState s, byte c) {
    bsW(s, 8, c & 0xff);
  }

  /*---------------------------------------------------*/
  /*--- The default compression handler             ---*/
  /*---------------------------------------------------*/
  final static void makeMaps_e(EState s) {
    s.nInUse = 0;
    for (int i = 0; i < 256; i++) {
      if (s.inUse[i]) {
        s.unseqToSeq[i] = (byte) (s.nInUse & 0xff);
        s.nInUse++;
      }
    }
  }


  final static void generateMTFValues(EState s) {
    TSBByteArray yy = new TSBByteArray(257);

    int EOB_Idx;
    int zPend;
    TSBByteArrayPointer pP = new TSBByteArrayPointer(yy, "yy");

    makeMaps_e(s);
    EOB_Idx = s.nInUse + 1;

    for (int i = 0; i <= EOB_Idx; i++) {
      s.mtfFreq[i] = 0;
    }
    int wrCurrIndex = 0;
    for (int i = 0; i < s.nInUse; i++) {
      yy.setData((byte) (i & 0xff), i);
    }

    zPend = 0;
    for (int i = 0; i < s.nblock; i++) {
      SBBzlib.assertD(i >= wrCurrIndex, "generateMTFValues(1)");
      int j = s.ptr.getData_2(i) - 1;
      if (j < 0) {
        j += s.nblock;
      }
      int ll_i = s.unseqToSeq[s.block.getData(j) & 0xff] & 0xff;

      SBBzlib.assertD(s.nInUse > ll_i, "generateMTFValues(2a)");

      if (!((yy.getData(0) & 0xff) == ll_i)) {
        if (zPend > 0) {
          zPend--;
          while (true) {
            if ((zPend & 1) > 0) {
              s.mtfv.setData((short) 1, wrCurrIndex);
              wrCurrIndex++;
              s.mtfFreq[1]++;
            } else {
              s.mtfv.setData((short) 0, wrCurrIndex);
              wrCurrIndex++;
              s.mtfFreq[0]++;
            }
            if (zPend < 2) {
              break;
            }
            zPend = (zPend - 2) >>> 1;
          };
          zPend = 0;
        }

        {
          int rtmp = yy.getData(1) & 0xff;
          yy.setData((byte) (yy.getData(0) & 0xff), 1);
          pP.Offset = 1;
          while (rtmp != ll_i) {
            pP.incOffset(1);
            int rtmp2 = pP.getAtPtr_2() & 0xff;
            pP.setAtPtr(rtmp);
            rtmp = rtmp2;
          };

          yy.setData((byte) rtmp, 0);
          j = pP.Offset + 1;
          s.mtfv.setData((short) (j & 0xffff), wrCurrIndex);
          wrCurrIndex++;
          s.mtfFreq[j]++;
        }
      } else {
        zPend++;
      }
    };

    if (zPend > 0) {
      zPend--;
      while (true) {
        if ((zPend & 1) > 0) {
          s.mtfv.setData((short) 1, wrCurrIndex);
          wrCurrIndex++;
          s.mtfFreq[1]++;
        } else {
          s.mtfv.setData((short) 0, wrCurrIndex);
          wrCurrIndex++;
          s.mtfFreq[0]++;
        }
        if (zPend < 2) {
          break;
        }
        zPend = (zPend - 2) >>> 1;
      };
      zPend = 0;
    }

    s.mtfv.setData((short) (EOB_Idx & 0xffff), wrCurrIndex);
    s.mtfFreq[EOB_Idx]++;

    s.nMTF = wrCurrIndex + 1;

    Object[] ref = new Object[]{yy};
    SBUtils.freeAndNil(ref);
    Object[] ref2 = new Object[]{pP};
    SBUtils.freeAndNil(ref2);
  }

  /*---------------------------------------------------*/
  public final static void $sendMTFValues$497$bz_ITER(final $SBBzip2Common$$_fpc_nestedvars$300 o, int nn) {
    o.icv = (short) (o.mtfv.getData(nn + o.gs) & 0xffff);
    o.cost01 += o.s.len_pack[o.icv][0];
    o.cost23 += o.s.len_pack[o.icv][1];
    o.cost45 += o.s.len_pack[o.icv][2];
  }

  public final static void $sendMTFValues$497$bz_ITUR(final $SBBzip2Common$$_fpc_nestedvars$300 o, int nn) {
    int v = o.mtfv.getData(nn + o.gs) & 0xffff;
    o.s.rfreq[o.bt].setData(o.s.rfreq[o.bt].getData(v) + 1, v);
  }

  public final static void $sendMTFValues$497$bz_ITAH(final $SBBzip2Common$$_fpc_nestedvars$300 o, int nn) {
    o.mtfv_i = (short) (o.mtfv.getData(nn + o.gs) & 0xffff);
    bsW(o.s, o.s_len_sel_selCtr.getData(o.mtfv_i & 0xffff) & 0xff, o.s_code_sel_selCtr.getData(o.mtfv_i & 0xffff));
  }

  static final void sendMTFValues(EState s) {
    final int BZ_N_GROUPS = 6;
    final int BZ_G_SIZE = 50;
    short cost[] = new short[BZ_N_GROUPS];
    int fave[] = new int[BZ_N_GROUPS];
    boolean inUse16[] = new boolean[16];
    
    $SBBzip2Common$$_fpc_nestedvars$300 o = new $SBBzip2Common$$_fpc_nestedvars$300();
    o.s = s;
    o.mtfv = o.s.mtfv;
    int alphaSize = o.s.nInUse + 2;

    for (int t = 0; t < BZ_N_GROUPS; t++) {
      for (int v = 0; v < alphaSize; v++) {
        o.s.len[t].setData((byte) 15, v);
      }
    }

    SBBzlib.assertH(o.s.nMTF > 0, 3001);

    /*--- Decide how many coding tables to use ---*/
    int nGroups;
    if (o.s.nMTF < 200) {
      nGroups = 2;
    }
    else if (o.s.nMTF < 600) {
      nGroups = 3;
    }
    else if (o.s.nMTF < 1200) {
      nGroups = 4;
    }
    else if (o.s.nMTF < 2400) {
      nGroups = 5;
    }
    else {
      nGroups = 6;
    }

    /*--- Generate an initial set of coding tables ---*/
    int nPart = nGroups;
    int remF = o.s.nMTF;
    o.gs = 0;
    while (nPart > 0) {
      int tFreq = remF / nPart;
      int ge = o.gs - 1;
      int aFreq = 0;
      while (tFreq > aFreq && ge < alphaSize - 1) {
        ge++;
        aFreq += o.s.mtfFreq[ge];
      }
      if (ge > o.gs &&
        nPart != nGroups &&
        nPart != 1 &&
        ((nGroups - nPart) % 2 == 1)) {
        aFreq -= o.s.mtfFreq[ge];
        ge--;
      }
      for (int v = 0; v < alphaSize; v++) {
        if (v >= o.gs && v <= ge) {
          o.s.len[nPart - 1].setData((byte) 0, v);
        }
        else {
          o.s.len[nPart - 1].setData((byte) 15, v);
        }
      }
      nPart--;
      o.gs = ge + 1;
      remF -= aFreq;
    }

    /*--- Iterate up to 4 times to improve the tables ---*/
    int nSelectors = 0;
    for (int iter = 0; iter < 4; iter++) {
      for (int t = 0; t < nGroups; t++) {
        fave[t] = 0;
      }
      for (int t = 0; t < nGroups; t++) {
        for (int v = 0; v < alphaSize; v++) {
          o.s.rfreq[t].setData(0, v);
        }
      }

      if (nGroups == 6) {
        /* Pack two code lengths per entry for the unrolled cost computation. */
        for (int v = 0; v < alphaSize; v++) {
          int n1, n2;
          n1 = o.s.len[0].getData(v) & 0xff;
          n2 = o.s.len[1].getData(v) & 0xff;
          o.s.len_pack[v][0] = n1 | (n2 << 16);
          n1 = o.s.len[2].getData(v) & 0xff;
          n2 = o.s.len[3].getData(v) & 0xff;
          o.s.len_pack[v][1] = n1 | (n2 << 16);
          n1 = o.s.len[4].getData(v) & 0xff;
          n2 = o.s.len[5].getData(v) & 0xff;
          o.s.len_pack[v][2] = n1 | (n2 << 16);
        }
      }

      o.gs = 0;
      nSelectors = 0;

      while (o.s.nMTF > o.gs) {
        int gePlus = o.gs + BZ_G_SIZE - 1;
        int ge = o.s.nMTF > gePlus ? gePlus : o.s.nMTF - 1;
        for (int t = 0; t < nGroups; t++) {
          cost[t] = 0;
        }

        if (nGroups == 6 && (ge - o.gs + 1) == BZ_G_SIZE) {
          /* Unrolled case for six tables and a full group. */
          o.cost01 = 0;
          o.cost23 = 0;
          o.cost45 = 0;
          int i = 0;
          do {
            $sendMTFValues$497$bz_ITER(o, i);
            i++;
          } while (i < BZ_G_SIZE);
          cost[0] = (short) (o.cost01 & 0xffff);
          cost[1] = (short) ((o.cost01 >>> 16) & 0xffff);
          cost[2] = (short) (o.cost23 & 0xffff);
          cost[3] = (short) ((o.cost23 >>> 16) & 0xffff);
          cost[4] = (short) (o.cost45 & 0xffff);
          cost[5] = (short) ((o.cost45 >>> 16) & 0xffff);
        }
        else {
          
          for (int i = o.gs; i <= ge; i++) {
            int icv = o.mtfv.getData(i) & 0xffff;
            for (int t = 0; t < nGroups; t++) {
              cost[t] += o.s.len[t].getData(icv) & 0xff;
            }
          }
        }

        /*--
          Find the coding table with the least cost for this group.
        --*/
        int bc = 999999999;
        o.bt = -1;
        for (int t = 0; t < nGroups; t++) {
          if ((cost[t] & 0xffff) < bc) {
            bc = cost[t] & 0xffff;
            o.bt = t;
          }
        }
        fave[o.bt]++;
        o.s.selector[nSelectors] = (byte) (o.bt & 0xff);
        
        nSelectors++;
        /*--
          Increment the symbol frequencies for the selected table.
        --*/
        if (nGroups == 6 && (ge - o.gs + 1) == BZ_G_SIZE) {
          int i = 0;
          do {
            $sendMTFValues$497$bz_ITUR(o, i);
            i++;
          } while (i < BZ_G_SIZE);
        }
        else {
          for (int v = o.gs; v <= ge; v++) {
            o.s.rfreq[o.bt].setData(o.s.rfreq[o.bt].getData(o.mtfv.getData(v) & 0xffff) + 1, o.mtfv.getData(v) & 0xffff);
          }
        }

        o.gs = ge + 1;
      };

      /*--
        Recompute the tables based on the accumulated frequencies.
      --*/
      for (int t = 0; t < nGroups; t++) {
        bz2_hbMakeCodeLengths(o.s.len[t], o.s.rfreq[t], alphaSize, 17);
      }
    };
    SBBzlib.assertH(nGroups < 8, 3002);
    SBBzlib.assertH((nSelectors < (32768)) &&
      (nSelectors <= 18002), 3003);

    /*--- Compute MTF values for the selectors. ---*/
    byte tmp[] = new byte[BZ_N_GROUPS];
    for (int i = 0; i < nGroups; i++) {
      tmp[i] = (byte) (i & 0xff);
    }
    for (int i = 0; i < nSelectors; i++) {
      int ll_i = o.s.selector[i] & 0xff;
      int j = 0;
      int tmp2 = tmp[j] & 0xff;
      while (tmp2 != ll_i) {
        j++;
        int tmp1 = tmp[j] & 0xff;
        tmp[j] = (byte) tmp2;
        tmp2 = tmp1;
      };
      tmp[0] = (byte) tmp2;
      o.s.selectorMtf[i] = (byte) (j & 0xff);
    }

    /*--- Assign actual codes for the tables. --*/
    for (int t = 0; t < nGroups; t++) {
      int minLen = 32;
      int maxLen = 0;
      for (int i = 0; i < alphaSize; i++) {
        if (((o.s.len[t].getData(i)) & 0xff) > maxLen) {
          maxLen = ((o.s.len[t].getData(i)) & 0xff);
        }
        if (((o.s.len[t].getData(i)) & 0xff) < minLen) {
          minLen = ((o.s.len[t].getData(i)) & 0xff);
        }
      }
      SBBzlib.assertH(maxLen <= 17, 3004);
      SBBzlib.assertH(minLen >= 1, 3005);
      bz2_hbAssignCodes(o.s.code[t], o.s.len[t], minLen, maxLen, alphaSize);
    };

    /*--- Transmit the mapping table. ---*/
    for (int i = 0; i < 16; i++) {
      inUse16[i] = false;
      for (int j = 0; j < 16; j++) {
        if (o.s.inUse[i * 16 + j]) {
          inUse16[i] = true;
        }
      }
    };

    int nBytes = o.s.numZ;
    for (int i = 0; i < 16; i++) {
      if (!inUse16[i]) {
        bsW(o.s, 1, 0);
      }
      else {
        bsW(o.s, 1, 1);
      }
    };

    for (int i = 0; i < 16; i++) {
      if (inUse16[i]) {
        for (int j = 0; j < 16; j++) {
          if (!o.s.inUse[i * 16 + j]) {
            bsW(o.s, 1, 0);
          }
          else {
            bsW(o.s, 1, 1);
          }
        }
      }
    };

    /*--- Now the selectors. ---*/
    int mtfAlphaSize = alphaSize;
    nBytes = o.s.numZ;
    bsW(o.s, 3, nGroups);
    bsW(o.s, 15, nSelectors);
    for (int i = 0; i < nSelectors; i++) {
      for (int j = 0; j < (o.s.selectorMtf[i] & 0xff); j++) {
        bsW(o.s, 1, 1);
      }
      bsW(o.s, 1, 0);
    };

    /*--- Now the coding tables. ---*/
    nBytes = o.s.numZ;
    for (int t = 0; t < nGroups; t++) {
      int curr = o.s.len[t].getData(0) & 0xff;
      bsW(o.s, 5, curr);
      for (int i = 0; i < mtfAlphaSize; i++) {
        while (curr < (o.s.len[t].getData(i) & 0xff)) {
          bsW(o.s, 2, 2);
          curr++; /* 10 */
        };
        while (curr > (o.s.len[t].getData(i) & 0xff)) {
          bsW(o.s, 2, 3);
          curr--; /* 11 */
        };
        bsW(o.s, 1, 0);
      }
    };

    /*--- and finally, the block data proper ---*/
    nBytes = o.s.numZ;
    int selCtr = 0;
    o.gs = 0;
    while (o.s.nMTF > o.gs) {
      int gePlus = o.gs + BZ_G_SIZE - 1;
      int ge = o.s.nMTF > gePlus ? gePlus : o.s.nMTF - 1;

      SBBzlib.assertH((o.s.selector[selCtr] & 0xff) < nGroups, 3006);

      if (nGroups == 6 && (ge - o.gs + 1) == BZ_G_SIZE) {
        /* Unrolled case for six tables and a full group. */
        o.s_len_sel_selCtr = o.s.len[o.s.selector[selCtr]];
        o.s_code_sel_selCtr = o.s.code[o.s.selector[selCtr]];

        int i = 0;
        do {
          $sendMTFValues$497$bz_ITAH(o, i);
          i++;
        } while (i < BZ_G_SIZE);
      }
      else {
        for (int i = o.gs; i <= ge; i++) {
          int a = o.s.len[o.s.selector[selCtr]].getData(o.mtfv.getData(i) & 0xffff) & 0xff;
          int b = o.s.code[o.s.selector[selCtr]].getData(o.mtfv.getData(i) & 0xffff);
          bsW(o.s, a, b);
        }
      }

      o.gs = ge + 1;
      selCtr++;
    };
    SBBzlib.assertH(nSelectors == selCtr, 3007);
  }

  /*---------------------------------------------------*/
  public final static void bz2_compressBlock(EState s, boolean is_last_block) {
    if (s.nblock > 0) {
      s.blockCRC ^= 0xffffffff;
      s.combinedCRC = (s.combinedCRC << 1) | (s.combinedCRC >>> 31);
      s.combinedCRC ^= s.blockCRC;
      if (s.blockNo > 1) {
        s.numZ = 0;
      }

      bz2_blockSort(s);
    }

    if (s.zbits != null) {
      s.zbits.Free();
    }
    s.zbits = new TSBByteonUInt32Array(s.arr2, "s.arr2");
    s.zbits.Offset = s.nblock;

    /*-- If this is the first block, create the stream header. --*/
    if (s.blockNo == 1) {
      bz2_bsInitWrite(s);
      bsPutUChar(s, (byte) ('B'));
      bsPutUChar(s, (byte) ('Z'));
      bsPutUChar(s, (byte) ('h'));
      bsPutUChar(s, (byte) (('0' + s.blockSize100k) & 0xff));
    }

    if (s.nblock > 0) {
      bsPutUChar(s, (byte) (0x31));
      bsPutUChar(s, (byte) (0x41));
      bsPutUChar(s, (byte) (0x59));
      bsPutUChar(s, (byte) (0x26));
      bsPutUChar(s, (byte) (0x53));
      bsPutUChar(s, (byte) (0x59));

      /*-- Now the block's CRC. --*/
      bsPutUInt32(s, s.blockCRC);

      /*-- A single bit indicating (non-)randomisation; always 'no'. --*/
      bsW(s, 1, 0);

      bsW(s, 24, s.origPtr);
      generateMTFValues(s);
      sendMTFValues(s);
    }

    /*-- If this is the last block, add the stream trailer. --*/
    if (is_last_block) {

      bsPutUChar(s, (byte) (0x17));
      bsPutUChar(s, (byte) (0x72));
      bsPutUChar(s, (byte) (0x45));
      bsPutUChar(s, (byte) (0x38));
      bsPutUChar(s, (byte) (0x50));
      bsPutUChar(s, (byte) (0x90));
      bsPutUInt32(s, s.combinedCRC);
      bsFinishWrite(s);
    }
  }


  /*-------------------------------------------------------------*/
  /*--- Decompression machinery                               ---*/
  /*-------------------------------------------------------------*/
  final static void makeMaps_d(DState s) {
    s.nInUse = 0;
    for (int i = 0; i < 256; i++) {
      if (s.inUse[i]) {
        s.seqToUnseq[s.nInUse] = (byte) (i & 0xff);
        s.nInUse++;
      }
    }
  }

  /*---------------------------------------------------*/
  /*-- The bit readers return -999 once the requested bits are read,
       and 0 when the input runs out first. --*/
  public final static int $bz2_decompress$69$get_BITS(final $SBBzip2Common$$_fpc_nestedvars$2 o, int ii, final int[] vv, final byte nnn) {
    int n = nnn & 0xff;
    o.s.state = ii;
    while (true) {
      if (o.s.bsLive >= n) {
        vv[0] = (o.s.bsBuff >>> (o.s.bsLive - n)) & ((1 << n) - 1);
        o.s.bsLive -= n;
        return -999;
      }

      if (o.s.strm.avail_in == 0) {
        return 0;
      };
      o.s.bsBuff = (o.s.bsBuff << 8) | (o.s.strm.next_in.getAtPtr_2() & 0xff);
      o.s.bsLive += 8;
      o.s.strm.next_in.incOffset(1);
      o.s.strm.avail_in--;
      o.s.strm.total_in_lo32++;
      if (o.s.strm.total_in_lo32 == 0) {
        o.s.strm.total_in_hi32++;
      }
    }
  }

  public final static int $bz2_decompress$69$get_BITS2(final $SBBzip2Common$$_fpc_nestedvars$2 o, int ii, final int[] vv, final byte nnn) {
    int n = nnn & 0xff;
    o.s.state = ii;

    while (true) {
      if (o.s.bsLive >= n) {
        vv[0] = (o.s.bsBuff >>> (o.s.bsLive - n)) & ((1 << n) - 1);
        o.s.bsLive -= n;
        return -999;
      }

      if (o.s.strm.avail_in == 0) {
        return 0;
      };
      o.s.bsBuff = (o.s.bsBuff << 8) | (o.s.strm.next_in.getAtPtr_2() & 0xff);
      o.s.bsLive += 8;
      o.s.strm.next_in.incOffset(1);
      o.s.strm.avail_in--;
      o.s.strm.total_in_lo32++;
      if (o.s.strm.total_in_lo32 == 0) {
        o.s.strm.total_in_hi32++;
      }
    }
  }

  public final static int $bz2_decompress$69$get_BITS3(final $SBBzip2Common$$_fpc_nestedvars$2 o, int ii, final byte[] vv, final byte nnn) {
    int n = nnn & 0xff;
    o.s.state = ii;

    while (true) {
      if (o.s.bsLive >= n) {
        vv[0] = (byte) ((o.s.bsBuff >>> (o.s.bsLive - n)) & ((1 << n) - 1) & 0xff);
        o.s.bsLive -= n;
        return -999;
      }

      if (o.s.strm.avail_in == 0) {
        return 0;
      };
      o.s.bsBuff = (o.s.bsBuff << 8) | (o.s.strm.next_in.getAtPtr_2() & 0xff);
      o.s.bsLive += 8;
      o.s.strm.next_in.incOffset(1);
      o.s.strm.avail_in--;
      o.s.strm.total_in_lo32++;
      if (o.s.strm.total_in_lo32 == 0) {
        o.s.strm.total_in_hi32++;
      }
    }
  }

  public final static int $bz2_decompress$69$get_BITS4(final $SBBzip2Common$$_fpc_nestedvars$2 o, int ii, TSBBoolean vv, final byte nnn) {
    int n = nnn & 0xff;
    o.s.state = ii;
    while (true) {
      if (o.s.bsLive >= n) {
        boolean bit = ((o.s.bsBuff >>> (o.s.bsLive - n)) & ((1 << n) - 1)) != 0;
        TSBBoolean.assign(bit).fpcDeepCopy(vv);
        o.s.bsLive -= n;
        return -999;
      }

      if (o.s.strm.avail_in == 0) {
        return 0;
      };
      o.s.bsBuff = (o.s.bsBuff << 8) | (o.s.strm.next_in.getAtPtr_2() & 0xff);
      o.s.bsLive += 8;
      o.s.strm.next_in.incOffset(1);
      o.s.strm.avail_in--;
      o.s.strm.total_in_lo32++;
      if (o.s.strm.total_in_lo32 == 0) {
        o.s.strm.total_in_hi32++;
      }
    }
  }

  /*---------------------------------------------------*/
  public final static void $bz2_decompress$69$set_LL4(final $SBBzip2Common$$_fpc_nestedvars$2 o, int i, int n) {
    if ((i & 1) != 0) {
      o.s.ll4.setData((byte) (((o.s.ll4.getData(i >>> 1) & 0xff & 0xf) | (n << 4)) & 0xff), i >>> 1);
    } else {
      o.s.ll4.setData((byte) (((o.s.ll4.getData(i >>> 1) & 0xff & 0xf0) | n) & 0xff), i >>> 1);
    }
  }

  public final static int $bz2_decompress$69$get_LL4(final $SBBzip2Common$$_fpc_nestedvars$2 o, int i) {
    final int n00 = (o.s.ll4.getData(i >>> 1) & 0xff) >>> ((i << 2) & 4);
    return n00 & 0xf;
  }

  public final static void $bz2_decompress$69$set_LL(final $SBBzip2Common$$_fpc_nestedvars$2 o, int i, int n) {
    o.s.ll16.setData((short) (n & 0xFFFF), i);
    $bz2_decompress$69$set_LL4(o, i, n >>> 16);
  }

  public final static int $bz2_decompress$69$get_LL(final $SBBzip2Common$$_fpc_nestedvars$2 o, int i) {
    int low = o.s.ll16.getData(i) & 0xffff;
    return low
      | ($bz2_decompress$69$get_LL4(o, i) << 16);
  }

  /*---------------------------------------------------*/
  /*-- Fetch the next output byte into ret[0]; returns true
       when tPos has run past the block. --*/
  public final static boolean $bz2_decompress$69$bz_GET_SMALL(final $SBBzip2Common$$_fpc_nestedvars$2 o, final int[] ret) {
    int nblock = o.s.blockSize100k * 100000;
    if (!(Integer.compareUnsigned(o.s.tPos, nblock) < 0)) {
      return true;
    };
    ret[0] = SBBzlib.bz2_indexIntoF(o.s.tPos, o.s.cftab);
    o.s.tPos = $bz2_decompress$69$get_LL(o, o.s.tPos);
    return false;
  }

  public final static boolean $bz2_decompress$69$bz_GET_FAST(final $SBBzip2Common$$_fpc_nestedvars$2 o, final int[] ret) {
    int nblock = o.s.blockSize100k * 100000;
    if (!(Integer.compareUnsigned(o.s.tPos, nblock) < 0)) {
      return true;
    };
    o.s.tPos = o.s.tt.getData(o.s.tPos);
    ret[0] = o.s.tPos & 0xff;
    o.s.tPos >>>= 8;
    return false;
  }

  /*-- Copy the working variables back into the state. --*/
  public final static void $bz2_decompress$69$saveState(final $SBBzip2Common$$_fpc_nestedvars$2 o) {
    o.s.save_i = o.i;
    o.s.save_j = o.j;
    o.s.save_t = o.t;
    o.s.save_alphaSize = o.alphaSize;
    o.s.save_nGroups = o.nGroups;
    o.s.save_nSelectors = o.nSelectors;
    o.s.save_EOB = o.EOB;
    o.s.save_groupNo = o.groupNo;
    o.s.save_groupPos = o.groupPos;
    o.s.save_nextSym = o.nextSym;
    o.s.save_nblockMAX = o.nblockMAX;
    o.s.save_nblock = o.nblock;
    o.s.save_es = o.es;
    o.s.save_N = o.N;
    o.s.save_curr = o.curr;
    o.s.save_zt = o.zt;
    o.s.save_zn = o.zn;
    o.s.save_zvec = o.zvec;
    o.s.save_zj = o.zj;
    o.s.save_gSel = o.gSel;
    o.s.save_gMinlen = o.gMinlen;
    o.s.save_gLimit = o.gLimit;
    o.s.save_gBase = o.gBase;
    o.s.save_gPerm = o.gPerm;
  }

  /*-- Resumable block decoder; o.s.state holds the position in the stream. --*/
  public final static int bz2_decompress(DState sS) {
    byte[] recvDecodingTables_pos = new byte[7];
    $SBBzip2Common$$_fpc_nestedvars$2 o = new $SBBzip2Common$$_fpc_nestedvars$2();
    int retVal = 0;
    int ret;
    int uc;
    o.s = sS;

    if (o.s.state == 10) {
      o.s.save_i = 0;
      o.s.save_j = 0;
      o.s.save_t = 0;
      o.s.save_alphaSize = 0;
      o.s.save_nGroups = 0;
      o.s.save_nSelectors = 0;
      o.s.save_EOB = 0;
      o.s.save_groupNo = 0;
      o.s.save_groupPos = 0;
      o.s.save_nextSym = 0;
      o.s.save_nblockMAX = 0;
      o.s.save_nblock = 0;
      o.s.save_es = 0;
      o.s.save_N = 0;
      o.s.save_curr = 0;
      o.s.save_zt = 0;
      o.s.save_zn = 0;
      o.s.save_zvec = 0;
      o.s.save_zj = 0;
      o.s.save_gSel = 0;
      o.s.save_gMinlen = 0;
      o.s.save_gLimit = null;
      o.s.save_gBase = null;
      o.s.save_gPerm = null;
    }

    o.i = o.s.save_i;
    o.j = o.s.save_j;
    o.t = o.s.save_t;
    o.alphaSize = o.s.save_alphaSize;
    o.nGroups = o.s.save_nGroups;
    o.nSelectors = o.s.save_nSelectors;
    o.EOB = o.s.save_EOB;
    o.groupNo = o.s.save_groupNo;
    o.groupPos = o.s.save_groupPos;
    o.nextSym = o.s.save_nextSym;
    o.nblockMAX = o.s.save_nblockMAX;
    o.nblock = o.s.save_nblock;
    o.es = o.s.save_es;
    o.N = o.s.save_N;
    o.curr = o.s.save_curr;
    o.zt = o.s.save_zt;
    o.zn = o.s.save_zn;
    o.zvec = o.s.save_zvec;
    o.zj = o.s.save_zj;
    o.gSel = o.s.save_gSel;
    o.gMinlen = o.s.save_gMinlen;
    o.gLimit = o.s.save_gLimit;
    o.gBase = o.s.save_gBase;
    o.gPerm = o.s.save_gPerm;

    /*-- stream header "BZh" --*/
    if (o.s.state != 10) {
      uc = 0;
    }
    else {
      byte[] uc2 = new byte[]{(byte) 0};
      ret = $bz2_decompress$69$get_BITS3(o, 10, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x42) {
        $bz2_decompress$69$saveState(o);
        return -5;
      };
      o.s.state = 11;
    }

    if (o.s.state == 11) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 11, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x5a) {
        $bz2_decompress$69$saveState(o);
        return -5;
      };
      o.s.state = 12;
    }

    if (o.s.state == 12) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 12, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x68) {
        $bz2_decompress$69$saveState(o);
        return -5;
      };
      o.s.state = 13;
    }

    if (o.s.state == 13) {
      int[] hp1 = new int[]{o.s.blockSize100k};
      ret = $bz2_decompress$69$get_BITS(o, 13, hp1, (byte) (8));
      o.s.blockSize100k = hp1[0];

      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if ((o.s.blockSize100k < (int) '1') || (o.s.blockSize100k > (int) '9')) {
        $bz2_decompress$69$saveState(o);
        return -5;
      };
      o.s.blockSize100k -= (int) '0';

      if (!o.s.smallDecompress) {
        o.s.tt = new TSBUInt32Array(o.s.blockSize100k * 100000);
        if (o.s.tt == null) {
          retVal = -3;
          $bz2_decompress$69$saveState(o);
          return retVal;
        }
      }
      else {
        o.s.ll16 = new TSBUInt16Array(o.s.blockSize100k * 100000);
        o.s.ll4 = new TSBByteArray((o.s.blockSize100k * 100000 + 1) >>> (1));
        if (o.s.ll16 == null || o.s.ll4 == null) {
          retVal = -3;
          $bz2_decompress$69$saveState(o);
          return retVal;
        }
      }

      o.s.state = 14;
    }

    /*-- block header or end-of-stream marker --*/
    if (o.s.state == 14) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 14, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc == 0x17) {
        o.s.state = 42;
      }
      else {
        if (uc != 0x31) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.s.state = 15;
      }
    }

    if (o.s.state == 15) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 15, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x41) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.state = 16;
    }

    if (o.s.state == 16) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 16, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x59) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.state = 17;
    }

    if (o.s.state == 17) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 17, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x26) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.state = 18;
    }

    if (o.s.state == 18) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 18, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x53) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.state = 19;
    }

    if (o.s.state == 19) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 19, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (uc != 0x59) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.currBlockNo++;

      o.s.storedBlockCRC = 0;
      o.s.state = 20;
    }

    /*-- block CRC --*/
    if (o.s.state == 20) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 20, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.storedBlockCRC = (o.s.storedBlockCRC << 8) | uc;
      o.s.state = 21;
    }

    if (o.s.state == 21) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 21, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.storedBlockCRC = (o.s.storedBlockCRC << 8) | uc;
      o.s.state = 22;
    }

    if (o.s.state == 22) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 22, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.storedBlockCRC = (o.s.storedBlockCRC << 8) | uc;
      o.s.state = 23;
    }

    if (o.s.state == 23) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 23, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.storedBlockCRC = (o.s.storedBlockCRC << 8) | uc;
      o.s.state = 24;
    }

    if (o.s.state == 24) {
      ret = $bz2_decompress$69$get_BITS4(o, 24, o.s.blockRandomised, (byte) (1));
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };

      o.s.origPtr = 0;
      o.s.state = 25;
    }

    /*-- origPtr --*/
    if (o.s.state == 25) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 25, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.origPtr = (o.s.origPtr << 8) | uc;
      o.s.state = 26;
    }

    if (o.s.state == 26) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 26, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.origPtr = (o.s.origPtr << 8) | uc;
      o.s.state = 27;
    }

    if (o.s.state == 27) {
      final byte[] uc2 = new byte[]{(byte) uc};
      ret = $bz2_decompress$69$get_BITS3(o, 27, uc2, (byte) (8));
      uc = uc2[0] & 0xff;
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      o.s.origPtr = (o.s.origPtr << 8) | uc;
      if (o.s.origPtr < 0) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      if (o.s.origPtr > 10 + 100000 * o.s.blockSize100k) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.i = 0;
      o.s.state = 28;
    }

    /*-- mapping table --*/
    if (o.s.state == 28) {
      while (o.i < 16) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 28, uc2, (byte) (1));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc == 1) {
          o.s.inUse16[o.i] = true;
        }
        else {
          o.s.inUse16[o.i] = false;
        }
        o.i++;
      };

      for (o.i = 0; o.i < 256; o.i++) {
        o.s.inUse[o.i] = false;
      }
      o.i = 0;
      o.j = 0;
      o.s.state = 29;
    }

    if (o.s.state == 29) {
      while (o.i < 16) {
        if (o.s.inUse16[o.i]) {
          while (o.j < 16) {
            final byte[] uc2 = new byte[]{(byte) uc};
            ret = $bz2_decompress$69$get_BITS3(o, 29, uc2, (byte) (1));
            uc = uc2[0] & 0xff;
            if (ret != -999) {
              $bz2_decompress$69$saveState(o);
              return ret;
            };
            if (uc == 1) {
              o.s.inUse[o.i * 16 + o.j] = true;
            }
            o.j++;
          }
          o.j = 0;
        }
        o.i++;
      };

      makeMaps_d(o.s);
      if (o.s.nInUse == 0) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.alphaSize = o.s.nInUse + 2;
      o.s.state = 30;
    }

    /*-- selectors --*/
    if (o.s.state == 30) {
      int[] hp2 = new int[]{o.nGroups};
      ret = $bz2_decompress$69$get_BITS2(o, 30, hp2, (byte) (3));
      o.nGroups = hp2[0];

      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if ((o.nGroups < 2) ||
        (o.nGroups > 6)) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.s.state = 31;
    }

    if (o.s.state == 31) {
      int[] hp2 = new int[]{o.nSelectors};
      ret = $bz2_decompress$69$get_BITS2(o, 31, hp2, (byte) (15));
      o.nSelectors = hp2[0];

      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      if (o.nSelectors < 1) {
        $bz2_decompress$69$saveState(o);
        return -4;
      };
      o.i = 0;
      o.j = 0;
      o.s.state = 32;
    }

    if (o.s.state == 32) {
      while (o.i < o.nSelectors) {
        while (true) {
          final byte[] uc2 = new byte[]{(byte) uc};
          ret = $bz2_decompress$69$get_BITS3(o, 32, uc2, (byte) (1));
          uc = uc2[0] & 0xff;
          if (ret != -999) {
            $bz2_decompress$69$saveState(o);
            return ret;
          }

          if (uc == 0) {
            break;
          }

          o.j++;
          if (o.j >= o.nGroups) {
            $bz2_decompress$69$saveState(o);
            return -4;
          }
        }

        if (o.i < o.s.selectorMtf.length) {
          o.s.selectorMtf[o.i] = (byte) (o.j & 0xff);
        }
        o.i++;
        o.j = 0;
      };

      /*-- selectors beyond the table capacity are read but not kept --*/
      int maxSelectors = Math.min(o.s.selectorMtf.length, o.s.selector.length);
      if (o.nSelectors > maxSelectors) {
        o.nSelectors = maxSelectors;
      }

      /*-- undo the MTF values for the selectors --*/
      for (int v = 0; v < o.nGroups; v++) {
        recvDecodingTables_pos[v] = (byte) (v & 0xff);
      }
      
      for (o.i = 0; o.i < o.nSelectors; o.i++) {
        int v = o.s.selectorMtf[o.i] & 0xff;

        int tmp = recvDecodingTables_pos[v] & 0xff;
        while (v > 0) {
          recvDecodingTables_pos[v] = (byte) (recvDecodingTables_pos[v - 1] & 0xff);
          v--;
        }
        recvDecodingTables_pos[0] = (byte) (tmp & 0xff);
        o.s.selector[o.i] = (byte) (tmp & 0xff);
      }

      o.t = 0;
      o.s.state = 33;
    }

    /*-- coding tables --*/
    if ((o.s.state == 33) || (o.s.state == 34) || (o.s.state == 35)) {
      boolean getCoding2 = o.s.state == 33;

      while (o.t < o.nGroups) {
        if (getCoding2) {
          int[] hp3 = new int[]{o.curr};
          ret = $bz2_decompress$69$get_BITS2(o, 33, hp3, (byte) (5));
          o.curr = hp3[0];

          if (ret != -999) {
            $bz2_decompress$69$saveState(o);
            return ret;
          };
          o.i = 0;
        }

        while (o.i < o.alphaSize) {
          while (true) {
            if (getCoding2) {
              if (o.curr < 1 || o.curr > 20) {
                $bz2_decompress$69$saveState(o);
                return -4;
              };
              o.s.state = 34;
            }

            if (o.s.state == 34) {
              final byte[] uc2 = new byte[]{(byte) uc};
              ret = $bz2_decompress$69$get_BITS3(o, 34, uc2, (byte) (1));
              uc = uc2[0] & 0xff;
              if (ret != -999) {
                $bz2_decompress$69$saveState(o);
                return ret;
              };
              if (uc == 0) {
                o.s.len[o.t].setData((byte) (o.curr & 0xff), o.i);
                o.i++;
                break;
              }
              o.s.state = 35;
            }

            final byte[] uc2 = new byte[]{(byte) uc};
            ret = $bz2_decompress$69$get_BITS3(o, 35, uc2, (byte) (1));
            uc = uc2[0] & 0xff;
            if (ret != -999) {
              $bz2_decompress$69$saveState(o);
              return ret;
            };
            if (uc == 0) {
              o.curr++;
            }
            else {
              o.curr--;
            }
            getCoding2 = true;
          }
        };
        o.t++;
        getCoding2 = true;
      };

      /*-- Create the Huffman decoding tables --*/
      for (o.t = 0; o.t < o.nGroups; o.t++) {
        int minLen = 32;
        int maxLen = 0;
        for (o.i = 0; o.i < o.alphaSize; o.i++) {
          if (((o.s.len[o.t].getData(o.i)) & 0xff) > maxLen) {
            maxLen = ((o.s.len[o.t].getData(o.i)) & 0xff);
          }
          if (((o.s.len[o.t].getData(o.i)) & 0xff) < minLen) {
            minLen = ((o.s.len[o.t].getData(o.i)) & 0xff);
          }
        }
        bz2_hbCreateDecodeTables(
          o.s.limit[o.t], o.s.base[o.t],
          o.s.perm[o.t], o.s.len[o.t],
          minLen, maxLen, o.alphaSize);
        o.s.minLens[o.t] = minLen;
      };

      o.EOB = o.s.nInUse + 1;
      o.nblockMAX = 100000 * o.s.blockSize100k;
      o.groupNo = -1;
      o.groupPos = 0;

      for (o.i = 0; o.i < 256; o.i++) {
        o.s.unzftab[o.i] = 0;
      }

      /*-- MTF init --*/
      int kk = 4095;
      for (int ii = 15; ii >= 0; ii--) {
        for (int jj = 15; jj >= 0; jj--) {
          o.s.mtfa[kk] = (byte) ((ii << 4) + jj & 0xff);
          kk--;
        }
        o.s.mtfbase[ii] = kk + 1;
      }

      o.nblock = 0;

      if (o.groupPos == 0) {
        o.groupNo++;
        if (o.groupNo >= o.nSelectors) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.groupPos = 50;
        o.gSel = o.s.selector[o.groupNo] & 0xff;
        o.gMinlen = o.s.minLens[o.gSel];
        o.gLimit = o.s.limit[o.gSel];
        o.gPerm = o.s.perm[o.gSel];
        o.gBase = o.s.base[o.gSel];
      };

      o.groupPos--;

      o.zn = o.gMinlen;

      o.s.state = 36;
    }

    if (o.s.state != 36 && o.s.state != 37 && o.s.state != 38 &&
      o.s.state != 39 && o.s.state != 40 && o.s.state != 41) {
      /*-- end-of-stream marker and combined CRC --*/
      if (o.s.state == 42) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 42, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc != 0x72) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.s.state = 43;
      }

      if (o.s.state == 43) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 43, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc != 0x45) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.s.state = 44;
      }

      if (o.s.state == 44) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 44, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc != 0x38) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.s.state = 45;
      }

      if (o.s.state == 45) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 45, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc != 0x50) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
        o.s.state = 46;
      }

      if (o.s.state == 46) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 46, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        if (uc != 0x90) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };

        o.s.storedCombinedCRC = 0;
        o.s.state = 47;
      }

      if (o.s.state == 47) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 47, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        o.s.storedCombinedCRC = (o.s.storedCombinedCRC << 8) | uc;
        o.s.state = 48;
      }

      if (o.s.state == 48) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 48, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        o.s.storedCombinedCRC = (o.s.storedCombinedCRC << 8) | uc;
        o.s.state = 49;
      }

      if (o.s.state == 49) {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 49, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        o.s.storedCombinedCRC = (o.s.storedCombinedCRC << 8) | uc;
        o.s.state = 50;
      }

      if (o.s.state != 50) {
        SBBzlib.assertH(false, 4001);
      }
      else {
        final byte[] uc2 = new byte[]{(byte) uc};
        ret = $bz2_decompress$69$get_BITS3(o, 50, uc2, (byte) (8));
        uc = uc2[0] & 0xff;
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        o.s.storedCombinedCRC = (o.s.storedCombinedCRC << 8) | uc;
      }

      o.s.state = 1;
      $bz2_decompress$69$saveState(o);
      return 4;
    }

    /*-- MTF values: "proceed" is false while resuming in the middle of a step --*/
    boolean proceed;
    if (o.s.state != 36) {
      proceed = false;
    }
    else {
      int[] hp2 = new int[]{o.zvec};
      ret = $bz2_decompress$69$get_BITS2(o, 36, hp2, (byte) (o.zn & 0xff));
      o.zvec = hp2[0];
      if (ret != -999) {
        $bz2_decompress$69$saveState(o);
        return ret;
      };
      proceed = true;
    }

    if ((o.s.state == 36) || (o.s.state == 37)) {
      while (true) {
        if (proceed) {
          if (o.zn > 20) {
            $bz2_decompress$69$saveState(o);
            return -4;
          }
          if (o.gLimit.getData(o.zn) >= o.zvec) {
            if ((o.zvec - o.gBase.getData(o.zn)) >= 0 && (o.zvec - o.gBase.getData(o.zn)) < 258) {
              o.nextSym = o.gPerm.getData(o.zvec - o.gBase.getData(o.zn));
              break;
            }
            $bz2_decompress$69$saveState(o);
            return -4;
          }
          o.zn++;
        }
        o.s.state = 37;

        int[] hp2 = new int[]{o.zj};
        ret = $bz2_decompress$69$get_BITS2(o, 37, hp2, (byte) (1));
        o.zj = hp2[0];
        if (ret != -999) {
          $bz2_decompress$69$saveState(o);
          return ret;
        };
        o.zvec = (o.zvec << 1) | o.zj;
        proceed = true;
      }
    }

    decodeLoop:
    while (true) {
      if (!proceed || o.EOB != o.nextSym) {
        runLength:
        {
          if (proceed && (o.nextSym == 0 || o.nextSym == 1)) {
            break runLength;
          }
          if (!proceed && (o.s.state == 38 || o.s.state == 39)) {
            break runLength;
          }

          if (proceed) {
            /*-- an ordinary MTF symbol --*/
            if (o.nblockMAX <= o.nblock) {
              $bz2_decompress$69$saveState(o);
              return -4;
            };

            int nn = o.nextSym - 1;
            int sym;

            if (nn >= 16) {
              /*-- general case --*/
              int lno = nn / 16;
              int pp = o.s.mtfbase[lno] + nn % 16;
              sym = o.s.mtfa[pp] & 0xff;
              while (pp > o.s.mtfbase[lno]) {
                o.s.mtfa[pp] = (byte) (o.s.mtfa[pp - 1] & 0xff);
                pp--;
              }
              o.s.mtfbase[lno]++;
              while (lno > 0) {
                o.s.mtfbase[lno]--;
                o.s.mtfa[o.s.mtfbase[lno]] = (byte) (o.s.mtfa[o.s.mtfbase[lno - 1] + 16 - 1] & 0xff);
                lno--;
              }
              o.s.mtfbase[0]--;
              o.s.mtfa[o.s.mtfbase[0]] = (byte) sym;
              if (o.s.mtfbase[0] == 0) {
                /*-- relayout the MTF list --*/
                int kk = 4095;
                for (int ii = 15; ii >= 0; ii--) {
                  for (int jj = 15; jj >= 0; jj--) {
                    o.s.mtfa[kk] = (byte) (o.s.mtfa[o.s.mtfbase[ii] + jj] & 0xff);
                    kk--;
                  }
                  o.s.mtfbase[ii] = kk + 1;
                }
              }
            }
            else {
              /*-- avoid general-case expense --*/
              int pp = o.s.mtfbase[0];
              sym = o.s.mtfa[pp + nn] & 0xff;
              while (nn > 3) {
                int z = pp + nn;
                o.s.mtfa[z] = (byte) (o.s.mtfa[z - 1] & 0xff);
                o.s.mtfa[z - 1] = (byte) (o.s.mtfa[z - 2] & 0xff);
                o.s.mtfa[z - 2] = (byte) (o.s.mtfa[z - 3] & 0xff);
                o.s.mtfa[z - 3] = (byte) (o.s.mtfa[z - 4] & 0xff);
                nn -= 4;
              }
              while (nn > 0) {
                o.s.mtfa[pp + nn] = (byte) (o.s.mtfa[pp + nn - 1] & 0xff);
                nn--;
              }
              o.s.mtfa[pp] = (byte) sym;
            }

            o.s.unzftab[o.s.seqToUnseq[sym] & 0xff]++;

            if (!o.s.smallDecompress) {
              o.s.tt.setData(o.s.seqToUnseq[sym] & 0xff, o.nblock);
            }
            else {
              o.s.ll16.setData((short) (o.s.seqToUnseq[sym] & 0xff), o.nblock);
            }

            o.nblock++;
            if (o.groupPos == 0) {
              o.groupNo++;
              if (o.groupNo >= o.nSelectors) {
                $bz2_decompress$69$saveState(o);
                return -4;
              };
              o.groupPos = 50;
              o.gSel = o.s.selector[o.groupNo] & 0xff;
              o.gMinlen = o.s.minLens[o.gSel];
              o.gLimit = o.s.limit[o.gSel];
              o.gPerm = o.s.perm[o.gSel];
              o.gBase = o.s.base[o.gSel];
            };
            o.groupPos--;

            o.zn = o.gMinlen;

            o.s.state = 40;
          }

          boolean decodeStep;
          if (o.s.state != 40) {
            decodeStep = true;
          }
          else {
            int[] hp2 = new int[]{o.zvec};
            ret = $bz2_decompress$69$get_BITS2(o, 40, hp2, (byte) (o.zn & 0xff));
            o.zvec = hp2[0];
            if (ret != -999) {
              $bz2_decompress$69$saveState(o);
              return ret;
            };
            decodeStep = false;
          }

          while (true) {
            if (decodeStep) {
              if (proceed) {
                if (o.zn > 20) {
                  $bz2_decompress$69$saveState(o);
                  return -4;
                }
                if (o.gLimit.getData(o.zn) >= o.zvec) {
                  if ((o.zvec - o.gBase.getData(o.zn)) >= 0 && (o.zvec - o.gBase.getData(o.zn)) < 258) {
                    o.nextSym = o.gPerm.getData(o.zvec - o.gBase.getData(o.zn));
                    continue decodeLoop;
                  }
                  $bz2_decompress$69$saveState(o);
                  return -4;
                }
                o.zn++;
                o.s.state = 41;
              }

              int[] hp2 = new int[]{o.zj};
              ret = $bz2_decompress$69$get_BITS2(o, 41, hp2, (byte) (1));
              o.zj = hp2[0];
              if (ret == -999) {
                o.zvec = (o.zvec << 1) | o.zj;
                decodeStep = false;
                continue;
              }
              $bz2_decompress$69$saveState(o);
              return ret;
            }
            proceed = true;
            decodeStep = true;
          }
        }

        /*-- a run of RUNA/RUNB symbols --*/
        if (proceed) {
          o.es = -1;
          o.N = 1;
        };

        while (true) {
          if (proceed) {
            // a block holds at most 900000 symbols, so N never reaches 2M in a valid run; capping
            // it keeps es from wrapping
            if (o.N >= 2 * 1024 * 1024) {
              $bz2_decompress$69$saveState(o);
              return -4;
            }
            if (o.nextSym == 0) {
              o.es += o.N;
            }
            else if (o.nextSym == 1) {
              o.es += o.N << 1;
            }
            o.N <<= 1;

            if (o.groupPos == 0) {
              o.groupNo++;
              if (o.groupNo >= o.nSelectors) {
                $bz2_decompress$69$saveState(o);
                return -4;
              };
              o.groupPos = 50;
              o.gSel = o.s.selector[o.groupNo] & 0xff;
              o.gMinlen = o.s.minLens[o.gSel];
              o.gLimit = o.s.limit[o.gSel];
              o.gPerm = o.s.perm[o.gSel];
              o.gBase = o.s.base[o.gSel];
            };
            o.groupPos--;

            o.zn = o.gMinlen;
            o.s.state = 38;
          }

          boolean decodeStep;
          if (o.s.state != 38) {
            decodeStep = true;
          }
          else {
            int[] hp3 = new int[]{o.zvec};
            ret = $bz2_decompress$69$get_BITS2(o, 38, hp3, (byte) (o.zn & 0xff));
            o.zvec = hp3[0];
            if (ret != -999) {
              $bz2_decompress$69$saveState(o);
              return ret;
            };
            decodeStep = false;
          }

          while (true) {
            if (decodeStep) {
              if (proceed) {
                if (o.zn > 20) {
                  $bz2_decompress$69$saveState(o);
                  return -4;
                }
                if (o.gLimit.getData(o.zn) >= o.zvec) {
                  if ((o.zvec - o.gBase.getData(o.zn)) >= 0 && (o.zvec - o.gBase.getData(o.zn)) < 258) {
                    o.nextSym = o.gPerm.getData(o.zvec - o.gBase.getData(o.zn));
                    if (o.nextSym == 0 || o.nextSym == 1) {
                      break;
                    }

                    /*-- the run has ended: emit it --*/
                    o.es++;
                    int sym = o.s.seqToUnseq[o.s.mtfa[o.s.mtfbase[0]] & 0xff] & 0xff;
                    o.s.unzftab[sym] += o.es;

                    if (!o.s.smallDecompress) {
                      while (o.es > 0) {
                        if (o.nblockMAX <= o.nblock) {
                          $bz2_decompress$69$saveState(o);
                          return -4;
                        };
                        o.s.tt.setData(sym, o.nblock);
                        o.nblock++;
                        o.es--;
                      };
                      continue decodeLoop;
                    }
                    while (o.es > 0) {
                      if (o.nblockMAX <= o.nblock) {
                        $bz2_decompress$69$saveState(o);
                        return -4;
                      };
                      o.s.ll16.setData((short) sym, o.nblock);
                      o.nblock++;
                      o.es--;
                    };
                    continue decodeLoop;
                  }
                  $bz2_decompress$69$saveState(o);
                  return -4;
                }
                o.zn++;
                o.s.state = 39;
              }

              int[] hp3 = new int[]{o.zj};
              ret = $bz2_decompress$69$get_BITS2(o, 39, hp3, (byte) (1));
              o.zj = hp3[0];
              if (ret == -999) {
                o.zvec = (o.zvec << 1) | o.zj;
                decodeStep = false;
                continue;
              }
              $bz2_decompress$69$saveState(o);
              return ret;
            }
            proceed = true;
            decodeStep = true;
          }
        }
      }

      /*-- end of block reached --*/
      if ((o.s.origPtr < 0) || (o.s.origPtr >= o.nblock)) {
        $bz2_decompress$69$saveState(o);
        return -4;
      }

      o.s.cftab[0] = 0;
      for (o.i = 1; o.i <= 256; o.i++) {
        o.s.cftab[o.i] = o.s.unzftab[o.i - 1];
      }
      for (o.i = 1; o.i <= 256; o.i++) {
        o.s.cftab[o.i] += o.s.cftab[o.i - 1];
      }
      for (o.i = 0; o.i <= 256; o.i++) {
        if ((o.s.cftab[o.i] < 0) ||
          (o.s.cftab[o.i] > o.nblock)) {
          $bz2_decompress$69$saveState(o);
          return -4;
        };
      };

      o.s.state_out_len = 0;
      o.s.state_out_ch = 0;
      o.s.calculatedBlockCRC = 0xffffffff;
      o.s.state = 2;

      if (o.s.smallDecompress) {
        /*-- Make a copy of cftab, used in generation of T --*/
        for (o.i = 0; o.i <= 256; o.i++) {
          o.s.cftabCopy[o.i] = o.s.cftab[o.i];
        }

        /*-- compute the T vector --*/
        for (o.i = 0; o.i < o.nblock; o.i++) {
          uc = o.s.ll16.getData(o.i) & 0xff;
          $bz2_decompress$69$set_LL(o, o.i, o.s.cftabCopy[uc]);
          o.s.cftabCopy[uc]++;
        };

        /*-- Compute T^(-1) by pointer reversal on T --*/
        o.i = o.s.origPtr;
        o.j = $bz2_decompress$69$get_LL(o, o.i);
        do {
          int tmp = $bz2_decompress$69$get_LL(o, o.j);
          $bz2_decompress$69$set_LL(o, o.j, o.i);
          o.i = o.j;
          o.j = tmp;
        } while (o.s.origPtr != o.i);

        o.s.tPos = o.s.origPtr;
        o.s.nblock_used = 0;
        if (TSBBoolean.assign(o.s.blockRandomised)) {
          o.s.rNToGo = 0;
          o.s.rTPos = 0;
          int[] hp2 = new int[]{o.s.k0};
          boolean done = $bz2_decompress$69$bz_GET_SMALL(o, hp2);
          o.s.k0 = hp2[0];
          if (done) {
            $bz2_decompress$69$saveState(o);
            return retVal;
          };
          o.s.nblock_used++;
          if (o.s.rNToGo == 0) {
            o.s.rNToGo = SBBzip2BaseTypes.BZ2_rNums[o.s.rTPos];
            o.s.rTPos++;
            if (o.s.rTPos == 512) {
              o.s.rTPos = 0;
            }
          }
          o.s.rNToGo--;
          int attribute = SBBzip2Utils.ifThenInt(o.s.rNToGo == 1, 1, 0);
          o.s.k0 ^= attribute;
        }
        else {
          int[] hp2 = new int[]{o.s.k0};
          boolean done = $bz2_decompress$69$bz_GET_SMALL(o, hp2);
          o.s.k0 = hp2[0];
          if (done) {
            $bz2_decompress$69$saveState(o);
            return retVal;
          };
          o.s.nblock_used++;
        };
      }
      else {
        /*-- compute the T^(-1) vector --*/
        for (o.i = 0; o.i < o.nblock; o.i++) {
          uc = o.s.tt.getData(o.i) & 0xff;
          o.s.tt.setData(o.s.tt.getData(o.s.cftab[uc]) | (o.i << 8), o.s.cftab[uc]);
          o.s.cftab[uc]++;
        };

        o.s.tPos = o.s.tt.getData(o.s.origPtr) >>> 8;
        o.s.nblock_used = 0;
        if (TSBBoolean.assign(o.s.blockRandomised)) {
          o.s.rNToGo = 0;
          o.s.rTPos = 0;
          int[] hp2 = new int[]{o.s.k0};
          boolean done = $bz2_decompress$69$bz_GET_FAST(o, hp2);
          o.s.k0 = hp2[0];
          if (done) {
            $bz2_decompress$69$saveState(o);
            return retVal;
          };
          o.s.nblock_used++;
          if (o.s.rNToGo == 0) {
            o.s.rNToGo = SBBzip2BaseTypes.BZ2_rNums[o.s.rTPos];
            o.s.rTPos++;
            if (o.s.rTPos == 512) {
              o.s.rTPos = 0;
            }
          }
          o.s.rNToGo--;
          int attribute = SBBzip2Utils.ifThenInt(o.s.rNToGo == 1, 1, 0);
          o.s.k0 ^= attribute;
        }
        else {
          int[] hp2 = new int[]{o.s.k0};
          boolean done = $bz2_decompress$69$bz_GET_FAST(o, hp2);
          o.s.k0 = hp2[0];
          if (done) {
            $bz2_decompress$69$saveState(o);
            return retVal;
          };
          o.s.nblock_used++;
        };
      };

      $bz2_decompress$69$saveState(o);
      return retVal;
    }
  }
}
