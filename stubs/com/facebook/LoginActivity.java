// Stand-in for the Facebook SDK (a sign-in service), used in tests and tries; not part of the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

/**
 * The sign-in screen that {@link Session#openActiveSession} starts: its button signs in and answers a
 * new access token valid for an hour; the back key cancels.
 */
public class LoginActivity extends Activity {

	static final String EXTRA_APPLICATION_ID = "application_id";

	private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Button signIn = new Button(this);
		signIn.setText("Sign in to Facebook (" + getIntent().getStringExtra(EXTRA_APPLICATION_ID) + ")");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-" + UUID.randomUUID());
				result.putExtra(Session.EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(signIn);
	}
}
