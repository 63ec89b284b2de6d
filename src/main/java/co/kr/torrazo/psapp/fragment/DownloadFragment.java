/*
 * Shows the downloads stored in DownloadDataTable as an expandable list with one group per post
 * number, and drives the bound FTPServiceHandler to start, pause, resume and cancel them. onCreate
 * binds the service and builds the adapter over mDonwloadList, and onResume reloads that list from
 * the content resolver. Once connected, the service gets mHandler, whose messages keyed by
 * "ftppath" set the status on both the file and its group and then redraw the list. Each child
 * row's button moves a file through status codes 0 to 4 and writes them to the table. An edit mode
 * shows check boxes and a delete bar that removes checked posts from the table and the list.
 */
package co.kr.torrazo.psapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.base.BaseFragment;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.listener.OnCategorySeeFileClickLinstener;
import co.kr.torrazo.psapp.listener.onListChangeListener;
import co.kr.torrazo.psapp.listener.onTitleBarButtonClickListener;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.PreferencesManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is the listener for the adapter's check boxes and expand buttons, the service's
 * list-change callback and the title bar button, so all of these route back into this instance.
 */
public class DownloadFragment extends BaseFragment implements onListChangeListener, OnCategorySeeFileClickLinstener, CompoundButton.OnCheckedChangeListener, onTitleBarButtonClickListener {

	/**
	 * Set in onCreate to the newest instance. It is passed to the adapter and the service as a
	 * listener, and the handler uses it to show toasts.
	 */
	public static DownloadFragment mContext;
	public static String TAG = "log_tag";
	private ExpandableListView listView = null;
	private Button delete , all_check;
	private TextView noExistTitle;
	private LinearLayout noExistLayout,edit_layout;

	private boolean mPaused = false;
	private boolean mRestart = false;
	private boolean isAllCheck;
	private DownloadAdapter adapter;
	/**
	 * Stays null until onServiceConnected runs. The delete button, the handler and the row buttons
	 * call it without a null check, so they need the service to be connected first.
	 */
	public static FTPServiceHandler mBinder;
	/**
	 * The adapter gets this same list object as titleList. Clearing or filling it here changes
	 * what the adapter shows, and removals inside the adapter change it here.
	 */
	private List<DownTitleVO> mDonwloadList = new ArrayList<DownTitleVO>();
	/**
	 * Set by newInstance before the service connects. onServiceConnected reads it to choose
	 * between starting and resuming a download.
	 */
	private static String btnTxt;
	private static int postNumbers;
	private UserDataVO mUserDataVO = null;
	/**
	 * Label of the title bar's left button. onResume puts it back, so the edit-mode label survives
	 * a rebuilt view.
	 */
	private String text = "";
	public boolean isEdit = false;
	/**
	 * Set to 1 when the service connection expands a running group. getGroupView resets it to 0
	 * the first time it draws a running group, and shows the close arrow on that group.
	 */
	public int opensts = 0;
	private int checkCnt;
	private ProgressBar down_progress_center;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the adapter is given its listeners below, because it is what gets
		// passed.
		mContext=this;
		mUserDataVO = UserDataTable.findUser(getActivity().getContentResolver());
	    pm = new PreferencesManager(getActivity());
	    // BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later on the
	    // main thread, so mBinder is not yet set while onCreate runs.
	    getActivity().bindService(new Intent(getActivity(),FTPServiceHandler.class), serviceConnection, Context.BIND_AUTO_CREATE);
	    text = "편집";
	    
	    // The adapter constructor calls getActivity(), so it needs the fragment to be attached. It
	    // is attached by the time onCreate runs.
	    adapter = new DownloadAdapter(mDonwloadList);
		adapter.setCheckListener(mContext);
		adapter.setOnCategorySeeFileClickLinstener(mContext);
	}
	
	/**
	 * Builds no fragment. It only stores values in static fields, so it has to be called before
	 * the service connects if btnTxt is to take effect.
	 */
	public static void newInstance(int postNumber, String status) {
		postNumbers = postNumber;
		btnTxt = status;
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// down_progress_center is looked up in onActivityCreated, which runs before onResume.
		down_progress_center.setVisibility(View.GONE);
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT,"다운로드");
		// The view is rebuilt with the layout's default visibility, so the edit bar is shown again
		// when the saved label is the one set by leftButton on entering edit mode.
		mParent.getLeftButton().setText(text);
		if(text.equals("완료"))
			edit_layout.setVisibility(View.VISIBLE);
	    setOnTitleBarButtonClickListener(this);
		// onListChanged only reacts while the page count is 4, so this call marks this page as the
		// current one.
		Common.SetPageCnt(4);
		getDonwContentList();
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Detaching and reattaching rebuilds the view and runs onActivityCreated and onResume
	    // again, which reloads the list each time the page becomes visible.
	    if (isVisibleToUser) {
	    	FragmentTransaction ft = getFragmentManager().beginTransaction();
		    	ft.detach(this).attach(this).commit();
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView. onResume uses them, so this step
		// must run first.
		View v = getView();
		down_progress_center = (ProgressBar)v.findViewById(R.id.down_progress_center);
		noExistLayout = (LinearLayout)v.findViewById(R.id.noexist_layout);
		noExistTitle = (TextView)v.findViewById(R.id.no_data_title);
		listView = (ExpandableListView)v.findViewById(R.id.down_list);
		edit_layout = (LinearLayout) v.findViewById(R.id.edit_layout);
		
		all_check = (Button)v.findViewById(R.id.all_check);
		all_check.setOnClickListener(ClickListener);
		delete = (Button)v.findViewById(R.id.delete);
		delete.setOnClickListener(ClickListener);
		
		noExistTitle.setText("다운로드 자료가 없습니다.");
		
		listView.setAdapter(adapter);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		System.out.println("unbindService");
		// After unbinding, a paused transfer is cancelled. The host activity is then finished, so
		// destroying this fragment also closes its activity.
		getActivity().unbindService(serviceConnection);
		
		if(mBinder != null)
		{
			if(mBinder.isPause())
				mBinder.cancleDownload();
		}
		getActivity().finish();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
	
	/**
	 * Groups the table rows by post number, in table order, and takes the group's name, file name,
	 * status and thumbnail from the first file of that post. Example with rows for posts 7, 7, 9:
	 * the first row creates group 7. The second matches group 7 at i=0. The third misses at i=0,
	 * which is also size-1, so it creates group 9.
	 */
	public void getDonwContentList()
	{
		// The list is shared with the adapter, so clearing it first keeps groups from appearing
		// twice on reload.
		mDonwloadList.clear();
		
		List<DownloadDataVO> entry = new ArrayList<DownloadDataVO>(DownloadDataTable.fetchCategoryContent(getActivity().getContentResolver()));

		List<DownTitleVO> result = new ArrayList<DownTitleVO>();
		
		// When the table is empty, the list stays cleared and only the adapter is refreshed.
		// noExistLayout keeps whatever visibility it already had.
		if(entry.size() > 0)
		{
			for(DownloadDataVO data : entry)
			{
				if(result.size() == 0)
				{
					DownTitleVO vo = new DownTitleVO(data.getPostName(), data.getPostNumber(), data.getFileName(),data.getStatus(),data.getThumnail());
					vo.getFileList().add(data);
					result.add(vo);
				}
				else
				{
					final int size = result.size();
					for (int i = 0; i < size; i++)
					{
						DownTitleVO title = result.get(i);
						if (data.getPostNumber() == title.getPostNumber())
						{
							title.getFileList().add(data);
							break;
						}
						else if (i == size -1)// 끝까지 왔는데 없으면 새로 추가
						{
							DownTitleVO vo = new DownTitleVO(data.getPostName(), data.getPostNumber(), data.getFileName(),data.getStatus(),data.getThumnail());
							if(result.contains(vo))
								continue;
							
							vo.getFileList().add(data);
							result.add(vo);
						}
					}
				}
			}
			mDonwloadList.addAll(result);
			// Shows the empty message only when grouping produced no groups.
			noExistLayout.setVisibility(mDonwloadList.size() < 1 ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
			
		}else{

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCategorySeeFileClickBtn(int position) {
		// The group's isDetail flag mirrors whether it is expanded. getGroupView's button handler
		// reads that flag after this call to choose the open or close arrow.
		if(listView.isGroupExpanded(position))
		{
			listView.collapseGroup(position);
			adapter.getGroup(position).setDetail(false);
		}
		else
		{
			listView.expandGroup(position);
			adapter.getGroup(position).setDetail(true);
			
			// Selecting the last group scrolls it into view, so the children just expanded below
			// it can be seen.
			if(position == mDonwloadList.size() - 1)
			{
				listView.setSelectedGroup(position);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onListChanged(int op) {
		// The service passes op 3 through setOnListChangeListener. StorageFragmentActivity is
		// opened with menu_code 2 only while this page is the current one (page count 4).
		if(op == 3 && Common.getPageCnt() == 4)
		{
			Intent intent = new Intent(getActivity(),StorageFragmentActivity.class);
			intent.putExtra("menu_code", 2);
			intent.putExtra("storage", "storage");
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the group position that getGroupView set on this check box, so it indexes
		// mDonwloadList directly. On a recycled row, setChecked in getGroupView fires this with
		// the new tag and that group's own value.
		int index = (Integer) buttonView.getTag();
		
		DownTitleVO d = mDonwloadList.get(index);
		d.setCheck(isChecked);
		mDonwloadList.set(index, d);
		// Records how many groups are checked after each change.
		checkCnt = adapter.getChecked();
	}
	
	/**
	 * Builds a parenthesised, comma-separated list of the post numbers of the checked groups. For
	 * example, checked groups for posts 12 and 30 give "(12,30)". With nothing checked it returns
	 * ")", so the delete path calls it only after getChecked() is above 0.
	 */
	public String getDelFileIdx()
	{
		StringBuffer sb = new StringBuffer();
		int checkedCount = 0;
		for(int i = 0; i <  mDonwloadList.size(); i++)
		{
			if(mDonwloadList.get(i).isCheck)
			{
				if(checkedCount==0)
				{
					sb.append("(");
					sb.append(mDonwloadList.get(i).getPostNumber());
				}
				else if(checkedCount == mDonwloadList.size() -1){
					sb.append(",");
					sb.append(mDonwloadList.get(i).getPostNumber());
				}
				else
				{
					sb.append(",");
					sb.append(mDonwloadList.get(i).getPostNumber());
				}
				checkedCount++;
			}	
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Walks backwards so that removing index i does not shift the entries still to be visited.
	 * This changes only the in-memory list; the table rows are deleted separately.
	 */
	public void delFileIdx()
	{
		for(int i = mDonwloadList.size()-1; i>=0; i--)
		{
			try{
				if(mDonwloadList.get(i).isCheck)
					mDonwloadList.remove(i);
			}catch(Exception e)
			{
				
			}
		}
		noExistLayout.setVisibility(mDonwloadList.size() < 1 ? View.VISIBLE : View.GONE);
		
	}
	public View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_check:
				// Flips between checking and unchecking every group. The button background shows
				// which state is now set.
				isAllCheck = !isAllCheck;
				adapter.setAllChecked(isAllCheck);
				adapter.notifyDataSetChanged();
				all_check.setBackgroundResource( isAllCheck ? R.drawable.all_check_select_on : R.drawable.all_check_select);
				break;
			case R.id.delete:
				if(adapter.getChecked() > 0)
				{
					// The delete order matters. The table delete reads the check flags through
					// getDelFileIdx, so it runs before delFileIdx removes the checked groups. Any
					// running transfer is then cancelled, whatever post it belongs to.
					DownloadDataTable.deletePost(getActivity().getContentResolver(), getDelFileIdx());
					mBinder.cancleDownload();
					delFileIdx();
					down_progress_center.setVisibility(View.GONE);
					disableEditMode();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Entering edit mode shows the delete bar and the check boxes. Pressing again leaves edit mode
	 * through disableEditMode.
	 */
	public void leftButton()
	{
		if(!isEdit){
			isEdit = true;
			edit_layout.setVisibility(View.VISIBLE);
			text = "완료";
			mParent.getLeftButton().setText("완료");
			adapter.setCheck(true);
			adapter.notifyDataSetChanged();
		}
		else
		{
			disableEditMode();
		}
	}
	public boolean getEditMode()
	{
		return isEdit;
	}
	public void setEditMode(boolean edit)
	{
		isEdit = edit;
	}
	/**
	 * Inverts isEdit instead of setting it to false. Both callers reach it while isEdit is true:
	 * leftButton's else branch, and the delete button, which sits in the bar that is only shown in
	 * edit mode.
	 */
	public void disableEditMode()
	{
		isEdit = !isEdit;
		edit_layout.setVisibility(View.GONE);
		text = "편집";
		mParent.getLeftButton().setText("편집");
		adapter.setCheck(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTitleBarButtonClick(View v) {
		leftButton();
	
	}

	
	/**
	 * One list group per post. fileList holds that post's files, status uses the same codes as the
	 * child rows, isCheck is the edit-mode selection and isDetail tracks whether the group is
	 * expanded.
	 */
	public static class DownTitleVO
	{
		boolean isCheck;
		boolean isDetail = false;
		List<DownloadDataVO> fileList = new ArrayList<DownloadDataVO>();
		String postName;
		int postNumber;
		String fileName;
		int status;
		String thumnail;

		public DownTitleVO() {
			
		}
		
		public DownTitleVO(String postName, int postNumber, String fileName, int status, String thumnail) {
			this.postName = postName;
			this.postNumber = postNumber;
			this.fileName = fileName;
			this.status = status;
			this.thumnail = thumnail;
		}
		
		public boolean isCheck() {
			return isCheck;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Returns this so that calls can be chained.
		 */
		public DownTitleVO setStatus(int status) {
			this.status = status;
			return this;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

		public String getThumnail() {
			return thumnail;
		}

		public DownTitleVO setThumnail(String thumnail) {
			this.thumnail = thumnail;
			return this;
		}

		public String getPostName() {
			return postName;
		}

		public void setPostName(String postName) {
			this.postName = postName;
		}



		public int getPostNumber() {
			return postNumber;
		}



		public void setPostNumber(int postNumber) {
			this.postNumber = postNumber;
		}



		public List<DownloadDataVO> getFileList() {
			return fileList;
		}



		public boolean isDetail() {
			return isDetail;
		}



		public void setDetail(boolean isDetail) {
			this.isDetail = isDetail;
		}
	}
	
	/**
	 * Receives the service's messages. Each Bundle is checked for one flag in this order:
	 * downstart, downstop, downsuccess, downfail, memorylack. The file whose getFtpFileName()
	 * equals "ftppath" gets status 1, 4, 3, 0 or 0 respectively, on both the file and its group.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(bundle != null)
			{
				try{
					// dismissDialog throws if no dialog with that id was shown, so the exception
					// is swallowed and the message is still handled.
					getActivity().dismissDialog(CommonActivity.DIALOG_SIMPLE_PROGRESS);
				}catch (Exception e) {
				}
					
				if(bundle.getBoolean("downstart", false))
				{
					
					String ftpPath = bundle.getString("ftppath");
					if(mDonwloadList != null)
					{
						for(int i=0; i < mDonwloadList.size(); i++)
						{
							DownTitleVO dvo = mDonwloadList.get(i);
							for(DownloadDataVO vo : dvo.getFileList())
							{
								// This break leaves only the inner loop, so the remaining groups
								// are still scanned for the same path.
								if(ftpPath.equals(vo.getFtpFileName()))
								{
									dvo.setStatus(1);
									vo.setStatus(1);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
						System.out.println("download start");
						
					}
				}
				else if(bundle.getBoolean("downstop", false))
				{
					
					String ftpPath = bundle.getString("ftppath");
					if(mDonwloadList != null)
					{
						for(int i=0; i < mDonwloadList.size(); i++)
						{
							DownTitleVO dvo = mDonwloadList.get(i);
							for(DownloadDataVO vo : dvo.getFileList())
							{
								if(ftpPath.equals(vo.getFtpFileName()))
								{
									dvo.setStatus(4);
									vo.setStatus(4);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
						System.out.println("download start");	
					}
				}
				else if(bundle.getBoolean("downsuccess", false))
				{
					String ftpPath = bundle.getString("ftppath");
					if(mDonwloadList != null)
					{
						for(int i=0; i < mDonwloadList.size(); i++)
						{
							DownTitleVO dvo = mDonwloadList.get(i);
							for(DownloadDataVO vo : dvo.getFileList())
							{
								if(ftpPath.equals(vo.getFtpFileName()))
								{
									dvo.setStatus(3);
									vo.setStatus(3);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					System.out.println("download success");
				}
				else if(bundle.getBoolean("downfail", false))
				{
					String ftpPath = bundle.getString("ftppath");
					String strMsg = bundle.getString("showtoast");
					if(mDonwloadList != null)
					{
						for(int i=0; i < mDonwloadList.size(); i++)
						{
							DownTitleVO dvo = mDonwloadList.get(i);
							for(DownloadDataVO vo : dvo.getFileList())
							{
								// Each file that does not match restarts the service once if
								// mRestart is set. The pause branch of the row button sets that
								// flag. The flag is cleared right away, so only one restart
								// happens per failure message.
								if(!ftpPath.equals(vo.getFtpFileName()))
								{
									if(mRestart)
									{ 
										System.out.println("download restart!!");
										mBinder.startDownload();
										mRestart = false;
									}
									continue;
								}
								
								dvo.setStatus(0);
								vo.setStatus(0);
								System.out.println("download fail : " + vo.getFileName());
								adapter.notifyDataSetChanged();
								break;
								
							}
							
						}
					}
					// "showtoast" is optional. A toast appears only when the service supplied
					// text.
					if (strMsg != null) {
						Toast.makeText(mContext.getActivity(), strMsg, Toast.LENGTH_SHORT).show();
					}
				}
				else if(bundle.getBoolean("memorylack", false))
				{
					String ftpPath = bundle.getString("ftppath");
					if(mDonwloadList != null)
					{
						for(int i=0; i < mDonwloadList.size(); i++)
						{
							DownTitleVO dvo = mDonwloadList.get(i);
							for(DownloadDataVO vo : dvo.getFileList())
							{
								if(!ftpPath.equals(vo.getFtpFileName()))
									continue;
								
								dvo.setStatus(0);
								vo.setStatus(0);
								System.out.println("download fail : " + vo.getFileName());
								adapter.notifyDataSetChanged();
								break;
								
							}
							
						}
					}
					// On this message the user gets a one-button dialog and the service's current
					// download is cancelled.
					DialogGroup.oneBtnDialog(getActivity(), "용량이 부족합니다.");
					
					mBinder.cancleDownload();
				}
			}
		}
	};
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The handler and listener are registered before any start call below, so the
			// service's first messages already reach this fragment.
			mBinder = ((FTPServiceHandler.FTPDownloadBinder) service).getService();
			mBinder.setHandler(mHandler);
			mBinder.setOnListChangeListener(mContext);
			// The start label from newInstance starts a new download. Any other label resumes a
			// paused service, after setting the text shown by mBinder.bt, or starts an idle one.
			if(btnTxt != null) {
				if(btnTxt.equals("다운로드"))
				{
					mBinder.startDownload();
				}
				else
				{
					if(mBinder.isPause())
					{
						mBinder.bt.setText("일시정지");
						mBinder.restartDownload();
					}
					else
					{
						if(!mBinder.isRunning()) mBinder.startDownload();
					}
				}
			}
			// Expands the first running group and sets opensts, so getGroupView draws that group's
			// close arrow.
			for(int i =0; i<mDonwloadList.size();i++)
			{
				if(mDonwloadList.get(i).getStatus() == 1)
				{
					opensts = 1;
					listView.expandGroup(i);
					break;
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {

		}
	};
	
	/**
	 * Adapts the shared list into groups (DownTitleVO) and children (DownloadDataVO). As an inner
	 * class it uses the fragment's mBinder, pm, opensts, listView, adapter and mUserDataVO
	 * directly.
	 */
	public class DownloadAdapter extends BaseExpandableListAdapter{

		private List<DownTitleVO> titleList;
		public Context mContext;
		public OnCategorySeeFileClickLinstener onCategorySeeFileClickLinstener;
		private CompoundButton.OnCheckedChangeListener mListener;
		private ImageLoader imageLoader;
		private String TAG = "log_tag";
		/**
		 * These shadow the fragment's fields of the same names. Inside DownloadOnClickListener,
		 * mPaused refers to this one, while the pause path sets the fragment's mRestart explicitly
		 * through DownloadFragment.this.
		 */
		private boolean mPaused = false;
		private boolean mRestart = false;
		
		private HashMap<String, ViewHolder> holderMap;
		/**
		 * When true, getGroupView shows the delete check box on every group.
		 */
		private boolean check;
		public void setCheck(boolean check)
		{
			this.check = check;
		}
		public DownloadAdapter(List<DownTitleVO> titleList) {
			this.titleList = titleList;
			mContext = getActivity();
			holderMap = new HashMap<String, ViewHolder>();
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getGroupCount() {
			return titleList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return titleList.get(groupPosition).getFileList().size();
		}

		@Override
		public DownTitleVO getGroup(int groupPosition) {
			
			// Returns null for a position past the end. onCategorySeeFileClickBtn and the arrow
			// handler use the result without a null check.
			if ((titleList == null) || (titleList.size() <= groupPosition)){
				return null;
			} else {
				return titleList.get(groupPosition);
			}
		}

		@Override
		public DownloadDataVO getChild(int groupPosition, int childPosition) {
			return titleList.get(groupPosition).getFileList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return titleList.get(groupPosition).getPostNumber();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * A group's id is its post number, so an expanded group keeps its state when groups
		 * before it are removed.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}
		public class ViewHolder
		{   
			public  TextView title;
			public TextView txt_download;
			public ProgressBar pb_download;
			public ImageView item_img;
			public Button fileList_btn;
			public Button btn_download;
			public CheckBox delcheck;
			public RelativeLayout list_row;
			public TextView txt_filename;
		}
		/**
		 * Reuses recycled header views through the ViewHolder kept in the view's tag.
		 */
		@Override
		public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup parent) {

			final ViewHolder finalHolder;
			if(view == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.down_item_header, parent, false);
				
				finalHolder = new ViewHolder();
				finalHolder.list_row = (RelativeLayout) view.findViewById(R.id.down_list_row_id);
				finalHolder.title = (TextView)view.findViewById(R.id.down_item_title);
				finalHolder.item_img = (ImageView)view.findViewById(R.id.down_item_img);
				finalHolder.fileList_btn = (Button)view.findViewById(R.id.fileList_btn);
				finalHolder.delcheck = (CheckBox)view.findViewById(R.id.del_check);
				
				view.setTag(finalHolder);
			}
			else
			{
				finalHolder = (ViewHolder)view.getTag();
			}
			
			DownTitleVO titleVO = titleList.get(position);
			
			String title = titleVO.getPostName();
			if (holderMap.get(String.valueOf(titleVO.getPostNumber())) == null)
				holderMap.put(String.valueOf(titleVO.getPostName()), finalHolder);
			
			finalHolder.title.setText(title);
			// onCheckedChanged reads this tag back as the list index.
			finalHolder.delcheck.setTag(position);
			finalHolder.delcheck.setVisibility(check ? View.VISIBLE : View.GONE);
			finalHolder.delcheck.setChecked(titleList.get(position).isCheck());
			finalHolder.delcheck.setOnCheckedChangeListener(mListener);
			finalHolder.list_row.setTag(position);
			if(titleList.get(position).getStatus() == 1 && opensts == 1)
			{
				opensts = 0;
				finalHolder.fileList_btn.setBackgroundResource(R.drawable.btn_list_close_arrow_blue);
			}
			// A new listener is attached on each bind, holding this bind's position. The fragment
			// toggles expansion first, and then isDetail picks the arrow.
			finalHolder.fileList_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onCategorySeeFileClickLinstener.onCategorySeeFileClickBtn(position);
					if(getGroup(position).isDetail())
					{
						finalHolder.fileList_btn.setBackgroundResource(R.drawable.btn_list_close_arrow_blue);
					}
					else
					{
						finalHolder.fileList_btn.setBackgroundResource(R.drawable.btn_list_open_arrow_blue);
					}
				}
			});

			// The image is cleared before the asynchronous load, so a recycled row does not
			// briefly show another post's thumbnail. Thumbnails without ".jpg" fall back to a
			// fixed default image.
			finalHolder.item_img.setImageBitmap(null);
			if(titleVO.getThumnail().contains(".jpg"))
				imageLoader.displayImage(titleVO.getThumnail(), finalHolder.item_img);
			else
				imageLoader.displayImage("http://img.filestore.example/images/ver2/view/thumnail-01.jpg", finalHolder.item_img);
			return view;
		}

		/**
		 * Ignores the recycled view and inflates a new row every time, so each child gets fresh
		 * views and a fresh holder.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.down_item_child, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.btn_download = (Button)view.findViewById(R.id.btn_download);
			holder.txt_filename = (TextView)view.findViewById(R.id.txt_filename);
			holder.pb_download = (ProgressBar)view.findViewById(R.id.down_pb_download);
			holder.txt_download = (TextView) view.findViewById(R.id.down_txt_download);
			
			view.setTag(holder);
			
			final DownloadDataVO fileInfoVO = getChild(groupPosition, childPosition);
			final DownTitleVO downDateVO = getGroup(groupPosition);
			// The button's enabled state, tag and background are reset on each bind, and its
			// listener is tied to this row's holder and group position.
			holder.btn_download.setEnabled(true);
			holder.btn_download.setTag(false);
			holder.btn_download.setBackgroundResource(R.drawable.bg_down_state_btn);
			holder.txt_filename.setText(fileInfoVO.getFileName());
			holder.btn_download.setOnClickListener(new DownloadOnClickListener(downDateVO, fileInfoVO, holder, groupPosition));
			
			// status: 0 stanby, 1 running, 2 waiting, 3 finished, 4 stopped
			switch(fileInfoVO.getStatus())
			{
				case 0:
					holder.btn_download.setText("다운로드");
					holder.pb_download.setProgress(0);
					holder.pb_download.setTag("stanby");
					holder.txt_download.setText("");
					break;
					
				case 4:
					holder.btn_download.setText("다운로드");
					holder.pb_download.setTag("running");
					holder.txt_download.setText("");
				break;
				
				case 2:
					holder.btn_download.setText("대기중");
					holder.pb_download.setProgress(0);
					holder.pb_download.setTag("stanby");
					holder.txt_download.setText("");
					break;
				case 1:
					holder.btn_download.setText("일시정지");
					holder.pb_download.setProgress(0);
					holder.pb_download.setTag("running");
					// Hands this row's progress bar, text and button to the service so it can
					// update them while it runs. Each rebind hands over the newest views.
					mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
					break;
					
				case 3:
					holder.btn_download.setText("완료");
					holder.pb_download.setTag("stanby");
					holder.pb_download.setProgress(0);
					holder.txt_download.setText("완료");
					
					// A finished file is dropped from the list after this layout pass, not while it
					// is being bound. The last file of a group removes the whole group. The notify
					// call then redraws the list without it.
					listView.post(new Runnable() {
						@Override
						public void run() {
							// Several binds of the same finished row can each post a runnable.
							// Only the first finds the file still in the list; the rest return
							// here.
							if(!downDateVO.getFileList().contains(fileInfoVO))
								return;
							if(downDateVO.getFileList().size() == 1)
							{
								titleList.remove(downDateVO);
							}
							else
							{
								downDateVO.getFileList().remove(fileInfoVO);
							}
							notifyDataSetChanged();
						}
					});
					break;
				}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * One listener per child row. It holds the row's group, file and holder, and routes clicks
		 * by the file's status code.
		 */
		class DownloadOnClickListener implements View.OnClickListener {
			DownTitleVO downDateVo = null;
			DownloadDataVO fileInfoVO = null;
			ViewHolder holder = null;
			/**
			 * Reloaded from the table in the pause, cancel and resume paths before its status is
			 * written back.
			 */
			DownloadDataVO downloadDataVO = null;
			int groupPosition = 0;
			
			/**
			 * 생성자
			 */
			public DownloadOnClickListener(DownTitleVO downDateVo, DownloadDataVO fileInfoVO, ViewHolder holder, int groupPosition) {
				this.downDateVo = downDateVo;
				this.fileInfoVO = fileInfoVO;
				this.holder = holder;
				this.groupPosition = groupPosition;
			}
			/**
			 * No active network gives false. When pm.getNetworkCk() is false, only Wi-Fi is
			 * allowed; when it is true, any connected network is allowed.
			 */
			private boolean checkNetwork()
			{
				ConnectivityManager cmg = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cmg.getActiveNetworkInfo();
				
				if ( nInfo == null )
				{
					return false;
				}
				if(!pm.getNetworkCk())
				{
					switch( nInfo.getType() )
					{
						case ConnectivityManager.TYPE_WIFI:
							return true;
						case ConnectivityManager.TYPE_MOBILE:
							return false;
						default:
							return false;
					}
				}
				else
				{
					return true;
				}
			}
			
			private void downloadFile(final View btn_download)
			{
				// Goes on only if the clicked file is the service's current file, the service is
				// not running, or a pause is recorded. Otherwise a one-button dialog is shown and
				// nothing changes.
				if(fileInfoVO.getFileName().equals(mBinder.getFileNames()) || !mBinder.isRunning() || mPaused)
				{}
				else
				{
					DialogGroup.oneBtnDialog(mContext, "다운로드 중인 자료가 있습니다. 중지하고 다시 시도해주세요", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					return;
				}
				// Builds the table row for a new download from the user, the file and its group.
				final DownloadDataVO downloadDataVO = new DownloadDataVO();
				downloadDataVO.setDownloadData(mUserDataVO, fileInfoVO, downDateVo);
				
				LocalBuyDataVO vo = LocalBuyDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
				if(vo != null)
				{
					File f = new File(vo.getLocalPath());
					// A stored local file with exactly the expected size counts as already
					// downloaded, so nothing is started.
					if(f.exists() && (vo.getFileSize() == f.length()))
					{
						Toast.makeText(mContext, "동일한 파일이 폴더에 있습니다.", Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				
				
				// Running and paused on another file: a dialog lets the user cancel that file and
				// start this one. Running and paused on this same file: only the list is
				// refreshed. Running and not paused: this file is queued as status 2 and inserted
				// into the table. Not running: any leftover transfer is cancelled, then this file
				// starts as status 1.
				if(mBinder.isRunning())//다운로드 중일때
				{
					if(mPaused)
					{
						if (!fileInfoVO.getFileName().equals(mBinder.getFileNames()))
						{
							DialogGroup.twoBtnDialog(mContext, "일시정지 중인 자료를 취소하고 새로운 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadDataVO.setDownloadData(mUserDataVO, fileInfoVO, downDateVo);
									mBinder.cancleDownload();
									
									downDateVo.setStatus(1);
									fileInfoVO.setStatus(1);
									mPaused = false;
									DownloadDataVO savedVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
									if(savedVO != null)
									{
										savedVO.setStatus(1);
										DownloadDataTable.update(mContext.getContentResolver(), savedVO);
									}
									((Button) btn_download).setText("일시정지");
									mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
									mBinder.startDownload();
								}
								
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									holder.pb_download.setProgress(0);
									((Button) btn_download).setText("다운로드");
									mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
									mBinder.pauseDownload();
									
								}
							}
							);
						}
					}
					else
					{
						downDateVo.setStatus(2);
						fileInfoVO.setStatus(2);
						downloadDataVO.setStatus(2);
						((Button) btn_download).setText("대기중");
						holder.txt_download.setText("");
						DownloadDataTable.insert(mContext.getContentResolver(), downloadDataVO);
						mBinder.startDownload();
					}
				}
				else//다운로드 중이 아닐때
				{
					mBinder.cancleDownload();
					
					downDateVo.setStatus(1);
					fileInfoVO.setStatus(1);
					downloadDataVO.setStatus(1);
					((Button) btn_download).setText("일시정지");
					holder.pb_download.setTag("running");
					mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
					mBinder.initRun();
					mPaused = false;
					DownloadDataTable.insert(mContext.getContentResolver(), downloadDataVO);
					mBinder.startDownload();
				}
				
				
				// The rows rebind to show the new status labels.
				adapter.notifyDataSetChanged();
			}
			/**
			 * Resumes a stopped file (status 4), using the same busy check as downloadFile. Unlike
			 * downloadFile, it updates the existing table row instead of inserting a new one.
			 */
			public void renumDownloadFile(final View btn_download)
			{
				if(fileInfoVO.getFileName().equals(mBinder.getFileNames()) || !mBinder.isRunning() || mPaused)
				{}
				else
				{
					DialogGroup.oneBtnDialog(mContext, "다운로드 중인 자료가 있습니다. 중지하고 다시 시도해주세요", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					return;
				}
				
				
				// Running on another file: a dialog offers to cancel that file and start this one.
				// Running on this file: the service restarts it. Not running: any leftover
				// transfer is cancelled and the service is started.
				if(mBinder.isRunning())//다운로드 중일때
				{
					if (!fileInfoVO.getFileName().equals(mBinder.getFileNames()))
					{
						DialogGroup.twoBtnDialog(mContext, "일시정지 중인 자료를 취소하고 새로운 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mBinder.cancleDownload();
								
								downDateVo.setStatus(1);
								fileInfoVO.setStatus(1);
								mPaused = false;
								downloadDataVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
								
								if(downloadDataVO != null)
								{
									downloadDataVO.setStatus(1);
									DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
								}
								((Button) btn_download).setText("일시정지");
								mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
								mBinder.startDownload();
							}
							
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								holder.pb_download.setProgress(0);
								((Button) btn_download).setText("다운로드");
								mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
								mBinder.pauseDownload();
								
							}
						}
						);
					}
					else
					{
						downDateVo.setStatus(1);
						fileInfoVO.setStatus(1);
						mPaused = false;
						
						downloadDataVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
						if(downloadDataVO != null)
						{
							downloadDataVO.setStatus(1);
							DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
						}
						((Button) btn_download).setText("일시정지");
						mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
						mBinder.restartDownload();
					}
				}
				else//다운로드 중이 아닐때
				{
					mBinder.cancleDownload();
					
					downDateVo.setStatus(1);
					fileInfoVO.setStatus(1);
					mPaused = false;
					
					downloadDataVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());

					if(downloadDataVO != null)
					{
						downloadDataVO.setStatus(1);
						DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
					}
					((Button) btn_download).setText("일시정지");
					mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
					mBinder.startDownload();
				}
				
				adapter.notifyDataSetChanged();
				
			}
			@Override
			public void onClick(final View v) {
				// A file size of 0 or less gets a toast and nothing else, so a row with no size
				// cannot be queued.
				if(fileInfoVO.getFileSize() > 0)
				{
					if(getChildrenCount(groupPosition) > 1)
					{
						for(int i=0; i<getChildrenCount(groupPosition);i++)
						{
							// When the service has no current file name (an empty string), every
							// other file in this group is marked waiting (2) in memory and in the
							// table, so they queue behind the clicked one.
							if(mBinder.getFileNames().equals("") && !titleList.get(groupPosition).getFileList().get(i).getFileName().equals(fileInfoVO.getFileName()))
							{
								titleList.get(groupPosition).getFileList().get(i).setStatus(2);
								DownloadDataVO vo = DownloadDataTable.loadFromPath(mContext.getContentResolver(), titleList.get(groupPosition).getFileList().get(i).getFtpFileName());

								if(vo != null)
								{
									vo.setStatus(2);
									DownloadDataTable.update(mContext.getContentResolver(), vo);
								}
							}
						}
						notifyDataSetChanged();
					}
					
					// Status 3 (finished) has no case, so clicking a finished file does nothing
					// beyond the queueing above.
					switch(fileInfoVO.getStatus())
					{
						case 0://큐에 넣어야함
						{
							if(checkNetwork())
							{
								downloadFile(v);
							}
							else
							{
								DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.", new MyDialogOnClickListener());
							}
						}
						break;
						
						case 1://일시정지로 바꿈
						{
							// When DownloadDataTable.getFileState returns any rows, the transfer
							// is cancelled and the fragment's mRestart is set, so the next
							// downfail message restarts the service. Otherwise the service is
							// paused and mPaused is recorded. Either way, the file becomes status
							// 4.
							downloadDataVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
							if(DownloadDataTable.getFileState(mContext.getContentResolver()).size() > 0)
							{
								downDateVo.setStatus(4);
								fileInfoVO.setStatus(4);
								
								if(downloadDataVO != null)
								{
									downloadDataVO.setStatus(4);
									DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
								}
								((Button) v).setText("다운로드");
								mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
								mBinder.cancleDownload();
								DownloadFragment.this.mRestart = true;
							}else{

								downDateVo.setStatus(4);
								fileInfoVO.setStatus(4);
								if(downloadDataVO != null)
								{
									downloadDataVO.setStatus(4);
									DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
								}
								((Button) v).setText("다운로드");
								mBinder.setProgressView(holder.pb_download, holder.txt_download, holder.btn_download);
								mBinder.pauseDownload();
								mPaused = true;
							}
						}
						break;
						
						// A waiting file goes back to standby (0) in memory and in the table. The
						// service is not called.
						case 2:
						{
							downDateVo.setStatus(0);
							fileInfoVO.setStatus(0);
							((Button) v).setText("다운로드");
							
							downloadDataVO = DownloadDataTable.loadFromPath(mContext.getContentResolver(), fileInfoVO.getFtpFileName());
							if(downloadDataVO != null)
							{
								downloadDataVO.setStatus(0);
								DownloadDataTable.update(mContext.getContentResolver(), downloadDataVO);
							}
							holder.txt_download.setText("");
						}
						break;
						
						case 4: 
						{
							if(checkNetwork())
							{
								renumDownloadFile(v);
							}
							else
							{
								DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.", new MyDialogOnClickListener());
							}
						}
						break;
					}
				}
				else
				{
					Toast.makeText(mContext, "다운로드 가능한 파일이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Opens SettingActivity with menu_code 5 from the mobile-network dialog's confirm button.
		 */
		class MyDialogOnClickListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext , SettingActivity.class);
				intent.putExtra("menu_code", 5);
				mContext.startActivity(intent);
				
				dialog.dismiss();
			}
			
		}

		public void setOnCategorySeeFileClickLinstener(
				OnCategorySeeFileClickLinstener onCategorySeeFileClickLinstener) {
			this.onCategorySeeFileClickLinstener = onCategorySeeFileClickLinstener;
		}
		public void setCheckListener(CompoundButton.OnCheckedChangeListener mListener) {
			this.mListener = mListener;
		}
		/**
		 * Sets the same check flag on every group and redraws, so each check box picks up the new
		 * flag on rebind.
		 */
		public void setAllChecked(boolean check) {
			final int size = titleList.size();
			for (int i = 0; i < size; i++) {
				DownTitleVO d = titleList.get(i);
				d.setCheck(check);
				titleList.set(i, d);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Counts the checked groups. The delete button acts only when this count is above 0.
		 */
		public int getChecked() {
			int count=0;
			final int size = titleList.size();
			for (int i = 0; i < size; i++) {
				if(titleList.get(i).isCheck)
					count++;
			}
			return count;
		}
	}
}
