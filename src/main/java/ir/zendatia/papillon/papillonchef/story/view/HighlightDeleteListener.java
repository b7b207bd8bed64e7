package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.AdLoadListener;

/**
 * Forwards only onClosed, with the long-pressed highlight, to the adapter's HighlightChangeListener listener. The
 * other callbacks do nothing.
 */
class HighlightDeleteListener implements AdLoadListener {

    final HighlightMenuListener menuListener;

    HighlightDeleteListener(HighlightMenuListener menuListener){
        this.menuListener = menuListener;
    }

    @Override
    public void onLoaded(){

    }

    @Override
    public void onShown() {
    }

    @Override
    public void onClosed(){
        menuListener.adapter.onHighlightDeletedListener.a(menuListener.highlight);

    }

    @Override
    public void onFailed(String errorMsg){

    }
}
