// Stands in for the small fixed data of the app's backend server: Indian states and their cities,
// the avatar (caricature) ids, the chat stickers, the invite texts, the offer banners, the daily
// horoscope and tips texts, and the terms, privacy, offers and payment pages.
package com.jaldeza.apps.yaarri.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class BackendTables {

    /** "State|City,City,..." for the Indian states and union territories. */
    static final String[] STATES = {
            "Andaman and Nicobar Islands|Port Blair,Car Nicobar,Diglipur",
            "Andhra Pradesh|Visakhapatnam,Vijayawada,Guntur,Tirupati,Nellore",
            "Arunachal Pradesh|Itanagar,Naharlagun,Pasighat,Tawang",
            "Assam|Guwahati,Dibrugarh,Silchar,Jorhat,Tezpur",
            "Bihar|Patna,Gaya,Bhagalpur,Muzaffarpur,Darbhanga",
            "Chandigarh|Chandigarh",
            "Chhattisgarh|Raipur,Bhilai,Bilaspur,Korba,Durg",
            "Dadra and Nagar Haveli and Daman and Diu|Daman,Diu,Silvassa",
            "Delhi|New Delhi,Dwarka,Rohini,Saket",
            "Goa|Panaji,Margao,Vasco da Gama,Mapusa",
            "Gujarat|Ahmedabad,Surat,Vadodara,Rajkot,Gandhinagar",
            "Haryana|Gurugram,Faridabad,Panipat,Ambala,Hisar",
            "Himachal Pradesh|Shimla,Dharamshala,Mandi,Solan,Kullu",
            "Jammu and Kashmir|Srinagar,Jammu,Anantnag,Baramulla",
            "Jharkhand|Ranchi,Jamshedpur,Dhanbad,Bokaro",
            "Karnataka|Bengaluru,Mysuru,Mangaluru,Hubballi,Belagavi",
            "Kerala|Thiruvananthapuram,Kochi,Kozhikode,Thrissur,Kollam",
            "Ladakh|Leh,Kargil",
            "Lakshadweep|Kavaratti,Agatti,Minicoy",
            "Madhya Pradesh|Bhopal,Indore,Gwalior,Jabalpur,Ujjain",
            "Maharashtra|Mumbai,Pune,Nagpur,Nashik,Aurangabad,Thane",
            "Manipur|Imphal,Thoubal,Churachandpur",
            "Meghalaya|Shillong,Tura,Jowai",
            "Mizoram|Aizawl,Lunglei,Champhai",
            "Nagaland|Kohima,Dimapur,Mokokchung",
            "Odisha|Bhubaneswar,Cuttack,Rourkela,Puri,Sambalpur",
            "Puducherry|Puducherry,Karaikal,Mahe,Yanam",
            "Punjab|Ludhiana,Amritsar,Jalandhar,Patiala,Mohali",
            "Rajasthan|Jaipur,Jodhpur,Udaipur,Kota,Ajmer",
            "Sikkim|Gangtok,Namchi,Mangan",
            "Tamil Nadu|Chennai,Coimbatore,Madurai,Tiruchirappalli,Salem",
            "Telangana|Hyderabad,Warangal,Nizamabad,Karimnagar",
            "Tripura|Agartala,Udaipur,Dharmanagar",
            "Uttar Pradesh|Lucknow,Kanpur,Noida,Agra,Varanasi,Prayagraj",
            "Uttarakhand|Dehradun,Haridwar,Haldwani,Rishikesh,Nainital",
            "West Bengal|Kolkata,Howrah,Durgapur,Siliguri,Asansol"};

    static final String[] CARICATURES = {"caricature_1.png", "caricature_2.png", "caricature_3.png",
            "caricature_4.png", "caricature_5.png", "caricature_6.png", "caricature_7.png", "caricature_8.png"};

    /** The chat stickers of res/values/chat.xml. */
    static final String[] STICKERS = {"sticker_1.png", "sticker_2.png", "sticker_3.png", "sticker_4.png"};

    static final String INVITE_BACKGROUND = "invite_background.png";

    /** bannerUrl values route as OffersAdapter does: SHAKE, RFR, STAR, Sub; then an offer page and a profile id. */
    static final String[][] BANNERS = {{"banner_shake.png", "SHAKE"}, {"banner_refer.png", "RFR"}, {"banner_star.png", "STAR"},
            {"banner_plans.png", "Sub"}};
    static final String OFFER_BANNER = "banner_offer.png", PROFILE_BANNER = "banner_profile.png";

    static final String PLAY_STORE = "https://play.google.com/store/apps/details?id=com.jaldeza.apps.yaarri";

    /** Country calling codes the phone login may report. */
    static final String[][] COUNTRIES = {{"91", "India"}, {"977", "Nepal"}, {"880", "Bangladesh"}, {"94", "Sri Lanka"},
            {"971", "United Arab Emirates"}, {"44", "United Kingdom"}, {"1", "United States"}};

    /** The sign that starts in each month (January first) and the last day of the sign before it. */
    private static final String[] SIGNS = {"Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo",
            "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
    private static final int[] SIGN_CHANGE = {19, 18, 20, 19, 20, 20, 22, 22, 22, 22, 21, 21};

    private static final String[] ASTRO = {"A good day to reach out to someone new.", "Patience brings a pleasant surprise today.",
            "Your honesty wins you a friend today.", "Plans made today work out well.", "Take time to listen; it pays off."};
    private static final String[] LOVE = {"Ask questions and really listen to the answers.", "Small kind gestures matter more than big ones.",
            "Be yourself; the right person will like you for it."};
    private static final String[] DATING = {"Meet in a public place for a first date.", "Keep the first date short and light.",
            "Tell a friend where you are going."};
    private static final String[] LIFESTYLE = {"Take a walk outside today.", "Drink enough water.", "Sleep on time tonight."};
    private static final String[] SHAYARI = {"Dosti ek khoobsurat rishta hai.", "Har mulaqat ek nayi kahani hai.",
            "Muskurahat sabse pyara tohfa hai."};

    static List<String> cities(String state) {
        List<String> list = new ArrayList<>();
        for (String row : STATES) {
            String[] parts = row.split("\\|");
            if (parts[0].equalsIgnoreCase(state.trim())) {
                for (String city : parts[1].split(",")) list.add(city);
            }
        }
        return list;
    }

    static String country(String callingCode) {
        String code = callingCode.replace("+", "").trim();
        for (String[] c : COUNTRIES) if (c[0].equals(code)) return c[1];
        return "+" + code;
    }

    static boolean isPicture(String name) {
        if (name.equals(INVITE_BACKGROUND) || name.equals(OFFER_BANNER) || name.equals(PROFILE_BANNER)) return true;
        for (String c : CARICATURES) if (c.equals(name)) return true;
        for (String c : STICKERS) if (c.equals(name)) return true;
        for (String[] b : BANNERS) if (b[0].equals(name)) return true;
        return false;
    }

    /** The fixed banners, the offers page at base, and a banner for profileId unless it is null. */
    static JSONArray banners(String base, String profileId) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] b : BANNERS) list.put(new JSONObject().put("banner", b[0]).put("bannerUrl", b[1]));
        list.put(new JSONObject().put("banner", OFFER_BANNER).put("bannerUrl", base + "offers"));
        if (profileId != null) list.put(new JSONObject().put("banner", PROFILE_BANNER).put("bannerUrl", profileId));
        return list;
    }

    /** Adds the day's horoscope and tips for a date of birth "dd/MM/yyyy" (sign and number from it). */
    static void horoscope(JSONObject reply, String dob) throws JSONException {
        String sign = "", number = "";
        String[] d = dob.split("/");
        if (d.length == 3 && d[1].matches("0?[1-9]|1[0-2]") && d[0].matches("\\d{1,2}")) {
            int day = Integer.parseInt(d[0]), month = Integer.parseInt(d[1]) - 1;
            sign = SIGNS[day > SIGN_CHANGE[month] ? month : (month + 11) % 12];
            int sum = 0;
            for (char c : dob.toCharArray()) if (Character.isDigit(c)) sum += c - '0';
            while (sum > 9) sum = sum / 10 + sum % 10;
            number = String.valueOf(sum);
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + sign.length();
        reply.put("sign", sign).put("num_Number", number)
                .put("astro", sign.isEmpty() ? "" : sign + ": " + ASTRO[today % ASTRO.length])
                .put("numerlogy", number.isEmpty() ? "" : "Number " + number + " brings steady progress today.")
                .put("lovetips", LOVE[today % LOVE.length]).put("datingtips", DATING[today % DATING.length])
                .put("lifestyle", LIFESTYLE[today % LIFESTYLE.length]).put("shayari", SHAYARI[today % SHAYARI.length]);
    }

    /** A page; "Subscribe" takes no payment and closes as done only for a user already paid. */
    static String page(String name, boolean paid) {
        if (name.equals("Subscribe")) {
            return "<!DOCTYPE html><html><head><title>" + (paid ? "CLOSEWEBVIEW" : "CLOSEWEBVIEWRSP#Payment is not available"
                    + " here. Your plan stays unpaid.#") + "</title></head><body></body></html>";
        }
        String title = name.equals("terms") ? "Terms &amp; Conditions" : name.equals("offers") ? "My Offers" : "Privacy Policy";
        String text = name.equals("terms")
                ? "Yaarri is for adults of 18 years and above. Be respectful to other members. Do not share"
                + " content that is abusive or unlawful. Profiles that break these terms may be removed."
                : name.equals("offers") ? "There are no offers for you right now. Please check again later."
                : "Yaarri keeps your mobile number, your profile details, your photo and voice intro, and the"
                + " actions you take in the app, to show your profile to other members and to run the service.";
        return String.format(Locale.ENGLISH, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                + "<body><h1>%s</h1><p>%s</p></body></html>", title, title, text);
    }
}
