/* The platform's Bitmap as a parcelable, declared for the LiveView host stand-in's aidl. */
package android.graphics;

parcelable Bitmap;
