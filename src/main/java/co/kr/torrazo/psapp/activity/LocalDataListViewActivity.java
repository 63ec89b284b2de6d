/*
 * Shows downloaded purchase files as an expandable list grouped by post. onCreate reads the intent
 * and builds the title bar, body and bottom bar, and only then calls loadDB. loadDB reads every
 * LocalBuyDataTable row and groups rows with the same post number under one LocalTitleVO.
 * MyExpandableListAdapter shows each group as a title row and each file as a child row whose play
 * button opens the file in an external app through a FileProvider URI. A long press on a group
 * asks for confirmation; MyDialogClickListener then deletes that post's files, its table rows and
 * its group from mLocalList, the list the adapter shares.
 */
package co.kr.torrazo.psapp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.BuyDataEntryWrapper;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDataListViewActivity extends CommonActivity {

    private ViewGroup mInfoView = null;
    private ActivitySwitchHelper mSwitchHelper = null;
    /**
     * The activity itself, used as the context for inflating views, showing toasts and starting
     * activities, including from inner classes.
     */
    private Activity mContext = this;

    /**
     * Groups built by loadDB. The adapter holds this same list instance, so delBuyData removals
     * also shrink it, and SeeFileOnClickListener reads its size to find the last group.
     */
    private List<LocalTitleVO> mLocalList = null;

    // ExpandableListView
    private ExpandableListView mExpandableListView = null;

    private MyExpandableListAdapter mMyExpandableListAdapter = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // pm is not declared in this class; a PreferencesManager is created here only when it is
        // still null.
        if ( pm == null ) {
            pm = new PreferencesManager( mContext );
        }

        // initBody must run before loadDB, because loadDB sets the adapter on the list view that
        // initBody looks up.
        handleIntent();
        initTop();
        initBody();
        initBottom();
        loadDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the "URL" extra into mLoadUrl, then clears the intent so later getIntent calls return
     * null. Returns false only when there was no intent.
     */
    private boolean handleIntent() {

        Intent intent = getIntent();
        if ( intent == null ) {
            return false;
        }

        // URL
        mLoadUrl = intent.getStringExtra( "URL" );
        setIntent( null );
        return true;
    }

    private void initTop() {
        ViewGroup top = getTop();
        View view = LayoutInflater.from( mContext ).inflate( R.layout.activity_top_title, top, false );
        top.addView( view );
        TextView txt = (TextView) view.findViewById( R.id.txt_title );
        txt.setText( "이용내역 > 다운로드 자료" );

        // 이벤트 리스너
        view.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                Intent intent = new Intent( mContext, MyWebViewActivity.class );
                intent.putExtra( "menu_code", 0 );
                intent.putExtra( "URL", "http://mobile.example" );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity( intent );
            }
        } );

    }

    private void initBody() {
        System.out.println( "initBody" );
        ViewGroup viewGroup = getBody();
        mInfoView = (ViewGroup) LayoutInflater.from( mContext ).inflate( R.layout.jslist_main, viewGroup, false );
        viewGroup.addView( mInfoView );

        TextView txt_mainInfo = (TextView) mInfoView.findViewById( R.id.txt_mainInfo );
        txt_mainInfo.setText( R.string.txt_localInfo );

        // The list view is only looked up here; loadDB gives it an adapter once at least one group
        // exists.
        mExpandableListView = (ExpandableListView) mInfoView.findViewById( R.id.expandablelistview );

    }

    @Override
    protected void initBottom() {
        super.initBottom();
        mBottom_area.setVisibility( View.VISIBLE );
        ViewGroup bottomBar = (ViewGroup) mBottom_area.findViewById( R.id.bottom_bar );
        mSwitchHelper = new ActivitySwitchHelper( mContext, bottomBar );
        mSwitchHelper.setCode( 2 );
    }

    private void loadDB() {

        // The rows are copied into a new ArrayList before the grouping loop walks them.
        List<LocalBuyDataVO> buyList = new ArrayList<LocalBuyDataVO>(LocalBuyDataTable.loadAll( getContentResolver() ));

        mLocalList = new ArrayList<LocalTitleVO>();

        if ( buyList.size() > 0 ) {
            // Each row either joins the group with an equal post number or starts a new group.
            // Example with post numbers 5, 7, 5: row one finds the list empty and creates group 5.
            // Row two fails to match group 5 at i = 0, which is also the last index, so it creates
            // group 7. Row three matches group 5 at i = 0 and is appended. Groups keep the order
            // in which each post number first appears, and files keep table order within a group.
            for ( LocalBuyDataVO buyDataVO : buyList ) {

                if ( mLocalList != null && mLocalList.size() > 0 ) {

                    int size = mLocalList.size();

                    for ( int i = 0; i < size; i++ ) {
                        LocalTitleVO localTitleVO = mLocalList.get( i );
                        if ( buyDataVO.getPostNumber() == localTitleVO.getPostNumber() ) {
                            localTitleVO.getFileList().add( buyDataVO );
                            break;
                        } else {
                            // A new group is created only after the last existing group has failed
                            // to match, so a post number already in the list is never given a
                            // second group.
                            if ( i == size - 1 ) {
                                LocalTitleVO newLocalTitleVO = new LocalTitleVO();
                                newLocalTitleVO.setPostName( buyDataVO.getPostName() );
                                newLocalTitleVO.setPostNumber( buyDataVO.getPostNumber() );
                                newLocalTitleVO.getFileList().add( buyDataVO );

                                if ( !mLocalList.contains( newLocalTitleVO )) {
                                    mLocalList.add( newLocalTitleVO );
                                }
                                break;
                            } else {
                                continue;
                            }
                        }
                    }

                } else {
                    LocalTitleVO localTitleVO = new LocalTitleVO();
                    localTitleVO.setPostName( buyDataVO.getPostName() );
                    localTitleVO.setPostNumber( buyDataVO.getPostNumber() );
                    localTitleVO.getFileList().add( buyDataVO );
                    mLocalList.add( localTitleVO );
                }

            }
        } else {
            // With no rows, no new adapter is built. An adapter that already exists is only
            // notified; its list is not replaced with this empty one.
            Toast.makeText( mContext, "다운로드 자료가 없습니다.", Toast.LENGTH_SHORT ).show();
            if (mMyExpandableListAdapter != null){
                mMyExpandableListAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (mLocalList == null || mLocalList.size() <= 0){
            Toast.makeText( mContext, "다운로드 자료가 없습니다.", Toast.LENGTH_SHORT ).show();
            return;
        }

        // The adapter receives mLocalList itself, not a copy.
        mMyExpandableListAdapter = new MyExpandableListAdapter( mLocalList );
        mExpandableListView.setAdapter( mMyExpandableListAdapter );

    }

    /**
     * Groups are LocalTitleVO entries and children are their files. The wrapper field holds the
     * view holder of whichever group row was bound last.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        List<LocalTitleVO> titleList = null;
        BuyDataEntryWrapper wrapper = null;

        public MyExpandableListAdapter( List<LocalTitleVO> buyList ) {
            this.titleList = buyList;
        }

        @Override
        public LocalBuyDataVO getChild( int groupPosition, int childPosition ) {
            return titleList.get( groupPosition ).getFileList().get( childPosition );
        }

        @Override
        public long getChildId( int groupPosition, int childPosition ) {
            // Child ids are positions within their group. Group ids are post numbers, which loadDB
            // makes unique, and hasStableIds below reports them as stable.
            return childPosition;
        }

        @Override
        public int getChildrenCount( int groupPosition ) {
            return titleList.get( groupPosition ).getFileList().size();
        }

        @Override
        public View getChildView( int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
            LocalBuyDataVO vo = getChild( groupPosition, childPosition );
            View viewGroup = null;

            // Child rows are inflated from localdata_entry only when no recycled view is passed
            // in. Unlike group rows, they keep no holder tag and look up their views on every
            // bind.
            if ( convertView == null ) {
                viewGroup = LayoutInflater.from( mContext ).inflate( R.layout.localdata_entry, parent, false );

            } else {
                viewGroup = (ViewGroup) convertView;
            }

            // Rows of even groups get the blue background and rows of odd groups the grey one. For
            // example, group 3 gives 3 % 2 = 1, so grey. Every child uses its group's colour, in
            // the "02" drawable variant.
            int mod = groupPosition % 2;
            View mainView = viewGroup.findViewById( R.id.area_mainbg );
            if ( mod == 0 ) {
                mainView.setBackgroundDrawable( getResources().getDrawable( R.drawable.app_blue_bar02 ) );
            } else {
                mainView.setBackgroundDrawable( getResources().getDrawable( R.drawable.app_grey_bar02 ) );
            }

            TextView txt_filename = (TextView) viewGroup.findViewById( R.id.txt_filename );
            Button btn_play = (Button) viewGroup.findViewById( R.id.btn_play );

            txt_filename.setText( vo.getFileName() );

            // The listener is replaced on every bind so that a recycled button never keeps an
            // earlier file's path.
            if ( vo.getLocalPath() != null ) {

                btn_play.setOnClickListener( new PlayOnClickListener( vo.getLocalPath(), vo.getFileSize() ) );
            }else{
                // 누르면 PlayOnClickListener 가 "파일이 없습니다." 를 띄운다
                btn_play.setOnClickListener( new PlayOnClickListener( null, vo.getFileSize() ) );
            }

            return viewGroup;
        }

        @Override
        public LocalTitleVO getGroup( int groupPosition ) {
            return titleList.get( groupPosition );
        }

        @Override
        public int getGroupCount() {
            return titleList.size();
        }

        @Override
        public long getGroupId( int groupPosition ) {
            return titleList.get( groupPosition ).getPostNumber();
        }

        @Override
        public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
            // A recycled group view reuses the BuyDataEntryWrapper stored in its tag. The shared
            // wrapper field is reassigned on every call before it is used.
            if ( convertView == null ) {

                convertView = LayoutInflater.from( mContext ).inflate( R.layout.localtitle_entry, parent, false );
                wrapper = new BuyDataEntryWrapper( convertView );
                convertView.setTag( wrapper );
            } else {
                wrapper = (BuyDataEntryWrapper) convertView.getTag();
            }

            // The touch area and the see-file button both toggle the group, and a long press on
            // the touch area opens the delete dialog. The listeners are recreated on each bind
            // because a recycled view may have shown another position.
            View mainView = convertView.findViewById( R.id.area_touch );
            mainView.setOnClickListener( new SeeFileOnClickListener( groupPosition ) );
            mainView.setOnLongClickListener( new MyOnLongClickListener( groupPosition ) );

            int mod = groupPosition % 2;
            mainView = convertView.findViewById( R.id.area_mainbg );
            if ( mod == 0 ) {
                mainView.setBackgroundDrawable( getResources().getDrawable( R.drawable.app_blue_bar ) );
            } else {
                mainView.setBackgroundDrawable( getResources().getDrawable( R.drawable.app_grey_bar ) );
            }

            LocalTitleVO localTitleVO = getGroup( groupPosition );

            TextView txt_title = wrapper.getTxt_title();
            Button btn_seefile = wrapper.getBtn_seefile();

            txt_title.setText( localTitleVO.getPostName() );
            btn_seefile.setOnClickListener( new SeeFileOnClickListener( groupPosition ) );

            // The label follows isDetail, which SeeFileOnClickListener keeps in step with the
            // group's expanded state.
            if ( localTitleVO.isDetail() ) {
                btn_seefile.setText( "파일닫기▲" );
            } else {
                btn_seefile.setText( "파일보기▼" );
            }

            return convertView;
        }

        // Buy 콘텐츠 삭제
        public boolean delBuyData( LocalTitleVO vo ) {

            if ( titleList.contains( vo ) ) {
                titleList.remove( vo );
                mMyExpandableListAdapter.notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable( int groupPosition, int childPosition ) {
            return true;
        }

        /**
         * Keeps the group position it was bound with and toggles that group, updating isDetail to
         * match.
         */
        class SeeFileOnClickListener implements View.OnClickListener {

            int position;

            public SeeFileOnClickListener( int position ) {
                this.position = position;
            }

            @Override
            public void onClick( View v ) {
                if ( mExpandableListView.isGroupExpanded( position ) ) {
                    mExpandableListView.collapseGroup( position );
                    mMyExpandableListAdapter.getGroup( position ).setDetail( false );
                } else {
                    mExpandableListView.expandGroup( position );
                    mMyExpandableListAdapter.getGroup( position ).setDetail( true );

                    // When the last group is expanded, setSelectedGroup moves that group to the
                    // top of the visible list so its new child rows come into view.
                    if ( position == mLocalList.size() - 1 ) {
                        mExpandableListView.setSelectedGroup( position );
                    }

                }
            }
        }

        /**
         * Builds a plain TextView 64 pixels tall that fills its parent's width, with its text
         * centred vertically and 36 pixels of left padding.
         */
        public TextView getGenericView() {

            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, 64 );
            TextView textView = new TextView( LocalDataListViewActivity.this );
            textView.setLayoutParams( lp );
            // Center the text vertically
            textView.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );

            // Set the text starting position
            textView.setPadding( 36, 0, 0, 0 );
            return textView;
        }

        /**
         * url is a local file path; null means the row has no recorded path, and a click then
         * shows the "no file" toast.
         */
        class PlayOnClickListener implements View.OnClickListener {

            String url = null;
            long size = 0;

            public PlayOnClickListener( String url, long size ) {
                this.url = url;
                this.size = size;
            }

            @Override
            public void onClick( View v ) {

                if ( url != null ) {

                    Intent dIntent = new Intent( Intent.ACTION_VIEW );

                    File file = new File( url );

                    // If the file cannot be read, for example because it was removed, a toast is
                    // shown instead of launching anything.
                    if ( file.canRead() ) {

                        // The file is shared as a content URI under the provider authority
                        // "torrazo.play.fileProvider". Its MIME type comes from the content
                        // resolver, and the read flag lets the receiving app open it.
                        // getUriForFile throws IllegalArgumentException for a file outside the
                        // provider's configured paths.
                        Uri uri = FileProvider.getUriForFile( v.getContext(), "torrazo.play.fileProvider", file );
                        dIntent.setDataAndType( uri, v.getContext().getContentResolver().getType( uri ) );

                        dIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                        // When no installed app handles the type, the exception is caught and only
                        // printed.
                        try {
                            mContext.startActivity( dIntent );
                        } catch (ActivityNotFoundException e) {
                            System.out.println("no player : " + e.getMessage());
                        }
                    } else {
                        Toast.makeText( mContext, "재생안됨", Toast.LENGTH_LONG ).show();
                    }
                }else{
                    Toast.makeText( LocalDataListViewActivity.this, "파일이 없습니다.", Toast.LENGTH_SHORT ).show();
                }

            }

        }
    }

    /**
     * One group per post: its name, number and files, plus isDetail, which mirrors whether the
     * group is expanded. equals is not overridden, so contains and remove in delBuyData compare by
     * identity.
     */
    class LocalTitleVO {

        String postName;
        int postNumber;
        boolean isDetail = false;
        List<LocalBuyDataVO> fileList = new ArrayList<LocalBuyDataVO>();

        public LocalTitleVO() {}

        public String getPostName() {
            return postName;
        }

        public void setPostName( String postName ) {
            this.postName = postName;
        }

        public int getPostNumber() {
            return postNumber;
        }

        public void setPostNumber( int postNumber ) {
            this.postNumber = postNumber;
        }

        public List<LocalBuyDataVO> getFileList() {
            return fileList;
        }

        public boolean isDetail() {
            return isDetail;
        }

        public void setDetail( boolean isDetail ) {
            this.isDetail = isDetail;
        }
    }

    /**
     * Keeps the group position it was bound with for the delete dialog.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {

        int position = -1;

        public MyOnLongClickListener( int position ) {

            this.position = position;
        }

        // 롱클릭 이벤트
        @Override
        public boolean onLongClick( View v ) {

            DialogGroup.twoBtnDialog( mContext, "컨텐츠를 삭제하시겠습니까?", new MyDialogClickListener( position ) );

            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }

    /**
     * Deletes the post for the group position it was created with.
     */
    class MyDialogClickListener implements DialogInterface.OnClickListener {

        int position = -1;

        public MyDialogClickListener( int position ) {
            this.position = position;
        }

        @Override
        public void onClick( DialogInterface dialog, int which ) {

            // 아이디 정보가 없습니다.
            if ( UserDataTable.findUser( getContentResolver() ) == null ) {
                dialog.dismiss();
                Toast.makeText( mContext, "사용자 정보가 없습니다.", Toast.LENGTH_SHORT ).show();
                return;
            }

            LocalTitleVO localTitleVO = mMyExpandableListAdapter.getGroup( position );

            if ( localTitleVO == null ) {
                return;
            }

            int postNumber = localTitleVO.getPostNumber();
            String postName = localTitleVO.getPostName();

            // The post's rows are reloaded from the table by post number instead of taken from the
            // group. Each row's file is deleted if its path is set and exists, and then the path
            // named after the post under the storage root is deleted. File.delete removes a
            // directory only when it is empty.
            List<LocalBuyDataVO> list = LocalBuyDataTable.loadFromNumber( getContentResolver(), postNumber);

            if ( list != null && list.size() > 0 ) {
                for ( LocalBuyDataVO localBuyDataVO : list ) {
                    if ( localBuyDataVO.getLocalPath() != null ) {
                        File file = new File( localBuyDataVO.getLocalPath() );
                        if ( file.exists() ) {
                            file.delete();
                        }
                    }
                }
                File file = new File( Common.getSdcardStorage() + "/" + postName );
                if ( file.exists() ) {
                    file.delete();
                }
            }

            // The post's table rows are deleted even when no rows with files were found, and the
            // group is then removed from the shared list.
            LocalBuyDataTable.deletePost( getContentResolver(), postNumber );

            mMyExpandableListAdapter.delBuyData( localTitleVO );

        }
    }

    /**
     * A flat adapter with one row per file. Each row has a title, a toggle for its download area
     * and a play button.
     */
    class LocalDataListAdapter extends BaseAdapter {

        List<LocalBuyDataVO> list = null;
        BuyDataEntryWrapper wrapper = null;

        public LocalDataListAdapter( List<LocalBuyDataVO> list ) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem( int position ) {
            return list.get( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            final LocalBuyDataVO vo = list.get( position );
            if ( convertView == null ) {
                convertView = LayoutInflater.from( mContext ).inflate( R.layout.localdata_entry, parent, false );

                wrapper = new BuyDataEntryWrapper( convertView );

                convertView.setTag( wrapper );
            } else {
                wrapper = (BuyDataEntryWrapper) convertView.getTag();
            }

            TextView txt_title = wrapper.getTxt_title();
            Button btn_seefile = wrapper.getBtn_seefile();
            final View area_download = wrapper.getArea_download();
            TextView txt_filename = wrapper.getTxt_filename();
            Button btn_play = wrapper.getBtn_play();

            txt_title.setText( vo.getPostName() );

            txt_filename.setText( vo.getFileName() );

            // The File constructor rejects a null path, so each row here needs a local path. The
            // title turns red when the size on disk differs from the recorded size; for example,
            // 600 bytes on disk against 1,000 recorded gives red. File.length returns 0 for a
            // missing file, so a missing file with a nonzero recorded size also shows red.
            File localFile = new File( vo.getLocalPath() );
            long localSize = localFile.length();
            if ( localSize != vo.getFileSize() ) {

                txt_title.setTextColor( Color.RED );
            } else {
                txt_title.setTextColor( Color.BLACK );
            }

            btn_play.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {

                    // The path is built by appending the FTP file name directly to the storage
                    // root, with no separator added, unlike the post folder path in
                    // MyDialogClickListener.
                    String url = Common.getSdcardStorage() + vo.getFtpFileName();
                    Intent dIntent = new Intent( Intent.ACTION_VIEW );

                    File file = new File( url );

                    if ( file.canRead() ) {

                        Uri uri = FileProvider.getUriForFile( v.getContext(), "torrazo.play.fileProvider", file );
                        dIntent.setDataAndType( uri, v.getContext().getContentResolver().getType( uri ) );

                        dIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

                        try {
                            mContext.startActivity( dIntent );
                        } catch (ActivityNotFoundException e) {
                            System.out.println("no player : " + e.getMessage());
                        }
                    } else {
                        Toast.makeText( mContext, "재생안됨", Toast.LENGTH_LONG ).show();
                    }
                }
            } );

            btn_seefile.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {

                    // Shows or hides only this row's download area; other rows are not affected.
                    if ( area_download.getVisibility() == View.VISIBLE ) {
                        area_download.setVisibility( View.GONE );
                    } else {
                        area_download.setVisibility( View.VISIBLE );
                    }
                }
            } );

            return convertView;
        }

    }
}
