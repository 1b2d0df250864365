/*
 * Orders LevelList entries by their level's UserID so that numeric parts sort by value rather than
 * character by character. Each ID becomes a 28-character key: its digits right-aligned in eight
 * places, then its other characters left-aligned in twenty, both padded with spaces. The two keys
 * are then compared as strings.
 */
package dkh.classes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UserIDComparator implements Comparator<LevelList> {

    @Override
    public int compare(LevelList o1, LevelList o2) {
        // Padding with spaces matters because a space sorts below digits and letters. Digits 12
        // give "      12" and 3 gives "       3"; at index 6, '1' beats ' ', so 12 sorts after 3.
        char[] id1 = new char[8];
        char[] text1 = new char[20];
        char[] id2 = new char[8];
        char[] text2 = new char[20];
        for (int i = 0; i < 8; i++ ) {
            id1[i] = ' ';
            id2[i] = ' ';
        }
        for (int i = 0; i < 20; i++) {
            text1[i] = ' ';
            text2[i] = ' ';
        }

        // Split each UserID into its digits and its other characters
        List<Character> arrayId1 = new ArrayList<>();
        List<Character> arrayText1 = new ArrayList<>();
        List<Character> arrayId2 = new ArrayList<>();
        List<Character> arrayText2 = new ArrayList<>();
        for (char c : o1.level.UserID.toCharArray()) {
            if (Character.isDigit(c)) {
                arrayId1.add(c);
            }
            else {
                arrayText1.add(c);
            }
        }
        for (char c : o2.level.UserID.toCharArray()) {
            if (Character.isDigit(c)) {
                arrayId2.add(c);
            }
            else {
                arrayText2.add(c);
            }
        }
        // Digits are gathered wherever they occur, so "1A2" and "A12" build the same key and
        // compare as 0. An ID with more than eight digits or more than twenty other characters
        // indexes past the arrays and throws.
        int size1id = arrayId1.size();
        int size2id = arrayId2.size();
        int size1text = arrayText1.size();
        int size2text = arrayText2.size();

        // Digits are right-aligned so numbers compare by value, text is left-aligned
        for (int i = 0; i < size1id; i++) {
            id1[7-i] = arrayId1.get(size1id-1-i);
        }
        for (int i = 0; i < size2id; i++) {
            id2[7-i] = arrayId2.get(size2id-1-i);
        }
        for (int i = 0; i < size1text; i++) {
            text1[i] = arrayText1.get(i);
        }
        for (int i = 0; i < size2text; i++) {
            text2[i] = arrayText2.get(i);
        }

        String value1 = "";
        String value2 = "";
        for (int i = 0; i < 8; i++) {
            value1 += id1[i];
        }
        for (int i = 0; i < 20; i++) {
            value1 += text1[i];
        }
        for (int i = 0; i < 8; i++) {
            value2 += id2[i];
        }
        for (int i = 0; i < 20; i++) {
            value2 += text2[i];
        }

        return value1.compareTo(value2);
    }
}
