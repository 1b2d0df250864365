/*
 * Builds a folder with a symbolic link back up to its own root and a second link out to another
 * folder, then walks it recursively. The expected list shows that the walk enters the outside link
 * but lists the inner one without descending into it.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local folder walk that an upload of a folder lists its files with. */
public class DiskFileSystemAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recursiveWalkFollowsLinksButNotBackIntoItself() throws Exception {
        Path root = tmp.newFolder("root").toPath();
        Path other = tmp.newFolder("other").toPath();
        Files.write(other.resolve("f.txt"), new byte[3]);
        Files.createDirectory(root.resolve("d"));
        Files.createSymbolicLink(root.resolve("d").resolve("up"), root);
        Files.createSymbolicLink(root.resolve("ext"), other);
        TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
        // Return code 0 is success; names come back relative to root, separated by "/", and are
        // sorted before the comparison.
        assertEquals(0, new TElDiskFileSystemAdapter().enumDirectoryEntries(root.toString(), "*", true, entries));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++)
            names.add(entries.getItem(i).getFullName());
        names.sort(null);
        // "d/up" appears as an entry, but nothing below it does, so the cycle back to root is cut.
        assertEquals(List.of("d", "d/up", "ext", "ext/f.txt"), names);
    }
}
