/*
 * Lists users, each with a coloured avatar showing the first letter of the name and the user name
 * beside it. Rows are inflated once and reused through a ViewHolder tag. The avatar background and
 * letter come from each UserHelloLingo.
 */
package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.object.UserHelloLingo;

public class UserAdapter extends ArrayAdapter<UserHelloLingo> {

    Context context;
    List<UserHelloLingo> userHelloLingos;

    public UserAdapter(Context context, List<UserHelloLingo> userHelloLingos) {
        // The list goes to the superclass and is also kept here; getView indexes this field while
        // getCount is ArrayAdapter's own.
        super(context, R.layout.item_user_history, userHelloLingos);
        this.context = context;
        this.userHelloLingos = userHelloLingos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is used only when inflating; a recycled row replaces it with the holder
        // from its tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user_history, parent, false);

            viewHolder.tvUserAvatar = (TextView) convertView.findViewById(R.id.tv_user_avatar);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserHelloLingo userHelloLingo = userHelloLingos.get(position);
        // Background, letter and name are set on every bind, so a reused row shows the new user's
        // avatar and not the previous one.
        viewHolder.tvUserAvatar.setBackgroundResource(userHelloLingo.getBackgroundAvatar());
        viewHolder.tvUserAvatar.setText(userHelloLingo.getFirtLetterName());
        viewHolder.tvUserName.setText(userHelloLingo.getUserName());
        return convertView;
    }

    static class ViewHolder {
        public TextView tvUserAvatar;
        public TextView tvUserName;
    }
}
