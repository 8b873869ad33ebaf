/*
 * Lists video URLs handed over in the launching intent and lets the user toggle automatic
 * playback. start packs the list, page title and page URL into the intent. onCreate reads them,
 * shows either an empty notice or a tip depending on whether any URLs arrived, and binds the list
 * to a ResourceAdapter whose row clicks go to a ResourceItemListener. The switch reads and writes
 * the web_auto_play_video preference that WebActivity.playVideo consults.
 */
package org.yy.cast.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.yy.cast.base.BaseActivity;
import org.yy.cast.tv.R;

import unnamed.ConfigPrefs;
import unnamed.ResourceItemListener;

/**
 * Description: 可以接收视频资源
 */
public class ResourceActivity extends BaseActivity {
    public List<String> videoList;
    public ResourceAdapter adapter;
    public String title;
    public String webUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        // May be null if the caller passed no list; the check below and
        // ResourceAdapter.getItemCount both treat null as empty.
        videoList = getIntent().getStringArrayListExtra("video_list");
        title = getIntent().getStringExtra("title");
        webUrl = getIntent().getStringExtra("web_url");

        View tipEmpty = findViewById(R.id.layout_empty);
        View tipGood = findViewById(R.id.tv_tip);
        // Exactly one of the two hint views is visible: the empty notice for a null or empty list,
        // the tip otherwise.
        if (videoList == null || videoList.isEmpty()) {
            tipEmpty.setVisibility(View.VISIBLE);
            tipGood.setVisibility(View.GONE);
        } else {
            tipEmpty.setVisibility(View.GONE);
            tipGood.setVisibility(View.VISIBLE);
        }

        // The list is passed as is, so the adapter shows zero rows when it is null.
        adapter = new ResourceAdapter(videoList, new ResourceItemListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final ImageView switchBtn = findViewById(R.id.switch_auto);
        // The initial switch state mirrors the stored preference.
        switchBtn.setSelected(ConfigPrefs.getBoolean("web_auto_play_video"));
        View switchLayout = findViewById(R.id.layout_switch);
        switchLayout.setOnClickListener(v -> {
            // Flips the visual state first and then stores the new value, so the preference always
            // matches what the switch shows.
            switchBtn.setSelected(!switchBtn.isSelected());
            ConfigPrefs.putBoolean("web_auto_play_video", switchBtn.isSelected());
        });

    }

    /**
     * Start.
     *
     * @param context anroid context
     * @param list    video link list
     * @param title   video title
     * @param webUrl  the web url
     */
    public static void start(Context context, ArrayList<String> list, String title, String webUrl) {
        // The extra keys must match those read in onCreate.
        Intent intent = new Intent(context, ResourceActivity.class);
        intent.putStringArrayListExtra("video_list", list);
        intent.putExtra("title", title);
        intent.putExtra("web_url", webUrl);
        context.startActivity(intent);
    }
}
