/*
 * Queries a content provider URI for a version number and returns it, falling back to the caller's
 * default on a null cursor, an empty result or any exception.
 */
package com.alipay.mm.sdk.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class APVersionCheck
{
  private final ContentResolver contentResolver;

  public APVersionCheck(Context context)
  {
    this.contentResolver = context.getContentResolver();
  }

  public int getZFBSupportVersion(int defaultVersion)
  {
    int version = defaultVersion;
    try
    {
      Cursor cursor = this.contentResolver.query(Uri.parse("content://com.alipay.sharesdk/sdk_version"), null, null, null, null);
      if (cursor != null)
      {
        int value;
        try
        {
          // The first column of the first row is parsed as an int; non-numeric text throws, the
          // catch below returns the default, and finally still closes the cursor.
          value = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(0)) : version;
        }
        finally
        {
          cursor.close();
        }
        version = value;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return version;
  }
}
