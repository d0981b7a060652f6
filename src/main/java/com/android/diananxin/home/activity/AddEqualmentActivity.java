/*
 * Lets a user register a device. The user enters a serial number, picks a device type from a list
 * fetched from the server, and picks province, city and district/county in a three-page picker
 * overlay. The user then types a detailed address and submits. Province, city and county lists are
 * read from asset JSON files the first time they are needed and cached in fields. One item-click
 * listener serves the type dialog and all three area lists, branching on pickerTarget, which the
 * tapped selector sets beforehand. Server replies reach onSuccess keyed by request ids 4097 (type
 * list) and 4098 (add device).
 */
package com.android.diananxin.home.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.AssetReader;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.ViewHolder;
import com.android.diananxin.R;
import com.android.diananxin.home.adapter.AdPagerAdapter;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.model.EquipmentModel;
import com.android.diananxin.home.model.LocalModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddEqualmentActivity extends BaseFragmentActivity {

    /**
     * Shows the chosen province, city and county, joined by single spaces.
     */
    private TextView addressText;
    private TextView typeText;
    /**
     * Set to typeText or addressText by the tapped selector before any list is shown; its view id
     * picks the branch in onItemClickListener.
     */
    private TextView pickerTarget;
    private TextView localText;
    private TextView provinceText;
    private TextView cityText;
    /**
     * These three lists are parsed lazily from local/province.txt, local/city.txt and
     * local/country.txt and then kept for the activity's life. Cities and counties hold every
     * entry and are filtered for each selection.
     */
    private List<LocalModel> provinces;
    private List<LocalModel> cities;
    private List<LocalModel> counties;
    private BaseListAdapter<EquipmentModel> equipmentAdapter;
    private BaseListAdapter<LocalModel> provinceAdapter;
    private BaseListAdapter<LocalModel> cityAdapter;
    private BaseListAdapter<LocalModel> countyAdapter;
    /**
     * Created on the first type-list reply and reused by later taps.
     */
    private Dialog typeDialog;
    AdapterView.OnItemClickListener onItemClickListener;
    private EquipmentModel selectedEquipment;
    /**
     * Accumulates the area picked so far. Choosing a higher level clears the lower ones, so a city
     * or county from an earlier choice never survives a change above it.
     */
    private LocalModel selectedArea=new LocalModel();
    /**
     * Overlay holding the area picker; its visibility decides whether back closes it or leaves the
     * activity.
     */
    private View floatView;

    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;
    private EditText nameInput;
    private EditText addressInput;
    private ViewPager viewPager;
    /**
     * Picker pages grow one at a time: province only, then city, then county. The pager can't be
     * swiped to a level whose list isn't filled yet.
     */
    ArrayList<View> pageViews;
    AdPagerAdapter pagerAdapter;


    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_add_equailment);
    }

    @Override
    public void initData() {
        setTextView(R.id.tv_main_title, "添加设备");
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        findViewByIdAndClick(R.id.tv_send).setVisibility(View.VISIBLE);
        findViewByIdAndClick(R.id.area_select_type);
        findViewByIdAndClick(R.id.area_select_address);
        findViewByIdAndClick(R.id.tv_bottom_sure);
        floatView = findView(R.id.area_float);
        // Touches that land on the overlay itself hide it. Returning true consumes them so they
        // don't reach the form beneath.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(floatView.getVisibility()==View.VISIBLE){
                    floatView.setVisibility(View.GONE);
                }
                return true;
            }
        });
        nameInput=findView(R.id.name);
        addressInput=findView(R.id.ed_deatil_address);
        // Inflated without a parent because the pager adapter adds each list to the ViewPager as a
        // page.
        provinceList = (ListView) getLayoutInflater().inflate(R.layout.home_listview, null);
        cityList = (ListView) getLayoutInflater().inflate(R.layout.home_listview, null);
        countyList = (ListView) getLayoutInflater().inflate(R.layout.home_listview, null);
        provinceText = findView(R.id.tv_bottom_provice);
        cityText = findView(R.id.tv_bottom_city);
        localText = findView(R.id.tv_bottom_local);

        viewPager = findView(R.id.viewPager);
        pageViews = new ArrayList<View>();
        pageViews.add(provinceList);
        // With the views-only constructor the adapter has no ad list, so it just adds and removes
        // these views.
        pagerAdapter = new AdPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index maps to tab: 0 is province, 1 is city, 2 is county.
                switch (position) {
                    case 0:
                        highlightTab(provinceText);
                        break;
                    case 1:
                        highlightTab(cityText);
                        break;
                    case 2:
                        highlightTab(localText);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addressText = findView(R.id.tv_type_address);
        typeText = findView(R.id.tv_type_equalment);
        // The type list shows each model's alias, while picking one writes its name into typeText.
        equipmentAdapter = new BaseListAdapter<EquipmentModel>(this, new ArrayList<EquipmentModel>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, EquipmentModel item) {
                MessageUtils.setRowStripe(holder, getApplicationContext());
                holder.setText(R.id.tv, item.getAlias());
            }
        };
        // The label falls back from county name to city name to province name, so one rendering
        // serves all three levels. For example, a city record with no county name shows its city
        // name.
        provinceAdapter = new BaseListAdapter<LocalModel>(this, new ArrayList<LocalModel>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, LocalModel item) {
                MessageUtils.setRowStripe(holder, getApplicationContext());
                if (item.getCountryName() != null) {
                    holder.setText(R.id.tv, item.getCountryName());
                } else {
                    holder.setText(R.id.tv, item.getCityName() == null ? item.getProvinceName() : item.getCityName());
                }
            }
        };
        // Same labelling as provinceAdapter.
        cityAdapter = new BaseListAdapter<LocalModel>(this, new ArrayList<LocalModel>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, LocalModel item) {
                MessageUtils.setRowStripe(holder, getApplicationContext());
                if (item.getCountryName() != null) {
                    holder.setText(R.id.tv, item.getCountryName());
                } else {
                    holder.setText(R.id.tv, item.getCityName() == null ? item.getProvinceName() : item.getCityName());
                }
            }
        };
        // Same labelling as provinceAdapter.
        countyAdapter = new BaseListAdapter<LocalModel>(this, new ArrayList<LocalModel>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, LocalModel item) {
                MessageUtils.setRowStripe(holder, getApplicationContext());
                if (item.getCountryName() != null) {
                    holder.setText(R.id.tv, item.getCountryName());
                } else {
                    holder.setText(R.id.tv, item.getCityName() == null ? item.getProvinceName() : item.getCityName());
                }
            }
        };
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Which list fired doesn't matter; pickerTarget, set by the last selector tapped,
                // decides whether this is a type choice or an area choice.
                switch (pickerTarget.getId()) {
                    case R.id.tv_type_equalment:
                        // Position indexes equipmentAdapter because the type dialog is built over
                        // that adapter.
                        selectedEquipment = equipmentAdapter.getItem(position);
                        pickerTarget.setText(selectedEquipment.getName());
                        floatView.setVisibility(View.GONE);
                        if (typeDialog != null)
                            typeDialog.dismiss();
                        break;
                    case R.id.tv_type_address:
                        // 按省、市、区/县逐级选择地址
                        LocalModel item;
                        // The current page tells which adapter the clicked row came from, since
                        // all three lists share this listener.
                        int index = viewPager.getCurrentItem();
                        if (index == 0) {
                            item = provinceAdapter.getItem(position);
                        } else if (index == 1) {
                            item = cityAdapter.getItem(position);
                        } else {
                            item = countyAdapter.getItem(position);
                        }
                        // Checks run most specific first. County records carry a city id and city
                        // records a province id, as the filters below rely on, so testing the
                        // province id first would treat every row as a province.
                        if (!TextUtils.isEmpty(item.getCountryId())) {
                            selectedArea.setCountryName(item.getCountryName());
                            selectedArea.setCountryId(item.getCountryId());
                            // Choosing a county completes the address: the text becomes province,
                            // city and county names separated by spaces, and the picker closes.
                            pickerTarget.setText(selectedArea.getProvinceName() + " " + selectedArea.getCityName() + " " + selectedArea.getCountryName());
                            floatView.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(item.getCityId())) {
                            selectedArea.setCityId(item.getCityId());
                            selectedArea.setCityName(item.getCityName());
                            // Clears any county from an earlier city, so submit and confirm demand
                            // a new one.
                            selectedArea.setCountryId(null);
                            selectedArea.setCountryName(null);
                            pickerTarget.setText(selectedArea.getProvinceName() + " " + selectedArea.getCityName());
                            if (counties == null) {
                                counties = JSON.parseArray(AssetReader.readAssetFile(getApplicationContext(), "local/country.txt"), LocalModel.class);
                            }
                            // Keeps counties whose city id equals the chosen one; TextUtils.equals
                            // also counts two nulls as equal.
                            List<LocalModel> cityCounties = new ArrayList<>();
                            for (LocalModel local : counties) {
                                if (TextUtils.equals(local.getCityId(), selectedArea.getCityId())) {
                                    cityCounties.add(local);
                                }
                            }
                            countyAdapter.replaceItems(cityCounties);
                            countyList.setAdapter(countyAdapter);
                            // Adds the county page only the first time. On a later city choice the
                            // page already exists and only its adapter's contents change.
                            if (pageViews.size() == 2) {
                                pageViews.add(countyList);
                                pagerAdapter.notifyDataSetChanged();
                            }
                            // Moving to the county page fires onPageSelected, which highlights the
                            // county tab.
                            viewPager.setCurrentItem(2);

                        } else if (!TextUtils.isEmpty(item.getProvinceId())) {
                            selectedArea.setProvinceId(item.getProvinceId());
                            selectedArea.setProvinceName(item.getProvinceName());
                            // A new province resets city and county. The address text is not
                            // updated until a city is chosen.
                            selectedArea.setCityId(null);
                            selectedArea.setCityName(null);
                            selectedArea.setCountryId(null);
                            selectedArea.setCountryName(null);
                            if (cities == null) {
                                cities = JSON.parseArray(AssetReader.readAssetFile(getApplicationContext(), "local/city.txt"), LocalModel.class);
                            }
                            List<LocalModel> provinceCities = new ArrayList<>();
                            for (LocalModel local : cities) {
                                if (TextUtils.equals(local.getProvinceId(), selectedArea.getProvinceId())) {
                                    provinceCities.add(local);
                                }
                            }
                            cityAdapter.replaceItems(provinceCities);
                            cityList.setAdapter(cityAdapter);
                            // Adds the city page only while the pager still has just the province
                            // page.
                            if (pageViews.size() == 1) {
                                pageViews.add(cityList);
                                pagerAdapter.notifyDataSetChanged();
                            }
                            viewPager.setCurrentItem(1);
                        }
                        break;
                }
            }
        };
        provinceList.setOnItemClickListener(onItemClickListener);
        cityList.setOnItemClickListener(onItemClickListener);
        countyList.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 选中的tab高亮显示
     */
    private void highlightTab(TextView textView) {
        // Makes the chosen tab visible in case it was hidden, resets all three tabs to 14sp grey,
        // then draws the chosen one at 20sp in the darker colour.
        textView.setVisibility(View.VISIBLE);
        provinceText.setTextSize(14.0f);
        cityText.setTextSize(14.0f);
        localText.setTextSize(14.0f);
        provinceText.setTextColor(getResources().getColor(R.color.color_A1A9B3));
        cityText.setTextColor(getResources().getColor(R.color.color_A1A9B3));
        localText.setTextColor(getResources().getColor(R.color.color_A1A9B3));
        textView.setTextColor(getResources().getColor(R.color.color_17181A));
        textView.setTextSize(20.0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_send:
                String sn = nameInput.getText().toString();
                String type = typeText.getText().toString();
                String address = addressInput.getText().toString();
                // Fields are checked in form order. The first gap shows a toast and stops, so
                // nothing is sent until every check passes.
                if (TextUtils.isEmpty(sn)) {
                    CommonUtils.showToast("请输入设备编号");
                    break;
                }
                if (TextUtils.isEmpty(type)) {
                    CommonUtils.showToast("请选择设备种类");
                    break;
                }
                // Province, city and county are checked separately so the toast names the missing
                // level.
                if (selectedArea.getProvinceId() == null) {
                    CommonUtils.showToast("请选择省市区");
                    break;
                }
                if (selectedArea.getCityId() == null) {
                    CommonUtils.showToast("请选择城市");
                    break;
                }
                if (selectedArea.getCountryId() == null) {
                    CommonUtils.showToast("请在当前城市里选择区／县");
                    break;
                }
                if (TextUtils.isEmpty(address)) {
                    CommonUtils.showToast("请输入详细地址");
                    break;
                }
                // Request id 4098 routes the reply to the add-device branch of onSuccess. User id,
                // token and eid come from the logged-in user held by SampleApplicationLike.
                showLoadingDialog();
                httpPost(4098, "https://api.device-service.example/v1/device.ashx?action=add", "userid", SampleApplicationLike.currentUser.getUserid(),
                        "userid", SampleApplicationLike.currentUser.getUserid(),
                        "token", SampleApplicationLike.currentUser.getToken(),
                        "eid", SampleApplicationLike.currentUser.getEid(),
                        "serialid", sn,
                        "bqid", selectedEquipment.getId(),
                        "provincesn", selectedArea.getProvinceId(),
                        "citysn", selectedArea.getCityId(),
                        "countysn", selectedArea.getCountryId(),
                        "provincename", selectedArea.getProvinceName(),
                        "cityname", selectedArea.getCityName(),
                        "countyname", selectedArea.getCountryName(),
                        "address", address);
                break;
            case R.id.area_select_type:
                // pickerTarget must point at typeText before the dialog can deliver a click.
                pickerTarget = typeText;
                // An empty adapter means types have not been fetched yet. The reply to request
                // 4097 fills the adapter and opens the dialog; later taps reopen the existing
                // dialog.
                if (equipmentAdapter.getCount() == 0) {
                    showLoadingDialog();
                    httpGet(4097, "https://api.device-service.example/v1/device.ashx?action=gettype");
                } else {
                    typeDialog.show();
                }
                break;
            case R.id.area_select_address:
                // Hides the keyboard so it doesn't cover the picker overlay.
                CommonUtils.hideSoftInput(this);
                pickerTarget = addressText;
                if (provinces == null) {
                    provinces = JSON.parseArray(AssetReader.readAssetFile(getApplicationContext(), "local/province.txt"), LocalModel.class);
                }
                // The province list is refilled each time the picker opens, but earlier choices
                // kept in selectedArea stay as they were.
                provinceAdapter.replaceItems(provinces);
                provinceList.setAdapter(provinceAdapter);
                floatView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_bottom_sure:
                // The confirm button closes the picker only after all three levels are chosen,
                // with a toast naming the first missing one.
                if (selectedArea.getProvinceId() == null) {
                    CommonUtils.showToast("请选择省份");
                    break;
                }
                if (selectedArea.getCityId() == null) {
                    CommonUtils.showToast("请选择城市");
                    break;
                }
                if (selectedArea.getCountryId() == null) {
                    CommonUtils.showToast("请在当前城市里选择区／县");
                    break;
                }
                floatView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onSuccess(int id, JSONObject response) {
        switch (id) {
            case 4097:
                // The type list arrives as a JSON array in the reply's data field.
                List<EquipmentModel> datas = JSON.parseArray(response.optString("data"), EquipmentModel.class);
                equipmentAdapter.replaceItems(datas);
                // Built once over equipmentAdapter, so later replacements of its items show up in
                // the same dialog.
                if (typeDialog == null)
                    typeDialog = DialogUtils.createListDialog(this, equipmentAdapter, onItemClickListener);
                typeDialog.show();
                break;
            case 4098:
                // Shows the server's msg text as it is, whatever outcome it describes.
                CommonUtils.showToast(response.optString("msg"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first and leaves the activity only when the picker is hidden.
        if (floatView.getVisibility() == View.VISIBLE) {
            floatView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
