/*
 * Writes image bytes to a file path, then registers that file with the media store as a JPEG dated
 * to the current time. If the file cannot be opened, it requests write storage permission and
 * retries the whole save once that is granted. Any other failure is only printed.
 */
package com.quanevo.bfg.placeholder.utils;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.PermissionCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class ImageGallery {
	public static void setImageToGallery(final String filePath, final byte[] pImageData, final int nImageDataSize)
	{
		try {
			// try-with-resources closes the stream before the media store insert, so the entry
			// refers to a fully written file.
			try (OutputStream fOutputStream = new FileOutputStream(filePath)) {
				fOutputStream.write(pImageData);
			}

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.MediaColumns.DATA, filePath);
			GameActivity.getGameActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch(FileNotFoundException e)
		{
			// A FileNotFoundException from opening the stream leads to a permission request. When
			// the permission is granted, the method calls itself again with the same arguments.
			GameActivity.getGameActivity().mPermissions.getPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
				@Override
				public void onPermissionsGranted() {
					setImageToGallery(filePath, pImageData, nImageDataSize);
				}

				@Override
				public boolean onPermissionPreviouslyDenied(String permission) {
					// Both denial callbacks show the same toast naming the permission and return
					// false.
					Toast.makeText(GameActivity.getGameActivity().getApplicationContext(),
							String.format("You must enable %s permission to save image", permission),
							Toast.LENGTH_LONG).show();
					return false;
				}

				@Override
				public boolean onPermissionDisabled(String permission) {
					Toast.makeText(GameActivity.getGameActivity().getApplicationContext(),
							String.format("You must enable %s permission to save image", permission),
							Toast.LENGTH_LONG).show();
					return false;
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
