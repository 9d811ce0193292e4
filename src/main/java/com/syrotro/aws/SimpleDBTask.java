/*
 * Registers or deletes the current user's rally items in SimpleDB on a background thread. The
 * static register and deleteItem methods start the task and skip rally id 3. Registration writes
 * one item for the given train type and one for type -1. Deletion removes items for types -1 and 0
 * through 5. updateType catches failures per call, so every step runs, and the task returns 0 when
 * all steps succeed and 2 otherwise.
 */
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
        // param[2] is read only for registration, because deleteItem passes just the task type and
        // rally id.
        Integer rid = param[1];
        Integer trainType;

        // 戻り値
        Integer result;

        try {

            switch (taskType) {
            case TYPE_REG:
                trainType = param[2];

                // 指定トレーニングタイプで登録
                boolean registered = updateType(TYPE_REG, rid, trainType);

                // トレーニングタイプ -1 でも登録
                registered &= updateType(TYPE_REG, rid, -1);
                if (!registered) {
                    return RESULT_UNKNOWN_FAIL;
                }
                break;

            case TYPE_DEL:
                // 全トレーニングタイプ分を削除
                boolean deleted = true;
                // All seven deletions run whatever the earlier outcomes, and any single false
                // makes the task return 2.
                deleted &= updateType(TYPE_DEL, rid, -1);
                deleted &= updateType(TYPE_DEL, rid, 4);
                deleted &= updateType(TYPE_DEL, rid, 5);
                deleted &= updateType(TYPE_DEL, rid, 1);
                deleted &= updateType(TYPE_DEL, rid, 2);
                deleted &= updateType(TYPE_DEL, rid, 0);
                deleted &= updateType(TYPE_DEL, rid, 3);
                if (!deleted) {
                    return RESULT_UNKNOWN_FAIL;
                }
                break;
            }
            // A task type other than TYPE_REG or TYPE_DEL matches no case and reports success.
            result = RESULT_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            result = RESULT_UNKNOWN_FAIL;
        }

        return result;
    }

    /**
     * 指定トレーニングタイプで登録または削除する.
     * @param taskType : TYPE_REG または TYPE_DEL
     * @param rid: ゴールID
     * @param trainType : 対象のトレーニングタイプ
     * @return できた場合 true
     */
    private boolean updateType(final int taskType, final Integer rid, final int trainType) {
        // Exceptions are caught here so a failed call becomes false without stopping the remaining
        // calls in doInBackground.
        try {
            if (taskType == TYPE_REG) {
                RallySimpleDB.register(context, rid, trainType);
            } else {
                RallySimpleDB.delete(context, rid, trainType);
            }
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
            // The ints are autoboxed into the Integer varargs that doInBackground unpacks by
            // position.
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
            // Only two values are passed, which is enough because the delete branch never reads
            // param[2].
            task.execute(TYPE_DEL, rid);
        }
    }
}
