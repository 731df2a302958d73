/*
 * Loads a cached Asset from disk. The JSON descriptor for an asset id is read, decoded by
 * AssetJsonDecoder and delivered to the Request as a result or an error. handleRequest only
 * forwards the constructor's directory and id to the static reader.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;

import com.dorvania.model.assets.Asset;
import com.dorvania.model.internal.adapter.decoder.AssetJsonDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;

public class GetCachedAssetHandler extends RequestHandler<Asset>
{
	private static final String FILE_EXT_JSON = ".json";

	@NonNull
	private final File assetsDirectory;
	@NonNull
	private final String assetId;

	public GetCachedAssetHandler(@NonNull File assetsDirectory, @NonNull String assetId)
	{
		this.assetsDirectory = assetsDirectory;
		this.assetId = assetId;
	}

	@Override
	public void handleRequest(@NonNull Request<Asset> request)
	{
		readAssetJsonDescriptor(assetsDirectory, assetId, request);
	}

	/**
	 * Static, so it can be called without a handler instance; synchronized, so it never reads an
	 * asset that NetworkZippedAssetResponseHandler is inflating.
	 */
	public static synchronized void readAssetJsonDescriptor(@NonNull File assetsDirectory, @NonNull String assetId,
											   @NonNull Request<Asset> request)
	{
		try
		{
			// For assetId "abc" under /cache this is /cache/abc/abc.json; its parent, /cache/abc,
			// is later handed to the decoder.
			File jsonFile = new File(assetsDirectory, assetId + File.separator + assetId + FILE_EXT_JSON);

			if(jsonFile.exists())
			{
				String json = InternalUtils.getString(new FileInputStream(jsonFile));

				Asset asset = new AssetJsonDecoder(jsonFile.getParent()).decode(json);

				request.setResult(asset);
			}
			else
			{
				request.setError(new FileNotFoundException("File not found: " + jsonFile.toString()));
			}
		}
		catch (JSONException ex)
		{
			request.setError(ex);
		}
		catch (FileNotFoundException ex)
		{
			// Opening can still fail after exists() returned true, for example if the file is
			// removed in between; that case is reported too.
			request.setError(ex);
		}
	}
}
