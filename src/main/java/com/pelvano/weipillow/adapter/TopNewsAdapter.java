/*
 * Binds one list row per position to a card of up to six news entries: the first entry fills a
 * large image, title and trimmed date, and entries two to six fill compact title-plus-thumbnail
 * rows. Each position's JSONArray from the shared map is parsed entry by entry into NewsData, and
 * the entry's photo list is read from its embedded smeta JSON. Tapping any filled slot opens
 * NewsWebActivity with the parsed NewsData and a title chosen from the ViewPager's current page at
 * the moment of the tap. The adapter only reads the map and pager it is given; it never changes
 * them.
 */
package com.pelvano.weipillow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.activity.NewsWebActivity;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.NewsData;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.DensityUtil;

import java.util.List;
import java.util.Map;

public class TopNewsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Looked up with the row position as key, so getCount (the map size) lines up with rows only
     * when the keys run from 0 to size-1; each value holds the serialized news entries for one
     * card.
     */
    private Map<Integer, JSONArray> dataMap;
    /**
     * Read only inside click handlers, to pick the title passed to the detail screen.
     */
    private ViewPager viewPager;
    private int screenWidth;
    private Picasso picasso;
    /**
     * Shared between setCurrentTitle and the click handler that calls it; it is written and then
     * read straight away, so it only holds a meaningful value right after a tap.
     */
    private String title;

    public TopNewsAdapter(Context mContext, Map<Integer, JSONArray> dataMap, ViewPager viewPager) {
        this.mContext = mContext;
        this.dataMap = dataMap;
        this.viewPager = viewPager;
        screenWidth = BaseUtil.getScreenWidth(mContext);
        picasso = Picasso.with(mContext);
    }

    /**
     * Maps the pager's current page, not the row position, to one of three fixed section titles
     * for pages 0, 1 and 2, and to a generic detail title for any other page.
     */
    private void setCurrentTitle(ViewPager pager) {
        switch (pager.getCurrentItem()) {
            case 0:
                title = "今日头条";
                break;
            case 1:
                title = "最世界";
                break;
            case 2:
                title = "每日精选";
                break;
            default:
                title = "新闻详情";
                break;
        }
    }

    @Override
    public int getCount() {
        return dataMap != null && dataMap.size() > 0 ? dataMap.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (dataMap != null && dataMap.size() != 0) {
            if (convertView == null) {
                // Inflates only when the list hands in no recycled row; otherwise the old row's
                // views are reused and rebound below.
                convertView = View.inflate(mContext, R.layout.item_top_news, null);
            }
            TextView tvDate = ViewHolder.get(convertView, R.id.tv_item_topnews_date);
            ImageView ivFirst = ViewHolder.get(convertView, R.id.iv_item_topnews);
            // Height is 0.54 of the screen width less a 46dp margin; for example, with a 1080px
            // screen and a margin that converts to 138px, (1080 - 138) * 0.54 = 508.68, truncated
            // to 508px.
            ivFirst.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((screenWidth - DensityUtil.dip2px(mContext, 46)) * 0.54)));
            TextView tvFirst = ViewHolder.get(convertView, R.id.tv_item_topnews_desc);
            View rlSecond = ViewHolder.get(convertView, R.id.rl_item_topnews_first);
            TextView tvSecond = ViewHolder.get(convertView, R.id.tv_item_title_first);
            ImageView ivSecond = ViewHolder.get(convertView, R.id.iv_item_icon_first);
            View rlThrid = ViewHolder.get(convertView, R.id.rl_item_topnews_second);
            TextView tvThird = ViewHolder.get(convertView, R.id.tv_item_title_second);
            ImageView ivThrid = ViewHolder.get(convertView, R.id.iv_item_icon_second);
            View rlFourth = ViewHolder.get(convertView, R.id.rl_item_topnews_third);
            TextView tvFourth = ViewHolder.get(convertView, R.id.tv_item_title_third);
            ImageView ivFourth = ViewHolder.get(convertView, R.id.iv_item_icon_third);
            View rlFive = ViewHolder.get(convertView, R.id.rl_item_topnews_fourth);
            TextView tvFive = ViewHolder.get(convertView, R.id.tv_item_title_fourth);
            ImageView ivFive = ViewHolder.get(convertView, R.id.iv_item_icon_fourth);
            View rlSix = ViewHolder.get(convertView, R.id.rl_item_topnews_five);
            TextView tvSix = ViewHolder.get(convertView, R.id.tv_item_title_five);
            ImageView ivSix = ViewHolder.get(convertView, R.id.iv_item_icon_five);

            // A recycled row may still show slots from a card with more entries, so all five
            // secondary slots are hidden first and shown again only for the entries this card has;
            // the large first slot is not hidden.
            rlSecond.setVisibility(View.GONE);
            rlThrid.setVisibility(View.GONE);
            rlFourth.setVisibility(View.GONE);
            rlFive.setVisibility(View.GONE);
            rlSix.setVisibility(View.GONE);

            JSONArray jsonArray = dataMap.get(position);
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is read back as a JSON string and parsed into NewsData, so the
                // array may hold either objects or their string form.
                final NewsData newsData = JSON.parseObject(jsonArray.getString(i), NewsData.class);
                String smeta = newsData.getSmeta();
                // smeta is itself a JSON string; its "photo" field is parsed as a list of
                // CommonData, and only the first URL is used for the thumbnail.
                JSONObject json = JSON.parseObject(smeta);
                String photo = json.getString("photo");
                List<CommonData> urls = JSON.parseArray(photo, CommonData.class);
                // The entry's index picks its slot: index 0 is the large image, indexes 1 to 5 are
                // the compact rows, and any index above 5 matches no case, so those entries are
                // parsed but not shown.
                switch (i) {
                    case 0:
                        tvFirst.setText(newsData.getPost_title());
                        // Relative image paths are appended to the server's upload directory; the
                        // same placeholder is shown while loading and when loading fails.
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivFirst);
                        // Keeps the text between the first '-' and the last space, so a
                        // "yyyy-MM-dd HH:mm:ss" value becomes "MM-dd".
                        String date = newsData.getPost_date();
                        int start = date.indexOf("-");
                        int index = date.lastIndexOf(" ");
                        date = date.substring(start + 1, index);
                        tvDate.setText(date);
                        // The listener captures this iteration's final newsData, and binding the
                        // row again replaces it, so a recycled row never opens a stale entry.
                        ivFirst.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The title is worked out when the tap happens, so the detail
                                // screen gets the section that is on screen at that moment.
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("newsData", newsData);
                                intent.putExtra("title", title);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);

                            }
                        });
                        break;
                    case 1:
                        // Shown again only because this card has a second entry; the same
                        // show-then-bind pattern repeats for slots three to six.
                        rlSecond.setVisibility(View.VISIBLE);
                        tvSecond.setText(newsData.getPost_title());
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivSecond);
                        rlSecond.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("newsData", newsData);
                                intent.putExtra("title", title);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);

                            }
                        });
                        break;
                    case 2:
                        rlThrid.setVisibility(View.VISIBLE);
                        tvThird.setText(newsData.getPost_title());
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivThrid);
                        rlThrid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("newsData", newsData);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);

                            }
                        });

                        break;
                    case 3:
                        rlFourth.setVisibility(View.VISIBLE);
                        tvFourth.setText(newsData.getPost_title());
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivFourth);
                        rlFourth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("newsData", newsData);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);

                            }
                        });
                        break;
                    case 4:
                        rlFive.setVisibility(View.VISIBLE);
                        tvFive.setText(newsData.getPost_title());
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivFive);
                        rlFive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("newsData", newsData);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);

                            }
                        });
                        break;
                    case 5:
                        rlSix.setVisibility(View.VISIBLE);
                        tvSix.setText(newsData.getPost_title());
                        picasso.load("http://api.app-host.example/data/upload/" + urls.get(0).getUrl())
                                .placeholder(R.drawable.moren)
                                .error(R.drawable.moren)
                                .into(ivSix);
                        rlSix.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentTitle(viewPager);
                                Intent intent = new Intent(mContext, NewsWebActivity.class);
                                intent.putExtra("newsData", newsData);
                                intent.putExtra("title", title);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
                            }
                        });
                        break;
                }
            }
            return convertView;
        } else {
            return null;
        }

    }
}
