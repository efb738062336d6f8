/*
 * Backs up the app's calendar database to a Dropbox folder and restores it from there. onResume
 * and the login buttons show either the login panel or the main panel, depending on hasToken.
 * loadData builds the client once, runs Init, then lists /Catlendar/ into files, from which
 * loadBackupDBs_ToList fills the restore list. The OK button runs backupAction (copy the database
 * out, then upload it) or restoreAction (download an entry, then copy it over the database), as
 * the radio group sets isBackupMode. The copy helpers report through sdCopyOk, and list rows map
 * to entries in files through the shared .db filter.
 */
package com.pritara.CalendarCore.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.settings.DropBoxApi.DownloadFileTask;
import com.pritara.CalendarCore.settings.DropBoxApi.DropboxActivity;
import com.pritara.CalendarCore.settings.DropBoxApi.DropboxClientFactory;
import com.pritara.CalendarCore.settings.DropBoxApi.GetCurrentAccountTask;
import com.pritara.CalendarCore.settings.DropBoxApi.ListFolderTask;
import com.pritara.CalendarCore.settings.DropBoxApi.UploadFileTask;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * hasToken and logOut are not defined in this class and are inherited from DropboxActivity;
 * loadData overrides a method of it.
 */
public class BackupActivity extends DropboxActivity {
                                                                    

	public static final String DEBUG = "com.pritara.CalendarCore.settings.BackupActivity" ;   
	/**
	 * Only the last path segment is used: backupToSD and restoreFromSD pass its file name to
	 * getDatabasePath, so the directory part does not decide where the live database is read or
	 * written.
	 */
	public  static final String currentDBPath = "/data/com.pritara.P714CalendarHD/databases/iGameCalendar.db"; 

	
	/**
	 * Message codes that MyHandler dispatches on, with the row index in arg1; the handler is
	 * handed to RestoreDataListAdapter in Init.
	 */
	public static final int LIST_CHECKED = 1 ; 
	public static final int LIST_DELETE = 2 ; 
	public static final int DOWNLOAD_FINISH = 3 ; 
	
	Context mContext ;  
	InputMethodManager imm  ; 
	
	
	ListView restoreListView  ; 

	/**
	 * Per-row lists for the restore list (check flag 1 or 0, row index, shown title), rebuilt
	 * together by loadBackupDBs_ToList so all three have the same length.
	 */
	List<Integer> _checkBoxArrayList  ; 
	List<Integer> _indexArrayList ; 
	List<String> _titleArrayList ; 
	RestoreDataListAdapter mRestoreDataListAdapter ; 
	
	ViewGroup backUpLayout , restoreLayout,dropboxLayout,backupMainLayout ; 
	ImageView okButton , backButton ; 
	EditText myText  ; 
	RadioGroup backup_restoreGroup ;
	/**
	 * Title index of the row whose delete was requested; stays -1 until a LIST_DELETE message
	 * arrives.
	 */
	int selectDeleteIndex = -1 ; 
	/**
	 * True makes the OK button run backupAction, false runs restoreAction; the radio group
	 * listener from Init sets it.
	 */
	boolean isBackupMode = true ;
	String restoreFileName = "" ;
	/**
	 * Title index of the chosen restore row, which restoreAction passes to backupEntry; 0 until a
	 * row is clicked. restoreFileName is set alongside it in clickCheckBox, but restoreAction goes
	 * by the index.
	 */
	int restoreFileIndex = 0;
	/**
	 * Result of the last backupToSD or restoreFromSD call, reset to false at the start of each;
	 * callers read it right after the call returns.
	 */
	boolean sdCopyOk = false;

    private final boolean useDropbox = true;
    
    /**
     * Entries of the /Catlendar/ folder from the last successful listing; while null, getbackupDBs
     * returns an empty list and restoreAction shows the error toast.
     */
    List<Metadata> files = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        // Allowing everything on this thread lets Dropbox calls made straight from UI callbacks,
        // such as deleteV2 in deleteRestoreDBs, run without a StrictMode violation.
        if (Build.VERSION.SDK_INT > 10) {
            ThreadPolicy policy = new ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        // The same SystemSettings.checkW() test picks the larger drawables in
        // CategoryImageAdapter.
        if(SystemSettings.checkW() )
        {
        	setContentView(R.layout.backup_restore_big); 
        }
        else
        {
        	setContentView(R.layout.backup_restore); 
        }
        mContext = this ; 
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        restoreListView = (ListView) findViewById(R.id.restore_list_view); 
        restoreListView.setCacheColorHint(Color.TRANSPARENT );  
        backUpLayout = (ViewGroup) findViewById(R.id.backup_layout) ; 
        restoreLayout = (ViewGroup) findViewById(R.id.restore_layout) ; 
        dropboxLayout = (ViewGroup) findViewById(R.id.dropbx_login_layout) ; 
        backupMainLayout = (ViewGroup) findViewById(R.id.backup_main_layout) ; 
        
        okButton = (ImageView) findViewById(R.id.backup_restore_ok); 
        backButton  =  (ImageView) findViewById(R.id.backup_back); 
        okButton.setOnClickListener(mOnClickListener); 
        backButton.setOnClickListener(mOnClickListener);
        myText = (EditText) findViewById(R.id.backup_name_edit); 
        
        // Only the backup section starts visible; updateUI in onResume then shows either the login
        // panel or the main panel.
        dropboxLayout.setVisibility(View.GONE);
        backupMainLayout.setVisibility(View.GONE);
        
        backUpLayout.setVisibility(View.VISIBLE); 
        
        
        backup_restoreGroup = (RadioGroup) findViewById(R.id.data_backup_restore_radioGroup) ; 
		
		   // View buttons
        mSubmit = (Button) findViewById(R.id.auth_button);
        mLogOut = (Button) findViewById(R.id.logout_dropbox);

        // Button callbacks
        mSubmit.setOnClickListener(new OnClickListener() {
            // With a token the click only refreshes the panels; without one it starts the Dropbox
            // OAuth flow with the given app key string.
            @Override
            public void onClick(View v) {
                // Refresh the UI if already linked, otherwise link the account
            	
            	if (hasToken()) {
                    updateUI();
            	} 
            	else 
            	{
                    // Start the remote authentication
        	    	Auth.startOAuth2Authentication(mContext, "DROPBOX_APP_KEY");
	
                	
                }
            }
        });

        mLogOut.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Log out and refresh the UI
        		logOut();
        		// updateUI runs after logOut so the panels follow whatever hasToken then reports.
        		updateUI();
        	}
        });

    }
    
    /**
     * Called only from loadData, the first time an account is fetched; it creates
     * mRestoreDataListAdapter, which loadBackupDBs_ToList needs once files is set.
     */
    void Init()
	{
    	final MyHandler mHander =  new MyHandler(); 
    	mRestoreDataListAdapter = new RestoreDataListAdapter(BackupActivity.this,mHander);
        okButton.setOnClickListener(mOnClickListener); 
        backButton.setOnClickListener(mOnClickListener);
			
        // Both branches reload the list so the adapter's isBackup flag matches the new mode;
        // switching to restore also hides the keyboard opened by the backup name field.
        backup_restoreGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				
				if( arg1 == R.id.data_backup)
				{
					isBackupMode = true ; 
					backUpLayout.setVisibility(View.VISIBLE); 
					restoreLayout.setVisibility(View.GONE) ; 
					loadBackupDBs_ToList()  ; 
				}
				else
				{
					imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
					
					isBackupMode = false ; 
					backUpLayout.setVisibility(View.GONE); 
					restoreLayout.setVisibility(View.VISIBLE) ; 
					loadBackupDBs_ToList()  ; 
				}
			}
		});
        
        
	}
      
    @Override
    protected void onResume() {
        super.onResume();
        
        updateUI();
    }
    
    /**
     * Success replaces files with the new entries, while on error files keeps its previous value;
     * either way the list and panels are refreshed, so a failed listing redraws from the older
     * snapshot.
     */
    private void downloadDBFromDropbox() {
    	final ProgressDialog dialog = new ProgressDialog(this);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setCancelable(false);
    	dialog.setMessage("Loading");
    	dialog.show();

    	new ListFolderTask(DropboxClientFactory.getClient(), new ListFolderTask.Callback() {
    		@Override
    		public void onDataLoaded(ListFolderResult result) {
    			dialog.dismiss();

    			// This stores a read-only snapshot of the entries. backupEntry maps list rows back
    			// to these entries.
    			files = Collections.unmodifiableList(new ArrayList<>(result.getEntries()));
    			
    			loadBackupDBs_ToList();
    			updateUI();

    		}

    		@Override
    		public void onError(Exception e) {
    			dialog.dismiss();

    			loadBackupDBs_ToList();
    			updateUI();

    			Log.e("xxxxx", "Failed to list folder.", e);
    			Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
    		}
    	}).execute("/Catlendar/");
    }

    /**
     * Decided only by hasToken: with a token the main panel, logout button and radio group show
     * and the login panel hides; without one, the reverse.
     */
    private void updateUI() {
        boolean hasToken = hasToken();
        
        if( hasToken  )
        {
            dropboxLayout.setVisibility(View.GONE);
            backupMainLayout.setVisibility(View.VISIBLE);
            mLogOut.setVisibility(View.VISIBLE);
            backup_restoreGroup.setVisibility(View.VISIBLE);

        }
        else
        {
            dropboxLayout.setVisibility(View.VISIBLE);
            backupMainLayout.setVisibility(View.GONE);
            mLogOut.setVisibility(View.GONE);
            backup_restoreGroup.setVisibility(View.GONE);
        }
    	
    }
    
	/**
	 * Builds one row per .db entry in files, with check flags all 0 and indexes 0 to n-1. With
	 * files still null, the lists end up empty and the adapter and ListView are left untouched.
	 */
	private void loadBackupDBs_ToList() {
		_checkBoxArrayList = new ArrayList<Integer>() ; 
		_indexArrayList = new ArrayList<Integer>() ; 
		_titleArrayList = new ArrayList<String>() ; 
		_titleArrayList = getbackupDBs(); 
		for ( int i = 0 ; i < _titleArrayList.size() ; i++)
		{
			_checkBoxArrayList.add(0);
			_indexArrayList.add(i) ; 
		}
    
    	if(files == null ) return;
    
		mRestoreDataListAdapter.isBackup = isBackupMode ; 
        mRestoreDataListAdapter.init(_checkBoxArrayList ,_titleArrayList,_indexArrayList) ;
        
        // Sizes the ListView to fit every row: 3 titles with a 60 px item height give a 180 px
        // list.
        int listH = (int)getResources().getDimension(R.dimen.listview_item_h); 
        LayoutParams lp = restoreListView.getLayoutParams();
        lp.height=_titleArrayList.size() * listH ; 
        restoreListView.setLayoutParams(lp);
        
        restoreListView.setAdapter(mRestoreDataListAdapter);
        restoreListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int clickIndex,
					long arg3) {
				clickCheckBox(clickIndex) ; 
			}
		});
	}
	   /**
	    * The copy runs synchronously on the calling thread, so it is finished before uploadFile is
	    * called. Nothing is copied if the target directory is not writable or the database is
	    * missing, and any exception is swallowed; sdCopyOk tells the caller whether the copy completed.
	    */
	   private void backupToSD(String importDBPath ,String dbFileName ) {
	    	sdCopyOk = false;
	    	
	    	try {
	        	File sd = null ; 
	        	
	            // API 29 and above use the app's own external files directory, older versions the
	            // external storage root; restoreFromSD picks its directory the same way.
	            if (Build.VERSION.SDK_INT >= 29) {
	            	sd = mContext.getExternalFilesDir(null);	
	            }
	            else
	            {
	            	sd = Environment.getExternalStorageDirectory();	
	            	
	            }

	            if (sd.canWrite()) {
	                // The app's own database file of that name (iGameCalendar.db), wherever the
	                // system keeps the app's data.
	                File currentDB = mContext.getDatabasePath(new File(importDBPath).getName());
	                File backupDB = new File(sd, dbFileName);

	                if (currentDB.exists()) {		
	                    // Copies the whole file, src.size() bytes from position 0 of the source
	                    // into the backup file.
	                    FileChannel src = new FileInputStream(currentDB).getChannel();
	                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                    dst.transferFrom(src, 0, src.size());
	                    sdCopyOk = true;
	                       
	                    src.close();
	                    dst.close();
	                }
	            }
	        } catch (Exception e) {

	        }
	    }
	    
	   /**
	    * This overwrites the live database with the named backup file, and only when the live
	    * database already exists. Failures are swallowed; sdCopyOk tells the caller whether
	    * the copy completed.
	    */
	   private void restoreFromSD(String importDBFName ,String dbPath) {
	    	sdCopyOk = false;
	    	
	    	try {
	        	File backupDB = null ; 
	        	
	            // Same directory choice as backupToSD, so names are resolved against the folder
	            // backups are written to.
	            if (Build.VERSION.SDK_INT >= 29) {
	            	backupDB = mContext.getExternalFilesDir(null);	
	            }
	            else
	            {
	            	backupDB = Environment.getExternalStorageDirectory();	
	            }

	            if (backupDB.canWrite()) {
	                File currentDB = mContext.getDatabasePath(new File(dbPath).getName());
	                File importDB = new File(backupDB, importDBFName);
	
	                // Only the live database's existence is checked; the backup file is opened
	                // directly, and a missing one ends in the swallowed exception with sdCopyOk
	                // still false.
	                if (currentDB.exists()) {		
	                    FileChannel src = new FileInputStream(importDB).getChannel();
	                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
	                    dst.transferFrom(src, 0, src.size());
	                    src.close();
	                    dst.close();
	                    sdCopyOk = true;
	                }
	            }
	        } catch (Exception e) {

	        }
	    }

		/**
		 * Turns entries into titles in listing order: abc-iGameCalendar.db becomes abc, old.db
		 * becomes old, notes.txt is logged and skipped. Every kept name contains .db, the same
		 * test backupEntry counts with, so title i and backupEntry(i) name the same entry.
		 */
		public ArrayList<String> getbackupDBs(){
			
			ArrayList<String> f = new ArrayList<String>();
			if (files != null){
            for (Metadata file : files) {
            	
            	Log.d("xxxxx", "getbackupDBs - file : "+ file.getPathDisplay());
            	
            	if(file.getName().contains("iGameCalendar.db"))
            	{
            		f.add(file.getName().replace("-iGameCalendar.db", "") );
            	}
            	else if( file.getName().contains(".db"))
            	{	
            		f.add(file.getName().replace(".db", ""));
            	}
            	else
            	{
            		Log.d("20190321_debug", "something wrong,backup file should be xxx.db , not this - " +  file.getName());
            	}
            }
			}
			return f ; 
			
		}
		
		/**
		 * Counts only names containing .db: with files [a-iGameCalendar.db, notes.txt, b.db],
		 * index 1 skips notes.txt and returns b.db. An index past the last .db entry returns null.
		 * files must be non-null.
		 */
		private Metadata backupEntry(int titleIndex) {
			int n = -1;
			for (Metadata file : files) {
				if (file.getName().contains(".db") && ++n == titleIndex) return file;
			}
			return null;
		}

	   /**
	    * Only the OK button deletes the row in selectDeleteIndex; Cancel does nothing.
	    */
	   public void showDeleteAlertDialog() {
		   
	   	AlertDialog.Builder adb = new AlertDialog.Builder(BackupActivity.this);
	      	adb.setTitle(R.string.restore_delete);
	      	adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener()
	      	{
	      		public void onClick(DialogInterface dialog, int which)
	      		{
	      			deleteRestoreDBs() ; 
	      			
	      		}
	      	});
	      	adb.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
	      	{
	      		public void onClick(DialogInterface dialog, int which)
	      		{
	      			
	      			
	      		}
	      	});
	      	
	      	adb.create();
	   		adb.show();    

	   }
	    
		private void deleteRestoreDBs() {
		    // The name is taken from the listed entry behind the selected title, so plain .db
		    // backups are deleted under their own name.
		    String filename = backupEntry(selectDeleteIndex).getName() ;
    	    // Runs on the UI thread with the client built in loadData; on success loadData
    	    // re-lists the folder and rebuilds the list, and a DbxException shows a toast with the
    	    // exception text.
    	    String deleteFilePath = "/Catlendar/" + filename;
        	Log.d("xxxxx", "delete file path = " +deleteFilePath);
            try {
				client.files().deleteV2(deleteFilePath);
				loadData();
			} catch (DbxException e) {
				
                Toast.makeText(mContext, "刪除失敗 , error = "+e.toString(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
            
		}
		
		/**
		 * Marks only clickIndex with 1 and records its title and index as the restore choice; an
		 * index outside the titles leaves every flag 0 and keeps the previous choice. Setting the
		 * adapter again redraws the check marks.
		 */
		private void clickCheckBox(int clickIndex) {
			_checkBoxArrayList.clear() ; 
			for (int i = 0;i<_titleArrayList.size();i++)
        	{
        		if( clickIndex == i ) 
        		{
        			 _checkBoxArrayList.add(1) ; 
        			 restoreFileName = _titleArrayList.get(i) ;
        			 restoreFileIndex = i ; 
        		}
        		else
        			_checkBoxArrayList.add(0) ; 
        	}
			restoreListView.setAdapter(mRestoreDataListAdapter);
		}
		
        
        /**
         * Checks run in order and each failure returns after a toast: a Dropbox token, a non-empty
         * name, none of the listed characters or a space, and no listed title equal to the name.
         */
        private void backupAction() {
        	if( !hasToken())
			{
        		Toast.makeText(mContext,  mContext.getResources().getString(R.string.dropbox_disconnect), Toast.LENGTH_LONG).show();
				return ; 
			}
        	
        	String backupName = myText.getText().toString() ;
        	if( backupName.equals(""))
        	{
        		Toast.makeText(mContext, R.string.backup_input , Toast.LENGTH_LONG).show();
        		return ; 
        	}
        	else  if(backupName.contains("\\")||
        			backupName.contains("?")||
        			backupName.contains("/")||
        			backupName.contains(".")||
        			backupName.contains(",") ||
        			backupName.contains(">") ||
        			backupName.contains("<") || 
        			backupName.contains(";") ||
        			backupName.contains(":") ||
        			backupName.contains("+") ||
        			backupName.contains("-") ||
        			backupName.contains(")") ||
        			backupName.contains("(") ||
        			backupName.contains("*") ||
        			backupName.contains("&") ||
        			backupName.contains("^") ||
        			backupName.contains("%") ||
        			backupName.contains("$") ||
        			backupName.contains("#") || 
        			backupName.contains("!") ||
        			backupName.contains("|") || 
        			backupName.contains("~") ||
        			backupName.contains(" ")
        			)
        	{
            	// Refuses the name if any single listed character or a space appears anywhere in
            	// it.
            	Toast.makeText(mContext, R.string.backup_input_noword , Toast.LENGTH_LONG).show();
            	return ; 
        	}
        	else
        	{
            	boolean sameBackName = false ; 
        		// _titleArrayList is null until the first list load; after that, abc is refused
        		// when abc-iGameCalendar.db or abc.db is listed, since both give the title abc.
        		if(_titleArrayList!=null)
            	for (int i = 0 ; i<_titleArrayList.size();i++)
            	{
            		if( backupName.equals(_titleArrayList.get(i)))
            		{
            			sameBackName = true ; 
            			break; 
            		}
            	}
            	if( sameBackName)
            	{
            		Toast.makeText(mContext, R.string.backup_input_exist , Toast.LENGTH_LONG).show();
            		return ; 

            	}
            	else
            	{
        	    	// A name of trip gives trip-iGameCalendar.db; the upload starts only after the
        	    	// local copy has succeeded, and it goes to the /Catlendar/ folder.
        	    	String dbFileName = backupName + "-iGameCalendar.db" ; 
        			backupToSD(currentDBPath, dbFileName);
        			if (!sdCopyOk) {
        				Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
        				return ;
        			}
    				uploadFile(dbFileName);
        			}
        	}

		}
        /**
         * Nothing is downloaded unless the files list is loaded and the selected entry is a
         * file. restoreFileIndex starts at 0, so if no row was ever clicked, the first backup
         * entry in files is used.
         */
        private void restoreAction() {
    	    // A null from either branch also fails the instanceof test below.
    	    Metadata wantedfile = files == null ? null : backupEntry(restoreFileIndex) ;
    	    if (!(wantedfile instanceof FileMetadata)) {
    	    	Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
    	    	return;
    	    }
			downloadFile((FileMetadata) wantedfile);
        	
        	
		}
		/**
		 * Returns RESULT_OK to the caller whenever the back button is pressed.
		 */
		public void backToLastActivity() {
			setResult(RESULT_OK);
			finish(); 
		}
		/**
		 * LIST_CHECKED selects row arg1, LIST_DELETE stores it and asks for confirmation,
		 * DOWNLOAD_FINISH rebuilds the list.
		 */
		class MyHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				
				int Msgindex = msg.arg1 ; 
				
				if( msg.what == LIST_CHECKED  ) 
				{
					clickCheckBox(Msgindex) ; 
				}
				else if( msg.what == LIST_DELETE) {
					selectDeleteIndex = Msgindex ;
					showDeleteAlertDialog() ; 
				}
				else if( msg.what == DOWNLOAD_FINISH ) 
				{
					loadBackupDBs_ToList() ;
				}

				super.handleMessage(msg);
			}
		}
		
        /**
         * Shared by the back and OK buttons; the OK action follows isBackupMode.
         */
        private OnClickListener mOnClickListener = new OnClickListener()
    	{

    		@Override
    		public void onClick(View view) {

    			switch(view.getId()){

    			case R.id.backup_back : 
    				backToLastActivity() ; 
					break; 
    			case R.id.backup_restore_ok : 
    				if( isBackupMode) 
    				{
    		        	backupAction();
    				}
    				else
    				{
    					restoreAction();
    				}
    				break; 

    			default : 
    				break; 
    			}
    			
    		}
    	}; 
    	
    	@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only logs the request and result codes; the result is otherwise unused.
            Log.d("xxxxxxxxxxxxxxx", "onActivityResult requestCode = " + requestCode +"resultCode="+resultCode);
        }

        
/* Dropbox  */
   
        private Button mSubmit;
        private Button mLogOut;
        /**
         * Built once in loadData from the stored token and used directly by deleteRestoreDBs; null
         * until then.
         */
        DbxClientV2 client = null ;
        /**
         * Non-null after the first successful lookup, which stops loadData from rebuilding the
         * client and running Init again.
         */
        FullAccount account = null ;

    	@Override
    	protected void loadData() {
    	        // The result passed to onComplete is not used. On the first call the client is
    	        // built from access-token in the dropbox-sample preferences, the account is
    	        // fetched with it and Init runs; each successful call then re-lists the folder. A
    	        // DbxException skips the listing and shows a toast, while onError only logs.
    	        new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
    	            @Override
    	            public void onComplete(FullAccount result) {
    	            	
    	            	try{
    	            		if( account == null ) 
    	            		{
                				String token = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE).getString("access-token", null);

            	            		DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial", "en_US");
            	            	    client = new DbxClientV2(config, token);
            	            		//Get the current account 
            	                	account = client.users().getCurrentAccount();
            	                	//Update UI with the account details 
            	                	System.out.println(account.getName().getDisplayName());
            	                	
                    	            Init();

            	            		
    	            		}
            	        	downloadDBFromDropbox();

    	                
    	            	} catch (DbxException e) {
    	            		Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
  			    			e.printStackTrace();
  			    		}
    	            }

    	            @Override
    	            public void onError(Exception e) {
    	                Log.e(getClass().getName(), "Failed to get account details.", e);
    	            }
    	        }).execute();
    	       
    		}
    

		/**
		 * After a download, the returned file is copied over the live database. Only if that copy
		 * succeeds does the method show the done message, run the diary and sticker calls and
		 * reload through loadData. A null result just closes the dialog.
		 */
		private void downloadFile(FileMetadata file) {
			    final ProgressDialog dialog = new ProgressDialog(this);
			    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    dialog.setCancelable(false);
			    dialog.setMessage("Downloading");
			    dialog.show();

			    new DownloadFileTask(BackupActivity.this, DropboxClientFactory.getClient(), new DownloadFileTask.Callback() {
			        @Override
			        public void onDownloadComplete(File result) {
			        	  dialog.dismiss();
			        	  
			            if (result != null) {
			            	
			            	// The local name is taken from the returned File.
			            	String restoreFName = result.getName() ; 
			        	    restoreFromSD(restoreFName, currentDBPath);
			        	    if (!sdCopyOk) {
			        	    	Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
			        	    	return;
			        	    }
                            Toast.makeText(mContext, R.string.restore_done, Toast.LENGTH_LONG).show();		
                            DiaryEditActivity.deleteTrashFile(mContext);
                            StickerBookActivity.getDBSticker(mContext); 
                            loadData(); 
			            }
			        }

			        @Override
			        public void onError(Exception e) {
			            dialog.dismiss();

			            Log.e("xxxxx", "Failed to download file.", e);
			            Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
			        }
			    }).execute(file);
			}

			/**
			 * Sends the named backup to /Catlendar/; on success it shows the entry's name, size
			 * and modified time, then reloads the listing so the new backup appears. Failures only
			 * log and show a toast.
			 */
			private void uploadFile(String fileName) {
				Log.d("xxxxx", "uploadfile = " + fileName);
			    final ProgressDialog dialog = new ProgressDialog(this);
			    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    dialog.setCancelable(false);
			    dialog.setMessage("Uploading");
			    dialog.show();
                
                new UploadFileTask(BackupActivity.this, DropboxClientFactory.getClient(), new UploadFileTask.Callback() {
                    @Override
                    public void onUploadComplete(FileMetadata result) {
                        dialog.dismiss();

                        String message = result.getName() + " size " + result.getSize() + " modified " +
                                DateFormat.getDateTimeInstance().format(result.getClientModified());
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                        // Reload the folder
                        loadData();
                    }
                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                       if( e!= null) Log.d("xxx", "" + e.toString());

                        Log.e("xxxxx", "Failed to upload file.", e);
                        Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
                    }
                }).execute(fileName,"/Catlendar/");
			}
}
