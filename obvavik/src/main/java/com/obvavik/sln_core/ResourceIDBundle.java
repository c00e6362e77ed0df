/*
 * Declares every resource ID, string and display style that an app variant must supply, from
 * classifier data and button images to rating meters, help images and the EULA. A concrete
 * subclass implements each accessor, and callers reach it through the static
 * ACTIVE_RESOURCE_BUNDLE field rather than holding their own reference. That field starts null and
 * EulaActivity dereferences it without a check, so a subclass instance must be assigned to it
 * before any such caller runs.
 */
package com.obvavik.sln_core;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.common.FlexLabelRect;
import com.obvavik.sln_core.common.FlexRect;

public abstract class ResourceIDBundle 
{
	//static variable referenced to get resources bound for the active bundle
	public static ResourceIDBundle ACTIVE_RESOURCE_BUNDLE = null;

	
	//resources that need to be bound
	abstract public int[] rating_classifier_chunks();
	abstract public int face_cascade_classifier();
	abstract public int sln_classifier_ratings();

	
	// and raw assets
	abstract public int sln_logo();
	abstract public int sln_logo_blur();

	//displayable text and meters
	abstract public int rating_type_label();
	/**
	 * Takes the raw float rating; CaptureDataState.getRating returns -1 for an out-of-range face
	 * ID, so that value can reach here if its results are passed on unchecked.
	 */
	abstract public String getStringForRating(float rating);


	//various image assets, hashed by app state. . .
	abstract public int capture_button_up();
	abstract public int capture_button_down();
	abstract public int gallery_button_up();
	abstract public int gallery_button_down();
	abstract public int save_button_up();
	abstract public int save_button_down();
	abstract public int back_button_up();
	abstract public int back_button_down();
	abstract public int share_button_up();
	abstract public int share_button_down();
	
	//corresponding help image assets (for dialogs). . . 
	abstract public int captureview_help();
	abstract public int cameraview_help();
	abstract public int ratingview_help();

	abstract public int camera_flip_up();
	abstract public int camera_flip_down();
	abstract public int autoflash_button_up();
	abstract public int autoflash_button_down();
	
	abstract public int rating_frame();
	abstract public int help_button_up();
	abstract public int help_button_down();

	// for about dialog
	abstract public int about_dlg_id();
	/**
	 * EulaActivity.validateEulaVersion passes this ID to EulaAcceptDialog.show each time the
	 * activity resumes, and the user's answer becomes the activity's result.
	 */
	abstract public int app_eula_id();
	abstract public int about_dlg_app_info_txt();
	
	
	//achievement/app version information
	abstract public int getCascadeVersionID();
	abstract public int getRatingsVersionID();
	abstract public int getEulaVersionID();
	abstract public int getAppTextID();

	abstract public String getAchievementText(Env.enumUserLevel level);

	abstract public int app_info_id();

	abstract public Env.enumMeterFill getMeterFillStyle();

	abstract public Env.enumRatingFrame getRatingFrameStyle();

	//various meters
	public abstract int meter_static();
	public abstract int meter_dynamic();

	abstract public FlexRect getRatingRect();
	abstract public Env.emumRatingRect getRatingRectStyle(); 
	abstract public int getRatingRectClr(); 
	abstract public int getRatingTextClr(); 


	abstract public FlexLabelRect getRatingTypeRect(); 

	public abstract int enclosure_side(); 
	
}
