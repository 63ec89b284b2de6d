package co.kr.torrazo.psapp.listener;

public interface OnCategoryPlayClickListener {
    void OnCategoryPlayClickBtn(String _lowurl_bigImg, String fileIdx);
}
