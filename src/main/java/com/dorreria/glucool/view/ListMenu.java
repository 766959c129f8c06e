/*
 * A reusable activity that shows a list of menu rows, each with an optional icon, a title, a
 * subtitle and an optional dropdown marker taken from the theme. Callers fill the list through
 * addItem, and only after onCreate has created the adapter. A tap on a row starts the item's
 * activity class when it has one, and otherwise hands the item to its click listener. setSubtitle
 * changes a row's text by removing the item and inserting it again at the same position, so the
 * adapter redraws that row.
 */
package com.dorreria.glucool.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.lite.R;

import java.util.ArrayList;

public class ListMenu extends CustomActivity {

	private TextView title;
	private ListMenuListAdapter adapter;
	private int resIdDropdown;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Sends the framework call through the two-argument form with a null title id.
    	onCreate(savedInstanceState, (Integer) null);
    }
    public void onCreate(Bundle savedInstanceState, Integer titleResId) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_menu);
        
        // Attributes are read from the current theme; the TypedArray is recycled once the one id
        // has been read.
        TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
    	// 0 if the theme leaves it unset. Rows of type dropdown show this drawable.
    	resIdDropdown = a.getResourceId(R.styleable.CustomView_listItemIconDropdown, 0);
    	a.recycle();

    	final ListView lv = (ListView) findViewById(R.id.list);
    	
    	title = (TextView)findViewById(R.id.title);

    	// The adapter starts on an empty list, so rows appear only through addItem, in the order
    	// they were added.
    	adapter = new ListMenuListAdapter(this, R.layout.list_menu_item, new ArrayList<ListMenuItem>());
    	lv.setAdapter(adapter);

    	lv.setTextFilterEnabled(true);

    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    			// check index is valid
    			if (index >= 0 && index < adapter.getCount()) {
    				// open activity if it has one
    				ListMenuItem item = adapter.getItem(index);
    				if (item != null) {
    					Class<?> cls = item.getCls();
    					// A non-null class wins: the item's listener is not called in that case,
    					// so an item needs a null class for its listener to run.
    					if (cls != null) {
    						startActivity(new Intent(ListMenu.this, cls));
    					}else {
    						// otherwise call callback fn
    						OnListMenuItemClick l = item.getListener();
    						if (l != null) {
    							l.onClick(item);
    						}
    					}
    				}
    			}
    		}

    	});
    }
    
	// class for menu items
	public class ListMenuItem {
		
		private MenuType menuType = MenuType.standard;

		private OnListMenuItemClick listener = null;

		/**
		 * Null means the row hides its icon view; an Integer lets "no icon" be told apart from any
		 * resource id.
		 */
		private Integer iconResId = null;
		
		private String title;

		private String subtitle;

		private Class<?> cls;

		public ListMenuItem(String title, String subtitle, Class<?> cls, MenuType menuType, OnListMenuItemClick listener, Integer iconResId) {
			this.title = title;
			this.subtitle = subtitle;
			this.cls = cls;
			// menuType must be non-null: getView switches on it, and a switch on a null enum
			// throws NullPointerException.
			this.menuType = menuType;
			this.listener = listener;
			this.iconResId = iconResId;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public Class<?> getCls() {
			return cls;
		}
		
		public MenuType getMenuType() {
			return menuType;
		}
		
		public OnListMenuItemClick getListener() {
			return listener;
		}

	}
	
	/**
	 * dropdown shows the extra icon in getView; standard hides it.
	 */
	public static enum MenuType {
		dropdown,
		standard
	}

	public static interface OnListMenuItemClick {
		public void onClick(ListMenuItem item);
	}

	
	// derived ArrayAdapter for ListMenu
	private class ListMenuListAdapter extends ArrayAdapter<ListMenuItem> {

		/**
		 * The same list object is handed to ArrayAdapter as its backing store, so items.get sees
		 * every add, remove and insert made through the adapter.
		 */
		private ArrayList<ListMenuItem> items;

		public ListMenuListAdapter(Context context, int textViewResourceId, ArrayList<ListMenuItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// A recycled row may still show the previous item's state, so every branch below sets
			// both visibility and content.
			View v = convertView;

			// inflate list item if needed
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_menu_item, null);
			}

			// grab item
			ListMenuItem item = items.get(index);
			
			// add icon
			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			if (item.iconResId == null) {
				icon.setVisibility(View.GONE);
			}else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(item.iconResId);				
			}
			
			// set title/subtitle
			TextView header = (TextView) v.findViewById(R.id.header);
			TextView sub = (TextView) v.findViewById(R.id.sub);
			header.setText(item.getTitle());
			sub.setText(item.getSubtitle());

			// add dropdown icon 
			switch (item.menuType) {
			case dropdown:
				ImageView iv = (ImageView)v.findViewById(R.id.dropdown_icon);
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(resIdDropdown);
				break;
			case standard:
				v.findViewById(R.id.dropdown_icon).setVisibility(View.GONE);
				break;
			}
			
			return v;
		}

	}
	

	public ListMenuItem addItem(String title, String subtitle, Class<?> cls, MenuType menuType, OnListMenuItemClick listener, Integer iconResId) {
		ListMenuItem item = new ListMenuItem(title, subtitle, cls, menuType, listener, iconResId);
		adapter.add(item);
		
		return item;
	}

	/**
	 * The item must already be in the menu. getPosition matches by equals, which ListMenuItem
	 * leaves as identity; for an absent item it gives -1 and the insert fails. Removing and
	 * reinserting at the same index keeps the order and makes the adapter notify the list.
	 */
	public void setSubtitle(ListMenuItem item, String subtitle) {
		int pos = adapter.getPosition(item);
		adapter.remove(item);
		item.setSubtitle(subtitle);
		adapter.insert(item, pos);
	}
	
	/**
	 * Shows the header view, which may start hidden, with the given string resource.
	 */
	protected void setHeaderText(int resId) {
		title.setVisibility(View.VISIBLE);
		title.setText(resId);
	}

}
