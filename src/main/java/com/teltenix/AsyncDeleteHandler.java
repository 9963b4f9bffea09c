/*
 * Runs ContentResolver operations asynchronously through AsyncQueryHandler. Its delete-complete
 * callback only hands the result to the base class and adds nothing.
 */
package com.teltenix;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class AsyncDeleteHandler extends AsyncQueryHandler
{
	public AsyncDeleteHandler( ContentResolver contentResolver )
	{
		super(contentResolver);
	}

	@Override
	protected void onDeleteComplete( int token, Object cookie, int result ) 
	{
		super.onDeleteComplete(token, cookie, result);
	}
 
}
