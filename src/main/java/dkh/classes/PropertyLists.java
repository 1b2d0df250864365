/*
 * Collects PropertyList objects together with a list of words.
 */
package dkh.classes;

import java.util.List;

public class PropertyLists {

    public List<PropertyList> Lists;
    public List<String> wordList;
}
