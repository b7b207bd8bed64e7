/*
 * Interface that adds no members to NetworkAdapterContract.
 */
package ir.tapsell.plus;

public interface InterstitialAdapter extends NetworkAdapterContract {
}
