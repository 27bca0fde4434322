/*
 * Lists MobUser accounts: at first those the account manager holds, then whatever setAccounts
 * supplies. Each row's click and delete button report to the one AccountCallback that is set, if
 * any.
 */
package com.bralaro.sdks.game.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.util.ResUtil;

import java.util.List;

/** The saved accounts, one row each: a guest as "<sightseer>@<id>", else the e-mail or the id. */
public class AccountAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private List<MobUser> accounts;
	private AccountCallback callback;

	public AccountAdapter(Context context) {
		this.context = context;
		this.accounts = AccountManager.getInstance().getUsers();
	}

	public void setAccounts(List<MobUser> accounts) {
		this.accounts = accounts;
	}

	public void setCallback(AccountCallback callback) {
		this.callback = callback;
	}

	/**
	 * There is no bounds check, so a position past the list throws from List.get.
	 */
	public MobUser getAccount(int position) {
		return accounts.get(position);
	}

	@Override
	public int getCount() {
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return getAccount(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back by the list is reused. Its text and both listeners are set again each
		// time, so a reused row reports its new user.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId("vsgm_tony_account_item"), parent, false);
		final MobUser user = getAccount(position);
		String name;
		// Type "0" shows the sightseer text, "@" and the id. Other types show the e-mail when it
		// is set and not empty, else the id; for example, an empty e-mail with id 42 shows "42".
		if ("0".equals(user.getType()))
			name = context.getString(ResUtil.getStringId("vsgm_tony_common_sightseer")) + "@" + user.getUserid();
		else if (user.getEmail() != null && user.getEmail().length() > 0)
			name = user.getEmail();
		else
			name = user.getUserid();
		((TextView) convertView.findViewById(ResUtil.getViewId("account_text"))).setText(name);
		// The callback is read at click time, so one set after the rows are drawn still receives
		// the clicks.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onSelect(user);
			}
		});
		convertView.findViewById(ResUtil.getViewId("btnDelete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onDelete(user);
			}
		});
		return convertView;
	}
}
