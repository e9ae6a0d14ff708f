// Stand-in for the java.lang class of the same name.
class UnsupportedOperationException extends RuntimeException {

  /**
   * Only a no-argument form exists, so it carries no message.
   */
  public UnsupportedOperationException() {
    super();
  }
}
