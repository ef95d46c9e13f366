/*
 * Gives the IDE examples a class with a static initializer, a nested static class, and anonymous
 * Runnables one and two levels deep, next to a counter that run and runAll add word counts to.
 */
package demo;

import java.util.List;

public class App {
  static final String NAME;

  static {
    NAME = "demo";
  }

  private int count;

  public App(int count) {
    this.count = count;
  }

  public int run(int times, String[] words) {
    for (int i = 0; i < times; i++) {
      count += words.length;
    }
    return count;
  }

  public void runAll(List<String> words, Inner inner) {
    // runAll starts a thread with an anonymous Runnable that adds the list size to count, and
    // returns without waiting for it.
    new Thread(new Runnable() {
      public void run() {
        count += words.size();
      }
    }).start();
  }

  static class Inner {
    int depth;
  }

  public static void main(String[] args) {
    // Prints 1 plus twice the number of arguments, e.g. 5 for two arguments.
    System.out.println(new App(1).run(2, args));
  }

  Runnable nested() {
    return new Runnable() {
      // This anonymous class is nested inside another one and starts its own thread only when the
      // outer run is called.
      public void run() {
        new Thread(new Runnable() {
          public void run() {
          }
        }).start();
      }
    };
  }
}
