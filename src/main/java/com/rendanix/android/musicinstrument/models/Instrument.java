/*
 * Holds an instrument's name and the resource ids of its picture and sound, fixed at construction,
 * for the screens to read.
 */
package com.rendanix.android.musicinstrument.models;

/**
 * One instrument: its localized name, its picture (drawable id) and its sound (raw id).
 */
public class Instrument {
	private String name;
	private int picture;
	private int sound;
	
	public Instrument(String name, int picture, int sound) {
		this.name = name;
		this.picture = picture;
		this.sound = sound;
	}
	
	public String getName(){
		return name;
	}
	
	public int getPicture(){
		return picture;
	}
	
	public int getSound(){
		return sound;
	}
}
