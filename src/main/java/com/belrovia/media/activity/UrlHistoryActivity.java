/*
 * Lists the browsing history stored in the DB_HISTORY database and lets the user open, delete one,
 * or clear all entries. onCreate opens and closes a DatabaseHelper on that name, builds the
 * CacheDao, then calls init and onClickVoid. init reads every row once into sqUtilsList and shows
 * either the empty view or the list. onClickVoid wires the buttons and list items. The list, the
 * adapter and the delete handler all work on sqUtilsList. Opening an entry hands its name and URL
 * on through static fields of XGApplication and then finishes.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.adapters.UrlHistoryAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;
import com.belrovia.media.db.UrlHistoryItem;
import com.belrovia.media.views.RemindDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

/**
 * 浏览历史：BrowserOpenFragment 每打开一个网页就写入 DB_HISTORY，这里按时间倒序列出
 */
public class UrlHistoryActivity extends Activity {
    LinearLayout setting_ib_back;
    LinearLayout url_deleAll;
    LinearLayout url_history_null;
    LinearLayout url_history_ls;
    ListView url_history_lst;

    CacheDao sqdao;
    List<UrlHistoryItem> sqUtilsList;

    UrlHistoryAdapter urlHistoryAdapter;

    public void init() {
        setting_ib_back = (LinearLayout) findViewById(R.id.setting_ib_back);
        url_deleAll = (LinearLayout) findViewById(R.id.url_deleAll);
        url_history_null = (LinearLayout) findViewById(R.id.url_history_null);
        url_history_ls = (LinearLayout) findViewById(R.id.url_history_ls);
        url_history_lst = (ListView) findViewById(R.id.url_history_lst);

        // Rows are read only here, and init runs only from onCreate, so changes made elsewhere
        // while this screen is open show up only when it is created again.
        sqUtilsList = sqdao.findAll();
        // With no rows, only the empty view is shown, and urlHistoryAdapter is left unset; the
        // list has no items, so the item handlers cannot fire.
        if (sqUtilsList.isEmpty()) {
            url_history_null.setVisibility(View.VISIBLE);
            url_history_ls.setVisibility(View.GONE);
            url_deleAll.setVisibility(View.GONE);
        } else {
            url_history_null.setVisibility(View.GONE);
            url_history_ls.setVisibility(View.VISIBLE);
            url_deleAll.setVisibility(View.VISIBLE);
            // sqUtilsList is passed in here and is later edited by the delete handler, which then
            // calls notifyDataSetChanged on this adapter.
            urlHistoryAdapter = new UrlHistoryAdapter(getApplicationContext(), sqUtilsList);
            url_history_lst.setAdapter(urlHistoryAdapter);
        }
    }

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
                // On confirm, the clear-all handler logs the event, deletes the whole DB_HISTORY
                // database and closes the screen, so the list never needs refreshing.
                new RemindDialog.Builder(UrlHistoryActivity.this)
                        .setTitle("清空")
                        .setMessage("所有历史记录将被清空，你是否确认要这么做?")
                        .setPositive("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, String> event = new HashMap<>();
                                // The event map has a single entry that uses EVENT_PARAM as both
                                // key and value.
                                event.put(AppConstants.EVENT_PARAM, AppConstants.EVENT_PARAM);
                                MobclickAgent.onEvent(getApplicationContext(), AppConstants.EVENT_CLEAR_HISTORY, event);
                                sqdao.deleteDatabase(AppConstants.DB_HISTORY);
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
        url_history_lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new RemindDialog.Builder(UrlHistoryActivity.this)
                        .setTitle("删除")
                        .setMessage("确定要删除这条记录吗？")
                        .setPositive("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The id must be read from sqUtilsList before remove(position); in
                                // the other order the next row's id would be deleted, or the call
                                // would throw on the last row.
                                sqdao.deleteById(sqUtilsList.get(position).getId());
                                sqUtilsList.remove(position);
                                urlHistoryAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegtive("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).createDialog().show();
                // Returning true consumes the long press, so the item click listener below does
                // not also fire for it.
                return true;
            }
        });
        url_history_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BrowserOpenFragment.onResume 读取这两个值并打开该网页
                XGApplication.currentMovieName = sqUtilsList.get(position).getName();
                XGApplication.currentMovieUrl = sqUtilsList.get(position).getUrl();
                // These three static fields are set together just before finish, so the screen
                // underneath sees all of them when it comes back.
                XGApplication.isPlaying = true;
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_history);

        // The helper is opened for writing and closed at once, before CacheDao is built and before
        // init queries the same database name.
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext(), AppConstants.DB_HISTORY);
        databaseHelper.getWritableDatabase();
        databaseHelper.close();
        sqdao = new CacheDao(getApplicationContext(), AppConstants.DB_HISTORY);
        // init must run first: onClickVoid sets listeners on the views that init looks up.
        init();
        onClickVoid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
