/*
 * Moves file references between a Yubl and a list of FileWrapper entries in both directions.
 * getAssets gathers up to three wrappers (thumbnail, background image and the current video
 * element's asset_url), skipping any whose URL is null or empty, and tags each with the yubl id as
 * owner along with a file type and a MIME type. updateAssets takes wrappers back and writes each
 * one's download URL onto the matching part of the same Yubl, choosing the target by the file type
 * the wrapper carries.
 */
package com.dorvania.model.internal.adapter;

import android.support.annotation.NonNull;

import com.dorvania.model.Background;
import com.dorvania.model.Element;
import com.dorvania.model.FileType;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.MimeType;
import com.dorvania.model.Yubl;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.model.toolbox.YublUtils;

import java.util.ArrayList;
import java.util.List;

public class YublAssetsAdapter {

  /**
   * The Yubl that updateAssets mutates in place.
   */
  private Yubl yubl;

  public YublAssetsAdapter(Yubl yubl) {
    this.yubl = yubl;
  }

  @NonNull
  public List<FileWrapper> getAssets() {
    // Capacity 1 is only a starting size; the list can grow to three entries.
    List<FileWrapper> assets = new ArrayList<>(1);

    String ownerId = yubl.getId();

    String thumbUrl = yubl.getThumbUrl();
    if (thumbUrl != null && !thumbUrl.isEmpty()) {
      assets.add(new FileWrapper.Builder(thumbUrl)
          .ownerId(ownerId)
          .fileType(FileType.YUBL_THUMBNAIL)
          .mimeType(MimeType.IMAGE_JPEG)
          .build());
    }

    Background background = yubl.getBackground();
    if (background != null) {
      String backgroundUrl = background.getUrl();
      if (backgroundUrl != null && !backgroundUrl.isEmpty()) {
        assets.add(new FileWrapper.Builder(backgroundUrl)
            .ownerId(ownerId)
            .fileType(FileType.YUBL_BACKGROUND)
            .mimeType(MimeType.IMAGE_JPEG)
            .build());
      }
    }

    // The video URL is kept in the element's asset_url property rather than in a field, and
    // asString is given null as its fallback.
    Element videoElement = YublUtils.getCurrentVideoElement(yubl);
    if (videoElement != null) {
      String uri = PropertyUtils.asString(videoElement.properties()
          .get("asset_url"), null);
      if (uri != null && !uri.isEmpty()) {
        assets.add(new FileWrapper.Builder(uri)
            .ownerId(ownerId)
            .fileType(FileType.YUBL_VIDEO.toString())
            .mimeType(MimeType.VIDEO_MP4.toString())
            .build());
      }
    }

    return assets;
  }

  public void updateAssets(@NonNull List<FileWrapper> assets) {
    for (FileWrapper asset : assets) {
      // Each wrapper is routed by its file type; an enum value other than the three listed cases
      // matches no branch and is ignored.
      switch (FileType.from(asset.getFileType())) {
        case YUBL_BACKGROUND:
          updateBackground(asset);
          break;
        case YUBL_THUMBNAIL:
          updateThumb(asset);
          break;
        case YUBL_VIDEO:
          // The video element is looked up again at update time, so when the Yubl has no current
          // video element, updateAsset drops that URL.
          Element element = YublUtils.getCurrentVideoElement(yubl);
          updateAsset(asset, element);
          break;
      }
    }
  }

  private void updateBackground(FileWrapper asset) {
    Background background = yubl.getBackground();
    // A missing Background is created and attached first, so the download URL always has a holder.
    if (background == null) {
      background = new Background();
      yubl.setBackground(background);
    }
    background.setUrl(asset.getDownloadUrl());
  }

  private void updateThumb(FileWrapper asset) {
    yubl.setThumbUrl(asset.getDownloadUrl());
  }

  private void updateAsset(FileWrapper asset, Element element) {
    if (element != null) {
      // Writes under the same asset_url key that getAssets reads, so a later getAssets call
      // returns the new URL.
      PropertyUtils.setOrUpdate(element.properties(), "asset_url",
          asset.getDownloadUrl());
    }
  }
}
