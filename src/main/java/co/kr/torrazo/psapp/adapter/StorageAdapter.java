/*
 * Shows stored purchases in a RecyclerView as one flat titleList in which each header row (one
 * post) is followed by its child rows (files); getType on each item picks the row kind. Tapping a
 * header either toggles its delete flag (in check mode, set with setCheck) or collapses and
 * expands its children. It does this by moving child items between titleList and the header's
 * invisibleChildren and notifying the exact index range. Playback goes through
 * OnStoragePlayClickLinstener, which must be set before a play tap. The check helpers and
 * delBuyData change the same list object the constructor received, so the caller sees those
 * changes.
 */
package co.kr.torrazo.psapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.fragment.StorageCategoryFragment;
import co.kr.torrazo.psapp.fragment.StorageCategoryFragment.LocalTitleVO;
import co.kr.torrazo.psapp.listener.OnStoragePlayClickLinstener;
import co.kr.torrazo.psapp.listener.StudentItemTouchHelperCallback;
import co.kr.torrazo.psapp.util.PreferencesManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	String TAG = "log_tag";
	private List<StorageCategoryFragment.LocalTitleVO> titleList;
	private Activity mContext;
	private ImageLoader imageLoader;
	private Fragment mFragment;
	private boolean check;
	private PreferencesManager pm;
	private OnStartDragListener mStartDragListener;

	public static final int HEADER = 0;
	public static final int CHILD = 1;

	public OnStoragePlayClickLinstener onStoragePlayClickLinstener;

	private HashMap<String, RecyclerView.ViewHolder> holderMap;

	/**
	 * Always holds the header holder bound most recently.
	 */
	private Header_ViewHolder header_viewHolder_;

	/**
	 * Static, so a value set by arrayBtn on one adapter is seen by every instance.
	 */
	private static boolean returns = true;

	/**
	 * Attached to every header checkbox on bind, so it must be set through setCheckListener before
	 * headers are bound.
	 */
	private CompoundButton.OnCheckedChangeListener mListener;

	public interface OnStartDragListener {

		/**
		* Called when a view is requesting a start of a drag.
		*
		* @param viewHolder
		*            The holder of the view to drag.
		*/
		void onStartDrag(StorageAdapter.Header_ViewHolder viewHolder);
	}

	/**
	 * The activity is taken from the fragment here, so the fragment must be attached at this
	 * point; child holders need it for resources and for the title view.
	 */
	public StorageAdapter(Fragment frament, List<StorageCategoryFragment.LocalTitleVO> titleList, OnStartDragListener dragListener, PreferencesManager pm) {
		this.titleList = titleList;
		this.mContext = frament.getActivity();
		this.mFragment = frament;
		holderMap = new HashMap<String, RecyclerView.ViewHolder>();
		imageLoader = ImageLoader.getInstance();
		this.mStartDragListener = dragListener;
		this.pm = pm;
	}



	/**
	 * As in the header rows, the title is created in code, here with the screen width minus 92dp.
	 * For example, a 1080px screen at density 3.0 gives 1080 − 276 = 804px.
	 */
	class Child_ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout list_row;
		public Button streaming_btn;
		public TextView title;
		public LinearLayout textLayOut;
		public Child_ViewHolder(View view) {
			super(view);
			list_row = (RelativeLayout)view.findViewById(R.id.area_touch);
			streaming_btn = (Button)view.findViewById(R.id.streaming_btn);
			textLayOut  = (LinearLayout)view.findViewById(R.id.textLayOut);
			title = new TextView(mContext);
			int gap = 92;
			int sumWidth = dpToPx(gap);
			Resources res = mContext.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			int fullWith =   metrics.widthPixels;//디바이스의 가로
			int lastFullwidth = fullWith - sumWidth;
			title.setWidth(lastFullwidth);
			title.setTextColor(Color.BLACK);
			title.setTextSize(12);
			title.setSingleLine();
			textLayOut.addView(title);
		}
	}

	public class Header_ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout h_list_row;
		public TextView h_title;
		public CheckBox delcheck;
		public ProgressBar progress;
		/**
		 * Links the holder back to its item so the click handler can find the header's current
		 * index with indexOf, even after rows have been inserted or removed above it.
		 */
		public LocalTitleVO refferalItem;
		public Header_ViewHolder(View view) {
			super(view);
			h_list_row = (RelativeLayout)view.findViewById(R.id.storage_list_row_id);
			h_title = (TextView)view.findViewById(R.id.storage_item_title);
			delcheck  = (CheckBox)view.findViewById(R.id.del_check);
		}
	}

	/**
	 * Types other than HEADER or CHILD make onCreateViewHolder return null.
	 */
	@Override
	public int getItemViewType(int position) {
		return titleList.get(position).getType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		switch (viewType) {
			case HEADER:
				LayoutInflater infalInflater2 = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater2.inflate(R.layout.storage_item_header, parent, false);
				return new Header_ViewHolder(v);
			case CHILD:
				LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater.inflate(R.layout.storage_item_child, parent, false);
				return new Child_ViewHolder(v);
			default:
				return null;
		}
	}



	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final LocalTitleVO item = getItem(position);
		if(item != null) {
			switch (item.getType()) {
				case CHILD:
					final Child_ViewHolder holder_c = (Child_ViewHolder) holder;
					// Both storage values bind the same way. The path passed on is localPath + "/"
					// + fileName; for example, "/a" and "x.mp4" give "/a/x.mp4".
					if(item.getStorage() == 0) {
						holder_c.title.setText(item.getFileName());
						holder_c.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);
						// Without a local path the button tells that the file is missing when pressed.
						if(item.getLocalPath() != null) {
							holder_c.streaming_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onStoragePlayClickLinstener.OnStoragePlayClickBtn(item.getLocalPath() + "/" +item.getFileName());
								}
							});
						}else{
							holder_c.streaming_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(mContext, "파일이 없습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						holder_c.title.setText(item.getFileName());

						holder_c.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);
						if(item.getLocalPath() != null) {
							holder_c.streaming_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onStoragePlayClickLinstener.OnStoragePlayClickBtn(item.getLocalPath() + "/" +item.getFileName());
								}
							});
						}else{
							holder_c.streaming_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(mContext, "파일이 없습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					break;
				case HEADER:
					final Header_ViewHolder holder_h = (Header_ViewHolder) holder;
					header_viewHolder_ = holder_h;
					holder_h.refferalItem = item;
					holder_h.h_title.setText(item.getPostName());
					// The position tag lets the row's click handler find the item by index.
					holder_h.delcheck.setTag(position);
					holder_h.h_list_row.setTag(position);
					// The checkbox shows only in check mode, and its state is restored from the
					// item because holders are reused.
					holder_h.delcheck.setVisibility(check?View.VISIBLE:View.GONE);
					holder_h.delcheck.setChecked(item.isCheck());
					holder_h.delcheck.setOnCheckedChangeListener(mListener);

					holder_h.h_list_row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// In check mode a tap flips the item's flag and mirrors it on the
							// checkbox; setChecked then also triggers the check listener.
							if (check) {
								int pos = (Integer) v.getTag();
								LocalTitleVO vo = titleList.get(pos);
								vo.setCheck(!vo.isCheck());
								holder_h.delcheck.setChecked(vo.isCheck());
								titleList.set(pos, vo);
							} else {

								if(item.getStorage() == 0) {
									// child List Cutting!!!!!!!!!!!!!!!!!!!!!
									if(item.invisibleChildren == null) {
										item.invisibleChildren = new ArrayList<LocalTitleVO>();
										int pos = titleList.indexOf(holder_h.refferalItem);
										int temp = 0;
										// The size check stops the loop at the end of the list
										// when the header is last.
										while (titleList.size() > pos+1 && titleList.get(pos+1).getType() == CHILD) {
											item.invisibleChildren.add(titleList.remove(pos + 1));
											temp ++;
										}
										notifyItemRangeRemoved(pos+1, temp);

										// The hidden children are passed to the touch helper;
										// after an expand it receives null again.
										StudentItemTouchHelperCallback.listChildBtn(item.invisibleChildren);

									} else if (item.getFileList().size() > 1 && item.invisibleChildren != null) {
										// child List Adding!!!!!!!!!!!!!!!!!!!!!
										int pos = titleList.indexOf(holder_h.refferalItem);

										// Hidden children are reinserted right after the header in
										// their saved order. With the header at 2 and three
										// children, temp runs from 3 to 6, so
										// notifyItemRangeInserted(3, 6 − 2 − 1 = 3).
										int temp = pos + 1;
										int startPos = pos + 1;
										for (LocalTitleVO vo : item.invisibleChildren) {
											// Detail is toggled once per child, so an odd number
											// of children flips it and an even number leaves it as
											// it was.
											item.setDetail(!item.isDetail());
											titleList.add(temp, vo);
											temp++;
										}
										notifyItemRangeInserted(startPos, temp-pos-1);
										// Resetting to null makes the next tap collapse again.
										item.invisibleChildren = null;
										StudentItemTouchHelperCallback.listChildBtn(null);
									} else if(item.getFileList().size() == 1 && item.invisibleChildren != null) {
										if(item.getLocalPath() != null) {
											onStoragePlayClickLinstener.OnStoragePlayClickBtn(item.getLocalPath() + "/" + item.getFileName());
										} else {
											Toast.makeText(mContext, "파일이 없습니다.", Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									// Same collapse and expand as above, but the ext file list
									// decides between expanding and playing.
									if(item.invisibleChildren == null) {
										item.invisibleChildren = new ArrayList<LocalTitleVO>();
										int pos = titleList.indexOf(holder_h.refferalItem);
										int temp = 0;
										int nextPos = pos + 1;
										while (titleList.size() > pos+1 && titleList.get(pos+1).getType() == CHILD) {
											item.invisibleChildren.add(titleList.remove(pos + 1));
											temp ++;
										}
										notifyItemRangeRemoved(nextPos, temp);

										StudentItemTouchHelperCallback.listChildBtn(item.invisibleChildren);

									} else if (item.getExtFileList().size() > 1 && item.invisibleChildren != null) {
										// child List Adding!!!!!!!!!!!!!!!!!!!!!
										int pos = titleList.indexOf(holder_h.refferalItem);

										int temp = pos + 1;
										int startPos = pos + 1;
										for (LocalTitleVO vo : item.invisibleChildren) {
											item.setDetail(!item.isDetail());
											titleList.add(temp, vo);
											temp++;
										}
										notifyItemRangeInserted(startPos, temp-pos-1);
										item.invisibleChildren = null;
										StudentItemTouchHelperCallback.listChildBtn(null);
									} else if(item.getExtFileList().size() == 1 && item.invisibleChildren != null) {
										if(item.getLocalPath() != null) {
											onStoragePlayClickLinstener.OnStoragePlayClickBtn(item.getLocalPath() + "/" + item.getFileName());
										} else {
											Toast.makeText(mContext, "파일이 없습니다.", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
					});

				// The HEADER case falls through to here, where it only breaks.
				default:
					break;
			}
		}
	}

	public LocalTitleVO getItem(int position) {
		return titleList.get(position);
	}

	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	public int getItemCount() {
		return titleList.size();
	}
	/**
	 * Does not refresh anything; checkbox visibility changes only when rows are next bound.
	 */
	public void setCheck (boolean check) {
		this.check = check;
	}
	/**
	 * Removes the first element equal to dataVO and refreshes all rows; returns false and changes
	 * nothing when it is absent.
	 */
	public boolean delBuyData(LocalTitleVO dataVO) {
		boolean found = titleList.contains(dataVO);
		if(found) {
			titleList.remove(dataVO);
			notifyDataSetChanged();
		}
		return found;
	}
	/**
	 * Sets the flag on headers and children alike, then refreshes all rows.
	 */
	public void setAllChecked(boolean check) {
		int size = titleList.size();
		LocalTitleVO vo;
		for(int i = 0; i < size; i++) {
			vo = titleList.get(i);
			vo.setCheck(check);
			titleList.set(i, vo);
		}
		notifyDataSetChanged();
	}
	/**
	 * Counts checked rows of both kinds.
	 */
	public int getChecked() {
		int checked = 0;
		int size = titleList.size();
		for(int i = 0; i < size; i++) {
			if(titleList.get(i).isCheck())
				checked++;
		}
		return checked;
	}
	/**
	 * Returns the index of the first checked row. It returns 0 both when nothing is checked and
	 * when row 0 is checked, so check getChecked first.
	 */
	public int getCkeckedIdx() {
		int checked = 0;
		int size = titleList.size();
		for(int i = 0; i < size; i++) {
			if(titleList.get(i).isCheck()) {
				checked = i;
				break;
			}
		}
		return checked;
	}

	public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public void setOnStoragePlayClickLinstener(OnStoragePlayClickLinstener listener) {
		this.onStoragePlayClickLinstener = listener;
	}

	/**
	 * "완료" sets the shared flag to false; any other text, including null, sets it to true.
	 */
	public void arrayBtn(String Btn){
		if("완료".equals(Btn)){
			returns = false;
		}else{
			returns = true;
		}
	}
}
