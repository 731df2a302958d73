/*
 * Downloads a zipped asset and unpacks it into a folder named after the asset id under a base
 * assets directory, unless a usable copy is already there. handleResponse checks the cached
 * descriptor under the GetCachedAssetHandler class lock and calls inflate only if that read fails.
 * inflate empties the asset folder, streams each zip entry into it through inflateZipEntryFile,
 * then reads the descriptor again. Failures travel as the request's error rather than as
 * exceptions: a set error ends the entry loop, and a failed inflate deletes the partly written
 * folder.
 */
package com.dorvania.model.internal.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dorvania.model.assets.Asset;
import com.dorvania.model.internal.GetCachedAssetHandler;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asset handler that unzips input stream.
 */
public class NetworkZippedAssetResponseHandler implements NetworkResponseHandler<Asset> {
    private static final String TAG = NetworkZippedAssetResponseHandler.class.getSimpleName();

    private final String assetId;
    private final File assetsDirectory;


    /**
     * @param assetsDirectory base directory under which the asset will be inflated
     */
    public NetworkZippedAssetResponseHandler(@NonNull final File assetsDirectory,
                                             @NonNull final String assetId) {
        this.assetId = assetId;
        this.assetsDirectory = assetsDirectory;
    }


    /**
     * Loads of one asset may overlap, as each wrapper of an element asks for it. They take turns
     * with each other and with cache reads, and a copy that one of them inflated meanwhile is
     * kept: views may be reading its files already.
     */
    @Override
    public void handleResponse(@NonNull final HttpURLConnection connection,
                               @NonNull final Request<Asset> request) {
        // Locking on GetCachedAssetHandler.class makes the descriptor check and the inflate one
        // step for every caller taking this lock; checking outside it would let two overlapping
        // loads both decide to inflate.
        synchronized (GetCachedAssetHandler.class) {
            GetCachedAssetHandler.readAssetJsonDescriptor(assetsDirectory, assetId, request);
            if (request.hasError()) {
                // A failed read only means no usable copy exists yet, so the error is cleared; if
                // it stayed set, the entry loop would stop at once and the folder would be
                // deleted.
                request.setError(null);
                inflate(connection, request);
            }
        }
    }

    /**
     * Inflates zip archive into the asset's directory under the assets base directory.
     */
    private void inflate(@NonNull final HttpURLConnection connection,
                         @NonNull final Request<Asset> request) {
        // Deleting the old folder first keeps files from an earlier archive from mixing with the
        // new ones.
        ensureAssetDirectory();
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new BufferedInputStream(connection.getInputStream()));
            final File inflateDir = new File(assetsDirectory, assetId);
            final String inflateDirPath = inflateDir.getCanonicalPath();
            // The trailing separator stops a sibling folder such as assetId + "x" from counting as
            // inside the asset folder.
            final String inflateDirPrefix = inflateDirPath.endsWith(File.separator)
                    ? inflateDirPath : inflateDirPath + File.separator;

            // Entries may be nested under a top-level folder named after the asset id
            final String zipEntryPrefix = assetId + "/";
            int prefixLength = assetId.length() + 1;

            ZipEntry zipFileEntry;
            while ((zipFileEntry = inZip.getNextEntry()) != null && !request.hasError()) {
                String zipFileEntryName = zipFileEntry.getName();
                // With assetId "abc", the entry "abc/img/a.png" becomes "img/a.png" and
                // "img/a.png" is kept as is. The bare "abc/" is left unchanged because stripping
                // it would leave an empty name.
                if (zipFileEntryName.startsWith(zipEntryPrefix) && zipFileEntryName.length() > prefixLength) {
                    zipFileEntryName = zipFileEntryName.substring(prefixLength);
                }

                File outFile = new File(inflateDir, zipFileEntryName);
                final String outFilePath = outFile.getCanonicalPath();
                // An entry such as "../x" resolves outside the folder. The IOException below sets
                // the request error, which ends the loop and deletes the folder.
                if (!outFilePath.equals(inflateDirPath) && !outFilePath.startsWith(inflateDirPrefix)) {
                    throw new IOException("Zip entry outside of asset directory: " + zipFileEntry.getName());
                }
                if (zipFileEntry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    File parentDir = outFile.getParentFile();
                    if (parentDir != null) {
                        parentDir.mkdirs();
                    }

                    if (!request.hasError()) {
                        inflateZipEntryFile(inZip, outFile, request);
                    }
                }
            }
        } catch (IOException e) {
            request.setError(e);
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }

        if(!request.hasError()){
            GetCachedAssetHandler.readAssetJsonDescriptor(assetsDirectory, assetId, request);
        }else{
            // Any failure removes the whole asset folder so no partial copy is left for later
            // cache reads.
            File outFile = new File(assetsDirectory, assetId);
            InternalUtils.deleteDirectory(outFile);
        }
    }

    private void ensureAssetDirectory() {
        if (!assetsDirectory.exists()) {
            assetsDirectory.mkdirs();
        }

        File assetDirectory = new File(assetsDirectory, assetId);
        if (assetDirectory.exists()) {
            InternalUtils.deleteDirectory(assetDirectory);
        }
        assetDirectory.mkdirs();
    }


    /**
     * Copies the entry the zip stream is positioned on. read returns -1 at the end of that entry,
     * not of the archive, so getNextEntry can continue afterwards.
     */
    private <T> void inflateZipEntryFile(@NonNull final ZipInputStream zipInputStream,
                                         @NonNull final File outFile,
                                         @NonNull final Request<T> request) {
        FileOutputStream outFileStream = null;
        try {
            outFileStream = new FileOutputStream(outFile);

            int count;
            final byte data[] = new byte[1024];
            while ((count = zipInputStream.read(data)) != -1) {
                outFileStream.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            request.setError(e);
        } catch (IOException e) {
            // Open and write failures are put on the request, which stops the caller's loop; a
            // failure while closing is only logged and sets no error.
            request.setError(e);
        } finally {
            if (outFileStream != null) {
                try {
                    outFileStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed inflating " + outFile.toString());
                }
            }
        }
    }

}
