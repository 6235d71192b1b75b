/*
 * Contract for writing upload content into a supplied stream, returning an int.
 */
package cc.elrelio.fastdfs.uploader;

import java.io.IOException;
import java.io.OutputStream;

public interface Uploader {
    int upload(OutputStream os) throws IOException;
}
