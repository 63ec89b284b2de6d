/*
 * Runs the app's startup screen. On creation it resets the stored login state, loads any saved
 * user record, and asks for four runtime permissions through TedPermission. When all of them are
 * granted, introCheck starts the FTPServiceHandler service, opens MyWebViewActivity and closes
 * this screen. When any permission is denied, a dialog explains why, and its close button ends the
 * activity.
 */
package co.kr.torrazo.psapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.PreferencesManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class IntroActivity extends CommonActivity {
    private static final String TAG = "log_tag";
    Bitmap bigPicture;
    /**
     * Loaded in onCreate before the permission request, so introCheck can read it later; null
     * means no stored user record was found.
     */
    private UserDataVO mUserDataVO = null;

    /**
     * Receives the outcome of the permission request asynchronously; only a full grant lets
     * startup continue.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            introCheck();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // The dialog has only a close button, which finishes the activity, so the app cannot
            // go on without every requested permission.
            AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
            builder.setTitle("권한");
            builder.setMessage("해당 권한을 허용하지 않으면 앱 사용이 불가합니다.\n[설정] > [권한]에서 권한을 허용해주세요.");

            builder.setNegativeButton("닫기",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pm comes from CommonActivity and is created here only when it has not already been set.
        if(pm == null){
            pm = new PreferencesManager(this);
        }

        // Each time this screen is created, the stored login state is set back to false.
        pm.setLoginState(false);

        mUserDataVO = UserDataTable.findUser(getContentResolver());

        // check() returns immediately, and nothing more happens here until permissionlistener is
        // called back.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("해당 권한을 허용하지 않으면 앱 사용이 불가합니다.\n[설정] > [권한]에서 권한을 허용해주세요.")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.GET_ACCOUNTS
                        , Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

        public void introCheck() {

            startService(new Intent(this, FTPServiceHandler.class));

            Intent i = new Intent(IntroActivity.this, MyWebViewActivity.class);
            i.putExtra("menu_code", 0);

            // The URL extra is added only when no user record exists; otherwise the target
            // activity receives menu_code alone.
            if(mUserDataVO == null){
                i.putExtra("URL", "http://android.service.example/?package=megabang&version=1.3");
            }

            /**
             * FLAG_ACTIVITY_CLEAR_TOP: 태스크에 이미 같은 Activity가 있으면 그 위의 Activity들을 종료하고 해당 Activity를 최상위에 놓는다.
             * FLAG_ACTIVITY_SINGLE_TOP: 해당 Activity가 이미 Top이면 새로 생성하지 않고 기존 Activity를 사용한다.
             */
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);

            // Finishing removes this screen from the back stack, so pressing back in the web view
            // does not return here.
            finish();

        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
