/*
 * Loads a diary background's layout from an asset text file, scales it to the screen, and turns it
 * into card slots and one text area. The constructor calls readConfig then setData. Subclasses
 * then set filename, imgResID and BgRes and call both again, because the base run sees only the
 * default name and reads nothing. initSetting later builds one CardInfo per card rectangle,
 * pairing rectangle i with imgResID[i]. X, Y, W and H are parallel arrays: index i in each
 * describes one slot.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BG000 extends BackgroundBase {

    /**
     * Card rectangles, parallel by index. They stay null until a config with a positive card count
     * is read, and setData scales them in place.
     */
    private int[] X = null;
    private int[] Y = null;
    private int[] W = null;
    private int[] H = null;

    /**
     * Text-area rectangles with the same layout; only entry 0 is turned into a TextInfo.
     */
    private int[] text_X = null;
    private int[] text_Y = null;
    private int[] text_W = null;
    private int[] text_H = null;

    protected int titleColor = Color.BLACK;
    protected int timeColor = Color.BLACK;
    protected int textColor = Color.BLACK;

    /**
     * Asset name to read. The base default makes readConfig read nothing, so subclasses replace it
     * before loading.
     */
    protected String filename = "BG000.txt";

    /**
     * Drawable ids of the built-in photos, one per card slot in order. initSetting reads entry i
     * for card i, so this needs at least as many entries as the config's card count.
     */
    protected int[] imgResID = null;
    protected int BgRes = 0;

    public BG000(Context context) {
        super(context);

        readConfig();
        setData();

    }

    @Override
    public void setData() {

        // Each coordinate is multiplied in place and truncated to int, e.g. X = 101 with ratioW
        // 1.5 becomes 151. A second call on the same data would scale it again, so it runs once
        // after each readConfig.
        float ratioW = SystemSettings.getZoomXSize();
        float ratioH = SystemSettings.getZoomYSize();

        if (X != null) {
            for (int i = 0; i < X.length; i++) {
                X[i] = (int) (X[i] * ratioW);
                Y[i] = (int) (Y[i] * ratioH);
                W[i] = (int) (W[i] * ratioW);
                H[i] = (int) (H[i] * ratioH);
            }
        }
        if (text_X != null) {
            for (int i = 0; i < text_X.length; i++) {
                text_X[i] = (int) (text_X[i] * ratioW);
                text_Y[i] = (int) (text_Y[i] * ratioH);
                text_W[i] = (int) (text_W[i] * ratioW);
                text_H[i] = (int) (text_H[i] * ratioH);
            }
            // Clearing first keeps a repeated call from leaving an older text area in the list.
            mTextInfo.clear();
            TextInfo textInfo = new TextInfo(text_X[0], text_Y[0], text_W[0], text_H[0]);
            textInfo.setTextColor(textColor);
            mTextInfo.add(textInfo);
        }

    }

    @Override
    public void initSetting() {
        mCardInfo.clear(); // 防止資料重複，清空!
        if (X == null)
            return;

        // The list is rebuilt only from the scaled rectangles, so cards placed earlier by
        // setCardInfo or loadData are dropped.
        for (int i = 0; i < X.length; i++) {
            // Card i gets its sticker name from the offset of imgResID[i] from diary_photo_001.
            // That yields the right number only when those drawable ids are consecutive in the
            // same order.
            CardInfo cardInfo = new CardInfo(X[i], Y[i]);
            cardInfo.setWH(W[i], H[i]);
            // 扣除基準資源編號，得到貼圖序號 (diary_photo_001 is number 1)
            cardInfo.setStickerIndex("diary_photo_" + Constant.stickerFormat(imgResID[i] - R.drawable.diary_photo_001 + 1));
            // The Uri points at the drawable by its numeric id inside the app package's resources.
            cardInfo.setImgUri("android.resource://com.pritara.P714CalendarHD/" + imgResID[i]);
            mCardInfo.add(cardInfo);
        }
    }

    @Override
    public void setCardInfo(int pos, CardInfo info) {
        // Replaces an existing slot. pos must be below the current size, so initSetting has to
        // fill the list first.
        mCardInfo.set(pos, info);
    }

    @Override
    public ArrayList<CardInfo> getCardInfos() {
        // Returns the live list, not a copy, so a caller's changes are what saveData later writes.
        return mCardInfo;
    }

    @Override
    public ArrayList<TextInfo> getTextInfos() {
        return mTextInfo;
    }

    @Override
    public int getBgRes() {
        return BgRes;
    }

    @Override
    public int getX(int pos) {
        // Returns the scaled value; X is null when no card rectangle was read.
        return X[pos];
    }

    @Override
    public int getY(int pos) {
        return Y[pos];
    }

    @Override
    public int getW(int pos) {
        return W[pos];
    }

    @Override
    public int getH(int pos) {
        return H[pos];
    }

    @Override
    public int getTitleColor() {
        return titleColor;
    }

    @Override
    public int getDateColor() {
        // The date color is the second value of the config's color line.
        return timeColor;
    }

    @Override
    public void readConfig() {

        Log.d("....", "load diary bg =" + filename);
        try {
            // 背景才讀入去設定位置
            if (filename != "BG000.txt") {

                InputStream mInputStream;
                // HD devices read the same name with an HD_ prefix, e.g. HD_BG004.txt.
                if (SystemSettings.isHD) {

                    Log.d("xxxxxxxx", "isHD...");
                    String sfilename = "HD_" + filename;
                    mInputStream = mContext.getAssets().open(sfilename);

                } else {
                    Log.d("xxxxxxxx", " not HD...");
                    mInputStream = mContext.getAssets().open(filename);
                }

                BufferedReader mBufReader = new BufferedReader(new InputStreamReader(mInputStream));

                // Lines are scanned for the keywords card, text and color, each followed by its
                // data lines; any other line is skipped. A card or text block is a count line,
                // then that many x,y,w,h lines. A count of zero or less leaves the arrays null.
                String lineStr = mBufReader.readLine();
                while (lineStr != null) {
                    if (lineStr.equals("card")) {
                        lineStr = mBufReader.readLine();
                        // A non-numeric count throws NumberFormatException, which escapes because
                        // only IOException is caught here.
                        int n = Integer.parseInt(lineStr);

                        if (n > 0) {
                            Log.d("xxxxxxxxxx", "count =" + n);
                            X = new int[n];
                            Y = new int[n];
                            W = new int[n];
                            H = new int[n];
                            for (int i = 0; i < n; i++) {
                                lineStr = mBufReader.readLine();
                                String[] splitStr = lineStr.split(",");
                                X[i] = Integer.parseInt(splitStr[0]);
                                Y[i] = Integer.parseInt(splitStr[1]);
                                W[i] = Integer.parseInt(splitStr[2]);
                                H[i] = Integer.parseInt(splitStr[3]);
                            }
                        }
                    } else if (lineStr.equals("text")) {
                        lineStr = mBufReader.readLine();
                        int n = Integer.parseInt(lineStr);
                        if (n > 0) {
                            text_X = new int[n];
                            text_Y = new int[n];
                            text_W = new int[n];
                            text_H = new int[n];
                            for (int i = 0; i < n; i++) {
                                lineStr = mBufReader.readLine();
                                String[] splitStr = lineStr.split(",");
                                text_X[i] = Integer.parseInt(splitStr[0]);
                                text_Y[i] = Integer.parseInt(splitStr[1]);
                                text_W[i] = Integer.parseInt(splitStr[2]);
                                text_H[i] = Integer.parseInt(splitStr[3]);
                            }
                        }

                    } else if (lineStr.equals("color")) {
                        // Three comma-separated colors follow in the order title, time, text, each
                        // in a form Color.parseColor accepts. A bad value throws
                        // IllegalArgumentException, which this try does not catch.
                        lineStr = mBufReader.readLine();
                        String[] splitStr = lineStr.split(",");
                        titleColor = Color.parseColor(splitStr[0]);
                        timeColor = Color.parseColor(splitStr[1]);
                        textColor = Color.parseColor(splitStr[2]);
                    }

                    lineStr = mBufReader.readLine();
                }

                mInputStream.close();
                mBufReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
