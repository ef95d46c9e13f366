package com.alvero.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectFinderTest {
  static class Holder {
    Object items;
  }

  static class Base {
    Object items;
  }

  static class Derived extends Base {
  }

  @Test
  public void fieldArrayAndClassStepsFindAnObject() {
    StringBuilder target = new StringBuilder("found");
    Holder root = new Holder();
    Derived inherited = new Derived();
    inherited.items = new Object[] {"text", target};
    root.items = new Object[] {"other", inherited};

    // The steps run in order: root.items, then an element of that array, then its inherited items,
    // then an element of that array, then the element whose class is StringBuilder.
    ObjectFinder finder = new ObjectFinder();
    finder.addFieldStep("items");
    finder.addArrayStep();
    // The second field step reads a field the object inherits.
    finder.addFieldStep("items");
    finder.addArrayStep();
    finder.addClassStep(StringBuilder.class.getName());
    assertSame(target, finder.search(root));

    // When one step no longer fits, the whole search yields null instead of throwing.
    inherited.items = "not an array";
    assertNull(finder.search(root));
  }
}
