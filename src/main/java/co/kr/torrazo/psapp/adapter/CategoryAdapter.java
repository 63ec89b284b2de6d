/*
 * Binds purchased posts to an expandable list, where each group row shows a post's title,
 * thumbnail, remaining hours, a delete checkbox and download and streaming buttons. Each group has
 * a single child row that holds a paged list of that post's files. Button labels come from the
 * download state in LocalBuyDataTable combined with a scan of internal and external storage for
 * the post's first file. Clicks are passed to listeners given through the setters. Static context,
 * resource id, fragment and page size are written by the constructor and read by the nested
 * ChildPagerAdapter, so a CategoryAdapter must be built before any pager page is created.
 */
package co.kr.torrazo.psapp.adapter;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.WrapContentHeightPager;
import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.fragment.CategoryFragment;
import co.kr.torrazo.psapp.listener.OnCategoryDataClickBtnListener;
import co.kr.torrazo.psapp.listener.OnCategoryPlayClickListener;
import co.kr.torrazo.psapp.listener.OnCategorySeeFileClickLinstener;
import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.DialogGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups are the BuyDataVO entries of titleList; each group's FileInfoVO list is shown through one
 * pager child rather than one row per file.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Files per pager page; static so ChildPagerAdapter can read it, and it stays 0 until a
     * CategoryAdapter constructor sets it to 6.
     */
    private static int child_items_per_page;
    /**
     * Static so the static ChildPagerAdapter can inflate layouts and build child adapters; every
     * constructor call replaces the value for all instances, as it does for resourceId and
     * fragment.
     */
    public static Context mContext = null;
    public static int resourceId = 0;
    public static Fragment fragment = null;
    public ArrayList<BuyDataVO> titleList = null;
    /**
     * Holds the file list of whichever group getChildrenCount was last called for.
     */
    public static List<FileInfoVO> fileInfoVOS = null;
    private UserDataVO mUserDataVO = null;
    public ExpandableListView expandableListView;
    private ImageLoader imageLoader;
    private int category;

    String TAG = "log_tag";
    public String nbsp;

    /**
     * Maps a post number, as a string, to the first ViewHolder bound for it; later binds for the
     * same post do not replace it.
     */
    private HashMap<String, ViewHolder> holderMap;
    /**
     * Selection mode: when true, group rows show the delete checkbox and a tap on the row toggles
     * its check.
     */
    public boolean check;
    public boolean isAllCheck;


    public CategoryAdapter() {
        super();
    }

    /**
     * Reads the category int from the fragment's arguments, so the fragment must have arguments;
     * also looks up the current user through UserDataTable and the content resolver.
     */
    public CategoryAdapter(Fragment fContext, Context mContext, int resourceId, ArrayList<BuyDataVO> titleList, ExpandableListView expandableListView) {
        super();
        this.fragment = fContext;
        this.mContext = mContext;
        this.titleList = titleList;
        this.resourceId = resourceId;
        this.expandableListView = expandableListView;
        holderMap = new HashMap<String, CategoryAdapter.ViewHolder>();
        this.nbsp = mContext.getResources().getString(R.string.nbsp);
        this.mUserDataVO = UserDataTable.findUser(mContext.getContentResolver());
        imageLoader = ImageLoader.getInstance();
        category = fContext.getArguments().getInt("category");
        this.child_items_per_page = 6;
    }


    /**
     * Serves both row kinds: group rows fill the fields from list_row to fileList_btn, child rows
     * fill the pager fields from layout_child to right_page_btn.
     */
    public class ViewHolder {
        public RelativeLayout list_row;
        public CheckBox delcheck;
        public TextView title;
        public ImageView item_img;
        public TextView txt_remainderday;
        public LinearLayout btn_layout;
        public Button streaming_btn;
        public Button btn;
        public LinearLayout fileList_layout;
        public Button fileList_btn;
        public WrapContentHeightPager layout_child;
        public LinearLayout bottom_page_bar;
        public Button left_page_btn;
        public TextView page_cnt;
        public Button right_page_btn;

    }

    /**
     * Shared by every group checkbox; it finds the group through the position stored in the
     * checkbox tag, so that tag must be set before the checkbox state changes.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();
            getGroup(position).setCheck(isChecked);
        }
    };

    /**
     * Throws if the group's file list has fewer than childPosition + 1 entries; getGroupView calls
     * it with 0, so every group needs at least one file.
     */
    @Override
    public FileInfoVO getChild(int groupPosition, int childPosition) {
        return titleList.get(groupPosition).getFileInfoList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Every group reports exactly one child, the pager row built in getChildView, whatever its
     * number of files.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        fileInfoVOS = titleList.get(groupPosition).getFileInfoList();
        return 1;
    }


    /**
     * Returns null for a missing list or an out-of-range position instead of throwing.
     */
    @Override
    public BuyDataVO getGroup(int groupPosition) {
        if (titleList == null || titleList.size() <= groupPosition) {
            return null;
        }
        return titleList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.buydata_entry2, parent, false);

            holder = new ViewHolder();

            holder.list_row = (RelativeLayout) convertView.findViewById(R.id.area_touch);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.item_img = (ImageView) convertView.findViewById(R.id.buyitem_img);
            holder.delcheck = (CheckBox) convertView.findViewById(R.id.del_check);
            holder.txt_remainderday = (TextView) convertView.findViewById(R.id.txt_remainderday);
            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.streaming_btn = (Button) convertView.findViewById(R.id.streaming_btn);
            holder.btn = (Button) convertView.findViewById(R.id.download_btn);
            holder.fileList_layout = (LinearLayout) convertView.findViewById(R.id.fileList_layout);
            holder.fileList_btn = (Button) convertView.findViewById(R.id.fileList_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // list_itemCount decides below whether the row shows the download buttons (one file) or
        // the file list toggle (several files).
        final int groupPos = groupPosition;
        int list_itemCount = titleList.get(groupPosition).getFileInfoList().size();

        final BuyDataVO buyDataVO = getGroup(groupPosition);
        // The first file stands for the whole post in the streaming, download and local-storage
        // checks below.
        final FileInfoVO fileInfoVO = getChild(groupPosition, 0);


        if (holderMap.get(String.valueOf(buyDataVO.nPostNumber)) == null) {
            holderMap.put(String.valueOf(buyDataVO.nPostNumber), holder);
        }

        holder.title.setText(buyDataVO.getsPostName());
        holder.txt_remainderday.setText(buyDataVO.getsRemainderDay() + " 시간");

        // Tags are set before setChecked, so if a recycled checkbox still carries checkListener,
        // the callback it fires updates this group and not the one previously bound.
        holder.delcheck.setTag(groupPosition);
        holder.list_row.setTag(groupPosition);

        if (check)
            holder.delcheck.setVisibility(View.VISIBLE);
        else {
            holder.delcheck.setVisibility(View.GONE);
        }
        holder.delcheck.setChecked(buyDataVO.isCheck());
        holder.delcheck.setOnCheckedChangeListener(checkListener);

        // The download button is reset to enabled, tag false and the default background on every
        // bind, because the view may be recycled from another post.
        final Button btn = holder.btn;
        btn.setEnabled(true);
        btn.setTag(false);
        btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);

        // A post whose first file has streaming records gets gray text and the pressed background;
        // zero records keeps the blue default look.
        if (StreamingTable.StreamingCnt(mContext.getContentResolver(), fileInfoVO.getFileName()) == 0) {
            holder.streaming_btn.setTextColor(mContext.getResources().getColor(R.color.btn_text_blue));
            holder.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_default);
        } else {
            holder.streaming_btn.setTextColor(Color.parseColor("#BDBDBD"));
            holder.streaming_btn.setBackgroundResource(R.drawable.bg_down_state_btn_over);
        }

        // Label choice, traced: state 0 with no stored file gives download; state 1 gives
        // downloading with tag true; state 3 or 4, or a stored file while the state is not 1,
        // gives download again.
        int statePost = LocalBuyDataTable.DownPostState(mContext.getContentResolver(), buyDataVO.getnPostNumber());
        int localStorage = storageFile(fileInfoVO.getFileName(), buyDataVO.getnPostNumber());

        if (statePost == 0 && localStorage == 0) {
            holder.btn.setText(mContext.getResources().getString(R.string.download));
            btn.setTag(false);
        } else if (statePost == 1) {
            holder.btn.setText(mContext.getResources().getString(R.string.downloading));
            btn.setTag(true);
        } else if (statePost == 3 || statePost == 4 || localStorage == 1) {
            holder.btn.setText(mContext.getResources().getString(R.string.againdown));
        }

        // With several files the per-file buttons live in the child pages, so the group row shows
        // only the file list toggle.
        if (list_itemCount > 1) {
            holder.fileList_layout.setVisibility(View.VISIBLE);
            holder.btn_layout.setVisibility(View.GONE);
        } else {
            holder.btn_layout.setVisibility(View.VISIBLE);
            holder.fileList_layout.setVisibility(View.GONE);

        }
        final ViewHolder holderRef = holder;
        // The listener receives the button's current label text, which reflects the download state
        // chosen above; it must be set before a tap, or this handler dereferences null.
        btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When AllianceTable counts more than 3 entries for the first file, a one-button
                // dialog about the three-download limit is shown and the listener is not called.
                if (AllianceTable.AllianceCnt(mContext.getContentResolver(), fileInfoVO.getFileName()) > 3) {
                    DialogGroup.oneBtnDialog(mContext, "제휴영상은 3회까지 다운로드가 가능합니다.");
                } else {
                    onCategoryDataClickListener.onCategoryDataClickBtn(buyDataVO, fileInfoVO, holderRef.btn.getText().toString(), 0);
                }
            }
        });

        holder.streaming_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCategoryPlayClickListener.OnCategoryPlayClickBtn(fileInfoVO.getStreaming(), fileInfoVO.getFileName());
            }
        });

        // Toggles the check only in selection mode; setChecked also fires checkListener, which
        // writes the same value to the group.
        holder.list_row.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCheck() && check) {
                    int position = (Integer) v.getTag();
                    BuyDataVO tempvo = titleList.get(position);
                    boolean value = !tempvo.isCheck();
                    tempvo.setCheck(value);
                    holderRef.delcheck.setChecked(value);
                    titleList.set(position, tempvo);
                }
            }
        });

        // isDetail picks the arrow: close arrow while the file list is open, open arrow otherwise.
        if (getGroup(groupPosition).isDetail()) {
            holder.fileList_btn.setBackgroundResource(R.drawable.btn_list_close_arrow_blue);
        } else {
            holder.fileList_btn.setBackgroundResource(R.drawable.btn_list_open_arrow_blue);
        }

        // The listener runs first and the arrow is then chosen from isDetail, so the icon follows
        // whatever state the listener leaves on the group.
        holder.fileList_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategorySeeFileClickLinstener.onCategorySeeFileClickBtn(groupPos);
                if (getGroup(groupPos).isDetail()) {
                    holderRef.fileList_btn.setBackgroundResource(R.drawable.btn_list_close_arrow_blue);
                } else {
                    holderRef.fileList_btn.setBackgroundResource(R.drawable.btn_list_open_arrow_blue);
                }
            }
        });

        // Clearing the bitmap first keeps a recycled row from showing the previous post's
        // thumbnail while the new one loads.
        holder.item_img.setImageBitmap(null);
        // Thumbnails whose URL lacks a .jpg part are replaced with a fixed default image.
        if (buyDataVO.getThumbNail().contains(".jpg")) {
            imageLoader.displayImage(buyDataVO.getThumbNail(), holder.item_img);
        } else {
            imageLoader.displayImage("http://img.filestore.example/images/ver2/view/thumnail-01.jpg", holder.item_img);
        }
        return convertView;
    }

    /**
     * Groups with exactly one file are collapsed right after expanding, since that file is handled
     * by the group row's own buttons.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        if (titleList.get(groupPosition).getFileInfoList().size() == 1) {
            expandableListView.collapseGroup(groupPosition);
        }
    }

    /**
     * Pages one group's files, child_items_per_page per page, each page being a ListView backed by
     * its own Category_List_Adapter.
     */
    public static class ChildPagerAdapter extends PagerAdapter {
        List<FileInfoVO> fileList;
        BuyDataVO buyDataVO;
        private View mCurrentView;

        ChildPagerAdapter(BuyDataVO buyDataVO, List<FileInfoVO> fileList) {
            this.buyDataVO = buyDataVO;
            this.fileList = fileList;
        }

        public ChildPagerAdapter() {

        }

        /**
         * Ceiling division of the file count by the page size: 13 files at 6 per page gives 13 / 6
         * = 2 with remainder 1, so 3 pages; 12 files give exactly 2; an empty list gives 0.
         */
        @Override
        public int getCount() {
            if (fileList.size() % child_items_per_page == 0) {
                return fileList.size() / child_items_per_page;
            } else {
                return (fileList.size() / child_items_per_page) + 1;
            }
        }

        /**
         * instantiateItem returns the page view itself as its key object, so an identity check is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int childCnt() {
            return fileList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 페이지 위치에 따라 이 페이지에 표시할 항목 범위(최대 child_items_per_page개) 계산
            int item_position = position * child_items_per_page;
            // counter is the number of files left from this page's start; with 13 files, page 0
            // covers indexes 0 to 5, page 1 covers 6 to 11, and page 2 gets item_position 12 and
            // counter 1, so to is 13 and one file is shown.
            int counter = fileList.size() - item_position;
            int to;
            if (counter > child_items_per_page) {
                to = item_position + child_items_per_page;
            } else {
                to = item_position + counter;
            }

            // Uses the static mContext set by the outer constructor.
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.buydata_fileinfo2_listview, container, false);

            // Copies the page's slice into a new list, so the child adapter sees only this page's
            // files.
            List<FileInfoVO> list_datas = new ArrayList<FileInfoVO>();

            for (int index = item_position; index < to; index++) {
                list_datas.add(fileList.get(index));
            }

            // Built from the outer adapter's static fragment and resource id, with
            // CategoryFragment.mContext set as both its data click and play click listener.
            Category_List_Adapter category_list_adapter = new Category_List_Adapter(fragment.getActivity(), mContext, resourceId, list_datas, buyDataVO);
            category_list_adapter.setCategoryDataClickListener(CategoryFragment.mContext);
            category_list_adapter.setOnCategoryPlayClickListener(CategoryFragment.mContext);

            ListView listView = (ListView) view.findViewById(R.id.buydata_listview);
            listView.setAdapter(category_list_adapter);

            // ViewPager expects instantiateItem to attach the view it returns, so the page is
            // added to the container here.
            container.addView(view);
            return view;
        }
    }


    /**
     * Inflates a fresh view and pager on every call without reusing convertView, so the pager
     * starts on its first page each time the child row is rebuilt.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_child_pager, parent, false);

        final ViewHolder holder = new ViewHolder();

        holder.layout_child = (WrapContentHeightPager) view.findViewById(R.id.layout_child);
        holder.bottom_page_bar = (LinearLayout) view.findViewById(R.id.bottom_page_bar);
        holder.left_page_btn = (Button) view.findViewById(R.id.left_page_btn);
        holder.page_cnt = (TextView) view.findViewById(R.id.page_cnt);
        holder.right_page_btn = (Button) view.findViewById(R.id.right_page_btn);
        view.setTag(holder);

        final BuyDataVO buyData = getGroup(groupPosition);
        // The pager gets the group's whole file list; ChildPagerAdapter slices it per page.
        final ChildPagerAdapter pagerAdapter = new ChildPagerAdapter(buyData, titleList.get(groupPosition).getFileInfoList());

        holder.layout_child.setAdapter(pagerAdapter);
        holder.page_cnt.setText("1 / " + pagerAdapter.getCount());

        holder.layout_child.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The counter shows one-based page numbers, so position 0 of 3 pages reads 1 / 3.
            @Override
            public void onPageSelected(int position) {
                holder.page_cnt.setText((position + 1) + " / " + pagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Left and right move one page; ViewPager clamps the index, so left on the first page or
        // right on the last leaves the page unchanged.
        holder.left_page_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = holder.layout_child.getCurrentItem();
                holder.layout_child.setCurrentItem(value - 1, true);
            }
        });

        holder.right_page_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = holder.layout_child.getCurrentItem();
                holder.layout_child.setCurrentItem(value + 1, true);
            }
        });

        return view;
    }

    /**
     * Every group and child gets combined id 0 and hasStableIds is false, so ids do not identify
     * rows.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Receives download button taps from group rows, along with the post, its first file and the
     * button label.
     */
    public OnCategoryDataClickBtnListener onCategoryDataClickListener;

    public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
        this.onCategoryDataClickListener = listener;
    }

    /**
     * Receives streaming button taps with the first file's streaming value and file name.
     */
    public OnCategoryPlayClickListener onCategoryPlayClickListener;

    public void setOnCategoryPlayClickListener(OnCategoryPlayClickListener listener) {
        this.onCategoryPlayClickListener = listener;
    }


    /**
     * Receives file list toggle taps with the group position and is expected to change that
     * group's isDetail.
     */
    public OnCategorySeeFileClickLinstener onCategorySeeFileClickLinstener;

    public void setOnCategorySeeFileClickLinstener(OnCategorySeeFileClickLinstener listener) {
        this.onCategorySeeFileClickLinstener = listener;
    }

    /**
     * A change of selection mode reaches rows only when they are next bound in getGroupView.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean getCheck() {
        return check;
    }

    /**
     * Marks every post checked or unchecked in the data only; visible checkboxes change when rows
     * are rebound.
     */
    public void setAllChecked(boolean flag) {
        for (int i = 0; i < titleList.size(); i++) {
            titleList.get(i).setCheck(flag);
        }
    }

    /**
     * Counts posts whose isCheck field is set, for example 2 when two of five posts are selected.
     */
    public int getChecked() {
        int chkCnt = 0;
        for (int i = 0; i < titleList.size(); i++) {
            if (titleList.get(i).isCheck) {
                chkCnt++;
            }
        }
        return chkCnt;
    }

    // 내부 저장소 또는 외장 SD카드의 게시물 폴더에 해당 파일이 있으면 1, 없으면 0
    private int storageFile(String filename, int nPostNumber) {
        // Lists the internal id storage folder and, when an external card is present, the external
        // card folder; a null listing skips that side.
        int sdos_imgFile_state = 0;
        int ext_imgFile_state = 0;
        String[] extImgFileArr = null;
        String[] sdosImgFileArr = new File(Common.getIdStorage()).list();

        if (Common.isExtSdcard()) {
            extImgFileArr = new File(Common.getExtSdcardPath()).list();
        }

        String imgPart_directory = "";

        // Finds the first entry whose name contains .jpg and whose first splitFileInfo part parses
        // to nPostNumber, then treats that entry as the post's folder.
        if (sdosImgFileArr != null) {
            boolean sdos_imgFile_flag = false;
            for (int k = 0; k < sdosImgFileArr.length; k++) {
                String curName = sdosImgFileArr[k];

                if (curName.contains(".jpg")) {
                    try {
                        String[] sdosFileInfo = Common.splitFileInfo(curName);
                        int postNumber = 0;
                        // A null first part leaves postNumber at 0, so it can match only a post
                        // number of 0.
                        if (sdosFileInfo[0] != null) {
                            postNumber = Integer.parseInt(sdosFileInfo[0]);
                        }
                        if (nPostNumber == postNumber) {
                            sdos_imgFile_flag = true;
                            imgPart_directory = curName;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (sdos_imgFile_flag) {

                // Only an exact name match inside the post folder counts as stored.
                String[] sdosImageFiles = new File(Common.getIdStorage() + "/" + imgPart_directory).list();

                if (sdosImageFiles != null) {
                    for (int i = 0; i < sdosImageFiles.length; i++) {
                        if (sdosImageFiles[i].equals(filename)) {
                            sdos_imgFile_state = 1;
                            break;
                        }
                    }
                }
            }
        }

        boolean ext_imgFile_flag = false;

        // Same search on the external card; imgPart_directory is overwritten here, so the internal
        // result no longer depends on it.
        if (extImgFileArr != null) {
            for (int k = 0; k < extImgFileArr.length; k++) {
                String curName = extImgFileArr[k];
                if (curName.contains(".jpg")) {
                    int postNumber = 0;
                    try {
                        String[] sdosFileInfo = Common.splitFileInfo(curName);
                        if (sdosFileInfo[0] != null) {
                            postNumber = Integer.parseInt(sdosFileInfo[0]);
                        }
                        if (nPostNumber == postNumber) {
                            ext_imgFile_flag = true;
                            imgPart_directory = curName;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (ext_imgFile_flag) {
                String[] extImgFiles = new File(Common.getExtSdcardPath() + "/" + imgPart_directory).list();
                if (extImgFiles != null) {
                    for (int i = 0; i < extImgFiles.length; i++) {
                        if (extImgFiles[i].equals(filename)) {
                            ext_imgFile_state = 1;
                            break;
                        }
                    }
                }
            }
        }

        // Either location is enough: the result is 1 if the file is in the internal or the
        // external post folder, else 0.
        int resultState = 0;
        if (sdos_imgFile_state == 1 || ext_imgFile_state == 1) {
            resultState = 1;
        }

        return resultState;
    }
}
