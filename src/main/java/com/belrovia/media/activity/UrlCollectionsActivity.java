/*
 * Lists the saved URL collections from the DB_COLLECTIONS database and lets the user clear them
 * all, delete one with a long press, or pick one to play. onCreate prepares the database and a
 * CacheDao; init then loads every row into sqUtilsList and chooses the empty view or the list, and
 * onClickVoid attaches the handlers. The adapter and the delete handler share sqUtilsList, so list
 * positions line up with rows. Picking an entry hands it back through static fields on
 * XGApplication and closes the screen.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.adapters.UrlCollectionsAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;
import com.belrovia.media.db.UrlHistoryItem;
import com.belrovia.media.views.RemindDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

public class UrlCollectionsActivity extends Activity {
    LinearLayout setting_ib_back;
    LinearLayout url_deleAll;
    LinearLayout url_collections_null;
    LinearLayout url_collections_ls;
    ListView url_collections_lst;


    /**
     * DAO over the collections database, created in onCreate before init calls findAll on it.
     */
    CacheDao sqdao;
    /**
     * The same list object is given to the adapter, so removing from it and calling
     * notifyDataSetChanged updates the display.
     */
    List<UrlHistoryItem> sqUtilsList;

    /**
     * Created only when the list is non-empty; with no rows it stays null.
     */
    UrlCollectionsAdapter urlCollectionsAdapter;

    public void init() {
        setting_ib_back = (LinearLayout) findViewById(R.id.setting_ib_back);
        url_deleAll = (LinearLayout) findViewById(R.id.url_deleAll);
        url_collections_null = (LinearLayout) findViewById(R.id.url_collections_null);
        url_collections_ls = (LinearLayout) findViewById(R.id.url_collections_ls);
        url_collections_lst = (ListView) findViewById(R.id.url_collections_lst);

        sqUtilsList = sqdao.findAll();
        // Both checks test the same empty list; when it is empty, the empty view shows, the list
        // and clear-all button are hidden and no adapter is set.
        if (sqUtilsList.size() <= 0 && sqUtilsList.isEmpty()) {
            url_collections_null.setVisibility(View.VISIBLE);
            url_collections_ls.setVisibility(View.GONE);
            url_deleAll.setVisibility(View.GONE);
        } else {
            url_collections_null.setVisibility(View.GONE);
            url_collections_ls.setVisibility(View.VISIBLE);
            url_deleAll.setVisibility(View.VISIBLE);
            urlCollectionsAdapter = new UrlCollectionsAdapter(getApplicationContext(), sqUtilsList);
            url_collections_lst.setAdapter(urlCollectionsAdapter);
        }
    }

    /**
     * Must run after init, because it sets listeners on the views that init looks up.
     */
    public void onClickVoid() {
        setting_ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url_deleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemindDialog.Builder(UrlCollectionsActivity.this)
                        .setTitle("清空")
                        .setMessage("所有记录将被清空，你是否确认要这么做?")
                        .setPositive("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, String> event = new HashMap<>();
                                event.put(AppConstants.EVENT_PARAM, AppConstants.EVENT_PARAM);
                                MobclickAgent.onEvent(getApplicationContext(), AppConstants.EVENT_CLEAR_HISTORY, event);
                                // Clearing drops the whole collections database through CacheDao
                                // and closes the screen instead of refreshing the list.
                                sqdao.deleteDatabase(AppConstants.DB_COLLECTIONS);
                                finish();
                            }
                        })
                        .setNegtive("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).createDialog().show();
            }
        });
        url_collections_lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new RemindDialog.Builder(UrlCollectionsActivity.this)
                        .setTitle("删除")
                        .setMessage("确定要删除吗？")
                        .setPositive("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.e("删除一个ID:获取的是：", sqUtilsList.get(position).getId() + "");
                                // The row is deleted by its stored id, then removed at the same
                                // position from the shared list before the adapter refreshes.
                                sqdao.deleteById(sqUtilsList.get(position).getId());
                                sqUtilsList.remove(position);
                                urlCollectionsAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegtive("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).createDialog().show();
                // Returning true consumes the long press, so the item click handler does not also
                // run.
                return true;
            }
        });
        url_collections_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String seq_url = sqUtilsList.get(position).getUrl();
                String movie_name = sqUtilsList.get(position).getName();
                // The selection is passed back through XGApplication's static movie name, URL and
                // isPlaying flag rather than a result intent, and then this screen finishes.
                XGApplication.currentMovieName = movie_name;
                XGApplication.currentMovieUrl = seq_url;
                XGApplication.isPlaying = true;
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_collections);

        // A writable handle is opened through the helper and closed again once before the CacheDao
        // is built and any query runs.
        DatabaseHelper sqSiteOpenHelper = new DatabaseHelper(
                getApplicationContext(), AppConstants.DB_COLLECTIONS);
        sqSiteOpenHelper.getWritableDatabase();
        sqSiteOpenHelper.close();
        sqdao = new CacheDao(getApplicationContext(),
                AppConstants.DB_COLLECTIONS);
        // init must come before onClickVoid and setSelector, since both use views it finds.
        init();
        onClickVoid();

        url_collections_lst.setSelector(R.color.black);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking only; unlike the other screens, no page name is reported here.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
