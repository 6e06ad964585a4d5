package com.cytalix.app.components;

import android.content.Context;
import android.graphics.Typeface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Number formats shown across the game (points, coins, prices) and the Roboto typefaces from
 * the assets, loaded once each.
 */
public class EPLFormat {
	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * Up to two decimals, no trailing zeros, thousands grouped: 1234.5 gives "1,234.5".
	 */
	public static String formatDecimal(double value) {
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * Money in millions with one decimal: 100 gives "£100.0m".
	 */
	public static String formatPrice(double value) {
		return String.format(Locale.US, "\u00a3%.1fm", value);
	}

	public static Typeface getRobotoLight(Context context) {
		return getTypeface(context, "Roboto-Light.ttf");
	}

	public static Typeface getRobotoRegular(Context context) {
		return getTypeface(context, "Roboto-Regular.ttf");
	}

	public static Typeface getRobotoMedium(Context context) {
		return getTypeface(context, "Roboto-Medium.ttf");
	}

	private static synchronized Typeface getTypeface(Context context, String asset) {
		Typeface typeface = sTypefaces.get(asset);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), asset);
			sTypefaces.put(asset, typeface);
		}
		return typeface;
	}
}
