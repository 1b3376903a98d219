/*
 * Fetches sleep statistics aggregated across users and shows three bar charts: sleep duration,
 * bedtime and wake time. onCreateView clears the list adapter and starts the request. The handler
 * shows llLoading in onStart and hides it in onFinish, and shows a fixed toast on transport
 * failure. On a response with errorCode "0", it fills rangeData, sleepData and upTimeData, then
 * builds three BarData objects with generateData and getLabels and gives them to ChartDataAdapter,
 * which renders one styled chart per row. onResume and onPause report the page to the analytics
 * agent.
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
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.RangeData;
import com.pelvano.weipillow.bean.SleepData;
import com.pelvano.weipillow.bean.UpTimeData;
import com.pelvano.weipillow.utils.DensityUtil;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NetFriendRecordFragment extends BaseSleepRecordFragment {

    /**
     * Set only in onSuccess and read only by generateData, so these fields remain null until a
     * response with errorCode "0" has been parsed.
     */
    private RangeData rangeData;
    private SleepData sleepData;
    private UpTimeData upTimeData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View base = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing is listed until a successful response installs the chart adapter.
        mListView.setAdapter(null);
        // Returns before the asynchronous request completes, so the charts appear later.
        getData();
        return base;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("网友记录");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart so the two calls pair up.
        MobclickAgent.onPageEnd("网友记录");
    }

    private void getData() {
        // No RequestParams are sent; the user id is fixed in the query string rather than read
        // from stored preferences.
        HttpUtil.get("http://api.sleepstats.example/index.php?m=list&a=statTime&user_id=1", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // The loading view stays visible until onFinish hides it.
                llLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String errorResponse) {
                // A fixed message is shown for any transport failure, whatever the status code,
                // while the screen is still there.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseBody) {
                // A parse error, a nested section missing so a getString call meets null, or a
                // value Float.parseFloat rejects is printed and swallowed, leaving the list
                // without an adapter.
                try {
                    if (!TextUtils.isEmpty(responseBody)) {
                        JSONObject parseObject = JSON.parseObject(responseBody);
                        String code = parseObject.getString("errorCode");
                        // Only "0" counts as success; other codes, or a missing code, show the
                        // server's errorMsg.
                        if ("0".equals(code)) {
                            String statUsers = parseObject
                                    .getString("stat_users");
                            // 解析stat_users
                            JSONObject jsonObject = JSON.parseObject(statUsers);

                            // sleep range
                            String range = jsonObject.getString("sleep_range");
                            // Each nested section arrives as a string and is parsed again into its
                            // own JSONObject.
                            JSONObject rangeObj = JSON.parseObject(range);

                            rangeData = new RangeData();
                            // Keys are hour ranges as text, "0-5" to "8+"; a missing key stores
                            // null, which makes generateData throw.
                            rangeData.setRange0_5(rangeObj.getString("0-5"));
                            rangeData.setRange5_6(rangeObj.getString("5-6"));
                            rangeData.setRange6_7(rangeObj.getString("6-7"));
                            rangeData.setRange7_8(rangeObj.getString("7-8"));
                            rangeData.setRange8_(rangeObj.getString("8+"));

                            // sleep time
                            String sleep = jsonObject.getString("sleep_time");
                            JSONObject sleepObj = JSON.parseObject(sleep);

                            sleepData = new SleepData();
                            // The setters run in key order here, but generateData reads the fields
                            // in clock order starting at 17-22.
                            sleepData.setSleepTime0_1(sleepObj.getString("0-1"));
                            sleepData.setSleepTime1_5(sleepObj.getString("1-5"));
                            sleepData.setSleepTime17_22(sleepObj.getString("17-22"));
                            sleepData.setSleepTime22_23(sleepObj.getString("22-23"));
                            sleepData.setSleepTime23_0(sleepObj.getString("23-0"));

                            // up time
                            String upTime = jsonObject.getString("up_time");
                            JSONObject upObj = JSON.parseObject(upTime);

                            upTimeData = new UpTimeData();
                            upTimeData.setUpTime3_6(upObj.getString("3-6"));
                            upTimeData.setUpTime6_7(upObj.getString("6-7"));
                            upTimeData.setUpTime7_8(upObj.getString("7-8"));
                            upTimeData.setUpTime8_9(upObj.getString("8-9"));
                            // The last wake-time bucket is keyed "9+", matching the final label of
                            // getLabels case 2.
                            upTimeData.setUpTime9_(upObj.getString("9+"));
                            
                            // generateData reads all three beans, so it must run only after they
                            // are filled; the bound of 3 matches its three cases.
                            ArrayList<BarData> list = new ArrayList<BarData>();
                            for (int i = 0; i < 3; i++) {
                                list.add(generateData(i));
                            }
                            ChartDataAdapter cda = new ChartDataAdapter(getActivity(),list);
                            mListView.setAdapter(cda);
                        } else {
                            // The toast is skipped when the fragment has no activity.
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
                // Runs after success or failure, so the loading view is hidden whatever the
                // outcome.
                llLoading.setVisibility(View.GONE);
            }
        });

    }
    
    /**
     * Builds the chart for index cnt. Entry x indexes 0 to 4 must match the label order in
     * getLabels. Each value is scaled by 100, so "0.3" becomes a bar of 30. Float.parseFloat
     * throws on a null or non-numeric string.
     */
    private BarData generateData(int cnt) {
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        String title = null;
        // Indexes 0 to 2 select duration, bedtime and wake time; any other index yields no entries
        // and a null title.
        switch (cnt) {
        case 0:
            title = "睡眠时长(小时)";
            entries.add(new BarEntry(
                    Float.parseFloat(rangeData.getRange0_5()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(rangeData.getRange5_6()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(rangeData.getRange6_7()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(rangeData.getRange7_8()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(rangeData.getRange8_()) * 100f, 4));
            break;
        case 1:
            title = "开始睡眠时间";
            // Bedtime bars run in clock order from evening, 17-22 through 1-5, not in the order
            // the fields were parsed. getLabels case 1 uses the same order.
            entries.add(new BarEntry(
                    Float.parseFloat(sleepData.getSleepTime17_22()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepData.getSleepTime22_23()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepData.getSleepTime23_0()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepData.getSleepTime0_1()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(sleepData.getSleepTime1_5()) * 100f, 4));
            break;
        case 2:
            title = "起床时间";
            entries.add(new BarEntry(
                    Float.parseFloat(upTimeData.getUpTime3_6()) * 100f, 0));
            entries.add(new BarEntry(
                    Float.parseFloat(upTimeData.getUpTime6_7()) * 100f, 1));
            entries.add(new BarEntry(
                    Float.parseFloat(upTimeData.getUpTime7_8()) * 100f, 2));
            entries.add(new BarEntry(
                    Float.parseFloat(upTimeData.getUpTime8_9()) * 100f, 3));
            entries.add(new BarEntry(
                    Float.parseFloat(upTimeData.getUpTime9_()) * 100f, 4));
            break;
        default:
            break;
        }
        BarDataSet d = new BarDataSet(entries, title);
        // Leaves 20 percent of each bar slot as a gap; the colours come from the library's
        // VORDIPLOM_COLORS template.
        d.setBarSpacePercent(20f);
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);

        // Pairs the entries with getLabels(cnt), whose five labels line up with x indexes 0 to 4.
        return new BarData(getLabels(cnt), sets);
    }

    /**
     * Returns five labels for index 0, 1 or 2 and an empty list otherwise; case 1 runs from
     * evening to early morning, matching generateData.
     */
    private ArrayList<String> getLabels(int position) {

        ArrayList<String> m = new ArrayList<String>();
        switch (position) {
        case 0:
            m.add("0-5");
            m.add("5-6");
            m.add("6-7");
            m.add("7-8");
            m.add("8+");
            break;
        case 1:
            m.add("17-22");
            m.add("22-23");
            m.add("23-0");
            m.add("0-1");
            m.add("1-5");
            break;
        case 2:
            m.add("3-6");
            m.add("6-7");
            m.add("7-8");
            m.add("8-9");
            m.add("9+");
            break;
        default:
            break;
        }
        return m;
    }

    /**
     * Shows each BarData as one chart row. The layout id 0 passed to super never takes effect,
     * because getView inflates its own layout.
     */
    private class ChartDataAdapter extends ArrayAdapter<BarData> {

        /**
         * Read once when the adapter is built, which needs getActivity() to be non-null at that
         * moment.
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

            // Only new rows inflate the layout and set the height; recycled rows reuse the holder
            // kept in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
                holder.chart = (BarChart) convertView.findViewById(R.id.chart);
                // Gives each chart a third of the screen height after subtracting 120 dp. For
                // example, if screenHeight is 1920 and dip2px returns 360, each chart is 520
                // pixels.
                holder.chart.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight - DensityUtil
                                .dip2px(getActivity(), 120f)) / 3));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // apply styling
            data.setValueTypeface(mTf);
            // Value text is drawn black in the OpenSans typeface; these settings are applied again
            // on every bind.
            data.setValueTextColor(Color.BLACK);
            holder.chart.setDescription("");
            holder.chart.setDrawGridBackground(false);

            XAxis xAxis = holder.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);

            YAxis leftAxis = holder.chart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            // Both y axes show five labels and 15 percent headroom above the tallest bar.
            leftAxis.setLabelCount(5);
            leftAxis.setSpaceTop(15f);

            YAxis rightAxis = holder.chart.getAxisRight();
            rightAxis.setTypeface(mTf);
            rightAxis.setLabelCount(5);
            rightAxis.setSpaceTop(15f);

            // set data
            holder.chart.setData(data);

            // Animates bars upward over 700 ms each time the row is bound.
            holder.chart.animateY(700);

            // Touch and scaling are disabled, so list scrolling is never taken over by chart
            // gestures.
            holder.chart.setTouchEnabled(false);
            holder.chart.setScaleEnabled(false);

            return convertView;
        }

        /**
         * Holds the row's chart so rebinding skips findViewById.
         */
        private class ViewHolder {
            BarChart chart;
        }

    }

}
