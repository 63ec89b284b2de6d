package co.kr.torrazo.psapp.listener;

import co.kr.torrazo.psapp.fragment.StorageCategoryFragment.LocalTitleVO;

import java.util.List;

/**
 * Drag support for the storage list.
 */
public class StudentItemTouchHelperCallback {
    /**
     * The hidden children of the post collapsed last, or null once it is expanded again.
     */
    private static List<LocalTitleVO> childList;

    public static void listChildBtn(List<LocalTitleVO> children) {
        childList = children;
    }
}
