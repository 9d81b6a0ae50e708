package javax.jnlp;

/**
 * The implementation behind ServiceManager, set by the launcher.
 */
public interface ServiceManagerStub 
{

  public String[] getServiceNames();

  public Object lookup( String name )
    throws UnavailableServiceException;

};
