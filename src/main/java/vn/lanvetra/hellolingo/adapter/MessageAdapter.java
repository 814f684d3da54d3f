/*
 * Renders chat messages in a list, with the user's own messages on the right and the partner's on
 * the left in the partner's colors with their initial. Nothing shows until setUserHelloLingo
 * supplies the partner: while it is null, getCount reports 0 and updateLayoutMessage does nothing.
 * createView inflates each row once and stores a ViewHolder as its tag for reuse. The play/pause
 * icon depends on the shared HandlerMedia.messagePlaying index.
 */
package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.object.Message;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.HandlerMedia;
import vn.lanvetra.hellolingo.type.TypeMessage;

public class MessageAdapter extends ArrayAdapter<Message> {

    Context context;
    /**
     * The same list given to the superclass; updateLayoutMessage reads positions from it directly.
     */
    List<Message> messages;
    UserHelloLingo userHelloLingo;
    /**
     * Cached child views of one row; messageParams is the layout params object of layoutMessage,
     * so setting its gravity moves the bubble.
     */
    private class ViewHolder{
        LinearLayout containMessage;
        LinearLayout.LayoutParams messageParams;
        View layoutMessage;
        ImageView ivPlayMedia;
        TextView statesSender, statesReceiver, tvContentMessage ;
        TextView tvNamePartner;
    }

    public MessageAdapter(Context content, List<Message> messages) {
        super(content, R.layout.item_message, messages);
        this.messages = messages;
        this.context = content;

    }

    public void setUserHelloLingo(UserHelloLingo userHelloLingo){
        this.userHelloLingo = userHelloLingo;
    }

    /**
     * Delegates to the partner, so setUserHelloLingo must have been called first.
     */
    public String getFirtLetterName(){
        return userHelloLingo.getFirtLetterName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createView returns the recycled row as is, or inflates a new one with its holder tag.
        View view = createView(convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        updateLayoutMessage(holder, position);
        return view;
    }

    /**
     * Each branch sets every visibility, background and text colour it uses, so a recycled row
     * that showed the other side keeps nothing stale.
     */
    public void updateLayoutMessage(ViewHolder holder, int position){
        if(userHelloLingo != null) {
            Message message = messages.get(position);
            if (message.isMyMessage()) {
                holder.messageParams.gravity = Gravity.RIGHT;
                // Own messages show status plus date in the sender line, e.g. status text, a
                // space, then the date.
                holder.statesSender.setText(message.getStringStatusMessage() + " " + message.getDate());
                holder.containMessage.setBackgroundResource(R.drawable.bg_other_message);
                holder.statesReceiver.setVisibility(View.GONE);
                holder.statesSender.setVisibility(View.VISIBLE);
                holder.tvNamePartner.setVisibility(View.GONE);
                holder.tvContentMessage.setTextColor(context.getResources().getColor(R.color.colorBack));
                holder.ivPlayMedia.setBackgroundResource(userHelloLingo.getBackgroundAvatar());
                // Only the row whose position equals HandlerMedia.messagePlaying shows pause;
                // every other row gets play, so redrawing the list after that index changes
                // refreshes all icons.
                if (HandlerMedia.messagePlaying == position) {
                    holder.ivPlayMedia.setImageResource(R.drawable.ic_audio_pause2);
                } else {
                    holder.ivPlayMedia.setImageResource(R.drawable.ic_audio_play2);
                }
            } else {
                holder.messageParams.gravity = Gravity.LEFT;
                holder.containMessage.setBackgroundDrawable(userHelloLingo.getBackgroundDrawable(context));
                holder.statesReceiver.setText(message.getDate());
                holder.statesReceiver.setVisibility(View.VISIBLE);
                holder.statesSender.setVisibility(View.GONE);
                holder.tvNamePartner.setVisibility(View.VISIBLE);
                holder.tvNamePartner.setText(getFirtLetterName());
                holder.tvNamePartner.setBackgroundResource(userHelloLingo.getBackgroundAvatar());
                holder.tvContentMessage.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.ivPlayMedia.setBackgroundResource(0);
                if (HandlerMedia.messagePlaying == position) {
                    holder.ivPlayMedia.setImageResource(R.drawable.ic_audio_pause1);
                } else {
                    holder.ivPlayMedia.setImageResource(R.drawable.ic_audio_play1);
                }
            }

            // Type 1 is text shown as is and hides the play button; type 2 shows the play button
            // and the message duration in place of content. Other types leave the recycled row's
            // previous icon visibility and text.
            if (message.getTypeMessage() == TypeMessage.TEXT_MESSAGE) {
                holder.ivPlayMedia.setVisibility(View.GONE);
                holder.tvContentMessage.setText(message.getContentMessage());
            } else if (message.getTypeMessage() == TypeMessage.AUDIO_MESSAGE) {
                holder.ivPlayMedia.setVisibility(View.VISIBLE);
                holder.tvContentMessage.setText(message.getDuration(context));
            }
        }
    }

    private View createView(View convertView, ViewGroup parent){
        View view = convertView;
        // A new row is inflated only when no recycled view is supplied; its children are looked up
        // once and cached in the tag.
        if (view == null) {
            try {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.containMessage = (LinearLayout) view.findViewById(R.id.container_message);
                holder.statesSender = (TextView) view.findViewById(R.id.states_sender);
                holder.statesReceiver = (TextView) view.findViewById(R.id.states_receipt);
                holder.tvNamePartner = (TextView) view.findViewById(R.id.tv_name_partner);
                holder.layoutMessage = view.findViewById(R.id.layout_message);
                holder.ivPlayMedia = (ImageView) view.findViewById(R.id.iv_play_audio);
                holder.messageParams = (LinearLayout.LayoutParams) holder.layoutMessage.getLayoutParams();
                holder.tvContentMessage = (TextView)view.findViewById(R.id.tv_content);
                view.setTag(holder);
            }catch (Exception e){
                view = null;
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Reports no rows until the partner is set, so getView never runs without userHelloLingo.
        return (userHelloLingo != null) ? messages.size() : 0;
    }
}
