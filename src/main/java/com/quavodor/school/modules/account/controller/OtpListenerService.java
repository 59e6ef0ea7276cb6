/*
 * A started service that requests an OTP SMS for a mobile number, keeps the PIN returned by the
 * server, and verifies incoming SMS against it. onStartCommand sends the request when a number is
 * passed, reloads any PIN saved in "OtpFile", registers an SMS receiver and starts a two-hour
 * countdown after which the service stops itself. Each received SMS is parsed by Utils.parseSMS
 * and passed to validateOtp, which calls the verify API only when the PIN matches. Both API
 * replies arrive in onAPIResponse, dispatched by tag, and a succeeded verify reply stops the
 * service.
 */
package com.quavodor.school.modules.account.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.manager.OTPManager;
import com.quavodor.school.modules.account.model.parser.OTPParser;

import java.io.IOException;

import org.json.JSONException;

public class OtpListenerService extends Service implements OnAPIResponseListener {

	/**
	 * Guards unregisterSMSReceivers so unregisterReceiver is called only for a receiver this
	 * service registered.
	 */
	private boolean bReceiversRegistered = false;
	private String otpPin;
	/**
	 * Seconds: 2 * 60 * 60 = 7200; the timer multiplies by 1000, giving 7,200,000 ms, which still
	 * fits in an int.
	 */
	private final int SERVICE_WILL_STOP_IN_SECONDS = 2 * 60 * 60;//stop the service after 2 hours.

	private BroadcastReceiver broadcastReceiver;
	private CountDownTimer countDownTimer;
	/**
	 * Both come from the start intent; validateOtp falls back to the app's profile data when
	 * either is null.
	 */
	private String finalMobile;
	private String userId;


	/**
	 * The extra keys here must match the ones read in onStartCommand.
	 */
	public static Intent getOtpServiceIntent(Context context, String mobileNumber, String userId) {

		Intent intent = new Intent(context, OtpListenerService.class);
		intent.putExtra("mobileNumber", mobileNumber);
		intent.putExtra("userId", userId);
		return intent;
	}


	@Override public IBinder onBind(Intent intent) {
		return null;
	}


	public OtpListenerService() {
	}

	/**
	 * With START_STICKY the system may restart the service with a null intent; then no new OTP is
	 * requested, but the saved PIN is reloaded and listening resumes.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			finalMobile = intent.getStringExtra("mobileNumber");
			userId = intent.getStringExtra("userId");
			if (finalMobile != null) {
				OTPManager otpManager = new OTPManager(new OTPParser(), this);
				otpManager.sendOtp("SEND_OTP_SMS_FOR_AUTH", finalMobile);
			}
		}
		// Restores the PIN saved by an earlier send reply so a restarted service can still match
		// SMS; the reply to this start's request replaces it when it arrives.
		initOtpSentViaServer();
		waitForOTP_SMS();
		return Service.START_STICKY;
	}

	private void initOtpSentViaServer() {
		OTPManager otpManager = new OTPManager();
		try {
			// A null result or an IOException leaves otpPin null, and validateOtp then ignores
			// every SMS until a send reply sets it.
			AppData deSerializedBeanObject = otpManager.getDeSerializedBeanObject(this, "OtpFile");
			if (deSerializedBeanObject != null) {
				otpPin = (String) deSerializedBeanObject.getData();
			} else {
				otpPin = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			otpPin = null;
		}
	}

	/**
	 * Stores the PIN from the reply and also saves the whole reply under "OtpFile" for
	 * initOtpSentViaServer; a failed save is only printed.
	 */
	private void handleSendOtpResponse(AppData appData) {
		otpPin = (String) appData.getData();
		//save otp details in storage:
		OTPManager otpManager = new OTPManager();
		try {
			otpManager.saveSerializedBeanObject(this, "OtpFile", appData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void waitForOTP_SMS() {

		registerSMSReceivers();
		startTimerToAutoRedirectOnOTPScreen();
	}

	/**
	 * An empty stored PIN or any mismatch does nothing; a match sends VERIFY_OTP with this service
	 * as the listener.
	 */
	public void validateOtp(String otpPinAutoReceived) {
		try {
			if (!TextUtils.isEmpty(otpPin)) {
				if (otpPin.equals(otpPinAutoReceived)) {

					OTPManager otpManager = new OTPManager(new OTPParser(), this);
					// A restarted service may have no extras, so the user id and number are taken
					// from the application's profile data.
					if (userId == null) {
						userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
					}
					if (finalMobile == null) {
						finalMobile = QuavodorApplication.getInstance().getNewProfileData().getMobileNumber();
					}

					otpManager.verifyOtp("VERIFY_OTP", userId, otpPinAutoReceived, finalMobile, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerSMSReceivers() {
		// Drops the receiver from an earlier start so repeated onStartCommand calls never leave
		// two receivers registered.
		unregisterSMSReceivers();
		IntentFilter filter = new IntentFilter();
		bReceiversRegistered = true;
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");

		this.broadcastReceiver = new BroadcastReceiver() {
			final SmsManager sms = SmsManager.getDefault();

			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				String otpPinAutoReceived = Utils.parseSMS(intent);
				// Null means no PIN could be read from the message.
				if (otpPinAutoReceived != null) {
					validateOtp(otpPinAutoReceived);
				}
			}
		};

		registerReceiver(broadcastReceiver, filter);
	}

	private void startTimerToAutoRedirectOnOTPScreen() {
		// Cancels any earlier countdown so each start restarts the full two hours.
		stopTimerToAutoRedirectOnOTPScreen();
		this.countDownTimer = null;
		this.countDownTimer = new CountDownTimer(SERVICE_WILL_STOP_IN_SECONDS * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				MLog.e("OTP_Service", " will stop in " + (int) (millisUntilFinished / 1000) + " seconds");
			}


			@Override
			public void onFinish() {
				// stopSelf leads to onDestroy, which unregisters the SMS receiver.
				stopSelf();
			}
		};
		this.countDownTimer.start();
	}

	private void unregisterSMSReceivers() {
		if (bReceiversRegistered && this.broadcastReceiver != null) {
			unregisterReceiver(this.broadcastReceiver);
			bReceiversRegistered = false;
			broadcastReceiver = null;
		}
	}

	private void stopTimerToAutoRedirectOnOTPScreen() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
	}


	/**
	 * When the app's task is removed, a one-shot alarm restarts this service about a second later;
	 * ELAPSED_REALTIME does not wake the device, so while asleep it fires on the next wake.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				this.getClass());
		restartServiceIntent.setPackage(getPackageName());

		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
				restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterSMSReceivers();
		stopTimerToAutoRedirectOnOTPScreen();
	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		// Empty or failed replies are ignored, leaving the countdown to stop the service.
		if (null == data || !data.isSucceeded()) {
			return;
		}

		switch (tag) {
			case "SEND_OTP_SMS_FOR_AUTH":
				handleSendOtpResponse(data);
				break;

			case "VERIFY_OTP":
				boolean bOtpSuccess = (Boolean) data.getData();
				// Any succeeded verify reply stops the service, and onDestroy then unregisters the
				// receiver and cancels the timer.
				stopSelf();
				break;
		}
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {

	}

	@Override
	public void onInternalServerError(String message, String tag) {

	}
}
