/*
 * Shows a modal dialog with HTML text read from a raw resource and reports the user's choice
 * through a listener. show inflates the layout, fills the text view, builds a dialog that cannot
 * be cancelled by the user, and keeps it in m_dlg. Each button closes the dialog before calling
 * the listener with true or false. onPause and onDestroy close any dialog still showing, and in
 * that case the listener is not called.
 */
package com.obvavik.sln_core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvavik.sln_core.R;
import com.obvavik.sln_core.conv.ResourceHelpers;

public class EulaAcceptDialog
{
	public interface EulaAcceptDialogListener
	{
		void onEulaAccepted(boolean bAccepted);
	}
	
	/**
	 * The dialog currently on screen, or null; dismissDialog resets it so repeated calls do
	 * nothing.
	 */
	AlertDialog m_dlg = null;
	
	
	private void setEulaAccepted(EulaAcceptDialogListener listener, boolean bAccepted)
	{
		listener.onEulaAccepted(bAccepted);
	}
	
	
	private void dismissDialog()
	{
		if(m_dlg != null)
		{
			m_dlg.cancel();
			m_dlg = null;
		}
	}
	
	
	public void onPause()
	{
		dismissDialog();
	}
	
	
	public void onDestroy()
	{
		dismissDialog();
	}
	
	
	/**
	 * Shows nothing and never calls the listener unless the layout, its text view and a non-empty
	 * EULA text are all present.
	 */
	public void show(final EulaAcceptDialogListener listener, Context context, int eula_raw_id)
	{
		LayoutInflater inflator = LayoutInflater.from(context);
		View eula_view = inflator.inflate(R.layout.eula_view, null);
		
		if(eula_view != null)
		{
			String eulaString = ResourceHelpers.readRawFile(eula_raw_id, context);
			TextView eula_txt = eula_view.findViewById(R.id.eula_dlg_txt);
			if(eula_txt != null && eulaString != null && eulaString.length() > 0)
			{
				eula_txt.setText( Html.fromHtml(eulaString) );

				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
				builder.setView(eula_view)
					.setTitle("End User Agreement")
					.setPositiveButton(R.string.eula_dlg_accept, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							// Closing first means that a listener which calls show again keeps its
							// new dialog, since m_dlg is not cleared after the callback.
							dismissDialog();
							setEulaAccepted(listener, true);
						}
					})
					.setNegativeButton(R.string.eula_dlg_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							dismissDialog();
							setEulaAccepted(listener, false);
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
						{
							// Returning true consumes the key, so every key except HOME, including
							// BACK, is swallowed and only the two buttons can close the dialog.
							return keyCode != KeyEvent.KEYCODE_HOME;
						}
					})
					.setCancelable(false);

				m_dlg = builder.create();
				m_dlg.show();
			}
		}
	}
}
