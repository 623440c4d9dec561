/*
 * Shows stop board messages as list rows. Each row is inflated once, its child views are cached in
 * a holder kept in the row's tag, and recycled rows reuse that holder. On every getView call, the
 * holder's bind applies the message's colours, fonts and formatted texts, an optional link button
 * that opens the URL, and the icon loaded through the image loader.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.StopBoardMessage;
import com.lanraren.buschecker.markers.Fonts;
import com.lanraren.core.R;

import java.util.List;

/**
 * Using the Adapter pattern in combination with a View Holder
 * to display the details of the StopBoardMessages
 */
public class StopBoardMessageAdapter extends ArrayAdapter<StopBoardMessage> {

    private static final String TAG = StopBoardMessageAdapter.class.getSimpleName();

    /**
     * Inner rather than static so the button's click listener can call getContext. It caches the
     * child views so findViewById runs once per inflated row instead of on every bind.
     */
    private class ViewHolder {

        public final TextView headerView;
        public final TextView mainView;
        public final Button linkButton;
        final ImageView iconView;

        public ViewHolder(View view) {
            headerView = (TextView) view.findViewById(R.id.headerTextView);
            mainView = (TextView) view.findViewById(R.id.mainTextView);
            linkButton = (Button)view.findViewById(R.id.linkButton);
            iconView = (ImageView)view.findViewById(R.id.iconImageView);

        }

        /**
         * Every property this touches, including the link button's visibility, is set on each
         * call, because a recycled row still shows whatever the previous message set.
         */
        public void bind(View convertView, final StopBoardMessage message) {

            // Apply color set ups
            convertView.setBackgroundColor(message.useColor);

            headerView.setTextColor(message.useColorCompliment);
            headerView.setTypeface(Fonts.getMediumFont());
            mainView.setTextColor(message.useColorCompliment);
            mainView.setTypeface(Fonts.getRegularFont());

            // Set up texts and format them
            headerView.setText(TextFormatter.format(message.headerText));
            mainView.setText(TextFormatter.format(message.mainText));

            // The button shows only when both the URL and the label are non-empty. For example, a
            // URL with an empty label hides it.
            if(!TextUtils.isEmpty(message.linkURL) && !TextUtils.isEmpty(message.linkText)){
                // Show the button and set up a click listener
                linkButton.setText(message.linkText);
                linkButton.setVisibility(View.VISIBLE);
                // The new listener replaces any earlier one on a reused button, so a click opens
                // this message's URL.
                linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Catches failures such as no activity being able to handle the URI, so a
                        // bad link does not crash the list. It logs only when debug flags are on.
                        try{
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message.linkURL));
                            getContext().startActivity(i);
                        }catch(Exception e){
                            if(DebugFlags.enabled)Log.e(TAG, "Failed to open StopBoardMessage linkURL", e);
                        }
                    }
                });
            }else{
                // Hide the button
                linkButton.setVisibility(View.GONE);
            }

            // Set up the remote image
            ImageLoader.getInstance()
                    .displayImage(
                            message.iconURL,
                            iconView
                    );

        }

    }

    public StopBoardMessageAdapter(Context context, List<StopBoardMessage> messages) {
        // getView inflates its own layout, so the -1 resource id is not used for rows.
        super(context, -1, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Assemble a view
        ViewHolder holder;

        // A new row is inflated with the parent for layout params but is not attached. Its holder
        // is stored as the tag so later reuse skips the view lookups.
        if(convertView == null){
            // Create the layout to display the row
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.stopboard_messages_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            // Relies on every convertView having been created by this adapter, so its tag is
            // always a ViewHolder.
            holder = (ViewHolder)convertView.getTag();
        }

        // Associate the data to set
        holder.bind(convertView, getItem(position));

        return convertView;
    }

}
