/*
 * Callbacks for the request, start, finish and cancel stages of a transfer. Each stage receives a
 * TransferResult.
 */
package ir.tapsell.plus;

public interface TransferCallbacks {
    void onRequest(TransferRequest request, TransferResult result);

    void onTransferStarted(TransferInfo info, TransferResult result);

    void onTransferFinished(TransferInfo info, TransferResult result);

    void onCancel(CancelInfo info, TransferResult result);
}
