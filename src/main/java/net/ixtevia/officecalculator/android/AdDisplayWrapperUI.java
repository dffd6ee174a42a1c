package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

/**
 * A class for displaying and updating Ad views.
 * <br/>
 * This Ad wrapper allows to integrate dynamical AD class views. That is the wrapper doesn't need to import 
 * AD classes which it tries to load when the application has started.
 */
public class AdDisplayWrapperUI implements Observer {
	
	public static final String ADDISPLAY_UI_CLASS = "net.ixtevia.officecalculator.android.AdDisplayUI"; 
	
	private CalculatorHolder calculatorHolder;
	private Activity activity;
	private LManager.LState currentLState;
	private AdDisplayInterface adDisplayUI;
	
	/**
	 * Constructor for an AdDisplayWrapper.<br>
	 * 
	 * @param theActivity the activity using this wrapper
	 */
	public AdDisplayWrapperUI(Activity theActivity) {
		calculatorHolder = CalculatorHolder.getInstance(theActivity);
		activity = theActivity;
		updateAds();
	}
	
	private AdDisplayInterface createAdDisplayUIDynamical(Activity activity)  {
		AdDisplayInterface adDisplayInterface = null;
		try {
			Class<AdDisplayInterface> cAdInterface = 
					loadAdViewClass();			
			if ( cAdInterface != null ) {
				Constructor<AdDisplayInterface> adViewConstructor = cAdInterface.getConstructor(Activity.class);
				adDisplayInterface = adViewConstructor.newInstance(activity);
			}
		} catch (SecurityException e) {
			adDisplayInterface = null;
		} catch (NoSuchMethodException e) {
			adDisplayInterface = null;
		} catch (IllegalArgumentException e) {
			adDisplayInterface = null;
		} catch (InstantiationException e) {
			adDisplayInterface = null;
		} catch (IllegalAccessException e) {
			adDisplayInterface = null;
		} catch (InvocationTargetException e) {
			adDisplayInterface = null;
		}
		return adDisplayInterface;
	}

	private static String createLString() {
		StringBuilder sb = new StringBuilder();
		sb.append('Y');
		sb.append('o');
		sb.append('u');
		sb.append('r');
		sb.append(' ');
		sb.append('L');
		sb.append('i');
		sb.append('c');
		sb.append('e');
		sb.append('n');
		sb.append('s');
		sb.append('e');
		sb.append(' ');
		sb.append('i');
		sb.append('s');
		sb.append(' ');
		sb.append('N');
		sb.append('o');
		sb.append('t');
		sb.append(' ');
		sb.append('V');
		sb.append('a');
		sb.append('l');
		sb.append('i');
		sb.append('d');
		sb.append('!');
		sb.append('\n');
		sb.append(':');
		sb.append('-');
		sb.append('(');
		return sb.toString();
	}

	public static boolean hasAds() {
		Class<AdDisplayInterface> cAdInterface = 
				loadAdViewClass();			
		return ( cAdInterface != null );
	}

	private void hideAds() {
		ViewGroup adRelativeLayout = 
				(ViewGroup) activity.findViewById(R.id.ads_layout);
		if ( adRelativeLayout != null ) {
			adRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Class<AdDisplayInterface> loadAdViewClass() {
		Class<AdDisplayInterface> cAdInterface;
		try {
			cAdInterface = 
					(Class<AdDisplayInterface>) Class.forName(ADDISPLAY_UI_CLASS);
		} catch (ClassNotFoundException e) {
			cAdInterface = null;
		}
		return cAdInterface;
	}

	
	private void removeAds() {
		ViewGroup adRelativeLayout = (ViewGroup) activity.findViewById(R.id.ads_layout);
		if ( adRelativeLayout != null ) {
			ViewGroup vg = (ViewGroup) adRelativeLayout.getParent();
			vg.removeView(adRelativeLayout);
		}
	}
	
	private void showAds() {
		if ( adDisplayUI == null ) {
			adDisplayUI = createAdDisplayUIDynamical(activity);
		}
	}

	private void showLErrorView() {
		ViewGroup adRelativeLayout = 
				(ViewGroup) activity.findViewById(R.id.ads_layout);
		adRelativeLayout.setVisibility(View.VISIBLE);

		TextView adsViewText = (TextView) activity.findViewById(R.id.ads_text);
		if ( adsViewText != null ) {
			ViewGroup vg = (ViewGroup) adsViewText.getParent();
			if ( vg != null ) {
				vg.removeView(adsViewText);
			}
		}
		
		TextView licText = 
				(TextView) activity.findViewById(R.id.li);
		licText.setText(createLString());
		licText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Destroys the ad display, if any, and the licence manager.
	 */
	public void destroy() {
		if ( adDisplayUI != null ) {
			adDisplayUI.destroy();
		}
		LManager lManager = calculatorHolder.getLManager();
		lManager.destroy();
	}

	public void pause() {
		if ( adDisplayUI != null ) {
			adDisplayUI.pause();
		}
	}

	public void resume() {
		if ( adDisplayUI != null ) {
			adDisplayUI.resume();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		updateAds();
	}
	
	/**
	 * Updates the Ads according to the licence state, if it has changed.<br>
	 * Ads are shown when no licence is needed and removed when the licence is valid.<br>
	 * An info message "Your Licence is not valid" displays when the licence is not valid or in an error state.<br>
	 * In all other states the Ads are hidden.
	 */
	public void updateAds() {
		LManager lManager = calculatorHolder.getLManager();
		LManager.LState lState = lManager.getLState();
		if ( lState != currentLState ) {
			currentLState = lState;
			switch ( currentLState ) {
			case NO_LICENSE_NEEDED:
				showAds();
				break;
			case LICENSE_NOT_VALID:
			case LICENSE_ERROR:
				showLErrorView();
				break;
			case LICENSE_VALID:
				removeAds();
				break;
			default:
				hideAds();
				break;
			}
		}
	}
	
	public static interface AdDisplayInterface {
		public void destroy();
		public void pause();
		public void resume();
	}
}
