/*
 * Passes a see-file tap, with the position of the tapped item.
 */
package co.kr.torrazo.psapp.listener;

public interface OnCategorySeeFileClickLinstener {
    void onCategorySeeFileClickBtn(int position);
}
