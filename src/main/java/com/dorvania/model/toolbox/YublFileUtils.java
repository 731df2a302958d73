package com.dorvania.model.toolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class YublFileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Gets a file or the path where the file is stored.
     * @param pPath Path to directory to get
     * @param fileName File name
     * @return The file
     * @throws IOException Directory doesn't exist and couldn't be created.
     */
    public static File getPath(String pPath, String fileName) throws IOException {
        File ret = new File(pPath);

        if (!ret.exists()) {
            // Parent directories are created too. If mkdirs fails, for example for lack of
            // permission, an IOException without a message is thrown.
            if (!ret.mkdirs()) {
                throw new IOException();
            }
        }

        // With a null fileName the directory itself is returned. A named file is never created
        // here.
        if(fileName != null){
            ret = new File(ret, fileName);
        }

        return ret;
    }

    public static boolean isImage(String extension, boolean considerSvg) {
        // Matches the whole string, case-sensitively and without a dot. "png" matches, but "PNG"
        // and ".png" do not.
        return considerSvg ? extension.matches("^(jpg|jpeg|gif|png|svg)$") :
                extension.matches("^(jpg|jpeg|gif|png)$");
    }

    public static String readFileContentsAsString(InputStream inputStream) {
        // The "\\A" delimiter makes next() return the entire stream as one token. An empty stream
        // throws NoSuchElementException.
        return new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
    }

}
