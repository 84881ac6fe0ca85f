/*
 * Builds its whole UI in code: a path line, a row of buttons chosen by intent extras, and a list
 * of one directory. load() is the single place that changes the directory. It refills the shared
 * file list, sorts it, drops list choices and refreshes the path, and the Up, Sort and New folder
 * buttons and folder clicks all go through it. In single mode a file click returns at once. In
 * multi mode the OK button collects the checked files. Both paths end in returnResult(), which
 * sends the current directory and the file names back.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Lists one directory (folders first) and returns the picked file(s) as a FilePickerParcelObject.
 * Extras: StartDirectory, FilterListed (extensions), OnlyOneItem, ViewType (1 = with size and
 * date), DisableNewFolderButton, DisableSortButton, EnableCancelButton.
 */
public class FilePickerActivity extends Activity
{
	/**
	 * Backing list shared with the adapter, so it must be changed only in place and followed by
	 * notifyDataSetChanged().
	 */
	private final ArrayList<File> m_Files = new ArrayList<File>();
	private File m_CurrentDir = null;
	private String[] m_Filter = null;
	private boolean m_bOnlyOne = false;
	private boolean m_bDetails = false;
	private boolean m_bSortByDate = false;
	private TextView m_PathText = null;
	private ListView m_ListView = null;
	private ArrayAdapter<File> m_Adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_bOnlyOne = intent.getBooleanExtra("OnlyOneItem", false);
		// Any ViewType other than 1 shows names only.
		m_bDetails = intent.getIntExtra("ViewType", 0) == 1;
		m_Filter = intent.getStringArrayExtra("FilterListed");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		m_PathText = new TextView(this);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		m_PathText.setPadding(pad, pad, pad, pad);
		root.addView(m_PathText);

		LinearLayout bar = new LinearLayout(this);
		addButton(bar, "Up", v -> {
			// getParentFile() is null at the filesystem root, where Up does nothing.
			File parent = m_CurrentDir.getParentFile();
			if (parent != null)
				load(parent);
		});
		if (!intent.getBooleanExtra("DisableNewFolderButton", false))
			addButton(bar, "New folder", v -> askNewFolder());
		if (!intent.getBooleanExtra("DisableSortButton", false))
			addButton(bar, "Sort", v -> {
				m_bSortByDate = !m_bSortByDate;
				load(m_CurrentDir);
			});
		if (intent.getBooleanExtra("EnableCancelButton", false))
			addButton(bar, getString(android.R.string.cancel), v -> {
				setResult(RESULT_CANCELED);
				finish();
			});
		// Single mode has no OK button because a click on a file already returns it.
		if (!m_bOnlyOne)
			addButton(bar, getString(android.R.string.ok), v -> returnChecked());
		root.addView(bar);

		m_ListView = new ListView(this);
		m_ListView.setId(android.R.id.list);
		m_ListView.setChoiceMode(m_bOnlyOne ? AbsListView.CHOICE_MODE_NONE : AbsListView.CHOICE_MODE_MULTIPLE);
		int nRowLayout = m_bOnlyOne ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice;
		m_Adapter = new ArrayAdapter<File>(this, nRowLayout, m_Files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = (TextView) super.getView(position, convertView, parent);
				File f = getItem(position);
				// Folders get a trailing separator so they can be told apart from files in plain
				// mode.
				String strText = f.isDirectory() ? f.getName() + File.separator : f.getName();
				if (m_bDetails)
					strText += "\n" + (f.isDirectory() ? "" : Formatter.formatShortFileSize(getContext(), f.length()) + "  ")
							+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(f.lastModified()));
				row.setText(strText);
				return row;
			}
		};
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener((parent, view, position, id) -> {
			File f = m_Files.get(position);
			if (f.isDirectory())
				load(f);
			else if (m_bOnlyOne) {
				ArrayList<String> names = new ArrayList<String>();
				names.add(f.getName());
				returnResult(names);
			}
		});
		root.addView(m_ListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		String strStart = intent.getStringExtra("StartDirectory");
		File dir = (strStart != null) ? new File(strStart) : null;
		// A missing or non-directory start path falls back to external storage.
		load((dir != null && dir.isDirectory()) ? dir : Environment.getExternalStorageDirectory());
	}

	private void addButton(LinearLayout bar, String strText, View.OnClickListener listener)
	{
		Button button = new Button(this);
		button.setText(strText);
		button.setOnClickListener(listener);
		bar.addView(button);
	}

	private boolean isListed(File f)
	{
		// Hidden entries are left out, folders included.
		if (f.getName().startsWith("."))
			return false;
		// Folders always pass so the user can walk into them. With no filter every file passes.
		// With filter {"mp4"}, "Clip.MP4" passes because both sides are lower-cased.
		if (f.isDirectory() || m_Filter == null)
			return true;
		String strName = f.getName().toLowerCase(Locale.US);
		for (String ext : m_Filter)
			if (ext != null && strName.endsWith("." + ext.toLowerCase(Locale.US)))
				return true;
		return false;
	}

	private void load(File dir)
	{
		m_CurrentDir = dir;
		m_Files.clear();
		// listFiles() returns null for an unreadable directory, which then shows as empty.
		File[] children = dir.listFiles();
		if (children != null)
			for (File f : children)
				if (isListed(f))
					m_Files.add(f);
		// Folders always come first. Within each group entries are sorted newest-first when
		// sorting by date, or else by name ignoring case.
		Collections.sort(m_Files, (a, b) -> {
			if (a.isDirectory() != b.isDirectory())
				return a.isDirectory() ? -1 : 1;
			if (m_bSortByDate)
				return Long.compare(b.lastModified(), a.lastModified());
			return a.getName().compareToIgnoreCase(b.getName());
		});
		// Checked positions index the old list, so they are cleared before the new contents are
		// shown.
		m_ListView.clearChoices();
		m_Adapter.notifyDataSetChanged();
		m_PathText.setText(dir.getAbsolutePath());
	}

	private void askNewFolder()
	{
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("New folder")
				.setView(edit)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					String strName = edit.getText().toString().trim();
					// Names with a separator are refused so the folder is made only in the current
					// directory. mkdir() also fails if the name already exists.
					if (strName.length() > 0 && !strName.contains(File.separator) && new File(m_CurrentDir, strName).mkdir())
						load(m_CurrentDir);
					else
						Toast.makeText(this, "Cannot create folder " + strName, Toast.LENGTH_SHORT).show();
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void returnChecked()
	{
		ArrayList<String> names = new ArrayList<String>();
		SparseBooleanArray checked = m_ListView.getCheckedItemPositions();
		// The sparse array can hold unchecked positions with a false value, hence the valueAt()
		// test.
		for (int i = 0; checked != null && i < checked.size(); i++) {
			File f = m_Files.get(checked.keyAt(i));
			// Checked folders are skipped, since only files are returned.
			if (checked.valueAt(i) && f.isFile())
				names.add(f.getName());
		}
		// Nothing returned keeps the picker open.
		if (names.isEmpty())
			return;
		returnResult(names);
	}

	private void returnResult(ArrayList<String> names)
	{
		String strPath = m_CurrentDir.getAbsolutePath();
		// The separator is ensured so a caller can build full paths as path + name, even at a root
		// that already ends with one.
		if (!strPath.endsWith(File.separator))
			strPath += File.separator;
		Intent data = new Intent();
		// The result is stored under the class's canonical name, which the caller must use as the
		// extra key.
		data.putExtra(FilePickerParcelObject.class.getCanonicalName(), new FilePickerParcelObject(strPath, names, names.size()));
		setResult(RESULT_OK, data);
		finish();
	}
}
