package javax.jnlp;

public final class ServiceManager
{

  /*
   * Returns an array of all service names supported by this implementation. 
   */
  public static String[] getServiceNames() 
  {
    // Before a stub is set, this returns null rather than an empty array.
    if (stub == null) {
      return null;
    } else {
      return stub.getServiceNames();
    }
  }

  /*
   * Returns an object implementing the requested service.
   */
  public static Object lookup( String name )
    throws UnavailableServiceException
  {
    // Every lookup fails until setServiceManagerStub has been called.
    if (stub == null) {
      throw new UnavailableServiceException();
    } else {
      return stub.lookup(name);
    }
  }

  /*
   * Set the service manager implementation.
   */
  public static void setServiceManagerStub(ServiceManagerStub s)
  {
    // Replaces any earlier stub; passing null disables lookups again.
    stub = s;
  }

  private static ServiceManagerStub stub = null;

}
