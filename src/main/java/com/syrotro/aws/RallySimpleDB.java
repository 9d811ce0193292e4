/*
 * Builds SimpleDB select expressions over the rally domain, turns the returned items into
 * RallyUserData, and writes or deletes the current user's own item. Every query runs through
 * getInstance() from the SimpleDB base class with consistent reads. Each user has one item per
 * rally and train type, keyed by createItemName. Distances are stored zero-padded so that the text
 * comparisons in the neighbour queries follow numeric order. register and delete share the user id
 * kept in MyRallyUserData and create and save one when it is empty, so both name the same item.
 */
package com.syrotro.aws;

import android.content.Context;

import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.data.GeoPoint;
import com.syrotro.data.MyRallyUserData;
import com.syrotro.data.RallyData;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.data.RallyUserData;
import com.syrotro.db.DietDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RallySimpleDB extends SimpleDB {

    /** ログ */
    @SuppressWarnings("unused")
    private static final String TAG = RallySimpleDB.class.getSimpleName();

    /** クラス名取得 */
    @SuppressWarnings("unused")
    private final RallySimpleDB self = this;

    /** ドメイン名 */
    public static final String DOMAIN_NAME_RALLY = "SmartTrainingRally";


    /* 検索種類 */
    public static final int SEARCH_TYPE_NICKNAME = 0;
    public static final int SEARCH_TYPE_TWITTER  = 1;
    public static final int SEARCH_TYPE_FACEBOOK = 2;

    /* アイテム項目名 */
    public static final String ATTR_RALLYID         = "Rallyid";
    /**
     * register writes these attribute names and createRallyUserData reads them back, matching
     * names without regard to case.
     */
    public static final String ATTR_UID             = "Uid";
    public static final String ATTR_UNAME           = "Uname";
    public static final String ATTR_TWITTER         = "Twitter";
    public static final String ATTR_FACEBOOK        = "Facebook";
    public static final String ATTR_COMMENT         = "UComment";
    public static final String ATTR_NOWDISTANCE     = "nowDistance";
    public static final String ATTR_STARTTIME       = "StartTime";
    public static final String ATTR_ENDTIME         = "EndTime";
    public static final String ATTR_STATUS          = "Status";
    public static final String ATTR_CLEAR_LATI_E6   = "ClearLatitudeE6";
    public static final String ATTR_CLEAR_LONG_E6   = "ClearLongitudeE6";
    public static final String ATTR_TRAINTYPE       = "TrainType";       // トレーニングタイプ
    public static final String ATTR_TIMESTAMP       = "Timestamp";


    /**
     * アイテム名を作る.
     * @param uuid : ユーザID
     * @param rid : ゴールID
     * @param trainType : トレーニングタイプ
     * @return String
     */
    private static String createItemName(final String uuid, final int rid, final int trainType) {
        // Example: uuid "abc", rid 7 and trainType -1 give "abc-7--1".
        String id = uuid + "-" + rid + "-" + trainType;
        return id;
    }

    /**
     * 検索値中のシングルクォートをエスケープする.
     * @param value
     * @return エスケープ後の値
     */
    private static String escapeValue(final String value) {
        // Example: O'Neil becomes O''Neil, the doubled quote a single-quoted select literal needs.
        // A null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 距離を10桁にゼロ埋めする. SimpleDB compares and orders values as text, so "9000" would
     * otherwise come after "50000".
     * @param distance
     * @return ゼロ埋め後の値
     */
    private static String padDistance(final int distance) {
        // Example: 9000 becomes "0000009000" and 50000 becomes "0000050000", so both text and
        // numeric order put 9000 first.
        return String.format(Locale.US, "%010d", distance);
    }


    /**
     * 他ユーザーから見て後輩(自分より距離が下)アイテムの集合を取得する.
     * @param rallyData : 対象のゴール情報
     * @return items
     */
    private static List<Item> getItemsForMyJunior(String domainName, RallyData rallyData) {

        // SQL
        StringBuilder sql = new StringBuilder();
        sql.append("select * from `" + domainName + "` ");
        sql.append(" where " + ATTR_RALLYID    + " = '" + rallyData.getRallyId() + "'");
        // Strict less-than leaves out users at exactly the same distance, as the senior query's
        // greater-than does. Only items with status 0 match.
        sql.append(" and " + ATTR_NOWDISTANCE  + " < '" + padDistance(rallyData.getNowDistance()) + "'");
        sql.append(" and " + ATTR_STATUS       + " = '" + 0 + "' ");
        sql.append(" and " + ATTR_TRAINTYPE    + " = '" + rallyData.getTrainType() + "'");
        // SimpleDB can sort only on an attribute used in a predicate, and the distance comparison
        // above meets that rule. Descending order with limit 5 gives the five users just below the
        // caller.
        sql.append(" order by " + ATTR_NOWDISTANCE + " DESC ");
        sql.append(" limit 5");

        // 選択
        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = getInstance().select(selectRequest).getItems();

        return items;
    }

    /**
     * 他ユーザーから見て先輩(自分より距離が上)アイテムの集合を取得する.
     * @param rallyData : 対象のゴール情報
     * @return items
     */
    private static List<Item> getItemsForMySenior(String domainName, RallyData rallyData) {

        // SQL
        StringBuilder sql = new StringBuilder();
        sql.append("select * from `" + domainName + "` ");
        sql.append(" where " + ATTR_RALLYID    + " = '" + rallyData.getRallyId() + "'");
        // The same padded distance is used here, so the junior and senior ranges never overlap.
        sql.append(" and " + ATTR_NOWDISTANCE  + " > '" + padDistance(rallyData.getNowDistance()) + "'");
        sql.append(" and " + ATTR_STATUS       + " = '" + 0 + "' ");
        sql.append(" and " + ATTR_TRAINTYPE    + " = '" + rallyData.getTrainType() + "'");
        // Ascending order with limit 5 gives the five users just above the caller.
        sql.append(" order by " + ATTR_NOWDISTANCE + " ASC ");   // 距離が近い順にソート.
        sql.append(" limit 5");

        // 選択
        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = getInstance().select(selectRequest).getItems();

        return items;
    }

    /**
     * 他ユーザーから見て後輩と先輩の集合を取得する.
     * @param rallyData : 対象のゴール情報
     * @return items
     */
    public static List<Item> getItemsForMySeniorAndJunior(String domainName, RallyData rallyData) {

        List<Item> ret = null;

        // Gives at most ten items: juniors in descending distance, then seniors in ascending
        // distance. The seniors are appended to the list returned for the junior query, not to a
        // new list.
        List<Item> juniors = getItemsForMyJunior(domainName, rallyData);
        List<Item> seniors = getItemsForMySenior(domainName, rallyData);

        juniors.addAll(seniors);

        ret = juniors;
        return ret;
    }

    /**
     * お気に入りアイテムの集合を取得する.
     * @param rallyData : 対象のゴール情報
     * @param favData : お気に入りデータ
     * @return items
     */
    public static List<Item> getItemsForFavorite(String domainName, RallyData rallyData, RallyFavoriteData favData) {

        List<Item> ret = new ArrayList<Item>();

        // Each favourite uid costs one select round trip. These queries have no status or distance
        // filter and no limit.
        for (int i=0; i< favData.getFavList().size(); i++) {

            // SQL
            StringBuilder sql = new StringBuilder();
            sql.append("select * from `" + domainName + "` ");
            sql.append(" where " + ATTR_RALLYID     + " = '" + rallyData.getRallyId() + "'");
            // Favourite entries are cast to String, so a non-string entry throws a
            // ClassCastException to the caller.
            sql.append(" and " + ATTR_UID           + " = '" + escapeValue((String) favData.getFavList().get(i)) + "'");
            sql.append(" and " + ATTR_TRAINTYPE     + " = '" + rallyData.getTrainType() + "'");

            // 選択
            SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
            List<Item> items = getInstance().select(selectRequest).getItems();

            ret.addAll(items);
        }

        return ret;
    }

    /**
     * 指定ユーザのアイテムを取得する.
     * @param rallyId : ゴールID
     * @param uId : ユーザID
     * @param trainType : トレーニングタイプ
     * @return item : 1件に特定できない時は null
     */
    public static Item getItem(String domainName, long rallyId, String uId, int trainType) {

        Item ret = null;

        // SQL
        StringBuilder sql = new StringBuilder();
        sql.append("select * from `" + domainName + "` ");
        sql.append(" where " + ATTR_RALLYID     + " = '" + rallyId + "'");
        sql.append(" and " + ATTR_UID           + " = '" + escapeValue(uId) + "' ");
        sql.append(" and " + ATTR_TRAINTYPE     + " = '" + trainType + "'");

        // 選択
        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = getInstance().select(selectRequest).getItems();

        // Zero matches or several matches both give null, so callers can't tell the two cases
        // apart.
        if (items.size() == 1) {
            ret = items.get(0);
        }
        return ret;
    }

    /**
     * アイテムの集合を取得する.
     * @param rallyId : ゴールID
     * @param trainType : トレーニングタイプ
     * @param wordType : 検索対象項目
     * @param word : 検索語
     * @return items
     */
    public static List<Item> getItems(String domainName, long rallyId, int trainType, int wordType, String word) {

        List<Item> ret = null;

        // SQL
        StringBuilder sql = new StringBuilder();
        // wordType is compared with the search screen's radio button ids. Each branch differs only
        // in the attribute searched with like '%word%', a substring match capped at 5 results.
        switch (wordType) {
        case R.id.rally_user_search_rdb_nickname:
            sql.append("select * from `" + domainName + "` ");
            sql.append(" where " + ATTR_RALLYID     + " = '" + rallyId + "'");
            sql.append(" and " + ATTR_UNAME         + " like '%" + escapeValue(word) + "%' ");
            sql.append(" and " + ATTR_TRAINTYPE     + " = '" + trainType + "'");
            sql.append(" limit 5");
            break;
        case R.id.rally_user_search_rdb_twitter:
            sql.append("select * from `" + domainName + "` ");
            sql.append(" where " + ATTR_RALLYID     + " = '" + rallyId + "'");
            sql.append(" and " + ATTR_TWITTER       + " like '%" + escapeValue(word) + "%' ");
            sql.append(" and " + ATTR_TRAINTYPE     + " = '" + trainType + "'");
            sql.append(" limit 5");
            break;
        case R.id.rally_user_search_rdb_facebook:
            sql.append("select * from `" + domainName + "` ");
            sql.append(" where " + ATTR_RALLYID     + " = '" + rallyId + "'");
            sql.append(" and " + ATTR_FACEBOOK      + " like '%" + escapeValue(word) + "%' ");
            sql.append(" and " + ATTR_TRAINTYPE     + " = '" + trainType + "'");
            sql.append(" limit 5");
            break;
        }


        // 選択
        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = getInstance().select(selectRequest).getItems();

        ret = items;
        return ret;
    }

    /**
     * アイテム集合をRallyUserDataに詰める.
     * @param items
     * @return RallyUserDataのリスト
     */
    public static List<RallyUserData> createRallyUserData(List<Item> items) {
        List<RallyUserData> list = new ArrayList<RallyUserData>();
        for (int i=0; i<items.size(); i++) {
            // An item that throws while converting is logged and skipped, so the returned list can
            // be shorter than the input.
            try {
                RallyUserData rud = createRallyUserData(items.get(i));
                list.add(rud);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * アイテムをRallyUserDataに詰める.
     * @param item
     * @return RallyUserData
     */
    public static RallyUserData createRallyUserData(Item item) {

        int nowDistance = 0;
        int rallyId = 0;
        Date startTime = null;
        Date endTime = null;
        Date timestamp = null;
        int status = 0;
        int latitudeE6 = 0;
        int longitudeE6 = 0;

        // Each field is parsed in its own try. A missing attribute comes back as "" and fails to
        // parse, leaving only that field at 0 or null. Padded values parse normally: "0000009000"
        // gives 9000.
        try {
            nowDistance = Integer.valueOf(getValueFromItem(item, ATTR_NOWDISTANCE));
        } catch (Exception e) {
        }
        try {
            rallyId = Integer.valueOf(getValueFromItem(item, ATTR_RALLYID));
        } catch (Exception e) {
        }
        try {
            // An empty stored start or end time, which register writes for an epoch-zero date,
            // fails to parse and comes back as null.
            startTime = CommonDefine.SDF5.parse(getValueFromItem(item, ATTR_STARTTIME));
        } catch (Exception e) {
        }
        try {
            endTime = CommonDefine.SDF5.parse(getValueFromItem(item, ATTR_ENDTIME));
        } catch (Exception e) {
        }
        try {
            status = Integer.valueOf(getValueFromItem(item, ATTR_STATUS));
        } catch (Exception e) {
        }
        try {
            timestamp = CommonDefine.SDF5.parse(getValueFromItem(item, ATTR_TIMESTAMP));
        } catch (Exception e) {
        }
        try {
            latitudeE6 = Integer.parseInt(getValueFromItem(item, ATTR_CLEAR_LATI_E6));
        } catch (Exception e) {
        }
        try {
            longitudeE6 = Integer.parseInt(getValueFromItem(item, ATTR_CLEAR_LONG_E6));
        } catch (Exception e) {
        }

        // String fields are passed as stored, and absent ones arrive as "".
        RallyUserData rud = new RallyUserData(getValueFromItem(item, ATTR_UID),
                getValueFromItem(item, ATTR_UNAME), getValueFromItem(item, ATTR_TWITTER),
                getValueFromItem(item, ATTR_FACEBOOK), getValueFromItem(item, ATTR_COMMENT),
                nowDistance, rallyId, startTime, endTime, status, timestamp, latitudeE6, longitudeE6);

        return rud;
    }

    /**
     * 自分データを削除する.
     * @param context
     * @param rid : ゴールID
     * @param trainType : トレーニングタイプ
     */
    public static void delete(final Context context, final int rid, final int trainType) {

        // UUIDがない場合は生成する
        MyRallyUserData mrud = new MyRallyUserData(context);
        // An empty stored id gets a random UUID, which is saved, so a later register uses the same
        // item name.
        String uuid = mrud.getuId();
        if (uuid.equalsIgnoreCase("")) {
            uuid = UUID.randomUUID().toString();
            mrud.setuId(uuid);
        }

        String itemName = createItemName(uuid, rid, trainType);

        // 削除
        SimpleDB.deleteItem(DOMAIN_NAME_RALLY, itemName);
    }

    /**
     * 自分データを登録する.
     * @param context
     * @param rid : ゴールID
     * @param trainType : トレーニングタイプ
     */
    public static void register(final Context context, final int rid, final int trainType) {

        MyRallyUserData mrud = new MyRallyUserData(context);

        // UUIDがない場合は生成する
        String uuid = mrud.getuId();
        if (uuid.equalsIgnoreCase("")) {
            uuid = UUID.randomUUID().toString();
            mrud.setuId(uuid);
        }

        String itemName = createItemName(uuid, rid, trainType);

        DietDbHelper dbHelper = new DietDbHelper(context);
        // The values to upload come from the local rally progress for this rally and train type.
        RallyData rally = dbHelper.getRallyData(rid, trainType);

        // The published position is the point on the route that matches the current distance.
        GeoPoint geoPoint = rally.getGeoPointFromNowDistance(context, rid, rally.getNowDistance());

        // The item is created before its attributes are written, one request per attribute.
        SimpleDB.createItem(DOMAIN_NAME_RALLY, itemName);
        String startTime = "";
        String endTime = "";

        // An epoch-zero start or end time means not set and is written as an empty string.
        if (rally.getStartTime().getTime() != 0L ) {
            startTime = CommonDefine.SDF5.format(rally.getStartTime());
        }
        if (rally.getEndTime().getTime() != 0L) {
            endTime = CommonDefine.SDF5.format(rally.getEndTime());
        }

        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_TRAINTYPE, String.valueOf(trainType));
        // Distance must be padded here for the text comparisons in the neighbour queries to work.
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_NOWDISTANCE, padDistance(rally.getNowDistance()));
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_RALLYID,    String.valueOf(rally.getRallyId()));
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_UNAME,         mrud.getuName());
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_STARTTIME,  startTime);
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_ENDTIME,    endTime);
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_STATUS,     String.valueOf(rally.getStatus()));
        // Timestamp records upload time, not any time from the rally data.
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_TIMESTAMP,  CommonDefine.SDF5.format(new Date()));
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_CLEAR_LATI_E6,  String.valueOf(geoPoint.getLatitudeE6()));
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_CLEAR_LONG_E6,  String.valueOf(geoPoint.getLongitudeE6()));
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_COMMENT,        mrud.getuComment());
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_UID,            uuid);
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_TWITTER,        mrud.getTwitter());
        SimpleDB.createAttributeForItem(DOMAIN_NAME_RALLY, itemName, ATTR_FACEBOOK,       mrud.getFacebook());

        SimpleDB.getItemNamesForDomain(DOMAIN_NAME_RALLY);
    }

    /**
     * アイテムから情報を取得する.
     * @param item
     * @param key
     * @return value
     */
    private static String getValueFromItem(final Item item, final String key) {
        // Returns "" when the attribute is absent. If an attribute has several values, the first
        // match in list order wins.
        String value = "";
        for (int j=0; j<item.getAttributes().size(); j++) {
            Attribute attr = item.getAttributes().get(j);
            if (attr.getName().equalsIgnoreCase(key)) {
                value = attr.getValue();
                break;
            }
        }
        return value;
    }


}
