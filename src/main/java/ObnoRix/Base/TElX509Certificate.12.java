package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject  {
	
	/**
	   * Determines whether certificate contains a public key corresponding to the private key passed in the argument.
	   *
	   * @param privKey        Private key buffer
	   * @return <B>True</B> if the certificate contains corresponding public key
	   */
	  public final boolean keyCorresponds(byte[] privKey)
	  {
	   try
	   {
	    boolean result;

	    byte[] m1;
	    byte[] e1;
	    byte[] m2;
	    byte[] e2;
	    byte[] x1;
	    byte[] p1;
	    byte[] q1;
	    byte[] g1;
	    byte[] y1;
	    m1 = new byte[0];
	    e1 = new byte[0];
	    m2 = new byte[0];
	    e2 = new byte[0];
	    x1 = new byte[0];
	    p1 = new byte[0];
	    q1 = new byte[0];
	    g1 = new byte[0];
	    y1 = new byte[0];
	    result = false;
	    byte[][] refs1, refs2, refs3, refs4, refs5, refs6, refs7, refs8, refs9;
	    try
	    {
	      switch (getPublicKeyAlgorithm())
	      {
	        case 0 /* caRSA */:
	        case  11 /* caRSAPSS */:
	        case  12 /* caRSAOAEP */:
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[0], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[0], false, true);
	          {
	            final int[] len1 = new int[1];
	            refs1 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs1, 0);
	            refs1[0] = m1;
	            len1[0] = 0;
	            refs2 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs2, 0);
	            refs2[0] = e1;
	            final int[] len2 = new int[1];
	            len2[0] = 0;
	            getRSAParams(refs1, len1, refs2, len2);
	            m1 = refs1[0];
	            
	            final int val1 = len1[0];

	            e1 = refs2[0];
	            
	            final int val2 = len2[0];
	            
	            
	            m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val1], false, true);
	            e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val2], false, true);
	            
	            final int[] len11 = new int[1];
	            refs1 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs1, 0);
	            refs1[0] = m1;
	            len11[0] = val1;
	            refs2 = new byte[1][];
	            system.fpc_initialize_array_dynarr(refs2, 0);
	            refs2[0] = e1;
	            final int[] len22 = new int[1];
	            len22[0] = val2;
	            getRSAParams(refs1, len11, refs2, len22);
	            m1 = refs1[0];

	            final int val11 = len11[0];
	            
	            
	            e1 = refs2[0];
	            final int val22 = len22[0];
	            
	            m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val11], false, true);
	            e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val22], false, true);
	          }

	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[0], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[0], false, true);
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[0], false, true);
	        
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m2;
	          final int[] val111 = new int[1]; 
	          val111[0] = 0;
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e2;
	          final int[] val112 = new int[1];
	          val112[0] = 0;
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = x1;
	          final int[] val113 = new int[1];
	          val113[0] = 0;
	          SBRSA.decodePrivateKey(privKey, refs1, val111,  refs2, val112, refs3, val113);
	          final int val7 = val111[0];
	          m2 = refs1[0];
	          
	          final int val8 = val112[0];
	          
	          final int val9 = val113[0];
	          e2 = refs2[0];
	          x1 = refs3[0];
	          
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val7], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val8], false, true);
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val9], false, true);
	        
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m2;
	          final int[] val10 = new int[1]; 
	          val10[0] = val7;
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e2;
	          final int[] val12 = new int[1];
	          val12[0] = val8;
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = x1;
	          final int[] val13 = new int[1];
	          val13[0] = val9;
	          final boolean decoded = SBRSA.decodePrivateKey(privKey, refs1, val10,  refs2, val12, refs3, val13);
	          
	          m2 = refs1[0];
	          
	          final int val88 = val10[0];
	          
	          final int val99 = val12[0];
	          e2 = refs2[0];
	          x1 = refs3[0];
	          
	          final int val100 = val13[0];
	          
	          if (decoded)
	          {
	          
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val88], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val99], false, true);
	            result = (SBX509.compareInt32Mem(m2, m1) && SBX509.compareInt32Mem(e1, e2));
	          }
	          else
	            result = false;
	          break;
	        case  4 /* caDSA */:
	          // The buffers are reused: m1, e1, m2, e2 receive the certificate's P, Q, G, Y,
	          // and x1, p1, q1, g1, y1 receive the private key's P, Q, G, Y, X.
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[0], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[0], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[0], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[0], false, true);

	          
	          final int[] val41 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m1;
	          val41[0] = 0;
	          final int[] val42 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e1;
	          val42[0] = 0;
	          final int[] val43 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = m2;
	          val43[0] = 0;
	          final int[] val44 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = e2;
	          val44[0] = 0;
	          getDSSParams(refs1, val41,  refs2, val42, refs3, val43, refs4, val44);
	          final int val15 = val41[0];
	          m1 = refs1[0];
	          
	          final int val16 = val42[0];
	          e1 = refs2[0];
	          
	          final int val17 = val43[0];
	          m2 = refs3[0];
	          
	          final int val18 = val44[0];
	          e2 = refs4[0];
	          
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val15], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val16], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val17], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val18], false, true);
	          
	          final int[] val21 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = m1;
	          val21[0] = val15;
	          final int[] val22 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = e1;
	          val22[0] = val16;
	          final int[] val23 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = m2;
	          val23[0] = val17;
	          final int[] val24 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = e2;
	          val24[0] = val18;
	          getDSSParams(refs1, val21,  refs2, val22, refs3, val23, refs4, val24);
	          m1 = refs1[0];
	          
	          final int val21r = val21[0];
	          e1 = refs2[0];
	          
	          final int val22r = val22[0];
	          m2 = refs3[0];
	          
	          final int val23r = val23[0];
	          e2 = refs4[0];
	          
	          final int val24r = val24[0];
	          m1 = (byte[]) system.fpc_setlength_dynarr_generic(m1, new byte[val21r], false, true);
	          e1 = (byte[]) system.fpc_setlength_dynarr_generic(e1, new byte[val22r], false, true);
	          m2 = (byte[]) system.fpc_setlength_dynarr_generic(m2, new byte[val23r], false, true);
	          e2 = (byte[]) system.fpc_setlength_dynarr_generic(e2, new byte[val24r], false, true);
	          
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[0], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[0], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[0], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[0], false, true);
	          y1 = (byte[]) system.fpc_setlength_dynarr_generic(y1, new byte[0], false, true);
	          
	          final int[] val25 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = x1;
	          val25[0] = 0;
	          final int[] val26 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = p1;
	          val26[0] = 0;
	          final int[] val27 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = q1;
	          val27[0] = 0;
	          final int[] val28 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = g1;
	          val28[0] = 0;
	          final int[] val27w = new int[1];
	          refs5 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs5, 0);
	          refs5[0] = y1;
	          val27w[0] = 0;
	          SBDSA.decodePrivateKey(privKey, refs1, val25,  refs2, val26, refs3, val27, refs4, val28, refs5, val27w);
	          final int val29 = val25[0];
	          x1 = refs1[0];
	          
	          final int val30 = val26[0];
	          p1 = refs2[0];
	          
	          final int val31 = val27[0];
	          q1 = refs3[0];
	          
	          final int val32 = val28[0];
	          g1 = refs4[0];
	          
	          final int val33 = val27w[0];
	          y1 = refs5[0];
	          
	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val29], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[val30], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[val31], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[val32], false, true);
	          y1 = (byte[]) system.fpc_setlength_dynarr_generic(y1, new byte[val33], false, true);
	          
	          
	          
	          final int[] val65 = new int[1];
	          refs1 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs1, 0);
	          refs1[0] = x1;
	          val65[0] = val29;
	          final int[] val66 = new int[1];
	          refs2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs2, 0);
	          refs2[0] = p1;
	          val66[0] = val30;
	          final int[] val67 = new int[1];
	          refs3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs3, 0);
	          refs3[0] = q1;
	          val67[0] = val31;
	          final int[] val68 = new int[1];
	          refs4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs4, 0);
	          refs4[0] = g1;
	          val68[0] = val32;
	          final int[] val69 = new int[1];
	          refs5 = new byte[1][];
	          system.fpc_initialize_array_dynarr(refs5, 0);
	          refs5[0] = y1;
	          val69[0] = val33;
	          final boolean decoded2 = SBDSA.decodePrivateKey(privKey, refs1, val65,  refs2, val66, refs3, val67, refs4, val68, refs5, val69);
	          x1 = refs1[0];
	          
	          final int val70 = val65[0];
	          p1 = refs2[0];
	          
	          final int val71 = val66[0];
	          q1 = refs3[0];
	          
	          final int val72 = val67[0];
	          g1 = refs4[0];
	          
	          final int val73 = val68[0];
	          y1 = refs5[0];
	          if (decoded2)
	          {
	          

	          x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[val70], false, true);
	          p1 = (byte[]) system.fpc_setlength_dynarr_generic(p1, new byte[val71], false, true);
	          q1 = (byte[]) system.fpc_setlength_dynarr_generic(q1, new byte[val72], false, true);
	          g1 = (byte[]) system.fpc_setlength_dynarr_generic(g1, new byte[val73], false, true);
	          result = (SBX509.compareInt32Mem(m1, x1) && SBX509.compareInt32Mem(e1, p1) && 
	            SBX509.compareInt32Mem(m2, q1) && SBX509.compareInt32Mem(e2, g1));
	          }
	          else
	            result = false;
	          break;
	        case  21 /* caEC */:
	          try
	          {
	            final TElECKeyMaterial key = new TElECKeyMaterial();
	            try
	            {
	              key.assign(getKeyMaterial());
	              key.loadSecret(privKey, 0, (privKey != null) ? privKey.length : 0);
	              result = key.equals(getKeyMaterial(), true);
	            }
	            finally
	            {
	              Object[] keyRef = {key};
	              SBUtils.freeAndNil(keyRef);
	            }
	          }
	          catch (final Exception ex)
	          {
	            if (SBUtils.defaultExceptionHandler(ex))
	            	throw ex;
	          }
	          break;
	        
	        // accepted without comparing the keys
	        case  23:
	          {
	          result = true;
	          break;
	          }
	        
	          case  24:
	          {
	          result = true;
	          break;
	          }
	        default:
	          result = false;
	          break;
	      }
	    }
	    finally
	    {
	      refs1 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs1, 0);
          refs1[0] = m1;
          refs2 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs2, 0);
          refs2[0] = e1;
          refs3 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs3, 0);
          refs3[0] = m2;
          refs4 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs4, 0);
          refs4[0] = e2;
          refs5 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs5, 0);
          refs5[0] = x1;
          refs6 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs6, 0);
          refs6[0] = p1;
          refs7 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs7, 0);
          refs7[0] = q1;
          refs8 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs8, 0);
          refs8[0] = g1;
          refs9 = new byte[1][];
          system.fpc_initialize_array_dynarr(refs9, 0);
          refs9[0] = y1;
          SBUtils.releaseArrays(refs1, refs2, refs3, refs4, refs5, refs6, refs7, refs8, refs9);
          m1 = refs1[0];
          e1 = refs2[0];
          m2 = refs3[0];
          e2 = refs4[0];
          x1 = refs5[0];
          p1 = refs6[0];
          q1 = refs7[0];
          g1 = refs8[0];
          y1 = refs9[0];
	    }
	    return result;
	   }
	   catch (Throwable undeclared$)
	   {
	     throw rethrow$(undeclared$);
	   }
	  }

}
