/*
 * Adapts a list of AutoClub entries for a grid, one cell per entry, showing the entry's icon
 * bitmap and its local name. getCount and getItem read the shared list directly, and getView
 * inflates main_gv_item only when no recycled cell is passed in.
 */
package com.dormeto.autoclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeto.autoclub.R;
import com.dormeto.autoclub.entity.AutoClub;

import java.util.ArrayList;

/**
 * 主界面列表的适配器：图标和名称
 */
public class MainGvAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AutoClub> list;

	public MainGvAdapter(Context context, ArrayList<AutoClub> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are only stable while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The grid hands back scrolled-off cells as convertView, so inflation happens only for the
		// first cells; passing false leaves attaching the view to the grid itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_gv_item, parent, false);
		}
		// Both views are bound again on every call, so a reused cell never keeps the previous
		// entry's icon or name.
		AutoClub item = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageBitmap(item.getIcon());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getLocalName());
		return convertView;
	}
}
