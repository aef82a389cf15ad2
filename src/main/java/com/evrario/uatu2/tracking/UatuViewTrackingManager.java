/*
 * Records a click on a view: ViewUtil supplies the view's page, id, tag, list position and text,
 * which go to Uatu2 as a Click operation log and are also written to the Android error log.
 * Callers use the single shared INSTANCE, since the constructor is private.
 */
package com.evrario.uatu2.tracking;

import android.util.Log;
import android.view.View;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.helper.ViewUtil;
import com.evrario.uatu2.model.uelog.Uatu2OperationLog;
import com.evrario.uatu2.model.uelog.Uatu2OperationType;

import kotlin.jvm.internal.Intrinsics;

public final class UatuViewTrackingManager {
    public static final UatuViewTrackingManager INSTANCE = new UatuViewTrackingManager();

    private UatuViewTrackingManager() {
    }

    public final void trackViewOnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        long currentTimeMillis = System.currentTimeMillis();
        String pageForView = ViewUtil.INSTANCE.pageForView(view);
        String idStringForView = ViewUtil.INSTANCE.idStringForView(view);
        String tagStringForView = ViewUtil.INSTANCE.tagStringForView(view);
        int indexForViewInList = ViewUtil.INSTANCE.indexForViewInList(view);
        String textForView = ViewUtil.INSTANCE.textForView(view);
        // A null page becomes "EMPTY_PAGE". An empty tag leaves the id alone; otherwise id and tag
        // are joined with a caret, so id "submit" with tag "pay" gives "submit^pay".
        Uatu2.INSTANCE.log(new Uatu2OperationLog(Uatu2OperationType.Click, indexForViewInList, pageForView == null ? "EMPTY_PAGE" : pageForView, tagStringForView.length() == 0 ? idStringForView : idStringForView + "^" + tagStringForView, textForView, ""));
        Log.e("UatuTrackViewOnClick", currentTimeMillis + "*click*" + pageForView + "*" + idStringForView + "*" + indexForViewInList + "*" + textForView);
    }
}
