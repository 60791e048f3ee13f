/*
 * Turns exhibitor stand positions into an HTML page that draws clickable outlines over a
 * floor-plan image. The constructor parses each exhibitor's position JSON once, marks the chosen
 * exhibitor's outlines, and keeps the results in mSchemes. getWorkspaceShema renders those objects
 * as SVG anchors, keeping only shapes whose scheme id matches the current image, and getHtml wraps
 * that markup in CSS and script. The image is not written into the markup; the script fetches it
 * from a JavaScript interface object when one is present and sets it as the background image's
 * source.
 */
package com.evtania.expo.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.evtania.expo.R;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.providers.Exhibitor;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.utils.AuxManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvgMap {

	/**
	 * Floor-plan image being drawn. Its getId() decides which schemes and islands are rendered,
	 * and it supplies the background image file.
	 */
	private MobAppImage mMobAppImage;
	private long mExpositionId;
	/**
	 * Company id of the exhibitor to highlight, compared with each exhibitor in the constructor
	 * and with each island's owner in getDopIsland.
	 */
	private long mExhibitorId;
	private Context mContext;
	/**
	 * Holds one parsed position object for each exhibitor whose JSON parsed, in exhibitor order,
	 * with the rendering keys added by the constructor; getWorkspaceShema reads it on every
	 * render.
	 */
	private ArrayList<JSONObject> mSchemes = new ArrayList<>();

	/**
	 * Parsing happens here once, so each later render reuses the same objects. An exhibitor whose
	 * getSchemePos() is not valid JSON throws JSONException, is logged and left out, and the rest
	 * still load; an empty list gives a page with no outlines.
	 */
	public SvgMap(Context context, MobAppImage mobAppImage, ArrayList<Exhibitor> exhibitors, long expositionId, long exhibitorId){

		mExpositionId = expositionId;
		mExhibitorId = exhibitorId;
		mMobAppImage = mobAppImage;
		mContext = context;

		// A null list throws NullPointerException in this loop.
		for (Exhibitor exhibitor: exhibitors) {
			try {
				JSONObject jsonObject = new JSONObject(exhibitor.getSchemePos());
				// Every exhibitor whose company id equals exhibitorId is highlighted, so
				// duplicates of that id are all marked selected; getWorkspaceShema later gives the
				// selectedPath id to only the first of them.
				if (exhibitor.getCompanyId() == exhibitorId){
					// Replaces any stroke colour from the server for the selected stand. Other
					// stands keep their own color_stroke but get width 0, so only selected stands
					// show an outline.
					jsonObject.put("color_stroke", "#FF00FF");
					// The AppContract mode flag picks a stroke width of 3 instead of 10;
					// getDopIsland applies the same rule to island outlines.
					if (AppContract.isEvtaniaMode()) {
						jsonObject.put("stroke_width", "3");
					} else {
						jsonObject.put("stroke_width", "10");
					}
					// Only selected objects get this key. getWorkspaceShema checks has() before
					// getBoolean(), so objects without it count as unselected.
					jsonObject.put("selected", true);
				} else {
					jsonObject.put("stroke_width", "0");
				}
				// The company id is stored so the rendered anchor and its islands can pass it to
				// linkClick.
				jsonObject.put("exhibitorId",  exhibitor.getCompanyId());

				mSchemes.add(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a data URI for the background image. The file content passes through a String one
	 * char per byte and is encoded back to the same bytes, and the MIME type is taken from the
	 * file name's extension.
	 */
	public String getImageBase64() {
		AuxManager myAuxManager = AuxManager.getInstance(mContext);
		// The local file is fetched here only for its name, whose extension gives the MIME type
		// used below.
		String imageFileName = mMobAppImage.getImageLocalFile(mContext, myAuxManager).getName();
		mMobAppImage.getImageSize(mContext, myAuxManager);
		String imageBase64;
		try {
			// Base64.DEFAULT wraps the output into lines, and the result goes straight into the
			// data URI.
			imageBase64 = Base64.encodeToString(mMobAppImage.readFromFile(mContext, myAuxManager).getBytes("ISO-8859-1"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			// On this branch the concatenation below writes the text "null" in place of the data.
			imageBase64 = null;
			e1.printStackTrace();
		}
		// Example: a file named plan.png gives "data:image/png;base64," followed by the encoded
		// content. An unknown extension makes getMimeType return null, which Java string
		// concatenation writes as "null".
		return "data:"+getMimeType(imageFileName)+";base64," + imageBase64;
	}

	/**
	 * Builds the div that overlays the floor plan: an SVG holding a pin symbol and one anchor per
	 * matching scheme, followed by an empty img. A stand's islands are appended before its own
	 * anchor, so in document order they come first and can take the selectedPath id.
	 */
	public String getWorkspaceShema() {

		String colorAccent = String.format("#%06X", 0xFFFFFF & mContext.getResources().getColor(R.color.colorAccent));

		StringBuilder workspaceSVG = new StringBuilder();

		String scheme_id;
		String color_fill;
		String color_fill_h;
		String color_stroke;
		String color_stroke_h;
		String logo_coord_x;
		String logo_coord_y;
		String logo_size;
		String logo_url;
		String text;
		String name_text;
		String name_font;
		String name_size;
		String name_transf;
		// Set for each rendered scheme; "1" adds the pin after that scheme's shapes.
		String selected = "0";
		// keeps the last read value when a scheme has no "stroke_width"
		String stroke_width = "0";

		String className;
		long exhibitor_id;

		// The order of mSchemes sets draw order, with later shapes painted over earlier ones, and
		// decides which selected shape gets the selectedPath id.
		for (JSONObject obj: mSchemes) {
			// Each getString and getLong below throws JSONException when its key is missing. An
			// object lacking any of these keys, including color_fill and color_stroke_h, is
			// therefore skipped whole, islands included, by the catch at the loop end.
			try {
				scheme_id = obj.getString("scheme_id"); //собираем значение полей
				color_fill = obj.getString("color_fill");
				color_fill_h = obj.getString("color_fill_h");
				color_stroke = obj.getString("color_stroke");
				color_stroke_h = obj.getString("color_stroke_h");
				logo_coord_x = obj.getString("logo_coord_x");
				logo_coord_y = obj.getString("logo_coord_y");
				logo_size = obj.getString("logo_size");
				logo_url = obj.getString("logo_url");
				name_text = obj.getString("name_text");
				name_font = obj.getString("name_font");
				name_size = obj.getString("name_size");
				text = obj.getString("text");
				String coord_svg = obj.getString("coord_svg");
				className = "class=\"path0\"";
				name_transf = obj.getString("name_transf");
				exhibitor_id = obj.getLong("exhibitorId");

				// dop_island may be absent, JSON null, one object or an array of objects; any
				// other type is ignored. Each island checks its own scheme_id, so this runs before
				// the scheme test below, and an island can be drawn even when its stand's main
				// shape lies on another image.
				if (obj.has("dop_island") && !obj.isNull("dop_island")) {
					Object dop_island = obj.get("dop_island");
					if (dop_island instanceof JSONObject){
						JSONObject dop_point = (JSONObject) dop_island;
						workspaceSVG.append(getDopIsland(dop_point, exhibitor_id));
					} else if (dop_island instanceof JSONArray) {
						JSONArray json_array = ((JSONArray) dop_island);
						// An element that is not an object makes getJSONObject throw, which drops
						// the remaining islands and this scheme's own shape.
						for (int i=0; i<json_array.length(); i++){

							JSONObject dop_point = json_array.getJSONObject(i);
							workspaceSVG.append(getDopIsland(dop_point, exhibitor_id));
						}

					}
				}

				// The ids are compared as text, ignoring case: scheme_id "12" matches an image
				// whose getId() is 12.
				if (!scheme_id.equalsIgnoreCase(String.valueOf(mMobAppImage.getId()))) continue;

				if (obj.has("stroke_width")) {
					stroke_width = obj.getString("stroke_width");
				}

				// The onclick passes the anchor and the company id to the page's linkClick, which
				// reads data-description from the first path inside the anchor.
				workspaceSVG.append("<a onclick=\"linkClick(this," + exhibitor_id + ")\">\n" +
						"<path "+ className);

				
				// indexOf scans everything appended so far, islands included, so at most one
				// element gets id selectedPath: the first selected one in document order. If an
				// island already took the id, this scheme gets neither the id nor the pin.
				if (obj.has("selected")&& obj.getBoolean("selected") && workspaceSVG.indexOf("selectedPath") < 0){
					workspaceSVG.append(" id=\"selectedPath\" ");
					selected = "1";
				} else {
					selected = "0";
				}
				// The URL is encoded once here and reused. Inside data-description it is encoded a
				// second time together with the wrapping markup.
				String logoUrlAttr = TextUtils.htmlEncode(logo_url);
                // Every value placed in an attribute goes through htmlEncode. Once the browser
                // decodes data-description, it holds an img tag and a paragraph with text as
                // given. Fill-opacity 0 keeps the inside of the path see-through, so the floor
                // plan shows.
                workspaceSVG.append("d=\"" + TextUtils.htmlEncode(coord_svg) + "\" " +
						"fill=\"#FFFfff\" " +
						"fill-opacity=\"0\" " +
						"stroke-alignment=\"outside\" " +
						"stroke=\"" + TextUtils.htmlEncode(color_stroke) + "\" " +
						"stroke-width=\"" + TextUtils.htmlEncode(stroke_width) + "\" " +
						"data-description=\"" + TextUtils.htmlEncode("<img src='" + logoUrlAttr + "'><p>" + text + "</p>") + "\"></path>\n"

						+"<image xlink:href=\""+ logoUrlAttr +"\" x=\""+ TextUtils.htmlEncode(logo_coord_x) +"\" y=\"" + TextUtils.htmlEncode(logo_coord_y) + "\" width=\""+ TextUtils.htmlEncode(logo_size) +"\"></image>\n");

				// The name label is written only when name_transf has a value. name_transf
				// supplies the last two numbers of the matrix, the translation, so "120 340"
				// places the text at x 120, y 340.
				if (!TextUtils.isEmpty(name_transf)) {
					workspaceSVG.append("<text transform=\"matrix(1 0 0 1 "
							+ TextUtils.htmlEncode(name_transf) + ")\" font-family=\"\" font-size=\"" + TextUtils.htmlEncode(name_size) + "\">" + TextUtils.htmlEncode(name_text) + "</text>");
				}
				// The pin references the location_scheme symbol. The x and y written here are
				// replaced by calcViewBox in the page script.
				if (selected.equals("1")) {
					workspaceSVG.append("<g class=\"location-scheme\">\n" +
							"                                                <use xlink:href=\"#location_scheme\" id=\"selectedMapMarker\" x=\"-32\" y=\"-32\"></use>\n" +
							"                                            </g>");
				}
				workspaceSVG.append("</a>");


			} catch (JSONException e) {
				// A failing object is logged and skipped. Anything it already appended, such as
				// its islands, stays in the output.
				e.printStackTrace();
			}
		}
		// The anchors go inside an SVG after a symbol with id location_scheme, which the selected
		// pin uses. The img with id bgImage follows and has no source until the page script sets
		// one.
		if (AppContract.isEvtaniaMode()) {
			return "<div class=\"workspace-shema\">\n" +
					"                <svg class=\"workspace-svg\" >\n" +
					"<symbol id=\"location_scheme\">\n" +
					"<svg id=\"f79505cb-c36b-44d0-ab9d-28dbf22bd09d\" data-name=\"bb3e0bad-2cee-4d32-bc5c-84775ec74325\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 32 32\" width=\"32\" height=\"32\"><defs><style>.e73a6d88-a9f4-4962-93ad-fd93e0f68afd{fill:none;}.f8b58bd8-7755-4692-8f02-8141e4db6f50{fill:#fff;}.e9935d34-b69c-49a2-b37d-5c1e5030ab85{fill:#f0f;stroke:#333;stroke-miterlimit:10;stroke-width:1.39px;}</style></defs><title>map-marker-ttt-04-01</title><circle class=\"e73a6d88-a9f4-4962-93ad-fd93e0f68afd\" cx=\"16.2\" cy=\"1.2\" r=\"4\"/><circle class=\"f8b58bd8-7755-4692-8f02-8141e4db6f50\" cx=\"16.19\" cy=\"11.31\" r=\"4.43\"/><path class=\"e9935d34-b69c-49a2-b37d-5c1e5030ab85\" d=\"M16.2,1.93a9.71,9.71,0,0,0-9.71,9.71h0c0,7.29,9.71,18,9.71,18s9.71-10.75,9.71-18A9.71,9.71,0,0,0,16.2,1.93Zm0,13.18a3.47,3.47,0,1,1,3.47-3.47h0A3.47,3.47,0,0,1,16.2,15.11Z\"/></svg>" +
					"                            </symbol>" +
					workspaceSVG.toString() +
					"                </svg>\n" +
					"                <img class=\"img-before-workspace\" id=\"bgImage\" alt=\"\" style=\"min-width: 100%\"'>\n" +
					"            </div>\n";
		}
		return "<div class=\"workspace-shema\">\n" +
				"                <svg class=\"workspace-svg\" >\n" +
				"<symbol id=\"location_scheme\">\n" +
				"<svg id=\"f79505cb-c36b-44d0-ab9d-28dbf22bd09d\" data-name=\"bb3e0bad-2cee-4d32-bc5c-84775ec74325\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 32 32\" width=\"32\" height=\"32\"><defs><style>.e73a6d88-a9f4-4962-93ad-fd93e0f68afd{fill:none;}.f8b58bd8-7755-4692-8f02-8141e4db6f50{fill:#fff;}.e9935d34-b69c-49a2-b37d-5c1e5030ab85{fill:#f0f;stroke:#333;stroke-miterlimit:10;stroke-width:1.39px;}</style></defs><title>map-marker-ttt-04-01</title><circle class=\"e73a6d88-a9f4-4962-93ad-fd93e0f68afd\" cx=\"16.2\" cy=\"1.2\" r=\"4\"/><circle class=\"f8b58bd8-7755-4692-8f02-8141e4db6f50\" cx=\"16.19\" cy=\"11.31\" r=\"4.43\"/><path class=\"e9935d34-b69c-49a2-b37d-5c1e5030ab85\" d=\"M16.2,1.93a9.71,9.71,0,0,0-9.71,9.71h0c0,7.29,9.71,18,9.71,18s9.71-10.75,9.71-18A9.71,9.71,0,0,0,16.2,1.93Zm0,13.18a3.47,3.47,0,1,1,3.47-3.47h0A3.47,3.47,0,0,1,16.2,15.11Z\"/></svg>" +
				"                            </symbol>" +
				workspaceSVG.toString() +
				"                </svg>\n" +
				"                <img class=\"img-before-workspace\" id=\"bgImage\" alt=\"\" style=\"min-width: 100%\"'>\n" +
				"            </div>\n";
	}

	// Outline of an additional island of a stand; "" when the island lies on another scheme
	private String getDopIsland(JSONObject json_island, long exhib_id) {
		String island = "";
		try {
			// getInt throws when scheme_id is missing or not a number. The broad catch below then
			// makes this method return "".
			if (json_island.getInt("scheme_id") == mMobAppImage.getId()) {
				String selected = "";
				// 3 or 10 for the selected exhibitor's islands, 0 for all others. The stroke colour
				// is always magenta.
				String stroke_width = "0";
				if (exhib_id == mExhibitorId){
					if (AppContract.isEvtaniaMode()) {
						stroke_width = "3";
					} else {
						stroke_width = "10";
					}
					// choose is read only for the selected exhibitor, and only the value 1 gives
					// this outline the selectedPath id. A non-numeric choose throws, and the
					// island is dropped.
					if (json_island.has("choose")
							&& json_island.getInt("choose") == 1){
						selected = " id=\"selectedPath\" ";
					}
				}
				// Unlike a main shape, an island has no data-description, so a click on it sends
				// an undefined description along with the company id.
				island = "<a onclick=\"linkClick(this," + exhib_id + ")\">\n" +
						"<path class=\"path0\"" + selected +
						"d=\""+ TextUtils.htmlEncode(json_island.getString("coord_svg")) +"\" " +
						"fill=\"#FFFfff\" " +
						"fill-opacity=\"0\" " +
						" " +
						"stroke=\"#FF00FF\" " +
						"stroke-width=\"" + stroke_width + "\"></path>\n" +
						"</a>";

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return island;
	}

	/**
	 * Example: "plan.png" gives the extension "png" and the type "image/png". A name without an
	 * extension yields an empty extension, for which no type is found, giving null.
	 */
	public static String getMimeType(String imageFileName) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(imageFileName);

		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(extension);
			return type;
		}
		return null;
	}

	/**
	 * Builds the whole page around getWorkspaceShema's markup, re-rendering from mSchemes on each
	 * call.
	 */
	public String getHtml() {
		String html = "";
		String workSpace = getWorkspaceShema();
		// On load, the script requests the image from the JavaScript interface object, if one is
		// injected, and sets it as bgImage's source. calcViewBox gives the SVG a viewBox equal to
		// the image's natural size and a width and height equal to its displayed size, so path
		// coordinates in image pixels scale with the picture. Once the DOM is ready and the image
		// has loaded, loaded() runs calcViewBox and repeats it on every resize. When a
		// selectedPath exists, it also scrolls to centre that path and reports done plus its
		// offset and size to the interface.
		html +=
				"<!DOCTYPE html>\n" +
				"<html lang=\"en\">\n" +
				"<head>\n" +
				"    <meta charset=\"UTF-8\">\n" +
				"    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
				"    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
				"    <title>Document</title>\n" +
				"</head>\n" +
				"<style>\n" +
				"    .container {\n" +
				"    display: block;\n" +
				"    margin: auto;\n" +
				"}\n" +
				"#block-shema {\n" +
				"}\n" +
				".workspace-shema {\n" +
				"    position: relative;\n" +
				"}\n" +
                "img {\n" +
                "}\n" +
				".workspace-svg {\n" +
				"   z-index: 9999;\n" +
				"    position: absolute;\n" +
				"}\n" +
				".workspace-svg a:hover {\n" +
				"    cursor: pointer;\n" +
				"}\n" +
				".start-point {\n" +
				"    position: absolute;\n" +
				"    width: 10px;\n" +
				"    height: 10px;\n" +
				"    background-color: aqua;\n" +
				"}\n" +
				"\n" +
				"/* Всплывающее окно */\n" +
				".close-svg-link {\n" +
				"    display: block;\n" +
				"    float: right;\n" +
				"}\n" +
				".close-svg-link:hover i {\n" +
				"    color: red;\n" +
				"    cursor: pointer;\n" +
				"}\n" +
				".modal-svg {\n" +
				"    display: block;\n" +
				"    position: fixed;\n" +
				"    width: 100%;\n" +
				"    height: 100%;\n" +
				"    top: 0;\n" +
				"    left: 0;\n" +
				"    display: none;\n" +
				"    z-index: 2000;\n" +
				"}\n" +
				".text-svg-link {\n" +
				"    display: block;\n" +
				"    margin: auto;\n" +
				"    padding: 20px;\n" +
				"    box-sizing: border-box;\n" +
				"    max-width: 920px;\n" +
				"    height: 600px;\n" +
				"    background-color: #fff;\n" +
				"    overflow-y: scroll;\n" +
				"    position: relative;\n" +
				"}\n" +
				".text-svg-link div {\n" +
				"    padding: 25px;\n" +
				"}\n" +
				".modal-svg-back {\n" +
				"    display: block;\n" +
				"    position: absolute;\n" +
				"    left: 0;\n" +
				"    top: 0;\n" +
				"    width: 100%;\n" +
				"    height: 100%;\n" +
				"    background-color: rgba(0,0,0,.5);\n" +
				"    z-index: -1;\n" +
				"}\n" +
				"\n" +
				"</style>\n" +
				"<!-- JSON для компании\n" +
				"    coord_svg - координаты ссылки\n" +
				"    color_fill - цвет ссылки (background)\n" +
				"    color_fill_h - цвет ссылки при наведении (background)\n" +
				"    color_stroke - цвет обводки ссылки\n" +
				"    color_stroke_h - цвет обводки ссылки при наведении\n" +
				"    logo_url - ссылка на логотип\n" +
				"    logo_coord_x - координаты логотипа X\n" +
				"    logo_coord_y - координаты логотипа Y\n" +
				"    logo_size - размер логотипа (ширина)\n" +
				"    text - текст во всплывающем окне\n" +
				" -->\n" +
				" <!-- JSON по умолчанию (используется если не заданы поля в JSON для компании) \n" +
				"    def_color_fill - цвет ссылки (background)\n" +
				"    def_color_fill_h - цвет ссылки при наведении (background)\n" +
				"    def_color_stroke - цвет обводки ссылки\n" +
				"    def_color_stroke_h - цвет обводки ссылки при наведении\n" +
				"-->\n" +
				"<body>\n" +
				"<div class=\"container\">\n" +
				"    <div class=\"interacivediagram\">\n" +
				"        <div id=\"block-shema\">\n" +
						workSpace +
				"        </div>\n" +
				"    </div>\n" +
				"</div>\n" +
				"</body>\n" +
				"<!--\n" +
				"src=\"https://use.fontawesome.com/e134d77eb0.js\"\n" +
				"-->\n" +
				"<script type=\"text/javascript\">\n" +
				"var workspace_shema = document.querySelector('.workspace-shema');\n" +
				"var workspace_svg = document.querySelector('.workspace-svg');\n" +
				"var img_before_workspace = document.querySelector('.img-before-workspace');\n" +
				"let selected = document.getElementById(\"selectedPath\");\n" +
				"let selectedMapMarker = document.getElementById(\"selectedMapMarker\");\n" +
				"\n" +
				"\n" +
				"const shema_defolt = {\n" +
				"  back: \"#000\",\n" +
				"}\n" +
				"\n" +
				"const card_svg = {\n" +
				"  coordinates_svg: \"m 271,687 l 276,0 l -2,184 l -276,0 z\",\n" +
				"}\n" +
				"\n" +
				"const linkClick = (eb, exhibitorId) => {\n" +
				"\n" +
				"    const description = eb.querySelector('path').dataset.description;\n" +
				"\n" +
				"    if (typeof LeadER !== \"undefined\"){\n" +
				"    // Для Android\n" +
				"        LeadER.linkClick(description, exhibitorId);\n" +
				"        return;\n" +
				"    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
				"        // Для iOS\n" +
				"        webkit.messageHandlers.callbackHandler.postMessage(description);\n" +
				"                return;\n" +
				"    }\n" +
				"\n" +
				"}\n" +
				"\n" +
				"function setImageBase64(data){\n" +
				"document.getElementById('bgImage').src = data;\n" +
				"calcViewBox();\n" +
				"}\n" +
				"function getViewport() {\n" +
				"\n" +
				" var viewPortWidth;\n" +
				" var viewPortHeight;\n" +
				"\n" +
				" // the more standards compliant browsers (mozilla/netscape/opera/IE7) use window.innerWidth and window.innerHeight\n" +
				" if (typeof window.innerWidth != 'undefined') {\n" +
				"   viewPortWidth = window.innerWidth,\n" +
				"   viewPortHeight = window.innerHeight\n" +
				" }\n" +
				"\n" +
				"// IE6 in standards compliant mode (i.e. with a valid doctype as the first line in the document)\n" +
				" else if (typeof document.documentElement != 'undefined'\n" +
				" && typeof document.documentElement.clientWidth !=\n" +
				" 'undefined' && document.documentElement.clientWidth != 0) {\n" +
				"    viewPortWidth = document.documentElement.clientWidth,\n" +
				"    viewPortHeight = document.documentElement.clientHeight\n" +
				" }\n" +
				"\n" +
				" // older versions of IE\n" +
				" else {\n" +
				"   viewPortWidth = document.getElementsByTagName('body')[0].clientWidth,\n" +
				"   viewPortHeight = document.getElementsByTagName('body')[0].clientHeight\n" +
				" }\n" +
				" return [viewPortWidth, viewPortHeight];\n" +
				"}\n" +
				"function getOffset(el) {\n" +
				"  const rect = el.getBoundingClientRect();\n" +
				"  return {\n" +
				"    left: rect.left + window.scrollX,\n" +
				"    top: rect.top + window.scrollY\n" +
				"  };\n" +
				"}\n" +
				"\n" +
				"function getMCoordinates(d){\n" +
				"  \n" +
				"  let dArray = d\n" +
				"  // remove new lines and tabs\n" +
				"  .replace(/[\\n\\r\\t]/g, \"\")\n" +
				"  // replace comma with space\n" +
				"  .replace(/,/g, \" \")\n" +
				"  // add space before minus sign\n" +
				"  .replace(/-/g, \" -\")\n" +
				"  // decompose multiple decimal delimiters like 0.5.5 => 0.5 0.5\n" +
				"  .replace(/(\\.)(\\d+)(\\.)(\\d+)/g, \"$1$2 $3$4\")\n" +
				"  // split multiple zero valuues like 0 05 => 0 0 5\n" +
				"  .replace(/( )(0)(\\d+)/g, \"$1 $2 $3\")\n" +
				"  // add space between command letter and values\n" +
				"  .replace(/([mlcsqtahvz])/gi, \"|$1 \")\n" +
				"  .trim()\n" +
				"  .split(\" \")\n" +
				"  .filter(Boolean);\n" +
				"  \n" +
				"  let M = {x: +dArray[1], y: +dArray[2]}\n" +
				"  return M;\n" +
				"  \n" +
				"}" +
				"function calcViewBox(){\n" +
				"  workspace_svg.setAttribute(\"viewBox\", '0 0 ' + img_before_workspace.naturalWidth + ' ' + img_before_workspace.naturalHeight);\n" +
				"  workspace_svg.setAttribute(\"width\", img_before_workspace.width);\n" +
				"  workspace_svg.setAttribute(\"height\", img_before_workspace.height);\n" +
				" if (selected && selectedMapMarker){ \n" +
				"const bBox = selected.getBBox();\n" +
				"let m = getMCoordinates(selected.getAttribute('d')); //first M command\n" +
				"var w = bBox.width;\n" +
				"var h = bBox.height;\n" +
				"selectedMapMarker.setAttribute('x', m.x - 16);\n" +
				"selectedMapMarker.setAttribute('y', m.y - 32);\n" +
				"\n" +
				"}}\n" +
				"\n" +
				" if (typeof LeadER !== \"undefined\"){\n" +
				"        setImageBase64(LeadER.getImageBase64Data());\n" +
				"    }\n" +
				"\n" +
				"function loaded(){\n" +
				"\n" +
				"\n" +
				"calcViewBox();\n" +
				"window.onresize = function(event){\n" +
				"    calcViewBox();\n" +
				"}\n" +
				"if (selected) {\n" +
				"const bBox = selected.getBBox();\n" +
				"var w = bBox.width;\n" +
				"var h = bBox.height;\n" +
				"\n" +
				"\n" +
				"window.setTimeout(function(){\n" +
				"window.scroll({\n" +
				"  top: getOffset(selected).top - getViewport()[1]/2 + h/2,\n" +
				"left: getOffset(selected).left - getViewport()[0]/2 + w/2,\n" +
				"  behavior: 'smooth'\n" +
				"})});\n" +
				"\n" +
				"\n" +
				" if (typeof LeadER !== \"undefined\"){\n" +
				"        LeadER.done();\n" +
				"       LeadER.scrollTo(getOffset(selected).top, getOffset(selected).left, h, w);\n" +
				"    }\n" +
				"} else {\n" +
				" if (typeof LeadER !== \"undefined\"){\n" +
				"        LeadER.done();\n" +
				"    }\n" +
				"}\n" +
				"}\n" +
				"\n" +
				"document.addEventListener(\"DOMContentLoaded\", function(event) { \n" +
				"\n" +
				"var img = document.getElementById('bgImage')\n" +
				"\n" +
				"\n" +
				"if (img.complete) {\n" +
				"  loaded();\n" +
				"} else {\n" +
				"  img.addEventListener('load', loaded);\n" +
				"\n" +
				"}\n" +
				"});\n" +
				"</script>\n" +
				"</html>";

		// Pin placement example from calcViewBox: for d "M 10,20 L 50,20", getMCoordinates yields
		// x 10, y 20, and the pin is moved to x -6, y -12, that is 16 left and 32 up. A tap on any
		// anchor calls linkClick. On Android it passes the description and the company id to the
		// interface object; otherwise it posts only the description to a webkit message handler.
		return html;
	}
}
