/*
 * Builds a single list of instrument entries, held in a static field, each pairing a localized
 * name with a picture and a sound resource, in a fixed order. The first getInstance call fills the
 * list and uses its Activity to resolve the names. Later calls return the same list and ignore
 * their argument, so the names stay in the language that was active at the first call.
 * getInstruments gives callers a separate list holding the same Instrument objects.
 */
package com.rendanix.android.musicinstrument.models;

import android.app.Activity;

import com.rendanix.android.musicinstrument.R;

import java.util.ArrayList;
import java.util.List;

public class InstrumentCollection extends ArrayList<Instrument>{
	/**
	 * Null until the first getInstance call, and set for good after it.
	 */
	private static InstrumentCollection instance = null;
	
	public static InstrumentCollection getInstance(Activity context){
		if (instance == null){
			instance = new InstrumentCollection();
			instance.feedInstruments(context);
		}
		return instance;
	}
	/**
	 * Private, so instances come only from getInstance.
	 */
	private InstrumentCollection() {}
	
	/**
	 * Adds nineteen entries. Their order is the page order of the instrument screen, which looks
	 * up pages by list index.
	 */
	private void feedInstruments(Activity context) {		
		this.add(new Instrument(context.getString(R.string.accordeon), R.drawable.accordeon,R.raw.accordeon));
		this.add(new Instrument(context.getString(R.string.banjo), R.drawable.banjo,R.raw.banjo));
		this.add(new Instrument(context.getString(R.string.basse), R.drawable.basse,R.raw.basse));
		this.add(new Instrument(context.getString(R.string.batterie), R.drawable.batterie,R.raw.batterie));
		this.add(new Instrument(context.getString(R.string.clarinette), R.drawable.clarinette,R.raw.clarinette));
		this.add(new Instrument(context.getString(R.string.contre_basse), R.drawable.contrebasse,R.raw.contrebasse));
		this.add(new Instrument(context.getString(R.string.flute), R.drawable.flute,R.raw.flute));
		this.add(new Instrument(context.getString(R.string.guitare), R.drawable.guitare,R.raw.guitare));
		this.add(new Instrument(context.getString(R.string.harmonica), R.drawable.harmonica,R.raw.harmonica));
		this.add(new Instrument(context.getString(R.string.harpe), R.drawable.harpe,R.raw.harpe));
		this.add(new Instrument(context.getString(R.string.maracas), R.drawable.maracas,R.raw.maracas));
		this.add(new Instrument(context.getString(R.string.piano), R.drawable.piano,R.raw.piano));
		this.add(new Instrument(context.getString(R.string.saxophone), R.drawable.saxophone,R.raw.saxophone));
		this.add(new Instrument(context.getString(R.string.tamtam), R.drawable.tamtam,R.raw.tamtam));
		this.add(new Instrument(context.getString(R.string.trompette), R.drawable.trompette,R.raw.trompette));
		this.add(new Instrument(context.getString(R.string.tuba), R.drawable.tuba,R.raw.tuba));
		this.add(new Instrument(context.getString(R.string.ukulele), R.drawable.ukulele,R.raw.ukulele));
		this.add(new Instrument(context.getString(R.string.violon), R.drawable.violon,R.raw.violon));
		this.add(new Instrument(context.getString(R.string.xylophone), R.drawable.xylophone,R.raw.xylophone));
	}
	
	/**
	 * Copies the elements into a new ArrayList, so adding to or removing from the result leaves
	 * this collection untouched. The Instrument objects themselves are shared, not copied.
	 */
	public List<Instrument> getInstruments(){
		List<Instrument> instruments = new ArrayList<Instrument>();
		for(Instrument instru:this){
			instruments.add(instru);
		}
		return instruments;
		
	}
	
}
