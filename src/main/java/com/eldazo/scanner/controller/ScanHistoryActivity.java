/*
 * Reads every DOT_INFO row from the local store and lists each one by name. A tap turns the tapped
 * row into extras and opens WebViewActivity. The list's labels and the dots field are built in the
 * same order, so a list position picks the matching row.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.DotApiClient;
import app.data.DotInfo;
import app.scanlog.CommonUtil;
import common.text.TextBuilder;

import com.eldazo.abib.R;

/**
 * Lists the dots kept in the local store; a tap opens that dot's content.
 */
public class ScanHistoryActivity extends Activity {

    public List<DotInfo> dots = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_history);

        // An empty key reads the whole table. query gives null when the table is empty, so dots
        // then keeps its empty list and the screen shows no rows.
        List<DotInfo> stored = new DotApiClient(this, this).query("DOT_INFO", new HashMap<String, String>());
        if (stored != null) {
            dots = stored;
        }
        ArrayList<String> names = new ArrayList<>();
        for (DotInfo dot : dots) {
            String name = CommonUtil.toTrimmedString(dot.get("dotNm"));
            // A row with an empty dotNm is labeled by its dotId, so every row gets an entry and
            // positions stay aligned with dots.
            names.add(name.isEmpty() ? CommonUtil.toTrimmedString(dot.get("dotId")) : name);
        }

        ListView lvHistory = (ListView) findViewById(R.id.lvHistory);
        lvHistory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dots directly, which relies on names having one entry per dot
                // in the same order.
                DotInfo dot = dots.get(position);
                Intent intent = new Intent(ScanHistoryActivity.this, WebViewActivity.class);
                String url = CommonUtil.toTrimmedString(dot.get("serviceTarget"));
                if (!url.startsWith("/") && !url.toLowerCase().startsWith("http")) {
                    url = TextBuilder.start("http://").append(url).toString();
                }
                intent.putExtra("url", url);
                intent.putExtra("title", CommonUtil.toTrimmedString(dot.get("dotNm")));
                intent.putExtra("dotSeq", CommonUtil.toTrimmedString(dot.get("dotSeq")));
                intent.putExtra("displayOrientation", CommonUtil.toTrimmedString(dot.get("displayOrientation")));
                startActivity(intent);
            }
        });
    }
}
