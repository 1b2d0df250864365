/*
 * Serves one level's NIR grid through a repository, tracking the chosen profile id, the input
 * order and a snapshot of row values so edits can be detected and undone. The snapshot is taken
 * only in getNIRRowValues, so that method must run before hasChanges or resetToOriginalValues,
 * which otherwise fail on a null list. Cell writes go through setValue with the current input
 * order, so the input order should be set before editing.
 */
package dkh.viewmodels;

import dkh.classes.nir.NIRHeader;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.NIRRow;
import dkh.database.LevelData;
import dkh.repositories.NIRRepository;
import dkh.repositories.NIRRepositoryInterface;

import java.util.List;

public class NIRActivityViewModel
{
	private String _nirProfileId;
	private NIRInputOrder _nirInputOrder;
	private NIRRepositoryInterface _nirRepository;
	private List<int[]> _originalValues;
	private int _levelId;
	private boolean _otherChanges;
	
	public NIRActivityViewModel(NIRHeader nirHeader, LevelData levelData, int lists, String nirProfileId)
	{
		_nirRepository = new NIRRepository(nirHeader, levelData, lists, nirProfileId);
		// The lists argument doubles as the level id passed to every level-scoped repository call.
		_levelId = lists;
	}
	
	public void setNirProfileId(String profileId)
	{
		_nirProfileId = profileId;
	}
	public String getNirProfileId()
	{
		return _nirProfileId;
	}
	
	public NIRHygieneProfile getNirHygieneProfile()
	{
		return _nirRepository.getNIRProfileById(_nirProfileId);
	}
	
	public NIRInputOrder getNirInputOrder()
	{
		return _nirInputOrder;
	}
	
	public void setNirInputOrder(NIRInputOrder nirInputOrder)
	{
		_nirInputOrder = nirInputOrder;
		// Setting the order also records the inspected profile for this level in the repository.
		_nirRepository.setInspectedProfile(_levelId, nirInputOrder);
	}
	
	public List<NIRRow> getNirRows()
	{
		return _nirRepository.getNirRows(_nirProfileId);
	}
	
	/**
	 * Writes every snapshot cell back through setValue, so the repository receives the original
	 * grid in the current input order.
	 */
	public void resetToOriginalValues()
	{
		for (int i = 0; i < _originalValues.size(); i++)
		{
			int[] values = _originalValues.get(i);
			for (int j = 0; j < values.length; j++)
			{
				setValue(i, j, values[j]);
			}
		}
	}
	
	public List<int[]> getNIRRowValues()
	{
		// The repository is queried twice: the first result is kept as the snapshot for later
		// comparison and the second is returned to the caller.
		_originalValues = _nirRepository.getNIRRowValues(_levelId, _nirInputOrder);
		return _nirRepository.getNIRRowValues(_levelId, _nirInputOrder);
	}
	
	public List<NIRImpurity> getNirColumns()
	{
		return _nirRepository.getNirImpurities(_nirProfileId);
	}
	
	public List<NIRHygieneProfileBean> getNirHygieneProfiles()
	{
		return _nirRepository.getNirHygieneProfiles(_levelId);
	}

	public void setValue(int row, int column, int value)
	{
		_nirRepository.setValue(row, column, value, _nirInputOrder);
	}
	
	public void setInspected(boolean inspected)
	{
		_nirRepository.setInspected(_levelId, inspected);
	}
	
	public boolean hasChanges()
	{
		List<int[]> rowValues = _nirRepository.getNIRRowValues(_levelId, _nirInputOrder);
		// A different row count is a change without any cell comparison; otherwise the first
		// differing cell returns true.
		if (rowValues.size() != _originalValues.size())
			return true;
		for (int i = 0; i < rowValues.size(); i++)
			for (int j = 0; j < rowValues.get(i).length; j++)
				if (rowValues.get(i)[j] != _originalValues.get(i)[j])
					return true;
		
		// If the grid matches the snapshot, the result comes from setOtherChanges, which is false
		// until it is set.
		return _otherChanges;
	}
	
	public void setOtherChanges(boolean otherChanges)
	{
		_otherChanges = otherChanges;
	}
}
