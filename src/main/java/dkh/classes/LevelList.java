/*
 * Forms a tree: each node holds one Level and a list of child nodes of the same type.
 */
package dkh.classes;

import java.util.List;

public class LevelList {
    public Level level;
    public List<LevelList> list;
}
