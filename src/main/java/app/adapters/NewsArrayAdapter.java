/*
 * Shows feed items as news rows, each with a title, an HTML summary, a publish date rewritten for
 * the device locale, an optional remote image and one fixed category icon. The icon is resolved
 * once in the constructor. Rows are recycled through an ArrayRowHolder stored in the view tag.
 */
package app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;

import app.feed.FeedItem;

import it.velbenor.lab.citybusnapoli.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public final class NewsArrayAdapter extends ArrayAdapter<FeedItem> {
    public final int iconResId;

    public NewsArrayAdapter(final Context context, final ArrayList<FeedItem> items, final int iconIndex) {
        super(context, R.layout.news_row, items);
        final TypedArray categoryIcons = context.getResources().obtainTypedArray(R.array.categorie);
        // iconIndex picks an entry of the categorie array; an entry that is not a resource yields
        // 0. The TypedArray is recycled right after this single read.
        this.iconResId = categoryIcons.getResourceId(iconIndex, 0);
        categoryIcons.recycle();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ArrayRowHolder holder;
        View row = convertView;
        // A new row looks up its views once and stores them in the tag; recycled rows reuse that
        // holder.
        if (row == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.news_row, parent, false);
            holder = new ArrayRowHolder();
            holder.titleView = row.findViewById(R.id.news_row_title);
            holder.subtitleView = row.findViewById(R.id.news_row_subtitle);
            holder.dateView = row.findViewById(R.id.news_row_date);
            holder.imageView = row.findViewById(R.id.news_row_image);
            holder.iconView = row.findViewById(R.id.news_row_icon);
            row.setTag(holder);
        } else {
            holder = (ArrayRowHolder) row.getTag();
        }
        final FeedItem item = getItem(position);
        // A null item leaves a recycled row showing whatever it last held.
        if (item != null) {
            final String title = Html.fromHtml(item.title).toString();
            holder.titleView.setText(title);
            // Links are dropped together with their text, and paragraph tags are removed so the
            // summary gets no paragraph spacing. Other markup is still rendered as HTML.
            final String description = item.description.replaceAll("(?i)<a.*?</a>", "").replaceAll("<p>", "").replaceAll("</p>", "");
            holder.subtitleView.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
            String date = item.pubDate.replaceAll("(?i)<a.*?</a>", "").replaceAll("<p>", "").replaceAll("</p>", "");
            final Context viewContext = holder.dateView.getContext();
            // Feed dates carry English day and month names, so parsing is pinned to Locale.US
            // whatever the device language.
            final SimpleDateFormat dateParser = new SimpleDateFormat("EEE, dd MMMM yyyy HH:mm:ss Z", Locale.US);
            try {
                final Date parsedDate = dateParser.parse(date);
                // The date is displayed in the first of the device's preferred locales.
                final Locale locale = ConfigurationCompat.getLocales(viewContext.getResources().getConfiguration()).get(0);
                final SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, d MMMM HH:mm", locale);
                String formattedDate = displayFormat.format(parsedDate);
                // Delimiters come back as tokens, so spaces are kept. Each token is non-empty, and
                // its first letter is upper-cased, so lower-case weekday and month names become
                // capitalised while digits stay unchanged.
                final StringTokenizer tokenizer = new StringTokenizer(formattedDate, " ", true);
                final StringBuilder capitalized = new StringBuilder();
                while (tokenizer.hasMoreTokens()) {
                    final String word = tokenizer.nextToken();
                    capitalized.append(Character.toUpperCase(word.charAt(0)) + word.substring(1));
                }
                formattedDate = capitalized.toString();
                date = formattedDate;
            } catch (final ParseException ex) {
                ex.printStackTrace();
            }
            holder.dateView.setText(HtmlCompat.fromHtml(date, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // Visibility is set on both branches because a recycled row may still carry the
            // previous item's image state.
            if (item.imageUrl != null && !item.imageUrl.equals("")) {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(item.imageUrl).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            holder.iconView.setImageResource(iconResId);
        }
        return row;
    }
}
