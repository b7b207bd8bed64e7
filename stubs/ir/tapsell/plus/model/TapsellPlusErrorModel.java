package ir.tapsell.plus.model;

/**
 * Stand-in for the Tapsell Plus SDK's error model, which no registry serves.
 */
public class TapsellPlusErrorModel {

    private final String errorMessage;

    public TapsellPlusErrorModel(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
