/*
 * Carries a directory path, a list of names and a count between activities as a Parcelable. The
 * Parcel constructor must read the fields in the same order writeToParcel writes them: path,
 * names, count.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * FilePickerActivity's result: the directory (ending with a separator) and the names picked in it.
 */
public class FilePickerParcelObject implements Parcelable
{
	public String m_strPath;
	public ArrayList<String> m_arrNames;
	/**
	 * Set from the names' size by FilePickerActivity. It is still sent separately, so a reader
	 * should not assume the two always agree.
	 */
	public int m_nCount;

	public FilePickerParcelObject(String strPath, ArrayList<String> arrNames, int nCount)
	{
		m_strPath = strPath;
		m_arrNames = arrNames;
		m_nCount = nCount;
	}

	private FilePickerParcelObject(Parcel in)
	{
		m_strPath = in.readString();
		m_arrNames = in.createStringArrayList();
		m_nCount = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_strPath);
		dest.writeStringList(m_arrNames);
		dest.writeInt(m_nCount);
	}

	public static final Parcelable.Creator<FilePickerParcelObject> CREATOR = new Parcelable.Creator<FilePickerParcelObject>() {
		@Override
		public FilePickerParcelObject createFromParcel(Parcel in) { return new FilePickerParcelObject(in); }

		@Override
		public FilePickerParcelObject[] newArray(int size) { return new FilePickerParcelObject[size]; }
	};
}
