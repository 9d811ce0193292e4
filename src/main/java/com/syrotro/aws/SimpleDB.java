package com.syrotro.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.syrotro.common.utils.ServerAddress;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * SimpleDB への基本操作. One client is shared by all callers; its credentials come from
 * AWSCredentials (the cached credentials, else auth()). Every call blocks, so use it off the main
 * thread.
 */
public class SimpleDB {

    /** ログ */
    @SuppressWarnings("unused")
    private static final String TAG = SimpleDB.class.getSimpleName();

    /** 既定のエンドポイント */
    private static final String ENDPOINT = "https://sdb.amazonaws.com";

    /** アイテム作成時に書く属性名 */
    private static final String ATTR_ITEM_NAME = "ItemName";

    private static AmazonSimpleDB sdbClient = null;

    /**
     * クライアントを取得する.
     * @return AmazonSimpleDB
     */
    public static synchronized AmazonSimpleDB getInstance() {
        if (sdbClient == null) {
            ClientConfiguration config = new ClientConfiguration();
            if (ServerAddress.override != null) {
                // The local server speaks plain http. The SDK's own TLS factory cannot even be
                // built where the platform's old org.apache.http.conn.ssl classes come first.
                config.getApacheHttpClientConfig().setSslSocketFactory(PlainConnectionSocketFactory.getSocketFactory());
            }
            AmazonSimpleDBClient client = new AmazonSimpleDBClient(
                    AWSCredentials.credentials != null ? AWSCredentials.credentials : AWSCredentials.auth(), config);
            if (ServerAddress.override != null) {
                client.setEndpoint(ServerAddress.of(ENDPOINT));
            }
            sdbClient = client;
        }
        return sdbClient;
    }

    /**
     * アイテムを削除する (全属性).
     * @param domainName
     * @param itemName
     */
    public static void deleteItem(String domainName, String itemName) {
        getInstance().deleteAttributes(new DeleteAttributesRequest(domainName, itemName));
    }

    /**
     * アイテムを作成する. SimpleDB has no empty items, so the item is created with one attribute
     * holding its own name.
     * @param domainName
     * @param itemName
     */
    public static void createItem(String domainName, String itemName) {
        createAttributeForItem(domainName, itemName, ATTR_ITEM_NAME, itemName);
    }

    /**
     * アイテムに属性を書く (同名の値は置き換える).
     * @param domainName
     * @param itemName
     * @param attributeName
     * @param attributeValue
     */
    public static void createAttributeForItem(String domainName, String itemName, String attributeName, String attributeValue) {
        List<ReplaceableAttribute> attributes = new ArrayList<ReplaceableAttribute>();
        attributes.add(new ReplaceableAttribute(attributeName, attributeValue, true));
        getInstance().putAttributes(new PutAttributesRequest(domainName, itemName, attributes));
    }

    /**
     * ドメイン内の全アイテム名を取得する.
     * @param domainName
     * @return アイテム名のリスト
     */
    public static List<String> getItemNamesForDomain(String domainName) {
        List<String> names = new ArrayList<String>();
        String sql = "select itemName() from `" + domainName.replace("`", "``") + "`";
        String nextToken = null;
        do {
            SelectRequest selectRequest = new SelectRequest(sql).withConsistentRead(true).withNextToken(nextToken);
            SelectResult result = getInstance().select(selectRequest);
            for (Item item : result.getItems()) {
                names.add(item.getName());
            }
            nextToken = result.getNextToken();
        } while (nextToken != null);
        return names;
    }
}
