/*
 * Fetches sleep-habit statistics for the stored user id and shows them as three bar charts in the
 * list view inherited from BaseSleepRecordFragment. onCreateView clears the list adapter and
 * starts the request. On a response with errorCode "0", the success handler parses three nested
 * JSON objects into the sleepAmuseData, typeAmuseData and useFrequencyData fields. Only after all
 * three are set does it call generateData for indexes 0 to 2; each call reads one field and pairs
 * five entries with five labels from getLabels. ChartDataAdapter then styles one BarChart per row,
 * and onResume and onPause report the page to the analytics agent.
 */
package com.pelvano.weipillow.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.SleepAmuseData;
import com.pelvano.weipillow.bean.TypeAmuseData;
import com.pelvano.weipillow.bean.UseFrequencyData;
import com.pelvano.weipillow.utils.DensityUtil;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Relies on mListView, userSP and screenHeight from the base class; all three must be usable by
 * the time onCreateView calls getData.
 */
public class NetFriendHabitFragment extends BaseSleepRecordFragment {

    /**
     * Set only by the success handler and read only by generateData, so these fields stay null
     * until a response with errorCode "0" has been parsed.
     */
    private SleepAmuseData sleepAmuseData;
    private TypeAmuseData typeAmuseData;
    private UseFrequencyData useFrequencyData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View base = super.onCreateView(inflater, container,
                savedInstanceState);
        // The list shows nothing until a successful response installs a ChartDataAdapter in place
        // of this null adapter.
        mListView.setAdapter(null);
        // The request is asynchronous, so onCreateView returns the base view before any chart data
        // exists.
        getData();

        return base;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("网友习惯页");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart so the agent can pair the two calls.
        MobclickAgent.onPageEnd("网友习惯页");

    }

    private void getData() {
        // Falls back to "1" when userSP holds no id, so the request always carries a uid
        // parameter.
        String userId = userSP.getString("id", "1");
        
        RequestParams param = new RequestParams();
        param.put("uid", userId);

        HttpUtil.get("http://api.sleepstats.example/index.php?m=list&a=statLog", param, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String errorResponse) {
                // A failed request goes only to the superclass handler: no message is shown and
                // the list keeps its null adapter.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseBody) {
                // Any exception in here is printed and swallowed, leaving the list without an
                // adapter. This covers a JSON parse error, a nested object missing so a getString
                // call meets null, and a value that Float.parseFloat rejects in generateData.
                try {
                    // A null or empty body is ignored without any message.
                    if (!TextUtils.isEmpty(responseBody)) {
                        JSONObject parseObject = JSON.parseObject(responseBody);
                        String code = parseObject.getString("errorCode");
                        // Only the string "0" counts as success; any other code, or a missing one,
                        // takes the errorMsg branch.
                        if ("0".equals(code)) {
                            String statUsers = parseObject
                                    .getString("all_users_habits");
                            // 解析all_users_habits
                            JSONObject jsonObject = JSON.parseObject(statUsers);

                            // entertainment duration before sleep
                            String range = jsonObject
                                    .getString("range_before_sleep");
                            // Each nested section arrives as a string and is parsed again into its
                            // own JSONObject.
                            JSONObject rangeObj = JSON.parseObject(range);

                            // Keys are the hour ranges as text, "0-0.5" to "2+"; fastjson's
                            // getString returns null for a missing key, and generateData later
                            // fails on that null.
                            sleepAmuseData = new SleepAmuseData();
                            sleepAmuseData
                                    .setSleepAmuse0_05(rangeObj
                                            .getString("0-0.5"));
                            sleepAmuseData
                                    .setSleepAmuse05_1(rangeObj
                                            .getString("0.5-1"));
                            sleepAmuseData
                                    .setSleepAmuse1_15(rangeObj
                                            .getString("1-1.5"));
                            sleepAmuseData
                                    .setSleepAmuse15_2(rangeObj
                                            .getString("1.5-2"));
                            sleepAmuseData.setSleepAmuse2_(rangeObj
                                    .getString("2+"));

                            // entertainment type
                            String type = jsonObject
                                    .getString("type_ratio_before_sleep");
                            JSONObject typeObj = JSON.parseObject(type);

                            // Keys "1" to "5" go to type1 to type5 in order, and getLabels case 1
                            // shows them under the five type labels in that order.
                            typeAmuseData = new TypeAmuseData();
                            typeAmuseData.setType1(typeObj.getString("1"));
                            typeAmuseData.setType2(typeObj.getString("2"));
                            typeAmuseData.setType3(typeObj.getString("3"));
                            typeAmuseData.setType4(typeObj.getString("4"));
                            typeAmuseData.setType5(typeObj.getString("5"));

                            // use frequency
                            String frequency = jsonObject
                                    .getString("use_frequency_ratio");
                            JSONObject frequencyObj = JSON.parseObject(frequency);

                            useFrequencyData = new UseFrequencyData();
                            useFrequencyData.setFrequency1(frequencyObj.getString("1"));
                            useFrequencyData.setFrequency2(frequencyObj.getString("2"));
                            useFrequencyData.setFrequency3(frequencyObj.getString("3"));
                            useFrequencyData.setFrequency4(frequencyObj.getString("4"));
                            // The fifth bucket is keyed "5+", not "5", matching the last label of
                            // getLabels case 2.
                            useFrequencyData.setFrequency5(frequencyObj.getString("5+"));
                            
                            // Built only after all three fields are set, because generateData
                            // reads them. The bound of 3 matches the three cases that generateData
                            // and getLabels handle.
                            ArrayList<BarData> list = new ArrayList<BarData>();
                            for (int i = 0; i < 3; i++) {
                                list.add(generateData(i));
                            }
                            // A new adapter is built for each successful response, replacing any
                            // earlier one rather than updating it.
                            ChartDataAdapter cda = new ChartDataAdapter(getActivity(),list);
                            mListView.setAdapter(cda);
                        } else {
                            // Shows the server's errorMsg, skipping the toast when getActivity()
                            // returns null because the fragment is detached.
                            String msg = parseObject.getString("errorMsg");
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }
    
    /**
     * Builds the chart for index cnt. Entry x indexes 0 to 4 must stay in the same order as the
     * labels getLabels returns for the same index. Each value is scaled by 100, so "0.25" becomes
     * a bar of 25. Float.parseFloat throws on a null or non-numeric string.
     */
    private BarData generateData(int cnt) {
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        String title = null;
        // Index 0 charts time spent before sleep, 1 the type shares and 2 the use frequency; any
        // other index leaves entries empty and the title null.
        switch (cnt) {
        case 0:
            title = "睡前娱乐时长(小时)";
            entries.add(new BarEntry(
                    Float.parseFloat(sleepAmuseData.getSleepAmuse0_05()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepAmuseData.getSleepAmuse05_1()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepAmuseData.getSleepAmuse1_15()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepAmuseData.getSleepAmuse15_2()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepAmuseData.getSleepAmuse2_()) * 100f, 4));
            break;
        case 1:
            title = "主要娱乐方式";
            entries.add(new BarEntry(
                    Float.parseFloat(typeAmuseData.getType1()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(typeAmuseData.getType2()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(typeAmuseData.getType3()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(typeAmuseData.getType4()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(typeAmuseData.getType5()) * 100f, 4));
            break;
        case 2:
            title = "使用微枕频率(周/天)";
            entries.add(new BarEntry(
                    Float.parseFloat(useFrequencyData.getFrequency1()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(useFrequencyData.getFrequency2()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(useFrequencyData.getFrequency3()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(useFrequencyData.getFrequency4()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(useFrequencyData.getFrequency5()) * 100f, 4));
            break;
        default:
            break;
        }
        BarDataSet d = new BarDataSet(entries, title);
        // Leaves 20 percent of each bar slot as a gap and applies the library's VORDIPLOM_COLORS
        // template to the bars in entry order.
        d.setBarSpacePercent(20f);
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);

        // The five entries at x 0 to 4 line up with the five labels that getLabels returns for the
        // same cnt.
        return new BarData(getLabels(cnt), sets);
    }

    /**
     * Returns five x-axis labels for index 0, 1 or 2 and an empty list for any other index; the
     * order must match the x indexes in generateData.
     */
    private ArrayList<String> getLabels(int position) {

        ArrayList<String> m = new ArrayList<String>();
        switch (position) {
        case 0:
            m.add("0-0.5");
            m.add("0.5-1");
            m.add("1-1.5");
            m.add("1.5-2");
            m.add("2+");
            break;
        case 1:
            m.add("音频");
            m.add("视频");
            m.add("图片");
            m.add("阅读");
            m.add("其他");
            break;
        case 2:
            m.add("1");
            m.add("2");
            m.add("3");
            m.add("4");
            m.add("5+");
            break;
        default:
            break;
        }
        return m;
    }

    /**
     * Shows one row per BarData in the list. The layout id 0 passed to super never takes effect,
     * because getView inflates list_item_barchart itself.
     */
    private class ChartDataAdapter extends ArrayAdapter<BarData> {

        /**
         * Loaded once per adapter from the app's assets; getActivity() must be non-null when the
         * adapter is constructed.
         */
        private Typeface mTf = Typeface.createFromAsset(getActivity().getAssets(),
                "OpenSans-Regular.ttf");

        public ChartDataAdapter(Context context, List<BarData> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            BarData data = getItem(position);

            // A new row inflates the layout and sets the chart height once; a recycled row takes
            // its holder from the tag instead.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
                holder.chart = (BarChart) convertView.findViewById(R.id.chart);
                // Splits the screen height, less 120 dp, among the three charts. For example, if
                // screenHeight is 1920 and dip2px returns 360, each chart gets (1920 - 360) / 3 =
                // 520 pixels.
                holder.chart.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight - DensityUtil
                                .dip2px(getActivity(), 120f)) / 3));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // apply styling
            data.setValueTypeface(mTf);
            // Styling runs on every getView call, for new and recycled rows alike, before setData
            // hands over the bars.
            data.setValueTextColor(Color.BLACK);
            holder.chart.setDescription("");
            holder.chart.setDrawGridBackground(false);

            XAxis xAxis = holder.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);

            YAxis leftAxis = holder.chart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            // Both y axes get five labels and 15 percent headroom above the tallest bar, so the
            // scale shows on both sides.
            leftAxis.setLabelCount(5);
            leftAxis.setSpaceTop(15f);

            YAxis rightAxis = holder.chart.getAxisRight();
            rightAxis.setTypeface(mTf);
            rightAxis.setLabelCount(5);
            rightAxis.setSpaceTop(15f);

            // set data
            holder.chart.setData(data);

            // The 700 ms vertical animation replays each time a row is bound, including when a
            // recycled row is rebound.
            holder.chart.animateY(700);

            // With touch and scaling off, gestures do not pan or zoom the chart.
            holder.chart.setTouchEnabled(false);
            holder.chart.setScaleEnabled(false);

            return convertView;
        }

        /**
         * Keeps the row's BarChart so recycled rows skip findViewById.
         */
        private class ViewHolder {
            BarChart chart;
        }

    }

}
