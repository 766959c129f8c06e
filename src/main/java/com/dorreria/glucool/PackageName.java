package com.dorreria.glucool;

/**
 * Reports the package name of the runtime class of the instance.
 */
public class PackageName {
	public String get() {
		return this.getClass().getPackage().getName();
	}
}
