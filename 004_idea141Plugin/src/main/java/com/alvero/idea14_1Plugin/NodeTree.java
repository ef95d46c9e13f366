/*
 * Stores a forest built through addChild calls and looks nodes up by a path of 1-based indices.
 * Each node appears in up to three views: the child list of its parent, the root list when its
 * parent is null, and a flat insertion-order list. Path lookups use the first two views and fall
 * back to the flat list.
 */
package com.alvero.idea14_1Plugin;

import com.alvero.ideplugin.JvmClassNames;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class NodeTree<T> {
    private final HashMap<T, ArrayList<T>> childrenByParent = new HashMap<>();
    private final ArrayList<T> rootNodes = new ArrayList<>();
    private final ArrayList<T> allNodes = new ArrayList<>();

    public void addChild(T parent, T child) {
        // The node is added to the flat list before the parent check, so roots and children alike
        // get an insertion position.
        this.allNodes.add(child);
        if (parent == null) {
            this.rootNodes.add(child);
            return;
        }
        ArrayList<T> children = this.childrenByParent.get(parent);
        if (children == null) {
            children = new ArrayList<>();
            this.childrenByParent.put(parent, children);
        }
        children.add(child);
    }

    private T getNodeAt(int i) {
        return this.allNodes.get(i - 1);
    }

    // Path indices are 1-based: the first picks a root, each next one a child of the previous node
    private T resolvePath(@NotNull int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (indices.length <= 0) {
            Assertions.fail();
        }
        T node = this.rootNodes.get(indices[0] - 1);
        for (int i = 1; i < indices.length; i++) {
            // A node without children yields a null list and a NullPointerException, which
            // getNodeByPath catches.
            node = this.childrenByParent.get(node).get(indices[i] - 1);
        }
        return node;
    }

    public T getNodeByPath(String path) {
        int[] indices = JvmClassNames.numericSuffixes(path);
        T node = null;
        try {
            node = resolvePath(indices);
        } catch (Exception ignored) {
        }
        if (indices.length > 1) {
            return node;
        }
        // Example: indices {3} with only two roots makes the root lookup fail, i becomes 2, and
        // getNodeAt(3) returns the third node added overall. With {1}, i is 0 and the root lookup
        // result is returned even when it is null.
        int i = indices[0] - 1;
        if (i == 0) {
            return node;
        }
        // A single index that is not a root falls back to the insertion order of all nodes
        if (node == null) {
            return getNodeAt(i + 1);
        }
        return node;
    }
}
