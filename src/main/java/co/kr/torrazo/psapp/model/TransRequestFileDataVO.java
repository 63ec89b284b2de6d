/*
 * Holds a transfer request for one post and, when constructed, turns its packed file-info string
 * into a list of FileInfoVO entries. The raw string stays in sFileInfo, but setsFileInfo does not
 * rebuild the list, so the list reflects only the string given to the constructor.
 */
package co.kr.torrazo.psapp.model;

import java.util.ArrayList;
import java.util.List;

public class TransRequestFileDataVO {
    private int             nPostNumber     = 0;
    private int             nState          = 0;
    private String          sPostName       = null;
    private String          sFileInfo       = null;
    private int             status          = 0;
    private List<FileInfoVO> fileInfoList    = null;
    private boolean         isDetail        = false;

    /**
     * @return the isDetail
     */
    public boolean isDetail() {
        return isDetail;
    }

    /**
     * @param isDetail
     *            the isDetail to set
     */
    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    /**
     * fileInfo must not be null, since split is called on it. Each record needs at least four
     * fields, taken as name, size, FTP url and path, with an optional fifth taken as streaming
     * info. For example, "a.mp4||1024||h||/d*b.mp4||10" yields one entry, and the second record,
     * having only two fields, is skipped with a console message.
     */
    public TransRequestFileDataVO(int postNumber, int state, String postName, String fileInfo) {
        this.nPostNumber = postNumber;
        this.nState = state;
        this.sPostName = postName;
        this.sFileInfo = fileInfo;

        // records are separated by '*', fields within a record by '||'
        String[] records = fileInfo.split("\\*");
        if( records!=null && records.length>0 ) {
            this.fileInfoList = new ArrayList<>();
            
            for(String frec: records) {
                // The field separator is a literal double bar. Because split drops trailing empty
                // fields, a record ending in "||" counts fewer fields than it appears to.
                String[] fields = frec.split("\\|\\|");
                if( fields!=null && fields.length>3 ) {

                    FileInfoVO file = new FileInfoVO();
                    file.setFileName(fields[0]);
                    // Long.valueOf throws NumberFormatException when the size field is not a whole
                    // number, which aborts the constructor.
                    file.setFileSize(Long.valueOf(fields[1]));
                    file.setFtpUrl(fields[2]);
                    file.setFtpPath(fields[3]);
                    if( fields.length>4 ) {
                        if( fields[4] != null ) {
                            file.setStreaming(fields[4]);
                        }
                    }

                    fileInfoList.add(file);
                }
                else {
                    System.out.println("fileInfo is error!!!");
                }
            }
            
        }
    }

    /**
     * @return the nPostNumber
     */
    public int getnPostNumber() {
        return nPostNumber;
    }

    /**
     * @param nPostNumber the nPostNumber to set
     */
    public void setnPostNumber(int nPostNumber) {
        this.nPostNumber = nPostNumber;
    }

    /**
     * @return the sPostName
     */
    public String getsPostName() {
        return sPostName;
    }

    /**
     * @param sPostName the sPostName to set
     */
    public void setsPostName(String sPostName) {
        this.sPostName = sPostName;
    }

    /**
     * @return the sFileInfo
     */
    public String getsFileInfo() {
        return sFileInfo;
    }

    /**
     * @param sFileInfo the sFileInfo to set
     */
    public void setsFileInfo(String sFileInfo) {
        this.sFileInfo = sFileInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<FileInfoVO> getFileInfoList() {
        return fileInfoList;
    }

    /**
     * @return the nState
     */
    public int getnState() {
        return nState;
    }

    /**
     * @param nState
     *            the nState to set
     */
    public void setnState(int nState) {
        this.nState = nState;
    }
}
