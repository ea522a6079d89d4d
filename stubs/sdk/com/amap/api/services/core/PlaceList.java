// Part of the AMap search stand-in: the place list it searches (file given by -Dstub.places, default stubs/sdk/places.txt).
package com.amap.api.services.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PlaceList {

	private static List<PoiItem> places;

	/**
	 * The real AMap search asks its online service; here the keyword is found in title or snippet
	 * ignoring case, and cities match without a trailing 市, so 北京市 equals 北京.
	 */
	public static synchronized List<PoiItem> search(String keyword, String city) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		String key = keyword.trim().toLowerCase();
		for (PoiItem p : all()) {
			boolean inCity = city == null || city.length() == 0 || cityKey(city).equals(cityKey(p.getCityName()));
			if (inCity && (p.getTitle().toLowerCase().contains(key) || p.getSnippet().toLowerCase().contains(key))) {
				found.add(p);
			}
		}
		return found;
	}

	private static String cityKey(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static List<PoiItem> all() {
		if (places == null) {
			String path = System.getProperty("stub.places", "stubs/sdk/places.txt");
			List<PoiItem> list = new ArrayList<PoiItem>();
			try {
				for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
					String[] f = line.split("\\|");
					if (line.trim().length() == 0 || line.startsWith("#") || f.length < 5) {
						continue;
					}
					list.add(new PoiItem(f[0].trim(), f[1].trim(), f[2].trim(),
							new LatLonPoint(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()))));
				}
			} catch (IOException e) {
				throw new IllegalStateException("place list not readable: " + path, e);
			}
			places = list;
		}
		return places;
	}
}
