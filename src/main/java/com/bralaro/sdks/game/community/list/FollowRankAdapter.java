/*
 * Shows a paged list of followed roles with their battle and wealth ranks, fetched from the
 * follow-rank endpoint. loadFirstPage and onLoadMore lead to loadPage. The loading flag blocks
 * overlapping requests, each JSON entry becomes a RankItem in the inherited items list, and
 * load-more is switched by whether a full page came back. The LoadingListener gets state 0 while
 * loading or showing rows, 1 for an empty result and 2 for a failure with nothing shown.
 * getContentView reuses or inflates a row and fills it through the static bindItem, which colours
 * each rank by its change and uses the account's user type to choose which columns stay visible.
 */
package com.bralaro.sdks.game.community.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norretro.view.LoadingListener;
import com.bralaro.account.AccountManager;
import com.bralaro.util.CarrierUtils;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.sdks.game.base.LoadMoreAdapter;
import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.RankItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowRankAdapter extends LoadMoreAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String userId;
	private String roleId;
	private String serverId;
	/**
	 * True from sending a request until its callback runs. While it is set, loadPage ignores
	 * calls, so a scroll during a fetch cannot request another page at the same time.
	 */
	boolean loading;
	LoadingListener loadListener;
	/**
	 * Used both as per_page and in the page arithmetic of loadNextPage. A response shorter than
	 * this disables load-more.
	 */
	int pageSize = 10;
	
	public FollowRankAdapter(Context ctx, String userId, String roleId, String serverId) {
		super(ctx, RankItem[].class);
		this.context = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.userId = userId;
		this.roleId = roleId;
		this.serverId = serverId;
	}
	
	public void setLoadListener(LoadingListener loadListener) {
		this.loadListener = loadListener;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a given RankItem when page 1 clears and
		// refills the list.
		return position;
	}
	
	/**
	 * Finds every view by name through ResUtil. The row layout must therefore contain role_name,
	 * role_level, server_name, rank_count, rank_change, rank_count_0, rank_change_0, rank_count_1,
	 * rank_change_1 and role_photo.
	 */
	public static void bindItem(Context context, View convertView, RankItem rankInfo) {
		TextView tv = (TextView) convertView.findViewById(ResUtil.getViewId("role_name"));
		tv.setText(rankInfo.roleName);
		
		tv = (TextView) convertView.findViewById(ResUtil.getViewId("role_level"));
		tv.setText("Lv." + rankInfo.roleLevel);
		
		tv = (TextView) convertView.findViewById(ResUtil.getViewId("server_name"));
		tv.setText(rankInfo.serverName);
		
		AccountManager manager = AccountManager.getInstance();
		// Type 0 leaves both per-type columns visible and any positive type hides them. Type 1
		// copies the battle values into the shared rank_count and rank_change views, and type 2
		// copies the wealth values.
		int loginType = manager.getUserType();
		
		// 战力
		TextView rankCountView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_count"));
		TextView rankChangeView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_change"));
		TextView battleCountView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_count_0"));
		SpannableString battleSpan = new SpannableString(CarrierUtils.formatNumber(rankInfo.battle));
		battleSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_orange"))), 0, battleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable battleIcon = context.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_battle"));
		int battleIconSize = DisplayUtil.dpToPx(context, 16.0F);
		// setCompoundDrawables draws with the drawable's existing bounds, so the icon is sized to
		// 16dp here first.
		battleIcon.setBounds(0, 0, battleIconSize, battleIconSize);
		
		battleCountView.setText(battleSpan);
		battleCountView.setCompoundDrawables(null, null, battleIcon, null);
		if (loginType > 0) {
			battleCountView.setVisibility(View.INVISIBLE);
		}
		
		if (loginType == 1) {
			rankCountView.setText(battleSpan);
			rankCountView.setCompoundDrawables(null, null, battleIcon, null);
		}
		
		TextView battleChangeView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_change_0"));
		// A rank of 0 means not ranked, so the not-in-rank text is shown in black instead of a
		// position and no arrow is added.
		if (rankInfo.rank == 0) {
			battleChangeView.setText(ResUtil.getStringId("vsgm_tony_not_in_rank"));
			battleChangeView.setTextColor(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_black")));
			if (loginType > 0) {
				battleChangeView.setVisibility(View.INVISIBLE);
			}
			
			if (loginType == 1) {
				battleChangeView.setVisibility(View.INVISIBLE);
				rankChangeView.setText(ResUtil.getStringId("vsgm_tony_not_in_rank"));
				rankChangeView.setTextColor(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_black")));
			}
		} else {
			// A lower rank number is a better place, so a negative diff means the role moved up.
			// For example, rank 3 with lastRank 5 gives -2: an up arrow, with the number and arrow
			// in red. Rank 5 with lastRank 3 gives 2: a down arrow in green.
			int diff = rankInfo.rank - rankInfo.lastRank;
			String diffString = "";
			if (diff < 0) {
				diffString = "\u2191";
			} else if (diff > 0) {
				// The down arrow is followed by a variation selector, making this suffix two
				// characters long. That is why the down case colours the last two characters and
				// the up case only the last one.
				diffString = "\u2193\ufe0f";
			}
			SpannableString changeSpan = new SpannableString(context.getResources().getString(ResUtil.getStringId("vsgm_tony_rank_index"), rankInfo.rank) + diffString);
			// Finds the first occurrence of the rank's decimal text in the formatted string, so
			// that only those digits are coloured.
			int index = changeSpan.toString().indexOf("" + rankInfo.rank);
			if (diff < 0) {
				changeSpan.setSpan(new ForegroundColorSpan(0xffff0000), index, index + String.valueOf(rankInfo.rank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeSpan.setSpan(new ForegroundColorSpan(0xffff0000), changeSpan.length() - 1, changeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (diff > 0) {
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_green"))), index, index + String.valueOf(rankInfo.rank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_green"))), changeSpan.length() - 2, changeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_blue"))), index, index + String.valueOf(rankInfo.rank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			battleChangeView.setText(changeSpan);
			
			if (loginType > 0) {
				battleChangeView.setVisibility(View.INVISIBLE);
			}
			
			if (loginType == 1) {
				battleChangeView.setVisibility(View.INVISIBLE);
				rankChangeView.setText(changeSpan);
			}
		}
		
		// 财富
		TextView wealthCountView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_count_1"));
		SpannableString wealthSpan = new SpannableString(CarrierUtils.formatNumber(rankInfo.money));
		wealthSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_orange"))), 0, wealthSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable wealthIcon = context.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_wealth"));
		int wealthIconSize = DisplayUtil.dpToPx(context, 16.0F);
		wealthIcon.setBounds(0, 0, wealthIconSize, wealthIconSize);
		
		wealthCountView.setText(wealthSpan);
		wealthCountView.setCompoundDrawables(null, null, wealthIcon, null);
		if (loginType > 0) {
			wealthCountView.setVisibility(View.INVISIBLE);
		}
		
		if (loginType == 2) {
			rankCountView.setText(wealthSpan);
			rankCountView.setCompoundDrawables(null, null, wealthIcon, null);
		}
		
		TextView wealthChangeView = (TextView) convertView.findViewById(ResUtil.getViewId("rank_change_1"));
		// Mirrors the battle block with wealthRank and lastWealthRank. Here the shared column is
		// filled for type 2 and the wealth column is hidden for any positive type.
		if (rankInfo.wealthRank == 0) {
			wealthChangeView.setText(ResUtil.getStringId("vsgm_tony_not_in_rank"));
			wealthChangeView.setTextColor(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_black")));
			if (loginType == 2) {
				rankChangeView.setText(ResUtil.getStringId("vsgm_tony_not_in_rank"));
				rankChangeView.setTextColor(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_black")));
			}
			if (loginType > 0) {
				wealthChangeView.setVisibility(View.INVISIBLE);
			}
		} else {
			int diff = rankInfo.wealthRank - rankInfo.lastWealthRank;
			String diffString = "";
			if (diff < 0) {
				diffString = "\u2191";
			} else if (diff > 0) {
				diffString = "\u2193\ufe0f";
			}
			SpannableString changeSpan = new SpannableString(context.getResources().getString(ResUtil.getStringId("vsgm_tony_rank_index"), rankInfo.wealthRank) + diffString);
			int index = changeSpan.toString().indexOf(""+rankInfo.wealthRank);
			if (diff < 0) {
				changeSpan.setSpan(new ForegroundColorSpan(0xffff0000), index, index + String.valueOf(rankInfo.wealthRank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeSpan.setSpan(new ForegroundColorSpan(0xffff0000), changeSpan.length() - 1, changeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (diff > 0) {
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_green"))), index, index + String.valueOf(rankInfo.wealthRank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_green"))), changeSpan.length() - 2, changeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				changeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_blue"))), index, index + String.valueOf(rankInfo.wealthRank).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			wealthChangeView.setText(changeSpan);
			
			if (loginType > 0) {
				wealthChangeView.setVisibility(View.INVISIBLE);
			}
			if (loginType == 2) {
				rankChangeView.setText(changeSpan);
			}
		}
		
		ImageView ivPhoto = (ImageView) convertView.findViewById(ResUtil.getViewId("role_photo"));
		
		// Glide shows the default image until photoUrl loads, then cross-fades. Each bind starts a
		// new load into the same ImageView, so a recycled row switches to the new photo.
		Glide.with(context).asDrawable()
				.transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.placeholderOf(ResUtil.getDrawableId("vsgm_tony_imagepicker_default_bg")))
				.load(rankInfo.photoUrl)
				.into(ivPhoto);
	}

	/**
	 * Appends without notifyDataSetChanged, so the caller must refresh the list to show the item.
	 */
	public void addItem(RankItem item) {
		items.add(item);
	}
	
	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		// A row is inflated without a parent only when there is none to reuse. bindItem rewrites
		// every field, so a recycled row keeps nothing from its previous item.
		if (convertView == null) {
			int layoutID = ResUtil.getLayoutId("vsgm_tony_follow_rank_item");
			convertView = inflater.inflate(layoutID, null, false);
		}
		
		bindItem(context, convertView, (RankItem)getItem(position));
		return convertView;
	}
	
	public void loadNextPage() {
		// Derives the next page from the number of loaded items. With pageSize 10, 20 items give
		// page 20/10+1 = 3, and 0 items give page 1.
		loadPage(items.size() / (pageSize) + 1);
	}
	
	public void loadPage(int page) {
		
		if (!loading) {
			loading = true;
			
			ApiRequest req = ApiRequest.followRank();
			req.attachSign();
			req.addParam("current", page);
			req.addParam("per_page", pageSize);
			// The server, user and role ids are added only when userId is non-null. serverId and
			// roleId are not checked on their own.
			if (userId != null) {
				req.addParam("server_id", serverId);
				req.addParam("user_id", userId);
				req.addParam("role_id", roleId);
			}
			
			if (loadListener != null) {
				loadListener.setLoadState(0);
			}
			
			req.setListener(new ApiCallback() {
				
				@Override
				public void onResult(String apiName, Object data, int errCode) {
					// Cleared first so that every outcome, including the early returns below,
					// allows the next loadPage.
					loading = false;
					
					// With no rows and null data, state 2 is reported here, and the branches below
					// may report it again for the same response.
					if (items.size() == 0) {
						if (data == null) {
							if (loadListener != null) {
								loadListener.setLoadState(2);
							}
						}
					}
					
					if (errCode == 0) {
						if (data != null) {
							
							// Expects the data value to be a JSON object holding a "list" array.
							JSONObject json = (JSONObject) data;
							JSONArray jsonArray;
							try {
								jsonArray = json.getJSONArray("list");
							} catch (Exception e) {
								e.printStackTrace();
								// A response without "list" keeps any rows already shown and
								// reports a failure only when the list is empty.
								if (items.size() == 0) {
									if (loadListener != null) {
										loadListener.setLoadState(2);
										return;
									}
								}
								
								return;
							}
							
							// Page 1 replaces the list and other pages append to it. The clear
							// happens only after a valid list has arrived, so a failed refresh
							// keeps the old rows.
							if (page == 1) {
								items.clear();
							}
							
							int len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
	
								RankItem rankItem = new RankItem();
								// Missing fields become "" or 0. lastRank is read from
								// "attack_last" and lastWealthRank from "wealth_rank_last". A
								// missing "rank" becomes 0 and is then shown as not ranked.
								rankItem.userId = obj.optString("user_id");
								rankItem.serverName = obj.optString("server_name");
								rankItem.serverId = obj.optString("server_id");
								rankItem.roleName = obj.optString("role_name");
								rankItem.roleId = obj.optString("role_id");
								rankItem.roleLevel = obj.optInt("role_level");
								rankItem.channelNo = obj.optString("channel_no");
								rankItem.attack = obj.optInt("attack");
								rankItem.rank = obj.optInt("rank");
								rankItem.battle = obj.optInt("battle");
								rankItem.wealthRank = obj.optInt("wealth_rank");
								rankItem.money = obj.optInt("money");
								rankItem.lastRank = obj.optInt("attack_last");
								rankItem.lastWealthRank = obj.optInt("wealth_rank_last");
								rankItem.guildName = obj.optString("guild_name");
								rankItem.photoUrl = obj.optString("role_pic");
								
								items.add(rankItem);
								
							}
							notifyDataSetChanged();
							
							// With pageSize 10, a page of 7 entries turns load-more off. A page of
							// exactly 10 keeps it on, even if the next page turns out to be empty.
							if (len < pageSize) {
								setLoadMoreEnabled(false);
							} else {
								setLoadMoreEnabled(true);
							}
							
							// After a successful load, an empty list gives state 1 (no data) and
							// any rows give state 0.
							if (items.size() == 0) {
								if (loadListener != null) {
									loadListener.setLoadState(1);
								}
							} else {
								if (loadListener != null) {
									loadListener.setLoadState(0);
								}
							}
							
						} else {
							if (items.size() == 0) {
								if (loadListener != null) {
									loadListener.setLoadState(2);
								}
							}
						}
					} else {
						// A non-zero errCode reports a failure only when nothing is shown, so rows
						// from earlier pages stay on screen.
						if (items.size() == 0) {
							if (loadListener != null) {
								loadListener.setLoadState(2);
							}
						}
					}
				}
			});
		}
	}
	
	public void loadFirstPage() {
		loadPage(1);
	}

	@Override
	public void onLoadMore() {
		// Called by LoadMoreAdapter when the list asks for more rows.
		loadNextPage();
	}
	
	
}
