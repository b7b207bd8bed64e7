package ir.tapsell.plus.model;

/**
 * Stand-in for the Tapsell Plus SDK's ad network error, which no registry serves.
 */
public class AdNetworkError {

    private final String errorMessage;

    public AdNetworkError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
