package demo;

/** The same class name as in the app project, so the project filter decides which one opens. */
public class App {
  public static void main(String[] args) {
    // A different output shows which of the two App classes ran.
    System.out.println("tools");
  }
}
