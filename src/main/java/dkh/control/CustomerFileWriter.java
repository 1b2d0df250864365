package dkh.control;

import android.util.Log;

import dkh.classes.CustomerFile;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.Plantype;
import dkh.idex.CommentForm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the changed levels of a customer file to a file named FileName + "X" in the customer
 * files folder, using the ISO-8859-1 encoding.
 */
public class CustomerFileWriter {
	
	/**
	 * Merges the changes into the existing X file. Levels in ChangedIDs are rewritten from
	 * LevelPropList, other levels are copied line by line, and changed levels not yet in the file
	 * are appended. The result replaces the X file by delete and rename.
	 */
	public void IncWriteCustomerFile(CustomerFile customerFile) throws Exception
	{
		Log.d("CustomerFileWriter", "IncWriteCustomerFile: Start writing customer");
		String CustomerFileFolder = MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/";	
		String filename = CustomerFileFolder + customerFile.FileName + "X";
		File f = new File(filename);
		// An empty file lets the reader below open it on the first run.
		if (!f.exists())
			f.createNewFile();
		//The file with the suffix X is updated through a temporary file
		String tempfilename = filename + "temp";		
		//Write all the information to a temporary file
		BufferedWriter tempwriter = new BufferedWriter(
				   new OutputStreamWriter(new FileOutputStream(tempfilename),
				                          Charset.forName("ISO-8859-1")));
		//Open the X file with the existing information
		BufferedReader reader = new BufferedReader(
				   new InputStreamReader(new FileInputStream(filename),
				                         Charset.forName("ISO-8859-1")));
		tempwriter.write("");	
		try {
		boolean writeIdentifier = true;  //If the lines of the current level are copied to the temporary file
		ArrayList<Integer> writtenIds = new ArrayList<Integer>();
		// Only lines starting with "ID =" switch between levels; every other line follows the
		// choice made at the last id line.
		while (reader.ready())
		{
			
			String line = reader.readLine();
			//Level headers are always copied
			if (line.equals("[Level]"))
			{
				tempwriter.append(line + CommentForm.newline);
				continue;
			}
			if (line.startsWith("ID ="))   
			{
				// Expects "ID = <int>", for example "ID = 12" gives 12. A missing or non-numeric
				// value throws and ends the write.
				int lineId = Integer.parseInt((line.split("="))[1].trim());
				//If True, id repeats the current level, as in its plantype sections
				if (writtenIds.contains(lineId))
				{
					// writeIdentifier keeps its value, so a repeated id line and the lines after
					// it are copied or dropped as for the previous level.
					if (writeIdentifier)
					{
						tempwriter.append(line + CommentForm.newline);
					}
					continue;
				}
				writtenIds.add(lineId);
				tempwriter.append(line + CommentForm.newline);
				//If True, level needs to be included
				if (customerFile.ChangedIDs.contains(lineId))
				{
					// The old lines of this level are dropped until the next id line; only what
					// WriteFromLevelProp returns stays in the file.
					writeIdentifier = false;
					tempwriter.append(WriteFromLevelProp(lineId, customerFile));
					continue;		
				}
				//An unchanged level is copied as it is
				writeIdentifier = true;
				continue;
			}
			//Write the non-changed line to the temporary file.
			if(writeIdentifier)
			{
				tempwriter.append(line + CommentForm.newline);					
			}		
		}
		
		
		
		//Check if any new levels needs to be included
		if (!writtenIds.containsAll(customerFile.ChangedIDs))
		{
			// Changed ids never seen in the file are appended as new levels, each with its own
			// header and id line.
			for(int changedId : customerFile.ChangedIDs)
			{
				if (!writtenIds.contains(changedId))
				{
					tempwriter.append("[Level]" + CommentForm.newline);
					tempwriter.append("ID = " + changedId + CommentForm.newline);
					tempwriter.append(WriteFromLevelProp(changedId, customerFile));
				}
			}
		}
		
		
		
		} finally {
		// Both streams are closed before the files are deleted and renamed.
		reader.close();
		tempwriter.close();
		}
		
		File customerFileX = new File(filename);
		File newTemp = new File(tempfilename);
		//Delete the customerfile and rename the temp to the customerfile
		customerFileX.delete();
		newTemp.renameTo(customerFileX);
	}
	
	/**
	 * Builds one level's text: a "name = value" line per changed field, then a [Plantype n]
	 * section for each plantype with changed fields. n counts every plantype, so skipped ones
	 * still use up an index; for example, the output can hold sections 0 and 2 only.
	 */
	private String WriteFromLevelProp(int lineId, CustomerFile customerFile) throws IllegalArgumentException, IllegalAccessException
	{
		// A null level makes the field access below throw NullPointerException.
		LevelProp levelProp = customerFile.LevelPropList.get(lineId);			
		String newfileinfo = "";	
		List<Field> fieldsForClass = levelProp.ChangedFields;
		if(fieldsForClass != null)
		{
			for(Field changedfield: levelProp.ChangedFields) 
			{
				// The caller has already written the id line.
				if (changedfield.getName().equals("ID"))
				{
					continue;
				}
				Log.d("CustomerFileWriter", "Type is " + changedfield.getType().getSimpleName() + 
						" for " + changedfield.getName());
				// Only the primitive double matches; a Double field has the simple name "Double"
				// and keeps its dot. For example, 2.5 is written as 2,5.
				if(changedfield.getType().getSimpleName().equals("double"))
				{
					Log.d("CustomerFileWriter", "Type is double for " + changedfield.getName());
					//If the field is a double, the decimal dot is replaced with a comma
					newfileinfo += (changedfield.getName() + " = " + 
							(changedfield.get(levelProp).toString().replace(".",","))
							+ CommentForm.newline);
				}
				else
				{
					Log.d("CustomerFileWriter", "Type is not double for " + changedfield.getName());
					newfileinfo += (changedfield.getName() + " = " + 
							changedfield.get(levelProp) + CommentForm.newline);
				}
			}
		}
		//Write the properties of a plantype to the file
		
		if (levelProp.Plantypes != null)
		{
			int plantypenumber = 0;
			for(Plantype plantype : levelProp.Plantypes)
			{
				if(plantype.ChangedFields != null && plantype.ChangedFields.size() > 0)
				{
					newfileinfo += "[Plantype " + plantypenumber + "]" + CommentForm.newline;
					// Plantype sections repeat the level id, not a plantype id.
					newfileinfo += "ID = " + lineId + CommentForm.newline;
					for(Field changedfield: plantype.ChangedFields)
					{
						if (changedfield.getName().equals("ID"))
						{
							continue;
						}
						if(changedfield.getType().getSimpleName().equals("double"))
						{	
							Log.d("CustomerFileWriter", "Type is double for " + changedfield.getName());
							//If the field is a double, the decimal dot is replaced with a comma
							newfileinfo += (changedfield.getName() + " = " + 
									(changedfield.get(plantype).toString().replace(".",","))
									+ CommentForm.newline);
						}
						else
						{
							Log.d("CustomerFileWriter", "Type is not double for " + changedfield.getName());
							newfileinfo += (changedfield.getName() + " = " + 
									changedfield.get(plantype) + CommentForm.newline);
						}
					}
				}
				plantypenumber += 1;  //Index of the next plantype
			}
			
		}
		return newfileinfo;
	}
	
	/**
	 * Used to write a changed customerfile to the hd
	 */
	public void WriteCustomerFile(CustomerFile customerFile) throws Exception
	{
		String CustomerFileFolder = MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/";	
		String filename = CustomerFileFolder + customerFile.FileName + "X";

		//Write all the information to the X file
		BufferedWriter tempwriter = new BufferedWriter(
				   new OutputStreamWriter(new FileOutputStream(filename),
				                          Charset.forName("ISO-8859-1")));	
		tempwriter.write("");	
		try {
		for(int changedId : customerFile.ChangedIDs)
		{
			String newfileinfo = "[Level]" + CommentForm.newline;	
			LevelProp level = customerFile.LevelPropList.get(changedId);
			newfileinfo += "ID = " + changedId + CommentForm.newline;
			Log.d("Write", newfileinfo);
			if (level == null)
			{
				Log.d("Write", "Level is null");
			}
			else
			{
				Log.d("Write", "Level is not null");
			}
			if (level.ChangedFields == null)
			{
				Log.d("Write", "Level.changedfields is null");
			}
			else
			{
				Log.d("Write", "Level.changedfields is not null");
			}
			// level and level.ChangedFields must not be null; the checks above only log.
			for(Field changedfield: level.ChangedFields)
			{
				Log.d("CustomerFileWriter", "Type is " + changedfield.getType().getSimpleName() + 
						" for " + changedfield.getName());
				if(changedfield.getType().getSimpleName().equals("double"))
				{
					Log.d("CustomerFileWriter", "Type is double for " + changedfield.getName());

					//If the field is a double, the decimal dot is replaced with a comma
					newfileinfo += (changedfield.getName() + " = " + 
							(changedfield.get(level).toString().replace(".",","))
							+ CommentForm.newline);
				}
				else
				{
					Log.d("CustomerFileWriter", "Type is not double for " + changedfield.getName());

					newfileinfo += (changedfield.getName() + " = " + 
							changedfield.get(level) + CommentForm.newline);
				}
			}

			//Write the properties of a plantype to the file

			if (level.Plantypes != null)
			{
				int plantypenumber = 0;
				for(Plantype plantype : level.Plantypes)
				{
					if(plantype.ChangedFields != null && plantype.ChangedFields.size() > 0)
					{
						newfileinfo += "[Plantype " + plantypenumber + "]" + CommentForm.newline;
						newfileinfo += "ID = " + changedId + CommentForm.newline;
						for(Field changedfield: plantype.ChangedFields)
						{
							// Plantype fields named ID are written here too, unlike in
							// WriteFromLevelProp.
							if(changedfield.getType().getSimpleName().equals("double"))
							{					
								Log.d("CustomerFileWriter", "Type is double for " + changedfield.getName());

								//If the field is a double, the decimal dot is replaced with a comma
								newfileinfo += (changedfield.getName() + " = " + 
										(changedfield.get(plantype).toString().replace(".",","))
										+ CommentForm.newline);
							}
							else
							{
								Log.d("CustomerFileWriter", "Type is not double for " + changedfield.getName());

								newfileinfo += (changedfield.getName() + " = " + 
										changedfield.get(plantype) + CommentForm.newline);
							}
						}
					}
					plantypenumber += 1;  //Index of the next plantype
				}

			}
			tempwriter.append(newfileinfo);
		}
		} finally {
		tempwriter.close();
		}
				
	}
}
