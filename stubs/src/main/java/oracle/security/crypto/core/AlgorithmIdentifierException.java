// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: thrown when an algorithm identifier is unknown or does not fit the key.
package oracle.security.crypto.core;

public class AlgorithmIdentifierException extends Exception {
  public AlgorithmIdentifierException(String message) {
    super(message);
  }
}
