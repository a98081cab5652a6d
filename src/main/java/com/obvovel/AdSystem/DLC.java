package com.obvovel.AdSystem;

/**
 * Downloadable content. Only the callback interface is part of this build; no DLC module is
 * created.
 */
public class DLC
{
	public interface IDLC
	{
		public void OnDlcListUpdated();

		public void OnDlcIsFileUpToDate(int fileId, boolean isUpToDate);

		public void OnDlcFileUpdateStart(int fileId, long fileSize);

		public void OnDlcFileUpdateProgress(int fileId, long downloaded, long total);

		public void OnDlcFileUpdateComplete(int fileId, String filePath);

		public void OnDlcFileUpdateFailed(int fileId);

		public void OnDlcFileUpdateUpToDate(int fileId);
	}
}
