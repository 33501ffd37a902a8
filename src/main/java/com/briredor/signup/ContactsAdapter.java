package com.briredor.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;
import com.briredor.snipsnapapp.R;

import java.util.List;

/**
 * One row per contact: avatar, name and a toggle that reads Follow / Following for people with an
 * account and Invite / Invited for the others. A tap on the toggle (already flipped) goes to
 * onButton.
 */
public abstract class ContactsAdapter extends BaseAdapter {

    private final List<NetworkContact> contacts;
    private final LayoutInflater inflater;
    private final ImagesLoader imagesLoader;
    private final int avatarSize;

    public ContactsAdapter(Context context, List<NetworkContact> contacts, ImagesLoader imagesLoader) {
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);
        this.imagesLoader = imagesLoader;
        // Rows show the avatar at 48dp.
        this.avatarSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Called after the toggle has changed state, so button.isChecked() is what the user asked
     * for.
     */
    public abstract void onButton(NetworkContact contact, ToggleButton button);

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public NetworkContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.list_item_contact, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) row.findViewById(R.id.imageViewAvatar);
            holder.name = (TextView) row.findViewById(R.id.txtTitle);
            holder.button = (ToggleButton) row.findViewById(R.id.tbFollow);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final NetworkContact contact = contacts.get(position);
        holder.name.setText(contact.getName());

        String photo = contact.getPhoto();
        if (photo == null && contact instanceof PhoneContact && ((PhoneContact) contact).getPhotoUrl() != null) {
            photo = ((PhoneContact) contact).getPhotoUrl().toString();
        }
        imagesLoader.load(ImageLoadObj.create(holder.avatar, photo, avatarSize, avatarSize), R.drawable.ic_avatar_placeholder);

        final ToggleButton button = holder.button;
        Contact.TYPE type = contact.getType();
        boolean canFollow = type == Contact.TYPE.FOLLOW || type == Contact.TYPE.FOLLOWING;
        button.setTextOff(button.getContext().getString(canFollow ? R.string.contact_button_follow : R.string.contact_button_invite));
        button.setTextOn(button.getContext().getString(canFollow ? R.string.contact_button_following : R.string.contact_button_invited));
        button.setChecked(type == Contact.TYPE.FOLLOWING || type == Contact.TYPE.INVITED);
        button.setVisibility(contact.isShowButton() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(contact, button);
            }
        });
        return row;
    }

    private static final class ViewHolder {
        ImageView avatar;
        TextView name;
        ToggleButton button;
    }
}
