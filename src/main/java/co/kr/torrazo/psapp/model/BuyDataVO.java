/*
 * Holds one bought post for the lists: its remaining time, buy number, thumbnail, category,
 * alliance flag and a check mark, on top of the file fields the parent keeps. Each constructor
 * hands the post number, name and packed file info to the parent, with 0 as the second argument.
 * The second constructor also copies the post number into the buy number and sets a status through
 * the inherited setter.
 */
package co.kr.torrazo.psapp.model;

/**
 * A bought post. Its packed file info is parsed into FileInfoVO entries the way
 * TransRequestFileDataVO does it.
 */
public class BuyDataVO extends TransRequestFileDataVO {
    /**
     * Public and read directly; each constructor also stores the same number it passes to the
     * parent.
     */
    public int      nPostNumber     = 0;
    /**
     * Public, but isCheck() and setCheck() give the same access.
     */
    public boolean  isCheck         = false;
    private String  sRemainderDay   = null;
    private int     nBuyNumber      = 0;
    private int     nCategory       = 0;
    private String  sThumbNail      = null;
    private int     nIsAlliance     = 0;
    private int     nGiftFlag       = 0;
    private int     arrayNum        = 0;
    private int     fileStorage     = 0;

    /**
     * Fills category, buy number and alliance flag from the caller.
     */
    public BuyDataVO(int nPostNumber, String sRemainderDay, String sPostName, String sFileInfo, String sPostInfo,
                     int nBuyNumber, int nCategory, String sThumbNail, int nIsAlliance) {
        super(nPostNumber, 0, sPostName, sFileInfo);
        this.nPostNumber = nPostNumber;
        this.sRemainderDay = sRemainderDay;
        this.nBuyNumber = nBuyNumber;
        this.nCategory = nCategory;
        this.sThumbNail = sThumbNail;
        this.nIsAlliance = nIsAlliance;
    }

    /**
     * Its parameter order differs from the first constructor: the name comes before the remaining
     * day, and post info comes before file info. Calling the other constructor with the same
     * argument list would therefore put values in the wrong fields.
     */
    public BuyDataVO(int nPostNumber, String sPostName, String sRemainderDay, String sPostInfo, String sFileInfo,
                     int status, String sThumbNail) {
        super(nPostNumber, 0, sPostName, sFileInfo);
        this.nPostNumber = nPostNumber;
        this.sRemainderDay = sRemainderDay;
        // A post built here has a buy number equal to its post number, and its category and
        // alliance flag stay 0.
        this.nBuyNumber = nPostNumber;
        this.sThumbNail = sThumbNail;
        // The status is kept by the parent class, not by a field here.
        setStatus(status);
    }

    public String getsRemainderDay() {
        return sRemainderDay;
    }

    public int getBuyNumber() {
        return nBuyNumber;
    }

    public int getCatrgory() {
        return nCategory;
    }

    public String getThumbNail() {
        return sThumbNail;
    }

    public void setThumbNail(String sThumbNail) {
        this.sThumbNail = sThumbNail;
    }

    public int getAlliance() {
        return nIsAlliance;
    }

    public int getnGiftFlag() {
        return nGiftFlag;
    }

    public int getArrayNum() {
        return arrayNum;
    }

    public int getFileStorage() {
        return fileStorage;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
