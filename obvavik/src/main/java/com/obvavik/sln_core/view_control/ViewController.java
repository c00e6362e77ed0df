package com.obvavik.sln_core.view_control;

import android.content.Intent;

import com.obvavik.sln_core.SLNActivityBase;

/**
 * Base for page controllers. Lifecycle hooks default to no-ops; only show, hide and user-loaded
 * must be implemented.
 */
public abstract class ViewController {

	/**
	 * A non-static inner class, so each instance is tied to an enclosing controller.
	 */
	public class ImproperInitialization extends Exception {
		private static final long serialVersionUID = 7254918463760697538L;

		public ImproperInitialization() {
			super("Must pass a valid SLNActivityMain to initialize a view controller");
		}
	}

	protected SLNActivityBase m_owner;

	public ViewController(SLNActivityBase owner) throws ImproperInitialization {
		// Rejecting null here lets subclasses use m_owner immediately after super().
		if (owner == null) {
			throw new ImproperInitialization();
		}
		m_owner = owner;
	}

	public void onPreShowView() {
		// nothing
	}

	abstract public void onShowView();

	public void onPreHideView() {
		// nothing
	}

	abstract public void onHideView();

	public void onPause() {
		// nothing
	}

	public void onDestroy() {
		// nothing
	}

	public void onResume() {
		// nothing
	}

	public void onOrientationChanged(int orientation) {
		// nothing
	}

	public void setOrientation(int orientation) {
		// nothing
	}

	/**
	 * By default the back press is not consumed.
	 */
	public boolean canHandleBackPressed() {
		return false;
	}

	public void onBackPressed() {
		// nothing
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		//
		//	return true if this component processed the result,
		//	false otherwise.  the default base class implementation
		//	does nothing and always returns false.
		//

		return false;
	}

	abstract public void onUserLoaded();
}
