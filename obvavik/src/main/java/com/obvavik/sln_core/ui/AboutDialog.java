/*
 * Shows an about dialog whose layout comes from the active resource bundle, filling its info text
 * view with HTML read from a raw resource.
 */
package com.obvavik.sln_core.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.conv.ResourceHelpers;

public class AboutDialog extends Dialog {
  
  public AboutDialog(Context context) {
		super(context);
		
		this.setContentView(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.about_dlg_id());
		
		TextView info_txt = findViewById(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.about_dlg_app_info_txt());
		// If the layout has no info text view, the dialog is shown unchanged and the raw file is
		// not read.
		if(info_txt != null)
			info_txt.setText(Html.fromHtml(ResourceHelpers.readRawFile(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.app_info_id(), context)));
		
  }
}
