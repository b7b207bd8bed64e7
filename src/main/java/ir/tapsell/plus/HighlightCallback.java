/*
 * Listens to the highlight task and closes its dialog once the ad is shown. Failure, closed and
 * loaded events do nothing here.
 */
package ir.tapsell.plus;

class HighlightCallback implements AdLoadListener {
    final HighlightDialog dialog;

    HighlightCallback(HighlightDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onFailed(String error) {
    }

    @Override
    public void onShown() {
        this.dialog.dismiss();
        // Dismisses the dialog first, then passes the shown event on to the listener the dialog
        // was given.
        this.dialog.callback.onShown();
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onLoaded() {
    }
}
