/*
 * Registers a service in the stored easy-login list in the background. The constructor turns the
 * given address into a server-info URL and starts a worker thread. Register sends the language and
 * auth parameters through Fetch, which POSTs them, reads the JSON reply into an
 * EasyLoginServiceInfo and checks the required fields. Save then writes that info into TinyDB. A
 * failure at any step is only logged, and nothing is stored unless Fetch returned null.
 */
package com.selvevo.VideoOffice.EasyLogin;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.VideoOfficeActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Adds the service a meeting was launched from (the ServerInfoURL launch parameter) to the
 * easy-login list: fetches its server info as EasyLoginInputDialog does for a typed address and
 * stores it under the same EasyLogin_*_%03d keys EasyLoginActivity loads. An entry with the same
 * service domain is updated instead of added. Runs on its own thread.
 */
public class EasyLoginRegister
{
	private static final String TAG = "EasyLoginRegister";

	private final VideoOfficeActivity m_Activity;
	private final String m_strSiteInfoURL;

	public EasyLoginRegister(VideoOfficeActivity activity, String strServerInfoURL)
	{
		m_Activity = activity;

		// The parameter is the service address, as typed in EasyLoginInputDialog, or already the
		// full server-info URL.
		String strURL = strServerInfoURL.trim();
		// A value that already holds the API path is used as it is. Otherwise "/" is added only
		// when missing, so "abc" and "abc/" both become "abc/_api/get_server_info/".
		if(!strURL.contains("_api/get_server_info")) {
			if(!strURL.endsWith("/"))
				strURL += "/";
			strURL += "_api/get_server_info/";
		}
		m_strSiteInfoURL = strURL;

		// The thread starts only after both final fields are set, so Register always sees the
		// finished URL and activity. The constructor returns at once and the caller gets no
		// result.
		new Thread(new Runnable() {
			public void run() {
				Register();
			}
		}, TAG).start();
	}

	private void Register()
	{
		try {
			EasyLoginServiceInfo info = new EasyLoginServiceInfo();
			info.m_mapParams.put("LangCode", getLangCode());
			info.m_mapParams.put("AuthCode", "YOUR_AUTH_CODE");	// as EasyLoginActivity.getAuthCode()

			// A non-null string is a readable error from Fetch. Exceptions from the connection or
			// from JSON parsing end in the catch below instead, and in both cases Save is never
			// reached.
			String strError = Fetch(info);
			if(strError != null) {
				VOALogger.error(TAG, "Register", String.format("%s: %s", m_strSiteInfoURL, strError));
				return;
			}

			Save(info);
			VOALogger.info(TAG, "Register", String.format("Registered %s (%s)", info.m_strTitleDEF, info.m_strServiceDomain));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** POSTs the parameters, following one redirect, and fills info; returns an error or null. */
	private String Fetch(EasyLoginServiceInfo info) throws Exception
	{
		String strURL = m_strSiteInfoURL;
		HttpURLConnection conn = null;
		int nStatus = 0;
		// At most two requests are made. If the first answers 301, 302 or 303, the body is POSTed
		// again to its Location. A second redirect leaves nStatus at that 3xx code, which then
		// fails the HTTP_OK check below.
		for(int i = 0; i < 2; i++) {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The output stream is closed before getResponseCode, so the whole body is sent before
			// the status is read.
			OutputStream Output = conn.getOutputStream();
			Output.write(Utility.getURLQuery(info.m_mapParams).getBytes("UTF-8"));
			Output.close();

			nStatus = conn.getResponseCode();
			if(nStatus != HttpURLConnection.HTTP_MOVED_TEMP && nStatus != HttpURLConnection.HTTP_MOVED_PERM
					&& nStatus != HttpURLConnection.HTTP_SEE_OTHER)
				break;
			strURL = conn.getHeaderField("Location");
			conn.disconnect();
		}

		if(nStatus != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return String.format(Locale.US, "HTTP response error (%d)", nStatus);
		}

		InputStream Input = conn.getInputStream();
		ByteArrayOutputStream Body = new ByteArrayOutputStream();
		byte[] btBuffer = new byte[4096];
		int nRead;
		// Reads until read returns -1 at the end of the stream, collecting the whole body before
		// parsing.
		while((nRead = Input.read(btBuffer)) > 0)
			Body.write(btBuffer, 0, nRead);
		Input.close();
		conn.disconnect();

		JSONObject objJSON = new JSONObject(Body.toString("UTF-8"));
		// A missing ResultCode is taken as "-1", so only an explicit 0 counts as success.
		// Otherwise the server's ErrorMSG, or "Unknown error", is returned.
		if(Utility.parseInt(objJSON.optString("ResultCode", "-1")) != 0)
			return objJSON.optString("ErrorMSG", "Unknown error");

		// optString reads each missing caption language as an empty string.
		JSONObject objCaption = objJSON.optJSONObject("ButtonCaption");
		if(objCaption != null) {
			info.m_strTitleDEF = objCaption.optString("DEFAULT");
			info.m_strTitleKOR = objCaption.optString("KOR");
			info.m_strTitleENG = objCaption.optString("ENG");
			info.m_strTitleJPN = objCaption.optString("JPN");
			info.m_strTitleCHN = objCaption.optString("CHN");
			info.m_strTitleTWN = objCaption.optString("TWN");
			info.m_strTitleTHA = objCaption.optString("THA");
			info.m_strTitleVNM = objCaption.optString("VNM");
		}
		info.m_strServiceDomain	= objJSON.optString("ServiceDomain");
		// Missing or empty colours fall back to the defaults given here, so a stored entry always
		// has all three colours.
		info.m_strTextColor		= optColor(objJSON, "ButtonTextColor", "#FFFFFF");
		info.m_strBackColor		= optColor(objJSON, "ButtonBackColor", "#FF6D00");
		info.m_strOverColor		= optColor(objJSON, "ButtonOverColor", "#FF6D00");

		// Title and service domain are both required; the domain is what Save matches existing
		// entries on.
		if(info.m_strTitleDEF.isEmpty())
			return "No title [Title]";
		if(info.m_strServiceDomain.isEmpty())
			return "No service domain [ServiceDomain]";
		return null;
	}

	/**
	 * optString returns an empty string for a missing key, so an absent value and an empty value
	 * both give strDefault.
	 */
	private static String optColor(JSONObject objJSON, String strKey, String strDefault)
	{
		String strValue = objJSON.optString(strKey);
		return strValue.isEmpty() ? strDefault : strValue;
	}

	/** Updates the stored entry with the same service domain, or appends a new one. */
	private void Save(EasyLoginServiceInfo info)
	{
		// Entries are numbered from 1 up to EasyLoginInfoNum, and each field is stored under its
		// own key with a three-digit suffix, e.g. entry 7 under EasyLogin_ServiceDomain_007.
		TinyDB db = new TinyDB(m_Activity);
		int nSiteNum = db.getInt("EasyLoginInfoNum");
		int nIndex = nSiteNum + 1;
		// The search by domain ignores case and the first match wins. With three entries and no
		// match, nIndex stays 4 and a new entry is written there.
		for(int i = 1; i <= nSiteNum; i++) {
			if(db.getString(String.format(Locale.US, "EasyLogin_ServiceDomain_%03d", i)).equalsIgnoreCase(info.m_strServiceDomain)) {
				nIndex = i;
				break;
			}
		}

		// A new entry is a plain (not direct-connect) site, as one added in EasyLoginInputDialog;
		// an existing one keeps its direct-connect flag and parameter, as EasyLoginServiceInfo.Update does.
		if(nIndex > nSiteNum) {
			db.putBoolean(String.format(Locale.US, "EasyLogin_DirectConnect_%03d", nIndex), false);
			// The count grows only when appending, so updating an existing entry leaves it
			// unchanged.
			db.putInt("EasyLoginInfoNum", nIndex);
		}

		String[][] arrValues = {
			{ "TitleDEF", info.m_strTitleDEF }, { "TitleENG", info.m_strTitleENG }, { "TitleKOR", info.m_strTitleKOR },
			{ "TitleJPN", info.m_strTitleJPN }, { "TitleCHN", info.m_strTitleCHN }, { "TitleTWN", info.m_strTitleTWN },
			{ "TitleTHA", info.m_strTitleTHA }, { "TitleVNM", info.m_strTitleVNM }, { "ServiceDomain", info.m_strServiceDomain },
			{ "TextColor", info.m_strTextColor }, { "BackColor", info.m_strBackColor }, { "OverColor", info.m_strOverColor } };
		for(String[] value : arrValues)
			db.putString(String.format(Locale.US, "EasyLogin_%s_%03d", value[0], nIndex), value[1]);
		// The last-access time is written from the new info for both new and updated entries.
		db.putLong(String.format(Locale.US, "EasyLogin_LastAccessTime_%03d", nIndex), info.m_lLastAccessTime);
	}

	/** Title language code, chosen from the device locale as in EasyLoginActivity. */
	private static String getLangCode()
	{
		// Only the language part picks the code, except for Chinese, where the country splits TW
		// (TWN) from the rest (CHN). Any other language, English included, gives ENG.
		String strLanguage = Locale.getDefault().getLanguage();
		if(strLanguage.equalsIgnoreCase("ko")) return "KOR";
		if(strLanguage.equalsIgnoreCase("ja")) return "JPN";
		if(strLanguage.equalsIgnoreCase("th")) return "THA";
		if(strLanguage.equalsIgnoreCase("vi")) return "VNM";
		if(strLanguage.equalsIgnoreCase("zh"))
			return Locale.getDefault().getCountry().equalsIgnoreCase("TW") ? "TWN" : "CHN";
		return "ENG";
	}
}
