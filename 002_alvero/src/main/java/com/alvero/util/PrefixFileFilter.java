/*
 * Accepts only regular files whose name begins with prefix. Directories never match, and the
 * comparison is case-sensitive.
 */
package com.alvero.util;

import java.io.File;
import java.io.FileFilter;

final class PrefixFileFilter implements FileFilter {
  final String prefix;

  PrefixFileFilter(String prefix) {
    this.prefix = prefix;
  }

  public boolean accept(File file) {
    return file.isFile() && file.getName().startsWith(prefix);
  }
}
