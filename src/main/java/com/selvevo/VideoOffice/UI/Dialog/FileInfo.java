/*
 * Plain holder for a file's name and int size, plus a progress value and a boolean flag, all set
 * by the constructor.
 */
package com.selvevo.VideoOffice.UI.Dialog;

class FileInfo
{
	String		fileName = "";
	int			fileSize = 0;
	
	int 		progressValue = 0;
	boolean		bProgress = false;
	
	public FileInfo(String szFileName, int nFileSize, int nProgress, boolean bFlag)
	{
		this.fileName = szFileName;
		this.fileSize = nFileSize;
		
		this.progressValue = nProgress;
		this.bProgress = bFlag;
	}
}
