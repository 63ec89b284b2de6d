/*
 * Binds the files of one purchase (buyDataVO) into list rows, each with a single-line title, a
 * download button and a streaming button. getView inflates a row only when no recycled view is
 * given, and keeps its widgets in a ViewHolder stored as the view's tag. Each bind reads the
 * streaming count, the download state and the alliance count from content-resolver tables, and
 * storageFile scans the disk; together they pick the button colours and the download label. Clicks
 * go to the two listeners set through setCategoryDataClickListener and
 * setOnCategoryPlayClickListener, so both must be set before any row is clicked.
 */
package co.kr.torrazo.psapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.listener.OnCategoryDataClickBtnListener;
import co.kr.torrazo.psapp.listener.OnCategoryPlayClickListener;
import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.util.DialogGroup;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class Category_List_Adapter extends ArrayAdapter<FileInfoVO> {

	String TAG = "log_tag";
	public List<FileInfoVO> fileList;
	public Context mContext;
	public OnCategoryDataClickBtnListener onCategoryDataClickListener;
	public OnCategoryPlayClickListener onCategoryPlayClickListener;
	public BuyDataVO buyDataVO;
	public int resourceId;
	/**
	 * Keyed by buyDataVO.nPostNumber, which is the same for every row, so only the first holder
	 * ever bound is stored.
	 */
	private HashMap<String, ViewHolder>  holderMap;
	int fullWith = 0;
	int BtnLayOut = 0;
	Activity activity;

	/**
	 * activity is kept only for display(); context drives inflation, resources and
	 * content-resolver lookups.
	 */
	public Category_List_Adapter(Activity activity, Context context, int resourceId, List<FileInfoVO> fileList, BuyDataVO buyDataVO) {
		super(context, resourceId, fileList);
		this.activity = activity;
		this.mContext = context;
		this.buyDataVO = buyDataVO;
		this.resourceId = resourceId;
		holderMap = new HashMap<String, ViewHolder>();
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public FileInfoVO getItem(int position) {
		return fileList.get(position);
	}
	
	public class ViewHolder {
		public LinearLayout allLayout;
		public RelativeLayout list_row;
		public Button streaming_btn;
		public Button btn;
		public TextView title;
		public LinearLayout area_text;
		public LinearLayout textLayOut;
		public LinearLayout btn_layout;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		if(convertView == null) {
			holder = new ViewHolder();
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.buydata_fileinfo2, parent, false);
			holder.allLayout = (LinearLayout)convertView.findViewById(R.id.area_mainbg);
			holder.list_row = (RelativeLayout)convertView.findViewById(R.id.area_touch);
			holder.streaming_btn = (Button)convertView.findViewById(R.id.streaming_btn);
			holder.btn = (Button)convertView.findViewById(R.id.download_btn);
			holder.area_text = (LinearLayout)convertView.findViewById(R.id.area_txt);
			holder.btn_layout = (LinearLayout)convertView.findViewById(R.id.btn_layout);
			holder.textLayOut  = (LinearLayout)convertView.findViewById(R.id.textLayOut);
			// The title view is built in code and added to textLayOut once per inflated row.
			// Recycled rows get it back through the tag instead.
			holder.title = new TextView(mContext);
			// The title width is the screen width minus 151dp. For example, a 1080px screen at
			// density 3.0 loses 453px, which leaves 627px for the single-line title.
			int gap = 151;
			int sumWidth = dpToPx(gap);
			Resources res = mContext.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			int lastFullwidth = metrics.widthPixels - sumWidth;//디바이스의 가로
			holder.title.setWidth(lastFullwidth);
			holder.title.setTextColor(Color.BLACK);
			holder.title.setTextSize(12);
			holder.title.setSingleLine();
			holder.textLayOut.addView(holder.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(getItem(position) != null) {
			final FileInfoVO item = getItem(position);
			if(holderMap.get(String.valueOf(buyDataVO.nPostNumber)) == null){
				holderMap.put(String.valueOf(buyDataVO.nPostNumber), holder);
			}
			// The button is reset on every bind because a recycled holder may still carry the
			// state of another row.
			holder.btn.setEnabled(true);
			holder.btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);
			
			// A nonzero streaming count marks the file as already played and greys the button; the
			// default branch restores the layout's text color.
			if(StreamingTable.StreamingCnt(mContext.getContentResolver(),item.getFileName()) == 0){
				holder.streaming_btn.setTextColor(mContext.getResources().getColor(R.color.btn_text_blue));
				holder.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);
			}else{
				holder.streaming_btn.setTextColor(Color.parseColor("#BDBDBD"));
				holder.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_over);
			}
			
			// The tag becomes true only in the downloading state (LocalState 1) and is false
			// otherwise.
			holder.btn.setTag(false);
			holder.title.setText(item.getFileName());
			int LocalState = LocalBuyDataTable.DownFileState(mContext.getContentResolver(), item.getFileName());
			int storageState = storageFile(item.getFileName(), buyDataVO.getnPostNumber());

			// Label choice, for example: LocalState 0 and storageState 0 give "download";
			// LocalState 1 gives "downloading"; LocalState 0 with the file on disk gives
			// "againdown". Combinations matching none of these, such as LocalState 2 with nothing
			// on disk, keep whatever label the view already had.
			if(LocalState == 0 && storageState == 0) {
				holder.btn.setText(mContext.getResources().getString(R.string.download));
				holder.btn.setTag(false);
			}else if(LocalState == 1){
				holder.btn.setText(mContext.getResources().getString(R.string.downloading));
				holder.btn.setTag(true);
			}else if(LocalState == 3 || LocalState == 4 || storageState == 1){
				holder.btn.setText(mContext.getResources().getString(R.string.againdown));
			}
			final ViewHolder finalHolder = holder;

			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A count above 3 shows the limit dialog, and counts 0 to 3 go ahead. The
					// label is changed before the listener call so that the listener receives the
					// "againdown" text with mode 1.
					if(AllianceTable.AllianceCnt(mContext.getContentResolver(),fileList.get(position).getFileName()) > 3){
						DialogGroup.oneBtnDialog(mContext, "제휴영상은 3회까지 다운로드가 가능합니다.");
					}else{
						finalHolder.btn.setText(mContext.getResources().getString(R.string.againdown));
						onCategoryDataClickListener.onCategoryDataClickBtn(buyDataVO, fileList.get(position), finalHolder.btn.getText().toString(), 1);
					}
				}
			});

			holder.streaming_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCategoryPlayClickListener.OnCategoryPlayClickBtn(fileList.get(position).getStreaming(), fileList.get(position).getFileName());
					// A full refresh makes every row read StreamingCnt again, so the pressed
					// file's button can switch to the grey played look.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
		
	}
	/**
	 * Uses the system display density and truncates the result. For example, 151dp at density
	 * 2.625 is 396.375, which becomes 396px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}


	/**
	 * Returns the real display width in pixels, including system decorations. This needs the
	 * activity given to the constructor.
	 */
	public int display(){
		Display display = activity.getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getRealSize(size);

		return size.x;
	}

	public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
		this.onCategoryDataClickListener = listener;
	}

	public void setOnCategoryPlayClickListener(OnCategoryPlayClickListener listener){
		this.onCategoryPlayClickListener = listener;
	}

	/**
	 * Returns 1 if fileName is inside the folder of post nPostNuber on internal id storage or on
	 * the external sdcard, otherwise 0. A folder matches when its entry name contains ".jpg" and
	 * the first piece from Common.splitFileInfo parses to the post number.
	 */
	private int storageFile(String fileName, int nPostNuber){
		String localStoragePath = Common.getIdStorage();
		File localStorageFilePath = new File(localStoragePath);
		// File.list gives null when the path is not a readable directory; that case skips the scan
		// and leaves the result as not found.
		String[] fileList = localStorageFilePath.list();

		String extList[] = null;
		if(Common.isExtSdcard()) {
			File filePath = new File(Common.getExtSdcardPath());
			extList = filePath.list();
		}

		// Shared by both scans; a match on the sdcard overwrites the internal folder name after
		// the internal check has already used it.
		String folderRootPath = "";
		boolean result_ = false;
		// 패키지 폴더 난수 구해오기

		if(fileList != null) {
			for(String retFile : fileList){
				if(retFile.contains(".jpg")){
					try{
						String[] splitName = Common.splitFileInfo(retFile);
						int nPackage = splitName[0] != null ? Integer.parseInt(splitName[0]) : 0;

						if(nPostNuber == nPackage) {
							result_ = true;
							folderRootPath = retFile;
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		boolean local = false;
		if(result_){
			// The matching ".jpg" entry is then listed as a directory and searched for an exact
			// file-name match.
			File fileFolder = new File(Common.getIdStorage() + "/" + folderRootPath);
			String allFileForlder[] = fileFolder.list();
			if(allFileForlder != null) {
				for(String packageName : allFileForlder){
					if(packageName.equals(fileName)){
						local = true;
						break;
					}
				}
			}
		}


		boolean ext = false;
		boolean extResult = false;

		if(extList != null) {
			for(String retFile : extList){
				if(retFile.contains(".jpg")){
					try{
						String[] splitName = Common.splitFileInfo(retFile);
						int nPackage = splitName[0] != null ? Integer.parseInt(splitName[0]) : 0;

						if(nPostNuber == nPackage) {
							extResult = true;
							folderRootPath = retFile;
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if(extResult){
			File fileFolder = new File(Common.getExtSdcardPath() + "/" + folderRootPath);
			String allFileForlder[] = fileFolder.list();
			if(allFileForlder != null) {
				for(String packageName : allFileForlder){
					if(packageName.equals(fileName)){
						ext = true;
						break;
					}
				}
			}
		}

		// Either location is enough to report the file as present.
		if(local || ext){
			return 1;
        } else {
			return 0;
		}
	}
}
