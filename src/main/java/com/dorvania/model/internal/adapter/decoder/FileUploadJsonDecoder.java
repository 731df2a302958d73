/*
 * Fills download and upload URLs into the wrappers given at construction, matching response
 * entries to wrappers by position, and returns that same mutated list.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.FileWrapper;
import com.dorvania.model.internal.adapter.JsonConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploadJsonDecoder implements JsonDecoder<List<FileWrapper>> {

  private List<FileWrapper> fileWrappers;

  public FileUploadJsonDecoder(List<FileWrapper> fileWrappers) {
    this.fileWrappers = fileWrappers;
  }

  @Override
  public List<FileWrapper> decode(String json) throws Exception {
    JSONArray jsonArray = new JSONArray(json);
    int size = jsonArray.length();
    // The response must have exactly one entry per wrapper; on a mismatch nothing is changed and
    // null is returned, so two wrappers and a three-entry array give null.
    boolean valid = (size == fileWrappers.size());
    List<FileWrapper> ret = null;
    if (valid) {
      for (int i = 0; i < size; i++) {
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        // A non-object entry leaves that wrapper untouched; missing keys set its URLs to the empty
        // string.
        if (jsonObject != null) {
          FileWrapper wrapper = fileWrappers.get(i);
          wrapper.setDownloadUrl(jsonObject.optString(JsonConstants.FILE_GET_URL));
          wrapper.setUploadUrl(jsonObject.optString(JsonConstants.FILE_PUT_URL));
        }
      }
      ret = fileWrappers;
    }
    return ret;
  }
}
