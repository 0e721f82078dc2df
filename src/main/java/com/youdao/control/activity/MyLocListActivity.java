/*
 * Shows the location history of one device, picked by the "deviceId" extra, as a pull-to-refresh
 * list and returns the coordinates of the tapped entry to the caller. Each entry is a string
 * "device#name#x#y#time" in the set returned by lp.getHashSetLocName(). getLocListValue splits
 * those strings into the shared database list, which the adapter reads. Deleting one row or all
 * rows removes the rebuilt strings through lp and then reloads the list, so the removal key must
 * match the stored string exactly.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.database.CarDwLsItemBase;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.DwlsListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyLocListActivity extends DefaultActivity implements View.OnClickListener,PullToRefresh.UpdateHandle,
		AdapterView.OnItemClickListener {
	private PullToRefresh pullDownView;
	private ListView listView;
	private ListViewAdapter adapter;
	private List<CarDwLsItemBase> database;
	private ImageButton titleBtnLeft;
    private TextView titleNameLeft;
    private ImageButton titleBtnRightDel;
    private AlertDialog myDialog_update;
    private RelativeLayout title_left_invisible;
	private RelativeLayout title_right_del_invisible;
	private Handler handloc = new Handler();
	private String deviceId;
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must carry "deviceId": a missing bundle throws here, and a null id would
		// throw later in getLocListValue at deviceId.equals.
		deviceId = this.getIntent().getExtras().getString("deviceId");
		setContentView(R.layout.fragment_db_list);
		initLogin();
		initView();
	}
	private void initView() {
    	titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible = (RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		titleBtnRightDel = (ImageButton) findViewById(R.id.titleBtnRightDel);
		titleBtnRightDel.setOnClickListener(this);
		// The delete-all button and its wider tap area are shown only on this screen, so they are
		// made visible here.
		titleBtnRightDel.setVisibility(View.VISIBLE);
		
		title_right_del_invisible = (RelativeLayout)findViewById(R.id.title_right_del_invisible);
		title_right_del_invisible.setOnClickListener(this);
		title_right_del_invisible.setVisibility(View.VISIBLE);
		
		titleNameLeft = (TextView) findViewById(R.id.titleNameLeft);
		titleNameLeft.setText("定位历史");
		
		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		// Overscroll glow is turned off only when Utils_4_Image.hasSDK23() is true.
		if(Utils_4_Image.hasSDK23()){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
	}
    @Override
	public void onClick(View view) {
    	if(view.getId() == R.id.titleBtnLeft
				|| view.getId()==R.id.title_left_invisible){
            setResult(RESULT_CANCELED);
    		finish();
		}else if(view.getId() == R.id.thedeletelayout) {
			// The row's view tag holds its index into database as text. The key is rebuilt in
			// stored order: device "A1", name "Home", x "1.5", y "2.5", time "t" gives
			// "A1#Home#1.5#2.5#t".
			CarDwLsItemBase cBase_ = database.get(Integer.parseInt(view.getTag().toString()));
            lp.removeHashSetLocName(cBase_.deviced+"#"+cBase_.locName+"#"+
                    cBase_.deviced_X+"#"+cBase_.deviced_Y+"#"+cBase_.locTime);
            getLocListValue();
        }else if(view.getId() == R.id.titleBtnRightDel
				|| view.getId()==R.id.title_right_del_invisible) {
			// The confirm dialog is offered only when at least one row is listed.
			if(database != null && database.size() != 0) {
				alertDialogUpdateCar("提示", "您确定要删除全部历史纪录吗?","取消","确定");
			}
        }
	}
    private void alertDialogUpdateCar(String strTop, String strBody, String strBtnLeft, String strBtnRight){
        myDialog_update = new AlertDialog.Builder(this).create();
        myDialog_update.show();
        myDialog_update.getWindow().setContentView(R.layout.alertdialoglayout);
        myDialog_update.setCancelable(false);//防止按反键取消，点击屏幕取消

        TextView textViewTop = (TextView)myDialog_update.getWindow().findViewById(R.id.alertTopID);
        textViewTop.setText(strTop);

        TextView alertBodyID = (TextView)myDialog_update.getWindow().findViewById(R.id.alertBodyID);
        alertBodyID.setText(strBody);

        TextView btn_cancle = (TextView)myDialog_update.getWindow().findViewById(R.id.btn_cancle);
        btn_cancle.setText(strBtnLeft);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog_update.dismiss();
            }
        });

        TextView btn_submit = (TextView)myDialog_update.getWindow().findViewById(R.id.btn_submit);
        btn_submit.setText(strBtnRight);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog_update.dismiss();
                // The dialog is dismissed before the deletion and reload run.
                toDeleteAllMessage();
            }
        });
    }
    private void toDeleteAllMessage(){
        // Only the rows now listed are removed, which are this device's entries. Entries of other
        // devices stay in the set.
        for(int i=0; i<database.size(); i++){
            CarDwLsItemBase cBase_ = database.get(i);
            lp.removeHashSetLocName(cBase_.deviced+"#"+cBase_.locName+"#"+
                    cBase_.deviced_X+"#"+cBase_.deviced_Y+"#"+cBase_.locTime);
        }
        
        // The list is reloaded once, after every key has been removed.
        getLocListValue();
    }
    @Override
    protected void onResume() {
    	// Data loads on the first resume only. Later resumes keep the current list until a refresh
    	// or a delete reloads it.
    	if(database == null){
    		getLocListValue();
    	}
        super.onResume();
    }
	private void getLocListValue(){
		// A new list replaces the old one each time, and the adapter reads the field, so
		// notifyDataSetChanged picks it up.
		database = new ArrayList<CarDwLsItemBase>();
		Set<String> oldSetValue = lp.getHashSetLocName();
		CarDwLsItemBase dwlsItem = null;
		Iterator<String> iterator = oldSetValue.iterator();
		while (iterator.hasNext()) {
			dwlsItem = new CarDwLsItemBase();
			String timestring = iterator.next();
			String[] timeform = timestring.split("#");
			// Strings with fewer than five "#"-separated parts are skipped, and parts past the
			// fifth are ignored. Row order follows the set's iteration order.
			if (timeform.length>4){
				dwlsItem.deviced = timeform[0];
				dwlsItem.locName = timeform[1];
				dwlsItem.deviced_X = timeform[2];
				dwlsItem.deviced_Y = timeform[3];
				dwlsItem.locTime = timeform[4];
				// Entries with an empty device part are dropped before the comparison with
				// deviceId.
				if(!TextUtils.isEmpty(dwlsItem.deviced)) {
					if(deviceId.equals(dwlsItem.deviced)) {
						database.add(dwlsItem);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onUpdate() {
		getLocListValue();
		// The data reloads at once, but the refresh indicator ends one second later, and only if
		// the view still exists and is still in STATE_UPDATE.
		handloc.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (pullDownView != null) {
					if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
						pullDownView.endUpdate();
					}
					
				}
			}
		}, 1000);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return database == null ? 0 : database.size();

		}

		@Override
		public Object getItem(int position) {
			return database == null ? 0 : database.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			DwlsListItem item;
			// Recycled rows are reused as DwlsListItem, and update() rebinds them to the item and
			// position.
			if (converView == null) {
				item = new DwlsListItem(MyLocListActivity.this,MyLocListActivity.this);
			} else {
				item = (DwlsListItem) converView;
			}
			CarDwLsItemBase itembase = database.get(position);
			item.update(itembase, position);
			return item;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// List positions count header views, so headers are subtracted. With one header, tapped
		// position 3 maps to database index 2, and a tap on the header gives -1, which is ignored.
		int count = listView.getHeaderViewsCount();
		if (count > 0) {
			pos -= count;
		}
		if (pos >= 0) {
			CarDwLsItemBase ibase = (CarDwLsItemBase) database.get(pos);
			Intent intent = new Intent();
			intent.putExtra("deviced_x", ibase.deviced_X);
			intent.putExtra("deviced_y", ibase.deviced_Y);
			// The coordinates go back as the stored strings under "deviced_x" and "deviced_y",
			// with RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}
}
