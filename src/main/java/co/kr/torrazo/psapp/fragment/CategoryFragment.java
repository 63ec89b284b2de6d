/*
 * Shows a user's purchase history as a paged, expandable list loaded from the server with
 * DataListRequest. From that list the user can delete checked entries, play a stream, expand an
 * entry's file details, or queue a file for download. onCreate builds the adapter over mBuyList
 * and onActivityCreated binds the views and reads the category argument. Every onResume clears the
 * list and reloads page 1, and scrolling to the end fetches the next page while has_next_list and
 * isScroll allow it. The title bar's left button toggles edit mode, which shows the check and
 * delete bar, and network actions first pass checkNetwork, which applies the stored mobile-data
 * preference.
 */
package co.kr.torrazo.psapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.adapter.CategoryAdapter;
import co.kr.torrazo.psapp.base.BaseFragment;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.SDMemoryCheck;
import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.listener.OnCategoryDataClickBtnListener;
import co.kr.torrazo.psapp.listener.OnCategoryPlayClickListener;
import co.kr.torrazo.psapp.listener.OnCategorySeeFileClickLinstener;
import co.kr.torrazo.psapp.model.AllianceInfo;
import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.model.StreamingInfo;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.network.AbstractRequest;
import co.kr.torrazo.psapp.network.IResource;
import co.kr.torrazo.psapp.request.DataDelRequest;
import co.kr.torrazo.psapp.request.DataListRequest;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the listener for the adapter's data, play and see-file buttons, the list's scroll events
 * and the row check boxes.
 */
public class CategoryFragment extends BaseFragment implements OnCategoryDataClickBtnListener, AbsListView.OnScrollListener, OnCategoryPlayClickListener, OnCategorySeeFileClickLinstener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request types for requestDataList: INIT_DEFAULT shows the centered progress bar and blocks
	 * touches, while INIT_SCROLL shows the footer spinner under the list instead.
	 */
	public static final int INIT_DEFAULT = 1;
	public static final int INIT_SCROLL = 2;
	/**
	 * Assigned in onCreate, so it holds the most recently created instance.
	 */
	public static CategoryFragment mContext;

	private JavaScriptExtention mJs = null;

	private ExpandableListView mExpandableListView;
	private CategoryAdapter adapter;
	private int total_cnt;
	private ProgressBar category_progress_center;
	/**
	 * One-based page number sent with each list request; reset to 1 in onResume and advanced only
	 * after a full page arrives.
	 */
	private int pageCnt = 1;

	/**
	 * Set true once a non-empty page is appended; onScrollStateChanged clears it before asking for
	 * the next page, so a second page request cannot start from scrolling until the first returns.
	 */
	public boolean isScroll = false;
	/**
	 * Turns false once a page comes back with fewer than Common.LIST_CNT rows or with none.
	 */
	public boolean has_next_list = true;

	private LinearLayout noExistLayout;
	private TextView noExistTitle;

	private LinearLayout edit_layout;
	/**
	 * Latest totalItemCount from onScroll, which counts the footer while it is attached.
	 */
	public int mTotalItemCount;

	private RelativeLayout footerLayout; // 푸터 레이아웃

	/**
	 * The adapter is built over this same list, so adding or removing rows and then calling
	 * notifyDataSetChanged updates the view.
	 */
	private ArrayList<BuyDataVO> mBuyList; // 전체 회원 결재 정보 데이터
	private PreferencesManager pm;

	private UserDataVO mUserDataVO = null;

	/**
	 * Number of checked rows, refreshed in onCheckedChanged from the adapter.
	 */
	private int checkCnt;

	private Button all_check;
	private Button delete;

	private boolean isEdit = false;
	private boolean isAllCheck;
	private boolean isTelecomCheck;

	private boolean alreadyDown = false;

	/**
	 * Read from the arguments in init and sent as the list type with every DataListRequest.
	 */
	private int category;// 이용내역 종류

	private String label;

	private ContentResolver cr;

	String TAG = "log_tag";

	/**
	 * Stores the category under "category", the key init reads; a fresh fragment has no arguments
	 * yet, so a new Bundle is created.
	 */
	public static CategoryFragment newInstance(int _category) {
		CategoryFragment f = new CategoryFragment();
		Bundle b = f.getArguments();
		if (b == null) {
			b = new Bundle();
		}
		b.putInt("category", _category);
		f.setArguments(b);
		return f;
	}

	public CategoryFragment() {

	}

	public void init() {
		category = getArguments().getInt("category");
	}

	/**
	 * Only category 2 changes the title text; any other value leaves it as it is.
	 */
	public void setNoExist(int category) {
		int sdk = android.os.Build.VERSION.SDK_INT;

		if (category == 2) {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				noExistTitle.setText(getResources().getString(R.string.pay_on_nodata_alert));
			} else {
				noExistTitle.setText(getResources().getString(R.string.pay_on_nodata_alert));
			}
		}
	}

	/**
	 * Returns an empty string for any category other than 2.
	 */
	public String setTitle(int category) {
		String title = "";
		if (category == 2) {
			title = getResources().getString(R.string.buydata_title);
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded once; the list and delete requests read the user number from this record.
		mUserDataVO = UserDataTable.findUser(getActivity().getContentResolver());

		mContext = this;
		mBuyList = new ArrayList<BuyDataVO>();
		pm = new PreferencesManager(getActivity());
		cr = getActivity().getContentResolver();

		adapter = new CategoryAdapter(this, getActivity(), R.layout.buydata_entry2, mBuyList, mExpandableListView);
		adapter.setCategoryDataClickListener(this);
		adapter.setOnCategoryPlayClickListener(this);
		adapter.setOnCategorySeeFileClickLinstener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reset on each resume; a tap on the title bar buttons runs leftButton, which toggles edit
		// mode.
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, "이용내역");
		setOnTitleBarButtonClickListener(v -> leftButton());

		// The screen reloads from page 1 on every resume; without clearing the list first, the
		// first page would be appended again after the existing rows.
		pageCnt = 1;
		mBuyList.clear();
		adapter.notifyDataSetChanged();

		requestDataList(INIT_DEFAULT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once here, but attached to the list only while a next page is loading.
		footerLayout = (RelativeLayout) inflater.inflate(R.layout.footer, null);

		return inflater.inflate(R.layout.fragment_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View layoutView = getView();

		noExistLayout = (LinearLayout) layoutView.findViewById(R.id.noexist_layout);
		noExistTitle = (TextView) layoutView.findViewById(R.id.no_data_title);

		category_progress_center = (ProgressBar) layoutView.findViewById(R.id.category_progress_center);

		edit_layout = (LinearLayout) layoutView.findViewById(R.id.edit_layout);
		edit_layout.setOnClickListener(delClickListener);

		all_check = (Button) layoutView.findViewById(R.id.all_check);
		delete = (Button) layoutView.findViewById(R.id.delete);

		all_check.setOnClickListener(delClickListener);
		delete.setOnClickListener(delClickListener);

		mExpandableListView = (ExpandableListView) layoutView.findViewById(R.id.expandablelistview);
		mExpandableListView.setAdapter(adapter);
		// Adding and then removing the footer at once leaves the list without one; requestDataList
		// re-adds it only for a scroll load.
		mExpandableListView.addFooterView(footerLayout);
		mExpandableListView.removeFooterView(footerLayout);
		mExpandableListView.setDivider(null);
		mExpandableListView.setOnScrollListener(this);

		// The category is read here, before onResume issues the first list request.
		init();
	}

	/**
	 * Shared by the edit bar, the all-check button and the delete button; a click on edit_layout
	 * itself matches no case and does nothing.
	 */
	public View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_check: {
				// Each press flips between checking and unchecking every row, and the button
				// background shows the current state.
				isAllCheck = !isAllCheck;
				adapter.setAllChecked(isAllCheck); // adapter의 메소드를 호출해 전체 체크 상태 변경

				adapter.notifyDataSetChanged(); // 리스트 갱신
				all_check.setBackgroundResource(isAllCheck ? R.drawable.all_check_select_on : R.drawable.all_check_select);
				break;
			}
			case R.id.delete:
				// Delete only proceeds when at least one row is checked, and only after the user
				// confirms.
				if (adapter.getChecked() > 0) {
					getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							category_progress_center.setVisibility(View.VISIBLE);
							// Touches stay blocked until the delete callback clears the flag,
							// which it does on failure as well as on success.
							getActivity().getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
							// The server receives the checked rows' buy numbers joined by commas,
							// e.g. rows with buy numbers 11 and 15 give "11,15".
							new DataDelRequest(getDelFileIdx(), mUserDataVO.getsUserNumber()).request(new AbstractRequest.Callback() {
								public void onResult(IResource _rs) {
									category_progress_center.setVisibility(View.GONE);
									getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
									if (_rs.isSuccessed()) {
										// Local rows are removed only when result_code is the
										// string "true"; any other reply leaves the rows, the
										// checks and edit mode untouched.
										if (((DataDelRequest) _rs).result_code.equals("true")) {
											delFileIdx();
											// disableEditMode flips isEdit, which is true here
											// because the delete button sits in the bar shown only
											// in edit mode.
											disableEditMode();
											adapter.notifyDataSetChanged();

										}

									}
								}
							});
						}
					}).show();
				}
				break;
			}

		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean getEditMode() {
		return isEdit;
	}

	public void setEditMode(boolean val) {
		isEdit = val;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// Loads more when scrolling stops with the last item visible. For 20 collapsed groups,
			// mTotalItemCount is 20, and a last visible position of 19 triggers the request.
			// isScroll is cleared before the call, so further idle events wait for the result.
			if (view.getLastVisiblePosition() >= mTotalItemCount - 1 && mTotalItemCount > 0 && has_next_list && isScroll) {
				isScroll = false;
				requestDataList(INIT_SCROLL);
			}
		}
	}

	/**
	 * The progress bar and touch block set here are cleared by requestData on each of its
	 * branches.
	 */
	public void onCategoryDataClickBtn(BuyDataVO buyDataVO, FileInfoVO dataInfoVO, String btnTxt, int status) {
		category_progress_center.setVisibility(View.VISIBLE);
		getActivity().getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);

		// For alliance entries, a per-file counter is created at 1 or raised to its stored count
		// plus one before the download path runs.
		if (buyDataVO.getAlliance() == 1) { // 제휴하기 Update
			AllianceInfo allianceInfo = AllianceTable.loadFromPath(getActivity().getContentResolver(), dataInfoVO.getFileName());
			if (allianceInfo == null) {
				allianceInfo = new AllianceInfo();
				allianceInfo.setCnt(1);
				allianceInfo.setFileName(dataInfoVO.getFileName());
				AllianceTable.insert(cr, allianceInfo);
			} else {
				// The new count comes from a fresh read of the table by file name, not from the
				// loaded allianceInfo.
				allianceInfo.setCnt(AllianceTable.AllianceCnt(getActivity().getContentResolver(), dataInfoVO.getFileName()) + 1);
				AllianceTable.AllianceCnt_update(getActivity().getContentResolver(), allianceInfo);
			}
		}

		requestData(buyDataVO, dataInfoVO, btnTxt, status);
	}

	/**
	 * First press enters edit mode: it shows check boxes and the delete bar and relabels the left
	 * button; the next press leaves through disableEditMode.
	 */
	public void leftButton() {
		if (!isEdit) {
			isEdit = !isEdit;
			edit_layout.setVisibility(View.VISIBLE);
			mParent.getLeftButton().setText("완료");
			adapter.setCheck(true);
			adapter.notifyDataSetChanged();
		} else {
			disableEditMode();
		}
	}

	/**
	 * Flips isEdit rather than setting it false, so it must be called only while edit mode is on;
	 * it also unchecks every row.
	 */
	public void disableEditMode() {
		isEdit = !isEdit;
		edit_layout.setVisibility(View.GONE);
		mParent.getLeftButton().setText("편집");
		adapter.setCheck(false);
		allCheck(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * If a full page of Common.LIST_CNT rows returns, pageCnt goes up and paging continues; a
	 * shorter page is appended but ends paging with pageCnt unchanged.
	 */
	public void requestDataList(int _requestType) {
		if (_requestType == INIT_DEFAULT) {
			category_progress_center.setVisibility(View.VISIBLE);
			getActivity().getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
		} else if (_requestType == INIT_SCROLL) {
			mExpandableListView.addFooterView(footerLayout);
			// Jumps to the last group so the newly attached footer spinner comes into view.
			mExpandableListView.setSelection(adapter.getGroupCount() - 1);
		}
		new DataListRequest(mUserDataVO.getsUserNumber(), category, Common.LIST_CNT, pageCnt).request(new AbstractRequest.Callback() {
			public void onResult(final IResource _rs) {
				// The progress UI is restored before the success check, so a failed request does
				// not leave the screen blocked.
				if (_requestType == INIT_DEFAULT) {
					category_progress_center.setVisibility(View.GONE);
					getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
				} else if (_requestType == INIT_SCROLL) {
					mExpandableListView.removeFooterView(footerLayout);
				}

				if (_rs.isSuccessed()) {
					if (_requestType == INIT_DEFAULT) {
						category_progress_center.setVisibility(View.GONE);
						getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
					}

					// With LIST_CNT at 10: a page of 10 moves pageCnt from 1 to 2, a page of 4 is
					// shown but stops paging, and an empty page also sets isScroll false.
					if (_rs.getList().size() > 0) {
						if (_rs.getList().size() < Common.LIST_CNT) {
							has_next_list = false;
						} else {
							pageCnt++;
							has_next_list = true;

						}
						mBuyList.addAll(_rs.getList());
						adapter.notifyDataSetChanged();
						isScroll = true;
					} else {
						isScroll = false;
						has_next_list = false;
					}

				}
			}// public void onResult(final IResource _rs) {
		}, this);

	}

	/**
	 * Queues a download for the bought file. The download is skipped when the file is found
	 * complete (status 3) in the matching post folder on internal or external storage. After
	 * that it opens the storage screen (status 0) or starts the download service.
	 */
	public void requestData(BuyDataVO buyDataVO, FileInfoVO fileInfo, String btnTxt, int status) {

		if (checkNetwork()) {

			// The file is only processed when its size is below the free space reported for the SD
			// storage path; otherwise a low-space dialog is shown.
			if (fileInfo.getFileSize() < SDMemoryCheck.GetAvailableExternalMemorySize(Common.getSdcardStorage())) {
				File dir = new File(Common.getIdStorage());
				// File.list returns null when the folder is missing or is not a directory, and the
				// loop below is skipped in that case.
				String[] inLists = dir.list();

				int flag = 0;
				int sdFlag = 0;

				String[] outLists = null;
				String postDir = null;
				if (Common.isExtSdcard()) {
					File extSdDir = new File(Common.getExtSdcardPath());
					outLists = extSdDir.list();
				}

				if (inLists != null) {
					for (String dirName : inLists) {
						postDir = dirName;
						// Only folder names containing "new" are parsed; the first part from
						// Common.splitFileInfo is the post number, and a parse failure is printed
						// and the loop moves on.
						if (dirName.contains("new")) {// if directory created with a write number
							try {

								// directory line is reading
								String[] splitName = Common.splitFileInfo(dirName);

								// if write number is not null
								int nPostNum = 0;
								if (splitName[0] != null) {
									nPostNum = Integer.parseInt(splitName[0]);
								}

								// if correctly matched
								if (buyDataVO.getnPostNumber() == nPostNum) {
									flag = 1;
									// Breaking here keeps postDir at the matching folder name,
									// which the check below reads.
									break; // for(String dirName:saveDirs)
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					// A folder whose name matches is not enough. The file must also be in it and
					// recorded with status 3. postDir still holds the matched folder because
					// the loop broke on it.
					if (flag == 1) {
						// 해당 폴더에 다운로드 완료된 파일이 있을 때만 다운로드된 것으로 본다
						flag = 0;

						// The download record is looked up by file name, and its status must be 3
						// for the file to count as present.
						DownloadDataVO downloadData = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), fileInfo.getFileName());
						File saveDir = new File(Common.getIdStorage() + "/" + postDir);
						String[] saveFiles = saveDir.list();
						if (saveFiles != null) {
							for (String fileName : saveFiles) {
								if (fileName.equals(fileInfo.getFileName()) && downloadData != null && downloadData.getStatus() == 3) {
									flag = 1;
									break;
								}
							}
						}

					}
				}

				if (outLists != null) {
					for (String dirName : outLists) {
						// postDir is reassigned for the external card, so this check reads the
						// folder found on that card.
						postDir = dirName;

						if (dirName.contains("new")) {// if directory created with a writing number

							try {

								// directory line is reading
								String[] splitName = Common.splitFileInfo(dirName);

								// if wirting number is not null
								int nPostNum = 0;
								if (splitName[0] != null) {
									nPostNum = Integer.parseInt(splitName[0]);
								}

								// if correctly matched
								if (buyDataVO.getnPostNumber() == nPostNum) {
									sdFlag = 1;
									break; // for(String dirName:saveDirs)
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					if (sdFlag == 1) {
						// 해당 폴더에 다운로드 완료된 파일이 있을 때만 다운로드된 것으로 본다
						sdFlag = 0;

						DownloadDataVO downloadData = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), fileInfo.getFileName());
						File saveDir = new File(Common.getExtSdcardPath() + "/" + postDir);
						String[] saveFiles = saveDir.list();
						if (saveFiles != null) {
							for (String fileName : saveFiles) {
								if (fileName.equals(fileInfo.getFileName()) && downloadData != null && downloadData.getStatus() == 3) {
									sdFlag = 1;
									break;
								}
							}
						}
					}
				}

				// A file found complete on either storage counts as downloaded and is not queued
				// again.
				if (flag == 0 && sdFlag == 0) {
					// An existing record with the same file name is reused with its stored status;
					// otherwise a new one is filled from the user, the file and the purchase.
					DownloadDataVO downloadData = new DownloadDataVO();
					DownloadDataVO dataVo = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), fileInfo.getFileName());

					if (dataVo != null && dataVo.getFileName().equals(fileInfo.getFileName())) {
						downloadData = dataVo;
						// A thumbnail value without ".jpg" is replaced by a fixed image address
						// before the record is saved.
						if (!buyDataVO.getThumbNail().contains(".jpg")) {
							buyDataVO.setThumbNail("http://img.media.example/images/ver2/view/thumnail-01.jpg");
						}
					} else {
						if (!buyDataVO.getThumbNail().contains(".jpg")) {
							buyDataVO.setThumbNail("http://img.media.example/images/ver2/view/thumnail-01.jpg");
						}
						downloadData.setDownloadData(mUserDataVO, fileInfo, buyDataVO);
					}

					// When DownloadDataTable.loadOne finds no record, this entry gets status 1;
					// otherwise a record not already at 1 gets status 2 and the button text is set
					// to the waiting label.
					if (DownloadDataTable.loadOne(cr) == null) {
						buyDataVO.setStatus(1);
						fileInfo.setStatus(1);

						downloadData.setStatus(1);
					} else {

						if (downloadData.getStatus() != 1) {
							fileInfo.setStatus(2);
							downloadData.setStatus(2);
							btnTxt = "대기중";
						}
					}

					System.out.println(fileInfo.getFileName());
					DownloadDataTable.insert(cr, downloadData);

				}

				category_progress_center.setVisibility(View.GONE);
				getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);

				// Status 0 opens the storage screen with menu_code 2, adding the post number and
				// button text only when the file was queued in this call; any other status creates
				// a DownloadFragment and starts downloading through its binder if one is bound.
				if (status == 0) {
					Intent intent = new Intent(getActivity(), StorageFragmentActivity.class);
					intent.putExtra("menu_code", 2);
					if (flag == 0 && sdFlag == 0) {
						intent.putExtra("postnumber", buyDataVO.getnPostNumber());
						intent.putExtra("btnTxt", btnTxt);
					}

					getActivity().startActivity(intent);
				} else {
					DownloadFragment.newInstance(buyDataVO.getnPostNumber(), btnTxt);
					if (DownloadFragment.mBinder != null) {
						DownloadFragment.mBinder.startDownload();
					}
				}

			} else {
				category_progress_center.setVisibility(View.GONE);
				getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
				// Reached when the file is not smaller than the free space.
				DialogGroup.oneBtnDialog(getActivity(), "용량이 부족합니다.");
			}
		} else {
			category_progress_center.setVisibility(View.GONE);
			getActivity().getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
			// Reached when checkNetwork fails; the dialog's listener opens the settings screen.
			DialogGroup.twoBtnDialog(getActivity(), "설정에서 이동통신망 사용 허용을 체크해 주세요.", new download_MyDialogOnClickListener());
		}

	}

	/**
	 * The first play of a file name stores a streaming row with count 1, while later plays leave
	 * it unchanged. A null URL does nothing. If no installed app can view the URL, the exception
	 * is caught and printed.
	 */
	public void OnCategoryPlayClickBtn(String streamingUrl, String fileName) {

		if (checkNetwork()) {
			if (streamingUrl != null) {

				if (StreamingTable.loadFromNumber(getActivity().getContentResolver(), fileName).size() == 0) {
					StreamingInfo sInfo = new StreamingInfo();
					sInfo.setCnt(1);
					sInfo.setFileName(fileName);
					StreamingTable.insert(cr, sInfo);

				}
				adapter.notifyDataSetChanged();

				Uri uri = Uri.parse(streamingUrl);

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					System.out.println("no player : " + e.getMessage());
				}
			}

		} else {
			DialogGroup.twoBtnDialog(getActivity(), "설정에서 이동통신망 사용 허용을 체크해 주세요.", new download_MyDialogOnClickListener());

		}
	}

	/**
	 * Opens SettingActivity with menu_code 5 and then closes the dialog.
	 */
	class download_MyDialogOnClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			intent.putExtra("menu_code", 5);
			getActivity().startActivity(intent);

			dialog.dismiss();
		}
	}

	/**
	 * Toggles the group and mirrors the state into the row's detail flag and into
	 * BuyDataTabFragment.viewSt, which is true when collapsed.
	 */
	public void onCategorySeeFileClickBtn(int position) {
		if (mExpandableListView.isGroupExpanded(position)) {
			mExpandableListView.collapseGroup(position);
			adapter.getGroup(position).setDetail(false);
			BuyDataTabFragment.viewSt = true;
		} else {
			mExpandableListView.expandGroup(position);
			adapter.getGroup(position).setDetail(true);
			BuyDataTabFragment.viewSt = false;
			// 선택한 그룹이 마지막 그룹인지 확인
			if (position == mBuyList.size() - 1) {
				// 리스트뷰 선택 위치를 마지막 그룹으로 설정
				mExpandableListView.setSelectedGroup(position);
			}
		}
	}

	// 체크된 항목의 buy_number를 콤마로 연결해 반환
	public String getDelFileIdx() {
		// Checked rows are joined in list order with no trailing comma; with nothing checked the
		// result is an empty string.
		StringBuffer buffer = new StringBuffer();
		int cnt = 0;
		for (int i = 0; i < mBuyList.size(); i++) {
			if (mBuyList.get(i).isCheck()) {
				if (cnt == 0) {
					buffer.append(mBuyList.get(i).getBuyNumber());
				} else {
					if (cnt == mBuyList.size() - 1) {
						buffer.append(",").append(mBuyList.get(i).getBuyNumber());
					} else {
						buffer.append(",").append(mBuyList.get(i).getBuyNumber());
					}
				}
				cnt++;
			}
		}
		return buffer.toString();
	}

	public void delFileIdx() {
		// Walking from the end means removing index i never shifts a row that has not been visited
		// yet; an error on one row is logged and the loop goes on.
		for (int i = mBuyList.size() - 1; i >= 0; i--) {
			try {
				if (mBuyList.get(i).isCheck) {
					String path = mBuyList.get(i).getsPostName();
					mBuyList.remove(i);
					// The post name of each removed row is passed to Common.setDirEmpty after the
					// row leaves the list.
					Common.setDirEmpty(path);
				}
			} catch (Exception e) {
				Log.d("DEBUG13", "삭제 오류 : " + e.getMessage());
			}
		}
		// The no-data layout appears once the last row is deleted.
		noExistLayout.setVisibility(mBuyList.size() < 1 ? View.VISIBLE : View.GONE);
	}

	public String getPostNumber() {
		// Same join as getDelFileIdx, but over post numbers, e.g. checked posts 3 and 8 give
		// "3,8".
		StringBuffer buffer = new StringBuffer();
		int cnt = 0;
		for (int i = 0; i < mBuyList.size(); i++) {
			if (mBuyList.get(i).isCheck()) {
				if (cnt == 0) {
					buffer.append(mBuyList.get(i).getnPostNumber());
				} else {
					if (cnt == mBuyList.size() - 1) {
						buffer.append(",").append(mBuyList.get(i).getnPostNumber());
					} else {
						buffer.append(",").append(mBuyList.get(i).getnPostNumber());
					}
				}
				cnt++;
			}
		}
		return buffer.toString();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The check box's tag holds the row index into mBuyList, so the tag must be set to an
		// Integer before this listener fires.
		int pos = (Integer) buttonView.getTag();
		BuyDataVO _info = mBuyList.get(pos);
		_info.setCheck(isChecked);
		mBuyList.set(pos, _info);
		checkCnt = adapter.getChecked();
	}

	/**
	 * Left empty, so a new intent has no effect on this fragment.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

	}

	/**
	 * Does not refresh the list; callers such as disableEditMode call notifyDataSetChanged
	 * afterwards.
	 */
	public void allCheck(boolean isCheck) {
		adapter.setAllChecked(isCheck);
	}

	/**
	 * Returns false with no active network. With the mobile-data preference on, any network
	 * passes; with it off, only Wi-Fi passes, and mobile or any other type returns false.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			if (pm.getNetworkCk()) {
				return true;
			} else { // 이동통신망 체크안함
				switch (cm.getActiveNetworkInfo().getType()) {
				case ConnectivityManager.TYPE_MOBILE: {
					return false;
				}
				case ConnectivityManager.TYPE_WIFI: {
					return true;
				}
				}
			}
		} else {
			return false;
		}
		return false;
	}
}
