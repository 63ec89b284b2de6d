/*
 * Passes a click on a file's button, with its bought post, file, button text and status.
 */
package co.kr.torrazo.psapp.listener;

import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;

public interface OnCategoryDataClickBtnListener {
    void onCategoryDataClickBtn(BuyDataVO buyDataVO, FileInfoVO dataInfoVO, String btnTxt, int status);
}
