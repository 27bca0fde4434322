/*
 * Holds a download's target directory, URL path and size; isDone starts false.
 */
package com.galrodex.cdn;

//一个待下载的cdn文件
class CdnDownTaskData {
	String destDir;
	String urlPath;
	int fileSize;
	boolean isDone = false;

	CdnDownTaskData(String destDir, String urlPath, int fileSize)
	{
		this.destDir = destDir;
		this.urlPath = urlPath;
		this.fileSize = fileSize;
	}
}
