/*
 * Wraps one inflated row view and gives typed access to its child widgets. Each getter runs
 * findViewById on base the first time it is called and keeps the result in a field, so later calls
 * on the same wrapper return the cached widget without searching the view tree again.
 */
package co.kr.torrazo.psapp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;

public class BuyDataEntryWrapper {

	/**
	 * The row all lookups search; cached widgets belong to this view, so one wrapper must stay
	 * with one row view.
	 */
	View base;
	TextView txt_title = null;
	TextView txt_remainderday = null;
	Button btn_seefile = null;
	Button btn_gift = null;
	ViewGroup area_download = null;
	TextView txt_filename = null;
	Button btn_download = null;
	Button btn_play = null;
	ProgressBar pb_download = null;
	TextView txt_download = null;
	CheckBox del_check = null;
	ImageView buyitem_img = null;
	
	Button streaming_btn = null;
	Button download_btn = null;
	
	public BuyDataEntryWrapper(View base) {
		this.base = base;
	}

	/**
	 * If the id is absent, findViewById returns null, the field stays null and the search repeats
	 * on every call.
	 */
	public CheckBox getDel_check() {
		if (del_check == null) {
			del_check = (CheckBox) base.findViewById(R.id.del_check);
		}
		return del_check;
	}
	
	/**
	 * Has no "get" prefix, unlike the other getters, but caches its view the same way.
	 */
	public ImageView buyitem_img() {
		if (buyitem_img == null) {
			buyitem_img = (ImageView) base.findViewById(R.id.buyitem_img);
		}
		return buyitem_img;
	}
	
	public TextView getTxt_title() {
		if (txt_title == null) {
			txt_title = (TextView) base.findViewById(R.id.txt_title);
		}
		return txt_title;
	}

	public TextView getTxt_remainderday() {
		if (txt_remainderday == null) {
			txt_remainderday = (TextView) base
					.findViewById(R.id.txt_remainderday);
		}
		return txt_remainderday;
	}

	public Button getBtn_seefile() {
		if (btn_seefile == null) {
			btn_seefile = (Button) base.findViewById(R.id.btn_seefile);
		}
		return btn_seefile;
	}
	
	public Button getBtn_gift() {
		if (btn_gift == null) {
			btn_gift = (Button) base.findViewById(R.id.btn_gift);
		}
		return btn_gift;
	}

	/**
	 * The cast requires area_download to be a ViewGroup in the layout; any other view type throws
	 * ClassCastException.
	 */
	public ViewGroup getArea_download() {
		if (area_download == null) {
			area_download = (ViewGroup) base.findViewById(R.id.area_download);
		}

		return area_download;
	}

	public TextView getTxt_filename() {
		if (txt_filename == null) {
			txt_filename = (TextView) base.findViewById(R.id.txt_filename);
		}
		return txt_filename;
	}

	public Button getBtn_download() {
		if (btn_download == null) {
			btn_download = (Button) base.findViewById(R.id.btn_download);
		}
		return btn_download;
	}

	/**
	 * streaming_btn and download_btn are separate ids from btn_play and btn_download, each cached
	 * in its own field.
	 */
	public Button getBtn_Streaming() {
		if (streaming_btn == null) {
			streaming_btn = (Button) base.findViewById(R.id.streaming_btn);
		}
		return streaming_btn;
	}
	
	/**
	 * Returns download_btn, not btn_download; getBtn_download returns btn_download.
	 */
	public Button getBtn_Download_() {
		if (download_btn == null) {
			download_btn = (Button) base.findViewById(R.id.download_btn);
		}
		return download_btn;
	}
	
	public Button getBtn_play() {
		if (btn_play == null) {
			btn_play = (Button) base.findViewById(R.id.btn_play);
		}
		return btn_play;
	}
	
	public ProgressBar getPb_download() {
		if (pb_download == null) {
			pb_download = (ProgressBar) base.findViewById(R.id.pb_download);
		}
		return pb_download;
	}

	public TextView getTxt_download() {
		if (txt_download == null) {
			txt_download = (TextView) base.findViewById(R.id.txt_download);
		}
		return txt_download;
	}

}
