package ir.tapsell.plus.model;

/**
 * Stand-in for the Tapsell Plus SDK's ad model, which no registry serves: the id of an answered
 * ad request, which the show calls take.
 */
public class TapsellPlusAdModel {

    private final String responseId;

    public TapsellPlusAdModel(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
