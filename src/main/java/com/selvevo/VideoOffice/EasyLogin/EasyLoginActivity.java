/*
 * Keeps a user-managed list of login services, stores it in TinyDB and lets the user add, delete
 * and open entries. onCreate picks a language code from the locale, loads and sorts the saved
 * entries, wires the views, and posts a message to m_hPreStartClient. That handler checks the
 * network and opens the web login for the first entry. EasyLoginInputDialog reports back through
 * onSetModeChange, which merges an entry into the list or starts VideoOfficeMain. The activity and
 * ChannelListAdapter share one list: every change is made while synchronized on it, then shown
 * with notifyDataSetChanged and written back with saveSiteInfo.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Compat;
import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Hosts the service list screen and receives mode callbacks from the input dialog; the inner
 * adapter reads its edit-mode flag and the shared list directly.
 */
public class EasyLoginActivity extends VideoOfficeActivity implements EasyLoginInputDialog.OnModeChangeListener
{
	/**
	 * Set at the start of onCreate and never cleared, so getInstance returns the most recently
	 * created activity; the adapter and the delete dialog reach resources through it.
	 */
	private static EasyLoginActivity m_pThis;
	public static EasyLoginActivity getInstance() {
		return m_pThis;
	}

    private ViewGroup          m_MainLayout = null;
	private LinearLayout       m_AddSiteButton = null;
	private ListView           m_ChannelListView = null;
	private TextView           m_EditTextView = null;
	private TextView           m_MsgTextView = null;
	private TextView           m_NoServiceMsgTextView = null;
	private ImageView          m_BackButton = null;

	private RelativeLayout m_ProgressLayout = null;
	
	private ChannelListAdapter m_ListAdapter = null;
	/**
	 * The same list object is handed to ChannelListAdapter, so changes here appear after
	 * notifyDataSetChanged. It also serves as the lock for every add, remove and sort, and is kept
	 * ordered by EasyLoginServiceInfo.ComperatorImpl.
	 */
	private ArrayList<EasyLoginServiceInfo> m_arrlistChannel = null;

	private TinyDB m_TinyDB = null;
	/**
	 * Three-letter code passed to getTitle to pick a localized title; it stays "ENG" unless
	 * onCreate matches the locale language.
	 */
	private String m_strLangCode = "ENG";

	/**
	 * Read by getView on recycled rows to show or hide each delete button, so it must be set
	 * before notifyDataSetChanged.
	 */
	private boolean m_bEditMode = false;
	
	private EasyLoginInputDialog m_InputDialogSite = null;
	private EasyLoginWebLogin m_WebLogin = null;
	/**
	 * Handles the single empty message sent at the end of onCreate; it runs on the handler's
	 * looper after onCreate has returned, once the list is loaded and m_WebLogin exists.
	 */
	public Handler m_hPreStartClient = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage( Message message )
		{
			boolean bNetworkOK = true;
			ConnectivityManager cm = (ConnectivityManager) EasyLoginActivity.this.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
			if ( cm != null ) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				
				// No active network counts as offline; the notice is shown and the automatic open
				// below is skipped.
				if ( activeNetwork == null ) {
					bNetworkOK = false;
					showNotice( R.string.MLMSG_INFORMATION, Utility.getString(EasyLoginActivity.getInstance(), R.string.err_msg_failed_to_no_network_msg), false );
				}
				else {
					String strLog = "";
					int nNetwork = activeNetwork.getType();
					String strConnectedName = activeNetwork.getTypeName();
					
					// Builds a log line only: Wi-Fi and other types log just the type name, while
					// mobile also appends the subtype or "none" when the subtype is null.
					if ( nNetwork == ConnectivityManager.TYPE_WIFI ) {
						strLog = String.format( "Network - > %s", strConnectedName );
					}
					else if ( nNetwork == ConnectivityManager.TYPE_MOBILE ){
						String strSubName = activeNetwork.getSubtypeName();
						strLog = String.format( "Network - > %s (%s)", strConnectedName, strSubName == null ? "none" : strSubName );
					}
					else {
						strLog = String.format( "Network - > %s", strConnectedName );
					}
					
					VOALogger.error( "VideoOfficeMain", "Start", strLog );
				}
			}

			// If the ConnectivityManager is null, bNetworkOK stays true and the open still
			// happens. With an empty list nothing is opened. Otherwise the entry that sorts first
			// is opened, provided its domain is non-empty.
			if ( bNetworkOK && m_arrlistChannel.size() > 0 ) {
				EasyLoginServiceInfo info = m_arrlistChannel.get( 0 );
				if ( info != null ) {
					String strTitle = info.getTitle( getLangCode() );
					String strDomain = info.m_strServiceDomain;
					if ( strDomain != null && !strDomain.isEmpty() )
						m_WebLogin.OpenDialog( strTitle, strDomain, m_arrlistChannel.get( 0 ), null );
				}
			}
			
			return true;
		}
	} );

	public String getAuthCode() {
		return "YOUR_AUTH_CODE";
	}

	public String getLangCode() {
		return m_strLangCode;
	}

	/**
	 * Writes the count, then one set of keys per entry with a 1-based, three-digit suffix, e.g.
	 * index 0 is stored as "EasyLogin_TitleDEF_001". onCreate reads back only as many entries as
	 * the stored count.
	 */
	private void saveSiteInfo() {
		if ( m_TinyDB == null ||  m_arrlistChannel == null )
			return;
		synchronized ( m_arrlistChannel ) {
			int nSiteNum = m_arrlistChannel.size( );
	
			// 登録件数を記録
			m_TinyDB.putInt( "EasyLoginInfoNum", nSiteNum );
			for ( int i = 0; i < nSiteNum; i++ ) {
				EasyLoginServiceInfo site = m_arrlistChannel.get( i );
	
				m_TinyDB.putString( String.format( "EasyLogin_TitleDEF_%03d", i + 1 ), site.m_strTitleDEF );
				m_TinyDB.putString( String.format( "EasyLogin_TitleENG_%03d", i + 1 ), site.m_strTitleENG );
				m_TinyDB.putString( String.format( "EasyLogin_TitleKOR_%03d", i + 1 ), site.m_strTitleKOR );
				m_TinyDB.putString( String.format( "EasyLogin_TitleJPN_%03d", i + 1 ), site.m_strTitleJPN );
				m_TinyDB.putString( String.format( "EasyLogin_TitleCHN_%03d", i + 1 ), site.m_strTitleCHN );
				m_TinyDB.putString( String.format( "EasyLogin_TitleTWN_%03d", i + 1 ), site.m_strTitleTWN );
				m_TinyDB.putString( String.format( "EasyLogin_TitleTHA_%03d", i + 1 ), site.m_strTitleTHA );
				m_TinyDB.putString( String.format( "EasyLogin_TitleVNM_%03d", i + 1 ), site.m_strTitleVNM );
				m_TinyDB.putString( String.format( "EasyLogin_ServiceDomain_%03d", i + 1 ), site.m_strServiceDomain );
				m_TinyDB.putString( String.format( "EasyLogin_TextColor_%03d", i + 1 ), site.m_strTextColor );
				m_TinyDB.putString( String.format( "EasyLogin_BackColor_%03d", i + 1 ), site.m_strBackColor );
				m_TinyDB.putString( String.format( "EasyLogin_OverColor_%03d", i + 1 ), site.m_strOverColor );
				
				m_TinyDB.putBoolean( String.format( "EasyLogin_DirectConnect_%03d", i + 1 ), site.m_bDirectConnect );
				// The parameter key is written only for direct-connect entries that have a
				// non-null parameter.
				if ( site.m_bDirectConnect && site.m_strParameter != null )
					m_TinyDB.putString( String.format( "EasyLogin_Parameter_%03d", i + 1 ), site.m_strParameter );
				m_TinyDB.putLong( String.format( "EasyLogin_LastAccessTime_%03d", i + 1 ), site.m_lLastAccessTime );
			}
		}
	}

	/**
	 * Switches the header between the delete and select prompts. Edit mode shows the back arrow
	 * and hides the add and edit controls. The closing notifyDataSetChanged rebinds rows so their
	 * delete buttons follow the new flag.
	 */
	private void setEditMode( boolean bEdit ) {
		m_bEditMode = bEdit;
		if ( m_bEditMode ) {
			m_MsgTextView.setText( Utility.getString(this, R.string.easy_login_msg_delete_service) );
			m_BackButton.setVisibility( View.VISIBLE );
			m_AddSiteButton.setVisibility( View.GONE );
			m_EditTextView.setVisibility( View.GONE );
		}
		else {
			m_MsgTextView.setText( Utility.getString(this, R.string.easy_login_msg_select_service) );
			m_BackButton.setVisibility( View.GONE );
			m_AddSiteButton.setVisibility( View.VISIBLE );
			// The edit link is offered only when there is at least one entry to delete.
			if ( m_arrlistChannel.size() > 0 )
				m_EditTextView.setVisibility( View.VISIBLE );
			else m_EditTextView.setVisibility( View.GONE );
		}
		m_ListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void PreFinish()
	{
		finish();
	}
	
	@Override
	public void onSetModeChange( byte mode, EasyLoginServiceInfo info )
	{
		// Mode 3 closes the input dialog, then looks for an entry whose domain matches ignoring
		// case, e.g. "Example.com" matches "example.com". A match is updated in place; otherwise
		// the info is appended. The list is then re-sorted, the visibilities recomputed and the
		// result saved.
		if( mode == 3 ) {
			if ( m_InputDialogSite != null && m_InputDialogSite.IsOpen() )
				m_InputDialogSite.CloseDialog();

			boolean bNewInfo;

			synchronized ( m_arrlistChannel ) {
				bNewInfo = true;
				for ( int i = 0; i < m_arrlistChannel.size(); i++ ) {
					EasyLoginServiceInfo site = m_arrlistChannel.get( i );
					if ( site.m_strServiceDomain.equalsIgnoreCase( info.m_strServiceDomain ) ) {
						site.Update( info );
						bNewInfo = false;
						break;
					}
				}
				if ( bNewInfo )
					m_arrlistChannel.add( info );

				Collections.sort( m_arrlistChannel, EasyLoginServiceInfo.ComperatorImpl );

				m_ListAdapter.notifyDataSetChanged();
			}

			if ( m_arrlistChannel.size() > 0 )
				m_EditTextView.setVisibility( View.VISIBLE );
			else m_EditTextView.setVisibility( View.GONE );

			if ( m_arrlistChannel.size() > 0 )
				m_NoServiceMsgTextView.setVisibility( View.GONE );
			else m_NoServiceMsgTextView.setVisibility( View.VISIBLE );

			saveSiteInfo();
		}
		else if( mode == 4 ) {
			// Mode 4 starts VideoOfficeMain. A non-empty parameter is parsed as a Uri and attached
			// as the intent data; an empty one leaves the intent without data.
			Intent intentChat = new Intent( this, VideoOfficeMain.class );
			if ( !info.m_strParameter.isEmpty()  ) {
				Uri uriData = Uri.parse( info.m_strParameter );
				intentChat.setData( uriData );
			}
			startActivity( intentChat );
		}
	}

	@Override
	public void onBackPressed()
	{
		// In edit mode, Back only leaves edit mode. Otherwise the activity finishes and
		// m_bBackPressed is set, which makes onDestroy end the process.
		if ( m_bEditMode ) {
			setEditMode( false );
		}
		else {
			super.onBackPressed();
			m_bBackPressed = true;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Assigned before super.onCreate, so getInstance already returns this activity during
		// creation.
		m_pThis = this;
		super.onCreate( savedInstanceState );

		// Fullscreen and no-title are requested before setContentView, because Android accepts
		// requestWindowFeature only before content is added.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION );
		
		setContentView( R.layout.activity_easy_login );
        
		// Maps ko to KOR, ja to JPN, th to THA and vi to VNM. zh with country TW maps to TWN and
		// any other zh to CHN, so zh_HK gives CHN. Every other language keeps ENG.
		String strLanguage = Locale.getDefault().getLanguage();
		String strCountry = Locale.getDefault().getCountry();

		if ( strLanguage != null ) {
			if ( strLanguage.equalsIgnoreCase( "ko" ) ) {
				m_strLangCode = "KOR";
			}
			else if ( strLanguage.equalsIgnoreCase( "ja" ) ) {
				m_strLangCode = "JPN";
			}
			else if ( strLanguage.equalsIgnoreCase( "th" ) ) {
				m_strLangCode = "THA";
			}
			else if ( strLanguage.equalsIgnoreCase( "vi" ) ) {
				m_strLangCode = "VNM";
			}
			else if ( strLanguage.equalsIgnoreCase( "zh" ) ) {
				if ( strCountry != null && strCountry.equalsIgnoreCase( "TW" ) )
					m_strLangCode = "TWN";
				else m_strLangCode = "CHN";
			}
		}
		
		m_arrlistChannel = new ArrayList<>();
		// The adapter is built around the list before it is filled, so loaded entries appear
		// without creating a new adapter.
		m_ListAdapter = new ChannelListAdapter( m_arrlistChannel );
		
		m_TinyDB = new TinyDB( this );
		Global.g_pStartupParam = new StartupParam( this );

        m_MainLayout = (ViewGroup)findViewById( R.id.main_layout );

		// Both dialogs attach to the main layout, so they must be created after setContentView and
		// findViewById.
		m_InputDialogSite = new EasyLoginInputDialog( m_MainLayout, this );
		m_WebLogin = new EasyLoginWebLogin( m_MainLayout, this );
		m_ChannelListView = (ListView)findViewById( R.id.list_channel );
		m_ChannelListView.setAdapter( m_ListAdapter );
		m_ChannelListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

		if ( m_TinyDB != null ) {
			// Reads entries back with the same numbered keys that saveSiteInfo writes. With no
			// stored count the loop body does not run.
			int nSiteNum = m_TinyDB.getInt( "EasyLoginInfoNum" );
			for ( int i = 0; i < nSiteNum; i++ ) {
				EasyLoginServiceInfo site = new EasyLoginServiceInfo();
				
				site.m_strTitleDEF = m_TinyDB.getString( String.format( "EasyLogin_TitleDEF_%03d", i + 1 ) );
				site.m_strTitleENG = m_TinyDB.getString( String.format( "EasyLogin_TitleENG_%03d", i + 1 ) );
				site.m_strTitleKOR = m_TinyDB.getString( String.format( "EasyLogin_TitleKOR_%03d", i + 1 ) );
				site.m_strTitleJPN = m_TinyDB.getString( String.format( "EasyLogin_TitleJPN_%03d", i + 1 ) );
				site.m_strTitleCHN = m_TinyDB.getString( String.format( "EasyLogin_TitleCHN_%03d", i + 1 ) );
				site.m_strTitleTWN = m_TinyDB.getString( String.format( "EasyLogin_TitleTWN_%03d", i + 1 ) );
				site.m_strTitleTHA = m_TinyDB.getString( String.format( "EasyLogin_TitleTHA_%03d", i + 1 ) );
				site.m_strTitleVNM = m_TinyDB.getString( String.format( "EasyLogin_TitleVNM_%03d", i + 1 ) );
				site.m_strServiceDomain = m_TinyDB.getString( String.format( "EasyLogin_ServiceDomain_%03d", i + 1 ) );
				site.m_strTextColor = m_TinyDB.getString( String.format( "EasyLogin_TextColor_%03d", i + 1 ) );
				site.m_strBackColor = m_TinyDB.getString( String.format( "EasyLogin_BackColor_%03d", i + 1 ) );
				site.m_strOverColor = m_TinyDB.getString( String.format( "EasyLogin_OverColor_%03d", i + 1 ) );
				
				site.m_bDirectConnect = m_TinyDB.getBoolean( String.format( "EasyLogin_DirectConnect_%03d", i + 1 ) );
				site.m_strParameter = m_TinyDB.getString( String.format( "EasyLogin_Parameter_%03d", i + 1 ) );
				site.m_lLastAccessTime = m_TinyDB.getLong( String.format( "EasyLogin_LastAccessTime_%03d", i + 1 ) );

				// 有効な情報かの判断をしないと
				if ( site.m_strTitleDEF != null && !site.m_strTitleDEF.isEmpty() ) {
					m_arrlistChannel.add( site );
				}
			}
			
			// Loaded entries are sorted once here; later adds, clicks and merges re-sort them the
			// same way.
			Collections.sort( m_arrlistChannel, EasyLoginServiceInfo.ComperatorImpl );
		}

		m_EditTextView = (TextView)findViewById( R.id.text_function );
		m_EditTextView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				setEditMode( !m_bEditMode );
			}
		} );

		// The edit link and the empty-list message depend on the loaded count. With zero entries
		// the link is hidden and the message is shown.
		if ( m_arrlistChannel.size() > 0 )
			m_EditTextView.setVisibility( View.VISIBLE );
		else m_EditTextView.setVisibility( View.GONE );

		m_MsgTextView = (TextView) findViewById( R.id.text_message );
		m_NoServiceMsgTextView = (TextView) findViewById( R.id.channel_register_text );
		// 情報が一つ以上あれば非表示。
		if ( m_arrlistChannel.size() > 0 )
			m_NoServiceMsgTextView.setVisibility( View.GONE );
		else m_NoServiceMsgTextView.setVisibility( View.VISIBLE );

		m_AddSiteButton = (LinearLayout)findViewById( R.id.btn_add_layout );
		m_AddSiteButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// Opens the input dialog in mode 2 with no existing info; its result comes back
				// through onSetModeChange.
				m_InputDialogSite.OpenDialog( (byte) 2, null );
			}
		});

		m_BackButton = (ImageView)findViewById( R.id.btn_back );
		m_BackButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				setEditMode( false );
			}
		});

		m_BackButton.setVisibility( View.GONE );

        if ( m_ProgressLayout == null )
           	m_ProgressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
       	// Returning true consumes every touch, so while the progress overlay is visible the list
       	// underneath cannot be tapped.
       	m_ProgressLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
       	});
       	// 初期状態ではグレーの幕はおろす
       	m_ProgressLayout.setVisibility(View.GONE);

        // Deferred through the handler so the network check and automatic login run after onCreate
        // has finished building the screen.
        m_hPreStartClient.sendEmptyMessage( 0 );

        // CookieSyncManager を利用するのは API レベル 20 以下
		if ( Build.VERSION.SDK_INT < 21 /* Build.VERSION_CODES.LOLLIPOP */ )
			CookieSyncManager.createInstance( this );
	}

	/**
	 * Hides and drops the progress overlay and closes the input dialog if it is open. When the
	 * activity was left with Back, the process exits with status 0.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( null != m_ProgressLayout )
		{
			if ( m_ProgressLayout.getVisibility() != View.GONE )
				m_ProgressLayout.setVisibility( View.GONE );

			m_ProgressLayout = null;
		}
		
		if ( m_InputDialogSite != null && m_InputDialogSite.IsOpen() ) {
			m_InputDialogSite.CloseDialog();
			m_InputDialogSite = null;
		}

		if ( m_bBackPressed )
			System.exit( 0 );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// CookieSyncManager is created in onCreate only below API 21, so pause and resume touch it
		// only under the same check; here syncing stops while the activity is paused.
		if ( Build.VERSION.SDK_INT < 21 /* Build.VERSION_CODES.LOLLIPOP */ ) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			cookieSyncManager.stopSync();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( Build.VERSION.SDK_INT < 21 /* Build.VERSION_CODES.LOLLIPOP */ ) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			// Syncing restarts on resume under the same API check used in onCreate and onPause.
			cookieSyncManager.startSync();
		}
	}

	/**
	 * Binds each entry to a row with a pressed-state colored background, a localized title and a
	 * delete button. It reads the activity's edit flag and handlers directly.
	 */
	class ChannelListAdapter extends BaseAdapter
	{
		private ArrayList<EasyLoginServiceInfo> m_arrlistChannel = null;
		
		public ChannelListAdapter( ArrayList<EasyLoginServiceInfo> arrlistChannel )
		{
			m_arrlistChannel = arrlistChannel;
		}
		
		@Override
		public int getCount()
		{
			return m_arrlistChannel.size();
		}

		@Override
		public EasyLoginServiceInfo getItem( int position )
		{
			return m_arrlistChannel.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		//--------------------------------------------------------
		// 削除ボタン押下時の処理
		//--------------------------------------------------------
		public void DeleteButtonsetOnClick( String strDeleteSite, final int position ) {

			
			// Builds a themed yes/no confirmation whose message has the entry's title inserted
			// into the format string. Either answer leaves edit mode.
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper( EasyLoginActivity.getInstance(), R.style.DefaultMaterialDialog );
			AlertDialog.Builder builder = new AlertDialog.Builder( themeWrapper );

			builder.setTitle( Utility.getString( EasyLoginActivity.getInstance(), R.string.easy_login_title_delete_service ) );

			String strMsg = String.format( Utility.getString( EasyLoginActivity.getInstance(), R.string.easy_login_msg_confirm_delete_service ), strDeleteSite );
			builder.setMessage( strMsg );

			builder.setPositiveButton( Utility.getString( EasyLoginActivity.getInstance(), R.string.select_yes ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int whichButton )
				{
					dialog.dismiss();
					// Removes by the position captured when the row was bound, under the list
					// lock. The empty-list message is then updated, edit mode left (which also
					// refreshes the list), and the shortened list saved.
					synchronized ( m_arrlistChannel ) {
						m_arrlistChannel.remove( position );
						if ( m_arrlistChannel.size() > 0 ) {
							m_NoServiceMsgTextView.setVisibility( View.GONE );
						}
						else m_NoServiceMsgTextView.setVisibility( View.VISIBLE );
					}
					setEditMode( false );

					saveSiteInfo();
					return;
				}
			});

			builder.setNegativeButton( Utility.getString( EasyLoginActivity.getInstance(), R.string.select_no ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton )
				{
					dialog.dismiss();
					setEditMode( false );
					return;
				}
			});

			Dialog dialog = builder.create();
			// An AlertDialog's buttons exist only once it is shown, so their bold 16sp styling is
			// applied in the show listener.
			dialog.setOnShowListener( new DialogInterface.OnShowListener() {
				@Override
				public void onShow( DialogInterface dialog )
				{
					Button btnPos = (( AlertDialog )dialog).getButton( Dialog.BUTTON_POSITIVE );
					btnPos.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					btnPos.setTextSize( 16 );
					Button btnNeg = (( AlertDialog )dialog).getButton( Dialog.BUTTON_NEGATIVE );
					btnNeg.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					btnNeg.setTextSize( 16 );
					return;
				}
			});
			dialog.show();
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView( final int position, View view, ViewGroup parent )
		{
			LayoutInflater layoutInflater = getInstance().getLayoutInflater();
			ViewHolder holder;

			// A new row gets a ViewHolder stored as its tag. A recycled row reuses its holder, and
			// in that branch the delete button is shown or hidden to match m_bEditMode.
			if ( null == view )
			{
				holder = new ViewHolder();

				view = layoutInflater.inflate( R.layout.channel_listview_item, null );
				holder.layoutItem = (RelativeLayout) view.findViewById( R.id.channel_layout );
				holder.txtViewTitle = (TextView) view.findViewById( R.id.channel_text );
				holder.deleteButton = (Button) view.findViewById( R.id.btn_delete );

				view.setTag( holder );
			}
			else
			{
				holder = ( ViewHolder ) view.getTag();
				if ( holder != null && holder.deleteButton != null )
				{
					if ( m_bEditMode )
						holder.deleteButton.setVisibility( View.VISIBLE );
					else
						holder.deleteButton.setVisibility( View.GONE );
				}
			}
			if ( holder.layoutItem != null ) {
				// Colors come from the entry's stored strings through Color.parseColor, which
				// throws IllegalArgumentException for a string it cannot parse.
				int colorOver = Color.parseColor( m_arrlistChannel.get( position ).m_strOverColor );
				int colorBack = Color.parseColor( m_arrlistChannel.get( position ).m_strBackColor );
				
				// A gradient with two equal colors draws a solid fill, used here to get a rounded
				// rectangle with a corner radius of 5 pixels.
				int[] colorsOver = new int[] { colorOver, colorOver };
				int[] colorsBack = new int[] { colorBack, colorBack };

				GradientDrawable gradientOver = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsOver);
				GradientDrawable gradientBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsBack);

				gradientOver.setCornerRadius(5);
				gradientBack.setCornerRadius(5);
				StateListDrawable background = new StateListDrawable();

				// StateListDrawable uses the first state set that matches. The pressed state is
				// added first; the empty set matches any state, so it is added last as the
				// fallback.
				int [] iOver = {android.R.attr.state_pressed};
				int [] iBack = {};
				background.addState(iOver, gradientOver);
				background.addState(iBack, gradientBack);

				Compat.setBackgroundDrawable(holder.layoutItem, background);
			}
			holder.txtViewTitle.setText( m_arrlistChannel.get( position ).getTitle( getInstance().getLangCode() ) );

			if ( holder.deleteButton != null )
			{
				// The listener captures this binding's position and passes the localized title to
				// the confirmation dialog.
				holder.deleteButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view )
					{
						DeleteButtonsetOnClick( m_arrlistChannel.get( position ).getTitle( getInstance().getLangCode() ), position );
					}
				});
			}

			// A tap opens the web login when the domain is non-empty, then records the access
			// time. The list is re-sorted, saved and refreshed, so the tapped entry may move.
			view.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					EasyLoginServiceInfo info = m_arrlistChannel.get( position );
					if ( info != null ) {
						String strTitle = info.getTitle( getLangCode() );
						String strDomain = info.m_strServiceDomain;
						if ( strDomain != null && !strDomain.isEmpty() ) {
							m_WebLogin.OpenDialog( strTitle, strDomain, m_arrlistChannel.get( position ), null );
						}
						
						info.setAccessTime();
						synchronized ( m_arrlistChannel ) {
							Collections.sort( m_arrlistChannel, EasyLoginServiceInfo.ComperatorImpl );

							saveSiteInfo();
	
							m_ListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			return view;
		}

		/**
		 * Caches the row's child views so a recycled row is not searched again with findViewById.
		 */
		class ViewHolder
		{
			RelativeLayout layoutItem;
			TextView txtViewTitle;
			Button deleteButton;
		}
	}

	/**
	 * Set only by onBackPressed and read in onDestroy to decide whether to call System.exit.
	 */
	private boolean m_bBackPressed = false;
}
