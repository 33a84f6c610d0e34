/*
 * Lists staff and departments for the signed-in user's BelongID and lets a user open, reset or
 * delete staff accounts. On create, one background thread fetches positions, then staff, then
 * departments in that order, because each staff row's position name is looked up in the position
 * list. Each stage posts a code to the handler, which fills the department tree and the staff list
 * on the main thread. Tapping a top-level department filters the staff list to it and its direct
 * sub-departments, and tapping a staff row opens an action menu whose reset and delete choices
 * post to the server and report back through the same handler codes. The list fields are written
 * by worker threads and read by the handler, and each is replaced as a whole rather than changed
 * in place.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivity extends Activity {
    ExpandableListView exlv;
    /**
     * allList holds every department row, partlist only the top-level ones, stafflist the staff
     * rows that have a username, and joblist the positions.
     */
    private ArrayList<HashMap<String, String>> allList, stafflist,
            partlist, joblist, allstaff;
    ListView lv;
    TextView man, phone, num;
    /**
     * Progress dialog shown before network work; handler codes 1, 3, 4, 5, 15 and 16 dismiss it,
     * while code 2 leaves it open.
     */
    MyProDialog dialog;

    /**
     * Runs on the main thread; worker threads leave results in the list fields and signal with
     * msg.what: 1 departments ready, 2 staff ready, 3 failure, 4 update done, 5 only close the
     * dialog, 15 no positions, 16 no departments.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 填充分类
                    dialog.dimissDialog();
                    // The adapter gets the current partlist and allList references; a later reload
                    // assigns new lists and sends code 1 again, which builds a fresh adapter
                    // instead of refreshing this one.
                    exlv.setAdapter(new ExAdapter(UserActivity.this, partlist,
                            allList));
                    exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent,
                                                    View v, int groupPosition, long id) {
                            // Group positions index partlist, the same list the adapter uses for
                            // its groups, so the intro shown belongs to the tapped department.
                            num.setText("部门简介:" + partlist.get(groupPosition).get("Intro"));

                            // Final so the item listener below reads the same filtered rows the
                            // adapter shows; a list view position maps straight to an index here.
                            final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            List<String> ids = new ArrayList<String>();
                            int i;
                            // 收集该部门下属部门的ID
                            for (i = 0; i < allList.size(); i++) {
                                Log.i("Moyu", "--------==---" + partlist.get(groupPosition).get("ID") + "|||||" + allList.get(i).get("IdForSuper"));
                                // Only direct children count, meaning departments whose IdForSuper
                                // equals the tapped ID; deeper sub-departments are not gathered,
                                // so their staff do not appear.
                                if (partlist.get(groupPosition).get("ID").equals(allList.get(i).get("IdForSuper"))) {
                                    Log.i("Moyu", "pafdljaskfjlkdjlfkdajl");
                                    ids.add(allList.get(i).get("ID"));
                                }
                            }

                            // Staff of the sub-departments are added first, in stafflist order.
                            // For example, tapping department 5 with children 8 and 9 adds every
                            // staff row whose DepartmentID is 8 or 9 before the next loop appends
                            // those in 5 itself.
                            for (i = 0; i < stafflist.size(); i++) {
                                for (int j1 = 0; j1 < ids.size(); j1++) {
                                    if (ids.get(j1).equals(stafflist.get(i).get("DepartmentID"))) {
                                        list.add(stafflist.get(i));
                                    }
                                }
                            }

                            for (i = 0; i < stafflist.size(); i++) {
                                if (partlist.get(groupPosition).get("ID").equals(stafflist.get(i).get("DepartmentID"))) {
                                    list.add(stafflist.get(i));
                                }
                            }

                            Log.i("Moyu", "----------list.length" + list.size() + "---ids.size" + ids.size());
                            // Columns map username to R.id.name, name to R.id.job, and PositionID,
                            // which the staff loaders fill with the position name, to R.id.phone.
                            lv.setAdapter(new SimpleAdapter(UserActivity.this,
                                    list, R.layout.user_lvitem, new String[]{
                                    "username", "name", "PositionID"},
                                    new int[]{R.id.name, R.id.job, R.id.phone}));
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    lvOnClick(list.get(position));
                                }
                            });
                            // Returning false keeps the default behaviour, so the group still
                            // expands or collapses to show its sub-departments.
                            return false;
                        }
                    });
                    break;


                // Shows every loaded staff row, unfiltered; firstInit and getStaffData send this,
                // and getStaffData sends it even with an empty list. The dialog stays open because
                // firstInit goes on to load departments.
                case 2:
                    lv.setAdapter(new SimpleAdapter(UserActivity.this,
                            stafflist, R.layout.user_lvitem, new String[]{
                            "username", "name", "PositionID"}, new int[]{
                            R.id.name, R.id.job, R.id.phone}));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            lvOnClick(stafflist.get(position));
                        }
                    });
                    break;
                // Any exception in a loader or in edit(), or an edit reply that matches neither
                // success text, ends up here.
                case 3:
                    Toast.makeText(UserActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                    dialog.dimissDialog();
                    break;

                // Sent by edit() when the server replies with the update-success text.
                case 4:
                    dialog.dimissDialog();
                    Toast.makeText(UserActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    break;
                // Used when there is nothing new to draw: after a successful delete (the staff
                // reload posts its own code 2 later), after an empty staff reply in firstInit, or
                // after an empty department reply in initexLv.
                case 5:
                    dialog.dimissDialog();
                    break;
                // No positions came back, so staff rows could not get position names; the user is
                // sent to add a position.
                case 15:
                    dialog.dimissDialog();
                    addjob();
                    break;
                // Departments came back empty during the startup load.
                case 16:
                    dialog.dimissDialog();
                    addpart();
                    break;
            }
        }
    };

    /**
     * Both buttons call finish(), so this activity does not stay open behind either choice; OK
     * then starts AddJobActivity.
     */
    public void addjob() {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("请先在职位信息里添加职位")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        startActivity(new Intent(UserActivity.this, AddJobActivity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Same pattern as addjob for the no-department case: both choices finish this activity, and OK
     * opens AddPartActivity.
     */
    public void addpart() {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("请到部门设置里添加部门信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        startActivity(new Intent(UserActivity.this, AddPartActivity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * map is one staff row as built by the staff loaders; the menu index picks the action: 0 opens
     * the detail screen, 1 asks to reset the password, 2 asks to delete.
     */
    public void lvOnClick(final HashMap<String, String> map) {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"完善用户信息", "重置密码为88888888",
                        "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface arg0,
                                        int arg1) {
                        switch (arg1) {
                            case 0:
                                // Passes the department list, the row and the position list as
                                // Serializable extras; in the row, Positionid holds the raw
                                // position ID and PositionID holds the name.
                                startActivity(new Intent(UserActivity.this,
                                        ShowStaffActivity.class).putExtra(
                                        "allList", allList).putExtra("map", map)
                                        .putExtra("jobList", joblist));
                                break;

                            case 1:// reset
                                // "7" is the request type sent to the staff endpoint for a
                                // password reset; dialog() also checks it to choose its title.
                                dialog("7", map.get("ID"), map.get("username"));
                                break;

                            case 2:// delete
                                // Compares the row ID with the signed-in user's ID turned into a
                                // string, so an account cannot delete itself; "4" is the delete
                                // request type.
                                if (map.get("ID").equals(StaticString.user.getID() + ""))
                                    Toast.makeText(UserActivity.this, "本账号不能被自己删除", Toast.LENGTH_LONG).show();
                                else
                                    dialog("4", map.get("ID"), map.get("username"));
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * Asks for confirmation before edit(); any sql value other than "7" gets the delete title, and
     * Cancel has a null listener, so it only closes the dialog.
     */
    public void dialog(final String sql, final String ID, final String username) {
        String title;
        if (sql.equals("7"))
            title = "确认重置该帐号密码?";
        else
            title = "确认删除吗?";
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage(title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        edit(sql, ID, username);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * Sends one staff change on a worker thread and reports by handler code: the reply "更新成功"
     * gives 4, "删除成功" reloads staff and gives 5, and any other reply or exception gives 3.
     */
    public void edit(final String sql, final String ID, final String username) {
        dialog.showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", sql);
                    params.put("ID", ID);
                    params.put("username", username);

                    // Only a reset adds a password, the fixed value named in the menu; username is
                    // put again with the same value.
                    if (sql.equals("7")) {
                        params.put("username", username);
                        params.put("password", "88888888");
                    }

                    String result = PostToJson
                            .sendPostRequest(
                                    "http://203.0.113.10:1118/"
                                            + getResources().getString(
                                            R.string.staff), params,
                                    "UTF-8");
                    Log.i("TAG", "添加的用户id" + result);
                    if (result.equals("更新成功")) {
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    } else if (result.equals("删除成功")) {
                        // getStaffData starts its own thread, so code 5 closes the dialog right
                        // away and the refreshed list arrives later through code 2.
                        getStaffData();
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(3);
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

    @Override
    protected void onResume() {
        super.onResume();
        // When the static flag on PartActivity is true, staff and departments are both reloaded
        // and the flag is cleared, so later resumes skip the reload. onResume also runs right
        // after onCreate, which starts its own load.
        if(PartActivity.isAdd) {
            getStaffData();
            initexLv();
            PartActivity.isAdd = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staffuser);
        dialog = new MyProDialog(this);
        exlv = (ExpandableListView) findViewById(R.id.exlv);
        lv = (ListView) findViewById(R.id.lv);
        man = (TextView) findViewById(R.id.man);
        phone = (TextView) findViewById(R.id.phone);
        num = (TextView) findViewById(R.id.num);
        exlv.setGroupIndicator(getResources().getDrawable(R.drawable.exselect));
        TextView titletv = (TextView) findViewById(R.id.title_tv),
                view = (TextView) findViewById(R.id.title_left),
                view1 = (TextView) findViewById(R.id.title_right);
        titletv.setText("用户管理");
        // Loading starts with positions because the staff loaders need joblist to turn position
        // IDs into names.
        getJobData();
    }

    /**
     * First stage of the startup chain, all on one worker thread: fetch positions for this user's
     * BelongID, then call firstInit, which calls init2. An empty reply posts 15 and stops the
     * chain; a network or JSON error posts 3.
     */
    private void getJobData()

    {
        dialog.showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());
                    String str = PostToJson
                            .sendPostRequest(
                                    "http://203.0.113.10:1118/"
                                            + getResources().getString(
                                            R.string.position), params,
                                    "UTF-8");
                    // The reply must be a JSON array; any other text throws here and is reported
                    // as code 3.
                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        ArrayList<HashMap<String, String>> strap = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("ID", jso.getString("ID"));
                            map.put("Name", jso.getString("Name"));
                            map.put("BelongID",
                                    jso.getString("BelongID"));
                            map.put("Intro", jso.getString("Intro"));
                            list.add(map);// jobID这个链表里就存着每个职位ID对应的名字
                        }
                        // joblist is assigned before firstInit runs on the same thread, so getJob
                        // sees the new positions.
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
     * Runs on the getJobData thread, so its network call stays off the main thread; it fills
     * stafflist, posts 2, then calls init2 to load departments.
     */
    public void firstInit() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "5");
            params.put("BelongID", StaticString.user.getBeLong());
            String str = PostToJson
                    .sendPostRequest(
                            "http://203.0.113.10:1118/"
                                    + getResources().getString(R.string.staff),
                            params, "UTF-8");
            JSONArray jarray = new JSONArray(str);
            if (jarray.length() != 0) {
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> strap = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jso = jarray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jso.getString("ID"));
                    String str2 = jso.getString("name");
                    // A name that comes back as the text "null" is shown blank instead.
                    if (str2.equals("null"))
                        str2 = "";
                    map.put("name", str2);
                    map.put("sex", jso.getString("sex"));
                    map.put("birthday", jso.getString("birthday"));
                    map.put("birthplace", jso.getString("birthplace"));
                    map.put("address", jso.getString("address"));
                    map.put("BelongID", jso.getString("BelongID"));
                    // Two keys differ only in case: Positionid keeps the raw ID, and PositionID
                    // gets the name from getJob, blank when unmatched; the lists display
                    // PositionID.
                    map.put("Positionid", jso.getString("PositionID"));
                    map.put("PositionID",
                            getJob(jso.getString("PositionID")));
                    map.put("DepartmentID", jso.getString("DepartmentID"));
                    map.put("phone", jso.getString("phone"));
                    map.put("intro", jso.getString("intro"));
                    map.put("state", jso.getString("state"));
                    map.put("username", jso.getString("username"));
                    map.put("portrait", jso.getString("portrait"));
                    // Rows whose username is blank after trimming, or is the text "null", are
                    // dropped.
                    if (jso.getString("username").trim().length() > 0
                            && !jso.getString("username").equals("null"))
                        list.add(map);// 只保留行中有用户名的人
                }
                stafflist = (ArrayList<HashMap<String, String>>) list;
                handler.sendEmptyMessage(2);

                // Departments are loaded next on both branches, so an empty staff list does not
                // block the department tree.
                init2();
            } else {
                // With no staff, code 5 is sent instead of 2, so the staff list view is not given
                // an adapter here.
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
     * Departments stage of the startup chain, run on the caller's thread. Every row goes into
     * allList; only rows whose IdForSuper is "0" or "-1" also go into partlist as tree groups.
     * Code 1 then builds the tree; an empty reply posts 16 to send the user to add a department.
     */
    public void init2() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "2");
            params.put("BelongID", StaticString.user.getBeLong());
            String str = PostToJson
                    .sendPostRequest(
                            "http://203.0.113.10:1118/"
                                    + getResources().getString(
                                    R.string.department), params,
                            "UTF-8");
            JSONArray jarray = new JSONArray(str);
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
                    if (jso.getString("IdForSuper").equals("0") || jso.getString("IdForSuper").equals("-1")) {
                        list.add(map);
                    }

                }
                // Both lists share the same map objects, so each group row is also present in
                // allList.
                allList = (ArrayList<HashMap<String, String>>) list2;
                partlist = (ArrayList<HashMap<String, String>>) list;
                handler.sendEmptyMessage(1);
            } else {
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
     * Linear search of joblist for the entry whose ID equals i, returning its Name or "" when
     * nothing matches. With joblist [{ID "3", Name "Clerk"}], getJob("3") gives "Clerk" and
     * getJob("4") gives "". If joblist is still null the call throws, and the caller reports code
     * 3.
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
     * Takes a View, as a click handler does; reloads the full staff list, which code 2 then shows
     * unfiltered.
     */
    public void onAll(View v) {
        getStaffData();
    }

    /**
     * Staff-only reload on its own thread, using the same request and row filter as firstInit.
     * Unlike firstInit it sends 2 even for an empty reply, so the list view is reset to no rows,
     * and it never shows the progress dialog itself.
     */
    public void getStaffData()

    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "5");
                    params.put("BelongID", StaticString.user.getBeLong());
                    String str = PostToJson
                            .sendPostRequest(
                                    "http://203.0.113.10:1118/"
                                            + getResources().getString(
                                            R.string.staff), params,
                                    "UTF-8");
                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        ArrayList<HashMap<String, String>> strap = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));
                            String str2 = jso.getString("name");
                            if (str2.equals("null"))
                                str2 = "";
                            map.put("name", str2);
                            map.put("sex", jso.getString("sex"));
                            map.put("birthday", jso.getString("birthday"));
                            map.put("birthplace", jso.getString("birthplace"));
                            map.put("address", jso.getString("address"));
                            map.put("BelongID", jso.getString("BelongID"));
                            map.put("Positionid",
                                    jso.getString("PositionID"));
                            map.put("PositionID",
                                    getJob(jso.getString("PositionID")));
                            map.put("DepartmentID",
                                    jso.getString("DepartmentID"));
                            map.put("phone", jso.getString("phone"));
                            map.put("intro", jso.getString("intro"));
                            map.put("state", jso.getString("state"));
                            map.put("username",
                                    jso.getString("username"));
                            map.put("portrait",
                                    jso.getString("portrait"));
                            if (jso.getString("username").trim().length() > 0
                                    && !jso.getString("username").equals(
                                    "null"))
                                list.add(map);// 只保留行中有用户名的人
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
     * Department reload on its own thread with the same parsing as init2. It differs in showing
     * the progress dialog itself and in posting 5 rather than 16 on an empty reply, so an empty
     * result only closes the dialog.
     */
    private void initexLv() {
        dialog.showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());
                    String str = PostToJson
                            .sendPostRequest(
                                    "http://203.0.113.10:1118/"
                                            + getResources().getString(
                                            R.string.department), params,
                                    "UTF-8");
                    JSONArray jarray = new JSONArray(str);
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
                            if (jso.getString("IdForSuper").equals("0") || jso.getString("IdForSuper").equals("-1")) {
                                list.add(map);
                            }

                        }
                        allList = (ArrayList<HashMap<String, String>>) list2;
                        partlist = (ArrayList<HashMap<String, String>>) list;
                        handler.sendEmptyMessage(1);
                    } else
                        handler.sendEmptyMessage(5);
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
     * Only the right title button has an action: it opens AddStaffActivity with the department and
     * position lists, which stay null until their loads assign them.
     */
    public void onTitle(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                startActivity(new Intent(this,
                        AddStaffActivity.class).putExtra("allList", allList)
                        .putExtra("jobList", joblist));
                break;
        }
    }

    /**
     * Builds a new row view for both groups and children: full width, 64 pixels high, text
     * vertically centred with a 30-pixel left inset, white 18 sp text. A new view is made on every
     * call, and convertView is not reused.
     */
    TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 64);
        TextView textView = new TextView(this);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);// 居中
        textView.setPadding(30, 0, 0, 0);// 不居左
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        return textView;
    }


    /**
     * Two-level adapter: groups are list, the top-level departments, and children are the allList
     * rows whose IdForSuper equals the group's ID. Children are found by scanning allList on every
     * call, so nothing is cached and counts follow the lists the adapter was built with.
     */
    class ExAdapter extends BaseExpandableListAdapter {
        List<HashMap<String, String>> list, allList;

        public ExAdapter(Context con, List<HashMap<String, String>> list,
                         List<HashMap<String, String>> allList) {
            super();
            this.list = list;
            this.allList = allList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are not exposed as objects and every ID is 0, with hasStableIds false, so
            // the tree relies only on positions.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            TextView tv = getTextView();

            // Repeats the same filter as getChildrenCount, so childPosition indexes the matches in
            // allList order. If allList rows 2 and 7 point at this group, childPosition 1 is row
            // 7.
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

        @Override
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

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the position itself, boxed, instead of the department map.
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView tv = getTextView();
            // Groups enlarge the helper's 18 sp text to 20 sp and add a background, so they stand
            // out from children.
            tv.setText(list.get(groupPosition).get("Name"));
            tv.setTextSize(20);
            tv.setBackgroundResource(R.drawable.exlv_item);
            return tv;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as selectable, but this class sets no child click listener.
            return true;
        }
    }
}
