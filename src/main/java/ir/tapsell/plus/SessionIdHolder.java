package ir.tapsell.plus;

import android.media.metrics.LogSessionId;

/**
 * Session identifier.
 */
public final class SessionIdHolder {

  /** The default session; it only wraps an external session id from API 31 on. */
  public static final SessionIdHolder unsetSession = Util2.sdkInt < 31 ? new SessionIdHolder() : new SessionIdHolder(LogSessionIdRef.UNSET);

  /**
   * Null only for sessions built below API 31. There, getLogSessionId throws NullPointerException.
   */
  private final LogSessionIdRef sessionHolder;

  /** Creates a session attributed to the given externally managed session. */
  public SessionIdHolder(LogSessionId externalSession) {
    this(new LogSessionIdRef(externalSession));
  }

  private SessionIdHolder(LogSessionIdRef sessionHolder) {
    this.sessionHolder = sessionHolder;
  }

  /** Creates a session without an external session id; only allowed below API 31. */
  public SessionIdHolder() {
    // From API 31 on, a session must wrap a LogSessionId.
    Guard.checkState(Util2.sdkInt < 31);
    sessionHolder = null;
  }

  /** Returns the external session. */
  public LogSessionId getLogSessionId() {
    LogSessionIdRef holder = sessionHolder;
    holder.getClass();
    return holder.id;
  }
}
