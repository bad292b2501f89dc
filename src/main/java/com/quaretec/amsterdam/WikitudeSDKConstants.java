/*
 * Holds the Wikitude SDK key, readable within this package and by subclasses.
 */
package com.quaretec.amsterdam;

public class WikitudeSDKConstants {
    protected static final String WIKITUDE_SDK_KEY = "YOUR_WIKITUDE_SDK_KEY";
}
