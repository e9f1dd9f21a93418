/* Stand-in for the HERE SDK's SearchEngine (the real SDK is not served here): searches a small
 * data set of US places (places.json next to this class, read from the class path). A place
 * matches when every word of the query occurs in its title, address or category names (ignoring
 * case). Results are ranked by distance from the query centre, kept inside the query circle when
 * one is given, and cut at SearchOptions.maxItems. Callbacks are called synchronously on the
 * calling thread; a search without results reports SearchError.NO_RESULTS_FOUND. Each call is
 * counted in SDKNativeEngine's usage statistics (feature SEARCH). */
package com.here.sdk.search;

import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.PickedPlace;
import com.here.sdk.core.engine.SDKNativeEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads places.json once, on the first call that needs it, inside the synchronized load(), and
 * keeps the entries and category names in static fields shared by every instance. Each Entry
 * precomputes a normalized text to match against and its JSON length, which is the byte count
 * reported as received. check() runs before each text search and gives the load, query-length and
 * maxItems errors. find() then matches, converts and filters entries, sorts them by distance and
 * then title, and adds up the sizes of the results it keeps. Without a centre every distance
 * counts as 0, so results come in title order. suggest() puts category suggestions first and hands
 * find() only the quota they leave.
 */
public final class SearchEngine {
    private static final int DEFAULT_MAX_ITEMS = 20;
    private static final int MAX_MAX_ITEMS = 100;
    private static final int MAX_QUERY_LENGTH = 300;
    /** How far from a picked point the place it names may lie. */
    private static final double PICK_RADIUS_METERS = 1000.0;

    /** One record of the data file. */
    private static final class Entry {
        final JSONObject json;
        final String haystack;
        final List<String> categories;
        final int size;

        Entry(JSONObject json) throws JSONException {
            this.json = json;
            this.size = json.toString().length();
            List<String> cats = new ArrayList<>();
            JSONArray array = json.optJSONArray("categories");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) cats.add(array.getString(i));
            }
            this.categories = cats;
            JSONObject address = json.getJSONObject("address");
            this.haystack = normalize(json.getString("title") + " " + address.optString("addressText") + " "
                    + address.optString("state") + " " + String.join(" ", cats));
        }

        GeoCoordinates coordinates() throws JSONException {
            return new GeoCoordinates(json.getDouble("lat"), json.getDouble("lon"));
        }
    }

    private static List<Entry> entries;
    private static List<String> categoryNames;

    /**
     * Does nothing in this stub, whereas the HERE SDK's constructor can throw
     * InstantiationErrorException when the SDK engine is not set up.
     */
    public SearchEngine() {
    }

    private static synchronized boolean load() {
        if (entries != null) return true;
        try (InputStream in = SearchEngine.class.getResourceAsStream("places.json")) {
            if (in == null) return false;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONArray places = root.getJSONArray("places");
            List<Entry> list = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) list.add(new Entry(places.getJSONObject(i)));
            JSONArray cats = root.optJSONArray("categories");
            List<String> names = new ArrayList<>();
            if (cats != null) {
                for (int i = 0; i < cats.length(); i++) names.add(cats.getString(i));
            }
            entries = Collections.unmodifiableList(list);
            categoryNames = Collections.unmodifiableList(names);
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    private static String normalize(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}&]+", " ").trim();
    }

    private static boolean matches(String haystack, String normalizedQuery) {
        if (normalizedQuery.isEmpty()) return false;
        for (String token : normalizedQuery.split(" ")) {
            if (!haystack.contains(token)) return false;
        }
        return true;
    }

    private static Place toPlace(Entry entry, GeoCoordinates centre) throws JSONException {
        JSONObject json = entry.json;
        PlaceType type;
        try {
            type = PlaceType.valueOf(json.getString("placeType"));
        } catch (IllegalArgumentException e) {
            type = PlaceType.UNKNOWN;
        }
        GeoCoordinates coordinates = entry.coordinates();
        Place place = new Place(json.getString("title"), type, coordinates);
        JSONArray access = json.optJSONArray("accessPoints");
        if (access != null) {
            for (int i = 0; i < access.length(); i++) {
                JSONObject p = access.getJSONObject(i);
                place.accessPoints.add(new GeoCoordinates(p.getDouble("lat"), p.getDouble("lon")));
            }
        }
        JSONObject a = json.getJSONObject("address");
        Address address = place.address;
        address.addressText = a.optString("addressText");
        address.houseNumOrName = a.optString("houseNumOrName");
        address.street = a.optString("street");
        address.city = a.optString("city");
        address.state = a.optString("state");
        address.stateCode = a.optString("stateCode");
        address.countryCode = a.optString("countryCode");
        address.country = a.optString("country");
        address.postalCode = a.optString("postalCode");
        if (centre != null) {
            place.distanceInMeters = (int) Math.round(centre.distanceTo(coordinates));
        }
        return place;
    }

    /** Matching places, nearest to the centre first, inside the circle when given. */
    private static List<Place> find(String query, GeoCoordinates centre, GeoCircle circle, boolean addressesOnly,
                                    int maxItems, long[] receivedBytes) throws JSONException {
        String q = normalize(query);
        List<Place> found = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (Entry e : entries) {
            if (!matches(e.haystack, q)) continue;
            Place place = toPlace(e, centre);
            if (addressesOnly && place.placeType == PlaceType.POI) continue;
            if (circle != null && circle.center.distanceTo(place.geoCoordinates) > circle.radiusInMeters) continue;
            found.add(place);
            sizes.add(e.size);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) order.add(i);
        order.sort(Comparator.<Integer>comparingDouble(i -> found.get(i).distanceInMeters == null ? 0 : found.get(i).distanceInMeters)
                .thenComparing(i -> found.get(i).title));
        List<Place> result = new ArrayList<>();
        for (int i = 0; i < order.size() && result.size() < maxItems; i++) {
            result.add(found.get(order.get(i)));
            receivedBytes[0] += sizes.get(order.get(i));
        }
        return result;
    }

    /** Checks the query and options; returns the error to report, or null. */
    private static SearchError check(String query, SearchOptions options) {
        if (!load()) return SearchError.INTERNAL_ERROR;
        if (query == null) return SearchError.INVALID_PARAMETER;
        if (query.length() > MAX_QUERY_LENGTH) return SearchError.QUERY_TOO_LONG;
        int max = maxItems(options);
        if (max < 1 || max > MAX_MAX_ITEMS) return SearchError.MAX_ITEMS_OUT_OF_RANGE;
        return null;
    }

    private static int maxItems(SearchOptions options) {
        return options == null || options.maxItems == null ? DEFAULT_MAX_ITEMS : options.maxItems;
    }

    private static void record(String method, String query, long receivedBytes) {
        long sent = query == null ? 0 : query.getBytes(StandardCharsets.UTF_8).length;
        SDKNativeEngine.recordUsage("SEARCH", method, sent, receivedBytes);
    }

    /** Geocoding: addresses, streets, intersections and areas matching the text, nearest first. */
    public void searchByAddress(AddressQuery query, SearchOptions options, SearchCallback callback) {
        SearchError error = check(query.query, options);
        if (error != null) {
            record("searchByAddress", query.query, 0);
            callback.onSearchCompleted(error, null);
            return;
        }
        long[] received = new long[1];
        List<Place> places;
        try {
            places = find(query.query, query.areaCenter, null, true, maxItems(options), received);
        } catch (JSONException e) {
            callback.onSearchCompleted(SearchError.INTERNAL_ERROR, null);
            return;
        }
        record("searchByAddress", query.query, received[0]);
        if (places.isEmpty()) {
            callback.onSearchCompleted(SearchError.NO_RESULTS_FOUND, null);
        } else {
            callback.onSearchCompleted(null, places);
        }
    }

    /** Text search inside the query's area, nearest to its centre first. */
    public void search(TextQuery query, SearchOptions options, SearchCallbackExtended callback) {
        ResponseDetails details = new ResponseDetails(java.util.UUID.randomUUID().toString(), null);
        SearchError error = check(query.query, options);
        if (error == null && query.query.trim().isEmpty()) error = SearchError.INVALID_PARAMETER;
        if (error != null) {
            record("search", query.query, 0);
            callback.onSearchExtendedCompleted(error, null, details);
            return;
        }
        long[] received = new long[1];
        List<Place> places;
        try {
            GeoCoordinates centre = query.area == null ? null : query.area.centerCoordinates;
            GeoCircle circle = query.area == null ? null : query.area.inCircle;
            places = find(query.query, centre, circle, false, maxItems(options), received);
        } catch (JSONException e) {
            callback.onSearchExtendedCompleted(SearchError.INTERNAL_ERROR, null, details);
            return;
        }
        record("search", query.query, received[0]);
        if (places.isEmpty()) {
            callback.onSearchExtendedCompleted(SearchError.NO_RESULTS_FOUND, null, details);
        } else {
            callback.onSearchExtendedCompleted(null, places, details);
        }
    }

    /** The place nearest to the picked point (within 1 km), preferring one with the picked name. */
    public void searchByPickedPlace(PickedPlace pickedPlace, LanguageCode languageCode, PlaceIdSearchCallback callback) {
        if (!load()) {
            callback.onPlaceIdSearchCompleted(SearchError.INTERNAL_ERROR, null);
            return;
        }
        if (pickedPlace == null || pickedPlace.coordinates == null) {
            callback.onPlaceIdSearchCompleted(SearchError.INVALID_PARAMETER, null);
            return;
        }
        Entry best = null;
        double bestDistance = Double.MAX_VALUE;
        boolean bestNamed = false;
        try {
            for (Entry e : entries) {
                double d = pickedPlace.coordinates.distanceTo(e.coordinates());
                if (d > PICK_RADIUS_METERS) continue;
                boolean named = pickedPlace.name != null && pickedPlace.name.equalsIgnoreCase(e.json.getString("title"));
                if ((named && !bestNamed) || (named == bestNamed && d < bestDistance)) {
                    best = e;
                    bestDistance = d;
                    bestNamed = named;
                }
            }
            record("searchByPickedPlace", pickedPlace.name, best == null ? 0 : best.size);
            if (best == null) {
                callback.onPlaceIdSearchCompleted(SearchError.NO_RESULTS_FOUND, null);
            } else {
                callback.onPlaceIdSearchCompleted(null, toPlace(best, pickedPlace.coordinates));
            }
        } catch (JSONException e) {
            callback.onPlaceIdSearchCompleted(SearchError.INTERNAL_ERROR, null);
        }
    }

    /**
     * Suggestions for a partly typed text: first CATEGORY entries whose name contains the text and
     * that have a place in the area, then PLACE entries as search() would find them. No match gives
     * an empty list.
     */
    public void suggest(TextQuery query, SearchOptions options, SuggestCallbackExtended callback) {
        ResponseDetails details = new ResponseDetails(java.util.UUID.randomUUID().toString(), null);
        SearchError error = check(query.query, options);
        if (error != null) {
            record("suggest", query.query, 0);
            callback.onSuggestExtendedCompleted(error, null, details);
            return;
        }
        int max = maxItems(options);
        List<Suggestion> suggestions = new ArrayList<>();
        long[] received = new long[1];
        try {
            GeoCoordinates centre = query.area == null ? null : query.area.centerCoordinates;
            GeoCircle circle = query.area == null ? null : query.area.inCircle;
            String q = normalize(query.query);
            if (!q.isEmpty()) {
                for (String category : categoryNames) {
                    if (suggestions.size() >= max) break;
                    if (!normalize(category).contains(q)) continue;
                    for (Entry e : entries) {
                        if (e.categories.contains(category)
                                && (circle == null || circle.center.distanceTo(e.coordinates()) <= circle.radiusInMeters)) {
                            suggestions.add(new Suggestion(SuggestionType.CATEGORY, category, null));
                            received[0] += category.length();
                            break;
                        }
                    }
                }
                for (Place place : find(query.query, centre, circle, false, max - suggestions.size(), received)) {
                    suggestions.add(new Suggestion(SuggestionType.PLACE, place.title, place));
                }
            }
        } catch (JSONException e) {
            callback.onSuggestExtendedCompleted(SearchError.INTERNAL_ERROR, null, details);
            return;
        }
        record("suggest", query.query, received[0]);
        callback.onSuggestExtendedCompleted(null, suggestions, details);
    }
}
