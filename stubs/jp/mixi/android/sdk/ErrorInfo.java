/* Stand-in for the mixi Android SDK's ErrorInfo (not the real library): what a failed call hands its listener; the app reads nothing of it. */
package jp.mixi.android.sdk;

/** Why a mixi call failed. */
public class ErrorInfo {
}
