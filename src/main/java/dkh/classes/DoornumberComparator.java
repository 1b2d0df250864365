package dkh.classes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Class for comparing doornumbers in levels.
 * This can be used to sort the levels by doornumber.
 * 
 */
public class DoornumberComparator implements Comparator<LevelList> {

	/**
	 * Orders by the digits of DoorNumber read as a number, then by its other characters. Digits
	 * and letters are gathered from wherever they occur, so "1A2" counts as 12 with "A".
	 */
	@Override
	public int compare(LevelList item1, LevelList item2) {
		int maxLength = Math.max(item1.level.DoorNumber.length(), item2.level.DoorNumber.length());
		int numberWidth = Math.max(8, maxLength);
		int stringWidth = Math.max(20, maxLength);
		char[] number1A = new char[numberWidth];
		char[] string1A = new char[stringWidth];
		char[] number1B = new char[numberWidth];
		char[] string1B = new char[stringWidth];
		for(int i = 0; i < numberWidth; i++) {
			number1A[i] = ' ';
			number1B[i] = ' ';
		}
		for(int i = 0; i < stringWidth; i++) {
			string1A[i] = ' ';
			string1B[i] = ' ';
		}
		List<Character> tmpNumberA = new ArrayList<Character>();
		List<Character> tmpStringA = new ArrayList<Character>();
		List<Character> tmpNumberB = new ArrayList<Character>();
		List<Character> tmpStringB = new ArrayList<Character>();
		String AA = item1.level.DoorNumber;
		for(char tmpChar:AA.toCharArray()) {
			if (Character.isDigit(tmpChar)) {
				tmpNumberA.add(tmpChar);
			} else {
				tmpStringA.add(tmpChar);
			}
		}
		String BB = item2.level.DoorNumber;
		for(char tmpChar:BB.toCharArray()) {
			if (Character.isDigit(tmpChar)) {
				tmpNumberB.add(tmpChar);
			} else {
				tmpStringB.add(tmpChar);
			}
		}
		int ZimmerA = tmpNumberA.size();
		int ZimmerB = tmpNumberB.size();
		int BuchstabeA = tmpStringA.size();
		int BuchstabeB = tmpStringB.size();
		// Digits are right-aligned in at least 8 places and other characters left-aligned in at
		// least 20, padded with spaces. So "5" sorts before "12": "       5" against "      12".
		for(int i = 0; i < ZimmerA; i++) {
			number1A[numberWidth - 1 - i] = tmpNumberA.get(ZimmerA - 1 - i);
		}
		for(int i = 0; i < ZimmerB; i++) {
			number1B[numberWidth - 1 - i] = tmpNumberB.get(ZimmerB - 1 - i);
		}
		for(int i = 0; i < BuchstabeA; i++) {
			string1A[i] = tmpStringA.get(i);
		}
		for(int i = 0; i < BuchstabeB; i++) {
			string1B[i] = tmpStringB.get(i);
		}
		// value1 is built from item1 and value2 from item2, so the result is ascending.
		String value2 = "";
		String value1 = "";
		for (int i = 0; i < numberWidth; i++) {
			value1 += number1A[i];
		}
		for (int i = 0; i < stringWidth; i++) {
			value1 += string1A[i];
		}
		for (int i = 0; i < numberWidth; i++) {
			value2 += number1B[i];
		}
		for (int i = 0; i < stringWidth; i++) {
			value2 += string1B[i];
		}
		int result = value1.compareTo(value2);
		
		return result;
	}
}
