/*
 * Wraps a list of file descriptions as {"assets":[...]}, with one object per file holding its
 * type, its mime type and, when present, its content MD5.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.dorvania.model.FileWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadJsonEncoder implements JsonEncoder<List<FileWrapper>> {
    @Override
    public String encode(List<FileWrapper> fileWrappers) throws Exception {
        JSONArray array = new JSONArray();
        // An empty list still gives {"assets":[]}.
        for (FileWrapper wrapper : fileWrappers) {
            JSONObject asset = encodeFileWrapper(wrapper);
            array.put(asset);
        }
        JSONObject params = new JSONObject();
        params.put("assets", array);
        return params.toString();
    }

    private JSONObject encodeFileWrapper(FileWrapper wrapper) throws JSONException {
        JSONObject asset = new JSONObject();
        asset.put("type", wrapper.getFileType());
        asset.put("mime", wrapper.getMimeType());
        String md5 = wrapper.getContentMD5();
        // Without a hash, the Content-MD5 key is left out entirely.
        if (md5 != null) {
            asset.put("Content-MD5", wrapper.getContentMD5());
        }
        return asset;
    }
}
