package com.obvavik.sln_core;

import android.app.Activity;
import android.os.Bundle;

import com.obvavik.sln_core.ui.EulaAcceptDialog;

/**
 * Shows the EULA on every resume and finishes with RESULT_OK or RESULT_CANCELED according to the
 * user's answer.
 */
public class EulaActivity extends Activity implements EulaAcceptDialog.EulaAcceptDialogListener 
{

	//dialog for EULA
	protected EulaAcceptDialog m_eulaDlg;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	m_eulaDlg = null;
    }

    @Override
    public void onResume() 
    { 
        super.onResume(); 
        
    	//validate eula accepted...
    	if(!validateEulaVersion())
    		return; // if it failed, make sure nothing else is instantiated until the user approves the EULA. . 
    }
    
    @Override
    public void onPause() 
    { 
    	// Lets the dialog react before the activity pauses.
    	if( m_eulaDlg != null )
    		m_eulaDlg.onPause();
    	super.onPause(); 
    }
    
    @Override
    public void onDestroy() 
    { 
    	if( m_eulaDlg != null )
    		m_eulaDlg.onDestroy();
        super.onDestroy(); 
    }

	
	protected void createEulaDlg()
	{	
		// One dialog is reused across resumes.
		if( m_eulaDlg == null )
		{
			m_eulaDlg = new EulaAcceptDialog();
		}
	}
	

	/**
	 * shows the EULA dialog; the user's answer arrives through onEulaAccepted().
	 * @return always false
	 */
	protected boolean validateEulaVersion()
	{
		createEulaDlg();
		
		m_eulaDlg.show(this, this, ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.app_eula_id());
		
		return false;
	}
	

	@Override
	public void onEulaAccepted(boolean bAccepted) 
	{
		// The caller learns the answer from the result code; the activity finishes either way.
		setResult(bAccepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		
		//close the activity...
		finish();
	}

}
