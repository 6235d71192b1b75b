/*
 * Static helper that takes the extension from a file name's last dot.
 */
package cc.elrelio.fastdfs.util;

/**
 * 文件路径工具类
 */
public class FileNameUtil {
    /**
     * 获取文件扩展名，不带"."符号
     */
    public static String getFileExtName(String fileName) {
        String fileExtName = "";
        int nPos = fileName.lastIndexOf('.');
        // A leading dot or more than six trailing characters yields empty, e.g. ".bashrc" gives
        // "".
        if (nPos > 0 && fileName.length() - nPos <= 7)
            fileExtName = fileName.substring(nPos + 1);
        return fileExtName;
    }
}
