package co.kr.torrazo.psapp.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.PreferencesManager;

//시스템 네트워크 상태를 감지하하고 이벤트를 받기위한 클래스
public class NetworkConnectionStateMoniter extends ConnectivityManager.NetworkCallback {

  private Context context;
  private ConnectivityManager connectivityManager;
  private NetworkRequest networkRequest;

  private PreferencesManager pm;
  private FTPServiceHandler mBinder = null;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * If the network preference is on, both mobile and Wi-Fi networks are watched. Otherwise only
   * Wi-Fi is watched.
   */
  public NetworkConnectionStateMoniter(Context context){
    this.context = context;
    pm = new PreferencesManager(context);
    // Binds FTPServiceHandler to reach its downloader. Until onServiceConnected runs, mBinder
    // stays null and network events are ignored.
    this.context.bindService(new Intent(context, FTPServiceHandler.class), serviceConnection, Context.BIND_AUTO_CREATE);
    //인터넷에 연결되었을 때 정지가 되었다가 재시작됨, WIFI만 허용했을 경우 WIFI만 감지
    if(pm.getNetworkCk())
      this.networkRequest = new NetworkRequest.Builder().addTransportType(ConnectivityManager.TYPE_MOBILE).addTransportType(ConnectivityManager.TYPE_WIFI).build();
    else
      this.networkRequest = new NetworkRequest.Builder().addTransportType(ConnectivityManager.TYPE_WIFI).build();
    this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      mBinder = ((FTPServiceHandler.FTPDownloadBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };

  /**
   * Call this after construction. Callbacks arrive only for networks matching the chosen
   * transports.
   */
  public void register() {
    connectivityManager.registerNetworkCallback(networkRequest, this);
  }

  /**
   * Also releases the binding to FTPServiceHandler made in the constructor.
   */
  public void unregister() {
    connectivityManager.unregisterNetworkCallback(this);
    context.unbindService(serviceConnection);
  }

  /**
   * The callbacks come on the connectivity thread, so the download button's text is set on the
   * main thread, and only when a screen has handed the service its button.
   */
  private void setButtonText(final String text) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mBinder.bt != null) {
          mBinder.bt.setText(text);
        }
      }
    });
  }

  @Override
  public void onAvailable(Network network) {
    super.onAvailable(network);
    if (mBinder != null && mBinder.isPause()) {
      setButtonText("일시정지");
      mBinder.restartDownload();
    }
  }

  @Override
  public void onLost(Network network) {
    super.onLost(network);
    if (mBinder != null && mBinder.isRunning()) {
      setButtonText("다운로드");
      mBinder.pauseDownload();
      mBinder.cancleDownload();
    }
  }
}
