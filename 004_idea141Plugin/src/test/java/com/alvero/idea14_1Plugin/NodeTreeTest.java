package com.alvero.idea14_1Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NodeTreeTest {
  @Test
  public void pathsFromNumericSuffixesWithTheSingleIndexFallback() {
    // Anonymous classes as the IDE collects them: a and b at the top level, a1 inside a.
    NodeTree<String> tree = new NodeTree<>();
    // A null parent adds a root.
    tree.addChild(null, "a");
    tree.addChild("a", "a1");
    tree.addChild(null, "b");
    assertEquals("a", tree.getNodeByPath("p.C$1"));
    // Each suffix picks the child at that 1-based position, level by level.
    assertEquals("a1", tree.getNodeByPath("p.C$1$1"));
    assertEquals("b", tree.getNodeByPath("p.C$2"));
    // b has no children.
    assertNull(tree.getNodeByPath("p.C$2$1"));
    // A single index past the roots counts all anonymous classes in the order found.
    assertEquals("b", tree.getNodeByPath("p.C$3"));
  }
}
