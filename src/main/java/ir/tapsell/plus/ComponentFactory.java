/*
 * Abstract factory: subclasses build session requests and sessions from the same parameters and
 * response, and expose the shared options, state store and clock.
 */
package ir.tapsell.plus;

public abstract class ComponentFactory {

  public abstract SessionRequest createRequest(RequestParameters requestParameters, RequestResponse response, SessionKey sessionId);

  public abstract AdSession createSession(RequestParameters requestParameters, RequestResponse response, SessionListener sessionListener);

  public abstract AdOptions getOptions();

  public abstract StateStore getStateStore();

  public abstract AdClock getClock();
}
