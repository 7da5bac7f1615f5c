/*
 * Lists and extracts archives through the native 7za library, which loads when the class
 * initializes; the instance methods pass their arguments straight to the native calls.
 */
package com.quararex.Andro7z;

/**
 * JNI wrapper around the native 7za library.
 */
public final class Andro7za {

	static {
		// Runs once at class load, so the native methods below bind to this library; if it is
		// missing, UnsatisfiedLinkError is thrown.
		System.loadLibrary("7za");
	}

	private static String JNI_TAG = "7zip";
	
	public Andro7za() {
	}
	@SuppressWarnings("unused")
	public void extractContents(String archive, String outdir, String[] files){
		
		// The native int result is dropped, so callers get no status back.
		a7za_extract_contents(archive, outdir, files);
	}
	@SuppressWarnings("unused")
	public String[] listContents(String archive){
		return a7za_list_contents(archive);
	}

	public native int a7za_extract_contents(String archive, String outdir, String[] files);
	public native String[] a7za_list_contents(String archive);
}
