/*
 * Shows a sign-in statistics screen: an expandable list of top-level departments with their
 * sub-departments, and a staff list filled from sign-in records for a date range. A chain of
 * background threads loads positions, then per-staff sign-in summaries, then departments, each
 * posting to the main-thread handler, which swaps adapters or shows dialogs and toasts. The fields
 * stafflist, partlist, allList and joblist are written by those threads and read by the handler
 * and click listeners, so the lists only make sense once the matching message has arrived. The
 * isClick flag records which row layout the staff list currently uses, so department clicks can
 * reuse it.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.add.AddJobActivity;
import com.welrinor.add.AddPartActivity;
import com.welrinor.add.AddStaffActivity;
import com.welrinor.show.ShowSignActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.StaticString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoSignActivity extends Activity {

    MyProDialog dialog;
    ExpandableListView exlv;
    private ArrayList<HashMap<String, String>> partlist, joblist, allstaff;
    private ArrayList<HashMap<String, String>> stafflist, allList;
    ListView lv;
    TextView man, phone, et_start, et_end, num;
    Spinner sp_sign;
    boolean isClick = false;
    /**
     * Map keys bound to tv1..tv3 of the summary row layout: staff name, department name and
     * sign-in count.
     */
    String[] array1 = {"name", "pname", "scount"};
    /**
     * Map keys bound to tv1..tv3 of the detailed row layout: staff name, sign-in time and sign-in
     * position, as filled by the mode-filtered query in onConfirm.
     */
    String[] array2 = {"name", "time", "address"};
    /**
     * Built during activity construction on the main thread, so every message posted by the worker
     * threads is handled on the UI thread, where adapters and dialogs may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Departments have loaded into partlist and allList; the expandable list is
                    // rebuilt from them and its group listener filters the staff list by the
                    // clicked department.
                    dialog.dimissDialog();
                    exlv.setAdapter(new ExAdapter(InfoSignActivity.this, partlist, allList));
                    exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            // Collects the staff of the clicked top-level department, those of its
                            // direct sub-departments first, then those assigned to the department
                            // itself.
                            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            List<String> ids = new ArrayList<String>();
                            int j = 0;
                            // Finds the direct children: departments whose IdForSuper equals the
                            // clicked group's ID. For a group with ID "3" and departments "7" and
                            // "8" whose IdForSuper is "3", ids becomes ["7", "8"].
                            for (j = 0; j < allList.size(); j++) {
                                Log.i("Tovan", "--------==---" + partlist.get(groupPosition).get("ID") + "|||||" + allList.get(j).get("IdForSuper"));
                                if (partlist.get(groupPosition).get("ID").equals(allList.get(j).get("IdForSuper"))) {
                                    Log.i("Tovan", "pafdljaskfjlkdjlfkdajl");
                                    ids.add(allList.get(j).get("ID"));
                                }
                            }
                            // Adds each staff row whose DepartmentID is one of the child IDs; with
                            // ids ["7", "8"], staff in department 7 or 8 are added, in stafflist
                            // order.
                            for (j = 0; j < stafflist.size(); j++) {
                                for (int j1 = 0; j1 < ids.size(); j1++) {
                                    if (ids.get(j1).equals(stafflist.get(j)
                                            .get("DepartmentID"))) {
                                        list.add(stafflist.get(j));
                                    }
                                }
                            }
                            // Then adds staff whose DepartmentID is the group's own ID, so in the
                            // example staff of department "3" follow those of 7 and 8. Only one
                            // level of children is searched.
                            for (int i = 0; i < stafflist.size(); i++) {
                                if (partlist.get(groupPosition).get("ID")
                                        .equals(stafflist.get(i).get("DepartmentID"))) {
                                    list.add(stafflist.get(i));
                                }
                            }
                            Log.i("Tovan", "----------list.length" + list.size() + "---ids.size" + ids.size());
                            // Keeps the layout that matches the rows now in stafflist: detailed
                            // rows carry time and address, summary rows carry pname and scount.
                            if (isClick) {
                                lv.setAdapter(new SimpleAdapter(InfoSignActivity.this,
                                        list, R.layout.item_showsign, array2, new int[]{
                                        R.id.tv1, R.id.tv2, R.id.tv3}));
                            } else {
                                lv.setAdapter(new SimpleAdapter(InfoSignActivity.this, list,
                                        R.layout.item_defaultsign, array1, new int[]{R.id.tv1,
                                        R.id.tv2, R.id.tv3}));
                            }
                            // Returning false lets the ExpandableListView still expand or collapse
                            // the group as usual.
                            return false;
                        }
                    });
                    break;
                // Shows stafflist in the summary layout and marks the list as summary mode, which
                // later department clicks follow.
                case 2:
                    lv.setAdapter(new SimpleAdapter(InfoSignActivity.this, stafflist,
                            R.layout.item_defaultsign, new String[]{"name", "pname",
                            "scount"}, new int[]{R.id.tv1, R.id.tv2, R.id.tv3}));
                    // Summary mode is reset here, which is how onAll and onConfirm with the
                    // all-sign-ins choice return to this layout.
                    isClick = false;
                    break;
                // Sent from every catch block in the worker threads, so any network or JSON
                // failure ends up here as a long toast.
                case 3:
                    dialog.dimissDialog();
                    Toast.makeText(InfoSignActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                    break;
                // Sent when the department refresh in initexLv returns an empty array; the old
                // expandable adapter stays in place.
                case 5:
                    dialog.dimissDialog();
                    break;
                // The mode-filtered query returned nothing; the list is emptied, but isClick keeps
                // its earlier value.
                case 6:
                    lv.setAdapter(null);
                    break;
                // Shows detailed sign-in rows from the mode-filtered query and switches department
                // clicks to the detailed layout.
                case 7:
                    lv.setAdapter(new SimpleAdapter(InfoSignActivity.this, stafflist, R.layout.item_showsign, new String[]{"name"
                            , "time", "address"}, new int[]{R.id.tv1, R.id.tv2, R.id.tv3}));
                    // Department clicks read isClick, so they keep the detailed layout after this
                    // point.
                    isClick = true;
                    break;
                // The summary query returned an empty array for the chosen date range.
                case 10:
                    Toast.makeText(InfoSignActivity.this, "本时间段暂无员工签到数据", Toast.LENGTH_LONG).show();
                    break;
                // No positions exist, so the chain stops and asks the user to add a position
                // first.
                case 15:
                    dialog.dimissDialog();
                    addjob();
                    break;
                // Positions exist but no departments were returned, so the user is sent to add a
                // department.
                case 16:
                    dialog.dimissDialog();
                    addpart();
                    break;
                default:
                    break;
            }

        }
    };
/**
 * Date range last used for a query, kept as yyyy-MM-dd text so onResume and onAll can repeat it.
 */
String timeend,timestart;
    /**
     * Either button closes this screen; confirming also opens AddJobActivity, so leaving that
     * screen does not return to a list built without positions.
     */
    public void addjob(){
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("请先在职位信息里添加职位")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                        startActivity(new Intent(InfoSignActivity.this,AddJobActivity.class));
                    }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
                
            }).create().show();
    }

    /**
     * Same pattern as addjob, but the confirm button opens AddPartActivity.
     */
    public void addpart() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("请到部门设置里添加部门信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                        startActivity(new Intent(InfoSignActivity.this,AddPartActivity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }

        }).create().show();
    }

    /**
     * Reloads staff and departments only when PartActivity.isAdd was set elsewhere, then clears
     * the flag so later resumes skip the reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PartActivity.isAdd) {
            getStaffData(timestart,timeend);
            initexLv();
            PartActivity.isAdd = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infosign);
        dialog = new MyProDialog(this);
        exlv = (ExpandableListView) findViewById(R.id.exlv);
        lv = (ListView) findViewById(R.id.lv);
        man = (TextView) findViewById(R.id.man);
        phone = (TextView) findViewById(R.id.phone);
        num = (TextView) findViewById(R.id.num);
        et_start = (TextView) findViewById(R.id.et_start);
        et_end = (TextView) findViewById(R.id.et_end);
        sp_sign = (Spinner) findViewById(R.id.sp_sign);
        // The same pattern produces the displayed dates and the TimeA and TimeB values sent to the
        // server.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cl = Calendar.getInstance();
        // Moves the calendar to day 1 of the current month, so on the 17th the range runs from the
        // 1st to the 17th of that month.
        cl.set(Calendar.DATE, 1);
        et_start.setText(format.format(cl.getTime()));
        et_end.setText(format.format(new Date()));
        timestart = format.format(cl.getTime());
        timeend = format.format(new Date());
        // Fills the sign-mode spinner from arraysign; its selected position becomes the SignMode
        // value in onConfirm.
        SetSpinner.setSpinnerAdpter(sp_sign, arraysign, this);
        exlv.setGroupIndicator(getResources().getDrawable(R.drawable.exselect));
        TextView titletv = (TextView) findViewById(R.id.title_tv);
        TextView tvleft = (TextView) findViewById(R.id.title_left);
        TextView tvright = (TextView) findViewById(R.id.title_right);
        titletv.setText("签到统计");
        // Each row's HashMap, whether summary or detailed, is passed whole to ShowSignActivity
        // under the "map" extra.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list may show a department subset, so take the row from the adapter
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                Log.i("Tovan","---------123---"+item.get("UserID"));
                Log.i("Tovan", "---------123--name-" + item.get("name"));
                startActivity(new Intent(InfoSignActivity.this, ShowSignActivity.class)
                        .putExtra("map", item));
            }
        });
        // Starts the load chain; positions must come first, because the staff and department
        // queries run only after positions are found.
        getJobData();
    }

    /**
     * Runs on the thread started by getJobData: fetches the per-staff sign-in summary, then calls
     * init2 on the same thread so departments load after staff data.
     */
    public void firstInit(final String start, final String end) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "5");
            params.put("TimeA", start);
            params.put("TimeB", end);
            params.put("BelongID", StaticString.user.getBeLong());
            String path = "http://203.0.113.10:1118/" + getResources().getString(R.string.sign);
            String result = PostToJson.sendPostRequest(path, params, "UTF-8");
            JSONArray jarray = new JSONArray(result);
            if (jarray.length() != 0) {
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < jarray.length(); j++) {
                    JSONObject jso = jarray.getJSONObject(j);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jso.getString("SID"));// 员工id
                    map.put("name", jso.getString("Name"));// 员工名字
                    map.put("UserID", jso.getString("UserID"));// 员工id
                    map.put("scount", jso.getString("Scount"));// 签到次数
                    map.put("pname", jso.getString("PName"));// 部门名称
                    map.put("BelongID", jso.getString("BelongID"));// 企业id
                    map.put("DepartmentID", jso.getString("DepartmentID"));
                    list.add(map);
                }
                // Assigned before posting message 2, so the handler reads the new list.
                stafflist = (ArrayList<HashMap<String, String>>) list;
                handler.sendEmptyMessage(2);
                // Departments load even when the staff query succeeds, so the expandable list
                // always follows.
                init2();
            } else {
                stafflist = new ArrayList<HashMap<String, String>>();
                handler.sendEmptyMessage(10);//本时间段暂无签到记录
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
     * Fetches all departments of the company; an exception here is reported through message 3 like
     * the staff query.
     */
    public void init2() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sql", "2");
            params.put("BelongID", StaticString.user.getBeLong());
            String path = "http://203.0.113.10:1118/"
                    + getResources().getString(R.string.department);
            String result = PostToJson.sendPostRequest(path, params, "UTF-8");
            JSONArray jarray = new JSONArray(result);
            if (jarray.length() != 0) {
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < jarray.length(); j++) {
                    JSONObject jso = jarray.getJSONObject(j);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jso.getString("ID"));
                    map.put("Name", jso.getString("Name"));
                    map.put("Phone", jso.getString("Phone"));
                    map.put("People", jso.getString("People"));
                    map.put("Intro", jso.getString("Intro"));
                    map.put("OrderNum", jso.getString("OrderNum"));
                    map.put("IdForSuper", jso.getString("IdForSuper"));
                    list2.add(map);
                    // A department counts as top level when IdForSuper is "0" or "-1"; only those
                    // become groups, and all departments stay in allList for child and staff
                    // lookups.
                    if (jso.getString("IdForSuper").equals("0") || jso.getString("IdForSuper").equals("-1")) {
                        list.add(map);
                    }

                }
                allList = (ArrayList<HashMap<String, String>>) list2;
                partlist = (ArrayList<HashMap<String, String>>) list;
                // Sent only after both lists are assigned, since the handler and adapter read
                // both.
                handler.sendEmptyMessage(1);
            } else {
                // Message 16 prompts the user to create a department.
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
     * Shared click handler for both date fields; the chosen view's text is filled by
     * SetSpinner.setDate.
     */
    public void onDate(View v) {
        SetSpinner.setDate((TextView) v, this);
    }

    /**
     * Stores the entered range, then runs either the summary query or the query filtered by sign
     * mode.
     */
    public void onConfirm(View v) {
        timestart = et_start.getText().toString().trim();
        timeend = et_end.getText().toString().trim();
        final int select = sp_sign.getSelectedItemPosition();
        // Position 0 of arraysign means every sign-in type, which uses the summary query and
        // layout.
        if (select == 0) {//全部签到
            getStaffData(timestart,timeend);

        } else {
            // Posts message 7 with detailed rows, or 6 when nothing matches.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "6");
                    params.put("TimeA", et_start.getText().toString().trim());
                    params.put("TimeB", et_end.getText().toString().trim());
                    // The spinner position is sent as SignMode, so positions 1 to 5 select the
                    // sign types listed in arraysign after the first entry.
                    params.put("SignMode", "" + select);
                    params.put("BelongID", StaticString.user.getBeLong());
                    String path = "http://203.0.113.10:1118/" + getResources().getString(R.string.sign);
                    String result;
                    try {
                        result = PostToJson.sendPostRequest(path, params, "UTF-8");
                        JSONArray jarray = new JSONArray(result);
                        if (jarray.length() != 0) {
                            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();

                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject jso = jarray.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ID", jso.getString("SID"));// 员工id
                                map.put("name", jso.getString("Name"));// 员工姓名
                                map.put("time", jso.getString("WorkDate"));// 签到时间
                                map.put("address", jso.getString("Position"));// 签到地点
                                map.put("BelongID", jso.getString("BelongID"));// 企业id
                                map.put("UserID", jso.getString("UserID"));// 员工id
                                map.put("DepartmentID", jso.getString("DepartmentID"));
                                list.add(map);

                            }
                            // These rows have time and address keys but no pname or scount, which
                            // is why the detailed layout must be used with them.
                            stafflist = (ArrayList<HashMap<String, String>>) list;
                            handler.sendEmptyMessage(7);
                        } else {
                            stafflist = new ArrayList<HashMap<String, String>>();
                            // The list is cleared without a toast, unlike the summary query's
                            // empty case.
                            handler.sendEmptyMessage(6);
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
    }

    /**
     * Fetches the company's positions; a non-empty result fills joblist and continues the chain
     * with firstInit on this same thread, an empty one triggers the add-position prompt.
     */
    private void getJobData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());
                    String path = "http://203.0.113.10:1118/"
                            + getResources().getString(R.string.position);
                    String result = PostToJson.sendPostRequest(path, params, "UTF-8");
                    JSONArray jarray = new JSONArray(result);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int j = 0; j < jarray.length(); j++) {
                            JSONObject jso = jarray.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));// 职位ID
                            map.put("Name", jso.getString("Name"));// 职位名称
                            map.put("BelongID", jso.getString("BelongID"));
                            map.put("Intro", jso.getString("Intro"));// 职位简介
                            list.add(map);
                        }
                        joblist = (ArrayList<HashMap<String, String>>) list;
                        // Uses the range set in onCreate, the first of the month through today.
                        firstInit(timestart,timeend);
                    }else{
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
     * Linear search of joblist for a position ID; returns the position name, or an empty string
     * when no ID matches.
     */
    public String getJob(String id) {
        String str = "";
        for (int j = 0; j < joblist.size(); j++) {
            if (id.equals(joblist.get(j).get("ID"))) {
                str = joblist.get(j).get("Name");
                break;
            }
        }
        return str;
    }

    /**
     * Returns to the summary view for the last stored date range; the handler's message 2 also
     * resets isClick.
     */
    public void onAll(View v) {
        isClick = false;
        getStaffData(timestart,timeend);

    }

    /**
     * Reruns the summary query without reloading departments; unlike firstInit, an empty result
     * also sends message 2 so the list is cleared before the toast.
     */
    public void getStaffData(final String start,final String end) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "5");
                    params.put("TimeA", start);
                    params.put("TimeB", end);
                    params.put("BelongID", StaticString.user.getBeLong());
                    String path = "http://203.0.113.10:1118/"
                            + getResources().getString(R.string.sign);
                    String result = PostToJson.sendPostRequest(path, params, "UTF-8");
                    JSONArray jarray = new JSONArray(result);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int j = 0; j < jarray.length(); j++) {
                            JSONObject jso = jarray.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("SID"));// 员工id
                            map.put("name", jso.getString("Name"));// 员工名字
                            map.put("UserID", jso.getString("UserID"));// 员工id
                            map.put("scount", jso.getString("Scount"));// 签到次数
                            map.put("pname", jso.getString("PName"));// 部门名称
                            map.put("BelongID", jso.getString("BelongID"));// 企业id
                            map.put("DepartmentID", jso.getString("DepartmentID"));
                            list.add(map);
                        }
                        stafflist = (ArrayList<HashMap<String, String>>) list;
                        handler.sendEmptyMessage(2);
                    } else {
                        // Message 2 with an empty stafflist gives an empty summary list, then
                        // message 10 shows the toast.
                        stafflist = new ArrayList<HashMap<String, String>>();
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(10);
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
     * 更新部门信息
     */
    private void initexLv() {
        // Shown here and dismissed by message 1, 3 or 5, depending on how the department request
        // ends.
        dialog.showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sql", "2");
                    params.put("BelongID", StaticString.user.getBeLong());
                    String path = "http://203.0.113.10:1118/"
                            + getResources().getString(R.string.department);
                    String result = PostToJson.sendPostRequest(path, params, "UTF-8");
                    JSONArray jarray = new JSONArray(result);
                    if (jarray.length() != 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                        for (int j = 0; j < jarray.length(); j++) {
                            JSONObject jso = jarray.getJSONObject(j);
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

                    } else {
                        // An empty department list here only dismisses the dialog; no
                        // add-department prompt is shown.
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
     * Only the right title button is handled; it sends the department and position lists as they
     * are at that moment, and they stay null until their fetches finish.
     */
    public void onTitle(View v) {
        switch (v.getId()) {
            // Passes both lists to AddStaffActivity as extras, which relies on them being
            // ArrayLists of HashMaps.
            case R.id.title_right:
                startActivity(new Intent(InfoSignActivity.this, AddStaffActivity.class)
                        .putExtra("allList", allList)
                        .putExtra("jobList", joblist));
                break;

            default:
                break;
        }
    }

    /**
     * Expandablelistview的Adapter
     */
    class ExAdapter extends BaseExpandableListAdapter {

        /**
         * list holds the group rows (top-level departments); allList holds every department and is
         * scanned to find each group's children.
         */
        List<HashMap<String, String>> list, allList;

        public ExAdapter(Context context, List<HashMap<String, String>> list,
                         List<HashMap<String, String>> allList) {
            this.list = list;
            this.allList = allList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new TextView is created for each call; convertView is not reused.
            TextView tv = getTextView();
            // Rebuilds the child list on every call by scanning allList for rows whose IdForSuper
            // equals the group's ID, so the order of children follows allList.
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
         * Uses the same scan as getChildView, so the count and the positions shown always agree.
         */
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

        /**
         * Returns the position, not the department map; getChild returns null, so callers must
         * read the data from the lists themselves.
         */
        @Override
        public Object getGroup(int groupPosition) {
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

        /**
         * Group rows use larger text and their own background, on top of the common TextView
         * settings.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView tv = getTextView();
            tv.setText(list.get(groupPosition).get("Name"));
            tv.setTextSize(20);
            tv.setBackgroundResource(R.drawable.exlv_item);
            return tv;
        }

        /**
         * False because every group and child reports ID 0.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * 创建可设置属性的TextView
     */
    TextView getTextView() {
        // The 64 row height and the 30 left padding are raw pixels, so rows look different on
        // screens of different density.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 64);
        TextView textView = new TextView(this);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(30, 0, 0, 0);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * Spinner entries; the index of each entry is the SignMode sent to the server, and index 0
     * means all sign-in types.
     */
    String[] arraysign = {"全部签到", "定位签到", "粗略签到", "定时签到", "电话签到", "拍照签到"};
}
