/*
 * Passes a title bar button click, with the View that was clicked.
 */
package co.kr.torrazo.psapp.listener;

import android.view.View;

public interface onTitleBarButtonClickListener {
    void onTitleBarButtonClick(View v);
}
