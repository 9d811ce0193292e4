package com.syrotro.aws;

import android.content.Context;
import android.os.AsyncTask;

public class SimpleDBTask extends AsyncTask<Integer, Integer, Integer> {

    /** ログ */
    private static final String TAG = SimpleDBTask.class.getSimpleName();

    private final SimpleDBTask self = this;

    /** 画面から渡されたコンテキスト. */
    private Context context;

    /** 通常登録 */
    public static final int TYPE_REG = 0;

    /** 削除 */
    public static final int TYPE_DEL = 1;

    /* 正常終了 */
    private final Integer RESULT_SUCCESS = 0;

    /* 例外発生 */
    private final Integer RESULT_UNKNOWN_FAIL = 2;

    /**
     * コンストラクタ.
     * @param context : 現在のコンテキスト
     */
    public SimpleDBTask(final Context context) {

        this.context  = context;
    }

    /**
     * 登録・削除処理.<br/>
     * バックグラウンドでSimpleDBを更新する。<br/>
     */
    @Override
    protected Integer doInBackground(Integer... param) {

        // param
        Integer taskType = param[0];
        Integer rid = param[1];
        Integer trainType;

        // 戻り値
        Integer result;

        try {

            switch (taskType) {
            case TYPE_REG:
                trainType = param[2];

                // 指定トレーニングタイプで登録
                boolean registered = registerType(rid, trainType);

                // トレーニングタイプ -1 でも登録
                registered &= registerType(rid, -1);
                if (!registered) {
                    return RESULT_UNKNOWN_FAIL;
                }
                break;

            case TYPE_DEL:
                // 全トレーニングタイプ分を削除
                boolean deleted = true;
                deleted &= deleteType(rid, -1);
                deleted &= deleteType(rid, 4);
                deleted &= deleteType(rid, 5);
                deleted &= deleteType(rid, 1);
                deleted &= deleteType(rid, 2);
                deleted &= deleteType(rid, 0);
                deleted &= deleteType(rid, 3);
                if (!deleted) {
                    return RESULT_UNKNOWN_FAIL;
                }
                break;
            }
            result = RESULT_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            result = RESULT_UNKNOWN_FAIL;
        }

        return result;
    }

    /**
     * 指定トレーニングタイプで登録する.
     * @param rid: ゴールID
     * @param trainType : 登録するトレーニングタイプ
     * @return 登録できた場合 true
     */
    private boolean registerType(final Integer rid, final int trainType) {
        try {
            RallySimpleDB.register(context, rid, trainType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 指定トレーニングタイプ分を削除する.
     * @param rid: ゴールID
     * @param trainType : 削除するトレーニングタイプ
     * @return 削除できた場合 true
     */
    private boolean deleteType(final Integer rid, final int trainType) {
        try {
            RallySimpleDB.delete(context, rid, trainType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * SimpleDBに登録する.
     * @param context : 現在のコンテキスト
     * @param rid: ゴールID
     * @param trainType : 登録するトレーニングタイプ
     */
    public static void register(final Context context, final int rid, final int trainType) {

        // ゴールID 3 は登録対象外
        if (rid != 3) {
            SimpleDBTask task = new SimpleDBTask(context);
            task.execute(TYPE_REG, rid, trainType);
        }
    }

    /**
     * SimpleDBから削除する.
     * @param context : 現在のコンテキスト
     * @param rid: ゴールID
     */
    public static void deleteItem(final Context context, final int rid) {

        // ゴールID 3 は削除対象外
        if (rid != 3) {
            SimpleDBTask task = new SimpleDBTask(context);
            task.execute(TYPE_DEL, rid);
        }
    }
}
