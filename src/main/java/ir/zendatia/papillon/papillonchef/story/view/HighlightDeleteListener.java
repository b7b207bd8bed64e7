package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.Zd;

/**
 * Forwards only callback c, with the long-pressed highlight, to the adapter's zC listener. The
 * other callbacks do nothing.
 */
class HighlightDeleteListener implements Zd {

    final HighlightMenuListener menuListener;

    HighlightDeleteListener(HighlightMenuListener menuListener){
        this.menuListener = menuListener;
    }

    @Override
    public void a(){

    }

    @Override
    public void b() {
    }

    @Override
    public void c(){
        menuListener.adapter.onHighlightDeletedListener.a(menuListener.highlight);

    }

    @Override
    public void onFailed(String errorMsg){

    }
}
