/*
 * Reports that a list changed, with an int code for the operation.
 */
package co.kr.torrazo.psapp.listener;

public interface onListChangeListener {
    void onListChanged(int op);
}
