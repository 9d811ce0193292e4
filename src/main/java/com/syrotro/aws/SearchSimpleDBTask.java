/*
 * Runs one of three rally searches off the UI thread, chosen by the radio button id in params[0].
 * The results become RallyUserData, the current user's own entry is appended with the my flag set,
 * and the list goes to the abstract onGetData on the UI thread. execute must be given an Integer
 * search type, an Integer word type and a String word, in that order. The word type and word are
 * used only by the keyword search.
 */
package com.syrotro.aws;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.simpledb.model.Item;
import com.syrotro.R;
import com.syrotro.data.MyRallyUserData;
import com.syrotro.data.RallyData;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.data.RallyUserData;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchSimpleDBTask extends AsyncTask<Object, Void, List<RallyUserData>> {

    /** ログ */
    private static final String TAG = SearchSimpleDBTask.class.getSimpleName();

    @SuppressWarnings("unused")
    private final SearchSimpleDBTask self = this;

    /** 画面から渡されたコンテキスト. */
    private Context context;

    /** 画面から渡されたゴール情報 */
    private RallyData rallyData;

    /** トレーニングタイプ */
    private int trainType;


    /**
     * コンストラクタ.
     * @param context : 現在のコンテキスト
     * @param rallyData: ゴール情報
     * @param trainType : トレーニングタイプ
     */
    public SearchSimpleDBTask(final Context context, final RallyData rallyData, final int trainType) {

        this.context  = context;
        this.rallyData = rallyData;
        this.trainType = trainType;
    }

    /**
     * 検索処理.<br/>
     * バックグラウンドでSimpleDBを検索する。<br/>
     */
    @Override
    protected List<RallyUserData> doInBackground(Object... params) {

        // These casts sit outside the try, so parameters of the wrong type or too few of them fail
        // the task instead of returning an empty list.
        Integer searchType = (Integer) params[0];
        Integer wordType = (Integer) params[1];
        String word = (String) params[2];

        List<RallyUserData> list = new ArrayList<RallyUserData>();
        try {

            switch(searchType) {
            case R.id.rally_user_search_rdb_search_word:
                list = RallySimpleDB.createRallyUserData(RallySimpleDB.getItems(RallySimpleDB.DOMAIN_NAME_RALLY, rallyData.getRallyId(), trainType, wordType, word));
                break;
            case R.id.rally_user_search_rdb_search_favorite:
                RallyFavoriteData favData = new RallyFavoriteData(context);
                list = RallySimpleDB.createRallyUserData(RallySimpleDB.getItemsForFavorite(RallySimpleDB.DOMAIN_NAME_RALLY, rallyData, favData));
                break;
            case R.id.rally_user_search_rdb_search_neighbor:
                list = RallySimpleDB.createRallyUserData(RallySimpleDB.getItemsForMySeniorAndJunior(RallySimpleDB.DOMAIN_NAME_RALLY, rallyData));
                break;
            }

            // 自分データも検索する
            MyRallyUserData mrud = new MyRallyUserData(context, rallyData);
            Item item = RallySimpleDB.getItem(RallySimpleDB.DOMAIN_NAME_RALLY, rallyData.getRallyId(), mrud.getuId(), trainType);
            // getItem returns null when there is no single match, and then nothing is added.
            if (item != null) {
                RallyUserData myData = RallySimpleDB.createRallyUserData(item);
                myData.setMy(true);
                list.add(myData);
            }
        } catch (Exception ex) {
            // A failure partway through still returns what was gathered. For example, search
            // results survive if only the own-entry lookup throws.
            ex.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<RallyUserData> list) {
        // AsyncTask runs this on the UI thread, so subclasses can update views in onGetData.
        onGetData(list);
    }


    public abstract void onGetData(List<RallyUserData> list);
}
