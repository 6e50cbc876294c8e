/*
 * Scrolls CommentDetail's scroll view so the end of its content is in view.
 */
package com.mivara.wanfantian.activity;

class ScrollToBottomTask implements Runnable {

    final CommentDetail owner;

    ScrollToBottomTask(CommentDetail outerThis) {
        owner = outerThis;
    }

    @Override
    public void run() {
        int h = owner.contentLayout.getMeasuredHeight() - owner.scrollView.getHeight(); 
        // Content shorter than the viewport gives a negative offset, clamped to 0; e.g. 800 of
        // content in a 1000 viewport scrolls to 0.
        if( h < 0 ){
            h = 0;
        }
        owner.scrollView.scrollTo( 0, h );
    }
}
