/*
 * Drives up to three WheelView widgets that share one layout, each backed by a NumericWheelAdapter
 * over a string array, non-cyclic and starting at item 0. The three initDateTimePicker overloads
 * set up one, two or three wheels and hide the unused ones. The two- and three-wheel setups
 * register scroll-end listeners. When the first wheel stops, the code of its current item goes to
 * callCity. When the second stops, its code goes to callCountry. The setAdapterThree_* methods
 * swap a wheel's data and reset it to the top. The value getters read whatever adapter field is
 * current, so they work only after the matching init has run.
 */
package com.youdao.control.ui.override.wheelView;

import android.annotation.TargetApi;
import android.view.View;

import com.youdao.control.R;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.interfaceIml.CityCallBack;

public class WheelMain {

    private View view;
    /**
     * Set only by the single-wheel overload; it binds the same view id as three_1.
     */
    private WheelView viewFirst;
    /**
     * Public and assigned by the two- and three-wheel overloads; null until one of them runs.
     */
    public WheelView three_1;
    public WheelView three_2;
    private WheelView three_3;
    private WheelAdapter adapter1;
    private WheelAdapter adapter_t1;
    private WheelAdapter adapter_t2;
    private WheelAdapter adapter_t3;
    /**
     * Optional receiver of scroll-end codes; when null, listeners do nothing.
     */
    private CityCallBack theListenBack;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The layout must contain the three selectewheelView ids, since every init looks them up in
     * it.
     */
    public WheelMain(View view){
        super();
        this.view = view;
        setView(view);
    }

    public WheelMain(View view, boolean hasSelectTime) {
        super();
        this.view = view;
        setView(view);
    }
    
    /**
     * Can be set before or after init, because listeners read this field when scrolling ends.
     */
    public void setCallBackListen(CityCallBack theListenBack){
        this.theListenBack = theListenBack;
    }

    /**
     * 单选器初始化弹出
     */
    @TargetApi(9)
    public void initDateTimePicker(String labe,  String[] str) {
        viewFirst = (WheelView) view.findViewById(R.id.selectewheelView1);
        // The same array serves as labels and codes, so getItemCode returns the label text here;
        // an empty array gives a zero item count.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, str.length - 1, str, str);
        adapter1 = numericWheelAdapter1;
        viewFirst.setAdapter(adapter1);

        viewFirst.setCyclic(false);// 是否可循环滑动
        viewFirst.setLabel(labe);// 添加文字
        // Resetting to item 0 means a fresh call always starts at the first entry.
        viewFirst.setCurrentItem(0);// 初始化时显示的数据
        // Overscroll is turned off only when the helper's SDK check passes.
        if (Utils_4_Image.hasSDK23()) {
            viewFirst.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        /**尚未用到的view*/
        three_2 = (WheelView) view.findViewById(R.id.selectewheelView2);
        // Only the first wheel is used in this mode, so the other two are found just to hide them.
        three_3 = (WheelView) view.findViewById(R.id.selectewheelView3);
        three_2.setVisibility(View.GONE);
        three_3.setVisibility(View.GONE);
    }

    
    /**
     * 国家初始化弹出
     */
    @TargetApi(9)
    public void initDateTimePicker(String labe1, String [] strBig, String[] strSmal) {
        // Fills three_1 rather than viewFirst, so getCurrentValue1 and getwv_year are not usable
        // in this mode.
        three_1 = (WheelView) view.findViewById(R.id.selectewheelView1);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, strBig.length - 1, strBig, strBig);
        adapter_t1 = numericWheelAdapter1;
        three_1.setAdapter(adapter_t1);

        three_1.setCyclic(false);// 是否可循环滑动
        three_1.setLabel(labe1);// 添加文字
        three_1.setCurrentItem(0);// 初始化时显示的数据
        if (Utils_4_Image.hasSDK23()) {
            three_1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        three_2 = (WheelView) view.findViewById(R.id.selectewheelView2);
        // The second wheel starts with the caller's initial list, which setAdapterThree_2 can
        // replace later.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, strSmal.length - 1, strSmal, strSmal);
        adapter_t2 = numericWheelAdapter2; // 先初始化二级的初始数据
        three_2.setAdapter(adapter_t2); // 给二级设置初始化数据

        three_2.setCyclic(false);// 是否可循环滑动
        three_2.setLabel(labe1);// 添加文字
        three_2.setCurrentItem(0);// 初始化时显示的数据
        if (Utils_4_Image.hasSDK23()) {
            three_2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        three_3 = (WheelView) view.findViewById(R.id.selectewheelView3);
        // Hidden, yet addListen still attaches a listener to it, so three_3 must be looked up
        // before that call.
        three_3.setVisibility(View.GONE);
        // Must follow the lookups of all three wheels, since addListen dereferences each field.
        addListen(); // 注册监听事件
    }

    
    /**
     * 省市初始化弹出
     */
    @TargetApi(9)
    public void initDateTimePicker(String labe1, String [] strBig, String[] strSmal, String[] strLitt) {
        three_1 = (WheelView) view.findViewById(R.id.selectewheelView1);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, strBig.length - 1, strBig, strBig);
        adapter_t1 = numericWheelAdapter1;
        three_1.setAdapter(adapter_t1);

        three_1.setCyclic(false);// 是否可循环滑动
        three_1.setLabel(labe1);// 添加文字
        three_1.setCurrentItem(0);// 初始化时显示的数据
        if (Utils_4_Image.hasSDK23()) {
            three_1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        three_2 = (WheelView) view.findViewById(R.id.selectewheelView2);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, strSmal.length - 1, strSmal, strSmal);
        adapter_t2 = numericWheelAdapter2; // 先初始化二级的初始数据
        three_2.setAdapter(adapter_t2); // 给二级设置初始化数据

        three_2.setCyclic(false);// 是否可循环滑动
        three_2.setLabel(labe1);// 添加文字
        three_2.setCurrentItem(0);// 初始化时显示的数据
        if (Utils_4_Image.hasSDK23()) {
            three_2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        
        // Unlike the two-wheel mode, the third wheel is filled and left visible.
        three_3 = (WheelView) view.findViewById(R.id.selectewheelView3);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, strLitt.length - 1, strLitt, strLitt);
        adapter_t3 = numericWheelAdapter3; // 先初始化三级的初始数据
        three_3.setAdapter(adapter_t3); // 给三级设置初始化数据

        three_3.setCyclic(false);// 是否可循环滑动
        three_3.setLabel(labe1);// 添加文字
        three_3.setCurrentItem(0);// 初始化时显示的数据
        if (Utils_4_Image.hasSDK23()) {
            three_3.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Listeners go on last, so the initial setCurrentItem calls happen before any scroll
        // listener exists.
        addListen(); // 注册监听事件
    }

    private void addListen(){
        three_1.addScrollingListener(new OnWheelScrollListener() { // 添加滑动监听事件
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Reads adapter_t1 when scrolling ends, so after setAdapterThree_1 swaps the data,
                // the new adapter's code is reported.
                String strValue = getCurrentValue_t1_Code();
                if(theListenBack != null){
                    theListenBack.callCity(strValue);
                }
            }
        });
        
        three_2.addScrollingListener(new OnWheelScrollListener() { // 添加滑动监听事件
            
            @Override
            public void onScrollingStarted(WheelView wheel) {
                
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The second wheel's code is sent to callCountry; there is no callback for the
                // third wheel.
                String strValue = getCurrentValue_t2_Code();
                if(theListenBack != null){
                    theListenBack.callCountry(strValue);
                }
            }
        });
        
        
        three_3.addScrollingListener(new OnWheelScrollListener() { // 添加滑动监听事件
            @Override
            public void onScrollingStarted(WheelView wheel) {
                
            }
            
            // Scroll end on the third wheel is ignored; its value is available only through the
            // getters.
            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }
    
    
    /**
     * Returns the selected index, not its text; valid only after the single-wheel init.
     */
    public int getwv_year() {
        return viewFirst.getCurrentItem();
    }

    /**
     * 获取当前数值，或者当前类
     */
    public String getCurrentValue1() {
        // adapter1 is set only by the single-wheel overload.
        return adapter1.getItem(viewFirst.getCurrentItem());
    }

    /**
     * Text of the first wheel's current item; null if the index is out of the adapter's range.
     */
    public String getCurrentValue_t1() {
        return adapter_t1.getItem(three_1.getCurrentItem());
    }

    public String getCurrentValue_t2() {
        return adapter_t2.getItem(three_2.getCurrentItem());
    }

    public String getCurrentValue_t3() {
        return adapter_t3.getItem(three_3.getCurrentItem());
    }
    
    /**
     * 获取当前数值， 或者当前类，  返回code值
     */
    public String getCurrentValue_t1_Code() {
        // Codes come from the code array given to setAdapterThree_1, or from the label array after
        // an init overload.
        return adapter_t1.getItemCode(three_1.getCurrentItem());
    }
    public String getCurrentValue_t2_Code() {
        return adapter_t2.getItemCode(three_2.getCurrentItem());
    }
    public String getCurrentValue_t3_Code() {
        return adapter_t3.getItemCode(three_3.getCurrentItem());
    }
    

    /**
     * 为一级类设置适配器
     * @param arrData
     */
    public void setAdapterThree_1(String[] arrData, String[] arrCode){
        // arrCode must have at least as many entries as arrData, because the adapter indexes both
        // arrays with the same position.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, arrData.length -1, arrData, arrCode);
        adapter_t1 = numericWheelAdapter1; // 先初始化一级的初始数据
        three_1.setAdapter(adapter_t1); // 给一级设置初始化数据
        // Returns the wheel to the first entry so the old position cannot point past the end of a
        // shorter list.
        three_1.setCurrentItem(0);
    }
    public void setAdapterThree_2(String[] arrData, String[] arrCode){
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, arrData.length -1, arrData, arrCode);
        adapter_t2 = numericWheelAdapter2; // 先初始化二级的初始数据
        three_2.setAdapter(adapter_t2); // 给二级设置初始化数据
        three_2.setCurrentItem(0);
    }
    public void setAdapterThree_3(String[] arrData, String[] arrCode){
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, arrData.length -1, arrData, arrCode);
        adapter_t3 = numericWheelAdapter3; // 先初始化三级的初始数据
        three_3.setAdapter(adapter_t3); // 给三级设置初始化数据
        three_3.setCurrentItem(0);
    }
    
    
    /**
     * Null checks cover calls made before any init has looked up the second and third wheels.
     */
    public void setVisibleTheView(){
        if(three_2 != null){
            three_2.setVisibility(View.VISIBLE);
        }
        if(three_3 != null){
            three_3.setVisibility(View.VISIBLE);
        }
    }
}
