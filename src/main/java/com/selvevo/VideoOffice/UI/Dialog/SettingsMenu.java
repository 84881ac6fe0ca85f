/*
 * Builds and shows a pop-out menu of conference actions beside an anchor view, then routes a
 * tapped row to the matching global dialog or manager. OpenDialog assembles the rows from
 * StartupParam flags and the user's authority, binds them to a ListView through the inner adapter,
 * and sizes and positions the menu layout. MenuClickListener switches on each row's stored id
 * rather than its position, runs the action and then calls CloseDialog. m_DialogLayout marks the
 * open state. CloseDialog nulls it, so the next OpenDialog rebuilds the rows and re-reads every
 * flag.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * One instance drives one menu. Views are looked up from Global.g_pVOMain only when OpenDialog
 * runs, not in the constructor.
 */
public class SettingsMenu
{
    private ListView                    m_viewMenuList      = null;
    /**
     * Obtained again on every open and recycled once the rows are built. The rows pick icons by
     * fixed index into this array.
     */
    private TypedArray                  m_arrMenuIcons      = null;
    /**
     * Rebuilt on each open. Add order is display order, and each item's id is the action code that
     * the click listener switches on.
     */
    private ArrayList<MenuListItem>     m_arrMenuItems      = null;
    private SettingsMenuListAdapter     m_menuListAdapter   = null;
    /**
     * Non-null only while the menu is shown. OpenDialog does nothing while it is set, so a second
     * open call leaves the current rows and position unchanged.
     */
    private RelativeLayout              m_DialogLayout      = null;
    private View                        m_ParentView        = null;
    private TextView                    m_VersionText       = null;

    private boolean                     m_bIsOpen           = false;
    /**
     * Read once in the constructor. It only widens the horizontal gap between the anchor and the
     * menu.
     */
    private boolean                     m_bIsTablet         = false;
    /**
     * One menu row. type picks the row layout (0 for a normal row, 1 for the version footer) and
     * id is the action code used by MenuClickListener.
     */
    class MenuListItem
    {
        private String title;
        private int    icon;
        private int    type;
        private int    id;

        public MenuListItem(String title, int icon, int id, int type)
        {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.type = type;
        }
        /**
         * bUseBadge and strBadge are accepted but not stored, so this builds the same item as the
         * four-argument constructor.
         */
        public MenuListItem(String title, int icon, boolean bUseBadge, String strBadge, int id, int type)
        {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.type = type;
        }
        public int getIcon()
        {
            return this.icon;
        }
        public int getId()
        {
            return this.id;
        }
        public String getTitle()
        {
            return this.title;
        }
        public void setIcon(int icon)
        {
            this.icon = icon;
        }
        public void setTitle(String title)
        {
            this.title = title;
        }
    }

    /**
     * Holds the same ArrayList reference passed in, so the adapter shows whatever rows OpenDialog
     * put in m_arrMenuItems.
     */
    class SettingsMenuListAdapter extends BaseAdapter
    {
        private Context                 m_Context           = null;
        private ArrayList<MenuListItem> m_MenuListItems     = null;

        public SettingsMenuListAdapter( Context context, ArrayList<MenuListItem> menuListItems )
        {
            this.m_Context          = context;
            this.m_MenuListItems    = menuListItems;
        }

        @Override
        public int getCount()
        {
            return m_MenuListItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_MenuListItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the item's action id, not the position. Optional rows shift positions, but
            // the click handler still gets the right action: with lobby mode on, position 0 has id
            // 8.
            return m_MenuListItems.get(position).getId();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int nType = m_MenuListItems.get(position).type;
            // Inflates only when the ListView offers no recycled view. The row type chooses
            // list_item_settings_menu or the footer layout, and a null parent means the root's
            // layout params from XML are not applied.
            if( convertView == null )
            {
                LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if( nType == 0 )
                {
                    convertView = inflater.inflate(R.layout.list_item_settings_menu, null);
                }
                else if( nType ==1 )
                {
                    convertView = inflater.inflate(R.layout.list_item_settings_menu_footer, null);
                }
            }

            // Each child lookup is null-checked, so a layout missing the icon or title view still
            // returns a row with the remaining fields filled.
            if( nType == 0 )
            {
                ImageView imgIcon = convertView.findViewById(R.id.icon);
                if( imgIcon != null )
                    imgIcon.setImageResource(m_MenuListItems.get(position).getIcon());

                TextView txtTitle = convertView.findViewById(R.id.title);
                if( txtTitle != null )
                    txtTitle.setText(m_MenuListItems.get(position).getTitle());
            }
            else if( nType == 1 )
            {
                TextView txtTitle = convertView.findViewById(R.id.version_title);
                if( txtTitle != null )
                    txtTitle.setText(m_MenuListItems.get(position).getTitle());
            }
            return convertView;
        }
    }
    private class MenuClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Maps the tapped position back to the action id through the adapter, so the cases
            // below match the ids given in OpenDialog.
            long item_id = parent.getAdapter().getItemId(position);

            switch( (int)item_id )
            {

                case 0: //User Info
                    if( Global.g_pUserInfoDialog != null )
                        Global.g_pUserInfoDialog.OpenDialog();
                    break;

                case 1: //Settings
                    if( Global.g_pSettingsDialog != null )
                        Global.g_pSettingsDialog.OpenDialog();
                    break;

                case 2: //Conference Information
                    if( Global.g_pConfInfoDialog != null )
                        Global.g_pConfInfoDialog.OpenDialog();
                    break;

                case 3: //Authority Request
                    if( Global.g_pVOManager != null )
                        Global.g_pVOManager.Send_CRR();
                    break;

                case 4: //Right Setting
                    // The Right Setting row is added unconditionally, so the captain check happens
                    // here. Everyone else gets a no-authority toast instead of the dialog.
                    if(  Global.g_bIsCaptain )
                    {
                        if( Global.g_pAuthoritySettingDialog != null )
                            Global.g_pAuthoritySettingDialog.OpenDialog();
                    }
                    else
                    {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;

                case 5: //Phone Call
                    // Repeats the same two conditions that decide whether this row is added at
                    // all.
                    if( StartupParam.m_bUseIPPBXCall && Global.g_MyAuthority.bCallTelephone)
                    {
                        if( Global.g_pPhoneCallDialog != null )
                            Global.g_pPhoneCallDialog.OpenDialog();
                    }
                    else
                    {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;

                case 6: //SIP Call
                    if( StartupParam.m_bUseSIPCall && Global.g_MyAuthority.bCallPolycom  )
                    {
                        if( Global.g_pSipCallDialog != null )
                            Global.g_pSipCallDialog.OpenDialog();
                    }
                    else
                    {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;

                case 7: //Screen Share
                    // Acts as a toggle. The row's label was chosen from IsRunning at open time,
                    // and the tap stops or starts sharing from the current state; starting passes
                    // the room number parsed from the global string.
                    if( Global.g_pMyDesktopSharing != null )
                    {
                        if( Global.g_pMyDesktopSharing.IsRunning() )
                        {
                            Global.g_pMyDesktopSharing.StopDesktopShare();
                        }
                        else
                        {
                            Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(Global.g_RoomNO), false);
                        }
                    }
                    break;

                case 8: //Lobby
                    if( Global.g_pVideoOfficeLobby != null )
                    {
                        // Only acts when the lobby is not already open. It closes an open chat
                        // dialog and shows the progress circle before the lobby opens via
                        // OpenDialogDelay(1).
                        if( !Global.g_pVideoOfficeLobby.IsOpen() )
                        {
                            if( Global.g_pChatDialog != null && Global.g_pChatDialog.IsOpen() )
                            {
                                Global.g_pChatDialog.CloseDialog();
                            }

                            if( Global.g_pCircleProgressDialog != null )
                            {
                                Global.g_pCircleProgressDialog.Show();
                            }

                            Global.g_pVideoOfficeLobby.OpenDialogDelay(1);
                        }
                    }
                    break;

                case 9: //File Share
                    if( Global.g_pFileShareDialog != null )
                    {
                        Global.g_pFileShareDialog.OpenDialog();
                    }
                    break;

                case 10: //Conference Quit
                    if( Global.g_pVOMain != null )
                    {
                        Global.g_pVOMain.ShowQuitDialog();
                    }
                    break;

                case 11: //User Invite
                    if( Global.g_pUserInviteDialog != null )
                    {
                        Global.g_pUserInviteDialog.OpenDialog();
                    }
                    break;

                default:
                    break;
            }
            // Runs after every case, including unknown ids, so any tap dismisses the menu.
            CloseDialog();
        }
    }

    /**
     * Keeps the parent view, whose context later feeds the adapter, and caches the tablet check.
     */
    public SettingsMenu( View parentView )
    {
        this.m_ParentView = parentView;
        m_bIsTablet = Utility.isTabletDevice();
    }

    /**
     * Hiding and nulling the layout makes the next OpenDialog rebuild everything. The settings
     * button is unchecked even when the menu was already closed; this dereferences
     * Global.g_pVOMain without a null check.
     */
    public void CloseDialog()
    {
        if( m_DialogLayout != null )
        {
            m_DialogLayout.setVisibility(View.GONE);
            m_DialogLayout = null;
            this.m_bIsOpen = false;
        }

        if( Global.g_pVOMain.m_SettingsButton != null )
        {
            Global.g_pVOMain.m_SettingsButton.setChecked(false);
        }
    }

    public boolean IsOpen()
    {
        return this.m_bIsOpen;
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog(View anchorView)
    {
        if( this.m_DialogLayout == null )
        {
            // The second argument of each getResourceId below is the fallback returned when an
            // index has no resource.
            m_arrMenuIcons = Global.g_pVOMain.getResources().obtainTypedArray(R.array.menu_list_icons);
            if( m_arrMenuIcons != null )
            {
                m_arrMenuItems = new ArrayList< MenuListItem >();

                // Rows are added in display order. Lobby comes first when enabled, and the quit
                // row is added last.
                if( StartupParam.m_bUseLobbyMode )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.MLMSG_311),
                            m_arrMenuIcons.getResourceId( 11, -1 ), 8, 0));
                }

                m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_user_info),
                        m_arrMenuIcons.getResourceId( 0, -1 ), 0, 0));

                if( StartupParam.m_bInviteVisible )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_user_invite),
                            m_arrMenuIcons.getResourceId( 13, -1 ), 11, 0));
                }

                if( !StartupParam.m_bObserverMode )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_authority_request),
                            m_arrMenuIcons.getResourceId( 1, -1 ), 3, 0));
                }

                m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_conf_info),
                        m_arrMenuIcons.getResourceId( 4, -1 ), 2, 0));

                m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_right_setting),
                        m_arrMenuIcons.getResourceId( 6, -1 ), 4, 0));

                // The Phone and SIP rows appear only when the feature flag and the matching
                // authority are both set, the same checks the click handler repeats.
                if( StartupParam.m_bUseIPPBXCall && Global.g_MyAuthority.bCallTelephone )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_phone_call),
                            m_arrMenuIcons.getResourceId( 7, -1 ), 5, 0));
                }

                if( StartupParam.m_bUseSIPCall && Global.g_MyAuthority.bCallPolycom )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_sip_call),
                            m_arrMenuIcons.getResourceId( 8, -1 ), 6, 0));
                }

                // The label (stop vs. start sharing) is fixed when the rows are built. Both
                // variants use id 7, and the handler decides the action from the live state.
                if( StartupParam.m_bUseMyDesktopSharing && Global.g_pMyDesktopSharing != null )
                {
                    if( Global.g_pMyDesktopSharing.IsRunning() )
                    {
                        m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.MLMSG_281),
                                m_arrMenuIcons.getResourceId( 10, -1 ), 7, 0));
                    }
                    else
                    {
                        m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.MLMSG_280),
                                m_arrMenuIcons.getResourceId( 9, -1 ), 7, 0));
                    }
                }

                if( StartupParam.m_bSupportFileSharing && StartupParam.m_bUseFileSharing )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_file_share),
                            m_arrMenuIcons.getResourceId( 12, -1 ), 9, 0));
                }

                if( !StartupParam.m_bObserverMode )
                {
                    m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_option),
                            m_arrMenuIcons.getResourceId( 3, -1 ), 1, 0));
                }

                m_arrMenuItems.add(new MenuListItem(   Utility.getString(R.string.menu_conf_quit),
                        m_arrMenuIcons.getResourceId( 5, -1 ), 10, 0));

                // Releases the typed array. No icon lookups may follow this call, which is why
                // every row is built first.
                m_arrMenuIcons.recycle();
            }

            // Sets the footer text in the activity's version_title view, separate from the list
            // rows.
            if( Global.g_strAPKVersion != null )
            {
                String strVersion = String.format("VideoOffice Android %s", Global.g_strAPKVersion );

                m_VersionText = Global.g_pVOMain.findViewById(R.id.version_title);
                m_VersionText.setText(strVersion);
            }

            this.m_viewMenuList = Global.g_pVOMain.findViewById(R.id.list_slidermenu);
            // A new listener and adapter are attached on each open because the rows were rebuilt.
            this.m_viewMenuList.setOnItemClickListener(new MenuClickListener());
            this.m_menuListAdapter = new SettingsMenuListAdapter(this.m_ParentView.getContext(), m_arrMenuItems );
            this.m_viewMenuList.setAdapter(this.m_menuListAdapter);
            this.m_viewMenuList.setFooterDividersEnabled(false);


            this.m_DialogLayout = (RelativeLayout) Global.g_pVOMain.findViewById(R.id.layout_menu);
            this.m_DialogLayout.setBackgroundResource(R.drawable.settings_menu_border_shadow);

            // Estimated height, counting each row as its dimen plus 4dp. For example, with 52px
            // rows, 4dp as 8px, 10 rows and a 40px footer, the menu height is 40 + 60*10 = 600 and
            // the half-height adjust is 300.
            int nListHeight = Utility.dipToPixels(4) +
                    (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_height);
            int nFooterHeight = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_version_layout_height);
            int nMenuHeight = nFooterHeight + (nListHeight * m_arrMenuItems.size());
            float fRelativeCoord = nMenuHeight / 2.0f;
            int   nHeightAdjust = (int)fRelativeCoord;

            int[] locations = new int[2];
            // Window coordinates of the anchor. Its right edge sets the menu's left margin.
            anchorView.getLocationInWindow(locations);

            Rect offsetViewBounds = new Rect(
                    locations[0],
                    locations[1],
                    locations[0] + anchorView.getWidth(),
                    locations[1] + anchorView.getHeight());

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) this.m_DialogLayout.getLayoutParams();

            Float fWidthAdjust = 8.0f;

            if( this.m_bIsTablet )
            {
                fWidthAdjust = 10.0f;
            }

            // Places the menu just right of the anchor, 8dp away or 10dp on tablets.
            layoutParams.leftMargin = offsetViewBounds.right + Utility.dipToPixels(fWidthAdjust);

            int nScreenHeight = Global.g_pVOMain.getActivityHeight();
            if( nScreenHeight > nMenuHeight )
            {
                // The anchor top cancels out, leaving nScreenHeight/2 - nHeightAdjust, so the menu
                // is centred vertically whatever the anchor's height. Example: a 1000px screen and
                // a 600px menu give 500 - 300 = 200.
                layoutParams.topMargin = offsetViewBounds.top - nHeightAdjust - (offsetViewBounds.top - (nScreenHeight/2));
            }
            else
            {
                // A menu at least as tall as the activity is pinned to the top edge.
                layoutParams.topMargin = 0;
            }

            // Only the listed language codes override the width. Any other code, or a null or
            // empty one, keeps the width already in the layout params; "zhTW" reuses the zh width.
            if( Global.g_strDispLanguage != null && !Global.g_strDispLanguage.isEmpty() )
            {
                if( Global.g_strDispLanguage.equalsIgnoreCase("ko"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_ko);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("ja"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_jp);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("th"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_th);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("tr"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_tr);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("vi"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_vi);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("zh"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_zh);
                }
                else if( Global.g_strDispLanguage.equalsIgnoreCase("zhTW"))
                {
                    layoutParams.width = (int)Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_zh);
                }
            }
            // Params must be applied before the layout becomes visible, and the open flag is set
            // last.
            this.m_DialogLayout.setLayoutParams( layoutParams );
            this.m_DialogLayout.setVisibility(View.VISIBLE);
            this.m_bIsOpen = true;
        }
    }

}
