/*
 * A dialog built from one JSON note; a touch outside it closes it.
 */
package com.bralaro.sdks.game.community;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bralaro.util.ResUtil;

import org.json.JSONObject;

/**
 * Shows the rules of a ranking: the note's title and content.
 */
class RankNoteDialog extends Dialog {

	RankNoteDialog(Activity activity, JSONObject note) {
		// The style and layout are looked up by name at runtime through ResUtil, so renaming those
		// resources breaks this dialog.
		super(activity, ResUtil.getStyleId("vsgm_tony_dialog"));
		setContentView(ResUtil.getLayoutId("vsgm_tony_community_rank_note"));
		setCanceledOnTouchOutside(true);
		// With a null note the dialog still opens and shows the layout's own texts; missing keys
		// give empty strings from optString.
		if (note != null) {
			((TextView) findViewById(ResUtil.getViewId("note_title"))).setText(note.optString("title"));
			((TextView) findViewById(ResUtil.getViewId("note_content"))).setText(note.optString("content"));
		}
	}
}
