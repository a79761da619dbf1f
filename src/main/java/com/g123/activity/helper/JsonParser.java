/*
 * Turns JSON response text into the app's model objects, lists and maps. Each public method takes
 * one response string, builds its own JSONObject, reads a fixed set of keys, and returns a fresh
 * container, so the methods share no state and can be called in any order. Only
 * parseDeviceregistrationJson has a side effect, which is to write to preferences through
 * CommonHelper. Most parse failures are caught inside the method, so a caller gets an empty or
 * partly filled container instead of an exception. Absent optional keys fall back to "NA" or "",
 * depending on the method.
 */
package com.g123.activity.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields, so any instance behaves the same as any other. The two static
 * methods can be called without one.
 */
public class JsonParser {

    /**
     * Returns a list with at most one element. The element is added only after every step has
     * succeeded, so any failure yields an empty list rather than a half-built object.
     */
    public ArrayList<GetExtraDataClass> getExtraDeatils(String result){
        ArrayList<GetExtraDataClass> getExtraDataClassArrayList=new ArrayList<>();
        try {
            // The whole response must be an object that holds an "extras" object. If "extras" is
            // absent, getJSONObject throws and the catch returns the empty list.
            JSONObject obj = new JSONObject(result);
            JSONObject extras_obj = obj.getJSONObject("extras");

            GetExtraDataClass getExtraDataClass=new GetExtraDataClass();
            // Every guarded field falls back to "NA" when its key is absent. A key that is present
            // with a JSON null value still passes has(), and Android's getString then returns the
            // text "null" instead of "NA".
            getExtraDataClass.setHelpurl(extras_obj.has("helpurl") ? extras_obj.getString("helpurl") : "NA");
            getExtraDataClass.setContacturl(extras_obj.has("contacturl") ? extras_obj.getString("contacturl") : "NA");
            getExtraDataClass.setTerms(extras_obj.has("terms") ? extras_obj.getString("terms") : "NA");
            getExtraDataClass.setAbout(extras_obj.has("about") ? extras_obj.getString("about") : "NA");
            getExtraDataClass.setBackground_image(extras_obj.has("background_image") ? extras_obj.getString("background_image") : "NA");
            getExtraDataClass.setAdmob(extras_obj.has("admob") ? extras_obj.getString("admob") : "NA");
            getExtraDataClass.setGoogle_analytics(extras_obj.has("google_analytics") ? extras_obj.getString("google_analytics") : "NA");
            getExtraDataClass.setPrivacyurl(extras_obj.has("privacy_url") ? extras_obj.getString("privacy_url") : "NA");
            getExtraDataClass.setCopyrighturl(extras_obj.has("copyright_url") ? extras_obj.getString("copyright_url") : "NA");

            // Unlike the string fields, "splash_screen" is required. If it is missing or is not an
            // array, parsing stops and nothing is added to the result.
            JSONArray splashVideos= extras_obj.getJSONArray("splash_screen");
            ArrayList<SplashImageDataClass> imageDataClassArrayList=new ArrayList<>();
            for(int i=0;i<splashVideos.length();i++){
                SplashImageDataClass splashImageDataClass=new SplashImageDataClass();
                splashImageDataClass.setSplashImageUrl(splashVideos.getString(i));
                imageDataClassArrayList.add(splashImageDataClass);
                // The same list is passed to the setter on every pass, so it ends up holding all
                // of the URLs. With an empty splash array the setter is never called, and the
                // object keeps whatever list it held by default.
                getExtraDataClass.setArrayList(imageDataClassArrayList);
            }
            // This is reached only when the splash array parsed completely, so the returned
            // element always carries every splash URL in array order.
            getExtraDataClassArrayList.add(getExtraDataClass);
        }catch (Exception e){
            e.printStackTrace();
        }
        return getExtraDataClassArrayList;
    }

    /**
     * The returned list holds either no entries or two. Index 0 is "result" and index 1 is
     * "f_ver", so callers must check the size before reading by position.
     */
    public ArrayList<String> getAppUpdatedVersnCheck(String result){
        ArrayList<String> newArryLst = new ArrayList<>();

        try {
            JSONObject obj=new JSONObject(result);

            // Both reads happen before anything is added. If "result" is present but "f_ver" is
            // missing, the JSONException fires first and the list stays empty.
            String app_result = obj.getString("result");
            String updated_ver = obj.getString("f_ver");

            newArryLst.add(app_result);
            newArryLst.add(updated_ver);

        } catch (JSONException e) {

        }
        return newArryLst;
    }

    /**
     * The registration is recorded only when the response is a non-empty object that contains
     * "success". Malformed text is logged and ignored.
     */
    public void parseDeviceregistrationJson(String result,Context ctx,String deviceRegId){
        try {
            JSONObject jObject = new JSONObject(result);

            // A non-empty object is already implied by has("success") succeeding. Only the
            // presence of the key is tested, not its value, so {"success":false} also records the
            // id.
            if(jObject.length() >0){
                if(jObject.has("success")){
                    // Passes an empty string as the second argument and the caller's deviceRegId
                    // as the third, exactly as received.
                    CommonHelper.getInstance().storeRegidCreatedStatusIntoPreference(ctx, "", deviceRegId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most one GetCategoriesDataClass that carries two lists. One list comes from the
     * first entry of "groups" and the other from the second.
     */
    public ArrayList<GetCategoriesDataClass> getCategoreiesDetails(String result){
        ArrayList<GetCategoriesDataClass> arrayList=new ArrayList<>();
        try {

            ArrayList<EverydayOccasionDataclass> everydayOccasionDataclasses=new ArrayList<>();
            ArrayList<EventAndHolyDay> eventAndHolyDays=new ArrayList<>();

            JSONObject jObject = new JSONObject(result);

            // The three share fields are required. If any one is missing, getString throws and the
            // method returns an empty list. The same three values are copied into every category
            // of both groups below.
            String sharetxt=jObject.getString("sharetext");
            String shareurl=jObject.getString("shareurl");
            String shareimgurl=jObject.getString("shareimgurl");

            JSONArray groups=jObject.getJSONArray("groups");
            // The groups are taken by position, not by name. A "groups" array with fewer than two
            // entries throws here and yields an empty list, and any entries after the second are
            // ignored.
            JSONObject jObject_groupType1=groups.getJSONObject(0); // everyday occassions
            JSONObject jObject_groupType2=groups.getJSONObject(1); // events and holy days


            //everyday occassions
            JSONArray jArr_categories=jObject_groupType1.getJSONArray("categories");

            String groupname_1=jObject_groupType1.getString("groupname");

            for(int m=0;m<jArr_categories.length();m++){
                JSONObject jObject_categories=jArr_categories.getJSONObject(m);

                EverydayOccasionDataclass everydayOccasionDataclass=new EverydayOccasionDataclass();
                everydayOccasionDataclass.setCategoryname(jObject_categories.has("categoryname") ? jObject_categories.getString("categoryname") : "NA");
                everydayOccasionDataclass.setCategoryicon(jObject_categories.has("categoryicon") ? jObject_categories.getString("categoryicon") : "NA");
                everydayOccasionDataclass.setCategoryid(jObject_categories.has("categoryid") ? jObject_categories.getString("categoryid") : "NA");
                // Each category records the groupname of the group it came from. For example,
                // groups
                // [{groupname:"A",categories:[{categoryname:"x"}]},{groupname:"B",categories:[]}]
                // produce one everyday item with name "x", icon "NA", id "NA" and group "A", plus
                // an empty event list.
                everydayOccasionDataclass.setGroupName(groupname_1);

                /*INSERT SHARE TEXT,SHARE URL,SHARE IMAGE URL*/
                everydayOccasionDataclass.setSharepagetext(sharetxt);
                everydayOccasionDataclass.setSharepageurl(shareurl);
                everydayOccasionDataclass.setShareImageUrl(shareimgurl);

                everydayOccasionDataclasses.add(everydayOccasionDataclass);
            }



            // events and holy days
            JSONArray jArr_categories_eventsAndHolyDays=jObject_groupType2.getJSONArray("categories");

            String groupname_2=jObject_groupType2.getString("groupname");

            for(int n=0;n<jArr_categories_eventsAndHolyDays.length();n++){

                JSONObject jObject_categories_eventsAndHolyDays=jArr_categories_eventsAndHolyDays.getJSONObject(n);

                EventAndHolyDay eventAndHolyDay=new EventAndHolyDay();
                eventAndHolyDay.setCategoryid(jObject_categories_eventsAndHolyDays.has("categoryid") ? jObject_categories_eventsAndHolyDays.getString("categoryid") : "NA");
                eventAndHolyDay.setCategoryname(jObject_categories_eventsAndHolyDays.has("categoryname") ? jObject_categories_eventsAndHolyDays.getString("categoryname") : "NA");
                eventAndHolyDay.setEdate(jObject_categories_eventsAndHolyDays.has("edate") ? jObject_categories_eventsAndHolyDays.getString("edate") : "NA");
                eventAndHolyDay.setGroupName(groupname_2);

                /*INSERT SHARE TEXT,SHARE URL,SHARE IMAGE URL*/
                eventAndHolyDay.setSharepagetext(sharetxt);
                eventAndHolyDay.setSharepageurl(shareurl);
                eventAndHolyDay.setShareImageUrl(shareimgurl);

                eventAndHolyDays.add(eventAndHolyDay);

            }

            // The wrapper is built only after both loops finish. A bad category in either group
            // therefore discards the whole result, not just that group.
            GetCategoriesDataClass getCategoriesDataClass=new GetCategoriesDataClass();
            getCategoriesDataClass.setArrayListEverydayOccasionDataclass(everydayOccasionDataclasses);
            getCategoriesDataClass.setArrayListEventAndHolyDays(eventAndHolyDays);

            arrayList.add(getCategoriesDataClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Reads a single top-level "categories" array instead of two positional groups. Share fields
     * are required, as in getCategoreiesDetails.
     */
    public ArrayList<GetCategoriesDataClass> getJustToSayDetails(String result){
        ArrayList<GetCategoriesDataClass> arrayList=new ArrayList<>();
        try {

            JSONObject jObject = new JSONObject(result);

            String sharetxt=jObject.getString("sharetext");
            String shareurl=jObject.getString("shareurl");
            String shareimgurl=jObject.getString("shareimgurl");


            // No group name is set on these items, because this response shape carries none.
            ArrayList<EverydayOccasionDataclass> everydayOccasionDataclasses=new ArrayList<>();

            JSONArray jArr_categories=jObject.getJSONArray("categories");

            for(int m=0;m<jArr_categories.length();m++){
                JSONObject jObject_categories=jArr_categories.getJSONObject(m);

                EverydayOccasionDataclass everydayOccasionDataclass=new EverydayOccasionDataclass();
                everydayOccasionDataclass.setCategoryname(jObject_categories.has("categoryname") ? jObject_categories.getString("categoryname") : "NA");
                everydayOccasionDataclass.setCategoryicon(jObject_categories.has("categoryicon") ? jObject_categories.getString("categoryicon") : "NA");
                everydayOccasionDataclass.setCategoryid(jObject_categories.has("categoryid") ? jObject_categories.getString("categoryid") : "NA");

                /*INSERT SHARE TEXT,SHARE URL,SHARE IMAGE URL*/
                everydayOccasionDataclass.setSharepagetext(sharetxt);
                everydayOccasionDataclass.setSharepageurl(shareurl);
                everydayOccasionDataclass.setShareImageUrl(shareimgurl);

                everydayOccasionDataclasses.add(everydayOccasionDataclass);
            }

            GetCategoriesDataClass getCategoriesDataClass=new GetCategoriesDataClass();
            // Only the everyday-occasion list is set. The event list of the returned wrapper is
            // left as the class leaves it by default.
            getCategoriesDataClass.setArrayListEverydayOccasionDataclass(everydayOccasionDataclasses);

            arrayList.add(getCategoriesDataClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    
    /**
     * Produces one map per entry of "items", with each output key named after its JSON key.
     */
    public ArrayList<HashMap<String, String>> getMentleDetails(String result){
        ArrayList<HashMap<String, String>> getList_eventDetails = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObj = new JSONObject(result);

            // If "items" is absent, getJSONArray throws and the list is returned empty.
            JSONArray jsonArray = jsonObj.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // All six fields are required. A missing key in item i throws before that item is
                // added, so the caller receives items 0 to i-1, a partial list with no indication
                // that it was cut short.
                String link = c.getString("link");
                String event_desc = c.getString("event_desc");
                String event_date = c.getString("event_date");
                String event_title = c.getString("event_title");
                String event_image = c.getString("image");
                String event_categoryid = c.getString("categoryid");

                HashMap<String, String> event_details = new HashMap<>();

                event_details.put("link", link);
                event_details.put("event_desc", event_desc);
                event_details.put("event_date", event_date);
                event_details.put("event_title", event_title);
                event_details.put("image", event_image);
                event_details.put("categoryid", event_categoryid);

                // The map is appended only after all six values have been read, so every returned
                // map contains all six keys.
                getList_eventDetails.add(event_details);
            }
             
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return getList_eventDetails;
    }

    /**
     * Returns a map with String values for the header fields and an ArrayList of per-subcategory
     * maps under "subcategories". On failure, the map keeps whatever was put before the throw.
     */
    public HashMap<String, Object> parseGetSubcategories(String result){
        HashMap<String, Object> map = new HashMap<>();

        try{

            JSONObject obj = new JSONObject(result);

            String displaytitle = obj.getString("displaytitle");
            String sharetext = obj.getString("sharetext");
            String shareurl = obj.getString("shareurl");
            String shareimgurl = obj.getString("shareimgurl");
            // Only these two header fields are optional, and they default to "" rather than "NA".
            // The JSON key "edate" is stored under the map key "catedate".
            String categoryicon = obj.has("categoryicon") ? obj.getString("categoryicon") : "";
            String catedate = obj.has("edate") ? obj.getString("edate") : "";

            map.put("displaytitle", displaytitle);
            map.put("sharetext", sharetext);
            map.put("shareurl", shareurl);
            map.put("shareimgurl", shareimgurl);
            map.put("categoryicon", categoryicon);
            map.put("catedate", catedate);

            // The map gets its "subcategories" entry only after every element parses. A caller
            // that finds the header keys but no "subcategories" key is looking at a response that
            // failed partway.
            JSONArray jArray_subcategories = obj.getJSONArray("subcategories");

            ArrayList<HashMap<String, String>> subcategory_values = new ArrayList<>();

            for(int i=0;i<jArray_subcategories.length();i++){
                JSONObject jObject_categories = jArray_subcategories.getJSONObject(i);

                String subcategoryid = jObject_categories.getString("subcategoryid");
                String subcategorytext = jObject_categories.getString("subcategorytext");
                String totalcardscount = jObject_categories.getString("totalcardscount");

                HashMap<String, String> values = new HashMap<>();

                values.put("subcategoryid", subcategoryid);
                values.put("subcategorytext", subcategorytext);
                values.put("totalcardscount", totalcardscount);

                subcategory_values.add(values);
            }

            // Every entry in this list has all three keys, because each map is added only after
            // its three required reads succeed.
            map.put("subcategories", subcategory_values);

        } catch (Exception e){
            e.printStackTrace();
        }

        /*HashMap<String, Object>
        --displaytitle
        --sharetext
        --shareurl
        --shareimgurl
        --categoryicon
        --catedate
        --subcategories
        ---subcategoryid
        ---subcategorytext
        ---totalcardscount*/
        return map;
    }

    /**
     * Expects "subcategories" as an object that holds both a "general" array and an "events"
     * array. Both arrays are fetched up front, so if either is missing, neither list is returned.
     */
    public HashMap<String, Object> parseGetSubcategories_search(String result){
        HashMap<String, Object> map = new HashMap<>();

        try{

            JSONObject obj = new JSONObject(result);

            // If "subcategories" is an array instead of an object, getJSONObject throws and the
            // method returns an empty map.
            JSONObject jObject_subcategories = obj.getJSONObject("subcategories");
            JSONArray jArray_general = jObject_subcategories.getJSONArray("general");
            JSONArray jArray_events = jObject_subcategories.getJSONArray("events");

            ArrayList<HashMap<String, String>> subcategory_values_general = new ArrayList<>();
            for(int i=0;i<jArray_general.length();i++){
                JSONObject jObject_categories = jArray_general.getJSONObject(i);

                String subcategoryid_general = jObject_categories.getString("subcategoryid");
                String subcategorytext_general = jObject_categories.getString("subcategorytext");
                // The JSON key "subcattotalcards" is stored as "totalcardscount", so these maps
                // use the same keys as the ones from parseGetSubcategories.
                String totalcardscount_general = jObject_categories.getString("subcattotalcards");

                HashMap<String, String> values_general = new HashMap<>();

                values_general.put("subcategoryid", subcategoryid_general);
                values_general.put("subcategorytext", subcategorytext_general);
                values_general.put("totalcardscount", totalcardscount_general);

                subcategory_values_general.add(values_general);
            }

            ArrayList<HashMap<String, String>> subcategory_values_events = new ArrayList<>();
            for(int i=0;i<jArray_events.length();i++){
                JSONObject jObject_categories = jArray_events.getJSONObject(i);

                String subcategoryid_events = jObject_categories.getString("subcategoryid");
                String subcategorytext_events = jObject_categories.getString("subcategorytext");
                String totalcardscount_events = jObject_categories.getString("subcattotalcards");

                HashMap<String, String> values_events = new HashMap<>();

                values_events.put("subcategoryid", subcategoryid_events);
                values_events.put("subcategorytext", subcategorytext_events);
                values_events.put("totalcardscount", totalcardscount_events);

                subcategory_values_events.add(values_events);
            }

            // Both lists are stored only after both loops succeed. The map holds either both keys
            // or neither.
            map.put("general", subcategory_values_general);
            map.put("events", subcategory_values_events);

        } catch (Exception e){
            e.printStackTrace();
        }

        return map;
    }

    

    /**
     * Builds the first page of a card listing. Page and share fields are read on the normal path,
     * an "error_msg" is built on the no-results path, and the cards array is read on both paths.
     * fromMore controls whether "subcategorytext" is required.
     */
    public HashMap<String, Object> parseGetSubcategoriesCards(String result, boolean fromMore){
        HashMap<String, Object> map = new HashMap<>();

        try {
            JSONObject obj = new JSONObject(result);

            JSONArray jArray;

            // The branch is chosen by searching the raw response text, not a particular field. The
            // phrase "No results" appearing anywhere in the body selects the error path.
            if(!result.contains("No results")){
                String pagenumber = obj.getString("pagenumber");
                String totalpagecount = obj.getString("totalpagecount");
                String sharetext = obj.getString("sharetext");
                String shareurl = obj.getString("shareurl");
                String shareimgurl = obj.getString("shareimgurl");
                map.put("pagenumber", pagenumber);
                map.put("totalpagecount", "" + totalpagecount);
                map.put("sharetext", sharetext);
                map.put("shareurl", shareurl);
                map.put("shareimgurl", shareimgurl);
            } else {
                // Builds the message locally. For example, {"did_you_mean":"cats"} gives "No
                // results found. Did you mean cats?", and without that key the message is just "No
                // results found."
                if(obj.has("did_you_mean")){
                    String display_message = "No results found. Did you mean "+obj.getString("did_you_mean")+"?";
                    map.put("error_msg", display_message);
                } else {
                    String display_message = "No results found.";
                    map.put("error_msg", display_message);
                }

            }

            // When fromMore is false, "subcategorytext" is required. If it is missing, the throw
            // comes before "cards" is stored, so the map keeps only the header or error keys.
            if(!fromMore)
                map.put("subcategorytext", obj.getString("subcategorytext"));


            // Cards come from a top-level "cards" array when there is no "subcategories" key.
            // Otherwise they come from the first subcategory's "cards", and cards in any later
            // subcategories are ignored.
            if(!obj.has("subcategories")) {
                jArray = obj.getJSONArray("cards");
            } else {
                try {
                    // If "subcategories" is an object rather than an array, getJSONArray throws
                    // here, and the fallback reads "cards" from that object. If the fallback also
                    // fails, the outer catch ends the parse without a "cards" entry.
                    jArray = obj.getJSONArray("subcategories").getJSONObject(0).getJSONArray("cards");
                } catch (Exception ex1){
                    // "subcategories" may come as a single object instead of an array
                    jArray = obj.getJSONObject("subcategories").getJSONArray("cards");
                }
            }

            ArrayList<HashMap<String, String>> card_values = new ArrayList<>();

            // All six card fields are required. A card missing any one of them aborts the loop,
            // and then no "cards" entry is stored at all.
            for(int i=0;i<jArray.length();i++){
                JSONObject jObject_categories = jArray.getJSONObject(i);

                String cardid = jObject_categories.getString("cardid");
                String cardtitle = jObject_categories.getString("cardtitle");
                String cardsent = jObject_categories.getString("cardsent");
                String cardviews = jObject_categories.getString("cardviews");
                String cardicon = jObject_categories.getString("cardicon");
                String carddesc = jObject_categories.getString("carddesc");

                HashMap<String, String> values = new HashMap<>();

                values.put("cardid", cardid);
                values.put("cardtitle", cardtitle);
                values.put("cardsent", cardsent);
                values.put("cardviews", cardviews);
                values.put("cardicon", cardicon);
                values.put("carddesc", carddesc);

                card_values.add(values);
            }

            // On the no-results path, this is reached only when the response still carries a
            // parsable cards array. Callers should therefore handle "error_msg" without relying on
            // "cards".
            map.put("cards", card_values);


        } catch (Exception e){
            e.printStackTrace();
        }

        /*HashMap<String, Object>
        --pagenumber
        --totalpagecount
        --sharetext
        --shareurl
        --shareimgurl
        --cards
        ---cardid
        ---cardtitle
        ---cardsent
        ---cardviews
        ---cardicon
        ---carddesc*/
        return map;
    }

    /**
     * Used for pages after the first. It skips the header and error fields and returns the card
     * maps directly, using the same array-selection rules as parseGetSubcategoriesCards.
     */
    public ArrayList<HashMap<String, String>> parseGetSubcategoriesCardsNextPage(String result){
        ArrayList<HashMap<String, String>> card_values = new ArrayList<HashMap<String, String>>();

        try{
            JSONObject obj = new JSONObject(result);

            JSONArray jArray;

            // Prefers a top-level "cards" array. When "subcategories" exists, only its first
            // element's cards are read, or the cards of the object form if the array form fails.
            if(!obj.has("subcategories")){
                jArray = obj.getJSONArray("cards");
            } else {
                try {
                    jArray = obj.getJSONArray("subcategories").getJSONObject(0).getJSONArray("cards");
                } catch (Exception ex1){
                    // "subcategories" may come as a single object instead of an array
                    jArray = obj.getJSONObject("subcategories").getJSONArray("cards");
                }
            }



            // Each map is appended as soon as its card parses. A card with a missing field
            // therefore returns the cards before it, unlike the first-page parser, which drops all
            // of them.
            for(int i=0;i<jArray.length();i++){
                JSONObject jObject_categories = jArray.getJSONObject(i);

                String cardid = jObject_categories.getString("cardid");
                String cardtitle = jObject_categories.getString("cardtitle");
                String cardsent = jObject_categories.getString("cardsent");
                String cardviews = jObject_categories.getString("cardviews");
                String cardicon = jObject_categories.getString("cardicon");
                String carddesc = jObject_categories.getString("carddesc");

                HashMap<String, String> values_categories = new HashMap<>();

                values_categories.put("cardid", cardid);
                values_categories.put("cardtitle", cardtitle);
                values_categories.put("cardsent", cardsent);
                values_categories.put("cardviews", cardviews);
                values_categories.put("cardicon", cardicon);
                values_categories.put("carddesc", carddesc);

                card_values.add(values_categories);
            }


        } catch (Exception e){
            e.printStackTrace();
        }

        return card_values;
    }

    /**
     * Returns at most one GetCardListDataClass. It holds page and share header fields and a nested
     * list of subcategories, each with its own cards.
     */
    public ArrayList<GetCardListDataClass> parseGetCardListJson(String result) {
        ArrayList<GetCardListDataClass> getCardListDataClassArrayList = new ArrayList<>();
        try {

            GetCardListDataClass getCardListDataClass = new GetCardListDataClass();
            JSONObject jobj = new JSONObject(result);

            // Header fields are optional and default to "NA". The "subcategories" array and each
            // subcategory's "cards" array are required.
            getCardListDataClass.setPagenumber(jobj.has("pagenumber") ? jobj.getString("pagenumber") : "NA");
            getCardListDataClass.setDisplaytitle(jobj.has("displaytitle") ? jobj.getString("displaytitle") : "NA");
            getCardListDataClass.setShareurl(jobj.has("shareurl") ? jobj.getString("shareurl") : "NA");
            getCardListDataClass.setShareText(jobj.has("sharetext") ? jobj.getString("sharetext") : "NA");
            getCardListDataClass.setTotalpagecount(jobj.has("totalpagecount") ? jobj.getString("totalpagecount") : "NA");
            getCardListDataClass.setShareimgurl(jobj.has("shareimgurl") ? jobj.getString("shareimgurl") : "NA");

            // A missing "subcategories" array throws, and because the wrapper is added last, the
            // method returns an empty list.
            JSONArray j_subcategories = jobj.getJSONArray("subcategories");
            ArrayList<SubcategoriesDataClass> subcategoriesDataClassArrayList = new ArrayList<SubcategoriesDataClass>();

            for (int i = 0; i < j_subcategories.length(); i++) {
                JSONObject j_sub = j_subcategories.getJSONObject(i);
                SubcategoriesDataClass subcategoriesDataClass = new SubcategoriesDataClass();
                subcategoriesDataClass.setSubcategoryid(j_sub.has("subcategoryid") ? j_sub.getString("subcategoryid") : "NA");
                subcategoriesDataClass.setSubcategorytext(j_sub.has("subcategorytext") ? j_sub.getString("subcategorytext") : "NA");

                /*Cards Array*/
                JSONArray j_array = j_sub.getJSONArray("cards");
                ArrayList<CardsDataClass> cardsDataClassArrayList = new ArrayList<>();

                for (int j = 0; j < j_array.length(); j++) {
                    CardsDataClass cardsDataClass = new CardsDataClass();
                    JSONObject j_crdsObj = j_array.getJSONObject(j);

                    cardsDataClass.setCarddesc(j_crdsObj.has("carddesc") ? j_crdsObj.getString("carddesc") : "NA");
                    cardsDataClass.setCardicon(j_crdsObj.has("cardicon") ? j_crdsObj.getString("cardicon") : "NA");
                    cardsDataClass.setCardtitle(j_crdsObj.has("cardtitle") ? j_crdsObj.getString("cardtitle") : "NA");
                    cardsDataClass.setCardsent(j_crdsObj.has("cardsent") ? j_crdsObj.getString("cardsent") : "NA");
                    cardsDataClass.setCardid(j_crdsObj.has("cardid") ? j_crdsObj.getString("cardid") : "NA");
                    cardsDataClass.setCardviews(j_crdsObj.has("cardviews") ? j_crdsObj.getString("cardviews") : "NA");
                    cardsDataClassArrayList.add(cardsDataClass);
                    // The list reference is set again on every card, so the subcategory sees every
                    // card. A subcategory with an empty "cards" array never gets the setter
                    // called.
                    subcategoriesDataClass.setArrayListCardDataClass(cardsDataClassArrayList);
                }
                subcategoriesDataClassArrayList.add(subcategoriesDataClass);
                // The same pattern applies one level up. An empty "subcategories" array leaves the
                // wrapper's subcategory list at its default.
                getCardListDataClass.setArrayListSubcategoriesDataClass(subcategoriesDataClassArrayList);

            }
            // The wrapper is reached only when every subcategory and card parsed, so the result
            // holds all of them or is empty.
            getCardListDataClassArrayList.add(getCardListDataClass);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // errors are swallowed, the list gathered so far is returned
        }

        return getCardListDataClassArrayList;
    }
    
    /**
     * Produces one EventsDataClass per entry of "events", each carrying its own list of
     * ThanksCardDataClass cards.
     */
    public ArrayList<EventsDataClass> parseEventData(String result) {

        ArrayList<EventsDataClass> eventsDataClassArrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jArr_events = jsonObject.getJSONArray("events");


            for (int i = 0; i < jArr_events.length(); i++) {
                JSONObject obj = jArr_events.getJSONObject(i);
                EventsDataClass eventsDataClass = new EventsDataClass();

                eventsDataClass.setSenddatestart(obj.has("senddatestart") ? obj.getString("senddatestart") : "NA");
                eventsDataClass.setEventid(obj.has("eventid") ? obj.getString("eventid") : "NA");
                eventsDataClass.setEventtitle(obj.has("eventtitle") ? obj.getString("eventtitle") : "NA");
                eventsDataClass.setEventwodate(obj.has("eventtitlewodate") ? obj.getString("eventtitlewodate") : "NA");
                eventsDataClass.setSenddateend(obj.has("senddateend") ? obj.getString("senddateend") : "NA");

                // Each event must have a "cards" array. Without it, the JSONException ends
                // parsing, and only the events before this one are returned.
                JSONArray j_array = obj.getJSONArray("cards");
                ArrayList<ThanksCardDataClass> arrayList = new ArrayList<>();


                for (int j = 0; j < j_array.length(); j++) {
                    ThanksCardDataClass thanksCardDataClass = new ThanksCardDataClass();
                    JSONObject j_crdsObj = j_array.getJSONObject(j);

                    thanksCardDataClass.setCardpreviewiconurl(j_crdsObj.has("cardpreviewiconurl") ? j_crdsObj.getString("cardpreviewiconurl") : "NA");
                    thanksCardDataClass.setCardtitle(j_crdsObj.has("cardtitle") ? j_crdsObj.getString("cardtitle") : "NA");
                    thanksCardDataClass.setCarddesc(j_crdsObj.has("carddesc") ? j_crdsObj.getString("carddesc") : "NA");
                    thanksCardDataClass.setCardid(j_crdsObj.has("cardid") ? j_crdsObj.getString("cardid") : "NA");

                    arrayList.add(thanksCardDataClass);
                }
                // The setter is called after the loop, so even an event with no cards gets an
                // empty list instead of a default.
                eventsDataClass.setArrayList(arrayList);
                eventsDataClassArrayList.add(eventsDataClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return eventsDataClassArrayList;
    }
    /**
     * Static, so it can be called without an instance. Every field is guarded by has(), so in
     * practice only a response that is not a JSON object gives an empty list.
     */
    public static ArrayList<GetCardDetailsDataClass> parseGetCardDetailsJson(String result) {
        ArrayList<GetCardDetailsDataClass> getCardDetailsDataClassArrayList = new ArrayList<>();
        try {
            GetCardDetailsDataClass getCardDetailsDataClass = new GetCardDetailsDataClass();

            JSONObject obj = new JSONObject(result);

            // Absent keys give "NA". The result is always a one-element list once the text parses
            // as an object.
            getCardDetailsDataClass.setCardid(obj.has("cardid") ? obj.getString("cardid") : "NA");
            getCardDetailsDataClass.setCardtitle(obj.has("cardtitle") ? obj.getString("cardtitle") : "NA");
            getCardDetailsDataClass.setCardmoviepreviewurl(obj.has("cardmoviepreviewurl") ? obj.getString("cardmoviepreviewurl") : "NA");
            getCardDetailsDataClass.setCardlargeimage(obj.has("cardlargeimage") ? obj.getString("cardlargeimage") : "NA");
            getCardDetailsDataClass.setShareurl(obj.has("shareurl") ? obj.getString("shareurl") : "NA");
            getCardDetailsDataClass.setSharetext(obj.has("sharetext") ? obj.getString("sharetext") : "NA");
            getCardDetailsDataClass.setShareimgurl(obj.has("shareimgurl") ? obj.getString("shareimgurl") : "NA");
            getCardDetailsDataClass.setSenddatestart(obj.has("senddatestart") ? obj.getString("senddatestart") : "NA");
            getCardDetailsDataClass.setSenddateend(obj.has("senddateend") ? obj.getString("senddateend") : "NA");
            getCardDetailsDataClass.setCountry(obj.has("country") ? obj.getString("country") : "NA");
            getCardDetailsDataClass.setCategoryname(obj.has("categoryname") ? obj.getString("categoryname") : "NA");

            getCardDetailsDataClassArrayList.add(getCardDetailsDataClass);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // errors are swallowed, the list gathered so far is returned
        }
        return getCardDetailsDataClassArrayList;
    }

    /**
     * Fills one GetCardSendDetailsDataClass from a flat object and returns it as a one-element
     * list, or as an empty list when the text does not parse.
     */
    public static ArrayList<GetCardSendDetailsDataClass> parseGetCardSendDetailsJson(String result) {
        ArrayList<GetCardSendDetailsDataClass> getCardSendDetailsDataClassArrayList = new ArrayList<>();
        try {
            GetCardSendDetailsDataClass getCardSendDetailsDataClass = new GetCardSendDetailsDataClass();

            JSONObject obj = new JSONObject(result);

            getCardSendDetailsDataClass.setCardurl(obj.has("cardurl") ? obj.getString("cardurl") : "NA");
            getCardSendDetailsDataClass.setShareurl(obj.has("shareurl") ? obj.getString("shareurl") : "NA");
            getCardSendDetailsDataClass.setSharetext(obj.has("sharetext") ? obj.getString("sharetext") : "NA");
            getCardSendDetailsDataClass.setShareimgurl(obj.has("shareimgurl") ? obj.getString("shareimgurl") : "NA");
            // "error" and "display_message" are copied like any other field. A successful send and
            // a failure both return one element, and the caller tells them apart by these values,
            // where "NA" means the key was absent.
            getCardSendDetailsDataClass.setError(obj.has("error") ? obj.getString("error") : "NA");
            getCardSendDetailsDataClass.setDisplay_message(obj.has("display_message") ? obj.getString("display_message") : "NA");

            getCardSendDetailsDataClassArrayList.add(getCardSendDetailsDataClass);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // errors are swallowed, the list gathered so far is returned
        }
        return getCardSendDetailsDataClassArrayList;
    }

    /*Event details*/
    public ArrayList<HashMap<String, String>> getEventDetails(String result){

        // Uses the same output keys as getMentleDetails (event_desc, event_date, event_title,
        // categoryid) but reads them from differently named JSON keys. There is no "link" or
        // "image", and an "eventenddate" key is added only when present.
        ArrayList<HashMap<String, String>> getList_eventDetails = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject jsonObj = new JSONObject(result);

            JSONArray jsonArray = jsonObj.getJSONArray("events");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject c = jsonArray.getJSONObject(i);

                // These four keys are required. A missing one stops the loop and returns the
                // events already collected.
                String event_desc = c.getString("eventdesc");
                String event_date = c.getString("eventdate");
                String event_title = c.getString("eventname");
                String event_categoryid = c.getString("categoryid");


                HashMap<String, String> event_details = new HashMap<>();

                event_details.put("event_desc", event_desc);
                event_details.put("event_date", event_date);
                event_details.put("event_title", event_title);
                event_details.put("categoryid", event_categoryid);

                // Unlike the "NA" defaults used elsewhere, an absent end date leaves no key at
                // all, so callers must use containsKey or handle a null from get.
                if(c.has("eventenddate"))
                {
                    String event_enddate = c.getString("eventenddate");
                    event_details.put("eventenddate", event_enddate);
                }


                getList_eventDetails.add(event_details);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return getList_eventDetails;
    }

    /**
     * Returns either error keys or card-view keys, never both. Which set appears is decided by
     * whether the raw text contains "error_flag".
     */
    public HashMap<String, Object> parseFCPDetails(String result){
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(result);

            // The choice is based on the raw text, so "error_flag" appearing anywhere in the body
            // selects this branch. Inside the branch, the key itself is then required, and
            // getString throws if it is absent.
            if(result.contains("error_flag")){
                String error_flg = obj.getString("error_flag");

                if(obj.has("error_message")){
                    String error_message = obj.getString("error_message");
                    map.put("error_msg", error_message);
                }

                // Flag "9" also requires "error_title" and "error_description". For example,
                // {"error_flag":"9","error_message":"m","error_title":"t","error_description":"d"}
                // gives error_msg "m", errTitle "t", errDescription "d" and error_flg "9". A
                // numeric 9 also matches, because getString returns its text.
                if(error_flg.equals("9")){
                    String errTitle = obj.getString("error_title");
                    String errDescription = obj.getString("error_description");

                    map.put("errTitle", errTitle);
                    map.put("errDescription", errDescription);
                }

                // error_flg is stored last. If the flag-9 fields are missing, the map may hold
                // only "error_msg", with no "error_flg".
                map.put("error_flg", error_flg);
            } else {
                // Each of these fields resolves to "" when the key is absent or holds JSON null,
                // which getString returns as the text "null". Otherwise it resolves to the value's
                // text. For example, "sendername":null gives "" and "sendername":"Al" gives "Al".
                String cardid = obj.has("cardid") ? (obj.getString("cardid") != null ? (obj.getString("cardid").equals("null") ? "" : obj.getString("cardid")) : "") : "";
                String sendername = obj.has("sendername") ? (obj.getString("sendername") != null ? (obj.getString("sendername").equals("null") ? "" : obj.getString("sendername")) : "") : "";
                String senderemail = obj.has("senderemail") ? (obj.getString("senderemail") != null ? (obj.getString("senderemail").equals("null") ? "" : obj.getString("senderemail")) : "") : "";
                String receivername = obj.has("receivername") ? (obj.getString("receivername") != null ? (obj.getString("receivername").equals("null") ? "" : obj.getString("receivername")) : "") : "";
                String receiveremail = obj.has("receiveremail") ? (obj.getString("receiveremail") != null ? (obj.getString("receiveremail").equals("null") ? "" : obj.getString("receiveremail")) : "") : "";
                String message = obj.has("message") ? (obj.getString("message") != null ? (obj.getString("message").equals("null") ? "" : obj.getString("message")) : "") : "";

                String thank_cardid = obj.has("thank_cardid") ? (obj.getString("thank_cardid") != null ? (obj.getString("thank_cardid").equals("null") ? "" : obj.getString("thank_cardid")) : "") : "";
                String thanks_button_text = obj.has("thankbuttontext") ? (obj.getString("thankbuttontext") != null ? (obj.getString("thankbuttontext").equals("null") ? "" : obj.getString("thankbuttontext")) : "") : "";

                // Resolves to the value's text when the key is present, or "0" when it is absent.
                // A JSON null here yields the text "null", not "0".
                String sender_view = obj.has("sender_view") ? (obj.getString("sender_view") != null ? (obj.getString("sender_view").equals("0") ? "0" : obj.getString("sender_view")) : "0") : "0";

                map.put("cardid", cardid);
                map.put("sendername", sendername);
                map.put("senderemail", senderemail);
                map.put("receivername", receivername);
                map.put("receiveremail", receiveremail);
                map.put("message", message);
                map.put("thank_cardid", thank_cardid);
                map.put("thankbuttontext", thanks_button_text);
                map.put("sender_view", sender_view);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns the "redir_url" value, or "" when the key is absent or the text cannot be parsed.
     * Errors are discarded without logging.
     */
    public String parseUnknownDLDetails(String result){
        String redirectUrl = "";
        try {
            JSONObject obj = new JSONObject(result);

            // When the key is present with a JSON null value, the result is the text "null" rather
            // than "".
            if(obj.has("redir_url"))
                redirectUrl = obj.getString("redir_url");
            else
                redirectUrl = "";

        } catch (Exception e){

        }
        return redirectUrl;
    }
}
