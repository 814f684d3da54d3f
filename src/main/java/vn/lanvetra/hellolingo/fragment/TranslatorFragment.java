/*
 * Translates text typed in an EditText between two languages picked from spinners and shows the
 * result in a TextView. Each spinner selection is saved to the HELLO_LINGO shared preferences, and
 * the saved positions are restored when the view is built. A tap on the translate button, or Enter
 * or D-pad center, calls translateText. translateText builds a URL through TranslateApi and hands
 * it to RetriesveTranslate, which fetches the reply over HTTPS off the main thread, keeps the text
 * inside the first brackets and writes it to the view. The host supplies an OnclickCopyText
 * callback for copying the result and hiding the keyboard.
 */
package vn.lanvetra.hellolingo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.adapter.LangugeAdapter;
import vn.lanvetra.hellolingo.dialogs.DialogWaiting;
import vn.lanvetra.hellolingo.other.ListLanguage;
import vn.lanvetra.hellolingo.other.TranslateApi;

public class TranslatorFragment extends Fragment implements Animation.AnimationListener {
	EditText etUserText;
	TextView tvTranslatedText;
	ImageButton btnTranslate;
	ImageView btnSwitch;
	ImageButton btnCopyResult;
	Spinner spinner1, spinner2;
	LangugeAdapter adapter;
	int numericalSpinner1, numericalSpinner2;
	DialogWaiting dialogWaiting;
	/**
	 * Host callback. It must be set through setOnclickCopyText before the translate or copy
	 * buttons are tapped, because both call it directly.
	 */
	OnclickCopyText onclickCopyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_translator, container,
				false);
		initiate(view);
		dialogWaiting = new DialogWaiting(getActivity());
		return view;
	}

	public void setOnclickCopyText(OnclickCopyText onclickCopyText) {
		this.onclickCopyText = onclickCopyText;
	}

	private void initiate(View view) {

		etUserText = (EditText) view.findViewById(R.id.etUserText);
		tvTranslatedText = (TextView) view
				.findViewById(R.id.tvTranslatedText);
		btnTranslate = (ImageButton) view.findViewById(R.id.btnTranslate);
		btnSwitch = (ImageView) view.findViewById(R.id.btnSwitch);
		btnCopyResult = (ImageButton) view.findViewById(R.id.btn_copy_result);

		btnTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickCopyText.hideKBoard();
				translateText();
			}
		});
		// At most five lines are shown, and the text wraps instead of scrolling sideways.
		etUserText.setMaxLines(5);
		etUserText.setHorizontallyScrolling(false);
		// Only key-down events of Enter or D-pad center translate, and those are consumed by
		// returning true. Every other key returns false and falls through to the default handling.
		etUserText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" or D-pad center button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// Perform action on key press
						translateText();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		btnCopyResult.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Copying happens only from API 11 up and only when the result view holds text,
				// and that includes the loading or connection message.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if(tvTranslatedText.length() > 0){
						onclickCopyText.onclick(tvTranslatedText.getText().toString());
					}
				}
			}
		});

		spinner1 = (Spinner) view.findViewById(R.id.spinner);
		spinner2 = (Spinner) view.findViewById(R.id.spinner1);
		// The entries are the key names of ListLanguage.Languages, sorted so the saved positions
		// index the same order on every start.
		ArrayList<String> categories = new ArrayList<String>(ListLanguage.Languages.keySet());

		Collections.sort(categories);
		// Creating adapter for spinner
		adapter = new LangugeAdapter(getActivity(),
				R.layout.spinner_rows, categories);
		// Drop down layout style - list view with radio button
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Attach data adapter to spinner
		spinner1.setAdapter(adapter);
		// Both spinners share one adapter, so a position names the same language in either
		// spinner.
		spinner2.setAdapter(adapter);
		// This must run before the setSelection calls below, which read the two fields it fills.
		loadDataFromLocal();

		spinner1.setSelection(numericalSpinner1);
		spinner2.setSelection(numericalSpinner2);

		spinner1.setOnItemSelectedListener(selectitem);

		spinner2.setOnItemSelectedListener(selectitem);

		final Animation rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		rotate.setAnimationListener(this);
		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the two positions through a temporary. The resulting selection changes
				// reach selectitem, which stores the new positions.
				int i = spinner1.getSelectedItemPosition();
				spinner1.setSelection(spinner2.getSelectedItemPosition());
				spinner2.setSelection(i);
				btnSwitch.startAnimation(rotate);
			}
		});

	}

	/**
	 * Saves the picked position under SPINNER1 when the parent's view id matches the first spinner
	 * and under SPINNER2 otherwise. apply writes the preference in the background.
	 */
	AdapterView.OnItemSelectedListener selectitem = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			SharedPreferences preferences = getActivity()
					.getSharedPreferences("HELLO_LINGO",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			if (parent.getId() == spinner1.getId()) {
				editor.putInt("SPINNER1", position);
			} else {
				editor.putInt("SPINNER2", position);
			}
			editor.apply();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Reads the saved positions and uses position 16 for either when none is stored. Only a stored
	 * SPINNER2 of -1 takes the target language from the device locale's country code, lowercased
	 * and looked up through ListLanguage.
	 */
	public void loadDataFromLocal() {
		SharedPreferences prfs = getActivity().getSharedPreferences(
				"HELLO_LINGO", Context.MODE_PRIVATE);
		numericalSpinner1 = prfs.getInt("SPINNER1", 16);
		numericalSpinner2 = prfs.getInt("SPINNER2", 16);
		if (numericalSpinner2 == -1) {
			// get the device's country
			String location = getActivity().getResources().getConfiguration().locale
					.getCountry();
			numericalSpinner2 = ListLanguage
					.getNumericalLanguage(location.toLowerCase());
		}
	}

	/**
	 * Implemented by the host. onclick receives the result text to copy, and hideKBoard is called
	 * before a button-triggered translation.
	 */
	interface OnclickCopyText {
		void onclick(String result);

		void onClickInputText();
		void hideKBoard();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Does nothing unless both selected names are keys of ListLanguage.Languages and the trimmed
	 * input is non-empty. The names are mapped to language keys for the URL, and the view shows a
	 * loading text until the task finishes. An exception while building the URL shows the
	 * connection message instead.
	 */
	public void translateText() {
		String src, dest;
		src = (String) spinner1.getSelectedItem();
		dest = (String) spinner2.getSelectedItem();
		if (ListLanguage.Languages.containsKey(src)
				&& ListLanguage.Languages.containsKey(dest)) {
			try {
				String textTranslater = etUserText.getText().toString().trim();
				if (!textTranslater.equals("")) {

					tvTranslatedText.setText("loading ...");

					URL url = TranslateApi.GetUrl(textTranslater,
							ListLanguage.getKeyLanguageFromName(src),
							ListLanguage.getKeyLanguageFromName(dest));

					new RetriesveTranslate().execute(url);
				}

			} catch (Exception e) {
				e.printStackTrace();
				tvTranslatedText.setText("Please check the connect !");
			}
		}
	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the main thread, so only
	 * onPostExecute touches the view.
	 */
	public class RetriesveTranslate extends AsyncTask<URL, String, String> {

		@Override
		protected String doInBackground(URL... params) {
			String result = null;
			try {
				// Keeps the text between the first "[" and the first "]" and drops the quotes. For
				// example, {"text":["Hello"]} gives Hello. Any failure leaves the result null, and
				// the view then asks to check the connection.
				String response = retrieveResponse(params[0]);
				int first = response.indexOf("[") + 1;
				int last = response.indexOf("]");
				result = response.substring(first, last).replace("\"", "")
						.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			tvTranslatedText.setText(result != null ? result : "Please check the connect !");
		}
	}

	/**
	 * The URL must be HTTPS, or the cast throws and doInBackground ends with a null result. The
	 * body is read before the status check, so a non-200 reply with a readable body throws with
	 * that body in its message. The finally disconnects whether reading succeeds or throws.
	 */
	private static String retrieveResponse(URL url) throws Exception {
		String response;

		HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
		uc.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		uc.setRequestProperty("Accept-Charset", "UTF-8");
		uc.setRequestMethod("GET");

		try {
			int httpStatusCode = uc.getResponseCode();
			response = inputStreamToString(uc.getInputStream());
			if (httpStatusCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("Error from Yandex API: " + response);
			}
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}

		return response;
	}

	/**
	 * Joins the lines without separators and drops every U+FEFF byte order mark. A null stream
	 * gives an empty string, and read errors are rethrown wrapped with their cause.
	 */
	private static String inputStreamToString(InputStream inputStream)
			throws Exception {
		StringBuilder outputBuilder = new StringBuilder();

		if (inputStream != null) {
			String string;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				while (null != (string = reader.readLine())) {
					outputBuilder.append(string.replaceAll("\uFEFF", ""));
				}
			} catch (Exception ex) {
				throw new Exception(
						"[yandex-translator-api] Error reading translation stream.",
						ex);
			}
		}

		return outputBuilder.toString();
	}

}
