/*
 * Lists chat rooms with an image, name, description and online count, hiding the count when nobody
 * is online. getView and getCount read the rooms list held here, not the superclass's storage, so
 * changes to rooms show after the adapter is notified.
 */
package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.object.Room;

public class RoomAdapter extends ArrayAdapter<Room> {

    Context context;
    ArrayList<Room> rooms;

    public RoomAdapter(Context context, ArrayList<Room> rooms) {
        // No objects are passed to the superclass, so its own item storage stays empty; rows come
        // only from the rooms field.
        super(context, R.layout.item_room);
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_room, parent, false);
            viewHolder.view_numonline = convertView.findViewById(R.id.view_numonline);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_room_name);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.tvOnline = (TextView) convertView.findViewById(R.id.tv_number_online);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Room room = rooms.get(position);
        viewHolder.imageView.setImageResource(room.getImage());
        viewHolder.tvName.setText(room.getName());
        viewHolder.tvDescription.setText(room.getDescription());
        // A count of zero or less hides the whole counter view. The else branch makes it visible
        // again because a recycled row may have it hidden; e.g. 3 shows "3 Online".
        if(room.getmOnline() <= 0){
            viewHolder.view_numonline.setVisibility(View.GONE);
        }else{
            viewHolder.view_numonline.setVisibility(View.VISIBLE);
            viewHolder.tvOnline.setText(room.getmOnline() + " Online");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }


    static class ViewHolder {
        public View view_numonline;
        public ImageView imageView;
        public TextView tvName;
        public TextView tvDescription;
        public TextView tvOnline;
    }
}
