package com.obvavik.sln_core;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.AboutDialog;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.user.SLNUser;
import com.obvavik.sln_core.view_control.MainActionViewController;
import com.obvavik.sln_core.view_control.UserProfilePageController;
import com.obvavik.sln_core.view_control.ViewController;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * Base activity that hosts two pages in one ViewFlipper, the main action page and the user profile
 * page. m_activeController is switched together with m_curPage whenever the page changes.
 */
public abstract class SLNActivityBase extends Activity
{
	protected static final String TAG = "Rebel-Tech:SLN";
	/**
	 * Request code that routes a result to the EULA handling in onActivityResult. Every other code
	 * goes to the active controller, so controllers must not use this value.
	 */
	static final int SHOW_EULA = 997;

	/**OpenCV init callback**/
	protected BaseLoaderCallback m_CvLoaderCallback = new BaseLoaderCallback(this)
		{
			@Override
			public void onManagerConnected(int status)
			{
				switch (status) {
			        case LoaderCallbackInterface.SUCCESS:
			        {
			            Log.i(TAG, "OpenCV loaded successfully");

			            // Only a successful load reaches the main action controller. Every other
			            // status goes to the base loader callback's own handling.
			            m_mainActionController.onManagerConnected();
			        } break;
			        default:
			        {
			            super.onManagerConnected(status);
			        } break;
			    }
			}
		};

	public SLNActivityBase()
	{
		Log.i(TAG, "Instantiated new " + this.getClass());
		
		// This runs from the superclass constructor, before the subclass's field initializers and
		// before the activity has a Context. Implementations must not rely on their own fields or
		// on resources.
		setupResourceIDBundle();
	}

	public abstract void setupResourceIDBundle();

	protected MenuItem m_menuUserProfile, m_menuAbout, m_menuExit;
	
	protected ViewController m_activeController;
	protected MainActionViewController m_mainActionController;
	protected UserProfilePageController m_userProfileController;
	protected ViewFlipper m_mainViewFlipper;
	protected SLNUser m_user;
	protected Handler m_handler;
	
	protected int m_rotation;
	protected OrientationEventListener m_orientationListener;
	
	protected Env.enumSLNPage m_curPage;

	/**Gets called when the Activity is created**/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "called onCreate");
		
		super.onCreate(savedInstanceState);
		
		// Keep screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Initialize the factory for skins.
		SLNSkinFactory.initFactory(this);
		
		// Set the content view.
		setContentView(R.layout.sln_main_view);
		
		
		//Grab the view flipper.
		m_mainViewFlipper = findViewById(R.id.main_view_flipper);
		//set the currently active page id
		m_curPage = Env.enumSLNPage.MAIN_ACTION_PAGE;
		
		// The user must exist before the controllers are wired to it and before loadUser runs at
		// the end of onCreate.
		m_user = SLNUser.createUser();
		
		// Create each page controller
		try {
			m_mainActionController = new MainActionViewController(this);
			m_userProfileController = new UserProfilePageController(this);
		} catch (ViewController.ImproperInitialization e) {
			e.printStackTrace();

			// If either constructor throws, both controllers are left null rather than keeping
			// only one.
			m_mainActionController = null;
			m_userProfileController = null;
		}

		//set the main action page as the active page by default
		m_activeController = m_mainActionController;
		//register the main action page as the achievement listener so it can get notified of achievements
		m_user.setAchievementListener(m_mainActionController);
		
		// Set an initial rotation.
		m_rotation = 0;
		
		// Create the orientation listener.
		createOrientationListener();
		
		//load the user
		loadUser();
	}
	
	/**Returns the current user**/
	public SLNUser getSLNUser()
	{
		return m_user;
	}
	
	/**Loads the user**/
	public void loadUser()
	{
		//load the user
		m_user.loadUser(this);
		//notify the main action page that the user is loaded
		m_mainActionController.onUserLoaded();
		
		//check whether the user needs to accept a new EULA version
		 validateEulaVersion();
	}
	
	/**If the EULA text has been changed then pop up the EULA activity dialog so the 
	 * user can read the changes and decide whether to accept the EULA.**/
	protected boolean validateEulaVersion()
	{
        //check the EULA version compared to the version in the resources
		boolean bRet = true;
        // onEulaAccepted repeats this lookup and the "1.0" fallback. Both must yield the same
        // string so that the stored version is the one checked here.
        String curEulaVersion = getResources().getString
        		(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getEulaVersionID());
        
        //fall back to the default version if none is defined
        if (curEulaVersion == null)
        	curEulaVersion = "1.0";
    
        //if there is a new EULA then show the Eula Activity to the user
        if (m_user.needEulaUpdate(curEulaVersion))
        {
        	// Returns false once the EULA screen is launched. The user's decision only arrives
        	// later in onActivityResult under SHOW_EULA, so a false return does not mean the EULA
        	// was declined.
        	bRet = false;
    		Intent intent = new Intent(this, EulaActivity.class);
    		startActivityForResult(intent, SHOW_EULA);
        }
        
        return bRet;
	}
	
	/**Sets whether or not the EULA has been accepted.  If true then it
	 * updates the user profile so that it remembers the user accepted 
	 * the EULA.  If not then the app closes.**/
	public void onEulaAccepted(boolean bAccepted)
	{
		//if the user accepted then remember the accepted version
		if (bAccepted)
		{
	        //get the EULA version from the resources
	        String curEulaVersion = getResources().getString
	        		(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getEulaVersionID());
	        
	        //fall back to the default version if none is defined
	        if (curEulaVersion == null)
	        	curEulaVersion = "1.0";
	        
	        //set the user profile equal to the current version
	        m_user.setCurEulaVersion(curEulaVersion);
		}
		//else we need to exit the app
		else
		{
			// Declining the EULA ends the activity. onPause and onDestroy still run and save the
			// user.
			this.finish();
		}
	}
	
    /**
     * The user is saved on every pause because onDestroy is not guaranteed to run. The orientation
     * listener stops here so no sensor events arrive while the activity is hidden.
     */
    @Override
    public void onPause() {
    	//notify the main action page we are paused
    	m_mainActionController.onPause();
    	//save the user
    	m_user.saveUser(this);
    	
    	//disable the orientation listener
    	m_orientationListener.disable();
    	
        super.onPause();
    }

    /**
     * OpenCV initialisation is requested on every resume, and the controller learns that OpenCV is
     * ready only through m_CvLoaderCallback. The listener is enabled only when the device reports
     * it can detect orientation.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Enable the orientation listener.
        if (m_orientationListener.canDetectOrientation())
        	m_orientationListener.enable();
        
    	//start up OpenCV
    	OpenCVLoader.initAsync("2.4.3", this, m_CvLoaderCallback);
    }

    public void onDestroy() {
    	// Notify the main action controller that we are destroyed.
    	m_mainActionController.onDestroy();
    	
    	// Save the user.
        m_user.saveUser(this);
        
        m_orientationListener.disable();
        
        // Call the super class.
        super.onDestroy();
    }
    
    /**
    * Gets called when the back button is pressed. 
    */
    public void onBackPressed()
    {
        // Back press priority: the active controller first, then a return from the profile page to
        // the main page, and only then the default Activity behaviour, which closes the activity.
        if (m_activeController.canHandleBackPressed())
        	m_activeController.onBackPressed();
        //if we can go to a previous page do so
        else if (canShowPreviousPage())
        {
        	showPreviousPage();
        }
        else
        	super.onBackPressed();
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == SHOW_EULA)
		{
			// Any result other than RESULT_OK counts as a decline and finishes this activity. That
			// includes RESULT_CANCELED when the user backs out of the EULA screen.
			onEulaAccepted(resultCode == RESULT_OK);
		}
		//otherwise send it to the active controller
		else
			m_activeController.onActivityResult(requestCode, resultCode, data);
	}
	
    protected void createOrientationListener()
    {
    	// Maps the sensor angle into four 90-degree buckets centred on 0, 90, 180 and 270, then
    	// adds 90 for the portrait/landscape offset. For example, 100 gives 90 and then 180. 300
    	// gives 270, then 360, which wraps to 0. Both 10 and 330 give 0 and then 90.
    	m_orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
    	{
			@Override
			public void onOrientationChanged(int orientation) 
			{
				// ORIENTATION_UNKNOWN (-1, reported when the device lies flat) falls into no
				// bucket and ends up as 90.
				int rotation = 0;
				
				if( orientation >= 45 && orientation < 315 )
					rotation = 0;
			    if( orientation >= 45 && orientation < 135)
			    	rotation = 90;
			    if( orientation >= 135 && orientation < 225)
			    	rotation = 180;
			    if( orientation >= 225 && orientation < 315)
			    	rotation = 270;
			    
			    // Add an offset for portrait/landscape and keep it in range.
			    rotation += 90;
			    // After the offset the value can only be 90, 180, 270 or 360, and 360 folds back
			    // to 0. m_rotation therefore stays within 0, 90, 180 and 270.
			    if( rotation > 270 )
			    	rotation = 0;
			    
			    // Controllers are notified only when the bucket changes, not on every sensor
			    // event.
			    if( m_rotation != rotation)
			    {
			    	// Set the activity's rotation.
			    	m_rotation = rotation;
			    	// Notify the active controller of the new rotation.
			    	m_activeController.onOrientationChanged(rotation);
			    }		
			}
    	};    	
    }
    
    /**
     * This is 0 until the first sensor event changes it.
     */
    public int getRotation()
    {
    	return m_rotation;
    }
    
    public void onCameraViewStarted()
    {
    	// Notify the main action controller the camera view started.
    	m_mainActionController.onCameraViewStarted();
    }
    
    /**
     * The items are kept so that onOptionsItemSelected can match them by reference.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        m_menuUserProfile = menu.add("Achievements");
        m_menuAbout = menu.add("About");
        m_menuExit = menu.add("Exit");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == m_menuUserProfile)
            showUserProfilePage();
        else if (item == m_menuAbout)
        	showAboutDlg();
        else if (item == m_menuExit)
            super.onBackPressed();
        return true;
    }
    
	/**Displays the about dialog**/
	protected void showAboutDlg()
	{
		//display an About Dialog
		AboutDialog dlg = new AboutDialog(this);
		dlg.setTitle("About");
		dlg.show();
	}
    
    /**Displays the user profile page**/
    public void showUserProfilePage()
    {
    	//if we are already on this page do nothing
    	if (m_curPage != Env.enumSLNPage.USER_PROFILE_PAGE)
    	{
    		//notify the current page it will be hidden
        	m_activeController.onPreHideView();
        	//notify the current page it has been hidden
        	m_activeController.onHideView();
        	
    		//set the current page to be the user profile page
        	m_curPage = Env.enumSLNPage.USER_PROFILE_PAGE;
        	// The hide hooks run on the old controller and the show hooks on the new one, so the
        	// swap must sit between them. Orientation is set before the flip makes the page
        	// visible. showNext reaches the profile page only because it is the child after the
        	// main page, and the m_curPage check keeps flips paired.
        	m_activeController = m_userProfileController;
        	
        	//notify the current page it will be shown
        	m_activeController.onPreShowView();
        	
        	// Update the current rotation.
        	m_activeController.setOrientation(m_rotation);
        	
        	// Show the user profile view to the user
        	m_mainViewFlipper.showNext();
        	// Notify the current page it has been shown
        	m_activeController.onShowView();
    	}
    }
    
    /**Displays the main action page**/
    public void showActionPage()
    {
    	//if we are already on this page do nothing
    	if (m_curPage != Env.enumSLNPage.MAIN_ACTION_PAGE)
    	{
    		//notify the current page it will be hidden
        	m_activeController.onPreHideView();
        	//notify the current page it has been hidden
        	m_activeController.onHideView();
        	
    		//set the current page to be the main action page
        	m_curPage = 	Env.enumSLNPage.MAIN_ACTION_PAGE;
        	// This mirrors showUserProfilePage, and showPrevious returns to the main page under
        	// the same child order. The m_curPage check prevents flipping twice.
        	m_activeController = m_mainActionController;
        	
        	//notify the current page it will be shown
        	m_activeController.onPreShowView();
        	
        	// Update the current rotation.
        	m_activeController.setOrientation(m_rotation);
        	
        	// Show the main view to the user
        	m_mainViewFlipper.showPrevious();
        	// Notify the current page it has been shown
        	m_activeController.onShowView();
    	}
    }
    
    /**Returns whether or not we can show a previous page.**/
    public boolean canShowPreviousPage()
    {
    	// Only the profile page has a previous page; the main action page is the root.
    	return m_curPage == Env.enumSLNPage.USER_PROFILE_PAGE;
    }
    /**If we can show a previous page then show it, otherwise do nothing.**/
    public void showPreviousPage()
    {
    	//if user profile page is active show the main action page
    	if (m_curPage == Env.enumSLNPage.USER_PROFILE_PAGE)
    		showActionPage();
    }
}
