/*
 * Mutable public fields with zero and empty-string defaults.
 */
package com.norritro.stayon.db;

/**
 * One row of the apps table, as AppDao reads it.
 */
public class AppRecord {
	public int id = 0;
	public int use = 0;
	public String packageName = "";
	public String name = "";
	public int screenOn = 0;
}
