/*
 * List adapter that shows each Lesson's title in a row inflated from lesson_list_layout. A row is
 * inflated only when no recycled view is passed in; its TextView is then kept in a ViewHolder set
 * as the row's tag, so later reuses skip the lookup and only set the text.
 */
package de.melrino.bassunlimited.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LessonAdapter extends ArrayAdapter<Lesson> {

	private final Context mContext;

	public LessonAdapter(Context context, List<Lesson> lessons) {
		super(context, R.layout.lesson_list_layout, lessons);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Lesson l = getItem(position);
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout parameters of the row's root element are not applied.
			rowView = inflater.inflate(R.layout.lesson_list_layout, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = rowView.findViewById(R.id.txt_lesson_title);
			
			rowView.setTag(viewHolder);
		}
		
		// Recycled rows carry the holder set when they were first inflated.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title.setText(l.getTitle());
		
		return rowView;
	}

	static class ViewHolder {
		TextView title;
	}
}
