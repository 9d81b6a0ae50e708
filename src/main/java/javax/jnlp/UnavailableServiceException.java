package javax.jnlp;

/**
 * Thrown when a service is looked up that the launcher does not offer.
 */
public class UnavailableServiceException extends Exception
{

  public UnavailableServiceException()
  {
    super();
  }

};
