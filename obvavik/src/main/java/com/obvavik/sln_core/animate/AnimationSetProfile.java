package com.obvavik.sln_core.animate;

import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**Class that holds a list of AnimationProfiles to specify how a 
 * FlexibleAnimationSet should be set up**/
public class AnimationSetProfile 
{
	/**
	 * Order matters: the i-th profile is paired with the i-th animation of the set in
	 * applyDesiredValueToSet.
	 */
	public ArrayList<AnimationProfile> m_profiles = new ArrayList<AnimationProfile>();

	/**Adds the a new profile to the set**/
	public void addProfile(AnimationProfile profile)
	{
		m_profiles.add(profile);
	}
	
	/**Adds a new profile to this animation set. 
	 * @see AnimationProfile**/
	public void addProfile(long duration, float startValue, float endValue, 
			AnimationProfile.enumInterpolatorType interpolate, 
			AnimationProfile.enumValueType valueType)
	{
		AnimationProfile profile = new AnimationProfile(duration, startValue, endValue, interpolate, valueType);
		m_profiles.add(profile);
	}
	
	/**Applies the specified profile to an existing FlexibleAnimationSet.
	 * @see FlexibleAnimationSet**/
	public void applyToAnimationSet(FlexibleAnimationSet set)
	{
		// Chains the profiles so each starts when the previous one ends. For example, two 900 ms
		// profiles get offsets 0 and 900, for a total of 1800 ms. Values and interpolators stay at
		// the FloatAnimation defaults until applyDesiredValueToSet runs.
		FloatAnimation anim;
		long totalDuration = 0;
		
		//for each profile add an FloatAnimation to the set. 
		for (AnimationProfile profile : m_profiles)
		{
			anim = new FloatAnimation();
			
			anim.setStartOffset(totalDuration);
			anim.setDuration(profile.getDuration());
			totalDuration += profile.getDuration();
			
			// Appends to whatever the set already holds. Applying twice, or applying to a
			// non-empty set, breaks the size match that applyDesiredValueToSet requires.
			set.addAnimation(anim);
		}
	}
	
	/**Applies a desired value to the FloatAnimations in a FlexibleAnimationSet
	 * @see FloatAnimation**/
	public void applyDesiredValueToSet(FlexibleAnimationSet set, float fDesiredValue)
	{
		//get the animations in the set
		List<Animation> anims = set.getAnimations();
		int i;
		
		//we can only apply the desired values if we have had the profile applied
		//to the set already
		if ( anims.size() == m_profiles.size() )
		{
			AnimationProfile curProfile;
			Animation curAnim;
			
			//for each animation in the set, apply the desired value
			int num = anims.size();
			for (i = 0; i < num; ++i)
			{
				curAnim = anims.get(i);
				curProfile = m_profiles.get(i);
				
				FloatAnimation floatAnim = (FloatAnimation)curAnim;
				// This can be called again with a new desired value. It overwrites the values and
				// interpolators without rebuilding the set.
				floatAnim.setValues(curProfile.getStartValue(fDesiredValue), curProfile.getEndValue(fDesiredValue));
				floatAnim.setInterpolator(AnimationProfile.createInterpolator(curProfile));
			}
			
		}
	}
	
	/**
	 * This field is declared before the static block, so its initializer runs first and the
	 * block's increments leave it at 8. Adding a profile needs both an increment there and a case
	 * in getRandomProfile.
	 */
	private static int NUM_STANDARD_PROFILES = 0;
	/**Returns a random profile from the list**/
	public static AnimationSetProfile getRandomProfile()
	{
		// Math.random() is below 1, so val ranges from 0 to NUM_STANDARD_PROFILES - 1, one case
		// per profile.
		AnimationSetProfile profile;
		//randomly pick a random number
		int val = (int)(Math.random() * NUM_STANDARD_PROFILES);
		
		//pick the profile
		switch (val)
		{
			case 0:	profile = STANDARD_UP_DOWN;	break;
			case 1:	profile = STANDARD_BOUNCE;	break;
			case 2:	profile = STANDARD_ANTICIPATE_OVERSHOOT;	break;
			case 3:	profile = STANDARD_DOWN_UP;	break;
			case 4:	profile = STANDARD_HIGH_MID;	break;
			case 5:	profile = STANDARD_MAX_LOW;	break;
			case 6:	profile = HIGH_BOUNCE;	break;
			case 7:	profile = HIGH_ANTICIPATE_OVERSHOOT;	break;
			default:	profile = STANDARD_UP_DOWN;	break;
		}
		
		return profile;
	}
	
	public static AnimationSetProfile STANDARD_UP_DOWN, STANDARD_BOUNCE, STANDARD_ANTICIPATE_OVERSHOOT,
		STANDARD_DOWN_UP, STANDARD_HIGH_MID, STANDARD_MAX_LOW, HIGH_BOUNCE, HIGH_ANTICIPATE_OVERSHOOT;
	
	static {
		STANDARD_UP_DOWN = new AnimationSetProfile();
		STANDARD_UP_DOWN.addProfile(900, 0.0f, 10.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE, 
				AnimationProfile.enumValueType.NO_DESIRED_VALUE);
		STANDARD_UP_DOWN.addProfile(900, 10.0f, 0.0f, 
				AnimationProfile.enumInterpolatorType.DECELERATE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);
		NUM_STANDARD_PROFILES++;
		
		STANDARD_BOUNCE = new AnimationSetProfile();
		STANDARD_BOUNCE.addProfile(1800, 0.0f, 10.0f, 
				AnimationProfile.enumInterpolatorType.BOUNCE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);	
		NUM_STANDARD_PROFILES++;
		
		STANDARD_ANTICIPATE_OVERSHOOT = new AnimationSetProfile();
		STANDARD_ANTICIPATE_OVERSHOOT.addProfile(1800, 0.0f, 10.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE_OVERSHOOT, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);	
		NUM_STANDARD_PROFILES++;
		
		STANDARD_DOWN_UP = new AnimationSetProfile();
		STANDARD_DOWN_UP.addProfile(900, 0.0f, 8.0f, 
				AnimationProfile.enumInterpolatorType.ACCELERATE, 
				AnimationProfile.enumValueType.NO_DESIRED_VALUE);
		STANDARD_DOWN_UP.addProfile(900, 8.0f, 5.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);
		NUM_STANDARD_PROFILES++;
		
		STANDARD_HIGH_MID = new AnimationSetProfile();
		STANDARD_HIGH_MID.addProfile(900, 8.0f, 5.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE, 
				AnimationProfile.enumValueType.NO_DESIRED_VALUE);
		STANDARD_HIGH_MID.addProfile(900, 5.0f, 0.0f, 
				AnimationProfile.enumInterpolatorType.DECELERATE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);
		NUM_STANDARD_PROFILES++;
		
		STANDARD_MAX_LOW = new AnimationSetProfile();
		STANDARD_MAX_LOW.addProfile(900, 8.0f, 5.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE, 
				AnimationProfile.enumValueType.NO_DESIRED_VALUE);
		STANDARD_MAX_LOW.addProfile(900, 5.0f, 0.0f, 
				AnimationProfile.enumInterpolatorType.DECELERATE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);
		NUM_STANDARD_PROFILES++;
		
		HIGH_BOUNCE = new AnimationSetProfile();
		HIGH_BOUNCE.addProfile(1800, 8.0f, 0.0f, 
				AnimationProfile.enumInterpolatorType.BOUNCE, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);	
		NUM_STANDARD_PROFILES++;
		
		HIGH_ANTICIPATE_OVERSHOOT = new AnimationSetProfile();
		HIGH_ANTICIPATE_OVERSHOOT.addProfile(1800, 0.0f, 10.0f, 
				AnimationProfile.enumInterpolatorType.ANTICIPATE_OVERSHOOT, 
				AnimationProfile.enumValueType.DESIRED_VALUE_AT_END);
	
		NUM_STANDARD_PROFILES++;
	}
}
