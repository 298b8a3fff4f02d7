// Stands in for the app's backend server: its in-memory store (users, profiles, OTPs, favourites,
// likes, ratings, blocks, visits, settings, history, uploads, telemetry) and the work each endpoint
// of the app <-> backend contract does on it. Every reply carries "responseCode" and
// "responseMessage"; profile objects carry every key the app's screens read.
package com.jaldeza.apps.yaarri.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BackendStore {

    /** Profile keys of the positional "fields" array of CreateProfile/UpdateProfile (null: not kept). */
    static final String[] FIELDS = {"userName", "gender", "state", "city", "dateOfBirth", null, "preference",
            "interest", "about", "workEdu", "relationship", null, null, "iamhere"};
    static final String CIRCLE = "IN";
    static final int PAGE = 10;
    static final List<String> USER_ENDPOINTS = Arrays.asList("GCMUpdate", "LoginLogout", "HomeScreen", "StarProfiles",
            "Profile", "VisitProfileDetails", "FavouritesProfileDetails", "Search", "ArroundMe", "MySetting",
            "SaveAccountSetting", "GetInvite", "Caricatures", "MyHistory", "MyAccount", "Favourite", "Poke", "Rating",
            "BlockUnblockUser");

    static final class Account {
        final String id, mobile;
        String country = "India", gcmId = "", status = "LOGIN";
        boolean paid, hasProfile;
        double lat = Double.NaN, lng = Double.NaN;
        final Map<String, String> p = new HashMap<>();
        final Set<String> likes = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
        final Map<String, String> favourites = new LinkedHashMap<>(), visitors = new LinkedHashMap<>();
        final Map<String, Integer> ratings = new HashMap<>();
        final List<String[]> history = new ArrayList<>();
        final List<String> settings = new ArrayList<>(Collections.nCopies(5, "1"));

        Account(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    final String base;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> telemetry = new ArrayList<>();
    String latest = "1.0", minimum = "1.0";
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001, nextFile = 1;

    BackendStore(String base) {
        this.base = base;
    }

    static JSONObject reply(String code, String message) throws JSONException {
        return new JSONObject().put("responseCode", code).put("responseMessage", message);
    }

    static String now() {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date());
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    Account account(String mobile) {
        Account a = byMobile(mobile);
        if (a == null) {
            a = new Account(String.valueOf(nextId++), mobile);
            accounts.put(a.id, a);
            // The chat account <id>@chat.example, password the rosterId (= id), by in-band
            // registration on the chat server of the setting "yaarri.chat"; skipped if it is down.
            // Smack finds its parts through the context class loader: this copy's, not a caller's.
            ClassLoader caller = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(BackendStore.class.getClassLoader());
            try {
                String[] chat = System.getProperty("yaarri.chat", "localhost:5222").split(":");
                org.jivesoftware.smack.tcp.XMPPTCPConnection c = new org.jivesoftware.smack.tcp.XMPPTCPConnection(
                        org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.builder().setXmppDomain("chat.example")
                                .setHostAddress(java.net.InetAddress.getByName(chat[0])).setPort(Integer.parseInt(chat[1]))
                                .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled).build());
                try {
                    org.jivesoftware.smackx.iqregister.AccountManager m = org.jivesoftware.smackx.iqregister.AccountManager.getInstance(c.connect());
                    m.sensitiveOperationOverInsecureConnection(true);
                    m.createAccount(org.jxmpp.jid.parts.Localpart.from(a.id), a.id);
                } finally {
                    c.disconnect();
                }
            } catch (Exception | LinkageError chatServerDown) {
                // no chat server (or the account exists already)
            } finally {
                Thread.currentThread().setContextClassLoader(caller);
            }
        }
        return a;
    }

    String keepFile(String owner, String kind, String fileName, byte[] data) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = owner + "_" + kind + "_" + (nextFile++) + ext;
        files.put(name, data);
        return base + "getFile/" + name;
    }

    /** JSON endpoints; null for a name the backend does not have. */
    JSONObject handle(String endpoint, JSONObject b) throws JSONException {
        switch (endpoint) {
            case "Registration": return register(b.optString("mobileNumber"));
            case "OTPValidation":
                String mobile = b.optString("mobileNumber");
                // OTPs never expire here, though the reply reports otpTimeOut 60. An OTP stays
                // valid until it is used, a new Registration replaces it, or the store is reset.
                // An empty mobile is always refused.
                if (!b.optString("otp").equals(otps.get(mobile)) || mobile.isEmpty())
                    return reply("301", "The OTP you entered is not correct. Please try again.");
                otps.remove(mobile);
                return login(account(mobile), "India");
            case "RegisterValidateduser":
                // This path signs a number in without any OTP: it only checks for 6 to 15 digits,
                // and countryCode picks the country recorded.
                if (!b.optString("mobileNumber").matches("\\d{6,15}")) return reply("302", "Please enter a valid mobile number.");
                return login(account(b.optString("mobileNumber")), BackendTables.country(b.optString("countryCode")));
            case "Version": return version(b.optString("currentVersion"));
            case "Cities": return reply("0000", "Cities found.").put("citylist", new JSONArray(BackendTables.cities(b.optString("state"))));
            case "offlinechatuserdetail":
                String jid = b.optString("jid");
                Account u = accounts.get(jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid);
                if (u == null) return reply("302", "User not found.");
                return reply("0000", "User found.").put("name", u.get("userName")).put("profileImage", u.get("profilePic"));
            case "appinvitedata": case "applaunchdata": case "appcallingdata":
                telemetry.add(endpoint + " " + b);
                return reply("0000", "Data received.");
        }
        if (!USER_ENDPOINTS.contains(endpoint)) return null;
        Account me = accounts.get(b.optString("userID"));
        if (me == null) {
            JSONObject expired = reply("RVOTP", "Your session has expired. Please verify your mobile number again.");
            return endpoint.equals("HomeScreen") ? expired.put("subscriptionStatus", "false") : expired;
        }
        switch (endpoint) {
            case "GCMUpdate":
                me.gcmId = b.optString("gcmID");
                return reply("0000", "Registration id updated.");
            case "LoginLogout":
                me.status = "LOGOUT".equalsIgnoreCase(b.optString("action")) ? "LOGOUT" : "LOGIN";
                return reply("0000", me.status.equals("LOGIN") ? "You are logged in." : "You have been logged out.");
            case "HomeScreen": return home(me, Math.max(1, b.optInt("page", 1)));
            case "StarProfiles":
                List<Account> stars = page(stars(me), Math.max(1, b.optInt("page", 1)));
                return reply("0000", stars.isEmpty() ? "No more profiles." : "Profiles found.").put("starProfileList", list(stars, me, null));
            case "Profile": return profileReply(me, b);
            case "VisitProfileDetails":
                return reply("0000", me.visitors.isEmpty() ? "Nobody viewed your profile yet." : "Visitors found.")
                        .put("featuredProfileList", list(newestFirst(me.visitors, me), me, me.visitors));
            case "FavouritesProfileDetails":
                return reply("0000", me.favourites.isEmpty() ? "No favourites yet." : "Favourites found.")
                        .put("featuredProfileList", list(newestFirst(me.favourites, me), me, me.favourites));
            case "Search":
                List<Account> found = new ArrayList<>();
                String keyword = b.optString("keyword").trim().toLowerCase(Locale.ENGLISH);
                // Search matches names only, as a plain case-insensitive substring, and pages by
                // 20 rather than PAGE; an empty keyword matches every visible profile.
                for (Account a : visible(me)) if (a.get("userName").toLowerCase(Locale.ENGLISH).contains(keyword)) found.add(a);
                int from = Math.min(found.size(), (Math.max(1, b.optInt("page", 1)) - 1) * 20);
                found = found.subList(from, Math.min(found.size(), from + 20));
                return reply("0000", found.isEmpty() ? "No matches found!" : "Profiles found.").put("profileList", list(found, me, null));
            case "ArroundMe": return aroundMe(me, b.optDouble("latitude"), b.optDouble("longitude"));
            case "MySetting":
                JSONArray blocked = new JSONArray();
                for (String id : me.blocks) {
                    Account a = accounts.get(id);
                    blocked.put(new JSONObject().put("userID", a.id).put("profilePic", a.get("profilePic"))
                            .put("userName", a.get("userName")).put("gender", a.get("gender")));
                }
                return reply("0000", "Settings found.").put("settings", new JSONArray(me.settings)).put("blockUserSummaryList", blocked);
            case "SaveAccountSetting":
                JSONArray flags = b.optJSONArray("settings");
                if (flags == null) return reply("302", "No settings given.");
                me.settings.clear();
                for (int i = 0; i < flags.length(); i++) me.settings.add(flags.getString(i));
                return reply("0000", "Settings updated successfully.");
            case "GetInvite":
                String text = "Hey! I am on Yaarri, come and make new friends with me. Use my code " + me.id
                        + " when you join: " + BackendTables.PLAY_STORE;
                return reply("0000", "Invite text found.").put("inviteMessageOne", text).put("inviteMessageTwo", text)
                        .put("backgroundImage", base + "getFile/" + BackendTables.INVITE_BACKGROUND);
            case "Caricatures":
                JSONArray ids = new JSONArray();
                for (String c : BackendTables.CARICATURES) ids.put(c);
                return reply("0000", "Caricatures found.").put("caricatureList", ids);
            case "MyHistory":
                JSONArray history = new JSONArray();
                for (int i = me.history.size() - 1; i >= 0; i--)
                    history.put(new JSONObject().put("messageString", me.history.get(i)[0]).put("timeStampOfCall", me.history.get(i)[1]));
                return reply("0000", history.length() == 0 ? "No history yet." : "History found.").put("historyList", history);
            case "MyAccount":
                // There is no unsubscribe page here, so the unsubscription URL is always empty.
                return reply("0000", "Account found.").put("unSubscriptionURL", "").put("subscriptionText", me.paid
                        ? "Your Yaarri subscription is active." : "You have no active subscription. Choose a plan to meet people on Yaarri.");
        }
        return action(me, endpoint, b);
    }

    private JSONObject register(String mobile) throws JSONException {
        if (!mobile.matches("\\d{10}")) return reply("302", "Please enter a valid 10 digit mobile number.");
        String otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        // Nothing is sent to the phone: the OTP is only printed and kept for lastOtp, even though
        // the reply says it was sent.
        System.out.println("OTP for " + mobile + ": " + otp);
        return reply("0000", "An OTP has been sent to " + mobile + ".").put("circleCode", CIRCLE)
                .put("otpTimeOut", "60").put("autoInput", "1");
    }

    private JSONObject login(Account a, String country) throws JSONException {
        a.status = "LOGIN";
        a.country = country;
        String code = !a.hasProfile ? "0000" : a.paid ? "298" : "300";
        return reply(code, code.equals("300") ? "Please choose a subscription plan." : "Mobile number verified.")
                .put("userID", a.id).put("mobileNo", a.mobile).put("circleCode", CIRCLE).put("country", country)
                .put("message1", a.hasProfile ? "Welcome back, " + a.get("userName") + "!" : "");
    }

    private JSONObject version(String current) throws JSONException {
        boolean force = compare(current, minimum) < 0, update = force || compare(current, latest) < 0;
        return reply("0000", "Version checked.").put("isUpdateAvailable", update).put("isForceUpdate", force)
                .put("message", force ? "Version " + latest + " of Yaarri is required. Please update to continue."
                        : update ? "A new version " + latest + " of Yaarri is available." : "You have the latest version.");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int number(String s) {
        // Only leading digits count: "2b" gives 2 and "rc1" gives 0. Missing parts count as 0, so
        // "1.2" and "1.2.0" compare equal.
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private JSONObject home(Account me, int page) throws JSONException {
        if (me.hasProfile && !me.paid)
            return reply("300", "Please choose a subscription plan to see profiles.").put("subscriptionStatus", "false");
        List<Account> stars = stars(me), others = visible(me);
        JSONObject r = reply("0000", "Profiles found.").put("subscriptionStatus", String.valueOf(me.paid))
                .put("featuredProfileList", list(page(others, page), me, null))
                .put("starProfileList", list(stars.subList(0, Math.min(5, stars.size())), me, null))
                .put("appVersion", latest + "|" + minimum)
                .put("bannerList", BackendTables.banners(base, others.isEmpty() ? null : others.get(0).id));
        BackendTables.horoscope(r, me.get("dateOfBirth"));
        return r;
    }

    private JSONObject profileReply(Account me, JSONObject b) throws JSONException {
        Account target;
        if ("GetAMatch".equals(b.optString("type"))) {
            target = match(me);
            if (target == null) return reply("302", "No match found right now, please try again later.");
        } else {
            target = accounts.get(b.optString("profileID"));
            if (target == null || !target.hasProfile || (target != me && (target.blocks.contains(me.id))))
                return reply("302", "This profile is not available.");
        }
        if (target != me) {
            target.visitors.remove(me.id);
            target.visitors.put(me.id, now());
        }
        return reply("0000", "Profile found.").put("profile", profile(target, me));
    }

    private Account match(Account me) {
        Set<String> mine = interests(me);
        List<Account> best = new ArrayList<>();
        int bestScore = -1;
        for (Account a : visible(me)) {
            Set<String> shared = interests(a);
            shared.retainAll(mine);
            if (shared.size() > bestScore) best.clear();
            if (shared.size() >= bestScore) {
                bestScore = shared.size();
                best.add(a);
            }
        }
        // Ties are broken at random, so repeated GetAMatch calls can return different profiles
        // with the same number of shared interests.
        return best.isEmpty() ? null : best.get(random.nextInt(best.size()));
    }

    private static Set<String> interests(Account a) {
        Set<String> set = new LinkedHashSet<>();
        for (String s : a.get("interest").split(",")) if (!s.trim().isEmpty()) set.add(s.trim().toLowerCase(Locale.ENGLISH));
        return set;
    }

    private JSONObject aroundMe(Account me, double lat, double lng) throws JSONException {
        me.lat = lat;
        me.lng = lng;
        List<Account> near = new ArrayList<>();
        final Map<Account, Double> km = new HashMap<>();
        for (Account a : visible(me)) {
            double d = distance(me, a);
            // Near means within a fixed 50 km. The caller's position from this request was stored
            // above, so it also places the caller for later ArroundMe calls by others.
            if (d <= 50) {
                near.add(a);
                km.put(a, d);
            }
        }
        near.sort((x, y) -> Double.compare(km.get(x), km.get(y)));
        JSONArray list = new JSONArray();
        for (Account a : near)
            list.put(new JSONObject().put("profile", profile(a, me)).put("distance", String.format(Locale.ENGLISH, "%.1f", km.get(a))));
        return reply("0000", near.isEmpty() ? "No active profiles, try later!" : "Profiles found.").put("aroundMeProfileList", list);
    }

    /** Great-circle distance in km; NaN (never near) when either position is unknown. */
    static double distance(Account a, Account b) {
        double p = Math.toRadians(b.lat - a.lat), q = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(q / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JSONObject action(Account me, String endpoint, JSONObject b) throws JSONException {
        String key = endpoint.equals("Favourite") ? "favouriteUserID" : endpoint.equals("Poke") ? "pokeUserID"
                : endpoint.equals("Rating") ? "rateUserID" : endpoint.equals("BlockUnblockUser") ? "blockUserID" : null;
        if (key == null) return null;
        Account other = accounts.get(b.optString(key));
        if (other == null || !other.hasProfile) return reply("302", "This profile is not available.");
        if (other == me) return reply("302", "This is your own profile.");
        String action = b.optString("action");
        switch (endpoint) {
            case "Favourite":
                if (action.equals("FAVOURITE")) me.favourites.put(other.id, now());
                else if (action.equals("UNFAVOURITE")) me.favourites.remove(other.id);
                else return reply("302", "Unknown action " + action + ".");
                return reply("0000", "You have " + action + " this profile.");
            case "Poke":
                if (action.equals("LIKE")) me.likes.add(other.id);
                else if (action.equals("UNLIKE")) me.likes.remove(other.id);
                else return reply("302", "Unknown action " + action + ".");
                me.history.add(new String[]{"You " + (action.equals("LIKE") ? "liked " : "unliked ") + other.get("userName") + ".", now()});
                return reply("0000", "You have " + action + " this profile.");
            case "Rating":
                int stars = b.optInt("rating");
                if (stars < 1 || stars > 5) return reply("302", "Please give a rating from 1 to 5.");
                // One rating per rater: a new rating replaces the old one, and userRating shows
                // the mean of all of them.
                other.ratings.put(me.id, stars);
                return reply("0000", "Thanks for rating.");
            default:
                if (action.equals("BLOCK")) {
                    me.blocks.add(other.id);
                    me.favourites.remove(other.id);
                } else if (action.equals("UNBLOCK")) me.blocks.remove(other.id);
                else return reply("302", "Unknown action " + action + ".");
                return reply("0000", action.equals("BLOCK") ? "User blocked successfully." : "User unblocked successfully.");
        }
    }

    /** CreateProfile / UpdateProfile: data = the "data" part, image/audio = {file name, bytes} or null. */
    JSONObject upload(String endpoint, JSONObject data, Object[] image, Object[] audio) throws JSONException {
        Account me = accounts.get(data.optString("userID"));
        if (me == null) me = byMobile(data.optString("mobileNumber"));
        if (me == null) return reply("RVOTP", "Your session has expired. Please verify your mobile number again.");
        boolean create = endpoint.equals("CreateProfile");
        if (!create && !me.hasProfile) return reply("302", "Please create your profile first.");
        JSONArray fields = data.optJSONArray("fields");
        if (fields == null || fields.length() < FIELDS.length || fields.optString(0).trim().isEmpty())
            return reply("302", "Please fill in all the profile details.");
        for (int i = 0; i < FIELDS.length; i++) if (FIELDS[i] != null) me.p.put(FIELDS[i], fields.optString(i).trim());
        me.p.put("dateOfBirth", dob(me.get("dateOfBirth")));
        // The avatar slot is fields[14], one past the kept fields. When the array has only 14
        // entries, optString gives an empty string and caricatureImg is used instead.
        String avatar = fields.optString(14).isEmpty() ? data.optString("caricatureImg") : fields.optString(14);
        if (image != null) me.p.put("profilePic", keepFile(me.id, "image", (String) image[0], (byte[]) image[1]));
        else if (avatar.equals("remove")) me.p.put("profilePic", "");
        else if (!avatar.isEmpty()) me.p.put("profilePic", base + "getFile/" + avatar);
        else if (create && !data.optString("profileLink").isEmpty()) me.p.put("profilePic", data.optString("profileLink"));
        if (audio != null) me.p.put("voiceURL", keepFile(me.id, "audio", (String) audio[0], (byte[]) audio[1]));
        me.p.put("loginViaFacebook", "Yes".equalsIgnoreCase(data.optString("loginViaFacebook")) ? "Yes" : "No");
        me.p.put("loginViaGoogle", "Yes".equalsIgnoreCase(data.optString("loginViaGoogle")) ? "Yes" : "No");
        me.hasProfile = true;
        return reply(create && me.paid ? "298" : "0000", create ? "Profile created successfully." : "Profile updated successfully.")
                .put("userID", me.id).put("rosterId", me.id).put("circleCode", CIRCLE).put("profile", profile(me, me));
    }

    /** "d/m/yyyy" as typed becomes "dd/MM/yyyy". */
    static String dob(String typed) {
        String[] d = typed.split("/");
        if (d.length != 3 || !typed.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) return typed;
        return String.format(Locale.ENGLISH, "%02d/%02d/%s", Integer.parseInt(d[0]), Integer.parseInt(d[1]), d[2]);
    }

    static String age(String dob) {
        if (!dob.matches("\\d{2}/\\d{2}/\\d{4}")) return "";
        Calendar now = Calendar.getInstance();
        int day = Integer.parseInt(dob.substring(0, 2)), month = Integer.parseInt(dob.substring(3, 5));
        int age = now.get(Calendar.YEAR) - Integer.parseInt(dob.substring(6));
        if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return String.valueOf(age);
    }

    /** Whether a page query's userID ("userID=...&...") is a paid account. */
    boolean paid(String query) {
        for (String pair : (query == null ? "" : query).split("&")) {
            Account a = pair.startsWith("userID=") ? accounts.get(pair.substring(7)) : null;
            if (a != null) return a.paid;
        }
        return false;
    }

    /** Profiles the user may see: others with a profile, blocked in neither direction; newest first. */
    List<Account> visible(Account me) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values())
            if (a != me && a.hasProfile && !me.blocks.contains(a.id) && !a.blocks.contains(me.id)) list.add(0, a);
        return list;
    }

    private List<Account> stars(Account me) {
        List<Account> list = visible(me);
        final Map<Account, Integer> likes = new HashMap<>();
        for (Account a : list) likes.put(a, likes(a));
        // Most likes first; profiles with equal likes are ordered by higher mean rating.
        list.sort((x, y) -> likes.get(x).equals(likes.get(y)) ? Double.compare(rating(y), rating(x)) : likes.get(y) - likes.get(x));
        return list;
    }

    private List<Account> newestFirst(Map<String, String> ids, Account me) {
        List<Account> visible = visible(me), list = new ArrayList<>();
        for (String id : ids.keySet()) if (visible.contains(accounts.get(id))) list.add(0, accounts.get(id));
        return list;
    }

    static List<Account> page(List<Account> list, int page) {
        // Example: with 23 profiles, page 3 covers 20 to 23, and page 5 starts at 23 and is empty.
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    int likes(Account a) {
        int n = 0;
        for (Account o : accounts.values()) if (o.likes.contains(a.id)) n++;
        return n;
    }

    static double rating(Account a) {
        double sum = 0;
        for (int r : a.ratings.values()) sum += r;
        return a.ratings.isEmpty() ? 0 : sum / a.ratings.size();
    }

    private JSONArray list(List<Account> list, Account viewer, Map<String, String> dates) throws JSONException {
        JSONArray array = new JSONArray();
        for (Account a : list) {
            JSONObject o = profile(a, viewer);
            if (dates != null) o.put("date", dates.get(a.id));
            array.put(o);
        }
        return array;
    }

    /** One profile as the viewer sees it, with every key the app's screens read. */
    JSONObject profile(Account a, Account viewer) throws JSONException {
        JSONObject o = new JSONObject();
        // drinking and smoking are never written by uploads, so they read empty unless createUser
        // seeded them.
        for (String k : new String[]{"userName", "gender", "state", "city", "dateOfBirth", "preference", "interest", "about",
                "workEdu", "relationship", "iamhere", "drinking", "smoking", "profilePic", "voiceURL", "loginViaFacebook", "loginViaGoogle"})
            o.put(k, a.get(k));
        return o.put("userID", a.id).put("rosterId", a.id).put("mobileNumber", a.mobile).put("mobileNumer", a.mobile)
                .put("age", age(a.get("dateOfBirth"))).put("location", a.get("city")).put("hereFor", a.get("iamhere"))
                .put("imageURL", a.get("profilePic")).put("loginStatus", a.status).put("loginStatusChat", a.status)
                .put("LoginType", a.get("loginViaFacebook").equals("Yes") ? "Facebook" : a.get("loginViaGoogle").equals("Yes") ? "Google" : "Other")
                .put("userRating", String.format(Locale.ENGLISH, "%.1f", rating(a))).put("proLike", String.valueOf(likes(a)))
                .put("likeUnlike", viewer.likes.contains(a.id) ? "Like" : "Unlike")
                .put("favourte", viewer.favourites.containsKey(a.id) ? "FAVOURITE" : "UNFAVOURITE")
                .put("blocked", viewer.blocks.contains(a.id)).put("profileType", "Normal").put("date", "");
    }

    /** Seeds a registered user with a profile (for tests and the start command): key/value pairs. */
    String createUser(String mobile, String... keyValues) {
        Account a = account(mobile);
        a.p.put("loginViaFacebook", "No");
        a.p.put("loginViaGoogle", "No");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i].equals("latitude")) a.lat = Double.parseDouble(keyValues[i + 1]);
            else if (keyValues[i].equals("longitude")) a.lng = Double.parseDouble(keyValues[i + 1]);
            else a.p.put(keyValues[i], keyValues[i + 1]);
        }
        a.p.put("dateOfBirth", dob(a.get("dateOfBirth")));
        a.hasProfile = true;
        return a.id;
    }
}
