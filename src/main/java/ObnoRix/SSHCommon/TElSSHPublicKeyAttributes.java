/*
 * Keeps an ordered list of SSH public key attributes, each a name, a value and a mandatory flag.
 * add appends a new entry and the other accessors read, change or remove an entry by its position
 * in that list. Unlike the key storage, none of these calls take a lock.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSSHPublicKeyAttributes extends TObject
{
    
    /*  This list holds TPubKeyAttr elements  */
    
    /** Fields **/
    protected ArrayList FAttrs = new ArrayList();
    
    public TElSSHPublicKeyAttributes()
    {
        super();
    }
    
    @Override
	public void Destroy() {
        Object[] os = {FAttrs};
        SBUtils.freeAndNil(os);
        FAttrs = (ArrayList) os[0];
        super.Destroy();
    }
    
    public final void add(String AName, String AValue, boolean AMandatory)
    {
        // The entry is appended first and filled in afterwards, so its position is the count
        // before the call.
        TPubKeyAttr pka = new TPubKeyAttr();
        FAttrs.add_2(pka);
        pka.FName = AName;
        pka.FValue = AValue;
        pka.FMandatory = AMandatory;
    }
    
    public final int getCount() {
        return FAttrs.getCount();
    }
    
    public final String getAttrName(int i) {
        // Each index-based getter and setter reads the entry at position i straight from the list,
        // doing no range checking of its own.
        return ((TPubKeyAttr)FAttrs.getItem(i)).FName;
    }
    
    public final String getAttrValue(int i) {
        return ((TPubKeyAttr)FAttrs.getItem(i)).FValue;
    }
    
    public final boolean getAttrMandatory(int i) {
        return ((TPubKeyAttr)FAttrs.getItem(i)).FMandatory;
    }
    
    public final void setAttrName(int i, String newValue) {
        ((TPubKeyAttr)FAttrs.getItem(i)).FName = newValue;
    }
    
    public final void setAttrValue(int i, String newValue) {
        ((TPubKeyAttr)FAttrs.getItem(i)).FValue = newValue;
    }
    
    public final void setAttrMandatory(int i, boolean newValue) {
        ((TPubKeyAttr)FAttrs.getItem(i)).FMandatory = newValue;
    }
    
    public final void remove(int AIndex)
    {
        // Later entries move down one position, so an index held from before the removal may then
        // point to a different attribute.
        FAttrs.removeAt(AIndex);
    }
    
    public final void clear()
    {
        FAttrs.clear();
    }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
    
}
