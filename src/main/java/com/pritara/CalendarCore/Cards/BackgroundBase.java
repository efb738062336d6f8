/*
 * Holds the card slots and text areas of one diary background, and stores user-placed cards in the
 * diary_cardinfo table. Subclasses supply the layout through the abstract methods and fill the
 * shared lists mCardInfo and mTextInfo. saveData removes every row of a diary, then writes one row
 * per non-built-in card with its slot index, position in sticker space, rotation, zoom and image
 * bytes. loadData reads the rows for a diary and background back into the same slots, writing each
 * stored image to a file and pointing the card at it. Slots must exist before loadData runs,
 * because it replaces entries by index.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BackgroundBase {

    protected Context mContext = null;
    /**
     * Card slots in layout order. The index is the slot number saveData stores and loadData uses
     * to put a card back.
     */
    ArrayList<CardInfo> mCardInfo = new ArrayList<>();
    ArrayList<TextInfo> mTextInfo = new ArrayList<>();
    private static final ArrayList<CardInfo> insertValue = null;

    public BackgroundBase(Context context) {
        mContext = context;
    }

    public abstract void readConfig();

    public abstract void setData();

    public abstract void initSetting();

    public abstract void setCardInfo(int pos, CardInfo cardInfo);

    public abstract ArrayList<CardInfo> getCardInfos();

    public abstract ArrayList<TextInfo> getTextInfos();

    public abstract int getBgRes();

    public abstract int getX(int pos);

    public abstract int getY(int pos);

    public abstract int getW(int pos);

    public abstract int getH(int pos);

    public abstract int getTitleColor();

    public abstract int getDateColor();

    /**
     * 刪除 資料庫裡面Diary_ID 欄位內，所有It.本代號的資料
     */
    public void deleteData(String ItID) {
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(
                mContext, null, null, 1);
        mDatabaseHelper.setTable("diary_cardinfo");
        mDatabaseHelper.createTable();
        // Matches on Diary_ID only, so rows for every background of that diary are removed, not
        // just the current one.
        mDatabaseHelper.deleteUseCommand("( Diary_ID == '" + ItID + "' )");
        mDatabaseHelper.close();
    }

    /**
     * 讀取資料庫裡面此日記與此背景的卡片資料，放入對應位置。
     */
    public void loadData(String ItID, int bgID) {

        // These column numbers match the places where saveData puts its values: 4 sticker name, 5
        // and 6 position, 7 rotation, 8 zoom, then 3 slot index. The split below reads them in
        // this same order.
        int[] selectID = {4, 5, 6, 7, 8, 3};

        String[] ItID_BGID = {String.valueOf(ItID), String.valueOf(bgID)};
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(
                mContext, null, null, 1);
        mDatabaseHelper.setTable("diary_cardinfo");
        mDatabaseHelper.createTable();

        String convertItID = "DIARY_ID =? AND background=?";

        List<Object> mList = mDatabaseHelper.query(selectID, ItID_BGID,
                convertItID, null);

        mDatabaseHelper.close();

        for (int i = 0; i < mList.size(); i++) {
            // 每筆資料以 "pritara_split" 分隔各欄位
            String title = (String) mList.get(i);
            String[] split = title.split("pritara_split");

            String drawable = split[0];

            // Stored positions are in sticker space. Multiplying by screen size over sticker size
            // reverses the conversion that saveData applies.
            int sha_X = (int) (Float.parseFloat(split[1]) * (SystemSettings
                    .getW() / SystemSettings.getstickerW()));
            int sha_Y = (int) (Float.parseFloat(split[2]) * (SystemSettings
                    .getH() / SystemSettings.getstickerH()));
            float sha_D = Float.parseFloat(split[3]);
            float sha_Z = Float.parseFloat(split[4]);

            Uri path = null;
            // Only cards whose name contains diarycard_ have their picture in the database. It is
            // written out as the name plus .jpg in the storage folder, so the card can load it by
            // file Uri.
            if (drawable.contains("diarycard_")) {
                String savePath = "";
                // From Android 10 (Q) on, the app's external files folder is used; older versions
                // use a pritara folder at the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File file = mContext.getExternalFilesDir(null);
                    // Parent plus name rebuilds the folder's own path, ending in a slash.
                    savePath = file.getParent() + "/" + file.getName() + "/";
                } else {
                    File file = Environment.getExternalStorageDirectory();
                    savePath = file.getParent() + "/" + file.getName() + "/pritara/";
                }
                savePath += drawable + ".jpg";

                // A missing blob gives null; then no file is written, but the Uri is still built
                // from the path.
                Bitmap bitmap = loadImage(drawable);
                if (bitmap != null) {
                    // 將Loading來的byte目保存了:
                    DiaryEditActivity.saveDBImage(bitmap, savePath);
                    bitmap.recycle();
                }

                path = Uri.fromFile(new File(savePath));
            }

            // The saved slot index picks which entry to replace. It must be below the list size,
            // so the slots must be created first, e.g. by initSetting.
            int arrNum = Integer.parseInt(split[5]);

            CardInfo cardInfo = new CardInfo(sha_X, sha_Y);
            cardInfo.setStickerIndex(drawable);
            cardInfo.setImgUri(path.toString());

            cardInfo.setDegrees(sha_D);
            cardInfo.setZoom(sha_Z);

            mCardInfo.set(arrNum, cardInfo);
        }
    }

    public Bitmap loadImage(String path) {
        // Fetches column 9 of the row whose imgPath equals the given name; loadData passes the
        // card's sticker name.
        int[] image = {9};

        String[] path_ = {path};

        DatabaseHelper mDatabaseHelper = new DatabaseHelper(
                mContext, null, null, 1);
        mDatabaseHelper.setTable("diary_cardinfo");
        mDatabaseHelper.createTable();

        // Loading byte to create BITMAP
        Bitmap bitmap = mDatabaseHelper.loadImage(image, path_,
                "imgPath=?", null);

        mDatabaseHelper.close();
        return bitmap;
    }

    /**
     * db.save
     */
    public void saveData(String ItID, int bgID, boolean isSave) {

        // 轉換成字串:
        String strID = String.valueOf(bgID);

        // Because deleteData removes all rows of this diary, only the cards saved in this call
        // remain afterwards, across every background.
        deleteData(ItID); // 先清空目前這本的編號(資料最新存進去覆蓋)

        // 建立db.連線:
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(
                mContext, null, null, 1);

        mDatabaseHelper.setTable("diary_cardinfo"); // 設定table
        mDatabaseHelper.createTable(); // 建立表

        ArrayList<String> insertValue = new ArrayList<String>();

        for (int i = 0; i < mCardInfo.size(); i++) {

            // 內建的貼圖不存入
            if (!mCardInfo.get(i).getStickerIndex().contains("diary_photo_")) {

                // One list is reused for every card, so it is emptied before each row is built.
                insertValue.clear();
                insertValue.add("null"); // 一開始可能沒存放任何資料!需先空在這

                insertValue.add(ItID);
                insertValue.add(strID);
                // The slot index lets loadData return the card to the same position.
                insertValue.add(String.valueOf(i));

                insertValue.add(mCardInfo.get(i).getStickerIndex());

                // Screen coordinates are converted to sticker space by sticker size over screen
                // size, the inverse of loadData.
                insertValue.add(String.valueOf(mCardInfo.get(i).getX()
                        * (SystemSettings.getstickerW() / SystemSettings.getW())));

                insertValue.add(String.valueOf(mCardInfo.get(i).getY()
                        * (SystemSettings.getstickerH() / SystemSettings.getH())));

                insertValue.add(String.valueOf(mCardInfo.get(i).getDegrees()));
                insertValue.add(String.valueOf(mCardInfo.get(i).getZoom()));
                insertValue.add("PritaRa_Bitmap");

                String savePath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File file = mContext.getExternalFilesDir(null);
                    savePath = file.getParent() + "/" + file.getName() + "/";
                } else {
                    File file = Environment.getExternalStorageDirectory();
                    savePath = file.getParent() + "/" + file.getName() + "/pritara/";
                }

                Bitmap bm = null;
                bm = BitmapFactory.decodeFile(savePath + mCardInfo.get(i).getStickerIndex() + ".jpg", null);

                // The card's image file is read as a whole. File.length() is 0 for a missing file,
                // so the array is then empty and the FileNotFoundException is only logged.
                File file = new File(savePath, mCardInfo.get(i).getStickerIndex() + ".jpg");
                // Get the size of the file
                long length = file.length();
                byte[] bytes = new byte[(int) length];

                try {
                    FileInputStream is = new FileInputStream(file);

                    // Read in the bytes
                    try {
                        is.read(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Close the input stream
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream stream = null;
                if (bm != null) {

                    stream = new ByteArrayOutputStream();
                    // 壓縮
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    // 壓完後回收
                    bm.recycle();
                    bm = null;
                }

                if (stream != null) {
                    stream.toByteArray();
                }

                // Inserts the row values together with the bytes read from the file.
                mDatabaseHelper.insert(insertValue, bytes);
            }
        }
        mDatabaseHelper.close();
    }
}
