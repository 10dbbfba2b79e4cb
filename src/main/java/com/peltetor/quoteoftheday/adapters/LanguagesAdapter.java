/*
 * Shows a fixed list of languages in a RecyclerView, each row with a name and a flag image, and
 * reports the tapped language to a listener. The list comes from an embedded JSON array parsed
 * once with Gson into LanguageModel objects in the constructor. onBindViewHolder reads entries by
 * position and resolves each flag name to a drawable resource at bind time, and each ViewHolder
 * wires its click once and looks up its row's current position when tapped.
 */
package com.peltetor.quoteoftheday.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.model.LanguageModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {
    ImageLoader imageLoader;
    private Activity mContext;
    private CountryAdapterListener countryAdapterListener;
    /**
     * Nine entries whose Code, Name and Flag keys are read by Gson into LanguageModel; each Flag
     * value must match a drawable name in the app, since rows look it up by name.
     */
    private String data = "[\n" +
            "  {\n" +
            "    \"Code\": \"de\",\n" +
            "    \"Name\": \"German\",\n" +
            "    \"Flag\": \"de\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"en\",\n" +
            "    \"Name\": \"English\",\n" +
            "    \"Flag\": \"us\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"gb\",\n" +
            "    \"Name\": \"English (United Kingdom)\",\n" +
            "    \"Flag\": \"uk\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"es\",\n" +
            "    \"Name\": \"Spanish\",\n" +
            "    \"Flag\": \"es\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"fr\",\n" +
            "    \"Name\": \"French\",\n" +
            "    \"Flag\": \"fr\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"it\",\n" +
            "    \"Name\": \"Italian\",\n" +
            "    \"Flag\": \"it\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"ja\",\n" +
            "    \"Name\": \"Japanese\",\n" +
            "    \"Flag\": \"jp\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"ru\",\n" +
            "    \"Name\": \"Russian\",\n" +
            "    \"Flag\": \"ru\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"Code\": \"zh\",\n" +
            "    \"Name\": \"Chinese\",\n" +
            "    \"Flag\": \"cn\"\n" +
            "  }\n" +
            "]";

    /**
     * Holds the whole parsed list; this class applies no filtering to it, and getItemCount and the
     * click handler both read it.
     */
    private ArrayList<LanguageModel> countryModelsFiltered;

    public LanguagesAdapter(Activity context, CountryAdapterListener listener) {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<LanguageModel> at run
        // time, so Gson builds LanguageModel elements instead of plain maps.
        countryModelsFiltered = new Gson().fromJson(data, new TypeToken<ArrayList<LanguageModel>>() {}.getType());
        mContext = context;
        countryAdapterListener = listener;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent supplies layout params but attachToRoot is false, because the RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.getTvCountryName().setText(countryModelsFiltered.get(i).getName());
        // Example: the entry with Flag "uk" becomes "@drawable/uk", which getIdentifier looks up
        // in the app's own package to get the drawable's resource id.
        String flag = "@drawable/" + countryModelsFiltered.get(i).getFlag();
        int imageResource = mContext.getResources().getIdentifier(flag, null, mContext.getPackageName());
        viewHolder.getIvFlag().setImageResource(imageResource);
    }

    @Override
    public int getItemCount() {
        return countryModelsFiltered.size();
    }

    /**
     * Implemented by the host screen to receive the language the user tapped.
     */
    public interface CountryAdapterListener {
        void onCountrySelected(LanguageModel countryModel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCountryName;
        private final ImageView ivFlag;

        public ViewHolder(View view) {
            super(view);
            tvCountryName = view.findViewById(R.id.tv_country_name);
            ivFlag = view.findViewById(R.id.iv_flag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so a holder
                    // reused for another row reports the row it currently shows.
                    countryAdapterListener.onCountrySelected(countryModelsFiltered.get(getAdapterPosition()));
                }
            });

        }

        public TextView getTvCountryName() {
            return tvCountryName;
        }

        public ImageView getIvFlag() {
            return ivFlag;
        }
    }
}
