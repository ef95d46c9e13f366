package com.alvero.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FileTreeTest {
  @Test
  public void recursiveDeletesRemoveALinkButNotWhatItPointsTo() throws Exception {
    File outside = Files.createTempDirectory("outside").toFile();
    File kept = new File(outside, "kept.txt");
    assertTrue(kept.createNewFile());
    // The library's twin walks, in com.alvero.util, delete the same way.
    for (int i = 0; i < 4; i++) {
      File tree = Files.createTempDirectory("tree").toFile();
      // The link points at a directory holding a file; a delete that followed the link would
      // remove kept.txt.
      Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
      if (i == 0) {
        assertTrue(StreamUtils.deleteRecursively(tree));
      } else if (i == 1) {
        FileUtils.deleteRecursively(tree);
      } else if (i == 2) {
        com.alvero.util.FileUtils.deleteRecursively(tree);
      } else {
        assertTrue(com.alvero.util.FileUtils2.deleteRecursively(tree));
      }
      assertFalse(tree.exists());
      // Each of the four implementations must remove the link itself and leave its target's
      // contents.
      assertTrue(kept.exists());
    }
  }
}
