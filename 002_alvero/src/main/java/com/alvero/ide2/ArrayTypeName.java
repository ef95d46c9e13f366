/*
 * Splits a type name such as "int[][]" into the element type "int" and the dimension count 2 by
 * peeling off trailing "[]" pairs.
 */
package com.alvero.ide2;

import com.alvero.util.Strings;

class ArrayTypeName {
  String elementType;
  int dimensions; // 0 for "java.lang.String", etc

  ArrayTypeName(String name) {
    elementType = name;
    dimensions = 0;

    while (elementType.endsWith("[]")) {
      ++dimensions;
      elementType = Strings.removeSuffix(elementType, "[]");
    }
  }
}
