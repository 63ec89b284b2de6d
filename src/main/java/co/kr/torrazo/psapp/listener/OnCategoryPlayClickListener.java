/*
 * Passes a play tap, with the stream URL and the file's name.
 */
package co.kr.torrazo.psapp.listener;

public interface OnCategoryPlayClickListener {
    void OnCategoryPlayClickBtn(String streamingUrl, String fileName);
}
