/*
 * Lists downloaded content found on disk as groups, one per post folder, and lets the user open,
 * multi-select and delete those groups. getDonwContentList scans the internal storage root and,
 * when a card is reported, the SD-card root. Each subfolder can become a header LocalTitleVO whose
 * children are the files inside it. Headers are filtered through the download table and sorted
 * newest first. mLocalList is the one list shared with the adapter and the drag helper, so it is
 * only cleared and refilled, never replaced. The title-bar button toggles edit mode, in which the
 * all-check and delete buttons act on the headers' check flags.
 */
package co.kr.torrazo.psapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.adapter.StorageAdapter;
import co.kr.torrazo.psapp.base.BaseFragment;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.listener.OnStoragePlayClickLinstener;
import co.kr.torrazo.psapp.listener.StudentItemTouchHelperCallback;
import co.kr.torrazo.psapp.listener.onTitleBarButtonClickListener;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.StorageFileVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own adapter listener for check changes, drag starts and play clicks, and as the
 * title-bar click handler. The adapter is built in onCreate and the views are looked up in
 * onActivityCreated, and both must run before onResume.
 */
public class StorageCategoryFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, StorageAdapter.OnStartDragListener, OnStoragePlayClickLinstener, onTitleBarButtonClickListener{
    public String TAG = "log_tag";
    /**
     * Static reference to the most recent instance, set in onCreate. OnStoragePlayClickBtn starts
     * the viewer activity through it.
     */
    public static StorageCategoryFragment mContext;
    /**
     * True while edit mode is on. leftButton sets it and disableEditMode flips it back, so the two
     * must stay in step.
     */
    public boolean isEdit = false;
    private ProgressBar storage_progress_center;
    private LinearLayout noExistLayout;
    private TextView noExistTitle;
    private LinearLayout edit_layout;
    private StorageAdapter adapter;
    private RecyclerView listview;
    private ItemTouchHelper mItemTouchHelper;
    private ContentResolver cr;
    private int modifyPos = -1;
    private Button all_check,delete;
    /**
     * Current state of the all-check toggle. Each press inverts it, and the button background
     * follows it.
     */
    private boolean isAllCheck;
    /**
     * Created once in onCreate and handed to the adapter and the drag callback. It holds only
     * header entries (type 0); the files are kept in each header's child lists.
     */
    private List<LocalTitleVO> mLocalList = null;
    private EditText mCreateFolderNameText;
    private UserDataVO mUserDataVO = null;
    private PreferencesManager pm = null;
    /**
     * Title-bar label to show, either "편집" or "완료". onResume reads it back, so edit mode survives
     * a pause.
     */
    private String text = "";
    /**
     * Number of checked entries, as last reported by the adapter after a check change.
     */
    private int checkCnt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserDataVO = UserDataTable.findUser(getActivity().getContentResolver());
        mContext = this;
        mLocalList = new ArrayList<>();
        pm = new PreferencesManager(getActivity());
        // The adapter gets the same mLocalList instance, so in-place changes to that list appear
        // after notifyDataSetChanged.
        adapter = new StorageAdapter(this, mLocalList, this, pm);
        adapter.setCheckListener(this);
        text = "편집";
        adapter.setOnStoragePlayClickLinstener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Relies on the views looked up in onActivityCreated; if they had not been set up, these
        // calls would throw.
        storage_progress_center.setVisibility(View.GONE);
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT, "보관함");
        // Restores the left button label from text, and reopens the edit bar when the fragment was
        // left in edit mode.
        mParent.getLeftButton().setText(text);
        if (text.equals("완료")) {
            edit_layout.setVisibility(View.VISIBLE);
        }
        setOnTitleBarButtonClickListener(this);
        Common.SetPageCnt(3);
        // Rescans storage on every resume, so files added or removed while away show up.
        getDonwContentList();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Detaching and reattaching rebuilds this fragment's view. That reruns the view setup
            // and resume steps, so the list reloads each time the page becomes visible.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
    ArrayList<StorageFileVO> storageList = new ArrayList<>();
    /**
     * Joins the post names in storageList with commas. For example, posts "a" and "b" give "a,b",
     * and an empty list gives an empty string.
     */
    public String getPostName() {
        StringBuffer strBuf = new StringBuffer();

        for(int i=0; i<storageList.size(); i++){
            if(i==0)
                strBuf.append(storageList.get(i).getPostName());
            else{
                if(i==storageList.size()-1){
                    strBuf.append(",").append(storageList.get(i).getPostName());
                }else{
                    strBuf.append(",").append(storageList.get(i).getPostName());
                }
            }
        }
        return strBuf.toString();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storage, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, so they exist only after this
        // callback has run.
        View v = getView();
        storage_progress_center = (ProgressBar) v.findViewById(R.id.storage_progress_center);
        noExistLayout = (LinearLayout) v.findViewById(R.id.noexist_layout);
        noExistTitle = (TextView) v.findViewById(R.id.no_data_title);
        edit_layout = (LinearLayout) v.findViewById(R.id.edit_layout);
        all_check = (Button) v.findViewById(R.id.all_check);
        all_check.setOnClickListener(ClickListener);
        delete = (Button) v.findViewById(R.id.delete);
        delete.setOnClickListener(ClickListener);
        listview = v.findViewById(R.id.storage_list);
        listview.setLayoutManager(new LinearLayoutManager(getContext()));
        listview.setAdapter(adapter);
        // The touch helper works directly on mLocalList, the same list the adapter shows.
        mItemTouchHelper = new ItemTouchHelper(new StudentItemTouchHelperCallback(mLocalList));
        mItemTouchHelper.attachToRecyclerView(listview);
        noExistTitle.setText("다운로드 자료가 없습니다.");
    }

    /**
     * Rebuilds mLocalList from the folders on disk, and each file becomes a type 1 child. For
     * example, take an internal folder "A" holding files x and y. File x finds no header, so a
     * header for A is made with child x. File y matches that header by post name and is appended,
     * which leaves one header with two children.
     */
    public void getDonwContentList() {
        mLocalList.clear();
        String rootStoragePath = Common.getIdStorage();
        // list() returns null when the root is missing or unreadable, and then the internal pass
        // is skipped.
        String[] postList = new File(rootStoragePath).list();

        // sdcard
        String strExtsdPath = null;
        String[] post_list_ext_sd = null;
        // The SD-card pass runs only when an external card is reported.
        if (Common.isExtSdcard()) {
            strExtsdPath = Common.getExtSdcardPath();
            post_list_ext_sd = new File(strExtsdPath).list();
        }

        if (postList != null && postList.length > 0) {
            List<LocalTitleVO> mTempArray = new ArrayList<>();
            for (String post : postList) {
                String path = Common.getIdStorage() + "/" + post;
                File f = new File(path);
                // The header date is the post folder's last-modified time, which the sort at the
                // end uses.
                long file_time = f.lastModified();
                Date date = new Date(file_time);
                try {
                    String rootPostPath = Common.getIdStorage() + "/" + post;
                    String[] contentList = new File(rootPostPath).list();
                    if (contentList == null)
                        continue;
                    for (String content : contentList) {
                        LocalTitleVO localTitleVO = null;
                        // title, child 구조 만듬
                        if (mTempArray.size() != 0) {
                            int listSize = mTempArray.size();

                            for (int i = 0; i < listSize; i++) {
                                LocalTitleVO titleItem = mTempArray.get(i);

                                // A match adds the file to the existing header's children and
                                // fileList; internal-storage files go to fileList, SD-card files
                                // to extFileList.
                                if (post.equals(titleItem.getPostName())) {
                                    String localPath = Common.getIdStorage() + "/" + post;
                                    localTitleVO = new LocalTitleVO(1, post, content, localPath, 0);
                                    titleItem.invisibleChildren.add(localTitleVO);
                                    titleItem.getFileList().add(localTitleVO);
                                    break;
                                } else {
                                    if (i == listSize - 1) {
                                        String localPath = Common.getIdStorage() + "/" + post;
                                        LocalTitleVO localTitle = new LocalTitleVO(0, post, content, localPath, 0,date);

                                        String childPath = Common.getIdStorage() + "/" + post;
                                        localTitleVO = new LocalTitleVO(1, post, content, childPath, 0);

                                        if (!mTempArray.contains(localTitle)) {
                                            localTitle.getFileList().add(localTitleVO);
                                            localTitle.invisibleChildren.add(localTitleVO);

                                            // A header is kept only when the download table has no
                                            // row for this file name, or the row's status is 3.
                                            // Otherwise the header is dropped, and the next file
                                            // in the same folder tries again to start one.
                                            DownloadDataVO downloadDataVO = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), content);

                                            if (downloadDataVO == null) {
                                                mTempArray.add(localTitle);

                                            } else {
                                                if (downloadDataVO.getStatus() == 3) {
                                                    mTempArray.add(localTitle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // list size 0일때
                            String localPath = Common.getIdStorage() + "/" + post;
                            // The first file seen creates the first header, with the same status
                            // filter as the branch above.
                            LocalTitleVO localTitle = new LocalTitleVO(0, post, content, localPath, 0, date);

                            String childPath = Common.getIdStorage() + "/" + post;
                            localTitleVO = new LocalTitleVO(1, post, content, childPath, 0);

                            localTitle.getFileList().add(localTitleVO);
                            localTitle.invisibleChildren.add(localTitleVO);

                            DownloadDataVO downloadDataVO = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), content);

                            if (downloadDataVO == null) {
                                mTempArray.add(localTitle);

                            } else {
                                if (downloadDataVO.getStatus() == 3) {
                                    mTempArray.add(localTitle);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Internal headers are added before SD headers, and the sort below reorders them all.
            mLocalList.addAll(mTempArray);
        }
        // The SD pass mirrors the internal one but uses storage 1 and puts children in
        // extFileList. A post name found on both storages gives two separate headers, because each
        // pass has its own temporary list.
        if (post_list_ext_sd != null && post_list_ext_sd.length > 0) {
            List<LocalTitleVO> mTempArray = new ArrayList<>();
            int cntMax = post_list_ext_sd.length;
            for (int i = 0; i < cntMax; i++) {
                String post = post_list_ext_sd[i];

                String path = Common.getExtSdcardPath() + "/" + post;
                File f = new File(path);
                long file_time = f.lastModified();
                Date date = new Date(file_time);
                try {
                    String rootPostPath = Common.getExtSdcardPath() + "/" + post;

                    String[] contentList = new File(rootPostPath).list();
                    if (contentList == null)
                        continue;
                    for (String content : contentList) {
                        LocalTitleVO localTitleVO = null;
                        // title, child 구조 만듬
                        if (mTempArray.size() == 0) {
                            // list size 0일때
                            String localPath = Common.getExtSdcardPath() + "/" + post;
                            // storage 1 marks SD-card entries, 0 internal ones; SD children go
                            // into extFileList.
                            LocalTitleVO localTitle = new LocalTitleVO(0, post, content, localPath, 1, date);

                            String childPath = Common.getExtSdcardPath() + "/" + post;
                            localTitleVO = new LocalTitleVO(1, post, content, childPath, 1);

                            localTitle.getExtFileList().add(localTitleVO);
                            localTitle.invisibleChildren.add(localTitleVO);

                            DownloadDataVO downloadDataVO = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), content);

                            if (downloadDataVO == null) {
                                mTempArray.add(localTitle);

                            } else {
                                if (downloadDataVO.getStatus() == 3) {
                                    mTempArray.add(localTitle);
                                }
                            }
                        } else {
                            int listSize = mTempArray.size();

                            for (int k = 0; k < listSize; k++) {
                                LocalTitleVO titleItem = mTempArray.get(k);

                                if (post.equals(titleItem.getPostName())) {
                                    String localPath = Common.getExtSdcardPath() + "/" + post;
                                    localTitleVO = new LocalTitleVO(1, post, content, localPath, 1);
                                    titleItem.invisibleChildren.add(localTitleVO);
                                    titleItem.getExtFileList().add(localTitleVO);
                                    break;
                                } else {
                                    if (k == listSize - 1) {
                                        String localPath = Common.getExtSdcardPath() + "/" + post;
                                        LocalTitleVO localTitle = new LocalTitleVO(0, post, content, localPath, 1, date);

                                        String childPath = Common.getExtSdcardPath() + "/" + post;
                                        localTitleVO = new LocalTitleVO(1, post, content, childPath, 1);

                                        if (!mTempArray.contains(localTitle)) {
                                            localTitle.getExtFileList().add(localTitleVO);
                                            localTitle.invisibleChildren.add(localTitleVO);

                                            DownloadDataVO downloadDataVO = DownloadDataTable.oneDonwloadItem(getActivity().getContentResolver(), content);

                                            if (downloadDataVO == null) {
                                                mTempArray.add(localTitle);

                                            } else {
                                                if (downloadDataVO.getStatus() == 3) {
                                                    mTempArray.add(localTitle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mLocalList.addAll(mTempArray);
        }
        // Sorts newest folder first by comparing the second date with the first. Every header here
        // carries a date, since all were made with the six-argument constructor.
        Collections.sort(mLocalList, new Comparator<LocalTitleVO>() {
            @Override
            public int compare(LocalTitleVO titItem1, LocalTitleVO titItem2) {
                return (titItem2.getDate().compareTo(titItem1.getDate()));

            }
        });
        adapter.notifyDataSetChanged();
        // Shows the empty-state layout when no header was kept.
        noExistLayout.setVisibility(mLocalList.size() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onStartDrag(StorageAdapter.Header_ViewHolder viewHolder) {
        // Called from the adapter's header holder to begin a manual drag.
        mItemTouchHelper.startDrag(viewHolder);
    }
    @Override
    public void onTitleBarButtonClick(View v) {
        leftButton();
    }
    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    public void OnStoragePlayClickBtn(String path) {
        // A null path shows a short toast, and an unreadable file shows a long one. A readable
        // file is wrapped in a FileProvider content URI; its authority must match a provider
        // declared in the manifest, or getUriForFile throws.
        if (path != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            if (file.canRead()) {
                Uri fileUri = FileProvider.getUriForFile(getContext(), "torrazo.play.fileProvider", file);
                // The MIME type comes from the provider for this URI, and the flag lets the
                // receiving app read it.
                i.setDataAndType(fileUri, getContext().getContentResolver().getType(fileUri));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // When no installed app can view the type, the error is only printed.
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    System.out.println("no player : " + e.getMessage());
                }
            }else {
                Toast.makeText(getActivity(), "재생안됨", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getActivity(),"파일이 없습니다.",Toast.LENGTH_SHORT).show();
        }
    }

    public void leftButton(){
        // Entering edit mode sets isEdit, shows the edit bar, switches the label to "완료" and turns
        // on check boxes in the adapter. A second press leaves edit mode through disableEditMode.
        if (!isEdit) {
            isEdit = !isEdit;
            edit_layout.setVisibility(View.VISIBLE);
            mParent.getLeftButton().setText("완료");
            text = "완료";
            adapter.arrayBtn(text);
            adapter.setCheck(true);
            adapter.notifyDataSetChanged();
        } else {
            disableEditMode();
        }
    }
    public View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.all_check:
                    // Sets every header's check flag through the adapter and swaps the button
                    // image to match.
                    isAllCheck = !isAllCheck;
                    adapter.setAllChecked(isAllCheck);
                    adapter.notifyDataSetChanged();
                    all_check.setBackgroundResource(isAllCheck ? R.drawable.all_check_select_on : R.drawable.all_check_select);
                    break;
                case R.id.delete:
                    // Deletion runs only when at least one entry is checked. The database rows go
                    // first, using getDelFileIdx, because delFileIdx then removes the checked
                    // entries from mLocalList.
                    if (adapter.getChecked() > 0) {
                        LocalBuyDataTable.deletePost(getActivity().getContentResolver(), getDelFileIdx());
                        delFileIdx();
                        storage_progress_center.setVisibility(View.GONE);
                        // disableEditMode also refreshes the adapter after the removals.
                        disableEditMode();
                    }
                    break;
            }
        }
    };
    /**
     * Flips isEdit instead of clearing it, so it must only run while edit mode is on. It hides the
     * edit bar, restores the "편집" label and turns off check boxes.
     */
    public void disableEditMode(){
        adapter.arrayBtn("편집");
        isEdit = !isEdit;
        text = "편집";
        edit_layout.setVisibility(View.GONE);
        mParent.getLeftButton().setText("편집");
        adapter.setCheck(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * One row of the storage list. Type 0 entries are post headers that carry a folder date, and
     * type 1 entries are files. storage is 0 for internal entries and 1 for SD-card entries.
     * invisibleChildren holds every child of a header, while fileList and extFileList hold the
     * internal and SD children respectively.
     */
    public static class LocalTitleVO {
        int type;
        String postName;
        String fileName;
        boolean isCheck;
        boolean isDetail = false;
        public List<LocalTitleVO> invisibleChildren = new ArrayList<>();
        int storage;
        String localPath;
        Date date;
        int filenum = 0;
        List<LocalTitleVO> fileList = new ArrayList<>();
        List<LocalTitleVO> extFileList = new ArrayList<>();

        public LocalTitleVO() {
        }

        public LocalTitleVO(int type, String postName, String fileName, String localPath, int storage) {
            this.type = type;
            this.postName = postName;
            this.fileName = fileName;
            this.localPath = localPath;
            this.storage = storage;
        }

        /**
         * The six-argument form is used for headers, which need a date for sorting.
         */
        public LocalTitleVO(int type, String postName, String fileName, String localPath, int storage, Date date) {
            this.type = type;
            this.postName = postName;
            this.fileName = fileName;
            this.localPath = localPath;
            this.storage = storage;
            this.date = date;
        }

        public Date getDate () {
            return date;
        }

        public LocalTitleVO setDate(Date date) {
            this.date = date;
            return this;
        }

        public int getFilenum () {
            return filenum;
        }

        public LocalTitleVO setFilenum(int filenum) {
            this.filenum = filenum;
            return this;
        }

        public int getStorage () {
            return storage;
        }

        public LocalTitleVO setStorage(int storage) {
           this.storage = storage;
           return this;
        }

        public String getLocalPath () {
            return localPath;
        }

        public LocalTitleVO setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }

        public List<LocalTitleVO> getFileList() {
            return fileList;
        }

        public List<LocalTitleVO> getExtFileList() {
            return extFileList;
        }

        public boolean isDetail() {
            return isDetail;
        }

        public void setDetail(boolean detail) {
            isDetail = detail;
        }
    }
    public boolean getEditMode() {
        return isEdit;
    }
    /**
     * Writes the flag only. Unlike leftButton, it does not update the edit bar, the label or the
     * adapter.
     */
    public void setEditMode(boolean editMode) {
        isEdit = editMode;
    }

    /**
     * Builds a parenthesised, comma-separated list of checked post names as SQL strings for the
     * database delete, e.g. ('a','b'). With nothing checked the result is just ")", so callers
     * check the count first.
     */
    public String getDelFileIdx() {
        StringBuffer strBuf = new StringBuffer();
        // counts checked items appended so far
        int checkedCount = 0;

        // Walks mLocalList in order, so names appear in list order. Only checked headers add a
        // name, and the first one opens the parenthesis. sqlEscapeString wraps each name in single
        // quotes and doubles any quote inside, so the name it's becomes 'it''s'.
        for (int i = 0; i < mLocalList.size(); i++) {
            if (mLocalList.get(i).isCheck()) {
                if (checkedCount == 0) {
                    strBuf.append("(");
                    strBuf.append(DatabaseUtils.sqlEscapeString(mLocalList.get(i).getPostName()));
                } else {
                    if (checkedCount == mLocalList.size() - 1)
                        strBuf.append(",").append(DatabaseUtils.sqlEscapeString(mLocalList.get(i).getPostName()));
                    else
                        strBuf.append(",").append(DatabaseUtils.sqlEscapeString(mLocalList.get(i).getPostName()));
                }
                checkedCount++;
            }
        }
        strBuf.append(")");
        return strBuf.toString();
    }

    /**
     * Removes checked entries from mLocalList and passes each one's local path to
     * Common.setDirEmpty_storage. It walks backwards so that removing index i leaves the unvisited
     * lower indices unchanged. For [a checked, b, c checked], index 2 drops c, index 1 keeps b and
     * index 0 drops a.
     */
    public void delFileIdx() {
        for (int i = mLocalList.size() - 1; i >= 0; i--) {
            try {
                StorageCategoryFragment.LocalTitleVO storageFile = mLocalList.get(i);
                if(storageFile.isCheck) {
                    String delPath = storageFile.getLocalPath();
                    mLocalList.remove(i);
                    Common.setDirEmpty_storage(delPath);
                }
            } catch (Exception e) {
                // A failure on one entry is logged, and the loop goes on to the rest.
                Log.d("DEBUG13", "삭제 오류 : " + e.getMessage());
            }
        }
        noExistLayout.setVisibility(mLocalList.size() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The adapter must tag each check box with its position in mLocalList as an Integer. A
        // null or non-Integer tag makes this cast throw.
        int Pos = (int) compoundButton.getTag();
        LocalTitleVO localTitleVO = mLocalList.get(Pos);
        localTitleVO.setCheck(isChecked);
        mLocalList.set(Pos, localTitleVO);
        // Refreshes the checked total from the adapter after the flag change.
        checkCnt = adapter.getChecked();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
