package com.ls.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

/**
 * A helper class which generates intent for application integration with other application's intents.
 *
 */
public class IntentHelper {

	private static final String		VND_ANDROID_DIR_MMS_SMS	= "vnd.android-dir/mms-sms";
	private static final String		MESSAGE_RFC822			= "message/rfc822";
	private static final String		SMS_BODY				= "sms_body";
	private static final String		TEL						= "tel:";
	private static final String		SELECT_EMAIL_APPLICATION= "Select email application.";
	private static final String		HTTP					= "http://";
	private static final String		HTTPS					= "https://";

	/**
	 * Starts a browser with the given url. The urls must be in absolute path including http:// or https://
	 * 
	 * @param theContext
	 * @param theUrl	URL to be loaded in the browser
	 * @throws ActivityNotFoundException	if no browser is installed.
	 */
	public static void openBrowser(final Context theContext, final String theUrl) throws ActivityNotFoundException {
		// Uri.parse does not check its input, so any string becomes a Uri; a URL no app can handle
		// fails only at startActivity.
		final String httpUrl = theUrl.startsWith(HTTP) || theUrl.startsWith(HTTPS) ? theUrl : HTTP + theUrl;
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
		theContext.startActivity(browserIntent);
	}

	/**
	 * Sends an E-mail with the given parameters.
	 * 
	 * @param theContext
	 * @param theRecipients		Array of recipients in the string form
	 * @param theSubject	Subject of the message
	 * @param theBody	Body of the message
	 * @throws ActivityNotFoundException	if no e-mail application is found to handle intent
	 */
	public static void sendEmail(final Context theContext, final String[] theRecipients, final String theSubject, final String theBody) throws ActivityNotFoundException {
		sendEmail(theContext, SELECT_EMAIL_APPLICATION, theRecipients, theSubject, theBody);
	}

	/**
	 * Sends an E-mail with the given parameters and shows a chooser with the given title as input.
	 * 
	 * @param theContext
	 * @param theRecipients		Array of recipients in the string form
	 * @param theSubject	Subject of the message
	 * @param theBody	Body of the message
	 * @throws ActivityNotFoundException	if no e-mail application is found to handle intent
	 */
	public static void sendEmail(final Context theContext, final String theTitle, final String[] theRecipients, final String theSubject, final String theBody) throws ActivityNotFoundException {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that declare they handle e-mail
		// messages, not every ACTION_SEND target.
		emailIntent.setType(MESSAGE_RFC822);
		// EXTRA_EMAIL is read as a String array of addresses.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, theRecipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, theSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, theBody);
		// Wrapping in a chooser shows theTitle and asks each time, even when the user has set a
		// default e-mail app.
		theContext.startActivity(Intent.createChooser(emailIntent, theTitle));
	}

	/**
	 * Sends an SMS with the given text.
	 * 
	 * @param theContext
	 * @param theText	Text to be send as SMS
	 * @throws ActivityNotFoundException	if no application is found to handle intent
	 */
	public static void sendSms(final Context theContext, final String theText) throws ActivityNotFoundException {
		final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with this type opens the messaging app's compose screen; sms_body prefills
		// the text and no recipient is set.
		sendIntent.setType(VND_ANDROID_DIR_MMS_SMS);
		sendIntent.putExtra(SMS_BODY, theText);
		theContext.startActivity(sendIntent);
	}

	/**
	 * Starts the dialer with the given phone number as input.
	 * 
	 * @param theContext
	 * @param thePhone	Phone number to dial for.
	 * @throws ActivityNotFoundException	if no application is found to handle intent
	 */
	public static void startDialPhone(final Context theContext, final String thePhone) throws ActivityNotFoundException {
		// ACTION_CALL places the call directly instead of only showing the dialer, and it needs
		// the CALL_PHONE permission.
		final Intent callIntent = new Intent(Intent.ACTION_CALL);
		// Html.fromHtml turns entities and tags in the number into plain text before it is
		// appended to tel:.
		callIntent.setData(Uri.parse(TEL + Html.fromHtml(thePhone)));
		theContext.startActivity(callIntent);
	}

}
