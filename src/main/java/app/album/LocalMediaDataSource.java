/*
 * Turns the files in the app's local media folder into album lists. queryMediaFolder scans the
 * folder, keeps MP4 and JPEG files, sorts them newest first and wraps them in a MatrixCursor
 * shaped like MediaStore.Files rows. loadLocalMedia then walks that cursor once, builds a
 * MediaModel for each file, and appends it to flat lists and to lists that carry date header
 * entries for all media, videos and photos. Each load clears and refills the same list objects, so
 * the getters hand out live lists that stay empty until loadLocalMedia has run.
 */
package app.album;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util2.AppLog;
import app.util2.DateFormatter;
import app.util2.FilePathResolver;
import app.util2.FileUtils;

/**
 * 本地媒体数据源。
 * <p>
 * 读取应用媒体文件夹（FilePathResolver.getLocalMediaPath()）中的视频和照片文件，按
 * {@link android.provider.MediaStore.Files} 的列组织。
 */
public class LocalMediaDataSource {
    /**
     * Absolute path of the thum folder under FilePathResolver.getBaseDir(), computed once when the
     * class is first loaded.
     */
    public static final String THUMBNAIL_DIR=FilePathResolver.getBaseDir().getAbsolutePath()+"/thum";
    // ==================== 数据容器 ====================

    /** 全部媒体（含日期分组标题） */
    private final List<MediaModel> allItems;
    /** 视频媒体（含日期分组标题） */
    private final List<MediaModel> videoItems;
    /** 照片媒体（含日期分组标题） */
    private final List<MediaModel> photoItems;
    /** 视频媒体（MediaModel扁平列表） */
    private final List<MediaModel> videoFiles;
    /**
     * Photos only, with no header entries; these are the same objects as the photo entries in
     * photoItems.
     */
    private final List<MediaModel> photoList;
    /**
     * Every file entry in cursor order, with no header entries; these are the same objects as the
     * file entries in allItems.
     */
    private final List<MediaModel> allFlatList;

    private final Map<String, List<MediaModel>> itemsByDate;
    private final Map<String, List<MediaModel>> itemsByBucket;
    private final Map<String, List<MediaModel>> itemsByFolder;

    public LocalMediaDataSource() {
        allItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        photoItems = new ArrayList<>();
        allFlatList = new ArrayList<>();
        videoFiles = new ArrayList<>();
        photoList = new ArrayList<>();

        itemsByDate = new HashMap<>();
        itemsByBucket = new HashMap<>();
        itemsByFolder = new HashMap<>();
    }

    /**
     * 查询本地媒体文件，并填充所有列表。
     * <p>
     * 以日期分组生成扁平列表（{@code formatDate} 类型的虚拟条目作为组头），
     * 视频和照片分别按日期分组。
     *
     * @param context Context
     */
    public void loadLocalMedia(Context context) {
        // Clearing first makes a reload replace the earlier results instead of appending to them.
        allItems.clear();
        videoItems.clear();
        photoItems.clear();
        allFlatList.clear();
        videoFiles.clear();
        photoList.clear();

        // The lookups below go by column name, so the order here only fixes the layout of the
        // MatrixCursor that queryMediaFolder builds with exactly these columns.
        String[] projections=new String[]{
                MediaStore.Files.FileColumns._ID,MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,MediaStore.Files.FileColumns.DATA,
                MediaStore.Video.Media.DURATION,MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        Cursor cursor = queryMediaFolder(new File(FilePathResolver.getLocalMediaPath()), projections);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        try{
            int fileNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            // 文件夹名称
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            // 视频时长
            int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int addTimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

            // 按日期分组的临时状态
            String lastTimeStr = "";
            // Photos and videos have their own trackers, so a list's headers depend only on that
            // list's previous entry, not on rows of the other kind in between.
            String lastPicDate = "";
            String lastVideoDate = "";
            while (cursor.moveToNext()){
                String fileName=cursor.getString(fileNameIndex);
                long fileSize=cursor.getLong(sizeIndex);
                String filePath=cursor.getString(dataIndex);
                long createTime=cursor.getLong(addTimeIndex);
                // DATE_ADDED is in seconds, so it is scaled to milliseconds before formatting; the
                // day string is both the header label and the grouping key.
                String curTimeStr=DateFormatter.format(createTime*1000,"yyyy.MM.dd");
                // Because the cursor is newest first, rows of one day are adjacent and get one
                // header per list. Example: video on day A, photo on day A, video on day B gives
                // allItems header A, video, photo, header B, video; videoItems header A, video,
                // header B, video; and photoItems header A, photo.
                if (!lastTimeStr.equals(curTimeStr)) {
                    MediaModel fileMetadata=new MediaModel();
                    fileMetadata.setCategory(true);
                    fileMetadata.setCreateDate(createTime);
                    fileMetadata.setFormatDate(curTimeStr);
                    allItems.add(fileMetadata);
                }
                MediaModel fileMetadata=new MediaModel();
                fileMetadata.setName(fileName);
                fileMetadata.setFileLocalPath(filePath);
                fileMetadata.setFileSize(fileSize);
                fileMetadata.setCreateDate(createTime);
                fileMetadata.setFormatDate(curTimeStr);
                // DURATION is in the projection, so the index is found for every row; photos carry
                // 0 there and go through the same formatting.
                if (durationIndex >= 0) {
                    int duration = cursor.getInt(durationIndex);
                    fileMetadata.setVideoDuration(DateFormatter.format(duration, "mm:ss"));
                }
                AppLog.info("LocalMediaDataSource","fileName:"+fileName);
                // The base name is read as fields joined by MediaFileFilter's separator. With two
                // or more fields the first is the type, and with three or more the third is the
                // template type. Example: 3_abc_5 gives type 3 and template type 5, while abc_def
                // sets nothing and logs a NumberFormatException.
                String originFileName = FileUtils.getBaseName(fileName);
                String[] nameArray = originFileName.split(MediaFileFilter.getInstance().separator);
                if (nameArray.length > 1) {
                    try{
                        fileMetadata.setType(Integer.parseInt(nameArray[0]));
                        if (nameArray.length >= 3) {
                            fileMetadata.setTemplateType(Integer.parseInt(nameArray[2]));
                        }
                    } catch (NumberFormatException e) {
                        AppLog.error("LocalMediaDataSource", "getAllLocalMedia\u5f02\u5e38", e);
                    }
                }
                //视频文件
                if (MediaFileFilter.getInstance().isVideoFile(fileName)) {
                    fileMetadata.setVideo(true);
                    videoFiles.add(fileMetadata);
                    if (!lastVideoDate.equals(curTimeStr)) {
                        //时间分组
                        MediaModel dateHead = new MediaModel();
                        dateHead.setCategory(true);
                        dateHead.setCreateDate(createTime);
                        dateHead.setFormatDate(curTimeStr);
                        videoItems.add(dateHead);
                    }
                    videoItems.add(fileMetadata);
                    lastVideoDate = curTimeStr;
                } else {
                    // Any non-video name containing PANO gets type 12, which replaces a type
                    // parsed from the name.
                    if (fileName.contains("PANO")) {
                        fileMetadata.setType(12);
                    }
                    fileMetadata.setVideo(false);
                    photoList.add(fileMetadata);
                    if (!lastPicDate.equals(curTimeStr)) {
                        MediaModel dateHead = new MediaModel();
                        dateHead.setCategory(true);
                        dateHead.setCreateDate(createTime);
                        dateHead.setFormatDate(curTimeStr);
                        photoItems.add(dateHead);
                    }
                    photoItems.add(fileMetadata);
                    lastPicDate = curTimeStr;
                }

                // Every file, video or photo, goes into both all-media lists, after any header
                // added for its day.
                allFlatList.add(fileMetadata);
                allItems.add(fileMetadata);
                lastTimeStr = curTimeStr;
            }
        }catch (Throwable e) {
            try{
                cursor.close();
            }catch (Throwable throwable) {
                e.addSuppressed(throwable);
            }
            throw e;
        }
        // On the normal path the cursor is closed once the loop has read every row.
        cursor.close();
    }

    /**
     * The app's media folder as MediaStore.Files rows: its MP4 videos and JPEG photos, newest
     * first (the folder is app-private, so the system's media index does not list it).
     */
    private Cursor queryMediaFolder(File dir, String[] projection) {
        // listFiles returns null when the path is missing or is not a directory; that case yields
        // an empty cursor rather than null.
        File[] files = dir.listFiles();
        List<File> media = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                // mimeTypeOf also acts as the filter: only .mp4, .jpg and .jpeg names in any
                // letter case are kept, and subfolders are skipped.
                if (file.isFile() && mimeTypeOf(file.getName()) != null) {
                    media.add(file);
                }
            }
        }
        // Compares b before a to put the newest modification time first; ties keep listFiles'
        // order because the sort is stable. The date headers in loadLocalMedia rely on this order
        // to keep each day together.
        Collections.sort(media, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        // Row ids count up from 1 in sorted order and mean nothing outside this cursor.
        long id = 0;
        for (File file : media) {
            String mimeType = mimeTypeOf(file.getName());
            // This one second-resolution timestamp fills both DATE_ADDED and DATE_MODIFIED.
            long seconds = file.lastModified() / 1000;
            // Each value is set by column name. Duration is read from the file's metadata for
            // video MIME types and is 0 for photos.
            cursor.newRow()
                    .add(MediaStore.Files.FileColumns._ID, ++id)
                    .add(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName())
                    .add(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, dir.getName())
                    .add(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath())
                    .add(MediaStore.Video.Media.DURATION, mimeType.startsWith("video") ? videoDuration(file) : 0)
                    .add(MediaStore.Files.FileColumns.DATE_ADDED, seconds)
                    .add(MediaStore.Files.FileColumns.DATE_MODIFIED, seconds)
                    .add(MediaStore.Files.FileColumns.SIZE, file.length())
                    .add(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        }
        return cursor;
    }

    private static String mimeTypeOf(String fileName) {
        // Lowercasing with Locale.US makes the match independent of the device locale, so IMG.JPG
        // and clip.MP4 are recognised; any other name gives null.
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return null;
    }

    /**
     * Returns the duration in milliseconds as MediaMetadataRetriever reports it. It returns 0 when
     * the key is absent, the file cannot be opened, or the text is not a number, since
     * NumberFormatException is a RuntimeException and is caught here.
     */
    private static long videoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            AppLog.warn("LocalMediaDataSource", "no duration for " + file + ": " + e);
            return 0;
        } finally {
            // The retriever is released on every path, and errors from release are dropped so they
            // cannot replace the returned value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 获取全部媒体扁平列表（包含日期分组标题） */
    public List<MediaModel> getAllItems() {
        return allItems;
    }

    /** 获取按日期降序排列的扁平列表（不含标题） */
    public List<MediaModel> getSortedItems() {
        // This list is newest first only because queryMediaFolder sorted the files by modification
        // time; nothing is sorted here.
        return allFlatList;
    }

    /** 获取照片列表（含日期标题） */
    public List<MediaModel> getPhotoItems() {
        return photoItems;
    }

    /** 获取照片列表（无日期标题） */
    public List<MediaModel> getOtherItems() {
        return photoList;
    }

    /** 获取视频列表（含日期标题，flat） */
    public List<MediaModel> getVideoItems() {
        return videoItems;
    }

    /** 获取视频 MediaModel 列表（无日期标题） */
    public List<MediaModel> getVideoFiles() {
        return videoFiles;
    }
}
