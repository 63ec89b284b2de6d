/*
 * Holds app-wide static state and helpers for storage paths, files and image loading. The
 * constructor must run first, with a Context. It stores that context and the PreferencesManager
 * that the static path methods rely on, picks the storage root from the SD card preference, and
 * reads the app version. It then resolves and creates the download folder, drops a .nomedia file
 * into it, records the screen size, and initializes Volley and Universal Image Loader in that
 * order. The remaining static helpers resolve the external SD card folder, sum folder sizes
 * recursively, empty folders recursively, split download file names into their parts, and cancel
 * running FTP downloads.
 */
package co.kr.torrazo.psapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.MyVolley;
import co.kr.torrazo.psapp.util.PreferencesManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Common {

    /**
     * Set only by the constructor; getExtSdcardPath and getDeviceUniqueId read it, so calling them
     * before a Common is built throws a NullPointerException.
     */
    public static Context mContext;
    public static final String TAG = "log_tag";
    public static final String SETTING_SDCARD = "Sdcard";

    /**
     * SDCARD_EXT_PATH is the card folder with FOLDER_PATH already appended, while ROOT_PATH still
     * needs FOLDER_PATH added to it.
     */
    public static String ROOT_PATH, SDCARD_EXT_PATH;
    public static String FOLDER_PATH = "/Torrazo/Download";

    /**
     * Rewritten on every getSdcardStorage call, so it always reflects the most recent resolution
     * of the SD card setting.
     */
    public static String TORRAZO_FOLDER_PATH = "";

    public static List<DownloadDataVO> downitemList;


    public static int mDeviceHeight;
    public static int mDeviceWidth;


    /**
     * Set by the constructor; getSdcardStorage and getSettingSdcard dereference it, so they need a
     * constructed Common.
     */
    public static PreferencesManager pm;

    private static Common singleton;


    public static DisplayImageOptions FADEIN_DISPLAY_OPTIONS;

    public static final int LIST_CNT = 10;      //category 에서 데이터를 요청할 건수 ( 1페이지의 데이터 건수)
    public static String token = "";


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Used as the image loader thread count: for example, 4 available processors give 5 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * Indicates the maximum memory cache size for images being stored in Memory cache
     */
    private static final int IMAGE_MEMORY_CACHE_SIZE = 10 * (1024 * 1024);

    /**
     * Indicates the maximum number of files that should be cached by the disc cache
     */
    private static final int IMAGE_DISK_CACHE_FILE_COUNT = 50;

    /**
     * Indicates the maximum disk cache size for images being stored in Disk cache
     */
    private static final int IMAGE_DISK_CACHE_SIZE = 50 * (1024 * 1024);
    // 콘텐츠 카테고리 리스트를 보여주기전에 해당 category의 총 페이지 수와 정보를 파악하기 위해 상위쪽에서 진입시 넘어오는 값에 대한 처리
    private static int pageNum = -1;

    /**
     * Defaults to false; nothing shown in this class changes it.
     */
    public static  boolean isAppLive = false;
    public static String VERSION;
    /**
     * Stays 0 when the package lookup in the constructor fails.
     */
    public static long VERSION_CODE = 0;

    public static String downloadNumber = "";

    /**
     * Filled by excuteTasKCancelAll from FTPServiceHandler's static mContext.
     */
    private static FTPServiceHandler mBinder;

    public static String web_userID = "";
    public static String web_userPw = "";

    public static SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Instance field, but the width and height taken from it are copied into the static
     * mDeviceWidth and mDeviceHeight.
     */
    public DisplayMetrics displayMetrics;


    public Common(Context context) {
       this.mContext = context;
        // Each construction replaces the list with a new synchronized one, so any entries held by
        // an earlier list are no longer reachable through this field.
        downitemList = Collections.synchronizedList(new ArrayList<DownloadDataVO>());
        // The preferences manager has to exist before the getSdcard check below and before
        // getSdcardStorage, both of which read it.
        pm=new PreferencesManager(mContext);

        // ROOT_PATH must be set before getSdcardStorage runs, because that method builds
        // TORRAZO_FOLDER_PATH from it.
        if(pm.getSdcard()){
            // With the SD preference on, the default root is the public Downloads directory.
            // getSdcardStorage can still switch the final folder to the card path, or turn the
            // preference off if no card is found.
            ROOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        }else{
            ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        try {
            // When the lookup throws, the exception is swallowed, VERSION stays null and
            // VERSION_CODE keeps its previous value.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION = pi.versionName;
            VERSION_CODE = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // getSdcardStorage also assigns TORRAZO_FOLDER_PATH itself and may reset the SD
        // preference, so this line has to come after pm and ROOT_PATH are set.
        TORRAZO_FOLDER_PATH = getSdcardStorage();

        // An empty .nomedia file makes Android's media scanner skip this folder. If the folder
        // could not be created, opening the stream throws, and the error is only logged.
        File nomedia = new File(TORRAZO_FOLDER_PATH + "/.nomedia");
        if (nomedia != null && !nomedia.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(nomedia);
                fos.write("".getBytes());
                fos.close();
            } catch (IOException e) {
                Log.d(".nomedia IOException: ", nomedia.toString());
            }
        }

        //기기 사이즈 정보 가져오기
        displayMetrics = mContext.getResources().getDisplayMetrics();
        // The screen size has to be known before initImageLoader, which uses it as the maximum
        // decoded image size for both caches.
        mDeviceWidth = displayMetrics.widthPixels;
        mDeviceHeight = displayMetrics.heightPixels;

        // Networking(volley) 초기화
        MyVolley.init(mContext);

        //이미지로더 초기화
        initDisplayOption();
        // initDisplayOption has to run first, because the loader configuration takes
        // FADEIN_DISPLAY_OPTIONS as its default display options.
        initImageLoader(mContext);

    }

    /**
     * The app icon is shown both while an image loads and when loading fails; images are cached in
     * memory and on disk and fade in over 150 ms.
     */
    public void initDisplayOption() {
        //각 디스플레이 마다 옵션은 달라질수있다.
         FADEIN_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon) // resource or drawable
                .showImageOnFail(R.drawable.icon) // resource or drawable
                .resetViewBeforeLoading(false) // default
                .cacheInMemory(true) // default
                .cacheOnDisk(true) // default
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(150)).build();

    }


    /**
     * Builds one global loader configuration: CORE_POOL_SIZE threads, FIFO task order, an LRU
     * memory cache capped at IMAGE_MEMORY_CACHE_SIZE, and a disk cache in the app cache directory
     * with hashed file names.
     */
    public static void initImageLoader(Context context) {	// load image
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(mDeviceWidth, mDeviceHeight) // default = device screen dimensions
        .diskCacheExtraOptions(mDeviceWidth, mDeviceHeight, null)
                .threadPoolSize(CORE_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 1) // default
                .tasksProcessingOrder(QueueProcessingType.FIFO) // default
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(IMAGE_MEMORY_CACHE_SIZE))
                .memoryCacheSize(IMAGE_MEMORY_CACHE_SIZE)
                .memoryCacheSizePercentage(13) // default
                .diskCache(new UnlimitedDiscCache(new File(context.getCacheDir().getAbsolutePath())))
                .diskCacheSize(IMAGE_DISK_CACHE_SIZE)
                .diskCacheFileCount(IMAGE_DISK_CACHE_FILE_COUNT)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // default
                .imageDownloader(new BaseImageDownloader(context)) // default
                .imageDecoder(new BaseImageDecoder(true)) // default
                .defaultDisplayImageOptions(FADEIN_DISPLAY_OPTIONS) // default
                .writeDebugLogs() // Remove for release app
                .build();
        // ImageLoader is a process-wide singleton; once it has been initialized, a later init
        // without destroy does not replace the first configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Check if external storage is available for reading (and writing)
     *
     * @param isWritable
     * @return true if external storage is mounted, or mounted read-only when isWritable is false
     */
    public static boolean isSDCardStorage(boolean isWritable) {
        // For example, read-only media gives true when isWritable is false, but false when
        // isWritable is true.
        boolean storageAvailable = false;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // Can read and write the media
            storageAvailable = true;
        } else if (!isWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            // Can only read the media state. This state can be used to check if the content of the external storage still exists.
            storageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            storageAvailable = false;
        }
        return storageAvailable;
    }

    public static int getPageCnt(){
        // Returns -1 until SetPageCnt stores a value.
        return pageNum;
    }

    /**
     * 외부 메모리 가용용량 체크(byte)
     */
    public static long GetAvailableExternalMemorySize() {
        // Returns free bytes as available blocks times block size, for example 1,000,000 blocks ×
        // 4096 = 4,096,000,000. It returns -1 when storage is not mounted, so callers must check
        // for a negative result.
        if (IsExternalMemoryAvailable()) {
            final File file = android.os.Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(file.getPath());
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 외부 메모리 사용가능 여부 (외부 메모리 또는 외부 SD Card)
     */
    public static boolean IsExternalMemoryAvailable() {
        final String state = android.os.Environment.getExternalStorageState();
        return state.equals(android.os.Environment.MEDIA_MOUNTED);
    }


    public static void SetPageCnt(int p_cnt){
        pageNum = p_cnt;
    }

    /**
     * Builds a stable ID from three strings: the ANDROID_ID hash becomes the high 64 bits, and the
     * device ID hash, shifted up 32 bits and OR'd with the SIM serial hash, becomes the low 64
     * bits. Concatenating with "" turns a null value into "null", which still hashes.
     */
    public static String getDeviceUniqueId(Context context){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final TelephonyManager mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }


    /**
     * Filled by getExtSdcardPath with the last directory list it looked up.
     */
    public static File[] externalDirs;
    /**
     * Calls getExtSdcardPath, which also overwrites SDCARD_EXT_PATH when a card is found.
     */
    public static boolean isExtSdcard(){
        if(getExtSdcardPath() == null) return false;
        else return true;
    }

    //SD카드 설정에 따라 저장 경로를 정하고 그 경로에 폴더를 만들어 TORRAZO_FOLDER_PATH에 저장
    public static String getSdcardStorage() {
        {
            // Starts from the default internal folder on every call, so an earlier card path does
            // not carry over.
            TORRAZO_FOLDER_PATH = ROOT_PATH + FOLDER_PATH;

            try {
                SDCARD_EXT_PATH = getExtSdcardPath();

                // When no card folder can be found, the SD preference is switched off, so the
                // setting can never stay on without a usable card.
                if(SDCARD_EXT_PATH == null) {
                    pm.setSdcard(false);
                }
                // The card path already ends in FOLDER_PATH, so nothing more is appended here.
                if(pm.getSdcard()) TORRAZO_FOLDER_PATH = SDCARD_EXT_PATH;
                File folder = new File(TORRAZO_FOLDER_PATH);
                // The result of mkdirs is not checked; any exception is printed, and the path is
                // returned either way.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TORRAZO_FOLDER_PATH;

    }


    /**
     * Both branches build the external storage root plus FOLDER_PATH, so the result does not
     * depend on the SDK level.
     */
    public static String getIdStorage(){
        String path = "";
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + FOLDER_PATH;

        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + FOLDER_PATH;

        }
        return path;
    }

    /**
     * Scans the app's external media directories (Lollipop and later) or external files
     * directories. It returns the first readable directory whose path does not contain the primary
     * external storage path, with FOLDER_PATH appended. It returns null when none matches or when
     * any exception ends the scan.
     */
    public static String getExtSdcardPath(){
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                externalDirs = mContext.getExternalMediaDirs();
            }else { externalDirs = ContextCompat.getExternalFilesDirs(mContext, "");    }
            if (externalDirs != null) {
                for (File file : externalDirs) {
                    String path = file.getAbsolutePath();
                    if(!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) { //not contain internal storage path
                        if (file != null && file.isDirectory() && file.canRead()) {
                            SDCARD_EXT_PATH = file.getAbsolutePath() + FOLDER_PATH;
                            return SDCARD_EXT_PATH;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index 0 of the files directories is primary storage, so index 1 is taken as the removable
     * card. The method returns "" when there is only one entry or either entry is null.
     */
    public static String getRemovableSDCardPath(Context context) {
        File[] storages = ContextCompat.getExternalFilesDirs(context, null);
        if (storages.length > 1 && storages[0] != null && storages[1] != null)
            return storages[1].toString();
        else
            return "";
    }

    /**
     * Creates the folder and any missing parents only when it does not exist yet.
     */
    public static void checkFolder(File _path) {
        if (!_path.exists()) {
            _path.mkdirs();
        }
    }

    /**
     * Maps the SD card preference to 1 (on) or 0 (off); pm must already be set.
     */
    public static int getSettingSdcard(){
        if(pm.getSdcard()){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Casts FTPServiceHandler's static mContext to the handler, so that field must hold a handler
     * instance. A download is cancelled only while the handler reports that it is running.
     */
    public static void excuteTasKCancelAll(){
        mBinder = (FTPServiceHandler) FTPServiceHandler.mContext;
        if(mBinder.isRunning()){
            mBinder.cancleDownload();
        }

    }


    /**
     * Sums file lengths depth-first. For example, a 100-byte file plus a subfolder holding a
     * 200-byte file gives 300. A missing path, a plain file or an unreadable folder lists as null
     * and counts 0.
     */
    public static long folderMemoryCheck(String path){
        File dir = new File(path);
        File[] list = dir.listFiles();
        long filesize = 0L;

        if(list == null ) return 0L;

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                filesize += folderMemoryCheck(list[i].getAbsolutePath());
            } else {
                filesize += list[i].length();
            }
        }

        return filesize;
    }

    //return 0: main seq, 1: kind code, 2: random, 3: "__" 앞부분. 오류 시 파일명만 담은 배열
    public static String[] splitFileInfo(String fileName) {
        // Four slots, matching the comment above. For "movie__12_3_ab", the last "__" is at index
        // 5, giving ["12", "3", "ab", "movie"]. Without "__", or with "__" at index 0, all four
        // slots stay null.
        String[] returnArr = new String[3+1] ;
        try {
            int mainIdx = fileName.lastIndexOf("__");
            if (mainIdx > 0) {
                String mainInfo = fileName.substring(mainIdx+2, fileName.length());
                String[] strArr = mainInfo.split("_");
                returnArr[0] = strArr[0];
                returnArr[1] = strArr[1];
                returnArr[2] = strArr[2];
                returnArr[3] = fileName.substring(0, mainIdx);
            }
        }catch (Exception e){
            // Fewer than three "_" parts after the last "__", or a null name, throw here. The
            // result is then a one-element array, so callers must check its length before reading
            // slots 1 to 3.
            return fileNameOnly(fileName);
        }
        return returnArr;
    }

    public static int imgCnt(String img) {
        return img.split("http").length;
    }

    //SD카드 파일 삭제
    public static void delSdFile(String type, String fileName){

        // The folder is resolved again through getSdcardStorage, so the file is looked up under
        // the current SD setting, and that call may create the folder or reset the setting.
        File file = new File(getSdcardStorage()+"/"+fileName);
        if(file.exists()){
            file.delete();
        }
    }


    //다운로드 초기화 - 폴더내에 모든 파일 삭제
    public static void setDirEmpty(String dirName){
        String path = getSdcardStorage() + "/" + dirName;

        final File dir = new File(path);
        // The listing is taken before the exists check; a plain file or an unreadable folder has
        // none and is left alone. Children are deleted before the directory itself, because a
        // non-empty directory cannot be removed.
        final File[] child = dir.listFiles();
        if (dir.exists() && child != null)
        {
            for (final File f : child){
                // Subfolders go to setDirEmpty_storage, which takes an absolute path; calling
                // setDirEmpty again would prefix the storage folder a second time.
                if(f.isDirectory()) setDirEmpty_storage(f.getAbsolutePath());
                else f.delete();
            }
            // The named folder itself is removed as well, so anything that writes into it later
            // must create it again.
            dir.delete();
        }
    }



    /**
     * Same depth-first deletion as setDirEmpty, but for an absolute path: children are deleted
     * first, then the folder itself.
     */
    public static void setDirEmpty_storage(String dirName){

        final File dir = new File(dirName);
        final File[] child = dir.listFiles();

        if (dir.exists() && child != null)
        {

            for (final File f : child){
                if(f.isDirectory()) setDirEmpty_storage(f.getAbsolutePath());
                else {
                    f.delete();

                }
            }
            dir.delete();
        }
    }

    /**
     * Fallback result for splitFileInfo: a one-element array holding the unparsed name.
     */
    private static String[] fileNameOnly(String fileName) {
        String[] returnArr = new String[1] ;
        returnArr[0] =  fileName ;
        return returnArr;
    }

}
