/*
 * Draws each shared-file row for the file-share dialog: the file name, coloured by selection, a
 * type icon chosen from the extension, a delete button and a progress bar. It reads the dialog's
 * own list directly, and the dialog pushes the highlighted index in through
 * setSelectedItemPosition. Delete taps go back to the dialog with the row index.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.ProgressLayout;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Adapter for the shared file list.
 */
public class FileShareListAdapter extends BaseAdapter {

    /**
     * The same list object the dialog changes, so counts and rows always reflect its current
     * contents.
     */
    private ArrayList<FileInfo> m_MenuListItems = null;

    private FileShareDialog m_Parent = null;

    public FileShareListAdapter(ArrayList<FileInfo> arrFileInfo, FileShareDialog parent) {
        m_MenuListItems = arrFileInfo;
        m_Parent = parent;
    }

    @Override
    public int getCount() {
        return m_MenuListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_MenuListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id changes when earlier rows are removed.
        return position;
    }

    @SuppressLint({"DefaultLocale", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, and every field below is set again on each call so no old
        // row's data shows through.
        if (convertView == null) {

            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) Global.getMainActivity().getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_fileshare_info, null);
        }

        try {

            final FileInfo fInfo = m_MenuListItems.get(position);

            TextView FileNameText = (TextView) convertView.findViewById(R.id.text_file_name);
            FileNameText.setText(fInfo.fileName);

            if (m_nSelectedItemPosition == position)
                FileNameText.setTextColor(Color.WHITE);
            else
                FileNameText.setTextColor(Color.parseColor("#282829"));

            String extName = Utility.getFileExtension(fInfo.fileName); // 파일의 확장자명을 추출한다
            ImageView iconView = (ImageView) convertView.findViewById(R.id.img_filetype);

            // Matching is a case-sensitive substring test checked in this order, so an extension
            // that contains none of these strings falls to the generic icon.
            if (extName.contains("pdf")) // PDF 포맷의 파일일 경우
                iconView.setImageResource(R.drawable.icon_file_pdf);
            else if (extName.contains("jpg") || extName.contains("bmp"))
                iconView.setImageResource(R.drawable.icon_file_image);
            else if (extName.contains("ppt") || extName.contains("pptx"))
                iconView.setImageResource(R.drawable.icon_file_ppt);
            else if (extName.contains("xls") || extName.contains("xlsx"))
                iconView.setImageResource(R.drawable.icon_file_xls);
            else if (extName.contains("doc") || extName.contains("docx"))
                iconView.setImageResource(R.drawable.icon_file_doc);
            else if (extName.contains("mp4") || extName.contains("avi") || extName.contains("mkv") || extName.contains("wmv"))
                iconView.setImageResource(R.drawable.icon_file_movie);
            else if (extName.contains("mp3") || extName.contains("ogg"))
                iconView.setImageResource(R.drawable.icon_file_music);
            else if (extName.contains("txt"))
                iconView.setImageResource(R.drawable.icon_file_txt);
            else
                iconView.setImageResource(R.drawable.icon_file);


            Button btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
            // A non-focusable button keeps row taps reaching the list's item click listener.
            btnDelete.setFocusable(false);
            // A new listener on each bind captures this row's current position for the delete
            // request.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_Parent.OnDeleteButtonCliecked(position);
                }
            });

            // The delete button is shown only while Global.g_bIsCaptain is set; otherwise it is
            // removed from the layout.
            if (Global.g_bIsCaptain)
                btnDelete.setVisibility(View.VISIBLE);
            else
                btnDelete.setVisibility(View.GONE);


            ProgressLayout progressLayout = (ProgressLayout) convertView.findViewById(R.id.progressLayout);
            if (fInfo.bProgress) {
                progressLayout.setMaxProgress(fInfo.fileSize);
                progressLayout.setCurrentProgress(fInfo.progressValue);
                // A finished transfer resets the bar and clears the entry's flag, so later binds
                // show an empty bar; for example, 2048 of 2048 draws 0.
                if (fInfo.progressValue >= fInfo.fileSize) {
                    progressLayout.setCurrentProgress(0);
                    fInfo.bProgress = false;

                }
            } else {
                progressLayout.setMaxProgress(fInfo.fileSize);
                progressLayout.setCurrentProgress(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Only stores the index; the caller must notify or invalidate the list for the highlight to
     * change.
     */
    public void setSelectedItemPosition(int nSelectedItemPosition) {

        m_nSelectedItemPosition = nSelectedItemPosition;
    }

    /**
     * -1 means no row is drawn as selected.
     */
    private int m_nSelectedItemPosition = -1;

}
