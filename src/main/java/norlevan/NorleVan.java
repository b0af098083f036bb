/*
 * Passes the command-line arguments to a CommandDispatcher and turns the returned code into the
 * process exit status, keeping 1, 2 and 3 as WARNING, ERROR and FATAL_ERROR.
 */
package norlevan;

import unnamed.CommandDispatcher;

public class NorleVan
{
  public static final int OK = 0;
  public static final int WARNING = 1;
  public static final int ERROR = 2;
  public static final int FATAL_ERROR = 3;

  public static void main(String[] args)
  {
    // This ends the JVM, so code that needs the status without exiting should call run instead.
    System.exit(new NorleVan().run(args));
  }

  public int run(String[] args)
  {
    int returnValue = OK;
    CommandDispatcher xmt = new CommandDispatcher();
    int retVal = xmt.a(args, false);
    // Any code other than 1, 2 or 3, including negative or larger values, leaves the result OK.
    switch (retVal)
    {
      case 1:
        returnValue = WARNING;
        break;
      case 2:
        returnValue = ERROR;
        break;
      case 3:
        returnValue = FATAL_ERROR;
        break;
    }
    return returnValue;
  }
}
