/*
 * Holds an ordered list of assignment statements parsed from one text and runs them in that order.
 * setText frees the old statements, then repeatedly skips whitespace and lets a fresh assigner
 * parse the next statement from the shared position until the text ends. Each assigner receives
 * this object as its parent, so its variable and function lookups return here, where they yield
 * null and writes are dropped.
 */
package ObnoRix.Base;

public class TElCustomExpressionAssigners extends TSBBaseObject
{
	String FText;
	protected boolean FTreatEmptyAsFalse;
	ArrayList FAssigners;


     static 
     {
		 fpc_init_typed_consts_helper();
     }

	 public TElCustomExpressionAssigners() 
     {
		 super();
	FAssigners = new ArrayList();
	FTreatEmptyAsFalse = true;   
      }

	 public void Destroy() 
     {
         clean();
       
       // freeAndNil works on an array slot, so the field is read back afterwards to pick up the
       // reference it left.
       Object [] tempObjArray  ={FAssigners};
         SBUtils.freeAndNil(tempObjArray);
         FAssigners = (ArrayList) tempObjArray[0]; 
       super.Destroy();

       
      }
	 
	 protected final void clean()
	 {
		 int I = 0;
		 int t1 = FAssigners.getCount() - 1;
		 // An empty list gives t1 = -1 and skips the loop, and otherwise indices 0..t1 are
		 // visited.
		 if (t1 >= 0)
		 {
			 I = -1;
			 do
			 {
				 I++;
				 ((TElCustomExpressionAssigner)FAssigners.getItem(I)).Free();
				 // Each slot is nulled after its assigner is freed, before the list is cleared.
				 FAssigners.setItem(I, null);
			 }
			 while (t1 > I);
		 }

		 FAssigners.clear();
	 }
	 
	 public final void execute()
	 {
		 int I = 0;
		 int t1 = FAssigners.getCount() - 1;
		 if (t1 >= 0)
		 {
			 I = -1;
			 do
			 {
				 I++;
				 ((TElCustomExpressionAssigner)FAssigners.getItem(I)).execute();
			 }
			 while (t1 > I);
		 }
	 }
	 
	 public final int getCount()
	 {
		 return FAssigners.getCount();
	 }
	 
	 /**
	  * Every function name resolves to null here.
	  */
	 protected Object getFunctionResult(String name, String namespace, Object[] args) 
	 {
		 Object Result =null;
			return Result;
		}
	 
	 public String getText()
	 {
	 return FText;
	 }
	 
	 /**
	  * Every variable name resolves to null here.
	  */
	 protected Object getVariableValue(String name, String namespace, Object[] args) 
	 {
		 Object Result =null;
		 return Result;
		}
	 
	 public void setText(String value)
	 {
	  TElCustomExpressionAssigner p = null;
	  int pos = 0;

	  clean();
	  FText = value;
	  // Text positions are 1-based.
	  pos = 1;
	  while (true)
	  {
	    // A fresh assigner is created before the end check, so it is freed again when only
	    // whitespace remains.
	    p = new TElCustomExpressionAssigner();
	    int[] t = {pos};
	    TElCustomExpressionEvaluator.skipSpace(value, t);
	    pos = t[0];
	    p.setTreatEmptyAsFalse(FTreatEmptyAsFalse);
	    // An empty end set makes this true only past the end of the text.
	    if (TElCustomExpressionEvaluator.eol(value, pos, ""))
	    {
	      p.Free();
	      break;
	    }
	    int[] t1 = {pos};
	    // This advances t1 past the statement's terminator, and a parse error propagates out with
	    // earlier statements kept in the list.
	    p.setText(this, value, t1);
	    pos = t1[0];
	    FAssigners.add_2(p);
	  }
	 }
	 
	 public boolean getTreatEmptyAsFalse()
	 {
		 return FTreatEmptyAsFalse;
	 }
	 
	 /**
	  * Assignments that reach this object are dropped.
	  */
	 protected void setVariableValue(String  name, String namespace, Object[] index, Object value) 
	 {
		 
	 }

	 public void setTreatEmptyAsFalse(boolean value)
	 {
	  FTreatEmptyAsFalse = value;
	  }


	 public static void fpc_init_typed_consts_helper()
	 {
	 
	 }

}
