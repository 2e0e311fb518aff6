/*
 * ReceiptConfirm performs the HTTP POST on AsyncTask's background thread and logs the answer, or
 * the exception text, on the main thread.
 */
package com.skplanet.iap.unity;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a receipt JSON (appid, txid, signdata) in the background to the store's
 * receipt-verification address, the system property onestore.receipt.url when set, and logs the
 * answer.
 */
public class ReceiptConfirm extends AsyncTask<String, Void, String>
{
	public static final String TAG = "ReceiptConfirm";
	public static final String VERIFY_URL = "https://iap.tstore.co.kr/digitalsignconfirm.iap";

	@Override
	protected String doInBackground(String... receipts)
	{
		try {
			// The system property, when set, replaces VERIFY_URL.
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("onestore.receipt.url", VERIFY_URL)).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				// Only the first argument is sent; any further receipts passed to execute are
				// ignored.
				out.write(receipts[0].getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// An HTTP error status makes getInputStream throw, so the logged answer is then the
			// exception text.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Reading stops at end of stream, when read returns -1.
				for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
			}
			return answer.toString("UTF-8");
		} catch (Exception e) {
			// Failures are returned as text instead of thrown, so onPostExecute always gets
			// something to log.
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String answer)
	{
		Log.d(TAG, "receipt verification: " + answer);
	}
}
