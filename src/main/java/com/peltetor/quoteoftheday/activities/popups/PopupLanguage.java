package com.peltetor.quoteoftheday.activities.popups;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.adapters.LanguagesAdapter;

/**
 * Lists LanguagesAdapter's languages; a tap hands the language to the listener and closes the
 * dialog. The caller shows it.
 */
public class PopupLanguage extends Dialog {

	public PopupLanguage(final Activity _owner, final LanguagesAdapter.CountryAdapterListener _listener) {
		super(_owner);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_language);
		RecyclerView languageList = this.findViewById(R.id.languageList);
		languageList.setAdapter(new LanguagesAdapter(_owner, languageModel -> {
			_listener.onCountrySelected(languageModel);
			dismiss();
		}));
	}
}
