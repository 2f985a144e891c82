/*
 * Carries one makeup look as public fields with no logic besides reset. Most parts pair a texture
 * string with int fields, and lips, teeth, beauty level, filter and hair colour are plain numbers.
 */
package com.sellelia.makeup.instaface;

/**
 * The values of the look that MainViewForAll last applied from a .yol preset.
 */
public class MakeupState {
	public int id;
	public String name, type;
	public int beautyLevel;
	public String filterName;
	public int filterVal;
	/**
	 * Lip colour and teeth whitening have no texture field, unlike the other parts.
	 */
	public int lipColorId, lipColorVal, teethWhiten;
	public String blusherTex;
	public int blusherTid, blusherVal;
	public String eyebrowTex;
	public int eyebrowTid, eyebrowCid, eyebrowVal, eyebrowClean;
	public String eyelineTex;
	public int eyelineTid, eyelineVal;
	public String eyelidTex;
	public int eyelidTid, eyelidVal;
	public String eyelashTex;
	public int eyelashTid, eyelashVal;
	public String eyeshadowTex;
	public int eyeshadowTid, eyeshadowVal;
	public String eyeballTex;
	public int eyeballTid, eyeballVal;
	public String cosEyesTex;
	public int cosEyesTid, cosEyesVal;
	public String cosLipsTex;
	public int cosLipsTid, cosLipsVal;
	public String cosDrawTex;
	public int cosDrawTid, cosDrawVal;
	public String cosHalloTex;
	public int cosHalloTid, cosHalloVal;
	public String hairTex;
	public int hairTid, hairColor;

	/** Back to no look: ids 0, textures "none". */
	public void reset() {
		id = 0;
		// name and type become empty strings, not "none", so a test for "none" does not fit them.
		name = type = "";
		beautyLevel = filterVal = lipColorId = lipColorVal = teethWhiten = 0;
		blusherTid = blusherVal = eyebrowTid = eyebrowCid = eyebrowVal = eyebrowClean = 0;
		eyelineTid = eyelineVal = eyelidTid = eyelidVal = eyelashTid = eyelashVal = 0;
		eyeshadowTid = eyeshadowVal = eyeballTid = eyeballVal = 0;
		cosEyesTid = cosEyesVal = cosLipsTid = cosLipsVal = cosDrawTid = cosDrawVal = 0;
		cosHalloTid = cosHalloVal = hairTid = hairColor = 0;
		// filterName is reset to "none" together with the texture names.
		filterName = blusherTex = eyebrowTex = eyelineTex = eyelidTex = eyelashTex = "none";
		eyeshadowTex = eyeballTex = cosEyesTex = cosLipsTex = cosDrawTex = cosHalloTex = hairTex = "none";
	}
}
