/*
 * Passes a play tap on stored data, with the file's path.
 */
package co.kr.torrazo.psapp.listener;

public interface OnStoragePlayClickLinstener {
    void OnStoragePlayClickBtn(String path);
}
