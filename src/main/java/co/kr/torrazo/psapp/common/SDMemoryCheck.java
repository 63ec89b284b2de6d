/*
 * Static storage queries: mount state, total and free bytes of the internal data partition and of
 * primary external storage, usable space at a path, and recursive folder size. It also formats
 * byte counts as readable sizes and locates an app storage directory. On KitKat and later,
 * GetStoragePath uses the app's external files directories. On older systems it looks for a
 * secondary SD card by reading mount points from /system/etc/vold.fstab, keeping only those that
 * /proc/mounts lists as mounted, and falls back to the primary external directory.
 */
package co.kr.torrazo.psapp.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import co.kr.torrazo.psapp.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SDMemoryCheck {


    public static void SHOW_MEMORYSIZE() {
        // Evaluates the mount state and discards the result.
        IsExternalMemoryAvailable();
    }
    //외부 메모리 사용가능 여부 (외부 메모리 또는 외부 SD Card)
    static boolean IsExternalMemoryAvailable() {
        final String state = android.os.Environment.getExternalStorageState();
        return state.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    //내부 메모리 전체 용량 체크(byte)
    private static long GetTotalInternalMemorySize() {
        final File path_internal = Environment.getDataDirectory();
        final StatFs stat_internal = new StatFs(path_internal.getPath());
        final long blockSize_internal = stat_internal.getBlockSize();
        final long totalBlocks_internal = stat_internal.getBlockCount();
        // Total bytes of the /data partition are block count times block size, for example
        // 1,000,000 × 4096 = 4,096,000,000.
        return totalBlocks_internal * blockSize_internal;
    }
    //내부 메모리 가용용량 체크(byte)
    private static long GetAvailableInternalMemorySize() {
        final File path_internal = Environment.getDataDirectory();
        final StatFs stat_internal = new StatFs(path_internal.getPath());
        final long blockSize_internal = stat_internal.getBlockSize();
        // Counts only the blocks available to apps, so the result can be lower than the total,
        // even on an empty partition.
        final long availableBlocks_internal = stat_internal.getAvailableBlocks();
        return availableBlocks_internal * blockSize_internal;
    }

    //외부 메모리 용량 체크(byte) - 여유 공간을 반환
    public static long GetTotalExternalMemorySize() {
        if (IsExternalMemoryAvailable()) {
            // getFreeSpace counts all unallocated bytes, so it can be larger than
            // GetAvailableExternalMemorySize, which counts only blocks available to apps.
            return Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
            return -1;
        }
    }
    //외부 메모리 가용용량 체크(byte)
    public static long GetAvailableExternalMemorySize() {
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

    public static long GetAvailableExternalMemorySize(String path){
        File f = new File(path);
        // getUsableSpace returns 0 for a path that does not name a partition, for example one that
        // does not exist.
        return f.getUsableSpace();
    }

    public static boolean isAvailableSDMemory(String path, long size){
        File f = new File(path);
        long avail = f.getFreeSpace();
        if(avail < size){
            // 용량 부족 여부와 관계없이 사용 가능으로 처리
        }
        return true;
    }


    /**
     * On KitKat and later, each files directory looks like ".../Android/data/<package>/files", and
     * cutting at the last "/" gives ".../Android/data/<package>". The second entry is preferred
     * when exactly two exist and it is non-null. On older systems, the SD card path is returned
     * with "/Android/data/<package>" appended.
     */
    public static String GetStoragePath(Context context){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if(dirs.length == 2){
                if(dirs[1] != null){
                    if ( dirs[1].toString().substring(0,dirs[1].toString().lastIndexOf("/")).equals("unmounted")) {
                        return dirs[0].toString().substring(0,dirs[0].toString().lastIndexOf("/"));
                    } else {
                        return dirs[1].toString().substring(0,dirs[1].toString().lastIndexOf("/"));
                    }
                }else{
                    return dirs[0].toString().substring(0,dirs[0].toString().lastIndexOf("/"));
                }
            }else{
                return dirs[0].toString().substring(0,dirs[0].toString().lastIndexOf("/"));
            }
        } else{
            String path = "";

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Util.isExternalStorageRemovable()) {
                path = getMicroSDCardDirectory();
            } else {
                path = "unmounted";
            }
            return path + "/Android/data/" + context.getPackageName();
        }
    }

    public static boolean isExternalStorage(){
        // True when storage is mounted, or when Util.isExternalStorageRemovable reports that it is
        // not removable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Util.isExternalStorageRemovable();
    }


    //해당 폴더 용량 구하기..
    public static long folderMemoryCheck(String directory){
        // Recursive byte total, as in Common.folderMemoryCheck: an unlistable path counts 0.
        File dir = new File(directory);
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

    public static String getMicroSDCardDirectory(){
        // Prefers a mounted entry from vold.fstab; an empty or null result falls back to the
        // primary external storage root.
        String path = getMount_sd();
        if(!TextUtils.isEmpty(path))
            return path;

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static List<String> readMountsFile(){
        List<String> mountPoints = new ArrayList<String>();

        try {
            // Keeps only vold-managed block devices. In a line such as "/dev/block/vold/x /mnt/ext
            // vfat rw", the second field "/mnt/ext" is the mount point.
            Scanner s = new Scanner(new File("/proc/mounts"));
            while(s.hasNext()) {
                String line = s.nextLine();
                if(line.startsWith("/dev/block/vold/")) {
                    String[] lines = line.split("[ \t]+");
                    mountPoints.add(lines[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mountPoints;
    }

    private static List<String> readVoldFile(){
        List<String> volds = new ArrayList<String>();

        try {
            Scanner s = new Scanner(new File("/system/etc/vold.fstab"));
            while(s.hasNext()) {
                String line = s.nextLine();
                if(line.startsWith("dev_mount")) {
                    String[] lines = line.split("[ \t]+");
                    // The third field of a dev_mount line is the mount point, possibly followed by
                    // ":"-separated options, so "/mnt/sdcard:11" becomes "/mnt/sdcard".
                    String vold = lines[2];
                    if(vold.contains(":"))
                        vold = vold.substring(0, vold.indexOf(":"));
                    volds.add(vold);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return volds;
    }

    private static boolean checkMicroSDCard(String path){
        StatFs stat = new StatFs(path);
        // Both factors are cast to long so the product cannot overflow int. Volumes under 1 GiB
        // (1,073,741,824 bytes) are rejected.
        long size = (long)stat.getBlockSize() * (long)stat.getBlockCount();
        if(size < 1024 * 1024 * 1024) {
            return false;
        }
        return true;
    }

    private static boolean isAvailableFileSystem(String path){
        String filters[] = new String[] {
                "/dev",
                "/mnt/asec",
                "/mnt/obb",
                "/system",
                "/data",
                "/cache",
                "/efs",
                "/firmware"
        };

        for(String filter : filters) {
            // contains, not startsWith, so a path with one of these strings anywhere is rejected,
            // for example "/storage/data1" because it contains "/data".
            if(path.contains(filter))
                return false;
        }
        if(Environment.getExternalStorageDirectory().getAbsolutePath().equals(path))
            return false;

        return true;
    }

    public static String getFormatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String getFormatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // z is floor(log2 size) / 10 and picks the unit. For 1536, the highest set bit is 10, so z
        // = 1: 1536 / 1024 gives "1.50 KB" (the decimal separator follows the default locale).
        // Sizes below 1024, including negatives, print as plain bytes.
        int z = (63 - Long.numberOfLeadingZeros(size)) / 10;
        return String.format("%.2f %sB", (double) size / (1L << (z * 10)), " KMGTPE".charAt(z));
    }

    private static String getMount_sd(){
        List<String> mounts = new ArrayList<String>();
        String sdcard = null;
        Scanner scanner = null;

        try {
            scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                    String[] tokens = line.split("[ \t]+");
                    // Unlike readVoldFile, the third field is kept whole, including any ":"
                    // suffix, and is added once even if it repeats.
                    String path = tokens[2];
                    if (!mounts.contains(path))
                        mounts.add(path);
                }
            }
        } catch (FileNotFoundException e) {
            // A device without vold.fstab has no SD card listed: null makes
            // getMicroSDCardDirectory fall back to the default external directory.
            return null;
        } finally {
            if (scanner != null) scanner.close();
        }

        // isExternalStorageRemovable only exists from Gingerbread on; when primary storage is
        // built in, its path is dropped so it cannot be mistaken for the card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Environment.isExternalStorageRemovable())
            mounts.remove(Environment.getExternalStorageDirectory().getPath());//remove internal storage

        for (int i = 0; i < mounts.size(); i++) {
            String mount = mounts.get(i);
            if (!isMounted(mount)) {//remove not-mounted
                // i-- is needed because remove shifts the next entry into slot i, which would
                // otherwise be skipped.
                mounts.remove(i--);
            }
        }

        if (mounts.size() > 0) {
            sdcard = mounts.get(0);
        }

        return sdcard;
    }

    /**
     * Returns true only when some /proc/mounts line has the path as its second field. A missing
     * /proc/mounts is rethrown as a RuntimeException.
     */
    public static boolean isMounted(String _path)
    {
        Scanner scanner = null;
        boolean ret = false;
        try {
            scanner = new Scanner(new FileInputStream(new File("/proc/mounts")));
            while(scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // The mount point, the second field, has to equal the path, so a path that is a
                // prefix of another mounted path does not count as mounted.
                if(line.split("[ \t]+")[1].equals(_path))
                    return true;
            }
        } catch(FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) scanner.close();
        }
        return ret;
    }

}
