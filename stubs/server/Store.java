/*
 * Stand-in for the app's backend (server side): the in-memory state of the stand-in server.
 * Everything lives here, seeded at start from seed.json. Tests may read and change these public
 * collections directly (hold the Store's lock: synchronized (store) { ... }), e.g. to mark an
 * order paid or shipped, which no endpoint does.
 */
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** Order statuses as the app names them (StatusUtils). */
    public static final int UNPAID = 0, PAID = 1, SHIPPED = 2, DONE = 3, REFUND_APPLIED = 4,
            RETURN_APPLIED = 6, CLOSED = 9;

    public static class User {
        public int uid;
        public String mobile = "";
        public String password = "";
        /** "1" designer, "0" ordinary user. */
        public String type = "0";
        public boolean star;
        public String nickname = "";
        public String headImg = "";
        public String bgImg = "";
        public String intro = "";
        public String cdate = "";
        /** Third-party account uid bound with BindPhone, or null. */
        public String thirdUid;
    }

    public static class Content {
        public String image;
        public String text;
    }

    public static class Item {
        public int itemId;
        public int uid;
        public String title;
        public String description;
        public BigDecimal price;
        public BigDecimal listPrice;
        public BigDecimal postage;
        public int availableNum;
        public String material;
        public String headImg;
        public List<Content> content = new ArrayList<Content>();
        public List<String> catalogs = new ArrayList<String>();
        public int ctime;
    }

    public static class Comment {
        public int id;
        public int itemId;
        public int uid;
        /** 0 when the comment answers nobody. */
        public int toUid;
        public String toNickname = "";
        public String comment;
        public int ctime;
    }

    public static class Like {
        public int uid;
        public int itemId;
        public int ctime;
    }

    public static class Address {
        public int id;
        public int uid;
        public String name;
        public String mobile;
        public String province = "";
        public String city = "";
        public String area = "";
        public String detail;
        public int is_default;
    }

    public static class Order {
        public int orderId;
        public String orderNum;
        public int uid;
        public int itemId;
        public int sellerUid;
        public String title;
        public String itemImg;
        public BigDecimal itemPrice;
        public int itemNum;
        public BigDecimal postage;
        public BigDecimal totalAmount;
        public String remark = "";
        public String addressName, addressMobile, addressProvince, addressCity, addressArea,
                addressDetail;
        /** See the status constants above. */
        public int status;
        public int ctime;
        public String shipmentCompany = "";
        public String shipmentTrackingNo = "";
        public String cancelReason = "";
        public int confirmTime;
        public String refundReason = "";
        public int refundApplyTime;
        public String returnReason = "";
        public int returnApplyTime;
        public List<String> returnImages = new ArrayList<String>();
    }

    public static class Demand {
        public int id;
        public int uid;
        public int sellerUid;
        public String title, image, description, material, price, finishDate, telephone;
        /** 0 waiting, 1 accepted (orderId set), 2 cancelled. */
        public int status;
        public String orderId = "";
        public int ctime;
    }

    public static class Catalog {
        public String catalog_id;
        public String parent_catalog_id;
        public String catalog_name;
        public String icon;
    }

    public static class ResourceCatalog {
        public int id;
        public String name;
        public String icon;
    }

    public static class Resource {
        public int id;
        public int catalog_id;
        public String title;
        public String image;
        public String source_url;
    }

    public static class PuzzlePart {
        public int is_item;
        public int resource_id;
    }

    public static class Puzzle {
        public int id;
        public int user_id;
        public String name;
        public int layout_id;
        public int item_id;
        public String puzzle_url;
        public List<PuzzlePart> resources = new ArrayList<PuzzlePart>();
        public int ctime;
    }

    /** The shape of seed.json. */
    static class Seed {
        List<User> users;
        List<Item> items;
        List<Comment> comments;
        List<Like> likes;
        List<Address> addresses;
        List<Demand> demands;
        List<Catalog> catalogs;
        List<ResourceCatalog> resourceCatalogs;
        List<Resource> resources;
        List<Puzzle> puzzles;
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Like> likes = new ArrayList<Like>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
    public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    public final Map<Integer, Demand> demands = new LinkedHashMap<Integer, Demand>();
    /** Catalog tree in seed order: each top-level entry (parent "0") before its children. */
    public final List<Catalog> catalogs = new ArrayList<Catalog>();
    public final List<ResourceCatalog> resourceCatalogs = new ArrayList<ResourceCatalog>();
    public final Map<Integer, Resource> resources = new LinkedHashMap<Integer, Resource>();
    public final Map<Integer, Puzzle> puzzles = new LinkedHashMap<Integer, Puzzle>();
    /** Last verification code "sent" to each mobile. */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Login token -> uid. */
    public final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** Uploaded images by file name (e.g. "up1.jpg"). */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private int nextId = 1;

    /** Reads stubs/server/seed.json from the working directory, else the classpath resource. */
    public static Store load() {
        try {
            File file = new File("stubs/server/seed.json");
            InputStream in = file.isFile() ? new FileInputStream(file)
                    : Store.class.getResourceAsStream("/server/seed.json");
            if (in == null) {
                throw new IllegalStateException("seed.json not found");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                Store store = new Store();
                store.fill(new Gson().fromJson(reader, Seed.class));
                return store;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** Back to the seeded state: every change, login, code and upload is dropped. */
    public synchronized void reset() {
        Store fresh = load();
        users.clear();
        items.clear();
        comments.clear();
        likes.clear();
        addresses.clear();
        orders.clear();
        demands.clear();
        catalogs.clear();
        resourceCatalogs.clear();
        resources.clear();
        puzzles.clear();
        codes.clear();
        tokens.clear();
        images.clear();
        users.putAll(fresh.users);
        items.putAll(fresh.items);
        comments.addAll(fresh.comments);
        likes.addAll(fresh.likes);
        addresses.putAll(fresh.addresses);
        demands.putAll(fresh.demands);
        catalogs.addAll(fresh.catalogs);
        resourceCatalogs.addAll(fresh.resourceCatalogs);
        resources.putAll(fresh.resources);
        puzzles.putAll(fresh.puzzles);
        nextId = fresh.nextId;
    }

    private void fill(Seed seed) {
        for (User u : seed.users) users.put(u.uid, u);
        for (Item i : seed.items) items.put(i.itemId, i);
        comments.addAll(seed.comments);
        likes.addAll(seed.likes);
        for (Address a : seed.addresses) addresses.put(a.id, a);
        for (Demand d : seed.demands) demands.put(d.id, d);
        catalogs.addAll(seed.catalogs);
        resourceCatalogs.addAll(seed.resourceCatalogs);
        for (Resource r : seed.resources) resources.put(r.id, r);
        for (Puzzle p : seed.puzzles) puzzles.put(p.id, p);
        // new rows get ids above every seeded one
        int max = 1000;
        for (int id : users.keySet()) max = Math.max(max, id);
        for (int id : items.keySet()) max = Math.max(max, id);
        for (Comment c : comments) max = Math.max(max, c.id);
        for (int id : addresses.keySet()) max = Math.max(max, id);
        for (int id : demands.keySet()) max = Math.max(max, id);
        for (int id : resources.keySet()) max = Math.max(max, id);
        for (int id : puzzles.keySet()) max = Math.max(max, id);
        nextId = max + 1;
    }

    /** A fresh id, unique across all kinds of rows. */
    public synchronized int newId() {
        return nextId++;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    public synchronized User userByThirdUid(String thirdUid) {
        for (User u : users.values()) {
            if (thirdUid != null && thirdUid.equals(u.thirdUid)) return u;
        }
        return null;
    }

    public synchronized boolean isLiked(int uid, int itemId) {
        for (Like l : likes) {
            if (l.uid == uid && l.itemId == itemId) return true;
        }
        return false;
    }

    public synchronized int likedCount(int itemId) {
        int n = 0;
        for (Like l : likes) {
            if (l.itemId == itemId) n++;
        }
        return n;
    }

    public synchronized int commentCount(int itemId) {
        int n = 0;
        for (Comment c : comments) {
            if (c.itemId == itemId) n++;
        }
        return n;
    }
}
