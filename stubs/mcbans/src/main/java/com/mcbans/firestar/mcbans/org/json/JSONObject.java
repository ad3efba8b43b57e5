// Stand-in for McBans (not the real plugin): the JSON object that a global ban carries; the
// callers only hand on an empty one.
package com.mcbans.firestar.mcbans.org.json;

public class JSONObject {
}
