/*
 * View side of a single yubl screen. Callers switch it between loading, error and content, drive
 * playback, and set count, selection and click animation for elements addressed by id. Retry,
 * badge and element taps come back as observable streams.
 */
package com.dorvania.app.feature.yubl.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.YublElementFactory;
import com.dorvania.app.views.yubl.model.Yubl;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface YublViewContract {

    void showLoading();

    void showError();

    void showYubl(@NonNull Drawable backgroundDrawable,
                  @NonNull Map<String, List<Bitmap>> imageIdToBitmapsMap,
                  @NonNull Yubl yubl,
                  @NonNull YublElementFactory elementFactory);

    void play();

    void play(@NonNull String elementId);

    void stop();

    void setCount(@NonNull String elementId, int count);

    void setSelected(@NonNull String elementId, boolean selected);

    void animateClick(@NonNull String elementId);

    @NonNull
    Observable<?> onRetryClicked();

    /**
     * Emits the id of the element whose badge was tapped, the same ids that setCount and
     * setSelected take.
     */
    @NonNull
    Observable<String> onElementBadgeClicked();

    @NonNull
    Observable<String> onElementClicked();
}
