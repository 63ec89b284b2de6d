package co.kr.torrazo.psapp.fcm;

import android.content.Context;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.request.RegisterRequest;

/**
 * Gets the push token and registers it with the server for the stored user.
 */
public class FCMCheckModule {
    private Context mContext;

    public FCMCheckModule(Context context) {
        mContext = context;
    }

    /**
     * The token is kept in Common.token whether or not a user is stored; only the registration
     * waits for one.
     */
    public void FCMCheck() {
        Common.token = PushToken.getToken(mContext);
        // RegisterRequest reads the stored user's number, so nothing is sent without one.
        if (UserDataTable.findUser(mContext.getContentResolver()) != null) {
            new RegisterRequest(mContext, Common.getDeviceUniqueId(mContext), Common.token).request(null);
        }
    }
}
