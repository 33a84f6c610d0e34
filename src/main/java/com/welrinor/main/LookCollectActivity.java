/*
 * Lists the bookmarks that GovActivity saves, and lets the user open one or delete one. getData
 * reads the string set "set" from the "sp" preferences and copies it into set and partlist. It
 * then binds partlist to LvAdapter, or shows the "暂无数据" placeholder when the set is empty. Tapping
 * a row returns that entry's URL as the "url" extra with result code 5 and closes the list. A long
 * press offers deletion: the entry is removed from set, written back, and getData reloads the
 * list.
 */
package com.welrinor.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LookCollectActivity extends Activity {

    MyProDialog dialog;

    /**
     * Holds a fresh copy of the stored set after each getData call. A deletion is applied to this
     * copy and then the whole copy is written back under "set".
     */
    Set<String> set;
    SharedPreferences.Editor editor;
    SharedPreferences sp;

    private ArrayList<HashMap<String, String>> dataList;
    /**
     * Built from iterating a HashSet, so the row order is unspecified and can change after each
     * reload. List positions are valid only against the partlist from the latest getData.
     */
    private ArrayList<String> partlist;

    TextView tv;
    ListView lv;

    /**
     * On the main thread it closes the progress dialog first. Message 1 binds the list, message 3
     * shows the empty placeholder, and message 2 shows a success toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dimissDialog();
            switch (msg.what) {
                case 1:
                    lv.setAdapter(new LvAdapter(LookCollectActivity.this, partlist));
                    tv.setVisibility(View.GONE);
                    break;
                case 3:
                    tv.setText("暂无数据");
                    tv.setVisibility(View.VISIBLE);
                    lv.setAdapter(null);
                    Toast.makeText(LookCollectActivity.this, "获取数据为空",
                            2).show();
                    break;
                case 2:
                    Toast.makeText(LookCollectActivity.this, "操作成功",
                            2).show();
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aprtra);

        sp = getSharedPreferences("sp", MODE_PRIVATE);
        editor = sp.edit();

        dialog = new MyProDialog(LookCollectActivity.this);

        TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
        TextView titleLeftTv = (TextView) findViewById(R.id.title_left);
        TextView
                titletv3 = (TextView) findViewById(R.id.title_right);
        titletv.setText("收藏列表");
        titletv3.setText("返回");

        tv = (TextView) findViewById(R.id.tv);
        lv = (ListView) findViewById(R.id.lv);
        // Returns true to consume the long press, so the normal item click does not also fire.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                new AlertDialog.Builder(LookCollectActivity.this)
                        .setItems(new String[]{"取消收藏"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Removes the exact stored string at that position. This
                                        // works because the adapter shows partlist in the same
                                        // order.
                                        set.remove(partlist.get(position));
                                        editor.putStringSet("set", set);
                                        editor.commit();
                                        // Rereads the preferences and rebinds the adapter, so the
                                        // removed row disappears and the positions line up again.
                                        getData();
                                    }
                                }).create().show();

                return true;
            }

        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Index 1 is the text after the first separator, which for entries written by
                // GovActivity is the page URL.
                intent.putExtra("url", partlist.get(position).split("_SEPARATOR_")[1]);
                // Result code 5 is what GovActivity's onActivityResult checks, together with its
                // request code 5.
                LookCollectActivity.this.setResult(5,intent);
                finish();
            }
        });

        getData();

    }

    @SuppressLint("NewApi")
    public void getData() {
        // getStringSet's result is copied into a new HashSet, so the later removal changes this
        // copy and not the instance returned by preferences.
        set = new HashSet<String>();
        set = new HashSet<String>(sp.getStringSet("set", set));
        HashMap<String, String> map = new HashMap<String, String>();

        partlist = new ArrayList<String>();
        for (String str : set) {
            Log.i("Moyu", "str=2=" + str);
            partlist.add(str);

        }

        // An empty set shows the placeholder text and removes the adapter, so the list is left
        // blank.
        if (partlist.size() > 0) {
            lv.setAdapter(new LvAdapter(LookCollectActivity.this, partlist));
            tv.setVisibility(View.GONE);
        } else {
            tv.setText("暂无数据");
            tv.setVisibility(View.VISIBLE);
            lv.setAdapter(null);
        }

    }

    public void onTitle(View v) {
        switch (v.getId()) {
            case R.id.title_left:

                break;
            case R.id.title_right:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows each entry as two lines: the title before the separator and the URL after it.
     */
    public class LvAdapter extends BaseAdapter {
        Context context;
        List<String> list;
        LayoutInflater inflater;

        public LvAdapter(Context context, List<String> list) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not reused.
            View v = inflater.inflate(R.layout.part_lv_item, null);

            TextView nametv = (TextView) v.findViewById(R.id.name_tv);
            TextView infotv = (TextView) v.findViewById(R.id.info_tv);

            String str = list.get(position);
            // An entry with no separator has no index 1, so the next line throws
            // ArrayIndexOutOfBoundsException.
            String name = str.split("_SEPARATOR_")[0];
            String info = str.split("_SEPARATOR_")[1];
            nametv.setText(name);
            infotv.setText(info);

            return v;
        }

    }

}
