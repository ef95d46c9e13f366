/*
 * Prints the port system property the program was started with, or null when none is set.
 */
package demo;

public class Server {
  public static void main(String[] args) {
    System.out.println("serving on " + System.getProperty("port"));
  }
}
