/*
 * An Android screen for writing or browsing one diary entry. The entry is made of body text, a
 * category, a date, a background with up to three photo cards, and freely placed stickers.
 * onCreate reads the date and "diary_id" from the intent extras. An id of "-1" starts a new entry
 * in edit mode. Any other id loads the row from the "diary" and "diarySticker" tables and the
 * background's own data, and opens in browse mode, where horizontal swipes step through the ids
 * passed in "ID_Array". Photo choices go from a source dialog to a temp file, then to the crop
 * activity, then to onActivityResult, which routes on PHOTO_MODE to a card or a new sticker.
 * Saving writes the content row first, because that assigns diary_ID, then the stickers, then the
 * cards; leaving always purges sticker rows still tagged "-1".
 */
package com.pritara.CalendarCore.diary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.facebook.android.SharingActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.Cards.TextInfo;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarStickerInfo;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.MutliTouch;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.CalendarCore.sticker.StickerTouchController;
import com.pritara.CalendarCore.sticker.TextSticker;
import com.pritara.P714CalendarHD.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DiaryEditActivity extends FragmentActivity {
    /**
     * Id passed to showDialog by the date text click; onCreateDialog answers it with a
     * DatePickerDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    public static final String DEBUG = "com.pritara.P714CalendarHD.DiaryEditActivity";
    /**
     * Request codes for the crop, gallery and camera round trips. They share one switch in
     * onActivityResult with the CALL_* codes below, so their values must stay distinct from 1 to
     * 7.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 13;
    public static final int REQUEST_CODE_GALLERY = 11;
    public static final int REQUEST_CODE_TAKE_PICTURE = 12;
    /**
     * Request codes for the sticker book, the background chooser and the sharing screen.
     * PHOTO_MODE reuses the values 2, 4, 5 and 6 as plain literals to tell photo targets apart.
     */
    public final int CALL_STICKER_BOOK = 1;
    public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    public final int CALL_CHANGE_BG = 3;
    public final int CALL_CARD_CAMERA = 4;
    public final int CALL_GALLERY = 5;
    public final int CALL_CARD_GALLERY = 6;
    public final int CALL_FACEBOOK =7;
    private static final int CAMERA_IMAGE = 77;
    private static final int CROP_IMAGE = 66;

    /**
     * Header and caption views. diaryCategoryText and diaryDateText are also read back as the
     * saved category and date strings in saveContent.
     */
    TextView diaryCategoryText, diaryDateText, photoLocationText;
    /**
     * The absolute layout that holds the diary page. Stickers, the selection frame and the delete
     * and text buttons are added to and removed from it at run time, and saveToSDAction captures
     * it as the shared picture.
     */
    AbsoluteLayout mLayout;
    /**
     * myText is the single-line inline editor for a text sticker's caption. myEditText is the
     * diary body whose text and current colour are saved.
     */
    EditText myText, myEditText;
    ImageView backButton, saveButton, editButton, toolButton, deleteImage, textImage,
            stickerButton, cameraButton, fontButton, changeBgButton,
            shareButton, deleteDiaryButton, diaryBg, diaryBottomView,
            toolBackButton, categoryIcon, stickerSaveButton, stickerMoreButton, cardEditView;
    ViewGroup toolView, share_layout, stickerBarView;
    View BrowserView;
    ImageView stickerView;
    private AdView adView;
    private File mFileTemp;
    private File tmpPhotoFile;
    /**
     * Pixel offset passed to setStickerFunction to pull the delete and text buttons in from the
     * sticker's top-right corner.
     */
    int delete_offset = 25;
    /**
     * The selected date. The month is 1-based here: mDateSetListener adds 1 to the picker's month
     * and onCreateDialog subtracts it again.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;
    /**
     * Background number handed to BackgroundFactory. It defaults to 1, which is also what
     * loadBackgroundIndex returns when the entry has no row.
     */
    int currentBackground = 1;
    /**
     * Position of diary_ID inside IDArrayList and startdateArrayList. It stays -1 for a new entry,
     * which turns the swipe handlers into no-ops.
     */
    int current_index = -1;
    int[] itemsColor;
    /**
     * "-1" marks an entry that has no "diary" row yet. saveContent replaces it with the insert
     * time in milliseconds, and deleteContent sets it back.
     */
    String diary_ID = "-1";
    String callDiaryID = "-1";
    Context mContext;
    /**
     * True for editing and false for browsing. The sticker touch listener and the text clicks act
     * only when it is true; the swipe overlay acts only when it is false.
     */
    boolean EditMode = true;
    List<String> startdateArrayList;
    ArrayList<Integer> dateInfo;
    String[] IDArrayList, items;
    StickerImageView[] cardView;
    /**
     * Base file names made by the set*Index methods, "diarysticker_" or "diarycard_" plus
     * milliseconds. callpath holds the full ".jpg" path of the current photo choice, and the crop
     * result is written there.
     */
    String userCameraIndex = "";
    String cardCameraIndex = "";
    public static String TEMP_PHOTO_FILE_NAME = "";
    String callpath = "";
    String userGalleryIndex = "";
    String cardGalleryIndex = "";
    /**
     * Card slot 0 to 2 that a card photo is meant for, or -1 for a photo that becomes a sticker.
     * startCropImage and the crop result both read it to pick the aspect ratio and the target
     * size.
     */
    int currentIndex = 0;
    /**
     * Target of the pending photo: 2 for a camera sticker, 5 for a gallery sticker, 4 for a camera
     * card and 6 for a gallery card. It is set by the call* methods and read after cropping.
     */
    int PHOTO_MODE = 0;

    BackgroundBase mBackgroundBase;
    InputMethodManager imm;
    /**
     * The four "recently used" sticker buttons. Index i shows the preference "sticker_diary_" + (i
     * + 1).
     */
    ImageView[] UseSticker = new ImageView[4];
    /**
     * Set to 400 or 250 in onCreate on screens at least 720 pixels wide with density 2 or more;
     * otherwise it stays 200.
     */
    private int DEFAULT_SIZE = 200;
    /**
     * True while stickers are being placed or edited. Most click cases and the card touch listener
     * return early while it is set, so taps reach the stickers instead.
     */
    boolean stickerTouch = false;

    MutliTouch mMutliTouch = new MutliTouch();
    long LastTime = -1;
    int camearIndex = 0;

    public boolean istoolBarViewRun = false;
    public boolean istoolBarViewShow = false;

    /**
     * Parallel lists with one entry per sticker view now in the layout: its generated view id and
     * its last-tap time. The time is reset to -1 when stickers are saved or added.
     */
    ArrayList<Integer> stickerID;
    ArrayList<Long> stickerLastTime;
    /**
     * Static selection frame drawn around the active sticker. It is static so other classes can
     * reach it, and onDestroy clears it only when it belongs to this instance.
     */
    public static StickerImageView stickerRectView;

    @Override
    protected void onDestroy() {
        // The field is static, so it is cleared only when the view's context is this activity. A
        // newer instance's frame is left alone, and the destroyed activity does not stay reachable
        // through the frame's context.
        if (stickerRectView != null && stickerRectView.getContext() == this) {
            stickerRectView = null;
        }
        super.onDestroy();
    }
    /**
     * tmpView is the sticker now selected for editing; the delete, text-colour and caption
     * handlers all act on it. tmpX and tmpY hold the last touch-down point for the swipe and card
     * listeners.
     */
    StickerImageView tmpView;
    int tmpX, tmpY;
    /**
     * Swipe overlay used only in browse mode. A horizontal move of more than 50 pixels changes
     * entries. For example, down at x=300 and up at x=200 gives a distance of 100 with tmpX
     * greater than x, so goNextDiary runs; down at 100 and up at 200 runs goPreDiary.
     */
    private View.OnTouchListener mBrowserOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(EditMode){
                return false;
            }
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    tmpX = x;
                    tmpY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if(Math.abs(x - tmpX) > 50){
                        if(tmpX < x){
                            goPreDiary();
                        }else{
                            goNextDiary();
                        }
                    }
                    break;
                }
            }
            // Returning true from ACTION_DOWN is what makes the view receive the later ACTION_UP,
            // so the swipe test above can run.
            return true;
        }
    };
    /**
     * Opens the photo source dialog for a card when it is pressed. Touches are ignored while
     * stickers are being edited, ids that are not card views are consumed, and two-finger gestures
     * are swallowed.
     */
    private View.OnTouchListener mCardOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(stickerTouch){
               return false;
            }
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            StickerImageView tmpView = (StickerImageView)v;
            int currentIndex2 = getCardIndex(v.getId());
            if(currentIndex2 == -1){
                return true;
            }
            if(event.getPointerCount() == 2 && currentIndex2!=-1)
            {
                return true;
            }
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The dialog appears at once, but its choice runs later on a click, so
                    // currentIndex set just below is already in place when callCardCamera or
                    // callCardGallery reads it.
                    selectCardPhotoDialog();
                    camearIndex = v.getId();
                    switch(camearIndex){
                        case R.id.diary_card_view1: {
                            currentIndex = 0;
                            break;
                        }
                        case R.id.diary_card_view2: {
                            currentIndex = 1;
                            break;
                        }
                        case R.id.diary_card_view3: {
                            currentIndex = 2;
                            break;
                        }
                    }
                    tmpX = x;
                    tmpY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    tmpX = x;
                    tmpY = y;
                    break;
                }
            }
            return true;
        }
    };
    StickerTouchController mStickerTouchController = new StickerTouchController();
    /**
     * Routes touches in edit mode to StickerTouchController. For a sticker view, the controller's
     * return value becomes the new stickerTouch state; when it is true, the selection moves from
     * the old tmpView to this one and the sticker bar button shows "save". Touches on the bottom
     * sticker area are forwarded with the current tmpView through the controller's other overload.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!EditMode){
                return false;
            }
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();

            int Sindex = 0;
            boolean istouch = false;
            // Linear search for the view among the registered sticker ids. Sindex is that
            // sticker's position in stickerLastTime, and it stays 0 when nothing matches.
            for(int i = 0 ; i < stickerID.size() ; i++) {
                if(v.getId() == stickerID.get(i)) {
                    Sindex = i;
                    stickerTouch = mStickerTouchController.onTouch(v, stickerRectView,
                            event, Sindex, deleteImage, textImage, myText, mLayout,
                            stickerLastTime,stickerTouch);
                    if(stickerTouch){
                        if(tmpView!=null)
                            tmpView.setSelect(false);
                        if (SystemSettings.checkW() ) {
                            stickerSaveButton.setImageResource(R.drawable.save_big);
                        } else {
                            stickerSaveButton.setImageResource(R.drawable.save);
                        }
                        tmpView = (StickerImageView)v;
                        tmpView.setSelect(true);
                        istouch = true;
                        break;
                    }
                    istouch = true;
                }
            }
            if(v.getId() == R.id.sticker_bottom_view){
                if(tmpView!=null){
                    mStickerTouchController.onTouch(v, tmpView, stickerRectView,
                            event, Sindex, deleteImage, textImage, myText, mLayout,
                            stickerLastTime, stickerTouch);
                }
            }
            // A sticker view always consumes the event. Any other view consumes it only while
            // sticker editing is on.
            if(istouch){
                return istouch;
            }else{
                return stickerTouch;
            }
        }
    };

    /**
     * One handler for every button on the screen. The text and delete buttons of the selected
     * sticker are tested by id first. Everything else goes through the switch, where many cases do
     * nothing while stickerTouch is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v.getId() == textImage.getId()) {
                stickercolorPickerShow();
            }
            if(v.getId() == deleteImage.getId()) {
                // Deletes the selected sticker's "diarySticker" row, its stored image if it owns
                // one, its view and its handles. When no sticker is selected the handler returns
                // with no change.
                DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null, null, 1);
                gDBHelper.setTable("diarySticker");
                gDBHelper.createTable();
                if (tmpView == null) {
                    return;
                }
                // getID() is the row id loadSticker gave the view. Stickers added since the last
                // save carry -1, so no saved row matches them.
                gDBHelper.delete(String.valueOf(tmpView.getID()));
                gDBHelper.close();
				/* Remove DB Image */
                String filepath = tmpView.getStickerIndex();
                // Only "diarysticker_" stickers, photos the user took or picked, own a stored
                // image and file. App and user stickers from the sticker book are left in place.
                if (filepath.contains("diarysticker_")){
                    removeStickerFromDB(filepath);
                }

                stickerRectView.setVisibility(View.INVISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                textImage.setVisibility(View.INVISIBLE);

                // Closes the caption editor if a text sticker was being edited, so the editor and
                // the keyboard do not outlive the deleted sticker.
                if (myText.isShown()) {
                    mLayout.removeView(myText);
                    myText.setVisibility(View.GONE);

                    imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
                }
                if(tmpView!=null){
                    tmpView.setVisibility(View.INVISIBLE);
                    tmpView.postInvalidate();
                    mLayout.removeView(tmpView);
                    tmpView = null;
                }

                deleteImage.postInvalidate();
                textImage.postInvalidate();
                mLayout.postInvalidate();
            }
            switch(v.getId()){
                case R.id.diary_edit_textView:
                    if(stickerTouch){
                        break;
                    }
                    if(!EditMode){
                        break;
                    }
                    // Body text becomes focusable only on a tap, in edit mode, and when no sticker
                    // is being edited. onCreate starts it as not focusable in touch mode.
                    myEditText.setFocusableInTouchMode(true);
                    myEditText.setFocusable(true);
                    myEditText.requestFocus();
                    break;

                case R.id.diary_bottom_view:
                    if(!EditMode){
                        break;
                    }
                    myEditText.setFocusable(true);
                    myEditText.setFocusableInTouchMode(true);
                    myEditText.requestFocus();
                    break;

                case R.id.diary_date_textView:
                    if(stickerTouch){
                        break;
                    }
                    showDialog(DATE_DIALOG_ID);
                    break;

                case R.id.diary_category_textView:
                    if(stickerTouch){
                        break;
                    }
                    categoryDialog();
                    break;

                case R.id.button_diary_back:
                    if(stickerTouch){
                        break;
                    }
                    // The save button is visible only in edit mode, so an edit in progress asks
                    // whether to save, and browse mode leaves directly.
                    if(saveButton.isShown()){
                        showSaveAlertDialog(0);
                    }else{
                        backToLastActivity(null);
                    }
                    break;

                case R.id.button_diary_save:
                    if(stickerTouch){
                        break;
                    }
                    // Despite its name, showUpdateAlertDialog shows no dialog; it saves at once
                    // and returns to the caller.
                    showUpdateAlertDialog(0);
                    break;

                case R.id.button_diary_edit:
                    if(stickerTouch){
                        break;
                    }
                    // Switches from browse mode to edit mode. The check on editButton keeps a tap
                    // from running when the button is hidden.
                    if(editButton.isShown()){
                        EditMode = true;
                        editButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        setEditMode();
                    }
                    break;

                case R.id.button_diary_setting:
                    // Slides the tool bar in and hides the button that opened it; button_tool_back
                    // reverses this.
                    toolView.setVisibility(View.VISIBLE);
                    toolButton.setVisibility(View.GONE);
                    Animation bigger = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_left);
                    toolView.setAnimation(bigger);
                    bigger.start();
                    toolView.postInvalidate();
                    break;

                case R.id.button_tool_back:
                    istoolBarViewRun = false;
                    toolView.setVisibility(View.GONE);
                    toolButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.button_sticker_more:
                    goToStickerBook(); break;

                case R.id.button_sticker_save:
                    // Leaves sticker mode. It hides the frame and handles, ends any caption edit,
                    // clears every last-tap time, writes all stickers, and gives editing back to
                    // the body text.
                    stickerRectView.setVisibility(View.INVISIBLE);
                    deleteImage.setVisibility(View.INVISIBLE);
                    textImage.setVisibility(View.INVISIBLE);
                    if (myText.isShown()) {
                        // tmpView is the sticker whose caption myText was editing, so its edit
                        // state is turned off before the editor is detached.
                        tmpView.setEditMode(false);
                        mLayout.removeView(myText);
                        myText.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
                    }
                    if(tmpView!=null)
                        tmpView.postInvalidate();

                    stickerTouch = false;

                    for(int i = 0 ; i < stickerLastTime.size() ; i++) {
                        stickerLastTime.set(i, Long.parseLong("-1"));
                    }

                    /* Save All Sticker */
                    saveSticker();

                    HideStickerMode();
                    myEditText.setEnabled(true);
                    myEditText.setHint(getString(R.string.diary_default));
                    myEditText.setFocusableInTouchMode(false);
                    myEditText.setFocusable(true);
                    break;

                case R.id.button_diary_changebg:
                    // Opens the background chooser by explicit class name. Its result,
                    // CALL_CHANGE_BG, carries the new number in "bgIndex".
                    Intent intent = new Intent();
                    intent.setClassName("com.pritara.P714CalendarHD",
                            "com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");
                    startActivityForResult(intent, CALL_CHANGE_BG);
                    break;

                case R.id.button_diary_font:
                    colorPickerShow();
                    break;

                case R.id.button_diary_camera:
                    // Remembers whether the tool bar was open, because HideStickerMode uses this
                    // flag to decide whether to restore the bar or only its button.
                    if (toolView.isShown()) {
                        istoolBarViewShow = true;
                    }else{
                        istoolBarViewShow = false;
                    }
                    selectPhotoDialog();
                    break;
                case R.id.button_diary_share:
                    selectShareDialog();
                    break;

                case R.id.button_diary_delete:
                    showDeleteAlertDialog(0);
                    break;

                case R.id.button_diary_sticker:
                    // Disables the body text so taps fall through to the stickers. stickerTouch
                    // then blocks the other buttons until the sticker save button is pressed.
                    myEditText.setHint(null);
                    myEditText.setFocusable(false);
                    myEditText.setFocusableInTouchMode(false);
                    myEditText.setEnabled(false);
                    showStickerMode();
                    stickerTouch = true;
                    break;

                // The bottom sticker area takes no click action in either mode; its work happens
                // in mOnTouchListener.
                case R.id.sticker_bottom_view:
                    if(EditMode){
                        break;
                    }

                    break;

                case R.id.button_sticker_use_1:{
                    // Recent slot 1 reads the preference "sticker_diary_1" and does nothing when
                    // it is empty. The slot's left edge and the sum of the two sticker-bar offsets
                    // are passed to addSticker as its position arguments.
                    String sticker = getCurrentUri(1);

                    if (sticker.compareTo("") != 0){
                        Uri uri = conver2ImgUri(sticker);
                        int x1 = UseSticker[0].getLeft();
                        int y1 = (int) mContext.getResources().getDimension(R.dimen.stickerbarview_y);
                        int y2 = (int) mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
                        addSticker(uri, sticker, x1, y1 + y2);
                    }

                    break;
                }

                case R.id.button_sticker_use_2:{
                    // Same as slot 1, for the preference "sticker_diary_2" and button
                    // UseSticker[1].
                    String sticker = getCurrentUri(2);

                    if (sticker.compareTo("") != 0){
                        Uri uri = conver2ImgUri(sticker);
                        int x1 = UseSticker[1].getLeft();
                        int y1 = (int) mContext.getResources().getDimension(R.dimen.stickerbarview_y);
                        int y2 = (int) mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
                        addSticker(uri, sticker, x1, y1+ y2);
                    }

                    break;
                }

                case R.id.button_sticker_use_3:{
                    // Same as slot 1, for the preference "sticker_diary_3" and button
                    // UseSticker[2].
                    String sticker = getCurrentUri(3);

                    if (sticker.compareTo("") != 0){
                        Uri uri = conver2ImgUri(sticker);
                        int x1 = UseSticker[2].getLeft();
                        int y1 = (int)mContext.getResources().getDimension(R.dimen.stickerbarview_y);
                        int y2 = (int)mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
                        addSticker(uri, sticker, x1, y1 + y2);
                    }

                    break;
                }

                case R.id.button_sticker_use_4:{
                    // Same as slot 1, for the preference "sticker_diary_4" and button
                    // UseSticker[3].
                    String sticker = getCurrentUri(4);

                    if (sticker.compareTo("") != 0){
                        Uri uri = conver2ImgUri(sticker);
                        int x1 = UseSticker[3].getLeft();
                        int y1 = (int) mContext.getResources().getDimension(R.dimen.stickerbarview_y);
                        int y2 = (int)	mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
                        addSticker(uri, sticker, x1, y1 + y2);
                    }

                    break;
                }

            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		/* Hide the window title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Records the screen size in SystemSettings before anything is laid out.
        // SystemSettings.checkW() then picks the big or the normal layout, and later zoom factors
        // come from the same values.
        SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
        SystemSettings.setZoomSize();
        float densitZ = dm.density;
        if (SystemSettings.checkW()) {
            setContentView(R.layout.diary_edit_big);
        } else {
            setContentView(R.layout.diary_edit);
        }
        if (SystemSettings.getW() >= 720 && densitZ >= 2.0f) {
            if (SystemSettings.checkW()) {
                DEFAULT_SIZE = 400;
            } else {
                DEFAULT_SIZE = 250;
            }
        }
        // The frame image is set once here. addSticker later rescales the frame's original bitmap
        // to each new sticker's size plus 200 pixels.
        stickerRectView = (StickerImageView) findViewById(R.id.sticker_rect);
        stickerRectView.setRect(true);
        stickerRectView.setID(R.id.sticker_rect);
        stickerRectView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.search_bg2));

        Bundle bundle = getIntent().getExtras();
        // The extras must carry "selectDate" as year, month and day, and "diary_id". Any id other
        // than "-1" also needs "index", "ID_Array" and "startDateArray", which are read further
        // down.
        dateInfo = bundle.getIntegerArrayList("selectDate");
        current_year	= dateInfo.get(0);
        current_month   = dateInfo.get(1);
        current_day		= dateInfo.get(2);
        callDiaryID = bundle.getString("diary_id");

        mContext = this;

        diaryCategoryText = (TextView)findViewById(R.id.diary_category_textView);
        diaryDateText = (TextView)findViewById(R.id.diary_date_textView);
        backButton = (ImageView)findViewById(R.id.button_diary_back);
        saveButton = (ImageView)findViewById(R.id.button_diary_save);
        editButton = (ImageView)findViewById(R.id.button_diary_edit);
        toolButton = (ImageView)findViewById(R.id.button_diary_setting);
        stickerButton = (ImageView)findViewById(R.id.button_diary_sticker);
        cameraButton =(ImageView)findViewById(R.id.button_diary_camera);
        fontButton = (ImageView)findViewById(R.id.button_diary_font);
        changeBgButton = (ImageView)findViewById(R.id.button_diary_changebg);
        shareButton = (ImageView)findViewById(R.id.button_diary_share);
        deleteDiaryButton = (ImageView) findViewById(R.id.button_diary_delete);
        toolBackButton = (ImageView)findViewById(R.id.button_tool_back);
        categoryIcon = (ImageView)findViewById(R.id.edit_category_icon);
        stickerSaveButton = (ImageView)findViewById(R.id.button_sticker_save);
        stickerMoreButton = (ImageView)findViewById(R.id.button_sticker_more);
        stickerBarView = (ViewGroup)findViewById(R.id.stickerbar_layout);

        BrowserView = (View) findViewById(R.id.diary_browser_view);
        BrowserView.setOnTouchListener(mBrowserOnTouchListener);

        diaryBg = (ImageView)findViewById(R.id.diary_bg_layout);
        myEditText = (EditText)findViewById(R.id.diary_edit_textView);
        // Extra line spacing scales with the vertical zoom, and the big layout takes 45 pixels
        // off. For example, a 30-pixel dimension at zoom 2.0 gives 60 in the normal layout and 15
        // in the big one.
        int spaceH = 0;
        if(SystemSettings.checkW()){
            spaceH = (int) ((getResources().getDimension(R.dimen.diary_edit_text_space) *
                    SystemSettings.getZoomYSize())
                    - 45);
        }else{
            spaceH = (int) (getResources().getDimension(R.dimen.diary_edit_text_space) *
                    SystemSettings.getZoomYSize());
        }

        myEditText.setLineSpacing(
                spaceH,
                1.0f * SystemSettings.getZoomYSize());
        photoLocationText = (TextView)findViewById(R.id.diary_photo_place);
        toolButton.setOnClickListener(mOnClickListener);
        toolBackButton.setOnClickListener(mOnClickListener);
        saveButton.setOnClickListener(mOnClickListener);
        editButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        saveButton.setOnClickListener(mOnClickListener);
        deleteDiaryButton.setOnClickListener(mOnClickListener);
        stickerButton.setOnClickListener(mOnClickListener);
        cameraButton.setOnClickListener(mOnClickListener);
        fontButton.setOnClickListener(mOnClickListener);
        changeBgButton.setOnClickListener(mOnClickListener);
        shareButton.setOnClickListener(mOnClickListener);
        diaryDateText.setOnClickListener(mOnClickListener);
        stickerSaveButton.setOnClickListener(mOnClickListener);
        stickerMoreButton.setOnClickListener(mOnClickListener);

        toolView = (ViewGroup)findViewById(R.id.diary_tool_view);
        mLayout = (AbsoluteLayout)findViewById(R.id.diary_ab_layout);
        diaryBottomView = (ImageView)findViewById(R.id.diary_bottom_view);
        stickerView = (ImageView)findViewById(R.id.sticker_bottom_view);
        stickerID = new ArrayList<Integer>();
        stickerLastTime = new ArrayList<Long>();

        stickerView.setOnTouchListener(mOnTouchListener);
        diaryBottomView.setOnClickListener(mOnClickListener);

        deleteImage = (ImageView) findViewById(R.id.button_diary_sticker_delete);
        deleteImage.setOnClickListener(mOnClickListener);
        textImage = (ImageView) findViewById(R.id.button_text);
        textImage.setOnClickListener(mOnClickListener);

        /* Sticker Change View Setting */
        myText = (EditText) findViewById(R.id.my_edit_text);
        myText.setSingleLine();
        // Each keystroke in the caption editor resets its length limit from the selected sticker
        // and copies the text into it. A sticker must therefore be selected whenever myText can
        // take input.
        myText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

				/* Change Filter */
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(tmpView.getMaxLength());
                myText.setFilters(FilterArray);

                tmpView.setText(myText.getText().toString());

            }

        });
        // The caption editor starts detached from the layout. The delete and sticker-save handlers
        // detach it again whenever it is shown.
        mLayout.removeView(myText);

        diaryCategoryText.setTextColor(Color.BLACK);
        diaryDateText.setTextColor(Color.BLACK);

        diaryDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
                current_month, current_day));
        diaryCategoryText.setOnClickListener(mOnClickListener);
        diaryCategoryText.setFocusableInTouchMode(false);
        myEditText.setOnClickListener(mOnClickListener);
        myEditText.setFocusableInTouchMode(false);
        cardView = new StickerImageView[3];
        cardView[0] = (StickerImageView)findViewById(R.id.diary_card_view1);
        cardView[0].setOnTouchListener(mCardOnTouchListener);
        cardView[0].setOnClickListener(mOnClickListener);

        cardView[1] = (StickerImageView)findViewById(R.id.diary_card_view2);
        cardView[1].setOnTouchListener(mCardOnTouchListener);
        cardView[1].setOnClickListener(mOnClickListener);

        cardView[2] = (StickerImageView)findViewById(R.id.diary_card_view3);
        cardView[2].setOnTouchListener(mCardOnTouchListener);
        cardView[2].setOnClickListener(mOnClickListener);

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Fills items and itemsColor first, because loadCategory in setOldSettings matches the
        // saved category against them.
        queryEventCategory();
        // Opens an existing entry in browse mode, with the edit button showing and the previous
        // and next neighbours taken from the caller's arrays.
        if(callDiaryID.compareTo("-1") != 0){
            diary_ID = callDiaryID;
            current_index = bundle.getInt("index");
            IDArrayList = bundle.getStringArray("ID_Array");
            startdateArrayList = bundle.getStringArrayList("startDateArray");
            EditMode = false;
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
        }else{
            // Starts a new entry in edit mode, with default background, cards and category.
            diary_ID = "-1";
            EditMode = true;
            saveButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            if (SystemSettings.checkW() ) {
                getResources().getDrawable(R.drawable.more_tool_big);
            } else {
                getResources().getDrawable(R.drawable.more_tool);
            }
            initSettings();
        }

        mLayout.setBackgroundColor(0xFFFFFFFF);
        // The recent-sticker buttons must be assigned before loadCurrentUseSticker, which writes
        // images into each of them.
        UseSticker[0] = (ImageView) findViewById(R.id.button_sticker_use_1);
        UseSticker[1] = (ImageView) findViewById(R.id.button_sticker_use_2);
        UseSticker[2] = (ImageView) findViewById(R.id.button_sticker_use_3);
        UseSticker[3] = (ImageView) findViewById(R.id.button_sticker_use_4);

        UseSticker[0].setOnClickListener(mOnClickListener);
        UseSticker[1].setOnClickListener(mOnClickListener);
        UseSticker[2].setOnClickListener(mOnClickListener);
        UseSticker[3].setOnClickListener(mOnClickListener);

        loadCurrentUseSticker();

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Loads the purchase state before the banner is checked. The banner is hidden when the
        // calendar setting or the bought "remove ads" flag is on.
        BuySettings.loadDB(this);
        if(CalendarSettings.getCalendar(this) || BuySettings.removeAds){
            adView.setVisibility(View.GONE);
        }

        //Test Device
        List<String> testDevices = Arrays.asList("E6BB3904EF59630FA63473DA2FFE2287");

        // Registers a test device id with the Mobile Ads SDK before createInterstitialAd makes its
        // request.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(configuration);

        createInterstitialAd(); // 廣告Interstitial
    }

    /**
     * Keeps the four "sticker_diary_N" preferences valid and packed at the front. The first pass
     * clears slots whose URI is null or whose bitmap fails to load; that bitmap is loaded only as
     * a probe. The second pass moves the remaining names down, and the slots left over are
     * blanked.
     */
    private void loadCurrentUseSticker() {
        String []sticker = new String[4];

        SharedPreferences bookPrefer = getSharedPreferences("Preference", 0);
        /* Check Current Sticker can use */
        for(int i=0;i<4;i++){
            UseSticker[i].setImageBitmap(null);

            sticker[i] = bookPrefer.getString("sticker_diary_" +(i+1), "");

            if (sticker[i].compareTo("") == 0){
                continue;
            }else{
                Uri uri = conver2ImgUri(sticker[i]);
                try {
                    if (uri == null) {
                        bookPrefer.edit().putString("sticker_diary_" + (i+1), "").commit();
                    } else {
                        MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    }
                } catch (IOException e) {
                    bookPrefer.edit().putString("sticker_diary_" + (i+1), "").commit();
                }

            }
        }
        int invalid = 0;
        int count = 0;
        // count walks the four stored slots and i is the next slot to fill. For example, ["a", "",
        // "b", ""] gives invalid 2: "a" stays in slot 1 and "b" moves to slot 2. The loop after
        // this one then clears slots 3 and 4, leaving ["a", "b", "", ""].
        for(int i=count;count<4;count++){
            sticker[i] = bookPrefer.getString("sticker_diary_" +(count+1), "");
            if (sticker[i].compareTo("") == 0){
                invalid++;
                continue;
            }else{
                Uri uri = conver2ImgUri(sticker[i]);
                UseSticker[i].setImageURI(uri);
                bookPrefer.edit().putString("sticker_diary_" +(i+1), sticker[i]).commit();
                i++;
            }
        }

        // Blanks the slots after the last packed one. With invalid 2 this clears slots 3 and 4;
        // with invalid 0 the loop does not run.
        for(int i=(4-invalid)+1;i<=4;i++){
            bookPrefer.edit().putString("sticker_diary_" +i, "").commit();
        }

        // With no recent stickers, the sticker bar button shows "back" instead of "save".
        if (invalid == 4 ) {
            if ( SystemSettings.checkW() ) {
                stickerSaveButton.setImageResource(R.drawable.back_select_big);
            } else {
                stickerSaveButton.setImageResource(R.drawable.back_select);
            }
        } else {
            if ( SystemSettings.checkW() ) {
                stickerSaveButton.setImageResource(R.drawable.save_big);
            } else {
                stickerSaveButton.setImageResource(R.drawable.save);
            }
        }
    }

    /**
     * Puts a sticker at the front of the recent list. If the name is already in any slot, nothing
     * changes. Otherwise each entry shifts down one slot and the fourth is dropped; for example,
     * [a, b, c, d] plus e becomes [e, a, b, c].
     */
    private void saveCurrentUseSticker(String filepath) {
        String []sticker = new String[4];

        SharedPreferences bookPrefer = getSharedPreferences("Preference", 0);

        for(int i=0;i<4;i++){
            sticker[i] = bookPrefer.getString("sticker_diary_" + (i+1), "");

            if(filepath.compareTo(sticker[i]) == 0)
                return;
        }

        sticker[0] = bookPrefer.getString("sticker_diary_1", "");
        sticker[1] = bookPrefer.getString("sticker_diary_2", "");
        sticker[2] = bookPrefer.getString("sticker_diary_3", "");
        sticker[3] = bookPrefer.getString("sticker_diary_4", "");

        bookPrefer.edit().putString("sticker_diary_1", filepath).commit(); /* First Sticker */
        Uri uri = conver2ImgUri(filepath);
        UseSticker[0].setImageURI(uri);

        bookPrefer.edit().putString("sticker_diary_2", sticker[0]).commit();
        // Only non-empty shifted names update their buttons here. The caller in onActivityResult
        // runs loadCurrentUseSticker straight after, which redraws all four.
        if (sticker[0].compareTo("") != 0){
            Uri uri2 = conver2ImgUri(sticker[0]);
            UseSticker[1].setImageURI(uri2);
        }

        bookPrefer.edit().putString("sticker_diary_3", sticker[1]).commit();
        if (sticker[1].compareTo("") != 0){
            Uri uri3 = conver2ImgUri(sticker[1]);
            UseSticker[2].setImageURI(uri3);
        }

        bookPrefer.edit().putString("sticker_diary_4", sticker[2]).commit();
        if (sticker[2].compareTo("") != 0){
            Uri uri4 = conver2ImgUri(sticker[2]);

            UseSticker[3].setImageURI(uri4);
        }

    }

    /**
     * Convert the sticker path to uri
     */
    public Uri conver2ImgUri(String filepath){
        // Returns null when the name contains neither prefix, or when the text after "appsticker_"
        // is not an integer. Prefixes are matched with contains, so they may appear anywhere in
        // the name.
        Uri uri = null;

        if ( filepath.contains("appsticker_")){
            String  sPath = filepath.replace("appsticker_", "");
            try{
                int i = Integer.parseInt(sPath);
                // Maps "appsticker_N" to the drawable id appsticker_001 + (N - 1). This relies on
                // the appsticker_NNN drawables having consecutive ids. For example, "appsticker_3"
                // gives appsticker_001's id + 2.
                uri = Uri.parse("android.resource://com.pritara.P714CalendarHD/" + (i - 1 + R.drawable.appsticker_001));
            }catch (NumberFormatException nfe){

            }

        }else if (filepath.contains("usersticker_")){
            File files;
            // From Android Q on, files live in the app's external files directory. Before Q they
            // live in the pritara folder on shared external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                files = mContext.getExternalFilesDir(null);
            } else {
                files = new File(Environment.getExternalStorageDirectory(), "pritara");
            }

            // Builds a file URI without checking that the file exists. A missing file shows up
            // only when a caller decodes it, as the IOException handled in loadCurrentUseSticker.
            File cacheFile = new File(files, filepath+".png");
            uri = Uri.fromFile(cacheFile);

        }

        return uri;
    }


    /**
     * Init the calendar setting
     */
    public void initSettings() {
        // With diary_ID still "-1", loadBackgroud takes its default branch and fills the cards
        // with the background's default images before edit mode is turned on.
        loadBackgroud(false);
        setEditMode();
    }

    /**
     * Load the old diary setting
     */
    public void setOldSettings() {
        // startdateArrayList runs parallel to IDArrayList, so current_index picks this entry's
        // date text. loadBackgroundIndex must run before loadBackgroud because it picks which
        // background class is built. The date fields current_year, current_month and current_day
        // are not changed here.
        String oldStartDate = startdateArrayList.get(current_index);
        diaryDateText.setText(oldStartDate);
        loadCategory();
        loadContentText();
        loadSticker();
        currentBackground = loadBackgroundIndex();
        loadBackgroud(false);
        setEditMode();
    }

    /**
     * goNextDiary
     */
    public void goNextDiary(){
        // Does nothing for an entry opened without a list, or at the last id. For example, with
        // three ids and current_index 2, nothing happens.
        if(current_index == -1){
            return;
        }
        if((current_index+1)<IDArrayList.length){
            current_index++;
            diary_ID = IDArrayList[current_index];
            EditMode = false;
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
        }
    }

    /**
     * goPreDiary
     */
    public void goPreDiary(){
        // Does nothing for an entry opened without a list, or when already at the first id.
        if(current_index == -1){
            return;
        }
        if(current_index != 0){
            current_index--;
            diary_ID = IDArrayList[current_index];
            EditMode = false;
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
        }
    }

    /**
     * load the old diary background Index
     */
    public int loadBackgroundIndex(){
        // Header values are column positions in the order saveContent writes them, so 4 is
        // BackgroundIndex. If the id has no row, or more than one row matches, background 1 is
        // used.
        String mID = String.valueOf(diary_ID);
        List<Object> bgRDList;
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null, null, 1);
        gDBHelper.setTable("diary");
        gDBHelper.createTable();
        int []header = new int[1];
        header[0] = 4;
        bgRDList = gDBHelper.query(header, new String[] {mID}, "_ID =?", null);
        gDBHelper.close();
        if(bgRDList.size() == 1){
            // Query results come back as one string per row, with the requested columns joined by
            // "pritara_split" in header order.
            String []itemData = ((String) bgRDList.get(0)).split("pritara_split");
            return Integer.parseInt(itemData[0]); /* get BackgroundIndex from pritara_split[0] */
        }
        return 1;
    }

    /**
     * load the old diary content text
     */
    public void loadContentText() {
        // Columns 3 and 5 are the body text and the font colour. The colour is stored as the
        // signed int from getCurrentTextColor, so black comes back as -16777216.
        String mID = String.valueOf(diary_ID);
        List<Object> bgRDList;
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null, null, 1);
        gDBHelper.setTable("diary");
        gDBHelper.createTable();
        int []header = new int[2];
        header[0] = 3;
        header[1] = 5;
        bgRDList = gDBHelper.query(header, new String[] {mID}, "_ID =?", null);
        gDBHelper.close();
        if(bgRDList.size() == 1){
            String []itemData = ((String) bgRDList.get(0)).split("pritara_split");
            String content = itemData[0];
            // "pritara_null" marks empty content in the table.
            if(content.equals("pritara_null"))
                content = "";
            myEditText.setText(content);
            // Only this restores the saved colour. The existing-entry branch of loadBackgroud,
            // which runs afterwards, does not reset the text colour.
            myEditText.setTextColor(Integer.parseInt(itemData[1]));
        }
    }

    /**
     * load the old diary category
     */
    public void loadCategory() {
        // Column 2 is the category title. A title that no longer matches any category leaves the
        // default chosen in queryEventCategory. With duplicate titles the last match wins, because
        // the loop does not stop.
        String mID = String.valueOf(diary_ID);
        List<Object> bgRDList;
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null, null, 1);
        gDBHelper.setTable("diary");
        gDBHelper.createTable();
        int []header = new int[1];
        header[0] = 2;
        bgRDList = gDBHelper.query(header, new String[] {mID}, "_ID =?", null);
        gDBHelper.close();
        if(bgRDList.size() == 1){
            String []itemData = ((String) bgRDList.get(0)).split("pritara_split");
            String category = itemData[0];
            for(int i = 0 ; i < items.length ; i++){
                if(category.equals(items[i])){
                    categoryIcon.setColorFilter(itemsColor[i],PorterDuff.Mode.MULTIPLY);
                    diaryCategoryText.setText(items[i]);
                }
            }
        }
    }

    /**
     * Reads every row of "diary_category" into the parallel arrays items and itemsColor. The
     * colour comes from CategoryColors.arrays, indexed by the stored number.
     */
    public void queryEventCategory(){
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext,
                null, null, 1);
        gDBHelper.setTable("diary_category");
        gDBHelper.createTable();
        int []header = new int[3];
        header[0] = 0;
        header[1] = 1;
        header[2] = 2;
        List<Object> categoryList = gDBHelper.query(header, null, null, null);
        gDBHelper.close();
        // Expects at least one category row. Each row gives id, title and colour index in that
        // order, and the id is parsed but not kept.
        items = new String[categoryList.size()];
        itemsColor = new int[categoryList.size()];
        for(int i = 0 ; i < categoryList.size() ; i++){
            String []databaseItem = ((String) categoryList.get(i)).split("pritara_split");
            Integer.parseInt(databaseItem[0]);
            String title = databaseItem[1];
            int colorValue = Integer.parseInt(databaseItem[2]);
            items[i] = title;
            itemsColor[i] = CategoryColors.arrays[colorValue];
        }
        // The default category is the second one when there are two or more, and the first
        // otherwise.
        if (itemsColor.length > 1) {
            categoryIcon.setColorFilter(itemsColor[1],PorterDuff.Mode.MULTIPLY);
            diaryCategoryText.setText(items[1]);
        } else {
            categoryIcon.setColorFilter(itemsColor[0],PorterDuff.Mode.MULTIPLY);
            diaryCategoryText.setText(items[0]);
        }
    }
    /**
     * The select category dialog
     */
    public void categoryDialog() {
        // The chosen position indexes both parallel arrays, so the title and the icon tint always
        // stay in step.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_category);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                diaryCategoryText.setText(items[item]);
                categoryIcon.setColorFilter(itemsColor[item],PorterDuff.Mode.MULTIPLY);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Load the settings from BackgroundBase
     */
    public void loadBackgroud(boolean changeBg) {
        // Builds the background object for currentBackground and lays out the body text and the
        // cards from it. A new entry, or a call with changeBg, takes the default layout; an
        // existing entry also reads its saved card data. The body text box always takes its size
        // and position from the first TextInfo, so every background needs at least one.
        if(diary_ID.compareTo("-1") == 0 || changeBg){
            mBackgroundBase = BackgroundFactory.createBackground(currentBackground, mContext);
            ArrayList<CardInfo> cardData = mBackgroundBase.getCardInfos();
            ArrayList<TextInfo> textInfos = mBackgroundBase.getTextInfos();
            int bgRe = mBackgroundBase.getBgRes();
            diaryBg.setBackgroundResource(bgRe);
            // All three cards are hidden first. A card shows again only if setCardInfo below can
            // load its image, so slots the background does not use stay hidden.
            cardView[0].setVisibility(View.GONE);
            cardView[1].setVisibility(View.GONE);
            cardView[2].setVisibility(View.GONE);
            mBackgroundBase.initSetting();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    (int) textInfos.get(0).getW(), (int) textInfos.get(0).getH());
            param.leftMargin=(int)textInfos.get(0).getX();
            param.topMargin=(int)textInfos.get(0).getY();
            myEditText.setLayoutParams(param);
            myEditText.setTextColor(textInfos.get(0).getTextColor()); /* Set Text Color */
            // Default card images are placed only for a new entry. For an existing entry with
            // changeBg set, the cards stay hidden.
            if(diary_ID.compareTo("-1") == 0){
                for(int i = 0 ; i < cardData.size() ; i++){
                    setCardInfo(Uri.parse(cardData.get(i).getImgUri()),
                            cardData.get(i).getStickerIndex(),
                            (int) cardData.get(i).getW(),
                            (int) cardData.get(i).getH(),
                            (int) cardData.get(i).getX(),
                            (int) cardData.get(i).getY(),
                            0.0f,
                            0.0f,
                            i,
                            true);
                }
            }

            diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
            diaryDateText.setTextColor(mBackgroundBase.getDateColor());
        }else{
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen size is refreshed before loadData and before getW and getH are read for
            // the saved cards.
            SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
            mBackgroundBase = BackgroundFactory.createBackground(currentBackground, mContext);
            ArrayList<CardInfo> cardData = mBackgroundBase.getCardInfos();
            ArrayList<TextInfo> textInfos = mBackgroundBase.getTextInfos();
            int bgRe = mBackgroundBase.getBgRes();
            diaryBg.setBackgroundResource(bgRe);
            cardView[0].setVisibility(View.GONE);
            cardView[1].setVisibility(View.GONE);
            cardView[2].setVisibility(View.GONE);
            mBackgroundBase.initSetting();
            mBackgroundBase.loadData(diary_ID,currentBackground);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    (int) textInfos.get(0).getW(), (int) textInfos.get(0).getH());
            param.leftMargin=(int)textInfos.get(0).getX();
            param.topMargin=(int)textInfos.get(0).getY();
            myEditText.setLayoutParams(param);
            // Saved cards pass isLoading false, so only "diary_photo_" cards are scaled to the
            // screen again.
            for(int i = 0 ; i < cardData.size() ; i++){
                cardData.get(i).setWH(mBackgroundBase.getW(i), mBackgroundBase.getH(i));
                setCardInfo(
                        Uri.parse(cardData.get(i).getImgUri()),
                        cardData.get(i).getStickerIndex(),
                        (int) cardData.get(i).getW(),
                        (int) cardData.get(i).getH(),
                        (int) cardData.get(i).getX(),
                        (int) cardData.get(i).getY(),
                        cardData.get(i).getZoom(),
                        cardData.get(i).getDegrees(),
                        i, false);
            }

            diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
            diaryDateText.setTextColor(mBackgroundBase.getDateColor());
        }
    }

    /**
     * Set the card image, pos, ect...
     */
    public void setCardInfo(Uri uri, String diaryIndex,
                            int mWidth, int mHeight,
                            int x, int y, float zoom, float degrees,
                            int vid, boolean isLoading) {
        // If the image cannot be loaded, nothing is placed and the card keeps the visibility it
        // had; the fallback bitmap decoded in the catch block is not used. mWidth and mHeight are
        // replaced by the final bitmap's size, so the values passed in never reach the layout.
        String uristr = uri.toString();
        Bitmap bitmap = null;
        boolean isOK = true;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diary_new);
            isOK = false;
        }

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (isOK) {
            // A zoom of 0 means "no scaling". For example, zoom 1.5 turns a 200x100 image into
            // 300x150.
            if(zoom>0){
                Bitmap	tmpBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int)(bitmap.getWidth() * zoom),
                        (int)(bitmap.getHeight() * zoom),
                        true);
                // Only on SDK versions below 16 is the replaced bitmap recycled explicitly; newer
                // versions leave it to garbage collection.
                if(sdkVersion < 16 )
                    bitmap.recycle();
                bitmap = tmpBitmap;
            }
            Matrix mx = new Matrix();
            mx.setRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap,
                    0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    mx,
                    true);

            // Default images, and card photos named "diary_photo_", are scaled by the screen zoom
            // factors. For example, zoom X 1.5 and Y 2.0 turn 300x150 into 450x300.
            if(isLoading || diaryIndex.contains("diary_photo_")){
                /*
                 * Resize Photo
                 */
                float scaleW = SystemSettings.getZoomXSize();
                float scaleH = SystemSettings.getZoomYSize();
                Bitmap	tmpBitmap;
                tmpBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int)(bitmap.getWidth() * scaleW),
                        (int)(bitmap.getHeight() * scaleH),
                        true);
                if(sdkVersion < 16 )
                    bitmap.recycle();
                bitmap = tmpBitmap;
            }

            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();

            cardView[vid].setStickerIndex(diaryIndex);
            cardView[vid].setUri(uri);
            cardView[vid].setImageBitmap(bitmap);
            android.widget.AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.
                    LayoutParams(
                    mWidth, mHeight, x, y);
            cardView[vid].setLayoutParams(params);
            String yyyyMM = Constant.convertToYYYY_MM(current_year, current_month);
            // The tag, keyed by the card's own view id, keeps the position, degrees and zoom.
            // saveCards reads degrees and zoom back from it.
            CalendarStickerInfo sticker = new CalendarStickerInfo(0, yyyyMM, uristr, null, 0, 0, x, y,
                    degrees, zoom);
            cardView[vid].setTag(cardView[vid].getId(), sticker);
            cardView[vid].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save the card image, pos, ect...
     */
    public void saveCards(boolean add) {
        // Every card index below getCardInfos().size() must already carry the tag that setCardInfo
        // sets. The card's current left and top are saved, not the position it was loaded at.
        for(int i = 0 ; i < mBackgroundBase.getCardInfos().size() ; i++){
            CalendarStickerInfo sticker = (CalendarStickerInfo) cardView[i].getTag(cardView[i].getId());
            float degrees = sticker.getDegrees();
            float zoom = sticker.getZoom();
            CardInfo cardInfo = new CardInfo(cardView[i].getLeft(),cardView[i].getTop());
            cardInfo.setStickerIndex(cardView[i].getStickerIndex());
            cardInfo.setImgUri(cardView[i].getUri());
            cardInfo.setDegrees(degrees);
            cardInfo.setZoom(zoom);
            mBackgroundBase.setCardInfo(i, cardInfo);
        }

        // saveData runs after the screen size is refreshed. The add flag is passed through to it
        // unchanged.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
        mBackgroundBase.saveData(diary_ID, currentBackground,add);
    }

    public Bitmap loadImage(String filepath)
    {
        /* Load Image from Database */
        Bitmap bitmap = null;
        // Reads column 1, the image, from the "store_image" row whose imgPath equals filepath.
        // loadSticker treats a null result as "no stored copy".
        DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);

        int[] Columnindex = new int[1];
        String[] Columnname = new String[1];
        Columnname[0] = filepath;	//where image index = {......}
        Columnindex[0] = 1;	//SELECT sticker image

        /* Change to Query Image */
        database.setTable("store_image");
        database.createTable();

        bitmap = database.loadImage(Columnindex, Columnname, "imgPath=?", null);
        database.close();

        return bitmap;
    }

    public void storeImage(String imgPath, byte[] imgByte) {
        // imgByte is only checked for null. The bytes saved are read back from the PNG file at the
        // computed path, the file addSticker has just written.
        if (imgByte == null) {
            return;
        }

        /* Save Image to Database */
        DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
        database.setTable("store_image");
        database.createTable();

        File files;
        byte[] datafile;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            files = mContext.getExternalFilesDir(null);
            files = new File(files, imgPath+".png");
        } else {
            String path = Environment.getExternalStorageDirectory().toString();
            files = new File(path+"/pritara/", imgPath+".png");
        }
        // The buffer is sized from the file's length, so a missing file yields an empty array,
        // which is still saved.
        datafile = new byte[(int) files.length()];

        /* Convert to file to byte array */
        try {
            FileInputStream fs = new FileInputStream(files);
            try {
                fs.read(datafile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        database.saveImage(imgPath, datafile);
        database.close();
    }

    public void removeStickerFromDB(String imgPath)
    {
        DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);

        database.setTable("store_image");
        database.createTable();
        // The row is matched on imgPath, and the .png file at the same name is then deleted;
        // delete simply returns false when the file is absent.
        database.deleteUseCommand("( imgPath == '" + imgPath + "' )");
        database.close();

        File files ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            files = mContext.getExternalFilesDir(null);
            files = new File(files, imgPath+".png");
        } else {
            File file = Environment.getExternalStorageDirectory();
            // Parent plus name rebuilds the storage directory path itself. For example,
            // "/storage/emulated/0" gives "/storage/emulated" + "/" + "0" + "/pritara/".
            String str = file.getParent() + "/" + file.getName() + "/pritara/";
            files = new File(str + imgPath + ".png");
        }

        files.delete();
    }

    /* Add Sticker to View */
    public void addSticker(Uri uri, String diaryIndex, int X, int Y) {
        // Adds a sticker view at the screen centre, selects it, and draws the frame and handles
        // around it. If the bitmap cannot be read, nothing happens. The view gets id -1 and the
        // "tmpSticker" tag, so the next saveSticker inserts it as a new row.
        Bitmap bitmap = null;
        boolean isOK = false;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            isOK = true;
        } catch (IOException e) {
        }

        if(isOK){
            // A "diarysticker_" photo is written as PNG to its own file and then copied into
            // "store_image", so loadSticker can rebuild the file from the database.
            if (diaryIndex.contains("diarysticker_")){
                File files ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    files = mContext.getExternalFilesDir(null);
                    files = new File(files, diaryIndex+".png");
                } else {
                    String path = Environment.getExternalStorageDirectory().toString();
                    files = new File(path+"/pritara/", diaryIndex+".png");
                }
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);

                FileOutputStream fs;
                try {
                    fs = new FileOutputStream(files);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);

                    try {
                        fs.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }

                storeImage(diaryIndex, bs.toByteArray());
            }

            float degrees = 0;
            float zoom = 0;
            Matrix mx = new Matrix();
            // The rotation is 0, so this only makes an unrotated copy that the new view owns.
            mx.setRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap,
                    0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    mx,
                    true);
            int mWidth = bitmap.getWidth();
            int mHeight = bitmap.getHeight();
            StickerImageView view = new StickerImageView(mContext);

            // The sticker is a text sticker only when its URI equals one of TextSticker.items;
            // only those show the text button.
            for(int i = 0 ; i < TextSticker.items.length ; i++){
                if(uri.equals(Uri.parse(TextSticker.items[i]))){
                    view.setTextSticker(true);
                    break;
                }
            }
            view.setStickerIndex(diaryIndex);
            view.setID(-1);
            view.setImageBitmap(bitmap);
            view.setUri(uri);
            view.setDegrees(degrees);
            view.setZoom(zoom);
            view.setTextColor(Color.BLACK);
            view.setTextSize(20);
            view.setText("");
            // 儲存Sticker Select year-month
            view.setSelectYear(Constant.convertToYYYY_MM(current_year, current_month));
            // The sticker is centred from the screen size. For example, a screen 1080 wide and a
            // sticker 200 wide give (1080 + 50) / 2 = 565, minus 100 = 465 as its left edge.
            android.widget.AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams
                    (mWidth, mHeight,
                            (int) ((SystemSettings.getW() + mWidth / 4) / 2),
                            (int) ((SystemSettings.getH() + mHeight / 4) / 2));
            view.setLayoutParams(params);
            params.x -= mWidth / 2;
            params.y -= mHeight / 2;
            view.setLayoutParams(params);

            view.setOnTouchListener(mOnTouchListener);
            // View ids count up from the sticker bar's resource id. For example, with two stickers
            // registered, the new view gets stickerbar_layout + 3. loadSticker resets the list, so
            // the numbering starts over on each reload.
            int vid = R.id.stickerbar_layout + stickerID.size() + 1;
            view.setId(vid);
            view.setTag("tmpSticker");	/* special tag to find this view to save sticker */
            stickerID.add(vid);
            stickerLastTime.add(Long.parseLong("-1"));

            mLayout.addView(view);
            tmpView = view; 	/* Mark current ready to edit sticker view */

            // The handles are removed and added back below, so they are drawn above the new
            // sticker, since later children draw on top.
            mLayout.removeView(deleteImage);
            mLayout.removeView(textImage);

            Bitmap stickerRect;
            try {
                stickerRect = stickerRectView.getOrignImageBitmap();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                stickerRect = null;
            } catch (IOException e) {
                e.printStackTrace();
                stickerRect = null;
            }

            // The frame is 200 pixels larger in each dimension than the sticker. Its quarter-size
            // term in the centring formula is 50 larger, which shifts it by 25, and the extra -25
            // below cancels that. For example, a 200x100 sticker gets a 400x300 frame at left 365,
            // sharing its centre with the sticker at 465.
            Bitmap stickerCurrent =	Bitmap.createScaledBitmap(stickerRect,
                    mWidth + 200,
                    mHeight + 200, true);
            stickerRectView.setImageBitmap(stickerCurrent);
            if(android.os.Build.VERSION.SDK_INT < 16)
                stickerRect.recycle();

            stickerRectView.setVisibility(View.VISIBLE);
            android.widget.AbsoluteLayout.LayoutParams params3 =
                    new android.widget.AbsoluteLayout.LayoutParams(stickerCurrent.getWidth(),
                            stickerCurrent.getHeight(),
                            (int) ((SystemSettings.getW() + stickerCurrent.getWidth() / 4) / 2),
                            (int) ((SystemSettings.getH() + stickerCurrent.getHeight() / 4) / 2));

            stickerRectView.setLayoutParams(params3);
            stickerRectView.postInvalidate();
            params3.x = params3.x - stickerCurrent.getWidth() / 2 - 25;
            params3.y = params3.y - stickerCurrent.getHeight() / 2 - 25;
            stickerRectView.setLayoutParams(params3);

            stickerRectView.setDegrees(tmpView.getDegrees());
            stickerRectView.setZoom(tmpView.getZoom());

            /* Delete and Text Button Setting */
            deleteImage.setVisibility(View.VISIBLE);
            textImage.setVisibility(View.VISIBLE);
            if(!view.isTextSticker()){
                textImage.setVisibility(View.GONE);
            }

            // params.x and params.y were already moved by half the sticker size, so the handles
            // are placed from the sticker's real top-left corner.
            setStickerFunction(params.x, params.y,
                    mWidth, mHeight,
                    deleteImage,
                    textImage,
                    delete_offset);
            mLayout.addView(deleteImage);
            mLayout.addView(textImage);

            if ( SystemSettings.checkW() ) {
                stickerSaveButton.setImageResource(R.drawable.save_big);
            } else {
                stickerSaveButton.setImageResource(R.drawable.save);
            }

        }
    }

    /* Load Sticker View */
    public void loadSticker() {
        // Rebuilds every sticker view of diary_ID from "diarySticker". The old views are removed
        // first and their ids forgotten. Header positions follow saveSticker's column order: 0 id,
        // 3 sticker name, 4 text, 5 colour, 6 size, 7 x, 8 y, 9 degrees, 10 zoom.
        for(int i = 0 ; i < stickerID.size() ; i++){
            ImageView tmpView = null;
            tmpView = (ImageView)findViewById(stickerID.get(i));
            mLayout.removeView(tmpView);
        }
        stickerID.clear();

        List<Object> stickerList;
        int []header = new int[9];
        header[0] = 0;
        header[1] = 3;
        header[2] = 4;
        header[3] = 5;
        header[4] = 6;
        header[5] = 7;
        header[6] = 8;
        header[7] = 9;
        header[8] = 10;
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null,
                null, 1);
        gDBHelper.setTable("diarySticker");
        gDBHelper.createTable();
        stickerList = gDBHelper.query(header,new String[]{String.valueOf(diary_ID)},
                "Diary_ID=?",null);
        for(int i = 0 ; i < stickerList.size() ; i++){
            String[] databaseItem = ((String) stickerList.get(i)).split("pritara_split");
            int id = Integer.parseInt(databaseItem[0]);
            String uri = databaseItem[1];
            String text = databaseItem[2];
            if(text.equals("pritara_null"))
                text = "";
            int textColor = Integer.parseInt(databaseItem[3]);
            int textSize = Integer.parseInt(databaseItem[4]);
            // Positions are stored for a reference size and scaled to this screen. For example,
            // with reference width 720 and screen width 1080, a stored 360 becomes 540, the value
            // saveSticker derived from a left edge of 540.
            int pLeft = (int) (Float.parseFloat(databaseItem[5]) *
                    (SystemSettings.getW()/SystemSettings.getstickerW()));
            int pTop = (int) (Float.parseFloat(databaseItem[6]) *
                    (SystemSettings.getH()/SystemSettings.getstickerH()));
            float degrees = Float.parseFloat(databaseItem[7]);
            float zoom = Float.parseFloat(databaseItem[8]);

            Uri nuri = null;

            boolean isOK = true;
            if (uri.contains("appsticker_")){
                String  sPath = uri.replace("appsticker_", "");
                try{
                    int i1 =  Integer.parseInt(sPath);
                    nuri = Uri.parse("android.resource://com.pritara.P714CalendarHD/" + (i1  - 1 + R.drawable.appsticker_001));
                }catch (NumberFormatException nfe){

                }
            }else if (uri.contains("usersticker_")){
                // Before the file is decoded, it is rewritten from the copy kept in "store_image".
                // A missing or stale file is therefore restored whenever the database holds the
                // image.
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File files = mContext.getExternalFilesDir(null);
                    path = files.getParent() + "/" + files.getName() + "/";
                } else {
                    File file = Environment.getExternalStorageDirectory();
                    path = file.getParent() + "/" + file.getName() + "/pritara/";
                }
                String filePath = path+ uri+".png";
                Bitmap bitmap = loadImage(uri);
                if (bitmap != null) {
                    saveDBImage(bitmap, filePath);
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        bitmap.recycle();
                    }
                }
                nuri = Uri.fromFile(new File(filePath));
            }else if (uri.contains("diarysticker_")){
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File files = mContext.getExternalFilesDir(null);
                    path = files.getParent() + "/" + files.getName() + "/";
                } else {
                    File file = Environment.getExternalStorageDirectory();
                    path = file.getParent() + "/" + file.getName() + "/pritara/";
                }

                String filePath = path+ uri+".png";
                Bitmap bitmap = loadImage(uri);
                if (bitmap != null) {
                    saveDBImage(bitmap, filePath);
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        bitmap.recycle();
                    }
                }
                nuri = Uri.fromFile(new File(filePath));
            }

            Bitmap bitmap = null;
            try {
                // A row whose name maps to no URI, or whose image cannot be read, is deleted from
                // "diarySticker", so it does not come back on the next load.
                if (nuri != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), nuri);
                } else {
                    isOK = false;
                    gDBHelper.delete(String.valueOf(id));
                }
            } catch (IOException e) {
                isOK = false;
                gDBHelper.delete(String.valueOf(id));
            }
            if(isOK){
                if(zoom>0){
                    Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap,
                            (int)(bitmap.getWidth() * zoom),
                            (int)(bitmap.getHeight() * zoom),
                            true);
                    if(android.os.Build.VERSION.SDK_INT < 16 )
                        bitmap.recycle();
                    bitmap = tmpBitmap;
                }
                Matrix mx = new Matrix();
                mx.setRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap,
                        0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        mx,
                        true);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                StickerImageView view = new StickerImageView(mContext);
                for(int j = 0 ; j < TextSticker.items.length ; j++){
                    if(nuri.equals(Uri.parse(TextSticker.items[j]))){
                        view.setTextSticker(true);
                        break;
                    }
                }
                view.setStickerIndex(uri);
                view.setID(id);
                view.setImageBitmap(bitmap);
                view.setUri(nuri);
                view.setDegrees(degrees);
                view.setZoom(zoom);
                view.setTextColor(textColor);
                view.setTextSize(textSize);
                view.setText(text);
                view.setSelectYear(Constant.convertToYYYY_MM(current_year, current_month));
                android.widget.AbsoluteLayout.LayoutParams params = new android.widget.
                        AbsoluteLayout.LayoutParams(
                        width, height,
                        (int)pLeft, (int)pTop);

                view.setLayoutParams(params);
				/* Adding it to the view */
                int vid = R.id.stickerbar_layout + stickerID.size() + 1;
                view.setOnTouchListener(mOnTouchListener);
                view.setId(vid );
                view.setTag("tmpSticker");	/* special tag to find this view to save sticker */
                stickerID.add(vid);
                stickerLastTime.add(Long.parseLong("-1"));

                mLayout.addView(view);
            }
        }
        gDBHelper.close();

    }

    /**
     * Writes every view tagged "tmpSticker" to "diarySticker" for the current diary_ID. Views with
     * a real id are updated and views with -1 are inserted. loadSticker then rebuilds the views,
     * so newly inserted stickers get their row ids.
     */
    public void saveSticker() {
        /* Save Sticker Data to Database */
        ArrayList<String> stickerData = new ArrayList<String>();
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null,
                null, 1);
        gDBHelper.setTable("diarySticker");
        gDBHelper.createTable();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
        for(int i = 0 ; i < mLayout.getChildCount() ; i++){
            View mView = mLayout.getChildAt(i);
            // The tag is compared by reference. Equal string literals are the same interned
            // object, so views tagged with "tmpSticker" in this class match.
            if(mView.getTag() == "tmpSticker"){
                StickerImageView view = (StickerImageView) (mLayout.getChildAt(i));
                int id = view.getID();
                // The position is converted to the reference size, the inverse of the scaling in
                // loadSticker.
                String x = String.valueOf(mView.getLeft() *
                        (SystemSettings.getstickerW()/SystemSettings.getW()));
                String y = String.valueOf(mView.getTop() *
                        (SystemSettings.getstickerH()/SystemSettings.getH()));
                String degrees = String.valueOf(view.getDegrees());
                String zoom = String.valueOf(view.getZoom());

                /* Update Sticker into Database */
                if(id != -1){
                    stickerData.clear();
                    stickerData.add(String.valueOf(id));
                    stickerData.add(String.valueOf(diary_ID));
                    stickerData.add(view.getSelectYear());
                    stickerData.add(view.getStickerIndex());
                    stickerData.add(view.getText());
                    stickerData.add(String.valueOf(view.getTextColor()));
                    stickerData.add(String.valueOf(view.getTextSize()));
                    stickerData.add(x);
                    stickerData.add(y);
                    stickerData.add(degrees);
                    stickerData.add(zoom);
                    gDBHelper.update(stickerData);
                }
                /* New and Save Sticker into Database */
                else{
                    stickerData.clear();
                    stickerData.add("null");
                    stickerData.add(String.valueOf(diary_ID));
                    stickerData.add(view.getSelectYear());
                    stickerData.add(view.getStickerIndex());
                    stickerData.add(view.getText());
                    stickerData.add(String.valueOf(view.getTextColor()));
                    stickerData.add(String.valueOf(view.getTextSize()));
                    stickerData.add(x);
                    stickerData.add(y);
                    stickerData.add(degrees);
                    stickerData.add(zoom);
                    gDBHelper.insert(stickerData);
                }
                view.releaseImage();
            }
        }
        gDBHelper.close();

        loadSticker();
    }

    /**
     * Save the edit dairy
     * @return true if an existing diary was updated, false if a new one was inserted
     */
    public boolean saveContent() {
        // Updates the row for an existing diary_ID. Otherwise it inserts a new row keyed by the
        // current time in milliseconds and makes that key the new diary_ID, so saveSticker and
        // saveCards, which run after it, attach their data to the new entry. The day columns pack
        // the date as year times 10000 plus month times 100 plus day.
        boolean isUpdate = true;
        String [] content = new String[8];
        List<String> ContentList = new ArrayList<String>();
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null,
                null, 1);
        gDBHelper.setTable("diary");
        gDBHelper.createTable();
        String startDate = diaryDateText.getText().toString();	//date
        String category = diaryCategoryText.getText().toString(); //category
        String Msg = myEditText.getText().toString(); //content
        String FontColor = String.valueOf(myEditText.getCurrentTextColor());

        if(diary_ID.compareTo("-1") != 0){ //Already created.
            String mID = String.valueOf(diary_ID);
            ContentList.clear();
            //para 0. ID*****Prime
            ContentList.add(mID);
            //para 1. start date
            ContentList.add(startDate);
            //para 2. Category
            ContentList.add(category);
            //para 3. Content
            ContentList.add(Msg);
            //para 4. BackgroundIndex
            ContentList.add(String.valueOf(currentBackground));
            //para 5. FontColor
            ContentList.add(FontColor);
            //para 6. EventName
            ContentList.add("");
            //para 7. OldStartDate
            ContentList.add(startDate);
            //para 8. Start Day
            ContentList.add(String.valueOf((current_year*10000) + (current_month*100) + current_day));
            //para 9. End Day
            ContentList.add(String.valueOf((current_year*10000) + (current_month*100) + current_day));
            //para 10. Reminder
            ContentList.add("0");
            //para 11. RepeatTime
            ContentList.add("");
            //para 12. OldStartDay
            ContentList.add(String.valueOf((current_year*10000) + (current_month*100) + current_day));
            gDBHelper.update(ContentList);
        }else{
            // A new entry may trigger an interstitial: only when ads are not turned off, none has
            // been shown today, and nextInt(3) returns 0, a one-in-three chance.
            isUpdate = false;
            long time = System.currentTimeMillis();

            //para 0. ID*****Prime
            content[0] = String.valueOf(time);
            diary_ID = String.valueOf(time);

            //para 1. start date
            content[1] = startDate;
            //para 2. Category
            content[2] = category;
            //para 3. Content
            content[3] = Msg;
            //para 4. BackgroundIndex
            content[4] = String.valueOf(currentBackground);
            //para 5. FontColor
            content[5] = FontColor;
            //para 6. EventName
            content[6] = "";
            //para 7. OldStartDate
            content[7] = startDate;

            ContentList.clear();
            ContentList.add(content[0]);            //para 0. ID*****Prime
            ContentList.add(content[1]);            //para 1. start date
            ContentList.add(content[2]);            //para 2. Category
            ContentList.add(content[3]);            //para 3. Content
            ContentList.add(content[4]);            //para 4. BackgroundIndex
            ContentList.add(content[5]);            //para 5. FontColor
            ContentList.add(content[6]);            //para 6. EventName
            ContentList.add(startDate);        //para 7. OldStartDate
            ContentList.add(String.valueOf((current_year*10000) +
                    (current_month*100) + current_day));                        //para 8. Start Day
            ContentList.add(String.valueOf((current_year*10000) +
                    (current_month*100) + current_day));                        //para 9. End day
            ContentList.add("0");
            ContentList.add("");
            ContentList.add(String.valueOf((current_year*10000) +
                    (current_month*100) + current_day));
            gDBHelper.insert(ContentList);
            if(!CalendarSettings.getCalendar(this) && !BuySettings.removeAds){
                Random r = new Random();
                if(!check_Interstitial_Limit()){
                    int rnd = r.nextInt(3);
                    if(rnd == 0){
                        displayInterstitial();
                    }
                }
            }
        }

        gDBHelper.close();
        return isUpdate;
    }

    /**
     * delete this diary.
     */
    public void deleteContent() {
        // Removes the stored images of this entry's "diarysticker_" stickers, then the "diary" row
        // and the background's data, and returns to the caller. An unsaved entry only clears its
        // text before leaving.
        if(diary_ID.compareTo("-1") != 0){
			/* remove sticker from DB */
            DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null,
                    null, 1);
            gDBHelper.setTable("diarySticker");
            gDBHelper.createTable();

            int []header = new int[2];
            header[0] = 0;
            header[1] = 3;

            List<Object> sQueryList = gDBHelper.query(header,
                    new String[]{String.valueOf(diary_ID)}, "Diary_ID=?",null);
            gDBHelper.close();
            // Column 1 of each result is the sticker name, since the header asked for columns 0
            // and 3 in that order.
            for(int i = 0 ; i < sQueryList.size() ; i++){
                String []databaseItem = ((String) sQueryList.get(i)).split("pritara_split");
                String uri = databaseItem[1];
                if (uri.contains("diarysticker_")){
                    removeStickerFromDB(uri);
                }
            }
			/* remove diary from DB*/
            gDBHelper = new DatabaseHelper(mContext, null,
                    null, 1);
            gDBHelper.setTable("diary");
            gDBHelper.createTable();
            gDBHelper.delete(diary_ID);
            gDBHelper.close();

            myEditText.setText("");
            myEditText.setHint(R.string.diary_default);
            mBackgroundBase.deleteData(diary_ID);
        }else{
            myEditText.setText("");
            myEditText.setHint(R.string.diary_default);
        }

        // The page is reset to the defaults before finishing, so diary_ID no longer points at the
        // deleted row.
        diary_ID = "-1";
        loadBackgroud(false);
        backToLastActivity(null);
    }

    /* Sticker Function (Text / Delete ) */
    public static void setStickerFunction(int pLeft, int pTop, int width,int height,
                                          ImageView deleteView, ImageView textView, int offset) {
        // Places the delete button at the sticker's top-right and the text button one sticker
        // height further in. For example, with left 465, top 400, a 200x100 sticker, offset 25 and
        // handle height 40, delete goes to (640, 385) and text to (540, 485).
        int arrow_h = deleteView.getDrawable().getIntrinsicHeight();
        setDelteImagLayoutParams(
                pLeft,
                pTop,
                width,
                arrow_h,
                offset,
                deleteView
        );

        arrow_h = textView.getDrawable().getIntrinsicHeight();
        setTextImagLayoutParams(
                pLeft,
                pTop,
                width,
                arrow_h,
                offset + height,
                textView
        );

        deleteView.postInvalidate();
        textView.postInvalidate();
    }

    /* Text Image PARAMS */
    public static void setTextImagLayoutParams(int pLeft, int pTop, int width, int arrow_h, int offset,
                                               ImageView view) {
        // x = left + width - offset and y = top - handle height + offset. The size is
        // WRAP_CONTENT, and the starting 0, 0 position is overwritten.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

        params.x = pLeft + width - offset ;
        params.y = pTop - arrow_h + offset;

        view.setLayoutParams(params);
        view.postInvalidate();
    }

    /* Delete Image PARAMS */
    public static void setDelteImagLayoutParams(int pLeft, int pTop, int width, int arrow_h,
                                                int offset,
                                                ImageView view) {
        // Same formula as setTextImagLayoutParams; callers make the two differ by passing a
        // different offset.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

        params.x = pLeft + width - offset ;
        params.y = pTop - arrow_h + offset;

        view.setLayoutParams(params);
        view.postInvalidate();
    }

    /**
     * Clamps x so that at least a third of the width stays inside the range. For example, width
     * 300, minX 0 and maxX 1080 give an offset of 100; x = 1200 becomes 980 and x = -250 becomes
     * -200.
     */
    public int checkLeft(int x, int width, int minX, int maxX) {
        int offset = (width/3)*1;
        int testDistance = maxX - offset + minX;
        if(x > testDistance){
            x = maxX - offset + minX; // offset top_left & screen.width
        }else{
            testDistance = minX - offset*2;
            if(x < testDistance){
                x = minX - offset*2;
            }
        }
        return x;
    }

    /**
     * Same clamp as the four-argument checkLeft, on the vertical axis: the lower bound is diffY
     * minus two thirds of the height, and the upper bound is maxY minus one third plus diffY.
     */
    public int checkTop(int y, int height, int diffY, int maxY) {
        int offset = (height/3)*1;
        int testDistance = maxY - offset + diffY;
        if(y > testDistance){
            y = maxY - offset + diffY;
        }else{
            testDistance = diffY - offset*2;
            if(y < testDistance){
                y = diffY - offset*2;
            }
        }
        return y;
    }

    /**
     * Clamps x against the stored screen width, allowing a third of the width past either edge.
     * For example, screen 1080 and width 300 give 980 for x = 1000 and -100 for x = -150.
     */
    public int checkLeft(int x, int width) {
        int offset = (width/3)*1;
        float testDistance = SystemSettings.getW() - offset;
        if(x > testDistance){
            x = (int) (SystemSettings.getW() - offset); // offset top_left & screen.width
        }else{
            testDistance = 0 - offset;
            if(x < testDistance){
                x = 0 - offset;
            }
        }
        return x;
    }

    /**
     * Same clamp on the vertical axis, against SystemSettings.getH().
     */
    public int checkTop(int y, int height) {
        int offset = (height/3)*1;
        float testDistance = SystemSettings.getH() - offset;
        if(y > testDistance){
            y = (int) (SystemSettings.getH() - offset);
        }else{
            testDistance = 0 - offset;
            if(y < testDistance){
                y = 0 - offset;
            }
        }
        return y;
    }

    public void setEditMode(){
        // Edit mode shows the tool bar, hides the swipe overlay and enables the date, category and
        // card controls. Browse mode shows the overlay, which captures swipes, and disables them.
        if(EditMode){
            myEditText.setHint(getString(R.string.diary_default));
            toolView.setVisibility(View.VISIBLE);
            toolButton.setVisibility(View.GONE);
            Animation bigger = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);
            toolView.setAnimation(bigger);
            bigger.start();
            toolView.postInvalidate();
            BrowserView.setVisibility(View.GONE);
            toolButton.setVisibility(View.GONE);
            diaryCategoryText.setEnabled(true);
            diaryDateText.setEnabled(true);
            cardView[0].setEnabled(true);
            cardView[1].setEnabled(true);
            cardView[2].setEnabled(true);
            myEditText.setFocusableInTouchMode(true);
            myEditText.setFocusable(true);
        }else{
            myEditText.setHint(null);
            BrowserView.setVisibility(View.VISIBLE);
            toolButton.setVisibility(View.GONE);
            diaryCategoryText.setEnabled(false);
            diaryDateText.setEnabled(false);
            cardView[0].setEnabled(false);
            cardView[1].setEnabled(false);
            cardView[2].setEnabled(false);
        }
    }

    private void HideStickerMode() {
        // Restores whichever of the tool bar or its button showStickerMode hid, based on the flag
        // it recorded.
        if (istoolBarViewShow) {
            toolView.setVisibility(View.VISIBLE);
        }else{
            toolButton.setVisibility(View.VISIBLE);
        }
        stickerBarView.setVisibility(View.GONE);
    }


    private void showStickerMode() {
        if ( SystemSettings.checkW() ) {
            stickerSaveButton.setImageResource(R.drawable.back_select_big);
        } else {
            stickerSaveButton.setImageResource(R.drawable.back_select);
        }

        // isShown is checked before hiding, so HideStickerMode can bring back the same state.
        if (toolView.isShown()) {
            istoolBarViewShow = true;
            toolView.setVisibility(View.GONE);
        } else {
            istoolBarViewShow = false;
            toolButton.setVisibility(View.GONE);
        }
        stickerBarView.setVisibility(View.VISIBLE);
    }

    public String getCurrentUri(int i) {
        // Returns the name in recent slot i, from 1 to 4, or "" when the slot is empty.
        SharedPreferences bookPrefer = getSharedPreferences("Preference", 0);
        String sticker = bookPrefer.getString("sticker_diary_"+i, "");
        return sticker;
    }

    private void goToStickerBook() {
        // The sticker book returns CALL_STICKER_BOOK with RESULT_OK and the chosen sticker, or
        // with result code 1 when only the saved stickers need reloading.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD",
                "com.pritara.CalendarCore.sticker.StickerBookActivity");
        startActivityForResult(intent, CALL_STICKER_BOOK);
    }

    /**
     * The chosen colour goes to both the caption editor and the selected sticker, so a sticker
     * must be selected, as it is whenever the text button is visible.
     */
    public void stickercolorPickerShow() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                new ColorPickerDialog.OnColorChangedListener() {
                    public void colorChanged(int color) {
                        myText.setTextColor(color);
                        myText.postInvalidate();
                        tmpView.setTextColor(color);
                        tmpView.postInvalidate();
                    }

                    @Override
                    public void ShapeChanged(int shape, int shape_color) {

                    }

                    @Override
                    public void ShapeColorChanged(int shape_color) {

                    }
                }, myText.getCurrentTextColor());
        colorPickerDialog.getWindow();
        // The title must be removed before setContentView; the layout variant depends on
        // SystemSettings.checkW().
        colorPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorPickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
        if ( SystemSettings.checkW() ) {
            colorPickerDialog.setContentView(R.layout.color_picker_big);
        } else {
            colorPickerDialog.setContentView(R.layout.color_picker);
        }
        colorPickerDialog.setColorPickView();
        colorPickerDialog.show();
    }

    /**
     * Sets the body text colour; saveContent stores it as getCurrentTextColor.
     */
    public void colorPickerShow() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                new ColorPickerDialog.OnColorChangedListener() {
                    public void colorChanged(int color) {
                        myEditText.setTextColor(color);
                    }
                    @Override
                    public void ShapeChanged(int shape, int shape_color) {

                    }

                    @Override
                    public void ShapeColorChanged(int shape_color) {

                    }
                }, myEditText.getCurrentTextColor());
        colorPickerDialog.getWindow();
        colorPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorPickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
        if ( SystemSettings.checkW() ) {
            colorPickerDialog.setContentView(R.layout.color_picker_big);
        } else {
            colorPickerDialog.setContentView(R.layout.color_picker);
        }
        colorPickerDialog.setColorPickView();
        colorPickerDialog.show();
    }

    /**
     * Ask if user save the edit diary or not
     */
    public void showSaveAlertDialog(int ID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.diary_alert_save);
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //save changes(update/insert database)
                if(diary_ID.compareTo("-1") != 0){
                    // saveContent returns true when it updated an existing row, and that value is
                    // what saveCards receives here; the new-entry branch passes false.
                    boolean add = saveContent();
                    saveSticker();
                    saveCards(add);
                    Toast.makeText(mContext, R.string.diary_update_toast, Toast.LENGTH_LONG).show();
                }else{
                    saveContent();
                    saveSticker();
                    saveCards(false);
                    Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
                }
                backToLastActivity(null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                backToLastActivity(null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sure delete the edit diary or not
     */
    public void showDeleteAlertDialog(int ID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_title);
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // deleteContent already calls finish, so these view removals tidy the layout of an
                // activity that is closing.
                deleteContent();
                for(int i = 0 ; i < stickerID.size() ; i++){
                    View tmpView = findViewById(stickerID.get(i));
                    mLayout.removeView(tmpView);
                }
                stickerID.clear();
                stickerRectView.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //do nothing;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Save the diary and return to the previous screen
     */
    public void showUpdateAlertDialog(int ID) {
        // Saves in the same order as the save dialog, without asking. It returns the current date
        // under "selectDate", so the caller can show that day.
        Intent intent	= new Intent();
        ArrayList<Integer> dateInfo = new ArrayList<Integer>();
        dateInfo.add(current_year);
        dateInfo.add(current_month);
        dateInfo.add(current_day);
        Bundle bundle	= new Bundle(); //intent
        bundle.putIntegerArrayList("selectDate", dateInfo);
        intent.putExtras(bundle);
        if(diary_ID.compareTo("-1") != 0){
            boolean add = saveContent();
            saveSticker();
            saveCards(add);
            Toast.makeText(mContext, R.string.diary_update_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(intent);
        }else{
            saveContent();
            saveSticker();
            saveCards(false);
            Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(intent);
        }
    }

    private void updateDisplay() {
        diaryDateText.setText(
                Constant.convertToYYYY_MM_DD(current_year,current_month,current_day));
    }

    /**
     * DatePicker months run from 0, so 1 is added; onCreateDialog subtracts it when opening the
     * picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new
            DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            current_year = year;
            current_month = monthOfYear+1;
            current_day = dayOfMonth;
            updateDisplay();
        }
    };

    /**
     * Managed dialogs are built once per id, so later openings reuse this picker rather than
     * reading the current date again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,mDateSetListener,current_year,
                        current_month-1, current_day);
        }
        return null;
    }

    private boolean isAppInstalled(String packagename) {
        // A NameNotFoundException from the package manager means not installed.
        boolean installed = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void selectShareDialog() {
        final CharSequence[] items ;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share);
        String fb = getResources().getString(R.string.fb);
        String save = getResources().getString(R.string.diary_save_photo);
        String email = getResources().getString(R.string.mail_word);
        String shareMore = getResources().getString(R.string.diary_share_more);

        // The sharing entry is offered only when one of the three listed packages is installed,
        // and every item index shifts by one when it is absent.
        if ( isAppInstalled("com.facebook.katana") == true
                || isAppInstalled("com.facebook.orca") == true
                || isAppInstalled("com.facebook.android" ) == true) {

            items = new CharSequence[]{fb, save, email, shareMore};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        // The sharing screen gets the path of the freshly written picture, and its
                        // RESULT_OK under CALL_FACEBOOK grants the reward in onActivityResult.
                        startActivityForResult(new Intent(mContext, SharingActivity.class)
                                .putExtra("filename", shareImage().getPath()), CALL_FACEBOOK);
                    }else if (item == 1) {
                        saveToSDAction();
                        Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
                    }else if (item == 2) {
                        mailDiary();
                    } else {
                        shareAction();
                    }
                }
            });
        } else {

            items = new CharSequence[]{ save, email, shareMore};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        saveToSDAction();
                        Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
                    }else if (item == 1) {
                        mailDiary();
                    }else {
                        shareAction();
                    }
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /** Writes the diary picture to diary_share.png in the app's files dir, for the share choices. */
    private File shareImage() {
        // saveToSDAction also adds a copy to the device's pictures, so each share choice that
        // builds this file saves a gallery image as well.
        File file = new File(getExternalFilesDir(null), "diary_share.png");
        saveDBImage(saveToSDAction(), file.getPath());
        return file;
    }

    /** The e-mail share choice: the diary text with its picture. */
    private void mailDiary() {
        // The FileProvider authority must match the provider declared for this package, or
        // getUriForFile throws.
        SendWithEmail(mContext, myEditText.getText().toString(), getString(R.string.mail_title_android),
                FileProvider.getUriForFile(mContext, getPackageName() + ".my.package.name.provider", shareImage()).toString());
    }

    public void SendWithEmail(Context       context,
                              String        message,
                              String        subject,
                              String fileLoc) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // setType replaces the earlier type, so the intent goes out as "image/jpeg" with a fixed
        // recipient, the given subject and text, and the picture attached when fileLoc is not
        // null.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@diary-app.example" });

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        if ( fileLoc!= null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileLoc));
        }

        emailIntent.setType("image/jpeg");

        context.startActivity(Intent.createChooser(emailIntent, context.getResources().
                getString(R.string.diary_send_email_title)));


    }

    /**
     * 儲存
     */
    private void saveImage(final Bitmap bitmap) {

        // On Android Q and later, the image is inserted into MediaStore under Pictures/<app name>
        // with IS_PENDING set, and the flag is cleared after writing so other apps see only a
        // finished file. Earlier versions write <storage>/<app name>/<millis>.png and register its
        // path with MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {

            final ContentValues values = contentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + getString(R.string.app_name));
            values.put(MediaStore.Images.Media.IS_PENDING, true);

            final Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                Log.d("xxxxxxxxxxxx", "- saveToSDAction - uri = " + uri.toString() + "- os = " + Build.VERSION.SDK_INT);

                try {
                    saveImageToStream(bitmap, getContentResolver().openOutputStream(uri));
                    values.put(MediaStore.Images.Media.IS_PENDING, false);
                    getContentResolver().update(uri, values, null, null);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {

            File pictureDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name));
            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }
            String uniqueFileName = String.valueOf(System.currentTimeMillis()) + ".png";
            File uniqueFile = new File(pictureDir, uniqueFileName);

            Log.d("xxxxxxxxxxxx", "- saveToSDAction - file = " + uniqueFile.toString() + "- os = " + Build.VERSION.SDK_INT);

            try {
                saveImageToStream(bitmap, new FileOutputStream(uniqueFile));
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, uniqueFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * contentValues
     *
     * @return ContentValues
     */
    private ContentValues contentValues() {
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, as the two MediaStore columns
        // expect.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        return values;
    }

    private void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        // The stream is closed here. A null stream, which openOutputStream may return, writes
        // nothing.
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the tool bar, buttons, handle, frame and hint, grabs the page from the drawing cache,
     * saves it, and then shows them again. The returned bitmap is a copy, so it stays valid after
     * the cache changes.
     */
    public Bitmap saveToSDAction() {

        Bitmap bitmap;
        View _view = mLayout;
        toolView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);
        stickerRectView.setVisibility(View.GONE);
        myEditText.setHint(null);
        myEditText.setFocusable(false);
        myEditText.setFocusableInTouchMode(false);
        _view.setDrawingCacheEnabled(true);
        // Get the bitmap.
        bitmap = Bitmap.createBitmap(_view.getDrawingCache());
        saveImage(bitmap);
        myEditText.setFocusable(true);
        myEditText.setFocusableInTouchMode(true);
        myEditText.setHint(getString(R.string.diary_default));
        toolView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);


        return bitmap;
    }

    public void shareAction() {
        // Hides the same views as saveToSDAction and shows them again in the same call, ending
        // with the tool bar, save and back buttons visible.
        toolView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);
        stickerRectView.setVisibility(View.GONE);
        myEditText.setHint(null);
        myEditText.setFocusable(false);
        myEditText.setFocusableInTouchMode(false);
        myEditText.setFocusable(true);
        myEditText.setFocusableInTouchMode(true);
        myEditText.setHint(getString(R.string.diary_default));
        toolView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }


    /**
     * Lists the external files directory on Android Q and later, or the storage root otherwise.
     * When the storage state cannot be read, mFile stays null and nothing is listed. getDBSticker
     * then runs either way.
     */
    public static void deleteTrashFile(Context context) {

        File mFile = null;
        try {
            String sdcardState = Environment.getExternalStorageState();
            if ( sdcardState.equals(Environment.MEDIA_REMOVED) ) {
                mFile = null;
                Toast.makeText(context, R.string.sdcard_alert, Toast.LENGTH_LONG).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mFile = context.getExternalFilesDir(null);
                } else {
                    mFile = Environment.getExternalStorageDirectory();
                }
            }
        } catch ( Exception e) {

        }

        File [] list   = mFile == null ? null : mFile.listFiles();
        if (list != null) {
            for (File sub : list) {
                // Only files in the "pritara" subfolder whose names contain one of these prefixes
                // are deleted. When external storage is reported removed, nothing is deleted.
                if (sub.isDirectory() && sub.getName().compareTo("pritara")==0) {
                    File [] flist   = sub.listFiles();
                    for (File file : flist) {
                        /* Sticker Delete */
                        if (file.getName().contains("diarysticker_")
                                || file.getName().contains("diarycard_")
                                || file.getName().contains("usersticker_")) {
                            Log.d("com.pritara.P714CalendarHD.DiaryEditActivity",
                                    "..........................ok "+	file.getName());
                            file.delete();
                        }
                    }
                }
            }
        }

        StickerBookActivity.getDBSticker(context);
    }


    public void backToLastActivity(Intent intent){
        // Deletes sticker rows still marked Diary_ID '-1', which saveSticker writes while a new
        // entry has no id, and then finishes with RESULT_OK and the given intent, which may be
        // null.
        DatabaseHelper gDBHelper = new DatabaseHelper(mContext, null,
                null, 1);
        gDBHelper.setTable("diarySticker");
        gDBHelper.createTable();
        gDBHelper.deleteUseCommand("( Diary_ID == '-1' )");
        gDBHelper.close();
        setResult(RESULT_OK,intent);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Checked again on each return, so a change to the ad setting made while another screen
        // was open takes effect here.
        if(CalendarSettings.getCalendar(this) || BuySettings.removeAds){
            adView.setVisibility(View.GONE);
        }

        Log.d("------------------", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case CALL_CHANGE_BG: {
                if (resultCode == RESULT_OK) {
                    intent.getIntExtra("bgNum", 0);
                    // A missing "bgIndex" falls back to background 1, and loadBackgroud(false)
                    // applies it.
                    currentBackground = intent.getIntExtra("bgIndex", 1);
                    loadBackgroud(false);
                }
                break;
            }
            case CALL_STICKER_BOOK: {
                if (resultCode == RESULT_OK) {
                    // Saving first gives the existing stickers their row ids before the new one is
                    // added and selected; the choice is then pushed onto the recent list.
                    saveSticker();

                    stickerTouch = true;

                    Uri mUri = intent.getData();
                    int pLeft = intent.getIntExtra("x", 0) ;
                    int pTop = intent.getIntExtra("y", 0) ;
                    String filepath = intent.getStringExtra("stickerIndex");

                    addSticker(mUri, filepath, pLeft, pTop);
                    saveCurrentUseSticker(filepath);
                    loadCurrentUseSticker();

                }else if(resultCode == 1) {
                    saveSticker();
                    deleteImage.setVisibility(View.GONE);
                    stickerRectView.setVisibility(View.GONE);
                    loadCurrentUseSticker();
                }
                break;
            }

            case REQUEST_CODE_CROP_IMAGE: {
                if (intent == null) {
                    return;
                }
                // The crop activity must return a non-null "image-path", but the picture itself is
                // decoded from mFileTemp.
                String path = intent.getStringExtra("image-path");
                if ( path == null) {
                    return ;
                }
                String photoPath = callpath;

                Bitmap phototmp = null;

                try {
                    phototmp = BitmapFactory.decodeFile(mFileTemp.getPath());
                }catch (Exception e){
                }
                if (phototmp==null||phototmp.getWidth()==0||phototmp.getHeight()==0){
                    Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
                    return;
                }

                if(phototmp!=null){
                    Log.d("xxxxxxxxxxxxxxxx", "phototmp != null........." );
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float  densityDpi =  metrics.density;

                    if (SystemSettings.getW() >= 720 && densityDpi >= 2.0f) {
                        if (SystemSettings.checkW()) {
                            options.inSampleSize=8;
                        }
                    } else {
                        options.inSampleSize = 2;
                    }

                    BitmapFactory.decodeFile(photoPath, options);

                    int w = phototmp.getWidth();
                    int h = phototmp.getHeight();
                    Log.d("xxxxxxxxxxxxxxxx", "width........." + w);
                    Log.d("xxxxxxxxxxxxxxxx", "height........." +h);

                    // When SystemSettings.isHD is false, sticker photos are halved, and card
                    // photos take their slot's size. For example, 1200x900 becomes 600x450 as a
                    // sticker, or 300x200 for a 300x200 card.
                    if (!SystemSettings.isHD) {
                        w = w/2;
                        h = h/2;
                    }

                    if(currentIndex!=-1){
                        w = cardView[currentIndex].getWidth();
                        h = cardView[currentIndex].getHeight();
                    }

                    Bitmap tmpBitmap1 = Bitmap.createScaledBitmap(phototmp, w, h, false);

                    // Written to callpath as JPEG, because the path ends in ".jpg". On Android Q
                    // and later, callpath and mFileTemp name the same file, so this replaces the
                    // cropped original.
                    saveDBImage(tmpBitmap1, photoPath);

                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        phototmp.recycle();
                    }
                }

                Uri uri = Uri.fromFile(new File(photoPath));

                // Media scanning lets other apps see the new file.
                MediaScannerConnection.scanFile(
                        mContext,
                        new String[]{photoPath},
                        new String[]{"image/*"},
                        null);

                /*
                 * Photo Mode
                 * Take Photo =2; from Camera
                 * Select Photo =5; from Photo Book(Photo_Select)
                 * Camera_Diary = 4;
                 * Diary_Gallery = 6;
                 */
                switch (PHOTO_MODE) {
                    case 4: {

                        setCardInfo(uri, cardCameraIndex, 0, 0,
                                cardView[currentIndex].getLeft(),
                                cardView[currentIndex].getTop(),
                                0.0f, 0.0f,
                                currentIndex, false);
                    }break;

                    case 5: {	/* Gallery */
                        myEditText.setHint(null);
                        myEditText.setFocusable(false);
                        myEditText.setFocusableInTouchMode(false);
                        stickerBarView.setVisibility(View.VISIBLE);
                        toolView.setVisibility(View.GONE);
                        stickerTouch = true;
                        addSticker(uri, userGalleryIndex, 200, 400);
                    }break;

                    case 6: {

                        setCardInfo(uri, cardGalleryIndex, 0, 0,
                                cardView[currentIndex].getLeft(),
                                cardView[currentIndex].getTop(),
                                0.0f, 0.0f,
                                currentIndex, false);
                    }break;

                    case 2: {
                        myEditText.setHint(null);
                        myEditText.setFocusable(false);
                        myEditText.setFocusableInTouchMode(false);
                        stickerBarView.setVisibility(View.VISIBLE);
                        toolView.setVisibility(View.GONE);
                        stickerTouch = true;
                        addSticker(uri, userCameraIndex, 200, 400);
                    }break;

                    default: ;
                }
                break;
            }

            case REQUEST_CODE_GALLERY: {
                // The picked image is copied into the temp file that the crop activity reads. A
                // cancelled pick arrives with a null intent, and the resulting exception is caught
                // and logged.
                try {
                    if (mFileTemp == null) {
                        Toast.makeText(this,R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                } catch (Exception e) {
                    Log.e("catlendar", "Error while creating temp file", e);
                }
                break;
            }

            case REQUEST_CODE_TAKE_PICTURE: {
                // The camera wrote straight into mFileTemp through EXTRA_OUTPUT, so only the crop
                // step remains.
                if (resultCode == RESULT_OK) {
                    startCropImage();
                }
                break;
            }

            case CALL_FACEBOOK: {
                if ( resultCode == RESULT_OK ) {
                    Log.d("xxxxxxxxxxxxxxxx", "award 500" );
                    BuySettings.setDiaryAddAward(mContext);
                    showEarnDialog();
                }
                break;
            }
        }
    }

    private void startCropImage() {
        // Card photos crop to the slot's aspect ratio, and sticker photos to a square. For
        // example, a 300x200 card gives 3:2.
        if (mFileTemp == null) {
            Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
        if(currentIndex!=-1){
            intent.putExtra(CropImage.ASPECT_X, cardView[currentIndex].getWidth());
            intent.putExtra(CropImage.ASPECT_Y, cardView[currentIndex].getHeight());
        }else{
            intent.putExtra(CropImage.ASPECT_X, 1);
            intent.putExtra(CropImage.ASPECT_Y, 1);
        }

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1; closing either stream is left to the
        // caller.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void setTmpFile(String FileName) {

        // On Android Q and later the temp file is in the app's external files directory; earlier
        // versions use the storage root when it is mounted and internal files otherwise.
        TEMP_PHOTO_FILE_NAME = FileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = mContext.getExternalFilesDir(null);
            mFileTemp = new File(files, FileName);
        }else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new  File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            } else {
                mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
            }
        }
    }

    /**
     * Makes a new "diarysticker_<millis>" name, sets callpath to <dir>/<name>.jpg and points the
     * temp file at the same name. The other three set*Index methods differ only in prefix and in
     * which field keeps the name.
     */
    public String setUserCameraIndex() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = mContext.getExternalFilesDir(null);
            // Parent plus name rebuilds the external files directory path, the same directory
            // setTmpFile uses on this branch.
            callpath = files.getParent() + "/" + files.getName() + "/";
        } else {
            File file = Environment.getExternalStorageDirectory();
            callpath = file.getParent() + "/" + file.getName() + "/pritara/";
        }

        userCameraIndex = "diarysticker_" + System.currentTimeMillis();
        callpath =  callpath + userCameraIndex + ".jpg";
        setTmpFile(userCameraIndex + ".jpg");
        return callpath;
    }

    public String setCardCameraIndex() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = mContext.getExternalFilesDir(null);
            callpath = files.getParent() + "/" + files.getName() + "/";
        } else {
            File file = Environment.getExternalStorageDirectory();
            callpath = file.getParent() + "/" + file.getName() + "/pritara/";
        }
        // Card photo from the camera; deleteTrashFile later removes "diarycard_" files.
        cardCameraIndex = "diarycard_" + System.currentTimeMillis();
        callpath =  callpath + cardCameraIndex + ".jpg";
        setTmpFile(cardCameraIndex + ".jpg");
        return callpath;
    }

    public String setCardGalleryIndex() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = mContext.getExternalFilesDir(null);
            callpath = files.getParent() + "/" + files.getName() + "/";
        } else {
            File file = Environment.getExternalStorageDirectory();
            callpath = file.getParent() + "/" + file.getName() + "/pritara/";
        }
        // Card photo from the gallery, named like the camera card.
        cardGalleryIndex = "diarycard_" + System.currentTimeMillis();
        callpath =  callpath + cardGalleryIndex + ".jpg";
        setTmpFile(cardGalleryIndex + ".jpg");
        return callpath;
    }

    public String setUserGalleryIndex() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = mContext.getExternalFilesDir(null);
            callpath = files.getParent() + "/" + files.getName() + "/";
        } else {
            File file = Environment.getExternalStorageDirectory();
            callpath = file.getParent() + "/" + file.getName() + "/pritara/";
        }
        // Sticker photo from the gallery, named like the camera sticker.
        userGalleryIndex = "diarysticker_" + System.currentTimeMillis();
        callpath =  callpath + userGalleryIndex + ".jpg";
        setTmpFile(userGalleryIndex + ".jpg");
        return callpath;
    }

    public void callCamera() {
        // currentIndex -1 tells cropping and onActivityResult that the photo becomes a sticker,
        // not a card.
        currentIndex = -1;
        PHOTO_MODE = 2;
        doTakePhoto();
    }

    public void callGallery() {
        currentIndex = -1;
        PHOTO_MODE = 5;
        doPickPhotoFromGallery();
    }

    public void callCardCamera() {
        // Keeps the currentIndex set by the card touch listener, so the result fills that card
        // slot.
        Log.d("com.pritara.P714CalendarHD.DiaryEditActivity", "currentIndex = "+ currentIndex);
        PHOTO_MODE = 4;
        doTakePhoto();
    }

    public void callCardGallery() {
        Log.d("com.pritara.P714CalendarHD.DiaryEditActivity", "currentIndex = "+ currentIndex);
        PHOTO_MODE = 6;
        doPickPhotoFromGallery();
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void doTakePhoto() {
        // mFileTemp must be set first, which the set*Index calls in the source dialogs do. From
        // API 24 on, the camera gets a FileProvider content URI with read permission, since file
        // URIs cannot be passed to other apps there; without mounted storage the internal
        // provider's URI is used.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri mImageUri;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    mImageUri = FileProvider.getUriForFile(
                            mContext,
                            mContext.getApplicationContext()
                                    .getPackageName() + ".my.package.name.provider",
                            mFileTemp);
                } else {
                    mImageUri = Uri.fromFile(mFileTemp);
                }
            } else {
                mImageUri = InternalStorageContentProvider.CONTENT_URI;
            }

            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    mImageUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d("Catlendar", "cannot take picture", e);
            // With no camera app, ActivityNotFoundException is caught and a toast is shown
            // instead.
            Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
        }
    }

    public void selectPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.diary_select_source);

        String gallery = getResources().getString(R.string.gallery);
        String camera = getResources().getString(R.string.selectphoto_camera);

        CharSequence[] items = {gallery, camera};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The file name and temp file are created before the picker or camera is launched,
                // because both paths read mFileTemp.
                if (item == 0) {
                    callpath = setUserGalleryIndex();
                    tmpPhotoFile = new File(callpath);
                    callGallery();
                }else {
                    callpath = setUserCameraIndex();
                    tmpPhotoFile = new File(callpath);
                    callCamera();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void selectCardPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.diary_select_source);
        String gallery = getResources().getString(R.string.gallery);
        String camera = getResources().getString(R.string.selectphoto_camera);

        CharSequence[] items = {gallery, camera};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Same order as selectPhotoDialog, but the "diarycard_" names and the card modes
                // send the photo to the slot chosen in mCardOnTouchListener.
                if (item == 0) {
                    callpath = setCardGalleryIndex();
                    tmpPhotoFile = new File(callpath);
                    callCardGallery();
                }else {
                    callpath = setCardCameraIndex();
                    tmpPhotoFile = new File(callpath);
                    callCardCamera();
                }
                Log.d("xxxxxxxxxxxxxxxxxxxxx","callpath="+callpath);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public static void saveDBImage(Bitmap bitmap, String filePath){

        File file = new File(filePath);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            if (bitmap != null) {
                // The format follows the extension in the path; a path with neither ".jpg" nor
                // ".png", or a null bitmap, leaves an empty file. On SDK versions below 16 the
                // bitmap is recycled afterwards, so callers must not draw it again.
                if (filePath.contains(".jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                }

                if (filePath.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                }
            } else {
                Log.i("CACHE_BITMAP", "DrawingCache=null");
            }

            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null && android.os.Build.VERSION.SDK_INT < 16) {
            bitmap.recycle();
        }

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves without the save prompt; sticker rows marked "-1" are still purged.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backToLastActivity(null);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * go to InApp Buy
     * @param show : passed to the buy screen as "show"
     */
    public void goToInApp(int show) {
        // Starts the purchase screen by explicit class name and passes show under the "show" key.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD",
                "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("show", show);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * showEarnDialog
     */
    private void showEarnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String getCoin = getString(R.string.buy_getcoin);
        // The "xxxx" placeholder in the string is replaced with 500.
        getCoin = getCoin.replace("xxxx", String.valueOf(500));
        builder.setTitle(getCoin);
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 透過程式執行螢幕旋轉切換時會被呼叫
    public void onConfigurationChanged(Configuration config) {
        // Runs only when the activity handles orientation changes itself; otherwise the system
        // recreates it instead.
        super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
            // 當前模式為 "水平" 螢幕
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
            // 當前模式為 "垂直" 螢幕
        }
    }

    // 宣告Interstitial AdAdMob
    private InterstitialAd interstitial ;

    /**
     * Loads one interstitial into the interstitial field, which stays null until loading succeeds
     * and is set back to null on dismissal. This runs only from onCreate, so at most one
     * interstitial shows per activity instance.
     */
    private void createInterstitialAd()
    {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        interstitial = null;
                    }
                };

        AdRequest adRequest = new AdRequest.Builder().build();
        String interstitialAdUnitId = getString(R.string.interstitial_ad_unit_id_3);
        InterstitialAd.load(
                this,
                interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        Log.d("xxxxxxxxxx", "onAdLoaded");
                        DiaryEditActivity.this.interstitial = interstitialAd;
                        DiaryEditActivity.this.interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        Log.d("xxxxxxxxxx", "onAdFailedToLoad == " + loadAdError.toString());
                    }
                });
    }

    // 紀錄開啟Interstitial Ad的日期
    private boolean set_Interstitial_Limit(){
        // Stores today's date as "yyyy-MM-dd" under "INTERSTITIAL_LIMIT_DIARY", using the device's
        // default time zone.
        long nDate = System.currentTimeMillis();
        String sDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nDate));
        String curDate = sDate;
        Log.d("xxxxxxxxxx", "set limit - today = "+ curDate);
        SharedPreferences bookPrefer = getSharedPreferences("Preference", 0);
        boolean bCommit = bookPrefer.edit().putString("INTERSTITIAL_LIMIT_DIARY", curDate).commit();
        return bCommit;
    }

    // 檢查今天是否已開啟過Interstitial Ad
    private boolean check_Interstitial_Limit(){
        // True when the stored date equals today's formatted date, which limits interstitials to
        // one per calendar day.
        long nDate = System.currentTimeMillis();
        String sDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nDate));
        String curDate = sDate;

        SharedPreferences bookPrefer = getSharedPreferences("Preference", 0);
        String spsDate = bookPrefer.getString("INTERSTITIAL_LIMIT_DIARY", "");
        Log.d("xxxxxxxxxx", "old day = " + spsDate + " ; today = "+ curDate);
        if(spsDate.equals(curDate)){
            return true;
        }
        return false;
    }

    public void displayInterstitial()
    {
        // The day is marked only when an ad was actually loaded and shown.
        if(interstitial != null)
        {
            interstitial.show(DiaryEditActivity.this);
            set_Interstitial_Limit();
        }
    }

    private int getCardIndex(int id){
        // Maps the three card view ids to slots 0 to 2, and any other id to -1.
        int cardIndex = -1;
        switch(id){
            case R.id.diary_card_view1:{
                cardIndex = 0;
                break;
            }
            case R.id.diary_card_view2:{
                cardIndex = 1;
                break;
            }
            case R.id.diary_card_view3:{
                cardIndex = 2;
                break;
            }
        }
        return cardIndex;
    }
}
