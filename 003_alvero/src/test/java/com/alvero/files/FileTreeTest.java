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
    for (int i = 0; i < 2; i++) {
      File tree = Files.createTempDirectory("tree").toFile();
      Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
      if (i == 0) {
        assertTrue(StreamUtils.deleteRecursively(tree));
      } else {
        FileUtils.deleteRecursively(tree);
      }
      assertFalse(tree.exists());
      assertTrue(kept.exists());
    }
  }
}
