/*
 * Uploads a local file with an HTTP PUT to the wrapper's upload URL, adding Content-Type and
 * Content-MD5 headers when the wrapper supplies them. run checks the file exists and is non-empty,
 * streams it in 4 KB chunks as a fixed-length body, then reads the response code; a code outside
 * 200–299 becomes an HttpResponseCodeException carrying the server's error text. A caught
 * IOException or HTTP failure is stored with setError, and FileUploadService is then told the
 * outcome through a success flag. A task already cancelled when run starts does nothing, including
 * not notifying the service.
 */
package com.dorvania.model.internal.tasks.fileupload;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.FileWrapper;
import com.dorvania.model.exception.HttpResponseCodeException;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task for handling file uploading. The result is reported to the upload service.
 */
public class FileUploadTask extends Task<FileWrapper> {
    public static final String TASK_TAG = "FileUploadTask";

    private static final String TAG = FileUploadTask.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * 4 * 1024 = 4096 bytes per copy chunk.
     */
    private static final int TRANSMIT_BUFFER_SIZE = 4 * 1024; // Buffer size of 4kb
    /**
     * Values are milliseconds, as HttpURLConnection expects: 10 s waiting for data to read, 30 s
     * for connecting.
     */
    private static final int CONNECTION_READ_TIMEOUT = 10 * 1000;
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    private static final String REQUEST_METHOD = "PUT";
    private static final String HEADER_CONTENT_MD5 = "Content-MD5";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private final SharedModelConfig config;
    private final FileWrapper fileWrapper;

    public FileUploadTask(@NonNull SharedModelConfig config, @NonNull FileWrapper fileWrapper) {
        super();

        this.config = config;
        this.fileWrapper = fileWrapper;
        setTag(TASK_TAG);
    }

    @Override
    public void run() {
        if (!isCancelled()) {
            File file = new File(fileWrapper.getLocalUri());

            // Stays false on any caught failure, so the service hears false whether validation,
            // I/O or the server failed.
            boolean success = false;

            try {
                if (!validateFile(file)) {
                    // A missing or zero-length file is turned into an IOException so it takes the
                    // same error path as network failures.
                    throw new IOException("File is missing or empty: " + file.getPath());
                }
                uploadFile(file, fileWrapper.getUploadUrl(), fileWrapper.getMimeType(), fileWrapper.getContentMD5());
                success = true;
            } catch (IOException | HttpResponseCodeException ex) {
                // Exceptions other than these two propagate out of run and skip the service
                // notification below.
                setError(ex);
            }

            // Notify the upload service of the results

            FileUploadService.notifyFileUploadCompleted(config.getContext(), fileWrapper, success);
        }
    }

    private boolean validateFile(@NonNull File file) throws IOException {
        return file.exists() && (file.length() > 0);
    }

    private void uploadFile(@NonNull File file, @NonNull String uploadUrl, @Nullable String mimeType, @Nullable String md5Hash) throws IOException, HttpResponseCodeException {
        HttpURLConnection connection = null;
        try {
            // Create the connection

            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(CONNECTION_READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestMethod(REQUEST_METHOD);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Declares the exact body length before sending, so the body is streamed without being
            // buffered and the bytes written must match the file size.
            connection.setFixedLengthStreamingMode((int) file.length());
            connection.setUseCaches(false);

            if (mimeType != null) {
                connection.setRequestProperty(HEADER_CONTENT_TYPE, mimeType);
            }

            if (md5Hash != null) {
                connection.setRequestProperty(HEADER_CONTENT_MD5, md5Hash);
            }

            // On VERSION_CODES.ICE_CREAM_SANDWICH -> VERSION_CODES.KITKAT, let the server close the
            // connection after each request.

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
                // Asks the server to close the connection after this request on API levels 14
                // through 19 instead of keeping it alive.
                connection.setRequestProperty("Connection", "close");
            }

            // Set up the stream of the file

            InputStream input = new BufferedInputStream(new FileInputStream(file));

            // Set up the streams for the upload

            try {
                OutputStream output = new BufferedOutputStream(connection.getOutputStream());
                InternalUtils.copyStream(input, output, TRANSMIT_BUFFER_SIZE);
            } finally {
                // The file stream is closed even when the copy fails; the exception still
                // propagates up to run.
                input.close();
            }

            // Reading the response code completes the request

            int responseCode = connection.getResponseCode();
            if (!isSuccessfulResponse(responseCode)) {
                // Not successful, try to get any text from the error stream

                String responseMessage = getServerResponseMessage(connection);
                throw new HttpResponseCodeException(responseCode, responseMessage);
            }
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on every
                // exception path.
                connection.disconnect();
            }
        }
    }

    private boolean isSuccessfulResponse(int code) {
        // The 2xx range: 200 inclusive, 300 exclusive.
        return (code >= 200) && (code < 300);
    }

    private String getServerResponseMessage(HttpURLConnection connection) {
        InputStream input = connection.getErrorStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InternalUtils.copyStream(input, output);

        // The error body is decoded with the platform default charset; if it is empty, the status
        // line's message is used instead, and if reading that fails the empty string is returned.
        String message = new String(output.toByteArray());
        if (message.isEmpty()) {
            try {
                message = connection.getResponseMessage();
            } catch (IOException e) {
                // No message available
            }
        }

        return message;
    }
}
