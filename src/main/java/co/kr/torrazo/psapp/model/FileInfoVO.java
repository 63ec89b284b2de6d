/*
 * Holds the fields of one file from a packed record, each with a getter and, apart from type, a
 * setter. fileSize is a long, so sizes past the int range still fit. status and type start at 0,
 * and the string fields start as null until they are set.
 */
package co.kr.torrazo.psapp.model;

/**
 * One file of a packed file-info record: "name||size||ftpUrl||ftpPath[||streaming]".
 */
public class FileInfoVO {
    private String  fileName    = null;
    private long    fileSize    = 0;
    private String  ftpUrl      = null;
    private String  ftpPath     = null;
    /**
     * The record's optional fifth part; it stays null unless it is set.
     */
    private String  streaming   = null;
    private int     status      = 0;
    private int     type        = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The record names the file on the FTP server by its file name.
     */
    public String getFtpFileName() {
        // Returns the same value as getFileName, so renaming the file also changes the name used
        // on the server.
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public String getStreaming() {
        return streaming;
    }

    public void setStreaming(String streaming) {
        this.streaming = streaming;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }
}
