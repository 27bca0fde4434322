/*
 * Shows a role's community profile: the current account's own role, or another role named by
 * user_id, role_id and server_id arguments. A single followAll request is sent with these ids, and
 * the bind methods fill the header, up to two followed roles, up to three followed topics and up
 * to two messages. Clicks open full lists inside CommunityFragment, or open a profile or topic
 * page taken from the clicked view's tag. The own avatar can be cropped, shown, uploaded, and its
 * returned URL stored in AvatarStore. The root view is inflated once and re-attached on later
 * onCreateView calls.
 */
package com.bralaro.sdks.game.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.norretro.view.LoadingListener;
import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.util.CarrierUtils;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.sdks.dialog.DialogManager;
import com.bralaro.sdks.upload.FileUploadTask;
import com.bralaro.sdks.upload.UploadCallback;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.MessageInfo;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.sdks.game.community.model.TopicInfo;
import com.bralaro.sdks.game.community.list.FollowRankAdapter;
import com.bralaro.sdks.game.community.list.TopicAdapter;
import com.bralaro.sdks.game.manager.ContentStateHelper;
import com.bralaro.sdks.game.manager.UploadManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityInterestFragment extends CommunityBaseFragment
		implements View.OnClickListener, UploadCallback {
	private ImageView avatarView;
	private TextView roleNameView;
	private TextView roleLevelView;
	private TextView otherInfoView;
	private TextView battleRankView;
	private TextView wealthRankView;
	private View messageLayout;
	private View followButton;
	TextView followTextView;
	TextView followCountView;
	private ImageView followIconView;
	String userId;
	String roleId;
	String serverId;
	String roleName;
	String serverName;
	/**
	 * Follow state from the last bindUserInfo; the follow button's request is chosen from it.
	 */
	boolean following;
	int followCount;
	LoadingListener contentView;
	private View rootView;
	private boolean isSelf;
	/**
	 * Set when a profile request starts; loadData does nothing while it is true.
	 */
	boolean loading;
	/**
	 * While true, loadData shows the loading overlay before sending its request.
	 */
	private boolean firstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can't be added under a second parent, so the kept view is detached from the old
		// one first. This path neither rebinds nor reloads.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(getLayoutId("vsgm_tony_community_interest"), container, false);
			avatarView = (ImageView) rootView.findViewById(getViewId("user_photo"));
			roleNameView = (TextView) rootView.findViewById(getViewId("role_name"));
			roleLevelView = (TextView) rootView.findViewById(getViewId("role_level"));
			otherInfoView = (TextView) rootView.findViewById(getViewId("other_info"));
			battleRankView = (TextView) rootView.findViewById(getViewId("self_battle_rank"));
			wealthRankView = (TextView) rootView.findViewById(getViewId("self_wealth_rank"));
			messageLayout = rootView.findViewById(getViewId("message_layout"));
			TextView likesView = (TextView) rootView.findViewById(getViewId("likes_count"));
			Drawable drawable = getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_like"));
			// Like, reply and follow icons are all 14 dp squares placed left of their text with 2
			// dp padding.
			int width = DisplayUtil.dpToPx(getActivity(), 14);
			int height = width;
			drawable.setBounds(0, 0, width, height);
			likesView.setCompoundDrawables(drawable, null, null, null);
			likesView.setCompoundDrawablePadding(DisplayUtil.dpToPx(getActivity(), 2));
			TextView repliesView = (TextView) rootView.findViewById(getViewId("replies_count"));
			drawable = getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_repliy"));
			drawable.setBounds(0, 0, width, height);
			repliesView.setCompoundDrawables(drawable, null, null, null);
			repliesView.setCompoundDrawablePadding(DisplayUtil.dpToPx(getActivity(), 2));
			TextView followsView = (TextView) rootView.findViewById(getViewId("follows_count"));
			drawable = getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_follow"));
			drawable.setBounds(0, 0, width, height);
			followsView.setCompoundDrawables(drawable, null, null, null);
			followsView.setCompoundDrawablePadding(DisplayUtil.dpToPx(getActivity(), 2));
			followButton = rootView.findViewById(getViewId("follow_btn"));
			followIconView = (ImageView) rootView.findViewById(getViewId("follow_icon"));
			followTextView = (TextView) rootView.findViewById(getViewId("follow_text"));
			followCountView = (TextView) rootView.findViewById(getViewId("follow_count"));
			TextView followRankView = (TextView) rootView.findViewById(getViewId("follow_rank"));
			TextView followTopicView = (TextView) rootView.findViewById(getViewId("follow_topic"));
			AccountManager helper = AccountManager.getInstance();
			// The current account is the default subject; isSelf stays true unless the arguments
			// name a different role.
			if (helper != null) {
				MobUser mobUser = helper.getCurrentUser();
				if (mobUser != null) {
					Bundle arguments = getArguments();
					userId = mobUser.getUserid();
					roleId = mobUser.getRoleId();
					serverId = mobUser.getServerId();
					isSelf = true;
					// With no role_id argument this is the own profile, so the header is bound at
					// once from account data, with zero counts and the stored avatar.
					if (arguments == null || !arguments.containsKey("role_id")) {
						bindUserInfo(mobUser.getRoleName(), mobUser.getLevel() + "", mobUser.getProfession(),
								mobUser.getServerName(), null, false, 0, 0, 0);
					} else {
						userId = arguments.getString("user_id");
						roleId = arguments.getString("role_id");
						serverId = arguments.getString("server_id");
						// If any one of the three ids differs from the account, this is someone
						// else's profile: the message section and photo edit icon are hidden and
						// the section titles are switched.
						if (!roleId.equals(mobUser.getRoleId()) || !userId.equals(mobUser.getUserid())
								|| !serverId.equals(mobUser.getServerId())) {
							isSelf = false;
							messageLayout.setVisibility(View.GONE);
							rootView.findViewById(getViewId("photo_edit_img")).setVisibility(View.GONE);
							followRankView.setText(getString(getStringId("vsgm_tony_other_follow_rank")));
							followTopicView.setText(getString(getStringId("vsgm_tony_other_follow_topic")));
						}
					}
				}
			}
			// The avatar can be tapped to change it only when the fragment has no arguments at
			// all.
			if (getArguments() == null) {
				avatarView.setOnClickListener(this);
			}
			contentView = ContentStateHelper.attach(rootView.findViewById(ResUtil.getViewId("content_layout")));
			contentView.setOnRefreshButtonClickListener(new RefreshClickListener(this));
			// A fresh inflate of the own profile always loads.
			if (firstLoad || isSelf) {
				loadData();
			}
		}
		return rootView;
	}

	/**
	 * Packs the three ids that onCreateView compares against the current account.
	 */
	public static CommunityInterestFragment newInstance(RankItem item) {
		CommunityInterestFragment fragment = new CommunityInterestFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", item.userId);
		bundle.putString("role_id", item.roleId);
		bundle.putString("server_id", item.serverId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CommunityInterestFragment newInstance(MessageInfo messageInfo) {
		CommunityInterestFragment fragment = new CommunityInterestFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", messageInfo.userId);
		bundle.putString("role_id", messageInfo.roleId);
		bundle.putString("server_id", messageInfo.serverId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onReload() {
		loadData();
	}

	private void loadData() {
		if (!loading) {
			loading = true;
			ApiRequest request = ApiRequest.followAll();
			request.attachSign();
			request.addParam("server_id", serverId);
			request.addParam("user_id", userId);
			request.addParam("role_id", roleId);
			// The full overlay is shown only on the first load, and only after the content view
			// exists.
			if (firstLoad && contentView != null) {
				contentView.showLoading(0);
			}
			request.setListener(new ProfileLoadListener(this));
		}
	}

	final void bindUserInfo(String roleName, String level, String occupation, String serverName, String avatar,
			boolean following, int followCount, int battleRank, int wealthRank) {

		// Any exception stops binding at that point and is dropped, so later fields keep their
		// previous text.
		try {
			// Null until onCreateView has run, so an earlier call changes nothing.
			if (roleNameView != null) {
				roleNameView.setText(roleName);
				roleLevelView.setText("Lv." + level);
				otherInfoView.setText("");
				// With occupation "Mage" and server "S1" the line reads "<profession>:Mage   S1";
				// with a null or empty occupation it is just "S1".
				if (occupation != null && occupation.length() > 0) {
					String profession = getResources().getString(getStringId("vsgm_tony_profession"));
					otherInfoView.setText(profession + ":" + occupation + "   ");
				}
				otherInfoView.append(serverName);
				SpannableString spannableString = new SpannableString(
						this.getString(getStringId("vsgm_tony_battle")) + " : " + battleRank);
				// -1 is the ARGB value 0xFFFFFFFF (opaque white). The span covers the text before
				// the first occurrence of the number's digits, so for "<battle> : 12" it colours
				// everything before "12".
				spannableString.setSpan(new ForegroundColorSpan(-1), 0, spannableString.toString().indexOf(battleRank + ""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				battleRankView.setText(spannableString);
				spannableString = new SpannableString(this.getString(getStringId("vsgm_tony_wealth")) + " : " + wealthRank);
				spannableString.setSpan(new ForegroundColorSpan(-1), 0, spannableString.toString().indexOf(wealthRank + ""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				wealthRankView.setText(spannableString);
				// Without an avatar from the caller, the URL saved in AvatarStore for these ids is
				// used; nothing is loaded if both are null.
				if (avatar == null) {
					avatar = AvatarStore.getAvatarUrl(getActivity(), userId, roleId, serverId);
				}
				if (avatar != null) {
					Glide.with(getActivity()).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
							.load(avatar).into(avatarView);
				}
				this.following = following;
				this.followCount = followCount;
				// The follow button appears only on another role's profile. It reads as cancel
				// while following, and the count shows as "(N<follow text>)".
				if (!isSelf) {
					followButton.setVisibility(View.VISIBLE);
					String followText = following ? "vsgm_tony_follow_cancel" : "vsgm_tony_follow";
					followTextView.setText(getString(getStringId(followText)));
					followCountView.setText("(" + followCount + getString(getStringId("vsgm_tony_follow")) + ")");
					followButton.setOnClickListener(this);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The title shows the total count; at most the first two entries are drawn. Length 1 shows
	 * slot 0 and hides slot 1, and a null or empty array hides both. "All" is made clickable only
	 * when there is an entry.
	 */
	final void bindFollowRank(int count, JSONArray jsonArray) {
		TextView followRankView = (TextView) getView().findViewById(getViewId("follow_rank"));
		String followRank = getString(isSelf ? getStringId("vsgm_tony_my_follow_rank") : getStringId("vsgm_tony_other_follow_rank"));
		followRankView.setText(followRank + "(" + count + ")");

		if (jsonArray != null && jsonArray.length() > 0) {
			getView().findViewById(getViewId("all_rank")).setOnClickListener(this);
			View rankItem = getView().findViewById(getViewId("follow_rank_0"));
			rankItem.setVisibility(View.VISIBLE);
			RankItem rank_0 = RankItem.fromJson(jsonArray.optJSONObject(0));
			bindRoleItem(rankItem, rank_0);
			if (jsonArray.length() > 1) {
				rankItem = getView().findViewById(getViewId("follow_rank_1"));
				rankItem.setVisibility(View.VISIBLE);
				RankItem rank_1 = RankItem.fromJson(jsonArray.optJSONObject(1));
				bindRoleItem(rankItem, rank_1);
			} else {
				getView().findViewById(getViewId("follow_rank_1")).setVisibility(View.GONE);
			}
		} else {
			getView().findViewById(getViewId("follow_rank_0")).setVisibility(View.GONE);
			getView().findViewById(getViewId("follow_rank_1")).setVisibility(View.GONE);
		}
	}

	/**
	 * The tag is what onClick uses to open this role's profile.
	 */
	private void bindRoleItem(View rankItem, RankItem item) {
		rankItem.setTag(item);
		rankItem.setOnClickListener(this);
		FollowRankAdapter.bindItem(getActivity(), rankItem, item);
	}

	final void bindFollowTopics(int count, JSONArray jsonArray) {
		TextView followTopicView = (TextView) getView().findViewById(getViewId("follow_topic"));
		String followTopic = getString(isSelf ? getStringId("vsgm_tony_my_follow_topic") : getStringId("vsgm_tony_other_follow_topic"));
		followTopicView.setText(followTopic + "(" + count + ")");
		getView().findViewById(getViewId("all_topic")).setOnClickListener(this);
		// Three slots are filled in order: with two topics, slots 0 and 1 show and slot 2 is
		// hidden. A null array hides only slot 0.
		if (jsonArray != null) {
			View[] topicViews = new View[]{
					getView().findViewById(getViewId("topic_view0")),
					getView().findViewById(getViewId("topic_view1")),
					getView().findViewById(getViewId("topic_view2")),
			};
			for (int i = 0; i < topicViews.length; i++) {
				View topicView = topicViews[i];
				if (i < jsonArray.length()) {
					TopicInfo topicInfo = TopicInfo.fromJson(jsonArray.optJSONObject(i));
					topicView.setVisibility(View.VISIBLE);
					topicView.setTag(topicInfo);
					topicView.setOnClickListener(this);
					TopicAdapter.bindTopic(getActivity(), topicView, topicInfo);
				} else {
					topicView.setVisibility(View.GONE);
				}
			}
		} else {
			getView().findViewById(getViewId("topic_view0")).setVisibility(View.GONE);
		}
	}

	/**
	 * Same two-slot pattern as bindFollowRank, always titled as the own messages.
	 */
	final void bindMessages(int count, JSONArray jsonArray) {
		getView().findViewById(getViewId("all_message")).setOnClickListener(this);
		TextView textView = (TextView) getView().findViewById(getViewId("my_message"));
		textView.setText(getString(getStringId("vsgm_tony_my_message")) + "(" + count + ")");
		if (jsonArray != null && jsonArray.length() > 0) {
			View msgView0 = getView().findViewById(getViewId("msg_view_0"));
			msgView0.setVisibility(View.VISIBLE);
			MessageInfo msg0 = MessageInfo.fromJson(jsonArray.optJSONObject(0));
			bindMessageItem(msgView0, msg0);
			if (jsonArray.length() > 1) {
				View msgView1 = getView().findViewById(getViewId("msg_view_1"));
				msgView1.setVisibility(View.VISIBLE);
				MessageInfo msg1 = MessageInfo.fromJson(jsonArray.optJSONObject(1));
				bindMessageItem(msgView1, msg1);
			} else {
				getView().findViewById(getViewId("msg_view_1")).setVisibility(View.GONE);
			}
		} else {
			getView().findViewById(getViewId("msg_view_0")).setVisibility(View.GONE);
			getView().findViewById(getViewId("msg_view_1")).setVisibility(View.GONE);
		}
	}

	private void bindMessageItem(View msgView, MessageInfo msg) {
		msgView.setTag(msg);
		msgView.setOnClickListener(this);
		TextView titleView = (TextView) msgView.findViewById(getViewId("message_title"));
		TextView timeView = (TextView) msgView.findViewById(getViewId("time_line"));
		TextView contentView = (TextView) msgView.findViewById(getViewId("message_content"));
		timeView.setText(CarrierUtils.formatTime(getResources(), msg.time));
		// The title is the sender's name plus a phrase chosen by type: 1 followed your rank, 2
		// followed your topic, any other value replied to your topic. The name alone is coloured
		// blue.
		SpannableString spannableString = new SpannableString(msg.roleName + " "
				+ (msg.type == 1 ? getResources().getString(getStringId("vsgm_tony_follow_ur_rank"))
				: (msg.type == 2 ? getResources().getString(getStringId("vsgm_tony_follow_ur_topic"))
				: getResources().getString(getStringId("vsgm_tony_reply_ur_topic")))));
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ResUtil.getColorId("vsgm_tony_color_blue"))), 0, msg.roleName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(spannableString);
		// Type 1 carries no text body, so the content line is hidden.
		if (msg.type == 1) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(msg.content);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getViewId("all_topic")) {
			Bundle arguments = getArguments();
			// Without a role_id argument the list is the current user's own; otherwise it is the
			// list for the role being viewed.
			if (arguments == null || !arguments.containsKey("role_id")) {
				FragmentRegistry.showFragmentIn(CommunityFragment.class, TopicListFragment.newInstance());
			} else {
				FragmentRegistry.showFragmentIn(CommunityFragment.class,
						TopicListFragment.newInstance(arguments.getString("user_id"),
								arguments.getString("role_id"), arguments.getString("server_id")));
			}
		} else if (v.getId() == getViewId("all_rank")) {
			Bundle arguments = getArguments();
			if (arguments == null || !arguments.containsKey("role_id")) {
				FragmentRegistry.showFragmentIn(CommunityFragment.class, RankListFragment.newInstance());
			} else {
				FragmentRegistry.showFragmentIn(CommunityFragment.class,
						RankListFragment.newInstance(arguments.getString("user_id"),
								arguments.getString("role_id"), arguments.getString("server_id")));
			}
		} else if (v.getId() == getViewId("all_message")) {
			MessageFragment messageFragment = MessageFragment.newInstance();
			// Sets this fragment as the target, with request code 0.
			messageFragment.setTargetFragment(this, 0);
			FragmentRegistry.showFragmentIn(CommunityFragment.class, messageFragment);
		} else if (v.getId() == getViewId("user_photo")) {
			DialogManager.getInstance().showOnUiThread(getActivity(), new AvatarPickListener(this));
		} else if (v.getId() == getViewId("follow_btn")) {
			// The request is picked from the current following state and carries the viewed role's
			// ids and names.
			contentView.showLoading(0);
			ApiRequest request = ApiRequest.roleFollow(following);
			request.attachSign();
			request.addParam("following_user_id", userId);
			request.addParam("following_role_id", roleId);
			request.addParam("following_server_id", serverId);
			request.addParam("following_role_name", roleName);
			request.addParam("following_server_name", serverName);
			request.setListener(new FollowResultListener(this));
		}
		// The tag check runs for every click, after the id branches; only the rank, topic and
		// message item views set a tag.
		Object tag = v.getTag();
		if (tag != null) {
			if (tag instanceof RankItem) {
				FragmentRegistry.showFragment(
						CommunityInterestFragment.newInstance((RankItem) tag));
			} else if (tag instanceof TopicInfo) {
				FragmentRegistry.showFragment(
						CommunityTopicFragment.newInstance(((TopicInfo) tag).topicId));
			} else if (tag instanceof MessageInfo) {
				MessageInfo messageInfo = (MessageInfo) tag;
				// Types 1 and 2 open the sender's profile; type 3 and above open the topic.
				if (messageInfo.type < 3) {
					FragmentRegistry.showFragment(
							CommunityInterestFragment.newInstance(messageInfo));
				} else {
					FragmentRegistry.showFragment(
							CommunityTopicFragment.newInstance(messageInfo.topicId));
				}
				// The message is marked read locally before the request is sent, so a second click
				// sends no second request; its reply is not awaited.
				if (messageInfo.readState == 0) {
					messageInfo.readState = 1;
					ApiRequest request = ApiRequest.activityMessagesSetRead();
					request.attachSign();
					request.addParam("id", messageInfo.id);
					request.startAsync();
				}
			}
		}
	}


	/**
	 * Opens the platform crop activity. Because return-data is false, the cropped PNG is written
	 * to cropFile. It is started from the activity, so the result reaches the activity, and
	 * CommunityFragment.onActivityResult passes it on to its child fragments.
	 */
	public void cropImage(String filePath, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // 不需要人脸检测
		intent.putExtra("return-data", false);
		// Must be set before launching: onActivityResult reads the crop from this file.
		cropFile = UploadManager.createUploadFile(filePath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		getActivity().startActivityForResult(intent, requestCode);
	}

	private File cropFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so any OK result while cropFile is set starts an
		// upload.
		if (resultCode == Activity.RESULT_OK) {
			if (cropFile != null) {
				// The cropped bitmap is shown at once; the loading overlay stays until an upload
				// callback hides it.
				Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
				avatarView.setImageBitmap(bitmap);
				FileUploadTask fileUploadTask = new FileUploadTask(ApiConfig.getUploadUrl(),
						"/user/avatar", "file", cropFile, this);
				fileUploadTask.setParams(DeviceInfo.getDeviceParams(getActivity()));
				contentView.showLoading(0);
				fileUploadTask.startAsync();
			}
		}
	}

	@Override
	public void onUploadProgress(NetworkRequest request, long totalSize, long uploadedSize) {

	}

	@Override
	public void onUploadSuccess(NetworkRequest request, String responseData) {
		contentView.hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			int status = jsonObject.optInt("status");
			// Status 1 means success and "data" holds the new avatar URL. It is saved under the
			// current account's ids so that bindUserInfo's fallback finds it later.
			if (status == 1) {
				final String icon = jsonObject.optString("data");
				MobUser user = AccountManager.getInstance().getCurrentUser();
				AvatarStore.saveAvatarUrl(getActivity(), user.getUserid(),
						user.getRoleId(), user.getServerId(), icon);
				// Posted to the UI thread so the Glide load runs there, whichever thread delivers
				// the callback.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Glide.with(getActivity()).asDrawable()
								.transition(DrawableTransitionOptions.withCrossFade()).load(icon)
								.into(avatarView);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after success, a non-1 status, or a JSON error alike, so the upload cache is
		// cleared in every case.
		UploadManager.clearExternalUploadCache();
	}

	private Handler handler = new RoleMessageHandler(this);

	private void postRoleMessage(RankItem data) {
		Message msg = new Message();
		// what is 11 and the delay is zero, so the message is handled on the handler's next turn
		// of its looper.
		msg.what = 11;
		msg.obj = data;
		handler.sendMessageDelayed(msg, 0);
	}

	@Override
	public void onUploadFailed(NetworkRequest request) {
		// The failure path also hides the overlay and clears the upload cache, matching
		// onUploadSuccess.
		contentView.hideLoading();
		UploadManager.clearExternalUploadCache();
	}
}
