/*
 * Connects Android activity callbacks to the delegate returned by UIApplication. An instance whose
 * isMainActivity returns true (false here, so a subclass overrides it) registers itself with
 * BaseKit, reports launch and activation to the delegate, binds a media service if its class can
 * be found, and forwards intent URLs to the application. Any other instance only registers as
 * topmost, finishes itself if no main activity exists, and passes new intents to the main activity
 * through onActivityIntent. Resume and pause report foreground and background while isStarted
 * holds, except in multi-window mode, and on destroy the main activity stops and unbinds the
 * service before reporting termination.
 */
package net.jalsavo.papyrus.basekit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

	//-----------------------------
	// UIMainViewController
	//-----------------------------
	
	public class UIMainViewController extends UIViewController {
		
		/**
		 * Set when the service connects and cleared when it disconnects; null until the first
		 * connection.
		 */
		private MediaService.Binder mMediaServiceBinder;
		/**
		 * Kept so that onDestroy can unbind the same connection; stays null when no media service
		 * class was found.
		 */
		private ServiceConnection mMediaServiceConnection;
		
		@Override
		protected void onPreCreate() {
			super.onPreCreate();
			if (isMainActivity()) {
				BaseKit.setMainActivity(this);
			}
			// Every instance becomes the topmost activity when it is created.
			BaseKit.setTopmostActivity(this);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (isMainActivity()) {
				UIApplication app = UIApplication.getSharedApplication();
				UIApplicationDelegate delegate = app.getDelegate();
				Intent intent = getIntent();
				// Launch callbacks run in this order: will finish, did finish, did become active;
				// after them the media service is bound and any launch URL is handled.
				delegate.applicationWillFinishLaunching(app, intent);
				delegate.applicationDidFinishLaunching(app, intent);
				delegate.applicationDidBecomeActive(app);
				bindMediaService();
				if (intent != null) {
					handleIntent(app, intent);
				}
			}
			else if (BaseKit.getMainActivity() == null) {
				// A secondary activity started while no main activity is alive closes itself.
				finish();
			}
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			if (isMainActivity()) {
				// Only intents that carry data replace the current one, so the next handleIntent
				// call in onResume picks up the URL.
				if (intent.getData() != null) {
					setIntent(intent);
				}
			}
			else {
				// The cast assumes the registered main activity is a UIMainViewController.
				UIMainViewController mainActivity = (UIMainViewController)BaseKit.getMainActivity();
				if (mainActivity != null) {
					mainActivity.onActivityIntent(intent);
				}
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			if (isStarted()) {
				UIApplication app = UIApplication.getSharedApplication();
				UIApplicationDelegate delegate = app.getDelegate();
				Intent intent = getIntent();
				// handleIntent clears the data afterwards, so the same URL is not delivered again
				// on a later resume.
				if (intent != null) {
					handleIntent(app, intent);
				}
				// In multi-window mode the activity can stay visible while paused, so foreground
				// and background reports are skipped.
				if (!isInMultiWindowMode()) {
    				delegate.applicationWillEnterForeground(app);
				}
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			if (isStarted()) {
				UIApplication app = UIApplication.getSharedApplication();
				UIApplicationDelegate delegate = app.getDelegate();
				if (!isInMultiWindowMode()) {
    				delegate.applicationDidEnterBackground(app);
				}
			}
		}
		
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (isMainActivity()) {
				// Only the main activity forwards permission results to BaseKit.
				BaseKit.didReceivePermissions(requestCode, permissions, grantResults);
			}
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (isMainActivity())
			{
				UIApplication app = UIApplication.getSharedApplication();
				UIApplicationDelegate delegate = app.getDelegate();
				// The media service is stopped and unbound before the delegate hears of
				// termination.
				stopMediaService();
				unbindMediaService();
				delegate.applicationWillTerminate(app);
			}
		}
		
		@Override
		protected void onPrepareView() {
			// Skipped for a secondary activity while no main activity is registered.
			if (isMainActivity() || BaseKit.getMainActivity() != null) {
	    		super.onPrepareView();
			}
		}
		
		//--------------------------------------
		// Public Methods
		//--------------------------------------
		
		public void didFinishLaunching() {
			// Loads the view only; the first layout pass prepares it, so it appears once.
			getView();
		}
		
		//--------------------------------------
		// Media Service
		//--------------------------------------
	
		public void startMediaService() {
			Intent intent = getMediaServiceIntent();
			if (intent != null) {
				// Does nothing when no media service class was found.
				startForegroundService(intent);
			}
		}

		public void stopMediaService() {
			Intent intent = getMediaServiceIntent();
			if (intent != null) {
				stopService(intent);
			}
		}
		
		public MediaService.Binder getMediaServiceBinder() {
			return mMediaServiceBinder;
		}
		
		//--------------------------------------
		// Protected Methods
		//--------------------------------------
		
		protected void onActivityIntent(Intent intent) {
			// do nothing
		}
		
		protected void handleIntent(UIApplication app, Intent intent) {
			if (intent.getData() != null) {
				// The data is cleared even when it is absent, so each URL reaches the application
				// only once.
				app.handleIntentURL(intent, intent.getData());
			}
			intent.setData(null);
		}
		
		protected void bindMediaService() {
			Intent intent = getMediaServiceIntent();
			if (intent != null) {
				mMediaServiceConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName className, IBinder service) {
						// The cast assumes the bound service returns a MediaService.Binder.
						mMediaServiceBinder = (MediaService.Binder)service;
					}
					@Override
					public void onServiceDisconnected(ComponentName className) {
						mMediaServiceBinder = null;
					}
				};
				// BIND_AUTO_CREATE creates the service for this binding if it is not already
				// running.
				bindService(intent, mMediaServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		protected void unbindMediaService() {
			if (mMediaServiceConnection != null) {
				unbindService(mMediaServiceConnection);
			}
		}
		
		protected Intent getMediaServiceIntent() {
			Class clazz = getMediaServiceClass();
			if (clazz != null) {
				return new Intent(this, clazz);
			}
			else {
				return null;
			}
		}
		
		protected Class getMediaServiceClass() {
			// Looks up a class named MediaService in the app's package through BaseKit; a null
			// result turns the start, stop and bind methods here into no-ops.
			return BaseKit.getClassFromString(BaseKit.getPackageName(), "MediaService");
		}
		
		protected boolean isMainActivity() {
			// Subclasses return true for the launch activity; most of the behavior above branches
			// on this value.
			return false;
		}
	}
