package visual;

/**
 * <p>Title: IOWaitListener</p>
 * Called when IO waits.
 */
public interface IOWaitListener {
   /**
    * Called when IO waits for input from the user.
    */
  public void ioWait();
}
