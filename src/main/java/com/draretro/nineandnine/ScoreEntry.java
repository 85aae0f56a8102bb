/*
 * Holds one highscore record, either filled through setters or parsed from a JSON object with the
 * short keys k, u, s, d and l. toJson writes it back with t and z added. Fields stay null until
 * they are set or found in the input.
 */
package com.draretro.nineandnine;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreEntry {
    private Long key = null;
    private Long score = null;
    private Long date = null;
    private Long tag = null;
    private String name = null;
    private String country = null;
    
    public ScoreEntry() {
    	
    };

    /**
     * Only keys that are present are read. The tag "t" is not read, so a parsed entry's tag stays
     * null.
     */
    public ScoreEntry(JSONObject obj) throws JSONException {
        if (obj.has("k")) {
            try {
                // A "k" value that does not parse as a number becomes -1 instead of failing the
                // whole entry.
                this.key = Long.valueOf(obj.getString("k"));
            } catch (Exception ex) {
                this.key = -1L;
            }
        }

        if (obj.has("u")) {
            this.name = obj.getString("u");
        }

        if (obj.has("s")) {
        	// getLong also accepts numeric strings, which matters because ScoreLoader stores "s"
        	// as a string.
        	this.score = obj.getLong("s");
        }

        if (obj.has("d")) {
        	this.date = obj.getLong("d");
        }

        if (obj.has("l")) {
        	this.country = obj.getString("l");
        }
    }

    public Long getKey() {
        return key;
    }

    /**
     * "z" carries the given signature. Null fields are left out, since JSONObject.put drops a key
     * given null.
     */
    public JSONObject toJson(String signature) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("k", key);
        obj.put("u", name);
        obj.put("s", score);
        obj.put("d", date);
        obj.put("l", country);
        obj.put("t", tag);
        obj.put("z", signature);

        return obj;
    }

    /*
     * Section B. Set/Get methods
     */

    public void setKey(Long key) {
    	this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setScore(Long score) {
    	this.score = score;
    }

    public void setName(String name) {
    	this.name = name;
    }

    public Long getScore() {
        return score;
    }

    public void setDate(Long date) {
    	this.date = date;
    }

    public void setCountry(String country) {
    	this.country = country;
    }

    public Long getDate() {
        return date;
    }
    
    public void setTag(Long tag) {
    	this.tag = tag;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Maps "en" to "US" and upper-cases any other code, so "de" gives "DE". A null country throws
     * NullPointerException.
     */
    public String getCountryCode() {
        if (country.equals("en")) {
            return "US";
        } else {
            return country.toUpperCase();
        }
    }

    public Long getTag() {
        return tag;
    }
}
