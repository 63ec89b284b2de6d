/*
 * Holds a post's name, number and thumbnail, with strings defaulting to empty and the number to 0;
 * each setter returns this so calls can be chained.
 */
package co.kr.torrazo.psapp.model;

public class StorageFileVO {
    private String postName = "";
    private int postNumber = 0;
    private String thumbnail = "";

    public String getPostName() {
        return postName;
    }

    public StorageFileVO setPostName(String postName) {
        this.postName = postName;
        return this;
    }

    public int getPostNumber() {
        return postNumber;
    }

    public StorageFileVO setPostNumber(int postNumber) {
        this.postNumber = postNumber;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public StorageFileVO setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }
}
