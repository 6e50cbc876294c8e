/*
 * Opens PickCircleActivity in single-choice mode for CommentStandNextAct, passing along the
 * currently selected circle when there is one.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class OpenCircleChooserListener implements View.OnClickListener {

    final CommentStandNextAct activity;

    OpenCircleChooserListener(CommentStandNextAct outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent( activity,
                PickCircleActivity.class );
        intent.setAction( "com.mivara.wanfantian.siglechoose.circle" );
        // With nothing selected yet, no info extra is attached.
        if (activity.selectedCircle != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable( "info",
                    activity.selectedCircle );
            intent.putExtras( bundle );
        }
        // The result comes back with request code 8, which the activity's result handling must
        // match.
        activity.startActivityForResult( intent, 8 );
    }
}
