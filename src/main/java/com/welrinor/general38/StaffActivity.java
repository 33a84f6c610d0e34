/*
 * Loads positions, staff and departments from a server with blocking HTTP POST calls on worker
 * threads, then shows the departments in an expandable list and the staff in a flat list.
 * getJobData runs first and stores joblist. On the same worker thread it then calls firstInit,
 * which fetches staff and turns position IDs into names through getJob, and then init2, which
 * fetches departments. Each step reports back to the UI thread through numbered handler messages,
 * and the handler builds the adapters and click listeners from the shared list fields. onResume
 * reloads staff and departments whenever PartActivity.isAdd is set.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.add.AddJobActivity;
import com.welrinor.add.AddPartActivity;
import com.welrinor.add.AddStaffActivity;
import com.welrinor.show.ShowStaffActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffActivity extends Activity {
    ListView lv;
    TextView man, phone, num;
    MyProDialog dialog;
    ExpandableListView exlv;
    /**
     * Every department row from the server, top-level and sub-departments alike; the expandable
     * adapter looks children up in it.
     */
    private ArrayList<HashMap<String, String>> allList;
    /**
     * Only the top-level departments, whose IdForSuper is "0" or "-1"; these become the groups of
     * exlv.
     */
    private ArrayList<HashMap<String, String>> partlist;
    /**
     * Staff rows whose name is neither blank nor the text "null"; the "PositionID" key holds the
     * resolved position name.
     */
    private ArrayList<HashMap<String, String>> stafflist;
    private ArrayList<HashMap<String, String>> allstaff;
    /**
     * Position rows with ID, Name, BelongID and Intro; it stays null until getJobData gets a
     * non-empty result, and onTitle tests for that null.
     */
    private ArrayList<HashMap<String, String>> joblist;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, the main thread. Worker threads post codes here so that only this thread touches
     * views: 11 hides sTv, 1 means departments are loaded, 2 means staff are loaded, 3 is any
     * failure, 15 means no positions, 16 means no departments, and 5 only closes the progress
     * dialog.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by the one-shot timer that onCreate starts, ten seconds after creation.
                case 11:
                    findViewById(R.id.sTv).setVisibility(View.GONE);
                    break;
                // Sent by init2 and initexLv once partlist and allList are assigned; each time a
                // new adapter and a new group listener replace the old ones.
                case 1:
                    dialog.dimissDialog();
                    exlv.setAdapter(new ExAdapter(StaffActivity.this, partlist,
                            allList));

                    exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent,
                                                    View v, final int groupPosition, long id) {
                            // Shows the intro of the clicked top-level department above the staff
                            // list.
                            num.setText("部门简介:"
                                    + partlist.get(groupPosition).get("Intro"));
                            final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            List<String> ids = new ArrayList<String>();
                            // collect the sub-departments of the clicked department
                            for (int j = 0; j < allList.size(); j++) {
                                Log.i("Moyu", "--------==---"
                                                + partlist.get(groupPosition).get("ID")
                                                + "|||||"
                                                + allList.get(j).get(
                                        "IdForSuper")
                                );
                                // Matches one level down only: with a group ID of "3" and allList
                                // rows of IDs "7" and "8" whose IdForSuper is "3", ids becomes
                                // ["7","8"]; departments below "7" are not collected.
                                if (partlist.get(groupPosition).get("ID")
                                                .equals(allList.get(j).get(
                                                        "IdForSuper"))) {
                                    Log.i("Moyu", "pafdljaskfjlkdjlfkdajl");
                                    ids.add(allList.get(j).get("ID"));
                                }
                            }
                            // Adds staff of the collected sub-departments first, looping stafflist
                            // against ids, so their rows come before the group's own staff added
                            // by the next loop.
                            for (int j = 0; j < stafflist.size(); j++)
                                for (int k = 0; k < ids.size(); k++) {
                                    if (ids.get(k).equals(
                                            stafflist.get(j).get(
                                                    "DepartmentID"))) {
                                        list.add(stafflist.get(j));
                                    }
                                }

                            // Appends staff that sit directly in the clicked department; with the
                            // example above, staff in "7" and "8" are listed, then those in "3".
                            for (int i = 0; i < stafflist.size(); i++) {
                                if (partlist.get(groupPosition).get("ID")
                                        .equals(stafflist.get(i).get("DepartmentID"))) {
                                    list.add(stafflist.get(i));
                                }
                            }
                            Log.i("Moyu", "----------list.length" + list.size() + "---ids.size" + ids.size());
                            // The "PositionID" column binds the position name that firstInit
                            // stored under that key, not the raw ID.
                            lv.setAdapter(new SimpleAdapter(StaffActivity.this,
                                    list, R.layout.staff_lvitem, new String[]{
                                    "name", "PositionID", "phone"},
                                    new int[]{R.id.name, R.id.job, R.id.phone}));

                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Indexes the filtered list captured for this click, so the
                                    // extras describe the row that was tapped.
                                    startActivity(new Intent(StaffActivity.this,
                                            ShowStaffActivity.class).putExtra(
                                            "allList", allList).putExtra("map",
                                            (Serializable) list.get(position)).putExtra("jobList", joblist));
                                }
                            });
                            // Returning false leaves the default expand and collapse handling of
                            // the group in place.
                            return false;
                        }
                    });
                    break;
                // Shows the whole staff list and replaces any department filter; firstInit sends
                // this before departments have loaded.
                case 2:
                    lv.setAdapter(new SimpleAdapter(StaffActivity.this,
                            stafflist, R.layout.staff_lvitem, new String[]{
                            "name", "PositionID", "phone"}, new int[]{R.id.name,
                            R.id.job, R.id.phone}));

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            startActivity(new Intent(StaffActivity.this,
                                    ShowStaffActivity.class).putExtra(
                                    "allList", allList).putExtra("map",
                                    (Serializable) stafflist.get(position)).putExtra("jobList", joblist));
                        }
                    });

                    break;
                // Reached from any exception in a worker, including a network error or a JSON
                // field missing from a row.
                case 3:
                    dialog.dimissDialog();
                    Toast.makeText(StaffActivity.this, "操作失败", Toast.LENGTH_LONG)
                            .show();
                    break;
                // Sent by getJobData when the server returns an empty position array.
                case 15:
                    dialog.dimissDialog();
                    addjob();
                    break;
                // Sent by init2 when the department array is empty.
                case 16:
                    dialog.dimissDialog();
                    addpart();
                    break;
                // Sent by firstInit when there are no staff, before init2 has run, and by initexLv
                // when the department array is empty; it only closes the dialog.
                case 5:
                    dialog.dimissDialog();
                    break;
            }
        }
    };


    /**
     * Both buttons close this screen; the positive one also opens AddJobActivity, so the user
     * cannot stay here without positions.
     */
    public void addjob() {
        new AlertDialog.Builder(StaffActivity.this).setTitle("提示信息")
                .setMessage("请先在职位信息里添加职位")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        startActivity(new Intent(StaffActivity.this,
                                AddJobActivity.class));
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Same pattern as addjob, but it leads to AddPartActivity when the department list came back
     * empty.
     */
    public void addpart() {
        new AlertDialog.Builder(StaffActivity.this).setTitle("提示信息")
                .setMessage("请到部门设置里添加部门信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        startActivity(new Intent(StaffActivity.this,
                                AddPartActivity.class));
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * PartActivity.isAdd is a static flag read here and reset to false, so one setting triggers
     * one reload. The two loaders run on separate threads, so messages 2 and 1 can arrive in
     * either order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PartActivity.isAdd) {
            getStaffData();
            initexLv();
            PartActivity.isAdd = false;
        }
    }

    /**
     * Starts the chained load and shows sTv for ten seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff);
        dialog = new MyProDialog(this);
        exlv = (ExpandableListView) findViewById(R.id.exlv);
        lv = (ListView) findViewById(R.id.lv);
        man = (TextView) findViewById(R.id.man);
        phone = (TextView) findViewById(R.id.phone);
        num = (TextView) findViewById(R.id.num);
        // Sets a custom drawable as the expand and collapse indicator for department groups.
        exlv.setGroupIndicator(getResources().getDrawable(R.drawable.exselect));
        TextView titletv = (TextView) findViewById(R.id.title_tv);
        TextView view = (TextView) findViewById(R.id.title_left);
        TextView titletv3 = (TextView) findViewById(R.id.title_right);
        titletv.setText("人员管理");
        titletv3.setText("添加");
        // Shows the progress dialog and starts the sequential position, staff and department
        // requests.
        getJobData();
        findViewById(R.id.sTv).setVisibility(View.VISIBLE);
        // The TimerTask runs on the timer's own thread, so it posts code 11 instead of hiding the
        // view itself, and cancel() stops that thread after the single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(11);
                timer.cancel();
            }
        };

        timer.schedule(task, 10000);
    }

    /**
     * Position request with sql "2" and the signed-in user's BelongID. A non-empty reply stores
     * joblist and goes on to firstInit on the same thread. An empty reply sends 15, and any
     * exception sends 3.
     */
    private void getJobData() {
        dialog.showDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());

                    String json = PostToJson.sendPostRequest(
                            "http://203.0.113.10:1118/"
                                    + getResources().getString(R.string.position),
                            params, "UTF-8");
                    // Any parse error or missing key throws, so the chain stops and message 3 is
                    // sent instead.
                    JSONArray jarray = new JSONArray(json);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));
                            map.put("Name", jso.getString("Name"));
                            map.put("BelongID", jso.getString("BelongID"));
                            map.put("Intro", jso.getString("Intro"));
                            list.add(map);
                        }
                        // Must be assigned before firstInit, because getJob reads joblist while
                        // each staff row is built.
                        joblist = (ArrayList<HashMap<String, String>>) list;
                        firstInit();
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Performs a blocking network call, so it must run off the UI thread; it is called from
     * getJobData's worker and then calls init2 on that same thread.
     */
    public void firstInit() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "5");
            params.put("BelongID", StaticString.user.getBeLong());

            String json = PostToJson.sendPostRequest(
                    "http://203.0.113.10:1118/"
                            + getResources().getString(R.string.staff), params,
                    "UTF-8");
            JSONArray jarray = new JSONArray(json);
            if (jarray.length() != 0) {
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jso = jarray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jso.getString("ID"));
                    map.put("name", jso.getString("name"));
                    map.put("sex", jso.getString("sex"));
                    map.put("birthday", jso.getString("birthday"));
                    map.put("birthplace", jso.getString("birthplace"));
                    map.put("address", jso.getString("address"));
                    map.put("BelongID", jso.getString("BelongID"));
                    // Keeps the raw ID under "Positionid" and puts the display name under
                    // "PositionID". For example, PositionID "4" with a joblist row {ID "4", Name
                    // "Manager"} gives "4" and "Manager"; an ID with no matching position gives
                    // "".
                    map.put("Positionid", jso.getString("PositionID"));
                    map.put("PositionID", getJob(jso.getString("PositionID")));
                    map.put("DepartmentID", jso.getString("DepartmentID"));
                    map.put("phone", jso.getString("phone"));
                    map.put("intro", jso.getString("intro"));
                    map.put("state", jso.getString("state"));
                    map.put("username", jso.getString("username"));
                    map.put("portrait", jso.getString("portrait"));
                    // Rows whose name is blank after trimming, or is the text "null", are dropped
                    // from the list.
                    if (jso.getString("name").trim().length() > 0
                            && !jso.getString("name").equals("null"))
                        list.add(map);
                }
                stafflist = (ArrayList<HashMap<String, String>>) list;
                // The full staff list appears at once, while departments are still loading in
                // init2.
                handler.sendEmptyMessage(2);
                init2();
            } else {
                // An empty result leaves stafflist non-null, so later loops over it run zero times
                // instead of failing.
                stafflist = new ArrayList<HashMap<String, String>>();
                handler.sendEmptyMessage(5);
                init2();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Department request; it runs on the worker thread after firstInit and, on success, sends
     * message 1, which builds the expandable list.
     */
    public void init2() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "2");
            params.put("BelongID", StaticString.user.getBeLong());

            String json = PostToJson.sendPostRequest(
                    "http://203.0.113.10:1118/"
                            + getResources().getString(R.string.department),
                    params, "UTF-8");
            JSONArray jarray = new JSONArray(json);
            if (jarray.length() != 0) {
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jso = jarray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jso.getString("ID"));
                    map.put("Name", jso.getString("Name"));
                    map.put("Phone", jso.getString("Phone"));
                    map.put("People", jso.getString("People"));
                    map.put("Intro", jso.getString("Intro"));
                    map.put("OrderNum", jso.getString("OrderNum"));
                    map.put("IdForSuper", jso.getString("IdForSuper"));
                    list2.add(map);
                    // Every row goes into allList, but only rows whose IdForSuper is "0" or "-1"
                    // become groups; a row with IdForSuper "3" appears only as a child of
                    // department "3".
                    if (jso.getString("IdForSuper").equals("0")
                            || jso.getString("IdForSuper").equals("-1"))
                        list.add(map);

                }
                allList = (ArrayList<HashMap<String, String>>) list2;
                partlist = (ArrayList<HashMap<String, String>>) list;
                handler.sendEmptyMessage(1);
            } else {
                // The empty case sends 16, which prompts the user to add a department and leave
                // this screen.
                handler.sendEmptyMessage(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Linear search over joblist by ID that returns the first matching Name, or "" when none
     * matches; it relies on joblist already being assigned.
     */
    public String getJob(String i) {
        String str = "";
        for (int j = 0; j < joblist.size(); j++) {
            if (i.equals(joblist.get(j).get("ID"))) {
                str = joblist.get(j).get("Name");
                break;
            }
        }
        return str;
    }

    /**
     * Takes a View so it can serve as a click handler; it reloads every staff member and, through
     * message 2, clears any department filter on the list.
     */
    public void onAll(View v) {
        getStaffData();
    }

    /**
     * Same request and row parsing as firstInit, but on its own thread without the progress
     * dialog. An empty result also sends 2, so the list is emptied instead of keeping old rows.
     */
    public void getStaffData() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "5");
                    params.put("BelongID", StaticString.user.getBeLong());

                    String json = PostToJson.sendPostRequest(
                            "http://203.0.113.10:1118/"
                                    + getResources().getString(R.string.staff),
                            params, "UTF-8");
                    JSONArray jarray = new JSONArray(json);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));
                            map.put("name", jso.getString("name"));
                            map.put("sex", jso.getString("sex"));
                            map.put("birthday", jso.getString("birthday"));
                            map.put("birthplace", jso.getString("birthplace"));
                            map.put("address", jso.getString("address"));
                            map.put("BelongID", jso.getString("BelongID"));
                            map.put("Positionid", jso.getString("PositionID"));
                            map.put("PositionID", getJob(jso.getString("PositionID")));
                            map.put("DepartmentID", jso.getString("DepartmentID"));
                            map.put("phone", jso.getString("phone"));
                            map.put("intro", jso.getString("intro"));
                            map.put("state", jso.getString("state"));
                            map.put("username", jso.getString("username"));
                            map.put("portrait", jso.getString("portrait"));
                            if (jso.getString("name").trim().length() > 0
                                    && !jso.getString("name").equals("null"))
                                list.add(map);
                        }
                        stafflist = (ArrayList<HashMap<String, String>>) list;
                        handler.sendEmptyMessage(2);
                    } else {
                        stafflist = new ArrayList<HashMap<String, String>>();
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Same department parsing as init2, but on its own thread with the dialog shown; an empty
     * result sends 5, which only closes the dialog rather than showing the add-department prompt.
     */
    private void initexLv() {
        dialog.showDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());

                    String json = PostToJson.sendPostRequest(
                            "http://203.0.113.10:1118/"
                                    + getResources().getString(R.string.department),
                            params, "UTF-8");
                    JSONArray jarray = new JSONArray(json);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));
                            map.put("Name", jso.getString("Name"));
                            map.put("Phone", jso.getString("Phone"));
                            map.put("People", jso.getString("People"));
                            map.put("Intro", jso.getString("Intro"));
                            map.put("OrderNum", jso.getString("OrderNum"));
                            map.put("IdForSuper", jso.getString("IdForSuper"));
                            list2.add(map);
                            if (jso.getString("IdForSuper").equals("0")
                                    || jso.getString("IdForSuper").equals("-1"))
                                list.add(map);
                        }
                        allList = (ArrayList<HashMap<String, String>>) list2;
                        partlist = (ArrayList<HashMap<String, String>>) list;
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Only the title_right view is handled. A null joblist means the positions never loaded,
     * whether the reply was empty, the request failed or it is still loading, so the user is sent
     * to JobActivity instead of the add form.
     */
    public void onTitle(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                if (joblist == null) {
                    new AlertDialog.Builder(StaffActivity.this)
                            .setTitle("提示信息")
                            .setMessage("请先去职位管理中添加职位信息")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            finish();
                                            startActivity(new Intent(
                                                    StaffActivity.this,
                                                    JobActivity.class));
                                        }

                                    }).create().show();
                    return;
                }
                // Passes both lists on so the add form can offer departments and positions;
                // allList is still null if departments have not loaded yet.
                startActivity(new Intent(StaffActivity.this,
                        AddStaffActivity.class).putExtra("allList", allList).putExtra("jobList", joblist));
                break;
        }
    }

    /**
     * Builds a new row view each time it is called. The height of 64 and the padding of 30 are raw
     * pixels, and setTextSize(18) is in scaled pixels.
     */
    TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);
        TextView textView = new TextView(this);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(30, 0, 0, 0);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * Groups are the given list of top-level departments. Children are found on each call by
     * scanning allList for rows whose IdForSuper equals the group's ID, in allList order.
     */
    class ExAdapter extends BaseExpandableListAdapter {
        List<HashMap<String, String>> list;
        List<HashMap<String, String>> allList;

        public ExAdapter(Context c, List<HashMap<String, String>> list,
                         List<HashMap<String, String>> allList) {
            this.list = list;
            this.allList = allList;
        }

        /**
         * Children are not exposed as objects; getChildView builds each child's view straight from
         * allList.
         */
        public Object getChild(int arg0, int arg1) {
            return null;
        }

        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        /**
         * Rebuilds the child list on each call and ignores the recycled view. childPosition is
         * valid only while this filter matches the one in getChildrenCount.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean arg2, View arg3, ViewGroup arg4) {
            TextView tv = getTextView();
            ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < allList.size(); i++) {
                if (list.get(groupPosition).get("ID")
                        .equals(allList.get(i).get("IdForSuper"))) {
                    list2.add(allList.get(i));
                }
            }
            tv.setText(list2.get(childPosition).get("Name"));
            return tv;
        }

        /**
         * Uses the same filter as getChildView: a group ID of "3" with two allList rows whose
         * IdForSuper is "3" returns 2.
         */
        public int getChildrenCount(int groupPosition) {
            ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < allList.size(); i++) {
                if (list.get(groupPosition).get("ID")
                        .equals(allList.get(i).get("IdForSuper"))) {
                    list2.add(allList.get(i));
                }
            }
            return list2.size();
        }

        /**
         * Returns the position itself, boxed as an Integer, rather than the department map.
         */
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        public int getGroupCount() {
            return list.size();
        }

        /**
         * All groups share the ID 0, and hasStableIds returns false.
         */
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Group rows use larger text and the exlv_item background so they stand apart from the
         * child rows.
         */
        public View getGroupView(int groupPosition, boolean arg1, View arg2,
                                 ViewGroup arg3) {
            TextView tv = getTextView();
            tv.setText(list.get(groupPosition).get("Name"));
            tv.setTextSize(20);
            tv.setBackgroundResource(R.drawable.exlv_item);
            return tv;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returning true lets child rows receive selection and click events.
         */
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }
}
