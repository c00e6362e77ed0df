/*
 * Supplies the app-specific choices that core code reads through ResourceIDBundle: meter and frame
 * styles, colors, layout rectangles, achievement and rating labels, and resource IDs for strings,
 * drawables, layouts and raw files. DBNActivityMain installs an instance as the shared
 * ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE in setupResourceIDBundle, and UserProfilePageController
 * reads getAchievementText through that field. Most methods return a fixed value; only the level
 * switch and the rating thresholds pick between cases.
 */
package com.obvavik.sln_m;

import android.graphics.Color;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.common.FlexLabelRect;
import com.obvavik.sln_core.common.FlexRect;

public class ResourceIDBundle_M extends ResourceIDBundle {

	//
	//	rating meter, rect and frame styles
	//

	@Override
	public Env.enumMeterFill getMeterFillStyle() {
		return Env.enumMeterFill.BOTTOM_UP;
	}

	@Override
	public Env.emumRatingRect getRatingRectStyle() {
		return Env.emumRatingRect.METER_CUTOFF_RECT;
	}

	@Override
	public Env.enumRatingFrame getRatingFrameStyle() {
		return Env.enumRatingFrame.DARKEN_BACKGROUND;
	}

	@Override
	public int getRatingRectClr() {
		// The rating rect and the rating text (getRatingTextClr) use the same gray, so changing
		// one alone makes them differ.
		return Color.rgb(212,212,212);
	}

	@Override
	public int getRatingTextClr() {
		return Color.rgb(212,212,212);
	}

	@Override
	public FlexRect getRatingRect() {
		FlexRect rc = new FlexRect();
		// The last two arguments are written as differences and evaluate to 156 and 555, set
		// against an owner rect of 174 by 576.
		rc.setRect(24, 472, 174-18, 646-91);
		rc.setOwnerRect(0, 0, 174, 576);

		return rc;
	}

	@Override
	public FlexLabelRect getRatingTypeRect() {
		FlexLabelRect rc = new FlexLabelRect();
		rc.setRect(48,36,616,204);
		rc.setOwnerRect(0, 0, 636, 240);
		rc.setTextSize(142);

		return rc;
	}

	@Override
	public String getAchievementText(Env.enumUserLevel level) {
		//
		//	achievement level text associated
		//	to this resource bundle
		//

		String	str_achieve;

		// The default label falls through into LEVEL_1, so any level not listed gets the LEVEL_1
		// text and str_achieve is always assigned before the return; a null level throws
		// NullPointerException at the switch.
		switch(level) {
		default:
		case LEVEL_1:
			str_achieve = "Noob";
			break;

		case LEVEL_2:
			str_achieve = "Douchebag detector";
			break;

		case LEVEL_3:
			str_achieve = "Douchebag classifier";
			break;

		case LEVEL_4:
			str_achieve = "Douchebag hunter";
			break;

		case LEVEL_5:
			str_achieve = "King of Douchebags";
			break;
		}

		return str_achieve;
	}

	@Override
	public String getStringForRating(float rating) {
		//
		//	get the specific rating type label here
		//

		return (rating >= 7.2f ? "Guido"
				: (rating >= 6 ? "Fratboy"
						: (rating >= 5 ? "Jackass"
								: (rating >= 3.5f ? "Normal" : "Nerd"))));
	}

	@Override
	public int getAppTextID() {
		// R here resolves to this app package's R, since only sln_core classes are imported, so
		// these IDs come from this module's resources rather than the core module's.
		return R.string.app_name;
	}

	@Override
	public int getEulaVersionID() {
		return R.string.app_eula_version;
	}

	@Override
	public int getCascadeVersionID() {
		return R.string.app_cascade_classifier_version;
	}

	@Override
	public int getRatingsVersionID() {
		return R.string.app_rating_version;
	}

	@Override
	public int sln_logo() {
		return R.drawable.sln_logo_m;
	}

	@Override
	public int sln_logo_blur() {
		return R.drawable.sln_logo_m_blur;
	}

	@Override
	public int rating_frame() {
		return R.drawable.rating_frame;
	}

	@Override
	public int enclosure_side() {
		return R.drawable.enclosure;
	}

	@Override
	public int capture_button_up() {
		return R.drawable.capture_button_up;
	}

	@Override
	public int capture_button_down() {
		return R.drawable.capture_button_down;
	}

	@Override
	public int gallery_button_up() {
		return R.drawable.gallery_button_up;
	}

	@Override
	public int gallery_button_down() {
		return R.drawable.gallery_button_down;
	}

	@Override
	public int share_button_up() {
		return R.drawable.share_button_up;
	}

	@Override
	public int share_button_down() {
		return R.drawable.share_button_down;
	}

	@Override
	public int help_button_up() {
		return R.drawable.help_button_up;
	}

	@Override
	public int help_button_down() {
		return R.drawable.help_button_down;
	}

	@Override
	public int back_button_up() {
		return R.drawable.back_button_up;
	}

	@Override
	public int back_button_down() {
		return R.drawable.back_button_down;
	}

	@Override
	public int save_button_up() {
		return R.drawable.save_button_up;
	}

	@Override
	public int save_button_down() {
		return R.drawable.save_button_down;
	}

	@Override
	public int autoflash_button_up() {
		return R.drawable.autoflash_button_up;
	}

	@Override
	public int autoflash_button_down() {
		return R.drawable.autoflash_button_down;
	}

	@Override
	public int camera_flip_up() {
		return R.drawable.camera_flip_up;
	}

	@Override
	public int camera_flip_down() {
		return R.drawable.camera_flip_down;
	}

	@Override
	public int meter_dynamic() {
		return R.drawable.dbn_meter_dynamic;
	}

	@Override
	public int meter_static() {
		return R.drawable.dbn_meter_static;
	}

	@Override
	public int rating_type_label() {
		return R.drawable.dbn_rating_type_label;
	}

	//
	//	id of the text view in the about page
	//	that displays the app info text
	//

	@Override
	public int about_dlg_app_info_txt() {
		// Returns a view ID, not a layout, so it must exist inside the layout returned by
		// about_dlg_id.
		return R.id.about_dlg_app_info;
	}

	//
	//	custom view layout IDs
	//	for the help views and the about page
	//

	@Override
	public int cameraview_help() {
		return R.layout.sln_cameraview_help;
	}

	@Override
	public int captureview_help() {
		return R.layout.sln_captureview_help;
	}

	@Override
	public int ratingview_help() {
		return R.layout.sln_ratingview_help;
	}

	@Override
	public int about_dlg_id() {
		return R.layout.about;
	}

	@Override
	public int app_info_id() {
		return R.raw.app_info;
	}

	@Override
	public int app_eula_id() {
		return R.raw.app_eula;
	}

	@Override
	public int face_cascade_classifier() {
		return R.raw.lbpcascade_frontalface;
	}

	@Override
	public int sln_classifier_ratings() {
		return R.raw.ratings_dbn_classifier;
	}

	//
	//	classifier chunks shipped with the apk
	//

	private final int[] classifier_chunks = { R.raw.chunks_dbn_classifier_0,
			R.raw.chunks_dbn_classifier_1,
			R.raw.chunks_dbn_classifier_2,
			R.raw.chunks_dbn_classifier_3,
			R.raw.chunks_dbn_classifier_4,
	};

	@Override
	public int[] rating_classifier_chunks() {
		// Returns the field array itself in order 0 to 4, so a caller writing into it changes what
		// every later call sees.
		return classifier_chunks;
	}
}
