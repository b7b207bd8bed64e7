/*
 * Holds registration data: id, refresh and auth tokens, token creation time and lifetime, status
 * and error text. Every with* method derives a new state by starting from toBuilder(), setting
 * only its own fields and calling build(). The is* and needs* helpers compare
 * getRegistrationStatus() with one or two RegistrationStatus values. builder() seeds creation time
 * 0, expiry 0 and status ATTEMPT_MIGRATION.
 */
package ir.tapsell.plus;

public abstract class RegistrationState {

  /**
   * Built from builder() defaults, so DEFAULT needs registration and counts as a migration
   * attempt; id, tokens and error are not set.
   */
  public static RegistrationState DEFAULT = RegistrationState.builder().build();

  public abstract String getFid();

  public abstract long getCreationTime();

  public abstract String getRefreshToken();

  public abstract String getAuthToken();

  public abstract long getExpiresInSecs();

  public abstract RegistrationStore.RegistrationStatus getRegistrationStatus();

  public abstract String getFisError();

  public abstract RegistrationStateBuilder toBuilder();

  /**
   * Builder to build RegistrationState objects.
   */
  public abstract static class RegistrationStateBuilder {

    public abstract RegistrationStateBuilder setFid(String fid);

    public abstract RegistrationStateBuilder setCreationTime(long creationTime);

    public abstract RegistrationStateBuilder setRefreshToken(String refreshToken);

    public abstract RegistrationStateBuilder setAuthToken(String authToken);

    public abstract RegistrationStateBuilder setExpiresInSecs(long expiresInSecs);

    public abstract RegistrationStateBuilder setRegistrationStatus(RegistrationStore.RegistrationStatus status);

    public abstract RegistrationStateBuilder setFisError(String fisError);

    public abstract RegistrationState build();
  }

  /**
   * DefaultRegistrationState.Builder is the concrete builder; callers start from these three
   * defaults and override what they need.
   */
  public static RegistrationStateBuilder builder() {
    return new DefaultRegistrationState.Builder()
        .setCreationTime(0)
        .setRegistrationStatus(RegistrationStore.RegistrationStatus.ATTEMPT_MIGRATION)
        .setExpiresInSecs(0);
  }

  public boolean isRegistrationError() {
    return getRegistrationStatus() == RegistrationStore.RegistrationStatus.REGISTER_ERROR;
  }

  /**
   * True for both NOT_GENERATED and ATTEMPT_MIGRATION, so it also covers the DEFAULT state.
   */
  public boolean needsRegistration() {
    return getRegistrationStatus() == RegistrationStore.RegistrationStatus.NOT_GENERATED
            || getRegistrationStatus() == RegistrationStore.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  public boolean isRegistered() {
    return getRegistrationStatus() == RegistrationStore.RegistrationStatus.REGISTERED;
  }

  public boolean isUnregistered() {
    return getRegistrationStatus() == RegistrationStore.RegistrationStatus.UNREGISTERED;
  }

  public boolean isMigrationAttempt() {
    return getRegistrationStatus() == RegistrationStore.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  /**
   * Status, id and refresh token are not set here; for example, withAuthToken("t", 3600, 1000)
   * changes only the token, expiry and creation time.
   */
  public RegistrationState withAuthToken(String authToken, long expiresInSecs, long creationTimeSecs) {
    return toBuilder()
        .setAuthToken(authToken)
        .setExpiresInSecs(expiresInSecs)
        .setCreationTime(creationTimeSecs)
        .build();
  }

  /**
   * Only the token is set to null; the expiry and creation time stay as they were.
   */
  public RegistrationState withoutAuthToken() {
    return toBuilder()
        .setAuthToken(null)
        .build();
  }

  /**
   * Only the error text and status are set; the id and tokens are not touched.
   */
  public RegistrationState withRegistrationError(String fisError) {
    return toBuilder().setFisError(fisError)
        .setRegistrationStatus(RegistrationStore.RegistrationStatus.REGISTER_ERROR)
        .build();
  }

  public RegistrationState withNotGenerated() {
    return toBuilder()
        .setRegistrationStatus(RegistrationStore.RegistrationStatus.NOT_GENERATED)
        .build();
  }

  /**
   * Sets every field except fisError.
   */
  public RegistrationState withRegistered(String fid, String refreshToken, long accTokenCreationTimeSecs,
      String authToken, long expiresInSecs) {

    return toBuilder()
        .setFid(fid)
        .setRegistrationStatus(RegistrationStore.RegistrationStatus.REGISTERED)
        .setAuthToken(authToken)
        .setRefreshToken(refreshToken)
        .setExpiresInSecs(expiresInSecs)
        .setCreationTime(accTokenCreationTimeSecs)
        .build();
  }

  /**
   * The tokens and timing fields are not set; only the id and status change.
   */
  public RegistrationState withUnregistered(String fid) {
    return toBuilder()
        .setFid(fid)
        .setRegistrationStatus(RegistrationStore.RegistrationStatus.UNREGISTERED)
        .build();
  }
}
