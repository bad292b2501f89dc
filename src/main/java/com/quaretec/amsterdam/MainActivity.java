package com.quaretec.amsterdam;

import android.app.Activity;

/** The city guide, opened once a language's city data is installed. */
public class MainActivity extends Activity {
}
