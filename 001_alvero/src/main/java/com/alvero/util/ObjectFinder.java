/*
 * Searches an object graph along a fixed chain of steps added in order, each turning one object
 * into child objects for the next step. A class step records the first object whose runtime class
 * name matches and ends the whole walk with an internal exception, which search catches before
 * returning the match or null.
 */
package com.alvero.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ObjectFinder {
  private final ArrayList<Expander> steps = new ArrayList<Expander>();
  private Object found;

  /**
   * Reads the named field at every level of the class hierarchy, so a field declared in both a
   * subclass and a superclass yields both values; missing fields and null values are skipped.
   */
  public void addFieldStep(final String fieldName) {
    steps.add(new Expander() {
      public Object[] expand(Object source) {
        ArrayList<Object> objects = new ArrayList<Object>();
        Class s = source.getClass();
        while (s != null) {
          try {
            Field field = s.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object child = field.get(source);
            if (child != null) {
              objects.add(child);
            }
          } catch (Exception e) {
          }
          s = s.getSuperclass();
        }
        return objects.toArray();
      }
    });
  }

  public void addClassStep(final String className) {
    steps.add(new Expander() {
      @Nullable
      public Object[] expand(Object source) {
        if (source.getClass().getName().equals(className)) {
          found = source;
          // stop the whole walk once a match is found
          throw new SearchAbort();
        }
        return null;
      }
    });
  }

  public void addArrayStep() {
    steps.add(new Expander() {
      @Nullable
      public Object[] expand(Object source) {
        if (!(source instanceof Object[])) {
          return null;
        } else {
          return (Object[]) source;
        }
      }
    });
  }

  public Object search(Object source) {
    found = null;
    try {
      walk(0, source);
    } catch (SearchAbort e) {
    }
    return found;
  }

  /**
   * A null object or null expansion ends the branch, and the last step's children are dropped, so
   * only a class step reports a match; e.g. steps [field "a", class "X"] visit each non-null "a"
   * of the source and return the first of class X.
   */
  private void walk(int index, Object source) {
    if (source == null) {
      return;
    }
    Object[] targets = steps.get(index).expand(source);
    if (targets == null) {
      return;
    }
    if (index == steps.size() - 1) {
      return;
    }

    for (Object target : targets) {
      walk(index + 1, target);
    }
  }

  private static class SearchAbort extends RuntimeException {
  }

  private static interface Expander {
    @Nullable
    Object[] expand(Object source);
  }
}
